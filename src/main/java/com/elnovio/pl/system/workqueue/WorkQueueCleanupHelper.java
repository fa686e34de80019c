/*
 * Recovers work-queue state left behind by a server whose executors and workers ended without
 * cleanup. cleanUp takes one timestamp, first closes every instrumentation record for executors
 * and worker tasks still marked running on that server, then scans all root tables whose entity
 * type is a work item. For each such table it sets availablesince to that timestamp on items the
 * server still holds checked out, so other workers can claim them. The instrumentation step runs
 * in one transaction; each work item table gets its own, and a failure on one table is logged
 * before moving to the next.
 */
package com.elnovio.pl.system.workqueue;

import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.pl.domain.workqueue.InstrumentedWorkExecutorFinder;
import com.elnovio.pl.domain.workqueue.InstrumentedWorkerTaskFinder;
import com.elnovio.pl.domain.workqueue.impl.InstrumentedWorkExecutorInternalMethods;
import com.elnovio.pl.domain.workqueue.impl.InstrumentedWorkerTaskInternalMethods;
import com.elnovio.pl.domain.workqueue.impl.WorkItemImpl;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.query.UpdateBuilder;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;

import entity.InstrumentedWorkExecutor;
import entity.InstrumentedWorkerTask;
import entity.WorkItem;

import gw.api.database.ISimpleQueryBuilder;
import gw.api.database.Relop;
import gw.api.util.TypeUtil;
import gw.pl.persistence.core.Bundle;
import gw.pl.util.ExceptionUtil;
import gw.pl.util.GWRunnable;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;

import typekey.WorkItemStatusType;

public class WorkQueueCleanupHelper {

  /**
   * Cleans up any stray work items on this server by:
   * <ul>
   <li>Marking running InstrumentedWorkExecutor and InstrumentedWorkerTask entities of this server as completed now</li>
   <li>Setting availablesince on work items that are checked out to this server</li>
   </ul>
   */
  public void cleanUp(String serverId) {
    // Both steps share this timestamp, so closed records and released items carry the same time.
    final Date now = InternalMethods.asSystemClockInternal(PLDependencies.getSystemClock()).systemDateTime();

    try {
      // A transaction failure here is handed to ExceptionUtil.throwUnchecked instead of being
      // swallowed like the per-table failures below.
      completeOrphanInstrumentedTasks(serverId, now);
    } catch (TransactionException e) {
      ExceptionUtil.throwUnchecked(e);
    }

    makeOwnedWorkItemsAvailable(serverId, now);
  }

  private void makeOwnedWorkItemsAvailable(String serverId, Date now) {
    Collection<TableMetadata> rootTableList = DatabaseDependencies.getTableMetadataFactory().getRootTables();
    for (TableMetadata tableMetadata : rootTableList) {
      IEntityTypeInternal entityType = tableMetadata.getType();
      // Root tables whose type is not assignable to WorkItem are skipped.
      if (TypeUtil.isNominallyOrStructurallyAssignable(WorkItem.TYPE.get(), entityType)) {
        try {
          makeOwnedWorkItemsAvailable(entityType, serverId, now);
        } catch (Exception e) {
          // Log the failure and continue with the remaining work item tables
          PLLoggerCategory.WORK_QUEUE.error("Error while making {} work items available for processing.", entityType.getRelativeName(), e);
        }
      }
    }
  }

  private void makeOwnedWorkItemsAvailable(final IEntityTypeInternal entityType, final String serverId, final Date now) throws TransactionException {

    // Each table is updated in its own system transaction, so one failing table does not roll back
    // the others.
    ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(new GWRunnable() {

      public void run() {
        UpdateBuilder update = new UpdateBuilder(entityType);
        ISimpleQueryBuilder query = update.getQuery();

        query.compare(WorkItem.STATUS_DYNPROP.get(entityType), Relop.Equals, WorkItemStatusType.TC_CHECKEDOUT.get());
        // Matches only items whose checkedoutby value begins with the prefix WorkItemImpl derives
        // from serverId.
        query.startsWith(WorkItem.CHECKEDOUTBY_DYNPROP.get(entityType), WorkItemImpl.getCheckedOutByPrefix(serverId), false);

        // The status is left checked out; only availablesince moves to now, which satisfies the
        // availablesince <= now filter used when finding items to check out.
        update.set(WorkItem.AVAILABLESINCE_DYNPROP.get(entityType), BigDecimal.valueOf(now.getTime()));
        final int updatedItems = update.execute();
        // Nothing is logged when no rows matched.
        if (updatedItems > 0) {
          PLLoggerCategory.WORK_QUEUE.info("{}: {} work items owned by {} were made available for processing.", new Object[]{entityType.getRelativeName(),
              updatedItems, serverId});
        }
      }
    }));
  }

  private void completeOrphanInstrumentedTasks(final String serverId, final Date now) throws TransactionException {

    ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(new GWRunnable() {

      public void run() {

        // Entities from the finders are added to the transaction session's bundle so their new end
        // times are committed with this transaction.
        Bundle bundle = ServerDependencies.getTransactionManager().getSession().getBundle();

        // Any executors/workers still marked as running on this server are assumed to be dead.

        InstrumentedWorkExecutorFinder executorFinder =
            InstrumentedWorkExecutorInternalMethods.Finder;
        // Any executor record still marked running for this host is treated as dead and given an
        // end time.
        for (InstrumentedWorkExecutor instrumentedExecutor : executorFinder.findRunningExecutorsForHost(serverId)) {
          bundle.add(instrumentedExecutor).setEndTime(now);
        }

        InstrumentedWorkerTaskFinder taskFinder = InstrumentedWorkerTaskInternalMethods.Finder;
        for (InstrumentedWorkerTask task : taskFinder.findRunningTasksForHost(serverId)) {
          bundle.add(task).setEndTime(now);
        }

      }
    }));
  }
}
