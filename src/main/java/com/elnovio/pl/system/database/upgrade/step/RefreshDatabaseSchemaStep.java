/*
 * Defines an upgrade step whose execute asks the active UpgraderContext to refresh its cached
 * database schema, through maybeRefreshDatabaseSchema.
 */
package com.elnovio.pl.system.database.upgrade.step;

import com.elnovio.pl.system.database.schema.ExecOrderKey;
import com.elnovio.pl.system.database.schema.UpgraderContext;

public class RefreshDatabaseSchemaStep extends UpgradeStep
{
  /**
   * Shared by the superclass constructor and getDescription, so both report the same text.
   */
  private static final String DESCRIPTION = "Update in-memory cache of schema if stale";

  public RefreshDatabaseSchemaStep()
  {
    super( ExecOrderKey.REFRESH_DATABASE_SCHEMA, DESCRIPTION );
  }

  public String getTableName()
  {
    return null;
  }

  public String getColumnName()
  {
    return null;
  }

  @Override
  public String getDescription()
  {
    return DESCRIPTION;
  }

  @Override
  public void execute()
  {
    UpgraderContext.getActiveContext().maybeRefreshDatabaseSchema();
  }
}
