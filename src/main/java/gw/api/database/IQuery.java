package gw.api.database;

import com.elnovio.pl.system.database.impl.QueryImpl;

import gw.entity.IEntityType;
import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Bean;

/**
 * This is the base interface for all queries
 * 
 * @param <T> The bean type of this query
 */
@PublishInGosu
public interface IQuery<T extends Bean> {

  public IQueryBeanResult<T> select();

  /**
   * Row select with explicit columns; GroupingQuery rejects an empty column list.
   */
  public IQueryResult<T, gw.api.database.QueryRow> select(IQuerySelectColumn... columns);

  public String toString();

  public boolean isLogSQL();

  public IQuery<T> withLogSQL(boolean logSQL);

  /**
   * union and intersect read this from the other operand to combine the two queries.
   */
  @Deprecated
  public QueryImpl getRawQuery();

  /**
   * GroupingQuery applies this to its shared underlying query in place.
   */
  @Deprecated
  public void setRootName_Beware(String rootName);

  public boolean hasRestrictions();

  public IEntityType getEntityType();

  /**
   * Creates a new (unioned) query, with result set including those returned by
   * either the given query or the current query.
   * @param unionQuery a query of the same root type
   * @return a new query, derived from the current query.
   */
  GroupingQuery<T> union(IQuery<T> unionQuery);

  /**
   * Creates a new (intersected) query, with only beans returned by both the given
   * query and the current query.
   * @param intersectQuery a query of the same root type
   * @return a new query, intersected with the current query.
   */
  @Deprecated
  GroupingQuery<T> intersect(IQuery<T> intersectQuery);
}
