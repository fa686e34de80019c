/*
 * Runs the activity phase of the current step: it generates the step's activities and events, then
 * sends the workflow to TC_FINISH when the step is an outcome, or to TC_SELECTBRANCH otherwise. It
 * returns true, so the caller goes straight on with the action it just set.
 */
package com.elnovio.pl.system.workflow.engine.actions;

import com.elnovio.pl.system.workflow.Workflow;
import com.elnovio.pl.system.workflow.engine.config.WorkflowOutcome;
import com.elnovio.pl.system.workflow.engine.config.WorkflowProcess;
import com.elnovio.pl.system.workflow.engine.config.WorkflowStep;
import com.elnovio.pl.system.workflow.tl.WorkflowActionType;

class ActivityWorkflowAction extends WorkflowAction {

  ActivityWorkflowAction() {
  }

  // Generates activities and events and sets the currentAction to TC_FINISH for an outcome step,
  // otherwise to TC_SELECTBRANCH.
  protected boolean innerPerform(Workflow workflow, WorkflowProcess workflowProcess) {
    WorkflowStep step = workflowProcess.getStep(workflow);
    step.generateAllActivities(workflow);
    step.generateEvents(workflow);
    WorkflowActionType nextAction;
    if (step instanceof WorkflowOutcome) {
      nextAction = WorkflowActionType.TC_FINISH.get();
    } else {
      nextAction = WorkflowActionType.TC_SELECTBRANCH.get();
    }
    workflow.setCurrentAction(nextAction);
    // True tells the caller to continue with the next action.
    return true;
  }

  /**
   * Returning true makes perform throw before innerPerform runs when currentStep is null or names
   * no step in the process.
   */
  @Override
  protected boolean shouldCurrentStepBeDefined() {
    return true;
  }

  @Override
  public WorkflowActionType getWorkflowActionType() {
    return WorkflowActionType.TC_ACTIVITY.get();
  }
}
