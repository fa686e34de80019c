/*
 * Leaves the current step once a branch has been chosen. It runs the step's optional exit script,
 * skips and detaches its activities, and then hands over to TC_BRANCH, which carries out the
 * chosen branch. perform requires both a current step and an existing current branch.
 */
package com.elnovio.pl.system.workflow.engine.actions;

import com.elnovio.pl.system.workflow.Workflow;
import com.elnovio.pl.system.workflow.engine.config.WorkflowProcess;
import com.elnovio.pl.system.workflow.engine.config.WorkflowScriptContext;
import com.elnovio.pl.system.workflow.engine.config.WorkflowStep;
import com.elnovio.pl.system.workflow.tl.WorkflowActionType;

class ExitWorkflowAction extends WorkflowAction {

  ExitWorkflowAction() {
  }

  // Exits the current WorkflowStep and sets the currentAction to TC_BRANCH.
  protected boolean innerPerform(final Workflow workflow, WorkflowProcess workflowProcess) {
    WorkflowStep currentStep = workflowProcess.getStep(workflow);
    // A step with no exit declaration skips the script but still has its activities detached.
    if (currentStep.getExit() != null) {
      WorkflowScriptContext context = new WorkflowScriptContext(workflow);
      currentStep.getExit().execute(context); // not wrapped in runtime ex
    }
    workflow.skipAndDetachActivities();
    workflow.setCurrentAction(WorkflowActionType.TC_BRANCH.get());
    return true;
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
