/*
 * An upgrade step that drops one named function. It asks the dialect's DDL support for the drop
 * statement and executes it through UpgradeOperationUtil.
 */
package com.elnovio.pl.system.database.upgrade.step;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.schema.ExecOrderKey;
import com.elnovio.pl.system.database.upgrade.UpgradeOperationUtil;

/**
 * This step drops a function.
 */
public class DropFunctionStep extends UpgradeStep {

  private final String _functionName;

  public DropFunctionStep(String functionName) {
    super(ExecOrderKey.DROP_STORED_PROCEDURE, "Dropping function used in linguistic search.");

    _functionName = functionName;

  }

  public void execute() {
    UpgradeOperationUtil.executeSQL(DatabaseDependencies.getDatabase().getDBDdlSupport().getDropFunctionSQL(_functionName));
  }

  /**
   * No table or column is affected, so these getters return null; the function name is exposed
   * through getOtherInfo instead.
   */
  public String getTableName() {
    return null;
  }

  @Override
  public String getColumnName() {
    return null;
  }

  public String getOtherInfo() {
    return _functionName;
  }

  public String getDescription() {
    return "DROP FUNCTION " + _functionName;
  }
}
