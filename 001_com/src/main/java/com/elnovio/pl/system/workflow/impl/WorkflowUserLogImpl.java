/*
 * Supplies the user and the argument, or an empty string when the argument is null, as the
 * localization placeholders for a workflow user log entry.
 */
package com.elnovio.pl.system.workflow.impl;

import com.elnovio.pl.system.workflow.WorkflowUserLog;
import com.elnovio.pl.system.workflow.gen.WorkflowUserLogStub;

public class WorkflowUserLogImpl extends WorkflowUserLogStub implements WorkflowUserLog
{
  public WorkflowUserLogImpl()
  {
  }

  @Override
  protected Object[] getLocalizeArguments()
  {
    Integer arg = getArgument();
    return new Object[] { getUser(), arg != null ? arg : "" };
  }
}
