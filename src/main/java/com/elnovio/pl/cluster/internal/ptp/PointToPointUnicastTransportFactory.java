/*
 * An OSGi declarative-services component, declared with bnd annotations, that publishes a
 * ClusterUnicastTransportFactory. Activation stores the configuration map, and every transport it
 * creates is built from that same map.
 */
package com.elnovio.pl.cluster.internal.ptp;

import aQute.bnd.annotation.component.Activate;
import aQute.bnd.annotation.component.Component;
import aQute.bnd.annotation.component.ConfigurationPolicy;

import gw.plugin.cluster.ClusterUnicastTransport;
import gw.plugin.cluster.ClusterUnicastTransportCallback;
import gw.plugin.cluster.ClusterUnicastTransportFactory;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

/**
 * With ConfigurationPolicy.require, the component is not activated until a configuration exists,
 * so setConfiguration has run before any transport is requested.
 */
@Component(provide = ClusterUnicastTransportFactory.class, configurationPolicy = ConfigurationPolicy.require)
public class PointToPointUnicastTransportFactory implements ClusterUnicastTransportFactory {

  private Map<String, Object> _params;

  @Activate
  public void setConfiguration(Map<String, Object> params) {
    _params = params;
  }

  @Override
  public ClusterUnicastTransport newClusterUnicastTransport(UUID uuid, String serverId, ClusterUnicastTransportCallback callback) throws IOException {
    // The transport reads pool and buffer settings from this map as String values.
    return new PointToPointUnicastTransport(serverId, callback, _params);
  }

}
