/*
 * Models NOT applied to one wrapped boolean expression.
 */
package com.elnovio.pl.system.database.sql;

public interface NegationBooleanExpression extends BooleanExpression
{
  public BooleanExpression getBooleanExpression();
}
