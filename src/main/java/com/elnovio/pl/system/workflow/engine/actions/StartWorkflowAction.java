/*
 * Begins a workflow run. It marks the workflow running, resets the step execution time to zero,
 * runs the process start script, logs the start, moves to the start's next step, and returns true
 * to continue.
 */
package com.elnovio.pl.system.workflow.engine.actions;

import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.workflow.engine.config.WorkflowProcess;
import com.elnovio.pl.system.workflow.engine.config.WorkflowScriptContext;

import entity.Workflow;

import typekey.WorkflowActionType;
import typekey.WorkflowActiveState;

class StartWorkflowAction extends WorkflowAction {

  @Override
  protected boolean innerPerform(Workflow workflow, WorkflowProcess workflowProcess) {

    // Set the active state
    InternalMethods.asWorkflowInternal(workflow).setActiveState(WorkflowActiveState.TC_RUNNING.get());
    // Resets the accumulated step execution time to zero so that timing begins fresh for this run.
    InternalMethods.asWorkflowInternal(workflow).setStepExecTime(0L);

    // Unlike the finish script, the start is not checked for null, so every process must define
    // one.
    WorkflowProcess.Start start = workflowProcess.getStart();

    // Execute the start method
    start.execute(new WorkflowScriptContext(workflow));
   
    // Log that we've started
    InternalMethods.asWorkflowInternal(workflow).logActionDebug(new DisplayKey("Java.Workflow.Log.Started"), null);

    String nextStep = start.getNextStep();

    InternalMethods.asWorkflowInternal(workflow).goToStep(nextStep);

    return true; // Go to next action
  }

  /**
   * No step or branch requirement is overridden, so perform requires both currentStep and
   * currentBranch to be null before a start.
   */
  @Override
  public WorkflowActionType getWorkflowActionType() {
    return WorkflowActionType.TC_START.get();
  }

}
