/*
 * Models one SELECT statement as its separate clauses plus query hints and a comment string, while
 * the LIMIT and OFFSET clauses come from the inherited QueryExpression methods.
 */
package com.elnovio.pl.system.database.sql;

import com.elnovio.pl.system.database.query.impl.QueryHintBase;

import java.util.List;

/**
 * An interface for the SELECT statement
 */
public interface SelectQuery extends QueryExpression, SelectQueryItem
{
  public SelectClause getSelectClause();

  public FromClause getFromClause();

  public WhereClause getWhereClause();

  public GroupByClause getGroupByClause();

  public HavingClause getHavingClause();

  public OrderByClause getOrderByClause();

  public List<QueryHintBase> getQueryHints();

  public String getQueryComments();
}
