/*
 * Reads worker task statistics. It sums items processed for one worker, lists a worker's newest
 * tasks, and builds an hourly breakdown of a queue's work. The hourly breakdown joins each task to
 * its worker to filter by queue type. It then selects an hour offset between each task's start
 * time and the database's current time, together with four summed counters. hourDiffColumn, sumFor
 * and dateDiffExpression only build these select columns, and each call makes a new column object.
 */
package com.elnovio.pl.domain.workqueue;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.system.database.ExpressionSQLFunction;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.system.database.SumSQLFunction;
import com.elnovio.commons.util.CollectionUtil;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.impl.ResultSetChunkingProcessor;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;

import gw.api.database.IQueryBeanResult;
import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;
import gw.api.util.DateUtil;
import gw.api.web.tools.WorkQueueItemDistribution;
import gw.entity.IColumnPropertyInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class InstrumentedWorkerTaskFinder
{

  public Integer loadWorkerRunSummary(final InstrumentedWorker worker)
  {
    final Query query = new QueryImpl((InstrumentedWorkerTask.TYPE).get());
    final TableObject entityTable = query.getPrimaryTableObject();
    entityTable.getRestriction().compareEquals(InstrumentedWorkerTask.INSTRUMENTEDWORKER_PROP.get(), worker, false);

    final IColumnPropertyInfo itemProcessedColumn = InstrumentedWorkerTask.WORKITEMSPROCESSED_PROP.get();
    final IQueryResult<KeyableBean, QueryRow> processor = query.select(
      new QueryColumnBeanPath(new SumSQLFunction(itemProcessedColumn), itemProcessedColumn)
    );

    final QueryRow row = processor.getOnlyResult();
    // Starts at 0, so the method returns 0 when the query gives no row at all.
    Integer count = 0;
    if (row != null)
    {
      count = (Integer) row.getColumn(0);
    }
    return count;
  }

  public InstrumentedWorkerTask[] findLatestTasks(final InstrumentedWorker worker, final int maxNumber)
  {
    final Query<InstrumentedWorkerTask> query = new QueryImpl<>((InstrumentedWorkerTask.TYPE).get());
    final TableObject entityTable = query.getPrimaryTableObject();
    entityTable.getRestriction().compareEquals(InstrumentedWorkerTask.INSTRUMENTEDWORKER_PROP.get(), worker, false);

    final IQueryBeanResult<InstrumentedWorkerTask> processor = query.getProcessor();
    processor.orderByDescending(InstrumentedWorkerTask.STARTTIME_PROP.get());
    final List<InstrumentedWorkerTask> list;
    // With a positive maxNumber, both the chunk size and the list are capped at that many rows.
    // With 0 or a negative value, every task of the worker is loaded.
    if (maxNumber > 0)
    {
      processor.setChunkingProcessor(new ResultSetChunkingProcessor(maxNumber));
      list = CollectionUtil.buildListFromIterator(processor.iterator(), maxNumber);
    }
    else
    {
      list = CollectionUtil.buildListFromIterator(processor.iterator());
    }
    return list.toArray(new InstrumentedWorkerTask[list.size()]);
  }


  private Query queryForWorkQueue(final BatchProcessType queueType)
  {
    final Query query = new QueryImpl(InstrumentedWorkerTask.TYPE.get());
    // Restricts the joined worker table, so only tasks whose worker served the given queue type
    // are kept.
    final TableObject workerTable = query.getPrimaryTableObject().join(InstrumentedWorkerTask.INSTRUMENTEDWORKER_PROP.get());
    workerTable.getRestriction().compareEquals(
      InstrumentedWorker.WORKQUEUEID_PROP.get(),
      (BatchProcessType) queueType,
      true
    );
    return query;
  }

  public WorkQueueItemDistribution[] getItemDistributionBetween(final BatchProcessType queueType)
  {
    final Date currentTime = DatabaseDependencies.getDatabase().getCurrentTimeFromDatabase();
    final Query query = queryForWorkQueue(queueType);

    final IQueryResult<KeyableBean, QueryRow> processor = query.select(
      hourDiffColumn(),
      sumFor(InstrumentedWorkerTask.WORKITEMSPROCESSED_PROP.get()),
      sumFor(InstrumentedWorkerTask.WORKITEMSFAILED_PROP.get()),
      sumFor(InstrumentedWorkerTask.ORPHANSADOPTED_PROP.get()),
      sumFor(InstrumentedWorkerTask.ORPHANSFAILED_PROP.get())
    );

    // A second, new hour-offset column is built for sorting. Smaller offsets come first, so the
    // most recent hours lead the result.
    processor.orderBy(hourDiffColumn());
    final List list = new ArrayList();
    for (
      Iterator it = processor.iterator(); it.hasNext(); )
    {
      final QueryRow queryRow = (QueryRow) it.next();
      final Integer hour = (Integer) queryRow.getColumn(0);
      // An offset counts whole hours back from now, so each bucket starts one hour further back
      // than its offset. With offset 0 the start is currentTime minus 1 hour, and with offset 3 it
      // is currentTime minus 4 hours.
      final WorkQueueItemDistribution distribution = new WorkQueueItemDistribution(
        DateUtil.addHours(currentTime, -hour - 1),
        (Integer) queryRow.getColumn(1),
        (Integer) queryRow.getColumn(2),
        (Integer) queryRow.getColumn(3),
        (Integer) queryRow.getColumn(4)
      );
      list.add(distribution);
    }
    return (WorkQueueItemDistribution[]) list.toArray(new WorkQueueItemDistribution[list.size()]);
  }

  private QueryColumnBeanPath sumFor(final IColumnPropertyInfo property)
  {
    return new QueryColumnBeanPath(new SumSQLFunction(property), property);
  }

  private QueryColumnBeanPath hourDiffColumn()
  {
    return new QueryColumnBeanPath(dateDiffExpression(), InstrumentedWorkerTask.STARTTIME_PROP.get());
  }

  private ExpressionSQLFunction dateDiffExpression()
  {
    final String getDateExpression = DatabaseDependencies.getDatabase().getDBSupport().getCurrentTimestampExpressionSQL();
    // The ${1} placeholder is filled by the first column path below, the task start time. The
    // difference is taken against the database's own current-timestamp SQL, so both times come
    // from the database clock.
    final String datediffExpression = DatabaseDependencies.getDatabase().getDBSupport().getDiffInHoursSQL("${1}", getDateExpression, false);
    final ExpressionSQLFunction expressionSQLFunction = new ExpressionSQLFunction(
      datediffExpression,
      new QueryColumnBeanPath[]{
        new QueryColumnBeanPath(InstrumentedWorkerTask.STARTTIME_PROP.get())
      }
    );
    // The expression is typed as an integer, which matches the Integer cast when column 0 is read
    // back.
    expressionSQLFunction.setDataTypeForColumn(PLDataTypes.integer());
    return expressionSQLFunction;
  }
}
