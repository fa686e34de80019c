/*
 * An upgrade step that drops one named operator by running the dialect's drop-operator statement
 * through UpgradeOperationUtil.
 */
package com.elnovio.pl.system.database.upgrade.step;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.schema.ExecOrderKey;
import com.elnovio.pl.system.database.upgrade.UpgradeOperationUtil;

/**
 * This step drops an operator.
 */
public class DropOperatorStep extends UpgradeStep {

  private final String _operatorName;

  public DropOperatorStep(String operatorName) {
    // Uses its own DROP_OPERATOR order key, unlike the function and procedure drops, which share
    // DROP_STORED_PROCEDURE.
    super(ExecOrderKey.DROP_OPERATOR, "Dropping operator used in linguistic search.");

    _operatorName = operatorName;

  }

  public void execute() {
    UpgradeOperationUtil.executeSQL(DatabaseDependencies.getDatabase().getDBDdlSupport().getDropOperatorSQL(_operatorName));
  }

  public String getTableName() {
    return null;
  }

  @Override
  public String getColumnName() {
    return null;
  }

  public String getOtherInfo() {
    return _operatorName;
  }

  /**
   * The description reads like the SQL it stands for; for example, the name x gives "DROP OPERATOR
   * x".
   */
  public String getDescription() {
    return "DROP OPERATOR " + _operatorName;
  }
}
