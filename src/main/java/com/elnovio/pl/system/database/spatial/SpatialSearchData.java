package com.elnovio.pl.system.database.spatial;

import com.elnovio.pl.system.database.impl.DBColumnData;

/**
 * What a spatial search (proximity or polygon) runs against: the spatial column and the bean path
 * it was reached through (for query logs and query details).
 */
public abstract class SpatialSearchData {

  private final DBColumnData _column;
  private final String _beanPath;

  protected SpatialSearchData(DBColumnData column, String beanPath) {
    _column = column;
    _beanPath = beanPath;
  }

  public DBColumnData getColumn() {
    return _column;
  }

  public String getBeanPath() {
    return _beanPath;
  }
}
