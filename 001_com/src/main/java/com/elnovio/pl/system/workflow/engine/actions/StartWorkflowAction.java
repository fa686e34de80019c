/*
 * Starts a run of the workflow. It marks the workflow as running, resets the step execution time
 * to zero, runs the process's Start script, logs the start, and then jumps to the step that the
 * Start declaration names.
 */
package com.elnovio.pl.system.workflow.engine.actions;

import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.workflow.Workflow;
import com.elnovio.pl.system.workflow.engine.config.WorkflowProcess;
import com.elnovio.pl.system.workflow.engine.config.WorkflowScriptContext;
import com.elnovio.pl.system.workflow.tl.WorkflowActionType;
import com.elnovio.pl.system.workflow.tl.WorkflowActiveState;

/**
 * The base defaults are kept, so no current step or branch is expected. perform therefore throws
 * if either one is already set, for example when the workflow has already started.
 */
class StartWorkflowAction extends WorkflowAction {

  StartWorkflowAction() {
  }

  // Executes the <Start/> declaration and moves to the first step (in <Start/>).
  protected boolean innerPerform(Workflow workflow, WorkflowProcess workflowProcess) {
    workflow.setActiveState(WorkflowActiveState.TC_RUNNING.get());
    workflow.setStepExecTime(0L);
    WorkflowProcess.Start start = workflowProcess.getStart();
    WorkflowScriptContext context = new WorkflowScriptContext(workflow);
    start.execute(context); // not wrapped in runtime ex
    workflow.logAction(PLDisplayKeys.Java_Workflow_Log_Started, null);
    String nextStep = start.getNextStep();
    workflow.goToStep(nextStep);
    return true;
  }

  @Override
  public WorkflowActionType getWorkflowActionType() {
    return WorkflowActionType.TC_START.get();
  }
}
