package com.elnovio.pl.system.workqueue;

import com.google.common.collect.ImmutableMap;
import com.elnovio.pl.domain.workqueue.impl.InstrumentedWorkerTaskInternalMethods;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;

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

import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

import typekey.BatchProcessType;
import typekey.BatchProcessTypeUsage;
import typekey.WorkItemStatusType;

/**
 * <p/>
 * To add new type of work queue, extend this class and program against public interface of this class only.
 * <p/>
 * If no workitem subtype is specified, the standard StandardWorkItem subtype is used.
 *
 * @param E -- entity for which was a task produced
 * @param W -- type of work item this task produces
 */
public abstract class WorkQueue<E, W extends WorkItem> {
  private final BatchProcessType _queueType;
  private final IEntityType _workitemType;
  private final WorkQueueMBean _mBean;

  protected WorkQueue(BatchProcessType batchProcessType) {
    this(batchProcessType, StandardWorkItem.TYPE.get());
  }

  /**
   * Both types are required. A malformed MBean object name surfaces as a RuntimeException.
   */
  protected WorkQueue(BatchProcessType queueType, IEntityType workitemType) {
    ArgCheck.nonNull(queueType, "queueType");
    ArgCheck.nonNull(workitemType, "workitemType");
    _queueType = queueType;
    _workitemType = workitemType;
    try {
      _mBean = new WorkQueueMBean(queueType);
    } catch (MalformedObjectNameException e) {
      throw new RuntimeException("Cannot instantiate WorkQueueMBean", e);
    }

    //prevent versionable & retireable entities
    if (workitemType.isRetireable() || workitemType.isVersionable()) {
      throw new IllegalArgumentException(workitemType.getName() + " must be \"keyable\".");
    }

    /**
     * Always enable SLF4J intentional logging for Marker associated with this WorkQueue.
     */
    PLDependencies.getIntentionalLoggingConfiguration().initializeStateForMarkerSync(this.getMarker(), false);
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

  /**
   * The lock name is the same as the queue name, which is the type code.
   */
  public String getLockName() {
    return getQueueType().getCode();
  }

  /**
   * True unless the queue type carries the UI-runnable category.
   */
  public boolean doesWriterNeedsArgument() {
    // we use hasCategory because that doesn't rely on domain type system
    return !_queueType.hasCategory(BatchProcessTypeUsage.TC_UIRUNNABLE.get());
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Exact class comparison, so two different subclasses with the same queue and item types are
    // not equal.
    if ((o == null) || (getClass() != o.getClass())) {
      return false;
    }

    WorkQueue that = (WorkQueue) o;

    return _queueType.equals(that._queueType) && _workitemType.equals(that._workitemType);
  }

  @Override
  public int hashCode() {
    int result = _queueType.hashCode();
    result = (31 * result) + _workitemType.hashCode();
    return result;
  }

  /**
   * This method is used by worker implementations to load target object from StandardWorkItem
   *
   * @param workItem The StandardWorkItem
   * @param <T>      The expected target type of the work item
   * @return Object as KeyableBean instance
   */
  protected final <T extends KeyableBean> T loadBeanFromStandardItem(StandardWorkItem workItem, IEntityType targetType,
                                                                     Bundle bundle) {
    // Unchecked cast; a wrong T fails with ClassCastException where the caller assigns the result.
    return (T) bundle.loadBean(new Key(targetType, workItem.getTarget()));
  }

  /**
   * Called while creating a work item writer.
   * Provide implementation in subclasses or leverage {@see getFinder}
   *
   * @return -- an instance of WorkQueueWriterBatchProcess to find and write workitems
   * @see #getFinder
   * @see WorkQueueWriterBatchProcess
   */
  @SuppressWarnings("UnusedDeclaration") //user could provide his own implementation of WorkQueueBatchProcessWriter
  public BatchProcess createBatchProcess(Object... args) {
    // Relies on getFinder, which throws UnsupportedOperationException unless a subclass overrides
    // it.
    return new WorkQueueWriterBatchProcess<E, W>(getQueueType(), getFinder(args), getWorkItemCreator());
  }

  /**
   * Return a class that creates W workitems from E targets.
   * Override this method in your workqueue implementation to provide your custom creator.
   */
  public WorkItemCreator<E, W> getWorkItemCreator() {
    // The cast through the raw type lets the single shared creator serve any E and W.
    return (WorkItemCreator<E, W>) (WorkItemCreator) StandardWorkItemCreator.INSTANCE;
  }

  /**
   * Override this method in your workqueue implementation to provide your own finder
   */
  public WorkQueueTargetFinder<E> getFinder(Object... args) {
    throw new UnsupportedOperationException("Not implemented");
  }

  /**
   * This method must be overridden by subclasses.
   *
   * @return -- an instance of DistributedWorker to perform work items processing
   */
  public abstract DistributedWorker<W> createWorker();

  /**
   * Override this method in your work queue implementation to provide custom instrumentation fields for the UI
   * @return a Map of {@link DistributedWorker} field names to {@link WorkQueueInstrumentationFieldType}s
   */
  public Map<String, WorkQueueInstrumentationFieldType> getInstrumentationFields() {
    return ImmutableMap.of();
  }

  public final Query<W> findWorkItemsToCheckout(Date dbNow) {
    IEntityType workItemType = getWorkItemType();
    Query<W> q = createQuery(workItemType);
    // Only items whose availableSince, held as epoch milliseconds, is at or before the database
    // time are eligible; later values are not yet due.
    q.compare(WorkItem.AVAILABLESINCE_DYNPROP.get(workItemType), Relop.LessThanOrEquals, BigDecimal.valueOf(dbNow.getTime()));

    //In case this IEntityType implements FrozenSetMember, only select items that are not in a frozen set.
    if (TypeUtil.isNominallyOrStructurallyAssignable(FrozenSetMember.TYPE.get(), workItemType)) {
      // Members of a frozen set are never checked out.
      q.compare(FrozenSetMember.FROZENSET_DYNPROP.get(workItemType), Relop.Equals, null);
    }

    // The subclass hook runs last, after the standard restrictions are in place.
    modifyFindWorkItemQuery(q, dbNow);
    return q;
  }

  /**
   * Override this method if you want to add post-template-based changes to the query used to find WorkItems.
   * @param query The query sent to the database to get WorkItems.
   * @param dbNow The timestamp as returned by the databse in effect at the beginning of the query.
   */
  protected void modifyFindWorkItemQuery(Query<W> query, Date dbNow){
    //DO NOTHING
  }

  /**
   * Modifies the row-selection Query to filter out IDs that are being used by worker threads
   * on the SAME column across all cluster nodes.
   *
   * @param query -- query to be run on workitem table
   * @param dbNow -- current database time
   */
  protected void modifyFindWorkItemQueryAffinityOnColumn(Query<W> query, Date dbNow, ILinkPropertyInfo prop) {
    //Filter out any WorkItem rows that are IN Q1 (the row set that are already CHECKEDOUT)
    Table<W> activeSubSelect = query.subselect(prop, InOperation.CompareNotIn, prop);
    // Nulls are dropped from the subselect, since a null in a NOT IN list would make the
    // comparison exclude every row.
    activeSubSelect.compare(prop, Relop.NotEquals, null);
    DBFunction checkedConst = DBFunction.Constant(DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID(
        WorkItemStatusType.TC_CHECKEDOUT.get()));
    activeSubSelect.compare(WorkItem.STATUS_DYNPROP.get(getWorkItemType()), Relop.Equals, checkedConst);
    activeSubSelect.compare(WorkItem.AVAILABLESINCE_DYNPROP.get(getWorkItemType()), Relop.GreaterThan,
        BigDecimal.valueOf(dbNow.getTime()));
    activeSubSelect.compare(WorkItem.EXCEPTION_DYNPROP.get(getWorkItemType()), Relop.Equals, null);
  }

  protected final Query<W> createQuery(IEntityType workItemType) {
    Query<W> q = Queries.createQuery(workItemType);
    // StandardWorkItem rows are shared by many queues, so only that type is filtered by queue
    // type; other item types are not.
    if (workItemType == StandardWorkItem.TYPE.get()) {
      q.compare(StandardWorkItem.QUEUETYPE_PROP.get(), Relop.Equals, getQueueType());
    }
    return q;
  }

  /**
   * Optionally override this method to support work queue specific policies related to handling of exceptions
   * thrown by the workers.
   *
   * @param workItem            WorkItem that caused the exception
   * @param exception           the original exception
   * @param consecutiveFailures number of consecutive exceptions
   * @return <code>false</code> by default
   */
  public boolean handleException(W workItem, Throwable exception, int consecutiveFailures) {
    // Returns false unless a subclass overrides this with its own exception policy.
    return false;
  }

  protected InstrumentedWorkerTask[] findRunningWorkerTasks() {
    return InstrumentedWorkerTaskInternalMethods.Finder.findRunningTasksForQueue(this);
  }

  public Marker getMarker() {
    // Same marker name as the one the constructor enables intentional logging for.
    return MarkerFactory.getMarker("WorkQueue." + getQueueName());
  }

}
