package com.elnovio.pl.system.cluster.impl;

import com.elnovio.pl.system.cluster.ClusterMember;

import java.io.Serializable;
import java.util.Objects;
import java.util.UUID;

/**
 * A cluster member, sent between servers with the requests and notifications it makes. Two members
 * are equal when both their UUID and server id are.
 */
public class ClusterMemberImpl implements ClusterMember, Serializable {

  private final UUID _uuid;
  private final String _serverId;

  public ClusterMemberImpl(UUID uuid, String serverId) {
    _uuid = uuid;
    _serverId = serverId;
  }

  @Override
  public String getServerId() {
    return _serverId;
  }

  @Override
  public String getUUID() {
    return _uuid.toString();
  }

  @Override
  public UUID getUUIDAsObject() {
    return _uuid;
  }

  @Override
  public int hashCode() {
    return Objects.hash(_uuid, _serverId);
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof ClusterMemberImpl)) {
      return false;
    }
    ClusterMemberImpl other = (ClusterMemberImpl) obj;
    return Objects.equals(_uuid, other._uuid) && Objects.equals(_serverId, other._serverId);
  }

  @Override
  public String toString() {
    return _serverId + " (" + _uuid + ")";
  }
}
