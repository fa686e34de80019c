/*
 * Wraps one column name of a suggested missing index; toString returns just that name.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv;

public class DMVMissingIndexColumn {
  private final String _columnName;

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
