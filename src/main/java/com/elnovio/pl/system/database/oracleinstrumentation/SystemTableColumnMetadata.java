package com.elnovio.pl.system.database.oracleinstrumentation;

/**
 * One column of a table the AWR download read, as the dictionary (DBA_TAB_COLUMNS or
 * USER_TAB_COLUMNS) describes it.
 */
public class SystemTableColumnMetadata {

  private final String _columnName;
  private final String _dataType;
  private final Integer _dataLength;
  private final Integer _precision;
  private final Integer _scale;
  private final String _nullable;
  private final Integer _columnID;

  public SystemTableColumnMetadata(String columnName, String dataType, Integer dataLength, Integer precision, Integer scale, String nullable, Integer columnID) {
    _columnName = columnName;
    _dataType = dataType;
    _dataLength = dataLength;
    _precision = precision;
    _scale = scale;
    _nullable = nullable;
    _columnID = columnID;
  }

  public String getColumnName() {
    return _columnName;
  }

  public String getDataType() {
    return _dataType;
  }

  public Integer getDataLength() {
    return _dataLength;
  }

  public Integer getPrecision() {
    return _precision;
  }

  public Integer getScale() {
    return _scale;
  }

  /**
   * @return Y or N, as the dictionary gives it
   */
  public String getNullable() {
    return _nullable;
  }

  public Integer getColumnID() {
    return _columnID;
  }
}
