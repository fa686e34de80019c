/*
 * Runs the configured user exception plugin once for every user. The finder queues each user key
 * and skips none. Each worker loads its user into a new bundle, passes the user to the plugin and
 * commits afterwards, so the plugin's changes are saved separately for each user.
 */
package com.elnovio.pl.domain.escalation;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.workqueue.DistributedWorker;
import com.elnovio.pl.system.workqueue.WorkQueue;
import com.elnovio.pl.system.workqueue.WorkQueueTargetFinder;

import entity.StandardWorkItem;
import entity.User;

import gw.api.database.IQueryBeanResult;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.plugin.Plugins;
import gw.plugin.exception.IUserExceptionPlugin;

import java.util.Iterator;

import typekey.BatchProcessType;

public class UserExceptionWorkQueue extends WorkQueue<Key, StandardWorkItem>
{
  public UserExceptionWorkQueue()
  {
    // The public constructor ties this queue to the user exception batch process type.
    this( BatchProcessType.TC_USEREXCEPTION.get() );
  }

  @Deprecated
  protected UserExceptionWorkQueue( BatchProcessType batchProcessType )
  {
    super( batchProcessType, StandardWorkItem.TYPE.get() );
  }

  public WorkQueueTargetFinder<Key> getFinder( Object... parameters )
  {
    return new WorkQueueTargetFinder<Key>()
    {
      public Iterator<Key> findTargets()
      {
        // All users are selected, and no chunk size is set on this result.
        IQueryBeanResult<User> qp = PLDependencies.getUserFinder().findAllUsers();
        return qp.keyIterator();
      }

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
        // Each work item gets its own bundle, so one user's commit never carries another user's
        // changes.
        Bundle bundle = new EntityBundleImpl();
        User userBase = (User) loadBeanFromStandardItem( item, User.TYPE.get(), bundle );
        Plugins.get(IUserExceptionPlugin.class).process( userBase );
        // The commit follows the plugin call, so an exception from the plugin means the user's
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
