/*
 * Wraps one value pair as a bound query parameter that renders as the placeholder "?" and reaches
 * visitors through accept.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.google.common.base.Preconditions;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.ParameterizedValue;

/**
 * A parameterized value within a query
 */
public class ParameterizedValueImpl extends AbstractSelectQueryItem implements ParameterizedValue {

  private ADTValuePair _valuePair;

  public ParameterizedValueImpl(ADTValuePair valuePair) {
    // Rejects null at once with an IllegalArgumentException, so getValuePair never returns null.
    Preconditions.checkArgument(valuePair != null, "valuePair cannot be null");
    _valuePair = valuePair;
  }

  @Override
  public ADTValuePair getValuePair() {
    return _valuePair;
  }

  public String toString() {
    return "?";
  }

  @Override
  public void accept(ISelectQueryItemVisitor visitor) {
    visitor.visit(this);
  }

}
