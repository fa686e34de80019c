/*
 * Holds one worker task's figures as a plain serializable bean: each field is set by its own
 * setter and read back by its getter, with no computation or checks between them.
 */
package gw.api.webservice.maintenanceTools;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.pl.util.webservices.GWRemotable;

import java.io.Serializable;
import java.util.Date;

/**
 * One worker task of a work queue: when it ran, on which host, and how many work items it checked out,
 * processed, failed and skipped. A task without an end time is still active.
 */
@PublishInGosu
public class WQTaskDetails implements GWRemotable, Serializable {

  /**
   * Kept apart from _endTime, and nothing here ties the flag to whether an end time is set, so
   * whoever fills the bean must set both to agree. A new instance reads false.
   */
  private boolean _active;
  private Date _startTime;
  private Date _endTime;
  private String _hostname;
  /**
   * Boxed like the counters below, so it is null until set.
   */
  private Integer _instanceId;
  /**
   * The counters are boxed Integers, so an unset counter is null rather than 0. Unboxing it into
   * an int, as in int n = getItemsProcessed(), then throws NullPointerException.
   */
  private Integer _itemsCheckedOut;
  private Integer _itemsProcessed;
  private Integer _itemsFailed;
  private Integer _itemsSkipped;
  private Integer _exceptions;
  /**
   * A separate count from _exceptions; this class derives neither one from the other.
   */
  private Integer _consecutiveExceptions;
  private Integer _orphansAdopted;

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
    // The Date is stored as passed, not copied, so later changes to the caller's Date object show
    // here too.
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
  public Integer getInstanceId() {
    return _instanceId;
  }

  @Scriptable
  public void setInstanceId(Integer instanceId) {
    _instanceId = instanceId;
  }

  @Scriptable
  public Integer getItemsCheckedOut() {
    return _itemsCheckedOut;
  }

  @Scriptable
  public void setItemsCheckedOut(Integer itemsCheckedOut) {
    _itemsCheckedOut = itemsCheckedOut;
  }

  @Scriptable
  public Integer getItemsProcessed() {
    return _itemsProcessed;
  }

  @Scriptable
  public void setItemsProcessed(Integer itemsProcessed) {
    _itemsProcessed = itemsProcessed;
  }

  @Scriptable
  public Integer getItemsFailed() {
    return _itemsFailed;
  }

  @Scriptable
  public void setItemsFailed(Integer itemsFailed) {
    _itemsFailed = itemsFailed;
  }

  @Scriptable
  public Integer getItemsSkipped() {
    return _itemsSkipped;
  }

  @Scriptable
  public void setItemsSkipped(Integer itemsSkipped) {
    _itemsSkipped = itemsSkipped;
  }

  @Scriptable
  public Integer getExceptions() {
    return _exceptions;
  }

  @Scriptable
  public void setExceptions(Integer exceptions) {
    _exceptions = exceptions;
  }

  @Scriptable
  public Integer getConsecutiveExceptions() {
    return _consecutiveExceptions;
  }

  @Scriptable
  public void setConsecutiveExceptions(Integer consecutiveExceptions) {
    _consecutiveExceptions = consecutiveExceptions;
  }

  @Scriptable
  public Integer getOrphansAdopted() {
    return _orphansAdopted;
  }

  @Scriptable
  public void setOrphansAdopted(Integer orphansAdopted) {
    _orphansAdopted = orphansAdopted;
  }
}
