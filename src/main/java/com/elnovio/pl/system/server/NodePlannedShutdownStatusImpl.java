/*
 * Reports a node's planned-shutdown state as a fixed list of per-component statuses. Because the
 * list is an ImmutableList, callers of getComponentStatuses cannot add or remove entries.
 */
package com.elnovio.pl.system.server;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import gw.api.system.cluster.ComponentPlannedShutdownStatus;
import gw.api.system.cluster.NodePlannedShutdownStatus;

import java.util.List;

class NodePlannedShutdownStatusImpl implements NodePlannedShutdownStatus
{
  private final ImmutableList<ComponentPlannedShutdownStatus> _componentStatuses;

  public NodePlannedShutdownStatusImpl(ImmutableList<ComponentPlannedShutdownStatus> componentStatuses)
  {
    _componentStatuses = componentStatuses;
  }

  @Override
  public List<ComponentPlannedShutdownStatus> getComponentStatuses()
  {
    // Returned without copying; the list cannot be modified through this reference.
    return _componentStatuses;
  }

  @Override
  public String toString()
  {
    return MoreObjects.toStringHelper(this)
      .add("componentStatuses", _componentStatuses)
      .toString();
  }
}
