package gw.api.webservice.maintenanceTools;

import com.elnovio.commons.util.StaticInt;
import com.elnovio.util.webservices.GWRemotable;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.Serializable;
import java.util.Date;

/**
 * A class that holds details about the status of a process
 */
@PublishInGosu
public class ProcessStatus implements GWRemotable, Serializable, ProcessIDStatus {

  /**
   * The type of the process.
   */
  private String type;

  /**
   * The number of operations the process has completed.
   */
  private Integer opsCompleted;

  /**
   * The amount of work expected
   */
  private Integer opsExpected;

  /**
   * The date that the process completed, or null if it is not completed
   */
  private Date dateCompleted;

  /**
   * The date that the process started
   */
  private Date startDate;

  /**
   * Whether the process completed normally.
   */
  private Boolean success;

  /**
   * The number of individual operations that failed while executing the process.
   */
  private Integer failedOps;

  /**
   * If the process failed, the reason for it.
   */
  private String failureReason;

  /**
   * The detailed status of the running process.
   */
  private String detailedStatus;

  /**
   * A brief progress text message
   */
  private String progress;

  /**
   * Leaves every field null, including success and the counters that the setters would otherwise
   * default. Hidden from scripts.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public ProcessStatus() { }

  /**
   * Values pass through the setters, so null success becomes false and null opsCompleted and
   * failedOps take StaticInt.get(0). Type is assigned directly. opsExpected, detailedStatus and
   * progress stay null.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public ProcessStatus(String type,
                       Date startDate,
                       Date dateCompleted,
                       Boolean success,
                       Integer opsCompleted,
                       Integer failedOps,
                       String failureReason) {
    this.type = type;
    this.setStartDate(startDate);
    this.setDateCompleted(dateCompleted);
    this.setSuccess(success);
    this.setOpsCompleted(opsCompleted);
    this.setFailedOps(failedOps);
    this.setFailureReason(failureReason);
  }

  /**
   * Returns the date completed
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public Date getDateCompleted() {
    return dateCompleted;
  }

  /**
   * Sets the date completed
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void setDateCompleted(Date dateCompleted) {
    this.dateCompleted = dateCompleted;
  }

  /**
   * Returns the start time of the process
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public Date getStartDate() {
    return startDate;
  }

  /**
   * Sets the start date of the process.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void setStartDate(Date startDate) {
    this.startDate = startDate;
  }

  /**
   * Whether the process completed normally.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public Boolean getSuccess() {
    return success;
  }

  /**
   * Sets if the process completed successfully; null is stored as false.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void setSuccess(Boolean success) {
    // Only this setter writes the field, so getSuccess can return null only if this was never
    // called.
    if (success == null) {
      success = Boolean.FALSE;
    }
    this.success = success;
  }

  /**
   * Returns the number of failed operations
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public Integer getFailedOps() {
    return failedOps;
  }

  /**
   * Sets the number of failed operations
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void setFailedOps(Integer failedOps) {
    // After this, a count set through the setter is never null.
    if (failedOps == null) {
      failedOps = StaticInt.get(0);
    }
    this.failedOps = failedOps;
  }

  /**
   * Returns the failure reason, if any.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String getFailureReason() {
    return failureReason;
  }

  /**
   * Sets the failure reason
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void setFailureReason(String failureReason) {
    this.failureReason = failureReason;
  }

  /**
   * The state of the running process; true if it is running, false if it has stopped.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean getRunning() {
    // Running means started but not completed. A status with no dates, as from the no-arg
    // constructor, or with only a completion date reports false.
    return getStartDate() != null && getDateCompleted() == null;
  }

  /**
   * Not supported; the running state is derived from the start and completion dates.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void setRunning(Boolean running) {
    // Always throws, even though the interface requires this setter. To change the running state,
    // set the start and completion dates instead.
    throw new IllegalStateException("Cannot set the status; it is returned by querying the BatchProcessManager");
  }

  /**
   * Returns the ops completed
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public Integer getOpsCompleted() {
    return opsCompleted;
  }

  /**
   * Sets the ops completed
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void setOpsCompleted(Integer opsCompleted) {
    if (opsCompleted == null) {
      opsCompleted = StaticInt.get(0);
    }
    this.opsCompleted = opsCompleted;
  }

  /**
   * Gets the amount of work expected.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public Integer getOpsExpected() {
    return opsExpected;
  }

  /**
   * Sets the amount of work expected.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void setOpsExpected(Integer opsExpected) {
    // The constructor never calls this, so opsExpected stays null until it is set explicitly.
    if (opsExpected == null) {
      opsExpected = StaticInt.get(0);
    }
    this.opsExpected = opsExpected;
  }

  /**
   * The type of the process.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String getType() {
    return type;
  }

  /**
   * Sets the type
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void setType(String type) {
    this.type = type;
  }

  /**
   * The detailed status of the running process.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String getDetailedStatus() {
    return detailedStatus;
  }

  /**
   * Sets the detailed status
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void setDetailedStatus(String detailedStatus) {
    this.detailedStatus = detailedStatus;
  }

  /**
   * Returns a brief text progress message.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String getProgress() {
    return progress;
  }

  /**
   * Sets a brief text progress message.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void setProgress(String progress) {
    this.progress = progress;
  }
}
