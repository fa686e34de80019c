package com.elnovio.pl.system.workflow;

import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.workflow.gen.WorkflowIntSubtype;

/**
 * Start and finish should come from the same clock, so that finish minus start gives the step's
 * duration.
 */
public interface WorkflowStatsManager extends Startable {

  /**
   * Report performance data for a step.
   *
   * @param step step name
   * @param type workflow type
   * @param version workflow version
   * @param start start time
   * @param finish finish time
   */
  public void reportStepDetail(String step, WorkflowIntSubtype type, int version, long start, long finish);
}
