package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.schema.Upgrader;

/**
 * A version trigger to conditionally remove a column from a table. The trigger does not generate DDL if the
 * specified column exists in the entity metadata of the platform data model.
 */
public class ConditionallyDropColumnVersionTrigger extends DropColumnVersionTrigger {
  public ConditionallyDropColumnVersionTrigger(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion, String tableName, String columnName) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion, tableName, columnName);
  }

  /**
   * Same as the plain form, but passes through when the drop executes.
   */
  public ConditionallyDropColumnVersionTrigger(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion, String tableName, String columnName, ExecutionTime executeTime) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion, tableName, columnName, executeTime);
  }

  /**
   * Drops only when the table and column exist in the database and the column is absent from the
   * data model. Otherwise it returns false and no DDL is generated.
   */
  @Override
  protected boolean isDDLNecessary(Upgrader upgrader) {
    if (!tableExists(_tableName)) {
      // table doesnt exist. dont need to do ddl
      return false;
    }

    boolean columnExists = columnExists(_tableName, _columnName);
    if (!columnExists) {
      // column that we want to drop doesnt exist
      return false;
    }

    // A null here means the data model no longer defines the column.
    DBColumnMetadata columnInDataModel = getDatabase().getDataModel().getDBTableByName(_tableName).getTableMetadata().getColumnByName(_columnName);
    if (columnInDataModel != null) {
      // column still exists in the data model. we dont want to drop it.
      return false;
    }

    return true;
  }
}
