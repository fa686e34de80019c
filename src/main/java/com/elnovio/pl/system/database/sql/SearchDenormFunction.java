/*
 * Wraps a single value expression as the argument of a search denorm function.
 */
package com.elnovio.pl.system.database.sql;

public interface SearchDenormFunction extends ValueExpression
{
  public ValueExpression getExpression();
}
