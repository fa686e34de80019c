/*
 * On Oracle only, drops the stored function that has the linguistic search function's name, so
 * that an operator can be created under that name afterward. It reads the stored procedures of the
 * latest database schema and looks the name up. It issues the drop only when the entry exists and
 * its type is FUNCTION. The trigger is for minor version 25, and other database types do nothing.
 */
package com.elnovio.pl.system.database.upgrade.trigger;

import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBProcType;
import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.database.datamodel.StoredProcedureSchema;

import gw.api.database.upgrade.before.BeforeUpgradeVersionTrigger;

import java.util.Map;

/**
 * An Oracle operator is now created with the same name as the old DB function used to invoke the linguistic search.
 * This trigger drops the original.
 */
public class DropOracleSearchFunctionVersionTrigger extends BeforeUpgradeVersionTrigger {

  public DropOracleSearchFunctionVersionTrigger() {
    super(25);
  }

  public void execute() {
    if (DBType.getCurrentType().isOracle()) {
      final Database database = DatabaseDependencies.getDatabase();
      DatabaseSchema databaseSchema = database.getDBSchemaHolder().getOrCreateLatestDatabaseSchema();
      Map<String, StoredProcedureSchema> databaseStoredProcedures = databaseSchema.getDatabaseStoredProcedures();

      // The name comes from the collation mapping's linguistic search support, and a name missing
      // from the map gives null.
      StoredProcedureSchema linguisticSearchFunction = databaseStoredProcedures.get(DatabaseDependencies.getCollationNameMapping().getDBLinguisticSearchSupport().getLinguisticFunctionName());

      // A null lookup skips the drop, and an entry of any other procedure type under this name is
      // left in place.
      if (linguisticSearchFunction != null && linguisticSearchFunction.getDbProcType().equals(DBProcType.FUNCTION)) {
        String dropFunctionSQL = database.getDBDdlSupport().getDropFunctionSQL(linguisticSearchFunction.getName());
        // The raw update goes through the base trigger's executeRawUpdateSQL rather than a
        // transaction wrapper.
        executeRawUpdateSQL(dropFunctionSQL);
      }
    }
  }

  public String getDescription() {
    return "An Oracle operator" +
        "of the same name is not used to invoke the linguistic search function when not using LOWER().  The original function must be dropped before creating the operator.";
  }

  public boolean hasVersionCheck() {
    return false;
  }
}
