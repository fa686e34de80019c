/*
 * Spatial predicate that matches a column expression against the given polygon search data.
 */
package com.elnovio.pl.system.database.sql;

import com.elnovio.pl.system.database.spatial.PolygonSearchData;

public interface PolygonSearchPredicate extends Predicate
{
  public ValueExpression getColumnExpression();

  public PolygonSearchData getPolygonSearchData();
}
