/*
 * Registers itself with PLDependencies when init is called, and reports the highest runlevel found
 * across the cluster.
 */
package com.elnovio.pl.system.server;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;

import gw.api.system.server.Runlevel;

public class RunlevelsImpl implements Runlevels
{
  public static void init()
  {
    PLDependencies.setRunlevels( new RunlevelsImpl() );
  }

  @Override
  public Runlevel getHighestRunlevel()
  {
    // The cluster lookup returns a pair, and getSecond takes the Runlevel from its second element.
    return ServerDependencies.getClusteredInitTabComponent().getClusterRunlevels().getHighestRunlevel().getSecond();
  }
}
