package gw.plugin.cluster;

import java.io.IOException;

/**
 * A transport that sends a message to every member of the cluster.
 */
public interface ClusterBroadcastTransport extends ClusterTransport {
  void send(byte[] message) throws IOException;
}
