/*
 * Upgrade step that drops one stored Java source by name in the drop-stored-procedure slot of the
 * execution order. The SQL comes from the current database's DDL support and runs through
 * UpgradeOperationUtil. The object name is reported as other info, since there is no table or
 * column.
 */
package com.elnovio.pl.system.database.upgrade.step;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.schema.ExecOrderKey;
import com.elnovio.pl.system.database.upgrade.UpgradeOperationUtil;

/**
 * This step drops a stored java object (java source).
 */
public class DropDBJavaObjectStep extends UpgradeStep {

  private final String _dbJavaName;

  public DropDBJavaObjectStep(String dbJavaName) {
    // The reason text is the same for every name; getDescription carries the name.
    super(ExecOrderKey.DROP_STORED_PROCEDURE, "Dropping stored Java object used in linguistic search.");
    _dbJavaName = dbJavaName;
  }

  public void execute() {
    UpgradeOperationUtil.executeSQL(DatabaseDependencies.getDatabase().getDBDdlSupport().getDropJavaSourceSQL(_dbJavaName));
  }

  public String getTableName() {
    return null;
  }

  @Override
  public String getColumnName() {
    return null;
  }

  public String getOtherInfo() {
    return _dbJavaName;
  }

  public String getDescription() {
    return "Drop java source " + _dbJavaName;
  }
}
