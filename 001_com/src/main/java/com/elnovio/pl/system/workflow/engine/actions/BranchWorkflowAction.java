/*
 * Carries out the branch chosen earlier and stored as currentBranch. It runs the branch's script,
 * records the step statistics, logs the branch, and then moves the workflow to the branch's next
 * step. Through the two overrides, perform requires both a current step and a current branch that
 * exists on that step.
 */
package com.elnovio.pl.system.workflow.engine.actions;

import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.workflow.Workflow;
import com.elnovio.pl.system.workflow.engine.config.WorkflowBranch;
import com.elnovio.pl.system.workflow.engine.config.WorkflowProcess;
import com.elnovio.pl.system.workflow.engine.config.WorkflowScriptContext;
import com.elnovio.pl.system.workflow.engine.config.WorkflowStep;
import com.elnovio.pl.system.workflow.tl.WorkflowActionType;

class BranchWorkflowAction extends WorkflowAction {

  BranchWorkflowAction() {
  }

  // Executes the current WorkflowStep branch and switches to the next WorkflowStep.
  protected boolean innerPerform(Workflow workflow, WorkflowProcess workflowProcess) {
    WorkflowStep currentStep = workflowProcess.getStep(workflow);
    WorkflowBranch nextBranch = currentStep.getBranch(workflow.getCurrentBranch());
    // perform's check has already rejected an unknown branch through the same getBranch lookup, so
    // this guard repeats that check with a message that names the step.
    if (nextBranch == null)
      throw new IllegalStateException("Could not find branch in XML of step " + currentStep + " matching workflow branch " + workflow.getCurrentBranch());
    WorkflowScriptContext context = new WorkflowScriptContext(workflow);
    nextBranch.execute(context); // not wrapped in runtime ex
    // This runs after the branch script and before goToStep, while the step being left is still
    // the current one.
    workflow.recordStepStats();
    String nextStep = nextBranch.getNextStep();
    workflow.logAction(PLDisplayKeys.Java_Workflow_Log_Executed_Branch, null);
    workflow.goToStep(nextStep);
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
    return WorkflowActionType.TC_BRANCH.get();
  }
}
