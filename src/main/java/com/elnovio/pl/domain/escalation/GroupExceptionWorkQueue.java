/*
 * Runs the configured group exception plugin once for every group. The finder queues the key of
 * every group without filtering. Each worker loads its group into a fresh bundle, lets the plugin
 * process it and then commits, so any changes the plugin makes are saved per group.
 */
package com.elnovio.pl.domain.escalation;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.workqueue.DistributedWorker;
import com.elnovio.pl.system.workqueue.WorkQueue;
import com.elnovio.pl.system.workqueue.WorkQueueTargetFinder;

import entity.Group;
import entity.StandardWorkItem;

import gw.api.database.IQueryBeanResult;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.plugin.Plugins;
import gw.plugin.exception.IGroupExceptionPlugin;

import java.util.Iterator;

import typekey.BatchProcessType;

public class GroupExceptionWorkQueue extends WorkQueue<Key, StandardWorkItem>
{
  public GroupExceptionWorkQueue()
  {
    // The public constructor ties this queue to the group exception batch process type.
    this( BatchProcessType.TC_GROUPEXCEPTION.get() );
  }

  @Deprecated
  protected GroupExceptionWorkQueue( BatchProcessType batchProcessType )
  {
    super( batchProcessType, StandardWorkItem.TYPE.get() );
  }

  public WorkQueueTargetFinder<Key> getFinder( Object... parameters )
  {
    return new WorkQueueTargetFinder<Key>()
    {
      public Iterator<Key> findTargets()
      {
        // All groups are selected, and unlike the activity queue no chunk size is set on this
        // result.
        IQueryBeanResult<Group> qp = PLDependencies.getGroupFinder().findAllGroups();
        return qp.keyIterator();
      }

      // No key is skipped, so every group is processed on each run.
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
        // A new bundle for each item keeps the commit for one group apart from the commits for the
        // others.
        Bundle bundle = new EntityBundleImpl();
        Group groupBase = (Group) loadBeanFromStandardItem( item, Group.TYPE.get(), bundle );
        Plugins.get(IGroupExceptionPlugin.class).process( groupBase );
        // The commit runs only after the plugin returns, so if the plugin throws, that group's
        // changes are not saved.
        bundle.commit();
      }

      public void workItemFailed( StandardWorkItem workItem )
      {
      }

      public void logStackTraceForWorkItem( StandardWorkItem workItem, Throwable throwable )
      {
      }
    };
  }
}
