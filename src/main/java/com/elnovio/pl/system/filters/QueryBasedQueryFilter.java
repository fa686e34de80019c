package com.elnovio.pl.system.filters;

import com.elnovio.pl.system.database.Query;

import gw.api.database.IQuery;
import gw.api.filters.IQueryFilter;

/**
 * Defines a filter class that can apply itself to a Query object.
 */
public interface QueryBasedQueryFilter extends BeanBasedQueryFilter, IQueryFilter {

  /**
   * Apply this filter to the provided query.
   *
   * @param query The query to be filtered.
   */
  Query filterQuery( Query query );

  @Override
  default IQuery filterQuery( IQuery queryApi ) {
    // Unwraps the raw query, filters it in place, and wraps the result back into the public query
    // API.
    return gw.api.database.Query.fromRawQuery( filterQuery( queryApi.getRawQuery() ) );
  }
  
}
