/*
 * Represents a :parameter placeholder whose bound data comes from the returned ADTValuePair.
 */
package com.elnovio.pl.system.database.sql;

import com.elnovio.pl.system.database.query.ADTValuePair;

/** 
 * ParameterizedValue represents ":parameter"
 */
public interface ParameterizedValue
  extends ValueExpression
{
  public ADTValuePair getValuePair();
}
