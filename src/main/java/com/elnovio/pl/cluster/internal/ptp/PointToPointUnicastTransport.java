/*
 * Delegates request/response calls to a session object, with every start, stop and session lookup
 * routed through a non-blocking event queue so that the session field is handled on the queue
 * thread. The constructor only reads settings from the string-valued config map and builds the
 * statistics and queue objects. start runs the queue first, then creates and starts the session on
 * the queue thread. call fetches the session through the queue and then runs the call on the
 * caller's thread. stop tears down in a fixed order: server socket and send handlers, then the
 * thread pool, then the receive handlers, then the queue.
 */
package com.elnovio.pl.cluster.internal.ptp;

import com.elnovio.pl.cluster.internal.ClusterTransportLoggerCategory;
import com.elnovio.pl.cluster.internal.nbio.ClusterNbioEventQueue;

import gw.plugin.cluster.ClusterUnicastTransport;
import gw.plugin.cluster.ClusterUnicastTransportCallback;

import java.io.IOException;
import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

public class PointToPointUnicastTransport implements ClusterUnicastTransport {

  private final String _serverId;
  private final ClusterUnicastTransportCallback _callback;
  private final Map<String, Object> _config;

  /**
   * Null until start assigns it on the queue thread; stop never clears it, so a second start on
   * the same instance hits the "already started" check.
   */
  private PointToPointUnicastTransportSession _session;

  private final PointToPointUnicastTransportStatistics _statistics;
  private final Logger _logger;
  private final ClusterNbioEventQueue _queue;

  /** Size of the incoming request thread pool. */
  private final int _incomingRequestThreadPoolSize;
  /** Queue capacity of the incoming request thread pool. */
  private final int _incomingRequestThreadPoolCapacity;
  /** (optional) Socket send buffer size. */
  private final Integer _sendBufferSize;
  /** (optional) Socket receive buffer size. */
  private final Integer _receiveBufferSize;

  public static final String POOL_SIZE_PARAM             = "poolSize";
  public static final String POOL_QUEUE_CAPACITY_PARAM   = "poolQueueCapacity";
  public static final String SEND_BUFFER_SIZE_PARAM      = "sendBufferSize";
  public static final String RECEIVE_BUFFER_SIZE_PARAM   = "receiveBufferSize";
  public static final String BIND_ADDR_PARAM             = "bindAddr";
  public static final String BIND_ADDR_SYSTEM_PARAM      = "gw.cluster.nbtcp.bind_addr";
  public static final String BIND_PORT_PARAM             = "bindPort";
  public static final String BIND_PORT_SYSTEM_PARAM      = "gw.cluster.nbtcp.bind_port";

  public PointToPointUnicastTransport(String serverId,
                                      ClusterUnicastTransportCallback callback,
                                      Map<String, Object> config) throws IOException {
    _serverId = serverId;
    _callback = callback;
    _config = config;
    _logger = ClusterTransportLoggerCategory.getTransportLogger("PointToPoint");
    // Defaults apply only when the key is missing: for example, an empty config gives a pool of 4
    // threads with a queue capacity of 50.
    _incomingRequestThreadPoolSize = getInt(config, POOL_SIZE_PARAM, 4);
    _incomingRequestThreadPoolCapacity = getInt(config, POOL_QUEUE_CAPACITY_PARAM, 50);
    _sendBufferSize = getInt(config, SEND_BUFFER_SIZE_PARAM, null);
    _receiveBufferSize = getInt(config, RECEIVE_BUFFER_SIZE_PARAM, null);
    _statistics = new PointToPointUnicastTransportStatistics(this);
    _queue = new ClusterNbioEventQueue();
  }

  /**
   * Config values must be Strings: a non-String value fails the cast with ClassCastException, and
   * text such as "4x" fails parseInt with NumberFormatException. For example, {"poolSize" = "8"}
   * gives 8, and a missing key returns defaultValue, which may be null.
   */
  private Integer getInt(Map<String, Object> config, String paramName, Integer defaultValue) {
    String stringValue = (String)config.get(paramName);
    if (stringValue == null) {
      return defaultValue;
    }
    return Integer.parseInt(stringValue);
  }

  @Override
  public byte[] call(final byte[] request, final Serializable to, final int timeout) throws IOException {
    // Fails fast with an IOException before start or after stop, instead of handing work to a
    // queue that is not running.
    if (!_queue.isRunning()) {
      throw new IOException("Transport is not started");
    }
    // invokeAndWait blocks until the callable has run on the queue thread. Only the field read
    // happens there; the call itself, including its timeout, runs on the caller's thread outside
    // the queue.
    PointToPointUnicastTransportSession session = _queue.invokeAndWait(new Callable<PointToPointUnicastTransportSession>() {
      @Override
      public PointToPointUnicastTransportSession call() throws Exception {
        // Read the current session on the queue thread
        return _session;
      }
    });
    return session.call(request, to, timeout);
  }

  @Override
  public String getName() {
    return "PointToPoint";
  }

  @Override
  public Serializable start() throws IOException {
    // The queue must be running before invokeAndWait can execute the callable below.
    _queue.start();
    return _queue.invokeAndWait(new Callable<Serializable>() {
      @Override
      public Serializable call() throws Exception {
        // Guards against a second start while a session already exists, because start would
        // otherwise replace it.
        if (_session != null) {
          throw new IllegalStateException("Transport already started");
        }
        _session = new PointToPointUnicastTransportSession(_serverId, _callback, _config, PointToPointUnicastTransport.this, _logger);
        return _session.start();
      }
    });
  }

  @Override
  public void stop() throws IOException {
    // Returns without doing anything when the queue is not running, for example before start or
    // after an earlier stop has completed.
    if (!_queue.isRunning()) {
      return;
    }
    _logger.info("Stopping transport...");
    final ThreadPoolExecutor tp = _queue.invokeAndWait(new Callable<ThreadPoolExecutor>() {
      @Override
      public ThreadPoolExecutor call() throws Exception {
        // Close the ServerSocket and SendHandlers before shutting down the thread pool
        _logger.debug("Closing ServerSocket and stopping SendHandlers...");
        _session.stopServerSocketAndSendHandlers();
        _logger.debug("Initiating shutdown of the internal thread pool...");
        return _session.stopThreadPool();
      }
    });
    try {
      final int stopPoolTimeout = 30;
      _logger.debug("Waiting for the internal thread pool to shutdown...");
      // A false result only logs a warning. Shutdown continues either way, so a stuck pool delays
      // stop by at most 30 seconds.
      if (!tp.awaitTermination(stopPoolTimeout, TimeUnit.SECONDS)) {
        _logger.warn("Thread pool did not stop after {} seconds.", stopPoolTimeout);
      }
    } catch (InterruptedException e) {
      _logger.warn("Thread was interrupted", e);
      // Restores the interrupt flag so callers can still see it, then carries on with the
      // remaining shutdown steps.
      Thread.currentThread().interrupt();
    }
    // Receive handlers are stopped only after the thread pool wait. The returned latch lets this
    // thread wait for them outside the queue.
    final CountDownLatch sessionStopped = _queue.invokeAndWait(new Callable<CountDownLatch>() {
      @Override
      public CountDownLatch call() throws Exception {
        _logger.debug("Stopping ReceiveHandlers...");
        return _session.stopReceiveHandlers();
      }
    });
    try {
      final int handlerCloseTimeout = 10;
      _logger.debug("Waiting for all handlers to stop...");
      if (!sessionStopped.await(handlerCloseTimeout, TimeUnit.SECONDS)) {
        _logger.warn("Some handlers did not stop after {} seconds.", handlerCloseTimeout);
      }
    } catch (InterruptedException e) {
      _logger.warn("Thread was interrupted", e);
      Thread.currentThread().interrupt();
    }
    try {
      final int queueStopTimeout = 10;
      _logger.debug("Stopping non-blocking queue...");
      // stop returns false if the queue thread did not finish within the timeout; this is logged
      // and stop still returns normally.
      if (!_queue.stop(queueStopTimeout)) {
        _logger.warn("Non-blocking queue did not stop after {} seconds.", queueStopTimeout);
      }
    } catch (InterruptedException e) {
      _logger.warn("Thread was interrupted", e);
      Thread.currentThread().interrupt();
    }

    _logger.info("Transport stopped");
  }
  
  @Override
  public PointToPointUnicastTransportStatistics getStatistics() {
    return _statistics;
  }

  /**
   * Requires start to have run. Unlike call, it reads the session field directly instead of going
   * through the queue.
   */
  public PointToPointUnicastTransportInstantStatistics getInstantStatistics() {
    return _session.getInstantStatistics();
  }

  public PointToPointUnicastTransportSession getSession() {
    return _session;
  }

  int getIncomingRequestThreadPoolSize() {
    return _incomingRequestThreadPoolSize;
  }

  int getIncomingRequestThreadPoolCapacity() {
    return _incomingRequestThreadPoolCapacity;
  }

  public Integer getReceiveBufferSize() {
    return _receiveBufferSize;
  }

  public Integer getSendBufferSize() {
    return _sendBufferSize;
  }

  ClusterNbioEventQueue getQueue() {
    return _queue;
  }
}
