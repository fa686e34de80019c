package com.elnovio.pl.system.lease;

import java.util.List;

/**
 * Methods that must be implemented by the LeaseManager for use by LoadBalancingChangeListener.
 *
 */

public interface LoadBalancingManager {

  /**
   * Ask the lease manager if a lease's acquisition should or can be done now.
   * @param lease the lease in question
   * @return true if this lease should be acquired now
   */
  public boolean mustLeaseBeAcquiredNow(LeaseInfo lease);

  /**
   * Select which leases to acquire now. The lease manager will consider if leases currently in-progress should be done on this server, or
   * if leases which are not currently in-progress should be allocated to this server.
   * @param acquireLeases the leases to consider
   * @return a list of leases which can now be acquired on this server
   */
  List<LeaseInfo> selectLeasesToAcquireNow(List<LeaseInfo> acquireLeases);

  /**
   * Used when the load balancing evaluation completes for a certain strategy
   * @param leases the leases to consider for acquisition on this server
   * @param acquisitor used to acquire leases on this server
   */
  void runAcquisitionStrategy(List<LeaseInfo> leases, LeaseAcquisitor acquisitor);

  /**
   * Callback through which runAcquisitionStrategy() acquires each chosen lease on this server. Its
   * single method lets a lambda or method reference implement it.
   */
  interface LeaseAcquisitor {
    void acquire(LeaseInfo lease);
  }

}
