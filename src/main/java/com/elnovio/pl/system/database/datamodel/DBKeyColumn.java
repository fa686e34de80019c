/*
 * Wraps a table column with its index sort direction; name and nullability come from the column,
 * and the direction is rendered as SQL keywords.
 */
package com.elnovio.pl.system.database.datamodel;

/**
 * One key column of an index: the table column and its sort direction.
 */
public class DBKeyColumn {
  private final DBColumn _dbColumn;
  private final boolean _ascending;

  public DBKeyColumn(DBColumn dbColumn, boolean ascending) {
    _dbColumn = dbColumn;
    _ascending = ascending;
  }

  public DBColumn getDbColumn() {
    return _dbColumn;
  }

  public String getName() {
    return _dbColumn.getName();
  }

  public boolean isAscending() {
    return _ascending;
  }

  public String getSortDirection() {
    return _ascending ? "ASC" : "DESC";
  }

  public boolean isNullableInDatabase() {
    return _dbColumn.isNullableInDatabase();
  }

  @Override
  public String toString() {
    // Ascending is SQL's default order, so only descending keys get a suffix, e.g. "ID DESC"
    // versus plain "ID".
    return getName() + (_ascending ? "" : " DESC");
  }
}
