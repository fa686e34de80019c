/*
 * Keeps a lazily built snapshot of data about one entity type, produced by the subclass's
 * createCacheState and rebuilt on read once it is marked stale or its refresh interval has passed.
 * start computes the interval and registers a listener with the global cache. That listener marks
 * the snapshot stale on a flush or when a change batch touches the type. start must run before
 * getCacheState or stop, which otherwise throw IllegalStateException. Readers and listener
 * callbacks share the volatile fields, and rebuilds are serialized on a private lock.
 */
package com.elnovio.pl.system.cache;

import com.elnovio.pl.system.dependency.ImInUrData;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.Startable;

import gw.api.system.IntegerParameterKey;
import gw.pl.logging.LoggerCategory;
import gw.pl.persistence.type.EntityTypeReference;

import java.time.Duration;

public abstract class RarelyChangingBeanDataCache<T> implements Startable, ImInUrData
{
  private final EntityTypeReference<?> _beanClass;
  private final IntegerParameterKey _refreshParameter;
  private final boolean _isParameterInMinutes;

  private volatile boolean _cacheStateIsStale = true;
  private volatile T _cacheState = null;
  private volatile long _lastRefresh = 0;
  private volatile boolean _started = false;
  private volatile GlobalCacheListener _listener = null;
  private final Object _lock = new Object();
  /**
   * Interval in milliseconds, set by the Duration constructor or, when a parameter is given, by
   * start.
   */
  protected int _refreshInterval;

  protected RarelyChangingBeanDataCache( EntityTypeReference<?> beanClass, IntegerParameterKey refreshParameter )
  {
    this( beanClass, refreshParameter, false );
  }

  protected RarelyChangingBeanDataCache( EntityTypeReference<?> beanClass, IntegerParameterKey refreshParameter, boolean isParameterInMinutes )
  {
    _beanClass = beanClass;
    _refreshParameter = refreshParameter;
    _isParameterInMinutes = isParameterInMinutes;
  }

  protected RarelyChangingBeanDataCache( EntityTypeReference<?> beanClass, Duration refreshInterval )
  {
    this( beanClass, null, false );
    _refreshInterval = (int) refreshInterval.toMillis();
  }

  @Override
  public void start() throws Exception
  {
    if( isStarted() )
    {
      // On restart the old listener is removed only if the global cache still holds it, and the
      // snapshot is cleared.
      stop( false );
    }
    if( _refreshParameter != null )
    {
      // Example: a parameter value of 5 gives 5 * 60 * 1000 = 300000 ms with the minutes flag, or
      // 5000 ms without it.
      _refreshInterval = _refreshParameter.getValue().intValue() * (_isParameterInMinutes ? 60 : 1) * 1000;
    }
    _listener = new GlobalCacheListener()
    {
      public void cacheChanged( CacheChangeBatch batch )
      {
        RarelyChangingBeanDataCache.this.cacheChanged( batch );
      }

      public void flushCaches()
      {
        RarelyChangingBeanDataCache.this.flushCaches();
      }

      public void resetStatistics()
      {
      }
    };
    PLDependencies.getGlobalCache().addListener( _listener );
    _started = true;
  }

  @Override
  public void stop()
  {
    ensureIsStarted();
    stop( true );
  }

  protected abstract T createCacheState() throws Exception;

  protected T getCacheState()
  {
    ensureIsStarted();
    if( needToRefreshCacheState() )
    {
      synchronized( _lock )
      {
        // Checked again under the lock so that threads waiting behind a rebuild reuse its result
        // rather than rebuilding again.
        if( needToRefreshCacheState() )
        {
          try
          {
            _cacheState = createCacheState();
            assert _cacheState != null : this.getClass() + ": Cache state is null";
            _cacheStateIsStale = false;
            _lastRefresh = PLDependencies.getSystemClock().currentTimeMillis();
          }
          catch( Exception e )
          {
            // On failure the stale flag and refresh time stay unchanged, so the previous state is
            // returned and the next call tries again.
            LoggerCategory.CONFIG.error( this.getClass() + ": Could not refresh cache", e );
          }
        }
      }
    }

    return _cacheState;
  }

  protected boolean needToRefreshCacheState()
  {
    // Example: with the last refresh at 1000 and an interval of 5000, a refresh is due once the
    // clock passes 6000.
    return _cacheStateIsStale || PLDependencies.getSystemClock().currentTimeMillis() > (_lastRefresh + _refreshInterval);
  }

  GlobalCacheListener getListener()
  {
    return _listener;
  }

  protected boolean isStarted()
  {
    return _started;
  }

  private void ensureIsStarted()
  {
    if( !isStarted() )
    {
      throw new IllegalStateException( this.getClass() + ": Cannot use cache unless it has been started" );
    }
  }

  protected void stop( boolean alwaysRemoveListener )
  {
    GlobalCache cache = PLDependencies.getGlobalCache();
    // When alwaysRemoveListener is false, removal happens only if the listener is still
    // registered.
    if( alwaysRemoveListener || cache.isListener( _listener ) )
    {
      cache.removeListener( _listener );
    }
    _cacheState = null;
    _cacheStateIsStale = true;
    _lastRefresh = 0;
    _listener = null;
    _started = false;
  }

  protected void cacheChanged( CacheChangeBatch batch )
  {
    //if the GlobalCache contains any changes for _beanClass,
    //set the cache state to dirty.
    if( batch.containsChangesFor( _beanClass.get() ) )
    {
      // Only marks the snapshot stale; the rebuild waits for the next getCacheState call.
      _cacheStateIsStale = true;
    }
  }

  protected void flushCaches()
  {
    _cacheStateIsStale = true;
  }
}
