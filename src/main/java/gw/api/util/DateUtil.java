package gw.api.util;

import com.elnovio.commons.gosu.libraries.DateLibrary;
import com.elnovio.pl.system.calendar.BusinessCalendarWorker;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.util.DateFormatUtil;
import com.elnovio.pl.system.util.DateTimeUtil;

import entity.Address;
import entity.Zone;

import gw.api.system.PLConfigParameters;
import gw.i18n.DateTimeFormat;
import gw.lang.PublishInGosu;

import java.text.Format;
import java.util.Calendar;
import java.util.Date;

import typekey.HolidayTagCode;

/**
 * Static facade over the platform date library and the business calendar, published to Gosu. Every
 * method delegates, so results follow the configured calendar and time zone rather than anything
 * set here.
 */
@PublishInGosu
@SuppressWarnings("unused")
public class DateUtil
{
  /**
   * Get the current date.
   * Use this method instead of calling 'new java.util.Date()' anywhere in your code.
   */
  public static Date currentDate() {
    return DateLibrary.instance().currentDate();
  }

  /**
   * Returns the last millisecond of the date's calendar day. For example, 2020-01-29 15:30 trims
   * to 2020-01-29 00:00, moves to 2020-01-30 00:00, then steps back to 2020-01-29 23:59:59.999.
   */
  public static Date endOfDay(Date date) {
    Calendar cal = DateTimeUtil.newCalendar(date);
    DateTimeUtil.trimToDay(cal);
    // Adding a calendar day rather than 24 hours keeps the result right on days that are 23 or 25
    // hours long. Calendar rolls month and year ends over, so Jan 31 becomes Feb 1.
    cal.add(Calendar.DAY_OF_MONTH, 1);
    // The day is moved forward before the millisecond is taken off, so the result stays on the
    // input's own day instead of the day before.
    cal.add(Calendar.MILLISECOND, -1);
    return cal.getTime();  
  }
  
  /**
   * Returns the number of minutes since the supplied date.
   * @param date the date to check
   */
  public static int minutesSince(Date date) {
    return DateLibrary.instance().minutesSince(date);
  }

  /**
   * Returns the number of seconds since the supplied date.
   * @param date the date to check
   */
  public static int secondsSince(Date date) {
    return DateLibrary.instance().secondsSince(date);
  }

  /**
   * Returns the number of hours since the supplied date.
   * @param date the date to check
   */
  public static int hoursSince(Date date) {
    return DateLibrary.instance().hoursSince(date);
  }
  
  
  /**
   * Days since supplied date from todays date, ignoring the time portion of both dates.
   * For example, if the supplied date is yesterday, this method returns 1.
   * @param date the date to check
   */
  public static int daysSince(Date date) {
    return DateLibrary.instance().daysSince(date);
  }

  /**
   * Calculates the number of days between two dates.  
   * Ignores the time of the day.  Always returns the absolute number of days between two dates
   * i.e. if date1 comes before date2 or if date2 comes before date1, both will return the same result.
   */  
  public static int daysBetween(Date date1, Date date2) {
    return DateLibrary.instance().daysBetween(date1, date2);
  }
  
  /**
   * Calculates the number of days that a second day is after (positive) or 
   * before (negative) a starting date, ignoring times of the day.
   * e.g. If dateStart is 3:30 PM 2020 Jan 29 and dateEnd is 7:15 AM 2020 Feb 1,
   * differenceInDays returns 3.
   */
  public static int differenceInDays(Date dateStart, Date dateEnd) {
    return DateLibrary.instance().differenceInDays(dateStart, dateEnd);
  }
  
  /**
   * Compares 2 dates ignoring the time.
   *
   * @return -1 if date1 before date2, 1 if dat1 is after date2, 0 if date1 is on date2
   */
  public static int compareIgnoreTime(Date date1, Date date2) {
    return DateLibrary.instance().compareIgnoreTime(date1, date2);
  }

  public static Date addMinutes(Date date, int iMinutes) {
    return DateLibrary.instance().addMinutes(date, iMinutes);
  }

  public static Date addSeconds(Date date, int iSeconds) {
    return DateLibrary.instance().addSeconds(date, iSeconds);
  }

  public static Date addHours(Date date, int iHours) {
    return DateLibrary.instance().addHours(date, iHours);
  }

  public static Date addDays(Date date, int iDays) {
    return DateLibrary.instance().addDays(date, iDays);
  }

  public static Date addWeeks(Date date, int iWeeks) {
    return DateLibrary.instance().addWeeks(date, iWeeks);
  }

  public static Date addMonths(Date date, int iMonths) {
    return DateLibrary.instance().addMonths(date, iMonths);
  }

  public static Date addYears(Date date, int iYears) {
    return DateLibrary.instance().addYears(date, iYears);
  }

  public static Date trimToMidnight(Date date) {
    return DateLibrary.instance().trimToMidnight(date);
  }

  /**
   * The calendar date comes from dateSource, and the time of day is copied from timeSource.
   */
  public static Date mergeDateAndTime(Date dateSource, Date timeSource) {
    return DateTimeUtil.setHourMinuteSecondFromDate(dateSource, timeSource);
  }

  public static String format(Date date, String dateComponent, String timeComponent) {
    return DateLibrary.instance().format(date, dateComponent, timeComponent);
  }

  public static int getMinute(Date date) {
    return DateLibrary.instance().getMinute(date);
  }

  public static int getHour(Date date) {
    return DateLibrary.instance().getHour(date);
  }

  /**
   * Gets the hour value for the HOUR_OF_DAY field of the given date.
   * <p>
   * Note that you can not interpret an integer value returned by this method as a 24-hour clock
   * hour unless you know how the date's calendar has defined the beginning of
   * the day. Use {@link gw.api.util.DateUtil#getHour(Date)} to retrieve that information.
   * @param date The date whose HOUR_OF_DAY is to be returned.
   * @return The value of HOUR_OF_DAY field.
   */
  public static int getHourOfDay(Date date) {
    return DateLibrary.instance().getHourOfDay(date);
  }

  public static int getDayOfWeek(Date date) {
    return DateLibrary.instance().getDayOfWeek(date);
  }

  public static int getDayOfMonth(Date date) {
    return DateLibrary.instance().getDayOfMonth(date);
  }

  public static int getDayOfYear(Date date) {
    return DateLibrary.instance().getDayOfYear(date);
  }

  /**
   * Gets the week value for WEEK_OF_MONTH field of the given date.
   * Note that it is up to how the week is defined for the given date's calendar.
   * @param date The date whose WEEK_OF_MONTH is to be returned.
   * @return The value of WEEK_OF_MONTH field.
   */
  public static int getWeekOfMonth(Date date) {
    return DateLibrary.instance().getWeekOfMonth(date);
  }

  /**
   * Gets the week value for WEEK_OF_YEAR field of the given date.
   * Note that it is up to how the week is defined for the given date's calendar.
   * @param date The date whose WEEK_OF_YEAR is to be returned.
   * @return The value of WEEK_OF_YEAR field.
   */
  public static int getWeekOfYear(Date date) {
    return DateLibrary.instance().getWeekOfYear(date);
  }

  public static int getMonth(Date date) {
    return DateLibrary.instance().getMonth(date);
  }

  public static int getYear(Date date) {
    return DateLibrary.instance().getYear(date);
  }

  public static String getYearFromString(String yearString) {
    return DateLibrary.instance().getYearFromString(yearString);
  }

  public static String getDayOfWeekName(Date date) {
    return DateLibrary.instance().getDayOfWeekName(date);
  }

  public static String getMonthName(int month) {
    return DateLibrary.instance().getMonthName(month);
  }

  /**
   * Returns one flag per weekday from the business-week model for the given zone tag.
   */
  public static boolean[] getBusinessDaysAsBooleanArray(Object zoneTag)
  {
    return PLDependencies.getBusinessCalendar().getWeekdayModel(zoneTag).getWeekdays();
  } 
  
  /**
   * Each call asks the business calendar for a new worker, so changes to holiday or week
   * configuration take effect on the next call.
   */
  public static boolean isBusinessDay(Date date, HolidayTagCode tag, Object businessWeekZone) {
    BusinessCalendarWorker busCal = PLDependencies.getBusinessCalendar().getWorker(tag, businessWeekZone);
    return busCal.isBusinessDay(date);
  }

  public static boolean isBusinessDay(Date date, HolidayTagCode tag) {
    // A null business-week zone leaves the choice of week model to the calendar worker.
    return isBusinessDay(date, tag, null);
  }

  public static boolean isBusinessDay(Date date, Zone location) {
     BusinessCalendarWorker busCal = PLDependencies.getBusinessCalendar().getWorker(location);
     return busCal.isBusinessDay(date);
  }

  public static boolean isBusinessDay(Date date, Address location) {
     BusinessCalendarWorker busCal = PLDependencies.getBusinessCalendar().getWorker(location);
     return busCal.isBusinessDay(date);
  }

  /**
   * Uses the general holiday tag, the same default that addBusinessDays(Date, int) uses.
   */
  public static Date[] getConfiguredHolidays()
  {
    return getConfiguredHolidays(HolidayTagCode.TC_GENERAL.get());
  }

  public static Date[] getConfiguredHolidays(HolidayTagCode tagCode)
  {
    return PLDependencies.getBusinessCalendar().getHolidayModelFactory().createForHolidayTagCode(tagCode).getHolidays();
  }

  public static Date[] getConfiguredHolidays(Zone location)
  {
    return PLDependencies.getBusinessCalendar().getHolidayModelFactory().createForZone(location).getHolidays();
  }

  public static Date addBusinessDays(Date date, int iDays)
  {
    // Uses the general holiday tag and no business-week zone. Callers that need regional holidays
    // should use an overload that takes a tag, Zone or Address.
    BusinessCalendarWorker busCal = PLDependencies.getBusinessCalendar().getWorker(HolidayTagCode.TC_GENERAL.get(), null);
    return busCal.addDays(date, iDays);
  }

  public static Date addBusinessDays(Date date, int iDays, HolidayTagCode tagCode)
  {
    return addBusinessDays(date, iDays, tagCode, null);
  }

  public static Date addBusinessDays(Date date, int iDays, HolidayTagCode tagCode, Object businessWeekZone) {
    BusinessCalendarWorker busCal = PLDependencies.getBusinessCalendar().getWorker(tagCode, businessWeekZone);
    return busCal.addDays(date, iDays);
  }
  
  public static Date addBusinessDays(Date date, int iDays, Zone location) {
    BusinessCalendarWorker busCal = PLDependencies.getBusinessCalendar().getWorker(location);
    return busCal.addDays(date, iDays);
  }
  
  public static Date addBusinessDays(Date date, int iDays, Address location) {
    BusinessCalendarWorker busCal = PLDependencies.getBusinessCalendar().getWorker(location);
    return busCal.addDays(date, iDays);
  }
  
  public static Date addBusinessHours(Date date, int iHours, HolidayTagCode tagCode) {
    return addBusinessHours(date, iHours, tagCode, null);
  }
  
  public static Date addBusinessHours(Date date, int iHours, HolidayTagCode tagCode, Object businessWeekZone) 
  {
    BusinessCalendarWorker busCal = PLDependencies.getBusinessCalendar().getWorker(tagCode, businessWeekZone);
    return busCal.addHours(date, iHours);
  }
  
  public static Date addBusinessHours(Date date, int iHours, Zone location) 
  {
    BusinessCalendarWorker busCal = PLDependencies.getBusinessCalendar().getWorker(location);
    return busCal.addHours(date, iHours);
  }
  
  public static Date addBusinessHours(Date date, int iHours, Address location) 
  {
    BusinessCalendarWorker busCal = PLDependencies.getBusinessCalendar().getWorker(location);
    return busCal.addHours(date, iHours);
  }
  
  public static int businessDaysBetween(Date fromDate, Date toDate, HolidayTagCode tagCode) {
    return businessDaysBetween(fromDate, toDate, tagCode, null);
  }
  
  /**
   * The order of fromDate and toDate is passed through unchanged to differenceDays.
   */
  public static int businessDaysBetween(Date fromDate, Date toDate, HolidayTagCode tagCode, Object businessWeekZone)
  {
    BusinessCalendarWorker busCal = PLDependencies.getBusinessCalendar().getWorker(tagCode, businessWeekZone);
    return busCal.differenceDays(fromDate, toDate);
  }

  public static int businessDaysBetween(Date fromDate, Date toDate, Zone location) {
    BusinessCalendarWorker busCal = PLDependencies.getBusinessCalendar().getWorker(location);
    return busCal.differenceDays(fromDate, toDate);
  }
  
  public static int businessDaysBetween(Date fromDate, Date toDate, Address location) {
    BusinessCalendarWorker busCal = PLDependencies.getBusinessCalendar().getWorker(location);
    return busCal.differenceDays(fromDate, toDate);
  }


  public static int businessHoursBetween(Date fromDate, Date toDate, HolidayTagCode tagCode) {
    return businessHoursBetween(fromDate, toDate, tagCode, null);
  }

  public static int businessHoursBetween(Date fromDate, Date toDate, HolidayTagCode tagCode, Object businessWeekZone)
  {
    BusinessCalendarWorker busCal = PLDependencies.getBusinessCalendar().getWorker(tagCode, businessWeekZone);
    return busCal.differenceHours(fromDate, toDate);
  }

  public static int businessHoursBetween(Date fromDate, Date toDate, Zone location) {
    BusinessCalendarWorker busCal = PLDependencies.getBusinessCalendar().getWorker(location);
    return busCal.differenceHours(fromDate, toDate);
  }

  public static int businessHoursBetween(Date fromDate, Date toDate, Address location) {
    BusinessCalendarWorker busCal = PLDependencies.getBusinessCalendar().getWorker(location);
    return busCal.differenceHours(fromDate, toDate);
  }

  public static int getBusinessWeekEnd() {
    // The parameter holds the day as a string. DateTimeUtil turns it into the integer day value
    // that callers compare against.
    String stringParameter = PLConfigParameters.BusinessWeekEnd.getValue();
    return DateTimeUtil.convertStringToDay(stringParameter);
  }

  public static Date getBusinessDayStart() {
    return PLConfigParameters.BusinessDayStart.getValue();
  }

  public static Date getBusinessDayEnd() {
    return PLConfigParameters.BusinessDayEnd.getValue();
  }

  /**
   * Verify that a given Date is on today or in the future.
   *
   * @param date the date to verify.
   */
  @SuppressWarnings("UnusedDeclaration")
  public static Boolean verifyDateOnOrAfterToday(Date date)
  {
    // A null date returns false, not null. Time of day is ignored, so a date earlier today still
    // counts as on or after today.
    return (date != null && compareIgnoreTime(currentDate(), date) <= 0);
  }

  public static Date createDateInstance(int month, int day, int year){
    return DateTimeUtil.newDate(month, day, year);
  }


  /**
   * Formats a Date object to a String according to the specified Calendar format
   * @param date The date to be formatted.
   * @param formatType The format type to be used.
   * @param withTime whether the time portion is formatted as well
   * @return String version of the Date in a Calendar format, or null if the date is null
   *         or the Japanese Imperial calendar is not enabled
   */
  public static String formatAsJapaneseImperialDate(Date date, DateTimeFormat formatType, boolean withTime) {
    // Returns null when the date is null or when the Japanese Imperial calendar is disabled.
    // Callers must handle null even for a non-null date.
    if (date != null && DateFormatUtil.isJapaneseImperialCalendarEnabled()) {
      if (formatType == null) {
        // A missing format type falls back to SHORT, so a null formatType never reaches the
        // formatter.
        formatType = DateTimeFormat.SHORT;
      }

      Format inputFormat;

      if (withTime) {
        // The same style is used for both the date part and the time part.
        inputFormat = DateFormatUtil.getJapaneseImperialOutputDateFormat(formatType, formatType);
      } else {
        // A null time style gives a date-only format.
        inputFormat = DateFormatUtil.getJapaneseImperialOutputDateFormat(formatType, null);
      }

      return inputFormat.format(date);
    }
    return null;
  }

  private DateUtil() {
    // Prevent creation.  This class should only house static util methods
  }

}
