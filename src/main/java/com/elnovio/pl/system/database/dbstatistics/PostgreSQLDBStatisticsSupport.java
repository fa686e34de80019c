package com.elnovio.pl.system.database.dbstatistics;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.ModificationContext;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.config.database.TablestatisticsActionConfigType;

import gw.pl.util.ExceptionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import typekey.SQLStatementType;

/**
 * Statistics on PostgreSQL are gathered by ANALYZE, which samples a number of rows set by the
 * statistics target rather than a percentage, and keeps no statistics that could be deleted on
 * their own: a table's statistics are replaced by its next ANALYZE.
 */
public class PostgreSQLDBStatisticsSupport extends DBStatisticsSupportBase {

  /**
   * PostgreSQL's default_statistics_target: the most common values and histogram bounds kept per column.
   */
  private static final int DEFAULT_HISTOGRAM_NUM_BUCKETS = 100;

  protected PostgreSQLDBStatisticsSupport() {
    super(DEFAULT_HISTOGRAM_NUM_BUCKETS);
  }

  @Override
  public int getDefaultNumberOfHistogramBuckets() {
    return DEFAULT_HISTOGRAM_NUM_BUCKETS;
  }

  @Override
  protected DBStatisticsTableWrapper getUpdateStatisticsStatements(TableSchema tableSchema, String schemaName,
      AbstractTable table, boolean forJDBC, boolean noInvalidate) {
    TablestatisticsActionConfigType actionConfigType = getDBStatisticsConfig().getTableStatisticsConfig(table.getName()).getActionConfigType();
    if (TablestatisticsActionConfigType.delete.equals(actionConfigType)) {
      return getDeleteStatisticsStatements(schemaName, table, forJDBC);
    }
    DBStatisticsTableWrapper wrapper = new DBStatisticsTableWrapper(table);
    // A kept table gets no statement, so its statistics stay as they are.
    if (!TablestatisticsActionConfigType.keep.equals(actionConfigType)) {
      wrapper.addTableStatement("ANALYZE " + table.getName());
    }
    return wrapper;
  }

  @Override
  protected DBStatisticsTableWrapper getDeleteStatisticsStatements(String schemaName, AbstractTable table, boolean forJDBC) {
    // PostgreSQL has no statement that deletes statistics
    return new DBStatisticsTableWrapper(table);
  }

  @Override
  public String getDeleteStatisticsStatementsForJDBC(String schemaName, DBColumn column) {
    return null;
  }

  @Override
  public void deleteDatabaseStatistics(String schemaName, AbstractTable table) {
    // NOP: PostgreSQL has no statement that deletes statistics
  }

  @Override
  public void updateDatabaseStatistics(String schemaName, AbstractTable table) {
    for (WrappedSQLStatement sqlStatement : getUpdateDatabaseStatisticsStatements(schemaName, table)) {
      try {
        DatabaseDependencies.getDatabaseAccessor().executeSingleStatementTransaction(sqlStatement.getSql(), true);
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
    List<String> stmts = getUpdateStatisticsStatements(schemaName, table).getAllStatements();
    List<WrappedSQLStatement> updateStatements = new ArrayList<WrappedSQLStatement>(stmts.size());
    for (String stmt : stmts) {
      updateStatements.add(new WrappedSQLStatement(stmt, "Update database statistics on " + table.getName(),
          SQLStatementType.TC_UPDATEDBSTATS, table.getName()));
    }
    return updateStatements;
  }

  /**
   * One ANALYZE of the named columns: it rebuilds their most common values and histograms.
   */
  @Override
  public List<String> getUpdateHistogramStatementsForJDBC(String schemaName, AbstractTable table, String... columnNames) {
    return Collections.singletonList("ANALYZE " + table.getName() + " (" + String.join(", ", columnNames) + ")");
  }

  /**
   * The tables of the connection's schema that have never been analyzed, or whose rows inserted,
   * updated or deleted since their last analyze exceed the threshold percent of their live rows.
   */
  @Override
  public String getIncrementalUpdateStatisticsTableInfoSQL(int incrementalThresholdPercent) {
    return getUpdateStatisticsTableInfoSQL() + " AND ((last_analyze IS NULL AND last_autoanalyze IS NULL)"
        + " OR n_mod_since_analyze > " + 0.01 * incrementalThresholdPercent + " * n_live_tup)";
  }

  /**
   * The tables of the connection's schema; the ones that are not in the data model are left out by the caller.
   */
  @Override
  public String getUpdateStatisticsTableInfoSQL() {
    return "SELECT relname FROM pg_catalog.pg_stat_user_tables WHERE schemaname = current_schema()";
  }

  /**
   * ANALYZE runs inside the loader's transaction, so the rows an insert-select added past the
   * threshold are in the statistics the next queries are planned with.
   */
  @Override
  public void updateStatisticsWithinTXAfterInsertSelect(DBTable dbTable, ModificationContext context) {
    if (context.thresholdSurpassed(dbTable)) {
      for (String sql : getUpdateStatisticsStatementsForJDBC(DatabaseDependencies.getDatabase().getSchemaName(), dbTable).getAllStatements()) {
        DatabaseDependencies.getDatabaseAccessor().update(sql);
      }
    }
  }
}
