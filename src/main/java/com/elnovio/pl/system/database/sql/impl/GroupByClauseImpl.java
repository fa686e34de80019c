/*
 * Holds the field expressions of a GROUP BY clause, keeps the caller's list without copying it,
 * prints the entries separated by a comma and a space, and passes itself to a select-query
 * visitor.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.google.common.base.Joiner;
import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.FieldExpression;
import com.elnovio.pl.system.database.sql.GroupByClause;

import java.util.List;

public class GroupByClauseImpl extends AbstractSelectQueryItem implements GroupByClause
{
  //==========================================================================
  // members
  //==========================================================================
  List<? extends FieldExpression> _columns;


  //==========================================================================
  // constructors
  //==========================================================================

  public GroupByClauseImpl( List<? extends FieldExpression> colums )
  {
    // The field is package-private and wildcard-typed, so elements read back as FieldExpression
    // but only null can be added through it.
    _columns = colums;
  }


  //==========================================================================
  // public methods
  //==========================================================================

  public List<? extends FieldExpression> getColumns() {
    return _columns;
  }


  @Override
  public String toString()
  {
    // Columns a and b print as "a, b"; an empty list prints an empty string.
    return Joiner.on( ", " ).join( _columns );
  }

  public void accept( ISelectQueryItemVisitor visitor )
  {
    visitor.visit( this );
  }

}
