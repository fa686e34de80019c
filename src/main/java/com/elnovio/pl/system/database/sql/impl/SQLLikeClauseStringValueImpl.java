/*
 * Holds a like-clause string value together with a JDBC type. Its text form is the value's own
 * text, and accept passes it to a visitor.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.LikeClauseStringValue;
import com.elnovio.pl.system.database.sql.SQLLikeClauseStringValue;

import gw.datatype.GWJdbcType;

/**
 * A simple implementation of a SQLLikeClauseStringValue
 */
public class SQLLikeClauseStringValueImpl extends AbstractLikeClauseValue implements SQLLikeClauseStringValue {

  private LikeClauseStringValue _value;
  private GWJdbcType _jdbcType;

  public SQLLikeClauseStringValueImpl(LikeClauseStringValue value, GWJdbcType type) {
    _value = value;
    _jdbcType = type;
  }

  @Override
  public LikeClauseStringValue getValue() {
    return _value;
  }

  @Override
  public GWJdbcType getJdbcType() {
    return _jdbcType;
  }

  /**
   * Renders the value's own text, unlike ParameterizedLikeClauseValueImpl, which renders only "?";
   * a null value throws NullPointerException.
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
