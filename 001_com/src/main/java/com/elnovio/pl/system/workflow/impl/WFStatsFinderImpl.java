/*
 * Runs queries over WorkflowStepStats rows, either unrestricted or narrowed by a statistics
 * criteria object. init registers an instance with PLDependencies, and
 * WFStatsSearchCriteriaBaseImpl.performSearch later fetches it from there.
 */
package com.elnovio.pl.system.workflow.impl;

import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.query.Finder;
import com.elnovio.pl.system.workflow.WFStatsFinder;
import com.elnovio.pl.system.workflow.WFStatsSearchCriteriaBase;
import com.elnovio.pl.system.workflow.WorkflowStepStats;

import gw.api.database.IQueryBeanResult;

public class WFStatsFinderImpl extends Finder
    implements WFStatsFinder {
  public static void init() {
    // Must run before any statistics search, because performSearch looks the finder up through
    // PLDependencies.getWFStatsFinder.
    PLDependencies.setWFStatsFinder(new WFStatsFinderImpl());
  }

  public WFStatsFinderImpl()
  {
  }

  //------------------------------------------------------------------------------------------------------------------

  public IQueryBeanResult findAllInstances() {
      // No restriction is added, so every WorkflowStepStats row is returned.
      return new QueryImpl<WorkflowStepStats>(WorkflowStepStats.TYPE.get()).getProcessor();
  }

  //------------------------------------------------------------------------------------------------------------------

  public IQueryBeanResult findByCriteria(WFStatsSearchCriteriaBase criteria) {
    Query<WorkflowStepStats> q = new QueryImpl<WorkflowStepStats>(WorkflowStepStats.TYPE.get());
    // The criteria add their filters to the fresh query's primary table before the processor is
    // taken, so the result is already narrowed.
    criteria.addCriteria(q.getPrimaryTableObject());
    return q.getProcessor();
  }
  
  //------------------------------------------------------------------------------------------------------------------
}
