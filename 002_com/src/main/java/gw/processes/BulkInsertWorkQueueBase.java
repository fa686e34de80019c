/*
 * Creates work items with one INSERT ... SELECT statement rather than one entity at a time. The
 * batch process maps the bookkeeping columns, lets the subclass shape the source query and map the
 * rest in buildBulkInsertSelect, executes the statement, records the row count, and notifies the
 * executor when rows were inserted. Subclasses receive the builder as an Object and reach it
 * through extractSourceQuery and excludeDuplicatesOnStandardWorkItem. The per-entity
 * createWorkItem path throws.
 */
package gw.processes;

import com.elnovio.commons.entity.Keyable;
import com.elnovio.pl.system.batchprocessing.SinglePhaseBatchProcess;
import com.elnovio.pl.system.database.query.InsertSelectBuilder;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.database.IQueryBuilder;
import gw.api.database.InOperation;
import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.entity.IEntityType;
import gw.lang.PublishInGosu;
import entity.ProcessHistory;
import typekey.BatchProcessType;
import gw.pl.persistence.core.Bundle;
import entity.KeyableBean;
import entity.StandardWorkItem;
import entity.WorkItem;
import typekey.WorkItemStatusType;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@PublishInGosu
public abstract class BulkInsertWorkQueueBase<E extends KeyableBean, W extends WorkItem> extends WorkQueueBase<E, W> {
  protected BulkInsertWorkQueueBase(BatchProcessType queueType, IEntityType workItemType, IEntityType targetType) {
    super(queueType, workItemType, targetType);
  }

  public BatchProcess createBatchProcess(final Object... args) {
    return new SinglePhaseBatchProcess(getQueueType()) {
      @Override
      protected final void doWork() {
        IEntityType workItemType = getWorkItemType();
        InsertSelectBuilder insertSelect = new InsertSelectBuilder(workItemType, getTargetType());

        //map the process history id, if there is one
        ProcessHistory processHistory = getProcessHistory();
        if (processHistory != null) {
          // The process history column is mapped only when the process has a history record.
          insertSelect.mapColumn(WorkItem.PROCESSHISTORYID_DYNPROP.get(workItemType), processHistory.getID().getValue());
        }

        //set the creation, availableSince and last update times on the workItem to the current system clock time
        Date dbNow = PLDependencies.getSystemClock().getDateTime();
        insertSelect.mapColumn(WorkItem.CREATIONTIME_DYNPROP.get(workItemType), dbNow);
        insertSelect.mapColumn(WorkItem.AVAILABLESINCE_DYNPROP.get(workItemType), BigDecimal.valueOf(dbNow.getTime()));
        insertSelect.mapColumn(WorkItem.LASTUPDATETIME_DYNPROP.get(workItemType), dbNow);

        // A null varargs array becomes an empty list, so subclasses never receive null.
        buildBulkInsertSelect(insertSelect, args == null ? Collections.emptyList() : Arrays.asList(args));

        int rows = insertSelect.execute();
        setOperationsCompleted(rows);

        // The executor is not notified when the statement inserted zero rows.
        if (rows > 0) {
          PLDependencies.getDistributedWorkerManager().notifyExecutor(getType());
        }
      }

      @Override
      protected final String getDescription() {
        return getType().getDescription();
      }
    };
  }

  /**
   * opaqueBuilder is the InsertSelectBuilder created in createBatchProcess, and the helpers below
   * cast it back.
   */
  protected abstract void buildBulkInsertSelect(Object opaqueBuilder, List<Object> args);

  /**
   * Retrieve the underlying query being built.
   */
  protected final IQueryBuilder extractSourceQuery(Object opaqueBuilder) {
    InsertSelectBuilder builder = (InsertSelectBuilder) opaqueBuilder;
    return builder.getSourceQuery();
  }

  protected void excludeDuplicatesOnStandardWorkItem(Object opaqueBuilder, boolean allowFailedDuplicates) {
    InsertSelectBuilder builder = (InsertSelectBuilder) opaqueBuilder;
    
    // Valid only when the queue's work item type is exactly StandardWorkItem; any other type
    // throws.
    if (!StandardWorkItem.TYPE.get().equals(getWorkItemType())) {
      throw new UnsupportedOperationException("Only works for StandardWorkItem");
    }
    // Let's first map the system columns
    builder.mapColumn(StandardWorkItem.QUEUETYPE_PROP.get(), getQueueType());
    builder.mapColumn(StandardWorkItem.TARGET_PROP.get(), Keyable.ID_DYNPROP.get(getTargetType()));
    
    //now let's exclude targets that already have a work item in this queue
    Query<StandardWorkItem> subQuery = Queries.createQuery(StandardWorkItem.TYPE.get());
    subQuery.compare(StandardWorkItem.QUEUETYPE_PROP.get(), Relop.Equals, getQueueType());
    // With allowFailedDuplicates true, a target whose existing item in this queue is failed is not
    // excluded and gets a new item; otherwise any existing item in this queue excludes it.
    if (allowFailedDuplicates) {
      subQuery.compare(StandardWorkItem.STATUS_PROP.get(), Relop.NotEquals, WorkItemStatusType.TC_FAILED.get());
    }
    // NOT IN subselect: a source row is skipped when its ID appears as the TARGET of a matching
    // StandardWorkItem.
    builder.getSourceQuery().subselect(Keyable.ID_DYNPROP.get(getTargetType()), InOperation.CompareNotIn, subQuery, StandardWorkItem.TARGET_PROP.get() );
  }

  /**
   * !!!This will never be called in a bulk insert work queue.  Use {@link #createBatchProcess(Object...)} instead.
   */
  public W createWorkItem(E target, Bundle safeBundle) {
    // Throws on every call.
    throw new RuntimeException("Not used with bulk insert");
  }


}
