/*
 * Declares four region queries, with no implementation here: two take no arguments, one takes a
 * region key and one takes a RegionSearchCriteria.
 */
package com.elnovio.pl.domain.assignment;

import gw.pl.persistence.core.Key;

import gw.api.admin.RegionSearchCriteria;
import gw.api.database.IQueryBeanResult;

/**
 * Region queries. Results are untyped query bean results.
 */
public interface RegionFinder
{
  IQueryBeanResult getAllRegionsSortByName();
  IQueryBeanResult getAllRegions();
  IQueryBeanResult findAllUsersByRegion( Key regionID );
  IQueryBeanResult findByCriteria( RegionSearchCriteria criteria );
}
