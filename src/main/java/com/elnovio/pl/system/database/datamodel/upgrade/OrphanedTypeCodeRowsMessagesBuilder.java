/*
 * Checks one database table against one typelist: it finds the table's typekey columns bound to
 * that typelist and, for each, counts stored references to the typelist's orphaned typecodes. A
 * private walk looks the table up in the schema, passes each matching physical column to a
 * callback, then calls a finishing step. getNumTypelistColumnsToQuery only counts those columns,
 * while buildMessages runs one count query per column and turns each non-zero result into an
 * OrphanedTypeCodeProblem. The SQL builder keeps state, so orphaned rows, then table, then column
 * are set before each query. The optional batch counter gets one increment per query and also
 * decides which message text is used.
 */
package com.elnovio.pl.system.database.datamodel.upgrade;

import com.elnovio.pl.system.batchprocessing.BatchProcessOperationsCounter;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.DBTypeKeyColumn;
import com.elnovio.pl.system.database.datamodel.DBTypeListTable;
import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.metadata.typelist.TypeListTableRow;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.locale.DisplayKey;

import java.util.ArrayList;
import java.util.List;

class OrphanedTypeCodeRowsMessagesBuilder {
  /**
   * Keeps the orphaned rows, table and column of the current query between calls.
   */
  OrphanedTypeCodesSqlBuilder sqlBuilder = new OrphanedTypeCodesSqlBuilder();
  DatabaseDependenciesHelper databaseDependenciesHelper = new DatabaseDependenciesHelper();
  /**
   * Null when created without a batch process; then no progress is reported and the Upgrade
   * message text is used.
   */
  private final BatchProcessOperationsCounter batchProcess;

  public OrphanedTypeCodeRowsMessagesBuilder(BatchProcessOperationsCounter batchProcess) {
    this.batchProcess = batchProcess;
  }

  /**
   * Forwards the rows to the SQL builder, where they stay in effect for every later query until
   * replaced.
   */
  public OrphanedTypeCodeRowsMessagesBuilder withTableListTableRows(List<TypeListTableRow> orphanedTypecodes) {
    sqlBuilder.withTableListTableRows(orphanedTypecodes);
    return this;
  }

  public int getNumTypelistColumnsToQuery(DatabaseSchema databaseSchema, AbstractDBTable abstractDBTable, DBTypeListTable typeListTable) {
    // A single-element array lets the anonymous callback increment the count that the method
    // returns.
    final int[] count = {0};
    operate(databaseSchema, abstractDBTable, typeListTable, new FactoryOperation() {
      @Override
      public void operate(SourceColumn sourceColumn) {
        count[0]++;
      }

      @Override
      public void postOperation() {

      }
    });
    return count[0];
  }

  /**
   * A column matches only if it is a typekey column, its typelist table is the very same object as
   * typeListTable (compared by reference, not equals), and the schema table really has a column of
   * that name.
   */
  boolean doesColumnUseTypelist(TableSchema tableSchema, DBTypeListTable typeListTable, SourceColumn sourceColumn) {
    if (!(sourceColumn instanceof DBTypeKeyColumn)) {
      return false;
    }
    DBTypeKeyColumn typeKeyColumn = (DBTypeKeyColumn) sourceColumn;
    if (typeKeyColumn.getTypeListTable() != typeListTable) {
      return false;
    }
    return tableSchema.getColumnSchema(typeKeyColumn.getName()) != null;
  }

  /**
   * Returns an empty list when the table is absent from the schema or none of its matching columns
   * has references; otherwise it returns one finding per column with a positive count.
   */
  public List<OrphanedTypeCodeProblem> buildMessages(DatabaseSchema databaseSchema, final AbstractDBTable abstractDBTable, final DBTypeListTable typeListTable) {
    final List<OrphanedTypeCodeProblem> problemList = new ArrayList<>();
    operate(databaseSchema, abstractDBTable, typeListTable, new FactoryOperation() {
      List<DBTypeKeyColumn> columnList = new ArrayList<>();

      @Override
      public void operate(SourceColumn sourceColumn) {
        // The cast holds because doesColumnUseTypelist accepts only DBTypeKeyColumn instances.
        columnList.add((DBTypeKeyColumn) sourceColumn);
      }

      @Override
      public void postOperation() {
        // Set once per table before the column loop; each column then changes only the column part
        // of the builder's state.
        sqlBuilder.withTable(abstractDBTable);

        for (DBTypeKeyColumn typeKeyColumn : columnList) {
          String qualifiedName = abstractDBTable.getName() + "." + typeKeyColumn.getName();
          PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("Checking " + qualifiedName);

          sqlBuilder.withTypeKeyColumn(typeKeyColumn);

          // Runs the count query for the table and column just set.
          int count = executeOperation();

          if (count > 0) {
            // This SQL text from the builder is placed in the message so the referencing rows can
            // be looked up.
            String debuggingQuery = sqlBuilder.buildIDsOfReferencesToOrphanedTypeCodesSQL();
            String typelistName = typeListTable.getTypeList().getRelativeName();

            String reportItem = generateReportMessage(count, qualifiedName, typelistName, debuggingQuery);

            // For example, a count of 3 in column C of table T yields a finding with the
            // display-key message, count 3L, table T, column C and the typelist's relative name.
            OrphanedTypeCodeProblem problemReport = new OrphanedTypeCodeProblem(
                    reportItem,
                    (long) count,
                    abstractDBTable.getName(),
                    typeKeyColumn.getName(),
                    typelistName
            );
            problemList.add(problemReport);
          }
        }
      }
    });
    return problemList;
  }

  int executeOperation() {
    // Each query counts as one completed operation, matching one unit of
    // getNumTypelistColumnsToQuery.
    int count = databaseDependenciesHelper.getNumberOfReferencesToOrphanedTypeCodes(sqlBuilder);
    if (batchProcess != null) {
      batchProcess.incrOperationsCompleted();
    }
    return count;
  }

  /**
   * Picks the VerifyTypekeys text when a batch process is attached and the Upgrade text otherwise;
   * both receive the count, the qualified column name, the typelist name and the debugging SQL.
   */
  String generateReportMessage(int count, String qualifiedName, String typelistName, String debuggingQuery) {
    return batchProcess != null
            ? DisplayKey.get("Java.Database.Rolling.Upgrade.OrphanedTypekey.VerifyTypekeys", count, qualifiedName, typelistName, debuggingQuery)
            : DisplayKey.get("Java.Database.Rolling.Upgrade.OrphanedTypekey.Upgrade", count, qualifiedName, typelistName, debuggingQuery);
  }

  private void operate(DatabaseSchema databaseSchema, AbstractDBTable abstractDBTable, DBTypeListTable typeListTable, FactoryOperation operation) {
    // A table missing from the schema returns early with no column callbacks and no postOperation,
    // so no query runs for it.
    TableSchema tableSchema = databaseSchema.getTable(abstractDBTable.getName());
    if (tableSchema == null) {
      return;
    }

    SourceColumn[] sourceColumns = abstractDBTable.getPhysicalColumns();
    for (SourceColumn sourceColumn : sourceColumns) {
      if (doesColumnUseTypelist(tableSchema, typeListTable, sourceColumn)) {
        operation.operate(sourceColumn);
      }
    }
    // Called once after all columns, even when none matched.
    operation.postOperation();
  }

  private interface FactoryOperation {
    void operate(SourceColumn sourceColumn);

    void postOperation();
  }
}
