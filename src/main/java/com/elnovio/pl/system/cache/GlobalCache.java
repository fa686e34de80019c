/*
 * Declares the contract of a shared bean cache: lifecycle, listener registration, notification of
 * completed local transactions and flushes, lookup of beans by key, eviction, per-entity-type size
 * and stale-time settings, statistics, and sets of array and effective-dated ids. The two
 * reference-data caches in this package register a GlobalCacheListener here when they start and
 * remove it when they stop. CacheChangeBatch.applyToCache passes an instance of this interface to
 * each of its changes.
 */
package com.elnovio.pl.system.cache;

import com.elnovio.pl.system.bundle.ChangedBeans;
import com.elnovio.pl.system.dependency.ImInUrData;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.entity.EntitySource;
import com.elnovio.pl.system.entity.VersionedKey;
import com.elnovio.pl.system.transaction.CommitOptions;

import entity.Versionable;

import gw.api.tools.CacheStatistics;
import gw.api.util.CacheOutOfSyncException;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.exception.GWLifecycleException;
import gw.pl.persistence.core.Key;
import gw.pl.persistence.core.effdate.EffDatedKey;

import java.util.Set;

public interface GlobalCache extends Startable, ImInUrData {

  public void start() throws GWLifecycleException;

  public void stop();

  public void stopCacheBackgroundThreads();

  /**
   * Both reference-data caches call this at the end of start, after their own state is set up, so
   * change and flush callbacks can reach a cache that is already marked started.
   */
  public void addListener( GlobalCacheListener listener );

  /**
   * The stop methods of both caches check this before removeListener, so a cache whose listener
   * was never added can still be stopped.
   */
  public boolean isListener( GlobalCacheListener listener );

  public void removeListener( GlobalCacheListener listener );

  /**
   * Takes the same ChangedBeans and CommitOptions that CacheChangeBatch's first constructor turns
   * into a batch marked local.
   */
  public void localTransactionComplete(ChangedBeans changedBeans, CommitOptions commitOptions);

  public void flushCaches();

  public EntitySource getEntitySource();

  public Versionable getBean( Key key );

  /**
   * Unlike getBean, this declares CacheOutOfSyncException, so callers must handle a bean that is
   * not in sync.
   */
  public Versionable getBeanIfInSync( Key key ) throws CacheOutOfSyncException;

  public void evictBean( Key key );

  public void evictAll();

  public void evictArrays( Key key );

  public int getCacheSize(IEntityType key);

  public int getCacheStaleTimeSeconds(IEntityType key);

  public void setCacheSize(IEntityType key, int size);

  public void setCacheStaleTime(IEntityType key, int time);

  @Deprecated
  public CacheStatistics getCacheStatistics(IEntityType key);

  @Deprecated
  public Iterable<? extends CacheStatistics> getRowCacheStatistics();

  @Deprecated
  public Iterable<? extends CacheStatistics> getArrayCacheStatistics();

  public void resetCacheStatistics();

  public Set<Key> getArrayIds( Key key , IArrayPropertyInfo pi);

  public Set<Key> getEffDatedIds(EffDatedKey key);

  public Set<Key> getEffDatedArrayIds(EffDatedKey key, IArrayPropertyInfo pi);

  public void evictBeanIfVersionOld( VersionedKey versionedKey );

  public void evictBranch(Key key);

  public void evictMergeBases( Key branchId );

  public void addArrayId(Key versionKey, IArrayPropertyInfo arrayPropertyInfo, Key key);

  public void removeArrayId(Key versionKey, IArrayPropertyInfo arrayPropertyInfo, Key key);

  public void addAndRemoveArrayIds(Key versionKey, IArrayPropertyInfo arrayPropertyInfo, Set<Key> added, Set<Key> removed);

  public void addEffDatedArrayId(EffDatedKey versionKey, IArrayPropertyInfo arrayPropertyInfo, Key key);

  public void removeEffDatedArrayId(EffDatedKey versionKey, IArrayPropertyInfo arrayPropertyInfo, Key key);

  public void addAndRemoveEffDatedArrayIds(EffDatedKey versionKey, IArrayPropertyInfo arrayPropertyInfo, Set<Key> added, Set<Key> removed);

  public void addEffDatedId(EffDatedKey effDatedKey, Key key);

  public void removeEffDatedId(EffDatedKey effDatedKey, Key key);

  public void evictVersionList(EffDatedKey key);
}
