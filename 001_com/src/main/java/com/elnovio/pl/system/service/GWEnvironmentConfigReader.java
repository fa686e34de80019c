package com.elnovio.pl.system.service;

import com.elnovio.pl.system.server.config.Registry;

interface GWEnvironmentConfigReader
{
  Registry getRegistry();
  boolean isClusteredEnabled();
  /**
   * Null means the BatchServer parameter is unset, so the caller checks the later sources.
   */
  Boolean isBatchServer();
}
