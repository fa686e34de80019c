package com.elnovio.pl.system.cluster;

import java.util.UUID;

/**
 * One server of the cluster, as the cluster channel sees it: the id it was configured with and the
 * UUID it took when its channel started.
 */
public interface ClusterMember {

  String getServerId();

  /**
   * The member's UUID in its string form.
   */
  String getUUID();

  UUID getUUIDAsObject();
}
