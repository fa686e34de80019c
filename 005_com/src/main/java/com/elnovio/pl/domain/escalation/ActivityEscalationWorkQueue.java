/*
 * Escalates open activities that have not yet been escalated but that the activity finder reports
 * as due for escalation. The finder turns the query result into a stream of primary keys, and each
 * key becomes one work item. For each item, the worker checks the activity again without a bundle.
 * It then loads a bundle copy, hands it to the configured escalation plugin, sets the escalated
 * flag and commits. The flag is part of the same commit, so a committed escalation leaves the
 * activity out of the next query.
 */
package com.elnovio.pl.domain.escalation;

import com.elnovio.pl.system.batchprocessing.BatchProcessUtil;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.workqueue.DistributedWorker;
import com.elnovio.pl.system.workqueue.WorkQueue;
import com.elnovio.pl.system.workqueue.WorkQueueTargetFinder;

import entity.Activity;
import entity.StandardWorkItem;

import gw.api.database.IQueryBeanResult;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.plugin.Plugins;
import gw.plugin.exception.IActivityEscalationPlugin;

import java.util.Iterator;

import typekey.BatchProcessType;

public class ActivityEscalationWorkQueue extends WorkQueue<Key, StandardWorkItem>
{
  public ActivityEscalationWorkQueue()
  {
    // The public constructor ties this queue to the activity escalation batch process type.
    this( BatchProcessType.TC_ACTIVITYESC.get() );
  }

  @Deprecated
  protected ActivityEscalationWorkQueue( BatchProcessType batchProcessType )
  {
    super( batchProcessType, StandardWorkItem.TYPE.get() );
  }

  /**
   * Returns open, non-escalated activities that need to be escalated.
   */
  public WorkQueueTargetFinder<Key> getFinder( Object... parameters )
  {
    return new WorkQueueTargetFinder<Key>()
    {
      public Iterator<Key> findTargets()
      {
        IQueryBeanResult<Activity> qp = PLDependencies.getActivityFinder().findOpenNonEscalatedActivitiesThatNeedToBeEscalated();
        // Sets the result to be read in chunks of the default background-process size while keys
        // are iterated.
        InternalMethods.asIQueryResultInternal( qp ).setChunkingProcessor( BatchProcessUtil.BACKGROUND_PROCESS_DEFAULT_CHUNK_SIZE );
        return qp.keyIterator();
      }

      // Every key found is queued, because the query already filters and the worker checks again.
      public boolean shouldProcessItem( Key target )
      {
        return true;
      }
    };
  }

  public DistributedWorker<StandardWorkItem> createWorker()
  {
    return new DistributedWorker<StandardWorkItem>()
    {
      public void processWorkItem( StandardWorkItem item ) throws Exception
      {
        // The work item carries only the target ID, so the typed activity key is rebuilt from it
        // here.
        Key key = new Key( Activity.TYPE.get(), item.getTarget() );

        // Do this check without a bundle first.
        Activity activityBase = PLDependencies.getActivityFinder().getActivityIfOpenAndNonEscalated( key );
        // A null result means the activity was closed or escalated after the query ran, so the
        // item does nothing.
        if( activityBase != null )
        {
          // Seems to be ripe for escalation.
          Bundle bundle = new EntityBundleImpl();

          // Get a bundle copy of the activity.
          activityBase = (Activity)bundle.loadBean( key );

          // Do the actual escalation.
          Plugins.get(IActivityEscalationPlugin.class).escalate( activityBase );

          // Prevent it from being picked up again.
          activityBase.setEscalated( Boolean.TRUE );

          // Commit the changes.
          bundle.commit();
        }
      }

      // Left empty, so this worker adds no handling or logging of its own for failed items.
      public void workItemFailed( StandardWorkItem workItem )
      {
      }

      public void logStackTraceForWorkItem( StandardWorkItem workItem, Throwable throwable )
      {
      }
    };
  }
}
