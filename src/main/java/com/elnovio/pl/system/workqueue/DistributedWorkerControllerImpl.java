package com.elnovio.pl.system.workqueue;

import com.google.common.base.Stopwatch;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.elnovio.pl.domain.workqueue.impl.WorkQueueWorkerControlImpl;
import com.elnovio.pl.logging.PLLoggingMarker;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.impl.ResultSetChunkingProcessor;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.ConcurrentDataChangeException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.system.transaction.Session;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;
import com.elnovio.pl.system.util.SystemClockInternal;
import com.elnovio.pl.system.workqueue.config.WorkQueueConfig;

import entity.InstrumentedWorkerTask;
import entity.KeyableBean;
import entity.WorkItem;
import entity.WorkQueueWorkerControl;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryBeanResult;
import gw.api.intentionallogging.WorkQueueIntentionalLogger;
import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.util.CacheOutOfSyncException;
import gw.datatype.DataTypes;
import gw.datatype.IConstrainedDataType;
import gw.datatype.IDataType;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.logging.ElapsedTime;
import gw.pl.logging.LogMessageParams;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.pl.util.ExceptionUtil;
import gw.pl.util.GWRunnable;
import gw.pl.util.StaticInt;
import gw.processes.WorkQueueInstrumentation;
import gw.processes.WorkQueueInstrumentationFieldType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;

import typekey.BatchProcessType;
import typekey.WorkItemStatusType;

import static com.elnovio.pl.system.internal.InternalMethods.asIQueryResultInternal;
import static com.elnovio.pl.system.internal.InternalMethods.asInstrumentedWorkerTaskInternal;
import static com.elnovio.pl.system.internal.InternalMethods.asSystemClockInternal;
import static com.elnovio.pl.system.internal.InternalMethods.asWorkItemInternal;

/**
 * Provides all the "work distribution" that is supporting execution of the work queues.  Manages
 * all interactions/protocol between the queue executors/workers and the work queue infrastructure.
 *
 */
public class DistributedWorkerControllerImpl implements DistributedWorkerController {
  protected static final Logger _log = PLLoggerCategory.WORK_QUEUE;
  protected static final Logger _itemLog = PLLoggerCategory.WORK_QUEUE_ITEM;
  protected static final Logger _instrumentedLog = PLLoggerCategory.WORK_QUEUE_INSTRUMENTED;

  private final WorkQueue _workQueue;
  private final WorkQueueIntentionalLogger _intentionalLogger;
  private final Map<String, WorkQueueInstrumentationFieldType> _customInstrumentationFields;
  private final DistributedWorker _worker;
  private final int _instanceNumber;
  private final long _executorId;
  private final WorkQueueConfig _config;
  private final WorkQueueMBean _mBean;
  private List<WorkItem> _workItems;
  /**
   * This starts as an empty iterator, so hasMoreWorkItems() and shutdown() work before any
   * checkout.
   */
  private ListIterator<WorkItem> _itemIterator = new ImmutableList.Builder<WorkItem>().build().listIterator();
  private boolean _batchCompletedPrematurely;
  private InstrumentedWorkerTask _task;
  private int _consecutiveExceptions = 0;

  protected DistributedWorkerControllerImpl(WorkQueue workQueue, WorkQueueIntentionalLogger intentionalLogger,
                                            DistributedWorker worker, long executorId, WorkQueueConfig config,
                                            int instanceNumber) {
    _worker = worker;
    _workQueue = workQueue;
    _intentionalLogger = intentionalLogger;
    _executorId = executorId;
    _config = config;
    _instanceNumber = instanceNumber;
    // The fields are copied once, so the per-batch instrumentation uses a fixed set.
    _customInstrumentationFields = ImmutableMap.copyOf(workQueue.getInstrumentationFields());
    _mBean = workQueue.getMBean();
  }

  protected final IEntityType getWorkItemEntityType() {
    return _workQueue.getWorkItemType();
  }

  public String getQueueName() {
    return _workQueue.getQueueName();
  }

  public BatchProcessType getQueueType() {
    return _workQueue.getQueueType();
  }

  public int getBatchSize() {
    return _config.getBatchSize();
  }

  public long getProgressInterval() {
    return _config.getProgressInterval();
  }

  public int getInstanceNumber() {
    return _instanceNumber;
  }

  InstrumentedWorkerTask getInstrumentation() {
    if (_task == null) {
      _log.debug("On " + _workQueue.getQueueName() + " instrumentation requested but not is not started yet");
      return null;
    }
    // Reload from a new bundle so the caller sees the last committed task state. This returns null
    // until a checkout has created a task.
    _task = (InstrumentedWorkerTask) new EntityBundleImpl().loadBean(_task.getID());
    return _task;
  }

  /**
   * Attempts to checkout (lock for execution) work items from the work db queue up to the BatchSize.
   * <p/>
   * If returned false, the check out attempt got no work.
   *
   * @throws IllegalStateException if this is called more than once per DistributedWorkerController instance
   */
  public boolean checkOutWorkItems() {
    // Single use: one controller checks out one batch.
    if (_workItems != null) {
      throw new IllegalStateException("checkOutWorkItems() method must be called only once.");
    }

    // record the time before entering lock
    final Date taskStartTime = systemDateTime();

    int max = getBatchSize();
    final WorkQueueWorkerControl workerControl = WorkQueueWorkerControlImpl.getOrCreateInstance(_workQueue.getLockName());
    final CheckOutWorkItemsInTXWithLock checkout = new CheckOutWorkItemsInTXWithLock(workerControl, taskStartTime, max);

    try {
      if (_log.isTraceEnabled()) {
        _log.trace("DWC for queue " + getQueueName() + " attempting to checkout a maximum of " + max + " work items.");
      }
      // Checkout runs in its own transaction, so the control row lock is released as soon as
      // checkout commits.
      ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(checkout));

      _workItems = checkout.getCheckedOutItems();
      if (!_workItems.isEmpty() || _log.isDebugEnabled()) {
        _log.trace("DWC checked out " + _workItems.size() + " work items.");
      }
      _itemIterator = _workItems.listIterator();
      _batchCompletedPrematurely = false;

      // Let's create instrumented worker task if:
      // - at least 1 work item was checked out
      // - or orphaned work items were marked as failed
      // Otherwise, it's not worth to do an extra bundle commit
      if (!_workItems.isEmpty() || checkout.getNumOrphansFailed() > 0) {
        _mBean.incrementOrphans(checkout.getNumOrphansAdopted());
        _mBean.incrementFailed(checkout.getNumOrphansFailed());
        // the task is created and committed in its own bundle
        Bundle bundle = new EntityBundleImpl();
        _task = new InstrumentedWorkerTask(bundle);
        _task.setInstrumentedWorkExecutorID(_executorId);
        _task.setInstanceNumber(getInstanceNumber());
        _task.setStartTime(taskStartTime);
        _task.setWorkitemsCheckedOut(StaticInt.get(_workItems.size()));
        _task.setOrphansAdopted(StaticInt.get(checkout.getNumOrphansAdopted()));
        _task.setWorkitemsFailed(StaticInt.get(checkout.getNumOrphansFailed()));
        _task.setProcessHistoryID(checkout.getCommonProcessHistoryId());
        commit(bundle);
        if (_instrumentedLog.isTraceEnabled()) {
          _instrumentedLog.trace("DWC Instrumented workerTask=" + _task.getID() + " - work items="
                  + _workItems.size() + " adopted=" + checkout.getNumOrphansAdopted() + " failed=" + checkout.getNumOrphansFailed());
        }
        // Each batch starts with empty custom instrumentation.
        WorkQueueInstrumentationHolder.setCurrent(WorkQueueInstrumentation.createEmpty(_customInstrumentationFields));
      }
      // This is false when nothing was checked out.
      return hasMoreWorkItems();
    } catch (TransactionException e) {
      _mBean.dbError(e);
      _intentionalLogger.logError("An error has occurred during Work Items checkout", e);
      _log.warn("DW for queue " + getQueueName() + " failed to checkout work items.", e);
      throw new RuntimeException("DW for queue " + getQueueName() + " failed to checkout work items.", e);
    }
  }

  /**
   * Reports how many work items were processed without any errors.
   *
   * @return The number of successfully processed work items
   */
  public int getSuccessfullyProcessedInBatch() {
    // This is only valid after a checkout that created a task, since _task is null otherwise.
    return _task.getWorkitemsProcessed();
  }

  /**
   * Indicates whether this DWC has more work items to process
   *
   * @return true if 1 or more work items exist in the current batch.
   */
  public boolean hasMoreWorkItems() {
    return _itemIterator.hasNext() && !_batchCompletedPrematurely;
  }

  /**
   * An indication of this DWC finding work items in the recent checkout
   *
   * @return <code>true</code> if the size of the last batch is equal or greater to batch size
   */
  public boolean isThereWorkRemaining() {
    // A full batch suggests more work may be waiting. A short or empty one means none was found.
    return _workItems != null && _workItems.size() >= getBatchSize();
  }

  /**
   * An interval of time (configurable) that each DWC attempts to stay within when trying to process
   * each batch of work items.
   * <p/>
   * If the interval would be exceeded on a given work item, then the remaining items in the batch
   * are left unprocessed.
   *
   * @return true if caller should process more work items, if they exist
   */
  public boolean processNextWorkItem(WorkQueueProfiler wqProfiler) {
    final WorkItem wi = _itemIterator.next();
    Long availableSince = wi.getAvailableSinceAsLong();
    if (availableSince == null) {
      availableSince = 0L;
    }
    // remainingTime is how far the item's availableSince lies ahead of now. Items are checked out
    // with the progress interval, and shutdown() treats a future availableSince as still held, so
    // this is the time left on the hold. A null counts as 0, which makes the value negative and
    // ends the batch. For example, availableSince 1_000_030_000 and now 1_000_025_000 give 5000
    // ms; with a progress interval of 10000 the batch stops here.
    final long remainingTime = availableSince - systemTimeMillis();

    if (remainingTime < _config.getProgressInterval()) {
      if (_log.isDebugEnabled()) {
        _log.debug("DWC complete batch " + _task.getID() + " prematurely: remainingTime=" + remainingTime
                + ", progressInterval=" + _config.getProgressInterval());
      }
      // Step the iterator back so hasNext() still sees this item and shutdown() can check it in.
      // Without this it would be neither processed nor returned.
      _itemIterator.previous(); // put the work item back so it is not processed in this batch
      // This flag forces hasMoreWorkItems() to false even though the iterator still has items.
      _batchCompletedPrematurely = true;
      return false;
    }

    try {
      maybeEnterProfiling(wi, wqProfiler);
      processWorkItem(wi);
    } finally {
      // The lastWorkItem flag is read after processing. finally makes sure work-item profiling is
      // exited and committed even when processing throws.
      maybeExitProfiling(wqProfiler, !_itemIterator.hasNext());
    }

    return true;
  }

  private void maybeEnterProfiling(WorkItem wi, WorkQueueProfiler wqProfiler) {
    wqProfiler.maybeEnterWorkItemProfiling(wi);
  }

  private void maybeExitProfiling(WorkQueueProfiler wqProfiler, boolean lastWorkItem) {
    // must remove WQ profiling even if PL profiling will continue
    final Bundle bundle = new EntityBundleImpl();
    wqProfiler.maybeExitWorkItemProfiling(bundle, getInstrumentation(), lastWorkItem);
    commit(bundle);
  }

  /**
   * Calls the DistributedWorker to process a single WorkItem.
   * <p/>
   * On success the work item is deleted; on error it is handled and committed in a separate bundle.
   * The task statistics are committed at the end in either case.
   */
  private void processWorkItem(final WorkItem wi) {
    final String label = getLabel(wi);
    long workElapsed = 0;
    Bundle bundle = new EntityBundleImpl();

    // ensure _task is the right entity bean for bundle
    _task = bundle.add(_task);

    final ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.WORKER_PROCESS_WORK_ITEM);
    final long mBeanSeqId = _mBean.startProcessing();
    Throwable wiException = null;
    Boolean failed = false;

    try {
      if (_itemLog.isTraceEnabled()) {
        _itemLog.trace("DWC process WorkItem " + label + ".");
      }

      final long workStart = systemTimeMillis();

      try {
        _worker.processWorkItem(wi);
      } finally {
        // Measure in finally so failed attempts are also timed and over-long ones logged.
        workElapsed = systemTimeMillis() - workStart;
        if (workElapsed > _config.getProgressInterval()) {
          _itemLog.error("DWC processing WorkItem " + label + " took longer than progress interval ("
                  + _config.getProgressInterval() + " ms). Please review the configuration.");
        }
      }

      // work item processing didn't suffer an error

      bundle.delete((KeyableBean) wi);
      workItemProcessed(wi, label);
      // inform JMX instrumentation about successfully processed work item
      _mBean.complete(mBeanSeqId);

    } catch (Throwable t) {
      wiException = t;
      // inform JMX instrumentation about a work item that threw an exception on processing
      _mBean.exception(mBeanSeqId, t);

      _intentionalLogger.logError("An error has occurred during Work Item processing", t, wi);
      // switch the current instrumentation to the custom instrumentation held by _task
      WorkQueueInstrumentationHolder.setCurrent(_task.getOrCreateCustomInstrumentation(_customInstrumentationFields));

      // handle the error in a separate bundle
      Bundle tmpBundle = new EntityBundleImpl();
      // failed is false if the item still remains for another processing attempt
      failed = handleWorkItemError(wi, label, tmpBundle, t);
      // The error handling commits on its own, before the statistics bundle below.
      commit(tmpBundle);
    } finally {
      Profiler.pop(profilerFrame);
    }

    // Intentional logging
    _itemLog.info(PLLoggingMarker.WORK_QUEUE_WORK_ITEM_PROCESSED, "Work item processed {}",
            LogMessageParams.create()
                    .put("type", getQueueType().getCode())
                    .put(ElapsedTime.ms(workElapsed))
                    .put("error", wiException)
                    .put("failed", failed));

    // update the statistics on _task for this work item and commit them
    _task.setCustomInstrumentation(WorkQueueInstrumentationHolder.getCurrent());
    // The streak is persisted per item so consecutive failures are visible on the task.
    _task.setConsecutiveExceptions(_consecutiveExceptions);
    updateTaskTimers(workElapsed);
    commit(bundle);
  }

  private String getLabel(WorkItem wi) {
    // The label is the relative type name plus ":" and the ID for keyable beans. Otherwise it is
    // "#" and the hash code.
    return wi.getIntrinsicType().getRelativeName() + (
            (wi instanceof KeyableBean) ?
                    (":" + ((KeyableBean) wi).getID())
                    : ("#" + wi.hashCode()));
  }

  private void workItemProcessed(final WorkItem wi, final String label) {
    _task.setWorkitemsProcessed(StaticInt.inc(_task.getWorkitemsProcessed()));
    if (_itemLog.isTraceEnabled()) {
      _itemLog.trace("DWC processed WorkItem " + label + ".");
    }

    // count work items that succeeded after an earlier failed attempt
    if (wi.getException() != null) {
      _task.setWorkitemsProcessedAfterError(StaticInt.inc(_task.getWorkitemsProcessedAfterError()));
      if (isConcurrentDataChangeException(wi.getException())) {
        _task.setWorkitemsProcessedAfterCdc(StaticInt.inc(_task.getWorkitemsProcessedAfterCdc()));
      }
    }
    // Any success ends the consecutive-exception streak passed to handleException.
    _consecutiveExceptions = 0;
  }

  /**
   * To handle a work item processing error, pulls copy of WorkItem into another bundle with
   * proper update for next retry timeout.  Upon return caller should commit bundle.
   *
   * @param bundle the bundle to which this work item should be added
   * @param label  name to log for this work item
   * @param t      the exception/error for this processing attempt on this work item
   * @return true if the item is failed finally
   */
  private boolean handleWorkItemError(WorkItem wi, final String label, final Bundle bundle, final Throwable t) {
    // Reload the item by ID into the error bundle rather than using the instance the worker
    // changed. This requires the item to be a KeyableBean.
    wi = (WorkItem) bundle.loadBean(((KeyableBean) wi).getID());
    setExceptionOnWorkItem(wi, t);
    _task.setExceptions(StaticInt.inc(_task.getExceptions()));
    // The count is per controller and across items. It resets only on a success.
    _consecutiveExceptions++;

    // If the queue-specific handler returns true, the retry and fail logic below is skipped. The
    // status check after it still runs, so an item the handler failed is still reported.
    if (!_workQueue.handleException(wi, t, _consecutiveExceptions)) {
      long retryInterval = _config.getRetryInterval();
      int retryLimit = _config.getRetryLimit();

      Throwable testCDCE = ExceptionUtil.findExceptionCause(t, ConcurrentDataChangeException.class);
      if (testCDCE instanceof ConcurrentDataChangeException) {
        // retry immediately
        retryInterval = 0;
        // double the retry limit for concurrent data changes
        retryLimit = retryLimit * 2;
        // Replace the trace stored at line 391 with the cause's own trace. A later success then
        // counts as processed after a concurrent data change.
        setExceptionOnWorkItem(wi, testCDCE);
        // increment cdc stats on _task
        _task.setCdcs(StaticInt.inc(_task.getCdcs()));
        // log the exception
        logConcurrentDataChangeException(wi, label, t);
      } else if (t instanceof CacheOutOfSyncException) {
        // set the retry interval to CacheStaleDelay
        retryInterval = _config.getCacheStaleDelay();
        // double the retry limit, using a limit of at least 3
        retryLimit = Math.max(retryLimit, 3) * 2;
        // log the exception
        _itemLog.info("DWC on " + label + ": " + t.getMessage() + ".  It will be left on the queue until its checkout time expires and then retried.");
      } else {
        _itemLog.error("DWC hit exception processing WorkItem " + label + ".", t);
        _worker.logStackTraceForWorkItem(wi, t);
      }

      // if the retry limit is exceeded the item is failed, otherwise it is set up for the next retry
      if (!failWorkItemIfRetryLimitExceeded(wi, retryLimit)) {
        // set up for next retry attempt
        final Date systemTime = systemDateTime();
        // Make the item available again after retryInterval from now. For concurrent data changes
        // that is immediately.
        asWorkItemInternal(wi).checkIn(new Date(systemTime.getTime() + retryInterval), systemTime);
      }
    }

    // Read the status after all handling, so a fail from either the handler or the retry limit
    // counts exactly once.
    boolean failed = wi.getStatus().equals(WorkItemStatusType.TC_FAILED);
    if (failed) {
      _worker.workItemFailed(wi);
      _task.setWorkitemsFailed(StaticInt.inc(_task.getWorkitemsFailed()));
      // inform JMX instrumentation
      _mBean.incrementFailed(1);
    }
    return failed;
  }

  /* Sets exception on work item.
  *
  * If exception stack trace is longer than limit (column maximum size), the stack trace returned by
  * ExceptionUtil.getStackTrace is stripped before it is set.
  * Stripping removes text portion of size surplus from the middle of the stack trace and
  * inserts the ellipsis marker ([..]) in its place.
  * */

  private void setExceptionOnWorkItem(WorkItem wi, Throwable t) {
    String stackTrace = ExceptionUtil.getStackTrace(t);
    // remove part of the exception message to fit database storage limits
    final int maxExceptionLength = extractExceptionPropertyLength(wi);
    if (stackTrace.length() > maxExceptionLength) {
      _itemLog.warn("Exception stack trace from processing of WorkItem {} was truncated", ((KeyableBean) wi).getID());
      // Keep the head and tail and put "[..]" in between so the text fits the column. With a limit
      // of 100 and 150 chars, you get 48 head chars, 4 marker chars and 48 tail chars, which is
      // 100. An odd limit yields one char less.
      stackTrace = stackTrace.substring(0, maxExceptionLength / 2 - 2) + "[..]" + stackTrace.substring(
              stackTrace.length() - maxExceptionLength / 2 + 2);
    }
    asWorkItemInternal(wi).setException(stackTrace);
  }

  private int extractExceptionPropertyLength(WorkItem wi) {
    // This fallback is used when the column length can't be read or is null.
    int length = 65000;
    try {
      IColumnPropertyInfo propertyInfo =
              (IColumnPropertyInfo) wi.getIntrinsicType().getTypeInfo().getProperty(WorkItem.EXCEPTION_DYNPROP.getName());
      IDataType dataType = DataTypes.get(propertyInfo);
      IConstrainedDataType constrainedDataType = dataType.asConstrainedDataType();
      Integer dataTypeLength = constrainedDataType.getLength(null, propertyInfo);
      if (dataTypeLength != null) {
        length = dataTypeLength;
      }
    } catch (Exception e) {
      _itemLog.error("Could not extract Exception field length; using {}", length, e);
    }

    return length;
  }

  /**
   * If the workItem's attempts reach retryLimit + 1, the item is marked as failed
   * and true is returned, false otherwise
   *
   * @param wi         the work item
   * @param retryLimit the number of retries
   * @return true if failed
   */
  boolean failWorkItemIfRetryLimitExceeded(final WorkItem wi, final int retryLimit) {
    // add 1 to retryLimit as one step should be for the attempt, the rest for retries
    final int maxAttempts = retryLimit + 1;
    if (wi.getAttempts() >= maxAttempts) {
      _intentionalLogger.logFailedWorkItem("Max attempts number was exceeded. Marking the item as failed.", wi);
      asWorkItemInternal(wi).fail(systemDateTime(), null);
      return true;
    }
    return false;
  }

  /**
   * Outputs a message for the ConcurrentDataChangeException we just hit. The level of the logging
   * is based on the configuration of the work queue and based on the attempt number of the CDCE.
   * <p/>
   * If 'LogRetryableCDCEsAtDebugLevel' is set to true:
   * If the attempts number is > than max attempts, the error is logged at the ERROR level
   * otherwise, the CDCE is logged at the DEBUG level
   * <p/>
   * otherwise, the CDCE is logged at the ERROR level
   *
   * @param wi    the work item
   * @param label the label
   * @param t     exception to log
   */
  private void logConcurrentDataChangeException(final WorkItem wi, String label, final Throwable t) {
    final int maxAttempts = _config.getMaxAttempts();

    if (_config.isLogRetryableCDCEsAtDebugLevel()) {
      if (wi.getAttempts() > maxAttempts) {
        final int retryDif = wi.getAttempts() - maxAttempts;
        _itemLog.error("DWC hit ConcurrentDataChangeException processing WorkItem " + label
                + ". Retried " + retryDif + " times over the WorkItemRetryLimit of " + _config.getRetryLimit() + ".", t);
        _worker.logStackTraceForWorkItem(wi, t);
      } else {
        _itemLog.debug("DWC hit ConcurrentDataChangeException processing WorkItem " + label
                + ". Tried " + wi.getAttempts() + " times.", t);
      }
    } else {
      _itemLog.error("DWC hit exception processing WorkItem " + label + ".", t);
      _worker.logStackTraceForWorkItem(wi, t);
    }
  }

  public void start() {
    if (_log.isTraceEnabled()) {
      _log.trace("DWC - start.");
    }
    setServiceToken();
  }

  /**
   * Performs whatever shutdown activity is appropriate for the implementation.
   * <p/>
   * Normally, any work items that were checked out are checked back in for other
   * DWC instances to check out.
   */
  public void shutdown() {
    try {
      if (_log.isTraceEnabled()) {
        _log.trace("DWC - shutdown.  Instrumented worker task=" + (_task != null ? _task.getID() : "N/A"));
      }

      // Clear the instrumentation set for this batch.
      WorkQueueInstrumentationHolder.clearCurrent();

      // Cleanup the work items if present
      int workItemsSkipped = 0;
      // Items left here were never processed, either because the batch ended early or because the
      // caller stopped.
      while (_itemIterator.hasNext()) {
        final Date systemTime = systemDateTime();
        WorkItem workItem = _itemIterator.next();

        // Only items with more than a minute left on their hold are checked in. Others are left to
        // become available on their own.
        if (safeToCheckIn(workItem, systemTime)) {
          Bundle bundle = new EntityBundleImpl();
          workItem = (WorkItem) bundle.add((KeyableBean) workItem);

          // undo increment we did at checkout time
          workItem.setAttempts(StaticInt.dec(workItem.getAttempts()));
          // The item becomes available immediately.
          asWorkItemInternal(workItem).checkIn(systemTime, systemTime);

          commit(bundle);
        }
        // This counts every unprocessed item, whether it was checked in or left.
        workItemsSkipped++;
      }

      if (_task != null) {
        // If there is a pending task, then commit the latest measurements to it,
        // and call its complete() method.
        Bundle bundle = new EntityBundleImpl();
        _task = bundle.add(_task);
        // Refresh the management time up to now before completing the task.
        updateTaskTimers(0);
        _task.setWorkitemsSkipped(workItemsSkipped);
        asInstrumentedWorkerTaskInternal(_task).complete(systemDateTime());

        // Commit the task into the DB
        commit(bundle);
        if (_instrumentedLog.isTraceEnabled()) {
          _instrumentedLog.trace("DWC - shutdown.  Committed.  Instrumented worker task="
                  + _task.getID() + ", number of skipped work items=" + workItemsSkipped);
        }
      }

    } finally {
      // unset service token
      PLDependencies.getCommonDependencies().setServiceToken(null);
    }
  }

  /**
   * @return the current time in Server JVM
   */
  private Date systemDateTime() {
    return getSystemClock().systemDateTime();
  }

  /**
   * @return returns Server JVM system time in milliseconds
   */
  private long systemTimeMillis() {
    return getSystemClock().systemTimeMillis();
  }

  /**
   * Gets SystemClockInternal handle for internal method casting.
   */
  private SystemClockInternal getSystemClock() {
    return asSystemClockInternal(PLDependencies.getSystemClock());
  }

  List<WorkItem> getWorkItems() {
    return _workItems;
  }

  /**
   * This class checks out up to _max items inside one transaction, holding the worker control row
   * lock. It counts adopted and failed orphans along the way.
   */
  private class CheckOutWorkItemsInTXWithLock implements GWRunnable {
    private final WorkQueueWorkerControl _workerControl;
    private final int _max;
    private final Date _currentTime;
    private int _numOrphansAdopted = 0;
    private int _numOrphansFailed = 0;
    private Long _commonProcessHistoryId;
    private final List<WorkItem> _checkedOutItems = new ArrayList<WorkItem>();

    CheckOutWorkItemsInTXWithLock(final WorkQueueWorkerControl workerControl, final Date currentTime, final int max) {
      _workerControl = workerControl;
      _max = max;
      _currentTime = currentTime;
    }

    public List getCheckedOutItems() {
      return _checkedOutItems;
    }

    public int getNumOrphansAdopted() {
      return _numOrphansAdopted;
    }

    public int getNumOrphansFailed() {
      return _numOrphansFailed;
    }

    public Long getCommonProcessHistoryId() {
      return _commonProcessHistoryId;
    }

    /**
     * Checks out a batch of work items while holding the work queue worker control lock.
     */
    public void run() throws Exception {
      final ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.WORKER_CHECKOUT_WORK_ITEMS);
      try {
        final gw.api.database.Query findWorkItemsToCheckOutQuery = _workQueue.findWorkItemsToCheckout(_currentTime);

        // only bother to get a lock if there's work to be done
        final boolean hasWork = !findWorkItemsToCheckOutQuery.select().isEmpty();

        if (hasWork) {
          waitOnWorkQueueWorkerControlLock(_workerControl);

          // Check out the work items under lock
          final Session session = ServerDependencies.getTransactionManager().getSession();
          // Use a new checkout time taken after the lock was acquired
          final Date checkoutTime = systemDateTime();
          checkOutWorkItems(session.getBundle(), findWorkItemsToCheckOutQuery, checkoutTime);
          if (_log.isDebugEnabled()) {
            _log.debug("DWC checked out " + _checkedOutItems.size() + " items." + dumpWorkItems());
          }
        }
      } finally {
        Profiler.pop(profilerFrame);
      }
    }

    private void checkOutWorkItems(Bundle bundle, gw.api.database.Query query, final Date checkoutTime) {
      final IEntityType type = getWorkItemEntityType();
      IQueryBeanResult<WorkItem> result = (IQueryBeanResult<WorkItem>) query.select();
      // Bypass the global entity cache to prevent using stale data
      result.setCacheControl(BeanCacheControl.BYPASS_GLOBAL_CACHE);
      // Oldest availableSince first, so the longest-waiting items are checked out first.
      result.orderBy(WorkItem.AVAILABLESINCE_DYNPROP.get(type));

      // Chunk results, to ensure that we have enough available time to checkout the complete requested work items count for a queue
      ResultSetChunkingProcessor processor = new ResultSetChunkingProcessor(_max);
      asIQueryResultInternal(result).setChunkingProcessor(processor);

      boolean firstItem = true;
      // The loop stops once _max items are checked out or rows run out. Failed or skipped rows
      // don't count toward _max.
      for (Iterator<WorkItem> resultIterator = result.iterator(); _checkedOutItems.size() < _max && resultIterator.hasNext(); ) {
        WorkItem workItem = resultIterator.next();
        // in case of batch processing keep common process history id (global for one batch)
        checkProcessHistoryId(firstItem, workItem);
        workItem = (WorkItem) bundle.add((KeyableBean) workItem);
        if (!failWorkItemIfRequired(workItem, checkoutTime)) {
          // An item that is still checked out was returned by the checkout query anyway, so it is
          // taken over and counted as an adopted orphan.
          if (asWorkItemInternal(workItem).isCheckedOut()) {
            _numOrphansAdopted++;
          }
          // Each checkout counts as an attempt. shutdown() undoes this for items it hands back
          // unprocessed.
          workItem.setAttempts(StaticInt.inc(workItem.getAttempts()));
          asWorkItemInternal(workItem).checkOut(checkoutTime, getInstanceNumber(), _config.getProgressInterval());
          _checkedOutItems.add(workItem);
        }
        firstItem = false;
      }
    }


    private void checkProcessHistoryId(boolean firstItem, WorkItem workItem) {
      if (firstItem) {
        // The batch keeps one process history ID only if every item shares it. Any mismatch sets
        // it to null, and it stays null. Objects.equals allows null IDs.
        _commonProcessHistoryId = workItem.getProcessHistoryID();
      } else if (!Objects.equals(_commonProcessHistoryId, workItem.getProcessHistoryID())) {
        _commonProcessHistoryId = null;
      }
    }

    private boolean failWorkItemIfRequired(WorkItem workItem, final Date checkoutTime) {
      boolean failed = false;

      // mark orphans with attempts count reaching MaxAttempts as failed

      // The currently checked out work items case
      if (asWorkItemInternal(workItem).isCheckedOut()
              && workItem.getAttempts() >= _config.getMaxAttempts()) {
        asWorkItemInternal(workItem).fail(checkoutTime,
                "Exceeded maximum number of attempts processing work item");
        // inform callback
        _worker.workItemFailed(workItem);
        failed = true;
        _numOrphansFailed++;
      }

      // Another edge case - a failed work item that still has a retrial time.
      // We reset the retrial time and skip it.
      else if (asWorkItemInternal(workItem).isFailed()) {
        _instrumentedLog.error("Failed work item " + workItem +
                " has non-null retrial date. Please use WorkItem.fail() instead of changing work item status.");
        // Clearing availableSince stops the failed item from being returned by the checkout query
        // again. It is skipped in this batch.
        workItem.setAvailableSinceAsLong(null);
        failed = true;
      }
      return failed;
    }

    private String dumpWorkItems() {
      if (_checkedOutItems.size() == 0) {
        return "";
      }

      final StringBuilder sb = new StringBuilder();
      sb.append("\n\t[");
      for (WorkItem wi : _checkedOutItems) {
        if (wi instanceof KeyableBean) {
          sb.append(((KeyableBean) wi).getPublicID());
        }
        sb.append(',');
      }
      sb.append("]");
      return sb.toString();
    }
  }

  private void waitOnWorkQueueWorkerControlLock(WorkQueueWorkerControl workerControl) {
    // Construct a query that selects the worker control row with this lock name and perform
    // a bulk update, setting its 'LastExecutionTime' to the current time.  This has the effect
    // of updating the row and thus getting a lock on it.  Other DWC's requesting such a row get
    // forced to wait on this caller.  Hence, this lock is perfect for limiting how many DWC's can
    // check out work items at a time.

    // bulk update query, no return entity type is needed
    final Query query = new QueryImpl<WorkQueueWorkerControl>(WorkQueueWorkerControl.TYPE.get());
    query.getPrimaryTableObject().getRestriction().compareEquals(WorkQueueWorkerControl.LOCKNAME_PROP.get(), workerControl.getLockName(), true);

    final Date systemTime = systemDateTime();
    final Map<IColumnPropertyInfo, Object> values = new HashMap<IColumnPropertyInfo, Object>();
    values.put(WorkQueueWorkerControl.LASTEXECUTIONTIME_PROP.get(), systemTime);

    if (_log.isTraceEnabled()) {
      _log.trace("DWC enter wait. locking control: " + query.getProcessor().toString());
    }

    final Stopwatch timer = Stopwatch.createStarted();

    // issue the bulk update SQL statement
    final int rows = DatabaseDependencies.getDatabaseEntityWriter().update(values, query);

    if (_log.isTraceEnabled()) {
      _log.trace("DWC exiting wait.  Updated rows=" + rows);
    }
    // Exactly one control row must match the lock name. Zero rows means the lock was not taken.
    if (rows != 1) { // fatal exception when rows != 1;
      throw new IllegalStateException("DWC failed to acquire workitem checkout lock for workqueue " + workerControl.getLockName() + ", rows = " + rows + ", delay = " + timer);
    }
  }

  /**
   * Checks if it is safe to check in a WorkItem: only when it becomes available
   * more than a minute after dbNow.
   */
  private boolean safeToCheckIn(WorkItem workItem, Date dbNow) {
    // 60000 ms is one minute.
    long timeToCheckWorkItemIn = 60000;
    Long availableSince = workItem.getAvailableSinceAsLong();
    if (availableSince == null) {
      availableSince = 0L;
    }
    // With dbNow 1_000_000_000 and availableSince 1_000_090_000 the gap is 90000 ms, so the item
    // is checked in. A null availableSince gives a negative gap and is never checked in.
    return (availableSince - dbNow.getTime() > timeToCheckWorkItemIn);
  }

  private void setServiceToken() {
    Key superUser = PLDependencies.getSuperUserIdentifier().getSystemServicesUserId();
    ServiceToken serviceToken = PLDependencies.getServiceTokenManager().createAuthenticatedToken(superUser);
    PLDependencies.getCommonDependencies().setServiceToken(serviceToken);

  }

  private boolean isConcurrentDataChangeException(String exceptionStackTrace) {
    // This relies on the stored text starting with the exception class name. handleWorkItemError
    // stores the ConcurrentDataChangeException cause itself rather than its wrapper. Truncation
    // keeps the head of the text, so the prefix survives.
    return exceptionStackTrace.startsWith(ConcurrentDataChangeException.class.getName());
  }

  private void updateTaskTimers(long workTime) {
    final long workElapsed = _task.getWorkElapsed() + workTime;
    final long taskStartTime = _task.getStartTime().getTime();
    _task.setWorkElapsed(workElapsed);
    // Management time is the wall time since task start minus the work time. A start of 0, now
    // 5000 and work 3200 give 1800.
    _task.setManagementElapsed((systemTimeMillis() - taskStartTime) - workElapsed);
  }

  private void commit(Bundle bundle) {
    try {
      bundle.commit();
    } catch (RuntimeException e) {
      _mBean.dbError(e);
      _intentionalLogger.logError("An error has occurred during a DB commit", e);
      throw e;
    }
  }
}
