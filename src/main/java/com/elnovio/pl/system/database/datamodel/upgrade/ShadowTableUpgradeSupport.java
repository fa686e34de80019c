/*
 * Finds tables in the active upgrader's database schema whose names carry one of the three shadow
 * table prefixes but that no current data model table or typelist table uses as its shadow table.
 * A drop-table step is queued on the active upgrader context for each of them. All names and
 * prefixes are lower-cased before comparison, so case differences between the model and the
 * database do not hide a match.
 */
package com.elnovio.pl.system.database.datamodel.upgrade;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.DBTypeListTable;
import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.database.schema.UpgraderContext;

import java.util.HashSet;
import java.util.Set;

public final class ShadowTableUpgradeSupport {

  /**
   * The class has only static members; the private constructor keeps instances from being made.
   */
  private ShadowTableUpgradeSupport() {
  }

  // cleanup any tables that we should no longer have, for deleted shadow array & type list tables
  public static void findAndDropTablesForDeletedShadowTables() {
    // build the prefix strings for three types of shadow tables
    Set<String> shadowPrefixes = new HashSet<String>(3); // should be only 3 in there
    shadowPrefixes.add(SchemaConstants.getConstants().getShadowTablePrefixWith_().toLowerCase());
    shadowPrefixes.add(SchemaConstants.getConstants().getShadowTypeListTablePrefixWith_().toLowerCase());
    shadowPrefixes.add(SchemaConstants.getConstants().getShadowExtensionTablePrefixWith_().toLowerCase());

    // existent shadow tables
    DBTable[] dbTables = DatabaseDependencies.getDatabase().getDataModel().getDBTables();
    // Lower-cased names of every shadow table the current data model still uses, collected from
    // both entity tables and typelist tables.
    Set<String> existentShadowTables = new HashSet<String>();
    for (DBTable dbTable : dbTables) {
      existentShadowTables.add(dbTable.getShadowTable().getName().toLowerCase());
    }
    DBTypeListTable[] dbTypeListTables = DatabaseDependencies.getDatabase().getDataModel().getDBTypeListTables();
    for (DBTypeListTable dbTable : dbTypeListTables) {
      existentShadowTables.add(dbTable.getShadowTable().getName().toLowerCase());
    }

    DatabaseSchema databaseSchema = UpgraderContext.getActiveContext().getDatabaseSchema();
    Set<TableSchema> shadowTablesToBeDropped = new HashSet<TableSchema>();
    for (TableSchema tableInDB : databaseSchema.getTableSchemas()) {
      String tableName = tableInDB.getName().toLowerCase();
      // The prefix runs up to and including the first underscore, e.g. a name "ab_cd_x" gives
      // "ab_", which is then looked up in the shadow prefix set.
      int index = tableName.indexOf('_');
      String prefix = tableName.substring(0, index + 1); // + 1 to include the _
      // A table is dropped only if it has a shadow prefix and no current model table uses it as
      // its shadow table.
      if (!existentShadowTables.contains(tableName) && shadowPrefixes.contains(prefix)) {
        shadowTablesToBeDropped.add(tableInDB);
      }
    }
    // drop all these tables
    for (TableSchema tableSchema : shadowTablesToBeDropped) {
      // Drops are queued as steps on the active context rather than executed here.
      UpgraderContext.getActiveContext().addStep(new AbstractDBTableUpgradeSupport.DropTableStep(tableSchema.getName(), null));
    }
  }
}
