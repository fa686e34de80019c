package gw.api.webservice.maintenanceTools;

import entity.ProcessHistory;

import gw.lang.PublishInGosu;
import gw.pl.util.StaticInt;
import gw.pl.util.webservices.GWRemotable;

import java.io.Serializable;
import java.util.Date;

/**
 * Status of one process run as returned to web service callers. The starting, executing and
 * complete flags are computed only from which of dateCreated, startDate and dateCompleted are set.
 * Their setters accept a value and discard it, so those flags always follow the dates.
 */
@PublishInGosu
public final class ProcessStatus implements GWRemotable, Serializable, ProcessIDStatus
{
  private String type;
  private Integer opsCompleted;
  private Integer opsExpected;
  private Date dateCompleted;
  private Date dateCreated;
  private Date startDate;
  private Integer failedOps;
  private String failureReason;
  private String returnValue;
  private String serverId;
  private String detailedStatus;
  private String progress;

  //Default Constructor
  public ProcessStatus() {
  }

  /**
   * Instantiates a new batch process status.
   */
  public ProcessStatus(String type,
                       String serverName,
                       Date created,
                       Date startDate,
                       Date completed,
                       Integer opsCompleted,
                       Integer failedOps,
                       String failureReason,
                       String returnValue)
  {
    // Every value goes through its setter, so a null opsCompleted or failedOps becomes zero.
    // opsExpected, detailedStatus and progress are not set here: opsExpected stays null, not zero.
    this.setType(type);
    this.setServerId(serverName);
    this.setDateCreated(created);
    this.setStartDate(startDate);
    this.setDateCompleted(completed);
    this.setOpsCompleted(opsCompleted);
    this.setFailedOps(failedOps);
    this.setFailureReason(failureReason);
    this.setReturnValue(returnValue);
  }

  /**
   * This function accepts an internal process history entity and converts it to
   * that data returned to the caller.
   *
   * @param history Internal history entity.
   */
  public ProcessStatus(ProcessHistory history)
  {
    // getCode() is called on the result of getProcessType(), so a history whose process type is
    // null throws NullPointerException here.
    this(
        history.getProcessType().getCode(),
        history.getServerId(),
        history.getCreationDate(),
        history.getStartDate(),
        history.getCompleteDate(),
        history.getOpsPerformed(),
        history.getFailedOps(),
        history.getFailureReason(),
        history.getReturnValue());
  }

  /**
   * This constructor is used in cases where the given process has never been run.
   *
   * @param code The code of the process type.
   */
  public ProcessStatus(String code)
  {
    // No dates are set, so isStatusAvailable, isStarting, isExecuting and isComplete are all false
    // and getSuccess returns null. No count setter runs, so opsCompleted and failedOps stay null
    // here, whereas the other constructors give zero.
    this.setType(code);
    this.setFailureReason("This batch process type has never run");
  }

  /**
   * @return the date that the process completed.
   */
  public Date getDateCompleted()
  {
    return dateCompleted;
  }

  
  /**
   * Sets the date the process completed.
   *
   * @param completed The date the process completed.
   */
  public void setDateCompleted(Date completed)
  {
    dateCompleted = completed;
  }

  /**
   * @return When the process was created.
   */
  public Date getDateCreated()
  {
    return dateCreated;
  }

    
  /**
   * Sets the date the process was created.
   *
   * @param created The date the process was created.
   */
  public void setDateCreated(Date created)
  {
    dateCreated = created;
  }

  /**
   * @return When the process started.
   */
  public Date getStartDate()
  {
    return startDate;
  }

    
  /**
   * Sets the date the process started.
   *
   * @param started the date the process started.
   */
  public void setStartDate(Date started)
  {
    startDate = started;
  }

  /**
   * @return If the process has successfully completed, or null if it has not completed.
   */
  public Boolean getSuccess()
  {
    // Success depends only on failureReason once dateCompleted is set. For example, completed with
    // no reason gives TRUE, completed with a reason gives FALSE, and not completed gives null.
    // failedOps is not consulted, so a completed run with failedOps 5 and no reason reports TRUE.
    return isComplete() ? getFailureReason() == null : null;
  }
 
    
  /**
   * @return The number of operations that failed.
   */
  public Integer getFailedOps()
  {
    return failedOps;
  }


  /**
   * Sets the number of operations that failed during the execution.
   *
   * @param operationsFailed The number of operations.
   */
  public void setFailedOps(Integer operationsFailed)
  {
    // A null count is stored as zero.
    if (operationsFailed == null)
    {
      operationsFailed = StaticInt.get(0);
    }

    failedOps = operationsFailed;
  }

  /**
   * @return The reason the operation failed.
   */
  public String getFailureReason()
  {
    return failureReason;
  }


  /**
   * Sets the reason the operation failed.
   *
   * @param reason The reason.
   */
  public void setFailureReason(String reason)
  {
    failureReason = reason;
  }


  /**
   * @return The return data from the operation.
   */
  public String getReturnValue()
  {
    return returnValue;
  }


  /**
   * Sets the return data from the operation.
   *
   * @param value The return data.
   */
  public void setReturnValue(String value)
  {
    returnValue = value;
  }


  /**
   * @return Returns if the process is simply starting.
   */
  public boolean isStarting()
  {
    // Created but neither started nor completed. For example, created and started gives false here
    // and true for isExecuting.
    return dateCreated != null && startDate == null && dateCompleted == null;
  }


  /**
   * The value is ignored.
   *
   * @param ignored
   */
  public void setStarting(boolean ignored) {
  }

    /**
   * @return Returns if the process is executing.
   */
  public boolean isExecuting()
  {
    // Does not look at dateCreated, so a start date with no creation date still counts as
    // executing.
    return startDate != null && dateCompleted == null;
  }


  /**
   * The value is ignored.
   *
   * @param ignored
   */
  public void setExecuting(boolean ignored) {
  }

  /**
   * @return Returns if the process is pending or executing.
   */
  public boolean isStartingOrExecuting()
  {
    // True for both the starting and the executing states, but only when dateCreated is set. A
    // start date with no creation date is executing but not startingOrExecuting.
    return dateCreated != null && dateCompleted == null;
  }

  /**
   * The value is ignored.
   *
   * @param ignored
   */
  public void setStartingOrExecuting(boolean ignored) {
  }

  /**
   * @return Returns if the process has completed.
   */
  public boolean isComplete()
  {
    // Completion depends on dateCompleted alone, so a completed status without a start date is
    // still complete.
    return dateCompleted != null;
  }

  /**
   * The value is ignored.
   *
   * @param ignored
   */
  public void setComplete(boolean ignored) {
  }

  /**
   * The value is ignored.
   *
   * @param ignored
   */
  public void setSuccess(Boolean ignored) {
  }

  /**
   * Determines if a status is available.
   *
   * @return true if the process has a creation date.
   */
  public boolean isStatusAvailable()
  {
    // Always equals dateCreated != null. The never-run constructor leaves this false.
    return this.getDateCreated() != null;
  }


  /**
   * @return Returns the number of operations complete.
   */
  public Integer getOpsCompleted()
  {
    return opsCompleted;
  }


  /**
   * Sets the number of operations that have been completed.
   *
   * @param completed The number of operations completed.
   */
  public void setOpsCompleted(Integer completed)
  {
    // A null count is stored as zero.
    if (completed == null)
    {
      completed = StaticInt.get(0);
    }

    opsCompleted = completed;
  }

  /**
   * @return The expected number of operations for the process.
   */
  public Integer getOpsExpected()
  {
    return opsExpected;
  }


  /**
   * Sets the number of expected operations for the process.
   *
   * @param expected The number of operations expected.
   */
  public void setOpsExpected(Integer expected)
  {
    // A null count is stored as zero.
    if (expected == null)
    {
      expected = StaticInt.get(0);
    }

    opsExpected = expected;
  }

  /**
   * @return The type of process.
   */
  public String getType()
  {
    return type;
  }


  /**
   * Sets the type of process.
   *
   * @param type The code representation of the process.
   */
  public void setType(String type)
  {
    this.type = type;
  }

  /**
   * @return The detailed status of a process, may be null.
   */
  public String getDetailedStatus()
  {
    return detailedStatus;
  }

  /**
   * Sets the detailed status of a process.
   *
   * @param status The detailed status string to set
   */
  public void setDetailedStatus(String status)
  {
    detailedStatus = status;
  }

  /**
   * @return The server the batch process executed on.
   */
  public String getServerId()
  {
    return serverId;
  }


  /**
   * Sets the server name the process executed on.
   *
   * @param serverName The name.
   */
  public void setServerId(String serverName)
  {
    serverId = serverName;
  }

  /**
   * @return The progress of the process.
   */
  public String getProgress()
  {
    return progress;
  }


  /**
   * Sets the progress of the process.
   *
   * @param processProgress The progress of the process
   */
  public void setProgress(String processProgress)
  {
    progress = processProgress;
  }
}
