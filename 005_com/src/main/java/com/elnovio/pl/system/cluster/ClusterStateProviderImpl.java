/*
 * Gathers component and member information from a fixed set of distributed components and answers
 * cluster-wide queries and commands. Component queries send the same search criteria to every
 * non-null component, merge the results and sort them with one comparator. The cluster snapshot
 * joins those components, grouped by owning server, with the persisted member records and the live
 * cluster channel. Failover, transfer and node-failure requests go to every component in turn. A
 * static, volatile, replaceable instance serves as the shared provider.
 */
package com.elnovio.pl.system.cluster;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Objects;
import com.google.common.base.Predicates;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;
import com.google.common.collect.Ordering;
import com.elnovio.pl.domain.clusterinfo.impl.ClusterMemberDataInternalMethods;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.ClusterMemberData;

import gw.api.system.cluster.ClusterMemberState;
import gw.api.system.cluster.ClusterState;
import gw.api.system.cluster.ClusterStateProvider;
import gw.api.system.cluster.ComponentInfo;
import gw.api.system.cluster.ComponentType;
import gw.api.system.server.Runlevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

/**
 * Cluster state provider. Collects component and member information from the distributed components.
 */
public class ClusterStateProviderImpl extends ClusterStateProvider {
  /** current instance */
  private static volatile ClusterStateProvider _instance = new ClusterStateProviderImpl();

  /**
   * Orders by type, then by name (or code when the name is null), then by start-requested date
   * with the later date first and nulls last; e.g. two same-type components with null names and
   * codes "A" and "B" sort A before B.
   */
  private static final Comparator<ComponentInfo> COMPONENTS_COMPARATOR = new Comparator<ComponentInfo>() {
    @Override
    public int compare(ComponentInfo o1, ComponentInfo o2) {
      return ComparisonChain.start()
          .compare(o1.getType(), o2.getType())
          .compare(Objects.firstNonNull(o1.getName(), o1.getCode()), Objects.firstNonNull(o2.getName(), o2.getCode()))
          .compare(o1.getStartRequested(), o2.getStartRequested(), Ordering.natural().reverse().nullsLast())
          .result();
    }
  };

  /**
   * Orders by server ID, then by last update time with null times first, so a member that never
   * reported an update comes before one that did for the same server ID.
   */
  private static final Comparator<ClusterMemberState> MEMBERS_COMPARATOR = new Comparator<ClusterMemberState>() {
    @Override
    public int compare(ClusterMemberState o1, ClusterMemberState o2) {
      return ComparisonChain.start()
          .compare(o1.getServerId(), o2.getServerId())
          .compare(o1.getLastUpdateTime(), o2.getLastUpdateTime(), Ordering.natural().nullsFirst())
          .result();
    }
  };

  @Override
  public List<ComponentInfo> getActiveComponents(String serverId) {
    // Active here means not stopped; only components owned by the given server are kept.
    return getComponents(ComponentInfoSearchCriteria.all().includeStopped(false).serverId(serverId));
  }

  @Override
  public List<ComponentInfo> getComponents(Set<ComponentType> types, Date earliestStopDate) {
    ComponentInfoSearchCriteria criteria = ComponentInfoSearchCriteria.all().types(types);
    // A null date drops stopped components entirely, while a date keeps those stopped at or after
    // it.
    addEarliestStopDate(criteria, earliestStopDate);
    return getComponents(criteria);
  }

  private void addEarliestStopDate(ComponentInfoSearchCriteria criteria, Date earliestStopDate) {
    if (earliestStopDate != null) {
      criteria.earliestStopDate(earliestStopDate);
    } else {
      criteria.includeStopped(false);
    }
  }

  @Override
  public ClusterState getClusterState() {
    List<ClusterMemberState> memberStates = new ArrayList<ClusterMemberState>();
    // Holds owners of components that have no member record yet; entries are removed as member
    // records are processed.
    Set<String> unprocessedServers = new HashSet<String>();
    List<ComponentInfo> unassignedComponents = new ArrayList<ComponentInfo>();

    // get all components and remember servers and unassigned components
    Multimap<String, ComponentInfo> componentsByServerId = ArrayListMultimap.create();
    // Only non-stopped components are considered, so servers whose components all stopped produce
    // no extra member entry.
    for (ComponentInfo info : getComponents(ComponentInfoSearchCriteria.all().includeStopped(false))) {
      if (info.getServerId() != null) {
        componentsByServerId.put(info.getServerId(), info);
        unprocessedServers.add(info.getServerId());
      } else {
        // Components without an owner are reported separately rather than under any member.
        unassignedComponents.add(info);
      }
    }

    // iterate over registered cluster members
    ClusterChannel clusterChannel = ServerDependencies.getClusterChannel();
    // A member with no components still gets a state, since a multimap lookup for a missing key
    // yields an empty collection.
    for (ClusterMemberData data : ClusterMemberDataInternalMethods.Finder.findNotStoppedMembers()) {
      ClusterMemberState state = buildState(clusterChannel, data.getServerId(), data, componentsByServerId);
      memberStates.add(state);
      // Removing the server here prevents a second, data-less state being built for it below.
      unprocessedServers.remove(data.getServerId());
    }

    // all remaining server IDs are servers that had components assigned but have not registered themselves as a cluster member
    for (String serverId : unprocessedServers) {
      // Passing null data leaves the member out of the cluster and fills only its server ID and
      // components.
      ClusterMemberState state = buildState(clusterChannel, serverId, null, componentsByServerId);
      memberStates.add(state);
    }

    ClusterState state = new ClusterState();
    // Both lists are sorted and immutable, so the returned order does not depend on component or
    // finder iteration order.
    state.setMembers(Ordering.from(MEMBERS_COMPARATOR).immutableSortedCopy(memberStates));
    state.setUnassignedComponents(Ordering.from(COMPONENTS_COMPARATOR).immutableSortedCopy(unassignedComponents));
    return state;
  }

  @Override
  public void nodeFailed(String serverId, boolean evenIfInCluster) {
    ClusterChannel clusterChannel = ServerDependencies.getClusterChannel();
    // Unless forced, refuses when any member currently on the channel has this server ID.
    if (!evenIfInCluster) {
      for (ClusterMember member : clusterChannel.getMembers()) {
        if (member.getServerId().equals(serverId)) {
          throw new IllegalArgumentException("Cannot mark '" + serverId + "' member as failed, it is in the cluster now.");
        }
      }
    }

    PLLoggerCategory.SERVER_CLUSTER.info("Releasing resources owned by '{}' member...", serverId);
    // Releasing resources of the local server is refused even when forced, though only after the
    // start message is logged.
    if (PLDependencies.getEnvironment().getServerId().equals(serverId)) {
      throw new IllegalArgumentException("nodeFailed() called on self, target server name is " + serverId);
    }

    // Components release their resources before the channel forgets the member.
    for (DistributedComponent component : getDistributedComponentsSafe()) {
      component.nodeFailed(serverId);
    }

    clusterChannel.invalidateMembers(serverId);

    PLLoggerCategory.SERVER_CLUSTER.info("Resources owned by '{}' member were released.", serverId);
  }

  @Override
  public void completeFailedFailover(ComponentType componentType, String componentId) {
    boolean handled = false;
    for (DistributedComponent component : getDistributedComponentsSafe()) {
      // The non-short-circuit |= calls every component even after one returns true; the call fails
      // only if none handled it.
      handled |= component.completeFailedFailover(componentType, componentId);
    }

    if (!handled) {
      throw new UnsupportedOperationException("Failover for " + componentId + "(" + componentType + ") is not supported");
    }
  }

  @Override
  public void requestComponentTransfer(ComponentType componentType, String componentId, String targetOwner) {
    boolean handled = false;
    for (DistributedComponent component : getDistributedComponentsSafe()) {
      // Same pattern as failover: all components are asked and at least one must report the
      // component as found.
      handled |= component.requestComponentTransfer(componentType, componentId, targetOwner);
    }

    if (!handled) {
      throw new UnsupportedOperationException("Transfer for " + componentId + "(" + componentType + ") is not supported");
    }
  }

  /**
   * Each component receives the same criteria object; results are merged and sorted into an
   * immutable list.
   */
  private List<ComponentInfo> getComponents(ComponentInfoSearchCriteria criteria) {
    List<ComponentInfo> infos = new ArrayList<ComponentInfo>();
    for (DistributedComponent component : getDistributedComponentsSafe()) {
      infos.addAll(component.getComponents(criteria));
    }
    return Ordering.from(COMPONENTS_COMPARATOR).immutableSortedCopy(infos);
  }

  private ClusterMemberState buildState(ClusterChannel clusterChannel, String serverId, @Nullable ClusterMemberData data, Multimap<String, ComponentInfo> componentsByServerId) {
    List<ComponentInfo> components = Ordering.from(COMPONENTS_COMPARATOR).immutableSortedCopy(componentsByServerId.get(serverId));
    ClusterMemberState state = new ClusterMemberState();
    // The server ID comes from the argument rather than member data, so states for servers without
    // a member record still carry it.
    state.setServerId(serverId);

    // data is null if retrieving components from a member that has components assigned but hasn't registered itself
    state.setInCluster(data != null && clusterChannel.getMemberByUUID(UUID.fromString(data.getUuid())) != null);

    // Runtime details exist only in the persisted member record; without it these fields stay
    // unset.
    if (data != null) {
      state.setRunlevel(Runlevel.getRunlevel(data.getRunLevel()));
      state.setRoles(ImmutableList.copyOf(data.getServerRoles()));
      state.setServerStarted(data.getServerStarted());
      state.setLastUpdateTime(data.getLastUpdateAsDate());
      state.setPlannedShutdownInitiated(data.getPlannedShutdownInitiated());
      state.setPlannedShutdownTime(data.getPlannedShutdownTime());
      state.setBgTasksStopped(data.getBgTasksStopped());
      state.setUserSessions(data.getUserSessions());
    }
    state.setComponents(components);
    return state;
  }

  @VisibleForTesting
  protected List<DistributedComponent> getDistributedComponents() {
    // Six fixed dependencies, any of which may be null; the startable service needs a cast because
    // its declared type is not a distributed component.
    return Arrays.asList(
        PLDependencies.getScheduler(),
        PLDependencies.getDistributedWorkerManager(),
        PLDependencies.getBatchProcessManager(),
        (DistributedComponent) PLDependencies.getStartableService(),
        PLDependencies.getDestinationManager(),
        PLDependencies.getPreprocessor());
  }

  private Iterable<DistributedComponent> getDistributedComponentsSafe() {
    // Returns a lazy filtered view that skips null dependencies, so callers loop only over present
    // components.
    return Iterables.filter(getDistributedComponents(), Predicates.notNull());
  }

  /**
   * Returns whatever instance was last set; the volatile field makes a replacement visible to
   * other threads.
   */
  public static ClusterStateProvider getInstance() {
    return _instance;
  }

  @VisibleForTesting
  public static void setInstance(ClusterStateProvider instance) {
    _instance = instance;
  }
}
