package com.elnovio.commons.gosu.libraries;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.util.DefaultSystemClock;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;
import org.joda.time.Seconds;

/**
 * Helper functions for dates.  Methods that change a date leave the
 * argument alone and return a new Date object.
 */
public class DateLibrary {
	private static DateLibrary g_instance;

  protected DateLibrary() {}

	public static DateLibrary instance() {
		if (g_instance == null) {
			g_instance = new DateLibrary();
		}
		return g_instance;
	}

	// Returns the current date
	public Date currentDate() {
    // Uses the platform system clock when one is registered, and the JVM clock only when none is.
    return PLDependencies.getSystemClock() == null
			? Calendar.getInstance().getTime()
			: PLDependencies.getSystemClock().getDateTime();
	}

	//Returns the number of minutes since the supplied date
	public int minutesSince(Date date) {
    if (date == null)
      throw new NullPointerException("Null date");

    DateTime arg = new DateTime(date);
    // Unlike currentDate, this needs a registered system clock. The same holds for the other
    // *Since methods.
    DateTime now = new DateTime(PLDependencies.getSystemClock().currentTimeMillis());
    // Joda counts whole minutes and truncates, so 90 seconds ago gives 1. A date in the future
    // gives a negative count.
    Minutes minutes = Minutes.minutesBetween(arg, now);
    return minutes.getMinutes();
	}

	// Returns the number of seconds since the supplied date
	public int secondsSince(Date date) {
    if (date == null)
      throw new NullPointerException("Null date");

    DateTime arg = new DateTime(date);
    DateTime now = new DateTime(PLDependencies.getSystemClock().currentTimeMillis());
    Seconds seconds = Seconds.secondsBetween(arg, now);
    return seconds.getSeconds();
  }

	// Returns the number of hours since the supplied date
	public int hoursSince(Date date) {
    if (date == null)
      throw new NullPointerException("Null date");

    DateTime arg = new DateTime(date);
    DateTime now = new DateTime(PLDependencies.getSystemClock().currentTimeMillis());
    Hours hours = Hours.hoursBetween(arg, now);
    return hours.getHours();
  }

	// Returns the number of days since the supplied date
	public int daysSince(Date date) {
    if (date == null)
      throw new NullPointerException("Null date");

    // Counts midnight boundaries, not 24-hour spans, so 23:00 yesterday gives 1.
    return differenceInDays(date, new Date(PLDependencies.getSystemClock().currentTimeMillis()));
	}

	// Returns the number of days between two dates.
	public int daysBetween(Date date1, Date date2) {
    if (date1 == null || date2 == null)
      throw new NullPointerException("Null date");

    // use the later date as the 'endDate' and the earlier date as the 'startDate'
    Date earlier = date1;
    Date later = date2;
    // Orders the two dates so the result is never negative, whichever argument is later.
    if (date1.getTime() >= date2.getTime()) {
      earlier = date2;
      later = date1;
    }
    return differenceInDays(earlier, later);
	}

  // Returns the number of days between the startDate and the endDate, both taken at midnight.
  public int differenceInDays(Date startDate, Date endDate) {
    if (startDate == null || endDate == null)
      throw new NullPointerException("Null date");

    // Both ends are moved to midnight in the JVM default zone, so 23:59 to 00:01 the next day is 1
    // day. An endDate earlier than startDate gives a negative count.
    DateMidnight start = new DateMidnight(startDate);
    DateMidnight end = new DateMidnight(endDate);

    Days days = Days.daysBetween(start, end);
    return days.getDays();
  }

  public int compareIgnoreTime(Date date1, Date date2) {
    if (date1 == null || date2 == null)
      throw new NullPointerException("Null date");
    DateMidnight d1 = new DateMidnight(date1);
    DateMidnight d2 = new DateMidnight(date2);

    // Negative, zero or positive by calendar day only. Two times on the same day compare as 0.
    return d1.compareTo(d2);
  }

	/**
	 *  RETURNS: a new Date object
	 */
	public Date addMinutes(Date date, int iMinutes) {
    if (date == null)
      throw new NullPointerException("Null date");
    // Calendar.getInstance uses the default zone. add carries into larger fields, so 10:50 plus 20
    // minutes gives 11:10.
    Calendar dateTime = Calendar.getInstance();
    dateTime.setTime(date);
    dateTime.add(Calendar.MINUTE, iMinutes);
    return dateTime.getTime();
	}

  /**
	 *  RETURNS: a new Date object
	 */
	public Date addSeconds(Date date, int iSeconds) {
    if (date == null)
      throw new NullPointerException("Null date");
    Calendar dateTime = Calendar.getInstance();
    dateTime.setTime(date);
    dateTime.add(Calendar.SECOND, iSeconds);
    return dateTime.getTime();
	}

	/**
	 *  RETURNS: a new Date object
	 */
	public Date addHours(Date date, int iHours) {
    if (date == null)
      throw new NullPointerException("Null date");
    Calendar dateTime = Calendar.getInstance();
    dateTime.setTime(date);
    dateTime.add(Calendar.HOUR, iHours);
    return dateTime.getTime();
	}

	/**
	 *  RETURNS: a new Date object
	 */
	public Date addDays(Date date, int iDays) {
    if (date == null)
      throw new NullPointerException("Null date");
    Calendar dateTime = Calendar.getInstance();
    dateTime.setTime(date);
    dateTime.add(Calendar.DATE, iDays);
    return dateTime.getTime();
	}

	/**
	 *  RETURNS: a new Date object
	 */
	public Date addWeeks(Date date, int iWeeks) {
    if (date == null)
      throw new NullPointerException("Null date");
    Calendar dateTime = Calendar.getInstance();
    dateTime.setTime(date);
    // One week adds exactly 7 days.
    dateTime.add(Calendar.WEEK_OF_YEAR, iWeeks);
    return dateTime.getTime();
	}

	/**
	 *  RETURNS: a new Date object
	 */
	public Date addMonths(Date date, int iMonths) {
    if (date == null)
      throw new NullPointerException("Null date");
    Calendar dateTime = Calendar.getInstance();
    dateTime.setTime(date);
    // The day is clamped to the target month's length, so 31 January plus one month gives the last
    // day of February.
    dateTime.add(Calendar.MONTH, iMonths);
    return dateTime.getTime();
	}

	/**
	 *  RETURNS: a new Date object
	 */
	public Date addYears(Date date, int iYears) {
    if (date == null)
      throw new NullPointerException("Null date");
    Calendar dateTime = Calendar.getInstance();
    dateTime.setTime(date);
    dateTime.add(Calendar.YEAR, iYears);
    return dateTime.getTime();
	}
  
  /**
	 *  RETURNS: a new Date object
	 */
  public Date trimToMidnight(Date date) {
		// Midnight is taken in the JVM default zone, so the result depends on where this runs.
		return new DateMidnight(date).toDate();
  }

	public int getMinute(Date date) {
    if (date == null)
      throw new NullPointerException("Null date");
    Calendar dateTime = Calendar.getInstance();
    dateTime.setTime(date);
    return dateTime.get(Calendar.MINUTE);
	}

	public int getHour(Date date) {
    if (date == null)
      throw new NullPointerException("Null date");
    Calendar dateTime = Calendar.getInstance();
    dateTime.setTime(date);
		// Calendar.HOUR is the 12-hour clock, 0 to 11, so 15:00 gives 3. getHourOfDay gives 0 to
		// 23.
		return dateTime.get(Calendar.HOUR);
	}

  public int getHourOfDay(Date date) {
    if (date == null)
      throw new NullPointerException("Null date");
    Calendar dateTime = Calendar.getInstance();
    dateTime.setTime(date);
		return dateTime.get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * @return Returns an int value between 1 (Sunday) and 7 (Saturday)
	 */
	public int getDayOfWeek(Date date) {
    if (date == null)
      throw new NullPointerException("Null date");
    Calendar dateTime = Calendar.getInstance();
    dateTime.setTime(date);
		return dateTime.get(Calendar.DAY_OF_WEEK);
	}

	public int getDayOfMonth(Date date) {
    if (date == null)
      throw new NullPointerException("Null date");
    Calendar dateTime = Calendar.getInstance();
    dateTime.setTime(date);
		return dateTime.get(Calendar.DAY_OF_MONTH);
	}

  public int getDayOfYear(Date date) {
    if (date == null)
      throw new NullPointerException("Null date");
    Calendar dateTime = Calendar.getInstance();
    dateTime.setTime(date);
		return dateTime.get(Calendar.DAY_OF_YEAR);
	}

  public int getWeekOfMonth(Date date) {
    if (date == null)
      throw new NullPointerException("Null date");
    Calendar dateTime = Calendar.getInstance();
    dateTime.setTime(date);
		// Week numbering follows the default locale's first day of the week and minimal days in
		// the first week.
		return dateTime.get(Calendar.WEEK_OF_MONTH);
	}
  
  public int getWeekOfYear(Date date) {
    if (date == null)
      throw new NullPointerException("Null date");
    Calendar dateTime = Calendar.getInstance();
    dateTime.setTime(date);
		// Locale-dependent as well. Dates in late December can report week 1 of the next year.
		return dateTime.get(Calendar.WEEK_OF_YEAR);
	}

  public int getMonth(Date date) {
    if (date == null)
      throw new NullPointerException("Null date");
    Calendar dateTime = Calendar.getInstance();
    dateTime.setTime(date);
    // Calendar.MONTH starts from zero (e.g. January is zero)
    return dateTime.get(Calendar.MONTH) + 1;
	}

	public int getYear(Date date) {
    if (date == null)
      throw new NullPointerException("Null date");
    Calendar dateTime = Calendar.getInstance();
    dateTime.setTime(date);
		return dateTime.get(Calendar.YEAR);
	}

  /**
   * Takes a string with a four (or two) digit year, and returns it as a four digit String.
   *
   * Returns a four digit String representation of the year
   *   - or null if the input is null, equal to "" or not a parsable integer
   *   - or the original string if the parsed year is not in the 0 - 99 range
   * Note:  If the integer falls into the 00 - 99 range, run the number through the two digit year resolver to provide
   * a four digit year
   */
  public String getYearFromString(String yearString) {
    //return null rather than throwing for null or empty input
    if(yearString == null || yearString.equals("")) {
      return null;
    }
    else {
      int year;
      try {
        // parseInt does not trim. "07" gives "2007" and "65" gives "1965". "1999" and "-5" are
        // returned as given, while " 7" is unparsable and gives null.
        year = Integer.parseInt(yearString);
      } catch(NumberFormatException e) {
        //we weren't able to parse the input, return null to allow the caller to handle errant data
        return null;
      }

      //two digit years are resolved to four digits, anything else is returned as given
      return year < 100 && year >= 0 ? Integer.toString(resolveTwoDigitYear(year)) : yearString;
    }
  }

  private int resolveTwoDigitYear(int iYear) {
    final int EARLY_FOUR_DIGIT_CENTURY = 1900;
    final int LATE_FOUR_DIGIT_CENTURY = 2000;
    final int TWO_DIGIT_YEAR_THRESHHOLD = 50;

    // Years 0 to 49 map to 2000 to 2049, and 50 to 99 map to 1950 to 1999.
    if (iYear < 100) {
    // map a two-digit year into a four-digit year
      int century ;
      if (iYear < TWO_DIGIT_YEAR_THRESHHOLD )
      {
        century = LATE_FOUR_DIGIT_CENTURY  ;
      }
      else
      {
        century = EARLY_FOUR_DIGIT_CENTURY;
      }
      return iYear + century ;
    }
    return iYear ;
  }

  public String getDayOfWeekName(Date date) {
    // Full day name in the default locale.
    return new SimpleDateFormat("EEEE").format(date);
  }

  public String getMonthName(int month) {
    Calendar calendar = Calendar.getInstance();
    // clear() leaves the day at 1, so setting the month cannot overflow into the next one as day
    // 31 could. Month 1 is January.
    calendar.clear();
    calendar.set(Calendar.MONTH, month - 1);
    return new SimpleDateFormat("MMMM").format(calendar.getTime());
  }

  public String format(Date date, String dateComponent, String timeComponent) {
    // A null style drops that half of the output. Styles are checked here only when both halves
    // are given.
    if (dateComponent == null) {
      return StringLibrary.instance().formatTime(date, timeComponent);
    } else if (timeComponent == null) {
      return StringLibrary.instance().formatDate(date, dateComponent);
    } else {
      validateDateFormatStyle(dateComponent);
      validateDateFormatStyle(timeComponent);

      return StringLibrary.instance().formatDate(date, dateComponent) + " " + StringLibrary.instance().formatTime(date, timeComponent);
    }
  }

  private void validateDateFormatStyle(String strStyle) {
    // Style names match case-insensitively.
    if (!strStyle.equalsIgnoreCase("short") &&
      !strStyle.equalsIgnoreCase("medium") &&
      !strStyle.equalsIgnoreCase("long")) {
      throw new IllegalArgumentException("Bad date/time format style : " + strStyle + ".  Should be one of: \"short\", \"medium\", or \"long\".");
    }
  }


	public static void main( String[] args ) {
	  // A plain JVM has no server to register the system clock the *Since methods read.
	  PLDependencies.setSystemClock( new DefaultSystemClock() );
	  DateLibrary dl = instance();
	  Calendar calendar = Calendar.getInstance(); // use todays date

    // get a date for April 19, 1982
	  Calendar sinceDate = Calendar.getInstance();
	  sinceDate.set( 1982, Calendar.APRIL, 19, 3, 43 );

	  String strNow = new SimpleDateFormat("MMMMM/dd/yyyy hh:mm aa").format(	dl.currentDate() );
	  System.out.println( "~~~~~~~~~~\n- currentDate()\n" + strNow );
    System.out.println( "~~~~~~~~~~\n- minutesSince( 4/19/82 3:43a )\n" + dl.minutesSince( sinceDate.getTime() ) );
    System.out.println( "- hourSince( 4/19/82 3:43a )\n" +  dl.hoursSince( sinceDate.getTime() ) );
    System.out.println( "- daysSince( 4/19/82 3:43a )\n" + dl.daysSince( sinceDate.getTime() ) );
    System.out.println( "~~~~~~~~~~\n- daysBetween( 4/19/82 3:43a, " + strNow + " )\n" + dl.daysBetween( sinceDate.getTime(), calendar.getTime() ) );
    System.out.println( "~~~~~~~~~~\n- addMinutes( " + strNow + ", 10 )\n" +  dl.addMinutes( calendar.getTime(), 10 ) );
    System.out.println( "- addHours( " + strNow + ", 10 )\n" + dl.addHours( calendar.getTime(), 10 ) );
    System.out.println( "- addDays( " + strNow + ", 10 )\n" + dl.addDays( calendar.getTime(), 10 ) );
    System.out.println( "- addWeeks( " + strNow + ", 10 )\n" + dl.addWeeks( calendar.getTime(), 10 ) );
    System.out.println( "- addMonths( " + strNow + ", 10 )\n" + dl.addMonths( calendar.getTime(), 10 ) );
    System.out.println( "- addYears( " + strNow + ", 10 )\n" + dl.addYears( calendar.getTime(), 10 ) );
    System.out.println( "~~~~~~~~~~\n- getMinute( " + strNow + " )\n" + dl.getMinute( calendar.getTime() ) );
    System.out.println( "- getHour( " + strNow + " )\n" + dl.getHour( calendar.getTime() ) );
    System.out.println( "- getDayOfWeek( " + strNow + " )\n" + dl.getDayOfWeek( calendar.getTime() ) );
    System.out.println( "- getDayOfMonth( " + strNow + " )\n" + dl.getDayOfMonth( calendar.getTime() ) );
    System.out.println( "- getDayOfYear( " + strNow + " )\n" + dl.getDayOfYear( calendar.getTime() ) );
    System.out.println( "- getWeekOfMonth( " + strNow + " )\n" + dl.getWeekOfMonth( calendar.getTime() ) );
    System.out.println( "- getMonth( " + strNow + " )\n" + dl.getMonth( calendar.getTime() ) );
    System.out.println( "- getYear( " + strNow + " )\n" + dl.getYear( calendar.getTime() ) );
    System.out.println( "~~~~~~~~~~\n- getDayOfWeekName( " + strNow + " )\n" + dl.getDayOfWeekName( calendar.getTime() ) );
  }

}
