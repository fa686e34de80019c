package com.elnovio.pl.domain.workflow.impl;

import entity.WorkflowTextLog;

/**
 * An entry in a workflow's log
 */
public class WorkflowTextLogImpl extends WorkflowLogEntryImpl  {

  public WorkflowTextLogImpl(WorkflowTextLog owner) {
    super(owner);
  }
  
  @Override
  protected WorkflowTextLog getOwner() {
    return (WorkflowTextLog) super.getOwner();
  }

  /**
   * @return array of log's arguments
   */
  protected Object[] getLocalizeArguments() {
    // A null argument becomes "" so the message shows nothing in that spot.
    Integer arg = getOwner().getArgument();
    // The order is summary, argument, and it must match the display key's placeholders.
    return new Object[] {getOwner().getSummary(), arg != null ? arg : ""};
  }

  @Override
  public String getLocalizeMessage() {
    String keyStr = getOwner().getDisplayKey();

    // Without a display key the summary is shown as is
    return keyStr == null ? getOwner().getSummary() : super.getLocalizeMessage();
  }

}
