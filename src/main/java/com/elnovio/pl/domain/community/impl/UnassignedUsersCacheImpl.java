/*
 * Caches the keys of the users that the user finder reports as unassigned, using a rarely changing
 * bean data cache for User. init creates the instance and registers it with PLDependencies.
 * createCacheState builds the list, and it is flushed whenever a change batch touches User or
 * GroupUser.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.domain.community.UnassignedUsersCache;
import com.elnovio.pl.system.cache.CacheChangeBatch;
import com.elnovio.pl.system.cache.RarelyChangingBeanDataCache;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.GroupUser;
import entity.User;

import gw.api.database.IQueryBeanResult;
import gw.api.system.PLConfigParameters;
import org.apache.commons.collections.IteratorUtils;
import gw.pl.persistence.core.Key;

import java.util.List;

/**
 * Internal implementation of the UnassignedUsersCache
 */


public class UnassignedUsersCacheImpl
    extends RarelyChangingBeanDataCache
    implements UnassignedUsersCache {

  public UnassignedUsersCacheImpl() {
    // The stale time comes from the GlobalCacheStaleTimeMinutes parameter.
    super( User.TYPE, 
           PLConfigParameters.GlobalCacheStaleTimeMinutes, 
           true
           );
  }


  public static void init() {
    UnassignedUsersCacheImpl unassignedUsersCache = new UnassignedUsersCacheImpl();

    PLDependencies.setUnassignedUsersCache(unassignedUsersCache);
  }

  @Override
  public List<Key> getUnassignedUsers() {
    return (List<Key>) getCacheState();
  }

  @Override
  protected Object createCacheState() throws Exception {
    IQueryBeanResult qp = PLDependencies.getUserFinder().findUnassignedUsers();
    // Only keys are kept, read from the key iterator into a list.
    return IteratorUtils.toList(qp.keyIterator());
  }

  @Override
  protected void cacheChanged(CacheChangeBatch cacheChangeBatch) {
    // GroupUser changes count too, since group memberships can change which users are unassigned.
    if (cacheChangeBatch.containsChangesFor(User.TYPE.get()) ||
        cacheChangeBatch.containsChangesFor(GroupUser.TYPE.get()))
      flushCaches();
  }

}
