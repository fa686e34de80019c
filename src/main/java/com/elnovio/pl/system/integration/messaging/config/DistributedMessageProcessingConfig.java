package com.elnovio.pl.system.integration.messaging.config;

/**
 * When distributed processing is enabled, nodes, threads and chunk size must each be at least 1,
 * or startup fails.
 */
public interface DistributedMessageProcessingConfig {
  String getServer();
  String getBeforeSendPlugin();
  int getRequestProcessingNodes();
  int getRequestProcessingThreads();
  /**
   * @return whether or not the persisted message payload should be the output of the message BeforeSend plugin
   */
  boolean getPersistTransformedPayload();
  int getChunkSize();
  boolean isAlwaysCallBeforeSendAtDestination();
}
