package com.elnovio.pl.system.database.upgrade.step;

import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.schema.ExecOrderKey;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.database.upgrade.UpgradeOperationUtil;

/**
 * This upgrade step refreshes the in-memory cache of the database schema if it is stale.
 * On a new PostgreSQL database it runs ANALYZE first.
 */
public class RefreshDatabaseSchemaStep extends UpgradeStep {

  private static final String DESCRIPTION = "Update in-memory cache of schema if stale";

  public RefreshDatabaseSchemaStep() {
    super(ExecOrderKey.REFRESH_DATABASE_SCHEMA, DESCRIPTION);
  }

  @Override
  public String getTableName() {
    return null;
  }

  @Override
  public String getColumnName() {
    return null;
  }

  public String getDescription() {
    return DESCRIPTION;
  }

  public void execute() {
    // ANALYZE gathers PostgreSQL planner statistics for the new database before the schema cache
    // is refreshed.
    if (DBType.getCurrentType().isPostgreSQL() && UpgraderContext.getActiveContext().isNewDatabase()) {
      UpgradeOperationUtil.executeSQL("ANALYZE");
    }
    // Runs on every database type; the refresh happens only if the cache is stale.
    UpgraderContext.getActiveContext().maybeRefreshDatabaseSchema();
  }
}
