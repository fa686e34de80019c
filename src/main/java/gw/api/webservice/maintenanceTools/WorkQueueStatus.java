/*
 * Carries one work queue's name, its worker and work item counts, and per-task detail rows, as a
 * serializable, remotable bean published to Gosu. Every field is filled through setters after the
 * no-argument constructor. Each getter returns its field unchanged except getNumActiveWorkItems,
 * which computes its value from two other counts.
 */
package gw.api.webservice.maintenanceTools;

import com.elnovio.util.webservices.GWRemotable;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

import java.io.Serializable;

@PublishInGosu
public class WorkQueueStatus implements GWRemotable, Serializable {
  
  private String _queueName;
  
  /**
   * The array reference is stored and returned as given, so a null stays null and callers share
   * the same array.
   */
  private WQTaskDetails[] _detailsArray;
  
  /**
   * All counts stay 0 until their setters are called.
   */
  private int _numActiveWorkers;
  private int _numActiveWorkItems;
  private int _numAvailableWorkItems;
  private int _numCheckedoutWorkItems;
  private int _numFailedWorkItems;

  @Scriptable
  public WorkQueueStatus() {
  }
  
  @Scriptable
  public WQTaskDetails[] getDetailsArray() {
    return _detailsArray;
  }
  
  @Scriptable
  public void setDetailsArray(WQTaskDetails[] detailsArray) {
    _detailsArray = detailsArray;
  }
  
  @Scriptable
  public int getNumActiveWorkers() {
    return _numActiveWorkers;
  }
  
  @Scriptable
  public void setNumActiveWorkers(int numActiveWorkers) {
    _numActiveWorkers = numActiveWorkers;
  }
  
  /**
   * Returns the value stored by setNumActiveWorkItems; the getter with the matching name does not
   * read this field.
   */
  @Scriptable
  public int getNumActiveWorkerItems() {
    return _numActiveWorkItems;
  }
  
  @Scriptable
  public void setNumActiveWorkItems(int numActiveWorkItems) {
    _numActiveWorkItems = numActiveWorkItems;
  }
  
  /**
   * Derived, not stored: 3 available plus 2 checked-out items yields 5, whatever
   * setNumActiveWorkItems was given, and failed items are not counted.
   */
  @Scriptable
  public int getNumActiveWorkItems() {
    return _numAvailableWorkItems + _numCheckedoutWorkItems;
  }
  
  @Scriptable
  public int getNumAvailableWorkItems() {
    return _numAvailableWorkItems;
  }
  
  @Scriptable
  public void setNumAvailableWorkItems(int numAvailableWorkItems) {
    _numAvailableWorkItems = numAvailableWorkItems;
  }
  
  @Scriptable
  public int getNumCheckedoutWorkItems() {
    return _numCheckedoutWorkItems;
  }
  
  @Scriptable
  public void setNumCheckedoutWorkItems(int numCheckedoutWorkItems) {
    _numCheckedoutWorkItems = numCheckedoutWorkItems;
  }
  
  @Scriptable
  public int getNumFailedWorkItems() {
    return _numFailedWorkItems;
  }
  
  @Scriptable
  public void setNumFailedWorkItems(int numFailedWorkItems) {
    _numFailedWorkItems = numFailedWorkItems;
  }
  
  @Scriptable
  public String getQueueName() {
    return _queueName;
  }
  
  @Scriptable
  public void setQueueName(String queueName) {
    _queueName = queueName;
  }

}
