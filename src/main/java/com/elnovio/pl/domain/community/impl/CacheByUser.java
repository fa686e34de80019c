package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.system.cache.CacheChangeBatch;
import com.elnovio.pl.system.cache.GlobalCacheListener;
import com.elnovio.pl.system.cache2.CacheChange;
import com.elnovio.pl.system.dependency.ImInUrData;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.Group;
import entity.User;

import gw.api.system.PLConfigParameters;
import gw.api.tools.CacheByUserStatistics;
import gw.pl.exception.GWLifecycleException;
import gw.pl.persistence.core.Key;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstract class which caches information by User. It supports cache flushing (instance based or complete), as well as
 * statistic gathering and a maximum time in the cache when first entered.
 * <p>
 * This base class merely stores the User and the time that they were added to the cache. The actual field in
 * this structure are determined by subclasses (which must extend UserEntry).
 * </p>
 *
 */
public abstract class CacheByUser implements ImInUrData
{

  /**
   * Holds only the user's key; getUser loads the bean again on every call. _createTime is set only
   * by getOrCreateEntry.
   */
  protected static class UserEntry
  {

    private Key _userId;
    private long _createTime;

    public UserEntry(Key userId)
    {
      _userId = userId;
    }

    public Key getUserId()
    {
      return _userId;
    }

    public User getUser()
    {
      return (User) PLDependencies.getCommonDependencies().getEntitySource().loadBean(_userId);
    }
  }

  protected class Listener implements GlobalCacheListener
  {
    public void cacheChanged(final CacheChangeBatch batch)
    {
      // Any Group change flushes every entry, not just entries for affected users.
      if (batch.containsChangesFor(Group.TYPE.get()))
      {
        flushEntireCache();
      }
    }

    public void flushCaches()
    {
      flushEntireCache();
    }

    public void resetStatistics()
    {
      resetCacheStatistics();
    }
  }

  /**
   * Null means the cache is stopped. While started, this map is also the lock for itself, _hits
   * and _misses.
   */
  private Map<Key, UserEntry> _entriesByUserId = null;
  private long _cacheTimeoutMillis = 0;
  private GlobalCacheListener _listener = null;
  private int _hits = 0;
  private int _misses = 0;

  /**
   * Starts the cache listener. Initializes the entry caches
   */
  public void start() throws GWLifecycleException
  {
    _entriesByUserId = new HashMap<Key, UserEntry>();
    // Minutes to milliseconds in long arithmetic, e.g. 5 gives 5 * 60 * 1000 = 300000. A zero or
    // negative setting stops start; the message shows seconds.
    _cacheTimeoutMillis = PLConfigParameters.GlobalCacheStaleTimeMinutes.getValue().intValue() * 60L * 1000L;

    if (_cacheTimeoutMillis <= 0)
      throw new GWLifecycleException("Bad cache timeout: " + (_cacheTimeoutMillis / 1000));

    // The listener is made once and reused across restarts, so stop removes the same instance that
    // start added.
    if (_listener == null)
      _listener = createListener();

    PLDependencies.getGlobalCache().addListener(_listener);
  }

  /**
   * Stops the cache listener. Nulls out the entry caches
   */
  public void stop()
  {
    if (PLDependencies.getGlobalCache().isListener(_listener))
      PLDependencies.getGlobalCache().removeListener(_listener);

    // After this, getOrCreateEntry throws IllegalStateException and flushEntireCache does nothing.
    _entriesByUserId = null;
    _misses = 0;
    _hits = 0;
  }

  /*
   * Reveals cache statistics
   */
  public CacheByUserStatistics getStatistics()
  {
    CacheByUserStatistics statistics;
    if (_entriesByUserId != null)
    {
      synchronized (_entriesByUserId)
      {
        // Size and counters are read under one lock so they describe the same moment.
        statistics = new CacheByUserStatistics(_entriesByUserId.size(), _hits, _misses);
      }
    }
    else
    {
      statistics = CacheByUserStatistics.EMPTY;
    }
    return statistics;
  }

  /**
   * Method that each subclass must implement to create a new entry to be inserted into the cache.
   *
   * @param userId Key of the User that the new entry should be based on
   * @return a new instance of a UserEntry subclass
   */
  protected abstract UserEntry createEntry(final Key userId);

  /**
   * Method that subclasses must implement to create a cache GlobalCacheListener which will be used to
   * indicate when caches should be flush. The created listener must extend the inner class of this cache class
   * Listener, defined above.
   *
   * @return new instance of Listener (or subclass).
   */
  protected abstract GlobalCacheListener createListener();

  /**
   * Gets or creates a UserEntry based on the supplied userId
   *
   * @param userId Key of User whose entry should be returned
   * @return UserEntry representing entry for supplied userId
   */
  protected UserEntry getOrCreateEntry(final Key userId)
  {
    ensureStarted();

    final long now = PLDependencies.getSystemClock().currentTimeMillis();
    // An entry is stale once its age reaches the timeout: with 300000 ms, one created at 1000 is
    // stale at now 301000.
    final long staleLimit = now - _cacheTimeoutMillis;

    synchronized (_entriesByUserId)
    {
      UserEntry result = _entriesByUserId.get(userId);

      if ((result == null) || (result._createTime <= staleLimit))
      {
        _misses++;
        // createEntry runs while holding the lock, so other lookups wait for it.
        result = createEntry(userId);
        result._createTime = now;
        _entriesByUserId.put(userId, result);
      }
      else
      {
        _hits++;
      }
      return result;
    }
  }

  /**
   * Only User changes in the batch are used; other types are ignored. Needs a started cache.
   */
  protected void flushCacheEntriesForUsers(CacheChangeBatch batch)
  {
    final CacheChange[] userChanges = batch.getAllChangesFor(User.TYPE.get());

    synchronized (_entriesByUserId)
    {
      for (CacheChange userChange : userChanges)
        _entriesByUserId.remove(userChange.getVersionKey().getId());
    }
  }

  protected void flushEntireCache()
  {
    if (_entriesByUserId != null)
    {
      synchronized (_entriesByUserId)
      {
        _entriesByUserId.clear();
        _misses = 0;
        _hits = 0;
      }
    }
  }

  private void ensureStarted()
  {
    if (_entriesByUserId == null)
      throw new IllegalStateException("Cannot use  cache of class " + getClass().getName() +
          " unless it has been started");
  }

  /**
   * Needs a started cache; the lock is the entry map.
   */
  private void resetCacheStatistics()
  {
    synchronized (_entriesByUserId)
    {
      _misses = 0;
      _hits = 0;
    }
  }
}
