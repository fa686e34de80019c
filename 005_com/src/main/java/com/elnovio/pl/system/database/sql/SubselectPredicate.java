package com.elnovio.pl.system.database.sql;

/**
 * Represents a predicate with a subquery operand.
 */
public interface SubselectPredicate extends Predicate
{
  /**
   * Shared by the EXISTS and IN subquery forms, which add their own operands.
   */
  public QueryExpression getQuery();
}
