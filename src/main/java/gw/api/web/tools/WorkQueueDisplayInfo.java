/*
 * Bundles a work queue with display state that the caller sets: a started flag, the running
 * executor count, the writer's last execution time and the item status counts. Equality comes from
 * the wrapped queue alone. Its batch process view is built the first time it is requested.
 */
package gw.api.web.tools;

import com.elnovio.pl.system.workqueue.WorkQueue;

import gw.api.tools.BatchProcess;
import gw.entity.IEntityType;

import java.util.Date;

import typekey.BatchProcessType;

public class WorkQueueDisplayInfo {

  private WorkQueue _workQueueInfo;
  private boolean _started;
  private int _executorsRunning;
  private Date _writerLastExecutionTime;
  private ItemStatusCounts _statusCount;
  private BatchProcess _batchProcess;

  public WorkQueueDisplayInfo(WorkQueue workQueueInfo) {
    _workQueueInfo = workQueueInfo;
  }

  public boolean isStarted() {
    return _started;
  }

  public void setStarted(boolean started) {
    _started = started;
  }

  public Date getWriterLastExecutionTime() {
    return _writerLastExecutionTime;
  }

  public void setWriterLastExecutionTime(Date writerLastExecutionTime) {
    _writerLastExecutionTime = writerLastExecutionTime;
  }

  public int getExecutorsRunning() {
    return _executorsRunning;
  }

  public void setExecutorsRunning(int executorsRunning) {
    _executorsRunning = executorsRunning;
  }

  /**
   * Sets the same field as setItemCounts. One of them must be called before the count getters,
   * which read through that field.
   */
  public void setItemStatusCounts(ItemStatusCounts statusCounts) {
    _statusCount = statusCounts;
  }

  public WorkQueue getWorkQueueInfo() {
    return _workQueueInfo;
  }

  public IEntityType getWorkItemType() {
    return _workQueueInfo.getWorkItemType();
  }

  public int getAvailableCount() {
    return _statusCount.getAvailableCount();
  }
  public int getCheckedOutCount() {
    return _statusCount.getCheckedOutCount();
  }  
  public int getFailedCount() {
    return _statusCount.getFailedCount();
  }

  /**
   * Built once from the queue type and cached, so later calls return the same instance.
   */
  public BatchProcess getBatchProcess() {
    if (_batchProcess == null) {
      _batchProcess = new BatchProcess(_workQueueInfo.getQueueType());
    }
    return _batchProcess;
  }

  /**
   * Only the wrapped queue decides equality, so two instances with different flags or counts are
   * equal when they wrap equal queues. hashCode follows the same rule.
   */
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    WorkQueueDisplayInfo that = (WorkQueueDisplayInfo) o;

    return _workQueueInfo.equals(that._workQueueInfo);
  }

  public int hashCode() {
    return _workQueueInfo.hashCode();
  }

  public BatchProcessType getQueueType() {
    return _workQueueInfo.getQueueType();
  }

  public void setItemCounts(ItemStatusCounts itemStatusCounts) {
    _statusCount = itemStatusCounts;
  }
}
