/*
 * Declares a database query over a bean type. It covers its primary table object, the processor
 * that runs it, set operations with other queries and two SQL generation overloads. It also
 * exposes per-query switches for distinct results, optimizers, separate hint lists for select,
 * update and delete, direct view-entity access, SQL logging and forced emptiness.
 */
package com.elnovio.pl.system.database;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.query.impl.SQLDataHolder;

import gw.api.database.IQueryResult;
import gw.api.database.QueryHint;
import gw.api.database.QueryOptimizer;
import gw.api.database.QueryRow;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bean;

import java.io.Serializable;
import java.util.List;

public interface Query<T extends Bean> extends Serializable {
  TableObject getPrimaryTableObject();

  DBQueryProcessor<T> getProcessor();

  IEntityType getQueryType();

  IEntityType getReturnType();

  /**
   * The Query parameter and result are raw, so combining queries is not checked against T at
   * compile time. The same holds for intersect.
   */
  Query union(Query query);

  Query intersect(Query query);

  SQLDataHolder generateSQL(List selectColumns, List orderColumns, boolean withRuntimeAliases, boolean fauxClustered);

  SQLDataHolder generateSQL(List selectColumns, List orderByColumns, boolean runtimeAliases, boolean onClauseAliasing, int onClauseStartFromIndex, int template);

  boolean hasHavingClause();

  void setDistinct(boolean distinct);

  boolean isDistinct();

  void addOptimizer(QueryOptimizer optimizer);

  List<QueryOptimizer> getOptimizers();

  void addHint(QueryHint hint);

  List<QueryHint> getHints();

  void addUpdateHint(QueryHint hint);

  List<QueryHint> getUpdateHints();

  void addDeleteHint(QueryHint hint);

  List<QueryHint> getDeleteHints();

  boolean isDirectViewEntityQueryEnabled();

  void setDirectViewEntityQueryEnabled(boolean directViewEntityQueryEnabled);

  boolean isLogSQLForQuery();

  boolean isForceEmpty();

  void forceEmpty();

  void setLogSQLForQuery(boolean logSQLForQuery);

  /**
   * Column selection yields QueryRow results rather than beans of type T. EmptyQueryProcessor
   * answers the same call with an empty list-backed result.
   */
  IQueryResult<T, QueryRow> select(QueryColumnBeanPath... paths);
}
