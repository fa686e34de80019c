package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.Query;

/**
 * UNION ALL combination of two lists of entity instances.  The column lists
 * for the constituent Queries must match.
 */
public class UnionAllQuery extends GroupingQuery {
  public UnionAllQuery(Query lhs, Query rhs) {
    super(lhs, rhs, "union all");
  }

  @Override
  protected UnionAllQuery createClone() {
    // Both sides are deep-cloned so the clone shares no subquery with this one. Both sides must be
    // QueryImpl instances, or the cast fails.
    return new UnionAllQuery(((QueryImpl) getLhs()).deepClone(), ((QueryImpl) getRhs()).deepClone());
  }
}
