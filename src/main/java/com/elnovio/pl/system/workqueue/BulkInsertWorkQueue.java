package com.elnovio.pl.system.workqueue;

import com.elnovio.pl.system.batchprocessing.SinglePhaseBatchProcess;
import com.elnovio.pl.system.database.query.InsertSelectBuilder;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.ProcessHistory;
import entity.WorkItem;

import gw.api.database.IInsertSelectBuilder;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bean;
import gw.processes.BatchProcess;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import typekey.BatchProcessType;

public abstract class BulkInsertWorkQueue<W extends WorkItem> extends WorkQueue<Bean, W> {

  protected BulkInsertWorkQueue(BatchProcessType batchProcessType, IEntityType workitemType) {
    super(batchProcessType, workitemType);
  }

  /**
   * Creates a BatchProcess that will produce WorkItems. The batch process will be a SinglePhaseBatchProcess,
   * with a doWork method that calls buildInsertSelect(), then executes the builder and (if inserts were 
   * generated) signals the worker queue.
   *
   * @return the new batch process
   */
  @Override
  public final BatchProcess createBatchProcess(final Object... args) {
    // The batch process is created with the queue type as its batch process type.
    return new SinglePhaseBatchProcess(getQueueType()) {
      @Override
      protected final void doWork() {

          IEntityType workItemType = BulkInsertWorkQueue.this.getWorkItemType();

          // The subclass defines the INSERT SELECT on this builder
          InsertSelectBuilder builder = new InsertSelectBuilder(workItemType, BulkInsertWorkQueue.this.getTargetType());

          final ProcessHistory processHistory = getProcessHistory();
          // Without a process history, the column is left unmapped for these rows.
          if(processHistory!=null) {
              // only set the processHistoryId here if we are executing with a batch process
              builder.mapColumn(WorkItem.PROCESSHISTORYID_DYNPROP.get(workItemType), processHistory.getID().getValue() );
          }
          // One timestamp is read and used for creation, last update and available-since, so every
          // row from one run has the same three times.
          Date dbNow = InternalMethods.asSystemClockInternal(PLDependencies.getSystemClock()).systemDateTime();
          builder.mapColumn(WorkItem.CREATIONTIME_DYNPROP.get(workItemType), dbNow);
          // Available-since is stored as epoch milliseconds in a BigDecimal; a Date 1500 ms after
          // the epoch is stored as 1500.
          builder.mapColumn(WorkItem.AVAILABLESINCE_DYNPROP.get(workItemType), BigDecimal.valueOf(dbNow.getTime()));
          builder.mapColumn(WorkItem.LASTUPDATETIME_DYNPROP.get(workItemType), dbNow);
          // Null varargs become an empty list, so buildInsertSelect implementations never see
          // null.
          BulkInsertWorkQueue.this.buildInsertSelect(builder, args == null ? Collections.emptyList() : Arrays.asList(args));
          int rows = builder.execute();
          this.setOperationsCompleted(rows);
          // Workers are notified only when rows were inserted. A run inserting nothing still
          // records 0 completed operations.
          if (rows > 0) {
            PLDependencies.getDistributedWorkerManager().notifyExecutor(getType());
          }
      }
    };
  }

  /**
   * Subclasses must implement this to define the INSERT SELECT operation. It will be passed a builder
   * pre-configured with the creation time, last update time and available since properties and the
   * process history id.
   * @param builder the builder provided by the system
   * @param batchProcessArgs   the optional user-defined arguments for the batch process
   */
  protected abstract void buildInsertSelect(IInsertSelectBuilder builder, List<Object> batchProcessArgs);

  /**
   * Returns the type of entity that the subclass will be defining work items for.
   */
  protected abstract IEntityType getTargetType();

  /**
   * Unsupported for this kind of queue; work items are created with an INSERT SELECT statement instead
   */
  @Override
  public final WorkQueueTargetFinder<Bean> getFinder(Object... args) {
    // Final and throwing, because this queue creates items only through the INSERT SELECT and has
    // no finder or creator path.
    throw new UnsupportedOperationException(
        "Not supported for BulkInsertWorkQueue, which uses an INSERT SELECT to populate the work item table.");
  }

  /**
   * Unsupported for this kind of queue; work items are created with SQL INSERT SELECT statements
   */
  @Override
  public final WorkItemCreator<Bean, W> getWorkItemCreator() {
    throw new UnsupportedOperationException(
        "Not supported for BulkInsertWorkQueue, which uses an INSERT SELECT to populate the work item table.");
  }

}
