package com.elnovio.pl.system.database.sql;

import gw.api.database.QueryHint;

import java.util.List;

/**
 * One SELECT statement held as its separate clauses, plus hints and comment text emitted with it;
 * it is itself a query expression and can also serve as a select item.
 */
public interface SelectQuery extends QueryExpression, SelectQueryItem {
  /**
   * Gets the SELECT clause of the query.
   *
   * @return
   *   the SELECT clause
   */
  public SelectClause getSelectClause();

  /**
   * Gets the FROM clause of the query.
   *
   * @return
   *   the FROM clause
   */
  public FromClause getFromClause();

  /**
   * Gets the WHERE clause of the query.
   *
   * @return
   *   the WHERE clause
   */
  public WhereClause getWhereClause();

  /**
   * Gets the GROUP BY clause of the query.
   *
   * @return
   *   the GROUP BY clause
   */
  public GroupByClause getGroupByClause();

  /**
   * Gets the HAVING clause of the query.
   *
   * @return
   *   the HAVING clause
   */
  public HavingClause getHavingClause();

  /**
   * Gets the ORDER BY clause of the query.
   *
   * @return
   *   the ORDER BY clause
   */
  public OrderByClause getOrderByClause();

  /**
   * Gets the database hints to add to this query
   *
   * @return the query hints definition
   */
  public List<QueryHint> getQueryHints();

  /**
   * Gets comments that can be added to the query
   *
   * @return comments to be added to query.
   */
  public String getQueryComments();

}
