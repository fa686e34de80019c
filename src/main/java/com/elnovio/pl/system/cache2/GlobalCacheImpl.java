/*
 * Caches entity rows, array-membership ID sets and effdated version-ID sets in one aged LRU map,
 * answering reads from that map and falling back to the wrapped EntitySource on a miss, then
 * storing what was loaded. Committed transactions arrive through localTransactionComplete, which
 * writes the beans, applies cache changes in a fixed order, notifies listeners and sends one batch
 * over the transport. Batches received from the transport are applied and relayed to listeners the
 * same way. The map reports additions and removals through addedEntry and removedEntry, which keep
 * a branch-ID index of effdated rows that evictBranch and evictMergeBases read. While evictAll
 * clears under the reaper lock, a volatile flag makes the other operations spin until the clear
 * ends.
 */
package com.elnovio.pl.system.cache2;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.elnovio.commons.collections.functors.F2;
import com.elnovio.commons.util.MutableReference;
import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.pl.system.bundle.BulkCacheChangeApplyOrder;
import com.elnovio.pl.system.bundle.BulkWrite;
import com.elnovio.pl.system.bundle.ChangedBeans;
import com.elnovio.pl.system.cache.CacheChangeBatch;
import com.elnovio.pl.system.cache.GlobalCache;
import com.elnovio.pl.system.cache.GlobalCacheListener;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.entity.EntitySource;
import com.elnovio.pl.system.entity.VersionedKey;
import com.elnovio.pl.system.entity.proxy.BeanProxy;
import com.elnovio.pl.system.entity.proxy.EntityRow;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.server.config.manager.PostParameterSetCallback;
import com.elnovio.pl.system.server.config.manager.SystemConfiguration;
import com.elnovio.pl.system.transaction.CommitOptions;

import entity.CacheStatisticsRollupSnapshot;
import entity.EffDated;
import entity.KeyableBean;
import entity.Versionable;

import gw.api.system.PLConfigParameters;
import gw.api.tools.CacheStatistics;
import gw.api.util.CacheOutOfSyncException;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IQueryablePropertyInfo;
import gw.pl.exception.GWLifecycleException;
import gw.pl.persistence.core.Key;
import gw.pl.persistence.core.effdate.EffDatedKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import typekey.EffDatedChangeType;

/**
 * A global cache.  This cache contains three types of entries: beans, array IDs, and effdated IDs.  For all types of
 * cache entries, there will at most one entry in the cache per unique key.
 *
 * <b>Thread Safety</b>
 * <p>
 * This class is thread safe.  Operations wait while the cache is being cleared but are not otherwise synchronized,
 * because the underlying structures (e.g. #_cacheMap, #_listeners) are already thread safe.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class GlobalCacheImpl implements GlobalCache, EntitySource, CacheMapChangeListener {
    // The wrapped source that every cache miss falls through to, and the database side of the
    // version check in getBeanIfInSync.
    private final EntitySource _entitySource;
    // Copy-on-write, so listeners can be added or removed while a notification loop iterates over
    // its own snapshot.
    private final List<GlobalCacheListener> _listeners;
    // Replaced on each start and set to null by stop; localTransactionComplete sends only while it
    // is non-null.
    private DistributedCacheTransport _transport;
    // One lambda serves both registered parameters and throws for any other name, so it must only
    // be registered for the stale-time and detailed-stats parameters.
    private final PostParameterSetCallback _postCallback;
    // Holds all three entry kinds. The constructor's fixed-size instance is used until start
    // replaces it with a configured one.
    private AgedLRUListCacheMapImpl _cacheMap;
    // Passed to the map built in start and held by evictAll while clearing, so both use one lock.
    private final ReentrantLock _reaperLock;
    // Maps a branch ID to the keys of cached effdated rows in that branch. Each value set is
    // guarded by synchronizing on the set itself.
    private final ConcurrentHashMap<Key, HashSet<Key>> _keysByBranchId;
    // Volatile so that threads spinning in maybeWaitForClearLock see the reset without taking a
    // lock.
    private volatile boolean _isClearing;
    // Bound to the entity source in the constructor and passed to the generic loadArrayIds, so one
    // code path serves plain and effdated array loads.
    private final F2<Set<Key>, IArrayPropertyInfo, Map<Key, Set<Key>>> _loadArrayIds;
    private final F2<Set<EffDatedKey>, IArrayPropertyInfo, Map<EffDatedKey, Set<Key>>> _loadEffDatedArrayIds;

    public GlobalCacheImpl() {
      this(DatabaseDependencies.getEntitySource());
    }

    // Binds the loaders to the given source and starts with a 100 * 1024 * 1024 = 104,857,600 byte
    // map. The stale-time and statistics settings only take effect once start builds the
    // configured map.
    GlobalCacheImpl(EntitySource entitySource) {
      _entitySource = entitySource;
      _loadArrayIds = _entitySource::loadArrayIds;
      _loadEffDatedArrayIds = _entitySource::loadEffDatedArrayIds;
      _listeners = new CopyOnWriteArrayList<>();
      _keysByBranchId = new ConcurrentHashMap<>();

      /*
       * Cache space is set from the configuration parameters in start().
       */
      initializeForTest(100 * 1024 * 1024);

      // Reads _cacheMap when the callback runs, not when it is created, so it acts on whichever
      // map start most recently installed. The new value is cast to int for the stale time and to
      // boolean for detailed stats.
      _postCallback = (parameterName, oldValue, newValue) -> {
        if (parameterName.equals(PLConfigParameters.GlobalCacheStaleTimeMinutes.getName())) {
          setCacheStaleTime((int) newValue);
        } else if (parameterName.equals(PLConfigParameters.GlobalCacheDetailedStats.getName())) {
          _cacheMap.getStatistics().setCollectDetailedStats((boolean) newValue);
        } else {
          throw new IllegalStateException("Not expected to handle parameters other than stale time and detailed stats");
        }
      };
      _isClearing = false;
      _reaperLock = new ReentrantLock();
    }
  
    // Installs a fresh instance with the default entity source as the global cache; start is not
    // called here.
    public static void init() {
      PLDependencies.setGlobalCache(new GlobalCacheImpl());
    }

    ICacheClockTicker getCacheClockTicker() {
      return _cacheMap.getCacheClockTicker();
    }

    void setupHistoricalDataForManualTesting() {
      _cacheMap.setupHistoricalDataForManualTesting();
    }

    @Override
    public void start() throws GWLifecycleException {
      // The old map's background threads are stopped before it is replaced, so they do not keep
      // running against a map nothing references.
      if (_cacheMap != null) {
        _cacheMap.stopBackgroundThreads();
      }

      _cacheMap = new AgedLRUListCacheMapImpl(this, PLConfigParameters.GlobalCacheReapingTimeMinutes.getValue(),
              PLConfigParameters.GlobalCacheActiveTimeMinutes.getValue(),
              PLConfigParameters.GlobalCacheStatsWindowMinutes.getValue(),
              PLConfigParameters.GlobalCacheDetailedStats.getValue(), _reaperLock);
      // Clears the new map and the branch index, which may still hold keys recorded from the
      // previous map.
      evictAll();

      // Now that #_cacheMap, et al is in a good state we can register listeners, start background threads, et al.
      _cacheMap.startBackgroundThreads();
      // The space limit comes from computeInitialCacheSize and the stale time from configuration,
      // both set on the map just built.
      _cacheMap.setMaxSpace(computeInitialCacheSize());
      _cacheMap.setStaleTimeInMinutes(PLConfigParameters.GlobalCacheStaleTimeMinutes.getValue());
      final SystemConfiguration config = ServerDependencies.getSystemConfiguration();
      // Registered after the new map exists, because the callback writes to _cacheMap.
      config.registerPostCallback(PLConfigParameters.GlobalCacheStaleTimeMinutes, _postCallback);
      config.registerPostCallback(PLConfigParameters.GlobalCacheDetailedStats, _postCallback);
      getMBeanCacheHandler().addMBean(this);
      // A transport left by an earlier start is closed before a new one is created, so only the
      // newest transport has this cache registered as its receiver.
      if (_transport != null) {
        _transport.close();
        _transport = null;
      }
      setTransport(createTransport());
    }

    // Builds the map from a byte size alone; it is not given this cache or the reaper lock as
    // start's map is.
    void initializeForTest(long maxSpaceInBytes) {
      _cacheMap = new AgedLRUListCacheMapImpl(maxSpaceInBytes);
    }

    // An explicit megabyte setting wins. Otherwise the size is a percentage of the maximum heap
    // rounded down to whole kilobytes: with a 2,000,000,000-byte heap and 10 percent, 200,000,000
    // / 1024 = 195,312 and 195,312 * 1024 = 199,999,488 bytes.
    private long computeInitialCacheSize() {
      Integer specifiedValue = PLConfigParameters.GlobalCacheSizeMegabytes.getValue();
      long initialCacheSizeBytes;
      if (specifiedValue == null) {
        // Multiplying before dividing, in long arithmetic, keeps the precision that dividing
        // maxMemory by 100 first would lose.
        initialCacheSizeBytes = Runtime.getRuntime().maxMemory() * PLConfigParameters.GlobalCacheSizePercent.getValue() / 100;
        initialCacheSizeBytes = initialCacheSizeBytes / 1024 * 1024;    // Round down to a whole number of kilobytes
      } else {
        // The long literals widen the Integer before multiplying, so 4096 MB gives 4,294,967,296
        // instead of overflowing int.
        initialCacheSizeBytes = specifiedValue * 1024L * 1024L;
      }
      return initialCacheSizeBytes;
    }

    // Clustering selects the channel transport. Any exception while building it becomes a
    // GWLifecycleException, so start fails. Without clustering a NullDistributedCacheTransport is
    // returned.
    private DistributedCacheTransport createTransport() throws GWLifecycleException {
      boolean clusteringEnabled = PLConfigParameters.ClusteringEnabled.getValue();
      if (clusteringEnabled) {
        try {
          DistributedCacheTransport result = new ChannelDistributedCacheTransport(ServerDependencies.getClusterChannel());
          return result;
        }
        catch (Exception e) {
          throw new GWLifecycleException("Could not create ChannelDistributedCacheTransport", e);
        }
      }
      return new NullDistributedCacheTransport();
    }

    @VisibleForTesting
    void setTransportForTest(DistributedCacheTransport transport) {
      setTransport(transport);
    }

    // Routes every batch the transport receives to handleCacheChangeBatch.
    private void setTransport(DistributedCacheTransport transport) {
      _transport = transport;
      _transport.registerReceiver(this::handleCacheChangeBatch);
    }

    @Override
    public void stop() {
      // Background threads stop before the clear, so no reaping runs against the map while
      // evictAll empties it.
      stopCacheBackgroundThreads();
      evictAll();
      final SystemConfiguration config = ServerDependencies.getSystemConfiguration();
      config.unregisterPostCallback(PLConfigParameters.GlobalCacheStaleTimeMinutes, _postCallback);
      config.unregisterPostCallback(PLConfigParameters.GlobalCacheDetailedStats, _postCallback);
      // Closes the transport that start created and drops the reference, so later commits skip
      // sending.
      _transport.close();
      _transport = null;
      getMBeanCacheHandler().unregisterMBeans();
    }

    @Override
    public void stopCacheBackgroundThreads(){
      _cacheMap.stopBackgroundThreads();
    }

    @Override
    public void localTransactionComplete(ChangedBeans changedBeans, CommitOptions commitOptions) {
      CacheChangeBatch cacheChangeBatch = changedBeans.getCacheChanges();
      // When new beans are not to be cached, insert changes are dropped completely: they are
      // neither applied here nor included in the outgoing batch.
      List<CacheChange> insertCacheChanges = commitOptions.doNotCacheNewBeans()
          ? Collections.emptyList()
          : Arrays.asList(cacheChangeBatch.getInserted());
      List<CacheChange> updateCacheChanges = Arrays.asList(cacheChangeBatch.getUpdated());
      List<CacheChange> removeCacheChanges = Arrays.asList(cacheChangeBatch.getRemoved());
      List<BulkWrite> bulkWrites = changedBeans.getBulkWrites().getBulkWrites();
      List<CacheChange> preBeanCacheChanges = getBulkWriteCacheChanges(bulkWrites, BulkCacheChangeApplyOrder.BEFORE_BEAN_CHANGES);
      List<CacheChange> postBeanCacheChanges = getBulkWriteCacheChanges(bulkWrites, BulkCacheChangeApplyOrder.AFTER_BEAN_CHANGES);
      // Order is important here.
      applyCacheChanges(preBeanCacheChanges);                             // Apply bulk write changes flagged for BEFORE_BEAN_CHANGES
      // Both bean lists go through putBeans, which skips inserted rows of sequence-column tables
      // and updated rows without a bean version.
      putBeans(changedBeans.getUpdatedBeans(), false);
      if (!commitOptions.doNotCacheNewBeans()) {
        putBeans(changedBeans.getInsertedBeans(), true);
      }
      applyCacheChanges(insertCacheChanges);
      applyCacheChanges(updateCacheChanges);
      applyCacheChanges(removeCacheChanges);
      applyCacheChanges(postBeanCacheChanges);                            // Apply bulk write changes flagged for AFTER_BEAN_CHANGES
      // Bulk-write changes of both apply orders are folded into the update list, so the outgoing
      // batch carries them as updates with no BEFORE or AFTER position.
      List<CacheChange> allUpdatedCacheChanges = ImmutableList.<CacheChange>builder()
          .addAll(updateCacheChanges)
          .addAll(preBeanCacheChanges)
          .addAll(postBeanCacheChanges)
          .build();
      CacheChangeBatch cacheChangeBatchToSend = new CacheChangeBatch(insertCacheChanges, allUpdatedCacheChanges, removeCacheChanges);
      // A commit with nothing to apply notifies no one. Otherwise listeners are told first, then
      // the batch is sent if a transport exists.
      if (!cacheChangeBatchToSend.isEmpty()) {
        notifyListeners(cacheChangeBatchToSend);
        if (_transport != null) {
          _transport.send(cacheChangeBatchToSend);
        }
      }
    }

    // Flattens the instructions of every bulk write, keeping those whose apply order equals the
    // requested one, in the order they appear. The constant is the receiver of equals, so an
    // instruction with a null order matches neither list.
    private List<CacheChange> getBulkWriteCacheChanges(List<BulkWrite> bulkWrites, BulkCacheChangeApplyOrder cacheChangeApplyOrder) {
      return bulkWrites.stream()
          .flatMap(bulkWrite -> bulkWrite.getCacheChanges().stream())
          .filter(instruction -> cacheChangeApplyOrder.equals(instruction.getApplyOrder()))
          .map(CacheChangeInstruction::getCacheChange)
          .collect(Collectors.toList());
    }

    private void applyCacheChanges(List<CacheChange> cacheChanges) {
      // Each change applies itself against this cache, so it calls back into the evict and add
      // methods here.
      cacheChanges.forEach(cacheChange -> cacheChange.applyToCache(this));
    }

    @Override
    public EntitySource getEntitySource()   {
      // Returns this cache rather than the wrapped source, so loads made through the returned
      // source are served and recorded by the cache.
      return this;
    }

    @Override
    public void flushCaches() {
      // The local cache is emptied before the listeners flush theirs; the MBean is then
      // unregistered and added again.
      evictAll();
      for (final GlobalCacheListener listener : _listeners) {
        listener.flushCaches();
      }
      getMBeanCacheHandler().unregisterMBeans();
      getMBeanCacheHandler().addMBean(this);
    }

    private void maybeWaitForClearLock() {
      // Returns immediately when no clear is running; otherwise loops until _evictAll resets the
      // flag in its finally block.
      while(_isClearing) {
        // busy-wait until the cache has been cleared
      }
    }

    private MBeanCacheHandler getMBeanCacheHandler(){
      // A new handler is built on every call, so register and unregister go through separate
      // instances.
      return new MBeanCacheHandler();
    }

    private void putBeans(List<KeyableBean> beans, boolean onInsert) {
      // Only Versionable beans can be cached here; other KeyableBeans are passed over.
      for (KeyableBean bean : beans) {
        if (bean instanceof Versionable) {
          // Inserted rows of tables with a sequence column are skipped, while updates to such rows
          // are still cached, unless written without a version (version conflicts ignored): their
          // cache change evicts them.
          if (onInsert && getTableMetadata(bean.getIntrinsicType()).hasSequenceColumn()
              || !onInsert && ((Versionable) bean).getBeanVersion() == null) {
            // Inserted beans of tables with a sequence column are not cached
          } else {
            putBean((Versionable) bean);
          }
        }
      }
    }

    @VisibleForTesting
    TableMetadata getTableMetadata(IEntityType entityType) {
      return TableMetadata.getTableMetadata(entityType);
    }

    // Caches a bean's row under its ID if the root entity type is cacheable. The row is made
    // immutable first, so later edits through the bean cannot alter the cached copy. If the put
    // displaced a row with a higher bean version, that row is put back, and the loop repeats while
    // each put-back displaces something older. Example: cache holds version 5 and version 3
    // arrives; put returns 5, 5 > 3, so 5 is put back and returns 3; 3 > 5 fails and the loop ends
    // with 5 cached.
    void putBean(final Versionable bean) {
      // Called for both INSERTED and UPDATED beans

      IEntityType entityIntrinsicType = bean.getIntrinsicType();
      if (isCacheable(entityIntrinsicType)) {
        Key key = bean.getID();
        final EntityRow newRow = asBeanInternal(bean).getDataObject();
        if (! newRow.isImmutable()) {
          newRow.makeImmutable(); // Force the EntityRow to immutable state
        }
        maybeWaitForClearLock();

        final EntityRow oldRow = (EntityRow) _cacheMap.put(key, newRow);
        if ( oldRow != null ) {
          // If a row with a higher bean version was replaced, put it back
          EntityRow previousRowValue = oldRow;
          EntityRow rowValueInCache = newRow;
          // rowValueInCache always holds the row just written, so each step compares what was
          // displaced against what now sits in the cache.
          while ( previousRowValue != null && getBeanVersion(entityIntrinsicType, previousRowValue) > getBeanVersion(entityIntrinsicType, rowValueInCache) ){
            rowValueInCache = previousRowValue;
            previousRowValue = (EntityRow) _cacheMap.put(key, previousRowValue);
          }
        }
      }
    }

    private static boolean isCacheable(IEntityType entityIntrinsicType) {
      // Cacheability is decided by the root type, so every subtype in a hierarchy shares its
      // root's setting.
      return InternalMethods.asIEntityTypeInternal(entityIntrinsicType.getRootType()).isCacheable();
    }

  private int getBeanVersion(IEntityType entityIntrinsicType, EntityRow entityRow) {
    // Reads the bean-version column through the type's dynamic property and casts the result to
    // int.
    return (int) entityRow.getColumnValue(Versionable.BEANVERSION_DYNPROP.get(entityIntrinsicType));
  }

  private Key getBranchId(EntityRow row) {
        // The branch-ID column looked up for the row's own type; addedEntry and removedEntry key
        // the branch index by this value.
        return (Key) row.getColumnValue(EffDated.BRANCHID_DYNPROP.get(row.getType()));
    }

    private Key getFixedId(EntityRow row) {
      return (Key) row.getColumnValue(EffDated.FIXEDID_DYNPROP.get(row.getType()));
    }

  private void addBeansToCache(List<KeyableBean> beans) {
      for (KeyableBean bean : beans) {
        addBeanToCache(bean);
      }
    }

    // A null or lazy-loaded bean is skipped. A mutable data object has all its versions committed
    // before caching, and view entities are never cached.
    private void addBeanToCache(KeyableBean bean) {
      if (bean == null || InternalMethods.asKeyableBeanInternal(bean).isLazyLoaded()) {
        return;
      }
      if (! InternalMethods.asKeyableBeanInternal(bean).getDataObject().isImmutable()) {
        InternalMethods.asKeyableBeanInternal(bean).getDataObject().commitAllVersions();
      }
      if (bean instanceof Versionable && !InternalMethods.asIEntityTypeInternal(bean.getIntrinsicType()).isViewEntity()) {
        putBean((Versionable) bean);
      }
    }

    @Override
    public Versionable getBean(Key key) {
      maybeWaitForClearLock();
      final EntityRow entityRow = (EntityRow) _cacheMap.get(key);
      if (entityRow == null) {
        return null;
      }
      return (Versionable) BeanProxy.newBeanInstanceForRead(entityRow);
    }

    @Override
    public Versionable getBeanIfInSync(Key key) throws CacheOutOfSyncException {
      if (!key.getType().isVersionable()) {
        throw new IllegalArgumentException("Key must be for a VersionableType, " + key.getType() + " is not");
      }

      final Versionable cacheBean = getBean(key);
      final Versionable dbBean = (Versionable) _entitySource.loadBean(key);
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
      }
      throw new CacheOutOfSyncException(dbBean, cacheBean.getBeanVersion());
    }

    @Override
    public void evictAll() {
      // The reaper lock keeps the clear from overlapping work done under that same lock.
      _reaperLock.lock();
      try {
        _evictAll();
      } finally {
        _reaperLock.unlock();
      }
    }

  private void _evictAll() {
    // The flag is set before the clear starts and reset in finally, so waiting threads resume even
    // if the clear throws.
    _isClearing = true;
    try {
      if ( _cacheMap != null ){
        _cacheMap.clear();
      }
      // The branch index is cleared as well, since it only describes rows held in the map.
      _keysByBranchId.clear();
    } finally {
      _isClearing = false;
    }
  }

  @Override
    public void evictBean(Key key) {
      maybeWaitForClearLock();
      _cacheMap.remove(key);
    }

    @Override
    public void evictBeanIfVersionOld(VersionedKey versionedKey) {
      maybeWaitForClearLock();
      Key key = versionedKey.getId();
      EntityRow row = (EntityRow) _cacheMap.get(key);
      if (row != null && (versionedKey.isNullVersion() || versionedKey.getVersion() > row.getRowVersion())) {
        evictBean(key);
      }
    }

    // Evicts all cached rows that belong to the given branch
    @Override
    public void evictBranch(Key branchId) {
      maybeWaitForClearLock();
      // The index entry is removed first, so rows cached for the branch from now on start a fresh
      // set rather than joining this one.
      HashSet<Key> idsInBranch = _keysByBranchId.remove(branchId);
      if (idsInBranch != null) {
        // Create a copy so that we hold the monitor for as short a time as possible.
        Set<Key> copyOfIDs;
        synchronized (idsInBranch) {
          copyOfIDs = new HashSet<>(idsInBranch);
        }
        for (Key key : copyOfIDs) {
          evictBean(key);
        }
      }
    }

    /**
     * Evicts all merge base rows from the cache and fixes up other parts of the cache (effdated lists and array lists).
     *
     * @param branchId the branch whose merge base rows are evicted
     */
  @Override
  public void evictMergeBases(Key branchId) {
    maybeWaitForClearLock();

    // This is the set of all rows found in the cache for the specified branch
    HashSet<Key> keys = _keysByBranchId.get(branchId);
    if (keys != null) {
      // Create a copy so that we hold the monitor for as short a time as possible.
      Set<Key> copyOfIDs;
      synchronized (keys) {
        copyOfIDs = new HashSet<>(keys);
      }

      // Keep only the rows still in the cache that are merge bases
      List<EntityRow> mergeBaseRows = filterMergeBaseRows(copyOfIDs);
      for (EntityRow mergeBaseRow : mergeBaseRows) {
        evictMergeBase(branchId, mergeBaseRow);
      }

      // Collected once and reused for both array passes below.
      Set<Key> mergeBaseIDs = extractIDs(mergeBaseRows);
      for (Key key : copyOfIDs) {
        evictMergeBasesFromEffDatedArrays(branchId, key, mergeBaseIDs);
      }

      evictMergeBasesFromBranchArrays(branchId, mergeBaseIDs);
    }
  }

  private void evictMergeBasesFromBranchArrays(Key branchId, Set<Key> mergeBaseIDs) {
    // Every array property of the branch's own type is treated as a container keyed by the branch
    // ID; array sets absent from the cache are left absent by addAndRemoveArrayIds.
    for (IQueryablePropertyInfo propertyInfo : branchId.getType().getTypeInfo_Entity().getProperties()) {
      if (!(propertyInfo instanceof IArrayPropertyInfo)) {
        continue;
      }
      IArrayPropertyInfo arrayPropertyInfo = (IArrayPropertyInfo) propertyInfo;
      addAndRemoveArrayIds(branchId, arrayPropertyInfo, Collections.emptySet(), mergeBaseIDs);
    }
  }

  private void evictMergeBasesFromEffDatedArrays(Key branchId, Key id, Set<Key> mergeBaseIDs) {
      // A row that is no longer cached, or has no fixed ID, has no effdated container to update.
      EntityRow entityRow = getEntityRow(id);
      if (entityRow == null) {
        return;
      }

      EffDatedKey effDatedKey = getEffDatedKey(branchId, entityRow);
      if (effDatedKey == null) {
        return;
      }

      for (IQueryablePropertyInfo propertyInfo : id.getType().getTypeInfo_Entity().getProperties()) {
        if (!(propertyInfo instanceof IArrayPropertyInfo)) {
          continue;
        }
        IArrayPropertyInfo arrayPropertyInfo = (IArrayPropertyInfo) propertyInfo;
        // Nothing is added; only the merge-base IDs are removed, and only from array sets already
        // cached.
        addAndRemoveEffDatedArrayIds(effDatedKey, arrayPropertyInfo, Collections.emptySet(), mergeBaseIDs);
      }
    }

    private Set<Key> extractIDs(List<? extends EntityRow> entityRows) {
      return entityRows.stream()
          .map(EntityRow::getId)
          .collect(Collectors.toSet());
    }

    // Evicts the merge base row itself and removes it from its effdated version list.
    private void evictMergeBase(Key branchId, EntityRow mergeBaseRow) {
      evictBean(mergeBaseRow.getId());
      EffDatedKey effDatedKey = getEffDatedKey(branchId, mergeBaseRow);
      if (effDatedKey == null) {
        return;
      }
      removeEffDatedId(effDatedKey, mergeBaseRow.getId());
    }

    // Pairs the given branch with the row's fixed ID; returns null when the row has no fixed ID,
    // which callers treat as not effdated.
    private EffDatedKey getEffDatedKey(Key branchID, EntityRow entityRow) {
      Key fixedID = getFixedId(entityRow);
      if (fixedID == null) {
        return null;
      }
      return new EffDatedKey(branchID, fixedID);
    }

    // Looks up each key in the cache and keeps only rows whose change type is merge base. Keys
    // whose entry is gone, or is not an EntityRow, drop out.
    private List<EntityRow> filterMergeBaseRows(Set<? extends Key> branchIDs) {
      return branchIDs.stream()
          .map(this::getEntityRow)
          .filter(Objects::nonNull)
          .filter(this::isMergeBase)
          .collect(Collectors.toList());
    }

    private EntityRow getEntityRow(Key id) {
      maybeWaitForClearLock();
      Object value = _cacheMap.get(id);
      // The instanceof test also rejects null, so missing entries and non-row entries both give
      // null.
      if (!(value instanceof EntityRow)) {
        return null;
      }

      return (EntityRow) value;
    }

    private boolean isMergeBase(EntityRow entityRow) {
      // The constant is the receiver, so a row with a null change type is simply not a merge base.
      return EffDatedChangeType.TC_MERGE_BASE.equals(getChangeType(entityRow));
    }

    private EffDatedChangeType getChangeType(EntityRow entityRow) {
      return (EffDatedChangeType) entityRow.getColumnValue(EffDated.CHANGETYPE_DYNPROP.get(entityRow.getType()));
    }

    @Override
    public void evictArrays(Key key) {
      evictBean(key);
    }

    @Override
    public Set<Key> getArrayIds(Key containerId, IArrayPropertyInfo arrayPropertyInfo) {
      return getArrayIdsInternal(containerId, arrayPropertyInfo);
    }

    void testPutArrayIds(Key containerId, IArrayPropertyInfo arrayPropertyInfo, Set<Key> ids) {
      _cacheMap.put(containerId, arrayPropertyInfo, ids);
    }
  
    @Override
    public void addArrayId(Key containerId, IArrayPropertyInfo arrayPropertyInfo, Key elemId) {
      if (isCacheable(containerId)){
        addArrayIdInternal(containerId, arrayPropertyInfo, elemId);
      }
    }

    @Override
    public void removeArrayId(Key containerId, IArrayPropertyInfo arrayPropertyInfo, Key elemId) {
      if (isCacheable(containerId)){
        removeArrayIdInternal(containerId, arrayPropertyInfo, elemId);
      }
    }
   
    @Override
    public void addAndRemoveArrayIds(Key containerId, IArrayPropertyInfo array, Set<Key> addedElemIds, Set<Key> removedElemIds) {
      if (isCacheable(containerId)){
        addAndRemoveArrayIdsInternal(containerId, array, addedElemIds, removedElemIds);
      }
    }
    
  // Cacheability follows the key's entity type and its root.
  private static boolean isCacheable(Key key) {
    return isCacheable(key.getType());
  }

  @Override
    public Set<Key> getEffDatedArrayIds(EffDatedKey containerId, IArrayPropertyInfo arrayPropertyInfo) {
      return getArrayIdsInternal(containerId, arrayPropertyInfo);
    }

    @Override
    public void addEffDatedArrayId(EffDatedKey containerId, IArrayPropertyInfo arrayPropertyInfo, Key elemId) {
      if (isCacheable(containerId)){
        addArrayIdInternal(containerId, arrayPropertyInfo, elemId);
      }
    }

    @Override
    public void removeEffDatedArrayId(EffDatedKey containerId, IArrayPropertyInfo arrayPropertyInfo, Key elemId) {
      if (isCacheable(containerId)){
        removeArrayIdInternal(containerId, arrayPropertyInfo, elemId);
      }
    }

    @Override
    public void addAndRemoveEffDatedArrayIds(EffDatedKey containerId, IArrayPropertyInfo array, Set<Key> addedElemIds, Set<Key> removedElemIds) {
      if (isCacheable(containerId)){
        addAndRemoveArrayIdsInternal(containerId, array, addedElemIds, removedElemIds);
      }
    }

    @Override
    public Set<Key> getEffDatedIds(EffDatedKey containerId) {
      maybeWaitForClearLock();
      return (Set<Key>) _cacheMap.get(containerId);
    }
   
    @Override
    public void addEffDatedId(EffDatedKey effDatedKey, Key id) {
      if (isCacheable(effDatedKey)){
        maybeWaitForClearLock();
        Set<Key> ids = (Set<Key>) _cacheMap.get(effDatedKey);
        if (ids != null && !ids.contains(id)) {
          _cacheMap.put(effDatedKey, ImmutableSet.<Key>builder().addAll(ids).add(id).build());
        }
      }
    }
         
    @Override
    public void removeEffDatedId(EffDatedKey effDatedKey, final Key id) {
      if (isCacheable(effDatedKey)){
        maybeWaitForClearLock();
        Set<Key> ids = (Set<Key>) _cacheMap.get(effDatedKey);
        if (ids != null) {
          ImmutableSet<Key> keys = ImmutableSet.<Key>builder().addAll(Iterables.filter(ids, Predicates.not(Predicates.equalTo(id)))).build();
          if(keys.size() != 0){
            _cacheMap.put(effDatedKey, keys);
          }else{
            _cacheMap.remove(effDatedKey);
          }
        }
      }
    }
    
    @Override
    public void evictVersionList(EffDatedKey effDatedKey) {
      maybeWaitForClearLock();
      _cacheMap.remove(effDatedKey);
    }
   
    private static boolean isCacheable(EffDatedKey effDatedKey) {
      // Effdated containers follow the cacheability of their fixed ID's type.
      return isCacheable(effDatedKey.getFixedId());
    }

  private Set<Key> getArrayIdsInternal(Object containerId, IArrayPropertyInfo arrayPropertyInfo) {
      return _cacheMap.get(containerId, arrayPropertyInfo);
    }

    // Only an already cached array set is extended, and only when the ID is new, so a partial set
    // is never created from a single element.
    private void addArrayIdInternal(Object key, IArrayPropertyInfo arrayPropertyInfo, Key elemId) {
      maybeWaitForClearLock();
      Set<Key> ids = _cacheMap.get(key, arrayPropertyInfo);
      if (ids != null && ! ids.contains(elemId)) {
        _cacheMap.put(key, arrayPropertyInfo, ImmutableSet.<Key>builder().addAll(ids).add(elemId).build());
      }
    }

    // Writes a rebuilt set whenever one is cached, even if the ID was absent; an empty result is
    // stored as an empty set rather than removed.
    private void removeArrayIdInternal(Object key, IArrayPropertyInfo arrayPropertyInfo, Key elemId) {
      maybeWaitForClearLock();
      Set<Key> ids = _cacheMap.get(key, arrayPropertyInfo);
      if (ids != null) {
        _cacheMap.put(key, arrayPropertyInfo, ImmutableSet.<Key>builder().addAll(Iterables.filter(ids, Predicates.not(Predicates.equalTo(elemId)))).build());
      }
    }

    // Works on a mutable copy and writes a new immutable set only when something changed. Removal
    // runs after adding, so an ID in both sets ends up absent: {a, b} with added {c} and removed
    // {a, c} gives {b}.
    private void addAndRemoveArrayIdsInternal(Object containerId, IArrayPropertyInfo arrayPropInfo, Set<Key> addedElemIds, Set<Key> removedElemIds) {
      maybeWaitForClearLock();
      Set<Key> ids = _cacheMap.get(containerId, arrayPropInfo);
      if (ids != null) {
        Set<Key> workingSet = new HashSet<Key>(ids);
        boolean addedSomething = workingSet.addAll(addedElemIds);
        boolean removedSomething = workingSet.removeAll(removedElemIds);
        if (addedSomething || removedSomething) {
          ids = ImmutableSet.copyOf(workingSet);
          _cacheMap.put(containerId, arrayPropInfo, ids);
        }
      }
    }

    // A batch from another node is applied and relayed to listeners but not sent on again over the
    // transport.
    private void handleCacheChangeBatch(CacheChangeBatch batch) {
      batch.applyToCache(this);
      notifyListeners(batch);
    }

    @Override
    public int getCacheSize(IEntityType entityType) {
      // The entity type is not used; the whole map's size is returned.
      return getCacheSize();
    }

    public int getCacheSize() {
      return _cacheMap.size();
    }

    @Override
    public int getCacheStaleTimeSeconds(IEntityType entityType) {
      // The map keeps minutes, so seconds are reported as whole minutes times 60.
      return getCacheStaleTimeMinutes() * 60;
    }

    public int getCacheStaleTimeMinutes() {
      return _cacheMap.getStaleTimeInMinutes();
    }

    public void setCacheStaleTimeMinutes(int mins) {
      _cacheMap.setStaleTimeInMinutes(mins);
    }

    @Override
    public void setCacheSize(IEntityType entityType, int maxSize) {
        throw new IllegalStateException("Max size is not applicable");
    }

    public long getMaxCacheSpace() { return _cacheMap.getMaxSpace(); }

    public void setMaxCacheSpace(long maxSpace) { _cacheMap.setMaxSpace(maxSpace); }

    // Integer division truncates, so 1,500 bytes reports as 1 KB.
    public long getMaxCacheSpaceKB() { return _cacheMap.getMaxSpace() / 1024 ; }

    public void setMaxCacheSpaceKB(long maxSpaceKB) { _cacheMap.setMaxSpace(maxSpaceKB * 1024); }

    @Override
    public void setCacheStaleTime(IEntityType entityType, int timeInSeconds) {
      // Zero is allowed and passes through as zero minutes.
      if (timeInSeconds < 0) {
        throw new IllegalArgumentException("Stale time must be >= 0, not: " + timeInSeconds);
      }

      setCacheStaleTime(convertStaleTimeInSecondsToMinutes(timeInSeconds));
    }

    public void setCacheStaleTime(int timeInMinutes) {
      _cacheMap.setStaleTimeInMinutes(timeInMinutes);
    }

  private int convertStaleTimeInSecondsToMinutes(int timeInSeconds) {
      // Rounds up to whole minutes: 61 s gives 1 + 1 = 2, 60 s gives exactly 1, and 59 s gives 0 +
      // 1 = 1.
      return (timeInSeconds / 60) + (((timeInSeconds % 60) > 0) ? 1 : 0);
    }

    @Override
    public CacheStatistics getCacheStatistics(IEntityType entityType) {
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

    @Override
    public Iterable<? extends CacheStatistics> getRowCacheStatistics() {
      return Collections.emptyList();
    }

    @Override
    public Iterable<? extends CacheStatistics> getArrayCacheStatistics() {
      return Collections.emptyList();
    }

    @Override
    public void resetCacheStatistics() {
      for (final GlobalCacheListener listener : _listeners) {
        listener.resetStatistics();
      }
    }

    @Override
    public void addListener(GlobalCacheListener listener) {
      _listeners.add(listener);
    }

    @Override
    public boolean isListener(GlobalCacheListener listener) {
      return _listeners.contains(listener);
    }

    @Override
    public void removeListener(GlobalCacheListener listener) {
      _listeners.remove(listener);
    }

    private void notifyListeners(CacheChangeBatch batch) {
      // Listeners are called on the notifying thread, one after another, over a snapshot of the
      // list.
      for (final GlobalCacheListener listener : _listeners) {
        listener.cacheChanged(batch);
      }
    }

    // Returns false on a miss. On a hit the bean's data object is refreshed from the cached row
    // and true is returned.
    boolean refreshBean(Versionable bean) {
      maybeWaitForClearLock();
      EntityRow row = (EntityRow) _cacheMap.get(bean.getID());
      if (row == null) {
        return false;
      }
      asBeanInternal(bean).refreshDataObject(row);
      return true;
    }

    @VisibleForTesting
    BeanInternal asBeanInternal(Versionable bean) {
      return InternalMethods.asBeanInternal(bean);
    }

    /*
     * Essentially a caching wrapper around the underlying EntitySource and its functionality encapsulated, delegated
     * below.
     */

    @Override
    public Set<Key> loadArrayIds(final Key key, final IArrayPropertyInfo arrayPropertyInfo) {
      // Yields null if the loader left the key out of its result map.
      return loadArrayIds(ImmutableSet.of(key), arrayPropertyInfo).get(key);
    }

    @Override
    public Map<Key, Set<Key>> loadArrayIds(Set<Key> ids, IArrayPropertyInfo arrayInfo) {
      return loadArrayIds(ids, arrayInfo, _loadArrayIds);
    }

    @Override
    public Set<Key> loadEffDatedArrayIds(EffDatedKey key, IArrayPropertyInfo arrayPropertyInfo) {
      return loadEffDatedArrayIds(ImmutableSet.of(key), arrayPropertyInfo).get(key);
    }

    @Override
    public Map<EffDatedKey, Set<Key>> loadEffDatedArrayIds(Set<EffDatedKey> parentKeys, IArrayPropertyInfo arrayInfo) {
      return loadArrayIds(parentKeys, arrayInfo, _loadEffDatedArrayIds);
    }

    // For a cacheable owner type, cached sets are used and only the misses are passed to the
    // loader, whose results are cached and merged in. For other owner types every ID goes straight
    // to the loader and nothing is cached. Example: IDs {p, q} with only p cached loads q alone
    // and returns both.
    private <T> Map<T, Set<Key>> loadArrayIds(Set<T> ids, IArrayPropertyInfo arrayInfo, F2<Set<T>, IArrayPropertyInfo, Map<T, Set<Key>>> loader) {
      Map<T, Set<Key>> result = Maps.newHashMap();
      if (isCacheable(arrayInfo.getOwnersType_Entity())){
        maybeWaitForClearLock();
        Set<T> notInCache = Sets.newHashSet();
        // First, populate the result map with entries found in the cache
        for (T id : ids) {
          Set<Key> cacheEntry = getArrayIdsInternal(id, arrayInfo);
          if (cacheEntry != null) {
            result.put(id, cacheEntry);
          } else {
            notInCache.add(id);
          }
        }
        // Then load the remaining entries through the loader and cache them
        Map<T, Set<Key>> loaded = loader.apply(notInCache, arrayInfo);
        for (Map.Entry<T, Set<Key>> entry : loaded.entrySet()) {
          _cacheMap.put(entry.getKey(), arrayInfo, entry.getValue());
        }
        result.putAll(loaded);
      } else {
        result = loader.apply(ids, arrayInfo);
      }
      return result;
    }

    @Override
    public Set<Key> loadEffDatedIds(EffDatedKey key) {
      return loadEffDatedIds(ImmutableList.of(key)).get(key);
    }

    // An empty key collection returns an empty map without reaching the source. Unlike array
    // loads, cacheability is checked per loaded key, so cacheable and non-cacheable keys can be
    // mixed in one call.
    @Override
    public Map<EffDatedKey, Set<Key>> loadEffDatedIds(Collection<EffDatedKey> keys) {
      Map<EffDatedKey, Set<Key>> result = Maps.newHashMap();
      if (!keys.isEmpty()) {
        maybeWaitForClearLock();
        Set<EffDatedKey> notInCache = Sets.newHashSet();
        for (EffDatedKey key : keys) {
          Set<Key> cacheEntry = (Set<Key>) _cacheMap.get(key);
          if (cacheEntry != null) {
            result.put(key, cacheEntry);
          } else {
            notInCache.add(key);
          }
        }
        Map<EffDatedKey, Set<Key>> loaded = _entitySource.loadEffDatedIds(notInCache);
        for (Map.Entry<EffDatedKey, Set<Key>> entry : loaded.entrySet()) {
          EffDatedKey key = entry.getKey();
          if (isCacheable(key)){
            _cacheMap.put(key, entry.getValue());
          }
        }
        result.putAll(loaded);
      }
      return result;
    }

    @Override
    public KeyableBean loadBean(Key id) {
      KeyableBean bean = getBean(id);
      if (bean == null) {
        bean = _entitySource.loadBean(id);
        addBeanToCache(bean);
      }
      return bean;
    }

    @Override
    public List loadBeans(Collection ids) {
      final int size = ids.size();
      List<Key> notInCache = null;
      List<KeyableBean> results = new ArrayList<>(size);
      for (Key id : (Collection<Key>) ids) {
        KeyableBean bean = getBean(id);
        if (bean != null) {
          results.add(bean);
        } else {
          if (notInCache == null) {
            notInCache = new ArrayList<>();
          }
          notInCache.add(id);
        }
      }
      if (notInCache != null) {
        List<KeyableBean> beansFromDatabase = _entitySource.loadBeans(notInCache);
        results.addAll(beansFromDatabase);
        addBeansToCache(beansFromDatabase);
      }
      return results;
    }

    @Override
    public Collection refreshBeans(Collection beans) {
      List<KeyableBean> notInCache = null;
      for (KeyableBean bean : (Collection<KeyableBean>) beans) {
        if (!(bean instanceof Versionable) || !refreshBean((Versionable) bean)) {
          if (notInCache == null) {
            notInCache = new ArrayList<>();
          }
          notInCache.add(bean);
        }
      }
      Collection<KeyableBean> retVal = Collections.emptyList();
      if (notInCache != null) {
        retVal = _entitySource.refreshBeans(notInCache);
        for (KeyableBean keyableBean : retVal) {
          notInCache.remove(keyableBean);
        }
        addBeansToCache(notInCache);
      }
      return retVal;
    }


  /**
   * As we add cache entries we update the branch to eff-dated cache entry mapping.
   */
    @Override
    public void addedEntry(CacheEntry entry) {
      // Records a newly cached effdated row under its branch ID; array and version-list entries,
      // whose keys are not plain Keys, are ignored.
      maybeWaitForClearLock();
      Object cacheMapKey = entry.getKey();
      if (cacheMapKey instanceof Key) {
        Key key = (Key) cacheMapKey;
        EntityRow row = (EntityRow) entry.getValue(null);
        if (row != null && InternalMethods.asIEntityTypeInternal(key.getType()).isEffDated()) {
            Key branchId = getBranchId(row);
            HashSet<Key> ids = _keysByBranchId.get(branchId);
            if (ids == null) {
              ids = new HashSet<>();
              // Two threads can both see no set; putIfAbsent keeps the first one stored, and the
              // loser adopts it so no key is lost.
              HashSet<Key> keys = _keysByBranchId.putIfAbsent(branchId, ids);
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
   * As we remove cache entries from the map inside the cache we remove the eff-dated cache entry from the branch to
   * eff-dated cache entry mapping.
   */
    @Override
    public void removedEntry(CacheEntry entry) {
      // Removes an evicted effdated row from its branch's set. An emptied set is dropped from the
      // index while its monitor is held.
      maybeWaitForClearLock();
      Object cacheMapKey = entry.getKey();
      if (cacheMapKey instanceof Key) {
        Key key = (Key) cacheMapKey;
        EntityRow row = (EntityRow) entry.getValue(null);
        if (row != null && InternalMethods.asIEntityTypeInternal(key.getType()).isEffDated()) {
          Key branchId = getBranchId(row);
          HashSet<Key> ids = _keysByBranchId.get(branchId);
          if (ids != null) {
            synchronized (ids) {
              ids.remove(key);
              if (ids.isEmpty()) {
                _keysByBranchId.remove(branchId);
              }
            }
          }
        }
      }
    }

}
