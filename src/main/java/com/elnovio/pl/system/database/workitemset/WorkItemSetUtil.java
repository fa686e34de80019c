/*
 * Static helpers that inspect and control a work item set run for a batch process type. Such a run
 * is made up of the WorkItemSet rows of that type with no end time, the worker queue named by the
 * type's code, and the work items of a given entity type. Every call queries the current database
 * or manager state, and nothing is cached. getWorkItemSetStatus combines these checks into one
 * state. cancelRunAndForceCancelIfNecessary either cancels the unprocessed items of each open set
 * or marks it complete, and then restarts workers when items remain.
 */
package com.elnovio.pl.system.database.workitemset;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.domain.workqueue.impl.InstrumentedWorkExecutorInternalMethods;
import com.elnovio.pl.system.database.DBQueryProcessor;
import com.elnovio.pl.system.database.query.UpdateBuilder;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;
import com.elnovio.pl.system.workqueue.DistributedWorkerManager;
import com.elnovio.pl.system.workqueue.WorkQueue;

import entity.InstrumentedWorkExecutor;
import entity.WorkItem;
import entity.WorkItemSet;

import gw.api.database.IQueryResult;
import gw.api.database.Queries;
import gw.api.database.QueryRow;
import gw.api.database.Relop;
import gw.api.database.Restriction;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.util.GWRunnable;

import java.util.Date;

import typekey.BatchProcessType;
import typekey.WorkItemSetState;
import typekey.WorkItemStatusType;

public final class WorkItemSetUtil
{
  private WorkItemSetUtil()
  {
  }

  /**
   * A set counts as in progress when it has the given type and a null ENDTIME; the query is built
   * fresh each time, and more than one row can match.
   */
  static Restriction<WorkItemSet> getInProgressWorkItemSet(BatchProcessType workItemSetType)
  {
    return Queries.<WorkItemSet>createQuery(WorkItemSet.TYPE.get()).compare(WorkItemSet.WORKITEMSETTYPE_PROP.get(), Relop.Equals, workItemSetType).compare(WorkItemSet.ENDTIME_PROP.get(), Relop.Equals, null);
  }

  public static Iterable<WorkItemSet> findCurrentlyRunning(BatchProcessType workItemSetType)
  {
    return getInProgressWorkItemSet(workItemSetType).select();
  }

  public static boolean isWorkItemSetRunnning(BatchProcessType workItemSetType)
  {
    return !getInProgressWorkItemSet(workItemSetType).select().isEmpty();
  }

  /**
   * Reads only the STATE column of the in-progress set; no row, or a null state, is reported as
   * COMPLETED.
   */
  private static WorkItemSetState getWorkItemSetStatusFromDB(BatchProcessType workItemSetType)
  {
    IQueryResult<WorkItemSet, QueryRow > result = ((DBQueryProcessor)getInProgressWorkItemSet(workItemSetType).select()).select(new QueryColumnBeanPath(WorkItemSet.STATE_PROP.get()));
    QueryRow queryRow = result.getAtMostOneRow();
    if (queryRow == null) return WorkItemSetState.TC_COMPLETED.get();
    WorkItemSetState state = (WorkItemSetState)queryRow.getColumn(0);
    return state == null ? WorkItemSetState.TC_COMPLETED.get() : state;
  }

  public static boolean areWorkersRunning(BatchProcessType workItemSetType)
  {
    // The queue is looked up by the batch process type's code; any running executor for it counts
    // as workers running.
    WorkQueue workQueue = PLDependencies.getDistributedWorkerManager().getOrThrowIfInvalidQueueName(workItemSetType.getCode());
    InstrumentedWorkExecutor[] runningExecutorsForQueue = InstrumentedWorkExecutorInternalMethods.Finder.findRunningExecutorsForQueue(workQueue);
    return runningExecutorsForQueue.length > 0;
  }

  /**
   * An interrupt while stopping the queue is not rethrown; the thread's interrupt flag is set
   * again so callers can still see it.
   */
  public static void stopWorkers(BatchProcessType workItemSetType)
  {
    try
    {
      WorkQueue workQueue = PLDependencies.getDistributedWorkerManager().getOrThrowIfInvalidQueueName(workItemSetType.getCode());
      PLDependencies.getDistributedWorkerManager().stopQueue(workQueue);
    }
    catch (InterruptedException ignore)
    {
      Thread.currentThread().interrupt();
    }
  }

  /**
   * The queue is started before the executor is notified, so the notification arrives once the
   * queue is active.
   */
  public static void startWorkers(BatchProcessType workItemSetType)
  {
    DistributedWorkerManager manager = PLDependencies.getDistributedWorkerManager();
    WorkQueue workQueue = manager.getOrThrowIfInvalidQueueName(workItemSetType.getCode());
    manager.startQueue(workQueue);
    manager.notifyExecutor(workQueue.getQueueType());
  }

  /**
   * Any work item whose status is not FAILED counts as incomplete, so a table holding only failed
   * items gives false.
   */
  public static boolean existsIncompleteWorkItem(IEntityType workItemType)
  {
    return !Queries.createQuery(workItemType).compare(WorkItem.STATUS_DYNPROP.get(workItemType), Relop.NotEquals, WorkItemStatusType.TC_FAILED.get()).select().isEmpty();
  }

  /**
   * incomplete is computed once, before the loop, and applies to every open set. Each set is
   * handled in its own transaction, and a TransactionException stops the loop as a
   * RuntimeException, leaving later sets untouched. If items remain and no workers are running,
   * workers are started at the end.
   */
  public static void cancelRunAndForceCancelIfNecessary(final BatchProcessType workItemSetType, final IEntityType workItemType, final IEntityType trackingEntityType, final IColumnPropertyInfo trackingEntityEndTimeColumn)
  {
    boolean incomplete = existsIncompleteWorkItem(workItemType);
    Iterable<WorkItemSet> inProgress = getInProgressWorkItemSet(workItemSetType).select();
    for (final WorkItemSet workItemSet : inProgress)
    {
      try
      {
        ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(new GWRunnable(){
          @Override
          public void run() throws Exception {
            if (incomplete)
            {
              workItemSet.cancelUnprocessedWorkItems();
            }
            else
            {
              completeWorkSet(workItemSet, trackingEntityType, trackingEntityEndTimeColumn);
            }
          }
        }));
      }
      catch (TransactionException e)
      {
        throw new RuntimeException(e);
      }
    }
    if (incomplete && !areWorkersRunning(workItemSetType))
    {
      startWorkers(workItemSetType);
    }
  }

  /**
   * One timestamp is used both for the set's ENDTIME and for the tracking rows, so their end times
   * agree.
   */
  private static void completeWorkSet(WorkItemSet workItemSet, final IEntityType trackingEntityType, final IColumnPropertyInfo trackingEntityEndTimeColumn) {
    Date now = PLDependencies.getSystemClock().getDateTime();
    UpdateBuilder updateBuilder = new UpdateBuilder(WorkItemSet.TYPE.get());
    updateBuilder.getQuery().compare(WorkItemSet.ID_PROP.get(), Relop.Equals, workItemSet.getID());
    updateBuilder.set(WorkItemSet.STATE_PROP.get(), WorkItemSetState.TC_COMPLETED.get()).set(WorkItemSet.ENDTIME_PROP.get(), now).execute();
    updateBuilder.execute();
    //stamp the end time on tracking entity rows that have none yet
    if (trackingEntityEndTimeColumn != null)
    {
      UpdateBuilder trackingEntityUpdateBuilder = new UpdateBuilder(trackingEntityType);
      trackingEntityUpdateBuilder.set(trackingEntityEndTimeColumn, now);
      // The tracking update is restricted only by a null end time, not by work item set, so every
      // such row of that entity type gets stamped.
      trackingEntityUpdateBuilder.getQuery().compare(trackingEntityEndTimeColumn, Relop.Equals, null);
      trackingEntityUpdateBuilder.execute();
    }
  }

  public static boolean isWriterRunning(BatchProcessType workItemSetType)
  {
    return PLDependencies.getBatchProcessManager().batchProcessStatus(workItemSetType).isStartingOrExecuting();
  }

  public static boolean isCanceling(BatchProcessType workItemSetType)
  {
    return WorkItemSetState.TC_CANCELING.get().equals(getWorkItemSetStatusFromDB(workItemSetType));
  }

  /**
   * Checks run in a fixed order. A starting or executing writer gives CURRENTLYSTARTING. If no set
   * is open, the result is COMPLETED. An open set with no workers is CURRENTLYPAUSED. Workers with
   * no incomplete items give CURRENTLYSTUCK. Otherwise the result is CANCELING or PROCESSING,
   * depending on the stored state. For example, an open set with running workers, unfinished items
   * and stored state CANCELING yields CANCELING.
   */
  public static WorkItemSetState getWorkItemSetStatus(BatchProcessType workItemSetType, IEntityType workItemType)
  {
    if (isWriterRunning(workItemSetType))
    {
      return WorkItemSetState.TC_CURRENTLYSTARTING.get();
    }
    else if (isWorkItemSetRunnning(workItemSetType))
    {
      if (areWorkersRunning(workItemSetType))
      {
        if (existsIncompleteWorkItem(workItemType))
        {
          if (isCanceling(workItemSetType))
          {
            return WorkItemSetState.TC_CANCELING.get();
          }
          else
          {
            return WorkItemSetState.TC_PROCESSING.get();
          }
        }
        else
        {
          return WorkItemSetState.TC_CURRENTLYSTUCK.get();
        }
      }
      else
      {
        return WorkItemSetState.TC_CURRENTLYPAUSED.get();
      }
    }
    else
    {
      return WorkItemSetState.TC_COMPLETED.get();
    }
  }
}
