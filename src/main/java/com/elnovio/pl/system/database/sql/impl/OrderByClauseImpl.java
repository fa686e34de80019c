/*
 * Holds the ordered sort expressions of an ORDER BY clause, keeping the caller's list rather than
 * a copy, and prints them joined by commas.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.google.common.base.Joiner;
import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.OrderByClause;
import com.elnovio.pl.system.database.sql.OrderExpression;

import java.util.List;

public class OrderByClauseImpl extends AbstractSelectQueryItem implements OrderByClause
{
  //==========================================================================
  // members
  //==========================================================================
  List<OrderExpression> _orderExpressions;


  //==========================================================================
  // constructors
  //==========================================================================

  public OrderByClauseImpl( List<OrderExpression> orderExpressions )
  {
    _orderExpressions = orderExpressions;
  }


  //==========================================================================
  // public methods
  //==========================================================================
  public List<OrderExpression> getOrderExpressions() {
    return _orderExpressions;
  }


  @Override
  public String toString()
  {
    // Uses a bare comma, unlike the ", " of GroupByClauseImpl: expressions "a ASC" and "b DESC"
    // print as "a ASC,b DESC"; an empty list prints an empty string.
    return Joiner.on( "," ).join( _orderExpressions );
  }

  public void accept( ISelectQueryItemVisitor visitor )
  {
    visitor.visit( this );
  }

}
