/*
 * Builds and runs table statistics statements for an H2 database. updateDatabaseStatistics gets
 * its statements from getUpdateDatabaseStatisticsStatements, which wraps the strings from
 * getUpdateStatisticsStatements, and runs each one in its own transaction. Update always yields a
 * single ANALYZE statement and delete yields none. Incremental and JDBC-driven updates are not
 * supported, so the table-info query returns only placeholder values.
 */
package com.elnovio.pl.system.database.dbstatistics;

import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.ColumnBasedIndexSchema;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.instrumentation.SQLInstrumentor;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.typelist.tl.SQLStatementType;
import com.elnovio.util.ExceptionUtil;

import gw.api.webservice.maintenanceTools.UpdateTableStatisticsData;

import java.util.ArrayList;
import java.util.List;

public class H2DBStatisticsSupport extends DBStatisticsSupportBase {

  private final static int DEFAULT_HISTOGRAM_NUM_BUCKETS = 666; // using 666 as the default number of buckets

  public H2DBStatisticsSupport(final Database database) {
    // The base class receives the same bucket count that getDefaultNumberOfHistogramBuckets
    // reports.
    super(database, DEFAULT_HISTOGRAM_NUM_BUCKETS);
  }

  @Override
  public int getDefaultNumberOfHistogramBuckets() {
    return DEFAULT_HISTOGRAM_NUM_BUCKETS;
  }

  @Override
  public void updateDatabaseStatistics(SQLInstrumentor sqlInstrumentor, String schemaName, AbstractTable table) {
    List<WrappedSQLStatement> statementList = getUpdateDatabaseStatisticsStatements(schemaName, table);
    for (WrappedSQLStatement sqlStatement : statementList) {
      // Each statement commits on its own, so one failure does not undo the others. Outside tests
      // a failure is only logged at info level and the loop moves on; under tests it is rethrown
      // unchecked.
      try {
        sqlInstrumentor.executeSingleStatementTransaction(sqlStatement, false);
      } catch (Throwable t) {
        if (InitTab.isRunningTests()) {
          ExceptionUtil.throwUnchecked(t);
        }
        PLLoggerCategory.SERVER_DATABASE.info("Continuing past error updating statistics (" + sqlStatement + ")", t);
      }
    }
  }

  @Override
  public List<WrappedSQLStatement> getUpdateDatabaseStatisticsStatements(String schemaName, AbstractTable table) {
    // The two-argument overload comes from the base class. Every resulting string is tagged with
    // the table name and the update-statistics statement type for instrumentation.
    List<String> stmts = getUpdateStatisticsStatements(schemaName, table).getAllStatements();
    List<WrappedSQLStatement> updateStatements = new ArrayList<>(stmts.size());
    for (String stmt : stmts) {
      updateStatements.add(new WrappedSQLStatement(stmt, "Update database statistics on " + table.getName(), SQLStatementType.TC_UPDATEDBSTATS.get(), table.getName()));
    }
    return updateStatements;
  }

  @Override
  public void deleteDatabaseStatistics(SQLInstrumentor sqlInstrumentor, String schemaName, AbstractTable table) {
    //NO OP for H2
  }

  @Override
  public boolean supportsUpdateStatisticsThruJDBC() {
    return false;
  }

  @Override
  protected DBStatisticsTableWrapper getUpdateStatisticsStatements(String schemaName, AbstractTable table, boolean forJDBC, boolean noInvalidate, boolean histIndexedCols, int inserts, int deletes) {
    DBStatisticsTableWrapper wrapper = new DBStatisticsTableWrapper(table, inserts, deletes);

    String stmt = "Analyze sample_size 0 ";
    wrapper.addTableStatement(stmt);

    return wrapper;
  }

  @Override
  protected DBStatisticsTableWrapper getDeleteStatisticsStatements(String schemaName, AbstractTable table, boolean forJDBC) {
    // The wrapper has zero inserts and deletes and no statements, so nothing is removed.
    return new DBStatisticsTableWrapper(table, 0, 0);
  }

  protected void updateDatabaseStatistics(UpdateTableStatisticsData utsd, DBStatisticsStatus dbStatisticsStatus) {

  }

  //----------------------------------------------------------------
  //--------- Incremental DB Statistics
  //----------------------------------------------------------------

  @Override
  public void updateDatabaseStatisticsThruJDBC(TableSchema tableSchema, ColumnBasedIndexSchema index) {
  }

  @Override
  public boolean supportsIncrementalUpdateStatistics() {
    return false;
  }

  /**
   * The threshold is ignored, so incremental requests get the same placeholder query.
   */
  @Override
  public String getIncrementalUpdateStatisticsTableInfoSQL(int incrementalThresholdPercent) {
    return getUpdateStatisticsTableInfoSQL();
  }

  @Override
  public String getUpdateStatisticsTableInfoSQL() {
    // Returns one row with a null table name and two zero counts, matching the three columns of
    // the SQL Server info queries.
    return "SELECT null, 0, 0 FROM dual";
  }

}
