package com.elnovio.pl.system.database.oracleinstrumentation;

/**
 * A key column of an OracleMViewIndexImpl, as read from user_ind_columns: the column name, its
 * position in the index and whether it is sorted ascending.
 */
public class OracleMViewIndexKeyColumnImpl {
  private final String _columnName;
  private final Integer _columnPosition;
  private final Boolean _ascending;

  public OracleMViewIndexKeyColumnImpl(String columnName, Integer columnPosition, Boolean ascending) {
    _columnName = columnName;
    _columnPosition = columnPosition;
    _ascending = ascending;
  }

  public String getColumnName() {
    return _columnName;
  }
}
