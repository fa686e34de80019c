package gw.plugin.cluster;

import java.io.IOException;
import java.io.Serializable;

/**
 * What unicast and broadcast cluster transports share: a name, start and stop, and statistics.
 */
public interface ClusterTransport {
  String getName();

  /**
   * Starts the transport.
   *
   * @return the address other members reach this transport at, or null if it has none
   */
  Serializable start() throws IOException;

  void stop() throws IOException;

  TransportStatistics getStatistics();
}
