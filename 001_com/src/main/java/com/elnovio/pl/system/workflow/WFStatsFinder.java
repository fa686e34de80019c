package com.elnovio.pl.system.workflow;

import gw.api.database.IQueryBeanResult;

/**
 * Both finders return a raw IQueryBeanResult, so callers cast each element themselves.
 */
public interface WFStatsFinder {

  /**
   * Find all workflow performance data instances.
   *
   * @return all instances
   */
  IQueryBeanResult findAllInstances();

  /**
   * Find all workflow performance data instances matching the given criteria.
   *
   * @param criteria search criteria
   * @return all instances matching criteria
   */
  IQueryBeanResult findByCriteria(WFStatsSearchCriteriaBase criteria);

}
