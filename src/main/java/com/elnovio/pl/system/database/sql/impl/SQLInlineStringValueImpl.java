/*
 * Holds a value and its data type for direct inclusion in query text, since toString renders the
 * value itself rather than a placeholder.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.SQLInlineStringValue;

import gw.datatype.IDataType;

/**
 * A string value used within a query
 */
public class SQLInlineStringValueImpl extends AbstractSelectQueryItem implements SQLInlineStringValue {

  private Object _value;
  private IDataType _dataType;

  public SQLInlineStringValueImpl(Object value, IDataType dataType) {
    _value = value;
    _dataType = dataType;
  }

  @Override
  public Object getValue() {
    return _value;
  }

  @Override
  public IDataType getDataType() {
    return _dataType;
  }

  /**
   * Calls toString on the stored value, so a null value throws NullPointerException here.
   */
  @Override
  public String toString() {
    return _value.toString();
  }

  @Override
  public void accept(ISelectQueryItemVisitor visitor) {
    visitor.visit(this);
  }

}
