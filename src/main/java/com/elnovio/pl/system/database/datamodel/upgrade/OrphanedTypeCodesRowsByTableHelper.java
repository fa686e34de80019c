/*
 * Finds orphaned typecode rows in every typelist table present in a database schema and reports
 * stored values that still reference them. createOrphanedTypecodesByTableMap fills orphanedMap,
 * which createOrphanedTypeCodeReport then hands to the message list factory to run the per-column
 * checks. The batch constructor reports progress and builds reports against the latest schema. The
 * upgrader constructor uses the schema from its UpgraderContext and can fail the upgrade through
 * verifyNoOnDiskReferencesToOrphanedTypeCodes. orphanedMap is shared between calls, so each reader
 * sees whatever the last build or clear left there.
 */
package com.elnovio.pl.system.database.datamodel.upgrade;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.elnovio.pl.system.batchprocessing.BatchProcessOperationsCounter;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBTypeListTable;
import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.metadata.typelist.TypeListTableRow;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.exception.UpgradeException;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds orphaned typecode rows in typelist tables, builds a typeListTable -> orphanedTypeCodes map,
 * and reports on-disk references to those orphaned typecodes.
 */
public class OrphanedTypeCodesRowsByTableHelper {

  /**
   * Starts as an immutable empty map until createOrphanedTypecodesByTableMap replaces it; holds
   * only typelists with at least one orphaned row.
   */
  Map<DBTypeListTable, List<TypeListTableRow>> orphanedMap = Collections.emptyMap();
  private final UpgraderContext upgraderContext;
  OrphanedTypeCodeRowsMessageListFactory orphanedTypeCodeRowsMessageListFactory;
  DatabaseDependenciesHelper databaseDependenciesHelper;

  public OrphanedTypeCodesRowsByTableHelper(BatchProcessOperationsCounter batchProcess) {
    // Delegates with a null context, then replaces the factory built there with one holding the
    // batch counter; methods that read upgraderContext cannot be used on such an instance.
    this((UpgraderContext) null);
    orphanedTypeCodeRowsMessageListFactory = new OrphanedTypeCodeRowsMessageListFactory(batchProcess);
    databaseDependenciesHelper = new DatabaseDependenciesHelper();
  }

  public OrphanedTypeCodesRowsByTableHelper(UpgraderContext upgraderContext) {
    this.upgraderContext = upgraderContext;
    // Built without a batch counter, so no progress is reported and the Upgrade message text is
    // chosen.
    orphanedTypeCodeRowsMessageListFactory = new OrphanedTypeCodeRowsMessageListFactory(null);
    databaseDependenciesHelper = new DatabaseDependenciesHelper();
  }

  public void verifyNoOnDiskReferencesToOrphanedTypeCodes() {
    // Requires the UpgraderContext constructor, since the schema comes from upgraderContext.
    List<OrphanedTypeCodeProblem> problemList = createOrphanedTypeCodeReport(upgraderContext.getDatabaseSchema());
    if (!problemList.isEmpty()) {
      // Joins the report messages in list form, so two findings give "[m1, m2]"; the text is
      // logged and then becomes the message of the UpgradeException that stops the upgrade.
      String problems = Lists.transform(problemList, new Function<OrphanedTypeCodeProblem, String>() {
        @Override
        public String apply(OrphanedTypeCodeProblem orphanedTypeCodeProblem) {
          return orphanedTypeCodeProblem.getReportItem();
        }
      }).toString();
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.info(problems);
      throw new UpgradeException(problems);
    }
  }

  /**
   * Rebuilds orphanedMap from the latest schema as a side effect before creating the findings.
   */
  public List<OrphanedTypeCodeProblem> createOrphanedTypeCodeReport() {
    return createOrphanedTypeCodeReport(getLatestDatabaseSchema());
  }

  DatabaseSchema getLatestDatabaseSchema() {
    return DatabaseDependencies.getDatabase().getDBSchemaHolder().getOrCreateLatestDatabaseSchema();
  }

  private List<OrphanedTypeCodeProblem> createOrphanedTypeCodeReport(DatabaseSchema databaseSchema) {
    PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("Searching for orphaned typecodes");
    // Must run before createList, which reads orphanedMap.
    createOrphanedTypecodesByTableMap(databaseSchema);
    return orphanedTypeCodeRowsMessageListFactory.createList(databaseSchema, orphanedMap);
  }

  public List<TypeListTableRow> getOrphanedTypecodesByTable(DBTypeListTable table) {
    // Returns null for a typelist table with no orphaned rows, for one absent from the schema, or
    // before the map is built. It throws NullPointerException after clearOrphanedMap.
    return orphanedMap.get(table);
  }

  public Map<DBTypeListTable, List<TypeListTableRow>> createOrphanedTypecodesByTableMap(DatabaseSchema databaseSchema) {
    List<DBTypeListTable> typeListTables = databaseDependenciesHelper.getDbTypeListTables();
    // A fresh map each time, so results from a previous schema are discarded.
    orphanedMap = new HashMap<>();
    for (DBTypeListTable typeListTable : typeListTables) {
      TableSchema table = databaseSchema.getTable(typeListTable.getName());
      // Typelist tables missing from the schema are skipped.
      if (table != null) {
        List<TypeListTableRow> orphanedRows = typeListTable.getOrphanedTypeListTableRows(table);
        if (!orphanedRows.isEmpty()) {
          orphanedMap.put(typeListTable, orphanedRows);
        }
      }
    }
    return orphanedMap;
  }

  public int getTotalNumOperations() {
    // Counts over the map currently held, so the result covers only typelists found by the last
    // createOrphanedTypecodesByTableMap call; with the initial empty map it is 0.
    return orphanedTypeCodeRowsMessageListFactory.computeNumQueriesNeeded(getLatestDatabaseSchema(), orphanedMap);
  }

  public void clearOrphanedMap() {
    // Sets the map to null rather than empty, so it must be rebuilt before any method that reads
    // it.
    this.orphanedMap = null;
  }
}
