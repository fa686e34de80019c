/*
 * Wraps one boolean expression to negate it; the inner expression is fixed at construction, and
 * the printed form puts "!" directly before the inner text.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.BooleanExpression;
import com.elnovio.pl.system.database.sql.NegationBooleanExpression;

public class NegationBooleanExpressionImpl extends AbstractSelectQueryItem implements NegationBooleanExpression
{
  //==========================================================================
  // members
  //==========================================================================

  private final BooleanExpression _booleanExpression;

  //==========================================================================
  // constructors
  //==========================================================================

  public NegationBooleanExpressionImpl( BooleanExpression booleanExpression )
  {
    _booleanExpression = booleanExpression;
  }

  //==========================================================================
  // public methods
  //==========================================================================

  public BooleanExpression getBooleanExpression()
  {
    return _booleanExpression;
  }


  @Override
  public String toString()
  {
    // No parentheses are added, so inner text "a = b" prints as "!a = b"; a null inner expression
    // throws NullPointerException here.
    return "!" + getBooleanExpression().toString();
  }

  public void accept( ISelectQueryItemVisitor visitor )
  {
    visitor.visit( this );
  }
}
