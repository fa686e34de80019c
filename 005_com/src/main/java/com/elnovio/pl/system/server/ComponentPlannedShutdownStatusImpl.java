package com.elnovio.pl.system.server;

import com.google.common.base.Objects;

import gw.api.system.cluster.ComponentPlannedShutdownStatus;

import java.util.Date;

/**
 * Represents the planned shutdown state of a single application component for the GW app server.
 */
class ComponentPlannedShutdownStatusImpl implements ComponentPlannedShutdownStatus {
  /**
   * The unique name of the component
   */
  private final String _name;

  /**
   * The display key associated with the component
   */
  private final String _displayKey;

  /**
   * The time at which this component was requested to stop.
   */
  private Date _stopRequested;

  /**
   * The time at which this component was stopped, or null if it has not been set.
   */
  private volatile Date _stopped;

  /**
   * Constructor - used to construct the status of a planned shutdown component.
   */
  ComponentPlannedShutdownStatusImpl(PlannedShutdownSupportMetadata metadata) {
    _name = metadata.getName();
    // Metadata without a display key leaves the key null, which getNameDisplayKey then returns.
    _displayKey = metadata.getDisplayKey() != null ? metadata.getDisplayKey().getKey() : null;
  }

  /**
   * Copy constructor.  This does a shallow copy of all members.
   */
  ComponentPlannedShutdownStatusImpl(ComponentPlannedShutdownStatusImpl status) {
    // The Date fields are mutable and shared with the source, so changing a Date through one copy
    // changes it in both.
    _name = status._name;
    _displayKey = status._displayKey;
    _stopRequested = status._stopRequested;
    _stopped = status._stopped;
  }

  /**
   * The name of the component (a Display Key)
   *
   * @return The display key of the component's <i>name</i> or null, if none has been defined.
   */
  @Override
  public String getNameDisplayKey() {
    return _displayKey;
  }

  /**
   * Get the time at which this component was requested to stop.
   *
   * @return The time at which the stop was requested, or null, if this component has not yet had shutdown
   * requested.
   */
  @Override
  public Date getStopRequested() {
    return _stopRequested;
  }

  /**
   * Get the time at which this component stopped.
   *
   * @return The time at which this component stopped, otherwise null.
   */
  @Override
  public Date getStopped() {
    return _stopped;
  }

  /**
   * Get the unique name of this tracked component
   *
   * @return The unique name of this tracked component
   */
  public String getName() {
    return _name;
  }



  /**
   * Sets the time at which this component was requested to stop.
   */
  public void setStopRequested(Date stopRequested) {
    this._stopRequested = stopRequested;
  }

  /**
   * Sets the time at which this component stopped.
   */
  public void setStopped(Date stopped) {
    // _stopped is volatile, so a write here is visible to readers on other threads. _stopRequested
    // has no such guarantee.
    this._stopped = stopped;
  }

  @Override
  public String toString() {
    // The display key is not included in the string form.
    return Objects.toStringHelper(this)
        .add("name", _name)
        .add("stopRequested", _stopRequested)
        .add("stopped", _stopped)
        .toString();
  }
}
