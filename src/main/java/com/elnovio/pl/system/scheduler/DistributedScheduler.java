/*
 * Runs batch processes on cron schedules across a cluster, keeping each process type's configured
 * schedule, actual schedule and next run time in scheduled-job rows that all nodes share. start
 * syncs the configuration into those rows and launches one background thread. That thread asks
 * checkSchedule for the earliest job, claims it in its own transaction, starts the batch process,
 * then sleeps until the next due time, capped at the maximum check interval. Public calls change
 * the rows in transactions and broadcast a schedule-changed message, whose receipt wakes the
 * sleeping thread. A row without a process type marks the scheduler as suspended.
 */
package com.elnovio.pl.system.scheduler;

import com.google.common.base.Predicates;
import com.google.common.base.Stopwatch;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.google.common.util.concurrent.AbstractExecutionThreadService;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.Service;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.domain.clusterinfo.impl.ClusterMemberDataInternalMethods;
import com.elnovio.pl.logging.MDCHelper;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.cluster.ClusterMember;
import com.elnovio.pl.system.cluster.ClusterMessageListener;
import com.elnovio.pl.system.cluster.ComponentInfoBuilder;
import com.elnovio.pl.system.cluster.ComponentInfoSearchCriteria;
import com.elnovio.pl.system.dependency.ImInUrData;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.exception.AlreadyRunningException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.PlannedShutdownState;
import com.elnovio.pl.system.service.GWEnvironmentImpl;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;
import com.elnovio.pl.system.transaction.Transaction;
import com.elnovio.pl.system.transaction.TransactionManager;

import entity.ActiveScheduledJob;
import entity.ClusterMemberData;
import entity.ScheduledJob;

import gw.api.locale.DisplayKey;
import gw.api.system.cluster.ComponentInfo;
import gw.api.system.cluster.ComponentState;
import gw.api.system.cluster.ComponentType;
import gw.api.system.server.Runlevel;
import gw.api.system.server.ShutdownOptions;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.pl.util.GWRunnable;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import org.slf4j.Logger;

import typekey.BatchProcessType;

/**
 * Implementation of the scheduler.
 */
public class DistributedScheduler implements Startable, Scheduler, ImInUrData {
  /**
   * Code given to the cluster component info built by getComponentOnMember.
   */
  public static final String COMPONENT_NAME = "Scheduler"; //DO NOT LOCALIZE

  // Services starting and stopping is handled asynchronously and the scheduler waits for it to finish.
  private static final int SERVICE_START_STOP_TIMEOUT_SEC = 60;

  // Scheduler is checking whether there are processing jobs exceeding LONG_RUNNING_JOB_THRESHOLD_SEC with given interval
  private static final int LONG_RUNNING_JOB_CHECK_INTERVAL_SEC = 10 * 60;

  /**
   * Age in seconds after which a job still marked as processing is closed by
   * moveLongRunningJobsToHistory.
   */
  private static final int LONG_RUNNING_JOB_THRESHOLD_SEC = 5 * 60;

  // Number of attempts to sync the configured schedule into the DB
  private static final int MAX_ATTEMPTS_TO_REFRESH_SCHEDULE = 3;


  // Upper bound for the sleep between schedule checks
  private static final int MAX_CHECK_INTERVAL_SEC = 120;

  /**
   * Every scheduler message, including those of the nested service thread, goes to this
   * batch-process category.
   */
  private final Logger _logger = PLLoggerCategory.SERVER_BATCHPROCESS;
  /**
   * All reads and writes of scheduled-job and active-job rows go through this helper, so its
   * queries decide which job is earliest and whether the scheduler is suspended.
   */
  private final SchedulerDBHelper _dbHelper = new SchedulerDBHelper();

  /**
   * Statistics bean that collects checks, runs, misses and errors; it is registered with the
   * management agent only while the scheduler is started.
   */
  private final DistributedSchedulerMBean _mBean = new DistributedSchedulerMBean();

  /**
   * Volatile because getState, scheduleShutdown and cancelShutdown read it from other threads;
   * start sets it and stop clears it to null.
   */
  private volatile DistributedSchedulerService _service;
  /**
   * Tracks a requested planned shutdown; the service thread marks it ready each time it sleeps,
   * and stop marks it ready after the thread has ended.
   */
  private final PlannedShutdownState _plannedShutdown = new PlannedShutdownState();

  /**
   * Cache configuration.
   */
  private SchedulerConfiguration _configuration;

  @Override
  public void start() throws Exception {
    // Start and stop may only run while the calling thread holds the run-level write lock, which
    // keeps them from overlapping.
    InitTab.getInstance().checkRunLevelWriteLockIsHeldByCurrentThread();

    if (isStarted()) {
      PLLoggerCategory.SERVER_RUNLEVEL.warn("Attempt to start already started Scheduler");
      return;
    }
    SchedulerConfiguration configuration = getConfiguration();
    // A node that does not match the configured server returns quietly, leaving _service null so
    // isStarted and getState report it as passive.
    if (!PLDependencies.getEnvironment().matches(configuration.getServer(), null)) {
      return;
    }

    _logger.info("Starting scheduler ...");
    _service = createService(configuration.getInitialDelay());
    // The listener is registered before the configuration sync and before the thread starts, so
    // notifications caused by either already reach this service.
    registerNotificationHandler(_service);
    // The configured schedule is written to the database before the thread processes anything; a
    // sync that fails three times throws out of start.
    refreshConfiguration(configuration);
    _service.startAsync();
    // Throws if the service is not running within 60 seconds, in which case the bean is not
    // registered.
    _service.awaitRunning(SERVICE_START_STOP_TIMEOUT_SEC, TimeUnit.SECONDS);
    ServerDependencies.getManagementAgent().registerBean(_mBean);
    _logger.info("Started scheduler");
  }

  @Override
  public void stop() throws Exception {
    InitTab.getInstance().checkRunLevelWriteLockIsHeldByCurrentThread();
    if (!isStarted()) {
      return;
    }
    _logger.info("Stopping scheduler ...");
    // The listener goes first so that no schedule-change message wakes a service that is already
    // stopping.
    unregisterNotificationHandler(_service);
    _service.stopAsync();
    // Blocks until the thread has left its loop; the triggerShutdown override notifies the
    // monitor, which cuts short any sleep in progress.
    _service.awaitTerminated(SERVICE_START_STOP_TIMEOUT_SEC, TimeUnit.SECONDS);
    _service = null;
    ServerDependencies.getManagementAgent().unregisterBean(_mBean);
    // Taken under the same lock as getConfiguration, so the next start reloads the configuration
    // file rather than reusing the cached copy.
    synchronized (this) {
      _configuration = null;
    }
    _plannedShutdown.notifyReadyForShutdown();
    _logger.info("Stopped scheduler");
  }

  /**
   * Starts the specified batch process on the given schedule changing the previous schedule specific to the same
   * process type. Replaces the schedule without adding to the previous one.
   */
  @Override
  public void startSchedule(BatchProcessType type, String[] schedules) {
    // An empty array is rejected here because CronExpression would otherwise receive an empty list
    // of expressions.
    if (schedules.length == 0) {
      throw new IllegalArgumentException(DisplayKey.get("Java.Scheduler.NotFound", type));
    }
    CronExpression newSchedule;
    try {
      // All given expressions are combined into one CronExpression, which becomes the actual
      // schedule and replaces any earlier one.
      newSchedule = new CronExpression(Arrays.asList(schedules));
    } catch (ParseException e) {
      throw new IllegalArgumentException(e);
    }
    try {
      changeScheduleInNewTxn(type, ScheduleChangeOperation.START, newSchedule);
      _logger.info(DisplayKey.get("Java.Scheduler.Started", type, newSchedule));
    } catch (TransactionException e) {
      _logger.error("Cannot start {} with schedule: {}.", type, newSchedule, e);
      throw new RuntimeException(e);
    }
  }

  /**
   * Starts the specified batch process on the given schedule changing the previous schedule specific to the same
   * process type. Replaces the schedule without adding to the previous one.
   */
  @Override
  public void startSchedule(BatchProcessType type, String schedule) {
    // A single expression is wrapped as a one-element array, so it follows the same validation and
    // parsing path.
    startSchedule(type, new String[]{schedule});
  }

  /**
   * Starts the specified batch process on the schedule configured in the configuration file. If Scheduler is not
   * configured to start the process, an IllegalArgumentException is thrown.
   * <p/>
   * If the process is already started, will update next execution time for it according to the configured schedule. The
   * previous schedule is dropped.
   */
  @Override
  public void startSchedule(BatchProcessType type) {
    try {
      // A null schedule tells changeScheduleInNewTxn to use the configured one; if there is none,
      // an IllegalArgumentException comes back from that method.
      CronExpression newSchedule = changeScheduleInNewTxn(type, ScheduleChangeOperation.START, null);
      _logger.info(DisplayKey.get("Java.Scheduler.Started", type, newSchedule));
    } catch (TransactionException e) {
      _logger.error("Cannot start {} with the configured schedule.", type, e);
      throw new RuntimeException(e);
    }
  }

  /**
   * Stops the specified batch process.
   */
  @Override
  public void stopSchedule(BatchProcessType type) {
    try {
      changeScheduleInNewTxn(type, ScheduleChangeOperation.STOP, null);
      _logger.info(DisplayKey.get("Java.Scheduler.Stopped", type));
    } catch (TransactionException e) {
      _logger.error("Cannot stop {} schedule.", type, e);
      throw new RuntimeException(e);
    }
  }

  @Override
  public void syncScheduleWithConfiguration(BatchProcessType type) {
    try {
      // A non-null result means the job now runs on the configured schedule; null means the
      // configured schedule is gone and the job has been stopped or removed.
      CronExpression schedule = changeScheduleInNewTxn(type, ScheduleChangeOperation.SYNC, null);
      if (schedule != null) {
        _logger.info(DisplayKey.get("Java.Scheduler.Started", type, schedule));
      } else {
        _logger.info(DisplayKey.get("Java.Scheduler.Stopped", type));
      }
    } catch (TransactionException e) {
      _logger.error("Cannot synchronize {} schedule.", type, e);
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns the actual schedule for the specified process type.
   */
  @Override
  public String getSchedule(BatchProcessType type) {
    // Reads without a transaction or lock, so a concurrent change may or may not be seen.
    ScheduledJob job = _dbHelper.queryJobByBatchProcess(type);
    if (job != null && job.getActualSchedule() != null) {
      // The stored value is deserialized and printed again, so the caller gets the CronExpression
      // text form rather than the raw column value.
      return deserializeSchedule(job.getActualSchedule()).toString();
    } else {
      return null;
    }
  }

  /**
   * Gets the schedule from configuration for the specified process type.
   */
  @Override
  public String getScheduleFromConfiguration(BatchProcessType type) {
    ScheduledJob job = _dbHelper.queryJobByBatchProcess(type);
    if (job != null && job.getConfigSchedule() != null) {
      return deserializeSchedule(job.getConfigSchedule()).toString();
    } else {
      return null;
    }
  }

  /**
   * Applies one start, stop or sync to the job row of a type inside a transaction. It returns the
   * schedule that was used, either the one passed in or the configured one. It broadcasts a change
   * notification whenever that schedule is non-null.
   */
  private CronExpression changeScheduleInNewTxn(final BatchProcessType type, final ScheduleChangeOperation operation,
                                                @Nullable CronExpression newSchedule)
      throws TransactionException
  {
    if (type == null) {
      throw new IllegalArgumentException(DisplayKey.get("Java.Scheduler.NoType"));
    }
    // The suspended check is made before the transaction, so starting is refused while suspended,
    // but stopping and syncing are still allowed.
    if (operation == ScheduleChangeOperation.START && _dbHelper.isSuspended()) {
      throw new IllegalArgumentException(DisplayKey.get("Java.Scheduler.Suspended"));
    }

    TransactionManager txnManager = ServerDependencies.getTransactionManager();
    // A one-element array lets the anonymous transaction hand the resolved schedule back out,
    // because captured locals must be effectively final.
    CronExpression[] newScheduleRef = new CronExpression[]{newSchedule};
    Transaction txn = new ActiveUserTransaction() {
      @Override
      public void run() throws Exception {
        EntityBundleImpl bundle = getBundle();
        ScheduledJob job = _dbHelper.queryJobByBatchProcess(type);
        // Locking and refreshing the row inside the transaction keeps another node's concurrent
        // change from being overwritten; job may still be null when no row exists.
        job = _dbHelper.lockRefreshAndAddToBundle(txnManager.getSession().getLockManager(), bundle, job);

        // Without an explicit schedule the configured one is used
        CronExpression newSchedule;
        // STOP and SYNC always arrive here with null, so both work with the configured schedule;
        // for STOP this value is kept only as the actual schedule text, with no next time.
        if (newScheduleRef[0] == null) {
          newSchedule = job != null && job.getConfigSchedule() != null
              ? deserializeSchedule(job.getConfigSchedule()) : null;
          newScheduleRef[0] = newSchedule;
        } else {
          newSchedule = newScheduleRef[0];
        }

        // Nothing to start without a schedule
        if (operation == ScheduleChangeOperation.START && newSchedule == null) {
          // Returning leaves the database unchanged; after the transaction, the null reference
          // makes the caller throw the not-found error.
          return;
        }

        // A stopped job has no next execution time
        Long nextTime;
        // Example: STOP on a job whose configured schedule is X sets the actual schedule to X and
        // the next time to null, so the row stays but never runs; SYNC with no configured schedule
        // likewise gets null.
        if (operation == ScheduleChangeOperation.STOP || newSchedule == null) {
          nextTime = null;
        } else {
          nextTime = newSchedule.getTimeAfter(getCurrentTime(), false);
        }

        if (job != null) {
          // Deleting the row happens only when the job will not run and has no configured
          // schedule, so rows that carry configuration are kept, even when they are stopped.
          if (nextTime == null && job.getConfigSchedule() == null) {
            bundle.delete(job);
          } else {
            updateSchedule(job, newSchedule != null ? newSchedule.serialize() : null, nextTime);
          }
        } else if (nextTime != null) {
          // A job started only through the API gets a row with no configured schedule, so a later
          // refreshConfiguration leaves it alone.
          createJob(bundle, type, null, newSchedule, nextTime);
        }
      }
    };

    // An already open session is joined, so the change shares the caller's session; otherwise a
    // separate transaction is run.
    if (txnManager.isSessionOpen()) {
      // Join the already open session
      txnManager.executeInJoinedThread(txn, null);
    } else {
      // Use a new session
      txnManager.execute(txn);
    }

    // Reads the schedule back from the transaction, which may have filled it in from the
    // configuration.
    newSchedule = newScheduleRef[0];
    if (newSchedule != null) {
      notifyScheduleChanged();
    } else if (operation == ScheduleChangeOperation.START) {
      throw new IllegalArgumentException(DisplayKey.get("Java.Scheduler.NotFound", type));
    }
    return newSchedule;
  }

  /**
   * Selects how changeScheduleInNewTxn picks the schedule and the next time: START needs a
   * schedule, STOP clears the next time, and SYNC follows the configuration.
   */
  private enum ScheduleChangeOperation {
    STOP,
    START,
    SYNC;
  }

  @Override
  public List<ComponentInfo> getComponents(ComponentInfoSearchCriteria criteria) {
    // The scheduler reports itself only as a SYSTEM component; any other requested type yields an
    // empty list.
    if (!criteria.getComponentTypes().contains(ComponentType.SYSTEM)) {
      return Collections.emptyList();
    }
    ImmutableList.Builder<ComponentInfo> components = ImmutableList.builder();
    Iterable<ClusterMemberData> members = ClusterMemberDataInternalMethods.Finder.findActiveMembers();
    for (ClusterMemberData member : members) {
      if (criteria.getServerId() != null && !criteria.getServerId().equals(member.getServerId())) {
        continue;
      }
      ComponentInfo info = getComponentOnMember(member);
      if (info != null) {
        components.add(info);
      }
    }
    // The criteria filter the built list once more after the server-id check above.
    return criteria.apply(components.build());
  }

  @Override
  public boolean completeFailedFailover(ComponentType componentType, String uniqueId) {
    // Scheduling is not tied to one owner node, so there is nothing to fail over and the request
    // is always refused.
    return false;
  }

  @Override
  public boolean requestComponentTransfer(ComponentType componentType, String uniqueId, String targetOwner) {
    // Transfer requests are refused for the same reason: any matching node may process jobs.
    return false;
  }

  @Nullable
  private ComponentInfo getComponentOnMember(ClusterMemberData member) {
    // The run level is read from the member's stored data rather than from this node, so each
    // active member is judged on its own record.
    Runlevel memberLevel = Runlevel.getRunlevel(member.getRunLevel());
    SchedulerConfiguration configuration = getConfiguration();
    // Members below the DAEMONS run level never show a scheduler component.
    if (memberLevel.isEarlier(Runlevel.DAEMONS)) {
      return null;
    }
    // A member counts only when it matches the configured server and its background tasks have not
    // been stopped; the state is always reported as ASSIGNED.
    if (GWEnvironmentImpl.clusterMemberMatchesServer(member, configuration.getServer()) &&
        member.getBgTasksStopped() == null) {
      return new ComponentInfoBuilder().withType(ComponentType.SYSTEM).withCode(COMPONENT_NAME)
          .withName(DisplayKey.get("Java.Scheduler.Name")).withState(ComponentState.ASSIGNED)
          .withServerId(member.getServerId()).withStarted(member.getServerStarted()).build();
    }
    return null;
  }

  @Override
  public void nodeFailed(String serverId) {
  }

  @Override
  public Date getEarliestNextExecution(BatchProcessType type) {
    // Suspension hides every next time, even though the rows keep their stored values.
    if (_dbHelper.isSuspended()) {
      // No future executions for a suspended scheduler
      return null;
    }
    ScheduledJob job = _dbHelper.queryJobByBatchProcess(type);
    if (job != null && job.getNextTime() != null) {
      // The next time is stored as epoch milliseconds and converted straight to a Date.
      return new Date(job.getNextTime());
    } else {
      return null;
    }
  }

  /**
   * Suspends the scheduler until it is resumed. No scheduled jobs start while the scheduler is suspended.
   */
  @Override
  public void suspend() {
    // A scheduler that is already suspended returns at once, so a second marker row is not added.
    if (_dbHelper.isSuspended()) {
      return;
    }
    try {
      TransactionManager txnManager = ServerDependencies.getTransactionManager();
      txnManager.execute(new SystemServiceTransaction(new GWRunnable() {
        @Override
        public void run() throws Exception {
          // A job without a process type marks the scheduler as suspended
          Bundle bundle = txnManager.getSession().getBundle();
          ScheduledJob job = new ScheduledJob(bundle);
          // A next time of 0 lies before any clock-based next time, and checkSchedule treats the
          // job with no process type as the suspended state.
          job.setNextTime(0L);
        }
      }));
      _logger.info("Scheduler suspended");
    } catch (TransactionException e) {
      _logger.error("Cannot suspend the scheduler.", e);
      throw new RuntimeException(e);
    }
  }

  /**
   * Resumes the scheduler after it was suspended.
   */
  @Override
  public void resume() {
    try {
      TransactionManager txnManager = ServerDependencies.getTransactionManager();
      txnManager.execute(new SystemServiceTransaction(new GWRunnable() {
        @Override
        public void run() throws Exception {
          // Returns false when no marker existed; in that case job times are left as they are,
          // though a notification is still sent below.
          boolean wasSuspended = _dbHelper.deleteSuspendedFlag();
          if (!wasSuspended) {
            return;
          }

          // One current time is used both for the test and for rescheduling; for example, a job
          // due at 1000 with a current time of 5000 gets its next run after 5000, and a job due at
          // 9000 is left unchanged.
          long currentTime = getCurrentTime();
          // Reschedule jobs whose next execution time passed while the scheduler was suspended
          updateJobsNextTime(currentTime, job -> job.getNextTime() < currentTime);
        }
      }));

      // Force scheduler nodes re-calculate its schedule
      notifyScheduleChanged();

      _logger.info("Scheduler resumed");
    } catch (TransactionException e) {
      _logger.error("Cannot resume the scheduler.", e);
      throw new RuntimeException(e);
    }
  }

  /**
   * Recomputes the next time from the actual schedule for every job that has a next time and
   * passes the predicate, writing each change through the helper.
   */
  private void updateJobsNextTime(long currentTime, Predicate<ScheduledJob> predicate) {
    for (ScheduledJob job : _dbHelper.queryAllJobs()) {
      // Jobs with a null next time, such as stopped ones, are skipped before the predicate runs,
      // so predicates may unbox getNextTime safely.
      if (job.getNextTime() != null && predicate.test(job)) {
        String actualSchedule = job.getActualSchedule();
        // Jobs without a schedule get no next execution time
        Long nextTime = actualSchedule == null
            ? null
            : deserializeSchedule(actualSchedule).getTimeAfter(currentTime, false);
        // A job that has a next time but no actual schedule has its next time cleared to null, so
        // it stops running.
        _dbHelper.updateNextTime(job, nextTime);
      }
    }
  }

  @Override
  public SchedulerState getState() {
    // Suspension outranks the local service state, so a running node still reports SUSPENDED while
    // the marker row exists.
    if (_dbHelper.isSuspended()) {
      return SchedulerState.SUSPENDED;
    } else if (isStarted())
      return SchedulerState.ACTIVE;
    else {
      return SchedulerState.PASSIVE;
    }
  }

  private boolean isStarted() {
    // The volatile field is read once, so both state checks look at the same service even if stop
    // clears the field at the same moment.
    Service service = _service;
    // Starting can also be handled as started, if it fails, then scheduler will be marked as passive
    return service != null && service.state() != Service.State.TERMINATED && service.state() != Service.State.FAILED;
  }

  /**
   * Saves the configured schedule into DB. Handles concurrent updates of the schedule and tries to refresh schedule
   * in several attempts.
   */
  private void refreshConfiguration(SchedulerConfiguration config) throws TransactionException {
    // Retries the whole sync up to MAX_ATTEMPTS_TO_REFRESH_SCHEDULE times. For example, failures
    // on attempts 1 and 2 followed by success on attempt 3 log a trace message, while a third
    // failure throws an IllegalStateException.
    int attempt = 1;
    boolean modified;
    while (true) {
      try {
        modified = refreshConfigurationInternal(config);
        if (attempt > 1) {
          _logger.trace("Schedule has been synchronized on attempt: {}", attempt);
        }
        break;
      } catch (TransactionException e) {
        if (attempt < MAX_ATTEMPTS_TO_REFRESH_SCHEDULE) {
          _logger.trace("Scheduler: cannot sync the schedule, a concurrent update possibly happened, attempt: {}",
              attempt, e);
          attempt++;
        } else {
          throw new IllegalStateException("Cannot sync the schedule", e);
        }
      }
    }
    // The broadcast happens once, after the sync succeeds, and only if a row was actually changed.
    if (modified) {
      notifyScheduleChanged();
    }
  }

  /**
   * Makes the scheduled-job rows match the configuration file in one transaction and returns
   * whether any row was created, changed or deleted.
   */
  private boolean refreshConfigurationInternal(SchedulerConfiguration config) throws TransactionException {
    final Map<BatchProcessType, CronExpression> schedulers = config.getSchedulers();
    // Arrays and a set are used so the anonymous transaction can record results in locals declared
    // outside it.
    final boolean[] modified = new boolean[]{false};
    final long currentTime = getCurrentTime();
    final Set<BatchProcessType> processed = new HashSet<>();
    TransactionManager txnManager = ServerDependencies.getTransactionManager();
    txnManager.execute(new SystemServiceTransaction(new GWRunnable() {
      @Override
      public void run() throws Exception {
        List<ScheduledJob> curJobs = _dbHelper.queryAllJobs();
        Bundle bundle = txnManager.getSession().getBundle();
        for (ScheduledJob job : curJobs) {
          // Every existing type is recorded, whether or not it changes, so the loop below creates
          // rows only for configured types that have no row yet.
          processed.add(job.getProcessType());
          CronExpression newSchedule = schedulers.get(job.getProcessType());
          String newScheduleStr = newSchedule != null? newSchedule.serialize() : null;
          // The comparison uses serialized text, so a schedule that has not changed is skipped
          // without taking a lock.
          if (Objects.equals(job.getConfigSchedule(), newScheduleStr)) {
            continue;
          }
          // Lock and re-read the job to detect concurrent changes
          job = _dbHelper.lockRefreshAndAddToBundle(txnManager.getSession().getLockManager(), bundle, job);

          // The job could have been changed by another node
          if (Objects.equals(job.getConfigSchedule(), newScheduleStr)) {
            continue;
          }

          // When the configured schedule changes, the actual schedule is reset to it as well,
          // replacing any schedule set through startSchedule.
          if (newSchedule != null) {
            job.setConfigSchedule(newScheduleStr);
            long nextTime = newSchedule.getTimeAfter(currentTime, false);
            updateSchedule(job, newScheduleStr, nextTime);
          } else {
            // A type removed from the configuration loses its row, even if it was started or
            // stopped through the API meanwhile.
            bundle.delete(job);
          }
          modified[0] = true;
        }
        Map<BatchProcessType, CronExpression> newJobs = Maps.filterKeys(schedulers, Predicates.not(Predicates.in(
            processed)));
        for (Map.Entry<BatchProcessType, CronExpression> kv : newJobs.entrySet()) {
          CronExpression newSchedule = kv.getValue();
          long nextTime = newSchedule.getTimeAfter(currentTime, false);
          // New rows get the configured schedule as both their configured and actual schedule,
          // with the first run after the sync's start time.
          createJob(bundle, kv.getKey(), newSchedule, newSchedule, nextTime);
          modified[0] = true;
        }
      }
    }));

    // Runs after the transaction has finished, so it logs every job that has an actual schedule,
    // including those that did not change.
    for (ScheduledJob job : _dbHelper.queryAllJobs()) {
      if (job.getActualSchedule() != null) {
        CronExpression schedule = deserializeSchedule(job.getActualSchedule());
        _logger.info(DisplayKey.get("Java.Scheduler.Started", job.getProcessType(), schedule));
      }
    }
    return modified[0];
  }

  /**
   * Process next scheduled job.
   */
  protected CheckScheduleResponse checkSchedule(long componentStartTime, long scheduleProcessingStartTime)
      throws TransactionException
  {
    // One current time is used for every decision in this call and is returned in the response.
    long currentTime = getCurrentTime();
    if (_plannedShutdown.isPlannedShutdownScheduled()) {
      // During a planned shutdown no job is taken; the thread sleeps the maximum interval, and
      // inactive is reported.
      return new CheckScheduleResponse(currentTime, getMaxCheckInterval(), false);
    }

    ScheduledJob job = _dbHelper.queryEarliestJob();
    if (job == null) {
      _logger.trace("Scheduler: no job to process");
      return new CheckScheduleResponse(currentTime, getMaxCheckInterval(), true);
    } else if (job.getProcessType() == null) {
      // With the marker's next time of 0, the difference equals the current time and is capped, so
      // a suspended scheduler re-checks every 120000 milliseconds.
      long sleepTime = Math.min(Math.max(currentTime - job.getNextTime(), 0), getMaxCheckInterval());
      _logger.trace("Scheduler: suspended, re-check after {} milliseconds", sleepTime);
      return new CheckScheduleResponse(currentTime, sleepTime, false);
    }

    // The job was due before this scheduler started
    long plannedStartTime = job.getNextTime();
    // A job due before this service was created is skipped once and moved to its next time after
    // now; a job with no actual schedule gets no next time and so stops running.
    if (canSkipJob() && plannedStartTime < componentStartTime) {
      // So we are going to skip current run and reschedule for the next run
      Long newNextTime;
      if (job.getActualSchedule() != null) {
        CronExpression schedule = deserializeSchedule(job.getActualSchedule());
        newNextTime = schedule.getTimeAfter(currentTime, false);
      } else {
        newNextTime = null;
      }

      _dbHelper.updateNextTimeInNewTxn(job, newNextTime);
      _logger.trace("Scheduler: {} job is outdated, must be processed at {}, will be processed at {}",
          job.getProcessType().getCode(), new Date(plannedStartTime),
          newNextTime != null ? new Date(newNextTime) : "<node>");
      // The next check runs at once, because the earliest job has just changed.
      return new CheckScheduleResponse(currentTime, 0, true); // Next job can be scheduled immediately
    }
    // Missed executions are reported only for jobs planned after schedule processing started
    boolean afterStartProcessing = plannedStartTime >= scheduleProcessingStartTime;

    // Example: a job due 300000 ms from now asks for 300000 ms of sleep, but the response caps
    // this at 120000 ms, so the thread checks again before the job is due.
    if (plannedStartTime > currentTime) {
      _logger.trace("Scheduler: {} job is the earliest and must be processed at {}", job.getProcessType().getCode(),
          new Date(plannedStartTime));
      return new CheckScheduleResponse(currentTime, plannedStartTime - currentTime, true);
    } else {
      Long plannedNextTime;
      Long realNextTime;
      String actualScheduleStr = job.getActualSchedule();
      if (actualScheduleStr != null) {
        CronExpression schedule = deserializeSchedule(actualScheduleStr);
        // Next execution time according to the schedule
        plannedNextTime = schedule.getTimeAfter(plannedStartTime, true);

        // If further executions were missed as well, skip them and schedule after the current time
        if (canSkipJob() && plannedNextTime <= currentTime) {
          realNextTime = schedule.getTimeAfter(currentTime, true);
        } else {
          realNextTime = plannedNextTime;
        }
      } else {
        // No schedule, so there is no next run
        plannedNextTime = null;
        realNextTime = null;
      }

      _logger.trace("Scheduler: take {} job for execution, next run at {}", job.getProcessType().getCode(),
          realNextTime != null ? new Date(realNextTime) : "<node>");
      // Claiming the job and writing its next time happen in their own transaction, so only one
      // node can take a given due run.
      ActiveScheduledJob activeJob = _dbHelper.takeJobInNewTxn(job, currentTime, realNextTime, getServerId());
      if (activeJob == null) {
        _logger.trace("Scheduler: take {} job has already been taken by another node", job.getProcessType().getCode());
        return new CheckScheduleResponse(currentTime, 0, true); // Next job can be scheduled immediately
      }

      // A next time that was moved past missed runs counts as a miss, but only for jobs planned
      // after processing began, so runs missed during startup are not reported.
      if (!Objects.equals(plannedNextTime, realNextTime) && afterStartProcessing) {
        _mBean.jobMissed();
        _logger.warn("Scheduler: {} process execution was missed on [{}, {}) interval at least once.",
            job.getProcessType(), new Date(plannedStartTime), new Date(currentTime));
      }

      try {
        Stopwatch sw = Stopwatch.createStarted();
        // Any failure to start is logged and counted; it never stops the loop and never skips the
        // release below.
        startBatchProcess(job.getProcessType(), plannedStartTime);
        _mBean.jobRan(new Date(plannedStartTime), new Date(currentTime), sw.elapsed(TimeUnit.MILLISECONDS),
            afterStartProcessing);
      } catch (Throwable t) {
        _logger.error("Scheduler: cannot start {} process.", job.getProcessType(), t);
        _mBean.error("Cannot start " + job.getProcessType() + " process", t);
      } finally {
        try {
          // Always release the taken job
          _dbHelper.finishProcessingJobInNewTxn(activeJob, null);
        } catch (Throwable e) {
          _logger.error("Scheduler: cannot update {} job status", job.getProcessType(), e);
          _mBean.error("Cannot update " + job.getProcessType() + " status", e);
        }
      }
      return new CheckScheduleResponse(currentTime, 0, true); // Next job can be scheduled immediately
    }
  }

  /**
   * Result of one schedule check: the time it was made, how long to sleep before the next check,
   * and whether this node is actively processing.
   */
  protected class CheckScheduleResponse {
    private final long _currentTime;
    private final long _sleepTime;
    private final boolean _active;

    public CheckScheduleResponse(long currentTime, long sleepTime, boolean active) {
      _currentTime = currentTime;
      // Clamps the sleep to the range from 0 to the maximum check interval; for example, -5
      // becomes 0 and 300000 becomes 120000.
      _sleepTime = Math.min(Math.max(sleepTime, 0), getMaxCheckInterval());
      _active = active;
    }

    public long getCurrentTime() {
      return _currentTime;
    }

    public long getSleepTime() {
      return _sleepTime;
    }

    public boolean isActive() {
      return _active;
    }
  }

  protected void moveLongRunningJobsToHistory() throws TransactionException {
    long currentTime = getCurrentTime();
    // Selects processing jobs that started more than the threshold ago (300000 ms by default) and
    // closes each one in its own transaction with the failure message.
    List<ActiveScheduledJob> jobs = _dbHelper.queryProcessingJobs(currentTime - getLongRunningJobThreshold());
    for (ActiveScheduledJob job : jobs) {
      _logger.warn("Scheduler: {} process was possibly not started at {} by {}", job.getProcessType().getCode(),
          new Date(job.getJobStarted()), job.getServerId());
      _dbHelper.finishProcessingJobInNewTxn(job, getLongRunningJobFailureMessage());
    }
  }

  /**
   * Builds a new job row; a null configuration schedule is stored as null, while a null actual
   * schedule leaves that field unset.
   */
  private ScheduledJob createJob(Bundle bundle, BatchProcessType type,
                                 CronExpression configSchedule, CronExpression actualSchedule, Long nextTime)
  {
    ScheduledJob job = new ScheduledJob(bundle);
    job.setProcessType(type);
    job.setConfigSchedule(configSchedule == null? null : configSchedule.serialize());
    if (actualSchedule != null) {
      job.setActualSchedule(actualSchedule.serialize());
    }
    job.setNextTime(nextTime);
    return job;
  }

  private void updateSchedule(ScheduledJob job, String newActualSchedule, Long newNextTime) {
    job.setActualSchedule(newActualSchedule);
    job.setNextTime(newNextTime);
    // Every schedule change made through this method raises the row's version by one; createJob
    // does not set a version.
    job.setVersion(job.getVersion() + 1);
  }

  private CronExpression deserializeSchedule(String value) {
    try {
      return CronExpression.deserialize(value);
    } catch (ParseException e) {
      // Unreadable stored schedules surface as an IllegalArgumentException holding the stored
      // text.
      throw new IllegalArgumentException(value);
    }
  }

  /*
   * Methods that subclasses can override
   */

  protected long getMaxCheckInterval() {
    // 120 seconds is 120000 milliseconds, which is the longest sleep between two checks.
    return MAX_CHECK_INTERVAL_SEC * 1000;
  }

  protected long getLongRunningJobCheckInterval() {
    // 600 seconds is 600000 milliseconds between two sweeps for long-running jobs.
    return LONG_RUNNING_JOB_CHECK_INTERVAL_SEC * 1000;
  }

  protected long getLongRunningJobThreshold() {
    return LONG_RUNNING_JOB_THRESHOLD_SEC * 1000;
  }

  protected long getCurrentTime() {
    // Every time in the scheduler comes from this clock, so overriding it controls both scheduling
    // and the detection of a clock moved back.
    return PLDependencies.getSystemClock().currentTimeMillis();
  }

  protected SchedulerConfiguration loadConfiguration() {
    return SchedulerConfiguration.loadFromFile(PLConfigResourceKeys.SCHEDULER_CONFIG_XML.getFile());
  }

  /**
   * Loads the configuration at most once until stop clears it; the lock keeps concurrent first
   * calls from loading it twice.
   */
  protected final synchronized SchedulerConfiguration getConfiguration() {
    if (_configuration == null) {
      _configuration = loadConfiguration();
    }
    return _configuration;
  }

  protected void registerNotificationHandler(ClusterMessageListener listener) {
    // The listener is registered only for ScheduleChangedNotification, which is the message
    // notifyScheduleChanged sends.
    ServerDependencies.getClusterChannel().registerMessageListener(ScheduleChangedNotification.class, listener);
  }

  protected void unregisterNotificationHandler(ClusterMessageListener listener) {
    ServerDependencies.getClusterChannel().unregisterMessageListener(listener);
  }

  protected void notifyScheduleChanged() {
    ServerDependencies.getClusterChannel().send(new ScheduleChangedNotification());
  }

  protected void startBatchProcess(BatchProcessType batchProcessType, long plannedStartTime) {
    // The process is started under an authenticated token for the system services user, set for
    // this thread only for the duration of the call.
    Key scheduleUser = PLDependencies.getSuperUserIdentifier().getSystemServicesUserId();
    ServiceToken token = PLDependencies.getServiceTokenManager().createAuthenticatedToken(scheduleUser);
    PLDependencies.getCommonDependencies().setServiceToken(token);
    try {
      String serverId = getServerId();
      MDCHelper.configureServer(serverId);
      _logger.trace("Created job for {}", batchProcessType);
      PLDependencies.getBatchProcessManager().startScheduledBatchProcess(batchProcessType, null);
    } catch (AlreadyRunningException e) {
      // Ignore
    } finally {
      // The token is cleared and removed even when starting fails, so no authentication is left on
      // the scheduler thread.
      PLDependencies.getCommonDependencies().setServiceToken(null);
      PLDependencies.getServiceTokenManager().removeToken(token);
    }
  }

  protected String getServerId() {
    return PLDependencies.getEnvironment().getServerId();
  }

  protected boolean canSkipJob() {
    // Returning false would run outdated jobs instead of skipping them, and would advance a late
    // job by only one scheduled step, so each missed run is taken in turn.
    return true;
  }

  protected DistributedSchedulerService createService(long initialDelay) {
    return new DistributedSchedulerService(initialDelay);
  }

  static String getLongRunningJobFailureMessage() {
    return "The scheduler possibly did not start the process.";
  }

  DistributedSchedulerMBean getStatistics() {
    return _mBean;
  }

  @Override
  public ListenableFuture<Boolean> scheduleShutdown(final ShutdownOptions options) {
    // The service is captured once; when there is none, the planned shutdown state is told so
    // through the flag passed below.
    final DistributedSchedulerService service = _service;
    return _plannedShutdown.scheduleShutdown(options, service == null, new Runnable() {
      @Override
      public void run() {
        // Waking the service makes its sleep loop run again, which marks the planned shutdown as
        // ready.
        service.wakeUp();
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
  public void cancelShutdown() {
    _plannedShutdown.cancelShutdown(new Runnable() {
      @Override
      public void run() {
        // The field is read again when the callback runs, and a stopped scheduler is skipped.
        DistributedSchedulerService service = _service;
        if (service != null) {
          service.wakeUp();
        }
      }
    });
  }

  /**
   * The single background thread that drives checkSchedule. It also receives schedule-change
   * messages, which cut its current sleep short through the shared monitor and flag.
   */
  protected class DistributedSchedulerService extends AbstractExecutionThreadService implements ClusterMessageListener {
    /**
     * Passed to checkSchedule as the component start time; it is moved back only when the clock
     * goes backwards.
     */
    private long _startTime;
    private final long _initialDelay;
    /**
     * Starts unstarted, so the first loop sweeps long-running jobs at once; after that it is
     * restarted after each sweep.
     */
    private final Stopwatch _longRunningJobsStopwatch = Stopwatch.createUnstarted();

    private final Object _monitor = new Object();
    /**
     * Guarded by _monitor; wakeUp sets it to true, and the loop clears it before each check.
     */
    private boolean _scheduleChanged = false;

    public DistributedSchedulerService(long initialDelay) {
      _initialDelay = initialDelay;
      _startTime = getCurrentTime();
    }

    @Override
    protected void run() throws Exception {
      try {
        _logger.trace("Scheduler: waiting {} seconds before schedule processing...", _initialDelay / 1000);
        _mBean.init(new Date(getCurrentTime() + _initialDelay));
        // Wait for the initial delay before the schedule is processed
        sleep(_initialDelay, true);

        _logger.trace("Start schedule processing");
        long scheduleProcessingStartTime = getCurrentTime();
        long lastScheduleCheck = scheduleProcessingStartTime;
        while (isRunning()) {
          try {
            Stopwatch sw = Stopwatch.createStarted();
            handleLongRunningJobs();
            synchronized (_monitor) {
              // The flag is cleared before the check, so a change that arrives during
              // checkSchedule is kept and ends the following sleep at once.
              _scheduleChanged = false;
            }
            long currentTime = getCurrentTime();
            // Detects a clock moved backwards; next times computed under the later clock would
            // otherwise wait too long, so every job that has a next time is recomputed from the
            // new time.
            if (currentTime < lastScheduleCheck) {
              _logger.info(
                  "System time was reversed back. Updating all jobs next execution time. This should never happen in production environment");
              // Time was reversed back, recalculate the next execution time of all jobs
              // Jobs without a scheduled execution time are skipped
              updateJobsNextTime(currentTime, job -> true);

              // Pulling both reference times back keeps the later comparisons with planned start
              // times consistent with the earlier clock.
              if (currentTime < scheduleProcessingStartTime) {
                scheduleProcessingStartTime = currentTime;
              }

              // Keep the start time not later than the current time
              if (currentTime < _startTime) {
                _startTime = currentTime;
              }
            }
            lastScheduleCheck = currentTime;
            CheckScheduleResponse response = checkSchedule(_startTime, scheduleProcessingStartTime);
            _mBean.scheduleChecked(new Date(response.getCurrentTime()),
                new Date(response.getCurrentTime() + response.getSleepTime()), response.isActive(),
                sw.elapsed(TimeUnit.MILLISECONDS));
            sleep(response.getSleepTime(), false);
          } catch (Throwable t) {
            _logger.error("Scheduler: failed to process schedule", t);
            _mBean.error("Failed to process schedule", t);
            // After any failure the thread waits the full maximum interval before trying again,
            // which keeps a persistent fault from running in a tight loop.
            sleep(getMaxCheckInterval(), false);
          }
        }
      } catch (Throwable t) {
        _logger.error("Scheduler: unexpected termination", t);
      } finally {
        // Runs whether the loop ended normally or with an error, so the bean always records the
        // stop.
        _mBean.stopped();
      }
    }

    private void handleLongRunningJobs() throws TransactionException {
      // Runs moveLongRunningJobsToHistory at most once per check interval; for example, a call
      // 300000 ms after the last sweep returns without doing anything.
      if (_longRunningJobsStopwatch.isRunning() &&
          _longRunningJobsStopwatch.elapsed(TimeUnit.MILLISECONDS) < getLongRunningJobCheckInterval()) {
        return;
      }
      moveLongRunningJobsToHistory();
      _longRunningJobsStopwatch.reset().start();
    }

    protected void sleep(long millis, boolean initialDelay) throws InterruptedException {
      // A zero or negative duration returns without touching the monitor, so the planned shutdown
      // is not marked ready on this path.
      if (millis <= 0) {
        return;
      }
      _logger.trace("Scheduler: sleep for {} millisecond", millis);
          // Sleep should be interrupted immediately as a schedule changes
      Stopwatch sw = Stopwatch.createStarted();
      // Loops so that spurious or unrelated wakeups recompute the remaining time and wait again;
      // the loop ends as soon as the service is no longer running.
      while (isRunning()) {
        long remainingTime = millis - sw.elapsed(TimeUnit.MILLISECONDS);
        synchronized (_monitor) {
          // While the thread is sleeping no job is being taken, so a scheduled shutdown may
          // proceed.
          _plannedShutdown.notifyReadyForShutdown();
          // Sleep till scheduler is running and either there are more time to sleep and no changes in the schedule definition or sleep is the initial delay
            if (remainingTime <= 0 || (!initialDelay && _scheduleChanged)) {
            break;
          }
          _monitor.wait(remainingTime);
        }
      }
    }

    @Override
    protected void triggerShutdown() {
      // Notifying after the base call lets a sleeping thread see that the service is no longer
      // running and leave its loop.
      super.triggerShutdown();
      synchronized (_monitor) {
        _monitor.notifyAll();
      }
    }

    protected String getServiceName() {
      return "BatchProcessScheduler";
    }

    @Override
    public void receive(Object object, ClusterMember source) {
      // The message content is ignored; any schedule-changed message simply cuts the current sleep
      // short.
      wakeUp();
    }

    public void wakeUp() {
      synchronized (_monitor) {
        // Setting the flag before notifying means a wakeup that arrives between checks is still
        // seen by the next sleep.
        _scheduleChanged = true;
        _monitor.notifyAll();
      }
    }
  }
}
