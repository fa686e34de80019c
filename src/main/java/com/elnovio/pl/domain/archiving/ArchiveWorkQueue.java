/*
 * Feeds the archive work queue. A writer batch process finds the keys of root infos eligible for
 * archiving and turns each key into an ArchiveWorkItem. Workers then archive the domain graph
 * behind each item. Creating the writer fails when archiving is disabled. The writer's initial
 * state reports not ready while the archive store queue is unavailable or deferred upgrade tasks
 * are unfinished, and target finding refuses to run during a rolling upgrade. One stateless work
 * item creator is shared by all instances.
 */
package com.elnovio.pl.domain.archiving;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.upgrade.rolling.UpgradeStateMachine;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.workqueue.DistributedWorker;
import com.elnovio.pl.system.workqueue.WorkItemCreator;
import com.elnovio.pl.system.workqueue.WorkQueue;
import com.elnovio.pl.system.workqueue.WorkQueueTargetFinder;
import com.elnovio.pl.system.workqueue.WorkQueueWriterBatchProcess;
import com.elnovio.pl.web.controller.UserDisplayableException;

import entity.ArchiveWorkItem;
import entity.KeyableBean;
import entity.RootInfo;

import gw.api.database.IQueryBeanResult;
import gw.api.profiler.ProfilerTag;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.processes.BatchProcess;
import gw.processes.BatchProcessInitialState;

import java.util.Iterator;

import typekey.BatchProcessType;

public final class ArchiveWorkQueue extends WorkQueue<Key, ArchiveWorkItem> {
  public static final Integer HIGH_PRIORITY_ITEM = 5;

  /**
   * Stores only the key's value in the item's Item field; the queue type argument is not used.
   */
  private static final WorkItemCreator<Key, ArchiveWorkItem> _workItemCreator = new WorkItemCreator<Key, ArchiveWorkItem>() {
    public ArchiveWorkItem createWorkItem(Key target, BatchProcessType queueType, Bundle bundle) {
      ArchiveWorkItem workItem = new ArchiveWorkItem(bundle);
      workItem.setItem(target.getValue());
      return workItem;
    }
  };

  public ArchiveWorkQueue() {
      super(BatchProcessType.TC_ARCHIVE, ArchiveWorkItem.TYPE.get());
  }

  public BatchProcess createBatchProcess(Object... args) {
    // Checked when the process is created, so a disabled archive is reported to the user before
    // any work item is written.
    if(!PLDependencies.getArchiveOverlord().isArchivingEnabled()) {
      throw new UserDisplayableException(new DisplayKey("Java.Archive.Status.Disabled"));
    } else {
      return new WorkQueueWriterBatchProcess<Key, ArchiveWorkItem>(this.getQueueType(), this.getFinder(args), this.getWorkItemCreator(), false, ProfilerTag.ARCHIVE_WORK_WRITER) {
        @Override
        public BatchProcessInitialState getInitialState() {
          // Store availability is checked before the deferred upgrade state, so when both fail the
          // reported reason is the store status description.
          if (!PLDependencies.getArchiveOverlord().isStoreQueueAvailable()) {
            String failureReason = BatchProcessType.TC_ARCHIVE.getDisplayName() + ": " + PLDependencies.getArchiveOverlord().getStoreStatus().getDescription();
            PLLoggerCategory.WORK_QUEUE.warn(failureReason);
            return BatchProcessInitialState.notReady(failureReason);
          } else {
            if (!DatabaseDependencies.getDeferredUpgrader().haveDeferredTasksCompleted()) {
              String failureReason = gw.api.locale.DisplayKey.get("Java.Archive.ArchiveWorkQueue.DeferredUpgradeInProgress");
              PLLoggerCategory.WORK_QUEUE.warn(failureReason);
              return BatchProcessInitialState.notReady(failureReason);
            } else {
              return BatchProcessInitialState.ready();
            }
          }
        }
      };
    }
  }

  public WorkQueueTargetFinder<Key> getFinder(Object... args) {
    return new WorkQueueTargetFinder<Key>() {
      public Iterator<Key> findTargets() {
        // Throws rather than returning an empty iterator, so the writer run fails visibly instead
        // of writing nothing during a rolling upgrade.
        if (UpgradeStateMachine.isRollingUpgradeProcessInProgress()) {
          throw new IllegalStateException(gw.api.locale.DisplayKey.get("Java.Database.Rolling.Upgrade.Archiving.Disabled"));
        }

        Query<? extends RootInfo> query = PLDependencies.getDomainGraphSupport().getQueryOnRootInfoForArchivingProcess();
        Restriction restriction = query.getPrimaryTableObject().getRestriction();
        // Keeps only roots whose archive state is null and whose excluded-from-archive property is
        // null.
        restriction.compareEquals(RootInfo.ARCHIVESTATE_DYNPROP.get(query.getQueryType()), null, true);
        restriction.compareEquals(RootInfo.EXCLUDEDFROMARCHIVE_DYNPROP.get(query.getQueryType()), null, true);

        // The anti-join against ArchiveWorkItem's Item drops roots whose ID already has a work
        // item, so roots already queued are skipped.
        restriction.antiReverseJoinThroughSubquery(KeyableBean.ID_DYNPROP.get(query.getQueryType()),
            ArchiveWorkItem.ITEM_PROP.get());

        IQueryBeanResult<? extends RootInfo> processor = query.getProcessor();
        // Yields keys only; loading the root info is left to the worker.
        return processor.keyIterator();
      }

      public boolean shouldProcessItem(Key target) {
        // Every found key is accepted, since all filtering is done in the query above.
        return true;
      }
    };
  }

  public WorkItemCreator<Key, ArchiveWorkItem> getWorkItemCreator() {
    return getWorkItemCreatorInstance();
  }

  public static WorkItemCreator<Key, ArchiveWorkItem> getWorkItemCreatorInstance() {
    return _workItemCreator;
  }

  public DistributedWorker<ArchiveWorkItem> createWorker() {
    return new DistributedWorker<ArchiveWorkItem>() {
      public void processWorkItem(ArchiveWorkItem workItem) {
        // Each item is mapped back to its root info, and that root's whole domain graph is then
        // archived.
        final RootInfo rootInfo = PLDependencies.getDomainGraphSupport().getRootInfoFromWorkItem(workItem);
        PLDependencies.getDomainGraphSupport().archiveDomainGraphInstance(rootInfo);
      }

      public void workItemFailed(ArchiveWorkItem workItem) {
      }

      public void logStackTraceForWorkItem(ArchiveWorkItem workItem, Throwable throwable) {
      }
    };
  }

  public static final String ROW_COUNT_SUFFIX = " Row Count";
}
