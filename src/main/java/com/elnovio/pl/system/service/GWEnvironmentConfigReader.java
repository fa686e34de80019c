/*
 * Package-private contract giving same-package code a Registry and a clustering flag.
 */
package com.elnovio.pl.system.service;

import com.elnovio.pl.system.server.config.Registry;

interface GWEnvironmentConfigReader
{
  Registry getRegistry();
  boolean isClusteredEnabled();
}
