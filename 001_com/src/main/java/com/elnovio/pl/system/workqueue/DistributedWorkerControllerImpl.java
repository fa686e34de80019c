/*
 * Runs one worker instance's loop over a database-backed work queue: check out a batch, process
 * its items one by one, then record the results. checkOutWorkItems runs
 * CheckOutWorkItemsInTXWithLock inside a system transaction. That lock serialises checkout on the
 * queue's control row, and the batch is filled first with new items and then with orphaned ones,
 * ordered by priority and creation time. processNextWorkItem walks the batch iterator, rereads
 * each item, runs the worker on it and deletes it on success or records the failure. Every item in
 * a batch updates the same InstrumentedWorkerTask row, which belongs to the InstrumentedWorker row
 * that start creates and shutdown closes. Call start before checkout or processing, and call
 * shutdown last to check in any unprocessed items.
 */
package com.elnovio.pl.system.workqueue;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.Keyable;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.util.CollectionUtil;
import com.elnovio.commons.util.StaticInt;
import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.domain.workqueue.InstrumentedWorker;
import com.elnovio.pl.domain.workqueue.InstrumentedWorkerTask;
import com.elnovio.pl.domain.workqueue.WorkItem;
import com.elnovio.pl.domain.workqueue.WorkQueueWorkerControl;
import com.elnovio.pl.domain.workqueue.impl.WorkItemImpl;
import com.elnovio.pl.domain.workqueue.impl.WorkQueueWorkerControlImpl;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.impl.ResultSetChunkingProcessor;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.ConcurrentDataChangeException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.system.transaction.Session;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;
import com.elnovio.pl.system.workqueue.tl.WorkItemStatusType;
import com.elnovio.util.ExceptionUtil;
import com.elnovio.util.GWRunnable;

import gw.api.database.IQueryBeanResult;
import gw.api.database.Query;
import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.system.PLConfigParameters;
import gw.api.util.CacheOutOfSyncException;
import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DistributedWorkerControllerImpl implements DistributedWorkerController {

  protected static LoggerCategory _log = PLLoggerCategory.WORK_QUEUE;
  protected static LoggerCategory _itemLog = PLLoggerCategory.WORK_QUEUE_ITEM;
  protected static LoggerCategory _instrumentedLog = PLLoggerCategory.WORK_QUEUE_INSTRUMENTED;

  private WorkQueue _workQueue;
  private final long _throttleInterval;
  private long _progressInterval;
  /**
   * Holds the last checked-out batch; it stays null until the first call to checkOutWorkItems.
   */
  private List _workItems;
  /**
   * Starts as an empty iterator, so hasMoreWorkItems is false and shutdown checks nothing in
   * before any checkout.
   */
  private Iterator _itemIterator = CollectionUtil.EMPTY_ITERATOR;
  private final int _instanceNumber;
  private InstrumentedWorker _instrumentation;
  /**
   * The open task row for the current batch; it is non-null only between a non-empty checkout and
   * markTaskCompleted or shutdown.
   */
  private InstrumentedWorkerTask _task;
  private DistributedWorker _worker;
  int _batchSize;
  /**
   * The retry limit is read once, when the controller is built, so later changes to the parameter
   * do not reach this instance.
   */
  private final int _retryLimit = PLConfigParameters.WorkItemRetryLimit.getValue();

  protected DistributedWorkerControllerImpl(
    WorkQueue workQueue,
    DistributedWorker worker,
    int batchSize,
    long progressInterval,
    long throttleInterval,
    int instanceNumber) {

    _worker = worker;
    _workQueue = workQueue;
    _batchSize = batchSize;
    _progressInterval = progressInterval;
    _throttleInterval = throttleInterval;
    _instanceNumber = instanceNumber;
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
    return _batchSize;
  }

  public long getThrottleInterval() {
    return _throttleInterval;
  }

  public long getProgressInterval() {
    return _progressInterval;
  }

  public int getInstanceNumber() {
    return _instanceNumber;
  }

  public void registerNotification() {
    // The heartbeat is skipped until start has created the instrumentation row.
    if (_instrumentation != null) {
      EntityBundle bundle = new EntityBundleImpl();
      // Adding the row to a new bundle gives a writable copy; the field is replaced with it so
      // later updates start from the committed state.
      _instrumentation = (InstrumentedWorker) bundle.add(_instrumentation);
      _instrumentation.setLastNotificationTime(DatabaseDependencies.getDatabase().getCurrentTimeFromDatabase());
      bundle.commit();
    }
  }

  // package access.
  InstrumentedWorker getInstrumentation() {
    // Reloads the row from a fresh bundle so callers see its current database state; this fails if
    // start has not yet set _instrumentation.
    _instrumentation = (InstrumentedWorker) new EntityBundleImpl().loadBean(_instrumentation.getId());
    return _instrumentation;
  }

  /**
   * Check out a batch of work items from the work queue.
   *
   * @return true if items were checked out, false otherwise.
   */
  public boolean checkOutWorkItems() {

    int max = getBatchSize();//items to checkout
    String wqName = getWorkItemEntityType().getRelativeName();
    WorkQueueWorkerControl p = WorkQueueWorkerControlImpl.getOrCreateInstance(wqName);
    Date dbNow = DatabaseDependencies.getDatabase().getCurrentTimeFromDatabase();

    // A fresh runnable per call, so the adopted and failed orphan counts cover only this batch.
    CheckOutWorkItemsInTXWithLock checkout = new CheckOutWorkItemsInTXWithLock(p, max, dbNow);
    try {
      if (_log.isTraceEnabled())
        _log.trace("DWC for queue " + getQueueName() +
          " attempting to checkout a maximum of " + getBatchSize() + " work items.");

      // The checkout runs inside a transaction so that the control-row lock and all checkout
      // updates commit together.
      ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(checkout));
      _workItems = checkout.getCheckedOutItems();
      if (!_workItems.isEmpty() || _log.isDebugEnabled())
        _log.trace("DWC checked out " + _workItems.size() + " work items.");
      _itemIterator = _workItems.iterator();
      // A task row is created only for a non-empty batch, which leaves _task null when nothing was
      // checked out.
      if (!_workItems.isEmpty()) {
        EntityBundle bundle = new EntityBundleImpl();
        _task = (InstrumentedWorkerTask) InstrumentedWorkerTask.TYPE.newInstance(bundle);
        _task.setInstrumentedWorker(_instrumentation);
        _task.setWorkitemsCheckedOut(StaticInt.get(_workItems.size()));
        _task.setOrphansAdopted(StaticInt.get(checkout.getNumOrphansAdopted()));
        _task.setOrphansFailed(StaticInt.get(checkout.getNumOrphansFailed()));
        // The task's batch job comes from the first item and is cleared later if any item in the
        // batch belongs to a different process history.
        _task.setInstrumentedBatchJob(((WorkItem) _workItems.get(0)).getProcessHistory());
        _task.setStartTime(dbNow);
        bundle.commit();
        if (_instrumentedLog.isTraceEnabled())
          _instrumentedLog.trace("DWC Instrumented worker=" + _instrumentation.getID() +
            " - work items=" + _workItems.size() + " adopted=" + checkout.getNumOrphansAdopted() +
            " failed=" + checkout.getNumOrphansFailed());
      }
      return hasMoreWorkItems();
    }
    catch (TransactionException e) {
      _log.warn("DW for queue " + getQueueName() + " failed to checkout work items.", e);
      // The checked exception is logged and rethrown unchecked, so a failed checkout ends the
      // caller's loop instead of returning false.
      throw new RuntimeException("DW for queue " + getQueueName() + " failed to checkout work items.", e);
    }
  }

  public boolean hasMoreWorkItems() {
    return _itemIterator.hasNext();
  }

  /**
   * Precondition: hasMoreWorkItems must be true, or next throws. Once the last item of the batch
   * is done, the task is completed and the thread sleeps for the throttle interval before
   * returning.
   */
  public void processNextWorkItem(WorkQueueProfiler wqProfiler) {
    WorkItem wi = (WorkItem) _itemIterator.next();
    try {
      maybeEnterProfiling(wi, wqProfiler);
      processWorkItem(wi);
      if (!hasMoreWorkItems()) {
        markTaskCompleted(wqProfiler);
        rescheduleThreadAndMaybeThrottle();
      }
    }
    finally {
      // Profiling is exited even when processing throws; getInstrumentation rereads the worker row
      // for that call.
      maybeExitProfiling(wqProfiler);
    }
  }

  private void maybeEnterProfiling(WorkItem wi, WorkQueueProfiler wqProfiler) {
    wqProfiler.maybeEnterProfiling(wi);
  }

  private void maybeExitProfiling(WorkQueueProfiler wqProfiler) {
    EntityBundle bundle = new EntityBundleImpl();
    wqProfiler.maybeExitProfiling(bundle, getInstrumentation());
    bundle.commit();
  }

  private void processWorkItem(WorkItem wi) {
    // The label is built before the reread below so a log line can still name the item if the
    // reread finds nothing.
    String label =
      wi.getEntityIntrinsicType().getRelativeName() +
      (wi instanceof Keyable ? ":" + ((Keyable) wi).getId() : "#" + wi.hashCode());
    //refresh.
    wi = (WorkItem) new EntityBundleImpl(DatabaseDependencies.getEntitySource()).loadBean(((KeyableBean) wi).getId());
    // A null reread means the row no longer exists, so there is nothing left to process.
    if (wi == null) {
      _itemLog.trace("DWC failed to re read WorkItem " + label + ".");
      return;
    }

    // The item belongs to this instance only if its checkout name matches the one built from this
    // instance number. Otherwise another instance has taken it and processing it here would
    // duplicate work.
    boolean isCheckedOutByMe = WorkItemImpl.getCheckedOutByName(getInstanceNumber()).equals(wi.getCheckedOutBy());
    if (_itemLog.isTraceEnabled())
      _itemLog.trace("DWC - process WorkItem " + label + " isCheckedOutByMe=" + isCheckedOutByMe);
    if (!isCheckedOutByMe) {
      _itemLog.info("DWC on " + label + ": skipping");
      return;
    }
    EntityBundle bundle = new EntityBundleImpl();

    // The task row is enlisted in this item's bundle, so its counters commit together with the
    // item's outcome.
    _task = (InstrumentedWorkerTask) bundle.add(_task);

    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.WORKER_PROCESS_WORK_ITEM);
    try {
      if (_itemLog.isTraceEnabled())
        _itemLog.trace("DWC process WorkItem " + label + ".");

      _worker.processWorkItem(wi);
      // On success the work item is deleted in the same commit that raises the processed count.
      bundle.remove((KeyableBean) wi);
      _task.setWorkitemsProcessed(StaticInt.inc(_task.getWorkitemsProcessed()));
      if (_itemLog.isTraceEnabled())
        _itemLog.trace("DWC processed WorkItem " + label + ".");
      // If an item's process history differs from the batch job the task recorded, the task's
      // batch job is cleared so the task is not linked to a single job.
      if ((_task.getInstrumentedBatchJobID() != null) &&
        (!_task.getInstrumentedBatchJobID().equals(wi.getProcessHistoryID())))
        _task.setInstrumentedBatchJob(null);
    }
    catch (CacheOutOfSyncException coos) {
      // Nothing is written to the item, but the task row is still committed below; the item stays
      // checked out until its checkout expires.
      _itemLog.info("DWC on " + label + ": " + coos.getMessage() +
                    ".  It will be left on the queue until its checkout time expires and then retried.");
    }
    catch (Throwable t) {
      // The item is added back to the bundle so its exception text can be saved even when the
      // worker failed partway through.
      wi = (WorkItem) bundle.add((KeyableBean) wi);
      wi.setException(ExceptionUtil.getStackTrace(t));
      _task.setWorkitemsFailed(StaticInt.inc(_task.getWorkitemsFailed()));
      
      // A concurrent data change is treated as retryable: the item is checked back in and its
      // retry count is raised instead of leaving it checked out.
      if (t instanceof ConcurrentDataChangeException) {
        wi.checkIn(DatabaseDependencies.getDatabase().getCurrentTimeFromDatabase());
        wi.setNumRetries(StaticInt.inc(wi.getNumRetries()));
        if (DistributedWorkerConfig.INSTANCE.getLogRetryableCDCEsAtDebugLevel(_workQueue)) {
          // With debug-level logging configured, an error is logged only once retries pass the
          // limit. For example, with a limit of 3 and numRetries 5, the message reports 2 retries
          // over.
          if (wi.getNumRetries() > _retryLimit) {
            int retryDif = wi.getNumRetries() - _retryLimit;
            _itemLog.error("DWC hit ConcurrentDataChangeException processing WorkItem " + label + 
                ". Retried " + retryDif + " times over the WorkItemRetryLimit of " + _retryLimit + ".", t);
            _worker.logStackTraceForWorkItem(wi, t);
          } else
            _itemLog.debug("DWC hit ConcurrentDataChangeException processing WorkItem " + label +
                ". Retried " + wi.getNumRetries() + " times.", t);
        } else {
          _itemLog.error("DWC hit exception processing WorkItem " + label + ".", t);
          _worker.logStackTraceForWorkItem(wi, t);
        }
      } else {
        _itemLog.error("DWC hit exception processing WorkItem " + label + ".", t);
        _worker.logStackTraceForWorkItem(wi, t);
      }
    }
    finally {
      Profiler.pop(profilerFrame);
    }
    // This runs after the profiler frame is popped, on every path except the two early returns. It
    // saves the deletion, the failure details and the task counters.
    bundle.commit();
  }

  private void markTaskCompleted(WorkQueueProfiler wqProfiler) {
    // Without an open task there is nothing to complete, for example after an empty checkout.
    if (_task != null) {
      EntityBundleImpl bundle = new EntityBundleImpl();
      _task = (InstrumentedWorkerTask) bundle.add(_task);

      Date dbNow = DatabaseDependencies.getDatabase().getCurrentTimeFromDatabase();
      _task.complete(dbNow);
      if (wqProfiler != null) {
        wqProfiler.maybeExitProfiling(bundle, _task);
      }
      else {
        // A null profiler is accepted only under tests; in other runs the assertion flags it when
        // assertions are enabled.
        assert InitTab.isRunningTests() : "Should only be null when running tests";
      }
      bundle.commit();
      // Clearing the task stops shutdown from completing it a second time.
      _task = null;
    }

  }

  /**
   * The pause length comes from the throttle interval; an interrupt only cuts the pause short.
   */
  private void rescheduleThreadAndMaybeThrottle() {
    try {
      //sleep for the throttle interval before the next batch
      Thread.sleep(getThrottleInterval());
    }
    catch (InterruptedException ignore) {
    }
  }

  public void start() {
    if (_log.isTraceEnabled())
      _log.trace("DWC - start.");
    // The token is set before any bundle commits, so all later writes run as the system services
    // user.
    setServiceToken();
    EntityBundle bundle = new EntityBundleImpl();
    _instrumentation = (InstrumentedWorker) InstrumentedWorker.TYPE.newInstance(bundle);
    _instrumentation.setAppServerName(InitTab.getInstance().getEnvironment().getServerId());
    BatchProcessType queueType = getQueueType();
    _instrumentation.setWorkQueueID(queueType);
    _instrumentation.setInstanceNumber(getInstanceNumber());
    // Database time is used here rather than the local clock, so the start and notification times
    // match the clock that checkout and heartbeats use.
    Date dbNow = DatabaseDependencies.getDatabase().getCurrentTimeFromDatabase();
    _instrumentation.setStartTime(dbNow);
    _instrumentation.setLastNotificationTime(dbNow);
    bundle.commit();
    if (_instrumentedLog.isTraceEnabled())
      _instrumentedLog.trace("DWC - start.  Committed.  Instrumented worker=" + _instrumentation.getID());
  }

  public void shutdown() {
    if (_log.isTraceEnabled())
      _log.trace("DWC - shutdown.  Instrumented worker=" + _instrumentation.getID());
    Date dbNow = DatabaseDependencies.getDatabase().getCurrentTimeFromDatabase();

    EntityBundle bundle = new EntityBundleImpl();
    // Items checked out but not yet processed are checked back in, so other instances can take
    // them.
    while (_itemIterator.hasNext()) {
      WorkItem workItem = (WorkItem) _itemIterator.next();
      workItem = (WorkItem) bundle.add((KeyableBean) workItem);
      workItem.checkIn(dbNow);
    }
    _instrumentation = (InstrumentedWorker) bundle.add(_instrumentation);
    _instrumentation.setEndTime(dbNow);

    if (_task != null) {
      _task = (InstrumentedWorkerTask) bundle.add(_task);
      _task.complete(dbNow);
      _task = null;
    }

    // One commit saves the check-ins, the worker's end time and the task completion together.
    bundle.commit();
    if (_instrumentedLog.isTraceEnabled())
      _instrumentedLog.trace("DWC - shutdown.  Committed.  Instrumented worker=" + _instrumentation.getID());
  }

  //package access-----------
  List<WorkItem> getWorkItems() {
    return _workItems;
  }

  private void setServiceToken() {
    Key superUser = PLDependencies.getSuperUserIdentifier().getSystemServicesUserId();
    ServiceToken serviceToken = PLDependencies.getServiceTokenManager().createAuthenticatedToken(superUser);
    PLDependencies.getCommonDependencies().setServiceToken(serviceToken);
  }

  /**
   * Runs inside the checkout transaction and fills _checkedOutItems. The field values are read by
   * checkOutWorkItems after the transaction has run.
   */
  private class CheckOutWorkItemsInTXWithLock implements GWRunnable {

    private WorkQueueWorkerControl _p;
    private int _max;
    private int _numOrphansAdopted = 0;
    private int _numOrphansFailed = 0;
    private List<WorkItem> _checkedOutItems = new ArrayList<WorkItem>();
    Date _dbNow;

    /**
     * The database time is passed in so that checkout timestamps match the task's start time.
     */
    CheckOutWorkItemsInTXWithLock(WorkQueueWorkerControl p, int max, Date dbNow) {
      _p = p;
      _max = max;
      _dbNow = dbNow;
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

    public void run() throws Exception {

      ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.WORKER_CHECKOUT_WORK_ITEMS);
      try {
        // Both queries use the same time and progress interval, so orphaned and new items are
        // judged against the same point in time.
        Query orphanedWorkItemQuery = _workQueue.findOrphanedWorkItems(_dbNow, _progressInterval);
        Query newWorkItemQuery = _workQueue.findNewWorkItems(_dbNow, _progressInterval);

        // Check to see if there are items to process
        boolean hasWork =
                !newWorkItemQuery.select().isEmpty() ||
                !orphanedWorkItemQuery.select().isEmpty();

        if (hasWork) {
          // Updating the queue's control row takes a row lock held until this transaction ends, so
          // checkouts for the same queue run one at a time.
          waitOnWorkQueueWorkerControlLock(_p);
          Session session = ServerDependencies.getTransactionManager().getSession();
          EntityBundle eb = session.getBundle();

          populateWithNewItems(eb, _max, newWorkItemQuery);
          // New items get first claim on the batch and orphans fill what is left. For example,
          // with a maximum of 10 and 7 new items checked out, at most 3 orphans are adopted.
          int remaining = _max - _checkedOutItems.size();
          populateWithOrphanItems(eb, remaining, orphanedWorkItemQuery);

          if (_log.isDebugEnabled())
            _log.debug("DWC checked out " + _checkedOutItems.size() + " items." + dumpWorkItems());
        }
      }
      finally {
        Profiler.pop(profilerFrame);
      }
    }

    private void populateWithOrphanItems(EntityBundle eb, int remaining, Query query) {
      Iterator<WorkItem> iterator = getSortedChunkedIterator(remaining, query);
      // The counter i advances only for items actually checked out, so items marked failed do not
      // use up batch slots.
      for (int i = 0; i < remaining && iterator.hasNext();) {
        WorkItem workItem = iterator.next();
        if (_log.isDebugEnabled())
          _log.debug("DWC picked up orphan item on " + _workQueue.getQueueName() + " [" + workItem.getDisplayName() + "] " +
            "lastUpdate=" + workItem.getLastUpdateTime() + " " +
            "numRetries=" + workItem.getNumRetries());
        workItem = (WorkItem) eb.add((KeyableBean) workItem);
        // An orphan that has already reached the retry limit is marked failed and handed to the
        // worker instead of being retried.
        if (workItem.getNumRetries() >= _retryLimit) {
          workItem.setStatus(WorkItemStatusType.TC_FAILED.get());
          workItem.setLastUpdateTime(_dbNow);
          _worker.workItemFailed(workItem);
          _numOrphansFailed++;
        }
        else {
          // Adopting an orphan counts as a retry, so an item that is orphaned again and again
          // moves toward the failure limit.
          workItem.setNumRetries(StaticInt.inc(workItem.getNumRetries()));
          workItem.checkOut(_dbNow, getInstanceNumber());
          _checkedOutItems.add(workItem);
          _numOrphansAdopted++;
          i++;
        }
      }
    }

    private void populateWithNewItems(EntityBundle eb, int remaining, Query query) {
      Iterator<WorkItem> iterator = getSortedChunkedIterator(remaining, query);
      // As with orphans, only checked-out items advance i toward the remaining count.
      for (int i = 0; i < remaining && iterator.hasNext();) {
        WorkItem workItem = iterator.next();
        workItem = (WorkItem) eb.add((KeyableBean) workItem);
        // New items are allowed twice the limit plus one: with a limit of 3, an item fails here
        // once numRetries reaches 7.
        if (workItem.getNumRetries() >= (_retryLimit * 2) + 1) {
          workItem.setStatus(WorkItemStatusType.TC_FAILED.get());
          workItem.setLastUpdateTime(_dbNow);
          workItem.setException("Exceeded maximum number of attempts");
          _worker.workItemFailed(workItem);
          // New items that fail here are added to the same failed count as orphans.
          _numOrphansFailed++;
        }
        else {
          workItem.checkOut(_dbNow, getInstanceNumber());
          _checkedOutItems.add(workItem);
          i++;
        }
      }
    }

    /**
     * Used only for debug logging. It lists public IDs with a comma after each, and an item that
     * is not a KeyableBean adds only its comma.
     */
    private String dumpWorkItems() {
      if (_checkedOutItems.size() == 0)
        return "";
      StringBuilder sb = new StringBuilder();
      sb.append("\n\t[");
      for (WorkItem wi : _checkedOutItems) {
        if (wi instanceof KeyableBean) {
          sb.append(((KeyableBean)wi).getPublicID());
        }
        sb.append(',');
      }
      sb.append("]");
      return sb.toString();
    }
  }

  /**
   * Orders the results by priority, highest first, then by creation time, oldest first. The chunk
   * size is set to the number of items wanted, so only about one batch of rows is fetched at a
   * time.
   */
  private Iterator<WorkItem> getSortedChunkedIterator(int max, Query q) {

    IEntityType type = getWorkItemEntityType();

    IQueryBeanResult<WorkItem> p = q.select();
    p.orderByDescending(WorkItem.PRIORITY_DYNPROP.get(type)).
      thenBy(WorkItem.CREATIONTIME_DYNPROP.get(type));
    p.setChunkingProcessor(new ResultSetChunkingProcessor(max));
    return p.iterator();
  }

  /**
   * The local clock is used because only the row update matters, not the exact value written.
   */
  private void waitOnWorkQueueWorkerControlLock(WorkQueueWorkerControl p) {
    //kind of need an update not an exact read.
    Date now = PLDependencies.getSystemClock().getDateTime();
    com.elnovio.pl.system.database.Query q = new QueryImpl(WorkQueueWorkerControl.TYPE.get());
    //first restriction is on the table.
    q.getPrimaryTableObject().getRestriction().
      compareEquals(WorkQueueWorkerControl.WORKQUEUENAME_PROP.get(),
                    p.getWorkQueueName(), true);
    Map values = new HashMap();
    values.put(WorkQueueWorkerControl.LASTEXECUTIONTIME_PROP.get(), now);

    if (_log.isTraceEnabled())
      _log.trace("DWC enter wait. locking control: " + q.getProcessor().toString());

    // The update changes only the last execution time, but it blocks until any other transaction
    // holding this row commits.
    int rows = DatabaseDependencies.getDatabaseEntityWriter().update(values, q);

    if (_log.isTraceEnabled())
      _log.trace("DWC exiting wait.  Updated rows=" + rows);

    // Exactly one control row is expected per queue name; checkOutWorkItems obtains it from
    // getOrCreateInstance before this runs.
    if (rows != 1)
      throw new IllegalStateException("DWC update failed.  Rows=" + rows);

  }
}
