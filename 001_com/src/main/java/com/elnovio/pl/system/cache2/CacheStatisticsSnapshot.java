/*
 * Immutable record of a cache's counters at one moment, stamped with the time it was built. The
 * package-private constructor takes every counter and an age-bucket array; the class only stores
 * them and does no checking or arithmetic between them. getMedianAge derives the bucket holding
 * the median entry from that array, and getCSVHeader with getCSVLine render a localized header and
 * one matching comma-separated row per snapshot. EMPTY is a shared all-zero instance.
 */
package com.elnovio.pl.system.cache2;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class CacheStatisticsSnapshot {
  /**
   * Full date and minute, unlike the rollup interface's hours-only format; one static instance
   * serves every snapshot's CSV line.
   */
  private static final SimpleDateFormat DATE_FORMAT_FOR_CSV = new SimpleDateFormat("yyyy/MM/dd HH:mm");
  /**
   * Built by the private no-argument constructor, so every counter is zero, the age array holds
   * one zero bucket and the timestamp is the moment this class was initialized.
   */
  static final CacheStatisticsSnapshot EMPTY = new CacheStatisticsSnapshot();

  private final long _snapshotTimestamp;
  private final int _numInCache;
  private final long _spaceRetained;
  /**
   * Entry count per age bucket, indexed by bucket; stored and returned by reference, not copied,
   * so callers share this array.
   */
  private final int[] _sizeDistributionByAgeFromCurrentTime;
  private final int _cumulativeNumHits;
  private final int _cumulativeNumMisses;
  private final int _numHits;
  private final int _numMisses;
  private final int _numEvictsDueToReaping;
  private final int _numEvictsWithinActiveTime;
  private final int _numInsertsWhenCacheHitMax;
  private final int _numEvictsDueToCacheFull;
  private final int _numTimesNoneToEvictWhenFull;
  private final int _numMissesBecauseEvictedDueToReap;
  private final int _numMissesBecauseEvictedWhenCacheFull;

  private CacheStatisticsSnapshot() {
    // A one-element array keeps getMedianAge and getCSVLine working: the median resolves to bucket
    // 0 and the CSV row gets one trailing age column.
    this(0, 0, new int[]{0}, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
  }

  CacheStatisticsSnapshot(final int numInCache, final long spaceRetained, final int[] sizeDistributionByAgeFromCurrentTime, final int cumulativeNumHits,
                                 final int cumulativeNumMisses, final int numHits, final int numMisses, final int numEvictsDueToReaping,
                                 final int numEvictsWithinActiveTime, final int numInsertsWhenCacheHitMax, final int numEvictsDueToCacheFull,
                                 final int numTimesNoneToEvictWhenFull, final int numMissesBecauseEvictedDueToReap, final int numMissesBecauseEvictedWhenCacheFull) {
    // Uses the registered system clock when there is one, otherwise current wall-clock time; the
    // value is milliseconds since the epoch.
    if (PLDependencies.getSystemClock() == null) {
      _snapshotTimestamp = new Date().getTime();
    } else {
      _snapshotTimestamp = PLDependencies.getSystemClock().getDateTime().getTime();
    }

    _numInCache = numInCache;
    _spaceRetained = spaceRetained;
    _sizeDistributionByAgeFromCurrentTime = sizeDistributionByAgeFromCurrentTime;
    _cumulativeNumHits = cumulativeNumHits;
    _cumulativeNumMisses = cumulativeNumMisses;
    _numHits = numHits;
    _numMisses = numMisses;
    _numEvictsDueToReaping = numEvictsDueToReaping;
    _numEvictsWithinActiveTime = numEvictsWithinActiveTime;
    _numInsertsWhenCacheHitMax = numInsertsWhenCacheHitMax;
    _numEvictsDueToCacheFull = numEvictsDueToCacheFull;
    _numTimesNoneToEvictWhenFull = numTimesNoneToEvictWhenFull;
    _numMissesBecauseEvictedDueToReap = numMissesBecauseEvictedDueToReap;
    _numMissesBecauseEvictedWhenCacheFull = numMissesBecauseEvictedWhenCacheFull;
  }

  public long getSnapshotTimestamp() {
    return _snapshotTimestamp;
  }

  public int getNumInCache() {
    return _numInCache;
  }

  public long getSpaceRetained() {
    return _spaceRetained;
  }

  public int[] getSizeDistributionByAgeFromCurrentTime() {
    return _sizeDistributionByAgeFromCurrentTime;
  }

  public byte getMedianAge() {
    // Counts all entries, then walks the buckets subtracting each count until the remaining rank
    // fits. Example: buckets [2,3,1] give total 6 and rank 3; bucket 0 leaves rank 1, which fits
    // bucket 1, so 1 is returned.
    int totalCount = 0;

    for (final int count : _sizeDistributionByAgeFromCurrentTime) {
      totalCount += count;
    }

    // 1-based rank of the median element; walk the age buckets until the bucket holding it is reached
    int middle = (totalCount + 1) / 2;

    for (int count = 0; count < _sizeDistributionByAgeFromCurrentTime.length; count++) {
      final int elementCount = _sizeDistributionByAgeFromCurrentTime[count];
      if (middle <= elementCount) {
        return (byte) count;
      }
      middle -= elementCount;
    }
    // Reached only for an empty array; an all-zero array already returns 0 from the first bucket
    // because rank 0 fits a count of 0.
    return 0;
  }

  public int getCumulativeNumHits() {
    return _cumulativeNumHits;
  }

  public int getCumulativeNumMisses() {
    return _cumulativeNumMisses;
  }

  public int getNumHits() {
    return _numHits;
  }

  public int getNumMisses() {
    return _numMisses;
  }

  public int getNumEvictsDueToReaping() {
    return _numEvictsDueToReaping;
  }

  public int getNumEvictsWithinActiveTime() {
    return _numEvictsWithinActiveTime;
  }

  public int getNumInsertsWhenCacheHitMax() {
    return _numInsertsWhenCacheHitMax;
  }

  public int getNumEvictsDueToCacheFull() {
    return _numEvictsDueToCacheFull;
  }

  public int getNumTimesNoneToEvictWhenFull() {
    return _numTimesNoneToEvictWhenFull;
  }

  public int getNumMissesBecauseEvictedDueToReap() {
    return _numMissesBecauseEvictedDueToReap;
  }

  public int getNumMissesBecauseEvictedWhenCacheFull() {
    return _numMissesBecauseEvictedWhenCacheFull;
  }

  /**
   * Fifteen localized labels in the same order as the columns of getCSVLine, ending with a
   * newline; the last label heads all the age-bucket columns.
   */
  public static String getCSVHeader() {
    return PLDisplayKeys.Web_InternalTools_InfoPages_CacheInfo_Timestamp.localize() + ","
        + PLDisplayKeys.Web_InternalTools_InfoPages_CacheInfo_TotalInCache.localize() + ","
        + PLDisplayKeys.Web_InternalTools_InfoPages_CacheInfo_SpaceRetained.localize() + ","
        + PLDisplayKeys.Web_InternalTools_InfoPages_CacheInfo_CumulativeNumHits.localize() + ","
        + PLDisplayKeys.Web_InternalTools_InfoPages_CacheInfo_CumulativeNumMisses.localize() + ","
        + PLDisplayKeys.Web_InternalTools_InfoPages_CacheInfo_Hits.localize() + ","
        + PLDisplayKeys.Web_InternalTools_InfoPages_CacheInfo_Misses.localize() + ","
        + PLDisplayKeys.Web_InternalTools_InfoPages_CacheInfo_NumEvictsDueToReaping.localize() + ","
        + PLDisplayKeys.Web_InternalTools_InfoPages_CacheInfo_NumEvictsWithinActiveTime.localize() + ","
        + PLDisplayKeys.Web_InternalTools_InfoPages_CacheInfo_NumInsertsWhenCacheIsFull.localize() + ","
        + PLDisplayKeys.Web_InternalTools_InfoPages_CacheInfo_NumEvictsDueToCacheFull.localize() + ","
        + PLDisplayKeys.Web_InternalTools_InfoPages_CacheInfo_NumTimesNoneToEvictWhenFull.localize() + ","
        + PLDisplayKeys.Web_InternalTools_InfoPages_CacheInfo_NumMissesBecauseEvictedDueToReap.localize() + ","
        + PLDisplayKeys.Web_InternalTools_InfoPages_CacheInfo_NumMissesBecauseEvictedWhenCacheFull.localize() + ","
        + PLDisplayKeys.Web_InternalTools_InfoPages_CacheInfo_AgeDistributionByTime.localize() + "\n";
  }

  /**
   * One row per snapshot; the fourteen scalar columns follow the header order, then one column per
   * age bucket.
   */
  public String getCSVLine() {
    final StringBuilder builder = new StringBuilder(200);
    // Formatted in the JVM default time zone as year/month/day hours:minutes.
    builder.append(DATE_FORMAT_FOR_CSV.format(new Date(_snapshotTimestamp))).append(",");
    builder.append(_numInCache).append(",");
    // Integer division reports space in units of 1024, rounded down: 3000 becomes 2.
    builder.append(_spaceRetained/1024).append(",");
    builder.append(_cumulativeNumHits).append(",");
    builder.append(_cumulativeNumMisses).append(",");
    builder.append(_numHits).append(",");
    builder.append(_numMisses).append(",");
    builder.append(_numEvictsDueToReaping).append(",");
    builder.append(_numEvictsWithinActiveTime).append(",");
    builder.append(_numInsertsWhenCacheHitMax).append(",");
    builder.append(_numEvictsDueToCacheFull).append(",");
    builder.append(_numTimesNoneToEvictWhenFull).append(",");
    builder.append(_numMissesBecauseEvictedDueToReap).append(",");
    builder.append(_numMissesBecauseEvictedWhenCacheFull).append(",");

    // Every bucket value is followed by a comma, so the row ends with a comma before its newline.
    for (final int aSizeDistributionByAgeFromCurrentTime : _sizeDistributionByAgeFromCurrentTime) {
      builder.append(aSizeDistributionByAgeFromCurrentTime).append(",");
    }

    builder.append("\n");
    return builder.toString();
  }
}
