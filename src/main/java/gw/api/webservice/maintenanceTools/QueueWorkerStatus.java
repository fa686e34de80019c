/*
 * Holds a queue name paired with a count of running workers, as a serializable, remotable value
 * object published to Gosu. Instances are either built empty and filled through the setters, or
 * filled in one step by the two-argument constructor.
 */
package gw.api.webservice.maintenanceTools;

import com.elnovio.util.webservices.GWRemotable;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.Serializable;

/**
 * A class that holds the number of workers running for a queue
 */
@PublishInGosu
public class QueueWorkerStatus implements GWRemotable, Serializable {

  /**
   * Stays 0 until set. No range check is made, so a negative count is stored as given.
   */
  private int _numberOfWorkersRunning;

  private String _queueName;

  @Scriptable(ScriptabilityModifier.ALL)
  public QueueWorkerStatus() {
  }

  /**
   * Only this constructor is hidden from scripts, so Gosu code builds instances with the
   * no-argument constructor and the setters.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public QueueWorkerStatus(String queueName, int numberOfWorkersRunning) {
    _queueName = queueName;
    _numberOfWorkersRunning = numberOfWorkersRunning;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public int getNumberOfWorkersRunning() {
    return _numberOfWorkersRunning;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setNumberOfWorkersRunning(int numberOfWorkersRunning) {
    _numberOfWorkersRunning = numberOfWorkersRunning;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String getQueueName() {
    return _queueName;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setQueueName(String queueName) {
    _queueName = queueName;
  }

}
