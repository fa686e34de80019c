package gw.util;

import entity.Address;
import entity.Zone;

import gw.api.util.DateUtil;
import gw.api.util.StringUtil;

import java.util.Date;

import manifold.internal.runtime.Bootstrap;

import typekey.HolidayTagCode;

/**
 * $that$ is the Date the enhancement is called on. Nearly every method only forwards to DateUtil
 * or StringUtil.
 */
public class GWBaseDateCoreEnhancement
{
  private static Date ENHANCED$TYPE;

  static {
    Bootstrap.init();
  }

  /**
   * Has no receiver, so it is called on the type, not on a date instance.
   */
  public static Date getCurrentDate() {
    return DateUtil.currentDate();
  }

  public static String getYearFromString(String yearString) {
    return DateUtil.getYearFromString(yearString);
  }

  public static String getMonthName(int m) {
    return DateUtil.getMonthName(m);
  }

  public static boolean[] getBusinessDaysAsBooleanArray(Object holidayZoneType) {
    return DateUtil.getBusinessDaysAsBooleanArray(holidayZoneType);
  }

  public static Date createDateInstance(int iMonth, int iDay, int iYear) {
    return DateUtil.createDateInstance(iMonth, iDay, iYear);
  }

  public static Integer getMinutesSince(Date $that$) {
    return DateUtil.minutesSince($that$);
  }

  public static Integer getSecondsSince(Date $that$) {
    return DateUtil.secondsSince($that$);
  }

  public static Integer getHoursSince(Date $that$) {
    return DateUtil.hoursSince($that$);
  }

  public static Integer getDaysSince(Date $that$) {
    return DateUtil.daysSince($that$);
  }

  public static int daysBetween(Date $that$, Date other) {
    return DateUtil.daysBetween($that$, other);
  }

  public static int differenceInDays(Date $that$, Date dateEnd) {
    return DateUtil.differenceInDays($that$, dateEnd);
  }

  public static int compareIgnoreTime(Date $that$, Date targetDate) {
    return DateUtil.compareIgnoreTime($that$, targetDate);
  }

  public static Date trimToMidnight(Date $that$) {
    return DateUtil.trimToMidnight($that$);
  }

  /**
   * Formatting goes through StringUtil.formatDate, not DateUtil.
   */
  public static String format(Date $that$, String dateComponent) {
    return StringUtil.formatDate($that$, dateComponent);
  }

  public static Integer getYearOfDate(Date $that$) {
    return DateUtil.getYear($that$);
  }

  public static String getDayOfWeekName(Date $that$) {
    return DateUtil.getDayOfWeekName($that$);
  }

  /**
   * The receiver is ignored here and in the overloads below. The result does not depend on which
   * date the method is called on.
   */
  public static Date[] getConfiguredHolidays(Date $that$) {
    return DateUtil.getConfiguredHolidays();
  }

  public static Date[] getConfiguredHolidays(Date $that$, HolidayTagCode tagCode) {
    return DateUtil.getConfiguredHolidays(tagCode);
  }

  public static Date[] getConfiguredHolidays(Date $that$, Zone location) {
    return DateUtil.getConfiguredHolidays(location);
  }

  /**
   * @param iDays - number of business days to add, positive or negative. A
   * negative number will return a date prior to the input date.
   *
   * Add n business days taking into consideration the local businessWeek
   * and holidays for the default zone.
   */
  public static Date addBusinessDays(Date $that$, int iDays) {
    return DateUtil.addBusinessDays($that$, iDays);
  }

  /**
   * @param iDays - number of business days to add, positive or negative. A
   * negative number will return a date prior to the input date.
   *
   * Add n business days taking into consideration the localBusinessWeek and holidays.
   */
  public static Date addBusinessDays(Date $that$, int iDays, HolidayTagCode tagCode, Object businessWeekType) {
    return DateUtil.addBusinessDays($that$, iDays, tagCode, businessWeekType);
  }

  /**
   * @param iDays - number of business days to add, positive or negative. A
   * negative number will return a date prior to the input date.
   *
   * Add n business days taking into consideration holidays in input zone.
   */
  public static Date addBusinessDays(Date $that$, int iDays, Zone location) {
    return DateUtil.addBusinessDays($that$, iDays, location);
  }

  /**
   * @param iDays - number of business days to add, positive or negative. A
   * negative number will return a date prior to the input date.
   *
   * Add n business days taking into consideration holidays in input location.
   */
  public static Date addBusinessDays(Date $that$, int iDays, Address location) {
    return DateUtil.addBusinessDays($that$, iDays, location);
  }

  /**
   * These overloads mirror addBusinessDays, with hours instead of days.
   */
  public static Date addBusinessHours(Date $that$, int iHours, HolidayTagCode tagCode, Object businessWeekType) {
    return DateUtil.addBusinessHours($that$, iHours, tagCode, businessWeekType);
  }

  public static Date addBusinessHours(Date $that$, int iHours, Zone location) {
    return DateUtil.addBusinessHours($that$, iHours, location);
  }

  public static Date addBusinessHours(Date $that$, int iHours, Address location) {
    return DateUtil.addBusinessHours($that$, iHours, location);
  }

  /**
   * @param toDate A date, inclusive
   *
   * Returns the businessDaysBetween the subject date and the toDate, inclusive
   */
  public static int businessDaysBetween(Date $that$, Date toDate, HolidayTagCode tagCode, Object businessWeekType) {
    return DateUtil.businessDaysBetween($that$, toDate, tagCode, businessWeekType);
  }

  public static int businessDaysBetween(Date $that$, Date toDate, Zone location) {
    return DateUtil.businessDaysBetween($that$, toDate, location);
  }

  public static int businessDaysBetween(Date $that$, Date toDate, Address location) {
    return DateUtil.businessDaysBetween($that$, toDate, location);
  }

  /**
   * @param toDate A date, inclusive
   *
   * Returns the businessHoursBetween the subject date and the toDate, inclusive
   */
  public static int businessHoursBetween(Date $that$, Date toDate, HolidayTagCode tagCode, Object businessWeekType) {
    return DateUtil.businessHoursBetween($that$, toDate, tagCode, businessWeekType);
  }

  public static int businessHoursBetween(Date $that$, Date toDate, Zone location) {
    return DateUtil.businessHoursBetween($that$, toDate, location);
  }

  public static int businessHoursBetween(Date $that$, Date toDate, Address location) {
    return DateUtil.businessHoursBetween($that$, toDate, location);
  }

  public static Boolean verifyDateOnOrAfterToday(Date $that$) {
    return DateUtil.verifyDateOnOrAfterToday($that$);
  }

  /**
   * Returns an iterable range for this date.  Add .byDay(), .byMonth(), etc. to the end
   * of this expression, if you want it going by a different value.  By default it's byDays().
   *
   *    for ( i in someDate.to(anotherDate).byDay() ) { ... }
   */
  public static DateRange to(Date $that$, Date otherDate) {
    // Steps by day. If otherDate is earlier, it counts backward. Equal dates yield that single
    // date once.
    return new DateRange($that$, otherDate);
  }

  /**
   * Returns true when this Date occurs before or on the given date, false otherwise.
   *
   * @param  otherDate the Date with which to compare
   * @return true if this Date is less than or equal to the specified date, false otherwise
   */
  public static boolean beforeOrEqual(Date $that$, Date otherDate) {
    // Compares to the millisecond, so two dates on the same day with different times are not
    // equal. A null otherDate makes Date.before throw NullPointerException.
    return $that$.before(otherDate) || $that$.equals(otherDate);
  }

  /**
   * Returns true when this Date occurs after or on the given date, false otherwise.
   *
   * @param otherDate the date with which to compare
   * @return true if this date is greater than or equal to the specified date, false otherwise
   */
  public static boolean afterOrEqual(Date $that$, Date otherDate) {
    // Same millisecond comparison and null behaviour as beforeOrEqual.
    return $that$.after(otherDate) || $that$.equals(otherDate);
  }

}
