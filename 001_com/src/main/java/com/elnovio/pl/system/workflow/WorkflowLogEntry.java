package com.elnovio.pl.system.workflow;

import com.elnovio.pl.system.workflow.gen.WorkflowLogEntryStubI;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * getLocalizeMessage keeps its spelling because the name is part of the published API.
 */
@PublishInGosu()
public interface WorkflowLogEntry extends WorkflowLogEntryStubI {

  /**
   * Get the localized message that corresponds to the log entry.
   *
   * @return localized message
   */
  @Scriptable(ScriptabilityModifier.ALL)
  String getLocalizeMessage();

}
