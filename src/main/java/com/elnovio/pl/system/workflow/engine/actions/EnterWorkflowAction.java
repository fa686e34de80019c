package com.elnovio.pl.system.workflow.engine.actions;

import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.workflow.engine.config.WorkflowMessageStep;
import com.elnovio.pl.system.workflow.engine.config.WorkflowProcess;
import com.elnovio.pl.system.workflow.engine.config.WorkflowStep;

import entity.Workflow;

import typekey.WorkflowActionType;
import typekey.WorkflowActiveState;

/**
 * Prepares the workflow to enter its current step, runs onEnter, then hands off to ACTIVITY.
 */
class EnterWorkflowAction extends WorkflowAction {

  @Override
  protected boolean innerPerform(Workflow workflow, WorkflowProcess workflowProcess) {
    WorkflowStep step = workflowProcess.getStep(workflow);
    
    // Set the active state
    if (step instanceof WorkflowMessageStep) {
      InternalMethods.asWorkflowInternal(workflow).setActiveState(WorkflowActiveState.TC_WAITMESSAGE.get());
    }

    // Clear the invoked trigger and forced timeout branch each time we enter the step
    InternalMethods.asWorkflowInternal(workflow).setTriggerInvoked(null);
    InternalMethods.asWorkflowInternal(workflow).setForceTimeoutBranch(null);

    // Log that we've entered the step
    InternalMethods.asWorkflowInternal(workflow).logActionDebug(new DisplayKey("Java.Workflow.Log.Entered.Step"), null);

    // The entry time comes from workflow.getDateTime() and is recorded before onEnter runs.
    InternalMethods.asWorkflowInternal(workflow).setEnteredStep(workflow.getDateTime());

    // Run the Entry method
    step.onEnter(workflow);

    // Generate the activities next
    InternalMethods.asWorkflowInternal(workflow).setCurrentAction(WorkflowActionType.TC_ACTIVITY.get());
    return true; // Go to next action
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
