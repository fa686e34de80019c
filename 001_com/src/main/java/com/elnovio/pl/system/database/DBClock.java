package com.elnovio.pl.system.database;

import com.elnovio.GWLifecycleException;
import com.elnovio.pl.system.dependency.ImInUrData;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.util.SystemClock;

import java.util.Date;

/**
 * A clock that synchronizes itself with the database clock on occasion. This keeps the application in
 * sync with the database server, regardless of the time settings on this machine.
 * <p/>
 * If the clock discovers a time difference greater than MAX_ALLOWABLE_DB_OFFSET, it will make a notation
 * in the log file as this is usually a sign of a problem, or misconfiguration.
 */
public class DBClock implements SystemClock, ImInUrData {

   /**
    * Milliseconds the database clock runs ahead of this machine, negative when behind. It stays 0
    * until syncClock runs, so the local clock is used unchanged before start.
    */
   private long _dbMillisOffset = 0;

   /**
    * Going past this limit only logs a warning; the offset is still applied.
    */
   private static final long MAX_ALLOWABLE_DB_OFFSET = (29 * 60 * 1000); // 29 minutes in millis

   private DBClock() {}

   public static void init() {
      PLDependencies.setSystemClock(new DBClock());
   }

   /**
    * Return a <code>Date</code> object that represents the current moment.
    */
   @Override
   public Date getDateTime() {
      return new Date(currentTimeMillis());
   }

   /**
    * This method will get the current time from the application server's clock and adjust it by the difference
    * between that time and the database server's clock.
    *
    * @return The adjusted value of the application server's clock
    */
   @Override
   public long currentTimeMillis() {
      // Example: local time 1,000,000 and a database 5,000 ms ahead give 1,005,000.
      return System.currentTimeMillis() + _dbMillisOffset;
   }

   @Override
   public void start() throws com.elnovio.GWLifecycleException {
      syncClock();
   }

   @Override
   public void preUpgradeStart() throws Exception
   {
      syncClock();
   }

   private void syncClock() {
      Date databaseDate = DatabaseDependencies.getDatabase().getCurrentTimeFromDatabase();

      Date nowDate = new Date();

      // nowDate is read after the database reply arrives, so the offset is low by up to the
      // query's round-trip time.
      _dbMillisOffset = databaseDate.getTime() - nowDate.getTime();

      if (Math.abs(_dbMillisOffset) > MAX_ALLOWABLE_DB_OFFSET) {
         PLLoggerCategory.SERVER_RUNLEVEL.warn("Difference of between database clock and server (this) clock greater than " + MAX_ALLOWABLE_DB_OFFSET + ".");
      }

      PLLoggerCategory.SERVER_RUNLEVEL.debug("Adjusted server clock " + (_dbMillisOffset < 0 ? "backward" : "forward") + " by " + formatDuration(_dbMillisOffset) + " to match the database clock.");
   }

   @Override
   public void stop() throws Exception {
      // no-op
   }

   /**
    * The sign is dropped. Days, hours and minutes appear only when nonzero; seconds always appear.
    * Example: 90,061,000 gives "1 day 1 hour 1 minute 1 second", and 500 gives "0 seconds
    * [500ms]".
    */
   public static String formatDuration(long millis) {
      if (millis < 0) {
         millis = -millis;
      }
      int secs = (int) (millis / 1000);
      int mins = ((secs / 60) % 60);
      int hrs = (secs / 3600) % 24;
      int days = secs / (3600 * 24);
      secs = secs % 60;

      StringBuffer buf = new StringBuffer();

      if ( days > 0 ) {
         buf.append(days + (days > 1 ? " days " : " day "));
      }

      if ( hrs > 0 ) {
         buf.append(hrs + (hrs > 1 ? " hours " : " hour "));
      }

      if ( mins > 0 ) {
         buf.append(mins + (mins > 1 ? " minutes " : " minute "));
      }


      buf.append(secs + (secs != 1 ? " seconds" : " second"));

      if (millis < 1000) {
         buf.append(" [" + millis + "ms]");
      }

      return buf.toString();
   }
}
