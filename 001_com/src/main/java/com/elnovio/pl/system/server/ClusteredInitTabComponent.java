package com.elnovio.pl.system.server;

import com.elnovio.GWLifecycleException;
import com.elnovio.commons.util.AbstractLogEnabled;
import com.elnovio.pl.system.cluster.ChannelOperation;
import com.elnovio.pl.system.cluster.ClusterChannel;
import com.elnovio.pl.system.cluster.ClusterChannelUtil;
import com.elnovio.pl.system.cluster.ClusterMessageHandler;
import com.elnovio.pl.system.cluster.DistributedLock;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.system.server.Runlevel;

import java.util.ArrayList;
import java.util.List;

import org.jgroups.Address;
import org.jgroups.ChannelClosedException;
import org.jgroups.ChannelNotConnectedException;
import org.jgroups.util.Rsp;
import org.jgroups.util.RspList;

/**
 * This is the cluster component of the InitTab.  It answers queries from other cluster
 * members about a particular cluster member's Runlevel and sets the Runlevel across the cluster.
 */
public class ClusteredInitTabComponent extends AbstractLogEnabled implements Startable {

  /** The single instance of this class. */
  protected static ClusteredInitTabComponent _instance;

  /** The handler for Runlevel messages received from the cluster. */
  private ClusterHandler _clusterHandler;

  /** Whether this component has registered to receive events from the cluster channel. */
  private boolean _registeredWithCluster;

  /**
   * Instances are created only through init(), which hands the new instance to ServerDependencies.
   */
  private ClusteredInitTabComponent() {
    super(PLLoggerCategory.SERVER_CLUSTER);
    _clusterHandler = new ClusterHandler();
  }

  /**
   * Initializes the (single) instance of this class.
   */
  public static void init() {
    ServerDependencies.setClusteredInitTabComponent(new ClusteredInitTabComponent());
  }

  /**
   * Gets the runlevels of the cluster, which consisist of the runlevel of the server this
   * method is invoked from, plus the runlevel(s) of any other member(s) of the cluster.
   *
   * @return ClusterRunlevelResults object which holds the cluster's runlevels
   */
  public ClusterRunlevelResults getClusterRunlevels() {
    boolean clusteringEnabled = ServerDependencies.getClusteringComponent().isClusteringEnabled();
    // This server's own response goes in first, so the list is never empty and
    // ClusterRunlevelResults accepts it even without clustering.
    List responseList = new ArrayList();
    // add the current Runlevel of this server
    responseList.add(extractClusterRunlevelResponse());
    if (clusteringEnabled) {
      // try a limited number of times to acquire the lock, waiting between attempts.
      // if the lock cannot be acquired, log it at warn level and fail.
      boolean lockAcquired = false;
      // Up to 15 tries, each followed by a one second sleep, so about 15 seconds pass before
      // giving up.
      for (int cntr = 0; cntr < 15; cntr++) {
        lockAcquired = ServerDependencies.getDistributedLockManager().tryToObtainLock(DistributedLock.RUNLEVEL_LOCK);
        if (lockAcquired) {
          break;
        }
        try {
          Thread.sleep(1000);
        } catch (InterruptedException e) {
        }
      }
      if (!lockAcquired) {
        getLogger().warn("Unable to obtain cluster Runlevel lock.");
        // Unlike setClusterRunlevel, failing to get the lock here throws instead of returning
        // quietly.
        throw new RuntimeException("Could not obtain cluster Runlevel lock");
      }

      // The lock is released in the finally block even if the channel query throws.
      try {
        // lock acquired, query the other cluster members.
        RspList responses = (RspList)ClusterChannelUtil.runChannelOperation(new RunLevelQueryOperation(), 50, 200);
        // A null result means the channel operation could not run; here that is an error rather
        // than a partial answer.
        if (responses == null) {
          throw new RuntimeException("Could not connect to the cluster channel to get the run level of the other serveres");
        }
        for (int i=0; i<responses.size(); i++) {
          Rsp response = (Rsp)responses.elementAt(i);
          // A member that timed out or was suspected gives no value and is skipped. Every other value
          // must be a ClusterRunlevelResponse for ClusterRunlevelResults to read it.
          if (response.getValue() != null) {
            responseList.add(response.getValue());
          }
        }
      } finally {
        ServerDependencies.getDistributedLockManager().releaseLock(DistributedLock.RUNLEVEL_LOCK);
      }
    }
    ClusterRunlevelResults retVal = new ClusterRunlevelResults(responseList);
    return retVal;
  }

  /**
   * Sets the runlevel to every member of the cluster.   This method tries to obtain the cluster
   * lock to ensure that he cluster remains in a consitent runlevel at all times.  Therefore
   * no two servers can be changing the runlevel at the same time.
   * If a client fails to get the lock (becasue another server has not completed a setting of
   * the lock, the client will fail siliently.  Reasons for the failure will be logged on the
   * server side.
   *
   * @param toAchieve the runlevel to achieve.
   * @return the cluster level runlevels after the attempt was done.
   */
  public List setClusterRunlevel(Runlevel toAchieve) {
    boolean clusteringEnabled = ServerDependencies.getClusteringComponent().isClusteringEnabled();
    List retVal = new ArrayList();
    if (clusteringEnabled) {
      // A single attempt with no retry. Without the lock nothing is set and an empty list is
      // returned.
      boolean lockAcquired = ServerDependencies.getDistributedLockManager().tryToObtainLock(DistributedLock.RUNLEVEL_LOCK);
      if (!lockAcquired) {
        getLogger().warn("Unable to obtain cluster Runlevel lock.");
      } else {
        try {
          try {
            // The local runlevel is set before the other members are told, and lifecycle failures are
            // swallowed. The returned list therefore shows the levels actually reached, not the one requested.
            InitTab.getInstance().setRunLevel(toAchieve);
          } catch (GWLifecycleException e) {
          }

          // Each member sets the level on receipt and answers with the level it reached.
          RspList responses = (RspList)ClusterChannelUtil.runChannelOperation(new ChannelOperation() {
            public Object run() throws ChannelClosedException, ChannelNotConnectedException {
              return ServerDependencies.getClusterChannel().castMessage(toAchieve);
            }
          }, 20, 200);
          if (responses != null) {
            for (int i=0; i<responses.size(); i++) {
              Rsp response = (Rsp)responses.elementAt(i);
              ClusterRunlevelResponse currVal = (ClusterRunlevelResponse)response.getValue();
              retVal.add(currVal);
            }
          } else {
            // With no cluster answer, the list still ends with this server's own level.
            getLogger().error("Unable to contact the cluster in order to set the cluster run level");
          }
          // add my own runlevel
          retVal.add(extractClusterRunlevelResponse());
        } finally {
          ServerDependencies.getDistributedLockManager().releaseLock(DistributedLock.RUNLEVEL_LOCK);
        }

      }
    }
    // if we're not clustered, just set the level
    else {
      try {
        InitTab.getInstance().setRunLevel(toAchieve);
      } catch (GWLifecycleException e) {
      }
      retVal.add(extractClusterRunlevelResponse());
    }
    return retVal;
  }

  /**
   * Processes requests sent by the cluster to set the Runlevel of this server.
   *
   * @param object request message sent by the cluster
   */
  private void processSetClusterRunlevel(Object object) {
    // A payload of the wrong type is logged and ignored. ClusterHandler only passes Runlevel
    // instances, so the cast cannot fail from that path.
    Runlevel toAchieve = null;
    try {
      toAchieve = (Runlevel)object;
    } catch (ClassCastException cce) {
      getLogger().warn("Attempt to set cluster runlevel was given a bad argument type", cce);
    }

    if (toAchieve != null) {
      try {
        InitTab.getInstance().setRunLevel(toAchieve);
      } catch (GWLifecycleException e) {
      }
    }
  }

  /**
   * Builds a response with the server id and runlevel of this server.
   *
   * @return the ClusterRunlevelResponse describing this server's runlevel
   */
  private ClusterRunlevelResponse extractClusterRunlevelResponse() {
    String serverUniqueId = InitTab.getInstance().getEnvironment().getServerId();
    Runlevel rl = InitTab.getInstance().getRunLevel();
    ClusterRunlevelResponse retVal = new ClusterRunlevelResponse(serverUniqueId, rl);
    return retVal;
  }

  public void start() throws Exception {
    boolean clusteringEnabled = ServerDependencies.getClusteringComponent().isClusteringEnabled();
    // The flag stops handlers from being registered twice on repeated starts.
    if (clusteringEnabled && !_registeredWithCluster) {
      PLLoggerCategory.SERVER_RUNLEVEL.info("Registering with cluster");
      ClusterChannel channel = ServerDependencies.getClusterChannel();
      channel.registerMessageHandler(ClusterRunlevelQuery.class, _clusterHandler);
      // Set after the first registration, so if the second one throws, stop still unregisters the
      // handler.
      _registeredWithCluster = true;
      channel.registerMessageHandler(Runlevel.class, _clusterHandler);
      PLLoggerCategory.SERVER_RUNLEVEL.info("Registered with cluster");
    }
  }

  public void stop() throws Exception {
    boolean clusteringEnabled = ServerDependencies.getClusteringComponent().isClusteringEnabled();
    if (clusteringEnabled) {
      PLLoggerCategory.SERVER_RUNLEVEL.info("Unregistering from cluster");
      if (_registeredWithCluster) {
        ClusterChannel channel = ServerDependencies.getClusterChannel();
        try {
          // The channel may already be gone; in that case only the flag is reset.
          if (channel != null) {
            channel.unregisterMessageHandler(_clusterHandler);
          }
        } finally {
          // Cleared even if unregistering throws, so a later start registers again.
          _registeredWithCluster = false;
        }
      }
      PLLoggerCategory.SERVER_RUNLEVEL.info("Unregistered from cluster");
    }
  }

  /**
   * A ClusterMessageHandler used to handle messages sent by the cluster.  These messages
   * are ClusterRunlevelQuery or Runlevel objects.
   */
  private class ClusterHandler implements ClusterMessageHandler {
    /**
     * Every message gets the current runlevel as its reply. A Runlevel message is applied first,
     * so the reply shows its result.
     */
    public Object handle(Object object, Address source) {
      if (object instanceof Runlevel) {
        processSetClusterRunlevel(object);
      }

      // whatever the set level request, we always respond with the current level.
      ClusterRunlevelResponse retVal = extractClusterRunlevelResponse();
      return retVal;
    }
  }

  /**
   * An Operation (specifically a ChannelOperation) that invokes a query for each cluster
   * member's Runlevel.
   */
  private class RunLevelQueryOperation implements ChannelOperation {
    public Object run() throws ChannelClosedException, ChannelNotConnectedException {
      // Callers cast this result to RspList.
      return ServerDependencies.getClusterChannel().castMessage(new ClusterRunlevelQuery());
    }
  }

}
