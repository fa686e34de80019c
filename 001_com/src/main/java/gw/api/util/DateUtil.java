package gw.api.util;

import com.elnovio.commons.gosu.libraries.DateLibrary;
import com.elnovio.pl.domain.calendar.tl.HolidayTagCode;
import com.elnovio.pl.domain.contact.AddressBase;
import com.elnovio.pl.domain.geodata.zone.Zone;
import com.elnovio.pl.system.calendar.BusinessCalendarWorker;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.util.DateFormatUtil;
import com.elnovio.pl.system.util.DateTimeUtil;

import gw.api.system.PLConfigParameters;
import gw.i18n.DateTimeFormat;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.text.Format;
import java.util.Calendar;
import java.util.Date;

/**
 * Static facade published to Gosu. Plain date arithmetic and calendar-field lookups forward to
 * DateLibrary.instance(), so their rounding, time zone and null handling come from that library.
 * The business-calendar methods fetch a BusinessCalendarWorker from PLDependencies on every call
 * and keep no state in this class.
 */
@PublishInGosu
public class DateUtil {

  /**
   * All "today" checks in this class, such as verifyDateOnOrAfterToday, take the current time from
   * this one method.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static Date currentDate() {
    return DateLibrary.instance().currentDate();
  }

  /**
   * Not instantiable; every member is static.
   */
  private DateUtil() {
  }

  /**
   * Returns the end of the given day: 23:59:59.999
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static Date endOfDay( Date date ) {
    Calendar cal = DateTimeUtil.newCalendar(date);
    // Trimming must come first. Without it the time of day would survive the next two steps and
    // the result would not land on 23:59:59.999.
    DateTimeUtil.trimToDay( cal );
    // Step to the start of the next day, then back off one millisecond. For 10 March 14:30 this
    // gives 10 March 00:00, then 11 March 00:00, then 10 March 23:59:59.999. Adding a calendar day
    // rather than 24 hours keeps the result on the right day when a daylight-saving change makes
    // the day 23 or 25 hours long.
    cal.add( Calendar.DAY_OF_MONTH, 1 );
    cal.add( Calendar.MILLISECOND, -1 );
    return cal.getTime();
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static int minutesSince( Date date ) {
    return DateLibrary.instance().minutesSince(date);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static int secondsSince( Date date ) {
    return DateLibrary.instance().secondsSince(date);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static int hoursSince( Date date ) {
    return DateLibrary.instance().hoursSince(date);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static int daysSince(Date date) {
    return DateLibrary.instance().daysSince(date);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static int daysBetween( Date date1, Date date2 ) {
    return DateLibrary.instance().daysBetween(date1, date2);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static int differenceInDays(Date dateStart, Date dateEnd) {
    return DateLibrary.instance().differenceInDays(dateStart, dateEnd);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static int compareIgnoreTime(Date date1, Date date2) {
    return DateLibrary.instance().compareIgnoreTime(date1, date2);
  }

  //-----------------------------------------------------------------------------------------------------

  @Scriptable(ScriptabilityModifier.ALL)
  public static Date addMinutes( Date date, int iMinutes ) {
    return DateLibrary.instance().addMinutes(date, iMinutes);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static Date addSeconds( Date date, int iSeconds ) {
    return DateLibrary.instance().addSeconds(date, iSeconds);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static Date addHours( Date date, int iHours ) {
    return DateLibrary.instance().addHours(date, iHours);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static Date addDays( Date date, int iDays ) {
    return DateLibrary.instance().addDays(date, iDays);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static Date addWeeks( Date date, int iWeeks ) {
    return DateLibrary.instance().addWeeks(date, iWeeks);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static Date addMonths( Date date, int iMonths ) {
    return DateLibrary.instance().addMonths(date, iMonths);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static Date addYears( Date date, int iYears ) {
    return DateLibrary.instance().addYears(date, iYears);
  }

  //-----------------------------------------------------------------------------------------------------

  @Scriptable(ScriptabilityModifier.ALL)
  public static Date trimToMidnight( Date date ) {
    return DateLibrary.instance().trimToMidnight(date);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static Date mergeDateAndTime( Date dateSource, Date timeSource ) {
    // Argument order matters. As the helper's name states, the first date supplies the calendar
    // day and the second supplies the hour, minute and second, so swapping them gives a different
    // result.
    return DateTimeUtil.setHourMinuteSecondFromDate( dateSource, timeSource );
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static String format(Date date, String dateComponent, String timeComponent){
    return DateLibrary.instance().format(date, dateComponent, timeComponent);
  }

  //-----------------------------------------------------------------------------------------
  // CALENDAR VALUES
  //-----------------------------------------------------------------------------------------

  @Scriptable(ScriptabilityModifier.ALL)
  public static int getMinute(Date date) {
    return DateLibrary.instance().getMinute(date);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static int getHour(Date date) {
    return DateLibrary.instance().getHour(date);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static int getHourOfDay(Date date) {
    return DateLibrary.instance().getHourOfDay(date);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static int getDayOfWeek(Date date) {
    return DateLibrary.instance().getDayOfWeek(date);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static int getDayOfMonth(Date date) {
    return DateLibrary.instance().getDayOfMonth(date);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static int getDayOfYear(Date date) {
    return DateLibrary.instance().getDayOfYear(date);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static int getWeekOfMonth(Date date) {
    return DateLibrary.instance().getWeekOfMonth(date);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static int getWeekOfYear(Date date) {
    return DateLibrary.instance().getWeekOfYear(date);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static int getMonth(Date date) {
    return DateLibrary.instance().getMonth(date);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static int getYear(Date date) {
    return DateLibrary.instance().getYear(date);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static String getYearFromString( String yearString ) {
    return DateLibrary.instance().getYearFromString(yearString);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static String getDayOfWeekName(Date date) {
    return DateLibrary.instance().getDayOfWeekName(date);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static String getMonthName(int month) {
    return DateLibrary.instance().getMonthName(month);
  }

  //-----------------------------------------------------------------------------------------------------
  // Business calendar support
  //-----------------------------------------------------------------------------------------------------

  /**
   * This method will return configured business days as a boolean array.
   * A "true" value indicates that that day of the week is a configured business day.
   *
   * @param businessWeekZone any gtx object that implements LocationCodeOrDONTInheritZone.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static boolean[] getBusinessDaysAsBooleanArray(Object businessWeekZone) {
    // The weekday model's array is returned as is. Which index stands for which weekday is defined
    // by that model, not here.
    return PLDependencies.getBusinessCalendar().getWeekdayModel(businessWeekZone).getWeekdays();
  }


  /**
   * Is the given Date an effective chargeable business day accounting for all
   * holidays and chargeable zones as configured
   *
   * @param inputDate       the date to evaluation
   * @param tag             HolidayTagCode
   * @param businessWeekZone a Gosu object that implements LocationCodeOrZoneCodeOrCONTINHERITZONE
   * @return true if the inputDate falls on a chargeable business day
   */
  @Scriptable(ScriptabilityModifier.ALL)
  @SuppressWarnings({"UnusedDeclaration"})
  public static boolean isBusinessDay(Date inputDate, HolidayTagCode tag, Object businessWeekZone) {
    // A new worker is requested for each call from the tag and the zone; nothing is cached in this
    // class.
    BusinessCalendarWorker busCal = PLDependencies.getBusinessCalendar().getWorker(tag,businessWeekZone);

    return busCal.isBusinessDay( inputDate );
  }

  /**
   * Is the given Date an effective chargeable business day accounting for all
   * holidays and chargeable zones as configured
   *
   * @param inputDate       the date to evaluation
   * @param tag             HolidayTagCode
   * @return true if the inputDate falls on a chargeable business day
   */
  @Scriptable(ScriptabilityModifier.ALL)
  @SuppressWarnings({"UnusedDeclaration"})
  public static boolean isBusinessDay(Date inputDate, HolidayTagCode tag) {
    // Passes a null zone, so only the holiday tag selects the calendar. How a missing zone is
    // treated is decided by getWorker.
    return isBusinessDay(inputDate, tag, null);
  }

  /**
   * Is the provided location an effective chargeable business day accounting for all
   * holidays and chargeable zones as configured
   *
   * @param inputDate       the date to evaluation
   * @param location        location
   * @return true if the inputDate falls on a chargeable business day for the provided location
   */
  @Scriptable(ScriptabilityModifier.ALL)
  @SuppressWarnings({"UnusedDeclaration"})
  public static boolean isBusinessDay(Date inputDate, Zone location) {
    // No holiday tag is passed in the location overloads; the worker is chosen from the location
    // alone.
    BusinessCalendarWorker busCal = PLDependencies.getBusinessCalendar().getWorker(location);

    return busCal.isBusinessDay( inputDate );
  }

  /**
   * Is the provided location an effective chargeable business day accounting for all
   * holidays and chargeable zones as configured
   *
   * @param inputDate       the date to evaluation
   * @param location        location
   * @return true if the inputDate falls on a chargeable business day for the provided location
   */
  @Scriptable(ScriptabilityModifier.ALL)
  @SuppressWarnings({"UnusedDeclaration"})
  public static boolean isBusinessDay(Date inputDate, AddressBase location) {
    BusinessCalendarWorker busCal = PLDependencies.getBusinessCalendar().getWorker(location);

    return busCal.isBusinessDay( inputDate );
  }


  @Scriptable(ScriptabilityModifier.ALL)
  public static Date[] getConfiguredHolidays() {
    // Without a tag code the general holiday tag is used, the same default as
    // addBusinessDays(date, iDays).
    return getConfiguredHolidays(HolidayTagCode.TC_GENERAL.get());
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static Date[] getConfiguredHolidays(HolidayTagCode tagCode) {
    return PLDependencies.getBusinessCalendar().getHolidayModelFactory().createForHolidayTagCode(tagCode).getHolidays();
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static Date[] getConfiguredHolidays(Zone location) {
    return PLDependencies.getBusinessCalendar().getHolidayModelFactory().createForZone(location).getHolidays();
  }

  /**
   * Adds the provided number of business days to the date.
   * The default holiday code TC_GENERAL is used.
   * @param date the starting date
   * @param iDays the number of business days to add
   * @return the new date
   */
  @Scriptable(ScriptabilityModifier.ALL)
  @SuppressWarnings({"UnusedDeclaration"})
  public static Date addBusinessDays(Date date, int iDays) {

    // Equivalent to addBusinessDays(date, iDays, TC_GENERAL), which also ends in getWorker with
    // the general tag and a null zone.
    BusinessCalendarWorker busCal = PLDependencies.getBusinessCalendar().getWorker(HolidayTagCode.TC_GENERAL.get(),
        null);

    return busCal.addDays( date, iDays );
  }

  /**
   * Adds the provided number of business days to the date.
   * No businessWeekZone is passed.
   * @param date the starting date
   * @param iDays the number of business days to add
   * @param tagCode the holiday tag code to apply
   * @return the new date
   */
  @Scriptable(ScriptabilityModifier.ALL)
  @SuppressWarnings({"UnusedDeclaration"})
  public static Date addBusinessDays(Date date, int iDays, HolidayTagCode tagCode) {
    // A null zone, as in every overload that takes no businessWeekZone.
    return addBusinessDays( date, iDays, tagCode, null);
  }

  /**
   * Adds the provided number of business days to the date.
   * @param date the starting date
   * @param iDays the number of business days to add
   * @param tagCode the holiday tag code to apply
   * @param businessWeekZone any gtx object that implements LocationCodeOrDONTInheritZone
   * @return the new date
   */
  @Scriptable(ScriptabilityModifier.ALL)
  @SuppressWarnings({"UnusedDeclaration"})
  public static Date addBusinessDays(Date date, int iDays, HolidayTagCode tagCode, Object businessWeekZone) {
    BusinessCalendarWorker busCal = PLDependencies.getBusinessCalendar().getWorker(tagCode, businessWeekZone);

    return busCal.addDays( date, iDays );
  }

  /**
   * Adds the provided number of business days to the date relative to the given location.
   *
   * @param date the starting date
   * @param iDays the number of business days to add
   * @param location location
   * @return the new date
   */
  @Scriptable(ScriptabilityModifier.ALL)
  @SuppressWarnings({"UnusedDeclaration"})
  public static Date addBusinessDays(Date date, int iDays, Zone location) {

    BusinessCalendarWorker busCal = PLDependencies.getBusinessCalendar().getWorker(location);

    return busCal.addDays( date, iDays );
  }

  /**
   * Adds the provided number of business days to the date relative to the given location.
   *
   * @param date the starting date
   * @param iDays the number of business days to add
   * @param location location
   * @return the new date
   */
  @Scriptable(ScriptabilityModifier.ALL)
  @SuppressWarnings({"UnusedDeclaration"})
  public static Date addBusinessDays(Date date, int iDays, AddressBase location) {

    BusinessCalendarWorker busCal = PLDependencies.getBusinessCalendar().getWorker(location);

    return busCal.addDays(date, iDays);
  }

  /**
   * Adds the provided number of business hours to the date.
   * No businessWeekZone is passed.
   * @param date the starting date
   * @param iHours the number of business hours to add
   * @param tagCode the holiday tag code to apply
   * @return the new date
   */
  @Scriptable(ScriptabilityModifier.ALL)
  @SuppressWarnings({"UnusedDeclaration"})
  public static Date addBusinessHours(Date date, int iHours, HolidayTagCode tagCode) {
    // A null zone, as in every overload that takes no businessWeekZone.
    return addBusinessHours( date, iHours, tagCode, null);
  }

  /**
   * Adds the provided number of business hours to the date.
   * @param date the starting date
   * @param iHours the number of business hours to add
   * @param tagCode the holiday tag code to apply
   * @param businessWeekZone any gtx object that implements LocationCodeOrDONTInheritZone
   * @return the new date
   */
  @Scriptable(ScriptabilityModifier.ALL)
  @SuppressWarnings({"UnusedDeclaration"})
  public static Date addBusinessHours(Date date, int iHours, HolidayTagCode tagCode, Object businessWeekZone) {
    BusinessCalendarWorker busCal = PLDependencies.getBusinessCalendar().getWorker(tagCode, businessWeekZone);

    return busCal.addHours( date, iHours );
  }


  /**
   * Adds the provided number of business hours to the date.
   *
   * @param date the starting date
   * @param iHours the number of business hours to add
   * @param location location
   * @return the new date
   */
  @Scriptable(ScriptabilityModifier.ALL)
  @SuppressWarnings({"UnusedDeclaration"})
  public static Date addBusinessHours(Date date, int iHours, Zone location) {

    BusinessCalendarWorker busCal = PLDependencies.getBusinessCalendar().getWorker(location);

    return busCal.addHours( date, iHours );
  }

  /**
   * Adds the provided number of business hours to the date.
   *
   * @param date the starting date
   * @param iHours the number of business hours to add
   * @param location location
   * @return the new date
   */
  @Scriptable(ScriptabilityModifier.ALL)
  @SuppressWarnings({"UnusedDeclaration"})
  public static Date addBusinessHours(Date date, int iHours, AddressBase location) {

    BusinessCalendarWorker busCal = PLDependencies.getBusinessCalendar().getWorker(location);

    return busCal.addHours(date, iHours);
  }

  /**
   * Returns the difference in business days from <code>fromDate</code> to <code>toDate</code> computed
   * with respect to the provided holiday tag code.
   * No businessWeekZone is passed.
   * @return the difference in days
   **/
  @Scriptable(ScriptabilityModifier.ALL)
  @SuppressWarnings({"UnusedDeclaration"})
  public static int businessDaysBetween(Date fromDate, Date toDate, HolidayTagCode tagCode){
    // Only fixes the zone to null. The sign of the count and whether the end dates are included
    // come from differenceDays.
    return businessDaysBetween( fromDate, toDate, tagCode, null );
  }

  /**
   * Returns the difference in business days from <code>fromDate</code> to <code>toDate</code> computed
   * with respect to the provided holiday tag code.
   * @return the difference in days
   **/
  @Scriptable(ScriptabilityModifier.ALL)
  @SuppressWarnings({"UnusedDeclaration"})
  public static int businessDaysBetween(Date fromDate, Date toDate, HolidayTagCode tagCode, Object businessWeekZone){
    BusinessCalendarWorker busCal = PLDependencies.getBusinessCalendar().getWorker(tagCode, businessWeekZone);

    return busCal.differenceDays( fromDate, toDate );
  }

  /**
   * Returns the difference in business days from <code>fromDate</code> to <code>toDate</code> computed
   * with respect to the provided location.
   *
   * @return the difference in days
   **/
  @Scriptable(ScriptabilityModifier.ALL)
  @SuppressWarnings({"UnusedDeclaration"})
  public static int businessDaysBetween(Date fromDate, Date toDate, Zone location) {

    BusinessCalendarWorker busCal = PLDependencies.getBusinessCalendar().getWorker(location);

    return busCal.differenceDays( fromDate, toDate );
  }

  /**
   * Returns the difference in business days from <code>fromDate</code> to <code>toDate</code> computed
   * with respect to the provided location.
   *
   * @param location location
   * @return the difference in days
   **/
  @Scriptable(ScriptabilityModifier.ALL)
  @SuppressWarnings({"UnusedDeclaration"})
  public static int businessDaysBetween(Date fromDate, Date toDate, AddressBase location) {
    BusinessCalendarWorker busCal = PLDependencies.getBusinessCalendar().getWorker(location);

    return busCal.differenceDays( fromDate, toDate );
  }


  /**
   * Returns the difference in business hours from <code>fromDate</code> to <code>toDate</code> computed
   * with respect to the provided holiday tag code.
   * No businessWeekZone is passed.
   * @return the difference in hours
   **/
  @SuppressWarnings({"UnusedDeclaration"})
  @Scriptable(ScriptabilityModifier.ALL)
  public static int businessHoursBetween(Date fromDate, Date toDate, HolidayTagCode tagCode){
    // Only fixes the zone to null; the counting itself is done by differenceHours.
    return businessHoursBetween( fromDate, toDate, tagCode, null);
  }

  /**
   * Returns the difference in business hours from <code>fromDate</code> to <code>toDate</code> computed
   * with respect to the provided holiday tag code.
   * @return the difference in hours
   **/
  @SuppressWarnings({"UnusedDeclaration"})
  @Scriptable(ScriptabilityModifier.ALL)
  public static int businessHoursBetween(Date fromDate, Date toDate, HolidayTagCode tagCode, Object businessWeekZone){
    BusinessCalendarWorker busCal = PLDependencies.getBusinessCalendar().getWorker(tagCode, businessWeekZone);

    return busCal.differenceHours( fromDate, toDate );
  }


  /**
   * Returns the difference in business hours from <code>fromDate</code> to <code>toDate</code> computed
   * with respect to the provided location.
   *
   * @param location location
   * @return the difference in hours
   **/
  @SuppressWarnings({"UnusedDeclaration"})
  @Scriptable(ScriptabilityModifier.ALL)
  public static int businessHoursBetween(Date fromDate, Date toDate, Zone location) {
    BusinessCalendarWorker busCal = PLDependencies.getBusinessCalendar().getWorker(location);

    return busCal.differenceHours( fromDate, toDate );
  }

  /**
   * Returns the difference in business hours from <code>fromDate</code> to <code>toDate</code> computed
   * with respect to the provided location.
   *
   * @param location location
   * @return the difference in hours
   **/
  @SuppressWarnings({"UnusedDeclaration"})
  @Scriptable(ScriptabilityModifier.ALL)
  public static int businessHoursBetween(Date fromDate, Date toDate, AddressBase location) {
    BusinessCalendarWorker busCal = PLDependencies.getBusinessCalendar().getWorker(location);

    return busCal.differenceHours( fromDate, toDate );
  }


 /**
  * Returns the day that corresponds to the last day of the business week
  */
  @Scriptable(ScriptabilityModifier.ALL)
  public static int getBusinessWeekEnd() {
    // The configured value is a string and is converted to an int day on every call; the result is
    // not cached.
    String stringParameterValue = PLConfigParameters.BusinessWeekEnd.getValue();
	  return DateTimeUtil.convertStringToDay( stringParameterValue );
  }

  /**
   * Returns the time that denotes the start of the chargeable day
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static Date getBusinessDayStart(){
    return PLConfigParameters.BusinessDayStart.getValue();
  }

  /**
   * Returns the time that denotes the end of the chargeable day
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static Date getBusinessDayEnd(){
    return PLConfigParameters.BusinessDayEnd.getValue();
  }

  /**
   * Returns boolean denoting the given date is ON or After current date.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static Boolean verifyDateOnOrAfterToday(Date date) {
    // A null date gives false, never null. Time of day is ignored, so a date earlier today still
    // counts: with today being 10 March, 10 March 08:00 gives true and 9 March 23:59 gives false.
    // currentDate() is the first argument, so a result of zero or less means today is not after
    // the given date.
    return date != null && (compareIgnoreTime(currentDate(), date) <= 0);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static Date createDateInstance(int month, int day, int year){
    // The arguments are month, day, year in that order. Whether month is zero-based or one-based
    // is set by DateTimeUtil.newDate.
    return DateTimeUtil.newDate(month, day, year);
  }

  /**
   * Compares two date objects and returns the earlier date of the two.
   */
  public static Date getEarlierOfTwoDates(Date firstDate, Date secondDate)
  {
    // Neither argument may be null, because getTime() on null throws NullPointerException. The
    // comparison is on exact milliseconds, not on days, and on equal instants the second date is
    // returned.
    Date earlierDate;
    if(firstDate.getTime() < secondDate.getTime())
      earlierDate = firstDate;
    else
      earlierDate = secondDate;

    return earlierDate;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static String formatAsJapaneseImperialDate(Date date, DateTimeFormat type, boolean includeTime) {
     Format inputFormat;
     // Returns null both for a null date and when the Japanese imperial calendar is not enabled,
     // so callers need their own fallback for a null result.
     if (date != null && DateFormatUtil.isJapaneseImperialCalendarEnabled()) {
       // A null style falls back to SHORT. Reassigning the parameter affects only this call.
       if (type == null) {
         type = DateTimeFormat.SHORT;
       }
       // When time is requested, the same style is used for both the date part and the time part;
       // otherwise null is passed as the time style.
       if (includeTime) {
         inputFormat = DateFormatUtil.getJapaneseImperialOutputDateFormat(type, type);
       } else {
         inputFormat = DateFormatUtil.getJapaneseImperialOutputDateFormat(type, null);
       }
       return inputFormat.format(date);
     }
    return null;
  }

}
