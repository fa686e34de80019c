package gw.api.tools;

import java.util.Date;

/**
 * One row of query store runtime stats intervals. Only the selected flag can change; the id and
 * the interval bounds are fixed. The Date objects are kept as given, not copied.
 */
public class QueryStoreRuntimeStatsIntervalRow
{
  private final long _id;
  private final Date _startIntervalTime;
  private final Date _endIntervalTime;
  private boolean _selected;

  /**
   * Constructs a row in the query store runtime stats interval result set.
   *
   * @param id                the id of the interval.
   * @param startIntervalTime the start date of the interval.
   * @param endIntervalTime   the end date of the interval.
   */
  public QueryStoreRuntimeStatsIntervalRow(long id, Date startIntervalTime, Date endIntervalTime)
  {
    _id = id;
    _startIntervalTime = startIntervalTime;
    _endIntervalTime = endIntervalTime;
  }

  public long getID()
  {
    return _id;
  }

  public Date getStartIntervalTime()
  {
    return _startIntervalTime;
  }

  public Date getEndIntervalTime()
  {
    return _endIntervalTime;
  }

  public boolean isSelected()
  {
    return _selected;
  }

  public void setSelected(boolean selected)
  {
    _selected = selected;
  }
}
