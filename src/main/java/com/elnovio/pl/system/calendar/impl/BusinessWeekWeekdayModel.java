/*
 * Adapts one BusinessWeek row to the WeekdayModel by copying its seven business-day flags, start
 * times, end times and demarcation into arrays indexed from Sunday; each lookup turns a date into
 * a default-zone Calendar and indexes those arrays by its day of week. Hour getters give whole
 * hours, while the AsCalendar getters place the stored hour and minute on the queried day.
 */
package com.elnovio.pl.system.calendar.impl;

import com.elnovio.pl.system.calendar.WeekdayModel;

import entity.BusinessWeek;

import java.util.Calendar;
import java.util.Date;

import typekey.Weekdays;

/**
 * The weekday model of one BusinessWeek row: which days are business days and the start and end
 * time of each. The values are copied when the model is built.
 */
class BusinessWeekWeekdayModel implements WeekdayModel {

    /**
     * Same Sunday-first order as the arrays, so an index found in _weekdays maps straight to its
     * typekey.
     */
    private static final Weekdays[] WEEKDAYS = {Weekdays.TC_SUNDAY, Weekdays.TC_MONDAY, Weekdays.TC_TUESDAY,
        Weekdays.TC_WEDNESDAY, Weekdays.TC_THURSDAY, Weekdays.TC_FRIDAY, Weekdays.TC_SATURDAY};

    // Indexed [Sunday .. Saturday], like Calendar.DAY_OF_WEEK - 1.
    private final boolean[] _weekdays;
    /**
     * Only the hour and minute of these times are read, and a null one reads as midnight.
     */
    private final Date[] _starts;
    private final Date[] _ends;
    private final Date _demarcation;

    BusinessWeekWeekdayModel(BusinessWeek businessWeek) {
        _weekdays = new boolean[]{businessWeek.isSundayBusinessDay(), businessWeek.isMondayBusinessDay(),
            businessWeek.isTuesdayBusinessDay(), businessWeek.isWednesdayBusinessDay(), businessWeek.isThursdayBusinessDay(),
            businessWeek.isFridayBusinessDay(), businessWeek.isSaturdayBusinessDay()};
        _starts = new Date[]{businessWeek.getSundayBusinessStart(), businessWeek.getMondayBusinessStart(),
            businessWeek.getTuesdayBusinessStart(), businessWeek.getWednesdayBusinessStart(), businessWeek.getThursdayBusinessStart(),
            businessWeek.getFridayBusinessStart(), businessWeek.getSaturdayBusinessStart()};
        _ends = new Date[]{businessWeek.getSundayBusinessEnd(), businessWeek.getMondayBusinessEnd(),
            businessWeek.getTuesdayBusinessEnd(), businessWeek.getWednesdayBusinessEnd(), businessWeek.getThursdayBusinessEnd(),
            businessWeek.getFridayBusinessEnd(), businessWeek.getSaturdayBusinessEnd()};
        _demarcation = businessWeek.getBusinessDayDemarcation();
    }

    public boolean[] getWeekdays() {
        return _weekdays.clone();
    }

    public boolean isWeekday(Date date) {
        return isWeekday(toCalendar(date));
    }

    public boolean isWeekday(Calendar cal) {
        return _weekdays[dayIndex(cal)];
    }

    public int getBusinessDayStartHour(Date date) {
        return getBusinessDayStartHour(toCalendar(date));
    }

    public int getBusinessDayEndHour(Date date) {
        return getBusinessDayEndHour(toCalendar(date));
    }

    public int getBusinessDayStartHour(Calendar cal) {
        // A non-weekday gives the interface's NOT_A_BUSINESS_DAY_START_HOUR instead of the stored
        // time; e.g. an 08:45 start gives 8.
        return isWeekday(cal) ? hourOf(_starts[dayIndex(cal)]) : NOT_A_BUSINESS_DAY_START_HOUR;
    }

    public int getBusinessDayEndHour(Calendar cal) {
        return isWeekday(cal) ? hourOf(_ends[dayIndex(cal)]) : NOT_A_BUSINESS_DAY_END_HOUR;
    }

    /**
     * The last business day of the week, counted from Sunday.
     */
    public Weekdays getBusinessWeekEnd() {
        // Scanning down from Saturday finds the last business day of the week: Monday to Friday
        // gives Friday, and no business day at all falls back to Saturday.
        for (int i = _weekdays.length - 1; i >= 0; i--) {
            if (_weekdays[i]) {
                return WEEKDAYS[i];
            }
        }
        return Weekdays.TC_SATURDAY;
    }

    public Calendar getBusinessDayStartHourAsCalendar(Date date) {
        Calendar cal = toCalendar(date);
        // Unlike getBusinessDayStartHour this does not check isWeekday, so a non-business day
        // still gets its stored time, or midnight if none.
        return atTimeOf(cal, _starts[dayIndex(cal)]);
    }

    public Calendar getBusinessDayEndHourAsCalendar(Date date) {
        Calendar cal = toCalendar(date);
        return atTimeOf(cal, _ends[dayIndex(cal)]);
    }

    public Calendar getBusinessDayDemarcation() {
        // The demarcation time is placed on today's date.
        return atTimeOf(Calendar.getInstance(), _demarcation);
    }

    private static Calendar toCalendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    /**
     * Calendar.SUNDAY is 1, so Sunday maps to 0 and Saturday to 6.
     */
    private static int dayIndex(Calendar cal) {
        return cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    private static int hourOf(Date time) {
        return time == null ? 0 : toCalendar(time).get(Calendar.HOUR_OF_DAY);
    }

    /**
     * The day of cal at the time of day of time (midnight if time is null).
     */
    private static Calendar atTimeOf(Calendar cal, Date time) {
        // Cloning leaves the caller's calendar untouched; seconds and milliseconds are cleared.
        Calendar result = (Calendar) cal.clone();
        Calendar timeOfDay = time == null ? null : toCalendar(time);
        result.set(Calendar.HOUR_OF_DAY, timeOfDay == null ? 0 : timeOfDay.get(Calendar.HOUR_OF_DAY));
        result.set(Calendar.MINUTE, timeOfDay == null ? 0 : timeOfDay.get(Calendar.MINUTE));
        result.set(Calendar.SECOND, 0);
        result.set(Calendar.MILLISECOND, 0);
        return result;
    }
}
