package com.elnovio.pl.system.integration.messaging.preprocess;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.Service;
import com.google.common.util.concurrent.Uninterruptibles;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.integration.messaging.config.DestinationConfig;
import com.elnovio.pl.system.integration.messaging.config.DistributedMessageProcessingConfig;
import com.elnovio.pl.system.integration.messaging.config.MessagingConfiguration;
import com.elnovio.pl.system.integration.messaging.config.PreprocessorNodeConfig;
import com.elnovio.pl.system.integration.messaging.dispatch.exceptions.DestinationInvalidException;
import com.elnovio.pl.system.integration.messaging.dispatch.lease.LeaseEvent;
import com.elnovio.pl.system.integration.messaging.dispatch.lease.LeaseEventProcessor;
import com.elnovio.pl.system.integration.messaging.dispatch.lease.LeaseMgrOps;
import com.elnovio.pl.system.integration.messaging.dispatch.lease.PreprocessorLeaseSpec;
import com.elnovio.pl.system.lease.LeaseId;
import com.elnovio.pl.system.lease.LeaseInfo;
import com.elnovio.pl.system.lease.LeaseMgr;
import com.elnovio.pl.system.server.PlannedShutdownState;
import com.elnovio.pl.system.service.GWEnvironment;

import gw.pl.logging.LoggerCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.slf4j.Logger;

import typekey.LeaseTerminationReason;

/**
 * PreprocessorEventProcessor handles lease events related to handling of messages required (or
 * maybe) preprocessing before onwards distribution.
 *
 */
public final class PreprocessorEventProcessor extends LeaseEventProcessor implements Service {

  //
  // Statics.
  //
  private static Logger _log = LoggerCategory.MESSAGING_PREPROCESSOR;

  //
  // Members.
  //

  /**
   * Injections for testing.
   */
  private final Supplier<IMsgProcessorFactory> _processorFactory;
  private final Supplier<LeaseMgr> _leaseMgr;
  private final Supplier<GWEnvironment> _env;
  private final Supplier<PreprocessorMBean> _stats;

  /**
   * Helper to make actual Lease Mgr calls.
   */
  private final LeaseMgrOps _leaseOps;

  /**
   * Node configuration information for configured nodes for message request processing.
   */
  private final Map<Integer, PreprocessorNodeConfig> _allNodeCfgs;
  private final Map<Integer, PreprocessorNodeConfig> _validNodeCfgsOnThisNode;

  /**
   * Map of lease specs to message request processing node descriptors for all nodes configured for message request processing on this server.
   */
  private final Map<PreprocessorLeaseSpec, PreprocessorNode> _nodes = new ConcurrentHashMap<>();

  /**
   * User operation interlock
   */
  private final Semaphore _userOperation = new Semaphore(1);

  /**
   * PreprocessorEventProcessor constructor.
   *
   * @param leaseMgrSupplier     supplier of appropriate lease manager
   * @param envSupplier          supplier of server environment
   * @param statsSupplier        supplier of appropriate statistics
   * @param processorFactorySupplier supplier of appropriate processor factory
   * @param shutdownStateSupplier object that responds to queries on planned shutdown state
   */
  protected PreprocessorEventProcessor( final Supplier<LeaseMgr> leaseMgrSupplier, final Supplier<GWEnvironment> envSupplier, final Supplier<PreprocessorMBean> statsSupplier, final Supplier<IMsgProcessorFactory> processorFactorySupplier, final Supplier<PlannedShutdownState> shutdownStateSupplier ) {
    super( shutdownStateSupplier );

    // Critical Initializations.
    _processorFactory = processorFactorySupplier;
    // Only the lease manager supplier is null-checked here. The other suppliers are stored as
    // given and first dereferenced when used.
    _leaseMgr = Preconditions.checkNotNull( leaseMgrSupplier );
    // Must be assigned before the config maps are built on line 116, because
    // initValidMsgProcConfig calls env() for role matching and logging.
    _env = envSupplier;

    // Initialize statistics
    _stats = statsSupplier;

    // Initialize Lease Mgr support
    _leaseOps = new LeaseMgrOps( _leaseMgr, _env );

    // Covers every destination with a distributed message processing config, whatever this
    // server's roles. Lease registration in doStarting uses this map.
    _allNodeCfgs = initAllMsgProcConfig( PLDependencies.getMessagingConfiguration() );
    // Holds only destinations whose configured server role matches this server. isAllowedToStart
    // and the hasConfiguredDestination* queries read this map.
    _validNodeCfgsOnThisNode = initValidMsgProcConfig( PLDependencies.getMessagingConfiguration() );
  }

  protected IMsgProcessorFactory factory() {
    return _processorFactory.get();
  }

  @Override
  protected GWEnvironment env() {
    return _env.get();
  }

  @Override
  protected LeaseMgr leasemgr() {
    return _leaseMgr.get();
  }

  protected LeaseMgrOps leaseops() {
    return _leaseOps;
  }

  @Override
  protected String serviceName() {
    return "MsgReqEvt";
  }

  /**
   * Constructs the map of Nodes to Node Configurations.  No validation is done here.
   * <p>
   * This is called from the constructor so don't refer to anything that might not be
   * initialized yet like application config.
   *
   * @param msgConfig the complete messaging configuration for all destinations.
   */
  private Map<Integer, PreprocessorNodeConfig> initAllMsgProcConfig( final MessagingConfiguration msgConfig ) {
    final ImmutableMap.Builder<Integer, PreprocessorNodeConfig> builder = ImmutableMap.builder();

    // Map all configurations that specify a distributed message processing config
    for ( final DestinationConfig config : msgConfig.getDestinations() ) {
      final DistributedMessageProcessingConfig dmp = config.getDistributedMessageProcessingConfig();
      if ( null != dmp ) {
        // ImmutableMap.Builder.build rejects duplicate keys. Two destinations with the same ID and
        // a distributed config therefore make construction fail.
        builder.put( config.getDestID(),
          new PreprocessorNodeConfig( config.getDestID(), dmp.getRequestProcessingNodes(), dmp.getRequestProcessingThreads(), dmp.getPersistTransformedPayload(), dmp.getChunkSize() ) );
      }
    }

    return builder.build();
  }

  /**
   * Constructs the map of Nodes to Node Configurations.  Does not add any destination NodeConfigurations
   * for this node that do not have the correct roles enabled for the server.
   * <p>
   * This is called from the constructor so don't refer to anything that might not be
   * initialized yet like application config.
   *
   * @param msgConfig the complete messaging configuration for all destinations.
   */
  private Map<Integer, PreprocessorNodeConfig> initValidMsgProcConfig( final MessagingConfiguration msgConfig ) {
    final String defaultServer = msgConfig.getDefaultServer();

    final ImmutableMap.Builder<Integer, PreprocessorNodeConfig> builder = ImmutableMap.builder();

    // Map configurations that specify a distributed message processing config and whose role is enabled on this server
    for ( final DestinationConfig config : msgConfig.getDestinations() ) {
      final DistributedMessageProcessingConfig dmp = config.getDistributedMessageProcessingConfig();
      if ( null != dmp ) {
        if ( isRoleEnabledForDestination( dmp, config, defaultServer ) ) {
          // Same key rule as initAllMsgProcConfig: a duplicate destination ID fails at build().
          builder.put( config.getDestID(),
            new PreprocessorNodeConfig( config.getDestID(), dmp.getRequestProcessingNodes(), dmp.getRequestProcessingThreads(), dmp.getPersistTransformedPayload(), dmp.getChunkSize() ) );
        }
        else {
          _log.info( "Message Request processing for destination: {} does not have the role enabled for messaging request" +
                     " processing on server: [{}] enabled roles: {}",
            config.getDestID(), serverId(), Arrays.toString( env().getServerRoles().toArray() ) );
        }
      }
    }

    return builder.build();
  }

  private boolean isRoleEnabledForDestination( final DistributedMessageProcessingConfig preprocessorCfg, final DestinationConfig cfg, final String defaultServer ) {
    final String serverId = getConfiguredServerIdRole( preprocessorCfg, cfg, defaultServer );
    return env().matches( serverId, null );
  }

  /**
   * Helper method to find the server role that has been set in the preprocess configuration, destination configuration or default server.
   */
  private String getConfiguredServerIdRole( final DistributedMessageProcessingConfig preprocssorCfg, final DestinationConfig cfg, final String defaultServer ) {
    // Precedence is preprocessor server if not blank, then destination server, then the messaging
    // default. The destination-level value is tested only for null, not for blank.
    final String preprocessorServer = preprocssorCfg.getServer();
    if ( !StringUtils.isBlank( preprocessorServer ) ) {
      return preprocessorServer;
    }
    if ( cfg == null ) {
      return defaultServer;
    }
    return cfg.getServer() != null ? cfg.getServer() : defaultServer;
  }


  /**
   * LifeCycle methods.
   */
  @Override
  protected void doStarting() {
    _log.debug( "doStarting()" );

    // Guava Service.State is ordered NEW, STARTING, RUNNING, STOPPING, TERMINATED, FAILED.
    if ( state().compareTo( State.STARTING ) >= 0 ) {

      // Register preprocessor leases with lease mgr for ALL nodes configured for handling messages on ANY server
      for ( final Map.Entry<Integer, PreprocessorNodeConfig> entry : _allNodeCfgs.entrySet() ) {
        // Node IDs run from 0 to getNodes()-1. A destination with 3 nodes registers leases for
        // node 0, 1 and 2. Every configured destination is registered, so servers with other roles
        // can acquire them.
        for ( int i = 0; i < entry.getValue().getNodes(); i++ ) {
          leaseops().registerLease( PreprocessorLeaseSpec.leasebuilder().withDestId( entry.getKey() ).withNodeId( i ).build() );
        }
      }

      // Now process as available any available leases that we are configured to process
      final List<LeaseInfo> availableLeases = leaseops().getAvailableLeases().stream()
        .filter( lease -> isAllowedToAcquire( lease.getId() ) )
        .collect( Collectors.toList() );
      // No event is raised when nothing is acquirable.
      if ( !availableLeases.isEmpty() ) {

        // Let PreprocessorEventProcessor have first selection of available leases that it is configured to process
        processAvailableForSelection( LeaseEvent.createChangeEvent()
          .withOwner( serverId() )
          .withLeaseInfoList( availableLeases )
          .withType( LeaseEvent.LeaseChangeType.AVAILABLE_FOR_SELECTION )
          .build() );
      }
    }
  }

  @Override
  protected void doStopping() {
    _log.debug( "doStopping()" );

    // Stop all started nodes.
    stopAllNodes();

    // Expire all started leases.
    expireAllLocalLeasesForShutdown();
  }

  @Override
  protected void doShutdown() {
    super.doShutdown();
  }

  @Override
  protected boolean isPlannedShutdownComplete() {
    // Counts every registered node, including non-running ones, so a FAILED or STOPPING entry
    // still blocks planned shutdown.
    if ( _nodes.isEmpty() ) {
      return true;
    }
    _log.warn( "Unable to prepare for planned shutdown, {} destinations are still running: {}.", _nodes.size(), getRunningNodes() );
    return false;
  }

  /**
   * Lease event handlers.
   */
  @Override
  protected void processAvailable( final LeaseEvent event ) {
    _log.debug( "processAvailable: {}", event );
    final LeaseInfo lease = event.lease();
    final PreprocessorLeaseSpec spec = PreprocessorLeaseSpec.parseLease( lease );
    // Accepts NEW, STARTING and RUNNING. Once the service is stopping, available leases are
    // ignored.
    if ( state().compareTo( State.RUNNING ) <= 0 ) {

      // Only acquire the lease if we are configured to preprocess messages on this node.
      if ( isAllowedToStart( spec.getDestId() ) ) {

        final LeaseInfo acquiredLease = leaseops().acquireLease( lease );
        if ( acquiredLease != null ) {

          final PreprocessorLeaseSpec leaseSpec = PreprocessorLeaseSpec.parseLease( acquiredLease );
          // A second acquisition for a spec that already has a node is treated as a failure. The
          // existing node is removed and its own lease ID is expired with TC_FAILURE.
          if ( !_nodes.containsKey( leaseSpec ) ) {
            final PreprocessorNode node = createNode( leaseSpec, acquiredLease, _stats.get() );
            _log.debug( "Acquired lease for node: {} {}", leaseSpec, node );
            startNode( node );
          }
          else {
            removeNode( leaseSpec, LeaseTerminationReason.TC_FAILURE, true );
          }
        }
        else {
          _log.debug( "Unable to acquire lease: {}", lease );
        }
      }
      else {
        _log.info( "Message Request Processor: {} does not have the role enabled for messaging request processing on " +
                   "server: [{}] enabled roles: {}", spec, serverId(), Arrays.toString( env().getServerRoles().toArray() ) );
      }
    }
    else {
      _log.debug( "Server stopping, not processing: {}", event );
    }
  }

  @Override
  protected void processExpire( final LeaseEvent event ) {
    _log.debug( "processExpire: {}", event );
    final LeaseInfo lease = event.lease();
    final PreprocessorLeaseSpec leaseSpec = PreprocessorLeaseSpec.parseLease( lease );

    // False when no node was registered for the spec, or when the lease expiry inside removeNode
    // returned false. Either way the lease is then marked failed.
    if ( !removeNode( leaseSpec, LeaseTerminationReason.TC_GRACEFULTERMINATION, true ) ) {
      _log.warn( "Unable to remove node: {}", leaseSpec );
      leaseops().failLease( event.lease().getId() );
    }
    else {
      leaseops().expireLease( event.lease().getId(), LeaseTerminationReason.TC_GRACEFULTERMINATION, "Node stopped successfully" );
    }
  }

  @Override
  protected void processTransfer( final LeaseEvent event ) {
    _log.debug( "processTransfer: {}", event );
    final LeaseInfo lease = event.lease();
    final PreprocessorLeaseSpec leaseSpec = PreprocessorLeaseSpec.parseLease( lease );

    // No lease cleanup here. The lease is transferred whether or not a node was running.
    if ( !removeNode( leaseSpec ) ) {
      _log.info( "Node: [{}] is not running on server {}", leaseSpec.getDisplayName(), _env.get().getServerId() );
    }
    leaseops().transferLease( lease );
    _log.info( "Transferring preprocessor {} from {} to {}", leaseSpec.getDisplayName(), _env.get().getServerId(), event.lease().getTransferTarget() );
  }

  /**
   * User operations.
   */
  public void startNodes( final int destId ) {
    userOperation( () -> startNodesInternal( destId ) );
  }

  public void stopNodes( final int destId ) {
    userOperation( () -> stopNodesInternal( destId ) );
  }

  public void stopNode( final int destId, final int nodeId ) {
    userOperation( () -> stopNodeInternal( destId, nodeId ) );
  }

  public void stopAllNodes() {
    userOperation( () -> stopAllNodesInternal() );
  }

  private void stopAllNodesInternal() {
    // Calls the private stopNode(PreprocessorNode) overload, not the public userOperation one.
    // Nodes stop in parallel, so the wait is roughly the slowest stop rather than the sum.
    _nodes.values().parallelStream().forEach( node -> stopNode( node ) );
  }

  private void startNodesInternal( final int destId ) {
    // don't start nodes for suspended destinations
    if ( !PreprocessorNode.isSuspended( destId ) ) {

      // check all the started nodes first
      for ( final PreprocessorNode node : _nodes.values() ) {
        // Iterating a ConcurrentHashMap view while removeNode and createNode modify it is allowed.
        // Entries added during the loop may or may not be visited.
        if ( ( node.leasespec().getDestId() == destId ) &&
             ( node.state() == State.TERMINATED || node.state() == State.FAILED ) ) {
          removeNode( node.leasespec() );
          // The node is rebuilt with the same lease ID only while that lease is still valid
          // locally. Otherwise it just stays removed.
          if ( _leaseOps.isLeaseValidLocal( node.leaseid() ) ) {
            startNode( createNode( node.leasespec(), node.leaseid(), _stats.get() ) );
          }
        }
      }

      // next try to start anything else in a locally valid leased state
      createAndStartMissingNodes( destId );

      // just go check again for other nodes to recover after a short time
      queueRecoveryEvent();
    }
  }

  private void stopNodesInternal( final int destId ) {
    _nodes.values().stream()
      .filter( node -> ( destId == node.leasespec().getDestId() ) )
      .forEach( node -> stopNode( node ) );
  }

  private void stopNodeInternal( final int destId, final int nodeId ) {
    _nodes.values().stream()
      .filter( node -> ( destId == node.leasespec().getDestId() ) )
      .filter( node -> ( nodeId == node.leasespec().getNodeId() ) )
      .forEach( node -> stopNode( node ) );
  }

  private void stopNodeInternalAsync( final int destId, final int nodeId ) {
    _nodes.values().stream()
      .filter( node -> ( destId == node.leasespec().getDestId() ) )
      .filter( node -> ( nodeId == node.leasespec().getNodeId() ) )
      .forEach( node -> stopNodeAsync( node ) );
  }

  private void userOperation( final Runnable userOp ) {
    // Operations are serialized by a single permit. If the permit is not obtained within one
    // minute, the operation is skipped without an error or log.
    if ( Uninterruptibles.tryAcquireUninterruptibly( _userOperation, 1, TimeUnit.MINUTES ) ) {
      try {
        // perform the user operations one at a time
        userOp.run();
      }
      finally {
        _userOperation.release();
      }
    }
  }

  /**
   * Constructs a message request processing node from the lease.
   */
  private PreprocessorNode createNode( final PreprocessorLeaseSpec leaseSpec, final LeaseInfo lease, final PreprocessorMBean stats ) {
    return createNode( leaseSpec, lease.getId(), stats );
  }

  private PreprocessorNode createNode( final PreprocessorLeaseSpec leaseSpec, final LeaseId leaseId, final PreprocessorMBean stats ) {
    // The context carries the lease spec, lease ID and statistics into the processor the factory
    // creates.
    final PreprocessorContext ctx = PreprocessorContext.contextBuilder()
      .withLeaseSpec( leaseSpec )
      .withLeaseId( leaseId )
      .withStatistics( stats )
      .build();
    final IMessageProcessor processor = factory().createProcessor( ctx );
    final PreprocessorNode node = PreprocessorNode.createPreprocessor( ctx, processor );
    // The node is registered before it is started. Any node already under this spec is removed
    // first, in addNode.
    addNode( leaseSpec, node );
    // Added while the node is still NEW, so no state transition can be missed. The direct executor
    // runs each callback on the thread that changed the node's state.
    addLifecycleListener( leaseSpec, node );
    return node;
  }

  /**
   * Schedules a recovery event one minute in the future.
   */
  private void queueRecoveryEvent() {
    final LeaseEvent event = LeaseEvent.createChangeEvent().withType( LeaseEvent.LeaseChangeType.RECOVER ).build();
    scheduleFutureEvent( nMinutesInTheFuture( 1L ), event );
  }

  /**
   * Adds a node listener to manage the lifecycle of each node.  Failed nodes will notify themselves
   * in the case of unexpected failures.  Terminated nodes will notify themselves when stopping has completed.
   * Running nodes might be terminated asynchronously if running out of lease to terminate them.
   */
  private void addLifecycleListener( final PreprocessorLeaseSpec leaseSpec, final PreprocessorNode node ) {
    node.addListener( new Listener() {

      /**
       * Unexpected failure => node cleanup.
       */
      @Override
      public void failed( final State from, final Throwable failure ) {
        // Uses the internal method rather than stopNode(int, int). This callback may run on a
        // thread that already holds the non-reentrant userOperation permit.
        stopNodeInternalAsync( leaseSpec.getDestId(), leaseSpec.getNodeId() );
        queueRecoveryEvent();
      }

      /**
       * Expected node termination => start asynchronous node stop to reach terminated state.
       */
      @Override
      public void stopping( final State from ) {
        stopNodeInternalAsync( leaseSpec.getDestId(), leaseSpec.getNodeId() );
      }

      /**
       * Expected node termination => stop is complete, perform node cleanup
       */
      @Override
      public void terminated( final State from ) {
        // Drops the registration only. The lease stays owned, so startNodes or recovery can start
        // the node again.
        _nodes.remove( leaseSpec, node );
      }
    }, MoreExecutors.directExecutor() );
  }

  /**
   * Helper for processAvailable to determine if this LeaseId should be acquired.
   */
  public boolean isAllowedToAcquire( final LeaseId leaseId ) {
    try {
      return isAllowedToStart( PreprocessorLeaseSpec.parseLease( leaseId ).getDestId() );
    }
    catch ( DestinationInvalidException e ) {
      _log.error( "Invalid leaseId {}", leaseId, e );
      return false;
    }
  }

  @VisibleForTesting
  boolean isAllowedToStart( final Integer destinationId ) {
    // Null for destinations that are unconfigured or lack the role on this server.
    return _validNodeCfgsOnThisNode.get( destinationId ) != null;
  }


  /**
   * Services interface methods.
   */
  public Collection<PreprocessorLeaseSpec> getRunningNodesDescriptors() {
    // Includes every registered spec, not only running nodes.
    return ImmutableList.<PreprocessorLeaseSpec>builder().addAll( _nodes.keySet() ).build();
  }

  public Collection<PreprocessorNode> getRunningNodes() {
    return ImmutableList.copyOf( _nodes.values().stream().filter( node -> node.isRunning() ).collect( Collectors.toList() ) );
  }

  public String nodeStatusJson() {
    final List<JSONObject> collection = new ArrayList<>();
    for ( final Map.Entry<PreprocessorLeaseSpec, PreprocessorNode> entry : _nodes.entrySet() ) {
      final JSONObject node = new JSONObject()
        .put( "destinationId", entry.getKey().getDestId() )
        .put( "displayName", entry.getKey().getDisplayName() )
        .put( "code", entry.getKey().toCode() )
        .put( "nodeId", entry.getKey().getNodeId() )
        .put( "state", entry.getValue().state() );
      collection.add( node );
    }
    return new JSONObject()
      .put( "nodeStatusJson", collection )
      .put( "serverId", env().getServerId() )
      .toString( 2 );
  }

  public Collection<LeaseId> getRunningLeases() {
    return ImmutableList.copyOf( _nodes.values().stream().filter( node -> node.isRunning() ).map( node -> node.leaseid() ).collect( Collectors.toList() ) );
  }

  @Override
  protected void processScheduledShutdown() {

    stopAllNodes();
    // Nodes are stopped first, then every lease this server owns is expired with
    // TC_GRACEFULTERMINATION.
    leaseops().getMyOwnedLeases().parallelStream().forEach( leaseInfo -> cleanupLease( leaseInfo.getId(), PreprocessorLeaseSpec.parseLease( leaseInfo ), LeaseTerminationReason.TC_GRACEFULTERMINATION ) );
  }

  @Override
  protected void processRecovery() {
    // needsRecovery returns true on a database error, so an attempt is still made. Recovery is
    // re-queued only when the attempt itself hits a database error.
    if ( needsRecovery() ) {
      _log.info( "Node failure detected; attempting recovery" );
      if ( !attemptRecovery() ) {
        queueRecoveryEvent();
      }
    }
  }

  private PreprocessorNode startNode( final PreprocessorNode node ) {
    try {
      // Suspended nodes are returned unstarted but remain registered in _nodes.
      if ( node.isSuspended() ) {
        return node;
      }

      if ( node.state() == State.NEW ) {
        node.startAsync();
      }
      // Covers a node that failed during startAsync.
      if ( node.state() == State.FAILED ) {
        removeNode( node.leasespec() );
      }
      if ( node.state() == State.STARTING ) {
        // awaitRunning throws if the node fails while starting. That is only logged here, and
        // cleanup is left to the failed listener.
        node.awaitRunning();
      }
    }
    catch ( Exception e ) {
      _log.warn( "Start failed", e );
    }
    return node;
  }

  private PreprocessorNode stopNode( final PreprocessorNode node ) {
    try {
      if ( node.isRunning() ) {
        // awaitTerminated throws if the node fails while stopping. The FAILED check below is then
        // skipped and the failure is only logged.
        node.stopAsync().awaitTerminated();
      }
      if ( node.state() == State.STOPPING ) {
        node.awaitTerminated();
      }
      if ( node.state() == State.FAILED ) {
        removeNode( node.leasespec() );
      }
    }
    catch ( Exception e ) {
      _log.warn( "Stopped failed", e );
    }
    return node;
  }

  private PreprocessorNode stopNodeAsync( final PreprocessorNode node ) {
    try {
      if ( node.isRunning() ) {
        node.stopAsync();
      }
      // Does not wait. A node still STOPPING is removed later by the terminated listener.
      if ( node.state() == State.TERMINATED ) {
        removeNode( node.leasespec() );
      }
      if ( node.state() == State.FAILED ) {
        removeNode( node.leasespec() );
      }
    }
    catch ( Exception e ) {
      _log.warn( "Stopped failed", e );
    }
    return node;
  }

  /**
   * Try to start any locally valid leases of the destination that are not currently started.
   */
  private void createAndStartMissingNodes( final int destId ) {

    // Snapshot taken once. A registered node that is not running, for example NEW or suspended,
    // counts as missing and is replaced through addNode.
    final Collection<LeaseId> running = getRunningLeases();

    leaseops().getMyOwnedLeases().stream()
      .filter( ( leaseInfo ) -> ( destId == PreprocessorLeaseSpec.parseLease( leaseInfo ).getDestId() ) )
      .filter( ( leaseInfo ) -> ( !running.contains( leaseInfo.getId() ) ) )
      .filter( leaseInfo -> leaseops().isLeaseValidLocal( leaseInfo.getId() ) )
      .forEach( ( leaseInfo ) -> {
        startNode( createNode( PreprocessorLeaseSpec.parseLease( leaseInfo ), leaseInfo, _stats.get() ) );
      } );
  }

  /**
   * Find any valid leases on this server that are not currently running and start up those nodes.
   * <p>
   * This uses the unsafe list of leases locally owned as recovery is needed in the case
   * of message request processing nodes that started up and are trying to acquire leases
   * from the database.
   */
  private boolean attemptRecovery() {
    try {
      final Collection<LeaseId> running = getRunningLeases();
      // Considers leases of every destination, unlike createAndStartMissingNodes. Suspended nodes
      // are not filtered here, but startNode leaves them unstarted.
      leaseops().getMyOwnedLeasesUnsafe().stream()
        .filter( ( leaseInfo ) -> ( !running.contains( leaseInfo.getId() ) ) )
        .filter( leaseInfo -> leaseops().isLeaseValidLocal( leaseInfo.getId() ) )
        .forEach( ( leaseInfo ) -> {
          startNode( createNode( PreprocessorLeaseSpec.parseLease( leaseInfo ), leaseInfo, _stats.get() ) );
        } );
    }
    catch ( DBException e ) {
      _log.error( "FATAL: recovery", e );
      return false;
    }
    return true;
  }

  /**
   * Helper to determine if we need to try a recovery cycle.  This is used to determine if
   * we should attempt a recovery.
   */
  private boolean needsRecovery() {
    try {
      final Collection<LeaseId> running = getRunningLeases();
      // True as soon as one owned, locally valid, non-running and non-suspended lease exists.
      return leaseops().getMyOwnedLeasesUnsafe().stream()
        .filter( ( leaseInfo ) -> ( !running.contains( leaseInfo.getId() ) ) )
        .filter( leaseInfo -> leaseops().isLeaseValidLocal( leaseInfo.getId() ) )
        .filter( leaseInfo -> !PreprocessorNode.isSuspended( PreprocessorLeaseSpec.parseLease( leaseInfo ) ) ) // don't recover/start suspended nodes
        .count() > 0;
    }
    catch ( DBException e ) {
      _log.error( "FATAL: recovery", e );
      return true;
    }
  }

  /**
   * Register a node, replacing any node already registered for the lease spec.
   *
   * @param leaseSpec the lease spec
   * @param node      the node to add
   */
  private void addNode( final PreprocessorLeaseSpec leaseSpec, final PreprocessorNode node ) {
    final PreprocessorNode oldNode = _nodes.get( leaseSpec );
    if ( oldNode != null ) {
      removeNode( leaseSpec );
      // A NEW node is replaced without a warning.
      if ( oldNode.state() != State.NEW ) { // no warning for a node that was never started
        _log.warn( "duplicate nodes: " + leaseSpec + " " + oldNode.state() );
      }
    }
    _nodes.put( leaseSpec, node );
  }

  /**
   * Wrapper for {@link #removeNode(PreprocessorLeaseSpec, LeaseTerminationReason, boolean)}.
   */
  private boolean removeNode( final PreprocessorLeaseSpec leaseSpec ) {
    // A null reason is allowed only because cleanupLease is false. With cleanupLease true, reason
    // must be non-null since cleanupLease calls reason.getDisplayName().
    return removeNode( leaseSpec, null, false );
  }

  /**
   * Unregister a node that has stopped running or is just cached for use at termination time.
   *
   * @param leaseSpec the lease spec
   * @return true if the node is successfully cleaned up
   */
  private boolean removeNode( final PreprocessorLeaseSpec leaseSpec, final LeaseTerminationReason reason, final boolean cleanupLease ) {
    boolean retVal = false;
    // The map entry is removed before stopping. Listener callbacks triggered by the stop then find
    // nothing to stop or remove again.
    final PreprocessorNode oldNode = _nodes.remove( leaseSpec );
    if ( oldNode != null ) {
      if ( oldNode.isRunning() ) {
        _log.warn( "Removing running node: " + leaseSpec + " " + oldNode.state() );
        // If this does not finish synchronously, the node is STOPPING and the wait below blocks
        // until it terminates.
        oldNode.stopAsync(); // If this is still running, stop it.
      }
      if ( oldNode.state() == State.STOPPING ) { // If this is still on its way down, wait for it.
        oldNode.awaitTerminated();
      }
      if ( oldNode.state() == State.FAILED ) {
        retVal = true;
      }
      if ( oldNode.state() == State.TERMINATED ) {
        retVal = true;
      }
    }
    // When the lease is cleaned up, the expiry result replaces the node-state result. Without a
    // registered node, false is returned and no lease is touched.
    if ( cleanupLease && oldNode != null ) {
      final LeaseId leaseId = oldNode.leaseid();
      retVal = cleanupLease( leaseId, leaseSpec, reason );
    }
    return retVal;
  }

  /**
   * Expire the lease in the Lease Manager.
   */
  private boolean cleanupLease( final LeaseId leaseId, final PreprocessorLeaseSpec leaseSpec, final LeaseTerminationReason reason ) {
    return leaseops().expireLease( leaseId, reason, "Node " + leaseSpec.toCode() + " " + reason.getDisplayName() );
  }

  /**
   * Expire all the local leases of this type on shutdown.
   * This just traverses all leases owned by this server and expires them.
   */
  private void expireAllLocalLeasesForShutdown() {
    // Expire each destinations unique lease
    leaseops().getMyOwnedLeases().stream().forEach(
      ( leaseInfo ) -> leaseops().expireLease( leaseInfo.getId(), LeaseTerminationReason.TC_GRACEFULTERMINATION, env().getServerId() + " shutdown" ) );
  }

  /**
   * Returns {@code true} if this server is configured to process messages for any destination.
   */
  public boolean hasConfiguredDestinations() {
    return !_validNodeCfgsOnThisNode.isEmpty();
  }

  /**
   * Returns {@code true} if the destination with ID {@code destId} is configured on this server for request processing.
   */
  public boolean hasConfiguredDestination( final int destId ) {
    return _validNodeCfgsOnThisNode.containsKey( destId );
  }

  /**
   * Checks to see if start is effectively completed.
   */
  void checkStarted() {
    if ( !isRunning() ) {
      throw new IllegalStateException( "Destination Manager did not start in time" );
    }
  }

  /**
   * Finish all leases.
   */
  void finishAllLeases() {
    // Covers all leases of this kind, not only those owned by this server, and finishes them with
    // TC_SERVERRESTART.
    for ( final LeaseInfo lease : leaseops().getAllLeases() ) {
      final PreprocessorLeaseSpec leaseSpec = PreprocessorLeaseSpec.parseLease( lease );
      _log.debug( "Cleaning all leases for node: {}", leaseSpec );
      leaseops().finishLease( lease, LeaseTerminationReason.TC_SERVERRESTART, "Server start lease cleanup" );
    }
  }
}
