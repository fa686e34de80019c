/*
 * Gives read access to the WorkflowStepStats rows written by the stats manager. init registers a
 * new instance with PLDependencies. Each find method builds a new QueryImpl on that entity and
 * returns its processor, either unfiltered or narrowed by the restrictions the search criteria
 * adds to the primary table.
 */
package com.elnovio.pl.system.workflow.impl;

import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.query.Finder;
import com.elnovio.pl.system.workflow.WFStatsFinder;

import entity.WFStatsSearchCriteria;
import entity.WorkflowStepStats;

import gw.api.database.IQueryBeanResult;

public class WFStatsFinderImpl extends Finder implements WFStatsFinder {

  public WFStatsFinderImpl() {
  }

  public static void init() {
    PLDependencies.setWFStatsFinder(new WFStatsFinderImpl());
  }

  public IQueryBeanResult findAllInstances() {
    return new QueryImpl<WorkflowStepStats>(WorkflowStepStats.TYPE.get()).getProcessor();
  }

  public IQueryBeanResult findByCriteria(WFStatsSearchCriteria criteria) {
    Query q = new QueryImpl<WorkflowStepStats>(WorkflowStepStats.TYPE.get());
    // The filter on this query comes entirely from the restrictions the criteria places on the
    // primary table.
    InternalMethods.asWFStatsSearchCriteriaInternal(criteria).addCriteria(q.getPrimaryTableObject());
    return q.getProcessor();
  }
}
