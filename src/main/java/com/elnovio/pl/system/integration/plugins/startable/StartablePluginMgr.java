/*
 * Decides which server in a cluster runs each startable plugin, using one lease per plugin, and
 * starts or stops plugins on this server as those leases are acquired, renewed, transferred,
 * failed or expired. Runlevel changes drive the lifecycle. Entering SHUTDOWN collects the server
 * roles named by the plugin configuration and creates the shutdown executor and statistics bean.
 * Entering NODAEMONS creates the lease manager, cleans up leases left from an earlier run and, on
 * servers with a plugin role, starts load balancing, the listener and failover; leaving those
 * runlevels tears these down. The lease manager sits in an atomic reference, and most public
 * operations fetch it through validateLeaseMgr, so calls below NODAEMONS either do nothing or
 * throw. Lease callbacks, failover callbacks and planned shutdown all route into the same internal
 * start and stop helpers, which hand the plugin work to the startable service and report failures
 * through the statistics bean.
 */
package com.elnovio.pl.system.integration.plugins.startable;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Throwables;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.google.common.util.concurrent.ListenableFuture;
import com.elnovio.commons.util.MutableReference;
import com.elnovio.pl.system.cluster.ComponentInfoSearchCriteria;
import com.elnovio.pl.system.cluster.DistributedComponent;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.integration.plugins.PluginConfig;
import com.elnovio.pl.system.integration.plugins.PluginDef;
import com.elnovio.pl.system.integration.plugins.PluginException;
import com.elnovio.pl.system.lease.FailoverHandler;
import com.elnovio.pl.system.lease.LeaseAwareComponentInfoFactory;
import com.elnovio.pl.system.lease.LeaseId;
import com.elnovio.pl.system.lease.LeaseInfo;
import com.elnovio.pl.system.lease.LeaseMgr;
import com.elnovio.pl.system.lease.LeaseMgrBuilder;
import com.elnovio.pl.system.lease.LeaseMgrListener;
import com.elnovio.pl.system.lease.LeaseUtil;
import com.elnovio.pl.system.lease.LoadBalancingHandler;
import com.elnovio.pl.system.lease.LoadBalancingManager;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.InitTabCallback;
import com.elnovio.pl.system.server.PlannedShutdownState;
import com.elnovio.pl.system.server.PlannedShutdownSupport;
import com.elnovio.pl.system.service.GWEnvironment;

import gw.api.locale.DisplayKey;
import gw.api.startable.StartablePluginState;
import gw.api.system.cluster.BackgroundTaskFailoverPlugin;
import gw.api.system.cluster.BackgroundTaskLoadBalancingPlugin;
import gw.api.system.cluster.ComponentInfo;
import gw.api.system.cluster.ComponentType;
import gw.api.system.cluster.FailoverHandlingResult;
import gw.api.system.cluster.LoadBalancingContext;
import gw.api.system.cluster.LoadBalancingResult;
import gw.api.system.server.Runlevel;
import gw.api.system.server.ShutdownOptions;
import gw.api.util.WrapperException;
import gw.pl.exception.GWWrapperException;
import gw.util.Pair;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nullable;

import org.slf4j.helpers.MessageFormatter;

import typekey.FailoverState;
import typekey.LeaseTerminationReason;

/**
 * Acts at once as a distributed component source, a planned-shutdown participant, a lease
 * listener, a failover handler and a runlevel callback, all sharing the lease manager reference
 * and the runlevel fields below.
 */
@SuppressWarnings("PackageVisibility")

public class StartablePluginMgr implements DistributedComponent, PlannedShutdownSupport, LeaseMgrListener, FailoverHandler, InitTabCallback {
  /**
   * Used both as the prefix of the executor's thread name pattern ("-%d" is appended) and in the
   * log messages of stopExecutor.
   */
  private static final String THREADPOOLNAME = "StartablePluginMgrShutdownHandler";
  /**
   * 2 * 60 = 120 seconds is the longest stopExecutor waits for pending planned-shutdown work
   * before logging a timeout.
   */
  private static final long THREADPOOL_SHUTDOWN_IN_SEC = 2 * 60L;
  /**
   * 120 seconds before a failed lease's failover auto-completes; internalStartLeasedPlugin reports
   * it as TimeUnit.SECONDS.toMinutes(120) = "2 minutes". It is read through
   * getPostponeRestartPeriodInSec so tests can override it.
   */
  private static final long POSTPONE_RESTART_IN_SEC = 2 * 60L;

  /**
   * Server roles gathered from the plugin configuration. It is set only through
   * compareAndSet(null, ...), so a second entry into SHUTDOWN keeps the first set; it is cleared
   * when SHUTDOWN is left.
   */
  private final AtomicReference<Set<String>> PLUGIN_ROLES =
      new AtomicReference<Set<String>>();
  /**
   * Holds the lease manager from entry into NODAEMONS until that runlevel is left, and null
   * otherwise. Its compareAndSet calls make sure only one caller creates it or shuts it down.
   */
  private final AtomicReference<LeaseMgr> PLUGIN_LEASE_MGR =
      new AtomicReference<LeaseMgr>();

  //////////
  // Instance attributes.
  //////////
  private final StartableServiceImpl _ssImpl;
  /**
   * Tracks the planned-shutdown handshake; while a shutdown is scheduled, no new leases are
   * acquired here (see startLeasedPluginsAtRunlevel and leasesAvailable).
   */
  private final PlannedShutdownState _plannedShutdown = new PlannedShutdownState();

  /**
   * Runlevel at which roles, executor, statistics bean and the InitTab callback are set up, and at
   * which they are torn down when it is left.
   */
  private final Runlevel _configRunlevel = Runlevel.SHUTDOWN;
  /**
   * Lowest runlevel with a lease manager; isSufficientRunlevel compares against it, so
   * validateLeaseMgr yields null or throws below it.
   */
  private final Runlevel _minimumRunlevel = Runlevel.NODAEMONS;
  /**
   * Runlevel last recorded by enterRunlevel or exitRunlevel. It stays null until the first
   * enterRunlevel, which isSufficientRunlevel treats as insufficient.
   */
  private volatile Runlevel _runlevel;
  /**
   * Runlevel the server has actually reached according to the InitTab callbacks. It can differ
   * from _runlevel during a transition and gates plugin availability in
   * isAllowedToStartOnThisServer.
   */
  private volatile Runlevel _operationalRunlevel = Runlevel.ELNOVIO_STARTUP;
  /**
   * True when this server matches any collected plugin role. Only such servers attach the
   * listener, load balancing and failover, and start leased plugins.
   */
  private volatile boolean _hasPluginRole;
  /**
   * Single-thread pool (see enterRunlevel) on which planned-shutdown stops run, so
   * scheduleShutdown does not block its caller.
   */
  private volatile ScheduledThreadPoolExecutor _executor;
  /**
   * Statistics and error-reporting bean created at SHUTDOWN. Nearly every error path logs through
   * it before rethrowing or swallowing.
   */
  private volatile StartablePluginMBean _stats;

  /**
   * Presents each lease as a STARTABLE_PLUGIN component whose code and name are both the lease
   * name. LoadBalancingHandlerImpl relies on this when it treats getCode() as a plugin name.
   */
  private final LeaseAwareComponentInfoFactory _componentFactory = new LeaseAwareComponentInfoFactory() {
    @Override
    public ComponentType getComponentType() {
      return ComponentType.STARTABLE_PLUGIN;
    }

    @Override
    protected String getComponentCode(LeaseId leaseId) {
      return leaseId.getName();
    }

    @Override
    protected String getComponentName(LeaseId leaseId) {
      return leaseId.getName();
    }
  };

  /**
   * The service implementation performs the actual plugin start and stop, plugin-definition
   * lookups and local state queries for this manager.
   */
  public StartablePluginMgr(StartableServiceImpl ssImpl) {
    _ssImpl = ssImpl;
  }

  /**
   * Requires the runlevel write lock (checked first). At SHUTDOWN it sets up roles, executor,
   * statistics and the callback; at NODAEMONS it publishes the lease manager; other runlevels are
   * only recorded. _runlevel is assigned last, so isSufficientRunlevel turns true only after the
   * lease manager has been published.
   */
  public void enterRunlevel(Runlevel newRunlevel) {
    InitTab.getInstance().checkRunLevelWriteLockIsHeldByCurrentThread();
    if (newRunlevel == _configRunlevel) {
      PLUGIN_ROLES.compareAndSet(null, collectPluginRoles());
      // Must follow the roles assignment above, because computeHasMatchingRole reads PLUGIN_ROLES
      // and returns false while it is null.
      _hasPluginRole = computeHasMatchingRole();
      _executor = LeaseUtil.newScheduledThreadPool(1, THREADPOOLNAME + "-%d");
      _stats = StartablePluginMBean.create(this);
      // Registering the callback is what makes afterEnterRunlevel and beforeLeaveRunlevel keep
      // _operationalRunlevel current.
      InitTab.addCallback(this);
    } else if (newRunlevel == _minimumRunlevel) {
      LeaseMgr leaseMgr = createPluginLeaseMgr();
      // If a manager is already published, the freshly built one is not stored, only a warning is
      // logged, and the statistics bean is not registered again.
      if (!PLUGIN_LEASE_MGR.compareAndSet(null, leaseMgr)) {
        PLLoggerCategory.PLUGIN_MGR.warn("",
            new PluginException("Duplicate initialization of plugin lease manager detected at runlevel " + newRunlevel));
      } else {
        PLLoggerCategory.PLUGIN_MGR.trace("****** Created plugin lease manager at runlevel {}", newRunlevel);
        // This registration is undone by the prefix-based unregister in exitRunlevel when
        // NODAEMONS is left.
        ServerDependencies.getManagementAgent().registerBean(_stats);
      }
    }
    _runlevel = newRunlevel;
  }

  /**
   * Builds the manager through the overridable hooks and removes orphan leases before any
   * listener, load balancer or failover manager is attached. Only servers with a plugin role
   * attach these, so other servers keep a passive lease manager used for queries.
   */
  private LeaseMgr createPluginLeaseMgr() {
    LeaseMgr leaseMgr = internalCreatePluginLeaseMgr(internalCreatePluginLeaseMgrBuilder());

    cleanupOrphanLeases(leaseMgr);
    if (_hasPluginRole) {
      leaseMgr.startLoadBalancingManager(new LoadBalancingHandlerImpl());
      leaseMgr.registerListener(this);
      leaseMgr.startFailoverManager(this);
    }
    return leaseMgr;
  }

  @VisibleForTesting
  protected LeaseMgrBuilder internalCreatePluginLeaseMgrBuilder() {
    // Lease renewal timing is scaled by the plugin poll interval, which is read in seconds.
    return LeaseMgrBuilder.createPluginLeaseMgr().scaleRenewalByPollInterval(TimeUnit.SECONDS,
        PLDependencies.getPluginConfig().getPollInterval());
  }

  @VisibleForTesting
  protected LeaseMgr internalCreatePluginLeaseMgr(LeaseMgrBuilder builder) {
    return builder.build();
  }

  @VisibleForTesting
  public StartablePluginMBean getStats() {
    return _stats;
  }

  @VisibleForTesting
  protected long getPostponeRestartPeriodInSec() {
    return POSTPONE_RESTART_IN_SEC;
  }

  /**
   * For role servers leaving NODAEMONS or a later level, the listener is detached so no lease
   * callback starts plugins during the transition. exitRunlevel re-attaches it if the server stays
   * above NODAEMONS.
   */
  public void prepareExitRunLevel(Runlevel leavingRunlevel) {
    if (_hasPluginRole && !leavingRunlevel.isEarlier(_minimumRunlevel)) {
      LeaseMgr leaseMgr = PLUGIN_LEASE_MGR.get();
      if (leaseMgr != null) {
        leaseMgr.unregisterListener(this);
      }
    }
  }

  /**
   * Requires the runlevel write lock. _runlevel drops to the next lower level first. For example,
   * on leaving NODAEMONS, validateLeaseMgr already returns null for other callers while the
   * manager below is being shut down.
   */
  public void exitRunlevel(Runlevel leavingRunlevel) {
    InitTab.getInstance().checkRunLevelWriteLockIsHeldByCurrentThread();
    _runlevel = leavingRunlevel.getNextLowest();

    if (leavingRunlevel == _configRunlevel) {
      InitTab.removeCallback(this);
      // The executor is null if SHUTDOWN was never entered, so there is nothing to stop.
      if (_executor != null) {
        stopExecutor();
      }
      Set<String> pluginRoles = PLUGIN_ROLES.get();
      if (pluginRoles != null) {
        // compareAndSet clears the roles only if they are still the set read just above.
        PLUGIN_ROLES.compareAndSet(pluginRoles, null);
      }
    } else if (leavingRunlevel == _minimumRunlevel) {
      LeaseMgr leaseMgr = PLUGIN_LEASE_MGR.get();
      if (leaseMgr != null) {
        // Only the caller whose compareAndSet succeeds unregisters the bean, detaches the listener
        // and shuts the manager down; a concurrent second caller only logs a warning.
        if (PLUGIN_LEASE_MGR.compareAndSet(leaseMgr, null)) {
          ServerDependencies.getManagementAgent().unregisterBeanByNamePrefix("com.elnovio.pl.system.integration.plugins:type=startable");
          if (_hasPluginRole) {
            leaseMgr.unregisterListener(this);
          }
          leaseMgr.shutdown();
          // With the lease manager gone no leases can be held here, so a pending planned shutdown
          // is told it may proceed.
          _plannedShutdown.notifyReadyForShutdown();
          PLLoggerCategory.PLUGIN_MGR.trace("****** Shutdown plugin lease manager at runlevel {}", leavingRunlevel);
        } else {
          PLLoggerCategory.PLUGIN_MGR.warn("", new PluginException(
              "Duplicate concurrent shutdown of plugin lease manager detected at runlevel " + leavingRunlevel));
        }
      }
    }
    // Re-attaches the listener removed in prepareExitRunLevel. Leaving a level later than
    // NODAEMONS keeps the manager alive and re-registers it; leaving NODAEMONS itself does not,
    // since the manager was just removed.
    if (_hasPluginRole && leavingRunlevel.isLater(_minimumRunlevel)) {
      LeaseMgr leaseMgr = PLUGIN_LEASE_MGR.get();
      if (leaseMgr != null) {
        leaseMgr.registerListener(this);
      }
    }
  }

  /**
   * shutdown() lets an already submitted planned-shutdown task finish. The wait is bounded by 120
   * seconds, and an interrupt is logged and the thread's interrupt flag restored.
   */
  private void stopExecutor() {
    try {
      _executor.shutdown();
      if (!_executor.awaitTermination(THREADPOOL_SHUTDOWN_IN_SEC, TimeUnit.SECONDS)) {
        PLLoggerCategory.PLUGIN_MGR.warn("{} shutdown timed out after {} seconds.", THREADPOOLNAME,
            THREADPOOL_SHUTDOWN_IN_SEC);
      }
    } catch (InterruptedException ex) {
      PLLoggerCategory.PLUGIN_MGR.warn("{} shutdown interrupted.", THREADPOOLNAME, ex);
      Thread.currentThread().interrupt();
    }
  }

  /**
   * Adds the default server role, then each plugin's non-null server role; the set drops
   * duplicates. For example, default "a" with plugins on "a", "b" and null yields {"a", "b"}.
   */
  private Set<String> collectPluginRoles() {
    final HashSet<String> pluginRoles = new HashSet<String>();
    PluginConfig pluginConfig = PLDependencies.getPluginConfig();
    pluginRoles.add(pluginConfig.getDefaultServer());
    List<PluginDef> startablePlugins = pluginConfig.getStartablePluginsForCluster();
    for (PluginDef pluginDef : startablePlugins) {
      String serverRole = pluginDef.getServer();
      if (serverRole != null) {
        pluginRoles.add(serverRole);
      }
    }
    return pluginRoles;
  }

  /**
   * Stops at the first role the environment matches. It yields false when no roles have been
   * collected yet.
   */
  private boolean computeHasMatchingRole() {
    boolean hasPluginRole = false;
    Set<String> pluginRoles = PLUGIN_ROLES.get();
    if (pluginRoles != null) {
      GWEnvironment environment = PLDependencies.getEnvironment();
      for (String pluginRole : pluginRoles) {
        if (environment.matches(pluginRole, null)) {
          hasPluginRole = true;
          break;
        }
      }
    }
    return hasPluginRole;
  }

  /**
   * Runs only when _runlevel is exactly NODAEMONS. It creates a lease for each enabled,
   * non-distributed plugin and deletes every existing lease no such plugin claims. Example:
   * existing leases A, B and C with plugins A (enabled) and B (disabled) create A and delete B and
   * C.
   */
  public void maybeCreateLeases(List<PluginDef> startablePlugins) {
    if (_minimumRunlevel == _runlevel) {
      try {
        LeaseMgr leaseMgr = PLUGIN_LEASE_MGR.get();
        // Maps.uniqueIndex throws if two leases share a name; the copy into a HashMap makes the
        // index mutable so claimed names can be removed.
        Map<String, LeaseInfo> existingLeaseMap = Maps.newHashMap(Maps.uniqueIndex(
            leaseMgr.getAllLeases(),
            new Function<LeaseInfo, String>() {
              @Override
              public String apply(@Nullable LeaseInfo input) {
                return input.getId().getName();
              }
            }));
        for (PluginDef pluginDef : startablePlugins) {
          if (pluginDef.isEnabled() && !pluginDef.isDistributed()) {
            leaseMgr.createLease(pluginDef.getName(), true);
            existingLeaseMap.remove(pluginDef.getName());
          }
        }
        if (!existingLeaseMap.isEmpty()) {
          for (Map.Entry<String, LeaseInfo> entry : existingLeaseMap.entrySet()) {
            LeaseInfo leaseInfo = entry.getValue();
            PLLoggerCategory.PLUGIN_MGR.info("Removing obsolete lease {}", leaseInfo);
            leaseMgr.deleteLease(leaseInfo.getId(), LeaseTerminationReason.TC_SERVERRESTART.get(), true);
          }
        }
      } catch (Throwable t) {
        // The failure is recorded in the statistics bean and then rethrown to the caller.
        _stats.internalError("Failed to sanitize lease table on server startup", t);
        throw t;
      }
    }
  }

  /**
   * Starts the available leased plugins that match this server while the server enters a runlevel.
   * @param pluginDefByNameMap the startable plugins by name
   */
  public void startLeasedPluginsAtRunlevel(final Map<String, PluginDef> pluginDefByNameMap) {
    // Requires the runlevel write lock. validateLeaseMgr(false) yields null below NODAEMONS
    // instead of throwing.
    InitTab.getInstance().checkRunLevelWriteLockIsHeldByCurrentThread();
    LeaseMgr leaseMgr = validateLeaseMgr(false);
    // Returns silently below NODAEMONS, on servers without a plugin role, or once a planned
    // shutdown is scheduled.
    if (leaseMgr == null || !_hasPluginRole || _plannedShutdown.isPlannedShutdownScheduled()) {
      return;
    }

    // Records the lease currently being started so the catch block can name it in the error
    // report.
    final MutableReference<LeaseId> pluginLeaseIdRef = new MutableReference<LeaseId>(null);

    try {
      // Only available leases whose name maps to a known plugin matching this server are offered
      // to the strategy.
      List<LeaseInfo> leasesToStart = FluentIterable.from(leaseMgr.getAvailableLeases())
          //only start leases of known plugins that match this server
          .filter(new Predicate<LeaseInfo>() {
            @Override
            public boolean apply(LeaseInfo input) {
              PluginDef pluginDef = pluginDefByNameMap.get(input.getId().getName());
              return pluginDef != null && StartablePluginUtil.matchesServer(pluginDef);
            }
          }).toList();
      //run strategy with the acquisition closure to react to each found lease
      leaseMgr.getLoadBalancingManager().runAcquisitionStrategy(leasesToStart, new LoadBalancingManager.LeaseAcquisitor() {
        @Override
        public void acquire(LeaseInfo leaseInfo) {
          LeaseId pluginLeaseId = leaseInfo.getId();
          pluginLeaseIdRef.set(pluginLeaseId);
          PluginDef pluginDef = pluginDefByNameMap.get(pluginLeaseId.getName());
          // The first true prevents renewing a lease this server cannot acquire. The second true
          // means a start failure is rethrown as-is, without postponing failover.
          internalStartLeasedPlugin(pluginDef, pluginLeaseId, true, true);
        }
      });
    } catch (final Throwable t) {
      // The first failure is counted, logged with the lease name if one was set, and rethrown,
      // which ends the remaining starts of this call.
      _stats.incrementPluginStartFailures();
      if (pluginLeaseIdRef.get() != null) {
        _stats.internalError(
            MessageFormatter.format("Failure during startup of leased plugin {}", pluginLeaseIdRef.get(), t));
      } else {
        _stats.internalError(MessageFormatter.format("Failure during startup of leased plugins", t));
      }
      throw t;
    }
  }

  /**
   * Returns false below NODAEMONS or when no lease carries the plugin's name. Otherwise it returns
   * whether the lease was acquired or renewed.
   */
  public boolean startLeasedPlugin(PluginDef pluginDef) {
    boolean result = false;
    LeaseMgr leaseMgr = validateLeaseMgr(false);
    if (leaseMgr != null) {
      LeaseId candidateLeaseId = null;
      try {
        candidateLeaseId = getLeaseIdForName(leaseMgr, pluginDef.getName());
        if (candidateLeaseId != null) {
          //getLeaseIdForName() already logs for us on (runtime) error
          result = internalStartLeasedPlugin(pluginDef, candidateLeaseId, false, false);
        }
      } catch (final Throwable t) {
        _stats.incrementPluginStartFailures();
        if (candidateLeaseId != null) {
          _stats.internalError(
              MessageFormatter.format("Failure during start of leased plugin {}", candidateLeaseId, t));
        } else {
          _stats.internalError(
              MessageFormatter.format("Unable to start leased plugin {}.  No lease found.", pluginDef.getName(), t));
        }
        throw t;
      }
    }
    return result;
  }

  /**
   * force is true only when the lease was newly acquired. Outside server start, a lease this
   * server already holds is renewed instead: acquireLease returns null, renewLease succeeds, and
   * the plugin starts with force false. Nothing is started if neither succeeds.
   */
  private boolean internalStartLeasedPlugin(PluginDef pluginDef, LeaseId pluginLeaseId, boolean isServerStart, boolean isServerStartupThread) {
    LeaseMgr leaseMgr = PLUGIN_LEASE_MGR.get();
    LeaseInfo acquiredLeaseInfo = leaseMgr.acquireLease(pluginLeaseId, true);
    boolean force = acquiredLeaseInfo != null;
    if (acquiredLeaseInfo == null && !isServerStart) {
      if (leaseMgr.isValid(pluginLeaseId) && leaseMgr.renewLease(pluginLeaseId)) {
        acquiredLeaseInfo = leaseMgr.getLeaseInfo(pluginLeaseId);
      }
    }
    if (acquiredLeaseInfo != null) {
      try {
        _ssImpl.internalStartStartablePlugin(pluginDef, isServerStart, force);
      } catch (Throwable t) {
        // On start failure: if the plugin needs manual cleanup, the lease is failed and the
        // message says so. On the startup thread the original error is rethrown unchanged.
        // Otherwise the lease is failed with failover completing after 120 seconds ("2 minutes"),
        // and a false result there means another server terminated the lease.
        String details;
        try {
          if (failLeaseIfPluginRequiresManualCleanup(leaseMgr, acquiredLeaseInfo, false)) {
            details = "manual cleanup is required";
          } else if (isServerStartupThread) {
            details = null;
          } else if (leaseMgr.failLeaseAndAutoCompleteFailoverLater(acquiredLeaseInfo.getId(), getPostponeRestartPeriodInSec(), TimeUnit.SECONDS)) {
            details = "will try starting again in " + TimeUnit.SECONDS.toMinutes(getPostponeRestartPeriodInSec()) + " minutes";
          } else {
            details = "the lease was terminated by another server";
          }
        } catch (final Throwable u) {
          t.addSuppressed(u);
          throw t;
        }
        if (details != null) {
          throw new GWWrapperException("Failure during start of leased plugin " + pluginDef.getName() + ", " + details, t);
        } else {
          throw t;
        }
      }
    }
    //true if the lease was acquired or renewed
    return acquiredLeaseInfo != null;
  }

  /**
   * Requires the runlevel write lock. It stops plugins whose active leases this server owns and,
   * on a server shutdown stop, expires those leases. If the runlevel check or the lease manager
   * fails, it falls back to stopping every listed plugin without touching leases.
   */
  public void stopLeasedPluginsAtRunlevel(final Map<String, PluginDef> pluginDefByNameMap) {
    InitTab.getInstance().checkRunLevelWriteLockIsHeldByCurrentThread();

    //we use the last operational runlevel here, because the current runlevel is the
    //system level the server is transitioning away from
    Runlevel exitingLevel = _operationalRunlevel.isEarlier(Runlevel.MULTIUSER) ?
        _operationalRunlevel.getNextHighest() : _operationalRunlevel;

    if (!isSufficientRunlevel(exitingLevel)) {
      emergencyStopLeasedPlugins(pluginDefByNameMap,
          MessageFormatter.format("Configured runlevel {} is too low.", _operationalRunlevel).getMessage());
      return;
    }

    LeaseMgr leaseMgr = PLUGIN_LEASE_MGR.get();
    if (leaseMgr == null) {
      emergencyStopLeasedPlugins(pluginDefByNameMap, "Lease manager initialization not reached or failed.");
      return;
    }

    final String serverId = PLDependencies.getEnvironment().getServerId();
    Iterable<LeaseInfo> leasesToStop;
    try {
      // getActiveLeases runs here, so a failed lease-table read leads to the emergency stop. The
      // filter itself is applied lazily as the loop below iterates.
      leasesToStop = Iterables.filter(leaseMgr.getActiveLeases(), new Predicate<LeaseInfo>() {
        @Override
        public boolean apply(@Nullable LeaseInfo input) {
          // Only terminate leases owned by us for the given plugins.
          return serverId.equals(input.getOwner()) && pluginDefByNameMap.containsKey(input.getId().getName());
        }
      });
    } catch (Throwable t) {
      emergencyStopLeasedPlugins(pluginDefByNameMap, "Unable to retrieve owned leases from lease table", t);
      return;
    }

    // Each stop has its own try, so one failing plugin is counted and logged while the rest are
    // still stopped.
    for (LeaseInfo leaseInfo : leasesToStop) {
      LeaseId pluginLeaseId = leaseInfo.getId();
      try {
        PluginDef pluginDef = pluginDefByNameMap.get(pluginLeaseId.getName());
        internalStopLeasedPlugin(pluginDef, pluginLeaseId, true);
      } catch (final Throwable t) {
        _stats.incrementPluginStopFailures();
        _stats.internalError(MessageFormatter.format("Failure during stop of leased plugin {}", pluginLeaseId, t));
      }
    }
  }

  /**
   * Records the cause in the statistics bean, then performs the same emergency stop as the
   * overload below.
   */
  private void emergencyStopLeasedPlugins(Map<String, PluginDef> pluginDefByNameMap, String reason, Throwable t) {
    _stats.internalError(reason, t);
    emergencyStopLeasedPlugins(pluginDefByNameMap, reason);
  }

  /**
   * Stops every plugin in the map through the service, ignoring leases. The reason is logged only
   * for plugins the service reports as stopped, and failures are counted and logged per plugin.
   */
  private void emergencyStopLeasedPlugins(Map<String, PluginDef> pluginDefByNameMap, final String reason) {
    for (PluginDef pluginDef : pluginDefByNameMap.values()) {
      try {
        if (_ssImpl.internalStopStartablePlugin(pluginDef, true, false)) {
          PLLoggerCategory.PLUGIN_MGR.warn(reason, pluginDef.getName());
        }
      } catch (Throwable t) {
        _stats.incrementPluginStopFailures();
        _stats.internalError(
            MessageFormatter.format("Failed emergency stop of leased plugin {}", pluginDef.getName(), t));
      }
    }
  }

  /**
   * Returns false below NODAEMONS or when no lease matches the name. Lookup errors are logged by
   * getLeaseIdForName and thrown; stop errors are counted, logged and rethrown.
   */
  public boolean stopLeasedPlugin(PluginDef pluginDef) {
    boolean result = false;
    LeaseMgr leaseMgr = validateLeaseMgr(false);
    if (leaseMgr != null) {
      LeaseId candidateLeaseId = getLeaseIdForName(leaseMgr, pluginDef.getName());  //logs error for me
      if (candidateLeaseId != null) {
        try {
          result = internalStopLeasedPlugin(pluginDef, candidateLeaseId, false);
        } catch (Throwable t) {
          _stats.incrementPluginStopFailures();
          _stats.internalError(MessageFormatter.format("Failure during stop of leased plugin {}", candidateLeaseId, t));
          throw t;
        }
      }
    }
    return result;
  }


  /**
   * Stops a single leased plugin.  On server shutdown the lease is expired afterwards, unless the
   * plugin requires manual cleanup.
   * @param pluginDef         The PluginDef for the plugin that should be stopped.
   * @param pluginLeaseId     The lease of the plugin.
   * @param isServerShutdown  Whether the plugin is stopped as part of a server shutdown.
   */
  private boolean internalStopLeasedPlugin(PluginDef pluginDef, LeaseId pluginLeaseId, boolean isServerShutdown) {
    // Lease handling differs by case. If the stop throws, a plugin needing manual cleanup has its
    // lease failed and the error wrapped. On server shutdown without manual cleanup, the lease is
    // then expired: with TC_FAILURE and a false result after an error, or gracefully with the
    // result ANDed with the expiry result. Example: the stop succeeds and the expiry returns
    // false, so the result is false.
    LeaseMgr leaseMgr = PLUGIN_LEASE_MGR.get();
    boolean result = false;
    boolean requiresManualCleanup = false;
    Throwable throwable = null;
    try {
      result = _ssImpl.internalStopStartablePlugin(pluginDef, isServerShutdown, true);
    } catch (Throwable t) {
      throwable = t;
      try {
        LeaseInfo leaseInfo = leaseMgr.getLeaseInfo(pluginLeaseId);
        requiresManualCleanup = leaseInfo != null && failLeaseIfPluginRequiresManualCleanup(leaseMgr, leaseInfo, false);
      } catch (Throwable t2) {
        t.addSuppressed(t2);
      }
      if (requiresManualCleanup) {
        WrapperException newT = new WrapperException(
            "Failure during stop of leased plugin " + pluginDef.getName() + ", manual cleanup is required", t);
        throwable = newT;
        throw newT;
      } else {
        throw t;
      }
    } finally {
      if (isServerShutdown && !requiresManualCleanup) {
        try {
          if (throwable != null) {
            leaseMgr.expireLease(pluginLeaseId, LeaseTerminationReason.TC_FAILURE, throwable);
            //Something bad happened during stop.  There is a possibility that plugin is still
            //  running (although maybe corrupt).  Report failure.
            result = false;
          } else {
            result &= leaseMgr.expireLease(pluginLeaseId, LeaseTerminationReason.TC_GRACEFULTERMINATION.get());
          }
        } catch (final Throwable t) {
          // An expiry error is thrown only when the stop itself succeeded; otherwise it is
          // attached to the stop error, which is already propagating.
          if (throwable == null) {
            throw t;
          }
          throwable.addSuppressed(t);
        }
      }
    }
    return result;
  }

  /**
   * Reports the server holding the plugin's lease. A missing manager is warned about only at or
   * above NODAEMONS. The result is empty when no lease exists, the lease is not acquired, or its
   * failover state is Failed.
   */
  public Optional<String> getLeaseOwner(PluginDef pluginDef) {
    LeaseMgr leaseMgr = PLUGIN_LEASE_MGR.get();
    if (leaseMgr == null) {
      if (!_runlevel.isEarlier(_minimumRunlevel)) {
        PLLoggerCategory.PLUGIN_MGR.warn("Lease manager not available at runlevel {} during request for owner of {}",
            _runlevel, pluginDef.getName());
      }
      return null;
    }
    try {
      // getOnlyElement with a default returns null when no lease has the name and throws when more
      // than one does; the catch logs and rethrows that.
      LeaseId leaseId = Iterables.getOnlyElement(leaseMgr.getLeaseIdsForName(pluginDef.getName()), null);
      if (leaseId == null) {
        PLLoggerCategory.PLUGIN_MGR.warn("No lease found for plugin {}", pluginDef.getName());
        return Optional.empty();
      }
      LeaseInfo leaseInfo = leaseMgr.getLeaseInfo(leaseId);
      if (leaseInfo == null || leaseInfo.getAcquired() == null || Objects.equals(leaseInfo.getFailoverState(), FailoverState.TC_FAILED.get())) {
        // no owner is reported while the lease is not acquired or has failed
        return Optional.empty();
      } else {
        return Optional.ofNullable(leaseInfo.getOwner());
      }
    } catch (final Throwable t) {
      _stats.internalError(
          MessageFormatter.format("Failed to locate owner of leased plugin {}", pluginDef.getName(), t));
      throw t;
    }
  }

  /**
   * Unlike most callers, validateLeaseMgr(true) throws below NODAEMONS too. The result is false
   * when no lease exists or the lease's failover state is Failed.
   */
  public boolean isLeaseAvailableOrActive(PluginDef pluginDef) throws PluginException {
    LeaseMgr leaseMgr = validateLeaseMgr(true);
    LeaseId leaseId = getLeaseIdForName(leaseMgr, pluginDef.getName());
    if (leaseId == null) {
      return false;
    }
    LeaseInfo leaseInfo = leaseMgr.getLeaseInfo(leaseId);
    return leaseInfo != null && !Objects.equals(leaseInfo.getFailoverState(), FailoverState.TC_FAILED.get());
  }

  /**
   * Logging wrapper around leaseMgr.getLeaseIdsForName().
   *
   * @param leaseMgr - the lease manager
   * @param pluginName - the name of the plugin
   * @return lease ID
   */
  private LeaseId getLeaseIdForName(LeaseMgr leaseMgr, String pluginName) {
    // Returns null for no match and throws IllegalArgumentException when several leases share the
    // name. Runtime errors are recorded and rethrown, so callers need not log them again.
    try {
      return Iterables.getOnlyElement(leaseMgr.getLeaseIdsForName(pluginName), null);
    } catch (RuntimeException ex) {
      _stats.internalError(MessageFormatter.format("Unable to retrieve lease for plugin {}", pluginName, ex));
      throw ex;
    }
  }

  private List<LeaseInfo> getOwnedLeases(LeaseMgr leaseMgr, String targetServer) {
    try {
      // Lease-table errors are recorded with the target server and rethrown.
      return leaseMgr.getOwnedLeases(targetServer);
    } catch (Throwable t) {
      _stats.internalError(
          MessageFormatter.format("Unable to retrieve list of owned leases for server {}", targetServer, t));
      throw t;
    }
  }


  /**
   * Returns the startable plugin lease manager.  Below the minimum runlevel this returns null, or
   * throws if alwaysThrowIfNull is set.  At a sufficient runlevel a missing lease manager always throws.
   * @param alwaysThrowIfNull - true to throw instead of returning null below the minimum runlevel
   * @return leaseMgr - the lease manager, or null below the minimum runlevel
   */
  LeaseMgr validateLeaseMgr(boolean alwaysThrowIfNull) {
    // Example: at NODAEMONS or later a null manager always throws; below it, alwaysThrowIfNull
    // false returns null and true throws.
    LeaseMgr leaseMgr = null;
    if (isSufficientRunlevel()) {
      leaseMgr = PLUGIN_LEASE_MGR.get();
      if (leaseMgr == null) {
        throw new PluginException("Startable plugin lease manager unavailable.");
      }
    } else if (alwaysThrowIfNull) {
      throw new PluginException("Startable plugin lease manager unavailable.");
    }
    return leaseMgr;
  }

  private boolean isSufficientRunlevel() {
    return isSufficientRunlevel(_runlevel);
  }

  private boolean isSufficientRunlevel(Runlevel checkedRunlevel) {
    // Sufficient means not earlier than NODAEMONS; a null runlevel (before the first
    // enterRunlevel) is insufficient.
    return (checkedRunlevel != null && !_minimumRunlevel.isLater(checkedRunlevel));
  }

  // Returns the number of leases owned by this server and how many of their plugins are started.
  Pair<Integer, Integer> computeStartablePluginCounts() {
    PLLoggerCategory.PLUGIN.trace("****** computing startable plugin counts for node ******");

    try {
      Pair<Integer, Integer> result = null;
      // The pair stays null below NODAEMONS, where no lease manager is available.
      LeaseMgr leaseMgr = validateLeaseMgr(false);
      if (leaseMgr != null) {
        List<LeaseInfo> ownedLeases = leaseMgr.getOwnedLeases(PLDependencies.getEnvironment().getServerId());

        int runningPlugins = 0;
        for (LeaseInfo leaseInfo : ownedLeases) {
          PluginDef def = _ssImpl.getPluginDef(leaseInfo.getId().getName());
          // Only leases whose plugin definition is known and locally Started count as running. For
          // example, three owned leases with two started plugins yield (3, 2).
          if (def != null && _ssImpl.localGetStartablePluginState(def) == StartablePluginState.Started) {
            ++runningPlugins;
          }
        }
        result = new Pair<Integer, Integer>(ownedLeases.size(), runningPlugins);
      }
      return result;
    } catch (Throwable t) {
      _stats.internalError("Unable to update startable plugin statistics", t);
      throw t;
    }
  }


  @Override
  public void beforeEnterRunlevel(Runlevel runlevel) {
  }

  @Override
  public void afterEnterRunlevel(Runlevel runlevel) {
    // Plugins whose availability level has just been reached become eligible in
    // isAllowedToStartOnThisServer, so role servers ask the lease manager to re-check available
    // leases.
    _operationalRunlevel = runlevel;
    LeaseMgr leaseMgr = validateLeaseMgr(false);
    if (leaseMgr != null && _hasPluginRole) {
      leaseMgr.kickLeaseAvailability();
    }
  }

  @Override
  public void beforeLeaveRunlevel(Runlevel runlevel) {
    // Lowered as the transition begins, so availability checks already reject plugins that require
    // the level being left.
    _operationalRunlevel = runlevel.getNextLowest();
  }

  @Override
  public void afterLeaveRunlevel(Runlevel runlevel) {
  }

  @Override
  public int compareTo(InitTabCallback o) {
    // Returning 0 gives this callback no ordering relative to other InitTab callbacks.
    return 0;
  }

  @Override
  public List<ComponentInfo> getComponents(ComponentInfoSearchCriteria criteria) {
    // Below NODAEMONS no components are reported.
    LeaseMgr leaseMgr = validateLeaseMgr(false);
    if (leaseMgr != null) {
      return leaseMgr.getComponents(criteria, _componentFactory);
    } else {
      return Collections.emptyList();
    }
  }

  @Override
  public boolean completeFailedFailover(ComponentType componentType, String uniqueId) {
    // Any other component type returns false so another handler can complete it; for plugins the
    // result is true or an exception.
    if (componentType != ComponentType.STARTABLE_PLUGIN) {
      return false; // unknown component type, let another system handle completion
    }

    try {
      // The lease must exist and be in the Failed failover state before it is force-expired. Every
      // error is recorded and rethrown.
      LeaseMgr leaseMgr = validateLeaseMgr(true);
      LeaseInfo leaseInfo = leaseMgr.getLeaseInfoByComponentUniqueId(uniqueId);
      if (leaseInfo == null) {
        throw new IllegalArgumentException("Lease " + uniqueId + " does not exist");
      }
      if (!Objects.equals(leaseInfo.getFailoverState(), FailoverState.TC_FAILED.get())) {
        throw new IllegalStateException("Lease " + leaseInfo.getId() + " is not in the Failed failover state");
      }

      // A false result from the force-expire is reported as a missing lease.
      if (!cleanupAndReplaceExpiredLease(leaseMgr, leaseInfo, LeaseTerminationReason.TC_FAILEDFAILOVERCOMPLETION.get())) {
        throw new IllegalArgumentException("Lease " + leaseInfo + " does not exist");
      } else {
        return true;
      }
    } catch (final Throwable t) {
      _stats.internalError(MessageFormatter.format("Unable to cleanup failed plugin lease {}", uniqueId, t));
      throw t;
    }
  }

  @Override
  public boolean requestComponentTransfer(ComponentType componentType, String uniqueId, String targetOwner) {
    // Returns false only for other component types. For plugins it either records a transfer
    // request to the target owner and returns true, or throws.
    if (componentType != ComponentType.STARTABLE_PLUGIN) {
      return false; // unknown component type, let another system handle it
    }

    try {
      LeaseMgr leaseMgr = validateLeaseMgr(true);
      LeaseInfo leaseInfo = leaseMgr.getLeaseInfoByComponentUniqueId(uniqueId);
      if (leaseInfo == null) {
        throw new IllegalArgumentException("Lease " + uniqueId + " not found");
      }
      boolean requestCreated = leaseMgr.requestTransfer(leaseInfo.getId(), targetOwner).isPresent();
      if (!requestCreated) {
        throw new IllegalStateException("Unable to request " + leaseInfo.getId() + " transfer");
      }
      PLLoggerCategory.PLUGIN_MGR.info("Requested {} transfer from {} to {}", leaseInfo.getId(), leaseInfo.getOwner(), targetOwner);
    } catch (final Throwable t) {
      // With SLF4J's arrayFormat, the throwable as the last array element is carried as the
      // exception rather than filling a placeholder.
      _stats.internalError(MessageFormatter.arrayFormat("Unable to request {} component transfer to {}", new Object[]{uniqueId, targetOwner, t}));
      throw t;
    }
    return true;
  }

  @Override
  public void nodeFailed(String targetServer) {

    // A null target or this server's own id is rejected before any lease is touched.
    if (targetServer == null) {
      throw new NullPointerException("nodeFailed() called with null target server name");
    } else if (PLDependencies.getEnvironment().getServerId().equals(targetServer)) {
      throw new IllegalArgumentException("nodeFailed() called on self, target server name is " + targetServer);
    }

    LeaseMgr leaseMgr = validateLeaseMgr(true);
    if (leaseMgr != null) {
      // Each lease of the failed server is failed if its plugin needs manual cleanup, or
      // force-expired so it can be acquired again. A failure on one lease is logged and the loop
      // continues.
      for (LeaseInfo leaseInfo : getOwnedLeases(leaseMgr, targetServer)) {
        //Fail the lease if its plugin requires manual cleanup, otherwise force expire it.
        try {
          if (!failLeaseIfPluginRequiresManualCleanup(leaseMgr, leaseInfo, false)) {
            cleanupAndReplaceExpiredLease(leaseMgr, leaseInfo, LeaseTerminationReason.TC_MANUALFAILOVER.get());
          }
        } catch (final Throwable t) {
          _stats.internalError(MessageFormatter.format("Unable to cleanup failed plugin lease {}", leaseInfo.getId(), t));
        }
      }
    }
  }

  private boolean failLeaseIfPluginRequiresManualCleanup(LeaseMgr leaseMgr, LeaseInfo leaseInfo, boolean serverStartup) {
    LeaseId leaseId = leaseInfo.getId();

    // The failover plugin's node failure handler decides whether a manual restart is required;
    // serverStartup tells it the check comes from orphan cleanup at startup.
    boolean requiresManualCleanup = getFailoverPlugin().getNodeFailureHandler()
        .isManualRestartRequiredForStartablePlugin(leaseId.getName(), serverStartup);

    if (requiresManualCleanup) {
      // failLease returning false means the lease was already handled elsewhere. Only a successful
      // call counts toward orphan removals (at startup) or handled failures (otherwise).
      if (leaseMgr.failLease(leaseId, true)) { // mark lease as failed and release lease
        String cleanupServerId = PLDependencies.getEnvironment().getServerId();
        PLLoggerCategory.PLUGIN_MGR.info("Lease {} owned by {} placed in failed state by {}",
            leaseId, leaseInfo.getOwner(), cleanupServerId);
        if (serverStartup) {
          _stats.incrementOrphanLeasesRemoved();
        } else {
          _stats.incrementFailuresHandled();
        }
      } else {
        PLLoggerCategory.PLUGIN_MGR.trace("Lease cleanup already handled for lease {}", leaseId);
      }
    }

    // The result says whether manual cleanup is required, regardless of whether this call or
    // another server failed the lease.
    return requiresManualCleanup;
  }

  /**
   * Force expires a lease so that it can be replaced with a new lease.
   */
  @SuppressWarnings({"JavaDoc", "SameParameterValue"})
  private boolean cleanupAndReplaceExpiredLease(LeaseMgr leaseMgr, LeaseInfo leaseInfo, LeaseTerminationReason reason) {
    // The termination message names the previous owner, the plugin and this server. A false result
    // from forceExpireLease means the lease was already cleaned up, and false is returned without
    // counting.
    String cleanupServerId = PLDependencies.getEnvironment().getServerId();
    String leaseOwner = leaseInfo.getOwner();
    LeaseId leaseId = leaseInfo.getId();
    String pluginName = leaseId.getName();
    String reasonMsg = DisplayKey.get("Java.Plugin.FailedLeaseTermination", leaseOwner, pluginName, cleanupServerId);

    if (leaseMgr.forceExpireLease(leaseId, reason, reasonMsg)) {
      PLLoggerCategory.PLUGIN_MGR.info("Lease {} owned by {} expired by {}",
          leaseId, leaseOwner, cleanupServerId);
      _stats.incrementFailuresHandled();
      return true;
    } else {
      PLLoggerCategory.PLUGIN_MGR.trace("Lease cleanup already handled for lease {}", leaseId);
      return false;
    }
  }

  /**
   * Cleans up leases left over from a previous run of this server.
   */
  private void cleanupOrphanLeases(LeaseMgr leaseMgr) {
    // If we are clustered only cleanup our own leases
    boolean isClustered = _ssImpl.isClusteringEnabled();
    // getOwnedLeases() is called without a server argument. In clustered mode, leases owned by
    // other servers are skipped. Each remaining lease is failed if its plugin needs manual
    // cleanup, or else finished with TC_SERVERRESTART; per-lease errors are logged and skipped.
    String serverId = PLDependencies.getEnvironment().getServerId();
    PLLoggerCategory.PLUGIN_MGR.trace("Cleaning up residual active and expired leases for server {}", serverId);

    for (LeaseInfo leaseInfo : leaseMgr.getOwnedLeases()) {
      if (isClustered && !serverId.equals(leaseInfo.getOwner())) {
        continue;
      }
      try {
        if (!failLeaseIfPluginRequiresManualCleanup(leaseMgr, leaseInfo, true)) {
          cleanupDontReplaceExpiredLease(leaseMgr, leaseInfo, LeaseTerminationReason.TC_SERVERRESTART.get());
        }
      } catch (final Throwable t) {
        _stats.internalError(MessageFormatter.format("Unable to remove orphaned lease {}", leaseInfo.getId(), t));
      }
    }
  }

  /**
   * Just terminate an expired lease. Do not try to acquire a lease with the same name immediately.
   * If finishing the lease fails, the lease is deleted instead.
   */
  private void cleanupDontReplaceExpiredLease(LeaseMgr leaseMgr, LeaseInfo leaseInfo, LeaseTerminationReason reason) {
    LeaseId leaseId = leaseInfo.getId();
    String pluginName = leaseId.getName();

    String reasonMsg = DisplayKey.get("Java.Plugin.OrphanLeaseTermination", pluginName);
    // cleaned stays false when finishLease returns false or throws, and the finally block then
    // deletes the lease. An exception from finishLease still propagates after the deletion
    // attempt.
    boolean cleaned = false;
    try { // Try to finish lease (mark as terminated and release lock)
      cleaned = leaseMgr.finishLease(leaseId, reason, reasonMsg);
      if (cleaned) {
        PLLoggerCategory.PLUGIN_MGR.trace("Orphaned lease {} terminated by server restart.", leaseId);
        _stats.incrementOrphanLeasesRemoved();
      }
    } finally {
      // If finish fails, try forced lease deletion
      if (!cleaned && leaseMgr.deleteLease(leaseId, reason, true)) {
        PLLoggerCategory.PLUGIN_MGR.trace("Orphaned lease {} terminated by server restart.", leaseId);
      }
    }
  }

  @Override
  public ListenableFuture<Boolean> scheduleShutdown(final ShutdownOptions options) {
    // The planned-shutdown state is told whether the runlevel is below NODAEMONS. The runnable
    // hands the actual stopping to the single-thread executor so the caller receives a future
    // instead of blocking.
    return _plannedShutdown.scheduleShutdown(options, !isSufficientRunlevel(), new Runnable() {
      @Override
      public void run() {
        // A nonzero active count means an earlier planned-shutdown task is still running on the
        // pool.
        int activeCount = _executor.getActiveCount();
        if (activeCount > 0) {
          PLLoggerCategory.PLUGIN_MGR.warn(
              "Concurrent shutdown request(s) may be in progress.  Pool active count is {}",
              activeCount);
        }

        _executor.submit(new Runnable() {
          @Override
          public void run() {
            try {
              LeaseMgr leaseMgr = validateLeaseMgr(false);
              if (leaseMgr != null) {
                // Owned leases are paired with their plugin definitions and sorted: highest
                // availability level first, then by lease name. Example: A at a higher level and B
                // and C at the same lower level stop as A, B, C.
                Iterable<Pair<LeaseId, PluginDef>> pluginsToStop = FluentIterable
                    .from(leaseMgr.getOwnedLeases())
                    //query meta data for ordering sort keys
                    .transform(new Function<LeaseInfo, Pair<LeaseId, PluginDef>>() {
                      @Override
                      public Pair<LeaseId, PluginDef> apply(LeaseInfo input) {
                        return new Pair<LeaseId, PluginDef>(input.getId(), _ssImpl.getPluginDef(input.getId().getName()));
                      }
                    })
                    //highest availability level first, then by name
                    .toSortedSet(new Comparator<Pair<LeaseId, PluginDef>>() {
                      public int compare(Pair<LeaseId, PluginDef> one, Pair<LeaseId, PluginDef> two) {
                        return ComparisonChain.start()
                            .compare(one.getSecond().getAvailabilityLevel(), two.getSecond().getAvailabilityLevel(),
                                Ordering.natural().reverse())
                            .compare(one.getFirst().getName(), two.getFirst().getName())
                            .result();
                      }
                    });

                for (Pair<LeaseId, PluginDef> ref : pluginsToStop) {
                  try {
                    // Stopping as a server shutdown also expires each lease; one plugin's failure
                    // is counted and logged without halting the others.
                    internalStopLeasedPlugin(ref.getSecond(), ref.getFirst(), true);
                  } catch (final Throwable t) {
                    _stats.incrementPluginStopFailures();
                    _stats.internalError(
                        MessageFormatter.format("Failure during stop of leased plugin {} while performing planned shutdown.", ref.getFirst(), t));
                  }
                }
              } else {
                PLLoggerCategory.PLUGIN_MGR.trace("Runlevel decreased below operational level while planned shutdown was pending but not executed.");
              }

              // Readiness is signalled even when the lease manager was already gone, so the
              // shutdown can proceed.
              _plannedShutdown.notifyReadyForShutdown();
            } catch (final Throwable t) {
              _stats.internalError(
                  MessageFormatter.format("Unexpected exception while performing planned shutdown of startable plugins", t));
            }
          }
        });
      }
    });
  }

  @Override
  public void cancelShutdown() {
    // After a cancel, role servers ask the lease manager to re-check leases so plugins skipped
    // during the pending shutdown can start again.
    _plannedShutdown.cancelShutdown(new Runnable() {
      public void run() {
        LeaseMgr leaseMgr = validateLeaseMgr(false);
        if (leaseMgr != null && _hasPluginRole) {
          // not necessary to block waiting for a cancel
          leaseMgr.kickLeaseAvailability();
        }
      }
    });
  }

  @Override
  public boolean isReadyForShutdown() {
    return _plannedShutdown.isReadyForShutdown();
  }

  @Override
  public boolean isPlannedShutdownScheduled() {
    return _plannedShutdown.isPlannedShutdownScheduled();
  }

  @Override
  public void leasesAvailable(List<LeaseInfo> available) {
    // While a planned shutdown is scheduled, offered leases are ignored.
    if (_plannedShutdown.isPlannedShutdownScheduled()) {
      return; // new leases should not be acquired at planned shutdown.
    }
    // Only leases whose plugin is known, enabled, non-distributed, matches this server and is
    // allowed at the operational runlevel are passed to the strategy.
    List<LeaseInfo> leasesToStart = FluentIterable.from(available).filter(new Predicate<LeaseInfo>() {
      @Override
      public boolean apply(LeaseInfo input) {
        return isAllowedToStartOnThisServer(input.getId().getName());
      }
    }).toList();
    LeaseMgr leaseMgr = validateLeaseMgr(true);
    leaseMgr.getLoadBalancingManager().runAcquisitionStrategy(leasesToStart, new LoadBalancingManager.LeaseAcquisitor() {
      @Override
      public void acquire(LeaseInfo leaseInfo) {
        LeaseId pluginLeaseId = leaseInfo.getId();
        try {
          PluginDef pluginDef = _ssImpl.getPluginDef(pluginLeaseId.getName());
          // A lease that cannot be acquired is not renewed. Because this is not the startup
          // thread, a start failure fails the lease with delayed failover before being counted and
          // logged here, so other leases still start.
          internalStartLeasedPlugin(pluginDef, pluginLeaseId, true, false);
        } catch (Throwable t) {
          _stats.incrementPluginStartFailures();
          _stats.internalError(MessageFormatter.format("Failure during start of leased plugin {}", pluginLeaseId, t));
        }
      }
    });
  }

  @Override
  public boolean requestTransfer(LeaseInfo leaseInfo) {
    // Stops the plugin locally, then releases the lease for transfer. It returns true only when
    // transferLease succeeds; every error is recorded rather than thrown.
    boolean transferred = false;
    String pluginName = leaseInfo.getId().getName();

    _stats.incrementTransferRequestsReceived();
    try {
      final PluginDef pluginDef = _ssImpl.getPluginDef(pluginName);
      try {
        _ssImpl.internalStopStartablePlugin(pluginDef, true, false);
      } catch (Throwable t) {
        _stats.incrementPluginStopFailures();
        throw t;
      }
      LeaseMgr leaseMgr = PLUGIN_LEASE_MGR.get();
      transferred = leaseMgr.transferLease(leaseInfo.getId());
      if (!transferred) {
        _stats.internalError(
            MessageFormatter.arrayFormat("Unable to transfer lease {} for plugin {}.  Valid = {}",
                new Object[]{leaseInfo.getId(), pluginName, leaseMgr.isValid(leaseInfo.getId())}));
      } else {
        _stats.incrementTransfersProcessed();
      }
    } catch (Throwable t) {
      //reduce noise on stop failure
      if (t instanceof PluginException || t instanceof WrapperException) {
        _stats.internalError(MessageFormatter.arrayFormat("Unable to transfer lease {} for plugin {}.  Plugin failed to stop",
            new Object[]{leaseInfo.getId(), pluginName, t}));
      } else {
        _stats.internalError(
            MessageFormatter.arrayFormat("Unable to transfer lease {} for plugin {}", new Object[]{leaseInfo.getId(), pluginName, t}));
      }
    }
    return transferred;
  }

  @Override
  public boolean requestExpiration(LeaseInfo leaseInfo) {
    // Plugin leases never accept expiration requests: each one is logged and answered with false.
    String pluginName = leaseInfo.getId().getName();
    _stats.internalError(MessageFormatter.format(
        "Ignoring expire request for lease {} for plugin {}.  Expiration requests not supported for plugin leases.",
        leaseInfo.getId(),
        pluginName));
    return false;
  }


  @Override
  public void exceptionInBackgroundTask(String message, Throwable t) {
    _stats.internalError(message, t);
  }


  //////////////////////////////////////////////////////
  //    FailoverHandler callbacks.
  //////////////////////////////////////////////////////

  @Override
  public void completeFailover(LeaseInfo leaseInfo) {
    // Force-expires the lease with TC_AUTOMATICFAILOVER so it can be acquired again; errors are
    // logged, not rethrown, into the failover machinery.
    try {
      LeaseMgr leaseMgr = validateLeaseMgr(true);
      if (leaseMgr != null) {
        cleanupAndReplaceExpiredLease(leaseMgr, leaseInfo, LeaseTerminationReason.TC_AUTOMATICFAILOVER.get());
      }
    } catch (final Throwable t) {
      _stats.internalError(MessageFormatter.format("Unable to cleanup failed plugin lease {}", leaseInfo.getId(), t));
    }
  }

  @Override
  public void failoverFailed(LeaseInfo lease) {
  }

  @Override
  public FailoverHandlingResult callFailoverPlugin(LeaseInfo leaseInfo, FailoverState previousFailoverState) {
    // The failover plugin receives the plugin name and task information built from the lease and
    // its previous failover state.
    return getFailoverPlugin().handleStartablePluginFailover(leaseInfo.getId().getName(),
        LeaseUtil.createFailoverTaskInfo(leaseInfo, previousFailoverState));
  }

  @Override
  public int getFailoverTimeout() {
    return getFailoverPlugin().getFailoverTimeout();
  }

  @Override
  public void failoverException(Throwable t) {
    _stats.internalError("Exception during automatic failover handling", t);
  }

  @Override
  public void ownedLeaseExpired(LeaseInfo lease) {
    // The plugin is stopped as a server shutdown, so the stop path also tries to expire the lease
    // with a graceful or failure reason. Errors are counted and logged.
    LeaseId candidateLeaseId = lease.getId();
    try {
      PluginDef pluginDef = _ssImpl.getPluginDef(candidateLeaseId.getName());
      internalStopLeasedPlugin(pluginDef, candidateLeaseId, true);
    } catch (final Throwable t) {
      _stats.incrementPluginStopFailures();
      _stats.internalError(MessageFormatter.format("Failure during stop of leased plugin {}", candidateLeaseId, t));
    }
  }

  private BackgroundTaskFailoverPlugin getFailoverPlugin() {
    return PLDependencies.getPluginConfig().getPlugin(BackgroundTaskFailoverPlugin.class);
  }


  private boolean isAllowedToStartOnThisServer(String pluginName) {
    // Every condition must hold. For example, a plugin whose availability runlevel is later than
    // _operationalRunlevel is refused until afterEnterRunlevel raises that level.
    PluginDef pluginDef = _ssImpl.getPluginDef(pluginName);
    return pluginDef != null
        && pluginDef.isEnabled()
        && !pluginDef.isDistributed()
        && StartablePluginUtil.matchesServer(pluginDef)
        && !_operationalRunlevel.isEarlier(pluginDef.getAvailabilityLevel().getRunlevel());
  }

  /**
   * Adapts the lease manager's load balancing to the configured load-balancing plugin, falling
   * back to fixed behaviour when no plugin is given.
   */
  private class LoadBalancingHandlerImpl implements LoadBalancingHandler {
    @Override
    public LoadBalancingResult rebalance(final BackgroundTaskLoadBalancingPlugin plugin, final LoadBalancingContext context) {
      if (plugin != null) {
        try {
          // Rebalancing runs only while no planned shutdown is scheduled; otherwise the given
          // suspend-mode result is returned. Checked exceptions are wrapped in RuntimeException,
          // and unchecked ones pass through.
          return _plannedShutdown.executeIfShutdownNotScheduled(SUSPEND_MODE_RESULT, new Callable<LoadBalancingResult>() {
            @Override
            public LoadBalancingResult call() throws Exception {
              return plugin.rebalanceStartablePlugins(context);
            }
          });
        } catch (Exception ex) {
          Throwables.throwIfUnchecked(ex);
          throw new RuntimeException(ex);
        }
      } else {
        // Without a plugin, rebalancing is not repeated.
        return LoadBalancingResult.neverRepeat();
      }
    }

    @Override
    public List<ComponentInfo> selectToStartNow(BackgroundTaskLoadBalancingPlugin plugin, List<ComponentInfo> available, LoadBalancingContext context) {
      if (plugin != null) {
        return plugin.selectStartablePluginsToStartNow(available, context);
      } else {
        // Without a plugin, every available component is selected to start now.
        return available;
      }
    }

    @Override
    public boolean isAllowedToStartOnThisServer(ComponentInfo component) {
      // Component codes are lease names (see _componentFactory), so they can be used directly as
      // plugin names.
      return StartablePluginMgr.this.isAllowedToStartOnThisServer(component.getCode());
    }

    @Override
    public LeaseAwareComponentInfoFactory getComponentInfoFactory() {
      return _componentFactory;
    }

    @Override
    public void loadBalancingException(String message, Throwable t) {
      _stats.internalError(message, t);
    }
  }
}
