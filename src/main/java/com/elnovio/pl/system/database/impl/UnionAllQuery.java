/*
 * Combines two queries under the UNION_ALL operator through GroupingQuery.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.sql.CombineOperator;

public class UnionAllQuery extends GroupingQuery {
  public UnionAllQuery(Query lhs, Query rhs) {
    super(lhs, rhs, CombineOperator.UNION_ALL);
  }

  @Override
  protected UnionAllQuery createClone() {
    // Both sides are cast to QueryImpl before deepClone, so a side of any other Query type throws
    // ClassCastException here.
    return new UnionAllQuery(((QueryImpl) getLhs()).deepClone(), ((QueryImpl) getRhs()).deepClone());
  }
}
