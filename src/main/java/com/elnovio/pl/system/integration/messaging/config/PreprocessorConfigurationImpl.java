/*
 * Derives per-destination distributed processing settings from a MessagingConfiguration and
 * validates them. init builds an immutable map keyed by destination ID from every destination with
 * distributed processing enabled, then checks each entry against its destination config. On any
 * failure it restores the previous map and lets the exception propagate. The constructor runs init
 * once, so a failed check means no instance is returned. Readers see the current map through a
 * volatile field.
 */
package com.elnovio.pl.system.integration.messaging.config;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.elnovio.pl.system.dependency.PLDependencies;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * The PreprocessorConfiguration implementation.
 */
public class PreprocessorConfigurationImpl implements PreprocessorConfiguration, PreprocessorConfigInternal {

  /**
   * Starts as an empty HashMap and is replaced by the immutable map that init builds; the getters
   * hand out this map or its key set directly.
   */
  private volatile Map<Integer, PreprocessorNodeConfig> _msgProcConf;

  PreprocessorConfigurationImpl(final MessagingConfiguration msgConfig) throws PreprocessorConfigurationException {
    _msgProcConf = new HashMap<>();
    init(msgConfig);
  }

  public static PreprocessorConfiguration buildPreprocessorConfig(final MessagingConfiguration msgConfig)
      throws PreprocessorConfigurationException {
    return new PreprocessorConfigurationImpl(msgConfig);
  }

  public void init() throws PreprocessorConfigurationException {
    // Uses the globally registered messaging configuration; checkNotNull throws
    // NullPointerException when none is registered.
    init(Preconditions.checkNotNull(PLDependencies.getMessagingConfiguration()));
  }

  public void init(final MessagingConfiguration msgConfig) throws PreprocessorConfigurationException {
    // Kept so a failed validation can put the earlier map back.
    final Map<Integer, PreprocessorNodeConfig> previous = _msgProcConf;
    _msgProcConf = initAllMsgProcConfig(Preconditions.checkNotNull(msgConfig));
    boolean valid = false;

  /*
  Here we need to validate the following:
  1. For each distributed destination, check it is configured and has a messagerequest/beforesend plugin.
  2. For each distributed destination, check it has valid number of request processing nodes, threads and chunk size.
   */

    try {
      validateDestinations(msgConfig);
      valid = true;
    } finally {
      // Runs for any throwable, unchecked ones included, because valid becomes true only after
      // validation returns.
      if (!valid) {
        _msgProcConf = previous;
      }
    }
  }

  private void validateDestinations(final MessagingConfiguration msgConfig)
      throws PreprocessorConfigurationException {
    for (PreprocessorNodeConfig node : _msgProcConf.values()) {
      int destId = node.getDestId();

      DestinationConfig destConf = msgConfig.getDestination(destId);

      // Each node's destination ID must resolve in the same messaging configuration.
      if (destConf == null) {
        throw new PreprocessorConfigurationException("Destination " + destId + " not configured");
      }

      // An enabled destination needs at least one non-blank plugin: a blank before-send plugin
      // with messagerequest "X" passes, but both blank fails.
      if (destConf.isDistributedMessageProcessingEnabled() && StringUtils.isBlank(destConf.getDistributedMessageProcessingConfig().getBeforeSendPlugin()) &&
        StringUtils.isBlank(destConf.getRequestPlugin())) {
        throw new PreprocessorConfigurationException("Destination " + destId + " has no messagerequest or beforesend plugin configured");
      }

      // Nodes, threads and chunk size must each be at least 1; zero or negative values fail, and
      // the first failure ends validation.
      if (node.getNodes() < 1) {
        throw new PreprocessorConfigurationException("The requestProcessingNodes attribute in the distributedMessageProcessing " +
            "element in messaging destination " + destId + " must be > 0");
      }

      if (node.getThreads() < 1) {
        throw new PreprocessorConfigurationException("The requestProcessingThreads attribute in the distributedMessageProcessing " +
            "element in messaging destination " + destId + " must be > 0");
      }

      if (node.getChunkSize() < 1) {
        throw new PreprocessorConfigurationException("The chunkSize attribute in the distributedMessageProcessing element in " +
            "messaging destination " + destId + " must be > 0");
      }
    }
  }

  private Map<Integer, PreprocessorNodeConfig> initAllMsgProcConfig(final MessagingConfiguration msgConfig) {
    // The map is immutable, so callers cannot change it through getAllConfiguredNodes or
    // getValidDestinations.
    final ImmutableMap.Builder<Integer, PreprocessorNodeConfig> builder = ImmutableMap.builder();
    for (DestinationConfig config : msgConfig.getDestinations()) {
      if (config.isDistributedMessageProcessingEnabled()) {
        DistributedMessageProcessingConfig distributedMessageProcessingConfig =
            config.getDistributedMessageProcessingConfig();
        builder.put(config.getDestID(), new PreprocessorNodeConfig(
                config.getDestID(),
                distributedMessageProcessingConfig.getRequestProcessingNodes(),
                distributedMessageProcessingConfig.getRequestProcessingThreads(),
                distributedMessageProcessingConfig.getPersistTransformedPayload(),
                distributedMessageProcessingConfig.getChunkSize()
        ));
      }
    }
    return builder.build();
  }

  public PreprocessorNodeConfig getNodeConfig(int destId) {
    // Returns null for destinations without distributed processing enabled.
    return _msgProcConf.get(destId);
  }

  public Collection<Integer> getValidDestinations() {
    return _msgProcConf.keySet();
  }

  /**
   * @return all configured preprocessor nodes, keyed by destination ID.
   */
  @Override
  public Map<Integer, PreprocessorNodeConfig> getAllConfiguredNodes() {
    return _msgProcConf;
  }
}
