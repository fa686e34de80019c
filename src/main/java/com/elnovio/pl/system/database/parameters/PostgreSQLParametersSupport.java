/*
 * Gathers PostgreSQL configuration and storage-usage figures and packages each as a
 * DatabaseParameterSet for reports. Parameter reporting combines the common schema and driver sets
 * with one set from pg_settings and one from pg_extension. Storage reporting runs catalog queries
 * through the shared dictionary context, one each for the database, the configured tablespaces,
 * the prefixed tables and the indexes on them. Each set is a table: column headers, then one JDBC
 * type per column, then rows added in the column order. Both public entry points call
 * createContext() before any getContext().readDictionary call is made.
 */
package com.elnovio.pl.system.database.parameters;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.connection.DBInfo;
import com.elnovio.pl.system.database.directaccess.DictionaryQueryBuilder;
import com.elnovio.pl.system.database.directaccess.DictionaryQueryRow;
import com.elnovio.pl.system.database.schema.SchemaConstants;

import gw.api.database.DatabaseParameterSet;
import gw.api.locale.DisplayKey;
import gw.api.tools.DatabaseStorageHelper;
import gw.datatype.GWJdbcType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SortedSet;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import typekey.UpgradeDBStorageSetType;

public class PostgreSQLParametersSupport extends AbstractDatabaseParametersSupport {

  @Override
  public boolean supportsDatabaseParameters() {
    return true;
  }

  @Override
  protected List<DatabaseParameterSet> getDatabaseParameterSetsCore() {
    // The context is created before the common sets are read, so each report run starts from a new
    // context.
    createContext();
    final ArrayList<DatabaseParameterSet> list = new ArrayList<>();

    // Attempt to get common schema, driver and version info.
    getCommonDBParameterSets(list);
    list.add(getPgSettings());
    list.add(getPgExtension());

    // Include the basic upgrade queries at the end
    list.add(getQueriesExecutedToBuildDownload());
    return list;
  }

  private DatabaseParameterSet getPgSettings() {
    // The two-argument constructor is used throughout, so each label equals the raw pg_settings
    // column name. sourceline and pending_restart are the only columns not read as VARCHAR.
    final List<ColumnLabelTypeTriplet> pgSettingsTriples = Arrays.asList(
            new ColumnLabelTypeTriplet("name", GWJdbcType.VARCHAR),
            new ColumnLabelTypeTriplet("setting", GWJdbcType.VARCHAR),
            new ColumnLabelTypeTriplet("unit", GWJdbcType.VARCHAR),
            new ColumnLabelTypeTriplet("category", GWJdbcType.VARCHAR),
            new ColumnLabelTypeTriplet("short_desc", GWJdbcType.VARCHAR),
            new ColumnLabelTypeTriplet("extra_desc", GWJdbcType.VARCHAR),
            new ColumnLabelTypeTriplet("context", GWJdbcType.VARCHAR),
            new ColumnLabelTypeTriplet("vartype", GWJdbcType.VARCHAR),
            new ColumnLabelTypeTriplet("source", GWJdbcType.VARCHAR),
            new ColumnLabelTypeTriplet("min_val", GWJdbcType.VARCHAR),
            new ColumnLabelTypeTriplet("max_val", GWJdbcType.VARCHAR),
            new ColumnLabelTypeTriplet("enumvals", GWJdbcType.VARCHAR),
            new ColumnLabelTypeTriplet("boot_val", GWJdbcType.VARCHAR),
            new ColumnLabelTypeTriplet("reset_val", GWJdbcType.VARCHAR),
            new ColumnLabelTypeTriplet("sourcefile", GWJdbcType.VARCHAR),
            new ColumnLabelTypeTriplet("sourceline", GWJdbcType.INTEGER),
            new ColumnLabelTypeTriplet("pending_restart", GWJdbcType.BOOLEAN));


    // build the sql for running the query.
    final StringBuilder sql = new StringBuilder("SELECT ");
    // Joins the column names in list order, giving "SELECT name,setting,...,pending_restart FROM
    // pg_settings"; the queried columns therefore always match the labels and types below.
    final StringJoiner stringJoiner = new StringJoiner(",");
    for (final ColumnLabelTypeTriplet triplet : pgSettingsTriples) {
      stringJoiner.add(triplet.getColumnName());
    }
    sql.append(stringJoiner.toString()).append(" FROM pg_settings");
    // The label array and the type array both come from the same list in the same order, so index
    // i of each describes the i-th selected column.
    final DatabaseParameterSet parameterSet = getDatabaseParameterSet(pgSettingsTriples.stream().map(ColumnLabelTypeTriplet::getLabel).toArray(String[]::new),
            pgSettingsTriples.stream().map(ColumnLabelTypeTriplet::getJdbcType).toArray(GWJdbcType[]::new),
            sql.toString(), false, null, null, "Fetch pg_settings");
    parameterSet.setName("PostgreSQL Settings");
    return parameterSet;
  }

  private DatabaseParameterSet getPgExtension() {
    // Unlike pg_settings, these columns get readable labels distinct from their catalog column
    // names.
    final List<ColumnLabelTypeTriplet> pgExtensionTriples = Arrays.asList(
            new ColumnLabelTypeTriplet("extname", "Extension Name", GWJdbcType.VARCHAR),
            new ColumnLabelTypeTriplet("extversion", "Extension Version", GWJdbcType.VARCHAR));


    final StringBuilder sql = new StringBuilder("SELECT ");
    final StringJoiner stringJoiner = new StringJoiner(",");
    for (final ColumnLabelTypeTriplet triplet : pgExtensionTriples) {
      stringJoiner.add(triplet.getColumnName());
    }
   // Produces "SELECT extname,extversion FROM pg_extension", one row per installed extension.
   sql.append(stringJoiner.toString()).append(" FROM pg_extension");
    final DatabaseParameterSet parameterSet = getDatabaseParameterSet(pgExtensionTriples.stream().map(ColumnLabelTypeTriplet::getLabel).toArray(String[]::new),
            pgExtensionTriples.stream().map(ColumnLabelTypeTriplet::getJdbcType).toArray(GWJdbcType[]::new),
            sql.toString(), false, null, null,  "Fetch pg_extension");
    parameterSet.setName("Extensions");
    return parameterSet;
  }

  @Override
  protected List<DatabaseParameterSet> getDatabaseStorageSetsCore(DatabaseStorageHelper databaseStorageHelper) {
    // Each storage run also creates its context first, because every stats reader below queries
    // through getContext().
    createContext();

    // The four usage sets come first and the executed-query summary after them, so the summary is
    // built once all the stats queries have run.
    List<DatabaseParameterSet> dpsList = new ArrayList<>();
    dpsList.add(getDatabaseStatsSet());
    dpsList.add(getTablespaceStatsSet());
    dpsList.add(getTableUsageStatsSet());
    dpsList.add(getIndexUsageStatsSet());
    dpsList.add(getSummaryOfQueriesExecutedToBuildDownload());

    // Include the basic upgrade queries at the end
    dpsList.add(getQueriesExecutedToBuildDownload());
    return dpsList;
  }

  private DatabaseParameterSet getDatabaseStatsSet() {
    // A two-column set: the database name and its size in KB.
    DatabaseParameterSet databaseStorageSet = new DatabaseParameterSet(
            DisplayKey.get("Java.DatabaseStorage.DatabaseName"),
            DisplayKey.get("Java.DatabaseStorage.TotalUsedByDataKB"));

    databaseStorageSet.setName(DisplayKey.get("Java.DatabaseStorage.DatabaseUsageStats"));
    // Types are given per column: VARCHAR for the name and BIGINT for the size.
    databaseStorageSet.setClasses(new GWJdbcType[] {GWJdbcType.VARCHAR, GWJdbcType.BIGINT});
    databaseStorageSet.setKeyColumns(new int[] {});
    // No key columns are set, and only column 1, the size, is marked for comparison; the same
    // layout is used by the tablespace and index sets.
    databaseStorageSet.setCompareColumns(new int[] {1});
    databaseStorageSet.setStorageSetType(UpgradeDBStorageSetType.TC_POSTGRESQLDATABASE);

    // Read the stats
    DictionaryQueryBuilder q = new DictionaryQueryBuilder()
            .append("SELECT" + " datname AS database_name" + ", pg_database_size(oid) / 1024 AS total_kb"
                    + " FROM pg_database" + " WHERE datname = '" + DBInfo.getDBInfo().getDBName() + "'" // only the default
                                                                                                        // database
                    + " ORDER BY total_kb DESC");

    List<DictionaryQueryRow> rows = getContext().readDictionary(q, "Read database usage stats");
    // Each row is copied into the set in header order: name first, then size.
    rows.forEach(row -> databaseStorageSet.add(
              row.getColumnValue(String.class, "database_name")
            , row.getColumnValue(Long.class, "total_kb")
    ));
    return databaseStorageSet;
  }

  private DatabaseParameterSet getTablespaceStatsSet() {
    DatabaseParameterSet tablespaceStorageSet = new DatabaseParameterSet(
            DisplayKey.get("Java.DatabaseStorage.TablespaceName"),
            DisplayKey.get("Java.DatabaseStorage.TotalUsedByDataKB"));

    tablespaceStorageSet.setName(DisplayKey.get("Java.DatabaseStorage.TablespaceUsageStats"));
    tablespaceStorageSet.setClasses(new GWJdbcType[] {GWJdbcType.VARCHAR, GWJdbcType.BIGINT});
    tablespaceStorageSet.setKeyColumns(new int[] {});
    tablespaceStorageSet.setCompareColumns(new int[] {1});
    tablespaceStorageSet.setStorageSetType(UpgradeDBStorageSetType.TC_POSTGRESQLDATABASE);

    // Tablespace names come from the upgrader's dataspace configuration, not from the catalog.
    final SortedSet<String> dataspaces = DatabaseDependencies.getDatabaseConfiguration()
                                                             .getUpgraderConfiguration()
                                                             .getDataspaceConfig()
                                                             .getAllConfiguredDataspaces();
    // With no configured dataspaces no query is run, and the set is returned with headers and no
    // rows.
    if (!dataspaces.isEmpty()) {
      // Each name is lowercased and single-quoted to build the IN list; for example {"Data","Idx"}
      // becomes 'data','idx'.
      final String allDataspacesInList = dataspaces.stream()
                                                   .map(name -> "'" + name.toLowerCase() + "'")
                                                   .collect(Collectors.joining(","));

      // Read the stats
      DictionaryQueryBuilder q = new DictionaryQueryBuilder()
              .append("SELECT" + " spcname AS tablespace_name" + ", pg_tablespace_size(oid) / 1024 AS total_kb"
                      + " FROM pg_tablespace"
                      + " WHERE spcname IN (" + allDataspacesInList + ")"
                      + " ORDER BY total_kb DESC");

      List<DictionaryQueryRow> rows = getContext().readDictionary(q, "Read tablespace usage stats");
      rows.forEach(row -> tablespaceStorageSet.add(
                  row.getColumnValue(String.class, "tablespace_name")
                , row.getColumnValue(Long.class, "total_kb")
      ));
    }
    return tablespaceStorageSet;
  }

  private DatabaseParameterSet getTableUsageStatsSet() {
    // Five columns: name, total allocated, data only, indexes and TOAST, all sizes in KB.
    DatabaseParameterSet tableStorageSet = new DatabaseParameterSet(
            DisplayKey.get("Java.DatabaseStorage.tableName"),
            DisplayKey.get("Java.DatabaseStorage.TotalAllocatedKB"),
            DisplayKey.get("Java.DatabaseStorage.TotalUsedByDataKB"),
            DisplayKey.get("Java.DatabaseStorage.TotalUsedByIndexesKB"),
            DisplayKey.get("Java.DatabaseStorage.PostgreSQL.TotalToastKB"));

    tableStorageSet.setName(DisplayKey.get("Java.DatabaseStorage.TableUsageStats"));
    tableStorageSet.setClasses(new GWJdbcType[] {GWJdbcType.VARCHAR, GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT});
    tableStorageSet.setKeyColumns(new int[] {});
    // Every size column, 1 through 4, is marked for comparison; none is a key.
    tableStorageSet.setCompareColumns(new int[] {1, 2, 3, 4});
    tableStorageSet.setStorageSetType(UpgradeDBStorageSetType.TC_POSTGRESQLTABLES);

    // Only ordinary tables (relkind 'r') whose names start with the lowercased table prefix are
    // read. The prefix is appended as a separate fragment followed by the LIKE wildcard, so a
    // prefix "ab_" yields LIKE 'ab_%'.
    DictionaryQueryBuilder q = new DictionaryQueryBuilder().append(
              "SELECT "
            + "relname AS table_name"
            + ", pg_total_relation_size(oid) / 1024 AS total_kb" // data + index + auxiliary tables (e.g. TOAST)
            + ", pg_indexes_size(oid) / 1024 AS index_kb" // index only
            + ", pg_total_relation_size(reltoastrelid) / 1024 AS toast_kb" // TOAST only
            + " FROM pg_class t" + " WHERE relkind = 'r' AND relname LIKE '")
            .append(SchemaConstants.getConstants().getTablePrefix().toLowerCase())
            .append("%'" + " ORDER BY total_kb DESC");

    List<DictionaryQueryRow> rows = getContext().readDictionary(q, "Read table usage stats");
    // The data-only figure is not read from the catalog but derived from the other three sizes.
    rows.forEach(row -> {
        Long totalKb = row.getColumnValue(Long.class, "total_kb");
        Long indexKb = row.getColumnValue(Long.class, "index_kb");
        Long toastKb = row.getColumnValue(Long.class, "toast_kb");
        // Data size is total minus indexes minus TOAST. For example total 1000, index 300 and
        // toast 100 give used 600. The subtraction happens after each value was already truncated
        // to whole KB, so the result can differ by a KB or two from dividing the exact byte
        // difference.
        long usedKb = totalKb - indexKb;
        // toast_kb may come back null. In that case nothing more is subtracted, so used is total
        // minus index, and the null itself is still stored in the TOAST column.
        if (toastKb != null)
          usedKb -= toastKb;
        tableStorageSet.add(
                  row.getColumnValue(String.class, "table_name")
                , totalKb
                , usedKb
                , indexKb
                , toastKb
        );
    });
    return tableStorageSet;
  }

  private DatabaseParameterSet getIndexUsageStatsSet() {
    // Same two-column layout as the database set, here with index name and size.
    DatabaseParameterSet indexStorageSet = new DatabaseParameterSet(
            DisplayKey.get("Java.DatabaseStorage.IndexName"),
            DisplayKey.get("Java.DatabaseStorage.TotalUsedByDataKB"));

    indexStorageSet.setName(DisplayKey.get("Java.DatabaseStorage.IndexUsageStats"));
    indexStorageSet.setClasses(new GWJdbcType[] {GWJdbcType.VARCHAR, GWJdbcType.BIGINT});
    indexStorageSet.setKeyColumns(new int[] {});
    indexStorageSet.setCompareColumns(new int[] {1});
    indexStorageSet.setStorageSetType(UpgradeDBStorageSetType.TC_POSTGRESQLINDEXES);

    // Read the stats
    DictionaryQueryBuilder q = new DictionaryQueryBuilder()
            .append("SELECT" + " c.relname AS index_name" + ", pg_total_relation_size(c.oid) / 1024 AS total_kb"
                    + " FROM pg_class c"
                    + " INNER JOIN pg_index i" // associated indices of the tables below
                    + "   INNER JOIN pg_class t" // elnovio tables
                    + "   ON t.oid = i.indrelid"
                    + "   AND t.relname LIKE '")
            .append(SchemaConstants.getConstants().getTablePrefix().toLowerCase())
            .append("%'" + " ON c.oid = i.indexrelid" + " WHERE c.relkind = 'i'"
                    + " ORDER BY total_kb DESC");

    List<DictionaryQueryRow> rows = getContext().readDictionary(q, "Read index usage stats");
    // One row per matching index, in descending size order from the query.
    rows.forEach(row -> indexStorageSet.add(row.getColumnValue(String.class, "index_name"), row.getColumnValue(Long.class, "total_kb")));
    return indexStorageSet;
  }

  @Override
  public boolean supportsDatabaseStorageInfo() {
    return true;
  }

  @Override
  public String[] getAvailableCompressionLevels(DatabaseStorageHelper helper) {
    // No compression mode is available on this platform
    return new String[] { "NONE" };
  }

  @Override
  public DatabaseParameterSet[] getDatabaseStorageSetsForUpgrade(DatabaseStorageHelper databaseStorageHelper) {
    // The storage helper passed in is not forwarded; null is passed instead, and the core method
    // shown never reads its argument. The returned array therefore holds the same six sets, in the
    // same order, as getDatabaseStorageSetsCore.
    List<DatabaseParameterSet> parameterSets = getDatabaseStorageSetsCore(null);
    return parameterSets.toArray(new DatabaseParameterSet[parameterSets.size()]);
  }

  @Override
  public String getReportTitlePrefix() {
    // The trailing space keeps the prefix apart from whatever title text follows it.
    return "PostgreSQL ";
  }

  /**
   * Holds one selected column: the catalog column name used in the SQL, the header label shown in
   * the set, and the JDBC type used to read it.
   */
  private static final class ColumnLabelTypeTriplet {
    private final String _columnName;
    private final String _label;
    private final GWJdbcType _jdbcType;

    /**
     * Uses the column name as the label as well, for columns that need no separate display name.
     */
    public ColumnLabelTypeTriplet(final String columnName, final GWJdbcType jdbcType) {
      this(columnName, columnName, jdbcType);
    }

    public ColumnLabelTypeTriplet(final String columnName, final String label, final GWJdbcType jdbcType) {
      _columnName = columnName;
      _label = label;
      _jdbcType = jdbcType;
    }

    public String getColumnName() {
      return _columnName;
    }

    public String getLabel() {
      return _label;
    }

    public GWJdbcType getJdbcType() {
      return _jdbcType;
    }
  }
}
