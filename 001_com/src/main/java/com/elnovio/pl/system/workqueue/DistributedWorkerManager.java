package com.elnovio.pl.system.workqueue;

import com.elnovio.commons.system.database.CountSQLFunction;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.domain.workqueue.WorkItem;
import com.elnovio.pl.system.cluster.ClusterMessageListener;
import com.elnovio.pl.system.database.DBQueryProcessor;
import com.elnovio.pl.system.dependency.ImInUrData;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;
import com.elnovio.pl.system.workqueue.tl.WorkItemStatusType;

import gw.api.database.IQueryResult;
import gw.api.database.Query;
import gw.api.database.QueryRow;
import gw.api.system.PLConfigParameters;
import gw.api.webservice.maintenanceTools.WorkQueueConfig;
import gw.processes.BatchProcess;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jgroups.Address;
import org.jgroups.ChannelClosedException;
import org.jgroups.ChannelNotConnectedException;

/**
 * Runs this server's WorkerRunners for each work queue. With clustering enabled, start, stop and
 * notify are sent as WorkQueueMessages and applied per server by ClusterListener.
 */
public class DistributedWorkerManager implements Startable, ImInUrData {
  /**
   * Map from WorkQueue to a list of all WorkerRunner instances for that queue on this server
   */
  private final Map<WorkQueue, List<WorkerRunner>> _workersByWorkQueue = new HashMap<WorkQueue, List<WorkerRunner>>();
  /**
   * Next instance number per queue, kept across restarts of that queue. For example, 3 workers get
   * 0, 1 and 2, and a later restart with 2 workers gets 3 and 4. It is reset only by start().
   */
  private final Map<WorkQueue, Integer> _sequenceByWorkQueue = new HashMap<WorkQueue, Integer>();
  private ClusterMessageListener _listener;
  private static final LoggerCategory log = PLLoggerCategory.WORK_QUEUE;
  /**
   * Each new runner is waited on in turn, so starting N instances can block for up to N times this
   * value.
   */
  private static final long STARTUP_TIMEOUT = 30 * 1000;   // 30 seconds
  private static final long STOP_TIMEOUT = 30 * 1000;   // 30 seconds

  // protected so certain methods can be overridden
  protected DistributedWorkerManager() { }

  /**
   * Only registers the manager with PLDependencies; workers are started later by start().
   */
  public static DistributedWorkerManager init() {
    final DistributedWorkerManager manager = new DistributedWorkerManager();
    PLDependencies.setDistributedWorkerManager(manager);

    return manager;
  }

  /**
   * Generate a BatchProcess if the {@code potentialQueueType} is a configured as a work queue, otherwise
   * return null.
   * @param potentialQueueType the BatchProcessType to be checked as to whether it is a work queue.
   * @param args the arguments necessary to construct the appropriate {@link WorkQueueTargetFinder}.
   * @return a batchProcess to write the work items to the work queue.
   */
  public BatchProcess getBatchProcessWriterIfWorkQueue(BatchProcessType potentialQueueType, Object... args){
    // Null means the type is not a configured work queue, and the caller gets null back.
    final WorkQueue workQueue = DistributedWorkerConfig.INSTANCE.getWorkQueueIfQueueType(potentialQueueType);
    if (workQueue == null) {
      return null;
    } else {
      return workQueue.createBatchProcess(args);
    }
  }

  public WorkQueue getWorkQueue(final String queueName) {
    return DistributedWorkerConfig.INSTANCE.getWorkQueue(queueName);
  }
  @Override
  public void start() throws Exception {
    PLLoggerCategory.CONFIG.info("Starting DistributedWorkerManager ...");

    // Paranoid: stop existing workers if start() got called twice
    stop();
    // Cleared only after stop() has stopped and waited on the old runners, so instance numbering
    // starts again at 0.
    _workersByWorkQueue.clear();
    _sequenceByWorkQueue.clear();

	//Clean up any left over worker entries in the database for this server
	WorkerCleanupHelper workerCleanupHelper = new WorkerCleanupHelper();
	// Worker rows left in the database for this server id are removed before any runner of this
	// run starts.
	workerCleanupHelper.cleanUpWorkerInfo(InitTab.getInstance().getEnvironment().getServerId());

    // Registered before any queue starts; stop() unregisters it.
    _listener = new ClusterListener();
    ServerDependencies.getClusterChannel().registerMessageListener(WorkQueueMessage.class, _listener);

    for (final WorkQueue workQueue : DistributedWorkerConfig.INSTANCE.getWorkQueues()) {

      final String queueName = workQueue.getQueueName();
      if (log.isTraceEnabled()) {
        log.trace("DWM: deciding whether to start distributed worker(s) for queue: " + queueName);
      }

      // A null config means the queue is not configured for this server. No runners are created,
      // and getWorkers returns an empty list for it.
      final WorkQueueConfig config = DistributedWorkerConfig.INSTANCE.getWorkerConfig(workQueue);
      if (config != null) {
        startCurrentConfig(workQueue, config);
      } else {
        log.trace("DWM: Did not start distributed worker(s) for queue: "
                + queueName + "; not configured for this server.");
      }

    }

    PLLoggerCategory.CONFIG.info("Finished DistributedWorkerManager.");
  }

  private void localStartQueue(final WorkQueue workQueue) {
    // Re-reads this server's stored config. A null config stops the queue and leaves it stopped,
    // or throws under tests.
    startCurrentConfig(workQueue, DistributedWorkerConfig.INSTANCE.getWorkerConfig(workQueue));
  }

  public void startQueue(final WorkQueue workQueue) {
    // With clustering, nothing starts locally here; this server's workers start only if
    // ClusterListener receives the message.
    if (isClusteringEnabled()){
      // 7: start workers
      sendMessageToCluster(workQueue.getQueueName(), 7);
    } else {
      localStartQueue(workQueue);
    }
  }

  @Override
  public void stop() throws Exception {
    // Stop the local runners of each queue
    final Collection<WorkQueue> workQueues = DistributedWorkerConfig.INSTANCE.getWorkQueues();
    // All queues are signalled first and waited on afterwards, so their shutdowns overlap instead
    // of running one timeout after another.
    for (WorkQueue workQueue : workQueues) {
      localStopQueue(workQueue);
    }
    // Wait for Workers to finish
    for (WorkQueue workQueue : workQueues) {
      waitUntilStopped(workQueue);
    }
    if (_listener != null) {
      ServerDependencies.getClusterChannel().unregisterMessageListener(_listener);
    }
  }

  /**
   * Waits on each runner in turn, each for up to STOP_TIMEOUT.
   */
  public void waitUntilStopped(WorkQueue workQueue) {
    final List<WorkerRunner> runners = getWorkers(workQueue);
    for (WorkerRunner runner : runners) {
      runner.waitUntilStopped(STOP_TIMEOUT);
    }
  }

  public void stopQueue(final WorkQueue workQueue) {
    if (isClusteringEnabled()){
      // 6: stop workers
      sendMessageToCluster(workQueue.getQueueName(), 6);
    } else {
      localStopQueue(workQueue);
    }
  }

  /**
   * Only signals the runners to stop without waiting. They stay listed until startCurrentConfig
   * replaces the list.
   */
  private void localStopQueue(final WorkQueue workQueue) {
    final List<WorkerRunner> runners = getWorkers(workQueue);
    log.trace("DWM stop local workers for queue " + workQueue + " with " + runners.size() + " worker runners");
    for (WorkerRunner runner : runners) {
      runner.stop();
    }
  }

  /**
   * Counts runners that are not suspended. An unknown name throws IllegalArgumentException.
   */
  public int getActiveRunnersCount(final String queueName) {
    final WorkQueue workQueue = getOrThrowIfInvalidQueueName(queueName);
    int count = 0;
    for (WorkerRunner runner : getWorkers(workQueue)) {
      if (!runner.isSuspended()) {
        count++;
      }
    }
    return count;
  }

  public List<WorkerRunner> getWorkers(String queueName) {
    final WorkQueue workQueue = getOrThrowIfInvalidQueueName(queueName);
    return getWorkers(workQueue);
  }

  public List<WorkerRunner> getWorkers(WorkQueue workQueue) {
    final List<WorkerRunner> list = _workersByWorkQueue.get(workQueue);
    // A read-only view, or an empty list for a queue that was never started. A restart puts a new
    // list in the map, so an earlier view keeps showing the old runners.
    return (list == null) ? Collections.<WorkerRunner>emptyList() : Collections.unmodifiableList(list);
  }

  public final Set<String> getQueueNames() {
    return DistributedWorkerConfig.INSTANCE.getQueueNames();
  }

  public WorkQueue[] getConfiguredQueues() {
    final Collection<WorkQueue> workQueues = DistributedWorkerConfig.INSTANCE.getWorkQueues();
    return workQueues.toArray(new WorkQueue[workQueues.size()]);
  }

  /**
   * Stores the config and restarts the queue on this server only; no cluster message is sent.
   */
  public void setAndStartCurrentConfig(String queueName, WorkQueueConfig config) {
    WorkQueue workQueue = setCurrentConfig(queueName, config);
    startCurrentConfig(workQueue, config);
  }

  public WorkQueue setCurrentConfig(String queueName, WorkQueueConfig config) {
    final WorkQueue workQueue = getOrThrowIfInvalidQueueName(queueName);
    DistributedWorkerConfig.INSTANCE.setWorkerConfig(workQueue, config);

    return workQueue;
  }

  /**
   * Locking on the queue keeps two restarts of the same queue from interleaving. Old runners are
   * stopped but not waited on before the new ones start.
   */
  private void startCurrentConfig(WorkQueue workQueue, WorkQueueConfig config) {
    synchronized (workQueue) {
      localStopQueue(workQueue);

      // The old runners stay in the map, stopped.
      if (config == null) {
        if (InitTab.isRunningTests()) {
          throw new IllegalStateException("The queue " + workQueue.getQueueName() +
                  " is not configured. Please use " +
                  "PLDependencies.getDistributedWorkerManager().setAndStartCurrentConfig().");
        }
      } else {
        final List<WorkerRunner> runners = new CopyOnWriteArrayList<WorkerRunner>();
        // The list is in the map before any runner starts, so getWorkers sees runners as they are
        // added.
        _workersByWorkQueue.put(workQueue, runners);
        log.info("Starting " + config.getInstances() + " worker instance(s) for work queue: " + workQueue.getQueueName());
        final DistributedWorker[] workers = createWorkers(workQueue, config.getInstances());

        Integer seqInt = _sequenceByWorkQueue.get(workQueue);
        int seq = seqInt != null ? seqInt : 0;
        for (DistributedWorker worker : workers) {
          final DistributedWorkerController controller = wrapWithController(
              workQueue, worker, config.getBatchSize(),
              DistributedWorkerConfig.INSTANCE.getProgressInterval(workQueue),
              config.getThrottleInterval(), seq++);
          WorkerRunner workerRunner = new WorkerRunner(
              controller,
              config.getMinPollInterval(),
              config.getMaxPollInterval());
          runners.add(workerRunner);
          workerRunner.start();
          workerRunner.waitUntilRunning(STARTUP_TIMEOUT);
        }
        _sequenceByWorkQueue.put(workQueue, seq);
      }
    }
  }

  /**
   * Zero instances gives an empty array; a negative count throws NegativeArraySizeException.
   */
  private DistributedWorker[] createWorkers(WorkQueue workQueue, int instances) {
    final DistributedWorker[] workers = new DistributedWorker[instances];
    for (int i = 0; i < workers.length; i++) {
      workers[i] = workQueue.createWorker();
    }
    return workers;
  }

  /**
   * Method intended to be overriden to wrap the DistributedWorker with some additional behavior.
   * @param workQueue The work queue processing to be performed
   * @param worker The worker doing the actual processing
   * @return A wrapped worker, by default just a regular DistributedWorkerControllerImpl
   */
  protected DistributedWorkerController wrapWithController(WorkQueue workQueue, DistributedWorker worker, int batchSize,
                                                          long progressInterval, long throttleInterval, int instanceNumber){
    return new DistributedWorkerControllerImpl(workQueue, worker, batchSize, progressInterval, throttleInterval, instanceNumber);
  }

  /**
   * Built from the running workers, not from the stored config. Only the instance count and the
   * throttle interval are set, with the interval taken from the first runner or 0 when there are
   * none.
   */
  public WorkQueueConfig getCurrentConfig(String queueName) {
    final WorkQueue workQueue = getOrThrowIfInvalidQueueName(queueName);
    final WorkQueueConfig config = new WorkQueueConfig();
    final List<WorkerRunner> workers = getWorkers(workQueue);
    config.setInstances(workers.size());
    if (workers.size() > 0) {
      config.setThrottleInterval(workers.get(0).getWorkerController().getThrottleInterval());
    } else {
      config.setThrottleInterval(0);
    }
    return config;
  }

  /**
   * Notifies the distributed workers for the given work queue after checking
   * that the queue name is valid.
   *
   * @param queueName the name of the work queue.
   * @throws IllegalArgumentException if the queue is unknown.
   */
  public void notifyWorkersUntrusted(String queueName) {
    // Unlike notifyWorkers(String), an unknown name throws here instead of being logged and
    // ignored.
    getOrThrowIfInvalidQueueName(queueName);

    notifyWorkers(queueName);
  }

  /**
   * Force a wakeup of the specified DistributedWorker instance(s).
   * This method could be called when a side effect has caused new work items
   * to become available (eg status changes from hold to active.)
   * @param queueType the BatchProcessType, defining the work queue.
   */
  public void notifyWorkers(final BatchProcessType queueType) {
    // The type code is the queue name, as in WorkQueue.getQueueName().
    notifyWorkers(queueType.getCode());
  }
  /**
   * Force a wakeup of the specified DistributedWorker instance(s).
   * This method could be called when a side effect has caused new work items
   * to become available (eg status changes from hold to active.)
   * @param queueName the name of the work queue.
   */
  public void notifyWorkers(String queueName) {
    // 8: notify workers
    if (!isValidQueueName(queueName, 8)) {
      // Unknown queue names are logged and ignored, never thrown.
      return;
    }

    final WorkQueue workQueue = DistributedWorkerConfig.INSTANCE.getWorkQueue(queueName);
    if (isClusteringEnabled()){
      sendMessageToCluster(queueName, 8);
    } else {
      localNotifyWorkers(workQueue);
    }
  }

  private boolean isClusteringEnabled() {
    return PLConfigParameters.ClusteringEnabled.getValue();
  }

  private void localNotifyWorkers(final WorkQueue workQueue) {
    final List<WorkerRunner> workerRunners = getWorkers(workQueue);
    log.trace("DWM notifying local workers for queue " + workQueue.getQueueName() + " with "
        + workerRunners.size() + " worker runners");
    for (WorkerRunner workerRunner : workerRunners) {
      workerRunner.notifyWorker();
    }
  }

  /**
   * Channel failures are only logged; the caller gets no signal that the message was not sent.
   */
  private void sendMessageToCluster(final String queueName, final int type) {
    if (log.isTraceEnabled()) {
      log.trace("DWM sending message " + WorkQueueMessage.typeToName(type) + " for queue " + queueName);
    }
    final WorkQueueMessage message = new WorkQueueMessage(queueName, type);
    try {
      log.info("Sending message: " + queueName + ", " + WorkQueueMessage.typeToName(type));
      ServerDependencies.getClusterChannel().sendMessage(message);
    } catch (ChannelClosedException e) {
      log.error("Failed to " + WorkQueueMessage.typeToName(type) + " distributed workers " + queueName + ".", e);
    } catch (ChannelNotConnectedException e) {
      log.error("Failed to " + WorkQueueMessage.typeToName(type) + " distributed workers " + queueName + ".", e);
    }
  }

  /**
   * The type is used only for the log text.
   */
  private boolean isValidQueueName(String queueName, int type) {
    if (log.isTraceEnabled()) {
      log.trace("DWM " + WorkQueueMessage.typeToName(type) + " for queue " + queueName);
    }
    if (DistributedWorkerConfig.INSTANCE.getWorkQueue(queueName) == null) {
      log.warn("DWM: queue " + queueName + " not found; ignoring " + WorkQueueMessage.typeToName(type) + ".");
      return false;
    } else {
      return true;
    }
  }

  public WorkQueue getOrThrowIfInvalidQueueName(String queueName) {
    final WorkQueue workQueue = DistributedWorkerConfig.INSTANCE.getWorkQueue(queueName);
    if (workQueue == null) {
      throw new IllegalArgumentException("Unknown queue " + queueName);
    }
    return workQueue;
  }

  /**
   * Returns a total count of the {@code WorkItem}s that are not in the terminal states (error or complete).
   * This is a total count of {@code AVAILABLE} and {@code CHECKEDOUT} WorkItems.
   *
   * Note:  This is not in a transaction, so it is possible that the items in the system are being processed while
   * calculating the count.  As a result it may not be a perfectly correct number.
   *
   * @param queueName The work queue
   * @return the number of active WorkItems on the queue.
   */
  public int getNumberActiveWorkItems(final String queueName) {
    final Map<WorkItemStatusType, Integer> map = getWorkItemStatusCounts(queueName);
    // Neither get() returns null, because getWorkItemStatusCounts adds every status with a count
    // of 0; a null here would throw on unboxing.
    return map.get(WorkItemStatusType.TC_AVAILABLE.get()) + map.get(WorkItemStatusType.TC_CHECKEDOUT.get());
  }

  /**
   * Returns a Map of Status to Count.  The counts are read with a single query grouped by status;
   * statuses without any work items are added with a count of zero.
   *
   * Note:  Please see note {@link #getNumberActiveWorkItems(String)} for caveat on the transaction boundary.
   * @param queueName the work queue
   * @return a count of WorkItems on the queue, keyed by status.
   */
  public Map<WorkItemStatusType, Integer> getWorkItemStatusCounts(final String queueName) {
    final WorkQueue queue = getOrThrowIfInvalidQueueName(queueName);
    // The queue type filter is added only for StandardWorkItem; other work item types are counted
    // across their whole table.
    final Query query = queue.createQuery(queue.getWorkItemType());

    final DBQueryProcessor processor = (DBQueryProcessor) query.select();
    final IQueryResult result = processor.select(
            new QueryColumnBeanPath(WorkItem.STATUS_DYNPROP.get(queue.getWorkItemType())),
            new QueryColumnBeanPath(new CountSQLFunction(WorkItem.STATUS_DYNPROP.get(queue.getWorkItemType())),
                                                        "count"));

    final Map<WorkItemStatusType, Integer> map = new HashMap<WorkItemStatusType, Integer>();
    for (final Iterator itr = result.iterator(0); itr.hasNext();) {
      final QueryRow row = (QueryRow) itr.next();
      final WorkItemStatusType status = (WorkItemStatusType) row.getColumn(0);
      final Integer count = (Integer) row.getColumn(1);
      map.put(status, count);
    }
    // Statuses missing from the query result get 0, so every status key is present.
    for (WorkItemStatusType type: WorkItemStatusType.TYPE.get().getTypeKeys(true)){
      if (!map.containsKey(type)){
        map.put(type, 0);
      }
    }
    return map;
  }

  private class ClusterListener implements ClusterMessageListener {
    @Override
    public void receive(Object object, Address source) {
      // The cast relies on this listener being registered for WorkQueueMessage only.
      final WorkQueueMessage message = (WorkQueueMessage) object;

      log.trace("DWM received WorkQueueMessage to " + WorkQueueMessage.typeToName(message.getMessageType())
              + " local workers for queue " + message.getWorkQueueName() + " from source " + source);

      if (!isValidQueueName(message.getWorkQueueName(), message.getMessageType())) {
        return;
      }

      switch (message.getMessageType()) {
        case 6: { // stop workers
          localStopQueue(DistributedWorkerConfig.INSTANCE.getWorkQueue(message.getWorkQueueName()));
          break;
        }
        case 7: { // start workers
          localStartQueue(DistributedWorkerConfig.INSTANCE.getWorkQueue(message.getWorkQueueName()));
          break;
        }
        case 8: { // notify workers
          localNotifyWorkers(DistributedWorkerConfig.INSTANCE.getWorkQueue(message.getWorkQueueName()));
          break;
        }
        // Any type other than 6, 7 or 8 is only logged.
        default: {
          log.warn("DWM received message that don't know what to do with " + message);
        }
      }
    }
  }

}
