/*
 * Models value BETWEEN start AND end, with both bounds given as value expressions.
 */
package com.elnovio.pl.system.database.sql;

public interface BetweenPredicate extends MultiaryPredicate
{
  public ValueExpression getStart();
  public ValueExpression getEnd();
}
