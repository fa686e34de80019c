/*
 * Models a predicate that compares exactly two value expressions, a left and a right.
 */
package com.elnovio.pl.system.database.sql;

public interface BinaryPredicate extends Predicate
{
  public ValueExpression getLeft();
  public ValueExpression getRight();
}
