package com.elnovio.pl.system.database.dmv;

/**
 * Represents a column in a missing index suggestion
 */
public class DMVMissingIndexColumn {

  private final String _columnName;

  /**
   * Holds only the column name, which toString also returns for display.
   */
  public DMVMissingIndexColumn(String columnName) {
    _columnName = columnName;
  }

  public String getColumnName() {
    return _columnName;
  }

  @Override
  public String toString() {
    return _columnName;
  }
}
