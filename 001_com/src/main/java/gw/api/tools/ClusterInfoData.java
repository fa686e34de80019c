/*
 * Reports cluster state to a management bean as strings and booleans. It reads the clustering
 * component, the distributed lock manager and the cluster channel from the server dependency
 * registry. Each method except isClusteringEnabled catches every Throwable and falls back to false
 * or to a localized message instead of throwing.
 */
package gw.api.tools;

import com.elnovio.pl.system.cluster.DistributedLock;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;

import java.util.List;

import org.jgroups.Address;
import org.jgroups.ChannelClosedException;

/**
 * API for the Cluster Info MBean.
 *
 */
public class ClusterInfoData {

  public static boolean isClusteringEnabled() {
    return ServerDependencies.getClusteringComponent().isClusteringEnabled();
  }
   /**
   * Get true if a batch server exists, false otherwise.
   * @return boolean
   */
  public static boolean isBatchServerAvailable() {
    try {
      // Without clustering, no lock is consulted and a batch server is reported as available.
      if (!ServerDependencies.getClusteringComponent().isClusteringEnabled()) {
        return true;
      }
      // The batch server is whichever member holds the singleton distributed lock; a null holder
      // means none.
      Address batchAddress = ServerDependencies.getDistributedLockManager().getLockHolderAddress(DistributedLock.SINGLETON_LOCK);
      return batchAddress != null;
    } catch (Throwable ignore) {
      return false;
    }
  }

  public String getClusterAddress() {
    try {
      return ServerDependencies.getClusterChannel().getLocalAddress().toString();
    } catch (Throwable ignore) {
      // A failure to read the local address also yields the no-batch-server message.
      return PLDisplayKeys.Java_JMX_MBeans_Cluster_NoBatchServer.localize();
    }
   }

  public String getBatchAddress() {
    try {
      Address batchAddress = ServerDependencies.getDistributedLockManager().getLockHolderAddress(DistributedLock.SINGLETON_LOCK);
      if (batchAddress != null) {
        return batchAddress.toString();
      }
    } catch (Throwable ignore) {
    }
    return PLDisplayKeys.Java_JMX_MBeans_Cluster_NoBatchServer.localize();
  }

  public String getCoordinatorAddress() {
     try {
      List members = ServerDependencies.getClusterChannel().getCurrentMemberList();
      // The coordinator is taken as the first entry of the member list. An empty list throws, and
      // the Throwable branch turns that into the no-batch-server message.
      return members.get(0).toString();
    } catch (ChannelClosedException ignore) {
      return PLDisplayKeys.Java_JMX_MBeans_Cluster_ClusterChannelClosed.localize();
    } catch (Throwable ignore) {
      return PLDisplayKeys.Java_JMX_MBeans_Cluster_NoBatchServer.localize();
    }
  }

  public String getClusterMembers() {
    try {
      List members = ServerDependencies.getClusterChannel().getCurrentMemberList();
      return members.toString();
    } catch (ChannelClosedException ignore) {
      return PLDisplayKeys.Java_JMX_MBeans_Cluster_ClusterChannelClosed.localize();
    } catch (Throwable ignore) {
      return PLDisplayKeys.Java_JMX_MBeans_Cluster_NoBatchServer.localize();
    }
  }
 }
