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
 * Utility Batch Process which creates work items for processing by a work queue.
 * Creates the work queue items in a separate bundle and commits the data periodically.
 */
public class WorkQueueWriterBatchProcess<E, W extends WorkItem> implements BatchProcess {

  /*
   * The batch process type.
   */
  private final BatchProcessType _batchProcessType;

  /*
   * Iterates over the candidate items in the queue to be processed.
   */
  private final WorkQueueTargetFinder<E> _targetFinder;

  /*
   * Creates an individual work item for appending to the Work Queue.
   */
  private final WorkItemCreator<E, W> _creator;

  /*
   * If true, the batch process notifies the executor as it runs instead of notifying only at the end.
   */
  private final boolean _notifyWhileInProgress;

  /*
   * Tag used for profiling the execution of the process.
   */
  private final ProfilerTag _profilerTag;

  private Bundle _bundle;
  private volatile boolean _isInterrupted;
  private Iterator<E> _iterator;
  private volatile boolean _isProcessing;
  private volatile boolean _isRunFinished;
  private volatile int _operationsCompleted;
  private volatile int _operationsFailed;
  private volatile List<String> _operationsFailedReasons = Lists.newArrayList();
  private volatile String _returnValue;
  private volatile ProcessHistory _processHistory;
  private int _batchSize;

  private static final Logger LOGGER = PLLoggerCategory.WORK_QUEUE;

  /**
   * Construct a new Work Queue Writer BatchProcess with the specified parameters.
   *
   * @param batchProcessType the batch process type of the queue under consideration
   * @param finder           the target finder identifying objects to process
   * @param creator          the creator that is used to execute and process the items
   */
  public WorkQueueWriterBatchProcess(BatchProcessType batchProcessType,
                                     WorkQueueTargetFinder<E> finder,
                                     WorkItemCreator<E, W> creator) {
    this(batchProcessType, finder, creator, false, null);
  }

  /**
   * Construct a new Work Queue Writer BatchProcess with the specified parameters.
   *
   * @param batchProcessType the batch process type of the queue under consideration
   * @param finder           the target finder identifying objects to process
   * @param creator          the creator that is used to execute and process the items
   */
  public WorkQueueWriterBatchProcess(BatchProcessType batchProcessType,
                                     WorkQueueTargetFinder<E> finder,
                                     WorkItemCreator<E, W> creator,
                                     boolean notifyWhileInProgress, ProfilerTag profilerTag) {
    _profilerTag = profilerTag;
    _batchProcessType = batchProcessType;
    _targetFinder = finder;
    _creator = creator;
    _notifyWhileInProgress = notifyWhileInProgress;
  }

  // Batch process related

  @Override
  public boolean isExclusive() {
    return true;
  }

  @Override
  public final BatchProcessType getType() {
    return _batchProcessType;
  }

  @Override
  public final void run() throws InterruptedException {

    ProfilerFrame profilerFrame = _profilerTag == null ? null : Profiler.push(_profilerTag);
    try {
      // Counters are reset because the same instance can be run more than once.
      _isInterrupted = false;
      _iterator = null;
      _isProcessing = false;
      _isRunFinished = false;
      _operationsCompleted = 0;
      _operationsFailed = 0;
      setup();
      runInLoop();
      // Reached only when the loop ends without interruption. When interrupted, logEndMessage
      // throws, so items created since the last full batch are not committed or announced.
      afterOperation();
    } finally {
      // Set in finally so isFinished reports true even when setup, the loop or cleanup throws.
      _isRunFinished = true;
      if (_profilerTag != null) {
        Profiler.pop(profilerFrame);
      }
    }
  }

  final void setup() {
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.WORK_QUEUE_WRITER_SETUP_PHASE);
    try {
      this._iterator = _targetFinder.findTargets();
      _batchSize = getBatchSize();
      _bundle = new EntityBundleImpl();
    } catch (Throwable t) {
      throw new WrapperException("WQWBP setup for " + getType(), t);
    } finally {
      Profiler.pop(profilerFrame);
    }

  }

  private void runInLoop() throws InterruptedException {
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.WORK_QUEUE_WRITER_LOOP_PHASE);
    try {
      // Termination is checked only between items, so an item already started always runs to its
      // end.
      while (_iterator.hasNext() && !_isInterrupted) {
        E item = _iterator.next();
        if (_targetFinder.shouldProcessItem(item)) {
          try {
            processOneItem(item);
          } catch (Exception e) {
            LOGGER.error("Exception occurred in batch process " + getType() + " processing item: " + item, e);
            _operationsFailed++;
            _operationsFailedReasons.add(e.getLocalizedMessage());
          }
        }
      }
    } finally {
      logEndMessage();
      Profiler.pop(profilerFrame);
    }
  }

  final void processOneItem(E item) {
    try {
      // While true, isFinished stays false after a termination request, until this item ends.
      _isProcessing = true;
      W workItem = createWorkItem(item);
      assert (workItem != null);
      InternalMethods.asWorkItemInternal(workItem).setProcessHistory(getProcessHistory());
      workItem.initialize();
    } finally {
      // Counted in finally, so failed items also advance toward the next commit.
      _operationsCompleted += 1;

      // With a batch size of 100, commits happen after items 100, 200 and so on; a remainder such
      // as the last 50 of 250 is committed in afterOperation. A batch size of 0 makes this modulo
      // throw ArithmeticException.
      if (_operationsCompleted % _batchSize == 0) {
        _bundle.commit();
        if (_notifyWhileInProgress) {
          notifyExecutor();
        }
        // A fresh bundle is used for the next batch; createWorkItem always passes the current one
        // to the creator.
        _bundle = new EntityBundleImpl();
      }

      this._isProcessing = false;
    }

  }

  private W createWorkItem(E item) {
    return _creator.createWorkItem(item, _batchProcessType, _bundle);
  }

  private void logEndMessage() throws InterruptedException {
    if (_isInterrupted) {
      String message = "WorkQueue process " + getType().getCode() + " interrupted. " + getDetailedStatus();
      LOGGER.trace(message);
      // Thrown from runInLoop's finally, so it replaces any exception still propagating from the
      // loop.
      throw new InterruptedException(message);
    } else {
      LOGGER.trace("WorkQueue process " + getType().getCode() + " complete. " + getDetailedStatus());
    }
  }

  @Override
  public final boolean requestTermination() {
    // Since the loop is written such that it is always able to be interrupted that means
    // we can always return true
    _isInterrupted = true;
    return true;
  }

  @Override
  public final int getOperationsCompleted() {
    return _operationsCompleted;
  }

  @Override
  public int getOperationsExpected() {
    return 0;  // Unknown at the start
  }

  @Override
  public final int getOperationsFailed() {
    return _operationsFailed;
  }

  @Override
  public final List<String> getOperationsFailedReasons() {
    return _operationsFailedReasons ;
  }

  @Override
  public final String getReturnValue() {
    return _returnValue;
  }

  protected final void setReturnValue(String returnValue) {
    _returnValue = returnValue;
  }

  @Override
  public final boolean isFinished() {
    // Finished once run has ended, or as soon as termination is requested and no item is
    // mid-processing.
    return _isRunFinished || (_isInterrupted && !_isProcessing);
  }

  // Progress Related

  @Override
  public final String getProgress() {
    return Integer.toString(_operationsCompleted);
  }

  @Override
  public String getDescription() {
    return null;
  }

  @Override
  public String getDetailedStatus() {
    return "Completed " + _operationsCompleted + " item" + (_operationsCompleted == 1 ? "" : "s")
        + (_operationsFailed > 0 ? " with " + _operationsFailed + " failure" + (_operationsFailed == 1 ? "" : "s") : "");
  }

  @Override
  public boolean checkInitialConditions() {
    return true;
  }

  final void afterOperation() {
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.WORK_QUEUE_WRITER_CLEANUP_PHASE);
    try {
      // Nothing is committed or announced when no item was counted.
      if (getOperationsCompleted() > 0) {
        _bundle.commit();
        notifyExecutor();
      }
    } catch (Throwable t) {
      throw new WrapperException("WQWBP after Operations for " + getType(), t);
    } finally {
      Profiler.pop(profilerFrame);
    }

  }

  /**
   * Notifies the executor to process the workQueue
   */
  protected void notifyExecutor() {
    PLDependencies.getDistributedWorkerManager().notifyExecutor(getQueueName());
  }

  /**
   * Returns the number of work items to create before each commit of the bundle.
   *
   * @return the batch size to use when creating work queue entities
   */
  protected Integer getBatchSize() {
    return PLConfigParameters.WorkItemCreationBatchSize.getValue();
  }

  /**
   * Returns the WorkQueue identifier to use for all the work items created by this batch process,
   * which is the code of this batch process type.
   *
   * @return the work queue identifier to use for this batch
   */
  protected final String getQueueName() {
    return getType().getCode();
  }


  /**
   * Returns the ProcessHistory associated with this BatchProcess
   *
   * @return the ProcessHistory which tracks this BatchProcess in the system
   */
  @Override
  public ProcessHistory getProcessHistory() {
    return _processHistory;
  }

  /**
   * Sets the ProcessHistory which tracks the operations of this BatchProcess
   *
   * @param processHistory the ProcessHistory which tracks this BatchProcess in the system
   */
  @Override
  public void setProcessHistory(ProcessHistory processHistory) {
    this._processHistory = processHistory;
  }

}
