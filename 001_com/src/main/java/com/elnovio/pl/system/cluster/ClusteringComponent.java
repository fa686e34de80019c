/*
 * Ties this server's batch-server role to a cluster-wide singleton lock and sets up cluster checks
 * and management beans at startup, undoing them on stop. Instances are created only through
 * init(), which hands the one instance to ServerDependencies. start() registers the two callbacks
 * held in fields, so stop() can unregister the same instances. With clustering on, it runs
 * verification, then the lock attempt, then bean registration, in that order. _configVerifier and
 * _mbeans are filled during start() and read back in stop() to decide what to close or unregister.
 */
package com.elnovio.pl.system.cluster;

import com.elnovio.GWLifecycleException;
import com.elnovio.modules.ConfigFileAccess;
import gw.plugin.management.GWMBean;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.management.ClusterManagementMBean;
import com.elnovio.pl.system.management.ManagementAgent;
import com.elnovio.pl.system.management.WrapExternalMBean;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.config.manager.ChannelDistributedConfigVerifier;
import com.elnovio.pl.system.server.config.manager.ConfigVerificationResults;
import com.elnovio.pl.system.server.config.manager.DistributedConfigVerifier;
import com.elnovio.pl.system.server.config.manager.PostParameterSetCallback;
import com.elnovio.pl.system.server.config.manager.PreParameterSetCallback;
import com.elnovio.pl.system.server.config.manager.SystemConfiguration;

import gw.api.system.PLConfigParameters;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jgroups.ChannelException;
import org.jgroups.JChannel;
import org.jgroups.stack.Protocol;

/**
 * A component started at server startup.
 * <p/>
 * It always registers callbacks on the BatchServer parameter. In the pre-callback it tries to acquire
 * the <code>DistributedLock.SINGLETON_LOCK</code> lock when 'true' is set and fails if it's already taken
 * by another server. In the post-callback it frees the lock if 'false' is set.
 * <p/>
 * If clustering is disabled (ClusteringEnabled parameter is false), it simply
 * sets BatchServer parameter to true (as the only server must be the batch server).
 * <p/>
 * If clustering is enabled, it performs following:
 * <ol>
 *  <li>Optionally performs {@link DistributedConfigVerifier} verification, and only continues
 *  if verification was successful.</li>
 *  <li>If this server is configured as the batch server, it tries to acquire
 *  <code>DistributedLock.SINGLETON_LOCK</code>, and sets BatchServer to false if it can't.</li>
 *  <li>Registers the JGroups management beans.</li>
 * </ol>
 */
public class ClusteringComponent implements Startable {
  /**
   * Created only when both clustering and config verification are enabled. Otherwise it stays
   * null, and getConfigVerifier() returns null.
   */
  private DistributedConfigVerifier _configVerifier;
  private PostParameterSetCallback _postCallback;
  private PreParameterSetCallback _preCallback;

  /**
   * Beans actually registered, in registration order. It is null before registration runs and is
   * reset to null after unregistering, so stop() skips unregistering when it is null.
   */
  private List<GWMBean> _mbeans;

  private ClusteringComponent() {
  }

  public static void init() {
    ServerDependencies.setClusteringComponent(new ClusteringComponent());
  }

  public DistributedConfigVerifier getConfigVerifier() {
    return _configVerifier;
  }

  /**
   * Reads the parameter on every call rather than caching it, so start() and stop() each see its
   * value at the time they run.
   */
  public boolean isClusteringEnabled() {
    return PLConfigParameters.ClusteringEnabled.getValue().booleanValue();
  }

  /**
   * Renders each byte as two lowercase hex digits. Masking with 0xFF maps negative bytes to 0-255,
   * and a single digit gets a leading zero. Example: {10, -1} gives "0a" then "ff", so "0aff". An
   * empty array yields "".
   */
  private String checkSumToString(byte[] checksum) {
    StringBuffer checksumSb = new StringBuffer();
    for (byte ch : checksum) {
      String hexStr = Integer.toHexString(0xFF & ch);
      if (hexStr.length() < 2)
        checksumSb.append("0");
      checksumSb.append(hexStr);
    }
    return checksumSb.toString();
  }

  /**
   * Logs one header line naming the peer, then one line per mismatched file. A null local hash
   * means the file exists only remotely, and a null verifier hash means it exists only locally.
   * Otherwise both checksums are printed in hex.
   */
  private void logConfigVerificationErrors(ConfigVerificationResults results) {
    PLLoggerCategory.SERVER_CLUSTER.error("Local server configuration doesn't match configuration for server " + results.verifierAddress);
    for (int i = 0; i < results.inconsistentFiles.size(); i++) {
      ConfigVerificationResults.FileMismatchInfo info = (ConfigVerificationResults.FileMismatchInfo) results.inconsistentFiles.get(i);
      if (info.localHash == null) {
        PLLoggerCategory.SERVER_CLUSTER.error("File " + info.fileName + " was found on the remote server, but not on the local server");
      } else {
        if (info.verifierHash == null) {
          PLLoggerCategory.SERVER_CLUSTER.error("File " + info.fileName + " was found locally but was not on the remote server");
        } else {
          PLLoggerCategory.SERVER_CLUSTER.error("File " + info.fileName + " has the checksum " + checkSumToString(info.localHash) +
              " on the " +
              "local server but a checksum of " + checkSumToString(info.verifierHash) + " on the remote server");
        }
      }
    }
  }

  @Override
  public void start() throws Exception {
    // Only a TRUE value needs the lock. If the singleton lock cannot be obtained, it returns
    // false, which reports the change as failed. Any other value passes with true.
    _preCallback = new PreParameterSetCallback() {
      @Override
      public boolean parameterSet(String parameterName, Object currentValue, Object newValue) {
        if (newValue.equals(Boolean.TRUE)) {
          DistributedLockManager lockManager = ServerDependencies.getDistributedLockManager();
          //We are trying to become batch server, need to acquire the lock first
          if (!lockManager.tryToObtainLock(DistributedLock.SINGLETON_LOCK)) {
            return false;
          }
        }
        return true;
      }
    };

    // Runs after the change. Only FALSE releases the lock, because taking it for TRUE already
    // happened in the pre-callback.
    _postCallback = new PostParameterSetCallback() {
      @Override
      public void parameterSet(String parameterName, Object oldValue, Object newValue) {
        if (newValue.equals(Boolean.FALSE)) {
          //can release the batch lock now
          DistributedLockManager lockManager = ServerDependencies.getDistributedLockManager();
          lockManager.releaseLock(DistributedLock.SINGLETON_LOCK);
        }
      }
    };

    try {
      SystemConfiguration config = ServerDependencies.getSystemConfiguration();
      // Registered before the clustering branch, so later BatchServer changes are guarded whether
      // or not clustering is on.
      config.registerPreCallback(PLConfigParameters.BatchServer, _preCallback);
      config.registerPostCallback(PLConfigParameters.BatchServer, _postCallback);

      if (isClusteringEnabled()) {
        PLLoggerCategory.SERVER_RUNLEVEL.debug("Starting clustered config verifier");
        if (PLConfigParameters.ConfigVerificationEnabled.getValue().booleanValue()) {
          // The verifier compares files under the customer module's root directory, given as an
          // absolute path, with another node reached over the cluster channel.
          File configurationModuleRoot = ConfigFileAccess.INSTANCE.get().getModuleRoot(ConfigFileAccess.INSTANCE.get().getCustomerModule());
          _configVerifier = new ChannelDistributedConfigVerifier(
              ServerDependencies.getClusterChannel(),
              configurationModuleRoot.getAbsolutePath());
          ConfigVerificationResults results = _configVerifier.checkConfiguration();
          if (results.allMatched) {
            // allMatched with no verifier address means no peer answered, so nothing was compared,
            // yet startup still continues.
            if (results.verifierAddress == null) {
              PLLoggerCategory.SERVER_CLUSTER.info("No other servers found in the cluster, so no configuration verification performed");
            } else {
              PLLoggerCategory.SERVER_CLUSTER.info("Configuration information successfully compared to " + results.verifierAddress);
            }
          } else {
            logConfigVerificationErrors(results);
            // Aborts start() after logging each mismatch, so the lock attempt and bean
            // registration never run. The callbacks registered above remain in place.
            throw new GWLifecycleException("Configuration mismatches");
          }
        } else {
          PLLoggerCategory.SERVER_CLUSTER.info("Configuration verification disabled");
        }
        // Only a server configured as batch server tries for the lock at startup. Others keep
        // their setting untouched.
        boolean isBatchServer = InitTab.getInstance().getEnvironment().isBatchServer();
        if (isBatchServer) {
          DistributedLockManager lockManager = ServerDependencies.getDistributedLockManager();
          if (lockManager.tryToObtainLock(DistributedLock.SINGLETON_LOCK)) {
            PLLoggerCategory.SERVER_CLUSTER.info("Batch processes enabled");
          } else {
            // Losing the race demotes this node instead of failing startup, so only the lock
            // holder runs batch processes.
            config.setParameterValue(PLConfigParameters.BatchServer, Boolean.FALSE);
            PLLoggerCategory.SERVER_CLUSTER.warn("Cannot become the batch server, as another server is already running as the batch server");
          }
        }
        // Registered last, after verification and the lock attempt have succeeded or been skipped.
        resgisterJGroupsMBeans(ServerDependencies.getClusterChannel().getChanel(), ServerDependencies.getManagementAgent());
        PLLoggerCategory.SERVER_RUNLEVEL.debug("Started clustered config verifier");
      } else {
        // Without clustering there is no other node to contend with, so this server takes the
        // batch role unconditionally.
        config.setParameterValue(PLConfigParameters.BatchServer, Boolean.TRUE);
      }
    } catch (ChannelException e) {
      // Wraps a channel failure from any step above, such as creating the verifier, in a lifecycle
      // exception with the cause attached.
      throw new GWLifecycleException("Exception occurred when creating cluster communication channels", e);
    }
  }

  @Override
  public void stop() throws Exception {
    SystemConfiguration config = ServerDependencies.getSystemConfiguration();
    config.unregisterPostCallback(PLConfigParameters.BatchServer, _postCallback);
    config.unregisterPreCallback(PLConfigParameters.BatchServer, _preCallback);
    if (isClusteringEnabled()) {
      PLLoggerCategory.SERVER_RUNLEVEL.info("Stopping clustered config verifier");
      // Null when verification was disabled or start() failed before creating it.
      if (_configVerifier != null)
        _configVerifier.close();
      if (_mbeans != null) {
        unresgisterJGroupsMBeans(ServerDependencies.getManagementAgent());
      }
      PLLoggerCategory.SERVER_RUNLEVEL.info("Stopped clustered config verifier");
    }
  }

  /**
   * Rebuilds _mbeans, registering a cluster management bean, then one wrapping the channel, then
   * one per protocol in stack order. An exception stops registration at the failing bean and is
   * only logged. Beans registered before it stay recorded, so stop() still unregisters them.
   */
  private void resgisterJGroupsMBeans(JChannel channel, ManagementAgent agent) {
    _mbeans = new ArrayList<>();
    GWMBean mbean = new ClusterManagementMBean(ServerDependencies.getClusterChannel(), ServerDependencies.getDistributedLockManager());
    //noinspection OverlyBroadCatchBlock
    try {
      agent.registerBean(mbean);
      _mbeans.add(mbean);

      // Reusing the variable lets the catch block log the bean that failed.
      mbean = new WrapExternalMBean(channel, "channel", channel.getClusterName(), "get", "print");
      agent.registerBean(mbean);
      _mbeans.add(mbean);

      for (Protocol protocol : channel.getProtocolStack().getProtocols()) {
        mbean = new WrapExternalMBean(protocol, "channel", channel.getClusterName(), "get", "print");
        agent.registerBean(mbean);
        _mbeans.add(mbean);
      }
    } catch (Exception e) {
      PLLoggerCategory.SERVER_CLUSTER.error("Failed to register JChannel mbean " + mbean, e);
    }
  }

  /**
   * Each failure is logged and the loop continues, so one bad bean does not keep the others
   * registered.
   */
  private void unresgisterJGroupsMBeans(ManagementAgent agent) {
    for (GWMBean mbean : _mbeans) {
      try {
        agent.unregisterBean(mbean);
      } catch (Throwable e) {
        PLLoggerCategory.SERVER_CLUSTER.warn("Failed to unregister JChannel mbean " + mbean, e);
      }
    }
    _mbeans = null;
  }
}
