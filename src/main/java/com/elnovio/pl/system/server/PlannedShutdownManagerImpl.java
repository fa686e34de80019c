/*
 * Coordinates a planned shutdown of this server node and forwards requests aimed at other nodes
 * over the cluster channel. Scheduling first records the intent in this node's cluster member
 * database row. A single daemon executor thread then asks each background component, in a fixed
 * order, to prepare for shutdown; each step is chained from the previous component's returned
 * future. The shared state is the executor reference, the current options (non-null means a
 * shutdown is scheduled) and a ShutdownInfo with per-component status. Cancelling clears the row,
 * tells every component to cancel and drops the status. start must run before scheduling,
 * cancelling or querying status, or getExecutor throws.
 */
package com.elnovio.pl.system.server;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Throwables;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.elnovio.pl.system.cluster.AcceptsForwardedCalls;
import com.elnovio.pl.system.cluster.ForwardingProxyBase;
import com.elnovio.pl.system.database.query.UpdateBuilder;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;

import entity.ClusterMemberData;

import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.locale.DisplayKey;
import gw.api.profiler.ProfilerTag;
import gw.api.system.cluster.ComponentPlannedShutdownStatus;
import gw.api.system.cluster.NodePlannedShutdownStatus;
import gw.api.system.server.PlannedShutdownNotificationPlugin;
import gw.api.system.server.ShutdownOptions;
import gw.pl.util.GWRunnable;
import gw.util.Pair;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.concurrent.GuardedBy;

import org.slf4j.Logger;

/**
 * Forwarded calls are resolved by name against the PlannedShutdownManager interface through
 * getImplementingClass and getMethodFromName below.
 */
public class PlannedShutdownManagerImpl extends ForwardingProxyBase implements PlannedShutdownManager {

  private static final Logger LOG = PLLoggerCategory.SERVER_RUNLEVEL;

  /**
   * The constructor is protected, so this static method is how a default instance gets registered
   * as the process-wide manager.
   */
  public static void init() {
    PLDependencies.setPlannedShutdownManager(new PlannedShutdownManagerImpl());
  }

  /**
   * Null before start and after stop. Its single thread runs all shutdown work in submission
   * order.
   */
  private final AtomicReference<ExecutorService> _executor = new AtomicReference<>();
  /**
   * A non-null value means a shutdown is scheduled for this node; the component chain and
   * backgroundTasksStopped stop early once it is null.
   */
  private final AtomicReference<ShutdownOptions> _shutdownPlanned = new AtomicReference<>();
  @GuardedBy("_executor")
  private volatile ShutdownInfo _shutdownInfo;
  /**
   * Holds the database update and the in-memory options update together, so a concurrent schedule
   * and cancel cannot interleave between those two steps.
   */
  private final Object _controlLock = new Object();

  protected PlannedShutdownManagerImpl() {
  }

  @Override
  public void start() throws Exception {
    // A second start while already running keeps the existing executor.
    if (_executor.get() != null) {
      return;
    }
    // A daemon thread so it does not keep the process alive. A single thread so queued tasks never
    // overlap, which the shared component iterator relies on.
    final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactoryBuilder()
            .setNameFormat("PlannedShutdownManager-%d")
            .setDaemon(true)
            .build());
    _executor.set(executor);
  }

  @Override
  public void stop() throws Exception {
    // The reference is cleared first, so a second stop returns at once and later getExecutor calls
    // throw IllegalStateException.
    ExecutorService executor = _executor.getAndSet(null);
    if (executor == null) {
      return;
    }
    executor.shutdown();
    // Waits at most five seconds and ignores whether termination finished; work still running is
    // left to end on its own.
    executor.awaitTermination(5, TimeUnit.SECONDS);

    // stop does not clear the options, so a shutdown scheduled earlier still reports as scheduled
    // here.
    if (isPlannedShutdownScheduled()) {
      LOG.info("Planned shutdown is in progress when stopping PlannedShutdownManager.");
    }
  }

  /**
   * The local server id runs directly. For any other id, the cluster member list is refreshed
   * first so the target can be found, then the call is forwarded by method name and parameter
   * types and its result is cast back.
   */
  @Override
  public boolean scheduleShutdown(String serverId, ShutdownOptions options) throws Exception {
    if (serverId().equals(serverId)) {
      return scheduleShutdown(options);
    } else {
      refreshClusterMembers();
      return (boolean) forwardCallToServer(serverId, "scheduleShutdown", new Class[]{ShutdownOptions.class}, new Object[]{options});
    }
  }

  /**
   * Same routing as scheduleShutdown(serverId, options), for the no-argument cancelShutdown.
   */
  @Override
  public boolean cancelShutdown(String serverId) throws Exception {
    if (serverId().equals(serverId)) {
      return cancelShutdown();
    } else {
      refreshClusterMembers();
      return (boolean) forwardCallToServer(serverId, "cancelShutdown", new Class[]{}, new Object[]{});
    }
  }

  /**
   * Same routing again; the remote node's status object is returned as is, and it may be null.
   */
  @Override
  public NodePlannedShutdownStatus getStatus(String serverId) throws Exception {
    if (serverId().equals(serverId)) {
      return getStatus();
    } else {
      refreshClusterMembers();
      return (NodePlannedShutdownStatus) forwardCallToServer(serverId, "getStatus", new Class[]{}, new Object[]{});
    }
  }

  @Override
  @AcceptsForwardedCalls
  public boolean scheduleShutdown(final ShutdownOptions origOptions) throws Exception {
    // The defaults below are written onto the object returned by copy(), not onto origOptions.
    final ShutdownOptions options = origOptions.copy();
    // The default scale-in message is used only when neither a display key nor a message text was
    // supplied.
    if (options.getShutdownMessageDisplayKey() == null && options.getShutdownMessage() == null) {
      options.setShutdownMessage(DisplayKey.get("Web.TabBar.SystemAlertBar.PlannedShutdown.ScaleInMessage"));
    }
    final Date currentTime = getCurrentTime();
    // A missing shutdown time means now, so shutdownTime is then the same Date as currentTime and
    // both database columns get the same value.
    final Date shutdownTime = MoreObjects.firstNonNull(options.getShutdownTime(), currentTime);
    options.setShutdownTime(shutdownTime);

    final ExecutorService executor = getExecutor();

    // Runs on the executor. It builds one status entry per component, publishes ShutdownInfo,
    // notifies the plugin, then queues the first chain step as a separate task.
    final LoggingRunnable task = new LoggingRunnable() {
      @Override
      protected void runInternal() {
        LOG.info("Starting preparing for planned shutdown at {}.", shutdownTime);

        List<Pair<ComponentPlannedShutdownStatusImpl, PlannedShutdownSupport>> componentWithStates
                = new ArrayList<>();
        List<ComponentPlannedShutdownStatusImpl> componentStates = new ArrayList<>();
        // The order of this list is the order in which components are asked to prepare.
        for (PlannedShutdownSupportMetadata metadata : getComponentsToShutdown()) {
          ComponentPlannedShutdownStatusImpl status = new ComponentPlannedShutdownStatusImpl(metadata);
          componentWithStates.add(new Pair<>(status, metadata.getComponent()));
          componentStates.add(status);
        }

        // Published before any component is asked, so every status has no stopped time yet and
        // isReadyForShutdown returns false. If a subclass returned an empty list, it would return
        // true at once.
        _shutdownInfo = new ShutdownInfo(ImmutableList.copyOf(componentStates));
        notifyPluginShutdownScheduled(options);

        // One iterator is shared by all chained steps and each step takes one element, so the
        // steps must never run concurrently.
        final Iterator<Pair<ComponentPlannedShutdownStatusImpl, PlannedShutdownSupport>> componentIterator = componentWithStates.iterator();
        executor.submit(new LoggingRunnable() {
          @Override
          protected void runInternal() {
            scheduleShutdownOfNextComponent(options, componentIterator, executor);
          }
        });
      }
    };

    // Only one schedule or cancel decision at a time, against the database row's state.
    synchronized (_controlLock) {
      // The update matches only a row with no initiation time. A second schedule while one is
      // recorded therefore returns false and queues nothing.
      if (savePlannedShutdownDateInDB(currentTime, shutdownTime)) {
        // Set before the task is submitted so the chain's isPlannedShutdownScheduled checks pass
        // when the task runs.
        _shutdownPlanned.set(options);
        executor.submit(task);
        return true;
      } else {
        LOG.info("Planned shutdown preparation has been already started before.");
        return false;
      }
    }
  }

  /**
   * Components in the order in which they are prepared for planned shutdown.
   */
  protected List<PlannedShutdownSupportMetadata> getComponentsToShutdown() {
    // Both the scheduling chain and cancellation walk this list. The last entry is cast to
    // PlannedShutdownSupport, so a startable service that does not implement it makes this method
    // throw ClassCastException.
    return ImmutableList.<PlannedShutdownSupportMetadata>builder()
            .add(new PlannedShutdownSupportMetadata("Distributed Scheduler",
                    new com.elnovio.pl.system.locale.DisplayKey("Java.Cluster.Component.DistributedScheduler"),
                    PLDependencies.getScheduler()))
            .add(new PlannedShutdownSupportMetadata("Batch Process Manager",
                    new com.elnovio.pl.system.locale.DisplayKey("Java.Cluster.Component.BatchProcessManager"),
                    PLDependencies.getBatchProcessManager()))
            .add(new PlannedShutdownSupportMetadata("WorkItemSet Manager",
                    new com.elnovio.pl.system.locale.DisplayKey("Java.Cluster.Component.WorkItemSetManager"),
                    ServerDependencies.getWorkItemSetWorkQueueManager()))
            .add(new PlannedShutdownSupportMetadata("WorkQueue Manager",
                    new com.elnovio.pl.system.locale.DisplayKey("Java.Cluster.Component.WorkQueueManager"),
                    PLDependencies.getDistributedWorkerManager()))
            .add(new PlannedShutdownSupportMetadata("Message Destination Manager",
                    new com.elnovio.pl.system.locale.DisplayKey("Java.Cluster.Component.MessageDestinationManager"),
                    PLDependencies.getDestinationManager()))
            .add(new PlannedShutdownSupportMetadata("Message Request Processor Manager",
                    new com.elnovio.pl.system.locale.DisplayKey("Java.Cluster.Component.MessagePreprocessorManager"),
                    PLDependencies.getPreprocessor()))
            .add(new PlannedShutdownSupportMetadata("Startable Service Manager",
                    new com.elnovio.pl.system.locale.DisplayKey("Java.Cluster.Component.StartablePluginManager"),
                    (PlannedShutdownSupport) PLDependencies.getStartableService()))
            .build();
  }

  @Override
  @AcceptsForwardedCalls
  public boolean cancelShutdown() throws Exception {
    // True only when a cancel task was queued, meaning the row had a recorded shutdown. It does
    // not wait for the components to cancel.
    return cancelShutdownReturnFuture() != null;
  }

  @Override
  @AcceptsForwardedCalls
  public NodePlannedShutdownStatus getStatus() throws Exception {
    // Running the read on the executor orders it after any schedule or cancel task already queued.
    // The caller blocks until it runs, and the result is null when nothing is scheduled or after a
    // cancel finished.
    Future<NodePlannedShutdownStatus> future = getExecutor().submit(new Callable<NodePlannedShutdownStatus>() {
      @Override
      public NodePlannedShutdownStatus call() throws Exception {
        return _shutdownInfo != null ? _shutdownInfo.dumpStatus() : null;
      }
    });

    return future.get();
  }

  @Override
  public void allUsersLoggedOutFromCurrentServer() {
    // Unlike getExecutor, this returns quietly when the manager is stopped or nothing is
    // scheduled.
    ExecutorService executor = _executor.get();
    if (executor == null || !isPlannedShutdownScheduled()) {
      return;
    }
    executor.submit(new LoggingRunnable() {
      @Override
      protected void runInternal() {
        final ShutdownInfo info = _shutdownInfo;
        // The plugin is told at most once per ShutdownInfo. If it throws, the flag stays unset so
        // a later call tries again.
        if (info == null || info.isAllUsersLoggedOutNotified()) {
          return;
        }
        LOG.info("All users have logged out");
        final boolean notified = notifyPluginAllUsersLoggedOut();
        if (notified) {
          info.allUsersLoggedOutNotified();
        }
      }
    });
  }

  @Override
  public ShutdownOptions getPlannedShutdownOptionsForCurrentServer() {
    return _shutdownPlanned.get();
  }

  @VisibleForTesting
  public void setPlannedShutdownOptionsForCurrentServer(ShutdownOptions options) {
    _shutdownPlanned.set(options);
  }

  /**
   * Returns the cancel task's future, or null when the row had no recorded shutdown, in which case
   * the components are not touched.
   */
  public Future<?> cancelShutdownReturnFuture() throws TransactionException {
    final ExecutorService executor = getExecutor();

    final LoggingRunnable task = new LoggingRunnable() {
      @Override
      protected void runInternal() {
        try {
          LOG.info("Canceling planned shutdown");
          // Every component is told to cancel under the InitTab write lock, however far the
          // scheduling chain got.
          InitTab.getInstance()
                  .runWithWriteLock(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                      for (PlannedShutdownSupportMetadata metadata : getComponentsToShutdown()) {
                        metadata.getComponent().cancelShutdown();
                      }
                      return true;
                    }
                  });
          notifyPluginShutdownCanceled();
          LOG.info("Planned shutdown canceled");
        } catch (Throwable t) {
          LOG.error("Unexpected exception while canceling planned shutdown", t);
        } finally {
          // The status is dropped even when cancelling or notifying failed, so getStatus then
          // returns null.
          _shutdownInfo = null;
        }
      }
    };

    synchronized (_controlLock) {
      // The options are cleared before the task is queued, so any chain step still waiting on the
      // executor finds no scheduled shutdown and ends.
      if (resetPlannedShutdownDateInDB()) {
        _shutdownPlanned.set(null);
        return executor.submit(task);
      } else {
        LOG.info("Planned shutdown preparation has not started yet");
        return null;
      }
    }
  }

  /**
   * One step of the component chain. It marks the next component as stop-requested and calls its
   * scheduleShutdown under the write lock. A listener on the returned future then marks it stopped
   * and runs the next step on the executor. When the iterator is exhausted, backgroundTasksStopped
   * finishes the sequence.
   */
  private void scheduleShutdownOfNextComponent(final ShutdownOptions options,
                                               final Iterator<Pair<ComponentPlannedShutdownStatusImpl, PlannedShutdownSupport>> components,
                                               final ExecutorService executor) {
    // A cancel in the meantime ends the chain without touching the remaining components.
    if (!isPlannedShutdownScheduled()) {
      return;
    }
    if (!components.hasNext()) {
      backgroundTasksStopped();
      return;
    }
    final Pair<ComponentPlannedShutdownStatusImpl, PlannedShutdownSupport> component = components.next();
    LOG.info("Preparing {} for planned shutdown", component.getFirst().getName());
    try {
      component.getFirst().setStopRequested(getCurrentTime());
      // The write lock is held only while scheduleShutdown is called, not while its future is
      // pending.
      InitTab.getInstance()
              .runWithWriteLock(new Callable<ListenableFuture<Boolean>>() {
                @Override
                public ListenableFuture<Boolean> call() {
                  return component.getSecond().scheduleShutdown(options);
                }
              })
              .addListener(new LoggingRunnable() {
                @Override
                protected void runInternal() {
                  // Guava runs the listener on completion whether the future succeeded or failed,
                  // so either way the component is recorded as stopped.
                  component.getFirst().setStopped(getCurrentTime());
                  scheduleShutdownOfNextComponent(options, components, executor);
                }
              }, executor);
    } catch (Throwable t) {
      // The chain ends here. Later components are never asked and this one keeps a null stopped
      // time, so isReadyForShutdown stays false.
      LOG.error("Unexpected exception while preparing {} for planned shutdown", component.getFirst().getName(), t);
    }
  }

  private void backgroundTasksStopped() {
    // Checked again because a cancel may land between the last component finishing and this call.
    if (!isPlannedShutdownScheduled()) {
      return;
    }
    notifyPluginBackgroundTasksStopped();
    saveBackgroundTasksStopped(getCurrentTime());
    LOG.info("Background tasks stopped");
  }

  @Override
  public boolean isPlannedShutdownScheduled() {
    return getPlannedShutdownOptionsForCurrentServer() != null;
  }

  @Override
  public boolean isReadyForShutdown() {
    // False when there is no ShutdownInfo; true only once every component has a stopped time.
    return Optional.ofNullable(_shutdownInfo)
            .map(ShutdownInfo::isAllComponentsStopped)
            .orElseGet(() -> Boolean.FALSE);
  }

  private Date getCurrentTime() {
    return PLDependencies.getSystemClock().getDateTime();
  }

  /**
   * Each notifier below skips a disabled plugin and logs any exception, so plugin failures never
   * stop the shutdown flow.
   */
  private void notifyPluginBackgroundTasksStopped() {
    try {
      PlannedShutdownNotificationPlugin plugin = plugin();
      if (plugin != null) {
        plugin.backgroundTasksStopped();
      }
    } catch (Throwable t) {
      LOG.error("Exception when calling PlannedShutdownNotificationPlugin", t);
    }
  }

  private void notifyPluginShutdownScheduled(ShutdownOptions options) {
    try {
      PlannedShutdownNotificationPlugin plugin = plugin();
      if (plugin != null) {
        plugin.shutdownScheduled(options);
      }
    } catch (Throwable t) {
      LOG.error("Exception when calling PlannedShutdownNotificationPlugin", t);
    }
  }

  private void notifyPluginShutdownCanceled() {
    try {
      PlannedShutdownNotificationPlugin plugin = plugin();
      if (plugin != null) {
        plugin.shutdownCanceled();
      }
    } catch (Throwable t) {
      LOG.error("Exception when calling PlannedShutdownNotificationPlugin", t);
    }
  }

  /**
   * A disabled plugin counts as notified. Only an exception returns false, which lets
   * allUsersLoggedOutFromCurrentServer retry.
   */
  private boolean notifyPluginAllUsersLoggedOut() {
    try {
      PlannedShutdownNotificationPlugin plugin = plugin();
      if (plugin != null) {
        plugin.allUsersLoggedOut();
      }
      return true;
    } catch (Throwable t) {
      LOG.error("Exception when calling PlannedShutdownNotificationPlugin", t);
      return false;
    }
  }

  /**
   * Sets the planned shutdown status for the current server in the db record with the date/time of when the
   * planned shutdown should occur.
   *
   * @param currentTime  current date/time
   * @param shutdownTime when the shutdown should occur
   */
  protected boolean savePlannedShutdownDateInDB(final Date currentTime, final Date shutdownTime) throws TransactionException {
    // A mutable holder, because the result is set inside the transaction's runnable and read after
    // it returns.
    AtomicBoolean result = new AtomicBoolean();
    ServerDependencies.getTransactionManager()
            .executeInJoinedThread(new SystemServiceTransaction(new GWRunnable() {
              public void run() throws Exception {

                Query<ClusterMemberData> q = Queries.createQuery(ClusterMemberData.TYPE.get());
                UpdateBuilder updateBuilder = new UpdateBuilder(q);

                q.compare(ClusterMemberData.UUID_PROP.get(), Relop.Equals, uuid());
                // Together with the UUID match, this matches this node's row only while no
                // shutdown is initiated. The update count, greater than zero, is the success
                // signal.
                q.compare(ClusterMemberData.PLANNEDSHUTDOWNINITIATED_PROP.get(), Relop.Equals, null);

                updateBuilder.set(ClusterMemberData.PLANNEDSHUTDOWNINITIATED_PROP.get(), currentTime);
                updateBuilder.set(ClusterMemberData.PLANNEDSHUTDOWNTIME_PROP.get(), shutdownTime);
                // Clears the background-tasks-stopped time left from an earlier cycle.
                updateBuilder.set(ClusterMemberData.BGTASKSSTOPPED_PROP.get(), null);

                result.set(updateBuilder.execute() > 0);
              }
            }), ProfilerTag.SERVER_SHUTDOWN);
    return result.get();
  }

  private boolean resetPlannedShutdownDateInDB() throws TransactionException {
    AtomicBoolean result = new AtomicBoolean();
    ServerDependencies.getTransactionManager()
            .executeInJoinedThread(new SystemServiceTransaction(new GWRunnable() {
              public void run() throws Exception {

                Query<ClusterMemberData> q = Queries.createQuery(ClusterMemberData.TYPE.get());
                UpdateBuilder updateBuilder = new UpdateBuilder(q);

                q.compare(ClusterMemberData.UUID_PROP.get(), Relop.Equals, uuid());
                // Matches only a row with a recorded initiation, so cancelling when nothing is
                // scheduled updates zero rows and returns false.
                q.compare(ClusterMemberData.PLANNEDSHUTDOWNINITIATED_PROP.get(), Relop.NotEquals, null);

                updateBuilder.set(ClusterMemberData.PLANNEDSHUTDOWNINITIATED_PROP.get(), null);
                updateBuilder.set(ClusterMemberData.PLANNEDSHUTDOWNTIME_PROP.get(), null);
                updateBuilder.set(ClusterMemberData.BGTASKSSTOPPED_PROP.get(), null);

                result.set(updateBuilder.execute() > 0);
              }
            }), ProfilerTag.SERVER_SHUTDOWN);
    return result.get();
  }

  private void saveBackgroundTasksStopped(final Date dateTime) {
    try {
      ServerDependencies.getTransactionManager()
              .executeInJoinedThread(new SystemServiceTransaction(new GWRunnable() {
                public void run() throws Exception {

                  Query<ClusterMemberData> q = Queries.createQuery(ClusterMemberData.TYPE.get());
                  UpdateBuilder updateBuilder = new UpdateBuilder(q);

                  q.compare(ClusterMemberData.UUID_PROP.get(), Relop.Equals, uuid());
                  // Written only while a shutdown is still recorded, so a cancel that cleared the
                  // row first leaves it untouched.
                  q.compare(ClusterMemberData.PLANNEDSHUTDOWNINITIATED_PROP.get(), Relop.NotEquals, null);

                  updateBuilder.set(ClusterMemberData.BGTASKSSTOPPED_PROP.get(), dateTime);

                  updateBuilder.execute();
                }
              }), ProfilerTag.SERVER_SHUTDOWN);
    } catch (TransactionException e) {
      // The failure is only logged; the caller still logs that background tasks stopped.
      LOG.error("Error while updating cluster member record in the database", e);
    }
  }

  private String serverId() {
    // The environment's server id routes forwarded calls, while uuid below selects this node's
    // database row.
    return PLDependencies.getEnvironment().getServerId();
  }

  private String uuid() {
    return ServerDependencies.getClusterChannel().getMember().getUUID();
  }

  private PlannedShutdownNotificationPlugin plugin() {
    // Null when the plugin is disabled; every caller checks for that.
    return PLDependencies.getPluginConfig()
            .isPluginEnabled(PlannedShutdownNotificationPlugin.class)
            ? PLDependencies.getPluginConfig()
            .getPlugin(PlannedShutdownNotificationPlugin.class)
            : null;
  }

  /**
   * Visible for testing.
   */
  @VisibleForTesting
  ExecutorService getExecutor() {
    ExecutorService executor = _executor.get();
    if (executor == null) {
      // Reached when start has not been called or stop has already run.
      throw new IllegalStateException("PlannedShutdownManager is not running");
    }
    return executor;
  }

  @Override
  protected Class getImplementingClass() {
    return PlannedShutdownManager.class;
  }

  @Override
  protected Method getMethodFromName(String methodName, Class[] paramTypes) throws NoSuchMethodException {
    // Forwarded calls are looked up as public methods of the interface.
    return PlannedShutdownManager.class.getMethod(methodName, paramTypes);
  }

  private void refreshClusterMembers() {
    ServerDependencies.getClusterChannel().refreshClusterMembers();
  }

  /**
   * Status of one scheduling cycle: one entry per component, plus whether the all-users-logged-out
   * notice was sent.
   */
  private static class ShutdownInfo {

    private final List<ComponentPlannedShutdownStatusImpl> _components;
    /**
     * A plain field; it is read and written only from tasks on the executor thread.
     */
    private boolean _allUsersLoggedOutNotified;

    public ShutdownInfo(List<ComponentPlannedShutdownStatusImpl> components) {
      _components = components;
    }

    public void allUsersLoggedOutNotified() {
      _allUsersLoggedOutNotified = true;
    }

    public boolean isAllUsersLoggedOutNotified() {
      return _allUsersLoggedOutNotified;
    }

    public NodePlannedShutdownStatus dumpStatus() {
      // A new status object is built from each entry, so the returned node status is not the live
      // list that chain steps keep updating.
      ImmutableList<ComponentPlannedShutdownStatus> components = FluentIterable.from(_components)
              .transform(new Function<ComponentPlannedShutdownStatusImpl, ComponentPlannedShutdownStatus>() {
                @Override
                public ComponentPlannedShutdownStatus apply(ComponentPlannedShutdownStatusImpl input) {
                  return new ComponentPlannedShutdownStatusImpl(input);
                }
              })
              .toList();
      return new NodePlannedShutdownStatusImpl(components);
    }

    public boolean isAllComponentsStopped() {
      // True when no entry lacks a stopped time, which includes an empty list.
      return !FluentIterable.from(_components)
              .firstMatch(status -> status.getStopped() == null)
              .isPresent();
    }

  }

  /**
   * Logs any failure before rethrowing it. For tasks submitted without keeping the future, this
   * log is the only record of the error.
   */
  private static abstract class LoggingRunnable implements Runnable {
    @Override
    public final void run() {
      try {
        runInternal();
      } catch (Throwable t) {
        LOG.error("Unexpected error in PlannedShutdownManager thread", t);
        // Unchecked throwables are rethrown as they are; checked ones are wrapped in a
        // RuntimeException.
        Throwables.throwIfUnchecked(t);
        throw new RuntimeException(t);
      }
    }

    protected abstract void runInternal() throws Exception;
  }

}
