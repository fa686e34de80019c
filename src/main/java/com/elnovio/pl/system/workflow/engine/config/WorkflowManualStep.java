package com.elnovio.pl.system.workflow.engine.config;

import entity.Workflow;

import gw.api.locale.DisplayKey;
import gw.pl.util.ArgCheck;

/**
 * A workflow step represents a condition that can suspend the workflow until some external event occurs,
 * or a configured timeout occurs.
 */
public class WorkflowManualStep extends WorkflowStep {

  /**
   * Constructs an empty WorkflowManualStep.
   */
  public WorkflowManualStep() {
    super();
  }

  public WorkflowManualStep(String name) {
    super(name);
  }

  /**
   * Trigger branches win over timeout branches. The timeout lookup runs only when no trigger
   * branch applies.
   */
  public WorkflowBranch findApplicableBranch(Workflow workflow) {
    ArgCheck.nonNull(workflow, "workflow");
    WorkflowBranch branch = findApplicableTriggerBranch(workflow);
    if (branch != null) {
      return branch;
    } else {
      return super.findApplicableTimeoutBranch(workflow);
    }
  }

  protected void verify(WorkflowProcessVerificationContext errorContext, WorkflowScriptContext context) {
    super.verify(errorContext, context);
    // Branches come only from triggers or timeouts, so a manual step with neither could never
    // leave. At least one of the two is required.
    if (getTriggers().isEmpty() && getTimeouts().isEmpty()) {
      errorContext.addError(this, DisplayKey.get("Java.Workflow.Manual.AtLeastOne") ); // ... has no triggers or timeout configured.  It must have one or the other
    }
  }

}
