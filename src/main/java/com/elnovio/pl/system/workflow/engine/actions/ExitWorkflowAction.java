/*
 * Leaves the current step once a branch has been chosen. It runs the step's exit script if one is
 * configured, skips and detaches the workflow's activities, then sets the next action to branch
 * and returns true.
 */
package com.elnovio.pl.system.workflow.engine.actions;

import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.workflow.engine.config.WorkflowProcess;
import com.elnovio.pl.system.workflow.engine.config.WorkflowScriptContext;
import com.elnovio.pl.system.workflow.engine.config.WorkflowStep;

import entity.Workflow;

import typekey.WorkflowActionType;

class ExitWorkflowAction extends WorkflowAction {

  @Override
  protected boolean innerPerform(Workflow workflow, WorkflowProcess workflowProcess) {

    WorkflowStep step = workflowProcess.getStep(workflow);

    // A step does not need an exit script; with none, only the activity cleanup runs.
    if (step.getExit() != null) {
      // Execute the exit method
      step.getExit().execute(new WorkflowScriptContext(workflow));
    }

    // Skip/Detach activities associated to the workflow
    InternalMethods.asWorkflowInternal(workflow).skipAndDetachActivities();
    
    // Branch is next; it requires the same current branch that this action requires.
    InternalMethods.asWorkflowInternal(workflow).setCurrentAction(WorkflowActionType.TC_BRANCH.get());
    return true; // Go to next action
  }

  @Override
  protected boolean shouldCurrentStepBeDefined() {
    return true;
  }

  @Override
  protected boolean shouldCurrentBranchBeDefined() {
    return true;
  }
  
  @Override
  public WorkflowActionType getWorkflowActionType() {
    return WorkflowActionType.TC_EXIT.get();
  }
  
}
