/*
 * Holds one column's schema values and checks them against an IDataType for length, JDBC type,
 * precision and scale mismatches. It also renders the column as a CREATE TABLE clause. Length,
 * precision and scale each use VALUE_NOT_APPLICABLE to mean "absent", and an absent value is
 * neither compared nor rendered.
 */
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.util.Nameable;
import com.elnovio.pl.system.database.DatabaseDependencies;

import gw.datatype.IDataType;

import java.sql.Types;

/**
 * A data container that holds schema information about a column.
 */
public class ColumnSchema implements Nameable {

  /**
   * Distinct from -1, which getCreateTableClause renders as a length of "max".
   */
  public final static int VALUE_NOT_APPLICABLE = -2;
  private int _columnNumber;
  private String _name;
  private String _lowerCaseName;
  private String _dataType;
  private boolean _nullable;
  private int _jdbcType;
  private int _length;
  private int _precision;
  private int _scale;
  private boolean _identity;
  private String _default;

  public ColumnSchema(int columnNumber, String name, boolean nullable, String dataType, int jdbcType, int length, int precision, int scale, boolean identity, String defaultValue) {
    _columnNumber = columnNumber;
    // The name and a non-null data type are interned; the lower-cased name is not.
    _name = name.intern();
    _lowerCaseName = name.toLowerCase();
    _nullable = nullable;
    _length = length;
    _dataType = dataType == null ? null : dataType.intern();
    _jdbcType = jdbcType;
    _precision = precision;
    _scale = scale;
    _identity = identity;
    _default = defaultValue;
  }

  public int getColumnNumber() {
    return _columnNumber;
  }

  public boolean isIdentity() {
    return _identity;
  }

  public String getDefault() {
    return _default;
  }

  @Override
  public String getName() {
    return _name;
  }

  public String getLowerCaseName() {
    return _lowerCaseName;
  }

  public String getDataType() {
    return _dataType;
  }

  public int getJdbcType() {
    return _jdbcType;
  }

  public boolean isNullable() {
    return _nullable;
  }

  public boolean hasLength() {
    return _length != VALUE_NOT_APPLICABLE;
  }

  public int getLength() {
    return _length;
  }

  public boolean hasPrecision() {
    return _precision != VALUE_NOT_APPLICABLE;
  }

  public int getPrecision() {
    return _precision;
  }

  public boolean hasScale() {
    return _scale != VALUE_NOT_APPLICABLE;
  }

  public int getScale() {
    return _scale;
  }

  /**
   * A length of 30 against a data type of length 50 returns true, as does any length when the data
   * type has none. A column with no length never mismatches here.
   */
  public boolean columnLengthMismatch(IDataType adt) {
    // if we have a length measure, then we must verify it
    if ((_length != VALUE_NOT_APPLICABLE) && ((!adt.asPersistentDataType().hasLength()) ||
        (_length != adt.asPersistentDataType().getLength()))) {
      return true;
    }
    return false;
  }

  public boolean columnTypeMismatch(IDataType adt) {
    // if the jdbc types don't match
    if (_jdbcType != adt.asPersistentDataType().getJdbcType().getTypeValue()) {
      return true;
    }

    // if we have a precision or scale, then we must verify it
    if ((_precision != VALUE_NOT_APPLICABLE) &&
        (_precision != adt.asPersistentDataType().getPrecision())) {
      return true;
    }

    if ((_scale != VALUE_NOT_APPLICABLE) &&
        (_scale != adt.asPersistentDataType().getScale())) {
      return true;
    }

    return false;
  }

  /**
   * Requires a non-null data type, since equalsIgnoreCase is called on it. For example, name
   * "code", type "varchar", length 50, not nullable gives "code varchar (50)  NOT NULL", with two
   * spaces before NOT.
   */
  public String getCreateTableClause() {
    StringBuilder builder = new StringBuilder();

    builder.
        append(_name).
        append(" ").
        append(_dataType).
        append(" ");

    // Special case: a varchar column holding a CLOB or a varbinary column holding a BLOB
    // is declared with a (max) length.
    if ((_dataType.equalsIgnoreCase(DatabaseDependencies.getDatabase().getDBSupport().getDBVarcharName()) && _jdbcType == Types.CLOB)
        || (_dataType.equalsIgnoreCase("varbinary") && _jdbcType == Types.BLOB)) {
      // Tested before the length, so this case yields "(max)" even when a length is recorded.
      builder.append("(max) ");
    } else if (hasLength()) {
      // A length of -1 is written as "max", so 100 gives "(100) " and -1 gives "(max) ".
      String lengthString = (_length == -1) ? "max" : Integer.toString(_length);
      builder.
          append("(").
          append(lengthString).
          append(") ");
    } else if (hasPrecision()) {
      // Precision is rendered only when there is no length. Scale appears only together with a
      // precision, as in "(10, 2) ".
      builder.append("(").append(Integer.toString(_precision));
      if (hasScale()) {
        builder.append(", ").append(Integer.toString(_scale));
      }
      builder.append(") ");
    }

    // The leading space adds to the trailing space already emitted, giving the double space seen
    // in the output.
    if (_nullable) {
      builder.append(" NULL");
    } else {
      builder.append(" NOT NULL");
    }

    return builder.toString();
  }
}
