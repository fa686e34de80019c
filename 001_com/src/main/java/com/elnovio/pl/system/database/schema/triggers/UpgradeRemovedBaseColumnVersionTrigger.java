/*
 * Drops a base column, but only when the datamodel no longer contains it; it pairs with
 * UpgradeRemovedBaseColumnVersionCheck.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.schema.Upgrader;

/**
 * This version trigger drops the column only if the column no longer exists in the datamodel.
 */
public class UpgradeRemovedBaseColumnVersionTrigger extends DropColumnVersionTrigger
{
  public UpgradeRemovedBaseColumnVersionTrigger( int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion,
                                                 String tableName, String columnName)
  {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion, tableName, columnName);
  }

  @Override
  public String getDescription()
  {
    return "Drop column "+_tableName+"."+_columnName+" if it doesn't exist in the datamodel.";
  }

  @Override
  protected boolean isDDLNecessary( Upgrader upgrader)
  {
    // The datamodel test runs first; the superclass decision applies only once the column has left
    // the datamodel.
    return !UpgradeRemovedBaseColumnVersionCheck.columnExistsInDatamodel( _tableName, _columnName) &&
      super.isDDLNecessary( upgrader);
  }
}
