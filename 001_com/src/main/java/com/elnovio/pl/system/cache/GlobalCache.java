/*
 * Declares the cache through which entity beans are read from the database: its start and stop
 * lifecycle, registration of listeners, notice of a finished local transaction, eviction by bean,
 * branch or array, per-type size and stale-time settings, and statistics.
 */
package com.elnovio.pl.system.cache;

import com.elnovio.GWLifecycleException;
import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.bundle.ChangedBeans;
import com.elnovio.pl.system.dependency.ImInUrData;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.entity.EntitySource;
import com.elnovio.pl.system.entity.VersionableBean;

import gw.api.tools.CacheStatistics;
import gw.api.util.CacheOutOfSyncException;
import gw.entity.IEntityType;

/**
 * The GlobalCache provides cache mediated access to entity beans data from the database.
 */
public interface GlobalCache extends Startable, ImInUrData {
  @Override
  void start() throws GWLifecycleException;

  @Override
  void stop();

  /** Stops the cache's background threads */
  public void stopCacheBackgroundThreads();

  /**
   * RarelyChangingBeanDataCache registers here to receive cacheChanged and flushCaches calls.
   */
  void addListener(GlobalCacheListener listener);

  /**
   * RarelyChangingBeanDataCache.stop(false) checks this first so that it removes only a listener
   * that is still registered.
   */
  boolean isListener(GlobalCacheListener listener);

  void removeListener(GlobalCacheListener listener);

  public void localTransactionComplete(ChangedBeans changes);

  void flushCaches();

  EntitySource getEntitySource();

  // Singular bean access
  VersionableBean getBean(Key key);

  VersionableBean getBeanIfInSync(Key key) throws CacheOutOfSyncException;

  void evictBean(Key key);

  void evictBranch(Key key);

  void evictAll();

  void evictArrays(Key key);

  int getCacheSize(IEntityType type);

  int getCacheStaleTimeSeconds(IEntityType type);

  void setCacheSize(IEntityType type, int size);

  void setCacheStaleTime(IEntityType type, int staleTimeSeconds);

  CacheStatistics getCacheStatistics(IEntityType type);

  Iterable<? extends CacheStatistics> getRowCacheStatistics();

  Iterable<? extends CacheStatistics> getArrayCacheStatistics();

  void resetCacheStatistics();
}
