package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.util.Nameable;

/**
 * Database metadata common to the things that are stored as tables: base tables and materialized
 * (indexed) views.
 */
public interface PersistedTableSchema extends Nameable {

  String getLowerCaseName();

  String getUpperCaseName();

  /**
   * Looks the column up case-insensitively; null when there is no such column.
   */
  ColumnSchema getColumnSchema(String columnName);
}
