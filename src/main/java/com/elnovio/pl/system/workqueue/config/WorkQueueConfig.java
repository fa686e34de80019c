package com.elnovio.pl.system.workqueue.config;

/**
 * @see com.elnovio.pl.system.workqueue.config.WorkQueueConfigBuilder
 */
public class WorkQueueConfig
{
  /**
   * All fields are final, so a config never changes after construction; to vary one value, copy it
   * into a WorkQueueConfigBuilder, change it, and build again.
   */
  private final int _instances;
  private final long _throttleInterval;
  private final long _retryInterval;
  private final int _retryLimit;
  private final long _cacheStaleDelay;
  private final int _batchSize;
  private final long _maxPollInterval;
  private final long _progressInterval;
  private final boolean _logRetryableCDCEsAtDebugLevel;
  private final boolean _blockWorkersWhenWriterActive;

  /**
   * Only classes in this package can call this. The parameter order differs from the field order,
   * and WorkQueueConfigBuilder.build passes arguments by position, so any reordering must be made
   * there too.
   */
  WorkQueueConfig(
    int instances,
    int batchSize,
    long maxPollInterval,
    long throttleInterval,
    long progressInterval,
    boolean logRetryableCDCEsAtDebugLevel,
    long retryInterval,
    int retryLimit,
    long cacheStaleDelay,
    boolean blockWorkersWhenWriterActive)
  {
    _instances = instances;
    _throttleInterval = throttleInterval;
    _batchSize = batchSize;
    _maxPollInterval = maxPollInterval;
    _progressInterval = progressInterval;
    _logRetryableCDCEsAtDebugLevel = logRetryableCDCEsAtDebugLevel;
    _retryInterval = retryInterval;
    _retryLimit = retryLimit;
    _cacheStaleDelay = cacheStaleDelay;
    _blockWorkersWhenWriterActive = blockWorkersWhenWriterActive;
  }

  /**
   * @return the number of miliseconds that a WorkQueue should wait before starting a progress check
   */
  public long getProgressInterval()
  {
    return _progressInterval;
  }

  /**
   * @return Whether the WorkQueue should log retryable CDCEs at debug level
   */
  public boolean isLogRetryableCDCEsAtDebugLevel()
  {
    return _logRetryableCDCEsAtDebugLevel;
  }

  /**
   * @return The number of concurrent instances of this work queue allowed to run
   */
  public int getInstances()
  {
    return _instances;
  }

  /**
   * @return The amount of time (in ms) to wait after processing a batch before looking for more work. Default is 0.
   */
  public long getThrottleInterval()
  {
    return _throttleInterval;
  }

  /**
   * @return the maximum size of a work queue processing batch. Default is 10.
   */
  public int getBatchSize()
  {
    return _batchSize;
  }

  /**
   * @return the maximum amount of time (in ms) to wait for a full batch of work queue items
   * before processing a partial batch.
   */
  public long getMaxPollInterval()
  {
    return _maxPollInterval;
  }

  public long getRetryInterval()
  {
    return _retryInterval;
  }

  public int getRetryLimit()
  {
    return _retryLimit;
  }

  public long getCacheStaleDelay()
  {
    return _cacheStaleDelay;
  }

  /**
   * The first attempt plus one per retry; the builder's default retry limit of 3 gives 4 attempts.
   */
  public int getMaxAttempts()
  {
    return _retryLimit + 1;
  }

  public boolean isBlockWorkersWhenWriterActive()
  {
    return _blockWorkersWhenWriterActive;
  }

}
