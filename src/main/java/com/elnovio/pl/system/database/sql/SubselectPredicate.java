package com.elnovio.pl.system.database.sql;

import gw.api.database.SubselectOption;

import java.util.Set;

/**
 * Represents a predicate with a subquery operand.
 */
public interface SubselectPredicate extends Predicate
{
  /**
   * Shared by the EXISTS and IN subquery forms, which add their own operands.
   */
  public QueryExpression getQuery();

  /**
   * The options the subselect was made with; empty if none.
   */
  public Set<SubselectOption> getOptions();
}
