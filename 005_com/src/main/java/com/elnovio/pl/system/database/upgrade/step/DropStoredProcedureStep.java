/*
 * An upgrade step that drops one named database function. It builds the statement with the
 * dialect's drop-function DDL and runs it through UpgradeOperationUtil.
 */
package com.elnovio.pl.system.database.upgrade.step;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.schema.ExecOrderKey;
import com.elnovio.pl.system.database.upgrade.UpgradeOperationUtil;

public class DropStoredProcedureStep extends UpgradeStep {

  private final String _procedureName;

  public DropStoredProcedureStep(String procedureName) {
    super(ExecOrderKey.DROP_STORED_PROCEDURE, "Dropping stored procedure used in linguistic search.");

    _procedureName = procedureName;

  }

  public void execute() {
    // Uses the same drop-function SQL and order key as DropFunctionStep; the two classes differ
    // only in their description strings.
    UpgradeOperationUtil.executeSQL(DatabaseDependencies.getDatabase().getDBDdlSupport().getDropFunctionSQL(_procedureName));
  }

  public String getTableName() {
    return null;
  }

  @Override
  public String getColumnName() {
    return null;
  }

  public String getOtherInfo() {
    return _procedureName;
  }

  public String getDescription() {
    return "DROP STORED PROCEDURE " + _procedureName;
  }
}
