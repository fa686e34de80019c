package com.elnovio.pl.system.database;

import gw.api.database.IQueryResult;
import gw.pl.persistence.core.Bean;

/**
 * The specification for query result wrappers. All such implementations must implement this method such that it gives
 * access to the underlying IQueryResult object.
 */
public interface IWrappedQueryResult<QT extends Bean, RT>
{
  /**
   * Gives access to the wrapped result, so callers can reach the underlying query result.
   */
  IQueryResult<QT, RT> getWrappedQueryResult();
}
