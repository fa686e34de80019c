package gw.plugin.cluster;

/**
 * Handles the requests a unicast transport receives.
 */
public interface ClusterUnicastTransportCallback extends ClusterChannelCallback {
  /**
   * @return the response to send back, or null if the request is not handled here
   */
  byte[] handle(byte[] request);
}
