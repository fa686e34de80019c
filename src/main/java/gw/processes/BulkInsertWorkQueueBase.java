package gw.processes;

import com.elnovio.pl.system.batchprocessing.SinglePhaseBatchProcess;
import com.elnovio.pl.system.database.query.InsertSelectBuilder;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;
import entity.ProcessHistory;
import entity.StandardWorkItem;
import entity.WorkItem;

import gw.api.database.IQueryBuilder;
import gw.api.database.InOperation;
import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.entity.IEntityType;
import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Bundle;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import typekey.BatchProcessType;
import typekey.WorkItemStatusType;

/**
 * Bulk-insert work queue. When executed, a bulk insert work queue inserts work items directly into the workqueuemessage table.
 * This is highly efficient for creating large numbers of work items.
 * There is no duplicate filtering done on the work items. You must ensure no duplicates.
 * <p>
 * For every bulk insert done, there is a ProcessHistory created.
 */
@PublishInGosu
public abstract class BulkInsertWorkQueueBase<E extends KeyableBean, W extends WorkItem> extends WorkQueueBase<E, W> {
  /**
   * Subclasses must call this constructor.
   *
   * @param queueType The primary BatchProcessType value for this WorkQueue.
   * @param workItemType The type of workitem used by this queue, typically a StandardWorkItem.
   * @param targetType The bean's type that is referenced by each work item.
   *
   * @see WorkQueue#WorkQueue(BatchProcessType, IEntityType)
   */
  protected BulkInsertWorkQueueBase(BatchProcessType queueType, IEntityType workItemType, IEntityType targetType) {
    super(queueType, workItemType, targetType);
  }

  /**
   * Creates a <code>BatchProcess</code> that will execute the bulk insert. The <code>BatchProcess</code> will then execute the
   * bulk insert using the {@link #buildBulkInsertSelect(java.lang.Object, java.util.List)}.
   *
   * @param args this argument set will be passed to the buildBulkInsertSelect function in the correct order
   * @return the batch process
   */
  @Override
  public BatchProcess createBatchProcess(final Object... args) {
    // Each call builds a fresh process bound to this queue's type, and the args array is captured
    // for buildBulkInsertSelect.
    return new SinglePhaseBatchProcess(getQueueType()) {
      @Override
      protected final void doWork() {
        IEntityType workItemType = BulkInsertWorkQueueBase.this.getWorkItemType();

        InsertSelectBuilder insertSelect = new InsertSelectBuilder(workItemType, BulkInsertWorkQueueBase.this.getTargetType());

        ProcessHistory processHistory = getProcessHistory();
        // Without a history the process-history column is simply left unmapped on the inserted
        // rows.
        if (null != processHistory) {
          insertSelect.mapColumn(WorkItem.PROCESSHISTORYID_DYNPROP.get(workItemType), processHistory.getID().getValue());
        }

        // The database time is read once, so creation, availability and last-update times are
        // identical on every row this statement inserts.
        Date dbNow = InternalMethods.asSystemClockInternal(PLDependencies.getSystemClock()).systemDateTime();
        insertSelect.mapColumn(WorkItem.CREATIONTIME_DYNPROP.get(workItemType), dbNow);
        // Availability is stored as epoch milliseconds in a BigDecimal; for example, a dbNow one
        // second after the epoch maps to 1000.
        insertSelect.mapColumn(WorkItem.AVAILABLESINCE_DYNPROP.get(workItemType), BigDecimal.valueOf(dbNow.getTime()));
        insertSelect.mapColumn(WorkItem.LASTUPDATETIME_DYNPROP.get(workItemType), dbNow);

        // Null varargs become an empty list, so subclasses never receive a null argList.
        BulkInsertWorkQueueBase.this.buildBulkInsertSelect(insertSelect, args == null ? Collections.emptyList() : Arrays.asList(args));

        // The whole insert runs as one statement; the returned row count becomes the
        // completed-operation count.
        int rows = insertSelect.execute();
        setOperationsCompleted(rows);

        // The executor is only notified when rows were actually inserted, so an empty run wakes no
        // workers.
        if (rows > 0) {
          PLDependencies.getDistributedWorkerManager().notifyExecutor(getType());
        }
      }

      @Override
      public final String getDescription() {
        return getType().getDescription();
      }
    };
  }

  /**
   * Implement this method to build the select for record filtering. This method uses an opaque object to represent
   * the insertselect. You must cast correctly, or you will get a class cast exception in
   * the process.
   *
   * @param opaqueBuilder opaque insert select builder
   * @param argList the original arguments passed to the create batch process method, in correct order
   */
  protected abstract void buildBulkInsertSelect(Object opaqueBuilder, List<Object> argList);

  /**
   * Get the source query from the opaquebuilder. This is helpful when you need to join in more records
   *
   * @param opaqueBuilder opaque insert select builder
   * @return the primary source query that is passed to the builder
   */
  protected final IQueryBuilder extractSourceQuery(Object opaqueBuilder) {
    // Any object other than the builder passed to buildBulkInsertSelect fails here with a
    // ClassCastException.
    InsertSelectBuilder builder = (InsertSelectBuilder) opaqueBuilder;
    return builder.getSourceQuery();
  }

  /**
   * Prevent duplicates on work items. This must be called before executing any other code on the builder.
   *
   * @param opaqueBuilder opaque subbuilder
   * @param allowFailedDuplicates whether targets whose existing work items have failed may be inserted again
   */
  protected void excludeDuplicatesOnStandardWorkItem(Object opaqueBuilder, boolean allowFailedDuplicates) {
    InsertSelectBuilder builder = (InsertSelectBuilder) opaqueBuilder;
    // This is checked before anything is mapped, so a wrong work item type leaves the builder
    // unchanged.
    if (!StandardWorkItem.TYPE.get().equals(getWorkItemType())) {
      throw new UnsupportedOperationException("Only works for StandardWorkItem");
    }
    // The queue type and the target ID are mapped as columns so each inserted row points at one
    // source bean.
    builder.mapColumn(StandardWorkItem.QUEUETYPE_PROP.get(), getQueueType());
    builder.mapColumn(StandardWorkItem.TARGET_PROP.get(), KeyableBean.ID_DYNPROP.get(getTargetType()));

    Query<StandardWorkItem> subQuery = Queries.createQuery(StandardWorkItem.TYPE.get());

    subQuery.compare(StandardWorkItem.QUEUETYPE_PROP.get(), Relop.Equals, getQueueType());
    // When allowFailedDuplicates is true, failed items drop out of the subquery, so a target whose
    // only existing items have failed is inserted again. When it is false, any existing item in
    // this queue blocks the target.
    if (allowFailedDuplicates) {
      subQuery.compare(StandardWorkItem.STATUS_PROP.get(), Relop.NotEquals, WorkItemStatusType.TC_FAILED.get());
    }

    // Source rows whose ID already appears as a target of this queue are filtered out with NOT IN.
    builder.getSourceQuery().subselect(KeyableBean.ID_DYNPROP.get(getTargetType()), InOperation.CompareNotIn, subQuery, StandardWorkItem.TARGET_PROP.get());
  }

  /**
   * You cannot create work items here, they are already bulk inserted. This method is not used.
   *
   * @throws RuntimeException always
   */
  @Override
  public W createWorkItem(E target, Bundle safeBundle) {
    // Items are inserted by SQL, never one bean at a time, so this override always throws.
    throw new RuntimeException("Not used with bulk insert");
  }
}
