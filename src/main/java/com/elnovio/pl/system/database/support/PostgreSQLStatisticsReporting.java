/*
 * Reads the statistics PostgreSQL currently holds for one table and returns them through the
 * generic table, index and histogram statistics interfaces. getTableCatalogStatistics runs three
 * dictionary queries: each pg_stats row becomes a histogram, pg_class and pg_indexes rows are
 * matched by index name to the table's index schemas, and the pg_stat_user_tables row joined to
 * pg_class becomes the table statistics object that holds both arrays. Each nested statistics
 * class has a static ColumnMapper that lists display names, dictionary column names and Java
 * types, and turns raw row values into strings. String values are built lazily on first request
 * and then cached in the object.
 */
package com.elnovio.pl.system.database.support;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.ColumnBasedIndexSchema;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.directaccess.DictionaryQueryBuilder;
import com.elnovio.pl.system.database.directaccess.DictionaryQueryRow;

import gw.api.database.Histogram;
import gw.api.database.IndexStatistics;
import gw.api.database.StepStatistics;
import gw.api.database.TableStatistics;
import gw.api.database.WebDBColumn;
import gw.api.database.WebDBTable;

import java.sql.Timestamp;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Retrieves currently stored statistics regarding tables and indexes of a table in the
 * PostgreSQL
 * Returns the info as generic PL interfaces of database statistics.
 */
class PostgreSQLStatisticsReporting {
  /**
   * Shared empty result for density and step statistics, so the histogram and index classes return
   * an empty array rather than null.
   */
  private static final StepStatistics[] NO_STEP_STATISTICS = new StepStatistics[0];

  /**
   * Not instantiable; only the static entry point and the nested classes are used.
   */
  private PostgreSQLStatisticsReporting() {
  }

  /**
   * Histograms are read first and index statistics second, so both arrays exist before the table
   * row is read and can be handed to the table statistics constructor. A table with no
   * pg_stat_user_tables row still gets a result, while two or more rows are treated as an error.
   */
  public static TableStatistics getTableCatalogStatistics(final AbstractTable table) {
    // The supplier builds one PostgreSQLHistogram per returned row, each bound to the same table,
    // and the list keeps the query's ORDER BY attname order.
    List<PostgreSQLHistogram> histograms = DatabaseDependencies.getDatabaseAccessor().readDictionary(PostgreSQLHistogram.generateQuery(table),
                                                                                                     () -> new PostgreSQLHistogram(table));
    PostgreSQLHistogram[] histogramsArr = histograms.toArray(new PostgreSQLHistogram[0]);

    // From the schemas of table & ALL of its indices, we build the individual statistics objects.
    // The index names are taken from the schema; the db rows are looked up by those names.

    TableSchema tableSchema = DatabaseDependencies.getDatabase().getDBCatalogSupport().buildTableSchema(table.getName());

    // Index rows are keyed by pg_class relname; Collectors.toMap throws IllegalStateException if
    // two rows share a name. This query binds the table name lowercased, while the other two bind
    // it as given.
    Map<String, DictionaryQueryRow> indexNameToRow = DatabaseDependencies.getDatabaseAccessor().readDictionary(PostgreSQLIndexStatistics.generateQuery(table)).stream()
                                                                         .collect(Collectors.toMap(queryRow -> queryRow.getColumnValue(String.class, "relname"), Function.identity()));

    List<PostgreSQLIndexStatistics> indexStatistics = new ArrayList<>();
    // Only indexes present in the schema produce statistics; a database row whose name matches no
    // schema index is ignored.
    for (final ColumnBasedIndexSchema columnBasedIndexSchema : tableSchema.getColumnBasedIndexes()) {
      DictionaryQueryRow row = indexNameToRow.get(columnBasedIndexSchema.getName());
      // The assert only runs with assertions enabled; otherwise a null row is passed on and fails
      // only when its values are first read by the mapper.
      assert row != null; // if NULL, then supposedly the index in the schema cannot be found in the db's metadata
      indexStatistics.add(new PostgreSQLIndexStatistics(table, columnBasedIndexSchema, row));
    }
    // Sorting by schema name makes the reported order independent of the map and catalog iteration
    // order.
    indexStatistics.sort(Comparator.comparing(PostgreSQLIndexStatistics::getName));
    PostgreSQLIndexStatistics[] indexStatisticsArr = indexStatistics.toArray(new PostgreSQLIndexStatistics[0]);

    // Each returned row becomes a statistics object flagged as having stats and sharing the
    // histogram and index arrays built above.
    List<PostgreSQLTableStatistics> tableStatistics = DatabaseDependencies.getDatabaseAccessor().readDictionary(PostgreSQLTableStatistics.generateQuery(table), () -> new PostgreSQLTableStatistics(true, table, histogramsArr, indexStatisticsArr));
    if (tableStatistics.isEmpty()) {
      // No matching row, for example when the table is not in pg_stat_user_tables, gives an object
      // whose cell contents are all null.
      return new PostgreSQLTableStatistics(false, table, histogramsArr, indexStatisticsArr);
    }
    if (tableStatistics.size() > 1) {
      throw new IllegalStateException("More than one statistics for table " + table.getName());
    }
    return tableStatistics.get(0);
  }

  /**
   * Container of columns of table statistics with columns being represented as strings.
   * Each named column is referred by:
   * <ul>
   * <li> its human-readable name
   * <li> the effective column name from the database dictionary view
   * <li> the Java type of the data in the db column corresponding to raw objects obtainable from dictionary record
   * <li> function mapping the raw db record value to a string given to PL statistics
   * </ul>
   * <p><code>Timestamp</code> columns are mapped by DATE_TO_STRING_MAPPER, all others by DEFAULT_MAPPER.
   */
  private final static class PostgreSQLTableStatistics extends DictionaryQueryRow implements TableStatistics {
    /**
     * Column descriptions
     */
    private static final ColumnMapper COLUMN_MAPPER = new ColumnMapper()
            .addColumn("Num Rows Inserted"                              , "n_tup_ins",          Long.class)
            .addColumn("Num Rows Updated"                               , "n_tup_upd",          Long.class)
            .addColumn("Num Rows Deleted"                               , "n_tup_del",          Long.class)
            .addColumn("Num rows HOT updated "                          , "n_tup_hot_upd",      Long.class)
            .addColumn("Est Num Live Rows"                              , "n_live_tup",         Long.class)
            .addColumn("Est Num Dead Rows"                              , "n_dead_tup",         Long.class)
            .addColumn("Est Num Rows Modified Since Table Last Analyzed", "n_mod_since_analyze",Long.class)
            .addColumn("Last Manual Vacuum"                             , "last_vacuum",        Timestamp.class)
            .addColumn("Last Auto Vacuum"                               , "last_autovacuum",    Timestamp.class)
            .addColumn("Last Manual Analyze"                            , "last_analyze",       Timestamp.class)
            .addColumn("Last Auto Analyze"                              , "last_autoanalyze",   Timestamp.class)
            .addColumn("Num Times Manual Vacuum"                        , "vacuum_count",       Long.class)
            .addColumn("Num Times Auto Vacuum"                          , "autovacuum_count",   Long.class)
            .addColumn("Num Times Manual Analyze"                       , "analyze_count",      Long.class)
            .addColumn("Num times Auto Analyze"                         , "autoanalyze_count",  Long.class)
            .addColumn("Est Size"                                       , "relpages",           Integer.class) // from pg_class, joined in generateQuery
            .addColumn("Est Num Rows"                                   , "reltuples",          Float.class); // from pg_class, joined in generateQuery

    /**
     * tab.* supplies the pg_stat_user_tables columns the mapper reads by name, and the join on
     * pc.oid = tab.relid adds relpages and reltuples from pg_class.
     */
    static DictionaryQueryBuilder generateQuery(final AbstractTable table) {
      return new DictionaryQueryBuilder()
              .append("SELECT tab.*, pc.relpages, pc.reltuples FROM pg_stat_user_tables tab INNER JOIN pg_class pc ON pc.oid = tab.relid WHERE tab.relname = ")
              .appendAsBindVariable(table.getName());
    }

    /**
     * False only for the fallback object built when the query returned no row.
     */
    private final boolean             _hasStats;
    private final AbstractTable       _table;
    private final PostgreSQLHistogram[] _histograms;
    private final PostgreSQLIndexStatistics[] _indexStatistics;
    /**
     * Cache filled on the first call to getSpecificCellContents and returned unchanged afterwards.
     */
    private String[] _specificCellContents = null;

    PostgreSQLTableStatistics(boolean hasStats, final AbstractTable table, PostgreSQLHistogram[] histograms, PostgreSQLIndexStatistics[] indexStatistics) {
      _hasStats = hasStats;
      _table = table;
      _histograms = histograms;
      _indexStatistics = indexStatistics;
    }

    @Override
    public WebDBTable getTable() {
      return _table;
    }

    @Override
    public List<String> getSpecificCellNames() {
      return COLUMN_MAPPER.getHumanReadableColumnNames();
    }

    @Override
    public String[] getSpecificCellContents() {
      // Without stats the result is an array of 17 nulls, one per mapper column, so it still lines
      // up with getSpecificCellNames.
      if (_specificCellContents == null) {
        if (_hasStats) {
          // This object is itself the query row, so the mapper reads its own column values. A null
          // Long column becomes the string "null" through DEFAULT_MAPPER, while a null timestamp
          // stays null.
          _specificCellContents = COLUMN_MAPPER.getColumnStringValues(this);
        } else {
          _specificCellContents = new String[getSpecificCellNames().size()];
        }
      }
      return _specificCellContents;
    }

    @Override
    public Histogram[] getOrderedHistograms() {
      // Returned as is, so every caller shares the array built in getTableCatalogStatistics.
      return _histograms;
    }

    @Override
    public IndexStatistics[] getOrderedIndexStatistics() {
      return _indexStatistics;
    }
  }

  /**
   * One row of pg_stats per column of the table.
   * The column pg_stats.attname is the name of a DB (AbstractTable.getDBColumn) column.
   * Column mapping is as in PostgreSQLTableStatistics class.
   */
  private final static class PostgreSQLHistogram extends DictionaryQueryRow implements Histogram {
    /**
     * The dictionary names must match the aliases in generateQuery, because values are looked up
     * by those names.
     */
    private static final ColumnMapper COLUMN_MAPPER = new ColumnMapper()
            .addColumn("Inherited"                                    , "inherited",                      Boolean.class)
            .addColumn("Fraction of Null Entries"                     , "null_frac",                      Float.class)
            .addColumn("Average Width"                                , "avg_width",                      Integer.class)
            .addColumn("Estimated Num Distinct Values"                , "n_distinct",                     Float.class)
            .addColumn("Most Common Values"                           , "most_common_vals_string",        String.class)
            .addColumn("Frequencies of Most Common Values"            , "most_common_freqs_String",       String.class)
            .addColumn("Histogram Bounds"                             , "histogram_bounds_string",        String.class)
            .addColumn("Correlation"                                  , "correlation",                    Float.class)
            .addColumn("Most Common Elements"                         , "most_common_elems_string",       String.class)
            .addColumn("Frequencies of Most Common Elements"          , "most_common_elem_freqs_string",  String.class)
            .addColumn("Histogram of Counts of Distinct Non-Null Values"            ,"elem_count_histogram_string",      String.class)
            ;

    /**
     * array_to_string joins each array with ", " and writes NULL for null elements, so these
     * columns arrive as single strings and are mapped as String.
     */
    static DictionaryQueryBuilder generateQuery(AbstractTable table) {
      return new DictionaryQueryBuilder()
              .append("SELECT schemaname, tablename, attname, inherited, null_frac, avg_width, n_distinct, " +
                      "array_to_string(most_common_vals, ', ', 'NULL') most_common_vals_string, " +
                      "array_to_string(most_common_freqs, ', ', 'NULL') most_common_freqs_string, " +
                      "array_to_string(histogram_bounds, ', ', 'NULL') histogram_bounds_string, " +
                      "correlation, " +
                      "array_to_string(most_common_elems, ', ', 'NULL') most_common_elems_string, " +
                      "array_to_string(most_common_elem_freqs, ', ', 'NULL') most_common_elem_freqs_string, " +
                      "array_to_string(elem_count_histogram, ', ', 'NULL') elem_count_histogram_string " +
                      "FROM pg_stats WHERE tablename = ")
              .appendAsBindVariable(table.getName())
              .append(" ORDER BY attname");
    }

    private final AbstractTable _table;
    /**
     * Read lazily from attname on first use and cached.
     */
    private String _name;
    private String[] _attributeValues = null;

    PostgreSQLHistogram(final AbstractTable table) {
      _table = table;
    }

    @Override public WebDBTable getTable() { return _table; }

    @Override
    public String getName() {
      if (_name == null) {
        String columnName = getColumnValue(String.class, "attname");
        _name = columnName;
      }
      return _name;
    }

    /**
     * Each histogram covers exactly one column, found on the table by the pg_stats attname.
     */
    @Override public WebDBColumn[] getDBColumns() { return new WebDBColumn[] {_table.getDBColumn(getName())}; }

    @Override
    public String[] getAttributeNames() {
      // Names carry the dictionary column suffix, for example "Correlation (correlation)".
      return COLUMN_MAPPER.getHumanReadableColumnNames().toArray(new String[0]);
    }

    @Override
    public String[] getAttributeValues() {
      if (_attributeValues == null) {
        _attributeValues = COLUMN_MAPPER.getColumnStringValues(this);
      }
      return _attributeValues;
    }

    /**
     * Reported as analyzed unconditionally; no check is made on the row.
     */
    @Override public boolean hasBeenAnalyzed() { return true; }

    @Override public StepStatistics[] getDensityStatistics() {
      return NO_STEP_STATISTICS;
    }
    @Override public StepStatistics[] getStepStatistics() {
      return NO_STEP_STATISTICS;
    }
  }

  /**
   * Container of columns of index statistics with columns being represented as strings.
   * @see PostgreSQLTableStatistics for details
   */
  private static final class PostgreSQLIndexStatistics implements IndexStatistics {
    /**
     * Joins pg_class to pg_indexes on the index name to get the page and row estimates of each
     * index of the table; the caller re-sorts the results by schema name.
     */
    static DictionaryQueryBuilder generateQuery(final AbstractTable table) {
      return new DictionaryQueryBuilder()
              .append("SELECT idx.relname, idx.relpages, idx.reltuples FROM pg_class idx INNER JOIN pg_indexes idxs ON idxs.indexname = idx.relname WHERE idxs.tablename = ")
              .appendAsBindVariable(table.getName().toLowerCase())
              .append(" ORDER BY idx.relname");
    }

    /** @see PostgreSQLTableStatistics */
    private static final ColumnMapper COLUMN_MAPPER = new ColumnMapper()
            .addColumn("Est Size"                                       , "relpages",           Integer.class)
            .addColumn("Est Num Rows"                                   , "reltuples",          Float.class);

    private final AbstractTable _table;
    private final ColumnBasedIndexSchema _schema;
    /**
     * Supplied by the caller from the index query; all attribute values are read from it through
     * the mapper.
     */
    private final DictionaryQueryRow _row;
    private Map<String, String> _attributesMap = null;
    private String[] _attributes = null;

    PostgreSQLIndexStatistics(AbstractTable table, ColumnBasedIndexSchema schema, DictionaryQueryRow row) {
      _table = table;
      _schema = schema;
      _row = row;
    }

    @Override public WebDBTable getTable() { return _table; }

    @Override
    public String getName() { return _schema.getName(); }

    @Override
    public String[] getAttributeNames() {
      return COLUMN_MAPPER.getHumanReadableColumnNames().toArray(new String[0]);
    }

    /**
     * Takes a display name such as "Est Size (relpages)", not the bare dictionary column name.
     */
    private String getColumnStringValue(final String columnName) {
      return COLUMN_MAPPER.getColumnStringValue(_row, columnName);
    }

    @Override
    public String[] getAttributeValues() {
      if (_attributes == null) {
        // Built in mapper order, so values line up with getAttributeNames; this cache is separate
        // from the map below.
        _attributes = COLUMN_MAPPER.getHumanReadableColumnNames().stream().map(this::getColumnStringValue).toArray(String[]::new);
      }
      return _attributes;
    }

    @Override
    public String getAttributeValue(String attrName) {
      if (_attributesMap == null) {
        // Keys are full display names, so getAttributeValue("Est Size (relpages)") finds a value
        // while getAttributeValue("Est Size") returns null.
        _attributesMap = COLUMN_MAPPER.getHumanReadableColumnNames().stream().collect(Collectors.toMap(columnName -> columnName, this::getColumnStringValue));
      }
      return _attributesMap.get(attrName);
    }

    @Override public List<String> getKeyColumnNames() {
      // Comes from the index schema, not from the database row.
      return Arrays.asList(_schema.getKeyColumnNames());
    }

    @Override public List<String> getKeyColumnNamesWithSortDir() {
      // An ascending key column "ID" gives "ID" and a descending "CreateTime" gives "CreateTime
      // DESC".
      return Arrays.stream(_schema.getKeyColumns())
              .map(keyColumnSchema -> keyColumnSchema.getName() + (keyColumnSchema.isAscending() ? "" : " DESC"))
              .collect(Collectors.toList());
    }

    @Override public boolean isUnique() {
      return _schema.isUnique();
    }

    /**
     * Looks up the data model index by name first, then checks for the primary key ignoring case,
     * and otherwise returns a placeholder text.
     */
    @Override
    public String getDescription() {
      String indexName = getName();
      DBColumnBasedIndex dmIndex = _table.getColumnBasedIndexByName(indexName);
      if (dmIndex != null) {
        return dmIndex.getDescription();
      }
      // Requires getPrimaryKey to return non-null; this line is reached for every index not found
      // in the data model.
      if (_table.getPrimaryKey().getIndexName().equalsIgnoreCase(indexName)) {
        return "Primary key for " + _table.getName();
      }
      return "<index not found in datamodel>";
    }

    @Override public boolean hasBeenAnalyzed() { return true; }

    /**
     * Always an empty list, not null.
     */
    @Override public List<IndexStatistics> getIndexPartitionStatistics() {
      // No partition statistics are reported.
      return Collections.emptyList();
    }

    @Override public StepStatistics[] getDensityStatistics() {
      return NO_STEP_STATISTICS;
    }
    @Override public StepStatistics[] getStepStatistics() {
      return NO_STEP_STATISTICS;
    }
  }

  /**
   * Null-safe: a missing timestamp stays null; otherwise the value is shown in ISO local date-time
   * form with a T between date and time and no zone.
   */
  private static final Function<Object, String> DATE_TO_STRING_MAPPER =
          timestamp -> timestamp == null ? null : DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(((Timestamp) timestamp).toLocalDateTime());
  /**
   * Objects.toString turns null into the string "null", so for non-timestamp columns missing
   * values differ from missing timestamps.
   */
  private static final Function<Object, String> DEFAULT_MAPPER = Objects::toString;

  /**
   * Maps human-readable column names (suffixed with the db column name in brackets) to the db column name,
   * the Java type of the column and the function turning its raw value into a string.
   */
  private static final class ColumnMapper {
    /**
     * Keeps the order columns were added; that order defines the order of names and values
     * everywhere.
     */
    private final List<String> _humanReadableColumnNames = new ArrayList<>();
    /**
     * The three maps below are all keyed by the suffixed display name built in the private
     * addColumn.
     */
    private final Map<String, String> _humanToComputerColumnNames = new HashMap<>();
    private final Map<String, Class<?>> _columnNameToClass = new HashMap<>();
    private final Map<String, Function<Object, String>> _columnNameToMapper = new HashMap<>();

    public ColumnMapper addColumn(String humanReadableColumnName, String computerColumnName, Class<?> clazz) {
      Function<Object, String> mapper;
      // Only Timestamp columns get the date formatter; every other type uses DEFAULT_MAPPER.
      if (clazz == Timestamp.class) {
        mapper = DATE_TO_STRING_MAPPER;
      } else {
        mapper = DEFAULT_MAPPER;
      }
      return addColumn(humanReadableColumnName, computerColumnName, clazz, mapper);
    }

    private ColumnMapper addColumn(String humanReadableColumnName, String computerColumnName, Class<?> clazz, Function<Object, String> mapper) {
      // "Est Size" with "relpages" becomes "Est Size (relpages)". Adding the same pair twice adds
      // a second list entry, while the maps just overwrite the earlier values.
      humanReadableColumnName = humanReadableColumnName + " (" + computerColumnName + ")";
      _humanReadableColumnNames.add(humanReadableColumnName);
      _humanToComputerColumnNames.put(humanReadableColumnName, computerColumnName);
      _columnNameToClass.put(humanReadableColumnName, clazz);
      _columnNameToMapper.put(humanReadableColumnName, mapper);
      // Returns this so the static mappers can be built in one chained expression.
      return this;
    }

    /**
     * Returned without copying, so the list is shared by every instance using this mapper and must
     * not be modified.
     */
    public List<String> getHumanReadableColumnNames() {
      return _humanReadableColumnNames;
    }

    private Object getColumnRawValue(DictionaryQueryRow row, String humanReadableColumnName) {
      // An unknown display name yields a null type and column name, which are passed to
      // getColumnValue unchanged.
      return row.getColumnValue(_columnNameToClass.get(humanReadableColumnName), _humanToComputerColumnNames.get(humanReadableColumnName));
    }

    public String getColumnStringValue(DictionaryQueryRow row, String humanReadableColumnName) {
      // An unregistered display name has no mapper, so apply throws a NullPointerException.
      return _columnNameToMapper.get(humanReadableColumnName).apply(getColumnRawValue(row, humanReadableColumnName));
    }

    public String[] getColumnStringValues(DictionaryQueryRow row) {
      // One string per registered column, in registration order, read from the given row.
      return _humanReadableColumnNames.stream().map(columnName -> getColumnStringValue(row, columnName)).toArray(String[]::new);
    }
  }
}
