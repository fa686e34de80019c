/*
 * Runs messaging destinations on this server according to who owns each destination's lease. Lease
 * changes reach it as available, expire, transfer and recovery callbacks, and each becomes
 * creating, starting, stopping or handing back a destination. Construction builds two maps from
 * the destination configuration: every configured destination, and the subset whose server role
 * matches this node. Only that subset may be started here, while the full map tells an unknown id
 * apart from one hosted elsewhere. Running destinations live in a concurrent map keyed by id,
 * which the admin calls read. Failed stops are queued on a deque and retried by a recovery event
 * scheduled one minute out.
 */
package com.elnovio.pl.system.integration.messaging.dispatch;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.util.concurrent.Service;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.messaging.config.DestinationConfig;
import com.elnovio.pl.system.integration.messaging.config.MessagingConfiguration;
import com.elnovio.pl.system.integration.messaging.dispatch.exceptions.DestinationDuplicateException;
import com.elnovio.pl.system.integration.messaging.dispatch.exceptions.DestinationInvalidException;
import com.elnovio.pl.system.integration.messaging.dispatch.exceptions.DestinationNotOnThisNodeException;
import com.elnovio.pl.system.integration.messaging.dispatch.exceptions.DestinationStopFailureException;
import com.elnovio.pl.system.integration.messaging.dispatch.lease.DestLeaseSpec;
import com.elnovio.pl.system.integration.messaging.dispatch.lease.LeaseEvent;
import com.elnovio.pl.system.integration.messaging.dispatch.lease.LeaseEventProcessor;
import com.elnovio.pl.system.integration.messaging.dispatch.lease.LeaseMgrOps;
import com.elnovio.pl.system.integration.messaging.dispatch.lease.LeaseMonitor;
import com.elnovio.pl.system.integration.plugins.PluginDef;
import com.elnovio.pl.system.lease.LeaseId;
import com.elnovio.pl.system.lease.LeaseInfo;
import com.elnovio.pl.system.lease.LeaseInfoBase;
import com.elnovio.pl.system.lease.LeaseMgr;
import com.elnovio.pl.system.server.PlannedShutdownState;
import com.elnovio.pl.system.service.GWEnvironment;

import gw.api.admin.DestinationMessageStatistics;
import gw.api.messaging.MessageProcessingDirection;
import gw.api.system.PLConfigParameters;
import gw.api.system.cluster.BackgroundTaskFailoverPlugin;
import gw.pl.exception.GWLifecycleException;
import gw.pl.logging.LoggerCategory;
import gw.plugin.messaging.MessageReply;
import gw.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;

import typekey.FailoverState;
import typekey.LeaseTerminationReason;
import typekey.MessageDestinationStatus;

/**
 * {@code DestEventProcessor} is a service for processing messaging destination leases. The event processor processes
 * incoming lease changes. These changes include available, expired and transfer events.
 *
 */
final public class DestEventProcessor extends LeaseEventProcessor implements Service
{
  private static final Logger log = LoggerCategory.MESSAGING_DESTMGR;

  /**
   * Each call to leasemgr() or env() goes through these suppliers, so the lease manager and
   * environment are fetched on every use rather than captured once.
   */
  private final Supplier<LeaseMgr> _leaseMgr;
  private final Supplier<GWEnvironment> _env;
  /**
   * Read once at construction. cleanupOrphanLeases uses it to choose between this node's owned
   * leases and all owned leases, and passes its negation to expireLease.
   */
  private final boolean _isClustered;
  /**
   * One monitor is handed to every MessageDestination created here and is shut down in doShutdown
   * after the base shutdown.
   */
  private final LeaseMonitor _monitor;
  private final DestinationManagerMBean _stats;
  /**
   * Immutable and built once: destinations whose configured server, or the default server, matches
   * this node's roles. Membership here is the only test isAllowedToStart applies.
   */
  private final Map<Integer, DestinationConfig> _validDestCfgsOnThisNode;
  /**
   * Every configured destination, whatever its role. An id missing here is reported as invalid,
   * while an id present here but not running is reported as not on this node.
   */
  private final Map<Integer, DestinationConfig> _allDestCfgs;
  /**
   * Destinations currently held on this node. An entry is added only after its lease is acquired.
   * It is removed only when a stop succeeds with removal requested.
   */
  private final Map<Integer, MessageDestination> _dests = new ConcurrentHashMap<>();
  private final String _defaultServer;
  private final LeaseMgrOps _leaseOps;
  /**
   * Ids whose stop failed and still need a retry. queueRecoveryEvent pushes to this deque and
   * processRecovery drains it, so it is a concurrent deque.
   */
  private final Deque<Integer> _stopDestStack = new ConcurrentLinkedDeque<>();

  DestEventProcessor(final Supplier<LeaseMgr> leaseMgrSupplier, final Supplier<GWEnvironment> envSupplier,
                     final MessagingConfiguration msgConfig,
                     final DestinationManagerMBean stats,
                     final Supplier<PlannedShutdownState> shutdownState)
  {
    super(Preconditions.checkNotNull(shutdownState));

    _env = envSupplier;
    _leaseMgr = Preconditions.checkNotNull(leaseMgrSupplier);
    _monitor = new LeaseMonitor(_leaseMgr);
    _stats = Preconditions.checkNotNull(stats);
    // Assigned before initMsgConfig runs, because getConfiguredServerIdRole falls back to this
    // value for destinations without their own server.
    _defaultServer = msgConfig.getDefaultServer();
    _isClustered = PLConfigParameters.ClusteringEnabled.getValue();
    // Must follow the _env assignment, because the role check inside initMsgConfig calls env() and
    // serverId(). Moving it earlier would dereference an unset supplier.
    _validDestCfgsOnThisNode = initMsgConfig(Preconditions.checkNotNull(msgConfig));
    _allDestCfgs = initAllMsgConfig(Preconditions.checkNotNull(msgConfig));
    // The lease operations share the same suppliers, so they see the same lease manager and
    // environment as this processor.
    _leaseOps = new LeaseMgrOps(_leaseMgr, _env);
  }

  @VisibleForTesting
  @Override
  protected LeaseMgr leasemgr()
  {
    return _leaseMgr.get();
  }

  @VisibleForTesting
  @Override
  protected GWEnvironment env()
  {
    return _env.get();
  }

  @Override
  protected String serviceName()
  {
    return "DestEvent";
  }

  protected LeaseMgrOps leaseops()
  {
    return _leaseOps;
  }

  /** return true if there are configured destinations for this node */
  boolean hasConfiguredDestinations()
  {
    return !_validDestCfgsOnThisNode.isEmpty();
  }

  Collection<MessageDestination> getRunningDestinations()
  {
    // Returns a snapshot of the map values, so later starts and stops do not change the returned
    // collection.
    return ImmutableList.<MessageDestination>builder().addAll(_dests.values()).build();
  }

  /**
   * Return the IDs of the currently running destinations
   *
   * @return list of running destinations
   */
  public Collection<Integer> getRunningDestinationIds()
  {
    return ImmutableList.copyOf(_dests.keySet());
  }

  /**
   * Return the IDs of the currently configured destinations
   *
   * @return list of destinations configured for this node
   */
  public Collection<Integer> getConfiguredDestinationIds()
  {
    return ImmutableList.copyOf(_validDestCfgsOnThisNode.keySet());
  }

  /**
   * returns {@code true} if destination is running. returns {@code false} if destination is not running, it has failed or stopped
   *
   * @param leaseInfo the lease for the destination
   * @return true if signaled to run; false if empty, failed or stopped
   */
  public boolean isRunningDestination(final LeaseInfo leaseInfo)
  {
    // Unlike the admin calls below, an id that no configuration knows throws instead of returning
    // false. A configured id that is not in the running map returns false.
    final Integer destID = DestLeaseSpec.parseLease(leaseInfo).getDestId();
    if (!_allDestCfgs.containsKey(destID))
    {
      throw new DestinationInvalidException(destID);
    }
    return _dests.containsKey(destID);
  }

  public String getDestinationOwner(final int destID)
  {
    if (!_allDestCfgs.containsKey(destID))
    {
      throw new DestinationInvalidException(destID);
    }
    // getOnlyElement throws if the destination's lease name resolves to no lease id or to more
    // than one, so exactly one registered lease per destination is assumed.
    final LeaseId leaseId = Iterables.getOnlyElement(
        leaseops().getLeaseIdsForName(DestLeaseSpec.leasebuilder().withDestId(destID).build()
            .toCode()));
    LeaseInfoBase leaseInfo = leaseops().getLeaseInfo(leaseId);
    // Falls back to the lease history when there is no current lease record. The owner is null
    // only when neither source has an entry.
    if (leaseInfo == null)
    {
      leaseInfo = leaseops().getLeaseHistoryInfo(leaseId);
    }
    return leaseInfo != null ? leaseInfo.getOwner() : null;
  }

  public boolean suspendDestination(final int destID, final MessageProcessingDirection direction)
  {
    // Returns the destination's own answer. When the destination is absent, it throws
    // not-on-this-node if the id is configured anywhere, otherwise invalid; resume, restart and
    // notify follow the same pattern.
    final MessageDestination dest = _dests.get(destID);
    if (dest != null)
    {
      final boolean suspended = dest.suspend(direction);
      log.debug("suspending destination: {} {}", destID, suspended);
      return suspended;
    }

    if (_allDestCfgs.containsKey(destID))
    {
      throw new DestinationNotOnThisNodeException();
    }
    throw new DestinationInvalidException(destID);
  }

  public boolean resumeDestination(final int destID, final MessageProcessingDirection direction)
  {
    final MessageDestination dest = _dests.get(destID);
    if (dest != null)
    {
      final boolean resumed = dest.resume(direction);
      log.debug("resuming destination: {} {}", destID, resumed);
      return resumed;
    }
    if (_allDestCfgs.containsKey(destID))
    {
      throw new DestinationNotOnThisNodeException();
    }
    throw new DestinationInvalidException(destID);
  }

  public void restartDestination(final int destID)
  {
    restartDestination(destID, null);
  }

  public void restartDestination(final int destID, final long ttl, final TimeUnit unit)
  {
    restartDestination(destID, new Pair<>(ttl, unit));
  }

  private void restartDestination(final int destID, final Pair<Long, TimeUnit> ttl)
  {
    // Only a destination running here can be restarted. The missing cases log the exception before
    // throwing it, unlike suspend and resume.
    if (_dests.containsKey(destID))
    {
      // Passes false for removal so the same MessageDestination stays in the map and the start
      // below can find it. A null ttl means the destination's configured shutdown timeout is used.
      if (stopDestination(destID, ttl, false))
      {
        startDestination(destID);
      }
      else
      {
        final DestinationStopFailureException dsfe = new DestinationStopFailureException("destination " + destID + " was unable to be stopped");
        log.error("restartDestination", dsfe);
        throw dsfe;
      }
    }
    else
    {
      if (_allDestCfgs.containsKey(destID))
      {
        final DestinationNotOnThisNodeException notHere = new DestinationNotOnThisNodeException();
        log.error("restartDestination", notHere);
        throw notHere;
      }
      else
      {
        final DestinationInvalidException notExists = new DestinationInvalidException(destID);
        log.error("restartDestination", notExists);
        throw notExists;
      }
    }
  }

  public boolean stopDestination(final int destID, final long ttl, final TimeUnit units)
  {
    // Calls stopDestinationInternal directly, so the entry stays in the map and no recovery is
    // queued on failure. Returns false when the id is not running here.
    final MessageDestination dest = _dests.get(destID);
    if (dest != null)
    {
      return stopDestinationInternal(dest, ttl, units);
    }
    return false;
  }

  /**
   * Return all the inflight messageids for a destination
   *
   * @param destId the destination id to query
   * @return messageids
   */
  public Collection<Long> inflightMessages(final int destId)
  {
    final MessageDestination dest = _dests.get(destId);
    if (dest != null)
    {
      return dest.inflightMessages();
    }
    // When nothing runs here under this id, an empty collection is returned rather than an
    // exception, unlike the statistics and status getters.
    return Collections.EMPTY_SET;
  }

  /**
   * @param destId the destination id to query
   * @return the stats
   */
  public DestinationMessageStatistics getDestinationMessageStatisticsForDestination(final int destId)
  {
    final MessageDestination dest = _dests.get(destId);
    if (dest == null)
    {
      throw new DestinationNotOnThisNodeException();
    }
    final DestinationConfig config = dest.getConfig();
    final DestinationMessageStatistics retval = new DestinationMessageStatistics();
    retval.setDestinationId(config.getDestID());
    retval.setDestinationName(config.getName());
    retval.setStatus(dest.getStatusDescription());
    retval.setSuspendedStatus(dest.getSuspendedStatus());
    // A destination counts as asynchronous when its reply plugin name is non-blank, for example
    // any non-empty, non-whitespace name.
    retval.setAsync(!StringUtils.isBlank(config.getReplyPlugin()));
    retval.setAwaitingRetry(dest.getAwaitingRetryCount());
    retval.setBatchSize(dest.getBatchSize());

    // The error, retry, unsent and inflight counts come from the messaging helper's totals for the
    // destination id, not from the local destination object.
    final MessageStatistics stats = PLDependencies.getMessagingHelper().getTotalStatistics(config.getDestID());
    retval.setError(stats.getNumError());
    retval.setRetryableError(stats.getNumRetryableError());
    retval.setUnsent(stats.getNumPendingSend());
    retval.setInflight(stats.getNumPendingAck());
    return retval;
  }

  public boolean isSuspended(final int destId, final MessageProcessingDirection direction)
  {
    final MessageDestination dest = _dests.get(destId);
    if (dest == null)
    {
      throw new DestinationNotOnThisNodeException();
    }
    return dest.isSuspended(direction);
  }

  public boolean isResumed(final int destId, final MessageProcessingDirection direction)
  {
    final MessageDestination dest = _dests.get(destId);
    if (dest == null)
    {
      throw new DestinationNotOnThisNodeException();
    }
    return dest.isResumed(direction);
  }

  public MessageDestinationStatus getDestinationStatus(final int destId)
  {
    final MessageDestination dest = _dests.get(destId);
    if (dest == null)
    {
      throw new DestinationNotOnThisNodeException();
    }
    return dest.getStatus();
  }

  public void notifyDestination(final int destID)
  {
    final MessageDestination dest = _dests.get(destID);
    if (dest != null)
    {
      // wakeup only signals the running destination; it neither starts a stopped destination nor
      // changes its lease.
      dest.wakeup();
    }
    else
    {
      if (_allDestCfgs.containsKey(destID))
      {
        final DestinationNotOnThisNodeException notHere = new DestinationNotOnThisNodeException();
        log.error("notifyDestination", notHere);
        throw notHere;
      }
      else
      {
        final DestinationInvalidException notExists = new DestinationInvalidException(destID);
        log.error("notifyDestination", notExists);
        throw notExists;
      }
    }
  }

  public void notifyAllDestinations()
  {
    for (final MessageDestination dest : _dests.values())
    {
      dest.wakeup();
    }
  }

  /**
   * @return will return true if the server is allowed to start the destination of the lease; false if the lease is invalid
   */
  public boolean isAllowedToAcquire(final LeaseId leaseId)
  {
    try
    {
      // A lease whose name cannot be parsed into a destination id is logged and answered with
      // false, so callers can filter candidate leases without handling the exception.
      return isAllowedToStart(DestLeaseSpec.parseLease(leaseId).getDestId());
    }
    catch (final DestinationInvalidException e)
    {
      log.error("Invalid leaseId {}", leaseId, e);
      return false;
    }
  }

  /**
   * @return will return true if the server is allowed to start the selected destination
   */
  public boolean isAllowedToStart(final Integer destinationId)
  {
    // True exactly when the id is in the role-filtered map built at construction. A null or
    // unknown id gives false.
    return isRoleEnabledForDestination(destinationId);
  }

  public void ownedLeaseExpired(final LeaseInfo leaseInfo)
  {
    final DestLeaseSpec leaseSpec = DestLeaseSpec.parseLease(leaseInfo);
    final Integer destId = leaseSpec.getDestId();

    // The lease is expired only when there was nothing to stop or the stop succeeded. After a
    // failed stop the lease is left alone and stopDestination has already queued a recovery retry.
    boolean expire = false;
    if (_dests.containsKey(destId))
    {
      if (stopDestination(destId, true))
      {
        expire = true;
      }
    }
    else
    {
      expire = true;
    }

    if (expire)
    {
      leaseops().expireLease(leaseInfo.getId(), LeaseTerminationReason.TC_FAILURE, "Owned lease was expired");
    }
  }

  /**
   * Throws an exception if the service is not running.
   */
  void checkStarted()
  {
    // Depends on the Guava service state inherited from the base processor; any state other than
    // RUNNING throws.
    if (!isRunning())
    {
      throw new IllegalStateException("Destination Manager did not start in time");
    }
  }

  /** finish all leases */
  void finishAllLeases()
  {
    for (final LeaseInfo lease : leaseops().getAllLeases())
    {
      // The parsed spec is used only for the log line; every lease returned is finished with the
      // server-restart reason.
      final DestLeaseSpec leaseSpec = DestLeaseSpec.parseLease(lease);
      log.debug("Cleaning all leases for dest {}", leaseSpec.getDestId());
      leaseops().finishLease(lease, LeaseTerminationReason.TC_SERVERRESTART, "Server start lease cleanup");
    }
  }

  private boolean isRoleEnabledForDestination(final Integer destId)
  {
    return _validDestCfgsOnThisNode.get(destId) != null;
  }

  private boolean isRoleEnabledForDestination(final DestinationConfig cfg)
  {
    // The server id and a null second argument are passed to env().matches, so a destination with
    // no server of its own is matched against the default server.
    final String serverId = getConfiguredServerIdRole(cfg);
    return env().matches(serverId, null);
  }

  private String getConfiguredServerIdRole(final DestinationConfig cfg)
  {
    // A null config is treated like one without a server and resolves to the default server.
    if (cfg == null)
    {
      return _defaultServer;
    }
    return (cfg.getServer() != null) ? cfg.getServer() : _defaultServer;
  }

  @Override
  protected void processAvailable(final LeaseEvent event)
  {
    log.debug("processAvailable: {}", event);

    final LeaseInfo lease = event.lease();
    final Integer destId = DestLeaseSpec.parseLease(lease).getDestId();

    // Guava orders states NEW, STARTING, RUNNING, STOPPING, TERMINATED and FAILED, so anything
    // after RUNNING means the service is going down and the event is dropped.
    if (state().compareTo(State.RUNNING) > 0)
    {
      log.debug("Server stopping, not processing: {}", event);
      return;
    }

    if (isAllowedToStart(destId))
    {
      // A null result means the lease could not be acquired; nothing is created and the event is
      // only logged.
      LeaseInfo acquiredLease = leaseops().acquireLease(lease);
      if (acquiredLease != null)
      {
        DestLeaseSpec leaseSpec = DestLeaseSpec.parseLease(acquiredLease);
        // The destination is put in the map before it is started, because startDestination(int)
        // looks it up there. A failed start fails the lease but leaves the entry in place.
        if (!_dests.containsKey(destId))
        {
          final MessageDestination msgdest = createMessageDestination(acquiredLease, destId);
          addDestination(destId, msgdest);
          log.debug("Acquired leaseid for dest: {} {}", leaseSpec.getDestId(), acquiredLease);
          startDestination(acquiredLease);
        }
        else if (!cleanupDestination(destId, acquiredLease))
        {
          log.error("Unable to cleanup acquired destination: " + destId, new RuntimeException());
        }
      }
      else
      {
        log.debug("Unable to acquire lease for destination: {} {}", destId, lease);
      }
    }
    else
    {
      log.info("Destination: {} does not have the role enabled for messaging on server: [{}] enabled roles: {}",
          destId, serverId(), Arrays.toString(env().getServerRoles().toArray()));
    }
  }

  /**
   * Stops a destination that is already running on this node and expires the newly acquired duplicate lease.
   *
   * @param destId the destination id
   * @param acquiredLease the lease that was just acquired
   * @return true if the destination was stopped and the lease expired
   */
  private boolean cleanupDestination(final Integer destId, final LeaseInfo acquiredLease)
  {
    if (stopDestination(destId, true))
    {
      // Returns whatever expireLease reports, so a stopped destination whose lease could not be
      // expired still yields false and is logged by the caller.
      return leaseops().expireLease(acquiredLease, LeaseTerminationReason.TC_FAILURE, new DestinationDuplicateException(destId));
    }
    return false;
  }

  private void startDestination(final LeaseInfo lease)
  {
    log.debug("startDestination: {}", lease);
    final int destId = DestLeaseSpec.parseLease(lease).getDestId();
    startDestination(destId);
  }

  private void failDest(LeaseId leaseId, Integer destId)
  {
    // Marks the lease failed in the lease manager, then tells the destination, if it is still in
    // the map, that this lease is invalid.
    log.error("Messaging destination: {} failed to stop. LeaseId: {}", destId, leaseId);
    leaseops().failLease(leaseId);
    invalidate(leaseId, destId);
  }

  @Override
  protected void processExpire(final LeaseEvent event)
  {
    log.debug("processExpire: {}", event);

    final DestLeaseSpec leaseSpec = DestLeaseSpec.parseLease(event.lease());
    final Integer destId = leaseSpec.getDestId();
    // Stops and removes the destination. Success expires the lease as a graceful termination;
    // failure fails the lease, and stopDestination has already queued a recovery retry.
    if (stopDestination(destId, true))
    {
      leaseops().expireLease(event.lease().getId(), LeaseTerminationReason.TC_GRACEFULTERMINATION,
          "Destination stopped successfully");
    }
    else
    {
      failDest(event.lease().getId(), destId);
    }
  }

  @Override
  protected void processTransfer(final LeaseEvent event)
  {
    log.debug("processTransfer: {}", event);

    final DestLeaseSpec leaseSpec = DestLeaseSpec.parseLease(event.lease());
    final Integer destId = leaseSpec.getDestId();
    // The lease is only transferred after the local destination stopped and was removed. On
    // failure the lease stays here and the queued recovery retries the stop.
    if (stopDestination(destId, true))
    {
      log.info("Transferring destination {} from {} to {}", destId, serverId(), event.lease().getTransferTarget());
      leaseops().transferLease(event.lease());
    }
    else
    {
      log.error("Transfer request failed because messaging destination: {} failed to stop. LeaseId: {}", destId, event.lease().getId());
    }
  }

  @Override
  protected void processRecovery()
  {
    final List<Integer> pending = new ArrayList<>();
    // Drains the deque into a local list first. A stop that fails again pushes its id back onto
    // the deque, so looping on the deque directly would keep retrying within the same pass.
    for (Integer id = _stopDestStack.pollFirst(); id != null; id = _stopDestStack.pollFirst())
    {
      pending.add(id);
    }
    for (final Integer destId : pending)
    {
      if (destId != null)
      {
        // Present in the map: retry the stop with removal. A failed retry schedules another
        // recovery event one minute later.
        if (_dests.containsKey(destId)) //this node runs them so attempt to retry the stop
        {
          final boolean success = stopDestination(destId, true);
          if (!success)
          {
            //retry in 1 minute
            queueRecoveryEvent(destId);
          }
        }
        else //this node does not run them. Find the local lease and mark it as expired
        {
          // Not running here: look for this node's owned lease for the same id and, if it is still
          // valid locally, expire it as a duplicate.
          leaseops().getMyOwnedLeases().stream()
              .filter(li -> {
                // parse turns unreadable lease names into an empty result, so one bad lease does
                // not abort the stream.
                final Optional<DestLeaseSpec> ldest = parse(li);
                return ldest.isPresent() && destId.equals(ldest.get().getDestId());
              })
              .findFirst()
              .ifPresent(destLease -> {
                if (leaseops().isLeaseValidLocal(destLease.getId()))
                {
                  if (!leaseops().expireLease(destLease, LeaseTerminationReason.TC_FAILURE, new DestinationDuplicateException(destId)))
                  {
                    log.error("Unable to expire lease: {}", destLease.getId());
                  }
                  else
                  {
                    log.warn("Lease marked as expired for destination {} with lease: {} on node: {}", destLease.getId().getName(), destLease.getId(), serverId());
                  }
                }
              });
        }
      }
    }
  }

  private Optional<DestLeaseSpec> parse(LeaseInfo leaseInfo)
  {
    try
    {
      return Optional.of(DestLeaseSpec.parseLease(leaseInfo));
    }
    catch (final DestinationInvalidException e)
    {
      //Ignore lease if parse failure
      return Optional.empty();
    }
  }

  private void queueRecoveryEvent(Integer destId)
  {
    // The id is pushed only if the destination is still in the map. The recovery event is
    // scheduled either way, and it drains the whole deque rather than carrying an id.
    if (_dests.containsKey(destId))
    {
      _stopDestStack.push(destId);
    }
    final LeaseEvent event = LeaseEvent.createChangeEvent()
        .withType(LeaseEvent.LeaseChangeType.RECOVER)
        .build();
    scheduleFutureEvent(nMinutesInTheFuture(1), event);
  }

  @Override
  protected void doStarting()
  {
    log.debug("doStarting()");
    // Runs only once the service has reached at least STARTING.
    if (state().compareTo(State.STARTING) >= 0)
    {
      // Registers a lease for every configured destination, not only those this node may run, and
      // sets up distributed reply plugins. A plugin failure is reported to the stats bean and does
      // not stop the loop.
      for (final DestinationConfig dest : _allDestCfgs.values())
      {
        leaseops().registerLease(DestLeaseSpec.leasebuilder().withDestId(dest.getDestID()).build());
        initDistributedMessageReplyPlugin(dest);
      }

      // Only leases this node may acquire are offered. All of them go into one
      // AVAILABLE_FOR_SELECTION event owned by this server, and no event is sent when the list is
      // empty.
      final List<LeaseInfo> availableLeases = leaseops().getAvailableLeases().stream()
          .filter(lease -> isAllowedToAcquire(lease.getId()))
          .collect(Collectors.toList());
      if (!availableLeases.isEmpty())
      {
        processAvailableForSelection(LeaseEvent.createChangeEvent()
            .withOwner(serverId())
            .withLeaseInfoList(availableLeases)
            .withType(LeaseEvent.LeaseChangeType.AVAILABLE_FOR_SELECTION)
            .build());
      }
    }
  }

  @Override
  protected void doStopping()
  {
    log.debug("doStopping()");
    // Iterating a ConcurrentHashMap's values while stopDestination removes entries is allowed; the
    // iterator is weakly consistent and does not throw.
    for (final MessageDestination dest : _dests.values())
    {
      final int destId = dest.getDestID();
      try
      {
        // Each destination is handled in its own try block, so one failure does not skip the rest.
        // Only destinations that stopped get their lease expired.
        final boolean stopped = stopDestination(destId, true);
        if (stopped)
        {
          if (leaseops().expireLease(dest.getLeaseId(), LeaseTerminationReason.TC_GRACEFULTERMINATION,
                  "Stopping server [" + serverId() + "]"))
          {
            log.debug("expired destination: {}", destId);
          }
          else
          {
            log.error("destination: {} was unable to cleanup expiry", destId);
          }
        }
      }
      catch (final Exception e)
      {
        log.error("Error cleaning up destination: {}", destId);
      }
    }
  }

  @Override
  protected void doShutdown()
  {
    // Runs the base shutdown before closing the monitor shared by the destinations.
    super.doShutdown();
    _monitor.shutdown();
  }

  @Override
  protected boolean isPlannedShutdownComplete()
  {
    // Planned shutdown counts as complete only once every destination has left the map, which
    // happens only through successful stops with removal.
    if (_dests.isEmpty())
    {
      return true;
    }

    log.warn("Unable to prepare for planned shutdown, {} destinations are still running: {}.",
            _dests.size(), getRunningDestinations());

    return false;
  }

  private void addDestination(final Integer destId, final MessageDestination msgdest)
  {
    _dests.put(destId, msgdest);
  }

  private void removeDestination(final Integer destId)
  {
    _dests.remove(destId);
  }

  private MessageDestination createMessageDestination(final LeaseInfo leaseInfo, final Integer destId)
  {
    try
    {
      // The config must come from the role-filtered map, so a destination this node may not run
      // fails here with a NullPointerException. Lifecycle exceptions from construction are
      // rethrown unchecked.
      final DestinationConfig dcfg = Preconditions.checkNotNull(_validDestCfgsOnThisNode.get(destId),
          "Destination " + destId + " doesn't exist in messaging config");
      return new MessageDestination(leaseInfo, dcfg, _monitor);
    }
    catch (final GWLifecycleException gwle)
    {
      throw new RuntimeException(gwle);
    }
  }

  private void startDestination(final int destId)
  {
    final MessageDestination dest = _dests.get(destId);
    if (dest == null)
    {
      log.warn("Unable to find destination {} in destination list", destId);
      return;
    }

    // A missing entry is only warned about. A failed start marks the lease failed and logs a
    // second error if that also fails.
    final boolean success = startDestinationInternal(dest);

    if (!success && !leaseops().failLease(dest.getLeaseId()))
    {
      log.error("Unable to fail lease: {}", dest.getLeaseId());
    }
  }

  private boolean startDestinationInternal(final MessageDestination dest)
  {
    try
    {
      final LeaseId id = dest.getLeaseId();
      // The lease is checked again just before starting. The exception thrown here is caught below
      // and becomes a false return, like any other start failure.
      if (!leasemgr().isValid(id))
      {
        //the lease may no longer be valid by the time the destination is started
        throw new DestinationInvalidException().withDisplayKey("Java.Messaging.Destination.LeaseExpired").with("leaseId", id);
      }
      log.info("Starting destination {} - {}", dest.getDestID(), dest.getName());
      dest.start();
      log.info("Destination: {} started", dest.getDestID());
      return true;
    }
    catch (final Throwable e)
    {
      log.error("startDestination: {}", dest.getDestID(), e);
    }
    return false;
  }

  @Override
  protected void processScheduledShutdown()
  {
    log.debug("processScheduledShutdown()");
    // Mirrors doStopping but uses the scheduled-shutdown stop, which fails the lease on failure
    // instead of queueing a recovery retry.
    for (final MessageDestination dest : _dests.values())
    {
      final int destId = dest.getDestID();
      try
      {
        final boolean stopped = stopDestinationForScheduledShutdown(destId);
        if (stopped)
        {
          if (leaseops().expireLease(dest.getLeaseId(), LeaseTerminationReason.TC_GRACEFULTERMINATION,
                  "Stopping server for scheduled shutdown [" + serverId() + "]"))
          {
            log.debug("expired destination: {}", destId);
          }
          else
          {
            log.error("destination: {} was unable to cleanup expiry", destId);
          }
        }
      }
      catch (final Exception e)
      {
        log.error("Error cleaning up destination: {}", destId);
      }
    }
  }

  private boolean stopDestinationForScheduledShutdown(final int destId)
  {
    final MessageDestination dest = _dests.get(destId);

    if (dest == null)
    {
      log.warn("Unable to find destination {} in destination list", destId);
      return false;
    }

    final boolean success = stopDestinationInternalForScheduledShutdown(dest);
    // The FATAL log is written on every failed scheduled-shutdown stop, whereas the general stop
    // writes it only when no ttl was given.
    if (!success)
    {
      log.error("FATAL: Unable to stop message destination: {} inflight messages: {}", dest.getDestID(),
          dest.inflightMessages());
    }

    //only remove destination if it was shut down
    if (success)
    {
      removeDestination(dest.getDestID());
      return true;
    }
    else
    {
      log.error("Unable to stop destination: {}", destId);
      if (!leaseops().failLease(dest.getLeaseId()))
      {
        log.error("Unable to fail lease: {}", dest.getLeaseId());
      }
      return false;
    }
  }

  private boolean stopDestinationInternalForScheduledShutdown(final MessageDestination dest)
  {
    try
    {
      log.info("Shutting down destination for scheduled shutdown {} - {}", dest.getDestID(), dest.getName());
      final boolean success = dest.shutdownForScheduledShutdown();
      log.info("stopped destination: {} success: {}", dest.getDestID(), success);
      return success;
    }
    catch (final Throwable e)
    {
      log.error("stopDestination: {}", dest.getDestID(), e);
    }
    return false;
  }

  private boolean stopDestination(final int destId, final boolean remove)
  {
    // A null ttl selects the destination's own shutdown timeout in the three-argument overload.
    return stopDestination(destId, null, remove);
  }

  private void invalidate(final LeaseId leaseId, final int destId)
  {
    // Does nothing when the destination is no longer in the map.
    final MessageDestination dest = _dests.get(destId);
    if (dest != null)
    {
      dest.invalidate(leaseId);
    }
  }

  private boolean stopDestination(final int destId, @Nullable final Pair<Long, TimeUnit> ttl, final boolean remove)
  {
    final MessageDestination dest = _dests.get(destId);

    if (dest == null)
    {
      log.warn("Unable to find destination {} in destination list", destId);
      return false;
    }

    final boolean success;
    // With a ttl, the stop uses that limit and skips the FATAL log. Without one, it uses the
    // destination's configured timeout.
    if (ttl != null)
    {
      success = stopDestinationInternal(dest, ttl.getFirst(), ttl.getSecond());
    }
    else
    {
      success = stopDestinationInternal(dest);
      if (!success)
      {
        log.error("FATAL: Unable to stop message destination: {} inflight messages: {}", dest.getDestID(), dest.inflightMessages());
      }
    }

    //only remove destination if it was shut down
    if (success)
    {
      if (remove)
      {
        removeDestination(dest.getDestID());
      }
      return true;
    }
    else
    {
      log.error("Unable to stop destination: {}", destId);
      queueRecoveryEvent(destId);
      return false;
    }
  }

  private boolean stopDestinationInternal(final MessageDestination dest)
  {
    try
    {
      log.info("Shutting down destination {} - {}", dest.getDestID(), dest.getName());
      // The configured shutdown timeout is taken as milliseconds.
      final boolean success = dest.shutdown(dest.getShutdownTimeout(), TimeUnit.MILLISECONDS);
      log.info("stopped destination: {} success: {}", dest.getDestID(), success);
      return success;
    }
    catch (final Throwable e)
    {
      log.error("stopDestination: {}", dest.getDestID(), e);
    }
    return false;
  }

  private boolean stopDestinationInternal(final MessageDestination dest, final long ttl, final TimeUnit unit)
  {
    try
    {
      log.info("Shutting down destination: {} - {}", dest.getDestID(), dest.getName());
      final boolean success = dest.shutdown(ttl, unit);
      log.info("stopped destination: {} success: {}", dest.getDestID(), success);
      return success;
    }
    catch (final Throwable e)
    {
      log.error("stopDestination: {}", dest.getDestID(), e);
    }
    return false;
  }

  private Map<Integer, DestinationConfig> initMsgConfig(final MessagingConfiguration msgConfig)
  {
    // Guava's ImmutableMap builder throws on duplicate keys at build time, so two destinations
    // with the same id make construction fail; initAllMsgConfig has the same rule.
    ImmutableMap.Builder<Integer, DestinationConfig> builder = ImmutableMap.<Integer, DestinationConfig>builder();

    for (final DestinationConfig config : msgConfig.getDestinations())
    {
      // Destinations without a matching role are left out and logged at info, so a destination
      // that is off on this node stays visible in the logs.
      if (isRoleEnabledForDestination(config))
      {
        builder.put(config.getDestID(), config);
      }
      else
      {
        log.info("Destination: {} does not have the role enabled for messaging on server: [{}] enabled roles: {}",
            config.getDestID(), serverId(), Arrays.toString(env().getServerRoles().toArray()));
      }
    }

    return builder.build();
  }

  private void initDistributedMessageReplyPlugin(final DestinationConfig destCfg)
  {
    try
    {
      final String replyPluginName = destCfg.getReplyPlugin();
      // A reply plugin is set up here only when its name is non-blank and its plugin definition
      // exists and is marked distributed.
      if (!org.apache.commons.lang3.StringUtils.isBlank(replyPluginName) && isDistributed(replyPluginName))
      {
        final MessageReply replyPlugin = (MessageReply) PLDependencies.getPluginConfig().getPlugin(replyPluginName);
        if (replyPlugin != null)
        {
          // Gives the plugin its callback and finder helpers and the destination id, which is
          // needed because one plugin instance is looked up by name per destination.
          replyPlugin.initTools(new PluginCallbackHandlerMessageWrapper(), new MessageFinderPluginImpl());
          replyPlugin.setDestinationID(destCfg.getDestID());
        }
      }
    }
    catch (final Exception e)
    {
      _stats.internalError("Unable to initialize message reply plugin " + destCfg.getDestID() + " " + destCfg.getName(), e);
    }
  }

  private boolean isDistributed(final String pluginName)
  {
    // A missing plugin definition counts as not distributed.
    final PluginDef pluginDef = PLDependencies.getPluginConfig().getPluginDef(pluginName);
    return pluginDef != null && pluginDef.isDistributed();
  }

  private Map<Integer, DestinationConfig> initAllMsgConfig(final MessagingConfiguration msgConfig)
  {
    ImmutableMap.Builder<Integer, DestinationConfig> builder = ImmutableMap.<Integer, DestinationConfig>builder();
    for (final DestinationConfig config : msgConfig.getDestinations())
    {
      builder.put(config.getDestID(), config);
    }
    return builder.build();
  }

  /**
   * Delete leases that are invalid or whose destination id is not configured, then fail or expire the owned leases.
   */
  void cleanupOrphanLeases()
  {
    // First pass over all leases: unreadable ids are force-deleted with a failure reason, and ids
    // absent from configuration with a server-restart reason. Readable, configured leases are
    // kept.
    for (final LeaseInfo leaseInfo : leaseops().getAllLeases())
    {
      LeaseTerminationReason terminationReason;
      try
      {
        DestLeaseSpec leaseSpec = DestLeaseSpec.parseLease(leaseInfo);
        if (!_allDestCfgs.containsKey(leaseSpec.getDestId()))
        {
          terminationReason = LeaseTerminationReason.TC_SERVERRESTART;
        }
        else
        {
          terminationReason = null;
        }
      }
      catch (final DestinationInvalidException e)
      {
        log.warn("Invalid lease {}", leaseInfo, e);
        terminationReason = LeaseTerminationReason.TC_FAILURE;
      }
      if (terminationReason != null)
      {
        log.info("Removing obsolete lease {}", leaseInfo);
        leaseops().forcefullyDeleteLease(leaseInfo.getId(), terminationReason);
      }
    }

    // When clustered, only leases this node owns are cleaned up; otherwise every owned lease is,
    // since a single server owns them all.
    final List<LeaseInfo> ownedLeases = _isClustered ? leaseops().getMyOwnedLeases() : leaseops().getAllOwnedLeases();

    for (final LeaseInfo lease : ownedLeases)
    {
      DestLeaseSpec leaseSpec = DestLeaseSpec.parseLease(lease);
      log.debug("Expiring active lease for dest {} {}", leaseSpec.getDestId(), lease);
      // Leases needing manual cleanup are failed or deleted inside that call. All other leases are
      // expired with the server-restart reason, passing true as the last argument when not
      // clustered.
      if (!failLeaseIfDestinationRequiresManualCleanup(lease, true))
      {
        leaseops().expireLease(lease.getId(), LeaseTerminationReason.TC_SERVERRESTART, "Server lease cleanup", !_isClustered);
      }
    }
  }

  /**
   * Ensures there is a BackgroundTaskFailoverPlugin plugin defined
   * @return the configured failover plugin
   */
  BackgroundTaskFailoverPlugin getFailoverPlugin()
  {
    // Looked up on each call; a missing plugin is an illegal state because manual-cleanup
    // decisions depend on it.
    final BackgroundTaskFailoverPlugin plugin = PLDependencies.getPluginConfig().getPlugin(BackgroundTaskFailoverPlugin.class);
    if (plugin == null)
    {
      throw new IllegalStateException("BackgroundTaskFailoverPlugin is required");
    }
    return plugin;
  }

  /**
   * When a server restarts/crashes, the messaging destinations it owned may require manual cleanup.
   * If so, fail the messaging destination lease and stop its messaging processors.
   *
   * @param lease The lease to cleanup.
   * @param serverStartup If the call is being made during server startup
   * @return True if the lease is failed or was deleted because of a bad destination id.
   */
  boolean failLeaseIfDestinationRequiresManualCleanup(final LeaseInfo lease, final boolean serverStartup)
  {
    // A lease already in the failed state returns true at once, without asking the failover plugin
    // again or stopping processors a second time.
    if (Objects.equals(lease.getFailoverState(), FailoverState.TC_FAILED))
    {
      //lease has already been failed previously
      return true;
    }

    final LeaseId leaseId = lease.getId();
    final int destId;
    try
    {
      // An id that cannot be parsed is reported to the stats bean, force-deleted and counted as
      // handled by returning true.
      destId = DestLeaseSpec.parseLease(leaseId).getDestId();
    }
    catch (final DestinationInvalidException e)
    {
      _stats.internalError(lease.getId() + " has bad destination id and will be deleted.", e);
      log.warn("{} has bad destination id and will be deleted.", lease.getId());
      leaseops().forcefullyDeleteLease(leaseId, LeaseTerminationReason.TC_FAILURE);
      return true;
    }

    // The failover plugin's node failure handler decides, per destination and for startup versus
    // later calls, whether an operator must restart it by hand.
    final boolean requiresManualCleanup = getFailoverPlugin().getNodeFailureHandler()
        .isManualRestartRequiredForMessageDestination(destId, serverStartup);

    if (requiresManualCleanup)
    {
      // Only the call that succeeds in failing the lease counts the failure and stops the
      // destination's preprocessor nodes. A false result means the cleanup was already done.
      if (leaseops().failLease(leaseId))
      {
        log.info("Lease {} owned by {} placed in failed state by {}", leaseId, lease.getOwner(), serverId());
        _stats.leaseFailed();
        log.info("Stopping messaging processors for destination {} {}", destId, _allDestCfgs.get(destId).getName());
        PLDependencies.getPreprocessor().stopAllNodes(destId);
      }
      else
      {
        log.trace("Lease cleanup already handled for lease {}", leaseId);
      }
    }

    // The plugin's decision is returned even when failing the lease did nothing, so the caller
    // skips expiring the lease in both cases.
    return requiresManualCleanup;
  }

  Map<Integer, String> getDestinationsStatus()
  {
    // A TreeMap gives the result in ascending destination id order, with each status reduced to
    // its code string.
    final TreeMap<Integer, String> rtn = new TreeMap<>();
    for (final MessageDestination dest : _dests.values())
    {
      rtn.put(dest.getDestID(), dest.getStatus().getCode());
    }
    return rtn;
  }
}
