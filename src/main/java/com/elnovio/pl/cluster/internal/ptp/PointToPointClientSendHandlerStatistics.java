/*
 * Immutable snapshot of one send handler's counters: requests awaiting a response, threads waiting
 * on a call, and requests waiting to be written. combine sums a collection of snapshots into a
 * TotalStatistics, which has a null remote address and also counts the handlers summed. toMap
 * renders either kind as named entries.
 */
package com.elnovio.pl.cluster.internal.ptp;

import com.google.common.collect.ImmutableMap;

import java.net.SocketAddress;
import java.util.Collection;
import java.util.Map;

public class PointToPointClientSendHandlerStatistics extends PointToPointHandlerStatistics
{
  private final int _requests;
  private final int _threadsWaitingOnCall;
  private final int _requestsQueuedToSend;

  public PointToPointClientSendHandlerStatistics( SocketAddress remoteAddress,
                                                  int requests, int threadsWaitingOnCall, int requestsQueuedToSend )
  {
    super( remoteAddress );
    _requests = requests;
    _threadsWaitingOnCall = threadsWaitingOnCall;
    _requestsQueuedToSend = requestsQueuedToSend;
  }

  public int getRequests()
  {
    return _requests;
  }

  public int getThreadsWaitingOnCall()
  {
    return _threadsWaitingOnCall;
  }

  public int getRequestsQueuedToSend()
  {
    return _requestsQueuedToSend;
  }

  /**
   * An empty collection gives all zeros and 0 handlers, and int sums wrap on overflow. Example:
   * the snapshots (2,1,0) and (5,0,3) give 2 handlers with totals 7, 1 and 3.
   */
  public static TotalStatistics combine( Collection<PointToPointClientSendHandlerStatistics> stats )
  {
    int requestCnt = 0;
    int waitingOnCallThreadCnt = 0;
    int waitingToSendRequestCnt = 0;
    for( PointToPointClientSendHandlerStatistics stat : stats )
    {
      requestCnt += stat.getRequests();
      waitingOnCallThreadCnt += stat.getThreadsWaitingOnCall();
      waitingToSendRequestCnt += stat.getRequestsQueuedToSend();
    }

    return new TotalStatistics( stats.size(), requestCnt, waitingOnCallThreadCnt, waitingToSendRequestCnt );
  }

  public Map<String, ?> toMap()
  {
    // Guava's ImmutableMap keeps this key order when iterated.
    return ImmutableMap.of(
      "requests", _requests,
      "threadsWaitingOnCall", _threadsWaitingOnCall,
      "requestsQueuedToSend", _requestsQueuedToSend );
  }

  public static class TotalStatistics extends PointToPointClientSendHandlerStatistics
  {
    private final int _handlers;

    public TotalStatistics( int handlers, int requestCnt, int waitingOnCallThreadCnt, int queuedToSendRequestCnt )
    {
      // A null remote address marks an aggregate; the comparator in the base class sorts it first.
      super( null, requestCnt, waitingOnCallThreadCnt, queuedToSendRequestCnt );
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
