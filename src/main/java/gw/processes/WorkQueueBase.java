package gw.processes;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.workqueue.DistributedWorker;
import com.elnovio.pl.system.workqueue.WorkItemCreator;
import com.elnovio.pl.system.workqueue.WorkQueue;
import com.elnovio.pl.system.workqueue.WorkQueueTargetFinder;

import entity.KeyableBean;
import entity.StandardWorkItem;
import entity.WorkItem;

import gw.api.database.Query;
import gw.api.util.TypeUtil;
import gw.entity.IEntityType;
import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.pl.util.ArgCheck;

import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

import typekey.BatchProcessType;

/**
 * One instance serves as worker, target finder and item creator, because those getters return
 * this. Any state on it is shared by all three roles.
 */
@PublishInGosu
public abstract class WorkQueueBase<E extends KeyableBean, W extends WorkItem> extends WorkQueue<E, W> implements WorkQueueTargetFinder<E>, DistributedWorker<W>, WorkItemCreator<E, W> {
  private IEntityType _targetType;

  /**
   * Subclasses must call this constructor.
   *
   * @param queueType The primary BatchProcessType value for this WorkQueue.
   * @param workItemType The type of workitem used by this queue, typically a StandardWorkItem.
   * @param targetType The bean's type that is referenced by each work item.
   */
  protected WorkQueueBase(BatchProcessType queueType, IEntityType workItemType, IEntityType targetType) {
    super(queueType, workItemType);
    // Checked after the super call; a type not assignable to WorkItem is rejected. targetType
    // itself is not checked and may be null.
    ArgCheck.isTrue(TypeUtil.isNominallyOrStructurallyAssignable(WorkItem.TYPE.get(), workItemType), "2nd parameter must be work item type");
    _targetType = targetType;
  }

  @Override
  public final DistributedWorker<W> createWorker() {
    // Returns this same object, never a new worker per call.
    return this;
  }

  @Override
  public final WorkQueueTargetFinder<E> getFinder(Object... args) {
    // The args are ignored; the finder is always this instance.
    return this;
  }

  @Override
  public final WorkItemCreator<E, W> getWorkItemCreator() {
    return this;
  }

  @Override
  public BatchProcess createBatchProcess(Object... args) {
    return super.createBatchProcess(args);
  }

  @Override
  public final boolean doesWriterNeedsArgument() {
    // Always false for this base class.
    return false;
  }

  /**
   * @return whether two WorkQueues are the same.
   */
  @Override
  public final boolean equals(Object o) {
    return super.equals(o);
  }

  /**
   * @return the fully-qualified name of the WorkQueue
   */
  @Override
  public final String getQueueName() {
    return super.getQueueName();
  }

  /**
   * @return the type of the target bean for each WorkItem in the queue.
   */
  public final IEntityType getTargetType() {
    return _targetType;
  }

  /**
   * @return the primary BatchProcessType value for this WorkQueue
   */
  @Override
  public final BatchProcessType getQueueType() {
    return super.getQueueType();
  }

  /**
   * @return the type of workitem used by this queue, typically a StandardWorkItem.
   */
  @Override
  public final IEntityType getWorkItemType() {
    return super.getWorkItemType();
  }

  /**
   * @return a hash code for the WorkQueue
   */
  @Override
  public final int hashCode() {
    return super.hashCode();
  }


  /**
   * A WorkQueue can override this method to modify the _QUERY_ used to find
   * available work items. This could be used to limit work to certain key or partition.
   * <p/>
   * The query will exclude unavailable work items.
   *
   * @param query query to modify
   * @param dbNow the database time at which which this check occurred.  this allows simple
   * tests in the query that don't require expensive JTA boundary crossings like the date
   * between construct.
   */
  @Override
  protected void modifyFindWorkItemQuery(Query<W> query, Date dbNow) {
  }

  /**
   * A WorkQueue must override this method to process each work item.
   *
   * @param workItem an available work item.
   */
  @Override
  public abstract void processWorkItem(W workItem) throws Exception;

  /**
   * Logs a failed work item together with the stack trace. The default implementation does nothing.
   * You can override this method to send it somewhere.
   *
   * @param workItem the failed work item
   * @param throwable the throwable that was thrown
   */
  @Override
  public void logStackTraceForWorkItem(W workItem, Throwable throwable) {

  }

  /**
   * This is called after a work item transitions to a final failure state. The default implementation does nothing.
   * This is called by the framework and not the user. The work item is already updated, this is a notification only.
   *
   * @param workItem the failed workitem
   */
  @Override
  public void workItemFailed(W workItem) {

  }

  @Override
  public Iterator<E> findTargets() {
    // Default finds no targets, so a queue that does not override this creates no work items from
    // its writer. The raw empty list is used through an unchecked conversion.
    return Collections.EMPTY_LIST.iterator();
  }

  @Override
  public boolean shouldProcessItem(E target) {
    // Default accepts every target.
    return true;
  }

  /**
   * This method is completely implemented so it should not be overridden.  You should override
   * the method with Bundle only.
   */
  @Override
  public final W createWorkItem(E target, BatchProcessType queueType, Bundle bundle) {
    // The queueType argument is ignored; the two-argument overload uses getQueueType() instead.
    return createWorkItem(target, bundle);
  }

  /**
   * Creates a StandardWorkItem for the target that is added to the passed in bundle.  If
   * the work item is not a StandardWorkItem the implementor of the subclass of
   * WorkQueue must override this method and provide a proper implementation.
   */
  public W createWorkItem(E target, Bundle safeBundle) {
    //noinspection unchecked
    return (W) newStandardWorkItem(target, getQueueType(), safeBundle);
  }

  /**
   * The work item is created in the wrapped bundle of safeBundle. The queue type is set before
   * initialize(), and the target is stored as a raw ID value rather than a bean reference.
   */
  protected static StandardWorkItem newStandardWorkItem(KeyableBean target, BatchProcessType queueType, Bundle safeBundle) {
    StandardWorkItem workItem = new StandardWorkItem(safeBundle.getBundle());
    workItem.setQueueType(queueType);
    workItem.initialize();
    workItem.setTarget(target.getID().getValue());
    return workItem;
  }

  @Override
  public boolean handleException(W workItem, Throwable exception, int consecutiveExceptions) {
    // Default returns false for every exception, whatever the consecutive count.
    return false;
  }

  protected E extractTarget(StandardWorkItem workItem) {
    // The key uses this queue's target type, so the stored ID is read as an ID of that type.
    Key key = new Key(_targetType, workItem.getTarget());

    // Unchecked cast; it relies on the loaded bean being of type E.
    E rtn = (E) PLDependencies.getCommonDependencies().getEntitySource().loadBean(key);
    // A missing bean yields null; otherwise the bean is added to the work item's bundle and that
    // copy is returned.
    return rtn == null ? null : workItem.getBundle().add(rtn);
  }
}
