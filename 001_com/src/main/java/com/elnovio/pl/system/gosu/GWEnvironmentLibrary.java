/*
 * Exposes the current server's environment name, server id and batch-server flag, each read from
 * the InitTab environment on every call rather than kept in fields.
 */
package com.elnovio.pl.system.gosu;

import com.elnovio.pl.system.server.InitTab;

public class GWEnvironmentLibrary
{
  /**
   * Created by the first call to instance().
   */
  private static GWEnvironmentLibrary g_instance = null;

  public static GWEnvironmentLibrary instance()
  {
    if (g_instance == null)
    {
        g_instance = new GWEnvironmentLibrary();
    }

    return g_instance;
  }

  public String getEnv()
  {
    return InitTab.getInstance().getEnvironment().getEnv();
  }

  public String getServerId()
  {
    return InitTab.getInstance().getEnvironment().getServerId();
  }

  public boolean isBatchServer()
  {
    return InitTab.getInstance().getEnvironment().isBatchServer();
  }
}
