/*
 * Wraps a query function so that its call can stand as a boolean condition.
 */
package com.elnovio.pl.system.database.sql;

public interface BooleanFunction extends BooleanExpression
{
  public QueryFunction getQueryFunction();
}
