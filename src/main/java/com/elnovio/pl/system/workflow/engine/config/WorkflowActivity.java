/*
 * A blocking activity definition: isBlocking is always true, so newActivity creates a regular
 * activity and never a notification.
 */
package com.elnovio.pl.system.workflow.engine.config;

import gw.api.locale.DisplayKey;

public class WorkflowActivity extends AbstractWorkflowActivity
{

  @Override
  public String getDebugName()
  {
    return DisplayKey.get("Java.Workflow.Activity.DisplayName");
  }

  @Override
  public boolean isBlocking()
  {
    return true;
  }
  
}
