/*
 * Carries out the branch that was already selected on the current step. It runs the branch script,
 * records step statistics, logs the branch, and moves the workflow to the branch's next step,
 * returning true to continue.
 */
package com.elnovio.pl.system.workflow.engine.actions;

import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.workflow.engine.config.WorkflowBranch;
import com.elnovio.pl.system.workflow.engine.config.WorkflowProcess;
import com.elnovio.pl.system.workflow.engine.config.WorkflowScriptContext;
import com.elnovio.pl.system.workflow.engine.config.WorkflowStep;

import entity.Workflow;

import typekey.WorkflowActionType;

class BranchWorkflowAction extends WorkflowAction {
  
  @Override
  protected boolean innerPerform(Workflow workflow, WorkflowProcess workflowProcess) {
    WorkflowStep step = workflowProcess.getStep(workflow);
    WorkflowBranch nextBranch = step.getBranch(workflow.getCurrentBranch());
    // perform has already checked that the branch exists on the step, so this check guards only
    // direct calls to innerPerform.
    if (nextBranch == null) {
      throw new IllegalStateException("Could not find branch in XML of step " + step + " matching workflow branch " + workflow.getCurrentBranch());
    }

    // Execute the next branch
    nextBranch.execute(new WorkflowScriptContext(workflow));
    
    // Statistics are recorded after the branch script and before goToStep, so they are counted
    // against the step being left.
    InternalMethods.asWorkflowInternal(workflow).recordStepStats();

    String nextStep = nextBranch.getNextStep();

    // Log that we've executed the branch
    InternalMethods.asWorkflowInternal(workflow).logActionDebug(new DisplayKey("Java.Workflow.Log.Executed.Branch"), null);

    // Go to the next step
    InternalMethods.asWorkflowInternal(workflow).goToStep(nextStep);

    return true;
  }

  @Override
  protected boolean shouldCurrentStepBeDefined() {
    return true;
  }

  @Override
  protected boolean shouldCurrentBranchBeDefined() {
    // Requires a current branch, which the select-branch stage stores before exit and branch run.
    return true;
  }
  
  @Override
  public WorkflowActionType getWorkflowActionType() {
    return WorkflowActionType.TC_BRANCH.get();
  }
  
}
