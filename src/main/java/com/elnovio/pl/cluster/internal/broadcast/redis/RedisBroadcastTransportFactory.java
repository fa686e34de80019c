/*
 * Builds Redis-backed cluster broadcast transports from one stored parameter map. The map arrives
 * through OSGi activation or through the plug-in registry's setParameters, which forwards to
 * setConfiguration, so whichever runs last supplies it. Both creation methods end in the
 * five-argument overload, which hands that map, the server identity, callback and prefix to a new
 * RedisBroadcastTransport. Configuration must be set before any transport is created, or the
 * transport receives a null map.
 */
package com.elnovio.pl.cluster.internal.broadcast.redis;

import gw.plugin.InitializablePlugin;
import gw.plugin.PluginParameter;
import gw.plugin.PluginParameters;
import gw.plugin.cluster.ClusterBroadcastTransport;
import gw.plugin.cluster.ClusterBroadcastTransportCallback;
import gw.plugin.cluster.ClusterBroadcastTransportFactory;

import java.util.Map;
import java.util.UUID;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;

/**
 * Names ending in ".*" take a numbered suffix, 1..n, when several servers are listed; this class
 * reads none of these values and passes the whole map on.
 */
@PluginParameters({
  @PluginParameter(name = "socketTimeout", type = PluginParameter.Type.Integer),
  @PluginParameter(name = "maxTimeDiffBetweenServers", type = PluginParameter.Type.Integer),
  @PluginParameter(name = "channel", type = PluginParameter.Type.String),
  @PluginParameter(name = "redisPort.*", type = PluginParameter.Type.Integer, helpText = "If multiple added number suffix, 1..n"),
  @PluginParameter(name = "redisServer.*", type = PluginParameter.Type.String, helpText = "If multiple added number suffix, 1..n"),
  @PluginParameter(name = "redisPassword.*", type = PluginParameter.Type.String, helpText = "If multiple added number suffix, 1..n"),
  @PluginParameter(name = "compressionType", type = PluginParameter.Type.String),
  @PluginParameter(name = "appendClusterIdToChannelName", type = PluginParameter.Type.Boolean, helpText = "Append cluster ID to channel name, default is \"True\""),
  @PluginParameter(name = "receiverPoolSize", type = PluginParameter.Type.Integer),
  @PluginParameter(name = "preferredBatchDataSize", type = PluginParameter.Type.Integer),
  @PluginParameter(name = "preferredBatchMessageCnt", type = PluginParameter.Type.Integer),
  @PluginParameter(name = "batchWriteInterval", type = PluginParameter.Type.Integer),
  @PluginParameter(name = "maxBatchWriteInterval", type = PluginParameter.Type.Integer),
  @PluginParameter(name = "batchWriteAttempts", type = PluginParameter.Type.Integer),
  @PluginParameter(name = "maxOutboundBufferSize", type = PluginParameter.Type.Integer)
})
@Component(service = ClusterBroadcastTransportFactory.class, configurationPolicy = ConfigurationPolicy.REQUIRE)
public class RedisBroadcastTransportFactory implements ClusterBroadcastTransportFactory, InitializablePlugin {

  // Null until a setter runs; holds the caller's map reference, not a copy.
  private Map<String, Object> _params;

  // With ConfigurationPolicy.REQUIRE, declarative services activate this only once a configuration
  // exists, passing its properties as the map.
  @Activate
  public void setConfiguration(Map<String, Object> params) {
    _params = params;
  }

  /**
   * A factory named in the plug-in registry (plugin-java) is configured with the registry's parameters.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void setParameters(Map parameters) {
    // The raw Map is cast to Map<String, Object> without checks, hence the suppressed warning; it
    // replaces any earlier map.
    setConfiguration(parameters);
  }

  /**
   * The platform's factory call names no cluster ID, so the transport is made without one.
   */
  @Override
  public ClusterBroadcastTransport newClusterBroadcastTransport(UUID serverUuid, String serverId,
    ClusterBroadcastTransportCallback callback, String transportPrefix)
  {
    return newClusterBroadcastTransport(null, serverUuid, serverId, callback, transportPrefix);
  }

  public ClusterBroadcastTransport newClusterBroadcastTransport(String clusterId,
    UUID serverUuid, String serverId, ClusterBroadcastTransportCallback callback, String transportPrefix)
  {
    // Each call builds a new transport, but all of them share the same parameter map instance.
    return new RedisBroadcastTransport(clusterId, serverUuid, serverId, callback, _params, transportPrefix);
  }
}
