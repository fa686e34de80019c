package gw.api.tools;

import com.elnovio.pl.system.dependency.PLDependencies;

/**
 * Size, hits and misses of a cache held by user, read at one moment.
 */
public class CacheByUserStatistics extends CacheStatsBase {
  /**
   * The statistics of a stopped cache.
   */
  public static final CacheByUserStatistics EMPTY = new CacheByUserStatistics(0, 0, 0);

  private final int _size;
  private final int _hits;
  private final int _misses;

  public CacheByUserStatistics(int size, int hits, int misses) {
    _size = size;
    _hits = hits;
    _misses = misses;
  }

  /**
   * Returns the statistics of the user caches: the user group cache first, then the visible
   * assignable queue cache.
   */
  public static CacheByUserStatistics[] getAllStatistics() {
    return new CacheByUserStatistics[]{
        PLDependencies.getUserGroupCache().getStatistics(),
        PLDependencies.getVisibleAssignableQueueCache().getStatistics()
    };
  }

  /**
   * Returns the number of users in the cache.
   */
  public int getSize() {
    return _size;
  }

  public int getHits() {
    return _hits;
  }

  public int getMisses() {
    return _misses;
  }

  /**
   * Hits plus misses.
   */
  public int getAccesses() {
    return _hits + _misses;
  }

  public String getHitsAsPercentage() {
    return formatAsPercentage(_hits, getAccesses());
  }

  public String getMissesAsPercentage() {
    return formatAsPercentage(_misses, getAccesses());
  }
}
