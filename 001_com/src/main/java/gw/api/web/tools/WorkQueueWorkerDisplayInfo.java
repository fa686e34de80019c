/*
 * Wraps one instrumented work-queue worker for display, reading host name, instance number, last
 * notification time and active state straight from it. The processed-item count does not come from
 * the worker: it stays null until setProcessedItemCount supplies it. Equality and hash code
 * delegate to the wrapped worker, so two wrappers of equal workers collapse to one entry in sets
 * and maps.
 */
package gw.api.web.tools;

import com.elnovio.pl.domain.workqueue.InstrumentedWorker;

import java.util.Date;

public class WorkQueueWorkerDisplayInfo {
  private InstrumentedWorker _worker;
  private Integer _processedItemsCount;

  public WorkQueueWorkerDisplayInfo(InstrumentedWorker worker) {
    _worker = worker;
  }

  /**
   * A worker counts as active exactly while its end time is null.
   */
  public boolean isActiveStatus() {
    return _worker.getEndTime() == null;
  }

  public String getHostName() {
    return _worker.getAppServerName();
  }

  public Integer getInstanceId() {
    return _worker.getInstanceNumber();
  }

  public Date getLastAwakened() {
    return _worker.getLastNotificationTime();
  }

  public void setProcessedItemCount(Integer count) {
    _processedItemsCount = count;
  }

  public Integer getProcessedItemsCount() {
    return _processedItemsCount;
  }

  /**
   * For an active worker the end time passed here is null.
   */
  public Duration getUpTime() {
    return new Duration(_worker.getStartTime(), _worker.getEndTime());
  }

  public InstrumentedWorker getInstrumentedWorker() {
    return _worker;
  }

  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    WorkQueueWorkerDisplayInfo that = (WorkQueueWorkerDisplayInfo) o;

    return _worker.equals(that._worker);
  }

  public int hashCode() {
    return _worker.hashCode();
  }
}
