package gw.plugin.cluster;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface TransportStatistics {
  /**
   * Keys and values are whatever the implementation chooses to report.
   */
  Map<String, Object> getConfiguration();

  /**
   * Number of messages sent on this transport.
   */
  long getMessagesSent();

  /**
   * Number of messages received on this transport.
   */
  long getMessagesReceived();

  /**
   * -1 marks a count this transport does not track, as distinct from a real zero.
   */
  public default long getClientMessagesReceived() {
    return -1;
  }

  /**
   * Same -1 convention, so callers should treat a negative value as not reported.
   */
  public default long getMessagesReceivedWithLatencyUnderThreshold() {
    return -1;
  }

  /**
   * Number of errors on this transport.
   */
  long getErrors();

  /**
   * List of last errors on this transport.
   */
  List<TransportError> getLastErrors();

  /**
   * The number of bytes sent on this transport.
   */
  long getBytesSent();

  /**
   * The number of bytes received on this transport.
   */
  long getBytesReceived();

  /**
   * Describe any additional attribute statistics returned in getOtherStats map.
   * @return OtherStatsMetadata
   */
  Collection<StatisticsAttributeInfo> getOtherStatsMetadata();

  /**
   * Anything else for the same range of useful or informational statistics as the above methods.
   * Whatever is returned here has Strings as keys, and those strings should match the fields in getOtherStatsMetadata() above
   * The keys of the map should not include spaces in the name
   */
  Map<String, Object> getOtherStats();

  /**
   * Additional details about this transport for logging.
   */
  String getAdditionalStatsForLog();

  /**
   * Does nothing unless an implementation overrides it.
   */
  default void tearDown() {};

}
