/*
 * Runs a batch job that escalates open activities not yet escalated. The finder's query yields
 * activity keys as targets and accepts each one. For each item the worker re-checks the activity,
 * loads it into a fresh bundle, runs the escalation rules, marks it escalated and commits.
 */
package com.elnovio.pl.domain.escalation;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.activity.ActivityBase;
import com.elnovio.pl.domain.workqueue.StandardWorkItem;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;
import com.elnovio.pl.system.workqueue.DistributedWorker;
import com.elnovio.pl.system.workqueue.WorkQueue;
import com.elnovio.pl.system.workqueue.WorkQueueTargetFinder;

import gw.api.database.IQueryBeanResult;
import gw.rules.InternalRuleSetCaller;

import java.util.Iterator;

public class ActivityEscalationWorkQueue extends WorkQueue<Key, StandardWorkItem>
{
  public ActivityEscalationWorkQueue()
  {
    super(BatchProcessType.TC_ACTIVITYESC.get(), StandardWorkItem.TYPE.get(), true);
  }

  public WorkQueueTargetFinder<Key> getFinder(Object... args) {
    return new WorkQueueTargetFinder<Key>() {
      public Iterator<Key> findTargets() {
        final IQueryBeanResult qp = PLDependencies.getActivityFinder().findOpenNonEscalatedActivitiesThatNeedToBeEscalated();
        return qp.keyIterator();
      }

      public boolean shouldProcessItem(Key target) {
        return true;
      }
    };
  }

  public DistributedWorker<StandardWorkItem> createWorker() {
    return new DistributedWorker<StandardWorkItem>() {
      public void processWorkItem(StandardWorkItem item) throws Exception {
        // escalate this activity
        Key key = new Key(ActivityBase.TYPE.get(), item.getTarget());
        // Checked again because the activity can be closed or escalated between target selection
        // and processing; a null result means the item is skipped.
        ActivityBase activityBase = PLDependencies.getActivityFinder().getActivityIfOpenAndNonEscalated(key);
        if (activityBase != null) {
          EntityBundle bundle = new EntityBundleImpl();
          // Reloaded into the new bundle so the escalation flag and any rule changes are written
          // by that bundle's commit.
          activityBase = (ActivityBase) bundle.loadBean(key);
          InternalRuleSetCaller.invoke("Exception", activityBase, "EscalationRules");
          // Set after the rules run and before the commit, so the activity drops out of later
          // searches for non-escalated activities.
          activityBase.setEscalated(Boolean.TRUE);
          bundle.commit();
        }
      }

      public void logStackTraceForWorkItem(final StandardWorkItem workItem, final Throwable throwable) {}

      public void workItemFailed(final StandardWorkItem workItem) {}

    };
  }
}
