package com.elnovio.pl.system.integration.plugins.startable;

import com.elnovio.pl.system.cluster.DistributedComponent;
import com.elnovio.pl.system.lease.LeaseMgr;
import com.elnovio.pl.system.server.PlannedShutdownSupport;

import gw.api.startable.IStartableService;

/**
 * The platform's own view of the startable service: its plugins as components of the cluster, its
 * part in a planned shutdown, and the managers behind it.
 */
public interface StartableServiceInternal extends IStartableService, DistributedComponent, PlannedShutdownSupport
{
  StartablePluginMgr getStartablePluginMgr();

  LeaseMgr getLeaseMgr();

  /**
   * True once the service is registered to receive cluster messages.
   */
  boolean isRegistered();
}
