/*
 * Narrows the multi-column drop trigger to one column by passing a one-element array to the
 * parent. It keeps the name so getColumnName can return it.
 */
package com.elnovio.pl.system.database.schema.triggers;

public class DropColumnVersionTrigger extends DropColumnsVersionTrigger {
  /**
   * Held separately because the parent receives the name only inside the array.
   */
  String _columnName;

  public DropColumnVersionTrigger(int schemaMajorVersion,
                                  int platformDataModelSchemaVersion,
                                  int dataModelSchemaVersion, 
                                  String tableName, 
                                  String columnName) {
    super(schemaMajorVersion, 
          platformDataModelSchemaVersion, 
          dataModelSchemaVersion, 
          tableName, 
          new String[] {columnName});
    _columnName = columnName;
  }

  /**
   * Works like the first constructor, but forwards an explicit execution time to the parent
   * instead of using the five-argument parent constructor.
   */
  public DropColumnVersionTrigger(int schemaMajorVersion,
                                  int platformDataModelSchemaVersion,
                                  int dataModelSchemaVersion, 
                                  String tableName, 
                                  String columnName,
                                  ExecutionTime executeTime) {
    super(schemaMajorVersion, 
          platformDataModelSchemaVersion, 
          dataModelSchemaVersion, 
          tableName, 
          new String[]{columnName},
          executeTime);
    _columnName = columnName;
  }

  public String getColumnName() {
    return _columnName;
  }
}
