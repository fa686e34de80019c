/*
 * Drops a fixed set of ten assignment-related columns from a table and from its staging
 * counterpart, giving twenty drop-column triggers. Both table names are derived from a product id
 * and a base table name when the triggers are requested. The group adds no existence checks of its
 * own and sets no applicability flags.
 */
package com.elnovio.pl.system.database.schema.triggergroups;

import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.VersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.DropColumnVersionTrigger;

/**
 * Version trigger group for removing an assignable
 */
public class RemoveAssignableVersionTriggerGroup extends VersionTriggerGroupBase {
  /**
   * Both parts are stored as given and only combined when getVersionTriggers runs.
   */
  private String _tableName;
  private String _prodId;

  public RemoveAssignableVersionTriggerGroup(int schemaMajorVersion,
                                             int platformDataModelSchemaVersion,
                                             int dataModelSchemaVersion,
                                             String prodId,
                                             String tableName) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
    _prodId = prodId;
    _tableName = tableName;
  }

  /**
   * Method to create version triggers necessary to get current. Drops the assignable
   * columns from the table and its staging table.
   */
  @Override
  public VersionTrigger[] getVersionTriggers( Upgrader upgrader ) {
    // The two names differ only by "st" before the underscore; for example, prodId "xy" and table
    // "task" give "xy_task" and "xyst_task".
    String tableName = _prodId + "_" + _tableName;
    String stTableName = _prodId + "st_" + _tableName;
    // The same ten lowercase column names are listed twice, first for the main table and then for
    // the staging table. Any column added to or removed from one half should be changed in the
    // other half as well, to keep the two tables matching.
    return new VersionTrigger[]{ new DropColumnVersionTrigger( _schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion, tableName, "assignedbyuserid" ),
                                 new DropColumnVersionTrigger( _schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion, tableName, "assignedgroupid" ),
                                 new DropColumnVersionTrigger( _schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion, tableName, "assignedqueueid" ),
                                 new DropColumnVersionTrigger( _schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion, tableName, "assigneduserid" ),
                                 new DropColumnVersionTrigger( _schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion, tableName, "assignmentdate" ),
                                 new DropColumnVersionTrigger( _schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion, tableName, "assignmentstatus" ),
                                 new DropColumnVersionTrigger( _schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion, tableName, "closedate" ),
                                 new DropColumnVersionTrigger( _schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion, tableName, "previousgroupid" ),
                                 new DropColumnVersionTrigger( _schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion, tableName, "previousqueueid" ),
                                 new DropColumnVersionTrigger( _schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion, tableName, "previoususerid" ),
                                 new DropColumnVersionTrigger( _schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion, stTableName, "assignedbyuserid" ),
                                 new DropColumnVersionTrigger( _schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion, stTableName, "assignedgroupid" ),
                                 new DropColumnVersionTrigger( _schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion, stTableName, "assignedqueueid" ),
                                 new DropColumnVersionTrigger( _schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion, stTableName, "assigneduserid" ),
                                 new DropColumnVersionTrigger( _schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion, stTableName, "assignmentdate" ),
                                 new DropColumnVersionTrigger( _schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion, stTableName, "assignmentstatus" ),
                                 new DropColumnVersionTrigger( _schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion, stTableName, "closedate" ),
                                 new DropColumnVersionTrigger( _schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion, stTableName, "previousgroupid" ),
                                 new DropColumnVersionTrigger( _schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion, stTableName, "previousqueueid" ),
                                 new DropColumnVersionTrigger( _schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion, stTableName, "previoususerid" )
    };
  }
}
