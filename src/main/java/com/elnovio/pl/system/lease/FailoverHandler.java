/*
 * Callbacks for failover: completion, failure, plugin callout with a FailoverState, timeout
 * lookup, exception reporting and expiry of the oldest owned lease. Implementations are passed to
 * LeaseMgr.startFailoverManager.
 */
package com.elnovio.pl.system.lease;

import gw.api.system.cluster.FailoverHandlingResult;

import typekey.FailoverState;

/**
 * Failover handler for failure handling completion and callouts.
 *
 */
public interface FailoverHandler {

  void completeFailover( LeaseInfo leaseInfo );

  void failoverFailed( LeaseInfo leaseInfo );

  FailoverHandlingResult callFailoverPlugin( LeaseInfo leaseInfo, FailoverState state );

  int getFailoverTimeout();

  void failoverException( Throwable cause );

  void ownedLeaseExpired( LeaseInfo oldestOwnedLease );

}
