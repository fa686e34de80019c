/*
 * Marks a terminal workflow step: it has no branches, so both branch lookups throw
 * UnsupportedOperationException.
 */
package com.elnovio.pl.system.workflow.engine.config;

import com.elnovio.pl.system.workflow.Workflow;

public class WorkflowOutcome extends WorkflowStep {
	
	public WorkflowOutcome() {
		super();
	}
	
	public WorkflowOutcome(String stepNumber) {
	    super(stepNumber);
	}
	
	/**
	 * Callers must not ask an outcome for a next step.
	 */
	public WorkflowBranch findApplicableBranch(Workflow workflow) {
		throw new UnsupportedOperationException("Workflow outcomes have no branches");
	}

	public WorkflowBranch getBranch(String name) {
		throw new UnsupportedOperationException("Workflow outcomes have no branches");
	}

}
