/*
 * Wraps one batch process history record for display, deriving an execution duration, a processed
 * count and a status text. While the record has no completion date, status is built live from the
 * batch process manager's progress for that process id; once complete, it is reduced to success or
 * failure. Equality and hashing follow the wrapped record.
 */
package gw.api.web.tools;

import com.elnovio.pl.system.batchprocessing.ProcessHistory;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;

import gw.api.tools.ProcessID;
import gw.api.webservice.maintenanceTools.ProcessStatus;

import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class ProcessHistoryDisplayInfo {
  private ProcessHistory _history;

  public ProcessHistoryDisplayInfo(ProcessHistory history) {
    _history = history;
  }

  public ProcessHistory getHistory() {
    return _history;
  }

  public Date getStartTime() {
    return _history.getStartDate();
  }

  public Duration getExecutionTime() {
    // Uses the database's current time as the end while the process has no completion date.
    return new Duration(getStartTime(), _history.getCompleteDate());
  }

  public int getProcessedCount() {
    Integer integer = _history.getOpsPerformed();
    // A null operation count displays as 0.
    return integer == null ? 0 : integer.intValue();
  }

  public String getStatus() {
    Boolean finished = _history.isRanToCompletion();
    Date completeDate = _history.getCompleteDate();
    // No completion date means the process is still running, so progress is fetched from the
    // manager; the detailed status is added only in dev server mode and only when progress is
    // nonempty.
    if (completeDate == null) {
      StringBuffer output = new StringBuffer(PLDisplayKeys.Java_Status_Running.localize());
      ProcessStatus status = PLDependencies.getBatchProcessManager().batchProcessStatus(new ProcessID(_history.getId().getValue()));
      String progress = status.getProgress();
      if (!StringUtils.isEmpty(progress)) {
        output.append(" ").append(progress);
        if (PLDependencies.getServerMode().isDev())
          output.append(" (").append(status.getDetailedStatus()).append(")");
      }
      return output.toString();
    }
    Integer failedOps = _history.getFailedOps();
    // Success needs a completion flag that is non-null and true and zero failed operations; a null
    // flag counts as failure.
    if (finished != null && finished.booleanValue() && failedOps.intValue() == 0) {
      return PLDisplayKeys.Java_Status_Success.localize();
    } else {
      return PLDisplayKeys.Java_Status_Fail.localize();
    }
  }

  public String getUnlocalizedStatus() {
    Boolean finished = _history.isRanToCompletion();
    Date completeDate = _history.getCompleteDate();
    // Same decision as getStatus, but with fixed English text instead of localized keys.
    if (completeDate == null) {
      StringBuffer output = new StringBuffer("Running");
      ProcessStatus status = PLDependencies.getBatchProcessManager().batchProcessStatus(new ProcessID(_history.getId().getValue()));
      String progress = status.getProgress();
      if (!StringUtils.isEmpty(progress)) {
        output.append(" ").append(progress);
        if (PLDependencies.getServerMode().isDev())
          output.append(" (").append(status.getDetailedStatus()).append(")");
      }
      return output.toString();
    }
    Integer failedOps = _history.getFailedOps();
    if (finished != null && finished.booleanValue() && failedOps.intValue() == 0) {
      return "Ran to completion";
    } else {
      return "Failed";
    }
  }

  public String getDetail() {
    return _history.getFailureReason();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    ProcessHistoryDisplayInfo that = (ProcessHistoryDisplayInfo) o;

    return _history != null ? _history.equals(that._history) : that._history == null;
  }

  @Override
  public int hashCode() {
    return (_history != null ? _history.hashCode() : 0);
  }

}
