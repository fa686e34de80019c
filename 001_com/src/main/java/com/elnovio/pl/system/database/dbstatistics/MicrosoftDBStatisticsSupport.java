/*
 * Generates SQL Server statistics statements for a table and runs them.
 * getUpdateStatisticsStatements reads the per-table config from the base class to choose update,
 * delete or keep. On update it emits one table-level UPDATE STATISTICS, then for qualifying
 * physical columns an IF/ELSE batch from getBuildColumnStatatisticsSQL that updates or creates
 * column statistics. updateDatabaseStatistics wraps those strings and runs each in its own
 * transaction, while the info queries read modification counters from sys.sysindexes to show which
 * tables have changed.
 */
package com.elnovio.pl.system.database.dbstatistics;

import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.StandardDatabase;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.ColumnBasedIndexSchema;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.instrumentation.SQLInstrumentor;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.config.TablestatisticsActionConfigType;
import com.elnovio.pl.system.typelist.tl.SQLStatementType;
import com.elnovio.util.ExceptionUtil;

import java.util.ArrayList;
import java.util.List;

public class MicrosoftDBStatisticsSupport extends DBStatisticsSupportBase {

  private final static int DEFAULT_HISTOGRAM_NUM_BUCKETS = 666; // using 666 as the default number of buckets

  public MicrosoftDBStatisticsSupport(final Database database) {
    super(database, DEFAULT_HISTOGRAM_NUM_BUCKETS);
  }

  @Override
  public int getDefaultNumberOfHistogramBuckets() {
    return DEFAULT_HISTOGRAM_NUM_BUCKETS;
  }

  /**
   * {@return The script(s) to update the database statistics for the specified table.}
   *
   * @param schemaName the current schema name
   * @param table      the table schema
   */
  @Override
  protected DBStatisticsTableWrapper getUpdateStatisticsStatements(String schemaName, AbstractTable table, boolean forJDBC, boolean noInvalidate, boolean histIndexedCols, int inserts, int deletes) {
    DBStatisticsTableWrapper wrapper = new DBStatisticsTableWrapper(table, inserts, deletes);

    // Update is the default; a non-null action in the table's config overrides it.
    TablestatisticsActionConfigType actionConfigType = TablestatisticsActionConfigType.update;

    TableStatisticsConfig tableStatisticsConfig = getDBStatisticsConfig().getTableStatisticsConfig(table.getName());
    if (tableStatisticsConfig.getActionConfigType() != null) {
      actionConfigType = tableStatisticsConfig.getActionConfigType();
    }

    // Both delete and keep return before any SQL is built. Delete returns what
    // getDeleteStatisticsStatements gives, here an empty wrapper, and keep returns an empty
    // wrapper directly.
    if (actionConfigType.equals(TablestatisticsActionConfigType.delete)) {
      return getDeleteStatisticsStatements(schemaName, table, forJDBC);
    } else if (actionConfigType.equals(TablestatisticsActionConfigType.keep)) {
      return new DBStatisticsTableWrapper(table, 0, 0);
    }

    int tableEstimatePercent = tableStatisticsConfig.getSamplingPercentage();


    StringBuffer sb = new StringBuffer();
    sb.append("UPDATE STATISTICS ").append(table.getName()).append(" WITH ");
    // 0 and 100 both mean a full scan; any other value samples that share. For example, 30 on
    // table ABC gives "UPDATE STATISTICS ABC WITH  SAMPLE 30 PERCENT".
    if (tableEstimatePercent == 100 || tableEstimatePercent == 0) {
      sb.append("FULLSCAN");
    } else {
      sb.append(" SAMPLE ").append(tableEstimatePercent).append(" PERCENT");
    }
    wrapper.addTableStatement(sb.toString());

    // build statistics on indexed columns and other declared fields
    DBColumn[] columns = table.getDBColumns();
    for (DBColumn column : columns) {
      // Non-physical columns are skipped. A column that asks for a histogram always gets a
      // statement; any other column gets one only when the table config returns a non-null
      // declared histogram setting for it.
      if (column.isPhysicalColumn()) {
        if (column.createHistogram()) {
          wrapper.addHistogramStatement(
              column.getName(),
              getBuildColumnStatatisticsSQL(table, column),
              true);
        } else {
          HistogramStatisticsConfig histogramStatisticsConfig =
              tableStatisticsConfig.getDeclaredHistogramStatisticsConfig(column.getName(), 0);
          if (histogramStatisticsConfig != null) {
            wrapper.addHistogramStatement(
                column.getName(),
                getBuildColumnStatatisticsSQL(table, column),
                true);
          }
        }
      }
    }
    return wrapper;
  }

  @Override
  protected DBStatisticsTableWrapper getDeleteStatisticsStatements(String schemaName, AbstractTable table, boolean forJDBC) {
    return new DBStatisticsTableWrapper(table, 0, 0);
  }

  @Override
  public void updateDatabaseStatistics(SQLInstrumentor sqlInstrumentor, String schemaName, AbstractTable table) {
    // Each statement commits on its own. Outside tests a failure is logged and skipped so later
    // statements still run; under tests it is rethrown unchecked.
    List<WrappedSQLStatement> statementList = getUpdateDatabaseStatisticsStatements(schemaName, table);
    for (WrappedSQLStatement sqlStatement : statementList) {
      try {
        sqlInstrumentor.executeSingleStatementTransaction(sqlStatement, false);
      } catch (Throwable t) {
        if (InitTab.isRunningTests()) {
          ExceptionUtil.throwUnchecked(t);
        }
        // log a (sufficiently verbose) message and continue
        PLLoggerCategory.SERVER_DATABASE.info("Continuing past error updating statistics (" + sqlStatement + ")", t);
      }
    }
  }

  @Override
  public List<WrappedSQLStatement> getUpdateDatabaseStatisticsStatements(String schemaName, AbstractTable table) {
    // Every string from the base-class overload is wrapped with the table name and the
    // update-statistics statement type.
    List<String> stmts = getUpdateStatisticsStatements(schemaName, table).getAllStatements();
    List<WrappedSQLStatement> updateStatements = new ArrayList<>(stmts.size());
    for (String stmt : stmts) {
      updateStatements.add(new WrappedSQLStatement(stmt, "Update database statistics on " + table.getName(), SQLStatementType.TC_UPDATEDBSTATS.get(), table.getName()));
    }
    return updateStatements;
  }

  @Override
  public void deleteDatabaseStatistics(SQLInstrumentor sqlInstrumentor, String schemaName, AbstractTable table) {
    //NO OP for MS
  }

  /**
   * The sampling percentage comes from the column's histogram config, looked up with 75 as the
   * second argument, and the result is one T-SQL batch. For table ABC, column D and 40 percent it
   * ends "UPDATE STATISTICS ABC(D) WITH  SAMPLE 40 PERCENT ELSE CREATE STATISTICS D ON ABC (D)
   * WITH  SAMPLE 40 PERCENT".
   */
  public String getBuildColumnStatatisticsSQL(AbstractTable table, DBColumn column) {
    TableStatisticsConfig tableStatisticsConfig = getDBStatisticsConfig().getTableStatisticsConfig(table.getName());
    int tableEstimatePercent = tableStatisticsConfig.getHistogramStatisticsConfig(column.getName(), 75).getSamplingPercentage();

    // add the column statistics
    StringBuffer sb = new StringBuffer();
    // The existence check looks for a statistics object named after the column, and the
    // IsStatistics property keeps an ordinary index of that name from matching. Creation therefore
    // runs only when no such statistics object exists yet.
    sb.append("IF EXISTS(SELECT * FROM SYSINDEXES").append(" WHERE CAST(OBJECT_NAME(id) AS VARCHAR(30)) = '")
        .append(table.getName())
        .append("' AND name = '").append(column.getName())
        .append("' AND INDEXPROPERTY(id, name, 'IsStatistics') = 1) ")
        .append("UPDATE STATISTICS ")
        .append(table.getName())
        .append("(" + column.getName() + ")")
        .append(" WITH ");
    // The update and create branches apply the same full-scan rule, so both sample alike.
    if (tableEstimatePercent == 100 || tableEstimatePercent == 0) {
      sb.append("FULLSCAN");
    } else {
      sb.append(" SAMPLE ").append(tableEstimatePercent).append(" PERCENT");
    }
    sb.append(" ELSE ")
        .append("CREATE STATISTICS ")
        .append(column.getName())
        .append(" ON ").append(table.getName())
        .append(" (" + column.getName() + ")")
        .append(" WITH ");
    if (tableEstimatePercent == 100 || tableEstimatePercent == 0) {
      sb.append("FULLSCAN");
    } else {
      sb.append(" SAMPLE ").append(tableEstimatePercent).append(" PERCENT");
    }
    return sb.toString();
  }

  @Override
  public boolean useCallableStatementToUpdateStatistics() {
    return false;
  }

  @Override
  public void updateDatabaseStatisticsThruJDBC(TableSchema tableSchema, ColumnBasedIndexSchema index) {
    StringBuilder stmt = new StringBuilder();
    // Targets the statistics of one index by name, with no sampling clause, rather than the whole
    // table.
    stmt.append("UPDATE STATISTICS ")
        .append(tableSchema.getName()).append(" ")
        .append(index.getName());

    // Runs on the global database instead of an instrumentor; that database must be a
    // StandardDatabase or the cast throws.
    StandardDatabase database = (StandardDatabase)DatabaseDependencies.getDatabase();
    database.executeSingleStatementTransaction(stmt.toString(), true);
  }

  @Override
  public String getIncrementalUpdateStatisticsTableInfoSQL(int incrementalThresholdPercent) {
    StringBuilder stmt = new StringBuilder();
    // A table's name is returned only when its modification counter exceeds the threshold share of
    // its rows, or, when the row count is null, when it has any modifications; otherwise the name
    // is null. At 50 percent a 1000-row table qualifies with 600 modifications but not with 400.
    // indid 0 or 1 gives one row per table, and [_] makes the underscore after the prefix literal
    // in LIKE.
    stmt.append("select case ")
        .append(" when rowmodctr > (").
            append(incrementalThresholdPercent * .01)
            .append(" * rows) and rows is not null ")
        .append(" THEN OBJECT_NAME(id) when (rowmodctr) > 0 and rows is null ")
        .append(" THEN OBJECT_NAME(id) else null end tname, rowmodctr, 0 ")
        .append(" from sys.sysindexes where indid in (0,1) and OBJECT_NAME(id) like '")
        .append(SchemaConstants.getConstants().getTablePrefix())
        .append("[_]%'");

    return stmt.toString();
  }

  @Override
  public String getUpdateStatisticsTableInfoSQL() {
    StringBuilder stmt = new StringBuilder();
    // Lists every prefixed table with its modification counter regardless of any threshold; the
    // third column is a constant 0.
    stmt.append("select OBJECT_NAME(id), rowmodctr, 0 ")
        .append(" from sys.sysindexes where indid in (0,1) and OBJECT_NAME(id) like '")
        .append(SchemaConstants.getConstants().getTablePrefix())
        .append("[_]%'");

    return stmt.toString();
  }
}
