package com.elnovio.pl.system.cluster.impl.singlenode;

import com.google.common.collect.ImmutableList;

import gw.plugin.cluster.StatisticsAttributeInfo;
import gw.plugin.cluster.TransportError;
import gw.plugin.cluster.TransportStatistics;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Counters shared by the sending and handling threads. Every field is atomic or a concurrent
 * queue, so updates from several threads are not lost.
 */
class SingleNodeTransportStatistics implements TransportStatistics {
  protected final AtomicLong _msgSent = new AtomicLong(0);
  protected final AtomicLong _msgReceived = new AtomicLong(0);
  protected final AtomicLong _bytesSent = new AtomicLong(0);
  protected final AtomicLong _bytesReceived = new AtomicLong(0);
  private final AtomicLong _errors = new AtomicLong(0);
  /**
   * Holds at most 10 recent errors. Older ones are dropped to make room.
   */
  private final BlockingQueue<TransportError> _lastErrors = new ArrayBlockingQueue<TransportError>(10);

  /**
   * Returns configuration of the transport implementation.
   *
   * @return additional configuration
   */
  @Override
  public Map<String, Object> getConfiguration() {
    return Collections.emptyMap();
  }

  /**
   * Returns the number of messages sent by the transport.
   *
   * @return the number of messages sent
   */
  @Override
  public long getMessagesSent() {
    return _msgSent.get();
  }

  /**
   * Returns the number of messages received by the transport.
   *
   * @return the number of messages received
   */
  @Override
  public long getMessagesReceived() {
    return _msgReceived.get();
  }

  /**
   * Returns the number of errors reported by the transport.
   *
   * @return the number of errors
   */
  @Override
  public long getErrors() {
    return _errors.get();
  }

  /**
   * Returns a list of latest errors reported by the transport. The list is not necessarily ordered by time.
   *
   * @return list of latest errors
   */
  @Override
  public List<TransportError> getLastErrors() {
    // Returns a snapshot copy, so later errors never change a list already handed out.
    return ImmutableList.copyOf(_lastErrors);
  }

  /**
   * Returns the number of bytes sent.
   *
   * @return the number of bytes sent
   */
  @Override
  public long getBytesSent() {
    return _bytesSent.get();
  }

  /**
   * Returns the number of bytes received.
   *
   * @return the number of bytes received
   */
  @Override
  public long getBytesReceived() {
    return _bytesReceived.get();
  }

  /**
   * Returns information about statistics attributes.
   *
   * @return info about statistics attributes
   */
  @Override
  public Collection<StatisticsAttributeInfo> getOtherStatsMetadata() {
    return Collections.emptyList();
  }

  /**
   * Returns all other statistics as a map name -> value in the format that can be exposed in JMX over the network.
   * Values are limited to be the TabularData, CompositeData, Collection, Map, and values of the simple data types,
   * that is the types that there is a String constructor, e.g. primitive types, or the type with a predefined
   * conversion such as Date.
   * <p>The size of the structure should be kept limited, bigger statistics can be provided through the
   * {@link #getAdditionalStatsForLog()} method.
   *
   * @return all other statistics as a map
   * @see #getOtherStatsMetadata()
   */
  @Override
  public Map<String, Object> getOtherStats() {
    return Collections.emptyMap();
  }

  /**
   * Returns some additional statistics to be added to the debug messages.
   *
   * @return additional statistics string
   * @see #getOtherStats()
   */
  @Override
  public String getAdditionalStatsForLog() {
    return "";
  }

  /**
   * The message count and the byte total are updated separately. A reader may briefly see one
   * incremented without the other.
   */
  public void messageSent(int size) {
    _msgSent.incrementAndGet();
    _bytesSent.addAndGet(size);
  }

  public void messageReceived(int size) {
    _msgReceived.incrementAndGet();
    _bytesReceived.addAndGet(size);
  }

  public void error(String errorMessage, Throwable throwable) {
    _errors.incrementAndGet();
    final TransportError error = new TransportError(System.currentTimeMillis(),
        errorMessage, throwable);
    // Loops because another thread may fill the freed slot before this offer succeeds. Each pass
    // drops the oldest queued error.
    while (!_lastErrors.offer(error)) {
      _lastErrors.poll();
    }
  }

}
