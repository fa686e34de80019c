/*
 * Deprecated contract for the status of one batch process run: its dates, success and return
 * value, completed and failed operation counts, failure reason, detailed status, server id, and
 * state checks for starting, executing and complete.
 */
package gw.api.webservice.maintenanceTools;

import gw.lang.PublishInGosu;

import java.util.Date;

@PublishInGosu
@Deprecated
public interface ProcessIDStatus {

  Date getDateCompleted();

  void setDateCompleted(Date dateCompleted);

  Date getDateCreated();

  void setDateCreated(Date dateCreated);

  Date getStartDate();

  void setStartDate(Date startDate);

  /**
   * Unlike the other data properties, success can only be read, because no setter is declared for
   * it.
   */
  Boolean getSuccess();

  String getReturnValue();

  void setReturnValue(String returnValue);

  Integer getFailedOps();

  void setFailedOps(Integer failedOps);

  String getFailureReason();

  void setFailureReason(String failureReason);

  boolean isExecuting();

  boolean isStarting();

  boolean isStartingOrExecuting();

  boolean isComplete();

  boolean isStatusAvailable();

  Integer getOpsCompleted();

  void setOpsCompleted(Integer opsCompleted);

  String getType();

  void setType(String type);

  String getDetailedStatus();

  void setDetailedStatus(String DetailedStatus);
  
  String getServerId();
  
  void setServerId(String serverId);
}
