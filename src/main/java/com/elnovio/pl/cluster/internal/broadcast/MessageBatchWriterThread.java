/*
 * A dedicated thread that collects messages passed in by addMessage and writes them in batches
 * through the subclass's writeBatch. Producers and the thread share the pending list and its byte
 * total under one lock. The thread waits up to the write interval unless a size or count threshold
 * is already met. A failed batch goes back to the head of the buffer, and after the configured
 * number of consecutive failures the writer enters error mode, where the oldest messages are
 * dropped to keep the buffer within a byte limit. A successful write leaves error mode, and write
 * times feed a slow-write watcher. Callers start the thread and end it with stopWriter.
 */
package com.elnovio.pl.cluster.internal.broadcast;

import com.google.common.base.Stopwatch;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

public abstract class MessageBatchWriterThread extends Thread {

  /**
   * With these values the watcher fires after three consecutive writes that each take at least
   * 1000 ms.
   */
  public static final long SLOW_WRITE_MS = 1000;

  public static final int SLOW_WRITE_CNT = 3;

  private final Object _lock = new Object();

  private final String _name;

  private final int _preferredBatchDataSize;

  private final int _preferredBatchMessageCnt;

  private final int _batchWriteInterval;

  private final int _batchWriteAttempts;

  private final boolean _tryNotToExceedPreferredBatchDataSize;

  /**
   * Byte limit on buffered messages that is enforced only in error mode.
   */
  protected final int _errorModeMaxDataSize;

  protected final Listener _listener;

  protected final Logger _log;

  /**
   * Calls logSlowWrite, which does nothing here, so subclasses decide how to report slow writes.
   */
  private final IoTimeWatcher _writeTimeWatcher = new IoTimeWatcher(SLOW_WRITE_MS, SLOW_WRITE_CNT) {
    @Override
    protected void onSlowOperation() {
      logSlowWrite(this);
    }
  };

  /**
   * Sum of the byte lengths of the messages in the pending list.
   */
  private long _batchDataSize = 0;

  private boolean _errorMode = false;

  private LinkedList<byte[]> _nextBatch = new LinkedList<byte[]>();

  protected volatile boolean _running = true;

  protected MessageBatchWriterThread(String transportName, String writerName, BatchedBroadcastTransportConfiguration configuration, Listener listener, boolean tryNotToExceedPreferredBatchDataSize, Logger log) {
    super(transportName + ": " + writerName);

    _name = writerName;
    _preferredBatchDataSize = configuration.getBatchSize();
    _preferredBatchMessageCnt = configuration.getBatchMsgCnt();
    _batchWriteInterval = configuration.getBatchWriteInterval();
    _batchWriteAttempts = configuration.getBatchWriteAttempts();
    _errorModeMaxDataSize = configuration.getMaxWriteBufferSize();

    _tryNotToExceedPreferredBatchDataSize = tryNotToExceedPreferredBatchDataSize;

    _listener = listener;
    _log = log;

    _nextBatch = new LinkedList<byte[]>();
  }

  @Override
  public void run() {
    int consecutiveErrors = 0;
    while (true) {
      BatchToWrite batch = getNextBatchToWrite(consecutiveErrors);

      // An empty batch while running just loops back to wait again. The loop exits only on an
      // empty batch after stop, so messages still buffered at stop are written first.
      if (batch.getMessages().isEmpty()) {
        if (_running) {
          continue;
        } else {
          return;
        }
      }

      try {
        Stopwatch stopwatch = Stopwatch.createStarted();
        int batchSize = writeBatch(batch.getMessages());

        // compressedSize is whatever writeBatch returned. Resetting the error count lets the next
        // fetch skip waiting when a threshold is met.
        batchWritten(batch.getMessages(), stopwatch.stop().elapsed(TimeUnit.MILLISECONDS), batchSize);
        consecutiveErrors = 0;
      } catch (Throwable ex) {
        consecutiveErrors++;

        batchWriteFailed(batch.getMessages(), batch.getDataSize(), consecutiveErrors, ex);

        if (!_running) {
          return;
        }
      }
    }
  }

  protected BatchToWrite getNextBatchToWrite(int consecutiveErrors) {
    LinkedList<byte[]> currentBatch;
    long remainingDataSize;
    int remainingMsgCount;
    long currentBatchDataSize;
    BatchToWrite result;
    synchronized (_lock) {
      boolean waited = false;
      // Waits after any failure, which spaces out retries, or while no threshold is met. The wait
      // ends after the interval or on notifyAll from addMessage or stopWriter, and it is skipped
      // once stopped.
      if (!isPreferredBatchSizeAchieved() || consecutiveErrors > 0) {
        try {
          if (_running) {
            _lock.wait(_batchWriteInterval);
            waited = true;
          }
        } catch (InterruptedException ex) {
        }
      }

      // Example with a preferred size of 100 and buffered messages of 60, 30 and 20 bytes: 60 is
      // taken, 30 fits with 90 in total, and 20 would make 110, so the batch is 60 and 30 and 20
      // bytes stay buffered. A single oversized message is still sent whole.
      if (_tryNotToExceedPreferredBatchDataSize && _batchDataSize > _preferredBatchDataSize && _nextBatch.size() > 1) {
        // take messages from the head up to the preferred size, always at least one
        currentBatch = new LinkedList<byte[]>();

        byte[] msg = _nextBatch.removeFirst();
        currentBatchDataSize = msg.length;
        currentBatch.add(msg);

        while (!_nextBatch.isEmpty() && (currentBatchDataSize + _nextBatch.peekFirst().length <= _preferredBatchDataSize)) {
          msg = _nextBatch.removeFirst();
          currentBatchDataSize += msg.length;
          currentBatch.add(msg);
        }
      } else {
        // Otherwise the entire buffer becomes the batch and a fresh list starts collecting.
        currentBatch = _nextBatch;
        currentBatchDataSize = _batchDataSize;

        _nextBatch = new LinkedList<byte[]>();
      }

      _batchDataSize -= currentBatchDataSize;

      remainingDataSize = _batchDataSize;
      remainingMsgCount = _nextBatch.size();

      result = new BatchToWrite(currentBatch, currentBatchDataSize, waited);
    }

    if (!result.getMessages().isEmpty()) {
      _log.debug("{} batch to send: msg count={}, data size={}", new Object[]{_name, result.getMessages().size(), result.getDataSize()});
    }

    // Reports what is still buffered after this batch was taken out.
    _listener.updateCurrentBatchInfo(remainingDataSize, remainingMsgCount, consecutiveErrors);

    return result;
  }

  protected void batchWritten(LinkedList<byte[]> currentBatch, long writeTime, int compressedSize) {
    _writeTimeWatcher.addOperationTime(writeTime);
    _listener.batchWritten(writeTime, currentBatch, compressedSize);

    boolean switchedToNormalMode = false;
    synchronized (_lock) {
      if (_errorMode) {
        _errorMode = false;
        switchedToNormalMode = true;
      }
    }

    if (switchedToNormalMode) {
      _listener.writerModeChanged(false);

      switchedToNormalMode();
    }
  }

  public void addMessage(byte[] message) {
    long batchDataSize;
    int batchMsgCount;

    synchronized (_lock) {
      if (!_running) {
        return;
      }

      _nextBatch.add(message);
      _batchDataSize += message.length;

      // Wakes the writer early once the byte size or message count threshold is met, instead of
      // letting it wait out the interval.
      if (isPreferredBatchSizeAchieved()) {
        _lock.notifyAll();
      }

      batchDataSize = _batchDataSize;
      batchMsgCount = _nextBatch.size();
    }

    // -1 is passed because the error count is not known on this path.
    _listener.updateCurrentBatchInfo(batchDataSize, batchMsgCount, -1);
  }

  protected abstract int writeBatch(LinkedList<byte[]> messages) throws Exception;

  protected void logSlowWrite(IoTimeWatcher watcher) {

  }

  protected void switchedToNormalMode() {
    _log.info("{} switched back to normal mode.", _name);
  }

  protected void switchedToErrorMode() {
    _log.error("{} switched to error mode.", _name);
  }

  private boolean isPreferredBatchSizeAchieved() {
    // Either threshold is enough: the byte total reaching the preferred size, or the message count
    // reaching the preferred count.
    return _batchDataSize >= _preferredBatchDataSize || _nextBatch.size() >= _preferredBatchMessageCnt;
  }

  protected void batchWriteFailed(LinkedList<byte[]> currentBatch, long currentBatchDataSize, int consecutiveErrors, Throwable ex) {
    _listener.batchWriteError(_name + " failed to write message batch", ex);

    _log.error(_name + " failed to write message batch" + " (errorMode=" + isErrorMode() + ", consecutiveErrors=" + consecutiveErrors + ")."

            , ex);

    boolean switchedToErrorMode = false;
    int deletedMessagesCount = 0;
    long batchDataSize;
    int batchMsgCount;
    synchronized (_lock) {
      // Switches once, on the failure whose count reaches the attempt limit; with 3 attempts that
      // is the third consecutive failure.
      if (consecutiveErrors >= _batchWriteAttempts && !isErrorMode()) {
        switchedToErrorMode = true;
        _errorMode = true;
      }

      // The failed batch goes ahead of messages added since, so order is kept for the retry.
      currentBatch.addAll(_nextBatch);

      int deletedMessagesTotalSize = 0;
      // in error mode, drop the oldest messages to keep the buffer within its limit
      if (_errorMode && ((currentBatchDataSize + _batchDataSize) > _errorModeMaxDataSize)) {
        long toDeleteSize = (currentBatchDataSize + _batchDataSize) - _errorModeMaxDataSize;

        while (deletedMessagesTotalSize < toDeleteSize && !currentBatch.isEmpty()) {
          deletedMessagesCount++;
          byte[] deleted = currentBatch.removeFirst();
          deletedMessagesTotalSize += deleted.length;
        }
      }

      _batchDataSize = currentBatchDataSize + _batchDataSize - deletedMessagesTotalSize;
      _nextBatch = currentBatch;

      batchDataSize = _batchDataSize;
      batchMsgCount = _nextBatch.size();
    }

    if (deletedMessagesCount > 0) {
      _log.warn("{} {} messages deleted from the internal buffer to avoid OOM.", _name, deletedMessagesCount);
    }

    _listener.updateCurrentBatchInfo(batchDataSize, batchMsgCount, consecutiveErrors);

    if (switchedToErrorMode) {
      _listener.writerModeChanged(true);

      switchedToErrorMode();
    }
  }

  public void stopWriter() {
    // notifyAll wakes the writer from its interval wait so it can drain the buffer and exit. After
    // this, addMessage ignores new messages.
    _running = false;
    int stopThreadTimeout;
    synchronized (_lock) {
      _lock.notifyAll();

      stopThreadTimeout = 30;
    }

    try {
      // Waits up to 30 seconds for the thread to end and warns if it is still alive.
      join(stopThreadTimeout * 1000);
    } catch (InterruptedException e) {
      _log.warn(_name + "thread was interrupted", e);
    }

    if (isAlive()) {
      _log.warn("{} thread did not stop after {} seconds", _name, stopThreadTimeout);
    }
  }

  public boolean isErrorMode() {
    synchronized (_lock) {
      return _errorMode;
    }
  }

  public String getWriterName() {
    return _name;
  }

  protected LinkedList<byte[]> getBuffer() {
    synchronized (_lock) {
      // Returns a copy, so callers can read it without holding the lock.
      return new LinkedList<byte[]>(_nextBatch);
    }
  }

  protected void setErrorMode(boolean errorMode) {
    synchronized (_lock) {
      _errorMode = errorMode;
    }
  }

  /**
   * A batch taken from the buffer with its byte total, and whether the writer waited before taking
   * it.
   */
  public static class BatchToWrite {
    private final LinkedList<byte[]> _messages;

    private final long _dataSize;

    private final boolean _waited;

    public BatchToWrite(LinkedList<byte[]> batchToWrite, long dataSize, boolean waited) {
      _messages = batchToWrite;
      _dataSize = dataSize;
      _waited = waited;
    }

    public LinkedList<byte[]> getMessages() {
      return _messages;
    }

    public long getDataSize() {
      return _dataSize;
    }

    public boolean isWaited() {
      return _waited;
    }
  }

  /**
   * Callbacks from the writer, all invoked outside the lock.
   */
  public interface Listener {
    void updateCurrentBatchInfo(long dataSize, int msgCount, int consecutiveErrors);

    void batchWritten(long writeTime, List<byte[]> messages, int compressedSize);

    void writerModeChanged(boolean errorMode);

    void batchWriteError(String message, Throwable ex);

  }

}
