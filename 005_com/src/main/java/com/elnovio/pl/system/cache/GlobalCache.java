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

/**
 * Shared cache of beans by key, of array and effective-dated id sets per owner, and of the
 * listeners told about changes.
 */
public interface GlobalCache extends Startable, ImInUrData
{
  public void start() throws GWLifecycleException;

  public void stop();

  /**
   * Stops all cache background threads.
   */
  void stopCacheBackgroundThreads();

  /**
   * Listeners are registered with addListener and removed with removeListener; isListener reports
   * whether one is currently registered.
   */
  public void addListener( GlobalCacheListener listener );

  public boolean isListener( GlobalCacheListener listener );

  public void removeListener( GlobalCacheListener listener );

  /**
   * Notifies the cache of the bean changes of a completed local transaction.
   */
  void localTransactionComplete( ChangedBeans changes, CommitOptions commitOptions );

  void flushCaches();

  /** Returns the EntitySource that reads beans that are not present in this cache. */
  EntitySource getEntitySource();

  Versionable getBean( Key beanID );

  /**
   * Unlike getBean, this declares CacheOutOfSyncException.
   */
  Versionable getBeanIfInSync( Key beanID ) throws CacheOutOfSyncException;

  void evictBean( Key beanID );

  void evictAll();

  void evictArrays( Key ownerId );

  /** Gets the number of instance of the given bean class suggested to be in the local row cache */
  int getCacheSize( IEntityType beanType );

  /** Gets the stale time, in seconds, for cached instances of the given bean class */
  int getCacheStaleTimeSeconds( IEntityType beanType );

  /** Sets the number of instance of the given bean class suggested to be in each of the row caches. */
  void setCacheSize( IEntityType beanType, int maxTotalObjects );

  /** Sets the stale time, in seconds, for cached instances of the given bean class. */
  void setCacheStaleTime( IEntityType beanType, int staleTimeoutSeconds );

  /**
   * The three statistics getters are deprecated; resetCacheStatistics is not.
   */
  @Deprecated
  CacheStatistics getCacheStatistics( IEntityType beanType );

  @Deprecated
  public Iterable<? extends CacheStatistics> getRowCacheStatistics();

  @Deprecated
  public Iterable<? extends CacheStatistics> getArrayCacheStatistics();

  void resetCacheStatistics();

  public Set<Key> getArrayIds( Key ownerId, IArrayPropertyInfo property );

  public Set<Key> getEffDatedIds( EffDatedKey id );

  public Set<Key> getEffDatedArrayIds( EffDatedKey id, IArrayPropertyInfo property );

  /**
   * Takes a versioned key rather than a plain Key.
   */
  void evictBeanIfVersionOld( VersionedKey versionedBeanID );

  void evictBranch( Key bundleId );

    /**
     Evicts the merge bases for the given bean.
     @param beanID Isn't supposed to be temporary. There are no merge bases for temporary beans by definition
     */
  void evictMergeBases( Key beanID );

  void addArrayId( Key id, IArrayPropertyInfo property, Key newId );

  void removeArrayId( Key id, IArrayPropertyInfo property, Key oldId );

  /**
   * Applies an add set and a remove set for one owner and property in a single call.
   */
  void addAndRemoveArrayIds( Key id, IArrayPropertyInfo property, Set<Key> newIds, Set<Key> oldIds );

  public void addEffDatedArrayId( EffDatedKey id, IArrayPropertyInfo property, Key newId );

  public void removeEffDatedArrayId( EffDatedKey id, IArrayPropertyInfo property, Key oldId );

  /**
   * The effective-dated counterpart of addAndRemoveArrayIds, keyed by EffDatedKey.
   */
  public void addAndRemoveEffDatedArrayIds( EffDatedKey id, IArrayPropertyInfo property, Set<Key> newIds, Set<Key> oldIds );

  public void addEffDatedId( EffDatedKey id, Key newId );

  public void removeEffDatedId( EffDatedKey id, Key oldId );
}
