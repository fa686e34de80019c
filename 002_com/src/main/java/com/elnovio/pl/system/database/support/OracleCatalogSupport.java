/*
 * Reads the Oracle data dictionary to describe the live schema and builds Oracle DDL fragments for
 * keys and constraints. It covers tables, columns, indexes, constraints, partitioning, sequences,
 * materialized views and stored code, reading the USER_ and DBA_ views and the SYS
 * optimizer-history tables. Most queries go through DatabaseDependencies.getDatabase() with bind
 * values wrapped as ADTValuePair, and names are upper-cased to match how the dictionary stores
 * unquoted identifiers. Results become schema objects, lists or case-insensitive maps. Statistics
 * start in getTableCatalogStatistics: the OracleTableStatistics constructor loads table figures
 * and a statistics wrapper, then the index and histogram readers attach their objects to it,
 * optionally drawing on saved history. The only mutable instance state is a DatabaseSchema that
 * quickRowCount builds lazily.
 */
package com.elnovio.pl.system.database.support;

import com.elnovio.commons.collections.NameValuePair;
import com.elnovio.commons.metadata.schema.dm2.ForceIndexNode;
import com.elnovio.commons.util.Nameable;
import com.elnovio.commons.util.NameableComparator;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.DBValidationCheck;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.DictionaryQueryBuilder;
import com.elnovio.pl.system.database.DictionaryQueryRow;
import com.elnovio.pl.system.database.ResultSetHandler;
import com.elnovio.pl.system.database.StandardDatabase;
import com.elnovio.pl.system.database.config.OraDdlSettings;
import com.elnovio.pl.system.database.config.OraIndexPartitioningSettings;
import com.elnovio.pl.system.database.config.UpgraderConfiguration;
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
import com.elnovio.pl.system.database.datamodel.PersistedTableSchema;
import com.elnovio.pl.system.database.datamodel.PreparedSelectByADTValuePairListHandler;
import com.elnovio.pl.system.database.datamodel.PreparedSelectFirstRowByADTValuePairListHandler;
import com.elnovio.pl.system.database.datamodel.PrimaryKeyConstraintSchema;
import com.elnovio.pl.system.database.datamodel.RIConstraintSchema;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.datamodel.StoredProcedureSchema;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.datamodel.upgrade.MaterializedViewNVPairSchema;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSCounters;
import com.elnovio.pl.system.database.dbstatistics.DBStatisticsTableWrapper;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleDBMSCounters;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.database.sqlhandler.PreparedSelectStatementHandler;
import com.elnovio.pl.system.database.upgrade.step.CreateStoredProcedureStep;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.server.Version;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;
import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.api.database.Histogram;
import gw.api.database.IndexStatistics;
import gw.api.database.PotentialMissingIndexCatalogStatistics;
import gw.api.database.StepStatistics;
import gw.api.database.TablePartitionStatistics;
import gw.api.database.TableStatistics;
import gw.api.database.WebDBColumn;
import gw.api.database.WebDBTable;
import gw.datatype.IDataType;
import gw.datatype.IPersistentDataType;
import gw.datatype.JdbcType;
import gw.pl.util.ArgCheck;
import gw.pl.util.Assert;
import gw.pl.util.GWRunnable;
import gw.pl.util.StringUtil;
import gw.util.CiHashMap;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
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
 * Overrides the dictionary queries and capability flags of DBCatalogSupport with Oracle forms. The
 * supports methods that return true declare what this catalog handles: table block counts, unused
 * columns, sequences, partitioned tables and indexes, reverse indexes and catalog statistics.
 */
public class OracleCatalogSupport extends DBCatalogSupport
{

  /**
   * These keys are shared by the partitioning detail maps built below and read back by
   * getPartitioningDisplayString, so changing a value changes the keys callers see. Table maps
   * hold INTERVAL_FUNCTION but no locality. Index maps hold PARTITIONING_LOCALITY but no interval.
   */
  public static final String PARTITION_COLUMN = "Partition Column";
  public static final String PARTITION_COUNT = "Partition Count";
  public static final String INTERVAL_FUNCTION = "Interval";
  public static final String PARTITIONING_LOCALITY = "Locality";

  // prefixes that are used when creating objects as part of creating a spatial index
  public static final String SEQUENCE_CREATED_BY_SPATIAL_INDEX_NAME_PREFIX = "MDRS_";
  /**
   * getTableSchemaSQL filters tables with a literal 'MDRT_%' pattern, and getAllSequenceNames
   * filters sequences with a literal 'MDRS_%' pattern. Neither refers to these constants, so a
   * change to a prefix here must be repeated in those query strings.
   */
  public static final String TABLE_CREATED_BY_SPATIAL_INDEX_NAME_PREFIX = "MDRT_";
  public static final String TABLE_CREATED_BY_SPATIAL_INDEX_GATHER_STATS_NAME_PREFIX = "MDXT_";

  /**
   * Maximum length of an index name.
   */
  private static final int MAX_INDEX_NAME_LENGTH = 30;

  /**
   * This is the name under which SQL_FOR_hexstr is created by addRecreateFunctionsSteps and listed
   * by getStoredProcedureSchemaObjects. The histogram step queries call HEXSTR by this name, so
   * those queries fail on Oracle unless the function has been created.
   */
  private static final String HEXSTR_FUNCTION_NAME = "hexstr";

  // Body of the hexstr function, which decodes a number back into the characters it encodes.
  private static final String SQL_FOR_hexstr =
    "( P_NUMBER IN NUMBER ) RETURN VARCHAR2 AS " +
    "  L_STR LONG := TO_CHAR(P_NUMBER,'FM'||RPAD('x',50,'x')); " +
    " L_RETURN VARCHAR2(4000);" +
    "BEGIN " +
    "  WHILE ( L_STR IS NOT NULL ) " +
    " LOOP " +
    "   L_RETURN := L_RETURN || CHR(TO_NUMBER(SUBSTR(L_STR,1,2),'xx')); " +
    "   L_STR := SUBSTR( L_STR, 3 ); " +
    " END LOOP; " +
    " RETURN L_RETURN; " +
    " EXCEPTION " +
    "    WHEN VALUE_ERROR THEN " +
    "    RETURN P_NUMBER; " +
    "END";

  /**
   * The tolerance text is spliced into both dimension elements of SPATIAL_DIM_INFO. That array
   * describes a longitude range of -180 to 180 and a latitude range of -90 to 90.
   */
  static final String TOLERANCE = "0.05";
  public static final String SPATIAL_DIM_INFO = "SDO_DIM_ARRAY(SDO_DIM_ELEMENT('longitude', -180.000, 180.000, " + TOLERANCE + "), SDO_DIM_ELEMENT('latitude', -90.000, 90.000, " + TOLERANCE + "))";


  /**
   * quickRowCount creates this schema on its first call and reuses it on later calls to the same
   * instance; no other method here reads or writes it.
   */
  private DatabaseSchema dbSchema = null;

  /**
   * The name is upper-cased because Oracle stores unquoted identifiers upper-case in USER_TABLES,
   * so a caller passing account matches table ACCOUNT. The inherited foundMatch judges the
   * COUNT(*) result.
   */
  @Override
  public boolean tableExists(String tableName)
  {

    String sql ="SELECT COUNT(*) FROM USER_TABLES WHERE TABLE_NAME = ?";

    return foundMatch(new PreparedSelectByADTValuePairListHandler(sql,
      Arrays.asList(new ADTValuePair(PLDataTypes.varchar(50),
      tableName.toUpperCase())),
      0));
  }


  /**
   * The query returns five columns per table, ordered by name. They are the lower-cased name, the
   * table's tablespace, the compression setting, a constant 0 and the tablespace of one LOB. The
   * tablespace falls back to that of one partition, chosen by ROWNUM = 1, when the table itself
   * has none, as partitioned tables do. Compression is NONE when disabled and COMPRESS_FOR when
   * enabled; in any other case it is read from one partition in the same way. Spatial-index helper
   * tables named MDRT_ are left out.
   */
  @Override
  protected String getTableSchemaSQL()
  {

  return
    "SELECT   LOWER(UT.TABLE_NAME),          COALESCE(UT.TABLESPACE_NAME,          (SELECT UTP.TABLESPACE_NAME          FROM    USER_TAB_PARTITIONS UTP          WHERE   UT.TABLE_NAME = UTP.TABLE_NAME          AND     ROWNUM = 1          )) TABLESPACE,          CASE UT.COMPRESSION             WHEN 'DISABLED' THEN 'NONE'             WHEN 'ENABLED' THEN UT.COMPRESS_FOR               ELSE (SELECT CASE                              WHEN UTP.COMPRESSION = 'ENABLED'                              THEN UTP.COMPRESS_FOR                              ELSE 'NONE'                            END                     FROM    USER_TAB_PARTITIONS UTP                     WHERE   UT.TABLE_NAME = UTP.TABLE_NAME                     AND     ROWNUM = 1                    )          END COMPRESSION,          0,          (SELECT UL.TABLESPACE_NAMe          FROM    USER_LOBS UL          WHERE   UT.TABLE_NAME = UL.TABLE_NAME          AND     ROWNUM = 1          ) LOB_TABLESPACE FROM     USER_TABLES UT WHERE    TABLE_NAME NOT LIKE 'MDRT_%' ORDER BY TABLE_NAME";
  }

  /**
   * The same compression rule as getTableSchemaSQL is applied here to a single upper-cased table
   * name. For example, a table whose own COMPRESSION is neither ENABLED nor DISABLED reports the
   * COMPRESS_FOR of its first partition row, or NONE when that partition is uncompressed.
   */
  @Override
  public String getTableCompression(String tableName)
  {
    String sql =
      "SELECT CASE UT.COMPRESSION           WHEN 'DISABLED' THEN 'NONE'           WHEN 'ENABLED' THEN UT.COMPRESS_FOR           ELSE (SELECT CASE                          WHEN UTP.COMPRESSION = 'ENABLED'                          THEN UTP.COMPRESS_FOR                          ELSE 'NONE'                        END                 FROM    USER_TAB_PARTITIONS UTP                 WHERE   UT.TABLE_NAME = UTP.TABLE_NAME                 AND     ROWNUM = 1)        END FROM   USER_TABLES UT WHERE  UT.TABLE_NAME =  ?";

    String result =
      DatabaseDependencies.getDatabase().selectString
        (new PreparedSelectFirstRowByADTValuePairListHandler(sql,
               new ADTValuePair(PLDataTypes.varchar(50), tableName.toUpperCase())));

    // Assert.check is passed null when a value came back, and a message naming the SQL when
    // nothing did.
    Assert.check(result != null ? null : "Expected results for " + sql);
    return result;
  }

  /**
   * The query reads the tablespace of whichever LOB segment ROWNUM = 1 picks for the table. Tables
   * with several LOB columns in different tablespaces therefore report only one of them.
   */
  @Override
  public String getLobTablespaceForTable(String tableName)
  {
    String sql = "SELECT TABLESPACE_NAME " +
      "FROM USER_LOBS " +
      "WHERE ROWNUM = 1 " +
      "AND TABLE_NAME = ?";

    return DatabaseDependencies.getDatabase().selectString
        (new PreparedSelectFirstRowByADTValuePairListHandler(sql,
               new ADTValuePair(PLDataTypes.varchar(50), tableName.toUpperCase())));
  }

  /**
   * The method collects one OraLobColumn per USER_LOBS row, passing table name, column name,
   * SECUREFILE, CACHE and COMPRESSION in that order. A SQLException from any column read is
   * rethrown unchecked, which ends the whole read.
   */
  public List<OraLobColumn> getOracleLobColumnsInfo()
  {
    final List<OraLobColumn> lobColumnList = new ArrayList<OraLobColumn>();
    DatabaseDependencies.getDatabase().read(new ResultSetHandler()
    {
      @Override
      public void readRow(ResultSet rs)
      {
        try {
        lobColumnList.add(
            new OraLobColumn(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5)));

        } catch (SQLException e) {
          throw new RuntimeException(e);
        }

      }
    }, "SELECT TABLE_NAME, COLUMN_NAME, SECUREFILE, CACHE, COMPRESSION FROM USER_LOBS");
    return lobColumnList;
  }

  /**
   * The statement returns each table that has unused columns together with its count, with a null
   * COUNT reported as 0. It pairs with supportsTablesWithUnusedColumns returning true.
   */
  @Override
  public String getAllTableNamesUnusedColumnCountsSQL()
  {
    return "SELECT LOWER(TABLE_NAME), CASE WHEN (COUNT IS NULL) THEN 0 ELSE COUNT END FROM USER_UNUSED_COL_TABS";
  }

  /**
   * The method builds, for every partitioned table except recycle-bin names starting with BIN, an
   * ordered map of its partitioning attributes. The outer map is keyed case-insensitively by table
   * name. The join with USER_PART_KEY_COLUMNS restricts rows to table keys (OBJECT_TYPE = 'TABLE')
   * and supplies the partition column.
   */
  @Override
  protected Map<String, Map<String, Object>> getPartitioningDetailsByTableName()
  {
    Map<String, Map<String, Object>> map = new CiHashMap<String, Map<String, Object>>();

    StringBuilder sql = new StringBuilder();
    sql.append("SELECT TABLE_NAME               , \n");
    sql.append("       COLUMN_NAME              , \n");
    sql.append("       PARTITIONING_TYPE        , \n");
    sql.append("       SUBPARTITIONING_TYPE     , \n");
    sql.append("       PARTITION_COUNT          , \n");
    sql.append("       DEF_SUBPARTITION_COUNT   , \n");
    sql.append("       PARTITIONING_KEY_COUNT   , \n");
    sql.append("       SUBPARTITIONING_KEY_COUNT, \n");
    sql.append("       STATUS                   , \n");
    sql.append("       DEF_PCT_FREE             , \n");
    sql.append("       DEF_PCT_USED             , \n");
    sql.append("       DEF_INI_TRANS            , \n");
    sql.append("       DEF_MAX_TRANS            , \n");
    sql.append("       DEF_MIN_EXTENTS          , \n");
    sql.append("       DEF_MAX_EXTENTS          , \n");
    sql.append("       INTERVAL                   \n");
    sql.append("FROM   USER_PART_TABLES UPT,  \n");
    sql.append("       USER_PART_KEY_COLUMNS UPKC  \n");
    sql.append("WHERE  UPT.TABLE_NAME        = UPKC.NAME  \n");
    sql.append("AND    UPKC.OBJECT_TYPE      = 'TABLE'  \n");
    sql.append("AND    UPT.TABLE_NAME NOT LIKE 'BIN%'");

    // The array holds one JDBC type per SELECT column, in select-list order. Adding or moving a
    // column in the query means changing this array and the put sequence below together.
    JdbcType[] types = new JdbcType[] { JdbcType.VARCHAR,
                                        JdbcType.VARCHAR,
                                        JdbcType.VARCHAR,
                                        JdbcType.VARCHAR,
                                        JdbcType.INTEGER,
                                        JdbcType.INTEGER,
                                        JdbcType.INTEGER,
                                        JdbcType.INTEGER,
                                        JdbcType.VARCHAR,
                                        JdbcType.INTEGER,
                                        JdbcType.INTEGER,
                                        JdbcType.INTEGER,
                                        JdbcType.INTEGER,
                                        JdbcType.VARCHAR,
                                        JdbcType.VARCHAR,
                                        JdbcType.VARCHAR
    };

    List<Object[]> results = DatabaseDependencies.getDatabase().read(types, sql.toString());
    // Each row is unpacked with a running index, so the put order must follow the SELECT order
    // exactly. USER_PART_KEY_COLUMNS has one row per key column, so a table with a two-column key
    // appears twice and keeps the map built from its later row.
    for (Object[] row : results)
    {
      int i = 0;
      String tableName = (String) row[i++];
      Map<String, Object> details = new LinkedHashMap<String, Object>(row.length);
      details.put(PARTITION_COLUMN             , row[i++]);
      details.put("Partitioning Type"          , row[i++]);
      details.put("Subpartitioning Type"       , row[i++]);
      details.put(PARTITION_COUNT              , row[i++]);
      details.put("Def Subpartition Count"     , row[i++]);
      details.put("Partitioning Key Count"     , row[i++]);
      details.put("Subpartitioning Key Count"  , row[i++]);
      details.put("Status"                     , row[i++]);
      details.put("Def Pct Free"               , row[i++]);
      details.put("Def Pct Used"               , row[i++]);
      details.put("Def Ini Trans"              , row[i++]);
      details.put("Def Max Trans"              , row[i++]);
      details.put("Def Min Extents"            , row[i++]);
      details.put("Def Max Extents"            , row[i++]);
      details.put(INTERVAL_FUNCTION            , row[i++]);

      // Each details map is wrapped read-only before it is stored, so callers cannot change the
      // cached partitioning data.
      map.put(tableName, Collections.unmodifiableMap(details));
    }
    return map;
  }

  /**
   * This is the single-table form of getPartitioningDetailsByTableName. It uses the same column
   * list minus TABLE_NAME, with the upper-cased name bound as the only parameter.
   */
  @Override
  protected Map<String, Object> getPartitioningDetails(String tableName)
  {
    StringBuilder sql = new StringBuilder();
    sql.append("SELECT COLUMN_NAME                             , \n");
    sql.append("       PARTITIONING_TYPE                       , \n");
    sql.append("       SUBPARTITIONING_TYPE                    , \n");
    sql.append("       PARTITION_COUNT                         , \n");
    sql.append("       DEF_SUBPARTITION_COUNT                  , \n");
    sql.append("       PARTITIONING_KEY_COUNT                  , \n");
    sql.append("       SUBPARTITIONING_KEY_COUNT               , \n");
    sql.append("       STATUS                                  , \n");
    sql.append("       DEF_PCT_FREE                            , \n");
    sql.append("       DEF_PCT_USED                            , \n");
    sql.append("       DEF_INI_TRANS                           , \n");
    sql.append("       DEF_MAX_TRANS                           , \n");
    sql.append("       DEF_MIN_EXTENTS                         , \n");
    sql.append("       DEF_MAX_EXTENTS                         , \n");
    sql.append("       INTERVAL                                  \n");
    sql.append("FROM   USER_PART_TABLES UPT, \n");
    sql.append("       USER_PART_KEY_COLUMNS UPKC \n");
    sql.append("WHERE  UPT.TABLE_NAME   = UPKC.NAME \n");
    sql.append("AND    UPKC.OBJECT_TYPE = 'TABLE' \n");
    sql.append("AND    UPT.TABLE_NAME   = ?");

    JdbcType[] types = new JdbcType[] { JdbcType.VARCHAR,
                                        JdbcType.VARCHAR,
                                        JdbcType.VARCHAR,
                                        JdbcType.INTEGER,
                                        JdbcType.INTEGER,
                                        JdbcType.INTEGER,
                                        JdbcType.INTEGER,
                                        JdbcType.VARCHAR,
                                        JdbcType.INTEGER,
                                        JdbcType.INTEGER,
                                        JdbcType.INTEGER,
                                        JdbcType.INTEGER,
                                        JdbcType.VARCHAR,
                                        JdbcType.VARCHAR,
                                        JdbcType.VARCHAR
    };

    List<ADTValuePair> pairList = new ArrayList<ADTValuePair>();
    ADTValuePair pair = new ADTValuePair(PLDataTypes.shorttext(), tableName.toUpperCase());
    pairList.add(pair);

    List<Object[]> results = DatabaseDependencies.getDatabase().read(types, new PreparedSelectByADTValuePairListHandler(sql.toString(), pairList, 1));

    // Only the first row is used, so a multi-column partition key reports its first returned key
    // column. A table that is not partitioned, or does not exist, yields null rather than an empty
    // map.
    if (results != null && results.size() != 0)
    {
      Object[] row = results.get(0);
      Map<String, Object> details = new LinkedHashMap<String, Object>(row.length);
      int i = 0;
      details.put(PARTITION_COLUMN             , row[i++]);
      details.put("Partitioning Type"          , row[i++]);
      details.put("Subpartitioning Type"       , row[i++]);
      details.put(PARTITION_COUNT              , row[i++]);
      details.put("Def Subpartition Count"     , row[i++]);
      details.put("Partitioning Key Count"     , row[i++]);
      details.put("Subpartitioning Key Count"  , row[i++]);
      details.put("Status"                     , row[i++]);
      details.put("Def Pct Free"               , row[i++]);
      details.put("Def Pct Used"               , row[i++]);
      details.put("Def Ini Trans"              , row[i++]);
      details.put("Def Max Trans"              , row[i++]);
      details.put("Def Min Extents"            , row[i++]);
      details.put("Def Max Extents"            , row[i++]);
      details.put(INTERVAL_FUNCTION            , row[i++]);


      return Collections.unmodifiableMap(details);
    }

    return null;
  }

  /**
   * The method builds a two-level map, table name to index name to partitioning details, for every
   * partitioned index on tables not starting with BIN. Both levels are case-insensitive. The index
   * details replace interval and status with locality and alignment, and include no DEF_PCT_USED.
   */
  @Override
  protected Map<String, Map<String, Map<String, Object>>> getIndexPartitioningDetailsByTableAndIndexNames()
  {
    Map<String, Map<String, Map<String, Object>>> tableMap = new CiHashMap<String, Map<String, Map<String, Object>>>();
    StringBuilder sql = new StringBuilder();

    sql.append("SELECT TABLE_NAME               ,  \n");
    sql.append("       INDEX_NAME               ,  \n");
    sql.append("       COLUMN_NAME              ,  \n");
    sql.append("       PARTITIONING_TYPE        ,  \n");
    sql.append("       SUBPARTITIONING_TYPE     ,  \n");
    sql.append("       PARTITION_COUNT          ,  \n");
    sql.append("       DEF_SUBPARTITION_COUNT   ,  \n");
    sql.append("       PARTITIONING_KEY_COUNT   ,  \n");
    sql.append("       SUBPARTITIONING_KEY_COUNT,  \n");
    sql.append("       LOCALITY                 ,  \n");
    sql.append("       ALIGNMENT                ,  \n");
    sql.append("       DEF_PCT_FREE             ,  \n");
    sql.append("       DEF_INI_TRANS            ,  \n");
    sql.append("       DEF_MAX_TRANS            ,  \n");
    sql.append("       DEF_MIN_EXTENTS          ,  \n");
    sql.append("       DEF_MAX_EXTENTS  \n");
    sql.append("FROM   USER_PART_INDEXES UPT,  \n");
    sql.append("       USER_PART_KEY_COLUMNS UPKC  \n");
    sql.append("WHERE  TABLE_NAME NOT LIKE 'BIN%'  \n");
    sql.append("AND    UPT.INDEX_NAME    = UPKC.NAME  \n");
    sql.append("AND    UPKC.OBJECT_TYPE  = 'INDEX' \n");
    // Rows are sorted by table and then by index, so all indexes of a table arrive together while
    // the inner maps are filled.
    sql.append("ORDER BY 1, 2");

    JdbcType[] types = new JdbcType[] { JdbcType.VARCHAR,
                                        JdbcType.VARCHAR,
                                        JdbcType.VARCHAR,
                                        JdbcType.VARCHAR,
                                        JdbcType.VARCHAR,
                                        JdbcType.INTEGER,
                                        JdbcType.INTEGER,
                                        JdbcType.INTEGER,
                                        JdbcType.INTEGER,
                                        JdbcType.VARCHAR,
                                        JdbcType.VARCHAR,
                                        JdbcType.INTEGER,
                                        JdbcType.INTEGER,
                                        JdbcType.INTEGER,
                                        JdbcType.VARCHAR,
                                        JdbcType.VARCHAR
    };

    List<Object[]> results = DatabaseDependencies.getDatabase().read(types, sql.toString());
    for (Object[] row : results)
    {
      int i = 0;
      String tableName = (String) row[i++];
      // The inner map is created when a table is first seen and reused for that table's later
      // rows.
      Map<String, Map<String, Object>> indexMap = tableMap.get(tableName);
      if (indexMap == null)
      {
        indexMap = new CiHashMap<String, Map<String, Object>>();
        tableMap.put(tableName, indexMap);
      }
      String indexName = (String) row[i++];
      Map<String, Object> details = new LinkedHashMap<String, Object>();
      details.put(PARTITION_COLUMN             , row[i++]);
      details.put("Partitioning Type"          , row[i++]);
      details.put("Subpartitioning Type"       , row[i++]);
      details.put(PARTITION_COUNT              , row[i++]);
      details.put("Def Subpartition Count"     , row[i++]);
      details.put("Partitioning Key Count"     , row[i++]);
      details.put("Subpartitioning Key Count"  , row[i++]);
      details.put(PARTITIONING_LOCALITY        , row[i++]);
      details.put("Alignment"                  , row[i++]);
      details.put("Def Pct Free"               , row[i++]);
      details.put("Def Ini Trans"              , row[i++]);
      details.put("Def Max Trans"              , row[i++]);
      details.put("Def Min Extents"            , row[i++]);
      // The last value is read without a post-increment because no column follows it.
      details.put("Def Max Extents"            , row[i]);

      indexMap.put(indexName, Collections.unmodifiableMap(details));
   }

    return tableMap;
  }

  /**
   * The method returns partitioning details keyed case-insensitively by index name for the
   * partitioned indexes of one table. It returns an immutable empty map when the table has none.
   */
  @Override
  protected Map<String, Map<String, Object>> getIndexPartitioningDetails(String tableName)
  {
    StringBuilder sql = new StringBuilder();
    sql.append("SELECT   INDEX_NAME               , \n");
    sql.append("         COLUMN_NAME              , \n");
    sql.append("         PARTITIONING_TYPE        , \n");
    sql.append("         SUBPARTITIONING_TYPE     , \n");
    sql.append("         PARTITION_COUNT          , \n");
    sql.append("         DEF_SUBPARTITION_COUNT   , \n");
    sql.append("         PARTITIONING_KEY_COUNT   , \n");
    sql.append("         SUBPARTITIONING_KEY_COUNT, \n");
    sql.append("         LOCALITY                 , \n");
    sql.append("         ALIGNMENT                , \n");
    sql.append("         DEF_PCT_FREE             , \n");
    sql.append("         DEF_INI_TRANS            , \n");
    sql.append("         DEF_MAX_TRANS            , \n");
    sql.append("         DEF_MIN_EXTENTS          , \n");
    sql.append("         DEF_MAX_EXTENTS \n");
    sql.append("FROM     USER_PART_INDEXES UPT, \n");
    sql.append("         USER_PART_KEY_COLUMNS UPKC \n");
    sql.append("WHERE    UPT.INDEX_NAME   = UPKC.NAME \n");
    sql.append("AND      UPKC.OBJECT_TYPE = 'INDEX' \n");
    sql.append("AND      UPT.TABLE_NAME   = ? \n");
    sql.append("ORDER BY 1");

    JdbcType[] types = new JdbcType[] { JdbcType.VARCHAR,
                                        JdbcType.VARCHAR,
                                        JdbcType.VARCHAR,
                                        JdbcType.VARCHAR,
                                        JdbcType.INTEGER,
                                        JdbcType.INTEGER,
                                        JdbcType.INTEGER,
                                        JdbcType.INTEGER,
                                        JdbcType.VARCHAR,
                                        JdbcType.VARCHAR,
                                        JdbcType.INTEGER,
                                        JdbcType.INTEGER,
                                        JdbcType.INTEGER,
                                        JdbcType.VARCHAR,
                                        JdbcType.VARCHAR
    };


    List<ADTValuePair> pairList = new ArrayList<ADTValuePair>();
    ADTValuePair pair = new ADTValuePair(PLDataTypes.shorttext(), tableName.toUpperCase());
    pairList.add(pair);

    List<Object[]> results = DatabaseDependencies.getDatabase().read(types, new PreparedSelectByADTValuePairListHandler(sql.toString(), pairList, 1));
    // Collections.emptyMap() is read-only, so callers must not try to add entries to the result in
    // this case.
    if (results == null || results.size() == 0)
    {
      return Collections.emptyMap();
    }

    Map<String, Map<String, Object>> map = new CiHashMap<String, Map<String, Object>>();
    for (Object[] row : results)
    {
      int i = 0;
      String indexName = (String) row[i++];
      Map<String, Object> details = new LinkedHashMap<String, Object>();
      details.put(PARTITION_COLUMN             , row[i++]);
      details.put("Partitioning Type"          , row[i++]);
      details.put("Subpartitioning Type"       , row[i++]);
      details.put(PARTITION_COUNT              , row[i++]);
      details.put("Def Subpartition Count"     , row[i++]);
      details.put("Partitioning Key Count"     , row[i++]);
      details.put("Subpartitioning Key Count"  , row[i++]);
      details.put(PARTITIONING_LOCALITY        , row[i++]);
      details.put("Alignment"                  , row[i++]);
      details.put("Def Pct Free"               , row[i++]);
      details.put("Def Ini Trans"              , row[i++]);
      details.put("Def Max Trans"              , row[i++]);
      details.put("Def Min Extents"            , row[i++]);
      details.put("Def Max Extents"            , row[i]);

      map.put(indexName, Collections.unmodifiableMap(details));
    }
    return map;
  }

  /**
   * Builds text such as the example below from an index's partitioning map, in the form locality,
   * type, "PARTITIONED(", interval or count, ") BY ", column. It returns an empty string unless
   * column, locality, type and count are all present.
   */
  @Override
  public String getPartitioningDisplayString(ColumnBasedIndexSchema cbis)
  {
    Map<String, Object> partitioningDetails = cbis.getPartitioningDetails();
    StringBuilder sb = new StringBuilder();

    // Look for the existence of key indicators that we are dealing with a partitioned index
    if(   partitioningDetails != null
       && partitioningDetails.get(PARTITION_COLUMN) != null
       && partitioningDetails.get(PARTITIONING_LOCALITY) != null
       && partitioningDetails.get("Partitioning Type") != null
       && partitioningDetails.get(PARTITION_COUNT) != null)

    {
      sb.append(partitioningDetails.get(PARTITIONING_LOCALITY)).append(" ");

      sb.append(partitioningDetails.get("Partitioning Type"));

      // e.g. LOCAL RANGE PARTITIONED(30) BY EXPIRATION_DATE

      sb.append(" PARTITIONED(");

      // An interval is preferred over the partition count when both are set. The maps built by the
      // index detail methods hold no INTERVAL_FUNCTION entry, so for them the count is always
      // used. For example, LOCAL with HASH, a count of 8 and column ID gives LOCAL HASH
      // PARTITIONED(8) BY ID.
      Object intervalFunction = partitioningDetails.get(INTERVAL_FUNCTION);
      Object partitionCount = partitioningDetails.get(PARTITION_COUNT);

      if (intervalFunction != null)
      {
        sb.append(intervalFunction);
      }
      else if (partitionCount != null)
      {
        sb.append(partitionCount);
      }

      sb.append(") BY ").append(partitioningDetails.get(PARTITION_COLUMN));
    }

    return sb.toString();
  }

  /**
   * Returns the BLOCKS value from USER_TABLES, which reflects the last statistics gathering rather
   * than a live count.
   */
  @Override
  public int getTableBlockCount(String tableName)
  {
    String sql = "SELECT blocks FROM user_tables WHERE table_name = ?";
    Integer numBlocks = DatabaseDependencies.getDatabase().selectInteger(new PreparedSelectFirstRowByADTValuePairListHandler("SELECT blocks FROM user_tables WHERE table_name = ?",
        new ADTValuePair(PLDataTypes.varchar(50),
    tableName.toUpperCase())));

    // A table that is missing or has no gathered statistics gives a null BLOCKS value, which is
    // reported as 0.
    return (numBlocks == null) ? 0 : numBlocks;
  }


  @Override
  public boolean supportsGetTableBlockCount()
  {
    return true;
  }

  @Override
  public boolean supportsTablesWithUnusedColumns()
  {
    return true;
  }

  /**
   * The table and column names are upper-cased and bound as two parameters, and the COUNT(*)
   * result is judged by foundMatch.
   */
  @Override
  public boolean columnExists(String tableName, String columnName)
  {
    String sql = "SELECT COUNT(*) FROM USER_TAB_COLUMNS WHERE TABLE_NAME = ? AND COLUMN_NAME = ? ";

    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    pairs.add(new ADTValuePair(PLDataTypes.shorttext(), tableName.toUpperCase()));
    pairs.add(new ADTValuePair(PLDataTypes.shorttext(), columnName.toUpperCase()));

    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(sql, pairs, 1);
    return foundMatch(pssh);
  }


  /**
   * The nullability test is written into the SQL as the literal 'Y' or 'N' to match
   * USER_TAB_COLUMNS.NULLABLE, while the names stay bound parameters.
   */
  @Override
  public boolean columnExists(String tableName, String columnName, boolean nullable)
  {
    String sql = "SELECT COUNT(*) FROM USER_TAB_COLUMNS WHERE TABLE_NAME = ? " +
      " AND COLUMN_NAME = ? " +
      " AND NULLABLE = '" + (nullable ? "Y" : "N") + "'";

    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    pairs.add(new ADTValuePair(PLDataTypes.shorttext(), tableName.toUpperCase()));
    pairs.add(new ADTValuePair(PLDataTypes.shorttext(), columnName.toUpperCase()));

    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(sql, pairs, 1);

    return foundMatch(pssh);
  }

  /**
   * Selects the nine values that ColumnMetaDataRowHandler reads by position, for every column of
   * the table or only for columnName when it is non-null. DATALENGTH gives CHAR_LENGTH for columns
   * with character semantics (CHAR_USED set) and DATA_LENGTH otherwise. NULLABILITY is 0 for NOT
   * NULL columns and 1 otherwise. HAS_HISTOGRAM is 1 once NUM_DISTINCT has been gathered.
   */
  @Override
  protected PreparedSelectStatementHandler getColumnMetaDataPSSH(String tableName, String columnName)
  {
    // Ordered by column position rather than by name
    List<ADTValuePair> pairList = new ArrayList<ADTValuePair>();
    ADTValuePair pair = new ADTValuePair(PLDataTypes.shorttext(), tableName.toUpperCase());
    pairList.add(pair);

    StringBuilder sb = new StringBuilder();
    sb.append("SELECT COLUMN_ID, ")
      .append("COLUMN_NAME, ")
      .append("CASE WHEN (nullable = 'N') THEN 0 ELSE 1 END NULLABILITY, ")
      .append("DATA_TYPE, ")
      .append("CASE WHEN (CHAR_USED IS NOT NULL) THEN CHAR_LENGTH ELSE DATA_LENGTH END DATALENGTH, ")
      .append("DATA_PRECISION, ")
      .append("DATA_SCALE, ")
      .append("DATA_DEFAULT, ")
      .append("CASE WHEN (NUM_DISTINCT IS NOT NULL) THEN 1 ELSE 0 END HAS_HISTOGRAM ")
      .append("FROM USER_TAB_COLUMNS WHERE TABLE_NAME = ? ");

    // The column filter adds a second placeholder after TABLE_NAME, so its value is appended to
    // pairList after the table name to keep bind order.
    if (columnName != null)
    {
      sb.append("AND COLUMN_NAME = ? ");
      pair = new ADTValuePair(PLDataTypes.shorttext(), columnName.toUpperCase());
      pairList.add(pair);
    }
    sb.append("ORDER BY COLUMN_ID");

    return new PreparedSelectByADTValuePairListHandler(sb.toString(), pairList, 50);
  }

  /**
   * A fresh handler is returned on each call because readRow appends to the handler's own _results
   * list.
   */
  @Override
  protected ResultSetHandler<ColumnSchema> getColumnMetaResultSetHandler()
  {
    return new ColumnMetaDataRowHandler();
  }

  /**
   * Builds a COUNT(*) query that matches the column only when its dictionary type equals the
   * Oracle type for the data type's JDBC type, plus optional nullability, length and precision
   * tests. Names and values are written into the SQL as literals rather than bound. For example, a
   * nullable varchar of length 30 with both comparisons on adds LOWER(DATA_TYPE) = 'varchar2',
   * NULLABLE='Y' and a length test of =30.
   */
  @Override
  protected String getColumnTypeMatchesSQL(final String tableName,
                                           final String columnName,
                                           final IDataType adt,
                                           final boolean compareNullability,
                                           final boolean isNullableInDatabase,
                                           final boolean compareLength)
  {
    IPersistentDataType persistentDataType = adt.asPersistentDataType();
    StringBuilder sql = new StringBuilder()
            .append("SELECT COUNT(*) FROM USER_TAB_COLUMNS WHERE ")
            .append("TABLE_NAME = '").append(tableName.toUpperCase())
            .append("' AND COLUMN_NAME = '").append(columnName.toUpperCase())
            .append("' AND LOWER(DATA_TYPE) = '").append(getSystemCatalogColumnType(persistentDataType.getJdbcType()).toLowerCase()).append("'");
    if (compareNullability)
    {
      sql.append(" AND NULLABLE=")
              .append(isNullableInDatabase ? "'Y'" : "'N'");
    }
    // The length is compared only for character types with a positive length. CLOB is excluded
    // even though it is character based.
    if (compareLength &&
            persistentDataType.isCharacterBased() &&
            persistentDataType.getLength() > 0 &&
            persistentDataType.getJdbcType() != JdbcType.CLOB)
    {
      sql.append(" AND CASE WHEN (CHAR_USED IS NOT NULL) THEN CHAR_LENGTH ELSE DATA_LENGTH END =")
              .append(persistentDataType.getLength());
    }
    // Decimal types are checked on precision and scale only when a positive precision is declared.
    // For example, precision 10 and scale 2 add DATA_PRECISION=10 AND DATA_SCALE=2.
    if (persistentDataType.isDecimalBased() && persistentDataType.getPrecision() > 0)
    {
      sql.append(" AND DATA_PRECISION=").append(persistentDataType.getPrecision());
      sql.append(" AND DATA_SCALE=").append(persistentDataType.getScale());
    }
    return sql.toString();
  }

  /**
   * Maps a JDBC type to the name USER_TAB_COLUMNS reports. BIGINT, INTEGER and DECIMAL all become
   * NUMBER, and BIT becomes CHAR. Any type not listed throws IllegalArgumentException, which
   * propagates out of getColumnTypeMatchesSQL.
   */
  private String getSystemCatalogColumnType(JdbcType jdbcType)
  {
    switch(jdbcType)
    {
      case BIGINT:
      case INTEGER:
        return "NUMBER";
      case DECIMAL:
        return "NUMBER";
      case VARCHAR:
        return "VARCHAR2";
      case CLOB:
        return "CLOB";
      case BIT:
        return "CHAR";
      case BLOB:
        return "BLOB";
      case TIMESTAMP:
        return "TIMESTAMP(6)";
      default:
        throw new IllegalArgumentException();
    }
  }

  /**
   * Turns each row of the getColumnMetaDataPSSH query into a ColumnSchema, reading columns by
   * position. The position order must match that query's select list.
   */
  private class ColumnMetaDataRowHandler extends ResultSetHandler<ColumnSchema>
  {
    public ColumnMetaDataRowHandler()
    {
      super();
    }

    @Override
    public void readRow(ResultSet rs) throws SQLException
    {
      int i = 1;
      Integer columnNumber = getObject(rs, i++, Integer.class); // position in the Row
      String columnName = getObject(rs, i++, String.class);
      Integer intNullable = getObject(rs, i++, Integer.class);
      String stringDataType = getObject(rs, i++, String.class); // databaseVendorType
      Integer length = getObject(rs, i++, Integer.class);
      Integer precision = getObject(rs, i++, Integer.class);
      Integer scale = getObject(rs, i++, Integer.class);
      // The JDBC type is derived from the Oracle type name, the length and the precision. Length,
      // precision and scale are then kept only where that type uses them.
      int jdbcType = getJDBCType(stringDataType, length, precision);

      // -2 marks a length, precision or scale that does not apply to the type
      int intLength = -2;
      // Only VARCHAR and CHAR keep a length. A CHAR(1) column maps to BIT and so keeps -2.
      if (jdbcType == java.sql.Types.VARCHAR || jdbcType ==  java.sql.Types.CHAR)
      {
        intLength = length;
      }

      int intPrecision = -2;
      int intScale = -2;
      // Only DECIMAL keeps precision and scale. A NUMBER without precision maps to BIGINT, and its
      // precision and scale stay -2.
      if (jdbcType == java.sql.Types.DECIMAL)
      {
        intPrecision = precision;
        intScale = scale;
      }

      // The default value is column 8. It is read after the type work above, so the running index
      // continues from the scale column.
      String defaultValue = getObject(rs, i++, String.class);
      boolean nullable = (intNullable == 1);
      // HAS_HISTOGRAM is column 9, the last one, and is read without advancing the index. The
      // query produces only 0 or 1 here.
      boolean hasHistogram = getObject(rs, i, Integer.class) == 1;

      // Every column is reported as non-identity. Oracle columns here get their values from
      // sequences, as supportsSequences indicates.
      _results.add(new ColumnSchema(columnNumber,
                                    columnName,
                                    nullable,
                                    stringDataType, // database type
                                    jdbcType,
                                    intLength,
                                    intPrecision,
                                    intScale,
                                    false, // isIdentity
                                    defaultValue,
                                    null,
                                    hasHistogram
      ));
    }
  }

  /**
   * Maps an Oracle dictionary type name to a java.sql.Types code. The names are compared exactly
   * and case-sensitively, so TIMESTAMP must appear as TIMESTAMP(6). An unknown name reaches
   * Assert.check with a message and otherwise returns -1.
   */
  private int getJDBCType(String oracleDataType, Integer length, Integer precision)
  {
    if (oracleDataType.equals("VARCHAR2"))
    {
      return java.sql.Types.VARCHAR;
    }
    else if (oracleDataType.equals("NUMBER"))
    {
      // Either an int or decimal
      // If precision is null or 0 then this is an integer
      if (precision != null && precision != 0)
      {
        return java.sql.Types.DECIMAL;
      }
      else
      {
        return java.sql.Types.BIGINT;
      }
    }
    else if (oracleDataType.equals("CHAR"))
    {
      // For example, a CHAR(1) column maps to BIT and a CHAR(10) column maps to CHAR.
      if (length != 1) // bit if length == 1
      {
        return java.sql.Types.CHAR;
      }

      return java.sql.Types.BIT;
    }
    else if (oracleDataType.equals("CLOB"))
    {
      return java.sql.Types.CLOB;
    }
    else if (oracleDataType.equals("BLOB"))
    {
      return java.sql.Types.BLOB;
    }
    else if (oracleDataType.equals("TIMESTAMP(6)"))
    {
      return java.sql.Types.TIMESTAMP;
    }
    else if (oracleDataType.equals("ROWID"))
    {
      return  java.sql.Types.ROWID;
    }
    else if (oracleDataType.equals("SDO_GEOMETRY"))
    {
      return java.sql.Types.OTHER;
    }
    else if (oracleDataType.equals("LONG"))
    {
      return java.sql.Types.VARBINARY;
    }
    else
    {
      Assert.check("Unexpected value for dbmsDataType - " + oracleDataType);
      return -1;
    }
  }

  /**
   * An existing BIGINT column is accepted for an INTEGER target. getSystemCatalogColumnType writes
   * both as NUMBER, and getJDBCType reads a NUMBER without precision back as BIGINT. Every other
   * pairing is left to the base class.
   */
  @Override
  public boolean areColumnTypesAlterCompatible(ColumnSchema existing,
                                               SourceColumn target)
  {
    if (existing.getJdbcType() == java.sql.Types.BIGINT &&
      target.getDataType().asPersistentDataType().getJdbcType().getTypeValue() == java.sql.Types.INTEGER)
    {
      return true;
    }
    else
    {
      return super.areColumnTypesAlterCompatible(existing, target);
    }
  }

  /**
   * Mirrors areColumnTypesAlterCompatible: the same BIGINT-to-INTEGER pairing needs no ALTER,
   * because both are the same NUMBER column in Oracle.
   */
  @Override
  public boolean areColumnTypesAlterRequired(ColumnSchema existing, SourceColumn target)
  {
    if (existing.getJdbcType() == java.sql.Types.BIGINT &&
      target.getDataType().asPersistentDataType().getJdbcType().getTypeValue() == java.sql.Types.INTEGER)
    {
      return false;
    }
    else
    {
      return super.areColumnTypesAlterRequired(existing, target);
    }
  }

  /**
   * Oracle supports altering a column's nullability via "ALTER TABLE table MODIFY (column)".
   *
   * @return true
   */
  @Override
  public boolean supportsAlteringColumnNullability()
  {
    return true;
  }

  /**
   * Oracle supports altering a column's length via "ALTER TABLE table MODIFY (column)".
   *
   * @return true
   */
  @Override
  public boolean supportsAlteringColumnLength()
  {
    return true;
  }

  /**
   * Check if a sequence table or identity field is set up for a particular column.
   */
  @Override
  public boolean sequenceOrIdentityExists(String sequenceName, String tableName,
                                          String columnName)
  {
    // Only the sequence name takes part in the lookup. The table and column names do not appear in
    // the query.
    Integer result = DatabaseDependencies.getDatabase().selectInteger(
        new PreparedSelectFirstRowByADTValuePairListHandler(
          "SELECT COUNT(*) FROM USER_SEQUENCES WHERE SEQUENCE_NAME = ?",
          new ADTValuePair(PLDataTypes.shorttext(), sequenceName.toUpperCase())));
    // The method returns true only when exactly one sequence matches; a null result counts as not
    // found.
    return result != null && result == 1;
  }

  @Override
  public boolean supportsSequences()
  {
    return true;
  }

  /**
   * Sequences named MDRS_ are excluded, so only sequences outside the spatial-index helper prefix
   * are listed.
   */
  @Override
  public List<String> getAllSequenceNames()
  {
    List<String> sequenceNames = new ArrayList<String>();
    List<Object[]> rows = DatabaseDependencies.getDatabase().read(new JdbcType[]{JdbcType.VARCHAR},
        "SELECT SEQUENCE_NAME FROM USER_SEQUENCES " +
          "WHERE SEQUENCE_NAME NOT LIKE 'MDRS_%'");

    for (Object[] row : rows)
    {
      sequenceNames.add((String) row[0]);
    }

    return sequenceNames;
  }

  /**
   * The method returns one two-element array per materialized view, holding the view name and its
   * defining query text from user_mviews.
   */
  @Override
  protected List<String[]> getAllMaterializedViewNamesAndDefinitions()
  {
    List<Object[]> rows = DatabaseDependencies.getDatabase().read(new JdbcType[]{JdbcType.VARCHAR, JdbcType.VARCHAR},
        "SELECT mview_name, query FROM user_mviews");

    List<String[]> mviewPairs = new ArrayList<String[]>();
    for (Object[] row : rows)
    {
      mviewPairs.add(new String[] {(String) row[0], (String) row[1]} );
    }

    return mviewPairs;
  }

  /**
   * Reads fourteen descriptive columns from user_mviews and attaches all but the name as
   * name/value attributes to the matching view in dbSchema. The JDBC type array must stay in the
   * same order as the select list, with last_refresh_date read as a TIMESTAMP.
   */
  @Override
  protected void addAttributesToMViews(DatabaseSchema dbSchema)
  {
    StringBuilder sb = new StringBuilder();
    sb.append("SELECT mview_name, container_name, updatable, rewrite_enabled, rewrite_capability, ")
            .append("refresh_mode, refresh_method, build_mode, fast_refreshable, last_refresh_type, last_refresh_date, ")
            .append("staleness, after_fast_refresh, compile_state ")
            .append("FROM user_mviews");

    List<Object[]> rawMViews = DatabaseDependencies.getDatabase().read(new JdbcType[]{JdbcType.VARCHAR, // mview_name
                                                                                      JdbcType.VARCHAR, // container_name
                                                                                      JdbcType.VARCHAR, // updatable
                                                                                      JdbcType.VARCHAR, // rewrite_enabled
                                                                                      JdbcType.VARCHAR, // rewrite_capability
                                                                                      JdbcType.VARCHAR, // refresh_mode
                                                                                      JdbcType.VARCHAR, // refresh_method
                                                                                      JdbcType.VARCHAR, // build_mode
                                                                                      JdbcType.VARCHAR, // fast_refreshable
                                                                                      JdbcType.VARCHAR, // last_refresh_type
                                                                                      JdbcType.TIMESTAMP, // last_refresh_date
                                                                                      JdbcType.VARCHAR, // staleness
                                                                                      JdbcType.VARCHAR, // after_fast_refresh
                                                                                      JdbcType.VARCHAR  // compile_state
                                                                                    },
        sb.toString());

    for (Object[] row : rawMViews)
    {
      String name = (String) row[0];
      // This relies on dbSchema already holding a MaterializedViewSchema for every name
      // user_mviews returns, because the result is used without a null check.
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

  /**
   * Builds a MaterializedViewNVPairSchema for each USER_MVIEW_ dictionary table, using the
   * column metadata of that table to read its contents.
   */
  @Override
  protected void buildAllMaterializedViewNVPairSchemas(DatabaseSchema dbSchema)
  {
    // The query reads column metadata for every dictionary table whose name starts with
    // USER_MVIEW_. ESCAPE '/' makes the underscore literal, since a bare _ in LIKE matches any
    // single character. Rows come ordered by table and then column, and the grouping loop below
    // depends on that order.
    StringBuilder metadataSB = new StringBuilder();
    metadataSB.append("SELECT table_name, column_name, data_type, data_length, data_precision ")
      .append("FROM dba_tab_cols ")
      .append("WHERE table_name LIKE 'USER_MVIEW/_%' ESCAPE '/' ")
      .append("ORDER BY table_name, column_name");

    List<Object[]> rows = DatabaseDependencies.getDatabase().read(new JdbcType[]{JdbcType.VARCHAR, // table_name
                                                                                 JdbcType.VARCHAR, // column_name
                                                                                 JdbcType.VARCHAR, // data_type
                                                                                 JdbcType.INTEGER, // data_length
                                                                                 JdbcType.INTEGER }, // data_precision
                                                                  metadataSB.toString());

    String tableName = null;
    List<String> columnNames = null;
    List<JdbcType> jdbcTypes = null;

    for (Object[] row : rows)
    {
      String columnName = (String) row[1];
      String dataType = (String) row[2];

      if (dataType.startsWith("DATE")) // read DATE columns as TIMESTAMP(6)
      {
        dataType = "TIMESTAMP(6)";
      }
      else if (dataType.equals("CHAR"))
      {
        // CHAR is read as VARCHAR2 so that getJDBCType maps it to VARCHAR. Left as CHAR, a CHAR(1)
        // column would map to BIT and a longer one to CHAR.
        dataType = "VARCHAR2";
      }

      Integer length = (Integer) row[3];
      Integer precision = (Integer) row[4];

      // The type must be one getJDBCType knows after the two rewrites above. Otherwise it reaches
      // that method's unexpected-type branch.
      JdbcType jdbcType = JdbcType.valueOf(getJDBCType(dataType, length, precision));

      if (tableName != null && !tableName.equals(row[0])) // We have crossed a table boundary
      {
        dbSchema.addMaterializedViewNVPairSchema(buildMaterializedViewNVPairSchema(tableName, columnNames, jdbcTypes));
        tableName = null;
      }

      // A new group starts at the first row and after each flush. For rows T1.A, T1.B, T2.C, the
      // change at T2.C first flushes T1 with columns [A, B] and its two types, then starts
      // collecting T2.
      if (tableName == null)
      {
        tableName = (String) row[0];
        columnNames = new ArrayList<String>();
        jdbcTypes = new ArrayList<JdbcType>();
      }

      columnNames.add(columnName);
      jdbcTypes.add(jdbcType);
    }

    // Process last one.
    if (tableName != null)
    {
      dbSchema.addMaterializedViewNVPairSchema(buildMaterializedViewNVPairSchema(tableName, columnNames, jdbcTypes));
    }
  }

  /**
   * Selects every listed column from the dictionary table and stores each row as one list of
   * values on a new schema object. The values are in the same order as setAttributeNames, so types
   * must line up index for index with columnNames.
   */
  private MaterializedViewNVPairSchema buildMaterializedViewNVPairSchema(String tableName, List<String> columnNames, List<JdbcType> types)
  {
    StringBuilder sb = new StringBuilder();
    sb.append("SELECT ").append(StringUtil.join(", ", columnNames)).append(" FROM ").append(tableName);

    List<Object[]> rows = DatabaseDependencies.getDatabase().read(types.toArray(new JdbcType[types.size()]), sb.toString());

    MaterializedViewNVPairSchema schema = new MaterializedViewNVPairSchema(tableName);
    schema.setAttributeNames(columnNames);

    for (Object[] row : rows)
    {
      List<Object> values = Arrays.asList(row);
      schema.addAttributeValues(values);
    }
    return schema;
  }

  /**
   * Lists functions, procedures and Java sources in USER_OBJECTS. For each one, a separate query
   * fetches its source text, so the number of queries grows with the number of objects.
   */
  @Override
  public List<StoredProcedureSchema> getAllStoredProcedures()
  {
    List<StoredProcedureSchema> storedProcedureNames = new ArrayList<StoredProcedureSchema>();

    String sql = "SELECT OBJECT_NAME, OBJECT_TYPE FROM USER_OBJECTS WHERE OBJECT_TYPE IN ('FUNCTION', 'PROCEDURE', 'JAVA SOURCE')";
    List<Object[]> rows = DatabaseDependencies.getDatabase().read(new JdbcType[]{JdbcType.VARCHAR, JdbcType.VARCHAR}, sql);
    for (Object[] row : rows)
    {
      String name = (String) row[0];
      String type = (String) row[1];
      String text = retrieveStoredProcedureText(name, type);

      storedProcedureNames.add(new StoredProcedureSchema(name, convertObjectTypeToDBProcType(type), text));
    }
    return storedProcedureNames;
  }

  /**
   * Rebuilds an object's source by reading USER_SOURCE lines in LINE order and joining them with
   * newline characters. An object with no source rows returns an empty string, not null.
   */
  private String retrieveStoredProcedureText(String name, String type)
  {
    String sql = "SELECT TEXT FROM USER_SOURCE WHERE NAME = ? AND TYPE = ? ORDER BY LINE";
    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    pairs.add(new ADTValuePair(PLDataTypes.shorttext(), name));
    pairs.add(new ADTValuePair(PLDataTypes.shorttext(), type));
    List<Object[]> rows = DatabaseDependencies.getDatabase().read(new JdbcType[]{JdbcType.VARCHAR},
                                                                  new PreparedSelectByADTValuePairListHandler(sql, pairs, 0));
    if (rows == null || rows.size() == 0)
    {
      return "";
    }

    StringBuilder sb = new StringBuilder();
    boolean first = true;
    for (Object[] row : rows)
    {
      // Null text lines are skipped without adding a separator, so separators appear only between
      // non-null lines.
      if (row[0] != null)
      {
        if (first) first = false;
        else sb.append("\n");
        String s = (String) row[0];
        // collapse doubled backslashes in the stored source text
        s = s.replace("\\\\", "\\");
        sb.append(s);
      }
    }
    return sb.toString();
  }

  /**
   * Key for the index-expression remap map: one column position of one index on one table. equals
   * and hashCode use all three fields, so an instance must not be changed while it is stored as a
   * key.
   */
  private static class LocalIndexColumn
  {
    private String _tableName;
    private String _indexName;
    private int _position;

    LocalIndexColumn(String tableName, String indexName, int position)
    {
      _tableName = tableName;
      _indexName = indexName;
      _position = position;
    }

    /**
     * The no-argument form exists for the reusable lookup probe in getFinalList, which fills its
     * fields through the setters before each lookup.
     */
    LocalIndexColumn()
    {
    }

    public String getTableName()
    {
      return _tableName;
    }

    public String getIndexName()
    {
      return _indexName;
    }

    public int getPosition()
    {
      return _position;
    }

    public void setTableName(String tableName)
    {
      _tableName = tableName;
    }

    public void setIndexName(String indexName)
    {
      _indexName = indexName;
    }

    public void setPosition(int position)
    {
      _position = position;
    }

    /**
     * The hash adds the two name hashes and the position. Equal objects give equal sums, as the
     * equals contract requires.
     */
    @Override
    public int hashCode()
    {
      return _tableName.hashCode() + _indexName.hashCode() + _position;
    }

    @Override
    public boolean equals(Object obj)
    {
      if (obj instanceof LocalIndexColumn)
      {
        LocalIndexColumn other = (LocalIndexColumn) obj;
        return _indexName.equals(other.getIndexName()) &&
               _tableName.equals(other.getTableName()) &&
               _position == other.getPosition();
      }

      return false;
    }
  }

  /**
   * Filters the base index rows using the expression findings from
   * getAllColumnBasedIndexesForTable. Partitioned rows pass through unchanged. Rows of eliminated
   * indexes are dropped. For any other row whose table, index and position have a remapped column,
   * the column name in position 2 is replaced.
   */
  private List<Object[]> getFinalList(List<Object[]> list,
                                      Set<String> eliminationSet,
                                      Map<LocalIndexColumn, String> remapMap)
  {
    List<Object[]> returnList = new ArrayList<Object[]>();
    LocalIndexColumn probe = new LocalIndexColumn();
    for (Object[] row : list)
    {
      // In the query built by getAllColumnBasedIndexesPSSH, position 10 holds the partitioned
      // flag, so rows where it equals 1 are kept as they are.
      if (row[10].equals(1))
      {
        returnList.add(row);
        continue; // No need to handle.
      }

      String indexName = (String) row[1];
      // Elimination matches on the index name alone, without the table name, so every row of an
      // index with such an expression is removed.
      if (eliminationSet.contains(indexName))
      {
        // Eliminate
        continue;
      }

      // A single probe object is reused for every lookup, which avoids an allocation per row. It
      // is never stored in the map, so changing its fields is harmless.
      probe.setTableName((String) row[0]);
      probe.setIndexName((String) row[1]);
      probe.setPosition((Integer) row[3]);

      if (remapMap.containsKey(probe))
      {
        row[2] = remapMap.get(probe);
      }

      returnList.add(row);
    }

    return returnList;
  }

  @Override
  public boolean supportsPartitionedIndexes()
  {
    return true;
  }

  @Override
  public boolean supportsPartitionedTables()
  {
    return true;
  }

  @Override
  public boolean supportsReverseIndexes()
  {
    return true;
  }

  /**
   * Starts from the base class's index rows and then reads USER_IND_EXPRESSIONS for function-based
   * indexes. An expression that is only a quoted column name, such as "ADDRESS", is mapped back to
   * ADDRESS for that index position. An index with any other expression, such as LOWER("NAME"), is
   * removed from the result.
   */
  @Override
  public List<Object[]> getAllColumnBasedIndexesForTable(PersistedTableSchema tableSchema,
                                                         boolean includePrimaryKeys)
  {
    List<Object[]> list = super.getAllColumnBasedIndexesForTable(tableSchema, includePrimaryKeys);

    boolean getOneTable = (tableSchema != null);

    String schemaName = DatabaseDependencies.getDatabase().getSchemaName();
    List<Object[]> list2;

    /*
      Function-based indexes (e.g. on LOWER(COLUMN_NAME)) report their expressions in
      USER_IND_EXPRESSIONS. An expression that is only a double-quoted column name is
      mapped back to that column; indexes on any other expression are left out.
     */
    StringBuilder sql = new StringBuilder();
    sql.append("SELECT ");
    if (!getOneTable)
    {
      // The Oracle RULE optimizer hint is added only to the all-tables form of the query.
      sql.append("/*+ RULE */");
    }
    sql.append("LOWER(UI.TABLE_NAME), UIC.INDEX_NAME, UIE.COLUMN_EXPRESSION, UIC.COLUMN_POSITION ")
       .append("FROM USER_IND_COLUMNS UIC, USER_INDEXES UI, USER_IND_EXPRESSIONS UIE ")
       .append("WHERE UIC.TABLE_NAME = UI.TABLE_NAME AND UI.INDEX_NAME = UIC.INDEX_NAME ")
       .append("AND UIE.INDEX_NAME = UIC.INDEX_NAME AND UIE.COLUMN_POSITION = UIC.COLUMN_POSITION ");

    if (getOneTable)
    {
      sql.append("AND UI.TABLE_NAME = ? ");
    }

    // Only indexes on tables owned by the current schema count. Both ordinary B-tree types
    // (INDEX_TYPE containing NORMAL) and spatial domain indexes are included.
    sql.append("AND UI.TABLE_OWNER = '").append(schemaName.toUpperCase()).append("' ")
       .append(" AND (UI.INDEX_TYPE LIKE '%NORMAL%' ")
       .append("OR (UI.INDEX_TYPE = 'DOMAIN' AND UI.ITYP_NAME = 'SPATIAL_INDEX')) ");

    // When primary keys are not wanted, any index that backs a constraint on its table is
    // excluded.
    if (!includePrimaryKeys)
    {
      sql.append(" AND NOT EXISTS (SELECT * FROM USER_CONSTRAINTS UC ")
           .append("WHERE UIC.INDEX_NAME = UC.INDEX_NAME AND UIC.TABLE_NAME = UC.TABLE_NAME) ");
    }

    sql.append("ORDER BY LOWER(UI.TABLE_NAME), UIC.INDEX_NAME, UIC.COLUMN_POSITION");

    JdbcType[] classes = new JdbcType[]{JdbcType.VARCHAR,JdbcType.VARCHAR, JdbcType.VARCHAR,JdbcType.INTEGER};
    if (getOneTable)
    {
      List<ADTValuePair> pairList = new ArrayList<ADTValuePair>();
      ADTValuePair pair = new ADTValuePair(PLDataTypes.shorttext(), tableSchema.getUpperCaseName());
      pairList.add(pair);
      list2 = DatabaseDependencies.getDatabase().read(classes, new PreparedSelectByADTValuePairListHandler(sql.toString(), pairList, 10));
    }
    else
    {
      list2 = DatabaseDependencies.getDatabase().read(classes, sql.toString());
    }

    if (list2.size() == 0) // common case
    {
      return list; // unchanged
    }

    Set<String> eliminationSet = new HashSet<String>();
    Map<LocalIndexColumn, String> remapMap = new HashMap<LocalIndexColumn, String>();

    // Takes the expression text in position 2. It must be longer than two characters, start and
    // end with a double quote, and contain no other quote between them. For example, "CITY"
    // becomes CITY in the remap map, while "A"||"B" goes to the elimination set.
    for (Object[] obj1 : list2)
    {
      String expression_column = (String) obj1[2];
      if ((expression_column.length() > 2) && expression_column.startsWith("\"") &&
              expression_column.endsWith("\"")
              && expression_column.indexOf('\"', 1) == expression_column.length() - 1)
      {
        // Okay now we can remove the leading and trailing double quote.
        obj1[2] = expression_column.substring(1, expression_column.length() - 1).toUpperCase();
        remapMap.put(new LocalIndexColumn((String) obj1[0], (String) obj1[1], (Integer) obj1[3]), (String) obj1[2]);
      }
      else
      {
        eliminationSet.add((String) obj1[1]);
      }
    }

    // The base rows are then filtered and remapped against these findings.
    return getFinalList(list, eliminationSet, remapMap);
  }

  /**
   * Builds the main index query, which returns one row per index column in table, index and
   * position order. Without a table it covers every table and adds the RULE hint. With a table it
   * binds the upper-cased table name as the only parameter.
   */
  @Override
  protected PreparedSelectStatementHandler getAllColumnBasedIndexesPSSH(PersistedTableSchema tableSchema,
                                                                        boolean includePrimaryKeys)
  {
    boolean getOneTable = (tableSchema != null);

    String schemaName = DatabaseDependencies.getDatabase().getSchemaName();

    StringBuilder sql = new StringBuilder("SELECT ");
    List<ADTValuePair> pairList = new ArrayList<ADTValuePair>();
    if (getOneTable)
    {
      pairList.add( new ADTValuePair (PLDataTypes.shorttext(), tableSchema.getUpperCaseName()));
    }
    else
    {
      sql.append("/*+ RULE */ ");
    }

    // The select list has a fixed layout that later code reads by position. In order: table,
    // index, column, position, unique flag, ascending flag, constant 0, two null integers,
    // compression, partitioned flag, normal-index flag, spatial flag, reverse flag, constant 0, a
    // null string, and tablespace. For spatial indexes the tablespace is taken from the
    // tablespace= entry in PARAMETERS, matched case-insensitively.
    sql.append("LOWER(UI.TABLE_NAME), UIC.INDEX_NAME, UPPER(UIC.COLUMN_NAME), UIC.COLUMN_POSITION, ")
       .append("CASE WHEN (UI.UNIQUENESS = 'UNIQUE') THEN 1 ELSE 0 END, ")
       .append("CASE WHEN (UIC.DESCEND = 'ASC') THEN 1 ELSE 0 END, ")
       .append("0, ") // IsIncludedColumn
       .append("CAST(NULL AS INTEGER), ") // Fillfactor
       .append("CAST(NULL AS INTEGER), ")
       .append("UI.COMPRESSION, ")
       .append("CASE WHEN (UI.PARTITIONED = 'YES') THEN 1 ELSE 0 END, ")
       .append("CASE WHEN (UI.INDEX_TYPE LIKE 'NORMAL%') THEN 1 ELSE 0 END, ")
       .append("CASE WHEN (UI.ITYP_NAME = 'SPATIAL_INDEX') THEN 1 ELSE 0 END, ")
       .append("CASE WHEN (UI.INDEX_TYPE = 'NORMAL/REV') THEN 1 ELSE 0 END, ")
       .append("0, ") // IsComputedColumn
       .append("CAST(NULL AS VARCHAR(1)), ")
       .append("CASE ")
       .append("WHEN ( UI.ITYP_NAME = 'SPATIAL_INDEX')   ")
       .append("THEN REGEXP_SUBSTR(PARAMETERS, 'tablespace=(\\S+)', 1, 1, 'i', 1)   ")
       .append("ELSE UI.TABLESPACE_NAME END ")
       .append("FROM USER_IND_COLUMNS UIC, USER_INDEXES UI ")
       .append("WHERE UIC.TABLE_NAME = UI.TABLE_NAME AND UI.INDEX_NAME = UIC.INDEX_NAME ")
       .append("AND UI.TABLE_OWNER = '").append(schemaName).append("' ")
       .append("AND (UI.INDEX_TYPE LIKE '%NORMAL%' ")
       .append("OR (UI.INDEX_TYPE = 'DOMAIN' AND UI.ITYP_NAME = 'SPATIAL_INDEX')) ");

    if (getOneTable)
    {
      sql.append("AND UI.TABLE_NAME = ? ");
    }

    if (!includePrimaryKeys)
    {
      sql.append("AND NOT EXISTS (SELECT * FROM USER_CONSTRAINTS UC ")
         .append("WHERE UIC.INDEX_NAME = UC.INDEX_NAME AND UIC.TABLE_NAME = UC.TABLE_NAME) ");
    }

    sql.append(" ORDER BY LOWER(UI.TABLE_NAME), UIC.INDEX_NAME, UIC.COLUMN_POSITION");

    // The table name bound into pairList matches the single ? added for the one-table case. The
    // all-tables form has no placeholders and an empty list.
    return new PreparedSelectByADTValuePairListHandler(sql.toString(), pairList, (getOneTable)? 10 : 0);
  }

  /**
   * Returns LEAF_BLOCKS for one index of one table from the statistics in USER_INDEXES.
   */
  @Override
  public int getIndexBlockCount(String tableName,
                                String indexName)
  {
    Integer numBlocks = DatabaseDependencies.getDatabase().selectInteger
        (new PreparedSelectFirstRowByADTValuePairListHandler(
               "SELECT LEAF_BLOCKS FROM USER_INDEXES " +
                 "WHERE TABLE_NAME = ? AND INDEX_NAME = ?",
               new ADTValuePair(PLDataTypes.varchar(50), tableName.toUpperCase()),
               new ADTValuePair(PLDataTypes.varchar(50), indexName.toUpperCase())));

    // A missing value counts as 1 block here, while getTableBlockCount reports 0 for a missing
    // table value.
    return (numBlocks == null) ? 1 : numBlocks;
  }

  /**
   * Index hints apply only when the ForceIndexNode is marked for Oracle.
   */
  @Override
  public boolean forceIndex(ForceIndexNode forceIndex)
  {
    return forceIndex.isOracle();
  }

  /**
   * Uses the same fallback as getTableSchemaSQL: the table's own tablespace, or else that of one
   * partition picked by ROWNUM = 1.
   */
  @Override
  public String getTablespaceForTable(String table)
  {
    String sql = "SELECT COALESCE(UT.TABLESPACE_NAME,               (SELECT UTP.TABLESPACE_NAME                FROM    USER_TAB_PARTITIONS UTP                WHERE   UT.TABLE_NAME = UTP.TABLE_NAME                  AND   ROWNUM = 1 )) \"TABLESPACE\" FROM USER_TABLES UT WHERE TABLE_NAME = ?";

    return DatabaseDependencies.getDatabase().selectString(
        new PreparedSelectFirstRowByADTValuePairListHandler(sql,
               new ADTValuePair(PLDataTypes.varchar(50), table.toUpperCase())));

  }

  /**
   * Tablespace names are upper-cased before being bound, and the count is read from
   * user_tablespaces.
   */
  @Override
  public boolean dataspaceExists(String tablespace)
  {
    return foundMatch(
        new PreparedSelectFirstRowByADTValuePairListHandler(
          "SELECT COUNT(*) FROM user_tablespaces WHERE tablespace_name=?",
          new ADTValuePair(PLDataTypes.varchar(50), tablespace.toUpperCase())));
  }

  /**
   * Returns true only when DBA_TABLESPACES reports SEGMENT_SPACE_MANAGEMENT as AUTO, in any case.
   * The query needs read access to the DBA view.
   */
  public boolean isTablespaceAutoSpaceManagement(String tablespaceName)
  {
    String spaceManagement = DatabaseDependencies.getDatabase().selectString(
        new PreparedSelectFirstRowByADTValuePairListHandler(
          "SELECT SEGMENT_SPACE_MANAGEMENT FROM DBA_TABLESPACES WHERE TABLESPACE_NAME = ?",
          new ADTValuePair(PLDataTypes.varchar(50), tablespaceName.toUpperCase())));
    return spaceManagement.equalsIgnoreCase("AUTO");
  }

  /**
   * Counts distinct source names in DBA_SOURCE. The procedure name is bound as given, without
   * upper-casing, so it must match the case stored in the dictionary.
   */
  @Override
  public boolean procedureExists(String procedureName)
  {
    String sql = "SELECT COUNT(DISTINCT NAME) FROM DBA_SOURCE WHERE NAME = ? ";
    return foundMatch(new PreparedSelectFirstRowByADTValuePairListHandler(sql,
        new ADTValuePair(PLDataTypes.shorttext(), procedureName)));
  }

  /**
   * Returns the constraint name from the first primary-key row, or null when none is found or the
   * table is a staging or shadow table.
   */
  @Override
  public String getPrimaryKeyName(String tableName)
  {
    List<Object[]> results = getPrimaryKeyNameAndIndexName(tableName);
    if (results == null || results.size() == 0)
    {
      return null;
    }

    return (String) results.get(0)[0];
  }

  /**
   * Shares its lookup with getPrimaryKeyName and returns the second column, the name of the index
   * that enforces the primary key.
   */
  @Override
  public String getPrimaryKeyIndexName(String tableName)
  {
    List<Object[]> results = getPrimaryKeyNameAndIndexName(tableName);
    if (results == null || results.size() == 0)
    {
      return null;
    }

    return (String) results.get(0)[1];
  }

  /**
   * Reads the name and backing index of the table's primary-key constraint (CONSTRAINT_TYPE 'P').
   * The prefix test runs on the name exactly as passed, before upper-casing, so it depends on the
   * caller's case.
   */
  private List<Object[]> getPrimaryKeyNameAndIndexName(String tableName)
  {
    // Staging and shadow tables are not looked up; null is returned for them.
    if (tableName.startsWith(SchemaConstants.getConstants().getStagingTablePrefixWith_())
        || tableName.startsWith(SchemaConstants.getConstants().getShadowTablePrefixWith_()))
    {
      return null;
    }

    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    pairs.add(new ADTValuePair(PLDataTypes.shorttext(), tableName.toUpperCase()));

    String sql = "SELECT CONSTRAINT_NAME, INDEX_NAME FROM USER_CONSTRAINTS WHERE TABLE_NAME = ? AND CONSTRAINT_TYPE = 'P'";

    return DatabaseDependencies.getDatabase().read(new JdbcType[]{JdbcType.VARCHAR, JdbcType.VARCHAR},
                                                   new PreparedSelectByADTValuePairListHandler
      ("SELECT CONSTRAINT_NAME, INDEX_NAME FROM USER_CONSTRAINTS WHERE TABLE_NAME = ? AND CONSTRAINT_TYPE = 'P'",
               pairs, 0));
  }


  /**
   * Retrieve sql statement to find all foreign keys on the database(constraint)
   *
   * @return The sql statement.
   */
  @Override
  protected String getAllForeignKeyConstraintSQL()
  {
    // Returns one row per foreign-key column, holding the lower-cased table and constraint names,
    // the upper-cased column name and the lower-cased table of the primary key it references. Rows
    // are sorted so that the columns of a constraint are adjacent.
    return "SELECT LOWER(UCC.TABLE_NAME) TABLE_NAME, LOWER(UCC.CONSTRAINT_NAME) CONSTRAINT_NAME, " +
           "UPPER(UCC.COLUMN_NAME) COLUMN_NAME, LOWER(UC2.TABLE_NAME) PKTABLE_NAME " +
           "FROM USER_CONS_COLUMNS UCC, USER_CONSTRAINTS UC1, USER_CONSTRAINTS UC2 " +
           "WHERE UCC.CONSTRAINT_NAME = UC1.CONSTRAINT_NAME " +
           "AND UC1.CONSTRAINT_TYPE = 'R' AND UC2.CONSTRAINT_TYPE = 'P' " +
           "AND UC1.R_CONSTRAINT_NAME = UC2.CONSTRAINT_NAME " +
           "ORDER BY TABLE_NAME, CONSTRAINT_NAME, COLUMN_NAME";
  }

  /**
   * Gets the PreparedSelectStatementHandler that retrieves the names of all foreign key
   * constraints on the given column.
   *
   * @param tableName The table name
   * @param columnName The foreign key column name
   * @return PreparedSelectStatementHandler
   */
  @Override
  public PreparedSelectStatementHandler getForeignKeyConstraintNamePSSH(String tableName, String columnName)
  {
    // Binds the upper-cased table and column names. A multi-column foreign key is found through
    // any one of its columns.
    String sb = "SELECT UCC.CONSTRAINT_NAME FKNAME FROM USER_CONS_COLUMNS UCC, USER_CONSTRAINTS UC1 " +
        "WHERE UCC.CONSTRAINT_NAME = UC1.CONSTRAINT_NAME AND UC1.CONSTRAINT_TYPE = 'R' AND UCC.TABLE_NAME = ? AND UCC.COLUMN_NAME = ?";
    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    pairs.add(new ADTValuePair(PLDataTypes.shorttext(), tableName.toUpperCase()));
    pairs.add(new ADTValuePair(PLDataTypes.shorttext(), columnName.toUpperCase()));
    return new PreparedSelectByADTValuePairListHandler(sb, pairs, 1);
  }

  /**
   * Get foreign key references to the primary key of a primary key table.
   *
   * @param tableName the primary key table name.
   * @return Three-element array per foreign key of
   *  0 - foreign key constraint name
   *  1- foreign key table name
   *  2 - foreign key column name
   */
  @Override
  public String[][] getForeignKeyInfoFromPKTable(String tableName)
  {
    // Finds the table's primary-key name, then lists every constraint whose R_CONSTRAINT_NAME
    // points at it, with each constraint's table and column. A table without a primary key returns
    // an empty array.
    if (!primaryKeyExists(tableName))
    {
      return new String[0][0];         // no primary key, no foreign keys
    }

    // The name is lower-cased here and upper-cased again for the bind, so the value bound is the
    // upper-case form USER_CONSTRAINTS stores.
    String pkName = getPrimaryKeyName(tableName).toLowerCase();
    String sql = "SELECT UCC.CONSTRAINT_NAME, UCC.TABLE_NAME, USC.COLUMN_NAME " +
      "FROM USER_CONSTRAINTS UCC, USER_CONS_COLUMNS USC WHERE UCC.CONSTRAINT_NAME = USC.CONSTRAINT_NAME AND R_CONSTRAINT_NAME = ? ";
    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    pairs.add(new ADTValuePair(PLDataTypes.shorttext(), pkName.toUpperCase()));

    PreparedSelectByADTValuePairListHandler pssh =
      new PreparedSelectByADTValuePairListHandler(sql, pairs, 1);

    JdbcType[] resultClasses = new JdbcType[] {JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR};
    List<Object[]> results  = DatabaseDependencies.getDatabase().read(resultClasses, pssh);

    // The result has one three-element row per foreign-key column. A two-column foreign key
    // therefore takes two rows with the same constraint name.
    String[][] fkInfo = new String[results.size()][3];
    for (int index = 0; index < results.size(); index++)
    {
      Object[] values = results.get(index);
      fkInfo[index][0] = (String) values[0];
      fkInfo[index][1] = (String) values[1];
      fkInfo[index][2] = (String) values[2];
    }
    return fkInfo;
  }

  /**
   * Builds the USING INDEX clause placed after a primary-key definition. If the index already
   * exists, it names that index, using the generatePrimaryKeyName form of the table name.
   * Otherwise it adds any configured index partitioning followed by the table's index tablespace.
   */
  @Override
  protected String getPrimaryKeyPlacementAndPartitioning(AbstractTable abstractTable, boolean indexAlreadyCreated)
  {
    UpgraderConfiguration upgraderConfiguration = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration();
    OraDdlSettings oraDdlSettings = upgraderConfiguration.getOraDdlSettings();
    DBPrimaryKey primaryKey = abstractTable.getPrimaryKey();
    String primaryKeyName = primaryKey.getKeyColumn().getName();
    StringBuilder sb = new StringBuilder(" USING INDEX");

    if (indexAlreadyCreated)
    {
      sb.append(" ").append(generatePrimaryKeyName(abstractTable.getName()));
    }
    else
    {
      OraIndexPartitioningSettings oraIndexPartitioningSettings = oraDdlSettings.getOraIndexPartitioningSettings(abstractTable.getName(), primaryKeyName);

      if (oraIndexPartitioningSettings != null)
      {
        // LOCAL gives " LOCAL". HASH with key column ID and 8 partitions gives " GLOBAL PARTITION
        // BY HASH(ID) PARTITIONS 8". Any other type adds no partition clause.
        switch(oraIndexPartitioningSettings.getOracleIndexPartitioningType())
        {
          case LOCAL:
            sb.append(" LOCAL");
            break;
          case HASH:
            sb.append(" GLOBAL PARTITION BY HASH(")
              .append(primaryKeyName)
              .append(") PARTITIONS ")
              .append(oraIndexPartitioningSettings.getNumPartitions());
            break;

          case RANGE:
            assert oraIndexPartitioningSettings.getRangeDefs() != null;
            // RANGE definitions become comma-separated partitions. For example, definitions 100
            // and MAXVALUE give (PARTITION VALUES LESS THAN (100), PARTITION VALUES LESS THAN
            // (MAXVALUE)).
            sb.append(" GLOBAL PARTITION BY RANGE (")
              .append(primaryKeyName)
              .append(") ");

            sb.append("(");
            boolean first = true;
            for (String rangeDef : oraIndexPartitioningSettings.getRangeDefs())
            {
              if (first) first = false;
              else sb.append(", ");
              sb.append("PARTITION VALUES LESS THAN (")
                .append(rangeDef)
                .append(")");
            }
            sb.append(")");
            break;
          default:
            break;
        }
      }

      // The tablespace is added only when the index is being created; an existing index keeps its
      // own placement.
      sb.append(" TABLESPACE ").append(upgraderConfiguration.getDataspaceConfig().getIndexDataspace(abstractTable));
    }
    return sb.toString();
  }


  /**
   * Builds an ALTER TABLE that adds an enabled foreign key referencing the referenced table's key
   * column. validate picks VALIDATE, which checks existing rows, or NOVALIDATE, which enforces
   * only new rows. For example, ADD CONSTRAINT FK1 FOREIGN KEY (ACCOUNTID) REFERENCES ACCOUNT(ID)
   * ENABLE NOVALIDATE.
   */
  @Override
  public String getCreateForeignKeySQL(String tableName, DBForeignKey foreignKey, boolean validate)
  {
    SourceColumn fkColumn = foreignKey.getReferencingColumn();
    String fkName = foreignKey.getGeneratedName();
    return "ALTER TABLE " + tableName +
           " ADD CONSTRAINT " + fkName +
           " FOREIGN KEY (" + fkColumn.getName() +
           ") REFERENCES " + fkColumn.getReferencedTable().getName() +
           "(" + fkColumn.getReferencedTable().getPrimaryKey().getKeyColumn().getName() + ") ENABLE " +
                                                                                          (validate ? "VALIDATE" : "NOVALIDATE");
  }

  /**
   * Turns a constraint that was enabled with NOVALIDATE into a validated one by checking existing
   * rows.
   */
  public String getValidateConstraintSQL(String tableName, String constraintName)
  {
    return "ALTER TABLE " + tableName + " MODIFY CONSTRAINT " + constraintName + " VALIDATE";
  }

  @Override
  public int getMaxIndexNameLength()
  {
    return MAX_INDEX_NAME_LENGTH;
  }

  /**
   * Schedules a step that recreates the hexstr function, which the histogram step queries call by
   * name.
   */
  @Override
  public void addRecreateFunctionsSteps(UpgraderContext upgraderContext)
  {
    upgraderContext.addStep(new CreateStoredProcedureStep(HEXSTR_FUNCTION_NAME, SQL_FOR_hexstr));
  }

  /**
   * Describes the hexstr function as the single expected stored procedure, with the DDL text
   * produced by the DDL support for that body.
   */
  @Override
  public List<DBStoredProcedure> getStoredProcedureSchemaObjects()
  {
    List<DBStoredProcedure> schemas = new ArrayList<DBStoredProcedure>();
    schemas.add(new DBStoredProcedure(HEXSTR_FUNCTION_NAME, DBProcType.FUNCTION,
      DatabaseDependencies.getDatabase().getDBDdlSupport()
      .getCreateFunctionSQL(HEXSTR_FUNCTION_NAME, SQL_FOR_hexstr)));

    return schemas;
  }

  /**
   * A primary key is enabled through ENABLE PRIMARY KEY without its name; every other constraint
   * is enabled by name.
   */
  @Override
  protected String getEnableConstraintSQL(TableSchema tableSchema,
                                          RIConstraintSchema riConstraintSchema)
  {
    if (riConstraintSchema instanceof PrimaryKeyConstraintSchema)
    {
      return "ALTER TABLE " + tableSchema.getName()
             + " ENABLE PRIMARY KEY";
    }

    return "ALTER TABLE " + tableSchema.getName()
           + " ENABLE CONSTRAINT " + riConstraintSchema.getName();
  }

  /**
   * Appends DROP INDEX to the base statement, so the index that enforced the primary key is
   * removed along with the key.
   */
  @Override
  public String getDropPrimaryKeySQL(String tableName)
  {
    return super.getDropPrimaryKeySQL(tableName) + " DROP INDEX";
  }

  /**
   * replaceFirst treats the application code as a regular expression and replaces only its first
   * match. With a code of ab, for example, table ab_user gives PK_user.
   */
  @Override
  public String generatePrimaryKeyName(String tableName)
  {
    return tableName.replaceFirst(Version.getAppCode(), "PK");
  }

  @Override
  public String getRenameConstraintSQL(String tableName,
                                       String oldConstraintName, String newConstraintName)
  {
    return "ALTER TABLE " + tableName +
      " RENAME CONSTRAINT " + oldConstraintName +
      " TO " + newConstraintName;
  }


  @Override
  public String[] getEnableReferentialIntegritySQL(String intType)
  {
    // PL/SQL block that enables every disabled primary and foreign key constraint,
    // printing the details of any constraint that cannot be enabled.
    StringBuilder sb = new StringBuilder();

    // The block's cursor returns disabled primary and foreign keys ordered by CONSTRAINT_TYPE, so
    // P rows come before R rows and primary keys are enabled before the foreign keys that need
    // them. Each enable runs in its own inner block. A primary-key or referential violation prints
    // the error and then the failing constraint's details. The constraint name is taken from the
    // error text between the first period and the first closing parenthesis. Any other error
    // leaves the inner block unhandled and stops the whole loop.
    sb.append("DECLARE\n")
    .append("REF_CONS_VIOLATED EXCEPTION;\n")
    .append("PK_CONS_VIOLATED EXCEPTION;\n")
    .append("PRAGMA EXCEPTION_INIT(REF_CONS_VIOLATED, -2298);\n")
    .append("PRAGMA EXCEPTION_INIT(PK_CONS_VIOLATED, -2437);\n")
    .append("FAIL_CONS_NAME VARCHAR2(100);\n")
    .append("REFTABLE_NAME USER_CONS_COLUMNS.TABLE_NAME%TYPE;\n")
    .append("REFCOLUMN_NAME USER_CONS_COLUMNS.COLUMN_NAME%TYPE;\n")
    .append("PKTABLE_NAME USER_CONS_COLUMNS.TABLE_NAME%TYPE;\n")
    .append("PKCOLUMN_NAME USER_CONS_COLUMNS.COLUMN_NAME%TYPE;\n")
    .append("CURSOR GET_DIS_CONSTRAINTS IS\n")
    .append("SELECT TABLE_NAME, CONSTRAINT_NAME\n")
    .append("FROM USER_CONSTRAINTS\n")
    .append("WHERE CONSTRAINT_TYPE IN ('P', 'R') AND STATUS = 'DISABLED'\n")
    .append("AND TABLE_NAME NOT LIKE 'BIN$%'\n")
    .append("ORDER BY CONSTRAINT_TYPE, TABLE_NAME, CONSTRAINT_NAME;\n")
    .append("STUFF_TO_EXEC VARCHAR2(256);\n")
    .append("BEGIN\n")
    .append("FOR GET_DIS_CONSTRAINTS_REC IN GET_DIS_CONSTRAINTS\n")
    .append("LOOP\n")
    .append("BEGIN\n")
    .append("STUFF_TO_EXEC:= 'ALTER TABLE ' || GET_DIS_CONSTRAINTS_REC.TABLE_NAME || ' ENABLE CONSTRAINT ' || ")
    .append("GET_DIS_CONSTRAINTS_REC.CONSTRAINT_NAME ;\n")
    .append("EXECUTE IMMEDIATE STUFF_TO_EXEC;\n")
    .append("EXCEPTION\n")
    .append("WHEN PK_CONS_VIOLATED THEN\n")
    .append("DBMS_OUTPUT.PUT_LINE(SQLERRM);\n")
    .append("FAIL_CONS_NAME := SUBSTR(SQLERRM, INSTR(SQLERRM,'.', 1, 1)+1, INSTR(SQLERRM,')',1,1)-INSTR(SQLERRM,'.',1,1)-1);\n")
    .append("SELECT TABLE_NAME, COLUMN_NAME INTO PKTABLE_NAME, PKCOLUMN_NAME FROM USER_CONS_COLUMNS WHERE CONSTRAINT_NAME = ")
    .append("FAIL_CONS_NAME AND POSITION = 1;\n")
    .append("DBMS_OUTPUT.PUT_LINE('PRIMARY KEY CONSTRAINT ' || FAIL_CONS_NAME || ' ON TABLE ' || PKTABLE_NAME || ' WITH LEADING COLUMN ' || PKCOLUMN_NAME);\n")
    .append("WHEN REF_CONS_VIOLATED THEN\n")
    .append("DBMS_OUTPUT.PUT_LINE(SQLERRM);\n")
    .append("FAIL_CONS_NAME := SUBSTR(SQLERRM, INSTR(SQLERRM,'.', 1, 1)+1, INSTR(SQLERRM,')',1,1)-INSTR(SQLERRM,'.',1,1)-1);\n")
    .append("SELECT UCC.TABLE_NAME, UCC.COLUMN_NAME, UC2.TABLE_NAME INTO REFTABLE_NAME,\n")
    .append("            REFCOLUMN_NAME, PKTABLE_NAME\n")
    .append("            FROM USER_CONS_COLUMNS UCC, USER_CONSTRAINTS UC1, USER_CONSTRAINTS UC2\n")
    .append("            WHERE UCC.CONSTRAINT_NAME = UC1.CONSTRAINT_NAME AND UC1.CONSTRAINT_TYPE = 'R' AND\n")
    .append("            UC2.CONSTRAINT_TYPE = 'P' AND UC1.R_CONSTRAINT_NAME = UC2.CONSTRAINT_NAME\n")
    .append("            AND UCC.CONSTRAINT_NAME = FAIL_CONS_NAME AND UCC.POSITION = 1;\n")
    .append("DBMS_OUTPUT.PUT_LINE(REFTABLE_NAME || '.' || REFCOLUMN_NAME || ' -> ' || PKTABLE_NAME);\n")
    .append("END;\n")
    .append("END LOOP;\n")
    .append("END;\n");

    // The whole PL/SQL block is returned as one statement in a single-element array.
    return new String[] {sb.toString()};
  }

  @Override
  public String getCurrentSchemaSQL()
  {
    return "SELECT USER FROM DUAL";
  }

  /**
   * Builds four validation checks. They cover constraints that are not enabled or not validated,
   * indexes not in VALID or N/A status, the presence of a valid SDO_GEOMETRY type body, and
   * product tables with more than 255 columns. Recycle-bin tables named BIN$ are excluded from the
   * constraint check.
   */
  @Override
  public Set<DBValidationCheck> getSchemaValidationSQL()
  {
    Set<DBValidationCheck> sqlSet = new HashSet<DBValidationCheck>();
    sqlSet.add(new DBValidationCheck("SELECT * FROM user_constraints " +
                                     "WHERE constraint_type in ('P', 'C', 'R', 'U') " +
                                     "AND (status <> 'ENABLED' OR validated <> 'VALIDATED') " +
                                     "AND table_name NOT LIKE 'BIN$%'",
      PLDisplayKeys.Java_DBCheck_UnenforcedConstraints.localize(), DBValidationCheck.CheckType.NO_MATCH));

    sqlSet.add(new DBValidationCheck("SELECT * FROM USER_INDEXES WHERE STATUS <> 'VALID' AND STATUS <> 'N/A'",
            PLDisplayKeys.Java_DBCheck_InvalidIndexes.localize(),
            DBValidationCheck.CheckType.NO_MATCH));

    sqlSet.add(new DBValidationCheck("SELECT 1 " +
      "FROM DBA_OBJECTS WHERE object_name = 'SDO_GEOMETRY' AND object_type = 'TYPE BODY' " +
      "AND (status = 'VALID' OR status = 'N/A')",
      PLDisplayKeys.Java_DBCheck_OracleLocatorNotInstalled.localize(),
      DBValidationCheck.CheckType.VALUE_ONE));

    // Underscores in the prefix are escaped so LIKE treats them literally. For example, ab_
    // becomes AB\_% with ESCAPE '\'.
    String prefix = SchemaConstants.getConstants().getTablePrefixWith_();
    // escape the '_'
    prefix = prefix.replace("_", "\\_");

    // Lists tables with more than 255 columns. HAVING is written before GROUP BY, an order Oracle
    // accepts.
    sqlSet.add(new DBValidationCheck("SELECT table_name " +
      "FROM USER_TAB_COLUMNS WHERE table_name LIKE '" + prefix.toUpperCase() + "%' ESCAPE '\\' " +
      "HAVING COUNT(*) > 255 " +
      "GROUP BY table_name",
               PLDisplayKeys.Java_DBCheck_PossibleRowChaining.localize(),
               DBValidationCheck.CheckType.NO_MATCH, false));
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
   * Asks DBMS_STATS for the oldest point from which statistics history can be restored. The
   * assertion requires the query to return exactly one row.
   */
  @Override
  public Date getEarliestPointInTimeForStatistics()
  {
    String sql = "SELECT DBMS_STATS.GET_STATS_HISTORY_AVAILABILITY FROM DUAL";

    List<Object[]> results = DatabaseDependencies.getDatabase().read(new JdbcType[]{JdbcType.TIMESTAMP}, sql);
    // This call must return back one and exactly one row.
    Assert.check(results.size() == 1 ? null : "Expected results for " + sql);
    Object[] row = results.get(0);

    return (Date) row[0];
  }

  /**
   * Throws if statistics history does not reach back to the given date.
   *
   * @param previousStatisticsPointInTime previous point in time statistics to check
   */
  @Override
  public void verifyHistoryIsAvailableForThisDate(Date previousStatisticsPointInTime)
  {
    Date earliestStatisticsPointInTime = getEarliestPointInTimeForStatistics();

    assert earliestStatisticsPointInTime != null : "Earliest statistics should be available when this method is called";
    ArgCheck.nonNull(previousStatisticsPointInTime, "previousStatisticsPointInTime");

    // A comparison point older than the retained history cannot be answered, so the request fails
    // with a user-facing message instead of showing partial data.
    if (earliestStatisticsPointInTime.after(previousStatisticsPointInTime))
    {
      throw new UserDisplayableException(PLDisplayKeys.Java_Database_DBStatsSubmitDV_PreviousStatsTimeEarlierThanEarliest);
    }
  }

  /**
   * Order matters here. The constructor loads table statistics and the statistics wrapper that the
   * index and histogram readers use for their statements. The two readers then attach their
   * results to the same object.
   */
  @Override
  protected TableStatistics getTableCatalogStatistics(final TableSchema tableSchema, final AbstractTable table, Map<String, List<RawColumnBasedIndexRow>> cbiMap, boolean showPreviousStatistics, Date previousStatisticsPointInTime)
  {
    OracleTableStatistics otcs = new OracleTableStatistics(table, tableSchema, showPreviousStatistics, previousStatisticsPointInTime);
    getIndexStatistics(otcs, cbiMap, showPreviousStatistics, previousStatisticsPointInTime);
    getHistogramStatistics(otcs, showPreviousStatistics, previousStatisticsPointInTime);

    return otcs;
  }


  @Override
  protected List<PotentialMissingIndexCatalogStatistics> getPotentialMissingIndexCatalogStatistics()
  {
    // Not provided for Oracle
    return new ArrayList<PotentialMissingIndexCatalogStatistics>();
  }

  /**
   * Reads index statistics for every column-based index of the table plus its primary-key index,
   * and adds one OracleIndexStatistics per returned row. Key columns come from cbiMap rows,
   * grouped by index. Without previous statistics, or when history returns nothing, the current
   * USER_INDEXES figures are used.
   */
  private void getIndexStatistics(
    OracleTableStatistics otcs,
    Map<String, List<RawColumnBasedIndexRow>> cbiMap,
    boolean showPreviousStatistics,
    Date previousStatisticsPointInTime)
  {
    AbstractTable table = ((AbstractTable)otcs.getTable());

    DBColumnBasedIndex[] columnBasedIndexes = table.getColumnBasedIndexes();
    Map<String, DBColumnBasedIndex> indexesByName = new CiHashMap<String, DBColumnBasedIndex>();
    for (DBColumnBasedIndex columnBasedIndex : columnBasedIndexes)
    {
      indexesByName.put(columnBasedIndex.getName(), columnBasedIndex);
    }

    List<RawColumnBasedIndexRow> cbiList = cbiMap.get(otcs.getTable().getName());
    if (cbiList == null) // driver did not give us ColumnBasedIndexRow objects for the indexes on this table.
    {
      return;
    }

    Map<String, IndexKey> indexKeysByName = new CiHashMap<String, IndexKey>();
    IndexKey indexKey = null;

    // Rows must arrive with each index's columns together and position 1 first. A position-1 row
    // opens a new key, and later positions attach to the key opened most recently.
    for (RawColumnBasedIndexRow rcbir : cbiList)
    {
      if (rcbir.getPosition() == 1) // first column of an index starts a new key
      {
        indexKey = new IndexKey(rcbir.getIndexName(), (rcbir.getUniqueness() == 1), -1);
        indexKeysByName.put(indexKey.getName(), indexKey);
      }

      assert indexKey != null;
      indexKey.addKeyColumn(rcbir);
    }

    String tableNameUpper = table.getName().toUpperCase();

    DictionaryQueryBuilder sqlForCurrentStats = new DictionaryQueryBuilder();
    DictionaryQueryBuilder sqlForPreviousStats = new DictionaryQueryBuilder();

    // The history query reads saved index statistics from the SYS optimizer-history table. It
    // fills USER_STATS with blanks and DEGREE with '1', and its IN list is completed below
    // together with the current query's list.
    if (showPreviousStatistics)
    {
      sqlForPreviousStats
          .append(" SELECT UI.INDEX_NAME, OIH.ANALYZETIME as LAST_ANALYZED, OIH.ROWCNT as NUM_ROWS,")
          .append(" OIH.DISTKEY as DISTINCT_KEYS, OIH.BLEVEL, OIH.CLUFAC as CLUSTERING_FACTOR, ")
          .append(" OIH.LEAFCNT as LEAF_BLOCKS, OIH.LBLKKEY as AVG_LEAF_BLOCKS_PER_KEY,")
          .append(" OIH.DBLKKEY as AVG_DATA_BLOCKS_PER_KEY, OIH.SAMPLESIZE as SAMPLE_SIZE,")
          .append(" '  ' AS USER_STATS, '1' AS DEGREE, UI.PARTITIONED")
          .append(" FROM SYS.WRI$_OPTSTAT_IND_HISTORY OIH, USER_OBJECTS UO, USER_INDEXES UI ")
          .append(" WHERE OIH.OBJ# = UO.OBJECT_ID AND UO.OBJECT_NAME = UI.INDEX_NAME ")
          .append(" AND UI.TABLE_OWNER = USER ")
          .append(" AND OIH.ANALYZETIME IS NOT NULL ")
          .append(" AND OIH.SAVTIME IS NOT NULL ")
          .append(" AND UI.TABLE_NAME = ").appendAsBindVariable(tableNameUpper);

      // With a point in time, only the earliest save after that time is taken for each index. This
      // gives the statistics as they stood just before the changes made after that point.
      if (previousStatisticsPointInTime != null)
      {
        sqlForPreviousStats.append(" AND OIH.SAVTIME = ")
            .append("  (SELECT MIN(OT.SAVTIME) FROM   SYS.WRI$_OPTSTAT_IND_HISTORY OT ")
            .append("  WHERE  OT.OBJ# = UO.OBJECT_ID AND UO.OBJECT_NAME = UI.INDEX_NAME ")
            .append("    AND UI.TABLE_OWNER = USER ")
            .append("    AND OT.ANALYZETIME IS NOT NULL ")
            .append("    AND OT.SAVTIME IS NOT NULL ")
            .append("    AND UI.TABLE_NAME = ").appendAsBindVariable(tableNameUpper)
            .append("    AND OT.SAVTIME > ").appendAsBindVariable(previousStatisticsPointInTime)
            .append("  ) ");
      }

          sqlForPreviousStats.append(" AND UI.INDEX_NAME IN (");
    }

    // For spatial (DOMAIN) indexes, the row count comes from user_sdo_index_metadata instead of
    // USER_INDEXES.NUM_ROWS.
    sqlForCurrentStats.append("SELECT INDEX_NAME, LAST_ANALYZED, ")
      .append("CASE WHEN index_type='DOMAIN' THEN (SELECT sdo_num_rows FROM user_sdo_index_metadata sdo WHERE sdo.sdo_index_name = i.index_name) ")
      .append("     ELSE num_rows END AS NUM_ROWS, ")
      .append("DISTINCT_KEYS, BLEVEL, CLUSTERING_FACTOR,  ")
      .append("LEAF_BLOCKS, AVG_LEAF_BLOCKS_PER_KEY, AVG_DATA_BLOCKS_PER_KEY, ")
      .append("SAMPLE_SIZE, USER_STATS, DEGREE, PARTITIONED ")
      .append("FROM USER_INDEXES i ")
      .append("WHERE TABLE_OWNER = USER AND TABLE_NAME = ")
      .appendAsBindVariable(tableNameUpper)
      .append(" AND INDEX_NAME IN (");

    Iterator indexNameIterator = indexesByName.keySet().iterator();
    boolean first = true;
    // Each index name is bound into both IN lists in the same order, and both lists get a comma
    // before every entry except the first.
    while (indexNameIterator.hasNext())
    {
      String indexNameUpper = ((String) indexNameIterator.next()).toUpperCase();

      if (!first)
      {
        sqlForCurrentStats.append(", ");
        sqlForPreviousStats.append(", ");
      }
      else
      {
        first = false;
      }

      sqlForCurrentStats.appendAsBindVariable(indexNameUpper);
      sqlForPreviousStats.appendAsBindVariable(indexNameUpper);
    }


    // add the primary key index
    if (table.getPrimaryKey() != null)
    {
      if(!first)
      {
        sqlForCurrentStats.append(", ");
        sqlForPreviousStats.append(", ");
      }
      // The primary-key index name is added after the others. For a table with no other indexes,
      // the first flag is still true, so no comma goes before it.
      String dbIndexNameUpper = table.getPrimaryKey().getIndexName().toUpperCase();
      sqlForCurrentStats.appendAsBindVariable(dbIndexNameUpper);
      sqlForPreviousStats.appendAsBindVariable(dbIndexNameUpper);
    }

    sqlForCurrentStats.append(" ) ");
    sqlForPreviousStats.append(" ) ");

    List<DictionaryQueryRow> list = new ArrayList<DictionaryQueryRow>();

    if (showPreviousStatistics)
    {
      // Without a point in time, history and current rows are combined through union and sorted by
      // index name and then newest analysis first. Each index can then yield several rows, one per
      // snapshot.
      if (previousStatisticsPointInTime == null)
      {
        sqlForPreviousStats.union(sqlForCurrentStats).append(" ORDER BY 1,2 DESC ");
      }
      else
      {
        sqlForPreviousStats.append(" ORDER BY UI.INDEX_NAME, OIH.ANALYZETIME DESC ");
      }
      list = ((StandardDatabase) DatabaseDependencies.getDatabase()).readDictionary(sqlForPreviousStats);
    }

    // The current-statistics query runs when history was not asked for, or when it returned no
    // rows.
    if (!showPreviousStatistics || list.isEmpty())
    {
      sqlForCurrentStats.append(" ORDER BY INDEX_NAME");

      list = ((StandardDatabase) DatabaseDependencies.getDatabase()).readDictionary(sqlForCurrentStats);
    }

    for (DictionaryQueryRow row : list)
    {
      // Each row becomes its own statistics object, so repeated index names from the union produce
      // several entries for the same index.
      String indexName = row.getColumnValue(String.class, "INDEX_NAME");
      String indexStatement = otcs.getDBStatisticsTableWrapper().getIndexStatement(indexName);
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
      // PARTITIONED is compared case-insensitively with YES. Partitioned indexes then load
      // per-partition figures as well.
      oics.setPartitioned(row.getColumnValue(String.class, "PARTITIONED").equalsIgnoreCase("YES"));
      oics.setStatsStatement(indexStatement);
      DBColumnBasedIndex index = indexesByName.get(indexName);
      if (index != null)
      {
        String description = index.getFullDescription();
        oics.setDescription(description);
      }
      otcs.addIndex(oics);
      if (oics.isPartitioned())
      {
        // obtain the index partitioning statistics
        getIndexPartitioningStatistics(oics);
      }
    }
  }

  private Integer getDegreeOr0IfDEFAULT(DictionaryQueryRow row)
  {
    // normally an integer value is returned for DEGREE,
    // but some versions of Oracle can return DEFAULT,
    // on which Integer.parseInt would fail;
    // 0 is returned when "DEFAULT" is found as the value
    String degree = row.getColumnValue(String.class, "DEGREE");
    // The history query always supplies the literal '1' for DEGREE, so only current USER_INDEXES
    // rows can carry DEFAULT.
    if (degree.equals("DEFAULT"))
    {
      return 0;
    }
    else
    {
      return Integer.parseInt(degree);
    }
  }

  /**
   * Loads per-partition statistics for one index from USER_IND_STATISTICS rows of type PARTITION,
   * in partition order.
   */
  private void getIndexPartitioningStatistics(OracleIndexStatistics oics)
  {
    AbstractTable table = ((AbstractTable)oics.getTable());
    String indexName = oics.getName().toUpperCase();

    DictionaryQueryBuilder sqlForIndexPartitioningStats = new DictionaryQueryBuilder();

    sqlForIndexPartitioningStats.append("SELECT ")
      .append("PARTITION_POSITION, ")
      .append("PARTITION_NAME, ")
      .append("LAST_ANALYZED, ")
      .append("NUM_ROWS, ")
      .append("DISTINCT_KEYS, ")
      .append("BLEVEL, ")
      .append("CLUSTERING_FACTOR, ")
      .append("LEAF_BLOCKS, ")
      .append("AVG_LEAF_BLOCKS_PER_KEY, ")
      .append("AVG_DATA_BLOCKS_PER_KEY, ")
      .append("AVG_CACHED_BLOCKS, ")
      .append("AVG_CACHE_HIT_RATIO, ")
      .append("SAMPLE_SIZE, ")
      .append("USER_STATS, ")
      .append("GLOBAL_STATS, ")
      .append("STALE_STATS ")
      .append("FROM USER_IND_STATISTICS ")
      .append("WHERE INDEX_NAME = ").appendAsBindVariable(indexName)
      .append(" AND OBJECT_TYPE = 'PARTITION' ")
      .append("ORDER BY PARTITION_POSITION");

    List<DictionaryQueryRow> list = ((StandardDatabase) DatabaseDependencies.getDatabase()).readDictionary(sqlForIndexPartitioningStats);
    List<IndexStatistics> oracleIndexPartitionStatistics = oics.getIndexPartitionStatistics();
    for (DictionaryQueryRow row : list)
    {
      // The list is created on the first row only. An index with no partition rows keeps a null
      // partition list.
      if (oracleIndexPartitionStatistics == null)
      {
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

  /**
   * Reads column statistics for every analyzed, non-LOB column of the table and builds one
   * OracleHistogram per row. Each histogram's steps are read with getHistogramSteps. The current
   * query and its optional history variant follow the same pattern as getIndexStatistics.
   */
  private void getHistogramStatistics(OracleTableStatistics otcs,
                                      boolean showPreviousStatistics,
                                      Date previousStatisticsPointInTime)
  {
    AbstractTable table = ((AbstractTable)otcs.getTable());

    String tableNameUpper = table.getName().toUpperCase();

    DictionaryQueryBuilder sqlForCurrentStats = new DictionaryQueryBuilder();
    DictionaryQueryBuilder sqlForPreviousStats = new DictionaryQueryBuilder();

    // The reported name is the column name, followed by the qualified name in parentheses when the
    // two differ. For system-generated virtual columns it is followed by the extension expression
    // from USER_STAT_EXTENSIONS.
    sqlForCurrentStats.append("SELECT COLUMN_NAME ")
      .append("|| (CASE WHEN COLUMN_NAME <> QUALIFIED_COL_NAME THEN '('||CS.QUALIFIED_COL_NAME||')' ")
      .append("         WHEN VIRTUAL_COLUMN = 'YES' AND USER_GENERATED = 'NO' THEN ")
      .append("                                                                    (SELECT TO_CHAR(E.EXTENSION) ")
      .append("                                                                     FROM USER_STAT_EXTENSIONS E ")
      .append("                                                                     WHERE CS.TABLE_NAME = E.TABLE_NAME ")
      .append("                                                                     AND CS.COLUMN_NAME = E.EXTENSION_NAME) ")
      .append("         ELSE NULL END) AS COLUMN_NAME, ")
      .append("LAST_ANALYZED, NUM_BUCKETS, NUM_NULLS, NUM_DISTINCT, DENSITY, SAMPLE_SIZE, USER_STATS, HISTOGRAM ")
      .append("FROM USER_TAB_COLS CS ")
      .append("WHERE TABLE_NAME = ").appendAsBindVariable(tableNameUpper)
      .append(" AND LAST_ANALYZED IS NOT NULL ")
      // CLOB and BLOB columns are excluded
      .append(" AND DATA_TYPE NOT IN ('CLOB','BLOB') ");

    List<DictionaryQueryRow> list = new ArrayList<DictionaryQueryRow>();
    if (showPreviousStatistics)
    {
      // History rows come from the SYS histogram-head history and are matched to table columns by
      // column id. Bucket count, user stats and histogram type are filled with constants.
      sqlForPreviousStats
        .append("SELECT     UTC.COLUMN_NAME,")
        .append("    OHH.TIMESTAMP# as LAST_ANALYZED, ")
        .append("      0 AS NUM_BUCKETS,")
        .append("      OHH.NULL_CNT as NUM_NULLS, OHH.DISTCNT as NUM_DISTINCT, OHH.DENSITY, OHH.SAMPLE_SIZE,")
        .append("     '' AS USER_STATS, ")
        .append("     '' AS HISTOGRAM   ")
        .append("  FROM SYS.WRI$_OPTSTAT_HISTHEAD_HISTORY OHH, USER_OBJECTS UO, USER_TAB_COLS UTC ")
        .append("  WHERE  UTC.TABLE_NAME = ").appendAsBindVariable(tableNameUpper).append(" ")
        .append("       AND OHH.OBJ# = UO.OBJECT_ID ")
        .append("       AND UO.OBJECT_NAME = UTC.TABLE_NAME ")
        .append("       AND UTC.DATA_TYPE NOT IN ('CLOB','BLOB') ")
        .append("      AND OHH.INTCOL# = UTC.COLUMN_ID ")
        .append("      AND OHH.SAVTIME IS NOT NULL ")
        .append("      AND OHH.TIMESTAMP# IS NOT NULL ");

      if (previousStatisticsPointInTime != null)
      {
        sqlForPreviousStats.append("       AND OHH.SAVTIME  = ")
          .append(" (SELECT MIN(OH.SAVTIME) FROM SYS.WRI$_OPTSTAT_HISTHEAD_HISTORY OH \n ")
          .append("      WHERE OH.OBJ# = UO.OBJECT_ID ")
          .append("       AND UO.OBJECT_NAME = UTC.TABLE_NAME ")
          .append("       AND UTC.DATA_TYPE NOT IN ('CLOB','BLOB') ")
          .append("      AND OH.SAVTIME IS NOT NULL ")
          .append("      AND OH.TIMESTAMP# IS NOT NULL ")
          .append("      AND OH.INTCOL# = UTC.COLUMN_ID ")
          .append("      AND OH.SAVTIME > ").appendAsBindVariable(previousStatisticsPointInTime).append(") ");
      }

      if (previousStatisticsPointInTime == null)
      {
        // The union keeps history and current rows together, ordered by column and then newest
        // analysis first.
        sqlForPreviousStats.union(sqlForCurrentStats).append(" ORDER BY 1,2 desc ");
      }
      else
      {
        sqlForPreviousStats.append(" ORDER BY UTC.COLUMN_NAME, OHH.TIMESTAMP# DESC ");
      }
      list = ((StandardDatabase) DatabaseDependencies.getDatabase()).readDictionary(sqlForPreviousStats);
    }

    // The current query is the fallback when history was not requested or produced no rows.
    if (!showPreviousStatistics || list.isEmpty())
    {
      sqlForCurrentStats.append("ORDER BY COLUMN_NAME ");
      list = ((StandardDatabase) DatabaseDependencies.getDatabase()).readDictionary(sqlForCurrentStats);
    }

    for (DictionaryQueryRow row : list)
    {
      String columnName = row.getColumnValue(String.class, "COLUMN_NAME");
      DBColumn dbColumn = table.getDBColumn(columnName.toLowerCase());
      OracleHistogram oracleHistogram;
      if (dbColumn == null)
      {
        if (columnName.contains("SYS_")) // system-generated column
        {
          // A system-generated column that is not part of the table model gets a placeholder
          // column object, so its statistics still appear.
          dbColumn = new OraNonGWSchemaStatsColumn(table, columnName.toLowerCase());
          oracleHistogram = new OracleHistogram(table, columnName, new WebDBColumn[]{dbColumn});
        }
        else
        {
          continue; // skip any other column that is not part of the table definition
        }
      }
      else
      {
        oracleHistogram = new OracleHistogram(table, columnName, new DBColumn[]{dbColumn});
      }

      String histogramStatement = otcs.getDBStatisticsTableWrapper().getHistogramStatement(columnName);
      // A column with no gather statement gets an empty string, so the statement attribute shows
      // blank instead of NULL.
      if (histogramStatement == null) histogramStatement = "";
      oracleHistogram.setStatsStatement(histogramStatement);
      oracleHistogram.setLastAnalyzed(row.getColumnValue(Date.class, "LAST_ANALYZED"));
      oracleHistogram.setNumBuckets(row.getColumnValue(Integer.class, "NUM_BUCKETS"));
      oracleHistogram.setNumNulls(row.getColumnValue(Long.class, "NUM_NULLS"));
      oracleHistogram.setNumDistinct(row.getColumnValue(Long.class, "NUM_DISTINCT"));
      oracleHistogram.setDensity(row.getColumnValue(BigDecimal.class, "DENSITY"));
      oracleHistogram.setSampleSize(row.getColumnValue(BigDecimal.class, "SAMPLE_SIZE"));
      oracleHistogram.setUserStats(row.getColumnValue(String.class, "USER_STATS"));
      oracleHistogram.setHistogramType(row.getColumnValue(String.class, "HISTOGRAM"));
      // The histogram's steps are read with the column object chosen above, whose upper-cased name
      // drives the step query.
      getHistogramSteps(otcs, showPreviousStatistics, previousStatisticsPointInTime, dbColumn, oracleHistogram);
    }
  }

  /**
   * Reads the histogram endpoints of one column, adds them as steps to ohcs and then adds ohcs to
   * the table statistics. The histogram is added even when no steps are found.
   */
  private void getHistogramSteps(OracleTableStatistics otcs,
                                 boolean showPreviousStatistics,
                                 Date previousStatisticsPointInTime, DBColumn dbColumn, OracleHistogram ohcs)
  {
    AbstractTable table = ((AbstractTable)otcs.getTable());
    String tableNameUpper = table.getName().toUpperCase();
    String columnNameUpper = dbColumn.getName().toUpperCase();

    DictionaryQueryBuilder sqlForCurrentStats = new DictionaryQueryBuilder();
    DictionaryQueryBuilder sqlForPreviousStats = new DictionaryQueryBuilder();
    // decoded_endpoint_value is chosen by type. NUMBER values are shown as text. TIMESTAMP values
    // are read as a Julian day plus a fraction of a day. Otherwise the actual value is used when
    // present, and if not, the first 30 characters of HEXSTR. CARDINALITY depends on the histogram
    // kind. For frequency histograms it is the endpoint difference, so endpoints 3, 7, 10 give 3,
    // 4, 3. For hybrid histograms it is the repeat count scaled by rows per maximum endpoint.
    // Otherwise a gap above 1 is multiplied by rows per bucket, so 1000 rows in 10 buckets with a
    // gap of 2 gives 200, and a gap of 1 gives null.
    sqlForCurrentStats.append("SELECT endpoint_number, endpoint_value, endpoint_actual_value, ")
                      .append("CASE WHEN (data_type LIKE 'NUMBER%') THEN TO_CHAR(endpoint_value) ")
                      .append("     WHEN (data_type LIKE 'TIMESTAMP%') THEN TO_CHAR(TO_DATE(TO_CHAR(FLOOR(endpoint_value)) || '.' ||TO_CHAR(FLOOR(86400 * MOD(endpoint_value,1))),'J.sssss'), 'DD-MON-YYYY HH24:MI:SS') ")
                      .append("     WHEN (endpoint_actual_value IS NOT NULL) THEN endpoint_actual_value ")
                      .append("     ELSE  SUBSTR( HEXSTR( endpoint_value ), 1, 30 ) END decoded_endpoint_value, ")
                      .append("CASE WHEN c.histogram LIKE '%FREQUENCY' THEN endpoint_number - NVL(LAG(endpoint_number, 1) OVER(ORDER BY endpoint_number), 0)")
                      .append("     WHEN c.histogram = 'HYBRID' THEN CEIL(endpoint_repeat_count * t.num_rows / MAX(endpoint_number) OVER())")
                      .append("     WHEN (endpoint_number - NVL(LAG(endpoint_number, 1) OVER(ORDER BY endpoint_number), 0)) > 1")
                      .append("            THEN (endpoint_number - NVL(LAG(endpoint_number, 1) OVER(ORDER BY endpoint_number), 0)) * CEIL(t.num_rows / c.num_buckets) ")
                      .append("     END CARDINALITY ")
                      .append("FROM USER_TAB_HISTOGRAMS H, USER_TAB_COLS C, USER_TABLES T ")
                      .append("WHERE h.table_name = c.table_name AND h.table_name = ").appendAsBindVariable(tableNameUpper)
                      .append(" AND h.column_name = c.column_name AND h.column_name = ").appendAsBindVariable(columnNameUpper)
                      .append(" AND t.table_name=h.table_name").append(" AND h.endpoint_number > 0");

    List<DictionaryQueryRow> steps = new ArrayList<DictionaryQueryRow>();

    if (showPreviousStatistics)
    {
      // History steps come from the SYS histogram history. Saved TIMESTAMP endpoints without an
      // actual value show N/A, and CARDINALITY is always null.
      sqlForPreviousStats.append("SELECT    OHH.BUCKET as endpoint_number, OHH.ENDPOINT as endpoint_value, OHH.EPVALUE as endpoint_actual_value,")
         .append("CASE WHEN (UTC.DATA_TYPE LIKE 'NUMBER%') THEN TO_CHAR(OHH.ENDPOINT) ")
         .append("     WHEN (OHH.EPVALUE IS NOT NULL) THEN OHH.EPVALUE ")
         .append("     WHEN (UTC.DATA_TYPE LIKE 'TIMESTAMP%') THEN 'N/A' ELSE ")
         .append("     SUBSTR( HEXSTR( OHH.ENDPOINT ), 1, 30 ) END DECODED_ENDPOINT_VALUE, ")
         .append("NULL CARDINALITY")
         .append(" FROM SYS.WRI$_OPTSTAT_HISTGRM_HISTORY OHH, USER_OBJECTS UO, USER_TAB_COLS utc ")
         .append(" WHERE  UTC.TABLE_NAME = ").appendAsBindVariable(tableNameUpper)
         .append("     AND OHH.OBJ# = UO.OBJECT_ID ")
         .append("     AND UO.OBJECT_NAME = UTC.TABLE_NAME ")
         .append("      AND OHH.SAVTIME IS NOT NULL ")
         .append("     AND UTC.COLUMN_ID = OHH.INTCOL# ")
         .append("     AND UTC.COLUMN_NAME = ").appendAsBindVariable(columnNameUpper);

        if (previousStatisticsPointInTime != null)
        {
      sqlForPreviousStats.append("     AND OHH.SAVTIME  = ")
          .append(" (SELECT MIN(OH.SAVTIME) FROM SYS.WRI$_OPTSTAT_HISTGRM_HISTORY OH \n ")
          .append("     WHERE OH.OBJ# = UO.OBJECT_ID ")
          .append("     AND UO.OBJECT_NAME = UTC.TABLE_NAME ")
          .append("     AND OH.INTCOL# = UTC.COLUMN_ID ")
          .append("      AND OH.SAVTIME IS NOT NULL ")
          .append("     AND OH.SAVTIME > ").appendAsBindVariable(previousStatisticsPointInTime).append(") ");
        }

      if (previousStatisticsPointInTime == null)
      {
      sqlForPreviousStats.union(sqlForCurrentStats).append(" ORDER BY 1 ");
      }
      else
      {
        sqlForPreviousStats.append(" ORDER BY OHH.BUCKET ");
      }
      steps = ((StandardDatabase) DatabaseDependencies.getDatabase()).readDictionary(sqlForPreviousStats);
    }

    if (!showPreviousStatistics || steps.isEmpty())
    {
      sqlForCurrentStats.append(" ORDER BY ENDPOINT_NUMBER");
      steps = ((StandardDatabase) DatabaseDependencies.getDatabase()).readDictionary(sqlForCurrentStats);
    }

    // Each row becomes one step in query order. The endpoint value is read as text, whatever the
    // column's type.
    for (DictionaryQueryRow stepRow : steps)
    {
      OracleStepStatistics oscs = new OracleStepStatistics(stepRow.getColumnValue(Long.class, "endpoint_number"), stepRow.getColumnValue(String.class, "endpoint_value"), stepRow.getColumnValue(String.class, "endpoint_actual_value"), stepRow.getColumnValue(String.class, "decoded_endpoint_value"), stepRow.getColumnValue(Long.class, "CARDINALITY"));
      ohcs.addStep(oscs);
    }

    otcs.addHistogram(ohcs);
  }

  /**
   * Estimates the current row count as the analyzed NUM_ROWS plus inserts minus deletes recorded
   * since then. For example, 1000 analyzed rows with 50 inserts and 20 deletes give 1030. The
   * table schema is built into the shared dbSchema field, which is created on first use.
   */
  @Override
  public long quickRowCount(AbstractTable table)
  {
    if (dbSchema == null)
    {
      dbSchema = new DatabaseSchema();
    }
    TableSchema tableSchema = buildTableSchema(table.getName().toUpperCase(), dbSchema);
    OracleTableStatistics otcs = new OracleTableStatistics(table, tableSchema, false, null);
    // The constructor has already read the modification counts. This call reads them again just
    // before the sum.
    otcs.readCounts(table.getName().toUpperCase());
    // A missing NUM_ROWS counts as 0, and the BigDecimal is narrowed with intValue before the long
    // arithmetic.
    return (((otcs._numRows == null) ? 0 : otcs._numRows.intValue()) + otcs._insertCount - otcs._deletesCount);
  }

  /**
   * Holds one histogram endpoint for display. Its values line up with the five attribute names by
   * index.
   */
  private static class OracleStepStatistics implements StepStatistics
  {
    private Long _endpointNumber;
    private String _endpointValue;
    private String _endpointActualValue;
    private String _decodedEndpointValue;
    private Long _cardinality;
    private String[] _attributeNames = new String[]{"ENDPOINT NUMBER", "ENDPOINT VALUE", "ENDPOINT ACTUAL VALUE", "DECODED ENDPOINT VALUE", "CARDINALITY"};

    public OracleStepStatistics(Long endpointNumber, String endpointValue, String endpointActualValue, String decodedEndpointValue, Long cardinality)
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

    /**
     * Each null field is shown as the text NULL, so every one of the five positions always holds a
     * string.
     */
    @Override
    public String[] getAttributeValues()
    {
      String[] attrValues = new String[5];
      attrValues[0] = ((_endpointNumber == null) ? "NULL" : _endpointNumber.toString());
      attrValues[1] = ((_endpointValue == null) ? "NULL" : _endpointValue);
      attrValues[2] = ((_endpointActualValue == null) ? "NULL" : _endpointActualValue);
      attrValues[3] = ((_decodedEndpointValue == null) ? "NULL" : _decodedEndpointValue);
      attrValues[4] = ((_cardinality == null) ? "NULL" : _cardinality.toString());
      return attrValues;
    }
  }

  /**
   * Holds the statistics of one table: the main snapshot in its own fields, further snapshots in
   * _tables, and the index, histogram and partition results attached later. The querying
   * constructor fills the main snapshot. The value constructor serves both history snapshots and
   * partition rows.
   */
  private static class OracleTableStatistics implements TableStatistics
  {
    private AbstractTable _table;
    private boolean _showPreviousStatistics;
    private Date _previousStatisticsPointInTime;
    /**
     * Extra snapshots are kept here: every row after the first from the union or history query, in
     * query order.
     */
    List<OracleTableStatistics> _tables = new ArrayList<OracleTableStatistics>();
    List<OracleIndexStatistics> _indexes = new ArrayList<OracleIndexStatistics>();
    List<OracleHistogram> _histograms = new ArrayList<OracleHistogram>();
    private long _insertCount = 0;
    private long _updateCount = 0;
    private long _deletesCount = 0;
    protected BigDecimal _avgCachedBlocks = BigDecimal.ZERO;
    protected BigDecimal _avgHitRatio = BigDecimal.ZERO;
    protected String _statTypeLocked = "";
    protected String _staleStats = "";
    protected BigDecimal _numRows;
    protected BigDecimal _blocks;
    protected BigDecimal _sampleSize;
    protected Date _lastAnalyzed;
    /**
     * The wrapper is created only by the querying constructor and supplies the gather statements
     * for indexes and histograms. It stays null in objects built by the other constructors.
     */
    DBStatisticsTableWrapper _dbStatisticsTableWrapper;
    private String[] _attributeValues;
    private String[] _attributeNamesWithRowCount = new String[]{"LAST ANALYZED"};
    private List<TablePartitionStatistics> _partitions = new ArrayList<TablePartitionStatistics>();

    /**
     * Holds only the table, for the partition subclass, which needs a table name to run its
     * partition query.
     */
    private OracleTableStatistics(AbstractTable table)
    {
      this._table = table;
    }

    public OracleTableStatistics(AbstractTable table, boolean showPreviousStatistics, Date previousStatisticsPointInTime, BigDecimal numRows, BigDecimal blocks, BigDecimal sampleSize, Date lastAnalyzed, BigDecimal avgCachedBlocks, BigDecimal avgHitRatio, String statTypeLocked, String staleStats)
    {
      _table = table;
      this._showPreviousStatistics = showPreviousStatistics;
      this._previousStatisticsPointInTime = previousStatisticsPointInTime;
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
     * Reads modification counts, builds the statistics wrapper, then loads table statistics. It
     * reads history when asked, and the current USER_TABLES and USER_TAB_STATISTICS row when
     * history is not asked for or is empty. The first row fills this object and any further rows
     * become extra snapshots.
     */
    public OracleTableStatistics(final AbstractTable table, TableSchema tableSchema, boolean showPreviousStatistics, Date previousStatisticsPointInTime)
    {
      _table = table;
      String tableNameUpper = _table.getName().toUpperCase();
      this._showPreviousStatistics = showPreviousStatistics;
      this._previousStatisticsPointInTime = previousStatisticsPointInTime;

      readCounts(tableNameUpper);

      List<DictionaryQueryRow> rows = new ArrayList<DictionaryQueryRow>();

      _dbStatisticsTableWrapper = DatabaseDependencies.getDatabase().getDBStatisticsSupport().getUpdateTableStatisticsData(tableSchema, table);

      DictionaryQueryBuilder sqlForCurrentStats = new DictionaryQueryBuilder();
      DictionaryQueryBuilder sqlForPreviousStats = new DictionaryQueryBuilder();

      sqlForCurrentStats.append("SELECT UT.NUM_ROWS, UT.BLOCKS, UT.SAMPLE_SIZE, UT.LAST_ANALYZED, ")
        .append("UTS.AVG_CACHED_BLOCKS, UTS.AVG_CACHE_HIT_RATIO, UTS.STATTYPE_LOCKED, UTS.STALE_STATS, UT.PARTITIONED ")
        .append("FROM USER_TABLES UT, USER_TAB_STATISTICS UTS ")
        .append("WHERE UT.TABLE_NAME = UTS.TABLE_NAME AND UT.TABLE_NAME = ").appendAsBindVariable(tableNameUpper)
        .append(" AND UTS.OBJECT_TYPE = ").appendAsBindVariable("TABLE");

      if (_showPreviousStatistics)
      {
        sqlForPreviousStats
          .append("SELECT OTH.ROWCNT as NUM_ROWS, OTH.BLKCNT as BLOCKS,")
          .append(" OTH.SAMPLESIZE as SAMPLE_SIZE, OTH.ANALYZETIME as LAST_ANALYZED,")
          .append(" CACHEDBLK as AVG_CACHED_BLOCKS, CACHEHIT as AVG_CACHE_HIT_RATIO,")
          .append(" '' as STATTYPE_LOCKED, 'NO' as STALE_STATS, 'NO' as PARTITIONED")
          .append(" FROM SYS.WRI$_OPTSTAT_TAB_HISTORY OTH,USER_OBJECTS UO ")
          .append(" WHERE  OTH.OBJ# = UO.OBJECT_ID ")
          .append(" AND  OTH.SAVTIME IS NOT NULL ")
          .append(" AND  OTH.ANALYZETIME IS NOT NULL ")
          .append(" AND UO.OBJECT_NAME = ").appendAsBindVariable(tableNameUpper);

        if (_previousStatisticsPointInTime != null)
        {
          sqlForPreviousStats.append(" AND OTH.SAVTIME = ")
            .append("  (SELECT MIN(OT.SAVTIME) FROM   SYS.WRI$_OPTSTAT_TAB_HISTORY OT ")
            .append("   WHERE  OT.OBJ# = UO.OBJECT_ID ")
            .append("   AND  OT.SAVTIME IS NOT NULL ")
            .append("   AND  OT.ANALYZETIME IS NOT NULL ")
            .append("   AND UO.OBJECT_NAME = ").appendAsBindVariable(tableNameUpper)
            .append("   AND OT.SAVTIME > ").appendAsBindVariable(_previousStatisticsPointInTime)
            .append("  )");
        }

        if (previousStatisticsPointInTime == null)
        {
          // Ordering by the fourth column, LAST_ANALYZED, newest first makes the first row the
          // most recent snapshot in the union.
          sqlForPreviousStats.union(sqlForCurrentStats).append(" ORDER BY 4 desc");
        }
        else
        {
          sqlForPreviousStats.append(" ORDER BY OTH.ANALYZETIME DESC ");
        }
        rows = ((StandardDatabase) DatabaseDependencies.getDatabase()).readDictionary(sqlForPreviousStats);
      }

      if (!_showPreviousStatistics || rows.isEmpty())
      {
        sqlForCurrentStats.append(" ORDER BY UT.LAST_ANALYZED DESC ");

        rows = ((StandardDatabase) DatabaseDependencies.getDatabase()).readDictionary(sqlForCurrentStats);
      }

      // At least one row is required, so the table must exist and be visible in
      // USER_TAB_STATISTICS as a TABLE row.
      DictionaryQueryRow row = rows.get(0);
      _numRows = row.getColumnValue(BigDecimal.class, "NUM_ROWS");
      _blocks = row.getColumnValue(BigDecimal.class, "BLOCKS");
      _sampleSize = row.getColumnValue(BigDecimal.class, "SAMPLE_SIZE");
      _lastAnalyzed = row.getColumnValue(Date.class, "LAST_ANALYZED");
      _avgCachedBlocks = row.getColumnValue(BigDecimal.class, "AVG_CACHED_BLOCKS");
      _avgHitRatio = row.getColumnValue(BigDecimal.class, "AVG_CACHE_HIT_RATIO");
      _statTypeLocked = row.getColumnValue(String.class, "STATTYPE_LOCKED");
      _staleStats = row.getColumnValue(String.class, "STALE_STATS");

      // When the first row reports a partitioned table, a helper object runs the partition query
      // and supplies the partition list.
      if (row.getColumnValue(String.class, "PARTITIONED").equalsIgnoreCase("YES"))
      {
        OracleTablePartitionStatistics oracleTablePartitionStatistics = new OracleTablePartitionStatistics(table);
        _partitions = oracleTablePartitionStatistics.getPartitionStatistics();
      }

      if (rows.size() > 1)
      {
        // Rows after the first become separate statistics objects. Each carries the same table and
        // history settings but no wrapper, indexes or histograms.
        for (int i = 1; i < rows.size(); i++)
        {
          row = rows.get(i);
          OracleTableStatistics ots = new OracleTableStatistics(_table, _showPreviousStatistics, _previousStatisticsPointInTime,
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
     * Reads the table-level DML counts from USER_TAB_MODIFICATIONS; partition rows are excluded by
     * PARTITION_NAME IS NULL. Without a row, the counts keep their previous values, which start at
     * 0.
     */
    private void readCounts(String tableNameUpper)
    {
      DictionaryQueryBuilder sql = new DictionaryQueryBuilder();
      sql.append("SELECT INSERTS, UPDATES, DELETES FROM USER_TAB_MODIFICATIONS WHERE TABLE_NAME = ")
        .appendAsBindVariable(tableNameUpper)
        .append(" AND PARTITION_NAME IS NULL");
      List<DictionaryQueryRow> rows = ((StandardDatabase) DatabaseDependencies.getDatabase()).readDictionary(sql);

      // The assertion requires at most one table-level row per table name.
      assert rows.size() == 0 || rows.size() == 1 : rows.size();

      if (rows.size() > 0)
      {
        DictionaryQueryRow oneRow = rows.get(0);
        _insertCount = oneRow.getColumnValue(Long.class, "INSERTS");
        _updateCount = oneRow.getColumnValue(Long.class, "UPDATES");
        _deletesCount = oneRow.getColumnValue(Long.class, "DELETES");
      }
    }

    public DBStatisticsTableWrapper getDBStatisticsTableWrapper()
    {
      return _dbStatisticsTableWrapper;
    }

    @Override
    public WebDBTable getTable()
    {
      return this._table;
    }

    /**
     * These eleven names line up by index with getSpecificCellContents, so the two lists must
     * change together.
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
    public String[] getSpecificCellContents()
    {
      // The values follow the name order, with inserts, updates and deletes shown as recorded
      // since the last analysis.
      return new String[]{getStringValue(_numRows),
                          getStringValue(_lastAnalyzed),
                          getStringValue(_insertCount),
                          getStringValue(_updateCount),
                          getStringValue(_deletesCount),
                          getStringValue(_avgCachedBlocks),
                          getStringValue(_avgHitRatio),
                          _statTypeLocked,
                          _staleStats,
                          getStringValue(_blocks),
                          getStringValue(_sampleSize)};
    }

    /**
     * Null stays null here, unlike the attribute arrays, which render null as the text NULL.
     */
    protected String getStringValue(Object object)
    {
      return object != null ? object.toString() : null;
    }


    protected void addIndex(OracleIndexStatistics mics)
    {
      _indexes.add(mics);
    }

    protected void addHistogram(OracleHistogram ohcs)
    {
      _histograms.add(ohcs);
    }

    @Override
    public TableStatistics[] getAdditionalTableStatistics()
    {
      return _tables.toArray(new OracleTableStatistics[_tables.size()]);
    }

    @Override
    public IndexStatistics[] getOrderedIndexStatistics()
    {
      // Sorts the list in place with NameableComparator before copying it, so repeated calls
      // return the same order and also reorder the stored list.
      Collections.sort(_indexes, new NameableComparator());
      return _indexes.toArray(new OracleIndexStatistics[_indexes.size()]);
    }

    @Override
    public Histogram[] getOrderedHistograms()
    {
      Collections.sort(_histograms, new NameableComparator());
      return _histograms.toArray(new OracleHistogram[_histograms.size()]);
    }

    @Override
    public String[] getAttributeValues()
    {
      // Computed on the first call and cached, so a later change to _lastAnalyzed is not
      // reflected. Dates use the default locale's short date-time format.
      if (_attributeValues == null)
      {
        Object[] attributeValues = new Object[]{_lastAnalyzed};
        _attributeValues = new String[attributeValues.length];
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

        for (int i = 0; i < attributeValues.length; i++)
        {
          Object attributeValue = attributeValues[i];
          if (attributeValue == null)
          {
            _attributeValues[i] = "NULL";
          }
          else if (attributeValue instanceof Date)
          {
            _attributeValues[i] = df.format((Date)attributeValue);
          }
          else
          {
            _attributeValues[i] = attributeValue.toString();
          }
        }
      }

      return _attributeValues;
    }

    @Override
    public String[] getAttributeNames()
    {
      return _attributeNamesWithRowCount;
    }

    @Override
    public List<TablePartitionStatistics> getPartitionStatistics()
    {
     return _partitions;
    }
  }

  /**
   * Plays two roles. An instance built from a table runs the partition query, and each query row
   * becomes a value instance holding one partition's figures with no table.
   */
  public static class OracleTablePartitionStatistics extends OracleTableStatistics implements TablePartitionStatistics
  {
    private String _partitionName;
    private BigDecimal _partitionPosition;

    /**
     * Partition rows pass a null table and no history settings to the value constructor of the
     * parent, keeping only their name and position here.
     */
    private OracleTablePartitionStatistics(String partitionName, BigDecimal partitionPosition, BigDecimal numRows, BigDecimal blocks, BigDecimal sampleSize, Date lastAnalyzed, BigDecimal avgCachedBlocks, BigDecimal avgHitRatio, String statTypeLocked, String staleStats)
    {
      super(null, false, null, numRows, blocks, sampleSize, lastAnalyzed, avgCachedBlocks, avgHitRatio, statTypeLocked, staleStats);
      _partitionName = partitionName;
      _partitionPosition = partitionPosition;
    }

    public OracleTablePartitionStatistics(AbstractTable table)
    {
      super(table);
    }

    /**
     * Reads every PARTITION row of the table from USER_TAB_STATISTICS, in partition order, and
     * makes one value instance per row. It needs a table, so only the instance built from a table
     * can run it.
     */
    @Override
    public List<TablePartitionStatistics> getPartitionStatistics()
    {
      List<TablePartitionStatistics> partStats = new ArrayList<TablePartitionStatistics>();
      DictionaryQueryBuilder sqlForCurrentStats = new DictionaryQueryBuilder();

      sqlForCurrentStats.append("SELECT PARTITION_NAME, PARTITION_POSITION, NUM_ROWS, BLOCKS, SAMPLE_SIZE, ")
        .append("LAST_ANALYZED, AVG_CACHED_BLOCKS, AVG_CACHE_HIT_RATIO, STATTYPE_LOCKED, STALE_STATS ")
        .append("FROM USER_TAB_STATISTICS WHERE TABLE_NAME = ").appendAsBindVariable(getTable().getName().toUpperCase())
        .append(" AND OBJECT_TYPE = ").appendAsBindVariable("PARTITION")
        .append(" ORDER BY PARTITION_POSITION");

      List<DictionaryQueryRow> rows = ((StandardDatabase) DatabaseDependencies.getDatabase()).readDictionary(sqlForCurrentStats);
      for (DictionaryQueryRow row : rows)
      {
        partStats.add(new OracleTablePartitionStatistics(row.getColumnValue(String.class, "PARTITION_NAME"),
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
     * These ten names line up by index with getSpecificCellContents below, which puts the
     * partition name and position first.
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
    public String[] getSpecificCellContents()
    {
      return new String[]{_partitionName,
                          getStringValue(_partitionPosition),
                          getStringValue(_numRows),
                          getStringValue(_lastAnalyzed),
                          getStringValue(_avgCachedBlocks),
                          getStringValue(_avgHitRatio),
                          _statTypeLocked,
                          _staleStats,
                          getStringValue(_blocks),
                          getStringValue(_sampleSize)};
    }


  }

  /**
   * Display statistics for one index: USER_INDEXES or history figures set through the setters, key
   * columns taken from the index key map, and optional partition statistics.
   */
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
    private static final String[] ATTRIBUTE_NAMES_WITHOUT_ROW_COUNT = {
        "LAST ANALYZED",
        "NUM ROWS",
        "DISTINCT KEYS",
        "BLEVEL",
        "CLUSTERING FACTOR",
        "LEAF BLOCKS",
        "AVG LEAF BLOCKS PER KEY",
        "AVG DATA BLOCKS PER KEY",
        "SAMPLE SIZE",
        "USER STATS",
        "DEGREE",
        "DBMS_STATS.GATHER_INDEX_STATS",
        "DESCRIPTION"
    };

    /**
     * The name is looked up in the key map case-insensitively. An index with no key entry, such as
     * one missing from cbiMap, gets an empty key list and reports not unique.
     */
    public OracleIndexStatistics(AbstractTable table, String name, Map<String, IndexKey> indexKeysByName)
    {
      super(table, name);

      IndexKey indexKey = indexKeysByName.get(name);
      if (indexKey != null)
      {
        _unique = indexKey.isUnique();
        _keyColumns = indexKey.getKeyColumns();
      }
      else
      {
        _keyColumns = new ArrayList<RawColumnBasedIndexRow>();
      }

      _keyColumnNames = new ArrayList<String>(_keyColumns.size());
      for (RawColumnBasedIndexRow rcb: _keyColumns)
      {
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
     * Descending columns get a DESC suffix, so key columns A ascending and B descending give [A, B
     * DESC].
     */
    @Override
    public List<String> getKeyColumnNamesWithSortDir()
    {
      List<String> auto_keyColumnNames = new ArrayList<String>(_keyColumns.size());
      for (RawColumnBasedIndexRow rcb: _keyColumns)
      {
        if (!rcb.isAscending())
        {
          auto_keyColumnNames.add(rcb.getColumnName() + " DESC" );
        }
        else
        {
          auto_keyColumnNames.add(rcb.getColumnName());
        }
      }
      return auto_keyColumnNames;
    }

    /**
     * Finds the value whose attribute name matches attrName, ignoring case, by scanning the two
     * parallel arrays. An unknown name returns the text NULL.
     */
    public @Override
    String getAttributeValue(String attrName)
    {
      String attrValue = "NULL";
      String[] attributeValues = this.getAttributeValues();
      String[] attributeNames = this.getAttributeNames();
      for (int ctr = 0; ctr < attributeNames.length; ctr++)
      {
        if (attributeNames[ctr].equalsIgnoreCase(attrName))
        {
          attrValue = attributeValues[ctr];
          break;
        }
      }

      return attrValue;
    }

    @Override
    public String[] getAttributeValues()
    {
      // Built once and cached, so setters called after the first call are not reflected. The
      // thirteen values follow ATTRIBUTE_NAMES_WITHOUT_ROW_COUNT index for index, with the gather
      // statement under the DBMS_STATS.GATHER_INDEX_STATS heading.
      if (_attributeValues == null)
      {
        Object[] attributeValues = new Object[]{_lastAnalyzed, _numRows, _numDistinct, _bLevel, _clusteringFactor,
            _leafBlocks, _avgLeafBlocksPerKey, _avgDataBlocksPerKey,  _sampleSize, _userStats, _degree, _statsStatement, _description};
        _attributeValues = new String[attributeValues.length];
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

        for (int i = 0; i < attributeValues.length; i++)
        {
          Object attributeValue = attributeValues[i];
          if (attributeValue == null)
          {
            _attributeValues[i] = "NULL";
          }
          else if (attributeValue instanceof Date)
          {
            _attributeValues[i] = df.format((Date) attributeValue);
          }
          else
          {
            _attributeValues[i] = attributeValue.toString();
          }
        }

      }

      return _attributeValues;
    }

    public @Override
    WebDBTable getTable()
    {
      return super.getTable();
    }

    public @Override
    String getName()
    {
      return super.getName();
    }

    public @Override
    String[] getAttributeNames()
    {
      return ATTRIBUTE_NAMES_WITHOUT_ROW_COUNT;
    }

    public Long getNumRows()
    {
      return _numRows;
    }

    public void setNumRows(Long numRows)
    {
      _numRows = numRows;
    }

    public void setBLevel(Integer bLevel)
    {
      _bLevel = bLevel;
    }

    public void setClusteringFactor(BigDecimal clusteringFactor)
    {
      _clusteringFactor = clusteringFactor;
    }

    public void setLeafBlocks(Integer leafBlocks)
    {
      _leafBlocks = leafBlocks;
    }

    public void setAvgLeafBlocksPerKey(BigDecimal avgLeafBlocksPerKey)
    {
      _avgLeafBlocksPerKey = avgLeafBlocksPerKey;
    }

    public void setAvgDataBlocksPerKey(BigDecimal avgDataBlocksPerKey)
    {
      _avgDataBlocksPerKey = avgDataBlocksPerKey;
    }

    public void setSampleSize(BigDecimal sampleSize)
    {
      _sampleSize = sampleSize;
    }

    public String getUserStats()
    {
      return _userStats;
    }

    public void setUserStats(String userStats)
    {
      _userStats = userStats;
    }

    public void setDegree(Integer degree)
    {
      _degree = degree;
    }

    private Boolean isPartitioned()
    {
      return _partitioned;
    }

    private void setPartitioned(Boolean partitioned)
    {
      _partitioned = partitioned;
    }

    @Override
    public String getDescription()
    {
      return _description;
    }

    public void setDescription(String description)
    {
      _description = description;
    }

    @Override
    public List<IndexStatistics> getIndexPartitionStatistics()
    {
      return _oracleIndexPartitionStatistics;
    }

    private void setIndexPartitionStatistics(List<IndexStatistics> oracleIndexPartitionStatistics)
    {
      _oracleIndexPartitionStatistics = oracleIndexPartitionStatistics;
    }
  }

  /**
   * Holds the figures of one partition of one index for display. Only the attribute name and value
   * arrays carry data, and the other IndexStatistics methods return null or false.
   */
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

    private static final String[] INDEX_PARTITION_STATISTICS_COLUMN_NAMES = new String[]{"PARTITION POSITION",
                                                                                         "PARTITION NAME",
                                                                                         "LAST ANALYZED",
                                                                                         "NUM ROWS",
                                                                                         "DISTINCT KEYS",
                                                                                         "BLEVEL",
                                                                                         "CLUSTERING FACTOR",
                                                                                         "LEAF BLOCKS",
                                                                                         "AVG LEAF BLOCKS PER KEY",
                                                                                         "AVG DATA BLOCKS PER KEY",
                                                                                         "AVG CACHED BLOCKS",
                                                                                         "AVG CACHE HIT RATIO",
                                                                                         "SAMPLE SIZE",
                                                                                         "USER STATS",
                                                                                         "GLOBAL STATS",
                                                                                         "STALE STATS"};

    public OracleIndexPartitionStatistics(AbstractTable table,
                                          String name,
                                          Integer partitionPosition,
                                          String partitionName,
                                          Date lastAnalyzed,
                                          Long numRows,
                                          Long distinctKeys,
                                          Integer bLevel,
                                          BigDecimal clusteringFactor,
                                          Integer leafBlocks,
                                          BigDecimal avgLeafBlocksPerKey,
                                          BigDecimal avgDataBlocksPerKey,
                                          BigDecimal avgCachedBlocks,
                                          BigDecimal avgCacheHitRatio,
                                          BigDecimal sampleSize,
                                          String userStats,
                                          String globalStats,
                                          String staleStats)
    {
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
    public String[] getAttributeNames()
    {
      return INDEX_PARTITION_STATISTICS_COLUMN_NAMES;
    }

    /**
     * The array is rebuilt on every call rather than cached. Its sixteen values follow
     * INDEX_PARTITION_STATISTICS_COLUMN_NAMES index for index.
     */
    @Override
    public String[] getAttributeValues()
    {
      Object[] attributeValues = new Object[]{_partitionPosition,
                                             _partitionName,
                                             _lastAnalyzed,
                                             _numRows,
                                             _distinctKeys,
                                             _bLevel,
                                             _clusteringFactor,
                                             _leafBlocks,
                                             _avgLeafBlocksPerKey,
                                             _avgDataBlocksPerKey,
                                             _avgCachedBlocks,
                                             _avgCacheHitRatio,
                                             _sampleSize,
                                             _userStats,
                                             _globalStats,
                                             _staleStats};

      String[] stringValues = new String[attributeValues.length];
      DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
      for (int i = 0; i < attributeValues.length; i++)
      {
        Object attributeValue = attributeValues[i];
        if (attributeValue == null)
        {
          stringValues[i] = "NULL";
        }
        else if (attributeValue instanceof Date)
        {
          stringValues[i] = df.format((Date) attributeValue);
        }
        else
        {
          stringValues[i] = attributeValue.toString();
        }
      }

      return stringValues;
    }

    @Override
    public List<String> getKeyColumnNames()
    {
      return null;
    }

    @Override
    public List<String> getKeyColumnNamesWithSortDir()
    {
      return null;
    }

    @Override
    public String getAttributeValue(String attrName)
    {
      return null;
    }

    @Override
    public boolean isUnique()
    {
      return false;
    }

    @Override
    public String getDescription()
    {
      return null;
    }

    @Override
    public List<IndexStatistics> getIndexPartitionStatistics()
    {
      return null;
    }

  }

  /**
   * Display statistics for one column histogram: summary figures from the column statistics query
   * and steps added by getHistogramSteps. Steps are kept in query order.
   */
  private static class OracleHistogram extends OracleStatisticsBase implements Histogram
  {
    private WebDBColumn[] _columns;
    private Integer _numBuckets;
    private long _numNulls;
    private BigDecimal _density;
    private BigDecimal _sampleSize;
    private String _userStats;
    private String _histogramType;
    private List<OracleStepStatistics> _steps = new ArrayList<OracleStepStatistics>();
    /**
     * These nine names line up by index with getAttributeValues, with the gather statement last
     * under the DBMS_STATS.GATHER_TABLE_STATS heading.
     */
    private String[] _attributeNamesWithoutActualRowCount = new String[]{"LAST ANALYZED",
                                                                         "NUM BUCKETS",
                                                                         "NUM NULLS",
                                                                         "NUM DISTINCT",
                                                                         "DENSITY",
                                                                         "SAMPLE SIZE",
                                                                         "USER STATS",
                                                                         "HISTOGRAM TYPE",
                                                                         "DBMS_STATS.GATHER_TABLE_STATS"};

    public OracleHistogram(AbstractTable table, String name, WebDBColumn[] columns)
    {
      super(table, name);
      _columns = columns;
    }

    @Override
    public String[] getAttributeValues()
    {
      // The array is rebuilt on every call. _numNulls is a primitive, so it never shows as NULL
      // and defaults to 0 when unset.
      Object[] attributeValues = new Object[]{_lastAnalyzed, _numBuckets, _numNulls, _numDistinct, _density, _sampleSize, _userStats, _histogramType, _statsStatement};
      String[] stringValues = new String[attributeValues.length];
      DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

      for (int i = 0; i < attributeValues.length; i++)
      {
        Object attributeValue = attributeValues[i];
        if (attributeValue == null)
        {
          stringValues[i] = "NULL";
        }
        else if (attributeValue instanceof Date)
        {
          stringValues[i] = df.format((Date) attributeValue);
        }
        else
        {
          stringValues[i] = attributeValue.toString();
        }
      }

      return stringValues;
    }

    private void addStep(OracleStepStatistics step)
    {
      _steps.add(step);
    }

    @Override
    public StepStatistics[] getDensityStatistics()
    {
      // Oracle histograms supply no density steps, so an empty array is returned while
      // getStepStatistics carries the endpoints.
      return new StepStatistics[0];
    }

    @Override
    public StepStatistics[] getStepStatistics()
    {
      return _steps.toArray(new StepStatistics[_steps.size()]);
    }

    @Override
    public String[] getAttributeNames()
    {
      return _attributeNamesWithoutActualRowCount;
    }

    @Override
    public WebDBColumn[] getDBColumns()
    {
      return _columns;
    }

    /**
     * The cast succeeds only for a histogram built with a DBColumn[] array, as
     * getHistogramStatistics does for table columns. Histograms for system-generated columns are
     * built with a WebDBColumn[] array.
     */
    public DBColumn[] getColumns()
    {
      return (DBColumn[]) _columns;
    }

    public void setColumns(DBColumn[] columns)
    {
      _columns = columns;
    }

    public void setNumBuckets(Integer numBuckets)
    {
      _numBuckets = numBuckets;
    }

    public void setNumNulls(long numNulls)
    {
      _numNulls = numNulls;
    }

    public void setDensity(BigDecimal density)
    {
      _density = density;
    }

    public void setSampleSize(BigDecimal sampleSize)
    {
      _sampleSize = sampleSize;
    }

    public String getUserStats()
    {
      return _userStats;
    }

    public void setUserStats(String userStats)
    {
      _userStats = userStats;
    }

    public void setHistogramType(String histogramType)
    {
      _histogramType = histogramType;
    }

    public @Override
    WebDBTable getTable()
    {
      return super.getTable();
    }

    public @Override
    String getName()
    {
      return super.getName();
    }
  }

  /**
   * Shared base of the index, index partition and histogram statistics, holding table, name, last
   * analysis, distinct count and gather statement. It implements Nameable so NameableComparator
   * can order the lists in OracleTableStatistics.
   */
  private static abstract class OracleStatisticsBase implements Nameable
  {
    private AbstractTable _table;
    private String _name;
    protected Date _lastAnalyzed;
    protected Long _numDistinct;
    protected String _statsStatement;

    public OracleStatisticsBase(AbstractTable  table, String name)
    {
      _table = table;
      _name = name;
    }

    public WebDBTable getTable()
    {
      return _table;
    }

    @Override
    public String getName()
    {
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

    public boolean hasBeenAnalyzed()
    {
      return _lastAnalyzed != null;
    }

    public void setNumDistinct(Long numDistinct)
    {
      _numDistinct = numDistinct;
    }

    public void setLastAnalyzed(Date lastAnalyzed)
    {
      _lastAnalyzed = lastAnalyzed;
    }

    public void setStatsStatement(String statsStatement)
    {
      _statsStatement = statsStatement;
    }
  }


  @Override
  public boolean supportsDBMSSpecificReporting()
  {
    return true;
  }

  @Override
  public byte[] getInstrumentationPagesCore(
    Date beginTime,
    Date endTime,
    DBMSCounters initialDBMSCounters)
  {
    // Report page rendering is handed to OracleCatalogSupportRenderAspect with the same time range
    // and starting counters.
    return OracleCatalogSupportRenderAspect.getInstrumentationPagesCore(beginTime, endTime, initialDBMSCounters);
  }

  /**
   * An empty counters object is returned unless inMemory is true, in which case it is filled from
   * the wait-event histogram views.
   */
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

  private void getInMemoryDBMSCounters(OracleDBMSCounters counters)
  {
    // Joins V$EVENT_HISTOGRAM with V$EVENT_NAME by event name so each wait bucket carries its wait
    // class. This requires access to those dynamic views.
    String query = "SELECT H.EVENT, H.WAIT_TIME_MILLI, H.WAIT_COUNT, N.WAIT_CLASS FROM V$EVENT_HISTOGRAM H, V$EVENT_NAME N WHERE H.EVENT = " +
      "N.NAME";

    JdbcType[] classes = new JdbcType[]{ JdbcType.VARCHAR,
                                          JdbcType.DECIMAL,
                                          JdbcType.DECIMAL,
                                          JdbcType.VARCHAR};

    List<Object[]> results = DatabaseDependencies.getDatabase().read(classes, query);

    // Each histogram bucket is added as its own element, with the wait time and count read as
    // DECIMAL into BigDecimal.
    for (Object[] row : results)
    {
      String event = (String) row[0];
      BigDecimal waitTimeMilli = (BigDecimal) row[1];
      BigDecimal waitCount = (BigDecimal)row[2];
      String waitClass = (String)row[3];

      counters.addEventHistogramElement(event, waitClass, waitTimeMilli, waitCount);
    }
  }



  @Override
  protected String getSQLToFindRegisteredSpatialColumns()
  {
    // The statement returns the table and column of every spatial column registered in
    // user_sdo_geom_metadata, sorted by table and then column.
    return "SELECT table_name, column_name FROM user_sdo_geom_metadata ORDER BY table_name, column_name";
  }


  /**
   * Builds a display string combining the registered dimension bounds of a spatial column with the
   * PARAMETERS text of its spatial index. Both are read inside a runnable that uses the open
   * session, or a new system transaction when none is open. Any failure is rethrown as a
   * RuntimeException.
   */
  @Override
  public String getSpatialIndexParameter(final String tableName, final String columnName, final String indexName)
  {
    try
    {
      // One-element arrays let the anonymous runnable hand its results back, since it can only
      // capture final local variables.
      final String[] dimensionInfo = new String[1];
      final String[] indexDefinitionParameters = new String[1];

      GWRunnable runnable = new GWRunnable()
      {
        @Override
        public void run() throws Exception
        {
          List<ADTValuePair> geometryPairs = new ArrayList<ADTValuePair>();
          geometryPairs.add(new ADTValuePair(PLDataTypes.shorttext(), tableName.toUpperCase()));
          geometryPairs.add(new ADTValuePair(PLDataTypes.shorttext(), columnName.toUpperCase()));
          List<Object[]> values = DatabaseDependencies.getDatabase().read(new JdbcType[] { JdbcType.VARCHAR,
                                                                                           JdbcType.DOUBLE,
                                                                                           JdbcType.DOUBLE,
                                                                                           JdbcType.DOUBLE },
                                                                          new PreparedSelectByADTValuePairListHandler(new StringBuilder()
                                                                            .append("SELECT sdo_dimname, sdo_lb, sdo_ub, sdo_tolerance FROM TABLE(")
                                                                            .append("SELECT diminfo FROM user_sdo_geom_metadata WHERE table_name = ?")
                                                                            .append(" AND column_name = ?")
                                                                            .append(")").toString(), geometryPairs, 0));
          String separator = PLDisplayKeys.Java_Database_Spatial_IndexInfo_Separator.localize() + " ";
          StringBuilder dimensions = new StringBuilder();
          boolean first = true;
          // Each dimension row becomes a bracketed group of localized name, lower bound, upper
          // bound and tolerance, and groups are joined with the localized separator. Two
          // registered dimensions therefore give two groups.
          for (Object[] row : values)
          {
            if (first)
            {
              first = false;
            }
            else
            {
              dimensions.append(separator);
            }
            int i = 0;
            dimensions.append("[")
              .append(PLDisplayKeys.Java_Database_Spatial_IndexInfo_Oracle_DimensionName.localize(row[i++])).append(separator)
              .append(PLDisplayKeys.Java_Database_Spatial_IndexInfo_Oracle_LowerBound.localize(row[i++])).append(separator)
              .append(PLDisplayKeys.Java_Database_Spatial_IndexInfo_Oracle_UpperBound.localize(row[i++])).append(separator)
              .append(PLDisplayKeys.Java_Database_Spatial_IndexInfo_Oracle_Tolerance.localize(row[i++]))
              .append("]");
          }
          dimensionInfo[0] = dimensions.toString();

          List<ADTValuePair> indexPairs = new ArrayList<ADTValuePair>();
          indexPairs.add(new ADTValuePair(PLDataTypes.shorttext(), tableName.toUpperCase()));
          indexPairs.add(new ADTValuePair(PLDataTypes.shorttext(), indexName.toUpperCase()));
          values = DatabaseDependencies.getDatabase().read(new JdbcType[] { JdbcType.VARCHAR },
                                                           new PreparedSelectByADTValuePairListHandler(
                                                             "SELECT parameters FROM user_indexes WHERE table_name = ? AND index_name = ?",
                                                             indexPairs, 0));
          // The index must have exactly one USER_INDEXES row for this table and name; the first
          // row's PARAMETERS text is taken.
          assert values.size() == 1 : "Expected exactly one value, but got: " + values.size();
          indexDefinitionParameters[0] = (String)values.get(0)[0];
        }
      };

      // The runnable runs directly when a session is already open; otherwise it runs inside a
      // SystemServiceTransaction, which opens one for the reads.
      if (ServerDependencies.getTransactionManager().isSessionOpen())
      {
        runnable.run();
      }
      else
      {
        ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(runnable));
      }

      return PLDisplayKeys.Java_Database_Spatial_IndexInfo_Dimension.localize(dimensionInfo[0]) + PLDisplayKeys.Java_Database_Spatial_IndexInfo_Separator.localize() + " " +
             PLDisplayKeys.Java_Database_Spatial_IndexInfo_Definition.localize(indexDefinitionParameters[0]);
    }
    catch (Exception e)
    {
      // Checked exceptions from run are wrapped, so callers see only unchecked failures.
      throw new RuntimeException(e);
    }
  }
}
