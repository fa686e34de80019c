package com.elnovio.pl.system.calendar;

import java.util.Date;

/**
 * The holidays a business calendar worker skips. Instances are built by the
 * {@link HolidayModelFactory}.
 */
public interface HolidayModel {

    /**
     * @param date any time on the day to check
     * @return true if the day of the given date is a holiday
     */
    public boolean isHoliday(Date date);

    /**
     * @return the configured holidays
     */
    public Date[] getHolidays();
}
