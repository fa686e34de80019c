/*
 * Spatial predicate that matches a spatial point expression against the given proximity search
 * data.
 */
package com.elnovio.pl.system.database.sql;

import com.elnovio.pl.system.database.spatial.ProximitySearchData;

public interface ProximitySearchPredicate extends Predicate
{
  public ValueExpression getSpatialPointExpression();

  public ProximitySearchData getProximitySearchData();
}
