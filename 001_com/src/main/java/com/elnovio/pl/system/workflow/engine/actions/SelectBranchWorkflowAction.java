package com.elnovio.pl.system.workflow.engine.actions;

import com.elnovio.pl.system.workflow.Workflow;
import com.elnovio.pl.system.workflow.engine.config.WorkflowActivityStep;
import com.elnovio.pl.system.workflow.engine.config.WorkflowBranch;
import com.elnovio.pl.system.workflow.engine.config.WorkflowManualStep;
import com.elnovio.pl.system.workflow.engine.config.WorkflowProcess;
import com.elnovio.pl.system.workflow.engine.config.WorkflowStep;
import com.elnovio.pl.system.workflow.tl.WorkflowActionType;
import com.elnovio.pl.system.workflow.tl.WorkflowActiveState;

class SelectBranchWorkflowAction extends WorkflowAction {

  SelectBranchWorkflowAction() {
  }

  // Tries to find a WorkflowStep branch matching the current conditions. If none can be found,
  // it waits for a manual branch to be selected (WorkflowManualStep),
  // a WorkflowActivity to be closed (WorkflowActivityStep) or a WorkflowMessage to be received (WorkflowMessageStep).
  // If one is selected, the currentAction is set to TC_EXIT
  protected boolean innerPerform(Workflow workflow, WorkflowProcess workflowProcess) {
    WorkflowStep currentStep = workflowProcess.getStep(workflow);
    WorkflowBranch nextBranch = currentStep.findApplicableBranch(workflow);
    // No branch applies yet, so the workflow waits. Manual and activity steps record what they
    // wait for. Other steps keep their state, and message steps were already set to TC_WAITMESSAGE
    // on entry.
    if (nextBranch == null) {
      if (currentStep instanceof WorkflowManualStep) {
        workflow.setActiveState(WorkflowActiveState.TC_WAITMANUAL.get());
      } else if (currentStep instanceof WorkflowActivityStep) {
        workflow.setActiveState(WorkflowActiveState.TC_WAITACTIVITY.get());
      }
      // wake up again at the earliest timeout of the step's branches
      workflow.setTimeoutTime(currentStep.findEarliestTimeoutBranch(workflow).getFirst());
      // The timer stops while waiting. perform() restarts it through startStepTimerIfNotRunning on
      // the next action.
      workflow.stopStepTimer();
      return false; // wait
    } else {
      // The workflow goes back to running even if it was waiting, and the timeout set while
      // waiting is cleared.
      workflow.setActiveState(WorkflowActiveState.TC_RUNNING.get());
      // Stored for the exit and branch actions, which both require a current branch.
      workflow.setCurrentBranch(nextBranch.getId());
      workflow.setCurrentAction(WorkflowActionType.TC_EXIT.get());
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
