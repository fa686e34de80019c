package gw.api.system.server;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

/**
 * Implementations of this interface will be notified about planned shutdown of the system and
 * cancellation thereof.
 */
public interface PlannedShutdownNotificationPlugin extends InternalPlugin {
  /**
   * Invoked when planned shutdown of the system is scheduled, rescheduled, or changed otherwise.
   *
   * <p>In CCF&trade;-enabled environment, this method will be invoked on all nodes.</p>
   *
   * @param shutdownOptions options of the planned shutdown event
   */
  void shutdownScheduled(ShutdownOptions shutdownOptions);

  /**
   * Invoked when scheduled planned shutdown of the system is cancelled.
   *
   * <p>In CCF&trade;-enabled environment, this method will be invoked on all nodes.</p>
   */
  void shutdownCanceled();

  /**
   * Invoked when all reloadable background tasks on the current cluster node are stopped,
   * right before individual cluster components are shut down.
   *
   * <p>In CCF&trade;-enabled environment, this method will be invoked on all nodes.</p>
   */
  void backgroundTasksStopped();

  /**
   * Invoked when all users have logged out of the current cluster node.
   *
   * <p>In CCF&trade;-enabled environment, this method will be invoked on all nodes.</p>
   */
  void allUsersLoggedOut();
}
