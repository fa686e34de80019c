/*
 * Carries a data type and a like-clause string value for a bound parameter in a like comparison,
 * while its text form is only the placeholder "?". Both values are stored as given and read back
 * through getters, and accept passes the object to a visitor.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.LikeClauseStringValue;
import com.elnovio.pl.system.database.sql.ParameterizedLikeClauseValue;

import gw.datatype.IDataType;

/**
 * A parameterized value used within a JDBC parameterized query like clause
 */
public class ParameterizedLikeClauseValueImpl extends AbstractLikeClauseValue implements ParameterizedLikeClauseValue {
  private IDataType _dataType;
  private LikeClauseStringValue _value;

  public ParameterizedLikeClauseValueImpl(IDataType dataType, LikeClauseStringValue value) {
    _dataType = dataType;
    _value = value;
  }

  @Override
  public IDataType getDataType() {
    return _dataType;
  }

  @Override
  public LikeClauseStringValue getValue() {
    return _value;
  }

  /**
   * The value is not written into the text; it stays reachable only through getValue.
   */
  @Override
  public String toString() {
    return "?";
  }

  @Override
  public void accept(ISelectQueryItemVisitor visitor) {
    visitor.visit(this);
  }

}
