package com.elnovio.pl.system.lease;

import java.util.List;

/**
 * Listener for changes to leases.
 *
 */
public interface LeaseMgrListener {
  /**
   * Check whether the lease manager can transfer the specified lease to this server.
   *
   * @return true if the transfer can go ahead
   */
  boolean requestTransfer(LeaseInfo leaseInfo);

  /**
   * Check whether the lease manager can expire the specified lease.
   *
   * @return true if the lease can be expired
   */
  boolean requestExpiration(LeaseInfo leaseInfo);

  /**
   * If the lease should be acquired then acquire it.
   */
  void leasesAvailable(List<LeaseInfo> available);

  /**
   * Called when an unhandled exception is thrown in a background task
   * @param taskName    The name of the task
   * @param theException     The error
   */
  void exceptionInBackgroundTask(String taskName, Throwable theException);

}
