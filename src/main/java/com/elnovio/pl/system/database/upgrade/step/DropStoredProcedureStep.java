/*
 * Defines an upgrade step that drops a named stored procedure; execute gets the drop-function SQL
 * for the name from the current database's DDL support and passes it to
 * UpgradeOperationUtil.executeSQL.
 */
package com.elnovio.pl.system.database.upgrade.step;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.schema.ExecOrderKey;
import com.elnovio.pl.system.database.upgrade.UpgradeOperationUtil;

/**
 * Drops a stored procedure as an upgrade step.
 */
@SuppressWarnings("WeakerAccess")
public class DropStoredProcedureStep extends UpgradeStep
{
  private final String _procedureName;

  public DropStoredProcedureStep( String procedureName )
  {
    super( ExecOrderKey.DROP_STORED_PROCEDURE, "Dropping stored procedure used in linguistic search." );
    _procedureName = procedureName;
  }

  @Override
  public void execute()
  {
    UpgradeOperationUtil.executeSQL( DatabaseDependencies.getDatabase().getDBDdlSupport().getDropFunctionSQL( _procedureName ) );
  }

  /**
   * Neither a table nor a column applies to this step, so both getters return null, and the
   * procedure name is reported through getOtherInfo instead.
   */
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

  @Override
  public String getDescription()
  {
    return "Drop stored procedure " + _procedureName;
  }
}
