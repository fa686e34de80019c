/*
 * Holds a processed-item count and a last-notification time. Both are set only in the constructor
 * and may be null.
 */
package gw.api.web.tools;

import java.util.Date;

public class WorkerRunSummary {
  private Integer _itemProcessed;
  private Date _lastNotified;

  public WorkerRunSummary(Integer itemProcessed, Date lastNotified){
    _itemProcessed = itemProcessed;
    _lastNotified = lastNotified;
  }

  public Integer getItemProcessed() {
    return _itemProcessed;
  }

  public Date getLastNotified() {
    return _lastNotified;
  }
}
