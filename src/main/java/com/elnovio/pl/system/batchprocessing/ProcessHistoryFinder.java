package com.elnovio.pl.system.batchprocessing;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.elnovio.commons.system.database.MaxSQLFunction;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.system.database.SumSQLFunction;
import com.elnovio.commons.util.CollectionUtil;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.impl.ResultSetChunkingProcessor;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.workqueue.WorkQueue;

import entity.InstrumentedWorkerTask;
import entity.ProcessHistory;

import gw.api.database.IQueryBeanResult;
import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;
import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Key;

import java.util.Date;
import java.util.List;

import typekey.BatchProcessType;

/**
 * Finds process history rows and related aggregates.
 */
public class ProcessHistoryFinder {

  /**
   * Find the row for the most recent run of the process type associated with the given work queue.
   *
   * @param workQueueInfo a WorkQueue containing info about its work item
   * @return a single row from the ProcessHistory table
   */
  public ProcessHistory findLatestProcess(WorkQueue workQueueInfo) {
    // Matches on the queue's type, so any run of that process type counts, whichever way it was
    // started.
    Query<ProcessHistory> phQuery = new QueryImpl<ProcessHistory>(ProcessHistory.TYPE.get());
    phQuery.getPrimaryTableObject().getRestriction().compareEquals(ProcessHistory.PROCESSTYPE_PROP.get(),
        workQueueInfo.getQueueType(), true);
    IQueryBeanResult<ProcessHistory> processor = phQuery.getProcessor();
    // Descending creation date puts the newest run first, so the first result is the latest run.
    processor.orderByDescending(ProcessHistory.CREATIONDATE_PROP.get());
    return processor.getFirstResult();
  }

  /**
   * Find up to n most recent rows for a batch process.
   *
   * @param processType        The type of process to find
   * @param latestRunCount how many runs to return
   * @return an ordered array of run histories
   */
  public ProcessHistory[] findLatestRuns(BatchProcessType processType, int latestRunCount) {
    Query<ProcessHistory> phQuery = new QueryImpl<ProcessHistory>(ProcessHistory.TYPE.get());
    phQuery.getPrimaryTableObject().getRestriction().compareEquals(ProcessHistory.PROCESSTYPE_PROP.get(), processType,
        true);
    IQueryBeanResult<ProcessHistory> processor = phQuery.getProcessor();
    processor.orderByDescending(ProcessHistory.CREATIONDATE_PROP.get());
    // Fetches rows in chunks of latestRunCount, the same cap used to build the list below, so a
    // large history is not read in full.
    InternalMethods.asIQueryResultInternal(processor)
        .setChunkingProcessor(new ResultSetChunkingProcessor(latestRunCount));
    // The list stops at latestRunCount entries, and fewer matching rows give a shorter array. For
    // example, 3 matching rows with latestRunCount 5 give 3 entries, newest first.
    List<ProcessHistory> result = CollectionUtil.buildListFromIterator(processor.iterator(), latestRunCount);
    return result.toArray(new ProcessHistory[result.size()]);
  }

  /**
   *  Returns the values of the requested columns, where the query is for a particular process type
   *  and where the creation date is between the smallest and largest requested date.
   *  @param processType    The process type of interest
   *  @param startTime      The smallest date
   *  @param endTime        The largest date
   *  @param columnsToSelect   The columns to report.
   *  @return the query result with the selected columns
   */
  public IQueryResult<ProcessHistory, QueryRow> processHistory(BatchProcessType processType, Date startTime, Date endTime,
                                                          List<IEntityPropertyInfo> columnsToSelect) {
    Query<ProcessHistory> phQuery = new QueryImpl<ProcessHistory>(ProcessHistory.TYPE.get());
    TableObject table = phQuery.getPrimaryTableObject();
    table.getRestriction().compareEquals(ProcessHistory.PROCESSTYPE_PROP.get(), processType, true);
    // Both date bounds are inclusive, so a row created exactly at startTime or endTime is
    // included. If startTime is after endTime, no row matches.
    table.getRestriction().compare(ProcessHistory.CREATIONDATE_PROP.get(), Relop.GE_RELOP, startTime, true);
    table.getRestriction().compare(ProcessHistory.CREATIONDATE_PROP.get(), Relop.LE_RELOP, endTime, true);
    // Lists.transform gives a lazy view in the same order as columnsToSelect, so the paths are
    // only built by the toArray call below.
    List<QueryColumnBeanPath> queryPaths = Lists.transform(columnsToSelect, new Function<IEntityPropertyInfo, QueryColumnBeanPath>() {
      @Override
      public QueryColumnBeanPath apply(IEntityPropertyInfo column) {
        return new QueryColumnBeanPath(column);
      }
    });
    // Each result row holds the selected columns in the order of columnsToSelect.
    return phQuery.select(queryPaths.toArray(new QueryColumnBeanPath[]{}));
  }


  /**
   * Find the rows for a batch process created between the given dates, most recent first.
   *
   * @param processType        The type of process to find
   * @param startTime      The smallest date
   * @param endTime        The largest date
   * @return an ordered array of run histories
   */
  public ProcessHistory[] findRuns(BatchProcessType processType, Date startTime, Date endTime) {
    Query<ProcessHistory> phQuery = new QueryImpl<ProcessHistory>(ProcessHistory.TYPE.get());
    TableObject table = phQuery.getPrimaryTableObject();
    table.getRestriction().compareEquals(ProcessHistory.PROCESSTYPE_PROP.get(), processType, true);
    table.getRestriction().compare(ProcessHistory.CREATIONDATE_PROP.get(), Relop.GE_RELOP, startTime, true);
    table.getRestriction().compare(ProcessHistory.CREATIONDATE_PROP.get(), Relop.LE_RELOP, endTime, true);

    IQueryBeanResult<ProcessHistory> processor = phQuery.getProcessor();
    processor.orderByDescending(ProcessHistory.CREATIONDATE_PROP.get());
    // No cap is applied here, so every run in the date range is loaded into memory.
    List<ProcessHistory> result = CollectionUtil.buildListFromIterator(processor.iterator());
    return result.toArray(new ProcessHistory[result.size()]);
  }

  /**
   * Returns aggregates of the writer's counts, and the max end time
   */
  public WriterCounts getCompletedCountsAndEndTime(Key processId) {
    Query<InstrumentedWorkerTask> q = new QueryImpl<InstrumentedWorkerTask>(InstrumentedWorkerTask.TYPE.get());
    TableObject table = q.getPrimaryTableObject();
    // Only tasks that have an end time are counted, so tasks still running add nothing to the max
    // or the sums.
    table.getRestriction().compare(InstrumentedWorkerTask.ENDTIME_PROP.get(), Relop.NE_RELOP, null, true);
    table.getRestriction().compareEquals(InstrumentedWorkerTask.PROCESSHISTORYID_PROP.get(), processId.getValue(), true);
    // Each path object is built once and reused, both in the select and to read its column back by
    // full path.
    QueryColumnBeanPath pathMax = new QueryColumnBeanPath(new MaxSQLFunction(InstrumentedWorkerTask.ENDTIME_PROP.get()), InstrumentedWorkerTask.ENDTIME_PROP.get());
    QueryColumnBeanPath pathSumCheckedOut = new QueryColumnBeanPath(new SumSQLFunction(InstrumentedWorkerTask.WORKITEMSCHECKEDOUT_PROP.get()), InstrumentedWorkerTask.WORKITEMSCHECKEDOUT_PROP.get());
    QueryColumnBeanPath pathSumExceptions = new QueryColumnBeanPath(new SumSQLFunction(InstrumentedWorkerTask.EXCEPTIONS_PROP.get()), InstrumentedWorkerTask.EXCEPTIONS_PROP.get());
    QueryColumnBeanPath pathSumCompleted = new QueryColumnBeanPath(new SumSQLFunction(InstrumentedWorkerTask.WORKITEMSPROCESSED_PROP.get()), InstrumentedWorkerTask.WORKITEMSPROCESSED_PROP.get());
    QueryColumnBeanPath pathSumFailed = new QueryColumnBeanPath(new SumSQLFunction(InstrumentedWorkerTask.WORKITEMSFAILED_PROP.get()), InstrumentedWorkerTask.WORKITEMSFAILED_PROP.get());
    IQueryResult<? extends Bean, QueryRow> qp = q.select(pathMax, pathSumCheckedOut, pathSumExceptions, pathSumCompleted, pathSumFailed);
    // Aggregates with no grouping give exactly one row. With no finished tasks, SQL MAX and SUM
    // yield null, so WriterCounts receives nulls, not zeros.
    QueryRow row = qp.getAtMostOneRow();
    return new WriterCounts((Date) row.getColumn(pathMax.getFullPath()), (Integer)row.getColumn(pathSumCheckedOut.getFullPath()),
        (Integer) row.getColumn(pathSumExceptions.getFullPath()),
        (Integer) row.getColumn(pathSumCompleted.getFullPath()),
        (Integer) row.getColumn(pathSumFailed.getFullPath()));
  }
}
