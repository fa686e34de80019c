/*
 * Aggregates the whole cluster as a bean: one ClusterMemberState per member plus the components no
 * member holds, as returned by ClusterStateProvider.getClusterState.
 */
package gw.api.system.cluster;

import gw.lang.PublishInGosu;
import gw.pl.util.webservices.GWRemotable;

import java.util.List;

/**
 * Defines the cluster state as a DTO, including all cluster members and background tasks
 */
@PublishInGosu
public class ClusterState implements GWRemotable {
  /**
   * Both lists are null until set and are kept by reference.
   */
  private List<ComponentInfo> _unassignedComponents;
  private List<ClusterMemberState> _members;

  public List<ComponentInfo> getUnassignedComponents() {
    return _unassignedComponents;
  }

  public void setUnassignedComponents(List<ComponentInfo> unassignedComponents) {
    this._unassignedComponents = unassignedComponents;
  }

  public List<ClusterMemberState> getMembers() {
    return _members;
  }

  public void setMembers(List<ClusterMemberState> members) {
    this._members = members;
  }
}
