/*
 * Runs batch processes on this server node, using leases held by a LeaseMgr as the cluster-wide
 * record of each start request. A start request first writes a ProcessHistory row and then creates
 * a lease whose arguments carry the process arguments and that row's id. A background startup
 * thread polls the available leases, checks each one, and launches LocallyRunningBatchProcess
 * threads, which it tracks in a shared copy-on-write list. When a process finishes, its lease is
 * finished and its history row is completed. A one-thread utility scheduler periodically turns
 * lease expiration requests into termination of local processes and cleans orphan history records.
 * Lease-manager callbacks drive failover, orphan-lease cleanup and planned shutdown. Status moves
 * STOPPED, STARTING, RUNNING, STOPPING, STOPPED under _statusChangeMutex, which is also the
 * monitor the startup thread sleeps on, and most public operations require RUNNING.
 */
package com.elnovio.pl.system.batchprocessing;

import com.google.common.base.Predicate;
import com.google.common.base.Stopwatch;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.domain.clusterinfo.impl.ClusterMemberDataInternalMethods;
import com.elnovio.pl.logging.PLLoggingMarker;
import com.elnovio.pl.system.cluster.ClusterChannel;
import com.elnovio.pl.system.cluster.ClusterMember;
import com.elnovio.pl.system.cluster.ClusterMessageHandler;
import com.elnovio.pl.system.cluster.ComponentInfoSearchCriteria;
import com.elnovio.pl.system.cluster.NoResponseException;
import com.elnovio.pl.system.cluster.RemoteHandlerException;
import com.elnovio.pl.system.dependency.ImInUrData;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.exception.AlreadyRunningException;
import com.elnovio.pl.system.exception.ServerNotInMaintenanceModeException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.lease.FailoverHandler;
import com.elnovio.pl.system.lease.LeaseAwareComponentInfoFactory;
import com.elnovio.pl.system.lease.LeaseId;
import com.elnovio.pl.system.lease.LeaseInfo;
import com.elnovio.pl.system.lease.LeaseMgr;
import com.elnovio.pl.system.lease.LeaseMgrBuilder;
import com.elnovio.pl.system.lease.LeaseMgrListener;
import com.elnovio.pl.system.lease.LeaseUtil;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.ClusteredInitTabComponent;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.PlannedShutdownState;
import com.elnovio.pl.system.service.GWEnvironment;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.system.util.SystemClock;
import com.elnovio.pl.system.util.SystemClockInternal;

import entity.ClusterMemberData;
import entity.ProcessHistory;

import gw.api.locale.DisplayKey;
import gw.api.system.PLConfigParameters;
import gw.api.system.cluster.BackgroundTaskFailoverPlugin;
import gw.api.system.cluster.ComponentInfo;
import gw.api.system.cluster.ComponentType;
import gw.api.system.cluster.FailoverHandlingResult;
import gw.api.system.server.ShutdownOptions;
import gw.api.tools.ProcessID;
import gw.api.webservice.maintenanceTools.ProcessStatus;
import gw.pl.logging.ElapsedTime;
import gw.pl.logging.LogMessageParams;
import gw.pl.persistence.core.Key;
import gw.processes.BatchProcess;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;

import typekey.BatchProcessType;
import typekey.FailoverState;
import typekey.LeaseTerminationReason;

/**
 * Implementation of the BatchProcessManager
 */
public class BatchProcessManagerImpl implements
    BatchProcessManager, Startable, ImInUrData, ClusterMessageHandler, LeaseMgrListener, FailoverHandler {
  private static final Logger LOG = PLLoggerCategory.SERVER_BATCHPROCESS;
  /**
   * Registers a new instance, built with the standard history table manager, as the platform's
   * batch process manager.
   */
  public static void init() {
    PLDependencies.setBatchProcessManager(new BatchProcessManagerImpl());
  }

  public BatchProcessManagerImpl() {
    this(new StandardProcessHistoryTableManager());
  }

  /**
   * Package-private constructor that lets another ProcessHistoryTableManager be injected; the
   * public constructor delegates here with the standard implementation.
   */
  BatchProcessManagerImpl(ProcessHistoryTableManager processTableManager) {
    _processTableManager = processTableManager;
  }

  private final ProcessHistoryTableManager _processTableManager;
  /**
   * Statistics MBean that collects the counters and internal errors reported across this class; it
   * is reset on each start and registered with the management agent.
   */
  private final BatchProcessManagerMBean _stats = BatchProcessManagerMBean.create();
  /**
   * Processes started by this node. It is copy-on-write because the startup thread, completion
   * callbacks, the utility thread and status requests iterate over it while others add or remove
   * entries without a lock.
   */
  private final List<LocallyRunningBatchProcess> _runningBatchProcesses = new CopyOnWriteArrayList<LocallyRunningBatchProcess>();
  /**
   * Holds the startup thread while it is running; stopBgStartupThread clears it, and
   * scheduleShutdown treats null as stopped or passive.
   */
  private final AtomicReference<Thread> _processStartupThread = new AtomicReference<Thread>();
  /**
   * Set only when start finds a non-empty config; stop swaps it to null and
   * deleteOrphanProcessHistoryRecords skips its work once it is gone.
   */
  private final AtomicReference<ScheduledThreadPoolExecutor> _utilityThreadPool =
      new AtomicReference<ScheduledThreadPoolExecutor>();
  /**
   * Volatile because start assigns the config and lease manager while the startup thread, utility
   * tasks and callers on other threads read them.
   */
  private volatile BatchProcessManagerConfig _config;
  private volatile LeaseMgr _leaseMgr;
  /**
   * Single monitor guarding _status and _wakingUp; the startup thread waits on it and status
   * changes or wake-ups notify it.
   */
  private final Object _statusChangeMutex = new Object();
  /**
   * Set by wakeUpStartupThread and cleared by the startup thread after its wait, so a wake-up that
   * arrives while the thread is busy cuts its next sleep short instead of being lost.
   */
  private boolean _wakingUp = false;
  private Status _status = Status.STOPPED;
  /**
   * Volatile stop flag read by the startup loop; it is reset by startBgStartupThread and set by
   * stopBgStartupThread.
   */
  private volatile boolean stopStartupThread;
  
  /**
   * Tracks a scheduled planned shutdown and signals readiness once no local batch process remains.
   */
  private final PlannedShutdownState _plannedShutdown = new PlannedShutdownState();

  /**
   * Throws IllegalStateException unless the manager is RUNNING.
   */
  public BatchProcessManagerConfig getConfig() {
    checkRunning();
    return _config;
  }

  /**
   * Only the first lease id for the type's code is checked. The method returns true only when that
   * lease has an owner, so a lease that is still waiting to be picked up yields false.
   */
  public boolean isProcessRunningInCluster(BatchProcessType type) {
    List<LeaseId> leaseIdsForName = _leaseMgr.getLeaseIdsForName(type.getCode());
    if (!leaseIdsForName.isEmpty()) {
      LeaseId leaseId = leaseIdsForName.get(0);
      LeaseInfo ownedLeaseInfo = _leaseMgr.getLeaseInfo(leaseId);
      if (ownedLeaseInfo != null && ownedLeaseInfo.getOwner() != null) {
        LOG.info("Lease for {} is currently owned by {}, waiting.", type.getCode(), ownedLeaseInfo.getOwner());
        return true;
      }
    }
    return false;
  }

  /**
   * Reads the active cluster member rows and lets the config decide whether any of them may run
   * the type.
   */
  public boolean canRunProcessInCluster(BatchProcessType type) {
    List<ClusterMemberData> activeMembers = ClusterMemberDataInternalMethods.Finder.findActiveMembers();
    return _config.canRunProcessOnClusterMembers(type, activeMembers);
  }

  private enum Status {
    STARTING, RUNNING, STOPPING, STOPPED
  }

  /**
   * Synchronised because _status is not volatile; the lock gives callers on other threads an
   * up-to-date value.
   */
  private Status getStatus() {
    synchronized (_statusChangeMutex) {
      return _status;
    }
  }

  /**
   * notifyAll wakes the startup thread from its timed wait so it re-checks
   * startupThreadShouldContinue right away on STOPPING or STOPPED.
   */
  private void setStatus(Status newStatus) {
    synchronized (_statusChangeMutex) {
      _status = newStatus;
      _statusChangeMutex.notifyAll();
    }
  }

  /**
   * Protected hook that is also passed to planned-shutdown scheduling; setting the flag makes the
   * waiting loop in runImpl exit before its timeout.
   */
  protected void wakeUpStartupThread() {
    synchronized (_statusChangeMutex) {
      _wakingUp = true;
      _statusChangeMutex.notifyAll();
    }
  }

  /**
   * Must run while holding the run-level write lock, and returns at once unless the status is
   * STOPPED, so a repeated start is a no-op. The config is loaded before the lease manager is
   * built because createBatchProcessLeaseMgr reads its poll interval.
   */
  public void start() throws Exception {
    InitTab.getInstance().checkRunLevelWriteLockIsHeldByCurrentThread();
    if (getStatus() != Status.STOPPED) {
      return;
    }

    setStatus(Status.STARTING);
    LOG.info(DisplayKey.get("Java.BatchProcessManager.Starting"));
    _stats.reset();
    _config = loadConfig();
    _leaseMgr = createBatchProcessLeaseMgr();
    clusterChannel().registerMessageHandler(ProcessStatusRequest.class, this);
    // Throws IllegalStateException when no BackgroundTaskFailoverPlugin is configured, which stops
    // start before any lease work begins.
    getFailoverPlugin(); //check that the plugin exists
    
    // Runs before the listener, failover manager and startup thread are set up, so leases this
    // server still owns without a local process are deleted, or failed for manual cleanup, before
    // new work is picked up.
    cleanupMyOrphanLeases();
    // With an empty config, no listener, failover manager, startup thread or utility pool is
    // created. The manager still reaches RUNNING and still accepts start requests, which create
    // leases that this node will not pick up.
    if (!_config.isEmpty()) {
      _leaseMgr.registerListener(this);
      _leaseMgr.startFailoverManager(this);
      startBgStartupThread();
      ScheduledThreadPoolExecutor utilityThreadPool = new ScheduledThreadPoolExecutor(1, 
          new ThreadFactoryBuilder().setDaemon(true).setNameFormat("BPM-utility-bg-thread-%d").build());
      //pending periodic tasks are cancelled on shutdown; tasks rejected after shutdown are silently dropped
      utilityThreadPool.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
      // The handler throws only while the pool is still open; once shutdown has begun, a rejected
      // task is ignored.
      utilityThreadPool.setRejectedExecutionHandler(new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
          if (!executor.isShutdown()) {
            throw new RejectedExecutionException("Task " + r + " rejected from " + executor);
          }
        }
      });
      // Termination handling first runs after delayBetweenPeriodicTasksSecs (10 s by default) and
      // then every poll-interval seconds after each run ends. The orphan cleanup below first runs
      // at twice that delay (20 s) and then every 10800 s.
      utilityThreadPool.scheduleWithFixedDelay(new Runnable() {
        @Override
        public void run() {
          handleTerminationRequests();
        }
      }, delayBetweenPeriodicTasksSecs() * 1, _config.getPollInterval(), TimeUnit.SECONDS);

      utilityThreadPool.scheduleWithFixedDelay(new Runnable() {
        @Override
        public void run() {
          deleteOrphanProcessHistoryRecords();
        }
      }, delayBetweenPeriodicTasksSecs() * 2, 3 * 60 * 60, TimeUnit.SECONDS); //every 3 hours
      // Published only after both tasks are scheduled; stop and deleteOrphanProcessHistoryRecords
      // read it through the atomic reference.
      _utilityThreadPool.set(utilityThreadPool);
    }
    // The MBean is registered whether or not the config is empty, matching the unconditional
    // unregister in stop.
    ServerDependencies.getManagementAgent().registerBean(_stats);
    setStatus(Status.RUNNING);
    LOG.info(DisplayKey.get("Java.BatchProcessManager.Started"));
  }

  /**
   * STOPPING is set first so checkRunning callers and the startup loop see a non-running manager.
   * Then the startup thread is woken, the utility pool is shut down with a wait of up to 60 s, the
   * startup thread is stopped with a wait of up to 60 s, and local processes get up to 300000 ms
   * (5 minutes) to terminate. These waits happen only when a utility pool exists, that is, only
   * when the config was non-empty.
   */
  public void stop() throws InterruptedException {
    InitTab.getInstance().checkRunLevelWriteLockIsHeldByCurrentThread();
    LOG.info(DisplayKey.get("Java.BatchProcessManager.Stopping"));

    setStatus(Status.STOPPING);
    try {
      ServerDependencies.getManagementAgent().unregisterBean(_stats);
      clusterChannel().unregisterMessageHandler(this);
      wakeUpStartupThread();
      // getAndSet(null) means a second stop finds no pool and skips the waits.
      ScheduledThreadPoolExecutor utilityTp = _utilityThreadPool.getAndSet(null);
      if (utilityTp != null) {
        utilityTp.shutdown();
        if (!utilityTp.awaitTermination(60L, TimeUnit.SECONDS)) {
          LOG.error("Batch process manager background utility thread did not stop in 60 seconds");
        }
        
        if (!stopBgStartupThread(60)) {
          LOG.error("Batch process startup thread did not stop in 60 seconds");
        }
        
        terminateLocalBatchProcesses(300000L);
      }
    } finally {
      setStatus(Status.STOPPED);
      _plannedShutdown.notifyReadyForShutdown();
      if (_leaseMgr != null) {
        _leaseMgr.shutdown();
      }
      LOG.info(DisplayKey.get("Java.BatchProcessManager.Stopped"));
    }
  }

  /**
   * A node with no startup thread is reported as stopped or passive. The callback wakes the
   * startup thread so its next cycle reaches checkIfShutdownScheduled without waiting out the poll
   * interval.
   */
  public ListenableFuture<Boolean> scheduleShutdown(final ShutdownOptions options) {
    boolean stoppedOrPassive = _processStartupThread.get() == null;
    return _plannedShutdown.scheduleShutdown(options, stoppedOrPassive, new Runnable() {
      @Override
      public void run() {
        wakeUpStartupThread();
      }
    });
  }

  /**
   * Wakes the startup thread so it resumes handling start requests in its next cycle instead of
   * after a full sleep.
   */
  public void cancelShutdown() {
    _plannedShutdown.cancelShutdown(new Runnable() {
      @Override
      public void run() {
        wakeUpStartupThread();
      }
    });
  }

  public boolean isReadyForShutdown() {
    return _plannedShutdown.isReadyForShutdown();
  }

  @Override
  public boolean isPlannedShutdownScheduled() {
    return _plannedShutdown.isPlannedShutdownScheduled();
  }

  /**
   * Request a batch process launch
   *
   * @param args   Arguments to pass to the process when it runs
   * @return Id of the created process to use it in further calls
   * @throws AlreadyRunningException In case an exclusive process is
   *                                 already running or is requested to be run and the requested
   *                                 process is exclusive
   * @throws ServerNotInMaintenanceModeException self explanatory
   */
  public ProcessID startBatchProcess(BatchProcessType type, Serializable[] args)
      throws AlreadyRunningException, ServerNotInMaintenanceModeException {
    return createBatchProcessStartRequest(type, false, args);
  }

  /**
   * Schedule a batch process launch
   *
   * @param args   Arguments to pass to the process when it runs
   * @return Id of the created process to use it in further calls
   * @throws AlreadyRunningException In case an exclusive process is
   *                                 already running or is requested to be run and the requested
   *                                 process is exclusive
   * @throws ServerNotInMaintenanceModeException self explanatory
   */
  public ProcessID startScheduledBatchProcess(BatchProcessType type, Serializable[] args)
      throws AlreadyRunningException, ServerNotInMaintenanceModeException {
    return createBatchProcessStartRequest(type, true, args);
  }

  /**
   * Steps run in this order: build the process to validate the arguments, write the history row,
   * check maintenance mode, create the lease. Any failure after the row exists is recorded on that
   * row before the exception is rethrown. Only unexpected throwables are flagged as internal
   * errors.
   */
  private ProcessID createBatchProcessStartRequest(BatchProcessType type, boolean wasScheduled, Serializable[] args)
      throws AlreadyRunningException, ServerNotInMaintenanceModeException {
    checkRunning();

    // Null arguments become an empty array so the factory and the lease arguments see a real
    // array.
    if (args == null) {
      args = new Serializable[0];
    }

    // Create the process first to make sure that the exception when unable to create the process is thrown immediately.
    // This method should fail if the process is defined incorrectly (e.g. missing params or miscellaneous parameter values)
    BatchProcess batchProcess = PLDependencies.getBatchProcessFactory().createBatchProcess(type, args);
    // Guards against a factory returning a process of a different type than requested.
    if (!batchProcess.getType().equals(type)) {
      throw new IllegalStateException("Batch process type expected " + type.getCode() + " but was " + batchProcess
          .getType().getCode());
    }

    LOG.trace("Creating start request for batch process {}", type);
    String serverId = serverId();
    ProcessHistory processHistory = null;
    try {
      // The row is written before the maintenance check and the lease, so those failures have a
      // row to record on. If creating the row itself throws, processHistory stays null and nothing
      // is recorded.
      processHistory = _processTableManager.createNewProcessRow(batchProcess, serverId, wasScheduled);
      BatchProcessStartupHelper.checkClusterIsInMaintenanceModeIfRequired(type, clusterInitTab());
      // The row id goes into the lease arguments; getProcessHistoryIdByLeaseId later reads it back
      // to link leases to history rows.
      createLease(batchProcess, args, processHistory.getID().getValue());
      _stats.startRequestCreated();
      return new ProcessID(processHistory.getID().getValue());
    } catch (ServerNotInMaintenanceModeException e) {
      LOG.warn("Batch process {} cannot be started because server {} is not in the maintenance mode.", type.getCode(),
          e.getServerId());
      creationOfBatchProcessStartRequestFailed(type, serverId, processHistory, false, e);
      throw e;
    } catch (AlreadyRunningException e) {
      // getShortDescription looks up the current status of the type, which may call the owning
      // cluster member.
      LOG.warn("Batch process {} is already running. Ignoring request to start it again. Running process details: {}",
          type.getCode(), getShortDescription(type));
      creationOfBatchProcessStartRequestFailed(type, serverId, processHistory, false, e);
      throw e;
    } catch (Throwable t) {
      _stats.internalError("Failed to create a batch process start request", t);
      creationOfBatchProcessStartRequestFailed(type, serverId, processHistory, true, t);
      throw t;
    }
  }

  /**
   * Does not throw
   */
  private void creationOfBatchProcessStartRequestFailed(BatchProcessType type, String serverId,
                                                        ProcessHistory processHistory, boolean internalError, Throwable t) {
    try {
      if (processHistory != null) {
        long processHistoryId = processHistory.getID().getValue();
        LOG.trace("Saving exception on ProcessHistory with id={}", processHistoryId);
        _processTableManager.recordProcessFailure(processHistoryId, serverId, internalError, t);
      }
    } catch (Throwable innerThrowable) {
      _stats.internalError("Failed to update batch process history for " + type.getCode(), innerThrowable);
      t.addSuppressed(innerThrowable);
    }
  }

  /**
   * A null lease id from the lease manager is reported as AlreadyRunningException. The exclusive
   * flag of the process is passed along with the lease arguments, which carry the args, the
   * history id and the service token.
   */
  private void createLease(BatchProcess process, Serializable[] args, long processHistoryId) throws
      AlreadyRunningException {
    BatchProcessType type = process.getType();
    LOG.trace("Creating lease for batch process {}", type);
    LeaseId leaseId = _leaseMgr.createLease(type.getCode(), process.isExclusive(),
        BatchProcessStartupHelper.createLeaseArgs(args, processHistoryId, serviceToken()));
    if (leaseId == null) {
      throw new AlreadyRunningException(type);
    }
  }
  
  /**
   * Request the termination of already running batch process of type 
   * {@code type}.
   *
   * @param type batch process type
   * @return {@code true} is at least one process of type {@code type} was 
   * running and its termination has been requested, {@code false}  otherwise.
   */
  public boolean requestTermination(final BatchProcessType type) {
    checkRunning();
    LOG.trace("Requesting termination of batch process {}", type);
    try {
      Iterable<LeaseInfo> leases = Iterables.filter(_leaseMgr.getAllLeases(), new Predicate<LeaseInfo>() {
        @Override
        public boolean apply(LeaseInfo input) {
          String leaseName = input.getId().getName();
          BatchProcessType leaseProcessType = BatchProcessType.getTypeKey(leaseName);
          return Objects.equals(type, leaseProcessType);
        }
      });
      boolean terminated = false;
      for (LeaseInfo leaseInfo : leases) {
        deleteOrRequestExpiration(leaseInfo);
        terminated = true;
      }
      return terminated;
    } catch (Exception e) {
      _stats.internalError("Error while creating a batch process termination request", e);
      throw e;
    }
  }

  /**
   * Request the termination of the batch process identified 
   * {@code pid}.
   *
   * @param pid process identifier
   * @return {@code true} if the process {@code pid} was 
   * running and its termination has been requested;
   * {@code false} otherwise.
   */
  public boolean requestTermination(final ProcessID pid) {
    checkRunning();
    LOG.trace("Requesting termination of batch process with pid={}", pid);
    try {
      LeaseInfo leaseInfo = Iterables.find(_leaseMgr.getAllLeases(), new Predicate<LeaseInfo>() {
        @Override
        public boolean apply(LeaseInfo input) {
          return Objects.equals(pid.getPid(), getProcessHistoryIdByLeaseId(input.getId()));
        }
      }, null);
      if (leaseInfo == null) {
        return false;
      }
      deleteOrRequestExpiration(leaseInfo);
      return true;
    } catch (Exception e) {
      _stats.internalError("Error while creating a batch process termination request", e);
      throw e;
    }
  }

  /**
   * Returns the status of a batch process
   */
  public ProcessStatus batchProcessStatus(final BatchProcessType type) {
    checkRunning();
    LOG.trace("Requesting status of batch process {}", type);
    try {
      ProcessHistory history = _processTableManager.getProcessHistory(type);
      return history != null ? batchProcessStatus(history) : new ProcessStatus(type.getCode());
    } catch (Exception e) {
      _stats.internalError("Error while loading batch process status", e);
      throw e;
    }
  }

  /**
   * Returns the status of a batch process
   */
  public ProcessStatus batchProcessStatus(ProcessID pid) {
    checkRunning();
    LOG.trace("Requesting status of batch process with pid={}", pid);
    try {
      ProcessHistory history = _processTableManager.getProcessHistory(pid);
      return history != null ? batchProcessStatus(history) : null;
    } catch (Exception e) {
      _stats.internalError("Error while loading batch process status", e);
      throw e;
    }
  }

  /**
   * Terminates all running batch processes that run on this node.
   * @param millis the maximum time to wait before returning.
   * @return {@code true} if all batch processes have terminated.
   */
  public boolean terminateLocalBatchProcesses(long millis) throws InterruptedException {
    try {
      return awaitProcessesToTerminate(millis, requestTerminationOfRunningProcesses());
    } catch (Exception e) {
      _stats.internalError("Error while terminating running batch processes", e);
      throw e;
    }
  }

  /**
   * Checks only whether a history row exists, not whether the process is running.
   */
  public boolean processExists(ProcessID pid) {
    checkRunning();
    LOG.trace("Checking if batch process with pid={} exists", pid);
    try {
      return _processTableManager.getProcessHistory(pid) != null;
    } catch (Exception e) {
      _stats.internalError("Error while loading batch process history", e);
      throw e;
    }
  }

  /**
   * Reads the volatile field once into a local variable. Before the first start the field is null
   * and an empty list is returned.
   */
  public List<ComponentInfo> getComponents(ComponentInfoSearchCriteria criteria) {
    LeaseMgr leaseMgr = _leaseMgr;
    if (leaseMgr == null) {
      return ImmutableList.of();
    }
    try {
      LOG.trace("Retrieving the list of active batch processes");
      // Lease names serve as component codes; the display name falls back to the raw code when the
      // name is not a known BatchProcessType.
      return leaseMgr.getComponents(criteria, new LeaseAwareComponentInfoFactory() {
        @Override
        public ComponentType getComponentType() {
          return ComponentType.BATCH_PROCESS;
        }

        @Override
        protected String getComponentCode(LeaseId leaseId) {
          return leaseId.getName();
        }

        @Override
        protected String getComponentName(LeaseId leaseId) {
          String code = leaseId.getName();
          BatchProcessType typeKey = BatchProcessType.getTypeKey(code);
          return typeKey != null ? typeKey.getDisplayName() : code;
        }
      });
    } catch (Exception e) {
      _stats.internalError("Error while retrieving the list of the batch processes running in the cluster", e);
      throw e;
    }
  }

  /**
   * Handles only BATCH_PROCESS components. The lease must exist and be in the TC_FAILED failover
   * state; if the forced delete then fails, this is reported as a missing lease.
   */
  public boolean completeFailedFailover(ComponentType componentType, String uniqueId) {
    if (componentType != ComponentType.BATCH_PROCESS) {
      return false;
    }

    checkRunning();
    LOG.info("Completing the failover of batch process with lease={}", uniqueId);
    try {
      LeaseInfo leaseInfo = _leaseMgr.getLeaseInfoByComponentUniqueId(uniqueId);
      if (leaseInfo == null) {
        throw new IllegalArgumentException("Lease " + uniqueId + " does not exist");
      }
      if (!Objects.equals(leaseInfo.getFailoverState(), FailoverState.TC_FAILED.get())) {
        throw new IllegalStateException("Lease " + leaseInfo.getId() + " is not in the Failed failover state");
      }
      if (!forceDeleteExpiredLeaseAndCompleteProcessHistory(leaseInfo,
          LeaseTerminationReason.TC_FAILEDFAILOVERCOMPLETION.get())) {
        throw new IllegalArgumentException("Lease " + uniqueId + " does not exist");
      }
      _stats.failoverCompleted();
      LOG.warn("Manual failover: deleted {}", leaseInfo.getId());
      return true;
    } catch (Exception e) {
      _stats.internalError("Could not delete expired lease", e);
      throw(e);
    }
  }

  public boolean requestComponentTransfer(ComponentType componentType, String uniqueId, String targetOwner) {
    return false; //batch processes cannot be transferred
  }


  //called when a node fails
  public void nodeFailed(String serverId) {
    checkRunning();
    LOG.info("Cleaning up batch processes left after node {}", serverId);
    try {
      for (LeaseInfo lease : _leaseMgr.getOwnedLeases(serverId)) {
        if (!failLeaseIfBatchProcessRequiresManualCleanup(lease, false)) {
          if (forceDeleteExpiredLeaseAndCompleteProcessHistory(lease,
              LeaseTerminationReason.TC_MANUALFAILOVER.get())) {
            _stats.leftoverLeaseDeleted();
            LOG.warn("Manual failover: deleted {}", lease.getId());
          }
        }
      }
    } catch (Exception e) {
      _stats.internalError("Error while completing batch processes left after a failed node " + serverId, e);
      throw e;
    }
  }

  /**
   * Logs the exception at warn level before throwing it, so the stack of the rejected call is
   * recorded.
   */
  private void checkRunning() {
    if (getStatus() != Status.RUNNING) {
      IllegalStateException ex = new IllegalStateException("Component is not running");
      LOG.warn("Batch Process Manager is not running", ex);
      throw ex;
    }
  }

  /**
   * Only a row that has started, is not complete and names a server is treated as possibly live.
   * For such a row the owner is asked for live counters, and if the owner gives nothing, the
   * status built from the row alone is returned.
   */
  private ProcessStatus batchProcessStatus(ProcessHistory history) {
    if (history.getStartDate() != null
        && history.getCompleteDate() == null
        && history.getServerId() != null) {
      // maybe the batch process is running somewhere in the cluster
      ProcessStatus statusFromRunner = loadProcessStatusFromOwner(history.getID().getValue(), history.getServerId());
      if (statusFromRunner != null) {
        return statusFromRunner;
      }
    }
    return new ProcessStatus(history);
  }

  /**
   * Serializable message sent over the cluster channel. start registers this class as the message
   * type routed to handle.
   */
  private static class ProcessStatusRequest implements Serializable {
    private long _processHistoryId;

    public ProcessStatusRequest(long processHistoryId) {
      _processHistoryId = processHistoryId;
    }

    private long getProcessHistoryId() {
      return _processHistoryId;
    }
  }

  /**
   * Returns null when the owner is not a cluster member, has no response, or the call fails;
   * callers then fall back to the history row. When the owner is this node, the local list is read
   * without a network call.
   */
  private ProcessStatus loadProcessStatusFromOwner(long processHistoryId, String serverId) {
    LOG.trace("Requesting status of batch process with ProcessHistoryId={} from server {}", processHistoryId,
        serverId);
    ClusterChannel clusterChannel = clusterChannel();
    ClusterMember ownerMember = clusterChannel.getMemberByServerId(serverId);
    if (ownerMember == null) { //owner is not in cluster
      LOG.trace("Server {} is not in the cluster so process status is NULL", serverId);
      return null;
    }
    if (ownerMember.equals(clusterChannel.getMember())) { //owner is current instance
      return loadLocallyRunningProcessStatus(processHistoryId);
    }
    try {
      return ((ProcessStatus) clusterChannel.call(new ProcessStatusRequest(processHistoryId), ownerMember));
    } catch (IOException | RemoteHandlerException e) {
      _stats.internalError("Error while retrieving process status from its owner " +serverId, e);
      return null;
    } catch (NoResponseException e) {
      LOG.debug("No response from owner {}", serverId);
      return null; //owner probably died
    }
  }
  
  /**
   * Used only in the already-running log message; "N/A" covers both no status and a completed
   * process.
   */
  private String getShortDescription(BatchProcessType type) {
    ProcessStatus status = batchProcessStatus(type);
    if (status == null || status.isComplete()) {
      return "N/A";
    } else if (status.isStarting()) {
      return "starting since " + status.getDateCreated();
    } else {
      return "running on " + status.getServerId() + " since " + status.getStartDate();
    }
  }

  /**
   * Casts without checking, relying on start registering this handler only for
   * ProcessStatusRequest.
   */
  public Object handle(Object req, ClusterMember source) {
    ProcessStatusRequest statusReq = (ProcessStatusRequest) req;
    Long processHistoryId = statusReq.getProcessHistoryId();
    LOG.trace("Got process status request for batch process with ProcessHistoryId={} from node {}",
        processHistoryId, source.getServerId());
    return loadLocallyRunningProcessStatus(processHistoryId);
  }

  /**
   * Builds the status from the history row and, when the process runs in the local list, overlays
   * the live counts, detailed status and progress. A missing row raises IllegalStateException,
   * which is counted and rethrown.
   */
  private ProcessStatus loadLocallyRunningProcessStatus(final Long processHistoryId) {
    try {
      ProcessHistory history = _processTableManager.getProcessHistory(new ProcessID(processHistoryId));
      if (history == null) {
        throw new IllegalStateException("Could not find process history with id=" + processHistoryId);
      }
      ProcessStatus status = new ProcessStatus(history);
      LocallyRunningBatchProcess process =
          Iterables.find(_runningBatchProcesses, new Predicate<LocallyRunningBatchProcess>() {
            @Override
            public boolean apply(LocallyRunningBatchProcess localBatchProcess) {
              return Objects.equals(processHistoryId, localBatchProcess.getProcessHistoryId());
            }
          }, null);
      LOG.trace("Locally running batch process={}", process);
      if (process != null) {
        BatchProcess batchProcess = process.getBatchProcess();
        status.setOpsExpected(batchProcess.getOperationsExpected());
        status.setOpsCompleted(batchProcess.getOperationsCompleted());
        status.setFailedOps(batchProcess.getOperationsFailed());
        status.setDetailedStatus(batchProcess.getDetailedStatus());
        status.setProgress(batchProcess.getProgress());
      }
      return status;
    } catch (Exception e) {
      _stats.internalError("Error while loading batch process status", e);
      throw e;
    }
  }

  //called asynchronously upon leases becoming available
  public void leasesAvailable(List<LeaseInfo> available) {
    LOG.trace("New batch process leases available ({} leases)", available.size());
    wakeUpStartupThread();
  }

  //called asynchronously upon lease expiration
  public void completeFailover(LeaseInfo leaseInfo) {
    LOG.trace("Completing automatic failover for batch process with lease={}", leaseInfo.getId());
    if (forceDeleteExpiredLeaseAndCompleteProcessHistory(leaseInfo,
        LeaseTerminationReason.TC_AUTOMATICFAILOVER.get())) {
      _stats.failoverCompleted();
      LOG.warn("Automatic failover: deleted {}", leaseInfo.getId());
    }
  }

  //called asynchronously upon lease expiration
  public FailoverHandlingResult callFailoverPlugin(LeaseInfo leaseInfo, FailoverState prevFailoverState) {
    LOG.trace("Calling failover plugin for batch process with lease={}", leaseInfo.getId());
    BatchProcessType batchType = BatchProcessType.getTypeKey(leaseInfo.getId().getName());
    if (batchType == null) {
      PLLoggerCategory.LEASE_BATCH_PROCESSES.warn("{} has unknown process type and will be deleted", leaseInfo.getId());
      _leaseMgr.deleteLease(leaseInfo.getId(), LeaseTerminationReason.TC_FAILURE.get(), true);
      return FailoverHandlingResult.handled();
    }
    return getFailoverPlugin().handleBatchProcessFailover(batchType, 
        LeaseUtil.createFailoverTaskInfo(leaseInfo, prevFailoverState));
  }

  /**
   * The timeout comes from the plugin, so this throws when no plugin is configured.
   */
  public int getFailoverTimeout() {
    return getFailoverPlugin().getFailoverTimeout();
  }

  //called asynchronously when completing failover fails
  public void failoverFailed(LeaseInfo leaseInfo) {
    _stats.leaseFailed();
  }

  /**
   * Throws IllegalStateException when the plugin is absent; start calls it once so the check fails
   * at startup rather than during failover.
   */
  private BackgroundTaskFailoverPlugin getFailoverPlugin() {
    BackgroundTaskFailoverPlugin plugin = PLDependencies.getPluginConfig().getPlugin(BackgroundTaskFailoverPlugin.class);
    if (plugin == null) {
      throw new IllegalStateException("BackgroundTaskFailoverPlugin is required");
    }
    return plugin;
  }

  //called asynchronously upon lease transfer requests
  public boolean requestTransfer(LeaseInfo leaseInfo) {
    return false;
  }

  //called asynchronously upon lease expiration requests
  public boolean requestExpiration(LeaseInfo leaseInfo) {
    handleTerminationRequests(); //handle the request right away instead of waiting for the periodic task
    return false;
  }

  //called asynchronously upon background exception
  public void exceptionInBackgroundTask(String message, Throwable t) {
    _stats.internalError(message, t);
  }

  public void failoverException(Throwable t) {
    _stats.internalError("Exception during automatic failover handling", t);    
  }

  /**
   * A lease is acted on only when no local process holds it. The lease is then force-deleted with
   * reason TC_FAILURE and its history is completed as a failure.
   */
  public void ownedLeaseExpired(LeaseInfo lease) {
    if (findRunningBatchProcessByLeaseId(lease.getId()) == null) { //process has gone away
      if (forceDeleteExpiredLeaseAndCompleteProcessHistory(lease, LeaseTerminationReason.TC_FAILURE.get())) {
        LOG.warn("Deleted unknown expired lease owned by this server (check the logs for errors)");
      }
    }
  }

  /**
   * The flag is set and the thread woken before the reference is cleared, so a thread waiting on
   * the mutex leaves its wait and sees the flag. Returns true when there was no thread or it ended
   * within the given seconds.
   */
  public boolean stopBgStartupThread(int seconds) throws InterruptedException {
    stopStartupThread = true;
    wakeUpStartupThread();
    Thread thread = _processStartupThread.getAndSet(null);
    if (thread == null) {
      return true;
    }
    return awaitThreadToStop(thread, seconds);
  }

  /**
   * Resets the stop flag, then refuses to start a second thread. The thread is started before the
   * reference is stored.
   */
  public void startBgStartupThread() {
    stopStartupThread = false;
    if (_processStartupThread.get() != null) {
      throw new IllegalStateException("Background startup thread is already running");
    }
    Thread startupThread = new Thread(new BatchProcessStartupRunnable(), "BPM-process-startup-bg-thread");
    startupThread.start();
    _processStartupThread.set(startupThread);
  }
  
  /**
   * Body of the startup thread. run catches any throwable that escapes runImpl, which ends the
   * thread and so stops new batch processes on this node.
   */
  private class BatchProcessStartupRunnable implements Runnable {
    public void run() {
      try {
        LOG.trace("Batch process startup thread started");
        runImpl();
        LOG.trace("Batch process startup thread exited");
      } catch (Throwable t) {
        _stats.internalError("Uncaught exception in the BatchProcessStartup thread. " + 
            "Batch processes will stop starting on this node!", t);
      }
    }
    
    public void runImpl() {
      // Converts the poll interval from seconds to milliseconds; for example, 30 becomes 30000.
      long defaultPollInterval = _config.getPollInterval() * 1000;
      Key systemUserId = null;
      while (startupThreadShouldContinue()) { 
        // Stays at Long.MAX_VALUE when a shutdown is scheduled or no lease was deferred, in which
        // case the full poll interval is used as the sleep.
        long delay = Long.MAX_VALUE; //delays starting the next batch process (if any)
        try {
          // The system user is looked up only until it is found; if the lookup throws, the error
          // is counted and the next cycle tries again.
          if (systemUserId == null) {
            // load the system user in the startup thread
            systemUserId = PLDependencies.getUserFinder().findSystemUser();
          }
          // While a planned shutdown is scheduled, no start requests are handled; that call also
          // reports readiness or requests termination.
          if (!checkIfShutdownScheduled()) {
            delay = handleStartRequests(_config.getStartupTimeout(), systemUserId);
          } else {
            LOG.trace("Manager is in the planned shutdown mode so skipping handling new batch process start requests");
          }
          bgStartupThreadCycle(delay);
        } catch (Throwable t) {
          _stats.internalError("Exception while handling startup requests", t);
        } finally {
          // The service token is cleaned up after every cycle, including failed ones, so none
          // carries over into the next cycle.
          BatchProcessStartupHelper.cleanupServiceToken();
        }
        try {
          // Sleeps for the shorter of the poll interval and the earliest deferred start. For
          // example, with a poll of 30000 ms and a lease due in 5000 ms, the thread sleeps 5000
          // ms.
          long toSleep = Math.min(defaultPollInterval, delay);
          long wakeUpAt = System.currentTimeMillis() + toSleep;
          LOG.trace("Sleeping {} ms before checking for new batch processes", toSleep);
          synchronized (_statusChangeMutex) {
            // The loop absorbs spurious wake-ups by recomputing the remaining time against
            // wakeUpAt. It exits on stop, on a pending wake-up, or when the time is used up; a
            // remaining time of 0 or less skips the wait.
            while (startupThreadShouldContinue() && !_wakingUp && toSleep > 0) {
              _statusChangeMutex.wait(toSleep);
              toSleep = wakeUpAt - System.currentTimeMillis();
            }
            // Cleared under the lock after the wait, so only wake-ups that arrive after this point
            // shorten the next sleep.
            _wakingUp = false;
          }
        } catch (InterruptedException e) {
          //ignore
        }
      }
    }
  }
  
  /**
   * Returns true for as long as shutdown options are set. Each cycle with no local processes
   * signals readiness again; otherwise, if the options ask for it, termination is requested each
   * cycle for processes that are not already terminating.
   */
  protected boolean checkIfShutdownScheduled() {
    ShutdownOptions shutdownOptions = _plannedShutdown.getShutdownOptions();
    if (shutdownOptions != null) { //shutdown is waiting for batch processes to finish
      if (_runningBatchProcesses.isEmpty()) {
        LOG.trace("Manager is ready for shutdown");
        _plannedShutdown.notifyReadyForShutdown();
      } else {
        boolean terminate = shutdownOptions.isTerminateBatchProcesses();
        LOG.trace("Manager is preparing for shutdown ({} batch processes are still running, terminate={})",
            _runningBatchProcesses.size(), terminate);
        if (terminate) {
          requestTerminationOfRunningProcesses();
        }
      }
    }
    return shutdownOptions != null;
  }

  /**
   * The loop runs in STARTING as well as RUNNING, because the thread is started before start sets
   * RUNNING.
   */
  private boolean startupThreadShouldContinue() {
    Status status = getStatus();
    return (status == Status.STARTING || status == Status.RUNNING) && !stopStartupThread;
  }

  /**
   * For each available lease, in order: verify it, check that it is not stale, check that this
   * server may run it, then compute its start delay. A stale lease makes checkLeaseIsUpToDate
   * throw, which sends it to handleStartupError and deletes it. Returns the smallest deferral, or
   * Long.MAX_VALUE when none was deferred.
   */
  private long handleStartRequests(int leaseTimeoutSec, Key systemUserId) {
    LOG.trace("Checking if there are new batch process requests to start");
    long delayBeforeStartingNextBatchProcess = Long.MAX_VALUE;
    String serverId = serverId();
    List<LeaseInfo> availableLeases = _leaseMgr.getAvailableLeases();
    LOG.trace("Found {} available leases", availableLeases.size());
    for (LeaseInfo leaseInfo : availableLeases) {
      LocallyRunningBatchProcess localProcess = null;
      LeaseId leaseId = leaseInfo.getId();
      // A new helper is made for each lease, stamped with the current system time that its delay
      // and staleness checks use.
      BatchProcessStartupHelper processStarter = new BatchProcessStartupHelper(
          leaseInfo, _leaseMgr, _processTableManager, _stats, serverId, systemClock().systemTimeMillis());
      try {
        LOG.trace("Checking if lease {} is valid", leaseId);
        if (!processStarter.verifyLease(systemUserId)) {
          continue;
        }
        LOG.trace("Checking if lease {} is up to date", leaseId);
        processStarter.checkLeaseIsUpToDate(leaseTimeoutSec);

        LOG.trace("Checking if a batch process from lease {} can start on this sever", leaseId);
        if (!processStarter.canRunOnThisServer(_config)) {
          continue;
        }
        // The delay depends on how many processes already run here, so each process started
        // earlier in this loop counts toward the next lease's delay.
        long delay = processStarter.delayBeforeStart(_config, _runningBatchProcesses.size());
        LOG.trace("Delay before starting batch process from lease {} is {} ms", leaseId,
            delay);
        // Delays of 1000 ms or less start now. For example, 800 ms starts the process, while 5000
        // ms skips the lease and caps the return value at 5000.
        if (delay > 1000L) {
          LOG.trace("Skipping the lease {} since lease age is less than required delay ({} ms to wait)",
              leaseId, delay);
          delayBeforeStartingNextBatchProcess = Math.min(delay, delayBeforeStartingNextBatchProcess);
          continue;
        }
        LOG.trace("Creating a thread for batch process from lease {}", leaseId);
        localProcess = createBatchProcessThread(processStarter);
        // Added to the list before the lease is acquired, so once this server owns the lease,
        // ownedLeaseExpired and handleTerminationRequests can already find the process.
        _runningBatchProcesses.add(localProcess);
        if (processStarter.acquireLease()) {
          LOG.trace("Starting up the thread for batch process {} with process id {}",
              localProcess.getBatchProcess(),
              processStarter.getProcessHistoryId());
          localProcess.start();
          LOG.info(PLLoggingMarker.BATCH_PROCESS_STARTED, "Batch process started {}",
              LogMessageParams.create().put("type", localProcess.getType().getCode())
                  .put("processHistoryId", localProcess.getProcessHistoryId()));
          _stats.batchProcessStarted();
        } else {
          // Another node or request got the lease first, so the thread is dropped without being
          // started.
          _runningBatchProcesses.remove(localProcess);
        }
      } catch (Throwable t) {
        // localProcess is still null when the failure happens before the thread is created, and
        // handleStartupError allows for that.
        handleStartupError(localProcess, processStarter, t);
      }
    }
    return delayBeforeStartingNextBatchProcess;
  }

  /**
   * The completion listener needs the process, but the process is created by the call that takes
   * the listener, so the reference is filled in right after creation. The listener retries
   * finishing the lease every delayBetweenBatchProcessCompletionRetriesSecs seconds until it
   * succeeds or the manager is STOPPED. In both cases batchProcessCompleted runs before the
   * listener returns.
   */
  private LocallyRunningBatchProcess createBatchProcessThread(BatchProcessStartupHelper startHelper) {
    final AtomicReference<LocallyRunningBatchProcess> localProcessRef =
        new AtomicReference<LocallyRunningBatchProcess>(null);
    LocallyRunningBatchProcess localProcess = startHelper.createLocallyRunningBatchProcess(
        new BatchProcessStartupHelper.ProcessCompletionListener() {
          @Override
          public void processCompleted(Thread completedThread, Throwable throwable, boolean started) {
            int retryDelay = delayBetweenBatchProcessCompletionRetriesSecs() * 1000;
            LocallyRunningBatchProcess process = localProcessRef.get();
            do {
              if (finishLeaseAndRecordProcessCompletion(process, throwable)) {
                batchProcessCompleted(throwable, started, process);
                return;
              }
              if (getStatus() == Status.STOPPED) {
                LOG.error("BatchProcessManager stopped, but {} batch process could not delete its lease. " +
                    "The lease {} will be left owned.", process.getType().getCode(), process.getLeaseId());
                
                batchProcessCompleted(throwable, started, process);
                return;
              }
              try {
                // An interrupt during the wait is logged and the retry loop continues.
                Thread.sleep(retryDelay);
              } catch (InterruptedException e) {
                LOG.error("Interrupted during retrying to save batch process completion", e);
              }
            } while (true);
          }
        }, clusterInitTab(), serverId());
    localProcessRef.set(localProcess);
    return localProcess;
  }

  /**
   * A throwable counts as a process failure when the process had started, and as a startup failure
   * otherwise. Removing the process and waking the startup thread lets a waiting lease be
   * reconsidered with the lower running count.
   */
  private void batchProcessCompleted(Throwable throwable, boolean started, LocallyRunningBatchProcess process) {
    if (throwable != null) {
      if (started) {
        _stats.batchProcessFailure(process.getType().getCode(), throwable);
      } else {
        _stats.batchProcessStartupFailed();
        _stats.internalError(
            "Exception during batch process " + process.getType().getCode() 
            + " startup", throwable);
      }
    }
    LOG.info(PLLoggingMarker.BATCH_PROCESS_COMPLETED, "Batch process completed {}",
        LogMessageParams.create()
            .put("type", process.getType().getCode())
            .put("processHistoryId", process.getProcessHistoryId())
            .put(ElapsedTime.ms(process.elapsedTime(systemClock().systemTimeMillis())))
            .put("error", throwable));
    _stats.batchProcessCompleted();
    _runningBatchProcesses.remove(process);
    wakeUpStartupThread();
  }
  
  /**
   * A CheckInitialConditionsException is counted as a process failure under the lease name;
   * anything else is an internal error. That choice also sets the internal-error flag passed to
   * deleteLeaseAfterError. An OldLeaseException is also counted as an old start request deleted.
   */
  private void handleStartupError(LocallyRunningBatchProcess localProcess,
                                  BatchProcessStartupHelper startHelper, Throwable t) {
    if (localProcess != null) {
      _runningBatchProcesses.remove(localProcess);
    }
    boolean batchProcessFailure = t instanceof BatchProcessStartupHelper.CheckInitialConditionsException;
    if (batchProcessFailure) {
      _stats.batchProcessFailure(startHelper.getLeaseId().getName(), t);
    } else {
      _stats.internalError(t.getMessage(), t);
    }
    _stats.batchProcessStartupFailed();
    startHelper.deleteLeaseAfterError(!batchProcessFailure, t);
    if (t instanceof BatchProcessStartupHelper.OldLeaseException) {
      _stats.oldStartRequestDeleted();
    }
  }

  /**
   * Finishes the lease first, with a reason that depends on whether a throwable is present, and
   * then records completion on the history row. A history failure is counted but still returns
   * true, so the caller retries only when finishing the lease fails.
   */
  private boolean finishLeaseAndRecordProcessCompletion(LocallyRunningBatchProcess localProcess, Throwable throwable) {
    try {
      BatchProcess batchProcess = localProcess.getBatchProcess();
      LOG.trace("Batch process {} ran {} ms, completing {} operation(s), exception: {}",
          localProcess.getType(),
          localProcess.elapsedTime(systemClock().systemTimeMillis()),
          batchProcess.getOperationsCompleted(),
          throwable);
      if (throwable == null) {
        _leaseMgr.finishLease(localProcess.getLeaseId(), LeaseTerminationReason.TC_GRACEFULTERMINATION.get());
      } else {
        _leaseMgr.finishLease(localProcess.getLeaseId(), LeaseTerminationReason.TC_FAILURE.get(), throwable);
      }
      try {
        _processTableManager.recordProcessCompletion(localProcess.getProcessHistoryId(),
            serverId(),
            throwable == null,
            batchProcess.getOperationsCompleted(),
            batchProcess.getOperationsFailed(),
            batchProcess.getReturnValue(),
            false,
            throwable,
            batchProcess.getOperationsFailedReasons());
      } catch (Throwable t) {
        _stats.internalError("Failed to update batch process history for " + localProcess.getType().getCode(), t);
      }
      return true;
    } catch (Throwable t) {
      _stats.internalError("Exception occurred during deletion of lease " + localProcess.getLeaseId(), t);
      return false;
    }
  }

  /**
   * Returns early when nothing runs locally, skipping the lease-manager query. Each error is
   * counted and swallowed so the scheduled task keeps running.
   */
  private void handleTerminationRequests() {
    LOG.trace("Processing termination requests (if any)");
    if (_runningBatchProcesses.isEmpty()) {
      return;
    }
    try {
      String serverId = serverId();
      List<LeaseInfo> expirationRequests = _leaseMgr.getExpirationRequests();
      LOG.trace("Found {} termination requests", expirationRequests.size());
      for (LeaseInfo leaseInfo : expirationRequests) {
        if (Objects.equals(serverId, leaseInfo.getOwner())) { 
          //only leases owned by this server
          LocallyRunningBatchProcess batchProcess = findRunningBatchProcessByLeaseId(leaseInfo.getId());
          // Skips processes already terminating, so repeated expiration requests do not count the
          // same termination twice.
          if (batchProcess != null && !batchProcess.terminating()) {
            _stats.batchProcessTerminated();
            batchProcess.requestTermination();
            LOG.info("Requested termination of batch process {}", batchProcess.getType().getCode());
          }
        }
      }
    } catch (Throwable t) {
      _stats.internalError("Exception while handling termination requests.", t);
    }
  }

  /**
   * With clustering enabled, only leases owned under this server id are checked; otherwise every
   * owned lease is checked. A lease that needs manual cleanup is failed instead of deleted.
   */
  private void cleanupMyOrphanLeases() {
    LOG.trace("Cleaning my orphan leases (if any)");
    //delete leases still owned by this server that have no running process and complete their history
    String serverId = serverId();
    List<LeaseInfo> ownedLeases = isClusteringEnabled()
        ? _leaseMgr.getOwnedLeases(serverId)
        : _leaseMgr.getOwnedLeases();
    for (LeaseInfo lease : ownedLeases) {
      if (findRunningBatchProcessByLeaseId(lease.getId()) == null) { //process has gone away
        if (!failLeaseIfBatchProcessRequiresManualCleanup(lease, true)) {
          if (forceDeleteExpiredLeaseAndCompleteProcessHistory(lease, LeaseTerminationReason.TC_SERVERRESTART.get())) {
            _stats.leftoverLeaseDeleted();
            LOG.warn("Batch process {} did not finish last time the server ran", lease.getId().getName());
          }
        }
      }
    }
  }

  /**
   * Returns true, so the caller keeps the lease, when the lease is already in TC_FAILED or the
   * plugin requires manual cleanup. It returns false for an unknown type or a plugin error, so the
   * caller deletes the lease. The result follows the plugin's answer even when failLease returns
   * false.
   */
  private boolean failLeaseIfBatchProcessRequiresManualCleanup(LeaseInfo lease, boolean serverRestarting) {
    try {
      if (Objects.equals(lease.getFailoverState(), FailoverState.TC_FAILED.get())) {
        return true;
      }
      String code = lease.getId().getName();
      BatchProcessType type = BatchProcessType.getTypeKey(code);
      if (type == null) {
        LOG.warn("Unknown batch process type {}. Lease will be deleted.", code);
        return false;
      }
      boolean manualCleanup = getFailoverPlugin()
          .getNodeFailureHandler().isManualCleanupRequiredForBatchProcess(type, serverRestarting);
      if (manualCleanup && _leaseMgr.failLease(lease.getId(), true)) {
        _stats.leaseFailed();
        LOG.warn("Batch process {} requires manual cleanup before it can be restarted!", code);
      }
      return manualCleanup;
    } catch (Exception e) {
      _stats.internalError("Error during calling NodeFailureHandler. Lease will be deleted.", e);
      return false;
    }
  }

  /**
   * Does nothing once stop has cleared the pool. The cleaner receives the pool, the current time
   * and a 600 s threshold from delayBeforeUpdatingOrphanHistoryRecordsSecs.
   */
  private void deleteOrphanProcessHistoryRecords() {
    LOG.trace("Cleaning old orphan process history records (if any)");
    try {
      ScheduledThreadPoolExecutor tp = _utilityThreadPool.get();
      if (tp != null) {
        new OrphanProcessHistoryCleaner(_leaseMgr, _stats, 
            delayBeforeUpdatingOrphanHistoryRecordsSecs()).clean(systemClock()
            .systemTimeMillis(), tp);
      }
    } catch (Throwable t) {
      _stats.internalError("Could not delete orphan process history records", t);
    }
  }
  
  /**
   * Returns null when the lease has no arguments, and turns unreadable arguments into
   * IllegalArgumentException.
   */
  private Long getProcessHistoryIdByLeaseId(LeaseId leaseId) {
    Serializable leaseArgs = _leaseMgr.getLeaseArgs(leaseId);
    if (leaseArgs == null) {
      return null;
    }
    try {
      return BatchProcessStartupHelper.getProcessHistoryIdFromLeaseArguments(leaseId, leaseArgs);
    } catch (BatchProcessStartupHelper.BadLeaseException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * Tries a delete without force first. When that succeeds, the history row is marked cancelled
   * before start. Otherwise an expiration is requested, which the owning server's
   * handleTerminationRequests acts on. The history id is read before the delete.
   */
  private void deleteOrRequestExpiration(LeaseInfo leaseInfo) {
    LOG.trace("Requesting termination of lease {}", leaseInfo.getId());
    _stats.terminationRequest();
    Long processHistoryId = getProcessHistoryIdByLeaseId(leaseInfo.getId());
    if (_leaseMgr.deleteLease(leaseInfo.getId(), LeaseTerminationReason.TC_GRACEFULTERMINATION.get(), false)) {
      if (processHistoryId != null) {
        LOG.trace("Saving process cancellation on ProcessHistory with id={}", processHistoryId);
        _processTableManager.recordProcessFailure(processHistoryId, serverId(),
            false, new Exception("Cancelled before start"));
      }
    } else {
      _leaseMgr.requestExpiration(leaseInfo.getId());
    }
  }

  /**
   * A failure to read the history id is counted but does not block the forced delete. If the
   * delete fails, the method returns false and leaves history untouched. Otherwise the row is
   * completed as an internal failure against the lease's owner.
   */
  private boolean forceDeleteExpiredLeaseAndCompleteProcessHistory(LeaseInfo lease, LeaseTerminationReason reason) {
    LOG.trace("Trying to force delete lease {}", lease.getId());
    Long processHistoryId = null;
    try {
      processHistoryId = getProcessHistoryIdByLeaseId(lease.getId());
    } catch (Exception e) {
      //failed to load history id - we can still delete the lease
      _stats.internalError("Could not load process history id from " + lease.getId(), e);
    }
    if (!_leaseMgr.deleteLease(lease.getId(), reason, true)) {
      return false;
    }
    try {
      if (processHistoryId != null) {
        // Manual failover and failed-failover completion get the "completed by request" message;
        // the other reasons get the generic message.
        boolean completedByRequest = reason == LeaseTerminationReason.TC_MANUALFAILOVER.get()
            || reason == LeaseTerminationReason.TC_FAILEDFAILOVERCOMPLETION.get();
        LOG.trace("Completing ProcessHistory with id={}, completedByRequest={}", processHistoryId, completedByRequest);
        _processTableManager.recordProcessFailure(processHistoryId, lease.getOwner(),
            true, new Exception(completedByRequest
                ? "Process history was completed by request, batch process did not finish"
                : "Batch process did not complete for some reason"));
      }
    } catch (Throwable t) {
      _stats.internalError("Failed to update batch process history for " + lease.getId().getName(), t);
    }
    return true;
  }
  
  /**
   * Returns null when no local process holds the lease.
   */
  private LocallyRunningBatchProcess findRunningBatchProcessByLeaseId(final LeaseId leaseId) {
    return Iterables.find(_runningBatchProcesses, new Predicate<LocallyRunningBatchProcess>() {
      @Override
      public boolean apply(LocallyRunningBatchProcess bp) {
        return Objects.equals(bp.getLeaseId(), leaseId);
      }
    }, null);
  }

  /**
   * Converts the seconds to milliseconds for join and reports whether the thread has ended.
   */
  private boolean awaitThreadToStop(Thread thread, int seconds) throws InterruptedException {
    thread.join(seconds * 1000);
    return !thread.isAlive();
  }

  /**
   * Polls the given processes every 100 ms and drops those whose threads have ended. A limit of 0
   * or less means no limit. For example, 300000 ms waits up to about 5 minutes, and the result is
   * true only if every thread ended.
   */
  private boolean awaitProcessesToTerminate(long millis, Set<LocallyRunningBatchProcess> processes)
      throws InterruptedException {
    // The log shows whole seconds from integer division; for example, 300000 is logged as 300.
    LOG.info("Waiting at most {} seconds for batch processes to terminate", millis / 1000);
    HashSet<LocallyRunningBatchProcess> stoppingProcesses = Sets.newHashSet(processes);
    long millisToWait = millis > 0 ? millis : Long.MAX_VALUE;
    Stopwatch timer = Stopwatch.createUnstarted();
    timer.start();
    // loop until either 'millisToWait' msec elapsed or all processes stopped
    while ((timer.elapsed(TimeUnit.MILLISECONDS) < millisToWait) && !stoppingProcesses.isEmpty()) {
      Set<LocallyRunningBatchProcess> terminated =
          FluentIterable.from(stoppingProcesses).filter(new Predicate<LocallyRunningBatchProcess>() {
            @Override
            public boolean apply(LocallyRunningBatchProcess bp) {
              return !bp.getThread().isAlive(); // has the process handling thread stopped?
            }
          }).toSet();
      stoppingProcesses.removeAll(terminated);
      Thread.sleep(100);
    }
    for (LocallyRunningBatchProcess bp : stoppingProcesses) {
      if (bp.getThread().isAlive()) {
        LOG.info("Batch process {} did not stop after {} ms", bp.getThread(), millis);
      }
    }
    return stoppingProcesses.isEmpty();
  }

  /**
   * Works on a snapshot of the list. Termination is requested, and counted, only for processes not
   * already terminating. The whole snapshot is returned so callers wait on every process that was
   * running.
   */
  protected Set<LocallyRunningBatchProcess> requestTerminationOfRunningProcesses() {
    Set<LocallyRunningBatchProcess> runningBatchProcesses = Sets.newHashSet(_runningBatchProcesses);
    LOG.trace("Trying to terminate all local batch processes ({} processes)", runningBatchProcesses.size());
    for (LocallyRunningBatchProcess bp : runningBatchProcesses) {
      if (!bp.terminating()) {
        LOG.info("Terminating batch process {}", bp.getType());
        _stats.batchProcessTerminated();
        bp.requestTermination();
      }
    }
    return runningBatchProcesses;
  }

  /**
   * Uses the clock from the testingSystemClock hook when a subclass provides one, otherwise the
   * platform clock.
   */
  private SystemClockInternal systemClock() {
    SystemClock systemClock = testingSystemClock();
    return InternalMethods.asSystemClockInternal(systemClock != null ? systemClock : PLDependencies.getSystemClock());
  }
  
  protected SystemClock testingSystemClock() {
    return null;
  }

  /**
   * Seconds between retries of finishing a completed process's lease; 10 gives 10000 ms in the
   * completion listener.
   */
  protected int delayBetweenBatchProcessCompletionRetriesSecs() {
    return 10;
  }

  /**
   * Base delay for the periodic tasks: the first termination check after 10 s and the first orphan
   * cleanup after 20 s.
   */
  protected int delayBetweenPeriodicTasksSecs() {
    return 10;
  }

  /**
   * Threshold passed to the orphan history cleaner, 600 s (10 minutes).
   */
  protected int delayBeforeUpdatingOrphanHistoryRecordsSecs() {
    return 10 * 60;
  }

  protected GWEnvironment env() {
    return PLDependencies.getEnvironment();
  }
  
  /**
   * Hook run at the end of each startup cycle that successfully handled its work; it counts the
   * completed cycle.
   */
  protected void bgStartupThreadCycle(long delayBeforeStartingNextProcess) {
    _stats.startupCycleCompleted();
  }


  protected String serverId() {
    return env().getServerId();
  }
  
  protected BatchProcessManagerMBean statistics() {
    return _stats;
  }

  protected Thread processStartupThread() {
    return _processStartupThread.get();
  }

  protected ScheduledThreadPoolExecutor utilityThreadPool() {
    return _utilityThreadPool.get();
  }

  protected ClusteredInitTabComponent clusterInitTab() {
    return ServerDependencies.getClusteredInitTabComponent();
  }

  protected BatchProcessManagerConfig loadConfig() {
    return BatchProcessManagerConfig.load(PLConfigResourceKeys.BATCH_PROCESS_CONFIG_FILE.getFile(),
        env());
  }

  protected ServiceToken serviceToken() {
    return PLDependencies.getCommonDependencies().getServiceToken();
  }

  protected ClusterChannel clusterChannel() {
    return ServerDependencies.getClusterChannel();
  }

  protected boolean isClusteringEnabled() {
    return PLConfigParameters.ClusteringEnabled.getValue();
  }

  protected LeaseMgr leaseMgr() {
    return _leaseMgr;
  }

  /**
   * Returns an immutable copy, so callers see a snapshot that later starts and completions do not
   * change.
   */
  protected List<LocallyRunningBatchProcess> runningProcesses() {
    return ImmutableList.copyOf(_runningBatchProcesses);
  }

  /**
   * Requires _config to be loaded, since lease renewal is scaled by its poll interval in seconds.
   * The lease manager is built with leasePolling set to false, and it uses the testing clock when
   * a subclass supplies one.
   */
  protected LeaseMgr createBatchProcessLeaseMgr() {
    LeaseMgrBuilder leaseMgrBuilder = LeaseMgrBuilder.createBatchProcessLeaseMgr()
        .scaleRenewalByPollInterval(TimeUnit.SECONDS, _config.getPollInterval())
        .clusterChannel(clusterChannel())
        .serverId(serverId())
        .config(cb -> cb.leasePolling(false));
    SystemClock testingSystemClock = testingSystemClock();
    if (testingSystemClock != null) {
      leaseMgrBuilder.systemClock(testingSystemClock);
    }

    return leaseMgrBuilder.build();
  }
}
