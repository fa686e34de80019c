package gw.api.database;

import com.elnovio.commons.system.database.QueryColumnBeanPath;

import gw.lang.PublishInGosu;

/**
 * A column selected by a query (a property path or a database function), with an optional alias
 * by which the rows of the result name it. Made by {@link QuerySelectColumns}.
 */
@PublishInGosu
public interface IQuerySelectColumn {

  /**
   * The alias the result rows use for this column, or null if it has none.
   */
  public String getAlias();

  public QueryColumnBeanPath getQueryColumnBeanPath();
}
