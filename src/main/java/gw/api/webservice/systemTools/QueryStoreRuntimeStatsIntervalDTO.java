/*
 * Carries one Query Store runtime stats interval as a serializable, remotable value: an ID with
 * its start and end times. The constructor sets all three fields, and the setters can replace them
 * later. The Date objects are stored as given, so the caller and this holder share the same
 * instances.
 */
package gw.api.webservice.systemTools;

import gw.pl.util.webservices.GWRemotable;

import java.io.Serializable;
import java.util.Date;

/**
 * DTO for Query Store runtime stats interval information
 */
public class QueryStoreRuntimeStatsIntervalDTO implements Serializable, GWRemotable {
  private long _id;
  private Date _startIntervalTime;
  private Date _endIntervalTime;

  public QueryStoreRuntimeStatsIntervalDTO(long id, Date startIntervalTime, Date endIntervalTime) {
    this._id = id;
    this._startIntervalTime = startIntervalTime;
    this._endIntervalTime = endIntervalTime;
  }

  public long getID() {
    return _id;
  }

  public void setID(long _id) {
    this._id = _id;
  }

  public Date getStartIntervalTime() {
    return _startIntervalTime;
  }

  public void setStartIntervalTime(Date _startIntervalTime) {
    this._startIntervalTime = _startIntervalTime;
  }

  public Date getEndIntervalTime() {
    return _endIntervalTime;
  }

  public void setEndIntervalTime(Date _endIntervalTime) {
    this._endIntervalTime = _endIntervalTime;
  }

  @Override
  public String toString() {
    // Prints all three fields, with each Date in its default toString form.
    return "QueryStoreRuntimeStatsIntervalDTO{" +
            "_id=" + _id +
            ", _startIntervalTime=" + _startIntervalTime +
            ", _endIntervalTime=" + _endIntervalTime +
            '}';
  }
}
