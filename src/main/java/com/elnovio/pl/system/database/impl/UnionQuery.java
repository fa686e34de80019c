/*
 * Combines two queries under the UNION operator through GroupingQuery.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.sql.CombineOperator;

public class UnionQuery extends GroupingQuery {
  public UnionQuery(Query lhs, Query rhs) {
    super(lhs, rhs, CombineOperator.UNION);
  }

  @Override
  protected UnionQuery createClone() {
    // Both sides are cast to QueryImpl before deepClone, so a side of any other Query type throws
    // ClassCastException here.
    return new UnionQuery(((QueryImpl) getLhs()).deepClone(), ((QueryImpl) getRhs()).deepClone());
  }
}
