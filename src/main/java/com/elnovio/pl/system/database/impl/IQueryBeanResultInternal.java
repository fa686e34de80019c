package com.elnovio.pl.system.database.impl;

import gw.api.database.IQueryBeanResult;
import gw.pl.persistence.core.Bean;

import java.util.List;

/**
 * Platform-only view of a bean query result.
 */
public interface IQueryBeanResultInternal<T extends Bean> extends IQueryBeanResult<T>, IQueryResultInternal<T, T> {

  /**
   * @return every bean of the result, read at once
   */
  public List<T> getResultsAsList();
}
