/*
 * Collects display data for one work queue: the queue itself plus a worker count, writer run time
 * and item status counts that callers set afterwards. Count getters read the attached
 * ItemStatusCounts, so one must be set first.
 */
package gw.api.web.tools;

import com.elnovio.pl.system.typelist.tl.BatchProcessType;
import com.elnovio.pl.system.workqueue.WorkQueue;

import gw.api.tools.BatchProcess;

import java.util.Date;

public class WorkQueueDisplayInfo {
  private WorkQueue _workQueueInfo;
  /**
   * Stays 0 until setWorkersRunning is called.
   */
  private int _workersRunning;
  private Date _writerLastExecutionTime;
  private ItemStatusCounts _statusCount;
  private BatchProcess _batchProcess;

  public WorkQueueDisplayInfo(WorkQueue workQueueInfo) {
    _workQueueInfo = workQueueInfo;
  }

  public Date getWriterLastExecutionTime() {
    return _writerLastExecutionTime;
  }

  public void setWriterLastExecutionTime(Date writerLastExecutionTime) {
    _writerLastExecutionTime = writerLastExecutionTime;
  }

  public int getWorkersRunning() {
    return _workersRunning;
  }

  public void setWorkersRunning(int workersRunning) {
    _workersRunning = workersRunning;
  }

  public void setItemStatusCounts(ItemStatusCounts statusCounts) {
    _statusCount = statusCounts;
  }

  public WorkQueue getWorkQueueInfo() {
    return _workQueueInfo;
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

  public BatchProcess getBatchProcess() {
    if (_batchProcess == null) {
      // Created on first request from the queue's type and then reused by this instance.
      _batchProcess = new BatchProcess(_workQueueInfo.getQueueType());
    }
    return _batchProcess;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    WorkQueueDisplayInfo that = (WorkQueueDisplayInfo) o;

    // Equality and the hash depend only on the wrapped queue, so two instances with different
    // counts or worker numbers compare equal.
    if (!_workQueueInfo.equals(that._workQueueInfo)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    return _workQueueInfo.hashCode();
  }

  public BatchProcessType getQueueType() {
    return _workQueueInfo.getQueueType();
  }

  public void setItemCounts(ItemStatusCounts itemStatusCounts) {
    // Assigns the same field as setItemStatusCounts; whichever is called last wins.
    _statusCount = itemStatusCounts;
  }
}
