package com.elnovio.pl.system.workflow.engine.config;

import entity.Workflow;

/**
 * A workflow outcome represents a suspension point, or eventual workflow resolution point in a WorkflowProcess.
 * Any workflow terminating in an outcome must be resumed to proceed; a workflow terminating in a step is suspended
 * until the step's trigger occurs.
 */
public class WorkflowOutcome extends WorkflowStep {

  public WorkflowOutcome() {
    super();
  }

  public WorkflowOutcome(String name) {
    super(name);
  }

  /**
   * Outcomes have no branches; this method always throws {@link UnsupportedOperationException}.
   */
  public WorkflowBranch findApplicableBranch(Workflow workflow) {
    throw new UnsupportedOperationException("Workflow outcomes have no branches");
  }

  /**
   * No branches can be defined for a WorkflowOutcome.
   */
  public WorkflowBranch getBranch(String name) {
    // A lookup by name fails the same way as findApplicableBranch, because an outcome holds no
    // branches of any kind.
    throw new UnsupportedOperationException("Workflow outcomes have no branches");
  }

}
