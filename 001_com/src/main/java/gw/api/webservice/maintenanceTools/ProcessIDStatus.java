package gw.api.webservice.maintenanceTools;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.Date;

/**
 * The status of a process.
 */
@PublishInGosu
public interface ProcessIDStatus {

  /**
   * Returns the date the process completed.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public Date getDateCompleted();

  /**
   *  Sets the date completed of the process
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void setDateCompleted(Date dateCompleted);

  /**
   * Returns the start time of the process
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public Date getStartDate();

  /**
   * Sets the start time of the process. In ProcessStatus, a start date with no completion date
   * makes getRunning report true.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void setStartDate(Date startDate);

  /**
   * The state of the stopped process; true if it completed normally and false 
   * if it had an unexpected outcome.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public Boolean getSuccess();

  /**
   * ProcessStatus stores a null value as false.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void setSuccess(Boolean success);

  /**
   * The number of individual operations that failed while executing the process.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public Integer getFailedOps();

  /**
   * ProcessStatus replaces a null count with StaticInt.get(0).
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void setFailedOps(Integer failedOps);

  /**
   * The reason for failure, if there was one.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String getFailureReason();

  @Scriptable(ScriptabilityModifier.ALL)
  public void setFailureReason(String failureReason);

  /**
   * The state of the running process; true if it is running, false if it has stopped.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean getRunning();

  /**
   * ProcessStatus derives the running state from the start and completion dates, so its
   * implementation throws on every call. The getter returns a primitive boolean while this takes a
   * Boolean.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void setRunning(Boolean running);

  /**
   * The number of operations the process has completed.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public Integer getOpsCompleted();

  /**
   * ProcessStatus replaces a null count with StaticInt.get(0).
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void setOpsCompleted(Integer opsCompleted);

  /**
   * The type of the process.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String getType();

  @Scriptable(ScriptabilityModifier.ALL)
  public void setType(String type);

  /**
   * The detailed status of the running process.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String getDetailedStatus();

  @Scriptable(ScriptabilityModifier.ALL)
  public void setDetailedStatus(String detailedStatus);
}
