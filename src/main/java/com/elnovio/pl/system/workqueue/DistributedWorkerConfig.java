/*
 * Loads work queue definitions from the main work-queue XML file and any override files,
 * instantiates each queue class, and records runtime settings chosen for the current server and
 * environment. start() clears the maps and loads the files. parseWorkQueueConfig then merges queue
 * nodes keyed by queue class, builds a WorkQueue and a WorkQueueConfig for each, and collects the
 * queues whose instance count is positive. The shared INSTANCE is registered through init().
 * Readers use the synchronized maps and the volatile fields, which stay empty until start() has
 * run against an existing file.
 */
package com.elnovio.pl.system.workqueue;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.domain.archiving.ArchiveWorkQueue;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.Version;
import com.elnovio.pl.system.service.GWEnvironment;
import com.elnovio.pl.system.workqueue.config.WorkQueueConfig;
import com.elnovio.pl.system.workqueue.config.WorkQueueConfigBuilder;
import com.elnovio.pl.system.workqueue.config.WorkQueueConfigFile;
import com.elnovio.pl.system.workqueue.config.WorkQueueConfigXmlNode;
import com.elnovio.pl.system.workqueue.config.WorkerConfigXmlNode;

import entity.StandardWorkItem;

import gw.api.archiving.ArchivingLogger;
import gw.api.system.PLConfigParameters;
import gw.api.util.ArrayUtil;
import gw.config.CommonServices;
import gw.entity.IEntityType;
import gw.fs.IFile;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

/**
 * Holds the work queues and their configuration loaded from work-queue.xml and its override files.
 */
public class DistributedWorkerConfig implements Startable {

  // A logger specifically for DistributedWorkerManager-related events.
  private static final Logger log = PLLoggerCategory.WORK_QUEUE;

  /**
   * The shared instance; the constructor is package-private, so code outside this package reaches
   * the object through this field or PLDependencies.
   */
  protected static final DistributedWorkerConfig INSTANCE = new DistributedWorkerConfig();

  public static void init() {
    // Only registers the instance; no configuration is read until start() is called.
    PLDependencies.setDistributedWorkerConfig(INSTANCE);
  }

  /**
   * Read from the main file on each parse. Worker nodes that name no server are matched against
   * this spec.
   */
  private volatile String _defaultServer;
  /**
   * Keyed by the queue name the instantiated WorkQueue reports, in merged configuration order.
   */
  private final Map<String, WorkQueue> _queues = Collections.synchronizedMap(new LinkedHashMap<String, WorkQueue>());
  /**
   * Keyed by the queue type code, not by queue name; see setWorkerConfig in parseWorkQueueConfig.
   */
  private final Map<String, WorkQueueConfig> _configs = Collections.synchronizedMap(new LinkedHashMap<String, WorkQueueConfig>());
  /**
   * Replaced in one assignment at the end of a parse, so readers see either the previous set or
   * the finished new one, never a half-built set.
   */
  private volatile ImmutableSet<WorkQueue> _workQueuesWithWorkersInConfig = ImmutableSet.of();

  /**
   * Use {@link #INSTANCE} instead.
   */
  DistributedWorkerConfig() {
  }

  /**
   * Returns the live key view of a synchronized map; under the Collections.synchronizedMap
   * contract, callers that iterate it must synchronize on the map.
   */
  protected Set<String> getQueueNames() {
    return _configs.keySet();
  }

  public Collection<WorkQueue> getWorkQueues() {
    return _queues.values();
  }

  /**
   * Instantiates and returns a work queue of type <code>workQueueClass</code>.
   * <code>workQueueClass</code> must have a no-argument constructor.
   */
  protected WorkQueue instantiateWorkQueue(String workQueueClass)
      throws ClassNotFoundException, IllegalAccessException, InstantiationException {
    WorkQueue result;
    // Resolves the class by name through the TypeSystem and calls its no-argument constructor. Any
    // failure, including a missing type, a missing constructor or a failed cast, is wrapped in a
    // RuntimeException.
    try {
      IType iType = TypeSystem.getByFullName(workQueueClass);
      result = (WorkQueue) iType.getTypeInfo().getConstructor(new IType[0]).getConstructor().newInstance();
    } catch (Throwable t) {
      throw new RuntimeException("Cannot instantiate work queue class " + workQueueClass, t);
    }
    return result;
  }

  public WorkQueueConfig getWorkerConfig(String workQueue) {
    return _configs.get(workQueue);
  }

  protected void setWorkerConfig(String workQueue, WorkQueueConfig config) {
    // Rejecting null means a null from getWorkerConfig always signals that no configuration was
    // stored for that key.
    if (config == null) {
      throw new IllegalArgumentException("WorkQueueConfig must be not null");
    }
    _configs.put(workQueue, config);
  }

  protected WorkQueue getWorkQueue(String queueName) {
    return _queues.get(queueName);
  }

  @Override
  public void start() throws Exception {
    // Clearing first lets start() run again: queues dropped from the files disappear instead of
    // lingering.
    _queues.clear();
    _configs.clear();

    IFile configFile = getConfigFile();
    // With no file, only an error is logged and both maps stay empty.
    if (configFile == null) {
      PLLoggerCategory.CONFIG.error("Cannot find any work-queue.xml file. No work queue config is loaded.");
    } else {
      // A config file that does not exist is skipped without a log entry.
      if (configFile.exists()) {
        WorkQueueConfigFile workQueueConfigFile = loadWorkQueueConfigFile(configFile);
        List<WorkQueueConfigFile> workQueueOverridesList = new ArrayList<>();
        // Overrides arrive in reverse of their configured order. A later file replaces earlier
        // entries, so the first-listed override has the final say.
        for (IFile overrideFile : getConfigOverrideFiles()) {
          WorkQueueConfigFile workQueueOverride = loadWorkQueueConfigFile(overrideFile);
          // Override files that do not exist come back as null and are dropped.
          if (workQueueOverride != null) {
            workQueueOverridesList.add(workQueueOverride);
          }
        }
        parseWorkQueueConfig(workQueueConfigFile, workQueueOverridesList.toArray(new WorkQueueConfigFile[workQueueOverridesList.size()]));
      }
    }
  }

  /**
   * Returns null when the file does not exist, so callers must check.
   */
  private WorkQueueConfigFile loadWorkQueueConfigFile(IFile iFile) {
    WorkQueueConfigFile workQueueConfigFile = null;
    if (iFile.exists()) {
      PLLoggerCategory.CONFIG.info("DistributedWorkerConfig parsing of " + iFile);
      workQueueConfigFile = WorkQueueConfigFile.load(iFile);
    }
    return workQueueConfigFile;
  }

  IFile getConfigFile() {
    return CommonServices.getFileSystem().getIFile(PLConfigResourceKeys.WORK_QUEUE_CONFIG_FILE.getFile());
  }

  /**
   * Returns the files configured by PLConfigResourceKeys.WORK_QUEUE_CONFIG_OVERRIDE_FILE as IFiles,
   * in reverse order of how they appear in the list.
   */
  IFile[] getConfigOverrideFiles() {
    // Reversal example: a configured list [A, B] is processed as B then A, so A's queue nodes
    // replace B's for the same class.
    File[] overrideFiles = ArrayUtil.reverse(PLConfigResourceKeys.WORK_QUEUE_CONFIG_OVERRIDE_FILE.getFiles());
    return Arrays.stream(overrideFiles)
        .map( (File file) -> CommonServices.getFileSystem().getIFile(file))
        .toArray(IFile[]::new);
  }

  void parseWorkQueueConfig(WorkQueueConfigFile workQueueConfigFile, WorkQueueConfigFile... workQueueOverrides)
      throws ClassNotFoundException, IllegalAccessException, InstantiationException {
    // The builder keeps insertion order, so the resulting set follows merged queue order.
    ImmutableSet.Builder<WorkQueue> workQueuesWithWorkers = new ImmutableSet.Builder<WorkQueue>();
    Set<IEntityType> workItemTypes = new HashSet<IEntityType>();

    // Only the main file supplies the default server; override files cannot change it.
    this._defaultServer = workQueueConfigFile.getDefaultServer();

    List<WorkQueueConfigXmlNode> workQueueXmlNodes = composeWorkQueueConfigs(workQueueConfigFile, workQueueOverrides);

    for (WorkQueueConfigXmlNode workQueueXmlNode: workQueueXmlNodes) {
      // A non-blank overrideClass is what gets instantiated. The merge key stays the original
      // workQueueClass.
      String workQueueClass = StringUtils.isBlank(workQueueXmlNode.getOverrideClass()) ? workQueueXmlNode.getWorkQueueClass() : workQueueXmlNode.getOverrideClass();
      WorkQueue workQueue = instantiateWorkQueue(workQueueClass);
      // If two classes report the same queue name, the later one replaces the earlier one in
      // _queues.
      _queues.put(workQueue.getQueueName(), workQueue);

      // This only warns; the archive queue is still registered and configured.
      if ((workQueue instanceof ArchiveWorkQueue) && !PLDependencies.getArchiveOverlord().isArchivingEnabled()) {
        ArchivingLogger.warn("Work queue " + workQueue.getClass() + " is defined but archiving is not enabled.");
      }

      IEntityType workItemType = workQueue.getWorkItemType();
      // Outside the "px" app code, each work item type other than StandardWorkItem may back only
      // one queue. Set.add returns false on the second sighting, and the parse aborts with queues
      // already added to _queues.
      if (!Version.getAppCode().equals("px") &&
          !StandardWorkItem.TYPE.get().equals(workItemType) &&
          !workItemTypes.add(workItemType)) {
        throw new IllegalArgumentException("Two work queues cannot use the same work item type at runtime: " +
            workItemType.getDisplayName());
      }
      String queueName = workQueue.getQueueName();

      if (log.isTraceEnabled()) {
        log.trace("DWM: deciding whether to start distributed worker(s) for queue: " + queueName);
      }
      // Returns null when no worker node matches this server, which leads to a zero-instance
      // config below.
      WorkerConfigXmlNode workerXmlNode = getMatchingWorkerConfig(workQueueXmlNode.getWorkers(), queueName, _defaultServer);
      WorkQueueConfig config = buildWorkQueueConfig(workQueueXmlNode, workerXmlNode);
      // Stored under the queue type code, so lookups by name only succeed where the name and code
      // coincide.
      setWorkerConfig(workQueue.getQueueType().getCode(), config);

      // work queues with a positive instance count are the ones we need to manage workers for
      if (config.getInstances() > 0) {
        workQueuesWithWorkers.add(workQueue);
      }
      else {
        log.trace("DWM: Did not start distributed worker(s) for queue: " + queueName + "; not configured for this server.");
      }
    }

    // Published only after every queue parsed; an exception earlier leaves the previous set in
    // place.
    _workQueuesWithWorkersInConfig = workQueuesWithWorkers.build();
  }

  private List<WorkQueueConfigXmlNode> composeWorkQueueConfigs(WorkQueueConfigFile workQueueConfigFile, WorkQueueConfigFile... workQueueOverrides) {
    // The LinkedHashMap keeps a key's first position when its value is replaced. Overridden queues
    // therefore stay in main-file order, and queues that exist only in overrides are appended.
    Map<String, WorkQueueConfigXmlNode> configs = addQueuesToMap(workQueueConfigFile.getWorkQueues());
    for (WorkQueueConfigFile overrideFile: workQueueOverrides) {
      configs = addQueuesToMap(overrideFile.getWorkQueues(), configs);
    }

    // Rejects an overrideClass that is itself a merged workQueueClass key. Example: queue X with
    // overrideClass Y, where Y is also configured as a queue, throws. An override equal to its own
    // class only warns.
    Set<String> workQueueClassSet = configs.keySet();
    for (Map.Entry<String, WorkQueueConfigXmlNode> configsEntry: configs.entrySet()) {
      if (workQueueClassSet.contains(configsEntry.getValue().getOverrideClass())) {
        if (configsEntry.getValue().getOverrideClass().equals(configsEntry.getValue().getWorkQueueClass())) {
          PLLoggerCategory.CONFIG.warn(String.format(
              "The overrideClass (%s) is the same as the workQueueClass of this workqueue in the work-queue-override.xml",
              configsEntry.getValue().getOverrideClass()));
          // This is poor config but not disastrous
        } else {
          throw new RuntimeException(String.format(
              "One of the work-queue-override.xml files is mis-configured. The overrideClass (%s) is used in other workqueue as workQueueClass",
              configsEntry.getValue().getOverrideClass()));
        }
      }
    }

    // Copied so the caller gets an independent list in merged order.
    return new ArrayList<>(configs.values());
  }

  private Map<String, WorkQueueConfigXmlNode> addQueuesToMap(List<WorkQueueConfigXmlNode> workQueues) {
    return addQueuesToMap(workQueues, new LinkedHashMap<String, WorkQueueConfigXmlNode>());
  }

  private Map<String, WorkQueueConfigXmlNode> addQueuesToMap(List<WorkQueueConfigXmlNode> workQueues, Map<String, WorkQueueConfigXmlNode> configs) {
    for (WorkQueueConfigXmlNode node: workQueues) {
      // Within one list, a later node with the same class replaces the earlier one.
      configs.put(node.getWorkQueueClass(), node);
    }
    return configs;
  }

  public ImmutableSet<WorkQueue> getWorkQueuesWithWorkersInConfig() {
    return _workQueuesWithWorkersInConfig;
  }

  WorkerConfigXmlNode getMatchingWorkerConfig(List<WorkerConfigXmlNode> workerConfigs, String queueName, String defaultServerSpec) {
    List<WorkerConfigXmlNode> matchedConfigs = getWorkerConfigXmlNodes(workerConfigs, queueName, defaultServerSpec);
    return firstMatchingConfig(queueName, matchedConfigs);
  }

  /**
   * Gets the WorkerConfigXmlNode objects that match this server's environment and server
   */
  List<WorkerConfigXmlNode> getWorkerConfigXmlNodes(List<WorkerConfigXmlNode> workerConfigs, String queueName, String defaultServerSpec) {
    // Sorts matching worker nodes into three specificity tiers. Tier 2 has both server and env
    // set, tier 1 has exactly one set, and tier 0 has neither.
    GWEnvironment environment = PLDependencies.getEnvironment();
    List<WorkerConfigXmlNode> matchedConfigs0 = new ArrayList<WorkerConfigXmlNode>();
    List<WorkerConfigXmlNode> matchedConfigs1 = new ArrayList<WorkerConfigXmlNode>();
    List<WorkerConfigXmlNode> matchedConfigs2 = new ArrayList<WorkerConfigXmlNode>();

    for (WorkerConfigXmlNode worker: workerConfigs) {
      // For matching, a node without a server uses the default spec. The tier is still decided by
      // the node's own server attribute.
      String server = worker.getServer() != null ? worker.getServer() : defaultServerSpec;
      if (environment.matches(server, worker.getEnv())) {
        log.trace("DWM: Matched configuration with env={} and srv={} for queue {}", worker.getEnv(), worker.getServer(), queueName);
        if (worker.getServer() != null && worker.getEnv() != null) {
          matchedConfigs2.add(worker);
        } else if (worker.getServer() == null && worker.getEnv() == null) {
          matchedConfigs0.add(worker);
        } else {
          matchedConfigs1.add(worker);
        }
      }
    }
    // Stays an empty immutable list when no node matches.
    List<WorkerConfigXmlNode> matchedConfigs = ImmutableList.of();
    // The most specific non-empty tier wins. Example: matching nodes {env=prod} and {} return only
    // [{env=prod}], even though the bare node also matched.
    if (!matchedConfigs2.isEmpty()) {
      matchedConfigs = matchedConfigs2;
    } else if (!matchedConfigs1.isEmpty()) {
      matchedConfigs = matchedConfigs1;
    } else if (!matchedConfigs0.isEmpty()) {
      matchedConfigs = matchedConfigs0;
    }
    return matchedConfigs;
  }

  private WorkerConfigXmlNode firstMatchingConfig(String queueName, List<WorkerConfigXmlNode> matchedConfigs) {
    if (matchedConfigs.isEmpty()) {
      return null;
    } else {
      // Ties inside the chosen tier are resolved by document order, with a warning.
      if (matchedConfigs.size() > 1) {
        log.warn("Found multiple matching distributed worker definitions in work-queue.xml for queue: " + queueName + " for server " + PLDependencies.getEnvironment() +
            ".  Using the first match.");
      }
      return matchedConfigs.get(0);
    }
  }

  private WorkQueueConfig buildWorkQueueConfig(WorkQueueConfigXmlNode workQueueXmlNode, WorkerConfigXmlNode workerXmlNode) {
    WorkQueueConfigBuilder builder = new WorkQueueConfigBuilder();
    // Without a matching worker, instances is 0, so the queue is not counted among queues with
    // workers. Batch size and the intervals keep the builder's defaults.
    if (workerXmlNode == null) {
      builder.withInstances(0);
    }
    else {
      builder .withInstances(workerXmlNode.getInstances())
              .withBatchSize(workerXmlNode.getBatchSize())
              .withMaxPollInterval(workerXmlNode.getMaxPollInterval())
              .withThrottleInterval(workerXmlNode.getThrottleInterval());
    }
    // Queue-level settings come from the queue node whether or not a worker matched. The retry
    // limit falls back to the WorkItemRetryLimit parameter when the node leaves it null, and the
    // cache stale delay always comes from WorkItemCacheStaleDelay.
    return builder
            .withProgressInterval(workQueueXmlNode.getProgressInterval())
            .withLogRetryableCDCEsAtDebugLevel(workQueueXmlNode.getLogRetryableCDCEsAtDebugLevel())
            .withRetryInterval(workQueueXmlNode.getRetryInterval())
            .withRetryLimit(workQueueXmlNode.getRetryLimit() != null ? workQueueXmlNode.getRetryLimit() : PLConfigParameters.WorkItemRetryLimit.getValue())
            .withCacheStaleDelay(PLConfigParameters.WorkItemCacheStaleDelay.getValue().intValue())
            .withBlockWorkersWhenWriterActive(workQueueXmlNode.getBlockWorkersWhenWriterActive())
            .build();
  }

  /**
   * Stopping keeps all loaded state; only start() replaces it.
   */
  @Override
  public void stop() throws Exception {

  }

  public String getDefaultServer() {
    return _defaultServer;
  }

  /**
   * Rebuilds a queue node from runtime state, using name as the key into both maps; it returns
   * null if either lookup fails. The result holds a single worker with no server or env. The class
   * written is the instantiated one, so an override class appears in place of the configured
   * class.
   */
  public WorkQueueConfigXmlNode toXml(String name) {
    WorkQueue workQueue = getWorkQueue(name);
    if (workQueue == null) {
      return null;
    }

    WorkQueueConfig workerConfig = getWorkerConfig(name);
    if (workerConfig == null) {
      return null;
    }

    WorkQueueConfigXmlNode workQueueXml = new WorkQueueConfigXmlNode();
    workQueueXml.setAttributeValue(WorkQueueConfigXmlNode.WORK_QUEUE_CLASS,
                                   TypeSystem.get(workQueue.getClass()).getName());
    workQueueXml.setAttributeValue(WorkQueueConfigXmlNode.PROGRESS_INTERVAL, workerConfig.getProgressInterval() + "");
    workQueueXml.setAttributeValue(WorkQueueConfigXmlNode.LOG_RETRYABLE_CDCES_AT_DEBUG_LEVEL, workerConfig.isLogRetryableCDCEsAtDebugLevel() + "");
    workQueueXml.setAttributeValue(WorkQueueConfigXmlNode.RETRY_LIMIT, workerConfig.getRetryLimit() + "");
    workQueueXml.setAttributeValue(WorkQueueConfigXmlNode.RETRY_INTERVAL, workerConfig.getRetryInterval() + "");

    WorkerConfigXmlNode workerXml = new WorkerConfigXmlNode();
    workerXml.setAttributeValue(WorkerConfigXmlNode.INSTANCES, Integer.toString(workerConfig.getInstances()));
    workerXml.setAttributeValue(WorkerConfigXmlNode.BATCH_SIZE, Integer.toString(workerConfig.getBatchSize()));
    workerXml.setAttributeValue(WorkerConfigXmlNode.MAX_POLL_INTERVAL, Long.toString(workerConfig.getMaxPollInterval()));
    workerXml.setAttributeValue(WorkerConfigXmlNode.THROTTLE_INTERVAL, Long.toString(workerConfig.getThrottleInterval()));

    workQueueXml.addWorker(workerXml);

    return workQueueXml;
  }
}
