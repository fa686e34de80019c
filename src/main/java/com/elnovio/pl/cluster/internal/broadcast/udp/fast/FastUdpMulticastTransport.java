/*
 * Sends byte payloads over a multicast socket and wires up the threads that retransmit, read and
 * watch. The constructor builds the configuration, statistics and threads, but the socket is
 * created only in start, and send rejects calls until start sets the started flag. send splits a
 * payload into parts numbered from one shared sequence counter, queues a copy of each part with
 * the first retransmitter, then writes the part to the socket. Each retransmitter is built with a
 * reference to the one for the next configured interval.
 */
package com.elnovio.pl.cluster.internal.broadcast.udp.fast;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.elnovio.pl.cluster.internal.ClusterTransportLoggerCategory;
import com.elnovio.pl.cluster.internal.ConfigurationWrapper;

import gw.plugin.cluster.ClusterBroadcastTransport;
import gw.plugin.cluster.ClusterBroadcastTransportCallback;
import gw.plugin.cluster.TransportUtils;

import java.io.IOException;
import java.io.Serializable;
import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;

public class FastUdpMulticastTransport implements ClusterBroadcastTransport {

  public static final String BIND_ADDR_PARAM = "bindAddr";
  public static final String BIND_ADDR_SYSTEM_PARAM = "gw.cluster.fudp.bind_addr";

  public static final String RETRANSMIT_INTERVALS_PARAM = "retransmitIntervals";
  public static final String MULTICAST_ADDRESS_PARAM = "multicastAddress";
  public static final String MULTICAST_PORT_PARAM = "multicastPort";

  public static final String TTL_PARAM = "ttl";
  public static final String SEND_BUF_SIZE_PARAM = "sendBufSize";
  public static final String RECV_BUF_SIZE_PARAM = "recvBufSize";
  public static final String MAX_MESSAGE_SIZE_PARAM = "maxMessageSize";
  public static final String RECEIVER_POOL_SIZE_PARAM = "receiverPoolSize";
  public static final String RECEIVER_QUEUE_CAPACITY_PARAM = "receiverQueueCapacity";
  public static final String OLD_MESSAGES_DELETE_INTERVAL_PARAM = "oldMessagesDeleteInterval";
  public static final String MESSAGE_KEEP_PERIOD_PARAM = "messageKeepPeriod";
  public static final String NODE_STATISTICS_KEEP_PERIOD_PARAM = "nodeStatisticsKeepPeriod";
  public static final String MESSAGE_SALT_PARAM = "messageSalt";
  public static final String SEND_HEARTBEAT_INTERVAL_PARAM = "sendHeartbeatInterval";

  public static int DEFAULT_MAX_MESSAGE_SIZE = 65487;

  private static final String TRANSPORT_NAME = "FastUdpMulticast";
  protected final Logger _log  = ClusterTransportLoggerCategory.getTransportLogger(TRANSPORT_NAME);

  private final FastUdpMulticastConfiguration _configuration;
  /**
   * Shared by every send. Each message takes one value as its id and each extra part takes
   * another, so this transport's numbers are consecutive unless concurrent sends interleave their
   * parts.
   */
  private final AtomicLong _writeSeqNo = new AtomicLong(0);
  private final FastUdpMulticastStatistics _statistics;
  private final String _serverId;
  private final UUID _uuid;
  private final List<RetransmitterThread> _retransmitterThreads;
  private final ReaderThread _readerThread;
  private final WatcherThread _watcherThread;
  private volatile boolean _started;
  /**
   * Assigned in start, not in the constructor. The retransmitter and reader overrides read this
   * field at call time, so they depend on start having run.
   */
  private MulticastSocketBase _socket;

  public FastUdpMulticastTransport(UUID uuid, String serverId, ClusterBroadcastTransportCallback callback, Map<String, Object> config) throws IOException {

    _configuration = createConfiguration(new ConfigurationWrapper(getName(), config));
    _statistics = new FastUdpMulticastStatistics(_configuration.toMap());
    _uuid = uuid;
    _serverId = serverId;
    _retransmitterThreads = createRetransmitThreads();
    _readerThread = createReaderThread(callback);
    _watcherThread = createWatcherThread();
  }

  protected FastUdpMulticastConfiguration createConfiguration(ConfigurationWrapper configWrapper) throws IOException {
    return new FastUdpMulticastConfiguration(configWrapper, _log);
  }

  private List<RetransmitterThread> createRetransmitThreads() {
    RetransmitterThread retransmitterThread = null;

    ImmutableList.Builder<RetransmitterThread> retransmitThreads = ImmutableList.builder();

    // Builds from the last interval backward so that each thread can be given its already-built
    // successor. For intervals [100, 500, 2000] it creates the 2000 thread with null, then the 500
    // thread with the 2000 thread, then the 100 thread with the 500 thread.
    for (Integer interval : Lists.reverse(_configuration.getRetransmitIntervals())) {
      retransmitterThread = new RetransmitterThread(TRANSPORT_NAME, interval, retransmitterThread, _statistics, _log) {

        @Override
        protected void send(FastUdpMessage message) throws IOException {
          // Resends with the configured salt through whichever socket is current when the
          // retransmit fires.
          _socket.send(message.toBytes(_configuration.getMessageSalt()));
        }

        @Override
        protected long currentTime() {
          return FastUdpMulticastTransport.this.currentTime();
        }
      };

      retransmitThreads.add(retransmitterThread);
    }

    // instances are chained; restore the order of the configured intervals
    return ImmutableList.copyOf(Lists.reverse(retransmitThreads.build()));
  }

  @Override
  public void send(byte[] message) throws IOException {
    // The volatile flag turns a send before start or after stop into an IOException instead of a
    // use of an unset socket.
    if (!_started) throw new IOException("Transport is not started");

    List<FastUdpMessage> messages = createMessages(message);
    // Null when no retransmit intervals are configured; the parts are then sent only once.
    RetransmitterThread retransmitterThread = Iterables.getFirst(_retransmitterThreads, null);
    // All parts share one timestamp, so they enter the retransmitter with the same time.
    final long currentTime = currentTime();

    int totalSize = 0;
    for (FastUdpMessage msg : messages) {
      _log.trace("  Send: {} {}", msg.getSenderUuid(), msg.getSeqNo());
      byte[] bytes = msg.toBytes(_configuration.getMessageSalt());
      totalSize += bytes.length;

      if (retransmitterThread != null) {
        // The part is queued for retransmit before the socket write, so a part whose write throws
        // is already queued. The queued copy carries an incremented retransmit id.
        retransmitterThread.addMessage(new RetransmitterThread.RetransmitMessage(currentTime, msg.withIncRetransmitId()));
      }

      _socket.send(bytes);
    }
    // totalSize includes each part's header bytes, but the statistics' messageSent counts only the
    // message.
    _statistics.messageSent(totalSize);
  }

  @Override
  public String getName() {
    return TRANSPORT_NAME;
  }

  @Override
  public Serializable start() throws IOException {
    // The socket comes first because the retransmitters and the reader use it as soon as they run.
    _socket = createSocket();

    for (RetransmitterThread thread : _retransmitterThreads) {
      thread.start();
    }

    _readerThread.start();

    _log.info("Started on {}", _configuration.getBindAddress());
    // Set after the reader is running, so sends are accepted only once the socket exists; the
    // watcher starts last.
    _started = true;
    _watcherThread.start();

    return _serverId;
  }

  protected MulticastSocketBase createSocket() throws IOException {
    return new MulticastSocketImpl(_configuration, _statistics, _log);
  }

  @Override
  public void stop() throws IOException {
    if (_started) {
      _log.info("Stopping the transport...");
      // Clearing the flag early makes concurrent send calls fail while the threads and socket are
      // torn down.
      _watcherThread.stopThread();
      _started = false;

      for (RetransmitterThread thread : _retransmitterThreads) {
        thread.stopThread();
      }

      _readerThread.stopThread();

      try {
        // Close failures are logged rather than rethrown, so stop still finishes.
        _socket.close();
      } catch (Exception e) {
        _log.error("Could not close socket", e);
      }

      _log.info("Transport stopped");
    }
  }

  @Override
  public FastUdpMulticastStatistics getStatistics() {
    return _statistics;
  }

  protected ReaderThreadImpl createReaderThread(ClusterBroadcastTransportCallback callback) {
    return new ReaderThreadImpl(callback);
  }

  protected WatcherThread createWatcherThread() {
    return new WatcherThread(this);
  }

  protected long currentTime() {
    return TransportUtils.currentTime();
  }

  private List<FastUdpMessage> createMessages(byte[] payload) {
    // This value identifies the whole message and is also the sequence number of its first part.
    long messageId = _writeSeqNo.getAndIncrement();
    // 34 bytes are reserved for the header of a single-part message
    if (payload.length <= _configuration.getMaxMessageSize() - FastUdpMessage.SINGLE_HEADER_SIZE) {
      // A payload that fits, including an empty one, becomes a single part whose sequence number
      // equals its message id.
      return Collections.singletonList(new FastUdpMessage(_uuid, messageId, (byte) 0, messageId, 1, 0, payload));
    }

    // 46 bytes are reserved for the header of each part of a split message
    int maxPayloadSize = _configuration.getMaxMessageSize() - FastUdpMessage.DIVIDED_HEADER_SIZE;
    long seqId = messageId;
    List<FastUdpMessage> messages = new ArrayList<FastUdpMessage>();
    // Ceiling division: a 2500-byte payload with maxPayloadSize 1000 gives 1 + 2499 / 1000 = 3
    // parts at offsets 0, 1000 and 2000, and the last part holds 500 bytes.
    int totalParts = 1 + (payload.length - 1) / maxPayloadSize;
    for (int i = 0; i < totalParts; i++) {
      // Part 0 reuses messageId and later parts draw fresh numbers. These may not be consecutive
      // if another thread is sending, but every part carries the same messageId and totalParts.
      if (i > 0) {
        seqId = _writeSeqNo.getAndIncrement();
      }

      int offset = i * maxPayloadSize;
      byte[] data = Arrays.copyOfRange(payload, offset, Math.min(offset + maxPayloadSize, payload.length));
      messages.add(new FastUdpMessage(_uuid, seqId, (byte) 0, messageId, totalParts, i, data));
    }

    return messages;
  }

  List<RetransmitterThread> getRetransmitterThreads() {
    return _retransmitterThreads;
  }

  ReaderThread getReaderThread() {
    return _readerThread;
  }

  FastUdpMulticastConfiguration getConfiguration() {
    return _configuration;
  }

  Logger getLog() {
    return _log;
  }

  UUID getUuid() {
    return _uuid;
  }

  MulticastSocketBase getSocket() {
    return _socket;
  }

  protected class ReaderThreadImpl extends ReaderThread {

    public ReaderThreadImpl(ClusterBroadcastTransportCallback callback) {
      super(FastUdpMulticastTransport.this.getName(), FastUdpMulticastTransport.this._configuration,
          FastUdpMulticastTransport.this._statistics, callback, FastUdpMulticastTransport.this._log,
          FastUdpMulticastTransport.this._uuid);
    }

    @Override
    protected long currentTime() {
      return FastUdpMulticastTransport.this.currentTime();
    }

    @Override
    protected boolean receive(DatagramPacket datagramPacket) throws IOException {
      // Reads from the socket set in start; start assigns the socket before it starts this thread.
      return _socket.receive(datagramPacket);
    }
  }

}
