/*
 * Defines a before-upgrade trigger for minor version 31 that reruns the index upgrade statements
 * on each staging table of the data model. It refreshes the schema cache first, then walks the
 * staging tables inside one bootstrap transaction, matching each to its table in the refreshed
 * schema.
 */
package com.elnovio.pl.system.database.upgrade.trigger;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.transaction.BootstrapTransaction;

import gw.api.database.upgrade.before.BeforeUpgradeVersionTrigger;

public class RenameAllIndexesOnStagingTablesVersionTrigger extends BeforeUpgradeVersionTrigger
{
  public RenameAllIndexesOnStagingTablesVersionTrigger()
  {
    super( 31 );
  }

  @Override
  public boolean hasVersionCheck()
  {
    return false;
  }

  @Override
  public String getDescription()
  {
    return "Rename all indexes on staging tables. This is due to a change in how the names are generated.";
  }

  @Override
  public void execute()
  {
    // to use tables now added/removed as part of the upgrade, we must refresh
    UpgraderContext.getActiveContext().refreshDatabaseSchema();

    try
    {
      ServerDependencies.getTransactionManager()
        .execute( new BootstrapTransaction( () -> {
            DatabaseDependencies.getDatabase().getDataModel().getDBStagingTables().forEach(
              stagingTable -> {
                TableSchema tableSchema = UpgraderContext.getActiveContext().getDatabaseSchema().getTable( stagingTable.getName() );
                // A staging table with no entry in the refreshed schema has no schema to compare
                // against, so it is skipped rather than given index statements.
                if( tableSchema != null ) {
                  stagingTable.getUpgradeSupport().executeUpgradeIndexStatements( UpgraderContext.getActiveContext(), tableSchema );
                }
              }
            );
          }
        )
      );
    }
    catch( TransactionException e )
    {
      // A failed transaction surfaces as an unchecked RuntimeException carrying the
      // TransactionException as its cause.
      throw new RuntimeException( e );
    }
  }
}
