/*
 * Backs an internal tools page that lists the configured work queues and lets an operator inspect
 * them and act on them. getWorkQueueList builds one WorkQueueDisplayInfo per queue, filled with
 * item counts, the number of running workers and the writer's latest start time. The other getters
 * take such a display object and drill down into writer runs, workers and worker runs, each capped
 * by the constants at the end of the class. Action methods check items back in, start the writer,
 * and notify, stop or start workers through the distributed worker manager. Four nested filters
 * narrow a work item query in SQL and also test single items in memory.
 */
package gw.api.web.tools;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.domain.workqueue.InstrumentedWorker;
import com.elnovio.pl.domain.workqueue.InstrumentedWorkerTask;
import com.elnovio.pl.domain.workqueue.WorkItem;
import com.elnovio.pl.system.batchprocessing.ProcessHistory;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DBQueryProcessor;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.filters.DisplayableQueryFilter;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;
import com.elnovio.pl.system.workqueue.DistributedWorkerManager;
import com.elnovio.pl.system.workqueue.WorkQueue;
import com.elnovio.pl.system.workqueue.tl.WorkItemStatusType;
import com.elnovio.pl.web.util.DirectoryPopulator;
import com.elnovio.pl.web.util.ZipFileDownloadAction;

import gw.api.util.DateUtil;
import gw.entity.IEntityType;

import java.io.IOException;
import java.util.Date;

import net.sf.cotta.TDirectory;

public class WorkQueueInfoPage {
  public WorkQueueDisplayInfo[] getWorkQueueList() {
    DistributedWorkerManager distributedWorkerManager = PLDependencies.getDistributedWorkerManager();
    // With no worker manager available, the page gets an empty list instead of failing.
    if (distributedWorkerManager == null) {
      return new WorkQueueDisplayInfo[0];
    }
    WorkQueue[] configuredQueues = distributedWorkerManager.getConfiguredQueues();
    // The result runs parallel to the configured queue array, so rows keep the manager's queue
    // order.
    WorkQueueDisplayInfo[] workQueueDisplayInfos = new WorkQueueDisplayInfo[configuredQueues.length];
    for (int i = 0; i < configuredQueues.length; i++) {
      workQueueDisplayInfos[i] = createDisplayInfo(configuredQueues[i]);
    }

    return workQueueDisplayInfos;
  }

  private WorkQueueDisplayInfo createDisplayInfo(WorkQueue workQueueInfo) {
    WorkQueueDisplayInfo workQueueDisplayInfo = new WorkQueueDisplayInfo(workQueueInfo);
    workQueueDisplayInfo.setItemCounts(WorkItem.Finder.getItemCountsByType(workQueueInfo));
    workQueueDisplayInfo.setWorkersRunning(InstrumentedWorker.Finder.findRunningWorkersForQueue(workQueueInfo).length);
    workQueueDisplayInfo.setWriterLastExecutionTime(getLastExecutionTimeOfWriter(workQueueInfo));
    return workQueueDisplayInfo;
  }

  private Date getLastExecutionTimeOfWriter(WorkQueue workQueueInfo) {
    ProcessHistory latest = ProcessHistory.Finder.findLatestProcess(workQueueInfo);
    // A null here means no process history exists, which getWriterStatus shows as the
    // never-executed text.
    return latest == null ? null : latest.getStartDate();
  }

  public String getWriterStatus(WorkQueueDisplayInfo workQueueInfo) {
    // The key is picked first, but a null date overrides it, so a running writer with no history
    // still shows as never executed.
    DisplayKey status = workQueueInfo.getBatchProcess().isProcessRunning() ? PLDisplayKeys.Web_InternalTools_WorkQueueLv_WriterStatus_Started :
            PLDisplayKeys.Web_InternalTools_WorkQueueLv_WriterStatus_LastExecuted;
    Date lastExecutionTime = workQueueInfo.getWriterLastExecutionTime();
    if (lastExecutionTime == null) {
      return PLDisplayKeys.Web_InternalTools_WorkQueueLv_WriterStatus_NeverExecuted.localize();
    } else {
      return status.localize(lastExecutionTime);
    }
  }

  public boolean canStartFromUi(WorkQueueDisplayInfo workQueueDisplayInfo) {
    // Writers that need an argument cannot be started from the page, because runWriter passes
    // none.
    return !workQueueDisplayInfo.getWorkQueueInfo().doesWriterNeedsArgument();
  }

  public DBQueryProcessor getWorkItems(WorkQueueDisplayInfo workQueueDisplayInfo) {
    IEntityType type = workQueueDisplayInfo.getWorkQueueInfo().getWorkItemType();
    // The query covers every row of the queue's work item type, with no restriction; the nested
    // filters narrow it when applied.
    Query q = new QueryImpl(type);
    return q.getProcessor();
  }

  public void restart(WorkItem[] items) {
    // All check-ins share one bundle, so the single commit below writes them together; an empty
    // array commits an empty bundle.
    EntityBundleImpl bundle = new EntityBundleImpl();
    Date now = DateUtil.currentDate();
    for (WorkItem item : items) {
      // checkIn is called on the copy the bundle returns, not on the caller's item, so the change
      // is tracked by this bundle.
      WorkItem wi = (WorkItem) bundle.add((KeyableBean) item);
      wi.checkIn(now);
    }
    bundle.commit();
  }

  public WorkItemDisplayInfo[] getWorkItemByWriterForQueue(WorkQueueDisplayInfo queue) {
    if (queue == null) {
      return new WorkItemDisplayInfo[0];
    }
    // Gets at most MAX_WORKITEMS (25) of the latest writer runs for the queue type, one display
    // row per run.
    ProcessHistory[] writerProcesses = ProcessHistory.Finder.findLatestRuns(queue.getQueueType(), MAX_WORKITEMS);
    WorkItemDisplayInfo[] workItemDisplayInfos = new WorkItemDisplayInfo[writerProcesses.length];
    for (int i = 0; i < writerProcesses.length; i++) {
      ProcessHistory writerProcess = writerProcesses[i];
      workItemDisplayInfos[i] = createWorkItemDisplay(writerProcess, queue.getWorkQueueInfo());
    }
    return workItemDisplayInfos;
  }

  private WorkItemDisplayInfo createWorkItemDisplay(ProcessHistory writerProcess, WorkQueue workQueueInfo) {
    WorkItemDisplayInfo displayInfo = new WorkItemDisplayInfo(writerProcess);
    // The status counts are limited to items tied to this writer run's ID within the given queue.
    displayInfo.setItemStatusCounts(WorkItem.Finder.getItemCountsByProcessId(workQueueInfo, writerProcess.getID()));
    return displayInfo;
  }

  public WorkQueueWorkerDisplayInfo[] getWorkQueueWorkerInfoArray(WorkQueueDisplayInfo queue) {
    if (queue == null) {
      return new WorkQueueWorkerDisplayInfo[0];
    }
    // Gets at most MAX_WORKERS (25) of the latest workers for the queue, running or not, unlike
    // the running-only count in createDisplayInfo.
    InstrumentedWorker[] workers = InstrumentedWorker.Finder.findLastestWorkersForQueue(queue.getWorkQueueInfo(), MAX_WORKERS);
    WorkQueueWorkerDisplayInfo[] queueWorkerDisplayInfos = new WorkQueueWorkerDisplayInfo[workers.length];
    for (int i = 0; i < workers.length; i++) {
      queueWorkerDisplayInfos[i] = createWorkQueueWorkerDisplayInfo(workers[i]);
    }
    return queueWorkerDisplayInfos;
  }

  private WorkQueueWorkerDisplayInfo createWorkQueueWorkerDisplayInfo(InstrumentedWorker worker) {
    WorkQueueWorkerDisplayInfo info = new WorkQueueWorkerDisplayInfo(worker);
    // Each worker row carries a processed-item summary loaded from that worker's task records.
    info.setProcessedItemCount(InstrumentedWorkerTask.Finder.loadWorkerRunSummary(worker));
    return info;
  }

  public WorkerRunDisplayInfo[] getWorkerRunInfoArray(WorkQueueWorkerDisplayInfo worker) {
    // Uses the default cap of MAX_WORKER_RUNS (25) tasks.
    return getWorkerRunInfoArray(worker, MAX_WORKER_RUNS);
  }

  public WorkerRunDisplayInfo[] getWorkerRunInfoArray(WorkQueueWorkerDisplayInfo worker, int maxWorkerRuns) {
    if (worker == null) {
      return new WorkerRunDisplayInfo[0];
    }
    // Each returned task becomes one run row, newest runs as ordered by the finder.
    InstrumentedWorkerTask[] tasks = InstrumentedWorkerTask.Finder.findLatestTasks(worker.getInstrumentedWorker(), maxWorkerRuns);
    WorkerRunDisplayInfo[] info = new WorkerRunDisplayInfo[tasks.length];
    for (int i = 0; i < tasks.length; i++) {
      info[i] = new WorkerRunDisplayInfo(tasks[i]);
    }
    return info;
  }

  public void notifyWorkers(WorkQueueDisplayInfo queue) {
    // Workers are addressed by queue name, while stop and start below pass the WorkQueue itself.
    PLDependencies.getDistributedWorkerManager().notifyWorkers(queue.getWorkQueueInfo().getQueueName());
  }

  public void runWriter(WorkQueueDisplayInfo queue) {
    queue.getBatchProcess().start();
  }

  public void stopWorkers(WorkQueueDisplayInfo queue) {
    PLDependencies.getDistributedWorkerManager().stopQueue(queue.getWorkQueueInfo());
  }

  public void restartWorkers(WorkQueueDisplayInfo queue) {
    PLDependencies.getDistributedWorkerManager().startQueue(queue.getWorkQueueInfo());
  }

  public WorkQueueItemDistribution[] getItemDistribution(WorkQueueDisplayInfo queue) {
    BatchProcessType queueType = queue.getWorkQueueInfo().getQueueType();
    // The distribution comes from worker task records for the queue's type, not from the live work
    // items.
    return InstrumentedWorkerTask.Finder.getItemDistributionBetween(queueType);
  }

  public void download() {
    // The page is captured so that the anonymous populator, which runs inside perform, can hand it
    // to the printer.
    final WorkQueueInfoPage outer = this;
    ZipFileDownloadAction action = new ZipFileDownloadAction("WorkQueueInfo");
    action.perform(new DirectoryPopulator() {

      public void populate(TDirectory directory) throws IOException {
        new WorkQueueInfoPagePrinter(directory, outer).print();
      }

    });
  }

  public void downloadHistory(final WorkQueueDisplayInfo queue) {
    BatchProcessType type = queue.getQueueType();
    final WorkQueueInfoPage outer = this;
    // The queue type is part of the zip name, so downloads for different queues get distinct
    // names.
    ZipFileDownloadAction action = new ZipFileDownloadAction("WorkQueueHistory_" + type);
    action.perform(new DirectoryPopulator() {
      public void populate(TDirectory directory) throws IOException {
        new WorkQueueInfoPagePrinter(directory, outer).printHistory(queue);
      }

    });
  }

  /**
   * Matches work items that have no exception recorded, both in the query and in memory.
   */
  public static class AllActive extends DisplayableQueryFilter {
    public AllActive() {
      super(PLDisplayKeys.Java_WorkItemFilter_AllActive);
    }

    public boolean applyFilter(Object obj) {
      return ((WorkItem) obj).getException() == null;
    }

    @Override
    public Query filterQuery(Query query) {
      TableObject tab = query.getPrimaryTableObject();
      IEntityType type = tab.getPrimaryObjectType();
      Restriction restr = tab.getRestriction();
      // Adds an equality-to-null test on the exception column of the query's primary type.
      restr.compareEquals(WorkItem.EXCEPTION_DYNPROP.get(type), null, false);
      return query;
    }
  }

  /**
   * Matches work items that carry an exception and are failed or checked out.
   */
  public static class AllProblems extends DisplayableQueryFilter {
    public AllProblems() {
      super(PLDisplayKeys.Java_WorkItemFilter_AllProblems);
    }

    public boolean applyFilter(Object obj) {
      return ((WorkItem) obj).getException() != null;
    }

    @Override
    public Query filterQuery(Query query) {
      TableObject tab = query.getPrimaryTableObject();
      IEntityType type = tab.getPrimaryObjectType();
      Restriction restr = tab.getRestriction();
      // In memory only the exception is tested; the query adds the status list, so an item with an
      // exception in another status passes applyFilter but not filterQuery.
      Object[] values = new Object[2];
      values[0] = WorkItemStatusType.TC_FAILED.get();
      values[1] = WorkItemStatusType.TC_CHECKEDOUT.get();
      // The two statuses go into a single IN clause, and the exception test below is combined with
      // it on the same restriction.
      restr.compareValueListWithInClause(WorkItem.STATUS_DYNPROP.get(type), values);
      restr.compare(WorkItem.EXCEPTION_DYNPROP.get(type), Relop.NE_RELOP, null, false);
      return query;
    }

  }

  /**
   * Matches items that are checked out and also carry an exception.
   */
  public static class AllErrors extends DisplayableQueryFilter {
    public AllErrors() {
      super(PLDisplayKeys.Java_WorkItemFilter_AllErrors);
    }

    public boolean applyFilter(Object obj) {
      // The status is compared from the constant's side, so a null item status gives false.
      return WorkItemStatusType.TC_CHECKEDOUT.get().equals(((WorkItem) obj).getStatus()) && ((WorkItem) obj).getException() != null;
    }

    @Override
    public Query filterQuery(Query query) {
      TableObject tab = query.getPrimaryTableObject();
      IEntityType type = tab.getPrimaryObjectType();
      Restriction restr = tab.getRestriction();
      restr.compareEquals(WorkItem.STATUS_DYNPROP.get(type), WorkItemStatusType.TC_CHECKEDOUT.get(), false);
      restr.compare(WorkItem.EXCEPTION_DYNPROP.get(type), Relop.NE_RELOP, null, false);
      return query;
    }

  }

  /**
   * Matches failed items whether or not an exception is recorded.
   */
  public static class AllFailures extends DisplayableQueryFilter {
    public AllFailures() {
      super(PLDisplayKeys.Java_WorkItemFilter_AllFailures);
    }

    public boolean applyFilter(Object obj) {
      return WorkItemStatusType.TC_FAILED.get().equals(((WorkItem) obj).getStatus());
    }

    @Override
    public Query filterQuery(Query query) {
      TableObject tab = query.getPrimaryTableObject();
      IEntityType type = tab.getPrimaryObjectType();
      Restriction restr = tab.getRestriction();
      // Only the status column is restricted; the exception column is not tested.
      restr.compareEquals(WorkItem.STATUS_DYNPROP.get(type), WorkItemStatusType.TC_FAILED.get(), false);
      return query;
    }

  }

  /**
   * Row caps for the writer-run, worker and worker-run lists above; a caller can give another
   * worker-run cap through the two-argument getWorkerRunInfoArray.
   */
  public static final int MAX_WORKITEMS = 25;
  public static final int MAX_WORKERS = 25;
  public static final int MAX_WORKER_RUNS = 25;
}
