package com.elnovio.pl.system.calendar;

import gw.api.database.DBDateRange;

import java.util.Date;

/**
 * Business-day and business-hour arithmetic over one holiday model and one weekday model.
 * Instances are obtained from the getWorker methods of {@link BusinessCalendar}.
 */
public interface BusinessCalendarWorker {

    /**
     * The way a date outside business hours is moved.
     */
    public enum Direction {
        FORWARD,
        BACKWARD
    }

    /**
     * @return true if the date falls on a business weekday that is not a holiday
     */
    public boolean isBusinessDay(Date date);

    /**
     * Moves the date by the given number of business days, keeping its time of day. A negative
     * number moves it back.
     */
    public Date addDays(Date date, int days);

    /**
     * Moves the date by the given number of business hours, counting only the business hours of
     * business days. A negative number moves it back.
     */
    public Date addHours(Date date, int hours);

    /**
     * @return the number of business days after the day of fromDate up to and including the day
     * of toDate; negative if toDate is earlier
     */
    public int differenceDays(Date fromDate, Date toDate);

    /**
     * @return the whole number of business hours between the two dates; negative if toDate is
     * earlier
     */
    public int differenceHours(Date fromDate, Date toDate);

    /**
     * Returns the date itself if it lies within business hours, otherwise the nearest business
     * hour boundary in the given direction.
     */
    public Date roundToNearestBusinessHour(Date date, Direction direction);

    /**
     * @return true if the date lies within the current business week
     */
    public boolean isDuringCurrentBusinessWeek(Date date);

    /**
     * @return the days of the current business week, from the day after the previous week end up
     * to the coming week end
     */
    public DBDateRange getCurrentBusinessWeekRange();
}
