/*
 * Reports legacy plugin mode; isLegacy always answers false.
 */
package com.elnovio.pl.system.integration.plugins;

public class PluginUtil
{

  public static boolean isLegacy()
  {
    return false;
  }
}
