/*
 * Reads instrumented worker task records for work queue monitoring: per-executor totals, recent or
 * running task lists, and hourly item distributions. Aggregate methods build a query over tasks,
 * select SUM columns through sumFor, and read each result row by column position. The readers must
 * therefore keep the same order as the select list. Queue and host filters are applied by joining
 * each task to its executor through the executor foreign key. The private toInt, toLong and
 * toString helpers turn null column values into zero or the empty string.
 */
package com.elnovio.pl.domain.workqueue;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.elnovio.commons.system.database.ExpressionSQLFunction;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.system.database.SumSQLFunction;
import com.elnovio.commons.util.CollectionUtil;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.DBQueryProcessor;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.impl.ResultSetChunkingProcessor;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.workqueue.WorkQueue;

import entity.InstrumentedWorkExecutor;
import entity.InstrumentedWorkerTask;

import gw.api.database.IQueryBeanResult;
import gw.api.database.IQueryResult;
import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.QueryRow;
import gw.api.database.Relop;
import gw.api.database.Table;
import gw.api.util.DateUtil;
import gw.api.web.tools.WorkItemProcessingSummary;
import gw.api.web.tools.WorkQueueItemDistribution;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.util.Pair;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import typekey.BatchProcessType;

public class InstrumentedWorkerTaskFinder
{
  /**
   * Sums every counter over all tasks of one executor into a single row; a summary with all
   * counters zero is returned if no row comes back, and null sums become zero.
   */
  public WorkItemProcessingSummary loadExecutorRunSummary(InstrumentedWorkExecutor executor) {
    Query<InstrumentedWorkerTask> query = Queries.createQuery(InstrumentedWorkerTask.TYPE.get());
    query.compare(InstrumentedWorkerTask.INSTRUMENTEDWORKEXECUTORID_PROP.get(), Relop.Equals, executor.getID().getValue());
    IQueryResult<InstrumentedWorkerTask, QueryRow> processor = ((DBQueryProcessor) query.select()).select(
      sumFor(InstrumentedWorkerTask.WORKITEMSCHECKEDOUT_PROP.get()),
      sumFor(InstrumentedWorkerTask.WORKITEMSPROCESSED_PROP.get()),
      sumFor(InstrumentedWorkerTask.EXCEPTIONS_PROP.get()),
      sumFor(InstrumentedWorkerTask.WORKITEMSSKIPPED_PROP.get()),
      sumFor(InstrumentedWorkerTask.ORPHANSADOPTED_PROP.get()),
      sumFor(InstrumentedWorkerTask.WORKITEMSFAILED_PROP.get()),
      sumFor(InstrumentedWorkerTask.CDCS_PROP.get()),
      sumFor(InstrumentedWorkerTask.WORKITEMSPROCESSEDAFTERERROR_PROP.get()),
      sumFor(InstrumentedWorkerTask.WORKITEMSPROCESSEDAFTERCDC_PROP.get()),
      sumFor(InstrumentedWorkerTask.WORKELAPSED_PROP.get()),
      sumFor(InstrumentedWorkerTask.MANAGEMENTELAPSED_PROP.get())
    );
    // Aggregates without a non-aggregated column yield at most one row, so getAtMostOneRow fits
    // here.
    QueryRow row = processor.getAtMostOneRow();
    WorkItemProcessingSummary summary = new WorkItemProcessingSummary();
    if (row != null) {
      // Column indexes follow the select order above: checked out is 0, and so on through
      // management elapsed at 10.
      summary.setCheckedOut(toInt(row.getColumn(0)));
      summary.setProcessed(toInt(row.getColumn(1)));
      summary.setExceptions(toInt(row.getColumn(2)));
      summary.setSkipped(toInt(row.getColumn(3)));
      summary.setOrphansReclaimed(toInt(row.getColumn(4)));
      summary.setFailed(toInt(row.getColumn(5)));
      summary.setCdcs(toInt(row.getColumn(6)));
      summary.setProcessedAfterError(toInt(row.getColumn(7)));
      summary.setProcessedAfterCdc(toInt(row.getColumn(8)));
      summary.setWorkElapsed(toLong(row.getColumn(9)));
      summary.setManagementElapsed(toLong(row.getColumn(10)));
    }
    return summary;
  }

  /**
   * Returns one executor's tasks, newest start time first; a maxNumber of zero or less returns all
   * of them.
   */
  public InstrumentedWorkerTask[] findLatestTasks(InstrumentedWorkExecutor executor, int maxNumber) {

    Query<InstrumentedWorkerTask> query = Queries.createQuery(InstrumentedWorkerTask.TYPE.get());
    query.compare(InstrumentedWorkerTask.INSTRUMENTEDWORKEXECUTORID_PROP.get(), Relop.Equals, executor.getID().getValue());
    IQueryBeanResult<InstrumentedWorkerTask> processor = query.select();
    processor.orderByDescending(InstrumentedWorkerTask.STARTTIME_PROP.get());
    List<InstrumentedWorkerTask> tasks;
    if (maxNumber > 0) {
      // The chunking processor is sized to the limit, so the database is asked for no more rows
      // than will be kept.
      InternalMethods.asIQueryResultInternal(processor).setChunkingProcessor(new ResultSetChunkingProcessor(maxNumber));
      tasks = CollectionUtil.buildListFromIterator(processor.iterator(), maxNumber);
    } else {
      tasks = CollectionUtil.buildListFromIterator(processor.iterator());
    }
    return tasks.toArray(new InstrumentedWorkerTask[tasks.size()]);
  }

  /**
   * Same as the executor overload, but selects tasks from every executor of the given queue type
   * through a join on the executor ID.
   */
  public InstrumentedWorkerTask[] findLatestTasks(BatchProcessType workQueueType, int maxRecords) {
    Query<InstrumentedWorkerTask> query = Queries.createQuery(InstrumentedWorkerTask.TYPE.get());
    IEntityPropertyInfo instrumentedWorkExecutorTaskFk = InstrumentedWorkerTask.INSTRUMENTEDWORKEXECUTORID_PROP.get();
    // The join gives a handle on the executor table, so the queue type filter can be applied to
    // executor columns.
    Table workerExecutorTable = InternalMethods.asIQueryBuilderInternal(query).join(instrumentedWorkExecutorTaskFk, InstrumentedWorkExecutor.ID_PROP.get());
    workerExecutorTable.compare(InstrumentedWorkExecutor.WORKQUEUEID_PROP.get() , Relop.Equals,  workQueueType);
    IQueryBeanResult<InstrumentedWorkerTask> processor = query.select();
    processor.orderByDescending(InstrumentedWorkerTask.STARTTIME_PROP.get());
    List<InstrumentedWorkerTask> tasks;
    if (maxRecords > 0) {
      InternalMethods.asIQueryResultInternal(processor).setChunkingProcessor(new ResultSetChunkingProcessor(maxRecords));
      tasks = CollectionUtil.buildListFromIterator((processor.iterator()), maxRecords);
    } else {
      tasks = CollectionUtil.buildListFromIterator(processor.iterator());
    }
    return tasks.toArray(new InstrumentedWorkerTask[tasks.size()]);
  }

  /**
   * Buckets a queue's task totals from the last hours hours by hour age and host, in ascending
   * hour order. For example, hours = 24 covers tasks started within 24 hours before currentTime.
   */
  public WorkQueueItemDistribution[] getItemDistributionBetween(BatchProcessType queueType, Date currentTime, int hours) {
    Query<InstrumentedWorkerTask> query = Queries.createQuery(InstrumentedWorkerTask.TYPE.get());
    // Tasks that started at or after currentTime minus hours are included.
    query.compare(InstrumentedWorkerTask.STARTTIME_PROP.get(), Relop.GreaterThanOrEquals, DateUtil.addHours(currentTime, -hours));
    IEntityPropertyInfo instrumentedWorkExecutorTaskFk = InstrumentedWorkerTask.INSTRUMENTEDWORKEXECUTORID_PROP.get();
    Table workerExecutorTable = InternalMethods.asIQueryBuilderInternal(query).join(instrumentedWorkExecutorTaskFk, InstrumentedWorkExecutor.ID_PROP.get());
    workerExecutorTable.compare(InstrumentedWorkExecutor.WORKQUEUEID_PROP.get() , Relop.Equals,  queueType);

    // The executor ID and host name are selected next to the sums; the host comes from the joined
    // executor table, not from the task.
    QueryColumnBeanPath executorIdPath = new QueryColumnBeanPath(InstrumentedWorkerTask.INSTRUMENTEDWORKEXECUTORID_PROP.get());
    QueryColumnBeanPath hostNamePath = new QueryColumnBeanPath(
      InstrumentedWorkExecutor.APPSERVERNAME_PROP.get(), InternalMethods.asTableInternal(workerExecutorTable).getInternalTableObject());
    // The hour column is the number of hours between a task's start time and the database's
    // current timestamp.
    QueryColumnBeanPath hourDiffPath = hourDiffColumn();

    // Column positions: 0 is the hour, 1 to 11 are the sums (note skipped before exceptions,
    // unlike loadExecutorRunSummary), 12 is the executor ID and 13 is the host.
    IQueryResult<InstrumentedWorkerTask, QueryRow> processor = ((DBQueryProcessor) query.select()).select(
      hourDiffPath,
      sumFor(InstrumentedWorkerTask.WORKITEMSCHECKEDOUT_PROP.get()),
      sumFor(InstrumentedWorkerTask.WORKITEMSPROCESSED_PROP.get()),
      sumFor(InstrumentedWorkerTask.WORKITEMSSKIPPED_PROP.get()),
      sumFor(InstrumentedWorkerTask.EXCEPTIONS_PROP.get()),
      sumFor(InstrumentedWorkerTask.ORPHANSADOPTED_PROP.get()),
      sumFor(InstrumentedWorkerTask.WORKITEMSFAILED_PROP.get()),
      sumFor(InstrumentedWorkerTask.CDCS_PROP.get()),
      sumFor(InstrumentedWorkerTask.WORKITEMSPROCESSEDAFTERERROR_PROP.get()),
      sumFor(InstrumentedWorkerTask.WORKITEMSPROCESSEDAFTERCDC_PROP.get()),
      sumFor(InstrumentedWorkerTask.WORKELAPSED_PROP.get()),
      sumFor(InstrumentedWorkerTask.MANAGEMENTELAPSED_PROP.get()),
      executorIdPath,
      hostNamePath);
    // Rows are ordered by hour and then by executor, so buckets are built from the most recent
    // hour outward.
    InternalMethods.asIQueryResultInternal(InternalMethods.asIQueryResultInternal(processor).orderBy(hourDiffPath)).thenBy(executorIdPath);
    // A LinkedHashMap keeps buckets in first-seen order, which the ordering above makes ascending
    // by hour.
    Map<Pair<Integer, String>, WorkQueueItemDistribution> distributions = new LinkedHashMap<Pair<Integer,String>, WorkQueueItemDistribution>();
    // Each row holds one set of sums; rows with the same hour and host, such as two executors on
    // one host, fold into one bucket.
    for (Object aProcessor : processor) {
      QueryRow row = (QueryRow) aProcessor;
      final Integer hour = toInt(row.getColumn(0));
      final WorkItemProcessingSummary summary = new WorkItemProcessingSummary();
      summary.setCheckedOut(toInt(row.getColumn(1)));
      summary.setProcessed(toInt(row.getColumn(2)));
      summary.setSkipped(toInt(row.getColumn(3)));
      summary.setExceptions(toInt(row.getColumn(4)));
      summary.setOrphansReclaimed(toInt(row.getColumn(5)));
      summary.setFailed(toInt(row.getColumn(6)));
      summary.setCdcs(toInt(row.getColumn(7)));
      summary.setProcessedAfterError(toInt(row.getColumn(8)));
      summary.setProcessedAfterCdc(toInt(row.getColumn(9)));
      summary.setWorkElapsed(toLong(row.getColumn(10)));
      summary.setManagementElapsed(toLong(row.getColumn(11)));
      String host = (String) row.getColumn(13);
      // A missing host name is grouped under "Unknown", so such rows share one bucket per hour.
      if (host == null || host.isEmpty()) host = "Unknown";
      final Pair<Integer, String> distKey = new Pair<Integer, String>(hour, host);
      WorkQueueItemDistribution distribution = distributions.get(distKey);
      if (distribution == null) {
        // The bucket's time is currentTime minus (hour + 1) hours; hour 2 gives currentTime minus
        // 3 hours.
        distribution = new WorkQueueItemDistribution(DateUtil.addHours(currentTime, -(hour + 1)), toString(host), summary);
        distributions.put(distKey, distribution);
      } else {
        // A repeated hour and host adds this row's counters to the existing bucket's summary.
        distribution.getSummary().append(summary);
      }
    }
    return distributions.values().toArray(new WorkQueueItemDistribution[distributions.size()]);
  }

  /**
   * Returns task rows for one queue whose start time lies between startTime and endTime, both
   * inclusive, with the caller's columns in the caller's order. Each column must belong to the
   * task or the executor entity.
   */
  public IQueryResult<InstrumentedWorkerTask, QueryRow> joinWithExecutors(BatchProcessType processType, Date startTime, Date endTime, final List<IEntityPropertyInfo> columnsToSelect)
  {
    Query<InstrumentedWorkerTask> query = Queries.createQuery(InstrumentedWorkerTask.TYPE.get());
    query.compare(InstrumentedWorkerTask.STARTTIME_PROP.get(), Relop.GreaterThanOrEquals, startTime);
    query.compare(InstrumentedWorkerTask.STARTTIME_PROP.get(), Relop.LessThanOrEquals, endTime);
    IEntityPropertyInfo instrumentedWorkExecutorTaskFk = InstrumentedWorkerTask.INSTRUMENTEDWORKEXECUTORID_PROP.get();
    final Table executorTable = InternalMethods.asIQueryBuilderInternal(query).join(instrumentedWorkExecutorTaskFk, InstrumentedWorkExecutor.ID_PROP.get());
    executorTable.compare(InstrumentedWorkExecutor.WORKQUEUEID_PROP.get() , Relop.Equals,  processType);
    // Lists.transform builds a lazy view, so the mapping and any IllegalArgumentException run when
    // the list is copied to an array below.
    List<QueryColumnBeanPath> queryPaths = Lists.transform(columnsToSelect, new Function<IEntityPropertyInfo, QueryColumnBeanPath>()
    {
      @Override
      public QueryColumnBeanPath apply(IEntityPropertyInfo column)
      {
        if (column.getOwnersType_Entity().equals(InstrumentedWorkerTask.TYPE.get())) {
          return new QueryColumnBeanPath(column);
        }
        else if (column.getOwnersType().equals(InstrumentedWorkExecutor.TYPE.get()))
        {
          // Executor columns must point at the joined executor table, or they could not be
          // resolved against the task query.
          return new QueryColumnBeanPath(column, InternalMethods.asTableInternal(executorTable).getInternalTableObject());
        } else {
          throw new IllegalArgumentException("InstrumentedWorkerTask and InstrumentedWorkExecutor are only allowed.");
        }
      }
    });
    QueryColumnBeanPath[] columns = queryPaths.toArray(new QueryColumnBeanPath[] {});
    final IQueryResult<InstrumentedWorkerTask, QueryRow> select = ((DBQueryProcessor) query.select()).select(columns);
    return select;
  }

  /**
   * Wraps a property in a SQL SUM while keeping the property, so the result column is tied to that
   * property's type.
   */
  private QueryColumnBeanPath sumFor(IColumnPropertyInfo property) {
    return new QueryColumnBeanPath(new SumSQLFunction(property), property);
  }

  private QueryColumnBeanPath hourDiffColumn() {
    // The expression is bound to the task start time column, which fills its ${1} placeholder.
    return new QueryColumnBeanPath(dateDiffExpression(), InstrumentedWorkerTask.STARTTIME_PROP.get());
  }

  private ExpressionSQLFunction dateDiffExpression() {
    // The current-timestamp and hour-difference SQL come from the database support object, so the
    // text matches the database in use.
    final String getDateExpression = DatabaseDependencies.getDatabase().getDBSupport().getCurrentTimestampExpressionSQL();
    String datediffExpression = DatabaseDependencies.getDatabase().getDBSupport().getDiffInHoursSQL("${1}", getDateExpression);
    // Single quotes are doubled, the SQL escape for a quote, before the text becomes an
    // expression.
    datediffExpression = datediffExpression.replaceAll("'", "''");
    final ExpressionSQLFunction expressionSQLFunction = new ExpressionSQLFunction(datediffExpression, InstrumentedWorkerTask.STARTTIME_PROP.get());
    // The integer type lets toInt cast the hour column to Integer when rows are read.
    expressionSQLFunction.setDataTypeForValue(PLDataTypes.integer());
    return expressionSQLFunction;
  }

    /**
     * Running tasks are those with no end time whose executor serves the given queue; all of them
     * are returned, newest first.
     */
    public InstrumentedWorkerTask[] findRunningTasksForQueue(WorkQueue workQueue) {
      Query<InstrumentedWorkerTask> query = Queries.createQuery(InstrumentedWorkerTask.TYPE.get());
      query.compare(InstrumentedWorkerTask.ENDTIME_PROP.get(), Relop.Equals, null);
      IEntityPropertyInfo instrumentedWorkExecutorTaskFk = InstrumentedWorkerTask.INSTRUMENTEDWORKEXECUTORID_PROP.get();
      Table workerExecutorTable = InternalMethods.asIQueryBuilderInternal(query).join(instrumentedWorkExecutorTaskFk, InstrumentedWorkExecutor.ID_PROP.get());
      workerExecutorTable.compare(InstrumentedWorkExecutor.WORKQUEUEID_PROP.get() , Relop.Equals, workQueue.getQueueType());
      IQueryBeanResult<InstrumentedWorkerTask> processor = query.select();
      processor.orderByDescending(InstrumentedWorkerTask.STARTTIME_PROP.get());
      List<InstrumentedWorkerTask> tasks = CollectionUtil.buildListFromIterator(processor.iterator());
      return tasks.toArray(new InstrumentedWorkerTask[tasks.size()]);
    }

    /**
     * Same as the queue version, but matches the executor's app server name instead of the queue
     * type.
     */
    public InstrumentedWorkerTask[] findRunningTasksForHost(String hostName) {
      Query<InstrumentedWorkerTask> query = Queries.createQuery(InstrumentedWorkerTask.TYPE.get());
      query.compare(InstrumentedWorkerTask.ENDTIME_PROP.get(), Relop.Equals, null);
      IEntityPropertyInfo instrumentedWorkExecutorTaskFk = InstrumentedWorkerTask.INSTRUMENTEDWORKEXECUTORID_PROP.get();
      Table workerExecutorTable = InternalMethods.asIQueryBuilderInternal(query).join(instrumentedWorkExecutorTaskFk, InstrumentedWorkExecutor.ID_PROP.get());
      workerExecutorTable.compare(InstrumentedWorkExecutor.APPSERVERNAME_PROP.get() , Relop.Equals, hostName);
      IQueryBeanResult<InstrumentedWorkerTask> processor = query.select();
      processor.orderByDescending(InstrumentedWorkerTask.STARTTIME_PROP.get());
      List<InstrumentedWorkerTask> tasks = CollectionUtil.buildListFromIterator(processor.iterator());
      return tasks.toArray(new InstrumentedWorkerTask[tasks.size()]);
    }

   /**
    * Null, such as a SUM over no rows, becomes 0; a value of any type but Integer throws
    * ClassCastException.
    */
   private static int toInt(Object value) {
     return value == null ? 0 : ((Integer) value).intValue();
   }

   /**
    * Null becomes the empty string; a value that is not a String throws ClassCastException.
    */
   private static String toString(Object value) {
     return value == null ? "" : ((String) value);
   }
   
   /**
    * Elapsed sums are read as Long, so a value of another numeric type throws ClassCastException.
    */
   private static long toLong(Object value) {
     return value == null ? 0L : ((Long) value).longValue(); 
   }
}
