/*
 * Keeps a sorted copy of the given dates and answers isHoliday by scanning them for one on the
 * same calendar day in the default time zone.
 */
package com.elnovio.pl.system.calendar.impl;

import com.elnovio.pl.system.calendar.HolidayModel;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A holiday model over a fixed list of holiday dates; only the day of each date counts.
 */
class DateHolidayModel implements HolidayModel {

    private final Date[] _holidays;

    DateHolidayModel(List<Date> holidays) {
        // Sorting only sets the order getHolidays returns; isHoliday scans the whole array.
        _holidays = holidays.toArray(new Date[holidays.size()]);
        Arrays.sort(_holidays);
    }

    public boolean isHoliday(Date date) {
        for (Date holiday : _holidays) {
            if (isSameDay(holiday, date)) {
                return true;
            }
        }
        return false;
    }

    public Date[] getHolidays() {
        return _holidays.clone();
    }

    private static boolean isSameDay(Date d1, Date d2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(d1);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(d2);
        // Year plus day of year identifies a day, so 1 January 09:00 and 1 January 23:00 match.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }
}
