/*
 * Provides the common engine for broadcast transports that pass message batches through a
 * database, leaving the storage operations (writing, reading, deleting old batches, setup and the
 * clock) to subclasses. The constructor builds one statistics object, a serializer chosen by the
 * configured compression type, and reader, writer and cleaner threads that share that
 * configuration and statistics. startAllThreads prepares the database before starting the three
 * threads and marking the transport started. send only queues bytes on the writer thread. stop
 * halts all threads and then tears down the statistics.
 */
package com.elnovio.pl.cluster.internal.broadcast.database;

import com.google.common.base.Stopwatch;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.elnovio.pl.cluster.internal.ConfigurationWrapper;
import com.elnovio.pl.cluster.internal.broadcast.BatchedBroadcastTransportBase;
import com.elnovio.pl.cluster.internal.broadcast.BatchedBroadcastTransportConfiguration;
import com.elnovio.pl.cluster.internal.broadcast.BatchedMessageSerializer;
import com.elnovio.pl.cluster.internal.broadcast.IoTimeWatcher;
import com.elnovio.pl.cluster.internal.broadcast.MessageBatchWriterThread;

import gw.plugin.cluster.ClusterBroadcastTransportCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public abstract class DatabaseBroadcastTransportBase extends BatchedBroadcastTransportBase<String, DatabaseBroadcastTransportBase.Configuration> {
  /**
   * Parameter keys read by Configuration with defaults; Configuration.toMap reports the resolved
   * values back under these same keys.
   */
  public static final String BATCHES_DELETE_INTERVAL_PARAM = "batchesDeleteInterval";
  public static final String BATCH_KEEP_PERIOD_PARAM = "batchKeepPeriod";
  public static final String COMPRESSION_TYPE_PARAM = "compressionType";
  public static final String BATCH_READ_INTERVAL_PARAM = "batchReadInterval";

  protected final DatabaseBroadcastTransportStatistics _statistics;

  private final BatchedMessageSerializer _serializer;

  protected final MessageBatchWriterThread _writerThread;
  protected final MessageBatchReaderThread<String> _readerThread;
  protected final CleanerThread _cleanerThread;

  protected DatabaseBroadcastTransportBase(String transportName, String clusterId, UUID serverObjectId, String serverId,
                                           ClusterBroadcastTransportCallback transportCallback, Map<String, Object> configuration, String dbConfigName) {
    super(transportName, clusterId, serverObjectId, serverId, transportCallback, configuration);

    // Statistics get the resolved map from toMap, which includes defaults for parameters that were
    // not supplied.
    _statistics = new DatabaseBroadcastTransportStatistics(_configuration.toMap(), dbConfigName);
    _serializer  = _configuration.getCompressionType().getSerializer();
    // The threads are only created here; none runs until startAllThreads.
    _readerThread = new ReaderThread(_configuration, _statistics);
    _writerThread = new WriterThread(_configuration, _statistics);
    _cleanerThread = new CleanerThread(_configuration);
  }

  @Override
  protected Configuration createConfiguration(Map<String, Object> configuration) {
    return new Configuration(new ConfigurationWrapper(getName(), configuration));
  }

  /**
   * Returns this server's id. If database setup fails, the failure is wrapped in an IOException
   * and no thread is started, so _started stays false.
   */
  protected String startAllThreads() throws IOException {
    try {
      setupDatabaseIfRequired();
    }
    catch (Exception ex) {
      throw new IOException(_transportName + ": Failed to setup database.", ex);
    }

    _readerThread.start();
    _writerThread.start();
    _cleanerThread.start();

    // Set only after all three threads have started, so send rejects messages until the writer can
    // take them.
    _started = true;
    return _serverId;
  }

  @Override
  public void stop() throws IOException {
    // The guard makes stop do nothing before start or on a second call, so tearDown runs once per
    // start.
    if (_started) {
      _log.info("Stopping the transport...");
      // Cleared before the threads stop so that concurrent send calls fail instead of queuing onto
      // a stopping writer.
      _started = false;

      _readerThread.stopReader();
      _writerThread.stopWriter();
      _cleanerThread.stopCleaner();

      _log.info("Transport stopped.");
      _statistics.tearDown();
    }
  }

  @Override
  public void send(byte[] message) throws IOException {
    if (!_started) {
      throw new IOException("Transport is not started");
    }

    // Only queues the message; the database write happens later on the writer thread, so write
    // failures do not surface from this call.
    _writerThread.addMessage(message);
  }

  protected abstract int writeBatch(LinkedList<byte[]> messages) throws Exception;
  protected abstract Map<String, List<byte[]>> readBatches() throws Exception;
  /**
   * Returns the number of deleted batches, which the cleaner logs and records; deleteBeforeTime is
   * in the same units as currentTime().
   */
  protected abstract int deleteOldBatches(long deleteBeforeTime) throws Exception;
  protected abstract void setupDatabaseIfRequired() throws Exception;
  /**
   * Clock used by the cleaner to compute the deletion cutoff.
   */
  protected abstract long currentTime();

  /**
   * Decoding calls the static BatchedMessageSerializer.fromBytes, not the instance chosen by this
   * server's compression type, and keeps only the second element of its result.
   */
  protected List<byte[]> fromBytes(InputStream input) throws IOException {
    return BatchedMessageSerializer.fromBytes(input, null).getSecond();
  }
  /**
   * Encoding uses the serializer picked from the configured compression type.
   */
  protected byte[] toBytes(LinkedList<byte[]> messages) throws IOException {
    return _serializer.toBytes(messages, null);
  }

  protected void logSlowRead(IoTimeWatcher timeWatcher) {
    _log.warn("The last read broadcast messages from the database took {} ms, which are too slow and might indicate the database or network problem.", Iterables.toString(timeWatcher.getLastValues()));
  }
  protected void logSlowWrite(IoTimeWatcher timeWatcher) {
    _log.warn("The last write broadcast messages to the database took {} ms, which are too slow and might indicate the database or network problem.", Iterables.toString(timeWatcher.getLastValues()));
  }
  /**
   * Empty hooks that subclasses may override; WriterThread calls them after its own mode-change
   * handling.
   */
  protected void switchedToNormalMode() {}
  protected void switchedToErrorMode() {}

  @Override
  public DatabaseBroadcastTransportStatistics getStatistics() {
    return _statistics;
  }

  /**
   * Adapts the generic writer loop to this transport by forwarding the write and hook calls to the
   * outer methods.
   */
  private class WriterThread extends MessageBatchWriterThread {
    public WriterThread(Configuration configuration, Listener statisticsListener) {
      super(DatabaseBroadcastTransportBase.this.getName(), "MessageWriter", configuration, statisticsListener, false, DatabaseBroadcastTransportBase.this.getLog());
    }

    @Override
    protected int writeBatch(LinkedList<byte[]> bytes) throws Exception {
      return DatabaseBroadcastTransportBase.this.writeBatch(bytes);
    }

    @Override
    protected void logSlowWrite(IoTimeWatcher timeWatcher) {
      DatabaseBroadcastTransportBase.this.logSlowWrite(timeWatcher);
    }

    @Override
    protected void switchedToErrorMode() {
      super.switchedToErrorMode();
      DatabaseBroadcastTransportBase.this.switchedToErrorMode();
    }

    @Override
    protected void switchedToNormalMode() {
      super.switchedToNormalMode();
      DatabaseBroadcastTransportBase.this.switchedToNormalMode();
    }
  }

  /**
   * Passes the outer transport to the reader base and routes reads and slow-read logging back to
   * it.
   */
  private class ReaderThread extends MessageBatchReaderThread<String> {
    public ReaderThread(Configuration configuration, Listener statisticsListener) {
      super(configuration, DatabaseBroadcastTransportBase.this, statisticsListener);
    }

    @Override
    protected Map<String, List<byte[]>> readBatches() throws Exception {
      return  DatabaseBroadcastTransportBase.this.readBatches();
    }

    @Override
    protected void logSlowRead(IoTimeWatcher timeWatcher) {
      DatabaseBroadcastTransportBase.this.logSlowRead(timeWatcher);
    }
  }

  protected class CleanerThread extends Thread {
    private final int _deleteInterval;
    private final int _keepBatchPeriod;
    private volatile boolean _running = true;

    public CleanerThread(Configuration configuration) {
      super(_transportName + ": Message Cleaner Thread");
      _deleteInterval = configuration.getBatchDeleteInterval();
      _keepBatchPeriod = configuration.getBatchKeepPeriod();
    }

    public void run() {
      // Example with the default 60_000 ms interval: minInterval is 30_000, and each sleep lasts
      // between 30_000 and 89_999 ms. The interval must be positive, because Random.nextInt
      // rejects a bound of zero or less.
      int minInterval = (int) (_deleteInterval * 0.5);

      // An InterruptedException from the sleep leaves the loop; stopCleaner relies on this.
      try {
        Random random = new Random();
        while (_running) {
          // randomize delete interval so that all servers don't try to delete old batches at the same time
          Thread.sleep(minInterval + random.nextInt(_deleteInterval));
          try {
            // With the default keep period of 600_000, batches older than ten minutes before
            // currentTime() are removed.
            long deleteBeforeTime = currentTime() - _keepBatchPeriod;

            Stopwatch stopwatch = Stopwatch.createStarted();
            int batchDeleted = deleteOldBatches(deleteBeforeTime);
            stopwatch.stop();

            _log.debug("Deleted {} batches.", batchDeleted);
            _statistics.finishedCleanup(stopwatch.elapsed(TimeUnit.MILLISECONDS), new Date(deleteBeforeTime), batchDeleted);
          }
          catch (Throwable ex) {
            _statistics.error("Failed to delete old message batches", ex);
            _log.error("Failed to delete old message batches.", ex);
          }
        }
      }
      catch (InterruptedException ignored) {}

      _log.debug("Exiting cleaner thread.");
    }

    /**
     * The flag ends the loop at its next check, and the interrupt cuts a pending sleep short so
     * that stopping does not wait out a full interval.
     */
    public void stopCleaner() {
      _running = false;
      interrupt();
    }
  }

  /**
   * Adds the database-specific parameters and overrides the base class's batching defaults.
   */
  public static class Configuration extends BatchedBroadcastTransportConfiguration {
    private final int _batchDeleteInterval;
    private final int _batchKeepPeriod;
    private final int _batchReadInterval;
    private final BatchedMessageSerializer.CompressionType _compressionType;

    public Configuration(ConfigurationWrapper configuration) {
      super(configuration);
      // The delete interval is in milliseconds because it feeds Thread.sleep; the keep period is
      // subtracted from currentTime().
      _batchDeleteInterval = configuration.getIntParam(BATCHES_DELETE_INTERVAL_PARAM, 60_000);
      _batchKeepPeriod = configuration.getIntParam(BATCH_KEEP_PERIOD_PARAM, 10 * 60_000);
      _batchReadInterval = configuration.getIntParam(BATCH_READ_INTERVAL_PARAM, 3_000);

      String compressionType = configuration.getStringParam(COMPRESSION_TYPE_PARAM, null);
      // When the parameter is absent, GZIP is used. A value that is not an exact enum constant
      // name makes valueOf throw IllegalArgumentException when the configuration is built.
      _compressionType = compressionType != null ? BatchedMessageSerializer.CompressionType.valueOf(compressionType) :
              BatchedMessageSerializer.CompressionType.GZIP;
    }

    @Override
    public int getDefaultBatchWriteInterval() {
      return 2_000;
    }

    @Override
    public int getDefaultMaxBatchWriteInterval() {
      return 16_000;
    }

    @Override
    public int getDefaultMaxOutboundBufferSize() {
      return 25;
    }

    @Override
    public int getDefaultBatchSize() {
      // Integer.MAX_VALUE as the default batch size means that no practical count limit applies.
      return Integer.MAX_VALUE;
    }

    public int getBatchDeleteInterval() {
      return _batchDeleteInterval;
    }

    public int getBatchKeepPeriod() {
      return _batchKeepPeriod;
    }

    public  int getBatchReadInterval() {
      return _batchReadInterval;
    }

    public BatchedMessageSerializer.CompressionType getCompressionType() {
      return _compressionType;
    }

    @Override
    public Map<String, Object> toMap() {
      // ImmutableMap.Builder.build throws on duplicate keys, so these four keys must not also come
      // from super.toMap(). The compression type is stored by name so that it round-trips through
      // valueOf.
      return ImmutableMap.<String, Object>builder()
              .putAll(super.toMap())
              .put(BATCHES_DELETE_INTERVAL_PARAM, _batchDeleteInterval)
              .put(BATCH_KEEP_PERIOD_PARAM, _batchKeepPeriod)
              .put(BATCH_READ_INTERVAL_PARAM, _batchReadInterval)
              .put(COMPRESSION_TYPE_PARAM, _compressionType.name())
              .build();
    }
  }
}
