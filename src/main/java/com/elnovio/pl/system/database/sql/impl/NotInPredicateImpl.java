/*
 * Builds a NOT IN predicate from a left value and a list of excluded values held by the multiary
 * predicate base, rendering them in SQL NOT IN list form.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.google.common.base.Joiner;
import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.NotInPredicate;
import com.elnovio.pl.system.database.sql.ValueExpression;

public class NotInPredicateImpl extends AbstractMultiaryPredicate implements NotInPredicate
{
  //==========================================================================
  // constructors
  //==========================================================================

  public NotInPredicateImpl( ValueExpression left, ValueExpression... rights )
  {
    super( left, rights );
  }

  //==========================================================================
  // public methods
  //==========================================================================

  @Override
  public String toString()
  {
    // Left x with rights a and b gives "x NOT IN (a, b)"; with no rights the result is "x NOT IN
    // ()".
    return getLeft() + " NOT IN (" + Joiner.on( ", " ).join( getRights() ) + ")";
  }

  public void accept( ISelectQueryItemVisitor visitor )
  {
    visitor.visit( this );
  }

}
