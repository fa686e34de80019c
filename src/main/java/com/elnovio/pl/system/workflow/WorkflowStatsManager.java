package com.elnovio.pl.system.workflow;

import com.elnovio.pl.system.dependency.Startable;

import typekey.Workflow;

/**
 * Interface to support the collection of workflow step statistics.
 */
public interface WorkflowStatsManager extends Startable {
  /**
   * Called to report statistics of a workflow step.
   *
   * @param stepName The stepId of the current workflow step
   * @param aWorkflow The workflow.
   * @param transition The transition taken to exit this step.
   * @param startTimeMs The (global) time when processing of this step started.
   * @param endTimeMs The (global) time when processing of this step ended.
   */
  void reportStepDetail(String stepName, Workflow aWorkflow, int transition,
                        long startTimeMs, long endTimeMs);
}
