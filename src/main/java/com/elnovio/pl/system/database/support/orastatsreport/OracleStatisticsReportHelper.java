/*
 * Builds a DatabaseStatistics snapshot from Oracle data dictionary views. fetchData reads each
 * view once, keeping only tables whose names start with the schema prefix, and indexes the rows by
 * table name in memory. The add methods then walk every non-temporary source table, every staging
 * table and every typelist table. For each one they assemble table, partition, modification,
 * index, index partition and histogram statistics from those cached rows. The cached fields stay
 * null until fetchData runs, so it must come before any build step. A dictionary view that returns
 * an unexpected number of rows for an object stops the whole report with IllegalStateException.
 */
package com.elnovio.pl.system.database.support.orastatsreport;

import com.google.common.base.Stopwatch;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.gdata.util.common.base.Pair;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.ResultSetHandler;
import com.elnovio.pl.system.database.StandardDatabase;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.DBTypeListTable;
import com.elnovio.pl.system.database.datamodel.statistics.DatabaseStatistics;
import com.elnovio.pl.system.database.directaccess.DictionaryQueryBuilder;
import com.elnovio.pl.system.database.directaccess.DictionaryQueryRow;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.database.support.OracleCatalogSupport;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.database.StepStatistics;
import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

public class OracleStatisticsReportHelper {

  /**
   * Profiler tags that group the time spent in dictionary queries and in histogram fetches under
   * their own frames.
   */
  private static final ProfilerTag FETCH_TABLE = new ProfilerTag("FetchTable");
  private static final ProfilerTag FETCH_HISTOGRAM = new ProfilerTag("FetchHistogram");

  static final StepStatistics[] NO_STEP_STATISTICS = new StepStatistics[0];

  /**
   * Upper-cased table prefix, used in each LIKE filter so only rows for this application's tables
   * are read.
   */
  private final String _prefix;

  /**
   * Multimaps keyed by the TABLE_NAME value the dictionary returns, filled by fetchData. Guava's
   * get on an absent key returns an empty list, so a table with no rows yields empty lookups
   * rather than null.
   */
  private ListMultimap<String, DictionaryQueryRow> _userIndexes;
  private ListMultimap<String, DictionaryQueryRow> _userTabStatistics;
  private ListMultimap<String, DictionaryQueryRow> _userTabStatisticsRealTime;
  private ListMultimap<String, DictionaryQueryRow> _userTabModifications;
  private ListMultimap<String, DictionaryQueryRow> _userIndStatistics;
  private ListMultimap<String, DictionaryQueryRow> _userIndColumns;
  /**
   * Not keyed by table; SDO metadata rows are searched by index name for each index.
   */
  private List<DictionaryQueryRow> _userSDOIndexMetadata;

  /**
   * Result under construction, replaced on each call to
   * getDatabaseStatisticsOptimizedForSpecificUsage and filled by the add methods.
   */
  private DatabaseStatistics _databaseStatistics;

  /**
   * Started and stopped around each histogram fetch, so it adds up histogram time across all
   * tables of the report.
   */
  private final Stopwatch _stopwatch = Stopwatch.createUnstarted();
  /**
   * Field initializers run before the constructor body, so this is decided once per instance. It
   * selects whether real-time statistics rows are read and attached separately.
   */
  private boolean _supportsRealtimeStats = getDatabase().getDBCatalogSupport().isRealTimeStatisticsSupported();

  public OracleStatisticsReportHelper() {
    _prefix = SchemaConstants.getConstants().getTablePrefix().toUpperCase();
  }

  /**
   * When the catalog lacks statistics support, returns an empty DatabaseStatistics with no start
   * or end time and queries nothing.
   */
  public DatabaseStatistics getDatabaseStatisticsOptimizedForSpecificUsage() {
    _databaseStatistics = new DatabaseStatistics();

    if (!getDatabase().getDBCatalogSupport().supportsDatabaseCatalogStatistics()) {
      return _databaseStatistics;
    }
    _databaseStatistics.setStartTime(PLDependencies.getSystemClock().getDateTime());
    // Must run before the add calls, which read the multimaps it fills.
    fetchData();
    addSourceTables();
    addStagingTables();
    addTypelistTables();
    // Elapsed histogram time is truncated to whole seconds and narrowed to int before it is stored
    // on the current profiler frame. For example, 2.9 seconds is stored as 2.
    Profiler.peek().setCounterValue("HistogramFetchDuration", (int)_stopwatch.elapsed(TimeUnit.SECONDS));
    _databaseStatistics.setEndTime(PLDependencies.getSystemClock().getDateTime());
    return _databaseStatistics;
  }

  private void addSourceTables() {
    DBTable[] dbTables = DatabaseDependencies.getDatabase().getDataModel().getDBTables();
    for (DBTable dbTable : dbTables) {
      // Temporary tables are left out of the report.
      if (!dbTable.isTemporary()) {
        _databaseStatistics.addSourceTable(buildTableStatistics(dbTable));
      }
    }
  }

  private void addStagingTables() {
    Map<String, DBStagingTable> stagingTableMap = DatabaseDependencies.getDatabase().getDataModel()
        .getDBStagingTablesByName();
    for (DBStagingTable dbStagingTable : stagingTableMap.values()) {
      _databaseStatistics.addStagingTable(buildTableStatistics(dbStagingTable));
    }
  }

  private void addTypelistTables() {
    DBTypeListTable[] dbTypeListTables = DatabaseDependencies.getDatabase().getDataModel().getDBTypeListTables();
    for (DBTypeListTable dbTypeListTable : dbTypeListTables) {
      _databaseStatistics.addTypeListTable(buildTableStatistics(dbTypeListTable));
    }
  }

  private OracleStatisticsReportTable buildTableStatistics(AbstractTable dbTable) {
    // Upper-cased so the name matches the TABLE_NAME keys, because Oracle stores unquoted
    // identifiers in upper case.
    String tableName = dbTable.getName().toUpperCase();
    // All four steps mutate the same builder; the base table row is attached first and build runs
    // last.
    OracleStatisticsReportTable.Builder tableBuilder = buildTableStatisticsForTable(dbTable, tableName);
    addTablePartitionStatisticsForTable(dbTable, tableBuilder, tableName);
    addIndexStatistics(dbTable, tableBuilder, tableName);
    addHistogramStatistics(tableBuilder);
    return tableBuilder.build();
  }

  private OracleStatisticsReportTable.Builder buildTableStatisticsForTable(AbstractTable dbTable, String tableName) {
    OracleStatisticsReportTable.Builder tableBuilder = new OracleStatisticsReportTable.Builder();

    // USER_TAB_STATISTICS holds one row for the table and one per partition, so only the
    // OBJECT_TYPE TABLE row is kept. Zero or several such rows throw.
    List<DictionaryQueryRow> tableStatistics = _userTabStatistics.get(tableName)
        .stream()
        .filter(userTabStatisticsRow ->
            userTabStatisticsRow.getColumnValue(String.class, "OBJECT_TYPE").equalsIgnoreCase("TABLE"))
        .collect(Collectors.toList());

    tableBuilder.withTable(dbTable)
        .withRowData(getExactlyOneRow(tableStatistics, "USER_TAB_STATISTICS", tableName));

    if (_supportsRealtimeStats) {
      List<DictionaryQueryRow> tableStatisticsRealTime = _userTabStatisticsRealTime.get(tableName)
              .stream()
              .filter(userTabStatisticsRow ->
                      userTabStatisticsRow.getColumnValue(String.class, "OBJECT_TYPE").equalsIgnoreCase("TABLE"))
              .collect(Collectors.toList());

      // Real-time statistics are optional; null is passed when the table has no row carrying the
      // real-time note.
      tableBuilder
              .withAdditionalRowDataIfPresent(getZeroOrOneRow(tableStatisticsRealTime, "USER_TAB_STATISTICS", tableName));
    }

    // Rows with a null PARTITION_NAME are table-level modification counts; the partition rows are
    // used per partition further down.
    List<DictionaryQueryRow> userTabModificationsRows = _userTabModifications.get(tableName)
        .stream()
        .filter(userTabModificationsRow ->
            userTabModificationsRow.getColumnValue(String.class, "PARTITION_NAME") == null)
        .collect(Collectors.toList());

    // USER_TAB_MODIFICATIONS may not have data if a table is not modified.
    if (!userTabModificationsRows.isEmpty()) {
      tableBuilder.withRowData(getExactlyOneRow(
          userTabModificationsRows, "USER_TAB_MODIFICATIONS", tableName));
    }

    return tableBuilder;
  }

  private void addTablePartitionStatisticsForTable(AbstractTable dbTable, OracleStatisticsReportTable.Builder tableBuilder, String tableName) {
    // Partition rows are added in ascending PARTITION_POSITION order. For example, positions 3, 1,
    // 2 are added as 1, 2, 3.
    _userTabStatistics.get(tableName)
        .stream()
        .filter(userTabStatisticsRow ->
            userTabStatisticsRow.getColumnValue(String.class, "OBJECT_TYPE").equalsIgnoreCase("PARTITION"))
        .sorted((userTabStatisticsRow1, userTabStatisticsRow2) ->
            userTabStatisticsRow1.getColumnValue(Integer.class, "PARTITION_POSITION")
                .compareTo(userTabStatisticsRow2.getColumnValue(Integer.class, "PARTITION_POSITION")))
        .forEach(partitionStatistics -> {
          OracleStatisticsReportTablePartition.Builder tablePartitionBuilder = new OracleStatisticsReportTablePartition.Builder()
              .withTable(dbTable)
              .withRowData(partitionStatistics);

          // The partition builder is handed over before its modification row is attached, and that
          // row is added to the same builder object afterwards.
          tableBuilder.addTablePartitionStatistics(tablePartitionBuilder);

          String partitionName = partitionStatistics.getColumnValue(String.class, "PARTITION_NAME");

          // Objects.equals makes the match null-safe, so a partition row with a null name can only
          // pair with table-level modification rows.
          List<DictionaryQueryRow> userTabModificationsRows = _userTabModifications.get(tableName)
              .stream()
              .filter(userTabModificationsRow ->
                  Objects.equals(partitionName, userTabModificationsRow.getColumnValue(String.class, "PARTITION_NAME")))
              .collect(Collectors.toList());

          if (!userTabModificationsRows.isEmpty()) {
            tablePartitionBuilder.withRowData(getExactlyOneRow(
                userTabModificationsRows, "USER_TAB_MODIFICATIONS", partitionName));
          }
        });
  }

  private void addIndexStatistics(AbstractTable dbTable, OracleStatisticsReportTable.Builder tableBuilder, String tableName) {
    List<DictionaryQueryRow> userIndColumnRows = _userIndColumns.get(tableName);
    List<DictionaryQueryRow> userIndexesRows = _userIndexes.get(tableName);
    List<DictionaryQueryRow> userIndStatisticsRows = _userIndStatistics.get(tableName);

    // Only whole-index rows whose names do not start with SYS_ become report indexes; partition
    // rows are handled per index below.
    userIndStatisticsRows.stream()
        .filter(userIndStatisticsRow ->
            userIndStatisticsRow.getColumnValue(String.class, "OBJECT_TYPE").equalsIgnoreCase("INDEX") &&
            !userIndStatisticsRow.getColumnValue(String.class, "INDEX_NAME").startsWith("SYS_"))
        .forEach(userIndexRow -> {
          // After the statistics row is applied, the builder's name is the key used to find this
          // index's USER_INDEXES, USER_IND_COLUMNS, SDO and partition rows.
          OracleStatisticsReportIndex.Builder indexBuilder = new OracleStatisticsReportIndex.Builder()
              .withTable(dbTable)
              .withRowData(userIndexRow);

          List<DictionaryQueryRow> userIndexes = userIndexesRows.stream()
              .filter(userIndexesRow1 -> userIndexesRow1.getColumnValue(String.class, "INDEX_NAME")
                  .equals(indexBuilder.getName()))
              .collect(Collectors.toList());

          // Every reported index must have exactly one USER_INDEXES row, or the report fails.
          DictionaryQueryRow userIndexesRow = getExactlyOneRow(userIndexes, "USER_INDEXES", indexBuilder.getName());
          indexBuilder
              .withRowData(userIndexesRow);

          // Key columns are ordered by COLUMN_POSITION and paired with true when DESCEND is ASC.
          // For example, an index on A ascending and B descending gives [(A,true),(B,false)].
          List<Pair<String, Boolean>> keyColumns = userIndColumnRows.stream()
              .filter(userIndColumnRow ->
                  userIndColumnRow.getColumnValue(String.class, "INDEX_NAME").equals(indexBuilder.getName()))
              .sorted((o1, o2) ->
                  o1.getColumnValue(Integer.class, "COLUMN_POSITION")
                      .compareTo(o2.getColumnValue(Integer.class, "COLUMN_POSITION")))
              .map(userIndColumnRow ->
                  new Pair<>(
                      userIndColumnRow.getColumnValue(String.class, "COLUMN_NAME"),
                      userIndColumnRow.getColumnValue(String.class, "DESCEND").equalsIgnoreCase("ASC")))
              .collect(Collectors.toList());

          indexBuilder.withKeyColumns(keyColumns);
          setIndexFullDescription(dbTable, indexBuilder, keyColumns);

          // SDO metadata is matched case-insensitively by index name. When a row exists,
          // SDO_NUM_ROWS is passed to the builder as its row count.
          List<DictionaryQueryRow> sdoIndexMetadataRows = _userSDOIndexMetadata.stream()
              .filter(metadataRow -> metadataRow.getColumnValue(String.class, "SDO_INDEX_NAME").equalsIgnoreCase(indexBuilder.getName()))
              .collect(Collectors.toList());

          if (!sdoIndexMetadataRows.isEmpty()) {
            DictionaryQueryRow sdoIndexMetadataRow = getExactlyOneRow(sdoIndexMetadataRows,
                "SDO_INDEX_METADATA", indexBuilder.getName());
            indexBuilder.withNumRows(sdoIndexMetadataRow.getColumnValue(Long.class, "SDO_NUM_ROWS"));
          }

          tableBuilder.addIndexStatistics(indexBuilder);

          // Partition statistics for this index are taken from the same per-table rows and added
          // in ascending PARTITION_POSITION order.
          userIndStatisticsRows.stream()
              .filter(userIndStatisticsRow ->
                  userIndStatisticsRow.getColumnValue(String.class, "OBJECT_TYPE").equalsIgnoreCase("PARTITION") &&
                  userIndStatisticsRow.getColumnValue(String.class, "INDEX_NAME").equals(indexBuilder.getName()))
              .sorted((userIndStatisticsRow1, userIndStatisticsRow2) ->
                  userIndStatisticsRow1.getColumnValue(Integer.class, "PARTITION_POSITION")
                      .compareTo(userIndStatisticsRow2.getColumnValue(Integer.class, "PARTITION_POSITION")))
              .forEach(userIndexPartitionRow -> {
                OracleStatisticsReportIndexPartition.Builder indexPartitionBuilder = new OracleStatisticsReportIndexPartition.Builder()
                    .withTable(dbTable)
                    .withRowData(userIndexPartitionRow);

                indexBuilder.addPartitionStatistics(indexPartitionBuilder);
              });
        });
  }

  /**
   * Set index full description accordingly.
   * <ul>
   *   <li>find an associated DBColumnBasedIndex instance</li>
   *   <li>if can't find an associated instance, then use an empty description</li>
   * </ul>
   */
  private void setIndexFullDescription(AbstractTable dbTable, OracleStatisticsReportIndex.Builder indexBuilder, List<Pair<String, Boolean>> keyColumns) {
    // Starts as null and stays null when no column-based index on the table matches the dictionary
    // key columns.
    DBColumnBasedIndex[] columnBasedIndexes = dbTable.getColumnBasedIndexes();
    DBColumnBasedIndex associatedDBCBI = null;

    // find an associated DB column based index instance.
    loopDBCBI:
    for (DBColumnBasedIndex dbColumnBasedIndex : columnBasedIndexes) {
      DBColumn[] dbColumns = dbColumnBasedIndex.getDBColumns();
      // Only indexes with the same column count are compared. They are checked position by
      // position on case-insensitive name and on sort direction against the ASC flag, and the
      // first full match wins. For example, key columns [(ID,true)] match a one-column index on
      // "id" whose direction entry is true.
      if (dbColumns.length == keyColumns.size()) {
        boolean[] sortDirections = dbColumnBasedIndex.getKeyColumnSortDirections();

        boolean found = true;
        for (int i = 0; i < dbColumns.length; i++) {
          DBColumn dbColumn = dbColumns[i];
          boolean sortDirection = sortDirections[i];
          Pair<String, Boolean> keyColumnPair = keyColumns.get(i);
          if (!dbColumn.getName().equalsIgnoreCase(keyColumnPair.getFirst())) {
            found = false;
            break;
          }
          if (sortDirection != keyColumnPair.getSecond()) {
            found = false;
            break;
          }
        }

        if (found) {
          associatedDBCBI = dbColumnBasedIndex;
          // The labelled break leaves the outer loop as soon as a match is found.
          break loopDBCBI;
        }
      }
    }

    if (associatedDBCBI == null) {
      indexBuilder.withDescription("");
    } else {
      indexBuilder.withDescription(associatedDBCBI.getFullDescription());
    }

  }

  private void addHistogramStatistics(OracleStatisticsReportTable.Builder tableBuilder) {
    // try-with-resources closes the profiler frame even if the histogram fetch throws.
    try (ProfilerFrame ignored = Profiler.push(FETCH_HISTOGRAM)) {
      _stopwatch.start();
      ((OracleCatalogSupport) getDatabase().getDBCatalogSupport()).getHistogramStatistics(tableBuilder, false, null);
      _stopwatch.stop();
    }
  }

  /**
   * Throws IllegalStateException unless the list holds exactly one row. For example, a table
   * missing from the view gives 0 rows and a duplicate gives 2, and either fails the report with
   * that count in the message.
   */
  private DictionaryQueryRow getExactlyOneRow(List<DictionaryQueryRow> rows, String dictionaryTable,
      String objectName) {
    if (rows.size() != 1) {
      throw new IllegalStateException("Expected exactly one entry in " + dictionaryTable + " for " + objectName
          + ", but got: " + rows.size());
    }
    return rows.get(0);
  }

  /**
   * Returns null for an empty list and the single row for one; two or more rows throw.
   */
  private DictionaryQueryRow getZeroOrOneRow(List<DictionaryQueryRow> rows, String dictionaryTable,
                                              String objectName) {
    if (rows.size() > 1) {
      throw new IllegalStateException("Expected zero or one entry in " + dictionaryTable + " for " + objectName
              + ", but got: " + rows.size());
    }
    return rows.size()==1 ? rows.get(0) : null;
  }

  private void fetchData() {

    // With real-time statistics, USER_TAB_STATISTICS rows are split on NOTES. NULL marks regular
    // statistics and STATS_ON_CONVENTIONAL_DML marks real-time ones, so each table still has a
    // single regular TABLE row.
    if (_supportsRealtimeStats) {
      _userTabStatistics = readTableWithExtraCondition("NOTES IS NULL", "USER_TAB_STATISTICS", "TABLE_NAME", "OBJECT_TYPE", "NUM_ROWS",
              "LAST_ANALYZED", "BLOCKS", "SAMPLE_SIZE", "AVG_CACHED_BLOCKS", "AVG_CACHE_HIT_RATIO",
              "STATTYPE_LOCKED", "STALE_STATS", "PARTITION_NAME", "PARTITION_POSITION");

      _userTabStatisticsRealTime = readTableWithExtraCondition( "NOTES = 'STATS_ON_CONVENTIONAL_DML'", "USER_TAB_STATISTICS", "TABLE_NAME", "OBJECT_TYPE", "NUM_ROWS",
              "LAST_ANALYZED", "BLOCKS", "SAMPLE_SIZE", "AVG_CACHED_BLOCKS", "AVG_CACHE_HIT_RATIO",
              "STATTYPE_LOCKED", "STALE_STATS", "PARTITION_NAME", "PARTITION_POSITION");
    } else {
      // Without real-time support every row of the view is read into one multimap.
      _userTabStatistics = readTable("USER_TAB_STATISTICS", "TABLE_NAME", "OBJECT_TYPE", "NUM_ROWS",
              "LAST_ANALYZED", "BLOCKS", "SAMPLE_SIZE", "AVG_CACHED_BLOCKS", "AVG_CACHE_HIT_RATIO",
              "STATTYPE_LOCKED", "STALE_STATS", "PARTITION_NAME", "PARTITION_POSITION");
    }

    // Each view is read with a single query covering all prefixed tables; per-table lookups then
    // hit only the in-memory maps.
    _userTabModifications = readTable("USER_TAB_MODIFICATIONS", "TABLE_NAME", "INSERTS", "UPDATES",
        "DELETES", "PARTITION_NAME");
    _userIndexes = readTable("USER_INDEXES", "TABLE_NAME", "INDEX_NAME", "DEGREE",
            "UNIQUENESS");
    _userIndStatistics = readTable("USER_IND_STATISTICS", "TABLE_NAME", "INDEX_NAME", "OBJECT_TYPE",
        "NUM_ROWS", "LAST_ANALYZED", "DISTINCT_KEYS", "BLEVEL", "CLUSTERING_FACTOR", "LEAF_BLOCKS",
        "AVG_LEAF_BLOCKS_PER_KEY", "AVG_DATA_BLOCKS_PER_KEY", "SAMPLE_SIZE",
        "USER_STATS", "PARTITION_POSITION", "PARTITION_NAME", "AVG_CACHED_BLOCKS",
        "AVG_CACHE_HIT_RATIO", "SAMPLE_SIZE", "USER_STATS", "GLOBAL_STATS", "STALE_STATS");
    _userIndColumns = readTable("USER_IND_COLUMNS", "TABLE_NAME", "INDEX_NAME", "COLUMN_NAME",
        "COLUMN_POSITION", "DESCEND");
    // Read without a TABLE_NAME filter, because this view is matched by index name, not table
    // name.
    _userSDOIndexMetadata = readTableAsList("USER_SDO_INDEX_METADATA", "SDO_INDEX_NAME", "SDO_NUM_ROWS");
  }

  private ListMultimap<String, DictionaryQueryRow> readTable(String userTableName, String... columnNames) {
    return readTableWithExtraCondition(null, userTableName, columnNames);
  }

  /**
   * Builds SELECT cols FROM view WHERE TABLE_NAME LIKE 'prefix%', adding AND extraCondition when
   * one is given. For example, prefix XX with USER_INDEXES gives SELECT
   * TABLE_NAME,INDEX_NAME,DEGREE,UNIQUENESS FROM USER_INDEXES WHERE TABLE_NAME LIKE 'XX%'.
   */
  private ListMultimap<String, DictionaryQueryRow> readTableWithExtraCondition(@Nullable String extraCondition, String userTableName, String... columnNames) {
    try (ProfilerFrame ignored = Profiler.push(FETCH_TABLE)) {
      StringJoiner joiner = new StringJoiner(",");
      // An empty select list is rejected before any SQL is built.
      if(columnNames == null || columnNames.length == 0) {
        throw new IllegalStateException("Please specify the select list on " + userTableName);
      }

      for (String columnName : columnNames) {
        joiner.add(columnName);
      }
      DictionaryQueryBuilder queryBuilder = new DictionaryQueryBuilder();
      queryBuilder.append("SELECT ").append(joiner.toString()).append(" FROM ").append(userTableName);
      queryBuilder.append(" WHERE TABLE_NAME LIKE '").append(_prefix).append("%'");
      if (extraCondition != null) {
        queryBuilder.append(" AND ");
        queryBuilder.append(extraCondition);
      }
      ListMultimap<String, DictionaryQueryRow> rows = ArrayListMultimap.create();
      DatabaseDependencies.getDatabaseAccessor().readDictionary(queryBuilder, new ResultSetHandler() {
        @Override
        public void readRow(ResultSet rs) throws SQLException {
          // The handler reads TABLE_NAME by name, so every select list passed here must include
          // that column.
          String tableName = rs.getString("TABLE_NAME");
          DictionaryQueryRow row = new DictionaryQueryRow();
          row.readRow(rs);
          // ArrayListMultimap keeps insertion order and duplicate rows per key, which lets
          // getExactlyOneRow detect duplicates.
          rows.put(tableName, row);
        }
      });
      return rows;
    }
  }

  /**
   * Unlike readTable, adds no WHERE clause and returns the rows as the accessor's flat list.
   */
  private List<DictionaryQueryRow> readTableAsList(String userTableName, String... columnNames) {
    StringJoiner joiner = new StringJoiner(",");
    if(columnNames == null || columnNames.length == 0) {
      throw new IllegalStateException("Please specify the select list on " + userTableName);
    }

    for (String columnName : columnNames) {
      joiner.add(columnName);
    }
    DictionaryQueryBuilder queryBuilder = new DictionaryQueryBuilder();
    queryBuilder.append("SELECT ").append(joiner.toString()).append(" FROM ").append(userTableName);
    return DatabaseDependencies.getDatabaseAccessor().readDictionary(queryBuilder);
  }

  private StandardDatabase getDatabase() {
    // The cast requires the configured database to be a StandardDatabase.
    return (StandardDatabase) DatabaseDependencies.getDatabase();
  }
}
