/*
 * Runs a batch job that applies exception rules to every user. Targets are the keys of all users
 * from the user finder, each accepted without filtering. For each work item the worker loads the
 * user into its own new bundle, invokes the ExceptionRules set on it and commits that bundle, so
 * each user's changes are saved separately.
 */
package com.elnovio.pl.domain.escalation;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.UserBase;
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

public class UserExceptionWorkQueue extends WorkQueue<Key, StandardWorkItem>
{
  public UserExceptionWorkQueue()
  {
    super(BatchProcessType.TC_USEREXCEPTION.get(), StandardWorkItem.TYPE.get(), true);
  }

  public WorkQueueTargetFinder<Key> getFinder(Object... args) {
    return new WorkQueueTargetFinder<Key>() {
      public Iterator<Key> findTargets() {
        final IQueryBeanResult qp = PLDependencies.getUserFinder().findAllUsers();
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
        EntityBundle bundle = new EntityBundleImpl();
        // The user is loaded through the inherited helper into this item's bundle; without that,
        // the commit below would not include the rule changes.
        UserBase userBase = (UserBase) loadBeanFromStandardItem(item, UserBase.TYPE.get(), bundle);
        InternalRuleSetCaller.invoke("Exception", userBase, "ExceptionRules");
        bundle.commit();
      }

      public void logStackTraceForWorkItem(final StandardWorkItem workItem, final Throwable throwable) {}

      public void workItemFailed(final StandardWorkItem workItem) {}

    };
  }

}
