/*
 * Immutable snapshot of one receive handler's counters: requests waiting in the pool, requests
 * running, and responses waiting to be written. combine sums a collection of snapshots into a
 * TotalStatistics, which has a null remote address and also records how many handlers were summed.
 * toMap renders either kind as named entries.
 */
package com.elnovio.pl.cluster.internal.ptp;

import com.google.common.collect.ImmutableMap;

import java.net.SocketAddress;
import java.util.Collection;
import java.util.Map;

public class PointToPointClientReceiveHandlerStatistics extends PointToPointHandlerStatistics
{
  private final int _queuedRequests;
  private final int _processingRequests;
  private final int _responsesQueuedToSend;

  public PointToPointClientReceiveHandlerStatistics( SocketAddress remoteAddress,
                                                     int queuedRequests, int processingRequests, int responsesQueuedToSend )
  {
    super( remoteAddress );
    _queuedRequests = queuedRequests;
    _processingRequests = processingRequests;
    _responsesQueuedToSend = responsesQueuedToSend;
  }

  public int getQueuedRequests()
  {
    return _queuedRequests;
  }

  public int getProcessingRequests()
  {
    return _processingRequests;
  }

  public int getResponsesQueuedToSend()
  {
    return _responsesQueuedToSend;
  }

  /**
   * An empty collection gives all zeros and 0 handlers, and int sums wrap on overflow. Example:
   * the snapshots (1,2,0) and (3,0,4) give 2 handlers with totals 4, 2 and 4.
   */
  public static TotalStatistics combine( Collection<PointToPointClientReceiveHandlerStatistics> stats )
  {
    int queuedRequestCnt = 0;
    int processingRequestCnt = 0;
    int waitingToSendResponseCnt = 0;
    for( PointToPointClientReceiveHandlerStatistics stat : stats )
    {
      queuedRequestCnt += stat.getQueuedRequests();
      processingRequestCnt += stat.getProcessingRequests();
      waitingToSendResponseCnt += stat.getResponsesQueuedToSend();
    }

    return new TotalStatistics( stats.size(), queuedRequestCnt, processingRequestCnt, waitingToSendResponseCnt );
  }

  public Map<String, ?> toMap()
  {
    // Guava's ImmutableMap keeps this key order when iterated.
    return ImmutableMap.of(
      "queuedRequests", _queuedRequests,
      "processingRequests", _processingRequests,
      "responsesQueuedToSend", _responsesQueuedToSend );
  }

  public static class TotalStatistics extends PointToPointClientReceiveHandlerStatistics
  {
    private final int _handlers;

    public TotalStatistics( int handlers, int queuedRequestCnt, int processingRequestCnt, int queuedToSendResponseCnt )
    {
      // A null remote address marks an aggregate; the comparator in the base class sorts it first.
      super( null, queuedRequestCnt, processingRequestCnt, queuedToSendResponseCnt );
      _handlers = handlers;
    }

    public int getHandlers()
    {
      return _handlers;
    }

    @Override
    public Map<String, ?> toMap()
    {
      // "handlers" comes first, then the three inherited entries. The keys are distinct, so build
      // does not reject a duplicate.
      return ImmutableMap.<String, Object>builder()
        .put( "handlers", _handlers )
        .putAll( super.toMap() )
        .build();
    }
  }
}
