package gw.plugin.cluster;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;
import com.elnovio.pl.system.integration.plugins.internal.MultiplePlugin;

import java.io.IOException;
import java.util.UUID;

@MultiplePlugin
public interface ClusterBroadcastTransportFactory extends InternalPlugin {
  @Deprecated
  default ClusterBroadcastTransport newClusterBroadcastTransport(UUID clusterID, String serverID, ClusterBroadcastTransportCallback callback) throws IOException {
    // Reached only when an implementation overrides neither method, since the four-argument
    // default lands here.
    throw new UnsupportedOperationException("ClusterBroadcastTransportFactory should implement newer version of this api with TransportType parameter");
  }

  /**
   * Creates a broadcast transport for the given transport prefix.
   * The default implementation delegates to the older api with 3 parameters.
   *
   * @return instance of ClusterBroadcastTransport
   */
  default ClusterBroadcastTransport newClusterBroadcastTransport(UUID clusterID, String serverID, ClusterBroadcastTransportCallback callback, String transportPrefix)
          throws IOException {
    // The prefix is dropped here, so an implementation overriding only the older method never sees
    // the transport prefix.
    return newClusterBroadcastTransport(clusterID, serverID, callback);
  }
}
