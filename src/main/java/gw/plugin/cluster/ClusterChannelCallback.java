package gw.plugin.cluster;

import java.util.List;
import java.util.UUID;

/**
 * What a transport may ask the cluster channel about the members of the cluster.
 */
public interface ClusterChannelCallback {
  /**
   * @return the server id of the member with the given uuid, or null if it is not a member
   */
  String getServerId(UUID serverUuid);

  /**
   * @return the uuids of the current members
   */
  List<UUID> getMembers();
}
