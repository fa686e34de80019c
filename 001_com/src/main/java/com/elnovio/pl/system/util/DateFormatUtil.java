package com.elnovio.pl.system.util;

import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.system.PLConfigParameters;
import gw.i18n.DateTimeFormat;

import java.text.Format;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.collections.OrderedMap;

/**
 * Static facade over the GWLocale from PLDependencies. The locale is looked up on every call and
 * never cached, so each method follows whatever locale the dependencies report at that moment.
 */
public class DateFormatUtil
{
  /**
   * Both bounds are built by createDate, so they are midnight in the JVM default time zone at
   * class load.
   */
  public static final Date MINIMUM_DATE = createDate(1800, Calendar.JANUARY, 1);
  public static final Date MAXIMUM_DATE = createDate(2200, Calendar.DECEMBER, 31);
  public static final int EARLY_FOUR_DIGIT_CENTURY = 1900;
  public static final int LATE_FOUR_DIGIT_CENTURY = 2000;


  /**
   * Returns the output date format associated with the two settings.
   *
   * @param dateType the type of date format
   * @param timeType the type of time format
   * @return the formatter to use.
   */
  public static Format getOutputDateFormat(DateTimeFormat dateType, DateTimeFormat timeType)
  {
    GWLocale locale = PLDependencies.getCommonDependencies().getLocale();

    return locale.getOutputDateFormat(dateType, timeType);
  }


  /**
   * Returns the Japanese imperial output date format associated with the two settings.
   *
   * @param dateType the type of date format
   * @param timeType the type of time format
   * @return the formatter to use.
   */
  public static Format getJapaneseImperialOutputDateFormat(DateTimeFormat dateType, DateTimeFormat timeType)
  {
    GWLocale locale = PLDependencies.getCommonDependencies().getLocale();

    return locale.getJapaneseImperialOutputDateFormat(dateType, timeType);
  }


  /**
   * Fills out a two-digit year appropriately. Use with caution, because the threshold is
   * specified as a config parameter (TwoDigitYearThreshold): years below it are placed in the
   * 2000s, the others in the 1900s. Years of 100 or more are returned unchanged.
   */
  public static int resolveTwoDigitYear(int nYear)
  {
    if (nYear < 100)
    {
      // The threshold is read on every call. With a threshold of 50, 49 becomes 2049 and 50
      // becomes 1950.
      int century = nYear < PLConfigParameters.TwoDigitYearThreshold.getValue().intValue()
        ? LATE_FOUR_DIGIT_CENTURY : EARLY_FOUR_DIGIT_CENTURY;
      nYear += century;
    }
    return nYear;
  }

  /**
   * Fills out a two-digit year appropriately, using the TwoDigitYearThreshold config parameter.
   * Dates whose year is 100 or more are returned unchanged.
   */
  public static Date resolveTwoDigitYear(Date date)
  {
    if (date == null)
    {
      return null;
    }

    // Uses the default time zone, so the year checked is the local calendar year.
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    int year = calendar.get(Calendar.YEAR);

    if (year < 100)
    {
      // it's a 2-digit year
      int century = year < PLConfigParameters.TwoDigitYearThreshold.getValue().intValue()
        ? LATE_FOUR_DIGIT_CENTURY : EARLY_FOUR_DIGIT_CENTURY;

      // Only the year changes; month, day and time of day are kept.
      calendar.set(Calendar.YEAR, century + year);
      return calendar.getTime();
    }
    else
    {
      // A year of 100 or more returns the same Date instance, not a copy.
      return date;
    }
  }


  private static Date createDate(int nYear, int nMonth, int nDate)
  {
    Calendar c = Calendar.getInstance();
    // Without clear() the calendar would keep the current time of day and milliseconds, so the
    // bounds would depend on when the class was loaded.
    c.clear();
    c.set(nYear, nMonth, nDate);
    return c.getTime();
  }

  public static Date parseDate(final boolean hasDate, boolean hasTime, final String sDate) throws ParseException {
    GWLocale locale = PLDependencies.getCommonDependencies().getLocale();
    return locale.parseDate(hasDate, hasTime, sDate);
  }

  /**
   * Parses a Japanese Imperial Date string, e.g. in a text field.
   *
   * @param hasDate  whether the string contains a date part
   * @param hasTime  whether the string contains a time part
   * @param sDate    the Japanese Imperial Date string to be parsed
   * @return the parsed date
   * @throws ParseException if there's an error parsing the string
   */
  public static Date parseJapaneseImperialDate(boolean hasDate, boolean hasTime, final String sDate) throws ParseException {
    GWLocale locale = PLDependencies.getCommonDependencies().getLocale();
    return locale.parseJapaneseImperialDate(hasDate, hasTime, sDate);
  }


  public static boolean isJapaneseImperialCalendarEnabled() {
    GWLocale locale = PLDependencies.getCommonDependencies().getLocale();
    return locale.isJapaneseImperialCalendarEnabled();
  }

  public static OrderedMap getJapaneseImperialEraInfo() {
    GWLocale locale = PLDependencies.getCommonDependencies().getLocale();
    return locale.getJapaneseImperialEraInfo();
  }

  public static GWLocale.JapaneseImperialYear getJapaneseImperialYear(Date date) {
    GWLocale locale = PLDependencies.getCommonDependencies().getLocale();
    return locale.getJapaneseImperialYear(date);
  }

  public static Date parseMediumDate(final boolean hasDate, boolean hasTime, final String sDate) throws ParseException {
    GWLocale locale = PLDependencies.getCommonDependencies().getLocale();
    return locale.parseMediumDate(hasDate, hasTime, sDate);
  }

}
