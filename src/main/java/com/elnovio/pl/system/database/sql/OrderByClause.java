/*
 * Holds an ORDER BY clause as a list of order expressions.
 */
package com.elnovio.pl.system.database.sql;

import java.util.List;

public interface OrderByClause extends SelectQueryItem
{
  public List<OrderExpression> getOrderExpressions();
}
