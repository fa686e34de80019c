/*
 * Runs the current step's asserts and then moves the workflow to TC_ENTER, so the asserts are
 * checked before the step is entered. It returns true, so processing continues.
 */
package com.elnovio.pl.system.workflow.engine.actions;

import com.elnovio.pl.system.workflow.Workflow;
import com.elnovio.pl.system.workflow.engine.config.WorkflowProcess;
import com.elnovio.pl.system.workflow.engine.config.WorkflowStep;
import com.elnovio.pl.system.workflow.tl.WorkflowActionType;

class AssertWorkflowAction extends WorkflowAction {

  AssertWorkflowAction() {
  }

  // Executes asserts and sets the currentAction to TC_ENTER.
  protected boolean innerPerform(Workflow workflow, WorkflowProcess workflowProcess) {
    final WorkflowStep step = workflowProcess.getStep(workflow);
    step.runAsserts(workflow);
    workflow.setCurrentAction(WorkflowActionType.TC_ENTER.get());
    return true;
  }

  /**
   * Makes perform throw before innerPerform runs when currentStep is null or names no step in the
   * process.
   */
  @Override
  protected boolean shouldCurrentStepBeDefined() {
    return true;
  }

  @Override
  public WorkflowActionType getWorkflowActionType() {
    return WorkflowActionType.TC_ASSERT.get();
  }
}
