/*
 * Counts and fetches work items for work queues. The status-count methods loop over every status
 * typekey and run one count query per status, adding a queue-type filter only when the item type
 * is the standard work item type. The process-based counts also record the latest task end time
 * once no items are left available or checked out. findOrphanedWorkItems fetches checked-out items
 * whose last update time falls in a range ending at a cutoff, oldest created first. The number it
 * returns is capped. Every work item query disables Oracle index skip scans.
 */
package com.elnovio.pl.domain.workqueue;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.type2.ITypekeyPropInfoInternal;
import com.elnovio.commons.system.database.MaxSQLFunction;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.util.CollectionUtil;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.impl.ResultSetChunkingProcessor;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;
import com.elnovio.pl.system.workqueue.WorkQueue;
import com.elnovio.pl.system.workqueue.tl.WorkItemStatusType;

import gw.api.database.DBDateRange;
import gw.api.database.IQueryBeanResult;
import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;
import gw.api.database.optimizer.oracle.DisableIndexSkipScan;
import gw.api.web.tools.ItemStatusCounts;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityType;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class WorkItemFinder
{
  public ItemStatusCounts getItemCountsByType(final WorkQueue workQueue)
  {
    final ItemStatusCounts itemStatusCounts = new ItemStatusCounts();

    for (Iterator<WorkItemStatusType> iterator = WorkItemStatusType.TYPE.get().getTypeKeys(false).iterator(); iterator.hasNext(); )
    {
      final WorkItemStatusType status = iterator.next();
      // Each status costs one database count query, so the number of queries grows with the number
      // of status typekeys.
      itemStatusCounts.setItemCount(status, getItemCountByStatus(status, workQueue.getWorkItemType(), workQueue.getQueueType()));
    }
    return itemStatusCounts;
  }

  private int getItemCountByStatus(final WorkItemStatusType workItemStatusType, final IEntityType workItemType, final BatchProcessType queueType)
  {
    final Query query = new QueryImpl(workItemType);
    query.addOptimizer(DisableIndexSkipScan.INSTANCE);

    final TableObject workItemTable = query.getPrimaryTableObject();
    workItemTable.getRestriction().compareEquals((ITypekeyPropInfoInternal) (WorkItem.STATUS_DYNPROP).get(workItemType), workItemStatusType, false);

    // Only the standard work item type is filtered by queue. For any other item type, all rows of
    // that type with the status are counted.
    if (workItemType == StandardWorkItem.TYPE.get())
    {
      workItemTable.getRestriction().compareEquals(StandardWorkItem.QUEUETYPE_PROP.get(), queueType, true);
    }

    return query.getProcessor().getCount();
  }


  public ItemStatusCounts getItemCountsByProcessId(final WorkQueue workQueueInfo, final Key processId)
  {
    final ItemStatusCounts itemStatusCounts = new ItemStatusCounts();
    for (Iterator<WorkItemStatusType> iterator = WorkItemStatusType.TYPE.get().getTypeKeys(false).iterator(); iterator.hasNext(); )
    {
      final WorkItemStatusType status = iterator.next();
      itemStatusCounts.setItemCount(
        status,
        getItemCountByProcessIdAndStatus(workQueueInfo, processId, status)
      );
    }
    // The end time is looked up only when both the available and checked-out counts are zero.
    // Otherwise the max worker end time is not set.
    if (itemStatusCounts.getAvailableCount() == 0 && itemStatusCounts.getCheckedOutCount() == 0)
    {
      itemStatusCounts.setMaxWorkerEndTime(getMaxWorkerEndTime(workQueueInfo, processId));
    }
    return itemStatusCounts;
  }

  private int getItemCountByProcessIdAndStatus(final WorkQueue workQueueInfo, final Key processId, final WorkItemStatusType status)
  {
    final IEntityType workItemType = workQueueInfo.getWorkItemType();
    final Query query = new QueryImpl(workItemType);
    query.addOptimizer(DisableIndexSkipScan.INSTANCE);

    final TableObject workItemTable = query.getPrimaryTableObject();

    if (workItemType == StandardWorkItem.TYPE.get())
    {
      workItemTable.getRestriction().compareEquals(StandardWorkItem.QUEUETYPE_PROP.get(), workQueueInfo.getQueueType(), true);
    }

    // Limits the count to items whose process history equals the given process key.
    workItemTable.getRestriction().compareEquals(
      WorkItem.PROCESSHISTORY_DYNPROP.get(workItemType),
      processId,
      true
    );

    ITypekeyPropInfoInternal statusCol = WorkItem.STATUS_DYNPROP.get(workItemType);
    workItemTable.getRestriction().compareEquals(statusCol, status, false);
    return query.getProcessor().getCount();
  }

  private Date getMaxWorkerEndTime(final WorkQueue workQueue, final Key processId)
  {
    final Query query = new QueryImpl(InstrumentedWorkerTask.TYPE.get());
    final TableObject workerTaskTable = query.getPrimaryTableObject();
    workerTaskTable.getRestriction().compareEquals(InstrumentedWorkerTask.INSTRUMENTEDBATCHJOB_PROP.get(), processId, true);

    final QueryColumnBeanPath max = new QueryColumnBeanPath(new MaxSQLFunction(InstrumentedWorkerTask.ENDTIME_PROP.get()), InstrumentedWorkerTask.ENDTIME_PROP.get());
    final IQueryResult<? extends Bean, QueryRow> maxProcessor = query.select(max);
    // Reads the MAX of task end times over tasks of the given batch job, taken from the single
    // aggregate row.
    return (Date) maxProcessor.getOnlyResult().getColumn(0);
  }

  public List findOrphanedWorkItems(final IEntityType type, final Date cutOffTime, final int max)
  {
    // The range has no lower bound and ends at cutOffTime, so any last update up to the cutoff
    // qualifies.
    final DBDateRange range = new DBDateRange(null, cutOffTime, false);
    final Query q = new QueryImpl(type);
    q.addOptimizer(DisableIndexSkipScan.INSTANCE);
    final ITypekeyPropInfoInternal statusCol = WorkItem.STATUS_DYNPROP.get(type);
    final IColumnPropertyInfo lastUpdateCol = WorkItem.LASTUPDATETIME_DYNPROP.get(type);
    // Only checked-out items qualify as orphaned. Items in any other status are never returned,
    // however old they are.
    q.getPrimaryTableObject().getRestriction().compare(statusCol, Relop.EQ_RELOP, WorkItemStatusType.TC_CHECKEDOUT.get(), false);
    q.getPrimaryTableObject().getRestriction().compareRange(lastUpdateCol, range, true);
    return getCappedAndSortedResults(q, type, max);
  }

  private List getCappedAndSortedResults(final Query query, final IEntityType type, final int max)
  {
    final IQueryBeanResult processor = query.getProcessor();
    final IColumnPropertyInfo col = WorkItem.CREATIONTIME_DYNPROP.get(type);
    processor.orderBy(col);

    // The chunk size and the list cap both use max, so at most max items are returned, taken from
    // the oldest by creation time.
    processor.setChunkingProcessor(new ResultSetChunkingProcessor(max));
    return CollectionUtil.buildListFromIterator(processor.iterator(), max);
  }

}
