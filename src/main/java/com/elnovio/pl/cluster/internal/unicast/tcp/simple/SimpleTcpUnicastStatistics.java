/*
 * Keeps live counters for a TCP unicast transport: outbound requests in flight, inbound
 * connections waiting for a pool thread, inbound requests being handled, and the bound
 * address:port. The transport calls the paired event methods as each request moves through its
 * stages. The superclass reads the values through the two overridden hooks, which use the same key
 * constants for metadata and values. Atomic fields let the acceptor thread, pool threads and
 * callers update the counters without locks.
 */
package com.elnovio.pl.cluster.internal.unicast.tcp.simple;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.elnovio.pl.cluster.internal.TransportStatisticsImpl;

import gw.plugin.cluster.StatisticsAttributeInfo;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class SimpleTcpUnicastStatistics extends TransportStatisticsImpl
{
  private static final String PROCESSING_OUTBOUND_REQUESTS = "ProcessingOutboundRequests";
  private static final String PROCESSING_INBOUND_REQUESTS = "ProcessingInboundRequests";
  private static final String BIND_ADDRESS_PORT = "BindAddressPort";
  private static final String QUEUED_INBOUND_REQUESTS = "QueuedInboundRequests";

  private final AtomicInteger _processingOutboundRequests = new AtomicInteger(0);
  private final AtomicInteger _processingInboundRequests = new AtomicInteger(0);
  private final AtomicInteger _queuedInboundRequests = new AtomicInteger(0);
  /**
   * Null until setBindAddressPort is called once the server socket is bound.
   */
  private final AtomicReference<String> _bindAddress = new AtomicReference<>();

  public SimpleTcpUnicastStatistics(Map<String, Object> configuration)
  {
    super(configuration);
  }

  @Override
  protected void addOtherStatsMetadata(ImmutableList.Builder<StatisticsAttributeInfo> builder)
  {
    super.addOtherStatsMetadata(builder);
    // Each key declared here also gets a value in addOtherStats, of the type named here.
    builder.add(new StatisticsAttributeInfo(PROCESSING_OUTBOUND_REQUESTS, "Number of processing outbound requests", Integer.class))
            .add(new StatisticsAttributeInfo(PROCESSING_INBOUND_REQUESTS, "Number of processing inbound requests", Integer.class))
            .add(new StatisticsAttributeInfo(QUEUED_INBOUND_REQUESTS, "Number of queued inbound requests", Integer.class))
            .add(new StatisticsAttributeInfo(BIND_ADDRESS_PORT, "Bind address:port", String.class));
  }

  @Override
  protected void addOtherStats(ImmutableMap.Builder<String, Object> builder)
  {
    super.addOtherStats(builder);
    // Each counter is read separately, so the values are not one consistent snapshot; a request
    // moving from queued to processing between reads can be counted twice or not at all.
    builder.put(PROCESSING_OUTBOUND_REQUESTS, _processingOutboundRequests.get())
            .put(PROCESSING_INBOUND_REQUESTS, _processingInboundRequests.get())
            .put(QUEUED_INBOUND_REQUESTS, _queuedInboundRequests.get())
            .put(BIND_ADDRESS_PORT, _bindAddress.get());
  }

  public int getProcessingOutboundRequests()
  {
    return _processingOutboundRequests.get();
  }

  public int getProcessingInboundRequests()
  {
    return _processingInboundRequests.get();
  }

  public int getQueuedInboundRequests()
  {
    return _queuedInboundRequests.get();
  }

  public String getBindAddressPort()
  {
    return _bindAddress.get();
  }

  public void setBindAddressPort(String bindAddressPort)
  {
    _bindAddress.set(bindAddressPort);
  }

  /**
   * Paired with finishedOutboundRequest, which the transport calls in a finally block, so the
   * count also drops after failed calls.
   */
  public void startedOutboundRequest()
  {
    _processingOutboundRequests.incrementAndGet();
  }

  public void finishedOutboundRequest()
  {
    _processingOutboundRequests.decrementAndGet();
  }

  public void queuedInboundRequest()
  {
    _queuedInboundRequests.incrementAndGet();
  }

  /**
   * Moves one request from the queued count to the processing count, so it must follow a matching
   * queuedInboundRequest call.
   */
  public void startedInboundRequest()
  {
    _queuedInboundRequests.decrementAndGet();
    _processingInboundRequests.incrementAndGet();
  }

  /**
   * Undoes queuedInboundRequest for a connection the pool did not take, leaving the processing
   * count untouched.
   */
  public void declinedInboundRequest()
  {
    _queuedInboundRequests.decrementAndGet();
  }

  public void finishedInboundRequest()
  {
    _processingInboundRequests.decrementAndGet();
  }
}
