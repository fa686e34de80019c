/*
 * Holds one state object of type T that a subclass builds from entity data, and rebuilds it lazily
 * on the next read once it is marked stale. A listener registered with the global cache at start
 * marks the state stale on a flush or on a change batch that touches the watched type.
 * getCacheState also rebuilds once the refresh interval has passed, and start must precede any
 * read or stop.
 */
package com.elnovio.pl.system.cache;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.system.dependency.ImInUrData;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.Startable;

import gw.api.system.IntegerParameterKey;

/**
 * A cache for state aggregated from entity tables. The state is rebuilt when beans of the watched type
 * change, when caches are flushed, or when the refresh interval has elapsed.
 */
public abstract class RarelyChangingBeanDataCache<T> implements Startable, ImInUrData {

  private EntityIntrinsicTypeReference _beanClass;
  private IntegerParameterKey _refreshParameter;
  private boolean _isParameterInMinutes;
  /**
   * Starts true so the first getCacheState after start builds the state.
   */
  private volatile boolean _cacheStateIsStale = true;
  private volatile T _cacheState = null;
  /**
   * Zero means no refresh has happened; stop resets it so the next read rebuilds.
   */
  private volatile long _lastRefresh = 0L;
  private boolean _started = false;
  private GlobalCacheListener _listener = null;
  private final Object _lock = new Object();

  /**
   * In milliseconds, derived from the parameter in start.
   */
  protected int _refreshInterval;

  protected RarelyChangingBeanDataCache(EntityIntrinsicTypeReference beanClass, IntegerParameterKey refreshParameter) {
    this(beanClass, refreshParameter, false);
  }

  protected RarelyChangingBeanDataCache(EntityIntrinsicTypeReference beanClass, IntegerParameterKey refreshParameter, boolean isParameterInMinutes) {
    _beanClass = beanClass;
    _refreshParameter = refreshParameter;
    _isParameterInMinutes = isParameterInMinutes;
  }

  @Override
  public void start() throws Exception {
    // Restarting first clears the old state and removes the old listener only if it is still
    // registered.
    if (isStarted()) {
      stop(false);
    }
    // For a parameter of 5 this gives 5*60*1000 = 300000 ms when the value is in minutes, or
    // 5*1*1000 = 5000 ms when it is in seconds.
    _refreshInterval = _refreshParameter.getValue().intValue() * (_isParameterInMinutes ? 60 : 1) * 1000;
    // Forwards flushes and change batches to this cache's protected methods; statistics resets are
    // ignored.
    _listener = new GlobalCacheListener() {
      @Override
      public void cacheChanged(CacheChangeBatch batch) {
        RarelyChangingBeanDataCache.this.cacheChanged(batch);
      }

      @Override
      public void flushCaches() {
        RarelyChangingBeanDataCache.this.flushCaches();
      }

      @Override
      public void resetStatistics() {
      }
    };
    PLDependencies.getGlobalCache().addListener(_listener);
    _started = true;
  }

  /**
   * Throws IllegalStateException if start has not been called.
   */
  @Override
  public void stop() {
    ensureIsStarted();
    stop(true);
  }

  /**
   * Subclasses must define a means to load values from the entity bean table, create custom objects from them
   * and put them in a "cache state". This method may be expensive because it is called whenever the cache
   * state needs to be refreshed.
   */
  protected abstract T createCacheState() throws Exception;

  /**
   * Checks staleness, then checks again under the lock so that only one thread rebuilds. If
   * createCacheState throws, the error is logged, the flag stays stale and the previous state
   * (null if none was built) is returned, so the next call tries again.
   */
  protected T getCacheState() {
    ensureIsStarted();
    if (needToRefreshCacheState()) {
      synchronized (_lock) {
        if (needToRefreshCacheState()) {
          try {
            _cacheState = createCacheState();
            // Checked only when Java assertions are enabled.
            assert _cacheState != null : getClass() + ": Cache state is null";
            _cacheStateIsStale = false;
            _lastRefresh = PLDependencies.getSystemClock().currentTimeMillis();
          }
          catch (Exception e) {
            LoggerCategory.CONFIG.error(getClass() + ": Could not refresh cache", e);
          }
        }
      }
    }
    return _cacheState;
  }

  protected boolean needToRefreshCacheState() {
    // For example, with _lastRefresh at 1000 and an interval of 5000, a refresh is due only once
    // the clock passes 6000 ms.
    return _cacheStateIsStale || PLDependencies.getSystemClock().currentTimeMillis() > _lastRefresh + _refreshInterval;
  }

  GlobalCacheListener getListener() {
    return _listener;
  }

  private boolean isStarted() {
    return _started;
  }

  private void ensureIsStarted() {
    if (!isStarted()) {
      throw new IllegalStateException(getClass() + ": Cannot use cache unless it has been started");
    }
  }

  /**
   * With false, the listener is removed only if the global cache still holds it; in either case
   * all state is reset and the cache counts as not started.
   */
  protected void stop(boolean alwaysRemoveListener) {
    GlobalCache cache = PLDependencies.getGlobalCache();
    if (alwaysRemoveListener || cache.isListener(_listener)) {
      cache.removeListener(_listener);
    }
    _cacheState = null;
    _cacheStateIsStale = true;
    _lastRefresh = 0L;
    _listener = null;
    _started = false;
  }

  /**
   * Only batches that touch the watched type, its root type or a subtype mark the state stale, and
   * the rebuild waits for the next getCacheState.
   */
  protected void cacheChanged(CacheChangeBatch batch) {
    if (batch.containsChangesFor(_beanClass.get())) {
      _cacheStateIsStale = true;
    }
  }

  protected void flushCaches() {
    _cacheStateIsStale = true;
  }
}
