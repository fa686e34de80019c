/*
 * Maintains this server's view of cluster membership and keeps its own row in the cluster member
 * table current. The constructor fills the view from the database, start() inserts this server's
 * record, and a single daemon scheduler thread then alternates between refreshing that record and
 * reloading the other members' records. The nested Members class holds the in-memory set under its
 * own lock and reconciles each database snapshot with adds and removes reported between reloads.
 * Runlevel callbacks and tag updates route record writes through the same scheduler thread, so
 * these writes run one at a time with the periodic task.
 */
package com.elnovio.pl.system.cluster.impl;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.elnovio.pl.domain.clusterinfo.impl.ClusterMemberDataInternalMethods;
import com.elnovio.pl.system.bundle.ChangedBeans;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.cluster.ClusterMember;
import com.elnovio.pl.system.database.upgrade.rolling.LocalConfigurationProvider;
import com.elnovio.pl.system.database.upgrade.rolling.RollingUpgradeConfigSerializer;
import com.elnovio.pl.system.database.upgrade.rolling.UpgradeStateMachine;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.InitTabCallback;
import com.elnovio.pl.system.server.config.manager.ConfigVerificationResults;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;
import com.elnovio.pl.system.transaction.TransactionManager;

import entity.ClusterMemberData;

import gw.api.database.Queries;
import gw.api.database.Relop;
import gw.api.locale.DisplayKey;
import gw.api.system.cluster.UserSessionInfo;
import gw.api.system.server.Runlevel;
import gw.api.system.server.ServerUtil;
import gw.pl.persistence.core.Key;
import gw.pl.util.GWRunnable;
import gw.util.Pair;

import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import org.slf4j.Logger;

/**
 * Manages the list of members of the current cluster and maintains the corresponding cluster member records in the database.
 */

public class ClusterView implements InitTabCallback {

  public static final String UNICAST_TRANSPORT_ID = "unicastId";
  public static final String UNICAST_ADDRESS = "unicast";
  public static final String BROADCAST_ADDRESS = "broadcast";
  public static final String FAST_BROADCAST_ADDRESS = "fastBroadcast";
  public static final String TAGS = "tags";
  /**
   * Keys of the serialized data map written by createData and read back by createClusterMember.
   */
  private final Logger _log = PLLoggerCategory.SERVER_CLUSTER;
  private final ScheduledThreadPoolExecutor _scheduler;
  private final long _updateInterval;
  private final Members _members;
  /**
   * Volatile because the scheduler thread and callers of start/stop read and replace it; it stays
   * null until the first insert, and updates are skipped until then.
   */
  private volatile Key _memberRecordKey;
  private final boolean _clusteringEnabled;


  /**
   * Requires the transaction manager to be usable already, because the constructor logs the
   * current server as joined and, when clustering is enabled, runs a full reload from the
   * database.
   */
  public ClusterView(ClusterMemberDetails current, long updateInterval, boolean clusteringEnabled, Set<String> serversToIgnore)
          throws Exception {
    // The current server is always put back into the view on every reload, so it may not also be
    // on the list of servers to filter out.
    if (serversToIgnore.contains(current.getMember().getServerId())) {
      throw new IllegalArgumentException("Current server cannot be in the list of ignored servers");
    }
    _clusteringEnabled = clusteringEnabled;
    // One thread, so the periodic task and every submitAndWait call run one after another rather
    // than concurrently.
    _scheduler = new ScheduledThreadPoolExecutor(1, new ThreadFactoryBuilder().setNameFormat("ClusterView-%d").setDaemon(true).build());
    // Delayed tasks still waiting when shutdown is called are dropped rather than run.
    _scheduler.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
    _members = new Members(current, serversToIgnore);
    _updateInterval = updateInterval;
    logChanges(new Pair<>(ImmutableSet.of(current), Collections.emptySet()));
    reloadClusterMembers();
  }

  /**
   * Call once: the insert throws if a record key already exists. The first periodic run comes one
   * full interval after the insert, and each later run starts one interval after the previous run
   * ends.
   */
  public void start() throws Exception {
    insertCurrentMemberRecord(false, false);
    _scheduler.scheduleWithFixedDelay(new Runnable() {
                                        public void run() {
                                          updateMemberRecordInCurrentThread(false, false);
                                          try {
                                            reloadClusterMembers();
                                          } catch (TransactionException e) {
                                            // Load failures are logged and not rethrown, so the
                                            // periodic task keeps running; the record update above
                                            // reports its own errors the same way.
                                            _log.error(DisplayKey.get("Java.Cluster.JdbcPing.ErrorLoadingMembers"), e);
                                          }
                                        }
                                      },
            _updateInterval,
            _updateInterval,
            TimeUnit.MILLISECONDS);
  }

  /**
   * Stops the scheduler first and waits up to 30 seconds, so the final write below runs in the
   * calling thread. With simulateCrash the record keeps a null stop time, and other nodes can drop
   * it only once its last update is older than the stale timeout.
   */
  public void stop(boolean simulateCrash) throws Exception {
    stopPeriodicUpdates();
    if (!simulateCrash) {
      // mark this server as disconnected
      updateMemberRecordInCurrentThread(true, false);
    }
  }

  /**
   * A transformed view over the sorted snapshot from getMemberDetails, so later changes to the
   * cluster do not show up in a list already returned.
   */
  public List<ClusterMember> getMembers() {
    return Lists.transform(getMemberDetails(), new Function<ClusterMemberDetails, ClusterMember>() {
      public ClusterMember apply(ClusterMemberDetails input) {
        return input.getMember();
      }
    });
  }

  List<ClusterMemberDetails> getMemberDetails() {
    return _members.getList();
  }

  public ClusterMemberDetails getCurrentMember() {
    return _members.getCurrent();
  }

  public ClusterMemberDetails getMember(String uUID) {
    return _members.getMember(uUID);
  }

  public void addMember(ClusterMemberDetails member) {
    // With clustering disabled the view may hold only this server, so any other member is
    // rejected.
    if (!_clusteringEnabled && !Objects.equals(member, getCurrentMember())) {
      throw new UnsupportedOperationException();
    }

    Pair<Set<ClusterMemberDetails>, Set<ClusterMemberDetails>> changes = _members.add(member);
    logChanges(changes);
  }

  public void removeMember(ClusterMember member) {
    if (!_clusteringEnabled && !Objects.equals(member, getCurrentMember().getMember())) {
      throw new UnsupportedOperationException();
    }

    Pair<Set<ClusterMemberDetails>, Set<ClusterMemberDetails>> changes = _members.remove(member);
    logChanges(changes);
  }

  /**
   * Adds the given record to the transaction's bundle to get an editable copy, then records the
   * stop time as its last update time. A stop time that is already set is left unchanged.
   */
  public void forceStaleMember(final ClusterMemberData data) throws TransactionException {
    final TransactionManager transactionManager = ServerDependencies.getTransactionManager();
    transactionManager.execute(new SystemServiceTransaction(new GWRunnable() {
      @Override
      public void run() throws Exception {
        ClusterMemberData editableData = transactionManager.getSession().getBundle().add(data);
        if (editableData.getConnectionStopped() == null) {
          editableData.setConnectionStopped(editableData.getLastUpdateAsDate());
        }
      }
    }));
  }

  /**
   * Both runlevel hooks write the record after the transition, so the stored run level is the new
   * one.
   */
  public void beforeEnterRunlevel(Runlevel runlevel) {
    //don't do anything here - will be processed in afterEnterRunlevel
  }

  public void afterEnterRunlevel(Runlevel runlevel) {
    updateMemberRecord(false);
  }

  public void beforeLeaveRunlevel(Runlevel runlevel) {
    //don't do anything here - will be processed in afterLeaveRunlevel
  }

  public void afterLeaveRunlevel(Runlevel runlevel) {
    updateMemberRecord(false);
  }

  /**
   * Always 0, so this callback reports no ordering relative to other callbacks.
   */
  public int compareTo(InitTabCallback o) {
    return 0;
  }

  /**
   * Tags change only in memory first; passing updateData as true then rewrites the record's
   * serialized data map with the new tags.
   */
  public void updateMemberTags(Map<String, Optional<Serializable>> updatingTags) {
    _members.updateCurrentMemberTags(updatingTags);
    updateMemberRecord(false, true);
  }

  /**
   * Runs the reload on the scheduler thread and waits up to 60 seconds. A failure inside the
   * reload, a timeout, an interruption or an execution failure all surface as a
   * TransactionException wrapping the cause.
   */
  void forceReloadClusterMembers() throws TransactionException {
    Throwable throwable;
    try {
      throwable = submitAndWait(new Callable<Throwable>() {
        public Throwable call() throws Exception {
          try {
            reloadClusterMembers();
            return null;
          } catch (Throwable t) {
            return t;
          }
        }
      });
    } catch (Exception e) {
      throwable = e;
    }
    if (throwable != null) {
      throw new TransactionException(throwable);
    }
  }

  /**
   * Blocks the caller until the single scheduler thread reaches and finishes the task. A timeout
   * raises TimeoutException without cancelling the task.
   */
  private <T> T submitAndWait(Callable<T> callable) throws InterruptedException, ExecutionException, TimeoutException {
    Future<T> result = _scheduler.submit(callable);
    return result.get(60, TimeUnit.SECONDS);
  }

  /**
   * Keeps reloads from the constructor, the periodic task and forced reloads from overlapping,
   * since each one replaces the member map.
   */
  private final Object _reloadingLock = new Object();

  protected void reloadClusterMembers() throws TransactionException {
    if (!_clusteringEnabled) {
      // we have only one member - the current server
      return;
    }
    synchronized (_reloadingLock) {
      final Map<String, ClusterMemberDetails> members = new HashMap<>();
      final TransactionManager transactionManager = ServerDependencies.getTransactionManager();
      // Clears the recent add/remove lists before the query. Adds or removes reported while the
      // query runs are then replayed over the database snapshot, so a snapshot read before them
      // cannot undo them.
      _members.startReloading();
      transactionManager.execute(new SystemServiceTransaction(new GWRunnable() {
        @Override
        public void run() throws Exception {
          // Only records within getStaleMemberTimeout are asked for, e.g. an interval of 10000 ms
          // gives a 30000 ms window.
          List<ClusterMemberData> potentialMembers = ClusterMemberDataInternalMethods.Finder.findActiveMembers(getStaleMemberTimeout());
          for (ClusterMemberData data : potentialMembers) {
            members.put(data.getUuid(), createClusterMember(data));
          }
        }
      }));
      Pair<Set<ClusterMemberDetails>, Set<ClusterMemberDetails>> changes = _members.updateFromDb(members);
      logChanges(changes);
    }
  }

  /**
   * Inserts a new record unless one was already inserted; reinsert as true allows a second insert
   * after the record vanished. With forkThread the transaction runs through executeInJoinedThread,
   * as when this is called from inside another transaction's run.
   */
  ClusterMemberData insertCurrentMemberRecord(boolean forkThread, final boolean reinsert) throws TransactionException {
    if (_memberRecordKey != null && !reinsert) {
      throw new IllegalArgumentException("Current member was already inserted, key: " + _memberRecordKey);
    }
    final ClusterMemberDetails current = _members.getCurrent();
    final SystemServiceTransaction transaction = new SystemServiceTransaction(new GWRunnable() {
      @Override
      public void run() {
        // Verify current node configuration against the DB config
        // and check that no upgrade or backout is in progress
        if (!RollingUpgradeConfigSerializer.lockSourceRow(LocalConfigurationProvider.getLocalConfigurationProvider().getSourceConfigurationFingerprint())) {
          // lockSourceRow returning false means the stored source configuration fingerprint no
          // longer matches this node's, so startup is refused.
          throw new IllegalStateException("The source configuration was changed during startup. Please restart this node to re-verify its configuration");
        }
        ConfigVerificationResults.VerificationResult verificationResultAgainstSource = LocalConfigurationProvider.getLocalConfigurationProvider().getVerificationResultAgainstSource();
        // A configuration that is compatible with the source, without matching it, is accepted
        // only while a target configuration is stored and the upgrade state is DatabaseWorkDone.
        if (verificationResultAgainstSource == ConfigVerificationResults.VerificationResult.COMPATIBLE) {
          if (RollingUpgradeConfigSerializer.readConfigFromDB(false) == null) {
            throw new IllegalStateException("The target configuration was changed during startup. Please restart this node to re-verify its configuration.");
          }
          if (UpgradeStateMachine.getCurrentUpgradeStatus() != UpgradeStateMachine.UpgradeStatus.DatabaseWorkDone) {
            throw new IllegalStateException("An upgrade or a backout is in progress. This node cannot be started.");
          }
        }

        InitTab initTab = InitTab.getInstance();
        EntityBundleImpl bundle = ServerDependencies.getTransactionManager().getSession().getBundle();
        ClusterMemberData member = (ClusterMemberData) bundle.newBeanInstance(ClusterMemberData.TYPE.get());
        // The server start time comes from the JVM start time, while the connection start and last
        // update come from the system clock.
        member.setServerStarted(new Date(ManagementFactory.getRuntimeMXBean().getStartTime()));
        member.setServerId(current.getMember().getServerId());
        member.setEnv(ServerUtil.getEnv());
        member.setConnectionStarted(InternalMethods.asSystemClockInternal(PLDependencies.getSystemClock()).systemDateTime());
        member.setConnectionStopped(null);
        member.setLogicalName(current.getHostName());
        member.setUuid(current.getMember().getUUID());
        member.setRunLevel(initTab.getRunLevelNoLock().name());
        InternalMethods.asClusterMemberDataInternal(member).setLastUpdateAsLong(InternalMethods.asSystemClockInternal(PLDependencies.getSystemClock()).systemTimeMillis());
        member.setBuild(ClusterUtils.formatCurrentBuildWithVersion());
        member.setConfigFP(LocalConfigurationProvider.getLocalConfigurationProvider().getConfigurationFingerprint());
        member.setCompatibilityWithSource(verificationResultAgainstSource.toString());
        member.setUserSessions(getUserSessions());
        member.setDataAsMap(createData(current));
        InternalMethods.asClusterMemberDataInternal(member).setServerRoles(PLDependencies.getEnvironment().getServerRoles());
      }
    });
    final TransactionManager transactionManager = ServerDependencies.getTransactionManager();
    final ChangedBeans changedBeans;
    if (forkThread) {
      changedBeans = transactionManager.executeInJoinedThread(transaction, null);
    } else {
      changedBeans = transactionManager.execute(transaction);
    }
    _log.info(DisplayKey.get("Java.Cluster.JdbcPing.NodeRecordInserted", current.getHostName()));
    // The transaction inserts only this one bean, so the first inserted bean is the new record;
    // its key is kept for later loads.
    ClusterMemberData memberData = (ClusterMemberData) changedBeans.getInsertedBeans().get(0);
    _memberRecordKey = memberData.getID();
    return memberData;
  }

  protected void updateMemberRecord(final boolean disconnect) {
    updateMemberRecord(disconnect, false);
  }

  /**
   * Runs the write on the scheduler thread and waits. An interruption restores the thread's
   * interrupt flag, and other failures or a 60-second timeout are only logged, so runlevel changes
   * and tag updates never fail because of this write.
   */
  private void updateMemberRecord(final boolean disconnect, final boolean updateData) {
    try {
      submitAndWait(() -> {
        updateMemberRecordInCurrentThread(disconnect, updateData);
        return null;
      });
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    } catch (ExecutionException | TimeoutException e) {
      _log.error("Cannot update the current member record.", e);
    }
  }

  private void updateMemberRecordInCurrentThread(final boolean disconnect, final boolean updateData) {
    // Runlevel callbacks can fire before start() has inserted the record; those writes are
    // skipped.
    if (_memberRecordKey == null) {
      // not yet inserted
      return;
    }

    final ClusterMemberDetails current = _members.getCurrent();
    _log.debug("Updating cluster table record for {} ({})", current.getMember().getServerId(), current.getHostName());

    try {
      ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(new GWRunnable() {
        public void run() throws Exception {
          InitTab initTab = InitTab.getInstance();
          // One timestamp is used for both the last update and, on disconnect, the stop time, so
          // the two values match.
          long currentTs = InternalMethods.asSystemClockInternal(PLDependencies.getSystemClock()).systemTimeMillis();

          ClusterMemberData member = loadOrReinsertCurrentMemberData(current.getMember());

          EntityBundleImpl bundle = ServerDependencies.getTransactionManager().getSession().getBundle();
          // The loaded or reinserted bean is added to this transaction's bundle so the changes
          // below are written when it commits.
          member = bundle.add(member);
          InternalMethods.asClusterMemberDataInternal(member).setRunLevel(initTab.getRunLevelNoLock().name());
          if (disconnect) {
            member.setConnectionStopped(new Date(currentTs));
          } else {
            // Clearing the stop time on every normal update marks the server as connected again
            // after any earlier forced stop or disconnect.
            member.setConnectionStopped(null);
          }
          InternalMethods.asClusterMemberDataInternal(member).setLastUpdateAsLong(currentTs);
          member.setBuild(ClusterUtils.formatCurrentBuildWithVersion());
          member.setConfigFP(LocalConfigurationProvider.getLocalConfigurationProvider().getConfigurationFingerprint());
          member.setCompatibilityWithSource(LocalConfigurationProvider.getLocalConfigurationProvider().getVerificationResultAgainstSource().toString());
          final int userSessions = getUserSessions();
          member.setUserSessions(userSessions);
          // Every update that counts zero user sessions notifies the planned shutdown manager, not
          // only the first one.
          if (userSessions == 0) {
            //noinspection ConstantConditions
            PLDependencies.getPlannedShutdownManager().allUsersLoggedOutFromCurrentServer();
          }
          // The data map is rewritten only when tags changed; addresses and ports are fixed for
          // this member's lifetime.
          if (updateData) {
            member.setDataAsMap(createData(current));
          }
        }
      }));
    } catch (TransactionException e) {
      _log.error(DisplayKey.get("Java.Cluster.JdbcPing.ErrorUpdatingRecord", current.getHostName()), e);
    }
  }

  /**
   * Tries three ways in turn: load by the stored key, then query by this member's UUID and adopt
   * that row's key, then insert a new record in a joined thread.
   */
  private ClusterMemberData loadOrReinsertCurrentMemberData(ClusterMember member) throws TransactionException {
    // Load by key
    ClusterMemberData data = (ClusterMemberData) PLDependencies.getCommonDependencies().getEntitySource().loadBean(_memberRecordKey);
    if (data != null) {
      return data;
    }

    // Load by UUID
    data = (ClusterMemberData) Queries.createQuery(ClusterMemberData.TYPE.get())
            .compare(ClusterMemberData.UUID_PROP.get(), Relop.Equals, member.getUUID())
            .select()
            .getAtMostOneRow();
    if (data != null) {
      _memberRecordKey = data.getID();
      _log.debug("Cluster member record was loaded by UUID for {}", member.getServerId());
      return data;
    }

    // Re-insert
    _log.warn("Cluster member record not found for {} and will be re-inserted", member.getServerId());
    return insertCurrentMemberRecord(true, true);
  }

  /**
   * Sums the session counts of all active user session entries; with none, the result is 0.
   */
  private int getUserSessions() {
    int total = 0;
    for (UserSessionInfo session : PLDependencies.getServiceTokenManager().getActiveUserSessions()) {
      total += session.getSessionCount();
    }
    return total;
  }

  /**
   * The four transport entries are always written, even when their values are null. Tags are
   * written only when there are some, and createClusterMember turns a missing tags entry back into
   * an empty map.
   */
  private Map<String, Serializable> createData(ClusterMemberDetails current) {
    Map<String, Serializable> data = new HashMap<>();
    data.put(UNICAST_TRANSPORT_ID, current.getUnicastTransportId());
    data.put(UNICAST_ADDRESS, current.getUnicastAddress());
    data.put(BROADCAST_ADDRESS, current.getBroadcastAddress());
    data.put(FAST_BROADCAST_ADDRESS, current.getFastBroadcastAddress());
    if (!current.getTags().isEmpty()) {
      ((Map) data).put(TAGS, current.getTags());
    }
    return data;
  }

  /**
   * Reverses createData. The casts assume the transport id was stored as an Integer and the tags
   * as an ImmutableMap.
   */
  private ClusterMemberDetails createClusterMember(ClusterMemberData data) {
    Map<String, Serializable> map = data.getDataAsMap();
    return new ClusterMemberDetails(
            new ClusterMemberImpl(UUID.fromString(data.getUuid()), data.getServerId()),
            data.getLogicalName(),
            (Integer) map.get(UNICAST_TRANSPORT_ID),
            map.get(UNICAST_ADDRESS),
            map.get(BROADCAST_ADDRESS),
            map.get(FAST_BROADCAST_ADDRESS),
            (ImmutableMap<String, Serializable>) MoreObjects.firstNonNull(map.get(TAGS), ImmutableMap.of()));
  }

  private void stopPeriodicUpdates() throws InterruptedException {
    _scheduler.shutdown();
    _scheduler.awaitTermination(30, TimeUnit.SECONDS);
  }

  /**
   * Three update intervals, so a member must miss about three consecutive updates before its
   * record falls outside the load window.
   */
  public long getStaleMemberTimeout() {
    return _updateInterval * 3;
  }

  private void logChanges(Pair<Set<ClusterMemberDetails>, Set<ClusterMemberDetails>> changes) {
    logMembers(changes.getFirst(), "Members joined the cluster: ");
    logMembers(changes.getSecond(), "Members left the cluster: ");
  }

  private void logMembers(Set<ClusterMemberDetails> members, String messagePrefix) {
    // Returns early on an empty change set so that reloads with no changes write nothing to the
    // log.
    if (members == null || members.isEmpty() || !_log.isInfoEnabled()) {
      return;
    }

    String listOfMembers = members
            .stream()
            .map(membersInfo -> membersInfo.getMember().toString())
            .collect(Collectors.joining(", "));

    _log.info(messagePrefix + listOfMembers);
  }

  /**
   * Holds the members keyed by UUID string, with the current server always put back in on each
   * reload. All public methods synchronize on the instance, so the periodic reload and callers
   * reading the list see a whole map, never one being rebuilt.
   */
  protected static class Members {
    private ClusterMemberDetails _current;
    private Map<String, ClusterMemberDetails> _members;
    /**
     * These two collections record adds and removes since the last startReloading; updateFromDb
     * replays them over each database snapshot.
     */
    private final Map<String, ClusterMemberDetails> _addedRecently = Maps.newHashMap();
    private final Set<String> _removedRecently = Sets.newHashSet();
    private final Set<String> _serversToIgnore;

    private Members(ClusterMemberDetails current, Set<String> serversToIgnore) {
      _serversToIgnore = serversToIgnore;
      _members = Maps.newHashMap();
      setCurrent(current);
    }

    public synchronized ClusterMemberDetails getCurrent() {
      return _current;
    }

    /**
     * A present value sets its tag and an absent one removes it, e.g. tags {a=1, b=2} with updates
     * {a=3, b=absent} give {a=3}. A new details object replaces the current one under the same
     * UUID key.
     */
    public synchronized void updateCurrentMemberTags(Map<String, Optional<Serializable>> updatingTags) {
      Map<String, Serializable> newTags = new HashMap<>(_current.getTags());
      for (Map.Entry<String, Optional<Serializable>> kv : updatingTags.entrySet()) {
        if (kv.getValue().isPresent()) {
          newTags.put(kv.getKey(), kv.getValue().get());
        } else {
          newTags.remove(kv.getKey());
        }
      }
      setCurrent(new ClusterMemberDetails(
              _current.getMember(),
              _current.getHostName(),
              _current.getUnicastTransportId(),
              _current.getUnicastAddress(),
              _current.getBroadcastAddress(),
              _current.getFastBroadcastAddress(),
              ImmutableMap.copyOf(newTags)));
    }

    /**
     * Keeps _current and its entry in _members in step; the put overwrites any earlier entry for
     * the same UUID.
     */
    private void setCurrent(ClusterMemberDetails current) {
      _current = current;
      _members.put(_current.getMember().getUUID(), _current);
    }

    public synchronized void startReloading() {
      _addedRecently.clear();
      _removedRecently.clear();
    }

    /**
     * The member is remembered as recently added even when it is already known, so the next reload
     * keeps it if the database snapshot lacks it.
     */
    public synchronized Pair<Set<ClusterMemberDetails>, Set<ClusterMemberDetails>> add(ClusterMemberDetails member) {
      Pair<Set<ClusterMemberDetails>, Set<ClusterMemberDetails>> changes = addMemberAndRemoveDuplicatedServerId(member);
      _addedRecently.put(member.getMember().getUUID(), member);
      return changes;
    }

    public synchronized Pair<Set<ClusterMemberDetails>, Set<ClusterMemberDetails>> remove(ClusterMember member) {
      _removedRecently.add(member.getUUID());
      ClusterMemberDetails oldMember = _members.remove(member.getUUID());
      return new Pair<>(Collections.emptySet(), (oldMember != null) ? Collections.singleton(oldMember) : Collections.emptySet());
    }

    /**
     * Rebuilds the map from the snapshot, skipping ignored server ids, then adds recent joins,
     * which evict entries with the same server id, then the current server, then drops recent
     * removals. E.g. old {A, B, current} and database {A, D} give {A, D, current}, returned as
     * joined {D} and left {B}.
     */
    public synchronized Pair<Set<ClusterMemberDetails>, Set<ClusterMemberDetails>> updateFromDb(Map<String, ClusterMemberDetails> members) {
      Map<String, ClusterMemberDetails> oldMembers = _members;
      _members = Maps.newHashMap();

      for (Map.Entry<String, ClusterMemberDetails> entry : members.entrySet()) {
        if (!_serversToIgnore.contains(entry.getValue().getMember().getServerId())) {
          _members.put(entry.getKey(), entry.getValue());
        }
      }

      // merge with recently added members
      for (ClusterMemberDetails member : _addedRecently.values()) {
        addMemberAndRemoveDuplicatedServerId(member);
      }

      // add current
      _members.put(_current.getMember().getUUID(), _current);

      // remove members that left recently
      for (String removedUuid : _removedRecently) {
        _members.remove(removedUuid);
      }

      return new Pair<>(compileListOfLeftMembers(_members, oldMembers), compileListOfNewMembers(_members, oldMembers));
    }

    /**
     * A server that restarts gets a new UUID under the same server id; entries for the old UUID
     * are evicted. E.g. u1/s1 present and u2/s1 added give ({u2}, {u1}). A UUID already present is
     * left as it is, and an empty pair is returned.
     */
    private Pair<Set<ClusterMemberDetails>, Set<ClusterMemberDetails>> addMemberAndRemoveDuplicatedServerId(ClusterMemberDetails member) {
      String serverId = member.getMember().getServerId();

      if (_serversToIgnore.contains(serverId)) {
        throw new UnsupportedOperationException("Add ignored server " + serverId + " to the cluster view is not supported.");
      }

      if (_members.containsKey(member.getMember().getUUID())) {
        // This member is known already
        return new Pair<>(Collections.emptySet(), Collections.emptySet());
      }

      Set<ClusterMemberDetails> removed = new HashSet<>();
      Iterator<Map.Entry<String, ClusterMemberDetails>> membersItr = _members.entrySet().iterator();

      while (membersItr.hasNext()) {
        Map.Entry<String, ClusterMemberDetails> kv = membersItr.next();
        ClusterMemberDetails oldMember = kv.getValue();
        if (Objects.equals(oldMember.getMember().getServerId(), serverId)) {
          membersItr.remove();
          removed.add(oldMember);
        }
      }

      _members.put(member.getMember().getUUID(), member);
      return new Pair<>(Collections.singleton(member), removed);
    }

    /**
     * Also removes the current server's entry, which only the next setCurrent or updateFromDb puts
     * back.
     */
    public synchronized void clear() {
      _members.clear();
    }

    /**
     * Returns a new list sorted by UUID string, so callers get a snapshot in the same order for
     * the same set of members.
     */
    public synchronized List<ClusterMemberDetails> getList() {
      List<ClusterMemberDetails> list = new ArrayList<>();
      for (ClusterMemberDetails addresses : _members.values()) {
        list.add(addresses);
      }
      Collections.sort(list, new Comparator<ClusterMemberDetails>() {
        public int compare(ClusterMemberDetails o1, ClusterMemberDetails o2) {
          return o1.getMember().getUUID().compareTo(o2.getMember().getUUID());
        }
      });
      return list;
    }

    public synchronized ClusterMemberDetails getMember(String uUID) {
      return _members.get(uUID);
    }

    /**
     * Returns the entries of oldMembers whose UUID is missing from members; updateFromDb uses this
     * set as the members that left.
     */
    private static Set<ClusterMemberDetails> compileListOfNewMembers(Map<String, ClusterMemberDetails> members, Map<String, ClusterMemberDetails> oldMembers) {
      Set<ClusterMemberDetails> left = Sets.newHashSet();
      for (String uuid : oldMembers.keySet()) {
        if (!members.containsKey(uuid)) {
          left.add(oldMembers.get(uuid));
        }
      }
      return left;
    }

    /**
     * Returns the entries of members whose UUID is missing from oldMembers; updateFromDb uses this
     * set as the members that joined.
     */
    private static Set<ClusterMemberDetails> compileListOfLeftMembers(Map<String, ClusterMemberDetails> members, Map<String, ClusterMemberDetails> oldMembers) {
      Set<ClusterMemberDetails> joined = Sets.newHashSet();
      for (String uuid : members.keySet()) {
        if (!oldMembers.containsKey(uuid)) {
          joined.add(members.get(uuid));
        }
      }
      return joined;
    }
  }
}
