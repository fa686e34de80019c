/*
 * Holds the JDBC type, length, precision and scale of a value as it is stored in the database
 * before the upgrade. It can be built from those four numbers or derived from a data type, and can
 * map back to a data type through asDataType. Equality and hashing cover all four fields, so the
 * class can serve as a map key or be compared between columns.
 */
package com.elnovio.pl.system.database.upgrade;

import com.google.common.base.Preconditions;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.DBType;

import gw.datatype.GWJdbcType;
import gw.datatype.IDataType;
import gw.datatype.IPersistentDataType;

/**
 * Description of how something is represented in the current (pre-upgrade/current) version of the database.
 */
final class BeforeUpgradePersistentTypeRepresentation {
  /**
   * Marks a length, precision or scale that the JDBC type does not use.
   */
  public static final int VALUE_NOT_APPLICABLE = -2;

  private final GWJdbcType _jdbcType;
  private final int _length;
  private final int _precision;
  private final int _scale;

  BeforeUpgradePersistentTypeRepresentation(GWJdbcType jdbcType, int length, int precision, int scale) {
    _jdbcType = jdbcType;
    _length = length;
    _precision = precision;
    _scale = scale;
  }

  /**
   * Derives the representation from the persistent form of the data type and reads the current
   * database type, so the result depends on which database is active when it is built.
   */
  BeforeUpgradePersistentTypeRepresentation(IDataType dataType) {
    IPersistentDataType persistentDataType = dataType.asPersistentDataType();
    // On Oracle, INTEGER is recorded as BIGINT, so asDataType later returns longint for that
    // column rather than integer.
    if (DBType.getCurrentType().isOracle() && persistentDataType.getJdbcType() == GWJdbcType.INTEGER) {
      _jdbcType = GWJdbcType.BIGINT;
    } else {
      _jdbcType = persistentDataType.getJdbcType();
    }
    // Length is kept only for character-based types; precision and scale only for decimal-based
    // types; every other case gets VALUE_NOT_APPLICABLE.
    if (persistentDataType.isCharacterBased()) {
      _length = persistentDataType.getLength();
    } else {
      _length = VALUE_NOT_APPLICABLE;
    }
    if (persistentDataType.isDecimalBased()) {
      _precision = persistentDataType.getPrecision();
      _scale = persistentDataType.getScale();
    } else {
      _precision = VALUE_NOT_APPLICABLE;
      _scale = VALUE_NOT_APPLICABLE;
    }
  }

  public GWJdbcType getJdbcType() {
    return _jdbcType;
  }

  public int getLength() {
    return _length;
  }

  public int getPrecision() {
    return _precision;
  }

  public int getScale() {
    return _scale;
  }

  /**
   * Maps the JDBC type back to a data type, and throws IllegalStateException for a type not
   * listed.
   */
  public IDataType asDataType() {
    switch (_jdbcType) {
      case BOOLEAN:
      case BIT:
        return PLDataTypes.bit();
      case BIGINT:
        return PLDataTypes.longint();
      case BLOB:
        return PLDataTypes.blob();
      case CLOB:
      // CLOB and VARCHAR both become varchar with the stored length.
      case VARCHAR:
        return PLDataTypes.varchar(_length);
      case DECIMAL:
      case FLOAT:
      case DOUBLE:
        // These checks fail when a decimal-style type was built without precision or scale, for
        // example through the four-argument constructor with VALUE_NOT_APPLICABLE.
        Preconditions.checkState(_precision != VALUE_NOT_APPLICABLE);
        Preconditions.checkState(_scale != VALUE_NOT_APPLICABLE);
        return PLDataTypes.decimal(_precision, _scale);
      case INTEGER:
        return PLDataTypes.integer();
      case TIMESTAMP:
        return PLDataTypes.datetime();
      case VARBINARY:
        return PLDataTypes.varbinary();
      case SPATIAL_POINT:
        return PLDataTypes.spatialpoint();
      case SPATIAL_POLYGON:
        return PLDataTypes.spatialpolygon();
      default:
        throw new IllegalStateException("Unknown GWJdbcType: " + _jdbcType);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    BeforeUpgradePersistentTypeRepresentation that = (BeforeUpgradePersistentTypeRepresentation) o;

    if (_length != that._length) {
      return false;
    }
    if (_precision != that._precision) {
      return false;
    }
    if (_scale != that._scale) {
      return false;
    }
    if (_jdbcType != that._jdbcType) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Calls hashCode on the JDBC type directly, so a null type from the four-argument constructor
    // throws NullPointerException here.
    int result = _jdbcType.hashCode();
    result = 31 * result + _length;
    result = 31 * result + _precision;
    result = 31 * result + _scale;
    return result;
  }
}
