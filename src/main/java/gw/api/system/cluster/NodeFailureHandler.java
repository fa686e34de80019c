package gw.api.system.cluster;

import typekey.BatchProcessType;

/**
 * NodeFailureHandler used while cleaning up
 * after a node failure in a cluster.
 * <p>
 * This class handles situations where we can or can't auto-restart
 * or auto-cleanup a stage of failure for a particular failure.
 */
public interface NodeFailureHandler {

  /**
   * Checks if manual cleanup is required for a given batch process
   *
   * @param type               is manual cleanup required for this batch process?
   * @param defaultManualCheck what is the default return if we have no custom impl.
   * @return true if the batch process requires manual cleanup, false otherwise
   */
  boolean isManualCleanupRequiredForBatchProcess(BatchProcessType type, boolean defaultManualCheck);

  /**
   * Checks if manual restart is required for a given message destination
   *
   * @param destinationID      the destinationID of the message destination
   * @param defaultManualCheck what is the default return if we have no custom impl.
   * @return true if the message destination requires manual restart, false otherwise
   */
  boolean isManualRestartRequiredForMessageDestination(int destinationID, boolean defaultManualCheck);

  /**
   * Checks if manual restart is required for a given startable plugin
   *
   * @param pluginName         the name of the plugin
   * @param defaultManualCheck what is the default return if we have no custom impl.
   * @return true if the startable plugin requires manual restart, false otherwise
   */
  boolean isManualRestartRequiredForStartablePlugin(String pluginName, boolean defaultManualCheck);
}
