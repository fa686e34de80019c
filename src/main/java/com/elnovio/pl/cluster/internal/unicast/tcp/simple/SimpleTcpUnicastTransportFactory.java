/*
 * Creates simple TCP unicast transports from a stored parameter map, which arrives either through
 * the OSGi activation method or through setParameters from the plug-in registry. Each
 * newClusterUnicastTransport call builds a separate transport from the same map, so the parameters
 * must be set first.
 */
package com.elnovio.pl.cluster.internal.unicast.tcp.simple;

import aQute.bnd.annotation.component.Activate;
import aQute.bnd.annotation.component.Component;
import aQute.bnd.annotation.component.ConfigurationPolicy;

import gw.plugin.InitializablePlugin;
import gw.plugin.cluster.ClusterUnicastTransport;
import gw.plugin.cluster.ClusterUnicastTransportCallback;
import gw.plugin.cluster.ClusterUnicastTransportFactory;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

/**
 * configurationPolicy require keeps the component from activating until a configuration exists,
 * and that configuration is passed to setConfiguration.
 */
@Component(provide = ClusterUnicastTransportFactory.class, configurationPolicy = ConfigurationPolicy.require)
public class SimpleTcpUnicastTransportFactory implements ClusterUnicastTransportFactory, InitializablePlugin
{
  private Map<String, Object> _params;

  @Activate
  public void setConfiguration(Map<String, Object> params)
  {
    _params = params;
  }

  /**
   * A factory named in the plug-in registry (plugin-java) is configured with the registry's parameters.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void setParameters(Map parameters)
  {
    setConfiguration(parameters);
  }

  @Override
  public ClusterUnicastTransport newClusterUnicastTransport(UUID uuid, String serverId, ClusterUnicastTransportCallback callback) throws IOException
  {
    return new SimpleTcpUnicastTransport(uuid, serverId, callback, this._params);
  }
}
