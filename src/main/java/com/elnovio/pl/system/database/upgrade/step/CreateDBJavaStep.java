package com.elnovio.pl.system.database.upgrade.step;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.schema.ExecOrderKey;

/**
 * This step creates stored java.
 */
public class CreateDBJavaStep extends UpgradeStep {

  private final String _dbJavaName;
  private final String _dbJavaSource;

  /**
   * Creates a new instance of {@link CreateDBJavaStep}.
   *
   * @param dbJavaName   the name of the stored java to create
   * @param dbJavaSource the java source to store.
   */
  public CreateDBJavaStep(String dbJavaName, String dbJavaSource) {
    // Same CREATE_STORED_PROCEDURE order key as the operator and function creation steps.
    super(ExecOrderKey.CREATE_STORED_PROCEDURE, "Creating stored Java procedure used in linguistic search.");

    _dbJavaName = dbJavaName;
    _dbJavaSource = dbJavaSource;
  }


  /**
   * Not tied to a table or column; getOtherInfo carries the source name instead.
   */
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

  public void execute() {
    // The DDL support may return several statements; each runs in the returned order.
    String[] sql = DatabaseDependencies.getDatabase().getDBDdlSupport().getCreateJavaSourceSQL(_dbJavaName, _dbJavaSource);
    for (String sp : sql) {
      DatabaseDependencies.getDatabaseAccessor().update(sp, true);
    }
  }

  public String getDescription() {
    return "Create java source " + _dbJavaName;
  }
}
