package com.elnovio.pl.system.cache;

import com.google.common.annotations.VisibleForTesting;
import com.elnovio.pl.system.dependency.ImInUrData;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.Startable;

import gw.api.system.IntegerParameterKey;
import gw.pl.logging.LoggerCategory;
import gw.pl.persistence.type.EntityTypeReference;

import java.time.Duration;

/**
 * A cache for reference data that is re-loaded when it becomes stale.
 * <p>
 * The state is marked stale when a change batch contains changes for the bean class, when caches are
 * flushed, or when the refresh interval has elapsed since the last load. A stale state is reloaded
 * on the next call to {@link #getCacheState}.
 * </p>
 *
 * <strong>Implementation Notes</strong>
 * <p>
 * Reloading the {@link #_cacheState} is mediated by a lightweight synchronized block; the state fields
 * are volatile so that readers outside the block see up-to-date values.
 * </p>
 *
 * @param <T> the type of the reference data
 */
public abstract class RarelyChangingBeanDataCache<T> implements Startable, ImInUrData {
  private final EntityTypeReference<?> _beanClass;
  private final IntegerParameterKey _refreshParameter;
  private final boolean _isParameterInMinutes;
  /**
   * Starts stale so the first getCacheState() call loads.
   */
  private volatile boolean _cacheStateIsStale = true;
  private volatile T _cacheState = null;
  private volatile long _lastRefreshNanos;
  private volatile boolean _started = false;
  private final GlobalCacheListener _listener;
  private final Object _lock = new Object();
  protected long _refreshInterval;

  protected RarelyChangingBeanDataCache(EntityTypeReference<?> beanClass, IntegerParameterKey refreshParameter) {
    this(beanClass, refreshParameter, false);
  }

  protected RarelyChangingBeanDataCache(EntityTypeReference<?> beanClass, IntegerParameterKey refreshParameter, boolean isParameterInMinutes) {
    _beanClass = beanClass;
    _refreshParameter = refreshParameter;
    _isParameterInMinutes = isParameterInMinutes;
    // Until the first load, age is measured from construction.
    _lastRefreshNanos = System.nanoTime();
    _listener = new GlobalCacheListener() {
      @Override
      public void cacheChanged(final CacheChangeBatch changeBatch) {
        RarelyChangingBeanDataCache.this.cacheChanged(changeBatch);
      }

      @Override
      public void flushCaches() {
        RarelyChangingBeanDataCache.this.flushCaches();
      }

      @Override
      public void resetStatistics() {
      }
    };
  }

  protected RarelyChangingBeanDataCache(EntityTypeReference<?> beanClass, Duration refreshInterval) {
    this(beanClass, null, false);
    // No parameter is set, so start() leaves this interval as given, in nanoseconds.
    _refreshInterval = refreshInterval.toNanos();
  }

  public void start() throws Exception {
    if (_started) {
      // Only removes the listener if it is registered.
      stop(false);
    }
    // Example: a value of 5 in minutes gives 5 * 60 * 10^9 = 300,000,000,000 ns; widening to long
    // first keeps the product from overflowing int.
    if (_refreshParameter != null) {
      // The parameter is in seconds (or minutes); the interval is kept in nanoseconds.
      _refreshInterval = ((long) _refreshParameter.getValue().intValue())
              * (_isParameterInMinutes ? 60 : 1)
              * 1000L * 1000L * 1000L;
    }
    PLDependencies.getGlobalCache().addListener(_listener);
    _started = true;
  }

  public void stop() {
    // Stopping a cache that is not started is an error.
    ensureIsStarted();
    stop(true);
  }

  protected abstract T createCacheState() throws Exception;

  /**
   * Provide access to the cache state. Note that if the state needs to be refreshed,
   * the "old" cached state is returned if the state refresh fails.
   */
  protected T getCacheState() {
    ensureIsStarted();

    long currentTimeNanos = System.nanoTime();
    if (needToRefreshCacheState(currentTimeNanos)) {
      synchronized (_lock) {
        // Checked again under the lock so threads that waited do not reload what another thread
        // just loaded.
        if (needToRefreshCacheState(currentTimeNanos)) {
          try {
            T cacheState = createCacheState();
            assert cacheState != null : getClass() + ": Cache state is null";
            // Only mark the state as fresh once the new state has been created.
            _cacheState = cacheState;
            _cacheStateIsStale = false;
            _lastRefreshNanos = currentTimeNanos;
            return cacheState;
          } catch(Exception e) {
            // The state stays stale, so the next call retries; this call returns the old state,
            // which is null before any successful load.
            LoggerCategory.CONFIG.error(getClass() + ": Could not refresh cache", e);
          }
        }
      }
    }
    return _cacheState;
  }

  /**
   * Wrapper for checking to see when the cache state should be reloaded.
   */
  protected boolean needToRefreshCacheState() {
    return needToRefreshCacheState(System.nanoTime());
  }

  private boolean needToRefreshCacheState(long currentTimeNanos) {
    return _cacheStateIsStale
           || (currentTimeNanos - _lastRefreshNanos) > _refreshInterval;
  }

  @VisibleForTesting
  GlobalCacheListener getListener() {
    return _listener;
  }

  protected boolean isStarted() {
    return _started;
  }

  private void ensureIsStarted() {
    if (!_started) {
      throw new IllegalStateException(getClass() + ": Cannot use cache unless it has been started");
    }
  }

  protected void stop(boolean alwaysRemoveListener) {
    GlobalCache cache = PLDependencies.getGlobalCache();
    // stop() passes true; a restart from start() passes false and removes the listener only if it
    // is registered.
    if (alwaysRemoveListener || cache.isListener(_listener)) {
      cache.removeListener(_listener);
    }
    // The next start reloads from scratch on first use.
    _cacheState = null;
    _cacheStateIsStale = true;
    _started = false;
  }

  protected void cacheChanged(final CacheChangeBatch changeBatch) {
    // Local and remote batches are treated alike; only changes for this bean class mark the state
    // stale.
    if (changeBatch.containsChangesFor(_beanClass.get())) {
      _cacheStateIsStale = true;
    }
  }

  protected void flushCaches() {
    _cacheStateIsStale = true;
  }

}
