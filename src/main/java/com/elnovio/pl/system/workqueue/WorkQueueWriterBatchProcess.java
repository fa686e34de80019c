package com.elnovio.pl.system.workqueue;

import com.google.common.collect.Lists;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.ProcessHistory;
import entity.WorkItem;

import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.system.PLConfigParameters;
import gw.api.util.WrapperException;
import gw.pl.persistence.core.Bundle;
import gw.processes.BatchProcess;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;

import typekey.BatchProcessType;

/**
 * Turns each target from the finder into one work item. Items are committed every batch-size items
 * in a fresh bundle, and the remainder is committed after the loop.
 */
public class WorkQueueWriterBatchProcess<E, W extends WorkItem>
    implements BatchProcess {

  private final static Logger LOGGER = PLLoggerCategory.WORK_QUEUE;

  private final BatchProcessType _batchProcessType;
  private final WorkQueueTargetFinder<E> _targetFinder;
  private final WorkItemCreator<E, W> _creator;
  private final boolean _notifyWhileInProgress;
  private final ProfilerTag _profilerTag;

  // all fields below need to be initialized in run()
  private Bundle _bundle;  // never null
  private volatile boolean _isInterrupted;
  private Iterator<E> _iterator; //never null
  private volatile boolean _isProcessing;
  private volatile boolean _isRunFinished;
  private volatile int _operationsCompleted;
  private volatile int _operationsFailed;
  private volatile List<String> _operationsFailedReasons = Lists.newArrayList();
  private volatile String _returnValue;
  private volatile ProcessHistory _processHistory;
  private int _batchSize;


  public WorkQueueWriterBatchProcess(BatchProcessType batchProcessType,
                                     WorkQueueTargetFinder<E> targetFinder,
                                     WorkItemCreator<E, W> creator) {
    this(batchProcessType, targetFinder, creator, false, null);
  }

  public WorkQueueWriterBatchProcess(BatchProcessType queueType,
                                     WorkQueueTargetFinder<E> finder,
                                     WorkItemCreator<E, W> creator,
                                     boolean notifyWhileInProgress,
                                     final ProfilerTag profilerTag) {
    _profilerTag = profilerTag;
    _batchProcessType = queueType;
    _targetFinder = finder;
    _creator = creator;
    _notifyWhileInProgress = notifyWhileInProgress;
  }

  public boolean isExclusive() {
    return true;
  }

  public final BatchProcessType getType() {
    return _batchProcessType;
  }

  public final void run()
      throws InterruptedException {

    // The frame is pushed only when a tag was given; the pop in finally uses the same null check.
    final ProfilerFrame profilerFrame = (_profilerTag == null) ? null : Profiler.push(_profilerTag);
    try {
      // Counters are reset so that running this instance again starts from zero.
      _isInterrupted = false;
      _iterator = null;
      _isProcessing = false;
      _isRunFinished = false;
      _operationsCompleted = 0;
      _operationsFailed = 0;

      setup();
      runInLoop();
      afterOperation();
    }
    finally {
      // Set in finally so isFinished() reports true even when setup, the loop or the final commit
      // throws.
      _isRunFinished = true;
      if (_profilerTag != null) {
        Profiler.pop(profilerFrame);
      }
    }
  }

  /**
   * Set up the processing for the batch.
   */
  final void setup() {

    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.WORK_QUEUE_WRITER_SETUP_PHASE);
    try {
      // Get the iterator over the objects we want to create work items for.
      _iterator = _targetFinder.findTargets();

      // Used as a modulus in processOneItem, so it must be positive: zero makes every item throw
      // ArithmeticException.
      _batchSize = getBatchSize();

      // create the initial modification bundle
      _bundle = new EntityBundleImpl();
    }
    catch (Throwable t) {
      // A setup failure ends the run before any item is touched.
      throw new WrapperException("WQWBP setup for " + getType(), t);
    }
    finally {
      Profiler.pop(profilerFrame);
    }
  }

  /*
   * General algorithm:
   * <ul>
   * <li>Iterate through all objects to create Work Item for.</li>
   * <li>For each object, create a single Work Item initialized for that object.</li>
   * <li>Every *n* Work Items, commit the changes.</li>
   * <li>At the end, commit any remaining Work Items.</li>
   * <li>Notify that there is the new Work Items (if any).</li>
   * </ul>
   *
   * @throws InterruptedException
   */
  private void runInLoop()
      throws
      InterruptedException {

    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.WORK_QUEUE_WRITER_LOOP_PHASE);
    try {
      // As long as there are objects to process and we're not interrupted.
      while (_iterator.hasNext() && !_isInterrupted) {
        E item = _iterator.next();

        // Does this object still need to be processed?
        if (_targetFinder.shouldProcessItem(item)) {
          try {
            // Process the object.
            processOneItem(item);
          }
          // This is a principle catch block for the whole job.
          // We've chosen to catch Exception.
          catch (Exception e) {
            // A failing item is logged and counted, and the loop moves on to the next target.
            LOGGER.error("Exception occurred in batch process " + getType() + " processing item: " + item, e);
            _operationsFailed++;
            _operationsFailedReasons.add(e.getLocalizedMessage());
          }
        }
      }
    }
    finally {
      // When interrupted this throws, so run() skips afterOperation() and items added since the
      // last batch commit stay uncommitted.
      logEndMessage();
      Profiler.pop(profilerFrame);
    }
  }

  /**
   * _operationsCompleted counts attempts, failed ones included, because it is incremented in
   * finally. With batch size 100, commits happen after attempts 100, 200 and so on.
   */
  final void processOneItem(E item) {
    try {
      // While set, isFinished() does not report an interrupted job as finished.
      _isProcessing = true;

      // Create and initialize a single Work Item for this object.  It will be saved.
      W workItem = createWorkItem(item);
      // workItem is gauranteed non-null.
      assert workItem != null;
      // The process history is attached before initialize().
      InternalMethods.asWorkItemInternal(workItem).setProcessHistory(getProcessHistory());
      workItem.initialize();
    }
    finally {
      // Increment the number of things done so the progress is correct.
      _operationsCompleted++;

      // If enough useful work has been done...
      if (_operationsCompleted % _batchSize == 0) {
        // ... commit the work.
        _bundle.commit();
        // Mid-run notification is optional; afterOperation() always notifies once anything was
        // attempted.
        if (_notifyWhileInProgress) {
          notifyExecutor();
        }
        // Create a new, therefore clean, modification bundle to which further work will be done.
        _bundle = new EntityBundleImpl();
      }
      // Cleared only after any batch commit, so an interrupted job is not reported finished while
      // a commit is pending.
      _isProcessing = false;
    }
  }

  private W createWorkItem(E item) {
    return _creator.createWorkItem(item, _batchProcessType, _bundle);
  }

  private void logEndMessage()
      throws InterruptedException {
    if (_isInterrupted) {
      final String message = "WorkQueue process " + getType().getCode() +
                             " interrupted. " + getDetailedStatus();
      LOGGER.trace(message);
      // Thrown after logging so the caller sees the run as interrupted, not completed.
      throw new InterruptedException(message);
    } else {
      LOGGER.trace("WorkQueue process " + getType().getCode() + " complete. " + getDetailedStatus());
    }
  }

  /**
   * Notifies the job to interrupt processing.
   *
   * @return true, indicating that this job will terminate late
   */
  public final boolean requestTermination() {
    // Only raises the flag; the loop stops before its next item.
    _isInterrupted = true;
    return true;
  }


  /**
   * Gets the number of operations completed so far.
   *
   * @return count operations that have successfully occurred
   */
  public final int getOperationsCompleted() {
    return _operationsCompleted;
  }

  /**
   * Gets the number of operations expected.
   *
   * @return number of operations expected
   */
  public int getOperationsExpected() {
    // Always 0; no total is computed in advance.
    return 0;
  }

  /**
   * Gets the number of operations failed so far.
   *
   * @return count of operations that have failed
   */
  public final int getOperationsFailed() {
    return _operationsFailed;
  }

  public final List<String> getOperationsFailedReasons() {
    return _operationsFailedReasons;
  }

  /**
   * Gets information about the status of the job.
   * <p/>
   * Status Detail Message - an optional short message that gives more information on the status of the job
   *
   * @return a string containing a short message, or null if there is no status detail information
   */
  public final String getReturnValue() {
    return _returnValue;
  }

  protected final void setReturnValue(String lastRunStatus) {
    _returnValue = lastRunStatus;
  }

  /**
   * Gets whether the job has finished executing.
   *
   * @return true if the job is completed or stopped.
   */
  public final boolean isFinished() {
    // Finished when run() has ended, or when interrupted with no item in progress.
    return _isRunFinished  || (_isInterrupted && !_isProcessing);
  }

  /**
   * Gets the progress of the job.
   *
   * @return the number of operations completed so far
   */
  public final String getProgress() {
    return Integer.toString(_operationsCompleted);
  }

  /**
   * Gets a short description of the job for display on the admin page
   *
   * @return a description of the job
   */
  public String getDescription() {
    return null;
  }

  /**
   * Reports the status of this run of this BatchProcess.
   *
   * @return string containing the string representation of the status of this BatchProcess class
   */
  public String getDetailedStatus() {
    // For example, "Completed 1 item" or "Completed 5 items with 2 failures".
    return "Completed "
           + _operationsCompleted
           + " item"
           + (_operationsCompleted == 1 ? "" : "s")
           + (_operationsFailed > 0 ?
              (" with "
               + _operationsFailed
               + " failure"
               + (_operationsFailed == 1 ? "" : "s"))
              : "");
  }

  /**
   * Checks that initial conditions for this job have been fulfilled.  Concrete sub class overrides
   * of this job can use this method to determine if the job should even run.  By default, this job
   * returns true.
   *
   * @return true if the job is cleared to run
   */
  public boolean checkInitialConditions() {
    return true;
  }

  /**
   * This is where any post-run steps for Work Queue Writer processes should take place.
   * <p/>
   * If any items were written, this commits the _bundle, reports the items written and notifies the Executor.
   */
  final void afterOperation() {
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.WORK_QUEUE_WRITER_CLEANUP_PHASE);
    try {
      // Commits what the loop left over. With batch size 100 and 250 attempts, items 201 to 250
      // are committed here.
      if (getOperationsCompleted() > 0) {
        _bundle.commit();
        reportItemsWritten();
        notifyExecutor();
      }
    }
    catch (Throwable t) {
      throw new WrapperException("WQWBP after Operations for " + getType(), t);
    }
    finally {
      Profiler.pop(profilerFrame);
    }
  }

  /**
   * Notifies the executor of this queue that new work items were written.
   */
  protected void notifyExecutor() {
    PLDependencies.getDistributedWorkerManager().notifyExecutor(getQueueName());
  }

  /**
   * Returns how many items to commit to the database per transaction
   *
   * @return the number of items to commit to the database per transaction.
   */
  protected Integer getBatchSize() {
    // Must be positive; see the modulus in processOneItem.
    return PLConfigParameters.WorkItemCreationBatchSize.getValue();
  }

  /**
   * Returns the queue name, which is the code of the batch process type.
   *
   * @return the queue name.
   */
  protected final String getQueueName() {
    return getType().getCode();
  }

  public ProcessHistory getProcessHistory() {
    return _processHistory;
  }

  public void setProcessHistory(ProcessHistory processHistory) {
    _processHistory = processHistory;
  }

  /**
   * Reports the number of items written, along with the _processHistory entity.
   */
  public void reportItemsWritten() {
    // The count includes failed attempts.
    PLDependencies.getDistributedWorkerManager().
        reportItemsWrittenIfWorkQueue(getQueueName(), getOperationsCompleted(), getProcessHistory());
  }
}
