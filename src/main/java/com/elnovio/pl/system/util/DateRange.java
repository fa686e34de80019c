/*
 * Models a span of Dates with an inclusive start and an exclusive end, where a null bound leaves
 * that side open. Static factories build the span, and the constructor stays private so the
 * factories are the only way in. Query methods test a Date for inclusion, intersect or compare two
 * ranges, count days and list leap days.
 */
package com.elnovio.pl.system.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;
import org.joda.time.DateTime;
import org.joda.time.Interval;

/**
 * Represents a range of dates from the start date (inclusive) up to the end date (exclusive).
 * A null start or end leaves that side of the range open.
 */
public class DateRange {

  // Date range APIs

  public static DateRange allDatesBefore(final Date date) {
    return new DateRange(null, date);
  }

  public static DateRange allDatesAfter(final Date date) {
    // Starts the range at the result of addDays(date, 1, false), so with an inclusive start the
    // given date itself falls outside.
    return allDatesOnOrAfter(DateTimeUtil.addDays(date, 1, false));
  }

  public static DateRange allDatesOnOrAfter(final Date date) {
    return new DateRange(date, null);
  }

  public static DateRange allDatesBetween(final Date start, final Date end) {
    return new DateRange(start, end);
  }

  public static DateRange allDatesIncluding(final Date start, final Date end) {
    // The end is exclusive, so adding one day to it makes the given end date part of the range.
    return new DateRange(start, DateTimeUtil.addDays(end, 1, false));
  }

  /**
   * Both bounds are null, so includes returns true for every date.
   */
  public static final DateRange ALL_DATES = new DateRange(null, null);

  // Date range utility methods

  public boolean includes(final Date Date) {
    return onOrAfterStart(Date) && beforeEnd(Date);
  }

  private boolean onOrAfterStart(final Date Date) {
    return _start == null || !Date.before(_start);
  }

  private boolean beforeEnd(final Date Date) {
    return _end == null || Date.before(_end);
  }

  public DateRange intersect(final DateRange value) {
    // Keeps the later of the two starts and the earlier of the two ends, treating null as open.
    // For example, this [d1, d3) and value [d2, d4) with d1<d2<d3<d4 give [d2, d3).
    final Date start = null != value.getStart() && onOrAfterStart(value.getStart()) ?
                         value.getStart() : _start;
    final Date end = null != value.getEnd() && beforeEnd(value.getEnd()) ?
                         value.getEnd() : _end;
    // An empty result returns null. Ranges that only touch, where end equals start, also give
    // null, so overlaps is false for them.
    if (null != start && null != end && !end.after(start)) {
      return null;
    }
    return new DateRange(start, end);
  }

  public boolean overlaps(final DateRange value) {
    return null != intersect(value);
  }

  public int getNumOfLeapYearDays() {
    return getLeapDays().size();
  }

  public List<Date> getLeapDays() {
    if (_start == null || _end == null) {
      return Collections.emptyList();
    } else {
      ArrayList<Date> result = new ArrayList<Date>();

      // some tricky logic - since DateTime operates on DateMidnight and we're operating on Date, we need to start
      // on the following day and look for "day < end" instead of "day <= end"
      DateTime start = new DateTime(_start).withTimeAtStartOfDay().plusDays(1);
      DateTime end = new DateTime(_end).withTimeAtStartOfDay().plusDays(1);

      Interval interval = new Interval(start, end); // inclusive start, exclusive end

      // Visits one year per pass, from the shifted start's year through the end's year, and keeps
      // each leap year's Feb 29 that lies inside the interval.
      while (start.getYear() <= end.getYear()) {
        if (start.year().isLeap()) {
          DateTime leapDay = new DateTime(start.getYear(), 2, 29, 0, 0);
          if (interval.contains(leapDay)) {
            result.add(new Date(leapDay.getMillis()));
          }
        }
        start = start.plusYears(1);
      }

      return result;
    }
  }

  public boolean abuts(final DateRange value) {
    // Null bounds never match here, so an open side can't abut anything.
    return (null != getStart() && ObjectUtils.equals(getStart(), value.getEnd()))
           || (null != getEnd() && ObjectUtils.equals(getEnd(), value.getStart()));
  }

  public int numDays() {
    if (null != _start && null != _end) {
      if (_end.before(_start)) {
        return 0;
      }
      return DateTimeUtil.getDifferenceInDays(_start, _end);
    }
    // An open side is treated as unbounded and reports Integer.MAX_VALUE.
    return Integer.MAX_VALUE;
  }

  public Date getStart() {
    return _start;
  }

  public Date getEnd() {
    return _end;
  }

  private DateRange(final Date start, final Date end) {
    _start = start;
    _end = end;
  }

  @Override
  public boolean equals(final Object obj) {
    return obj instanceof DateRange && ObjectUtils.equals(getStart(), ((DateRange)obj).getStart())
              && ObjectUtils.equals(getEnd(), ((DateRange)obj).getEnd());
  }

  @Override
  public int hashCode() {
    // Mixes the same two fields that equals compares, so equal ranges hash alike.
    int res = 0;
    if (null != _start)
    {
      res = _start.hashCode();
    }
    if (null != _end)
    {
      res *= 17;
      res ^= _end.hashCode();
    }
    return res;
  }

  @Override
  public String toString() {
    // A null bound prints as "null".
    return _start + " - " + _end;
  }

  private Date _start;
  private Date _end;
}
