package com.elnovio.pl.system.database;

import com.elnovio.pl.system.database.metadata.TableMetadata;

/**
 * The database table that holds the rows of one entity type, as the SQL builders name it.
 */
public class EntityTypeTable {

  private final TableMetadata _sourceTable;

  public EntityTypeTable(TableMetadata sourceTable) {
    _sourceTable = sourceTable;
  }

  /**
   * @return the metadata of the entity type whose rows this table holds
   */
  public TableMetadata getSourceTable() {
    return _sourceTable;
  }

  public String getTableName() {
    return _sourceTable.getTableName();
  }

  /**
   * @return the column qualified by this table's name, for example "cc_user.ID"
   */
  public String getColumnReference(String columnName) {
    return getTableName() + "." + columnName;
  }
}
