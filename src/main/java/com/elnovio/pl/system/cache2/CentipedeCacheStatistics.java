/*
 * Gathers cache usage counters (hits, misses, evictions by cause, full-cache events) and turns
 * them into a sliding window of snapshots: each slideStatisticsWindow call drains the live
 * counters into a new snapshot, drops the oldest once the window holds _statisticsWindowInMinutes
 * of them, and passes the new one to a rollup. When detailed stats are on, each evicted key is
 * stored in a map with its reason and appended, with its eviction time, to a chain of fixed-size
 * blocks, so a later miss on that key counts as a miss after eviction. A daemon thread, or tests
 * calling findAndEvictOldestIfExpired directly, consumes that chain from its head and drops keys
 * older than the window. Counters are atomics, the chain is guarded by _evictedEntriesLock and the
 * snapshot list by _statisticsWindowLock.
 */
package com.elnovio.pl.system.cache2;

import com.elnovio.pl.system.server.InitTab;

import entity.CacheStatisticsRollupSnapshot;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

final class CentipedeCacheStatistics {
  /**
   * Number of evicted keys held per Node block when no block size is given.
   */
  private static final int DEFAULT_BLOCK_SIZE = 2048;

  private final ICacheClockTicker _clock;
  private final int _statisticsWindowInMinutes;
  /**
   * Clock reading at construction; eviction times are kept as int millisecond offsets from it so
   * each block stores a compact int array.
   */
  private final long _referenceTime;
  private final int _blockSize;
  private final AtomicInteger _numHits;
  private final AtomicInteger _numMisses;
  private final AtomicInteger _numEvictsDueToReaping;
  private final AtomicInteger _numEvictsWithinActiveTime;
  private final AtomicInteger _numInsertsWhenCacheHitMax;
  private final AtomicInteger _numEvictsDueToCacheFull;
  private final AtomicInteger _numTimesNoneToEvictWhenFull;
  /**
   * Maps each key evicted within the window to its eviction reason; a miss on a key found here is
   * counted as a miss after eviction.
   */
  private final ConcurrentHashMap<Object, EvictReason> _evictedEntriesMap;
  /**
   * Oldest block of the chain, read and advanced only under _evictedEntriesLock; the chain always
   * holds at least one Node, so head and tail are never null.
   */
  private volatile Node _evictedEntriesListHead;
  private volatile Node _evictedEntriesListTail;
  private final ReentrantLock _evictedEntriesLock;
  private EvictedEntriesThread _evictedEntriesThread;
  private final EnumMap<EvictReason, AtomicInteger> _numMissesAfterEviction;
  /**
   * Closed snapshots, oldest first, holding at most _statisticsWindowInMinutes entries; read and
   * changed under _statisticsWindowLock.
   */
  private final LinkedList<CacheStatisticsSnapshot> _statisticsSnapshots;
  private final ReentrantLock _statisticsWindowLock;
  private final CentipedeCacheStatisticsRollup _statisticsRollup;
  /**
   * Whether evicted keys are recorded, so that misses after eviction are counted by reason.
   */
  private volatile boolean _collectDetailedStats = true;

  public CentipedeCacheStatistics(ICacheClockTicker clock, int statisticsWindowInMinutes) {
    this(clock, statisticsWindowInMinutes, DEFAULT_BLOCK_SIZE);
  }

  /**
   * The flag is assigned after the delegated constructor has already started the expiration
   * thread, which does not read it.
   */
  public CentipedeCacheStatistics(ICacheClockTicker clock, int statisticsWindowInMinutes, boolean collectDetailedStats) {
    this(clock, statisticsWindowInMinutes, DEFAULT_BLOCK_SIZE);
    _collectDetailedStats = collectDetailedStats;
  }

  public CentipedeCacheStatistics(ICacheClockTicker clock, int statisticsWindowInMinutes, int blockSize) {
    _clock = clock;
    _statisticsWindowInMinutes = statisticsWindowInMinutes;
    _referenceTime = _clock.getAbsoluteTime();
    _blockSize = blockSize;

    _numHits = new AtomicInteger(0);
    _numMisses = new AtomicInteger(0);
    _numEvictsDueToReaping = new AtomicInteger(0);
    _numEvictsWithinActiveTime = new AtomicInteger(0);
    _numInsertsWhenCacheHitMax = new AtomicInteger(0);
    _numEvictsDueToCacheFull = new AtomicInteger(0);
    _numTimesNoneToEvictWhenFull = new AtomicInteger(0);
    _evictedEntriesMap = new ConcurrentHashMap<>();
    // The chain starts with one empty block that is both head and tail.
    Node newNode = new Node();
    _evictedEntriesListHead = newNode;
    _evictedEntriesListTail = newNode;
    _evictedEntriesLock = new ReentrantLock();
    //for testing environment the _evictedEntriesThread is not started
    //and its logic is manually invoked
    if (!InitTab.isRunningTests()) {
      _evictedEntriesThread = new EvictedEntriesThread();
      _evictedEntriesThread.start();
    }

    _numMissesAfterEviction = new EnumMap<>(EvictReason.class);
    for (EvictReason evictReason : EvictReason.values()) {
      _numMissesAfterEviction.put(evictReason, new AtomicInteger(0));
    }
    _statisticsSnapshots = new LinkedList<>();
    _statisticsWindowLock = new ReentrantLock();
    _statisticsRollup = new CentipedeCacheStatisticsRollup();
  }

  /**
   * Returns the closed snapshots plus one extra, in-progress snapshot built from the live counters
   * without resetting them, so reading does not disturb the current interval.
   */
  public CacheStatisticsSnapshot[] getStatisticsSnapshots(int numInCache, long spaceRetained, byte currentAgeIndex,
                                                          ConcurrentDoublyLinkedList[] leastUsedListPerAge) {
    try {
      _statisticsWindowLock.lock();
      // The array is one longer than the list, so toArray fills the first size slots in place and
      // leaves the last slot for the in-progress snapshot.
      CacheStatisticsSnapshot[] result = new CacheStatisticsSnapshot[_statisticsSnapshots.size() + 1];
      _statisticsSnapshots.toArray(result);
      CacheStatisticsSnapshot latestSnapshot;
      if (_statisticsSnapshots.isEmpty()) {
        latestSnapshot = CacheStatisticsSnapshot.EMPTY;
      } else {
        latestSnapshot = _statisticsSnapshots.getLast();
      }

      int numHits = _numHits.get();
      int numMisses = _numMisses.get();

      // Cumulative totals add the live counts to the latest closed snapshot's cumulative, e.g.
      // cumulative hits 14 plus 3 live hits gives 17; the earliest snapshot is not subtracted
      // here.
      result[_statisticsSnapshots.size()] = new CacheStatisticsSnapshot(numInCache, spaceRetained,
              getSizeDistributionByAgeFromCurrentTime(currentAgeIndex, leastUsedListPerAge),
              latestSnapshot.getCumulativeNumHits() + numHits, latestSnapshot.getCumulativeNumMisses() + numMisses,
              numHits, numMisses,
              _numEvictsDueToReaping.get(), _numEvictsWithinActiveTime.get(), _numInsertsWhenCacheHitMax.get(),
              _numEvictsDueToCacheFull.get(), _numTimesNoneToEvictWhenFull.get(),
              _numMissesAfterEviction.get(EvictReason.REAP).get(), _numMissesAfterEviction.get(EvictReason.CACHE_FULL).get());

      return result;
    } finally {
      _statisticsWindowLock.unlock();
    }
  }

  public CacheStatisticsRollupSnapshot[][] getLastRetentionPeriodRollup() {
    return _statisticsRollup.getLastRetentionPeriodRollup();
  }

  public CacheStatisticsRollupSnapshot[] getTodayRollup() {
    return _statisticsRollup.getTodayRollup();
  }

  /**
   * Returns the number of nodes in the _evictedEntriesList
   *
   * @return the number of nodes in the _evictedEntriesList
   */
  int getEvictedEntriesNodeCountForTesting() {
    int count = 0;
    for (Node node = _evictedEntriesListHead; node != null; node = node._next) {
      count++;
    }
    return count;
  }

  /**
   * Returns all the entries of the internal array of CacheEntry keys
   * from the _evictedEntriesList
   *
   * @return all the entries of the internal array of CacheEntry keys from the
   * _evictedEntriesList
   */
  List<Object> getEvictedEntriesListForTesting() {
    List<Object> result = new ArrayList<>();
    for (Node node = _evictedEntriesListHead; node != null; node = node._next) {
      // Lists only slots not yet consumed by expiry, from the read cursor to the write cursor.
      for (int i = node._firstIndex; i < node._nextIndex.get(); i++) {
        Object cacheMapKey = node._cacheMapKeys[i];
        result.add(cacheMapKey);
      }
    }
    return result;
  }

  /**
   * When the oldest entry in the _evictedEntriesList is out of the statistics window then it removes it
   * from the _evictedEntriesMap and _evictedEntriesList and returns its key. Otherwise, it may sleep
   * (outside of tests) until the oldest entry is expected to expire, and returns null.
   *
   * @param statisticsWindowInMillis the statistics data retention window in milliseconds
   * @return the key of the oldest evicted cache entry when it is out of the statistics window
   * otherwise null
   */
  Object findAndEvictOldestIfExpired(int statisticsWindowInMillis) throws InterruptedException {
    // Sleeps outside the lock, so eviction recording is never blocked while this thread waits.
    long timeToSleep = 0;
    try {
      _evictedEntriesLock.lock();
      if (_evictedEntriesListHead.isEmpty()) {
        // An empty head that is full has had every slot consumed, so it is unlinked when a newer
        // block exists; the last block is kept, and with nothing to expire the call waits one
        // whole window.
        if (_evictedEntriesListHead.isFull() && _evictedEntriesListHead != _evictedEntriesListTail) {
          _evictedEntriesListHead = _evictedEntriesListHead._next;
        } else {
          timeToSleep = statisticsWindowInMillis;
        }
      } else {
        //get the elapsed time (in milliseconds) since the oldest entry was added to the evicted entries list
        int oldestEvictTime = _evictedEntriesListHead.getOldestEvictTime();
        long now = _clock.getAbsoluteTime();
        // Example with a 60000 ms window and an entry recorded at offset 1000: at offset 50000 the
        // elapsed time is 49000, so diff is 11000 and the thread sleeps that long; at offset 61500
        // diff is -500 and the entry is expired.
        int diff = statisticsWindowInMillis - (int) (now - _referenceTime - oldestEvictTime);
        //diff <= 0 means that the elapsed time is more than statistics data retention window
        //and the oldest evicted entry should be removed from the statistics repository
        if (diff <= 0) {
          Object oldestCacheMapKey = _evictedEntriesListHead.getOldestCacheMapKey();
          _evictedEntriesListHead.removeOldest();
          // Removing the key from the map stops later misses on it from counting as misses after
          // eviction.
          _evictedEntriesMap.remove(oldestCacheMapKey);
          return oldestCacheMapKey;
        } else {
          //only sleep when the remaining time is more than a few milliseconds;
          //otherwise return right away so the caller checks again soon
          if (diff > 3) {
            timeToSleep = diff;
          }
        }
      }
    } finally {
      _evictedEntriesLock.unlock();
    }

    // In tests no sleep happens, so a test drives expiry by calling this method repeatedly.
    if (timeToSleep > 0 && !InitTab.isRunningTests()) {
      //noinspection BusyWait
      Thread.sleep(timeToSleep);
    }

    return null;
  }

  /**
   * The rollup history is left as it is; only the live counters, the evicted-key tracking and the
   * window snapshots are cleared.
   */
  void resetStatistics() {
    _numHits.set(0);
    _numMisses.set(0);
    _numEvictsDueToReaping.set(0);
    _numEvictsWithinActiveTime.set(0);
    _numInsertsWhenCacheHitMax.set(0);
    _numEvictsDueToCacheFull.set(0);
    _numTimesNoneToEvictWhenFull.set(0);

    _evictedEntriesMap.clear();
    // A fresh single block replaces the whole chain, so the old blocks are no longer reachable
    // from head or tail.
    try {
      _evictedEntriesLock.lock();
      Node newNode = new Node();
      _evictedEntriesListHead = newNode;
      _evictedEntriesListTail = newNode;
    } finally {
      _evictedEntriesLock.unlock();
    }

    for (EvictReason evictReason : _numMissesAfterEviction.keySet()) {
      _numMissesAfterEviction.get(evictReason).set(0);
    }

    _statisticsSnapshots.clear();
  }

  void stopStatistics() {
    //stop the thread that expires evicted entries
    if (_evictedEntriesThread != null) {
      // Interrupting either ends the thread's loop check or wakes it from its sleep with
      // InterruptedException; the following pause gives it time to exit without joining it.
      _evictedEntriesThread.interrupt();
      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {
        //ignore
      }
    }
  }

  void incrementNumHits() {
    _numHits.getAndIncrement();
  }

  void incrementNumMisses(Object key) {
    _numMisses.getAndIncrement();
    // A key evicted for either reason and not yet expired adds one to that reason's
    // miss-after-eviction counter.
    EvictReason evictReason = _evictedEntriesMap.get(key);
    if (evictReason != null) {
      _numMissesAfterEviction.get(evictReason).incrementAndGet();
    }
  }

  void incrementNumEvictsDueToReaping(CacheEntry evictedCacheEntry) {
    _numEvictsDueToReaping.getAndIncrement();
    recordStatistic(evictedCacheEntry, EvictReason.REAP);
  }

  void incrementNumEvictsWithinActiveTime() {
    _numEvictsWithinActiveTime.getAndIncrement();
  }

  void incrementNumInsertsWhenCacheHitMax() {
    _numInsertsWhenCacheHitMax.getAndIncrement();
  }

  void incrementNumTimesNoneToEvictWhenFull() {
    _numTimesNoneToEvictWhenFull.getAndIncrement();
  }

  void incrementNumEvictsBecauseCacheIsFull(CacheEntry evictedCacheEntry) {
    _numEvictsDueToCacheFull.getAndIncrement();
    recordStatistic(evictedCacheEntry, EvictReason.CACHE_FULL);
  }

  void setCollectDetailedStats(boolean collectDetailedStats) {
    _collectDetailedStats = collectDetailedStats;
  }

  /**
   * Does nothing when detailed stats are off, so neither the map nor the chain grows.
   */
  private void recordStatistic(CacheEntry evictedCacheEntry, EvictReason evictReason) {
    if (!_collectDetailedStats) {
      return;
    }
    Object cacheMapKey = evictedCacheEntry.getKey();
    _evictedEntriesMap.put(cacheMapKey, evictReason);
    // The offset is measured at recording time and later compared against the window by
    // findAndEvictOldestIfExpired.
    int evictTime = (int) (_clock.getAbsoluteTime() - _referenceTime);
    boolean success = false;
    // Loops until a slot is taken; when the tail is full a new block is linked after it and the
    // key becomes its first entry.
    while (!success) {
      try {
        _evictedEntriesLock.lock();
        if (_evictedEntriesListTail.isFull()) {
          Node tailNode = new Node();
          tailNode.record(cacheMapKey, evictTime);
          _evictedEntriesListTail._next = tailNode;
          _evictedEntriesListTail = tailNode;
          success = true;
        } else {
          success = _evictedEntriesListTail.record(cacheMapKey, evictTime);
        }
      } finally {
        _evictedEntriesLock.unlock();
      }
    }
  }

  void genDataForManualTesting() {
    _statisticsRollup.genDataForManualTesting();
  }

  /**
   * Closes the current interval: each call appends one snapshot and, once the window is full,
   * removes the oldest so the cumulative totals cover only the last _statisticsWindowInMinutes
   * snapshots.
   */
  void slideStatisticsWindow(int numInCache, long spaceRetained, byte currentAgeIndex,
                             ConcurrentDoublyLinkedList[] leastUsedListPerAge) {
    try {
      _statisticsWindowLock.lock();

      CacheStatisticsSnapshot earliestSnapshot;
      CacheStatisticsSnapshot latestSnapshot;
      if (_statisticsSnapshots.isEmpty()) {
        earliestSnapshot = CacheStatisticsSnapshot.EMPTY;
        latestSnapshot = CacheStatisticsSnapshot.EMPTY;
      } else {
        latestSnapshot = _statisticsSnapshots.getLast();
        // Only a full window gives up its earliest snapshot; before that EMPTY is subtracted,
        // which removes nothing.
        if (_statisticsSnapshots.size() == _statisticsWindowInMinutes) {
          earliestSnapshot = _statisticsSnapshots.removeFirst();
        } else {
          earliestSnapshot = CacheStatisticsSnapshot.EMPTY;
        }
      }

      // getAndSet(0) reads and resets in one step, so increments racing with this call land in the
      // next interval rather than being lost.
      int numHits = _numHits.getAndSet(0);
      int numMisses = _numMisses.getAndSet(0);

      // Example with a window of 3 and snapshots with 5, 7 and 2 hits (cumulative 14): 4 new hits
      // give 14 + 4 - 5 = 13, which equals 7 + 2 + 4.
      CacheStatisticsSnapshot newSnapshot = new CacheStatisticsSnapshot(numInCache, spaceRetained,
              getSizeDistributionByAgeFromCurrentTime(currentAgeIndex, leastUsedListPerAge),
              latestSnapshot.getCumulativeNumHits() + numHits - earliestSnapshot.getNumHits(),
              latestSnapshot.getCumulativeNumMisses() + numMisses - earliestSnapshot.getNumMisses(),
              numHits, numMisses,
              _numEvictsDueToReaping.getAndSet(0), _numEvictsWithinActiveTime.getAndSet(0),
              _numInsertsWhenCacheHitMax.getAndSet(0), _numEvictsDueToCacheFull.getAndSet(0),
              _numTimesNoneToEvictWhenFull.getAndSet(0),
              _numMissesAfterEviction.get(EvictReason.REAP).getAndSet(0),
                _numMissesAfterEviction.get(EvictReason.CACHE_FULL).getAndSet(0));

      _statisticsSnapshots.addLast(newSnapshot);

      _statisticsRollup.rollupSnapshot(newSnapshot);
    } finally {
      _statisticsWindowLock.unlock();
    }
  }

  /**
   * Returns one count per age list, with null lists counted as zero.
   */
  private int[] getSizeDistributionByAgeFromCurrentTime(byte currentAgeIndex, ConcurrentDoublyLinkedList[] leastUsedListPerAge) {
    int[] result = new int[leastUsedListPerAge.length];

    // The starting index comes from the helper applied to currentAgeIndex, and each later index
    // from the helper applied to the previous one.
    byte index = AgedLRUListCacheMapImpl.getOldestAgeIndex(result.length, currentAgeIndex);
    /*
     fill the result from the last slot backwards, stepping through the age indexes
     */
    for (int i = leastUsedListPerAge.length - 1; i >= 0; i--) {
      ConcurrentDoublyLinkedList list = leastUsedListPerAge[index];
      result[i] = list == null ? 0 : list.getCount();
      index = AgedLRUListCacheMapImpl.getOldestAgeIndex(result.length, index);
    }
    return result;
  }

  private class EvictedEntriesThread extends Thread {
    private static final String EXPIRATION_THREAD_NAME = "Statistics expiration thread";
    private final int _statisticsWindowInMillis;

    private EvictedEntriesThread() {
      super(EXPIRATION_THREAD_NAME);
      // Converts the window from minutes to milliseconds, e.g. 5 minutes gives 300000.
      _statisticsWindowInMillis = _statisticsWindowInMinutes * 60 * 1000;
      // As a daemon, this thread does not keep the JVM alive.
      setDaemon(true);
    }

    @Override
    public void run() {
      try {
        while (!interrupted()) {
          //if the oldest evicted cache entry in the _evictedEntriesList is out
          //of the statistics window then it is removed and returned
          //from the following method. Otherwise it returns null. The returned
          //key is not used in this thread
          findAndEvictOldestIfExpired(_statisticsWindowInMillis);
        }
      } catch (InterruptedException e) {
        //ignore
      }
    }
  }

  private enum EvictReason {
    REAP,
    CACHE_FULL,
  }

  /**
   * Fixed-size block of evicted keys and their eviction offsets; slots are written once in order
   * and consumed in order, so each block is a small FIFO queue.
   */
  private class Node {
    private final Object[] _cacheMapKeys;
    private final int[] _evictTimes;
    /**
     * Read cursor, moved only by removeOldest under _evictedEntriesLock.
     */
    private int _firstIndex;
    /**
     * Write cursor; a failed record still increments it, so it can pass _blockSize.
     */
    private final AtomicInteger _nextIndex;
    private Node _next;

    public Node() {
      _cacheMapKeys = new Object[_blockSize];
      _evictTimes = new int[_blockSize];
      _firstIndex = 0;
      _nextIndex = new AtomicInteger(0);
    }

    /**
     * Uses >= because the write cursor can go past _blockSize.
     */
    public boolean isFull() {
      return _nextIndex.get() >= _blockSize;
    }

    public boolean record(Object cacheMapKey, int evictTime) {
      // getAndIncrement claims a slot index, so an index past the end is rejected instead of
      // written.
      int index = _nextIndex.getAndIncrement();
      if (index < _blockSize) {
        _cacheMapKeys[index] = cacheMapKey;
        _evictTimes[index] = evictTime;
        return true;
      } else {
        return false;
      }
    }

    public boolean isEmpty() {
      // The second check is needed because the write cursor can run past _blockSize while the read
      // cursor stops there.
      return _firstIndex == _nextIndex.get() || _firstIndex == _blockSize;
    }

    public int getOldestEvictTime() {
      assert !isEmpty();
      return _evictTimes[_firstIndex];
    }

    public Object getOldestCacheMapKey() {
      assert !isEmpty();
      return _cacheMapKeys[_firstIndex];
    }

    public void removeOldest() {
      assert !isEmpty();
      // Clearing the consumed slot drops the block's reference to the key; the eviction time is
      // left in place.
      _cacheMapKeys[_firstIndex] = null;
      _firstIndex++;
    }

  }
}
