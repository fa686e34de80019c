package com.elnovio.pl.system.database.config;

/**
 * What the data model says about an index named in the database configuration: whether it is the
 * primary key, a spatial index, and unique.
 */
public class DBIndexInfo {
  private final boolean _primaryKey;
  private final boolean _spatial;
  private final boolean _unique;

  public DBIndexInfo(boolean primaryKey, boolean spatial, boolean unique) {
    _primaryKey = primaryKey;
    _spatial = spatial;
    _unique = unique;
  }

  public boolean isPrimaryKey() {
    return _primaryKey;
  }

  public boolean isSpatial() {
    return _spatial;
  }

  public boolean isUnique() {
    return _unique;
  }
}
