/*
 * Base for a work queue whose single object acts as its own worker, target finder and work item
 * creator, so those three accessors return this. The defaults find no targets, accept every
 * target, ignore failures, and return false from handleException, which leaves processWorkItem as
 * the only method subclasses must write. Work items default to StandardWorkItem rows that store
 * the target's numeric ID, and extractTarget turns that ID back into a bean in the item's bundle.
 */
package gw.processes;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.workqueue.DistributedWorker;
import com.elnovio.pl.system.workqueue.WorkItemCreator;
import com.elnovio.pl.system.workqueue.WorkQueue;
import com.elnovio.pl.system.workqueue.WorkQueueTargetFinder;

import gw.api.database.Query;
import gw.api.util.DateUtil;
import gw.entity.IEntityType;
import gw.lang.PublishInGosu;
import typekey.BatchProcessType;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import entity.KeyableBean;
import gw.pl.util.ArgCheck;
import entity.StandardWorkItem;
import entity.WorkItem;

import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

@PublishInGosu
public abstract class WorkQueueBase<E extends KeyableBean, W extends WorkItem> extends WorkQueue<E, W> implements WorkQueueTargetFinder<E>, DistributedWorker<W>, WorkItemCreator<E, W> {

  /**
   * Used to rebuild a Key from the numeric target ID stored on a work item.
   */
  private IEntityType _targetType;

  protected WorkQueueBase(BatchProcessType queueType, IEntityType workItemType, IEntityType targetType) {
    super(queueType, workItemType);
    // Only the work item type is validated, and it must be a WorkItem subtype; targetType is
    // accepted unchecked.
    ArgCheck.isTrue(WorkItem.TYPE.get().isAssignableFrom(workItemType), "2nd parameter must be work item type");
    _targetType = targetType;
  }

  public final DistributedWorker<W> createWorker() {
    return this;
  }

  public final WorkQueueTargetFinder<E> getFinder(Object... args) {
    return this;
  }

  public final WorkItemCreator<E, W> getWorkItemCreator() {
    return this;
  }

  protected void modifyFindWorkItemQuery(Query query, Date dbNow) {
  }

  public final boolean doesWriterNeedsArgument() {
    return false;
  }

  public BatchProcess createBatchProcess(Object... args) {
    return super.createBatchProcess(args);
  }

  /**
   * equals and hashCode delegate to the superclass and are final, so subclasses cannot change how
   * queues compare.
   */
  public final boolean equals(Object o) {
    return super.equals(o);
  }

  public final String getQueueName() {
    return super.getQueueName();
  }

  public final IEntityType getTargetType() {
    return _targetType;
  }

  public final BatchProcessType getQueueType() {
    return super.getQueueType();
  }

  public final IEntityType getWorkItemType() {
    return super.getWorkItemType();
  }

  public final int hashCode() {
    return super.hashCode();
  }

  public abstract void processWorkItem(W workItem) throws Exception;

  public void logStackTraceForWorkItem(W workItem, Throwable throwable) {
  }

  public void workItemFailed(W workItem) {
  }

  public Iterator<E> findTargets() {
    return Collections.<E>emptyList().iterator();
  }

  public boolean shouldProcessItem(E target) {
    return true;
  }

  public final W createWorkItem(E target, BatchProcessType queueType, Bundle bundle) {
    // The queueType argument is ignored, because the two-argument overload uses getQueueType().
    return createWorkItem(target, bundle);
  }

  public W createWorkItem(E target, Bundle safeBundle) {
    // The cast is unchecked and matches only a W that StandardWorkItem satisfies, so queues with
    // other item types need to override this.
    return (W) newStandardWorkItem(target, getQueueType(), safeBundle);
  }

  protected static StandardWorkItem newStandardWorkItem(KeyableBean target, BatchProcessType queueType, Bundle safeBundle) {
    StandardWorkItem workItem = StandardWorkItem.TYPE.newInstance(safeBundle.getBundle());
    workItem.setQueueType(queueType);
    workItem.initialize(DateUtil.currentDate());
    // Only the target's numeric ID is stored, not a reference to the bean.
    workItem.setTarget(target.getID().getValue());
    return workItem;
  }

  protected E extractTarget(StandardWorkItem workItem) {
    Key key = new Key(_targetType, workItem.getTarget());
    E rtn = (E) PLDependencies.getCommonDependencies().getEntitySource().loadBean(key);
    // The loaded bean is added to the work item's bundle, so both share one bundle; a missing row
    // yields null.
    return rtn == null ? null : workItem.getBundle().add(rtn);
  }

  public boolean handleException(W workItem, Throwable exception, int consecutiveExceptions) {
    return false;
  }

}
