package com.elnovio.pl.system.cache2;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.effdate.EffDatedKey;
import com.elnovio.commons.util.MutableReference;
import com.elnovio.commons.util.StaticInt;
import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.random.GlobalRandomSource;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.util.ArgCheck;

import gw.entity.IArrayPropertyInfo;

import java.util.HashMap;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Aged LRU [Least Recently Used] list {@link CacheMap} implementation. This is a thread-safe implementation that
 * acts as a global cache.
 * <p>
 * The main pieces of this implementation are:
 * <ul>
 * <li> A {@link ConcurrentHashMap} for storing all of the objects in the cache.
 * <li> One ConcurrentDoublyLinkedList per age slice ({@link #_reapingTimeInMinutes} slices), each kept in LRU order.
 * <li> {@link #NUM_MARKERS} marker nodes in the current age slice. New and touched entries are placed before a
 * randomly chosen marker (see {@link #put} and {@link #get}).
 * <li> A Reaper that periodically advances the age, evicts the entries of the oldest age slice, and gathers
 * statistics.
 * </ul>
 * <p>
 * On {@link #put}, an object is given the age of a random marker and placed before that marker.
 * <p>
 * On {@link #get}, a stale entry is removed. Otherwise, if the entry is in an older age slice, it is moved into the
 * current one.
 * <p>
 * When the cache is full, entries are evicted from the oldest non-empty age slice.
 */
final class AgedLRUListCacheMapImpl implements CacheMap {

  /**
   * HashMap where actual items stored.
   */
  private ConcurrentHashMap<Object, CacheEntry> _map;

  /**
   * Current space used by all entries in this cache.
   */
  private final AtomicLong _currentSpace;

  /**
   * Max. allowable size for this cache. A size of 0 means the cache is off.
   */
  private volatile long _maxSpaceInBytes;

  /**
   * Number of marker nodes per age slice.
   */
  private static final int NUM_MARKERS = 32;

  /**
   * Minutes after which a cache entry is considered stale.
   */
  private int _staleTimeInMinutes;

  /**
   * (for statistics only) The number of minutes since the last touch within which a cache entry is considered
   * active. This may be smaller than {@link #_reapingTimeInMinutes}.
   */
  private final int _activeTimeInMinutes;

  /**
   * The number of minutes between each reaping (i.e. cleanup) of the memory cache; this is also the number of age
   * slices. This may be greater than {@link #_activeTimeInMinutes}.
   */
  private final int _reapingTimeInMinutes;

  /**
   * Array, one per age slice, of LRU lists of CacheEntry objects of that age. The array is used circularly;
   * {@link #_currentAgeIndex} is the youngest slice.
   */
  private final ConcurrentDoublyLinkedList[] _leastUsedListPerAge;

  /**
   * Index of the current (youngest) age slice.
   */
  private volatile byte _currentAgeIndex;

  /**
   * Markers of the current age slice.
   */
  private volatile MarkerNode[] _markerNodes;

  /**
   * Timer that executes the Reaper.
   */
  private Timer _reaperTimer;

  /**
   * Class responsible for tracking time passage, marker movement and actual reaping of the cache.
   */
  private final Reaper _reaper;

  /**
   * Lock to make sure the reaper, compaction and traversing the linked list for statistics information
   * do not run concurrently.
   */
  private final ReentrantLock _reaperLock;

  /**
   * Statistics gathered for this cache.
   */
  private final CentipedeCacheStatistics _statistics;

  private final CacheMapChangeListener _listener;

  /**
   * Used to prevent the cache from being full and then filling the log up with messages.
   */
  private volatile long _lastTimeWarnCacheFull = -1;

  /**
   * Repeatedly removes the oldest items, and move markers into the new age.
   */
  final class Reaper implements ICacheClockTicker {

    /**
     * Current clock tick, advanced on each reap.
     */
    private volatile byte _currentTick = 0;

    /**
     * Removes all entries in the oldest age slice (automatically decrements the space used). Thread-safe.
     */
    public void reap() {
      // The lock is held for the whole tick so compact, clear and whatIsInTheCache never see a
      // half-advanced ring. Statistics slide first, on the state before the advance. The oldest
      // slot then gets a fresh list and markers, and the age index moves onto that slot. Only
      // after that is the detached old list drained, so new puts land in the fresh list while the
      // old entries are removed.
      try {
        _reaperLock.lock(); // must also lock in the statistics traverse section
        _statistics.slideStatisticsWindow(size(), space(), _currentAgeIndex, _leastUsedListPerAge);

        // advance the cache, freeing up the old stuff
        ConcurrentDoublyLinkedList itemsPastEviction = initializeAge(getOldestAgeIndex());
        advanceTickForTesting();
        // The previous list is null when compaction emptied that slice and dropped it, leaving
        // nothing to reap.
        if (itemsPastEviction != null) {
          AgedLRUListCacheMapImpl.this.reap(itemsPastEviction);
        }
      } finally {
        _reaperLock.unlock();
      }
    }

    /**
     * Create a TimerTask that can be used to mimic clock ticks.
     *
     * @return TimerTask that wraps this ICacheClockTicker.
     */
    public TimerTask createTimerTask() {
      return new TimerTask() {
        @Override
        public void run() {
          // A TimerTask that throws ends the java.util.Timer thread and every later run. Every
          // Throwable is therefore logged and swallowed so the clock keeps ticking.
          try {
            reap();
          }
          catch (Throwable t) {
            PLLoggerCategory.SERVER.error("Unexpected error while in global cache reaper thread: " + t.getMessage(), t);
          }
        }
      };
    }

    /**
     * Return the current tick.
     */
    public byte getCurrentTick() {
      return _currentTick;
    }

    /**
     * Advance the tick and the age.
     */
    public void advanceTickForTesting() {
      // The tick and the age index advance together, once per reap.
      _currentTick++;
      advanceAge();
    }

    /**
     * Return the current time in milliseconds.
     */
    public long getAbsoluteTime() {
      return System.currentTimeMillis();
    }
  }

  /**
   * This is more than just a "Marker" node. It also contains the age of the marker, which we want to keep track of so
   * that the CacheEntry objects can track what age slice they are in.
   */
  private final class MarkerNode extends CDLLNode {
    private final int _index;
    private final byte _age;

    /**
     * Constructor
     *
     * @param index This is the marker number
     * @param age   This is the age slice
     */
    public MarkerNode(int index, byte age) {
      _index = index;
      _age = age;
    }

    /**
     * Retrieve the age slice
     *
     * @return the age slice
     */
    public byte getAge() {
      return _age;
    }

    /**
     * Return a human-readable version of this marker.
     *
     * @return the string
     */
    public String toString() {
      return "Marker " + _index;
    }
  }

  /**
   * Instantiate an aged LRU list cache with a maximum size of 100 MB and a stale time of 120 minutes.
   *
   * @param reapingTimeInMinutes      the number of minutes between each reaping cycle.
   * @param activeTimeInMinutes       the number of minutes after the last touch that a cache entry is considered active.
   * @param statisticsWindowInMinutes the size of the statistics window.
   */
  public AgedLRUListCacheMapImpl(CacheMapChangeListener listener, int reapingTimeInMinutes, int activeTimeInMinutes, int statisticsWindowInMinutes) {
    this(listener, 100 * 1024 * 1024, 120, reapingTimeInMinutes, activeTimeInMinutes, statisticsWindowInMinutes);
  }

  /**
   * Instantiate an aged LRU list cache with the given maximum size in bytes. This implementation uses default stale
   * time and reaping period.
   */
  AgedLRUListCacheMapImpl(long maxSpaceInBytes) {
    this(NULL_LISTENER, maxSpaceInBytes, 120, 15, 5, 30); // 2 hours stale time; 15 minute reaping period
  }

  private AgedLRUListCacheMapImpl(CacheMapChangeListener listener, long maxSpaceInBytes, int staleTimeoutInMinutes, int reapingTimeInMinutes, int activeTimeInMinutes, int statisticsWindowInMinutes) {
    ArgCheck.nonNull(listener, "listener");
    _listener = listener;
    setMaxSpaceInternal(maxSpaceInBytes);
    _currentSpace = new AtomicLong(0);
    setStaleTimeInMinutes(staleTimeoutInMinutes);
    // Enforced order: 1 <= active <= reaping <= stale <= 127. The stale time is set just above, so
    // this check sees the new value.
    if (reapingTimeInMinutes < 1) {
      throw new IllegalArgumentException("Reaping time must be >= 1, not: " + reapingTimeInMinutes);
    }
    if (reapingTimeInMinutes > _staleTimeInMinutes) {
      throw new IllegalArgumentException("Reaping time cannot be greater than the stale time of " + _staleTimeInMinutes + ", not: " + reapingTimeInMinutes);
    }
    _reapingTimeInMinutes = reapingTimeInMinutes;
    if (activeTimeInMinutes < 1) {
      throw new IllegalArgumentException("Active time must be >= 1, not: " + activeTimeInMinutes);
    }
    if (activeTimeInMinutes > _reapingTimeInMinutes) {
      throw new IllegalArgumentException("Active time cannot be greater than the reaping time of " + _reapingTimeInMinutes + ", not: " + activeTimeInMinutes);
    }
    _activeTimeInMinutes = activeTimeInMinutes;

    int initialSize = (InitTab.isRunningTests()) ? 10 : 100000;
    _map = new ConcurrentHashMap<Object, CacheEntry>(initialSize, 0.75F, 32);

    // There is one age slice per reaping minute. Because reaping <= stale <= 127, the slice count
    // and every index fit in a byte.
    int numAgePeriodsToTrack = reapingTimeInMinutes;
    _leastUsedListPerAge = new ConcurrentDoublyLinkedList[numAgePeriodsToTrack];
    _currentAgeIndex = (byte) (numAgePeriodsToTrack - 1); // the last slice, so the next advance wraps to 0
    initializeAge(_currentAgeIndex); // does not move _currentAgeIndex

    _reaper = new Reaper();
    _reaperLock = new ReentrantLock();
    _statistics = new CentipedeCacheStatistics(_reaper, statisticsWindowInMinutes);
  }

  /**
   * Replace the list of the given age slice with a new list holding fresh marker nodes, which become the current
   * markers.
   *
   * @param ageIndex the new age index of which to create a list and markers.
   * @return the previous list of that age slice
   */
  private ConcurrentDoublyLinkedList initializeAge(byte ageIndex) {
    // The markers are published as the current markers before the slot is swapped. The returned
    // list is no longer in the ring, and the caller must drain it or drop it.
    ConcurrentDoublyLinkedList list = new ConcurrentDoublyLinkedList();
    MarkerNode[] markerNodes = new MarkerNode[NUM_MARKERS];
    for (int i = 0; i < markerNodes.length; i++) {
      // A marker's age is the slot index. Entries placed before it take that age.
      markerNodes[i] = new MarkerNode(i, ageIndex);
      list.add(markerNodes[i], _reaper);
    }
    _markerNodes = markerNodes;
    ConcurrentDoublyLinkedList previousList = _leastUsedListPerAge[ageIndex];
    _leastUsedListPerAge[ageIndex] = list;
    return previousList;
  }

  public void startBackgroundThreads() {
    // Under tests no timer runs; ticks come only from explicit reap calls.
    if (InitTab.isRunningTests()) {
      LoggerCategory.TEST.info("Running tests: Global cache reaper thread not started.");
    } else {
      // Start the reaper making sure to stop the old thread first.
      stopBackgroundThreads();
      // This is a daemon thread. Each run is one tick, so with a one-minute period one age slice
      // spans a minute. An untouched entry is reaped after about reapingTimeInMinutes minutes. At
      // a fixed rate, delayed runs are caught up back to back.
      _reaperTimer = new Timer("Global cache reaper", true);
      // Run it every minute.
      _reaperTimer.scheduleAtFixedRate(_reaper.createTimerTask(), 60000, 60000);
    }
  }

  public void stopBackgroundThreads() {
    if (_reaperTimer != null) {
      _reaperTimer.cancel();
      _reaperTimer = null;
    }
  }

  /**
   * Stops stats related to the cache.
   */
  void stopStatistics() {
    _statistics.stopStatistics();
  }

  public ICacheClockTicker getCacheClockTicker() {
    return _reaper;
  }

  /**
   * Return the index of the oldest age slice.
   */
  private byte getOldestAgeIndex() {
    return getOldestAgeIndex(_currentAgeIndex);
  }

  /**
   * Get the next age slice.
   *
   * @param currentAgeIndex the current index in the aging list
   * @return the next slice index
   */
  private byte getOldestAgeIndex(byte currentAgeIndex) {
    return getOldestAgeIndex(_leastUsedListPerAge.length, currentAgeIndex);
  }

  static byte getOldestAgeIndex(int numAgePeriods, byte currentAgeIndex) {
    // The slot after the current one, in circular order, is the oldest and is also the next to be
    // reused. For example, with 15 slices, current 14 gives 0 and current 3 gives 4. The result is
    // below numAgePeriods (at most 127), so the byte cast holds.
    return (byte) ((currentAgeIndex + 1) % numAgePeriods);
  }

  /**
   * Retrieves an object under the given key.
   */
  public Object get(Object key) {
    CacheEntry result = getItemInternal(key);
    if (result != null) {
      return result.getValue(_reaper);
    }
    return null;
  }

  /**
   * {@inheritDoc}
   */
  public Set<Key> get(Object key, IArrayPropertyInfo arrayPropertyInfo) {
    CacheEntry result = getItemInternal(key);
    if (result != null) {
      return result.getArrayValue(arrayPropertyInfo, _reaper);
    }
    return null;
  }

  /**
   * Puts an object under the given key. Stores the previous value under the given key and returns it.
   */
  @SuppressWarnings({"unchecked"})
  public Object put(Object key, Object value) {
    // If the cache is turned off then don't add anything.
    if (isCacheOff()) {
      return null;
    }

    // Lookup, then putIfAbsent. Only the thread whose putIfAbsent returns null links the new entry
    // into a list and counts its size. A losing thread updates the winner's entry without touching
    // it, leaving placement to the winner.
    CacheEntry old = _map.get(key);
    if (old == null) {
      CacheEntry e = new CacheEntry(key, value);
      old = _map.putIfAbsent(key, e);
      if (old == null) {

        // must be the first putter
        MarkerNode markerNode = getRandomMarker();
        // The age comes from the marker, not _currentAgeIndex. During a reap the markers already
        // belong to the new slot before the index advances, and the age must match the list the
        // entry is linked into.
        e.setAge(markerNode.getAge()); // note that the age is the age of the marker node not the current age.

        // Fullness is checked before this entry's size is added, so space can end up above the max
        // by up to one entry. With max 100 and space 90 the cache is not full, so a 50-byte entry
        // is added and space becomes 140.
        if (isCacheFull()) {
          _statistics.incrementNumInsertsWhenCacheHitMax();

          // We have to compact to make room for this new thing.  But if there is nothing to compact, then just
          // return without putting the value (nothing for us to do).
          boolean moreToCompact = true;
          // Each compact call evicts one entry from an older slice. If none can be evicted, the
          // new entry is taken out of the map again, the value is not stored, and null is returned
          // as for a new key.
          while (isCacheFull()) {
            if (!compact()) {
              // Nothing left to compact! Nothing we can do....
              moreToCompact = false;
              break;
            }
          }
          if (moreToCompact) {
            ConcurrentDoublyLinkedList.addBefore(e, markerNode, _reaper); // put the new entry at the MRU of the marker
            _currentSpace.addAndGet(e.getSize()); // Increment, not set
            _listener.addedEntry(e);
            return null;
          }
          else {
            // Clean up the map - return without having put the value
            _map.remove(key);
            return null;
          }
        }
        else {
          ConcurrentDoublyLinkedList.addBefore(e, markerNode, _reaper); // put the new entry at the MRU of the marker
          _currentSpace.addAndGet(e.getSize()); // Increment, not set
          _listener.addedEntry(e);
          return null;
        }
      }
      else {
        // someone else put in a value before us
        return updateValue(old, value, false);
      }
    }
    else {
      return updateValue(old, value, true);
    }
  }

  /**
   * @param old   the existing cache entry.
   * @param value the new value to be set.
   * @param touch whether or not to touch this node.
   * @return the previous value
   */
  private Object updateValue(CacheEntry old, Object value, boolean touch) {
    // Space is adjusted by the size difference only, which is negative when the new value is
    // smaller.
    int oldSize = old.getSize();
    Object oldValue = old.getValue(_reaper);
    old.updateValue(value, _reaper); // this will adjust size for us
    int newSize = old.getSize();
    int delta = newSize - oldSize;
    if (delta != 0) {
      _currentSpace.addAndGet(delta);
      assert _currentSpace.get() > 0;
    }
    // Entries created by the array put start with a null value, so the listener also hears of an
    // addition when the first real value arrives.
    if (oldValue == null) {
      // the entry had no value before
      _listener.addedEntry(old);
    }
    if (touch){
      touchNode(old);
    }
    return oldValue;
  }

  /**
   * {@inheritDoc}
   */
  public Object put(Object key, IArrayPropertyInfo arrayPropertyInfo, Set<Key> array) {
    // If the cache is turned off then don't add anything.
    if (isCacheOff()) {
      return null;
    }

    CacheEntry old = _map.get(key);
    if(old == null){
      // This creates a placeholder entry with a null value for the array to hang off. put stores
      // nothing when the cache is full with nothing to compact, hence the second lookup.
      put(key, null); // This is just a "touch" action without really putting anything for a value
      old = _map.get(key);
    }
    if(old == null){
      // Means the "touch" action above failed, we can't proceed
      return null;
    }
    return updateValue(old, arrayPropertyInfo, array, true);
  }

  /**
   * @param old               the existing cache entry.
   * @param arrayPropertyInfo the array property to be set.
   * @param array             the new array to be set.
   * @param touch             whether or not to touch this node.
   * @return the previous value
   */
  private Object updateValue(CacheEntry old, IArrayPropertyInfo arrayPropertyInfo, Set<Key> array, boolean touch) {
    int oldSize = old.getSize();
    Object oldValue = old.getArrayValue(arrayPropertyInfo, _reaper);
    old.updateValue(arrayPropertyInfo, array, _reaper); // this will adjust size for us
    int newSize = old.getSize();
    int delta = newSize - oldSize;
    if (delta != 0) {
      _currentSpace.addAndGet(delta);
      assert _currentSpace.get() > 0;
    }
    if (touch){
      touchNode(old);
    }
    return oldValue;
  }

  /**
   * Removes an item from the cache, and returns it (or null if not in the cache).
   */
  public Object remove(Object key) {
    if (isCacheOff()) {
      return null;
    }
    CacheEntry removed = removeInternal(key);
    return removed != null ? removed.getValue(_reaper) : null;
  }

  /**
   * Internal method that is called to get an item. Note: Cache entry must be checked for staleness and removed if it is
   * stale.
   *
   * @param key the key in the cache to retrieve
   * @return the entry or null if there is no entry associated with that key.
   */
  private CacheEntry getItemInternal(Object key) {
    CacheEntry result = _map.get(key);
    if (result != null) {
      // Stale entries count as misses and are removed on read, so a stale value is never returned.
      if (result.isStale(_reaper, _staleTimeInMinutes)) {
        _statistics.incrementNumMisses(key);
        removeInternal(result);
        result = null;
      }
      else {
        _statistics.incrementNumHits();
        touchNode(result);
      }
    }
    else {
      _statistics.incrementNumMisses(key);
    }
    return result;
  }

  /**
   * Moves the entry into the current age slice if it is in an older one.
   */
  private void touchNode(CacheEntry node){
    // Entries already in the current slice keep their place. Only entries from an older slice
    // move, so hits in the current slice cause no list change.
    if (node.getAge() != _currentAgeIndex) {
      MarkerNode markerNode = getRandomMarker();
      ConcurrentDoublyLinkedList.move(node, markerNode, _reaper);
      node.setAge(markerNode.getAge());
    }
  }
  /**
   * Picks a random marker to use to put a cache entry in the younger area of the linked list.
   *
   * @return a random marker node.
   */
  private MarkerNode getRandomMarker() {
    // New and moved entries land before one of 32 markers chosen at random, not at a single head,
    // which spreads list operations across the slice.
    return _markerNodes[GlobalRandomSource.GW_RANDOM.nextInt(NUM_MARKERS)];
  }

  /**
   * Remove the entry specified by the key (decrements the size).
   */
  private CacheEntry removeInternal(Object key) {
    // Space drops as soon as the mapping goes. The listener hears of the removal only when
    // ConcurrentDoublyLinkedList.remove returns true.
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
   * Remove the given entry (decrements the size).
   *
   * @return true if the entry was removed from its list, false otherwise.
   */
  private boolean removeInternal(CacheEntry entry) {
    // The map removal and the list removal are separate. If the key is already gone from the map,
    // space is not decremented a second time. Only a successful unlink reaches the listener.
    CacheEntry cacheEntry = _map.remove(entry.getKey());
    if (cacheEntry != null) {
      int oldSize = cacheEntry.getSize();
      _currentSpace.addAndGet(-oldSize);
    }
    boolean removed = ConcurrentDoublyLinkedList.remove(entry);
    if (removed) {
      _listener.removedEntry(entry);
    }
    return removed;
  }

  /**
   * Clears this cache from any items.
   */
  public void clear() {
    try {
      _reaperLock.lock(); // must also lock in the statistics traverse section

      // Each pass resets the oldest slot and makes it current. After one pass per slot, every slot
      // holds a fresh list and the index is back where it began; for example, 15 slots starting at
      // index 4 end at 4. Old lists are dropped without per-entry removal, so the listener is not
      // told.
      for (int i = 0; i < _leastUsedListPerAge.length; i++) {
        initializeAge(getOldestAgeIndex());
        // advance the clock so that the current age slice is now the one we just reset
        advanceAge();
      }
      // The map and space are reset after the lists so the count matches the empty ring.
      _map.clear();
      _currentSpace.set(0);
      _statistics.resetStatistics();
    }
    finally {
      _reaperLock.unlock();
    }
  }

  /**
   * Returns the number of items in this cache.
   */
  public int size() {
    return _map.size();
  }

  /**
   * Return the current memory space used by this map.
   */
  public long space() {
    return _currentSpace.get();
  }

  /**
   * Set the maximum space on the map. Cache is shrunk if it is larger than the new max.
   */
  public void setMaxSpace(long max) {
    setMaxSpaceInternal(max);
    // Only older slices are compacted, so the current slice can keep space above a lowered max
    // once compaction runs out.
    while (isCacheFull()) {
      if (!compact()) {
        break;
      }
    }
  }

  /**
   * Set the maximum space on the map.
   *
   * @param max the maximum value in bytes.
   */
  private void setMaxSpaceInternal(long max) {
    if (max < 0) {
      throw new IllegalArgumentException("max space must be >= 0, not: " + max);
    }
    _maxSpaceInBytes = max;
  }

  /**
   * @return true if the space used has reached the maximum allowable space.
   */
  public boolean isCacheFull() {
    // With a max of 0 the cache counts as full even when empty; put returns early for that case.
    return (space() >= _maxSpaceInBytes);
  }

  /**
   * Returns true if the cache is turned off (max size of 0).
   *
   * @return true iff the {@link #_maxSpaceInBytes} is 0.
   */
  private boolean isCacheOff() {
    return _maxSpaceInBytes == 0;
  }

  /**
   * Will throw {@link IllegalStateException} if called.
   */
  public int getMaxSize() {
    // Limits are in bytes only; there is no entry-count limit.
    throw new IllegalStateException("Max size is not applicable");
  }

  /**
   * Get the maximum number of bytes allowed in the cache.
   */
  public long getMaxSpace() {
    return _maxSpaceInBytes;
  }

  /**
   * Set the time for cache age. Must be between 0 and 127.
   *
   * @param mins age in minutes.
   */
  public void setStaleTimeInMinutes(int mins) {
    if (mins < 0) {
      throw new IllegalArgumentException("Stale time must be >= 0, not: " + mins);
    }
    // The cap keeps the stale time in byte range. Since the constructor requires reaping <= stale,
    // slice counts and indices stay within 127.
    if (mins > 127) {
      throw new IllegalArgumentException("Stale time cannot be greater than 127 (for optimum performance)");
    }
    _staleTimeInMinutes = mins;
  }

  /**
   * Get the maximum age in this cache.
   *
   * @return maximum age number.
   */
  public int getStaleTimeInMinutes() {
    return _staleTimeInMinutes;
  }

  /**
   * Get the minutes between each reaping period.
   *
   * @return the minutes between each reaping.
   */
  public int getReapingTimeInMinutes() {
    return _reapingTimeInMinutes;
  }

  /**
   * Return the minutes within which a cache entry must be touched to be considered active.
   *
   * @return the minutes.
   */
  public int getActiveTimeInMinutes() {
    return _activeTimeInMinutes;
  }

  /**
   * Return the snapshot statistics. This is _not_ synchronized, so the numbers may be slightly out of balance with
   * each other.
   */
  public CacheStatisticsSnapshot[] getStatisticsSnapshots() {
    return _statistics.getStatisticsSnapshots(size(), space(), _currentAgeIndex, _leastUsedListPerAge);
  }

  /**
   * Return the rolled up statistics of the last statistics retention period.
   *
   * @return the statistics information
   */
  public CacheStatisticsRollupSnapshot[][] getLastRetentionPeriodRollup() {
    return _statistics.getLastRetentionPeriodRollup();
  }

  /**
   * Return the rolled up statistics of today.
   *
   * @return the statistics information
   */
  public CacheStatisticsRollupSnapshot[] getTodayRollup() {
    return _statistics.getTodayRollup();
  }

  /**
   * @return an array of Hashmaps that represent the contents of this cache broken into reaping intervals. So for example, if the cache contains 50 'Account' items, you will find one hashmap with key 'Account' and value 50. You can add up all of the hashmaps to get a total count of cache contents.
   */
  @SuppressWarnings({"unchecked"})
  public HashMap<String, MutableReference<Integer>>[] whatIsInTheCache() {
    final HashMap<String, MutableReference<Integer>>[] mutableResultMaps = new HashMap[_reapingTimeInMinutes];
    try {
      _reaperLock.lock(); // must also lock in the reaper section.

      // This walks from the oldest slot to the current one, filling the array from the end.
      // result[0] is the current slice and result[n-1] the oldest. A slot dropped by compaction
      // yields an empty map.
      byte index = getOldestAgeIndex(mutableResultMaps.length, _currentAgeIndex);
      for (int i = _reapingTimeInMinutes - 1; i >= 0; i--) {
        final HashMap<String, MutableReference<Integer>> map = new HashMap<String, MutableReference<Integer>>();
        ConcurrentDoublyLinkedList list = _leastUsedListPerAge[index];
        if (list != null) {
          list.traverseFromRightToLeftWithLocking(new ConcurrentDoublyLinkedList.Operation() {
            public boolean operate(CDLLNode node) {
              if (node instanceof CacheEntry) {
                CacheEntry cacheEntry = (CacheEntry) node;
                String key = describeCacheEntry(cacheEntry);
                MutableReference<Integer> count = map.get(key);
                if (count == null) {
                  map.put(key, new MutableReference<Integer>(StaticInt.get(1)));
                }
                else {
                  count.set(StaticInt.inc(count.get()));
                }
              }
              return true;
            }
          });
        }
        mutableResultMaps[i] = map;
        index = getOldestAgeIndex(mutableResultMaps.length, index);
      }
      return mutableResultMaps;
    }
    finally {
      _reaperLock.unlock();
    }
  }

  /**
   * @param cacheEntry whose key we want to describe
   * @return a string describing the cache entry.
   */
  private String describeCacheEntry(CacheEntry cacheEntry) {
    // Entries are grouped as follows: a Key by its root type, an EffDatedKey by two type names
    // joined with a comma, anything else by its toString.
    Object objKey = cacheEntry.getKey();
    if (objKey instanceof Key) {
      Key key = (Key) objKey;
      return key.getRootType().getRelativeName();
    }
    else if (objKey instanceof EffDatedKey) {
      EffDatedKey key = (EffDatedKey) objKey;
      return key.getFixedId().getType().getRelativeName() + ',' + key.getBranchId().getType().getRelativeName();
    }
    else {
      return objKey.toString();
    }
  }

  /**
   * Removes a single item from the oldest non-empty cache age slice, while the cache is full.
   * <p>
   * If there is nothing to remove, or the cache is no longer full, then we simply don't compact, but exit
   * gracefully.
   *
   * @return true if an item was compacted, false otherwise.
   */
  private boolean compact() {
    try {
      _reaperLock.lock(); // Required for traversing the times.
      boolean done = false;
      byte ageIndexToCompact;
      do {
        // Fullness is rechecked on each pass, since other threads may have freed space meanwhile.
        if (!isCacheFull()) {
          return false;
        }
        // The current slice is never a candidate, so compaction never evicts entries added or
        // touched in it.
        ageIndexToCompact = findAgeToCompact(_leastUsedListPerAge, _currentAgeIndex);
        if (ageIndexToCompact < 0) {
          // Nothing to compact: no older age slices left.
          _statistics.incrementNumTimesNoneToEvictWhenFull();
          // The warning is logged at most once a minute while the cache stays full.
          if (_lastTimeWarnCacheFull < 0 || (System.currentTimeMillis() - _lastTimeWarnCacheFull) > 60000) {
            _lastTimeWarnCacheFull = System.currentTimeMillis();
            PLLoggerCategory.GLOBAL_CACHE.warn(PLDisplayKeys.Java_Cache_GlobalCache_FullButCouldNotRemoveAny.localize());
          }
          return false;
        }
        else {
          ConcurrentDoublyLinkedList foundList = _leastUsedListPerAge[ageIndexToCompact];
          done = removeSingle(foundList, false);
          // initializeAge later replaces the null slot, and reap then skips draining it.
          if (foundList.isEmpty()) {
            // remove the empty age slice so it is skipped from now on
            _leastUsedListPerAge[ageIndexToCompact] = null; // only place where null is allowed. See findAgeToCompact for more information.
          }
        }
      }
      while (!done);

      // This counts evictions of entries whose slice is no older than the active time.
      if (CDLLNode.elapsedTicks(_currentAgeIndex, ageIndexToCompact, _leastUsedListPerAge.length) <= _activeTimeInMinutes) {
        // The evicted item was within the active time
        _statistics.incrementNumEvictsWithinActiveTime();
      }
      return true;
    }
    finally {
      _reaperLock.unlock();
    }
  }

  /**
   * Get an age to compact. Move to the next oldest list until we find one that isn't null.
   * Always traverse the whole list before giving up.
   *
   * @param leastUsedListPerAge the list per age slot
   * @param currentAgeIndex     the index to start looking at (so we will come full circle). This is not traversed.
   * @return the index or -1 if none found (i.e. all other lists are null).
   */
  static byte findAgeToCompact(ConcurrentDoublyLinkedList[] leastUsedListPerAge, byte currentAgeIndex) {
    // Slots are checked from oldest to youngest, stopping before currentAgeIndex. For example,
    // with 4 slots and current 1, it checks 2, 3 and 0; if all are null it returns -1.
    byte nextAgeIndex = currentAgeIndex;
    do {
      nextAgeIndex = getOldestAgeIndex(leastUsedListPerAge.length, nextAgeIndex);
    }
    while (leastUsedListPerAge[nextAgeIndex] == null && nextAgeIndex != currentAgeIndex);

    return (nextAgeIndex == currentAgeIndex) ? (byte) -1 : nextAgeIndex;
  }

  /**
   * Reap all of the items in this list, one at a time. This may take a long time for large lists (e.g. thousands
   * of items).
   *
   * @param list the list of items to remove.
   */
  private void reap(ConcurrentDoublyLinkedList list) {
    // Each call removes one entry, plus any markers met on the way, until the list is empty.
    while (!list.isEmpty()) {
      removeSingle(list, true);
    }
  }

  /**
   * Removes a single cache entry from the given age slice list. Called by both the reaper and {@link #compact}.
   * When reaping, marker nodes met along the way are removed as well.
   * Thread-safe.
   *
   * @param list        the list to remove from.
   * @param isReaping   if the current cycle is because we need to perform reaping.
   * @return if a cache entry was found or not
   */
  private boolean removeSingle(ConcurrentDoublyLinkedList list, boolean isReaping) {
    boolean foundCacheEntry = false;
    boolean done = list.isEmpty();
    // Reaping removes markers it meets. Compaction steps past markers and leaves them in place.
    CDLLNode someNode = list.getFirst();

    // We are racing against threads touching objects while we are trying to remove them, so we potentially need to
    // go for several nodes before we find the one we can remove.
    while (!done) {
      if (someNode != null && someNode.isInList(list)) {
        if (someNode instanceof CacheEntry) {
          CacheEntry entry = (CacheEntry) someNode;
          if (removeInternal(entry)) {
            if (isReaping) {
              _statistics.incrementNumEvictsDueToReaping(entry);
            }
            else {
              _statistics.incrementNumEvictsBecauseCacheIsFull(entry);
            }
          }
          // A found entry is reported even when removeInternal returns false, so the caller stops.
          // The eviction statistics count only this thread's removals.
          foundCacheEntry = true;
          done = true;
        }
        else if (someNode == null) {
          // list is empty:
        }
        else {
          assert someNode instanceof MarkerNode;
          if (isReaping) {
            // If this is a marker, then we can just remove it.
            ConcurrentDoublyLinkedList.remove(someNode);
          }
          else {
            someNode = someNode.getNext();
          }
          done = list.isEmpty();
        }
      }
      else {
        // The node is gone or was removed from the list by another thread; start again from the head of the list.
        someNode = list.getFirst();
      }
    }
    return foundCacheEntry;
  }

  /**
   * Move to the new age.
   */
  public void advanceAge() {
    _currentAgeIndex = getOldestAgeIndex();
  }

  /**
   * For testing purpose only.
   */
  void runReaperForTesting() {
    _reaper.reap();
  }

  /**
   * For manual testing only
   */
  void setupHistoricalDataForManualTesting() {
    _statistics.genDataForManualTesting();
    _statistics.slideStatisticsWindow(size(), space(), _currentAgeIndex, _leastUsedListPerAge);
  }
}
