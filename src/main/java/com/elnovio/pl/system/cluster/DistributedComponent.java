package com.elnovio.pl.system.cluster;

import gw.api.system.cluster.ComponentInfo;
import gw.api.system.cluster.ComponentType;

import java.util.List;

/**
 * Encapsulates methods that are related to the distributed component management.
 */
public interface DistributedComponent {
  /**
   * Returns all components of the component type that this component manager implementation is responsible for.
   * @param searchCriteria component info search criteria
   * @return list of component info matching the search criteria, never {@code null}
   */
  public List<ComponentInfo> getComponents(ComponentInfoSearchCriteria searchCriteria);

  /**
   * Finishes the failover completion of the given component. Typically calls a component-specific method.
   * @param componentType component type
   * @param componentId component unique ID
   * @return {@code true} if a component of the given type with the given identifier was found or {@code false} otherwise
   */
  public boolean completeFailedFailover(ComponentType componentType, String componentId);

  /**
   * Submits a component transfer request. Typically calls a component-specific method.
   * @param componentType component type
   * @param componentId component unique ID
   * @param targetOwner component new owner ID
   * @return {@code true} if a component of the given type with the given identifier was found or {@code false} otherwise
   */
  public boolean requestComponentTransfer(ComponentType componentType, String componentId, String targetOwner);

  /**
   * Handles a node failure by releasing all components owned by the failed server.
   * @param serverId failed server ID
   */
  public void nodeFailed(String serverId);
}
