/*
 * Holds an integer literal, prints it in decimal and dispatches itself to a select-query visitor.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.IntegerLiteralValue;

public class IntegerLiteralValueImpl extends AbstractLiteralValue implements IntegerLiteralValue
{
  //==========================================================================
  // members
  //==========================================================================

  private Integer _intValue;


  //==========================================================================
  // constructors
  //==========================================================================

  public IntegerLiteralValueImpl( Integer value )
  {
    // Stored boxed, so null is accepted at construction.
    _intValue = value;
  }


  //==========================================================================
  // public methods
  //==========================================================================

  public int getIntValue() {
    // Unboxing happens here, so a null value throws NullPointerException on this call and on
    // toString; a stored 42 returns 42.
    return _intValue;
  }

  @Override
  public String toString()
  {
    // Goes through getIntValue, so 7 prints as "7" and -3 as "-3".
    return String.valueOf( getIntValue() );
  }

  public void accept( ISelectQueryItemVisitor visitor )
  {
    visitor.visit( this );
  }

}
