package com.elnovio.pl.system.workqueue;

import com.google.common.collect.ImmutableMap;
import com.elnovio.pl.domain.workqueue.impl.InstrumentedWorkerTaskInternalMethods;
import com.elnovio.pl.system.database.DatabaseDependencies;

import entity.FrozenSetMember;
import entity.InstrumentedWorkerTask;
import entity.KeyableBean;
import entity.StandardWorkItem;
import entity.WorkItem;

import gw.api.database.DBFunction;
import gw.api.database.InOperation;
import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.database.Table;
import gw.api.util.TypeUtil;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.pl.util.ArgCheck;
import gw.processes.BatchProcess;
import gw.processes.WorkQueueInstrumentationFieldType;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import javax.management.MalformedObjectNameException;

import typekey.BatchProcessType;
import typekey.BatchProcessTypeUsage;
import typekey.WorkItemStatusType;

/**
 * Base type for a work queue whose writer turns entities of type E into work items of type W. Two
 * queues are equal only when they are the same class with the same queue type and work item type.
 */
public abstract class WorkQueue<E, W extends WorkItem> {

  private final BatchProcessType _queueType;
  private final IEntityType _workitemType;
  private final WorkQueueMBean _mBean;

  protected WorkQueue(final BatchProcessType batchProcessType) {
    this(batchProcessType, StandardWorkItem.TYPE.get());
  }

  protected WorkQueue(final BatchProcessType queueType, final IEntityType workitemType) {
    ArgCheck.nonNull(queueType, "queueType");
    ArgCheck.nonNull(workitemType, "workitemType");
    _queueType = queueType;
    _workitemType = workitemType;
    try {
      _mBean = new WorkQueueMBean(queueType);
    } catch (MalformedObjectNameException e) {
      throw new RuntimeException("Cannot instantiate WorkQueueMBean", e);
    }
    // Rule: the work item type must be neither retireable nor versionable, or construction fails
    // with IllegalArgumentException.
    if(workitemType.isRetireable() || workitemType.isVersionable()) {
      throw new IllegalArgumentException(workitemType.getName() + " must be \"keyable\".");
    }
  }

  public BatchProcessType getQueueType() {
    return _queueType;
  }

  public WorkQueueMBean getMBean() {
    return _mBean;
  }

  public IEntityType getWorkItemType() {
    return _workitemType;
  }

  public String getQueueName() {
    return getQueueType().getCode();
  }

  public String getLockName() {
    // The lock name is the same as the queue name.
    return getQueueType().getCode();
  }

  /**
   * Indicates whether this WorkQueue writer needs an argument.
   *
   * @return true if the writer needs an argument; false if not.
   */
  public boolean doesWriterNeedsArgument() {
    // We determine this by looking at the categories of the typekey associated with this queue.
    // If you don't want this behavior and want to control it yourself, override this method.
    return !_queueType.hasCategory(BatchProcessTypeUsage.TC_UIRUNNABLE.get());
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Uses getClass rather than instanceof, so a subclass never equals its parent even when both
    // types match.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    final WorkQueue workQueue = (WorkQueue) o;

    return _queueType.equals(workQueue._queueType) &&
        _workitemType.equals(workQueue._workitemType);
  }

  @Override
  public int hashCode() {
    int result = _queueType.hashCode();
    result = 31 * result + _workitemType.hashCode();
    return result;
  }


  /**
   * Given a StandardWorkItem, loads the bean of the given type that is the target of the work item.
   */
  protected final <T extends KeyableBean> T loadBeanFromStandardItem(StandardWorkItem workItem, IEntityType targetType, Bundle bundle) {
    //noinspection unchecked
    return (T) bundle.loadBean(new Key(targetType, workItem.getTarget()));
  }

  /**
   * Get a BatchProcess that, when executed, will write workitems into the queue specified by calling
   * WorkQueue.getQueueType().  The default implementation creates a WorkQueueWriterBatchProcess from the
   * finder and the work item creator.  It is possible to override this method to provide a more custom
   * implementation if desired.
   *
   * @param args any parameters that may be necessary for the finder that will provide the entities
   * to be processed via work items.
   *
   * @return The BatchProcess that can be used to execute this work queue
   */
  public BatchProcess createBatchProcess(Object ... args) {
    // The default getFinder always throws UnsupportedOperationException, so a subclass must
    // override getFinder or this method.
    return new WorkQueueWriterBatchProcess<>(getQueueType(), getFinder(args), getWorkItemCreator());
  }

  /**
   * Provides an instance of the work item creator that can create work items of type W.
   *
   * @return The work item creator.
   */
  public WorkItemCreator<E, W> getWorkItemCreator() {
    //noinspection unchecked
    return (WorkItemCreator<E, W>) (WorkItemCreator) StandardWorkItemCreator.INSTANCE;
  }

  /**
   * Provides the entity finder you want to use to find the objects that will populate work items.
   * Note that if you override createBatchProcess to return a custom BatchProcess, this method
   * will be ignored if it is not directly used within the implementation of your custom
   * BatchProcess.
   */
  public WorkQueueTargetFinder<E> getFinder(Object ... args) {
    throw new UnsupportedOperationException("Not implemented");
  }

  /**
   * Returns a worker for use with this work queue.
   *
   * @return A worker for use with this work queue.
   */
  public abstract DistributedWorker<W> createWorker();

  /**
   * Returns the instrumentation aspect keys, along with their data types.
   *
   * @return The instrumentation aspect keys.
   */
  public Map<String, WorkQueueInstrumentationFieldType> getInstrumentationFields() {
    // By default the queue reports no instrumentation fields. The returned map is immutable.
    return ImmutableMap.of();
  }

  /**
   * Returns the query used to find work items to check out.
   */
  public final Query<W> findWorkItemsToCheckout(Date dbNow) {
    IEntityType workItemType = getWorkItemType();
    Query<W> q = createQuery(workItemType);

    // Filters out not yet available work items
    q.compare(WorkItem.AVAILABLESINCE_DYNPROP.get(workItemType), Relop.LessThanOrEquals, BigDecimal.valueOf(dbNow.getTime()));

    // Filter out FrozenSetMember from frozen sets
    if (TypeUtil.isNominallyOrStructurallyAssignable(FrozenSetMember.TYPE.get(), workItemType)) {
      // Comparing to null keeps only items whose FrozenSet is unset.
      q.compare(FrozenSetMember.FROZENSET_DYNPROP.get(workItemType), Relop.Equals, null);
    }

    // The hook runs after the base filters, so overrides can only narrow the result further.
    modifyFindWorkItemQuery(q, dbNow);

    return q;
  }

  /**
   * Allows modification of the query used to find work items to check out.
   */
  protected void modifyFindWorkItemQuery(Query<W> query, Date dbNow) {
  }

  /**
   * Excludes work items that share the value of the given column with a work item that is
   * currently checked out and active.
   */
  protected void modifyFindWorkItemQueryAffinityOnColumn(Query<W> query, Date dbNow, ILinkPropertyInfo prop) {
    // Builds "prop NOT IN (subselect of prop)" over the same work item type. Candidates whose
    // column value matches an active item are dropped.
    Table<W> activeSubSelect = query.subselect(prop, InOperation.CompareNotIn, prop);
    // Nulls are removed from the subselect because SQL NOT IN against a list containing NULL
    // matches no row at all.
    activeSubSelect.compare(prop, Relop.NotEquals, null);
    // Status is compared by the typekey's numeric database ID, passed in as a constant.
    DBFunction checkedConst = DBFunction.Constant(DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID(WorkItemStatusType.TC_CHECKEDOUT.get()));
    activeSubSelect.compare(WorkItem.STATUS_DYNPROP.get(getWorkItemType()), Relop.Equals, checkedConst);
    // A checked-out item counts as active only while its AvailableSince is still in the future.
    // Once it is reset to now or earlier, it no longer blocks other items.
    activeSubSelect.compare(WorkItem.AVAILABLESINCE_DYNPROP.get(getWorkItemType()), Relop.GreaterThan, BigDecimal.valueOf(dbNow.getTime()));
    activeSubSelect.compare(WorkItem.EXCEPTION_DYNPROP.get(getWorkItemType()), Relop.Equals, null);
  }

  protected final Query<W> createQuery(IEntityType workItemType) {
    Query<W> q = Queries.createQuery(workItemType);
    // This is an identity check on the exact StandardWorkItem type. Only that type is filtered by
    // queue type; every row of any other work item type is a candidate.
    if (workItemType == StandardWorkItem.TYPE.get()) {
      q.compare(StandardWorkItem.QUEUETYPE_PROP.get(), Relop.Equals, getQueueType());
    }
    return q;
  }

  /**
   * Asks the work queue implementation what to do when a worker throws an exception while
   * processing a work item.  Note that the default implementation is to return <code>false</code>.
   *
   * @param workItem               The work item that caused the exception.
   * @param exception              The exception that was thrown by the worker.
   * @param consecutiveExceptions  The number of consecutive exceptions thrown.
   * @return true if the work item should be retried, false otherwise.
   */
  public boolean handleException(W workItem, Throwable exception, int consecutiveExceptions) {
    // By default an item is never retried, whatever the number of consecutive exceptions.
    return false;
  }

  protected InstrumentedWorkerTask[] findRunningWorkerTasks() {
    return InstrumentedWorkerTaskInternalMethods.Finder.findRunningTasksForQueue(this);
  }

}
