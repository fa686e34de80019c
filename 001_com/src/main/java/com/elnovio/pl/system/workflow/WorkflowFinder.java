/*
 * Query entry points for workflow instances: all of them, those whose state is in a given array,
 * or those matching a criteria object.
 */
package com.elnovio.pl.system.workflow;

import com.elnovio.pl.system.workflow.tl.WorkflowState;

import gw.api.database.IQueryBeanResult;

public interface WorkflowFinder {

  /**
   * Find all workflow instances.
   *
   * @return all instances
   */
  IQueryBeanResult findAllInstances();

  IQueryBeanResult findWorkflowsInStates(WorkflowState[] states);

  IQueryBeanResult findByCriteria(WorkflowSearchCriteriaBase  criteria);

}
