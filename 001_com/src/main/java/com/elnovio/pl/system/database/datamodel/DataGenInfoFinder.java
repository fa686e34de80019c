package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.database.DataGenInfo;

import gw.api.database.IQueryBeanResult;

/**
 * Simple finder interface for DataGenInfo
 */
public interface DataGenInfoFinder {

  /**
   * Returns the most recent data gen info. The most recent is the one with the youngest PerformDate.
   *
   * @return the most recent data gen info or null if none is found
   */
  public DataGenInfo findLastDataGen();

  /**
   * Finds all data generations logged in the database. If no data gens exist, returns an empty result.
   *
   * @return a IQueryBeanResult containing all data gens
   */
  public IQueryBeanResult findAll();

  /**
   * Returns the data gen info with an id corresponding to data gen.
   *
   * @param id the id of the data gen
   * @return the data gen info with a matching id or null if none is found
   */
  public DataGenInfo findByID(Key id);

}
