/*
 * Sends completion notifications for finished batch runs. doWork looks up the optional
 * IBatchCompletedNotification plugin, then walks completed, not-yet-notified ProcessHistory
 * records in ID order. A record whose process has a work queue is notified only once none of that
 * history's work items is in a status other than failed. A record with no queue is notified at
 * once. notifyOfCompletion commits the NotificationSent flag before calling the plugin, so a
 * plugin failure does not make the same record be picked up again.
 */
package com.elnovio.pl.system.batchprocessing;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.PluginException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.workqueue.DistributedWorkerManager;
import com.elnovio.pl.system.workqueue.WorkQueue;

import entity.ProcessHistory;
import entity.WorkItem;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryBeanResult;
import gw.api.database.IQueryResult;
import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.locale.DisplayKey;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.plugin.Plugins;
import gw.plugin.workqueue.IBatchCompletedNotification;

import typekey.BatchProcessType;
import typekey.WorkItemStatusType;

/**
 * Batch process that queries for completed ProcessHistory objects whose completion
 * notification has not been sent yet.  When a process has no work queue, or its work
 * queue has no remaining work items other than failed ones, the history is marked as
 * notified and the IBatchCompletedNotification plugin, if enabled, is called.
 */
public class ProcessCompletionMonitor extends SinglePhaseBatchProcess {
  /**
   * The type passed here is also the one the history query excludes, so this monitor never reports
   * on its own runs.
   */
  protected ProcessCompletionMonitor() {
    super(BatchProcessType.TC_PROCESSCOMPLETIONMONITOR.get());
  }

  @Override
  protected void doWork() {
    DistributedWorkerManager workQueueMgr = PLDependencies.getDistributedWorkerManager();

    IBatchCompletedNotification plugin = null;

    // The plugin stays null when it is disabled or its lookup throws; records are then still
    // marked as notified, just with no callback.
    try {
      if (Plugins.isEnabled(IBatchCompletedNotification.class)) {
        plugin = Plugins.get(IBatchCompletedNotification.class);
      }
    } catch (PluginException ignored) {
      // We can't find the plugin
      // No biggie -- we just won't have a plugin
    }

    final Query<ProcessHistory> processHistoryQuery = Queries.createQuery(ProcessHistory.TYPE.get());
    final IQueryBeanResult<ProcessHistory> processHistoryBeanResult = processHistoryQuery.compare(ProcessHistory.NOTIFICATIONSENT_PROP.get(), Relop.Equals, false)
        .compare(ProcessHistory.COMPLETEDATE_PROP.get(), Relop.NotEquals, null)
        .compare(ProcessHistory.PROCESSTYPE_PROP.get(), Relop.NotEquals, BatchProcessType.TC_PROCESSCOMPLETIONMONITOR.get()).select();
    // Bypassing the global cache makes the NotificationSent and completion values come from the
    // database.
    processHistoryBeanResult.setCacheControl(BeanCacheControl.BYPASS_GLOBAL_CACHE);
    final IQueryResult<ProcessHistory, ProcessHistory> processHistoryResult = processHistoryBeanResult.orderBy(ProcessHistory.ID_PROP.get());
    for (final ProcessHistory procHist : processHistoryResult) {
      // The queue is looked up by process type code; null means the type has no work queue.
      final WorkQueue queue = workQueueMgr.getWorkQueue(procHist.getProcessType().getCode());
      if (queue != null) {
        // Determine if there are any work items with a status of other than failed
        final IEntityType workItemType = queue.getWorkItemType();
        // This is true if any item for this history is not failed. For example, 3 failed items
        // plus 1 in another status gives true, so the record waits for a later run.
        final boolean hasItemsInQueue = !Queries.createQuery(workItemType)
            .compare(WorkItem.PROCESSHISTORYID_DYNPROP.get(workItemType), Relop.Equals, procHist.getID().getValue())
            .compare(WorkItem.STATUS_DYNPROP.get(workItemType), Relop.NotEquals, WorkItemStatusType.TC_FAILED.get())
            .select().isEmpty();
        if (!hasItemsInQueue) {
          // Only failed items remain here, so the total count equals the failed count; for
          // example, 3 failed items pass 3.
          notifyOfCompletion(procHist, plugin, countRemainingWorkItems(workItemType, procHist.getID()));
        }
      } else {
        // -1 tells the plugin there is no work queue to count.
        notifyOfCompletion(procHist, plugin, -1);
      }
    }
  }

  private int countRemainingWorkItems(final IEntityType workItemType, final Key processHistoryId) {
    // This counts every item of the history regardless of status.
    return Queries.createQuery(workItemType)
        .compare(WorkItem.PROCESSHISTORYID_DYNPROP.get(workItemType), Relop.Equals, processHistoryId.getValue())
        .select().getCount();
  }

  private void notifyOfCompletion(final ProcessHistory processHist, final IBatchCompletedNotification plugin,
                                  final int numFailedWorkItems) {
    try {
      final Bundle bundle = new EntityBundleImpl();
      final ProcessHistory history = bundle.add(processHist);
      history.setNotificationSent(true);
      bundle.commit();
      if (plugin != null) {
        try {
          plugin.completed(processHist, numFailedWorkItems);
        } catch (Exception e) {
          PLLoggerCategory.SERVER_BATCHPROCESS.error(DisplayKey.get("Java.BatchProcessManager.NotificationError"), e);
        }
      }
    } catch (Throwable t) {
      // Any failure, including the commit, is logged and the loop moves on to the next record.
      PLLoggerCategory.SERVER_BATCHPROCESS.error(DisplayKey.get("Java.BatchProcessManager.ProcessHistoryError"), t);
    }
  }
}
