package com.elnovio.pl.system.calendar;

import java.util.Calendar;
import java.util.Date;

import typekey.Weekdays;

/**
 * Represents the valid business weekdays.
 * Instances are obtained from the getWeekdayModel method in the {@link com.elnovio.pl.system.calendar.BusinessCalendar BusinessCalendar}
 */
public interface WeekdayModel {
    /**
     * Constant value used to indicate that the day is not a business day
     */
    public static final int NOT_A_BUSINESS_DAY_START_HOUR = 25;
    /**
     * Both sentinels lie outside 0-24, and start (25) is greater than end (-1). So no hour h meets
     * start <= h <= end on a non-business day, and a range check rejects every hour without a
     * separate isWeekday call.
     */
    public static final int NOT_A_BUSINESS_DAY_END_HOUR = -1;

    /**
     * Returns the list of weekdays, with each identified by whether it
     * is a business weekday or not. The array is ordered
     * [Sunday, Monday, Tuesday, Wednesday, Thursday, Friday, Saturday]
     *
     * @return the array of week days
     */
    public boolean[] getWeekdays();

    /**
     * Determines if the given date falls within a business day.
     *
     * @param date the date to check
     *
     * @return true if the given date falls within the bounds of
     * a business day, false if it is not a business day
     */
    public boolean isWeekday(Date date);

    /**
     * Determines if the given date falls within a business day.
     *
     * @param cal the date to check
     *
     * @return true if the given date falls within the bounds of
     * a business day, false if it is not a business day
     */
    public boolean isWeekday(Calendar cal);

    /**
     * Determines, given the date is a business day, what the start hour (0-24) is for processing.
     * If the date is not a business day, returns {@link #NOT_A_BUSINESS_DAY_START_HOUR}
     *
     * @param date the date to check
     *
     * @return the business day start hour
     */
    public int getBusinessDayStartHour(Date date);

    /**
     * Determines, given the date is a business day, what the end hour (0-24) is for processing.
     * If the date is not a business day, returns {@link #NOT_A_BUSINESS_DAY_END_HOUR}
     *
     * @param date the date to check
     *
     * @return the business day end hour
     */
    public int getBusinessDayEndHour(Date date);

    /**
     * Determines, given the date is a business day, what the start hour (0-24) is for processing.
     * If the date is not a business day, returns {@link #NOT_A_BUSINESS_DAY_START_HOUR}
     *
     * @param cal the date to check
     *
     * @return the business day start hour
     */
    public int getBusinessDayStartHour(Calendar cal);

    /**
     * Determines, given the date is a business day, what the end hour (0-24) is for processing.
     * If the date is not a business day, returns {@link #NOT_A_BUSINESS_DAY_END_HOUR}
     *
     * @param cal the date to check
     *
     * @return the business day end hour
     */
    public int getBusinessDayEndHour(Calendar cal);

    /**
     * Returns the day the business week ends, given the current WeekdayModel
     *
     * @return the Weekday
     */
    public Weekdays getBusinessWeekEnd();
    
    /**
     *  Returns a calendar set to the start hour on the given date
     *
     * @param date the date whose time's are to be used for the start datetime
     * @return the beginning business day
     */
    public Calendar getBusinessDayStartHourAsCalendar(Date date);

    /**
     * Returns a calendar set to the end hour on the given date
     *
     * @param date the date whose time's are to be used for the end datetime
     * @return the end of the business day
     */
    public Calendar getBusinessDayEndHourAsCalendar(Date date);
    
    /**
     * Returns the time to use when truncating day demarcations.
     *
     * @return the start of business hours time
     */
    public Calendar getBusinessDayDemarcation();

}
