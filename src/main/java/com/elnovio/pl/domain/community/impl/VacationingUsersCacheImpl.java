/*
 * Caches, per user, the keys of vacationing users found by the user finder's vacationing query for
 * that user, and loads each list lazily on first request. The CacheByUser base holds the entries
 * and the global listener. Here, any cache batch touching User entities flushes the whole cache
 * rather than single entries, because a change to one user can affect another user's list. init
 * registers a new instance as the shared one in PLDependencies.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.domain.community.VacationingUsersCache;
import com.elnovio.pl.system.cache.CacheChangeBatch;
import com.elnovio.pl.system.cache.GlobalCacheListener;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.User;

import gw.api.database.IQueryBeanResult;
import org.apache.commons.collections.IteratorUtils;
import gw.pl.persistence.core.Key;

public class VacationingUsersCacheImpl
    extends CacheByUser
    implements VacationingUsersCache {

  public static void init() {
    PLDependencies.setVacationingUsersCache(new VacationingUsersCacheImpl());
  }

  @Override
  protected CacheByUser.UserEntry createEntry(Key userId) {
    return new VacationingUserEntry(userId);
  }

  @Override
  protected GlobalCacheListener createListener() {

    return new CacheByUser.Listener() {
      public void cacheChanged(CacheChangeBatch batch) {
        if (batch.containsChangesFor(User.TYPE.get())) {
          VacationingUsersCacheImpl.this.flushEntireCache();
        }
      }
    };
  }

  /**
   * Returns all users who are currently on vacation, and set to vacation next by the given user.
   *
   * @return the keys of those users.
   */
  public Key[] getVacationingUsers(Key userId) {
    VacationingUserEntry entry = (VacationingUserEntry)getOrCreateEntry(userId);
    return entry.getVacationingUsers();
  }

  // Entry for a single user in the cache.
  protected static class VacationingUserEntry
      extends CacheByUser.UserEntry {

    public VacationingUserEntry(Key userId) {
      super(userId);
    }

    /**
     * Returns the cached array itself, so all callers of this entry share it.
     */
    public Key[] getVacationingUsers() {
      ensureIsLoaded();
      return _vacationingUsers;
    }

    /**
     * Synchronized so that concurrent first calls run the query only once. A null array marks an
     * entry as not yet loaded. An empty result is stored as a zero-length array, so a user with no
     * vacationers is not queried again.
     */
    private synchronized void ensureIsLoaded() {
      if (_vacationingUsers == null) {
        IQueryBeanResult qp = PLDependencies.getUserFinder().findVacationingUsers(getUserId());
        // EMPTY_ARRAY supplies the element type for toArray. When the result is empty, toArray
        // returns that shared zero-length array itself.
        _vacationingUsers = (Key[])IteratorUtils.toList(qp.keyIterator()).toArray(EMPTY_ARRAY);
      }
    }

    private static Key[] EMPTY_ARRAY = new Key[0];

    private Key[] _vacationingUsers;
  }

}
