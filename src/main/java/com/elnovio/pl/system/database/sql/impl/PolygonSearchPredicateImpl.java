/*
 * Pairs a column expression with polygon search data to form a spatial predicate in a query tree.
 * Both parts are fixed at construction and only read back. It does not override toString, so its
 * text form comes from its parent class, and accept passes it to a visitor.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.spatial.PolygonSearchData;
import com.elnovio.pl.system.database.sql.PolygonSearchPredicate;
import com.elnovio.pl.system.database.sql.ValueExpression;

/**
 * A predicate used to search for spatial properties within a polygon
 */
public class PolygonSearchPredicateImpl
    extends AbstractSelectQueryItem
    implements PolygonSearchPredicate
{

  /**
   * Final but not null-checked: whatever the constructor receives, including null, is kept.
   */
  private final ValueExpression _columnExpression;
  private final PolygonSearchData _polygonSearchData;

  public PolygonSearchPredicateImpl(final ValueExpression columnExpression,
                                    final PolygonSearchData polygonSearchData) {
    _columnExpression = columnExpression;
    _polygonSearchData = polygonSearchData;
  }

  @Override
  public ValueExpression getColumnExpression() {
    return _columnExpression;
  }

  @Override
  public PolygonSearchData getPolygonSearchData() {
    return _polygonSearchData;
  }

  @Override
  public void accept(ISelectQueryItemVisitor visitor) {
    visitor.visit(this);
  }

}
