/*
 * Sends and receives byte-array requests between cluster members, using one short-lived TCP
 * connection per call. start() binds a server socket and launches a listener thread that accepts
 * connections and hands each one to a fixed-size pool, where handleRequest reads the request,
 * passes it to the callback and writes back the answer. call() opens a socket to an address of the
 * kind start() returns, writes the request and blocks for the reply. Both sides frame each message
 * as a four-byte length followed by the payload, and every stage updates the shared statistics
 * object.
 */
package com.elnovio.pl.cluster.internal.unicast.tcp.simple;

import com.google.common.collect.ImmutableMap;
import com.elnovio.pl.cluster.internal.ClusterTransportLoggerCategory;
import com.elnovio.pl.cluster.internal.ConfigurationWrapper;
import com.elnovio.pl.cluster.internal.IpTransportHelper;

import gw.plugin.cluster.ClusterUnicastTransport;
import gw.plugin.cluster.ClusterUnicastTransportCallback;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.Serializable;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;

/**
 * <p>
 * Simple TCP implementation of {@link ClusterUnicastTransport}.
 * </p>
 *
 * <p>
 * The logic is as follows. On start the transport binds a server socket which returns its address.
 * When a call comes a new socket is created which connects to the targeted destination.
 * The socket is bound to an ephemeral port so that this client socket waits in TIME_WAIT state only
 * for ephemeral ports. This should allow prevent application from ending up in lack of available ports.
 * When the destination receives a connection a new thread is allocated in order to handle the request.
 * On call request is send and then response read; then the socket is closed.
 * </p>
 */
public class SimpleTcpUnicastTransport implements ClusterUnicastTransport
{
  /**
   * Transport name.
   */
  public static final String TRANSPORT_NAME = "SimpleTCPUnicast";

  /**
   * Number of threads in the pool handling requests.
   */
  public static final String POOL_SIZE_PARAM = "poolSize";

  /**
   * Capacity of the waiting queue for handling requests.
   */
  public static final String POOL_QUEUE_CAPACITY_PARAM = "poolQueueCapacity";

  /**
   * IP address to bind the server socket.
   */
  public static final String BIND_ADDR_PARAM = "bindAddr";

  /**
   * IP address system property.
   */
  public static final String BIND_ADDR_SYSTEM_PARAM = "gw.cluster.stcp.bind_addr";

  /**
   * Binding port parameter
   */
  public static final String BIND_PORT_PARAM = "bindPort";

  /**
   * Bind port system property.
   */
  public static final String BIND_PORT_SYSTEM_PARAM = "gw.cluster.stcp.bind_port";

  /**
   * Size of the length prefix written before each payload; it is added to the payload length when
   * bytes sent and received are counted.
   */
  public static final int SIZE_OF_INT = 4;

  protected final Logger _log;
  protected final Configuration _configuration;

  private final ClusterUnicastTransportCallback _callback;
  private final InetSocketAddress _bindAddress;
  private final SimpleTcpUnicastStatistics _statistics;
  /**
   * Set by start() and read by stop() and the package accessors, so volatile makes the new
   * listener visible across threads; it is null before start.
   */
  private volatile ServerSocketListenerThread _acceptThread;
  /**
   * Checked by call(), so requests fail with an IOException before start and after stop.
   */
  protected volatile boolean _started = false;

  /**
   * <p>
   * Creates new TCP unicast cluster transport.
   * </p>
   *
   * @param clusterId this server unique identifier in the cluster
   * @param callback  callback which handles incoming requests
   * @param config    transport configuration
   * @throws IOException if an I/O error occurs argument could not be resolved to address
   */
  public SimpleTcpUnicastTransport(UUID clusterId, @SuppressWarnings("unused") String serverId, ClusterUnicastTransportCallback callback, Map<String, Object> config) throws IOException
  {
    // getName() returns the constant name and reads no field, so it can run before the fields
    // below are assigned.
    ConfigurationWrapper configWrapper = new ConfigurationWrapper(getName(), config);
    _log = ClusterTransportLoggerCategory.getTransportLogger(TRANSPORT_NAME);
    // The bind address is resolved first because Configuration stores its string form and the
    // statistics are built from that configuration.
    _bindAddress = IpTransportHelper.getBindSocketAddress(configWrapper, BIND_ADDR_SYSTEM_PARAM, BIND_PORT_SYSTEM_PARAM, _log);
    _configuration = new Configuration(configWrapper, Objects.toString(_bindAddress));
    _callback = callback;
    _statistics = new SimpleTcpUnicastStatistics(_configuration.toMap());
  }


  @Override
  public String getName()
  {
    return TRANSPORT_NAME;
  }

  @Override
  public Serializable start() throws IOException
  {
    ServerSocket serverSocket = new ServerSocket();
    serverSocket.bind(_bindAddress);
    serverSocket.setReuseAddress(true);
    // Built from the socket's actual local port, so if the bind port is 0 the port the system
    // chose is reported.
    InetSocketAddress address = new InetSocketAddress(serverSocket.getInetAddress(), serverSocket.getLocalPort());
    _acceptThread = new ServerSocketListenerThread(
            serverSocket, _configuration.getPoolSize(), _configuration.getPoolQueueCapacity()
    );
    _acceptThread.start();
    _statistics.setBindAddressPort(Objects.toString(address));
    _log.info("Started on {}", address);
    _started = true;
    // The returned address is what call() expects as its destination argument.
    return address;
  }

  @Override
  public void stop() throws IOException
  {
    if (_started)
    {
      _log.info("Stopping the transport...");
      // Cleared before the listener stops, so calls made during shutdown fail at once instead of
      // opening new connections.
      _started = false;
      _acceptThread.stopListener();
      _log.info("Transport stopped.");
    }
  }

  @Override
  public byte[] call(byte[] request, Serializable to, int timeout) throws IOException
  {
    if (!_started)
    {
      throw new IOException("Transport is not started");
    }

    // Counted before the socket opens and released in the finally block, so the in-flight count
    // also covers calls that fail or are refused.
    _statistics.startedOutboundRequest();
    try
    {
      InetSocketAddress destination = (InetSocketAddress) to;
      try (Socket socket = new Socket())
      {
        socket.setSoLinger(true, 0); // immediate close prevents from TIME_WAIT on the client side
        socket.bind(new InetSocketAddress(0)); // ephemeral port
        // The same timeout bounds connecting and each blocking read of the reply; by the socket
        // API, 0 means wait without limit.
        socket.setSoTimeout(timeout);
        socket.connect(destination, timeout);
        writeMessage(request, socket);
        // An empty reply, including the one a peer sends for a null callback result, comes back as
        // a zero-length array rather than null.
        return readMessage(socket);
      }
      catch (ConnectException ex)
      {
        // A refused connection is only logged and not counted as an error, and call() then returns
        // null instead of throwing.
        _log.info("Could not connect to {}. Probably this destination has stopped (exception: {}).", to, ex);
      }
      catch (IOException | RuntimeException | Error ex)
      {
        // Any other failure, including a ClassCastException when the destination is not an
        // InetSocketAddress, is recorded and rethrown unchanged.
        _statistics.error("Failed to send a request", ex);
        throw ex;
      }
    }
    finally
    {
      _statistics.finishedOutboundRequest();
    }
    return null;
  }

  @Override
  public SimpleTcpUnicastStatistics getStatistics()
  {
    return _statistics;
  }

  /**
   * Runs on a pool thread, or on the acceptor thread when a stopping listener's pool rejects the
   * task. When stopping is true, the request is read and discarded and an empty reply is sent
   * without calling the callback. The finally block closes the socket and releases the processing
   * count whatever the outcome.
   */
  private void handleRequest(Socket socket, boolean stopping)
  {
    _log.trace("Received request from {}", socket);
    _statistics.startedInboundRequest();
    try
    {
      if (stopping)
      {
        readMessage(socket);
        writeMessage(null, socket);
      }
      else
      {
        byte[] request = readMessage(socket);
        byte[] response = _callback.handle(request);
        writeMessage(response, socket);
      }
    }
    catch (IOException ex)
    {
      _statistics.error("Socket error", ex);
      _log.error("Socket error", ex);
    }
    catch (Throwable ex)
    {
      _statistics.error("Could not handle request", ex);
      _log.error("Could not handle request", ex);
    }
    finally
    {
      _log.trace("Handled request from {}", socket);
      IOUtils.closeQuietly(socket);
      _statistics.finishedInboundRequest();
    }
  }

  /**
   * Reads one frame: a big-endian four-byte length, then that many bytes. A negative length is
   * rejected before anything is allocated. For a 100-byte payload the received byte count grows by
   * 104.
   */
  private byte[] readMessage(Socket socket) throws IOException
  {
    DataInputStream is = new DataInputStream(socket.getInputStream());
    int size = is.readInt();
    if (size < 0)
    {
      throw new IOException("Invalid message size: " + size);
    }
    byte[] data = readBytes(is, size);
    _statistics.messageReceived(data.length + SIZE_OF_INT);
    return data;
  }

  private static byte[] readBytes(DataInputStream is, int size) throws IOException
  {
    // The buffer holds at most 8192 bytes and the output grows as data arrives, so a large
    // declared length is not allocated all at once. A length of 20000 takes at least three reads
    // of up to 8192, 8192 and 3616 bytes, and a length of 0 skips the loop and returns an empty
    // array.
    byte[] buffer = new byte[Math.min(size, 8192)];
    ByteArrayOutputStream out = new ByteArrayOutputStream(buffer.length);
    int remaining = size;
    while (remaining > 0)
    {
      int n = is.read(buffer, 0, Math.min(buffer.length, remaining));
      // A stream that ends before the declared length is reached fails instead of returning a
      // short message.
      if (n < 0)
      {
        throw new EOFException();
      }
      out.write(buffer, 0, n);
      remaining -= n;
    }
    return out.toByteArray();
  }

  private void writeMessage(byte[] message, Socket socket) throws IOException
  {
    // A null message is sent as a zero-length frame, so the reader cannot tell it apart from an
    // empty array.
    byte[] data = (message == null ? new byte[0] : message);
    DataOutputStream os = new DataOutputStream(socket.getOutputStream());
    os.writeInt(data.length);
    os.write(data);
    _statistics.messageSent(data.length + SIZE_OF_INT);
  }

  /**
   * Accepts connections on its own thread and submits each one to a pool with a fixed number of
   * threads and a bounded queue. When every thread is busy and the queue is full, execute throws
   * RejectedExecutionException, which handleAcceptError handles.
   */
  protected class ServerSocketListenerThread extends Thread
  {

    private final ExecutorService _threadPool;
    private final ServerSocket _serverSocket;
    private volatile boolean _running = true;

    public ServerSocketListenerThread(ServerSocket serverSocket, int threads, int queueCapacity)
    {
      super("SimpleTcpUnicast ServerSocket Listener Thread");

      // Core and maximum sizes are equal, so the pool never grows beyond threads and the 60-second
      // keep-alive does not retire them; extra work waits in a queue of at most queueCapacity
      // entries.
      _threadPool = new ThreadPoolExecutor(
              threads, threads, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(queueCapacity), new CustomThreadFactory()
      );
      _serverSocket = serverSocket;
    }

    @Override
    public void run()
    {
      Socket lastConnection = null;
      while (_running)
      {
        try
        {
          lastConnection = _serverSocket.accept();
          // Counted as queued before it is submitted; if execute throws, the finally block below
          // undoes the count.
          _statistics.queuedInboundRequest();
          boolean ok = false;
          try
          {
            final Socket socket = lastConnection;
            _threadPool.execute(
                    new Runnable()
                    {
                      @Override
                      public void run()
                      {
                        // !_running is read when the task runs, not when it is queued, so tasks
                        // still waiting when stopListener runs are answered empty instead of
                        // reaching the callback.
                        handleRequest(socket, !_running);
                      }
                    }
                          );
            ok = true;
          }
          finally
          {
            if (!ok)
            {
              _statistics.declinedInboundRequest();
            }
          }
        }
        catch (Throwable ex)
        {
          // Every failure is handled inside the loop, so the listener keeps accepting until
          // _running is cleared.
          handleAcceptError(ex, lastConnection);
        }
      }
      _log.debug("Exiting acceptor thread");
    }

    private void handleAcceptError(Throwable ex, Socket lastConnection)
    {
      // Closing the server socket in stopListener makes accept throw an IOException; since
      // _running is already false, it is ignored and the loop ends.
      if (IOException.class.isInstance(ex))
      {
        if (_running)
        {
          _statistics.error("Error accepting connection", ex);
          _log.error("Error accepting connection", ex);
          IOUtils.closeQuietly(lastConnection);
        }
      }
      else if (RejectedExecutionException.class.isInstance(ex))
      {
        // After shutdown the pool rejects every task, so a connection accepted during stop is
        // answered empty on this thread.
        if (!_running)
        {
          handleRequest(lastConnection, true);
        }
        else
        {
          _statistics.error("Thread pool is saturated", ex);
          _log.warn("Thread pool is saturated, rejecting new connection", ex);
          IOUtils.closeQuietly(lastConnection);
        }
      }
      else
      {
        _statistics.error("Unexected runtime exception", ex);
        _log.error("Unexpected runtime exception", ex);
        IOUtils.closeQuietly(lastConnection);
      }
    }

    void stopListener()
    {
      // Cleared before the socket is closed, so the accept failure that follows is treated as a
      // normal stop rather than an error.
      _running = false;
      try
      {
        _serverSocket.close();
      }
      catch (IOException ex)
      {
        _log.error("Could not close server socket", ex);
      }
      interrupt();
      // shutdown lets queued tasks finish but takes no new ones; the wait below blocks the caller
      // of stop() for up to 30 seconds.
      _threadPool.shutdown();
      try
      {
        int stopPoolTimeout = 30;
        if (!_threadPool.awaitTermination(stopPoolTimeout, TimeUnit.SECONDS))
        {
          _log.warn("Thread pool did not stop after {} seconds.", stopPoolTimeout);
        }
      }
      catch (InterruptedException e)
      {
        _log.warn("Thread was interrupted", e);
      }
    }
  }

  /**
   * Names pool threads with a counter starting at 0, so each handler thread gets a distinct name.
   */
  private static class CustomThreadFactory implements ThreadFactory
  {

    private AtomicLong _id = new AtomicLong(0);

    @Override
    public Thread newThread(Runnable r)
    {
      return new Thread(r, "SimpleTCPUnicast Request Handler Thread-" + _id.getAndIncrement());
    }
  }

  /**
   * @return socket listener thread, or null if listener thread is not started yet.
   */
  @SuppressWarnings("unused")
  ServerSocketListenerThread getSocketListenerThread()
  {
    return _acceptThread;
  }

  /**
   * @return thread pool, or null if the transport is not started yet.
   */
  @SuppressWarnings("unused")
  ExecutorService getThreadPool()
  {
    return _acceptThread != null ? _acceptThread._threadPool : null;
  }

  /**
   * @return true if the transport is running
   */
  @SuppressWarnings("unused")
  boolean isRunning()
  {
    return _started;
  }

  /**
   * Holds the pool settings, read once at construction with defaults of 4 threads and a queue of
   * 50, plus the resolved bind address string. toMap supplies the map the statistics object is
   * built from.
   */
  private static class Configuration
  {
    private final int _poolSize;
    private final int _poolQueueCapacity;
    private final String _bindAddress;

    public Configuration(ConfigurationWrapper configuration, String bindAddress)
    {
      _poolSize = configuration.getIntParam(POOL_SIZE_PARAM, 4);
      _poolQueueCapacity = configuration.getIntParam(POOL_QUEUE_CAPACITY_PARAM, 50);
      _bindAddress = bindAddress;
    }

    public int getPoolSize()
    {
      return _poolSize;
    }

    public int getPoolQueueCapacity()
    {
      return _poolQueueCapacity;
    }

    public String getBindAddress()
    {
      return _bindAddress;
    }

    public Map<String, Object> toMap()
    {
      return ImmutableMap.<String, Object>of(
              BIND_ADDR_PARAM, _bindAddress,
              POOL_SIZE_PARAM, _poolSize,
              POOL_QUEUE_CAPACITY_PARAM, _poolQueueCapacity
      );
    }
  }
}
