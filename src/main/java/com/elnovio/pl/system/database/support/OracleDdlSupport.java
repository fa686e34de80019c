/*
 * Builds Oracle-specific DDL text for the schema upgrader and the loader. This covers CREATE TABLE
 * tail clauses (LOB and spatial storage, tablespace, hash or date-interval partitioning,
 * compression), column add, drop and alter statements, index creation options, and statements that
 * set parallel degree on tables, indexes and the session. Most methods only assemble strings from
 * per-table settings read from the upgrader or loader configuration. A few run SQL at once through
 * the database accessor: spatial index creation, spatial metadata insert and delete, and the
 * foreign-key lookup. The nullability and FK-enabling sequences raise parallelism, enable
 * constraints without validation, validate them, then drop back to serial, so their returned lists
 * must run in order. The only instance state is a counter that keeps generated NOT NULL constraint
 * names distinct.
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
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.ColumnBasedIndexSchema;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBForeignKey;
import com.elnovio.pl.system.database.datamodel.DBPrimaryKey;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.PreparedSelectByADTValuePairListHandler;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.config.database.OracleLobType;
import com.elnovio.pl.system.server.config.database.OracleTableCompressionType;
import com.elnovio.pl.system.server.config.database.OracleTablePartitioningType;
import com.elnovio.pl.system.util.DateTimeUtil;

import gw.api.system.PLConfigParameters;
import gw.api.util.DateUtil;
import gw.datatype.GWJdbcType;
import gw.datatype.IDataType;
import gw.pl.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class OracleDdlSupport extends DBDdlSupport {

  /**
   * Pattern for formatting the first partition's bound; it must match the 'YYYY-MM-DD' mask passed
   * to TO_DATE in the same statement, or Oracle would misread the literal.
   */
  public static final String DATE_ONLY_FORMAT = "yyyy-MM-dd";
  private static final String NOT_NULL_CONSTRAINT_PREFIX = "NN";

  /**
   * Suffix for generated NOT NULL constraint names. It only grows for the life of this instance,
   * so two columns altered within the same second still get distinct names, e.g. NN_<timestamp>_0
   * and NN_<timestamp>_1.
   */
  private int _numNNColumnsSoFar = 0;

  //------------------------------------------ DBDdlSupport overrides

  @Override
  public String getRenameTableSQL(String oldTableName, String newTableName) {
    return "RENAME " + oldTableName + " TO " + newTableName;
  }

  @Override
  public String[] getAddColumnsSQL(String tableName, List<String> columnDefinitions) {
    // Each definition must begin with "name type" separated by single spaces; split[0] is taken as
    // the column name and split[1] as the type. A definition without a space throws
    // ArrayIndexOutOfBoundsException here.
    List<String> lobColumnNames = new ArrayList<>();
    List<String> spatialColumnNames = new ArrayList<>();
    for (String columnDefinition : columnDefinitions) {
      String[] split = columnDefinition.split(" ");
      String columnName = split[0];
      String datatype = split[1];
      // BLOB and CLOB are matched case-sensitively, while SDO_GEOMETRY is matched ignoring case.
      // Only columns found here get a storage clause appended.
      if (datatype.equals("BLOB") || datatype.equals("CLOB")) {
        lobColumnNames.add(columnName);
      } else if (datatype.equalsIgnoreCase("SDO_GEOMETRY")) {
        spatialColumnNames.add(columnName);
      }
    }
    // For example, ["NOTE CLOB", "LOC SDO_GEOMETRY"] on table T gives "ALTER TABLE T ADD (NOTE
    // CLOB, LOC SDO_GEOMETRY)", followed by the LOB and VARRAY clauses appended next.
    StringBuilder sql = new StringBuilder("ALTER TABLE " + tableName + " ADD (" + StringUtil.join(", ", columnDefinitions) + ")");
    appendLobStorageClause(sql, tableName, lobColumnNames, spatialColumnNames);
    return new String[]{sql.toString()};
  }

  /**
   * @param sql                 SQL
   * @param tableName           Table name
   * @param lobColumnNames      LOB column names
   * @param spatialColumnNames  Spatial column names
   */
  private void appendLobStorageClause(StringBuilder sql, String tableName, List<String> lobColumnNames, List<String> spatialColumnNames) {
    // When both lists are empty nothing is appended and the configuration is not read. The LOB
    // tablespace, LOB type and caching flag are all looked up by table name.
    if (lobColumnNames.size() > 0 || spatialColumnNames.size() > 0) {
      UpgraderConfiguration upgraderConfiguration = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration();
      String lobTS = upgraderConfiguration.getDataspaceConfig().getLobDataspace(tableName);
      OracleLobType oraLobType = upgraderConfiguration.getOraDdlSettings().getOraLobType(tableName);
      String lobCachingOption = upgraderConfiguration.getOraDdlSettings().getOraLobCaching(tableName) ? "CACHE " : "NOCACHE ";
      if (lobColumnNames.size() > 0) {
        sql.append(" LOB (");
        Joiner.on(",").appendTo(sql, lobColumnNames);
        // For LOB columns A and B this yields " LOB (A,B) STORE AS <lob type> (TABLESPACE <ts>
        // <compression> CACHE ) ". The TABLESPACE part is left out when no LOB tablespace is
        // configured for the table.
        sql.append(") STORE AS ").append(oraLobType.getLobTypeSqlString()).append(" (");
        if (lobTS != null) {
          sql.append("TABLESPACE ").append(lobTS).append(" ");
        }
        sql.append(oraLobType.getCompressionSqlString()).append(" ").append(lobCachingOption).append(") ");
      }

      if (lobTS != null) {
        // VARRAY storage clauses for spatial columns are only added when a LOB tablespace is configured
        for (String spatialColumn : spatialColumnNames) {
          // Each spatial column gets two clauses, one for its SDO_ELEM_INFO attribute and one for
          // SDO_ORDINATES. Both are stored as SecureFile LOBs in the LOB tablespace with in-row
          // storage. The configured LOB type and caching setting are not applied to these.
          sql.append("VARRAY ").append(spatialColumn).append(
              ".SDO_ELEM_INFO STORE AS SECUREFILE LOB (TABLESPACE ").append(lobTS).append(" ENABLE STORAGE IN ROW) ");
          sql.append("VARRAY ").append(spatialColumn).append(
              ".SDO_ORDINATES STORE AS SECUREFILE LOB (TABLESPACE ").append(lobTS).append(" ENABLE STORAGE IN ROW) ");
        }
      }
    }
  }

  /**
   * Assembles the text that follows the column list of CREATE TABLE, in a fixed order. First comes
   * LOB/spatial storage, then either a partitioning clause or a plain TABLESPACE clause, then the
   * initial interval partition if any, and finally compression.
   */
  @Override
  protected String getAdditionalCreateTableClauses(AbstractTable abstractTable) {
    StringBuilder sql = new StringBuilder();

    ////////////////////////////////////////////////////////////////////////////
    // Add a LOB store clause if this table has lob columns in it
    appendLobStorageClause(sql,abstractTable.getName(), abstractTable.getLobColumnNames(), abstractTable.getSpatialColumnNames());
    ////////////////////////////////////////////////////////////////////////////
    // Is tableDataspace specified?
    String tablespace = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getDataspaceConfig()
        .getTableDataspace(abstractTable);

    ////////////////////////////////////////////////////////////////////////////
    // Is partitioning specified?
    OraTablePartitioningSettings ptSettings =
        DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getOraDdlSettings()
            .getOraTablePartitioningSettings(abstractTable.getName());

    StringBuilder partitioningSQL = new StringBuilder();

    // With partitioning configured, the tablespace reaches the DDL only through STORE IN and, for
    // interval partitioning, through the p0 partition, never as a separate TABLESPACE clause.
    if (ptSettings != null) {
      OracleTablePartitioningType partitioningType = ptSettings.getPartitioningType();
      switch (partitioningType) {
        case HASH:
          sql.append("PARTITION BY HASH(")
              .append(ptSettings.getColumn())
              .append(") PARTITIONS ")
              .append(ptSettings.getNumPartitions())
              .append(" STORE IN (")
              .append(tablespace)
              .append(")");
          break;
        case DATE_INTERVAL:
          // The current time comes from the system clock rather than new Date(), so the first
          // partition bound follows whatever clock the platform supplies.
          Date today = PLDependencies.getSystemClock().getDateTime();

          // The PARTITION BY RANGE ... INTERVAL text goes into sql now. The explicit p0 partition
          // goes into partitioningSQL and is appended after the switch, providing the initial
          // range partition that interval partitioning extends from.
          appendSQLSnippetForTableDateIntervalPartitioning(tablespace, sql, ptSettings);
          appendPartitionSnippetForTableDateIntervalPartitioning(tablespace, partitioningSQL, ptSettings, today);
          break;
        default:
          throw new IllegalStateException("Unknown partitioning type: " + partitioningType);
      }
    } else {
      sql.append(" TABLESPACE ").append(tablespace).append(" ");
    }

    // partitioningSQL is filled only in the DATE_INTERVAL case, so for hash-partitioned and
    // unpartitioned tables this appends nothing.
    sql.append(partitioningSQL);

    OracleTableCompressionType compType = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getOraDdlSettings()
        .getTableCompression(abstractTable.getName());

    // Any compression type other than ADVANCED or BASIC adds no compression clause.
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

  private static void appendSQLSnippetForTableDateIntervalPartitioning(final String physicalTablespaceName,
                                                                       StringBuilder sql,
                                                                       OraTablePartitioningSettings ptSettings) {
    // Example: column C, MONTHLY interval, tablespace TS gives "PARTITION BY RANGE(C)
    // INTERVAL(NUMTOYMINTERVAL(1,'MONTH')) STORE IN (TS)".
    sql.append("PARTITION BY RANGE(").append(ptSettings.getColumn()).append(")")
        .append(" INTERVAL(").append(getIntervalFunction(ptSettings)).append(")")
        .append(" STORE IN (").append(physicalTablespaceName).append(")");
  }

  /**
   * Maps the configured interval to an Oracle interval expression. Day-based lengths use
   * NUMTODSINTERVAL, while month-based ones (month, quarter, year) use NUMTOYMINTERVAL. An
   * unrecognised interval throws IllegalStateException.
   */
  public static String getIntervalFunction(final OraTablePartitioningSettings ptSettings) {
    String intervalFunction;
    switch (ptSettings.getInterval()) {
      case DAILY:
        intervalFunction = "NUMTODSINTERVAL(1,'DAY')";
        break;
      case WEEKLY:
        intervalFunction = "NUMTODSINTERVAL(7,'DAY')";
        break;
      case MONTHLY:
        intervalFunction = "NUMTOYMINTERVAL(1,'MONTH')";
        break;
      case QUARTERLY:
        intervalFunction = "NUMTOYMINTERVAL(3,'MONTH')";
        break;
      case YEARLY:
        intervalFunction = "NUMTOYMINTERVAL(1,'YEAR')";
        break;
      default:
        throw new IllegalStateException("Unknown date interval partitioning length: " + ptSettings.getInterval());
    }
    return intervalFunction;
  }

  private static void appendPartitionSnippetForTableDateIntervalPartitioning(final String physicalTablespaceName,
                                                                             StringBuilder partitioningSQL,
                                                                             OraTablePartitioningSettings ptSettings,
                                                                             Date today) {
    // Produces "(PARTITION p0 VALUES LESS THAN (TO_DATE('<yyyy-MM-dd>', 'YYYY-MM-DD')) TABLESPACE
    // <ts>) ENABLE ROW MOVEMENT ". The date is formatted in the JVM's default time zone. Row
    // movement lets an update of the partition key move a row into another partition.
    partitioningSQL.append("(PARTITION p0 VALUES LESS THAN (TO_DATE('")
        .append(new SimpleDateFormat(DATE_ONLY_FORMAT).format(getFirstPartitionDateLimit(ptSettings, today)))
        .append("', 'YYYY-MM-DD'))")
        .append(" TABLESPACE ").append(physicalTablespaceName).append(") ")
        .append("ENABLE ROW MOVEMENT ");
  }

  /**
   * Computes the exclusive upper bound of p0, which is the start of the interval after the one
   * containing today. Calendar-based cases keep today's time of day, but only the date part is
   * written, because the caller formats with DATE_ONLY_FORMAT.
   */
  public static Date getFirstPartitionDateLimit(OraTablePartitioningSettings oraTablePartitioningSettings, Date today) {
    Date firstPartitionDateLimit;
    switch (oraTablePartitioningSettings.getInterval()) {
      case DAILY:
        firstPartitionDateLimit = DateUtil.addDays(today, 1);
        break;
      case WEEKLY:
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday).
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int businessWeekEnd = DateUtil.getBusinessWeekEnd();
        // A business week end of 0 is treated as unset and replaced by the parameter's default
        // value.
        if (businessWeekEnd == 0) {
          businessWeekEnd = DateTimeUtil.convertStringToDay(PLConfigParameters.BusinessWeekEnd.getDefault());
        }

        int delta;
        // The bound is the day after the next business week end. With businessWeekEnd 6: dayOfWeek
        // 4 gives 6-4+1 = 3; dayOfWeek 6 gives 1; dayOfWeek 7 gives 8+6-7 = 7. For a week end in
        // 1..7 the delta is therefore always 1 to 7 days.
        if (dayOfWeek <= businessWeekEnd) {
          delta = businessWeekEnd - dayOfWeek + 1;
        } else {
          delta = 8 + businessWeekEnd - dayOfWeek;
        }
        calendar.add(Calendar.DATE, delta);
        firstPartitionDateLimit = calendar.getTime();
        break;
      case MONTHLY:
        // Adds one month and then forces day 1, so any day in a month yields the first day of the
        // following month.
        Date nextMonth = DateUtil.addMonths(today, 1);
        calendar = Calendar.getInstance();
        calendar.setTime(nextMonth);
        calendar.set(Calendar.DATE, 1);
        firstPartitionDateLimit = calendar.getTime();
        break;
      case QUARTERLY:
        calendar = Calendar.getInstance();
        calendar.setTime(today);
        int currentMonth = calendar.get(Calendar.MONTH);
        int nextQMonth;

        // Picks the first month of the next quarter; e.g. Calendar.AUGUST maps to
        // Calendar.OCTOBER. Months in the fourth quarter map to JANUARY, and the year is advanced
        // below.
        if (currentMonth == Calendar.JANUARY || currentMonth == Calendar.FEBRUARY || currentMonth == Calendar.MARCH) {
          nextQMonth = Calendar.APRIL;
        } else if (currentMonth == Calendar.APRIL || currentMonth == Calendar.MAY || currentMonth == Calendar.JUNE) {
          nextQMonth = Calendar.JULY;
        } else if (currentMonth == Calendar.JULY || currentMonth == Calendar.AUGUST || currentMonth == Calendar.SEPTEMBER) {
          nextQMonth = Calendar.OCTOBER;
        } else {
          nextQMonth = Calendar.JANUARY;
        }
        calendar.set(Calendar.MONTH, nextQMonth);
        calendar.set(Calendar.DATE, 1);
        // Setting MONTH to JANUARY keeps the current year, so one year must be added for the bound
        // to land after today rather than at the start of the current year.
        if (nextQMonth == Calendar.JANUARY) {
          calendar.add(Calendar.YEAR, 1);
        }
        firstPartitionDateLimit = calendar.getTime();
        break;
      case YEARLY:
        // Adds a year and then moves to January 1, giving the start of next year.
        Date nextYear = DateUtil.addYears(today, 1);
        calendar = Calendar.getInstance();
        calendar.setTime(nextYear);
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        firstPartitionDateLimit = calendar.getTime();
        break;
      default:
        throw new IllegalStateException("Unknown date interval partitioning length: " + oraTablePartitioningSettings.getInterval());
    }
    return firstPartitionDateLimit;
  }

  @Override
  protected String getDropColumnClause(String columnName) {
    // SET UNUSED hides the column without rewriting the table. Its storage is reclaimed later by
    // ALTER TABLE ... DROP UNUSED COLUMNS, which getDropUnusedColumnsSQL builds.
    boolean deferDropCols = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().isDeferDropColumns();
    return (deferDropCols ? " SET UNUSED" : " DROP") + " COLUMN " + columnName;
  }

  @Override
  public List<String> getDropColumnsSQL(String tableName, List<String> columnNames) {
    // A single column goes through the base class path. Several columns are combined into one
    // statement, e.g. "ALTER TABLE T SET UNUSED (A, B)" or "ALTER TABLE T DROP (A, B)".
    if (columnNames.size() == 1) {
      return getDropColumnSQL(tableName, columnNames.get(0));
    }
    StringBuilder sb = new StringBuilder();
    boolean markUnused = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().isDeferDropColumns();
    sb.append("ALTER TABLE ").append(tableName).append( markUnused ? " SET UNUSED" : " DROP").append(" (");
    sb.append(StringUtil.join(", ", columnNames));
    sb.append(")");
    return Collections.singletonList(sb.toString());
  }

  @Override
  public List<String> getAlterColumnNullabilitySQL(List<DBColumn> dbColumns) {
    // The parallel degree comes from the active upgrader context, so this overload requires one to
    // be active.
    int dop = UpgraderContext.getActiveContext().getDegreeOfParallelismForDDL();
    return getAlterColumnNullabilitySQL(dbColumns, dop);
  }

  /**
   * With degree 1 all changes go into a single statement. Any other degree splits the work so that
   * NOT NULL checks can be validated in parallel. Package-visible so the degree can be passed
   * directly.
   */
  List<String> getAlterColumnNullabilitySQL(List<DBColumn> dbColumns, int dop) {
    List<String> sqls = new ArrayList<>();
    if (dop == 1) {
      sqls.add(getAlterColumnNullabilitySingleSQL(dbColumns));
    } else {
      // 1. Any NULL ones (parallel)
      String tableName = dbColumns.get(0).getTable().getName();
      // Columns becoming nullable need no data check, so they are grouped into one ordinary MODIFY
      // statement.
      List<DBColumn> nullableColumns = dbColumns.stream().filter(DBColumn::isNullableInDatabase).collect(Collectors.toList());
      if (!nullableColumns.isEmpty()) {
        sqls.add(getAlterColumnNullabilitySingleSQL(nullableColumns));
      }
      // 2. Any NOT NULL ones (parallel with not valid, and then re-validated)
      if (dbColumns.size() - nullableColumns.size() > 0) {
        sqls.add(getAlterTableDegreeSQL(tableName, dop));
        sqls.add(getAlterSessionParallelDdlSQL(dop));
        // Constraint names are NN_, a second-resolution timestamp, and the running counter, so
        // names stay distinct across runs and across columns within one run.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String constraintPrefix = NOT_NULL_CONSTRAINT_PREFIX + "_"
            + dateFormat.format(PLDependencies.getSystemClock().getDateTime()) + "_";
        dbColumns.stream()
            .filter(dbColumn -> !dbColumn.isNullableInDatabase())
            .forEach(dbColumn -> {
              String constraintName = constraintPrefix + (_numNNColumnsSoFar++);
              sqls.add("ALTER TABLE " + tableName + " MODIFY " + dbColumn.getName() + " CONSTRAINT "
                  + constraintName + " NOT NULL ENABLE NOVALIDATE");   // Parallel DDL if degree > 1
              sqls.add("ALTER TABLE " + tableName + " MODIFY CONSTRAINT " + constraintName
                    + " VALIDATE"); // Parallel DDL if degree > 1
            });
        sqls.add(getAlterSessionParallelDdlSQL(1));
        sqls.add(getAlterSessionParallelDdlSQL(1));
        sqls.add(getAlterTableDegreeSQL(tableName, 1));
      }
    }
    return sqls;
  }

  // Builds a single ALTER TABLE ... MODIFY statement setting the nullability of all the given columns.
  String getAlterColumnNullabilitySingleSQL(List<DBColumn> dbColumns) {
    // Example: nullable A and non-nullable B on T give "ALTER TABLE T MODIFY ( A NULL, B NOT
    // NULL)". The table name is taken from the first column.
    StringBuilder sb = new StringBuilder();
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
    return sb.toString();
  }

  @Override
  public String[] createAlterColumnSql(String tableName, DBColumn column, String columnName, IDataType columnType, Boolean nullOk) {
    // At least one of type or nullability must be supplied. Type only gives "ALTER TABLE T MODIFY
    // (C <type>)", nullOk false only gives "ALTER TABLE T MODIFY (C NOT NULL)", and both give the
    // type followed by the null clause.
    assert columnType != null || nullOk != null;
    StringBuilder buffer = new StringBuilder();
    buffer.append("ALTER TABLE ").append(tableName).append(" MODIFY (").append(columnName);
    if (columnType != null) {
      buffer.append(" ").append(DatabaseDependencies.getDatabase().getDBSupport().getSQLType(columnType));
    }
    if (nullOk != null) {
      buffer.append(nullOk ? " NULL" : " NOT NULL");
    }
    buffer.append(")");
    return new String[]{buffer.toString()};
  }

  @Override
  public List<String> getAlterColumnTypeSQL(List<DBColumn> dbColumns) {
    // All columns are changed in one MODIFY statement on the first column's table, each mapped to
    // its SQL type by the database support object.
    StringBuilder sb = new StringBuilder();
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
  protected String constructCreateColumnSQL(DBColumn dbColumn, StringBuilder defaultClause, String columnNullString) {
    // Produces "name type default" followed by the null string. Identity columns additionally get
    // the GENERATED BY DEFAULT AS IDENTITY clause before it. When callers pass
    // getColumnNullString's result, identity columns end in " NOT NULL ".
    return dbColumn.getName() + ' ' + DatabaseDependencies.getDatabase().getDBSupport().getSQLType(dbColumn.getDataType()) + defaultClause.toString()
        + (dbColumn.isIdentity() ? getIdentityString(columnNullString) : columnNullString);
  }

  private String getIdentityString(String columnNullString) {
    return " GENERATED BY DEFAULT AS IDENTITY " + columnNullString;
  }

  /**
   * Returns the string that indicates if the column is nullable (allows nulls) in the database or not.
   * Identity columns are always NOT NULL.
   *
   * @param dbColumn The column.
   * @return a string that indicates if the column is nullable or not.
   */
  @Override
  protected String getColumnNullString(DBColumn dbColumn) {
    if (dbColumn.isIdentity()) {
      return " NOT NULL ";
    }
    return super.getColumnNullString(dbColumn);
  }

  @Override
  public void dropIndex(String tableName, ColumnBasedIndexSchema index) {
    // Only the first key column decides whether the index is spatial. In that case its geometry
    // metadata row is removed before the base class drops the index.
    GWJdbcType jdbcType = GWJdbcType.valueOf(index.getKeyColumns()[0].getColumnSchema().getJdbcType());
    if (jdbcType.isSpatial()) {
      String columnName = index.getKeyColumnNames()[0];
      deregisterSpatialColumn(tableName, columnName);
    }
    super.dropIndex(tableName, index);
  }

  public void deregisterSpatialColumn(String tableName, String columnName) {
    // Names are uppercased to match the uppercase identifiers Oracle stores for unquoted names.
    // The assertion expects exactly one row to be deleted; with assertions off, any count passes
    // silently.
    String deregisterSQL = "DELETE FROM USER_SDO_GEOM_METADATA WHERE TABLE_NAME = '" + tableName.toUpperCase() + "' AND COLUMN_NAME = '" + columnName.toUpperCase() + "'";
    int numRows = DatabaseDependencies.getDatabaseAccessor().update(deregisterSQL);
    assert numRows == 1 : "Expected to delete one entry, but deleted: " + numRows;
  }

  @Override
  public void createColumnBasedSpatialIndex(AbstractTable table, String columnName, String indexName, GWJdbcType jdbcType) {
    String tableName = table.getName();
    registerSpatialColumn(tableName, columnName);

    String layerGtype;
    // Any type other than SPATIAL_POINT is treated as a polygon layer; the assertion is the only
    // check on that.
    if (jdbcType == GWJdbcType.SPATIAL_POINT) {
      layerGtype = "POINT";
    } else {
      assert jdbcType == GWJdbcType.SPATIAL_POLYGON;
      layerGtype = "MULTIPOLYGON";
    }

    assert !(table instanceof DBStagingTable) : "spatial columns are not loadable";

    // The index dataspace is resolved as for a single ascending column.
    String tablespace = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getDataspaceConfig()
        .getIndexDataspace(table, new String[]{columnName}, new boolean[]{true});

    // The index tablespace is passed in the spatial index PARAMETERS
    String createIndexSQL = "CREATE INDEX " + indexName + " ON " + tableName + "(" + columnName + ") " +
        "INDEXTYPE IS MDSYS.SPATIAL_INDEX " +
        "PARAMETERS('layer_gtype=" + layerGtype + " tablespace=" + tablespace + "') " + getIndexParallelString();
    DatabaseDependencies.getDatabaseAccessor().update(createIndexSQL);
  }

  private String getIndexParallelString() {
    // A configured degree of 0 gives plain "PARALLEL", leaving Oracle to choose; any other value n
    // gives "PARALLEL (DEGREE n)". The result is never empty.
    int configParallel = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getDegreeOfParallelismForDDL();
    String returnParallelStr = "PARALLEL";
    if (configParallel != 0) {
      returnParallelStr += " (DEGREE " + configParallel + ")";
    }

    return returnParallelStr;

  }

  public void registerSpatialColumn(String tableName, String columnName) {
    // Inserts one USER_SDO_GEOM_METADATA row describing a two-dimensional longitude/latitude
    // extent, with the SRID appended from OracleSupport's constant. The insert runs immediately.
    String registerSQL = "INSERT INTO user_sdo_geom_metadata (TABLE_NAME, COLUMN_NAME, DIMINFO, SRID) VALUES " +
        "('" + tableName + "', " +
        "'" + columnName + "',  " +
        "SDO_DIM_ARRAY(" +
        "SDO_DIM_ELEMENT('longitude', -180.000, 180.000, 0.05), " +   // min 180 deg West, max 180 deg East, tolerance 0.05
        "SDO_DIM_ELEMENT('latitude', -90.000, 90.000, 0.05)), ";  // min 90 deg South, max 90 deg North, tolerance 0.05
    registerSQL += Integer.toString(OracleSupport.DEFAULT_WGS84_SRID_EPSG_4326) + ")";        // spatial reference 4326
    DatabaseDependencies.getDatabaseAccessor().update(registerSQL);
  }

  @Override
  public String getCreateColumnBasedIndexSQL(AbstractTable abstractTable, String tableName, boolean unique, String indexName, String[] columnNames, boolean[] columnSortAscending, boolean[] columnNullableInDatabases, boolean recreateIndex, boolean createOnline) {
    // The core text holds CREATE [UNIQUE] INDEX and the column list; the ')' appended below closes
    // that list. Then follow partitioning and tablespace, optional NOLOGGING, the PARALLEL clause,
    // and any COMPRESS/ONLINE options.
    StringBuilder sql = getCoreCreateColumnBasedIndexSQL(tableName, unique, indexName, columnNames, columnSortAscending);

    DataspaceConfig dataspaceConfig = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getDataspaceConfig();
    String indexDataspace = dataspaceConfig.getIndexDataspace(abstractTable, columnNames, columnSortAscending);

    sql.append(')').append(getIndexTablespaceAndPartitioningClauses(indexDataspace, tableName, columnNames));

    if (DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().isAllowUnloggedOperations()) {
      sql.append(" NOLOGGING");
    }

    sql.append(" ").append(getIndexParallelString());
    sql.append(getAdditionalCreateIndexDDLOptionsSQL(unique, false, tableName, indexName, columnNames, columnSortAscending, createOnline));
    return sql.toString();
  }

  @Override
  public String getAlterIndexLoggingAndParallelStatement(DBColumnBasedIndex index, boolean enableLogging) {
    return getAlterIndexLoggingAndParallelStatement(index.getName(), enableLogging, index.isSpatial());
  }

  @Override
  public String getAlterIndexLoggingAndParallelStatement(DBPrimaryKey pk, boolean enableLogging) {
    return getAlterIndexLoggingAndParallelStatement(pk.getIndexName(),enableLogging, false);
  }

  /**
   * @param indexName      Index name
   * @param enableLogging  Enable logging
   * @return ALTER INDEX statement
   */
  private String getAlterIndexLoggingAndParallelStatement(String indexName, boolean enableLogging, boolean isSpatial) {
    // Restores settings after creation. When unlogged operations are allowed and the index is not
    // spatial, it yields "ALTER INDEX I NOPARALLEL LOGGING" or "... NOLOGGING"; spatial indexes
    // skip the logging change.
    if (((OracleSupport)DatabaseDependencies.getDatabase().getDBSupport()).isAllowUnloggedOperations() && !isSpatial) {
      return "ALTER INDEX " + indexName
        + (!getIndexParallelString().isEmpty() ? " NOPARALLEL " : " ") + (enableLogging ? "" : "NO") + "LOGGING";
    } else {
      // getIndexParallelString never returns an empty string, so this yields "ALTER INDEX I
      // NOPARALLEL", resetting the degree used at creation.
      return !getIndexParallelString().isEmpty() ? "ALTER INDEX " + indexName + " NOPARALLEL " : null;
    }
  }

  @Override
  protected String getIndexTablespaceAndPartitioningClauses(String indexTablespace, String tableName, String[] columnNames) {
    StringBuilder sql = new StringBuilder();
    OraIndexPartitioningSettings oraIndexPartitioningSettings =
            DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getOraDdlSettings()
                    .getOraIndexPartitioningSettings(tableName, columnNames);
    // With no partitioning settings only the TABLESPACE clause is produced. LOCAL makes the index
    // follow the table's partitions, while HASH and RANGE build global partitioning.
    if (oraIndexPartitioningSettings != null) {
      switch (oraIndexPartitioningSettings.getOracleIndexPartitioningType()) {
        case LOCAL:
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
          // Example: column A with range definitions ["100", "MAXVALUE"] gives " GLOBAL PARTITION
          // BY RANGE (A) (PARTITION VALUES LESS THAN (100), PARTITION VALUES LESS THAN
          // (MAXVALUE))".
          sql.append(" GLOBAL PARTITION BY RANGE (")
              .append(oraIndexPartitioningSettings.getRangePartitionColumns())
              .append(") (");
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

    sql.append(" TABLESPACE ").append(indexTablespace).append(" ");
    return sql.toString();
  }

  @Override
  public String getAdditionalCreateIndexDDLOptionsSQL(boolean unique, boolean uniqueWithNulls, String tableName, String indexName, String[] keyColumns, boolean[] columnSortAscending, boolean createOnline) {
    String additionalOptions = "";

    // COMPRESS is added only when configured and the index is not a single-column unique one. A
    // unique index on (A) gets none, while a unique index on (A, B) or a non-unique index on (A)
    // does.
    if (DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getOraDdlSettings()
        .isIndexCompressed(tableName, keyColumns, columnSortAscending) && (!unique || keyColumns.length != 1)) {
      additionalOptions += " COMPRESS";
    }
    if(createOnline) {
      additionalOptions += " ONLINE";
    }
    return additionalOptions;
  }

  @Override
  public String[] getCreateJavaSourceSQL(String className, String classSource) {
    // The second statement ends the Java session state in the database session, so the replaced
    // class is loaded afresh. The info message is logged when the SQL is built, not when it runs.
    String[] sqls = new String[2];
    // The class name is double-quoted so Oracle keeps its case.
    sqls[0] = "CREATE OR REPLACE AND RESOLVE JAVA SOURCE NAMED \"" + className + "\" as " + classSource;
    sqls[1] = "SELECT DBMS_JAVA.ENDSESSION_AND_RELATED_STATE FROM DUAL";
    PLLoggerCategory.SERVER_DATABASE.info("Issuing 'select dbms_java.endsession_and_related_state'");
    return sqls;
  }

  @Override
  public String getDropJavaSourceSQL(String className) {
    return "DROP JAVA SOURCE \"" + className + "\"";
  }

  @Override
  public String getCreateFunctionSQL(String functionName, String functionSource) {
    // Unlike the operator statement, the function statement gets a trailing semicolon after the
    // source.
    return "CREATE OR REPLACE FUNCTION " + functionName + " " + functionSource + ";";
  }

  @Override
  public String getCreateOperatorSQL(String operatorName, String operatorSource) {
    return "CREATE OR REPLACE OPERATOR " + operatorName + " " + operatorSource;
  }

  @Override
  public String getDropFunctionSQL(String functionName) {
    return "DROP FUNCTION " + functionName;
  }

  @Override
  public String getDropOperatorSQL(String operatorName) {
    return "DROP OPERATOR " + operatorName;
  }



  @Override
  public String getCreateSequenceSQL(String sequenceName) {
    return "CREATE SEQUENCE " + sequenceName;
  }

  @Override
  public String getDropSequenceSQL(String sequenceName) {
    return "DROP SEQUENCE " + sequenceName.toUpperCase();
  }

  @Override
  public String getRenameIndexSQL(String tableName, String oldIndexName, String newIndexName) {
    return "ALTER INDEX " + oldIndexName + " RENAME TO " + newIndexName;
  }

  @Override
  public String[] getDropAllForeignKeysSQL(String tableName) {
    // Staging, type-list and shadow tables are recognised by name prefix and get null, meaning no
    // statements. For other tables the constraints are looked up at once.
    if (!tableName.startsWith(SchemaConstants.getConstants().getStagingTablePrefixWith_()) &&
        !tableName.startsWith(SchemaConstants.getConstants().getTypeListTablePrefixWith_()) &&
        !tableName.startsWith(SchemaConstants.getConstants().getShadowTablePrefixWith_())) {
      String sql = "SELECT CONSTRAINT_NAME FROM USER_CONSTRAINTS WHERE TABLE_NAME = ? AND CONSTRAINT_TYPE = ?";
      List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
      // USER_CONSTRAINTS holds uppercase names, and type 'R' selects referential constraints. One
      // DROP statement is built per row, giving an empty array when the table has none.
      pairs.add(new ADTValuePair(PLDataTypes.shorttext(), tableName.toUpperCase()));
      pairs.add(new ADTValuePair(PLDataTypes.shorttext(), "R"));  // Foreign Key constraints only
      PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(sql, pairs, 0);

      List<Object[]> results = DatabaseDependencies.getDatabaseAccessor().read(new GWJdbcType[]{GWJdbcType.VARCHAR}, pssh);
      String[] sqls = new String[results.size()];
      for (int index = 0; index < results.size(); index++) {
        Object[] values = results.get(index);
        String fkName = (String) values[0];
        sqls[index] = getDropForeignKeyByFKNameSQL(tableName, fkName);
      }
      return sqls;
    }
    return null;
  }

  @Override
  public String getDropUnusedColumnsSQL(String tableName) {
    return "ALTER TABLE " + tableName.toUpperCase() + " DROP UNUSED COLUMNS";
  }

  /**
   * @param degree             0 = default, 1 = no parallel, 2+ = that specific degree
   * @param dbForeignKey       The foreign key
   */
  public List<String> getOracleParallelDdlForForeignKeySQL(int degree, DBForeignKey dbForeignKey) {
    // Example with degree 4: "ALTER TABLE T PARALLEL 4", then "ALTER INDEX I PARALLEL 4" for the
    // FK's supporting index and the primary key index when each exists, and finally "ALTER SESSION
    // FORCE PARALLEL DDL PARALLEL 4".
    assert degree >= 0;
    List<String> sqls = new ArrayList<>();
    AbstractDBTable table = dbForeignKey.getTable();
    sqls.add(getAlterTableDegreeSQL(table.getName(), degree));
    DBColumnBasedIndex dbIndex = getIndexForFKEnablingConstraint(table, dbForeignKey );
    if (dbIndex != null) {
      sqls.add(getAlterIndexParallelSQL(dbIndex.getName(), degree));
    }
    DBPrimaryKey primaryKey = dbForeignKey.getPrimaryKey();
    if (primaryKey != null) {
      sqls.add(getAlterIndexParallelSQL(primaryKey.getIndexName(), degree));
    }
    sqls.add(getAlterSessionParallelDdlSQL(degree));
    return sqls;
  }

  /**
   * @param indexName          Index name
   * @param degree             0 = default, 1 = no parallel, 2+ = that specific degree
   */
  public String getAlterIndexParallelSQL(String indexName, int degree) {
    // Degree 1 gives "ALTER INDEX I NOPARALLEL", 0 gives "ALTER INDEX I PARALLEL " with no number,
    // and 6 gives "ALTER INDEX I PARALLEL 6".
    return "ALTER INDEX " + indexName + (degree == 1 ? " NOPARALLEL" :
        (" PARALLEL " + (degree != 0 ? degree : "")));
  }

  /**
   * @param degree             0 = default, 1 = no parallel, 2+ = that specific degree
   */
  private String getAlterSessionParallelDdlSQL(int degree) {
    // Degree 1 leaves parallel DDL enabled but unforced, degree 0 forces it at the default degree,
    // and any larger value forces it at that degree.
    assert degree >= 0;
    String sql = "ALTER SESSION";
    if (degree == 1) {
      sql += " ENABLE PARALLEL DDL";
    } else {
      sql += " FORCE PARALLEL DDL";
      if (degree != 0) {
        sql += " PARALLEL " + Integer.toString(degree);
      }
    }
    return sql;
  }

  /**
   * @param degree             0 = default, 1 = no parallel, 2+ = that specific degree
   */
  public String getAlterSessionParallelDmlSQL(int degree) {
    // Unlike the DDL variant, degree 1 here disables parallel DML entirely instead of just leaving
    // it enabled.
    assert degree >= 0;
    String sql = "ALTER SESSION";
    if (degree == 1) {
      sql += " DISABLE PARALLEL DML";
    } else {
      sql += " FORCE PARALLEL DML";
      if (degree != 0) {
        sql += " PARALLEL " + Integer.toString(degree);
      }
    }
    return sql;
  }

  @Override
  public String getAlterTableDegreeSQL(String tableName, int degree) {
    String sql = "ALTER TABLE " + tableName;
    if (degree == 1) {
      sql += " NOPARALLEL";
    } else {
      sql += " PARALLEL";
      if (degree != 0) {
        sql += " " + Integer.toString(degree);
      }
    }
    return sql;
  }

  @Override
  public List<String> disableFKConstraintsSQL(DBTable table) {
    String tableName = table.getName();
    LoaderTableSettings lts = DatabaseDependencies.getDatabaseConfiguration().getLoaderConfiguration().getLoaderForTable(table.getName());
    // The loader's FK-enable degree decides both this and enableFKConstraintsSQL. At degree 1 both
    // return null, so constraints stay enabled throughout loading.
    Integer dop = lts.getDegreeOfParallelismForFKEnable();
    if (dop == 1) {
      return null; //No parallel DDL -> no constraint enabling parallelism
    }
    List<String> sqls = new ArrayList<>();
    for (DBForeignKey fk : table.getAllConstraintBackedForeignKeys()) {
      sqls.add("ALTER TABLE " + tableName + " DISABLE CONSTRAINT " + OracleCatalogSupport.getOracleForeignKeyConstraintName(fk));
    }
    return sqls;
  }

  @Override
  public List<String> enableFKConstraintsSQL(DBTable table) {
    LoaderTableSettings loaderTableSettings = DatabaseDependencies.getDatabaseConfiguration().getLoaderConfiguration().getLoaderForTable(table.getName());
    Integer degreeOfParallelism =  loaderTableSettings.getDegreeOfParallelismForFKEnable();
    if (degreeOfParallelism  == 1) {
      return null; //No parallel DDL -> no constraint enabling parallelism
    }
    List<String> sqls = new ArrayList<>();
    for (DBForeignKey fk : table.getAllConstraintBackedForeignKeys()) {
      String constraintName = OracleCatalogSupport.getOracleForeignKeyConstraintName(fk);
      DBColumnBasedIndex dbIndex = getIndexForFKEnablingConstraint(table, fk);
      String indexName = dbIndex != null ? dbIndex.getName() : null;
      // Without a usable index, the parallel degree is set on the table itself instead.
      String indexOrTable = dbIndex != null ? "INDEX " + indexName : "TABLE " + table.getName();
      sqls.add("ALTER TABLE " + table.getName() + " ENABLE NOVALIDATE CONSTRAINT " + constraintName);   // Parallel DDL if degree > 1
      // Degree 0 leaves the number empty, giving "PARALLEL " so Oracle picks the degree.
      sqls.add("ALTER " + indexOrTable + " PARALLEL " + (degreeOfParallelism != 0  ? degreeOfParallelism : ""));
      sqls.add("ALTER SESSION FORCE PARALLEL DDL PARALLEL " + (degreeOfParallelism != 0  ? degreeOfParallelism : ""));
      sqls.add("ALTER TABLE " + table.getName() + " MODIFY CONSTRAINT " + constraintName + " VALIDATE"); // Parallel DDL if degree > 1
      sqls.add("ALTER " + indexOrTable + " NOPARALLEL");
      sqls.add("ALTER SESSION ENABLE PARALLEL DDL");
    }
    return sqls;
  }

  /**
   * Picks the existing index with the fewest columns whose leading column is the foreign key's
   * referencing column.
   * @return The index for the FK enablement process to use, or null if no index was found.
   */
  protected DBColumnBasedIndex getIndexForFKEnablingConstraint(AbstractDBTable table, DBForeignKey fk) {
    Integer minColsFound = Integer.MAX_VALUE;
    DBColumnBasedIndex choice = null;
    String referencingColName = fk.getReferencingColumn().getName();
    OracleCatalogSupport oracleCatalogSupport = (OracleCatalogSupport) (DatabaseDependencies.getDatabase().getDBCatalogSupport());
    // Example: indexes (FK_COL, B), (FK_COL) and (B, FK_COL) yield (FK_COL), because it has the
    // fewest columns. (B, FK_COL) never qualifies, since only the leading column is compared,
    // ignoring case.
    for (DBColumnBasedIndex index : table.getColumnBasedIndexes()) {
      DBColumn[] columns = index.getDBColumns();
      // The strict less-than keeps the first index found among those with equal column counts.
      // Indexes absent from the database catalog are skipped.
      if (    columns[0].getName().equalsIgnoreCase(referencingColName)
           && columns.length < minColsFound
           && oracleCatalogSupport.isIndexExists(index.getName())) {
        minColsFound = columns.length;
        choice = index;
      }
    }
    return choice;
  }
}
