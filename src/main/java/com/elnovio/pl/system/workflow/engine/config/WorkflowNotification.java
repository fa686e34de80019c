package com.elnovio.pl.system.workflow.engine.config;

import gw.api.locale.DisplayKey;

/**
 * A non-blocking workflow activity used for notifications.
 */
public class WorkflowNotification extends AbstractWorkflowActivity {

  public String getDebugName() {
    return DisplayKey.get("Java.Workflow.Notification.DisplayName");  //"Notification";
  }

  /**
   * Always false, so a notification is never treated as a blocking activity.
   */
  public boolean isBlocking() {
    return false;
  }
}
