/*
 * Supplies localization data for a workflow text log entry: the summary and the argument, or an
 * empty string when the argument is null, fill the placeholders. When the entry has no display
 * key, the raw summary is returned as the message.
 */
package com.elnovio.pl.system.workflow.impl;

import com.elnovio.pl.system.workflow.WorkflowTextLog;
import com.elnovio.pl.system.workflow.gen.WorkflowTextLogStub;

import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

public class WorkflowTextLogImpl extends WorkflowTextLogStub implements WorkflowTextLog
{
  public WorkflowTextLogImpl()
  {
  }

  @Override
  protected Object[] getLocalizeArguments()
  {
    Integer arg = getArgument();
    return new Object[] { getSummary(), arg != null ? arg : "" };
  }

  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public String getLocalizeMessage()
  {
    String keyStr = getDisplayKey();
    return (keyStr == null) ? getSummary() : super.getLocalizeMessage();
  }
}
