/*
 * Looks up run history for batch processes and rolls up statistics from their instrumented worker
 * tasks. Two lookups filter ProcessHistory rows by process type and sort them newest start date
 * first: one returns the single newest row and the other returns up to a requested number of rows.
 * The rollup filters InstrumentedWorkerTask rows to finished tasks of one batch job. It selects
 * the latest end time and the sums of checked-out, failed and processed item counts in one
 * aggregate query, then packs that row into a WriterCounts.
 */
package com.elnovio.pl.system.batchprocessing;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.system.database.MaxSQLFunction;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.system.database.SumSQLFunction;
import com.elnovio.commons.util.CollectionUtil;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.domain.workqueue.InstrumentedWorkerTask;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.impl.ResultSetChunkingProcessor;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;
import com.elnovio.pl.system.workqueue.WorkQueue;

import gw.api.database.IQueryBeanResult;
import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;

import java.util.Date;
import java.util.List;

public class ProcessHistoryFinder {

  /**
   * Finds the most recently started ProcessHistory row for the queue type of the given work queue.
   */
  public ProcessHistory findLatestProcess(WorkQueue workQueueInfo) {
    Query phQuery = new QueryImpl<ProcessHistory>(ProcessHistory.TYPE.get());
    // The queue type taken from the work queue serves as the ProcessHistory process type to match.
    phQuery.getPrimaryTableObject().getRestriction().compareEquals(ProcessHistory.PROCESSTYPE_PROP.get(),
                                                                   workQueueInfo.getQueueType(),
                                                                   true);
    IQueryBeanResult processor = phQuery.getProcessor();
    // Sorting by start date descending puts the most recently started run first, so the first
    // result is the newest run.
    processor.orderByDescending(ProcessHistory.STARTDATE_PROP.get());
    return (ProcessHistory) processor.getFirstResult();
  }

  public ProcessHistory[] findLatestRuns(BatchProcessType processType, int latestRunCount) {
    Query phQuery = new QueryImpl<ProcessHistory>(ProcessHistory.TYPE.get());
    phQuery.getPrimaryTableObject().getRestriction().compareEquals(ProcessHistory.PROCESSTYPE_PROP.get(), processType, true);
    IQueryBeanResult processor = phQuery.getProcessor();
    processor.orderByDescending(ProcessHistory.STARTDATE_PROP.get());
    // The chunking processor is sized to the requested count, so rows are fetched in chunks of
    // latestRunCount; the build call below also stops at that many.
    processor.setChunkingProcessor(new ResultSetChunkingProcessor(latestRunCount));
    // With latestRunCount 3 and ten matching rows, this yields the three newest; with only two
    // rows it yields two.
    List processes = CollectionUtil.buildListFromIterator(processor.iterator(), latestRunCount);
    // The array is sized to the list, so its length equals the number of runs found, which may be
    // fewer than requested.
    return (ProcessHistory[]) (ProcessHistory[]) processes.toArray(new ProcessHistory[processes.size()]);
  }

  /**
   * Obtain some rollup data from the completed instrumented work items associated with the given
   * batch process.
   *
   * @param processId The batch process instance being rolled up
   * @return rolled up data from the instrumented worker tasks. It will never be null.
   */
  public WriterCounts getCompletedCountsAndEndTime(Key processId) {
    //Fetching worker task counts of the finished workers only.
    Query q = new QueryImpl(InstrumentedWorkerTask.TYPE.get());
    TableObject table = q.getPrimaryTableObject();
    // A non-null end time marks a finished worker task, so tasks still running are left out of the
    // rollup.
    table.getRestriction().compare(InstrumentedWorkerTask.ENDTIME_PROP.get(), Relop.NE_RELOP,
                                   null, true);
    table.getRestriction().compareEquals(InstrumentedWorkerTask.INSTRUMENTEDBATCHJOB_PROP.get(),
                                         processId,
                                         true);

    // Each path wraps an aggregate function over one task column; the same path object is used
    // again below to read its value from the result row.
    QueryColumnBeanPath pathMax =
      new QueryColumnBeanPath(new MaxSQLFunction(InstrumentedWorkerTask.ENDTIME_PROP.get()),
                              InstrumentedWorkerTask.ENDTIME_PROP.get());
    QueryColumnBeanPath pathSumCheckedOut =
      new QueryColumnBeanPath(new SumSQLFunction(InstrumentedWorkerTask.WORKITEMSCHECKEDOUT_PROP.get()),
                              InstrumentedWorkerTask.WORKITEMSCHECKEDOUT_PROP.get());
    QueryColumnBeanPath pathSumFailed =
      new QueryColumnBeanPath(new SumSQLFunction(InstrumentedWorkerTask.WORKITEMSFAILED_PROP.get()),
                              InstrumentedWorkerTask.WORKITEMSFAILED_PROP.get());
    QueryColumnBeanPath pathSumCompleted =
      new QueryColumnBeanPath(new SumSQLFunction(InstrumentedWorkerTask.WORKITEMSPROCESSED_PROP.get()),
                              InstrumentedWorkerTask.WORKITEMSPROCESSED_PROP.get());
    // All four columns are aggregates with no grouping, so the query yields exactly one row.
    IQueryResult<? extends Bean, QueryRow> queryResult = q.select(pathMax, pathSumCheckedOut,
                                                                  pathSumFailed, pathSumCompleted);

    QueryRow row = queryResult.getOnlyResult();
    // In SQL, MAX and SUM over no matching rows give NULL, so these columns can be null when no
    // task of the job has finished.
    return new WriterCounts(
      (Date) row.getColumn(pathMax.getFullPath()),
      (Integer) row.getColumn(pathSumCheckedOut.getFullPath()),
      (Integer) row.getColumn(pathSumFailed.getFullPath()),
      (Integer) row.getColumn(pathSumCompleted.getFullPath())
    );
  }
}
