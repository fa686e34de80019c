package com.elnovio.pl.system.workflow;

import entity.WorkflowSearchCriteria;

import gw.api.database.IQueryBeanResult;

import typekey.WorkflowState;

/**
 * A finder of prebuilt queries for workflow queries.
 */
public interface WorkflowFinder {
  /*
   * Finds all Workflows
   */
  IQueryBeanResult findAllInstances ();
  /*
  * Finds the Workflows that are in any of the given states.
  */
  IQueryBeanResult findWorkflowsInStates (WorkflowState[] theStates);
  /*
   * Finds the Workflows that match the given search criteria.
   */
  IQueryBeanResult findByCriteria (WorkflowSearchCriteria wfStatsSearchCriteria);
}
