package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.sql.CombineOperator;

public class IntersectQuery extends GroupingQuery
{

  /**
   * The most super class between lhs and rhs becomes the query type.
   *
   * @param lhs
   * @param rhs
   */
  public IntersectQuery(Query lhs, Query rhs)
  {
    super(lhs,rhs,CombineOperator.INTERSECT);
  }

  /**
   * Both sides are deep-cloned, so the clone shares no query with this one. Both sides must be
   * QueryImpl.
   */
  protected IntersectQuery
  createClone()
  {
    return new IntersectQuery(
            ((QueryImpl) getLhs()).deepClone(),((QueryImpl) getRhs()).deepClone());
  }
}
