package com.elnovio.pl.system.workflow.engine.actions;

import com.elnovio.pl.system.workflow.Workflow;
import com.elnovio.pl.system.workflow.engine.config.InvalidWorkflowStepException;
import com.elnovio.pl.system.workflow.engine.config.WorkflowProcess;
import com.elnovio.pl.system.workflow.engine.config.WorkflowStep;
import com.elnovio.pl.system.workflow.tl.WorkflowActionType;
import com.elnovio.util.ClassUtil;

/**
 * Base of the engine's action cycle. Each subclass handles one WorkflowActionType and normally
 * sets the next current action itself.
 */
public abstract class WorkflowAction {

  /**
   * One instance per action type, in order of use: Start, Assert, Enter, Activity, SelectBranch,
   * Exit, Branch, Finish. These instances have no fields, so each can serve any workflow.
   */
  public static final WorkflowAction[] ALL_WORKFLOW_ACTIONS = {new StartWorkflowAction(), new AssertWorkflowAction(), new EnterWorkflowAction(), new ActivityWorkflowAction(), new SelectBranchWorkflowAction(), new ExitWorkflowAction(), new BranchWorkflowAction(), new FinishWorkflowAction(),};

  WorkflowAction() {
  }

  /**
   * Performs this WorkflowAction against the given Workflow instance.
   *
   * @param workflow        the Workflow instance against which to perform the action
   * @param workflowProcess the WorkflowProcess instance which the Workflow instance represents
   * @return true if the workflow should go on with its next action; false if it waits or has finished
   */
  public final boolean perform(Workflow workflow, WorkflowProcess workflowProcess) {
    // Preconditions are checked before the step timer starts or any subclass logic runs.
    assertStepAndBranch(workflow, workflowProcess);
    workflow.startStepTimerIfNotRunning();
    return innerPerform(workflow, workflowProcess);
  }

  protected abstract boolean innerPerform(Workflow workflow, WorkflowProcess workflowProcess);

  public abstract WorkflowActionType getWorkflowActionType();

  /**
   * Default false: the action requires the current step to be null.
   */
  protected boolean shouldCurrentStepBeDefined() {
    return false;
  }

  /**
   * Default false: the action requires the current branch to be null. Assert, Enter, Activity,
   * SelectBranch and Finish therefore reject a leftover branch.
   */
  protected boolean shouldCurrentBranchBeDefined() {
    return false;
  }

  /**
   * The step and branch must be set exactly when the action expects them. Start expects neither,
   * Exit and Branch expect both, and the rest expect only a step.
   */
  private void assertStepAndBranch(Workflow workflow, WorkflowProcess workflowProcess) {
    boolean shouldStepExist = shouldCurrentStepBeDefined();
    boolean shouldBranchExist = shouldCurrentBranchBeDefined();
    String currentStep = workflow.getCurrentStep();
    String currentBranch = workflow.getCurrentBranch();

    // step should exist
    if (shouldStepExist) {
      if (currentStep == null) {
        throw new IllegalStateException("Expected currentStep to be defined in " + ClassUtil.getClassNameNoPackage(getClass()));
      }
      // The name must resolve to a step of this process. An unknown name raises
      // InvalidWorkflowStepException.
      WorkflowStep workflowStep = workflowProcess.getStep(currentStep);
      if (workflowStep == null) {
        throw new InvalidWorkflowStepException(workflowProcess, currentStep);
      }
      // branch should exist
      if (shouldBranchExist) {
        if (currentBranch == null) {
          throw new IllegalStateException("Expected currentBranch to be defined in " + ClassUtil.getClassNameNoPackage(getClass()));
        }
        if (workflowStep.getBranch(currentBranch) == null) {
          throw new IllegalStateException("Workflow refers to a non-existent branch \"" + currentBranch + "\" on step \"" + currentStep + "\"");
        }
      }
    }

    // step and branch should not exist unless expected
    if (!shouldStepExist && currentStep != null) {
      throw new IllegalStateException("Expected currentStep to be null in " + ClassUtil.getClassNameNoPackage(getClass()));
    }
    if (!shouldBranchExist && currentBranch != null) {
      throw new IllegalStateException("Expected currentBranch to be null in " + ClassUtil.getClassNameNoPackage(getClass()));
    }
  }
}
