/*
 * Builds the batch process manager's settings, either from a parsed config file for one
 * environment or directly from given values. The file-based constructor first picks the settings
 * element for the current env and reads the file-level retry flag. It then walks the batch process
 * elements to decide which process types this server runs and with which retry flag, and records
 * per-type server or role lists in a multimap. After construction, callers read the result through
 * the getters, ask canRunProcessOnClusterMembers whether any cluster member may run a type, or
 * turn the settings back into XML with toXml. Every field, including the multimap's contents, is
 * filled during construction and only read afterwards.
 */
package com.elnovio.pl.system.batchprocessing;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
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

import org.slf4j.Logger;

import typekey.BatchProcessType;

public class BatchProcessManagerConfig {
  private static final Logger log = PLLoggerCategory.SERVER_BATCHPROCESS;

  /**
   * Parameter name, matched ignoring case, that sets whether a process retries when its initial
   * conditions fail; it is read both at file level and inside each batch process element.
   */
  public static final String RETRY_INITIAL_CONDITIONS_FLAG = "RetryIfInitialConditionsFail";

  private final String _defaultServer;
  private final int _pollInterval;
  private final int _startupTimeout;
  private final ImmutableList<Integer> _delays;
  private final ImmutableMap<BatchProcessType, Boolean> _batchProcessesWithRetryInitialConditions;
  /**
   * Read from the file-level params and true when absent; it is the fallback for every type
   * without its own param.
   */
  private final boolean _retryIfInitialConditionFail; //overall flag
  /**
   * Maps a type to configured server ids or '#'-prefixed roles, filled only from elements that
   * ConfigFilter.clusterShouldInclude accepts; a type with no entries falls back to the default
   * server.
   */
  private final HashMultimap<BatchProcessType, String> _typesToServerMap = HashMultimap.create();

  /**
   * Builds the config from plain values: there is no default server, the global retry flag is
   * true, only the given map's keys count as processes to run, and the server multimap stays
   * empty.
   */
  public BatchProcessManagerConfig(Map<BatchProcessType, Boolean> batchProcessRetryInitialConditions, int pollInterval, int startupTimeout, List<Integer> delays) {
    _pollInterval = pollInterval;
    _startupTimeout = startupTimeout;
    _delays = ImmutableList.copyOf(delays);
    _defaultServer = null;
    _retryIfInitialConditionFail = true;
    _batchProcessesWithRetryInitialConditions = ImmutableMap.copyOf(batchProcessRetryInitialConditions);
  }

  public BatchProcessManagerConfig(BatchProcessConfigFile configFile, GWEnvironment env) {
    final SettingsXmlNode settingsXml = findApplicableSettings(configFile, env);
    _defaultServer = settingsXml.getDefaultServer().toLowerCase();
    _pollInterval = settingsXml.getPollInterval();
    _startupTimeout = settingsXml.getStartupTimeout();
    _delays = parseDelays(settingsXml.getStartupDelay());

    // Must run before parseBatchProcesses, which uses this flag as the fallback for types without
    // their own param; that method also needs _defaultServer already set.
    _retryIfInitialConditionFail = parseGlobalRetryIfInitialConditionsFailParams(configFile);

    Map<BatchProcessType, Boolean> batchProcessesWithRetryFlag = parseBatchProcesses(configFile, env);
    _batchProcessesWithRetryInitialConditions = ImmutableMap.copyOf(batchProcessesWithRetryFlag);
  }

  /**
   * A missing file raises a RuntimeException before parsing, and any error during loading or
   * validation is rewrapped with the file name and the cause's message.
   */
  public static BatchProcessManagerConfig load(File file, GWEnvironment env) {
    final IFile batchProcessConfig = CommonServices.getFileSystem().getIFile(file);

    PLLoggerCategory.CONFIG.info("BatchProcessManagerConfig parsing of " + batchProcessConfig);
    if (!batchProcessConfig.exists()) {
      throw new RuntimeException(batchProcessConfig + " could not be found.");
    }
    try {
      return new BatchProcessManagerConfig(BatchProcessConfigFile.load(batchProcessConfig), env);
    } catch (Exception e) {
      throw new RuntimeException("Failed to parse batch process manager configuration from " + file.getName() + ": " + e.getMessage(), e);
    }
  }

  /**
   * Parses a comma list of non-negative ints: "5, 10,,20" gives [5, 10, 20], and an empty or blank
   * string gives an empty list. A negative entry raises IllegalArgumentException and a non-numeric
   * entry raises NumberFormatException, both naming the attribute.
   */
  private ImmutableList<Integer> parseDelays(String startupDelays) {
    Iterable<String> parts = Splitter.on(',').trimResults().omitEmptyStrings().split(startupDelays);
    Iterable<Integer> delays = Iterables.transform(parts, new Function<String, Integer>() {
      @Override
      public Integer apply(String input) {
        try {
          final int val = Integer.parseInt(input);
          if (val < 0) {
            throw new IllegalArgumentException("Negative value in " + SettingsXmlNode.STARTUP_DELAY.getAttributeName() + " attribute.");
          }
          return val;
        } catch (NumberFormatException e) {
          throw new NumberFormatException("Invalid value in " + SettingsXmlNode.STARTUP_DELAY.getAttributeName() + " attribute.");
        }
      }
    });
    // transform is lazy, so parsing and its exceptions happen here, when the copy pulls every
    // element.
    return ImmutableList.copyOf(delays);
  }

  /**
   * Validates every settings element, including those for other envs, and rejects two elements
   * with the same env or two with none. An element whose env equals the current env wins,
   * otherwise the one without env is used. For example, with elements for no env and for 'prod',
   * env 'prod' gets the prod settings and env 'test' gets the env-less ones.
   */
  SettingsXmlNode findApplicableSettings(BatchProcessConfigFile configFile, GWEnvironment env) {
    final List<SettingsXmlNode> settingsXmls = configFile.getSettings();
    final Map<String, SettingsXmlNode> envToSettings = Maps.newHashMap();
    for (SettingsXmlNode settingsXmlNode : settingsXmls) {
      validateSettingsAttributes(settingsXmlNode);
      final String envAttr = settingsXmlNode.getEnv();
      // put returns the element already stored for that env, so a non-null result means a
      // duplicate.
      if (envToSettings.put(envAttr, settingsXmlNode) != null) {
        throw new IllegalArgumentException("More than one '" + SettingsXmlNode.ELEMENT_NAME.getLocalPart() + "' element is defined "
            + (envAttr == null ? "without 'env' attribute." : "with env='" + envAttr + "'."));
      }
    }
    if ((env.getEnv() != null) && envToSettings.containsKey(env.getEnv())) {
      return envToSettings.get(env.getEnv());
    }
    if (envToSettings.containsKey(null)) {
      return envToSettings.get(null);
    }
    throw new IllegalArgumentException("No applicable '" + SettingsXmlNode.ELEMENT_NAME.getLocalPart() + "' element is found. There must be one defined.");
  }
  

  private void validateSettingsAttributes(SettingsXmlNode settingsXmlNode) {
    if (settingsXmlNode.getPollInterval() <= 0) {
      throw new IllegalArgumentException(SettingsXmlNode.POLL_INTERVAL.getAttributeName() + " must be greater than 0.");
    }
    if (settingsXmlNode.getStartupTimeout() <= 0) {
      throw new IllegalArgumentException(SettingsXmlNode.STARTUP_TIMEOUT.getAttributeName() + " must be greater than 0.");
    }
    // The result is dropped; the call is only there to throw on a bad delay list.
    parseDelays(settingsXmlNode.getStartupDelay());
  }

  /**
   * Returns the types this server runs, each with its retry flag, sorted by type. A first pass
   * over all elements collects every type the file names, logging and dropping unknown codes, and
   * fills the server multimap. A second pass takes the elements ConfigFilter.filterEnvSpecific
   * keeps, and each gets the value of its first env-filtered retry param or the global flag.
   */
  private Map<BatchProcessType, Boolean> parseBatchProcesses(BatchProcessConfigFile batchProcessConfig, GWEnvironment env) {

    final Map<BatchProcessType, Boolean> batchProcessesWithRetryFlag = new HashMap<>();

    final Set<BatchProcessType> reconfiguredBatchProcesses = batchProcessConfig.getBatchProcesses().stream().map(node -> {
      final BatchProcessType typeKey = BatchProcessType.getTypeKey(node.getTypeCode());
      if (typeKey == null) {
        unknownTypeCode(node.getTypeCode());
      }
      // The multimap filled here is read later by canRunProcessOnClusterMembers.
      if (ConfigFilter.clusterShouldInclude(node)) {
        _typesToServerMap.put(typeKey, node.getServer());      
      }
      return typeKey;
    }).filter(Objects::nonNull).collect(Collectors.toSet());

    final List<BatchProcessXmlNode> batchProcessesToRunOnThisNode = ConfigFilter.filterEnvSpecific(batchProcessConfig.getBatchProcesses(), BatchProcessXmlNode::getTypeCode, this::logDuplicateBatchProcess);

    for (BatchProcessXmlNode batchProcessXmlNode : batchProcessesToRunOnThisNode) {
      final String typeCode = batchProcessXmlNode.getTypeCode();
      final BatchProcessType typeKey = BatchProcessType.getTypeKey(typeCode);
      if (typeKey == null) {
        unknownTypeCode(typeCode);
      } else {
        log.trace("Batch process {} is configured to run on this server", typeCode);

        List<BatchParamNode> retryParams = batchProcessXmlNode.getParams().stream().filter(param -> param.getName().equalsIgnoreCase(RETRY_INITIAL_CONDITIONS_FLAG)).collect(Collectors.toList());
        // Param names are matched ignoring case before env filtering; with no match the file-level
        // flag is used.
        boolean retryIfInitialConditionFailFlag = ConfigFilter.filterEnvSpecific(retryParams,
            BatchParamNode::getName).stream().findFirst().map(BatchParamNode::getValue).orElse(_retryIfInitialConditionFail);
        batchProcessesWithRetryFlag.put(typeKey, retryIfInitialConditionFailFlag);
      }
    }

    final List<BatchProcessType> allBatchProcesses = Lists.newArrayList(BatchProcessType.getAllTypeKeys());

    // Whether the env matches the default server decides if types the file never names also run
    // here.
    final boolean batchNode = env.matches(_defaultServer, null);
    if (!batchNode) {
      // not the default server: only the explicitly configured processes run here
      return sortBatchProcesses(batchProcessesWithRetryFlag);
    }

    // the default server runs every known process that is not configured to run elsewhere
    final Set<BatchProcessType> batchProcessesNotToRunOnThisNode = Sets.difference(reconfiguredBatchProcesses, batchProcessesWithRetryFlag.keySet());
    // For example, with known types A, B and C, where the file names A and B but only A is kept by
    // the env filter, B is removed. This server then runs A and C, and C gets the global flag.
    allBatchProcesses.removeAll(batchProcessesNotToRunOnThisNode);

    for (BatchProcessType batchProcessType : Sets.difference(new HashSet<>(allBatchProcesses), batchProcessesWithRetryFlag.keySet())) {
      batchProcessesWithRetryFlag.put(batchProcessType, _retryIfInitialConditionFail);
    }

    return sortBatchProcesses(batchProcessesWithRetryFlag);
  }

  /**
   * Orders entries by the type's natural order into a LinkedHashMap; ImmutableMap.copyOf keeps
   * that order, so getBatchProcesses and toXml iterate sorted. Keys come from a map and are
   * unique, so the merge function never runs.
   */
  private LinkedHashMap<BatchProcessType, Boolean> sortBatchProcesses(Map<BatchProcessType, Boolean> batchProcessesWithRetryFlag) {
    return batchProcessesWithRetryFlag.entrySet().stream()
        .sorted(Map.Entry.comparingByKey())
        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (oldValue, newValue) -> oldValue, LinkedHashMap::new));
  }

  /**
   * Passed to filterEnvSpecific as its duplicate callback; it only logs, so a duplicate does not
   * stop loading.
   */
  private void logDuplicateBatchProcess(BatchProcessXmlNode entry) {
    PLLoggerCategory.CONFIG.warn("Ignoring duplicate batch process entry with typecode = {} and env = {}", entry.getTypeCode(), entry.getEnv());
  }


  /**
   * Env-filters the file-level params by name, then takes the first one named
   * RetryIfInitialConditionsFail, ignoring case; with none the flag defaults to true.
   */
  private boolean parseGlobalRetryIfInitialConditionsFailParams(BatchProcessConfigFile batchProcessConfig) {
    final Optional<BatchParamNode> paramXmlNodeOptional = ConfigFilter.filterEnvSpecific(batchProcessConfig.getParams()
        , BatchParamNode::getName).stream().filter(param -> param.getName().equalsIgnoreCase(RETRY_INITIAL_CONDITIONS_FLAG)).findFirst();
    return paramXmlNodeOptional.map(BatchParamNode::getValue).orElse(true);
  }

  /**
   * Returns true as soon as any member matches any entry for the type via serverMatches. With no
   * entries the default server is the only candidate, and an empty member list gives false.
   */
  public boolean canRunProcessOnClusterMembers(BatchProcessType type, List<ClusterMemberData> clusterMembers) {
    Set<String> requiredServersOrRoles = _typesToServerMap.get(type);
    // HashMultimap.get returns an empty set for an unknown key, so it is the empty check that
    // triggers the fallback.
    if (requiredServersOrRoles == null || requiredServersOrRoles.isEmpty()) {
      // no server configured for this process type, so fall back to the default server
      requiredServersOrRoles = Sets.newHashSet(_defaultServer);
    }

    for (ClusterMemberData clusterMember : clusterMembers) {
      if (requiredServersOrRoles.stream().anyMatch(server -> BatchProcessManagerConfig.serverMatches(server, clusterMember))) {
        return true;
      }
    }
    return false;
  }


  /**
   * An entry starting with '#' names a role: "#Batch" matches a member whose roles contain
   * "batch". Any entry also matches a member whose server id equals it ignoring case, and a null
   * entry matches nothing.
   */
  private static boolean serverMatches(String server, ClusterMemberData clusterMember) {

    final boolean roleMatches = server != null && server.startsWith("#") && clusterMember.getServerRoles().contains(server.toLowerCase().substring(1));
    final boolean serverIdMatches = clusterMember.getServerId() != null && clusterMember.getServerId().equalsIgnoreCase(server);
    return serverIdMatches || roleMatches;
  }

  /**
   * Only logs, so an unknown code is skipped and loading continues; subclasses may override it.
   */
  protected void unknownTypeCode(String typeCode) {
    log.error("Batch process code {} cannot be resolved. Correct the batch-process-config.xml file.", typeCode);
  }

  public String getDefaultServer() {
    return _defaultServer;
  }

  public Set<BatchProcessType> getBatchProcesses() {
    return _batchProcessesWithRetryInitialConditions.keySet();
  }

  /**
   * True when this server runs no batch process.
   */
  public boolean isEmpty() {
    return _batchProcessesWithRetryInitialConditions.keySet().isEmpty();
  }

  public int getStartupTimeout() {
    return _startupTimeout;
  }

  public int getPollInterval() {
    return _pollInterval;
  }

  /**
   * Returns the delay for the process at this index. Past the end of the list the last value
   * repeats, and an empty list gives 0; with [0, 30, 60], index 1 gives 30 and index 5 gives 60.
   */
  public long getStartupDelay(int batchProcess) {
    if (batchProcess < _delays.size()) {
      return _delays.get(batchProcess);
    } else if (_delays.isEmpty()) {
      return 0;
    } else {
      return _delays.get(_delays.size() - 1);
    }
  }

  /**
   * Types missing from the map, such as ones this server does not run, fall back to the global
   * flag.
   */
  public boolean getBatchRetryIfInitialConditionsFail(BatchProcessType batchProcessType) {
    return Optional.ofNullable(_batchProcessesWithRetryInitialConditions.get(batchProcessType))
        .orElse(_retryIfInitialConditionFail);
  }

  /**
   * Writes the settings plus one element per selected type carrying only its code; retry params
   * and per-type servers are not written.
   */
  public BatchProcessConfigFile toXml() {
    final BatchProcessConfigFile configFile = new BatchProcessConfigFile();

    final SettingsXmlNode settingsXml = new SettingsXmlNode();
    settingsXml.setAttributeValue(SettingsXmlNode.DEFAULT_SERVER, _defaultServer);
    settingsXml.setAttributeValue(SettingsXmlNode.POLL_INTERVAL, Integer.toString(_pollInterval));
    settingsXml.setAttributeValue(SettingsXmlNode.STARTUP_TIMEOUT, Integer.toString(_startupTimeout));
    // Joined with ", ", a form parseDelays splits and trims back into the same list.
    settingsXml.setAttributeValue(SettingsXmlNode.STARTUP_DELAY, Joiner.on(", ").join(_delays));
    configFile.addChild(settingsXml);

    for (BatchProcessType type : getBatchProcesses()) {
      final BatchProcessXmlNode batchProcessXml = new BatchProcessXmlNode();
      batchProcessXml.setAttributeValue(BatchProcessXmlNode.TYPE_CODE, type.getCode());
      configFile.addChild(batchProcessXml);
    }
    return configFile;
  }
}
