/*
 * Turns a batch process configuration file into the settings for this server. One settings
 * element, chosen by environment, supplies the default server, poll interval, startup timeout and
 * startup delays. The batch-process elements decide which process types run here and whether each
 * retries when its initial conditions fail. Construction does all parsing and validation, filling
 * a type-to-server multimap as it goes. Afterwards the object only answers queries, such as which
 * processes to start, the delay for the n-th one, and whether any cluster member may run a given
 * type, and toXml writes the settings and process list back out.
 */
package com.elnovio.pl.system.batchprocessing;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.elnovio.pl.system.batchprocessing.config.BatchParamNode;
import com.elnovio.pl.system.batchprocessing.config.BatchProcessConfigFile;
import com.elnovio.pl.system.batchprocessing.config.BatchProcessXmlNode;
import com.elnovio.pl.system.batchprocessing.config.SettingsXmlNode;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.config.manager.ConfigFilter;
import com.elnovio.pl.system.service.GWEnvironment;

import entity.ClusterMemberData;

import gw.config.CommonServices;
import gw.fs.IFile;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.slf4j.Logger;

import typekey.BatchProcessType;

/**
 * Provides a basic wrapper around the batch process config file. Handles the env filtering of config entries and provides an API to return optional
 * parameters that may be required on the fly
 */
public class BatchProcessManagerConfig {
  private final static Logger log = PLLoggerCategory.SERVER_BATCHPROCESS;
  /**
   * Parameter name matched case-insensitively, both at file level and inside each batch-process
   * element.
   */
  public static final String RETRY_INITIAL_CONDITIONS_FLAG = "RetryIfInitialConditionsFail";

  private final String _defaultServer;
  private final int _pollInterval;
  private final int _startupTimeout;
  private final ImmutableList<Integer> _delays;
  /**
   * Process types that run on this server, in sorted key order, each with its retry flag.
   */
  private final ImmutableMap<BatchProcessType, Boolean> _batchProcessesWithRetryInitialConditions;
  /**
   * File-level retry flag, true when the file has none; used for any type without its own setting.
   */
  private final boolean _retryIfInitialConditionFail;

  /**
   * Per type, the server IDs or '#'-prefixed roles named by batch-process elements the cluster
   * filter includes; empty for the map-based constructor.
   */
  private final HashMultimap<BatchProcessType, String> _typesToServerMap = HashMultimap.create();

  /**
   * Construct a dummy batch process manager
   *
   * @param batchProcessRetryInitialConditions map containing specific types and whether to retry them on initial condition failures
   * @param pollInterval                       interval between polls
   * @param startupTimeout                     maximum time to wait for successful initial conditions
   * @param delays                             delays between processes
   */
  public BatchProcessManagerConfig(Map<BatchProcessType, Boolean> batchProcessRetryInitialConditions, int pollInterval, int startupTimeout, List<Integer> delays) {

    _pollInterval = pollInterval;
    _startupTimeout = startupTimeout;
    _delays = ImmutableList.copyOf(delays);
    // With no default server and an empty server map, canRunProcessOnClusterMembers checks only
    // against null, which matches no member.
    _defaultServer = null;
    _retryIfInitialConditionFail = true;
    _batchProcessesWithRetryInitialConditions = ImmutableMap.copyOf(batchProcessRetryInitialConditions);
  }

  public BatchProcessManagerConfig(BatchProcessConfigFile configFile, GWEnvironment env) {
    SettingsXmlNode settingsXml = findApplicableSettings(configFile, env);
    _defaultServer = settingsXml.getDefaultServer().toLowerCase();
    _pollInterval = settingsXml.getPollInterval();
    _startupTimeout = settingsXml.getStartupTimeout();

    _delays = parseDelays(settingsXml.getStartupDelay());

    // Must come before parseBatchProcesses, which uses this flag as the default for every type
    // without its own param and also reads _defaultServer.
    _retryIfInitialConditionFail = parseGlobalRetryIfInitialConditionsFailParams(configFile);
    Map<BatchProcessType, Boolean> batchProcessesWithRetryFlag = parseBatchProcesses(configFile, env);

    _batchProcessesWithRetryInitialConditions = ImmutableMap.copyOf(batchProcessesWithRetryFlag);
  }

  public static BatchProcessManagerConfig load(File file, GWEnvironment env) {
    IFile batchProcessConfig = CommonServices.getFileSystem().getIFile(file);
    PLLoggerCategory.CONFIG.info("BatchProcessManagerConfig parsing of " + batchProcessConfig);
    // Checked before the try block so a missing file is reported with its own message rather than
    // rewrapped as a parse failure.
    if (!batchProcessConfig.exists()) {
      throw new RuntimeException(batchProcessConfig + " could not be found.");
    }
    try {
      return new BatchProcessManagerConfig(BatchProcessConfigFile.load(batchProcessConfig), env);
    } catch (Exception e) {
      // Any failure while loading the file or in the constructor's validation is wrapped with the
      // file name.
      throw new RuntimeException("Failed to parse batch process manager configuration from " + file.getName() + ": " + e.getMessage(), e);
    }
  }

  private ImmutableList<Integer> parseDelays(String startupDelays) {
    // Example: "5, 10,,20" gives [5, 10, 20], since parts are trimmed and empty ones dropped; "-1"
    // throws IllegalArgumentException and "x" throws NumberFormatException naming the attribute.
    Iterable<String> parts = Splitter.on(',').trimResults().omitEmptyStrings().split(startupDelays);
    Iterable<Integer> delays = StreamSupport.stream(parts.spliterator(), false)
            .map(input -> {
              try {
                int val = Integer.parseInt(input);
                if (val < 0) {
                  throw new IllegalArgumentException("Negative value in " + SettingsXmlNode.STARTUP_DELAY.getAttributeName() + " attribute.");
                }
                return val;
              } catch (NumberFormatException e) {
                // The parse error is replaced by one naming the attribute; the original is not
                // chained.
                throw new NumberFormatException("Invalid value in " + SettingsXmlNode.STARTUP_DELAY.getAttributeName() + " attribute.");
              }
            }).collect(Collectors.toList());
    return ImmutableList.copyOf(delays);
  }

  SettingsXmlNode findApplicableSettings(BatchProcessConfigFile configFile, GWEnvironment env) {
    List<SettingsXmlNode> settingsXmls = configFile.getSettings();
    Map<String,SettingsXmlNode> envToSettings = Maps.newHashMap();
    // Every settings element is validated, not just the one finally chosen.
    for( SettingsXmlNode settingsXmlNode : settingsXmls ) {
      validateSettingsAttributes( settingsXmlNode );
      String envAttr = settingsXmlNode.getEnv();
      // Two elements with the same env, including two without env, are rejected.
      if( envToSettings.put( envAttr, settingsXmlNode ) != null ) {
        throw new IllegalArgumentException("More than one '" + SettingsXmlNode.ELEMENT_NAME.getLocalPart() + "' element is defined " + (envAttr == null ? "without 'env' attribute." : "with env='" + envAttr + "'."));
      }
    }
    // Example: with one element for env prod and one without env, a prod server gets the first and
    // any other environment, or none, gets the second; with no env-less element, other
    // environments fail.
    if (env.getEnv() != null && envToSettings.containsKey(env.getEnv())) {
      return envToSettings.get(env.getEnv());
    } else if (envToSettings.containsKey(null)) {
      return envToSettings.get(null);
    } else {
      throw new IllegalArgumentException("No applicable '" + SettingsXmlNode.ELEMENT_NAME.getLocalPart() + "' element is found. There must be one defined.");
    }
  }

  private void validateSettingsAttributes(SettingsXmlNode settingsXmlNode) {
    if (settingsXmlNode.getPollInterval() <= 0) {
      throw new IllegalArgumentException(SettingsXmlNode.POLL_INTERVAL.getAttributeName() + " must be greater than 0.");
    }
    if (settingsXmlNode.getStartupTimeout() <= 0) {
      throw new IllegalArgumentException(SettingsXmlNode.STARTUP_TIMEOUT.getAttributeName() + " must be greater than 0.");
    }
    // Result discarded; called only so a bad delay list fails here.
    parseDelays(settingsXmlNode.getStartupDelay());
  }

  private Map<BatchProcessType, Boolean> parseBatchProcesses(BatchProcessConfigFile batchProcessConfig, GWEnvironment env) {
    Map<BatchProcessType, Boolean> batchProcessesWithRetryFlag = new HashMap<>();
    // First pass covers every element in the file, whatever its env: it records server assignments
    // and collects each resolvable type mentioned anywhere. Unknown codes are logged and dropped
    // as null.
    Set<BatchProcessType> reconfiguredBatchProcesses = batchProcessConfig.getBatchProcesses().stream()
        .map(node -> {
          BatchProcessType batchProcessType = BatchProcessType.getTypeKey(node.getTypeCode());
          if (batchProcessType == null) {
            unknownTypeCode(node.getTypeCode());
          }
          if (ConfigFilter.clusterShouldInclude(node)) {
            _typesToServerMap.put(batchProcessType, node.getServer());
          }
          return batchProcessType;
        })
        .filter(Objects::nonNull)
        .collect(Collectors.toSet());
    // Second pass keeps only the elements that apply to this node; duplicates are reported to
    // logDuplicateBatchProcess.
    List<BatchProcessXmlNode> batchProcessesToRunOnThisNode = ConfigFilter.filterEnvSpecific(batchProcessConfig.getBatchProcesses(),
        BatchProcessXmlNode::getTypeCode, this::logDuplicateBatchProcess);
    for (BatchProcessXmlNode batchProcessXmlNode : batchProcessesToRunOnThisNode) {
      String typeCode = batchProcessXmlNode.getTypeCode();
      BatchProcessType typeKey = BatchProcessType.getTypeKey(typeCode);
      if (typeKey == null) {
        unknownTypeCode(typeCode);
      } else {
        log.trace("Batch process {} is configured to run on this server", typeCode);
        List<BatchParamNode> retryParams = batchProcessXmlNode.getParams().stream()
            .filter(param -> param.getName().equalsIgnoreCase(RETRY_INITIAL_CONDITIONS_FLAG))
            .collect(Collectors.toList());
        // The first param left after the env filter wins; without one the file-level flag is used.
        boolean retryIfInitialConditionFailFlag = ConfigFilter.filterEnvSpecific(retryParams, BatchParamNode::getName).stream()
            .findFirst()
            .map(BatchParamNode::getValue)
            .orElse(_retryIfInitialConditionFail);
        batchProcessesWithRetryFlag.put(typeKey, retryIfInitialConditionFailFlag);
      }
    }
    List<BatchProcessType> allBatchProcesses = Lists.newArrayList(BatchProcessType.getAllTypeKeys());
    // A server that is not the default server runs only the processes explicitly configured for
    // it.
    boolean batchNode = env.matches(_defaultServer, null);
    if (!batchNode) {//this server is not a designated batch server
      return sortBatchProcesses(batchProcessesWithRetryFlag);
    }

    // Example: with known types A, B and C, a file listing A for this node and B only for another
    // server leaves B out, and C, never mentioned, is added with the file-level flag.
    Set<BatchProcessType> batchProcessesNotToRunOnThisNode = Sets.difference(reconfiguredBatchProcesses, batchProcessesWithRetryFlag.keySet());
    allBatchProcesses.removeAll(batchProcessesNotToRunOnThisNode); //all batch processes that need to run on this node minus all others that are configured to run else where

    Set<BatchProcessType> defaultBatchProcesses = Sets.difference(new HashSet<>(allBatchProcesses), batchProcessesWithRetryFlag.keySet());
    for (BatchProcessType batchProcessType : defaultBatchProcesses) {
      batchProcessesWithRetryFlag.put(batchProcessType, _retryIfInitialConditionFail);
    }
    return sortBatchProcesses(batchProcessesWithRetryFlag);
  }

  private LinkedHashMap<BatchProcessType, Boolean> sortBatchProcesses(Map<BatchProcessType, Boolean> batchProcessesWithRetryFlag) {
    // Sorted by the typekey's natural order into a LinkedHashMap, whose order the immutable copy
    // keeps; the merge function never fires because keys come from a map.
    return batchProcessesWithRetryFlag.entrySet().stream()
            .sorted(Map.Entry.comparingByKey())
            .collect(Collectors.toMap(Map.Entry::getKey,
                    Map.Entry::getValue,
                    (oldValue, newValue) -> oldValue,
                    LinkedHashMap::new));
  }

  private void logDuplicateBatchProcess(BatchProcessXmlNode entry) {
    PLLoggerCategory.CONFIG.warn("Ignoring duplicate batch process entry with typecode = {} and env = {}", entry.getTypeCode(), entry.getEnv());
  }

  private boolean parseGlobalRetryIfInitialConditionsFailParams(BatchProcessConfigFile batchProcessConfig) {
    Optional<BatchParamNode> paramXmlNodeOptional = ConfigFilter.filterEnvSpecific(batchProcessConfig.getParams(), BatchParamNode::getName).stream()
        .filter(param -> param.getName().equalsIgnoreCase(RETRY_INITIAL_CONDITIONS_FLAG))
        .findFirst();
    // Unlike the per-process lookup, the env filter here runs before the name filter, over all
    // file-level params.
    return paramXmlNodeOptional.map(BatchParamNode::getValue).orElse(true); //default
  }

  public boolean canRunProcessOnClusterMembers(BatchProcessType type, List<ClusterMemberData> clusterMembers) {
    // HashMultimap.get returns an empty set rather than null for unknown types, so the fallback to
    // the default server covers types with no assignment.
    Set<String> requiredServersOrRoles = _typesToServerMap.get(type);
    if (requiredServersOrRoles == null || requiredServersOrRoles.isEmpty()) {
      requiredServersOrRoles = Sets.newHashSet(_defaultServer);
    }
    for (ClusterMemberData clusterMember : clusterMembers) {
      // True as soon as any member matches any required server or role; an empty member list gives
      // false.
      if (requiredServersOrRoles.stream().anyMatch(server -> serverMatches(server, clusterMember))) {
        return true;
      }
    }
    return false;
  }

  private static boolean serverMatches(String server, ClusterMemberData clusterMember) {
    // Example: "#Batch" matches a member whose roles contain "batch", since the name is lowercased
    // and the '#' stripped; any entry also matches a member whose server ID equals it ignoring
    // case.
    boolean roleMatches = server != null && server.startsWith("#") && clusterMember.getServerRoles().contains(server.toLowerCase().substring(1));
    boolean serverIdMatches = clusterMember.getServerId() != null && clusterMember.getServerId().equalsIgnoreCase(server);
    return serverIdMatches || roleMatches;
  }

  /**
   * Called if we encounter a type code that we can't convert to a typekey.
   *
   * @param typeCode the unknown type code
   */
  protected void unknownTypeCode(String typeCode) {
    // Only logs, so parsing continues and the type is left out; subclasses can change this.
    log.error("Batch process code {} cannot be resolved. Correct the batch-process-config.xml file.", typeCode);
  }

  public String getDefaultServer() {
    return _defaultServer;
  }

  public Set<BatchProcessType> getBatchProcesses() {
    return _batchProcessesWithRetryInitialConditions.keySet();
  }

  public boolean isEmpty() {
    return _batchProcessesWithRetryInitialConditions.keySet().isEmpty();
  }

  public int getStartupTimeout() {
    return _startupTimeout;
  }

  public int getPollInterval() {
    return _pollInterval;
  }

  public long getStartupDelay(int batchProcess) {
    // Example: with delays [0, 30], process 0 waits 0, process 1 waits 30, and process 5 reuses
    // the last, 30; no delays gives 0.
    if (batchProcess < _delays.size()) {
      return _delays.get(batchProcess);
    } else if (_delays.isEmpty()) {
      return 0;
    } else {
      return _delays.get(_delays.size() - 1);
    }
  }

  public boolean getBatchRetryIfInitialConditionsFail(BatchProcessType batchProcessType) {
    // Types not in the map fall back to the file-level flag.
    return Optional.ofNullable(_batchProcessesWithRetryInitialConditions.get(batchProcessType))
        .orElse(_retryIfInitialConditionFail);
  }

  public BatchProcessConfigFile toXml() {
    BatchProcessConfigFile configFile = new BatchProcessConfigFile();
    SettingsXmlNode settingsXml = new SettingsXmlNode();
    settingsXml.setAttributeValue(SettingsXmlNode.DEFAULT_SERVER, _defaultServer);
    settingsXml.setAttributeValue(SettingsXmlNode.POLL_INTERVAL, Integer.toString(_pollInterval));
    settingsXml.setAttributeValue(SettingsXmlNode.STARTUP_TIMEOUT, Integer.toString(_startupTimeout));
    settingsXml.setAttributeValue(SettingsXmlNode.STARTUP_DELAY, Joiner.on(", ").join(_delays));
    configFile.addChild(settingsXml);
    // Each process element gets only its type code; retry flags and server assignments are not
    // written.
    for (BatchProcessType type : getBatchProcesses()) {
      BatchProcessXmlNode batchProcessXml = new BatchProcessXmlNode();
      batchProcessXml.setAttributeValue(BatchProcessXmlNode.TYPE_CODE, type.getCode());
      configFile.addChild(batchProcessXml);
    }
    return configFile;
  }
}
