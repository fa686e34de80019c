/*
 * Holds a queue's summary counts and per-executor details as a plain serializable bean with no
 * derived values.
 */
package gw.api.webservice.maintenanceTools;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.pl.util.webservices.GWRemotable;

import java.io.Serializable;

/**
 * Overall activity of a work queue: its running executors and the number of active work items.
 */
@PublishInGosu
public class WQueueStatus implements GWRemotable, Serializable {

  private String _queueName;
  /**
   * Set on its own rather than counted from _executors, so it matches the array's active entries
   * only if the caller keeps them in step. Both counts start at 0.
   */
  private int _numActiveExecutors;
  private int _numActiveWorkItems;
  private WQueueExecutorDetails[] _executors;

  @Scriptable
  public String getQueueName() {
    return _queueName;
  }

  @Scriptable
  public void setQueueName(String queueName) {
    _queueName = queueName;
  }

  @Scriptable
  public int getNumActiveExecutors() {
    return _numActiveExecutors;
  }

  @Scriptable
  public void setNumActiveExecutors(int numActiveExecutors) {
    _numActiveExecutors = numActiveExecutors;
  }

  @Scriptable
  public int getNumActiveWorkItems() {
    return _numActiveWorkItems;
  }

  @Scriptable
  public void setNumActiveWorkItems(int numActiveWorkItems) {
    _numActiveWorkItems = numActiveWorkItems;
  }

  @Scriptable
  public WQueueExecutorDetails[] getExecutors() {
    return _executors;
  }

  @Scriptable
  public void setExecutors(WQueueExecutorDetails[] executors) {
    // Stores the given array itself, and getExecutors returns that same array. The field is null
    // until set.
    _executors = executors;
  }
}
