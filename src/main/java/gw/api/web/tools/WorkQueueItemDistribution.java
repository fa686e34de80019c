/*
 * Holds work item figures for one start date in one of two shapes: four counts from the first
 * constructor, or a host and processing summary from the second. The other shape's fields keep
 * their defaults, zero for counts and null otherwise. No method changes state after construction.
 */
package gw.api.web.tools;

import java.util.Date;

/**
 * Counts for one hourly bucket beginning at the start date. The constructor unboxes every Integer,
 * so a null count throws NullPointerException.
 */
public class WorkQueueItemDistribution {
  private int _processedCount;
  private Date _start;
  private int _exceptionCount;
  private int _orphansClaimedCount;
  private int _orphansFailedCount;
  private String _host;
  private WorkItemProcessingSummary _summary;

  public WorkQueueItemDistribution(Date start, Integer processedCount,
      Integer exceptionCount, Integer orphansClaimedCount,
      Integer orphansFailedCount) {
    _start = start;
    _processedCount = processedCount;
    _exceptionCount = exceptionCount;
    _orphansClaimedCount = orphansClaimedCount;
    _orphansFailedCount = orphansFailedCount;
  }

  /**
   * Leaves all four counts at zero, so the count getters return 0 for objects built this way.
   */
  public WorkQueueItemDistribution(Date start, String host, WorkItemProcessingSummary summary) {
    _start = start;
    _host = host;
    _summary = summary;
  }

  /**
   * Returns the start date as given; nothing here rounds it to an hour.
   */
  public Date getStartHour() { return _start; }
  public int getProcessedCount() { return _processedCount; }
  public int getExceptionCount() { return _exceptionCount; }
  public int getOrphansClaimedCount() { return _orphansClaimedCount; }
  public int getOrphansFailedCount() { return _orphansFailedCount; }
  public String getHost() { return _host; }
  public WorkItemProcessingSummary getSummary() { return _summary; }
}
