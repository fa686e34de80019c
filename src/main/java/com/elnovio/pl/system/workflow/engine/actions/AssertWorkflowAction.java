/*
 * Runs the current step's asserts, then sets the next action to enter and returns true so the
 * engine continues.
 */
package com.elnovio.pl.system.workflow.engine.actions;

import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.workflow.engine.config.WorkflowProcess;
import com.elnovio.pl.system.workflow.engine.config.WorkflowStep;

import entity.Workflow;

import typekey.WorkflowActionType;

class AssertWorkflowAction extends WorkflowAction {

  @Override
  protected boolean innerPerform(Workflow workflow, WorkflowProcess workflowProcess) {
    WorkflowStep step = workflowProcess.getStep(workflow);
    
    // Run any asserts
    step.runAsserts(workflow);

    // The action is only changed after runAsserts returns, so if an assert throws, the workflow
    // stays on the assert action.
    InternalMethods.asWorkflowInternal(workflow).setCurrentAction(WorkflowActionType.TC_ENTER.get());
    return true; // Go to next action
  }

  @Override
  protected boolean shouldCurrentStepBeDefined() {
    return true;
  }

  @Override
  public WorkflowActionType getWorkflowActionType() {
    return WorkflowActionType.TC_ASSERT.get();
  }
  
}
