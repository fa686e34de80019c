package com.elnovio.pl.system.database.upgrade;

import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.database.schema.UpgraderContext;

import gw.api.database.upgrade.before.BeforeUpgradeVersionTrigger;

import java.util.ArrayList;
import java.util.List;

/**
 * Drops every staging table in the database; the upgrade creates the staging tables of the new
 * data model afterwards.
 */
public class DropAllStagingTablesVersionTrigger extends BeforeUpgradeVersionTrigger
{
  public DropAllStagingTablesVersionTrigger( int version )
  {
    super( version );
  }

  @Override
  public String getDescription()
  {
    return "Drops all tables with the prefix " + SchemaConstants.getConstants().getStagingTablePrefixWith_();
  }

  /**
   * The staging tables are always dropped, so there is no version check.
   */
  @Override
  public boolean hasVersionCheck()
  {
    return false;
  }

  @Override
  public void execute()
  {
    String stagingTablePrefix = SchemaConstants.getConstants().getStagingTablePrefixWith_().toLowerCase();
    // The names are collected first, so the schema is not read while tables are being dropped.
    List<String> stagingTableNames = new ArrayList<String>();
    for( TableSchema tableSchema : UpgraderContext.getActiveContext().getDatabaseSchema().getTableSchemas() )
    {
      if( tableSchema.getLowerCaseName().startsWith( stagingTablePrefix ) )
      {
        stagingTableNames.add( tableSchema.getName() );
      }
    }
    // The schema gives the names with their prefix, so the tables are looked up as they are
    // rather than through getTable, which adds the prefix.
    for( String stagingTableName : stagingTableNames )
    {
      BeforeUpgradeTableInternalImplDoNotUse.get( stagingTableName ).drop();
    }
  }
}
