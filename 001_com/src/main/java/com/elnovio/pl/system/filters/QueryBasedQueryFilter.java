package com.elnovio.pl.system.filters;

import com.elnovio.pl.system.database.Query;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

/**
 * This interface defines a filter for domain queries.
 * It serves as the base class for any filter which is suitable for applying directly to a domain query.
 */
@PublishInGosu
public interface QueryBasedQueryFilter extends BeanBasedQueryFilter {

  /**
   * Apply this filter to a domain query.
   *
   * @param  query  the domain query to be filtered
   * @return the filtered domain query object
   */
  @Scriptable
  Query filterQuery(Query query);
}
