/*
 * Runs this server's message preprocessor by owning a lease manager and a
 * PreprocessorEventProcessor in volatile fields. It turns lease-manager callbacks, failover
 * callbacks and cluster Start/Stop messages into events queued on the processor, or into direct
 * node calls. start() must hold the run-level write lock and relies on setup(), which builds the
 * lease manager, the processor and LeaseMgrOps in that order and then deletes orphan leases.
 * stop() waits for the processor to end and marks the shutdown state ready. The
 * PlannedShutdownState is shared with the processor, and lease components are listed through an
 * anonymous component factory.
 */
package com.elnovio.pl.system.integration.messaging.preprocess;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Throwables;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.Service;
import com.elnovio.pl.system.cluster.ClusterChannel;
import com.elnovio.pl.system.cluster.ClusterMember;
import com.elnovio.pl.system.cluster.ClusterMessageListener;
import com.elnovio.pl.system.cluster.ComponentInfoSearchCriteria;
import com.elnovio.pl.system.cluster.DistributedComponent;
import com.elnovio.pl.system.dependency.ImInUrData;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.integration.messaging.config.DestinationConfig;
import com.elnovio.pl.system.integration.messaging.config.MessagingConfiguration;
import com.elnovio.pl.system.integration.messaging.config.PreprocessorNodeConfig;
import com.elnovio.pl.system.integration.messaging.dispatch.cluster.PreprocessorMessage;
import com.elnovio.pl.system.integration.messaging.dispatch.exceptions.DestinationInvalidException;
import com.elnovio.pl.system.integration.messaging.dispatch.exceptions.DestinationManagerUnavailableException;
import com.elnovio.pl.system.integration.messaging.dispatch.lease.LeaseEvent;
import com.elnovio.pl.system.integration.messaging.dispatch.lease.LeaseMgrOps;
import com.elnovio.pl.system.integration.messaging.dispatch.lease.PreprocessorLeaseSpec;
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
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.PlannedShutdownState;
import com.elnovio.pl.system.server.PlannedShutdownSupport;
import com.elnovio.pl.system.service.GWEnvironment;

import gw.api.system.PLConfigParameters;
import gw.api.system.cluster.BackgroundTaskFailoverPlugin;
import gw.api.system.cluster.BackgroundTaskLoadBalancingPlugin;
import gw.api.system.cluster.ComponentInfo;
import gw.api.system.cluster.ComponentType;
import gw.api.system.cluster.FailoverHandlingResult;
import gw.api.system.cluster.LoadBalancingContext;
import gw.api.system.cluster.LoadBalancingResult;
import gw.api.system.server.ShutdownOptions;
import gw.pl.logging.LoggerCategory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;

import typekey.FailoverState;
import typekey.LeaseTerminationReason;

/**
 * Preprocessor/Processor Management Server.  This is really a hub - create the threads for the various types of objects.
 */
@SuppressWarnings("UnstableApiUsage")
public class PreprocessorImpl implements Startable, MessagePreprocessor, PreprocessorInternal,
        DistributedComponent, PlannedShutdownSupport, LeaseMgrListener,
        ClusterMessageListener, FailoverHandler, ImInUrData {

  private static final Logger log = LoggerCategory.MESSAGING_PREPROCESSOR;

  /**
   * Set by setup() and nulled only by cleanupLeaseMgr(). Most readers copy it into a local before
   * the null check, so a concurrent clear cannot land between the check and the call.
   */
  private volatile LeaseMgr _leaseMgr;
  /**
   * Null before the first start and during a rebuild in setup(). processor() turns null into
   * PreprocessorUnavailableException, while stopNodes, stopNode and startNodes quietly do nothing.
   */
  private volatile PreprocessorEventProcessor _processor;
  /**
   * Assigned only in setup() and never cleared, so leaseops() returns null until the first setup;
   * cleanupOrphanLeases() checks for that.
   */
  private volatile LeaseMgrOps _leaseMgrOps;
  /**
   * Shared with the event processor through the shutdownstate() supplier, so the processor and the
   * lease listeners see the same scheduled-shutdown flag.
   */
  private final PlannedShutdownState _shutdownState;
  /**
   * Reset and registered with the management agent on every start(), and unregistered on stop().
   */
  private final PreprocessorMBean _statistics;

  /**
   * Package-private for tests; init() is the path that hands an instance to PLDependencies.
   */
  @VisibleForTesting
  PreprocessorImpl() {
    _shutdownState = new PlannedShutdownState();
    _statistics = PreprocessorMBean.create();
  }

  public static void init() {
    PLDependencies.setPreprocessor(new PreprocessorImpl());
  }

  //////////////////////////////  Config - external dependencies ///////////////////////////////

  protected String serviceName() {
    return "Preprocessor";
  }

  @VisibleForTesting
  protected String serverId() {
    return env().getServerId();
  }

  @VisibleForTesting
  protected LeaseMgr leasemgr() {
    // Copied to a local so the null check and the returned value refer to the same manager.
    // Callbacks that arrive after cleanup get PreprocessorUnavailableException instead of a
    // NullPointerException.
    LeaseMgr leaseMgr = _leaseMgr;
    if (leaseMgr == null) {
      throw new PreprocessorUnavailableException();
    }
    return leaseMgr;
  }

  @VisibleForTesting
  protected GWEnvironment env() {
    return PLDependencies.getEnvironment();
  }

  @VisibleForTesting
  protected ClusterChannel clusterChannel() {
    return ServerDependencies.getClusterChannel();
  }

  @VisibleForTesting
  protected LeaseMgrBuilder internalCreatePreprocessorLeaseMgr() {
    // Lease renewal is scaled by the poll interval; setup() adds leasePolling(true) before
    // building.
    return LeaseMgrBuilder.createPreprocessorLeaseMgr()
            .scaleRenewalByPollInterval(LeaseMgr.RENEWAL_UNITS, 1);
  }

  /**
   * Overridable to make testing simpler.
   */
  @VisibleForTesting
  public IMsgProcessorFactory factory() {
    // The returned factory casts its context to PreprocessorContext, so a context of any other
    // type fails with ClassCastException.
    return ctx -> PreprocessorDB.createProcessor(PreprocessorContext.class.cast(ctx));
  }

  /**
   * Delayed initialization, lazily created.
   */
  protected LeaseMgrOps leaseops() {
    // May return null before the first setup(), so callers that run early must check for null.
    return _leaseMgrOps;
  }

  protected PlannedShutdownState shutdownstate() {
    return _shutdownState;
  }

  @Override
  public PreprocessorMBean statistics() {
    return _statistics;
  }

  /**
   * Call when restarting the processor, so the statistics are fresh.
   */
  @Override
  public void resetStatistics() {
    _statistics.reset();
  }

  @Override
  @VisibleForTesting
  public void cleanup() {
    // Listeners are removed first so no new lease or cluster events are queued while running
    // leases are finished. cleanupLeaseMgr() then shuts the manager down only if _processor is
    // null, which cleanup() itself does not arrange.
    unregisterLeaseMgrListener();
    unregisterChannelMsgListener();

    PreprocessorEventProcessor processor = _processor;
    if (processor != null) {
      processor.finishAllLeases();
    }

    cleanupLeaseMgr();
  }

  //////////////////////////////  Methods and instance members ///////////////////////////////

  @VisibleForTesting
  protected boolean isClustered() {
    return PLConfigParameters.ClusteringEnabled.getValue();
  }

  @VisibleForTesting
  boolean isAllowedToStart(Integer destId) {
    // Reads _processor directly without the null guard, so it is only usable after setup().
    return _processor.isAllowedToStart(destId);
  }

  /**
   * Initialize the processor that runs the main service loop for this server, if not already done.
   */
  protected PreprocessorEventProcessor setup() {
    // A rebuild happens only with no processor or a TERMINATED one. A processor in FAILED state is
    // kept and returned unchanged.
    if (_processor == null || _processor.state() == Service.State.TERMINATED) {
      // A terminated processor is cleared first, because this step shuts down a leftover lease
      // manager only while _processor is null (see the guard in cleanupLeaseMgr).
      _processor = null;
      cleanupLeaseMgr();
      // Built before the processor and LeaseMgrOps, whose suppliers reach it through leasemgr().
      // It must also exist before cleanupOrphanLeases(), which uses it through leaseops().
      _leaseMgr = internalCreatePreprocessorLeaseMgr()
              .config(cb -> cb.leasePolling(true))
              .build();
      _processor = createEventProcessor();
      _leaseMgrOps = new LeaseMgrOps(this::leasemgr, this::env);
      // Runs before the load balancing and failover managers are started below, so they begin from
      // a lease table with obsolete and leftover owned leases removed.
      cleanupOrphanLeases();
      // With no configured destinations, this instance is not registered as a lease listener and
      // neither manager is started, so leasesAvailable() and the failover callbacks are never
      // wired up.
      if (_processor.hasConfiguredDestinations()) {
        leasemgr().startLoadBalancingManager(new LoadBalancingHandlerImpl());
        leasemgr().registerListener(this);
        leasemgr().startFailoverManager(this);
      }
    }
    return _processor;
  }

  /**
   * Load balancing handler: delegates to the load balancing plugin unless a shutdown is scheduled.
   */
  private class LoadBalancingHandlerImpl implements LoadBalancingHandler {
    @Override
    public LoadBalancingResult rebalance(final BackgroundTaskLoadBalancingPlugin plugin, final LoadBalancingContext context) {
      // With no plugin, rebalancing reports neverRepeat instead of running.
      if (plugin != null) {
        try {
          // While a planned shutdown is scheduled, the suspend-mode result is returned without
          // calling the plugin. Unchecked exceptions from the plugin are rethrown as they are, and
          // checked ones are wrapped in RuntimeException.
          return shutdownstate().executeIfShutdownNotScheduled(getLoadBalancingSuspendedResult(),
                  () -> plugin.rebalanceMessageProcessors(context));
        } catch (Exception e) {
          Throwables.throwIfUnchecked(e);
          throw new RuntimeException(e);
        }
      } else {
        return LoadBalancingResult.neverRepeat();
      }
    }

    @Override
    public List<ComponentInfo> selectToStartNow(BackgroundTaskLoadBalancingPlugin plugin, List<ComponentInfo> available,
                                                LoadBalancingContext context) {
      if (plugin != null) {
        // With no plugin, every available component may start immediately.
        return plugin.selectMessageProcessorsToStartNow(available, context);
      } else {
        return available;
      }
    }

    @Override
    public boolean isAllowedToStartOnThisServer(ComponentInfo component) {
      // A component may start here only if its lease's destination is configured on this server;
      // processor() throws when no processor is set.
      return processor().hasConfiguredDestination(PreprocessorLeaseSpec.parseLease(component).getDestId());
    }

    @Override
    public LeaseAwareComponentInfoFactory getComponentInfoFactory() {
      return _componentFactory;
    }

    @Override
    public void loadBalancingException(String message, Throwable t) {
      log.error(message, t);
    }

    @VisibleForTesting
    protected LoadBalancingResult getLoadBalancingSuspendedResult() {
      // Overridable so tests can supply a different suspend result.
      return LoadBalancingHandler.SUSPEND_MODE_RESULT;
    }
  }

  /**
   * Iterate over the leases we know of, and release any orphaned leases.
   */
  @Override
  @VisibleForTesting
  public void cleanupOrphanLeases() {
    // Before the first setup() there are no lease ops and nothing to clean.
    if (leaseops() == null) {
      return;
    }

    // First pass over every known lease. A lease whose destination is missing or has no
    // distributed processing config is force-deleted with TC_SERVERRESTART. A lease whose
    // destination cannot be parsed is deleted with TC_FAILURE. Leases for valid destinations are
    // left alone.
    for (LeaseInfo leaseInfo : leaseops().getAllLeases()) {
      LeaseTerminationReason terminationReason;
      try {
        PreprocessorLeaseSpec leaseSpec = PreprocessorLeaseSpec.parseLease(leaseInfo);
        if (isValidDistributedDestination(leaseSpec.getDestId())) {
          terminationReason = null;
        } else {
          terminationReason = LeaseTerminationReason.TC_SERVERRESTART;
        }
      } catch (DestinationInvalidException e) {
        log.warn("Invalid lease {}", leaseInfo, e);
        terminationReason = LeaseTerminationReason.TC_FAILURE;
      }
      if (terminationReason != null) {
        log.info("Removing obsolete lease {}", leaseInfo);
        leaseops().forcefullyDeleteLease(leaseInfo.getId(), terminationReason);
      }
    }

    // Clustered servers touch only their own leases. Without clustering, every owned lease is
    // expired, whoever the recorded owner is.
    List<LeaseInfo> ownedLeases = isClustered() ? leaseops().getMyOwnedLeases() : leaseops().getAllOwnedLeases();
    //Under normal circumstances all these leases must be over already, but in case of a hard shutdown
    // they will hang around for some time, so immediately expire them
    for (LeaseInfo lease : ownedLeases) {
      // Leases that survived the first pass parsed successfully, so this parse is expected to
      // succeed.
      PreprocessorLeaseSpec leaseSpec = PreprocessorLeaseSpec.parseLease(lease);
      log.debug("Expiring active lease for node: {}-{} {}", leaseSpec.getDestId(), leaseSpec.getNodeId(), lease);
      leaseops().expireLease(lease.getId(), LeaseTerminationReason.TC_SERVERRESTART, "Server lease cleanup", !isClustered());
    }
  }

  boolean isValidDistributedDestination(int destId) {
    // Valid only when the destination exists and carries a distributed processing config. For
    // example, an id absent from the messaging configuration gives null and therefore false.
    DestinationConfig dest = PLDependencies.getMessagingConfiguration().getDestination(destId);
    return dest != null && dest.getDistributedMessageProcessingConfig() != null;
  }

  /**
   * Get ready for a fresh restart if we hit a terminator.
   */
  protected void cleanupLeaseMgr() {
    LeaseMgr leaseMgr = _leaseMgr;
    // A live processor keeps its lease manager; only an orphaned manager left with no processor is
    // shut down.
    if (_processor == null && leaseMgr != null) {
      unregisterLeaseMgrListener();
      try {
        leaseMgr.shutdown();
      } catch (Exception e) {
        log.warn("cleanupLeaseMgr", e);
      } finally {
        // Cleared in finally, so even a failed shutdown leaves the field null and the next setup()
        // builds a new manager.
        _leaseMgr = null;
      }
    }
  }

  /**
   * Cleanup for lease mgr listener - may have already shutdown.
   */
  protected void unregisterLeaseMgrListener() {
    LeaseMgr leaseMgr = _leaseMgr;
    if (leaseMgr != null) {
      try {
        // Failures are logged and swallowed so the cleanup steps that follow still run.
        leaseMgr.unregisterListener(this);
      } catch (Exception e) {
        log.warn("unregisterLeaseMgrListener", e);
      }
    }
  }

  /**
   * Overridable to make testing simpler.
   */
  protected PreprocessorEventProcessor createEventProcessor() {
    // Passes suppliers rather than values, so the processor always reaches the current lease
    // manager and gets PreprocessorUnavailableException once it has been cleared.
    return new PreprocessorEventProcessor(this::leasemgr, this::env,
            this::statistics, this::factory, this::shutdownstate);
  }

  private PreprocessorEventProcessor processor() {
    PreprocessorEventProcessor processor = _processor;
    // Used by listener and management paths, which must fail loudly rather than silently skip
    // work.
    if (processor == null) {
      // The processor is not set, either we haven't started yet or we have stopped; use the not-running exception
      throw new PreprocessorUnavailableException();
    }
    return processor;
  }

  ///////////////////////////////////////// Enumeration support ///////////////////////////////////////////

  /**
   * Component factory for leases: lease<->name, lease<->code conversions
   */
  private final LeaseAwareComponentInfoFactory _componentFactory = new LeaseAwareComponentInfoFactory() {
    @Override
    public ComponentType getComponentType() {
      return ComponentType.MESSAGE_PREPROCESSOR;
    }

    @Override
    protected String getComponentCode(LeaseId leaseId) {
      // Unlike getComponentName, a lease that cannot be parsed is not caught here, so the parse
      // exception propagates.
      return PreprocessorLeaseSpec.parseLease(leaseId).toCode();
    }

    @Override
    protected String getComponentName(final LeaseId leaseId) {
      try {
        // When the destination id cannot be parsed, the raw lease name is shown instead of
        // failing.
        return PreprocessorLeaseSpec.parseLease(leaseId).getDisplayName();
      } catch (DestinationInvalidException e) {
        log.error("Cannot parse destination ID from {}", leaseId, e);
        return leaseId.getName();
      }
    }

    @Override
    protected Map<String, String> getExpectedComponents() {
      // One entry per expected node. A destination whose node config reports 3 nodes yields node
      // ids 0, 1 and 2, each keyed by its lease code. Destinations without a node config add
      // nothing.
      Map<String, String> codeNames = new HashMap<>();
      MessagingConfiguration msgConfig = PLDependencies.getMessagingConfiguration();
      for (DestinationConfig dest : PLDependencies.getMessagingConfiguration().getDestinations()) {
        PreprocessorNodeConfig nodeCfg = msgConfig.getPreprocessorConfig().getNodeConfig(dest.getDestID());
        if (nodeCfg != null) {
          for (int i = 0; i < nodeCfg.getNodes(); i++) {
            PreprocessorLeaseSpec lease = PreprocessorLeaseSpec.leasebuilder()
                    .withDestId(dest.getDestID())
                    .withNodeId(i)
                    .build();
            codeNames.put(lease.toCode(), lease.getName());
          }
        }
      }
      return codeNames;
    }
  };

  @Override
  public List<ComponentInfo> getComponents(ComponentInfoSearchCriteria criteria) {
    LeaseMgr leaseMgr = _leaseMgr;
    if (leaseMgr != null) {
      // Uses the live manager when one exists.
      return _leaseMgr.getComponents(criteria, _componentFactory);
    } else {
      // Without a live manager, a throwaway one with polling off answers the query and is shut
      // down in finally, even if the query throws.
      LeaseMgr tmpLeaseMgr = createTmpLeaseMgr();
      try {
        return tmpLeaseMgr.getComponents(criteria, _componentFactory);
      } finally {
        tmpLeaseMgr.shutdown();
      }
    }
  }

  @Override
  public boolean completeFailedFailover(ComponentType componentType, String uniqueId) {
    // Other component types are declined with false and nothing is done.
    if (componentType != ComponentType.MESSAGE_PREPROCESSOR) {
      return false;
    }
    // manually expire a lease in Failed state

    LeaseInfo leaseInfo = leasemgr().getLeaseInfoByComponentUniqueId(uniqueId);
    // A missing lease, one not in the Failed state, and a forced expiry that reports failure each
    // throw. The first and third use the same "does not exist" message.
    if (leaseInfo == null) {
      throw new IllegalArgumentException("Lease " + uniqueId + " does not exist");
    } else if (!Objects.equals(leaseInfo.getFailoverState(), FailoverState.TC_FAILED)) {
      throw new IllegalStateException("Lease " + leaseInfo.getId() + " is not in the Failed failover state");
    } else if (!leasemgr().forceExpireLease(leaseInfo.getId(), LeaseTerminationReason.TC_FAILEDFAILOVERCOMPLETION,
            "Manual intervention")) {
      throw new IllegalArgumentException("Lease " + uniqueId + " does not exist");
    } else {
      // After expiry, nodes for that destination are started locally or cluster-wide, so its work
      // resumes elsewhere.
      startAllNodes(PreprocessorLeaseSpec.parseLease(leaseInfo).getDestId());
      log.warn("Manual failover: expired {} by request", leaseInfo.getId());
    }
    return true;
  }

  @Override
  public boolean requestComponentTransfer(ComponentType componentType, String uniqueId, String targetOwner) {
    if (componentType != ComponentType.MESSAGE_PREPROCESSOR) {
      return false;
    }
    // request an active lease transfer to a given server

    LeaseInfo leaseInfo = leasemgr().getLeaseInfoByComponentUniqueId(uniqueId);
    if (leaseInfo == null) {
      throw new IllegalArgumentException("Lease " + uniqueId + " does not exist");
    }
    // An empty Optional from requestTransfer means no transfer request was created, which is
    // reported as IllegalStateException.
    boolean requestCreated = leasemgr().requestTransfer(leaseInfo.getId(), targetOwner).isPresent();
    if (!requestCreated) {
      throw new IllegalStateException("Unable to request " + leaseInfo.getId() + " transfer");
    }
    log.info("Requested {} transfer from {} to {}", leaseInfo.getId(), leaseInfo.getOwner(), targetOwner);
    return true;
  }

  /**
   * Handle the failure of a node.
   */
  @Override
  public void nodeFailed(String serverId) {
    // Each lease owned by the failed server is force-expired. Only leases whose expiry succeeds
    // are logged and have their destination's nodes started again.
    leasemgr().getOwnedLeases(serverId)
            .stream()
            .filter((lease) -> leasemgr().forceExpireLease(lease.getId(), LeaseTerminationReason.TC_FAILURE, "Node failover"))
            .forEach((lease) -> {
              log.warn("Node failed: node {} expired lease {}", serverId, lease);
              startAllNodes(PreprocessorLeaseSpec.parseLease(lease).getDestId());
            });
  }

  private LeaseMgr createTmpLeaseMgr() {
    // Polling is off because this manager only answers one component listing before being shut
    // down.
    return LeaseMgrBuilder
            .createPreprocessorLeaseMgr()
            .config(cb -> cb.leasePolling(false))
            .build();
  }

  ////////////////////////////////////////// Lease manager listeners ////////////////////////////////////////

  /**
   * Tell the central thread to start leases.
   */
  @Override
  public void leasesAvailable(final List<LeaseInfo> available) {
    log.debug("Listener: leasesAvailable: {}", available);
    // While a planned shutdown is scheduled, every offered lease is ignored.
    if (_shutdownState.isPlannedShutdownScheduled()) {
      log.info("Listener: do not acquire new leases, because a shutdown is scheduled");
      return;
    }

    LoadBalancingManager loadBalancingManager = leasemgr().getLoadBalancingManager();
    List<LeaseInfo> canBeAcquired = new ArrayList<>();
    // Leases the processor may not acquire are skipped, and those the load balancer says must be
    // taken now each get their own AVAILABLE event. For example, three offers with one disallowed,
    // one mandatory and one optional give one AVAILABLE event plus one AVAILABLE_FOR_SELECTION
    // event holding one lease.
    for (LeaseInfo lease : available) {
      if (!processor().isAllowedToAcquire(lease.getId())) {
        continue;
      }

      if (loadBalancingManager.mustLeaseBeAcquiredNow(lease)) {
        addChangeEvent(lease, LeaseEvent.LeaseChangeType.AVAILABLE);
      } else {
        canBeAcquired.add(lease);
      }
    }

    if (!canBeAcquired.isEmpty()) {
      // The optional leases go in a single batch so the processor can choose among them together.
      processor().queueEvent(
              LeaseEvent.createChangeEvent()
                      .withType(LeaseEvent.LeaseChangeType.AVAILABLE_FOR_SELECTION)
                      .withLeaseInfoList(canBeAcquired)
                      .build());
    }
  }

  /**
   * Tell the central thread to transfer a lease.
   */
  @Override
  public boolean requestTransfer(LeaseInfo leaseInfo) {
    log.info("Listener: requestTransfer: {}", leaseInfo);
    // Only queues a TRANSFER event and returns false; the work is left to whatever consumes the
    // processor's queue.
    addChangeEvent(leaseInfo, LeaseEvent.LeaseChangeType.TRANSFER);
    return false;
  }

  /**
   * Tell the central thread to expire a lease.
   */
  @Override
  public boolean requestExpiration(LeaseInfo leaseInfo) {
    log.info("Listener: requestExpiration: {}", leaseInfo);
    // Only queues an EXPIRE event and returns false, in the same way as requestTransfer.
    addChangeEvent(leaseInfo, LeaseEvent.LeaseChangeType.EXPIRE);
    return false;
  }

  /**
   * Log the exception.
   */
  @Override
  public void exceptionInBackgroundTask(String message, Throwable t) {
    log.error(message, t);
  }

  /**
   * Register a change event with the queue.
   */
  private void addChangeEvent(final LeaseInfo lease, final LeaseEvent.LeaseChangeType type) {
    // The event carries the lease's current owner. processor() throws if no processor is set, so
    // events cannot be queued after a stop that cleared it.
    processor().queueEvent(
            LeaseEvent.createChangeEvent()
                    .withOwner(lease.getOwner())
                    .withType(type)
                    .withLeaseInfo(lease)
                    .build());
  }

  //////////////////////////////////////////// Cluster Message Handling //////////////////////////////////////////////

  /**
   * It's a one chance thing - there isn't a check to determine whether the message succeeded or not.
   */
  @Override
  public void startAllNodes(int destId) {
    // Without clustering the local nodes start directly. Otherwise a Start message is broadcast
    // and each receiving member runs startNodes via receive().
    if (!isClustered()) {
      startNodes(destId);
    } else {
      clusterChannel().send(PreprocessorMessage.createMessage()
              .withAction(PreprocessorMessage.Action.Start)
              .withDestId(destId)
              .withMsg("startAllNodesClusterWide")
              .build());
    }
  }

  /**
   * It's a one chance thing - there isn't a check to determine whether the message succeeded or not.
   */
  @Override
  public void stopAllNodes(int destId) {
    // Mirrors startAllNodes with a Stop message; members without a processor ignore it.
    if (!isClustered()) {
      stopNodes(destId);
    } else {
      clusterChannel().send(PreprocessorMessage.createMessage()
              .withAction(PreprocessorMessage.Action.Stop)
              .withDestId(destId)
              .withMsg("stopAllNodesClusterWide")
              .build());
    }
  }

  @Override
  public void receive(Object object, ClusterMember source) {
    try {
      // A payload of any other type throws ClassCastException, which is caught below with every
      // other Throwable and logged, so no error leaves the listener.
      PreprocessorMessage msg = PreprocessorMessage.class.cast(object);
      switch (msg.getAction()) {
        case Start:
          startNodes(msg.getDestId());
          break;
        case Stop:
          stopNodes(msg.getDestId());
          break;
        default:
          // The UnsupportedOperationException is created only to put a stack trace in the log.
          log.error("Unknown message received: {} -> {}", source, object, new UnsupportedOperationException());
      }
    } catch (Throwable t) {
      log.error("receive", t);
    }
  }

  private void registerChannelMsgListener() {
    // Registered only from start(), after the processor is running, so Start and Stop messages
    // find a processor.
    clusterChannel().registerMessageListener(PreprocessorMessage.class, this);
  }

  private void unregisterChannelMsgListener() {
    try {
      // Errors are logged, not thrown, so stop() and cleanup() continue.
      clusterChannel().unregisterMessageListener(this);
    } catch (Exception e) {
      log.error("unregisterChannelMsgListener", e);
    }
  }

  ////////////////////////////////////////// FailoverHandler methods  ////////////////////////////////////////

  /**
   * Expire the given lease.
   */
  @Override
  public void completeFailover(LeaseInfo lease) {
    // The warning is logged only when the forced expiry reports success.
    if (leasemgr().forceExpireLease(lease.getId(), LeaseTerminationReason.TC_AUTOMATICFAILOVER, "Automatic failover")) {
      log.warn("Automatic failover: expired {}", lease.getId());
    }
  }

  /**
   * Handle unlikely problems.
   */
  @Override
  public void failoverFailed(LeaseInfo lease) {
    log.error("Failover failure in lease: {}", lease);
  }

  /**
   * Business as usual: pass execution to the plug-in implementation by the lease property.
   */
  @Override
  public FailoverHandlingResult callFailoverPlugin(LeaseInfo leaseInfo, FailoverState previousFailoverState) {
    PreprocessorLeaseSpec leaseSpec;
    try {
      // A lease that cannot be parsed is deleted and reported as handled, so the plugin is never
      // asked about it.
      leaseSpec = PreprocessorLeaseSpec.parseLease(leaseInfo);
    } catch (DestinationInvalidException e) {
      log.warn("{} has a bad node id and will be deleted", leaseInfo.getId());
      leasemgr().deleteLease(leaseInfo.getId(), LeaseTerminationReason.TC_FAILURE, true);
      return FailoverHandlingResult.handled();
    }
    // The plugin decides using the destination id, the node id and task info built from the lease
    // and its previous failover state.
    return getFailoverPlugin()
            .handlePreprocessorNodeFailover(
                    leaseSpec.getDestId(),
            leaseSpec.getNodeId(),
                    LeaseUtil.createFailoverTaskInfo(leaseInfo, previousFailoverState));
  }

  @Override
  public int getFailoverTimeout() {
    // Throws IllegalStateException when no failover plugin is configured.
    return getFailoverPlugin().getFailoverTimeout();
  }

  @Override
  public void failoverException(Throwable t) {
    log.error("Exception during automatic failover handling", t);
  }

  @Override
  public void ownedLeaseExpired(LeaseInfo leaseInfo) {
    // The local node is stopped before the lease is expired with TC_FAILURE. A failed expiry is
    // only logged.
    PreprocessorLeaseSpec leaseSpec = PreprocessorLeaseSpec.parseLease(leaseInfo);
    stopNode(leaseSpec.getDestId(), leaseSpec.getNodeId());
    if (!leaseops().expireLease(
            leaseInfo.getId(), LeaseTerminationReason.TC_FAILURE,
            "Owned lease was expired")) {
      log.error("Unable to expire lease: {}", leaseInfo);
    }
  }

  BackgroundTaskFailoverPlugin getFailoverPlugin() {
    // Both failover handling and the failover timeout require this plugin.
    BackgroundTaskFailoverPlugin plugin = PLDependencies.getPluginConfig().getPlugin(BackgroundTaskFailoverPlugin.class);
    if (plugin == null) {
      throw new IllegalStateException("BackgroundTaskFailoverPlugin is required");
    }
    return plugin;
  }

  ////////////////////////////////////// public methods ///////////////////////////////////////////

  public void stopNodes(int destId) {
    // Does nothing when no processor exists, unlike stopAllNodes(), which throws through
    // processor().
    PreprocessorEventProcessor preprocessor = _processor;
    if (preprocessor != null) {
      preprocessor.stopNodes(destId);
    }
  }

  public void stopNode(int destId, int nodeid) {
    PreprocessorEventProcessor preprocessor = _processor;
    if (preprocessor != null) {
      preprocessor.stopNode(destId, nodeid);
    }
  }

  public void startNodes(int destId) {
    PreprocessorEventProcessor preprocessor = _processor;
    if (preprocessor != null) {
      preprocessor.startNodes(destId);
    }
  }

  @Override
  public void stopAllNodes() {
    processor().stopAllNodes();
  }

  ////////////////////////////////////////// Startable methods ////////////////////////////////////////

  @Override
  public void start() throws Exception {
    // start() and stop() may only run while the current thread holds the run-level write lock.
    InitTab.getInstance().checkRunLevelWriteLockIsHeldByCurrentThread();

    // An instance that is already running ignores the call, and one that is starting waits for
    // that start instead of beginning another.
    if (isRunning()) {
      // ignore
      return;
    } else if (isStarting()) {
      // another start is in progress, wait for it to finish
      awaitRunning();
      return;
    }

    log.info("Starting Messaging Request Processing Manager");

    // setup() returns the existing processor unless there is none or it has terminated.
    _processor = setup();
    processor().startAsync();
    awaitRunning();

    processor().checkStarted();

    // Done after the processor reports running, so cluster Start and Stop messages cannot reach a
    // processor that is not ready.
    registerChannelMsgListener();

    // Statistics are cleared before the bean is registered, so each start reports from zero.
    resetStatistics();
    ServerDependencies.getManagementAgent().registerBean(_statistics);
  }

  private void awaitRunning() {
    try {
      // Waits 5 LeaseMgr.SHUTDOWN_UNITS for the processor to run; a timeout surfaces as
      // DestinationManagerUnavailableException.
      processor().awaitRunning(5, LeaseMgr.SHUTDOWN_UNITS);
    } catch (TimeoutException e) {
      throw new DestinationManagerUnavailableException(e);
    }
  }

  @Override
  public void stop() throws Exception {
    InitTab.getInstance().checkRunLevelWriteLockIsHeldByCurrentThread();

    // Never set up, so there is nothing to stop.
    if (_processor == null) {
      return;
    }

    log.info("Stopping Messaging Request Processing Manager");

    // Cluster messages are cut off first so no Start can reach the processor while it stops.
    unregisterChannelMsgListener();

    // stopAsync is requested only from the running state.
    if (processor().isRunning()) {
      processor().stopAsync();
    }

    // Blocks for up to two minutes unless the processor is already terminated or failed.
    if (!isTerminated()) {
      awaitTerminated(processor());
    }

    // Should have terminated or failed by now, if not throw an error
    processor().checkTerminated();

    // isTerminated() is also true for FAILED, so a failed processor still marks the shutdown state
    // ready.
    if (isTerminated()) {
      _shutdownState.notifyReadyForShutdown();
    }

    ServerDependencies.getManagementAgent().unregisterBean(_statistics);
  }

  /**
   * This doesn't synchronize.
   */
  @Override
  public boolean isRunning() {
    return _processor != null && processor().isRunning();
  }

  boolean isStarting() {
    return _processor != null && processor().state().compareTo(Service.State.STARTING) == 0;
  }

  boolean isStopping() {
    return _processor != null && processor().state().compareTo(Service.State.STOPPING) == 0;
  }

  boolean isTerminated() {
    // With Guava's state order NEW, STARTING, RUNNING, STOPPING, TERMINATED, FAILED, the >= test
    // accepts both TERMINATED and FAILED.
    return _processor != null && processor().state().compareTo(Service.State.TERMINATED) >= 0;
  }

  /**
   * Blocks stop until the thread terminates.
   */
  private void awaitTerminated(PreprocessorEventProcessor processor) {
    try {
      // A timeout is rethrown as PreprocessorUnavailableException and aborts stop() before
      // checkTerminated().
      processor.awaitTerminated(2, TimeUnit.MINUTES);
    } catch (TimeoutException e) {
      throw new PreprocessorUnavailableException(e);
    }
  }

  ////////////////////////////////////////// PlannedShutdown methods ////////////////////////////////////////

  @Override
  public ListenableFuture<Boolean> scheduleShutdown(ShutdownOptions options) {
    // Counts as stopped with no processor or one that is TERMINATED or FAILED. The callback queues
    // a PREPARE_FOR_PLANNED_SHUTDOWN event on the processor.
    boolean stopped = _processor == null
            || _processor.state() == Service.State.TERMINATED
            || _processor.state() == Service.State.FAILED;
    return _shutdownState.scheduleShutdown(options, stopped, () -> {
      assert _processor != null;
      _processor.queueEvent(
              LeaseEvent.createChangeEvent()
                      .withType(LeaseEvent.LeaseChangeType.PREPARE_FOR_PLANNED_SHUTDOWN)
                      .build());
    });
  }

  @Override
  public void cancelShutdown() {
    // leasesAvailable() dropped every offer while the shutdown was scheduled. The cancel callback
    // calls kickLeaseAvailability on the lease manager when one exists.
    _shutdownState.cancelShutdown(() -> {
      LeaseMgr leaseMgr = _leaseMgr;
      if (leaseMgr != null) {
        _leaseMgr.kickLeaseAvailability();
      }
    });
  }

  @Override
  public boolean isReadyForShutdown() {
    return _shutdownState.isReadyForShutdown();
  }

  @Override
  public boolean isPlannedShutdownScheduled() {
    return _shutdownState.isPlannedShutdownScheduled();
  }

  ////////////////////////////////////// management support ///////////////////////////////////////////

  @Override
  public Collection<PreprocessorLeaseSpec> getRunningNodeDescriptors() {
    // These management queries go through processor() and throw PreprocessorUnavailableException
    // when the preprocessor is not set up.
    return processor().getRunningNodesDescriptors();
  }

  @Override
  public Collection<PreprocessorNode> getRunningNodes() {
    return processor().getRunningNodes();
  }

  @Override
  public Collection<LeaseId> getRunningLeases() {
    return processor().getRunningLeases();
  }

  @Override
  public String nodeStatusJson() {
    return processor().nodeStatusJson();
  }
}
