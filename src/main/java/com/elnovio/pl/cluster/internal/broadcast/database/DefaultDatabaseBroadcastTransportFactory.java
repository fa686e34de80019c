/*
 * Creates database broadcast transports from configuration. The framework calls setConfiguration
 * on activation, and each new transport receives that same stored parameter map together with its
 * own UUID, server id and callback.
 */
package com.elnovio.pl.cluster.internal.broadcast.database;

import aQute.bnd.annotation.component.Activate;
import aQute.bnd.annotation.component.Component;
import aQute.bnd.annotation.component.ConfigurationPolicy;

import gw.plugin.cluster.ClusterBroadcastTransport;
import gw.plugin.cluster.ClusterBroadcastTransportCallback;
import gw.plugin.cluster.ClusterBroadcastTransportFactory;

import java.util.Map;
import java.util.UUID;

/**
 * ConfigurationPolicy.require keeps the component inactive until a configuration exists, so
 * setConfiguration runs before any transport is built.
 */
@Component(provide = ClusterBroadcastTransportFactory.class, configurationPolicy = ConfigurationPolicy.require)
public class DefaultDatabaseBroadcastTransportFactory implements ClusterBroadcastTransportFactory {
  private Map<String, Object> _params;

  @Activate
  public void setConfiguration(Map<String, Object> params) {
    _params = params;
  }

  public ClusterBroadcastTransport newClusterBroadcastTransport(final UUID uuid,
                                                               final String serverId,
                                                               final ClusterBroadcastTransportCallback clusterBroadcastTransportCallback) {
    return new DefaultDatabaseBroadcastTransport(uuid, serverId, clusterBroadcastTransportCallback, _params);
  }
}
