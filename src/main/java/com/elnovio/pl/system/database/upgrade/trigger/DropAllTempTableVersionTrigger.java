/*
 * Before an upgrade, drops every temporary table, but only when the active upgrader context
 * reports that some temp table was created. It builds a schema that covers just the temp tables
 * and asks the DDL support for a drop statement for each one. Each statement runs in its own
 * transaction under a profiler table-operation entry tagged with the table name. hasVersionCheck
 * returns false.
 */
package com.elnovio.pl.system.database.upgrade.trigger;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.database.upgrade.UpgradeOperationUtil;
import com.elnovio.pl.system.database.upgrade.UpgradeProfilerConstants;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.profiler.Profiler;
import gw.pl.util.GWRunnable;

import java.util.Collection;

/**
 * Drop all PL temporary tables.
 */
public class DropAllTempTableVersionTrigger extends BeforeUpgradeVersionTriggerThatMustAlwaysRun {

  public void execute() {
    // When no temp table was created, the schema is never built and nothing is executed.
    if (UpgraderContext.getActiveContext().isSomeTempTableCreated()) {
      DatabaseSchema schema = DatabaseDependencies.getDatabase().getDBSchemaHolder().buildDatabaseSchemaForTempTables();

      Collection<TableSchema> tableSchemas = schema.getTableSchemas();

      // generate the drop SQL for each table
      for (final TableSchema tableSchema : tableSchemas) {
        PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug("Dropping temp table: " + tableSchema.getName());

        // The SQL is built before the runnable and held in a final local so the anonymous class
        // can capture it.
        final String sql = DatabaseDependencies.getDatabase().getDBDdlSupport().getDropTableSQL(tableSchema.getName());

        // execute the drop statement
        UpgradeOperationUtil.executeInTransaction(
          new GWRunnable() {
            public void run() throws Exception {
              // Tags the profiler entry returned by peek with this table's name so that each drop
              // can be told apart.
              Profiler.peek().setPropertyValue("TableName", tableSchema.getName());
              UpgradeOperationUtil.executeSQL(sql);
            }
          },
          UpgradeProfilerConstants.TABLE_OPERATION, "drop");
      }
    }
  }

  public String getDescription() {
    return "Drops all tables with the prefix " + SchemaConstants.getConstants().getTempTablePrefixWith_();
  }

  @Override
  public boolean hasVersionCheck() {
    return false;
  }

}
