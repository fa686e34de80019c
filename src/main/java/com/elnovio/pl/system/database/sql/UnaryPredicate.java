/*
 * Base for predicates over a single value expression, such as null tests.
 */
package com.elnovio.pl.system.database.sql;

public interface UnaryPredicate extends Predicate
{
  public ValueExpression getValueExpression();
}
