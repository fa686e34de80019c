/*
 * Defines the query operations published to Gosu: selecting results, reading the SQL-logging flag,
 * reaching the raw QueryImpl, naming the root, and combining queries by intersection or union.
 */
package gw.api.database;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.database.impl.QueryImpl;

import gw.entity.IEntityType;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

/**
 * Defines a query
 */
@PublishInGosu
public interface IQuery<T extends KeyableBean> {

  @Scriptable
  public IQueryBeanResult<T> select();

  @Scriptable
  public String toString();

  @Scriptable
  public boolean isLogSQL();

  @Deprecated
  @Scriptable
  public QueryImpl getRawQuery();

  @Deprecated
  @Scriptable
  public void setRootName(String name);

  /**
   * Implementations must return a GroupingQuery whatever their own type, so set operations always
   * yield the wrapper type.
   */
  @Scriptable
  public GroupingQuery<T> intersect(IQuery<T> query);

  @Scriptable
  public GroupingQuery<T> union(IQuery<T> query);

  @Scriptable
  public IEntityType getEntityType();

}
