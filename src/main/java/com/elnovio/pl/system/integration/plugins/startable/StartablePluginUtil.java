/*
 * Decides whether a plugin definition targets this server by matching its server id against the
 * current environment; a null id falls back to the plugin configuration's default server.
 */
package com.elnovio.pl.system.integration.plugins.startable;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.PluginDef;

public class StartablePluginUtil
{
  public static boolean matchesServer(PluginDef def)
  {
    return PLDependencies.getEnvironment().matches(getServer(def), null);
  }

  private static String getServer(PluginDef def)
  {
    String serverId = def.getServer();
    if (serverId == null)
      serverId = PLDependencies.getPluginConfig().getDefaultServer();
    return serverId;
  }
}
