package com.elnovio.pl.system.util;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.pl.web.config.PCFElement;

import gw.api.system.PLConfigParameters;
import gw.i18n.DateTimeFormat;
import org.apache.commons.collections.OrderedMap;

import java.text.Format;
import java.text.ParseException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.chrono.JapaneseDate;
import java.time.temporal.ChronoField;
import java.util.Calendar;
import java.util.Date;

/**
 * A class to help parse and output dates.  Input dates are serialized as a
 * string.  The <code>parseDate</code> method is used to convert the string to a
 * <code>Date</code>.
 */
public class DateFormatUtil
{

  //two digit years below the configured TwoDigitYearThreshold resolve to 2000,
  //all others to 1900.
  public static final int EARLY_FOUR_DIGIT_CENTURY = 1900;
  /**
   * With a threshold of 50, year 49 resolves to 2049 and year 50 to 1950.
   */
  public static final int LATE_FOUR_DIGIT_CENTURY = 2000;

  /**
   * Auto-conversion detection only works for this pattern, because it splits the input on a space
   * and then on "/".
   */
  private static final String expectedInputFormat = "G yy/MM/dd";

  public static Format getOutputDateFormat( DateTimeFormat dateType, DateTimeFormat timeType )
  {
    GWLocale currentLocale = MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale();
    return currentLocale.getOutputDateFormat( dateType, timeType );
  }

  public static Format getJapaneseImperialOutputDateFormat( DateTimeFormat dateType, DateTimeFormat timeType )
  {
    GWLocale currentLocale = MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale();
    return currentLocale.getJapaneseImperialOutputDateFormat( dateType, timeType );
  }

  /**
   * Convert a 2 digit year to 4 digits if needed.
   * The configured <code>TwoDigitYearThreshold</code> value determines the century added.
   *
   * @param year An integer representing a year.
   * @return A 4 digit year.
   */
  public static int resolveTwoDigitYear( int year )
  {
    // Any year below 100 is shifted, including 0 and negative years: with a threshold of 50, -1
    // becomes 1999.
    if( year < 100 )
    {
      //if below the configured two digit year threshold then we're in the 2000s, else the 1900's
      int century = year < PLConfigParameters.TwoDigitYearThreshold.getValue()
          ? LATE_FOUR_DIGIT_CENTURY
          : EARLY_FOUR_DIGIT_CENTURY;
      year += century;
    }
    return year;
  }

  public static Date resolveTwoDigitYear( Date date )
  {
    if( date == null )
    {
      return null;
    }
    // The year is read and set in the default time zone; a date whose year is already 100 or more
    // is returned as the same instance.
    Calendar calendar = Calendar.getInstance();
    calendar.setTime( date );
    int year = calendar.get( Calendar.YEAR );
    if( year < 100 )
    {
      //if below the configured two digit year threshold then we're in the 2000s, else the 1900's
      int century = year < PLConfigParameters.TwoDigitYearThreshold.getValue()
          ? LATE_FOUR_DIGIT_CENTURY
          : EARLY_FOUR_DIGIT_CENTURY;
      year += century;
      calendar.set( Calendar.YEAR, year );
      return calendar.getTime();
    }
    else
    {
      return date;
    }
  }
  
  /**
   * Returns true when the parser produced a different Japanese era year, month or day than the
   * digits typed. For example, an input day 30 in month 02 that is parsed leniently into month 03
   * gives a mismatch.
   */
  private static boolean isDateInputAutoConverted( Date localeParsedDate, String dateInputStr, GWLocale locale )
  {
    // A null date, input or locale returns false, so the parsed date is accepted unchecked.
    if( localeParsedDate != null && dateInputStr != null && locale != null )
    {    
      // Check if the locale parsed date is converted using the locale current date input pattern.
      String jicInputPattern = locale.getJapaneseImperialDateInputPattern();
      boolean jicInputPatternMatchesExpectedFormat = expectedInputFormat.equals( jicInputPattern );
  
      if( jicInputPatternMatchesExpectedFormat )
      {
        // Check to see if the numeric year, month and day values in dateInputStr are same as locale parsed
        ZoneId zoneId = ZoneId.systemDefault();
        // The day compared depends on the system default time zone used for this conversion.
        LocalDateTime localDateTime = localeParsedDate.toInstant().atZone( zoneId ).toLocalDateTime();
        JapaneseDate japaneseDate = JapaneseDate.from( localDateTime );
        
        // Input without a space, or without three "/" parts after it, throws
        // ArrayIndexOutOfBoundsException or NumberFormatException rather than ParseException.
        String[] dateInputStrTokens = dateInputStr.split( " " ); // era token, then yy/MM/dd
        String[] yearMonthDay = dateInputStrTokens[1].split( "/" );
    
        long convertedYearOfEra = japaneseDate.getLong( ChronoField.YEAR_OF_ERA );
        long convertedMonthOfEra = japaneseDate.getLong( ChronoField.MONTH_OF_YEAR );
        long convertedDay = japaneseDate.getLong( ChronoField.DAY_OF_MONTH );
  
        // Leading zeros are accepted: "05" compares as 5.
        long eraYearFromInput = Long.parseLong( yearMonthDay[0] );
        long monthFromInput = Long.parseLong(  yearMonthDay[1] );
        long dayOfMonthFromInput = Long.parseLong( yearMonthDay[2] );
  
        if( PCFElement.LOGGER.isDebugEnabled() )
        {
          PCFElement.LOGGER.debug( "DateFormatUtil:isDateInputAutoConverted - converted value (era yy/MM/dd): " + japaneseDate.getEra() + " " +
                                 convertedYearOfEra + "/" + convertedMonthOfEra + "/" + convertedDay );
          PCFElement.LOGGER.debug( "    date input string (era yy/MM/dd): " + dateInputStrTokens[0] + " " +
                                 eraYearFromInput + "/" + monthFromInput + "/" + dayOfMonthFromInput );
        }
  
        // The era itself is not compared; it only appears in the debug log.
        return ( convertedYearOfEra != eraYearFromInput) ||
               (convertedMonthOfEra != monthFromInput ) ||
               (convertedDay != dayOfMonthFromInput);
      }
      else
      {
        // If the GW Japanese imperial date input pattern is changed, the logic to determine 
        // if the date input is auto converted needs to be revaluated before being able to
        // detect auto convert.
  
        PCFElement.LOGGER.warn( "Unexpected japanese imperial date input pattern \"{}\"; Unable to determine if parsed date has been auto converted.", jicInputPattern );
        // This assert always fails, so AssertionError is thrown only when assertions are enabled.
        // Otherwise the method returns false and the date is accepted.
        assert( jicInputPatternMatchesExpectedFormat );
  
        return false;
      }
    }
    else
    {
      return false;
    }
  }


  /**
   * @return A date parsed from a date/time string using the currently configured locale.
   * @throws ParseException - The date/time is invalid or formatted incorrectly
   */
  public static Date parseDate( boolean hasDate, boolean hasTime, String string ) throws ParseException
  {
    GWLocale currentLocale = MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale();
    return currentLocale.parseDate( hasDate, hasTime, string );
  }

  
  /**
   * Parse a japanese imperial calendar date.
   * 
   * Note: After the initial parse using the locale, make sure the date is parsed as intended: 
   * The expected Japanese imperial date input format is:
   * "G yy/MM/dd"
   * The locale parsed date is compared with the year, month and day of the input string; if they
   * differ the input was auto converted by the locale parser and is rejected.
   *
   * @param hasDate    - false if only the time is to be parsed
   * @param hasTime    - false if only the date is to be parsed
   * @param dateInputStr     - a string representation of a date or time
   * @return A date parsed from a date/time string using the currently configured locale.
   * @throws ParseException - The date/time is invalid or formatted incorrectly
   */
  public static Date parseJapaneseImperialDate( boolean hasDate, boolean hasTime, String dateInputStr ) throws ParseException
  {
    GWLocale currentLocale = MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale();
    Date localeParsedDate = currentLocale.parseJapaneseImperialDate( hasDate, hasTime, dateInputStr );

    // The check runs only after the locale parse succeeds; a parse failure propagates from the
    // line above.
    if( isDateInputAutoConverted( localeParsedDate, dateInputStr, currentLocale ) )
    {
      throw new ParseException("Date was auto converted.", 0 );
    }

    return localeParsedDate;
  }

  /**
   * Get the enabled status of the Japanese imperial calendar.
   *
   * @return enabled status of Japanese imperial calendar
   */
  public static boolean isJapaneseImperialCalendarEnabled()
  {
    GWLocale currentLocale = MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale();
    return currentLocale.isJapaneseImperialCalendarEnabled();
  }

  /**
   * Get the Japanese imperial calendar era information.
   *
   * @return a {@link gw.internal.ext.org.apache.commons.collections.OrderedMap OrderedMap} containing the Japanese imperial era information.
   */
  public static OrderedMap getJapaneseImperialEraInfo()
  {
    GWLocale currentLocale = MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale();
    return currentLocale.getJapaneseImperialEraInfo();
  }

  /**
   * Get the Japanese imperial year of a date.
   *
   * @param date a Date from which to extract the Japanese imperial year information.
   * @return the Japanese imperial year of the date.
   */
  public static GWLocale.JapaneseImperialYear getJapaneseImperialYear( Date date )
  {
    GWLocale currentLocale = MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale();
    return currentLocale.getJapaneseImperialYear( date );
  }

  /**
   * @return A date parsed from a date/time string using the currently configured locale.
   * @throws ParseException - The date/time is invalid or formatted incorrectly
   */
  public static Date parseMediumDate( boolean hasDate, boolean hasTime, String string ) throws ParseException
  {
    GWLocale currentLocale = MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale();
    return currentLocale.parseMediumDate( hasDate, hasTime, string );
  }
}
