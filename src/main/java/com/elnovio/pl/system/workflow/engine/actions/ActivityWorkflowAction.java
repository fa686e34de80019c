/*
 * Runs the activity stage of the current step. It generates all activities and then the events for
 * the workflow, sets the next action to finish when the step is an outcome step or to
 * select-branch for any other step, and returns true so the engine carries on.
 */
package com.elnovio.pl.system.workflow.engine.actions;

import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.workflow.engine.config.WorkflowOutcome;
import com.elnovio.pl.system.workflow.engine.config.WorkflowProcess;
import com.elnovio.pl.system.workflow.engine.config.WorkflowStep;

import entity.Workflow;

import typekey.WorkflowActionType;

class ActivityWorkflowAction extends WorkflowAction {

  @Override
  protected boolean innerPerform(Workflow workflow, WorkflowProcess workflowProcess) {
    // Generate all of the activities
    WorkflowStep step = workflowProcess.getStep(workflow);

    step.generateAllActivities(workflow);
    step.generateEvents(workflow);
    
    //an outcome step finishes the workflow, any other step selects a branch next
    final WorkflowActionType nextAction;
    if( step instanceof WorkflowOutcome){
      nextAction = WorkflowActionType.TC_FINISH.get();
    } else {
      nextAction = WorkflowActionType.TC_SELECTBRANCH.get();
    }
    
    InternalMethods.asWorkflowInternal(workflow).setCurrentAction(nextAction);

    return true; // Go to next action
  }

  @Override
  protected boolean shouldCurrentStepBeDefined() {
    // Makes perform reject a workflow with no current step or an unknown one before getStep is
    // used here.
    return true;
  }

  @Override
  public WorkflowActionType getWorkflowActionType() {
    return WorkflowActionType.TC_ACTIVITY.get();
  }
  
}
