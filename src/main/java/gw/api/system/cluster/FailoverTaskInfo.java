package gw.api.system.cluster;

import typekey.FailoverState;

/**
 * Provides information about failover task in progress.
 */
public interface FailoverTaskInfo {
  /**
   * The ID of the node that this job of this failover task is to recover.
   */
  String getServerId();

  /**
   * The {@link FailoverState failover state} of the failover task at the moment it was fetched the last time.
   */
  FailoverState getPreviousFailoverState();
}
