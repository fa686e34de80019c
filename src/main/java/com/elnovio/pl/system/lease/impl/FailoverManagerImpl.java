package com.elnovio.pl.system.lease.impl;

import com.elnovio.pl.system.lease.FailoverHandler;
import com.elnovio.pl.system.lease.LeaseId;
import com.elnovio.pl.system.lease.LeaseInfo;
import com.elnovio.pl.system.lease.LeaseMgrConfig;
import com.elnovio.pl.system.lease.LeaseMgrInternal;
import com.elnovio.pl.system.lease.LeaseUtil;

import gw.api.system.cluster.FailoverHandlingResult;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ScheduledExecutorService;

import org.slf4j.Logger;

import typekey.FailoverState;

/**
 * Manages failover of component leases. A background task periodically examines expired leases
 * and starts failover for those not owned by this server, delegating the outcome to the failover handler.
 *
 */
public class FailoverManagerImpl {
  private final Logger _logger;
  private final LeaseMgrInternal _leaseMgr;
  private final FailoverHandler _failoverHandler;
  private final ScheduledExecutorService _executor;


  public FailoverManagerImpl(LeaseMgrInternal leaseMgr, String leaseTypeName, FailoverHandler failoverHandler) {
    _failoverHandler = failoverHandler;
    _logger = leaseMgr.getLogger();
    _leaseMgr = leaseMgr;
    // One thread, so failover checks never overlap.
    _executor = LeaseUtil.newScheduledThreadPool(1,leaseTypeName+"FailoverMgr-%d");
  }

  /**
   * Schedules the background task that checks for component failure and orchestrates failover.
   */
  public void start() {
    LeaseMgrConfig lmConfig = _leaseMgr.getLmConfig();
    // The first check runs immediately, then once per renewal period.
    _executor.scheduleWithFixedDelay(new FailoverTask(),0,lmConfig.getAutorenewPeriod(),lmConfig.getRenewalUnits());
  }

  /**
   * Failover checking uses a separate background task that looks only at expired leases.  Call the method
   * for each of them.
   */
  private class FailoverTask implements Runnable {
    @Override
    public void run() {
      _logger.trace("Polling for expired leases");
      try {
        List<LeaseInfo> expiredLeases = _leaseMgr.getExpiredLeases(_leaseMgr.currentTimeMillis());
        for (LeaseInfo leaseInfo : expiredLeases) {
          failover(leaseInfo);
        }
      } catch (Throwable t) {
        // The catch wraps the whole loop, so one failing lease skips the remaining leases until
        // the next period.
        _failoverHandler.failoverException(t);
      }
    }
  }

  public void shutdown() {
    LeaseUtil.stopExecutor(_executor,"Failover manager thread",_logger,_leaseMgr.getLmConfig());
  }

  /**
   * Deal with an expired lease.
   *
   * @param leaseInfo the lease that has expired
   */
  public void failover(LeaseInfo leaseInfo) {
    _logger.trace("****** failover( {} )", leaseInfo.getId());

    FailoverState prevFailoverState = leaseInfo.getFailoverState();
    // A failed lease with a retry time was postponed earlier. The method returns after
    // completing it, so the ownership and start checks below are skipped.
    if (prevFailoverState.equals(FailoverState.TC_FAILED)) {
      if (leaseInfo.getRetryFailover() == null)
        throw new IllegalStateException("Unexpected case, leaseInfo: " + leaseInfo);
      // Completion of failover was postponed earlier; finish it now
      _logger.trace("Completion of failover of {} was postponed and now it can be finished", leaseInfo.getId());
      _failoverHandler.completeFailover(leaseInfo);
      return;
    }

    // if self has expired then return without initiating a failover
    if (Objects.equals(leaseInfo.getOwner(), _leaseMgr.getServerId())) {
      _logger.warn("{} currently owned by this server expired. Will not start failover.", leaseInfo.getId());
      _failoverHandler.ownedLeaseExpired(leaseInfo);
      return;
    }

    // Only a caller for which the lease manager returns true continues, so a lease another node
    // already claimed is left alone.
    if (!startFailover(leaseInfo.getId())) {
      _logger.trace("Failover of {} cannot be started (some other node started it first or the lease was renewed?)", leaseInfo.getId());
      return;
    }

    // A previous state of in-progress means an earlier failover outlived its timeout and the lease
    // expired again.
    if (Objects.equals(prevFailoverState, FailoverState.TC_INPROGRESS)) {
      _logger.warn("Failover of {} took too long, restarting it", leaseInfo.getId());
    } else {
      _logger.warn("Starting failover of {}", leaseInfo.getId());
    }

    FailoverHandlingResult result = callFailoverPlugin(leaseInfo, prevFailoverState);
    if (result.getAction() == FailoverHandlingResult.Action.COMPLETE) {
      completeFailover(leaseInfo);
    } else if (result.getAction() == FailoverHandlingResult.Action.FAIL){
      failFailover(leaseInfo);
    } else if (result.getAction() == FailoverHandlingResult.Action.POSTPONE) {
      postponeFailover(leaseInfo, result.getDuration());
    } else if (result.getAction() == FailoverHandlingResult.Action.HANDLED) {
      _logger.trace("Failover of {} was handled externally. Do nothing.", leaseInfo.getId());
    } else {
      // Any new Action value needs its own branch here, or it fails with this exception.
      throw new IllegalArgumentException(result.getAction() + " is an unknown failover state");
    }
  }

  private void postponeFailover(LeaseInfo leaseInfo, long durationMs) {
    if (_leaseMgr.postponeFailover(leaseInfo.getId(), durationMs)) {
      // The duration is in milliseconds and is logged in whole seconds. For example, 90500 ms logs
      // 90. The message appears only when the lease manager accepted the postponement.
      _logger.warn("{} failover is postponed for {} seconds", leaseInfo.getId(), durationMs / 1000);
    }
  }

  private void failFailover(LeaseInfo leaseInfo) {
    // The handler is told only when failLease returns true.
    if (_leaseMgr.failLease(leaseInfo.getId(), false)) {
      // notify that this component has failed
      _logger.warn("Lease {} is in failed state. Manual intervention required to restart associated component.", leaseInfo.getId());
      _failoverHandler.failoverFailed(leaseInfo);
    }
  }

  private void completeFailover(LeaseInfo leaseInfo) {
    _logger.warn("Completing failover of {}...", leaseInfo.getId());
    // make call back to the handler to actually take over the component
    _failoverHandler.completeFailover(leaseInfo);
  }

  /**
   * Start failover procedure which ends with a call to the failover plugin.
   *
   * @param leaseId     id of lease which is expired
   * @return Flag result indicating if failover procedure was started.
   */
  private boolean startFailover(final LeaseId leaseId) {
    _logger.trace("****** startFailover( {} )", leaseId);
    int failoverTimeout = _failoverHandler.getFailoverTimeout();

    // The timeout is in seconds. Zero or a negative value is rejected before the lease manager is
    // called.
    if (failoverTimeout <= 0)
      throw new RuntimeException("Failover timeout must be positive");

    // Seconds become milliseconds, so 300 becomes 300000. The int product stays in range only up
    // to 2147483 seconds.
    return _leaseMgr.startFailover(leaseId, failoverTimeout * 1000);
  }

  /**
   * Call failover plugin.
   *
   * @param leaseInfo the lease of the component that needs failing over
   */
  private FailoverHandlingResult callFailoverPlugin(LeaseInfo leaseInfo, FailoverState previousFailoverState) {
    _logger.trace("****** callFailoverPlugin( {})", leaseInfo);


    FailoverHandlingResult result = _failoverHandler.callFailoverPlugin(leaseInfo, previousFailoverState);
    // The exception propagates out of failover to the FailoverTask catch, which passes it to
    // failoverException.
    if(result==null){
      throw new RuntimeException("Failover plugin returned NULL when calling it with " + leaseInfo.getId() + ". Failover will not complete.");
    }

    return result;
  }

}
