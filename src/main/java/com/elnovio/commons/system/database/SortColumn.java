package com.elnovio.commons.system.database;

/**
 * A column path a query result is sorted by, with its direction.
 */
public class SortColumn {
  private final String _columnPath;
  private final SortOrder _order;

  public SortColumn(String columnPath, SortOrder order) {
    _columnPath = columnPath;
    _order = order;
  }

  public String getColumnPath() {
    return _columnPath;
  }

  public SortOrder getOrder() {
    return _order;
  }

  @Override
  public String toString() {
    return _columnPath + " " + _order;
  }
}
