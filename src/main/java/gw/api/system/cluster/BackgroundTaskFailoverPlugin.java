package gw.api.system.cluster;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import typekey.BatchProcessType;

/**
 * Defines the component failover policy for
 *
 * <ul>
 *     <li>batch processes</li>
 *     <li>message destinations</li>
 *     <li>message preprocessors</li>
 *     <li>startable plugins</li>
 * </ul>
 *
 * <p>In case a member of the cluster failed, the following methods of the plugin are called once its failover timeout
 * expires:
 *
 * <ul>
 *     <li>{@link #handleBatchProcessFailover(BatchProcessType, FailoverTaskInfo)}</li>
 *     <li>{@link #handleMessageDestinationFailover(int, FailoverTaskInfo)}</li>
 *     <li>{@link #handlePreprocessorNodeFailover(int, int, FailoverTaskInfo)}</li>
 *     <li>{@link #handleStartablePluginFailover(String, FailoverTaskInfo)}</li>
 * </ul>
 */
public interface BackgroundTaskFailoverPlugin extends InternalPlugin {
  /**
   * Specifies how to handle the failover of a batch process
   * @param type The type of the batch process
   * @param failoverInfo Information about the terminated server
   * @return The result of the handling
   */
  FailoverHandlingResult handleBatchProcessFailover(BatchProcessType type, FailoverTaskInfo failoverInfo);

  /**
   * Specifies how to handle the failover of a message destination
   * @param messageDestinationId The ID of the terminated message destination
   * @param failoverInfo Information about the terminated server
   * @return The result of the handling
   */
  FailoverHandlingResult handleMessageDestinationFailover(int messageDestinationId, FailoverTaskInfo failoverInfo);

  /**
   * Specifies how to handle the failover of a message preprocessor
   * @param messageDestinationId The ID of the message preprocessor's message destination
   * @param preprocessorId The ID of the terminated message preprocessor
   * @param failoverInfo Information about the terminated server
   * @return The result of the handling
   */
  FailoverHandlingResult handlePreprocessorNodeFailover(int messageDestinationId, int preprocessorId, FailoverTaskInfo failoverInfo);

  /**
   * Specifies how to handle the failover of a startable plugin
   * @param pluginName The name of the terminated startable plugin
   * @param failoverInfo Information about the terminated server
   * @return The result of the handling
   */
  FailoverHandlingResult handleStartablePluginFailover(String pluginName, FailoverTaskInfo failoverInfo);

  /**
   * Defines the length of the failover timeout in seconds, after which the handling of a cluster member failure
   * begins.
   * @return The timeout in seconds
   */
  int getFailoverTimeout();

  /**
   * Returns the policy for handling the failure of a cluster member.
   * @return The node failure handler
   */
  NodeFailureHandler getNodeFailureHandler();
}
