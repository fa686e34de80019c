/*
 * Builds read queries over Workflow rows and returns their processors for the caller to iterate.
 * Each method creates a new QueryImpl on the Workflow type, optionally narrows the primary table's
 * restriction, and returns getProcessor(). Nothing is cached between calls.
 */
package com.elnovio.pl.system.workflow.impl;

import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.query.Finder;
import com.elnovio.pl.system.workflow.WorkflowFinder;

import entity.Workflow;
import entity.WorkflowSearchCriteria;

import gw.api.database.IQueryBeanResult;

import typekey.WorkflowState;

public abstract class AbstractWorkflowFinderImpl extends Finder implements WorkflowFinder {

  public IQueryBeanResult findAllInstances() {
    return new QueryImpl<Workflow>(Workflow.TYPE.get()).getProcessor();
  }

  public IQueryBeanResult findWorkflowsInStates(WorkflowState[] states) {
    Query query = new QueryImpl<Workflow>(Workflow.TYPE.get());
    Restriction wfRestriction = query.getPrimaryTableObject().getRestriction();
    // Limits the result to rows whose state appears in the given array, expressed as a single IN
    // comparison.
    wfRestriction.compareValueListWithInClause(Workflow.STATE_PROP.get(), states);
    return query.getProcessor();
  }

  public IQueryBeanResult findByCriteria(WorkflowSearchCriteria criteria) {
    Query q = new QueryImpl<Workflow>(Workflow.TYPE.get());
    // The criteria object adds its own restrictions to the primary table, so the filter on this
    // query is exactly what the criteria defines.
    InternalMethods.asWorkflowSearchCriteriaInternal(criteria).addCriteria(q.getPrimaryTableObject());
    return q.getProcessor();
  }

}
