package com.elnovio.pl.system.workqueue;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.domain.workqueue.WorkItem;
import com.elnovio.pl.system.batchprocessing.ProcessHistory;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;

import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.system.PLConfigParameters;
import gw.api.util.WrapperException;
import gw.processes.BatchProcess;

import java.util.Iterator;

/**
 * An {@link com.elnovio.pl.system.workqueue.WorkQueueWriterBatchProcess} generates a collection of
 * {@link com.elnovio.pl.domain.workqueue.WorkItem}s targeted at only one
 * {@link com.elnovio.pl.domain.workqueue.WorkQueue} (which is the one associated with the
 * {@link gw.processes.BatchProcess}'s {@link com.elnovio.pl.system.typelist.tl.BatchProcessType} and is denoted by the code
 * of the {@link com.elnovio.pl.system.typelist.tl.BatchProcessType}). The following actions are performed for each
 * {@link com.elnovio.pl.domain.workqueue.WorkItem} which will be created:
 * <ol>
 * <li> Find the relevant entities associated with the target of the batch.
 * <li> Call the {@link com.elnovio.pl.system.workqueue.WorkItemCreator} to generate a WorkItem for each entity.
 * <li> Commit the changes to the targeted entities and the WorkItems to the database.
 * </ol>
 * 
 * @param <E> Entity target
 * @param <W> WorkItem created by process
 */

public class WorkQueueWriterBatchProcess<E,W extends WorkItem> implements BatchProcess {

  private static final LoggerCategory log = PLLoggerCategory.WORK_QUEUE;

  private final BatchProcessType _batchProcessType;

  private final WorkQueueTargetFinder<E> _targetFinder;
  private final WorkItemCreator<E,W> _creator;

  // Internal state managed by process (execution data)
  private int _batchSize;
  /**
   * Volatile because requestTermination and the status getters run on other threads than run.
   */
  private volatile boolean _isInterrupted;
  private Iterator<E> _iterator;
  private EntityBundle _bundle;
  private volatile boolean _isProcessing;
  private volatile boolean _isRunFinished;
  private volatile int _operationsCompleted;
  private volatile int _operationsFailed;
  private volatile ProcessHistory _processHistory;

  public WorkQueueWriterBatchProcess(
      BatchProcessType batchProcessType, WorkQueueTargetFinder<E> targetFinder, WorkItemCreator<E,W> creator) {
    _batchProcessType = batchProcessType;
    _targetFinder = targetFinder;
    _creator = creator;
  }

  @Override
  public boolean isExclusive() {
    return true;
  }

  /**
   * Get the BatchProcessType associated with this BatchProcess. The 
   * BatchProcessType represents the specific batch process that is running 
   * an instance of this class.
   * 
   * @return the BatchProcessType of this BatchProcess.
   */
  @Override
  public final BatchProcessType getType() {
    return _batchProcessType;
  }
  
  /**
   * Runs the entire batch process.
   */
  @Override
  public final void run() throws InterruptedException {
    // All counters and flags are reset here, so the same instance can be run more than once.
    try {
      // initialize working state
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
      // in a finally block to make sure this gets done
      _isRunFinished = true;
    }
  }

  final void setup() {
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.WORK_QUEUE_WRITER_SETUP_PHASE);
    try {
      _iterator = _targetFinder.findTargets();
      // processOneItem commits when the completed count is a multiple of this value. A value of 0
      // throws ArithmeticException on the first item.
      _batchSize = PLConfigParameters.WorkItemCreationBatchSize.getValue();
      _bundle = new EntityBundleImpl();
    }
    catch (Throwable t) {
      // Rethrow any Gosu or other exception as a runtime exception
      throw new WrapperException("WQWBP setup for " + getType(), t);
    }
    finally {
      Profiler.pop(profilerFrame);
    }
  }

  private void runInLoop() throws InterruptedException {
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.WORK_QUEUE_WRITER_LOOP_PHASE);
    try {
      // Termination is checked only between items, so an item already started always finishes.
      while (_iterator.hasNext() && !_isInterrupted) {
        E item = _iterator.next();
        if (_targetFinder.shouldProcessItem(item)) {
          try {
            processOneItem(item);
          }
          catch (Exception e) {
            log.error("Exception occurred in batch process " + getType() +
                " processing item: " + item, e);
            _operationsFailed++;
          }
        }
      }
    }
    finally {
      // print a summary of how it went
      logEndMessage();
      Profiler.pop(profilerFrame);
    }
  }

  final void processOneItem(E item) {
    try {
      _isProcessing = true;
      W workItem = createWorkItem(item);
      assert workItem != null;
      workItem.setProcessHistory(_processHistory);
      workItem.setCreationTime(PLDependencies.getSystemClock().getDateTime());
    }
    finally {
      // Counted in finally, so an item that throws counts as both completed and failed. With a
      // batch size of 100, commits happen after items 100, 200 and so on. The remainder is
      // committed in afterOperation.
      _operationsCompleted++;
      if (_operationsCompleted % _batchSize == 0) {
        // batch completed - flush to DB and start a new bundle
        _bundle.commit();
        _bundle = new EntityBundleImpl();
      }
      // Cleared last so that isFinished reports true after a termination request only once the
      // current item is done.
      _isProcessing = false;
    }
  }

  private W createWorkItem(E item) {
    return _creator.createWorkItem(item, _batchProcessType, _bundle);
  }

  private void logEndMessage() throws InterruptedException {
    if (_isInterrupted) {
      final String message =
          "WorkQueue process " + getType().getCode() + " interrupted. " +
          getDetailedStatus();
      log.trace(message);
      throw new InterruptedException(message);
    }
    else {
      log.trace("WorkQueue process " + getType().getCode() + " complete. " +
          getDetailedStatus());
    }
  }

  @Override
  public final boolean requestTermination() {
    _isInterrupted = true;
    return true;
  }

  @Override
  public final int getOperationsCompleted() {
    return _operationsCompleted;
  }

  @Override
  public int getOperationsExpected() {
    // The total is unknown because targets come from an iterator.
    return 0;
  }

  @Override
  public final int getOperationsFailed() {
    return _operationsFailed;
  }

  @Override
  public final boolean isFinished() {
    // True once run has returned, or once termination is requested and no item is mid-way.
    return _isRunFinished || (_isInterrupted && !_isProcessing);  // canTerminate || isFinished
  }

  @Override
  public final String getProgress() {
    return Integer.toString(_operationsCompleted);
  }

  @Override
  public String getDetailedStatus() {
    return "Completed " + _operationsCompleted + " item" +
        (_operationsCompleted == 1 ? "" : "s") +
        (_operationsFailed > 0 ?
            " with " + _operationsFailed + " failure" +
                (_operationsFailed == 1 ? "" : "s") :
            "");
  }

  @Override
  public final boolean checkInitialConditions() {
    return true;
  }

  final void afterOperation() {
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.WORK_QUEUE_WRITER_CLEANUP_PHASE);
    try {
      // When nothing was processed, this skips both the commit and the notification. Otherwise it
      // commits the final partial batch before waking workers on this queue.
      if (getOperationsCompleted() > 0) {
        _bundle.commit();
        PLDependencies.getDistributedWorkerManager().notifyWorkers(getQueueName());
      }
    }
    catch (Throwable t) {
      // Rethrow any Gosu or other exception as a runtime exception
      throw new WrapperException("WQWBP after Operations for " + getType(), t);
    }
    finally {
      Profiler.pop(profilerFrame);
    }
  }

  protected final String getQueueName() {
    // The queue name is always the batch process type's code.
    return getType().getCode();
  }

  @Override
  public ProcessHistory getProcessHistory() {
    return _processHistory;
  }

  @Override
  public void setProcessHistory(ProcessHistory processHistory) {
    _processHistory = processHistory;
  }
}
