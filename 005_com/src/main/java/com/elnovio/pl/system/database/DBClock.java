package com.elnovio.pl.system.database;

import com.elnovio.pl.system.dependency.ImInUrData;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.util.SystemClockInternal;

import gw.pl.exception.GWLifecycleException;

import java.util.Date;

/**
 * A DBClock is a source for system time based on the time reported by the database. 
 */
public class DBClock implements SystemClockInternal, ImInUrData {

  private DBClock() 
  {
  }
  
  public static void init()
  {
    PLDependencies.setSystemClock(new DBClock());
  }

  public Date getDateTime() 
  {
    return new Date(currentTimeMillis());
  }

  public long currentTimeMillis() 
  {
    // The offset is fixed at the last sync. Local clock drift after that is not corrected until
    // the next sync.
    return System.currentTimeMillis() + _dbMillisOffset;
  }

  public void start() throws GWLifecycleException
  {
    syncClock();
  }

  public void preUpgradeStart() throws Exception {
    syncClock() ;
  }

  private void syncClock() {
    Date dbNow = DatabaseDependencies.getDatabase().getCurrentTimeFromDatabase();
    Date localNow = new Date();
    
    // For example, a database time of 10:00:05 against a local 10:00:00 gives +5000, and the clock
    // moves forward 5 seconds.
    _dbMillisOffset = dbNow.getTime() - localNow.getTime();

    // We have a local PL server clock and a database server clock.  We do not expect these to be exactly
    // in synch, but if they are far apart that indicates something is wrong (i.e. time zones are mixed up).
    // Warn in this case, but still modify the clock.
    if (Math.abs(_dbMillisOffset) > MAX_ALLOWABLE_DB_OFFSET) {
      PLLoggerCategory.SERVER_RUNLEVEL.warn("Difference between database clock and server (this) clock greater than " + MAX_ALLOWABLE_DB_OFFSET + ".");
    }

    PLLoggerCategory.SERVER_RUNLEVEL.debug("Adjusted server clock "
      + (_dbMillisOffset < 0 ? "backward" : "forward") + " by " 
      + formatDuration(_dbMillisOffset) + " to match the database clock.");
  }
  
  public void stop() throws Exception
  {
    // nothing
  }

  /**
   * Formats the given duration, in milliseconds, as a human-readable string.
   *
   * @param millis the duration in milliseconds.
   *
   * @return formatted duration string
   */
  public static String formatDuration( long millis )
  {
    // The sign is dropped here. The caller states the direction itself.
    if( millis < 0 )
    {
      millis = -millis;
    }
    // For example, 90,061,500 ms gives "1 day 1 hour 1 minute 1 second", and 250 gives "0 seconds
    // [250ms]". Milliseconds are shown only below one second.
    final int secs = (int) (millis / 1000);
    int mins = (secs / 60) % 60;
    int hrs = (secs / (60 * 60)) % 24;
    int days = (secs / (60 * 60 * 24));
    int slack = secs % 60;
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
    buf.append(slack).append(slack != 1 ? " seconds" : " second");
    if (millis < 1000) {
      buf.append(" [").append(millis).append("ms]");
    }
    return buf.toString();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public long systemTimeMillis()
  {
    return currentTimeMillis();
  }

  /**
   * Zero until the first sync, so before start the clock equals the local clock.
   */
  private long _dbMillisOffset = 0;
  /**
   * 29 minutes, or 1,740,000 ms. A larger offset only logs a warning and is still applied.
   */
  private static final long MAX_ALLOWABLE_DB_OFFSET = 1000 * 60 * 29;
}
