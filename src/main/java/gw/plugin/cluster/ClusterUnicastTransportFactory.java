/*
 * Plugin contract for creating unicast cluster transports: by default the prefixed overload calls
 * the deprecated one, which throws UnsupportedOperationException unless an implementation
 * overrides either.
 */
package gw.plugin.cluster;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import java.io.IOException;
import java.util.UUID;

public interface ClusterUnicastTransportFactory extends InternalPlugin {
  @Deprecated
  default ClusterUnicastTransport newClusterUnicastTransport(UUID clusterID, String name, ClusterUnicastTransportCallback callback) throws IOException {
    throw new UnsupportedOperationException("ClusterUnicastTransportFactory should implement newer version of this api with TransportType parameter");
  }

  /**
   * This default drops transportPrefix, so implementations that need the prefix must override this
   * overload.
   */
  default ClusterUnicastTransport newClusterUnicastTransport(UUID clusterID, String name, ClusterUnicastTransportCallback callback, String transportPrefix)
          throws IOException {
    return newClusterUnicastTransport(clusterID, name, callback);
  }
}
