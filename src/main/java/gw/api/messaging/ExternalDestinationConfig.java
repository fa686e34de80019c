/*
 * Copies a messaging destination's retry, polling, sender thread, chunk size and shutdown settings
 * into primitive fields when it is built, and hands them back through getters. There are no
 * setters and no reference to the destination is kept, so the values stay as they were at
 * construction even if the destination later changes.
 */
package gw.api.messaging;

import com.elnovio.pl.system.integration.messaging.config.DestinationConfig;

import gw.lang.PublishInGosu;

import java.io.Serializable;

/**
 * A copy of the settings of a messaging destination, for the messaging tools. It is serializable,
 * so it can be returned from the server that owns the destination.
 */
@PublishInGosu
public class ExternalDestinationConfig implements Serializable {
  private int _retryBackoffMultiplier;
  private long _initialRetryInterval;
  private int _maxRetries;
  private int _pollInterval;
  private int _numSenderThreads;
  private int _chunkSize;
  private int _shutdownTimeout;
  /**
   * Both ordering flags are copied as given, and nothing here checks how the two combine.
   */
  private boolean _singleThreadOnNonSafeOrderedMessages;
  private boolean _multiThreadNonSafeOrderedMessages;

  /**
   * Reads each setting once, here; a null destination throws NullPointerException at its first
   * getter call.
   */
  public ExternalDestinationConfig(DestinationConfig destination) {
    _retryBackoffMultiplier = destination.getRetryBackoffMultiplier();
    _initialRetryInterval = destination.getInitialRetryInterval();
    _maxRetries = destination.getMaxRetries();
    _pollInterval = destination.getPollInterval();
    _numSenderThreads = destination.getNumSenderThreads();
    _chunkSize = destination.getChunkSize();
    _shutdownTimeout = destination.getShutdownTimeout();
    _singleThreadOnNonSafeOrderedMessages = destination.isSingleThreadOnNonSafeOrderedMessages();
    _multiThreadNonSafeOrderedMessages = destination.isMultiThreadNonSafeOrderedMessages();
  }

  public int getRetryBackoffMultiplier() {
    return _retryBackoffMultiplier;
  }

  public long getInitialRetryInterval() {
    return _initialRetryInterval;
  }

  public int getMaxRetries() {
    return _maxRetries;
  }

  public int getPollInterval() {
    return _pollInterval;
  }

  public int getNumSenderThreads() {
    return _numSenderThreads;
  }

  public int getChunkSize() {
    return _chunkSize;
  }

  public int getShutdownTimeout() {
    return _shutdownTimeout;
  }

  public boolean isSingleThreadOnNonSafeOrderedMessages() {
    return _singleThreadOnNonSafeOrderedMessages;
  }

  public boolean isMultiThreadNonSafeOrderedMessages() {
    return _multiThreadNonSafeOrderedMessages;
  }
}
