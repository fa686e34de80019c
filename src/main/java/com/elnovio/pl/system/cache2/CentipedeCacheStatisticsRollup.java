package com.elnovio.pl.system.cache2;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.CacheStatisticsRollupSnapshot;

import gw.api.database.DBDateRange;
import gw.api.database.Queries;
import gw.api.database.Relop;
import gw.api.system.PLConfigParameters;
import gw.api.system.PLLoggerCategory;
import gw.pl.persistence.core.Bundle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang.time.DateUtils;

/**
 * Responsible for maintaining rollup statistics for the configured retention period for the global distributed cache on this particular server.
 *
 */
@SuppressWarnings("GWFbCorrectness")
public class CentipedeCacheStatisticsRollup {
  public static final int ROLLUP_TIME_MINS = 30;
  /**
   * 30 minutes is 1,800,000 ms; int arithmetic is enough here.
   */
  public static final long ROLLUP_TIME_MILLIS = ROLLUP_TIME_MINS * 60 * 1000;
  /**
   * 1440 / 30 gives 48 slices per day, indexed 0 to 47.
   */
  public static final int NUM_ROLLUPS_PER_DAY = 24 * 60 / ROLLUP_TIME_MINS;
  private static final int NUM_MILLIS_PER_DAY = (24 * 60 * 60 * 1000);
  // STATE of the current ROLLUP state
  private volatile RolledUpStatistics _thisSlice = null;
  /**
   * -1 means no slice has started yet, and isNewSlice treats it as a new slice.
   */
  private final AtomicLong _thisSliceTimestamp = new AtomicLong(-1);

  //debug code to generate 3-5 days of historical data
  void genDataForManualTesting() {
    PLLoggerCategory.TEST.info("Generating historical data for testing");
    long now = PLDependencies.getSystemClock().currentTimeMillis();
    Random r = new Random();
    int days = r.nextInt(3) + 3;
    Bundle b = new EntityBundleImpl();
    for (int day = days; day > 0; day--) {
      int startSlice;
      if (day == days) {
        int timeOfDay = r.nextInt(NUM_MILLIS_PER_DAY);
        // Only the oldest generated day starts at a random slice between 0 and 47; later days
        // start at slice 0.
        startSlice = computeDayIndex(timeOfDay);
      } else {
        startSlice = 0;
      }
      for (int slice = startSlice; slice < NUM_ROLLUPS_PER_DAY; slice++) {
        CacheStatisticsRollupSnapshot rss = new CacheStatisticsRollupSnapshot(b);
        rss.setServerId(getServerId());
        // slice is widened to long by ROLLUP_TIME_MILLIS, so slice 3 lands at midnight plus
        // 5,400,000 ms, i.e. 01:30.
        rss.setSliceTimestamp(new Date((getMidnightDaysAgo(now, day)) + (slice * ROLLUP_TIME_MILLIS)));
        rss.setAverageSpaceRetained(1000000L + r.nextInt(100000));
        rss.setAverageNumHits(10000000L + r.nextInt(10000));
        rss.setAverageNumMisses(1000000L + r.nextInt(1000));
        rss.setAverageNumMissesWhenCacheFull((long) r.nextInt(10000));

      }
    }
    // All generated rows are committed together in one bundle.
    b.commit();
  }

  public CacheStatisticsRollupSnapshot[][] getLastRetentionPeriodRollup() {
    long now = PLDependencies.getSystemClock().currentTimeMillis();
    long today = getMidnightDaysAgo(now, 0);
    long retentionPeriod = getMidnightDaysAgo(now, PLConfigParameters.GlobalCacheStatsRetentionPeriodDays.getValue());
    // The upper bound is one millisecond before today's midnight, so today's slices are excluded
    // here and come from getTodayRollup instead.
    DBDateRange sliceTimestampRange = new DBDateRange(new Date(retentionPeriod), new Date(today - 1), false);//don't want today
    Iterator<CacheStatisticsRollupSnapshot> itRssItr = queryForRollupSnapshots(sliceTimestampRange);

    ArrayList<CacheStatisticsRollupSnapshot[]> result = new ArrayList<CacheStatisticsRollupSnapshot[]>(PLConfigParameters.GlobalCacheStatsRetentionPeriodDays.getValue());
    long lastMidnight = -1;
    while (itRssItr.hasNext()) {
      CacheStatisticsRollupSnapshot snapshot = itRssItr.next();
      int dayIndex = computeDayIndex(snapshot.getSliceTimestamp());
      long midnight = getMidnightDaysAgo(snapshot.getSliceTimestamp().getTime(), 0);
      // Rows arrive in ascending timestamp order, so a row on a different local day than the
      // previous one starts a new day. A day with no rows produces no array, so there can be fewer
      // arrays than retention days.
      if (lastMidnight == -1 || midnight != lastMidnight) {
        result.add(new CacheStatisticsRollupSnapshot[NUM_ROLLUPS_PER_DAY]);
      }
      lastMidnight = midnight;
      CacheStatisticsRollupSnapshot[] arrSnapshots = result.get(result.size() - 1);
      // Slots with no persisted row stay null.
      arrSnapshots[dayIndex] = snapshot;
    }
    //noinspection ToArrayCallWithZeroLengthArrayArgument
    return result.toArray(new CacheStatisticsRollupSnapshot[result.size()][]);
  }

  //Returns today's rollup starting from 00:00:00.
  public CacheStatisticsRollupSnapshot[] getTodayRollup() {
    long now = PLDependencies.getSystemClock().currentTimeMillis();
    long today = getMidnightDaysAgo(now, 0);
    Iterator<CacheStatisticsRollupSnapshot> itRssItr = queryForRollupSnapshots(new DBDateRange(new Date(today), null, false));
    CacheStatisticsRollupSnapshot[] result = new CacheStatisticsRollupSnapshot[NUM_ROLLUPS_PER_DAY];
    while (itRssItr.hasNext()) {
      CacheStatisticsRollupSnapshot snapshot = itRssItr.next();
      int dayIndex = computeDayIndex(snapshot.getSliceTimestamp());
      result[dayIndex] = snapshot;
    }

    // add the current, not yet persisted slice at the current time's index
    if (_thisSlice != null) {
      // The in-memory slice overwrites any persisted row at the same index. Its timestamp is now
      // rather than the slice start.
      int dayIndex = computeDayIndex(now);
      // getSnapshot builds a new entity in a new bundle, and it is not committed here.
      result[dayIndex] = _thisSlice.getSnapshot();
      result[dayIndex].setSliceTimestamp(new Date(now));
    }
    return result;
  }

  /**
   * Query for rolled up snapshots entities for this server in the {@code sliceTimestamp} range, ordered by sliceTimestamp in ascending order.
   *
   * @param sliceTimestamp - optional date range
   * @return an iterator over the matched snapshot entities for this server in the specified time range
   */
  private Iterator<CacheStatisticsRollupSnapshot> queryForRollupSnapshots(DBDateRange sliceTimestamp) {
    // getLastRetentionPeriodRollup depends on this ascending order to detect day boundaries.
    return Queries.<CacheStatisticsRollupSnapshot>createQuery(CacheStatisticsRollupSnapshot.TYPE.get())
        .compare(CacheStatisticsRollupSnapshot.SERVERID_PROP.get(), Relop.Equals, getServerId())
        .compare(CacheStatisticsRollupSnapshot.SLICETIMESTAMP_PROP.get(), sliceTimestamp)
        .select().orderBy(CacheStatisticsRollupSnapshot.SLICETIMESTAMP_PROP.get())
        .iterator();
  }

  /**
   * Get the UNIX timestamp of midnight for {@code daysAgo} days ago from {@code now}.
   * The value is truncated to the day, i.e., for {@code now}, zero hours, zero minutes, zero seconds, zero millis.
   * <p>
   * The UNIX timestamp is the time elapsed since January 1, 1970 00:00:00 UTC, so this reflects whatever time zone
   * the server is running in.
   * </p>
   *
   * @param now     a date timestamp, typically the current date and time on this server
   * @param daysAgo the whole number of days ago, i.e., {@code 1} refers to the previous day from {@code now}
   * @return the UNIX timestamp of midnight in this server's time zone, in milliseconds since January 1, 1970 00:00:00 UTC
   */
  private long getMidnightDaysAgo(long now, int daysAgo) {
    // Truncation uses the default Calendar, so midnight is in the server's time zone.
    long midnight = DateUtils.truncate(new Date(now), Calendar.DATE).getTime();
    // 24L keeps the product in long. For example, 30 days is 2,592,000,000 ms, which exceeds the
    // int range.
    return midnight - (daysAgo * 24L * 60 * 60 * 1000);
  }

  /**
   * Rolls up {@code snapshot} into the current slice.
   *
   * @param snapshot a new, newer snapshot to add to the in-memory slice
   */
  void rollupSnapshot(CacheStatisticsSnapshot snapshot) {
    long newSnapshotTimestamp = snapshot.getSnapshotTimestamp();
    // test to see if this is a new slice of time
    if (isNewSlice(newSnapshotTimestamp)) {
      // snapshot belongs to a new slice of time, so finalize the existing ROLLUP state
      if (_thisSlice != null) {
        // The finished slice is stamped with its aligned start time and not with the new
        // snapshot's time.
        CacheStatisticsRollupSnapshot existingRollupSnapshot = _thisSlice.getSnapshot();
        existingRollupSnapshot.setSliceTimestamp(new Date(_thisSliceTimestamp.get()));
        // Old rows are deleted in the same bundle as the finished slice, and the last partial
        // batch of deletes is committed with it. This must happen before _thisSlice is replaced
        // below.
        Bundle bundleToUse = deleteEarlierThanRetentionPeriod(newSnapshotTimestamp, existingRollupSnapshot.getBundle());
        bundleToUse.commit();
      }
      setThisSliceTimestamp(newSnapshotTimestamp);
      _thisSlice = new RolledUpStatistics();
    }
    // On the first call _thisSliceTimestamp is -1, so a slice has always been created by this
    // point.
    _thisSlice.rollup(snapshot);
  }

  // Deletes the rollups for this server, if they are earlier than the retention period.
  private Bundle deleteEarlierThanRetentionPeriod(long newSnapshotTimestamp, Bundle bundle) {
    // The cutoff is midnight GlobalCacheStatsRetentionPeriodDays before the new snapshot's day,
    // not before the current clock.
    long retentionPeriod = getMidnightDaysAgo(newSnapshotTimestamp, PLConfigParameters.GlobalCacheStatsRetentionPeriodDays.getValue());
    int maxRecords = 0;
    // Only rows strictly earlier than the cutoff midnight are matched.
    Iterator<CacheStatisticsRollupSnapshot> rollupItr = queryForRollupSnapshots(new DBDateRange(null, new Date(retentionPeriod - 1), false));
    while (rollupItr.hasNext()) {
      CacheStatisticsRollupSnapshot rollup = rollupItr.next();
      bundle.delete(rollup);
      maxRecords++;
      // Every 1000 deletes are committed and a fresh bundle is started, which bounds bundle size.
      // The first commit also carries the caller's rollup snapshot.
      if (maxRecords % 1000 == 0) {
        bundle.commit();
        bundle = new EntityBundleImpl();
      }
    }
    // The caller must commit the returned bundle, because it may still hold uncommitted deletes.
    return bundle;
  }


  /**
   * Because the comparison is strict, a timestamp exactly on the next period boundary
   * is considered to be in the same period. In practice, this is adequate.
   */
  // package access for testing
  boolean isNewSlice(long newSnapshotTimestamp) {
    long thisSliceTimestamp = _thisSliceTimestamp.get();
    // Snapshots must arrive in increasing time order. When the value is -1, any non-negative
    // timestamp passes.
    assert newSnapshotTimestamp > thisSliceTimestamp : "New snapshot's time stamp should be greater than the lower end of this slice's time range";
    // For a slice starting at 10:00, a snapshot at 10:30:00.000 is exactly 1,800,000 ms later and
    // stays in the same slice; 10:30:00.001 starts a new one.
    return thisSliceTimestamp == -1 || (newSnapshotTimestamp - thisSliceTimestamp) > ROLLUP_TIME_MILLIS;
  }

  // package access for testing
  long getLowerEndTimestampForSliceRange(long newSnapshotTimestamp) {
    // Alignment is to 30-minute multiples of the epoch. For example, 5,000,000 becomes 5,000,000 -
    // 1,400,000 = 3,600,000.
    return newSnapshotTimestamp - newSnapshotTimestamp % ROLLUP_TIME_MILLIS;
  }

  void setThisSliceTimestamp(long newSnapshotTimestamp) {
    _thisSliceTimestamp.set(getLowerEndTimestampForSliceRange(newSnapshotTimestamp));
  }

  static int computeDayIndex(long timeStamp) {
    return computeDayIndex(new Date(timeStamp));
  }

  static int computeDayIndex(Date timeStamp) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(timeStamp);
    int hours = cal.get(Calendar.HOUR_OF_DAY);
    int mins = cal.get(Calendar.MINUTE);
    // This uses the default time zone. 13:45 gives (780 + 45) / 30 = 27, and the result always
    // lies between 0 and 47.
    return (hours * 60 + mins) / ROLLUP_TIME_MINS;
  }


  static final class RolledUpStatistics {
    private volatile int _numTicks = 0;
    private AtomicLong _totalSpaceRetained = new AtomicLong(0);
    /**
     * Hits and misses are int totals, so the averages use int division before widening to long.
     */
    private volatile int _totalNumHits = 0;
    private volatile int _totalNumMisses = 0;
    private volatile int _totalNumMissesBecauseEvictedWhenCacheFull = 0;

    public RolledUpStatistics() {
    }

    public long getAverageSpaceRetained() {
      // Integer division truncates: a total of 10 over 3 ticks gives 3.
      return _totalSpaceRetained.get() / _numTicks;
    }

    public long getAverageNumHits() {
      return _totalNumHits / _numTicks;
    }

    public long getAverageNumMisses() {
      return _totalNumMisses / _numTicks;
    }

    public long getAverageNumMissesBecauseEvictedWhenCacheFull() {
      return _totalNumMissesBecauseEvictedWhenCacheFull / _numTicks;
    }

    void rollup(CacheStatisticsSnapshot cacheStatisticsSnapshot) {
      _numTicks++;
      _totalSpaceRetained.addAndGet(cacheStatisticsSnapshot.getSpaceRetained());
      _totalNumHits += cacheStatisticsSnapshot.getNumHits();
      _totalNumMisses += cacheStatisticsSnapshot.getNumMisses();
      _totalNumMissesBecauseEvictedWhenCacheFull += cacheStatisticsSnapshot.getNumMissesBecauseEvictedWhenCacheFull();
    }

    public CacheStatisticsRollupSnapshot getSnapshot() {
      EntityBundleImpl bundle = new EntityBundleImpl();
      bundle.getCommitOptions().setIgnoreMessageGeneration(true);   //Dont generate events for the rollups.
      // Each call creates a new, uncommitted entity; the statistics themselves are not reset.
      CacheStatisticsRollupSnapshot snapshot = new CacheStatisticsRollupSnapshot(bundle);
      snapshot.setServerId(getServerId());
      snapshot.setAverageSpaceRetained(getAverageSpaceRetained());
      snapshot.setAverageNumHits(getAverageNumHits());
      snapshot.setAverageNumMisses(getAverageNumMisses());
      snapshot.setAverageNumMissesWhenCacheFull(getAverageNumMissesBecauseEvictedWhenCacheFull());
      return snapshot;
    }
  }

  private static String getServerId() {
    return PLDependencies.getEnvironment().getServerId();
  }
}
