/*
 * Extends a raw function literal with a list of value pairs; the expression text and its printed
 * form come unchanged from the parent.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.query.ADTValuePair;

import java.util.ArrayList;
import java.util.List;

public class ParameterizedFunctionLiteralValueImpl extends FunctionLiteralValueImpl
{
  //==========================================================================
  // members
  //==========================================================================

  private List<? extends ADTValuePair> _valuePairs;


  //==========================================================================
  // constructors
  //==========================================================================

  public ParameterizedFunctionLiteralValueImpl( String expression, List<ADTValuePair> valuePairs )
  {
    super( expression );
    // Copies the list, so later changes to the caller's list are not seen; a null list throws
    // NullPointerException from the ArrayList constructor.
    _valuePairs = new ArrayList<ADTValuePair>(valuePairs);
  }


  //==========================================================================
  // public methods
  //==========================================================================

  public List<? extends ADTValuePair> getValuePairs()
  {
    // Returns the internal copy, wildcard-typed so only null can be added through this reference.
    return _valuePairs;
  }
}
