/*
 * Ends the workflow. It runs the process finish script if one exists, logs, records step
 * statistics, clears the current action, marks the workflow complete, and returns false so no
 * further action runs.
 */
package com.elnovio.pl.system.workflow.engine.actions;

import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.workflow.engine.config.WorkflowProcess;
import com.elnovio.pl.system.workflow.engine.config.WorkflowScriptContext;

import entity.Workflow;

import typekey.WorkflowActionType;

class FinishWorkflowAction extends WorkflowAction {

  @Override
  protected boolean innerPerform(Workflow workflow, WorkflowProcess workflowProcess) {

    // A finish script is optional for a process; without one, the logging and completion steps
    // still run.
    if (workflowProcess.getFinish() != null) {
      // Execute the finish method
      workflowProcess.getFinish().execute(new WorkflowScriptContext(workflow));
    }

    // Log that we've finished with the workflow
    InternalMethods.asWorkflowInternal(workflow).logActionDebug(new DisplayKey("Java.Workflow.Log.Finished"), null);

    InternalMethods.asWorkflowInternal(workflow).recordStepStats();

    // No further action
    InternalMethods.asWorkflowInternal(workflow).setCurrentAction(null);

    InternalMethods.asWorkflowInternal(workflow).complete();
    
    // False tells the caller to stop, and with the current action cleared there is no next action
    // to run.
    return false;
  }

  @Override
  protected boolean shouldCurrentStepBeDefined() {
    return true;
  }
  
  @Override
  public WorkflowActionType getWorkflowActionType() {
    return WorkflowActionType.TC_FINISH.get();
  }
  
}
