package com.elnovio.pl.system.database.dbmsinstrumentation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Everything {@link DBInstrumentationSupport#getConcurrentMessagingInfo} gathers for an interval:
 * the destinations, the duration analyses, lock held and lock acquiring analyses per primary object
 * table, and the queue depth per minute per destination.
 */
public class OverallMessagingAnalysis {
  private final boolean _empty;

  private Map<Integer, String> _destinationNamesById;

  private Map<Integer, Integer> _destinationSendThreadsById;

  private final List<MessagingAnalysis> _messagingAnalyses = new ArrayList<MessagingAnalysis>();

  private final Map<String, MessageLockingAnalysis> _messageLockHeldAnalysesByTableName = new TreeMap<String, MessageLockingAnalysis>();

  private final Map<String, MessageLockingAnalysis> _messageLockAcquiringAnalysesByTableName = new TreeMap<String, MessageLockingAnalysis>();

  /**
   * Queue depth per destination id, then per minute.
   */
  private final Map<Integer, Map<Date, BigDecimal>> _queueDepthByDestinationId = new TreeMap<Integer, Map<Date, BigDecimal>>();

  /**
   * Queue depth per minute, summed over all destinations.
   */
  private final Map<Date, BigDecimal> _queueDepthByTimestamp = new TreeMap<Date, BigDecimal>();

  /**
   * @param empty true for an analysis that holds nothing to print
   */
  public OverallMessagingAnalysis(boolean empty) {
    _empty = empty;
  }

  public boolean isEmpty() {
    return _empty;
  }

  public Map<Integer, String> getDestinationNamesById() {
    return _destinationNamesById;
  }

  public void setDestinationNamesById(Map<Integer, String> destinationNamesById) {
    _destinationNamesById = destinationNamesById;
  }

  public Map<Integer, Integer> getDestinationSendThreadsById() {
    return _destinationSendThreadsById;
  }

  public void setDestinationSendThreadsById(Map<Integer, Integer> destinationSendThreadsById) {
    _destinationSendThreadsById = destinationSendThreadsById;
  }

  public void addMessagingAnalysis(MessagingAnalysis messagingAnalysis) {
    _messagingAnalyses.add(messagingAnalysis);
  }

  public List<MessagingAnalysis> getMessagingAnalyses() {
    return _messagingAnalyses;
  }

  public void addMessageLockHeldAnalysis(String tableName, MessageLockingAnalysis messageLockingAnalysis) {
    _messageLockHeldAnalysesByTableName.put(tableName, messageLockingAnalysis);
  }

  public Map<String, MessageLockingAnalysis> getMessageLockHeldAnalysesByTableName() {
    return _messageLockHeldAnalysesByTableName;
  }

  public void addMessageLockAcquiringAnalysis(String tableName, MessageLockingAnalysis messageLockingAnalysis) {
    _messageLockAcquiringAnalysesByTableName.put(tableName, messageLockingAnalysis);
  }

  public Map<String, MessageLockingAnalysis> getMessageLockAcquiringAnalysesByTableName() {
    return _messageLockAcquiringAnalysesByTableName;
  }

  /**
   * Records the depth of one destination's queue at one minute. Rows for minutes without messages
   * come with a null destination id; they add to the per-minute total only.
   */
  public void addQueueDepth(Integer destinationId, Date timestamp, BigDecimal depth) {
    if (destinationId != null) {
      Map<Date, BigDecimal> depthByTimestamp = _queueDepthByDestinationId.get(destinationId);
      if (depthByTimestamp == null) {
        depthByTimestamp = new TreeMap<Date, BigDecimal>();
        _queueDepthByDestinationId.put(destinationId, depthByTimestamp);
      }
      depthByTimestamp.put(timestamp, depth);
    }
    BigDecimal total = _queueDepthByTimestamp.get(timestamp);
    _queueDepthByTimestamp.put(timestamp, total == null ? depth : total.add(depth));
  }

  public Map<Integer, Map<Date, BigDecimal>> getQueueDepthByDestinationId() {
    return _queueDepthByDestinationId;
  }

  public Map<Date, BigDecimal> getQueueDepthByTimestamp() {
    return _queueDepthByTimestamp;
  }

  /**
   * Null when the destination had no row for that minute.
   */
  public BigDecimal getQueueDepth(Date timestamp, Integer destinationId) {
    Map<Date, BigDecimal> depthByTimestamp = _queueDepthByDestinationId.get(destinationId);
    return depthByTimestamp == null ? null : depthByTimestamp.get(timestamp);
  }
}
