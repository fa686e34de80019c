package com.elnovio.pl.system.lease;

import com.elnovio.pl.system.cluster.ClusterChannel;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.lease.impl.DBLeaseMgrImpl;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.util.SystemClock;

import entity.BatchProcessLease;
import entity.BatchProcessLeaseHistory;
import entity.DestinationLease;
import entity.DestinationLeaseHistory;
import entity.MessageRequestLease;
import entity.MessageRequestLeaseHistory;
import entity.PluginLease;
import entity.PluginLeaseHistory;

import gw.api.system.cluster.BackgroundTaskFailoverPlugin;
import gw.entity.IEntityType;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.slf4j.Logger;

/**
 * Builder for creating a lease manager instance.
 *
 */
public class LeaseMgrBuilder {

  /**
   * Each factory method passes a matched set: lease entity, its history entity, message class and
   * log category. Keep that set matched when calling the constructor directly.
   */
  private final IEntityType _leaseType;
  private final IEntityType _leaseHistoryType;
  private final Class<? extends LeaseMgrMessage> _msgType;
  private final Logger _logger;
  private LeaseMgrConfig.Builder _lmConfigBuilder = LeaseMgrConfig.builder();
  /**
   * Server ID and cluster channel are looked up when the builder is created. The dependencies must
   * be available then, even if serverId() or clusterChannel() replace them later.
   */
  private String _serverId = PLDependencies.getEnvironment().getServerId();
  private ClusterChannel _clusterChannel = ServerDependencies.getClusterChannel();
  /**
   * Stays null unless systemClock() is called, and is passed to the implementation as is.
   */
  private SystemClock _systemClock;

  /**
   * Create a lease manager configured to be used by batch processes.
   *
   * @return a new builder
   */
  public static LeaseMgrBuilder createBatchProcessLeaseMgr() {
    return new LeaseMgrBuilder(
        BatchProcessLease.TYPE.get(), BatchProcessLeaseHistory.TYPE.get(),
        BatchProcessLeaseMgrMessage.class, PLLoggerCategory.LEASE_BATCH_PROCESSES);
  }

  /**
   * Create a lease manager configured to be used by messaging destinations.
   *
   * @return a new builder
   */
  public static LeaseMgrBuilder createMessagingLeaseMgr() {
    return new LeaseMgrBuilder(
        DestinationLease.TYPE.get(), DestinationLeaseHistory.TYPE.get(),
        DestinationLeaseMgrMessage.class, PLLoggerCategory.LEASE_MESSAGING);
  }

  /**
   * Create a lease manager configured to be used by plugins.
   *
   * @return a new builder
   */
  public static LeaseMgrBuilder createPluginLeaseMgr() {
    return new LeaseMgrBuilder(
        PluginLease.TYPE.get(), PluginLeaseHistory.TYPE.get(),
        PluginLeaseMgrMessage.class, PLLoggerCategory.LEASE_PLUGINS);
  }

  /**
   * Create a lease manager configured to be used by the pre-processor.
   *
   * @return a new builder
   */
  public static LeaseMgrBuilder createPreprocessorLeaseMgr() {
    return new LeaseMgrBuilder(
        MessageRequestLease.TYPE.get(), MessageRequestLeaseHistory.TYPE.get(),
        MessageRequestLeaseMgrMessage.class, PLLoggerCategory.LEASE_PREPROCESSOR);
  }

  /**
   * Build an instance of the lease manager
   *
   * @return a new lease manager instance
   */
  public LeaseMgr build() {
    // The config is built here, so config() calls made after build() affect only later builds.
    // Each call returns a new, separate manager.
    LeaseMgrInternal instance = new DBLeaseMgrImpl<>(_serverId, _leaseType, _leaseHistoryType, _msgType, _logger, _clusterChannel, _lmConfigBuilder.build(), _systemClock);
    // init() must run before the manager is used, so it is done before returning.
    instance.init();
    return instance;
  }

  /**
   * Modify lease manager config
   *
   * @param modifier configuration modifier
   * @return this
   */
  public LeaseMgrBuilder config(Consumer<LeaseMgrConfig.Builder> modifier) {
    // Applied at once to the current config builder. A later scaleRenewalByPollInterval() call
    // replaces that builder and drops these changes.
    modifier.accept(_lmConfigBuilder);
    return this;
  }

  /**
   * Set the auto-renewal, renewal, transfer etc. periods to be scaled by the lease poll interval
   * @param timeUnit the time unit
   * @param pollInterval the poll interval
   * @return this
   */
  public LeaseMgrBuilder scaleRenewalByPollInterval(TimeUnit timeUnit, long pollInterval) {
    // Starts from a fresh config builder and discards earlier config() changes, so call this
    // before config().
    _lmConfigBuilder = LeaseMgrConfig.builder().scaleRenewalByPollInterval(timeUnit, pollInterval);
    return this;
  }

  /**
   * Use the specified server ID (default is the local server's ID)
   *
   * @param serverId server ID to use
   * @return this
   */
  public LeaseMgrBuilder serverId(String serverId) {
    _serverId = serverId;
    return this;
  }

  /**
   * Use the specified cluster channel (default is the server's cluster channel)
   *
   * @param clusterChannel cluster channel to use
   * @return this
   */
  public LeaseMgrBuilder clusterChannel(ClusterChannel clusterChannel) {
    _clusterChannel = clusterChannel;
    return this;
  }

  /**
   * Use the specified system clock
   *
   * @param systemClock system clock to use
   * @return this
   */
  public LeaseMgrBuilder systemClock(SystemClock systemClock) {
    _systemClock = systemClock;
    return this;
  }

  public LeaseMgrBuilder(IEntityType leaseType, IEntityType leaseHistoryType,
                         Class<? extends LeaseMgrMessage> msgType, Logger logger) {
    _leaseType = leaseType;
    _leaseHistoryType = leaseHistoryType;
    _msgType = msgType;
    _logger = logger;
  }

  private static BackgroundTaskFailoverPlugin getFailoverPlugin() {
    var plugin = PLDependencies.getPluginConfig().getPlugin(BackgroundTaskFailoverPlugin.class);
    // A null lookup means the plugin is absent or disabled. Fail with IllegalStateException rather
    // than return null.
    if (plugin == null) {
      throw new IllegalStateException(BackgroundTaskFailoverPlugin.class.getName() + " is a required plugin, but it is not configured or disabled.");
    }
    return plugin;
  }
}
