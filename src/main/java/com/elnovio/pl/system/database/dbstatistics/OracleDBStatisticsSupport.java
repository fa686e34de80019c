/*
 * Builds Oracle DBMS_STATS calls that gather, delete or directly set optimizer statistics for
 * tables, columns and indexes, and runs some of them. The per-table statistics config picks the
 * action: delete, keep, or gather. For gather, columns are grouped by their (sampling percentage,
 * degree) pair, so each group becomes one GATHER_TABLE_STATS call whose METHOD_OPT lists the
 * group's columns; each column also gets a single-column statement. Both kinds are collected in a
 * DBStatisticsTableWrapper. Statements use the JDBC escape "{CALL ...}" or a script-style "EXECUTE
 * " prefix, and executed statements go one per call through executeSingleStatementTransaction.
 */
package com.elnovio.pl.system.database.dbstatistics;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.ColumnBasedIndexSchema;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBPrimaryKey;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainer;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerIndex;
import com.elnovio.pl.system.database.datamodel.ModificationContext;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.upgrade.BeforeUpgradeTableInternalImplDoNotUse;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.config.database.TablestatisticsActionConfigType;

import gw.api.database.upgrade.before.IBeforeUpgradeTable;
import gw.api.system.PLConfigParameters;
import gw.pl.util.ArgCheck;
import gw.pl.util.Assert;
import gw.pl.util.ExceptionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import typekey.SQLStatementType;

public class OracleDBStatisticsSupport extends DBStatisticsSupportBase {
  /**
   * Hands the base class the same default bucket count that getDefaultNumberOfHistogramBuckets
   * reports.
   */
  protected OracleDBStatisticsSupport() {
    super(DEFAULT_HISTOGRAM_NUM_BUCKETS);
  }

  /**
   * Used as the histogram size when a column's config supplies none, for example for index and
   * requested columns.
   */
  public static final int DEFAULT_HISTOGRAM_NUM_BUCKETS = 254;

  @Override
  public int getDefaultNumberOfHistogramBuckets() {
    return DEFAULT_HISTOGRAM_NUM_BUCKETS;
  }

  /**
   * Chooses the wrapping syntax: the JDBC escape form "{CALL ...}" when the SQL goes through a
   * driver, or "EXECUTE ..." with no closing text for a script; the rest of the work happens in
   * the core method.
   */
  @Override
  protected DBStatisticsTableWrapper getUpdateStatisticsStatements(TableSchema tableSchema, String schemaName, AbstractTable table, final boolean forJDBC, final boolean noInvalidate) {
    String prefix;
    String suffix;
    if (forJDBC) {
      prefix = "{CALL ";
      suffix = "}";
    } else {
      prefix = "EXECUTE ";
      suffix = "";
    }

    return getUpdateStatisticsStatementsCore(schemaName, table, prefix, suffix);
  }

  /**
   * Same prefix and suffix choice as the update variant, passed to the delete core method.
   */
  @Override
  protected DBStatisticsTableWrapper getDeleteStatisticsStatements(String schemaName, AbstractTable table, boolean forJDBC) {
    String prefix;
    String suffix;
    if (forJDBC) {
      prefix = "{CALL ";
      suffix = "}";
    } else {
      prefix = "EXECUTE ";
      suffix = "";
    }

    return getDeleteStatisticsStatementsCore(schemaName, table, prefix, suffix);
  }

  private DBStatisticsTableWrapper getUpdateStatisticsStatementsCore(String schemaName, AbstractTable table, final String prefix, final String suffix) {
    // Assert.check is given null when the condition holds and the failure message otherwise.
    Assert.check(prefix != null ? null : "prefix expected to be non-null");
    Assert.check(suffix != null ? null : "suffix expected to be non-null");

    DBStatisticsTableWrapper tableWrapper = new DBStatisticsTableWrapper(table);

    // The config for this table decides the action below and supplies every column's sampling
    // percentage, degree and bucket count.
    TableStatisticsConfig tableStatisticsConfig = getDBStatisticsConfig().getTableStatisticsConfig(table.getName());

    final TablestatisticsActionConfigType actionConfigType = tableStatisticsConfig.getActionConfigType();
    // A delete action returns the delete-table-stats statement instead of gathering; keep returns
    // an empty wrapper, so nothing is run for the table.
    if (actionConfigType.equals(TablestatisticsActionConfigType.delete))
      return getDeleteStatisticsStatementsCore(schemaName, table, prefix, suffix);
    if (actionConfigType.equals(TablestatisticsActionConfigType.keep))
      return new DBStatisticsTableWrapper(table);

    // Insertion order is kept so the table statements come out in the order groups were first
    // seen, which follows the table's column order.
    Map<ParameterValues, Set<String>> mapOfColumnsWithSameParameterValues = new LinkedHashMap<ParameterValues, Set<String>>();


    // Non-physical columns are never added. A column whose createHistogram is false is added only
    // if its config declares a histogram.
    for (DBColumn dbColumn : table.getDBColumns())
      if (dbColumn.isPhysicalColumn())
        addColumnToMapByParameterValue(tableStatisticsConfig, dbColumn, mapOfColumnsWithSameParameterValues, dbColumn.createHistogram());

    // The primary key column is always added, with a requested bucket count of 1.
    DBPrimaryKey primaryKey = table.getPrimaryKey();
    if (primaryKey != null) {
      // Expects the key column's DB column to be a SourceColumn; any other type fails the cast.
      final SourceColumn dbColumn = (SourceColumn) primaryKey.getKeyColumn().getDbColumn();
      addColumnToMapByParameterValue(tableStatisticsConfig, dbColumn, mapOfColumnsWithSameParameterValues, true, 1);
    }

    // Only the first key column of each index is added, always with a histogram; the public ID
    // column is left out.
    for (DBColumnBasedIndex index : table.getColumnBasedIndexes()) {
      // TODO: expand this to all the key columns
      final DBColumn dbColumn = index.getKeyColumns()[0].getDbColumn();
      // skip the public id column
      if (table instanceof DBTable && ((DBTable)table).getPublicIDColumn() == dbColumn)
        continue;
      addColumnToMapByParameterValue(tableStatisticsConfig, dbColumn, mapOfColumnsWithSameParameterValues, true);
    }

    // A column reached more than once, for example as a plain column and as an index key, sits
    // once in each group set because the sets reject duplicates.
    buildTableStatements(prefix, table, mapOfColumnsWithSameParameterValues, suffix, tableWrapper);

    return tableWrapper;
  }

  /**
   * Fills the wrapper in two passes: first one multi-column statement per parameter group as table
   * statements, then one single-column statement per column as histogram statements.
   */
  private void buildTableStatements(String prefix, AbstractTable table,
                                    Map<ParameterValues, Set<String>> mapOfColumnsWithSameParameterValues,
                                    String suffix, DBStatisticsTableWrapper tableWrapper) {
    // Example: columns A and B with sampling 0 and degree 1, and C with sampling 10 and degree 4,
    // give two table statements. One is for A and B with AUTO_SAMPLE_SIZE and no DEGREE clause;
    // the other is for C with 10 and DEGREE => 4.
    List<String> sqls = generateCalculateHistogramStatements(prefix, suffix, table, mapOfColumnsWithSameParameterValues);
    for (String sql : sqls) {
      tableWrapper.addTableStatement(sql);
    }

    for (Map.Entry<ParameterValues, Set<String>> entry : mapOfColumnsWithSameParameterValues.entrySet()) {
      for (String column : entry.getValue()) {
        String sql = generateCalculateHistogramStatements(prefix, suffix, table, entry.getKey(), column);
        // If a column sits in more than one group, only the statement from the first group seen is
        // kept for it.
        if (tableWrapper.getHistogramStatement(column) == null)
          tableWrapper.addHistogramStatement(column, sql, false);
      }
    }
  }

  /**
   * Runs every statement from getUpdateDatabaseStatisticsStatements one by one. Under tests any
   * failure is rethrown and stops the loop; otherwise it is logged at info level and the remaining
   * statements still run.
   */
  @Override
  public void updateDatabaseStatistics(String schemaName, AbstractTable table) {
    List<WrappedSQLStatement> statementList = getUpdateDatabaseStatisticsStatements(schemaName, table);
    for (WrappedSQLStatement sqlStatement : statementList) {
      try {
        DatabaseDependencies.getDatabaseAccessor().executeSingleStatementTransaction(sqlStatement.getSql(), true);
      } catch (Throwable t) {
        // fail under tests; otherwise log and go on with the remaining statements
        if (InitTab.isRunningTests())
          ExceptionUtil.throwUnchecked(t);
        PLLoggerCategory.SERVER_DATABASE.info("Continuing past error updating statistics (" + sqlStatement + ")", t);
      }
    }
  }

  /**
   * Always builds the JDBC form and tags each statement as TC_UPDATEDBSTATS with the table name,
   * so every statement the wrapper collected becomes one WrappedSQLStatement.
   */
  @Override
  public List<WrappedSQLStatement> getUpdateDatabaseStatisticsStatements(String schemaName, AbstractTable table) {
    List<String> stmts = getUpdateStatisticsStatementsCore(schemaName, table, "{CALL ", "}").getAllStatements();
    List<WrappedSQLStatement> updateStatements = new ArrayList<WrappedSQLStatement>(stmts.size());
    for (String sql : stmts)
      updateStatements.add(new WrappedSQLStatement(sql, "Update database statistics on " + table.getName(), SQLStatementType.TC_UPDATEDBSTATS, table.getName()));
    return updateStatements;
  }

  @Override
  public void deleteDatabaseStatistics(String schemaName, AbstractTable table) {
    // Ignores the table's configured action and always deletes. The lowercase "{call" is still a
    // valid JDBC escape because escape keywords are case-insensitive.
    List<String> stmts = getDeleteStatisticsStatementsCore(schemaName, table, "{call ", "}").getAllStatements();

    for (String sql : stmts) {
      try {
        // Unlike the update path, failures here are logged and skipped even when tests are
        // running.
        WrappedSQLStatement wrapper = new WrappedSQLStatement(sql, "Delete database statistics on " + table.getName(), SQLStatementType.TC_UPDATEDBSTATS, table.getName());
        DatabaseDependencies.getDatabaseAccessor().executeSingleStatementTransaction(wrapper.getSql(), true);
      } catch (Throwable t) {
        PLLoggerCategory.SERVER_DATABASE.info("Continuing past error deleting database statistics", t);
      }
    }
  }

  /**
   * Produces a single statement whose cascade flags also remove the table's column and index
   * statistics, so no per-column delete is needed.
   */
  private DBStatisticsTableWrapper getDeleteStatisticsStatementsCore(String schemaName, AbstractTable table, String prefix, String suffix) {
    ArgCheck.nonNull(prefix, "prefix");
    ArgCheck.nonNull(suffix, "suffix");

    DBStatisticsTableWrapper tableWrapper = new DBStatisticsTableWrapper(table);

    // Delete the statistics for all column and index stats in one fell swoop
    String stmt = prefix + "dbms_stats.delete_table_stats('" + schemaName + "', '" + table.getName() + "', CASCADE_COLUMNS => TRUE, CASCADE_INDEXES => TRUE)" + suffix;
    tableWrapper.addTableStatement(stmt);

    return tableWrapper;
  }

  /**
   * Table and column names are upper-cased because Oracle's data dictionary stores unquoted
   * identifiers in upper case. The schema comes from the current database, not from the schemaName
   * argument.
   */
  @Override
  public String getDeleteStatisticsStatementsForJDBC(String schemaName, DBColumn column) {
    return "{CALL DBMS_STATS.DELETE_COLUMN_STATS('" + DatabaseDependencies.getDatabase().getSchemaName() + "', '" + column.getTable().getName().toUpperCase() + "', '" + column.getName().toUpperCase() + "')}";
  }

  public void updateDatabaseStatisticsThruJDBC(TableSchema tableSchema, ColumnBasedIndexSchema index) {
    ArgCheck.nonNull(index, "index");
    // ESTIMATE_PERCENT=>NULL makes Oracle compute the index statistics from all rows instead of a
    // sample. The index is named without an owner.
    String stmt = "{CALL DBMS_STATS.GATHER_INDEX_STATS(NULL, '" + index.getName() + "', ESTIMATE_PERCENT=>NULL)}";
    DatabaseDependencies.getDatabaseAccessor().executeSingleStatementTransaction(stmt, true);
  }

  /**
   * The percent is turned into a fraction in the SQL text. With 10, a table of 1000 rows qualifies
   * once inserts plus deletes exceed 0.1 * 1000 = 100, so 150 qualifies. Updates are not counted.
   * A table with no row in user_tab_modifications has NULL counts, so the comparison fails and it
   * is chosen only when its num_rows is NULL.
   */
  @Override
  public String getIncrementalUpdateStatisticsTableInfoSQL(final int incrementalThresholdPercent) {
    // 1) uts.table_name LIKE '<table prefix>%' - only tables with the configured prefix
    // a) uts.stattype_locked IS NULL - ignore locked tables
    // b) ((utm.inserts + utm.deletes) > (<PercentThreshold> * uts.num_rows) AND uts.num_rows IS NOT NULL) - table stats old enough
    // c) uts.num_rows IS NULL - table stats non-existent
    return "SELECT uts.table_name FROM user_tab_statistics uts LEFT OUTER JOIN user_tab_modifications utm ON uts.table_name=utm.table_name WHERE uts.table_name LIKE '" + SchemaConstants.getConstants().getTablePrefix().toUpperCase() + "%' AND uts.stattype_locked IS NULL AND (((utm.inserts + utm.deletes) > (" + 0.01 * incrementalThresholdPercent + " * uts.num_rows) AND uts.num_rows IS NOT NULL) OR " +
      "  (uts.num_rows IS NULL))";
  }

  /**
   * Returns every unlocked table with the prefix, however old or fresh its statistics are.
   */
  @Override
  public String getUpdateStatisticsTableInfoSQL() {
    // 1) table_name LIKE '<table prefix>%' - only tables with the configured prefix
    // a) stattype_locked IS NULL - ignore locked tables
    return "SELECT table_name FROM user_tab_statistics WHERE table_name LIKE '" + SchemaConstants.getConstants().getTablePrefix().toUpperCase() + "%' AND stattype_locked IS NULL";
  }

  /**
   * Generate all the table histogram update statements in SQL for the specified table and columns
   */
  @Override
  public List<String> getUpdateHistogramStatementsForJDBC(String schemaName, AbstractTable table, String... columnNames) {
    // Builds only the grouped multi-column statements for the named columns. Names that are
    // unknown or not physical are skipped without error.
    TableStatisticsConfig tableStatisticsConfig = getDBStatisticsConfig().getTableStatisticsConfig(table.getName());

    // A HashMap is enough here, since the order of the returned statements is not relied on.
    Map<ParameterValues, Set<String>> mapOfColumnsWithSameParameterValues = new HashMap<ParameterValues, Set<String>>();
    for (String columnName : columnNames)
      addColumnToMapByParameterValue(table, tableStatisticsConfig, columnName, mapOfColumnsWithSameParameterValues);

    String prefix = "{CALL ";
    String suffix = "}";
    return generateCalculateHistogramStatements(prefix, suffix, table, mapOfColumnsWithSameParameterValues);
  }

  /**
   * Returns one statement per group, in the map's iteration order.
   */
  private List<String> generateCalculateHistogramStatements(String prefix, String suffix, AbstractTable table, Map<ParameterValues, Set<String>> mapOfColumnsWithSameParameterValues) {
    List<String> sqls = new ArrayList<String>();
    for (Map.Entry<ParameterValues, Set<String>> entry : mapOfColumnsWithSameParameterValues.entrySet()) {
      Set<String> columns = entry.getValue();
      String sql = generateCalculateHistogramStatements(prefix, suffix, table, entry.getKey(), columns.toArray(new String[columns.size()]));
      sqls.add(sql);
    }
    return sqls;
  }

  public String getForcedTableStatisticsSQLDuringUpgrade(AbstractTable table) {
    // Upgrade optimization: the db specific sql to force a full, non-incremental update of the
    // statistics for a table.
    TableStatisticsConfig tableStatisticsConfig = getDBStatisticsConfig().getTableStatisticsConfig(table.getName());
    int degree = tableStatisticsConfig.getDegree();
    // Degree 1 or less leaves the DEGREE argument out, so Oracle's own default applies.
    String degreeStr = degree > 1 ? ", DEGREE => " + degree : "";
    // NO_INVALIDATE => FALSE is added only when DiscardQueryPlansDuringStatsUpdateBatch is true;
    // otherwise the argument is omitted.
    boolean noInvalidate = !PLConfigParameters.DiscardQueryPlansDuringStatsUpdateBatch.getValue();
    // "FOR ALL COLUMNS SIZE 1" gathers basic column statistics without histograms, and CASCADE
    // also gathers index statistics.
    return "{CALL DBMS_STATS.GATHER_TABLE_STATS('" + DatabaseDependencies.getDatabase().getSchemaName() + "', '" + table.getName() + "', NULL, DBMS_STATS.AUTO_SAMPLE_SIZE" + (noInvalidate ? "" : ", NO_INVALIDATE => FALSE") + ", CASCADE => TRUE, METHOD_OPT => 'FOR ALL COLUMNS SIZE 1'" + degreeStr + ")}";
  }

  /**
   * Builds one GATHER_TABLE_STATS call for all given columns; the sampling and degree come from
   * the group key and the bucket counts from the table config.
   */
  private String generateCalculateHistogramStatements(final String prefix, final String suffix, AbstractTable table, final ParameterValues parameterValue, final String... columns) {
    TableStatisticsConfig tableStatisticsConfig = getDBStatisticsConfig().getTableStatisticsConfig(table.getName());
    String degreeStr = parameterValue._degree > 1 ? ", DEGREE => " + parameterValue._degree : "";
    StringBuilder sb = new StringBuilder();
    String tableEstimatePercent;
    // A sampling percentage of 0 means "let Oracle choose" (AUTO_SAMPLE_SIZE); any other value is
    // written as the literal percentage.
    if (parameterValue._samplingPercentage == 0)
      tableEstimatePercent = "DBMS_STATS.AUTO_SAMPLE_SIZE";
    else
      tableEstimatePercent = String.valueOf(parameterValue._samplingPercentage);
    boolean noInvalidate = !PLConfigParameters.DiscardQueryPlansDuringStatsUpdateBatch.getValue();
    sb.append(prefix).
      append("DBMS_STATS.GATHER_TABLE_STATS('").append(DatabaseDependencies.getDatabase().getSchemaName()).
      append("', '").append(table.getName()).append("', NULL, ").append(tableEstimatePercent).append(noInvalidate ? "" : ", NO_INVALIDATE => FALSE").
      append(", CASCADE => TRUE, METHOD_OPT => 'FOR COLUMNS ");
    boolean first = true;
    // Columns are comma-separated inside the single quoted METHOD_OPT string, for example 'FOR
    // COLUMNS A SIZE 254, B SIZE 1'.
    for (final String columnName : columns) {
      if (first)
        first = false;
      else
        sb.append(", ");
      // Integer.MIN_VALUE marks "no count supplied". The column must already have a histogram
      // config from an earlier addColumnToMapByParameterValue call, so a real count comes back.
      HistogramStatisticsConfig config = tableStatisticsConfig.getHistogramStatisticsConfig(columnName, Integer.MIN_VALUE);
      int numBuckets = config.getNumBuckets();
      assert numBuckets != Integer.MIN_VALUE : columnName;
      sb.append(columnName).append(" SIZE ").append(numBuckets);
    }

    // Closes the METHOD_OPT quote before the optional degree, then the call's parenthesis and the
    // JDBC or script suffix.
    sb.append("'")
      .append(degreeStr)
      .
      append(")")
      .append(suffix);
    return sb.toString();
  }

  /**
   * A name the table does not know (null) or a non-physical column is skipped, so a bad name adds
   * nothing.
   */
  private void addColumnToMapByParameterValue(AbstractTable table, final TableStatisticsConfig tableStatisticsConfig, String columnName, Map<ParameterValues, Set<String>> mapOfColumnsWithSameParameterValues) {
    DBColumn column = table.getDBColumn(columnName);
    if (column != null && column.isPhysicalColumn())
      addColumnToMapByParameterValue(tableStatisticsConfig, column, mapOfColumnsWithSameParameterValues, true);
  }

  /**
   * Same as below, using the default number of histogram buckets.
   */
  private void addColumnToMapByParameterValue(final TableStatisticsConfig tableStatisticsConfig, DBColumn column, Map<ParameterValues, Set<String>> mapOfColumnsWithSameParameterValues, boolean unconditionallyCreateHistogram) {
    addColumnToMapByParameterValue(tableStatisticsConfig, column, mapOfColumnsWithSameParameterValues, unconditionallyCreateHistogram, DEFAULT_HISTOGRAM_NUM_BUCKETS);
  }

  /**
   * Adds the column to the set of columns sharing its sampling percentage and degree.
   */
  private void addColumnToMapByParameterValue(final TableStatisticsConfig tableStatisticsConfig, DBColumn column, Map<ParameterValues, Set<String>> mapOfColumnsWithSameParameterValues, boolean unconditionallyCreateHistogram, int numBuckets) {
    // During an upgrade the model may describe tables or columns the database does not have yet;
    // those are skipped so no statement names a missing object.
    if (Upgrader.isUpgradeInProgress()) {
      // During upgrade, skip tables or columns that don't exist yet.
      IBeforeUpgradeTable table = BeforeUpgradeTableInternalImplDoNotUse.get(column.getTable().getName());
      if (!table.exists() || !table.getColumn(column.getName()).exists())
        return;
    }
    assert (column.isPhysicalColumn());
    final String columnName = column.getName();

    // With the unconditional flag the config gives back a histogram config, with numBuckets
    // offered for a column that declares none. Without it only an explicitly declared config is
    // used.
    HistogramStatisticsConfig histogramStatisticsConfig = unconditionallyCreateHistogram
      ? tableStatisticsConfig.getHistogramStatisticsConfig(columnName, numBuckets)
      : tableStatisticsConfig.getDeclaredHistogramStatisticsConfig(columnName);
    // A null config, meaning no declared histogram, leaves the column out of every group.
    if (histogramStatisticsConfig == null) {
      return;
    }
    // Keys compare by both values, so columns with equal sampling and degree share a set and later
    // one statement.
    ParameterValues pv = new ParameterValues(histogramStatisticsConfig.getSamplingPercentage(), histogramStatisticsConfig.getDegree());
    Set<String> columns = mapOfColumnsWithSameParameterValues.get(pv);
    if (columns == null) {
      columns = new HashSet<String>();
      mapOfColumnsWithSameParameterValues.put(pv, columns);
    }
    // The set ignores a second add of the same name within a group.
    columns.add(columnName);
  }

  /**
   * Writes statistics directly instead of gathering them: the table gets the combined row and
   * block counts of the source and staging tables. Each statement runs at once and is also
   * returned as text.
   */
  @Override
  public List<String> updateRowAndBlockCount(LoaderIntegrityCheckContainer lvc) {
    List<String> sqlList = new ArrayList<String>();
    StringBuilder sql = new StringBuilder();
    DBTable dbTable = lvc.getStagingTable().getDBTable();
    // Example: 1000 source rows plus 200 staging rows give numrows => 1200. The same total is
    // later given to every index.
    long numRows = lvc.getNumRowsInSourceTable() + lvc.getNumRowsInStagingTable();
    sql.append("{CALL DBMS_STATS.SET_TABLE_STATS('").append(DatabaseDependencies.getDatabase().getSchemaName()).append("', '").append(dbTable.getName()).append("',  numrows =>").append(numRows)
      .append(", numblks =>").append(lvc.getNumBlocksInSourceTable()+lvc.getNumBlocksInStagingTable()).append(")}");
    DatabaseDependencies.getDatabaseAccessor().executeSingleStatementTransaction(sql.toString(), true);
    sqlList.add(sql.toString());
    // The list is untyped, so each element is cast to LoaderIntegrityCheckContainerIndex; any
    // other element type fails the cast.
    List lcies = lvc.getLoaderIntegrityCheckContainerIndexes();
    for(Object lcy : lcies){
      LoaderIntegrityCheckContainerIndex lvci = (LoaderIntegrityCheckContainerIndex)lcy;
      sql = new StringBuilder();
      // Each index gets the table's total row count and its own resulting leaf block count.
      sql.append("{CALL DBMS_STATS.SET_INDEX_STATS('").append(DatabaseDependencies.getDatabase().getSchemaName()).append("', '").append(lvci.getName()).append("',  numrows =>").append(numRows)
      .append(", numlblks =>").append(lvci.getNumResultingBlocks()).append(")}");
      DatabaseDependencies.getDatabaseAccessor().executeSingleStatementTransaction(sql.toString(), true);
      sqlList.add(sql.toString());
    }

    return sqlList;
  }

  /**
   * Immutable grouping key for the column map: two columns share a gather statement only when both
   * fields match.
   */
  private static class ParameterValues {
    public final int _samplingPercentage;
    public final int _degree;

    public ParameterValues(int samplingPercentage, int degree) {
      _samplingPercentage = samplingPercentage;
      _degree = degree;
    }

    /**
     * Equality checks only the two int fields and needs the exact same class, in line with
     * hashCode.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      ParameterValues that = (ParameterValues) o;

      if (_degree != that._degree) return false;
      if (_samplingPercentage != that._samplingPercentage) return false;

      return true;
    }

    @Override
    public int hashCode() {
      // Example: sampling 10 and degree 4 hash to 31 * 10 + 4 = 314.
      int result = _samplingPercentage;
      result = 31 * result + _degree;
      return result;
    }
  }

  /**
   * Changes a session setting, not table statistics; it must be paired with the
   * after-insert-select call, or the session keeps this level for later queries.
   */
  @Override
  public void updateStatisticsWithinTXBeforeInsertSelect(DBTable dbTable, ModificationContext context) {
    // set the DB dynamic sampling to level 10 for the session
    DatabaseDependencies.getDatabaseAccessor().update("ALTER SESSION SET OPTIMIZER_DYNAMIC_SAMPLING=10");
  }

  /**
   * Undoes the session change made before the insert-select, setting level 2 whatever level the
   * session had before.
   */
  @Override
  public void updateStatisticsWithinTXAfterInsertSelect(DBTable dbTable, ModificationContext context) {
    // set the DB dynamic sampling for this session back to level 2
    DatabaseDependencies.getDatabaseAccessor().update("ALTER SESSION SET OPTIMIZER_DYNAMIC_SAMPLING=2");
  }
}
