package com.elnovio.pl.system.workflow.engine.actions;

import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.workflow.Workflow;
import com.elnovio.pl.system.workflow.engine.config.WorkflowProcess;
import com.elnovio.pl.system.workflow.engine.config.WorkflowScriptContext;
import com.elnovio.pl.system.workflow.tl.WorkflowActionType;

class FinishWorkflowAction extends WorkflowAction {

  FinishWorkflowAction() {
  }

  // Finishes the Workflow. Executes the <Finish/> declaration and sets the currentAction to null.
  protected boolean innerPerform(Workflow workflow, WorkflowProcess workflowProcess) {
    // The <Finish/> script is optional.
    if (workflowProcess.getFinish() != null) {
      WorkflowScriptContext context = new WorkflowScriptContext(workflow);
      // If it throws, the workflow is neither logged as finished nor completed, and the current
      // action stays TC_FINISH.
      workflowProcess.getFinish().execute(context); // not wrapped in runtime ex
    }
    workflow.logAction(PLDisplayKeys.Java_Workflow_Log_Finished, null);
    workflow.recordStepStats();
    // A null current action marks the end. complete() runs with the action already cleared.
    workflow.setCurrentAction(null);
    workflow.complete();
    return false; // workflow is complete, no further action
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
