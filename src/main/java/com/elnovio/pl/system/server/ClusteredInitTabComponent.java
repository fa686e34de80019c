/*
 * Answers runlevel and user session questions for the whole cluster. Runlevels come from the
 * active ClusterMemberData rows when clustering is enabled, or from this server's own InitTab
 * otherwise, and are wrapped in ClusterRunlevelResults. Session reads and deactivations for this
 * server run locally; for another server they are forwarded by method name to the matching
 * OnThisNode method, which ForwardingProxyBase resolves through getMethodFromName. On start it
 * checks that each active cluster member reports the same env as this server.
 */
package com.elnovio.pl.system.server;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.elnovio.pl.domain.clusterinfo.impl.ClusterMemberDataInternalMethods;
import com.elnovio.pl.system.bundle.TransactionUtil;
import com.elnovio.pl.system.cluster.AcceptsForwardedCalls;
import com.elnovio.pl.system.cluster.ForwardingProxyBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.exception.TimeoutException;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.ClusterMemberData;

import gw.api.system.PLConfigParameters;
import gw.api.system.cluster.UserSessionInfo;
import gw.api.system.server.Runlevel;
import gw.api.system.server.ServerUtil;
import gw.pl.persistence.core.Bundle;
import gw.transaction.Transaction;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;

/**
 * Cluster aware component for runlevel and user session queries. Session calls for another server are
 * forwarded to that server; calls for this server are executed locally. <br/>
 */

public class ClusteredInitTabComponent extends ForwardingProxyBase implements Startable {

  ///////////////  Fields  //////////////////////////////////////////////////////////////////////////

  protected static ClusteredInitTabComponent _instance;
  private static final Logger LOGGER = PLLoggerCategory.SERVER_CLUSTER;

  //////////////  Initialization  //////////////////////////////////////////////////////////////////

  public static void init() {
    // Each call builds a new instance and hands it to ServerDependencies.
    ServerDependencies.setClusteredInitTabComponent(new ClusteredInitTabComponent());
  }

  //////////////  Properties  //////////////////////////////////////////////////////////////////////

  /*
   * If clustering is enabled then get the runlevels of all servers in cluster from DB, if not enabled then get the
   * runlevel from this server itself.
   */
  public ClusterRunlevelResults getClusterRunlevels() {
    List<ClusterRunlevelResponse> responseList = new ArrayList<ClusterRunlevelResponse>();
    if (PLConfigParameters.ClusteringEnabled.getValue()) {
      // addAll walks the lazy Lists.transform view once, so each ClusterMemberData row is mapped
      // to a ClusterRunlevelResponse here and the copy no longer depends on that view.
      responseList.addAll(readClusterRunlevelsFromDb());
    } else {
      responseList.add(extractClusterRunlevelResponse());
    }
    return new ClusterRunlevelResults(responseList);
  }

  /**
   * Returns active sessions for the specified server.
   */
  public List<UserSessionInfo> getActiveUserSessions(String serverId) throws TimeoutException {
    // Only an exact match with this node's id runs locally; any other id, including null, is
    // forwarded, since String.equals returns false for null.
    if (serverId().equals(serverId)) {
      return getActiveUserSessionsOnThisNode();
    } else {
      // The remote node looks up getActiveUserSessionsOnThisNode by this name and the empty
      // parameter array and runs it as the system services user, so renaming that method breaks
      // forwarding.
      return (List<UserSessionInfo>) forwardCallToServer(serverId, "getActiveUserSessionsOnThisNode", new Class[0], new Object[0],
          PLDependencies.getSuperUserIdentifier().getSystemServicesUserId());
    }
  }

  /**
   * Marks the specified sessions as inactive for the specified server.
   */
  public void markUserSessionsAsInactive(String serverId, List<UserSessionInfo> sessions) throws TimeoutException {
    if (serverId().equals(serverId)) {
      markUserSessionsAsInactiveOnThisNode(sessions);
    } else {
      // The List.class parameter type must match the declared parameter of
      // markUserSessionsAsInactiveOnThisNode for the lookup to succeed; ImmutableList.copyOf
      // snapshots the sessions first and throws if the list or any element is null.
      forwardCallToServer(serverId, "markUserSessionsAsInactiveOnThisNode", new Class[] {List.class}, new Object[] {ImmutableList.copyOf(sessions)}, PLDependencies.getSuperUserIdentifier().getSystemServicesUserId());
    }
  }

  /**
   * Forwarding targets must stay public, because getMethodFromName uses Class.getMethod, which
   * finds only public methods.
   */
  @AcceptsForwardedCalls
  public ImmutableList<UserSessionInfo> getActiveUserSessionsOnThisNode() {
    return ImmutableList.copyOf(PLDependencies.getServiceTokenManager().getActiveUserSessions());
  }

  @AcceptsForwardedCalls
  public void markUserSessionsAsInactiveOnThisNode(List<UserSessionInfo> sessions) {
    PLDependencies.getServiceTokenManager().markAsInactive(sessions);
  }

  /**
   * Reads the runlevels of the active cluster members from the database.
   */
  private List<ClusterRunlevelResponse> readClusterRunlevelsFromDb() {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Read cluster runlevels from the database.");
    }

    // Declared final so the anonymous BlockRunnable can fill it; the finder's results leave the
    // transaction only through this list.
    final List<ClusterMemberData> potentrialMembers = new ArrayList<ClusterMemberData>();


    TransactionUtil.runWithNewBundleAsSuperUser( new Transaction.BlockRunnable() {
      @Override
      public void run(Bundle bundle) {
        potentrialMembers.addAll(ClusterMemberDataInternalMethods.Finder.findActiveMembers());
      }
    });


    // Returns a lazy view, so apply runs on each element access; the only caller here copies it at
    // once.
    return Lists.transform(potentrialMembers, new Function<ClusterMemberData, ClusterRunlevelResponse>() {
      @Override
      public ClusterRunlevelResponse apply(ClusterMemberData input) {
        return new ClusterRunlevelResponse(input.getServerId(),
            Runlevel.getRunlevel(input.getRunLevel()));
      }
    });
  }

  //////////////  Methods  /////////////////////////////////////////////////////////////////////////

  @Override
  public void start() throws Exception {
    verifyAllMembersHaveSameEnv();
  }

  private void verifyAllMembersHaveSameEnv() throws Exception {
    // Without clustering there are no other members to compare, so the check is skipped.
    if (!PLConfigParameters.ClusteringEnabled.getValue()) { return; }

    final String env = ServerUtil.getEnv();
    for (ClusterMemberData member : ClusterMemberDataInternalMethods.Finder.findActiveMembers()) {
      // Objects.equals treats two null envs as equal but fails on null against a value; the first
      // mismatching member stops start with an exception naming both env values.
      if (!Objects.equals(env, member.getEnv())) {
        throw new Exception("All servers in the cluster must have same env value. Current server env="+env+", "+member.getServerId()+" env="+member.getEnv());
      }
    }
  }

  @Override
  public void stop() throws Exception {
  }

  /**
   * Builds the runlevel response of this server.
   *
   * @return ClusterRunlevelResponse
   */
  private ClusterRunlevelResponse extractClusterRunlevelResponse() {
    String serverUniqueId = serverId();
    Runlevel rl = (InitTab.getInstance().getRunLevelNoLock());
    return new ClusterRunlevelResponse(serverUniqueId, rl);
  }

  private String serverId() {
    return PLDependencies.getEnvironment().getServerId();
  }

  //////////////  ForwardingProxyBase Abstract Methods  ////////////////////////////////////////////////////

  @Override
  protected Class<?> getImplementingClass() {
    return ClusteredInitTabComponent.class;
  }

  @Override
  protected Method getMethodFromName(String methodName, Class[] paramType)
      throws NoSuchMethodException {
    // Resolves by exact parameter types among public methods, inherited ones included; an unknown
    // name or type list raises NoSuchMethodException.
    return getImplementingClass().getMethod(methodName, paramType);
  }
}
