/*
 * Builds Oracle-specific DDL strings for the generic DDL layer it extends, and runs some
 * statements itself through the database handle. Most methods read per-table settings from the
 * upgrader configuration (tablespaces, LOB type and caching, partitioning, compression, deferred
 * column drops, index compression) and splice them into SQL built with StringBuilder. Table
 * creation appends, in order, a LOB storage clause, a partitioning or tablespace clause and a
 * compression clause. Index creation appends the column list, then partitioning and tablespace,
 * logging, parallel and compression or online options. A spatial index needs its column registered
 * in USER_SDO_GEOM_METADATA before it is created, and deregistered before it is dropped.
 */
package com.elnovio.pl.system.database.support;

import com.google.common.base.Joiner;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.DBDdlSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.config.DataspaceConfig;
import com.elnovio.pl.system.database.config.LoaderTableSettings;
import com.elnovio.pl.system.database.config.OraIndexPartitioningSettings;
import com.elnovio.pl.system.database.config.OraTablePartitioningSettings;
import com.elnovio.pl.system.database.config.UpgraderConfiguration;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.ColumnBasedIndexSchema;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBForeignKey;
import com.elnovio.pl.system.database.datamodel.DBOperationResult;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.PreparedSelectByADTValuePairListHandler;
import com.elnovio.pl.system.database.datamodel.loader.LoaderParallelUpdate;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.config.database.OracleLobType;
import com.elnovio.pl.system.server.config.database.OracleTableCompressionType;
import com.elnovio.pl.system.server.config.database.OracleTablePartitioningType;
import com.elnovio.pl.system.util.DateTimeUtil;

import gw.api.system.PLConfigParameters;
import gw.api.util.DateUtil;
import gw.datatype.IDataType;
import gw.datatype.JdbcType;
import typekey.SQLStatementType;
import gw.pl.util.StringUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class OracleDdlSupport extends DBDdlSupport {

  /**
   * Formats partition bounds as yyyy-MM-dd, which matches the 'YYYY-MM-DD' mask that
   * appendPartitionSnippetForTableDateIntervalPartitioning passes to TO_DATE; time of day is
   * dropped.
   */
  public static DateFormat DATE_ONLY_FORMATTER = new SimpleDateFormat("yyyy-MM-dd");

  @Override
  public String getRenameTableSQL(String oldTableName, String newTableName) {
    return "RENAME " + oldTableName + " TO " + newTableName;
  }

  @Override
  public String[] getAddColumnsSQL(String tableName, List<String> columnDefinitions) {
    // Each definition is split on single spaces, so the first token must be the column name and
    // the second the bare datatype; "DOC BLOB" goes to the LOB list. BLOB and CLOB match
    // case-sensitively, SDO_GEOMETRY case-insensitively, and a definition with no space throws
    // ArrayIndexOutOfBoundsException.
    List<String> lobColumnNames = new ArrayList<String>();
    List<String> spatialColumnNames = new ArrayList<String>();
    for (String columnDefinition : columnDefinitions) {
      String[] split = columnDefinition.split(" ");
      String columnName = split[0];
      String datatype = split[1];

      if (datatype.equals("BLOB") || datatype.equals("CLOB")) {
        lobColumnNames.add(columnName);
      } else if (datatype.equalsIgnoreCase("SDO_GEOMETRY")) {
        spatialColumnNames.add(columnName);
      }
    }
    // For table T and definitions ["A BLOB", "B NUMBER"] this gives "ALTER TABLE T ADD (A BLOB, B
    // NUMBER)", followed by the LOB clause for A. All columns go into one statement, so the
    // returned array has one element.
    final StringBuilder sql = new StringBuilder(
        "ALTER TABLE " + tableName + " ADD (" + StringUtil.join(", ", columnDefinitions) + ")");
    appendLobStorageClause(sql, tableName, lobColumnNames, spatialColumnNames);
    return new String[]{sql.toString()};
  }

  /**
   * Required when creating tables and adding lob and spatial columns.  Shared code, hence the helper method.
   */
  private void appendLobStorageClause(StringBuilder sql, String tableName, List<String> lobColumnNames, List<String> spatialColumnNames) {

    // With no LOB or spatial columns the builder is left untouched and no configuration is read.
    if (lobColumnNames.size() > 0 || spatialColumnNames.size() > 0) {
      UpgraderConfiguration upgraderConfiguration = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration();
      final String lobTS = upgraderConfiguration.getDataspaceConfig().getLobDataspace(tableName);
      OracleLobType oraLobType = upgraderConfiguration.getOraDdlSettings().getOraLobType(tableName);
      // Both options keep a trailing space because they sit just before the closing parenthesis of
      // the storage clause.
      final String lobCachingOption = upgraderConfiguration.getOraDdlSettings().getOraLobCaching(tableName) ? "CACHE " : "NOCACHE ";

      if (lobColumnNames.size() > 0) {
        // The output has the form " LOB (A,B) STORE AS <lob type> (TABLESPACE TS <compression>
        // CACHE ) ", with one shared storage clause for all LOB columns.
        sql.append(" LOB (");
        Joiner.on(",").appendTo(sql, lobColumnNames);
        sql.append(") STORE AS ").append(oraLobType.getLobTypeSqlString()).append(" (");
        if (lobTS != null) { // With no tablespace specified, will put LOBs in the table's tablespace
          sql.append("TABLESPACE ").append(lobTS).append(" ");
        }
        sql.append(oraLobType.getCompressionSqlString()).append(" ").append(lobCachingOption).append(") ");
      }
      // Spatial columns are SDO_GEOMETRY types, which have multiple VARRAYs; their storage is declared
      // separately for each spatial column on the table.
      if (lobTS != null) {
        // Spatial storage is only emitted when a LOB tablespace is configured. Each spatial column
        // adds two clauses, one for SDO_ELEM_INFO and one for SDO_ORDINATES, both stored as in-row
        // SECUREFILE LOBs in that tablespace.
        for (String spatialColumn : spatialColumnNames) {
          sql.append("VARRAY ").append(spatialColumn).append(".SDO_ELEM_INFO STORE AS SECUREFILE LOB (TABLESPACE ").append(lobTS).append(" ENABLE STORAGE IN ROW) ");
          sql.append("VARRAY ").append(spatialColumn).append(".SDO_ORDINATES STORE AS SECUREFILE LOB (TABLESPACE ").append(lobTS).append(" ENABLE STORAGE IN ROW) ");
        }
      }
    }
  }

  @Override
  protected String getAdditionalCreateTableClauses(AbstractTable abstractTable) {
    // The clauses are built in a fixed order: LOB storage, then partitioning or a plain
    // TABLESPACE, then the p0 partition list, then compression. With partitioning, the tablespace
    // goes into STORE IN instead of a TABLESPACE clause.
    StringBuilder sql = new StringBuilder();
    appendLobStorageClause(sql, abstractTable.getName(), abstractTable.getLobColumnNames(), abstractTable.getSpatialColumnNames());

    String tablespace = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getDataspaceConfig().getTableDataspace(abstractTable);
    OraTablePartitioningSettings oraTablePartitioningSettings = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getOraDdlSettings().getOraTablePartitioningSettings(abstractTable.getName());
    // Only the DATE_INTERVAL case fills this builder, so appending it for HASH or unpartitioned
    // tables adds nothing.
    StringBuilder partitioningSQL = new StringBuilder();
    if (oraTablePartitioningSettings != null) {
      OracleTablePartitioningType partitioningType = oraTablePartitioningSettings.getPartitioningType();
      switch (partitioningType) {
        case HASH:
          // With column ID, 8 partitions and tablespace TS this appends "PARTITION BY HASH(ID)
          // PARTITIONS 8 STORE IN (TS)".
          sql.append("PARTITION BY HASH(")
              .append(oraTablePartitioningSettings.getColumn())
              .append(") PARTITIONS ")
              .append(oraTablePartitioningSettings.getNumPartitions())
              .append(" STORE IN (").append(tablespace).append(")");
          break;
        case DATE_INTERVAL:
          // The current system time is read once and passed down, so the p0 bound is computed from
          // the moment the DDL is built.
          Date today = PLDependencies.getSystemClock().getDateTime();
          appendSQLSnippetForTableDateIntervalPartitioning(tablespace, sql, oraTablePartitioningSettings);
          appendPartitionSnippetForTableDateIntervalPartitioning(tablespace, partitioningSQL, oraTablePartitioningSettings, today);
          break;
        default:
          throw new IllegalStateException("Unknown partitioning type: " + partitioningType);
      }
    } else {
      sql.append(" TABLESPACE ").append(tablespace).append(" ");
    }

    sql.append(partitioningSQL);

    // Append compression type for the table if any
    OracleTableCompressionType compType = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getOraDdlSettings().getTableCompression(abstractTable.getName());
    // ADVANCED and BASIC each add one clause, and any other compression type adds nothing.
    switch (compType) {
      case ADVANCED:
        sql.append(" ROW STORE COMPRESS ADVANCED ");
        break;
      case BASIC:
        sql.append(" COMPRESS BASIC ");
        break;
      default:
        break;
    }
    return sql.toString();
  }

  private static void appendSQLSnippetForTableDateIntervalPartitioning(String physicalTablespaceName, StringBuilder sql, OraTablePartitioningSettings oraTablePartitioningSettings) {
    // For a monthly interval on column D this gives "PARTITION BY RANGE(D)
    // INTERVAL(NUMTOYMINTERVAL(1,'MONTH')) STORE IN (TS)". Oracle then adds one partition per
    // interval above p0's bound.
    sql.append("PARTITION BY RANGE(")
        .append(oraTablePartitioningSettings.getColumn())
        .append(") INTERVAL(")
        .append(getIntervalFunction(oraTablePartitioningSettings))
        .append(") STORE IN (")
        .append(physicalTablespaceName)
        .append(")");
  }

  public static String getIntervalFunction(OraTablePartitioningSettings oraTablePartitioningSettings) {
    // Day-based intervals use NUMTODSINTERVAL and month-based ones use NUMTOYMINTERVAL; weekly is
    // written as 7 days and quarterly as 3 months. An interval not listed here throws
    // IllegalStateException.
    switch (oraTablePartitioningSettings.getInterval()) {
      case DAILY:
        return "NUMTODSINTERVAL(1,'DAY')";
      case WEEKLY:
        return "NUMTODSINTERVAL(7,'DAY')";
      case MONTHLY:
        return "NUMTOYMINTERVAL(1,'MONTH')";
      case QUARTERLY:
        return "NUMTOYMINTERVAL(3,'MONTH')";
      case YEARLY:
        return "NUMTOYMINTERVAL(1,'YEAR')";
      default:
        throw new IllegalStateException("Unknown date interval partitioning length: " + oraTablePartitioningSettings.getInterval());
    }
  }

  // Appends the first partition (p0), whose LESS THAN bound is computed from the partitioning interval.
  public static void appendPartitionSnippetForTableDateIntervalPartitioning(String physicalTablespaceName, StringBuilder partitioningSQL, OraTablePartitioningSettings oraTablePartitioningSettings, Date today) {
    // The output has the form "(PARTITION p0 VALUES LESS THAN (TO_DATE('<bound>', 'YYYY-MM-DD'))
    // TABLESPACE TS) ENABLE ROW MOVEMENT". Row movement lets Oracle move a row to another
    // partition when its partition key is updated.
    partitioningSQL.append("(PARTITION p0 VALUES LESS THAN (TO_DATE('")
        .append(DATE_ONLY_FORMATTER.format(getFirstPartitionDateLimit(oraTablePartitioningSettings, today)))
        .append("', 'YYYY-MM-DD')) TABLESPACE ")
        .append(physicalTablespaceName)
        .append(") ENABLE ROW MOVEMENT ");
  }

  /**
   * Returns the exclusive upper bound of p0, which is the start of the next interval after today.
   * The time of day is not cleared, but DATE_ONLY_FORMATTER drops it.
   */
  public static Date getFirstPartitionDateLimit(OraTablePartitioningSettings oraTablePartitioningSettings, Date today) {
    switch (oraTablePartitioningSettings.getInterval()) {
      case DAILY:
        // Daily: the bound is tomorrow.
        return DateUtil.addDays(today, 1);
      case WEEKLY:
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and the configured business week end
        // is compared on that same scale. A configured value of 0 falls back to the parameter's
        // default.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int businessWeekEnd = DateUtil.getBusinessWeekEnd();
        if (businessWeekEnd == 0) {
          businessWeekEnd = DateTimeUtil.convertStringToDay(PLConfigParameters.BusinessWeekEnd.getDefault());
        }
        int delta;
        // The bound is the day after the current or next business week end, always 1 to 7 days
        // ahead. With week end 6 (Friday): Wednesday (4) gives 6-4+1 = 3 days, Friday gives 1 day,
        // Saturday (7) gives 8+6-7 = 7 days, so the bound is always a Saturday.
        if (dayOfWeek <= businessWeekEnd) {
          delta = businessWeekEnd - dayOfWeek + 1;
        } else {
          delta = 8 + businessWeekEnd - dayOfWeek;
        }
        calendar.add(Calendar.DATE, delta);
        return calendar.getTime();
      case MONTHLY:
        // Monthly: the date moves forward one month and then the day is set to 1, which gives the
        // first day of next month whatever today's day of month is.
        Date nextMonth = DateUtil.addMonths(today, 1);
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(nextMonth);
        calendar1.set(Calendar.DATE, 1);
        return calendar1.getTime();
      case QUARTERLY:
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(today);
        // Calendar months are 0-based. Months 0-2 map to 3, 3-5 to 6, 6-8 to 9, and 9-11 to 0 of
        // the following year. For example, May (4) gives 1 July.
        int currentMonth = calendar2.get(Calendar.MONTH);
        int nextQMonth;
        if (currentMonth == 0 || currentMonth == 1 || currentMonth == 2) {
          nextQMonth = 3;
        } else if (currentMonth == 3 || currentMonth == 4 || currentMonth == 5) {
          nextQMonth = 6;
        } else if (currentMonth == 6 || currentMonth == 7 || currentMonth == 8) {
          nextQMonth = 9;
        } else {
          nextQMonth = 0;
        }
        calendar2.set(Calendar.MONTH, nextQMonth);
        calendar2.set(Calendar.DATE, 1);
        // A wrap to January needs the year bumped, because setting MONTH to 0 alone would land in
        // January of the current year.
        if (nextQMonth == 0) {
          calendar2.add(Calendar.YEAR, 1);
        }
        return calendar2.getTime();
      case YEARLY:
        // Yearly: one year is added and the date is then set to day 1 of month 0, which gives 1
        // January of next year.
        Date nextYear = DateUtil.addYears(today, 1);
        Calendar calendar3 = Calendar.getInstance();
        calendar3.setTime(nextYear);
        calendar3.set(Calendar.DATE, 1);
        calendar3.set(Calendar.MONTH, 0);
        return calendar3.getTime();
      default:
        throw new IllegalStateException("Unknown date interval partitioning length: " + oraTablePartitioningSettings.getInterval());
    }
  }

  @Override
  protected String getDropColumnClause(String columnName) {
    // With deferred drops the column is only marked unused, which is quick and leaves the data in
    // place; getDropUnusedColumnsSQL later reclaims the space.
    boolean deferDropColumns = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().isDeferDropColumns();
    return (deferDropColumns ? " SET UNUSED" : " DROP") + " COLUMN " + columnName;
  }

  @Override
  public List<String> getDropColumnsSQL(String tableName, List<String> columnNames) {
    // one column is normal syntax VS multiple columns which is special syntax
    if (columnNames.size() == 1) {
      // A single column takes the inherited single-column path. Several columns become one
      // statement such as "ALTER TABLE T DROP (A, B)" or "ALTER TABLE T SET UNUSED (A, B)",
      // depending on the same deferred-drop setting.
      return getDropColumnSQL(tableName, columnNames.get(0));
    } else {
      StringBuilder sb = new StringBuilder();
      boolean markUnused = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().isDeferDropColumns();

      sb.append("ALTER TABLE ").append(tableName).append(markUnused ? " SET UNUSED" : " DROP").append(" (");
      sb.append(StringUtil.join(", ", columnNames));
      sb.append(")");

      return Collections.singletonList(sb.toString());
    }
  }

  @Override
  public List<String> getAlterColumnNullabilitySQL(List<DBColumn> dbColumns) {
    StringBuilder sb = new StringBuilder();
    // The table name comes from the first column, so all columns must belong to one table, and an
    // empty list throws. Example output: "ALTER TABLE T MODIFY ( A NULL, B NOT NULL)".
    sb.append("ALTER TABLE ").append(dbColumns.get(0).getTable().getName()).append(" MODIFY ( ");
    boolean first = true;
    for (DBColumn dbColumn : dbColumns) {
      if (!first) {
        sb.append(", ");
      } else {
        first = false;
      }
      sb.append(dbColumn.getName());
      sb.append(dbColumn.isNullableInDatabase() ? " NULL" : " NOT NULL");
    }
    sb.append(")");
    return Collections.singletonList(sb.toString());
  }

  /**
   * Creates the SQL to alter a column in-place.
   *
   * @param table      the table
   * @param column     the column
   * @param columnType the datatype of the column
   * @param nullOk     whether nulls are allowed
   */
  @Override
  protected String[] createAlterColumnSql(AbstractTable table, DBColumn column, IDataType columnType, Boolean nullOk) {
    // At least one change is required. A null type leaves the type unchanged and a null nullOk
    // leaves nullability unchanged, giving e.g. "ALTER TABLE T MODIFY (C NOT NULL)".
    assert columnType != null || (nullOk != null);

    StringBuilder buffer = new StringBuilder();
    buffer.append("ALTER TABLE ").append(table.getName())
        .append(" MODIFY (").append(column.getName());
    if (columnType != null) {
      buffer.append(" ").append(DatabaseDependencies.getDatabase().getDBSupport().getSQLType(columnType));
    }
    if (nullOk != null) {
      buffer.append(nullOk ? " NULL" : " NOT NULL");
    }
    buffer.append(")");

    return new String[] { buffer.toString() };
  }

  @Override
  public List<String> getAlterColumnTypeSQL(List<DBColumn> dbColumns) {
    StringBuilder sb = new StringBuilder();
    // As with nullability, the table comes from the first column. Each column's SQL type comes
    // from the active DB support, and all changes go into one MODIFY list.
    sb.append("ALTER TABLE ").append(dbColumns.get(0).getTable().getName()).append(" MODIFY (");
    boolean first = true;
    for (DBColumn dbColumn : dbColumns) {
      if (!first) {
        sb.append(", ");
      } else {
        first = false;
      }
      sb.append(dbColumn.getName()).append(" ");
      sb.append(DatabaseDependencies.getDatabase().getDBSupport().getSQLType(dbColumn.getDataType()));
    }
    sb.append(")");
    return Collections.singletonList(sb.toString());
  }

  @Override
  public void dropIndex(String tableName, ColumnBasedIndexSchema index) {
    // Only the first key column decides whether the index is spatial. For a spatial index its
    // metadata row is removed before the inherited drop runs, which reverses
    // registerSpatialColumn.
    JdbcType jdbcType = JdbcType.valueOf(index.getKeyColumns()[0].getColumnSchema().getJdbcType());
    if (jdbcType.isSpatial()) {
      String columnName = index.getKeyColumnNames()[0];
      deregisterSpatialColumn(tableName, columnName);
    }
    // and drop the index
    super.dropIndex(tableName, index);
  }

  public void deregisterSpatialColumn(String tableName, String columnName) {
    // Table and column names are upper-cased for the match. The assertion, checked only when
    // assertions are enabled, expects exactly one metadata row to be deleted.
    String deregisterSQL = "DELETE FROM USER_SDO_GEOM_METADATA WHERE TABLE_NAME = '" + tableName.toUpperCase() +
        "' AND COLUMN_NAME = '" + columnName.toUpperCase() + "'";
    int numRows = DatabaseDependencies.getDatabase().update(deregisterSQL);

    assert numRows == 1 : "Expected to delete one entry, but deleted: " + numRows;
  }

  @Override
  public void createColumnBasedSpatialIndex(AbstractTable table, String columnName, String indexName, JdbcType jdbcType) {
    String tableName = table.getName();

    // register the column as spatial (i.e. add it to the metadata)
    registerSpatialColumn(tableName, columnName);

    String layerGtype;
    // A point column gets layer_gtype POINT. Any other type is asserted to be a polygon and is
    // indexed as MULTIPOLYGON.
    if (jdbcType == JdbcType.SPATIAL_POINT) {
      layerGtype = "POINT";
    } else {
      assert jdbcType == JdbcType.SPATIAL_POLYGON;
      layerGtype = "MULTIPOLYGON";
    }

    assert !(table instanceof DBStagingTable) : "spatial columns are not loadable";

    // The index tablespace is chosen as for an ordinary single-column ascending index on this
    // column.
    String tablespace = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getDataspaceConfig().getIndexDataspace(table, new String[]{columnName}, new boolean[]{true});

    // Example: "CREATE INDEX I ON T(C) INDEXTYPE IS MDSYS.SPATIAL_INDEX
    // PARAMETERS('layer_gtype=POINT tablespace=TS') PARALLEL (DEGREE 4)".
    String createIndexSQL = "CREATE INDEX " + indexName + " ON " + tableName + "(" + columnName + ") " +
        "INDEXTYPE IS MDSYS.SPATIAL_INDEX PARAMETERS('layer_gtype=" + layerGtype + " tablespace=" + tablespace + "') " + getIndexParallelString();

    DatabaseDependencies.getDatabase().update(createIndexSQL);
  }

  private String getIndexParallelString() {
    // A configured degree of 0 gives bare "PARALLEL", leaving the degree to Oracle. Otherwise it
    // gives, e.g., "PARALLEL (DEGREE 4)". The result is never empty.
    int configParallel = DatabaseDependencies.getDatabase().getDBSupport().getDegreeOfParallelismForDDL();
    String returnParallelStr = "PARALLEL";
    if (configParallel != 0) {
      returnParallelStr = returnParallelStr + " (DEGREE " + configParallel + ")";
    }
    return returnParallelStr;
  }

  public void registerSpatialColumn(String tableName, String columnName) {
    // SRID 4326 is WGS 84 longitude/latitude
    String registerSQL = "INSERT INTO user_sdo_geom_metadata (TABLE_NAME, COLUMN_NAME, DIMINFO, SRID) VALUES ('" + tableName + "', '" +
        columnName + "', " + " " +
        "SDO_DIM_ARRAY(SDO_DIM_ELEMENT('longitude', -180.000, 180.000, 0.05), SDO_DIM_ELEMENT('latitude', -90.000, 90.000, 0.05))" +
        ", " + Integer.toString(4326) + ")";
    DatabaseDependencies.getDatabase().update(registerSQL);
  }

  @Override
  public String getCreateColumnBasedIndexSQL(AbstractTable abstractTable, String tableName, boolean unique, String indexName,
                                             String[] columnNames, boolean[] columnSortAscending, boolean[] columnNullableInDatabases, boolean recreateIndex, boolean createOnline) {
    // Assembly order: the inherited column list, a closing parenthesis, partitioning and
    // tablespace, NOLOGGING when unlogged operations are allowed, the parallel clause, and finally
    // compression and ONLINE.
    StringBuilder sql = getCoreCreateColumnBasedIndexSQL(tableName, unique, indexName, columnNames, columnSortAscending);

    DataspaceConfig dataspaceConfig = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getDataspaceConfig();
    String indexDataspace = dataspaceConfig.getIndexDataspace(abstractTable, columnNames, columnSortAscending);
    sql.append(')').append(getIndexTablespaceAndPartitioningClauses(indexDataspace, tableName, columnNames));
    // The cast requires the active DB support to be OracleSupport and fails with
    // ClassCastException otherwise.
    if (((OracleSupport) DatabaseDependencies.getDatabase().getDBSupport()).isAllowUnloggedOperations()) {
      sql.append(" NOLOGGING");
    }
    sql.append(" ").append(getIndexParallelString());
    sql.append(getAdditionalCreateIndexDDLOptionsSQL(unique, false, tableName, indexName, columnNames, columnSortAscending, createOnline));
    return sql.toString();
  }

  @Override
  public String getAlterIndexLoggingAndParallelStatement(DBColumnBasedIndex index, boolean enableLogging) {
    //currently we do not have any way to enable logging for spatial indexes
    if (((OracleSupport) DatabaseDependencies.getDatabase().getDBSupport()).isAllowUnloggedOperations() && !index.isSpatial()) {
      // Because getIndexParallelString is never empty, this yields e.g. "ALTER INDEX I NOPARALLEL
      // NOLOGGING" when enableLogging is false, or "... NOPARALLEL LOGGING" when it is true.
      // Spatial indexes and non-unlogged setups only get "ALTER INDEX I NOPARALLEL ".
      return "ALTER INDEX " + index.getName() + (!getIndexParallelString().isEmpty() ? " NOPARALLEL " : " ") + (enableLogging ? "" : "NO") + "LOGGING";
    }
    return !getIndexParallelString().isEmpty() ? "ALTER INDEX " + index.getName() + " NOPARALLEL " : null;
  }

  @Override
  protected String getIndexTablespaceAndPartitioningClauses(String indexTablespace, String tableName, String[] columnNames) {
    StringBuilder sql = new StringBuilder();


    // With no index partitioning settings, only the TABLESPACE clause is emitted.
    OraIndexPartitioningSettings oraIndexPartitioningSettings = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getOraDdlSettings().getOraIndexPartitioningSettings(tableName, columnNames);
    if (oraIndexPartitioningSettings != null) {
      switch (oraIndexPartitioningSettings.getOracleIndexPartitioningType()) {
        case LOCAL:
          // LOCAL makes the index partitioned the same way as its table.
          sql.append(" LOCAL");
          break;
        case HASH:
          sql.append(" GLOBAL PARTITION BY HASH(")
          .append(oraIndexPartitioningSettings.getHashColumn())
          .append(") PARTITIONS ")
          .append(oraIndexPartitioningSettings.getNumPartitions());
          break;
        case RANGE:
          assert oraIndexPartitioningSettings.getRangeDefs() != null;

          // Each range definition becomes one partition in list order. ["100", "MAXVALUE"] gives "
          // GLOBAL PARTITION BY RANGE (<cols>) (PARTITION VALUES LESS THAN (100), PARTITION VALUES
          // LESS THAN (MAXVALUE))".
          sql.append(" GLOBAL PARTITION BY RANGE (").append(oraIndexPartitioningSettings.getRangePartitionColumns()).append(") (");
          boolean first = true;
          for (String rangeDef : oraIndexPartitioningSettings.getRangeDefs()) {
            if (first) {
              first = false;
            } else {
              sql.append(", ");
            }
            sql.append("PARTITION VALUES LESS THAN (").append(rangeDef).append(")");
          }
          sql.append(")");
          break;
        default:
          break;
      }
    }

    // TABLESPACE is appended in every case, after any partitioning clause.
    sql.append(" TABLESPACE ").append(indexTablespace).append(" ");
    return sql.toString();
  }

  @Override
  public String getAdditionalCreateIndexDDLOptionsSQL(boolean unique, boolean uniqueWithNulls, String tableName, String indexName, String[] keyColumns, boolean[] columnSortAscending, boolean createOnline) {
    StringBuilder additionalOptions = new StringBuilder("");
    // When compression is configured it is skipped only for a unique single-column index: unique
    // on (A) gets no COMPRESS, while unique on (A, B) or non-unique on (A) gets " COMPRESS".
    if (DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getOraDdlSettings().isIndexCompressed(tableName, keyColumns, columnSortAscending)) {
      if (!unique || keyColumns.length != 1) {   // A unique index on a single column is not compressed
        additionalOptions.append(" COMPRESS");
      }
    }

    if (createOnline) {
      additionalOptions.append(" ONLINE");
    }

    return additionalOptions.toString();
  }

  @Override
  public String[] getCreateJavaSourceSQL(String className, String classSource) {
    final String[] sqls = new String[2];
    // The class name is double-quoted, so Oracle keeps its exact case. Any later reference through
    // getDropJavaSourceSQL is quoted the same way.
    sqls[0] = "CREATE OR REPLACE AND RESOLVE JAVA SOURCE NAMED \"" + className + "\" as " + classSource;
    // the following is always issued along with the 'Create Java Source'
    sqls[1] = "SELECT DBMS_JAVA.ENDSESSION_AND_RELATED_STATE FROM DUAL";
    // The message is logged when the SQL is built, before either statement runs.
    PLLoggerCategory.SERVER_DATABASE.info("Issuing 'select dbms_java.endsession_and_related_state'");
    return sqls;
  }

  @Override
  public String getDropJavaSourceSQL(String className) {
    return "DROP JAVA SOURCE \"" + className + "\"";
  }

  @Override
  public String getCreateFunctionSQL(String functionName, String functionSource) {
    // The source text follows the name directly and must hold the parameters, RETURN clause and
    // body; a trailing semicolon is added.
    return "CREATE OR REPLACE FUNCTION " + functionName + " " + functionSource + ";";
  }

  @Override
  public String getDropFunctionSQL(String functionName) {
    return "DROP FUNCTION " + functionName;
  }

  // sequences
  @Override
  public String getCreateSequenceSQL(String sequenceName) {
    return "CREATE SEQUENCE " + sequenceName;
  }

  @Override
  public String getDropSequenceSQL(String sequenceName) {
    // The drop upper-cases the name, while creation uses it as passed.
    return "DROP SEQUENCE " + sequenceName.toUpperCase();
  }

  @Override
  public String getRenameIndexSQL(String tableName, String oldIndexName, String newIndexName) {
    return "ALTER INDEX " + oldIndexName + " RENAME TO " + newIndexName;
  }

  // foreign key constraints
  @Override
  public String[] getDropAllForeignKeysSQL(String tableName) {
    // The FK constraint names are queried from the database.
    // Staging, typelist and shadow tables are skipped.
    if (tableName.startsWith(SchemaConstants.getConstants().getStagingTablePrefixWith_()) ||
        tableName.startsWith(SchemaConstants.getConstants().getTypeListTablePrefixWith_()) ||
        tableName.startsWith(SchemaConstants.getConstants().getShadowTablePrefixWith_())) {
      return null;
    }

    final String sql = "SELECT CONSTRAINT_NAME FROM USER_CONSTRAINTS WHERE TABLE_NAME = ? AND CONSTRAINT_TYPE = ?";
    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    // The table name is upper-cased to match the data dictionary, and both values are bound as
    // parameters rather than concatenated.
    pairs.add(new ADTValuePair(PLDataTypes.shorttext(), tableName.toUpperCase()));
    pairs.add(new ADTValuePair(PLDataTypes.shorttext(), "R")); // 'R' signifies FK constraints.  P = primary key constraint, C = CHECK constraint
    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(sql, pairs, 0);
    List<Object[]> results = DatabaseDependencies.getDatabase().read(new JdbcType[] { JdbcType.VARCHAR }, pssh);

    String[] sqls = new String[results.size()];
    for (int index = 0; index < results.size(); index++) {
      Object[] values = results.get(index);
      String fkName = (String) values[0];
      // Each constraint name read from column 0 becomes one drop statement via the inherited
      // name-based drop.
      sqls[index] = getDropForeignKeyByFKNameSQL(tableName, fkName);
    }
    return sqls;
  }

  @Override
  public String getDropUnusedColumnsSQL(String tableName) {
    // The name is upper-cased. This physically removes columns that a deferred drop marked with
    // SET UNUSED.
    return "ALTER TABLE " + tableName.toUpperCase() + " DROP UNUSED COLUMNS";
  }

  @Override
  public void disableForeignKeyConstraints(DBTable table, LoaderParallelUpdate parallel) {
    toggleForeignKeyConstraints(table, parallel, false);
  }

  @Override
  public DBOperationResult enableForeignKeyConstraints(DBTable table, LoaderParallelUpdate parallel) {
    // The result records only the start and end times around the toggle, with a row count of 0 and
    // statement type TC_CREATEFK.
    final Date startTime = PLDependencies.getSystemClock().getDateTime();
    toggleForeignKeyConstraints(table, parallel, true);

    final Date endTime = PLDependencies.getSystemClock().getDateTime();
    return new DBOperationResult(startTime, endTime, 0, SQLStatementType.TC_CREATEFK.get(), table.getName(), null);
  }

  private void toggleForeignKeyConstraints(DBTable table, LoaderParallelUpdate parallel, boolean enable) {
    String tableName = table.getName();
    LoaderTableSettings lts = DatabaseDependencies.getDatabaseConfiguration().getLoaderConfiguration().getLoaderForTable(table.getName());
    Integer dop = lts.getDegreeOfParallelismForFKEnable();
    // A degree of parallelism of 1 returns before any statement is issued, for both enabling and
    // disabling.
    if (dop == 1) {
      return; // nothing is toggled when the degree of parallelism is 1
    }
    for (DBForeignKey fk : table.getAllConstraintBackedForeignKeys()) { // only constraint-backed FKs are toggled
      String constraintName = fk.getGeneratedName();
      if (enable) {
        // See if any indexes on this table exist that can be used to do the constraint validation.
        DBColumnBasedIndex dbIndex = bestIndex4FKEnablingConstraint(table, fk);
        String indexName = dbIndex != null ? dbIndex.getName() : null;
        String indexOrTable = dbIndex != null ? "INDEX " + indexName : "TABLE " + tableName;
        // ENABLE NOVALIDATE enforces the constraint for new rows without checking existing ones.
        // The session is then forced to parallel DDL, so the separate VALIDATE step checks
        // existing rows at the configured degree. The last two statements reset the object to
        // NOPARALLEL and turn parallel DDL back off for the session.
        DatabaseDependencies.getDatabase().update("ALTER TABLE " + tableName + " ENABLE NOVALIDATE CONSTRAINT " + constraintName);
        DatabaseDependencies.getDatabase().update("ALTER " + indexOrTable + " PARALLEL " + dop);
        DatabaseDependencies.getDatabase().update("ALTER SESSION FORCE PARALLEL DDL PARALLEL " + dop);
        DatabaseDependencies.getDatabase().update("ALTER TABLE " + tableName + " MODIFY CONSTRAINT " + constraintName + " VALIDATE");
        DatabaseDependencies.getDatabase().update("ALTER " + indexOrTable + " NOPARALLEL");
        DatabaseDependencies.getDatabase().update("ALTER SESSION DISABLE PARALLEL DDL");
      } else {
        // Disabling issues one DISABLE CONSTRAINT per constraint-backed foreign key, with no
        // parallel settings.
        DatabaseDependencies.getDatabase().update("ALTER TABLE " + tableName + " DISABLE CONSTRAINT " + constraintName);
      }
    }
  }


}
