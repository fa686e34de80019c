/*
 * Collects counters for the fast UDP multicast transport and publishes them as named statistics.
 * Callers bump atomic counters and gauges as datagrams are sent, received, handled and held in
 * memory, and as inbound messages move from queued to processing. Per-sender NodeStatistics
 * objects sit in a concurrent map keyed by UUID and track received sequence numbers. Loss
 * percentages take the span of received sequence numbers as the number sent and compare it with
 * the count actually received. addOtherStatsMetadata and addOtherStats publish the same keys, the
 * first with value types and the second with current values.
 */
package com.elnovio.pl.cluster.internal.broadcast.udp.fast;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.elnovio.pl.cluster.internal.TransportStatisticsImpl;

import gw.plugin.cluster.StatisticsAttributeInfo;

import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

class FastUdpMulticastStatistics extends TransportStatisticsImpl {

  public static final String DATAGRAM_SENT = "DatagramSent";
  public static final String DATAGRAM_RECEIVED = "DatagramReceived";
  public static final String DATAGRAM_HANDLED = "DatagramHandled";
  public static final String IN_MEMORY_WAITING_RETRANSMIT_DATAGRAMS = "InMemoryWaitingRetransmitDatagrams";
  public static final String IN_MEMORY_RECEIVED_DATAGRAMS = "InMemoryReceivedDatagrams";
  public static final String IN_MEMORY_PARTIAL_RECEIVED_MESSAGES = "InMemoryPartialReceivedMessages";
  public static final String QUEUED_INBOUND_MESSAGES = "QueuedInboundMessages";
  public static final String PROCESSING_INBOUND_MESSAGES = "ProcessingInboundMessages";
  public static final String LOSS_PERCENT_TOTAL = "LossPercentTotal";
  public static final String FIRST_TRANSMIT_LOSS_PERCENT_TOTAL = "FirstTransmitLossPercentTotal";
  public static final String FIRST_TRANSMIT_LOSS_PERCENT_INSTANT = "FirstTransmitLossPercentInstant";
  public static final String NODES_STATISTICS = "NodesStatistics";
  public static final String UUID = "UUID";
  public static final String LAST_TIME_DATAGRAM_RECEIVED = "LastTimeDatagramReceived";

  private final AtomicLong _datagramSent = new AtomicLong(0);
  private final AtomicLong _datagramReceived = new AtomicLong(0);
  private final AtomicLong _datagramHandled = new AtomicLong(0);
  private final AtomicLong _inMemoryWaitingRetransmitDatagrams = new AtomicLong(0);
  private final AtomicLong _inMemoryReceivedDatagrams = new AtomicLong(0);
  private final AtomicLong _inMemoryPartialReceivedMessages = new AtomicLong(0);
  private final AtomicInteger _queuedInboundMessages = new AtomicInteger(0);
  private final AtomicInteger _processingInboundMessages = new AtomicInteger(0);
  /**
   * Holds a caller-supplied millisecond time and stays 0 until setLastTimeDatagramReceived is
   * first called, so addOtherStats reports the epoch Date before then.
   */
  private volatile long _lastTimeDatagramReceived;

  /**
   * One entry per remote sender UUID. The AtomicReference lets a whole NodeStatistics be replaced
   * without touching the map entry. The map is reachable through this public field and through
   * getNodeStatistics, so callers change it directly.
   */
  public final Map<UUID, AtomicReference<NodeStatistics>> _nodeStatistics = new ConcurrentHashMap<UUID, AtomicReference<NodeStatistics>>();

  public FastUdpMulticastStatistics(Map<String, Object> configuration) {
    super(configuration);
  }

  @Override
  protected void addOtherStatsMetadata(ImmutableList.Builder<StatisticsAttributeInfo> builder) {
    // Base-class attributes come first. Each entry below must match a key and value type that
    // addOtherStats puts; for example, the two inbound-message gauges are Integer because they are
    // AtomicInteger.
    super.addOtherStatsMetadata(builder);

    builder.add(new StatisticsAttributeInfo(DATAGRAM_SENT, "Number of sent datagrams", Long.class))
        .add(new StatisticsAttributeInfo(DATAGRAM_RECEIVED, "Number of received datagrams", Long.class))
        .add(new StatisticsAttributeInfo(DATAGRAM_HANDLED, "Number of handled datagrams", Long.class))
        .add(new StatisticsAttributeInfo(IN_MEMORY_WAITING_RETRANSMIT_DATAGRAMS, "Number of waiting retransmit datagrams", Long.class))
        .add(new StatisticsAttributeInfo(IN_MEMORY_RECEIVED_DATAGRAMS, "Number of datagrams in the memory", Long.class))
        .add(new StatisticsAttributeInfo(IN_MEMORY_PARTIAL_RECEIVED_MESSAGES, "Number of partial received messages in the memory", Long.class))
        .add(new StatisticsAttributeInfo(QUEUED_INBOUND_MESSAGES, "Number of queued inbound messages", Integer.class))
        .add(new StatisticsAttributeInfo(PROCESSING_INBOUND_MESSAGES, "Number of inbound messages being processed", Integer.class))
        .add(new StatisticsAttributeInfo(LOSS_PERCENT_TOTAL, "Percent of all lost datagrams", Double.class))
        .add(new StatisticsAttributeInfo(FIRST_TRANSMIT_LOSS_PERCENT_TOTAL, "Percent of lost datagrams during first transmit", Double.class))
        .add(new StatisticsAttributeInfo(FIRST_TRANSMIT_LOSS_PERCENT_INSTANT, "Moving average of percent of lost datagrams during first transmit", Double.class))
        .add(new StatisticsAttributeInfo(LAST_TIME_DATAGRAM_RECEIVED, "The last time when a datagram was received from other cluster member", Date.class))
        .add(new StatisticsAttributeInfo(NODES_STATISTICS, "Detailed statistics by nodes", String.class));
  }

  @Override
  protected void addOtherStats(ImmutableMap.Builder<String, Object> builder) {
    super.addOtherStats(builder);

    // Each counter is read on its own, so the values are not one consistent snapshot. The three
    // loss percentages and the node string each take their own copy of the node map.
    builder.put(DATAGRAM_SENT, _datagramSent.get())
        .put(DATAGRAM_RECEIVED, _datagramReceived.get())
        .put(DATAGRAM_HANDLED, _datagramHandled.get())
        .put(IN_MEMORY_WAITING_RETRANSMIT_DATAGRAMS, _inMemoryWaitingRetransmitDatagrams.get())
        .put(IN_MEMORY_RECEIVED_DATAGRAMS, _inMemoryReceivedDatagrams.get())
        .put(IN_MEMORY_PARTIAL_RECEIVED_MESSAGES, _inMemoryPartialReceivedMessages.get())
        .put(QUEUED_INBOUND_MESSAGES, _queuedInboundMessages.get())
        .put(PROCESSING_INBOUND_MESSAGES, _processingInboundMessages.get())
        .put(LOSS_PERCENT_TOTAL, getLossPercentTotal())
        .put(FIRST_TRANSMIT_LOSS_PERCENT_TOTAL, getFirstTransmitLossPercentTotal())
        .put(FIRST_TRANSMIT_LOSS_PERCENT_INSTANT, getFirstTransmitLossPercentInstant())
        .put(LAST_TIME_DATAGRAM_RECEIVED, new Date(_lastTimeDatagramReceived))
        .put(NODES_STATISTICS, getNodesStatisticsAsString());
  }

  /**
   * Only the message count changes here, because byte totals are added per datagram in
   * datagramSent and datagramReceived.
   */
  @Override
  public void messageSent(int size) {
    _msgSent.incrementAndGet();
  }

  /**
   * As in messageSent, the size is ignored and only the message count changes.
   */
  @Override
  public void messageReceived(int size) {
    _msgReceived.incrementAndGet();
  }

  public void datagramSent(int size) {
    _datagramSent.incrementAndGet();
    _bytesSent.addAndGet(size);
  }

  public void datagramReceived(int size) {
    _datagramReceived.incrementAndGet();
    _bytesReceived.addAndGet(size);
  }

  public void datagramHandled() {
    _datagramHandled.incrementAndGet();
  }

  /**
   * The inbound gauges assume this call order: queueInboundMessage, then either
   * startedProcessingInboundMessage (which moves one message from queued to processing) or
   * failToQueueInboundMessage, and finishedProcessingInboundMessage only after a started one.
   * Calls out of this order can push a gauge below zero.
   */
  public void queueInboundMessage() {
    _queuedInboundMessages.incrementAndGet();
  }

  public void startedProcessingInboundMessage() {
    _queuedInboundMessages.decrementAndGet();
    _processingInboundMessages.incrementAndGet();
  }

  public void failToQueueInboundMessage() {
    _queuedInboundMessages.decrementAndGet();
  }

  public void finishedProcessingInboundMessage() {
    _processingInboundMessages.decrementAndGet();
  }

  /**
   * This is a gauge adjusted by signed deltas. A negative delta lowers it, so it shows what is
   * held now rather than a running total.
   */
  public void addInMemoryWaitingRetransmitDatagrams(int delta) {
    _inMemoryWaitingRetransmitDatagrams.addAndGet(delta);
  }

  public void addInMemoryReceivedDatagrams(int delta) {
    _inMemoryReceivedDatagrams.addAndGet(delta);
  }

  public void addInMemoryPartialReceivedMessages(int delta) {
    _inMemoryPartialReceivedMessages.addAndGet(delta);
  }

  public void setLastTimeDatagramReceived(long lastTimeDatagramReceived) {
    _lastTimeDatagramReceived = lastTimeDatagramReceived;
  }

  public long getDatagramSent() {
    return _datagramSent.get();
  }

  public long getDatagramReceived() {
    return _datagramReceived.get();
  }

  public long getDatagramHandled() {
    return _datagramHandled.get();
  }

  /**
   * Widens the int gauge to long.
   */
  public long getQueuedInboundMessages() {
    return _queuedInboundMessages.get();
  }

  public long getProcessingInboundMessages() {
    return _processingInboundMessages.get();
  }

  public long getInMemoryWaitingRetransmitDatagrams() {
    return _inMemoryWaitingRetransmitDatagrams.get();
  }

  public long getInMemoryReceivedDatagrams() {
    return _inMemoryReceivedDatagrams.get();
  }

  public long getInMemoryPartialReceivedMessages() {
    return _inMemoryPartialReceivedMessages.get();
  }

  /**
   * Returns the live map, not a copy, so entries added or removed through it show up in every
   * later statistics read.
   */
  Map<UUID, AtomicReference<NodeStatistics>> getNodeStatistics() {
    return _nodeStatistics;
  }

  /**
   * Snapshots which NodeStatistics each reference holds right now, so the loss sums iterate a
   * fixed set even while senders are added. ImmutableMap.copyOf rejects null values, so every
   * reference must hold a NodeStatistics when this runs. The NodeStatistics objects themselves are
   * shared, not copied.
   */
  private Map<UUID, NodeStatistics> getNodesStatistics() {
    return ImmutableMap.copyOf(Maps.<UUID, AtomicReference<NodeStatistics>, NodeStatistics>transformValues(_nodeStatistics, new Function<AtomicReference<NodeStatistics>, NodeStatistics>() {
      @Override
      public NodeStatistics apply(AtomicReference<NodeStatistics> ref) {
        return ref.get();
      }
    }));
  }

  /**
   * Builds one line per node, joined with the platform line separator, for example "node-a = {UUID
   * = <uuid>, LossPercentTotal = 20.0, FirstTransmitLossPercentTotal = 0.0,
   * FirstTransmitLossPercentInstant = 0.0}".
   */
  private String getNodesStatisticsAsString() {

    Iterable<Map.Entry<?, ?>> formattedEntries = Iterables.transform(getNodesStatistics().entrySet(),
        new Function<Map.Entry<UUID,NodeStatistics>, Map.Entry<?, ?>>() {
          @Override
          public Map.Entry<?, ?> apply(Map.Entry<UUID, NodeStatistics> entry) {
            final UUID uuid = entry.getKey();
            // Falls back to the UUID text while the node has no server id, so the line key is
            // never null.
            final String key = MoreObjects.firstNonNull(entry.getValue().getServerId(), uuid.toString());
            final String value = '{' +
                Joiner.on(", ").withKeyValueSeparator(" = ").join(entry.getValue().toMap(uuid)) +
                '}';
            return Maps.immutableEntry(key, value);
          }
        });

    return Joiner.on(System.lineSeparator()).withKeyValueSeparator(" = ").join(formattedEntries);
  }

  /**
   * Sums the sent estimates and received counts across nodes before dividing, so busy nodes weigh
   * more. Example: node A sent 100 and received 90, node B sent 10 and received 10; the result is
   * 100 * 10 / 110 ≈ 9.09, not the 5.0 average of the per-node percents.
   */
  public double getLossPercentTotal() {
    long sentCnt = 0L;
    long receivedCnt = 0L;
    for (NodeStatistics stat : getNodesStatistics().values()) {
      sentCnt += stat.getSentTotal();
      receivedCnt += stat.getReceivedTotal();
    }
    return calcLossPercent(sentCnt, receivedCnt);
  }

  /**
   * Sums the same way as getLossPercentTotal, but the received side counts only datagrams marked
   * as first transmissions, so retransmitted copies do not raise it.
   */
  public double getFirstTransmitLossPercentTotal() {
    long sentCnt = 0L;
    long receivedCnt = 0L;
    for (NodeStatistics stat : getNodesStatistics().values()) {
      sentCnt += stat.getFirstTransmitSentTotal();
      receivedCnt += stat.getFirstTransmitReceivedTotal();
    }
    return calcLossPercent(sentCnt, receivedCnt);
  }

  /**
   * Uses each node's in-memory window, which shrinks as datagrams are removed from memory, so the
   * figure covers recent traffic rather than the node's lifetime.
   */
  public double getFirstTransmitLossPercentInstant() {
    long sentCnt = 0L;
    long receivedCnt = 0L;
    for (NodeStatistics stat : getNodesStatistics().values()) {
      sentCnt += stat.getFirstTransmitSentInstant();
      receivedCnt += stat.getFirstTransmitReceivedInstant();
    }
    return calcLossPercent(sentCnt, receivedCnt);
  }

  public long getLastTimeDatagramReceived() {
    return _lastTimeDatagramReceived;
  }

  /**
   * Zero sent gives 0 instead of a division by zero. Example: sent 10 and received 8 gives 100 * 2
   * / 10 = 20.0. A received count above the sent estimate yields a negative percent, and nothing
   * here clamps it.
   */
  private static double calcLossPercent(long sentCnt, long receivedCnt) {
    return sentCnt > 0 ? 100d * (sentCnt - receivedCnt) / sentCnt : 0d;
  }

  /**
   * Tracks received sequence numbers for one sender. The number sent is estimated as the inclusive
   * span from the lowest to the highest sequence number received, so datagrams above the highest
   * number seen are not yet counted as lost.
   */
  public static class NodeStatistics {

    private String _serverId;
    /**
     * MAX_VALUE for a minimum and MIN_VALUE for the maximum are sentinels meaning nothing received
     * yet; getSentCnt checks for them.
     */
    private long _minReceivedSeqNo = Long.MAX_VALUE;
    private long _firstTransmitMinReceivedSeqNo = Long.MAX_VALUE;
    /**
     * Lower edge of the in-memory window for first transmissions. datagramRemovedFromMemory raises
     * it and resets it to the sentinel when the window empties.
     */
    private long _firstTransmitMinReceivedSeqNoInMemory = Long.MAX_VALUE;
    private long _maxReceivedSeqNo = Long.MIN_VALUE;
    private long _firstTransmitReceivedCnt = 0L;
    private long _firstTransmitReceivedCntInMemory = 0L;
    private long _receivedCnt = 0L;

    public String getServerId() {
      return _serverId;
    }

    public void setServerId(String serverId) {
      _serverId = serverId;
    }

    /**
     * Every handled datagram widens the overall range and count. First transmissions also feed
     * both the lifetime and the in-memory first-transmit figures. The first-transmit sent
     * estimates still use the overall maximum, which includes retransmitted sequence numbers.
     */
    public void datagramHandled(FastUdpMessage message) {
      _receivedCnt++;
      long seqNo = message.getSeqNo();
      _minReceivedSeqNo = Math.min(_minReceivedSeqNo, seqNo);
      _maxReceivedSeqNo = Math.max(_maxReceivedSeqNo, seqNo);

      if (message.isFirstTransmit()) {
        _firstTransmitReceivedCnt++;
        _firstTransmitReceivedCntInMemory++;
        _firstTransmitMinReceivedSeqNo = Math.min(_firstTransmitMinReceivedSeqNo, seqNo);
        _firstTransmitMinReceivedSeqNoInMemory = Math.min(_firstTransmitMinReceivedSeqNoInMemory, seqNo);
      }
    }

    /**
     * Only first transmissions move the window. While others remain, the lower edge rises to just
     * past the removed number: with first-transmit numbers 5, 6 and 7 held and 5 removed, the
     * count drops to 2 and the edge becomes 6. Math.max keeps the edge from moving back if an
     * older number is removed later. When the count reaches 0 the edge resets to MAX_VALUE, so the
     * instant sent estimate becomes 0.
     */
    public void datagramRemovedFromMemory(long seqNo, boolean firstTransmit) {
      if (firstTransmit) {
        _firstTransmitReceivedCntInMemory--;

        if (_firstTransmitReceivedCntInMemory > 0) {
          _firstTransmitMinReceivedSeqNoInMemory = Math.max(_firstTransmitMinReceivedSeqNoInMemory, seqNo + 1);
        } else {
          _firstTransmitMinReceivedSeqNoInMemory = Long.MAX_VALUE;
        }
      }
    }

    /**
     * The window runs from the in-memory lower edge to the overall maximum; for example, edge 6
     * and maximum 14 give 9 sent.
     */
    public long getFirstTransmitSentInstant() {
      return getSentCnt(_firstTransmitMinReceivedSeqNoInMemory, _maxReceivedSeqNo);
    }

    public long getFirstTransmitReceivedInstant() {
      return _firstTransmitReceivedCntInMemory;
    }

    public long getFirstTransmitSentTotal() {
      return getSentCnt(_firstTransmitMinReceivedSeqNo, _maxReceivedSeqNo);
    }

    public long getFirstTransmitReceivedTotal() {
      return _firstTransmitReceivedCnt;
    }

    public long getSentTotal() {
      return getSentCnt(_minReceivedSeqNo, _maxReceivedSeqNo);
    }

    public long getReceivedTotal() {
      return _receivedCnt;
    }

    /**
     * Inclusive span: min 5 and max 14 give 10. Either sentinel means no data and gives 0.
     */
    private long getSentCnt(long minC, long maxC) {
      if (minC == Long.MAX_VALUE || maxC == Long.MIN_VALUE) {
        return 0;
      }
      return maxC - minC + 1;
    }

    /**
     * Keys keep this order in the node string. The Object cast makes ImmutableMap.of infer
     * Map<String, Object> for the mixed UUID and Double values.
     */
    public Map<String, Object> toMap(UUID uuid) {
      return ImmutableMap.of(
          UUID, (Object)uuid,
          LOSS_PERCENT_TOTAL, calcLossPercent(getSentTotal(), getReceivedTotal()),
          FIRST_TRANSMIT_LOSS_PERCENT_TOTAL, calcLossPercent(getFirstTransmitSentTotal(), getFirstTransmitReceivedTotal()),
          FIRST_TRANSMIT_LOSS_PERCENT_INSTANT, calcLossPercent(getFirstTransmitSentInstant(), getFirstTransmitReceivedInstant()));
    }
  }
}
