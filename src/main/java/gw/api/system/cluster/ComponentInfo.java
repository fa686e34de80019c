/*
 * Records one background task's identity, owning server, lifecycle state and timestamps as a
 * mutable bean. ComponentState.STOPPED reads the type and replacement id from it to choose a
 * display label, and toString joins type and code for logging.
 */
package gw.api.system.cluster;

import gw.lang.PublishInGosu;
import gw.pl.util.webservices.GWRemotable;

import java.util.Date;

/**
 * Provides information about a background task. Note that not all properties are relevant for all types
 * of components.
 */
@PublishInGosu
public class ComponentInfo implements GWRemotable {
  /**
   * Together with replacementId, decides which label ComponentState.STOPPED shows.
   */
  private ComponentType _type;
  /**
   * ClusterStateProvider.requestComponentTransfer identifies a component by this value, while
   * completeFailedFailover uses the code below.
   */
  private String _uniqueId;
  private String _code;
  private String _name;
  private ComponentState _state;
  /**
   * Identifier of the cluster member holding the component, the same kind
   * ClusterMemberState.getServerId returns.
   */
  private String _serverId;
  // lifecycle data points
  private Date _startRequested;
  private Date _started;
  private Date _leaseExpiration;
  private Date _transferRequested;
  /**
   * A server identifier, as passed in the target parameter of
   * ClusterStateProvider.requestComponentTransfer.
   */
  private String _transferTarget;
  private Date _terminateRequested;
  private Date _stopped;
  private Date _retryFailover;
  /**
   * When non-null, ComponentState.STOPPED shows the Ended label instead of Completed or Stopped.
   */
  private String _replacementId;

  public ComponentType getType() {
    return _type;
  }

  public void setType(ComponentType type) {
    this._type = type;
  }

  public String getUniqueId() {
    return _uniqueId;
  }

  public void setUniqueId(String uniqueId) {
    this._uniqueId = uniqueId;
  }

  public String getCode() {
    return _code;
  }


  public void setCode(String code) {
    this._code = code;
  }

  public String getName() {
    return _name;
  }

  public void setName(String name) {
    this._name = name;
  }

  public ComponentState getState() {
    return _state;
  }

  public void setState(ComponentState state) {
    this._state = state;
  }

  public String getServerId() {
    return _serverId;
  }

  public void setServerId(String serverId) {
    this._serverId = serverId;
  }

  public Date getStartRequested() {
    return _startRequested;
  }

  public void setStartRequested(Date startRequested) {
    this._startRequested = startRequested;
  }

  public Date getLeaseExpiration() {
    return _leaseExpiration;
  }

  public void setLeaseExpiration(Date leaseExpiration) {
    this._leaseExpiration = leaseExpiration;
  }

  public Date getTransferRequested() {
    return _transferRequested;
  }

  public void setTransferRequested(Date transferRequested) {
    this._transferRequested = transferRequested;
  }

  public String getTransferTarget() {
    return _transferTarget;
  }

  public void setTransferTarget(String transferTarget) {
    this._transferTarget = transferTarget;
  }

  public Date getTerminateRequested() {
    return _terminateRequested;
  }

  public void setTerminateRequested(Date terminateRequested) {
    this._terminateRequested = terminateRequested;
  }

  public Date getStopped() {
    return _stopped;
  }

  public void setStopped(Date stopped) {
    this._stopped = stopped;
  }

  public Date getRetryFailover() {
    return _retryFailover;
  }

  public void setRetryFailover(Date retryFailover) {
    this._retryFailover = retryFailover;
  }

  public Date getStarted() {
    return _started;
  }

  public void setStarted(Date started) {
    this._started = started;
  }

  public String getReplacementId() {
    return _replacementId;
  }

  public void setReplacementId(String replacementId) {
    this._replacementId = replacementId;
  }
  
  @Override
  public String toString() {
    // Uses the getters, so a fresh instance prints "null:null"; an enum type prints its constant
    // name, e.g. "WORK_QUEUE:q1".
    return getType() + ":" + getCode();
  }
}
