package com.elnovio.pl.system.util;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.util.ArgCheck;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;

public abstract class DateTimeUtil
{
  public static final long SECONDS_PER_MINUTE = 60;
  public static final long SECONDS_PER_HOUR   = SECONDS_PER_MINUTE * 60;
  public static final long SECONDS_PER_DAY    = SECONDS_PER_HOUR * 24;

  public static final long MILLIS_PER_SECOND = 1000;
  public static final long MILLIS_PER_MINUTE = SECONDS_PER_MINUTE * MILLIS_PER_SECOND;
  public static final long MILLIS_PER_HOUR   = SECONDS_PER_HOUR * MILLIS_PER_SECOND;
  public static final long MILLIS_IN_DAY     = SECONDS_PER_DAY * MILLIS_PER_SECOND;
  public static final long NANOS_PER_MILLISECOND = 1000000;

  private static final Map<String, Integer> stringToDay;
  static {
    Map<String, Integer> temp = new HashMap<String, Integer>();
    // Values match Calendar.SUNDAY through Calendar.SATURDAY.
    temp.put("sunday", 1);
    temp.put("monday", 2);
    temp.put("tuesday", 3);
    temp.put("wednesday", 4);
    temp.put("thursday", 5);
    temp.put("friday", 6);
    temp.put("saturday", 7);
    stringToDay = Collections.unmodifiableMap(temp);
  }

  /**
   ** Given a numeric month, day, and calendar year, returns the corresponding Date.
   **
   **   equivalent to java.sql.Date(year - 1900, month - 1, day)
   **
   ** @param  month   Calendar month (1 - 12)
   ** @param  day
   ** @param  year    Calendar year
   **
   ** @return a new date instance corresponding to the passed month, day, year
   */
  public static Date newDate (int month, int day, int year)
  {
    // month is 1-based and converted to the calendar's 0-based month. The time is local midnight,
    // and out-of-range days roll over: (2, 30, 2021) gives Mar 2.
    return new GregorianCalendar (year, month - 1, day).getTime ();
  }

  /**
   ** Creates a Date instance with the date and time passed in. The month is passed straight to
   ** GregorianCalendar, so it uses Java's 0-based month numbering.
   **
   ** @param year   Calendar (absolute) year number, e.g., 2010
   ** @param month  JANUARY = 0, etc.
   ** @param dayOfMonth  1 ... 31, as applicable
   ** @param hourOfDay 0 ... 23
   ** @param minute  0 ... 59
   ** @param second  0 ... 59
   ** @return A newly instantiated Date.
   */
  public static Date  newDateTime (int year, int month, int dayOfMonth, int hourOfDay, int minute, int second)
  {
    // Unlike newDate, month is passed through 0-based.
    return new GregorianCalendar(year, month, dayOfMonth, hourOfDay, minute, second).getTime();
  }

  /**
   ** Creates a calendar to represent the passed date.
   ** 
   ** @param  d   Date describing the time for the calendar to represent.
   ** 
   ** @return Calendar representing the passed date.
   */
  public static Calendar newCalendar (Date d)
  {
    Calendar cal = Calendar.getInstance ();
    cal.setTime (d);
    return cal;
  }

  /**
   ** Tests whether a date is valid to save to the database.
   ** 
   ** @param  timestampMillis  Date as a UTC timestamp
   ** 
   ** @return true if the given timestamp is valid
   */
  public static boolean isValidTimestamp (long timestampMillis)
  {
    // Rejects instants before the 1970 epoch.
    return timestampMillis >= 0L;
  }

  /**
   ** Checks to see if a date (timestamp) is valid. Handles conversion from GOSU-timestamps to date.
   ** 
   ** @param  timestamp Date (Timestamp) to check for validity.
   ** 
   ** @return Date representing the given timestamp, or null if no timestamp is given.
   */
  public static Date convertTimestampToDate (Timestamp timestamp)
  {
    return timestamp == null ? null : new Date(timestamp.getTime ());
  }

  /**
   ** Checks to see if a date (timestamp) is valid. Handles conversion from date to GOSU-timestamps.
   ** 
   ** @param  date Date to be converted to a timestamp, if valid.
   ** 
   ** @return Timestamp representing the given date, or null if no date was supplied.
   */
  public static Timestamp convertDateToTimestamp (Date date)
  {
    Timestamp t;
    // A Timestamp argument is returned as the same instance.
    if (date instanceof Timestamp) {
      t = (Timestamp) date;
    } else if (date == null) {
      t = null;
    } else {
      t = new Timestamp(date.getTime ());
    }
    return t;
  }

  /**
   ** Returns the date "numDays" after today's date
   ** 
   ** @param numDays Number of days after today to set to.
   ** 
   ** @return Date corresponding to (numDays) after today.
   */
  public static Date getDateNumberOfDaysAfterToday (int numDays)
  {
    return addDays (getTodaysDate (), numDays, false);
  }

  /**
   ** Returns the date "numDays" after today's date
   ** 
   ** @param numDays Number of days after today to set to
   ** @param trim    adjust the time to the nearest day
   ** 
   ** @return Date corresponding to (numDays) after today
   */
  public static Date getDateNumberOfDaysAfterToday (int numDays, boolean trim)
  {
    return addDays (getTodaysDate (), numDays, trim);
  }

  /**
   ** Adds the specified number of seconds to the date specified, and returns the adjusted date.
   ** 
   ** @param d           Date used as a starting point for the algorithm.
   ** @param numSeconds  Number of seconds to add to the specified date.
   ** @param numMillis   Number of milliseconds to add to the specified date
   ** 
   ** @return Date adjusted by (numSeconds) seconds and (numMillis) milliseconds.
   */
  public static Date addSeconds (Date d, int numSeconds, int numMillis)
  {
    if (d == null)
      return null;
    else {
      Calendar cal = DateTimeUtil.newCalendar (d);
      cal.add (Calendar.SECOND, numSeconds);
      cal.add (Calendar.MILLISECOND, numMillis);
      return cal.getTime ();
    }
  }

  /**
   ** Adds the specified amount of minutes to the date specified, and returns the adjusted date.
   ** 
   ** @param d     Date used as a starting point for the algorithm.
   ** @param minutes Number of minutes to add to the specified date.
   ** 
   ** @return Date adjusted by (minutes) minutes.
   */
  public static Date addMinutes (Date d, int minutes)
  {
    if (d == null)
      return null;
    else {
      Calendar cal = DateTimeUtil.newCalendar (d);
      cal.add (Calendar.MINUTE, minutes);
      return cal.getTime ();
    }
  }

  /**
   ** Adds the specified number of days to the date specified, and returns the adjusted date.
   ** 
   ** @param d        Date used as a starting point for the algorithm.
   ** @param numDays  Number of days to add to the specified date.
   ** @param trim     adjust the time to the nearest day
   ** 
   ** @return Date adjusted by (numDays) days.
   */
  public static Date addDays (Date d, int numDays, boolean trim)
  {
    return addDays (d, numDays, 0, trim);
  }

  /**
   ** Adds the specified number of days to the date specified, and returns the adjusted date.
   ** 
   ** @param d        Date used as a starting point for the algorithm.
   ** @param numDays  Number of days to add to the specified date.
   ** @param numHours Number of hours to add to the specified date.
   ** @param trim     adjust the time to the nearest day
   ** 
   ** @return Date adjusted by (numDays + numHours) days.
   */
  public static Date addDays (Date d, int numDays, int numHours, boolean trim)
  {
    if (d == null)
      return null;
    else {
      Calendar cal = DateTimeUtil.newCalendar(d);
      // Adding DATE keeps the wall-clock time, so a day can span 23 or 25 hours. Trimming happens
      // before the hours are added, so hours count from midnight: (d, 1, 6, true) gives 06:00 the
      // next day.
      cal.add(Calendar.DATE, numDays);
      if (trim) {
        trimToDay(cal);
      }
      if (numHours != 0) {
        cal.add(Calendar.HOUR, numHours);
      }
      return cal.getTime ();
    }
  }

  /**
   ** Adds the specified number of days, hours and minutes to the date specified, and returns the adjusted date.
   ** 
   ** @param d        Date used as a starting point for the algorithm.
   ** @param numDays  Number of days to add to the specified date.
   ** @param numHours Number of hours to add to the specified date.
   ** @param numMinutes Number of minutes to add to the specified date.
   ** @return Date adjusted by (numDays + numHours + numMinutes).
   */
  public static Date addDays (Date d, int numDays, int numHours, int numMinutes)
  {
    if (d == null)
      return null;
    else {
      Calendar cal = DateTimeUtil.newCalendar (d);
      cal.add (Calendar.DATE, numDays);
      cal.add (Calendar.HOUR, numHours);
      cal.add (Calendar.MINUTE, numMinutes);
      return cal.getTime ();
    }
  }

  /**
   ** Adds the specified number of months to the date specified, and returns the adjusted date.
   ** 
   ** @param d        Date used as a starting point for the algorithm.
   ** @param numMonths Number of months to add to the specified date.
   ** 
   ** @return Date adjusted by (numMonths) months.
   */
  public static Date addMonths (Date d, int numMonths)
  {
    if (d == null)
      return null;
    
    Calendar cal = DateTimeUtil.newCalendar (d);
    // Calendar.add clamps the day: Jan 31 plus one month is the last day of February.
    cal.add (Calendar.MONTH, numMonths);
    return cal.getTime ();
  }

  /**
   ** Adds the specified number of years to the date specified, and returns the adjusted date.
   ** 
   ** @param d        Date used as a starting point for the algorithm.
   ** @param numYears Number of years to add to the specified date.
   ** 
   ** @return Date adjusted by (numYears) years.
   */
  public static Date addYears (Date d, int numYears)
  {
    if (d == null)
      return null;
    else
    {
      Calendar cal = DateTimeUtil.newCalendar (d);
      // Feb 29 plus one year becomes Feb 28.
      cal.add (Calendar.YEAR, numYears);
      return cal.getTime ();
    }
  }

  /**
   ** Returns true if the two date specified by 'begin' and 'end' overlap each other.
   ** 
   ** @param beginA
   ** @param endA
   ** @param beginB
   ** @param endB
   ** 
   ** @return true if the two date specified by 'begin' and 'end' overlap each other.
   */
  public static boolean dateRangesOverlap (Date beginA, Date endA, Date beginB, Date endB)
  {
    // All four bounds are required. Comparisons are strict, so endA equal to beginB is not an
    // overlap.
    ArgCheck.nonNull (beginA, "beginA");
    ArgCheck.nonNull (endA, "endA");
    ArgCheck.nonNull (beginB, "beginB");
    ArgCheck.nonNull (endB, "endB");

    // true when BeginA < EndB && EndA > BeginB
    return (beginA.compareTo (endB) < 0 && endA.compareTo (beginB) > 0);
  }

  /**
   ** Provides a small utility to store the difference between two dates.
   */
  public static class Difference
  {
    private int _days;
    private int _hours;

    private Difference (int days, int hours)
    {
      _days = days;
      _hours = hours;
    }

    public int getDays ()
    {
      return _days;
    }

    public int getHours ()
    {
      return _hours;
    }
  }

  /**
   ** Returns days and hours between two dates, date1 - date2.
   **
   ** @param date1
   ** @param date2
   ** 
   ** @return difference between the dates, as a DateTimeUtil.Difference object
   */
  public static Difference getDifference (Date date1, Date date2)
  {
    DateTime d1 = new DateTime(date1);
    DateTime d2 = new DateTime(date2);

    // Positive when date1 is later. Whole days, then the leftover hours: a 50-hour gap gives 2
    // days and 2 hours. A negative gap gives negative parts.
    Days daysBetween = Days.daysBetween(d2, d1);
    int hours = Hours.hoursBetween(d2, d1).minus(daysBetween.toStandardHours()).getHours();
    return new Difference (daysBetween.getDays(), hours);
  }

  /**
   ** Return the earlier of two dates
   **
   ** @param date1
   ** @param date2
   **
   ** @return Earliest date, or date2 if the dates are equal
   */
  public static Date getEarlierOfTwoDates (Date date1, Date date2)
  {
    // A tie returns date2, and a null argument throws.
    return (date1.getTime () < date2.getTime ()) ? date1 : date2;
  }

  /**
   ** Return the later of two dates
   **
   ** @param date1
   ** @param date2
   **
   ** @return Latest date, or date1 if the dates are equal
   */
  public static Date getLaterOfTwoDates (Date date1, Date date2)
  {
    return (date1.getTime () < date2.getTime ()) ? date2 : date1;
  }

  /**
   ** Validates that earlierDate is before laterDate.
   ** 
   ** @param earlierDate The date supposed to be earlier
   ** @param laterDate   The date supposed to be later
   ** @param errorMessage
   **          The error string if the earlierDate is later.
   **          
   ** @return errorMessage string if earlierDate is later
   **         Null if either dates are null.
   */
  public static String validateDateTimeOrdering (Date earlierDate, Date laterDate, String errorMessage)
  {
    // Returns null when either date is null, and also when the dates are equal.
    return !((earlierDate == null) || (laterDate == null)) && laterDate.before (earlierDate) ? errorMessage : null;
  }

  /**
   ** Rounds to nearest hour.
   **
   ** @param d   Date to be rounded.
   **
   ** @return  Returns a new calendar object (with msec, sec, min zeroed).
   */
  private static Calendar roundToHour (Date d)
  {
    // round to nearest hour
    Calendar cal = newCalendar(d);
    // Adding 30 minutes first rounds half past up: 10:30 becomes 11:00 and 10:29 becomes 10:00.
    cal.add (Calendar.MINUTE, 30);
    cal.clear (Calendar.MINUTE);
    cal.clear (Calendar.SECOND);
    cal.clear (Calendar.MILLISECOND);
    return cal;
  }

  /**
   ** Trims the date by removing all time information.
   **
   ** @param d Date used as a starting point for the algorithm.
   **
   ** @return A new date (with time and millisecond information removed).
   */
  public static Date trimToDay (Date d)
  {
    ArgCheck.nonNull (d, "d", "Null date");
    return new java.util.Date (trimToDayByMS (d));
  }


  public static Calendar trimToDay (Calendar cal)
  {
    // HOUR_OF_DAY rather than HOUR, so afternoon times also go to midnight. This mutates and
    // returns the calendar passed in.
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    return cal;
  }


  public static Date trimToMonth (Date d)
  {
    ArgCheck.nonNull (d, "d", "Null date");
    Calendar cal = newCalendar (d);
    return trimToMonth (cal).getTime ();
  }


  public static Calendar trimToMonth (Calendar cal)
  {
    cal.set (Calendar.DAY_OF_MONTH, 1);
    return trimToDay (cal);
  }

  /**
   ** 
   ** Trims the date removing month, day, and time information
   ** @param  date  Date used as the starting point for the operation.
   ** @return    Newly trimmed date.
   */
  public static Date trimToYear (Date date)
  {
    ArgCheck.nonNull (date, "date", "Null date");
    Calendar calendar = newCalendar (date);
    return trimToYear (calendar).getTime ();
  }


  public static Calendar trimToYear (Calendar calendar)
  {
    calendar.set (Calendar.DAY_OF_MONTH, 1);
    calendar.set (Calendar.MONTH, Calendar.JANUARY);
    return trimToDay (calendar);
  }


  public static Calendar trimToStartOfNextYear (Calendar calendar)
  {
    calendar.set (Calendar.DAY_OF_MONTH, 1);
    calendar.set (Calendar.MONTH, Calendar.JANUARY);
    int currentYear = calendar.get (Calendar.YEAR);
    // Dec 31 2021 15:00 gives Jan 1 2022 00:00. The passed calendar is mutated.
    calendar.set (Calendar.YEAR, currentYear + 1);
    return trimToDay (calendar);
  }


  public static Date trimToStartOfNextYear (Date date)
  {
    ArgCheck.nonNull (date, "date", "Null date");
    Calendar calendar = newCalendar (date);
    return trimToStartOfNextYear (calendar).getTime ();
  }

  public static Calendar trimToMinute (Calendar cal)
  {
    cal.clear (Calendar.SECOND);
    cal.clear (Calendar.MILLISECOND);
    return cal;
  }

  public static boolean isOverdue (Date dueDate, Date checkDate)
  {
    return isDueWithin (dueDate, checkDate, 0);
  }

  public static boolean isDueWithin (Date dueDate, Date checkDate, int numDays)
  {
    if (dueDate == null || checkDate == null)
      return false;
    // Time of day is ignored on both sides. Due Mar 5: a check on Mar 6 is overdue, but Mar 5
    // 23:59 is not. isDueWithin(Mar 5, Mar 3, 3) compares Mar 6 with Mar 5, so it returns true.
    long dueDateMS = trimToDayByMS (dueDate);
    long checkDateMS = addDaysByMS (checkDate, numDays, true);
    return checkDateMS > dueDateMS;
  }

  private static long trimToDayByMS (Date date)
  {
    Calendar cal = DateTimeUtil.newCalendar (date);
    return DateTimeUtil.trimToDay (cal).getTime ().getTime ();
  }

  /**
   ** Version of addDays that adds whole days as milliseconds.
   **
   ** When trimming, an hour is added before the final trim so that a daylight-saving shift
   ** does not move the result back to the previous day.
   ** 
   ** @param  date
   ** @param  numDays  A smallish positive or negative number of days
   ** @param  trim     whether to trim the result to the start of the day
   ** 
   ** @return The resulting time in milliseconds
   */
  static long addDaysByMS (Date date, int numDays, boolean trim)
  {
    if (numDays == 0) {
      // With zero days no hour is added, so the result is just the trimmed or raw time.
      return trim ? trimToDayByMS(date) : date.getTime ();
    } else {
      // The int days times long MILLIS_IN_DAY is computed in long. Days are fixed 24-hour blocks,
      // so across a daylight-saving change midnight can land at 23:00 or 01:00. The extra hour
      // before trimming pulls both cases into the intended day. More than one shift can drift
      // further, hence "smallish".
      long ms = (trim ? trimToDayByMS (date) : date.getTime ()) + (numDays * DateTimeUtil.MILLIS_IN_DAY);
      if (trim) {
        ms = trimToDayByMS (new Date (ms + MILLIS_PER_HOUR));
      }
      return ms;
    }
  }

  private static Calendar getCalendarSetToNow ()
  {
    // Now comes from the PLDependencies system clock, not directly from the JVM.
    Date today = PLDependencies.getSystemClock ().getDateTime ();
    return newCalendar (today);
  }

  public static Date maxDate (Date d1, Date d2)
  {
    // A null argument yields to the other one; both null gives null. On a tie, both maxDate and
    // minDate return d2.
    if (d1 == null) {
      return d2;
    }
    if (d2 == null) {
      return d1;
    }
    return d1.after (d2) ? d1 : d2;
  }

  public static Date minDate (Date d1, Date d2)
  {
    if (d1 == null) {
      return d2;
    }
    if (d2 == null) {
      return d1;
    }
    return d1.before (d2) ? d1: d2;
  }

  public static Date getNow ()
  {
    return PLDependencies.getSystemClock ().getDateTime ();
  }

  public static Date getTodaysDate ()
  {
    Calendar cal = getCalendarSetToNow ();
    int date = cal.get(Calendar.DATE);
    int month = cal.get(Calendar.MONTH);
    int year = cal.get(Calendar.YEAR);
    // Clearing before set zeroes the time and milliseconds, giving local midnight.
    cal.clear ();
    cal.set(year, month, date);
    return cal.getTime ();
  }

  public static Date getTomorrowsDate ()
  {
    Calendar cal = getCalendarSetToNow ();
    cal.add(Calendar.DATE, 1);
    int date = cal.get(Calendar.DATE);
    int month = cal.get(Calendar.MONTH);
    int year = cal.get(Calendar.YEAR);
    cal.clear ();
    cal.set(year, month, date);
    return cal.getTime ();
  }

  public static Date getYesterdaysDate ()
  {
    Calendar cal = getCalendarSetToNow ();
    cal.add(Calendar.DATE, -1);
    int date = cal.get(Calendar.DATE);
    int month = cal.get(Calendar.MONTH);
    int year = cal.get(Calendar.YEAR);
    cal.clear ();
    cal.set(year, month, date);
    return cal.getTime ();
  }

  /**
   * Gets the week start date: today's date minus the day-of-week index (Sunday = 1).
   */
  public static Date getWeekStartDate ()
  {
    Calendar cal = getCalendarSetToNow ();
    // Subtracts the whole DAY_OF_WEEK index. Wednesday the 10th (index 4) gives the 6th, a
    // Saturday. Sunday (index 1) gives the day before. A result of zero or less rolls into the
    // previous month because the calendar is lenient.
    int date = cal.get(Calendar.DATE) - cal.get(Calendar.DAY_OF_WEEK); // get the date, then subtract the week day (sunday = 1's index)
    int month = cal.get(Calendar.MONTH);
    int year = cal.get(Calendar.YEAR);
    cal.clear ();
    cal.set(year, month, date);
    return cal.getTime ();
  }

  /**
   ** Utility method to get the year of the date specified.
   **
   ** @param date  Date whose year to obtain.
   **
   ** @return  Year of the date specified.
   */
  public static int getYear (Date date)
  {
    Calendar cal = newCalendar (date);
    return cal.get(Calendar.YEAR);
  }

  /**
   ** Converts elapsed time in seconds to a String in the format
   ** dd:hh:mm:ss, where dd is the number of days, hh is the number
   ** of hours, mm is the number of minutes and ss is the number
   ** of seconds, leaving out the unnecessary leading elements in
   ** the format.
   ** 
   ** @param seconds
   ** 
   ** @return Time as a String, in an HH:MM:SS format.
   */
  public static String secondsToElapsedTime (Integer seconds)
  {
    // 90061 seconds gives "1:01:01:01", and 59 gives "0:59". A null argument throws.
    int days = seconds.intValue() / 86400;
    int hours = (seconds.intValue() / 3600) - (days * 24);
    int mins = (seconds.intValue() % 3600) / 60;
    int secs = seconds.intValue() % 60;
    StringBuffer time = new StringBuffer();
    if (days > 0) {
      time.append(days);
      time.append(":");
    }
    if ((hours > 0) && (days > 0)) {
      if (hours < 10) {
        time.append("0");
      }
      time.append(hours);
      time.append(":");
    }
    else if (hours > 0) {
      time.append(hours); 
      time.append(":");
    } else if (days > 0) {
      time.append("00:");
    }
    if ((hours > 0 || days > 0) && mins < 10) {
      time.append("0");
    }
    time.append(mins);
    time.append(":");
    if (secs < 10) {
      time.append("0");
    }
    time.append(secs);
    return time.toString();
  }

  /**
   ** Returns the difference in days between two dates.
   **
   ** @param date1 one date
   ** @param date2 another date
   **
   ** @return number of days between two dates, regardless of their order
   */
  public static int getDifferenceInDays(Date date1, Date date2) {
    Calendar cal1 = Calendar.getInstance();
    cal1.setTime(date1);
    Calendar cal2 = Calendar.getInstance();
    cal2.setTime(date2);
    if (cal1.after(cal2)) {
      Calendar x = cal1;
      cal1 = cal2;
      cal2 = x;
    }
    // Day-of-year difference plus the length of each year crossed; time of day is ignored. Dec 31
    // 2020 to Jan 1 2021 gives 1 - 366 + 366 = 1. The swap above makes the order irrelevant.
    int days = (cal2.get(Calendar.DAY_OF_YEAR) - cal1.get(Calendar.DAY_OF_YEAR));
    int y2 = cal2.get(Calendar.YEAR);
    while (cal1.get(Calendar.YEAR) < y2) {
      days += cal1.getActualMaximum(Calendar.DAY_OF_YEAR);
      cal1.add(Calendar.YEAR, 1);
    }
    return days;  
  }

  /**
   *  Normalizes the destination date so that its year, month and day of month are
   *  equal to the source date.
   */
  public static Date setYearMonthDayFromDate (Date destination, Date dateSource)
  {
    if (destination == null || dateSource == null)
      return null;

    Calendar c1 = newCalendar(destination);
    Calendar c2 = newCalendar(dateSource);
    // All three fields are set before getTime resolves them, so an intermediate value such as Feb
    // 31 is never computed.
    c1.set(Calendar.YEAR, c2.get(Calendar.YEAR));
    c1.set(Calendar.MONTH, c2.get(Calendar.MONTH));
    c1.set(Calendar.DAY_OF_MONTH, c2.get(Calendar.DAY_OF_MONTH));
    return c1.getTime();
  }


  /**
   *  Sets the hours, minutes, seconds, and milliseconds of the
   *  destination date to the time of timeSource.
   */
  public static Date setHourMinuteSecondFromDate (Date destination, Date timeSource)
  {
    if (destination == null || timeSource == null)
      return null;
    Calendar c1 = newCalendar(destination);
    Calendar c2 = newCalendar(timeSource);
    c1.set(Calendar.HOUR_OF_DAY, c2.get(Calendar.HOUR_OF_DAY));
    c1.set(Calendar.MINUTE, c2.get(Calendar.MINUTE));
    c1.set(Calendar.SECOND, c2.get(Calendar.SECOND));
    c1.set(Calendar.MILLISECOND, c2.get(Calendar.MILLISECOND));
    return c1.getTime();
  }

  /**
   ** Parses a duration in a wdxhymzs format, e.g. 1d0h0m0s. This format avoids
   ** using ambiguous characters such as colons and semicolons.
   **
   ** @param spec
   **          standard duration spec with d,h,m,s for days, hours, mins and secs.
   ** @return      Duration spec in seconds.
   ** @throws NumberFormatException if the spec is empty or not in the expected format
   */
  public static int parseTimeDurationSpec (String spec)
    throws NumberFormatException
    {
    int durSecs = 0;
    StringBuffer rawNum = new StringBuffer();

    // Units may repeat and appear in any order; "1d2h30s" gives 93630 and "1m1m" gives 120. A unit
    // with no digits before it, trailing digits, any other character, or an empty spec throws
    // NumberFormatException.
    for (int i = 0; i < spec.length(); i++) {
      char c = spec.charAt(i);
      switch(c) {
        case 'd':
          durSecs += (Integer.parseInt(rawNum.toString()) * 86400);
          rawNum = new StringBuffer();
          break;
        case 'h':
          durSecs += (Integer.parseInt(rawNum.toString()) * 3600);
          rawNum = new StringBuffer();
          break;
        case 'm':
          durSecs += (Integer.parseInt(rawNum.toString()) * 60);
          rawNum = new StringBuffer();
          break;
        case 's':
          durSecs += Integer.parseInt(rawNum.toString());
          rawNum = new StringBuffer();
          break;
        default:
          rawNum.append(c);
          break;
      }
    }
    if (spec.length() == 0 || rawNum.length() > 0) {
      throw new NumberFormatException(spec + " not in the proper WdXhYmZs format, where W, X, Y, and Z are integers"   );
    }
    return durSecs;
    }

  /**
   * Half-open [effDate, expDate) with null meaning unbounded. Equal bounds include nothing, and
   * effDate after expDate throws.
   */
  public static boolean isWithinPeriod (Date effDate, Date expDate, Date referenceDate) {
    if (referenceDate == null) {
      throw new IllegalStateException("reference date should not be null");
    }
    if (effDate == null && expDate == null) {
      return true;
    } else if (effDate != null && expDate != null) {
      if (effDate.after(expDate)) {
        throw new IllegalStateException("dates are out of sequence");
      }
      return !referenceDate.before(effDate) && referenceDate.before(expDate);
    } else if (effDate != null) {
      return !referenceDate.before(effDate);
    } else {
      return referenceDate.before(expDate);
    }
  }

  public static int convertStringToDay (String dayStr)
  {
    // Matching is case-insensitive on full English names only. Unknown names return 0, and null
    // throws.
    Integer day = stringToDay.get(dayStr.toLowerCase ());
    return day == null ? 0 : day.intValue();
  }
}
