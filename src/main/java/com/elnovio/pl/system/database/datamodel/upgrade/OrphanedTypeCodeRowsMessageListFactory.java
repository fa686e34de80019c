/*
 * Turns a map from each typelist table to its orphaned typecode rows into problem findings, or
 * into the number of queries that producing them would take. A private walk visits each map entry,
 * runs a per-typelist step once, then a per-table step for every non-temporary database table.
 * computeNumQueriesNeeded and createList plug different steps into that walk. The shared
 * OrphanedTypeCodeRowsMessagesBuilder carries the current typelist's orphaned rows from the
 * per-typelist step to the per-table queries, so createList sets them before any table of that
 * typelist is checked.
 */
package com.elnovio.pl.system.database.datamodel.upgrade;

import com.elnovio.pl.system.batchprocessing.BatchProcessOperationsCounter;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.DBTypeListTable;
import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.database.metadata.typelist.TypeListTableRow;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class OrphanedTypeCodeRowsMessageListFactory {

  /**
   * Supplies the list of database tables that is visited for each typelist.
   */
  DatabaseDependenciesHelper databaseDependenciesHelper = new DatabaseDependenciesHelper();

  /**
   * Shared across all typelists; in createList each preOperation replaces its orphaned rows.
   */
  OrphanedTypeCodeRowsMessagesBuilder messageBuilder;

  public OrphanedTypeCodeRowsMessageListFactory(BatchProcessOperationsCounter batchProcess) {
    messageBuilder = new OrphanedTypeCodeRowsMessagesBuilder(batchProcess);
  }

  public int computeNumQueriesNeeded(final DatabaseSchema databaseSchema, Map<DBTypeListTable, List<TypeListTableRow>> orphanedMap) {
    // A single-element array lets the anonymous callback add to the total that the enclosing
    // method returns.
    final int[] numTypelistColumnsToQuery = {0};
    operate(orphanedMap, new FactoryOperation() {
      @Override
      public void preOperation(DBTypeListTable typeListTable, List<TypeListTableRow> orphanedTypecodes) {
      }

      @Override
      public void operate(DBTypeListTable typeListTable, DBTable dbTable) {
        // Adds the number of typekey columns in this table bound to this typelist, which equals
        // the number of count queries buildMessages would run for the same pair.
        numTypelistColumnsToQuery[0] += messageBuilder.getNumTypelistColumnsToQuery(databaseSchema, dbTable, typeListTable);
      }
    });
    return numTypelistColumnsToQuery[0];
  }

  public List<OrphanedTypeCodeProblem> createList(final DatabaseSchema databaseSchema, Map<DBTypeListTable, List<TypeListTableRow>> orphanedMap) {
    final List<OrphanedTypeCodeProblem> problemList = new ArrayList<>();
    operate(orphanedMap, new FactoryOperation() {
      @Override
      public void preOperation(DBTypeListTable typeListTable, List<TypeListTableRow> orphanedTypecodes) {
        logOrphanedRowsInfo(typeListTable, orphanedTypecodes);
        // Must come before the operate calls for this typelist, because the per-table queries are
        // built from the rows set here.
        messageBuilder.withTableListTableRows(orphanedTypecodes);
      }

      @Override
      public void operate(DBTypeListTable typeListTable, DBTable dbTable) {
        // Only columns whose count query finds at least one reference produce findings; the rest
        // add nothing.
        problemList.addAll(messageBuilder.buildMessages(databaseSchema, dbTable, typeListTable));
      }
    });
    return problemList;
  }

  /**
   * Findings follow the map's iteration order and, within one typelist, the order of getDBTables.
   * Temporary tables are skipped and produce neither queries nor findings, and an empty map does
   * nothing.
   */
  private void operate(Map<DBTypeListTable, List<TypeListTableRow>> orphanedMap, FactoryOperation operation) {
    final List<DBTable> dbTables = databaseDependenciesHelper.getDBTables();
    for (Map.Entry<DBTypeListTable, List<TypeListTableRow>> entry : orphanedMap.entrySet()) {
      final DBTypeListTable typeListTable = entry.getKey();
      List<TypeListTableRow> orphanedTypecodes = entry.getValue();
      operation.preOperation(typeListTable, orphanedTypecodes);
      for (DBTable dbTable : dbTables) {
        if (dbTable.isTemporary()) {
          continue;
        }
        operation.operate(typeListTable, dbTable);
      }
    }
  }

  /**
   * Builds a line such as "Checking for on-disk references to orphaned typecodes (a, b) from
   * typelist - X", putting commas only between codes.
   */
  private void logOrphanedRowsInfo(DBTypeListTable typeListTable, List<TypeListTableRow> orphanedTypecodes) {
    StringBuilder sb = new StringBuilder();
    sb.append("Checking for on-disk references to orphaned typecodes (");
    boolean first = true;
    for (TypeListTableRow orphanedTypecode : orphanedTypecodes) {
      if (first) {
        first = false;
      } else {
        sb.append(", ");
      }
      sb.append(orphanedTypecode.getTypeCode());
    }
    sb.append(") from typelist - ").append(typeListTable.getTypeListRelativeName());
    PLLoggerCategory.SERVER_DATABASE_UPGRADE.info(sb.toString());
  }

  /**
   * Callbacks for the walk: preOperation runs once per typelist, operate once per non-temporary
   * table of that typelist.
   */
  private interface FactoryOperation {
    void preOperation(DBTypeListTable typeListTable, List<TypeListTableRow> orphanedTypecodes);

    void operate(DBTypeListTable typeListTable, DBTable dbTable);
  }
}
