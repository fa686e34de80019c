/*
 * Holds per-status work item counts and the latest worker end time for a work queue or writer.
 * Callers fill it through the setters, then read back the count for one status or the total.
 */
package gw.api.web.tools;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import typekey.WorkItemStatusType;

/**
 * Data structure for containing information about a work queue or writer's status.
 */
public class ItemStatusCounts {

  private Map<WorkItemStatusType,Integer> _statusCount = new HashMap<WorkItemStatusType,Integer>();
  private Date _maxWorkerEndTime;

  public ItemStatusCounts() { }

  private int getCount(WorkItemStatusType type) {
    Integer count = _statusCount.get(type);
    // A status that was never set reads as zero rather than null, so the getters below also work
    // on an empty instance.
    return count == null ? 0 : count;
  }
  
  public int getAvailableCount() {
    return getCount(WorkItemStatusType.TC_AVAILABLE);
  }

  public int getCheckedOutCount() {
    return getCount(WorkItemStatusType.TC_CHECKEDOUT);
  }

  public int getFailedCount() {
    return getCount(WorkItemStatusType.TC_FAILED);
  }

  public void setItemCount(WorkItemStatusType statusType, int count) {
    _statusCount.put(statusType, count);
  }

  /**
   * Sums every stored count, including statuses with no getter of their own. An empty map gives 0.
   */
  public int getTotalCount() {
    int total = 0;
    for (Integer countByItem : _statusCount.values()) {
      total += countByItem;
    }
    return total;
  }

  public void setMaxWorkerEndTime(Date maxWorkerEndTime) {
    _maxWorkerEndTime = maxWorkerEndTime;
  }

  public Date getMaxWorkerEndTime() {
    return _maxWorkerEndTime;
  }
}
