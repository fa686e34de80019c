/*
 * Supplies the Oracle-specific half of the catalog support layer. It reads the current user's
 * dictionary views (user_tables, user_tab_columns, user_indexes, user_constraints and others) to
 * answer existence and metadata questions, and builds CREATE, ALTER, RENAME and DROP statements as
 * strings for callers to execute. It also creates missing tablespaces and gathers optimizer
 * statistics for a table, its indexes and its column histograms, reading either the current
 * dictionary values or past snapshots from the sys.wri$_optstat history tables.
 * getTableCatalogStatistics drives that path: it builds an OracleTableStatistics, whose
 * constructor runs the table queries, then attaches index and histogram objects to it. Shared
 * state is limited to the static tablespace sizes, the static result-column types and the hexstr
 * function source, which must be installed before the histogram step queries call hexstr.
 */
package com.elnovio.pl.system.database.support;

import com.elnovio.commons.metadata.schema.dm2.ForceIndexNode;
import com.elnovio.commons.util.Nameable;
import com.elnovio.commons.util.NameableComparator;
import com.elnovio.commons.util.StaticInt;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.DBValidationCheck;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.ResultSetHandler;
import com.elnovio.pl.system.database.Tablespace;
import com.elnovio.pl.system.database.datamodel.AbstractDBIndex;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.ColumnSchema;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBKeyColumn;
import com.elnovio.pl.system.database.datamodel.DBPrimaryKey;
import com.elnovio.pl.system.database.datamodel.DBStoredProcedure;
import com.elnovio.pl.system.database.datamodel.PreparedSelectByADTValuePairListHandler;
import com.elnovio.pl.system.database.datamodel.PrimaryKeyConstraintSchema;
import com.elnovio.pl.system.database.datamodel.RIConstraintSchema;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.datamodel.StoredProcedureSchema;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSCounters;
import com.elnovio.pl.system.database.dbstatistics.DBStatisticsTableWrapper;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleDBMSCounters;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.schema.UpgraderConfiguration;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.database.schema.step.CreateStoredProcedureStep;
import com.elnovio.pl.system.database.sqlhandler.PreparedSelectStatementHandler;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.exception.UpgradeException;
import com.elnovio.pl.system.server.config.DatabaseIndexCompressionType;
import com.elnovio.pl.system.server.config.DatabaseTableCompressionType;
import com.elnovio.pl.system.server.config.Tablespacemapping;
import com.elnovio.util.Assert;

import gw.api.database.Histogram;
import gw.api.database.IndexStatistics;
import gw.api.database.PotentialMissingIndexCatalogStatistics;
import gw.api.database.StatisticsComparator;
import gw.api.database.StepStatistics;
import gw.api.database.TableStatistics;
import gw.api.database.WebDBColumn;
import gw.api.database.WebDBTable;
import gw.datatype.IDataType;
import gw.datatype.JdbcType;
import gw.util.CaseInsensitiveHashMap;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Oracle-flavored functions for the AbstractDBCatalogSupport class.
 */
public class OracleCatalogSupport extends AbstractDBCatalogSupport
{
  /**
   * The four 30-character limits are handed to the base constructor as the longest column, index,
   * constraint and table names this class accepts.
   */
  private static final int MAX_COLUMN_NAME_LENGTH = 30;
  private static final int MAX_INDEX_NAME_LENGTH = 30;
  private static final int MAX_CONSTRAINT_NAME_LENGTH = 30;
  private static final int MAX_TABLE_NAME_LENGTH = 30;
  /**
   * Configuration key read by getCreateTablespaceSQL for the AUTOEXTEND NEXT size in megabytes,
   * with 1 passed as the fallback value.
   */
  private static final String NEXT_EXTENT_SIZE = "nextExtentSize";
  /**
   * Default size per logical tablespace. verifyOrCreateTablespaces adds up the sizes of every
   * logical tablespace that maps to one physical tablespace, and getCreateTablespaceSQL writes
   * that total with an M suffix. A logical name that has no entry here trips an assertion during
   * that sum.
   */
  private static final HashMap<String, Integer> DEFAULT_TABLESPACE_SIZES = new HashMap<String, Integer>();

  /**
   * Holds the instrumentation page renderer, which is built once in the constructor and used by
   * getInstrumentationPagesCore.
   */
  private final OracleCatalogSupportRenderAspect _renderAspect;

  /**
   * Result-column types for the index and histogram statistics queries. getDatabase().read
   * receives one type per selected column in SELECT order, so every array built from these fields
   * must follow the column order of its query, and the row casts further down must agree with
   * them.
   */
  private static final JdbcType INDEX_NAME_CLASS;
  private static final JdbcType LAST_ANALYZED_CLASS;
  private static final JdbcType NUM_ROWS_CLASS;
  private static final JdbcType DISTINCT_KEYS_CLASS;
  private static final JdbcType LEAF_BLOCKS_CLASS;
  private static final JdbcType AVG_LEAF_BLOCKS_PER_KEY_CLASS;
  private static final JdbcType BLEVEL_CLASS;
  private static final JdbcType CLUSTERING_FACTOR_CLASS;
  private static final JdbcType AVG_DATA_BLOCKS_PER_KEY_CLASS;
  private static final JdbcType SAMPLE_SIZE_CLASS;
  private static final JdbcType USER_STATS_CLASS;
  private static final JdbcType DEGREE_CLASS;
  private static final JdbcType COLUMN_NAME_CLASS;
  private static final JdbcType NUM_BUCKETS_CLASS;
  private static final JdbcType NUM_NULLS_CLASS;
  private static final JdbcType NUM_DISTINCT_CLASS;
  private static final JdbcType DENSITY_CLASS;
  private static final JdbcType HISTOGRAM_CLASS;
  private static final JdbcType ENDPOINT_NUMBER_CLASS;
  private static final JdbcType ENDPOINT_VALUE_CLASS;
  private static final JdbcType ENDPOINT_ACTUAL_VALUE_CLASS;
  private static final JdbcType DECODED_ENDPOINT_VALUE_CLASS;

  /**
   * Static setup fills the default size map and fixes the statistics column types before any
   * instance exists.
   */
  static
  {
    // Worked example: if ADMIN and OP both map to the same physical tablespace, that tablespace is
    // created at 50 + 200 = 250 megabytes.
    DEFAULT_TABLESPACE_SIZES.put(Tablespace.ADMIN.getName(), StaticInt.get(50));
    DEFAULT_TABLESPACE_SIZES.put(Tablespace.OP.getName(), StaticInt.get(200));
    DEFAULT_TABLESPACE_SIZES.put(Tablespace.TYPELIST.getName(), StaticInt.get(200));
    DEFAULT_TABLESPACE_SIZES.put(Tablespace.INDEX.getName(), StaticInt.get(150));
    DEFAULT_TABLESPACE_SIZES.put(Tablespace.STAGING.getName(), StaticInt.get(100));

    // result column types of the catalog statistics queries
    INDEX_NAME_CLASS = JdbcType.VARCHAR;
    LAST_ANALYZED_CLASS = JdbcType.TIMESTAMP;
    NUM_ROWS_CLASS = JdbcType.INTEGER;
    DISTINCT_KEYS_CLASS = JdbcType.INTEGER;
    LEAF_BLOCKS_CLASS = JdbcType.INTEGER;
    // DECIMAL columns are later cast to BigDecimal and INTEGER columns to Integer in
    // getIndexStatistics and getHistogramStatistics. Changing a type here requires changing the
    // matching cast.
    AVG_LEAF_BLOCKS_PER_KEY_CLASS = JdbcType.DECIMAL;
    BLEVEL_CLASS = JdbcType.INTEGER;
    CLUSTERING_FACTOR_CLASS = JdbcType.DECIMAL;
    AVG_DATA_BLOCKS_PER_KEY_CLASS = JdbcType.DECIMAL;
    SAMPLE_SIZE_CLASS = JdbcType.INTEGER;
    USER_STATS_CLASS = JdbcType.VARCHAR;
    DEGREE_CLASS = JdbcType.INTEGER;
    COLUMN_NAME_CLASS = JdbcType.VARCHAR;
    NUM_BUCKETS_CLASS = JdbcType.INTEGER;
    NUM_NULLS_CLASS = JdbcType.INTEGER;
    NUM_DISTINCT_CLASS = JdbcType.INTEGER;
    DENSITY_CLASS = JdbcType.DECIMAL;
    HISTOGRAM_CLASS = JdbcType.VARCHAR;
    ENDPOINT_NUMBER_CLASS = JdbcType.INTEGER;
    ENDPOINT_VALUE_CLASS = JdbcType.VARCHAR;
    ENDPOINT_ACTUAL_VALUE_CLASS = JdbcType.VARCHAR;
    DECODED_ENDPOINT_VALUE_CLASS = JdbcType.VARCHAR;
  }

  /**
   * Runs the base constructor with the Oracle name limits, then verifyTablespaceMap, and only then
   * creates the render aspect.
   */
  public OracleCatalogSupport(boolean autoCreateTablespaces, List<Tablespacemapping> configMappings,
                              UpgraderConfiguration upgraderConfiguration)
  {
    super(MAX_COLUMN_NAME_LENGTH, MAX_INDEX_NAME_LENGTH, MAX_CONSTRAINT_NAME_LENGTH, MAX_TABLE_NAME_LENGTH,
            autoCreateTablespaces, configMappings, upgraderConfiguration);

    verifyTablespaceMap();

    _renderAspect = new OracleCatalogSupportRenderAspect();
  }

  /**
   * Tells if the table is present in the database (reading the system catalog).
   * This method will ignore the vendor name.
   *
   * @param tablename the name of the table
   * @return a boolean specifying whether the table exists in the system catalog or not
   */
  public boolean tableExists(String tablename)
  {
    // Oracle stores unquoted names in upper case, so the name is upper-cased before the exact
    // match. The resulting COUNT query is judged by the inherited foundMatch.
    String sql = "select count(*) from user_tables where table_name = '" + tablename.toUpperCase() + "'";
    return foundMatch(sql);
  }

  /**
   * (Enterprise) Get SQL statement for rename table
   *
   * @param oldTableName old name of the table
   * @param newTableName new name of the table
   * @return SQL statement to rename the table
   */
  public String getRenameTableSQL(String oldTableName, String newTableName)
  {
    // Example: ("A", "B") gives "RENAME A TO B". The statement names no owner, so it applies to a
    // table in the current schema.
    return "RENAME " + oldTableName + " TO " + newTableName;
  }

  /**
   * Returns true so callers know that getAlterTableDegreeSQL produces a statement they can use.
   */
  public boolean supportsAlterTableDegree()
  {
    return true;
  }

  /**
   * (Enterprise) Get SQL statement for the specified parallel DDL string
   * If the implementer returns true for the supportsAlterTableDegree Method, then this Method should return the SQL for the
   * ALTER TABLE degree statement.
   * Only valid for some DBs
   *
   * @param tableName Table to Alter
   * @param degree    Degree to use to parallelize DB DDL
   * @return SQL to effect ALTER TABLE
   */
  public String getAlterTableDegreeSQL(String tableName, int degree)
  {
    // Example: ("T", 4) gives "ALTER TABLE T PARALLEL 4".
    return "ALTER TABLE " + tableName + " PARALLEL " + degree;
  }

  /**
   * Retrieves additional vendor specific clauses to add to a table creation statement.
   *
   * @param tableName                the name of the table
   * @param physicalTablespaceName   physical tablespace name of the table
   * @param containsLargeColumn      whether the table includes large columns
   * @param physicalLobTablespaceName physical LOB tablespace name of the table
   * @return the additional create table clauses required
   */
  protected String getAdditionalCreateTableClauses(String tableName, String physicalTablespaceName, boolean containsLargeColumn, String physicalLobTablespaceName)
  {
    StringBuffer sql = new StringBuffer();
    // The tablespace clause is always emitted. The remaining text depends only on the compression
    // setting configured for the table name.
    sql.append(" TABLESPACE " + physicalTablespaceName + " ");

    // Compression comes from the DDL options configuration for this table. Any type other than
    // NONE produces the same COMPRESS FOR ALL OPERATIONS clause, so the result looks like "
    // TABLESPACE X  COMPRESS FOR ALL OPERATIONS ".
    DatabaseTableCompressionType compType =
            DatabaseDependencies.getDatabase().getDatabaseDDLOptionsConfig().getTableCompressionType(tableName);
    if (!compType.isNONE())
    {
      sql.append(" COMPRESS FOR ALL OPERATIONS ");
    }

    return sql.toString();
  }

  protected String getAllTableNamesTablespaceNamesUnusedColumnCountsCompressionSQL()
  {
    // Returns six columns per table: the lower-cased name, the tablespace, the unused-column
    // count, the compression, then a constant 0 and a constant null. The left outer join gives a
    // null count for tables that have no unused columns, and the CASE turns it into 0. A null
    // compress_for becomes 'NONE'.
    return "SELECT lower(ut.table_name), ut.tablespace_name, " +
            "case when (uuct.count is null) then 0 else uuct.count end, " +
            "case when (ut.compress_for is null) then 'NONE' else ut.compress_for end, " +
            "0, null " +
            "FROM user_tables ut left outer join user_unused_col_tabs uuct \n" +
            "on ut.table_name = uuct.table_name";
  }

  /**
   * Gets the block count associated with the specified table.
   *
   * @return the block count; zero if the block count is not available; a negative value
   *         if the value is not supported
   */
  public int getTableBlockCount(String tableName)
  {
    StringBuilder sb = new StringBuilder();
    // Example for table "t": SELECT blocks FROM user_tables WHERE table_name = 'T'.
    sb.append("SELECT blocks FROM user_tables ")
            .append("WHERE table_name = '")
            .append(tableName.toUpperCase())
            .append("'");

    Integer numBlocks = getDatabase().selectInteger(sb.toString());
    // A null blocks value is reported as 0, which is the Javadoc's "not available" case. This
    // override has no negative "not supported" result.
    return numBlocks == null ? 0 : numBlocks;
  }

  /**
   * Tells whether the underlying DBMS supports getTableBlockCount.
   *
   * @return true if it is enabled
   */
  public boolean supportsGetTableBlockCount()
  {
    // Returns true to pair with the getTableBlockCount override above.
    return true;
  }

  /**
   * Gets the statements to drop the specified column.
   *
   * @param tableName table containing the column
   * @param columnName name of the column
   * @return an array of SQL statements to perform the column drop
   */
  public String[] getDropColumnSQL(String tableName, String columnName)
  {
    // Returns one statement whose clause comes from getDropColumnClause, for example "ALTER TABLE
    // T DROP COLUMN C" or "ALTER TABLE T SET UNUSED COLUMN C".
    return (new String[] {"ALTER TABLE " + tableName + getDropColumnClause(columnName)});
  }

  /**
   * (Enterprise) Builds an individual section of the ALTER TABLE DROP COLUMN statement
   * that handles the column to drop.  One statement will be generated for each column.
   *
   * @param columnName
   * @return the generated ALTER TABLE DROP COLUMN SQL segment.
   */
  protected String getDropColumnClause(String columnName)
  {
    // The upgrader flag chooses between two forms. SET UNUSED only marks the column and leaves its
    // storage in place until getDropUnusedColumnsSQL's statement reclaims it. DROP removes the
    // column at once.
    boolean markUnused = DatabaseDependencies.getDatabase().getUpgraderConfiguration().isOracleMarkColumnsUnused();
    return (markUnused ? " SET UNUSED" : " DROP") + " COLUMN " + columnName;
  }

  public String[] getDropColumnsSQL(String tableName, String[] columnNames)
  {
    // A single column goes through getDropColumnSQL, so it keeps the "COLUMN name" form. Two or
    // more columns use the parenthesised list form.
    if (columnNames.length == 1)
    {
      return getDropColumnSQL(tableName, columnNames[0]);
    }
    StringBuilder sb = new StringBuilder();
    // The flag is read again here so that the multi-column form agrees with getDropColumnClause.
    boolean markUnused = DatabaseDependencies.getDatabase().getUpgraderConfiguration().isOracleMarkColumnsUnused();
    //  ALTER TABLE BCCCData111134 SET UNUSED (CustomContentID11, AuthoringLevel11)
    sb.append("ALTER TABLE ")
            .append(tableName)
            .append(markUnused ? " SET UNUSED" : " DROP")
            .append(" (");
    // Example: ("T", ["A", "B"]) with marking off gives "ALTER TABLE T DROP (A, B)". With marking
    // on it gives "ALTER TABLE T SET UNUSED (A, B)".
    for (int ctr = 0; ctr < columnNames.length; ctr++)
    {
      String columnName = columnNames[ctr];
      if (ctr > 0) sb.append(", ");
      sb.append(columnName);
    }
    sb.append(")");
    return new String[] {sb.toString()};
  }

  /**
   * Returns true because tables can carry columns marked by the SET UNUSED path.
   * getUnusedColumnCountForTable counts them, and getDropUnusedColumnsSQL removes them.
   */
  public boolean supportsTablesWithUnusedColumns()
  {
    return true;
  }

  /**
   * Returns true. The index catalog queries report reverse-key indexes through their last column,
   * which is 1 when index_type is NORMAL/REV.
   */
  public boolean supportsReverseIndexes()
  {
    return true;
  }

  /**
   * (Enterprise) Return the SQL to drop unused columns from a table
   * @param tableName
   * @return ALTER TABLE DROP UNUSED COLUMNS SQL definition
   */
  public String getDropUnusedColumnsSQL(String tableName)
  {
    // ALTER TABLE BCCCData111134 DROP UNUSED COLUMNS
     return "ALTER TABLE " + tableName.toUpperCase() + " DROP UNUSED COLUMNS";
  }

  /**
   * Tells if the specified column exists.
   *
   * @param tableName  name of the table
   * @param columnName name of the column
   * @return whether the column exists in the database
   */
  public boolean columnExists(String tableName, String columnName)
  {
    // Both names are upper-cased to match the dictionary's stored form. Only an exact table and
    // column pair counts as a match.
    String sql = "SELECT COUNT(*) FROM USER_TAB_COLUMNS " +
            "WHERE TABLE_NAME = '" + tableName.toUpperCase() + "' " +
            "AND COLUMN_NAME = '" + columnName.toUpperCase() + "'";
    return foundMatch(sql);
  }

  /**
   * Tells if the specified column exists.
   *
   * @param tableName  name of the table
   * @param columnName name of the column
   * @return whether the column exists and is of the specified nullability
   */
  public boolean columnExists(String tableName, String columnName, boolean nullable)
  {
    // Adds the NULLABLE flag, 'Y' or 'N'. A column that exists with the other nullability
    // therefore yields no match.
    String sql = "SELECT COUNT(*) FROM USER_TAB_COLUMNS " +
            "WHERE TABLE_NAME = '" + tableName.toUpperCase() + "' " +
            "AND COLUMN_NAME = '" + columnName.toUpperCase() + "' " +
            "AND NULLABLE = '" + (nullable ? "Y" : "N") + "'";
    return foundMatch(sql);
  }

  /**
   * get statement to add the specified column.
   *
   * @param tableName        the name of the table to action
   * @param columnDefinition the full definition for the column to add
   * @return an array of SQL statements to perform the column add
   */
  public String[] getAddColumnSQL(String tableName, String columnDefinition)
  {
    // Example: ("T", "C NUMBER") gives "ALTER TABLE T ADD C NUMBER".
    return new String[] {"ALTER TABLE " + tableName + " ADD " + columnDefinition};
  }

  public String[] getAddColumnsSQL(String tableName, List<String> columnDefinitions)
  {
    // One definition reuses getAddColumnSQL, with no parentheses. Several definitions give "ALTER
    // TABLE T ADD (def1, def2)".
    if (columnDefinitions.size() == 1)
    {
      return getAddColumnSQL(tableName, columnDefinitions.get(0));
    }
    StringBuilder sb = new StringBuilder();
    boolean first = true;
    for (String columnDefinition : columnDefinitions)
    {
      // The first pass emits the ALTER TABLE prefix and opening parenthesis. Every later pass
      // emits only a separating comma.
      if (first)
      {
        sb.append("ALTER TABLE ")
                .append(tableName)
                .append(" ADD (");
        first = false;
      }
      else
      {
        sb.append(", ");
      }
      sb.append(columnDefinition);
    }
    sb.append(")");
    return new String[] {sb.toString()};
  }

  /**
   * Rename a column.
   *
   * @param tableName     the table name
   * @param oldColumnName the current name of the column
   * @param newColumnName the new name of the column
   * @return SQL statements to rename the column
   */
  public String[] getRenameColumnSQL(String tableName, String oldColumnName, String newColumnName)
  {
    // Example: ("T", "A", "B") gives "ALTER TABLE T RENAME COLUMN A TO B".
    return (new String[] {"ALTER TABLE " + tableName + " RENAME COLUMN " + oldColumnName + " TO " + newColumnName});
  }

  protected PreparedSelectStatementHandler getColumnMetaDataPSSH(String tableName)
  {
    // Selects eight columns in the order ColumnMetaDataRowHandler reads them: id, name,
    // nullability as 0 or 1, data type, length, precision, scale and default. The length uses
    // CHAR_LENGTH when CHAR_USED is set and the byte count DATA_LENGTH otherwise. The COLUMN_ID
    // ordering returns columns in table order.
    String sql =
            "SELECT COLUMN_ID, COLUMN_NAME, " +
            // nullibility
            "CASE WHEN (nullable = 'N') THEN 0 ELSE 1 END NULLABILITY, " +
            "DATA_TYPE, " +
            "CASE WHEN (CHAR_USED IS NOT NULL) THEN CHAR_LENGTH ELSE DATA_LENGTH END DATALENGTH, " +
            "DATA_PRECISION, DATA_SCALE, " +
            "DATA_DEFAULT FROM USER_TAB_COLUMNS WHERE TABLE_NAME = ? ORDER BY COLUMN_ID";

    // The upper-cased table name is bound as the single short-text parameter for the "?"
    // placeholder.
    List<ADTValuePair> pairList = new ArrayList<ADTValuePair>();
    ADTValuePair pair = new ADTValuePair(getShortTextDataType(), tableName.toUpperCase());
    pairList.add(pair);
    return new PreparedSelectByADTValuePairListHandler(sql, pairList, 50);
  }

  private IDataType getShortTextDataType()
  {
    // Short text is the data type used to bind table names in every prepared catalog query here.
    return PLDataTypes.shorttext();
  }

  protected ResultSetHandler<ColumnSchema> getColumnMetaResultSetHandler()
  {
    // Returns a new handler for each call; the handler adds one ColumnSchema per row read by
    // getColumnMetaDataPSSH's query.
    return new ColumnMetaDataRowHandler();
  }

  /**
   * Build a SQL statement to determine whether an existing column in the database table matches the ADT column's type.
   *
   * @return a select statement to query the database catalog
   */
  public String getColumnTypeMatchesSQL(DBColumnMetadata column, boolean compareNullability, boolean compareLength)
  {
    // Builds a COUNT query that matches only when the catalog row agrees with the model column on
    // type, and optionally on nullability and length. Precision and scale are checked for decimal
    // types with a positive precision.
    IDataType adt = column.getDataType();

    StringBuilder sql = new StringBuilder();
    sql.append("SELECT COUNT(*) ");
    sql.append("FROM USER_TAB_COLUMNS ");
    sql.append("WHERE ");
    sql.append("TABLE_NAME='");
    // Table and column names are upper-cased. The type comparison lower-cases both sides, so it
    // ignores case.
    sql.append(column.getTable().getTableName().toUpperCase());
    sql.append("' AND COLUMN_NAME ='");
    sql.append(column.getColumnName().toUpperCase());
    sql.append("' AND LOWER(DATA_TYPE)='");
    // Uses getSystemCatalogColumnType, so a TIMESTAMP column is compared against 'timestamp(6)'
    // and not 'timestamp'.
    sql.append(getSystemCatalogColumnType(adt.asPersistentDataType().getJdbcType()).toLowerCase());
    sql.append("'");

    if (compareNullability)
    {
      sql.append(" AND NULLABLE=");
      // A column is expected to be nullable, 'Y', when the model allows null or when
      // isSubtypeSpecificColumn holds. A subtype-specific column is therefore matched as nullable
      // even when the model marks it not null.
      sql.append(column.isNullOK() || isSubtypeSpecificColumn(column) ? "'Y'" : "'N'");
    }
    if (compareLength)    {
       // The length is compared only for types with a positive length, and never for CLOB.
       // Example: VARCHAR of length 60 adds "AND CASE WHEN (CHAR_USED IS NOT NULL) THEN
       // CHAR_LENGTH ELSE DATA_LENGTH END = 60".
       if( (adt.asPersistentDataType().hasLength()) && 
          (adt.asPersistentDataType().getLength() > 0) &&  
          (adt.asPersistentDataType().getJdbcType() != JdbcType.CLOB)) {
        sql.append(" AND CASE WHEN (CHAR_USED IS NOT NULL) THEN CHAR_LENGTH ELSE DATA_LENGTH END = ")
            .append(adt.asPersistentDataType().getLength());
       }
    }
    // This check does not depend on compareLength. Example: DECIMAL with precision 18 and scale 2
    // adds "AND DATA_PRECISION=18 AND DATA_SCALE=2". A decimal with precision 0 adds nothing.
    if (adt.asPersistentDataType().isDecimalBased() && adt.asPersistentDataType().getPrecision() > 0)
    {
      sql.append(" AND DATA_PRECISION=");
      sql.append(adt.asPersistentDataType().getPrecision());
      sql.append(" AND DATA_SCALE=");
      sql.append(adt.asPersistentDataType().getScale());
    }
    return sql.toString();
  }

  /**
   * Build a SQL statement to determine whether an existing column in the database table matches the ADT column's type.
   *
   * @return a select statement to query the database catalog
   */
  public String getColumnTypeMatchesSQL(String tableName, SourceColumn column, boolean compareNullability, boolean compareLength)
  {
    // Same query as the DBColumnMetadata overload, but the table name is passed in and the column
    // comes from a SourceColumn.
    IDataType adt = column.getDataType();

    StringBuilder sql = new StringBuilder();
    sql.append("SELECT COUNT(*) ");
    sql.append("FROM USER_TAB_COLUMNS ");
    sql.append("WHERE ");
    sql.append("TABLE_NAME='");
    sql.append(tableName.toUpperCase());
    sql.append("' AND COLUMN_NAME ='");
    sql.append(column.getName().toUpperCase());
    sql.append("' AND LOWER(DATA_TYPE)='");
    sql.append(getSystemCatalogColumnType(adt.asPersistentDataType().getJdbcType()).toLowerCase());
    sql.append("'");

    if (compareNullability)
    {
      sql.append(" AND NULLABLE=");
      // Only isNullableInDatabase decides the expected flag here; this overload has no
      // subtype-specific exception.
      sql.append(column.isNullableInDatabase() ? "'Y'" : "'N'");
    }
    if (compareLength)
    {
       // Length rule as in the other overload: only a positive, non-CLOB length is compared.
       if( (adt.asPersistentDataType().hasLength()) && 
           (adt.asPersistentDataType().getLength() > 0) &&  
           (adt.asPersistentDataType().getJdbcType() != JdbcType.CLOB)) {
         sql.append(" AND CASE WHEN (CHAR_USED IS NOT NULL) THEN CHAR_LENGTH ELSE DATA_LENGTH END =");
         sql.append(adt.asPersistentDataType().getLength());
       }
    }
    // Worked example: NUMBER(10,0) modelled as DECIMAL with precision 10 adds "AND
    // DATA_PRECISION=10 AND DATA_SCALE=0".
    if (adt.asPersistentDataType().isDecimalBased() && adt.asPersistentDataType().getPrecision() > 0)
    {
      sql.append(" AND DATA_PRECISION=");
      sql.append(adt.asPersistentDataType().getPrecision());
      sql.append(" AND DATA_SCALE=");
      sql.append(adt.asPersistentDataType().getScale());
    }
    return sql.toString();
  }
  
  /**
   * Get the Oracle column type that the database uses, for most columns it is the same type as used in
   * creating the tables
   * @param jdbcType  the jdbc column type
   * @return a string representing the system catalog entry to define this type
   */
  private String getSystemCatalogColumnType(JdbcType jdbcType)
  {
    // Every type except TIMESTAMP falls through to getColumnType, which throws
    // IllegalArgumentException for any JDBC type outside its seven cases.
    switch (jdbcType)
    {
      case TIMESTAMP:
        // timestamps in the system catalog are associated with a scale of "6", so the value is just "TIMESTAMP(6)"
        return "TIMESTAMP(6)";
      default:
        return getColumnType(jdbcType);
    }
  }

    /**
   * Get the Oracle column type for the given jdbc type.
   * @param jdbcType the jdbc column type
   * @return a string representing the database equivalent of this type
   */
  private String getColumnType(JdbcType jdbcType)
  {
    // DECIMAL and INTEGER both map to NUMBER, and BIT maps to CHAR. getJDBCType reverses this by
    // looking at precision and length, so the two mappings must change together.
    switch (jdbcType)
    {
      case TIMESTAMP:
        return "TIMESTAMP";
      case BIT:
        return "CHAR";
      case DECIMAL:
        return "NUMBER";
      case INTEGER:
        return "NUMBER";
      case CLOB:
        return "CLOB";
      case BLOB:
        return "BLOB";
      case VARCHAR:
        return "VARCHAR2";
      default:
        // Any JDBC type with no Oracle mapping here raises IllegalArgumentException instead of
        // producing SQL.
        throw new IllegalArgumentException();
    }
  }

  /**
   * Turns each row of getColumnMetaDataPSSH's query into a ColumnSchema, which it adds to the
   * inherited _results list.
   */
  private class ColumnMetaDataRowHandler extends ResultSetHandler<ColumnSchema>
  {
    public ColumnMetaDataRowHandler() {}

    public void readRow(ResultSet rs) throws SQLException
    {
      // Positions 1 to 8 follow the SELECT list of getColumnMetaDataPSSH. Reordering that query
      // means renumbering these reads.
      Integer columnNumber = (Integer) getObject(rs, 1, Integer.class);
      String columnName = (String) getObject(rs, 2, String.class);
      Integer intNullable = (Integer) getObject(rs, 3, Integer.class);
      String stringDataType = (String) getObject(rs, 4, String.class);
      // Column length is only valid for string types. 
      Integer length = (Integer) getObject(rs, 5, Integer.class);
      // column precision and scale are only valid for decimal types. 
      Integer precision = (Integer) getObject(rs, 6, Integer.class);
      Integer scale = (Integer) getObject(rs, 7, Integer.class);

      // The JDBC type is derived from the catalog type name, the length and the precision, not
      // read directly from the catalog.
      int jdbcType = getJDBCType(stringDataType, length, precision);
      // column length is only valid if the jdbc column type is a string type
      int intLength = -2;
      if ((jdbcType == Types.VARCHAR) || (jdbcType == Types.CHAR))
      {
        intLength = length.intValue();
      }
      // column precision and scale are only valid if the jdbc column type is a decimal type
      int intPrecision = -2;
      int intScale = -2;
      if (jdbcType == Types.DECIMAL)
      {
        intPrecision = precision.intValue();
        intScale = scale.intValue();
      }
      String defaultValue = (String) getObject(rs, 8, String.class);

      // The query's CASE gives 1 for nullable and 0 for NOT NULL, so only the value 1 means
      // nullable.
      boolean nullable = (intNullable == 1);

      _results.add(new ColumnSchema(columnNumber, columnName, nullable, stringDataType, jdbcType, intLength, intPrecision, intScale, false, defaultValue));
    }
  }

  /**
   * Maps Oracle udt data type to JDBC data type.
   */
  private int getJDBCType(String oracleDataType, Integer length, Integer precision)
  {
    // Reverses getColumnType. Example: VARCHAR2 becomes VARCHAR, and CLOB and BLOB map to
    // themselves.
    if (oracleDataType.equals("VARCHAR2")) return Types.VARCHAR;
    if (oracleDataType.equals("NUMBER"))
    {
      // NUMBER with no precision or precision 0 is read as INTEGER, so NUMBER(18,2) becomes
      // DECIMAL and plain NUMBER becomes INTEGER.
      if ((precision == null) || (precision == 0)) return Types.INTEGER;
      else return Types.DECIMAL;
    }
    else if (oracleDataType.equals("CHAR"))
    {
      // CHAR of length 1 is read back as BIT, the reverse of BIT mapping to CHAR. Any other CHAR
      // length stays CHAR.
      if (length != 1) return Types.CHAR;
      else return Types.BIT;
    }
    else if (oracleDataType.equals("CLOB")) return Types.CLOB;
    else if (oracleDataType.equals("BLOB")) return Types.BLOB;
    else if (oracleDataType.equals("TIMESTAMP(6)")) return Types.TIMESTAMP;
    else
    {
      // An unrecognised catalog type is reported through Assert.check with a message, and -1 is
      // returned as the type code.
      Assert.check("Unexpected value for dbmsDataType - " + oracleDataType);
      return -1;
    }
  }

  public String getIdentityString()
  {
    // Returns no identity clause. Key generation goes through the sequence methods instead, since
    // supportsSequences returns true.
    return "";
  }

  public boolean supportsAlteringColumnNullability()
  {
    return true;
  }

  /**
   * get statement to alter the specified columns
   *
   * @return an array of SQL statements to perform this column format change 
   */
  public String[] getAlterColumnNullabilitySQL(AbstractTable table, List<DBColumn> dbColumns)
  {
    // Builds one statement for all the columns. Example: A not null and B nullable give "ALTER
    // TABLE T MODIFY ( A NOT NULL, B NULL)".
    StringBuilder sb = new StringBuilder();
    // ALTER TABLE foo MODIFY ( col1 NOT NULL, col2 NULL )
    sb.append("ALTER TABLE ").append(table.getName())
      .append(" MODIFY ( ");
    boolean first = true;
    for (DBColumn dbColumn : dbColumns)
    {
      if (! first) {
        sb.append(", ");
      }
      else
      {
        first = false;
      }
      sb.append(dbColumn.getName());
      // The database-side nullability of each DBColumn decides whether NOT is written.
      if (! dbColumn.isNullableInDatabase()) {
        sb.append(" NOT");
      }
      sb.append (" NULL");
    }
    sb.append(")");
    return (new String[] {sb.toString()});
  }

  /**
   * Uses the input table, column, type, and null-able flag to create the Oracle alterColumn string
   *
   * @param table        The table to be altered
   * @param column       The column to be altered
   * @param columnType   The new column type to change the column's parameter(s) to
   * @param nullOk       The new column null-able flag value to set the column to.
   * @return that string
   */
  protected String[] createAlterColumnSql(AbstractTable table, DBColumn column, IDataType columnType, Boolean nullOk)
  {
    // ALTER TABLE tablename MODIFY (
    //   column null key word)
    StringBuffer buffer = new StringBuffer();
    // Example: type given and nullOk false give "ALTER TABLE T MODIFY (C <type> NOT NULL)". A null
    // columnType leaves out the type, and a null nullOk leaves out the nullability clause, so the
    // column keeps its current setting for whatever is omitted.
    buffer.append("ALTER TABLE ").append(table.getName())
      .append(" MODIFY (")
      .append(column.getName());
    if (columnType != null)
    {
      // The type text comes from the database support's getSQLType, so it matches what table
      // creation emits.
      buffer.append(" ").append(getDatabase().getDBSupport().getSQLType(columnType));
    }
    if  (nullOk != null)
    {
      if (! nullOk)
      {
        buffer.append(" NOT");
      }
      buffer.append(" NULL");
    }
    buffer.append(")");
    return new String[] {buffer.toString()};
  }
  /**
   * Oracle supports altering column length.
   * @return true indicating column length can be altered
   */
  public boolean supportsAlteringColumnLength()
  {
    // Returns true; column lengths are changed through the same MODIFY form as
    // createAlterColumnSql.
    return true;
  }

  /**
   * Whether or not a Sequence or Identity with the given qualified column.table name exists.
   *
   * @param sequenceName unqualified column.table name
   * @param tableName name of the table. Used to determine if the sequence is named according to the table or not
   * @param columnName name of the column. Used to determine if the sequence is named according to the table or not
   * @return true if the identity exists
   */
  public boolean sequenceOrIdentityExists(String sequenceName, String tableName, String columnName)
  {
     // Compares lower-cased names on both sides, so the match ignores case. Only a count of
     // exactly one counts as present.
     String sql = "select count(*) from user_sequences where lower(sequence_name) = lower('"+sequenceName+"')";
     int result = getDatabase().selectInteger(sql);
     return result == 1;
  }

  /**
   * Builds an SQL statement for creating the sequence or identity column.
   *
   * @param sequenceName
   * @return The SQL statement
   */
  public String getCreateSequenceSQL(String sequenceName)
  {
    // Example: "S" gives "CREATE SEQUENCE S", with every sequence option left at its database
    // default.
    return "CREATE SEQUENCE " + sequenceName;
  }


  /**
   * Builds a DDL SQL statement for creating a java source in the DB.
   * @param className
   * @param classSource
   * @return the sql to create the java source
   */
  public String getCreateJavaSourceSQL(String className, String classSource)
  {
    StringBuilder sql = new StringBuilder();
    // The name is double-quoted, so it keeps its exact case. OR REPLACE lets the statement
    // overwrite an existing source of the same name.
    sql.append("create or replace and resolve java source named \"");
    sql.append(className);
    sql.append("\" as ");
    sql.append(classSource);

    return sql.toString();
  }

  /**
   * Return the statement to drop a java source object
   * @param className
   * @return the statement to drop the java source
   */
  public String getDropJavaSourceSQL(String className)
  {
    StringBuilder sql = new StringBuilder();
    // The name is quoted here as well, so it must match the case used in getCreateJavaSourceSQL.
    sql.append("drop java source \"");
    sql.append(className);
    sql.append("\"");
    return sql.toString();
  }

  /**
   * build a function
   * @param functionName
   * @param functionSource
   * @return the function
   */
  public String getCreateFunctionSQL(String functionName, String functionSource)
  {
    StringBuilder sql = new StringBuilder();
    // functionSource must supply everything after the name, including parameters, return type and
    // body. Example: ("f", "return number as begin return 1; end") gives "create or replace
    // function f return number as begin return 1; end;".
    sql.append("create or replace function ");
    sql.append(functionName);
    sql.append(" ");
    sql.append(functionSource);
    sql.append(";");
    return sql.toString();
  }

  /**
   * Drop the function function
   * @param functionName
   * @return the function
   */
  public String getDropFunctionSQL(String functionName)
  {
    StringBuilder sql = new StringBuilder();
    // The name is not quoted, so Oracle resolves it the way it resolves any unquoted name.
    sql.append("drop function ");
    sql.append(functionName);
    return sql.toString();
  }

  /**
   * Return the statement to drop a sequence object
   * @param sequenceName
   * @return the statement to drop the sequence
   */
  public String getDropSequenceSQL(String sequenceName)
  {
    // Example: "S" gives "DROP SEQUENCE S".
    return "DROP SEQUENCE " + sequenceName;
  }

  public boolean supportsSequences()
  {
    // Returns true; getCreateSequenceSQL, getDropSequenceSQL and getAllSequenceNames supply the
    // matching statements and queries.
    return true;
  }

  public List<String> getAllSequenceNames()
  {
    List<String> sequenceNames = new ArrayList<String>();

    // Lists every sequence of the current user, with names in their stored form, which is upper
    // case for names created unquoted.
    String sql = "select sequence_name from user_sequences";

    // One VARCHAR type matches the single selected column.
    List<Object[]> rows = getDatabase().read(new JdbcType[]{JdbcType.VARCHAR}, sql);

    for (Object[] row : rows)
    {
      sequenceNames.add((String) row[0]);
    }

    return sequenceNames;
  }

  public List<StoredProcedureSchema> getAllStoredProcedures()
  {
    List<StoredProcedureSchema> storedProcedureNames = new ArrayList<StoredProcedureSchema>();

    // Covers only functions, procedures and Java sources. Any other object type in user_objects is
    // left out.
    String sql = "select object_name, object_type from user_objects " +
            "where object_type in " +
            "('FUNCTION', 'PROCEDURE', 'JAVA SOURCE')";

    List<Object[]> rows = getDatabase().read(new JdbcType[]{JdbcType.VARCHAR, JdbcType.VARCHAR}, sql);

    for (Object[] row : rows)
    {
      String name = (String) row[0];
      String type = (String) row[1];
      // Each object costs one more query to fetch its source text, so the cost grows with the
      // number of objects.
      String text = retrieveStoredProcedureText(name, type);
      // The type text becomes the integer code from convertOracleObjectTypeToInt.
      storedProcedureNames.add(new StoredProcedureSchema(name, convertOracleObjectTypeToInt(type), text));
    }
    return storedProcedureNames;
  }

  private String retrieveStoredProcedureText(String name, String type)
  {
    // ORDER BY LINE rebuilds the source in its stored line order. Name and type are matched
    // exactly as the dictionary returned them.
    String sql = "SELECT TEXT FROM USER_SOURCE WHERE NAME = '" + name + "' AND TYPE = '" + type + "' ORDER BY LINE";

    List<Object[]> rows = DatabaseDependencies.getDatabase().read(new JdbcType[]{JdbcType.VARCHAR}, sql);

    // No source lines gives an empty string, not null.
    if ((rows == null) || (rows.size() == 0))
    {
      return "";
    }
    else
    {
      StringBuilder sb = new StringBuilder();
      boolean first = true;
      for (Object[] row : rows)
      {
        // Null lines are skipped, and a newline is written only between kept lines. Example: rows
        // "a", null, "b" give "a\nb".
        if (row[0] != null)
        {
          if (first)
          {
            first = false;
          }
          else
          {
            sb.append("\n");
          }
          String s = (String) row[0];
          // collapse doubled backslashes into single ones
          s = s.replace("\\\\", "\\");
          sb.append(s);
        }
      }
      return sb.toString();
    }
  }

  private int convertOracleObjectTypeToInt(String type)
  {
    // Codes are PROCEDURE 0, FUNCTION 1, JAVA SOURCE 2, and -1 for anything else.
    // getStoredProcedureSchemaObjects registers hexstr with 1, the FUNCTION code.
    if (type.equals("PROCEDURE"))
    {
      return 0;
    }
    else if (type.equals("FUNCTION"))
    {
      return 1;
    }
    else if (type.equals("JAVA SOURCE"))
    {
      return 2;
    }
    else
    {
      return -1;
    }
  }

  /**
   * Builds the Oracle SQL statement to create a column-based index.
   *
   * @param tableName
   * @param unique                   whether the index requires unique column values
   * @param clustered                whether the index is clustered
   * @param indexName                name of the index
   * @param columnNames              names of the columns included in the index
   * @param columnSortOrders         sort order (true=ascending, false=descending) for each column in index
   * @param columnNullableInDatabases
   * @param tableTablespaceName               (Oracle-only) determines which tablespace to create index
   * @param forInstrumentationTable  indicates that this index is being created for an instrumentation table
   */
  public String getCreateColumnBasedIndexSQL(String tableName,
          boolean unique,
          boolean clustered,
          String indexName,
          String[] columnNames,
          boolean[] columnSortOrders,
          boolean[] columnNullableInDatabases,
          String tableTablespaceName,
          boolean forInstrumentationTable,
          boolean recreateIndex)
  {
    StringBuffer sql = new StringBuffer();
    sql.append("CREATE ");
    if (unique)
    {
      sql.append("UNIQUE ");
    }
    sql.append("INDEX ");
    sql.append(indexName);
    sql.append(" ON ").append(tableName).append(" (");

    // columnSortOrders must be at least as long as columnNames, because each column reads its own
    // flag. Only a false flag adds DESC.
    for (int i = 0; i < columnNames.length; i++)
    {
      if (i > 0)
      {
        sql.append(", ");
      }
      sql.append(columnNames[i]);
      if (!columnSortOrders[i]) // if false we know the order is descending
      {
        sql.append(" DESC");
      }
    }

    // Placement goes through getIndexPlacement with clustered false, so staging tables get the
    // staging tablespace and all others get the INDEX tablespace.
    sql.append(')').append(getIndexPlacement(tableTablespaceName, false));

    // The cast requires the database's DB support object to be an OracleSupport.
    if (((OracleSupport) getDatabase().getDBSupport()).isAllowUnloggedOperations())
    {
      sql.append(" nologging");
    }

    // The parallel string may be empty, which leaves only a trailing space before any compression
    // text.
    sql.append(" ").append(getIndexParallelString());
    // Compression is decided per table and key columns; see getAdditionalCreateIndexDDLOptionsSQL.
    sql.append(getAdditionalCreateIndexDDLOptionsSQL(unique, tableName, columnNames));

    return sql.toString();
  }

  /**
   * Get rename index SQL
   *
   * @param tableName    Table Name
   * @param oldIndexName old name of the index
   * @param newIndexName new name of the index
   * @return SQL statement to rename the index
   */
  public String getRenameIndexSQL(String tableName, String oldIndexName, String newIndexName)
  {
    // Example: ("T", "I1", "I2") gives "ALTER INDEX I1 RENAME TO I2". The table name plays no part
    // in the statement.
    return "ALTER INDEX " + oldIndexName + " RENAME TO " + newIndexName;
  }

  /**
   * (ENT) Get the parallel string to attach to index creation.
   * @return string representing the form of parallelism in DDL.
   */
  private String getIndexParallelString()
  {
    // A null setting gives no clause, and the setting DEFAULT, in any case, gives plain
    // "parallel". A custom value is accepted only when it is all digits.
    String returnParallelStr = "";
    String configParallelStr = DatabaseDependencies.getDatabase().getDBSupport().getCreateIndexInParallel();

    if (configParallelStr != null)
    {
      if (configParallelStr.equalsIgnoreCase("DEFAULT"))
      {
        returnParallelStr = "parallel";
      }
      else
      {
        // The value "0" means no parallel clause at all.
        if (!configParallelStr.equals("0"))
        {
          // check if string value is valid
          int digitCount;
          // Counts leading digits and stops at the first character that is not a digit.
          for (digitCount = 0; digitCount < configParallelStr.length(); digitCount++)
          {
            if (!Character.isDigit(configParallelStr.charAt(digitCount)))
            {
              break;
            }
          }

          // A count of 0 means the setting is empty. A count below the length means a non-digit
          // was found. Examples: "8" gives "parallel (degree 8)", while "8x" and "" give "".
          if ((digitCount == 0) || (digitCount != configParallelStr.length()))
          {
            // error - custom degree value is not made up only of numeric digits.
            returnParallelStr = "";
          }
          else
          {
            returnParallelStr = "parallel (degree " + configParallelStr + ")";
          }
        }
      }
    }

    return returnParallelStr;
  }

  public String getAlterIndexLoggingAndParallelStatement(DBColumnBasedIndex index, boolean enableLogging, boolean addSteps)
  {
   
    // When no upgrade steps are being added, every key column must already exist. A single missing
    // column makes the method return null, and each check is one catalog query.
    if (!addSteps)
    {
      // Without upgrade steps, only alter the index if all of its key columns exist.
      DBKeyColumn[] keyColumns = index.getKeyColumns();
      for (DBKeyColumn keyColumn : keyColumns)
      {
        if (!columnExists(index.getTable().getName(), keyColumn.getName()))
        {
          return null;
        }
      }
    }
    
    // When unlogged operations are allowed, the statement always sets LOGGING or NOLOGGING, and
    // adds NOPARALLEL only if a parallel clause is configured for index builds. Examples: parallel
    // set and logging off give "ALTER INDEX I NOPARALLEL NOLOGGING". No parallel and logging on
    // give "ALTER INDEX I LOGGING".
    if (((OracleSupport) getDatabase().getDBSupport()).isAllowUnloggedOperations())
    {
      return "ALTER INDEX " + index.getName() +
              (getIndexParallelString().isEmpty() ? " " : " NOPARALLEL ") +
              (enableLogging ? "" : "NO") + "LOGGING";
    }
    else
    {
      // Without unlogged operations there is no logging to change. The result is a NOPARALLEL
      // statement when a parallel clause is configured and null otherwise.
      return getIndexParallelString().isEmpty() ? null : "ALTER INDEX " + index.getName() + " NOPARALLEL ";
    }
  }

  /**
   * Returns the query for extracting all table/index/column combinations that make up column-based indexes within the database.
   *
   * @param includePrimaryKeys whether to include primary key indexes in the output
   * @return the column-based indexes SQL statement
   */
  protected String getAllColumnBasedIndexesSQL(boolean includePrimaryKeys)
  {
    String schemaName = getDatabase().getSchemaName();
    StringBuilder sb = new StringBuilder();
    // Twelve columns, in this order: table (lower case), index, column (upper case), position,
    // unique 1/0, ascending 1/0, constant 0, null integer, compression, partitioned 1/0, normal
    // 1/0 and reverse 1/0. LIKE '%NORMAL%' also admits function-based normal indexes, but the
    // normal column is 1 only for types starting with NORMAL, and getFinalList relies on that.
    sb.append("SELECT LOWER(ui.table_name), uic.index_name, upper(uic.column_name), uic.column_position, ")
            .append("CASE WHEN (ui.uniqueness = 'UNIQUE') THEN 1 ELSE 0 END, ")
            .append("CASE WHEN (uic.descend = 'ASC') THEN 1 ELSE 0 END, ")
            //  isclush
            .append("0, ")
            //  indexParamKey
            .append("CAST(NULL AS INTEGER), ")
            .append("ui.compression, ")
            .append("CASE WHEN (ui.partitioned = 'YES') THEN 1 ELSE 0 END, ")
            .append("CASE WHEN (ui.index_type like 'NORMAL%') THEN 1 ELSE 0 END, ")
            .append("CASE WHEN (UI.INDEX_TYPE = 'NORMAL/REV') THEN 1 ELSE 0 END ")
            .append("FROM user_ind_columns uic, user_indexes ui ")
            .append("WHERE uic.table_name = ui.table_name AND ui.index_name = uic.index_name ")
            .append("AND ui.table_owner = '").append(schemaName).append("' AND ui.index_type LIKE '%NORMAL%' ");
    // Leaves out every index that backs a constraint, such as a primary key or unique constraint,
    // by matching user_constraints on index and table name.
    if (!includePrimaryKeys)
    {
      sb.append(" AND NOT EXISTS (SELECT * FROM user_constraints uc ")
              .append("WHERE uic.index_name = uc.index_name AND uic.table_name = uc.table_name) ");
    }
    // The ordering keeps each index's columns together and in position order.
    sb.append("ORDER BY LOWER(ui.table_name), uic.index_name, uic.column_position");
    return sb.toString();
  }

  protected JdbcType[] getAllColumnBasedIndexesClasses()
  {
    // One type per column of the three column-based index queries, in SELECT order. All three
    // queries must keep the same twelve-column layout.
    return new JdbcType[] {JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.INTEGER};
  }

  /**
   * Filters the base index rows using the expression results: normal rows pass unchanged, and
   * function-based rows are either dropped with their whole index or kept under a corrected column
   * name.
   */
  private List<Object[]> getFinalList(List<Object[]> list1, Set<String> eliminationSet, Map<LocalIndexColumn, String> remapMap)
  {
    List<Object[]> returnList = new ArrayList<Object[]>();
    // Element 10 holds the normal flag, read as an Integer, so it is compared to the Integer 1.
    Integer INTEGER_ONE = StaticInt.get(1);
    // A single probe is reused for every lookup. It is never stored as a key, so changing its
    // fields does not affect remapMap.
    LocalIndexColumn probe = new LocalIndexColumn();
    
    for (Object[] obj1: list1)
    {
      // normal (non function-based) indexes are always accepted
      if (obj1[10].equals(INTEGER_ONE))
      {
        returnList.add(obj1);
      }
      else
      {
        // Any index in eliminationSet had at least one expression that is not a plain quoted
        // column name, so all its rows are skipped.
        String indexName = (String)(obj1[1]);
        
        // test against the elimination set
        if (eliminationSet.contains(indexName))
        {
          continue;
        }
        else
        {
          probe.setTableName((String)obj1[0]);
          probe.setIndexName((String)obj1[1]);
          probe.setPosition(((Integer)(obj1[3])).intValue());
          if (remapMap.containsKey(probe))
          {
            // Replaces the column name in element 2 of the row in place, so the caller's row array
            // is changed as well.
            obj1[2] = remapMap.get(probe);
          }

          returnList.add(obj1);
        }
      }
    }

    return returnList;
  }
  
  public boolean supportsPartitionedIndexes()
  {
    // Returns true; element 9 of each column-based index row carries the partitioned flag.
    return true;
  }

  /**
   * Lookup key of table name, index name and column position, used to match expression rows to
   * base rows.
   */
  private class LocalIndexColumn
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
     * Adds the three parts; equals compares the same three, so the two stay consistent. All fields
     * must be set before use, because null names would fail here.
     */
    public int hashCode()
    {
      return _tableName.hashCode() + _indexName.hashCode() + _position;
    }
    
    public boolean equals(Object obj)
    {
      if (obj instanceof LocalIndexColumn)
      {
         LocalIndexColumn other = (LocalIndexColumn) obj;
        
         return (_indexName.equals(other.getIndexName())) &&
                (_tableName.equals(other.getTableName())) &&
                (_position == other.getPosition());
      }

      return false;
    }
  }
  
  /**
   * Invokes the SQL returned by getAllColumnBasedIndexesSQL() and handles the results.
   *
   * @param tableSchema        only return column-based indexes for the specified table if non-null
   * @param includePrimaryKeys whether to include primary key indexes in the results
   * @return a List of Object arrays, each representing a column within an index.  Multiple output rows should be returned for
   *         any index that spans more than one column.
   */
  protected List<Object[]> getAllColumnBasedIndexesForTable(TableSchema tableSchema, boolean includePrimaryKeys)
  {
    // Starts from the base class rows, then runs a second query over user_ind_expressions to deal
    // with function-based indexes whose expressions are just quoted column names.
    List<Object[]> list = super.getAllColumnBasedIndexesForTable(tableSchema, includePrimaryKeys);

    boolean getOneTable = (tableSchema != null);
    String schemaName = getDatabase().getSchemaName();
    StringBuilder sql = new StringBuilder();
    // Same twelve-column layout as getAllColumnBasedIndexesSQL, except that element 2 holds the
    // expression text and element 10 is always 0. The join to user_ind_expressions is on index
    // name and column position.
    sql.append("SELECT LOWER(ui.table_name), uic.index_name, uie.column_expression, uic.column_position, ")
            .append("CASE WHEN (ui.uniqueness = 'UNIQUE') THEN 1 ELSE 0 END, ")
            .append("CASE WHEN (uic.descend = 'ASC') THEN 1 ELSE 0 END, ")
            //  isclush
            .append(" 0, ")
            //  indexParamKey
            .append("CAST(NULL AS INTEGER), ")
            .append(" ui.compression, ")
            .append("CASE WHEN (ui.partitioned = 'YES') THEN 1 ELSE 0 END, ")
            .append("0, ")
            .append("CASE WHEN (UI.INDEX_TYPE = 'NORMAL/REV') THEN 1 ELSE 0 END ")
            .append("FROM user_ind_columns uic, user_indexes ui, user_ind_expressions uie ")
            .append("WHERE uic.table_name = ui.table_name AND ui.index_name = uic.index_name ")
            .append("AND uie.index_name = uic.index_name and uie.column_position = uic.column_position ");
    // The table filter and its bind parameter are added only when a table is given; otherwise all
    // tables are read.
    if (getOneTable)
    {
      sql.append("AND ui.table_name = ? ");
    }
    sql.append("AND ui.table_owner = '").append(schemaName).append("' ")
            .append(" AND ui.index_type LIKE '%NORMAL%' ");

    if (!includePrimaryKeys)
    {
      sql.append(" AND NOT EXISTS (SELECT * FROM user_constraints uc ")
              .append("WHERE uic.index_name = uc.index_name AND uic.table_name = uc.table_name) ");
    }
    sql.append("ORDER BY LOWER(ui.table_name), uic.index_name, uic.column_position");
  
    List<Object[]> list2;
    if (getOneTable)
    {
      List<ADTValuePair> pairList = new ArrayList<ADTValuePair>();
      ADTValuePair pair = new ADTValuePair(getShortTextDataType(), tableSchema.getUpperCaseName());
      pairList.add(pair);
      // The upper-cased table name is bound to the single "?" placeholder.
      list2 = DatabaseDependencies.getDatabase().read(getAllColumnBasedIndexesClasses(), new PreparedSelectByADTValuePairListHandler(sql.toString(), pairList, 10));
    }
    else
    {
      list2 = getDatabase().read(getAllColumnBasedIndexesClasses(), sql.toString());
    }

    // With no expression rows the base list is returned as it is.
    if (list2.size() == 0)
    {
      return list;
    }
    else
    {
      Set<String> eliminationSet = new HashSet<String>();
      Map<LocalIndexColumn, String> remapMap = new HashMap<LocalIndexColumn, String>();
      Map<LocalIndexColumn, String> indexExpressions = new HashMap<LocalIndexColumn, String>();
      for (Object[] obj1: list2)
      {

        // Example: the expression "FOO" wrapped in double quotes is 5 characters, and its first
        // quote after position 0 is the final character, so the row becomes FOO. An expression
        // such as "A"||"B" has its second quote at position 2, so its whole index is eliminated.
        String expression_column = (String)obj1[2];
        // check if column expression is column name in quotes, so we can update it
        if ((expression_column.length() > 2) &&
            expression_column.startsWith("\"") &&
            expression_column.endsWith("\"") &&
            (expression_column.indexOf('\"', 1) == expression_column.length()-1))
        {
          // if so, remove quotes and change obj1[2] to new string
          // add expression_column to map so we know what to change the column names to
          obj1[2] = expression_column.substring(1, expression_column.length()-1).toUpperCase();
          // The key uses the lower-cased table name from the query, which matches the
          // LOWER(table_name) the base rows carry.
          remapMap.put(new LocalIndexColumn((String)obj1[0], (String)obj1[1], ((Integer)(obj1[3])).intValue()), (String)obj1[2]);
        }
        else
        {
          // otherwise add index name to set of indexes to eliminate
          eliminationSet.add((String)obj1[1]);
        }
      }

      // Both maps are fully built before filtering, so one bad expression removes its index even
      // if other columns of the same index were remapped.
      return getFinalList(list, eliminationSet, remapMap);
    }
  }

  /**
   * Provides a PreparedSelectStatementHandler that will find all Column Based Indexes for table
   *
   * @param tableSchema the table
   * @param includePrimaryKeys whether to include primary key indexes in the results
   * @return PreparedSelectStatementHandler
   */
  protected PreparedSelectStatementHandler getAllColumnBasedIndexesPSSH(TableSchema tableSchema, boolean includePrimaryKeys)
  {
    // Prepared form of getAllColumnBasedIndexesSQL for one table, with the upper-cased table name
    // bound to "?". It keeps the same twelve columns and ordering.
    String schemaName = getDatabase().getSchemaName();
    String upperCaseTableName = tableSchema.getUpperCaseName();
    StringBuilder sql = new StringBuilder();
    sql.append("SELECT LOWER(ui.table_name), uic.index_name, upper(uic.column_name), uic.column_position, ")
            .append("CASE WHEN (ui.uniqueness = 'UNIQUE') THEN 1 ELSE 0 END, ")
            .append("CASE WHEN (uic.descend = 'ASC') THEN 1 ELSE 0 END, ")
            //  isclush
            .append("0, ")
            //  indexParamKey
            .append("CAST(NULL AS INTEGER), ")
            .append("ui.compression, ")
            .append("CASE WHEN (ui.partitioned = 'YES') THEN 1 ELSE 0 END, ")
            .append("CASE WHEN (ui.index_type like 'NORMAL%') THEN 1 ELSE 0 END, ")
            .append("CASE WHEN (UI.INDEX_TYPE = 'NORMAL/REV') THEN 1 ELSE 0 END ")
            .append("FROM user_ind_columns uic, user_indexes ui ")
            .append("WHERE uic.table_name = ui.table_name AND ui.index_name = uic.index_name ")
            .append("AND ui.table_name = ? ")
            .append("AND ui.table_owner = '").append(schemaName).append("' ")
            .append("AND ui.index_type LIKE '%NORMAL%' ");

    if (!includePrimaryKeys)
    {
      sql.append("AND NOT EXISTS (SELECT * FROM user_constraints uc ")
              .append("WHERE uic.index_name = uc.index_name AND uic.table_name = uc.table_name) ");
    }
    sql.append(" ORDER BY LOWER(ui.table_name), uic.index_name, uic.column_position");

    List<ADTValuePair> pairList = new ArrayList<ADTValuePair>();
    ADTValuePair pair = new ADTValuePair(getShortTextDataType(), upperCaseTableName);
    pairList.add(pair);
    return new PreparedSelectByADTValuePairListHandler(sql.toString(), pairList, 10);
  }

  /** return the statement to place the index on either the default, or if specified, staging tablespace
   * @param logicalTableTablespace
   * @param clustered
   * @return the statement to place the index in the tablespace specified for the logicalTableTablespace
   */
  protected String getIndexPlacement(String logicalTableTablespace, boolean clustered)
  {
    // A null logical tablespace gives no clause, so the index is created in the user's default
    // tablespace. STAGING goes to the physical staging tablespace, and every other value goes to
    // the physical INDEX tablespace.
    if (logicalTableTablespace != null)
    {
      if (!logicalTableTablespace.equals(Tablespace.STAGING.getName()))
      {
        String tsName = getPhysicalTablespaceName(Tablespace.INDEX.getName());
        return " TABLESPACE " + tsName;
      }
      else
      {
        return " TABLESPACE " + getPhysicalTablespaceName(Tablespace.STAGING.getName());
      }
    }
    else
    {
      return "";
    }
  }

  /**
   * Gets the block count associated with the specified index.
   *
   * @param index the index
   * @return the block count; one if the block count is not available
   */
  public int getIndexBlockCount(AbstractDBIndex index)
  {
    AbstractTable table = index.getTable();
    StringBuilder sb = new StringBuilder();
    // Reads leaf_blocks for the named index on its table, with both names upper-cased.
    sb.append("SELECT leaf_blocks FROM user_indexes ")
            .append("WHERE table_name = '")
            .append(table.getName().toUpperCase())
            .append("' AND index_name = '")
            .append(index.getName().toUpperCase())
            .append("'");

    Integer numBlocks = getDatabase().selectInteger(sb.toString());
    // A missing value gives 1, not 0, which differs from getTableBlockCount.
    return numBlocks == null ? 1 : numBlocks;
  }

  /**
   * Returns true if forceIndex is set oracle
   */
  public boolean forceIndex(ForceIndexNode forceIndex)
  {
    // Returns the node's own Oracle flag; no other node setting is read.
    return forceIndex.isOracle();
  }

  /**
   * Column-based indexes need not be dropped when a key column is renamed.
   * @return false because indexes don't need to be dropped
   */
  public boolean requiresColumnBasedIndexesToBeDroppedOnKeyColumnRename()
  {
    // Returns false, so column-based indexes stay in place when a key column is renamed.
    return false;
  }

  /**
   * Tablespaces apply to Oracle.
   *
   * @return true
   */
  public boolean tablespacesApplicable()
  {
    // Returns true, so the tablespace logic in verifyOrCreateTablespaces and the placement methods
    // applies.
    return true;
  }

  /**
   * retrieve a table's tablespace
   * @param tableName
   * @return the table's tablespace
   */
  public String getTablespaceForTable(String tableName)
  {
    // Exactly one row is expected. Assert.check is passed null when that holds and a message
    // otherwise, and the first row is then read.
    String sql = "select tablespace_name from user_tables where table_name = '" + tableName.toUpperCase() + "'";
    List<Object[]> results=getDatabase().read(new JdbcType[]{JdbcType.VARCHAR}, sql);
    boolean ok=(results.size()==1);
    Assert.check(ok? null : "Expected results for "+sql);
    Object[] row=results.get(0);
    return (String)row[0];
  }

  /**
   * retrieve a table's LOB tablespace
   * @param tableName
   * @return null
   */
  public String getLobTablespaceForTable(String tableName) {
    // Always null; no separate LOB tablespace is reported for a table.
    return null;
  }

  public int getUnusedColumnCountForTable(String tableName)
  {
    // The left outer join still returns one row for a table with no unused columns, and the CASE
    // turns its null count into 0. A table that does not exist returns no row and trips the
    // assertion.
    String sql =
            "SELECT case when (uuct.count is null) then 0 else uuct.count end " +
            "FROM user_tables ut left outer join user_unused_col_tabs uuct \n" +
            "on ut.table_name = uuct.table_name " +
            "where ut.table_name = '" + tableName.toUpperCase() + "'";
    List<Object[]> results = getDatabase().read(new JdbcType[]{JdbcType.INTEGER}, sql);
    boolean ok=(results.size()==1);
    Assert.check(ok ? null : "Expected results for "+sql);
    Object[] row=results.get(0);
    return ((Integer)row[0]).intValue();
  }

  protected byte[] getInstrumentationPagesCore(Date beginTime, Date endTime, DBMSCounters initialDBMSCounters)
  {
    // Instrumentation pages are rendered entirely by the render aspect built in the constructor.
    return _renderAspect.getInstrumentationPagesCore(beginTime, endTime, initialDBMSCounters);
  }

  /**
    * Verify the physical tablespaces exist and create them if they don't.  This method is only valid for implementations using tablespaces.
    */
  public void verifyOrCreateTablespaces()
  {
    // Groups logical tablespaces by the physical name they map to, then creates each missing
    // physical tablespace once, sized as the sum of its logical defaults.
    HashMap<String, List<String>> physicalNames = new HashMap<String, List<String>>();
    Map<String, Integer> tablespaceSizes = getDefaultTablespaceSizeMap();

    Tablespace[] tablespaces = Tablespace.TABLESPACES;
    // Example: if OP and TYPELIST both map to physical X, the list for X becomes [OP, TYPELIST].
    for (Tablespace tablespace : tablespaces)
    {
      String logicalName = tablespace.getName();
      String physicalName = getPhysicalTablespaceName(logicalName);
      List<String> tablespaceList = physicalNames.get(physicalName);
      if (tablespaceList == null)
      {
        tablespaceList = new ArrayList<String>();
      }
      tablespaceList.add(logicalName);
      physicalNames.put(physicalName, tablespaceList);
    }

    // Each physical name is checked once, however many logical names share it.
    for (String physicalName : physicalNames.keySet())
    {
      boolean tablespaceExists = tablespaceExists(physicalName);
      if (!tablespaceExists)
      {
        // A missing tablespace stops the upgrade with UpgradeException when automatic creation is
        // turned off.
        if (!_autoCreateTablespaces)
        {
          throw new UpgradeException(
                  "Tablespace " + physicalName +
                  " does not exist and the system is configured to not automatically create missing tablespaces." +
                  " You must create the physical tablespace or change the configuration for upgrade " +
                  "to succeed.");
        }
        // figure out what the total size should be.  We do this by summing up all the logical tablespace sizes that
        // map to this physical tablespace.
        int totSize = 0;
        List<String> logicalNames = physicalNames.get(physicalName);
        // Worked sum: OP 200 plus TYPELIST 200 gives 400. A logical name with no default size
        // triggers the assertion and adds nothing.
        for (String logicalName : logicalNames)
        {
          Integer size = tablespaceSizes.get(logicalName);
          if (size == null)
          {
            Assert.check(logicalName + " not found in tablespaceSizes");
          }
          else
          {
            totSize += size;
          }
        }
        String sql = getCreateTablespaceSQL(physicalName, totSize);
        // The CREATE TABLESPACE statement runs immediately through update, before the loop checks
        // the next physical name.
        getDatabase().update(sql);
      }
    }
  }

  private boolean tablespaceExists(String tablespaceName)
  {
    // Matches the upper-cased name against user_tablespaces.
    String sql =
            "SELECT COUNT(*) FROM user_tablespaces " +
            "WHERE tablespace_name='" + tablespaceName.toUpperCase() + '\'';

    return foundMatch(sql);
  }

  private String getCreateTablespaceSQL(String tablespaceName, int sizeInMegabytes)
  {
    // Example: ("X", 400) with the next extent size left at 1 gives "CREATE TABLESPACE X DATAFILE
    // 'X.dbf' SIZE 400M REUSE AUTOEXTEND ON NEXT 1M MAXSIZE UNLIMITED SEGMENT SPACE MANAGEMENT
    // AUTO".
    int nextExtentSize = getDatabase().getIntegerParameterValueFromDBConfig(NEXT_EXTENT_SIZE, 1);
    // The size must be positive. A physical tablespace whose logical names all lack defaults sums
    // to 0 and fails this check.
    Assert.check(sizeInMegabytes > 0 ? null : "Size should be greater than zero");
    return "CREATE TABLESPACE " + tablespaceName + " DATAFILE '" + tablespaceName + ".dbf' SIZE " + sizeInMegabytes +
            "M REUSE AUTOEXTEND ON NEXT " + nextExtentSize + "M MAXSIZE UNLIMITED SEGMENT SPACE MANAGEMENT AUTO";
  }

  private Map<String, Integer> getDefaultTablespaceSizeMap()
  {
    // Returns the shared static map itself, so every caller sees the same defaults.
    return DEFAULT_TABLESPACE_SIZES;
  }

  /**
   * Tests to see if a procedure is present in the physical database
   * @param procedureName
   * @return boolean - true if the procedure is present
   */
  public boolean procedureExists(String procedureName)
  {
    // Reads DBA_SOURCE, so source objects in any schema count. The name is compared exactly as
    // given, without upper-casing.
    String sql = "SELECT COUNT(DISTINCT NAME) FROM DBA_SOURCE WHERE NAME = '" + procedureName + "' ";
    return foundMatch(sql);
  }

  /**
   * Will return the drop statement  in Oracle NOT SUPPORTED.
   * @throws UnsupportedOperationException
   * @param procedureName name of procedure
   * @return the drop procedure statement
   */
  public String getDropProcedureSQL(String procedureName)
  {
    // Procedure drops are not offered here; callers always get UnsupportedOperationException.
    throw new UnsupportedOperationException();
  }

  /**
   * Retrieves whether a specified view exists in the physical database
   * This implementation ignores owner and/or qualifier settings, if any.
   * @param viewName
   * @return whether the view exists in the database
   */
  public boolean viewExists(String viewName)
  {
    // Lower-cases both sides, so the view name match ignores case.
    String sql = "select count(*) from user_views where lower(view_name) = '" + viewName.toLowerCase() + "'";
    return foundMatch(sql);
  }

  public String getPrimaryKeyNameFromDatabase(String tableName)
  {
    // Returns the name of the table's 'P' (primary key) constraint.
    String sql =
            "SELECT CONSTRAINT_NAME FROM USER_CONSTRAINTS WHERE CONSTRAINT_TYPE='P' " +
            "AND TABLE_NAME ='" + tableName.toUpperCase() + "'";
    List<Object[]> results = getDatabase().read(new JdbcType[] {JdbcType.VARCHAR}, sql);
    // Returns null when the table has no primary key, and otherwise the first name found.
    if (results.size()==0) return null;
    else return (String)((Object[])(results.get(0)))[0];
  }

  protected String getAllForeignKeyConstraintSQL()
  {
    // One row per foreign-key column. uc1 is the foreign key ('R') and uc2 the primary key it
    // references. Foreign keys that reference a unique constraint instead of a primary key are
    // therefore not listed.
    return "SELECT LOWER(ucc.table_name) table_name, LOWER(ucc.constraint_name) constraint_name, UPPER(ucc.column_name) column_name, LOWER(uc2.TABLE_NAME) pktable_name " +
           "FROM user_cons_columns ucc, user_constraints uc1, user_constraints uc2 " +
           "WHERE ucc.constraint_name = uc1.constraint_name " +
                 "AND uc1.constraint_type = 'R' " +
                 "AND uc2.constraint_type = 'P' " + 
                 "AND uc1.r_constraint_name = uc2.constraint_name " +
              "ORDER BY table_name, constraint_name, column_name";
  }

  public String getForeignKeyConstraintNameSQL(String tableName, String columnName)
  {
    StringBuilder sb = new StringBuilder();
    // Looks up the foreign key on one table column. Both names are upper-cased and rendered as
    // literals through getSQLStringValue.
    sb.append("SELECT ucc.constraint_name fkname ")
            .append("FROM user_cons_columns ucc, user_constraints uc1 ")
            .append("WHERE ucc.constraint_name = uc1.constraint_name ")
            .append("AND uc1.constraint_type = 'R' ")
            .append("AND ucc.table_name = ")
            .append(getDatabase().getDBSupport().getSQLStringValue(tableName.toUpperCase(), JdbcType.VARCHAR))
            .append(" AND ucc.column_name = ")
            .append(getDatabase().getDBSupport().getSQLStringValue(columnName.toUpperCase(), JdbcType.VARCHAR));
    return sb.toString();
  }

  public String[][] getForeignKeyInfoFromPKTable(String tableName)
  {
    // A table without a primary key yields an empty array, and no further query runs.
    if (!primaryKeyExists(tableName)) return new String[][] {};		
    // The primary key name is lower-cased to match the LOWER(r_constraint_name) comparison.
    String pkName = getPrimaryKeyNameFromDatabase(tableName).toLowerCase();
    String sql = "SELECT ucc.constraint_name, ucc.table_name, usc.column_name FROM user_constraints ucc, user_cons_columns usc " +
                 "WHERE ucc.constraint_name = usc.constraint_name AND LOWER(r_constraint_name) = '" + pkName + "'";
    JdbcType[] resultClasses = new JdbcType[] {JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR};
    List<Object[]> results = getDatabase().read(resultClasses, sql);
    // Each row is [constraint name, referencing table, column], with one row per constraint
    // column, so a two-column foreign key yields two rows.
    String[][] fkInfo = new String[results.size()][3];
    for (int index = 0; index < results.size(); index++)
    {
      Object[] values = results.get(index);
      fkInfo[index][0] = (String)values[0];
      fkInfo[index][1] = (String)values[1];
      fkInfo[index][2] = (String)values[2];
    }
    return fkInfo;
  }
  

  public String[] getDropAllForeignKeysSQL(String tableName)
  {
    // Produces one drop statement for each 'R' constraint on the table, built by
    // getDropForeignKeyByFKNameSQL. A table with no foreign keys yields an empty array.
    String sql = "SELECT constraint_name FROM user_constraints WHERE table_name = '" + tableName.toUpperCase() + "' AND constraint_type = 'R'";
    List<Object[]> results=getDatabase().read(new JdbcType[]{JdbcType.VARCHAR}, sql);
    String[] sqls = new String[results.size()];
    for (int index = 0; index < results.size(); index++)
    {
      Object[] values = results.get(index);
      String fkName = (String)values[0];
      sqls[index] = getDropForeignKeyByFKNameSQL(tableName, fkName);
    }
    return sqls;
  }

  public String[] getDropNonSelfReferencingForeignKeysSQL(String tableName)
  {
    // The primary key name is used to keep foreign keys on this table that reference its own
    // primary key. A table without a primary key has every foreign key listed.
    String pkName = getPrimaryKeyNameFromDatabase(tableName);
    String sql = "SELECT constraint_name FROM user_constraints WHERE table_name = '" + tableName.toUpperCase() + "' AND constraint_type = 'R'";
    if (pkName != null) sql += " AND r_constraint_name <> '" + pkName + "'";		
    List<Object[]> results=getDatabase().read(new JdbcType[]{JdbcType.VARCHAR}, sql);
    String[] sqls = new String[results.size()];
    for (int index = 0; index < results.size(); index++)
    {
      Object[] values = results.get(index);
      String fkName = (String)values[0];
      sqls[index] = getDropForeignKeyByFKNameSQL(tableName, fkName);
    }
    return sqls;
  }

  protected String getPrimaryKeyPlacement(String tableLogicalTablespaceName)
  {
    // The primary key index always goes to the INDEX tablespace, so unlike getIndexPlacement a
    // staging table's key is not placed in staging. Example: " USING INDEX TABLESPACE X".
    String placement = " USING INDEX";
    placement += " TABLESPACE " + getPhysicalTablespaceName(Tablespace.INDEX.getName());
    return placement;
  }

  protected String getAdditionalCreateIndexDDLOptionsSQL(boolean unique, String tableName, String[] keyColumns)
  {
    // The compression type is looked up for the table and its key columns together.
    DatabaseIndexCompressionType compType =
            DatabaseDependencies.getDatabase().getDatabaseDDLOptionsConfig().getIndexCompressionType(tableName, keyColumns);
    StringBuffer sql = new StringBuffer("");
    if (!compType.isNONE())
    {
      // Only compress unique indexes that have more than one key column.
      if (!unique || (keyColumns.length > 1))
      {
        sql.append(" COMPRESS ");
      }
    }
    return sql.toString();
  }

  /**
   * Source of the hexstr PL/SQL function. It formats a number as hexadecimal digits, turns each
   * two-digit pair into a character and joins them, and returns the number itself on value_error.
   * The histogram step queries call hexstr, so it must be installed before getHistogramStatistics
   * runs.
   */
  private String _textForHexstr = "create or replace function hexstr( p_number in number ) return varchar2 as " +
                                  "  l_str long := to_char(p_number,'fm'||rpad('x',50,'x'));  " +
                                  "l_return varchar2(4000);" +
                                  "begin   while ( l_str is not null )  loop    " +
                                  "l_return := l_return || chr(to_number(substr(l_str,1,2),'xx'));" +
                                  "    l_str := substr( l_str, 3 );  end loop;  " +
                                  "return l_return;  exception " +
                                  "    when value_error then " +
                                  "    return p_number; end;";

  public void addRecreateFunctionsSteps(UpgraderContext upgraderContext)
  {
    // Queues a step that creates hexstr from _textForHexstr during the upgrade.
    upgraderContext.addStep(new CreateStoredProcedureStep("hexstr", _textForHexstr, false));
  }

  public List<DBStoredProcedure> getStoredProcedureSchemaObjects()
  {
    List<DBStoredProcedure> schemas = new ArrayList<DBStoredProcedure>();
    // Type 1 is the FUNCTION code produced by convertOracleObjectTypeToInt, so this entry lines up
    // with what getAllStoredProcedures reads back.
    schemas.add(new DBStoredProcedure("hexstr", 1, _textForHexstr));
    return schemas;
  }

  public String getEnableConstraintSQL(TableSchema tableSchema, RIConstraintSchema riConstraintSchema)
  {
    // A table has at most one primary key, so ENABLE PRIMARY KEY needs no name. Every other
    // constraint is enabled by name.
    if (riConstraintSchema instanceof PrimaryKeyConstraintSchema)
    {
      return "ALTER TABLE "+ tableSchema.getName() + " ENABLE PRIMARY KEY";
    }
    return "ALTER TABLE "+ tableSchema.getName() + " ENABLE CONSTRAINT "+ riConstraintSchema.getName();
  }

  public String[] getEnableReferentialIntegritySQL()
  {
    StringBuilder sb = new StringBuilder();
    // A PL/SQL block that re-enables every disabled primary key and foreign key constraint. ORDER
    // BY constraint_type puts 'P' before 'R', so primary keys come back before the foreign keys
    // that reference them.
    sb.append("DECLARE\n")
            .append("CURSOR get_dis_constraints IS\n")
            .append("SELECT table_name, constraint_name\n")
            .append("FROM user_constraints\n")
            .append("WHERE constraint_type IN ('P', 'R') AND status = 'DISABLED'\n")
            .append("ORDER BY constraint_type, table_name, constraint_name;\n")
            .append("stuff_to_exec varchar2(256);\n")
            .append("BEGIN\n")
            .append("FOR get_dis_constraints_rec IN get_dis_constraints\n")
            .append("LOOP\n")
            .append("stuff_to_exec:= 'ALTER TABLE ' || get_dis_constraints_rec.table_name || ' ENABLE CONSTRAINT ' || get_dis_constraints_rec.constraint_name ;\n")
            .append("EXECUTE IMMEDIATE stuff_to_exec;\n")
            .append("END LOOP;\n")
            .append("END;\n");
    // The whole block is returned as one element and runs as a single statement.
    return new String[]{sb.toString()};
  }

  /**
   * gets a String representation of the current database schema
   * @return the SQL statement to retrieve the current user schema
   */
  public String getCurrentSchemaSQL()
  {
    // Returns the name of the connected user, which is that user's default schema.
    return "SELECT USER FROM DUAL";
  }

  public Set<DBValidationCheck> getSchemaValidationSQL()
  {
    // Builds two checks; each query returns the offending rows.
    Set<DBValidationCheck> sqlSet = new HashSet<DBValidationCheck>();
    // Constraints that are not being enforced.
    // This SQL returns all disabled constraints
    DBValidationCheck dbValidationCheck = new DBValidationCheck();
    // Flags primary key, check, foreign key and unique constraints that are either not enabled or
    // not validated.
    String sql = "SELECT * FROM user_constraints WHERE constraint_type in ('P', 'C', 'R', 'U') AND (status <> 'ENABLED' OR validated <> 'VALIDATED')";
    dbValidationCheck.setValidatationSQL(sql);
    dbValidationCheck.setValidationDescription("Constraints that are not being enforced");
    sqlSet.add(dbValidationCheck);

    // Indexes that are not valid
    // This SQL returns all indexes for the schema that are in an invalid state.
    dbValidationCheck = new DBValidationCheck();
    // Flags indexes whose status is anything other than VALID or N/A.
    sql = "SELECT * FROM user_indexes WHERE status <> 'VALID' AND status <> 'N/A'";
    dbValidationCheck.setValidatationSQL(sql);
    dbValidationCheck.setValidationDescription("Indexes that are not valid");
    sqlSet.add(dbValidationCheck);

    return sqlSet;
  }
  /**
   * Get the collation setting
   * @return the NLS_SORT session parameter, or "Not set" if it is not found
   */
  public String getCollation()
  {
    // Reads NLS_SORT for the current session.
    List<Object[]> rows = DatabaseDependencies.getDatabase().read(new JdbcType[]{JdbcType.VARCHAR},"SELECT VALUE FROM NLS_SESSION_PARAMETERS WHERE PARAMETER = 'NLS_SORT'");
    // A null or empty result gives "Not set"; otherwise the first row's value is returned.
    return rows == null ? "Not set" : rows.size() == 0 ? "Not set" : (String) rows.get(0)[0];
  }

  public StatisticsComparator getOutOfDateIndexComparator()
  {
    // Returns a new comparator on every call; it orders index statistics by how far estimates are
    // from actual counts.
    return new OracleIndexCatalogStatisticsOutOfDateComparator();
  }

  public StatisticsComparator getOutOfDateHistogramComparator()
  {
    // Returns a new comparator on every call; it orders histogram statistics by how far estimates
    // are from actual counts.
    return new OracleHistogramCatalogStatisticsOutOfDateComparator();
  }

  public boolean supportsDatabaseCatalogStatistics()
  {
    // Returns true; catalog statistics come from getTableCatalogStatistics and the helpers below.
    return true;
  }

  public boolean supportsHistoricalDatabaseCatalogStatistics()
  {
    // Returns true; historical values come from the sys.wri$_optstat history tables queried below.
    return true;
  }

  /**
   * Provides Database Specific drop statistics needed in order to alter or drop a table column.
   * @param tableName
   * @param columnName
   * @return array of statements required to run PRIOR to dropping or altering the column.
   */
  public String[] getDropStatisticsStatementsForDropOrAlterColumn(String tableName, String columnName)
  {
     // No statistics need dropping before a column drop or alter, so an empty array is returned.
     return new String[0];
  }

  /**
   * Provides Database Specific drop statistics needed in order to alter or drop multiple table columns.
   * @param tableName
   * @param columnNames
   * @return array of statements required to run PRIOR to dropping or altering the columns.
   */
  public String[] getDropStatisticsStatementsForDropOrAlterColumn(String tableName, List<String> columnNames)
  {
     // Same as the single-column overload: an empty array, whatever the list holds.
     return new String[0];
  }

  public void verifyHistoryIsAvailableForThisDate(Date previousStatisticsPointInTime)
  {
    // Asks dbms_stats for the earliest point in time for which statistics history is kept.
    String sql = "select dbms_stats.GET_STATS_HISTORY_AVAILABILITY from dual";
    List<Object[]> results=getDatabase().read(new JdbcType[]{JdbcType.TIMESTAMP}, sql);
    boolean ok=(results.size()==1);
    Assert.check(ok? null : "Expected results for "+sql);
    Object[] row=results.get(0);
    Date whenAvailable = null;
    if (row != null)
      whenAvailable=(Date)row[0];

    // Returns quietly only when the earliest available point is at or before the requested one. A
    // null requested date, or a null availability, always ends in the DBException below.
    if (row!=null && whenAvailable!=null && previousStatisticsPointInTime!=null
        && !whenAvailable.after(previousStatisticsPointInTime))
       return;
    
    // Formats the date as day, abbreviated month, four-digit year and 24-hour time for the
    // message.
    SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
    throw new DBException("Earliest Point in time for viewing Previous Stats is '"+
			  (whenAvailable==null ? "null" : df.format(whenAvailable))+"'.");
  }

  protected TableStatistics getTableCatalogStatistics(AbstractTable table,
                                                      Map<String, List<RawColumnBasedIndexRow>> cbiMap,
                                                      boolean includeActualRowCount,
                                                      boolean showPreviousStatistics,
                                                      Date previousStatisticsPointInTime)
  {
    // The order matters. The constructor runs the table queries and sets the statistics wrapper
    // and actual row count, and the index and histogram steps read both from otcs.
    OracleTableStatistics otcs = new OracleTableStatistics(table, includeActualRowCount, showPreviousStatistics, previousStatisticsPointInTime);
    getIndexStatistics(otcs, cbiMap, showPreviousStatistics, previousStatisticsPointInTime);
    getHistogramStatistics(otcs, showPreviousStatistics, previousStatisticsPointInTime);
    return otcs;
  }

  protected List<PotentialMissingIndexCatalogStatistics> getPotentialMissingIndexCatalogStatistics()
  {
    // Catalog Statistics for Potential Missing Indexes is not supported for Oracle
    return new ArrayList<PotentialMissingIndexCatalogStatistics>();
  }

  private void getIndexStatistics(OracleTableStatistics otcs,
                                  Map<String, List<RawColumnBasedIndexRow>> cbiMap,
                                  boolean showPreviousStatistics,
                                  Date previousStatisticsPointInTime)
  {
    
    // Builds statistics for every index of the table, using either current dictionary values or
    // history snapshots, and attaches them to otcs.
    AbstractTable table = (AbstractTable) otcs.getTable();


    DBColumnBasedIndex[] columnBasedIndexes = table.getColumnBasedIndexes();
    Set<String> uniqueNonNullableIndexes = new HashSet<String>();
    Map<String, DBColumnBasedIndex> indexesByName = new CaseInsensitiveHashMap();
    // The map ignores case in names. The set holds lower-cased names of unique indexes with a
    // non-nullable key column, whose actual distinct count is taken as the table's row count
    // without a query.
    for (DBColumnBasedIndex columnBasedIndex : columnBasedIndexes)
    {
      indexesByName.put(columnBasedIndex.getName(), columnBasedIndex);
      if (columnBasedIndex.isUnique() && columnBasedIndex.containsNotNullableKeyColumn())
      {
        uniqueNonNullableIndexes.add(columnBasedIndex.getName().toLowerCase());
      }
    }

    DBPrimaryKey dbPrimaryKey = table.getPrimaryKey();
    if (dbPrimaryKey != null)
    {
      // The primary key index is treated the same way and added to the set.
      uniqueNonNullableIndexes.add(dbPrimaryKey.getIndexName().toLowerCase());
    }

    // Index rows come from cbiMap under the table's name. A table with no rows there gets no index
    // statistics.
    List<RawColumnBasedIndexRow> cbiList = cbiMap.get(otcs.getTable().getName());
    if (cbiList == null)
    {
      return;
    }
    
    // create a map of index keys, where the key is the index name
    IndexKey indexKey = null;
    Map<String, IndexKey> indexKeysByName = new CaseInsensitiveHashMap();

    for (RawColumnBasedIndexRow rcbir : cbiList)
    {
      // A row at position 1 starts a new IndexKey, and later rows add to the current one. Each
      // index's rows must therefore be contiguous with position 1 first.
      if (rcbir.getPosition() == 1)
      {
        indexKey = new IndexKey(rcbir.getIndexName(), (rcbir.getUniqueness() == 1));
        indexKeysByName.put(indexKey.getName(), indexKey);
      }
      indexKey.addKeyColumn(rcbir);
    }

    // Twelve types in the column order of both the current and the history query.
    JdbcType[] classes = new JdbcType[] {INDEX_NAME_CLASS, LAST_ANALYZED_CLASS, NUM_ROWS_CLASS, DISTINCT_KEYS_CLASS,
                                         BLEVEL_CLASS, CLUSTERING_FACTOR_CLASS, LEAF_BLOCKS_CLASS,
                                         AVG_LEAF_BLOCKS_PER_KEY_CLASS, AVG_DATA_BLOCKS_PER_KEY_CLASS,
                                         SAMPLE_SIZE_CLASS, USER_STATS_CLASS, DEGREE_CLASS};
    StringBuilder currentSql = new StringBuilder();
    StringBuilder previousSql = new StringBuilder();
    if(showPreviousStatistics)
    {
       // History rows come from the index history table joined through user_objects. They carry
       // constant user_stats and degree values, since the history has neither.
       previousSql.append(" SELECT ui.index_name, oih.analyzetime, oih.rowcnt, oih.distkey,oih.blevel, oih.clufac, ")
                  .append(" oih.leafcnt, oih.lblkkey, oih.dblkkey, oih.samplesize, '  ' as user_stats, '1' as degree ")
                  .append(" FROM sys.wri$_optstat_ind_history oih, user_objects uo, user_indexes ui ")
                  .append(" WHERE oih.obj# = uo.object_id AND uo.object_name = ui.index_name ")
                  .append(" AND ui.table_owner = user ") 
                  .append(" AND oih.analyzetime is not null ") 
                  .append(" AND oih.savtime is not null ")
                  .append(" AND ui.table_name = '")
                  .append(table.getName().toUpperCase()+"' ");
       // Restricts history to the snapshot with the earliest save time after the given point.
       if(previousStatisticsPointInTime != null)
       {
          SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
          String pointInTime = df.format(previousStatisticsPointInTime);
       previousSql.append(" AND oih.savtime = ")
                     .append("  (SELECT min(ot.savtime) FROM   sys.wri$_optstat_ind_history ot ")
                     .append("  WHERE  ot.obj# = uo.object_id AND uo.object_name = ui.index_name ")
                     .append("    AND ui.table_owner = user ")
                     .append("    AND ot.analyzetime is not null ")
                     .append("    AND ot.savtime is not null ")
                     .append("    AND ui.table_name = '")
                     .append(table.getName().toUpperCase()+"' ")
                     .append("    and ot.savtime > to_date('"+pointInTime+"', 'dd-mon-yyyy hh24:mi:ss')")
                    .append("  ) ");
              }
      // The history query's IN list is opened here and filled in the same loop as the current
      // query's.
      previousSql.append(" AND ui.index_name IN (");
    }
    currentSql.append("SELECT index_name, last_analyzed, num_rows, distinct_keys, blevel, clustering_factor, ")
            .append("leaf_blocks, avg_leaf_blocks_per_key, avg_data_blocks_per_key, sample_size, user_stats, degree ")
            .append("FROM user_indexes ")
            .append("WHERE table_owner = user AND table_name = '").append(table.getName().toUpperCase()).append("' AND index_name IN (");

    Iterator indexNameIterator = indexesByName.keySet().iterator();
    boolean first = true;
    while (indexNameIterator.hasNext())
    {
      // Each name is upper-cased and rendered as a literal through getSQLStringValue, identically
      // for both queries.
      String indexName = (String) indexNameIterator.next();
      if (!first)
      {
        currentSql.append(", ");
        previousSql.append(", ");
       }
      else
      {
        first = false;
      }
      currentSql.append(getDatabase().getDBSupport().getSQLStringValue(indexName.toUpperCase(), JdbcType.VARCHAR));
      previousSql.append(getDatabase().getDBSupport().getSQLStringValue(indexName.toUpperCase(), JdbcType.VARCHAR));
    }

    // The primary key index is added to the IN list because it may not be among the column-based
    // indexes.
    if (dbPrimaryKey != null)
    {
      if (!first) 
      {
         currentSql.append(", ");
         previousSql.append(", ");
      }
      currentSql.append(getDatabase().getDBSupport().getSQLStringValue(dbPrimaryKey.getIndexName().toUpperCase(), JdbcType.VARCHAR));
      previousSql.append(getDatabase().getDBSupport().getSQLStringValue(dbPrimaryKey.getIndexName().toUpperCase(), JdbcType.VARCHAR));
       
    }

    currentSql.append(" ) ");
    previousSql.append(" ) ");

    List<Object[]> list = new ArrayList<Object[]>();
    if(showPreviousStatistics)
    {
       if (previousStatisticsPointInTime==null)
       {
         // With no point in time, all history rows are unioned with the current values and ordered
         // by index name then last analyzed descending, so each index lists its newest row first.
         previousSql  = previousSql.insert(0, " ( ")
                                   .append(" UNION ")
                                   .append(currentSql)
                                   .append(" ) ORDER BY 1,2 desc ");
        }
        else
        {
          // With a point in time, only the chosen snapshot rows are returned, ordered the same
          // way.
          previousSql.append(" ORDER BY ui.index_name, oih.analyzetime desc ");
        }
        list = getDatabase().read(classes, previousSql.toString());
    } 

    // Falls back to current values when history was not requested or returned nothing.
    if(!showPreviousStatistics || list.isEmpty())
    {
        list = getDatabase().read(classes, currentSql.append(" ORDER BY index_name").toString());
    }

    // Every row becomes its own OracleIndexStatistics, so with history an index can appear once
    // per snapshot.
    for (Object[] row : list)
    {
      String indexName = (String) row[0];
      String indexStatement = otcs.getDBStatisticsTableWrapper().getIndexStatement(indexName);
      // The constructor looks the index up in indexKeysByName, so every index returned must also
      // be present in the cbiMap rows.
      OracleIndexStatistics oics = new OracleIndexStatistics(table, indexName, indexKeysByName, otcs.isIncludeActualRowCount());
      
      oics.setLastAnalyzed((Date) row[1]);
      oics.setNumRows((Integer) row[2]);
      oics.setNumDistinct((Integer) row[3]);
      if (otcs.isIncludeActualRowCount())
      {
        // Unique non-nullable indexes and the primary key take the table's actual row count; any
        // other index runs a distinct-count query.
        if (uniqueNonNullableIndexes.contains(oics.getName().toLowerCase()) )
        {
          oics.setActualNumDistinct(otcs.getActualRowCount());
        }
        else
        {
          Integer actualNumDistinct = calculateNumberDistinctKeys(indexKeysByName, indexName, table);
          oics.setActualNumDistinct(actualNumDistinct);
        }
      }
      oics.setBLevel((Integer) row[4]);
      oics.setClusteringFactor((BigDecimal) row[5]);
      oics.setLeafBlocks((Integer) row[6]);
      oics.setAvgLeafBlocksPerKey((BigDecimal) row[7]);
      oics.setAvgDataBlocksPerKey((BigDecimal) row[8]);
      oics.setSampleSize((Integer) row[9]);
      oics.setUserStats((String) row[10]);
      oics.setDegree((Integer) row[11]);
      oics.setStatsStatement(indexStatement);
      // A description is set only for indexes in the table's column-based list.
      DBColumnBasedIndex index = indexesByName.get(indexName);
      if (index != null)
      {
        String description = index.getFullDescription();
        oics.setDescription(description);
      }
      otcs.addIndex(oics);
    }
  }

  private Integer calculateNumberDistinctKeys(Map<String, IndexKey> indexKeysByName, String indexName, AbstractTable table)
  {
    // Example: keys A and B on T give "SELECT COUNT(*) FROM (SELECT DISTINCT A, B FROM T) c". A
    // single nullable key A gives "... FROM T WHERE A IS NOT NULL ) c".
    StringBuilder sb = new StringBuilder();
    sb.append("SELECT COUNT(*) FROM ")
            .append("(SELECT DISTINCT ");
    IndexKey indexKey = indexKeysByName.get(indexName);
    List<RawColumnBasedIndexRow> keyColumns = indexKey.getKeyColumns();
    for (int keyCtr = 0; keyCtr < keyColumns.size(); keyCtr++)
    {
      if (keyCtr > 0) sb.append(", ");
      sb.append(keyColumns.get(keyCtr).getColumnName());
    }
    sb.append(" FROM ").append(table.getName());
    // The null filter is added only for a one-column key on a nullable column. Multi-column keys
    // count every distinct combination, including those with nulls.
    if (keyColumns.size() == 1)
    {
      String keyColumnName = keyColumns.get(0).getColumnName();
      // The column is looked up by its lower-cased name and must exist in the table model.
      DBColumn dbColumn = table.getDBColumn(keyColumnName.toLowerCase());
      if (dbColumn.isNullableInDatabase())
      {
        sb.append(" WHERE ").append(keyColumnName).append(" IS NOT NULL ");
      }
    }
    sb.append(") c");
    List<Object[]> actualDistinctList =
            getDatabase().read(new JdbcType[] {NUM_DISTINCT_CLASS}, sb.toString());
    // COUNT always returns exactly one row, so the first row holds the result.
    Object[] actualDistinctRow = actualDistinctList.get(0);
    return (Integer) actualDistinctRow[0];
  }

  private void getHistogramStatistics(OracleTableStatistics otcs, boolean showPreviousStatistics, Date previousStatisticsPointInTime)
  {
    // For each analysed column, builds an OracleHistogram with optional actual counts and its
    // histogram steps, then attaches it to otcs.
    AbstractTable table = (AbstractTable) otcs.getTable();

    JdbcType[] histogramClasses = new JdbcType[]{COLUMN_NAME_CLASS, LAST_ANALYZED_CLASS, NUM_BUCKETS_CLASS, NUM_NULLS_CLASS,
                                                 NUM_DISTINCT_CLASS, DENSITY_CLASS, SAMPLE_SIZE_CLASS, USER_STATS_CLASS,
                                                 HISTOGRAM_CLASS};

    JdbcType[] stepClasses = new JdbcType[]{ENDPOINT_NUMBER_CLASS, ENDPOINT_VALUE_CLASS,
                                            ENDPOINT_ACTUAL_VALUE_CLASS, DECODED_ENDPOINT_VALUE_CLASS};

    // Current values cover only columns that have been analysed, and leave out CLOB and BLOB
    // columns.
    StringBuilder currentSql = new StringBuilder("SELECT column_name, last_analyzed, num_buckets, num_nulls, ")
            .append("num_distinct, density, sample_size, user_stats, histogram ")
            .append("FROM user_tab_columns ")
            .append("WHERE table_name = '").append(table.getName().toUpperCase()).append("' ")
            .append("AND last_analyzed IS NOT NULL ").append(" AND DATA_TYPE not in ('CLOB','BLOB') ");
    
    StringBuilder previousSql = new StringBuilder();
    List<Object[]> list = new ArrayList<Object[]>();
    if(showPreviousStatistics)
    {
       // History rows come from the histogram head history, joined by internal column number to
       // column_id. num_buckets is fixed at 0, and the '' values are null in Oracle, so they
       // display as NULL.
       previousSql.append("SELECT     utc.column_name,")
                  .append("    ohh.timestamp#, ")
                  .append("      0 as num_buckets,")
                  .append("      ohh.null_cnt, ohh.distcnt, ohh.density, ohh.sample_size,")
                  .append("     '' as user_stats, ")
                  .append("     '' as histogram   ")
                  .append("  FROM sys.wri$_optstat_histhead_history ohh, user_objects uo, user_tab_columns utc ")
                  .append("  WHERE  utc.table_name = '"+table.getName().toUpperCase()+"' ")
                  .append("       AND ohh.obj# = uo.object_id ")
                  .append("       AND uo.object_name = utc.table_name ")
                  .append("       AND utc.DATA_TYPE not in ('CLOB','BLOB') ")
                  .append("      AND ohh.intcol# = utc.column_id ")
                  .append("      AND ohh.savtime is not null ")
                  .append("      AND ohh.timestamp# is not null ");
       // Selects the earliest save time after the point, separately for each column.
       if(previousStatisticsPointInTime != null)
       {
          SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
          String pointInTime = df.format(previousStatisticsPointInTime);
          previousSql.append("       AND ohh.savtime  = ")
                     .append(" (SELECT min(oh.savtime) FROM sys.wri$_optstat_histhead_history oh \n ")
                     .append("      WHERE oh.obj# = uo.object_id ")
                     .append("       AND uo.object_name = utc.table_name ")
                     .append("       AND utc.DATA_TYPE not in ('CLOB','BLOB') ")
                     .append("      AND oh.savtime is not null ")
                     .append("      AND oh.timestamp# is not null ")
                     .append("      AND oh.intcol# = utc.column_id ")
                     .append("      AND oh.savtime > to_date('"+pointInTime+"', 'dd-mon-yyyy hh24:mi:ss')) ");
       }
   

      if(previousStatisticsPointInTime == null) {
          // With no point, history and current rows are unioned and ordered by column name then
          // timestamp descending.
          previousSql  = previousSql.insert(0, " ( ")
                                   .append("UNION ")
                                   .append(currentSql)
                                   .append(" ) ORDER BY 1,2 desc ");

      }
      else
      {
        previousSql.append(" ORDER BY utc.column_name, ohh.timestamp# desc ");
      }
      list = getDatabase().read(histogramClasses, previousSql.toString());
    } 

    // Current values are used when history was not requested or is empty.
    if(!showPreviousStatistics || list.isEmpty())
    {
        list = getDatabase().read(histogramClasses, currentSql.append("ORDER BY column_name ").toString());
    }
    for (Object[] row : list) {
      String columnName = (String) row[0];
      DBColumn dbColumn = table.getDBColumn(columnName.toLowerCase());
      // Every histogram column must exist in the table model; otherwise the assertion carries the
      // table and column name.
      Assert.check(dbColumn != null ? null : "Did not find DBColumn for " + table.getName() + "." + columnName);
      OracleHistogram ohcs = new OracleHistogram(table, columnName, new DBColumn[]{dbColumn}, otcs.isIncludeActualRowCount());
      String histogramStatement = otcs.getDBStatisticsTableWrapper().getHistogramStatement(columnName);
      // A column with no gather statement gets an empty string instead of null.
      if (histogramStatement == null) {
        histogramStatement = "";
      }
      ohcs.setStatsStatement(histogramStatement);
      ohcs.setLastAnalyzed((Date) row[1]);
      ohcs.setNumBuckets((Integer) row[2]);
      ohcs.setNumNulls((Integer) row[3]);
      ohcs.setNumDistinct((Integer) row[4]);
      if (otcs.isIncludeActualRowCount()) {
        // A not-nullable column is given 0 actual nulls without a query. A nullable column costs
        // one COUNT query.
        if (dbColumn.isNullableInDatabase()) {
          StringBuilder countNullsSql = new StringBuilder();
          countNullsSql.append("SELECT COUNT(*) FROM ").append(table.getName()).append(" WHERE ")
                  .append(columnName).append(" IS NULL");
          List<Object[]> actualNullsList =
                  getDatabase().read(new JdbcType[]{NUM_NULLS_CLASS}, countNullsSql.toString());
          Object[] actualNullsRow = actualNullsList.get(0);
          ohcs.setActualNumNulls((Integer) actualNullsRow[0]);
        } else {
          ohcs.setActualNumNulls(StaticInt.get(0));
        }
        // A key SourceColumn takes the table's actual row count as its distinct count; any other
        // column runs COUNT(DISTINCT).
        if ((dbColumn instanceof SourceColumn) && (((SourceColumn) dbColumn).isKey())) {
          ohcs.setActualNumDistinct(StaticInt.get(otcs.getActualRowCount()));
        } else {
          StringBuilder countDistinctSql = new StringBuilder();
          countDistinctSql.append("SELECT COUNT(DISTINCT ").append(columnName).append(") FROM ").append(table.getName());
          if (dbColumn.isNullableInDatabase()) {
            countDistinctSql.append(" WHERE ").append(columnName).append(" IS NOT NULL");
          }
          List<Object[]> actualDistinctList =
                  getDatabase().read(new JdbcType[]{NUM_DISTINCT_CLASS}, countDistinctSql.toString());
          Object[] actualDistinctRow = actualDistinctList.get(0);
          ohcs.setActualNumDistinct((Integer) actualDistinctRow[0]);
        }
      }
      ohcs.setDensity((BigDecimal) row[5]);
      ohcs.setSampleSize((Integer) row[6]);
      ohcs.setUserStats((String) row[7]);
      ohcs.setHistogramType((String) row[8]);

      // currentSql is reused for the per-column step query, since the column query has already
      // run. The decoded value is TO_CHAR for NUMBER columns, the actual value when present, 'N/A'
      // for TIMESTAMP, and otherwise the first 30 characters of hexstr's result.
      currentSql = new StringBuilder("SELECT endpoint_number, endpoint_value, endpoint_actual_value, ")
              .append("case WHEN (data_type like 'NUMBER%') THEN TO_CHAR(endpoint_value) ")
              .append("     WHEN (endpoint_actual_value IS NOT NULL) THEN endpoint_actual_value ")
              .append("     WHEN (data_type like 'TIMESTAMP%') THEN 'N/A' ELSE ")
              .append("       SUBSTR( hexstr( endpoint_value ), 1, 30 ) END decoded_endpoint_value ")
              .append("FROM user_tab_histograms h, user_tab_columns c ")
              .append("WHERE h.table_name = c.table_name AND h.table_name = '").append(table.getName().toUpperCase()).append("' ")
              .append("AND h.column_name = c.column_name AND h.column_name = '").append(dbColumn.getName().toUpperCase()+"' ");

     previousSql = new StringBuilder();
     List<Object[]> steps = new ArrayList<Object[]>();
     if(showPreviousStatistics) 
     {
        // Historical steps come from the histogram history with the same decoding rules, matched
        // by column name and internal column number.
        previousSql.append("SELECT    ohh.bucket, ohh.endpoint, ohh.epvalue,")
                   .append("case WHEN (utc.data_type like 'NUMBER%') THEN TO_CHAR(ohh.endpoint) ")
                   .append("     WHEN (ohh.epvalue IS NOT NULL) THEN ohh.epvalue ")
                   .append("     WHEN (utc.data_type like 'TIMESTAMP%') THEN 'N/A' ELSE ")
                   .append("     SUBSTR( hexstr( ohh.endpoint ), 1, 30 ) END decoded_endpoint_value ")
                   .append(" FROM sys.wri$_optstat_histgrm_history ohh, user_objects uo, user_tab_columns utc ")
                   .append(" WHERE  utc.table_name = '"+table.getName().toUpperCase()+"' ")
                   .append("     AND ohh.obj# = uo.object_id ")
                   .append("     AND uo.object_name = utc.table_name ")
                   .append("      AND ohh.savtime is not null ")
                   .append("     AND utc.column_id = ohh.intcol# ")
                   .append("     AND utc.column_name = '" + dbColumn.getName().toUpperCase() + "' ");
      if(previousStatisticsPointInTime != null)
      {
         SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
         String pointInTime = df.format(previousStatisticsPointInTime);
         previousSql.append("     AND ohh.savtime  = ")
                    .append(" (SELECT min(oh.savtime) FROM sys.wri$_optstat_histgrm_history oh \n ")
                    .append("     WHERE oh.obj# = uo.object_id ")
                    .append("     AND uo.object_name = utc.table_name ")
                    .append("     AND oh.intcol# = utc.column_id ")
                    .append("      AND oh.savtime is not null ")
                    .append("     AND oh.savtime > to_date('"+pointInTime+"', 'dd-mon-yyyy hh24:mi:ss')) ");
     }
     
     if(previousStatisticsPointInTime == null)
     {
       // Unioned history and current steps are ordered by their first column, the endpoint number
       // or bucket.
       previousSql = previousSql.insert(0, " ( ")
                              .append(" UNION ")
                              .append(currentSql)
                              .append(" ) ORDER BY 1 ");
     }
     else
     {
       previousSql.append(" ORDER BY ohh.bucket ");
     }
     steps = getDatabase().read(stepClasses, previousSql.toString());
    } 

    // Current steps are used when history was not requested or returned none.
    if(!showPreviousStatistics || steps.isEmpty())
    {
        steps = getDatabase().read(stepClasses, currentSql.append(" ORDER BY endpoint_number").toString());
    }

     for (Object[] stepRow : steps) {
        Integer endpointNumber = (Integer) stepRow[0];
        // The endpoint value is read as VARCHAR and turned into text with toString.
        String endpointValue = stepRow[1].toString();
        String endpointActualValue = (String) stepRow[2];
        String decodedEndpointValue = (String) stepRow[3];
        OracleStepStatistics oscs = new OracleStepStatistics(endpointNumber, endpointValue,
                endpointActualValue, decodedEndpointValue);
        ohcs.addStep(oscs);
      }
      // The histogram is added after all of its steps are attached.
      otcs.addHistogram(ohcs);
     }
  
  }

  /**
   * Holds one histogram endpoint; the attribute names and values line up by position.
   */
  private class OracleStepStatistics implements StepStatistics {
    private Integer _endpointNumber;
    private String _endpointValue;
    private String _endpointActualValue;
    private String _decodedEndpointValue;

    private String[] _attributeNames = {"ENDPOINT NUMBER", "ENDPOINT VALUE", "ENDPOINT ACTUAL VALUE", "DECODED ENDPOINT VALUE"};

    public OracleStepStatistics(Integer endpointNumber, String endpointValue, String endpointActualValue, String decodedEndpointValue) {
      _endpointNumber = endpointNumber;
      _endpointValue = endpointValue;
      _endpointActualValue = endpointActualValue;
      _decodedEndpointValue = decodedEndpointValue;
    }

    public String[] getAttributeNames() {
      return _attributeNames;
    }

    public String[] getAttributeValues() {
      String[] attrValues = new String[4];
      // A null field is shown as the text "NULL".
      attrValues[0] = ((_endpointNumber == null) ? "NULL" : _endpointNumber.toString());
      attrValues[1] = ((_endpointValue == null) ? "NULL" : _endpointValue);
      attrValues[2] = ((_endpointActualValue == null) ? "NULL" : _endpointActualValue);
      attrValues[3] = ((_decodedEndpointValue == null) ? "NULL" : _decodedEndpointValue);
      return attrValues;
    }
  }

  /**
   * Holds one table's statistics, its index and histogram statistics, and any older snapshots,
   * which are kept in _tables.
   */
  private class OracleTableStatistics implements TableStatistics
  {
    private AbstractTable _table;
    private boolean _showPreviousStatistics;
    private Date _previousStatisticsPointInTime;
    /**
     * Extra snapshots, filled only by the querying constructor when history returns more than one
     * row.
     */
    List<OracleTableStatistics> _tables = new ArrayList<OracleTableStatistics>();
    List<OracleIndexStatistics> _indexes = new ArrayList<OracleIndexStatistics>();
    List<OracleHistogram> _histograms = new ArrayList<OracleHistogram>();

    private int _rowCount;
    /**
     * The counts start at zero, so they stay zero when user_tab_modifications has no row for the
     * table.
     */
    private BigDecimal _insertCount = new BigDecimal(0);
    private BigDecimal _updateCount = new BigDecimal(0);
    private BigDecimal _deletesCount = new BigDecimal(0);
    private BigDecimal _avgCachedBlocks = new BigDecimal(0);
    private BigDecimal _avgHitRatio = new BigDecimal(0);
    private String _statTypeLocked = "";
    private String _staleStats = "";

    private BigDecimal _numRows;
    private BigDecimal _blocks;
    private BigDecimal _sampleSize;
    private Date _lastAnalyzed;

    DBStatisticsTableWrapper _dbStatisticsTableWrapper;

    private boolean _includeActualRowCount;

    private String[] _attributeValues;
    /**
     * A single name whose position matches the single value built by getAttributeValues.
     */
    private String[] _attributeNamesWithRowCount = {"LAST ANALYZED"};

    public OracleTableStatistics(AbstractTable table,
                                 boolean includeActualRowCount,
                                 boolean showPreviousStatistics,
                                 Date previousStatisticsPointInTime,
                                 BigDecimal numRows,
                                 BigDecimal blocks, 
                                 BigDecimal sampleSize,
                                 Date lastAnalyzed,
                                 BigDecimal avgCachedBlocks, 
                                 BigDecimal avgHitRatio,
                                 String statTypeLocked,
                                 String staleStats,
                                 BigDecimal insertCount,
                                 BigDecimal updateCount,
                                 BigDecimal deletesCount)
    {
      // Used for extra snapshots. It runs no queries, and its statistics wrapper stays null.
      _table = table;
      _includeActualRowCount = includeActualRowCount;
      // The actual row count is read only when requested; otherwise it stays 0.
      if (includeActualRowCount) _rowCount = _table.getRowCount();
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
      _insertCount = insertCount; 
      _updateCount = updateCount;
      _deletesCount = deletesCount;
    }

    public OracleTableStatistics(AbstractTable table,
                                 boolean includeActualRowCount,
                                 boolean showPreviousStatistics,
                                 Date previousStatisticsPointInTime)
    {
      // Runs the modification, wrapper and table statistics queries at construction time.
      _table = table;
      _includeActualRowCount = includeActualRowCount;
      if (includeActualRowCount) _rowCount = _table.getRowCount();
      _showPreviousStatistics = showPreviousStatistics;
      _previousStatisticsPointInTime = previousStatisticsPointInTime;

      //Read Num of Inserts, Updates and Deletes from the database
      List<Object[]> rows = getDatabase().read(new JdbcType[] {JdbcType.DECIMAL,JdbcType.DECIMAL,JdbcType.DECIMAL}, 
                                               "SELECT inserts, updates, deletes " + 
                                               "from user_tab_modifications where table_name = '" + _table.getName().toUpperCase() + "'");
      
      // Only the first modification row is used.
      if (rows.size() > 0)
      {
        Object[] oneRow = rows.get(0);
        _insertCount = (BigDecimal) oneRow[0];
        _updateCount = (BigDecimal) oneRow[1];
        _deletesCount = (BigDecimal) oneRow[2];
      }

      // The wrapper supplies the gather statements read later by the index and histogram code.
      _dbStatisticsTableWrapper = getDatabase().getDBStatisticsSupport().getUpdateTableStatisticsData(table);

      // Eight types in the column order of both table queries.
      JdbcType[] columns = new JdbcType[] {JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.TIMESTAMP, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.VARCHAR, JdbcType.VARCHAR};
      StringBuffer previousSql = new StringBuffer();
      StringBuffer currentSql = new StringBuffer("SELECT ut.num_rows, ut.blocks, ut.sample_size, ut.last_analyzed, uts.AVG_CACHED_BLOCKS, uts.AVG_CACHE_HIT_RATIO, uts.STATTYPE_LOCKED, uts.STALE_STATS  " +
                                                 "FROM user_tables ut, user_tab_statistics uts WHERE ut.table_name = uts.table_name and ut.table_name = '" + _table.getName().toUpperCase() + "'");
      if(_showPreviousStatistics)
      {
        // History fills the lock and stale columns with '' and 'NO', since the table history has
        // neither.
        previousSql.append("SELECT oth.rowcnt, oth.blkcnt,oth.samplesize,oth.analyzetime,cachedblk,cachehit,'','NO' ")
                   .append(" FROM sys.wri$_optstat_tab_history oth,user_objects uo ")
                   .append(" WHERE  oth.obj# = uo.object_id ")
                   .append(" AND  oth.savtime is not null ")
                   .append(" AND  oth.analyzetime is not null ")  
                   .append(" AND uo.object_name = '" + _table.getName().toUpperCase()+"'");
        if(_previousStatisticsPointInTime != null)
        {
           SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
           String pointInTime = df.format(_previousStatisticsPointInTime);
          // Keeps the snapshot with the earliest save time after the point.
          previousSql.append(" and oth.savtime = ")                 
                     .append("  (SELECT min(ot.savtime) FROM   sys.wri$_optstat_tab_history ot ")
                     .append("   WHERE  ot.obj# = uo.object_id ")
                     .append("   AND  ot.savtime is not null ")
                     .append("   AND  ot.analyzetime is not null ")
                     .append("   AND uo.object_name = '" + _table.getName().toUpperCase()+"'")
                     .append("   AND ot.savtime > to_date('"+ pointInTime+"', 'dd mon yyyy hh24:mi:ss')")
                  .append("  )");
       }

       if(previousStatisticsPointInTime == null)
       {
          // Unioned with current values and ordered by column 4, last analyzed, descending, so the
          // newest row comes first.
          previousSql  = previousSql.insert(0, " ( ")
                                    .append(" UNION ")
                                    .append(currentSql)
                                  .append(" ) ORDER BY 4 desc");

       }
       else 
       {
         previousSql.append(" ORDER BY oth.analyzetime desc ");
       }
       rows = getDatabase().read(columns, previousSql.toString());
      }
      // Current values are used when history was not requested or is empty.
      if(!_showPreviousStatistics || rows.isEmpty())
      {
         rows = getDatabase().read(columns, currentSql.append(" order by ut.last_analyzed desc ").toString());
      }
      // The first row, the newest, supplies this object's values, so at least one row is required.
      Object[] row = rows.get(0);

      _numRows = (BigDecimal) row[0];
      _blocks = (BigDecimal) row[1];
      _sampleSize = (BigDecimal) row[2];
      _lastAnalyzed = (Date) row[3];
      _avgCachedBlocks = (BigDecimal) row[4]; 
      _avgHitRatio = (BigDecimal) row[5];
      _statTypeLocked = (String) row[6];
      _staleStats =  (String) row[7];

      // Each later row becomes an extra snapshot with actual row counts off and zero modification
      // counts.
      if(rows.size() > 1)
      {
         for(int i=1; i<rows.size();i++)
         {
            row = rows.get(i);  
            OracleTableStatistics ots = new OracleTableStatistics(_table,
                                                                  false,
                                                                  _showPreviousStatistics,
                                                                  _previousStatisticsPointInTime,
                                                                  (BigDecimal) row[0],
                                                                  (BigDecimal) row[1],
                                                                  (BigDecimal) row[2],
                                                                  (Date) row[3],  
                                                                  (BigDecimal) row[4],
                                                                  (BigDecimal) row[5],
                                                                  (String) row[6],
                                                                  (String) row[7],  
                                                                  new BigDecimal(0),
                                                                  new BigDecimal(0),
                                                                  new BigDecimal(0));
           _tables.add(ots); 
       }
   }
    }

    public boolean isIncludeActualRowCount()
    {
      return _includeActualRowCount;
    }

    public DBStatisticsTableWrapper getDBStatisticsTableWrapper()
    {
      return _dbStatisticsTableWrapper;
    }

    public WebDBTable getTable()
    {
      return _table;
    }

    public int getActualRowCount()
    {
      return _rowCount;
    }

    public void setRowCountFromDatabase(BigDecimal numRows)
    {
      _numRows = numRows;
    }

    public void setBlocks(BigDecimal blocks)
    {
      _blocks = blocks;
    }

    public void setSampleSize(BigDecimal sampleSize)
    {
      _sampleSize = sampleSize;
    }

    public void setLastAnalyzed(Date lastAnalyzed)
    {
      _lastAnalyzed = lastAnalyzed;
    }

    public Date getLastAnalyzed()
    {
      return _lastAnalyzed;
    }

    public void setAvgCachedBlocks(BigDecimal avgCachedBlocks)
    {
      _avgCachedBlocks = avgCachedBlocks;
    }

    public void setAvgHitRatio(BigDecimal avgHitRatio)
    {
      _avgHitRatio = avgHitRatio;
    }

    public void setStatTypeLocked(String statTypeLocked)
    {
      _statTypeLocked = statTypeLocked;
    }

    public void setStaleStats(String staleStats)
    {
      _staleStats = staleStats;
    }


    public int getRowCountFromDatabase()
    {
      // A null row count reads as 0.
      return (_numRows == null) ? 0 : _numRows.intValue();
    }

    public int getInsertCount()
    {
      return (_insertCount == null) ? 0 : _insertCount.intValue();
    }

    public int getUpdatesCount()
    {
      return (_updateCount == null) ? 0 : _updateCount.intValue();
    }
 
    public int getDeletesCount()
    {
      return (_deletesCount == null) ? 0 : _deletesCount.intValue();
    }

    public int getAvgCachedBlocks()
    {
      return (_avgCachedBlocks == null) ? 0 : _avgCachedBlocks.intValue();
    }

    public int getAvgHitRatio()
    {
      return (_avgHitRatio == null) ? 0 : _avgHitRatio.intValue();
    }

    public String getStatTypeLocked()
    {
      return (_statTypeLocked);
    }

    public String getStale_Stats()
    {
      return (_staleStats);
    }

    public int getRowModificationCount()
    {
      // Null counts add 0. Example: 10 inserts, 5 updates and 2 deletes give 17.
      return ((_insertCount == null) ? 0 : _insertCount.intValue()) +
             ((_updateCount == null) ? 0 : _updateCount.intValue()) +
             ((_deletesCount == null) ? 0 : _deletesCount.intValue());
    }

    public List<String> getSpecificCellNames()
    {
       // Eleven names that must stay in the same order as the values in getSpecificCellContents.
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

    public String[] getSpecificCellContents()
    {
      // Values in the same order as getSpecificCellNames. The two string fields are passed through
      // as they are.
      String[] specificCellValues = new String[] { getStringValue(_numRows),
                                                   getStringValue(_lastAnalyzed),
                                                   getStringValue(_insertCount),
                                                   getStringValue(_updateCount),
                                                   getStringValue(_deletesCount),
                                                   getStringValue(_avgCachedBlocks),
                                                   getStringValue(_avgHitRatio),
                                                    _statTypeLocked,
                                                    _staleStats,
                                                    getStringValue(_blocks),
                                                    getStringValue(_sampleSize)
                                                 };
      return specificCellValues;
    }

    private String getStringValue(Object object)  
    {
      // Null stays null here, unlike getAttributeValues, which shows it as "NULL".
      return object != null ? object.toString() : null;
    }

    protected void addIndex(OracleIndexStatistics indexStatistics)
    {
      _indexes.add(indexStatistics);
    }

    protected void addHistogram(OracleHistogram ohcs)
    {
      _histograms.add(ohcs);
    }


    public TableStatistics[] getAdditionalTableStatistics()
    {
       return _tables.toArray(new OracleTableStatistics[_tables.size()]);
    }

    public IndexStatistics[] getOrderedIndexStatistics()
    {
      // Sorts the stored list in place by name before copying it.
      Collections.sort(_indexes, new NameableComparator());
      return _indexes.toArray(new OracleIndexStatistics[_indexes.size()]);
    }

    public int getNumIndexStatistics()
    {
      return _indexes.size();
    }

    public IndexStatistics[] getOutOfDateIndexStatistics()
    {
      List<OracleIndexStatistics> icss = new ArrayList<OracleIndexStatistics>();
      Iterator indexIterator = _indexes.iterator();
      while (indexIterator.hasNext())
      {
        Object indexObject = (OracleIndexStatistics) indexIterator.next();
        OracleIndexStatistics index = (OracleIndexStatistics) indexObject;
        // An index is out of date when it has been analysed and its estimated distinct count
        // differs from the actual one. Both counts must be set.
        if (index.hasBeenAnalyzed() && (index.getNumDistinct().intValue() != index.getActualNumDistinct().intValue()))
        {
          icss.add(index);
        }
      }
      return icss.toArray(new OracleIndexStatistics[icss.size()]);
    }

    public Histogram[] getOrderedHistograms()
    {
      Collections.sort(_histograms, new NameableComparator());
      return _histograms.toArray(new OracleHistogram[_histograms.size()]);
    }

    public int getNumHistograms()
    {
      return _histograms.size();
    }

    public Histogram[] getOutOfDateHistograms()
    {
      List<OracleHistogram> hcss = new ArrayList<OracleHistogram>();
      Iterator histogramIterator = _histograms.iterator();
      while (histogramIterator.hasNext())
      {
        Object histogramObject = (OracleHistogram) histogramIterator.next();
        OracleHistogram histogram = (OracleHistogram) histogramObject;
        // Histograms also count as out of date when estimated and actual null counts differ.
        if (histogram.hasBeenAnalyzed() && ((histogram.getNumDistinct().intValue() != histogram.getActualNumDistinct().intValue()) ||
                (histogram.getNumNulls().intValue() != histogram.getActualNumNulls().intValue())))
        {
          hcss.add(histogram);
        }
      }
        return hcss.toArray(new Histogram[hcss.size()]);
    }

    public String[] getAttributeValues()
    {
      // Values are built on the first call and cached, so later setter calls are not reflected.
      if (_attributeValues == null)
      {
        Object[] attributeValues = new Object[] {_lastAnalyzed};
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

    public String[] getAttributeNames()
    {
      return _attributeNamesWithRowCount;
    }
  }

  /**
   * One index's statistics. The key columns and uniqueness come from the IndexKey, and the figures
   * from the statistics row.
   */
  private class OracleIndexStatistics extends OracleStatisticsBase implements IndexStatistics
  {
    private boolean _unique;
    private List<String> _keyColumnNames;
    private List<RawColumnBasedIndexRow> _keyColumns;
    private Integer _numRows;
    private Integer _bLevel;
    private BigDecimal _clusteringFactor;
    private Integer _leafBlocks;
    private BigDecimal _avgLeafBlocksPerKey;
    private BigDecimal _avgDataBlocksPerKey;
    private Integer _sampleSize;
    private String _userStats;
    private Integer _degree;
    private String _description;

    private String[] _attributeValues;
    /**
     * Both name arrays line up with the value arrays in getAttributeValues. The with-row-count
     * form adds ACTUAL DISTINCT KEYS as its fourth entry.
     */
    private String[] _attributeNamesWithRowCount = new String[] {"LAST ANALYZED", "NUM ROWS", "DISTINCT KEYS", "ACTUAL DISTINCT KEYS", "BLEVEL", "CLUSTERING FACTOR", "LEAF BLOCKS", "AVG LEAF BLOCKS PER KEY", "AVG DATA BLOCKS PER KEY", "SAMPLE SIZE", "USER STATS", "DEGREE", "DBMS_STATS.GATHER_INDEX_STATS", "DESCRIPTION"};
    private String[] _attributeNamesWithoutRowCount = new String[] {"LAST ANALYZED", "NUM ROWS", "DISTINCT KEYS", "BLEVEL", "CLUSTERING FACTOR", "LEAF BLOCKS", "AVG LEAF BLOCKS PER KEY", "AVG DATA BLOCKS PER KEY", "SAMPLE SIZE", "USER STATS", "DEGREE", "DBMS_STATS.GATHER_INDEX_STATS", "DESCRIPTION"};

    public OracleIndexStatistics(AbstractTable table, String name, Map<String, IndexKey> indexKeysByName, boolean includeActualRowCount)
    {
      super(table, name, includeActualRowCount);

      // The name must be in indexKeysByName, or the lookup yields null and the constructor fails.
      IndexKey indexKey = indexKeysByName.get(name);
      _unique = indexKey.isUnique();
      _keyColumns = indexKey.getKeyColumns();
      _keyColumnNames = new ArrayList<String>(_keyColumns.size());
      for (RawColumnBasedIndexRow rcb : _keyColumns)
      {
        _keyColumnNames.add(rcb.getColumnName());
      }
    }

    public boolean isUnique()
    {
      return _unique;
    }

    public List<String> getKeyColumnNames()
    {
      return _keyColumnNames;
    }

    public List<String> getKeyColumnNamesWithSortDir()
    {
      // Example: key columns A ascending and B descending give ["A", "B DESC"].
      List<String> auto_keyColumnNames = new ArrayList<String>(_keyColumns.size());
      for(RawColumnBasedIndexRow rcb : _keyColumns)
      {
        if(!rcb.isAscending())
        {
          auto_keyColumnNames.add(rcb.getColumnName() + " DESC");
        }
        else
        {
          auto_keyColumnNames.add(rcb.getColumnName());
        }
      }
      return auto_keyColumnNames;
    }

    public String getAttributeValue(String attrName)
    {
      // Finds the position of the name, ignoring case, and returns the matching value, or "NULL"
      // if the name is unknown.
      String attrValue = "NULL";

      String[] attributeValues = getAttributeValues();
      String[] attributeNames = getAttributeNames();

      for(int ctr = 0; ctr < attributeNames.length; ctr++)
      {
          if(attributeNames[ctr].equalsIgnoreCase(attrName))
          {
              attrValue = attributeValues[ctr];
              break;
          }
      }

      return attrValue;
    }

    public String[] getAttributeValues()
    {
      // Built on the first call and cached, so values set afterwards do not show.
      if (_attributeValues == null)
      {
        Object[] attributeValues = ((isIncludeActualRowCount()) ?                                     
                                      new Object[] {_lastAnalyzed, _numRows, _numDistinct, _actualNumDistinct, _bLevel, _clusteringFactor, _leafBlocks, 
                                                    _avgLeafBlocksPerKey, _avgDataBlocksPerKey, _sampleSize, _userStats,
                                                    _degree, _statsStatement, _description} :
                                      new Object[] {_lastAnalyzed, _numRows, _numDistinct, _bLevel, _clusteringFactor, _leafBlocks, 
                                                                        _avgLeafBlocksPerKey, _avgDataBlocksPerKey, _sampleSize, _userStats,
                                                    _degree, _statsStatement, _description});
                                                   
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

    public WebDBTable getTable()
    {
      return super.getTable();
    }

    public String getName()
    {
      return super.getName();
    }

    public String[] getAttributeNames()
    {
      return ((isIncludeActualRowCount()) ? _attributeNamesWithRowCount : _attributeNamesWithoutRowCount);
    }

    public Integer getNumRows()
    {
      return _numRows;
    }

    public void setNumRows(Integer numRows)
    {
      _numRows = numRows;
    }

    public Integer getBLevel()
    {
      return _bLevel;
    }

    public void setBLevel(Integer bLevel)
    {
      _bLevel = bLevel;
    }

    public BigDecimal getClusteringFactor()
    {
      return _clusteringFactor;
    }

    public void setClusteringFactor(BigDecimal clusteringFactor)
    {
      _clusteringFactor = clusteringFactor;
    }

    public Integer getLeafBlocks()
    {
      return _leafBlocks;
    }

    public void setLeafBlocks(Integer leafBlocks)
    {
      _leafBlocks = leafBlocks;
    }

    public BigDecimal getAvgLeafBlocksPerKey()
    {
      return _avgLeafBlocksPerKey;
    }

    public void setAvgLeafBlocksPerKey(BigDecimal avgLeafBlocksPerKey)
    {
      _avgLeafBlocksPerKey = avgLeafBlocksPerKey;
    }

    public BigDecimal getAvgDataBlocksPerKey()
    {
      return _avgDataBlocksPerKey;
    }

    public void setAvgDataBlocksPerKey(BigDecimal avgDataBlocksPerKey)
    {
      _avgDataBlocksPerKey = avgDataBlocksPerKey;
    }

    public Integer getSampleSize()
    {
      return _sampleSize;
    }

    public void setSampleSize(Integer sampleSize)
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

    public Integer getDegree() {
      return _degree;
    }

    public void setDegree(Integer degree) {
      _degree = degree;
    }

    public String getDescription()
    {
      return _description;
    }

    public void setDescription(String description)
    {
      _description = description;
    }

    public StatisticsComparator getOutOfDateIndexComparator()
    {
      // Returns a new index comparator on every call, the same kind as
      // getOutOfDateIndexComparator.
      return new OracleIndexCatalogStatisticsOutOfDateComparator();
    }
  }

  private class OracleIndexCatalogStatisticsOutOfDateComparator extends OracleCatalogStatisticsOutOfDateComparator
  {
    public int compare(Object o1, Object o2)
    {
      // Both objects must be index statistics before the shared ordering runs.
      Assert.check((o1 instanceof OracleIndexStatistics) && (o2 instanceof OracleIndexStatistics) ? null :
              "Unexpected object(s) o1: " + o1.getClass().getName() + ", o2: " + o2.getClass().getName());

      return super.compare(o1, o2);
    }

    public String getDescription()
    {
      // Text shown to users describing how this comparator orders index statistics.
      return "The statistics for an index are considered potentially out of date if the estimated number of " +
              "distinct values does not match the actual number of distinct values or the estimated number " +
              "of null values does not match the actual number of null values. " +
              "However, it is not uncommon for the estimates to differ from the actual numbers " +
              "without there being a problem.  At this point, human analysis is required to determine if the " +
              "statistics are in fact out of date.  The statistics are ordered by group (1 - " +
              "The estimated number of distinct values != the actual number of distinct values and " +
              "one of those values is 0., 2 - " +
              "The estimated number of distinct values = the actual number of distinct values and one " +
              "of those values is not 0.) The first group of statistics is ordered in descending order by " +
              "max(estimated number of distinct values, actual number of distinct values). The second " +
              "group of statistics is ordered in descending order by " +
              "abs((estimate - actual)/estimate)." +
              "The 'DBMS_STATS.GATHER_INDEX_STATS' column contains the command " +
              "for updating these statistics, using the current values of the parameters.";
              
    }
  }

  private class OracleHistogramCatalogStatisticsOutOfDateComparator extends OracleCatalogStatisticsOutOfDateComparator
  {
    public int compare(Object o1, Object o2)
    {
      // Both objects must be histograms before the shared ordering runs.
      Assert.check((o1 instanceof OracleHistogram) && (o2 instanceof OracleHistogram) ? null :
              "Unexpected object(s) o1: " + o1.getClass().getName() + ", o2: " + o2.getClass().getName());

      return super.compare(o1, o2);
    }

    public String getDescription()
    {
      // Text shown to users describing how this comparator orders histogram statistics.
      return "The statistics for a histogram are considered potentially out of date if the estimated number of " +
              "distinct values does not match the actual number of distinct values. " +
              "However, it is not uncommon for the estimates to differ from the actual numbers " +
              "without there being a problem.  At this point, human analysis is required to determine if the " +
              "statistics are in fact out of date.  The statistics are ordered by group (1 - " +
              "The estimated number of distinct values != the actual number of distinct values and " +
              "one of those values is 0., 2 - " +
              "The estimated number of distinct values = the actual number of distinct values and one " +
              "of those values is not 0.) The first group of statistics is ordered in descending order by " +
              "max(estimated number of distinct values, actual number of distinct values). The second " +
              "group of statistics is ordered in descending order by " +
              "abs((estimate - actual)/estimate)." +
              "The 'DBMS_STATS.GATHER_TABLE_STATS' column contains the command " +
              "for updating these statistics, using the current values of the parameters.";
    }
  }

  /**
   * Orders statistics with the largest gaps between estimates and actual values first.
   */
  private abstract class OracleCatalogStatisticsOutOfDateComparator implements StatisticsComparator
  {
    public int compare(Object o1, Object o2)
    {
      OracleStatisticsBase oics1 = (OracleStatisticsBase) o1;
      OracleStatisticsBase oics2 = (OracleStatisticsBase) o2;
      int numDistinct1 = oics1.getNumDistinct();
      int numDistinct2 = oics2.getNumDistinct();
      int numActualDistinct1 = oics1.getActualNumDistinct();
      int numActualDistinct2 = oics2.getActualNumDistinct();
      int retcode;
      // An object is in the ratio group when both its estimate and its actual count are nonzero.
      // If either object is in that group, the ratio branch decides.
      if ((numDistinct1 != 0) && (numActualDistinct1 != 0) ||
              (numDistinct2 != 0) && (numActualDistinct2 != 0))
      {
        if ((numDistinct1 != 0) && (numActualDistinct1 != 0))
        {
          if ((numDistinct2 != 0) && (numActualDistinct2 != 0))
          {
            // Example: estimate 100 and actual 150 give 0.5, while estimate 200 and actual 220
            // give 0.1, so the first sorts earlier.
            Double ratio1 = Math.abs((double) (numActualDistinct1 - numDistinct1) / numDistinct1);
            Double ratio2 = Math.abs((double) (numActualDistinct2 - numDistinct2) / numDistinct2);
            retcode = ratio1.compareTo(ratio2);
          }
          else
          {
            // When only o1 is in the ratio group, o1 sorts after o2, so objects with a zero value
            // come first.
            retcode = -1;
          }
        }
        else
        {
          retcode = 1;
        }
      }
      else
      {
        // With a zero on either side, the absolute difference equals the larger count. Example: 0
        // versus 40 gives 40, which sorts before 0 versus 10.
        Integer diff1 = StaticInt.get(Math.abs(numActualDistinct1 - numDistinct1));
        Integer diff2 = StaticInt.get(Math.abs(numActualDistinct2 - numDistinct2));
        retcode = diff1.compareTo(diff2);      
      }
      // Negating the result turns both orderings into descending order.
      return -retcode;
    }
  }


  /**
   * Histogram statistics for one column, plus its endpoint steps.
   */
  private class OracleHistogram extends OracleStatisticsBase implements Histogram
  {
    private DBColumn[] _columns;
    private Integer _numBuckets;
    private Integer _numNulls;
    private Integer _actualNumNulls;
    private BigDecimal _density;
    private Integer _sampleSize;
    private String _userStats;
    private String _histogramType;
    private List<OracleStepStatistics> _steps = new ArrayList<OracleStepStatistics>();

    /**
     * The names line up with getAttributeValues. The actual-count form adds the actual nulls and
     * actual distinct entries.
     */
    private String[] _attributeNamesWithActualRowCount = {"LAST ANALYZED", "NUM BUCKETS", "NUM NULLS", "ACTUAL NUM NULLS",
                                                         "NUM DISTINCT", "ACTUAL NUM DISTINCT", "DENSITY", "SAMPLE SIZE",
                                                         "USER STATS", "HISTOGRAM TYPE", "DBMS_STATS.GATHER_TABLE_STATS"};

    private String[] _attributeNamesWithoutActualRowCount = {"LAST ANALYZED", "NUM BUCKETS", "NUM NULLS", "NUM DISTINCT",
                                                             "DENSITY", "SAMPLE SIZE", "USER STATS", "HISTOGRAM TYPE",
                                                             "DBMS_STATS.GATHER_TABLE_STATS"};

      public OracleHistogram(AbstractTable table, String name, DBColumn[] columns, boolean includeActualRowCounts)
    {
      super(table, name, includeActualRowCounts);
      _columns = columns;
    }

    public String[] getAttributeValues()
    {
      Object[] attributeValues;

      // Rebuilt on every call, unlike the index statistics, so setter changes always show.
      if (isIncludeActualRowCount())
      {
        attributeValues = new Object[] {_lastAnalyzed, _numBuckets, _numNulls, _actualNumNulls, _numDistinct,
                                               _actualNumDistinct, _density, _sampleSize, _userStats, _histogramType,
                                               _statsStatement};
      }
      else
      {
        attributeValues = new Object[] {_lastAnalyzed, _numBuckets, _numNulls, _numDistinct,
                                               _density, _sampleSize, _userStats, _histogramType,
                                               _statsStatement};
      }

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

    public StepStatistics[] getDensityStatistics()
    {
      // Returns no density steps; only endpoint steps are kept.
      return new StepStatistics[0];
    }

    public StepStatistics[] getStepStatistics()
    {
      // Returns the steps in the order they were added, which is endpoint order.
      return _steps.toArray(new StepStatistics[_steps.size()]);
    }

    public String[] getAttributeNames()
    {
      return ((isIncludeActualRowCount()) ? _attributeNamesWithActualRowCount : _attributeNamesWithoutActualRowCount);
    }

    public WebDBColumn[] getDBColumns()
    {
      return _columns;
    }

    public DBColumn[] getColumns()
    {
      return _columns;
    }

    public void setColumns(DBColumn[] columns)
    {
      _columns = columns;
    }

    public Integer getNumBuckets()
    {
      return _numBuckets;
    }

    public void setNumBuckets(Integer numBuckets)
    {
      _numBuckets = numBuckets;
    }

    public Integer getNumNulls()
    {
      return _numNulls;
    }

    public void setNumNulls(Integer numNulls)
    {
      _numNulls = numNulls;
    }

    public Integer getActualNumNulls()
    {
      return _actualNumNulls;
    }

    public void setActualNumNulls(Integer actualNumNulls)
    {
      _actualNumNulls = actualNumNulls;
    }

    public BigDecimal getDensity()
    {
      return _density;
    }

    public void setDensity(BigDecimal density)
    {
      _density = density;
    }

    public Integer getSampleSize()
    {
      return _sampleSize;
    }

    public void setSampleSize(Integer sampleSize)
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

    public String getHistogramType()
    {
      return _histogramType;
    }

    public void setHistogramType(String histogramType)
    {
      _histogramType = histogramType;
    }

    public WebDBTable getTable()
    {
      return super.getTable();
    }

    public String getName()
    {
      return super.getName();
    }
  }

  /**
   * Shared name, table and core counts for index and histogram statistics.
   */
  private abstract class OracleStatisticsBase implements Nameable
  {
    private AbstractTable _table;
    private String _name;

    protected Date _lastAnalyzed;
    
    protected Integer _numDistinct;
    protected Integer _actualNumDistinct;
    protected String _statsStatement;
    protected boolean _includeActualRowCount;

    public OracleStatisticsBase(AbstractTable table, String name, boolean includeActualRowCount)
    {
      _table = table;
      _name = name;
      _includeActualRowCount = includeActualRowCount;
    }

    public WebDBTable getTable()
    {
      return _table;
    }

    public String getName()
    {
      return _name;
    }

    public boolean isIncludeActualRowCount()
    {
      return _includeActualRowCount;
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
      // A null last-analyzed date means no analysis, and the out-of-date checks skip such objects.
      return (_lastAnalyzed != null);
    }

    public Integer getNumDistinct()
    {
      return _numDistinct;
    }

    public void setNumDistinct(Integer numDistinct)
    {
      _numDistinct = numDistinct;
    }

    public Integer getActualNumDistinct()
    {
      return _actualNumDistinct;
    }

    public void setActualNumDistinct(Integer actualNumDistinct)
    {
      _actualNumDistinct = actualNumDistinct;
    }

    public Date getLastAnalyzed()
    {
      return _lastAnalyzed;
    }

    public void setLastAnalyzed(Date lastAnalyzed)
    {
      _lastAnalyzed = lastAnalyzed;
    }

    public String getStatsStatement()
    {
      return _statsStatement;
    }

    public void setStatsStatement(String statsStatement)
    {
      _statsStatement = statsStatement;
    }

  }

  public DBMSCounters getDBMSCounters(boolean inMemory)
  {
    // Counters are filled only for in-memory requests; otherwise an empty counter object is
    // returned.
    OracleDBMSCounters counters = new OracleDBMSCounters();

    if (inMemory)
    {
      getInMemoryDBMSCounters(counters);
    }
    return counters;
  }   

  private void getInMemoryDBMSCounters(OracleDBMSCounters counters)
  {
    // Joins the event histogram to event names to add each event's wait class.
    String query = "SELECT h.event, h.wait_time_milli, h.wait_count, n.wait_class FROM v$event_histogram h, v$event_name n where h.event = n.name";

    JdbcType[] classes = new JdbcType[] {JdbcType.VARCHAR, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.VARCHAR};
     
    List<Object[]> results = getDatabase().read(classes, query);
    for (Object[] row : results)
    {
      String event = (String) row[0];
      BigDecimal waitTimeMilli = (BigDecimal) row[1];
      BigDecimal waitCount = (BigDecimal) row[2];
      String waitClass = (String) row[3];
      // Adds one histogram element per row, giving the event, wait class, wait time bucket and
      // count.
      counters.addEventHistogramElement(event, waitClass, waitTimeMilli, waitCount); 
    }
 
  }
}
