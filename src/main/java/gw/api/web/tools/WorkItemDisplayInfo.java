/*
 * Presents one writer process history record for display, adding work item counts and a worker end
 * time supplied later. setItemStatusCounts must be called before any count getter or
 * getMaxWorkerEndTime, because those read through that object.
 */
package gw.api.web.tools;

import entity.ProcessHistory;

import gw.pl.persistence.core.Key;

import java.util.Date;

public class WorkItemDisplayInfo {
  private ProcessHistory _writerProcess;
  private ItemStatusCounts _itemStatusCount;

  public WorkItemDisplayInfo(ProcessHistory writerProcess) {
    _writerProcess = writerProcess;
  }

  public Key getProcessId() {
    return _writerProcess.getID();
  }

  public Date getCreationTime() {
    return _writerProcess.getStartDate();
  }

  public Duration getExecutionTime() {
    // If the complete date is null, the duration runs from the start date to the clock time at
    // this call.
    return new Duration(_writerProcess.getStartDate(), _writerProcess.getCompleteDate());
  }

  public int getNumberOfItems() {
    Integer opsPerformed = _writerProcess.getOpsPerformed();
    return opsPerformed != null ? opsPerformed : 0;
  }
  
  public int getAvailableCount() {
    return _itemStatusCount.getAvailableCount();
  }
  /**
   * Items that are not still available, checked out or failed count as succeeded. For example, 100
   * operations with 10 available, 5 checked out and 3 failed gives 82.
   */
  public int getSucceededCount() {
    return getNumberOfItems() - getAvailableCount() - getCheckedOutCount() - getFailedCount();
  }
  public int getCheckedOutCount() {
    return _itemStatusCount.getCheckedOutCount();
  }
  public int getFailedCount() {
    return _itemStatusCount.getFailedCount();
  }
  public String getFailureReason() {
    return _writerProcess.getFailureReason();
  }

  public Date getMaxWorkerEndTime() {
    return _itemStatusCount.getMaxWorkerEndTime();    
  }

  public void setItemStatusCounts(ItemStatusCounts itemStatusCount) {
    _itemStatusCount = itemStatusCount;
  }

  public String getServerId() {
    return _writerProcess.getServerId();
  }

  public boolean isScheduled() {
    return _writerProcess.isScheduled();
  }

}
