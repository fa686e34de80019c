package gw.api.tools;

import com.elnovio.commons.util.Timer;
import com.elnovio.pl.system.batchprocessing.BatchProcessManager;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.AlreadyRunningException;
import com.elnovio.pl.system.scheduler.Scheduler;
import com.elnovio.pl.system.workqueue.WorkQueueExecutor;
import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.api.locale.DisplayKey;
import gw.api.webservice.maintenanceTools.ProcessStatus;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

import typekey.BatchProcessType;

/**
 * Encapsulates batch process controls - start, stop, status.
 */
public class BatchProcess {
  private final BatchProcessType _batchProcessType;
  /**
   * Set by start; null before any start or after an already-running start, in which case status
   * and termination fall back to type-wide lookups.
   */
  private ProcessID _processID;
  /**
   * Default total wait in milliseconds for runToCompletion() and notifyExecutor().
   */
  private final static int MAX_WAIT = 5000;

  /**
   * Construct a handle to the specified batch process
   */
  public BatchProcess(BatchProcessType batchProcessType) {
    // Rejecting null here lets every other method use the type without checking.
    if (batchProcessType == null) {
      throw new UserDisplayableException ("Requires batch process type.");
    }
    _batchProcessType = batchProcessType;
  }

  /**
   * Detailed status info on the currently running batch process.
   * This may be blank if the process is not running or if
   * it has no custom status info.
   */
  public String getDetailedStatus() {
    final String status = getProcessStatus().getDetailedStatus();
    // A null detailed status becomes an empty string, so callers can display it directly.
    return status == null ? "" : status;
  }

  /**
   * The batch process type
   */
  public BatchProcessType getType () {
    return _batchProcessType;
  }

  /**
   * When is the next run of this batch process scheduled?
   */
  public Date getNextRun () {
    return getNextRun(_batchProcessType);
  }

  public static Date getNextRun (BatchProcessType batchProcessType) {
    return scheduler().getEarliestNextExecution(batchProcessType);
  }

  /**
   * What's the schedule configured for this batch process?
   */
  public static String getSchedule(BatchProcessType batchProcessType) {
    return scheduler().getSchedule(batchProcessType);
  }

  public static String formatStatus(ProcessStatus status) {
    // Checks run in this order, so an unavailable status is never reported as starting or
    // complete, and any other state shows as Unknown.
    if (status == null || !status.isStatusAvailable()) {
      return DisplayKey.get("Web.InternalTools.BatchProcessInfo.LastRunStatus.Na");
    }
    else if (status.isStarting()) {
      return DisplayKey.get("Web.InternalTools.BatchProcessInfo.LastRunStatus.Starting");
    }
    else if (status.isExecuting()) {
      return DisplayKey.get("Web.InternalTools.BatchProcessInfo.LastRunStatus.Executing", status.getServerId());
    }
    else if (status.isComplete()) {
      return status.getSuccess()?
             DisplayKey.get("Web.InternalTools.BatchProcessInfo.LastRunStatus.Ok"):
             DisplayKey.get("Web.InternalTools.BatchProcessInfo.LastRunStatus.NotOk");
    }
    else {
      return DisplayKey.get("Web.InternalTools.BatchProcessInfo.LastRunStatus.Unknown");
    }
  }

  /**
   * Cause the process to kick off and run to completion.  This uses a default timeout
   * of {@value #MAX_WAIT} milliseconds.
   */
  public BatchProcessRunResult runToCompletion() {
    return runToCompletion(MAX_WAIT);
  }

  /**
   * @param timeout Maximum time to allow to wait for all batch process workers to finish,
   * in milliseconds.
   */
  public BatchProcessRunResult runToCompletion(long timeout) {
    return runToCompletion(timeout, null);
  }

  /**
   * @param args Arguments for the batch process
   * @param timeout Maximum time to allow to wait for all batch process workers to finish,
   * in milliseconds.
   */
  public BatchProcessRunResult runToCompletion(long timeout, Serializable[] args) {
    boolean ok = true;
    start(args);

    // One timer bounds both waits, and it starts only after start returns. For example, with a
    // timeout of 5000 and 3000 spent polling, the executor gets the remaining 2000.
    Timer timer = new Timer(timeout);
    timer.start();

    waitForCompletion(timer.timeRemaining());
    if (!isFinished()) {
      ok = false;
    }
    // Failed ops are read after polling. They turn the result into FAILURE only when nothing timed
    // out.
    final boolean hasFailedWork = (getProcessStatus().getFailedOps() != 0);

    // The executor wait runs even after the poll has timed out; its remaining time may then be
    // zero.
    ok &= notifyExecutorAndWait(getExecutor(), timer);

    final BatchProcessRunResult result;
    // A timeout outranks failed work, and SUCCESS needs both no timeout and zero failed ops.
    if (ok) {
      if (hasFailedWork) {
        result = BatchProcessRunResult.FAILURE;
      }
      else {
        result = BatchProcessRunResult.SUCCESS;
      }
    }
    else {
      result = BatchProcessRunResult.TIMEOUT;
    }
    return result;

  }

  private boolean notifyExecutorAndWait (WorkQueueExecutor executor, Timer timer) {

    // No executor counts as success.
    if (executor == null) {
      return true;
    }

    // Wake a worker, then wait until no workers are running or the timer runs out.
    try {
      executor.addWorker();
      return executor.waitTillNoWorkersRunning(timer.timeRemaining());
    } catch (InterruptedException e) {
      // Interrupted while waiting.
      return false;
    }
  }

  private WorkQueueExecutor getExecutor() {
    return PLDependencies.getDistributedWorkerManager().getExecutor(getType());
  }

  /**
   * Cause the process to kick off but without waiting for completion.
   */
  public void start () {
    start(null);
  }

  /**
   * Targets the run started by this handle if there is one, otherwise any run of this type.
   */
  public void requestTermination() {
    if (_processID != null) {
      batchProcessManager().requestTermination(_processID);
    } else {
      batchProcessManager().requestTermination(_batchProcessType);
    }
  }

  /**
   * Notifies this batch process's executor, if any, and waits up to
   * {@value #MAX_WAIT} milliseconds for its workers to finish.
   */
  public void notifyExecutor () {
    final Timer timer = new Timer(MAX_WAIT);
    timer.start();
    notifyExecutorAndWait(getExecutor(), timer);
  }

  /**
   * True if a batch process is in progress, either starting or executing.
   */
  public boolean isProcessRunning () {
    // Always queries by type, so runs started by other handles count too.
    final ProcessStatus processStatus = batchProcessManager().batchProcessStatus(_batchProcessType);
    return processStatus.isStartingOrExecuting();
  }

  public void start (Serializable[] args) {
    try {
      _processID = batchProcessManager().startBatchProcess(_batchProcessType, args);
    } catch (AlreadyRunningException e) {
      // Clearing the ID makes later status and termination calls use the type-wide run rather than
      // a stale one.
      _processID = null;
      throw new UserDisplayableException("Attempting to start already running writer process for "
                                               + _batchProcessType);
    }
  }

  private static BatchProcessManager batchProcessManager() {
    return PLDependencies.getBatchProcessManager();
  }

  private static Scheduler scheduler() {
    return PLDependencies.getScheduler();
  }

  private void waitForCompletion(long timeout) {
    long waited = 0L;
    long checkTime = 200L;
    // Only sleep time is counted, not the status checks, so the real wait can exceed the timeout.
    // A timeout of 5000 allows up to 25 sleeps of 200 ms, and a timeout of zero or less never
    // sleeps.
    while (!isFinished() && waited < timeout) {
      try {
        Thread.sleep(checkTime);
      } catch (InterruptedException e) {
        // ignore
      }
      waited += checkTime;
    }
  }

  private boolean isFinished() {
    return getProcessStatus().isComplete();
  }

  /**
   * Gets the status of the last run of this process.
   */
  public ProcessStatus getProcessStatus () {
    if (_processID != null) {
      return batchProcessManager().batchProcessStatus(_processID);
    } else {
      return batchProcessManager().batchProcessStatus(_batchProcessType);
    }
  }

  /**
   * True if this process has a work queue.
   */
  public boolean hasWorkQueue () {
    return isBatchProcessWorkQueue(_batchProcessType);
  }

  private String getWorkQueueName() {
    if (_batchProcessType != null && isBatchProcessWorkQueue(_batchProcessType)) {
      return _batchProcessType.getCode();
    }
    return null;
  }

  private boolean isBatchProcessWorkQueue (BatchProcessType batchProcessType) {
    final Set<String> queueNames = PLDependencies.getDistributedWorkerManager().getQueueNames();
    // A type has a work queue exactly when its code is one of the distributed worker manager's
    // queue names.
    return queueNames.contains(batchProcessType.getCode());
  }
}
