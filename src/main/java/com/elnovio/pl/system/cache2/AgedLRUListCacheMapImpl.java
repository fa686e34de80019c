/*
 * A size-bounded concurrent cache that pairs a ConcurrentHashMap for lookup with a ring of doubly
 * linked lists, one per minute of age. A put or a hit links or moves an entry in front of a random
 * marker in the current age's list. Once a minute the Reaper gives the oldest slot a fresh list,
 * makes it current and evicts everything from the list it replaced. When the byte total reaches
 * the maximum, compact evicts from the oldest non-null list first. Reap, clear, compact and
 * whatIsInTheCache take the shared reaper lock, while gets, puts and removes run without it unless
 * a put must compact.
 */
package com.elnovio.pl.system.cache2;

import com.elnovio.commons.util.MutableReference;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.random.GlobalRandomSource;

import entity.CacheStatisticsRollupSnapshot;

import gw.api.locale.DisplayKey;
import gw.entity.IArrayPropertyInfo;
import gw.pl.persistence.core.Key;
import gw.pl.persistence.core.effdate.EffDatedKey;
import gw.pl.util.ArgCheck;
import gw.pl.util.StaticInt;

import java.util.HashMap;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 *
 * <ul>
 *   <li> Supports concurrent puts/removes/gets.
 *   <li> The aging algorithm is approximate.  Age is kept in minutes by the
 *   <li> reaper (essentially an array of N doubly linked lists, one per age).
 *   <li> Each element records the age of the doubly linked list it is in.
 *   <li> There are 32 markers on each list.
 *   <li> When an entry is put, it is inserted before a randomly chosen marker
 *   <li> of the current age's list.
 * </ul>
 */
final class AgedLRUListCacheMapImpl implements CacheMap {

  /**
   * Each age list holds this many marker nodes, so inserts are spread over 32 points in the list
   * instead of one end. The map's concurrency level is set to the same number.
   */
  private static final int NUM_MARKERS = 32;

  /**
   * A value of zero turns the cache off: put, array put and remove then return null at once.
   */
  private final AtomicLong _maxSpaceInBytes = new AtomicLong();
  /**
   * Sum of getSize() over accounted entries. It grows when a new entry is linked or an entry's
   * value changes size, and shrinks when an entry leaves the map.
   */
  private final AtomicLong _currentSpace;
  private int _staleTimeInMinutes;
  private final int _reapingTimeInMinutes;
  private final int _activeTimeInMinutes;
  private final CentipedeCacheStatistics _statistics;
  private ConcurrentHashMap<Object, CacheEntry> _map;
  /**
   * Ring of age lists indexed by age slot, whose length equals the reaping time in minutes. A slot
   * is null until first initialized, or after compaction emptied it.
   */
  private final ConcurrentDoublyLinkedList[] _leastUsedListPerAge;   // least used at head, most
  // recent at tail
  private volatile MarkerNode[] _markerNodes;
  /**
   * Slot of the youngest list; the next slot, modulo the ring length, holds the oldest.
   */
  private volatile byte _currentAgeIndex; // index of the list for the current age
  private Timer _reaperTimer;
  private final Reaper _reaper;
  private final Lock _reaperLock;
  private final CacheMapChangeListener _listener;
  /**
   * Wall-clock millis of the last "full but nothing to evict" warning, or -1 before the first one.
   */
  private final AtomicLong _lastTimeWarnCacheFull = new AtomicLong(-1);

  public AgedLRUListCacheMapImpl(CacheMapChangeListener listener, int reapingTimeInMinutes,
                                 int activeTimeInMinutes, int statisticsWindowInMinutes,
                                 boolean collectDetailedStats, Lock reaperLock) {
    // Defaults are 104857600 bytes (100 * 1024 * 1024) and a stale time of 120 minutes.
    this(listener, 104857600L, 120,
        reapingTimeInMinutes, activeTimeInMinutes, statisticsWindowInMinutes, collectDetailedStats,
        reaperLock);
  }

  AgedLRUListCacheMapImpl(int reapingTimeInMinutes, int activeTimeInMinutes,
                          int statisticsWindowInMinutes, boolean collectDetailedStats) {
    this(NULL_LISTENER, reapingTimeInMinutes, activeTimeInMinutes, statisticsWindowInMinutes,
        collectDetailedStats, new ReentrantLock());
  }

  AgedLRUListCacheMapImpl(long maxSpaceInBytes) {
    // Fixed settings: 120-minute stale time, 15-minute reaping, 5-minute active time and a
    // 30-minute statistics window, with detailed statistics on.
    this(NULL_LISTENER, maxSpaceInBytes, 120, 15,
        5, 30, true, new ReentrantLock());
  }

  private AgedLRUListCacheMapImpl(CacheMapChangeListener listener,
                                  long maxSpaceInBytes,
                                  int staleTimeoutInMinutes,
                                  int reapingTimeInMinutes,
                                  int activeTimeInMinutes,
                                  int statisticsWindowInMinutes,
                                  boolean collectDetailedStats,
                                  Lock reaperLock) {
    ArgCheck.nonNull(listener, "listener");
    _listener = listener;
    setMaxSpaceInternal(maxSpaceInBytes);
    _currentSpace = new AtomicLong(0);
    // _reapingTimeInMinutes is still 0 here, so only the 127 cap in this call can fail; the
    // relation to the reaping time is checked on the following lines.
    setStaleTimeInMinutes(staleTimeoutInMinutes);
    // Together these checks require 1 <= active <= reaping <= stale <= 127.
    if (reapingTimeInMinutes < 1) {
      throw new IllegalArgumentException("Reaping time must be >= 1, not: " + reapingTimeInMinutes);
    }
    if (reapingTimeInMinutes > _staleTimeInMinutes) {
      throw new IllegalArgumentException("Reaping time cannot be greater than the stale time of " +
          _staleTimeInMinutes + ", not: " + reapingTimeInMinutes);
    }
    _reapingTimeInMinutes = reapingTimeInMinutes;
    if (activeTimeInMinutes < 1) {
      throw new IllegalArgumentException("Active time must be >= 1, not: " + activeTimeInMinutes);
    }
    if (activeTimeInMinutes > _reapingTimeInMinutes) {
      throw new IllegalArgumentException("Active time cannot be greater than the reaping time of " +
          _reapingTimeInMinutes + ", not: " + activeTimeInMinutes);
    }
    _activeTimeInMinutes = activeTimeInMinutes;
    final int initialSize = 100000;
    _map = new ConcurrentHashMap<>(initialSize, 0.75f, NUM_MARKERS);
    // One slot per reaping minute, because the Reaper turns the ring once per timer run. Reaping
    // 15 gives slots 0..14 and starts at 14, so slot 0 is oldest. The byte cast holds because
    // reaping is at most 127.
    int numAgePeriodsToTrack = reapingTimeInMinutes;
    _leastUsedListPerAge = new ConcurrentDoublyLinkedList[numAgePeriodsToTrack];
    _currentAgeIndex = (byte) (numAgePeriodsToTrack - 1);
    // Only the current slot gets a list; the other slots stay null until the Reaper reaches them,
    // and findAgeToCompact and reap both accept null slots.
    initializeAge(_currentAgeIndex);
    _reaper = new Reaper();
    _reaperLock = reaperLock;
    _statistics = new CentipedeCacheStatistics(_reaper, statisticsWindowInMinutes, collectDetailedStats);
  }

  /**
   * Called internally and only while holding the _reaperLock.
   *
   * @param ageIndex - index of the age bucket to initialize
   *
   * @return the old list - if there was one.
   */
  private ConcurrentDoublyLinkedList initializeAge(final byte ageIndex) {
    // The fresh list holds only markers tagged with ageIndex. The markers are published before the
    // list is swapped into the slot and before the caller advances _currentAgeIndex. In that gap,
    // puts can record the new slot's age while the current index still names the old one. clear
    // discards the returned list; Reaper.reap drains it.
    ConcurrentDoublyLinkedList list = new ConcurrentDoublyLinkedList();
    final MarkerNode[] markerNodes = new MarkerNode[NUM_MARKERS];
    for (int i = 0; i < markerNodes.length; i++) {
      markerNodes[i] = new MarkerNode(i, ageIndex);
      list.add(markerNodes[i], _reaper);
    }
    _markerNodes = markerNodes; // this transition is not atomic
    ConcurrentDoublyLinkedList previousList = _leastUsedListPerAge[ageIndex];
    _leastUsedListPerAge[ageIndex] = list;
    return previousList;
  }

  /**
   * @return the stats collector
   */
  CentipedeCacheStatistics getStatistics() {
    return _statistics;
  }

  /**
   * Start reaper (background) threads.
   */
  public void startBackgroundThreads() {
    // Cancelling any existing timer first keeps repeated starts from running two reapers.
    stopBackgroundThreads();
    _reaperTimer = new Timer("Global cache reaper", true);
    // The Timer is a daemon. The first reap runs after one minute, then one runs every minute,
    // which makes each age slot one minute wide.
    _reaperTimer.scheduleAtFixedRate(_reaper.createTimerTask(), 60L * 1000, 60 * 1000);
  }

  /**
   * Stop reaper (background) threads.
   */
  public void stopBackgroundThreads() {
    if (_reaperTimer != null) {
      _reaperTimer.cancel();
      _reaperTimer = null;
    }
    stopStatistics();
  }

  /**
   * Stop the stat reaper thread.
   */
  void stopStatistics() {
    _statistics.stopStatistics();
  }

  /**
   * @return the virtual clock we're using.
   */
  public ICacheClockTicker getCacheClockTicker() {
    return _reaper;
  }

  private byte getOldestAgeIndex() {
    return getOldestAgeIndex(_currentAgeIndex);
  }

  private byte getOldestAgeIndex(final byte currentAgeIndex) {
    return getOldestAgeIndex(_leastUsedListPerAge.length, currentAgeIndex);
  }

  static byte getOldestAgeIndex(final int numAgePeriods, final byte currentAgeIndex) {
    // With 15 periods, current 14 gives 0 and current 3 gives 4.
    return (byte) ((currentAgeIndex + 1) % numAgePeriods);
  }

  public Object get(Object key) {
    CacheEntry result = getItemInternal(key);
    if (result != null) {
      // The reaper is passed as the cache clock the entry is read against.
      return result.getValue(_reaper);
    } else {
      return null;
    }
  }

  public Set<Key> get(Object key, IArrayPropertyInfo arrayPropertyInfo) {
    CacheEntry result = getItemInternal(key);
    if (result != null) {
      return result.getArrayValue(arrayPropertyInfo, _reaper);
    } else {
      return null;
    }
  }

  /**
   * see contract on superclass
   * <p/>
   * There is a potentially big race condition here.  However, since evicted maps are
   * "GC ready" eventually, we won't run out of memory, even if we add to map A a key/value
   * while evicting map A (even though it's no longer used).
   */
  public Object put(Object key, Object value) {
    if (isCacheOff()) {
      return null;
    }
    // An existing entry is updated in place and touched, without any space check.
    CacheEntry old = _map.get(key);
    if (old == null) {
      CacheEntry e = new CacheEntry(key, value);
      // putIfAbsent decides a race between two puts of the same key; only the winner links the
      // entry and counts its size.
      old = _map.putIfAbsent(key, e);
      if (old == null) {
        // The entry's age is taken from the chosen marker rather than from _currentAgeIndex, so it
        // names the list the entry is actually linked into.
        MarkerNode markerNode = getRandomMarker();
        e.setAge(markerNode.getAge());
        // The new entry's size is not yet in _currentSpace, so fullness is judged on the space
        // used before it.
        if (isCacheFull()) {
          _statistics.incrementNumInsertsWhenCacheHitMax();
          boolean moreToCompact = true;
          // Each compact() returning true has evicted one entry. It returns false when no list is
          // left to evict from, or when another thread already brought the space below the
          // maximum.
          while (isCacheFull()) {
            if (!compact()) {
              moreToCompact = false;
              break;
            }
          }
          if (moreToCompact) {
            ConcurrentDoublyLinkedList.addBefore(e, markerNode, _reaper);
            _currentSpace.addAndGet(e.getSize());
            _listener.addedEntry(e);
            return null;
          } else {
            // The entry is already in the map, so it is taken back out. It was never linked or
            // counted, so space and the listener are left alone.
            _map.remove(key);
            return null;
          }
        } else {
          ConcurrentDoublyLinkedList.addBefore(e, markerNode, _reaper);
          _currentSpace.addAndGet(e.getSize());
          _listener.addedEntry(e);
          return null;
        }
      } else {
        // someone just beat us
        return updateValue(old, value, false);
      }
    } else {
      return updateValue(old, value, true);
    }
  }

  /**
   * Update an existing value
   *
   * @param old   - a CacheEntry
   * @param value - the value of the cache entry
   * @param touch - whether or not touch the node
   */
  private Object updateValue(CacheEntry old, Object value, boolean touch) {
    int oldSize = old.getSize();
    Object oldValue = old.getValue(_reaper);
    old.updateValue(value, _reaper);
    int newSize = old.getSize();
    // For example, a size going from 200 to 260 adds 60 to _currentSpace.
    int delta = newSize - oldSize;
    if (delta != 0) {
      _currentSpace.addAndGet(delta);
      assert _currentSpace.get() > 0;
    }
    if (oldValue == null) {
      // previous value for this key was evicted.
      _listener.addedEntry(old);
    }
    if (touch) {
      touchNode(old);
    }
    return oldValue;
  }

  public Object put(Object key, IArrayPropertyInfo arrayPropertyInfo, Set<Key> array) {
    if (isCacheOff()) {
      return null;
    }
    CacheEntry old = _map.get(key);
    if (old == null) {
      // delegate
      put(key, null);
      old = _map.get(key);
    }
    if (old == null) {
      // likely because the cache is full
      return null;
    }
    return updateValue(old, arrayPropertyInfo, array, true);
  }

  private Object updateValue(CacheEntry old, IArrayPropertyInfo arrayPropertyInfo,
                             Set<Key> array, boolean touch) {
    int oldSize = old.getSize();
    Object oldValue = old.getArrayValue(arrayPropertyInfo, _reaper);
    old.updateValue(arrayPropertyInfo, array, _reaper);
    int newSize = old.getSize();
    int delta = newSize - oldSize;
    if (delta != 0) {
      _currentSpace.addAndGet(delta);
      assert _currentSpace.get() > 0;
    }
    if (touch) {
      touchNode(old);
    }
    return oldValue;
  }

  public Object remove(Object key) {
    if (isCacheOff()) {
      return null;
    }
    // Unlike get, remove leaves hit and miss statistics unchanged.
    final CacheEntry removed = removeInternal(key);
    return removed != null
        ? removed.getValue(_reaper)
        : null;
  }


  private CacheEntry getItemInternal(Object key) {
    CacheEntry result = _map.get(key);
    if (result != null) {
      // A stale entry counts as a miss and is unlinked at once rather than waiting for the Reaper.
      if (result.isStale(_reaper, _staleTimeInMinutes)) {
        _statistics.incrementNumMisses(key);
        removeInternal(result);
        result = null;
      } else {
        _statistics.incrementNumHits();
        touchNode(result);
      }
    } else {
      _statistics.incrementNumMisses(key);
    }
    return result;
  }

  private void touchNode(CacheEntry old) {
    // Hits on entries already in the current list cost no list work. Moving an entry into the
    // current list is what keeps it from being reaped, since reap drains a slot only after a full
    // turn of the ring.
    if (old.getAge() != _currentAgeIndex) {
      MarkerNode markerNode = getRandomMarker();
      ConcurrentDoublyLinkedList.move(old, markerNode, _reaper);
      old.setAge(markerNode.getAge());
    }
  }

  private MarkerNode getRandomMarker() {
    return _markerNodes[GlobalRandomSource.GW_RANDOM.nextInt(NUM_MARKERS)];
  }

  /**
   * Space is subtracted whenever this call took the key out of the map. The listener is told only
   * if the unlink also succeeded here.
   */
  private CacheEntry removeInternal(Object key) {
    CacheEntry e = _map.remove(key);
    if (e != null) {
      int oldSize = e.getSize();
      _currentSpace.addAndGet(-oldSize);
      if (ConcurrentDoublyLinkedList.remove(e)) {
        _listener.removedEntry(e);
      }
    }
    return e;
  }

  /**
   * Map removal and unlinking are independent here. If another thread already took the key out of
   * the map, the entry can still be unlinked without subtracting its size twice.
   */
  private boolean removeInternal(CacheEntry entry) {
    final CacheEntry cacheEntry = _map.remove(entry.getKey());
    if (cacheEntry != null) {
      int oldSize = cacheEntry.getSize();
      _currentSpace.addAndGet(-oldSize);
    }
    final boolean removed = ConcurrentDoublyLinkedList.remove(entry);
    if (removed) {
      _listener.removedEntry(entry);
    }
    return removed;
  }

  /**
   * see contract on superclass
   */
  public void clear() {
    try {
      _reaperLock.lock();
      // kill the lists, including all their entries, and re-init age for each list
      for (ConcurrentDoublyLinkedList ignored : _leastUsedListPerAge) {
        initializeAge(getOldestAgeIndex());
        advanceAge();
      }
      _map.clear();
      _currentSpace.set(0);
      _statistics.resetStatistics();
    } finally {
      _reaperLock.unlock();
    }
  }

  /**
   * see contract on superclass
   */
  public int size() {
    return _map.size();
  }

  /**
   * see contract on superclass
   */
  public long space() {
    return _currentSpace.get();
  }

  /**
   * see contract on superclass
   */
  public void setMaxSpace(final long max) {
    setMaxSpaceInternal(max);
    // After the maximum changes, entries are evicted until the cache fits or compaction reports
    // false.
    while (isCacheFull() && compact()) {
    }
  }

  private void setMaxSpaceInternal(long max) {
    if (max < 0) {
      throw new IllegalArgumentException("max space must be >= 0, not: " + max);
    }
    _maxSpaceInBytes.set(max);
  }

  /**
   * see contract on superclass
   */
  public boolean isCacheFull() {
    // Because the test is >=, a maximum of 0 always counts as full.
    return space() >= _maxSpaceInBytes.get();
  }

  private boolean isCacheOff() {
    return _maxSpaceInBytes.get() == 0;
  }

  /**
   * see contract on superclass
   */
  public int getMaxSize() {
    // This cache is bounded by bytes, not by entry count.
    throw new IllegalStateException("Max size is not applicable");
  }

  /**
   * see contract on superclass
   */
  public long getMaxSpace() {
    return _maxSpaceInBytes.get();
  }

  /**
   * see contract on superclass
   */
  public void setStaleTimeInMinutes(int mins) {
    if (mins < _reapingTimeInMinutes) {
      throw new IllegalArgumentException("Stale time cannot be less than reaping time of " +
          _reapingTimeInMinutes + ": " + mins);
    }
    // 127 is Byte.MAX_VALUE, the largest value of the reaper's byte tick.
    if (mins > 127) {
      throw new IllegalArgumentException("Stale time cannot be greater than 127 (for optimum performance)");
    }
    _staleTimeInMinutes = mins;
  }

  /**
   * see contract on superclass
   */
  public int getStaleTimeInMinutes() {
    return _staleTimeInMinutes;
  }

  /**
   * see contract on superclass
   */
  public int getReapingTimeInMinutes() {
    return _reapingTimeInMinutes;
  }

  /**
   * see contract on superclass
   */
  public int getActiveTimeInMinutes() {
    return _activeTimeInMinutes;
  }

  /**
   * see contract on superclass
   */
  public CacheStatisticsSnapshot[] getStatisticsSnapshots() {
    return _statistics.getStatisticsSnapshots(size(), space(),
        _currentAgeIndex, _leastUsedListPerAge);
  }

  /**
   * see contract on superclass
   */
  public CacheStatisticsRollupSnapshot[][] getLastRetentionPeriodRollup() {
    return _statistics.getLastRetentionPeriodRollup();
  }

  /**
   * see contract on superclass
   */
  public CacheStatisticsRollupSnapshot[] getTodayRollup() {
    return _statistics.getTodayRollup();
  }

  /**
   * see contract on superclass
   */
  public HashMap<String, MutableReference<Integer>>[] whatIsInTheCache() {
    // this is only for diagnostics
    final HashMap<String, MutableReference<Integer>>[] mutableResultMaps =
        new HashMap[_reapingTimeInMinutes];
    try {
      _reaperLock.lock();
      // Slots are walked from oldest to newest while the result is filled from its last index
      // down, so index 0 holds the current age. With length 3 and current 1, slots 2, 0 and 1 go
      // to results 2, 1 and 0.
      byte index = getOldestAgeIndex(mutableResultMaps.length, _currentAgeIndex);
      for (int i = _reapingTimeInMinutes - 1; i >= 0; i--) {
        final HashMap<String, MutableReference<Integer>> map =
            new HashMap<>();
        final ConcurrentDoublyLinkedList list = _leastUsedListPerAge[index];
        if (list != null) {
          list.traverseFromRightToLeftWithLocking(node -> {
            // Markers are skipped, and entries are counted per description.
            if (node instanceof CacheEntry) {
              CacheEntry cacheEntry = (CacheEntry) node;
              final String desc = describeCacheEntry(cacheEntry);
              MutableReference<Integer> count = map.get(desc);
              if (count == null) {
                map.put(desc, new MutableReference<>(StaticInt.get(1)));
              } else {
                count.set(StaticInt.inc(count.get()));
              }
            }
            return true;
          });
        }
        mutableResultMaps[i] = map;
        index = getOldestAgeIndex(mutableResultMaps.length, index);
      }
    } finally {
      _reaperLock.unlock();
    }
    return mutableResultMaps;
  }

  private String describeCacheEntry(CacheEntry cacheEntry) {
    final Object objKey = cacheEntry.getKey();
    // Entries are grouped by type: a Key by its root type, an EffDatedKey by its fixed-id and
    // branch-id types joined with a comma, anything else by toString.
    if (objKey instanceof Key) {
      Key key = (Key) objKey;
      return key.getRootType().getRelativeName();
    } else if (objKey instanceof EffDatedKey) {
      EffDatedKey key = (EffDatedKey) objKey;
      return key.getFixedId().getType().getRelativeName() + "," +
          key.getBranchId().getType().getRelativeName();
    } else {
      return objKey.toString();
    }
  }

  private boolean compact() {
    try {
      // Under the lock, each pass re-checks fullness and evicts from the oldest non-null slot
      // until one entry has been removed.
      boolean done = false;
      _reaperLock.lock();
      while (!done) {
        if (!isCacheFull()) {
          return false;
        }
        final byte ageIndexToCompact = findAgeToCompact(_leastUsedListPerAge,
            _currentAgeIndex);
        if (ageIndexToCompact < 0) {
          _statistics.incrementNumTimesNoneToEvictWhenFull();
          // The counter rises on every such failure, but the log warning is limited to one per 60
          // seconds. The initial -1 lets the first warning through.
          final long lastTimeWarnCacheFull = _lastTimeWarnCacheFull.get();
          if (lastTimeWarnCacheFull >= 0 &&
              System.currentTimeMillis() - lastTimeWarnCacheFull <= 60 * 1000) {
            return false; // don't bother reporting too often...
          }
          _lastTimeWarnCacheFull.set(System.currentTimeMillis());
          PLLoggerCategory.GLOBAL_CACHE
              .warn(DisplayKey.get("Java.Cache.GlobalCache.FullButCouldNotRemoveAny"));
          return false;
        }
        final ConcurrentDoublyLinkedList foundList = _leastUsedListPerAge[ageIndexToCompact];
        // In compaction mode removeSingle steps past markers instead of unlinking them.
        done = removeSingle(foundList, false);
        if (foundList.isEmpty()) {
          // let someone else initialize a new list at this index...
          _leastUsedListPerAge[ageIndexToCompact] = null;
        }
        if (done) {
          // if we evicted from a list at or after the earliest age bucket that would
          // be considered "active", then it's an active evict.
          if (CDLLNode.elapsedTicks(_currentAgeIndex, ageIndexToCompact,
              _leastUsedListPerAge.length) <= _activeTimeInMinutes) {
            _statistics.incrementNumEvictsWithinActiveTime();
          }
        }
      }
      return true;
    } finally {
      _reaperLock.unlock();
    }
  }

  /**
   * Can't be called when not holding the _reaperLock.  (This condition is not enforced.)
   *
   * @return - the index/age-bucket of a list to compact
   */
  static byte findAgeToCompact(final ConcurrentDoublyLinkedList[] leastUsedListPerAge,
                               final byte currentAgeIndex) {
    // Steps forward from the slot after the current one, oldest first, to the first non-null list;
    // the current slot is never returned. With length 4, current 1 and slots 2 and 3 null, it
    // checks 2, 3 and then 0, and returns 0. If every other slot is null, it returns -1.
    byte nextAgeIndex = currentAgeIndex;
    do {
      nextAgeIndex = getOldestAgeIndex(leastUsedListPerAge.length, nextAgeIndex);
    } while (leastUsedListPerAge[nextAgeIndex] == null && nextAgeIndex != currentAgeIndex);
    return nextAgeIndex == currentAgeIndex
        ? (byte) -1 // nothing to evict...
        : nextAgeIndex;

  }

  private void reap(ConcurrentDoublyLinkedList list) {
    // With isReaping set, markers are unlinked too, which is what lets the list become empty and
    // the loop end.
    while (!list.isEmpty()) {
      removeSingle(list, true);
    }
  }

  private boolean removeSingle(ConcurrentDoublyLinkedList list, boolean isReaping) {
    boolean foundCacheEntry = false;
    // The scan starts at the head. A null node, or one no longer in this list because it was moved
    // or removed concurrently, restarts the scan from the head.
    boolean done = list.isEmpty();
    CDLLNode someNode = list.getFirst();
    while (!done) {
      if (someNode != null && someNode.isInList(list)) {
        if (someNode instanceof CacheEntry) {
          CacheEntry entry = (CacheEntry) someNode;
          // Only a removal done by this call is counted. foundCacheEntry is set either way, so the
          // result is also true when another thread removed the entry first.
          if (removeInternal(entry)) {
            if (isReaping) {
              _statistics.incrementNumEvictsDueToReaping(entry);
            } else {
              _statistics.incrementNumEvictsBecauseCacheIsFull(entry);
            }
          }
          foundCacheEntry = true;
          done = true;
        } else {
          assert someNode instanceof MarkerNode;
          if (isReaping) {
            ConcurrentDoublyLinkedList.remove(someNode);
          } else {
            someNode = someNode.getNext();
          }
          done = list.isEmpty();
        }
      } else {
        someNode = list.getFirst();
      }
    }
    return foundCacheEntry;
  }

  public void advanceAge() {
    // Has no locking of its own; clear and Reaper.reap call it while holding the reaper lock.
    _currentAgeIndex = getOldestAgeIndex();
  }

  void runReaperForTesting() {
    _reaper.reap();
  }

  void setupHistoricalDataForManualTesting() {
    // sometimes you really just want to look at the appearance of the debug output.
    _statistics.genDataForManualTesting();
    _statistics.slideStatisticsWindow(
        size(), space(), _currentAgeIndex, _leastUsedListPerAge);
  }

  private static final class MarkerNode extends CDLLNode {

    /**
     * Read only by toString.
     */
    private final int _index; // for debugging
    private final byte _age;

    public MarkerNode(int index, byte age) {
      _index = index;
      _age = age;
    }

    public byte getAge() {
      return _age;
    }

    public String toString() {
      return "Marker " + _index;
    }
  }

  final class Reaper implements ICacheClockTicker {

    /**
     * Cache clock passed to entries; being a byte, it wraps from 127 to -128.
     */
    private volatile byte _currentTick = 0;

    public void reap() {
      final CacheStatisticsRollupSnapshot ignore =
          new CacheStatisticsRollupSnapshot(new EntityBundleImpl());
      ignore.setServerId("ignore");
      try {
        _reaperLock.lock();
        // Statistics are sampled before the ring turns.
        _statistics.slideStatisticsWindow(size(), space(), _currentAgeIndex,
            _leastUsedListPerAge);
        ConcurrentDoublyLinkedList itemsPastEviction =
            initializeAge(getOldestAgeIndex());
        advanceTickForTesting();
        // The old list is null when the slot was never populated or compaction had emptied it.
        if (itemsPastEviction != null) {
          AgedLRUListCacheMapImpl.this.reap(itemsPastEviction);
        }
      } finally {
        _reaperLock.unlock();
      }
    }

    public TimerTask createTimerTask() {
      return new TimerTask() {
        public void run() {
          try {
            reap();
          } catch (Throwable t) {
            PLLoggerCategory.SERVER.error(
                "Unexpected error while in global cache reaper thread: " +
                    t.getMessage(), t);

          }
        }
      };
    }

    public byte getCurrentTick() {
      return _currentTick;
    }

    public void advanceTickForTesting() {
      // The tick and the current age advance together; reap calls this on every run.
      _currentTick++;
      advanceAge();
    }

    public long getAbsoluteTime() {
      // Wall-clock time, separate from the byte tick.
      return System.currentTimeMillis();
    }
  }
}
