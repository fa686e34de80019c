/*
 * Defines an upgrade step that creates a named stored procedure: the constructor keeps the name
 * and body, and execute asks the current database's DDL support for the matching create-function
 * SQL and runs it as an update through the database accessor.
 */
package com.elnovio.pl.system.database.upgrade.step;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.schema.ExecOrderKey;

@SuppressWarnings("WeakerAccess")
public class CreateStoredProcedureStep extends UpgradeStep
{
  private final String _procedureName;
  private final String _procedureText;
  
  public CreateStoredProcedureStep( String procedureName, String procedureText )
  {
    super( ExecOrderKey.CREATE_STORED_PROCEDURE, "Creating stored procedure used in linguistic search." );
    _procedureName = procedureName;
    _procedureText = procedureText;
  }
  
  public String getTableName()
  {
    return null;
  }
  
  public String getColumnName()
  {
    return null;
  }
  
  public String getOtherInfo()
  {
    return _procedureName;
  }
  
  public void execute()
  {
    // The statement's syntax comes from the DDL support of the current database rather than from
    // this class, which only supplies the name and body.
    String sql = DatabaseDependencies.getDatabase().getDBDdlSupport().getCreateFunctionSQL( _procedureName, _procedureText);
    DatabaseDependencies.getDatabaseAccessor().update( sql );
  }
  
  public String getDescription()
  {
    return "Create stored procedure " + _procedureName;
  }
}
