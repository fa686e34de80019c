package gw.api.system.cluster;

import com.elnovio.pl.system.cluster.ClusterStateProviderImpl;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * An abstract class that specifies the API for accessing and manipulating the cluster state
 *
 */
@SuppressWarnings("deprecation")
public abstract class ClusterStateProvider {
  /**
   * Retrieves information about the components running on the given server.
   *
   * @param serverId the unique identifier of the server
   * @return the list of components and their metadata
   */
  public abstract List<ComponentInfo> getActiveComponents(String serverId);

  /**
   * Retrieves information about components of the given types that were active after the specified time point.
   *
   * @param types a set of component types
   * @param earliestPoint the earliest time point of interest
   * @return the list of components and their metadata
   */
  public abstract List<ComponentInfo> getComponents(Set<ComponentType> types, Date earliestPoint);

  /**
   * Returns information about all components, whether assigned to a cluster member or not.
   *
   * @return a {@link ClusterState} object
   */
  public abstract ClusterState getClusterState();

  /**
   * @param serverId the identifier of the failed server
   * @param plannedShutdown indicates whether the failed node shut down in a planned way
   *                        (see {@link ClusterMemberState}
   */
  public abstract void nodeFailed(String serverId, boolean plannedShutdown);


  /**
   * Completes a failover of a component that is in the "failover in progress" state.
   *
   * @param type the type of component
   * @param code the code that identifies the component
   */
  public abstract void completeFailedFailover(ComponentType type, String code);

  /**
   * Requests the transfer of a component.
   *
   * @param type the type of component
   * @param uniqueId the unique identifier of the component
   * @param target the unique identifier of the server to which the component must be transferred
   */
  public abstract void requestComponentTransfer(ComponentType type, String
      uniqueId, String target);

  /**
   * Delegates to ClusterStateProviderImpl.getInstance, which is the only shown way to obtain a
   * provider. A component is addressed by type plus uniqueId when requesting a transfer, but by
   * type plus code when completing a failed failover. Callers must pass the matching ComponentInfo
   * field to each.
   */
  public static ClusterStateProvider instance() {
    return ClusterStateProviderImpl.getInstance();
  }
}
