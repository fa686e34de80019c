/*
 * Intersect form of GroupingQuery: it joins both queries with the "intersect" operator.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.Query;

public class IntersectQuery extends GroupingQuery {
  public IntersectQuery(Query lhs, Query rhs) {
    super(lhs, rhs, "intersect");
  }

  /**
   * Both sides must be QueryImpl instances to be deep-cloned; otherwise the casts throw
   * ClassCastException.
   */
  protected IntersectQuery createClone() {
    return new IntersectQuery(((QueryImpl) getLhs()).deepClone(),
                              ((QueryImpl) getRhs()).deepClone());
  }
}
