/*
 * Collects the counters for one Redis server. As the batch-writer listener it records each batch's
 * size, write time, sent bytes, compressed bytes and error mode. messagesReceived tallies inbound
 * traffic, and error feeds both the error count and a short history of recent errors. Fields are
 * atomics or volatiles, so writer and receiver threads can update them while a statistics snapshot
 * reads them without locks; a snapshot is therefore not consistent across fields. addStatsMetadata
 * and addStats publish the same attribute names, suffixed with the server's index, although the
 * two averages may be left out of the values.
 */
package com.elnovio.pl.cluster.internal.broadcast.redis;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.elnovio.pl.cluster.internal.ConcurrentCircularQueue;
import com.elnovio.pl.cluster.internal.ConcurrentMovingAverage;
import com.elnovio.pl.cluster.internal.broadcast.MessageBatchWriterThread;
import com.elnovio.pl.cluster.internal.broadcast.redis.util.MessageWithSeqId;

import gw.plugin.cluster.StatisticsAttributeInfo;
import gw.plugin.cluster.TransportError;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class RedisServerStatistics implements MessageBatchWriterThread.Listener {

  public static final String SERVER_NAME = "Server";
  public static final String MESSAGES_SENT = "MessagesSent";
  public static final String BYTES_SENT = "BytesSent";
  public static final String MESSAGES_RECEIVED = "MessagesReceived";
  public static final String BYTES_RECEIVED = "BytesReceived";

  public static final String ERRORS = "Errors";
  public static final String LAST_ERRORS = "LastErrors";
  public static final String NEXT_OUTBOUND_BATCH_DATA_SIZE = "NextOutboundBatchSizeInBytes";
  public static final String NEXT_OUTBOUND_BATCH_MSG_CNT = "NextOutboundBatchMessagesCount";
  public static final String WRITER_THREAD_ERROR_MODE = "WriterThreadErrorMode";
  public static final String CONSECUTIVE_WRITE_ERRORS = "ConsecutiveWriteErrors";
  public static final String AVG_WRITE_TIME_MS = "AvgWriteTimeMs";
  public static final String AVG_WRITE_MESSAGES = "AvgWriteMessages";
  public static final String COMPRESSED_BYTES_SENT = "CompressedBytesSent";
  private final String _server;

  private final AtomicLong _errors = new AtomicLong(0);
  /**
   * Created with a size of 10; this is the history that getLastErrors copies and addStats exports
   * as text.
   */
  private final ConcurrentCircularQueue<TransportError> _lastErrors = new ConcurrentCircularQueue<>(10);

  protected final AtomicLong _msgSent = new AtomicLong(0);
  protected final AtomicLong _bytesSent = new AtomicLong(0);
  protected final AtomicLong _compressedBytesSent = new AtomicLong(0);
  /**
   * Both "next batch" fields are overwritten together in updateCurrentBatchInfo, but not
   * atomically as a pair, so a reader may see a size from one batch and a count from another.
   */
  private volatile long _nextOutboundBatchDataSize = 0L;
  /**
   * Number of messages to be sent in the next batch
   */
  private volatile int _nextOutboundBatchMsgCnt = 0;

  private volatile int _consecutiveWriteErrors = 0;
  private volatile boolean _writerThreadErrorMode = false;
  /**
   * Each average is fed one sample per written batch; addStats omits an average when its get()
   * yields null.
   */
  private final ConcurrentMovingAverage _avgWriteTimeMs = new ConcurrentMovingAverage(100);
  private final ConcurrentMovingAverage _avgWriteMessages = new ConcurrentMovingAverage(100);

  protected final AtomicLong _msgReceived = new AtomicLong(0);
  protected final AtomicLong _bytesReceived = new AtomicLong(0);

  public RedisServerStatistics(String server) {
    // Rejecting null here keeps the server-name entry valid, because ImmutableMap.Builder refuses
    // null values.
    if (server == null) {
      throw new NullPointerException("server must be not null");
    }
    _server = server;
  }

  @Override
  public void updateCurrentBatchInfo(long batchDataSize, int batchMsgCnt, int consecutiveErrors) {
    _nextOutboundBatchDataSize = batchDataSize;
    _nextOutboundBatchMsgCnt = batchMsgCnt;
    if (consecutiveErrors >= 0) {
      _consecutiveWriteErrors = consecutiveErrors;
    }
  }

  @Override
  public void batchWritten(long timeMs, List<byte[]> messages, int compressedBytes) {
    // For a batch of three messages of 100, 200 and 50 bytes, both averages get one sample, the
    // sent count rises by 3 and the sent bytes by 350. compressedBytes is added as given,
    // separately from the raw byte total.
    _avgWriteTimeMs.add(timeMs);
    _avgWriteMessages.add(messages.size());
    _msgSent.addAndGet(messages.size());
    for (byte[] message : messages) {
      _bytesSent.addAndGet(message.length);
    }
    // A successful write ends error mode and resets the consecutive-error count, even if
    // updateCurrentBatchInfo had set a higher value.
    _writerThreadErrorMode = false;
    _consecutiveWriteErrors = 0;
    _compressedBytesSent.addAndGet(compressedBytes);
  }

  /**
   * @return total size of the received messages in bytes, counting 16 extra bytes per message
   */
  public int messagesReceived(List<MessageWithSeqId> messages) {
    // Two messages of 10 and 30 bytes give 10 + 16 + 30 + 16 = 72, which is both added to the
    // received bytes and returned.
    int totalSize = 0;
    for (MessageWithSeqId message : messages) {
      totalSize += message.getMessage().length + 16;
    }
    _msgReceived.addAndGet(messages.size());
    _bytesReceived.addAndGet(totalSize);
    return totalSize;
  }

  @Override
  public void writerModeChanged(boolean errorMode) {
    // batchWritten also clears this flag, so error mode shows true only between a change to error
    // mode and the next successful write.
    _writerThreadErrorMode = errorMode;
  }

  @Override
  public void batchWriteError(String errorMessage, Throwable throwable) {
    error(errorMessage, throwable);
  }

  /**
   * The count and the history are updated separately. A timestamp taken from the wall clock at
   * call time is stored with the message and throwable.
   */
  public void error(String errorMessage, Throwable throwable) {
    _errors.incrementAndGet();
    _lastErrors.add(new TransportError(System.currentTimeMillis(), errorMessage, throwable));
  }

  public long getMsgSent() {
    return _msgSent.get();
  }

  public long getBytesSent() {
    return _bytesSent.get();
  }

  public long getErrors() {
    return _errors.get();
  }

  public long getMsgReceived() {
    return _msgReceived.get();
  }

  public long getBytesReceived() {
    return _bytesReceived.get();
  }

  public ImmutableList<TransportError> getLastErrors() {
    // The copy gives callers a fixed list that later additions to the shared queue cannot change
    // while they iterate over it.
    return ImmutableList.copyOf(_lastErrors);
  }

  /**
   * Each name gets the index appended and each description gets it as a prefix; for example, idx 2
   * yields "MessagesSent2" described as "2: Messages sent".
   */
  public void addStatsMetadata(int idx, ImmutableList.Builder<StatisticsAttributeInfo> builder) {
    builder.add(statisticsAttributeInfo(idx, SERVER_NAME, "Server name", String.class))
            .add(statisticsAttributeInfo(idx, MESSAGES_SENT, "Messages sent", Long.class))
            .add(statisticsAttributeInfo(idx, BYTES_SENT, "Bytes sent", Long.class))
            .add(statisticsAttributeInfo(idx, AVG_WRITE_MESSAGES,
                    "Average (by 100 points) count of messages in a batch", Long.class))
            .add(statisticsAttributeInfo(idx, AVG_WRITE_TIME_MS,
                    "Average (by 100 points) batch write time in milliseconds", Long.class))
            .add(statisticsAttributeInfo(idx, COMPRESSED_BYTES_SENT,
                    "Bytes sent over the network (after compression)", Long.class))
            .add(statisticsAttributeInfo(idx, MESSAGES_RECEIVED, "Messages received", Long.class))
            .add(statisticsAttributeInfo(idx, BYTES_RECEIVED, "Bytes received", Long.class))
            .add(statisticsAttributeInfo(idx, ERRORS, "Number of errors", Long.class))
            .add(statisticsAttributeInfo(idx, LAST_ERRORS, "Last errors",String.class))
            .add(statisticsAttributeInfo(idx, NEXT_OUTBOUND_BATCH_DATA_SIZE,
                    "Total size of messages (in bytes) which will be sent in the next batch", Long.class))
            .add(statisticsAttributeInfo(idx, NEXT_OUTBOUND_BATCH_MSG_CNT,
                    "Number of messages which will be sent in the next batch", Integer.class))
            .add(statisticsAttributeInfo(idx, WRITER_THREAD_ERROR_MODE,
                    "Flag indicates that the writer thread is in the error mode", Boolean.class))
            .add(statisticsAttributeInfo(idx, CONSECUTIVE_WRITE_ERRORS,
                    "Number of consecutive write errors", Integer.class));
  }

  public void addStats(int idx, ImmutableMap.Builder<String, Object> builder) {
    // ImmutableMap.Builder rejects duplicate keys when the map is built, so every server in one
    // map needs a distinct idx.
    builder.put(SERVER_NAME + idx, _server)
            .put(MESSAGES_SENT + idx, _msgSent.get())
            .put(BYTES_SENT + idx, _bytesSent.get())
            .put(COMPRESSED_BYTES_SENT + idx, _compressedBytesSent.get())
            .put(MESSAGES_RECEIVED + idx, _msgReceived.get())
            .put(BYTES_RECEIVED + idx, _bytesReceived.get())
            .put(ERRORS + idx, _errors.get())
            .put(NEXT_OUTBOUND_BATCH_DATA_SIZE + idx, _nextOutboundBatchDataSize)
            .put(NEXT_OUTBOUND_BATCH_MSG_CNT + idx, _nextOutboundBatchMsgCnt)
            .put(WRITER_THREAD_ERROR_MODE + idx, _writerThreadErrorMode)
            .put(CONSECUTIVE_WRITE_ERRORS + idx, _consecutiveWriteErrors);
    putIfNotNull(builder, AVG_WRITE_TIME_MS + idx, _avgWriteTimeMs.get());
    putIfNotNull(builder, AVG_WRITE_MESSAGES + idx, _avgWriteMessages.get());
    // Exported as the list's string form, for example "[]" when no error has been recorded.
    putIfNotNull(builder, LAST_ERRORS + idx, getLastErrors().toString());
  }

  protected void putIfNotNull(ImmutableMap.Builder<String, Object> builder, String key, Object value) {
    if (value != null) {
      builder.put(key, value);
    }
  }

  StatisticsAttributeInfo statisticsAttributeInfo(int idx, String name, String desc, Class<?> type) {
    // Uses the same name-plus-index scheme as the keys in addStats, so each metadata entry lines
    // up with a value key.
    return new StatisticsAttributeInfo(name + idx, idx + ": " + desc, type);
  }
}
