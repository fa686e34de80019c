/*
 * Lazily created singleton whose methods read the platform environment dependency on every call
 * and return its environment name and server id.
 */
package com.elnovio.pl.system.gosu;

import com.elnovio.pl.system.dependency.PLDependencies;

public class GWEnvironmentLibrary
{
  private static GWEnvironmentLibrary g_instance;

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
    return PLDependencies.getEnvironment().getEnv();
  }

  public String getServerId()
  {
    return PLDependencies.getEnvironment().getServerId();
  }
}
