/*
 * Counts work items per status for a work queue, or for one process run, by issuing one count
 * query for each status type key and collecting the results into an ItemStatusCounts. When a
 * process's counts show no available and no checked-out items, a MAX query over that process's
 * worker tasks adds the latest worker end time. The finder holds no state between calls.
 */
package com.elnovio.pl.domain.workqueue;

import com.elnovio.commons.system.database.MaxSQLFunction;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.util.CollectionUtil;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.impl.ResultSetChunkingProcessor;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.workqueue.WorkQueue;

import entity.InstrumentedWorkerTask;
import entity.StandardWorkItem;
import entity.WorkItem;

import gw.api.database.IQueryBeanResult;
import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;
import gw.api.database.optimizer.oracle.DisableIndexSkipScan;
import gw.api.web.tools.ItemStatusCounts;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Key;

import java.util.Date;
import java.util.List;

import typekey.BatchProcessType;
import typekey.WorkItemStatusType;

public class WorkItemFinder {
    public WorkItemFinder() {
    }

    /**
     * Runs one count query for each status type key, so the number of database round trips grows
     * with the number of statuses.
     */
    public ItemStatusCounts getItemCountsByType( WorkQueue workQueue ){
        ItemStatusCounts itemStatusCounts = new ItemStatusCounts();

        // count the number of work items of each status
        for( WorkItemStatusType status: WorkItemStatusType.TYPE.get().getTypeKeys(false) ) {
          int count = getItemCountByStatus(status, workQueue.getWorkItemType(), workQueue.getQueueType());
          itemStatusCounts.setItemCount(status, count);
        }

        return itemStatusCounts;
    }

    private int getItemCountByStatus(WorkItemStatusType workItemStatusType, IEntityType workItemType, BatchProcessType queueType) {
      Query query = new QueryImpl( workItemType );
      // Attaches the Oracle optimizer hint that disables index skip scan to this count query.
      query.addOptimizer(DisableIndexSkipScan.INSTANCE);

      query.getPrimaryTableObject().getRestriction().compareEquals( WorkItem.STATUS_DYNPROP.get( workItemType ), workItemStatusType, false );
      // Only StandardWorkItem rows are also filtered by queue type. For any other work item
      // entity, the count covers every row of that status in the entity's table.
      if( workItemType == StandardWorkItem.TYPE.get() ){
        query.getPrimaryTableObject().getRestriction().compareEquals( StandardWorkItem.QUEUETYPE_PROP.get(), queueType, true );
      }

      return query.getProcessor().getCount();
    }

    /**
     * Same per-status counting as getItemCountsByType, but restricted to items whose process
     * history ID matches processId rather than to a queue type.
     */
    public ItemStatusCounts getItemCountsByProcessId(WorkQueue workQueueInfo, Key processId) {
        ItemStatusCounts itemStatusCounts = new ItemStatusCounts();

        // count the number of work items of each status
        for( WorkItemStatusType status: WorkItemStatusType.TYPE.get().getTypeKeys(false) ) {
            int count = getItemCountByProcessIdAndStatus(workQueueInfo, processId, status);
            itemStatusCounts.setItemCount(status, count);
        }

        // if there are no work items available or checked out, then all workers should have finished. We can thus look up when.
        if ( itemStatusCounts.getAvailableCount() == 0 && itemStatusCounts.getCheckedOutCount() == 0 ) {
            itemStatusCounts.setMaxWorkerEndTime( getMaxWorkerEndTime(workQueueInfo, processId) );
        }

        return itemStatusCounts;
    }

    private int getItemCountByProcessIdAndStatus(WorkQueue workQueueInfo, Key processId, WorkItemStatusType status) {
        IEntityType workItemType = workQueueInfo.getWorkItemType();

        Query query = new QueryImpl( workItemType );
        query.addOptimizer(DisableIndexSkipScan.INSTANCE);

        // The comparison uses the key's raw value, because work items store the process history as
        // a plain ID column.
        query.getPrimaryTableObject().getRestriction().compareEquals( WorkItem.PROCESSHISTORYID_DYNPROP.get( workItemType ), processId.getValue(), true );
        query.getPrimaryTableObject().getRestriction().compareEquals( WorkItem.STATUS_DYNPROP.get( workItemType ), status, false );

        return query.getProcessor().getCount();
    }

    /**
     * Selects MAX(endTime) over the InstrumentedWorkerTask rows for this process. The aggregate is
     * the only selected column, so it is read as column 0 of the single row.
     */
    private Date getMaxWorkerEndTime(WorkQueue workQueue, Key processId) {
        Query query = new QueryImpl( InstrumentedWorkerTask.TYPE.get() );
        TableObject tableObject = query.getPrimaryTableObject();

        tableObject.getRestriction().compareEquals( InstrumentedWorkerTask.PROCESSHISTORYID_PROP.get(), processId.getValue(), true );

        QueryColumnBeanPath queryColumnBeanPath = new QueryColumnBeanPath( new MaxSQLFunction(InstrumentedWorkerTask.ENDTIME_PROP.get()), InstrumentedWorkerTask.ENDTIME_PROP.get());
        IQueryResult<? extends Bean, QueryRow> maxProcessor = query.select( queryColumnBeanPath );
        return (Date) maxProcessor.getAtMostOneRow().getColumn( 0 );
    }

    /**
     * Orders the items by creation time, sets the chunking processor to fetch limit rows, and
     * copies at most limit items from the iterator into a list.
     */
    private List getCappedAndSortedResults(Query query, IEntityType workItemType, int limit) {
      //Add order by
      IQueryBeanResult processor = query.getProcessor();
      processor.orderBy( WorkItem.CREATIONTIME_DYNPROP.get( workItemType ));

      InternalMethods.asIQueryResultInternal( processor ).setChunkingProcessor(new ResultSetChunkingProcessor( limit ));
      return CollectionUtil.buildListFromIterator( processor.iterator(), limit );
    }
}
