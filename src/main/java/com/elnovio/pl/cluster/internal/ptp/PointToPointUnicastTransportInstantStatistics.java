/*
 * Holds per-connection send and receive handler statistics in two lists and turns them, with their
 * combined totals, into four String attributes. addStatsMetadata declares the four attribute names
 * and addStats fills values under the same keys. Each list is rendered one handler per line,
 * sorted by remote address.
 */
package com.elnovio.pl.cluster.internal.ptp;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;

import gw.plugin.cluster.StatisticsAttributeInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PointToPointUnicastTransportInstantStatistics {

  private static final String SEND_HANDLER_STATISTICS = "SendHandlerStatistics";
  private static final String TOTAL_SEND_HANDLER_STATISTICS = "TotalSendHandlerStatistics";
  private static final String RECEIVE_HANDLER_STATISTICS = "ReceiveHandlerStatistics";
  private static final String TOTAL_RECEIVE_HANDLER_STATISTICS = "TotalReceiveHandlerStatistics";

  private final List<PointToPointClientSendHandlerStatistics> _sendHandlerStatistics = new ArrayList<PointToPointClientSendHandlerStatistics>();
  private final List<PointToPointClientReceiveHandlerStatistics> _receiveHandlerStatistics = new ArrayList<PointToPointClientReceiveHandlerStatistics>();

  /**
   * Every attribute is declared as String because addStats supplies each value as a rendered
   * multi-line string.
   */
  public static void addStatsMetadata(ImmutableList.Builder<StatisticsAttributeInfo> builder) {
    builder
      .add(new StatisticsAttributeInfo(SEND_HANDLER_STATISTICS, "Send handler statistics", String.class))
      .add(new StatisticsAttributeInfo(TOTAL_SEND_HANDLER_STATISTICS, "Total send handler statistics", String.class))
      .add(new StatisticsAttributeInfo(RECEIVE_HANDLER_STATISTICS, "Receive handler statistics", String.class))
      .add(new StatisticsAttributeInfo(TOTAL_RECEIVE_HANDLER_STATISTICS, "Total Receive handler statistics", String.class));
  }

  /**
   * Guava's ImmutableMap.Builder fails at build time on duplicate keys, so calling this twice on
   * one builder, or mixing it with other sources that use these keys, makes build throw.
   */
  public void addStats(ImmutableMap.Builder<String, Object> builder) {
    builder
      .put(SEND_HANDLER_STATISTICS, getHandlerStatisticsAsString(_sendHandlerStatistics))
      .put(TOTAL_SEND_HANDLER_STATISTICS, getHandlerStatisticsAsString(getTotalSendHandlerStatistics()))
      .put(RECEIVE_HANDLER_STATISTICS, getHandlerStatisticsAsString(_receiveHandlerStatistics))
      .put(TOTAL_RECEIVE_HANDLER_STATISTICS, getHandlerStatisticsAsString(getTotalReceiveHandlerStatistics()));
  }

  /**
   * Sorts a copy, so the stored list order is left unchanged. Each handler becomes "address = {k1
   * = v1, k2 = v2}" on its own line. A null address prints as "<null>", and an empty input gives
   * an empty string.
   */
  private String getHandlerStatisticsAsString(Iterable<? extends PointToPointHandlerStatistics> stats) {
    Iterable<? extends PointToPointHandlerStatistics> sortedStats = Ordering.from(PointToPointHandlerStatistics.BY_REMOTE_ADDRESS_COMPARATOR)
                                                                            .sortedCopy(stats);
    return Joiner.on(System.lineSeparator()).withKeyValueSeparator(" = ").useForNull("<null>")
                 .join(Iterables.transform(sortedStats, new Function<PointToPointHandlerStatistics, Map.Entry<?, ?>>() {
                   @Override
                   public Map.Entry<?, ?> apply(PointToPointHandlerStatistics stat) {
                     // The casts to Object make immutableEntry produce an Entry of Object to
                     // Object, which matches the function's declared Map.Entry of wildcards.
                     return Maps.immutableEntry((Object) stat.getRemoteAddress(), (Object) getHandlerStatisticsAsString(stat));
                   }
                 }));
  }

  /**
   * This joiner has no useForNull, so a null key or value in toMap makes Guava's Joiner throw
   * NullPointerException. Field order follows the iteration order of the map that toMap returns.
   */
  private String getHandlerStatisticsAsString(PointToPointHandlerStatistics stat) {
    //@formatter:off
    return "{" +
      Joiner
        .on(", ")
        .withKeyValueSeparator(" = ")
        .join(stat.toMap()) +
    "}";
    //@formatter:on
  }

  public void addSendHandlerStatistics(PointToPointClientSendHandlerStatistics statistics) {
    _sendHandlerStatistics.add(statistics);
  }

  public void addReceiveHandlerStatistics(PointToPointClientReceiveHandlerStatistics statistics) {
    _receiveHandlerStatistics.add(statistics);
  }

  /**
   * These are read-only views of the live lists, so handlers added later also appear in a view
   * that was fetched earlier.
   */
  public List<PointToPointClientSendHandlerStatistics> getSendHandlerStatistics() {
    return Collections.unmodifiableList(_sendHandlerStatistics);
  }

  public List<PointToPointClientReceiveHandlerStatistics> getReceiveHandlerStatistics() {
    return Collections.unmodifiableList(_receiveHandlerStatistics);
  }

  /**
   * Calls combine on the current list each time, so the totals reflect every handler added so far.
   */
  public PointToPointClientSendHandlerStatistics.TotalStatistics getTotalSendHandlerStatistics() {
    return PointToPointClientSendHandlerStatistics.combine(_sendHandlerStatistics);
  }

  public PointToPointClientReceiveHandlerStatistics.TotalStatistics getTotalReceiveHandlerStatistics() {
    return PointToPointClientReceiveHandlerStatistics.combine(_receiveHandlerStatistics);
  }

}
