/*
 * Runs a step that moves on without waiting, taking the first go whose condition holds. Each go is
 * kept both in gos, which drives selection, and in the inherited branches list. verify enforces
 * that every go but the last has an if and the last has none.
 */
package com.elnovio.pl.system.workflow.engine.config;

import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.workflow.Workflow;

import java.util.ArrayList;
import java.util.List;

/**
 * Auto-mode workflow step. Takes the first applicable go.
 * 
 */
public class WorkflowAutoStep extends WorkflowStep {

  protected List<WorkflowGo> gos = new ArrayList<WorkflowGo>();

  public WorkflowAutoStep() {
    super();
  }

  public WorkflowAutoStep(String stepNumber) {
    super(stepNumber);
  }

  public void addChild(Object obj) {
    if (obj instanceof WorkflowGo) {
      gos.add( (WorkflowGo) obj);
      ( (WorkflowGo) obj).setParent(this);
      branches.add( (WorkflowBranch) obj);
    }
    else {
      super.addChild(obj);
    }
  }

  protected void verify(WorkflowProcessVerificationContext errorContext,
                        WorkflowScriptContext scriptContext) {
    super.verify(errorContext, scriptContext);

    if (gos.isEmpty()) {
        errorContext.addError(this, PLDisplayKeys.Java_Workflow_AutoStep_AtLeastOne.localize());
    }

    for (int i = 0; i < gos.size(); ++i) {
      WorkflowGo go = gos.get(i);
      // With three gos, the first two must have an if and the third must not; a single go must be
      // unconditional.
      if (( (i == (gos.size() - 1)) && (go.getIf() != null))) {
          errorContext.addError(this,
                         PLDisplayKeys.Java_Workflow_AutoStep_Last.localize());
      }
      else if (i < gos.size() - 1) {
        if (go.getIf() == null) {
            errorContext.addError(this,
                           PLDisplayKeys.Java_Workflow_AutoStep_IfRequired.localize());
        }
      }
    }

  }

	public WorkflowBranch findApplicableBranch(Workflow workflow) {
		// One context is built per call and shared by every go condition.
		WorkflowScriptContext scriptContext = getScriptContext(workflow);

		for (WorkflowGo go : gos)
			if (go.isApplicable(scriptContext))
				return go;

		return null;
	}

}
