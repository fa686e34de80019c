package com.elnovio.pl.system.workqueue;

import com.google.common.base.Stopwatch;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimaps;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.Service;
import com.google.common.util.concurrent.SettableFuture;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.elnovio.commons.system.database.CountSQLFunction;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.domain.workqueue.impl.InstrumentedWorkExecutorInternalMethods;
import com.elnovio.pl.system.cluster.ClusterChannel;
import com.elnovio.pl.system.cluster.ClusterMember;
import com.elnovio.pl.system.cluster.ClusterMessageListener;
import com.elnovio.pl.system.cluster.ComponentInfoBuilder;
import com.elnovio.pl.system.cluster.ComponentInfoSearchCriteria;
import com.elnovio.pl.system.cluster.DistributedComponent;
import com.elnovio.pl.system.database.DBQueryProcessor;
import com.elnovio.pl.system.dependency.ImInUrData;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.profiler.ProfilerConfiguration;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.PlannedShutdownState;
import com.elnovio.pl.system.server.PlannedShutdownSupport;
import com.elnovio.pl.system.workqueue.config.WorkQueueConfig;
import com.elnovio.pl.system.workqueue.config.WorkQueueConfigBuilder;

import entity.InstrumentedWorkExecutor;
import entity.ProcessHistory;
import entity.ProfilerConfig;
import entity.WorkItem;
import entity.WorkQueueState;

import gw.api.database.IQueryResult;
import gw.api.database.Query;
import gw.api.database.QueryRow;
import gw.api.exception.GWIllegalArgumentException;
import gw.api.intentionallogging.WorkQueueIntentionalLogger;
import gw.api.intentionallogging.WorkQueueIntentionalLoggerFactory;
import gw.api.system.PLConfigParameters;
import gw.api.system.cluster.ComponentInfo;
import gw.api.system.cluster.ComponentState;
import gw.api.system.cluster.ComponentType;
import gw.api.system.server.ShutdownOptions;
import gw.processes.BatchProcess;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nullable;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;

import typekey.BatchProcessType;
import typekey.WorkItemStatusType;

public class DistributedWorkerManager
    implements ClusterMessageListener, Startable, ImInUrData, DistributedComponent, PlannedShutdownSupport {

  // prefix of the thread of the execution service in the thread pool.
  public static final String WORK_QUEUE_THREAD_NAME_PREFIX = "WQTP-";
  private static final Logger LOGGER = PLLoggerCategory.WORK_QUEUE;
  private static final long STOP_TIMEOUT = 30000; // 30 sec
  private static final long SYNC_STATE_INTERVAL = 60000; // 1 minute

  /**
   * Executors of each work queue; only the last one of a queue may be running.
   */
  private final ListMultimap<WorkQueue, WorkQueueExecutor> _executorsByWorkQueue =
      Multimaps.synchronizedListMultimap(ArrayListMultimap.create());

  /**
   * Timer service that ensures that every work queue is checked for
   * work at least once per polling interval
   */
  private final AtomicReference<PollingTimer<WorkQueue>> _pollingTimer =
      new AtomicReference<PollingTimer<WorkQueue>>(null);

  /**
   * Thread pool that is used to run work executors.
   */
  private final AtomicReference<ThreadPoolExecutor> _executionService =
      new AtomicReference<ThreadPoolExecutor>(null);

  private final AtomicReference<ScheduledThreadPoolExecutor> _utilityThreadPool =
      new AtomicReference<ScheduledThreadPoolExecutor>(null);

  // Configuration containing work queues with their worker configs
  private final DistributedWorkerConfig _config = DistributedWorkerConfig.INSTANCE;

  private final WorkQueueStateController _queueStateController = new WorkQueueStateController();

  private final PlannedShutdownState _plannedShutdown = new PlannedShutdownState();

  /**
   * The instance is registered globally. getOrThrowIfInvalidQueueName resolves names through that
   * registered instance, not through this.
   */
  public static DistributedWorkerManager init() {
    DistributedWorkerManager manager = new DistributedWorkerManager();
    PLDependencies.setDistributedWorkerManager(manager);
    return manager;
  }

  /**
   * Creates the batch process writer of the work queue with the given type.
   *
   * @return the batch process created by the work queue with the given args,
   * or {@code null} if the type does not refer to a work queue.
   */
  public BatchProcess getBatchProcessWriterIfWorkQueue(BatchProcessType potentialQueueType, Object... args) {
    // The type code is used as the queue name.
    WorkQueue workQueue = _config.getWorkQueue(potentialQueueType.getCode());
    if (workQueue == null) {
      return null;
    }
    return workQueue.createBatchProcess(args);
  }

  /**
   * @return registered {@code WorkQueue} with given {@code queueName}
   */
  public WorkQueue getWorkQueue(String queueName){
    return _config.getWorkQueue(queueName);
  }

  /**
   * Default start for production use. Works queues start according to configuration.
   */
  public void start() throws Exception {
    startFromConfig(PollingTimer.PollingStrategy.NORMAL_POLLING);
  }

  /**
   * Start distributed worker manager without starting the configured work queues.
   */
  public void startEmpty(PollingTimer.PollingStrategy pollingStrategy) {
    start(false, pollingStrategy);
  }

  /**
   * Start distributed worker manager and start work queues according to configuration
   */
  public void startFromConfig(PollingTimer.PollingStrategy pollingStrategy) {
    start(true, pollingStrategy);
  }

  /**
   * Start Distributed Worker Manager
   *
   * @param initExecutorsFromConfig     - if true, then executors will be created for all work queues (which has non-zero
   *                                      instances number) from configuration
   * @param pollingStrategy             - NORMAL_POLLING strategy (use this in production code)
   */
  private void start(boolean initExecutorsFromConfig, PollingTimer.PollingStrategy pollingStrategy) {
    // The caller must hold the run-level write lock. A second start is a no-op because isStarted
    // checks the polling timer.
    InitTab.getInstance().checkRunLevelWriteLockIsHeldByCurrentThread();
    if (isStarted()) {
      return;
    }

    PLLoggerCategory.CONFIG.info("Starting DistributedWorkerManager ...");

    // Clean up work left by any previous server with our ID.
    new WorkQueueCleanupHelper().cleanUp(PLDependencies.getEnvironment().getServerId());

    // Without a cluster channel, no cluster messages are received.
    ClusterChannel clusterChannel = ServerDependencies.getClusterChannel();
    if (clusterChannel != null) {
      clusterChannel.registerMessageListener(WorkQueueMessage.class, this);
    }
    // create polling timer
    _pollingTimer.set(createPollingTimer(pollingStrategy));

    // create executor service
    _executionService.set(createExecutor());

    // create background threads
    _utilityThreadPool.set(createUtilityThreadPool());

    // The polling timer and execution service must be set before this block. localStartQueue
    // ignores requests while the timer is null, and every new executor is given the execution
    // service it finds.
    if (initExecutorsFromConfig) {
      // Stored states of queues that are no longer configured are removed before the stopped set
      // is read.
      _queueStateController.deleteUnusedWorkQueues(getConfiguredQueues());


      Set<BatchProcessType> stoppedQueues = _queueStateController.getStoppedWorkQueueTypes();

      // start threads for registered queues
      for (WorkQueue workQueue : _config.getWorkQueues()) {
        // A queue stopped cluster wide is still passed through localStartQueue. It gets its timer
        // and MBean but no executor.
        boolean active = !stoppedQueues.contains(workQueue.getQueueType());
        localStartQueue(workQueue, active, 0);
      }
    }
    PLLoggerCategory.CONFIG.info("Finished DistributedWorkerManager.");
  }

  /**
   * Creates the polling timer for this node
   */
  protected PollingTimer<WorkQueue> createPollingTimer(PollingTimer.PollingStrategy pollingStrategy) {
    // Throwable is caught so that one queue's failing notification never reaches the timer.
    return new PollingTimer<WorkQueue>(pollingStrategy) {
      protected void notifyByKey(WorkQueue key) {
        LOGGER.trace("Notifying executor of '{}' queue by timer", key.getQueueName());
        try {
          localNotifyExecutor(key);
        } catch (Throwable t) {
          LOGGER.error("Cannot notify executor of '{}' queue", key.getQueueName(), t);
        }
      }
    };
  }

  /**
   * Creates an executor service for this DistributedWorkerManager
   */
  protected ThreadPoolExecutor createExecutor() {
    // These values are read at each call. A minimum larger than the maximum is rejected.
    int minSize = PLConfigParameters.WorkQueueThreadPoolMinSize.getValue().intValue();
    int maxSize = PLConfigParameters.WorkQueueThreadPoolMaxSize.getValue().intValue();
    int timeout = PLConfigParameters.WorkQueueThreadsKeepAliveTime.getValue().intValue();
    PLLoggerCategory.CONFIG.info("DistributedWorkerManager thread pool configuration: " +
        "minPoolSize=" + minSize + ", maxPoolSize=" + maxSize + ", keepAliveTimeout=" + timeout + " (seconds)");
    if (minSize > maxSize) {
      throw new RuntimeException(PLConfigParameters.WorkQueueThreadPoolMaxSize.getName() + " parameter value (" + maxSize + ") must be greater or equal to" +
          " " + PLConfigParameters.WorkQueueThreadPoolMinSize + " parameter value (" + minSize + ")");
    }
    // Work is handed straight to a thread, and nothing is queued. With min 2 and max 10, an
    // eleventh concurrent task is rejected with RejectedExecutionException. Threads above 2 that
    // stay idle for the keep-alive seconds are removed.
    ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
        minSize,
        maxSize,
        timeout,
        TimeUnit.SECONDS,
        new SynchronousQueue<Runnable>(),  // doesn't accept task if there is no free threads (if pool size has reached the maximum limit)
        new ThreadPoolExecutor.AbortPolicy() // rejects tasks that cannot be accepted
    );
    // Every thread the pool creates comes from this factory, so all of them carry the WQTP-
    // prefix.
    threadPoolExecutor.setThreadFactory(new WorkQueueThreadPoolThreadFactory());
    return threadPoolExecutor;
  }


  private ScheduledThreadPoolExecutor createUtilityThreadPool() {

    ScheduledThreadPoolExecutor pool = new ScheduledThreadPoolExecutor(
        1,
        new ThreadFactoryBuilder().setDaemon(true).setNameFormat("DWM-utility-bg-thread-%d").build()
    );

    // Once shutdown is called, a pending delayed sync is discarded, so stop() cannot trigger one
    // more sync that would restart queues.
    pool.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);

    // The first sync runs one interval after start, not at start. Because the delay is fixed and
    // there is a single thread, runs never overlap. With 60000 ms and a sync that takes 5 s, the
    // next sync begins 65 s after the previous one began.
    final long interval = getSyncWorkQueueStateInterval();
    pool.scheduleWithFixedDelay(new Runnable() {
      @Override
      public void run() {
        syncWorkQueueStates();
      }
    }, interval, interval, TimeUnit.MILLISECONDS);

    return pool;
  }

  /**
   * Create new {@code DistributedWorkerController} instance to run particular worker
   */
  protected DistributedWorkerController createWorkerController(WorkQueue workQueue,
                                                  WorkQueueIntentionalLogger intentionalLogger,
                                                  WorkQueueConfig config,
                                                  InstrumentedWorkExecutor instrumentedWorkExecutor, int instanceNumber )
  {
    // Each controller gets a fresh worker from the queue and the ID of the executor entity.
    return new DistributedWorkerControllerImpl(workQueue, intentionalLogger,
        workQueue.createWorker(), instrumentedWorkExecutor.getID().getValue(), config, instanceNumber);
  }

  protected void syncWorkQueueStates() {

    /*=====================================================================*/
    /* - it synchronizes the local executors with the stored states        */
    /*   of all work queues configured for this node                       */
    /* - it can start/stop them if needed                                  */
    /* - it runs periodically in the utility thread pool                   */
    /*=====================================================================*/

    try {

      // Only queues with at least one configured instance are synced. Queues with zero instances
      // are neither started nor stopped here.
      List<WorkQueue> workQueuesWithAtLeastOneWorker = Lists.newArrayList();
      for (WorkQueue wq : getConfiguredQueues()) {
        WorkQueueConfig workerConfig = _config.getWorkerConfig(wq.getQueueName());
        if(workerConfig != null && workerConfig.getInstances() > 0) {
          workQueuesWithAtLeastOneWorker.add(wq);
        }
      }
      // The state read is skipped only when no queue qualifies and no executor exists.
      if(workQueuesWithAtLeastOneWorker.isEmpty() && getAllExecutors().isEmpty()) {
        LOGGER.trace("DWM: No work queues with at least one worker are configured for this node. Do not sync work queue states.");
        return;
      }

      Map<BatchProcessType, WorkQueueState> wqStates = _queueStateController.getWorkQueueStates();

      for (WorkQueue workQueue : workQueuesWithAtLeastOneWorker) {

        // The state may be null for a queue with no stored row. It is passed to the controller
        // unchanged.
        WorkQueueState workQueueState = wqStates.get(workQueue.getQueueType());

        // This takes the same lock as localStartQueue and localStopQueue, so the executor list
        // cannot change between the check below and the start or stop it triggers.
        synchronized (workQueue) {
          // no any guarantees that it is the last (active) executor if we get it outside synchronized block
          // ensure that we got last (active) executor here
          WorkQueueExecutor workQueueExecutor = getLastExecutor(workQueue);

          // An executor that is stopping counts as inactive here. A replacement may therefore be
          // started while the old one is still draining.
          boolean isActive = workQueueExecutor != null
              && !workQueueExecutor.isStopping()
              && !workQueueExecutor.isStopped();

          if (isActive) {
            if(_queueStateController.mustStopExecutor(workQueueState, workQueueExecutor.getMinAcceptedStopRequestTime())) {
              localStopQueue(workQueue);
            }
          } else {
            if(_queueStateController.mustStartExecutor(workQueueState)) {
              localStartQueue(workQueue, true, 0);
            }
          }
        }
      }
    } catch (Throwable t) {
      // Throwable is caught so the periodic task survives. ScheduledThreadPoolExecutor suppresses
      // all later runs of a task once one run throws.
      LOGGER.error("Error during syncing work queue states.", t);
    }

  }

  /**
   * Starts a work queue executor for the specified queue
   * <p/>
   * This method will create (or replace) the executor for the given work queue.
   *
   * @param workQueue - the work queue to start
   */
  protected void localStartQueue(WorkQueue workQueue, boolean startExecutor, long minAcceptedStopRequestTime) {
    // The monitor is reentrant, so the nested localStopQueue call takes the same lock again.
    synchronized (workQueue) {
      String queueName = workQueue.getQueueName();

      PollingTimer<WorkQueue> timer = _pollingTimer.get();
      // A null timer means the manager has not started or has been stopped.
      if (timer == null) {
        LOGGER.trace("DWM: Manager is stopped, ignoring request to start work queue: " + queueName + ".");
        return;
      }

      // No executor is created once a planned shutdown is scheduled.
      if(_plannedShutdown.isPlannedShutdownScheduled()) {
        LOGGER.trace("DWM: Preparing for shutdown, ignoring request to start work queue: " + queueName + ".");
        return;
      }

      // This is read before the stop below so the new executor can reuse the old one's worker
      // counter. Workers still draining in the replaced executor therefore keep counting in the
      // same AtomicInteger that getActiveWorkersCount reads.
      WorkQueueExecutor activeExecutor = getLastExecutor(workQueue);

      // Remove and cancel any polling timer trigger for the work queue (in case it had changed from previous run)
      timer.removeTimer(workQueue);

      // Stop and remove the previous executor, no matter exist or not. The important thing is we are locked and nobody create new executor
      localStopQueue(workQueue);

      WorkQueueConfig config = _config.getWorkerConfig(queueName);
      // A missing config fails fast under tests. Otherwise the queue is left with no executor,
      // timer or MBean.
      if (config == null) {
        if (InitTab.isRunningTests()) {
          throw new IllegalStateException(
              "The queue " + queueName + " is not configured. Please use " +
                  "PLDependencies.getDistributedWorkerManager().setAndStartCurrentConfig()."
          );
        }
        // ignore
      } else if (config.getInstances() <= 0) {
        // The executor and timer were already removed above, so zero instances leaves the queue
        // idle on this node.
        LOGGER.trace("DWM: Did not start distributed executor for queue: " + queueName + "; not configured for this server.");
      } else {
        if (startExecutor) {
          LOGGER.info("DWM: Starting executor (" + config.getInstances() + " workers at maximum) for work queue: " + queueName);

          ProfilerConfig profilerConfig =
              ProfilerConfiguration.getProfilerConfigOrCreateAllOffProfilerConfig(
                  typekey.ProfilerConfig.TC_WQPROFILERCONFIG.get(),
                  WorkQueueProfiler.getEntryPointName(queueName));

          // The new executor is appended at the end of the list, so getLastExecutor returns it
          // from now on. Replaced executors stay in the list until executorStopped removes them,
          // which is why a queue can briefly have several executors.
          WorkQueueExecutor executor = new WorkQueueExecutor(_executionService.get(),
              workQueue,
              config,
              (activeExecutor != null) ? activeExecutor.getTotalWorkerCounter() : new AtomicInteger(0),
              this,
              profilerConfig,
              minAcceptedStopRequestTime);

          _executorsByWorkQueue.put(workQueue, executor);
        }

        // A maxPollInterval of zero or less means no timer, so the queue reacts only to
        // notifications.
        long maxPollInterval = config.getMaxPollInterval();
        if (maxPollInterval > 0) {
          timer.createTimer(workQueue, maxPollInterval);

        }

        // The MBean is registered again because localStopQueue unregistered it.
        ServerDependencies.getManagementAgent().registerBean(workQueue.getMBean());
      }
    }
  }

  /**
   * Start work queue cluster wide (that is, for all nodes)
   */
  public void startQueue(WorkQueue workQueue) {
    // The stored state is updated first, then this node, then the other nodes. On receipt, message
    // type 7 is handled as a start.
    _queueStateController.updateStateInNewTxn(workQueue, true);

    // start the queue on this node right away instead of waiting for the next state sync
    localStartQueue(workQueue, true, 0);

    // send message to other nodes to start this work queue
    sendMessageToCluster(workQueue.getQueueName(), 7);
  }

  public void stop() throws Exception {
    InitTab.getInstance().checkRunLevelWriteLockIsHeldByCurrentThread();

    PLLoggerCategory.CONFIG.info("Stopping DistributedWorkerManager ...");

    ClusterChannel clusterChannel = ServerDependencies.getClusterChannel();
    if (clusterChannel != null) {
      clusterChannel.unregisterMessageListener(this);
    }

    // getAndSet makes stop take effect once: a second call returns here. From this point
    // localStartQueue ignores requests.
    PollingTimer<WorkQueue> pollingTimer = _pollingTimer.getAndSet(null);
    if (pollingTimer == null) {
      return;
    }

    // The timer is stopped first so that no timer notification adds workers while the queues are
    // stopping.
    pollingTimer.stopAndWait();

    // The periodic sync is stopped before the queues so that it cannot start them again.
    ScheduledThreadPoolExecutor utilityPool = _utilityThreadPool.getAndSet(null);
    if(utilityPool != null) {
      utilityPool.shutdown();
    }


    try {
      try {
        // Waits up to getStopTimeout() milliseconds, 30000 by default. On timeout, executors still
        // running are only logged, not forced.
        stopAllQueues().get(getStopTimeout(), TimeUnit.MILLISECONDS);
      } catch (TimeoutException e) {
        reportNotStoppedExecutors();
      }

      PLLoggerCategory.CONFIG.info("DistributedWorkerManager stopped.");
    } catch (Exception e){
      LOGGER.error("DWM: Got exception while stopping", e);
     } finally{
      // This runs even if waiting failed. Shutdown lets tasks already running finish but accepts
      // no new ones.
      _plannedShutdown.notifyReadyForShutdown();
      ExecutorService executorService = _executionService.getAndSet(null);
      // allow executors all thread to stop and shutdown the thread pool as a last step
      executorService.shutdown();
    }
  }

  /**
   * Waits for the executors attached to the work queue to stop.
   * @return {@code true} if work queue executors has been stopped within timeout defined by
   *          {@link #getStopTimeout()}, {@code false} if any executor is not stopping or the wait failed
   */
  public boolean waitUntilStopped(WorkQueue workQueue) {
    List<ListenableFuture<Service.State>> stopped = Lists.newLinkedList();
    // If any executor is still running, this returns false at once. Stop is re-requested on
    // executors that are already stopping only to obtain their futures.
    for (WorkQueueExecutor executor : getExecutors(workQueue)){
      if(!executor.isStopping() && !executor.isStopped()) {
        // executor is not ready for stop, we cannot stop the whole list of executors
        return false;
      }
      stopped.add(executor.stopAsyncAndReturnFuture());
    }
    try {
      Futures.allAsList(stopped).get(getStopTimeout(), TimeUnit.MILLISECONDS);
      return true;
    }
    catch (Exception e) { // if interrupted or timeout was hit
      // Any failure of a stop future counts as not stopped.
      return false;
    }
  }

  /**
   * The stored state is saved first, then this node is stopped, then the other nodes. On receipt,
   * message type 6 is handled as a stop.
   */
  public void stopQueue(WorkQueue workQueue) throws InterruptedException {
    // save queue status in DB as the first step
    _queueStateController.updateStateInNewTxn(workQueue, false);

    // immediately stop our queue
    localStopQueue(workQueue);

    // send message to other nodes to stop this work queue
    sendMessageToCluster(workQueue.getQueueName(), 6);
  }

  /**
   * @return whether the stored state of the work queue is active cluster wide
   */
  public boolean isStartedClusterWide(WorkQueue workQueue) {
    return _queueStateController.isActiveClusterWide(workQueue);
  }

  /**
   * Stops the executors for the specified work queue (not affecting the queue on other nodes) if any
   *
   * @param workQueue - the work queue to stop
   */
  protected List<ListenableFuture<Service.State>> localStopQueue(WorkQueue workQueue) {
    // The returned futures complete as executors stop. Entries leave the map only through
    // executorStopped.
    synchronized (workQueue) {
      ServerDependencies.getManagementAgent().unregisterBean(workQueue.getMBean());
      List<ListenableFuture<Service.State>> stopped = Lists.newLinkedList();
      List<WorkQueueExecutor> executors = getExecutors(workQueue);
      int count = executors.size();
      for (WorkQueueExecutor executor : executors){
        count--;
        // Only the last executor of a queue may still be running. The count reaches zero only on
        // the last element, so a running executor anywhere earlier throws. When that happens, the
        // executors before it have already been asked to stop and the ones after it are untouched.
        if (executor.isRunning() && count != 0) { // if there are more than 1 that's a problem
          throw new IllegalStateException("Only last executor in the list of executors may be running!");
        }
        stopped.add(executor.stopAsyncAndReturnFuture());
        LOGGER.trace("DWM: Stop work queue executor for queue " + workQueue + " with " + executor
            .getNumberOfCurrentWorkers() + " tasks currently running");
      }
      return stopped;
    }
  }

  /**
   * Gets the number of active workers for the named queue currently executing work items.
   *
   * @param queueName - the name of the queue whose workers to count
   * @return - the number of workers running for the queue
   */
  public int getActiveWorkersCount(String queueName) {
    WorkQueue workQueue = getOrThrowIfInvalidQueueName(queueName);
    WorkQueueExecutor executor = getLastExecutor(workQueue);
    return executor == null ? 0 : executor.getTotalWorkerCounter().get();
  }

  public final Set<String> getQueueNames() {
    return _config.getQueueNames();
  }

  public WorkQueue[] getConfiguredQueues() {
    Collection<WorkQueue> workQueues = _config.getWorkQueues();
    return workQueues.toArray(new WorkQueue[workQueues.size()]);
  }

  public void setAndStartCurrentConfig(String queueName, WorkQueueConfig config) {
    WorkQueue workQueue = getOrThrowIfInvalidQueueName(queueName);
    _config.setWorkerConfig(queueName, config);
    // The threshold is one millisecond past the current system clock. For example, a clock reading
    // of 1000 gives 1001, so any stored stop request stamped at or before this call is older than
    // the new executor's threshold.
    localStartQueue(workQueue, true, InternalMethods.asSystemClockInternal(PLDependencies.getSystemClock()).systemTimeMillis() + 1);
  }

  public void setAndStartCurrentConfig(String queueName, gw.api.webservice.maintenanceTools.WorkQueueConfig wsConfig) {
    getOrThrowIfInvalidQueueName(queueName);
    WorkQueueConfig currentConfig = getCurrentConfig(queueName);

    // The current config is copied and only these four fields are overridden.
    WorkQueueConfig config = new WorkQueueConfigBuilder(currentConfig)
        .withBatchSize(wsConfig.getBatchSize())
        .withInstances(wsConfig.getInstances())
        .withMaxPollInterval(wsConfig.getMaxPollInterval())
        .withThrottleInterval(wsConfig.getThrottleInterval()).build();

    setAndStartCurrentConfig(queueName, config);
  }

  /**
   * The config is stored without restarting the queue. setAndStartCurrentConfig both stores and
   * restarts.
   */
  public WorkQueue setCurrentConfig(String queueName, WorkQueueConfig config) {
    WorkQueue workQueue = getOrThrowIfInvalidQueueName(queueName);
    _config.setWorkerConfig(queueName, config);
    return workQueue;
  }

  public WorkQueueConfig getCurrentConfig(String queueName) {
    return _config.getWorkerConfig(queueName);
  }

  /**
   * Unknown names throw here, whereas notifyExecutor(String) only logs a warning and ignores them.
   */
  public void notifyExecutorUntrusted(String queueName) {
    getOrThrowIfInvalidQueueName(queueName);
    notifyExecutor(queueName);
  }

  public void notifyExecutor(BatchProcessType queueType) {
    notifyExecutor(queueType.getCode());
  }

  public void notifyExecutor(String queueName) {
    // On receipt, type 8 is handled as a notify. This node is notified first, then the other
    // nodes.
    if (isValidQueueName(queueName, 8)) {
      WorkQueue workQueue = _config.getWorkQueue(queueName);
      localNotifyExecutor(workQueue);

      sendMessageToCluster(queueName, 8);
    }
  }

  /**
   * Notifies the local executor of a queue that some work may be ready
   * by adding a worker to it, if the queue has an executor on this node.
   */
  protected void localNotifyExecutor(WorkQueue workQueue) {
    // Only the newest executor gets a worker. Nothing happens when the queue has no executor.
    WorkQueueExecutor workQueueExecutor = getLastExecutor(workQueue);

    if (workQueueExecutor != null) {
      LOGGER.trace("DWM: Notifying local executor for queue " + workQueue.getQueueName());
      workQueueExecutor.addWorker();
    }
  }

  /**
   * Send a message over the cluster
   */
  protected void sendMessageToCluster(String queueName, int type) {
    if(LOGGER.isTraceEnabled()) {
      LOGGER.trace("DWM: Sending message " + WorkQueueMessage.typeToName(type) + " for queue " + queueName);
    }
    WorkQueueMessage message = new WorkQueueMessage(queueName, type);
    LOGGER.info("DWM: Sending message: " + queueName + ", " + WorkQueueMessage.typeToName(type));
    ServerDependencies.getClusterChannel().send(message);
  }

  private boolean isValidQueueName(String queueName, int messageType) {
    if(LOGGER.isTraceEnabled()) {
      LOGGER.trace("DWM: " + WorkQueueMessage.typeToName(messageType) + " for queue " + queueName);
    }
    WorkQueue workQueue = _config.getWorkQueue(queueName);
    if (workQueue == null) {
      LOGGER.warn(
          "DWM: Queue " + queueName + " not found; ignoring " + WorkQueueMessage.typeToName(messageType) + "."
      );
      return false;
    } else {
      return true;
    }
  }

  @NotNull
  public WorkQueue getOrThrowIfInvalidQueueName(String queueName) {
    WorkQueue workQueue = PLDependencies.getDistributedWorkerManager().getWorkQueue(queueName);
    if (workQueue == null) {
      throw new GWIllegalArgumentException()
          .withDisplayKey("Java.IllegalArgument.NotFound")
          .withPropertyName("Queue name")
          .withIllegalValue(queueName);
    }
    return workQueue;
  }

  public int getNumberActiveWorkItems(String queueName) {
    Map<WorkItemStatusType, Integer> map = getWorkItemStatusCounts(queueName);
    // getWorkItemStatusCounts fills every status, so both lookups find a value. For example, 3
    // available and 2 checked out gives 5.
    return map.get(WorkItemStatusType.TC_AVAILABLE.get()).intValue()
        + map.get(WorkItemStatusType.TC_CHECKEDOUT.get()).intValue();
  }

  public void reportItemsWrittenIfWorkQueue(String queueName, int itemsWritten, ProcessHistory batchProcess) {
    WorkQueue workQueue = getWorkQueue(queueName);
    if (workQueue != null) {
      workQueue.getMBean().incrementAndGetWritten(itemsWritten);
      WorkQueueIntentionalLogger intentionalLogger = WorkQueueIntentionalLoggerFactory.getLogger(workQueue);
      // The process history ID is logged only when a process history with an ID is given.
      if (batchProcess != null && batchProcess.getID() != null) {
        intentionalLogger.logNumberOfWrittenItems(itemsWritten, batchProcess.getID());
      }
      else {
        intentionalLogger.logNumberOfWrittenItems(itemsWritten);
      }
    }
  }

  public Map<WorkItemStatusType, Integer> getWorkItemStatusCounts(String queueName) {
    WorkQueue queue = getOrThrowIfInvalidQueueName(queueName);
    Query query = queue.createQuery(queue.getWorkItemType());
    DBQueryProcessor processor = (DBQueryProcessor) query.select();
    IQueryResult result = processor
        .select(
            new QueryColumnBeanPath(WorkItem.STATUS_DYNPROP.get(queue.getWorkItemType())),
            new QueryColumnBeanPath(new CountSQLFunction(WorkItem.STATUS_DYNPROP.get(queue.getWorkItemType())), "count")
        );

    Map<WorkItemStatusType, Integer> map = new HashMap<WorkItemStatusType, Integer>();
    Iterator itr = result.iterator(0);

    while (itr.hasNext()) {
      QueryRow row = (QueryRow) itr.next();
      WorkItemStatusType status = (WorkItemStatusType) row.getColumn(0);
      Integer count = (Integer) row.getColumn(1);
      map.put(status, count);
    }

    // Statuses with no rows get 0, so callers can read any status key without a null check.
    for (WorkItemStatusType type : WorkItemStatusType.TYPE.get().getTypeKeys(true)) {
      if (!map.containsKey(type)) {
        map.put(type, 0);
      }
    }
    return map;
  }

  /**
   * Handles notifications received from other nodes in the cluster regarding work queues:
   * stopping, starting or notifying the local executor of a queue.
   *
   * @param object - the received {@code WorkQueueMessage}.
   * @param source - the cluster member that sent the message.
   */
  public void receive(Object object, ClusterMember source) {
    // Messages sent by this node are skipped because the sending method already applied them
    // locally.
    if (source.equals(ServerDependencies.getClusterChannel().getMember())) {
      return;
    }

    WorkQueueMessage message = (WorkQueueMessage) object;

    LOGGER.trace("DWM: Received WorkQueueMessage to " + WorkQueueMessage.typeToName(message.getMessageType()) + " local executor for queue " + message.getWorkQueueName() + " from source " + source);

    // Messages for unknown queue names are logged and dropped.
    if (!isValidQueueName(message.getWorkQueueName(), message.getMessageType())) {
      return;
    }

    switch (message.getMessageType()) {
      case 6: // stop
        localStopQueue(_config.getWorkQueue(message.getWorkQueueName()));
        break;

      case 7: // start
        // A start from another node uses a threshold of 0.
        localStartQueue(_config.getWorkQueue(message.getWorkQueueName()), true, 0);
        break;

      case 8: // notify
        localNotifyExecutor(_config.getWorkQueue(message.getWorkQueueName()));
        break;
      default:
        LOGGER.warn("DWM: Received message that don't know what to do with " + message);
    }
  }

  public WorkQueueExecutor getExecutor(BatchProcessType batchProcessType) {
    WorkQueue workQueue = _config.getWorkQueue(batchProcessType.getCode());
    // Returns null when the type is not a configured queue.
    if (workQueue == null) return null;
    return getLastExecutor(workQueue);
  }

  public WorkQueueExecutor getExecutor(WorkQueue workQueue) {
    return getLastExecutor(workQueue);
  }

  @Nullable
  public WorkQueueExecutor waitSingleExecutor(WorkQueue workQueue, long timeoutInMillis) throws TimeoutException {
    Stopwatch stopwatch = Stopwatch.createStarted();
    synchronized(_executorsByWorkQueue) {
      while(true) {
        List<WorkQueueExecutor> executors = _executorsByWorkQueue.get(workQueue);
        if(executors.isEmpty()) {
          return null;
        }
        if(executors.size() == 1) {
          return executors.get(0);
        }
        // With a 500 ms timeout and 200 ms already elapsed, the next wait is 300 ms. wait releases
        // the monitor, so executorStopped can remove entries meanwhile.
        long remaining = timeoutInMillis - stopwatch.elapsed(TimeUnit.MILLISECONDS);
        if(remaining <= 0) {
          throw new TimeoutException();
        }
        try {
         _executorsByWorkQueue.wait(remaining);
        } catch (InterruptedException e) {
          // The interrupt flag is restored before the interrupt is wrapped in an unchecked
          // exception.
          Thread.currentThread().interrupt();
          throw new RuntimeException("Thread has been interrupted", e);
        }
      }
    }
  }

  public boolean isStarted() {
    return _pollingTimer.get() != null;
  }

  public int getThreadPoolSize() {
    ThreadPoolExecutor tp = _executionService.get();
    if (tp == null) {
      return 0;
    }
    return tp.getPoolSize();
  }

  public int getThreadPoolMaximumSize() {
    ThreadPoolExecutor tp = _executionService.get();
    if (tp == null) {
      return 0;
    }
    return tp.getMaximumPoolSize();
  }

  public int getActiveThreadsCount() {
    ThreadPoolExecutor tp = _executionService.get();
    if (tp == null) {
      return 0;
    }
    return tp.getActiveCount();
  }

  @Override
  public List<ComponentInfo> getComponents(ComponentInfoSearchCriteria criteria) {

    // Only work queue components are reported. Each running executor record becomes one ASSIGNED
    // component.
    if(!criteria.getComponentTypes().contains(ComponentType.WORK_QUEUE)) {
      return Collections.emptyList();
    }

    InstrumentedWorkExecutor[] executors = InstrumentedWorkExecutorInternalMethods.Finder.findRunningExecutors();

    ImmutableList.Builder<ComponentInfo> components = ImmutableList.builder();

    for (InstrumentedWorkExecutor executor : executors) {
      ComponentInfo component = new ComponentInfoBuilder()
          .withType(ComponentType.WORK_QUEUE)
          .withCode(executor.getWorkQueueID().getCode())
        .withName(executor.getWorkQueueID().getDisplayName())
          .withState(ComponentState.ASSIGNED)
          .withServerId(executor.getAppServerName())
          .withStarted(executor.getStartTime())
          .withStopped(executor.getEndTime())
          .build();

      components.add(component);
    }

    return criteria.apply(components.build());
  }

  @Override
  public boolean completeFailedFailover(ComponentType componentType, String uniqueId) {
    // dummy
    return false;
  }

  @Override
  public boolean requestComponentTransfer(ComponentType componentType, String uniqueId, String targetOwner) {
    // dummy
    return false;
  }

  /**
   * Clean up the workers of the failed node
   */
  @Override
  public void nodeFailed(String serverId) {
    LOGGER.info("DWM: Clean up workers on {} node.", serverId);
    // This is the same cleanup start() runs for this server's own ID, applied here to the failed
    // node.
    new WorkQueueCleanupHelper().cleanUp(serverId);
  }

  protected ListenableFuture<List<Service.State>> stopAllQueues() {
    List<ListenableFuture<Service.State>> stopped = new ArrayList<ListenableFuture<Service.State>>();
    for (WorkQueue queue : getConfiguredQueues()){
      stopped.addAll(localStopQueue(queue));
    }
    // The combined future fails if any executor's stop fails.
    return Futures.allAsList(stopped);
  }

  @Override
  public ListenableFuture<Boolean> scheduleShutdown(ShutdownOptions options) {
    InitTab.getInstance().checkRunLevelWriteLockIsHeldByCurrentThread();

    final AtomicReference<ListenableFuture<?>> allQueuesStopped = new AtomicReference<ListenableFuture<?>>();

    // The callback only sets allQueuesStopped if PlannedShutdownState runs it during this call.
    // The value read right after this is null otherwise, and no listener is attached.
    final ListenableFuture<Boolean> readyForShutdown = _plannedShutdown.scheduleShutdown(options, !isStarted(), new Runnable(){
      @Override
      public void run() {
        allQueuesStopped.set(stopAllQueues());
      }
    });

    final ListenableFuture<?> allStoppedFuture = allQueuesStopped.get();

    if (allStoppedFuture != null) {
      // With directExecutor, the listener runs on the thread that completes the last stop future,
      // or immediately if every stop has already completed.
      allStoppedFuture.addListener(new Runnable() {
        @Override
        public void run() {
          // This relies on PlannedShutdownState returning a SettableFuture. Otherwise the cast
          // throws inside the listener.
          SettableFuture<Boolean> v = (SettableFuture<Boolean>) readyForShutdown;
          v.set(true);
        }
      }, MoreExecutors.directExecutor());
    }

    return readyForShutdown;
  }

  @Override
  public void cancelShutdown() {
    InitTab.getInstance().checkRunLevelWriteLockIsHeldByCurrentThread();
    _plannedShutdown.cancelShutdown(new Runnable(){
      @Override
      public void run() {
        // Sync work queue states right away so that stopped work queues restart
        // without waiting for the next scheduled sync.
        ScheduledThreadPoolExecutor utilityPool = _utilityThreadPool.get();
        if (utilityPool != null) {
          utilityPool.submit(new Runnable() {
            @Override
            public void run() {
              syncWorkQueueStates();
            }
          });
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

  /**
   * Get latest created executor for given work queue.
   */
  protected WorkQueueExecutor getLastExecutor(WorkQueue workQueue) {
    // Guava's synchronized multimap uses itself as the mutex, and get returns a live view, so
    // reading it under this lock keeps the list from changing while it is read. Returns null when
    // the queue has no executor.
    synchronized (_executorsByWorkQueue) {
      List<WorkQueueExecutor> executors = _executorsByWorkQueue.get(workQueue);
      if (executors == null || executors.isEmpty()) {
        return null;
      } else {
        return executors.get(executors.size() - 1);
      }
    }
  }

  protected List<WorkQueueExecutor> getExecutors(WorkQueue workQueue) {
    synchronized (_executorsByWorkQueue) {
      List<WorkQueueExecutor> executors = _executorsByWorkQueue.get(workQueue);
      if (executors == null) {
        return ImmutableList.of();
      } else {
        // The copy is taken under the lock, so callers can iterate it without locking and are
        // unaffected by later removals.
        return ImmutableList.copyOf(executors);
      }
    }
  }

  protected List<WorkQueueExecutor> getAllExecutors() {
    synchronized (_executorsByWorkQueue) {
      return ImmutableList.copyOf(_executorsByWorkQueue.values());
    }
  }

  protected void executorStopped(WorkQueueExecutor executor) {
    synchronized (_executorsByWorkQueue) {
      // Removal wakes any thread in waitSingleExecutor so it can recheck the executor count.
      _executorsByWorkQueue.remove(executor.getWorkQueue(), executor);
      _executorsByWorkQueue.notifyAll();
    }

    // notify the current executor of the queue right away instead of waiting for the polling timer
    localNotifyExecutor(executor.getWorkQueue());
  }

  private void reportNotStoppedExecutors() {
    for (WorkQueueExecutor executor : getAllExecutors()) {
      if (!executor.isStopped()) {
        LOGGER.warn("DWM: Executor " + executor.getWorkQueue() +
            " did not stop (" + executor.getNumberOfCurrentWorkers() + " workers are still active). " +
            "This might cause some exceptions.");
      }
    }

  }

  /**
   * Overridable. The default is 30000 ms.
   */
  protected long getStopTimeout() {
    return STOP_TIMEOUT;
  }

  /**
   * Overridable. Used as both the initial delay and the delay between syncs.
   */
  protected long getSyncWorkQueueStateInterval() {
    return SYNC_STATE_INTERVAL;
  }

  private static class WorkQueueThreadPoolThreadFactory implements ThreadFactory {
    /**
     * This counter is static, so each new pool gets the next number: the first pool names its
     * threads WQTP-1-thread-1, WQTP-1-thread-2, and the second pool starts at WQTP-2-thread-1.
     */
    private final static AtomicLong poolNumber = new AtomicLong(1);
    private final ThreadGroup group;
    private final AtomicLong threadNumber = new AtomicLong(1);
    private final String namePrefix;

    WorkQueueThreadPoolThreadFactory() {
      SecurityManager s = System.getSecurityManager();
      group = (s != null) ? s.getThreadGroup() :
          Thread.currentThread().getThreadGroup();
      namePrefix = WORK_QUEUE_THREAD_NAME_PREFIX + poolNumber.getAndIncrement() +
          "-thread-";
    }

    public Thread newThread(Runnable r) {
      Thread t = new Thread(group, r,
          namePrefix + threadNumber.getAndIncrement()
      );
      // Daemon threads do not keep the JVM alive.
      t.setDaemon(true);
      // A new thread inherits its creator's priority, so the priority is reset to normal.
      if (t.getPriority() != Thread.NORM_PRIORITY)
        t.setPriority(Thread.NORM_PRIORITY);
      return t;
    }

  }

}
