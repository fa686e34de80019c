/*
 * Backs an internal tools page that shows and controls work queues. Read methods get the
 * distributed worker manager from PLDependencies and the finders, then wrap each result in a
 * display object: one per queue, writer run, executor or worker task. Action methods act on the
 * chosen queue or items: they restart items in one bundle, start or stop workers, notify executors
 * or start the writer. The download methods stream zip archives filled by printers that receive
 * this page. The nested filters narrow work item lists both in memory and in the database query.
 */
package gw.api.web.tools;

import com.elnovio.commons.util.Relop;
import com.elnovio.pl.domain.batchprocessing.impl.ProcessHistoryInternal;
import com.elnovio.pl.domain.workqueue.impl.InstrumentedWorkExecutorInternal;
import com.elnovio.pl.domain.workqueue.impl.InstrumentedWorkerTaskInternal;
import com.elnovio.pl.domain.workqueue.impl.WorkItemInternal;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.filters.DisplayableQueryFilter;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.workqueue.DistributedWorkerManager;
import com.elnovio.pl.system.workqueue.WorkQueue;
import com.elnovio.pl.system.workqueue.WorkQueueRawDataDumpHelper;
import com.elnovio.pl.web.util.DirectoryPopulator;
import com.elnovio.pl.web.util.ZipFileDownloadAction;

import gw.api.database.IQueryBeanResult;
import gw.api.system.PLConfigParameters;
import gw.api.util.DateUtil;
import gw.entity.IEntityType;
import entity.ProcessHistory;
import typekey.BatchProcessType;
import entity.KeyableBean;
import entity.InstrumentedWorkExecutor;
import entity.InstrumentedWorkerTask;
import entity.StandardWorkItem;
import entity.WorkItem;
import typekey.WorkItemStatusType;

import java.io.IOException;
import java.util.Date;

import net.sf.cotta.TDirectory;

/**
 * Has no instance fields; every method reads live state from PLDependencies or the finders, and
 * the download methods pass this instance to the printer.
 */
public class WorkQueueInfoPage {

    /**
     * Default row limits used by the one-argument overloads and exposed through the getMaxSizeOf
     * getters below.
     */
    public static final int        MAX_WRITER_RUNS               = 25;
    public static final int        MAX_EXECUTORS                 = 25;
    public static final int        MAX_WORKER_RUNS               = 25;


  /**
   * When no manager is registered this returns an info object left at its defaults instead of
   * null, so the page can always read it.
   */
  public WorkQueueThreadPoolDisplayInfo getThreadPoolInfo() {
    final DistributedWorkerManager manager = PLDependencies.getDistributedWorkerManager();
    if (manager == null) {
      return new WorkQueueThreadPoolDisplayInfo();
    }
    final WorkQueueThreadPoolDisplayInfo info = new WorkQueueThreadPoolDisplayInfo();
    info.setThreadPoolMaximumSize(manager.getThreadPoolMaximumSize());
    info.setThreadPoolSize(manager.getThreadPoolSize());
    info.setActiveThreadCount(manager.getActiveThreadsCount());
    return info;
  }

  /**
   * Builds one display entry per configured queue, in the manager's order; with no manager the
   * list is empty rather than null.
   */
  public WorkQueueDisplayInfo[] getWorkQueueList() {
    final DistributedWorkerManager distributedWorkerManager = PLDependencies.getDistributedWorkerManager();
    if (distributedWorkerManager == null) {
      return new WorkQueueDisplayInfo[0];
    }
    final WorkQueue[] configuredQueues = distributedWorkerManager.getConfiguredQueues();
    final WorkQueueDisplayInfo[] workQueueDisplayInfos = new WorkQueueDisplayInfo[configuredQueues.length];

    for (int i = 0; i < configuredQueues.length; i++) {
      final WorkQueue workQueueInfo = configuredQueues[i];
      workQueueDisplayInfos[i] = createDisplayInfo(workQueueInfo);
    }
    return workQueueDisplayInfos;
  }

  /**
   * Each queue costs three lookups: item counts grouped by type, the number of running executors,
   * and the start date of the writer's latest process.
   */
  private WorkQueueDisplayInfo createDisplayInfo(final WorkQueue workQueueInfo) {
    WorkQueueDisplayInfo workQueueDisplayInfo = new WorkQueueDisplayInfo(workQueueInfo);
    workQueueDisplayInfo.setItemCounts(WorkItemInternal.Finder.getItemCountsByType(workQueueInfo));
    workQueueDisplayInfo.setExecutorsRunning(InstrumentedWorkExecutorInternal.Finder.countRunningExecutorsForQueue(workQueueInfo));
    workQueueDisplayInfo.setWriterLastExecutionTime(getLastExecutionTimeOfWriter(workQueueInfo));
    return workQueueDisplayInfo;
  }

  /**
   * Null means no process history was found, which getWriterStatus shows as never executed.
   */
  private Date getLastExecutionTimeOfWriter(final WorkQueue workQueueInfo) {
    final ProcessHistory latest = ProcessHistoryInternal.Finder.findLatestProcess(workQueueInfo);
    return latest == null ? null : latest.getStartDate();
  }

  /**
   * A missing last execution time wins over the running flag. For example, if the process is
   * running but no history exists, the text is NeverExecuted, not Started.
   */
  public String getWriterStatus(final WorkQueueDisplayInfo workQueueInfo) {
    final DisplayKey status  = workQueueInfo.getBatchProcess().isProcessRunning()?
        PLDisplayKeys.Web_InternalTools_WorkQueueLv_WriterStatus_Started
      : PLDisplayKeys.Web_InternalTools_WorkQueueLv_WriterStatus_LastExecuted;

    final Date lastExecutionTime = workQueueInfo.getWriterLastExecutionTime();
    if (lastExecutionTime == null) {
      return PLDisplayKeys.Web_InternalTools_WorkQueueLv_WriterStatus_NeverExecuted.localize();
    }

    return status.localize(lastExecutionTime);
  }

  /**
   * Only queues whose writer needs no argument can be started from the page.
   */
  public boolean canStartFromUi(final WorkQueueDisplayInfo workQueueDisplayInfo) {
    return !workQueueDisplayInfo.getWorkQueueInfo().doesWriterNeedsArgument();
  }

  /**
   * The query runs over the queue's own work item type. Only when that type is StandardWorkItem is
   * it narrowed to rows whose queue type equals this queue's; any other item type is returned
   * without that restriction.
   */
  public IQueryBeanResult getWorkItems(final WorkQueueDisplayInfo workQueueDisplayInfo) {
    final IEntityType type = workQueueDisplayInfo.getWorkQueueInfo().getWorkItemType();
    final Query q = new QueryImpl<KeyableBean>(type);

    if (type == StandardWorkItem.TYPE.get()) {
      q.getPrimaryTableObject().getRestriction().compare(StandardWorkItem.QUEUETYPE_PROP.get(),
                                                         Relop.EQ_RELOP,
                                                         workQueueDisplayInfo.getWorkQueueInfo().getQueueType(), true);
    }
    return q.getProcessor();
  }

  /**
   * All items are changed in one new bundle and written by a single commit at the end; an empty
   * array commits an empty bundle.
   */
  public void restart(final WorkItem[] items) {
    final EntityBundleImpl bundle = new EntityBundleImpl();
    final Date now = DateUtil.currentDate();

    for (final WorkItem item : items) {
      // bundle.add returns the bundle's instance; changes are made on wi so the commit includes
      // them.
      WorkItem wi = (WorkItem) bundle.add((KeyableBean) item);
      wi.setAttempts(0);
      // Backdate availability according to the item's priority
      final Date availableSince = DateUtil.addSeconds(now, -PLConfigParameters.WorkItemPriorityMultiplierSecs.getValue() * wi.getPriority());
      wi.checkIn(availableSince, now);
    }

    bundle.commit();
  }

  public WorkItemDisplayInfo[] getWorkItemByWriterForQueue(final WorkQueueDisplayInfo queue) {
    return getWorkItemByWriterForQueue(queue, MAX_WRITER_RUNS);
  }

  /**
   * Returns an empty array for a null queue. Otherwise there is one entry per writer run from
   * findLatestRuns, limited by maxWriterRuns, in the order the finder returns them.
   */
  public WorkItemDisplayInfo[] getWorkItemByWriterForQueue(final WorkQueueDisplayInfo queue, int maxWriterRuns) {
    if (queue == null) {
      return new WorkItemDisplayInfo[0];
    }
    final ProcessHistory[] writerProcesses = ProcessHistoryInternal.Finder.findLatestRuns(queue.getQueueType(), maxWriterRuns);
    WorkItemDisplayInfo[] workItemDisplayInfos = new WorkItemDisplayInfo[writerProcesses.length];

    for (int i = 0; i < writerProcesses.length; i++) {
     final ProcessHistory writerProcess = writerProcesses[i];
     workItemDisplayInfos[i] = createWorkItemDisplay(writerProcess, queue.getWorkQueueInfo());
    }

    return workItemDisplayInfos;
  }

  /**
   * These getters let the page read the default limits through instance calls.
   */
  public int getMaxSizeOfWriterRunsArray() {
    return MAX_WRITER_RUNS;
  }

  public int getMaxSizeOfExecutorsArray() {
    return MAX_EXECUTORS;
  }

  public int getMaxSizeOfWorkerRunsArray() {
    return MAX_WORKER_RUNS;
  }

  /**
   * Status counts cover only this queue's items created by the given writer run, matched by its
   * process ID.
   */
  private WorkItemDisplayInfo createWorkItemDisplay(final ProcessHistory writerProcess, final WorkQueue workQueueInfo) {
    WorkItemDisplayInfo displayInfo = new WorkItemDisplayInfo(writerProcess);
    displayInfo.setItemStatusCounts(WorkItemInternal.Finder.getItemCountsByProcessId(workQueueInfo, writerProcess.getID()));
    return displayInfo;
  }

  public WorkQueueExecutorDisplayInfo[] getWorkQueueExecutorInfoArray(final WorkQueueDisplayInfo queue) {
    return getWorkQueueExecutorInfoArray(queue, WorkQueueInfoPage.MAX_EXECUTORS);
  }

  /**
   * Returns an empty array for a null queue; otherwise one entry per executor returned by the
   * finder.
   */
  public WorkQueueExecutorDisplayInfo[] getWorkQueueExecutorInfoArray(final WorkQueueDisplayInfo queue, final int maxRecords) {
    if (queue == null) {
      return new WorkQueueExecutorDisplayInfo[0];
    }

    // make sure all rows for the running executors are displayed
    final int numberOfActiveExecutors = InstrumentedWorkExecutorInternal.Finder
        .countRunningExecutorsForQueue(queue.getWorkQueueInfo());

    // The limit is raised to the running count when that is larger. With maxRecords 25, 30 running
    // executors request 30 rows and 10 running executors request 25.
    final InstrumentedWorkExecutor[] executors = InstrumentedWorkExecutorInternal.Finder
        .findLastestExecutorsForQueue(queue.getWorkQueueInfo(),
                                      numberOfActiveExecutors < maxRecords ? maxRecords : numberOfActiveExecutors);
    WorkQueueExecutorDisplayInfo[] queueWorkerDisplayInfos = new WorkQueueExecutorDisplayInfo[executors.length];
    for (int i = 0; i < executors.length; i++) {
      queueWorkerDisplayInfos[i] = createWorkQueueExecutorDisplayInfo(executors[i]);
    }
    return queueWorkerDisplayInfos;
  }

  /**
   * Loads a run summary for each executor, so a list of n executors costs n summary lookups.
   */
  private WorkQueueExecutorDisplayInfo createWorkQueueExecutorDisplayInfo(final InstrumentedWorkExecutor executor) {
    WorkQueueExecutorDisplayInfo info = new WorkQueueExecutorDisplayInfo(executor);
    info.setSummary(InstrumentedWorkerTaskInternal.Finder.loadExecutorRunSummary(executor));
    return info;
  }

  /**
   * Returns an empty array for a null executor; otherwise returns the executor's tasks from
   * findLatestTasks, limited by maxWorkerRuns.
   */
  public InstrumentedWorkerTask[] getWorkerRunInfoArray(final WorkQueueExecutorDisplayInfo executor, int maxWorkerRuns) {
    if (executor == null) {
      return new InstrumentedWorkerTask[0];
    }
    return InstrumentedWorkerTaskInternal.Finder.findLatestTasks(executor.getInstrumentedExecutor(), maxWorkerRuns);
  }

  /**
   * Executors are addressed by the queue's name, not by the WorkQueue object.
   */
  public void notifyWorkers(final WorkQueueDisplayInfo queue) {
    PLDependencies.getDistributedWorkerManager().notifyExecutor(queue.getWorkQueueInfo().getQueueName());
  }

  /**
   * Starts the queue's writer batch process directly; canStartFromUi is the page's check for
   * whether the writer needs an argument.
   */
  public void runWriter(final WorkQueueDisplayInfo queue) {
    queue.getBatchProcess().start();
  }

  /**
   * An InterruptedException from stopQueue is caught and discarded, so the call returns normally.
   */
  public void stopWorkers(final WorkQueueDisplayInfo queue) {
    try {
      PLDependencies.getDistributedWorkerManager().stopQueue(queue.getWorkQueueInfo());
    }
    catch (InterruptedException ignore) {
    }
  }

  /**
   * The queue is started before its executors are notified by name.
   */
  public void restartWorkers(final WorkQueueDisplayInfo queueInfo) {
    final DistributedWorkerManager manager = PLDependencies.getDistributedWorkerManager();
    final WorkQueue queue = queueInfo.getWorkQueueInfo();
    manager.startQueue(queue);
    manager.notifyExecutor(queue.getQueueName());
  }

  /**
   * Item distribution for this queue's type, from startTime over a window of the given number of
   * hours.
   */
  public WorkQueueItemDistribution[] getItemDistribution(final WorkQueueDisplayInfo queue,
                                                       Date startTime,
                                                       int hours) {
    final BatchProcessType queueType = queue.getWorkQueueInfo().getQueueType();
    return InstrumentedWorkerTaskInternal.Finder.getItemDistributionBetween(queueType, startTime, hours);
  }

  /**
   * Builds an archive named WorkQueueInfo. The printer is given this page and the four limits, and
   * fills the archive directory when the action calls populate.
   */
  public void download(final int maxWriterRuns,
                       final int maxExecutors,
                       final int maxBatches,
                       final int maxHoursForItemDistribution) {
    ZipFileDownloadAction action = new ZipFileDownloadAction("WorkQueueInfo");
    action.perform(new DirectoryPopulator() {
      @Override
      public void populate(TDirectory directory)
          throws IOException {
        WorkQueueInfoPagePrinter printer = new WorkQueueInfoPagePrinter(directory,
                                                                        WorkQueueInfoPage.this,
                                                                        maxWriterRuns,
                                                                        maxExecutors,
                                                                        maxBatches,
                                                                        maxHoursForItemDistribution);
        printer.print();
      }
    });
  }

  public void downloadHistory(final WorkQueueDisplayInfo queue, final Date startTime, final Date endTime) {
    BatchProcessType type = queue.getQueueType();
    // The archive name includes the queue type. The empty copySupportFiles override keeps support
    // files out, so the archive holds only what printHistory writes.
    ZipFileDownloadAction action = new ZipFileDownloadAction("WorkQueueHistory_" + type) {
      @Override
      protected void copySupportFiles(final TDirectory directory) {
        // Do not copy
      }
    };
    action.perform(new DirectoryPopulator() {
      @Override
      public void populate(TDirectory directory)
          throws IOException {
        WorkQueueInfoPagePrinter printer = new WorkQueueInfoPagePrinter(directory,
                                                                        WorkQueueInfoPage.this);
        printer.printHistory(queue, startTime, endTime);
      }
    });
  }

  /**
   * Dumps instrumentation between the two dates as CSV into an archive that, like the history
   * download, gets no support files.
   */
  public void downloadCsv(final Date startTime, final Date endTime) {
    ZipFileDownloadAction action = new ZipFileDownloadAction("WorkQueueInstrumentation") {
      @Override
      protected void copySupportFiles(final TDirectory directory) {
        // Do not copy
      }
    };
    action.perform(new DirectoryPopulator() {
      @Override
      public void populate(TDirectory directory)
          throws IOException {
        WorkQueueRawDataDumpHelper printer = new WorkQueueRawDataDumpHelper();
        printer.instrumentationToCsv(directory, startTime, endTime);
      }
    });
  }

  /**
   * Each filter works two ways with the same rule: applyFilter tests objects in memory and
   * filterQuery adds the matching database restriction. The status property is looked up for the
   * query's primary type, so the restriction fits any work item subtype. AllActive keeps every
   * item whose status is not FAILED.
   */
  public static class AllActive extends DisplayableQueryFilter {
    public AllActive() {
      super(PLDisplayKeys.Java_WorkItemFilter_AllActive);
    }

    @Override
    public boolean applyFilter(Object obj) {
      // Objects passed here are cast to WorkItem, so any other type throws ClassCastException.
      return !(WorkItemStatusType.TC_FAILED.get().equals(((WorkItem) obj).getStatus()));
    }

    @Override
    public Query filterQuery(final Query query) {
      final TableObject tab = query.getPrimaryTableObject();
      final IEntityType type = tab.getPrimaryObjectType();
      final Restriction restr = tab.getRestriction();
      restr.compare(WorkItem.STATUS_DYNPROP.get(type), Relop.NE_RELOP, WorkItemStatusType.TC_FAILED.get(), false);
      return query;
    }
  }

  /**
   * Keeps items that have an exception recorded, whatever their status, including failed ones.
   */
  public static class AllProblems extends DisplayableQueryFilter {
    public AllProblems() {
      super(PLDisplayKeys.Java_WorkItemFilter_AllProblems);
    }

    @Override
    public boolean applyFilter(Object obj) {
      return ((WorkItem) obj).getException() != null;
    }

    @Override
    public Query filterQuery(final Query query) {
      final TableObject tab = query.getPrimaryTableObject();
      final IEntityType type = tab.getPrimaryObjectType();
      final Restriction restr = tab.getRestriction();
      // Comparing NE against null selects rows where the exception column is set, matching the
      // in-memory test.
      restr.compare(WorkItem.EXCEPTION_DYNPROP.get(type), Relop.NE_RELOP, null, false);
      return query;
    }
  }

  /** Currently checked out or available items that have hit at least one exception */
  public static class AllErrors extends DisplayableQueryFilter {
    /**
     * Uses its own display key as the filter's label, like the other filters.
     */
    public AllErrors() {
      super(PLDisplayKeys.Java_WorkItemFilter_AllErrors);
    }

    @Override
    public boolean applyFilter(Object obj) {
      return (WorkItemStatusType.TC_CHECKEDOUT.get().equals(((WorkItem) obj).getStatus()) || WorkItemStatusType.TC_AVAILABLE.get().equals(((WorkItem) obj).getStatus()))
          && ((WorkItem) obj).getException() != null;
    }

    /**
     * The IN clause on AVAILABLE and CHECKEDOUT plus the non-null exception test mirror the two
     * parts of applyFilter's condition.
     */
    @Override
    public Query filterQuery(final Query query) {
      final TableObject tab = query.getPrimaryTableObject();
      final IEntityType type = tab.getPrimaryObjectType();
      final Restriction restr = tab.getRestriction();
      final Object[] values = {WorkItemStatusType.TC_AVAILABLE.get(), WorkItemStatusType.TC_CHECKEDOUT.get()};
      restr.compareValueListWithInClause(WorkItem.STATUS_DYNPROP.get(type), values);
      restr.compare(WorkItem.EXCEPTION_DYNPROP.get(type), Relop.NE_RELOP, null, false);
      return query;
    }
  }

  /**
   * Keeps only items whose status is FAILED, exactly the items AllActive drops.
   */
  public static class AllFailures extends DisplayableQueryFilter {
    public AllFailures() {
      super(PLDisplayKeys.Java_WorkItemFilter_AllFailures);
    }

    @Override
    public boolean applyFilter(Object obj) {
      return WorkItemStatusType.TC_FAILED.get().equals(((WorkItem) obj).getStatus());
    }

    @Override
    public Query filterQuery(final Query query) {
      final TableObject tab = query.getPrimaryTableObject();
      final IEntityType type = tab.getPrimaryObjectType();
      final Restriction restr = tab.getRestriction();
      // Matches the in-memory test with an equality restriction on the status resolved for the
      // query's primary type.
      restr.compareEquals(WorkItem.STATUS_DYNPROP.get(type), WorkItemStatusType.TC_FAILED.get(), false);
      return query;
    }

  }
}
