/*
 * Wraps a fixed list of per-component planned-shutdown statuses as a NodePlannedShutdownStatus,
 * returning that list from the getter and printing it in toString.
 */
package com.elnovio.pl.system.server;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;

import gw.api.system.cluster.ComponentPlannedShutdownStatus;
import gw.api.system.cluster.NodePlannedShutdownStatus;

import java.util.List;

class NodePlannedShutdownStatusImpl implements NodePlannedShutdownStatus {

  private final ImmutableList<ComponentPlannedShutdownStatus> _componentStatuses;

  public NodePlannedShutdownStatusImpl(ImmutableList<ComponentPlannedShutdownStatus> componentStatuses) {
    // The list is kept as passed, not copied; because it is an ImmutableList, callers of
    // getComponentStatuses cannot change it.
    _componentStatuses = componentStatuses;
  }

  @Override
  public List<ComponentPlannedShutdownStatus> getComponentStatuses() {
    return _componentStatuses;
  }

  @Override
  public String toString() {
    return Objects.toStringHelper(this)
        .add("componentStatuses", _componentStatuses)
        .toString();
  }
}
