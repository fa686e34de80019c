/*
 * Filter variant that transforms a database query instead of testing objects.
 */
package gw.api.filters;

import gw.api.database.IQuery;
import gw.lang.PublishInGosu;

@PublishInGosu
public interface IQueryFilter extends IFilter {
  public IQuery filterQuery(IQuery query);
}
