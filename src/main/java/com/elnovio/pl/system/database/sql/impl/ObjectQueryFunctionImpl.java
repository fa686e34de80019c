/*
 * Extends a named query function call with a receiver object, printing the call in member-access
 * form: the object text, a dot, then the inherited rendering of the function.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.sql.ValueExpression;

public class ObjectQueryFunctionImpl extends QueryFunctionImpl
{
  //==========================================================================
  // members
  //==========================================================================

  private ValueExpression _object;

  //==========================================================================
  // constructors
  //==========================================================================

  public ObjectQueryFunctionImpl( ValueExpression object,
                                  String functionName,
                                  ValueExpression... valueExpressions )
  {
    // The function name and arguments go to the parent, so only the receiver is stored here.
    super( functionName, valueExpressions );
    _object = object;
  }

  //==========================================================================
  // public methods
  //==========================================================================


  public ValueExpression getObject()
  {
    return _object;
  }

  @Override
  public String toString()
  {
    // If the inherited text is F and the object prints as o, the result is "o.F"; a null object
    // gives "null.F".
    return _object + "." + super.toString();
  }

}
