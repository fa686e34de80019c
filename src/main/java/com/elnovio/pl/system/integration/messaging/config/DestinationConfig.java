package com.elnovio.pl.system.integration.messaging.config;

import java.util.Comparator;

/**
 * Destination configuration from messaging-config.xml file (and generated
 * MessagingXmlNode classes).
 */
public interface DestinationConfig {

  /**
   * Key for all destination lookups; within one env, at most one enabled entry per ID is loaded.
   */
  int getDestID();
  String getName();
  Comparator getEventNameComparator();
  boolean isEventNameRegistered( String eventName );
  int getRetryBackoffMultiplier();
  long getInitialRetryInterval();
  int getMaxRetries();
  int getPollInterval();
  int getNumSenderThreads();
  /**
   * Disabled destinations are never loaded. A disabled entry for the current env also hides a
   * default entry with the same ID.
   */
  boolean isDisabled();
  boolean isInternal();
  int getChunkSize();
  int getShutdownTimeout();
  String getTransportPlugin();
  String getRequestPlugin();
  String getAfterSendPlugin();
  String getReplyPlugin();
  boolean isDestinationIdValid();
  boolean hasEvents();

  /**
   * Null or empty falls back to the default primary object type. Otherwise the name X is looked up
   * as entity.X.
   */
  String getPrimaryEntity();

  boolean isSingleThreadOnNonSafeOrderedMessages();
  boolean isMultiThreadNonSafeOrderedMessages();
  String getServer();

  /**
   * @return distributedMessageProcessingConfig object for this destination
   */
  DistributedMessageProcessingConfig getDistributedMessageProcessingConfig();

  /**
   * @return Whether distributed message processing is enabled for this destination
   */
  boolean isDistributedMessageProcessingEnabled();

  /**
   * @return whether the destination has history disabled or not
   */
  boolean isHistoryDisabled();

  /**
   * @return the env for these settings, null or "" implies default all env
   */
  String getEnv();
}
