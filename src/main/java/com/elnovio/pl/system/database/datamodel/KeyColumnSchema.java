/*
 * Describes one column of an index key: its column schema, its sort direction and whether the
 * database allows nulls in it. The name comes from the wrapped column schema.
 */
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.util.Nameable;

public class KeyColumnSchema
    implements Nameable {
  private ColumnSchema _columnSchema;
  private boolean _ascending;  // true if Ascending, false if Descending
  private boolean _isNullableInDatabase;

  public KeyColumnSchema(ColumnSchema columnSchema, boolean ascending, boolean isNullableInDatabase) {
    _columnSchema = columnSchema;
    _ascending = ascending;
    _isNullableInDatabase = isNullableInDatabase;
  }

  public ColumnSchema getColumnSchema() {
    return _columnSchema;
  }

  public boolean isAscending() {
    return _ascending;
  }

  public boolean isNullableInDatabase() {
    return _isNullableInDatabase;
  }

  public String getName() {
    return _columnSchema.getName();
  }

  /**
   * Turns the ascending flag into the SQL keyword, "ASC" when true and "DESC" when false.
   */
  public String getSortDirection() {
    if (_ascending) {
      return "ASC";
    } else {
      return "DESC";
    }
  }
}
