package com.elnovio.pl.system.batchprocessing;

import com.elnovio.pl.system.lease.LeaseId;

import gw.processes.BatchProcess;

import typekey.BatchProcessType;

/**
 * Represents a data structure that holds running process data.
 * <p/>
 * Currently it consists of:
 * <ul>
 *   <li>{@link #_leaseId leaseId} - immutable</li>
 *   <li>{@link #_processHistoryId processHistoryId} - immutable</li>
 *   <li>{@link #_type BatchProcessType} - immutable</li>
 *   <li>{@link #_started time} when started - immutable</li>
 *   <li>{@link #_thread} that a batch process is running in - immutable</li>
 *   <li>{@link #_batchProcess} - immutable</li>
 *   <li>{@link #_terminating} - set when termination is requested</li>
 * </ul>
 */
public class LocallyRunningBatchProcess {
  private final LeaseId _leaseId;
  private final long _processHistoryId;
  private final BatchProcessType _type;
  private final long _started;
  private final Thread _thread;
  private final BatchProcess _batchProcess;
  /**
   * Volatile because requestTermination is called from a thread other than the one that reads this
   * flag.
   */
  private volatile boolean _terminating;

  /**
   * @param leaseId          of a batch process
   * @param processHistoryId of a batch process
   * @param started          time when the process was started
   * @param thread           in which batch process is running
   * @param batchProcess     that is being run by the thread
   */
  public LocallyRunningBatchProcess(LeaseId leaseId,
                                    long processHistoryId,
                                    long started,
                                    Thread thread,
                                    BatchProcess batchProcess) {
    _leaseId = leaseId;
    _processHistoryId = processHistoryId;
    // Type is read once from the process and cached.
    _type = batchProcess.getType();
    // Start time comes from the startup helper's clock reading, not from when the thread actually
    // starts.
    _started = started;
    _thread = thread;
    _batchProcess = batchProcess;
  }

  public void start() {
    // Can be called only once; a second Thread.start throws IllegalThreadStateException.
    _thread.start();
  }

  public BatchProcessType getType() {
    return _type;
  }

  public Thread getThread() {
    return _thread;
  }

  /**
   * Requests cancellation of a batch process
   */
  public void requestTermination() {
    // The process is asked to stop first. The flag is set only after that call returns without
    // throwing.
    _batchProcess.requestTermination();
    _terminating = true;
  }

  public boolean terminating() {
    return _terminating;
  }

  public LeaseId getLeaseId() {
    return _leaseId;
  }

  public long getProcessHistoryId() {
    return _processHistoryId;
  }

  public BatchProcess getBatchProcess() {
    return _batchProcess;
  }

  @Override
  public String toString() {
    return "LocallyRunningBatchProcess{" +
        "processHistoryId=" + _processHistoryId +
        ", leaseId=" + _leaseId +
        ", type='" + _type.getCode() + '\'' +
        ", started=" + _started +
        ", thread=" + _thread +
        ", terminating=" + _terminating +
        ", batchProcess=" + _batchProcess +
        '}';
  }

  /**
   * Returns how long this process lived.
   *
   * @param currentTime - the current time
   * @return how many milliseconds this process lived.
   */
  public long elapsedTime(long currentTime) {
    // Uses the same clock as started. For example, started at 1000 with currentTime 61000 gives
    // 60000 ms.
    return currentTime - _started;
  }
}
