/*
 * Implements the workflow lookups by building a fresh query on the Workflow entity for each call.
 * The query's primary table is narrowed with a state IN-list, the criteria's own restrictions, or
 * both, and the query's processor is returned as the result. No state is kept between calls, so
 * the methods can be called in any order.
 */
package com.elnovio.pl.system.workflow.impl;

import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.query.Finder;
import com.elnovio.pl.system.workflow.WorkflowFinder;

import entity.Workflow;
import entity.WorkflowSearchCriteria;

import gw.api.database.IQueryBeanResult;

import typekey.WorkflowState;

public abstract class AbstractWorkflowFinderImpl extends Finder implements WorkflowFinder {

  @Override
  public IQueryBeanResult findAllInstances() {
    final Query<Workflow> q = new QueryImpl<Workflow>(Workflow.TYPE.get());
    return q.getProcessor();
  }

  @Override
  public IQueryBeanResult findWorkflowsInStates(final WorkflowState[] states) {
    final Query<Workflow> query = new QueryImpl<Workflow>(Workflow.TYPE.get());

    final Restriction wfRestriction = query.getPrimaryTableObject().getRestriction();
    // Adds an IN clause on the state property to the primary table's restriction, so a row matches
    // when its state equals any element of states.
    wfRestriction.compareValueListWithInClause(Workflow.STATE_PROP.get(), states);

    return query.getProcessor();
  }

  @Override
  public IQueryBeanResult findByCriteria(final WorkflowSearchCriteria criteria) {
    final Query<Workflow> q = new QueryImpl<Workflow>(Workflow.TYPE.get());
    // The criteria is converted to its internal form, which appends its own restrictions to the
    // query's primary table.
    InternalMethods.asWorkflowSearchCriteriaInternal(criteria).addCriteria(q.getPrimaryTableObject());
    return q.getProcessor();
  }

  @Override
  public IQueryBeanResult findWorkflowByCriteriaInStates(final WorkflowSearchCriteria criteria, final WorkflowState[] states) {
    final Query<Workflow> query = new QueryImpl<Workflow>(Workflow.TYPE.get());
    final TableObject tableObject = query.getPrimaryTableObject();

    final Restriction wfRestriction = tableObject.getRestriction();
    wfRestriction.compareValueListWithInClause(Workflow.STATE_PROP.get(), states);

    // The criteria attach to the same primary table that already carries the state IN clause, so a
    // row must satisfy both.
    InternalMethods.asWorkflowSearchCriteriaInternal(criteria).addCriteria(query.getPrimaryTableObject());

    return query.getProcessor();
  }
}
