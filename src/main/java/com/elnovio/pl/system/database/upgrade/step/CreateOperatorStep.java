/*
 * An upgrade step that creates one named database operator from supplied text. The dialect's DDL
 * support turns the name and text into a statement, which the database accessor runs as an update.
 */
package com.elnovio.pl.system.database.upgrade.step;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.schema.ExecOrderKey;

public class CreateOperatorStep extends UpgradeStep {

  private final String _operatorName;
  private final String _operatorText;

  public CreateOperatorStep(String operatorName, String operatorText) {
    // Runs under the CREATE_STORED_PROCEDURE order key, the same one used for creating procedures,
    // rather than an operator-specific key.
    super(ExecOrderKey.CREATE_STORED_PROCEDURE, "Creating operator used in linguistic search.");

    _operatorName = operatorName;
    _operatorText = operatorText;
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

  public void execute() {
    DatabaseDependencies.getDatabaseAccessor().update(
        DatabaseDependencies.getDatabase().getDBDdlSupport().getCreateOperatorSQL(_operatorName, _operatorText));
  }

  public String getDescription() {
    return "Create operator " + _operatorName;
  }
}
