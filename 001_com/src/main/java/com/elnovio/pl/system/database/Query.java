package com.elnovio.pl.system.database;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.instrumentation.SQLInstrumentor;
import com.elnovio.pl.system.database.query.impl.SQLDataHolder;

import gw.api.database.IQueryResult;
import gw.api.database.QueryOptimizer;
import gw.api.database.QueryRow;
import gw.entity.IEntityType;

import java.io.Serializable;
import java.util.List;

/**
 * Represents a typed database query.
 */
public interface Query<T extends KeyableBean> extends Serializable
{
  /**
   * Gets the primary table object for this query.
   * @return the primary table object for this query
   */
  TableObject getPrimaryTableObject();

  /**
   * Gets the query processor instance for this query.
   * @return the query processor instance for this query
   */
  DBQueryProcessor<T> getProcessor();

  /**
   * Gets the query type for this query.
   * @return the query type for this query
   */
  IEntityType getQueryType();

  /**
   * Gets the return entity type for this query.
   * @return the return entity type for this query
   */
  IEntityType getReturnType();

  /**
   * Unions this query with another one.
   * @param query the other query to union this one with
   * @return the unionized query
   */
  Query union(Query query);

  /**
   * Intersects this query with another one.
   * @param query the other query to intersect this one with
   * @return the intersected query
   */
  Query intersect(Query query);

  /**
   * Sets the SQL instrumentor.
   *
   * @param sqlInstrumentor The SQL instrumentor to use.
   */
  void setSQLInstrumentor(SQLInstrumentor sqlInstrumentor);

  /**
   * Gets the SQL instrumentor.
   *
   * @return The SQL instrumentor being used.
   */
  SQLInstrumentor getSQLInstrumentor();

  /**
   * Builds the SQL text with its data into an SQLDataHolder. orderBy and selectColumns are raw
   * lists, so element types are not checked at compile time.
   */
  SQLDataHolder generateSQL(List orderBy, List selectColumns, boolean distinct, boolean selectTail);

  boolean hasHavingClause();

  public void setDistinct(boolean b);

  public boolean isDistinct();

  void addOptimizer(QueryOptimizer queryOptimizer);

  List<QueryOptimizer> getOptimizers();

  /**
   * Flag read and written through the matching setter. Its effect lives in the implementation.
   */
  boolean isDirectViewEntityQueryEnabled();

  void setDirectViewEntityQueryEnabled(boolean enabled);

  boolean isLogSQLForQuery();

  void setLogSQLForQuery(boolean logSQL);

  /**
   * Returns rows of the given columns rather than beans, so the result type is QueryRow.
   */
  IQueryResult<T, QueryRow> select(QueryColumnBeanPath... columns);
}
