/*
 * Serializable command (stop, start or notify workers) aimed at one named work queue, whose
 * identity depends only on that queue name.
 */
package com.elnovio.pl.system.workqueue;

import java.io.Serializable;

public class WorkQueueMessage implements Serializable {

  public static final int TYPE_STOP_WORKERS = 6;
  public static final int TYPE_START_WORKERS = 7;
  public static final int TYPE_NOTIFY_WORKERS = 8;
  private final String _workQueueName;
  private final int _messageType;

  public int getMessageType() {
    return _messageType;
  }

  /**
   * A null queue name is rejected here because hashCode and equals dereference it.
   */
  WorkQueueMessage(String workQueueName, int messageType) {
    if (workQueueName == null) {
      throw new IllegalArgumentException("WorkQueueName can not be null");
    }
    _workQueueName = workQueueName;
    _messageType = messageType;
  }

  public String getWorkQueueName() {
    return _workQueueName;
  }


  /**
   * Equality and hash use only the queue name, so a stop message and a start message for the same
   * queue compare equal.
   */
  public int hashCode() {
    return _workQueueName.hashCode();
  }

  public boolean equals(Object obj) {
    if (obj instanceof WorkQueueMessage) {
      return ((WorkQueueMessage) obj).getWorkQueueName().equals(getWorkQueueName());
    }
    return false;
  }

  public String toString() {
    return "<WorkQueueMsg queueName=" + getWorkQueueName() + ", type=" + getMessageType() + " />";
  }

  public static String typeToName(int type) {
    switch (type) {
      case TYPE_STOP_WORKERS:
        return "Stop";
      case TYPE_START_WORKERS:
        return "Start";
      case TYPE_NOTIFY_WORKERS:
        return "Notify";
      default:
        // Unknown codes are rendered rather than rejected; for example, 3 gives "Invalid Type=3".
        return "Invalid Type=" + type;
    }
  }
}
