/*
 * Finds open activities that are not yet escalated and whose escalation date has passed, then
 * escalates each one as a work item. buildQuery selects the target Activity rows. The worker
 * checks each activity again at processing time, runs the escalation plugin in a new bundle, marks
 * the activity escalated, and commits.
 */
package com.elnovio.pl.domain.escalation;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.workqueue.AbstractDistributedWorker;
import com.elnovio.pl.system.workqueue.BulkInsertStandardWorkItemQueue;
import com.elnovio.pl.system.workqueue.DistributedWorker;

import entity.Activity;
import entity.StandardWorkItem;

import gw.api.database.IQueryBuilder;
import gw.api.database.Relop;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.plugin.Plugins;
import gw.plugin.exception.IActivityEscalationPlugin;

import java.util.List;

import typekey.ActivityStatus;
import typekey.BatchProcessType;

public class ActivityEscalationWorkQueue extends BulkInsertStandardWorkItemQueue {
  public ActivityEscalationWorkQueue() {
    this(BatchProcessType.TC_ACTIVITYESC);
  }

  /**
   * Lets a subclass or caller run the same logic under another batch process type.
   */
  public ActivityEscalationWorkQueue(BatchProcessType batchProcessType) {
    super(batchProcessType);
  }

  /**
   * The current time is read once, when the query is built, and an activity whose escalation date
   * equals that instant is included.
   */
  @Override
  protected void buildQuery(IQueryBuilder<?> query, List<Object> batchProcessArgs) {
    // Select only open, non-escalated activities
    query.compare(Activity.STATUS_PROP.get(), Relop.Equals, ActivityStatus.TC_OPEN)
    .compare(Activity.ESCALATED_PROP.get(), Relop.Equals, Boolean.FALSE)
    // With an escalation date on or before now
    .compare(Activity.ESCALATIONDATE_PROP.get(), Relop.LessThanOrEquals, PLDependencies.getSystemClock().getDateTime());
  }

  @Override
  protected IEntityType getTargetType() {
    return Activity.TYPE.get();
  }

  @Override
  public DistributedWorker<StandardWorkItem> createWorker() {
    return new AbstractDistributedWorker<StandardWorkItem>() {
      @Override
      public void processWorkItem(StandardWorkItem item) {
        // The work item's target holds the activity's ID, so it is wrapped into an Activity key.
        Key key = new Key(Activity.TYPE.get(), item.getTarget());
        // Returns null if the activity has been closed or escalated since it was selected, and the
        // item is then skipped.
        Activity activityBase = PLDependencies.getActivityFinder().getActivityIfOpenAndNonEscalated(key);
        if (activityBase != null) {
          // The activity is reloaded into a new bundle so that the plugin's changes and the flag
          // are committed together.
          Bundle bundle = new EntityBundleImpl();
          activityBase = (Activity) bundle.loadBean(key);

          Plugins.get(IActivityEscalationPlugin.class).escalate(activityBase);
          // Setting the flag keeps this activity out of later runs, since buildQuery only selects
          // activities with the flag false. If the plugin throws, nothing is committed and the
          // activity stays eligible.
          activityBase.setEscalated(Boolean.TRUE);
          bundle.commit();
        }
      }
    };
  }
}
