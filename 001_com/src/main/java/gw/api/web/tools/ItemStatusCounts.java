/*
 * Holds per-status work item counts and a latest worker end time, filled in by setters and read
 * back by status-specific getters.
 */
package gw.api.web.tools;

import com.elnovio.pl.system.workqueue.tl.WorkItemStatusType;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;

public class ItemStatusCounts {
  private Map _statusCount = new HashedMap();
  private Date _maxWorkerEndTime;

  private int getCount(WorkItemStatusType type) {
    // A status that was never set reads as 0 rather than null.
    Integer count = (Integer) _statusCount.get(type);
    return count == null ? 0 : count.intValue();
  }

  public int getAvailableCount() {
    return getCount(WorkItemStatusType.TC_AVAILABLE.get());
  }

  public int getCheckedOutCount() {
    return getCount(WorkItemStatusType.TC_CHECKEDOUT.get());
  }

  public int getFailedCount() {
    return getCount(WorkItemStatusType.TC_FAILED.get());
  }

  public void setItemCount(WorkItemStatusType statusType, int count) {
    // Setting a status again replaces its earlier count.
    _statusCount.put(statusType, new Integer(count));
  }

  public int getTotalCount() {
    // Sums every stored status, including any that has no getter here; an empty map gives 0.
    int total = 0;
    Iterator iterator = _statusCount.values().iterator();

    while (iterator.hasNext()) {
      Integer countByItem = (Integer) iterator.next();
      total += countByItem.intValue();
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
