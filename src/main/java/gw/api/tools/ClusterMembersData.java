package gw.api.tools;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.elnovio.pl.domain.clusterinfo.impl.ClusterMemberDataInternalMethods;
import com.elnovio.pl.system.cluster.ClusterException;
import com.elnovio.pl.system.cluster.ClusterMember;
import com.elnovio.pl.system.cluster.ClusterMembersPagePrinter;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.util.DirectoryPopulator;
import com.elnovio.pl.web.util.ZipFileDownloadAction;

import entity.ClusterMemberData;

import gw.api.database.Queries;
import gw.api.database.Relop;
import gw.api.locale.DisplayKey;
import gw.api.system.PLLoggerCategory;
import gw.api.system.cluster.ClusterStateProvider;
import gw.api.system.cluster.NodePlannedShutdownStatus;
import gw.api.system.cluster.UserSessionInfo;
import gw.api.system.server.ShutdownOptions;
import gw.api.web.tools.Duration;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import net.sf.cotta.TDirectory;

public class ClusterMembersData {


  /**
   * Returns the string form of the current member's cluster address.
   */
  public String getClusterAddress() {
    return ServerDependencies.getClusterChannel().getMember().toString(); 
  }

  /**
   * Returns the UUID of the current member.
   */
  public String getUuid() {
    return ServerDependencies.getClusterChannel().getMember().getUUID(); 
  }

  /**
   * Returns the list of all cluster members as seen by the cluster channel.
   */
  public List<ClusterMember> getChannelMemberList() {
    return ServerDependencies.getClusterChannel().getMembers();
  }

  /**
   * Returns the pretty-printed list of cluster members.
   */
  public String getClusterMembers() {
    List members = getChannelMemberList();
    return members.toString(); 
  }

  /**
   * Returns the hostname as reported by the OS running this JVM.
   */
  public String getHostName() {
    try {
      return InetAddress.getLocalHost().getHostName();
    } catch (UnknownHostException e) {
      // Returns this fixed text instead of throwing, so callers always get a string even when the
      // local host name cannot be resolved.
      return "UnknownHostException";
    }
  }

  /**
   * Returns the server id of the current server.
   */
  public String getServerId() {
    return PLDependencies.getEnvironment().getServerId();
  }

  /**
   * Returns the roles of the current server.
   */
  public String getServerRolesAsString() {
    return serverRolesToString(PLDependencies.getEnvironment().getServerRoles());
  }

  /**
   * @return comprehensive data on running and stopped servers
   */
  public List<ClusteredServer> getAllServers() {
    // --- get running servers, organized by server id to simplify search below ---
    List<ClusteredServer> runningServers = getRunningServers();
    // Holds only non-null server ids. A database record whose server id matches a running member
    // is treated as that running server and is not listed again as stopped.
    Set<String> serverIdsOfClusterMembers = new HashSet<>();
    for (ClusteredServer member : runningServers) {
      if (member.getServerId() != null) {
        serverIdsOfClusterMembers.add(member.getServerId());
      }
    }

    List<ClusteredServer> result = new ArrayList<>();
    result.addAll(runningServers);

    // --- get stopped servers from the database (latest run of each server not currently running) ---
    for (ClusterMemberData data : ClusterMemberDataInternalMethods.Finder.findLatestRunOfEachServer()) {
      // Each server id shows up at most once: either as a running member, or as the latest
      // recorded run of a server that is not running now.
      if (!serverIdsOfClusterMembers.contains(data.getServerId())) {
        result.add(ClusteredServer.createStopped(data));
      }
    }

    return result;
  }

  /**
   * @return the list of running cluster members; an empty list if the channel reports no members.
   */
  public List<ClusteredServer> getRunningServers() {
    List<ClusterMember> members = getChannelMemberList();
    // Returns early so the database is not queried when the channel reports no members. The
    // returned empty list is immutable.
    if (members.size() == 0) {
       return Collections.emptyList();
    }

    // Keyed by UUID. Guava's uniqueIndex throws IllegalArgumentException if two not-stopped
    // records share a UUID, and NullPointerException if a UUID is null.
    Map<String, ClusterMemberData> notStoppedMembers = Maps.uniqueIndex(
       ClusterMemberDataInternalMethods.Finder.findNotStoppedMembers(), new Function<ClusterMemberData, String>() {
          @Override
          public String apply(ClusterMemberData input) {
             return input.getUuid();
          }
    });
    List<ClusteredServer> result = new ArrayList<>(members.size());
    for (ClusterMember address : members) {
      ClusterMemberData member = notStoppedMembers.get(address.getUUID());
      if (member == null) {
         // The member may have been marked stopped between getChannelMemberList() and
         // findNotStoppedMembers(); fall back to a lookup by UUID.
         member = ClusterMemberDataInternalMethods.Finder.findMemberByUID(address.getUUID());
      }
      // A member with no database record, even after the fallback lookup, is logged and left out.
      // The result can therefore be shorter than the channel's member list.
      if (member != null) {
        result.add(ClusteredServer.createRunning(member));
      } else {
        PLLoggerCategory.SERVER_CLUSTER.error("Cannot find database record for {}, uuid={}", address.getServerId(), address.getUUID());
      }
    }
    return result;
  }

  /**
   * Fetches and returns the maximum given number of historical records for this server.
   */
  public List<ClusterMemberData> getHistory(String serverId, int max) {
    return ClusterMemberDataInternalMethods.Finder.findHistoryForServer(serverId, max);
  }

  /**
   * Returns the raw query for the cluster member records of the given server.
   */
  public Query<ClusterMemberData> getHistoryQuery(String serverId) {
    gw.api.database.Query<ClusterMemberData> query = Queries.createQuery(ClusterMemberData.TYPE.get());
    // Matches every record with this server id, one per run, with no limit on how many are
    // returned, unlike getHistory.
    query.compare(ClusterMemberData.SERVERID_PROP.get(), Relop.Equals, serverId);
    return query.getRawQuery();
  }

  /**
   * Downloads a zip folder with a report on the cluster members.
   *
   * @param maxHistoryRecords  maximum number of history records passed to the report printer
   */
  public void downloadSummaryReport(final int maxHistoryRecords) {
    ZipFileDownloadAction action = new ZipFileDownloadAction("ClusterMembers");
    action.perform(new DirectoryPopulator() {
      @Override
      public void populate(TDirectory directory) throws IOException {
        ClusterMembersPagePrinter printer = new ClusterMembersPagePrinter(
          directory, ClusterMembersData.this, maxHistoryRecords);
        printer.print();
      }
    });
  }

  /**
   * Returns the timeout after which the DB record of a cluster member that has not been updated
   * is considered to belong to a crashed server.
   */
  public long getStaleRecordTimeout() {
    return ServerDependencies.getClusterChannel().getStaleClusterMemberDataTimeout();
  }

  /**
   * Generates string representation of server roles.
   */
  public static String serverRolesToString(Set<String> serverRoles) {
    // use ordering for deterministic output
    return Joiner.on(", ").join(Ordering.natural().sortedCopy(serverRoles));
  }

  /**
   * Returns names of server roles that aren't assigned to any cluster member.
   */
  public Set<String> getUnusedServerRoles() {
    // Copies the set so that removing roles does not change the environment's role set. Only
    // running servers count, so a role held only by stopped servers is reported as unused.
    Set<String> roles = new HashSet<String>(PLDependencies.getEnvironment().getAllRoles());
    for (ClusteredServer server : getRunningServers()) {
      roles.removeAll(server.getServerRoles());
    }
    return roles;
  }

  /**
   * Reacts to a node failure: cleans up and releases resources owned by the given failed node;
   * Throws {@link UserDisplayableException} if the release operation fails.
   */
  public void nodeFailed(String serverId) {
    try {
      ClusterStateProvider.instance().nodeFailed(serverId, true);
    } catch (Exception e) {
      // Any failure, not only a ClusterException, is logged and rethrown as a
      // UserDisplayableException carrying the original message.
      PLLoggerCategory.SERVER_CLUSTER.error("Failed to release resources owned by {}", serverId, e);
      throw new UserDisplayableException(e.getMessage(), e);
    }
  }

  /**
   * Schedules planned shutdown on the cluster member specified by its server ID.
   * @throws UserDisplayableException if a {@link ClusterException} occurs
   * @throws Exception if some other error happens
   */
  public void schedulePlannedShutdown(final String serverId, final ShutdownOptions options) throws Exception {
    uiFriendlyRemoteCall(serverId, () -> {
        // The lambda returns null only because Callable must return a value. The call is used for
        // its exception translation.
        PLDependencies.getPlannedShutdownManager().scheduleShutdown(serverId, options);
        return null;
    });
  }

  /**
   * Cancels planned shutdown on the cluster member specified by its server ID.
   * @throws UserDisplayableException if a {@link ClusterException} occurs
   * @throws Exception if some other error happens
   */
  public void cancelPlannedShutdown(final String serverId) throws Exception {
    uiFriendlyRemoteCall(serverId, () -> {
        PLDependencies.getPlannedShutdownManager().cancelShutdown(serverId);
        return null;
    });
  }

  /**
   * Returns the list of active user sessions on the server specified by its server ID.
   * @throws Exception if the lookup fails
   */
  public List<UserSessionInfo> getActiveUserSessions(final String serverId) throws Exception {
    // This call is not wrapped by uiFriendlyRemoteCall, so a ClusterException reaches the caller
    // unchanged.
    return ServerDependencies.getClusteredInitTabComponent().getActiveUserSessions(serverId);
  }

  /**
   * Mark a group of user sessions as inactive on the server specified by its server ID.
   * @throws UserDisplayableException if a {@link ClusterException} occurs
   * @throws Exception if some other error happens
   */
  public void markUserSessionsAsInactive(final String serverId, final List<UserSessionInfo> sessions) throws Exception {
    // Logged before the remote call, so the request is recorded even when the call fails.
    PLLoggerCategory.SERVER_CLUSTER.info("Mark user sessions on {} server as inactive: {}", serverId, sessions);
    uiFriendlyRemoteCall(serverId, () -> {
        ServerDependencies.getClusteredInitTabComponent().markUserSessionsAsInactive(serverId, sessions);
        return null;
    });
  }

  /**
   * Returns true if a planned shutdown is currently scheduled.
   */
  public boolean isPlannedShutdownScheduled() {
    return PLDependencies.getPlannedShutdownManager().isPlannedShutdownScheduled();
  }

  /**
   * Returns the planned shutdown message set on the *current* server, or null if no planned shutdown has been scheduled.
   * @see #getPlannedShutdownTitleForCurrentServer()
   */
  public String getPlannedShutdownMessageForCurrentServer() {
    ShutdownOptions options = PLDependencies.getPlannedShutdownManager().getPlannedShutdownOptionsForCurrentServer();
    if (options == null) {
      return null;
    }
    // A predefined message is given as a display key and gets translated;
    // otherwise ("__OTHER__" or no key) the custom message text is returned.
    if (options.getShutdownMessageDisplayKey() != null && !options.getShutdownMessageDisplayKey().equals("__OTHER__")) {
      return DisplayKey.get(options.getShutdownMessageDisplayKey());
    } else {
      return options.getShutdownMessage();
    }
  }

  /**
   * Returns the planned shutdown title (warning title) set on the *current* server, or null if no planned shutdown has been scheduled.
   * @see #getPlannedShutdownMessageForCurrentServer()
   */
  public String getPlannedShutdownTitleForCurrentServer() {
    ShutdownOptions options = PLDependencies.getPlannedShutdownManager().getPlannedShutdownOptionsForCurrentServer();
    if (options == null) {
      return null;
    }
    return getPlannedShutdownTitle(options.getShutdownTime(), PLDependencies.getSystemClock().getDateTime());
  }

  /**
   * @return localized title; includes the formatted remaining time until planned shutdown
   *         unless less than a minute is left.
   */
  static String getPlannedShutdownTitle(Date shutdownTime, Date now) {
    Duration d = new Duration(now, shutdownTime);
    // Fewer than 60 total seconds gives the "Soon" title. For example, 59 seconds gives "Soon",
    // while 90 seconds gives the "Early" title with the duration's display string.
    if (d.getTotalSeconds() < 60) {
      return DisplayKey.get("Web.TabBar.SystemAlertBar.PlannedShutdown.Title.Soon");
    } else {
      return DisplayKey.get("Web.TabBar.SystemAlertBar.PlannedShutdown.Title.Early", d.getDisplayString());
    }
  }

  /**
   * @return planned shutdown status of the server with the given server ID.
   */
  public NodePlannedShutdownStatus getPlannedShutdownStatus(final String serverId) throws Exception {
    return uiFriendlyRemoteCall(serverId, () -> {
        return PLDependencies.getPlannedShutdownManager().getStatus(serverId);
    });
  }

  /**
   * Runs the callable and turns a {@link ClusterException} into a {@link UserDisplayableException}
   * that names the server.
   *
   * @param callable code to execute in a "safe" way
   * @return result of the callable
   * @throws Exception original exception if it's not a {@link ClusterException},
   *         or a {@link UserDisplayableException} wrapping it
   */
  private <T> T uiFriendlyRemoteCall(String serverId, Callable<T> callable) throws Exception {
    try {
      // Only a ClusterException is translated into a UserDisplayableException that names the
      // server. Every other exception propagates unchanged.
      return callable.call();
    } catch (ClusterException e) {
      throw new UserDisplayableException(
        new com.elnovio.pl.system.locale.DisplayKey("Web.InternalTools.ClusterMembers.ClusterException"),
        new Object[] {serverId},
        e);
    }
  }
}
