package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.Query;

/**
 * Union combination of two lists of entity instances.  The column lists for
 * the constituent queries must match, and duplicate entities are dropped.
 */
public class UnionQuery extends GroupingQuery {
  public UnionQuery(Query lhs, Query rhs) {
    super(lhs, rhs, "union");
  }

  @Override
  protected UnionQuery createClone() {
    // Both sides are deep-cloned so the clone shares no subquery with this one. Both sides must be
    // QueryImpl instances, or the cast fails.
    return new UnionQuery(((QueryImpl) getLhs()).deepClone(), ((QueryImpl) getRhs()).deepClone());
  }
}
