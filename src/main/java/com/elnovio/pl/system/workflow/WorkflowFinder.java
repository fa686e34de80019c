/*
 * Declares four Workflow lookups, each returning a query result: all instances, instances whose
 * state is in an array, instances matching search criteria, or both.
 */
package com.elnovio.pl.system.workflow;

import entity.WorkflowSearchCriteria;

import gw.api.database.IQueryBeanResult;

import typekey.WorkflowState;

public interface WorkflowFinder {

  public IQueryBeanResult findAllInstances();

  public IQueryBeanResult findWorkflowsInStates(WorkflowState[] stateArray);

  public IQueryBeanResult findByCriteria(WorkflowSearchCriteria criteria);

  public IQueryBeanResult findWorkflowByCriteriaInStates(WorkflowSearchCriteria criteria, WorkflowState[] stateArray);

}
