package com.elnovio.pl.system.batchprocessing;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.pl.domain.workqueue.WorkItem;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.PluginException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;
import com.elnovio.pl.system.workqueue.DistributedWorkerManager;
import com.elnovio.pl.system.workqueue.WorkQueue;

import gw.api.database.IQueryBeanResult;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.entity.IEntityType;
import gw.plugin.Plugins;
import gw.plugin.workqueue.IBatchCompletedNotification;

/**
 * Specifies a batch process that sends out notifications when other
 * batch processes complete and no work items for them remain in their queue.
 */
public class ProcessCompletionMonitor extends SinglePhaseBatchProcess
{
    /**
     * Constructs a new <code>ProcessCompletionMonitor</code> instance.
     */
    protected ProcessCompletionMonitor()
    {
        // Protected, so instances come from subclasses or this package.
        super(BatchProcessType.TC_PROCESSCOMPLETIONMONITOR.get());
    }

    /**
     * <p>Performs the work of the batch process.</p>
     * <p/>
     * <p>Determines all processes that have not yet gone through completion
     * notification and examines the relevant queue to see if there are
     * any work items present.  If either there is no queue or the queue
     * has no work items in it, then the batch process gets notified of
     * completion.</p>
     */
    protected void doWork()
    {
        DistributedWorkerManager workQueueMgr = PLDependencies.getDistributedWorkerManager();

        // Stays null if the plugin is disabled or its lookup fails; histories are then only
        // flagged, with no notification sent.
        IBatchCompletedNotification plugin = null;
        try
        {
            if(Plugins.isEnabled(IBatchCompletedNotification.class))
            {
              plugin = Plugins.get(IBatchCompletedNotification.class);
            }
        }
        catch(PluginException pe){}

        Query<ProcessHistory> processHistoryQuery = new Query<ProcessHistory>(ProcessHistory.TYPE.get());
        // Completed, not yet notified histories, excluding this monitor's own runs so it never
        // reports on itself.
        IQueryBeanResult<ProcessHistory> processHistoryQueryBeanResult =
              processHistoryQuery
                    .compare(ProcessHistory.NOTIFICATIONSENT_PROP.get(), Relop.Equals, false)
                    .compare(ProcessHistory.COMPLETEDATE_PROP.get(), Relop.NotEquals, null)
                    .compare(ProcessHistory.PROCESSTYPE_PROP.get(), Relop.NotEquals, BatchProcessType.TC_PROCESSCOMPLETIONMONITOR.get())
                    .select();

        for(ProcessHistory procHist : processHistoryQueryBeanResult){
            // The queue is found by process type code; null means the type has no work queue, so
            // completion is immediate.
            WorkQueue queue = workQueueMgr.getWorkQueue(procHist.getProcessType().getCode());

            if(queue != null)
            {
                IEntityType workItemType = queue.getWorkItemType();
                // Any work item still referring to this history keeps it pending until a later run
                // finds the queue clear of it.
                boolean hasItemsInQueue = ! new Query<WorkItem>(workItemType).compare(WorkItem.PROCESSHISTORY_DYNPROP.get(workItemType), Relop.Equals, procHist.getID()).select().isEmpty();
                if(!hasItemsInQueue)
                    notifyOfCompletion(procHist, plugin);
            }
            else
            {
                notifyOfCompletion(procHist, plugin);
            }
        }
    }


    protected String getDescription()
    {
        return BatchProcessType.TC_PROCESSCOMPLETIONMONITOR.get().getDescription();
    }

    /**
     * A helper method to set the "notification sent" flag on the
     * process history object and to notify the plugin that a process
     * has completed, if the plugin is present.
     *
     * @param processHist The process history item for the completed process.
     * @param plugin      The plugin that will get notified, if the plugin capability
     *                    is enabled.
     */
    private void notifyOfCompletion(ProcessHistory processHist, IBatchCompletedNotification plugin)
    {
        try
        {
            EntityBundle bundle = new EntityBundleImpl();
            // Each history gets its own bundle and commit, so one failure, logged at the outer
            // catch, does not stop the rest.
            ProcessHistory history = (ProcessHistory) bundle.add(processHist);
            history.setNotificationSent(true);
            // The flag is committed before the plugin is called, so a plugin failure is logged and
            // the notification is not retried.
            bundle.commit();

            if(plugin != null)
            {
                try
                {
                    plugin.completed(processHist.getProcessType());
                }
                catch(Exception e)
                {
                    PLLoggerCategory.SERVER_BATCHPROCESS.error(PLDisplayKeys.Java_BatchProcessManager_NotificationError.localize(), e);
                }
            }
        }
        catch(Throwable t)
        {
            PLLoggerCategory.SERVER_BATCHPROCESS.error(PLDisplayKeys.Java_BatchProcessManager_ProcessHistoryError.localize(), t);
        }
    }
}
