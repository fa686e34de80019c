/*
 * Loops each sent message back to the local callback on one background thread, as a transport for
 * a cluster with a single node. send counts the message as sent and queues its delivery. The
 * worker thread calls receive and counts the message as received, or logs and records the failure
 * instead of passing it back to the sender, who has already returned. With one thread running
 * tasks in order, flush can wait on a no-op task to learn that all earlier messages were handled.
 */
package com.elnovio.pl.system.cluster.impl.singlenode;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.plugin.cluster.ClusterBroadcastTransport;
import gw.plugin.cluster.ClusterBroadcastTransportCallback;
import gw.plugin.cluster.ClusterBroadcastTransportFactory;
import gw.plugin.cluster.TransportStatistics;

import java.io.Flushable;
import java.io.IOException;
import java.io.Serializable;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class SingleNodeClusterBroadcastTransport implements ClusterBroadcastTransport, Flushable {
  private final ClusterBroadcastTransportCallback _callback;
  /**
   * getName is called while fields initialise, before the constructor body runs, so it must not
   * depend on instance state; here it names the thread SingleNodeBroadcast-Thread.
   */
  private final ExecutorService _executor = Executors.newSingleThreadExecutor(new ThreadFactoryBuilder().setNameFormat(getName() + "-Thread").build());
  private final SingleNodeTransportStatistics _statistics = new SingleNodeTransportStatistics();

  protected SingleNodeClusterBroadcastTransport(ClusterBroadcastTransportCallback callback) {
    _callback = callback;
  }

  @Override
  public void send(final byte[] message) throws IOException {
    // Counted before delivery, so messagesSent can run ahead of messagesReceived while messages
    // are queued or when the callback throws.
    _statistics.messageSent(message.length);
    _executor.execute(new Runnable() {
      public void run() {
        try {
          _callback.receive(message);
          _statistics.messageReceived(message.length);
        } catch (Throwable t) {
          PLLoggerCategory.SERVER_CLUSTER.error("Could not handle message", t);
          _statistics.error("Could not handle message", t);
        }
      }
    });
  }

  @Override
  public void flush() throws IOException {
    // After stop the executor refuses new tasks, so flush then returns at once without waiting.
    if (!_executor.isShutdown() && !_executor.isTerminated()) {
      // Queued behind every earlier send, this task finishes only after they all have; the
      // 3600-second wait bounds flush, and a timeout, interruption or failure becomes an
      // IOException.
      Future<?> future = _executor.submit(new Runnable() {
        @Override
        public void run() {
          // NOOP
        }
      });
      try {
        future.get(3600L, TimeUnit.SECONDS);
      } catch (Exception e) {
        throw new IOException(e.getMessage(), e);
      }
    }
  }

  @Override
  public String getName() {
    return "SingleNodeBroadcast";
  }

  /**
   * Starts the transport.
   *
   * @return custom data associated with this transport. Can be used for debugging and monitoring.
   * @throws IOException if an error occurs
   */
  @Override
  public Serializable start() throws IOException {
    return null;
  }

  /**
   * Stops the transport and cleans up all associated resources.
   *
   * @throws IOException if an error occurs
   */
  @Override
  public void stop() throws IOException {
    // shutdown still lets already queued messages be delivered; awaitTermination only bounds how
    // long stop waits for them.
    _executor.shutdown();
    final long stopTimeout = 60;
    try {
      if (!_executor.awaitTermination(stopTimeout, TimeUnit.SECONDS)) {
        PLLoggerCategory.SERVER_CLUSTER.warn("Thread pool did not stop after {} seconds.", stopTimeout);
      }
    } catch (InterruptedException e) {
      PLLoggerCategory.SERVER_CLUSTER.warn("Thread was interrupted", e);
    }
  }

  /**
   * Returns statistics for this transport or null if no statistics is provided.
   *
   * @return statistics
   */
  @Override
  public TransportStatistics getStatistics() {
    return _statistics;
  }

  /**
   * The factory ignores the UUID and server ID it is given.
   */
  public static ClusterBroadcastTransportFactory factory() {
    return new ClusterBroadcastTransportFactory() {
      @Override
      public ClusterBroadcastTransport newClusterBroadcastTransport(UUID uuid, String serverId, ClusterBroadcastTransportCallback callback) throws IOException {
        return new SingleNodeClusterBroadcastTransport(callback);
      }
    };
  }

}
