/*
 * Runs one session of the point-to-point transport: a nonblocking listening socket whose accepted
 * requests go to a fixed thread pool, and outgoing connections, one per remote address, that call
 * uses for request/response exchanges. Handler maps are read and changed inside tasks passed to
 * the shared event queue's invokeAndWait, and call then blocks the calling thread until the send
 * callback fires or the timeout ends. start must run before stopServerSocketAndSendHandlers, which
 * throws otherwise. stopReceiveHandlers hands back a latch that checkIfStopped releases once no
 * send or receive handlers remain.
 */
package com.elnovio.pl.cluster.internal.ptp;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.elnovio.pl.cluster.internal.ConfigurationWrapper;
import com.elnovio.pl.cluster.internal.IpTransportHelper;
import com.elnovio.pl.cluster.internal.nbio.ClusterNbioEventQueue;

import gw.plugin.cluster.ClusterUnicastTransportCallback;
import gw.util.GosuExceptionUtil;
import gw.util.StreamUtil;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.StandardSocketOptions;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;

public class PointToPointUnicastTransportSession {

  private final String _serverId;
  private final ClusterUnicastTransportCallback _callback;
  private final Map<String, Object> _config;
  /**
   * This map and the next are kept as exact inverses. Both are filled together in call and emptied
   * together in removeSendHandler.
   */
  private final Map<SocketAddress, PointToPointClientSendHandler> _sendHandlersBySocketAddress =
    new HashMap<>();
  private final Map<PointToPointClientSendHandler, SocketAddress> _socketAddressesBySendHandler =
    new HashMap<>();
  private final Set<PointToPointClientReceiveHandler> _receiveHandlers = new HashSet<>();
  private final Logger _logger;
  private final PointToPointUnicastTransport _transport;
  private final ClusterNbioEventQueue _queue;
  /**
   * Stays null until stopReceiveHandlers runs. Until then, checkIfStopped never counts down.
   */
  private CountDownLatch _stopping = null;
  private PointToPointServerSocketHandler _serverSocketHandler;
  private static final String TRANSPORT_STOPPED_REASON = "Transport was stopped";
  private ThreadPoolExecutor _threadPool;

  public PointToPointUnicastTransportSession(String serverId, ClusterUnicastTransportCallback callback, Map<String, Object> config, PointToPointUnicastTransport transport, Logger logger) throws IOException {
    _serverId = serverId;
    _callback = callback;
    _config = config;
    _logger = logger;
    _transport = transport;
    _queue = transport.getQueue();
  }

  public byte[] call(final byte[] request, final Serializable to, int timeout) throws IOException {
    try {
      // The timeout is in milliseconds and the multiply is done in long, so large values do not
      // overflow int. For example, 500 gives a deadline 500,000,000 ns from now.
      final long endTime = System.nanoTime() + timeout * 1000000L;
      // These one-element arrays let the anonymous callback hand back results. done is also the
      // monitor the caller waits on.
      final boolean[] done = new boolean[]{false};
      final Integer[] error = new Integer[]{null};
      final byte[][] ret = new byte[][]{null};

      // Find/create the PointToPointClientSendHandler
      AtomicReference<PointToPointClientSendHandler> handlerRef = new AtomicReference<>();
      // The lookup, creation and send all run inside this queue task. The handler is carried out
      // through handlerRef so the waiting below can happen outside it.
      _queue.invokeAndWait(new Callable<Object>() {
        @Override
        public Object call() throws Exception {
          // A destination that is not a SocketAddress fails this cast. The catch at the end
          // records the failure and rethrows it.
          SocketAddress socketAddress = (SocketAddress) to;
          PointToPointClientSendHandler handler = _sendHandlersBySocketAddress.get(socketAddress);
          if (handler == null) {
            // The channel is nonblocking, so connect may return before the connection completes.
            SocketChannel channel = configureChannel(SocketChannel.open());
            channel.connect(socketAddress);
            handler = new PointToPointClientSendHandler(channel, PointToPointUnicastTransportSession.this);
            _sendHandlersBySocketAddress.put(socketAddress, handler);
            _socketAddressesBySendHandler.put(handler, socketAddress);
            _queue.register(handler, 8);
          }
          handlerRef.set(handler);
          handler.send(request, new PointToPointClientSendHandler.SendCallback() {
            @Override
            public void callback(byte[] _ret, int _error) {
              // The callback can fire before the caller reaches wait. Because done[0] is set under
              // this lock and the caller checks it in a loop, that early result is still seen.
              synchronized (done) {
                ret[0] = _ret;
                error[0] = _error;
                done[0] = true;
                done.notifyAll();
              }
            }
          });
          return null;
        }
      });
      PointToPointClientSendHandler handler = handlerRef.get();

      synchronized (done) {
        // The counter goes up under the lock and comes down in finally. This keeps it balanced on
        // timeout, interrupt and error exits.
        handler.incWaitingOnCallRequestCnt();
        try {
          while (!done[0]) {
            try {
              // A timeout of 0 means waiting with no limit. Otherwise the remaining milliseconds
              // are found by integer division, so 0.4 ms left becomes 0 and the request times out
              // instead of calling wait(0), which would wait forever.
              long timeRemaining = timeout == 0 ? Long.MAX_VALUE : (endTime - System.nanoTime()) / 1000000L;
              if (timeRemaining <= 0) {
                throw new SocketTimeoutException("Request timed out");
              }
              // The loop rechecks done[0] after each wakeup, so a spurious wakeup just waits
              // again.
              done.wait(timeRemaining);
            } catch (InterruptedException e) {
              throw GosuExceptionUtil.forceThrow(e);
            }
          }

          // Any nonzero error code fails the call, and the returned bytes are turned into text for
          // the message.
          if (error[0] != 0) {
            throw new IOException("Error from server: " + StreamUtil.toString(ret[0]));
          }
          return ret[0];
        }
        finally {
          handler.decWaitingOnCallRequestCnt();
        }
      }
    }
    catch (Throwable t) {
      // Every failure, including timeouts and interrupts, is recorded in the statistics before it
      // is rethrown.
      getStatistics().error("Call failed", t);
      throw GosuExceptionUtil.forceThrow(t);
    }
  }

////////////////////////////////////////////////////////////////
// Service-side internal methods


  public Serializable start() throws IOException {
    // A second start without a stop in between is rejected. _serverSocketHandler is cleared only
    // by stopServerSocketAndSendHandlers.
    if (_serverSocketHandler != null) {
      throw new IllegalStateException(PointToPointUnicastTransport.class.getSimpleName() + " already started");
    }

    ThreadFactory threadFactory = new ThreadFactoryBuilder()
      .setNameFormat(_transport.getName() + ": Message Handler Thread-%s")
      .build();

    // Core and maximum sizes are equal, so the pool has a fixed size and the 60-second keep-alive
    // does not shrink it. Once the bounded queue is full, the default rejection policy throws
    // RejectedExecutionException.
    _threadPool = new ThreadPoolExecutor(
      _transport.getIncomingRequestThreadPoolSize(),
      _transport.getIncomingRequestThreadPoolSize(),
      60, TimeUnit.SECONDS,
      new LinkedBlockingQueue<>(_transport.getIncomingRequestThreadPoolCapacity()),
      threadFactory);

    _logger.info(_transport + ": Starting...");
    ServerSocketChannel serverSocketChannel = ServerSocketChannel.open();

    // The receive buffer is set before bind so it applies to connections accepted later.
    if (_transport.getReceiveBufferSize() != null) {
      serverSocketChannel.setOption(StandardSocketOptions.SO_RCVBUF, _transport.getReceiveBufferSize());
    }

    // The bind address and port come from the two named configuration keys.
    InetSocketAddress inetSocketAddress = IpTransportHelper.getBindSocketAddress(
        new ConfigurationWrapper(_transport.getName(), _config),
        "gw.cluster.nbtcp.bind_addr",
        "gw.cluster.nbtcp.bind_port",
        _logger);
    serverSocketChannel.bind(inetSocketAddress);
    serverSocketChannel.configureBlocking(false);

    _serverSocketHandler = new PointToPointServerSocketHandler(serverSocketChannel, _callback, this, _threadPool);

    // The handler is registered only once the channel is bound, nonblocking and wrapped.
    _queue.register(_serverSocketHandler, 16);

    //returns the address clients may connect to.
    return serverSocketChannel.getLocalAddress();
  }

  /**
   * shutdown refuses new tasks but lets queued ones finish. The old pool is returned while the
   * field is cleared.
   */
  public ThreadPoolExecutor stopThreadPool() throws Exception {
    ThreadPoolExecutor threadPool = _threadPool;
    _threadPool.shutdown();
    _threadPool = null;
    return threadPool;
  }

  public void stopServerSocketAndSendHandlers() throws Exception {
    // This throws when the transport was never started or was already stopped.
    if (_serverSocketHandler == null) {
      throw new IllegalStateException(PointToPointUnicastTransport.class.getSimpleName() + " already stopped");
    }

    _serverSocketHandler.close(TRANSPORT_STOPPED_REASON);
    _serverSocketHandler = null;

    // ***  Stop accepting outgoing messages
    Set<PointToPointClientSendHandler> sendHandlers = new HashSet<>(_socketAddressesBySendHandler.keySet());
    for (PointToPointClientSendHandler sendHandler : sendHandlers) {
      sendHandler.shutdown();
    }
  }

  public CountDownLatch stopReceiveHandlers() throws Exception {
    // Repeat calls return the same latch without shutting anything down again.
    if (_stopping != null) {
      return _stopping;
    }

    _stopping = new CountDownLatch(1);
    Set<PointToPointClientReceiveHandler> receiveHandlers = new HashSet<>(_receiveHandlers);
    for (PointToPointClientReceiveHandler receiveHandler : receiveHandlers) {
      receiveHandler.shutdown();
    }
    // When no handlers are open, this releases the latch at once.
    checkIfStopped();

    return _stopping;
  }

  public PointToPointUnicastTransportStatistics getStatistics() {
    return _transport.getStatistics();
  }

  public PointToPointServerSocketHandler getServerSocketHandler() {
    return _serverSocketHandler;
  }

  public String getServerId() {
    return _serverId;
  }

  @Override
  public String toString() {
    return "Transport(serverid=" + _serverId + ")";
  }

  public void removeSendHandler(PointToPointClientSendHandler sendHandler) throws IOException {
    // For a handler not in the maps, socketAddress is null, removed is null, and the check below
    // throws.
    SocketAddress socketAddress = _socketAddressesBySendHandler.remove(sendHandler);
    PointToPointClientSendHandler removed = _sendHandlersBySocketAddress.remove(socketAddress);
    if (removed != sendHandler) {
      throw new IllegalStateException("Internal Error: Incorrect send handler removed; expected: " + sendHandler + ", actual: " + removed);
    }

    // Removing the last handler after a stop was requested may release the latch.
    checkIfStopped();
  }

  public void registerReceiveHandler(PointToPointClientReceiveHandler receiveHandler) {
    _receiveHandlers.add(receiveHandler);
  }

  public void removeReceiveHandler(PointToPointClientReceiveHandler receiveHandler) {
    // Removing the same handler twice throws.
    if (!_receiveHandlers.remove(receiveHandler)) {
      throw new IllegalStateException("Internal Error: Receive handler already removed: " + receiveHandler);
    }

    checkIfStopped();
  }

  private void checkIfStopped() {
    // This counts down only after stopReceiveHandlers has run and both collections are empty.
    // Later calls leave a released latch unchanged.
    if (_stopping != null && _sendHandlersBySocketAddress.isEmpty() && _receiveHandlers.isEmpty()) {
      _stopping.countDown();
    }
  }

  public ClusterNbioEventQueue getQueue() {
    return _queue;
  }

  public Logger getLogger() {
    return _logger;
  }

////////////////////////////////////////////////////////////////////////////////////////////
// Query information about the transport

  PointToPointUnicastTransportInstantStatistics getInstantStatistics() {
    // The snapshot is built inside a queue task, so the handler collections are read there.
    return _queue.invokeAndWait(new Callable<PointToPointUnicastTransportInstantStatistics>() {
      @Override
      public PointToPointUnicastTransportInstantStatistics call() throws Exception {
        PointToPointUnicastTransportInstantStatistics stat = new PointToPointUnicastTransportInstantStatistics();
        for (PointToPointClientSendHandler handler : _sendHandlersBySocketAddress.values()) {
          stat.addSendHandlerStatistics(handler.dumpStatistics());
        }
        for (PointToPointClientReceiveHandler handler : _receiveHandlers) {
          stat.addReceiveHandlerStatistics(handler.dumpStatistics());
        }
        return stat;
      }
    });
  }

  /**
   * This sets nonblocking mode and any configured buffer sizes. A null size leaves the socket's
   * default in place.
   */
  SocketChannel configureChannel(SocketChannel channel) throws IOException {
    channel.configureBlocking(false);

    if (_transport.getReceiveBufferSize() != null) {
      channel.setOption(StandardSocketOptions.SO_RCVBUF, _transport.getReceiveBufferSize());
    }
    if (_transport.getSendBufferSize() != null) {
      channel.setOption(StandardSocketOptions.SO_SNDBUF, _transport.getSendBufferSize());
    }

    return channel;
  }

  Collection<PointToPointClientSendHandler> getSendHandlers() {
    return _queue.invokeAndWait(new Callable<Collection<PointToPointClientSendHandler>>() {
      @Override
      public Collection<PointToPointClientSendHandler> call() throws Exception {
        // The immutable copy lets callers iterate after the queue task has returned.
        return ImmutableList.copyOf(_sendHandlersBySocketAddress.values());
      }
    });
  }

  Collection<PointToPointClientReceiveHandler> getReceiveHandlers() {
    return _queue.invokeAndWait(new Callable<Collection<PointToPointClientReceiveHandler>>() {
      @Override
      public Collection<PointToPointClientReceiveHandler> call() throws Exception {
        return ImmutableList.copyOf(_receiveHandlers);
      }
    });
  }
}
