/*
 * Mutable builder for the immutable WorkQueueConfig. Each field starts at a default, each setter
 * overwrites one field and returns this so calls chain, and build passes the current values to the
 * package-private constructor. The copy constructor seeds every field from an existing config, so
 * a caller can change one setting and build a new config while the original stays as it was. A
 * builder can be reused, and each build call creates a new config from the values held at that
 * moment.
 */
package com.elnovio.pl.system.workqueue.config;

public class WorkQueueConfigBuilder
{
  /**
   * Defaults are 1 instance, no throttle, batches of 10, a 60000 ms poll wait and a 600000 ms
   * progress interval; the first four match the worker element's XML defaults.
   */
  private int _instances = 1;
  private long _throttleInterval = 0;
  private int _batchSize = 10;
  private long _maxPollInterval = 60000;
  private long _retryInterval = 0;
  /**
   * WorkQueueConfig.getMaxAttempts adds one to this value, so the default 3 allows 4 attempts and
   * 0 allows a single attempt.
   */
  private int _retryLimit = 3;
  private long _cacheStaleDelay = 1000;
  private boolean _logRetryableCDCEsAtDebugLevel = false;
  private long _progressInterval = 600000;
  private boolean _blockWorkersWhenWriterActive = false;

  public WorkQueueConfigBuilder()
  {
  }

  public WorkQueueConfigBuilder( WorkQueueConfig config )
  {
    _instances = config.getInstances();
    _throttleInterval = config.getThrottleInterval();
    _batchSize = config.getBatchSize();
    _maxPollInterval = config.getMaxPollInterval();
    _logRetryableCDCEsAtDebugLevel = config.isLogRetryableCDCEsAtDebugLevel();
    _progressInterval = config.getProgressInterval();
    _retryLimit = config.getRetryLimit();
    _retryInterval = config.getRetryInterval();
    _cacheStaleDelay = config.getCacheStaleDelay();
    _blockWorkersWhenWriterActive = config.isBlockWorkersWhenWriterActive();
  }

  public WorkQueueConfigBuilder withInstances( int instances )
  {
    _instances = instances;
    return this;
  }

  public WorkQueueConfigBuilder withBatchSize( int batchSize )
  {
    _batchSize = batchSize;
    return this;
  }

  public WorkQueueConfigBuilder withThrottleInterval( long throttleInterval )
  {
    _throttleInterval = throttleInterval;
    return this;
  }

  public WorkQueueConfigBuilder withProgressInterval( long progressInterval )
  {
    _progressInterval = progressInterval;
    return this;
  }

  public WorkQueueConfigBuilder withMaxPollInterval( long maxPollInterval )
  {
    _maxPollInterval = maxPollInterval;
    return this;
  }

  public WorkQueueConfigBuilder withLogRetryableCDCEsAtDebugLevel( boolean logRetryableCDCEsAtDebugLevel )
  {
    _logRetryableCDCEsAtDebugLevel = logRetryableCDCEsAtDebugLevel;
    return this;
  }

  public WorkQueueConfigBuilder withRetryInterval( long retryInterval )
  {
    _retryInterval = retryInterval;
    return this;
  }

  public WorkQueueConfigBuilder withRetryLimit( int retryLimit )
  {
    _retryLimit = retryLimit;
    return this;
  }

  /**
   * Takes an int, which widens into the long field.
   */
  public WorkQueueConfigBuilder withCacheStaleDelay( int cacheStaleDelay )
  {
    _cacheStaleDelay = cacheStaleDelay;
    return this;
  }

  public WorkQueueConfigBuilder withBlockWorkersWhenWriterActive( boolean blockWorkersWhenWriterActive)
  {
    _blockWorkersWhenWriterActive = blockWorkersWhenWriterActive;
    return this;
  }

  public WorkQueueConfig build()
  {
    // Arguments follow the constructor's parameter order, not the order the fields are declared
    // in. maxPollInterval and throttleInterval are both long, so swapping them would still compile
    // but would mix up the two settings.
    return new WorkQueueConfig(
      _instances,
      _batchSize,
      _maxPollInterval,
      _throttleInterval,
      _progressInterval,
      _logRetryableCDCEsAtDebugLevel,
      _retryInterval,
      _retryLimit,
      _cacheStaleDelay,
      _blockWorkersWhenWriterActive);
  }

}
