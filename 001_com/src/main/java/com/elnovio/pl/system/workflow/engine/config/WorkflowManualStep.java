/*
 * Runs a step that waits and leaves only through a trigger branch or, failing that, a timeout
 * branch. verify requires at least one trigger or timeout, since findApplicableBranch consults
 * nothing else.
 */
package com.elnovio.pl.system.workflow.engine.config;

import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.workflow.Workflow;
import com.elnovio.util.ArgCheck;

/**
 * Workflow step that blocks and waits for an appropriate trigger/timeout
 * 
 */
public class WorkflowManualStep extends WorkflowStep {
	
	public WorkflowManualStep() {
		super();
	}

	public WorkflowManualStep(String stepNumber) {
	    super(stepNumber);
	}
	
	public WorkflowBranch findApplicableBranch(Workflow workflow) {
		// A null workflow fails the argument check before any lookup.
		ArgCheck.nonNull(workflow, "workflow");
		
		WorkflowBranch branch = findApplicableTriggerBranch(workflow);
		if (branch != null)
			return branch;
		else
			return super.findApplicableTimeoutBranch(workflow);
	}

	protected void verify(
			WorkflowProcessVerificationContext errorContext, 
			WorkflowScriptContext context) 
	{
		super.verify(errorContext, context);
		if (getTriggers().isEmpty() && getTimeouts().isEmpty())
          errorContext.addError(this, PLDisplayKeys.Java_Workflow_Manual_AtLeastOne.localize());
	}

}
