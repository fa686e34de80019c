package com.elnovio.pl.system.integration.messaging.dispatch;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.Service;
import com.elnovio.pl.system.cluster.AcceptsForwardedCalls;
import com.elnovio.pl.system.cluster.ClusterChannel;
import com.elnovio.pl.system.cluster.ClusterMember;
import com.elnovio.pl.system.cluster.ClusterMessageListener;
import com.elnovio.pl.system.cluster.ComponentInfoSearchCriteria;
import com.elnovio.pl.system.cluster.DistributedComponent;
import com.elnovio.pl.system.cluster.ForwardingProxyBase;
import com.elnovio.pl.system.dependency.ImInUrData;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.integration.messaging.config.DestinationConfig;
import com.elnovio.pl.system.integration.messaging.config.MessagingConfiguration;
import com.elnovio.pl.system.integration.messaging.dispatch.cluster.DestMessage;
import com.elnovio.pl.system.integration.messaging.dispatch.exceptions.DestinationInvalidException;
import com.elnovio.pl.system.integration.messaging.dispatch.exceptions.DestinationManagerUnavailableException;
import com.elnovio.pl.system.integration.messaging.dispatch.lease.DestLeaseSpec;
import com.elnovio.pl.system.integration.messaging.dispatch.lease.LeaseEvent;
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
import com.elnovio.pl.system.service.GWEnvironment;

import gw.api.admin.DestinationMessageStatistics;
import gw.api.admin.MessageDestinationInfo;
import gw.api.messaging.MessageProcessingDirection;
import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.system.PLConfigParameters;
import gw.api.system.PLLoggerCategory;
import gw.api.system.cluster.BackgroundTaskLoadBalancingPlugin;
import gw.api.system.cluster.ComponentInfo;
import gw.api.system.cluster.ComponentType;
import gw.api.system.cluster.FailoverHandlingResult;
import gw.api.system.cluster.LoadBalancingContext;
import gw.api.system.cluster.LoadBalancingResult;
import gw.api.system.server.ShutdownOptions;
import gw.pl.exception.GWLifecycleException;
import gw.pl.logging.LoggerCategory;
import gw.util.Pair;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;

import typekey.FailoverState;
import typekey.LeaseTerminationReason;
import typekey.MessageDestinationStatus;

/**
 * Manages message destinations.
 * This orchestrates {@link DestEventProcessor} that contains business logic. Queue processing is done in
 * {@link MessageDestination}.
 *
 * {@link LeaseMgr} is used to register and manage leases per destination. This way only one destination manager holds
 * destination at any point in time and current owner can be queried.
 *
 * Main purpose of this object is to define business logic in delegating methods. This will orchestrate leases and
 * delegate to {@link DestEventProcessor}.
 */
@SuppressWarnings("UnstableApiUsage")
public class DestinationManagerImpl extends ForwardingProxyBase implements Startable, DestinationManager, DestinationManagerInternal,
        DistributedComponent, LeaseMgrListener, ClusterMessageListener, FailoverHandler, ImInUrData {

  private static final Logger log = LoggerCategory.MESSAGING_DESTMGR;

  /**
   * Volatile because many methods read these without the setup lock. They copy the value into a
   * local before using it.
   */
  private volatile LeaseMgr _leaseMgr;
  private volatile DestEventProcessor _processor;
  /**
   * Seconds. Bounds the "stopping" barrier in stop().
   */
  private final long _waitTime = 30;

  // MBean for statistics and management
  private final DestinationManagerMBean _stats;
  /**
   * Shared with the processor through shutdownstate(), and checked before acquiring leases and
   * rebalancing.
   */
  private final PlannedShutdownState _shutdownState = new PlannedShutdownState();

  private final LeaseAwareComponentInfoFactory _componentFactory = new LeaseAwareComponentInfoFactory() {
    @Override
    public ComponentType getComponentType() {
      return ComponentType.MESSAGE_DESTINATION;
    }

    @Override
    protected String getComponentCode(final LeaseId leaseId) {
      return DestLeaseSpec.parseLease(leaseId).toCode();
    }

    @Override
    protected String getComponentName(final LeaseId leaseId) {
      DestinationConfig destConfig = null;
      try {
        Integer destId = DestLeaseSpec.parseLease(leaseId).getDestId();
        destConfig = PLDependencies.getMessagingConfiguration().getDestination(destId);
      } catch (DestinationInvalidException e) {
        _stats.internalError(MessageFormat.format("Cannot parse destination ID from {0}", leaseId), e);
        log.error("Cannot parse destination ID from {}", leaseId, e);
      }
      // Falls back to the lease name when the id cannot be parsed or no destination with that id
      // is configured.
      return destConfig != null ? destConfig.getName() : leaseId.getName();
    }

    @Override
    protected Map<String, String> getExpectedComponents() {
      final Map<String, String> codeNames = new HashMap<>();
      for (final DestinationConfig dest : PLDependencies.getMessagingConfiguration().getDestinations()) {
        // Codes are built with the same lease spec as leased components, so configured
        // destinations can be matched against lease codes.
        codeNames.put(DestLeaseSpec.leasebuilder().withDestId(dest.getDestID()).build().toCode(), dest.getName());
      }
      return codeNames;
    }
  };

  public static void init() {
    PLDependencies.setDestinationManager(new DestinationManagerImpl());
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
  protected LeaseMgrBuilder internalCreateMessagingLeaseMgrBuilder() {
    // Lease renewal is scaled by the poll interval in LeaseMgr.RENEWAL_UNITS.
    return LeaseMgrBuilder.createMessagingLeaseMgr()
        .scaleRenewalByPollInterval(LeaseMgr.RENEWAL_UNITS, 1);
  }

  /**
   * Creates the statistics MBean; it is registered with the management agent in {@link #start()}.
   */
  @VisibleForTesting
  protected DestinationManagerImpl() {
    _stats = DestinationManagerMBean.create(this);
  }

  @VisibleForTesting
  protected LoadBalancingResult getLoadBalancingSuspendedResult() {
    return LoadBalancingHandler.SUSPEND_MODE_RESULT;
  }

  @VisibleForTesting
  protected PlannedShutdownState shutdownstate() {
    return _shutdownState;
  }

  /**
   * Creating DestinationManager consists of two basic steps. First create the inner processor that
   * represents one life cycle of started processor with enrolled destinations. Second create the {@link LeaseMgr}
   * instance that coordinates destinations among members of clusters by registering destinations as leases.
   *
   * @return new processor that will perform business logic
   */
  protected synchronized DestEventProcessor setup() {
    // Builds a new processor and lease manager only on first use or after the previous processor
    // reached TERMINATED. In any other state the existing processor is returned, so repeated calls
    // do not create a second one.
    if (_processor == null || _processor.state() == Service.State.TERMINATED) {
      // Shuts down a lease manager left from an earlier cycle before a new one replaces it.
      // cleanupLeaseMgr acts only while _processor is null.
      cleanupLeaseMgr();

      // The working manager polls for acquirable leases. The temporary managers made by
      // createTmpLeaseMgr do not.
      _leaseMgr = Preconditions.checkNotNull(
          internalCreateMessagingLeaseMgrBuilder().config(cb -> cb
              .leasePolling(true) // Turn on lease acquire polling
          ).build());

      // Lease manager, environment and shutdown state are passed as suppliers, so the processor
      // reads this manager's current values rather than copies taken here.
      _processor = new DestEventProcessor(
          this::leasemgr, this::env, Preconditions.checkNotNull(PLDependencies.getMessagingConfiguration()), _stats, this::shutdownstate);

      // Cleaning loose leases that may dangle after previous instance of processor.
      _processor.cleanupOrphanLeases();

      // Load balancing, lease events and failover are wired up only when destinations are
      // configured. Without any, this object receives no lease callbacks from the manager.
      if (_processor.hasConfiguredDestinations()) {
        // Start load balancing and register ourselves to receive lease events
        _leaseMgr.startLoadBalancingManager(new LoadBalancingHandlerImpl());
        _leaseMgr.registerListener(this);
        _leaseMgr.startFailoverManager(this);
      }
    }
    return _processor;
  }

  @VisibleForTesting
  protected DestEventProcessor processor() {
    // Read the volatile field once, so a concurrent stop cannot null it between the check and the
    // return.
    DestEventProcessor processor = _processor;
    if (processor == null) {
      throw new DestinationManagerUnavailableException();
    }
    return processor;
  }

  /**
   * Package-private: passed to the processor as its lease manager supplier. It throws rather than
   * returning null.
   */
  LeaseMgr leasemgr() {
    LeaseMgr leaseMgr = _leaseMgr;
    if (leaseMgr == null) {
      throw new DestinationManagerUnavailableException();
    }
    return leaseMgr;
  }

  //------------------------------------------------------------------------------------------------
  // API

  @Override
  public String getDestinationOwner(int destID) {
    return processor().getDestinationOwner(destID);
  }

  @Override
  public boolean suspendDestination(int destID) {
    return processor().suspendDestination(destID, MessageProcessingDirection.both);
  }

  @Override
  public boolean suspendDestination(int destID, MessageProcessingDirection direction) {
    return processor().suspendDestination(destID, direction);
  }

  @Override
  public boolean resumeDestination(int destID) {
    return processor().resumeDestination(destID, MessageProcessingDirection.both);
  }

  @Override
  public boolean resumeDestination(int destID, MessageProcessingDirection direction) {
    return processor().resumeDestination(destID, direction);
  }

  @Override
  public void restartDestination(final int destID) {
    processor().restartDestination(destID);
  }

  @Override
  public void restartDestination(final int destID, final long ttl, final TimeUnit unit) {
    processor().restartDestination(destID, ttl, unit);
  }

  @Override
  public boolean stopDestination(final int destID, final long ttl, final TimeUnit unit) {
    return processor().stopDestination(destID, ttl, unit);
  }

  @Override
  public Collection<Long> inflightMessages(final int destID) {
    return processor().inflightMessages(destID);
  }

  @Override
  public void restartMessagingEngine() {
    // Restart message destination on all servers in cluster
    if (!PLConfigParameters.ClusteringEnabled.getValue()) {
      restartMessagingEngineInternal();
    } else {
      clusterChannel().send(DestMessage.createDestMessage().withAction(DestMessage.Action.Restart)
          .withMsg("restartMessagingEngineClusterWide").build());
    }
  }

  @Override
  public void flushMessageDestinations(final long ttl, final TimeUnit units) {
    flushInternal(ttl, units);
  }

  @Override
  public Collection<Integer> getRunningDestinationIds() {
    // Returns an empty set instead of throwing when not started.
    final DestEventProcessor processor = _processor;
    if (processor != null) {
      return processor.getRunningDestinationIds();
    }
    return Collections.emptySet();
  }

  @Override
  public void notifyDestination(final int destID) {
    processor().notifyDestination(destID);
  }

  public Collection<Integer> getConfiguredDestinationIds(){
    return processor().getConfiguredDestinationIds();
  }

  @Override
  @VisibleForTesting
  public void cleanup() {
    // clean up the lease first as a reflection of shutting down
    unregisterLeaseMgrListener();
    unregisterChannelMsgListener();
    final DestEventProcessor processor = _processor;
    if (processor != null) {
      processor.finishAllLeases();
    }
    cleanupLeaseMgr();
  }

  private void unregisterLeaseMgrListener() {
    try {
      final LeaseMgr leaseMgr = _leaseMgr;
      if (leaseMgr != null) {
        leaseMgr.unregisterListener(this);
      }
    } catch (Exception e) {
      _stats.internalError("unregisterLeaseMgrListener", e);
      log.warn("unregisterLeaseMgrListener", e);
    }
  }

  private void cleanupLeaseMgr() {
    final LeaseMgr leaseMgr = _leaseMgr;
    // The lease manager is kept while a processor exists, because that processor may still use it.
    // It is only shut down once the processor is gone.
    if (_processor == null && leaseMgr != null) {
      // First unregister this as a listener so this LeaseMgr instance won't be used
      // anymore to acquire or release any leases
      unregisterLeaseMgrListener();
      try {
        leaseMgr.shutdown();
      } catch (Exception e) {
        _stats.internalError("cleanupLeaseMgr", e);
        log.warn("cleanupLeaseMgr", e);
      } finally {
        // Prevent double cleanup
        _leaseMgr = null;
      }
    }
  }

  //------------------------------------------------------------------------------------------------
  // Startable interface

  @Override
  public void start() throws Exception {

    // Caller must hold the run-level write lock. restartMessagingEngineInternal takes it before
    // calling stop() and start().
    InitTab.getInstance().checkRunLevelWriteLockIsHeldByCurrentThread();

    // Validate the configured plugins
    validateConfig();

    // Validation above runs even when already started. A node that is already running or starting
    // does not build a new processor.
    if (isRunning()) {
      // Already started
      return;
    } else if (isStarting()) {
      awaitRunning();
      return;
    }

    log.info("Starting Messaging Destination Manager");

    // Recreate the processor if this is first start or start was preceded by successful stop
    _processor = setup();
    processor().startAsync();
    awaitRunning();
    processor().checkStarted();

    // Wait for barrier to illustrate that processor acquired initial leases
    waitForBarrier("started");

    // Register listener to handle cluster messages
    registerChannelMsgListener();

    // Finally, register with the management agent
    ServerDependencies.getManagementAgent().registerBean(_stats);
  }

  private void validateConfig() throws GWLifecycleException {
    PLDependencies.getMessagingConfiguration().validateMessagingPlugins();
  }

  private void awaitRunning() {
    try {
      // Await short period to handle situations where processor is not responsive at all
      processor().awaitRunning(5, LeaseMgr.SHUTDOWN_UNITS);
    } catch (TimeoutException e) {
      throw new DestinationManagerUnavailableException(e);
    }
  }

  @Override
  public void stop() {

    InitTab.getInstance().checkRunLevelWriteLockIsHeldByCurrentThread();

    DestEventProcessor processor = _processor;
    try {
      if (processor != null && processor.isRunning()) {

        log.info("Stopping Messaging Destination Manager");

        // Unregister the mbean from the management agent
        ServerDependencies.getManagementAgent().unregisterBean(_stats);

        // Ensure that even if processor is available, this will not queue any more events from lease manager
        unregisterLeaseMgrListener();
        // Unregister for cluster messages
        unregisterChannelMsgListener();
        // Await any commands on worker thread to be executed.
        //noinspection ResultOfMethodCallIgnored
        waitForBarrier("stopping", _waitTime, TimeUnit.SECONDS);

        // Shutting down processor
        _processor = doStop(processor);
      } else if (isStopping()) {
        awaitTerminated(processor);
      }
    } finally {
      // Shutdown lease mgr only if there is no processor. If processor fails to shutdown,
      // it might still use lease mgr.
      cleanupLeaseMgr();

      // Ready for shutdown is signalled only once no processor remains. A failed stop leaves the
      // state not ready.
      if (_processor == null) {
        _shutdownState.notifyReadyForShutdown();
      }
    }
  }

  // Stop processor with exception handler. On failure the processor is kept as is.
  private DestEventProcessor doStop(final DestEventProcessor processor) {
    try {
      // At this point processor should wind down any message destinations and release all leases it holds
      processor.stopAsync();
      awaitTerminated(processor);
      processor.checkTerminated();
      return null;
    } catch (Exception e) {
      _stats.internalError("doStop", e);
      log.error("doStop", e);
      return processor;
    }
  }

  private void awaitTerminated(final DestEventProcessor processor) {
    try {
      // Await somewhat longer here since there is a lot more things that need to be stopped here.
      processor.awaitTerminated(2, TimeUnit.MINUTES);
    } catch (TimeoutException e) {
      throw new DestinationManagerUnavailableException(e);
    }
  }

  @Override
  public boolean isRunning() {
    final DestEventProcessor processor = _processor;
    return processor != null && processor.isRunning();
  }

  public boolean isStarting() {
    final DestEventProcessor processor = _processor;
    return processor != null && processor.state().compareTo(Service.State.STARTING) == 0;
  }

  public boolean isStopping() {
    final DestEventProcessor processor = _processor;
    return processor != null && processor.state().compareTo(Service.State.STOPPING) == 0;
  }

  //------------------------------------------------------------------------------------------------
  // Barriers

  @Override
  public void waitForBarrier(final String barrier) {
    // Blocks with no timeout until the processor reaches this barrier in its event queue.
    final LeaseEvent _barrier = LeaseEvent.createChangeEvent().createBarrier(barrier);
    processor().queueEvent(_barrier);
    _barrier.waitForBarrier();
  }

  /**
   * Creates and queues barrier.
   *
   * @param barrier - name of the barrier
   * @return Barrier - LeaseEvent with type specified as {@link LeaseEvent.LeaseChangeType#BARRIER}
   * @see LeaseEvent
   * @see DestEventProcessor
   */
  public LeaseEvent createAndQueueBarrier(final String barrier) {
    final LeaseEvent _barrier = LeaseEvent.createChangeEvent().createBarrier(barrier);
    processor().queueEvent(_barrier);
    return _barrier;
  }

  /**
   * Waits for barrier to pass. If it passes in timely fashion, true is returned, otherwise false is returned.
   * Note that only reason for false value is timeout for barrier.
   *
   * @param barrier  - name of the barrier to wait for
   * @param ttl      - waiting time after which is false returned
   * @param timeUnit - time unit for specified time
   * @return true if waiting is successful, false otherwise
   */
  public boolean waitForBarrier(final String barrier, final long ttl, final TimeUnit timeUnit) {
    // Same as waitForBarrier(String) but bounded. Only a timeout makes it return false.
    final LeaseEvent _barrier = LeaseEvent.createChangeEvent().createBarrier(barrier);
    processor().queueEvent(_barrier);
    final Pair<Boolean, Object> result = _barrier.waitForBarrier(ttl, timeUnit);
    final boolean ok = result.getFirst();
    if (!ok) {
      // The TimeoutException is created only to give the log entry a stack trace; it is never
      // thrown.
      log.warn("Timed out waiting on {} barrier", barrier, new TimeoutException());
    }
    return ok;
  }

  //------------------------------------------------------------------------------------------------
  // LeaseMgrListener - These add events to the queue to be processed by processor.

  @Override
  public void leasesAvailable(final List<LeaseInfo> available) {
    log.debug("Listener: leasesAvailable: {}", available);
    // While a planned shutdown is scheduled, newly available leases are ignored entirely, not
    // queued.
    if (_shutdownState.isPlannedShutdownScheduled()) {
      // Shutdown has been requested, do not acquire newly available leases
      log.info("Listener: shutdown is scheduled, not acquiring new leases");
      return;
    }
    // Choose which of the available leases must be acquired by this server now, and which are only selectable
    final LoadBalancingManager loadBalancingManager = leasemgr().getLoadBalancingManager();
    final List<LeaseInfo> canBeAcquired = new ArrayList<>();
    for (LeaseInfo lease : available) {
      if (processor().isAllowedToAcquire(lease.getId())) {
        // Leases that must be taken now are queued one event each. The rest are batched into a
        // single AVAILABLE_FOR_SELECTION event.
        if (loadBalancingManager.mustLeaseBeAcquiredNow(lease)) {
          addChangeEvent(lease, LeaseEvent.LeaseChangeType.AVAILABLE);
        } else {
          canBeAcquired.add(lease);
        }
      }
    }
    // No selection event is queued when nothing is selectable.
    if (!canBeAcquired.isEmpty()) {
      processor().queueEvent(LeaseEvent.createChangeEvent()
          .withType(LeaseEvent.LeaseChangeType.AVAILABLE_FOR_SELECTION)
          .withLeaseInfoList(canBeAcquired).build());
    }
  }

  @Override
  public boolean requestTransfer(final LeaseInfo lease) {
    log.debug("Listener: requestTransfer: {}", lease);
    addChangeEvent(lease, LeaseEvent.LeaseChangeType.TRANSFER);
    // Returns false like requestExpiration. The transfer itself is carried out by the processor
    // from the queued event.
    return false;
  }

  @Override
  public boolean requestExpiration(final LeaseInfo lease) {
    // Add expired lease and do not hold onto it - so return false
    log.debug("Listener: requestExpiration: {}", lease);
    addChangeEvent(lease, LeaseEvent.LeaseChangeType.EXPIRE);
    return false;
  }

  @Override
  public void exceptionInBackgroundTask(final String message, final Throwable t) {
    log.error(message, t);
  }

  private void addChangeEvent(final LeaseInfo lease, final LeaseEvent.LeaseChangeType type) {
    processor().queueEvent(LeaseEvent.createChangeEvent()
        .withOwner(lease.getOwner())
        .withType(type)
        .withLeaseInfo(lease)
        .build());
  }

  //------------------------------------------------------------------------------------------------
  // ClusterMessageListener

  @Override
  public void receive(final Object object, final ClusterMember source) {
    try {
      // Any object that is not a DestMessage fails the cast and lands in the catch below.
      final DestMessage msg = DestMessage.class.cast(object);

      switch (msg.getAction()) {
        case Restart:
          restartMessagingEngineInternal();
          break;
        case Notify:
          notifyAllInternal();
          break;
        default:
          log.error("Unknown message received: {} -> {}", source, object, new UnsupportedOperationException());
      }
    } catch (Throwable t) {
      _stats.internalError("receive", t);
      log.error("receive", t);
    }
  }

  private void notifyAllInternal() {
    final DestEventProcessor processor = _processor;
    if (processor != null) {
      processor.notifyAllDestinations();
    }
  }

  private void registerChannelMsgListener() {
    clusterChannel().registerMessageListener(DestMessage.class, this);
  }

  private void unregisterChannelMsgListener() {
    try {
      clusterChannel().unregisterMessageListener(this);
    } catch (Exception e) {
      _stats.internalError("unregisterChannelMsgListener", e);
      log.error("unregisterChannelMsgListener", e);
    }
  }

  //------------------------------------------------------------------------------------------------
  // DistributedComponent

  @Override
  public List<ComponentInfo> getComponents(ComponentInfoSearchCriteria criteria) {
    // Before start, or after the lease manager was shut down, a temporary non-polling manager
    // answers the query and is always shut down afterwards.
    final LeaseMgr leaseMgr = _leaseMgr;
    if (leaseMgr != null) {
      return leaseMgr.getComponents(criteria, _componentFactory);
    } else {
      final LeaseMgr tmpLeaseMgr = createTmpLeaseMgr();
      try {
        return tmpLeaseMgr.getComponents(criteria, _componentFactory);
      } finally {
        tmpLeaseMgr.shutdown();
      }
    }
  }

  @Override
  public boolean completeFailedFailover(ComponentType componentType, String uniqueId) {
    if (componentType != ComponentType.MESSAGE_DESTINATION) {
      // not mine
      return false;
    }
    final LeaseMgr leaseMgr = leasemgr();

    final LeaseInfo leaseInfo = leaseMgr.getLeaseInfoByComponentUniqueId(uniqueId);
    if (leaseInfo == null) {
      throw new IllegalArgumentException("Lease " + uniqueId + " does not exist");
    }

    // Only leases in the TC_FAILED failover state may be completed by hand. Any other state is
    // rejected before anything is expired.
    if (!Objects.equals(leaseInfo.getFailoverState(), FailoverState.TC_FAILED)) {
      throw new IllegalStateException("Lease " + leaseInfo.getId() + " is not in the Failed failover state");
    }
    final boolean expired = leaseMgr.forceExpireLease(leaseInfo.getId(),
        LeaseTerminationReason.TC_FAILEDFAILOVERCOMPLETION, "Manual intervention");
    // forceExpireLease returning false is reported as a missing lease, the same as a null lookup
    // above.
    if (!expired) {
      throw new IllegalArgumentException("Lease " + uniqueId + " does not exist");
    } else {
      _stats.failoverCompleted();
    }
    log.warn("Manual failover: expired {} by request", leaseInfo.getId());
    return true;
  }

  @Override
  public boolean requestComponentTransfer(ComponentType componentType, String uniqueId, String targetOwner) {
    if (componentType != ComponentType.MESSAGE_DESTINATION) {
      // not mine
      return false;
    }
    final LeaseMgr leaseMgr = leasemgr();
    final LeaseInfo leaseInfo = leaseMgr.getLeaseInfoByComponentUniqueId(uniqueId);
    if (leaseInfo == null) {
      throw new IllegalArgumentException("Lease " + uniqueId + " does not exist");
    }
    final boolean requestCreated = leaseMgr.requestTransfer(leaseInfo.getId(), targetOwner).isPresent();
    if (!requestCreated) {
      throw new IllegalStateException("Unable to request " + leaseInfo.getId() + " transfer");
    }
    log.info("Requested {} transfer from {} to {}", leaseInfo.getId(), leaseInfo.getOwner(), targetOwner);
    return true;
  }

  //------------------------------------------------------------------------------------------------
  // FailoverHandler implementation

  @Override
  public void nodeFailed(final String serverId) {
    final LeaseMgr leaseMgr = leasemgr();
    final DestEventProcessor processor = processor();
    for (LeaseInfo lease : leaseMgr.getOwnedLeases(serverId)) {
      // Expire the lease unless the destination requires manual cleanup
      if (!processor.failLeaseIfDestinationRequiresManualCleanup(lease, false)
          && leaseMgr.forceExpireLease(lease.getId(), LeaseTerminationReason.TC_MANUALFAILOVER, "Manual intervention")) {
        _stats.incrementOrphanLeasesRemoved();
        log.warn("Manual failover: expired {} by request", lease.getId());
      }
    }
  }

  @Override
  public void completeFailover(final LeaseInfo lease) {
    final LeaseMgr leaseMgr = leasemgr();
    if (leaseMgr.forceExpireLease(lease.getId(), LeaseTerminationReason.TC_AUTOMATICFAILOVER, "Automatic failover")) {
      _stats.failoverCompleted();
      log.warn("Automatic failover: expired {}", lease.getId());
    }
  }

  @Override
  public void failoverFailed(final LeaseInfo lease) {
    _stats.leaseFailed();
  }

  /**
   * Delegates failover handling of the lease's destination to the configured failover plugin.
   * A lease with an unparsable destination id is deleted instead.
   *
   * @param previousFailoverState state of the request when the task is retried
   */
  @Override
  public FailoverHandlingResult callFailoverPlugin(final LeaseInfo leaseInfo, final FailoverState previousFailoverState) {

    final int destId;
    try {
      // A lease whose destination id cannot be parsed is deleted and reported as handled, so the
      // failover plugin never sees it.
      destId = DestLeaseSpec.parseLease(leaseInfo).getDestId();
    } catch (DestinationInvalidException e) {
      _stats.internalError(leaseInfo.getId() + " has bad destination id and will be deleted", e);
      log.warn("{} has bad destination id and will be deleted", leaseInfo.getId());
      leasemgr().deleteLease(leaseInfo.getId(), LeaseTerminationReason.TC_FAILURE, true);
      return FailoverHandlingResult.handled();
    }

    return processor().getFailoverPlugin().handleMessageDestinationFailover(destId, LeaseUtil.createFailoverTaskInfo(leaseInfo, previousFailoverState));
  }

  @Override
  public int getFailoverTimeout() {
    return processor().getFailoverPlugin().getFailoverTimeout();
  }

  @Override
  public void failoverException(final Throwable t) {
    _stats.internalError("Exception during automatic failover handling", t);
    log.error("Exception during automatic failover handling", t);
  }

  /**
   * Informs destinations to free up resources related to leases that expired.
   *
   * @param lease unavailable lease
   */
  @Override
  public void ownedLeaseExpired(final LeaseInfo lease) {
    processor().ownedLeaseExpired(lease);
  }

  //------------------------------------------------------------------------------------------------
  // Scheduled shutdown

  @Override
  public ListenableFuture<Boolean> scheduleShutdown(final ShutdownOptions options) {

    // Do not follow live pointer of processor
    final DestEventProcessor processor = _processor;
    // Counts as stopped when there is no processor or it has terminated or failed. The local
    // snapshot is used so that a concurrent stop cannot change the answer midway.
    final boolean stopped = processor == null ||
        processor.state() == Service.State.TERMINATED ||
        processor.state() == Service.State.FAILED;

    return _shutdownState.scheduleShutdown(options, stopped, () -> {
      // Ask the processor to prepare its destinations for the planned shutdown
      assert processor != null;
      // The callback uses the captured snapshot, not the field. The assert states that it is
      // expected to run only when a processor was present.
      processor.queueEvent(LeaseEvent.createChangeEvent()
          .withType(LeaseEvent.LeaseChangeType.PREPARE_FOR_PLANNED_SHUTDOWN).build());
    });
  }

  @Override
  public void cancelShutdown() {

    // Mark for shutdown cancellation and kick-start acquisitions again
    _shutdownState.cancelShutdown(() -> {
      final LeaseMgr leaseMgr = _leaseMgr;
      if (leaseMgr != null) {
        _leaseMgr.kickLeaseAvailability();
      }
    });
  }

  //------------------------------------------------------------------------------------------------
  // Soft shutdown

  @Override
  public boolean isReadyForShutdown() {
    return _shutdownState.isReadyForShutdown();
  }

  @Override
  public boolean isPlannedShutdownScheduled() {
    return _shutdownState.isPlannedShutdownScheduled();
  }

  //------------------------------------------------------------------------------------------------
  // Work for console page

  /**
   * Get destination info of the running destinations.
   * Default timeout 10sec if nodes do not respond in that time
   *
   * @return The destination info objects
   */
  @Override
  public Collection<MessageDestinationInfo> getDestinationInfo() {
    // Waits at most 10 seconds for servers to report status.
    return getDestinationInfo(10, TimeUnit.SECONDS);
  }

  /**
   * Get destination info of the running destinations.
   *
   * @param ttl   time in units
   * @param units time unit
   * @return the destination info objects
   */
  @Override
  public Collection<MessageDestinationInfo> getDestinationInfo(final long ttl, final TimeUnit units) {
    final MessagingConfiguration configuration = PLDependencies.getMessagingConfiguration();

    // TreeMap keeps the result ordered by destination id. Tasks only update existing entries and
    // never add keys.
    final Map<Integer, MessageDestinationInfo> destinations = new TreeMap<>();
    final Map<String, Callable<Void>> tasks = new HashMap<>();

    // Stopped components are excluded, so only destinations with an active owner are listed.
    for (final ComponentInfo info : getComponents(ComponentInfoSearchCriteria.all().includeStopped(false))) {
      final int destId = DestLeaseSpec.parseLease(info).getDestId();

      final DestinationConfig destConfig = configuration.getDestination(destId);
      // A destination counts as async when its configuration names a reply plugin.
      final boolean async = destConfig != null && !Strings.isNullOrEmpty(destConfig.getReplyPlugin());

      // Every listed destination starts as TC_UNKNOWN and keeps that status unless its owning
      // server's task reports one in time.
      destinations.put(destId, new MessageDestinationInfo(destId, info, MessageDestinationStatus.TC_UNKNOWN, async));

      final String serverId = info.getServerId();
      // One task per owning server, so each server is asked once for all of its destinations. For
      // example, five destinations spread over two servers give two tasks.
      if (!tasks.containsKey(serverId)) {
        tasks.put(serverId, () -> {
          // Call getDestinationsStatus() on the server maintaining the destination
          final Map<Integer, String> map = getDestinationsStatus(serverId);
          for (Map.Entry<Integer, String> entry : map.entrySet()) {
            destinations.get(entry.getKey()).setStatus(entry.getValue());
          }
          return null;
        });
      }
    }

    if (tasks.isEmpty()) {
      PLLoggerCategory.MESSAGING_DESTMGR.warn("There are no active messaging components");
    } else {
      // Pool size equals the number of distinct owning servers, so all servers are queried in
      // parallel. For example, three servers give three threads.
      final ExecutorService executor = Executors.newFixedThreadPool(tasks.size());
      try {
        // invokeAll with a timeout cancels tasks that have not finished when ttl runs out, and the
        // returned futures are dropped. A server that is slow or whose task throws leaves its
        // destinations at TC_UNKNOWN rather than failing the whole call.
        executor.invokeAll(tasks.values(), ttl, units);
      } catch (InterruptedException e) {
        PLLoggerCategory.MESSAGING_DESTMGR.debug("Timeout on getDestinationInfo");
      } finally {
        executor.shutdown();
      }
    }

    return ImmutableList.copyOf(destinations.values());
  }

  /**
   * @param serverId - server node
   * @return Map of destIDs to status for this server
   */
  @Override
  @AcceptsForwardedCalls
  public Map<Integer, String> getDestinationsStatus(final String serverId) {
    final String myServerId = PLDependencies.getEnvironment().getServerId();
    // Called locally it answers from this node's processor. Otherwise the call is forwarded with
    // the same serverId, so on the target server this branch matches and it answers for itself.
    if (myServerId.equals(serverId)) {
      // A node whose processor is missing or not running reports an empty map instead of throwing.
      return (_processor != null && _processor.isRunning()) ? _processor.getDestinationsStatus() : new TreeMap<Integer,String>();
    }  else {
      return (Map<Integer, String>) forwardCallToServer(serverId, "getDestinationsStatus", new Class[]{String.class}, new Object[]{serverId});
    }
  }

  @Override
  protected Class getImplementingClass() {
    // Forwarded calls are resolved against the DestinationManager interface.
    return DestinationManager.class;
  }

  @Override
  protected Method getMethodFromName(final String methodName, final Class[] paramTypes) throws NoSuchMethodException {
    return DestinationManager.class.getMethod(methodName, paramTypes);
  }

  @Override
  public Pair<Integer, Integer> computeDestinationCounts() {
    log.trace("****** computing destination counts for node "+ "******");

    try {
      Pair<Integer, Integer> result = null;
      // Without a lease manager the result is null. Otherwise it is (owned leases on this server,
      // how many of them are running). For example, 4 owned with 3 running gives (4, 3).
      if(_leaseMgr!=null) {
        List<LeaseInfo> ownedLeases = _leaseMgr.getOwnedLeases(PLDependencies.getEnvironment().getServerId());
        int runningDestinations = 0;
        for (LeaseInfo leaseInfo : ownedLeases) {
          if (_processor.isRunningDestination(leaseInfo)) {
            runningDestinations++;
          }
        }
        result = new Pair<>(ownedLeases.size(), runningDestinations);
      }
      return result;
    } catch (Throwable t) {
      _stats.internalError("Unable to update destination statistics", t);
      // No silent failure
      throw t;
    }
  }

  @Override
  public boolean isSuspended(final int destId, final MessageProcessingDirection direction) {
    return processor().isSuspended(destId, direction);
  }

  @Override
  public boolean isResumed(final int destId, final MessageProcessingDirection direction) {
    return processor().isResumed(destId, direction);
  }

  @Override
  public MessageDestinationStatus getDestinationStatus(final int destId) {
    // A missing or stopped processor is reported as TC_SHUTDOWN instead of throwing.
    final DestEventProcessor processor = _processor;
    if (processor != null && processor.isRunning()) {
      return processor.getDestinationStatus(destId);
    } else {
      // Shutdown
      return MessageDestinationStatus.TC_SHUTDOWN;
    }
  }

  @Override
  public DestinationMessageStatistics getDestinationMessageStatisticsForDestination(final int destId) {
    return processor().getDestinationMessageStatisticsForDestination(destId);
  }

  //------------------------------------------------------------------------------------------------
  // Distributed requests

  /**
   * Restart message destinations
   */
  private void restartMessagingEngineInternal() {
    try {
      // stop() and start() both require the run-level write lock, which is held here for the whole
      // restart.
      InitTab.getInstance().runWithWriteLock(new Callable<Object>() {
        @Override
        public Object call() throws Exception {
          stop();
          start();
          return null;
        }
      });
    } catch (Exception e) {
      // Unchecked exceptions propagate as they are; checked ones are wrapped.
      Throwables.throwIfUnchecked(e);
      throw new RuntimeException(e);
    }
  }

  /**
   * Flush all messaging destinations
   */
  private void flushInternal(final long ttl, final TimeUnit units) {
    // Without clustering the flush is done in-process. With clustering each active destination is
    // polled for pending messages across the cluster.
    if (!PLConfigParameters.ClusteringEnabled.getValue()) {
      final DestEventProcessor processor = _processor;
      if (_processor != null && processor.isRunning()) {
        // The barrier makes queued lease events take effect before the running destinations are
        // read.
        waitForBarrier("QPlexor.flush()");
        for (final MessageDestination dest : processor.getRunningDestinations()) {
          dest.flush(ttl, units);
        }
      }
    } else {
      // When clustering is enabled, wait until the pending messages of each active destination are gone
      final Set<Integer> allActiveDests = getAllActiveDestinationsClusterWide();
      for (int destId: allActiveDests) {
        // Skips the -1 produced for owners that are not numeric, and any other id of zero or
        // below.
        if (destId > 0) {
          // ttl is converted to milliseconds. For example, 2 MINUTES becomes 120000, and a ttl of
          // 0 waits with no limit.
          waitUntilEmpty(destId, TimeUnit.MILLISECONDS.convert(ttl, units));
        }
      }
    }
  }

  private Set<Integer> getAllActiveDestinationsClusterWide() {
    LeaseMgr leaseMgr = _leaseMgr;
    if (leaseMgr == null) {
      final LeaseMgr tmpLeaseMgr = createTmpLeaseMgr();
      try {
        return getAllActiveDestinationsClusterWide(tmpLeaseMgr);
      } finally {
        tmpLeaseMgr.shutdown();
      }
    }
    return getAllActiveDestinationsClusterWide(leaseMgr);
  }

  private LeaseMgr createTmpLeaseMgr() {
    // No lease polling, so this temporary manager is used only for queries.
    return LeaseMgrBuilder.createMessagingLeaseMgr()
        .config(cb -> cb.leasePolling(false)).
        build();
  }

  /**
   * @param leaseMgr - LeaseMgr
   * @return set of ids parsed from the owners of all the owned leases; -1 for non-numeric owners
   */
  private Set<Integer> getAllActiveDestinationsClusterWide(final LeaseMgr leaseMgr) {
    try {
      // Duplicates collapse in the set, and owners that do not parse as integers map to -1.
      return FluentIterable.from(leaseMgr.getOwnedLeases())
          .transform(lease -> {
            try {
              return Integer.parseInt(lease.getOwner());
            }
            catch (final NumberFormatException nfe) {
              return -1;
            }
          }).toSet();
    } catch (final Exception e) {
      // Any lease manager failure yields an empty set, so the flush finishes without waiting.
      log.error("LeaseMgr failed", e);
      return Collections.emptySet();
    }
  }

  private boolean isSuspendedDistributed(final int destId) {
    return PLDependencies.getMessagingHelper().isSuspended(destId, MessageProcessingDirection.outbound);
  }

  /**
   * Waits until the destination has no pending messages. If timeout is not zero, it only waits for a given time
   * to expire.
   */
  private void waitUntilEmpty(final int destId, final long timeOut) {
    // Polls every 5000 ms until the destination has no pending messages. A timeOut of 0 means no
    // limit. The sleep comes before the first check, so every call waits at least one interval.
    // Elapsed time is compared only after a full poll, so the wait can run past timeOut by up to
    // one interval. For example, with timeOut 12000 the checks fall near 5 s, 10 s and 15 s, and
    // the loop ends after the third.
    Stopwatch timer = Stopwatch.createStarted();
    long pollInterval = TimeUnit.MILLISECONDS.convert(5, TimeUnit.SECONDS);

    // Await that processor is started
    if (!isRunning() && isStarting()) {
      awaitRunning();
    }

    boolean hasPending;
    do {
      if (!isRunning()) {
        log.warn("Attempting to flush() destination: {} on inactive node", destId);
        return;
      }
      // Suspension is checked for the outbound direction only.
      if (isSuspendedDistributed(destId)) {
        log.warn("Attempting to flush() suspended destination: {}", destId);
        return;
      }

      // Notify the destinations on all nodes
      wakeup();

      try {
        log.debug("Flushing writer, timeSoFar = " + timer.elapsed(TimeUnit.MILLISECONDS) + ", timeout=" + timeOut);
        Thread.sleep(pollInterval);
      } catch (final InterruptedException e) {
        // Restores the interrupt flag and stops waiting.
        Thread.currentThread().interrupt();
        return;
      }

      ProfilerFrame profilerFrame = null;
      try {
        profilerFrame = Profiler.push(ProfilerTag.MESSAGING_WAITUNTILEMPTY);
        hasPending = PLDependencies.getMessageFinder().hasPendingMessages(destId);
      } finally {
        // Pops only if push succeeded, so a failing push does not unbalance the profiler stack.
        if (profilerFrame != null) {
          Profiler.pop(profilerFrame);
        }
      }
    } while (hasPending && (timer.elapsed(TimeUnit.MILLISECONDS) < timeOut || timeOut == 0));
  }

  private void wakeup() {
    clusterChannel().send(DestMessage.createDestMessage()
        .withAction(DestMessage.Action.Notify)
        .withMsg("notifyMessagingEngineClusterWide")
        .build());
  }

  // Helper wrapper to pass-through relevant load balancing actions to manager
  private class LoadBalancingHandlerImpl implements LoadBalancingHandler {

    @Override
    public LoadBalancingResult rebalance(final BackgroundTaskLoadBalancingPlugin plugin, final LoadBalancingContext context) {
      if (plugin != null) {
        try {

          // While a planned shutdown is scheduled, the plugin is not called and the suspend-mode
          // result is returned instead.
          return _shutdownState.executeIfShutdownNotScheduled(getLoadBalancingSuspendedResult(), () ->
              plugin.rebalanceMessageDestinations(context));

        } catch (Exception e) {
          Throwables.throwIfUnchecked(e);
          throw new RuntimeException(e);
        }
      }
      // With no plugin there is nothing to rebalance, and the result asks not to repeat.
      return LoadBalancingResult.neverRepeat();
    }

    @Override
    public List<ComponentInfo> selectToStartNow(final BackgroundTaskLoadBalancingPlugin plugin, final List<ComponentInfo> available, final LoadBalancingContext context) {
      if (plugin != null) {
        return plugin.selectMessageDestinationsToStartNow(available, context);
      }
      // With no plugin every available destination is started now.
      return available;
    }

    @Override
    public boolean isAllowedToStartOnThisServer(final ComponentInfo component) {
      // Defers to the processor's per-destination rule for starting on this server.
      return processor().isAllowedToStart(DestLeaseSpec.parseLease(component).getDestId());
    }

    @Override
    public LeaseAwareComponentInfoFactory getComponentInfoFactory() {
      return _componentFactory;
    }

    @Override
    public void loadBalancingException(final String message, final Throwable t) {
      _stats.internalError(message, t);
      log.error(message, t);
    }
  }
}
