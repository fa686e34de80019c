/*
 * Wraps an instrumented work executor record for display, deriving a localized status and an
 * uptime from its start, stop-initiated and end times. A processing summary can be attached.
 * Equality and hashing go by the wrapped executor only.
 */
package gw.api.web.tools;

import com.elnovio.pl.system.locale.DisplayKey;

import entity.InstrumentedWorkExecutor;

import java.util.Date;

public class WorkQueueExecutorDisplayInfo {
  private InstrumentedWorkExecutor _executor;

  /**
   * Each constant shows as the text of its display key through toString.
   */
  public enum Status {
    Running(new DisplayKey("Web.InternalTools.WorkQueueInfo.Status.Running")),
    Stopping(new DisplayKey("Web.InternalTools.WorkQueueInfo.Status.Stopping")),
    Stopped(new DisplayKey("Web.InternalTools.WorkQueueInfo.Status.Stopped"));

    private final DisplayKey _displayKey;

    Status(DisplayKey displayKey) {
      _displayKey = displayKey;
    }

    public String toString() {
      return _displayKey.toString();
    }
  }

  /**
   * Starts as a fresh summary, so getSummary returns an object before setSummary is ever called.
   */
  private WorkItemProcessingSummary _summary = new WorkItemProcessingSummary();

  public WorkQueueExecutorDisplayInfo(InstrumentedWorkExecutor executor) {
    _executor = executor;
  }

  public boolean isActiveStatus() {
    // True for both Running and Stopping, because only an end time marks the executor as stopped.
    return _executor.getEndTime() == null;
  }

  public Status getStatus() {
    // The end time is checked first, so an executor that has both a stop-initiated time and an end
    // time reads as Stopped.
    if (_executor.getEndTime() != null) {
      return Status.Stopped;
    } else if (_executor.getStopInitiated() != null) {
      return Status.Stopping;
    } else {
      return Status.Running;
    }
  }

  public String getHostName() {
    return _executor.getAppServerName();
  }

  public int getMaxNumberOfWorkers() {
    return _executor.getMaxNumberOfWorkers();
  }

  public Duration getUpTime() {
    // With no end time, the uptime runs to the clock time at this call.
    return new Duration(_executor.getStartTime(), _executor.getEndTime());
  }

  public Date getStartTime() {
     return _executor.getStartTime();
  }

  public InstrumentedWorkExecutor getInstrumentedExecutor() {
    return _executor;
  }

  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    WorkQueueExecutorDisplayInfo that = (WorkQueueExecutorDisplayInfo) o;

    return _executor.equals(that._executor);
  }

  public int hashCode() {
    return _executor.hashCode();
  }

  public void setSummary(WorkItemProcessingSummary workerSummary) {
    _summary = workerSummary;
  }

  public WorkItemProcessingSummary getSummary() {
    return _summary;
  }
}
