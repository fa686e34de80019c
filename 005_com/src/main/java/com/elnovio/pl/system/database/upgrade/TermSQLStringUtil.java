/*
 * Appends one operand of a SQL condition to a builder in one of three ways: as text written by a
 * queryable term object itself, as a ? placeholder whose value is recorded for binding, or as a
 * literal rendered by the current database's support object. Bound values are stored as
 * JdbcTypeValuePair entries, so each recorded value carries an explicit JDBC type next to it.
 */
package com.elnovio.pl.system.database.upgrade;

import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.query.ADTValuePair;

import gw.datatype.GWJdbcType;
import gw.pl.util.ArgCheck;
import gw.pl.util.StaticInt;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

class TermSQLStringUtil {
  private TermSQLStringUtil() {}

  public static void appendQueryString(StringBuilder stringBuilder,
      Object value, GWJdbcType jdbcType,
      List<ADTValuePair> values, boolean useBindVariables) {
    // Term checks come first, so a term object is never bound; an object implementing both
    // interfaces is handled as a left-hand term.
    if (value instanceof IQueryableTermLHS) {
      ((IQueryableTermLHS) value).appendSQLString(stringBuilder);
    }
    else if (value instanceof IQueryableTermRHS) {
      ((IQueryableTermRHS) value).appendSQLString(stringBuilder, values, useBindVariables);
    }
    else if (useBindVariables && value != null) {
      // Bind it (in which case we need a jdbcType for this to work)
      stringBuilder.append("?");
      values.add(new JdbcTypeValuePair(jdbcType, value));
    }
    else {
      // A null value always becomes the literal NULL, even when bind variables are requested,
      // because the bind branch above excludes null.
      if (value == null) {
        stringBuilder.append("NULL");
        return;
      }
      if (value instanceof Date) { // Convert any Date to java.sql.Timestamp (subtype of java.util.Date)
        value = new Timestamp(((Date) value).getTime());
      }
      if (jdbcType == null) // jdbcType is allowed to be null in which case we determine the jdbctype from the value class
        jdbcType = GWJdbcType.valueOf(value.getClass());
      stringBuilder.append(DatabaseDependencies.getDatabase().getDBSupport().getSQLStringValue(value,
          jdbcType));
    }
  }

  private static class JdbcTypeValuePair extends ADTValuePair {

    private final GWJdbcType _jdbcType;
    private final Object _value;

    public JdbcTypeValuePair(GWJdbcType jdbcType, Object value) {
      // The base class receives a fixed integer type and the value 1; getType and getValue below
      // return the stored pair instead.
      super(PLDataTypes.integer(), StaticInt.get(1));
      // Both fields are required non-null, which lets equals and hashCode call methods on them
      // without null checks.
      ArgCheck.nonNull(jdbcType, "jdbcType");
      ArgCheck.nonNull(value, "value");
      _jdbcType = jdbcType;
      _value = value;
    }

    @Override
    public GWJdbcType getType() {
      return _jdbcType;
    }

    @Override
    public Object getValue() {
      return _value;
    }

    @Override
    public String toString() {
      return String.valueOf(_value) + " (" + _jdbcType + ")";
    }

    @Override
    public boolean equals(Object o) {
      if (this == o)
        return true;
      if (o == null || getClass() != o.getClass())
        return false;
      if (!super.equals(o))
        return false;

      final JdbcTypeValuePair that = (JdbcTypeValuePair) o;

      // The JDBC type is compared by reference, while the value is compared with equals.
      if (_jdbcType != that._jdbcType)
        return false;
      if (!_value.equals(that._value))
        return false;

      return true;
    }

    @Override
    public int hashCode() {
      int result = super.hashCode();
      result = 31 * result + _jdbcType.hashCode();
      result = 31 * result + _value.hashCode();
      return result;
    }
  }
}
