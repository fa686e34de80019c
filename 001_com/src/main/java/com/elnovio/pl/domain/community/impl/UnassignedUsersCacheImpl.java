/*
 * Caches the keys of the users that the user finder reports as unassigned. The list is built from
 * a query when the cache state is created and is dropped whenever a change batch touches users or
 * group memberships. init registers one instance in PLDependencies, and getUnassignedUsers reads
 * the cached list that createCacheState produced.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.GroupUser;
import com.elnovio.pl.domain.community.UnassignedUsersCache;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.cache.CacheChangeBatch;
import com.elnovio.pl.system.cache.RarelyChangingBeanDataCache;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.database.IQueryBeanResult;
import gw.api.system.PLConfigParameters;

import java.util.List;

import org.apache.commons.collections.IteratorUtils;

public class UnassignedUsersCacheImpl extends RarelyChangingBeanDataCache implements UnassignedUsersCache
{
//=========================================================================
// public interface
//=========================================================================

  public static void init()
  {
    PLDependencies.setUnassignedUsersCache(new UnassignedUsersCacheImpl());
  }

  public List<Key> getUnassignedUsers()
  {
    return (List<Key>) getCacheState();
  }

//=========================================================================
// protected members
//=========================================================================

  public UnassignedUsersCacheImpl()
  {
    // Ties the cache to the user entity type and uses the global stale time, which is configured
    // in minutes.
    super(UserBase.TYPE, PLConfigParameters.GlobalCacheStaleTimeMinutes, true);
  }

  @Override
  protected Object createCacheState() throws Exception
  {
    IQueryBeanResult qp = PLDependencies.getUserFinder().findUnassignedUsers();
    // Only keys are copied into the list, so the cached state holds keys rather than loaded users.
    return IteratorUtils.toList(qp.keyIterator());
  }

  protected void cacheChanged(CacheChangeBatch batch)
  {
    // Both user rows and group-user rows trigger a flush. A batch that touches only other types
    // leaves the cached list in place.
    if (batch.containsChangesFor(UserBase.TYPE.get()) || batch.containsChangesFor(GroupUser.TYPE.get()))
    {
      flushCaches();
    }
  }
}
