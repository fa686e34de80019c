package com.elnovio.pl.system.database;

import com.elnovio.pl.system.database.metadata.TableMetadata;

/**
 * The database table of an entity type, as the SQL builders address it: its name, and the
 * metadata of the entity table it is built from.
 */
public class EntityTypeTable {

  private final TableMetadata _sourceTable;

  public EntityTypeTable(TableMetadata sourceTable) {
    _sourceTable = sourceTable;
  }

  public TableMetadata getSourceTable() {
    return _sourceTable;
  }

  public String getTableName() {
    return _sourceTable.getTableName();
  }

  /**
   * How a column of this table is named where the statement gives the table no alias, as in the
   * column list of an INSERT: by its bare name.
   */
  public String getColumnReference(String columnName) {
    return columnName;
  }
}
