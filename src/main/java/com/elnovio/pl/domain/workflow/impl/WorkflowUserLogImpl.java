package com.elnovio.pl.domain.workflow.impl;

import entity.WorkflowUserLog;

/**
 * An entry in a workflow's log
 */
public class WorkflowUserLogImpl extends WorkflowLogEntryImpl  {

  public WorkflowUserLogImpl(WorkflowUserLog owner) {
    super(owner);
  }
  
  @Override
  protected WorkflowUserLog getOwner() {
    return (WorkflowUserLog) super.getOwner();
  }

  /**
   * @return array of log's arguments
   */
  protected Object[] getLocalizeArguments() {
    // A null argument becomes "".
    Integer arg = getOwner().getArgument();
    // The order is user, argument.
    return new Object[] {getOwner().getuser(), arg != null ? arg : ""};
  }

}
