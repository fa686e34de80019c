/*
 * Holds one executor's state and its task list as a plain serializable bean whose setters store
 * values and whose getters return them unchanged.
 */
package gw.api.webservice.maintenanceTools;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.pl.util.webservices.GWRemotable;

import java.io.Serializable;
import java.util.Date;

/**
 * One executor of a work queue with its latest tasks. An executor without an end time is still running.
 */
@PublishInGosu
public class WQueueExecutorDetails implements GWRemotable, Serializable {

  /**
   * Independent of _endTime; the two agree only if the caller sets both.
   */
  private boolean _active;
  private Date _startTime;
  private Date _endTime;
  private String _hostname;
  /**
   * Boxed, so it is null until set, and unboxing it then throws NullPointerException.
   */
  private Integer _maxNumOfWorkers;
  private WQTaskDetails[] _tasks;

  @Scriptable
  public boolean isActive() {
    return _active;
  }

  @Scriptable
  public void setActive(boolean active) {
    _active = active;
  }

  @Scriptable
  public Date getStartTime() {
    return _startTime;
  }

  @Scriptable
  public void setStartTime(Date startTime) {
    _startTime = startTime;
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
  public Integer getMaxNumOfWorkers() {
    return _maxNumOfWorkers;
  }

  @Scriptable
  public void setMaxNumOfWorkers(Integer maxNumOfWorkers) {
    _maxNumOfWorkers = maxNumOfWorkers;
  }

  @Scriptable
  public WQTaskDetails[] getTasks() {
    return _tasks;
  }

  @Scriptable
  public void setTasks(WQTaskDetails[] tasks) {
    // Keeps the array passed in, not a copy, and getTasks hands back that same array, so changing
    // its elements changes what this object reports. The field is null until set.
    _tasks = tasks;
  }
}
