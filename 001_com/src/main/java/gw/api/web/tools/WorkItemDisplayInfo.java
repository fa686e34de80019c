/*
 * Presents a writer process history together with the status counts of its work items, which must
 * be supplied through setItemStatusCounts before any count getter is used.
 */
package gw.api.web.tools;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.batchprocessing.ProcessHistory;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.util.IntegerUtil;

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
    // While the writer has no completion date, the duration runs up to the database's current
    // time, read at this call.
    return new Duration(_writerProcess.getStartDate(), _writerProcess.getCompleteDate(), DatabaseDependencies.getDatabase().getCurrentTimeFromDatabase());
  }

  public int getNumberOfItems() {
    return IntegerUtil.intValueOrZero(_writerProcess.getOpsPerformed());
  }

  public int getAvailableCount() {
    return _itemStatusCount.getAvailableCount();
  }

  public int getSucceededCount() {
    // Items neither available, checked out nor failed are taken as succeeded: 100 processed with
    // 10 available, 5 checked out and 3 failed gives 82.
    return getNumberOfItems() - getAvailableCount() - getCheckedOutCount() - getFailedCount();
  }

  public int getCheckedOutCount() {
    return _itemStatusCount.getCheckedOutCount();
  }

  public int getFailedCount() {
    return _itemStatusCount.getFailedCount();
  }

  public Date getMaxWorkerEndTime() {
    return _itemStatusCount.getMaxWorkerEndTime();
  }

  public void setItemStatusCounts(ItemStatusCounts itemStatusCount) {
    _itemStatusCount = itemStatusCount;
  }
}
