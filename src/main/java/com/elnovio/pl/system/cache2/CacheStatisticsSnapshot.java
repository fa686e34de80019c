/*
 * Holds one point-in-time set of cache counters together with the age distribution of cached
 * entries, and converts it to and from a line of CSV text. The package-private constructor stamps
 * the snapshot with the current time. parseCSVLine instead rebuilds a snapshot through the private
 * constructor, which keeps the timestamp read from the line. getCSVHeader, getCSVLine and
 * parseCSVLine share one column order: fourteen fixed columns, then one column per age slot. Every
 * field is final and is set once in a constructor.
 */
package com.elnovio.pl.system.cache2;

import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.locale.DisplayKey;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class CacheStatisticsSnapshot {
  private static final String DATE_FORMAT = "yyyy/MM/dd HH:mm";

  /**
   * It has zero counters and a one-slot distribution, so getMedianAge and getCSVLine still have an
   * array to walk. Its timestamp comes from the same clock lookup as any other snapshot, taken
   * when the class initializes.
   */
  static final CacheStatisticsSnapshot EMPTY = new CacheStatisticsSnapshot();

  private final long _snapshotTimestamp;
  private final int _numInCache;
  private final long _spaceRetained;
  /**
   * Holds the entry count for each age slot, with the index as the age. getMedianAge and the tail
   * of the CSV line both read it in index order.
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
    this(0, 0, new int[] {0}, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
  }

  CacheStatisticsSnapshot(int numInCache, long spaceRetained,
      int[] sizeDistributionByAgeFromCurrentTime, int cumulativeNumHits, int cumulativeNumMisses, int numHits,
      int numMisses, int numEvictsDueToReaping, int numEvictsWithinActiveTime, int numInsertsWhenCacheHitMax,
      int numEvictsDueToCacheFull, int numTimesNoneToEvictWhenFull, int numMissesBecauseEvictedDueToReap,
      int numMissesBecauseEvictedWhenCacheFull) {
    // Whenever the platform clock lookup returns null, the JVM wall clock is used instead, so a
    // snapshot can still be built.
    if (PLDependencies.getSystemClock() == null) {
      // no system clock gotten yet - use java
      _snapshotTimestamp = new Date().getTime();
    }
    else {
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

  /**
   * Only parseCSVLine calls this constructor. It takes the timestamp as given instead of reading a
   * clock, so a parsed snapshot keeps the time recorded in the CSV.
   */
  private CacheStatisticsSnapshot(long snapshotTimestamp, int numInCache, long spaceRetained,
      int[] sizeDistributionByAgeFromCurrentTime, int cumulativeNumHits, int cumulativeNumMisses, int numHits,
      int numMisses, int numEvictsDueToReaping, int numEvictsWithinActiveTime, int numInsertsWhenCacheHitMax,
      int numEvictsDueToCacheFull, int numTimesNoneToEvictWhenFull, int numMissesBecauseEvictedDueToReap,
      int numMissesBecauseEvictedWhenCacheFull) {
    _snapshotTimestamp = snapshotTimestamp;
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

  /**
   * Returns the age slot that holds the middle entry when the counts are laid out in index order.
   * Example: {3, 0, 4, 2} has 9 entries and middle 5. Slot 0 leaves 2, slot 1 still leaves 2, and
   * slot 2 with 4 covers it, so the result is 2.
   */
  public byte getMedianAge() {
    int totalCount = 0;
    for (int size : _sizeDistributionByAgeFromCurrentTime) {
      totalCount += size;
    }
    // Rounding up gives the true middle for an odd total (9 gives 5) and the lower of the two
    // central entries for an even total (4 gives 2).
    int middle = (totalCount + 1) / 2;
    for (int i = 0; i < _sizeDistributionByAgeFromCurrentTime.length; i++) {
      int size = _sizeDistributionByAgeFromCurrentTime[i];
      if (middle <= size) {
        // The index is narrowed to a byte, so it comes back unchanged only for slots 0 through
        // 127.
        return (byte) i;
      }
      middle -= size;
    }
    // This line is reached only for an empty array. An all-zero array already returns 0 at slot 0,
    // because middle is then 0.
    return 0; // Default in case it was empty.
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
   * The column order must match getCSVLine. The final header names the age distribution, which
   * fills a variable number of columns after it.
   */
  public static String getCSVHeader() {
    return DisplayKey.get("Web.InternalTools.InfoPages.CacheInfo.Timestamp") + "," +
        DisplayKey.get("Web.InternalTools.InfoPages.CacheInfo.TotalInCache") + "," +
        DisplayKey.get("Web.InternalTools.InfoPages.CacheInfo.SpaceRetained") + "," +
        DisplayKey.get("Web.InternalTools.InfoPages.CacheInfo.CumulativeNumHits") + "," +
        DisplayKey.get("Web.InternalTools.InfoPages.CacheInfo.CumulativeNumMisses") + "," +
        DisplayKey.get("Web.InternalTools.InfoPages.CacheInfo.Hits") + "," +
        DisplayKey.get("Web.InternalTools.InfoPages.CacheInfo.Misses") + "," +
        DisplayKey.get("Web.InternalTools.InfoPages.CacheInfo.NumEvictsDueToReaping") + "," +
        DisplayKey.get("Web.InternalTools.InfoPages.CacheInfo.NumEvictsWithinActiveTime") + "," +
        DisplayKey.get("Web.InternalTools.InfoPages.CacheInfo.NumInsertsWhenCacheIsFull") + "," +
        DisplayKey.get("Web.InternalTools.InfoPages.CacheInfo.NumEvictsDueToCacheFull") + "," +
        DisplayKey.get("Web.InternalTools.InfoPages.CacheInfo.NumTimesNoneToEvictWhenFull") + "," +
        DisplayKey.get("Web.InternalTools.InfoPages.CacheInfo.NumMissesBecauseEvictedDueToReap") + "," +
        DisplayKey.get("Web.InternalTools.InfoPages.CacheInfo.NumMissesBecauseEvictedWhenCacheFull") + "," +
        DisplayKey.get("Web.InternalTools.InfoPages.CacheInfo.AgeDistributionByTime") + "\n";
  }

  public String getCSVLine() {

    StringBuilder line = new StringBuilder(200);
    // A new SimpleDateFormat is made per call because that class is not safe to share across
    // threads, and its minute-level pattern drops seconds. Space is written in whole kilobytes by
    // integer division, so 1500 bytes appear as 1.
    line
        .append(new SimpleDateFormat(DATE_FORMAT).format(new Date(_snapshotTimestamp))).append(",")
        .append(_numInCache).append(",")
        .append(_spaceRetained / 1024).append(",") // KB
        .append(_cumulativeNumHits).append(",")
        .append(_cumulativeNumMisses).append(",")
        .append(_numHits).append(",")
        .append(_numMisses).append(",")
        .append(_numEvictsDueToReaping).append(",")
        .append(_numEvictsWithinActiveTime).append(",")
        .append(_numInsertsWhenCacheHitMax).append(",")
        .append(_numEvictsDueToCacheFull).append(",")
        .append(_numTimesNoneToEvictWhenFull).append(",")
        .append(_numMissesBecauseEvictedDueToReap).append(",")
        .append(_numMissesBecauseEvictedWhenCacheFull).append(",");
    // Every value, including the last, is followed by a comma, and parseCSVLine relies on
    // String.split dropping the trailing empty field.
    for (int size : _sizeDistributionByAgeFromCurrentTime) {
      line.append(size).append(",");
    }
    line.append("\n");
    return line.toString();
  }

  public static CacheStatisticsSnapshot parseCSVLine(String line) {
    if (line == null) {
      return null;
    }
    String[] splits = line.trim().split(",");
    // An empty string splits into one empty field, so the equals check is what returns null for
    // it. A line made only of commas splits into no fields and also returns null.
    if (line.equals("") || splits.length == 0) {
      return null;
    }
    // Only a bad date is wrapped in RuntimeException. A bad number throws NumberFormatException,
    // and a line with fewer than fourteen columns throws ArrayIndexOutOfBoundsException, both
    // unwrapped.
    try {
      // Parsing with the same minute-level pattern sets the time to the start of its minute, so
      // the seconds and milliseconds of the original snapshot are lost.
      long snapshotTimestamp = new SimpleDateFormat(DATE_FORMAT).parse(splits[0]).getTime();
      int numInCache = Integer.parseInt(splits[1]);
      // Multiplying back restores whole kilobytes only: 1500 bytes, written as 1, are read back as
      // 1024.
      long spaceRetained = Long.parseLong(splits[2]) * 1024; // spaceRetained stored in kb
      int cumulativeNumHits = Integer.parseInt(splits[3]);
      int cumulativeNumMisses = Integer.parseInt(splits[4]);
      int numHits = Integer.parseInt(splits[5]);
      int numMisses = Integer.parseInt(splits[6]);
      int numEvictsDueToReaping = Integer.parseInt(splits[7]);
      int numEvictsWithinActiveTime = Integer.parseInt(splits[8]);
      int numInsertsWhenCacheHitMax = Integer.parseInt(splits[9]);
      int numEvictsDueToCacheFull = Integer.parseInt(splits[10]);
      int numTimesNoneToEvictWhenFull = Integer.parseInt(splits[11]);
      int numMissesBecauseEvictedDueToReap = Integer.parseInt(splits[12]);
      int numMissesBecauseEvictedWhenCacheFull = Integer.parseInt(splits[13]);
      // The columns after the first fourteen form the age distribution, so a line with exactly
      // fourteen columns gives an empty array.
      int[] sizeDistributionByAgeFromCurrentTime = new int[splits.length - 14];
      for (int i = 14; i < splits.length; i++) {
        sizeDistributionByAgeFromCurrentTime[i-14] = Integer.parseInt(splits[i]);
      }
      return new CacheStatisticsSnapshot(snapshotTimestamp, numInCache, spaceRetained, sizeDistributionByAgeFromCurrentTime,
          cumulativeNumHits, cumulativeNumMisses, numHits, numMisses, numEvictsDueToReaping, numEvictsWithinActiveTime,
          numInsertsWhenCacheHitMax, numEvictsDueToCacheFull, numTimesNoneToEvictWhenFull,
          numMissesBecauseEvictedDueToReap, numMissesBecauseEvictedWhenCacheFull
      );
    }
    catch (ParseException e) {
      throw new RuntimeException(e);
    }
  }
}
