/*
 * Describes one worker instance as a serializable, remotable bean published to Gosu: its host,
 * instance id, processed item count, start, end and last-awake times, and whether it is active.
 * Each getter returns exactly what the matching setter stored, with no derived values or checks.
 */
package gw.api.webservice.maintenanceTools;

import com.elnovio.util.webservices.GWRemotable;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

import java.io.Serializable;
import java.util.Date;

@PublishInGosu
public class WorkerDetails implements GWRemotable, Serializable {
  
  private String _hostname;
  /**
   * The Integer fields and the dates stay null until set, so callers that unbox the counts must
   * handle null.
   */
  private Integer _instanceId;
  private Integer _processedItems;
  private Date _startTime;
  /**
   * Nothing ties the end time to the start time or to the active flag; each is set on its own.
   */
  private Date _endTime;
  /**
   * A primitive, so a fresh instance reads as inactive until setActive(true) is called.
   */
  private boolean _active;
  private Date _lastAwakeTime;

  @Scriptable
  public boolean isActive() {
    return _active;
  }

  @Scriptable
  public void setActive(boolean active) {
    _active = active;
  }

  @Scriptable
  public Date getEndTime() {
    return _endTime;
  }

  @Scriptable
  public void setEndTime(Date endTime) {
    _endTime = endTime;
  }

  @Scriptable
  public String getHostname() {
    return _hostname;
  }

  @Scriptable
  public void setHostname(String hostname) {
    _hostname = hostname;
  }

  @Scriptable
  public Integer getInstanceId() {
    return _instanceId;
  }

  @Scriptable
  public void setInstanceId(Integer instanceId) {
    _instanceId = instanceId;
  }

  @Scriptable
  public Date getLastAwakeTime() {
    return _lastAwakeTime;
  }

  @Scriptable
  public void setLastAwakeTime(Date lastAwakeTime) {
    _lastAwakeTime = lastAwakeTime;
  }

  @Scriptable
  public Integer getProcessedItems() {
    return _processedItems;
  }

  @Scriptable
  public void setProcessedItems(Integer processedItems) {
    _processedItems = processedItems;
  }

  @Scriptable
  public Date getStartTime() {
    return _startTime;
  }

  @Scriptable
  public void setStartTime(Date startTime) {
    _startTime = startTime;
  }
 
}
