/*
 * Holds a string literal whose text form is the string exactly as given, with no quoting or
 * escaping added here.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.StringLiteralValue;

/**
 * A literal string value used within a query
 */
public class StringLiteralValueImpl extends AbstractLiteralValue implements StringLiteralValue {

  private String _stringValue;

  public StringLiteralValueImpl(String value) {
    _stringValue = value;
  }

  @Override
  public String getStringValue() {
    return _stringValue;
  }

  /**
   * Returns the stored string unchanged, so a null value makes toString return null.
   */
  @Override
  public String toString() {
    return getStringValue();
  }

  @Override
  public void accept(ISelectQueryItemVisitor visitor) {
    visitor.visit(this);
  }

}
