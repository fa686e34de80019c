/*
 * Answers business-day and business-hour questions by stepping a Calendar one day at a time,
 * asking the weekday model whether a day is a business weekday and what its start and end times
 * are, and the holiday model whether it is a holiday. Hour arithmetic first rounds a date into
 * business hours with roundToNearestBusinessHour, then spends each business day's remaining time
 * in turn.
 */
package com.elnovio.pl.system.calendar.impl;

import com.elnovio.pl.system.calendar.BusinessCalendarWorker;
import com.elnovio.pl.system.calendar.HolidayModel;
import com.elnovio.pl.system.calendar.WeekdayModel;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.util.DateTimeUtil;

import gw.api.database.DBDateRange;

import java.util.Calendar;
import java.util.Date;

/**
 * A business day is a weekday of the weekday model that the holiday model does not name; its
 * business hours run from the weekday model's start hour to its end hour.
 */
public class BusinessCalendarWorkerImpl implements BusinessCalendarWorker {

    private static final long MILLIS_PER_HOUR = 60L * 60L * 1000L;

    private final HolidayModel _holidayModel;
    private final WeekdayModel _weekdayModel;

    public BusinessCalendarWorkerImpl(HolidayModel holidayModel, WeekdayModel weekdayModel) {
        _holidayModel = holidayModel;
        _weekdayModel = weekdayModel;
    }

    /**
     * Compares the time of day only, as the wall clock shows it, so daylight-saving offsets do not
     * count.
     */
    public static int compareTimeOfDay(Date d1, Date d2) {
        return Long.compare(millisOfDay(d1), millisOfDay(d2));
    }

    /**
     * Milliseconds since local midnight; e.g. 09:30:15.250 gives ((9*60+30)*60+15)*1000+250 =
     * 34215250.
     */
    private static long millisOfDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return ((cal.get(Calendar.HOUR_OF_DAY) * 60L + cal.get(Calendar.MINUTE)) * 60L + cal.get(Calendar.SECOND)) * 1000L
            + cal.get(Calendar.MILLISECOND);
    }

    public boolean isBusinessDay(Date date) {
        return _weekdayModel.isWeekday(date) && !_holidayModel.isHoliday(date);
    }

    public Date addDays(Date date, int days) {
        checkHasBusinessWeekdays();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Each pass moves one calendar day and only business days count down, so days = 2 from a
        // Friday under a Monday to Friday model without holidays steps Sat, Sun, Mon, Tue and
        // lands on Tuesday at the same time of day.
        int step = days < 0 ? -1 : 1;
        for (int remaining = Math.abs(days); remaining > 0; ) {
            cal.add(Calendar.DAY_OF_MONTH, step);
            if (isBusinessDay(cal.getTime())) {
                remaining--;
            }
        }
        return cal.getTime();
    }

    public Date addHours(Date date, int hours) {
        checkHasBusinessWeekdays();
        boolean forward = hours >= 0;
        long remaining = Math.abs(hours) * MILLIS_PER_HOUR;
        // Rounding first puts current inside business hours, so the loop only has to measure from
        // current to the day's end, or back to its start.
        Date current = roundToNearestBusinessHour(date, forward ? Direction.FORWARD : Direction.BACKWARD);
        while (remaining > 0) {
            // current lies within the business hours of a business day here.
            Date limit = forward ? dayEnd(current) : dayStart(current);
            // E.g. forward from 15:00 with a 17:00 end leaves 2 hours; asking for 3 spends those 2
            // and then takes 1 hour from the next business day's start, 09:00, returning 10:00.
            long available = Math.abs(limit.getTime() - current.getTime());
            if (remaining <= available) {
                return new Date(current.getTime() + (forward ? remaining : -remaining));
            }
            remaining -= available;
            // nextDay leaves the current day and rounding then skips non-business days to the next
            // business-hour boundary.
            current = roundToNearestBusinessHour(nextDay(current, forward), forward ? Direction.FORWARD : Direction.BACKWARD);
        }
        // Reached only when hours is 0, returning the rounded date.
        return current;
    }

    public int differenceDays(Date fromDate, Date toDate) {
        boolean reversed = toDate.before(fromDate);
        // Both ends are cut to midnight, so times of day do not matter; the earlier day is
        // excluded and the later one included, e.g. Friday to the following Monday counts just
        // Monday under a Monday to Friday model.
        Calendar cal = startOfDay(reversed ? toDate : fromDate);
        Calendar last = startOfDay(reversed ? fromDate : toDate);
        int count = 0;
        while (cal.before(last)) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
            if (isBusinessDay(cal.getTime())) {
                count++;
            }
        }
        return reversed ? -count : count;
    }

    public int differenceHours(Date fromDate, Date toDate) {
        boolean reversed = toDate.before(fromDate);
        Date from = reversed ? toDate : fromDate;
        Date to = reversed ? fromDate : toDate;
        long millis = 0;
        // Each day from the earlier date's midnight up to the later date adds the overlap of its
        // business hours with the span; e.g. Monday 16:00 to Tuesday 10:00 with 9 to 17 hours
        // gives 1 + 1 = 2 hours, and leftover minutes are dropped by the integer division below.
        for (Calendar day = startOfDay(from); !day.getTime().after(to); day.add(Calendar.DAY_OF_MONTH, 1)) {
            if (isBusinessDay(day.getTime())) {
                long start = Math.max(dayStart(day.getTime()).getTime(), from.getTime());
                long end = Math.min(dayEnd(day.getTime()).getTime(), to.getTime());
                millis += Math.max(0, end - start);
            }
        }
        int hours = (int) (millis / MILLIS_PER_HOUR);
        return reversed ? -hours : hours;
    }

    public Date roundToNearestBusinessHour(Date date, Direction direction) {
        checkHasBusinessWeekdays();
        boolean forward = direction == Direction.FORWARD;
        Date current = date;
        // On a business day, a time before the start rounds forward to the start, one after the
        // end rounds backward to the end, and one inside stays; otherwise the loop moves to the
        // next or previous day and tries again.
        while (true) {
            if (isBusinessDay(current)) {
                Date start = dayStart(current);
                Date end = dayEnd(current);
                if (forward && current.before(start)) {
                    return start;
                }
                if (!forward && current.after(end)) {
                    return end;
                }
                if (!current.before(start) && !current.after(end)) {
                    return current;
                }
            }
            current = nextDay(current, forward);
        }
    }

    public boolean isDuringCurrentBusinessWeek(Date date) {
        DBDateRange week = getCurrentBusinessWeekRange();
        return !date.before(week.getBeginDate()) && !date.after(week.getEndDate());
    }

    public DBDateRange getCurrentBusinessWeekRange() {
        // The week end is the model's last business weekday; end moves forward from today's
        // midnight until its DAY_OF_WEEK matches, staying on today if it already does.
        int weekEnd = DateTimeUtil.convertStringToDay(_weekdayModel.getBusinessWeekEnd().getCode());
        Calendar end = startOfDay(PLDependencies.getSystemClock().getDateTime());
        while (end.get(Calendar.DAY_OF_WEEK) != weekEnd) {
            end.add(Calendar.DAY_OF_MONTH, 1);
        }
        // The range runs from midnight six days before the week end to the last millisecond of the
        // week end, seven calendar days in all.
        Calendar begin = (Calendar) end.clone();
        begin.add(Calendar.DAY_OF_MONTH, -6);
        end.add(Calendar.DAY_OF_MONTH, 1);
        end.add(Calendar.MILLISECOND, -1);
        return new DBDateRange(begin.getTime(), end.getTime(), true);
    }

    private Date dayStart(Date date) {
        return _weekdayModel.getBusinessDayStartHourAsCalendar(date).getTime();
    }

    private Date dayEnd(Date date) {
        return _weekdayModel.getBusinessDayEndHourAsCalendar(date).getTime();
    }

    /**
     * The first moment of the following day, or the last moment of the previous day.
     */
    private static Date nextDay(Date date, boolean forward) {
        Calendar cal = startOfDay(date);
        if (forward) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
        } else {
            cal.add(Calendar.MILLISECOND, -1);
        }
        return cal.getTime();
    }

    private static Calendar startOfDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    /**
     * Without a single business weekday no business day can ever be found.
     */
    private void checkHasBusinessWeekdays() {
        for (boolean weekday : _weekdayModel.getWeekdays()) {
            if (weekday) {
                return;
            }
        }
        throw new IllegalStateException("The weekday model has no business weekdays");
    }
}
