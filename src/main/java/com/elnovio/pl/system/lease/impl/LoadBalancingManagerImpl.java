/*
 * Schedules repeated rebalancing of background tasks and chooses which available leases this
 * server acquires, leaving the policy to a LoadBalancingHandler and the
 * BackgroundTaskLoadBalancingPlugin. start submits LoadBalancingTask to a one-thread scheduled
 * executor. Each run asks the handler to rebalance and reschedules itself from the returned
 * LoadBalancingResult, shutting the executor down when told never to repeat.
 * runAcquisitionStrategy takes leases this server already owns at once and lets the handler choose
 * among the rest, converting leases to ComponentInfo through the handler's factory and back again
 * by casting. ContextImpl exposes the lease manager to the plugin, and failures in rebalancing,
 * selection and rescheduling go to the handler through handleException.
 */
package com.elnovio.pl.system.lease.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.lease.LeaseAwareComponentInfoFactory;
import com.elnovio.pl.system.lease.LeaseInfo;
import com.elnovio.pl.system.lease.LeaseMgrConfig;
import com.elnovio.pl.system.lease.LeaseMgrInternal;
import com.elnovio.pl.system.lease.LeaseUtil;
import com.elnovio.pl.system.lease.LoadBalancingHandler;
import com.elnovio.pl.system.lease.LoadBalancingManager;

import gw.api.system.cluster.BackgroundTaskLoadBalancingPlugin;
import gw.api.system.cluster.ComponentInfo;
import gw.api.system.cluster.LoadBalancingContext;
import gw.api.system.cluster.LoadBalancingResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

/**
 * Class that manages dynamic load balancing of background tasks.
 * <p>
 * Runs automatic load balancing in separate thread (according to configured policy) and find leases, that can be
 * possibly acquired on this server during acquisition process and acts on acquisition process.
 */
public class LoadBalancingManagerImpl implements LoadBalancingManager {

  /**
   * Fallback schedule used when rebalance throws: the task tries again after 5 minutes.
   */
  private static final TimeUnit ERROR_REPEAT_UNIT = TimeUnit.MINUTES;
  private static final long ERROR_REPEAT_DELAY = 5;

  private final Logger _logger;
  private final LeaseMgrInternal _leaseMgr;
  private final LoadBalancingHandler _handler;
  private final ScheduledExecutorService _executor;
  /**
   * One context is shared by every rebalance and selection call; it keeps no state and reads the
   * lease manager on each call.
   */
  private final LoadBalancingContext _context = new ContextImpl();

  public LoadBalancingManagerImpl(LeaseMgrInternal leaseMgr, String leaseTypeName, LoadBalancingHandler loadBalancingHandler) {
    _leaseMgr = leaseMgr;
    _logger = leaseMgr.getLogger();
    _handler = loadBalancingHandler;

    // A single thread, so rebalancing runs never overlap one another.
    _executor = LeaseUtil.newScheduledThreadPool(1, leaseTypeName + "LoadBalancingMgr-%d");
  }

  public void start() {
    _logger.trace("Start Dynamic Load Balancing.");
    // Resolve the plugin up front, before the balancing task is started
    getPlugin();
    // If the plugin lookup throws, the exception reaches the caller of start and no task is
    // submitted.
    _executor.execute(new LoadBalancingTask());
  }

  @VisibleForTesting
  public ScheduledExecutorService getExecutor() {
    return _executor;
  }

  public void shutdown() {
    // Stops the executor the task reschedules on; a run that tries to reschedule afterwards is
    // rejected, and LoadBalancingTask ignores that rejection once the executor reports it is shut
    // down.
    LeaseUtil.stopExecutor(_executor, "Load balancing thread", _logger, _leaseMgr.getLmConfig());
  }

  @Override
  public boolean mustLeaseBeAcquiredNow(LeaseInfo leaseInfo) {
    // A lease already recorded as owned by this server id is taken back without asking the plugin.
    return Objects.equals(leaseInfo.getOwner(), _leaseMgr.getServerId());
  }

  @Override
  public List<LeaseInfo> selectLeasesToAcquireNow(List<LeaseInfo> canBeAcquiredLeases) {
    _logger.trace("Selecting leases to acquire now. Can be acquired: {}", canBeAcquiredLeases);
    // Returns early so the handler and plugin are never called with nothing to choose from.
    if(canBeAcquiredLeases.isEmpty()) {
      return Collections.emptyList();
    }
    List<LeaseInfo> selectedLeases;
    try {
      List<ComponentInfo> canBeAcquiredComponents = toComponents(canBeAcquiredLeases);
      List<ComponentInfo> selectedComponents = _handler.selectToStartNow(getPlugin(), canBeAcquiredComponents, _context);
      selectedLeases = toLeases(selectedComponents);
      _logger.trace("Selected leases to acquire now: {}", selectedLeases);
    } catch (Exception e) {
      // Fails open: on any exception every candidate is selected. This includes a
      // ClassCastException from toLeases when the handler returns components that are not
      // lease-aware.
      handleException("Exception during selecting leases to acquire, all of them will be selected", e);
      selectedLeases = canBeAcquiredLeases;
    }
    return selectedLeases;
  }

  @Override
  public void runAcquisitionStrategy(List<LeaseInfo> availableLeases, LoadBalancingManager.LeaseAcquisitor acquisitor) {
    _logger.trace("Run lease acquisition strategy. Available: {}", availableLeases);
    // Owned leases are acquired in input order during this scan, before any candidate is selected;
    // exceptions from the acquisitor are not caught here.
    List<LeaseInfo> canBeAcquired = new ArrayList<>();
    for(LeaseInfo lease : availableLeases) {
      if(mustLeaseBeAcquiredNow(lease)) {
        acquisitor.acquire(lease);
      } else {
        canBeAcquired.add(lease);
      }
    }
    List<LeaseInfo> selectedLeases = selectLeasesToAcquireNow(canBeAcquired);
    for(LeaseInfo lease: selectedLeases) {
      acquisitor.acquire(lease);
    }
  }

  private List<ComponentInfo> toComponents(List<LeaseInfo> leases) {
    return FluentIterable.from(leases).transform(new Function<LeaseInfo, ComponentInfo>() {
      @Override
      public ComponentInfo apply(LeaseInfo info) {
        // Each lease is converted with its own currentTimeMillis reading; toList returns an
        // immutable copy.
        return _handler.getComponentInfoFactory().createFromLease(info, _leaseMgr.currentTimeMillis());
      }
    }).toList();
  }

  private List<LeaseInfo> toLeases(List<ComponentInfo> components) {
    return FluentIterable.from(components).transform(new Function<ComponentInfo, LeaseInfo>() {
      @Override
      public LeaseInfo apply(ComponentInfo info) {
        LeaseAwareComponentInfoFactory.LeaseAwareComponentInfo leaseAwareComponent = asLeaseInfoAware(info);
        return leaseAwareComponent.getLeaseInfo();
      }
    }).toList();
  }

  private LeaseAwareComponentInfoFactory.LeaseAwareComponentInfo asLeaseInfoAware(ComponentInfo component) {
    // Succeeds only for components that implement LeaseAwareComponentInfo; any other ComponentInfo
    // throws ClassCastException.
    return (LeaseAwareComponentInfoFactory.LeaseAwareComponentInfo) component;
  }

  /**
   * Never throws: a failure inside the handler's own callback is attached to the original
   * throwable as suppressed and logged, so callers can go on to their fallback.
   */
  private void handleException(String message, Throwable t) {
    try {
      _handler.loadBalancingException(message, t);
    } catch (Throwable t2) {
      t.addSuppressed(t2);
      _logger.error("Exception while calling loadBalancingException", t2);
    }
  }

  private BackgroundTaskLoadBalancingPlugin getPlugin() {
    return PLDependencies.getPluginConfig().getPlugin(BackgroundTaskLoadBalancingPlugin.class);
  }

  private class LoadBalancingTask implements Runnable {

    @Override
    public void run() {
      _logger.trace("Dynamic Load Balancing");
      LoadBalancingResult result;
      try {
        result = _handler.rebalance(getPlugin(), _context);
      } catch (Throwable t) {
        // A failed rebalance still yields a result, so the task keeps running every 5 minutes
        // instead of stopping.
        result = LoadBalancingResult.repeatAfter(ERROR_REPEAT_UNIT, ERROR_REPEAT_DELAY);
        handleException("Exception during automatic load balancing", t);
      }

      if (result.isNeverRepeat()) {
        _logger.trace("Load balancing will not be repeated again.");
        _executor.shutdown();
      } else {
        _logger.trace("Load balancing will be repeated after {} {}.",
                      result.getRepeatDelay(), result.getRepeatUnit());
        try {
          // Each run schedules the next one; if scheduling fails, no further run takes place.
          _executor.schedule(this, result.getRepeatDelay(), result.getRepeatUnit());
        } catch (Throwable t) {
          // A rejection after shutdown is the expected race with shutdown and is not reported; any
          // other scheduling failure is reported.
          if (!(t instanceof RejectedExecutionException && _executor.isShutdown())) {
            handleException("Unable to schedule the next load balancing", t);
          }
        }
      }
    }
  }

  private class ContextImpl implements LoadBalancingContext {
    @Override
    public List<ComponentInfo> getAllComponents() {
      return toComponents(_leaseMgr.getAllLeases());
    }

    @Override
    public boolean requestTransferToThisServer(ComponentInfo component) {
      LeaseInfo leaseInfo = asLeaseInfoAware(component).getLeaseInfo();
      // A present result from requestTransfer means the request was accepted; only then is it
      // logged.
      boolean ok = _leaseMgr.requestTransfer(leaseInfo.getId(), _leaseMgr.getServerId()).isPresent();
      if (ok) {
        _logger.info("Requested {} transfer from {} to {}.", leaseInfo.getId(), leaseInfo.getOwner(), _leaseMgr.getServerId());
      }
      return ok;
    }

    @Override
    public boolean isAllowedToStartOnThisServer(ComponentInfo component) {
      return _handler.isAllowedToStartOnThisServer(component);
    }

    @Override
    public TransferInfo getTransferInfo(ComponentInfo component, TimeUnit timeUnit, long timeout) {
      LeaseMgrConfig lmConfig = _leaseMgr.getLmConfig();
      // The renewal units convert the configured period to milliseconds; for example SECONDS with
      // a period of 60 gives 60000 ms.
      long transferExpirePeriod = lmConfig.getRenewalUnits().toMillis(lmConfig.getTransferExpirePeriod());
      long currentTime = _leaseMgr.currentTimeMillis();
      // If there is current transfer that wasn't expired
      boolean wasRequested =
        component.getTransferRequested() != null &&
        component.getTransferTarget() != null &&
        currentTime - component.getTransferRequested().getTime() < timeUnit.toMillis(timeout);
      if (wasRequested) {
        return new TransferInfoImpl(component.getServerId(), component.getTransferTarget());
      }
      //   or transfer was started by server and started time is less than transfer expire time
      boolean poseAsTransfer = component.getStarted() == null && component.getServerId() != null &&
                               currentTime - component.getStartRequested().getTime() < transferExpirePeriod;
      if (poseAsTransfer) {
        return new TransferInfoImpl(null, component.getServerId());
      }
      // Null means no transfer is in progress.
      return null;
    }

    @Override
    public void scheduleComponentAvailabilityCheck(long delay, TimeUnit unit) {
      _logger.trace("Schedule component availability check with {} {} delay.", delay, unit);
      _leaseMgr.scheduleLeaseAvailability(delay, unit);
    }
  }

  /**
   * Immutable owner/target pair; the owner is null for a start that is reported as a transfer.
   */
  private static class TransferInfoImpl implements LoadBalancingContext.TransferInfo {
    private final String _owner;
    private final String _target;

    public TransferInfoImpl(String owner, String target) {
      _owner = owner;
      _target = target;
    }

    @Override
    public String getCurrentOwner() {
      return _owner;
    }

    @Override
    public String getTargetOwner() {
      return _target;
    }
  }
}
