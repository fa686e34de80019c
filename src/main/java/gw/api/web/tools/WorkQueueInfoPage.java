/*
 * Backs an internal tools page that shows and controls distributed work queues: thread pool
 * figures, item counts per queue, writer runs, executors and worker tasks, plus actions to start
 * writers, stop or restart workers and re-check-in items. The read methods get the
 * DistributedWorkerManager from PLDependencies and return an empty result when it is null, while
 * notifyWorkers, stopWorkers and restartWorkers call it with no such check. The display objects
 * built here are passed back into later calls, so a caller first lists queues and then hands a
 * chosen WorkQueueDisplayInfo to the detail methods. The download methods give
 * ZipFileDownloadAction a directory populator that calls back into this page through
 * WorkQueueInfoPagePrinter or dumps raw CSV. The nested filters narrow work item lists either in
 * memory or as query restrictions.
 */
package gw.api.web.tools;

import com.elnovio.commons.util.Relop;
import com.elnovio.pl.domain.batchprocessing.impl.ProcessHistoryInternalMethods;
import com.elnovio.pl.domain.workqueue.impl.InstrumentedWorkExecutorInternalMethods;
import com.elnovio.pl.domain.workqueue.impl.InstrumentedWorkerTaskInternalMethods;
import com.elnovio.pl.domain.workqueue.impl.WorkItemInternalMethods;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.filters.DisplayableQueryFilter;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.workqueue.DistributedWorkerManager;
import com.elnovio.pl.system.workqueue.WorkQueue;
import com.elnovio.pl.system.workqueue.WorkQueueRawDataDumpHelper;
import com.elnovio.pl.web.util.DirectoryPopulator;
import com.elnovio.pl.web.util.ZipFileDownloadAction;

import entity.InstrumentedWorkExecutor;
import entity.InstrumentedWorkerTask;
import entity.KeyableBean;
import entity.ProcessHistory;
import entity.StandardWorkItem;
import entity.WorkItem;

import gw.api.database.IQueryBeanResult;
import gw.api.locale.DisplayKey;
import gw.api.system.PLConfigParameters;
import gw.api.util.DateUtil;
import gw.api.webservice.maintenanceTools.ProcessStatus;
import gw.entity.IEntityType;

import java.io.IOException;
import java.util.Date;

import net.sf.cotta.TDirectory;

import typekey.BatchProcessType;
import typekey.WorkItemStatusType;

public class WorkQueueInfoPage
{
  /**
   * Default row limits for writer runs, executors and worker runs. The one-argument overloads and
   * the getMaxSize getters return these values.
   */
  public static final int MAX_WRITER_RUNS   = 25;
  public static final int MAX_EXECUTORS   = 25;
  public static final int MAX_WORKER_RUNS = 25;

  /**
   * With no manager this returns a fresh info object with no sizes set, so the page still renders
   * instead of failing.
   */
  public WorkQueueThreadPoolDisplayInfo getThreadPoolInfo()
  {
    DistributedWorkerManager manager = PLDependencies.getDistributedWorkerManager();
    if( manager == null)
    {
      return new WorkQueueThreadPoolDisplayInfo();
    }
    WorkQueueThreadPoolDisplayInfo info = new WorkQueueThreadPoolDisplayInfo();
    info.setThreadPoolMaximumSize( manager.getThreadPoolMaximumSize() );
    info.setThreadPoolSize( manager.getThreadPoolSize() );
    info.setActiveThreadCount( manager.getActiveThreadsCount() );
    return info;
  }

  public WorkQueueDisplayInfo[] getWorkQueueList()
  {
    DistributedWorkerManager distributedWorkerManager = PLDependencies.getDistributedWorkerManager();
    if( distributedWorkerManager == null)
    {
      return new WorkQueueDisplayInfo[0];
    }
    // The result array has one entry per configured queue, in the same order as
    // getConfiguredQueues returns them.
    WorkQueue[] configuredQueues = distributedWorkerManager.getConfiguredQueues();
    WorkQueueDisplayInfo[] workQueueDisplayInfos = new WorkQueueDisplayInfo[configuredQueues.length];

    for( int i = 0; i < configuredQueues.length; i++)
    {
      workQueueDisplayInfos[i] = createDisplayInfo( configuredQueues[i] );
    }
    return workQueueDisplayInfos;
  }

  /**
   * Combines four separate lookups for one queue: item counts by type, running executor count, the
   * writer's last run time and the cluster-wide started flag. The cost of getWorkQueueList
   * therefore grows with the number of queues.
   */
  private WorkQueueDisplayInfo createDisplayInfo( WorkQueue workQueueInfo )
  {
    WorkQueueDisplayInfo workQueueDisplayInfo = new WorkQueueDisplayInfo( workQueueInfo );
    workQueueDisplayInfo.setItemCounts( WorkItemInternalMethods.Finder.getItemCountsByType( workQueueInfo ));
    workQueueDisplayInfo.setExecutorsRunning( InstrumentedWorkExecutorInternalMethods.Finder.countRunningExecutorsForQueue( workQueueInfo) );
    workQueueDisplayInfo.setWriterLastExecutionTime( getLastExecutionTimeOfWriter( workQueueInfo ) );
    // Reached only from getWorkQueueList, which has already checked the manager for null.
    workQueueDisplayInfo.setStarted( PLDependencies.getDistributedWorkerManager().isStartedClusterWide( workQueueInfo ) );
    return workQueueDisplayInfo;
  }

  /**
   * Uses the creation date of the newest process history for the queue, or null if the writer has
   * no recorded run.
   */
  private Date getLastExecutionTimeOfWriter( WorkQueue workQueueInfo)
  {
    ProcessHistory latest = ProcessHistoryInternalMethods.Finder.findLatestProcess( workQueueInfo );
    return latest == null ? null : latest.getCreationDate();
  }

  /**
   * Tests the status in a fixed order: unavailable, starting, executing, complete. The first match
   * picks the message, and a status that matches none of them gets the generic unknown text.
   */
  public String getWriterStatus( WorkQueueDisplayInfo workQueueInfo)
  {
    ProcessStatus status = workQueueInfo.getBatchProcess().getProcessStatus();
    if( status == null || !status.isStatusAvailable() )
    {
      return DisplayKey.get( "Web.InternalTools.WorkQueueLv.WriterStatus.NeverExecuted" );
    }
    else if( status.isStarting() )
    {
      return DisplayKey.get( "Web.InternalTools.WorkQueueLv.WriterStatus.Starting",status.getDateCreated()  );
    }
    else if( status.isExecuting() )
    {
      return DisplayKey.get( "Web.InternalTools.WorkQueueLv.WriterStatus.Executing",status.getServerId(), status.getStartDate() );
    }
    else if( status.isComplete() )
    {
      return DisplayKey.get( "Web.InternalTools.WorkQueueLv.WriterStatus.LastExecuted", status.getDateCompleted() );
    }
    return DisplayKey.get( "Web.InternalTools.BatchProcessInfo.LastRunStatus.Unknown" );
  }

  /**
   * runWriter starts the batch process without arguments, so a writer that needs an argument is
   * not offered for starting here.
   */
  public boolean canStartFromUi( WorkQueueDisplayInfo workQueueDisplayInfo )
  {
    return !workQueueDisplayInfo.getWorkQueueInfo().doesWriterNeedsArgument();
  }

  public IQueryBeanResult getWorkItems( WorkQueueDisplayInfo workQueueDisplayInfo)
  {
    IEntityType type = workQueueDisplayInfo.getWorkQueueInfo().getWorkItemType();
    Query q = new QueryImpl<>( type );
    // Items of type StandardWorkItem are narrowed to this queue's type. For any other item type
    // the query returns every row of that entity.
    if( type == StandardWorkItem.TYPE.get() )
    {
      q.getPrimaryTableObject().getRestriction().compare( StandardWorkItem.QUEUETYPE_PROP.get(), Relop.EQ_RELOP,
                                                          workQueueDisplayInfo.getWorkQueueInfo().getQueueType(), true );
   }
    return q.getProcessor();
  }

  /**
   * Puts every item into one new bundle and writes them all in a single commit after the loop, so
   * each item looks newly created.
   */
  public void restart( WorkItem[] items )
  {
    EntityBundleImpl bundle = new EntityBundleImpl();
    // restart as if you had just created it
    Date systemTime = InternalMethods.asSystemClockInternal( PLDependencies.getSystemClock() ).systemDateTime();
    for( WorkItem item : items )
    {
      WorkItem wi = (WorkItem) bundle.add( (KeyableBean) item );
      // Clearing the attempt count restarts the item's retry history.
      wi.setAttempts( 0 );
      // Backdates availability by multiplier times priority seconds. For example, a multiplier of
      // 60 and a priority of 3 give a time 180 seconds before now, so larger priority values
      // produce earlier availability times.
      Date availableSince = DateUtil.addSeconds( systemTime, -PLConfigParameters.WorkItemPriorityMultiplierSecs.getValue().intValue() * wi.getPriority().intValue() );
      InternalMethods.asWorkItemInternal( wi ).checkIn(availableSince, systemTime );
    }
    // Nothing from the loop is persisted until this commit.
    bundle.commit();
  }

  public WorkItemDisplayInfo[] getWorkItemByWriterForQueue( WorkQueueDisplayInfo queue )
  {
    return getWorkItemByWriterForQueue(queue, MAX_WRITER_RUNS);
  }

  /**
   * Builds one entry per writer run, newest first, up to maxWriterRuns. Each entry holds the
   * status counts of the items written under that run's process ID.
   */
  public WorkItemDisplayInfo[] getWorkItemByWriterForQueue( WorkQueueDisplayInfo queue, int maxWriterRuns )
  {
    if( queue == null )
    {
      return new WorkItemDisplayInfo[0];
    }
    // A null queue returns an empty array before this lookup is made.
    ProcessHistory[] writerProcesses = ProcessHistoryInternalMethods.Finder.findLatestRuns( queue.getQueueType(), maxWriterRuns );
    WorkItemDisplayInfo[] workItemDisplayInfos = new WorkItemDisplayInfo[writerProcesses.length];
    for( int i = 0; i < writerProcesses.length; i++ )
    {
      ProcessHistory writerProcess = writerProcesses[i];
      workItemDisplayInfos[i] = createWorkItemDisplay( writerProcess, queue.getWorkQueueInfo() );
    }
    return workItemDisplayInfos;
  }

  public int getMaxSizeOfWriterRunsArray()
  {
    return MAX_WRITER_RUNS;
  }

  public int getMaxSizeOfExecutorsArray()
  {
    return MAX_EXECUTORS;
  }

  public int getMaxSizeOfWorkerRunsArray()
  {
    return MAX_WORKER_RUNS;
  }

  private WorkItemDisplayInfo createWorkItemDisplay( ProcessHistory writerProcess, WorkQueue workQueueInfo)
  {
    WorkItemDisplayInfo displayInfo = new WorkItemDisplayInfo( writerProcess );
    displayInfo.setItemStatusCounts( WorkItemInternalMethods.Finder
                                         .getItemCountsByProcessId( workQueueInfo, writerProcess.getID() ) );
    return displayInfo;
  }


  public WorkQueueExecutorDisplayInfo[] getWorkQueueExecutorInfoArray( WorkQueueDisplayInfo queue)
  {
    return getWorkQueueExecutorInfoArray(queue, MAX_EXECUTORS);
  }

  public WorkQueueExecutorDisplayInfo[] getWorkQueueExecutorInfoArray( WorkQueueDisplayInfo queue, int maxRecords)
  {
    if( queue == null )
    {
      return new WorkQueueExecutorDisplayInfo[0];
    }

    // Counted first so the fetch limit can be raised to cover every running executor.
    int numberOfActiveExecutors = InstrumentedWorkExecutorInternalMethods.Finder.countRunningExecutorsForQueue( queue.getWorkQueueInfo() );

    // Asks for at least maxRecords executors, or more if more are running. With 30 running and a
    // limit of 25, 30 are requested, so no running executor is left out.
    InstrumentedWorkExecutor[] executors = InstrumentedWorkExecutorInternalMethods.Finder
            .findLatestExecutorsForQueue(queue.getWorkQueueInfo(), numberOfActiveExecutors < maxRecords ?  maxRecords : numberOfActiveExecutors);

    WorkQueueExecutorDisplayInfo[] queueWorkerDisplayInfos = new WorkQueueExecutorDisplayInfo[executors.length];
    for( int i = 0; i < executors.length; i++ )
    {
      queueWorkerDisplayInfos[i] = createWorkQueueExecutorDisplayInfo( executors[i] );
    }
    return queueWorkerDisplayInfos;
  }

  private WorkQueueExecutorDisplayInfo createWorkQueueExecutorDisplayInfo( InstrumentedWorkExecutor executor )
  {
    WorkQueueExecutorDisplayInfo info = new WorkQueueExecutorDisplayInfo( executor );
    // Each executor's entry carries a run summary loaded from its worker tasks, which means one
    // extra lookup per executor.
    info.setSummary( InstrumentedWorkerTaskInternalMethods.Finder.loadExecutorRunSummary( executor ) );
    return info;
  }

  /**
   * Returns the newest worker tasks of the given executor, up to maxWorkerRuns. A null executor
   * gives an empty array.
   */
  public InstrumentedWorkerTask[] getWorkerRunInfoArray(WorkQueueExecutorDisplayInfo executor, int maxWorkerRuns)
  {
    if( executor == null )
    {
      return new InstrumentedWorkerTask[0];
    }
    return InstrumentedWorkerTaskInternalMethods.Finder
        .findLatestTasks( executor.getInstrumentedExecutor(), maxWorkerRuns );
  }

  public void notifyWorkers(WorkQueueDisplayInfo queue)
  {
    // Executors are notified by queue name, not by the queue object.
    PLDependencies.getDistributedWorkerManager().notifyExecutor( queue.getWorkQueueInfo().getQueueName()  );
  }

  public void runWriter(WorkQueueDisplayInfo queue)
  {
    // Starts the queue's batch process directly. canStartFromUi is what keeps writers that need
    // arguments from being started here.
    queue.getBatchProcess().start();
  }

  public void stopWorkers( WorkQueueDisplayInfo queue )
  {
    try
    {
      // If stopQueue is interrupted, the exception is dropped and the method returns normally.
      PLDependencies.getDistributedWorkerManager().stopQueue( queue.getWorkQueueInfo() );
    }
    catch( InterruptedException e )
    {
    }
  }

  public void restartWorkers(WorkQueueDisplayInfo queueInfo)
  {
    DistributedWorkerManager manager = PLDependencies.getDistributedWorkerManager();
    WorkQueue queue = queueInfo.getWorkQueueInfo();
    // Starting comes before notifying, so the executors that are woken find the queue already
    // running.
    manager.startQueue( queue );
    manager.notifyExecutor( queue.getQueueName() );

  }

  /**
   * Delegates to the worker task finder, which groups processed items for the queue's type over a
   * window of the given number of hours starting at startTime.
   */
  public WorkQueueItemDistribution[] getItemDistribution( WorkQueueDisplayInfo queue, Date startTime, int hours )
  {
    BatchProcessType queueType = queue.getWorkQueueInfo().getQueueType();
    return InstrumentedWorkerTaskInternalMethods.Finder.getItemDistributionBetween( queueType, startTime, hours );
  }

  public void download( final int maxWriterRuns, final int maxExecutors, final int maxBatches,
                        final int maxHoursForItemDistribution )
  {
    // The archive is named WorkQueueInfo. The printer gets this page itself, so the file uses the
    // same lookups as the screen, with the limits passed in here.
    ZipFileDownloadAction action = new ZipFileDownloadAction( "WorkQueueInfo" );

    action.perform(
        new DirectoryPopulator()
        {
          @Override
          public void populate(TDirectory directory) throws IOException
          {
            WorkQueueInfoPagePrinter printer = new WorkQueueInfoPagePrinter(directory, WorkQueueInfoPage.this,
                    maxWriterRuns, maxExecutors,  maxBatches, maxHoursForItemDistribution );
            printer.print();
          }
        }
    );
  }

  public void downloadHistory( final WorkQueueDisplayInfo queue, final Date startTime, final Date endTime )
  {
    BatchProcessType type = queue.getQueueType();
    // The archive name ends with the queue type, and the empty copySupportFiles override leaves
    // support files out, so the zip holds only the printed history.
    ZipFileDownloadAction action = new ZipFileDownloadAction( "WorkQueueHistory_"+type )
    {
      @Override
      protected void copySupportFiles( TDirectory directory )
      {
      }
    };

    action.perform(
        new DirectoryPopulator()
        {
          @Override
          public void populate(TDirectory directory) throws IOException
          {
            // This printer is built without limits, because printHistory takes its range from
            // startTime and endTime.
            WorkQueueInfoPagePrinter printer = new WorkQueueInfoPagePrinter(directory, WorkQueueInfoPage.this );
            printer.printHistory(queue, startTime, endTime);

          }
        }
    );

  }

  public void downloadCsv( final Date startTime, final Date endTime )
  {
    // Also leaves support files out, so the zip holds only the CSV that the dump helper writes for
    // the time range.
    ZipFileDownloadAction action = new ZipFileDownloadAction( "WorkQueueInstrumentation" )
    {
      @Override
      protected void copySupportFiles( TDirectory directory )
      {
      }
    };

    action.perform(
        new DirectoryPopulator()
        {
          @Override
          public void populate(TDirectory directory) throws IOException
          {
            WorkQueueRawDataDumpHelper helper = new WorkQueueRawDataDumpHelper();
            helper.instrumentationToCsv( directory, startTime, endTime );
          }
        }
    );
  }

  /**
   * Keeps every item whose status is not failed. applyFilter checks loaded objects, and
   * filterQuery adds the same rule to a query.
   */
  public static class AllActive extends DisplayableQueryFilter
  {
    public AllActive()
    {
      super( new com.elnovio.pl.system.locale.DisplayKey( "Java.WorkItemFilter.AllActive" ) );
    }

    @Override
    public boolean applyFilter( Object obj )
    {
      return !WorkItemStatusType.TC_FAILED.equals( ((WorkItem) obj).getStatus() );
    }

    @Override
    public Query filterQuery( Query query )
    {
      TableObject tab = query.getPrimaryTableObject();
      IEntityType type = tab.getPrimaryObjectType();
      Restriction restr = tab.getRestriction();
      // The status property is resolved for the query's own entity type, so the filter works on
      // any work item subtype.
      restr.compare( WorkItem.STATUS_DYNPROP.get( type ), Relop.NE_RELOP, WorkItemStatusType.TC_FAILED, false );
      return query;
    }
  }

  /**
   * Keeps items that have an exception recorded, whatever their status, including items that have
   * already failed.
   */
  public static class AllProblems extends DisplayableQueryFilter
  {
    public AllProblems()
    {
      super( new com.elnovio.pl.system.locale.DisplayKey( "Java.WorkItemFilter.AllProblems" ) );
    }

    @Override
    public boolean applyFilter( Object obj )
    {
      return ((WorkItem) obj).getException() != null;
    }

    @Override
    public Query filterQuery( Query query )
    {
      TableObject tab = query.getPrimaryTableObject();
      IEntityType type = tab.getPrimaryObjectType();
      Restriction restr = tab.getRestriction();
      // A not-equal comparison with null matches rows whose exception column is populated.
      restr.compare( WorkItem.EXCEPTION_DYNPROP.get( type ), Relop.NE_RELOP, null, false );
      return query;
    }
  }

  /**
   * Keeps items that have an exception and are still available or checked out, so failed items are
   * left out, unlike AllProblems.
   */
  public static class AllErrors extends DisplayableQueryFilter
  {
    public AllErrors()
    {
      super( new com.elnovio.pl.system.locale.DisplayKey( "Java.WorkItemFilter.AllErrors" ) );
    }

    @Override
    public boolean applyFilter( Object obj )
    {
      return ( WorkItemStatusType.TC_CHECKEDOUT.equals( ((WorkItem) obj).getStatus() )
               || WorkItemStatusType.TC_AVAILABLE.equals( ((WorkItem) obj).getStatus() ) )
             && ((WorkItem) obj).getException() != null;
    }

    @Override
    public Query filterQuery( Query query )
    {
      TableObject tab = query.getPrimaryTableObject();
      IEntityType type = tab.getPrimaryObjectType();
      Restriction restr = tab.getRestriction();

      // Values in the where clause:
      // status: Available or Checked Out.
      // exception: populated.
      Object[] values = {WorkItemStatusType.TC_AVAILABLE , WorkItemStatusType.TC_CHECKEDOUT.get() };
      // Matches status against both values with an IN clause. The exception test on the next line
      // must also hold for a row to match.
      restr.compareValueListWithInClause(WorkItem.STATUS_DYNPROP.get(type), values );
      restr.compare( WorkItem.EXCEPTION_DYNPROP.get( type ), Relop.NE_RELOP, null, false );
      return query;
    }
  }

  /**
   * Keeps only failed items, the complement of AllActive.
   */
  public static class AllFailures extends DisplayableQueryFilter
  {
    public AllFailures()
    {
      super( new com.elnovio.pl.system.locale.DisplayKey( "Java.WorkItemFilter.AllFailures" ) );
    }

    @Override
    public boolean applyFilter( Object obj )
    {
      return WorkItemStatusType.TC_FAILED.equals( ((WorkItem) obj).getStatus() );
    }

    @Override
    public Query filterQuery( Query query )
    {
      TableObject tab = query.getPrimaryTableObject();
      IEntityType type = tab.getPrimaryObjectType();
      Restriction restr = tab.getRestriction();
      // Uses an equality restriction on the status for the query's own entity type, which mirrors
      // the in-memory check in applyFilter.
      restr.compareEquals( WorkItem.STATUS_DYNPROP.get( type ), WorkItemStatusType.TC_FAILED, false );
      return query;
    }
  }
}
