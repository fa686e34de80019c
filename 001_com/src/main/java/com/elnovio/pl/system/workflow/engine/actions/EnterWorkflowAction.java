/*
 * Enters the current step. It marks message steps as waiting for a message, clears the trigger and
 * forced-timeout markers, logs the entry, stamps the entry time, runs the step's onEnter hook, and
 * then hands over to TC_ACTIVITY.
 */
package com.elnovio.pl.system.workflow.engine.actions;

import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.workflow.Workflow;
import com.elnovio.pl.system.workflow.engine.config.WorkflowMessageStep;
import com.elnovio.pl.system.workflow.engine.config.WorkflowProcess;
import com.elnovio.pl.system.workflow.engine.config.WorkflowStep;
import com.elnovio.pl.system.workflow.tl.WorkflowActionType;
import com.elnovio.pl.system.workflow.tl.WorkflowActiveState;

class EnterWorkflowAction extends WorkflowAction {

  EnterWorkflowAction() {
  }

  // Enters the current WorkflowStep and sets the currentAction to TC_ACTIVITY.
  protected boolean innerPerform(Workflow workflow, WorkflowProcess workflowProcess) {
    WorkflowStep step = workflowProcess.getStep(workflow);
    // Other kinds of step keep their active state here. SelectBranchWorkflowAction later sets the
    // waiting states for manual and activity steps.
    if (step instanceof WorkflowMessageStep) {
      workflow.setActiveState(WorkflowActiveState.TC_WAITMESSAGE.get());
    }
    // Both markers are cleared before onEnter runs, so values set for an earlier step cannot carry
    // into this one.
    workflow.setTriggerInvoked(null);
    workflow.setForceTimeoutBranch(null);
    workflow.logAction(PLDisplayKeys.Java_Workflow_Log_Entered_Step, null);
    workflow.setEnteredStep(workflow.getDateTime());
    step.onEnter(workflow);
    workflow.setCurrentAction(WorkflowActionType.TC_ACTIVITY.get());
    return true;
  }

  @Override
  protected boolean shouldCurrentStepBeDefined() {
    return true;
  }

  @Override
  public WorkflowActionType getWorkflowActionType() {
    return WorkflowActionType.TC_ENTER.get();
  }
}
