/*
 * An upgrade step that creates one named database function from supplied text. The current
 * database's DDL support builds the statement, and the database accessor runs it as an update.
 */
package com.elnovio.pl.system.database.upgrade.step;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.schema.ExecOrderKey;

public class CreateStoredProcedureStep extends UpgradeStep {

  private final String _procedureName;
  private final String _procedureText;

  public CreateStoredProcedureStep(String procedureName, String procedureText) {
    // Shares the CREATE_STORED_PROCEDURE order key with the operator and stored-Java creation
    // steps.
    super(ExecOrderKey.CREATE_STORED_PROCEDURE, "Creating stored procedure used in linguistic search.");

    _procedureName = procedureName;
    _procedureText = procedureText;
  }

  /**
   * The step touches no table or column, so both getters return null and the procedure name is
   * reported through getOtherInfo.
   */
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

  public void execute() {
    DatabaseDependencies.getDatabaseAccessor().update(DatabaseDependencies.getDatabase().getDBDdlSupport().getCreateFunctionSQL(_procedureName, _procedureText));
  }

  public String getDescription() {
    return "Create function " + _procedureName;
  }
}
