/*
 * Builds a read-only picture of the cluster and routes node-failure, failover and transfer
 * requests to the server's distributed components. Components come from up to six dependency
 * services, with null ones filtered out. Each is asked for ComponentInfo matching a search
 * criteria, and the results are merged and sorted. getClusterState groups running components by
 * owning server, builds one member state per persisted member row that is not stopped, and then
 * one per server that owns components but has no such row. A single shared instance is held in a
 * static field that tests can replace.
 */
package com.elnovio.pl.system.cluster;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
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

public class ClusterStateProviderImpl extends ClusterStateProvider {
  /**
   * volatile so that a replacement made through setInstance is seen by other threads without
   * locking.
   */
  private static volatile ClusterStateProvider _instance = new ClusterStateProviderImpl();
  
  /**
   * Sorts by component type, then by name (or code when there is no name), then by start-requested
   * time with the newest first and entries without a time last.
   */
  private static final Comparator<ComponentInfo> COMPONENTS_COMPARATOR = new Comparator<ComponentInfo>() {
    @Override
    public int compare(ComponentInfo o1, ComponentInfo o2) {
      return ComparisonChain.start()
          .compare(o1.getType(), o2.getType())
          .compare(MoreObjects.firstNonNull(o1.getName(), o1.getCode()), MoreObjects.firstNonNull(o2.getName(), o2.getCode()))
          .compare(o1.getStartRequested(), o2.getStartRequested(), Ordering.natural().reverse().nullsLast())
          .result();
    }
  };
  
  /**
   * Sorts by server id. Equal ids are ordered by last update time, and a state with no update
   * time, such as one built without a member row, comes first.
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
    // Active means not stopped and owned by the given server.
    return getComponents(ComponentInfoSearchCriteria.all()
        .includeStopped(false)
        .serverId(serverId));
  }

  @Override
  public List<ComponentInfo> getComponents(Set<ComponentType> types, Date earliestStopDate) {
    ComponentInfoSearchCriteria criteria = ComponentInfoSearchCriteria.all().types(types);
    addEarliestStopDate(criteria, earliestStopDate);
    return getComponents(criteria);
  }
  
  /**
   * With a date, the date is handed to the criteria; without one, stopped components are left out
   * entirely.
   */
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
    Set<String> unprocessedServers = new HashSet<String>();
    List<ComponentInfo> unassignedComponents = new ArrayList<ComponentInfo>();
    ArrayListMultimap<String, ComponentInfo> componentsByServerId = ArrayListMultimap.create();

    // Only components that are not stopped are considered; those without an owning server go to
    // the unassigned list.
    for (ComponentInfo info : getComponents(ComponentInfoSearchCriteria.all().includeStopped(false))) {
      if (info.getServerId() != null) {
        componentsByServerId.put(info.getServerId(), info);
        // Tracks every owner seen on a component. Owners matched by a member row are removed
        // below, so what remains are owners with no not-stopped row.
        unprocessedServers.add( info.getServerId());

      } else {
        unassignedComponents.add(info);
      }
    }

    ClusterChannel clusterChannel = ServerDependencies.getClusterChannel();
    for (ClusterMemberData data : ClusterMemberDataInternalMethods.Finder.findNotStoppedMembers()) {
      ClusterMemberState state = buildState(clusterChannel, data.getServerId(), data, componentsByServerId);
      memberStates.add(state);
      unprocessedServers.remove( data.getServerId());
    }

    // These servers have no row, so their state has only the server id and components, and
    // inCluster is false.
    for( String serverId : unprocessedServers )
    {
      ClusterMemberState state = buildState(clusterChannel, serverId, null, componentsByServerId);
      memberStates.add( state );
    }

    ClusterState state = new ClusterState();
    // Both lists are stored as immutable sorted copies.
    state.setMembers(Ordering.from(MEMBERS_COMPARATOR).immutableSortedCopy(memberStates));
    state.setUnassignedComponents(Ordering.from(COMPONENTS_COMPARATOR).immutableSortedCopy(unassignedComponents));
    return state;
  }

  @Override
  public void nodeFailed(String serverId, boolean evenIfInCluster) {
    ClusterChannel clusterChannel = ServerDependencies.getClusterChannel();

    // Unless evenIfInCluster is set, a server that is currently a channel member cannot be marked
    // failed.
    if (!evenIfInCluster) {
      for (ClusterMember member : clusterChannel.getMembers()) {
        if (member.getServerId().equals(serverId)) {
          throw new IllegalArgumentException("Cannot mark '" + serverId + "' member as failed, it is in the cluster now.");
        }
      }
    }

    PLLoggerCategory.SERVER_CLUSTER.info("Releasing resources owned by '{}' member...",  serverId);

    // A server can never declare itself failed, whatever the flag says.
    if (PLDependencies.getEnvironment().getServerId().equals(serverId)) {
      throw new IllegalArgumentException("nodeFailed() called on self, target server name is " + serverId);
    }

    // Every component releases what the failed server held before the channel invalidates its
    // membership.
    for (DistributedComponent component : getDistributedComponentsSafe()) {
      component.nodeFailed(serverId);
    }

    clusterChannel.invalidateMembers(serverId);

    PLLoggerCategory.SERVER_CLUSTER.info("Resources owned by '{}' member were released.",  serverId);

  }

  @Override
  public void completeFailedFailover(ComponentType componentType, String componentId) {
    boolean handled = false;
    for (DistributedComponent component : getDistributedComponentsSafe()) {
      // The non-short-circuit |= still asks every component after one has handled the request. The
      // exception is thrown only when no component did.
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
      // Uses the same rule as completeFailedFailover: all components are offered the transfer, and
      // it fails only if none accepts.
      handled |= component.requestComponentTransfer(componentType, componentId, targetOwner);
    }
    if (!handled) {
      throw new UnsupportedOperationException("Transfer for " + componentId + "(" + componentType + ") is not supported");
    }
  }

  private List<ComponentInfo> getComponents(ComponentInfoSearchCriteria criteria) {
    List<ComponentInfo> infos = new ArrayList<ComponentInfo>();
    for (DistributedComponent component : getDistributedComponentsSafe()) {
      infos.addAll(component.getComponents(criteria));
    }
    // Each component's results are merged, then sorted once so that the order does not depend on
    // the order of the components.
    return Ordering.from(COMPONENTS_COMPARATOR).immutableSortedCopy(infos);
  }

  private ClusterMemberState buildState(ClusterChannel clusterChannel, String serverId, @Nullable ClusterMemberData data, Multimap<String, ComponentInfo> componentsByServerId) {
    // The multimap yields an empty collection for an unknown server, so a member with no
    // components gets an empty list rather than null.
    List<ComponentInfo> components = Ordering.from(COMPONENTS_COMPARATOR).immutableSortedCopy(componentsByServerId.get(serverId));
    ClusterMemberState state = new ClusterMemberState();
    state.setServerId(serverId);
    // A member counts as in the cluster only if it has a row and the UUID in that row belongs to a
    // live channel member.
    state.setInCluster(data != null && clusterChannel.getMemberByUUID(UUID.fromString(data.getUuid())) != null);
    if( data != null )
    {
      state.setRunlevel( Runlevel.getRunlevel( data.getRunLevel() ) );
      state.setRoles( ImmutableList.copyOf(data.getServerRoles() ));
      state.setServerStarted(data.getServerStarted());
      state.setLastUpdateTime( data.getLastUpdateAsDate() );
      state.setPlannedShutdownInitiated( data.getPlannedShutdownInitiated() );
      state.setPlannedShutdownTime( data.getPlannedShutdownTime() );
      state.setBgTasksStopped( data.getBgTasksStopped() );
      state.setUserSessions( data.getUserSessions() );
    }
    state.setComponents(components);
    return state;
  }
  
  @VisibleForTesting
  protected List<DistributedComponent> getDistributedComponents() {
    // Any of these services may be null, which is why callers go through
    // getDistributedComponentsSafe.
    return Arrays.asList(PLDependencies.getScheduler(), 
        PLDependencies.getDistributedWorkerManager(), 
        PLDependencies.getBatchProcessManager(),
        (DistributedComponent)PLDependencies.getStartableService(),
        PLDependencies.getDestinationManager(),
        PLDependencies.getPreprocessor());
  }
  
  private Iterable<DistributedComponent> getDistributedComponentsSafe() {
    // Returns a lazily filtered view over a fresh list, dropping the null services.
    return Iterables.filter(getDistributedComponents(), Predicates.notNull());
  }

  
  public static ClusterStateProvider getInstance() {
    return _instance;
  }
  
  @VisibleForTesting
  public static void setInstance(ClusterStateProvider instance) {
    _instance = instance;
  }
}
