/*
 * Adds a column to a staging table by passing every argument unchanged to
 * BaseAddColumnVersionTrigger; it adds no encrypted-column or default-value handling of its own.
 */
package com.elnovio.pl.system.database.schema.triggers;

import gw.datatype.IDataType;

/**
 * Adds a column
 */
public class AddStagingTableColumnVersionTrigger extends BaseAddColumnVersionTrigger {
  public AddStagingTableColumnVersionTrigger( int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion,
                                              String tableName, String columnName, IDataType dataType ) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion, tableName, columnName, dataType);
  }

}
