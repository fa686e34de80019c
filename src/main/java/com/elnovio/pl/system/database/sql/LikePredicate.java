package com.elnovio.pl.system.database.sql;

/**
 * LikePredicate represents "ColumnRef LIKE 'value'" construct
 * instead of "ColumnRef LIKE :param" that's on other hand represented by {@link ComparisonPredicate}
 * This class is used to describe contains search functionality (which gets compiled into {@link LikeClauseValue} and
 * ultimately SQL.
 */
public interface LikePredicate extends BinaryPredicate
{
  /**
   * Covariant override: the type forces the right side of a LIKE to always be a LikeClauseValue.
   */
  @Override
  public LikeClauseValue getRight();
}
