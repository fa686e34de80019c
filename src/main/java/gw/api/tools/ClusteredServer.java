/*
 * Wraps one ClusterMemberData record with a flag telling whether the server is a live member of
 * the cluster. ClusterMembersData.getRunningServers builds running instances for members the
 * cluster channel reports, and getAllServers adds stopped instances for database records whose
 * server id is not running. The status getters combine the flag with the record's
 * connection-stopped value, and the role and planned-shutdown getters read straight from the
 * record. Equality and hashing use only the flag and the record's UUID.
 */
package gw.api.tools;

import com.google.common.base.Preconditions;

import entity.ClusterMemberData;

import gw.api.locale.DisplayKey;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;

/**
 * Represents data on a clustered server - either currently running or stopped.
 *
 */
public class ClusteredServer {

  private final boolean _inCluster;
  private final ClusterMemberData _member;

  public ClusteredServer(boolean inCluster, ClusterMemberData member) {
    _inCluster = inCluster;
    // checkNotNull throws NullPointerException on a null record, so the getters, equals and
    // hashCode can dereference _member without a guard.
    _member = Preconditions.checkNotNull(member);
  }

  /**
   * Factory method for a member currently running in cluster.
   */
  public static ClusteredServer createRunning(ClusterMemberData member) {
    return new ClusteredServer(true, member);
  }

  /**
   * Factory method for a stopped (offline) member.
   */
  public static ClusteredServer createStopped(ClusterMemberData member) {
    return new ClusteredServer(false, member);
  }

  public boolean isInCluster() {
    return _inCluster;
  }

  public boolean isStopped() {
    // Depends only on the record: any non-null connection-stopped value counts as stopped,
    // whatever the in-cluster flag says.
    return _member.getConnectionStopped() != null;
  }

  public String getLogicalName() {
    return _member.getLogicalName();
  }

  public ClusterMemberData getMember() {
    return _member;
  }

  public String getServerId() {
    return _member.getServerId();
  }

  public Set<String> getServerRoles() {
    return _member != null ? _member.getServerRoles() : Collections.emptySet();
  }

  public String getServerRolesAsString() {
    if (_member == null) {
      return null;
    }
    return ClusterMembersData.serverRolesToString(_member.getServerRoles());
  }

  /**
   * The in-cluster flag is checked first, so a running wrapper reads "Running" even if its record
   * carries a stop value. "Unknown" covers a wrapper outside the cluster whose record has no stop
   * value.
   */
  public String getStatus() {
    if (_inCluster) {
      return "Running";
    } else if (isStopped()) {
      return "Stopped";
    } else {
      return "Unknown";
    }
  }

  /**
   * Uses the same branch order as getStatus, but returns the localized display strings instead of
   * fixed English words.
   */
  public String getStatusLocalized() {
    if (_inCluster) {
      return DisplayKey.get("Web.InternalTools.ClusterMembers.MembersLV.Status.Running");
    } else if (isStopped()) {
      return DisplayKey.get("Web.InternalTools.ClusterMembers.MembersLV.Status.Stopped");
    } else {
      return DisplayKey.get("Web.InternalTools.ClusterMembers.MembersLV.Status.Unknown");
    }
  }

  /**
   * Returns formatted planned shutdown status (if planned shutdown has been initiated).
   */
  public String getPlannedShutdownStatusLocalized() {
    if (_member != null && _member.getPlannedShutdownInitiated() != null) {
      StringBuilder status = new StringBuilder();
      // The initiated and planned shutdown times are passed as display-key arguments. The
      // background-tasks-stopped part is appended after ", " only when that value is set;
      // otherwise the result is just the initiated text.
      status.append(DisplayKey.get("Web.InternalTools.ClusterMembers.MembersLV.PlannedShutdown.Initiated",
        _member.getPlannedShutdownInitiated(), _member.getPlannedShutdownTime()));
      if (_member.getBgTasksStopped() != null) {
        status.append(", ");
        status.append(DisplayKey.get("Web.InternalTools.ClusterMembers.MembersLV.PlannedShutdown.BgTasksStopped",
          _member.getBgTasksStopped()));
      }
      return status.toString();
    }
    return null;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ClusteredServer that = (ClusteredServer) o;
    // Other record fields are ignored, so a running and a stopped wrapper around the same UUID are
    // not equal.
    return Objects.equals(_inCluster, that._inCluster) && Objects.equals(
      _member.getUuid(), that._member.getUuid());
  }

  @Override
  public int hashCode() {
    // Hashes the same two values that equals compares, so equal instances get equal hash codes in
    // sets and maps.
    return Objects.hash(_inCluster, _member.getUuid());
  }
}
