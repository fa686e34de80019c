package com.elnovio.pl.system.database.support;

import com.google.common.annotations.VisibleForTesting;
import com.elnovio.commons.collections.NameValuePair;
import com.elnovio.commons.metadata.schema.dm2.ForceIndexNode;
import com.elnovio.commons.util.Nameable;
import com.elnovio.commons.util.NameableComparator;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.DBValidationCheck;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.ResultSetHandler;
import com.elnovio.pl.system.database.config.OraDdlSettings;
import com.elnovio.pl.system.database.config.OraIndexPartitioningSettings;
import com.elnovio.pl.system.database.config.UpgraderConfiguration;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.ColumnBasedIndexSchema;
import com.elnovio.pl.system.database.datamodel.ColumnSchema;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBForeignKey;
import com.elnovio.pl.system.database.datamodel.DBPrimaryKey;
import com.elnovio.pl.system.database.datamodel.DBProcType;
import com.elnovio.pl.system.database.datamodel.DBStoredProcedure;
import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.database.datamodel.MaterializedViewSchema;
import com.elnovio.pl.system.database.datamodel.OraLobColumn;
import com.elnovio.pl.system.database.datamodel.OraNonGWSchemaStatsColumn;
import com.elnovio.pl.system.database.datamodel.PreparedSelectByADTValuePairListHandler;
import com.elnovio.pl.system.database.datamodel.PreparedSelectFirstRowByADTValuePairListHandler;
import com.elnovio.pl.system.database.datamodel.PrimaryKeyConstraintSchema;
import com.elnovio.pl.system.database.datamodel.RIConstraintSchema;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.datamodel.StoredProcedureSchema;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.datamodel.upgrade.MaterializedViewNVPairSchema;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSCounters;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationContextBase;
import com.elnovio.pl.system.database.dbstatistics.DBStatisticsTableWrapper;
import com.elnovio.pl.system.database.directaccess.DictionaryQueryBuilder;
import com.elnovio.pl.system.database.directaccess.DictionaryQueryRow;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleDBMSCounters;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.database.sqlhandler.PreparedSelectStatementHandler;
import com.elnovio.pl.system.database.support.orastatsreport.IOracleStatisticsReportTableBuilder;
import com.elnovio.pl.system.database.upgrade.step.CreateStoredProcedureStep;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.server.Version;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;

import gw.api.database.Histogram;
import gw.api.database.IndexStatistics;
import gw.api.database.StepStatistics;
import gw.api.database.TablePartitionStatistics;
import gw.api.database.TableStatistics;
import gw.api.database.WebDBColumn;
import gw.api.database.WebDBTable;
import gw.api.locale.DisplayKey;
import gw.api.system.PLLoggerCategory;
import gw.datatype.GWJdbcType;
import gw.internal.xml.util.LocklessLazyVar;
import gw.pl.util.ArgCheck;
import gw.pl.util.Assert;
import gw.pl.util.GWRunnable;
import gw.pl.util.StringUtil;
import gw.util.CiHashMap;
import gw.util.Pair;
import gw.util.fingerprint.FP64;

import java.math.BigDecimal;
import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Provides access to Oracle specific catalog operations.
 */
@SuppressWarnings({"DollarSign"})
public class OracleCatalogSupport extends DBCatalogSupport {
  /**
   * Partition Column
   */
  public static final String PARTITION_COLUMN = "Partition Column";
  
  /**
   * Partition Count
   */
  public static final String PARTITION_COUNT = "Partition Count";
  
  /**
   * Interval
   */
  public static final String INTERVAL_FUNCTION = "Interval";
 
  /**
   * Locality
   */
  public static final String PARTITIONING_LOCALITY = "Locality";
 
  /**
   * Prefix for sequences created by Oracle locator for spatial
   * Domain indexes
   */
  public static final String SEQUENCE_CREATED_BY_SPATIAL_INDEX_NAME_PREFIX = "MDRS_";

  /**
   * Prefix for sequences created by identity columns
   */
  public static final String SEQUENCE_CREATED_BY_TABLE_IDENTITY_NAME_PREFIX = "ISEQ$$_";

  /**
   * Prefixes that uniquely identify a table created, update and dropped by oracle locator for spatial
   * Domain indexes
   */
  public static final String TABLE_CREATED_BY_SPATIAL_INDEX_NAME_PREFIX = "MDRT_";
  public static final String TABLE_CREATED_BY_SPATIAL_INDEX_GATHER_STATS_NAME_PREFIX = "MDXT_";

  // Limit reported through getMaxIndexNameLength for index names built elsewhere.
  private static final int MAX_INDEX_NAME_LENGTH = 30;

  // Name of the PL/SQL function that addRecreateFunctionsSteps creates and
  // getStoredProcedureSchemaObjects reports. The histogram step queries in getHistogramSteps call
  // it as HEXSTR, so it must exist in the schema before those queries run.
  private static final String HEXSTR_FUNCTION_NAME = "hexstr";
  // Parameter list and body of the hexstr function, which are placed after its name in the create
  // SQL. The function formats P_NUMBER as hexadecimal with TO_CHAR and a mask of fifty x digits.
  // It then walks that text two hex digits at a time, turning each pair into one character with
  // CHR, until the text is used up. If any step raises VALUE_ERROR, the function returns the input
  // number instead.
  private static final String SQL_FOR_hexstr = "( P_NUMBER IN NUMBER ) RETURN VARCHAR2 AS   L_STR LONG := TO_CHAR(P_NUMBER,'FM'||RPAD('x',50,'x'));  L_RETURN VARCHAR2(4000);" +
                                               "BEGIN   WHILE ( L_STR IS NOT NULL )  LOOP    L_RETURN := L_RETURN || CHR(TO_NUMBER(SUBSTR(L_STR,1,2),'xx'));    L_STR := SUBSTR( L_STR, 3 );  END LOOP;" +
                                               "  RETURN L_RETURN;  EXCEPTION     WHEN VALUE_ERROR THEN     RETURN P_NUMBER; END";

  // Tolerance shared by both dimension elements of SPATIAL_DIM_INFO; it is text because it is
  // concatenated straight into SQL.
  public static final String TOLERANCE = "0.05";
  // Dimension array literal for spatial metadata: a longitude axis from -180 to 180 and a latitude
  // axis from -90 to 90, each with TOLERANCE, ready to paste into SQL as it is.
  public static final String SPATIAL_DIM_INFO = "SDO_DIM_ARRAY(SDO_DIM_ELEMENT('longitude', -180.000, 180.000, " + TOLERANCE + "), SDO_DIM_ELEMENT('latitude', -90.000, 90.000, " + TOLERANCE + "))";

  // Counts USER_TABLES rows for the upper-cased name, since the dictionary stores unquoted
  // identifiers in upper case, and lets foundMatch judge that count. A table created with a quoted
  // mixed-case name is therefore not found.
  @Override
  public boolean tableExists(final String tableName) {
    String sql = "SELECT COUNT(*) FROM USER_TABLES WHERE TABLE_NAME = ?";
    return foundMatch(new PreparedSelectByADTValuePairListHandler(sql, Collections.singletonList(new ADTValuePair(PLDataTypes.varchar(50), tableName.toUpperCase())), 0));
  }

  // Produces five columns per table, in table name order: the lower-cased name, its tablespace,
  // its compression setting, a constant 0, and the tablespace of one LOB segment. A partitioned
  // table has no tablespace or compression of its own in USER_TABLES, so both fall back to the
  // first row found in USER_TAB_PARTITIONS; with ROWNUM = 1 and no ordering, one arbitrary
  // partition speaks for all. Tables whose names start with
  // TABLE_CREATED_BY_SPATIAL_INDEX_NAME_PREFIX are left out.
  @Override
  protected String getTableSchemaSQL() {
    return "SELECT   LOWER(UT.TABLE_NAME),          " +
            "COALESCE(UT.TABLESPACE_NAME,          " +
            "(SELECT UTP.TABLESPACE_NAME          FROM    USER_TAB_PARTITIONS UTP          WHERE   UT.TABLE_NAME = UTP.TABLE_NAME          AND     ROWNUM = 1          )) TABLESPACE,          " +
            "CASE UT.COMPRESSION             WHEN 'DISABLED' THEN 'NONE'             WHEN 'ENABLED' THEN UT.COMPRESS_FOR               ELSE (SELECT CASE                              WHEN UTP.COMPRESSION = 'ENABLED'                              THEN UTP.COMPRESS_FOR                              ELSE 'NONE'                            END                     FROM    USER_TAB_PARTITIONS UTP                     WHERE   UT.TABLE_NAME = UTP.TABLE_NAME                     AND     ROWNUM = 1                    )          END COMPRESSION,          0,          (SELECT UL.TABLESPACE_NAMe          FROM    USER_LOBS UL          WHERE   UT.TABLE_NAME = UL.TABLE_NAME          AND     ROWNUM = 1          ) LOB_TABLESPACE " +
            "FROM     USER_TABLES UT " +
            "WHERE    TABLE_NAME NOT LIKE '" + TABLE_CREATED_BY_SPATIAL_INDEX_NAME_PREFIX + "%' " +
            "ORDER BY TABLE_NAME";
  }

  // Same compression rule as getTableSchemaSQL, for one table. DISABLED becomes NONE, and ENABLED
  // gives the COMPRESS_FOR value such as BASIC. Any other value, as for a partitioned table, is
  // taken from one partition, and a partition without compression also gives NONE.
  @Override
  public String getTableCompression(String tableName) {
    String sql = "SELECT CASE UT.COMPRESSION " +
                 "          WHEN 'DISABLED' THEN 'NONE' " +
                 "          WHEN 'ENABLED' THEN UT.COMPRESS_FOR " +
                 "          ELSE (SELECT CASE " +
                 "                         WHEN UTP.COMPRESSION = 'ENABLED' " +
                 "                         THEN UTP.COMPRESS_FOR " +
                 "                         ELSE 'NONE' " +
                 "                       END " +
                 "                FROM    USER_TAB_PARTITIONS UTP " +
                 "                WHERE   UT.TABLE_NAME = UTP.TABLE_NAME " +
                 "                AND     ROWNUM = 1)" +
                 "        END " +
                 "FROM   USER_TABLES UT " +
                 "WHERE  UT.TABLE_NAME =  ?";

    // Assert.check receives null when a value came back and a failure message naming the SQL
    // otherwise, so a null result fails the check instead of being returned.
    String result = DatabaseDependencies.getDatabaseAccessor().selectString(new PreparedSelectFirstRowByADTValuePairListHandler(sql, new ADTValuePair(PLDataTypes.varchar(50), tableName.toUpperCase())));
    Assert.check(result != null ? null : "Expected results for " + sql);
    return result;
  }

  // Reports the tablespace of one LOB segment of the table (ROWNUM = 1, no ordering). A table
  // whose LOB columns sit in different tablespaces reports only one of them.
  @Override
  public String getLobTablespaceForTable(String tableName){
    String sql = "SELECT TABLESPACE_NAME FROM USER_LOBS WHERE ROWNUM = 1 AND TABLE_NAME = ?";

    return DatabaseDependencies.getDatabaseAccessor().selectString(new PreparedSelectFirstRowByADTValuePairListHandler(sql, new ADTValuePair(PLDataTypes.varchar(50), tableName.toUpperCase())));
  }

  // Lists every LOB column in the schema with its table and column name and its SECUREFILE, CACHE
  // and COMPRESSION flags, one OraLobColumn per USER_LOBS row, in the order the dictionary returns
  // them.
  public List<OraLobColumn> getOracleLobColumnsInfo(){
    final List<OraLobColumn> lobColumnList = new ArrayList<OraLobColumn>();
    DatabaseDependencies.getDatabaseAccessor().read(new ResultSetHandler(){
      @Override
      public void readRow(ResultSet rs){
        try{
        lobColumnList.add(new OraLobColumn(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5)));
        }catch(SQLException e){
          //need to wrap in runtime exception as readRow doesn't declare SQLException here
          throw new RuntimeException(e);
        }
      }
    },  "SELECT TABLE_NAME, COLUMN_NAME, SECUREFILE, CACHE, COMPRESSION FROM USER_LOBS");
    return lobColumnList;
  }

  // Each row pairs a lower-cased table name with its count of unused columns, with a null count
  // reported as 0. Only tables listed in USER_UNUSED_COL_TABS, that is tables with columns marked
  // unused, appear at all.
  @Override
  public String getAllTableNamesUnusedColumnCountsSQL(){
    return "SELECT LOWER(TABLE_NAME), CASE WHEN (COUNT IS NULL) THEN 0 ELSE COUNT END FROM USER_UNUSED_COL_TABS";
  }

  // Reads the partitioning details of every partitioned table in one query by joining
  // USER_PART_TABLES to its key columns, and files an unmodifiable detail map under each table
  // name. Names starting with BIN are skipped, which keeps recycle-bin objects (BIN$...) out of
  // the result.
  @Override
  protected Map<String, Map<String, Object>> getPartitioningDetailsByTableName() {
    Map<String, Map<String, Object>> map = new CiHashMap<String, Map<String, Object>>();

    // Result types by position. They must stay in the same order as the SELECT list below and as
    // the puts in the loop.
    GWJdbcType[] types = {GWJdbcType.VARCHAR           /**TABLE_NAME                */,
                          GWJdbcType.VARCHAR           /**COLUMN_NAME               */,
                          GWJdbcType.VARCHAR           /**PARTITIONING_TYPE         */,
                          GWJdbcType.VARCHAR           /**SUBPARTITIONING_TYPE      */,
                          GWJdbcType.INTEGER           /**PARTITION_COUNT           */,
                          GWJdbcType.INTEGER           /**DEF_SUBPARTITION_COUNT    */,
                          GWJdbcType.INTEGER           /**PARTITIONING_KEY_COUNT    */,
                          GWJdbcType.INTEGER           /**SUBPARTITIONING_KEY_COUNT */,
                          GWJdbcType.VARCHAR           /**STATUS                    */,
                          GWJdbcType.INTEGER           /**DEF_PCT_FREE              */,
                          GWJdbcType.INTEGER           /**DEF_PCT_USED              */,
                          GWJdbcType.INTEGER           /**DEF_INI_TRANS             */,
                          GWJdbcType.INTEGER           /**DEF_MAX_TRANS             */,
                          GWJdbcType.VARCHAR           /**DEF_MIN_EXTENTS           */,
                          GWJdbcType.VARCHAR           /**DEF_MAX_EXTENTS           */,
                          GWJdbcType.VARCHAR           /**INTERVAL                  */};

    List<Object[]> results = DatabaseDependencies.getDatabaseAccessor().read(types, "SELECT TABLE_NAME               , \n" +
                                                                "       COLUMN_NAME              , \n" +
                                                                "       PARTITIONING_TYPE        , \n" +
                                                                "       SUBPARTITIONING_TYPE     , \n" +
                                                                "       PARTITION_COUNT          , \n" +
                                                                "       DEF_SUBPARTITION_COUNT   , \n" +
                                                                "       PARTITIONING_KEY_COUNT   , \n" +
                                                                "       SUBPARTITIONING_KEY_COUNT, \n" +
                                                                "       STATUS                   , \n" +
                                                                "       DEF_PCT_FREE             , \n" +
                                                                "       DEF_PCT_USED             , \n" +
                                                                "       DEF_INI_TRANS            , \n" +
                                                                "       DEF_MAX_TRANS            , \n" +
                                                                "       DEF_MIN_EXTENTS          , \n" +
                                                                "       DEF_MAX_EXTENTS          , \n" +
                                                                "       INTERVAL                   \n" +
                                                                "FROM   USER_PART_TABLES UPT,  \n" +
                                                                "       USER_PART_KEY_COLUMNS UPKC  \n" +
                                                                "WHERE  UPT.TABLE_NAME        = UPKC.NAME  \n" +
                                                                "AND    UPKC.OBJECT_TYPE      = 'TABLE'  \n" +
                                                                "AND    UPT.TABLE_NAME NOT LIKE 'BIN%'");
    // A table partitioned on more than one key column returns one row per column. Each put under
    // the same table name replaces the previous one, so only the last row read survives.
    for (Object[] row : results) {
      // The counter walks the row in SELECT order: position 0 is the table name and positions 1 to
      // 15 feed the detail map, fifteen entries in all.
      int i = 0;
      String tableName = (String) row[i++];
      // Insertion order is kept, so iterating the details follows the order of the query columns.
      Map<String, Object> details = new LinkedHashMap<String, Object>(row.length);
      details.put(PARTITION_COLUMN,                         row[i++]);  // col name
      details.put("Partitioning Type",                      row[i++]);  // RANGE | HASH
      details.put("Subpartitioning Type",                   row[i++]);  // RANGE | HASH
      details.put(PARTITION_COUNT,                          row[i++]);  // count
      details.put("Def Subpartition Count",                 row[i++]);  // count
      details.put("Partitioning Key Count",                 row[i++]);  // count
      details.put("Subpartitioning Key Count",              row[i++]);  // count
      details.put("Status",                                 row[i++]);  // ENABLED | DISABLED
      details.put("Def Pct Free",                           row[i++]);
      details.put("Def Pct Used",                           row[i++]);
      details.put("Def Ini Trans",                          row[i++]);
      details.put("Def Max Trans",                          row[i++]);
      details.put("Def Min Extents",                        row[i++]);
      details.put("Def Max Extents",                        row[i++]);
      details.put(INTERVAL_FUNCTION,                        row[i++]); // interval(NNNN);
      map.put(tableName, Collections.unmodifiableMap(details));
    }
    return map;
  }

  // Single-table form of getPartitioningDetailsByTableName. It builds the same fifteen detail
  // entries, but without the table name column, and binds the table as an upper-cased parameter.
  // It returns null, not an empty map, when the table is not partitioned.
  @Override
  protected Map<String, Object> getPartitioningDetails(String tableName) {
    GWJdbcType[] types = {GWJdbcType.VARCHAR           /**COLUMN_NAME               */,
                          GWJdbcType.VARCHAR           /**PARTITIONING_TYPE         */,
                          GWJdbcType.VARCHAR           /**SUBPARTITIONING_TYPE      */,
                          GWJdbcType.INTEGER           /**PARTITION_COUNT           */,
                          GWJdbcType.INTEGER           /**DEF_SUBPARTITION_COUNT    */,
                          GWJdbcType.INTEGER           /**PARTITIONING_KEY_COUNT    */,
                          GWJdbcType.INTEGER           /**SUBPARTITIONING_KEY_COUNT */,
                          GWJdbcType.VARCHAR           /**STATUS                    */,
                          GWJdbcType.INTEGER           /**DEF_PCT_FREE              */,
                          GWJdbcType.INTEGER           /**DEF_PCT_USED              */,
                          GWJdbcType.INTEGER           /**DEF_INI_TRANS             */,
                          GWJdbcType.INTEGER           /**DEF_MAX_TRANS             */,
                          GWJdbcType.VARCHAR           /**DEF_MIN_EXTENTS           */,
                          GWJdbcType.VARCHAR           /**DEF_MAX_EXTENTS           */,
                          GWJdbcType.VARCHAR           /**INTERVAL                  */};


    List<ADTValuePair> pairList = new ArrayList<ADTValuePair>();
    // The name is upper-cased to match how USER_PART_TABLES stores unquoted table names.
    ADTValuePair pair = new ADTValuePair(PLDataTypes.shorttext(), tableName.toUpperCase());
    pairList.add(pair);

    List<Object[]> results = DatabaseDependencies.getDatabaseAccessor().read(types, new PreparedSelectByADTValuePairListHandler("SELECT COLUMN_NAME                             , \n" +
                                                                                                           "       PARTITIONING_TYPE                       , \n" +
                                                                                                           "       SUBPARTITIONING_TYPE                    , \n" +
                                                                                                           "       PARTITION_COUNT                         , \n" +
                                                                                                           "       DEF_SUBPARTITION_COUNT                  , \n" +
                                                                                                           "       PARTITIONING_KEY_COUNT                  , \n" +
                                                                                                           "       SUBPARTITIONING_KEY_COUNT               , \n" +
                                                                                                           "       STATUS                                  , \n" +
                                                                                                           "       DEF_PCT_FREE                            , \n" +
                                                                                                           "       DEF_PCT_USED                            , \n" +
                                                                                                           "       DEF_INI_TRANS                           , \n" +
                                                                                                           "       DEF_MAX_TRANS                           , \n" +
                                                                                                           "       DEF_MIN_EXTENTS                         , \n" +
                                                                                                           "       DEF_MAX_EXTENTS                         , \n" +
                                                                                                           "       INTERVAL                                  \n" +
                                                                                                           "FROM   USER_PART_TABLES UPT, \n" +
                                                                                                           "       USER_PART_KEY_COLUMNS UPKC \n" +
                                                                                                           "WHERE  UPT.TABLE_NAME   = UPKC.NAME \n" +
                                                                                                           "AND    UPKC.OBJECT_TYPE = 'TABLE' \n" +
                                                                                                           "AND    UPT.TABLE_NAME   = ?",
                                                                                                           pairList,
                                                                                                           1));
    // With several partition key columns the query returns several rows; only the first one is
    // turned into the map below.
    if (results == null || results.size() == 0) {
      return null;
    }

    Object[] row = results.get(0);

    Map<String, Object> details = new LinkedHashMap<String, Object>(row.length);
    int i = 0;
    details.put(PARTITION_COLUMN,                        row[i++]); // col name
    details.put("Partitioning Type",                     row[i++]); // RANGE | HASH
    details.put("Subpartitioning Type",                  row[i++]); // RANGE | HASH
    details.put(PARTITION_COUNT,                         row[i++]); // count
    details.put("Def Subpartition Count",                row[i++]); // count
    details.put("Partitioning Key Count",                row[i++]); // count
    details.put("Subpartitioning Key Count",             row[i++]); // count
    details.put("Status",                                row[i++]); // ENABLED | DISABLED
    details.put("Def Pct Free",                          row[i++]);
    details.put("Def Pct Used",                          row[i++]);
    details.put("Def Ini Trans",                         row[i++]);
    details.put("Def Max Trans",                         row[i++]);
    details.put("Def Min Extents",                       row[i++]);
    details.put("Def Max Extents",                       row[i++]);
    details.put(INTERVAL_FUNCTION,                       row[i++]); // interval(NNNN);
    return Collections.unmodifiableMap(details);
  }

  // Builds a map from table name to index name to details for every partitioned index, in one
  // query. Index rows carry Locality (GLOBAL or LOCAL) and Alignment instead of the table-level
  // Status and interval, so these maps have the Locality key that getPartitioningDisplayString
  // requires. Names starting with BIN, the recycle bin, are excluded.
  @Override
  protected Map<String, Map<String, Map<String, Object>>> getIndexPartitioningDetailsByTableAndIndexNames() {
    Map<String, Map<String, Map<String, Object>>> tableMap = new CiHashMap<String, Map<String, Map<String, Object>>>();
    GWJdbcType[] types = {GWJdbcType.VARCHAR           /**TABLE_NAME                */,
                          GWJdbcType.VARCHAR           /**INDEX_NAME                */,
                          GWJdbcType.VARCHAR           /**COLUMN_NAME               */,
                          GWJdbcType.VARCHAR           /**PARTITIONING_TYPE         */,
                          GWJdbcType.VARCHAR           /**SUBPARTITIONING_TYPE      */,
                          GWJdbcType.INTEGER           /**PARTITION_COUNT           */,
                          GWJdbcType.INTEGER           /**DEF_SUBPARTITION_COUNT    */,
                          GWJdbcType.INTEGER           /**PARTITIONING_KEY_COUNT    */,
                          GWJdbcType.INTEGER           /**SUBPARTITIONING_KEY_COUNT */,
                          GWJdbcType.VARCHAR           /**LOCALITY                  */,
                          GWJdbcType.VARCHAR           /**ALIGNMENT                 */,
                          GWJdbcType.INTEGER           /**DEF_PCT_FREE              */,
                          GWJdbcType.INTEGER           /**DEF_INI_TRANS             */,
                          GWJdbcType.INTEGER           /**DEF_MAX_TRANS             */,
                          GWJdbcType.VARCHAR           /**DEF_MIN_EXTENTS           */,
                          GWJdbcType.VARCHAR           /**DEF_MAX_EXTENTS           */};

    List<Object[]> results = DatabaseDependencies.getDatabaseAccessor().read(types, "SELECT TABLE_NAME               ,  \n" +
                                                                "       INDEX_NAME               ,  \n" +
                                                                "       COLUMN_NAME              ,  \n" +
                                                                "       PARTITIONING_TYPE        ,  \n" +
                                                                "       SUBPARTITIONING_TYPE     ,  \n" +
                                                                "       PARTITION_COUNT          ,  \n" +
                                                                "       DEF_SUBPARTITION_COUNT   ,  \n" +
                                                                "       PARTITIONING_KEY_COUNT   ,  \n" +
                                                                "       SUBPARTITIONING_KEY_COUNT,  \n" +
                                                                "       LOCALITY                 ,  \n" +
                                                                "       ALIGNMENT                ,  \n" +
                                                                "       DEF_PCT_FREE             ,  \n" +
                                                                "       DEF_INI_TRANS            ,  \n" +
                                                                "       DEF_MAX_TRANS            ,  \n" +
                                                                "       DEF_MIN_EXTENTS          ,  \n" +
                                                                "       DEF_MAX_EXTENTS  \n" +
                                                                "FROM   USER_PART_INDEXES UPT,  \n" +
                                                                "       USER_PART_KEY_COLUMNS UPKC  \n" +
                                                                "WHERE  TABLE_NAME NOT LIKE 'BIN%'  \n" +
                                                                "AND    UPT.INDEX_NAME    = UPKC.NAME  \n" +
                                                                "AND    UPKC.OBJECT_TYPE  = 'INDEX' \n" +
                                                                "ORDER BY 1, 2");
    // Rows arrive ordered by table and then index, but the lookup does not depend on that order:
    // the inner map for a table is created on its first row and reused for the rest.
    for (Object[] row : results) {
      int i = 0;
      String tableName = (String) row[i++];
      Map<String, Map<String, Object>> indexMap = tableMap.get(tableName);
      if (indexMap == null) {
        indexMap = new CiHashMap<String, Map<String, Object>>();
        tableMap.put(tableName, indexMap);
      }
      String indexName = (String) row[i++];
      // As at table level, a partition key of several columns gives one row per column, and the
      // last row stored under the index name wins.
      Map<String, Object> details = new LinkedHashMap<String, Object>();
      details.put(PARTITION_COLUMN,                         row[i++]); // col name
      details.put("Partitioning Type",                      row[i++]); // RANGE | HASH
      details.put("Subpartitioning Type",                   row[i++]); // RANGE | HASH
      details.put(PARTITION_COUNT,                          row[i++]); // count
      details.put("Def Subpartition Count",                 row[i++]); // count
      details.put("Partitioning Key Count",                 row[i++]); // count
      details.put("Subpartitioning Key Count",              row[i++]); // count
      details.put(PARTITIONING_LOCALITY,                    row[i++]); // GLOBAL | LOCAL
      details.put("Alignment",                              row[i++]); // PREFIXED | NON_PREFIXED | "N/A"(for global)
      details.put("Def Pct Free",                           row[i++]);
      details.put("Def Ini Trans",                          row[i++]);
      details.put("Def Max Trans",                          row[i++]);
      details.put("Def Min Extents",                        row[i++]);
      details.put("Def Max Extents",                        row[i++]);
      indexMap.put(indexName, Collections.unmodifiableMap(details));
    }
    return tableMap;
  }

  // Index partitioning details for one table, keyed by index name. Unlike getPartitioningDetails,
  // no match yields an immutable empty map rather than null, so callers can iterate without a null
  // check.
  @Override
  protected Map<String, Map<String, Object>> getIndexPartitioningDetails(String tableName) {
    GWJdbcType[] types = {GWJdbcType.VARCHAR           /**INDEX_NAME                */,
                          GWJdbcType.VARCHAR           /**COLUMN_NAME               */,
                          GWJdbcType.VARCHAR           /**PARTITIONING_TYPE         */,
                          GWJdbcType.VARCHAR           /**SUBPARTITIONING_TYPE      */,
                          GWJdbcType.INTEGER           /**PARTITION_COUNT           */,
                          GWJdbcType.INTEGER           /**DEF_SUBPARTITION_COUNT    */,
                          GWJdbcType.INTEGER           /**PARTITIONING_KEY_COUNT    */,
                          GWJdbcType.INTEGER           /**SUBPARTITIONING_KEY_COUNT */,
                          GWJdbcType.VARCHAR           /**LOCALITY                  */,
                          GWJdbcType.VARCHAR           /**ALIGNMENT                 */,
                          GWJdbcType.INTEGER           /**DEF_PCT_FREE              */,
                          GWJdbcType.INTEGER           /**DEF_INI_TRANS             */,
                          GWJdbcType.INTEGER           /**DEF_MAX_TRANS             */,
                          GWJdbcType.VARCHAR           /**DEF_MIN_EXTENTS           */,
                          GWJdbcType.VARCHAR           /**DEF_MAX_EXTENTS           */};

    List<ADTValuePair> pairList = new ArrayList<ADTValuePair>();
    ADTValuePair pair = new ADTValuePair(PLDataTypes.shorttext(), tableName.toUpperCase());
    pairList.add(pair);

    List<Object[]> results = DatabaseDependencies.getDatabaseAccessor().read(types, new PreparedSelectByADTValuePairListHandler("SELECT   INDEX_NAME               , \n" +
                                                                                                           "         COLUMN_NAME              , \n" +
                                                                                                           "         PARTITIONING_TYPE        , \n" +
                                                                                                           "         SUBPARTITIONING_TYPE     , \n" +
                                                                                                           "         PARTITION_COUNT          , \n" +
                                                                                                           "         DEF_SUBPARTITION_COUNT   , \n" +
                                                                                                           "         PARTITIONING_KEY_COUNT   , \n" +
                                                                                                           "         SUBPARTITIONING_KEY_COUNT, \n" +
                                                                                                           "         LOCALITY                 , \n" +
                                                                                                           "         ALIGNMENT                , \n" +
                                                                                                           "         DEF_PCT_FREE             , \n" +
                                                                                                           "         DEF_INI_TRANS            , \n" +
                                                                                                           "         DEF_MAX_TRANS            , \n" +
                                                                                                           "         DEF_MIN_EXTENTS          , \n" +
                                                                                                           "         DEF_MAX_EXTENTS \n" +
                                                                                                           "FROM     USER_PART_INDEXES UPT, \n" +
                                                                                                           "         USER_PART_KEY_COLUMNS UPKC \n" +
                                                                                                           "WHERE    UPT.INDEX_NAME   = UPKC.NAME \n" +
                                                                                                           "AND      UPKC.OBJECT_TYPE = 'INDEX' \n" +
                                                                                                           "AND      UPT.TABLE_NAME   = ? \n" +
                                                                                                           "ORDER BY 1",
                                                                                                           pairList,
                                                                                                           1));
    if (results == null || results.size() == 0) {
      return Collections.emptyMap();
    }
    Map<String, Map<String, Object>> map = new CiHashMap<String, Map<String, Object>>();
    for (Object[] row : results) {
      int i = 0;
      String indexName = (String) row[i++];
      Map<String, Object> details = new LinkedHashMap<String, Object>();
      details.put(PARTITION_COLUMN,                         row[i++]); // col name
      details.put("Partitioning Type",                      row[i++]); // RANGE | HASH
      details.put("Subpartitioning Type",                   row[i++]); // RANGE | HASH
      details.put(PARTITION_COUNT,                          row[i++]); // count
      details.put("Def Subpartition Count",                 row[i++]); // count
      details.put("Partitioning Key Count",                 row[i++]); // count
      details.put("Subpartitioning Key Count",              row[i++]); // count
      details.put(PARTITIONING_LOCALITY,                    row[i++]); // GLOBAL | LOCAL
      details.put("Alignment",                              row[i++]); // PREFIXED | NON_PREFIXED | "N/A"(for global)
      details.put("Def Pct Free",                           row[i++]);
      details.put("Def Ini Trans",                          row[i++]);
      details.put("Def Max Trans",                          row[i++]);
      details.put("Def Min Extents",                        row[i++]);
      details.put("Def Max Extents",                        row[i++]);
      map.put(indexName, Collections.unmodifiableMap(details));
    }
    return map;
  }

  // Renders an index's partitioning as text. For example, Locality LOCAL, type RANGE, count 4 and
  // column ID give "LOCAL RANGE PARTITIONED(4) BY ID". If any of the four required keys is missing
  // the result is an empty string. The maps from getPartitioningDetails and
  // getPartitioningDetailsByTableName carry no Locality entry, so they always render empty here.
  @Override
  public String getPartitioningDisplayString(ColumnBasedIndexSchema cbis) {
    Map<String, Object> partitioningDetails = cbis.getPartitioningDetails();

    StringBuilder sb = new StringBuilder();
    if (partitioningDetails != null &&
        partitioningDetails.get(PARTITION_COLUMN)             != null &&
        partitioningDetails.get(PARTITIONING_LOCALITY)        != null &&
        partitioningDetails.get("Partitioning Type")          != null &&
        partitioningDetails.get(PARTITION_COUNT)              != null) {

      sb.append(partitioningDetails.get(PARTITIONING_LOCALITY))
          .append(" ")
          .append(partitioningDetails.get("Partitioning Type"))
          .append(" PARTITIONED(");

      // An interval, when present, is shown in place of the count. The index detail maps built
      // above never store INTERVAL_FUNCTION, so for them the partition count is printed.
      Object intervalFunction = partitioningDetails.get(INTERVAL_FUNCTION);
      Object partitionCount   = partitioningDetails.get(PARTITION_COUNT);
      if (intervalFunction != null) {
        sb.append(intervalFunction);
      } else if (partitionCount != null) {
        sb.append(partitionCount);
      }

      sb.append(") BY ")
          .append(partitioningDetails.get(PARTITION_COLUMN));
    }
    return sb.toString();
  }

  /**
   *  The method will query the dictionary for the count of allocated blocks of data
   */
  @Override
  public int getTableBlockCount(String tableName){
    // BLOCKS is filled in by statistics gathering, so a table that has never been analyzed has
    // null here and reports 0.
    String sql = "SELECT blocks FROM user_tables WHERE table_name = ?";
    Integer numBlocks = DatabaseDependencies.getDatabaseAccessor().selectInteger(new PreparedSelectFirstRowByADTValuePairListHandler(sql, new ADTValuePair(PLDataTypes.varchar(50), tableName.toUpperCase())));
    return numBlocks == null ? 0 : numBlocks.intValue();
  }

  @Override
  public boolean supportsGetTableBlockCount(){
    return true;
  }

  @Override
  public boolean supportsTablesWithUnusedColumns(){
    return true;
  }

  // Both names are upper-cased before binding, matching how the dictionary stores unquoted
  // identifiers, and foundMatch judges the resulting count.
  @Override
  public boolean columnExists(String tableName, String columnName) {
    final String sql = "SELECT COUNT(*) FROM USER_TAB_COLUMNS WHERE TABLE_NAME = ? AND COLUMN_NAME = ? ";
    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    pairs.add(new ADTValuePair(PLDataTypes.shorttext(), tableName.toUpperCase()));
    pairs.add(new ADTValuePair(PLDataTypes.shorttext(), columnName.toUpperCase()));
    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(sql, pairs, 1);
    return foundMatch(pssh);
  }

  // Like columnExists(String, String), but the column's nullability must also match: true requires
  // NULLABLE = 'Y' and false requires 'N'. The flag is written into the SQL text as a literal,
  // while the two names stay bind parameters.
  public boolean columnExists(String tableName, String columnName, boolean nullable) {
    final String sql = "SELECT COUNT(*) " +
            "FROM USER_TAB_COLUMNS " +
            "WHERE TABLE_NAME = ? " +
            " AND COLUMN_NAME = ? " +
            " AND NULLABLE = '" + (nullable ? "Y" : "N") + "'";
    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    pairs.add(new ADTValuePair(PLDataTypes.shorttext(), tableName.toUpperCase()));
    pairs.add(new ADTValuePair(PLDataTypes.shorttext(), columnName.toUpperCase()));
    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(sql, pairs, 1);
    return foundMatch(pssh);
  }

  // Builds the column query that ColumnMetaDataRowHandler reads; its ten output columns must stay
  // in the order that handler reads them by position. A null column name returns every column of
  // the table, ordered by COLUMN_ID.
  @Override
  protected PreparedSelectStatementHandler getColumnMetaDataPSSH(String tableName, String columnName) {

    List<ADTValuePair> pairList = new ArrayList<ADTValuePair>();
    ADTValuePair pair = new ADTValuePair(PLDataTypes.shorttext(), tableName.toUpperCase());
    pairList.add(pair);

    // DATALENGTH is CHAR_LENGTH for character columns (CHAR_USED set), so VARCHAR2(50) reports 50;
    // every other column reports DATA_LENGTH. HAS_HISTOGRAM is 1 whenever NUM_DISTINCT is present,
    // that is once column statistics exist. IDENTITY_COLUMN NO gives 0 and anything else 1.
    StringBuilder sb = new StringBuilder();
    // The column name, when given, is matched exactly (no LIKE matching).
    sb.append("SELECT COLUMN_ID, ").append("COLUMN_NAME, ").append("CASE WHEN (nullable = 'N') THEN 0 ELSE 1 END NULLABILITY, ")
        .append("DATA_TYPE, ").append("CASE WHEN (CHAR_USED IS NOT NULL) THEN CHAR_LENGTH ELSE DATA_LENGTH END DATALENGTH, ")
        .append("DATA_PRECISION, ").append("DATA_SCALE, ")
        .append("CASE WHEN (IDENTITY_COLUMN = 'NO') THEN 0 ELSE 1 END ISIDENTITY, ").append("DATA_DEFAULT, ")
        .append("CASE WHEN (NUM_DISTINCT IS NOT NULL) THEN 1 ELSE 0 END HAS_HISTOGRAM ")
        .append("FROM USER_TAB_COLUMNS WHERE TABLE_NAME = ? ");
    // A given column name adds a second bind value. The order of pairList must follow the order of
    // the ? markers: table first, then column.
    if (columnName != null) {
      sb.append("AND COLUMN_NAME = ? ");
      pair = new ADTValuePair(PLDataTypes.shorttext(), columnName.toUpperCase());
      pairList.add(pair);
    }
    sb.append("ORDER BY COLUMN_ID");

    return new PreparedSelectByADTValuePairListHandler(sb.toString(), pairList, 50);
  }

  @Override
  protected ResultSetHandler<ColumnSchema> getColumnMetaResultSetHandler() {
    return new ColumnMetaDataRowHandler();
  }

  // Turns one row of the getColumnMetaDataPSSH query into a ColumnSchema, reading columns 1 to 10
  // by position. The JDBC type is derived from the Oracle type name, length and precision through
  // getJDBCType, and that type decides which size fields are kept.
  private class ColumnMetaDataRowHandler extends ResultSetHandler<ColumnSchema> {

    public ColumnMetaDataRowHandler(){}

    @Override
    public void readRow(final ResultSet rs) throws SQLException {
      int i = 1;
      Integer columnNumber = getObject(rs, i++, Integer.class);
      String columnName = getObject(rs, i++, String.class);
      Integer intNullable = getObject(rs, i++, Integer.class);
      String stringDataType = getObject(rs, i++, String.class);
      Integer length = getObject(rs, i++, Integer.class);
      Integer precision = getObject(rs, i++, Integer.class);
      Integer scale = getObject(rs, i++, Integer.class);
      JDBCType jdbcType = getJDBCType(stringDataType, length, precision);

      // -2 is stored when a size does not apply to the type. NUMBER(10,2) maps to DECIMAL and
      // keeps precision 10 and scale 2, while VARCHAR2(50) keeps length 50 and -2 for both number
      // fields.
      int intLength = -2;
      if(jdbcType == JDBCType.VARCHAR || jdbcType == JDBCType.CHAR){
        intLength = length;
      }

      int intPrecision = -2;
      int intScale = -2;
      if(jdbcType == JDBCType.DECIMAL){
        intPrecision = precision;
        intScale = scale;
      }

      // ISIDENTITY, DATA_DEFAULT and HAS_HISTOGRAM sit at positions 8 to 10; the 0/1 results of
      // the CASE expressions become booleans here.
      Integer intIdentity = getObject(rs, i++, Integer.class);
      boolean identity = intIdentity.intValue() == 1;
      String defaultValue = getObject(rs, i++, String.class);
      boolean nullable = intNullable == 1;
      boolean hasHistogram = getObject(rs, i, Integer.class) == 1;
      _results.add(new ColumnSchema(columnNumber,
              columnName,
              nullable,
              stringDataType,
              jdbcType,
              intLength,
              intPrecision,
              intScale,
              identity,
              defaultValue,
              null,
              hasHistogram));
    }
  }

  // Maps the Oracle DATA_TYPE text to a JDBCType. NUMBER with a non-zero precision becomes
  // DECIMAL, and without one BIGINT. CHAR of length 1 becomes BIT, and any other length CHAR. Only
  // the exact spelling TIMESTAMP(6) is recognised, so DATE or another timestamp precision falls
  // through. Any type not listed throws IllegalStateException, which ends the column or view read
  // that called this method.
  private JDBCType getJDBCType(String oracleDataType, Integer length, Integer precision){
    if(oracleDataType.equals("VARCHAR2")){
      return JDBCType.VARCHAR;
    }
    if(oracleDataType.equals("NUMBER")){
      if(precision != null && precision != 0){
        return JDBCType.DECIMAL;
      }
      return JDBCType.BIGINT;
    }
    if(oracleDataType.equals("CHAR")){
      if(length != 1){
        return JDBCType.CHAR;
      }
      return JDBCType.BIT;
    }
    if(oracleDataType.equals("CLOB")){
      return JDBCType.CLOB;
    }
    if(oracleDataType.equals("BLOB")){
      return JDBCType.BLOB;
    }
    if(oracleDataType.equals("TIMESTAMP(6)")){
      return JDBCType.TIMESTAMP;
    }
    if(oracleDataType.equals("ROWID")){
      return JDBCType.ROWID;
    }
    if(oracleDataType.equals("SDO_GEOMETRY")){
      return JDBCType.OTHER;
    }
    if(oracleDataType.equals("LONG")){
      return JDBCType.VARBINARY;
    }

    throw new IllegalStateException("Unexpected value for dbmsDataType - " + oracleDataType);

  }

  /**
   * Compatible conversions.  DB        --> Pipeline:
   * long                 --> int
   *
   * @param existing Data type that exists in the database
   * @param target   Data type from the source model
   * @return True if the types are alter compatible.
   */
  @Override
  public boolean areColumnTypesAlterCompatible(ColumnSchema existing, SourceColumn target) {
    // getJDBCType reports every NUMBER column without precision as BIGINT, so a column the model
    // declares as INTEGER can read back as BIGINT. Accepting that pair here keeps it from being
    // treated as incompatible; all other pairs go to the generic rule.
    if ((existing.getJdbcType() == JDBCType.BIGINT)
         && (target.getDataType().asPersistentDataType().getJdbcType().toJDBCType() == JDBCType.INTEGER)) {
      return true;
    }

    return super.areColumnTypesAlterCompatible(existing, target);
  }

  /**
   *  Test to see if an alter table is required.  DB        --> Pipeline:
   *  long                 --> int
   * @param existing Data type that exists in the database
   * @param target   Data type from the source model
   * @return True if the alter table statement needs to be executed.
   */
  @Override
  public boolean areColumnTypesAlterRequired( ColumnSchema existing, SourceColumn target ) {
    // Same BIGINT-versus-INTEGER pair as in areColumnTypesAlterCompatible, and no ALTER is
    // generated for it. Other pairs fall back to the generic check.
    if ((existing.getJdbcType() ==JDBCType.BIGINT)
        && (target.getDataType().asPersistentDataType().getJdbcType().toJDBCType() == JDBCType.INTEGER)) {
      return false;
    }
    return super.areColumnTypesAlterRequired(existing, target);
  }

  // Looks up the upper-cased sequence name in USER_SEQUENCES and is true when the count is exactly
  // 1.
  @Override
  public boolean sequenceOrIdentityExists(String sequenceName, String tableName, String columnName) {
    int result = DatabaseDependencies.getDatabaseAccessor().selectInteger(new PreparedSelectFirstRowByADTValuePairListHandler("SELECT COUNT(*) FROM USER_SEQUENCES WHERE SEQUENCE_NAME = ?",
            new ADTValuePair(PLDataTypes.varchar(50), sequenceName.toUpperCase())));

    return (result == 1);
  }

  @Override
  public boolean supportsSequences() {
    return true;
  }

  // Lists sequence names except those made by spatial indexes
  // (SEQUENCE_CREATED_BY_SPATIAL_INDEX_NAME_PREFIX) and by identity columns
  // (SEQUENCE_CREATED_BY_TABLE_IDENTITY_NAME_PREFIX), which per their constants are created by the
  // database rather than by schema DDL.
  @Override
  public List<String> getAllSequenceNames() {
    List<String> sequenceNames = new ArrayList<String>();
    List<Object[]> rows = DatabaseDependencies.getDatabaseAccessor().read(new GWJdbcType[]{GWJdbcType.VARCHAR},
            "SELECT SEQUENCE_NAME FROM USER_SEQUENCES WHERE SEQUENCE_NAME NOT LIKE '" +
                    SEQUENCE_CREATED_BY_SPATIAL_INDEX_NAME_PREFIX + "%' AND SEQUENCE_NAME NOT LIKE '" + SEQUENCE_CREATED_BY_TABLE_IDENTITY_NAME_PREFIX + "%'"
    );
    for (Object[] row : rows) {
      sequenceNames.add((String) row[0]);
    }

    return sequenceNames;
  }

  // Each entry is a two-element array of the view name and its defining query text, as stored in
  // USER_MVIEWS.
  @Override
  protected List<String[]> getAllMaterializedViewNamesAndDefinitions() {
    List<Object[]> rows = DatabaseDependencies.getDatabaseAccessor().read(new GWJdbcType[]{GWJdbcType.VARCHAR, GWJdbcType.VARCHAR},
            "SELECT mview_name, query FROM user_mviews");
    List<String[]> mviewPairs = new ArrayList<String[]>();
    for (Object[] row : rows) {
      mviewPairs.add(new String[]{(String) row[0], (String) row[1]});
    }
    return mviewPairs;
  }

  // Adds thirteen display attributes read from USER_MVIEWS to the materialized views already in
  // dbSchema. The views must be added beforehand, because each row looks its view up by name
  // through getMView.
  @Override
  protected void addAttributesToMViews(DatabaseSchema dbSchema) {
    final List<Object[]> rawMViews = DatabaseDependencies.getDatabaseAccessor().read(new GWJdbcType[]{GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR,
            GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR,
            GWJdbcType.VARCHAR, GWJdbcType.TIMESTAMP, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR},
            "SELECT mview_name, container_name, updatable, rewrite_enabled, rewrite_capability, refresh_mode, refresh_method, build_mode, fast_refreshable, " +
                    "last_refresh_type, last_refresh_date, staleness, after_fast_refresh, compile_state FROM user_mviews");

    for (Object[] row : rawMViews) {
      String name = (String) row[0];
      MaterializedViewSchema mView = dbSchema.getMView(name);
      mView.addAttribute(new NameValuePair<>("Container Name", row[1]));
      mView.addAttribute(new NameValuePair<>("Updatable", row[2]));
      mView.addAttribute(new NameValuePair<>("Rewrite Enabled", row[3]));
      mView.addAttribute(new NameValuePair<>("Rewrite Capability", row[4]));
      mView.addAttribute(new NameValuePair<>("Refresh Mode", row[5]));
      mView.addAttribute(new NameValuePair<>("Refresh Method", row[6]));
      mView.addAttribute(new NameValuePair<>("Build Mode", row[7]));
      mView.addAttribute(new NameValuePair<>("Fast Refreshable", row[8]));
      mView.addAttribute(new NameValuePair<>("Last Refresh Type", row[9]));
      mView.addAttribute(new NameValuePair<>("Last Refresh Date", row[10]));
      mView.addAttribute(new NameValuePair<>("Staleness", row[11]));
      mView.addAttribute(new NameValuePair<>("After Fast Refresh", row[12]));
      mView.addAttribute(new NameValuePair<>("Compile Stats", row[13]));
    }
  }

  // Captures every dictionary view whose name starts with USER_MVIEW_ as a
  // MaterializedViewNVPairSchema holding its column names and all its rows. Column metadata comes
  // from DBA_TAB_COLS ordered by view and column. The loop groups consecutive rows per view,
  // storing a view's schema when the name changes and once more after the loop for the last view.
  @Override
  protected void buildAllMaterializedViewNVPairSchemas(DatabaseSchema dbSchema) {

    // ESCAPE '/' makes the underscore after USER_MVIEW literal; without it, LIKE would treat the
    // underscore as a wildcard for any one character.
    List<Object[]> rows = DatabaseDependencies.getDatabaseAccessor().read(new GWJdbcType[]{GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.INTEGER, GWJdbcType.INTEGER},
            "SELECT table_name, column_name, data_type, data_length, data_precision FROM dba_tab_cols WHERE table_name LIKE 'USER_MVIEW/_%' ESCAPE '/' ORDER BY table_name, column_name");

    String tableName = null;
    List<String> columnNames = null;
    List<GWJdbcType> jdbcTypes = null;
    for (Object[] row : rows) {
      String columnName = (String) row[1];
      String dataType = (String) row[2];
      // getJDBCType accepts neither DATE nor a CHAR that should stay text. DATE columns are
      // therefore read as TIMESTAMP(6), and CHAR becomes VARCHAR2 so that a CHAR(1) column maps to
      // VARCHAR rather than BIT.
      if (dataType.startsWith("DATE")){
        dataType =  "TIMESTAMP(6)";
      }
      else if (dataType.equals("CHAR")){
        dataType = "VARCHAR2";
      }
      Integer length = (Integer) row[3];
      Integer precision = (Integer) row[4];
      GWJdbcType jdbcType = GWJdbcType.valueOf(getJDBCType(dataType, length, precision));
      // Control break. For rows (V1,A), (V1,B), (V2,A), the third row stores V1 with columns A and
      // B and starts V2, which is stored after the loop.
      if (tableName != null && !tableName.equals(row[0])) {
        dbSchema.addMaterializedViewNVPairSchema(buildMaterializedViewNVPairSchema(tableName, columnNames, jdbcTypes));
        tableName = null;
      }
      if (tableName == null) {
        tableName = (String) row[0];
        columnNames = new ArrayList<String>();
        jdbcTypes = new ArrayList<GWJdbcType>();
      }
      columnNames.add(columnName);
      jdbcTypes.add(jdbcType);
    }
    if (tableName != null) {
      dbSchema.addMaterializedViewNVPairSchema(buildMaterializedViewNVPairSchema(tableName, columnNames, jdbcTypes));
    }
  }

  // Runs a SELECT of the listed columns from the named view and stores each row as one list of
  // values, in the order of columnNames. The types array must match columnNames position by
  // position, which holds because the caller adds to both lists together.
  private MaterializedViewNVPairSchema buildMaterializedViewNVPairSchema(String tableName, List<String> columnNames, List<GWJdbcType> types) {
    List<Object[]> rows = DatabaseDependencies.getDatabaseAccessor().read(types.toArray(new GWJdbcType[types.size()]),
            "SELECT " + StringUtil.join(", ", columnNames) + " FROM " + tableName);
    MaterializedViewNVPairSchema schema = new MaterializedViewNVPairSchema(tableName);
    schema.setAttributeNames(columnNames);
    for (Object[] row : rows) {
      List<Object> values = Arrays.asList(row);
      schema.addAttributeValues(values);
    }
    return schema;
  }

  // Collects every function, procedure, Java source and operator in the schema together with its
  // source text. The text is fetched by one extra query per object, so the cost grows with the
  // number of stored objects.
  @Override
  public List<StoredProcedureSchema> getAllStoredProcedures() {
    List<StoredProcedureSchema> storedProcedureNames = new ArrayList<StoredProcedureSchema>();

    String sql = "SELECT OBJECT_NAME, OBJECT_TYPE FROM USER_OBJECTS WHERE OBJECT_TYPE IN ('FUNCTION', 'PROCEDURE', 'JAVA SOURCE', 'OPERATOR')";
    List<Object[]> rows = DatabaseDependencies.getDatabaseAccessor().read(new GWJdbcType[]{GWJdbcType.VARCHAR, GWJdbcType.VARCHAR}, sql);
    String name;
    String type;
    for (Object[] row : rows) {
      name = (String) row[0];
      type = (String) row[1];
      String text = retrieveStoredProcedureText(name, type);
      storedProcedureNames.add(new StoredProcedureSchema(name, convertObjectTypeToDBProcType(type), text));
    }

    return storedProcedureNames;
  }

  // Rebuilds an object's source by reading its USER_SOURCE lines in LINE order and joining the
  // non-null ones with newlines; an object without source yields an empty string. Name and type
  // are bound exactly as given, so they must already be in dictionary case, as the values from
  // USER_OBJECTS are.
  private String retrieveStoredProcedureText(String name, String type){
    StringBuilder sb;
    String s;
    String sql = "SELECT TEXT FROM USER_SOURCE WHERE NAME = ? AND TYPE = ? ORDER BY LINE";
    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    pairs.add(new ADTValuePair(PLDataTypes.shorttext(), name));
    pairs.add(new ADTValuePair(PLDataTypes.shorttext(), type));
    List<Object[]> rows =  DatabaseDependencies.getDatabaseAccessor().read(new GWJdbcType[] {GWJdbcType.VARCHAR}, new PreparedSelectByADTValuePairListHandler(sql, pairs, 0));
    if (rows == null || rows.size() == 0) {
      return "";
    }

    sb = new StringBuilder();
    // first keeps a separator from being written before the first kept line; the lines "a", null,
    // "b" become "a", a newline, then "b".
    boolean first = true;
    for (Object[] row : rows) {
      if (row[0] != null) {
        if (first) {
          first = false;
        }
        else {
          sb.append("\n");
        }
        s = (String) row[0];
        s = s.replace("\\\\", "\\"); // collapse doubled backslashes
        sb.append(s);
      }
    }
    return sb.toString();
  }

  // Key for one column position within one index of one table, used to look up renames of
  // expression columns. hashCode adds the table and index name hashes to the position, and equals
  // compares all three fields, so two keys match only for the same table, index and position.
  private class LocalIndexColumn{
    private String _tableName;
    private String _indexName;
    private int  _position;

    LocalIndexColumn(String tableName, String indexName, int position){
      _tableName = tableName;
      _indexName = indexName;
      _position  = position;
    }

    /**
     * No-argument form for the reusable lookup probe in getFinalList. Its names stay null until
     * the setters run, so hashCode or equals called earlier would throw NullPointerException.
     */
    LocalIndexColumn(){
    }

    public String getTableName(){
      return _tableName;
    }

    public String getIndexName(){
      return _indexName;
    }

    public int getPosition(){
      return _position;
    }

    public void setTableName(String tableName){
      _tableName = tableName;
    }

    public void setIndexName(String indexName){
      _indexName = indexName;
    }

    public void setPosition(int position){
      _position = position;
    }

    @Override
    public int hashCode(){
      return _tableName.hashCode() + _indexName.hashCode() + _position;
    }

    @Override
    public boolean equals(Object obj){
      if(obj instanceof LocalIndexColumn){
        LocalIndexColumn other = (LocalIndexColumn) obj;
        return _indexName.equals(other.getIndexName()) && _tableName.equals(other.getTableName()) && _position == other.getPosition();
      }
      return false;
    }
  }
  // Merges the base index rows with the functional-index findings. Rows whose index name is in
  // eliminationSet are dropped. Rows whose table, index and column position appear in remapMap get
  // their column name in slot 2 replaced by the decoded name. Rows are changed in place, and the
  // kept ones are returned in their original order.
  private List<Object[]> getFinalList(List<Object[]> list, Set<String> eliminationSet, Map<LocalIndexColumn, String> remapMap){
    List<Object[]> returnList = new ArrayList<Object[]>();
    // One probe is reused for every lookup and is never put into remapMap, so changing its fields
    // between rows cannot disturb keys already stored.
    final LocalIndexColumn probe = new LocalIndexColumn();
    for(Object[] row:list){
      //rows flagged with 1 in column 10 are kept as they are
      if(row[10].equals(1)){
        // These rows skip both the elimination and the rename, even when their index name is in
        // eliminationSet. In rows laid out like those of getAllColumnBasedIndexesPSSH, slot 10 is
        // the partitioned flag.
        returnList.add(row);
        continue;
      }

      // eliminationSet holds bare index names, so this check ignores the table.
      String indexName = (String) row[1];
      //if index is in eliminationSet then throw it away
      if(eliminationSet.contains(indexName)){
        continue;
      }

      //check if we have a rename
      probe.setTableName((String) row[0]);
      probe.setIndexName((String) row[1]);
      probe.setPosition(((Integer)row[3]).intValue());
      // For example, a remap entry (claim, IX1, 2) to LASTNAME replaces the generated column name
      // in the row for position 2 of IX1 on claim with LASTNAME.
      if(remapMap.containsKey(probe)){
        row[2] = remapMap.get(probe);
      }
      returnList.add(row);
    }
    return returnList;
  }

  @Override
  public boolean supportsPartitionedIndexes() {
    return true;
  }

  @Override
  public boolean supportsPartitionedTables() {
    return true;
  }

  @Override
  public boolean supportsReverseIndexes() {
    return true;
  }

  @Override
  public boolean supportsInvisibleIndexes() {
    return true;
  }

  /**
   * return all Invisible Indexes.
   *
   * @param context
   * @return A map of Invisible index names and their parent table name
   */
  @Override
  public Map<String, String> getInvisibleIndexes(InstrumentationContextBase context) {
    // The map is keyed by index name, with the owning table as the value, the reverse of the
    // query's column order. The read goes through the instrumentation context under the label
    // "Invisible Index Info".
    String query = "SELECT table_name, index_name FROM user_indexes WHERE visibility = 'INVISIBLE'";
    final List<Object[]> rawResults = context.read(new GWJdbcType[] {GWJdbcType.VARCHAR, GWJdbcType.VARCHAR}, query, "Invisible Index Info");
    Map<String, String> results = new HashMap<String, String>();
    for (Object[] row : rawResults) {
      final String tableName = (String) row[0];
      final String indexName = (String) row[1];
      results.put(indexName, tableName);
    }
    return results;
  }

  // Starts from the generic index rows, then corrects those of function-based indexes, whose
  // dictionary column names are generated (such as SYS_NC00001$) rather than real. A second query
  // reads each such column's expression from USER_IND_EXPRESSIONS. An expression that is just a
  // quoted column name is mapped back to that column, and an index with any other expression is
  // removed. With no expression columns, the generic list is returned untouched.
  @Override
  public List<Object[]> getAllColumnBasedIndexesForTable(String tableName, boolean includePrimaryKeys) {
    List<Object[]> list = super.getAllColumnBasedIndexesForTable(tableName, includePrimaryKeys);
    boolean getOneTable = tableName != null;
    final String SCHEMA_NAME = DatabaseDependencies.getDatabase().getSchemaName();
    //Check for functional index columns
    //functional index columns are sys_nc00001$ for example, need to resolve them to real names
    StringBuilder sql = new StringBuilder();
    sql.append("SELECT ");
    // Without a table filter, the query scans the whole schema and carries the RULE optimizer
    // hint; the single-table form goes without it.
    if(!getOneTable) {
      sql.append("/*+ RULE */");
    }
    sql.append("LOWER(UI.TABLE_NAME), UIC.INDEX_NAME, UIE.COLUMN_EXPRESSION, UIC.COLUMN_POSITION ")
      .append("FROM USER_IND_COLUMNS UIC, USER_INDEXES UI, USER_IND_EXPRESSIONS UIE ")
      .append("WHERE UIC.TABLE_NAME = UI.TABLE_NAME AND UI.INDEX_NAME = UIC.INDEX_NAME ")
      .append("AND UIE.INDEX_NAME = UIC.INDEX_NAME AND UIE.COLUMN_POSITION = UIC.COLUMN_POSITION ");
    if(getOneTable) {
      sql.append("AND UI.TABLE_NAME = ? ");
    }
    // Only indexes whose INDEX_TYPE contains NORMAL (which includes the reverse and function-based
    // kinds) and spatial domain indexes take part, the same filter getAllColumnBasedIndexesPSSH
    // applies.
    sql.append("AND UI.TABLE_OWNER = '").append(SCHEMA_NAME.toUpperCase()).append("' ")
        .append(" AND (UI.INDEX_TYPE LIKE '%NORMAL%' ")
        .append("OR (UI.INDEX_TYPE = 'DOMAIN' AND UI.ITYP_NAME = 'SPATIAL_INDEX')) ");
    // Exclude indexes backing constraints
    if (!includePrimaryKeys) {
      sql.append(" AND NOT EXISTS (SELECT * FROM USER_CONSTRAINTS UC ")
        .append("WHERE UIC.INDEX_NAME = UC.INDEX_NAME AND UIC.TABLE_NAME = UC.TABLE_NAME) ");
    }
    sql.append("ORDER BY LOWER(UI.TABLE_NAME), UIC.INDEX_NAME, UIC.COLUMN_POSITION");

    GWJdbcType[] classes = {GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.INTEGER};
    List<Object[]> list2;
    if(getOneTable){
      List<ADTValuePair> pairList = new ArrayList<ADTValuePair>();
      ADTValuePair pair = new ADTValuePair(PLDataTypes.shorttext(), tableName.toUpperCase());
      pairList.add(pair);
      list2 = DatabaseDependencies.getDatabaseAccessor().read(classes, new PreparedSelectByADTValuePairListHandler(sql.toString(), pairList, 10));
    }
    else{
      list2 = DatabaseDependencies.getDatabaseAccessor().read(classes, sql.toString());
    }

    //no expression columns found
    if(list2.size() == 0){
      return list;
    }
    Set<String> eliminationSet = new HashSet<String>();
    Map<LocalIndexColumn, String> remapMap = new HashMap<LocalIndexColumn, String>();

    for (Object[] obj1 : list2) {
      // The expression "LASTNAME", quotes included, has more than two characters, starts and ends
      // with a quote, and has no other quote, so it becomes LASTNAME and is recorded under its
      // table, index and position. UPPER("LASTNAME") does not start with a quote, and "A"||"B" has
      // an inner quote; each of these puts its whole index into eliminationSet.
      String expression_column = (String) obj1[2];

      //an expression that is just a quoted column name maps back to that column
      if(((expression_column.length() > 2) && expression_column.startsWith("\"") && expression_column.endsWith("\"") && ((expression_column.indexOf('\"', 1) == expression_column.length() - 1)))){
        // The surrounding quotes are cut off and the name is upper-cased. The row in list2 changes
        // too, but only remapMap is used afterwards.
        obj1[2] = expression_column.substring(1, expression_column.length() - 1).toUpperCase();
        remapMap.put(new LocalIndexColumn((String)obj1[0], (String)obj1[1], ((Integer)obj1[3]).intValue()), (String) obj1[2]);
      }
      //any other expression removes the index from the result
      else{
        eliminationSet.add((String) obj1[1]);
      }

    }

    return getFinalList(list, eliminationSet, remapMap);
  }

  /**
   * Builds the query that lists the column based indexes and their columns, either for one table or for all
   * tables of the schema.
   *
   * @param tableName table to restrict the query to, or null for all tables
   * @param includePrimaryKeys If prim keys should be included
   * @return PreparedSelectStatementHandler with a prepared query statement
   */
  @Override
  protected PreparedSelectStatementHandler getAllColumnBasedIndexesPSSH(String tableName, boolean includePrimaryKeys) {
    // Row layout by slot: 0 lower-cased table, 1 index, 2 upper-cased column, 3 position, 4 unique
    // flag, 5 ascending flag, 6 constant 0, 7 and 8 null integers, 9 compression, 10 partitioned
    // flag, 11 normal-type flag, 12 spatial flag, 13 reverse flag, 14 constant 0, 15 null text, 16
    // tablespace. Consumers such as getFinalList read by position, so adding or moving a column
    // shifts every later slot.
    boolean getOneTable = tableName != null;
    final String SCHEMA_NAME = DatabaseDependencies.getDatabase().getSchemaName();
    StringBuilder sql = new StringBuilder("SELECT ");
    List<ADTValuePair> pairList = new ArrayList<ADTValuePair>();
    // A single table contributes one bind value; the all-tables form has none and uses the RULE
    // hint instead.
    if (getOneTable) {
      pairList.add(new ADTValuePair(PLDataTypes.shorttext(), tableName.toUpperCase()));
    } else {
      sql.append("/*+ RULE */ ");
    }
    // For spatial indexes the tablespace is read from the index PARAMETERS text: the first run of
    // non-space characters after tablespace=, matched without regard to case. The parameters
    // tablespace=IDX_TS layer_gtype=POINT give IDX_TS.
    sql.append("LOWER(UI.TABLE_NAME), UIC.INDEX_NAME, UPPER(UIC.COLUMN_NAME), UIC.COLUMN_POSITION, ")
       .append("CASE WHEN (UI.UNIQUENESS = 'UNIQUE') THEN 1 ELSE 0 END, ")
       .append("CASE WHEN (UIC.DESCEND = 'ASC') THEN 1 ELSE 0 END, ")
       .append("0, CAST(NULL AS INTEGER), CAST(NULL AS INTEGER), ")
       .append("UI.COMPRESSION, CASE WHEN (UI.PARTITIONED = 'YES') THEN 1 ELSE 0 END, ")
       .append("CASE WHEN (UI.INDEX_TYPE LIKE 'NORMAL%') THEN 1 ELSE 0 END, CASE WHEN (UI.ITYP_NAME = 'SPATIAL_INDEX') THEN 1 ELSE 0 END, ")
       .append("CASE WHEN (UI.INDEX_TYPE = 'NORMAL/REV') THEN 1 ELSE 0 END, ")
       .append("0, CAST(NULL AS VARCHAR(1)), ")
       .append("CASE WHEN ( UI.ITYP_NAME = 'SPATIAL_INDEX')   " +
                    "THEN REGEXP_SUBSTR(PARAMETERS, 'tablespace=(\\S+)', 1, 1, 'i', 1)   " +
                    "ELSE UI.TABLESPACE_NAME END ")
       .append("FROM USER_IND_COLUMNS UIC, USER_INDEXES UI ")
       .append("WHERE UIC.TABLE_NAME = UI.TABLE_NAME AND UI.INDEX_NAME = UIC.INDEX_NAME ")
       .append("AND UI.TABLE_OWNER = '").append(SCHEMA_NAME).append("' ")
       .append("AND (UI.INDEX_TYPE LIKE '%NORMAL%' ")
       .append("OR (UI.INDEX_TYPE = 'DOMAIN' AND UI.ITYP_NAME = 'SPATIAL_INDEX')) ");
    if (getOneTable) {
      sql.append("AND UI.TABLE_NAME = ? ");
    }
    if (!includePrimaryKeys) {
      sql.append("AND NOT EXISTS (SELECT * FROM USER_CONSTRAINTS UC ")
        .append("WHERE UIC.INDEX_NAME = UC.INDEX_NAME AND UIC.TABLE_NAME = UC.TABLE_NAME) ");
    }
    sql.append(" ORDER BY LOWER(UI.TABLE_NAME), UIC.INDEX_NAME, UIC.COLUMN_POSITION");

    return new PreparedSelectByADTValuePairListHandler(sql.toString(), pairList, (getOneTable ? 10 : 0));
  }

  /**
   *  The method will query the dictionary for the count of allocated blocks of data
   */
  @Override
  public int getIndexBlockCount(String tableName, String indexName){
    // LEAF_BLOCKS comes from index statistics. An index with a null value reports 1, not the 0
    // that getTableBlockCount uses for tables.
    String sql = "SELECT LEAF_BLOCKS FROM USER_INDEXES WHERE TABLE_NAME = ? AND INDEX_NAME = ?";
    Integer numBlocks = DatabaseDependencies.getDatabaseAccessor().selectInteger(new PreparedSelectFirstRowByADTValuePairListHandler(sql,
              new ADTValuePair(PLDataTypes.varchar(50), tableName.toUpperCase()),
              new ADTValuePair(PLDataTypes.varchar(50), indexName.toUpperCase())));

    return numBlocks == null ? 1 : numBlocks.intValue();
  }

  /**
   * A hint for Oracle to use this index. Force INDEX must not be falsely applied to other database types.
   */
  @Override
  public boolean forceIndex( ForceIndexNode forceIndex ) {
    return forceIndex.isOracle();
  }

  /**
   * Get the table space of the table.
   */
  @Override
  public String getTablespaceForTable(String table) {
    // A partitioned table has a null TABLESPACE_NAME in USER_TABLES, so COALESCE falls back to the
    // tablespace of one of its partitions, the same rule getTableSchemaSQL uses.
    String sql = "SELECT COALESCE(UT.TABLESPACE_NAME, "
                + "              (SELECT UTP.TABLESPACE_NAME "
                + "               FROM    USER_TAB_PARTITIONS UTP "
                + "               WHERE   UT.TABLE_NAME = UTP.TABLE_NAME "
                + "                 AND   ROWNUM = 1 "
                + ")) \"TABLESPACE\" "
                + "FROM USER_TABLES UT "
                + "WHERE TABLE_NAME = ?";

    return DatabaseDependencies.getDatabaseAccessor().selectString(new PreparedSelectFirstRowByADTValuePairListHandler(sql, new ADTValuePair(PLDataTypes.varchar(50), table.toUpperCase())));
  }

  /**
   * @param tablespace name
   * @return true if tablespace exists
   */
  @Override
  public boolean dataspaceExists(String tablespace) {
    // The tablespace name is upper-cased before matching, and only tablespaces visible in
    // USER_TABLESPACES count.
    return foundMatch(new PreparedSelectFirstRowByADTValuePairListHandler("SELECT COUNT(*) FROM user_tablespaces WHERE tablespace_name=?", new ADTValuePair(PLDataTypes.varchar(50), tablespace.toUpperCase())));
  }

  /**
   * @param tablespaceName name of tablespace
   * @return true if the tablespace has auto space management enabled
   */
  public boolean isTablespaceAutoSpaceManagement(String tablespaceName) {
  // Reads DBA_TABLESPACES, so the connecting user needs access to that DBA view. The value AUTO,
  // in any case, gives true, and any other value, such as MANUAL, gives false.
  String spaceManagement = DatabaseDependencies.getDatabaseAccessor().selectString(new PreparedSelectFirstRowByADTValuePairListHandler("SELECT SEGMENT_SPACE_MANAGEMENT FROM DBA_TABLESPACES WHERE TABLESPACE_NAME = ?",
          new ADTValuePair(PLDataTypes.varchar(50), tablespaceName.toUpperCase())));
  return spaceManagement.equalsIgnoreCase("AUTO");
  }

  @Override
  public boolean procedureExists(String procedureName) {
    // Counts distinct source names in DBA_SOURCE. The name is bound as given, without
    // upper-casing, so callers must pass it in dictionary case. DBA_SOURCE spans all owners, so an
    // object of that name in another schema also counts.
    String sql = "SELECT COUNT(DISTINCT NAME) FROM DBA_SOURCE WHERE NAME = ? ";
    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    pairs.add(new ADTValuePair(PLDataTypes.shorttext(), procedureName));
    return foundMatch(new PreparedSelectByADTValuePairListHandler(sql, pairs, 1));
  }

  /**
   * @inheritDoc
   */
  @Override
  public String getPrimaryKeyName(String tableName) {
    // Null from getPrimaryKeyNameAndIndexName (staging or shadow tables) and an empty result both
    // give null; otherwise the constraint name of the first row is returned.
    List<Object[]> results = getPrimaryKeyNameAndIndexName(tableName);
    if (results == null || results.size() == 0) {
      return null;
    }

    return (String) results.get(0)[0];
  }

  /**
   * Looks up the primary key constraint and index names. Staging and shadow tables have no primary key,
   * so null is returned for them.
   * @return constraintname, indexname
   */
  private List<Object[]> getPrimaryKeyNameAndIndexName(String tableName) {
    // The prefix check uses the table name as passed in, before any upper-casing, so the case must
    // match the configured prefixes.
    if (tableName.startsWith(SchemaConstants.getConstants().getStagingTablePrefixWith_()) || tableName.startsWith(SchemaConstants.getConstants().getShadowTablePrefixWith_())) {
      return null;
    }
    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    pairs.add(new ADTValuePair(PLDataTypes.shorttext(), tableName.toUpperCase()));

    String sql = "SELECT CONSTRAINT_NAME, INDEX_NAME FROM USER_CONSTRAINTS WHERE TABLE_NAME = ? AND CONSTRAINT_TYPE = 'P'";
    return DatabaseDependencies.getDatabaseAccessor().read(new GWJdbcType[]{GWJdbcType.VARCHAR, GWJdbcType.VARCHAR},
      new PreparedSelectByADTValuePairListHandler(sql, pairs, 0));

  }

  // Lists each foreign key column with its lower-cased table and constraint, the upper-cased
  // column, and the lower-cased table whose primary key it references. Only references to primary
  // keys (UC2 of type P) are included. Ordering by table, constraint and column keeps the columns
  // of one constraint together.
  @Override
  protected String getAllForeignKeyConstraintSQL() {
    return "SELECT LOWER(UCC.TABLE_NAME) TABLE_NAME, LOWER(UCC.CONSTRAINT_NAME) CONSTRAINT_NAME, UPPER(UCC.COLUMN_NAME) COLUMN_NAME, " +
      "LOWER(UC2.TABLE_NAME) PKTABLE_NAME " +
      "FROM USER_CONS_COLUMNS UCC, USER_CONSTRAINTS UC1, USER_CONSTRAINTS UC2 " +
      "WHERE UCC.CONSTRAINT_NAME = UC1.CONSTRAINT_NAME AND UC1.CONSTRAINT_TYPE = 'R' AND " +
      "UC2.CONSTRAINT_TYPE = 'P' AND UC1.R_CONSTRAINT_NAME = UC2.CONSTRAINT_NAME " +
      "ORDER BY TABLE_NAME, CONSTRAINT_NAME, COLUMN_NAME";
  }

  /**
   *  Find constraint name (if it exists) for column on table.
   */
  @Override
  public PreparedSelectStatementHandler getForeignKeyConstraintNamePSSH(String tableName, String columnName) {
    // The upper-cased table and column are bound in that order. A column in several referential
    // constraints yields several rows.
    String sb ="SELECT UCC.CONSTRAINT_NAME FKNAME " +
               "FROM USER_CONS_COLUMNS UCC, USER_CONSTRAINTS UC1 " +
               "WHERE UCC.CONSTRAINT_NAME = UC1.CONSTRAINT_NAME AND " +
               "UC1.CONSTRAINT_TYPE = 'R' AND " +
               "UCC.TABLE_NAME = ? AND " +
               "UCC.COLUMN_NAME = ?";

    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    pairs.add(new ADTValuePair(PLDataTypes.shorttext(), tableName.toUpperCase()));
    pairs.add(new ADTValuePair(PLDataTypes.shorttext(), columnName.toUpperCase()));

    return new PreparedSelectByADTValuePairListHandler(sb, pairs, 1);
  }

  @Override
  public List<Pair<String, String>> getForeignKeyInfoFromPKTable(String tableName) {
    // Referencing constraints are found through the primary key's name, so a table without a
    // primary key returns an empty list before getPrimaryKeyName is consulted.
    if (!primaryKeyExists(tableName)) {
      return Collections.emptyList();
    }
    // The name is lower-cased here and upper-cased again when it is bound below, so the bind value
    // is the upper-case constraint name.
    String pkName = getPrimaryKeyName(tableName).toLowerCase();

    // Each row pairs a referencing constraint with its table. The join to USER_CONS_COLUMNS adds
    // one row per column of that constraint, so a multi-column key repeats the pair.
    String sql = "SELECT UCC.CONSTRAINT_NAME, UCC.TABLE_NAME " +
    "FROM USER_CONSTRAINTS UCC, USER_CONS_COLUMNS USC " +
    "WHERE UCC.CONSTRAINT_NAME = USC.CONSTRAINT_NAME AND R_CONSTRAINT_NAME = ? ";

    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    pairs.add(new ADTValuePair(PLDataTypes.shorttext(), pkName.toUpperCase()));

    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(sql, pairs, 1);

    GWJdbcType[] resultClasses = new GWJdbcType[]{GWJdbcType.VARCHAR, GWJdbcType.VARCHAR};
    Object[] values;

    List<Object[]> results = DatabaseDependencies.getDatabaseAccessor().read(resultClasses, pssh);
    List<Pair<String, String>> fkInfo = new ArrayList<Pair<String, String>>();
    for (int index = 0; index < results.size(); index++) {
      values = results.get(index);
      fkInfo.add(new Pair<String, String>((String) values[0], (String) values[1]));
    }
    return fkInfo;
  }

  /**
   * @param indexAlreadyCreated - true if the index has already been created
   * @return specific primary key clause
   */
  @Override
  protected String getPrimaryKeyPlacementAndPartitioning(AbstractTable abstractTable, boolean indexAlreadyCreated) {
    // Builds the USING INDEX clause for a primary key constraint. If the index already exists, the
    // clause just names it through generatePrimaryKeyName and adds no tablespace. Otherwise
    // partitioning configured for the table and key column is applied, followed by the index
    // tablespace. For example, HASH with 8 partitions on ID gives " USING INDEX GLOBAL PARTITION
    // BY HASH(ID) PARTITIONS 8 TABLESPACE " followed by the index dataspace.
    final UpgraderConfiguration upgraderConfiguration = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration();
    final OraDdlSettings oraDdlSettings = upgraderConfiguration.getOraDdlSettings();

    DBPrimaryKey primaryKey = abstractTable.getPrimaryKey();
    String primaryKeyName = primaryKey.getKeyColumn().getName();

    StringBuilder sb = new StringBuilder(" USING INDEX");
    if (indexAlreadyCreated) {
      sb.append(" ").append(generatePrimaryKeyName(abstractTable.getName()));
    } else {
      OraIndexPartitioningSettings oraIndexPartitioningSettings = oraDdlSettings.getOraIndexPartitioningSettings(abstractTable.getName(), primaryKeyName);

      if (oraIndexPartitioningSettings != null) {
        // Without settings, or with a type not handled below, no partitioning text is added and
        // only the tablespace follows.
        switch (oraIndexPartitioningSettings.getOracleIndexPartitioningType()) {
          case LOCAL:
            sb.append(" LOCAL");
            break;
          case HASH:
            sb.append(" GLOBAL PARTITION BY HASH(").append(primaryKeyName).append(") PARTITIONS ").append(oraIndexPartitioningSettings.getNumPartitions());
            break;
          case RANGE:
            // Range definitions become upper bounds in their given order. The definitions 1000 and
            // MAXVALUE give (PARTITION VALUES LESS THAN (1000), PARTITION VALUES LESS THAN
            // (MAXVALUE)).
            assert oraIndexPartitioningSettings.getRangeDefs() != null;

            sb.append(" GLOBAL PARTITION BY RANGE (").append(primaryKeyName).append(") (");
            boolean first = true;
            for (String rangeDef : oraIndexPartitioningSettings.getRangeDefs()) {
              if (first) {
                first = false;
              } else {
                sb.append(", ");
              }
              sb.append("PARTITION VALUES LESS THAN (").append(rangeDef).append(")");
            }
            sb.append(")");
            break;
          default:
            break;
        }
      }
      // The tablespace comes from the dataspace configuration for this table and follows any
      // partitioning clause.
      sb.append(" TABLESPACE ").append(upgraderConfiguration.getDataspaceConfig().getIndexDataspace(abstractTable));
    }
    return sb.toString();
  }

  // Derives the constraint name from the foreign key's table and referencing column names, the
  // same name that getCreateForeignKeySQL uses, so callers can find or drop that constraint.
  public static String getOracleForeignKeyConstraintName(DBForeignKey foreignKey)
  {
    return getOracleForeignKeyConstraintName(foreignKey.getTable().getName(),
                                             foreignKey.getReferencingColumn().getName());
  }

  // The name is the table prefix, then FK, then the hexadecimal FP64 fingerprint of the table name
  // followed directly by the column name, with no separator. The same pair always gives the same
  // name.
  private static String getOracleForeignKeyConstraintName(String fkTableName, String fkReferencingColumnName) {
    //derive the constraint name from a fingerprint of table and column name
    return SchemaConstants.getConstants().getTablePrefixWith_()+"FK" + new FP64(fkTableName + fkReferencingColumnName).toHexString();
  }

  // Uses the derived constraint name and the referenced table's key column. validate chooses
  // between ENABLE VALIDATE, which checks the rows already present, and ENABLE NOVALIDATE, which
  // enforces the key only for later changes.
  @Override
  public String getCreateForeignKeySQL(String tableName, DBForeignKey foreignKey, boolean validate) {
    SourceColumn fkColumn = foreignKey.getReferencingColumn();
    String fkName = getOracleForeignKeyConstraintName(foreignKey);
    String pkTablePkColName = fkColumn.getReferencedTable().getPrimaryKey().getKeyColumn().getName();
    return getCreateForeignKeySQL(tableName, fkName, fkColumn.getName(), fkColumn.getReferencedTable().getName(), pkTablePkColName, validate);
  }

  // Test-visible form that always validates; a null constraintNameOverride falls back to the
  // derived name.
  @Override
  @VisibleForTesting
  public String getCreateForeignKeySQL(AbstractDBTable fkTable, String fkColumnName, AbstractDBTable pkTable, String constraintNameOverride) {
    String constraintName = constraintNameOverride == null ? getOracleForeignKeyConstraintName(fkTable.getName(), fkColumnName) : constraintNameOverride;
    String pkTablePkColName = pkTable.getPrimaryKey().getKeyColumn().getName();
    return getCreateForeignKeySQL(fkTable.getName(), constraintName, fkColumnName, pkTable.getName(), pkTablePkColName, true);
  }

  // Example: the arguments (xy_a, C1, A_ID, xy_b, ID, false) give ALTER TABLE xy_a ADD CONSTRAINT
  // C1 FOREIGN KEY (A_ID) REFERENCES xy_b(ID) ENABLE NOVALIDATE.
  private String getCreateForeignKeySQL(String fkTableName, String constraintName, String fkColumnName, String pkTableName,
                                        String pkTablePkColName, boolean validate)
  {
    return "ALTER TABLE " + fkTableName +
           " ADD CONSTRAINT " + constraintName +
           " FOREIGN KEY (" + fkColumnName + ")" +
           " REFERENCES " + pkTableName + "(" + pkTablePkColName + ")" +
           " ENABLE " + (validate ? "VALIDATE" : "NOVALIDATE");
  }

  // Turns a constraint enabled with NOVALIDATE into a validated one, which checks the rows that
  // already exist.
  public String getValidateConstraintSQL(String tableName, String constraintName) {
    return "ALTER TABLE " + tableName + " MODIFY CONSTRAINT " + constraintName + " VALIDATE";
  }

  @Override
  public int getMaxIndexNameLength() {
    return MAX_INDEX_NAME_LENGTH;
  }

  // Schedules creation of the hexstr function, which the histogram step queries call to decode
  // endpoint values.
  @Override
  public void addRecreateFunctionsSteps(UpgraderContext upgraderContext) {
    upgraderContext.addStep(new CreateStoredProcedureStep(HEXSTR_FUNCTION_NAME, SQL_FOR_hexstr));
  }

  // Reports hexstr as a function together with the create SQL built from its name and body by the
  // DDL support.
  @Override
  public List<DBStoredProcedure> getStoredProcedureSchemaObjects() {
    List<DBStoredProcedure> schemas = new ArrayList<DBStoredProcedure>();
    schemas.add(new DBStoredProcedure(HEXSTR_FUNCTION_NAME,
                                      DBProcType.FUNCTION,
                                      DatabaseDependencies.getDatabase().getDBDdlSupport().getCreateFunctionSQL(HEXSTR_FUNCTION_NAME, SQL_FOR_hexstr)));
    return schemas;
  }

  // A primary key is enabled by keyword, since a table has at most one; every other constraint is
  // enabled by name.
  protected String getEnableConstraintSQL(TableSchema tableSchema, RIConstraintSchema riConstraintSchema)
  {
    if (riConstraintSchema instanceof PrimaryKeyConstraintSchema)
    {
      return "ALTER TABLE " + tableSchema.getName() + " ENABLE PRIMARY KEY";
    }
    else
    {
      return "ALTER TABLE " + tableSchema.getName() + " ENABLE CONSTRAINT " + riConstraintSchema.getName();
    }
  }

  @Override
  public String getDropPrimaryKeySQL(String tableName)
  {
    // Drop the backing index together with the primary key.
    return super.getDropPrimaryKeySQL(tableName) + " DROP INDEX";
  }

  // Derives the primary key name by replacing the first occurrence of the upper-cased application
  // code with PK; with code xy, the table xy_claim becomes PK_CLAIM. replaceFirst treats the code
  // as a regular expression, and a name without the code comes back only upper-cased.
  @Override
  public String generatePrimaryKeyName(String tableName)
  {
    return tableName.toUpperCase().replaceFirst(Version.getAppCode().toUpperCase(), "PK");
  }

 public String getRenameConstraintSQL(String tableName, String oldConstraintName, String newConstraintName) {
    return "ALTER TABLE " + tableName + " RENAME CONSTRAINT " + oldConstraintName + " TO " + newConstraintName;
  }

  // Returns one PL/SQL block that enables every disabled primary and foreign key constraint in the
  // schema. Ordering by CONSTRAINT_TYPE puts P before R, so primary keys are enabled before the
  // foreign keys that reference them. A failure with ORA-02437 or ORA-02298 is caught per
  // constraint and printed through DBMS_OUTPUT, and the loop continues; any other error ends the
  // block.
  @Override
  public String[] getEnableReferentialIntegritySQL() {
    // The failing constraint's name is cut from SQLERRM between the first '.' and the first ')',
    // which relies on the message naming it as (OWNER.NAME). The follow-up lookups then report
    // only the column at POSITION 1.
    return new String[] {
      "DECLARE\n" +
      "REF_CONS_VIOLATED EXCEPTION;\n" +
      "PK_CONS_VIOLATED EXCEPTION;\n" +
      "PRAGMA EXCEPTION_INIT(REF_CONS_VIOLATED, -2298);\n" +
      "PRAGMA EXCEPTION_INIT(PK_CONS_VIOLATED, -2437);\n" +
      "FAIL_CONS_NAME VARCHAR2(100);\n" +
      "REFTABLE_NAME USER_CONS_COLUMNS.TABLE_NAME%TYPE;\n" +
      "REFCOLUMN_NAME USER_CONS_COLUMNS.COLUMN_NAME%TYPE;\n" +
      "PKTABLE_NAME USER_CONS_COLUMNS.TABLE_NAME%TYPE;\n" +
      "PKCOLUMN_NAME USER_CONS_COLUMNS.COLUMN_NAME%TYPE;\n" +
      "CURSOR GET_DIS_CONSTRAINTS IS\n" +
      "SELECT TABLE_NAME, CONSTRAINT_NAME\n" +
      "FROM USER_CONSTRAINTS\n" +
      "WHERE CONSTRAINT_TYPE IN ('P', 'R') AND STATUS = 'DISABLED'\n" +
      "ORDER BY CONSTRAINT_TYPE, TABLE_NAME, CONSTRAINT_NAME;\n" +
      "STUFF_TO_EXEC VARCHAR2(256);\n" +
      "BEGIN\n" +
      "FOR GET_DIS_CONSTRAINTS_REC IN GET_DIS_CONSTRAINTS\n" +
      "LOOP\n" +
      "BEGIN\n" +
      "STUFF_TO_EXEC:= 'ALTER TABLE ' || GET_DIS_CONSTRAINTS_REC.TABLE_NAME || ' ENABLE CONSTRAINT ' || " +
      "GET_DIS_CONSTRAINTS_REC.CONSTRAINT_NAME ;\n" +
      "EXECUTE IMMEDIATE STUFF_TO_EXEC;\n" +
      "EXCEPTION\n" +
      "WHEN PK_CONS_VIOLATED THEN\n" +
      "DBMS_OUTPUT.PUT_LINE(SQLERRM);\n" +
      "FAIL_CONS_NAME := SUBSTR(SQLERRM, INSTR(SQLERRM,'.', 1, 1)+1, " +
      "INSTR(SQLERRM,')',1,1)-INSTR(SQLERRM,'.',1,1)-1);\n" +
      "SELECT TABLE_NAME, COLUMN_NAME INTO PKTABLE_NAME, PKCOLUMN_NAME FROM USER_CONS_COLUMNS " +
      "WHERE CONSTRAINT_NAME = FAIL_CONS_NAME AND POSITION = 1;\n" +
      "DBMS_OUTPUT.PUT_LINE('PRIMARY KEY CONSTRAINT ' || FAIL_CONS_NAME || ' ON TABLE ' || PKTABLE_NAME || " +
      "' WITH LEADING COLUMN ' || PKCOLUMN_NAME);\n" +
      "WHEN REF_CONS_VIOLATED THEN\n" +
      "DBMS_OUTPUT.PUT_LINE(SQLERRM);\n" +
      "FAIL_CONS_NAME := SUBSTR(SQLERRM, INSTR(SQLERRM,'.', 1, 1)+1, " +
      "INSTR(SQLERRM,')',1,1)-INSTR(SQLERRM,'.',1,1)-1);\n" +
      "SELECT UCC.TABLE_NAME, UCC.COLUMN_NAME, UC2.TABLE_NAME INTO REFTABLE_NAME,\n" +
      "            REFCOLUMN_NAME, PKTABLE_NAME\n" +
      "            FROM USER_CONS_COLUMNS UCC, USER_CONSTRAINTS UC1, USER_CONSTRAINTS UC2\n" +
      "            WHERE UCC.CONSTRAINT_NAME = UC1.CONSTRAINT_NAME AND UC1.CONSTRAINT_TYPE = 'R' AND\n" +
      "            UC2.CONSTRAINT_TYPE = 'P' AND UC1.R_CONSTRAINT_NAME = UC2.CONSTRAINT_NAME\n" +
      "            AND UCC.CONSTRAINT_NAME = FAIL_CONS_NAME AND UCC.POSITION = 1;\n" +
      "DBMS_OUTPUT.PUT_LINE(REFTABLE_NAME || '.' || REFCOLUMN_NAME || ' -> ' || PKTABLE_NAME);\n" +
      "END;\n" +
      "END LOOP;\n" +
      "END;\n"};
  }

  @Override
  public String getCurrentSchemaSQL() {
    return "SELECT USER FROM DUAL";
  }

  // Returns four dictionary checks, each paired with a display key. They cover unenforced or
  // unvalidated constraints outside the recycle bin, indexes that are neither VALID nor N/A,
  // whether the SDO_GEOMETRY type body is valid, and tables with the application prefix that have
  // more than 255 columns. The checks are held in a HashSet, so they come back in no fixed order.
  @Override
  public Set<DBValidationCheck> getSchemaValidationSQL()
  {
    Set<DBValidationCheck> sqlSet = new HashSet<DBValidationCheck>();
    sqlSet.add( new DBValidationCheck( "SELECT * FROM user_constraints WHERE constraint_type in ('P', 'C', 'R', 'U') AND (status <> 'ENABLED' OR validated <> 'VALIDATED') AND table_name NOT LIKE 'BIN$%'",
                                       DisplayKey.get( "Java.DBCheck.UnenforcedConstraints" ),
                                       DBValidationCheck.CheckType.NO_MATCH ) );

    sqlSet.add( new DBValidationCheck( "SELECT * FROM USER_INDEXES WHERE STATUS <> 'VALID' AND STATUS <> 'N/A'",
                                       DisplayKey.get( "Java.DBCheck.InvalidIndexes" ),
                                       DBValidationCheck.CheckType.NO_MATCH ) );

    sqlSet.add( new DBValidationCheck( "SELECT 1 FROM DBA_OBJECTS WHERE object_name = 'SDO_GEOMETRY' AND object_type = 'TYPE BODY' AND (status = 'VALID' OR status = 'N/A')",
                                       DisplayKey.get( "Java.DBCheck.OracleLocatorNotInstalled" ),
                                       DBValidationCheck.CheckType.VALUE_ONE ) );

    String prefix = SchemaConstants.getConstants().getTablePrefixWith_();
    // Underscores are escaped because LIKE treats _ as any one character. The prefix xy_ becomes
    // XY\_% with ESCAPE '\', which matches only names that really start with XY_.
    prefix = prefix.replace("_", "\\_");
    sqlSet.add( new DBValidationCheck( "SELECT table_name FROM USER_TAB_COLUMNS WHERE table_name LIKE '"+ prefix.toUpperCase() + "%' " +
            "ESCAPE '\\' HAVING COUNT(*) > 255 GROUP BY table_name",
            DisplayKey.get( "Java.DBCheck.PossibleRowChaining" ),
            DBValidationCheck.CheckType.NO_MATCH, false ) );

    return sqlSet;
  }

  @Override
  public boolean supportsDatabaseCatalogStatistics()
  {
    return true;
  }

  @Override
  public boolean supportsHistoricalDatabaseCatalogStatistics()
  {
    return true;
  }

  /**
   * @return Earliest point in time that we have statistics available from in this database.
   */
  @Override
  public Timestamp getEarliestPointInTimeForStatistics()
  {
    // Asks DBMS_STATS how far back statistics history reaches. The Assert fails with the SQL in
    // its message unless exactly one row comes back.
    String sql = "SELECT DBMS_STATS.GET_STATS_HISTORY_AVAILABILITY FROM DUAL";

    List<Object[]> results = DatabaseDependencies.getDatabaseAccessor().read(new GWJdbcType[]{GWJdbcType.TIMESTAMP}, sql);
    Assert.check(results.size() == 1 ? null : "Expected results for " + sql);
    Object[] row = results.get(0);
    return (Timestamp) row[0];
  }

  /**
   * Determines if the statistics information is available at the requested date and time.
   *
   * @param previousStatisticsPointInTimeAsDate
   *
   * @return True if the information is available.
   */
  @Override
  public boolean verifyHistoryIsAvailableForThisDate(Date previousStatisticsPointInTimeAsDate)
  {
    // True when the earliest available history is at or before the requested moment. With history
    // from time 100 on, requests for 150 or 100 give true, and a request for 90 gives false.
    final Timestamp previousStatisticsPointInTime = new Timestamp(previousStatisticsPointInTimeAsDate.getTime());
    final Timestamp earliestStatisticsPointInTime = getEarliestPointInTimeForStatistics();
    assert earliestStatisticsPointInTime != null : "Earliest statistics should be available when this method is called";

    ArgCheck.nonNull(previousStatisticsPointInTime, "previousStatisticsPointInTime");

    return !earliestStatisticsPointInTime.after(previousStatisticsPointInTime);
  }

  // Statistics report for one table. The OracleTableStatistics constructor reads the table-level
  // figures, then index and histogram statistics are attached to it. showPreviousStatistics and
  // previousStatisticsPointInTime choose the history rows in all three reads.
  @Override
  protected TableStatistics getTableCatalogStatistics(TableSchema tableSchema, final AbstractTable table, final Map<String, List<RawColumnBasedIndexRow>> cbiMap, boolean showPreviousStatistics, Date previousStatisticsPointInTime) {
    OracleTableStatistics otcs = new OracleTableStatistics(table, tableSchema, showPreviousStatistics, previousStatisticsPointInTime);

    getIndexStatistics(otcs, cbiMap, showPreviousStatistics, previousStatisticsPointInTime);
    getHistogramStatistics(otcs, showPreviousStatistics, previousStatisticsPointInTime);
    return otcs;
  }

  // Collects statistics for the indexes the table model knows, plus its primary key index. Raw
  // index rows from cbiMap are first grouped into IndexKey objects: a row at position 1 opens a
  // new key and later positions join it, so the rows must be ordered by index and then position.
  // Each statistics row then becomes an OracleIndexStatistics, and partitioned indexes also get
  // their partition statistics.
  private void getIndexStatistics(OracleTableStatistics otcs, final Map<String, List<RawColumnBasedIndexRow>> cbiMap, boolean showPreviousStatistics, Date previousStatisticsPointInTime) {
    AbstractTable table = (AbstractTable) otcs.getTable();
    DBColumnBasedIndex[] columnBasedIndexes = table.getColumnBasedIndexes();

    Map<String, DBColumnBasedIndex> indexesByName = new CiHashMap<String, DBColumnBasedIndex>();
    for (DBColumnBasedIndex columnBasedIndex : columnBasedIndexes) {
      indexesByName.put(columnBasedIndex.getName(), columnBasedIndex);
    }

    List<RawColumnBasedIndexRow> cbiList = cbiMap.get(otcs.getTable().getName());
    // A table missing from cbiMap gets no index statistics at all.
    if (cbiList == null) {
      return;
    }

    Map<String, IndexKey> indexKeysByName = new CiHashMap<String, IndexKey>();
    IndexKey indexKey = null;
    for (RawColumnBasedIndexRow rcbir : cbiList) {
      if (rcbir.getPosition() == 1) {
        // A uniqueness value of 1 in the raw row marks the key unique.
        indexKey = new IndexKey(rcbir.getIndexName(), (rcbir.getUniqueness() == 1), -1);
        indexKeysByName.put(indexKey.getName(), indexKey);
      }
      // The assert rejects a list that starts at a position other than 1, which would leave no key
      // to add columns to.
      assert indexKey != null;
      indexKey.addKeyColumn(rcbir);
    }

    String tableNameUpper = table.getName().toUpperCase();

    final DictionaryQueryBuilder sqlForCurrentStats = new DictionaryQueryBuilder();
    final DictionaryQueryBuilder sqlForPreviousStats = new DictionaryQueryBuilder();

    // History comes from the SYS index-statistics history, joined to the index by object id.
    // USER_STATS and DEGREE are filled with literals in these rows.
    if (showPreviousStatistics) {
      sqlForPreviousStats.append(" SELECT UI.INDEX_NAME, OIH.ANALYZETIME as LAST_ANALYZED, OIH.ROWCNT as NUM_ROWS,").
                                             append(" OIH.DISTKEY as DISTINCT_KEYS, OIH.BLEVEL, OIH.CLUFAC as CLUSTERING_FACTOR, ").
                                             append(" OIH.LEAFCNT as LEAF_BLOCKS, OIH.LBLKKEY as AVG_LEAF_BLOCKS_PER_KEY,").
                                             append(" OIH.DBLKKEY as AVG_DATA_BLOCKS_PER_KEY, OIH.SAMPLESIZE as SAMPLE_SIZE,").
                                             append(" '  ' AS USER_STATS, '1' AS DEGREE, UI.PARTITIONED").
                                             append(" FROM SYS.WRI$_OPTSTAT_IND_HISTORY OIH, USER_OBJECTS UO, USER_INDEXES UI ").
                                             append(" WHERE OIH.OBJ# = UO.OBJECT_ID AND UO.OBJECT_NAME = UI.INDEX_NAME ").
                                             append(" AND UI.TABLE_OWNER = USER ").
                                             append(" AND OIH.ANALYZETIME IS NOT NULL ").
                                             append(" AND OIH.SAVTIME IS NOT NULL ").
                                             append(" AND UI.TABLE_NAME = ").appendAsBindVariable(tableNameUpper);
      // With a point in time, each index keeps only its earliest snapshot saved after that time.
      if (previousStatisticsPointInTime != null) {
        sqlForPreviousStats.append(" AND OIH.SAVTIME = ").
                            append("  (SELECT MIN(OT.SAVTIME) FROM   SYS.WRI$_OPTSTAT_IND_HISTORY OT ").
                            append("  WHERE  OT.OBJ# = UO.OBJECT_ID AND UO.OBJECT_NAME = UI.INDEX_NAME ").
                            append("    AND UI.TABLE_OWNER = USER ").
                            append("    AND OT.ANALYZETIME IS NOT NULL ").
                            append("    AND OT.SAVTIME IS NOT NULL ").
                            append("    AND UI.TABLE_NAME = ").appendAsBindVariable(tableNameUpper).
                            append("    AND OT.SAVTIME > ").appendAsBindVariable(previousStatisticsPointInTime).
                            append("  ) ");
      }
      sqlForPreviousStats.append(" AND UI.INDEX_NAME IN (");
    }


    sqlForCurrentStats.append("SELECT INDEX_NAME, LAST_ANALYZED, ").
            append("CASE WHEN index_type='DOMAIN' THEN (SELECT sdo_num_rows FROM user_sdo_index_metadata sdo WHERE sdo.sdo_index_name = i.index_name) ").
            append("     ELSE num_rows END AS NUM_ROWS, ").
            append("DISTINCT_KEYS, BLEVEL, CLUSTERING_FACTOR,  ").
            append("LEAF_BLOCKS, AVG_LEAF_BLOCKS_PER_KEY, AVG_DATA_BLOCKS_PER_KEY, SAMPLE_SIZE, USER_STATS, DEGREE, PARTITIONED ").
            append("FROM USER_INDEXES i ").
            append("WHERE TABLE_OWNER = USER AND TABLE_NAME = ").appendAsBindVariable(tableNameUpper).
            append(" AND INDEX_NAME IN (");

    // Both builders receive the same IN list of upper-cased index names as bind values; first
    // decides whether a comma goes before the next name.
    Iterator indexNameIterator = indexesByName.keySet().iterator();
    boolean first = true;
    while(indexNameIterator.hasNext()) {
      String indexNameUpper = ((String) indexNameIterator.next()).toUpperCase();
      if (!first) {
        sqlForCurrentStats.append(", ");
        sqlForPreviousStats.append(", ");
      } else {
        first = false;
      }
      sqlForCurrentStats.appendAsBindVariable(indexNameUpper);
      sqlForPreviousStats.appendAsBindVariable(indexNameUpper);
    }

    // The primary key's index name goes last, with a comma only when a column based index came
    // before it.
    if (table.getPrimaryKey() != null) {
      if (!first) {
        sqlForCurrentStats.append(", ");
        sqlForPreviousStats.append(", ");
      }
      String dbIndexNameUpper = table.getPrimaryKey().getIndexName().toUpperCase();
      sqlForCurrentStats.appendAsBindVariable(dbIndexNameUpper);
      sqlForPreviousStats.appendAsBindVariable(dbIndexNameUpper);
    }

    sqlForCurrentStats.append( " ) ");
    sqlForPreviousStats.append(" ) ");

    List<DictionaryQueryRow> list = new ArrayList<DictionaryQueryRow>();

    // Without a point in time, the history query is joined by UNION with the current one and
    // sorted by index name, then by analysis time descending, so each index lists its newest
    // figures first. With a point in time, only history rows are read.
    if (showPreviousStatistics) {
      if (previousStatisticsPointInTime == null) {
        sqlForPreviousStats.union(sqlForCurrentStats).append(" ORDER BY 1,2 DESC ");
      }
      else {
        sqlForPreviousStats.append(" ORDER BY UI.INDEX_NAME, OIH.ANALYZETIME DESC ");
      }
      list = DatabaseDependencies.getDatabaseAccessor().readDictionary(sqlForPreviousStats);
    }

    if (!showPreviousStatistics || list.isEmpty()) {
      //no historical rows found, so fall back to the current statistics
      sqlForCurrentStats.append(" ORDER BY INDEX_NAME");
      list = DatabaseDependencies.getDatabaseAccessor().readDictionary(sqlForCurrentStats);
    }

    // Every row makes its own OracleIndexStatistics, so in the UNION case an index appears once
    // per snapshot, newest first.
    for (DictionaryQueryRow row : list) {
        String indexName = row.getColumnValue(String.class, "INDEX_NAME");
        OracleIndexStatistics oics = new OracleIndexStatistics(table, indexName, indexKeysByName);
        oics.setLastAnalyzed(row.getColumnValue(Date.class, "LAST_ANALYZED"));
        oics.setNumRows(row.getColumnValue(Long.class, "NUM_ROWS"));
        oics.setNumDistinct(row.getColumnValue(Long.class, "DISTINCT_KEYS"));
        oics.setBLevel(row.getColumnValue(Integer.class, "BLEVEL"));
        oics.setClusteringFactor(row.getColumnValue(BigDecimal.class, "CLUSTERING_FACTOR"));
        oics.setLeafBlocks(row.getColumnValue(Integer.class, "LEAF_BLOCKS"));
        oics.setAvgLeafBlocksPerKey(row.getColumnValue(BigDecimal.class, "AVG_LEAF_BLOCKS_PER_KEY"));
        oics.setAvgDataBlocksPerKey(row.getColumnValue(BigDecimal.class, "AVG_DATA_BLOCKS_PER_KEY"));
        oics.setSampleSize(row.getColumnValue(BigDecimal.class, "SAMPLE_SIZE"));
        oics.setUserStats(row.getColumnValue(String.class, "USER_STATS"));
        oics.setDegree(getDegreeOr0IfDEFAULT(row));
        // History rows copy PARTITIONED from USER_INDEXES, so a partitioned index loads its
        // current partition statistics even in history mode.
        oics.setPartitioned(row.getColumnValue(String.class, "PARTITIONED").equalsIgnoreCase("YES"));

        // Indexes not in indexesByName, such as the primary key index when the model does not list
        // it, get no description.
        DBColumnBasedIndex index = indexesByName.get(indexName);
        if (index != null) {
          String description = index.getFullDescription();
          oics.setDescription(description);
        }
        otcs.addIndex(oics);
        if (oics.isPartitioned()) {
          getIndexPartitioningStatistics(oics);
        }
    }
  }

  // DEGREE is text. The word DEFAULT becomes 0, and anything else goes through Integer.parseInt,
  // which throws NumberFormatException for text that is not a plain integer.
  private Integer getDegreeOr0IfDEFAULT(DictionaryQueryRow row) {
    String degree = row.getColumnValue(String.class, "DEGREE");
    if (degree.equals("DEFAULT")) {
      return 0;
    } else {
      return Integer.parseInt(degree);
    }
  }

  // Reads the per-partition statistics of one index from USER_IND_STATISTICS (OBJECT_TYPE
  // PARTITION, in partition order) and appends one OracleIndexPartitionStatistics per row. The
  // list is created and attached only when the first row arrives, so an index without partition
  // rows keeps a null list.
  private void getIndexPartitioningStatistics(OracleIndexStatistics oics) {
    AbstractTable table = (AbstractTable) oics.getTable();
    final String indexName = oics.getName().toUpperCase();

    DictionaryQueryBuilder sqlForIndexPartitioningStats = new DictionaryQueryBuilder();
    sqlForIndexPartitioningStats.append("SELECT ").
            append("PARTITION_POSITION, ").
            append("PARTITION_NAME, ").
            append("LAST_ANALYZED, ").
            append("NUM_ROWS, ").
            append("DISTINCT_KEYS, ").
            append("BLEVEL, ").
            append("CLUSTERING_FACTOR, ").
            append("LEAF_BLOCKS, ").
            append("AVG_LEAF_BLOCKS_PER_KEY, ").
            append("AVG_DATA_BLOCKS_PER_KEY, ").
            append("AVG_CACHED_BLOCKS, ").
            append("AVG_CACHE_HIT_RATIO, ").
            append("SAMPLE_SIZE, ").
            append("USER_STATS, ").
            append("GLOBAL_STATS, ").
            append("STALE_STATS ").
            append("FROM USER_IND_STATISTICS ").
            append("WHERE INDEX_NAME = ").appendAsBindVariable(indexName).
            append(" AND OBJECT_TYPE = 'PARTITION' ").
            append("ORDER BY PARTITION_POSITION");

    List<DictionaryQueryRow> list = DatabaseDependencies.getDatabaseAccessor().readDictionary(sqlForIndexPartitioningStats);
    List<IndexStatistics> oracleIndexPartitionStatistics = oics.getIndexPartitionStatistics();
    for (DictionaryQueryRow row : list) {
      if (oracleIndexPartitionStatistics == null) {
        oracleIndexPartitionStatistics = new ArrayList<IndexStatistics>();
        oics.setIndexPartitionStatistics(oracleIndexPartitionStatistics);
      }
      OracleIndexPartitionStatistics partitionStatistics = new OracleIndexPartitionStatistics(table,
                                         indexName,
                                         row.getColumnValue(Integer.class, "PARTITION_POSITION"),
                                         row.getColumnValue(String.class, "PARTITION_NAME"),
                                         row.getColumnValue(Date.class, "LAST_ANALYZED"),
                                         row.getColumnValue(Long.class, "NUM_ROWS"),
                                         row.getColumnValue(Long.class, "DISTINCT_KEYS"),
                                         row.getColumnValue(Integer.class, "BLEVEL"),
                                         row.getColumnValue(BigDecimal.class, "CLUSTERING_FACTOR"),
                                         row.getColumnValue(Integer.class, "LEAF_BLOCKS"),
                                         row.getColumnValue(BigDecimal.class, "AVG_LEAF_BLOCKS_PER_KEY"),
                                         row.getColumnValue(BigDecimal.class, "AVG_DATA_BLOCKS_PER_KEY"),
                                         row.getColumnValue(BigDecimal.class, "AVG_CACHED_BLOCKS"),
                                         row.getColumnValue(BigDecimal.class, "AVG_CACHE_HIT_RATIO"),
                                         row.getColumnValue(BigDecimal.class, "SAMPLE_SIZE"),
                                         row.getColumnValue(String.class, "USER_STATS"),
                                         row.getColumnValue(String.class, "GLOBAL_STATS"),
                                         row.getColumnValue(String.class, "STALE_STATS"));
      oracleIndexPartitionStatistics.add(partitionStatistics);

    }

  }


  // Adds one OracleHistogram for each analyzed column other than CLOB and BLOB columns, then loads
  // its bucket steps. The history, point-in-time and fallback rules of getIndexStatistics apply
  // here too, keyed by column name and analysis timestamp.
  public void getHistogramStatistics(IOracleStatisticsReportTableBuilder otcs, boolean showPreviousStatistics, Date previousStatisticsPointInTime) {
    AbstractTable table = (AbstractTable) otcs.getTable();

    String tableNameUpper = table.getName().toUpperCase();

    final DictionaryQueryBuilder sqlForCurrentStats = new DictionaryQueryBuilder();
    final DictionaryQueryBuilder sqlForPreviousStats = new DictionaryQueryBuilder();

    // For a column whose name differs from QUALIFIED_COL_NAME, the qualified name is appended in
    // parentheses. For a system-generated virtual column, its extension expression from
    // USER_STAT_EXTENSIONS is appended, so extended-statistics columns show what they cover.
    sqlForCurrentStats.append("SELECT COLUMN_NAME ").
            append("|| (CASE WHEN COLUMN_NAME <> QUALIFIED_COL_NAME THEN '('||CS.QUALIFIED_COL_NAME||')' ").
            append("         WHEN VIRTUAL_COLUMN = 'YES' AND USER_GENERATED = 'NO' THEN ").
            append("                                                                    (SELECT TO_CHAR(E.EXTENSION) ").
            append("                                                                     FROM USER_STAT_EXTENSIONS E ").
            append("                                                                     WHERE CS.TABLE_NAME = E.TABLE_NAME ").
            append("                                                                     AND CS.COLUMN_NAME = E.EXTENSION_NAME) ").
            append("         ELSE NULL END) AS COLUMN_NAME, ").
            append("LAST_ANALYZED, NUM_BUCKETS, NUM_NULLS, NUM_DISTINCT, DENSITY, SAMPLE_SIZE, USER_STATS, HISTOGRAM ").
            append("FROM USER_TAB_COLS CS ").
            append("WHERE TABLE_NAME = ").appendAsBindVariable(tableNameUpper).
            append(" AND LAST_ANALYZED IS NOT NULL ").
            append(" AND DATA_TYPE NOT IN ('CLOB','BLOB') ");

    List<DictionaryQueryRow> list = Collections.emptyList();

    if (showPreviousStatistics) {
      // History rows come from the SYS histogram-head history, joined to the table's columns by
      // column id. NUM_BUCKETS is fixed at 0, and USER_STATS and HISTOGRAM are empty.
      sqlForPreviousStats.append("SELECT     UTC.COLUMN_NAME,").
              append("    OHH.TIMESTAMP# as LAST_ANALYZED, ").
              append("      0 AS NUM_BUCKETS,").
              append("      OHH.NULL_CNT as NUM_NULLS, OHH.DISTCNT as NUM_DISTINCT, OHH.DENSITY, OHH.SAMPLE_SIZE,").
              append("     '' AS USER_STATS, ").
              append("     '' AS HISTOGRAM   ").
              append("  FROM SYS.WRI$_OPTSTAT_HISTHEAD_HISTORY OHH, USER_OBJECTS UO, USER_TAB_COLS UTC ").
              append("  WHERE  UTC.TABLE_NAME = ").appendAsBindVariable(tableNameUpper).append(" ").
              append("       AND OHH.OBJ# = UO.OBJECT_ID ").
              append("       AND UO.OBJECT_NAME = UTC.TABLE_NAME ").
              append("       AND UTC.DATA_TYPE NOT IN ('CLOB','BLOB') ").
              append("      AND OHH.INTCOL# = UTC.COLUMN_ID ").
              append("      AND OHH.SAVTIME IS NOT NULL ").
              append("      AND OHH.TIMESTAMP# IS NOT NULL ");
      if (previousStatisticsPointInTime != null) {
        sqlForPreviousStats.append("       AND OHH.SAVTIME  = ").
                            append(" (SELECT MIN(OH.SAVTIME) FROM SYS.WRI$_OPTSTAT_HISTHEAD_HISTORY OH \n ").
                            append("      WHERE OH.OBJ# = UO.OBJECT_ID ").
                            append("       AND UO.OBJECT_NAME = UTC.TABLE_NAME ").
                            append("       AND UTC.DATA_TYPE NOT IN ('CLOB','BLOB') ").
                            append("      AND OH.SAVTIME IS NOT NULL ").
                            append("      AND OH.TIMESTAMP# IS NOT NULL ").
                            append("      AND OH.INTCOL# = UTC.COLUMN_ID ").
                            append("      AND OH.SAVTIME > ").appendAsBindVariable(previousStatisticsPointInTime).
                            append(") ");
      }

      if (previousStatisticsPointInTime == null) {
        // Same UNION rule as for indexes: history and current rows are merged and sorted by
        // column, then by time, newest first.
        sqlForPreviousStats.union(sqlForCurrentStats).append(" ORDER BY 1,2 desc ");
      }
      else {
        sqlForPreviousStats.append(" ORDER BY UTC.COLUMN_NAME, OHH.TIMESTAMP# DESC ");
      }
      list = DatabaseDependencies.getDatabaseAccessor().readDictionary(sqlForPreviousStats);
    }

    if (!showPreviousStatistics || list.isEmpty()) {
      sqlForCurrentStats.append("ORDER BY COLUMN_NAME ");
      list = DatabaseDependencies.getDatabaseAccessor().readDictionary(sqlForCurrentStats);
    }
    for (DictionaryQueryRow row : list) {
        String columnName = row.getColumnValue(String.class, "COLUMN_NAME");
        // Model columns are keyed in lower case, so the dictionary name is lower-cased for the
        // lookup.
        DBColumn dbColumn = table.getDBColumn(columnName.toLowerCase());
        OracleHistogram oracleHistogram;
        if (dbColumn == null) {
          //we publish stats for pseudo-nonodb columns SYS_NC...., create bogus columns to unblock reporting
          if(!columnName.contains("SYS_"))
            continue;
          dbColumn = new OraNonGWSchemaStatsColumn(table, columnName.toLowerCase());
          oracleHistogram = new OracleHistogram(table, columnName, new WebDBColumn[]{dbColumn});
        } else {
          oracleHistogram =
                  new OracleHistogram(table, columnName, new DBColumn[]{dbColumn});
        }
        // The wrapper's gather statement for the column becomes the histogram's
        // DBMS_STATS.GATHER_TABLE_STATS attribute.
        String histogramStatement = otcs.getDBStatisticsTableWrapper().getHistogramStatement(columnName);
        if(histogramStatement == null){
          //use an empty statement when none is known
          histogramStatement = "";
        }
        oracleHistogram.setStatsStatement(histogramStatement);
        oracleHistogram.setLastAnalyzed(row.getColumnValue(Date.class, "LAST_ANALYZED"));
        oracleHistogram.setNumBuckets(row.getColumnValue(Integer.class, "NUM_BUCKETS"));
        oracleHistogram.setNumNulls(row.getColumnValue(Long.class, "NUM_NULLS"));
        oracleHistogram.setNumDistinct(row.getColumnValue(Long.class, "NUM_DISTINCT"));
        oracleHistogram.setDensity(row.getColumnValue(BigDecimal.class, "DENSITY"));
        oracleHistogram.setSampleSize(row.getColumnValue(BigDecimal.class, "SAMPLE_SIZE"));
        oracleHistogram.setUserStats(row.getColumnValue(String.class, "USER_STATS"));
        oracleHistogram.setHistogramType(row.getColumnValue(String.class, "HISTOGRAM"));
        otcs.addHistogram(oracleHistogram);
        // Steps are looked up with dbColumn's name, which for a placeholder column is the
        // lower-cased dictionary name.
        getHistogramSteps((AbstractTable) otcs.getTable(), showPreviousStatistics, previousStatisticsPointInTime, dbColumn, oracleHistogram);
    }
  }

  // Loads the histogram buckets of one column into the given OracleHistogram, from history,
  // current data or both, under the same rules as the caller. A failing query is logged and leaves
  // steps as it was, so the histogram gets either no steps or only the history rows already read.
  private void getHistogramSteps(AbstractTable table, boolean showPreviousStatistics, Date previousStatisticsPointInTime, DBColumn dbColumn, OracleHistogram ohcs)
  {
    String tableNameUpper = table.getName().toUpperCase();
    String columnNameUpper = dbColumn.getName().toUpperCase();

    final DictionaryQueryBuilder sqlForCurrentStats = new DictionaryQueryBuilder();
    final DictionaryQueryBuilder sqlForPreviousStats = new DictionaryQueryBuilder();

    // decoded_endpoint_value makes the stored number readable. NUMBER columns show the number
    // itself. TIMESTAMP columns read the integer part as a Julian day and the fraction times 86400
    // as the second of that day, so a fraction of 0.5 gives 43200 seconds, 12:00:00. Other columns
    // show the actual value when one is stored, and otherwise the first 30 characters of HEXSTR of
    // the value.
    sqlForCurrentStats.append("SELECT endpoint_number, endpoint_value, endpoint_actual_value, ").
                       append("CASE WHEN (data_type LIKE 'NUMBER%') THEN TO_CHAR(endpoint_value) ").
                       append("     WHEN (data_type LIKE 'TIMESTAMP%') THEN TO_CHAR(TO_DATE(TO_CHAR(FLOOR(endpoint_value)) || '.' ||TO_CHAR(FLOOR(86400 * MOD(endpoint_value,1))),'J.sssss'), 'DD-MON-YYYY HH24:MI:SS') ").
                       append("     WHEN (endpoint_actual_value IS NOT NULL) THEN endpoint_actual_value ").
                       append("     ELSE  SUBSTR( HEXSTR( endpoint_value ), 1, 30 ) END decoded_endpoint_value, ").
                       append("CASE WHEN c.histogram LIKE '%FREQUENCY' THEN endpoint_number - NVL(LAG(endpoint_number, 1) OVER(ORDER BY endpoint_number), 0)").
                       append("     WHEN c.histogram = 'HYBRID' THEN CEIL(endpoint_repeat_count * t.num_rows / MAX(endpoint_number) OVER())").
                       append("     WHEN (endpoint_number - NVL(LAG(endpoint_number, 1) OVER(ORDER BY endpoint_number), 0)) > 1").
                       append("            THEN (endpoint_number - NVL(LAG(endpoint_number, 1) OVER(ORDER BY endpoint_number), 0)) * CEIL(t.num_rows / c.num_buckets) ").
                       append("     END CARDINALITY ").
                       append("FROM USER_TAB_HISTOGRAMS H, USER_TAB_COLS C, USER_TABLES T ").
                       append("WHERE h.table_name = c.table_name AND h.table_name = ").appendAsBindVariable(tableNameUpper).
                       append(" AND h.column_name = c.column_name AND h.column_name = ").appendAsBindVariable(columnNameUpper).
                       append(" AND t.table_name=h.table_name").
                       append(" AND h.endpoint_number > 0");

    // CARDINALITY estimates rows per bucket in the current query. Frequency histograms take the
    // gap to the previous endpoint number, so endpoints 3, 7 and 12 give 3, 4 and 5. HYBRID takes
    // the ceiling of repeat count × num_rows / highest endpoint, e.g. 5 × 10000 / 250 = 200.
    // Otherwise a gap above 1 gives gap × ceil(num_rows / num_buckets), e.g. 3 × ceil(1000 / 10) =
    // 300, and a gap of 1 gives null. History rows always have a null CARDINALITY.
    List<DictionaryQueryRow> steps = Collections.emptyList();

    if (showPreviousStatistics) {

      // History steps come from the SYS histogram history. Timestamp endpoints are not decoded
      // there and show N/A unless an actual value was stored.
      sqlForPreviousStats.append("SELECT ").
              append("   OHH.BUCKET as endpoint_number, OHH.ENDPOINT as endpoint_value, OHH.EPVALUE as endpoint_actual_value,").
              append("CASE WHEN (UTC.DATA_TYPE LIKE 'NUMBER%') THEN TO_CHAR(OHH.ENDPOINT) ").
              append("     WHEN (OHH.EPVALUE IS NOT NULL) THEN OHH.EPVALUE ").
              append("     WHEN (UTC.DATA_TYPE LIKE 'TIMESTAMP%') THEN 'N/A' ELSE ").
              append("     SUBSTR( HEXSTR( OHH.ENDPOINT ), 1, 30 ) END DECODED_ENDPOINT_VALUE, ").
              append("NULL CARDINALITY").
              append(" FROM SYS.WRI$_OPTSTAT_HISTGRM_HISTORY OHH, USER_OBJECTS UO, USER_TAB_COLS utc ").
              append(" WHERE  UTC.TABLE_NAME = ").appendAsBindVariable(tableNameUpper).
              append("     AND OHH.OBJ# = UO.OBJECT_ID ").
              append("     AND UO.OBJECT_NAME = UTC.TABLE_NAME ").
              append("      AND OHH.SAVTIME IS NOT NULL ").
              append("     AND UTC.COLUMN_ID = OHH.INTCOL# ").
              append("     AND UTC.COLUMN_NAME = ").appendAsBindVariable(columnNameUpper);
      if (previousStatisticsPointInTime != null) {
        sqlForPreviousStats.append("     AND OHH.SAVTIME  = ").
                            append(" (SELECT MIN(OH.SAVTIME) FROM SYS.WRI$_OPTSTAT_HISTGRM_HISTORY OH \n ").
                            append("     WHERE OH.OBJ# = UO.OBJECT_ID ").
                            append("     AND UO.OBJECT_NAME = UTC.TABLE_NAME ").
                            append("     AND OH.INTCOL# = UTC.COLUMN_ID ").
                            append("      AND OH.SAVTIME IS NOT NULL ").
                            append("     AND OH.SAVTIME > ").appendAsBindVariable(previousStatisticsPointInTime).
                            append(") ");
      }

      if (previousStatisticsPointInTime == null) {
        // ORDER BY 1 sorts the union by endpoint number, so history and current buckets
        // interleave.
        sqlForPreviousStats.union(sqlForCurrentStats).append(" ORDER BY 1 ");
      } else {
        sqlForPreviousStats.append(" ORDER BY OHH.BUCKET ");
      }
    }

    try {
      if (showPreviousStatistics) {
        steps = DatabaseDependencies.getDatabaseAccessor().readDictionary(sqlForPreviousStats);
      }

      if (!showPreviousStatistics || steps.isEmpty()) {
        sqlForCurrentStats.append(" ORDER BY ENDPOINT_NUMBER");
        steps = DatabaseDependencies.getDatabaseAccessor().readDictionary(sqlForCurrentStats);
      }
    } catch (Exception e) {
      PLLoggerCategory.SERVER_DATABASE.error("failed to get histogram values", e);
    }

    for (DictionaryQueryRow stepRow : steps) {
        OracleStepStatistics oscs = new OracleStepStatistics(stepRow.getColumnValue(Long.class,"endpoint_number"),
                                                             stepRow.getColumnValue(String.class, "endpoint_value"),
                                                             stepRow.getColumnValue(String.class, "endpoint_actual_value"),
                                                             stepRow.getColumnValue(String.class, "decoded_endpoint_value"),
                                                             stepRow.getColumnValue(Long.class, "CARDINALITY"));
        ohcs.addStep(oscs);
    }
  }

  // One histogram bucket as the report shows it. getAttributeValues returns the five fields in the
  // same order as the names, with each null shown as the text NULL.
  private static class OracleStepStatistics implements StepStatistics
  {
    private Long _endpointNumber;
    private String _endpointValue;
    private String _endpointActualValue;
    private String _decodedEndpointValue;
    private Long _cardinality;

    private String[] _attributeNames = {"ENDPOINT NUMBER", "ENDPOINT VALUE", "ENDPOINT ACTUAL VALUE",  "DECODED ENDPOINT VALUE", "CARDINALITY"};

    public OracleStepStatistics(Long endpointNumber, String endpointValue,
                               String endpointActualValue, String decodedEndpointValue, Long cardinality)
    {
      _endpointNumber = endpointNumber;
      _endpointValue = endpointValue;
      _endpointActualValue = endpointActualValue;
      _decodedEndpointValue = decodedEndpointValue;
      _cardinality = cardinality;
    }

    @Override
    public String[] getAttributeNames()
    {
      return _attributeNames;
    }

    @Override
    public String[] getAttributeValues()
    {
      String[] attrValues = new String[5];
      attrValues[0] = _endpointNumber == null ? "NULL" : _endpointNumber.toString();
      attrValues[1] = _endpointValue == null ? "NULL" : _endpointValue;
      attrValues[2] = _endpointActualValue == null ? "NULL" : _endpointActualValue;
      attrValues[3] = _decodedEndpointValue == null ? "NULL" : _decodedEndpointValue;
      attrValues[4] = _cardinality == null ? "NULL" : _cardinality.toString();

      return attrValues;
    }
  }

  // Table-level statistics for the report, and the builder that index and histogram statistics are
  // added to. The main constructor queries everything itself. The constructor taking individual
  // values holds one extra history snapshot, listed through getAdditionalTableStatistics, and
  // OracleTablePartitionStatistics reuses the class for partitions.
  private static class OracleTableStatistics implements TableStatistics, IOracleStatisticsReportTableBuilder {
    private AbstractTable _table;
    private boolean _showPreviousStatistics;
    private Date _previousStatisticsPointInTime;
    List<OracleTableStatistics> _tables = new ArrayList<OracleTableStatistics>();
    List<OracleIndexStatistics> _indexes = new ArrayList<OracleIndexStatistics>();
    List<Histogram> _histograms = new ArrayList<Histogram>();
    private long _insertCount = 0;
    private long _updateCount = 0;
    private long _deletesCount = 0;
    /**
     * These zero and empty defaults last only until a statistics constructor assigns query values,
     * which may be null.
     */
    protected BigDecimal _avgCachedBlocks = BigDecimal.ZERO;
    protected BigDecimal _avgHitRatio = BigDecimal.ZERO;
    protected String _statTypeLocked = "";
    protected String _staleStats = "";
    protected BigDecimal _numRows;
    protected BigDecimal _blocks;
    protected BigDecimal _sampleSize;
    protected Date _lastAnalyzed;
    DBStatisticsTableWrapper _dbStatisticsTableWrapper;
    private String[] _attributeValues;
    private String[] _attributeNamesWithRowCount = {"LAST ANALYZED" };
    private List<TablePartitionStatistics> _partitions = new ArrayList<TablePartitionStatistics>();

    /**
     * Bare constructor for OracleTablePartitionStatistics, which needs only the table in order to
     * query its partitions.
     */
    private OracleTableStatistics(AbstractTable table) {
      _table = table;
    }

    public OracleTableStatistics(AbstractTable table, boolean showPreviousStatistics, Date previousStatisticsPointInTime, BigDecimal numRows, BigDecimal blocks, BigDecimal sampleSize, Date lastAnalyzed, BigDecimal avgCachedBlocks, BigDecimal avgHitRatio, String statTypeLocked, String staleStats) {
      _table = table;
      _showPreviousStatistics = showPreviousStatistics;
      _previousStatisticsPointInTime = previousStatisticsPointInTime;
      _numRows = numRows;
      _blocks = blocks;
      _sampleSize = sampleSize;
      _lastAnalyzed = lastAnalyzed;
      _avgCachedBlocks = avgCachedBlocks;
      _avgHitRatio = avgHitRatio;
      _statTypeLocked = statTypeLocked;
      _staleStats = staleStats;
    }

    /**
     * Reads the modification counts, the statistics wrapper and the table's statistics rows.
     * Current figures come from USER_TABLES joined to USER_TAB_STATISTICS, restricted to
     * OBJECT_TYPE TABLE. In history mode the SYS table-statistics history is read first, joined by
     * UNION with the current row and sorted newest first when no point in time is given. The first
     * row fills this object, and each further row becomes an extra OracleTableStatistics in
     * _tables.
     */
    public OracleTableStatistics(final AbstractTable table, TableSchema tableSchema, boolean showPreviousStatistics, Date previousStatisticsPointInTime) {
      _table = table;
      String tableNameUpper = _table.getName().toUpperCase();
      _showPreviousStatistics = showPreviousStatistics;
      _previousStatisticsPointInTime = previousStatisticsPointInTime;
      readCounts(tableNameUpper);

      List<DictionaryQueryRow> rows = new ArrayList<DictionaryQueryRow>();

      // The wrapper later supplies per-column gather statements to getHistogramStatistics.
      _dbStatisticsTableWrapper = DatabaseDependencies.getDatabase().getDBStatisticsSupport().getUpdateTableStatisticsData(tableSchema, table);

      final DictionaryQueryBuilder sqlForCurrentStats = new DictionaryQueryBuilder();
      final DictionaryQueryBuilder sqlForPreviousStats = new DictionaryQueryBuilder();

      sqlForCurrentStats.append("SELECT UT.NUM_ROWS, UT.BLOCKS, UT.SAMPLE_SIZE, UT.LAST_ANALYZED, UTS.AVG_CACHED_BLOCKS, UTS.AVG_CACHE_HIT_RATIO, UTS.STATTYPE_LOCKED, UTS.STALE_STATS, UT.PARTITIONED" +
                                " FROM USER_TABLES UT, USER_TAB_STATISTICS UTS" +
                                " WHERE UT.TABLE_NAME = UTS.TABLE_NAME AND UT.TABLE_NAME = ")
        .appendAsBindVariable(tableNameUpper)
        .append(" AND UTS.OBJECT_TYPE = ")
        .appendAsBindVariable("TABLE");

      if (_showPreviousStatistics) {
        // History rows carry literal values for STATTYPE_LOCKED, STALE_STATS (NO) and PARTITIONED
        // (NO), so partition statistics are loaded only when the first row comes from the current
        // query.
        sqlForPreviousStats.append("SELECT OTH.ROWCNT as NUM_ROWS," +
                " OTH.BLKCNT as BLOCKS," +
                " OTH.SAMPLESIZE as SAMPLE_SIZE," +
                " OTH.ANALYZETIME as LAST_ANALYZED," +
                " CACHEDBLK as AVG_CACHED_BLOCKS," +
                " CACHEHIT as AVG_CACHE_HIT_RATIO," +
                " '' as STATTYPE_LOCKED," +
                " 'NO' as STALE_STATS," +
                " 'NO' as PARTITIONED").
                append(" FROM SYS.WRI$_OPTSTAT_TAB_HISTORY OTH,USER_OBJECTS UO ").
                append(" WHERE  OTH.OBJ# = UO.OBJECT_ID ").
                append(" AND  OTH.SAVTIME IS NOT NULL ").
                append(" AND  OTH.ANALYZETIME IS NOT NULL ").
                append(" AND UO.OBJECT_NAME = ").appendAsBindVariable(tableNameUpper);
        if (_previousStatisticsPointInTime != null) {
          sqlForPreviousStats.append(" AND OTH.SAVTIME = ").
                              append("  (SELECT MIN(OT.SAVTIME) FROM   SYS.WRI$_OPTSTAT_TAB_HISTORY OT ").
                              append("   WHERE  OT.OBJ# = UO.OBJECT_ID ").
                              append("   AND  OT.SAVTIME IS NOT NULL ").
                              append("   AND  OT.ANALYZETIME IS NOT NULL ").
                              append("   AND UO.OBJECT_NAME = ").appendAsBindVariable(tableNameUpper).
                              append("   AND OT.SAVTIME > ").appendAsBindVariable(_previousStatisticsPointInTime).
                              append("  )");
        }

        if (previousStatisticsPointInTime == null) {
          // Column 4 is LAST_ANALYZED, so the newest snapshot or the current row comes first and
          // fills this object.
          sqlForPreviousStats.union(sqlForCurrentStats).append(" ORDER BY 4 desc");
        } else {
          sqlForPreviousStats.append(" ORDER BY OTH.ANALYZETIME DESC ");
        }
        rows = DatabaseDependencies.getDatabaseAccessor().readDictionary(sqlForPreviousStats);
      }

      if (!_showPreviousStatistics || rows.isEmpty()) {
        //no historical rows found, so fall back to the current statistics
        sqlForCurrentStats.append(" ORDER BY UT.LAST_ANALYZED DESC ");
        rows = DatabaseDependencies.getDatabaseAccessor().readDictionary(sqlForCurrentStats);
      }

      DictionaryQueryRow row = rows.get(0);
      _numRows = row.getColumnValue(BigDecimal.class, "NUM_ROWS");
      _blocks = row.getColumnValue(BigDecimal.class, "BLOCKS");
      _sampleSize = row.getColumnValue(BigDecimal.class, "SAMPLE_SIZE");
      _lastAnalyzed = row.getColumnValue(Date.class, "LAST_ANALYZED");
      _avgCachedBlocks = row.getColumnValue(BigDecimal.class, "AVG_CACHED_BLOCKS");
      _avgHitRatio = row.getColumnValue(BigDecimal.class, "AVG_CACHE_HIT_RATIO");
      _statTypeLocked = row.getColumnValue(String.class, "STATTYPE_LOCKED");
      _staleStats = row.getColumnValue(String.class, "STALE_STATS");
      // OracleTablePartitionStatistics is built only to run the partition query; none of its own
      // fields are kept.
      if (row.getColumnValue(String.class, "PARTITIONED").equalsIgnoreCase("YES")) {
        OracleTablePartitionStatistics oracleTablePartitionStatistics = new OracleTablePartitionStatistics(table);
        _partitions = oracleTablePartitionStatistics.getPartitionStatistics();
      }

      if (rows.size() > 1) {
        //create copies of this class and put on _tables so we can print all statistics inside this table
        for (int i = 1; i < rows.size(); i++) {
          row = rows.get(i);

          OracleTableStatistics ots = new OracleTableStatistics(_table,  _showPreviousStatistics, _previousStatisticsPointInTime,
                                                                row.getColumnValue(BigDecimal.class, "NUM_ROWS"),
                                                                row.getColumnValue(BigDecimal.class, "BLOCKS"),
                                                                row.getColumnValue(BigDecimal.class, "SAMPLE_SIZE"),
                                                                row.getColumnValue(Date.class, "LAST_ANALYZED"),
                                                                row.getColumnValue(BigDecimal.class, "AVG_CACHED_BLOCKS"),
                                                                row.getColumnValue(BigDecimal.class, "AVG_CACHE_HIT_RATIO"),
                                                                row.getColumnValue(String.class, "STATTYPE_LOCKED"),
                                                                row.getColumnValue(String.class, "STALE_STATS"));
          _tables.add(ots);

        }
      }
    }

    /**
     * Reads the table-level row of USER_TAB_MODIFICATIONS, the one with a null PARTITION_NAME.
     * With no row the counts stay 0, and the assert allows at most one row.
     */
    private void readCounts(String tableNameUpper) {
      DictionaryQueryBuilder sql = new DictionaryQueryBuilder();
      sql.append("SELECT INSERTS, UPDATES, DELETES FROM USER_TAB_MODIFICATIONS WHERE TABLE_NAME = ").appendAsBindVariable(tableNameUpper).append(" AND PARTITION_NAME IS NULL");
      List<DictionaryQueryRow> rows = DatabaseDependencies.getDatabaseAccessor().readDictionary(sql);
      assert rows.size() == 0 || rows.size() == 1 : rows.size();
      if (rows.size() > 0) {
        DictionaryQueryRow oneRow = rows.get(0);
        _insertCount = oneRow.getColumnValue(Long.class, "INSERTS");
        _updateCount = oneRow.getColumnValue(Long.class, "UPDATES");
        _deletesCount = oneRow.getColumnValue(Long.class, "DELETES");
      }
    }

    @Override
    public DBStatisticsTableWrapper getDBStatisticsTableWrapper() {
      return _dbStatisticsTableWrapper;
    }

    @Override
    public WebDBTable getTable() {
      return _table;
    }

    /**
     * These names line up one to one with getSpecificCellContents, eleven entries each, so both
     * lists must change together.
     */
    @Override
    public List<String> getSpecificCellNames()
    {
      List<String> specificCellNames = new ArrayList<String>();
      specificCellNames.add("Num Rows");
      specificCellNames.add("Last Analyzed");
      specificCellNames.add("Inserts");
      specificCellNames.add("Updates");
      specificCellNames.add("Deletes");
      specificCellNames.add("AVG_CACHED_BLOCKS");
      specificCellNames.add("AVG_CACHE_HIT_RATIO");
      specificCellNames.add("STATTYPE_LOCKED");
      specificCellNames.add("STALE_STATS");
      specificCellNames.add("Blocks");
      specificCellNames.add("Sample Size");
      return specificCellNames;
    }

    @Override
    public String[] getSpecificCellContents() {
      return new String[]{getStringValue(_numRows), getStringValue(_lastAnalyzed), getStringValue(_insertCount), getStringValue(_updateCount),
              getStringValue(_deletesCount), getStringValue(_avgCachedBlocks), getStringValue(_avgHitRatio), _statTypeLocked, _staleStats,
              getStringValue(_blocks), getStringValue(_sampleSize)};

    }

    /**
     * Unlike the attribute arrays, which print the text NULL, a null value here stays null.
     */
    protected String getStringValue(Object object) {
      return object != null ? object.toString() : null;
    }

    protected void addIndex(OracleIndexStatistics mics) {
      _indexes.add(mics);
    }

    @Override
    public void addHistogram(Histogram ohcs) {
      _histograms.add(ohcs);
    }

    @Override
    public TableStatistics[] getAdditionalTableStatistics() {
      return _tables.toArray(new OracleTableStatistics[_tables.size()]);
    }

    /**
     * Sorts _indexes in place by name on every call, then copies them out.
     */
    @Override
    public IndexStatistics[] getOrderedIndexStatistics() {
      Collections.sort(_indexes, new NameableComparator());
      return _indexes.toArray(new OracleIndexStatistics[_indexes.size()]);
    }

    @Override
    public Histogram[] getOrderedHistograms() {
      // Histogram is not a Nameable, so each one is handed to the comparator through its getName.
      Collections.sort(_histograms, (h1, h2) -> new NameableComparator().compare(h1::getName, h2::getName));
      return _histograms.toArray(new Histogram[_histograms.size()]);
    }

    /**
     * @inheritDoc
     */
    @Override
    public String[] getAttributeValues() {
      // Formats once and caches the result. The only attribute, the last analysis time, is
      // rendered in the default locale's short date and time style, or as NULL; later changes to
      // the field do not show up.
      if (_attributeValues == null) {
        Object[] attributeValues = {_lastAnalyzed};
        _attributeValues = new String[attributeValues.length];
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT , DateFormat.SHORT);
        for (int i = 0; i < attributeValues.length; i++) {
          Object attributeValue = attributeValues[i];
          if (attributeValue == null) {
            _attributeValues[i] = "NULL";
          } else if (attributeValue instanceof Date) {
            _attributeValues[i] = df.format((Date) attributeValue);
          } else {
            _attributeValues[i] = attributeValue.toString();
          }
        }
      }
      return _attributeValues;
    }

    /**
     * @inheritDoc
     */
    @Override
    public String[] getAttributeNames() {
      return _attributeNamesWithRowCount;
    }

    @Override
    public List<TablePartitionStatistics> getPartitionStatistics() {
      return _partitions;
    }
  }

  // Partition statistics reuse the table statistics fields. An instance made with a table only
  // runs the partition query. Each row it returns becomes an instance from the private
  // constructor, which holds a partition name and position but no table.
  public static class OracleTablePartitionStatistics extends OracleTableStatistics implements TablePartitionStatistics{
    private String _partitionName;
    private BigDecimal _partitionPosition;

    private OracleTablePartitionStatistics(String partitionName, BigDecimal partitionPosition,
                                           BigDecimal numRows, BigDecimal blocks, BigDecimal sampleSize, Date lastAnalyzed,
                                           BigDecimal avgCachedBlocks, BigDecimal avgHitRatio, String statTypeLocked, String staleStats) {
      // Table, history flag and point in time are left empty; a partition row carries only its
      // figures.
      super(null, false, null, numRows, blocks, sampleSize, lastAnalyzed, avgCachedBlocks, avgHitRatio, statTypeLocked, staleStats);
      _partitionName = partitionName;
      _partitionPosition = partitionPosition;
    }

    public OracleTablePartitionStatistics(AbstractTable table) {
      super(table);
    }
    @Override
    public List<TablePartitionStatistics> getPartitionStatistics() {
      // Reads the USER_TAB_STATISTICS rows of OBJECT_TYPE PARTITION for this table, in partition
      // order. It always reads current statistics, whatever history settings the owning table
      // statistics use.
      List<TablePartitionStatistics> partStats = new ArrayList<TablePartitionStatistics>();

      final DictionaryQueryBuilder sqlForCurrentStats = new DictionaryQueryBuilder();
      sqlForCurrentStats.append("SELECT PARTITION_NAME, PARTITION_POSITION, NUM_ROWS, BLOCKS, SAMPLE_SIZE, ").
              append("LAST_ANALYZED, AVG_CACHED_BLOCKS, AVG_CACHE_HIT_RATIO, STATTYPE_LOCKED, STALE_STATS ").
              append("FROM USER_TAB_STATISTICS WHERE TABLE_NAME = ").appendAsBindVariable(getTable().getName().toUpperCase()).
              append(" AND OBJECT_TYPE = ").appendAsBindVariable("PARTITION").
              append(" ORDER BY PARTITION_POSITION");

      List<DictionaryQueryRow> rows = DatabaseDependencies.getDatabaseAccessor().readDictionary(sqlForCurrentStats);

      for (DictionaryQueryRow row : rows) {
        partStats.add(new OracleTablePartitionStatistics(
            row.getColumnValue(String.class, "PARTITION_NAME"),
            row.getColumnValue(BigDecimal.class, "PARTITION_POSITION"),
            row.getColumnValue(BigDecimal.class, "NUM_ROWS"),
            row.getColumnValue(BigDecimal.class, "BLOCKS"),
            row.getColumnValue(BigDecimal.class, "SAMPLE_SIZE"),
            row.getColumnValue(Date.class, "LAST_ANALYZED"),
            row.getColumnValue(BigDecimal.class, "AVG_CACHED_BLOCKS"),
            row.getColumnValue(BigDecimal.class, "AVG_CACHE_HIT_RATIO"),
            row.getColumnValue(String.class, "STATTYPE_LOCKED"),
            row.getColumnValue(String.class, "STALE_STATS")));
      }
      return partStats;
    }

    /**
     * Ten names matching the ten values of getSpecificCellContents. Partition name and position
     * come first, and the DML counts of the table form are left out.
     */
    @Override
    public List<String> getSpecificCellNames()
    {
      List<String> specificCellNames = new ArrayList<String>();
      specificCellNames.add("Partition Name");
      specificCellNames.add("Partition Position");
      specificCellNames.add("Num Rows");
      specificCellNames.add("Last Analyzed");
      specificCellNames.add("Avg Cached Blocks");
      specificCellNames.add("Avg Cache Hit Ratio");
      specificCellNames.add("Stattype Locked");
      specificCellNames.add("Stale Stats");
      specificCellNames.add("Blocks");
      specificCellNames.add("Sample Size");
      return specificCellNames;
    }

    @Override
    public String[] getSpecificCellContents() {
      return new String[]{_partitionName, getStringValue(_partitionPosition), getStringValue(_numRows), getStringValue(_lastAnalyzed), getStringValue(_avgCachedBlocks),
              getStringValue(_avgHitRatio), _statTypeLocked, _staleStats,
              getStringValue(_blocks), getStringValue(_sampleSize)};

    }
  }
  // Statistics of one index, with its key columns taken from the IndexKey of the same name.
  // Setters fill it from a dictionary row, and getAttributeValues renders twelve values matching
  // ATTRIBUTE_NAMES_WITHOUT_ROW_COUNT by position.
  private static class OracleIndexStatistics extends OracleStatisticsBase implements IndexStatistics
  {
    private boolean _unique;
    private List<String> _keyColumnNames;
    private List<RawColumnBasedIndexRow> _keyColumns;
    private Long _numRows;
    private Integer _bLevel;
    private BigDecimal _clusteringFactor;
    private Integer _leafBlocks;
    private BigDecimal _avgLeafBlocksPerKey;
    private BigDecimal _avgDataBlocksPerKey;
    private BigDecimal _sampleSize;
    private String _userStats;
    private Integer _degree;
    private Boolean _partitioned;
    private String _description;
    private List<IndexStatistics> _oracleIndexPartitionStatistics;
    private String[] _attributeValues;

    private static final String[] ATTRIBUTE_NAMES_WITHOUT_ROW_COUNT = {"LAST ANALYZED", "NUM ROWS", "DISTINCT KEYS", "BLEVEL",
                                                             "CLUSTERING FACTOR", "LEAF BLOCKS", "AVG LEAF BLOCKS PER KEY", "AVG DATA BLOCKS PER KEY", "SAMPLE SIZE",
                                                             "USER STATS", "DEGREE", "DESCRIPTION"};
    /**
     * An index with no IndexKey of its name gets an empty key column list, and _unique stays
     * false.
     */
    public OracleIndexStatistics(final AbstractTable table, String name, Map<String, IndexKey> indexKeysByName)
    {
      super(table, name);
      IndexKey indexKey = indexKeysByName.get(name);
      if (indexKey != null) {
        _unique = indexKey.isUnique();
        _keyColumns = indexKey.getKeyColumns();
      } else {
        _keyColumns = new ArrayList<RawColumnBasedIndexRow>();
      }
      _keyColumnNames = new ArrayList<String>(_keyColumns.size());
      for (RawColumnBasedIndexRow rcb : _keyColumns) {
        _keyColumnNames.add(rcb.getColumnName());
      }
    }

    @Override
    public boolean isUnique()
    {
      return _unique;
    }

    @Override
    public List<String> getKeyColumnNames()
    {
      return _keyColumnNames;
    }

    /**
     * Ascending columns keep their bare name and descending ones get " DESC" appended; the key (A
     * ascending, B descending) gives [A, B DESC].
     */
    @Override
    public List<String> getKeyColumnNamesWithSortDir()
    {
      List<String> auto_keyColumnNames = new ArrayList<String>(_keyColumns.size());
      for (RawColumnBasedIndexRow rcb : _keyColumns) {
        if (!rcb.isAscending()) {
          auto_keyColumnNames.add(rcb.getColumnName() + " DESC");
        } else {
          auto_keyColumnNames.add(rcb.getColumnName());
        }
      }
      return auto_keyColumnNames;
    }

    /**
     * @inheritDoc
     */
    @Override
    public String getAttributeValue(String attrName) {
      // Looks the name up in getAttributeNames without regard to case and returns the value at the
      // same index, so "blevel" gives the fourth value. An unknown name gives the text NULL.
      String attrValue = "NULL";
      String[] attributeValues = getAttributeValues();
      String[] attributeNames = getAttributeNames();
      for (int ctr = 0; ctr < attributeNames.length; ctr++){
        if (attributeNames[ctr].equalsIgnoreCase(attrName))
        {
          attrValue = attributeValues[ctr];
          break;
        }
      }
      return attrValue;
    }

    /**
     * @inheritDoc
     */
    @Override
    public String[] getAttributeValues() {
      // Formatted once on the first call and cached, so setters called afterwards do not change
      // the returned array.
      if (_attributeValues == null) {
        Object[] attributeValues = {_lastAnalyzed, _numRows, _numDistinct, _bLevel, _clusteringFactor,
                _leafBlocks, _avgLeafBlocksPerKey, _avgDataBlocksPerKey, _sampleSize, _userStats, _degree, _description};
        _attributeValues = new String[attributeValues.length];
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT , DateFormat.SHORT);
        for (int i = 0; i < attributeValues.length; i++) {
          Object attributeValue = attributeValues[i];
          if (attributeValue == null) {
            _attributeValues[i] = "NULL";
          } else if (attributeValue instanceof Date) {
            _attributeValues[i] = df.format((Date) attributeValue);
          } else {
            _attributeValues[i] = attributeValue.toString();
          }
        }
      }
      return _attributeValues;
    }

    @Override
    public WebDBTable getTable() {
      return super.getTable();
    }

    @Override
    public String getName() {
      return super.getName();
    }

    /**
     * @inheritDoc
     */
    @Override
    public String[] getAttributeNames() {
      return ATTRIBUTE_NAMES_WITHOUT_ROW_COUNT;
    }

    public Long getNumRows() {
      return _numRows;
    }

    public void setNumRows(Long numRows) {
      _numRows = numRows;
    }

    public void setBLevel(Integer bLevel) {
      _bLevel = bLevel;
    }

    public void setClusteringFactor(BigDecimal clusteringFactor) {
      _clusteringFactor = clusteringFactor;
    }

    public void setLeafBlocks(Integer leafBlocks) {
      _leafBlocks = leafBlocks;
    }

    public void setAvgLeafBlocksPerKey(BigDecimal avgLeafBlocksPerKey) {
      _avgLeafBlocksPerKey = avgLeafBlocksPerKey;
    }

    public void setAvgDataBlocksPerKey(BigDecimal avgDataBlocksPerKey) {
      _avgDataBlocksPerKey = avgDataBlocksPerKey;
    }

    public void setSampleSize(BigDecimal sampleSize) {
      _sampleSize = sampleSize;
    }

    public String getUserStats() {
      return _userStats;
    }

    public void setUserStats(String userStats) {
      _userStats = userStats;
    }

    public void setDegree(Integer degree) {
      _degree = degree;
    }

    private Boolean isPartitioned() {
      return _partitioned;
    }

    private void setPartitioned(Boolean partitioned) {
      _partitioned = partitioned;
    }

    @Override
    public String getDescription() {
      return _description;
    }

    public void setDescription(String description) {
      _description = description;
    }

    @Override
    public List<IndexStatistics> getIndexPartitionStatistics() {
      return _oracleIndexPartitionStatistics;
    }

    private void setIndexPartitionStatistics(List<IndexStatistics> oracleIndexPartitionStatistics) {
      _oracleIndexPartitionStatistics = oracleIndexPartitionStatistics;
    }
  }

  // Statistics of one partition of an index, fixed at construction. Its sixteen values are
  // formatted afresh on each call, in the order of INDEX_PARTITION_STATISTICS_COLUMN_NAMES.
  private static class OracleIndexPartitionStatistics extends OracleStatisticsBase implements IndexStatistics
  {
    private Integer _partitionPosition;
    private String _partitionName;
    private Date _lastAnalyzed;
    private Long _numRows;
    private Long _distinctKeys;
    private Integer _bLevel;
    private BigDecimal _clusteringFactor;
    private Integer _leafBlocks;
    private BigDecimal _avgLeafBlocksPerKey;
    private BigDecimal _avgDataBlocksPerKey;
    private BigDecimal _avgCachedBlocks;
    private BigDecimal _avgCacheHitRatio;
    private BigDecimal _sampleSize;
    private String _userStats;
    private String _globalStats;
    private String _staleStats;
    private static final String[] INDEX_PARTITION_STATISTICS_COLUMN_NAMES = {"PARTITION POSITION", "PARTITION NAME", "LAST ANALYZED", "NUM ROWS",
            "DISTINCT KEYS",  "BLEVEL", "CLUSTERING FACTOR", "LEAF BLOCKS",
            "AVG LEAF BLOCKS PER KEY", "AVG DATA BLOCKS PER KEY",
            "AVG CACHED BLOCKS", "AVG CACHE HIT RATIO", "SAMPLE SIZE", "USER STATS", "GLOBAL STATS", "STALE STATS" 
    };
    
    public OracleIndexPartitionStatistics(final AbstractTable table, String name, Integer partitionPosition, String partitionName, Date lastAnalyzed, Long numRows, Long distinctKeys, Integer bLevel, BigDecimal clusteringFactor, Integer leafBlocks, BigDecimal avgLeafBlocksPerKey, BigDecimal avgDataBlocksPerKey, BigDecimal avgCachedBlocks, BigDecimal avgCacheHitRatio, BigDecimal sampleSize, String userStats, String globalStats, String staleStats) {
      super(table, name);
      _partitionPosition = partitionPosition;
      _partitionName = partitionName;
      _lastAnalyzed = lastAnalyzed;
      _numRows = numRows;
      _distinctKeys = distinctKeys;
      _bLevel = bLevel;
      _clusteringFactor = clusteringFactor;
      _leafBlocks = leafBlocks;
      _avgLeafBlocksPerKey = avgLeafBlocksPerKey;
      _avgDataBlocksPerKey = avgDataBlocksPerKey;
      _avgCachedBlocks = avgCachedBlocks;
      _avgCacheHitRatio = avgCacheHitRatio;
      _sampleSize = sampleSize;
      _userStats = userStats;
      _globalStats = globalStats;
      _staleStats = staleStats;
    }

    @Override
    public String[] getAttributeNames() {
      return INDEX_PARTITION_STATISTICS_COLUMN_NAMES;
    }

    @Override
    public String[] getAttributeValues() {

      Object[] attributeValues = {_partitionPosition, _partitionName, _lastAnalyzed, _numRows, _distinctKeys,
              _bLevel, _clusteringFactor, _leafBlocks, _avgLeafBlocksPerKey, _avgDataBlocksPerKey,
              _avgCachedBlocks, _avgCacheHitRatio, _sampleSize, _userStats, _globalStats, _staleStats
      };

      String [] stringValues = new String[attributeValues.length];
      DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT , DateFormat.SHORT);
      for (int i = 0; i < attributeValues.length; i++) {
        Object attributeValue = attributeValues[i];
        if (attributeValue == null) {
          stringValues[i] = "NULL";
        } else if (attributeValue instanceof Date) {
          stringValues[i] = df.format((Date) attributeValue);
        } else {
          stringValues[i] = attributeValue.toString();
        }
      }
      return stringValues;
    }

    @Override
    public List<String> getKeyColumnNames() {
      //Not needed. 
      return null;
    }

    @Override
    public List<String> getKeyColumnNamesWithSortDir() {
      //Not needed.
      return null;
    }

    @Override
    public String getAttributeValue(String attributeName) {
      return null;
    }

    @Override
    public boolean isUnique() {
      return false;
    }

    @Override
    public String getDescription() {
      return null;
    }

    @Override
    public List<IndexStatistics> getIndexPartitionStatistics() {
      return null;
    }
  }

  // Column histogram for the report: summary attributes plus the bucket steps that
  // getHistogramSteps adds. The ninth attribute is the statistics statement, shown under the name
  // DBMS_STATS.GATHER_TABLE_STATS.
  private static class OracleHistogram extends OracleStatisticsBase implements Histogram {
    private WebDBColumn[] _columns;
    private Integer _numBuckets;
    private long _numNulls;
    private BigDecimal _density;
    private BigDecimal _sampleSize;
    private String _userStats;
    private String _histogramType;
    private List<OracleStepStatistics> _steps = new ArrayList<OracleStepStatistics>();
    private String[] _attributeNamesWithoutActualRowCount =
        {"LAST ANALYZED", "NUM BUCKETS", "NUM NULLS",
         "NUM DISTINCT", "DENSITY", "SAMPLE SIZE", "USER STATS", "HISTOGRAM TYPE",
         "DBMS_STATS.GATHER_TABLE_STATS"};

    public OracleHistogram(final AbstractTable table, String name, WebDBColumn[] columns)
    {
      super(table, name);
      _columns = columns;
    }

    /**
     * Values are formatted on every call and match _attributeNamesWithoutActualRowCount by
     * position. Dates use the default locale's short style and nulls become NULL; _numNulls is
     * primitive, so it always prints a number.
     */
    @Override
    public String[] getAttributeValues() {

      Object[] attributeValues = {_lastAnalyzed, _numBuckets, _numNulls, _numDistinct, _density, _sampleSize,
                                  _userStats, _histogramType, _statsStatement};

      String [] stringValues = new String[attributeValues.length];
      DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT , DateFormat.SHORT);
      for (int i = 0; i < attributeValues.length; i++) {
        Object attributeValue = attributeValues[i];
        if (attributeValue == null) {
          stringValues[i] = "NULL";
        } else if (attributeValue instanceof Date) {
          stringValues[i] = df.format((Date) attributeValue);
        } else {
          stringValues[i] = attributeValue.toString();
        }
      }
      return stringValues;
    }

    private void addStep(OracleStepStatistics step)
    {
      _steps.add(step);
    }

    /**
     * No density steps are produced; an empty array is returned.
     */
    @Override
    public StepStatistics[] getDensityStatistics()
    {
      return new StepStatistics[0];
    }

    @Override
    public StepStatistics[] getStepStatistics()
    {
      return _steps.toArray(new StepStatistics[_steps.size()]);
    }

    @Override
    public String[] getAttributeNames() {
      return _attributeNamesWithoutActualRowCount;
    }

    @Override
    public WebDBColumn[] getDBColumns() {
      return _columns;
    }

    public DBColumn[] getColumns()
    {
      return (DBColumn[]) _columns;
    }

    public void setColumns( DBColumn[] columns )
    {
      _columns = columns;
    }

    public void setNumBuckets(Integer numBuckets) {
      _numBuckets = numBuckets;
    }

    public void setNumNulls(long numNulls) {
      _numNulls = numNulls;
    }

    public void setDensity(BigDecimal density) {
      _density = density;
    }

    public void setSampleSize(BigDecimal sampleSize) {
      _sampleSize = sampleSize;
    }

    public String getUserStats() {
      return _userStats;
    }

    public void setUserStats(String userStats) {
      _userStats = userStats;
    }

    public void setHistogramType(String histogramType) {
      _histogramType = histogramType;
    }

    @Override
    public WebDBTable getTable() {
      return super.getTable();
    }

    @Override
    public String getName() {
      return super.getName();
    }


  }

  // Holds the name, the table and the common statistic fields shared by the Oracle statistics
  // objects. Implementing Nameable lets NameableComparator sort index statistics by name.
  private abstract static class OracleStatisticsBase implements Nameable {
    private AbstractTable _table;
    private String _name;
    protected Date _lastAnalyzed;
    protected Long _numDistinct;
    protected String _statsStatement;

    public OracleStatisticsBase(AbstractTable table, String name) {
      _table = table;
      _name = name;
    }

    public WebDBTable getTable() {
      return _table;
    }

    @Override
    public String getName() {
      return _name;
    }

    public StepStatistics[] getDensityStatistics()
    {
      return new StepStatistics[0];
    }

    public StepStatistics[] getStepStatistics()
    {
      return new StepStatistics[0];
    }

    public boolean hasBeenAnalyzed() {
      return _lastAnalyzed != null;
    }

    public void setNumDistinct(Long numDistinct) {
      _numDistinct = numDistinct;
    }

    public void setLastAnalyzed(Date lastAnalyzed) {
      _lastAnalyzed = lastAnalyzed;
    }
    public void setStatsStatement(String statsStatement) { _statsStatement = statsStatement; }
  }

  @Override
  public boolean supportsDBMSSpecificReporting()
  {
    return true;
  }

  // Delegates page rendering to OracleCatalogSupportRenderAspect, passing the time window and the
  // starting counters.
  @Override
  public byte[] getInstrumentationPagesCore(Date beginTime, Date endTime, DBMSCounters initialDBMSCounters)
  {
    return OracleCatalogSupportRenderAspect.getInstrumentationPagesCore(beginTime, endTime, initialDBMSCounters);
  }

  // Only the in-memory mode is filled, from the V$ views; otherwise an empty OracleDBMSCounters
  // comes back.
  @Override
  public DBMSCounters getDBMSCounters(boolean inMemory)
  {
    OracleDBMSCounters counters = new OracleDBMSCounters();
    if (inMemory)
    {
      getInMemoryDBMSCounters(counters);
    }
    return counters;
  }

  // Adds one event-histogram element per row of V$EVENT_HISTOGRAM, joined to V$EVENT_NAME for the
  // wait class; wait time and count arrive as decimals. The connecting user needs access to these
  // V$ views.
  private void getInMemoryDBMSCounters(OracleDBMSCounters counters) {

    String query = "SELECT H.EVENT, H.WAIT_TIME_MILLI, " +
            "H.WAIT_COUNT, N.WAIT_CLASS " +
            "FROM V$EVENT_HISTOGRAM H, V$EVENT_NAME N WHERE H.EVENT = N.NAME";
    GWJdbcType[] classes = {GWJdbcType.VARCHAR, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.VARCHAR};
    final List<Object[]> results = DatabaseDependencies.getDatabaseAccessor().read(classes, query);
    for(Object[] row: results) {
      String event = (String) row[0];
      BigDecimal waitTimeMilli = (BigDecimal) row[1];
      BigDecimal waitCount = (BigDecimal) row[2];
      String waitClass = (String) row[3];
      counters.addEventHistogramElement(event,waitClass, waitTimeMilli,waitCount);
    }
  }

  @Override
  protected String getSQLToFindRegisteredSpatialColumns() {
    //Spatial columns are the ones registered in user_sdo_geom_metadata
    return "SELECT table_name, column_name FROM user_sdo_geom_metadata ORDER BY table_name, column_name";
  }

  // Describes a spatial index as text: the dimensions of the column's registered geometry metadata
  // and the index's PARAMETERS string. The queries run in the current session when one is open,
  // and otherwise inside a new system transaction. Any failure, checked or not, is rethrown
  // wrapped in RuntimeException.
  @Override
  public String getSpatialIndexParameter( final String tableName, final String columnName, final String indexName )
  {
    try
    {
      // One-element arrays carry the results out of the lambda, since a lambda cannot assign to
      // captured local variables.
      final String[] dimensionInfo = new String[1];
      final String[] indexDefinitionParameters = new String[1];

      GWRunnable runnable = () -> {

        List<ADTValuePair> dimensionPairs = new ArrayList<ADTValuePair>();
        dimensionPairs.add(new ADTValuePair(PLDataTypes.shorttext(), tableName.toUpperCase()));
        dimensionPairs.add(new ADTValuePair(PLDataTypes.shorttext(), columnName.toUpperCase()));
        List<Object[]> values = DatabaseDependencies.getDatabaseAccessor().read(new GWJdbcType[] {GWJdbcType.VARCHAR,
                                                                             GWJdbcType.DOUBLE,
                                                                             GWJdbcType.DOUBLE,
                                                                             GWJdbcType.DOUBLE},
                                                           new PreparedSelectByADTValuePairListHandler("SELECT sdo_dimname, sdo_lb, sdo_ub, sdo_tolerance " +
                                                             "FROM " +
                                                             "TABLE(SELECT diminfo " +
                                                             "FROM user_sdo_geom_metadata " +
                                                             "WHERE table_name = ?" +
                                                             " AND column_name = ?)", dimensionPairs, 0));
        String separator = DisplayKey.get("Java.Database.Spatial.IndexInfo.Separator") + " ";
        StringBuilder dimensions = new StringBuilder();
        boolean first = true;
        // Each dimension becomes a bracketed group of name, lower bound, upper bound and
        // tolerance, and groups are joined with the localized separator. Metadata built from
        // SPATIAL_DIM_INFO gives two groups, longitude and latitude.
        for (Object[] row : values) {
          if (first) {
            first = false;
          } else {
            dimensions.append(separator);
          }
          int i = 0;
          dimensions.append("[")
                    .append(DisplayKey.get("Java.Database.Spatial.IndexInfo.Oracle.DimensionName", row[i++]))
                    .append(separator)
                    .append(DisplayKey.get("Java.Database.Spatial.IndexInfo.Oracle.LowerBound", row[i++]))
                    .append(separator)
                    .append(DisplayKey.get("Java.Database.Spatial.IndexInfo.Oracle.UpperBound", row[i++]))
                    .append(separator)
                    .append(DisplayKey.get("Java.Database.Spatial.IndexInfo.Oracle.Tolerance", row[i++]))
                    .append("]");
        }
        dimensionInfo[0] = dimensions.toString();

        List<ADTValuePair> indexPairs = new ArrayList<ADTValuePair>();
        indexPairs.add(new ADTValuePair(PLDataTypes.shorttext(), tableName.toUpperCase()));
        indexPairs.add(new ADTValuePair(PLDataTypes.shorttext(), indexName.toUpperCase()));
        values = DatabaseDependencies.getDatabaseAccessor().read(new GWJdbcType[]{GWJdbcType.VARCHAR},
                                            new PreparedSelectByADTValuePairListHandler("SELECT parameters " +
                                              "FROM user_indexes " +
                                              "WHERE table_name = ?" +
                                              " AND index_name = ?", indexPairs, 0));
        // Exactly one index row is expected for the table and index name, and its PARAMETERS text
        // becomes the definition part of the result.
        assert values.size() == 1 : "Expected exactly one value, but got: " + values.size();
        indexDefinitionParameters[0] = (String) values.get(0)[0];
      };

      if ( ServerDependencies.getTransactionManager().isSessionOpen() ) {
        runnable.run();
      }
      else {
        ServerDependencies.getTransactionManager().execute( new SystemServiceTransaction( runnable ) );
      }

      return DisplayKey.get("Java.Database.Spatial.IndexInfo.Dimension", dimensionInfo[0]) + DisplayKey.get("Java.Database.Spatial.IndexInfo.Separator") + " " +
             DisplayKey.get("Java.Database.Spatial.IndexInfo.Definition", indexDefinitionParameters[0]);
    }
    catch ( Exception e )
    {
      throw new RuntimeException( e );
    }
  }

  // Maps each table whose statistics are locked to whether it has been analyzed, that is whether
  // last_analyzed is set. USER_TAB_STATISTICS also lists partitions, so rows for one table
  // overwrite each other and the last row read decides the value.
  @Override
  public CiHashMap<String, Boolean> getTablesWithLockedStatistics() {
    final CiHashMap<String, Boolean> tablesWithLockedStats = new CiHashMap<>();

    DictionaryQueryBuilder queryBuilder = new DictionaryQueryBuilder();
    queryBuilder.append("SELECT table_name, last_analyzed FROM USER_TAB_STATISTICS WHERE STATTYPE_LOCKED IS NOT NULL");
    DatabaseDependencies.getDatabaseAccessor().readDictionary(queryBuilder, new ResultSetHandler() {
      @Override
      public void readRow(ResultSet rs) throws SQLException {
        tablesWithLockedStats.put(rs.getString(1), rs.getDate(2) != null);
      }
    });
    return tablesWithLockedStats;
  }


  // True when exactly one index in USER_INDEXES has the upper-cased name.
  boolean isIndexExists(String name) {

    Integer i = DatabaseDependencies.getDatabaseAccessor().selectInteger(new PreparedSelectFirstRowByADTValuePairListHandler("SELECT COUNT(*) FROM user_indexes WHERE index_name = ?",
                  new ADTValuePair(PLDataTypes.varchar(50), name.toUpperCase())));
    return i == 1;
  }

  // Answered from _supportsRealTimeStatistics rather than a fresh dictionary query on each call.
  @Override
  public boolean isRealTimeStatisticsSupported() {
    return _supportsRealTimeStatistics.get();
  }

  // Detects real-time statistics support by whether the SYS-owned USER_TAB_STATISTICS has a NOTES
  // column; any result row means it is supported.
  private final LocklessLazyVar<Boolean> _supportsRealTimeStatistics = new LocklessLazyVar<Boolean>() {
    @Override
    protected Boolean init() {
      List<Object[]> results = DatabaseDependencies.getDatabaseAccessor().read(new GWJdbcType[] {GWJdbcType.INTEGER}, "select 1 from all_tab_columns where column_name = 'NOTES' and table_name = 'USER_TAB_STATISTICS' and owner = 'SYS'");
      return results.size() > 0;
    }
  };
}
