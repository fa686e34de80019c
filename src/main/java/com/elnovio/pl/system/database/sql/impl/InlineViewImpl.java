/*
 * Pairs a select query with an alias so it can stand as a derived table, rendered as the
 * parenthesised query followed by the alias.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.InlineView;
import com.elnovio.pl.system.database.sql.SelectQuery;

public class InlineViewImpl extends AbstractSelectQueryItem implements InlineView
{
  //==========================================================================
  // members
  //==========================================================================
  private SelectQuery _query;
  private String _alias;


  //==========================================================================
  // constructors
  //==========================================================================
  public InlineViewImpl( SelectQuery query, String alias )
  {
    _query = query;
    _alias = alias;
  }


  //==========================================================================
  // public methods
  //==========================================================================
  public SelectQuery getQuery()
  {
    return _query;
  }

  public String getAlias()
  {
    return _alias;
  }

  @Override
  public String toString()
  {
    // Query text Q and alias v give "(Q) v"; a null query throws NullPointerException here because
    // toString is called on it explicitly, while a null alias prints as "null".
    return "(" + _query.toString() + ") " + _alias;
  }

  public void accept( ISelectQueryItemVisitor visitor )
  {
    visitor.visit( this );
  }

}
