/*
 * Pairs a sort column with a sort direction for one ORDER BY entry; its printed form takes the
 * column reference from the sort column, then a space, then the direction.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.OrderExpression;
import com.elnovio.pl.system.database.sql.SortColumn;
import com.elnovio.pl.system.database.sql.SortDirection;

public class OrderExpressionImpl extends AbstractSelectQueryItem implements OrderExpression
{
  //==========================================================================
  // members
  //==========================================================================

  private SortColumn _sortColumn;
  private SortDirection _sortDirection;

  //==========================================================================
  // constructors
  //==========================================================================

  public OrderExpressionImpl( SortColumn sortColumn, SortDirection sortDirection )
  {
    _sortColumn = sortColumn;
    _sortDirection = sortDirection;
  }


  //==========================================================================
  // public methods
  //==========================================================================

  public SortColumn getColumn() {
    // Returns the whole SortColumn, while toString prints only its column reference.
    return _sortColumn;
  }


  public SortDirection getSortDirection() {
    return _sortDirection;
  }


  @Override
  public String toString()
  {
    // Column reference c with direction d gives "c d"; a null direction prints as "null", while a
    // null sort column throws NullPointerException.
    return _sortColumn.getColumnReference() + " " + _sortDirection;
  }

  public void accept( ISelectQueryItemVisitor visitor )
  {
    visitor.visit( this );
  }

}
