package com.elnovio.pl.system.cache2;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.server.InitTab;

import gw.api.database.DBDateRange;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.system.PLConfigParameters;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;

import org.apache.commons.lang.time.DateUtils;

/**
 * This class makes it easier to compute the average number of hits and misses for the cache that was
 * collected over a period of time.
 * <p/>
 * We roll up the time period into 30 minute segments and keep for each segment the average of the
 * cache statistics snapshots taken during that period.
 * <p/>
 * <pre>
 * slice    time
 * 1)       12:00:00 AM - 12:29:59 AM
 * 2)       12:30:00 AM - 12:59:59 AM
 * 3)       1:00:00 AM - 1:29:59 AM
 * ...
 * 48)      11:30:00 PM - 11:59:59 PM
 * </pre>
 */
class CentipedeCacheStatisticsRollup {

  public static final int ROLLUP_TIME_MINS = 30;
  /**
   * 30 * 60 * 1000 = 1,800,000 ms per slice.
   */
  public static final int ROLLUP_TIME_MILLIS = ROLLUP_TIME_MINS * 60 * 1000;

  /**
   * 24 * 60 / 30 = 48 slices per day, indexed 0 to 47.
   */
  public static final int NUM_ROLLUPS_PER_DAY = 24 * 60 / ROLLUP_TIME_MINS; // a rolled up snapshot is created every 30 minutes

  private static int NUM_MILLIS_PER_DAY = 24 * 60 * 60 * 1000;

  private volatile RolledUpStatistics _thisSlice = null;
  private volatile long _thisSliceTimestamp = -1;

  public CentipedeCacheStatisticsRollup() {
  }

  /**
   * Create sample records for the CacheStatisticsRollupSnapshot entity automatically on the DB
   */
  void genDataForManualTesting() {
    System.out.println("Generating historical data for testing");
    long now = PLDependencies.getSystemClock().currentTimeMillis();
    Random random = new Random();

    // Gives 3, 4 or 5 days of generated history.
    int days = random.nextInt(3) + 3; // 3 <= days < 6

    EntityBundle bundle = new EntityBundleImpl();
    for (int day = days; day > 0; day--) {
      int startSlice;
      if (day == days) {
        // the first day that we create records on does not have the full 'NUM_ROLLUPS_PER_DAY' worth of entries
        // for a random length of the first day
        int timeOfDay = random.nextInt(NUM_MILLIS_PER_DAY);
        // Only a random later part of the oldest generated day gets rows.
        startSlice = computeDayIndex(timeOfDay);
      } else {
        startSlice = 0;
      }

      for (int slice = startSlice; slice < NUM_ROLLUPS_PER_DAY; slice++) {

        CacheStatisticsRollupSnapshot snapshot = CacheStatisticsRollupSnapshot.TYPE.newInstance(bundle);
        snapshot.setServerId(getServerId());
        // Slice start is that day's local midnight plus slice * 1,800,000 ms; for example, slice 3
        // starts at 1:30 AM.
        snapshot.setSliceTimestamp(new Date(getMidnightDaysAgo(now, day) + slice * ROLLUP_TIME_MILLIS));
        snapshot.setAverageSpaceRetained(1000000L + random.nextInt(100000));
        snapshot.setAverageNumHits(10000000L + random.nextInt(10000));
        snapshot.setAverageNumMisses(1000000L + random.nextInt(1000));
        snapshot.setAverageNumMissesWhenCacheFull((long) random.nextInt(10000));
      }
    }
    bundle.commit();
  }

  /**
   * Gets the last retention period's worth of rollups
   *
   * @return a 2 dimensional array of rolled up stats for the last retention period with rollups for a day
   * taking 1 spot in the first dimension.
   */
  public CacheStatisticsRollupSnapshot[][] getLastRetentionPeriodRollup() {

    long now = PLDependencies.getSystemClock().currentTimeMillis();
    long today = getMidnightDaysAgo(now, 0);
    long retentionPeriod = getMidnightDaysAgo(now, PLConfigParameters.GlobalCacheStatsRetentionPeriodDays.getValue().intValue());

    // The range ends 1 ms before today's midnight, so today's rows are left to getTodayRollup.
    DBDateRange range = new DBDateRange(new Date(retentionPeriod), new Date(today - 1), false);

    Iterator<CacheStatisticsRollupSnapshot> iterator = queryForRollupSnapshots(range);
    ArrayList<CacheStatisticsRollupSnapshot[]> snapshots = new ArrayList<CacheStatisticsRollupSnapshot[]>(PLConfigParameters.GlobalCacheStatsRetentionPeriodDays.getValue().intValue());

    long lastMidnight = -1;
    while (iterator.hasNext()) {
      CacheStatisticsRollupSnapshot snapshot = iterator.next();
      final int dayIndex = computeDayIndex(snapshot.getSliceTimestamp());
      final long midnight = getMidnightDaysAgo(snapshot.getSliceTimestamp().getTime(), 0);

      // Rows arrive in timestamp order. A new day row starts whenever the row falls on a different
      // local day than the previous one. Slots with no row stay null.
      if (lastMidnight == -1 || midnight != lastMidnight) {
        snapshots.add(new CacheStatisticsRollupSnapshot[NUM_ROLLUPS_PER_DAY]);
      }
      lastMidnight = midnight;

      CacheStatisticsRollupSnapshot[] arrSnapshots = snapshots.get(snapshots.size() - 1);
      arrSnapshots[dayIndex] = snapshot;
    }

    // The number of rows follows the days found, not the retention setting. With no rows the
    // result is an empty array.
    return snapshots.toArray(new CacheStatisticsRollupSnapshot[snapshots.size()][]);
  }

  /**
   * Gets today's rollup, with slots for future rollups initialized to <code>null</code> and the earlier rollups
   * retrieved from the DB.
   */
  public CacheStatisticsRollupSnapshot[] getTodayRollup() {

    long now = PLDependencies.getSystemClock().currentTimeMillis();
    long today = getMidnightDaysAgo(now, 0);

    // The null upper bound leaves the range open-ended, so every row from today's midnight on is
    // returned.
    Iterator<CacheStatisticsRollupSnapshot> iterator = queryForRollupSnapshots(new DBDateRange(new Date(today), null, false));
    CacheStatisticsRollupSnapshot[] snapshots = new CacheStatisticsRollupSnapshot[NUM_ROLLUPS_PER_DAY];

    while (iterator.hasNext()) {
      CacheStatisticsRollupSnapshot snapshot = iterator.next();
      final int dayIndex = computeDayIndex(snapshot.getSliceTimestamp());

      snapshots[dayIndex] = snapshot;
    }

    // The in-memory slice replaces any stored row at the current index and is stamped with the
    // current time. A new, uncommitted entity is built on every call.
    if (_thisSlice != null) {
      int dayIndex = computeDayIndex(now);
      snapshots[dayIndex] = _thisSlice.getSnapshot();
      snapshots[dayIndex].setSliceTimestamp(new Date(now));
    }

    return snapshots;
  }

  private Iterator<CacheStatisticsRollupSnapshot> queryForRollupSnapshots(DBDateRange range) {
    // Only this server's rows, in ascending slice-timestamp order; the day grouping above depends
    // on this order.
    return new Query<CacheStatisticsRollupSnapshot>(CacheStatisticsRollupSnapshot.TYPE.get())
        .compare(CacheStatisticsRollupSnapshot.SERVERID_PROP.get(), Relop.Equals, getServerId())
        .compare(CacheStatisticsRollupSnapshot.SLICETIMESTAMP_PROP.get(), range)
        .select().orderBy(CacheStatisticsRollupSnapshot.SLICETIMESTAMP_PROP.get())
        .iterator();
  }

  private long getMidnightDaysAgo(long now, int daysAgo) {
    // Truncates to midnight in the default time zone.
    long midnight = DateUtils.truncate(new Date(now), Calendar.DAY_OF_MONTH).getTime();
    // 24L keeps the math in long. In int, 25 days (2,160,000,000 ms) would overflow.
    return midnight - (daysAgo * 24L * 60 * 60 * 1000);
  }

  void rollupSnapshot(CacheStatisticsSnapshot latestSnapshot) {
    final long snapshotTimestamp = latestSnapshot.getSnapshotTimestamp();
    if (isNewSlice(snapshotTimestamp)) {
      if (_thisSlice != null) {
        // persist current rollup to DB
        CacheStatisticsRollupSnapshot snapshot = _thisSlice.getSnapshot();
        // Stamps the row with the start of the slice being closed, not the time of the snapshot
        // that ends it.
        snapshot.setSliceTimestamp(new Date(_thisSliceTimestamp));

        // delete entries older than the retention period from the DB
        EntityBundle bundle = deleteEarlierThanRetentionPeriod(snapshotTimestamp, snapshot.getBundle());

        bundle.commit();
      }

      // reset rollup
      setThisSliceTimestamp(snapshotTimestamp);
      _thisSlice = new RolledUpStatistics();
    }
    _thisSlice.rollup(latestSnapshot);
  }

  private EntityBundle deleteEarlierThanRetentionPeriod(long now, EntityBundle bundle) {
    final long retentionPeriod = getMidnightDaysAgo(now, PLConfigParameters.GlobalCacheStatsRetentionPeriodDays.getValue().intValue());

    int count = 0;
    Iterator<CacheStatisticsRollupSnapshot> iterator = queryForRollupSnapshots(new DBDateRange(null, new Date(retentionPeriod - 1), false));
    while (iterator.hasNext()) {
      bundle.remove(iterator.next());
      count++;
      // every time bundle hits 1000 entities, commit bundle and start with a fresh one
      if (count % 1000 == 0) {
        bundle.commit();
        bundle = new EntityBundleImpl();
      }
    }
    return bundle;
  }

  boolean isNewSlice(long snapshotTimestamp) {
    // Timestamps must strictly increase. The initial -1 lets any non-negative first timestamp
    // pass.
    assert snapshotTimestamp > _thisSliceTimestamp : "New snapshot's time stamp should be greater than the lower end of this slice's time range";
    // A new slice starts only when more than 1,800,000 ms past the slice start. From a
    // 12:00:00.000 start, 12:30:00.000 stays in the slice and 12:30:00.001 starts a new one.
    return (_thisSliceTimestamp == -1) || ((snapshotTimestamp - _thisSliceTimestamp) > ROLLUP_TIME_MILLIS);
  }

  long getLowerEndTimestampForSliceRange(long snapshotTimestamp) {
    // Rounds down to a multiple of 1,800,000 ms since the epoch; for example, 3,700,000 becomes
    // 3,600,000.
    return (snapshotTimestamp - snapshotTimestamp % ROLLUP_TIME_MILLIS);
  }

  void setThisSliceTimestamp(long snapshotTimestamp) {
    _thisSliceTimestamp = getLowerEndTimestampForSliceRange(snapshotTimestamp);
  }

  static int computeDayIndex(long timestamp) {
    return computeDayIndex(new Date(timestamp));
  }

  static int computeDayIndex(Date timestamp) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(timestamp);
    int hours = cal.get(Calendar.HOUR_OF_DAY);
    int mins = cal.get(Calendar.MINUTE);
    // Uses local time; for example, 13:45 gives (780 + 45) / 30 = 27.
    int dayIndex = (hours * 60 + mins) / ROLLUP_TIME_MINS;
    return dayIndex;
  }


  static final class RolledUpStatistics {
    private volatile int _numTicks;
    private volatile long _totalSpaceRetained;
    private volatile int _totalNumHits;
    private volatile int _totalNumMisses;
    private volatile int _totalNumMissesBecauseEvictedWhenCacheFull;

    public RolledUpStatistics() {
      _numTicks = 0;
      _totalSpaceRetained = 0;
      _totalNumHits = 0;
      _totalNumMisses = 0;
      _totalNumMissesBecauseEvictedWhenCacheFull = 0;
    }

    public long getAverageSpaceRetained() {
      // Integer division truncates. With zero ticks, every average throws ArithmeticException.
      return (_totalSpaceRetained / _numTicks);
    }

    public long getAverageNumHits() {
      return (_totalNumHits / _numTicks);
    }

    public long getAverageNumMisses() {
      return (_totalNumMisses / _numTicks);
    }

    public long getAverageNumMissesBecauseEvictedWhenCacheFull() {
      return (_totalNumMissesBecauseEvictedWhenCacheFull / _numTicks);
    }

    /**
     * Add stats from the latest snapshot to the rolled up stats.
     */
    void rollup(CacheStatisticsSnapshot cacheStatisticsSnapshot) {
      _numTicks++;
      _totalSpaceRetained += cacheStatisticsSnapshot.getSpaceRetained();
      _totalNumHits += cacheStatisticsSnapshot.getNumHits();
      _totalNumMisses += cacheStatisticsSnapshot.getNumMisses();
      _totalNumMissesBecauseEvictedWhenCacheFull += cacheStatisticsSnapshot.getNumMissesBecauseEvictedWhenCacheFull();
    }

    public CacheStatisticsRollupSnapshot getSnapshot() {
      EntityBundleImpl bundle = new EntityBundleImpl();
      // Commits of this bundle skip message generation.
      bundle.getCommitOptions().setIgnoreMessageGeneration(true);
      CacheStatisticsRollupSnapshot entity = CacheStatisticsRollupSnapshot.TYPE.newInstance(bundle);
      entity.setServerId(getServerId());
      entity.setAverageSpaceRetained(getAverageSpaceRetained());
      entity.setAverageNumHits(getAverageNumHits());
      entity.setAverageNumMisses(getAverageNumMisses());
      entity.setAverageNumMissesWhenCacheFull(getAverageNumMissesBecauseEvictedWhenCacheFull());
      return entity;
    }
  }

  private static String getServerId() {
    return InitTab.getInstance().getEnvironment().getServerId();
  }
}
