/*
 * Wraps a raw SQL expression string as a literal value that is returned unchanged both as the
 * function and as the printed form.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.FunctionLiteralValue;

public class FunctionLiteralValueImpl extends AbstractLiteralValue implements FunctionLiteralValue
{
  //==========================================================================
  // members
  //==========================================================================

  private String _expression;


  //==========================================================================
  // constructors
  //==========================================================================

  public FunctionLiteralValueImpl( String expression )
  {
    // Stored as given; no quoting, escaping or null check is applied here or when printing.
    _expression = expression;
  }


  //==========================================================================
  // public methods
  //==========================================================================

  public String getFunction()
  {
    return _expression;
  }

  @Override
  public String toString()
  {
    // Delegating to getFunction means a subclass that overrides getFunction also changes what is
    // printed.
    return getFunction();
  }

  public void accept( ISelectQueryItemVisitor visitor )
  {
    visitor.visit( this );
  }

}
