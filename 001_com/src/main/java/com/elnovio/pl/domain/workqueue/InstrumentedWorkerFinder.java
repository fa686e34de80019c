/*
 * Queries worker entities, where a worker counts as running while its end time is null.
 * createQueryForRunningWorker builds that base query. The host and queue lookups each add one
 * equality restriction to it and then either load the matching rows into an array through execute
 * or only count them. findLastestWorkersForQueue does not use the base query, so finished workers
 * are included. It returns a queue's newest workers by start time.
 */
package com.elnovio.pl.domain.workqueue;

import com.elnovio.commons.util.CollectionUtil;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;
import com.elnovio.pl.system.workqueue.WorkQueue;

import gw.api.database.IQueryBeanResult;

import java.util.List;

import org.apache.commons.collections.IteratorUtils;

public class InstrumentedWorkerFinder
{

  public InstrumentedWorker[] findRunningWorkersForHost(final String localHostname)
  {
    final Query query = createQueryForRunningWorker();
    // Matches on the stored app server name, the same value CreateNewWorker stamps from the server
    // id.
    query.getPrimaryTableObject().getRestriction().compareEquals(InstrumentedWorker.APPSERVERNAME_PROP.get(), localHostname, false);

    return execute(query);
  }

  public InstrumentedWorker[] findRunningWorkersForQueue(final WorkQueue workQueueInfo)
  {
    final Query query = queryForRunningWorkersForQueue(workQueueInfo.getQueueType());
    return execute(query);
  }

  public int countRunningWorkersForQueue(final WorkQueue workQueue)
  {
    final Query query = queryForRunningWorkersForQueue(workQueue.getQueueType());
    // Runs a count query, so no worker rows are loaded.
    return query.getProcessor().getCount();
  }

  private Query queryForRunningWorkersForQueue(final BatchProcessType batchProcessType)
  {
    final Query query = createQueryForRunningWorker();
    query.getPrimaryTableObject().getRestriction().compareEquals(InstrumentedWorker.WORKQUEUEID_PROP.get(), batchProcessType, false);
    return query;
  }

  private InstrumentedWorker[] execute(final Query query)
  {
    // Drains the whole result iterator into a typed array, which is empty when nothing matches.
    return (InstrumentedWorker[]) IteratorUtils.toArray(query.getProcessor().iterator(), InstrumentedWorker.class);
  }

  private Query createQueryForRunningWorker()
  {
    final Query query = new QueryImpl(InstrumentedWorker.TYPE.get());
    final TableObject workerTable = query.getPrimaryTableObject();
    // The null end time is the whole "running" rule, and every running-worker lookup in this class
    // starts from here.
    workerTable.getRestriction().compareEquals(InstrumentedWorker.ENDTIME_PROP.get(), null, false);
    return query;
  }

  public InstrumentedWorker[] findLastestWorkersForQueue(final WorkQueue queue, final int latestRunCount)
  {
    final Query query = new QueryImpl(InstrumentedWorker.TYPE.get());
    final TableObject workerTable = query.getPrimaryTableObject();
    workerTable.getRestriction().compareEquals(InstrumentedWorker.WORKQUEUEID_PROP.get(), queue.getQueueType(), false);

    final IQueryBeanResult processor = query.getProcessor();
    processor.orderByDescending(InstrumentedWorker.STARTTIME_PROP.get());
    // Rows are in descending start-time order, so the list built from the first latestRunCount
    // rows holds the newest runs, whether they are running or finished.
    final List result = CollectionUtil.buildListFromIterator(processor.iterator(), latestRunCount);
    return (InstrumentedWorker[]) result.toArray(new InstrumentedWorker[result.size()]);
  }
}
