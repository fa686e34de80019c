/*
 * Snapshots cache totals at construction by summing every non-blank per-row and per-array
 * statistic from the global cache. The getters then report raw counts, or use the base class
 * helpers to express hits, misses and eviction misses against total requests. Values do not change
 * after construction, so a fresh instance is needed to see newer activity.
 */
package gw.api.tools;

import com.elnovio.pl.system.dependency.PLDependencies;

public class TotalsRecord extends CacheStatsBase {
  /**
   * Returns a new snapshot on each call, so two calls can give different numbers.
   */
  public static TotalsRecord getTotals() {
    return new TotalsRecord();
  }

  private long _totalHits = 0;
  private long _totalMisses = 0;
  /**
   * Sums the caches' ejection counts.
   */
  private long _totalEvictions = 0;           // Number pushed out of cache
  private long _totalMissesDueToCacheEviction = 0;
  private long _totalInCache = 0;
  private long _totalArrayHits = 0;
  private long _totalArrayMisses = 0;
  private long _totalArrayEvictions = 0;
  private long _totalArrayMissesDueToCacheEviction = 0;
  private long _totalArraysInCache = 0;

  public TotalsRecord() {
    for (CacheStatistics rowStats : PLDependencies.getGlobalCache().getRowCacheStatistics()) {
      // Blank statistics entries are skipped entirely and add nothing to any total.
      if (!rowStats.isBlank()) {
        _totalHits += rowStats.getNumHits();
        _totalMisses += rowStats.getNumMisses();
        _totalEvictions += rowStats.getNumEjections();
        _totalMissesDueToCacheEviction += rowStats.getNumMissesDueToEviction();
        _totalInCache += rowStats.getNumInCache();
      }
    }
    // Array cache statistics go into separate totals, so row and array figures never mix.
    for (CacheStatistics arrayStats : PLDependencies.getGlobalCache().getArrayCacheStatistics()) {
      if (!arrayStats.isBlank()) {
        _totalArrayHits += arrayStats.getNumHits();
        _totalArrayMisses += arrayStats.getNumMisses();
        _totalArrayEvictions += arrayStats.getNumEjections();
        _totalArrayMissesDueToCacheEviction += arrayStats.getNumMissesDueToEviction();
        _totalArraysInCache += arrayStats.getNumInCache();
      }
    }
  }

  public long getTotalRequests() {
    // Requests are hits plus misses. For example, 30 hits and 10 misses give 40 requests.
    return _totalHits + _totalMisses;
  }

  public long getTotalArrayRequests() {
    return _totalArrayHits + _totalArrayMisses;
  }

  public double getTotalHitPercentage() {
    // With 30 hits and 10 misses this passes 30 and 40 to the base class helper.
    return getPercentage(_totalHits, getTotalRequests());
  }

  public String getTotalHitsAsPercentage() {
    return formatAsPercentage(_totalHits, getTotalRequests());
  }

  public long getTotalHits() {
    return _totalHits;
  }


  public double getTotalMissPercentage() {
    return getPercentage(_totalMisses, getTotalRequests());
  }

  public String getTotalMissesAsPercentage() {
    return formatAsPercentage(_totalMisses, getTotalRequests());
  }

  public long getTotalMisses() {
    return _totalMisses;
  }


  public double getTotalArrayHitPercentage() {
    return getPercentage(_totalArrayHits, getTotalArrayRequests());
  }

  public String getTotalArrayHitsAsPercentage() {
    return formatAsPercentage(_totalArrayHits, getTotalArrayRequests());
  }

  public long getTotalArrayHits() {
    return _totalArrayHits;
  }


  public double getTotalArrayMissPercentage() {
    return getPercentage(_totalArrayMisses, getTotalArrayRequests());
  }

  public String getTotalArrayMissesAsPercentage() {
    return formatAsPercentage(_totalArrayMisses, getTotalArrayRequests());
  }

  public long getTotalArrayMisses() {
    return _totalArrayMisses;
  }

  public long getTotalInCache() {
    return _totalInCache;
  }

  public long getTotalEvictions() {
    return _totalEvictions;
  }

  public long getTotalArrayEvictions() {
    return _totalArrayEvictions;
  }

  public long getTotalArraysInCache() {
    return _totalArraysInCache;
  }
  
  public long getTotalMissesDueToEviction() {
    return _totalMissesDueToCacheEviction;
  }

  public String getTotalMissesDueToEvictionAsPercentage() {
    // The denominator is all row requests, not just misses. For example, 4 eviction misses out of
    // 40 requests passes 4 and 40.
    return formatAsPercentage(_totalMissesDueToCacheEviction, getTotalRequests());
  }

  public long getTotalArrayMissesDueToEviction() {
    return _totalArrayMissesDueToCacheEviction;
  }

  public String getTotalArrayMissesDueToEvictionAsPercentage() {
    // Array requests here are array hits plus array misses, mirroring the row version.
    return formatAsPercentage(_totalArrayMissesDueToCacheEviction, getTotalArrayRequests());
  }

}
