package com.elnovio.pl.system.workqueue;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.domain.workqueue.StandardWorkItem;
import com.elnovio.pl.domain.workqueue.WorkItem;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;
import com.elnovio.pl.system.workqueue.tl.WorkItemStatusType;
import com.elnovio.util.ArgCheck;

import gw.api.database.DBFunction;
import gw.api.database.InOperation;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.database.Table;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.processes.BatchProcess;

import java.util.Date;

/**
 * This is the super class for all work queues.  Each work queue provides its own implementation of:<ul>
 *   <li>{@link WorkItemCreator} - this creates the particular instance of the work item for this work queue.</li>
 *   <li>{@link WorkQueueTargetFinder} - this produces a list of primary keys that should be added to the
 *       work item queue.</li>
 *   <li>{@link DistributedWorker} - this is the processing agent that performs the operations for each
 *       entity within the work item queue.</li></ul><br>
 *
 * The default {@link WorkItemCreator} ({@link StandardWorkItemCreator}) is used for the case where the work queue
 * falls back to the standard work item table.  A custom creator can extend the {@link WorkItem} or
 * use custom data on the {@link WorkItem}.
 *
 * @param <E> the type identifying the target entity.
 * @param <W> the type of {@link WorkItem} being generated.
 */
public abstract class WorkQueue <E, W extends WorkItem>{
  private final BatchProcessType _queueType;
  private final IEntityType _workitemType;
  private final boolean _writerNeedsArgument;

  /**
   * Create a WorkQueue with a default {@link WorkItem}.  The queue does not need any special information
   * from the writer to process.
   * @param batchProcessType the unique identifier for the WorkQueue.
   */
  protected WorkQueue(final BatchProcessType batchProcessType) {
    // Queues built with this constructor use the shared StandardWorkItem table.
    this(batchProcessType, StandardWorkItem.TYPE.get());
  }
  /**
   * Creates a WorkQueue associated with the {@code queueType} and {@code workItem}
   * The queue does not need any special information from the writer to process.
   * @param queueType the unique identifier for the WorkQueue.
   * @param workitemType The type definition for the WorkItem for this WorkQueue
   */
  protected WorkQueue(final BatchProcessType queueType, final IEntityType workitemType) {
    this(queueType, workitemType, false);
  }

  /**
   * Creates a WorkQueue associated with the {@code queueType} and {@code workItem}
   * @param queueType the unique identifier for the WorkQueue.
   * @param workitemType The type definition for the WorkItem for this WorkQueue
   * @param writerNeedsArgument if true the writer requires an argument
   * in addition to the normal target arguments
   */
  public WorkQueue(final BatchProcessType queueType, final IEntityType workitemType, final boolean writerNeedsArgument) {
    ArgCheck.nonNull(queueType, "queueType");
    ArgCheck.nonNull(workitemType, "workitemType");

    _queueType = queueType;
    _workitemType = workitemType;
    _writerNeedsArgument = writerNeedsArgument;
  }
  /**
   * @return the unique BatchProcessType for the queue.
   */
  public BatchProcessType getQueueType() {
    return _queueType;
  }
  /**
   * @return the IEntityType of the WorkItem in use for this queue.
   */
  public IEntityType getWorkItemType() {
    return _workitemType;
  }
  /**
   * @return the queue name as defined by the {@link BatchProcessType}
   */
  public String getQueueName(){
    return getQueueType().getCode();
  }

  /**
   * @return true if the WorkQueueWriter for this class requires some additional argument beyond the normal target list.
   */
  public boolean doesWriterNeedsArgument() {
    return _writerNeedsArgument;
  }

  /**
   * Equal by queue type and work item type, and the classes must match exactly. Instances are used
   * as map keys and as locks in DistributedWorkerManager.
   */
  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final WorkQueue workQueue = (WorkQueue) o;

    return _queueType.equals(workQueue._queueType) && _workitemType.equals(workQueue._workitemType);
  }

  @Override
  public int hashCode() {
    int result = _queueType.hashCode();
    result = 31 * result + _workitemType.hashCode();
    return result;
  }

  /**
   * Convenience method for loading a bean referenced by a work item.
   * @param workItem the {@link StandardWorkItem} from the distributed work queue
   * @param targetType the claim, contact, or other type of the bean in the bundle
   * @param bundle the EntityBundle in which to load the target
   * @param <T> the type of bean
   * @return the targeted bean
   */
  protected final <T extends KeyableBean> T loadBeanFromStandardItem(final StandardWorkItem workItem,
                                                              final IEntityType targetType,
                                                              final EntityBundle bundle) {
    // StandardWorkItem holds only the id, so the caller's targetType decides what is loaded. The
    // cast to T is unchecked, so a mismatch fails only where the result is used.
    return (T) bundle.loadBean(new Key(targetType, workItem.getTarget()));
  }

  /**
   * Create an instance of BatchProcess for the given work queue type, which uses this queue's
   * finder and work item creator to write work items.
   * @param args the additional information necessary to properly construct the {@link WorkQueueTargetFinder}.
   * @return the constructed BatchProcess.
   */
  public BatchProcess createBatchProcess(Object... args) {
    // getFinder is called right away, so a queue that does not override it throws
    // UnsupportedOperationException here.
    return new WorkQueueWriterBatchProcess<E, W>(
        getQueueType(), getFinder(args), getWorkItemCreator());
  }

  /**
   * Returns the work queue WorkItemCreator.
   * By default, return a {@link WorkItemCreator} for {@link StandardWorkItem}s
   * Subclasses should override this when using a custom {@link WorkItem}.
   * @return the workitem creator for this queue.
   */
  public WorkItemCreator<E,W> getWorkItemCreator() {
    // The unchecked cast holds only when E is Key and W is StandardWorkItem. Queues with other
    // types must override this, or a ClassCastException surfaces later.
    return (WorkItemCreator<E, W>) StandardWorkItemCreator.INSTANCE;
  }

  /**
   * Returns the work queue target finder, which produces the entity primary keys to add to the work
   * item queue.  This default implementation always throws, so subclasses that support
   * {@link #createBatchProcess(Object...)} must override it.
   * @param args the additional information necessary to properly construct the {@link WorkQueueTargetFinder}.
   * @return the appropriate finder for getting the targets.
   * @throws UnsupportedOperationException if not overridden by the subclass.
   */
  public WorkQueueTargetFinder<E> getFinder(final Object... args) {
    throw new UnsupportedOperationException("Not implemented");
  }

  /**
   * Create an instance of the DistributedWorker for this work queue.
   * @return the DistributedWorker for this work queue.
   */
  public abstract DistributedWorker<W>  createWorker();

  /**
   * Builds the query for work items that appear to be orphaned, where work items are orphaned when their
   * lastUpdateTime is at least progressIntervalMilliSecs ms. in the past and they have a status of CHECKEDOUT.
   * @param dbNow The current DB time
   * @param progressIntervalMilliSecs The progress interval in ms
   * @return The query to find the orphaned items
   */
  public final Query findOrphanedWorkItems(final Date dbNow, final long progressIntervalMilliSecs) {
    final IEntityType workItemType = getWorkItemType();
    final Query q = createQuery(workItemType);
    // The status is compared with the type key's database id, passed in as a constant.
    final DBFunction checkedConst = DBFunction.Constant(
        DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID(WorkItemStatusType.TC_CHECKEDOUT.get()));

    q.compare(WorkItem.STATUS_DYNPROP.get(workItemType), Relop.Equals, checkedConst);

    // Items updated exactly at the cutoff also count as orphaned
    q.compare(WorkItem.LASTUPDATETIME_DYNPROP.get(workItemType), Relop.LessThanOrEquals,
        new Date(dbNow.getTime() - progressIntervalMilliSecs));

    // The subclass hook adds its restrictions to both the orphaned and the new-item queries.
    modifyFindWorkItemQuery(q, dbNow, progressIntervalMilliSecs);

    return q;
  }

  /**
   * Builds the query for work items that are newly available to be processed, i.e. having a status of AVAILABLE.
   * @param dbNow The current DB timestamp
   * @param progressIntervalMilliSecs The progress interval in ms
   * @return The query to find the available items
   */
  public final Query findNewWorkItems(final Date dbNow, final long progressIntervalMilliSecs) {
    final IEntityType workItemType = getWorkItemType();
    final Query q = createQuery(workItemType);

    final DBFunction availConst = DBFunction.Constant(
        DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID(WorkItemStatusType.TC_AVAILABLE.get()));
    q.compare(WorkItem.STATUS_DYNPROP.get(workItemType), Relop.Equals, availConst);

    modifyFindWorkItemQuery(q, dbNow, progressIntervalMilliSecs);
    return q;
  }

  /**
   * Queues may override this method to add extra restrictions to the queries built by
   * find*WorkItems().  The default adds none.
   * @param query The query which returns work items to be processed
   * @param dbNow The current DB timestamp
   * @param progressIntervalMilliSecs The progress interval in ms
   */
  protected void modifyFindWorkItemQuery(final Query query, final Date dbNow, final long progressIntervalMilliSecs) {
  }

  /**
   * This allows work item selection to incorporate an affinity column so that work
   * items with the same value in the affinity column are not selected for concurrent
   * processing. Work items whose affinity value matches that of a CHECKEDOUT work item
   * without exception, updated within the progress interval, are excluded. Work items
   * with NULL values for the affinity column are not excluded and are eligible for
   * concurrent processing with any work item.
   * @param query The query which returns work items to be processed
   * @param dbNow The current DB timestamp
   * @param progressIntervalMilliSecs The progress interval in ms
   * @param prop The LinkPropertyInfo being used as the Affinity column
   */
  protected void modifyFindWorkItemQueryAffinityOnColumn(final Query query, final Date dbNow, final long progressIntervalMilliSecs, final ILinkPropertyInfo prop) {
    // Excludes candidates whose affinity value is held by a work item that is still active, using
    // a NOT IN subselect on the same column.
    final Table activeSubSelect = query.subselect(prop, InOperation.CompareNotIn, prop);
    // The subselect must not contain NULL, because a NOT IN list containing NULL matches no rows
    // in SQL. This also leaves NULL-affinity items unblocked.
    activeSubSelect.compare(prop, Relop.NotEquals, null);

    final DBFunction checkedConst = DBFunction.Constant(
        DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID(WorkItemStatusType.TC_CHECKEDOUT.get()));
    activeSubSelect.compare(WorkItem.STATUS_DYNPROP.get(getWorkItemType()), Relop.Equals, checkedConst);
    // GreaterThan is the exact complement of the orphan cutoff (<=). An item updated exactly at
    // the cutoff counts as orphaned and does not block others.
    activeSubSelect.compare(WorkItem.LASTUPDATETIME_DYNPROP.get(getWorkItemType()), Relop.GreaterThan,
       new Date(dbNow.getTime() - progressIntervalMilliSecs));
    // CHECKEDOUT items that have an exception set do not block their affinity value.
    activeSubSelect.compare(WorkItem.EXCEPTION_DYNPROP.get(getWorkItemType()), Relop.Equals, null);
  }

  /**
   * Create a WorkItem query with the work queue type already constrained for generic WorkItems
   */
  protected final Query createQuery(final IEntityType workItemType) {
    final Query q = new Query(workItemType);
    // Only the shared StandardWorkItem table is filtered by queue type; other work item types get
    // no queue filter.
    if (workItemType == StandardWorkItem.TYPE.get()) {
      q.compare(StandardWorkItem.QUEUETYPE_PROP.get(), Relop.Equals, getQueueType());
    }
    return q;
  }
}
