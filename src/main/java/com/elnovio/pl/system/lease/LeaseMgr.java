package com.elnovio.pl.system.lease;

import com.google.common.base.Optional;
import com.elnovio.pl.system.cluster.ComponentInfoSearchCriteria;

import gw.api.system.cluster.ComponentInfo;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import typekey.LeaseTerminationReason;

/**
 * Manages leases: creating, acquiring, renewing, expiring, finishing, transferring and failing them,
 * and querying lease and component information.
 */
public interface LeaseMgr {

  // Scheduling parameters

  final static TimeUnit RENEWAL_UNITS = TimeUnit.MINUTES;
  /**
   * Renewal period in RENEWAL_UNITS, which is ten minutes.
   */
  final static long RENEWAL_PERIOD = 10;

  final static long TRANSFER_EXPIRE_DELAY = 2;
  final static long REQUEST_EXPIRE_DELAY = 2;

  final static long AUTO_RENEWAL_PERIOD = 1;

  /**
   * Timeout for shutting down the lease manager.
   */
  final static TimeUnit SHUTDOWN_UNITS = TimeUnit.MINUTES;
  /**
   * Shutdown timeout in SHUTDOWN_UNITS, which is one minute.
   */
  final static long SHUTDOWN_TIMEOUT = 1;

  /**
   * Cleanup resources which are used by lease manager.
   */
  void shutdown();

  /**
   * Register listener
   *
   * @param listener - Lease Mgr listener
   */
  void registerListener( LeaseMgrListener listener );

  /**
   * Unregister listener.
   *
   * @param listener - Lease Mgr listener
   */
  void unregisterListener( LeaseMgrListener listener );

  /**
   * Create a lease.
   *
   * @param leaseId
   * @param autoRenew
   */
  LeaseId createLease( String leaseId, boolean autoRenew );

  /**
   * Create a lease carrying the given lease arguments.
   */
  LeaseId createLease( String leaseId, boolean autoRenew, final Serializable leaseArgs );

  /**
   * Acquire a lease.
   */
  LeaseInfo acquireLease( LeaseId leaseId );

  LeaseInfo acquireLease( LeaseId leaseId, boolean overwriteExisting );

  /**
   * Renew specified lease.
   */
  boolean renewLease( LeaseId leaseId );

  /**
   * Expire lease.
   */
  boolean expireLease( LeaseId leaseId, LeaseTerminationReason terminationReason );

  /**
   * Expire lease.
   */
  boolean expireLease( LeaseId leaseId, LeaseTerminationReason terminationReason, Throwable cause );

  /**
   * Expire lease.
   */
  boolean expireLease( LeaseId leaseId, LeaseTerminationReason terminationReason, String errorMessage );

  /**
   * Force expire lease.
   */
  boolean forceExpireLease( LeaseId leaseId, LeaseTerminationReason terminationReason, String errorMessage );

  /**
   * Finish lease.
   */
  boolean finishLease( LeaseId leaseId, LeaseTerminationReason terminationReason );

  /**
   * Finish lease.
   */
  boolean finishLease( LeaseId leaseId, LeaseTerminationReason terminationReason, Throwable cause );

  /**
   * Finish lease.
   */
  boolean finishLease( LeaseId leaseId, LeaseTerminationReason terminationReason, String errorMessage );

  /**
   * Transfers lease to the next avaliable server.
   */
  boolean transferLease( final LeaseId leaseId );

  /**
   * Transfers lease to the specific server/destination
   */
  boolean transferLease( LeaseId leaseId, String destinationId );

  /**
   * Posts request for transferring the lease by the owner of this lease.
   */
  Optional<Future<Boolean>> requestTransfer( LeaseId leaseId, String destinationId );

  /**
   * Posts request for expiring the lease by the current owner of this lease.
   */
  Optional<Future<Boolean>> requestExpiration( LeaseId leaseId );

  /**
   * Delete specified lease.
   */
  boolean deleteLease( LeaseId leaseId, final LeaseTerminationReason terminationReason, boolean ifForceExpire );

  /**
   * Return current lease information.
   */
  LeaseInfo getLeaseInfo( LeaseId leaseId );

  /**
   * Return lease history information for the given lease.
   */
  LeaseHistoryInfo getLeaseHistoryInfo( LeaseId leaseId );

  /**
   * Check if the lease is valid based on lease id.
   */
  boolean isValid( LeaseId leaseId );

  /**
   * Check if the lease is valid based on lease id and owner.
   */
  boolean isValid( LeaseId leaseId, String destinationId );

  /**
   * \return oldest existing lease.
   */
  LeaseInfo getOldestExistingLease();

  /**
   * Query all available leases those that can be acquired.
   */
  List<LeaseInfo> getAvailableLeases();

  /**
   * Get all active leases.
   */
  List<LeaseInfo> getActiveLeases();

  /**
   * Get list of expired leases.
   */
  List<LeaseInfo> getExpiredLeases( final long acctShutdownWaitTime );

  /**
   * Get list of leases owned by this node.
   */
  List<LeaseInfo> getOwnedLeases();

  /**
   * Get list of leases owned by specific Destination node.
   *
   * @param otherDestinationId
   */
  List<LeaseInfo> getOwnedLeases( String otherDestinationId );

  /**
   * Get list of all leases.
   */
  List<LeaseInfo> getAllLeases();

  /**
   * Get list of expiration requests.
   */
  List<LeaseInfo> getExpirationRequests();

  /**
   * Get list of transfer requests.
   */
  List<LeaseInfo> getTransferRequests();

  /**
   * Get lease ids for specified name.
   */
  List<LeaseId> getLeaseIdsForName( String name );

  /**
   * Get lease arguments for given lease id.
   *
   * @param leaseId the lease's id.
   */
  Serializable getLeaseArgs( LeaseId leaseId );

  /**
   * Fail a lease.
   */
  boolean failLease( LeaseId leaseId, boolean isAutoFailover );

  /**
   * Fail a lease and complete its failover automatically after the given delay.
   */
  boolean failLeaseAndAutoCompleteFailoverLater( LeaseId leaseId, long delay, TimeUnit units );

  /**
   * Start the failover manager.
   */
  void startFailoverManager( FailoverHandler failoverHandler );

  /**
   * Start the load balancing manager.
   */
  void startLoadBalancingManager( LoadBalancingHandler loadBalancingHandler );

  /**
   * Get the load balancing manager.
   */
  LoadBalancingManager getLoadBalancingManager();

  /**
   * Get info for all components that satisfy the search criteria.
   *
   * @param findCriteria defines actual info for searching components.
   */
  List<ComponentInfo> getComponents( ComponentInfoSearchCriteria findCriteria,
                                     LeaseAwareComponentInfoFactory componentInfoFactory );

  /**
   * Get the lease info by the component unique id.
   */
  LeaseInfo getLeaseInfoByComponentUniqueId( String componentUniqueId );

  /**
   * Requests a immediate evaluation for lease availability.
   */
  void kickLeaseAvailability();

}
