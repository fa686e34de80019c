/*
 * Holds one hint row as an immutable value: the constructor stores the eight column values as
 * given, and each getter returns its field unchanged, with no parsing or validation.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

/**
 * One SQL hint the database knows, as read from V$SQL_HINT (NAME, SQL_FEATURE, CLASS, INVERSE,
 * TARGET_LEVEL, PROPERTY, VERSION, VERSION_OUTLINE).
 */
public class OracleAvailableSQLHint {

  private final String _name;
  private final String _sqlFeature;
  private final String _hintClass;
  private final String _inverse;
  /**
   * The target level and property are boxed Integers, so a missing column value stays null, and
   * unboxing them without a check would throw.
   */
  private final Integer _targetLevel;
  private final Integer _property;
  private final String _version;
  private final String _versionOutline;

  public OracleAvailableSQLHint(String name, String sqlFeature, String hintClass, String inverse, Integer targetLevel, Integer property, String version, String versionOutline) {
    _name = name;
    _sqlFeature = sqlFeature;
    _hintClass = hintClass;
    _inverse = inverse;
    _targetLevel = targetLevel;
    _property = property;
    _version = version;
    _versionOutline = versionOutline;
  }

  public String getName() {
    return _name;
  }

  public String getSqlFeature() {
    return _sqlFeature;
  }

  public String getHintClass() {
    return _hintClass;
  }

  public String getInverse() {
    return _inverse;
  }

  public Integer getTargetLevel() {
    return _targetLevel;
  }

  public Integer getProperty() {
    return _property;
  }

  public String getVersion() {
    return _version;
  }

  public String getVersionOutline() {
    return _versionOutline;
  }
}
