package com.elnovio.pl.system.cluster;

/**
 * Callback for messages sent by other cluster members; the return value, possibly null, is the
 * optional response.
 */
public interface ClusterMessageHandler {
  /**
   * Handles a cluster message emitted by another server in the cluster.
   * @param message    cluster message
   * @param fromMember cluster member that emitted this message, never {@code null}
   * @return optional response to the message, or {@code null}
   * @throws Exception if something goes wrong
   */
  public Object handle(Object message, ClusterMember fromMember)
      throws Exception;
}
