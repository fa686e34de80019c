package gw.api.system.cluster;

import java.io.Serializable;
import java.util.List;

/**
 * Provides status of planned shutdown of the cluster node.
 * The status might be been acquired locally or via JMX from a remote node.
 */
public interface NodePlannedShutdownStatus extends Serializable {
  /**
   * Statuses of planned shutdown of cluster node's components.
   * Components are returned in the order of their shutdown initiation during planned shutdown
   * (reverse to startup and termination). 
   */
  List<ComponentPlannedShutdownStatus> getComponentStatuses();
}
