package com.elnovio.pl.system.lease;

import com.google.common.annotations.VisibleForTesting;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

/**
 * Internal additions to LeaseMgr.
 *
 */
public interface LeaseMgrInternal extends LeaseMgr {

  /**
   * Initialise the lease manager.  init() must be called prior to use.
   */
  void init();

  /**
   * @return the logger used by the manager
   */
  Logger getLogger();

  /**
   * @return the server ID used by the manager
   */
  String getServerId();

  /**
   * @return the configuration used by the manager
   */
  LeaseMgrConfig getLmConfig();

  /**
   * Start the failover process on the specified lease.
   *
   * @param leaseId Identifier of the lease to fail over
   * @param timeoutMillis The time after which the failover process times out
   * @return true if the failover was started, false otherwise
   */
  boolean startFailover(LeaseId leaseId, long timeoutMillis);

  /**
   * Postpone the failover for the specified lease.
   *
   * @param leaseId Identifier of the lease for which the failover should be postponed
   * @param postponeMillis The time to add to the failover timeout
   * @return true if the lease is in failover and the failover request was postponed, false otherwise
   */
  boolean postponeFailover(LeaseId leaseId, long postponeMillis);

  /**
   * @return the current time in milliseconds
   */
  long currentTimeMillis();

  /**
   * Make the lease available to be acquired.
   *
   * @param delay   the delay
   * @param unit    the time unit of the delay parameter
   */
  void scheduleLeaseAvailability(long delay, TimeUnit unit);

  /**
   * Check whether auto-renew is running for the specified lease (on this server).
   *
   * @param leaseId Identifier of the lease to check
   * @return true if the auto-renew is running
   */
  boolean isAutoRenewScheduledOnThisServer(LeaseId leaseId);

  /**
   * @return a list of the current listeners
   */
  List<LeaseMgrListener> getListeners();

  /**
   * Clear the auto-renew flag for the specified lease.
   *
   * @param leaseId Identifier of the lease to clear
   * @return true if the flag was changed
   */
  @VisibleForTesting
  boolean clearAutoRenew(LeaseId leaseId);

  /**
   * Set the expiration time of the specified lease.
   *
   * @param leaseId Identifier of the lease to modify
   * @param expTime The expiration time to set
   * @return true if the lease was updated
   */
  @VisibleForTesting
  boolean setLeaseExpirationTime(LeaseId leaseId, long expTime);


}
