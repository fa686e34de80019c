/*
 * Finds a parameter definition by name for parameter maps.
 */
package com.elnovio.pl.system.server.config.manager;

import gw.api.system.ParameterKey;

interface ParameterKeyFinder
{
  ParameterKey getParamDef(String name);
}
