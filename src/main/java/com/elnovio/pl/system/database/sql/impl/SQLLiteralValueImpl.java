/*
 * Holds a literal value with its data type, rendered as the value's own string form and passed to
 * visitors through accept.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.SQLLiteralValue;

import gw.datatype.IDataType;

/**
 * A literal value within a query
 */
public class SQLLiteralValueImpl extends AbstractLiteralValue implements SQLLiteralValue {

  private IDataType _dataType;
  private Object _value;

  public SQLLiteralValueImpl(Object value, IDataType dataType) {
    _value = value;
    _dataType = dataType;
  }

  @Override
  public IDataType getDataType() {
    return _dataType;
  }

  @Override
  public Object getValue() {
    return _value;
  }

  /**
   * Goes through getValue, so a null value throws NullPointerException.
   */
  @Override
  public String toString() {
    return getValue().toString();
  }

  @Override
  public void accept(ISelectQueryItemVisitor visitor) {
    visitor.visit(this);
  }

}
