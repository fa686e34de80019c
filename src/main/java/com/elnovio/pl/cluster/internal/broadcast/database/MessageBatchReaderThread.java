/*
 * Runs a loop that polls a transport for message batches at a fixed interval and dispatches them.
 * Each pass calls the subclass's readBatches, hands each sender's messages to a
 * ConcurrentMessageProcessor and records the read time with a slow-read watcher. It then tells the
 * listener what was read. Any failure inside a pass is reported and the loop continues. stopReader
 * ends the loop by clearing the flag and interrupting the sleep, then waits a bounded time for the
 * thread to exit.
 */
package com.elnovio.pl.cluster.internal.broadcast.database;

import com.google.common.base.Stopwatch;
import com.elnovio.pl.cluster.internal.broadcast.BatchedBroadcastTransportBase;
import com.elnovio.pl.cluster.internal.broadcast.ConcurrentMessageProcessor;
import com.elnovio.pl.cluster.internal.broadcast.IoTimeWatcher;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

public abstract class MessageBatchReaderThread<T extends Serializable> extends Thread {

  public static final long SLOW_READ_MS = 1000L;
  public static final int SLOW_READ_CNT = 3;

  public interface Listener {
    void finishedReadingBatches(long timeMs, List<byte[]> messages);
    void batchReadError(String errorMessage, Throwable error);
  }

  private final int _batchReadInterval;
  private final ConcurrentMessageProcessor<T> _messageProcessor;
  protected final Listener _listener;
  protected final Logger _log;

  /**
   * Reads at or above SLOW_READ_MS are judged together with SLOW_READ_CNT by the watcher; when it
   * fires it calls logSlowRead, which does nothing unless a subclass overrides it.
   */
  private final IoTimeWatcher _readTimeWatcher = new IoTimeWatcher(SLOW_READ_MS, SLOW_READ_CNT) {
    protected void onSlowOperation() {
      logSlowRead(this);
    }
  };

  /**
   * Volatile so the cleared flag set by stopReader on another thread is seen by the loop.
   */
  private volatile boolean _running = true;

  public MessageBatchReaderThread(DatabaseBroadcastTransportBase.Configuration configuration, BatchedBroadcastTransportBase<T, ?> transport, Listener listener) {
    super(transport.getName() + ": MessageReader thread");
    _log = transport.getLog();

    _messageProcessor = new ConcurrentMessageProcessor<T>(transport.getName(), transport.getCallback(),
        configuration.getReceiverPoolSize(), transport.getStatistics(), _log,
        1000);

    _batchReadInterval = configuration.getBatchReadInterval();
    _listener = listener;
  }

  public void run() {
    try {
      while (_running) {
        // The sleep comes before each read, so the first read happens one interval after start. An
        // interrupt here leaves the whole loop.
        Thread.sleep(_batchReadInterval);
        try {
          Stopwatch stopwatch = Stopwatch.createStarted();
          Map<T, List<byte[]>> batches = readBatches();

          // Only the read is timed; dispatching to the processor and the listener are not counted
          // toward slow reads.
          stopwatch.stop();

          List<byte[]> allMessages = new LinkedList<byte[]>();

          for (Map.Entry<T, List<byte[]>> messageFromSender : batches.entrySet()) {
            List<byte[]> msgs = messageFromSender.getValue();
            _messageProcessor.process(messageFromSender.getKey(), msgs);
            allMessages.addAll(msgs);
          }

          long timeMs = stopwatch.elapsed(TimeUnit.MILLISECONDS);
          _readTimeWatcher.addOperationTime(timeMs);

          _listener.finishedReadingBatches(timeMs, allMessages);

          _log.debug("MessageReader read {} messages in {} batches", allMessages.size(), batches.size());
        } catch (Throwable ex) {
          _listener.batchReadError("MessageReader failed to read message batch", ex);
          _log.error("MessageReader failed to read message batch.", ex);
        }
      }
    } catch (InterruptedException e) {
      // ignore this
    }

    _log.debug("Exiting MessageReader thread.");
  }

  // transport specifics
  protected abstract Map<T, List<byte[]>> readBatches() throws Exception;

  protected void logSlowRead(IoTimeWatcher watcher) {
  }

  public void stopReader() {
    _running = false;
    // Wakes the thread from its sleep so it exits without waiting out the interval.
    interrupt();

    _messageProcessor.stop();

    final int stopThreadTimeout = 30;
    try {
      // Waits at most 30 seconds; if the thread is still running, the check below only logs a
      // warning.
      join(stopThreadTimeout * 1000);
    } catch (InterruptedException e) {
      _log.warn("MessageReader thread was interrupted", e);
    }

    if (isAlive()) {
      _log.warn("MessageReader thread did not stop after {} seconds", stopThreadTimeout);
    }
  }
}
