/*
 * Builds the PostgreSQL parameter and storage report sets on top of
 * AbstractDatabaseParametersSupport. The parameter report joins the base class's common sets, a
 * full dump of pg_settings and the executed-query set. The storage report reads database,
 * tablespace, table and index sizes from the system catalogs through getContext().readDictionary,
 * then adds the query summary and query sets. Both core builders call createContext() before any
 * set is made, and every size is turned from bytes to KB in SQL by integer division by 1024.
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

/**
 * Implementation of the PostgreSQL Parameters Support class
 */

public class PostgreSQLParametersSupport extends AbstractDatabaseParametersSupport {
  /**
   * Always true, so the parameter report is built from getDatabaseParameterSetsCore below.
   */
  @Override
  public boolean supportsDatabaseParameters() {
    return true;
  }

  @Override
  protected List<DatabaseParameterSet> getDatabaseParameterSetsCore() {
    // Runs before any set is built, so the sets below start from the context created here.
    createContext();

    // List order is report order: common sets first, then pg_settings, then the executed-query set
    // last.
    ArrayList<DatabaseParameterSet> list = new ArrayList<>();
    getCommonDBParameterSets(list);
    list.add(getPgSettings());
    list.add(getQueriesExecutedToBuildDownload());

    return list;
  }

  // helper class to hold 
  //   a) columnName   as returned by query,
  //   b) label        should be human readable to be displayed eventually in UI table,
  //   c) the jdbc type of the respective column
  private final static class ColumnLabelTypeTriplet {
    /**
     * Name exactly as used in the SELECT list; it must match a pg_settings column or the query
     * fails.
     */
    private final String _columnName;
    private final String _label;
    /**
     * Column type handed to the parameter set, index-aligned with the label.
     */
    private final GWJdbcType _jdbcType;

    /**
     * convenience ctor, label = columnName
     */
    public ColumnLabelTypeTriplet(final String columnName, final GWJdbcType jdbcType) {
      // Shown label equals the raw column, e.g. "short_desc" is displayed as "short_desc".
      this(columnName, columnName, jdbcType);
    }

    public ColumnLabelTypeTriplet(final String columnName, final String label, final GWJdbcType jdbcType) {
      super();
      _columnName = columnName;
      _label = label;
      _jdbcType = jdbcType;
    }

    /**
     * @return the raw column name as returned from the dbms
     */
    public String getColumnName() {
      return _columnName;
    }

    /**
     * @return the label to use in the UI
     */
    public String getLabel() {
      return _label;
    }

    /**
     * @return the jdbc type of the respective column
     */
    public GWJdbcType getJdbcType() {
      return _jdbcType;
    }
  }

  @SuppressWarnings("unused")
  private DatabaseParameterSet getPgSettings() {
    // List order fixes the SELECT column order, the label order and the type order alike. All
    // columns are VARCHAR except sourceline (INTEGER) and pending_restart (BOOLEAN).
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
            new ColumnLabelTypeTriplet("pending_restart", GWJdbcType.BOOLEAN)
    );

    // Gives "SELECT name,setting,unit,...,pending_restart FROM pg_settings"; the joiner puts
    // commas only between names, so there is no trailing comma.
    final StringBuilder sql = new StringBuilder("SELECT ");
    final StringJoiner stringJoiner = new StringJoiner(",");
    for (final ColumnLabelTypeTriplet triplet : pgSettingsTriples) {
      stringJoiner.add(triplet.getColumnName());
    }
    sql.append(stringJoiner.toString()).append(" FROM pg_settings");
    // Labels and types both come from the same triplet list, so element i of each array describes
    // column i of the query.
    final DatabaseParameterSet parameterSet = getDatabaseParameterSet(pgSettingsTriples.stream().map(ColumnLabelTypeTriplet::getLabel).toArray(String[]::new),
            pgSettingsTriples.stream().map(ColumnLabelTypeTriplet::getJdbcType).toArray(GWJdbcType[]::new),
            sql.toString(),
            false,
            null,
            null,
            "Fetch pg_settings");
    parameterSet.setName("PostgreSQL Settings");
    return parameterSet;
  }

  /**
   * The helper argument is not read here, which lets getDatabaseStorageSetsForUpgrade pass null.
   */
  @Override
  protected List<DatabaseParameterSet> getDatabaseStorageSetsCore(final DatabaseStorageHelper databaseStorageHelper) {
    createContext();

    final List<DatabaseParameterSet> dpsList = new ArrayList<>();
    // Four catalog-size sets come first, followed by the query summary and the query list.
    dpsList.add(getDatabaseStatsSet());
    dpsList.add(getTablespaceStatsSet());
    dpsList.add(getTableUsageStatsSet());
    dpsList.add(getIndexUsageStatsSet());

    dpsList.add(getSummaryOfQueriesExecutedToBuildDownload());
    dpsList.add(getQueriesExecutedToBuildDownload());

    return dpsList;
  }

  /**
   * Only the row whose datname equals the configured database name is selected, so the set holds
   * at most one row, e.g. 10485760 bytes gives total_kb 10240.
   */
  private DatabaseParameterSet getDatabaseStatsSet() {
    final DatabaseParameterSet parameterSet = new DatabaseParameterSet(DisplayKey.get("Java.DatabaseStorage.DatabaseName"),
            DisplayKey.get("Java.DatabaseStorage.TotalUsedByDataKB"));

    parameterSet.setName(DisplayKey.get("Java.DatabaseStorage.DatabaseUsageStats"));
    parameterSet.setClasses(new GWJdbcType[] {
        GWJdbcType.VARCHAR,
        GWJdbcType.BIGINT
    });
    // No key columns; compare column 1 is the KB value, so the name in column 0 is not compared.
    parameterSet.setKeyColumns(new int[0]);
    parameterSet.setCompareColumns(new int[]{1});
    // Uses the same storage set type as the tablespace set.
    parameterSet.setStorageSetType(UpgradeDBStorageSetType.TC_POSTGRESQLDATABASE);

    final DictionaryQueryBuilder builder = new DictionaryQueryBuilder()
            .append("SELECT datname AS database_name, pg_database_size(oid) / 1024 AS total_kb FROM pg_database WHERE datname = '" + DBInfo.getDBInfo().getDBName() + "' ORDER BY total_kb DESC");
    final List<DictionaryQueryRow> rows = getContext().readDictionary(builder, "Read database usage stats");
    rows.forEach(row -> parameterSet.add(row.getColumnValue(String.class, "database_name"),
            row.getColumnValue(Long.class, "total_kb")));
    return parameterSet;
  }

  private DatabaseParameterSet getTablespaceStatsSet() {
    final DatabaseParameterSet parameterSet = new DatabaseParameterSet(DisplayKey.get("Java.DatabaseStorage.TablespaceName"),
            DisplayKey.get("Java.DatabaseStorage.TotalUsedByDataKB"));

    parameterSet.setName(DisplayKey.get("Java.DatabaseStorage.TablespaceUsageStats"));
    parameterSet.setClasses(new GWJdbcType[] {
        GWJdbcType.VARCHAR,
        GWJdbcType.BIGINT
    });
    parameterSet.setKeyColumns(new int[0]);
    parameterSet.setCompareColumns(new int[]{1});
    parameterSet.setStorageSetType(UpgradeDBStorageSetType.TC_POSTGRESQLDATABASE);

    // Only tablespaces named in the upgrader's dataspace configuration are reported.
    final SortedSet<String> dataspaces =
            DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getDataspaceConfig().getAllConfiguredDataspaces();
    // When no dataspace is configured the query is skipped, since "IN ()" is not valid SQL, and
    // the set is returned with no rows.
    if (!dataspaces.isEmpty()) {
      // Names are lowercased and single-quoted, e.g. {"Data","Index"} becomes 'data','index'.
      final String allDataspacesInList = dataspaces.stream().map(name -> "'" + name.toLowerCase() + "'").collect(Collectors.joining(","));
      final DictionaryQueryBuilder builder = new DictionaryQueryBuilder()
              .append("SELECT spcname AS tablespace_name, pg_tablespace_size(oid) / 1024 AS total_kb FROM pg_tablespace WHERE spcname IN (" + allDataspacesInList + ") ORDER BY total_kb DESC");
      final List<DictionaryQueryRow> rows = getContext().readDictionary(builder, "Read tablespace usage stats");
      rows.forEach(row -> parameterSet.add(row.getColumnValue(String.class, "tablespace_name"),
              row.getColumnValue(Long.class, "total_kb")));
    }
    return parameterSet;
  }

  /**
   * Reports ordinary tables (relkind 'r') whose names start with the lowercased table prefix,
   * largest total first.
   */
  private DatabaseParameterSet getTableUsageStatsSet() {
    final DatabaseParameterSet parameterSet = new DatabaseParameterSet(DisplayKey.get("Java.DatabaseStorage.tableName"),
            DisplayKey.get("Java.DatabaseStorage.TotalAllocatedKB"),
            DisplayKey.get("Java.DatabaseStorage.TotalUsedByDataKB"),
            DisplayKey.get("Java.DatabaseStorage.TotalUsedByIndexesKB"),
            DisplayKey.get("Java.DatabaseStorage.PostgreSQL.TotalToastKB"));

    parameterSet.setName(DisplayKey.get("Java.DatabaseStorage.TableUsageStats"));
    parameterSet.setClasses(new GWJdbcType[] {
        GWJdbcType.VARCHAR,
        GWJdbcType.BIGINT,
        GWJdbcType.BIGINT,
        GWJdbcType.BIGINT,
        GWJdbcType.BIGINT
    });
    parameterSet.setKeyColumns(new int[0]);
    // All four size columns are compared; only the table name is excluded.
    parameterSet.setCompareColumns(new int[]{1,2,3,4});
    parameterSet.setStorageSetType(UpgradeDBStorageSetType.TC_POSTGRESQLTABLES);

    final DictionaryQueryBuilder builder = new DictionaryQueryBuilder()
            .append("SELECT relname AS table_name, pg_total_relation_size(oid) / 1024 AS total_kb, pg_indexes_size(oid) / 1024 AS index_kb, pg_total_relation_size(reltoastrelid) / 1024 AS toast_kb FROM pg_class t WHERE relkind = 'r' AND relname LIKE '")
            .append(SchemaConstants.getConstants().getTablePrefix().toLowerCase())
            .append("%' ORDER BY total_kb DESC");
    final List<DictionaryQueryRow> rows = getContext().readDictionary(builder, "Read table usage stats");
    rows.forEach(row -> {
      final Long totalKb = row.getColumnValue(Long.class, "total_kb");
      final Long indexKb = row.getColumnValue(Long.class, "index_kb");
      final Long toastKb = row.getColumnValue(Long.class, "toast_kb");
      // Data size is derived here, not in SQL: total minus index minus toast, e.g. 1000 - 300 -
      // 100 = 600 KB.
      long usedKb = totalKb - indexKb;
      // A null toast_kb leaves data size as total minus index, and the null is stored as the toast
      // value.
      if (toastKb != null) {usedKb = usedKb - toastKb;}
      parameterSet.add(row.getColumnValue(String.class, "table_name"),
              totalKb,
              usedKb,
              indexKb,
              toastKb);
    });
    return parameterSet;
  }

  /**
   * Lists every index (relkind 'i') of a prefixed table. pg_index links each index (indexrelid) to
   * its table (indrelid), and only the table's name is matched against the prefix.
   */
  private DatabaseParameterSet getIndexUsageStatsSet() {
    final DatabaseParameterSet parameterSet = new DatabaseParameterSet(DisplayKey.get("Java.DatabaseStorage.IndexName"),
            DisplayKey.get("Java.DatabaseStorage.TotalUsedByDataKB"));

    parameterSet.setName(DisplayKey.get("Java.DatabaseStorage.IndexUsageStats"));
    parameterSet.setClasses(new GWJdbcType[] {
        GWJdbcType.VARCHAR,
        GWJdbcType.BIGINT
    });
    parameterSet.setKeyColumns(new int[0]);
    parameterSet.setCompareColumns(new int[]{1});
    parameterSet.setStorageSetType(UpgradeDBStorageSetType.TC_POSTGRESQLINDEXES);

    final DictionaryQueryBuilder builder = new DictionaryQueryBuilder()
            .append("SELECT c.relname AS index_name, pg_total_relation_size(c.oid) / 1024 AS total_kb FROM pg_class c INNER JOIN pg_index i   INNER JOIN pg_class t   ON t.oid = i.indrelid   AND t.relname LIKE '")
            .append(SchemaConstants.getConstants().getTablePrefix().toLowerCase())
            .append("%' ON c.oid = i.indexrelid WHERE c.relkind = 'i' ORDER BY total_kb DESC");
    final List<DictionaryQueryRow> rows = getContext().readDictionary(builder, "Read index usage stats");
    rows.forEach(row -> parameterSet.add(row.getColumnValue(String.class, "index_name"),
            row.getColumnValue(Long.class, "total_kb")));
    return parameterSet;
  }

  /**
   * Always true, so the storage report is built from getDatabaseStorageSetsCore.
   */
  @Override
  public boolean supportsDatabaseStorageInfo() {
    return true;
  }

  /**
   * Only "NONE" is offered, and the helper argument is ignored.
   */
  @Override
  public String[] getAvailableCompressionLevels(final DatabaseStorageHelper helper) {
    // no estimation
    return new String[]{"NONE"};
  }

  @Override
  public DatabaseParameterSet[] getDatabaseStorageSetsForUpgrade(final DatabaseStorageHelper databaseStorageHelper) {
    // Calls the core builder directly, so each call re-runs createContext and all storage queries;
    // null is fine because the core ignores the helper.
    final List<DatabaseParameterSet> parameterSets = getDatabaseStorageSetsCore(null);
    return parameterSets.toArray(new DatabaseParameterSet[parameterSets.size()]);
  }

  @Override
  public String getReportTitlePrefix() {
    // Ends in a space so that text appended to the prefix stays separated from it.
    return "PostgreSQL ";
  }
}
