package com.elnovio.pl.system.database.sql;

import java.util.List;

/**
 * A representation of a query for multiple tables that all have the same column and no joins.
 */
public interface DelegateBasedSelectQuery extends QueryExpression, SelectQueryItem
{
  /**
   * One query per concrete table; together they stand in for a single select.
   */
  public List<QueryExpression> getConcreteTypeQueryExpressions();
}
