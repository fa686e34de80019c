/*
 * Models a FROM clause as an ordered list of relations that prints them separated by single spaces
 * and hands itself to a select-query visitor. The list passed in is stored as given, so later
 * changes the caller makes to it show through getRelations and toString.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.google.common.base.Joiner;
import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.FromClause;
import com.elnovio.pl.system.database.sql.Relation;

import java.util.List;

public class FromClauseImpl extends AbstractSelectQueryItem implements FromClause
{
  //==========================================================================
  // members
  //==========================================================================
  List<Relation> _relations;


  //==========================================================================
  // constructors
  //==========================================================================

  public FromClauseImpl( List<Relation> relations )
  {
    // Keeps the caller's list itself, not a copy; the field is package-private, so other classes
    // in this package can also read or replace it.
    _relations = relations;
  }


  //==========================================================================
  // public methods
  //==========================================================================

  public List<Relation> getRelations()
  {
    return _relations;
  }


  @Override
  public String toString()
  {
    // Relations a and b print as "a b"; an empty list prints an empty string.
    return Joiner.on( " " ).join( _relations );
  }

  public void accept( ISelectQueryItemVisitor visitor )
  {
    visitor.visit( this );
  }

}
