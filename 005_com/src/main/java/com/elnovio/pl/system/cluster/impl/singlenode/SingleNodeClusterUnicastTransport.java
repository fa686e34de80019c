/*
 * Answers requests addressed to this transport's own UUID by running the callback's handler on a
 * pooled thread and waiting a bounded time for its reply; requests to any other target get null.
 * Both legs are counted on one statistics object, so a successful call with a 100-byte request and
 * a 40-byte reply adds two messages and 140 bytes to both the sent and received totals. Handler
 * failures, timeouts and interruption are recorded as errors and surface as IOException. start
 * reports the UUID, and stop shuts the pool down and waits up to 60 seconds.
 */
package com.elnovio.pl.system.cluster.impl.singlenode;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.plugin.cluster.ClusterUnicastTransport;
import gw.plugin.cluster.ClusterUnicastTransportCallback;
import gw.plugin.cluster.ClusterUnicastTransportFactory;
import gw.plugin.cluster.TransportStatistics;

import java.io.IOException;
import java.io.Serializable;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SingleNodeClusterUnicastTransport implements ClusterUnicastTransport {
  private final UUID _uuid;
  private final ClusterUnicastTransportCallback _callback;
  /**
   * A cached pool starts threads as needed, so concurrent calls do not wait for each other.
   */
  private final ExecutorService _executor = Executors.newCachedThreadPool(new ThreadFactoryBuilder().setNameFormat(getName() + "-Thread-%s").build());
  private final SingleNodeTransportStatistics _statistics = new SingleNodeTransportStatistics();

  protected SingleNodeClusterUnicastTransport(UUID uuid, ClusterUnicastTransportCallback callback) {
    _uuid = uuid;
    _callback = callback;
  }

  @Override
  public byte[] call(final byte[] request, Serializable to, int timeout) throws IOException {
    // Objects.equals accepts nulls, so a null UUID matches a null target; a UUID target matches
    // only an equal UUID.
    if (!Objects.equals(_uuid, to)) {
      return null;
    }
    _statistics.messageSent(request.length);
    Future<byte[]> future = _executor.submit(new Callable<byte[]>() {
      @Override
      public byte[] call() throws Exception {
        _statistics.messageReceived(request.length);
        final byte[] response = _callback.handle(request);
        // A null reply from the handler fails here with NullPointerException, which reaches the
        // caller as an IOException.
        _statistics.messageSent(response.length);
        return response;
      }
    });
    try {
      // timeout is in milliseconds; the reply is counted as received only when it arrives in time.
      final byte[] response = future.get(timeout, TimeUnit.MILLISECONDS);
      _statistics.messageReceived(response.length);
      return response;
    } catch (ExecutionException | InterruptedException | TimeoutException e) {
      _statistics.error("Failed to handle a request", e);
      throw new IOException(e);
    }
  }

  @Override
  public String getName() {
    return "SingleNodeUnicast";
  }

  /**
   * Starts the transport.
   *
   * @return custom data associated with this transport. Can be used for debugging and monitoring.
   * @throws IOException if an error occurs
   */
  @Override
  public Serializable start() throws IOException {
    return _uuid;
  }

  /**
   * Stops the transport and clean up all associated resources.
   *
   * @throws IOException if an error occurs
   */
  @Override
  public void stop() throws IOException {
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

  public static ClusterUnicastTransportFactory factory() {
    return new ClusterUnicastTransportFactory() {
      @Override
      public ClusterUnicastTransport newClusterUnicastTransport(UUID uuid, String serverId, ClusterUnicastTransportCallback callback) throws IOException {
        return new SingleNodeClusterUnicastTransport(uuid, callback);
      }
    };
  }

}
