/*
 * Broadcasts byte messages to every configured Redis server over pub/sub and receives the batches
 * other cluster members publish. send prefixes each message with a 16-byte big-endian header, a
 * sequence number and then milliseconds since this transport started, and queues the same array on
 * one writer thread per server. Each writer serializes its queued messages into a batch headed by
 * this transport's UUID and publishes it on the shared channel. One listener thread per server
 * subscribes to that channel, unpacks each batch and passes its messages, tagged with server index
 * and sender UUID, to a shared ReceiverBuffer that feeds the ConcurrentMessageProcessor. start
 * connects the writers and then the listeners, and schedules a periodic task that reports missed
 * messages, sends an empty heartbeat and cleans the buffer. stop shuts all of these down.
 */
package com.elnovio.pl.cluster.internal.broadcast.redis;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.elnovio.pl.cluster.internal.ConfigurationWrapper;
import com.elnovio.pl.cluster.internal.TimeoutManager;
import com.elnovio.pl.cluster.internal.broadcast.BatchedBroadcastTransportBase;
import com.elnovio.pl.cluster.internal.broadcast.BatchedMessageSerializer;
import com.elnovio.pl.cluster.internal.broadcast.ConcurrentMessageProcessor;
import com.elnovio.pl.cluster.internal.broadcast.MessageBatchWriterThread;
import com.elnovio.pl.cluster.internal.broadcast.redis.util.MessageWithSeqId;
import com.elnovio.pl.cluster.internal.broadcast.redis.util.ReceiverBuffer;

import gw.api.system.server.ServerUtil;
import gw.plugin.cluster.ClusterBroadcastTransportCallback;
import gw.util.Pair;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import redis.clients.jedis.BinaryJedisPubSub;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.exceptions.JedisConnectionException;
import redis.clients.jedis.exceptions.JedisException;

public class RedisBroadcastTransport extends BatchedBroadcastTransportBase<UUID, RedisBroadcastTransportConfiguration> {
  static final String SOCKET_TIMEOUT = "socketTimeout";
  static final String REDIS_CHANNEL = "channel";
  static final String COMPRESSION_TYPE_PARAM = "compressionType";
  static final String REDIS_SERVER = "redisServer";
  static final String REDIS_PORT = "redisPort";
  static final String REDIS_PASSWORD = "redisPassword";
  static final String MAX_TIME_DIFFERENCE_BETWEEN_SERVERS = "maxTimeDiffBetweenServers";
  static final String APPEND_CLUSTER_ID_TO_CHANNEL_NAME = "appendClusterIdToChannelName";

  /**
   * One hour in milliseconds, passed to the ReceiverBuffer as its clean interval.
   */
  public final static int CLEAN_INTERVAL = 60 * 60 * 1000;
  /**
   * Byte length of the per-message prefix: two 8-byte longs, the sequence id and the timestamp,
   * written by send and stripped by parseMessage.
   */
  public static final int MESSAGE_HEADER = 16;

  /**
   * Starts at 0 and is only advanced inside send under _sendLock, so one message carries the same
   * sequence id on every server.
   */
  private final AtomicLong _msgSeq = new AtomicLong(0);

  protected final RedisBroadcastTransportStatistics _statistics;

  private final BatchedMessageSerializer _serializer;

  private final List<WriterThread> _writers;
  private final List<ListenerThread> _listeners;
  private final ScheduledThreadPoolExecutor _cleanupTimer;


  private final ConcurrentMessageProcessor<UUID> _messageProcessor;
  private final ReceiverBuffer _receiverBuffer;
  private final BatchedMessageSerializer.HeaderWriter _headerWriter;
  private final BatchedMessageSerializer.HeaderReader<UUID> _headerReader;

  /**
   * Reference point for millisSinceStart, so message timestamps and receive times are monotonic
   * millisecond offsets rather than wall-clock times.
   */
  private final long _startTime = System.nanoTime();

  /**
   * Creates new RedisBroadcastTransport object.
   *
   * @param clusterId       ID of the cluster
   * @param uuid            unique client ID
   * @param serverId        server ID
   * @param callback        receiver of cluster messages
   * @param params          configuration parameters
   * @param transportPrefix prefix passed to the transport statistics
   */
  @SuppressWarnings("WeakerAccess")
  protected RedisBroadcastTransport(String clusterId, UUID uuid, final String serverId, final ClusterBroadcastTransportCallback callback, Map<String, Object> params, String transportPrefix) {
    super("RedisBroadcastTransport", clusterId, uuid, serverId, callback, params);
    final List<RedisServerConfiguration> redisServers = _configuration.getRedisServers();
    _statistics = new RedisBroadcastTransportStatistics(_configuration.toMap(), redisServers, transportPrefix);
    _serializer = _configuration.getCompressionType().getSerializer();

    _messageProcessor = new ConcurrentMessageProcessor<>(getName(),
            callback,
            _configuration.getReceiverPoolSize(),
            _statistics,
            _log,
            1000);

    // The buffer is told how many servers there are and how far apart in time servers may be, and
    // uses the one-hour clean interval.
    _receiverBuffer = new ReceiverBuffer(_messageProcessor, _statistics, _configuration.getRedisServers().size(), _configuration.getMaxTimeDifference(), CLEAN_INTERVAL);
    // A single daemon thread runs the periodic task, so this executor does not keep the JVM alive.
    _cleanupTimer = new ScheduledThreadPoolExecutor(1, new ThreadFactoryBuilder().setNameFormat("RedisBroadcastTransport-%d").setDaemon(true).build());

    // The batch header is the sender UUID written as two longs, 16 bytes. _headerReader reads the
    // same two longs in the same order, so any change here must be made in both.
    _headerWriter = new BatchedMessageSerializer.HeaderWriter() {
      @Override
      public void writerHeader(DataOutputStream os) throws IOException {
        os.writeLong(uuid.getMostSignificantBits());
        os.writeLong(uuid.getLeastSignificantBits());
      }
    };

    _headerReader = new BatchedMessageSerializer.HeaderReader<UUID>() {
      @Override
      public UUID readHeader(DataInputStream is) throws IOException {
        return new UUID(is.readLong(), is.readLong());
      }
    };

    // idx follows list order, so the writer and listener for one server share that server's
    // statistics slot.
    int idx = 0;
    ImmutableList.Builder<WriterThread> writers = new ImmutableList.Builder<>();
    ImmutableList.Builder<ListenerThread> listeners = new ImmutableList.Builder<>();
    for (final RedisServerConfiguration server : redisServers) {
      writers.add(new WriterThread(_configuration, server, RedisBroadcastTransport.this, _statistics.getRedisServerStatistics(idx)));
      listeners.add(new ListenerThread(_configuration, server, RedisBroadcastTransport.this, _statistics.getRedisServerStatistics(idx)));
      idx++;
    }
    _writers = writers.build();
    _listeners = listeners.build();
  }

  @Override
  protected RedisBroadcastTransportConfiguration createConfiguration(Map<String, Object> params) {
    return new RedisBroadcastTransportConfiguration(new ConfigurationWrapper(getName(), params), getProductCode());
  }

  protected String getProductCode() {
    return ServerUtil.getProduct().getProductCode();
  }

  @Override
  public RedisBroadcastTransportStatistics getStatistics() {
    return _statistics;
  }

  /**
   * The password is set on the client only when one is configured, so a null password leaves the
   * connection unauthenticated.
   */
  public Jedis createJedis(String serverName, int port, int socketTimeout, final String password) {
    Jedis jedis = new Jedis(serverName, port, socketTimeout);
    if (password != null) {
      jedis.getClient().setPassword(password);
    }
    return jedis;
  }

  @Override
  public UUID start() throws IOException {
    // The constructor accepts an empty server list, and the check happens here instead.
    if (_configuration.getRedisServers().size() == 0) {
      throw new RuntimeException("At least one Redis server must be configured.");
    }

    // Each thread connects synchronously before it starts, so the first unreachable server makes
    // start throw an IOException before the timer is scheduled.
    for (WriterThread writerThread : _writers) {
      writerThread.initAndStart();
    }
    for (ListenerThread listenerThread : _listeners) {
      listenerThread.initAndStart();
    }

    int cleanupInterval = getCleanupInterval();
    _cleanupTimer.scheduleWithFixedDelay(new Runnable() {
      // The last missing-message total seen. Only the single timer thread touches it, so it needs
      // no synchronization.
      long missingMessagesPrevValue = 0;

      public void run() {
        final long missingMessages = _statistics.getMissingMessages();
        // Only growth is logged. For example, totals of 5 and then 12 log 7 missed messages. The
        // "10 seconds" in the text matches the default interval.
        if (missingMessages > missingMessagesPrevValue) {
          final long missingDuringLastInterval = missingMessages - missingMessagesPrevValue;
          _log.warn("{} messages missed during last 10 seconds.", missingDuringLastInterval);
          missingMessagesPrevValue = missingMessages;
        }
        try {
          // An empty payload still becomes a 16-byte header-only message, so every writer
          // publishes at least once per interval.
          send(new byte[0]);
        } catch (IOException e) {
          _log.error("Could not send a heartbeat", e);
        }
        // Cleanup uses the same relative clock as message timestamps and receive times.
        _receiverBuffer.cleanup(millisSinceStart());
      }
    }, cleanupInterval, cleanupInterval, TimeUnit.SECONDS);

    return _uuid;
  }

  /**
   * Measured in seconds, because start schedules it with TimeUnit.SECONDS. Subclasses may override
   * it.
   */
  protected int getCleanupInterval() {
    return 10;
  }

  @Override
  public void stop() throws IOException {
    // Writers and listeners are stopped before the final buffer cleanup, and the message processor
    // is stopped only after the timer shuts down.
    for (WriterThread writerThread : _writers) {
      writerThread.stopWriter();
    }
    for (ListenerThread listenerThread : _listeners) {
      listenerThread.stopListener();
    }
    _receiverBuffer.cleanup(millisSinceStart());
    _cleanupTimer.shutdown();
    _messageProcessor.stop();
    _statistics.tearDown();
  }

  /**
   * Holding this lock while taking the sequence id and enqueuing on all writers keeps concurrent
   * sends from reaching different writers in different orders.
   */
  private final Object _sendLock = new Object();

  @Override
  public void send(byte[] message) throws IOException {
    synchronized (_sendLock) {
      final long msgSeqId = _msgSeq.getAndIncrement();
      final long timestamp = millisSinceStart();
      // For a 3-byte message the array is 19 bytes: bytes 0-7 hold the sequence id, 8-15 the
      // timestamp and 16-18 the payload. The one array is shared by all writers.
      final byte[] msgWithSeqId = ByteBuffer.allocate(RedisBroadcastTransport.MESSAGE_HEADER + message.length).order(ByteOrder.BIG_ENDIAN).
              putLong(msgSeqId).
              putLong(timestamp).
              put(message).
              array();
      for (WriterThread writerThread : _writers) {
        writerThread.addMessage(msgWithSeqId);
      }
    }
  }

  private long millisSinceStart() {
    // Converts nanoseconds to milliseconds with truncating division.
    return (System.nanoTime() - _startTime) / 1000000L;
  }

  /**
   * Reverses the layout built in send. An array shorter than 16 bytes gives a negative length, and
   * the allocation throws. onMessage catches and logs that exception.
   */
  MessageWithSeqId parseMessage(byte[] messageWithSeqId) {
    final ByteBuffer buffer = ByteBuffer.wrap(messageWithSeqId).order(ByteOrder.BIG_ENDIAN);
    final long seqId = buffer.getLong();
    final long timestamp = buffer.getLong();
    byte[] message = new byte[messageWithSeqId.length - RedisBroadcastTransport.MESSAGE_HEADER];
    buffer.get(message);
    return new MessageWithSeqId(seqId, message, timestamp);
  }

  @VisibleForTesting
  List<WriterThread> getWriters() {
    return _writers;
  }

  @VisibleForTesting
  List<ListenerThread> getListeners() {
    return _listeners;
  }

  @VisibleForTesting
  ScheduledThreadPoolExecutor getCleanupTimer() {
    return _cleanupTimer;
  }

  /**
   * Publishes queued batches to one Redis server through its own Jedis connection. The base class
   * decides when a batch is written and calls writeBatch and batchWriteFailed.
   */
  @VisibleForTesting
  class WriterThread extends MessageBatchWriterThread {
    private final RedisServerConfiguration _server;
    private final Jedis _jedis;
    private final byte[] _channel;

    protected WriterThread(RedisBroadcastTransportConfiguration configuration, RedisServerConfiguration server, RedisBroadcastTransport transport, Listener listener) {
      super(transport.getName(),
              "RedisPublisher(" + server.serverName() + ")",
              configuration,
              listener,
              true,
              transport.getLog());
      _server = server;
      // Writers and listeners each open their own connection, because a Redis connection in
      // subscribe mode cannot also publish.
      _jedis = RedisBroadcastTransport.this.createJedis(server.getServer(), server.getPort(), configuration.getSocketTimeout(), server.getPassword());
      // Built from the same configuration and cluster id as the listeners' channel, so publishers
      // and subscribers meet on one channel name.
      _channel = configuration.getRedisChannelFullName(_clusterId);
    }

    /**
     * Connects before starting the thread, so connection failures surface as an IOException from
     * start.
     */
    public void initAndStart() throws IOException {
      connectIfRequired();
      start();
    }

    /**
     * The ping after connect confirms that the server answers. Any JedisException is rethrown as
     * an IOException naming the server.
     */
    private void connectIfRequired() throws IOException {
      try {
        if (!_jedis.isConnected()) {
          _jedis.connect();
          _jedis.ping();
          _log.info("{} connected to Redis", getWriterName());
        }
      } catch (JedisException ex) {
        throw new IOException(getWriterName() + " cannot connect to Redis server " + _server.serverName(), ex);
      }
    }

    @SuppressWarnings("FieldAccessedSynchronizedAndUnsynchronized")
    @Override
    protected int writeBatch(LinkedList<byte[]> messages) throws Exception {
      // Reconnects when an earlier failure has disconnected the client through batchWriteFailed.
      if (!_jedis.isConnected()) {
        connectIfRequired();
      }
      // The returned size is that of the serialized, possibly compressed, batch, not the sum of
      // the raw message sizes.
      byte[] batch = _serializer.toBytes(messages, _headerWriter);
      _jedis.publish(_channel, batch);
      return batch.length;
    }

    @Override
    protected void batchWriteFailed(LinkedList<byte[]> currentBatch, long currentBatchDataSize, int consecutiveErrors, Throwable ex) {
      super.batchWriteFailed(currentBatch, currentBatchDataSize, consecutiveErrors, ex);
      try {
        _jedis.disconnect();
      } catch (Throwable disconnectEx) {
        getLog().error(getWriterName() + " cannot disconnect from Redis server " + _server, disconnectEx);
      }
    }

    RedisServerConfiguration getServerConfiguration() {
      return _server;
    }
  }

  private class ListenerThread extends Thread {
    private final RedisServerConfiguration _server;
    private final RedisServerStatistics _serverStats;
    private final Jedis _jedis;
    private final String _name;
    private final TimeoutManager _timeoutManager;
    private final byte[] _channel;


    private volatile boolean _running = true;


    public ListenerThread(RedisBroadcastTransportConfiguration configuration, RedisServerConfiguration server, RedisBroadcastTransport transport, RedisServerStatistics redisServerStatistics) {
      _name = "RedisSubscriber(" + server.serverName() + ")";
      setName(transport.getName() + ": " + _name);
      _server = server;
      _serverStats = redisServerStatistics;
      _jedis = RedisBroadcastTransport.this.createJedis(server.getServer(), server.getPort(), configuration.getSocketTimeout(), server.getPassword());
      _channel = configuration.getRedisChannelFullName(_clusterId);
      // Retry backoff starts at min(100, max batch write interval), is capped at the max batch
      // write interval and uses a factor of 2.0.
      _timeoutManager = new TimeoutManager(Math.min(100, configuration.getMaxBatchWriteInterval()), configuration.getMaxBatchWriteInterval(), 2.0);
    }

    public void initAndStart() throws IOException {
      connectIfRequired();
      start();
    }

    @Override
    public void run() {
      // Counts failures since the last successful connect and sets the backoff delay.
      int consecutiveConnectionErrors = 0;
      while (_running) {
        try {
          connectIfRequired();
          consecutiveConnectionErrors = 0;
          // subscribe blocks for as long as the subscription lasts. When it ends, the loop
          // reconnects and subscribes again while _running holds.
          _jedis.subscribe(new JedisSubscriber(_server.getIndex()), _channel);
        } catch (Throwable ex) {
          // stopListener clears _running before disconnecting, so the exception that disconnect
          // causes here ends the thread quietly.
          if (!_running) {
            return;
          }
          if (ex instanceof JedisConnectionException && ex.getMessage().contains("Unknown reply")) {
            _log.error(_name + " caught an error during receiving Redis message. It is possible that this client is too slow to process all incoming messages so Redis closed this connection to avoid its internal buffer overflow.", ex);
          } else {
            _log.error(_name + " caught an error during receiving Redis message.", ex);
          }
          _serverStats.error(_name + " caught an error during receiving Redis message.", ex);
          disconnect();
          consecutiveConnectionErrors++;
          try {
            // An interrupt from stopListener wakes this sleep and ends the thread.
            Thread.sleep(_timeoutManager.getTimeout(consecutiveConnectionErrors));
          } catch (InterruptedException e) {
            return;
          }
        }
      }
      _log.debug("{} exiting Listener thread.", _name);
    }

    public void stopListener() {
      // The flag is cleared first, so the failure caused by disconnect is treated as shutdown.
      // disconnect breaks the blocking subscribe, and interrupt wakes a backoff sleep.
      _running = false;
      disconnect();
      interrupt();
    }

    private void connectIfRequired() throws IOException {
      try {
        if (!_jedis.isConnected()) {
          _jedis.connect();
          _jedis.ping();
          _log.info("{} connected to Redis", _name);
        }
      } catch (JedisException ex) {
        throw new IOException(_name + " cannot connect to Redis server " + _server.serverName(), ex);
      }
    }

    private void disconnect() {
      try {
        _jedis.disconnect();
      } catch (Throwable disconnectEx) {
        getLog().error(_name + " cannot disconnect from Redis server " + _server, disconnectEx);
      }
    }

    /**
     * Receives the batches for one server. _index is that server's configured index and tells the
     * ReceiverBuffer which server a batch came through.
     */
    private class JedisSubscriber extends BinaryJedisPubSub {
      private final int _index;

      private JedisSubscriber(int index) {
        _index = index;
      }

      @Override
      public void onSubscribe(byte[] channel, int subscribedChannels) {
        _log.debug("{} subscribed to the channel.", _name);
      }

      @Override
      public void onUnsubscribe(byte[] channel, int subscribedChannels) {
        _log.debug("{} unsubscribed from the channel.", _name);
      }

      @Override
      public void onMessage(byte[] channel, byte[] msg) {
        try {
          // The pair's first element is the sender UUID from the batch header. The second is the
          // list of messages, each still carrying its 16-byte prefix.
          Pair<UUID, List<byte[]>> batch = BatchedMessageSerializer.fromBytes(new ByteArrayInputStream(msg), _headerReader);
          List<MessageWithSeqId> messages = new LinkedList<>();
          for (byte[] msgWithSeqId : batch.getSecond()) {
            messages.add(parseMessage(msgWithSeqId));
          }

          int totalSize = _serverStats.messagesReceived(messages);

          _log.debug("{} batch received: msg count={}, data size={}, compressed size={}", _name, messages.size(), totalSize, msg.length);
          // Receive time is taken on this transport's relative clock, the same clock the cleanup
          // task passes.
          _receiverBuffer.messagesReceived(_index, batch.getFirst(), messages, millisSinceStart());
        } catch (Throwable ex) {
          // Every failure is caught, so one bad batch is logged and dropped without ending the
          // subscription.
          getLog().error(_name + " caught an error during message parsing.", ex);
        }
      }

      /**
       * Left empty because only plain channel subscription is used, never pattern subscription.
       */
      @Override
      public void onPMessage(byte[] pattern, byte[] channel, byte[] msg) {
      }

      @Override
      public void onPSubscribe(byte[] channel, int subscribedChannels) {
      }

      @Override
      public void onPUnsubscribe(byte[] channel, int subscribedChannels) {
      }
    }
  }
}
