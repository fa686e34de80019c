/*
 * Runs this server's membership in a cluster. start creates a unicast transport, a broadcast
 * transport and an optional fast broadcast transport, describes the local member, builds a
 * ClusterView over the member records and broadcasts a NewMemberNotification. Outgoing broadcasts
 * pass through doSend as serialized Message bytes, and request/response calls pass through doCall
 * as Request and Response bytes over unicast. Incoming bytes reach the inner callback classes,
 * which wait for startup, deserialize and dispatch to handlers or listeners kept in the shared
 * HandlerMap. The ClusterChannelState field gates most public methods, so start must finish before
 * send, call or the member queries are used; stop and a failed start both tear down through
 * doStop. When clustering is disabled, single-node transports are used and startup waits for the
 * records of other servers to go stale.
 */
package com.elnovio.pl.system.cluster.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.elnovio.pl.domain.clusterinfo.impl.ClusterMemberDataInternalMethods;
import com.elnovio.pl.system.cache.CacheChangeBatch;
import com.elnovio.pl.system.cache2.CacheChange;
import com.elnovio.pl.system.cluster.ClusterChannel;
import com.elnovio.pl.system.cluster.ClusterException;
import com.elnovio.pl.system.cluster.ClusterMember;
import com.elnovio.pl.system.cluster.ClusterMessageHandler;
import com.elnovio.pl.system.cluster.ClusterMessageListener;
import com.elnovio.pl.system.cluster.InsecureClusterMessageListener;
import com.elnovio.pl.system.cluster.NoResponseException;
import com.elnovio.pl.system.cluster.RemoteHandlerException;
import com.elnovio.pl.system.cluster.impl.mbeans.ClusterManagerMBean;
import com.elnovio.pl.system.cluster.impl.mbeans.ClusterTransportMBean;
import com.elnovio.pl.system.cluster.impl.messages.AreYouAliveRequest;
import com.elnovio.pl.system.cluster.impl.messages.NewMemberNotification;
import com.elnovio.pl.system.cluster.impl.messages.StopMemberNotification;
import com.elnovio.pl.system.cluster.impl.singlenode.SingleNodeClusterBroadcastTransport;
import com.elnovio.pl.system.cluster.impl.singlenode.SingleNodeClusterUnicastTransport;
import com.elnovio.pl.system.dependency.ImInUrData;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.management.ManagementAgent;
import com.elnovio.pl.system.server.InitTab;

import entity.ClusterMemberData;
import entity.Sequence;

import gw.api.system.PLConfigParameters;
import gw.api.system.server.ServerModeUtil;
import gw.pl.exception.GWConfigurationException;
import gw.plugin.cluster.ClusterBroadcastTransport;
import gw.plugin.cluster.ClusterBroadcastTransportCallback;
import gw.plugin.cluster.ClusterBroadcastTransportFactory;
import gw.plugin.cluster.ClusterChannelCallback;
import gw.plugin.cluster.ClusterTransport;
import gw.plugin.cluster.ClusterUnicastTransport;
import gw.plugin.cluster.ClusterUnicastTransportCallback;
import gw.plugin.cluster.ClusterUnicastTransportFactory;
import gw.plugin.cluster.TransportStatistics;
import gw.plugin.cluster.TransportType;
import gw.plugin.management.GWMBean;

import java.io.Flushable;
import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

/**
 * Implementation of a {@link ClusterChannel} that coordinates with other servers through unicast and broadcast transports
 */
public class ClusterChannelImpl implements ClusterChannel, ImInUrData {
  /**
   * Combined with each TransportType prefix to form the name passed to every transport factory;
   * getPrefix is its accessor.
   */
  private final String _prefix = "";
  /**
   * Timeout in milliseconds, 30 * 1000 = 30,000 ms, used by the two-argument call and by every
   * are-you-alive attempt.
   */
  public static final int DEFAULT_UNICAST_TIMEOUT = 30 * 1000;
  /**
   * isMemberAlive sleeps only between attempts, so 10 attempts with 1000 ms intervals add 9
   * seconds of sleep on top of up to 30,000 ms per unanswered attempt.
   */
  public static final int ARE_YOU_ALIVE_ATTEMPTS = 10;
  public static final long INTERVAL_BETWEEN_ARE_YOU_ALIVE_REQUESTS = 1000L;

  /**
   * Plugin names looked up in the plugin config; the fast one is consulted only when clustering is
   * enabled and the plugin is enabled.
   */
  public static final String CLUSTER_BROADCAST_TRANSPORT_FACTORY_PLUGIN_NAME = "ClusterBroadcastTransportFactory";
  public static final String CLUSTER_FAST_BROADCAST_TRANSPORT_FACTORY_PLUGIN_NAME = "ClusterFastBroadcastTransportFactory";

  /**
   * Installs a fresh channel as the server-wide dependency without starting it; start has to be
   * called separately.
   */
  public static void init() {
    ServerDependencies.setClusterChannel(new ClusterChannelImpl());
  }

  /**
   * Shared registry from message class to handler or listener, used by the register methods and by
   * both transport callbacks; stop removes only the system handlers, so user registrations survive
   * a restart.
   */
  protected final HandlerMap _handlerMap = new HandlerMap();
  /**
   * Built in start after the transports have started; it stays null before that, which is why the
   * callback classes check for null.
   */
  protected ClusterView _clusterView;
  protected ClusterUnicastTransport _unicastTransport;
  protected ClusterBroadcastTransport _broadcastTransport;
  protected ClusterBroadcastTransport _fastBroadcastTransport;
  protected ClusterChannelUsageMonitor _usageMonitor;
  /**
   * Lifecycle state: checkRunning guards most public methods, and the transport callbacks call
   * waitTillStarts before dispatching anything.
   */
  protected final ClusterChannelState _state = new ClusterChannelState();
  /**
   * UUIDs of members already handled by sendNewMemberNotificationIfRequired; the synchronized
   * wrapper lets concurrent calls check and add, and doStop clears it so a later start notifies
   * again.
   */
  private final Set<String> _receivedNewMemberNotificationsOverUnicast = Collections.synchronizedSet( new HashSet<String>() );
  /**
   * Beans registered by registerMBeans, kept so unregisterMBeans removes exactly those.
   */
  private final List<GWMBean> _mbeans = new ArrayList<GWMBean>();

  /**
   * One unicast callback and two broadcast callbacks; the broadcast ones differ only in the flag
   * that makes the fast one require InsecureClusterMessageListener.
   */
  private final ClusterUnicastTransportCallback _unicastTransportCallback = new ClusterUnicastTransportCallbackImpl();
  private final ClusterBroadcastTransportCallback _broadcastTransportCallback = new ClusterBroadcastTransportCallbackImpl(false);
  private final ClusterBroadcastTransportCallback _fastBroadcastTransportCallback = new ClusterBroadcastTransportCallbackImpl(true);

  /**
   * Answers every AreYouAliveRequest with true; any answer at all is what isMemberAlive treats as
   * proof that the member is running.
   */
  private final ClusterMessageHandler _areYouAliveHandler = new ClusterMessageHandler() {
    public Object handle(Object object, ClusterMember source) {
      return true;
    }
  };
  /**
   * Unicast side of NewMemberNotification, reached through sendNewMemberNotificationIfRequired; it
   * adds the announced member to the local view.
   */
  private final ClusterMessageHandler _newMemberHandler = new ClusterMessageHandler() {
    public Object handle(Object object, ClusterMember source) {
      _clusterView.addMember(((NewMemberNotification) object).getNewMember());
      return true;
    }
  };
  /**
   * Broadcast side of the same notification, which start sends to announce the local member.
   */
  private final ClusterMessageListener _newMemberListener = new ClusterMessageListener() {
    public void receive(Object object, ClusterMember source) {
      _clusterView.addMember(((NewMemberNotification) object).getNewMember());
    }
  };
  /**
   * The removed member is the sender taken from the message envelope, since StopMemberNotification
   * carries no member itself.
   */
  private final ClusterMessageListener _stopMemberListener = new ClusterMessageListener() {
    public void receive(Object object, ClusterMember source) {
      _clusterView.removeMember(source);
    }
  };

  @Override
  public void start() throws Exception {
    // A second start while running is refused rather than replacing the transports.
    if (_state.isRunning()) {
      throw new ClusterException("Cluster channel already started");
    }
    if (isClusteringEnabled()) {
      PLLoggerCategory.SERVER_CLUSTER.info("Starting cluster channel...");
    } else {
      PLLoggerCategory.SERVER_CLUSTER.info("Starting single-node cluster channel...");
    }
    try {
      // A new random UUID on every start, so a restarted server keeps its serverId but appears as
      // a different member.
      final UUID uuid = UUID.randomUUID();
      final String serverId = getServerId();
      _unicastTransport = getUnicastTransport(uuid, serverId, _unicastTransportCallback);
      _broadcastTransport = getBroadcastTransport(uuid, serverId, _broadcastTransportCallback);
      _fastBroadcastTransport = getFastBroadcastTransport(uuid, serverId, _fastBroadcastTransportCallback);
      // The hash of the unicast transport name is stored with the member so that
      // checkServerIdUniqueness can tell whether another member's unicast address is reachable
      // with this transport; a null name hashes to 0.
      int unicastTransportId = Objects.hashCode(_unicastTransport.getName());

      // Marked starting only after all transports exist; the start calls below may already deliver
      // messages, which the callbacks hold back through waitTillStarts.
      _state.starting();

      // The values returned by each transport's start become the member's addresses; the fast
      // address is null without a fast transport, and tags begin empty.
      final ClusterMemberDetails current = new ClusterMemberDetails(
          new ClusterMemberImpl(uuid, serverId),
          InetAddress.getLocalHost().getHostName(),
          unicastTransportId,
          _unicastTransport.start(),
          _broadcastTransport.start(),
          _fastBroadcastTransport != null ? _fastBroadcastTransport.start() : null,
          ImmutableMap.<String, Serializable>of()
      );

      // The record update interval is passed in milliseconds, together with the clustering flag
      // and the servers to ignore.
      _clusterView = new ClusterView(current, getDatabaseRecordUpdateInterval(),
          isClusteringEnabled(), getIgnoredServers());

      // MBeans are registered before the checks below; if a check throws, the catch block runs
      // doStop, which unregisters them again.
      registerMBeans( ServerDependencies.getManagementAgent() );

      // With clustering on, a live member with the same serverId aborts startup; with it off,
      // startup waits until the other records are stale and then marks every other record for this
      // serverId as stopped.
      if (isClusteringEnabled()) {
        checkServerIdUniqueness();
      } else {
        checkNoActiveMember();
        markStoppedAllOtherMembers();
      }
      // The view starts only after the checks and is added to the InitTab callbacks; doStop
      // removes it.
      _clusterView.start();
      InitTab.addCallback(_clusterView);

      // System handlers go in before the announcement so this member can answer are-you-alive
      // requests and follow membership changes; the announcement uses doSend directly because send
      // first calls checkRunning and the state is still starting.
      registerSystemHandlers();

      // Broadcast a notification for the new local member
      doSend(new NewMemberNotification(_clusterView.getCurrentMember()), _broadcastTransport);

      // Only from here on do public methods pass checkRunning and callbacks get past
      // waitTillStarts.
      _state.started();
      // The interval is configured in minutes and converted to milliseconds, for example 5 * 60 *
      // 1000 = 300,000 ms; zero or less disables the monitor.
      if(PLConfigParameters.ClusterStatisticsMonitorIntervalMins.getValue() > 0) {
        _usageMonitor = new ClusterChannelUsageMonitor(_unicastTransport, _broadcastTransport);
        _usageMonitor.start(PLConfigParameters.ClusterStatisticsMonitorIntervalMins.getValue() * 60L * 1000L);
      }
      if (isClusteringEnabled()) {
        PLLoggerCategory.SERVER_CLUSTER.info("Cluster channel started.");
      } else {
        PLLoggerCategory.SERVER_CLUSTER.info("Single-node cluster channel started.");
      }
    }
    catch(Exception e) {
      // Any startup failure triggers a best-effort teardown without simulating a crash, then the
      // original exception is rethrown; a failure inside doStop is only logged so it cannot
      // replace it.
      PLLoggerCategory.SERVER_CLUSTER.warn("Cannot start cluster channel, stopping the channel.");
      try {
        doStop(false);
      }
      catch(Throwable t) {
        PLLoggerCategory.SERVER_CLUSTER.error("Error during stopping cluster channel", t);
      }
      throw e;
    }
  }

  @Override
  public void stop() throws Exception {
    // Repeated or concurrent stop calls return quietly once stopping has begun.
    if (_state.isStoppedOrStopping()) {
      return;
    }
    PLLoggerCategory.SERVER_CLUSTER.info("Stopping cluster channel...");

    // Transport failures do not cut teardown short; the last one is rethrown only after the stop
    // has been logged.
    Exception lastException = doStop(false);
    PLLoggerCategory.SERVER_CLUSTER.info("Cluster channel stopped.");

    if (lastException != null) {
      throw lastException;
    }
  }

  /**
   * Tears down in a fixed order and copes with a partly started channel, since every field may
   * still be null when start failed early; the last transport failure is returned instead of
   * thrown.
   */
  private Exception doStop(boolean simulateCrash) throws Exception {
    _state.stopping();
    // The view is removed from InitTab and stopped first, passing on whether a crash is being
    // simulated.
    if(_clusterView != null) {
      InitTab.removeCallback(_clusterView);
      _clusterView.stop(simulateCrash);
    }
    // Statistics are logged one final time before the monitor stops.
    if(_usageMonitor != null) {
      _usageMonitor.logStatistics();
      _usageMonitor.stop();
    }
    Exception lastException = null;
    // Each transport stops in its own try block so that one failure does not leave the others
    // running; lastException keeps the latest failure.
    try {
      if (_unicastTransport != null) {
        _unicastTransport.stop();
      }
    } catch (Exception e) {
      PLLoggerCategory.SERVER_CLUSTER.error("Failed to stop unicast transport", e);
      lastException = e;
    }
    try {
      if (_broadcastTransport != null) {
        // The stop notice goes out before the broadcast transport stops because it travels over
        // it; it is skipped on a simulated crash, and when the view was never built, since doSend
        // reads the current member from the view.
        if (!simulateCrash && _clusterView != null) {
          doSend(new StopMemberNotification(), _broadcastTransport);
        }
        _broadcastTransport.stop();
      }
    } catch (Exception e) {
      PLLoggerCategory.SERVER_CLUSTER.error("Failed to stop broadcast transport", e);
      lastException = e;
    }
    try {
      if (_fastBroadcastTransport != null) {
        _fastBroadcastTransport.stop();
      }
    } catch (Exception e) {
      PLLoggerCategory.SERVER_CLUSTER.error("Failed to stop fast broadcast transport", e);
      lastException = e;
    }
    // Clearing the set makes the next start send the unicast NewMemberNotification again.
    _receivedNewMemberNotificationsOverUnicast.clear();
    unregisterSystemHandlers();
    unregisterMBeans( ServerDependencies.getManagementAgent() );

    // Set last; from now on getMember returns null.
    _state.stopped();
    return lastException;
  }

  @Override
  public void registerMessageHandler(Class messageObjectClass, ClusterMessageHandler handler) {
    // Handlers answer unicast requests through the unicast callback; registration does not require
    // a running channel.
    _handlerMap.addHandler(messageObjectClass, handler);
  }

  @Override
  public void registerMessageListener(Class messageObjectClass, ClusterMessageListener listener) {
    // Listeners receive broadcast notifications through the broadcast callbacks.
    _handlerMap.addListener(messageObjectClass, listener);
  }

  @Override
  public void unregisterMessageHandler(ClusterMessageHandler handler) {
    _handlerMap.removeHandler(handler);
  }

  @Override
  public void unregisterMessageListener(ClusterMessageListener listener) {
    _handlerMap.removeListener(listener);
  }

  @Override
  public void send(Serializable notification) {
    _state.checkRunning();
    // Failures to serialize or transmit are only logged by doSend, so callers get no delivery
    // error.
    doSend(notification, _broadcastTransport);
  }

  @Override
  public void sendFast(Serializable notification) {
    // Without a fast transport the message goes over the regular broadcast transport, whose
    // callback does not require InsecureClusterMessageListener on the receiving side.
    _state.checkRunning();

    // A batch that only updates one Sequence entry is dropped silently, not sent over either
    // transport.
    if (isSequenceUpdate(notification)) {
      return;
    }
    doSend(notification, _fastBroadcastTransport != null ? _fastBroadcastTransport : _broadcastTransport);
  }

  /**
   * True only for a CacheChangeBatch with no inserts, no removals and exactly one update whose
   * type equals Sequence.TYPE; for example, 0 inserted, 0 removed and 2 updated gives false, and
   * the batch is broadcast.
   */
  private boolean isSequenceUpdate(Serializable notification) {
    if (notification instanceof CacheChangeBatch) {
      CacheChangeBatch change = (CacheChangeBatch) notification;
      if (change.getInserted().length == 0 && change.getRemoved().length == 0) {
        if (change.getUpdated().length == 1) {
          CacheChange cacheChange = change.getUpdated()[0];
          if (Objects.equals(cacheChange.getVersionKey().getId().getType(), Sequence.TYPE.get())) {
            PLLoggerCategory.SERVER_CLUSTER.trace("Skipping Sequence update broadcast notification");
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Wraps the payload in a Message with the local member as sender; an IOException from
   * serializing or sending is logged and swallowed.
   */
  private void doSend(Serializable notification, ClusterBroadcastTransport broadcastTransport) {
    try {
      Message msg = new Message(getMember(), notification);
      broadcastTransport.send( msg.toBytes() );
    } catch (IOException e) {
      PLLoggerCategory.SERVER_CLUSTER.error("Could not broadcast notification " + notification, e);
    }
  }

  @Override
  public Object call(Serializable request, ClusterMember destination)
      throws IOException, RemoteHandlerException, NoResponseException {
    // Uses the 30,000 ms default timeout.
    return call( request, destination, DEFAULT_UNICAST_TIMEOUT );
  }

  @Override
  public Object call(Serializable request, ClusterMember destination, int timeoutMillis)
      throws IOException, RemoteHandlerException, NoResponseException {
    _state.checkRunning();

    try {
      // Members are looked up by UUID string in the local view; an unknown member fails with
      // NoResponseException without any network traffic.
      ClusterMemberDetails destinationDetails = _clusterView.getMember( destination.getUUID() );
      if (destinationDetails == null) {
        throw new NoResponseException();
      }

      // Early in the channel's life the first call to each member is preceded by a unicast
      // NewMemberNotification with the same timeout, so such a call can take up to twice the
      // timeout.
      sendNewMemberNotificationIfRequired(destinationDetails, timeoutMillis);
      return doCall(request, destinationDetails, timeoutMillis);
    }
    catch (ClassNotFoundException e) {
      // A response class that cannot be loaded is reported to the caller as an IOException.
      throw new IOException("Could not deserialize response from " + destination, e);
    }
  }

  private Object doCall(Serializable request, ClusterMemberDetails destination, int timeoutMillis)
      throws IOException, ClassNotFoundException, NoResponseException, RemoteHandlerException {

    // The request carries source, destination and payload; the remote side checks the destination
    // UUID against its own.
    byte[] requestData = new Request(getMember(), destination.getMember(), request).toBytes();
    byte[] responseData = _unicastTransport.call(requestData, destination.getUnicastAddress(), timeoutMillis);
    // The unicast callback returns null when the remote channel never started, when the
    // destination UUID does not match or when no handler is registered, so these cases end up here
    // as no response.
    if (responseData == null || responseData.length == 0) {
      throw new NoResponseException();
    }
    Response response = (Response) ClusterUtils.fromByteArray(responseData);
    // A remote failure arrives as a Response holding an exception; its message and stack trace are
    // logged locally, and only the message is passed on in RemoteHandlerException.
    if (response.isException()) {
      PLLoggerCategory.SERVER_CLUSTER.error("Exception on remote host: " + response.getExceptionMessage() +
          "\nRemote stack trace: " + response.getExceptionStackTrace());
      throw new RemoteHandlerException("Exception on remote host: " + response.getExceptionMessage());
    }
    return response.getResponse();
  }

  /** force reload members to make sure we have actual data */
  @Override
  public boolean refreshClusterMembers() {
    // A failed reload is reported as false instead of an exception.
    _state.checkRunning();
    try {
      _clusterView.forceReloadClusterMembers();
      return true;
    } catch (TransactionException e) {
      PLLoggerCategory.SERVER_CLUSTER.error("Could not reload cluster members", e);
      return false;
    }
  }

  @Override
  public List<ClusterMember> getMembers() {
    _state.checkRunning();
    return _clusterView.getMembers();
  }

  @Override
  public ClusterMemberImpl getMember() {
    // Returns null only once fully stopped; while starting or stopping it reads the view, which
    // doStop relies on when sending the stop notice.
    if(_state.isStopped()) {
      return null;
    }
    return _clusterView.getCurrentMember().getMember();
  }

  @Override
  public long getStaleClusterMemberDataTimeout() {
    // Returns -1 as a marker when the channel is not running.
    if(!_state.isRunning()) {
      return -1L;
    }
    return _clusterView.getStaleMemberTimeout();
  }

  @Override
  public void invalidateMembers(String serverId) {
    // Passes no protected UUID, so every record for the serverId that is not stopped is forced
    // stale, this member's own included if it shares the id, and each one is logged.
    _state.checkRunning();
    try {
      markMembersStoppedByServerId(serverId, null, true);
    } catch (TransactionException e) {
      PLLoggerCategory.SERVER_CLUSTER.error("Could not invalidate {} cluster member .", serverId, e);
      // The transaction failure is wrapped in an unchecked exception because the interface method
      // declares none.
      throw new RuntimeException("Could not invalidate " + serverId + " cluster member", e);
    }
  }

  @Override
  public void updateMemberTags(Map<String, Optional<Serializable>> updatingTags) {
    _state.checkRunning();
    // Tag changes are applied by the view; an absent Optional value is handed over as is.
    _clusterView.updateMemberTags(updatingTags);
  }

  @Override
  public Collection<ClusterMember> getMembersByTag(final Predicate<Map<String, Serializable>> tagPredicate) {
    _state.checkRunning();
    // The predicate sees each member's tag map; the result is a new list of the matching members.
    return _clusterView.getMemberDetails().stream()
        .filter(member -> tagPredicate.apply(member.getTags()))
        .map(ClusterMemberDetails::getMember)
        .collect(Collectors.toList());
  }

  @Override
  public ClusterMember getMemberByServerId(final String serverId) {
    _state.checkRunning();
    // Matching is by serverId over the view's current members.
    java.util.LinkedList<ClusterMember> clusterMembers = Lists.newLinkedList(_clusterView
        .getMembers()
        .stream()
        .filter(input -> Objects.equals(input.getServerId(), serverId))
        .collect(Collectors.toList()));
    if(clusterMembers.isEmpty()) {
      return null;
    }
    // More than one match is treated as an illegal state because start rejects a duplicate
    // serverId when clustering is enabled.
    if(clusterMembers.size() > 1) {
      throw new IllegalStateException("There are " + clusterMembers.size() + " with serverId=" + serverId + " in the cluster!");
    }
    return clusterMembers.get(0);
  }

  @Override
  public ClusterMember getMemberByUUID(final UUID uuid) {
    _state.checkRunning();
    // The view is keyed by UUID string, the same form call uses with getUUID.
    ClusterMemberDetails member = _clusterView.getMember(uuid.toString());
    return member != null ? member.getMember() : null;
  }

  public TransportStatistics getUnicastTransportStatistics() {
    // Returns null instead of failing when the channel is not running.
    if(!_state.isRunning()) {
      return null;
    }
    return _unicastTransport.getStatistics();
  }

  public TransportStatistics getBroadcastTransportStatistics() {
    if(!_state.isRunning()) {
      return null;
    }
    return _broadcastTransport.getStatistics();
  }

  public ClusterBroadcastTransport getBroadcastTransport() {
    return _broadcastTransport;
  }

  public TransportStatistics getFastBroadcastTransportStatistics() {
    // Returns null when not running and also when no fast transport is configured.
    if(_state.isRunning() && _fastBroadcastTransport != null) {
      return _fastBroadcastTransport.getStatistics();
    }
    return null;
  }

  public String getPrefix() {
    return _prefix;
  }

  public ClusterChannelState getState() {
    return _state;
  }

  /**
   * The early window lasts while the running time is below the stale-member timeout; with a 60,000
   * ms timeout, calls in the first minute trigger the notification and later calls do not.
   */
  private void sendNewMemberNotificationIfRequired(ClusterMemberDetails destination, int timeoutMillis)
      throws IOException, ClassNotFoundException, NoResponseException, RemoteHandlerException {
    // While recently started, also deliver the NewMemberNotification over unicast,
    // in case the broadcast notification was lost.
    if (_state.getRunningTime() < getStaleClusterMemberDataTimeout()) {
      // A UUID is recorded only after the notification call succeeds or when it is the local
      // member; if doCall throws, the original call fails and the next call tries again.
      boolean receivedNotificationBefore = _receivedNewMemberNotificationsOverUnicast.contains( destination.getMember().getUUID() );
      if (!receivedNotificationBefore) {
        // never send the notification to the current member itself
        if (!destination.getMember().equals(_clusterView.getCurrentMember().getMember())) {
          doCall(new NewMemberNotification(_clusterView.getCurrentMember()), destination, timeoutMillis);
        }
        _receivedNewMemberNotificationsOverUnicast.add( destination.getMember().getUUID() );
      }
    }
  }

  /**
   * Only valid with clustering disabled; it waits until the freshest record of any other server
   * would be stale and then checks again.
   */
  private void checkNoActiveMember() throws InterruptedException {
    if(isClusteringEnabled()) {
      throw new IllegalStateException();
    }
    long staleMemberTimeout = _clusterView.getStaleMemberTimeout();

    // In dev mode, records that carry this server's own serverId are ignored, so a leftover record
    // from an earlier run causes no wait.
    boolean ignoreThisServerId = ServerModeUtil.isDev();
    List<ClusterMemberData> members = getPotentiallyActiveMembers(staleMemberTimeout, ignoreThisServerId);
    long allMustBeStaleAtTime = 0L;
    for(ClusterMemberData data : members) {
      // Each record is stale one millisecond after lastUpdate plus the timeout; with a 60,000 ms
      // timeout, a newest update at T and now T + 20,000, the wait is 40,001 ms.
      allMustBeStaleAtTime = Math.max(allMustBeStaleAtTime, data.getLastUpdateAsDate().getTime() + staleMemberTimeout + 1);
    }
    long remainingTime = allMustBeStaleAtTime - InternalMethods.asSystemClockInternal(PLDependencies.getSystemClock()).systemTimeMillis();
    if(remainingTime <= 0) { // all members are stale
      return;
    }

    PLLoggerCategory.SERVER_CLUSTER.info("Found potentially active members in the cluster, waiting {} seconds to make sure they are stale: {}.",
        remainingTime / 1000L, toServerIds(members));
    sleepToMakeSureNoActiveMember(remainingTime);
    // Re-reads the records after the wait; any server still updating its record aborts startup.
    members = getPotentiallyActiveMembers(staleMemberTimeout, ignoreThisServerId);
    if(members.isEmpty()) {
      return;
    }

    PLLoggerCategory.SERVER_CLUSTER.error("Cluster members are still active: {}.", toServerIds(members));
    throw new GWConfigurationException("Other servers are found active, but the clustering is disabled");
  }

  private List<ClusterMemberData> getPotentiallyActiveMembers(long staleMemberTimeout, boolean ignoreThisServerId) {
    Set<String> ignoredServers = getIgnoredServers();
    if (ignoreThisServerId) {
      String thisServerId = _clusterView.getCurrentMember().getMember().getServerId();
      // Sets.union yields a combined view of both sets rather than building a new one.
      ignoredServers = Sets.union(ignoredServers, Collections.singleton(thisServerId));
    }
    final Set<String> finalIgnoredServers = ignoredServers;
    return ClusterMemberDataInternalMethods.Finder.findActiveMembers(staleMemberTimeout).stream()
        .filter(input -> !finalIgnoredServers.contains(input.getServerId()))
        .collect(Collectors.toList());
  }

  private List<String> toServerIds(List<ClusterMemberData> members) {
    return members.stream()
        .map(ClusterMemberData::getServerId)
        .collect(Collectors.toList());
  }

  @VisibleForTesting
  protected void sleepToMakeSureNoActiveMember(long time) throws InterruptedException {
    Thread.sleep(time);
  }

  /**
   * Runs only with clustering enabled; it judges every record for this serverId that is not
   * stopped, except this member's, forces dead ones stale, then reloads and fails if another
   * member with the same serverId remains.
   */
  private void checkServerIdUniqueness() throws Exception {
    ClusterMemberDetails current = _clusterView.getCurrentMember();
    String serverId = current.getMember().getServerId();
    String uuid = current.getMember().getUUID();
    for (ClusterMemberData member : ClusterMemberDataInternalMethods.Finder.findNotStoppedMembersByServerId(serverId)) {
      if (member.getUuid().equals(uuid)) {
        continue;
      }
      ClusterMemberDetails memberDetails = _clusterView.getMember( member.getUuid() );
      // A record is fresh when its last update is strictly later than now minus the timeout; with
      // a 60,000 ms timeout, now 100,000 and lastUpdate 50,000, it is fresh because 50,000 >
      // 40,000.
      boolean isMemberActive = member.getLastUpdateAsDate().getTime() > InternalMethods.asSystemClockInternal(PLDependencies.getSystemClock()).systemTimeMillis() - _clusterView.getStaleMemberTimeout();
      // A record unknown to the view but still fresh is left alone here; the reload and final
      // check below decide about it.
      if (memberDetails != null || !isMemberActive) {
        if (memberDetails != null) {
          PLLoggerCategory.SERVER_CLUSTER.info("Found fresh cluster member record {} that has the same serverId. Checking if this member is still running on host {}...",
              memberDetails.getMember(), memberDetails.getHostName());

          // A member on another unicast transport cannot be reached, and one at this member's own
          // unicast address must be a record left by an earlier crashed instance, so both count as
          // stale without any request.
          if (memberDetails.getUnicastTransportId() != current.getUnicastTransportId()) {
            PLLoggerCategory.SERVER_CLUSTER.warn("Unable to send are-you-alive request, because member {} uses a different unicast transport, therefore consider it a stale record remained after crashed instance and continue starting...",
                memberDetails.getMember());
          } else if(memberDetails.getUnicastAddress().equals(current.getUnicastAddress())) {
            PLLoggerCategory.SERVER_CLUSTER.info("Member {} has the same unicast address, therefore consider it a stale record remained after crashed instance and continue starting...",
                memberDetails.getMember());
          } else if (isMemberAlive(memberDetails, ARE_YOU_ALIVE_ATTEMPTS, INTERVAL_BETWEEN_ARE_YOU_ALIVE_REQUESTS)) {
            throw new GWConfigurationException("Found cluster member " + memberDetails.getMember() +
                " running on host " + memberDetails.getHostName() + " with the same serverId=" + memberDetails.getMember().getServerId());
          } else {
            PLLoggerCategory.SERVER_CLUSTER.info("Member {} did not respond to {} are-you-alive requests, consider this record a stale one, continue starting...",
                memberDetails.getMember(), ARE_YOU_ALIVE_ATTEMPTS);
          }
        }
        // Forcing the record stale lets the following reload drop it from the view.
        _clusterView.forceStaleMember( member );
      }
    }
    // Reloads so the view reflects the forced records; any remaining member with this serverId and
    // another UUID aborts startup, and its details are fetched again for the host name.
    _clusterView.forceReloadClusterMembers();
    Optional<ClusterMember> memberWithSameServerId = Iterables.tryFind(_clusterView.getMembers(),
        new Predicate<ClusterMember>() {
          public boolean apply(ClusterMember member) {
            return Objects.equals(serverId, member.getServerId()) &&
                !Objects.equals(uuid ,member.getUUID());
          }
        });
    if(memberWithSameServerId.isPresent()) {
      ClusterMember member = memberWithSameServerId.get();
      ClusterMemberDetails memberDetails = _clusterView.getMember( member.getUUID() );
      throw new GWConfigurationException("Found cluster member " + member +
          " running on host " + memberDetails.getHostName() + " with the same serverId=" + member.getServerId());
    }
  }

  private void markStoppedAllOtherMembers() throws TransactionException {
    ClusterMemberImpl currentMember = _clusterView.getCurrentMember().getMember();
    // Used only in single-node mode; this member's own UUID is protected while every other record
    // for the serverId is marked stopped.
    markMembersStoppedByServerId(currentMember.getServerId(), currentMember.getUUID(), false);
  }

  /**
   * A null protectedUUID protects no record, since Objects.equals(null, uuid) is false for a
   * non-null uuid; the view is reloaded only when at least one record was changed.
   */
  private void markMembersStoppedByServerId(String serverId, @Nullable String protectedUUID, boolean logEvent) throws TransactionException {
    boolean needReloadClusterMembers = false;
    for (ClusterMemberData member : ClusterMemberDataInternalMethods.Finder.findNotStoppedMembersByServerId(serverId)) {
      if (Objects.equals(protectedUUID, member.getUuid())) {
        continue;
      }
      _clusterView.forceStaleMember(member);
      needReloadClusterMembers = true;
      if(logEvent) {
        PLLoggerCategory.SERVER_CLUSTER.info("Consider {} ({}) member a stale one.",
                member.getServerId(), member.getUuid());
      }
    }
    if (needReloadClusterMembers) {
      _clusterView.forceReloadClusterMembers();
    }
  }

  /**
   * Any response means alive, and so does RemoteHandlerException because the remote side answered;
   * an IOException is logged and a missing response is retried; after all attempts fail the result
   * is false, while ClassNotFoundException propagates.
   */
  private boolean isMemberAlive(ClusterMemberDetails destination, int attempts,
                                                      long timeoutBetweenAttempts) throws ClassNotFoundException, InterruptedException {
    final AreYouAliveRequest request = new AreYouAliveRequest(destination.getMember());
    for(int i = 0; i < attempts; i++) {
      if(i > 0) {
        Thread.sleep(timeoutBetweenAttempts);
      }
      try {
        doCall(request, destination, DEFAULT_UNICAST_TIMEOUT);
        return true;
      }
      catch(IOException ex) {
        PLLoggerCategory.SERVER_CLUSTER.warn("Error during sending 'are-you-alive' request to " + destination, ex);
      }
      catch(RemoteHandlerException e) {
        return true;
      }
      catch(NoResponseException e) {
        // just continue trying
      }
    }
    return false;
  }

  private void registerSystemHandlers() {
    // NewMemberNotification gets both a unicast handler and a broadcast listener, matching the two
    // ways it is sent.
    registerMessageHandler(AreYouAliveRequest.class, _areYouAliveHandler);
    registerMessageHandler(NewMemberNotification.class, _newMemberHandler);
    registerMessageListener(NewMemberNotification.class, _newMemberListener);
    registerMessageListener(StopMemberNotification.class, _stopMemberListener);
  }

  private void unregisterSystemHandlers() {
    // Removal is by instance, so handlers registered by other code stay in place.
    unregisterMessageHandler(_areYouAliveHandler);
    unregisterMessageHandler(_newMemberHandler);
    unregisterMessageListener(_newMemberListener);
    unregisterMessageListener(_stopMemberListener);
  }

  protected int getDatabaseRecordUpdateInterval() {
    // The setting is in seconds, for example 10 becomes 10,000 ms.
    return PLConfigParameters.ClusterMemberRecordUpdateIntervalSecs.getValue() * 1000;
  }

  protected String getServerId() {
    return PLDependencies.getEnvironment().getServerId();
  }

  protected Set<String> getIgnoredServers() {
    // Overridable hook; by default no server is ignored by the view or the active-member checks.
    return Collections.emptySet();
  }

  protected boolean isClusteringEnabled() {
    return PLConfigParameters.ClusteringEnabled.getValue();
  }

  protected ClusterUnicastTransport getUnicastTransport(UUID uuid, String serverId, ClusterUnicastTransportCallback callback)
      throws IOException {
    ClusterUnicastTransportFactory factory;
    // With clustering on, the factory comes from the plugin config by class; otherwise the
    // single-node factory is used.
    if(isClusteringEnabled()) {
      factory = PLDependencies.getPluginConfig().getPlugin( ClusterUnicastTransportFactory.class );
    }
    else {
      factory = SingleNodeClusterUnicastTransport.factory();
    }
    return factory.newClusterUnicastTransport(uuid, serverId, callback, getPrefix() + TransportType.UNICAST.getTransportPrefix());
  }

  protected ClusterBroadcastTransport getBroadcastTransport(UUID uuid, String serverId, ClusterBroadcastTransportCallback callback)
      throws IOException {
    ClusterBroadcastTransportFactory factory;
    if(isClusteringEnabled()) {
      // The broadcast factory is looked up by plugin name and cast, unlike the unicast one.
      factory = (ClusterBroadcastTransportFactory) PLDependencies.getPluginConfig().getPlugin( CLUSTER_BROADCAST_TRANSPORT_FACTORY_PLUGIN_NAME );
    }
    else {
      factory = SingleNodeClusterBroadcastTransport.factory();
    }
    return factory.newClusterBroadcastTransport(uuid, serverId, callback, getPrefix() + TransportType.BROADCAST.getTransportPrefix());
  }

  protected ClusterBroadcastTransport getFastBroadcastTransport(UUID uuid, String serverId, ClusterBroadcastTransportCallback callback)
      throws IOException {
    // Returns null when clustering is off or the fast plugin is not enabled; every user of the
    // fast transport checks for null.
    if(isClusteringEnabled() && PLDependencies.getPluginConfig().isPluginEnabled(CLUSTER_FAST_BROADCAST_TRANSPORT_FACTORY_PLUGIN_NAME))  {
      ClusterBroadcastTransportFactory factory = (ClusterBroadcastTransportFactory) PLDependencies.getPluginConfig().getPlugin( CLUSTER_FAST_BROADCAST_TRANSPORT_FACTORY_PLUGIN_NAME );
      return factory.newClusterBroadcastTransport(uuid, serverId, callback, getPrefix() + TransportType.FAST_BROADCAST.getTransportPrefix());
    }
    return null;
  }

  /** Stops the channel without notifying the other members. */
  public void simulateCrash() throws Exception {
    // Unlike stop, the exception returned by doStop is not rethrown here; exceptions doStop throws
    // still propagate.
    doStop(true);
  }

  public ClusterUnicastTransportCallback getUnicastTransportCallback() {
    return _unicastTransportCallback;
  }

  public ClusterBroadcastTransportCallback getBroadcastTransportCallback() {
    return _broadcastTransportCallback;
  }

  public ClusterBroadcastTransportCallback getFastBroadcastTransportCallback() {
    return _fastBroadcastTransportCallback;
  }

  public void flush() {
    // Flushes broadcast, fast broadcast and unicast in that order, only for transports that
    // implement Flushable; an IOException becomes a RuntimeException and skips the remaining
    // transports.
    tryFlushTransport(_broadcastTransport);
    tryFlushTransport(_fastBroadcastTransport);
    tryFlushTransport(_unicastTransport);
  }

  private void tryFlushTransport(ClusterTransport transport) {
    if(transport != null && transport instanceof Flushable) {
      try {
        ((Flushable)transport).flush();
      }
      catch(IOException e) {
        throw new RuntimeException(e);
      }
    }
  }

  /**
   * Lookups shared by all transport callbacks; each method copies the view into a local so the
   * null check and the use see the same object, and answers null or an empty list before start.
   */
  private class ClusterChannelCallbackImpl implements ClusterChannelCallback {
    @Override
    public String getServerId(UUID serverUuid) {
      ClusterView view = _clusterView;
      if(view == null) {
        return null;
      }
      ClusterMemberDetails member = view.getMember(serverUuid.toString());
      return member != null ? member.getMember().getServerId() : null;
    }

    @Override
    public List<UUID> getMembers() {
      ClusterView view = _clusterView;
      if(view == null) {
        return Collections.emptyList();
      }
      // Returns an immutable copy of the member UUIDs rather than a live view.
      return ImmutableList.copyOf(
          view.getMembers().stream()
          .map(ClusterMember::getUUIDAsObject)
          .collect(Collectors.toList())
      );
    }
  }

  private class ClusterUnicastTransportCallbackImpl extends ClusterChannelCallbackImpl
      implements ClusterUnicastTransportCallback {
    /**
     * Returns null when the channel never starts, when the destination differs or when no handler
     * exists; any other failure, including undecodable bytes, becomes a serialized Response
     * carrying the exception, which doCall on the caller turns into RemoteHandlerException.
     */
    @Override
    public byte[] handle(byte[] message) {
      if(!_state.waitTillStarts()) {
        return null;
      }

      Request request = null;
      try {
        request = Request.fromBytes(message);
        Object object = request.getContent();

        UUID currentUuid = _clusterView.getCurrentMember().getMember().getUUIDAsObject();
        // A request for another UUID, such as one for an instance from an earlier start with
        // another random UUID, is dropped without a reply.
        if(!request.getDestinationUUID().equals(currentUuid)) {
          // request addressed to a different member instance, discarding
          PLLoggerCategory.SERVER_CLUSTER.trace("Discarding request to unknown member {}", request.getDestinationUUID());
          return null;
        }

        ClusterMessageHandler handler = _handlerMap.getHandler(object);
        if(handler == null) {
          PLLoggerCategory.SERVER_CLUSTER.debug("No handler is available to handle the message of type {}", object.getClass());
          return null;
        }

        PLLoggerCategory.SERVER_CLUSTER.debug("Passing message off to handler {}", handler.getClass());
        // The handler's result is cast to Serializable and wrapped, with the requesting member
        // from the request passed as the source.
        return ClusterUtils.toByteArray(new Response((Serializable) handler.handle(object, request.getClusterMember())));
      }
      catch(Exception ex) {
        PLLoggerCategory.SERVER_CLUSTER.error("Failed to handle request" + (request == null ? "" : " from " + request.getClusterMember()), ex);
        try {
          return ClusterUtils.toByteArray(new Response(ex));
        }
        catch(IOException ioException) {
          PLLoggerCategory.SERVER_CLUSTER.error("Could not serialize response?", ioException);
          // Only when even the error response cannot be serialized does an exception reach the
          // transport.
          throw new RuntimeException("Could not serialize response?", ioException);
        }
      }
    }
  }

  private class ClusterBroadcastTransportCallbackImpl extends ClusterChannelCallbackImpl
      implements ClusterBroadcastTransportCallback {

    private final boolean _fastTransport;

    public ClusterBroadcastTransportCallbackImpl(boolean fastTransport) {
      _fastTransport = fastTransport;
    }

    @Override
    public boolean receive(byte[] message) {
      // The one-argument form discards the latency samples.
      return receive(message, value -> {});
    }

    @Override
    public boolean receive(byte[] message, Consumer<Integer> recorder) {
      // Returns false when the channel never starts, when there is no listener, when a
      // fast-transport listener is not insecure, or on any exception; true only after the listener
      // has run.
      if(!_state.waitTillStarts()) {
        return false;
      }

      Message msg = null;
      try {
        msg = Message.fromBytes(message);
        long sendTime = msg.getTimeStamp();
        // Latency is receive time minus send time in milliseconds, for example sent at 1,000 and
        // received at 1,250 records 250; a zero or negative timestamp records nothing.
        if (sendTime > 0) {
          long receiveTime = InternalMethods.asSystemClockInternal(PLDependencies.getSystemClock()).systemTimeMillis();
          long latency = receiveTime - msg.getTimeStamp();
          recorder.accept((int) latency);
        }
        Object object = msg.getContent();
        ClusterMessageListener listener = _handlerMap.getListener(object);
        if(listener == null) {
          PLLoggerCategory.SERVER_CLUSTER.debug("No listener is available to receive the message of type {}", object.getClass());
          return false;
        }
        // On the fast transport only listeners that implement InsecureClusterMessageListener are
        // called; others are refused with a warning.
        if(_fastTransport && !(listener instanceof InsecureClusterMessageListener)) {
          PLLoggerCategory.SERVER_CLUSTER.warn(
              "Failed to process {} notification, the message was sent via sendFast method, but the handler " +
                  "does not implement {}", object != null ? object.getClass().getName() : "<null>",
              InsecureClusterMessageListener.class.getName());
          return false;
        }

        PLLoggerCategory.SERVER_CLUSTER.debug("Passing message off to listener {}", listener.getClass());
        // The source passed to the listener is the sender from the message envelope.
        listener.receive(object, msg.getClusterMember());
        return true;
      }
      catch(Exception ex) {
        PLLoggerCategory.SERVER_CLUSTER.error("Failed to process notification" + (msg == null ? "" : " from " + msg.getClusterMember()), ex);
        return false;
      }
    }
  }

  /**
   * Clears the list first; a failure is logged and leaves earlier beans registered and tracked
   * while later ones are skipped, and startup continues.
   */
  private void registerMBeans( ManagementAgent agent ) {
    try {
      _mbeans.clear();
      registerMBean( agent, new ClusterManagerMBean() );
      registerMBean( agent, new ClusterTransportMBean( _unicastTransport, "unicast", "Unicast cluster transport, used to send and handle requests." ) );
      registerMBean( agent, new ClusterTransportMBean( _broadcastTransport, "broadcast", "Broadcast cluster transport, used to send and receive broadcast notifications." ) );
      if( _fastBroadcastTransport != null ) {
        registerMBean( agent, new ClusterTransportMBean( _fastBroadcastTransport, "fastBroadcast", "Fast froadcast cluster transport." ) );
      }
    }
    catch( Exception e ) {
      PLLoggerCategory.SERVER_CLUSTER.error( "Failed to register Cluster mbeans", e );
    }
  }

  private void registerMBean( ManagementAgent agent, GWMBean mbean ) {
    agent.registerBean( mbean );
    // Tracked only after registration succeeds, so unregisterMBeans touches only registered beans.
    _mbeans.add( mbean );
  }

  private void unregisterMBeans( ManagementAgent agent ) {
    // Each failed unregistration is logged and the loop goes on, then the list is emptied.
    for( GWMBean mbean : _mbeans ) {
      try {
        agent.unregisterBean( mbean );
      }
      catch( Throwable e ) {
        PLLoggerCategory.SERVER_CLUSTER.warn( "Failed to unregister Cluster mbean: {}", mbean, e );
      }
    }
    _mbeans.clear();
  }
}
