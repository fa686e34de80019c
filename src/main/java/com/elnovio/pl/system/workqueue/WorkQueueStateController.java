package com.elnovio.pl.system.workqueue;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Maps;
import com.elnovio.pl.system.database.query.DeleteBuilder;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;
import com.elnovio.pl.system.transaction.Transaction;

import entity.WorkQueueState;

import gw.api.database.IQueryBeanResult;
import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import typekey.BatchProcessType;

/**
 * Provides access to active status stored in the database.
 */
public class WorkQueueStateController {

  /**
   * Utility method that updates state in a transaction joined to the current thread.
   * @param workQueue The work queue
   * @param active True to start the queue, false to stop it
   */
  public void updateStateInNewTxn(final WorkQueue workQueue, final boolean active) {
    // Inside the anonymous transaction "this" refers to the transaction, so the controller is
    // captured here for run() to call.
    final WorkQueueStateController controller = this;
    Transaction txn = new ActiveUserTransaction() {
      @Override
      public void run() throws Exception {
        if (active) {
          controller.startQueue(getBundle(), workQueue);
        } else {
          controller.stopQueue(getBundle(), workQueue);
        }
      }
    };
    try {
      // Join any existing transaction in the current thread. Otherwise start a new one.
      ServerDependencies.getTransactionManager().executeInJoinedThread(txn, null);
    } catch (TransactionException e) {
      // The checked TransactionException is wrapped so callers need not declare it.
      throw new RuntimeException(e);
    }
  }

  /**
   * Get the set of work queue types that are explicitly marked as being stopped in the database.
   * @return the work queue types that are stopped
   */
  public Set<BatchProcessType> getStoppedWorkQueueTypes() {

    // Only rows with active set to false are returned; a queue with no row counts as running, so
    // it never appears here.
    IQueryBeanResult<WorkQueueState> result = Queries.<WorkQueueState>createQuery(WorkQueueState.TYPE.get())
        .compare(WorkQueueState.ACTIVE_PROP.get(), Relop.Equals, false)
        .select();

    return FluentIterable.from(result)
        .transform(new Function<WorkQueueState, BatchProcessType>() {
          @Override
          public BatchProcessType apply(WorkQueueState state) {
            return state.getWorkQueueID();
          }})
        .toSet();
  }

  /**
   * Delete active records representing work queues that are not configured.
   * @param configuredWorkQueues the list of currently configured queues
   */
  public void deleteUnusedWorkQueues(WorkQueue[] configuredWorkQueues) {
    Set<BatchProcessType> types = FluentIterable.from(Arrays.asList(configuredWorkQueues))
        .transform(new Function<WorkQueue, BatchProcessType>() {
          @Override
          public BatchProcessType apply(WorkQueue input) {
            return input.getQueueType();
          }})
        .toSet();

    Query<Bean> query = Queries.createQuery(WorkQueueState.TYPE.get());
    query.compareNotIn(WorkQueueState.WORKQUEUEID_PROP.get(), types);

    new DeleteBuilder(query).execute();
  }

  /**
   * Get persistent state for the given workQueue
   * @param workQueue work queue of interest
   * @return active state, or null if there is no information for this work queue
   */
  public WorkQueueState getWorkQueueState(WorkQueue workQueue) {
    // At most one row is expected per queue type; no row yields null, which callers read as
    // active.
    return (WorkQueueState) Queries.createQuery(WorkQueueState.TYPE.get())
        .compare(WorkQueueState.WORKQUEUEID_PROP.get(), Relop.Equals, workQueue.getQueueType())
        .select()
        .getAtMostOneRow();
  }

  /**
   * Get all of the current active states, indexed by work queue type
   */
  public Map<BatchProcessType, WorkQueueState> getWorkQueueStates() {
    // Guava's uniqueIndex rejects duplicate keys, so two rows for the same queue type make this
    // throw.
    return Maps.uniqueIndex(
        Queries.<WorkQueueState>createQuery(WorkQueueState.TYPE.get()).select(),
        new Function<WorkQueueState, BatchProcessType>() {
          @Nullable
          @Override
          public BatchProcessType apply(@Nullable WorkQueueState input) {
            return input.getWorkQueueID();
          }
        });
  }

  /**
   * True if the WorkQueueExecutor should be started when running the given state
   */
  public boolean mustStartExecutor(@Nullable WorkQueueState state) {
    // A missing row means the queue runs, so a queue only stops once a row marks it inactive.
    return state == null || state.isActive();
  }

  /**
   * True if the WorkQueueExecutor should be stopped: the state is marked inactive and the stop
   * request is not older than the given minimum time.
   * @param state to check
   * @param minAcceptedStopRequestTime earliest possible time that a stop request can be trusted
   * @return true if the work queue should be stopped
   */
  public boolean mustStopExecutor(@Nullable WorkQueueState state, long minAcceptedStopRequestTime) {
    // Stop requests stamped before the minimum time are ignored. For example, an update time of
    // 1000 with a minimum of 2000 gives false.
    return state != null && !state.isActive() && state.getUpdateTime() != null && state.getUpdateTime().getTime() >= minAcceptedStopRequestTime;
  }

  /**
   * Checks the cluster-wide state of the work queue.
   * @param workQueue the work queue
   * @return true if the work queue is actively processing work items for the cluster
   */
  public boolean isActiveClusterWide(WorkQueue workQueue) {
    WorkQueueState state = getWorkQueueState(workQueue);
    return mustStartExecutor(state);
  }

  /**
   * Starting deletes the row rather than setting active, since no row already means active.
   */
  private void startQueue(Bundle bundle, WorkQueue workQueue) {
    WorkQueueState state = getWorkQueueState(workQueue);
    if (state != null) {
      bundle.delete(state);
    }
  }

  private void stopQueue(Bundle bundle, WorkQueue workQueue) {
    WorkQueueState state = getWorkQueueState(workQueue);
    if (state == null) {
      state = new WorkQueueState(bundle);
      state.setWorkQueueID(workQueue.getQueueType());
    } else {
      // The queried row is added to this bundle, and the returned instance is the one changed, so
      // the edits are saved with the bundle.
      state = bundle.add(state);
    }
    state.setActive(false);
    // The update time is what mustStopExecutor compares against its minimum accepted stop time.
    state.setUpdateTime(new java.util.Date(InternalMethods.asSystemClockInternal(PLDependencies.getSystemClock()).systemTimeMillis()));
  }

}
