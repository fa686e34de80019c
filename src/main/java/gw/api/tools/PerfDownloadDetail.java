/*
 * Holds an immutable record of one performance report download: its ids, description, start and
 * end times, status code and error text. All values are fixed in the constructor and exposed only
 * through getters.
 */
package gw.api.tools;

import java.util.Date;

/**
 * Simple data structure that contains the detailed information about a performance report
 * download.
 */
public class PerfDownloadDetail
{
  private long _id;
  private String _publicID;
  private String _description;
  private Date _startTime;
  private Date _endTime;
  private int _status;
  private String _errorMessages;

  /**
   * Stores each argument as given, with no checks. The Date objects are shared with the caller, so
   * changing them later changes this record too.
   */
  public PerfDownloadDetail(long id,
                            String publicID,
                            String description,
                            Date startTime,
                            Date endTime,
                            int status,
                            String errorMessages)
  {
    _id = id;
    _publicID = publicID;
    _description = description;
    _startTime = startTime;
    _endTime = endTime;
    _status = status;
    _errorMessages = errorMessages;
  }

  public long getId()
  {
    return _id;
  }

  public String getPublicID()
  {
    return _publicID;
  }

  public String getDescription()
  {
    return _description;
  }

  public Date getStartTime()
  {
    return _startTime;
  }

  public Date getEndTime()
  {
    return _endTime;
  }

  public int getStatus()
  {
    return _status;
  }

  public String getErrorMessages()
  {
    return _errorMessages;
  }
}
