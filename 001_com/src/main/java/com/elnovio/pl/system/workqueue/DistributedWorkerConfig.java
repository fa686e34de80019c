package com.elnovio.pl.system.workqueue;

import com.elnovio.commons.product.GWProduct;
import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.domain.archiving.ArchiveWorkQueue;
import com.elnovio.pl.domain.workqueue.StandardWorkItem;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.service.GWEnvironment;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;
import com.elnovio.pl.system.workqueue.config.WorkQueueConfigFile;
import com.elnovio.pl.system.workqueue.config.WorkQueueConfigXmlNode;
import com.elnovio.pl.system.workqueue.config.WorkerConfigXmlNode;

import gw.api.webservice.maintenanceTools.WorkQueueConfig;
import gw.entity.IEntityType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Configuration for work queues and their distributed workers.
 * <p/>
 * Instances are local to each server
 */
public final class DistributedWorkerConfig implements Startable {
  /**
   * Logger for work queue messages
   */
  private final static LoggerCategory log = PLLoggerCategory.WORK_QUEUE;

  /**
   * INSTANCE is declared below but is initialised when the class loads, so it is never null here.
   */
  public static void init() {
    PLDependencies.setDistributedWorkerConfig(INSTANCE);
  }

  // instance of this
  protected final static DistributedWorkerConfig INSTANCE = new DistributedWorkerConfig();

  // maps work queue name (string) to a WorkQueue
  private final Map<String, WorkQueue> _workQueuesByName = new HashMap<String, WorkQueue>();

  // maps work queue to the progress interval
  private final Map<WorkQueue, Long> _progressIntervalByWorkQueue = new HashMap<WorkQueue, Long>();

  private final Map<WorkQueue, Boolean> _logRetryableCDCEsAtDebugLevelByWorkQueue = new HashMap<WorkQueue, Boolean>();

  // maps work queue to its worker config
  private final Map<WorkQueue, WorkQueueConfig> _workerConfigByWorkQueue = new HashMap<WorkQueue, WorkQueueConfig>();

  /**
   * The only instance is INSTANCE; all state lives in it and is shared by every caller.
   */
  private DistributedWorkerConfig() {// SUPPRESS CHECKSTYLE this is a private no-op constructor to make this a singleton
  }

  /**
   * This is the live key set of the map, so it changes when start() runs again and removing from
   * it removes the queue.
   */
  protected Set<String> getQueueNames() {
    return _workQueuesByName.keySet();
  }

  /**
   * The view is read-only but still live, so it reflects later changes made by start().
   */
  protected Collection<WorkQueue> getWorkQueues() {
    return Collections.unmodifiableCollection(_workQueuesByName.values());
  }

  /**
   * Returns null when no queue is defined under the type's code.
   */
  protected WorkQueue getWorkQueueIfQueueType(final BatchProcessType potentialQueueType) {
    return _workQueuesByName.get(potentialQueueType.getCode());
  }

  protected WorkQueue getWorkQueue(final String queueName) {
    return _workQueuesByName.get(queueName);
  }

  protected WorkQueue defineWorkQueue(final WorkQueueConfigXmlNode workQueueConfig)
      throws ClassNotFoundException, IllegalAccessException, InstantiationException {

    // create an instance of the work queue's class so that we can get information about the work queue such as its work item's entity type
    final Class<WorkQueue> workQueueClass = (Class<WorkQueue>) Class.forName(workQueueConfig.getWorkQueueClass());
    // The class needs an accessible no-argument constructor, or this throws and start() fails.
    final WorkQueue workQueueSingleton = workQueueClass.newInstance();

    // complain if archive workqueue is defined and archiving is disabled
    if (workQueueClass.equals(ArchiveWorkQueue.class) && !PLDependencies.getArchiveOverlord().isArchivingEnabled()) {
      // This only warns; the queue is still defined.
      PLLoggerCategory.ARCHIVING.warn("Work queue " + workQueueClass.getSimpleName() + " is defined but archiving is not enabled.");
    }

    // save the work queue object so we can look it up by a string
    final String workQueueName = workQueueSingleton.getQueueName();
    // A later definition with the same queue name replaces the earlier one in this lookup.
    _workQueuesByName.put(workQueueName, workQueueSingleton);


    _progressIntervalByWorkQueue.put(workQueueSingleton, workQueueConfig.getProgressInterval());

    _logRetryableCDCEsAtDebugLevelByWorkQueue.put(workQueueSingleton, workQueueConfig.getLogRetryableCDCEsAtDebugLevel());

    return workQueueSingleton;
  }

  protected Long getProgressInterval(final WorkQueue workQueue) {
    return _progressIntervalByWorkQueue.get(workQueue);
  }

  protected Boolean getLogRetryableCDCEsAtDebugLevel(final WorkQueue workQueue) {
    return _logRetryableCDCEsAtDebugLevelByWorkQueue.get(workQueue);
  }

  /**
   * Null when no worker entry matched this server, which means no workers run here for the queue.
   */
  protected WorkQueueConfig getWorkerConfig(final WorkQueue workQueue) {
    return _workerConfigByWorkQueue.get(workQueue);
  }

  protected void setWorkerConfig(final WorkQueue workQueue, final WorkQueueConfig config) {
    _workerConfigByWorkQueue.put(workQueue, config);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void start() throws Exception {
    // define temp set
    final Set<IEntityType> workItemTypes = new HashSet<IEntityType>();

    _workQueuesByName.clear();
    _progressIntervalByWorkQueue.clear();
    _workerConfigByWorkQueue.clear();

    final File configFile = PLConfigResourceKeys.WORK_QUEUE_CONFIG_FILE.getFile();
    PLLoggerCategory.CONFIG.info("DistributedWorkerConfig parsing of " + configFile);
    // Without a config file no queues are defined and every lookup returns null.
    if (configFile.exists()) {
      final WorkQueueConfigFile workQueueConfigFile = WorkQueueConfigFile.load(configFile);
      final List<WorkQueueConfigXmlNode> workQueueConfigXmlNodes = workQueueConfigFile.getWorkQueues();
      for (final WorkQueueConfigXmlNode workQueueConfigXmlNode : workQueueConfigXmlNodes) {
        final WorkQueue workQueueSingleton = defineWorkQueue(workQueueConfigXmlNode);

        // Work item types must be unique across work queues, except on PX and for StandardWorkItem.
        final IEntityType workItemType = workQueueSingleton.getWorkItemType();
        // check whether the work item types are unique
        if (!InitTab.getInstance().getProduct().equals(GWProduct.PX) &&
            !StandardWorkItem.TYPE.get().equals(workItemType)) {
          // Here add() returns false on a duplicate type, which makes start() fail. Queues defined
          // before this point stay registered.
          if (!workItemTypes.add(workItemType)) {
            throw new IllegalArgumentException("Two work queues cannot use the same work item type at runtime: " + workItemType.getDisplayName());
          }
        }

        final String queueName = workQueueSingleton.getQueueName();

        //Get worker config here.
        if (log.isTraceEnabled()) {
          log.trace("DWM: deciding whether to start distributed worker(s) for queue: " + queueName);
        }

        //Get Worker config for the current environment.
        final List<WorkerConfigXmlNode> workers = getWorkersForEnv(queueName, workQueueConfigXmlNode);

        //Second match means multiple configs for the same queue/server
        final WorkerConfigXmlNode worker = getMatchingWorkerConfig(workers, queueName);
        if (worker != null) {
          final WorkQueueConfig config = buildWorkQueueConfig(worker);
          setWorkerConfig(workQueueSingleton, config);
        } else {
          // No worker config is stored, so getWorkerConfig returns null for this queue.
          log.trace("DWM: Did not start distributed worker(s) for queue: " + queueName
              + "; not configured for this server.");
        }
      }
    }
  }

  /**
   * Return the worker config that matches the current server, by the server id or the batch server flag.
   */
  WorkerConfigXmlNode getMatchingWorkerConfig(final List<WorkerConfigXmlNode> workerConfigs, final String queueName) {
    // get environment information
    final GWEnvironment environment = InitTab.getInstance().getEnvironment();
    return getMatchingWorkerConfig(workerConfigs, queueName, environment.isBatchServer(), environment.getServerId());
  }

  /**
   * An entry with no server matches only when batchServer is true. An entry with a server matches
   * only when it equals serverId. Only the first match is used. For example, on batch server "s1",
   * entries [no server, "s1"] both match, the no-server entry is returned and a warning is logged.
   */
  WorkerConfigXmlNode getMatchingWorkerConfig(final List<WorkerConfigXmlNode> workers, final String queueName, final boolean batchServer, final String serverId) {
    WorkerConfigXmlNode match = null;

    for (final WorkerConfigXmlNode worker : workers) {
      boolean found = false;
      //If no server id is set in config then it's a batch worker
      if (worker.getServer() == null) {
        //A batch worker entry matches only on the batch server
        if (batchServer) {
          found = true;
        }
      } else if (worker.getServer().equals(serverId)) {
        found = true;
      }
      if (found) {
        if (match == null) {
          match = worker;
        } else {
          // Second match means multiple configs for the same queue/server or multiple batch worker sections.  In either case, use first match
          log.warn("Found multiple matching distributed worker definitions in config.xml for queue: " + queueName
              + " for server: " + serverId + ".  Using first match.");
        }
      }
    }
    return match;
  }

  /**
   * Converts the worker XML node to a WorkQueueConfig.
   */
  private WorkQueueConfig buildWorkQueueConfig(final WorkerConfigXmlNode worker) {
    final WorkQueueConfig config = new WorkQueueConfig();
    config.setInstances(worker.getInstances());
    config.setThrottleInterval(worker.getThrottleInterval());
    config.setBatchSize(worker.getBatchSize());
    config.setMinPollInterval(worker.getMinPollInterval());
    config.setMaxPollInterval(worker.getMaxPollInterval());
    return config;
  }

  List<WorkerConfigXmlNode> getWorkersForEnv(final String workQueueName, final WorkQueueConfigXmlNode workQueueConfig) {
    return getWorkerConfigsForEnv(workQueueName, workQueueConfig, InitTab.getInstance().getEnvironment().getEnv());
  }

  /**
   * Return all the worker config nodes matching the given environment. If
   * there are no matches, then return the default worker configuration.
   *
   * @param workQueueName  the work queue name
   * @param workQueueConfig The root xml node containing all worker configurations
   * @param env            the environment to match
   * @return List<WorkerConfigXmlNode> the matching worker nodes
   */
  List<WorkerConfigXmlNode> getWorkerConfigsForEnv(final String workQueueName, final WorkQueueConfigXmlNode workQueueConfig, final String env) {
    // Entries are kept in config order, and getMatchingWorkerConfig relies on that order.
    final List<WorkerConfigXmlNode> retVal = new ArrayList<WorkerConfigXmlNode>();

    final List<WorkerConfigXmlNode> workerConfigs = workQueueConfig.getWorkers();

    for (final WorkerConfigXmlNode workerConfig : workerConfigs) {
      // An entry with no env applies to every environment. Otherwise the env must equal this one
      // exactly.
      if ((workerConfig.getEnv() == null) || (workerConfig.getEnv().equals(env))) {
        retVal.add(workerConfig);
      }
    }
    if (retVal.size() == 0) {
      log.warn("Failed to find any worker definition in config.xml for queue: "
          + workQueueName + " and environment " + env + ".  Using default settings (one worker on batch server).");
      // The result is never empty, so a queue with no matching entry still gets a default worker
      // node.
      retVal.add(new WorkerConfigXmlNode());
    }

    return retVal;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void stop() throws Exception {
  }
}
