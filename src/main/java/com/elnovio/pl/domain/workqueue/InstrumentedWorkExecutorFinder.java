/*
 * Queries instrumented work executor records for monitoring. An executor counts as running when
 * its end time is null, and every "running" lookup starts from the base query built by
 * createQueryForRunningExecutors. Public methods then add one more equality restriction, by queue
 * type or app server name, before counting or materializing the results.
 * findLatestExecutorsForQueue is the one lookup that does not use the running filter.
 */
package com.elnovio.pl.domain.workqueue;

import com.elnovio.commons.util.CollectionUtil;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.workqueue.WorkQueue;

import entity.InstrumentedWorkExecutor;

import gw.api.database.IQueryBeanResult;

import java.util.List;

import org.apache.commons.collections.IteratorUtils;

import typekey.BatchProcessType;

public class InstrumentedWorkExecutorFinder {

  /**
   * Counts matching rows through the query processor rather than loading the executors.
   */
  public int countRunningExecutorsForQueue(WorkQueue workQueue) {
    Query query = queryForRunningExecutorsForQueue(workQueue.getQueueType());
    return query.getProcessor().getCount();
  }

  public InstrumentedWorkExecutor[] findRunningExecutors() {
    final Query query = createQueryForRunningExecutors();
    return execute(query);
  }

  public InstrumentedWorkExecutor[] findRunningExecutorsForHost(String localHostname) {
    final Query query = createQueryForRunningExecutors();
    query.getPrimaryTableObject().getRestriction().compareEquals(InstrumentedWorkExecutor.APPSERVERNAME_PROP.get(), localHostname, false);
    return execute(query);
  }

  public InstrumentedWorkExecutor[] findRunningExecutorsForQueue(WorkQueue workQueueInfo) {
    Query query = queryForRunningExecutorsForQueue(workQueueInfo.getQueueType());
    return execute(query);
  }

  /**
   * Returns up to size executors for the queue, whether running or ended, newest start time first.
   */
  public InstrumentedWorkExecutor[] findLatestExecutorsForQueue(WorkQueue workQueue, int size) {
    Query query = new QueryImpl<InstrumentedWorkExecutor>(InstrumentedWorkExecutor.TYPE.get());
    query.getPrimaryTableObject().getRestriction().compareEquals(InstrumentedWorkExecutor.WORKQUEUEID_PROP.get(), workQueue.getQueueType(), false);
    IQueryBeanResult processor = query.getProcessor();
    processor.orderByDescending(InstrumentedWorkExecutor.STARTTIME_PROP.get());
    // Only the first size elements are taken from the descending iterator, so the result holds the
    // most recent executors.
    List<InstrumentedWorkExecutor> executors = CollectionUtil.buildListFromIterator(processor.iterator(), size);
    return executors.toArray(new InstrumentedWorkExecutor[executors.size()]);
  }

  /**
   * Combines the running filter with a match on the executor's work queue type.
   */
  private Query queryForRunningExecutorsForQueue(BatchProcessType batchProcessType) {
    Query query = createQueryForRunningExecutors();
    query.getPrimaryTableObject().getRestriction().compareEquals(InstrumentedWorkExecutor.WORKQUEUEID_PROP.get(), batchProcessType, false);
    return query;
  }

  /**
   * A null end time marks an executor that has not finished.
   */
  private Query createQueryForRunningExecutors() {
    Query query = new QueryImpl<InstrumentedWorkExecutor>(InstrumentedWorkExecutor.TYPE.get());
    query.getPrimaryTableObject().getRestriction().compareEquals(InstrumentedWorkExecutor.ENDTIME_PROP.get(), null, false);
    return query;
  }

  /**
   * Copies every row from the iterator into a typed array; an empty result gives an empty array.
   */
  private InstrumentedWorkExecutor[] execute(Query query) {
    return (InstrumentedWorkExecutor[]) IteratorUtils.toArray(query.getProcessor().iterator(), InstrumentedWorkExecutor.class);
  }
}
