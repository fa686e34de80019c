/*
 * Decides whether the current step can leave now. If no branch applies, it records what the step
 * waits for and when the earliest timeout is due, stops the step timer, and returns false. If a
 * branch applies, it marks the workflow running, stores the branch ID, sets exit as the next
 * action, clears the timeout, and returns true.
 */
package com.elnovio.pl.system.workflow.engine.actions;

import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.workflow.engine.config.WorkflowActivityStep;
import com.elnovio.pl.system.workflow.engine.config.WorkflowBranch;
import com.elnovio.pl.system.workflow.engine.config.WorkflowManualStep;
import com.elnovio.pl.system.workflow.engine.config.WorkflowProcess;
import com.elnovio.pl.system.workflow.engine.config.WorkflowStep;

import entity.Workflow;

import java.util.Date;

import typekey.WorkflowActionType;
import typekey.WorkflowActiveState;

class SelectBranchWorkflowAction extends WorkflowAction {

  @Override
  protected boolean innerPerform(Workflow workflow, WorkflowProcess workflowProcess) {
    WorkflowStep step = workflowProcess.getStep(workflow);

    WorkflowBranch nextBranch;
    // Try to find the next applicable branch

    nextBranch = step.findApplicableBranch(workflow);
    // No applicable branch means the workflow pauses here; a later perform reruns this search.
    if (nextBranch == null) {
      // Couldn't find an applicable branch.  Record what
      // the workflow is waiting for and its next timeout

      if (step instanceof WorkflowManualStep) {
        // Only manual and activity steps change state here; a message step keeps the wait-message
        // state set when it was entered, and other step kinds keep whatever state they had.
        InternalMethods.asWorkflowInternal(workflow).setActiveState(WorkflowActiveState.TC_WAITMANUAL.get());
      } else if (step instanceof WorkflowActivityStep) {
        InternalMethods.asWorkflowInternal(workflow).setActiveState(WorkflowActiveState.TC_WAITACTIVITY.get());
      }

      // Uses the first part of the earliest-timeout result as the timeout time; this assumes
      // findEarliestTimeoutBranch returns a non-null result.
      workflow.setTimeoutTime(step.findEarliestTimeoutBranch(workflow).getFirst());
      
      // Workflow is waiting for something to occur in the future
      InternalMethods.asWorkflowInternal(workflow).stopStepTimer();
      return false;
    } else {
        InternalMethods.asWorkflowInternal(workflow).setActiveState(WorkflowActiveState.TC_RUNNING.get());
        // The stored branch ID is what exit and branch require in perform's checks.
        InternalMethods.asWorkflowInternal(workflow).setCurrentBranch(nextBranch.getId());
        // Mark this next action
        InternalMethods.asWorkflowInternal(workflow).setCurrentAction(WorkflowActionType.TC_EXIT.get());
        // A timeout is only kept while the workflow is waiting, so it is cleared once a branch is
        // taken.
        workflow.setTimeoutTime(null);

      return true;
    }
  }

  @Override
  protected boolean shouldCurrentStepBeDefined() {
    return true;
  }

  @Override
  public WorkflowActionType getWorkflowActionType() {
    return WorkflowActionType.TC_SELECTBRANCH.get();
  }
  
}
