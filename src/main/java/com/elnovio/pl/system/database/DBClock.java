/*
 * Keeps a fixed offset between the local clock and the database clock and adds it to every time it
 * reports, so callers get database time. init installs one instance as the system clock, and start
 * or preUpgradeStart then calls syncClock to measure the offset and store it. Until that happens
 * the offset is zero. The offset comes from one sample, or from a trimmed average of several
 * samples when the system property is set. An offset beyond the limit only logs a warning.
 */
package com.elnovio.pl.system.database;

import com.google.common.annotations.VisibleForTesting;
import com.elnovio.pl.system.dependency.ImInUrData;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.util.SystemClockInternal;

import gw.pl.exception.GWLifecycleException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.math.RandomUtils;

public class DBClock implements SystemClockInternal, ImInUrData {

  /**
   * Read once when the class loads, through Boolean.getBoolean, so it is false unless the property
   * is exactly "true".
   */
  private static final boolean _enableImprovedDBClockOffset =
      Boolean.getBoolean("gw.enable.improved.dbclock.offset");

  private static final int DBCLOCK_SAMPLES = 10;

  private long _dbMillisOffset = 0;

  // 29 minutes
  private static final long MAX_ALLOWABLE_DB_OFFSET = 1740000L;

  private DBClock() {
  }

  public static void init() {
    PLDependencies.setSystemClock(new DBClock());
  }

  @Override
  public Date getDateTime() {
    return new Date(currentTimeMillis());
  }

  @Override
  public long currentTimeMillis() {
    return System.currentTimeMillis() + _dbMillisOffset;
  }

  @Override
  public void start() throws GWLifecycleException {
    syncClock();
  }

  @Override
  public void preUpgradeStart() throws Exception {
    syncClock();
  }

  private void syncClock() {
    if (_enableImprovedDBClockOffset) {
      PLLoggerCategory.SERVER_RUNLEVEL.info("Improved database clock offset computation enabled");
    }
    _dbMillisOffset = _enableImprovedDBClockOffset ? getAvgDbOffset() : getDbOffset();

    // Issue a warning (not an error) if the database clock is far off from the server clock.
    if (Math.abs(_dbMillisOffset) > MAX_ALLOWABLE_DB_OFFSET) {
      PLLoggerCategory.SERVER_RUNLEVEL.warn("Difference between database clock and server (this) clock greater than " +
          MAX_ALLOWABLE_DB_OFFSET + ".");
    }

    // The direction word comes from the sign, so an offset of exactly zero is reported as
    // "forward".
    PLLoggerCategory.SERVER_RUNLEVEL.info("Adjusted server clock {} by {} milliseconds to match the database clock.",
        _dbMillisOffset < 0 ? "backward" : "forward",
        formatDuration(_dbMillisOffset));
  }

  /**
   * Takes several offset samples from the database, discards the extremes (the largest and smallest)
   * and returns the average of the remaining samples.
   */
  @com.google.common.annotations.VisibleForTesting
  static long getAvgDbOffset() {
    // Two extra samples are taken because the smallest and largest are dropped after sorting,
    // which leaves DBCLOCK_SAMPLES values to average.
    int measurements = DBCLOCK_SAMPLES + 2;
    List<Long> offsets = new ArrayList<>(measurements);
    for (int i = 0; i < measurements; i++) {
      offsets.add(getDbOffset());
      try {
        // A random pause of 0 to 19 ms spreads the queries out in time. An interrupt is rethrown
        // unchecked and aborts the whole sync.
        Thread.sleep(RandomUtils.nextInt(20));
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
    Collections.sort(offsets);
    offsets.remove(0);
    offsets.remove(offsets.size() - 1);

    // Integer division truncates toward zero; for example, ten samples summing to 25 ms give 2 ms.
    return offsets.stream().mapToLong(Long::longValue).sum() / offsets.size();
  }

  /**
   * Returns Database offset time
   */
  @com.google.common.annotations.VisibleForTesting
  static long getDbOffset() {
    Date dbNow = DatabaseDependencies.getDatabase().getCurrentTimeFromDatabase();
    Date localNow = new Date();
    // Positive when the database is ahead. Local time is read after the query returns, so query
    // latency makes the result slightly smaller.
    return dbNow.getTime() - localNow.getTime();
  }

  @Override
  public void stop() throws Exception {
  }

  /**
   * Formats the difference between two milliseconds dates.
   *
   * @param millis the number of milliseconds between two dates.
   * @return A formatted representation of the time between two dates that may be used for display.
   */
  public static String formatDuration(long millis) {
    if (millis < 0) {
      millis = -millis;
    }
    // The sign was dropped above, and sub-second remainders are truncated. For example, 90061500
    // ms gives 90061 s, which becomes "1 day 1 hour 1 minute 1 second".
    int secs = (int) (millis / 1000L);
    int mins = (secs / 60) % 60;
    int hrs = (secs / 3600) % 24;
    int days = secs / 86400;
    secs = secs % 60;

    StringBuilder buf = new StringBuilder();
    if (days > 0) {
      buf.append(days).append(days > 1 ? " days " : " day ");
    }

    if (hrs > 0) {
      buf.append(hrs).append(hrs > 1 ? " hours " : " hour ");
    }

    if (mins > 0) {
      buf.append(mins).append(mins > 1 ? " minutes " : " minute ");
    }

    // Seconds always appear, even as "0 seconds"; the singular is used only for exactly 1.
    buf.append(secs).append(secs != 1 ? " seconds" : " second");

    // Sub-second values also show the raw milliseconds; for example, 450 gives "0 seconds
    // [450ms]".
    if (millis < 1000L) {
      buf.append(" [").append(millis).append("ms]");
    }

    return buf.toString();
  }

  @Override
  public long systemTimeMillis() {
    // Returns the database-adjusted time as well, not the raw local clock.
    return currentTimeMillis();
  }
}
