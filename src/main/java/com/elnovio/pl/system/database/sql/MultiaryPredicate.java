package com.elnovio.pl.system.database.sql;

import java.util.List;

/**
 * A single left operand tested against a list of right operands.
 */
public interface MultiaryPredicate extends Predicate
{
  /** ColumnRef in the IN clause */
  public ValueExpression getLeft();

  /** ( <i>...</i> ) */
  public List<ValueExpression> getRights();
}
