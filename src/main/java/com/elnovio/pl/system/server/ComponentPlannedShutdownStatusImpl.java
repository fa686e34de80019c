/*
 * Holds the planned-shutdown status of one component: the name and display key are fixed from its
 * metadata at construction, while the stop-requested and stopped dates start null and are filled
 * in later through the setters. The copy constructor takes a snapshot of another status, and
 * toString reports the name and both dates.
 */
package com.elnovio.pl.system.server;

import com.google.common.base.MoreObjects;

import gw.api.system.cluster.ComponentPlannedShutdownStatus;

import java.util.Date;

class ComponentPlannedShutdownStatusImpl implements ComponentPlannedShutdownStatus
{
  private final String _name;
  private final String _displayKey;
  private Date _stopRequested;
  /**
   * Volatile, so a stopped date written by one thread is visible to readers on other threads.
   */
  private volatile Date _stopped;

  ComponentPlannedShutdownStatusImpl(PlannedShutdownSupportMetadata metadata)
  {
    _name = metadata.getName();
    // Null when the metadata has no display key; otherwise the key string.
    _displayKey = metadata.getDisplayKey() != null ? metadata.getDisplayKey().getKey() : null;
  }

  /**
   * Date references are shared, not cloned; the setters replace references, so a later set on
   * either instance leaves the other unchanged.
   */
  ComponentPlannedShutdownStatusImpl(ComponentPlannedShutdownStatusImpl status)
  {
    _name = status._name;
    _displayKey = status._displayKey;
    _stopRequested = status._stopRequested;
    _stopped = status._stopped;
  }

  @Override
  public String getNameDisplayKey()
  {
    return _displayKey;
  }

  @Override
  public Date getStopRequested()
  {
    return _stopRequested;
  }

  @Override
  public Date getStopped()
  {
    return _stopped;
  }

  public String getName()
  {
    return _name;
  }

  public void setStopRequested(Date stopRequested)
  {
    _stopRequested = stopRequested;
  }

  public void setStopped(Date stopped)
  {
    _stopped = stopped;
  }

  @Override
  public String toString()
  {
    return MoreObjects.toStringHelper(this)
      .add("name", _name)
      .add("stopRequested", _stopRequested)
      .add("stopped", _stopped)
      .toString();
  }
}
