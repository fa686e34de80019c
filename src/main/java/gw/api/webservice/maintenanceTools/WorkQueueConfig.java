package gw.api.webservice.maintenanceTools;

import com.elnovio.util.webservices.GWRemotable;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Configuration parameters for a work queue.
 */
@PublishInGosu
public class WorkQueueConfig implements GWRemotable {

  /**
   * Defaults are one instance, no throttling, batches of 10, and empty-queue polling between 0 and
   * 60000 ms, which is one minute.
   */
  private int _instances = 1;
  private long _throttleInterval = 0L;
  private int _batchSize = 10;
  private long _minPollInterval = 0L;
  private long _maxPollInterval = 60000L;

  /**
   * Gets the number of instances to start for a queue
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public int getInstances() {
    return _instances;
  }

  /**
   * Sets the number of instances to start for a queue.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void setInstances(int instances) {
    // Any int is stored as given; nothing here rejects zero or negative counts.
    _instances = instances;
  }

  /**
   * Interval, in milliseconds, to wait between processing each batch of work.  0 indicates no throttling.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public long getThrottleInterval() {
    return _throttleInterval;
  }

  /**
   * Interval, in milliseconds, to wait between processing each batch of work.  0 indicates no throttling.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void setThrottleInterval(long throttleInterval) {
    _throttleInterval = throttleInterval;
  }

  /**
   * Batch size passed to a worker.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public int getBatchSize() {
    return _batchSize;
  }

  /**
   * Batch size passed to a worker.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void setBatchSize(int batchSize) {
    // Any int is stored as given; nothing here rejects zero or negative batch sizes.
    _batchSize = batchSize;
  }

  /**
   * Gets the minimum amount of time that an empty queue will be polled from one poll to the next, in milliseconds.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public long getMinPollInterval() {
    return _minPollInterval;
  }

  /**
   * Sets the minimum amount of time that an empty queue will be polled from one poll to the next, in milliseconds.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void setMinPollInterval(long minPollInterval) {
    // Neither poll-interval setter compares the two values. Keeping the minimum at or below the
    // maximum is up to the caller.
    _minPollInterval = minPollInterval;
  }

  /**
   * Gets the maximum amount of time that an empty queue will be polled from one poll to the next, in milliseconds.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public long getMaxPollInterval() {
    return _maxPollInterval;
  }

  /**
   * Sets the maximum amount of time that an empty queue will be polled from one poll to the next, in milliseconds.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void setMaxPollInterval(long maxPollInterval) {
    _maxPollInterval = maxPollInterval;
  }

}
