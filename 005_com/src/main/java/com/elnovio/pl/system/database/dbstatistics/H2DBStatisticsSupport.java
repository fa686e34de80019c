/*
 * Supplies statistics behaviour for H2. updateDatabaseStatistics runs each update statement in its
 * own single-statement transaction. JDBC-driven batch updates, incremental updates and histograms
 * are reported as unsupported. Deletion does nothing and yields no statements.
 */
package com.elnovio.pl.system.database.dbstatistics;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.ModificationContext;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;

import gw.pl.util.ExceptionUtil;

import java.util.ArrayList;
import java.util.List;

import typekey.SQLStatementType;

public class H2DBStatisticsSupport  extends DBStatisticsSupportBase {
  /**
   * The same constant goes to the superclass constructor and is returned by the getter, so both
   * stay in step.
   */
  private static final int DEFAULT_HISTOGRAM_NUM_BUCKETS = 666;

  protected H2DBStatisticsSupport() {
    super(DEFAULT_HISTOGRAM_NUM_BUCKETS);
  }

  @Override
  public int getDefaultNumberOfHistogramBuckets() {
    return DEFAULT_HISTOGRAM_NUM_BUCKETS;
  }

  @Override
  public void updateDatabaseStatistics(final String schemaName, final AbstractTable table) {
    List<WrappedSQLStatement> statementList = getUpdateDatabaseStatisticsStatements(schemaName, table);
    for (WrappedSQLStatement sqlStatement : statementList) {
      // Each statement runs on its own, so one failure does not undo earlier statements.
      try {
        DatabaseDependencies.getDatabaseAccessor().executeSingleStatementTransaction(sqlStatement.getSql(), true);
      } catch (Throwable t) {
        // During tests a failure is rethrown; otherwise it is logged at info and the loop goes on
        // to the next statement.
        if (InitTab.isRunningTests()) {
          ExceptionUtil.throwUnchecked(t);
        }
        PLLoggerCategory.SERVER_DATABASE.info("Continuing past error updating statistics (" + sqlStatement + ")", t);
      }
    }
  }

  @Override
  public List<WrappedSQLStatement> getUpdateDatabaseStatisticsStatements(String schemaName, AbstractTable table) {
    // Statements come from the wrapper's combined list. Each is tagged with the table name and the
    // update-stats statement type for instrumentation.
    List<String> stmts = getUpdateStatisticsStatements(schemaName, table).getAllStatements();
    List<WrappedSQLStatement> updateStatements = new ArrayList<>(stmts.size());
    for(String stmt:stmts) {
      updateStatements.add(new WrappedSQLStatement(stmt,
              "Update database statistics on " + table.getName(),
              SQLStatementType.TC_UPDATEDBSTATS,
              table.getName()));
    }

    return updateStatements;
  }

  @Override
  public List<String> getUpdateHistogramStatementsForJDBC(String schemaName, AbstractTable table, String... columnNames) {
    // Returns null, not an empty list.
    return null;  // not supported
  }

  @Override
  public void deleteDatabaseStatistics(String schemaName, AbstractTable table) {
    /**
     * Do nothing.  Oracle specific.
     */
  }

  @Override
  public boolean supportsUpdateStatisticsThruJDBC() {
    // Because this is false, DBStatisticsWorkItemWorkQueue.createTargets throws for H2.
    return false;
  }

  @Override
  protected DBStatisticsTableWrapper getUpdateStatisticsStatements(TableSchema tableSchema, String schemaName, AbstractTable table, boolean forJDBC, boolean noInvalidate) {
    // Schema, flags and table configuration are ignored. The wrapper holds one table statement,
    // and that statement does not name the table.
    DBStatisticsTableWrapper wrapper = new DBStatisticsTableWrapper(table);
    String stmt = "Analyze sample_size 0 ";
    wrapper.addTableStatement(stmt);
    return wrapper;
  }

  @Override
  protected DBStatisticsTableWrapper getDeleteStatisticsStatements(String schemaName, AbstractTable table, boolean forJDBC) {
    // An empty wrapper, so there is nothing to delete.
    return new DBStatisticsTableWrapper(table);
  }

  @Override
  public boolean supportsIncrementalUpdateStatistics() {
    return false;
  }

  @Override
  public String getIncrementalUpdateStatisticsTableInfoSQL(int incrementalThresholdPercent) {
    // The threshold is ignored, so incremental and full runs store the same SQL.
    return getUpdateStatisticsTableInfoSQL();
  }

  @Override
  public String getUpdateStatisticsTableInfoSQL() {
    // The WHERE clause is always false, so this query returns no rows.
    return "SELECT null FROM dual WHERE 1 = 0";
  }

  /**
   * No statistics work follows an insert-select on H2.
   */
  @Override
  public void updateStatisticsWithinTXAfterInsertSelect(DBTable dbTable, ModificationContext context) {
  }
}
