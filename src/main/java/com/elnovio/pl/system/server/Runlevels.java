package com.elnovio.pl.system.server;

import gw.api.system.server.Runlevel;

/**
 * Run level information of the cluster, held in PLDependencies.
 */
public interface Runlevels
{
  /**
   * The highest run level any node of the cluster has reached.
   */
  Runlevel getHighestRunlevel();
}
