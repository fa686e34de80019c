/*
 * Runs an exclusive two-phase batch process that first records a WorkItemSet holding the total
 * target count, then writes one work item per target in committed batches and wakes the
 * distributed executor. Workers handle each item only while its set is still in PROCESSING state.
 * Every finished, cancelled or failed item passes through updateWorkDone, which flips the item's
 * WorkDone flag with a conditional update and bumps the set's counters. When the completed count
 * reaches the total, it runs post-processing and marks the set COMPLETED. Subclasses supply the
 * targets, the per-item work and the post-processing, and can adjust entities through the empty
 * hook methods.
 */
package com.elnovio.pl.system.database.workitemset;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Iterables;
import com.elnovio.pl.system.batchprocessing.BatchProcessAction;
import com.elnovio.pl.system.batchprocessing.MultiPhaseBatchProcess;
import com.elnovio.pl.system.database.query.UpdateBuilder;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;
import com.elnovio.pl.system.transaction.TransactionManager;
import com.elnovio.pl.system.workqueue.AbstractDistributedWorker;
import com.elnovio.pl.system.workqueue.DistributedWorker;
import com.elnovio.pl.system.workqueue.WorkItemCreator;
import com.elnovio.pl.system.workqueue.WorkQueue;

import entity.KeyableBean;
import entity.ProcessHistory;
import entity.WorkItemSet;
import entity.WorkItemSetItem;

import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.locale.DisplayKey;
import gw.api.profiler.ProfilerTag;
import gw.api.system.PLConfigParameters;
import gw.entity.IColumnPropertyInfo;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.pl.persistence.type.EntityTypeReference;
import gw.pl.util.GWRunnable;
import gw.processes.BatchProcess;
import gw.transaction.Transaction;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import typekey.BatchProcessType;
import typekey.WorkItemSetState;

/**
 * E is the type of the targets returned by createTargets, and W is the work item entity created
 * for each of them.
 */
public abstract class WorkItemSetWorkQueue<E, W extends WorkItemSetItem & KeyableBean>
    extends WorkQueue<E, W>
{

  // Profiler tags
  public static final ProfilerTag PRE_PROCESSING_PROFILER_TAG = new ProfilerTag("PreProcessingWorkItemSetWorkQueue");

  protected WorkItemSetWorkQueue(
      final BatchProcessType queue,
      final EntityTypeReference<W> workItemType)
  {
    super(queue, workItemType.get());
  }

  /**
   * Each call builds a fresh process object, and the given args are forwarded unchanged to
   * createTargets in the first phase.
   */
  public final BatchProcess createBatchProcess(final Object... args)
  {
    return new MultiPhaseBatchProcess(getQueueType())
    {
      // These fields are set by the first action and read by the second, so the actions must run
      // in the listed order. When there are no targets, _workSet stays null, which is harmless
      // because the second action's loop then has no partitions.
      private WorkItemSet _workSet;
      private Collection<E> _targets;

      @Override
      public boolean isExclusive()
      {
        return true;
      }

      @Override
      protected List<BatchProcessAction> setup() throws Exception
      {
        // Refuses to start while any set of this queue type is still in progress; throwing here
        // means no action list is returned, so nothing is written.
        if (!WorkItemSetUtil.getInProgressWorkItemSet(WorkItemSetWorkQueue.this.getQueueType()).select().isEmpty()) {
          throw new Exception("Previous work item set still in progress.");
        }
        return Arrays.asList(
            new BatchProcessAction()
            {
              @Override
              public void act()
              {
                Transaction.runWithNewBundle(
                    new Transaction.BlockRunnable()
                    {
                      @Override
                      public void run(final Bundle bundle)
                      {
                        // Targets are computed in the same bundle that creates the set, so both
                        // commit together when this block returns.
                        _targets = createTargets(bundle, args);
                        if (!_targets.isEmpty()) {
                          _workSet = new WorkItemSet(bundle);
                          _workSet.setWorkItemSetType(WorkItemSetWorkQueue.this.getQueueType());
                          final ProcessHistory processHistory = getProcessHistory();
                          _workSet.setStartTime(processHistory.getStartDate());
                          // Only the history's ID value is stored, not a link to the entity.
                          _workSet.setProcessHistory(processHistory.getID().getValue());
                          _workSet.setState(WorkItemSetState.TC_PROCESSING.get());
                          // isWorkItemSetDone compares NumOpsCompleted against this value; with
                          // 250 targets, the set completes on the 250th counter increment.
                          _workSet.setNumTotalOps(_targets.size());
                        }
                        // The hook runs even when no set was created, inside the same bundle.
                        beforeCommitWorkItemSet();
                      }
                    }
                );
              }

              public String getDescription()
              {
                return DisplayKey.get("Java.WorkItemSet.Writer.PreProcessingPhase");
              }

              public ProfilerTag getProfilerTag()
              {
                return PRE_PROCESSING_PROFILER_TAG;
              }
            },
            new BatchProcessAction()
            {
              @Override
              public void act()
              {
                beforeCommitWorkItems();

                // With 250 targets and a batch size of 100, items are written in bundles of 100,
                // 100 and 50, each committed separately, so a failure midway leaves the earlier
                // bundles committed.
                final int bundleCommitSize = PLConfigParameters.WorkItemCreationBatchSize.getValue();
                final WorkItemCreator<E, W> workItemCreator = getWorkItemCreator();
                for (final List<E> partition : Iterables.partition(_targets, bundleCommitSize)) {
                  Transaction.runWithNewBundle(
                      new Transaction.BlockRunnable()
                      {
                        @Override
                        public void run(final Bundle bundle)
                        {
                          for (E target : partition) {
                            final W workItem = workItemCreator.createWorkItem(
                                target,
                                WorkItemSetWorkQueue.this.getQueueType(),
                                bundle
                            );

                            // Items start as not done so that workItemDone's conditional update
                            // can flip the flag exactly once.
                            workItem.setWorkDone(false);
                            // Links the item to the set through the set's ID value, which relies
                            // on the set committed by the first action.
                            InternalMethods.asWorkItemSetItemInternal(workItem).setWorkItemSetID(_workSet.getID().getValue());
                            InternalMethods.asWorkItemSetItemInternal(workItem).setProcessHistory(getProcessHistory());

                            workItem.initialize();

                            // The subclass hook sees the item after its own initialize call, still
                            // before the bundle commits.
                            initializeWorkItem(workItem);
                          }
                        }
                      }
                  );
                }


                // Runs only after every partition has committed, so the reported count matches the
                // items written.
                setOperationsCompleted(_targets.size());
                // The executor is woken last, so workers can find the committed items.
                notifyExecutor();
              }

              public String getDescription()
              {
                return DisplayKey.get("Java.WorkItemSet.Writer.WriterPhase");
              }

              public ProfilerTag getProfilerTag()
              {
                return ProfilerTag.WORK_QUEUE_WRITER_SETUP_PHASE;
              }
            }
        );
      }

    };
  }

  private void notifyExecutor()
  {
    PLDependencies.getDistributedWorkerManager().notifyExecutor(getQueueName());
  }

  // This allows any configuration to be done on the entities created in the Work Set
  @VisibleForTesting
  protected void beforeCommitWorkItemSet()
  {
  }

  // This allows any configuration to be done on the entities that are created as part of the Work Set
  @VisibleForTesting
  protected void beforeCommitWorkItems()
  {
  }

  // This allows any configuration to be done on the WorkItem
  @VisibleForTesting
  protected void initializeWorkItem(final WorkItemSetItem workItem)
  {
  }

  protected abstract Collection<E> createTargets(final Bundle bundle, final Object... args);

  public final DistributedWorker<W> createWorker()
  {
    return new AbstractDistributedWorker<W>()
    {
      @Override
      public final void processWorkItem(final W item) throws Exception
      {
        // An item already marked done is skipped without touching any counters.
        if (item.isWorkDone()) {
          PLLoggerCategory.WORK_QUEUE_ITEM.info("Work item: {}:{} was already processed.", item.getID().getType(), item.getID().getValue());
          return;
        }
        // If the set has left PROCESSING, the item's work is skipped but the item is still
        // recorded as CANCELLED, so the set's completed count can still reach its total.
        final boolean processing = isProcessing(getWorkSetKey(item));
        if (processing) {
          doProcessWorkItem(item);
        }

        // Update DB even if it is not successfully processed
        updateWorkDone(item, processing ? WorkItemFinalState.SUCCESS : WorkItemFinalState.CANCELLED);
      }

      @Override
      public void workItemFailed(final W item)
      {
        // A failure while recording the FAILED state is logged here rather than thrown.
        try {
          updateWorkDone(item, WorkItemFinalState.FAILED);
        } catch (Exception e) {
          PLLoggerCategory.WORK_QUEUE_ITEM.error("Cannot update work item state: {}.", item, e);
        }
      }

      /**
       * Checks that the current state of WorkItemSet is still in processing.
       *
       * @param workSetKey key of work item set
       * @return true if the work item set is in processing
       */
      private boolean isProcessing(final Key workSetKey)
      {
        // A non-empty result means the set row with this key currently has state PROCESSING.
        return !getBaseQueryForWorkItemSet(workSetKey)
            .compare(WorkItemSet.STATE_PROP.get(), Relop.Equals, WorkItemSetState.TC_PROCESSING.get())
            .select()
            .isEmpty();
      }
    };
  }

  /**
   * Updates number of processed/completed/failed work item in the set. Completes work-item set if needed.
   *
   * @param workItem   processed work item
   * @param finalState final state of work item
   * @throws Exception when work item could not be updated.
   */
  private void updateWorkDone(final W workItem, final WorkItemFinalState finalState) throws Exception
  {
    // The update runs inside the caller's open session when there is one; otherwise it is wrapped
    // in a new SystemServiceTransaction.
    final TransactionManager txnManager = ServerDependencies.getTransactionManager();
    final GWRunnable runnable = new GWRunnable()
    {
      @Override
      public void run() throws Exception
      {
        final Bundle bundle = txnManager.getSession().getBundle();
        // A false result means the item was already marked done, so its counters are not
        // incremented a second time.
        final boolean workItemUpdated = workItemDone(workItem.getID());
        if (!workItemUpdated) {
          PLLoggerCategory.WORK_QUEUE_ITEM.info("Work item: {}:{} was already processed.", workItem.getID().getType(), workItem.getID().getValue());
          return;
        }
        final Key workSetKey = getWorkSetKey(workItem);
        // update number of completed jobs in the work set
        final boolean workSetUpdated = incWorkSetCounters(workSetKey, finalState);
        // No matching row means the set is gone, and post-processing is skipped.
        if (!workSetUpdated) {
          PLLoggerCategory.WORK_QUEUE_ITEM.warn("Work item set: {} does not exist.", workSetKey);
          return;
        }
        // The check compares two columns in the database; the item whose increment brings the
        // completed count up to the total is the one that triggers post-processing and completion.
        if (isWorkItemSetDone(workSetKey)) {
          // The skipped flag reflects only this last item: it is true when that item was
          // cancelled.
          doPostProcessing(bundle, workItem, finalState == WorkItemFinalState.CANCELLED);
          completeWorkItemSet(workSetKey);
        }
      }
    };
    if (txnManager.isSessionOpen()) {
      runnable.run();
    } else {
      txnManager.execute(new SystemServiceTransaction(runnable));
    }
  }

  /**
   * Marks work item as done.
   *
   * @param workItemKey work item key.
   */
  private boolean workItemDone(final Key workItemKey)
  {
    // Builds the conditional update: set WorkDone to true where the ID matches the key and
    // WorkDone is still false, so at most one caller sees a row updated.
    final UpdateBuilder updateBuilder = new UpdateBuilder(getWorkItemType());
    updateBuilder.getQuery()
        .compare(KeyableBean.ID_DYNPROP.get(getWorkItemType()), Relop.Equals, workItemKey)
        .compare(WorkItemSetItem.WORKDONE_DYNPROP.get(getWorkItemType()), Relop.Equals, false);
    updateBuilder.set(WorkItemSetItem.WORKDONE_DYNPROP.get(getWorkItemType()), true);
    return executeUpdate(updateBuilder, workItemKey);
  }

  /**
   * Increments completed work items count
   *
   * @param workSetKey  work item set key
   * @param finalState  the final state of the work item
   * @return true if work items set count has been updated.
   */
  private boolean incWorkSetCounters(final Key workSetKey, final WorkItemFinalState finalState)
  {
    // NumOpsCompleted is always incremented. A FAILED item also increments NumOpsFailed and a
    // CANCELLED item NumOpsCanceled, while SUCCESS has no extra column.
    final UpdateBuilder updateBuilder = new UpdateBuilder(getBaseQueryForWorkItemSet(workSetKey));
    updateBuilder.increment(WorkItemSet.NUMOPSCOMPLETED_PROP.get(), 1);
    if (finalState.getCounterColumn() != null) {
      updateBuilder.increment(finalState.getCounterColumn(), 1);
    }
    return executeUpdate(updateBuilder, workSetKey);
  }

  private boolean completeWorkItemSet(final Key workItemSetKey)
  {
    final UpdateBuilder updateBuilder = new UpdateBuilder(getBaseQueryForWorkItemSet(workItemSetKey));
    updateBuilder.getQuery().compare(WorkItemSet.ID_PROP.get(), Relop.Equals, workItemSetKey);
    updateBuilder.set(WorkItemSet.STATE_PROP.get(), WorkItemSetState.TC_COMPLETED.get());
    // The end time is taken from the system clock at the moment of completion.
    updateBuilder.set(WorkItemSet.ENDTIME_PROP.get(), InternalMethods.asSystemClockInternal(PLDependencies.getSystemClock()).systemDateTime());
    return executeUpdate(updateBuilder, workItemSetKey);
  }

  private boolean isWorkItemSetDone(final Key workItemSetKey)
  {
    // The second comparison matches a column against another column, not against a constant.
    return !Queries.createQuery(WorkItemSet.TYPE.get())
        .compare(WorkItemSet.ID_PROP.get(), Relop.Equals, workItemSetKey)
        .compare(WorkItemSet.NUMOPSCOMPLETED_PROP.get(), Relop.Equals, WorkItemSet.NUMTOTALOPS_PROP.get())
        .select()
        .isEmpty();
  }

  /**
   * Executes this update builder and checks that only one row was updated.
   *
   * @param updateBuilder update to execute
   * @param key           key of the updated entity.
   * @return true if exactly one row was updated and false if there is nothing to update.
   */
  private boolean executeUpdate(final UpdateBuilder updateBuilder, final Key key)
  {
    final int updatedRows = updateBuilder.execute();
    // Zero rows means the condition no longer matched, and one row is the expected case. More than
    // one row means the key matched several rows, which is reported as an error.
    switch (updatedRows) {
      case 0:
        return false;
      case 1:
        return true;
      default:
        throw new IllegalStateException("Unexpected number of rows were updated: " + updatedRows +
                                        ", key: "+ key.getType() + ":" + key.getValue());
    }
  }

  /**
   * Called only while the item's set is in PROCESSING state; an exception thrown here leaves
   * processWorkItem before the item is marked done.
   */
  protected abstract void doProcessWorkItem(final W item) throws Exception;

  /**
   * Called inside the updateWorkDone transaction, using that session's bundle, once the set's
   * completed count equals its total.
   */
  protected abstract void doPostProcessing(final Bundle bundle, final W workItem, final boolean skipped);

  private Key getWorkSetKey(final W workItem)
  {
    // Rebuilds the set's key from the raw ID value stored on the item.
    return new Key(WorkItemSet.TYPE.get(), InternalMethods.asWorkItemSetItemInternal(workItem).getWorkItemSetID());
  }

  private Query<WorkItemSet> getBaseQueryForWorkItemSet(final Key workSetKey)
  {
    final Query<WorkItemSet> q = Queries.createQuery(WorkItemSet.TYPE.get());
    q.compare(WorkItemSet.ID_PROP.get(), Relop.Equals, workSetKey);
    return q;
  }

  /**
   * Maps each final state to the extra set counter it increments; SUCCESS maps to null and so adds
   * only to the completed count.
   */
  protected enum WorkItemFinalState
  {
    SUCCESS(null),
    CANCELLED(WorkItemSet.NUMOPSCANCELED_PROP.get()),
    FAILED(WorkItemSet.NUMOPSFAILED_PROP.get());

    private final IColumnPropertyInfo _counterColumn;

    WorkItemFinalState(final IColumnPropertyInfo counterColumn)
    {
      _counterColumn = counterColumn;
    }

    public IColumnPropertyInfo getCounterColumn()
    {
      return _counterColumn;
    }
  }
}
