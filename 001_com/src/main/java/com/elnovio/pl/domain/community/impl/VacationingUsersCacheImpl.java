/*
 * Caches, per user key, the keys the user finder returns as vacationing users for that user.
 * Entries are created on demand by the per-user cache base and load themselves on first read. The
 * listener drops every entry when a change batch touches users, so later reads query again. init
 * installs an instance as the shared cache in PLDependencies.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.community.VacationingUsersCache;
import com.elnovio.pl.system.cache.CacheChangeBatch;
import com.elnovio.pl.system.cache.GlobalCacheListener;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.database.IQueryBeanResult;

import org.apache.commons.collections.IteratorUtils;

public class VacationingUsersCacheImpl extends CacheByUser implements VacationingUsersCache {
  protected static class VacationingUserEntry extends CacheByUser.UserEntry {
    /**
     * Zero-length array passed to toArray only to give the result its Key element type.
     */
    private static Key[] EMPTY_ARRAY = new Key[0];

    /**
     * Null means not loaded yet; an empty array means loaded with no vacationing users.
     */
    private Key[] _vacationingUsers;

    public VacationingUserEntry(Key userId) {
      super(userId);
    }

    public Key[] getVacationingUsers() {
      ensureIsLoaded();
      return _vacationingUsers;
    }

    /**
     * Synchronized so concurrent first reads of one entry run the finder query once rather than
     * each loading the list.
     */
    private synchronized void ensureIsLoaded() {
      if (_vacationingUsers == null) {
        IQueryBeanResult qp = PLDependencies.getUserFinder().findVacationingUsers(getUserId());
        _vacationingUsers = (Key[]) IteratorUtils.toList(qp.keyIterator()).toArray(EMPTY_ARRAY);
      }
    }
  }

  public static void init() {
    PLDependencies.setVacationingUsersCache(new VacationingUsersCacheImpl());
  }

  protected UserEntry createEntry(Key userId) {
    return new VacationingUserEntry(userId);
  }

  protected GlobalCacheListener createListener() {
    return new CacheByUser.Listener()
    {
      public void cacheChanged(CacheChangeBatch batch) {
        // Any batch with user changes flushes the whole cache, not just the entries of the changed
        // users.
        if(batch.containsChangesFor(UserBase.TYPE.get()))
          VacationingUsersCacheImpl.this.flushEntireCache();
      }
    };
  }

  public Key[] getVacationingUsers(Key userId) {
    VacationingUserEntry entry = (VacationingUserEntry) getOrCreateEntry(userId);
    return entry.getVacationingUsers();
  }
}
