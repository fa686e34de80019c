package com.elnovio.pl.system.util;

import java.util.Date;

import org.apache.commons.lang.ObjectUtils;

///////////////////////////////////////////////////////////////
//  Data Structure
///////////////////////////////////////////////////////////////
public class DateRange
{
  ///////////////////////////////////////////////////////////////
  //  Constructors
  ///////////////////////////////////////////////////////////////
  public static DateRange allDatesBefore(Date d)
  {
    // Ranges are half-open: start is included and end is excluded. A null bound means the range is
    // unbounded on that side. Here d becomes the excluded end.
    return new DateRange(null, d);
  }


  public static DateRange allDatesAfter(Date d)
  {
    // The start is d plus one calendar day at the same time of day, untrimmed. For example, d =
    // Monday 10:00 starts the range at Tuesday 10:00, so Monday 15:00 is excluded. A null d gives
    // an unbounded range.
    return allDatesOnOrAfter(DateTimeUtil.addDays(d, 1, false));
  }


  public static DateRange allDatesOnOrAfter(Date d)
  {
    return new DateRange(d, null);
  }


  public static DateRange allDatesBetween(Date d1, Date d2)
  {
    return new DateRange(d1, d2);
  }

  /**
   * Returns a range that includes all dates between `d1` and `d2`.
   * The `d2` parameter is interpreted as an inclusive end date.
   * For instance, if `d1 = Today` and `d2 = Today`, the range includes Today.
   * <p>
   * {@link #allDatesBetween(Date, Date)} also accepts two Dates, but interprets `d2` as an exclusive end date.
   * For example if `d1 = Today` and `d2 = Today` with that function, the range includes no dates at all.
   */
  public static DateRange allDatesIncluding(Date d1, Date d2)
  {
    return new DateRange(d1, DateTimeUtil.addDays(d2, 1, false));
  }

  public static final DateRange ALL_DATES = new DateRange(null, null);


  ///////////////////////////////////////////////////////////////
  //  Public Methods
  ///////////////////////////////////////////////////////////////
  public boolean includes(Date d)
  {
    // d may be null only when both bounds are null; otherwise Date.before throws.
    return onOrAfterStart(d) && beforeEnd(d);
  }


  ///////////////////////////////////////////////////////////////
  //  Private Methods
  ///////////////////////////////////////////////////////////////
  private boolean onOrAfterStart(Date d)
  {
    return (_start == null) || !d.before(_start);
  }


  private boolean beforeEnd(Date d)
  {
    return (_end == null) || d.before(_end);
  }


  public DateRange intersect(DateRange value)
  {
    // Takes the later start and the earlier end, and a null bound yields to the other range's
    // bound. [1,10) with [5,20) gives [5,10); [1,5) with [5,9) gives null because equal bounds
    // leave nothing.
    Date start = (null != value._start && onOrAfterStart(value._start)) ? value._start : _start;
    Date end = (null != value._end && beforeEnd(value._end)) ? value._end : _end;
    if ((null != start) && (null != end) &&
      !end.after(start))
    {
      return null;
    }
    return new DateRange(start, end);
  }


  public boolean overlaps(DateRange value)
  {
    // Ranges that only touch do not overlap; abuts covers that case.
    return null != intersect(value);
  }


  public boolean abuts(DateRange value)
  {
    return (null != _start && ObjectUtils.equals(_start, value._end)) ||
      (null != _end && ObjectUtils.equals(_end, value._start));
  }


  public int numDays()
  {
    if ((null != _start) && (null != _end))
    {
      if (_end.before(_start))
      {
        return 0;
      }
      // Counts calendar days and ignores time of day. An unbounded side returns Integer.MAX_VALUE
      // above.
      return DateTimeUtil.getDifferenceInDays(_start, _end);
    }
    return Integer.MAX_VALUE;
  }


  ///////////////////////////////////////////////////////////////
  //  Property Accessors
  ///////////////////////////////////////////////////////////////
  public Date getStart()
  {
    return _start;
  }


  public Date getEnd()
  {
    return _end;
  }


  private DateRange(Date start, Date end)
  {
    _start = start;
    _end = end;
  }


  @Override
  public boolean equals(java.lang.Object obj)
  {
    return obj instanceof DateRange &&
      ObjectUtils.equals(getStart(),
        ((DateRange) obj).getStart()) &&
      ObjectUtils.equals(getEnd(),
        ((DateRange) obj).getEnd());
  }


  @Override
  public int hashCode()
  {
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
  public String toString()
  {
    return _start + " - " + _end;
  }


  private Date _start;
  private Date _end;
}
