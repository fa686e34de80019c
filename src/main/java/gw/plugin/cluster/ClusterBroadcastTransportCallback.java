package gw.plugin.cluster;

import java.util.function.Consumer;

public interface ClusterBroadcastTransportCallback extends ClusterChannelCallback {
  /**
   * Implementations must override this; the two-argument receive falls back to it by default and
   * ignores the consumer.
   */
  boolean receive(byte[] bytes);

  /**
   * Variant of receive that also takes a consumer of integers.
   * The default implementation ignores the consumer and calls the original receive(byte[]).
   */
  default boolean receive(byte[] bytes, Consumer<Integer> messageSent) {
    return receive(bytes);
  }
}
