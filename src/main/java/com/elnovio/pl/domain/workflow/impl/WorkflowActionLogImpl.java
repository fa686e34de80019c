/*
 * Supplies the placeholder values for a workflow action log entry; the message itself is built by
 * WorkflowLogEntryImpl.
 */
package com.elnovio.pl.domain.workflow.impl;

import entity.WorkflowActionLog;

/**
 * An entry in a workflow's log
 */
public class WorkflowActionLogImpl extends WorkflowLogEntryImpl  {

  public WorkflowActionLogImpl(WorkflowActionLog owner) {
    super(owner);
  }
  
  @Override
  protected WorkflowActionLog getOwner() {
    return (WorkflowActionLog) super.getOwner();
  }

  /**
   * @return array of log's arguments
   */
  protected Object[] getLocalizeArguments() {
    Integer arg = getOwner().getArgument();
    // A missing step id or argument becomes an empty string, so each of the three placeholders
    // (step name, action, argument) still gets a value.
    String stepName =  getOwner().getStepId()!=null ? 
      getOwner().getWorkflow().localizedStepName(getOwner().getStepId()) : 
      "";
    return new Object[] {stepName, getOwner().getAction(), arg == null ? "" : arg};
  }

}
