package com.elnovio.pl.system.workflow;

import entity.WFStatsSearchCriteria;

import gw.api.database.IQueryBeanResult;

/**
 * A finder of prebuilt queries for workflow statistic queries.
 */
public interface WFStatsFinder {
  /**
   * Takes no criteria, unlike findByCriteria below.
   */
  IQueryBeanResult findAllInstances ();
  IQueryBeanResult findByCriteria (WFStatsSearchCriteria wfStatsSearchCriteria);
}
