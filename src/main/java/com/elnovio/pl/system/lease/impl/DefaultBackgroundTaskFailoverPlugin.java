package com.elnovio.pl.system.lease.impl;

import gw.api.system.cluster.BackgroundTaskFailoverPlugin;
import gw.api.system.cluster.FailoverHandlingResult;
import gw.api.system.cluster.FailoverTaskInfo;
import gw.api.system.cluster.NodeFailureHandler;

import typekey.BatchProcessType;

/**
 * The failover plugin registered by default: every task of a failed server is failed over at once
 * (its lease is released for another server to take), and whether a manual cleanup or restart is
 * needed is left to the caller's own default.
 */
public class DefaultBackgroundTaskFailoverPlugin implements BackgroundTaskFailoverPlugin {

  /** Seconds a failover may take before it is considered stuck. */
  private static final int FAILOVER_TIMEOUT_SECONDS = 300;

  private final NodeFailureHandler _nodeFailureHandler = new NodeFailureHandler() {
    public boolean isManualCleanupRequiredForBatchProcess(BatchProcessType type, boolean defaultManualCheck) {
      return defaultManualCheck;
    }

    public boolean isManualRestartRequiredForMessageDestination(int destinationID, boolean defaultManualCheck) {
      return defaultManualCheck;
    }

    public boolean isManualRestartRequiredForStartablePlugin(String pluginName, boolean defaultManualCheck) {
      return defaultManualCheck;
    }
  };

  public FailoverHandlingResult handleBatchProcessFailover(BatchProcessType type, FailoverTaskInfo failoverInfo) {
    return FailoverHandlingResult.complete();
  }

  public FailoverHandlingResult handleMessageDestinationFailover(int messageDestinationId, FailoverTaskInfo failoverInfo) {
    return FailoverHandlingResult.complete();
  }

  public FailoverHandlingResult handlePreprocessorNodeFailover(int messageDestinationId, int preprocessorId, FailoverTaskInfo failoverInfo) {
    return FailoverHandlingResult.complete();
  }

  public FailoverHandlingResult handleStartablePluginFailover(String pluginName, FailoverTaskInfo failoverInfo) {
    return FailoverHandlingResult.complete();
  }

  public int getFailoverTimeout() {
    return FAILOVER_TIMEOUT_SECONDS;
  }

  public NodeFailureHandler getNodeFailureHandler() {
    return _nodeFailureHandler;
  }
}
