/*
 * Caches, per user key, the IDs of the groups in which that user is a member. getMemberGroupIds
 * gets or creates the user's entry through the base cache. On first use the entry loads all of the
 * user's GroupUser rows and keeps them as data rows. Only rows whose Member flag is true count
 * toward the result. The listener from createListener is handed to the base cache.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.domain.community.UserGroupCache;
import com.elnovio.pl.system.cache.GlobalCacheListener;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.proxy.EntityRow;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.GroupUser;

import gw.api.database.IQueryBeanResult;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class UserGroupCacheImpl extends CacheByUser implements UserGroupCache
{
  private static class UserGroupEntry extends UserEntry
  {

    /**
     * Null means not yet loaded; once ensureIsLoaded has set it, this class never clears it.
     */
    private EntityRow[] _groupUsers = null;


    public UserGroupEntry( Key userId )
    {
      super( userId );
    }

    public Set getMemberGroupIds()
    {
      ensureIsLoaded();
      // A new set is built on each call from the cached rows.
      Set result = new HashSet( _groupUsers.length );
      for ( int i = 0; i < _groupUsers.length; i++ )
      {
        EntityRow groupUser = _groupUsers[i];
        // Rows with a false Member flag are skipped, so a user who has only such rows gets an
        // empty set.
        if ( (Boolean) groupUser.getColumnValue( GroupUser.MEMBER_PROP.get()) )
          result.add( groupUser.getColumnValue( GroupUser.GROUP_PROP.get()) );
      }
      return result;
    }

    /**
     * Synchronized so that concurrent first calls run the query once; later calls return at the
     * null check.
     */
    private synchronized void ensureIsLoaded()
    {
      if ( _groupUsers != null )
        return;

      IQueryBeanResult query = PLDependencies.getGroupUserFinder().findAllGroupUsersByUser( getUserId() );

      List groupUsers = new ArrayList();
      for ( Iterator it = query.iterator(); it.hasNext(); )
      {
        GroupUser groupUser = (GroupUser) it.next();
        // Stores each bean's data row, which getMemberGroupIds later reads by column.
        groupUsers.add( InternalMethods.asGroupUserInternal( groupUser ).getDataObject() );
      }

      _groupUsers = (EntityRow[]) groupUsers.toArray( new EntityRow[groupUsers.size()] );
    }
  }

  public static void init()
  {
    PLDependencies.setUserGroupCache( new UserGroupCacheImpl() );
  }

  public Set getMemberGroupIds( Key userId )
  {
    UserGroupEntry entry = (UserGroupEntry) getOrCreateEntry( userId );
    return entry.getMemberGroupIds();
  }

  protected UserEntry createEntry( Key userId )
  {
    return new UserGroupEntry( userId );
  }

  protected GlobalCacheListener createListener()
  {
    return new Listener();
  }
}
