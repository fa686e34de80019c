package com.elnovio.pl.system.database.schema.triggergroups;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.VersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.DropColumnVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.ExecutionTime;

/**
 * Version trigger group for dropping column. The trigger is not invoked
 * if the table or the column at hand does not exist.
 */
public class DropColumn extends VersionTriggerGroupBase
{

  private String _tableName;
  private String _columnName;
  private ExecutionTime _executeTime;

  /**
   * The execution time is passed through to the single DropColumnVersionTrigger unchanged.
   */
  public DropColumn(
      int schemaMajorVersion, 
      int platformDataModelSchemaVersion,
      int dataModelSchemaVersion, 
      String tableName,
      String columnName,
      ExecutionTime executeTime)
  {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
    
    _tableName = tableName;
    _columnName = columnName;
    _executeTime = executeTime;
  }

  
  /**
   * Method to create version triggers necessary to get current.
   */
  @Override
  public VersionTrigger[] getVersionTriggers(Upgrader upgrader)
  {
      DatabaseDependencies.getDatabase();
      // Verify that table and column are present in the DB:
      if (!tableExists(upgrader, _tableName)) return new VersionTrigger[0];
      if (!columnExists(upgrader, _tableName, _columnName)) return new VersionTrigger[0];
    
      // One column to drop:
      return new VersionTrigger[] { 
          new DropColumnVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion,
              _tableName, _columnName, _executeTime)
      };
  }
  
}
