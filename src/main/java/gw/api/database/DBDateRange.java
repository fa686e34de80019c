/*
 * A date range kept as two optional Calendars. A null bound means that side is open.
 */
package gw.api.database;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class DBDateRange extends Range<Date> implements Serializable
{
  private Calendar _beginDate;
  private Calendar _endDate;

  public DBDateRange()
  {
  }

  public DBDateRange( Date beginDate, Date endDate, boolean normalize )
  {
    // Each setter normalizes both bounds. With normalize true, begin 14:30:15.250 becomes
    // 00:00:00.000, and the same time as end becomes 23:59:59.250.
    setBeginDate( beginDate, normalize );
    setEndDate( endDate, normalize );
  }

  public void normalizeDates()
  {
    if( _beginDate != null )
    {
      // Begin dates get the time set to zero
      _beginDate.set( Calendar.HOUR_OF_DAY, 0 );
      _beginDate.set( Calendar.MINUTE, 0 );
      _beginDate.set( Calendar.SECOND, 0 );
      _beginDate.set( Calendar.MILLISECOND, 0 );
    }

    if( _endDate != null )
    {
      // End dates get the time set to the end of the day, down to the second; milliseconds are left as they are.
      _endDate.set( Calendar.HOUR_OF_DAY, 23 );
      _endDate.set( Calendar.MINUTE, 59 );
      _endDate.set( Calendar.SECOND, 59 );
    }
  }

  public Date getBeginDate()
  {
    return getFirst();
  }

  public void setBeginDate( Date beginDate, boolean normalize )
  {
    if( beginDate != null )
    {
      // A new Calendar in the default time zone holds the date, so later normalizing does not
      // change the caller's Date.
      _beginDate = Calendar.getInstance();
      _beginDate.setTime( beginDate );
    }
    else
      _beginDate = null;

    if( normalize )
      normalizeDates();
  }

  public Date getEndDate()
  {
    return getLast();
  }

  public void setEndDate( Date endDate, boolean normalize )
  {
    if( endDate != null )
    {
      _endDate = Calendar.getInstance();
      _endDate.setTime( endDate );
    }
    else
      _endDate = null;
    
    if( normalize )
      normalizeDates();
  }

  public boolean isAllTime()
  {
    return isAll();
  }

  public boolean isLowerBounded()
  {
    // Callers should check this before getBeginDate or getFirst, because those dereference
    // _beginDate.
    return _beginDate != null;
  }

  public boolean isUpperBounded()
  {
    return _endDate != null;
  }

  public Date getFirst()
  {
    // Calendar.getTime builds a new Date on each call.
    return _beginDate.getTime();
  }

  public Date getLast()
  {
    return _endDate.getTime();
  }
}
