/*
 * Gathers metrics for the database transport. The writer and reader threads report through the two
 * Listener interfaces, and the cleaner reports through finishedCleanup. Latest values are kept in
 * volatile fields and timings and counts in moving averages. addOtherStatsMetadata declares the
 * attributes, and addOtherStats publishes their current values under the same keys. Per-message
 * sizes are passed on to the base messageSent and messageReceived counters, and the compression
 * ratio compares the compressed bytes recorded here against the base class's _bytesSent.
 */
package com.elnovio.pl.cluster.internal.broadcast.database;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.elnovio.pl.cluster.internal.ConcurrentMovingAverage;
import com.elnovio.pl.cluster.internal.broadcast.BatchedBroadcastTransportStatistics;
import com.elnovio.pl.cluster.internal.broadcast.MessageBatchWriterThread;

import gw.plugin.cluster.StatisticsAttributeInfo;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Fields are written by background transport threads and read by whoever collects statistics,
 * hence the volatile and atomic types.
 */
public class DatabaseBroadcastTransportStatistics extends BatchedBroadcastTransportStatistics<String> implements
        MessageBatchWriterThread.Listener, MessageBatchReaderThread.Listener {

  // Attributes

  private static final String NEXT_OUTBOUND_BATCH_DATA_SIZE = "NextOutboundBatchSizeInBytes";
  /**
   * Each key is used both in the metadata list and in the stats map, so the two must stay in step.
   */
  private static final String NEXT_OUTBOUND_BATCH_MSG_CNT = "NextOutboundBatchMessagesCount";
  private static final String WRITER_THREAD_ERROR_MODE = "WriterThreadErrorMode";
  private static final String CONSECUTIVE_WRITE_ERRORS = "ConsecutiveWriteErrors";
  private static final String AVG_WRITE_TIME_MS = "AvgWriteTimeMs";
  private static final String AVG_WRITE_MESSAGES = "AvgWriteMessages";
  private static final String AVG_READ_TIME_MS = "AvgReadTimeMs";
  private static final String AVG_READ_MESSAGES = "AvgReadMessages";
  private static final String LAST_MESSAGE_CUTOFF_TIME = "LastMessageCutoffTime";
  private static final String AVG_CLEANUP_TIME_MS = "AvgCleanupTimeMs";
  private static final String AVG_CLEANUP_MSG_CNT = "AvgCleanupMessagesCount";
  private static final String COMPRESSED_BYTES_SENT = "CompressedBytesSent";

  // Metrics
  private volatile long _nextOutboundBatchDataSize = 0;
  private volatile int _nextOutboundBatchMsgCnt = 0;
  private volatile int _consecutiveWriteErrors = 0;
  private volatile boolean _writerThreadErrorMode = false;
  /**
   * Moving averages over AVG_WINDOW_SIZE samples; the code treats their get() result as possibly
   * null.
   */
  private final ConcurrentMovingAverage _avgWriteTimeMs = new ConcurrentMovingAverage(AVG_WINDOW_SIZE);
  private final ConcurrentMovingAverage _avgWriteMessages = new ConcurrentMovingAverage(AVG_WINDOW_SIZE);
  /**
   * Running total of bytes written after compression; atomic because it is incremented with
   * addAndGet.
   */
  private final AtomicLong _compressedBytesSent = new AtomicLong(0);
  private final ConcurrentMovingAverage _avgReadTimeMs = new ConcurrentMovingAverage(AVG_WINDOW_SIZE);
  private final ConcurrentMovingAverage _avgReadMessages = new ConcurrentMovingAverage(AVG_WINDOW_SIZE);
  /**
   * Stays null until the first cleanup completes.
   */
  private volatile Date _lastMessageCutoffTime;
  private final ConcurrentMovingAverage _avgCleanupTimeMs = new ConcurrentMovingAverage(AVG_WINDOW_SIZE);
  private final ConcurrentMovingAverage _avgCleanupMsgCnt = new ConcurrentMovingAverage(AVG_WINDOW_SIZE);

  public DatabaseBroadcastTransportStatistics(Map<String, Object> configuration, String configName) {
    super(configuration, configName);
  }

  @Override
  protected void addOtherStatsMetadata(ImmutableList.Builder<StatisticsAttributeInfo> metadata) {
    super.addOtherStatsMetadata(metadata);

    metadata.add(new StatisticsAttributeInfo(COMPRESSED_BYTES_SENT, "Bytes written to the database (after compression)", Long.class))

            .add(new StatisticsAttributeInfo(NEXT_OUTBOUND_BATCH_DATA_SIZE, "Total size of messages (in bytes) which will be sent in the next batch", Long.class))
            .add(new StatisticsAttributeInfo(NEXT_OUTBOUND_BATCH_MSG_CNT, "Number of messages which will be sent in the next batch", Integer.class))
            .add(new StatisticsAttributeInfo(WRITER_THREAD_ERROR_MODE, "Flag indicates that the writer thread is in the error mode", Boolean.class))
            .add(new StatisticsAttributeInfo(CONSECUTIVE_WRITE_ERRORS, "Number of consecutive write errors", Integer.class))
            .add(new StatisticsAttributeInfo(AVG_WRITE_TIME_MS, "Average (by 100 points) write time (in ms)", Long.class))
            .add(new StatisticsAttributeInfo(AVG_WRITE_MESSAGES, "Average (by 100 points) number of messages in an outbound batch", Long.class))

            .add(new StatisticsAttributeInfo(AVG_READ_TIME_MS, "Average (by 100 points) read time (in ms)", Long.class))
            .add(new StatisticsAttributeInfo(AVG_READ_MESSAGES, "Average (by 100 points) number of messages read by single request", Long.class))

            .add(new StatisticsAttributeInfo(LAST_MESSAGE_CUTOFF_TIME, "The last cut off time for old messages", Date.class))
            .add(new StatisticsAttributeInfo(AVG_CLEANUP_TIME_MS, "Average (by 100 points) deleting old messages time (in ms)", Long.class))
            .add(new StatisticsAttributeInfo(AVG_CLEANUP_MSG_CNT, "Average (by 100 points) number of deleting old messages", Long.class))
            .build();
  }

  @Override
  protected void addOtherStats(ImmutableMap.Builder<String, Object> stats) {
    super.addOtherStats(stats);

    stats.put(COMPRESSED_BYTES_SENT, _compressedBytesSent.get())

            .put(NEXT_OUTBOUND_BATCH_DATA_SIZE, _nextOutboundBatchDataSize)
            .put(NEXT_OUTBOUND_BATCH_MSG_CNT, _nextOutboundBatchMsgCnt)
            .put(WRITER_THREAD_ERROR_MODE, _writerThreadErrorMode)
            .put(CONSECUTIVE_WRITE_ERRORS, _consecutiveWriteErrors);

    // ImmutableMap.Builder rejects null values, so averages with no samples yet and an unset
    // cutoff time are left out of the map rather than put.
    putIfNotNull(stats, AVG_WRITE_TIME_MS, _avgWriteTimeMs.get());
    putIfNotNull(stats, AVG_WRITE_MESSAGES, _avgWriteMessages.get());

    putIfNotNull(stats, AVG_READ_TIME_MS, _avgReadTimeMs.get());
    putIfNotNull(stats, AVG_READ_MESSAGES, _avgReadMessages.get());

    putIfNotNull(stats, LAST_MESSAGE_CUTOFF_TIME, _lastMessageCutoffTime);
    putIfNotNull(stats, AVG_CLEANUP_TIME_MS, _avgCleanupTimeMs.get());
    putIfNotNull(stats, AVG_CLEANUP_MSG_CNT, _avgCleanupMsgCnt.get());
  }

  // Writer Thread

  @Override
  public void updateCurrentBatchInfo(long nextOutboundBatchDataSize, int nextOutboundBatchMsgCnt, int consecutiveWriteErrors) {
    this._nextOutboundBatchDataSize = nextOutboundBatchDataSize;
    this._nextOutboundBatchMsgCnt = nextOutboundBatchMsgCnt;
    // A negative count means "leave unchanged". For example, a call with -1 updates the batch size
    // fields but keeps the previous error count.
    if (consecutiveWriteErrors >= 0) {
      this._consecutiveWriteErrors = consecutiveWriteErrors;
    }
  }

  @Override
  public void batchWritten(long writeTimeMs, List<byte[]> messages, int compressedSize) {
    // A successful write clears error mode and the consecutive error count. It counts each
    // message's uncompressed length through messageSent and adds the compressed batch size
    // separately, which is what feeds getCompressionRatio.
    this._avgWriteTimeMs.add(writeTimeMs);
    this._avgWriteMessages.add(messages.size());

    for (byte[] message : messages) {
      messageSent(message.length);
    }

    _writerThreadErrorMode = false;
    _consecutiveWriteErrors = 0;

    _compressedBytesSent.addAndGet(compressedSize);
  }

  @Override
  public void writerModeChanged(boolean errorMode) {
    _writerThreadErrorMode = errorMode;
  }

  @Override
  public void batchWriteError(String errorMsg, Throwable ex) {
    error(errorMsg, ex);
  }

  // Reader Thread

  @Override
  public void finishedReadingBatches(long readTimeMs, List<byte[]> messages) {
    // Records one sample of read time and message count per read, then counts each message's
    // length as received.
    this._avgReadTimeMs.add(readTimeMs);
    this._avgReadMessages.add(messages.size());

    for (byte[] message : messages) {
      messageReceived(message.length);
    }
  }

  @Override
  public void batchReadError(String errorMsg, Throwable ex) {
    error(errorMsg, ex);
  }


  public long getNextOutboundBatchDataSize() {
    return _nextOutboundBatchDataSize;
  }

  /**
   * Returns the int count widened to long.
   */
  public long getNextOutboundBatchMsgCnt() {
    return _nextOutboundBatchMsgCnt;
  }

  public boolean isWriterThreadErrorMode() {
    return _writerThreadErrorMode;
  }

  public int getConsecutiveWriteErrors() {
    return _consecutiveWriteErrors;
  }

  public Long getAvgWriteTimeMs() {
    return _avgWriteTimeMs.get();
  }

  public Long getAvgWriteMessages() {
    return _avgWriteMessages.get();
  }

  public Long getAvgReadTimeMs() {
    return _avgReadTimeMs.get();
  }

  public Long getAvgReadMessages() {
    return _avgReadMessages.get();
  }

  /**
   * Called by the cleaner thread after each deletion pass with the elapsed milliseconds, the
   * cutoff used and the number of deleted batches.
   */
  public void finishedCleanup(long stopwatchTimeMs, Date cutoffTime, long msgCnt) {
    this._lastMessageCutoffTime = cutoffTime;
    this._avgCleanupTimeMs.add(stopwatchTimeMs);
    this._avgCleanupMsgCnt.add(msgCnt);
  }
  public Date getLastMessageCutoffTime() {
    return _lastMessageCutoffTime;
  }

  public Long getAvgCleanupTimeMs() {
    return _avgCleanupTimeMs.get();
  }

  public Long getAvgCleanupMsgCnt() {
    return _avgCleanupMsgCnt.get();
  }

  @Override
 public String getAdditionalStatsForLog() {
    // String.format uses the default locale, so the decimal separator can vary; a ratio of 0.25
    // prints as 0.250 under a dot-separator locale.
    return "compression ratio=" + String.format("%.3f", getCompressionRatio())
            + ", avg. write time=" + _avgWriteTimeMs.get() + " ms, avg. read time=" + _avgReadTimeMs.get()
            + " ms, unprocessed inbound messages=" + getQueuedInboundMessages();
  }

  public float getCompressionRatio() {
    long compressedSize = _compressedBytesSent.get();
    long unCompressedSize = _bytesSent.get();

    // Example: 2_500 compressed bytes against 10_000 uncompressed gives 0.25. Before anything is
    // sent, or when either total is zero, the result is 1, which avoids dividing by zero.
    return compressedSize == 0 || unCompressedSize == 0 ? 1 : (float) compressedSize / (float) unCompressedSize;
  }

}
