/*
 * Base class for the stages of the workflow engine. The final method perform checks the workflow's
 * current step and branch against what the stage expects, starts the step timer if it is stopped,
 * and then delegates to innerPerform. Each stage hands control on by setting the workflow's
 * current action, and its boolean result tells the caller whether to run the next action now.
 * ALL_WORKFLOW_ACTIONS holds one shared instance of each stage.
 */
package com.elnovio.pl.system.workflow.engine.actions;

import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.workflow.engine.config.InvalidWorkflowStepException;
import com.elnovio.pl.system.workflow.engine.config.WorkflowProcess;
import com.elnovio.pl.system.workflow.engine.config.WorkflowStep;

import entity.Workflow;

import gw.pl.util.ClassUtil;

import typekey.WorkflowActionType;

public abstract class WorkflowAction {

  /**
   * One instance of each subclass; none of the subclasses shown declares a field, so the instances
   * carry no per-workflow state between calls.
   */
  public static final WorkflowAction[] ALL_WORKFLOW_ACTIONS = {
      new StartWorkflowAction(),
      new AssertWorkflowAction(),
      new EnterWorkflowAction(),
      new ActivityWorkflowAction(),
      new SelectBranchWorkflowAction(),
      new ExitWorkflowAction(),
      new BranchWorkflowAction(),
      new FinishWorkflowAction()
  };

  /**
   * Package-private, so only classes in this package can add stages.
   */
  WorkflowAction() {
    // Package protected to keep things controlled
  }

  /**
   * Final, so the step and branch checks and the timer start run before every stage.
   */
  public final boolean perform(Workflow workflow, WorkflowProcess workflowProcess) {
    assertStepAndBranch(workflow, workflowProcess);
    
    // Restarts the timer that select-branch stops when the workflow starts waiting.
    InternalMethods.asWorkflowInternal(workflow).startStepTimerIfNotRunning();

    return innerPerform(workflow, workflowProcess);
  }

  /** Returns true if should continue on with workflow, or false if should stop right away */
  protected abstract boolean innerPerform(Workflow workflow, WorkflowProcess workflowProcess);
  
  public abstract WorkflowActionType getWorkflowActionType();

  protected boolean shouldCurrentStepBeDefined() {
    return false;
  }

  protected boolean shouldCurrentBranchBeDefined() {
    return false;
  }

  /**
   * Rules: when a step is required, it must be non-null and defined in the process; a required
   * branch is only checked inside that case and must be non-null and present on the step; anything
   * not required must be null. For example, start requires neither, so a workflow whose
   * currentStep is already set fails at the null check below.
   */
  private void assertStepAndBranch(Workflow workflow, WorkflowProcess workflowProcess) {
    boolean shouldStepExist = shouldCurrentStepBeDefined();
    boolean shouldBranchExist = shouldCurrentBranchBeDefined();

    String currentStep = workflow.getCurrentStep();
    String currentBranch = workflow.getCurrentBranch();

    if (shouldStepExist) {
      // Check for being defined

      if (currentStep == null) {
        throw new IllegalStateException("Expected currentStep to be defined in " + ClassUtil.getClassNameNoPackage(getClass()));
      }

      // Check for step
      WorkflowStep step = workflowProcess.getStep(currentStep);
      if (step == null) {
        // A step name that is not found in the process gets its own exception type, unlike the
        // other failures here, which throw IllegalStateException.
        throw new InvalidWorkflowStepException(workflowProcess, currentStep);
      }

      if (shouldBranchExist) {
        // Check for being defined
        if (currentBranch == null) {
          throw new IllegalStateException("Expected currentBranch to be defined in " + ClassUtil.getClassNameNoPackage(getClass()));
        }

        // Check for branch
        if (step.getBranch(currentBranch) == null) {
          throw new IllegalStateException("Workflow refers to a non-existent branch \"" + currentBranch + "\" on step \"" + currentStep + "\"");
        }
      }
    }

    // Rejects leftover state; a stage that expects no step will not run on a workflow that already
    // has one.
    if (!shouldStepExist && currentStep != null) {
      throw new IllegalStateException("Expected currentStep to be null in " + ClassUtil.getClassNameNoPackage(getClass()));
    }

    // The same rule for the branch: stages that do not require a branch, including enter, activity
    // and select-branch, need currentBranch to be null.
    if (!shouldBranchExist && currentBranch != null) {
      throw new IllegalStateException("Expected currentBranch to be null in " + ClassUtil.getClassNameNoPackage(getClass()));
    }
  }

}
