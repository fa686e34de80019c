/*
 * Keeps a shared, size-bounded cache of immutable entity rows, array-id sets and eff-dated id sets
 * in front of a backing EntitySource. Reads are served from the cache, and misses are loaded
 * through the source and stored. Commits arrive through localTransactionComplete, which caches the
 * changed beans, applies the change batch locally, notifies listeners and sends the batch to other
 * nodes. Batches received from the transport take the same apply-and-notify path. When initialize
 * builds the map with this class as its listener, entry add and remove callbacks maintain a
 * per-branch index of eff-dated keys that evictBranch uses. A volatile clearing flag set by
 * evictAll makes cache accesses wait until the clear ends.
 */
package com.elnovio.pl.system.cache2;

import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.elnovio.GWLifecycleException;
import com.elnovio.commons.collections.functors.F2;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.effdate.EffDated;
import com.elnovio.commons.entity.effdate.EffDatedKey;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.util.MutableReference;
import com.elnovio.pl.system.bundle.BulkWrite;
import com.elnovio.pl.system.bundle.ChangedBeans;
import com.elnovio.pl.system.cache.CacheChangeBatch;
import com.elnovio.pl.system.cache.CacheChangeHandler;
import com.elnovio.pl.system.cache.GlobalCache;
import com.elnovio.pl.system.cache.GlobalCacheListener;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.entity.EntitySource;
import com.elnovio.pl.system.entity.VersionableBean;
import com.elnovio.pl.system.entity.VersionedKey;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.entity.proxy.BeanProxy;
import com.elnovio.pl.system.entity.proxy.EntityRow;
import com.elnovio.pl.system.server.config.manager.PostParameterSetCallback;
import com.elnovio.pl.system.server.config.manager.SystemConfiguration;

import gw.api.system.PLConfigParameters;
import gw.api.tools.CacheStatistics;
import gw.api.util.CacheOutOfSyncException;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Acts as the global cache, as a caching EntitySource, as the handler that applies change batches,
 * and as the listener for additions and removals in the cache map.
 */
public final class GlobalCacheImpl implements GlobalCache, EntitySource, CacheChangeHandler, CacheMapChangeListener {
  private final EntitySource _entitySource;
  private final List<GlobalCacheListener> _listeners;
  /**
   * Null before start and after stop; localTransactionComplete checks for null before sending.
   */
  private DistributedCacheTransport _transport;
  private final PostParameterSetCallback _postCallback;

  /**
   * Not final because initialize and initializeForTest each replace it with a new map.
   */
  private AgedLRUListCacheMapImpl _cacheMap;

  /**
   * Maps a branch id to the cached eff-dated keys whose rows carry that branch id; each inner
   * HashSet is guarded by synchronizing on the set itself.
   */
  private final ConcurrentHashMap<Key, HashSet<Key>> _keysByBranchId;
  private GlobalCacheInstrumentor _instrumentor;
  /**
   * Volatile so that threads spinning in maybeWaitForClearLock see the value written by evictAll.
   */
  private volatile boolean _isClearing;

  public GlobalCacheImpl() {
    this(DatabaseDependencies.getEntitySource());
  }

  /**
   * Builds a working byte-bounded map at once, so the object can be used before start; start later
   * swaps in the configured map.
   */
  GlobalCacheImpl(final EntitySource entitySource) {
    _entitySource = entitySource;
    _listeners = new CopyOnWriteArrayList<GlobalCacheListener>();

    _keysByBranchId = new ConcurrentHashMap<Key, HashSet<Key>>();
    _instrumentor = null;

    initializeForTest(104857600L);

    // initialize registers this callback only for the stale-time parameter; any other parameter
    // name makes it throw.
    _postCallback = new PostParameterSetCallback() {
      public void parameterSet(final String parameterName, final Object oldValue, final Object newValue) {

        if (parameterName.equals(PLConfigParameters.GlobalCacheStaleTimeMinutes.getName()))
          setCacheStaleTime((Integer) newValue);
        else
          throw new IllegalStateException("Not expected to handle parameters other than cache size and stale time");
      }
    };

    _isClearing = false;
  }

  public static boolean useCentipede() {
    return true;
  }

  /**
   * Only installs a new instance as the global cache; start must still be called before the cache
   * is fully configured.
   */
  public static void init() {
    PLDependencies.setGlobalCache(new GlobalCacheImpl());
  }

  ICacheClockTicker getCacheClockTicker() {
    return _cacheMap.getCacheClockTicker();
  }

  void setupHistoricalDataForManualTesting() {
    _cacheMap.setupHistoricalDataForManualTesting();
  }

  public void start() throws GWLifecycleException {
    // Rebuilds the map from configuration before the transport exists, so a batch received right
    // after setTransport already lands in the new map.
    initialize();

    // This is a bit hokey, but ensure that the transport is only ever set once
    if (_transport != null) {
      _transport.close();
      _transport = null;
    }

    // Transport can never be null at this point
    setTransport(createTransport());
  }

  /**
   * Setup of GlobalCache for testing purposes. Several implementations of DistributedCacheTransport
   * are tested, and we don't want to necessarily start the transports via the ClusteringComponent
   */
  void initializeForTest(final long maxSpaceInBytes) {
    // This map gets only a byte limit; unlike initialize, it gets no listener and starts no
    // background threads.
    _cacheMap = new AgedLRUListCacheMapImpl(maxSpaceInBytes);
  }

  /**
   * Stops statistics on any previous map and then builds the configured map, passing this class so
   * that entry add and remove callbacks reach addedEntry and removedEntry.
   */
  private void initialize() {
    if (_cacheMap != null) {
      _cacheMap.stopStatistics();
    }

    _cacheMap = new AgedLRUListCacheMapImpl(this, PLConfigParameters.GlobalCacheReapingTimeMinutes.getValue(),
            PLConfigParameters.GlobalCacheActiveTimeMinutes.getValue(), PLConfigParameters.GlobalCacheStatsWindowMinutes.getValue());
    // Also empties the branch index, which may still hold keys recorded from the previous map.
    evictAll();

    // if the cache is not active, then do not do the cache setup
    if (PLConfigParameters.CacheActive.getValue()) {
      _cacheMap.startBackgroundThreads();

      _cacheMap.setMaxSpace(computeInitialCacheSize());

      _cacheMap.setStaleTimeInMinutes(PLConfigParameters.GlobalCacheStaleTimeMinutes.getValue());

      // register as callback for config parameter changes
      final SystemConfiguration config = ServerDependencies.getSystemConfiguration();
      // After this, later changes to the stale-time parameter reach setCacheStaleTime through
      // _postCallback.
      config.registerPostCallback(PLConfigParameters.GlobalCacheStaleTimeMinutes, _postCallback);

      getMBeanCacheHandler().addMBean(this);
    } else {
      // even though we are not active, set the size of the cache to 0 since we
      // may be later made active
      _cacheMap.setMaxSpace(0);
    }
  }

  /**
   * An explicit megabyte setting wins; otherwise a percentage of JVM max memory is used, floored
   * to a whole KB. Example: maxMemory 1,000,000,000 at 10 percent gives 100,000,000, then
   * 100,000,000/1024 = 97656, and 97656*1024 = 99,999,744 bytes.
   */
  private long computeInitialCacheSize() {
    long initialCacheSizeBytes;
    final Integer specifiedValue = PLConfigParameters.GlobalCacheSizeMegabytes.getValue();
    if (specifiedValue == null) {
      // get max memory available to the JVM as a percent defined by the cache size percent parameter, then
      // round it down to a whole KB
      initialCacheSizeBytes = ((Runtime.getRuntime().maxMemory() * PLConfigParameters.GlobalCacheSizePercent.getValue()) / 100);
      initialCacheSizeBytes = (initialCacheSizeBytes / 1024) * 1024; // Ensure the value is an even KB!
    } else {
      // The 1024L operand makes the product long; with int arithmetic a setting of 2048 MB would
      // overflow.
      initialCacheSizeBytes = (specifiedValue * 1024L * 1024L);
    }
    return initialCacheSizeBytes;
  }

  /**
   * With clustering enabled, any failure while building the channel transport is wrapped in
   * GWLifecycleException. Without clustering, a NullDistributedCacheTransport is returned.
   */
  private DistributedCacheTransport createTransport() throws GWLifecycleException {
    final boolean clusteringEnabled = ServerDependencies.getClusteringComponent().isClusteringEnabled();
    if (clusteringEnabled) {
      try {
        final DistributedCacheTransport result = new ChannelDistributedCacheTransport(ServerDependencies.getClusterChannel());
        return result;
      } catch (Exception e) {
        throw new GWLifecycleException("Could not create ChannelDistributedCacheTransport", e);
      }
    } else {
      return new NullDistributedCacheTransport();
    }
  }

  void setTransportForTest(DistributedCacheTransport transport) {
    setTransport(transport);
  }

  private void setTransport(DistributedCacheTransport transport) {
    _transport = transport;
    // Incoming batches go through handleCacheChangeBatch, so remote changes are applied and
    // announced to listeners exactly like local commits, but they are not sent again.
    _transport.registerReceiver(new DistributedCacheTransport.Receiver() {
      public void receive(CacheChangeBatch batch) {
        handleCacheChangeBatch(batch);
      }
    });
  }

  /**
   * Expects start to have run first, since _transport is dereferenced without a null check; the
   * stale-time callback is unregistered before the transport is closed.
   */
  public void stop() {
    stopCacheBackgroundThreads();
    evictAll();

    final SystemConfiguration config = ServerDependencies.getSystemConfiguration();
    config.unregisterPostCallback(PLConfigParameters.GlobalCacheStaleTimeMinutes, _postCallback);

    _transport.close();
    _transport = null;
    getMBeanCacheHandler().unregisterMBeans();
  }

  public void stopCacheBackgroundThreads() {
    _cacheMap.stopBackgroundThreads();
  }


  /**
   * When set, it is told about every bean put, eviction and id-set change that passes the
   * cacheability checks; null disables this.
   */
  public void setInstrumentor(final GlobalCacheInstrumentor instrumentor) {
    _instrumentor = instrumentor;
  }

  //------------------------------------------------------------------------
  // Managing cache state from a bundle commit

  public void localTransactionComplete(final ChangedBeans changedBeans) {
    // Bulk writes are applied first with the same batch, so any changes they add to the batch are
    // applied and sent along with the commit's own changes below.
    final CacheChangeBatch changeBatch = changedBeans.getCacheChanges();

    final List<BulkWrite> bulkWrites = changedBeans.getBulkWrites();
    for (final BulkWrite bulkWrite : bulkWrites) {
      bulkWrite.applyToCache(this, changeBatch);
    }
    // Updated beans are cached only when they carry a bean version, and inserted beans only when
    // their table has no sequence column (see putBeans).
    putBeans(changedBeans.getUpdatedBeans(), false);
    putBeans(changedBeans.getInsertedBeans(), true);

    // An empty batch is neither applied, announced nor sent; the beans above are still cached.
    if (!changeBatch.isEmpty()) {
      handleCacheChangeBatch(changeBatch);
      if (_transport != null) {
        _transport.send(changeBatch);
      }
    }
  }

  public EntitySource getEntitySource() {
    // Returns itself so callers load through the caching layer rather than straight from the
    // database.
    return this;
  }

  /**
   * Clears the global cache, tells the listeners to flush their caches and resets the MBean cache statistics.
   */
  public void flushCaches() {
    evictAll();
    // notify listeners to clear caches
    final List<GlobalCacheListener> listeners = _listeners;
    // _listeners is copy-on-write, so this loop walks a snapshot and is not disturbed by listeners
    // added or removed meanwhile.
    for (final GlobalCacheListener listener : listeners) {
      listener.flushCaches();
    }
    // reset the MBean Cache Statistics
    getMBeanCacheHandler().unregisterMBeans();
    getMBeanCacheHandler().addMBean(this);
  }

  /**
   * Every map access below calls this first; it returns at once unless evictAll is between setting
   * and resetting the flag.
   */
  private void maybeWaitForClearLock() {
    // If we're in the middle of clearing, then loop while we wait for it to finish
    while (_isClearing) {
    }
  }

  private MBeanCacheHandler getMBeanCacheHandler() {
    // Each call builds a new handler; no handler instance is kept in a field.
    return new MBeanCacheHandler();
  }

  //--------------------------------------------------------------------------
  // Implementation of the low-level bean cache

  private void putBeans(final List<KeyableBean> beans, final boolean onInsert) {
    for (final KeyableBean bean : beans) {
      if (bean instanceof VersionableBean) {
        if ((onInsert || ((VersionableBean) bean).getBeanVersion() != null) && (!onInsert || !TableMetadata.getTableMetadata(bean.getEntityIntrinsicType()).hasSequenceColumn())) {
          putBean((VersionableBean) bean);
        }
      }
    }
  }

  /**
   * Caches the bean's row only if its root type is cacheable, freezes the row, then makes sure the
   * highest bean version stays in the map if another row was already there.
   */
  void putBean(final VersionableBean bean) {
    final IEntityType entityIntrinsicType = bean.getEntityIntrinsicType();
    if (isCacheable(entityIntrinsicType)) {
      final Key key = bean.getId();
      final EntityRow newRow = ((BeanProxy) bean).getDataObject();
      // The row is frozen before it is put, so every reader that later wraps it sees the same
      // unchanging data.
      if (!newRow.isImmutable()) {
        newRow.makeImmutable();
      }

      maybeWaitForClearLock();
      final EntityRow oldRow = (EntityRow) _cacheMap.put(key, newRow);

      // Ensure that the bean with the *highest* version number is
      // what's left in the cache (this works assuming
      // beanversion is incremented for every change to a row --
      // it's fine if it skips versions, but not if it goes down!)
      if (oldRow != null) {
        EntityRow previousRowValue = oldRow;
        EntityRow rowValueInCache = newRow;
        // Example: the map held version 5 and version 3 was just put. The loop sees 5 > 3, puts
        // version 5 back and gets version 3 returned; then 3 > 5 fails and the loop stops, leaving
        // version 5 cached.
        while (previousRowValue != null && getBeanVersion(entityIntrinsicType, previousRowValue) > getBeanVersion(entityIntrinsicType, rowValueInCache)) {
          rowValueInCache = previousRowValue;
          previousRowValue = (EntityRow) _cacheMap.put(key, previousRowValue);
        }
      }
      if (_instrumentor != null) {
        _instrumentor.putBean(bean);
      }
    }
  }

  /**
   * Uses the root type, so every subtype shares its root's cacheability setting.
   */
  private static boolean isCacheable(final IEntityType entityIntrinsicType) {
    return ((IEntityTypeInternal) entityIntrinsicType.getRootType()).isCacheable();
  }

  private int getBeanVersion(final IEntityType entityIntrinsicType, final EntityRow entityRow) {
    // The row's bean-version column must be set, because the Integer is unboxed to an int.
    return (Integer) entityRow.getColumnValue(VersionableBean.BEANVERSION_DYNPROP.get(entityIntrinsicType));
  }

  private Key getBranchId(final EntityRow row) {
    // Reads the branch-id column of an eff-dated row; addedEntry and removedEntry use it to pick
    // the set in _keysByBranchId.
    return (Key) row.getColumnValue(EffDated.BRANCHID_DYNPROP.get(row.getType()));
  }

  private void addBeansToCache(final List<KeyableBean> beans) {
    for (final KeyableBean bean : beans) {
      addBeanToCache(bean);
    }
  }

  private void addBeanToCache(final KeyableBean bean) {
    final AbstractKeyableBeanProxy beanProxy = (AbstractKeyableBeanProxy) bean;
    // The cast above does not fail for null, so the null check here still protects the proxy call;
    // lazy-loaded beans are skipped.
    if (bean == null || beanProxy.isLazyLoaded()) {
      return;
    }

    if (!beanProxy.getDataObject().isImmutable()) {
      // This will improve the lookup speed of the EntityRow -- keeps internal
      // structures and informs lower layers that the entity row is in the
      // read-only state.
      beanProxy.getDataObject().commitAllVersions();
    }

    // View entities and non-versionable beans are never cached; putBean applies the cacheability
    // check for the rest.
    if (bean instanceof VersionableBean && !bean.getEntityIntrinsicType().isViewEntity()) {
      putBean((VersionableBean) bean);
    }
  }

  //--------------------------------------------------------------------------
  // Implementation of the low-level bean cache

  public VersionableBean getBean(final Key key) {
    maybeWaitForClearLock();
    final EntityRow entityRow = (EntityRow) _cacheMap.get(key);
    if (entityRow == null) {
      return null;
    } else {
      final VersionableBean bean = (VersionableBean) BeanProxy.newBeanInstanceForRead(entityRow);
      return bean;
    }
  }

  /**
   * Always reads the database as well as the cache. A missing database row evicts any cached copy
   * and returns null. A cache miss caches the database bean. Matching versions return the cached
   * bean.
   */
  public VersionableBean getBeanIfInSync(final Key key) throws CacheOutOfSyncException {
    if (!key.getType().isVersionable()) {
      throw new IllegalArgumentException("Key must be for a VersionableType, " + key.getType() + " is not");
    }

    final VersionableBean cacheBean = getBean(key);
    final VersionableBean dbBean = (VersionableBean) _entitySource.loadBean(key);
    if (dbBean == null) {
      if (cacheBean != null) {
        evictBean(key);
      }
      return null;
    } else if (cacheBean == null) {
      addBeanToCache(dbBean);
      return dbBean;
    } else if (cacheBean.getBeanVersion().equals(dbBean.getBeanVersion())) {
      return cacheBean;
    } else {
      // The versions differ: the cached entry is left in place, and the exception carries the
      // database bean and the cached version.
      throw new CacheOutOfSyncException(dbBean, cacheBean.getBeanVersion());
    }
  }

  public void evictAll() {
    try {
      // The flag is set inside try so that finally always resets it, even if clear throws, and
      // spinning threads can then continue.
      _isClearing = true;
      if (_cacheMap != null) {
        _cacheMap.clear();
      }

      _keysByBranchId.clear();
    } finally {
      _isClearing = false;
    }
  }

  public void evictBean(final Key key) {
    maybeWaitForClearLock();
    // The instrumentor hears about the eviction only when the map actually held an entry for the
    // key.
    if (_cacheMap.remove(key) != null) {
      if (_instrumentor != null) {
        _instrumentor.evictBean(key);
      }
    }
  }

  public void evictBeanIfVersionOld(final VersionedKey versionedKey) {
    maybeWaitForClearLock();
    final Key key = versionedKey.getId();
    final EntityRow row = (EntityRow) _cacheMap.get(key);
    // Evicts when the key has no version or a newer one than the cached row. Example: key version
    // 7 with cached row version 5 evicts; key version 5 keeps the row.
    if (row != null && (versionedKey.isNullVersion() || versionedKey.getVersion() > row.getRowVersion())) {
      this.evictBean(key);
    }
  }

  public void evictBranch(final Key branchId) {
    maybeWaitForClearLock();
    // The branch's set leaves the index before its keys are evicted, so the removedEntry callbacks
    // for these keys find no set to update.
    final HashSet<Key> idsInBranch = _keysByBranchId.remove(branchId);
    if (idsInBranch != null) {
      final List<Key> idsToEvict;
      synchronized (idsInBranch) {
        // Copied under the set's own lock, the lock addedEntry and removedEntry take, so evictBean
        // runs without holding it.
        idsToEvict = new ArrayList<Key>(idsInBranch);
      }
      for (final Key id : idsToEvict) {
        evictBean(id);
      }
    }

    // The instrumentor is told about the branch even when no keys for it were cached.
    if (_instrumentor != null) {
      _instrumentor.evictBranch(branchId);
    }
  }

  public void evictArrays(Key key) {
    // Evicts the map entry for the container key itself by delegating to evictBean.
    evictBean(key);
  }

  //------------------------------------------------------------------------
  // Implementation of low-level array id caching

  Set<Key> getArrayIds(final Key containerId, final IArrayPropertyInfo arrayPropertyInfo) {
    return getArrayIdsInternal(containerId, arrayPropertyInfo);
  }

  void testPutArrayIds(final Key containerId, final IArrayPropertyInfo arrayPropertyInfo, final Set<Key> ids) {
    // Stores an id set directly, without the cacheability check or the instrumentor.
    _cacheMap.put(containerId, arrayPropertyInfo, ids);
  }

  /**
   * Does nothing unless the container's type is cacheable; the instrumentor is told only in that
   * case.
   */
  public void addArrayId(final Key containerId, final IArrayPropertyInfo arrayPropertyInfo, final Key elemId) {
    if (isCacheable(containerId)) {
      addArrayIdInternal(containerId, arrayPropertyInfo, elemId);

      if (_instrumentor != null) {
        _instrumentor.addArrayId(containerId, arrayPropertyInfo, elemId);
      }
    }
  }

  public void removeArrayId(final Key containerId, final IArrayPropertyInfo arrayPropertyInfo, final Key elemId) {
    if (isCacheable(containerId)) {
      removeArrayIdInternal(containerId, arrayPropertyInfo, elemId);

      if (_instrumentor != null) {
        _instrumentor.removeArrayId(containerId, arrayPropertyInfo, elemId);
      }
    }
  }

  /**
   * Figure out whether the container type is cacheable given arrays -- arrays are only cached
   * as part of entities that are themselves cacheable.
   */
  private static boolean isCacheable(final Key key) {
    return isCacheable(key.getType());
  }

  //------------------------------------------------------------------------
  // Implementation of low-level eff-dated indexing

  Set<Key> getEffDatedArrayIds(final EffDatedKey containerId, final IArrayPropertyInfo arrayPropertyInfo) {
    return getArrayIdsInternal(containerId, arrayPropertyInfo);
  }

  public void addEffDatedArrayId(final EffDatedKey containerId, final IArrayPropertyInfo arrayPropertyInfo, final Key elemId) {
    if (isCacheable(containerId)) {
      addArrayIdInternal(containerId, arrayPropertyInfo, elemId);

      if (_instrumentor != null) {
        _instrumentor.addEffDatedArrayId(containerId, arrayPropertyInfo, elemId);
      }
    }
  }

  public void removeEffDatedArrayId(final EffDatedKey containerId, final IArrayPropertyInfo arrayPropertyInfo, final Key elemId) {
    if (isCacheable(containerId)) {
      removeArrayIdInternal(containerId, arrayPropertyInfo, elemId);

      if (_instrumentor != null) {
        _instrumentor.removeEffDatedArrayId(containerId, arrayPropertyInfo, elemId);
      }
    }
  }

  /**
   * Returns the cached id set, or null on a miss; nothing is loaded from the source here.
   */
  Set<Key> getEffDatedIds(final EffDatedKey containerId) {
    maybeWaitForClearLock();
    final Set<Key> ids = (Set<Key>) _cacheMap.get(containerId);
    return ids;
  }

  /**
   * Only extends a set that is already cached, so a missing entry stays missing until a load
   * fetches the full set. An id already present causes no put.
   */
  public void addEffDatedId(final EffDatedKey effDatedKey, final Key id) {
    if (isCacheable(effDatedKey)) {
      maybeWaitForClearLock();
      final Set<Key> ids = (Set<Key>) _cacheMap.get(effDatedKey);
      if (ids != null && !ids.contains(id)) {
        // Copy on write to avoid needing to make defensive copies everywhere
        _cacheMap.put(
                effDatedKey,
                new ImmutableSet.Builder<Key>()
                        .addAll(ids)
                        .add(id)
                        .build());
      }

      if (_instrumentor != null) {
        _instrumentor.addEffDatedId(effDatedKey, id);
      }
    }
  }

  /**
   * Rebuilds the set without the id even when the id was absent; a missing entry is left missing.
   */
  public void removeEffDatedId(final EffDatedKey effDatedKey, final Key id) {
    if (isCacheable(effDatedKey)) {
      maybeWaitForClearLock();
      final Set<Key> ids = (Set<Key>) _cacheMap.get(effDatedKey);
      if (ids != null) {
        // Copy on write to avoid needing to make defensive copies everywhere
        _cacheMap.put(
                effDatedKey,
                new ImmutableSet.Builder<Key>()
                        .addAll(Iterables.filter(ids, Predicates.not(Predicates.equalTo(id))))
                        .build());
      }

      if (_instrumentor != null) {
        _instrumentor.removeEffDatedId(effDatedKey, id);
      }
    }
  }

  private static boolean isCacheable(final EffDatedKey effDatedKey) {
    return isCacheable(effDatedKey.getFixedId());
  }

  /**
   * Array-id sets are stored under the pair of container and array property, while eff-dated id
   * sets use a single map key.
   */
  private Set<Key> getArrayIdsInternal(final Object key /* Key for bean or effDatedKey for effdated array storage*/,
                                       final IArrayPropertyInfo arrayPropertyInfo) {
    Set<Key> ids;
    ids = (Set<Key>) _cacheMap.get(key, arrayPropertyInfo);
    return ids;
  }

  private void addArrayIdInternal(final Object container /* Key for bean or effDatedKey for effdated array storage*/,
                                  final IArrayPropertyInfo arrayPropertyInfo, final Key elemId) {
    maybeWaitForClearLock();
    final Set<Key> ids = (Set<Key>) _cacheMap.get(container, arrayPropertyInfo);
    // Example: cached {a,b} and elemId c gives a new set {a,b,c}; elemId b leaves the entry as it
    // is, and a missing entry is not created.
    if (ids != null && !ids.contains(elemId)) {
      // Copy on write to avoid needing to make defensive copies everywhere
      _cacheMap.put(container,
              arrayPropertyInfo,
              new ImmutableSet.Builder<Key>()
                      .addAll(ids)
                      .add(elemId)
                      .build());
    }
  }

  private void removeArrayIdInternal(final Object container /* Key for bean or effDatedKey for effdated array storage*/,
                                     final IArrayPropertyInfo arrayPropertyInfo, final Key elemId) {
    maybeWaitForClearLock();
    final Set<Key> ids = (Set<Key>) _cacheMap.get(container, arrayPropertyInfo);
    // Always puts a rebuilt set when an entry exists. Example: {a,b,c} minus b gives {a,c}; minus
    // d gives a fresh {a,b,c}.
    if (ids != null) {
      // Copy on write to avoid needing to make defensive copies everywhere
      _cacheMap.put(container,
              arrayPropertyInfo,
              new ImmutableSet.Builder<Key>()
                      .addAll(Iterables.filter(ids, Predicates.not(Predicates.equalTo(elemId))))
                      .build());
    }
  }

  // ---------------------------------------------------------------------
  // Cache update logic

  private void handleCacheChangeBatch(final CacheChangeBatch batch) {
    // The batch is applied to the cache before listeners hear of it, so a listener that reads the
    // cache during cacheChanged sees the new state.
    batch.applyToCache(this);
    notifyListeners(batch);
  }

  public int getCacheSize(final IEntityType entityType) {
    return getCacheSize();  // the entity type arg is ignored, there are no per-type sizes
  }

  public int getCacheSize() {
    // Counts entries in the map, which include rows as well as id sets.
    return _cacheMap.size();
  }

  public int getCacheStaleTimeSeconds(final IEntityType entityType) {
    return getCacheStaleTimeMinutes() * 60; // the entity type arg is ignored, there is no per-type stale time
  }

  public int getCacheStaleTimeMinutes() {
    return _cacheMap.getStaleTimeInMinutes();
  }

  public void setCacheStaleTimeMinutes(final int mins) {
    // Minutes are passed straight to the map, with no check on the value.
    _cacheMap.setStaleTimeInMinutes(mins);
  }

  public void setCacheSize(final IEntityType entityType, final int maxSize) {
    // Always throws; space is limited in bytes through setMaxCacheSpace instead.
    throw new IllegalStateException("Max size is not applicable");
  }

  public long getMaxCacheSpace() {
    return _cacheMap.getMaxSpace();
  }

  public void setMaxCacheSpace(final long maxSpace) {
    _cacheMap.setMaxSpace(maxSpace);
  }

  public long getMaxCacheSpaceKB() {
    // Integer division floors: 1536 bytes reports as 1 KB.
    return _cacheMap.getMaxSpace() / 1024;
  }

  public void setMaxCacheSpaceKB(final long maxSpaceKB) {
    _cacheMap.setMaxSpace(maxSpaceKB * 1024);
  }

  /**
   * Negative values are rejected; others are converted to minutes, rounding up.
   */
  public void setCacheStaleTime(final IEntityType entityType, final int timeInSeconds) {
    if (timeInSeconds < 0) {
      throw new IllegalArgumentException("Stale time must be >= 0, not: " + timeInSeconds);
    }

    setCacheStaleTime(convertStaleTimeInSecondsToMinutes(timeInSeconds));
  }

  public void setCacheStaleTime(int timeInMinutes) {
    _cacheMap.setStaleTimeInMinutes(timeInMinutes);
  }

  private int convertStaleTimeInSecondsToMinutes(int timeInSeconds) {
    // Rounds partial minutes up. Example: 61 s gives 1 + 1 = 2, 120 s gives 2, 59 s gives 1, and 0
    // s gives 0.
    return (timeInSeconds / 60) + (((timeInSeconds % 60) > 0) ? 1 : 0);
  }

  //------------------------------------------------------------------------
  // Cache statistics
  @Override
  public CacheStatistics getCacheStatistics(IEntityType entityType) {
    // Always throws; per-type statistics are not kept. The snapshot methods below cover the whole
    // map instead.
    throw new UnsupportedOperationException("Not available in Centipede");
  }

  public CacheStatisticsSnapshot[] getCacheStatistics() {
    return _cacheMap.getStatisticsSnapshots();
  }

  public CacheStatisticsRollupSnapshot[][] getLastRetentionPeriodRollup() {
    return _cacheMap.getLastRetentionPeriodRollup();
  }

  public CacheStatisticsRollupSnapshot[] getTodayRollup() {
    return _cacheMap.getTodayRollup();
  }

  public HashMap<String, MutableReference<Integer>>[] getWhatIsInTheCache() {
    return _cacheMap.whatIsInTheCache();
  }

  public Iterable<? extends CacheStatistics> getRowCacheStatistics() {
    return Collections.emptyList();
  }

  public Iterable<? extends CacheStatistics> getArrayCacheStatistics() {
    return Collections.emptyList();
  }

  /**
   * Resets only the listeners' statistics; the map's own statistics are untouched here.
   */
  public void resetCacheStatistics() {
    final List<GlobalCacheListener> listeners = _listeners;
    for (final GlobalCacheListener listener : listeners) {
      listener.resetStatistics();
    }
  }

  //------------------------------------------------------------------------
  // Listener management

  public void addListener(final GlobalCacheListener listener) {
    // Because the list is copy-on-write, adding can happen while notifyListeners is iterating;
    // that loop keeps the snapshot taken when it began.
    _listeners.add(listener);
  }

  public boolean isListener(final GlobalCacheListener listener) {
    final List<GlobalCacheListener> listeners = _listeners;
    return listeners.contains(listener);
  }

  public void removeListener(final GlobalCacheListener listener) {
    _listeners.remove(listener);
  }

  private void notifyListeners(final CacheChangeBatch batch) {
    final List<GlobalCacheListener> listeners = _listeners;
    for (final GlobalCacheListener listener : listeners) {
      listener.cacheChanged(batch);
    }
  }

  /**
   * Refresh an existing bean with the version from the cache.
   *
   * @param bean The bean to refresh.
   * @return Returns true if the bean was found in the cache (and updated).
   */
  boolean refreshBean(final VersionableBean bean) {
    maybeWaitForClearLock();
    final EntityRow row = (EntityRow) _cacheMap.get(bean.getId());
    if (row == null) {
      return false;
    } else {
      ((BeanProxy) bean).refreshDataObject(row);
      return true;
    }
  }

  //------------------------------------------------------------------------
  // Implementation of EntitySource 
  // Basic entitySource class conventions:
  // (1) If a high-level read request is cacheable, then all low-level read
  //     requests used to satisfy that request are also cacheable. If an
  //     entity is not generally cacheable, then either all the calls are
  //     cacheable or none of them are.
  // (2) All write operations, including eviction of beans and/or ids, must
  //     take this into account. This logic should be centralized in the
  //     addXXX methods and should not be promulgated to the EntitySource.
  // (3) If  a particular read operation cannot be performed with the cache,
  //     then neither can the corresponding write operation. For instance,
  //     array ID access cannot be cached without loading beans, so write
  //     operations to array IDs cannot be cached without ensuring that load
  //     results are in the cache first.
  //------------------------------------------------------------------------

  public Set<Key> loadArrayIds(final Key key, final IArrayPropertyInfo arrayPropertyInfo) {
    // Wraps the key in a one-element batch; the result is whatever the batch maps for the key,
    // null if it maps nothing.
    return loadArrayIds(ImmutableSet.of(key), arrayPropertyInfo).get(key);
  }

  public Map<Key, Set<Key>> loadArrayIds(final Set<Key> ids, final IArrayPropertyInfo arrayInfo) {
    return loadArrayIds(ids, arrayInfo, _loadArrayIds);
  }

  /**
   * Adapts the source's plain-key array load to F2, so the generic loadArrayIds below serves both
   * plain and eff-dated containers.
   */
  private final F2<Set<Key>, IArrayPropertyInfo, Map<Key, Set<Key>>> _loadArrayIds = new F2<Set<Key>, IArrayPropertyInfo, Map<Key, Set<Key>>>() {
    public Map<Key, Set<Key>> apply(final Set<Key> ids, final IArrayPropertyInfo arrayInfo) {
      return _entitySource.loadArrayIds(ids, arrayInfo);
    }
  };

  public Set<Key> loadEffDatedArrayIds(final EffDatedKey key, final IArrayPropertyInfo arrayPropertyInfo) {
    return loadEffDatedArrayIds(ImmutableSet.of(key), arrayPropertyInfo).get(key);
  }

  public Map<EffDatedKey, Set<Key>> loadEffDatedArrayIds(final Set<EffDatedKey> parentKeys, final IArrayPropertyInfo arrayInfo) {
    return loadArrayIds(parentKeys, arrayInfo, _loadEffDatedArrayIds);
  }

  private final F2<Set<EffDatedKey>, IArrayPropertyInfo, Map<EffDatedKey, Set<Key>>> _loadEffDatedArrayIds = new F2<Set<EffDatedKey>, IArrayPropertyInfo, Map<EffDatedKey, Set<Key>>>() {
    public Map<EffDatedKey, Set<Key>> apply(final Set<EffDatedKey> effDatedKeys, final IArrayPropertyInfo arrayInfo) {
      return _entitySource.loadEffDatedArrayIds(effDatedKeys, arrayInfo);
    }
  };

  /**
   * When the owner type is cacheable, cached sets are returned and all misses are loaded in one
   * call, which happens even if there are none. Every loaded entry is stored. Example: ids {A,B}
   * with A cached calls the loader with {B}. Otherwise all ids go to the loader and nothing is
   * cached.
   */
  private <T> Map<T, Set<Key>> loadArrayIds(final Set<T> ids, final IArrayPropertyInfo arrayInfo, final F2<Set<T>, IArrayPropertyInfo, Map<T, Set<Key>>> loader) {
    Map<T, Set<Key>> result = Maps.newHashMap();
    if (isCacheable(arrayInfo.getOwnersType())) {
      maybeWaitForClearLock();
      Set<T> notInCache = Sets.newHashSet();
      for (final T id : ids) {
        Set<Key> cacheEntry = (Set<Key>) _cacheMap.get(id, arrayInfo);
        if (cacheEntry != null) {
          result.put(id, cacheEntry);
        } else {
          notInCache.add(id);
        }
      }
      Map<T, Set<Key>> loaded = loader.apply(notInCache, arrayInfo);
      for (final Map.Entry<T, Set<Key>> entry : loaded.entrySet()) {
        // Stores each loaded set under its container and array property, so the next request for
        // it is answered from the map.
        _cacheMap.put(entry.getKey(), arrayInfo, entry.getValue());
      }
      result.putAll(loaded);
    } else {
      result = loader.apply(ids, arrayInfo);
    }
    return result;
  }

  public Set<Key> loadEffDatedIds(final EffDatedKey key) {
    return loadEffDatedIds(ImmutableList.of(key)).get(key);
  }

  /**
   * Returns an empty map without calling the source when keys is empty. Cacheability is decided
   * from the first key's type only, so every key is treated as having that type.
   */
  public Map<EffDatedKey, Set<Key>> loadEffDatedIds(final Collection<EffDatedKey> keys) {
    Map<EffDatedKey, Set<Key>> result = Maps.newHashMap();
    if (!keys.isEmpty()) {
      final EffDatedKey firstKey = keys.iterator().next();
      if (isCacheable(firstKey.getFixedId().getType())) {
        maybeWaitForClearLock();
        Set<EffDatedKey> notInCache = Sets.newHashSet();
        for (final EffDatedKey key : keys) {
          Set<Key> cacheEntry = (Set<Key>) _cacheMap.get(key);
          if (cacheEntry != null) {
            result.put(key, cacheEntry);
          } else {
            notInCache.add(key);
          }
        }
        // The source is called with the misses even when the set of misses is empty.
        Map<EffDatedKey, Set<Key>> loaded = _entitySource.loadEffDatedIds(notInCache);
        for (final Map.Entry<EffDatedKey, Set<Key>> entry : loaded.entrySet()) {
          _cacheMap.put(entry.getKey(), entry.getValue());
        }
        result.putAll(loaded);
      } else {
        result = _entitySource.loadEffDatedIds(keys);
      }
    }
    return result;
  }

  public KeyableBean loadBean(final Key id) {
    // On a miss the source result is cached; addBeanToCache ignores a null result, so a missing
    // row is not cached.
    KeyableBean bean = getBean(id);

    if (bean == null) {
      bean = _entitySource.loadBean(id);
      addBeanToCache(bean);
    }

    return bean;
  }

  /**
   * Cache hits are added in input order and all misses are loaded in one batch and appended, so
   * the result order can differ from ids. Each miss is counted in the database bean-load
   * statistics.
   */
  public List loadBeans(final Collection ids) {
    final int size = ids.size();
    List<Key> notInCache = null;

    List<KeyableBean> results = new ArrayList<KeyableBean>(size);
    for (final Iterator<Key> iterator = ids.iterator(); iterator.hasNext(); ) {
      final Key id = iterator.next();
      final KeyableBean bean = getBean(id);
      if (bean != null) {
        results.add(bean);
      } else {
        if (notInCache == null) {
          notInCache = new ArrayList<Key>();
        }

        DatabaseDependencies.getDatabaseStatistics().incNumBeanLoads(id.getType());

        notInCache.add(id);
      }
    }
    if (notInCache != null) {
      final List<KeyableBean> beansFromDatabase = _entitySource.loadBeans(notInCache);
      results.addAll(beansFromDatabase);
      // Source results are cached after they are added to results; non-versionable beans, view
      // entities and lazy-loaded beans are skipped inside addBeanToCache.
      addBeansToCache(beansFromDatabase);
    }
    return results;
  }

  /**
   * Versionable beans with a cached row are refreshed in place. The rest go to the source in one
   * call, and the collection it returns is the method's result, or an empty list when every bean
   * was refreshed from the cache.
   */
  public Collection refreshBeans(final Collection beans) {
    List<KeyableBean> notInCache = null;
    Collection<KeyableBean> deletedBeans = Collections.emptyList();

    for (final Iterator<KeyableBean> i = beans.iterator(); i.hasNext(); ) {
      final KeyableBean bean = i.next();
      if (bean instanceof VersionableBean && refreshBean((VersionableBean) bean)) {
        continue;
      }

      if (notInCache == null) {
        notInCache = new ArrayList<KeyableBean>();
      }

      notInCache.add(bean);
    }

    if (notInCache != null) {
      deletedBeans = _entitySource.refreshBeans(notInCache);
      for (final Iterator<KeyableBean> iterator = deletedBeans.iterator(); iterator.hasNext(); ) {
        final KeyableBean keyableBean = iterator.next();
        // Returned beans of non-retireable types are dropped from the list before caching;
        // returned beans of retireable types stay in it and are cached.
        if (!keyableBean.getEntityIntrinsicType().isRetireable()) {
          notInCache.remove(keyableBean);
        }
      }
      // Adding the beans in one batch after the loop avoids many separate,
      // non batched calls to the cache.
      addBeansToCache(notInCache);
    }
    return deletedBeans;
  }

  /**
   * Records each cached eff-dated row under its branch id. Entries whose map key is not a Key, and
   * entries with no row value, are ignored.
   */
  public void addedEntry(final CacheEntry entry) {
    // Optimization for eff dated beans: keep track of all ids that we've loaded by branch
    maybeWaitForClearLock();
    final Object cacheMapKey = entry.getKey();
    if (cacheMapKey instanceof Key) {
      final Key key = (Key) cacheMapKey;
      final EntityRow row = (EntityRow) entry.getValue(null);
      if (row != null && key.getType().isEffDated()) {
        final Key branchId = getBranchId(row);
        HashSet<Key> ids = _keysByBranchId.get(branchId);
        if (ids == null) {
          ids = new HashSet<Key>();
          // If another thread registered a set for this branch first, that set is used, so no key
          // is split across two sets.
          final HashSet<Key> keys = _keysByBranchId.putIfAbsent(branchId, ids);
          if (keys != null) {
            ids = keys;
          }
        }
        synchronized (ids) {
          ids.add(key);
        }
      }
    }
  }

  /**
   * Removes the key from its branch set and drops the set once it becomes empty. If the branch set
   * was already taken out, for example by evictBranch, nothing happens.
   */
  public void removedEntry(final CacheEntry entry) {
    maybeWaitForClearLock();
    final Object cacheMapKey = entry.getKey();
    if (cacheMapKey instanceof Key) {
      final Key key = (Key) cacheMapKey;
      final EntityRow row = (EntityRow) entry.getValue(null);
      if (row != null && key.getType().isEffDated()) {
        final Key branchId = getBranchId(row);
        final HashSet<Key> ids = _keysByBranchId.get(branchId);
        if (ids != null) {
          synchronized (ids) {
            ids.remove(key);
            if (ids.isEmpty()) {
              // The empty set is removed from the index while its lock is still held.
              _keysByBranchId.remove(branchId);
            }
          }
        }
      }
    }
  }

}
