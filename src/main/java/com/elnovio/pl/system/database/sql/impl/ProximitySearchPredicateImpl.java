/*
 * Pairs an expression yielding a spatial point with proximity search data to form a spatial
 * predicate in a query tree. Both parts are fixed at construction and only read back. It does not
 * override toString, so its text form comes from its parent class, and accept passes it to a
 * visitor.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.spatial.ProximitySearchData;
import com.elnovio.pl.system.database.sql.ProximitySearchPredicate;
import com.elnovio.pl.system.database.sql.ValueExpression;

/**
 * A predicate used to search for spatial properties within a proximity radius
 */
public class ProximitySearchPredicateImpl
    extends AbstractSelectQueryItem
    implements ProximitySearchPredicate
{

  /**
   * Final but not null-checked: whatever the constructor receives, including null, is kept.
   */
  private final ValueExpression _spatialPointExpression;
  private final ProximitySearchData _proximitySearchData;

  public ProximitySearchPredicateImpl(final ValueExpression spatialPointExpression,
                                      final ProximitySearchData proximitySearchData) {
    _spatialPointExpression = spatialPointExpression;
    _proximitySearchData = proximitySearchData;
  }

  @Override
  public ValueExpression getSpatialPointExpression() {
    return _spatialPointExpression;
  }

  @Override
  public ProximitySearchData getProximitySearchData() {
    return _proximitySearchData;
  }

  @Override
  public void accept(ISelectQueryItemVisitor visitor) {
    visitor.visit(this);
  }

}
