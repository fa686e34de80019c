/*
 * Answers SQL Server catalog questions for the generic database layer. It runs queries against
 * sys.* views, INFORMATION_SCHEMA and system procedures such as sp_pkeys, sp_fkeys and DBCC
 * SHOW_STATISTICS, and turns the rows into schema objects, maps, SQL text or booleans. Most
 * methods stand alone: each builds its SQL, binds or concatenates its inputs, and hands the
 * statement to the database accessor from DatabaseDependencies. The statistics path is the one
 * chain: getTableCatalogStatistics creates a MicrosoftTableStatistics, attaches index statistics
 * built from pre-read index rows and histogram statistics read from sys.stats, and fills each of
 * them through fillCatalogStatisticsBase. The class also supplies a table-valued function wrapping
 * sys.dm_db_index_physical_stats, with upgrade steps that drop and recreate it, and estimates row
 * sizes from column data types.
 */
package com.elnovio.pl.system.database.support;

import com.elnovio.commons.collections.NameValuePair;
import com.elnovio.commons.metadata.schema.dm2.ForceIndexNode;
import com.elnovio.commons.util.Nameable;
import com.elnovio.commons.util.NameableComparator;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.perfdownload.platform.collector.PerfDownloadHelper;
import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftDMVCollector;
import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.DBValidationCheck;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.ResultSetHandler;
import com.elnovio.pl.system.database.config.DataspaceConfig;
import com.elnovio.pl.system.database.config.MssqlDdlSettings;
import com.elnovio.pl.system.database.config.MssqlPartitionSchemeSettings;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.ColumnBasedIndexSchema;
import com.elnovio.pl.system.database.datamodel.ColumnSchema;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBProcType;
import com.elnovio.pl.system.database.datamodel.DBStoredProcedure;
import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.database.datamodel.ForeignKeyConstraintSchema;
import com.elnovio.pl.system.database.datamodel.MaterializedViewSchema;
import com.elnovio.pl.system.database.datamodel.PreparedSelectByADTValuePairListHandler;
import com.elnovio.pl.system.database.datamodel.PreparedSelectFirstRowByADTValuePairListHandler;
import com.elnovio.pl.system.database.datamodel.PrimaryKeyConstraintSchema;
import com.elnovio.pl.system.database.datamodel.RIConstraintSchema;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.datamodel.StoredProcedureSchema;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.datamodel.pagesize.DatabaseColumn;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSCounters;
import com.elnovio.pl.system.database.directaccess.DictionaryQueryBuilder;
import com.elnovio.pl.system.database.directaccess.DictionaryQueryRow;
import com.elnovio.pl.system.database.perfdownload.AppMicrosoftDMVClientCallback;
import com.elnovio.pl.system.database.perfdownload.AppPDQueryExecutor;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.database.sqlhandler.PreparedSelectStatementHandler;
import com.elnovio.pl.system.database.upgrade.step.CreateStoredProcedureStep;
import com.elnovio.pl.system.database.upgrade.step.DropStoredProcedureStep;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.Version;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;

import gw.api.database.DatabaseRow;
import gw.api.database.Histogram;
import gw.api.database.IndexStatistics;
import gw.api.database.StepStatistics;
import gw.api.database.TableStatistics;
import gw.api.database.WebDBColumn;
import gw.api.database.WebDBTable;
import gw.api.locale.DisplayKey;
import gw.datatype.GWJdbcType;
import gw.datatype.IDataType;
import gw.pl.exception.GWLifecycleException;
import gw.pl.util.Assert;
import gw.pl.util.GWRunnable;
import gw.pl.util.SQLFilterComparator;
import gw.util.CiHashMap;
import gw.util.Pair;

import java.io.Serializable;
import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * SQL Server flavor of DBCatalogSupport; it has no instance fields, so every answer is read from
 * the catalog or the configuration at call time.
 */
public class MicrosoftCatalogSupport extends DBCatalogSupport {

  /**
   * Returned by getMaxIndexNameLength as the longest index name allowed on this platform.
   */
  public static int MAX_INDEX_NAME_LENGTH = 255;

  /**
   * SQL Server spellings of the base column types; no method in this class reads them.
   */
  public static final String VARCHAR_TYPE      = "VARCHAR";
  public static final String NVARCHAR_TYPE    = "NVARCHAR";
  public static final String VARBINARY_TYPE   = "VARBINARY";
  public static final String INTEGER_TYPE     = "INT";
  public static final String BIGINT_TYPE      = "BIGINT";
  public static final String DECIMAL_TYPE     = "DECIMAL";
  public static final String BIT_TYPE = "BIT";
  public static final String DATETIME2_TYPE   = "DATETIME2";
  /**
   * Kept as text; the index query flags a spatial index by testing i.type = 4, the same value.
   */
  public static final String SPATIAL_INDEX_TYPE   = "4";
  /**
   * Key under which the partitioning-detail maps store the partition scheme name, one such entry
   * per index.
   */
  public static final String PARTITION_SCHEME   = "PARTITION SCHEME";

  // Maximum number of columns per table on SQL Server
  private static final int SQL_MAX_COLS_PER_TABLE = 1024;

  // Maximum row size in bytes on SQL Server
  private static final int SQL_MAX_ROW_SIZE = 8060;

  /**
   * Name under which the helper function is created, dropped and looked up; getAllStoredProcedures
   * filters on exactly this name.
   */
  private static final String GW_INDEX_PHYSICAL_STATS_FUNCTION_NAME = "gw_index_physical_stats";
  private static final String GW_INDEX_PHYSICAL_STATS_FUNCTION_SOURCE =
    "(\n" +
    "    @database_id INT,\n" +
    "    @object_id INT,\n" +
    "    @index_id INT,\n" +
    "    @partition_number INT,\n" +
    "    @mode VARCHAR(20))\n" +
    "RETURNS @result TABLE (\n" +
    "    database_id SMALLINT NULL, object_id INT NULL, index_id INT NULL, partition_number INT NULL,\n" +
    " index_type_desc NVARCHAR(60) NULL, alloc_unit_type_desc NVARCHAR (60) NULL, index_depth TINYINT NULL,\n" +
    " index_level TINYINT NULL, avg_fragmentation_in_percent FLOAT NULL, fragment_count BIGINT NULL,\n" +
    " avg_fragment_size_in_pages FLOAT NULL, page_count BIGINT NULL, avg_page_space_used_in_percent FLOAT NULL,\n" +
    " record_count BIGINT NULL, ghost_record_count BIGINT NULL, version_ghost_record_count BIGINT NULL,\n" +
    " min_record_size_in_bytes INT NULL, max_record_size_in_bytes INT NULL, avg_record_size_in_bytes FLOAT NULL,\n" +
    " forwarded_record_count BIGINT NULL, compressed_page_count BIGINT NULL) \n" +
    "BEGIN\n" +
    "    INSERT INTO @result " +
    "SELECT   database_id, object_id, index_id, partition_number, index_type_desc, alloc_unit_type_desc, index_depth, index_level, avg_fragmentation_in_percent, fragment_count, avg_fragment_size_in_pages, page_count, avg_page_space_used_in_percent, record_count, ghost_record_count, version_ghost_record_count, min_record_size_in_bytes, max_record_size_in_bytes, avg_record_size_in_bytes, forwarded_record_count, compressed_page_count " +
    " FROM\n" +
    "        sys.dm_db_index_physical_stats (@database_id, @object_id, @index_id, @partition_number, @mode)\n" +
    "RETURN\n" +
    "END\n"
    ;

  /**
   * Needs no setup, since all lookups reach the database through DatabaseDependencies when they
   * are called.
   */
  public MicrosoftCatalogSupport() {
  }

  /**
   * @see DBCatalogSupport#tableExists(String)
   */
  @Override
  public boolean tableExists(String tableName) {
    // The name is bound as a parameter and the COUNT row goes to foundMatch from the base class;
    // the match is on sys.tables.name alone, whatever schema the table is in.
    String sql = "SELECT COUNT(*) FROM sys.tables WHERE name = ?";
    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    pairs.add(new ADTValuePair(PLDataTypes.shorttext(), tableName));
    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(sql, pairs, 1);
    return foundMatch(pssh);
  }

  @Override
  protected String getTableSchemaSQL() {
    // One row per table: joining sys.partitions on index_id 0 or 1 (heap or clustered index) and
    // partition_number 1 keeps a single partition row. Columns are the lower-cased table name, the
    // data space of that heap or clustered index, the compression of partition 1, the object id
    // and the LOB filegroup; both subqueries find the table by name through sys.objects.
    return
    "SELECT LOWER(t.name), " +
      "      (SELECT g.name FROM sys.objects o, sys.indexes i, sys.data_spaces g " +
      "        WHERE o.object_id = i.object_id " +
      "AND i.type IN (0, 1) " +
      "AND i.data_space_id = g.data_space_id " +
      "AND o.name = t.name), " +
      "        p.data_compression_desc, " + 
      "t.object_id, " +
      "       (SELECT g.name FROM sys.objects o, sys.indexes i, sys.filegroups g " +
      "        WHERE o.object_id = i.object_id " +
      "AND i.type IN (0, 1) " +
      "AND t.lob_data_space_id = g.data_space_id " +
      "AND o.name = t.name) " +
      " FROM sys.tables t, sys.partitions p " +
      " WHERE t.object_id = p.object_id " +
      "AND p.index_id IN (0,1) " +
      "AND p.partition_number = 1" ;
  }

  @Override
  public String getTableCompression(String tableNameInDatabase) {
    // Reads the compression of the heap or clustered index; there is no partition_number filter
    // here, so for a partitioned table the first-row handler returns only one of the partition
    // values.
    final String sql = "SELECT p.data_compression_desc " +
            "  FROM sys.tables t, sys.partitions p " +
            " WHERE t.object_id = p.object_id AND p.index_id IN (0,1) " +
            "    AND t.name = ?";
    String result = DatabaseDependencies.getDatabaseAccessor()
            .selectString(new PreparedSelectFirstRowByADTValuePairListHandler(sql,
                    new ADTValuePair(PLDataTypes.varchar(50),tableNameInDatabase)));
    // The check gets null when a value came back and a message naming the SQL when none did.
    Assert.check(result != null ? null : "Expected results for " + sql);
    return result;
  }

  /**
   * @see DBCatalogSupport#supportsCalculateDatabaseRowSize()
   */
  @Override
  public boolean supportsCalculateDatabaseRowSize() {
    // Enables calculateDatabaseRowSize below for this platform.
    return true;
  }

  /**
   * Estimates the minimum and maximum row size from the column data types.
   *
   * @see DBCatalogSupport#calculateDatabaseRowSize(DatabaseRow)
   */
  @Override

  public void calculateDatabaseRowSize(DatabaseRow databaseRow) {
    // fixedWidth collects bytes every row uses; variableWidth collects the declared lengths of
    // character columns that could hold data, so the minimum row is the fixed part plus offsets
    // and the maximum adds variableWidth. Example: INT, BIGINT, DECIMAL(18), two BIT and one
    // populated VARCHAR(30) without unicode give 4+8+9=21, plus 1 for the bits, plus 1+1+2+2+1+2=9
    // overhead, so 31; the one variable column adds 2+2, giving min 35 and max 65.
    int fixedWidth = 0;
    int numVariableWidth = 0;
    int variableWidth = 0;
    int numBitColumns = 0;

    DatabaseColumn[] databaseColumns = databaseRow.getDatabaseColumns();
    for (int ii = 0; ii < databaseColumns.length; ++ii) {
      DatabaseColumn nextDatabaseColumn = databaseColumns[ii];
      IDataType adt = nextDatabaseColumn.getADT();
      GWJdbcType jdbcType = adt.asPersistentDataType().getJdbcType();
      // LOB and spatial types are tested first, so a LOB that is also character-based never
      // reaches the variable-width branch.
      if (jdbcType.isLob() || jdbcType.isSpatial()) {
        // lob and spatial columns count 16 bytes toward the row
        fixedWidth += 16;
      } else if (adt.asPersistentDataType().isDecimalBased()) {
        // Bytes follow precision bands: 1 to 9 take 5, 10 to 19 take 9, 20 to 28 take 13, 29 to 38
        // take 17; precision 12 adds 9. A precision above 38 adds nothing and goes to the check
        // instead.
        int precision = adt.asPersistentDataType().getPrecision();
        if (precision <= 9) {
          fixedWidth += 5;
        } else if (precision <= 19) {
          fixedWidth += 9;
        } else if (precision <= 28) {
          fixedWidth += 13;
        } else if (precision <= 38) {
          fixedWidth += 17;
        } else {
          Assert.check("Unexpected precision, " + precision + ", for " + databaseRow.getTableName() + "." + nextDatabaseColumn.getName());
        }
      } else if (jdbcType == GWJdbcType.TIMESTAMP) {
        fixedWidth += 8;
      } else if (jdbcType == GWJdbcType.INTEGER) {
        fixedWidth += 4;
      } else if (jdbcType == GWJdbcType.BIGINT) {
        fixedWidth += 8;
      } else if (jdbcType == GWJdbcType.BIT) {
        // All bit columns are grouped together so they don't take up a byte per column
        numBitColumns++;
      } else if (adt.asPersistentDataType().isCharacterBased()) {
        // Character-based data types are variable-length fields
        numVariableWidth++;
        // A column for which couldBePopulated is false still counts in numVariableWidth, so it
        // adds offset bytes but no length to the maximum.
        if (nextDatabaseColumn.couldBePopulated()) {
          variableWidth += adt.asPersistentDataType().getLength();
          // With unicode columns each character counts twice, so a populated length-30 column adds
          // 60 to the maximum.
          if (DatabaseDependencies.getDatabase().isDatabaseConfiguredForUnicodeColumns()) {
            // double the length for unicode
            variableWidth += adt.asPersistentDataType().getLength();
          }
        }
      } else {
        // A type matched by none of the branches above adds no width and goes to the check.
        Assert.check("Unexpected ADT, " + adt.getClass().getName() + ", for " + databaseRow.getTableName() + "." + nextDatabaseColumn.getName());
      }
    }
    // Bit columns are packed eight to a byte
    fixedWidth += Math.ceil(numBitColumns / 8.0);

    // Fixed row overhead
    fixedWidth += 1 +                      // Status Bits A
                  1 +                      // Status Bits B
                  2 +                      // Fixed Length Size
                  2 +                      // Number of columns
                  Math.ceil(databaseColumns.length / 8.0) + // Null bitmap
                  2;                       // # of entries in the variable-length column offset array

    // Offsets exist only when at least one character column exists: two bytes for the count plus
    // two per column, so three such columns give 8. Earlier, fixedWidth, an int, took Math.ceil
    // results through compound assignment, which narrows each double back to int; ceil keeps them
    // whole, so nine bit columns add 2 bytes.
    int variablePortion = 0;
    if (numVariableWidth > 0) {
      variablePortion += 2; // Variable Length Column Count
      variablePortion += (2 * numVariableWidth); // Variable Column Offset Array; 2x bytes for each variable-length column
    }

    // The minimum treats every character column as empty and the maximum treats each populated one
    // as full, so the two differ only by variableWidth.
    databaseRow.setMinLength(fixedWidth + variablePortion);
    databaseRow.setMaxLength(fixedWidth + variablePortion + variableWidth);
  }

  /**
   * @see DBCatalogSupport#getMaximumNumberOfColumnsPerTable()
   */
  @Override
  public int getMaximumNumberOfColumnsPerTable() {
    return SQL_MAX_COLS_PER_TABLE;
  }

  /**
   * @see DBCatalogSupport#getMaximumRowSizePerTable()
   */
  @Override
  public int getMaximumRowSizePerTable() {
    return SQL_MAX_ROW_SIZE;
  }

  /**
   * @see DBCatalogSupport#columnExists(String, String)
   */
  @Override
  public boolean columnExists(String tableName, String columnName) {
    // Both names are bound and matched exactly against sys.tables and sys.columns; the count row
    // goes to foundMatch.
    String sql = "SELECT COUNT(col.column_id) " +
            "FROM sys.columns col, sys.tables tab " +
            "WHERE col.object_id = tab.object_id " +
            "AND tab.name = ? " +
            "AND col.name = ? ";
    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    pairs.add(new ADTValuePair(PLDataTypes.shorttext(), tableName));
    pairs.add(new ADTValuePair(PLDataTypes.shorttext(), columnName));
    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(sql, pairs, 1);
    return foundMatch(pssh);
  }

  /**
   * Checks whether the column exists on the table with the given nullability.
   */
  public boolean columnExists(String tableName, String columnName, boolean nullable) {
    // Same lookup as the two-argument form, narrowed by nullability: true is bound as 1 and false
    // as 0 to compare with sys.columns.is_nullable, so a nullable column asked for with false does
    // not match.
    StringBuilder sql = new StringBuilder()
            .append("SELECT COUNT(col.column_id) ")
            .append("FROM sys.columns col, sys.tables tab ")
            .append("WHERE col.object_id = tab.object_id ")
            .append("AND tab.name = ? ")
            .append("AND col.name = ? ")
            .append("AND col.is_nullable = ?");
    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    pairs.add(new ADTValuePair(PLDataTypes.shorttext(), tableName));
    pairs.add(new ADTValuePair(PLDataTypes.shorttext(), columnName));
    pairs.add(new ADTValuePair(PLDataTypes.integer(), nullable ? 1 : 0));
    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(sql.toString(), pairs, 1);
    return foundMatch(pssh);
  }

  /**
   * @see com.elnovio.pl.system.database.support.DBCatalogSupport#getColumnMetaDataPSSH(String, String)
   */
  @Override
  protected PreparedSelectStatementHandler getColumnMetaDataPSSH(String tableName, String columnName) {
    // Names are lower-cased before binding; the table name is always bound, the column name only
    // when one is given.
    List<ADTValuePair> pairList = new ArrayList<ADTValuePair>();
    ADTValuePair pair = new ADTValuePair(PLDataTypes.shorttext(), tableName.toLowerCase());
    pairList.add(pair);

    StringBuilder sb = new StringBuilder();
    // The selected columns are read by position in ColumnMetaDataRowHandler: 1 ordinal, 2 name, 3
    // nullability as 0 or 1, 4 type name, 5 maximum length, 6 and 7 precision and scale, 8
    // default, 9 identity flag, 10 collation. Reordering them here needs the same change in that
    // handler.
    sb.append("SELECT ORDINAL_POSITION, ")
      .append("COLUMN_NAME, ")
      .append("CASE WHEN(IS_NULLABLE = 'NO') THEN 0 ELSE 1 END, ")
      .append("DATA_TYPE, ")
      .append("CHARACTER_MAXIMUM_LENGTH, ")
      .append("NUMERIC_PRECISION, ")
      .append("NUMERIC_SCALE, ")
      .append("COLUMN_DEFAULT, ")
      .append("COLUMNPROPERTY(object_id(TABLE_NAME), COLUMN_NAME, 'IsIdentity'), ")
      .append("COLLATION_NAME ")
      .append("FROM INFORMATION_SCHEMA.COLUMNS ")
      .append("WHERE TABLE_NAME = ? ");

    // A null columnName returns every column of the table, in ordinal order.
    if (columnName != null) {
      sb.append("AND COLUMN_NAME = ? ");
      pair = new ADTValuePair(PLDataTypes.shorttext(), columnName.toLowerCase());
      pairList.add(pair);
    }

    sb.append("ORDER BY ORDINAL_POSITION");

    return new PreparedSelectByADTValuePairListHandler(sb.toString(), pairList, 50);
  }

  /**
   * @see com.elnovio.pl.system.database.support.DBCatalogSupport#getColumnMetaResultSetHandler()
   */
  @Override
  protected ResultSetHandler<ColumnSchema> getColumnMetaResultSetHandler() {
    return new ColumnMetaDataRowHandler();
  }

  /**
   * Turns each INFORMATION_SCHEMA.COLUMNS row from getColumnMetaDataPSSH into a ColumnSchema added
   * to _results, mapping the SQL Server type name to a JDBCType on the way.
   */
  private class ColumnMetaDataRowHandler extends ResultSetHandler<ColumnSchema> {

    public ColumnMetaDataRowHandler() {

    }

    @Override
    public void readRow(ResultSet rs) throws SQLException {

      // Values are fetched by the column positions of the SELECT built in getColumnMetaDataPSSH.
      Integer columnNumber = MicrosoftCatalogSupport.this.getObject(rs, 1, Integer.class);
      String columnName = MicrosoftCatalogSupport.this.getObject(rs, 2, String.class);
      Integer intNullable = MicrosoftCatalogSupport.this.getObject(rs, 3, Integer.class);
      String stringDataType = MicrosoftCatalogSupport.this.getObject(rs, 4, String.class);
      Integer characterMaximumLength = MicrosoftCatalogSupport.this.getObject(rs, 5, Integer.class);
      JDBCType jdbcType = getJDBCType(stringDataType, characterMaximumLength);

      // -2 marks a value that does not apply: length is kept only for VARCHAR, precision and scale
      // only for DECIMAL. An nvarchar(max) maps to CLOB first, so it keeps -2 as well.
      int length = -2;
      if (jdbcType == JDBCType.VARCHAR) {
        length = characterMaximumLength;
      }

      int precision = -2;
      int scale = -2;
      if (jdbcType == JDBCType.DECIMAL) {
        // Both decimal and numeric map to DECIMAL, so numeric columns also read their precision
        // and scale here.
        precision = MicrosoftCatalogSupport.this.getObject(rs, 6, Integer.class);
        scale = MicrosoftCatalogSupport.this.getObject(rs, 7, Integer.class);
      }

      String defaultValue = MicrosoftCatalogSupport.this.getObject(rs, 8, String.class);
      // Column 3 was already turned into 1 or 0 by the CASE in the query, and the identity flag
      // from COLUMNPROPERTY is 1 for identity columns, so both compare with 1.
      boolean nullable = intNullable == 1;
      Integer isIdentity = MicrosoftCatalogSupport.this.getObject(rs, 9, Integer.class);

      String collation = MicrosoftCatalogSupport.this.getObject(rs, 10, String.class);

      // Collation is passed through as read; INFORMATION_SCHEMA gives null for columns that are
      // not character-based.
      _results.add(new ColumnSchema(columnNumber, columnName, nullable, stringDataType, jdbcType, length, precision, scale, isIdentity == 1, defaultValue, collation, null));
    }

    /**
     * Maps lower-case SQL Server type names to JDBC types: datetime and datetime2 both become
     * TIMESTAMP, numeric becomes DECIMAL, geography becomes OTHER, and any other name throws
     * IllegalStateException, so a column of a type not listed stops the whole read until it is
     * added here.
     */
    private JDBCType getJDBCType(String dbmsDataType, Integer characterMaximumLength) {
      // varchar and nvarchar share one branch, so the JDBC type does not record whether the column
      // is unicode; nvarchar(100) becomes VARCHAR with length 100.
      if (dbmsDataType.equals("varchar") || dbmsDataType.equals("nvarchar")) {
        // lob types can have "-1" as their length
        if (characterMaximumLength == -1) {
          return JDBCType.CLOB;
        } else {
          return JDBCType.VARCHAR;
        }
      } else if(dbmsDataType.equals("varbinary")) {
        // varbinary follows the same rule as varchar: length -1 gives BLOB, any other length gives
        // VARBINARY.
        if(characterMaximumLength == -1) {
          return JDBCType.BLOB;
        } else {
          return JDBCType.VARBINARY;
        }
      } else if(dbmsDataType.equals("decimal")) {
        return JDBCType.DECIMAL;
      } else if(dbmsDataType.equals("bit")) {
        return JDBCType.BIT;
      } else if(dbmsDataType.equals("datetime")) {
        return JDBCType.TIMESTAMP;
      } else if(dbmsDataType.equals("datetime2")) {
        return JDBCType.TIMESTAMP;
      } else if(dbmsDataType.equals("int")) {
        return JDBCType.INTEGER;
      } else if(dbmsDataType.equals("bigint")) {
        return JDBCType.BIGINT;
      } else if(dbmsDataType.equals("smallint")) {
        return JDBCType.SMALLINT;
      } else if(dbmsDataType.equals("text")) {
        return JDBCType.CLOB;
      } else if(dbmsDataType.equals("numeric")) {
        return JDBCType.DECIMAL;
       }else if(dbmsDataType.equals("geography")) {
         return JDBCType.OTHER;
       } else {
        throw new IllegalStateException("Unexpected value for dbmsDataType - " + dbmsDataType);
      }
    }
  }

  /**
   * @see com.elnovio.pl.system.database.support.DBCatalogSupport#isLobColumn(gw.datatype.GWJdbcType)
   */
  @Override
  public boolean isLobColumn(GWJdbcType jdbcType) {
    // Spatial columns count as LOB columns here, as they do in the 16-byte in-row estimate of
    // calculateDatabaseRowSize.
    return jdbcType.isLob() || jdbcType.isSpatial();
  }  

  /**
   * @see com.elnovio.pl.system.database.support.DBCatalogSupport#areColumnTypesAlterCompatible(ColumnSchema, SourceColumn)
   */
  @Override
  public boolean areColumnTypesAlterCompatible(ColumnSchema existing, SourceColumn target) {
    // The target type comes from the data model, the existing one from the catalog read.
    GWJdbcType targetJdbcType = target.getDataType().asPersistentDataType().getJdbcType();

    // CLOB and VARCHAR may be swapped in either direction, for example a catalog VARCHAR altered
    // to a model CLOB; any other pairing is left to the base class rule.
    return ((existing.getJdbcType() == JDBCType.CLOB || existing.getJdbcType() == JDBCType.VARCHAR) &&
            (targetJdbcType == GWJdbcType.CLOB || targetJdbcType == GWJdbcType.VARCHAR)) ||
           super.areColumnTypesAlterCompatible(existing, target);
  }

  /**
   * @see com.elnovio.pl.system.database.support.DBCatalogSupport#areUnicodeColumnsUsed()
   */
  @Override
  public Boolean areUnicodeColumnsUsed() throws GWLifecycleException {
    // Gives one of three answers: true when only nvarchar columns are found, false when only
    // varchar ones are, and null when neither is found on tables whose names start with
    // Version.getAppCode(); finding both throws GWLifecycleException.
    Boolean unicodeColumnsUsed = null;

    String sql1 = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.COLUMNS WHERE DATA_TYPE = ";
    String sql2 = " AND TABLE_NAME LIKE '" + Version.getAppCode() + "%'";
    int nvarcharColumnsUsed = DatabaseDependencies.getDatabaseAccessor().selectInteger(sql1 + "'nvarchar'" + sql2);
    int varcharColumnsUsed = DatabaseDependencies.getDatabaseAccessor().selectInteger(sql1 + "'varchar'" + sql2);

    // A mix of the two is rejected rather than resolved, and the message reports both counts.
    if ((nvarcharColumnsUsed > 0) && (varcharColumnsUsed > 0)) {
      throw new GWLifecycleException(varcharColumnsUsed + " varchar columns and " + nvarcharColumnsUsed + " nvarchar columns were found.  The columns must be all varchar or all nvarchar.");
    } else if (nvarcharColumnsUsed > 0) {
      unicodeColumnsUsed = true;
    } else if (varcharColumnsUsed > 0) {
      unicodeColumnsUsed = false;
    }

    return unicodeColumnsUsed;
  }

  @Override
  public boolean supportsSequences() {
    // No sequences on this platform; getAllSequenceNames is empty and sequenceOrIdentityExists
    // looks for identity columns instead.
    return false;
  }  

  @Override
  public boolean sequenceOrIdentityExists(String sequenceName, String tableName, String columnName) {
    // sequenceName plays no part; the result depends on whether the named column of the table
    // resolved through object_id() has is_identity = 1, with the COUNT row judged by foundMatch.
    String sql = "SELECT COUNT(*) FROM sys.columns WHERE object_id = object_id('" + tableName + "') "
               + " AND name='" + columnName + "' AND is_identity = 1";

    return foundMatch(sql);
  }

  @Override
  public List<String> getAllSequenceNames() {
    return Collections.emptyList();
  }

  /**
   * @see com.elnovio.pl.system.database.support.DBCatalogSupport#getAllMaterializedViewNamesAndDefinitions
   */
  @Override
  protected List<String[]> getAllMaterializedViewNamesAndDefinitions() {
    // Indexed views serve as the materialized views: OBJECTPROPERTY IsIndexed keeps only views
    // that have an index, and sys.sql_modules supplies their definition text.
    List<Object[]> rows = DatabaseDependencies.getDatabaseAccessor().read(new GWJdbcType[]{GWJdbcType.VARCHAR, GWJdbcType.VARCHAR},
            "SELECT v.name, m.definition " +
            "FROM sys.views v, sys.sql_modules m " +
            "WHERE v.object_id = m.object_id " +
            "AND OBJECTPROPERTY(v.object_id, 'IsIndexed') = 1");

    // Each row becomes a two-element array of name and definition, in that order.
    List<String[]> mviewPairs = new ArrayList<String[]>();
    for (Object[] row : rows) {
      mviewPairs.add(new String[]{(String)row[0], (String)row[1]});
    }

    return mviewPairs;
  }

  /**
   * @see com.elnovio.pl.system.database.support.DBCatalogSupport#addAttributesToMViews(com.elnovio.pl.system.database.datamodel.DatabaseSchema)
   */
  @Override
  protected void addAttributesToMViews(DatabaseSchema dbSchema) {
    final StringBuilder sb = new StringBuilder();
    // The column order must match the 17-entry type array below and the row indexes used in the
    // loop.
    sb.append("SELECT name, object_id, principal_id, schema_id, parent_object_id, ")
      .append("type, type_desc, create_date, modify_date, is_ms_shipped, ")
      .append("is_published, is_schema_published, is_replicated, has_replication_filter, has_opaque_metadata, ")
      .append("has_unchecked_assembly_data, with_check_option ")
      .append("FROM sys.views v ")
      .append("WHERE OBJECTPROPERTY(v.object_id, 'IsIndexed') = 1");
    List<Object[]> rawMViews = DatabaseDependencies.getDatabaseAccessor().read(new GWJdbcType[]{GWJdbcType.VARCHAR, GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.BIGINT, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.TIMESTAMP, GWJdbcType.TIMESTAMP, GWJdbcType.BOOLEAN, GWJdbcType.BOOLEAN, GWJdbcType.BOOLEAN, GWJdbcType.BOOLEAN, GWJdbcType.BOOLEAN, GWJdbcType.BOOLEAN, GWJdbcType.BOOLEAN, GWJdbcType.BOOLEAN}, sb.toString());

    for (Object[] row : rawMViews) {
      String name = (String) row[0];
      // Each name returned must already be known to dbSchema, since the view is used without a
      // null check; attributes are appended with display labels in a fixed order.
      MaterializedViewSchema mView = dbSchema.getMView(name);
      mView.addAttribute(new NameValuePair<>("Object Id", row[1]));
      mView.addAttribute(new NameValuePair<>("Principal Id", row[2]));
      mView.addAttribute(new NameValuePair<>("Schema Id", row[3]));
      mView.addAttribute(new NameValuePair<>("Parent Object Id", row[4]));
      mView.addAttribute(new NameValuePair<>("Type", row[5]));
      mView.addAttribute(new NameValuePair<>("Type Desc", row[6]));
      mView.addAttribute(new NameValuePair<>("Create Date", row[7]));
      mView.addAttribute(new NameValuePair<>("Modify Date", row[8]));
      mView.addAttribute(new NameValuePair<>("Is MS Shipped", row[9]));
      mView.addAttribute(new NameValuePair<>("Is Published", row[10]));
      mView.addAttribute(new NameValuePair<>("Is Schema Published", row[11]));
      mView.addAttribute(new NameValuePair<>("Is Replicated", row[12]));
      mView.addAttribute(new NameValuePair<>("Has Replication Filter", row[13]));
      mView.addAttribute(new NameValuePair<>("Has Opaque Metadata", row[14]));
      mView.addAttribute(new NameValuePair<>("Has Unchecked Assembly Data", row[15]));
      mView.addAttribute(new NameValuePair<>("With Check Option", row[16]));
    }
  }

  /**
   * @see DBCatalogSupport#getMaterializedViewFunctionalityName()
   */
  @Override
  public MaterializedViewFunctionalityName getMaterializedViewFunctionalityName() {
    return MaterializedViewFunctionalityName.INDEXED_VIEW;
  }

  /**
   * @see com.elnovio.pl.system.database.support.DBCatalogSupport#supportsClusteredIndexes()
   */
  @Override
  public boolean supportsClusteredIndexes() {
    return true;
  }

  /**
   * @see com.elnovio.pl.system.database.support.DBCatalogSupport#supportsFilteredIndexes
   */
  @Override
  public boolean supportsFilteredIndexes() {
    return true;
  }
  
  /**
   * @see com.elnovio.pl.system.database.support.DBCatalogSupport#getPrimaryKeyPlacementAndPartitioning(com.elnovio.pl.system.database.datamodel.AbstractTable,boolean)
   */
  @Override
  protected String getPrimaryKeyPlacementAndPartitioning(AbstractTable abstractTable, boolean indexAlreadyCreated) {
    // With assertions on, a call with indexAlreadyCreated true fails here.
    assert !indexAlreadyCreated : "Not sure what to do on SQL Server if index is already created";
    final DataspaceConfig dataspaceConfig = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getDataspaceConfig();
    // Returns the ON clause for the primary key: the table's configured dataspace when dataspaces
    // are used, otherwise " ON [PRIMARY]".
    return dataspaceConfig.isUsingDataspaces() ? " ON " + dataspaceConfig.getTableDataspace(abstractTable) : " ON [PRIMARY]";
  }
  
  //-- Indexes

  /**
   * @see com.elnovio.pl.system.database.support.DBCatalogSupport#getMaxIndexNameLength()
   */
  @Override
  public int getMaxIndexNameLength() {
    return MAX_INDEX_NAME_LENGTH;
  }
  
  //-- Stored Procedures
  @Override
  public List<DBStoredProcedure> getStoredProcedureSchemaObjects() {
    // One function is reported as required, the physical-stats helper, with its CREATE SQL
    // produced by the platform DDL support from the name and the source text.
    List<DBStoredProcedure> schemas = new ArrayList<DBStoredProcedure>();

    schemas.add(new DBStoredProcedure(GW_INDEX_PHYSICAL_STATS_FUNCTION_NAME, DBProcType.FUNCTION, DatabaseDependencies.getDatabase().getDBDdlSupport().getCreateFunctionSQL(GW_INDEX_PHYSICAL_STATS_FUNCTION_NAME, GW_INDEX_PHYSICAL_STATS_FUNCTION_SOURCE)));

    return schemas;
  }

  //-- Column-Based Indexes

  /**
   * @see com.elnovio.pl.system.database.support.DBCatalogSupport#getAllColumnBasedIndexesPSSH(String, boolean)
   */
  @Override
  protected PreparedSelectStatementHandler getAllColumnBasedIndexesPSSH(
      String tableName, boolean includePrimaryKeys) 
  {
    // The table name, when given, is the only bound parameter; a null name lists indexes on all
    // tables plus those on indexed views.
    List<ADTValuePair> pairList = new ArrayList<ADTValuePair>();
    if (tableName != null) {
      pairList.add(new ADTValuePair(PLDataTypes.shorttext(), tableName));
    }

    String selectList = 
              "LOWER(t.name), " +
              "i.name, " +
              "UPPER(c.name), " +
              "k.key_ordinal, " +
              "i.is_unique, " +
              "CASE WHEN k.is_descending_key = 0 THEN 1 ELSE 0 END, " +
              "c.is_nullable, " +
              "i.index_id, " +
              "i.object_id, " +
              "(SELECT TOP 1 sp.data_compression_desc "
               + "FROM sys.partitions sp "
               + "WHERE sp.index_id = i.index_id and sp.object_id = t.object_id), " +
              "CASE WHEN ps.name IS NOT NULL THEN 1 ELSE 0 END, " +
              "0, "+ // placeholder for fill factor
              "CASE WHEN i.type = 4 THEN 1 ELSE 0 END, " +
              "0, "+ // placeholder for grid information
              "has_filter, " +
              "filter_definition, " +
              "(SELECT TOP 1 f.name " + 
              "FROM sys.data_spaces f " + 
              "WHERE f.data_space_id = i.data_space_id)";

    String innerJoins = "INNER JOIN sys.indexes i ON t.object_id = i.object_id " +
                        "INNER JOIN sys.index_columns k ON k.index_id = i.index_id AND k.object_id = t.object_id " +
                        "INNER JOIN sys.columns c ON c.object_id = t.object_id AND c.column_id  = k.column_id " +
                        "LEFT OUTER JOIN sys.partition_schemes ps ON I.data_space_id = ps.data_space_id ";
    String whereClause = "WHERE i.index_id <> 0 ";
    
    StringBuilder sb = new StringBuilder();
    // Result columns in order: 1 lower-cased table, 2 index name, 3 upper-cased column, 4 key
    // ordinal, 5 uniqueness, 6 ascending flag (1 unless the key is descending), 7 nullability, 8
    // index id, 9 object id, 10 compression of one partition, 11 partitioned flag, 12 constant 0,
    // 13 flag for i.type 4, 14 constant 0, 15 has_filter, 16 filter text, 17 data space name.
    sb.append("SELECT LOWER(t.name), " +
              "i.name, " +
              "UPPER(c.name), " +
              "k.key_ordinal, " +
              "i.is_unique, " +
              "CASE WHEN k.is_descending_key = 0 THEN 1 ELSE 0 END, " +
              "c.is_nullable, " +
              "i.index_id, " +
              "i.object_id, " +
              "(SELECT TOP 1 sp.data_compression_desc " +
                "FROM sys.partitions sp " +
                "WHERE sp.index_id = i.index_id and sp.object_id = t.object_id), " +              
              "CASE WHEN ps.name IS NOT NULL THEN 1 ELSE 0 END, " +              
              "0, " + // placeholder for fill factor
              "CASE WHEN i.type = 4 THEN 1 ELSE 0 END, " +
              "0, " + // placeholder for grid information
              "has_filter, " +
              "filter_definition, " +
              "(SELECT TOP 1 f.name " + 
                "FROM sys.data_spaces f " + 
                "WHERE f.data_space_id = i.data_space_id)")
      .append("FROM sys.tables t ")
      .append("INNER JOIN sys.indexes i ON t.object_id = i.object_id ")
      .append("INNER JOIN sys.index_columns k ON k.index_id = i.index_id AND k.object_id = t.object_id ")
      .append("INNER JOIN sys.columns c ON c.object_id = t.object_id AND c.column_id  = k.column_id ")
      .append("LEFT OUTER JOIN sys.partition_schemes ps ON I.data_space_id = ps.data_space_id ")
      .append("WHERE i.index_id <> 0 ");
    // Primary key indexes are left out only when asked; the same filter is repeated on the
    // indexed-view branch of the UNION.
    if (!includePrimaryKeys) {
      sb.append("AND i.is_primary_key <> 1 ");
    }
    // With a table name the query stays on sys.tables; without one the UNION, unlike UNION ALL,
    // also removes rows that are identical in both branches.
    if (tableName != null) {
      sb.append("AND t.name = ? ");
    } else {
      // without a table name, the indexes of indexed views are included as well
      sb.append("UNION ")
      .append("SELECT LOWER(t.name), " +
              "i.name, " +
              "UPPER(c.name), " +
              "k.key_ordinal, " +
              "i.is_unique, " +
              "CASE WHEN k.is_descending_key = 0 THEN 1 ELSE 0 END, " +
              "c.is_nullable, " +
              "i.index_id, " +
              "i.object_id, " +
              "(SELECT TOP 1 sp.data_compression_desc "
               + "FROM sys.partitions sp "
               + "WHERE sp.index_id = i.index_id and sp.object_id = t.object_id), " +
              "CASE WHEN ps.name IS NOT NULL THEN 1 ELSE 0 END, " +
              "0, "+ // placeholder for fill factor
              "CASE WHEN i.type = 4 THEN 1 ELSE 0 END, " +
              "0, "+ // placeholder for grid information
              "has_filter, " +
              "filter_definition, " +
              "(SELECT TOP 1 f.name " + 
                "FROM sys.data_spaces f " + 
                "WHERE f.data_space_id = i.data_space_id)")              
      .append("FROM sys.views t ")
      .append("INNER JOIN sys.indexes i ON t.object_id = i.object_id ")
      .append("INNER JOIN sys.index_columns k ON k.index_id = i.index_id AND k.object_id = t.object_id ")
      .append("INNER JOIN sys.columns c ON c.object_id = t.object_id AND c.column_id  = k.column_id ")
      .append("LEFT OUTER JOIN sys.partition_schemes ps ON I.data_space_id = ps.data_space_id ")
      .append("WHERE i.index_id <> 0 ")
      .append("AND OBJECTPROPERTY(t.object_id, 'IsIndexed') = 1 ");
      if (!includePrimaryKeys) {
        sb.append("AND i.is_primary_key <> 1 ");
      }
    }
    // ORDER BY 1, 2, 4 groups rows by table and then index and lists each index's columns by key
    // ordinal, so the rows of one index arrive together in key order.
    sb.append("ORDER BY 1, 2, 4");
    return new PreparedSelectByADTValuePairListHandler(sb.toString(), pairList, tableName == null ? 0 : 10);
  }

  /**
   * Verifies partition scheme existence
   * @param partitionScheme name of the partition scheme
   * @return true if partition scheme exists
   */
  public boolean doesPartitionSchemeExists(String partitionScheme) {
    // Partition schemes are DBMS level objects, so not associated to a table
    Integer integer = DatabaseDependencies.getDatabaseAccessor().selectInteger("SELECT 1 FROM sys.partition_schemes WHERE name = '" + partitionScheme + "'");
    // The null test covers a lookup that yields no value; the result is true only when the query
    // returned 1.
    return integer != null && integer == 1;
  }

  /**
   * @see DBCatalogSupport#getIndexPartitioningDetails(String)
   *
   */
  @Override
  protected Map<String, Map<String, Object>> getIndexPartitioningDetails(String tableName) {
    // The inner join with sys.partition_schemes keeps only indexes stored on a partition scheme,
    // so unpartitioned indexes are absent from the map rather than mapped to null.
    final String sql = "SELECT i.name index_name, ps.name partition_scheme " +
        "FROM sys.tables t " +
        "  INNER JOIN sys.indexes i ON t.object_id = i.object_id " +
        "  INNER JOIN sys.partition_schemes ps ON i.data_space_id = ps.data_space_id " +
        "WHERE t.name = ? " +
        "ORDER BY 1, 2";
    final GWJdbcType[] types = new GWJdbcType[]{GWJdbcType.VARCHAR, GWJdbcType.VARCHAR};

    List<ADTValuePair> pairList = new ArrayList<ADTValuePair>();
    // The table name is lower-cased before binding.
    ADTValuePair pair = new ADTValuePair(PLDataTypes.shorttext(), tableName.toLowerCase());
    pairList.add(pair);

    List<Object[]> results = DatabaseDependencies.getDatabaseAccessor().read(types, new PreparedSelectByADTValuePairListHandler(sql, pairList, 1));
    // A null or empty result gives an immutable empty map.
    if (results == null || results.size() == 0) {
      return Collections.emptyMap();
    } else {
      // Each index name maps to an unmodifiable one-entry map: index ix1 on scheme ps1 gives ix1
      // mapped to {PARTITION SCHEME=ps1}.
      Map<String, Map<String, Object>> map = new CiHashMap<>();
      for (Object[] row : results) {
        int i = 0;
        String indexName = (String) row[i++];
        final Map<String, Object> details = new LinkedHashMap<String, Object>();
        details.put(PARTITION_SCHEME, row[i]);
        map.put(indexName, Collections.unmodifiableMap(details));
      }
      return map;
    }
  }

  /**
   * @see DBCatalogSupport#getIndexPartitioningDetailsByTableAndIndexNames()
   *
   */
  @Override
  protected Map<String, Map<String, Map<String, Object>>> getIndexPartitioningDetailsByTableAndIndexNames() {
    // Same data as getIndexPartitioningDetails for every table at once, nested as table name, then
    // index name, then details.
    final Map<String, Map<String, Map<String, Object>>> tableMap = new CiHashMap<>();
    final String sql =
            "SELECT LOWER(t.name) tablename, i.name index_name, ps.name partition_scheme " +
            "FROM sys.tables t " +
            "  INNER JOIN sys.indexes i ON t.object_id = i.object_id " +
            "  INNER JOIN sys.partition_schemes ps ON i.data_space_id = ps.data_space_id " +
            "ORDER BY 1, 2";
    final GWJdbcType[] types = new GWJdbcType[]{GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR};
    List<Object[]> results = DatabaseDependencies.getDatabaseAccessor().read(types, sql);

    for (Object[] row : results) {
      int i = 0;
      String tableName = (String) row[i++];
      // A table's inner map is created on its first row and reused for later rows, so rows (t1,
      // ix1, ps1) and (t1, ix2, ps1) give one entry for t1 holding ix1 and ix2.
      Map<String, Map<String, Object>> indexMap = tableMap.get(tableName);
      if (indexMap == null) {
        indexMap = new CiHashMap<>();
        tableMap.put(tableName, indexMap );
      }
      String indexName = (String) row[i++];
      final Map<String, Object> details = new LinkedHashMap<String, Object>();
      details.put(PARTITION_SCHEME, row[i]);
      indexMap.put(indexName, Collections.unmodifiableMap(details));
    }
    return tableMap;
  }

  /**
   * @see DBCatalogSupport#forceIndex(ForceIndexNode)
   */
  @Override
  public boolean forceIndex(ForceIndexNode forceIndex) {
    // An index hint node applies on this platform only when it is marked for SQL Server.
    return forceIndex.isSqlserver();
  }
  
  //-- Tablespaces (manifested as DATASPACE in Microsoft)
  /**
   * @see com.elnovio.pl.system.database.support.DBCatalogSupport#getTablespaceForTable(String)
   */
  @Override
  public String getTablespaceForTable(final String table) {
    // Without dataspaces the answer is null and no query runs.
    if (DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getDataspaceConfig().isUsingDataspaces()) {
      // Reads the data space of the table's heap or clustered index (i.type 0 or 1), matching the
      // upper-cased table name bound as varchar(50).
      final String sql = "SELECT g.name FROM sys.objects o, sys.indexes i, sys.data_spaces g WHERE o.object_id = i.object_id AND i.type IN (0, 1) AND i.data_space_id = g.data_space_id AND o.name = ?";
      final String result = DatabaseDependencies.getDatabaseAccessor().selectString(new PreparedSelectFirstRowByADTValuePairListHandler(sql, new ADTValuePair(PLDataTypes.varchar(50), table.toUpperCase())));
      Assert.check(result != null ? null : "Expected results for " + sql);
      return result;
    } else {
      return null;
    }
  }

  /**
   * @see com.elnovio.pl.system.database.support.DBCatalogSupport#getLobTablespaceForTable(String)
   */
  @Override
  public String getLobTablespaceForTable(final String tableName) {
    // Same guard as getTablespaceForTable, but the filegroup comes from
    // sys.tables.lob_data_space_id, the name is bound as varchar(128), and a missing row is
    // returned as null without a check.
    String lobTablespace = null;
    if (DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getDataspaceConfig().isUsingDataspaces()) {
      final String sql = "SELECT g.name FROM sys.filegroups g , sys.tables t WHERE t.lob_data_space_id = g.data_space_id AND t.name = ?";
      lobTablespace = DatabaseDependencies.getDatabaseAccessor().selectString(new PreparedSelectFirstRowByADTValuePairListHandler(sql, new ADTValuePair(PLDataTypes.varchar(128), tableName.toUpperCase())));
    }
    return lobTablespace;
  }

  /**
   * @see com.elnovio.pl.system.database.support.DBCatalogSupport#dataspaceExists(String) 
   */
  @Override
  public boolean dataspaceExists(final String tablespace) {
    // Looks the name up in sys.data_spaces, which lists filegroups and partition schemes alike.
    return foundMatch("SELECT COUNT(*) FROM sys.data_spaces g WHERE g.name = '" + tablespace + '\'');
  }

  /**
   * @see com.elnovio.pl.system.database.support.DBCatalogSupport#getAllStoredProcedures()
   */
  @Override
  public List<StoredProcedureSchema> getAllStoredProcedures() {
    final List<StoredProcedureSchema> storedProcedureNames = new ArrayList<StoredProcedureSchema>();

    // Limits the read to procedures (P) and table-valued functions (TF) whose name is the helper
    // function's, so only that function is listed.
    final String sql = "SELECT OBJECT_NAME(sm.object_id), so.type, sm.definition " +
             "FROM sys.sql_modules sm, sys.objects so " +
             "WHERE sm.object_id = so.object_id " + 
             " AND so.type IN ('P','TF') " + // filters only procedures or functions
             "AND OBJECT_NAME(sm.object_id) = '" + GW_INDEX_PHYSICAL_STATS_FUNCTION_NAME + "' ";
    final List<Object[]> rows = DatabaseDependencies.getDatabaseAccessor().read(new GWJdbcType[]{GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR}, sql);

    for (Object[] row : rows) {
      String name = (String) row[0];
      String type = (String) row[1];
      String text = (String) row[2];

      storedProcedureNames.add(new StoredProcedureSchema(name, convertSQLServerObjectTypeToDBProcType(type), text));
    }
    return storedProcedureNames;
  }

  /**
   * Maps sys.objects type codes to DBProcType: P to STORED_PROCEDURE, TF to FUNCTION, any other
   * code to null.
   */
  private DBProcType convertSQLServerObjectTypeToDBProcType(String type) {
    if (type.equals("P")) {
      return DBProcType.STORED_PROCEDURE;
    } else if (type.equals("TF")) {
      return DBProcType.FUNCTION;
    } else {
      return null;
    }
  }
  
  //-- Primary Keys
  @Override
  protected String getPrimaryKeyClustering(final String tableName, String columnName) {
    // NONCLUSTERED when the DDL settings give the table a partition scheme, otherwise CLUSTERED;
    // with no MSSQL DDL settings at all the primary key is clustered.
    String partitionScheme = null;
    MssqlDdlSettings mssqlDdlSettings = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getMssqlDdlSettings();
    if (mssqlDdlSettings != null) {
      MssqlPartitionSchemeSettings mssqlPartitionSchemeSettings = mssqlDdlSettings.getMssqlPartitionSchemeSettings();
      if (mssqlPartitionSchemeSettings.getTablePartitionSchemeConfig(tableName) != null) {
        partitionScheme = mssqlPartitionSchemeSettings.getTablePartitionSchemeConfig(tableName).getPartitionScheme();
      }
    }
    //If we have partition scheme defined for the table we want primary key to be created as non-clustered.
    if (partitionScheme != null) {
      return "NONCLUSTERED";
    }
    
    return " CLUSTERED ";
  }
  
  @Override
  public String getPrimaryKeyName(String tableName) {
    // Staging and shadow tables are skipped and yield null without a query.
    final SchemaConstants constants = SchemaConstants.getConstants();
    if (!tableName.startsWith(constants.getStagingTablePrefixWith_()) && !tableName.startsWith(constants.getShadowTablePrefixWith_())) {
      GWJdbcType[][] resultClasses = new GWJdbcType[1][];
      // Only the sixth column of the sp_pkeys result, the key name, is typed, and the first
      // returned row supplies it.
      resultClasses[0] = new GWJdbcType[]{null, null, null, null, null, GWJdbcType.VARCHAR};
      List<Object[]>[] results = DatabaseDependencies.getDatabaseAccessor().call(resultClasses, "sp_pkeys @table_name = '" + tableName + '\'');
      // No row means the table has no primary key, so null is returned.
      if (results[0].size() != 0) {
        return (String) (results[0].get(0))[5];
      }
    }
    return null;
  }
  
  //Foreign Keys
  /**
   * @see com.elnovio.pl.system.database.support.DBCatalogSupport#getAllForeignKeyConstraintSQL()
   */
  @Override
  protected String getAllForeignKeyConstraintSQL() {
    // One row per foreign key, since constraint_column_id = 1 keeps only the first column of each
    // key. Tables come back lower-cased, key and column names upper-cased, sorted by referencing
    // table, key name and column.
    return new StringBuilder()
      .append("SELECT LOWER(o.name) fktabname, UPPER(fk.name) fkname, UPPER(c.name) fkcolname, LOWER(ref.name) pktabname ")
      .append("FROM sys.foreign_keys fk, sys.foreign_key_columns fkc, sys.tables o, sys.columns c, sys.tables ref ")
      .append("WHERE fk.object_id = fkc.constraint_object_id AND fkc.constraint_column_id = 1 ")
      .append("AND fkc.referenced_object_id = ref.object_id AND fkc.parent_object_id = c.object_id ")
      .append("AND fkc.parent_column_id = c.column_id AND fk.parent_object_id = o.object_id ")
      .append("ORDER BY fktabname, fkname, fkcolname")
      .toString();
  }
  
  @Override
  public PreparedSelectStatementHandler getForeignKeyConstraintNamePSSH(
      String tableName, String columnName) 
  {
    // Finds the name of a foreign key whose first column is the given column of the given table;
    // both names are bound.
    final StringBuilder sb = new StringBuilder();
    sb.append("SELECT fk.name fkname ")
      .append("FROM sys.foreign_keys fk, sys.foreign_key_columns fkc, sys.tables t, sys.columns c ")
      .append("WHERE fk.object_id = fkc.constraint_object_id AND fkc.constraint_column_id = 1 ")
      .append("AND fkc.parent_object_id = c.object_id AND fkc.parent_column_id = c.column_id ")
      .append("AND fk.parent_object_id = t.object_id AND t.name = ?")
      .append(" AND c.name = ?");
    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    pairs.add(new ADTValuePair(PLDataTypes.shorttext(), tableName));
    pairs.add(new ADTValuePair(PLDataTypes.shorttext(), columnName));
    return new PreparedSelectByADTValuePairListHandler(sb.toString(), pairs, 1);
  }

  /**
   * @see com.elnovio.pl.system.database.support.DBCatalogSupport#getForeignKeyInfoFromPKTable(String) 
   */
  @Override
  public List<Pair<String, String>> getForeignKeyInfoFromPKTable(String tableName) {
    // Three columns of the sp_fkeys result are typed; each pair is built from values[11], the key
    // name, and values[6], the referencing table name, for example (fk_a, child_table).
    final GWJdbcType[][] resultClasses = new GWJdbcType[1][];
    resultClasses[0] = new GWJdbcType[]{null, null, null, null, null, null, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, null, null, null, GWJdbcType.VARCHAR};
    final String sql = "sp_fkeys @pktable_name = '" + tableName + '\'';
    final List<Object[]>[] results = DatabaseDependencies.getDatabaseAccessor().call(resultClasses, sql);
    final List<Pair<String, String>> fkInfo = new ArrayList<Pair<String, String>>();
    for (int index = 0; index < results[0].size(); index++) {
      final Object[] values = results[0].get(index);
      fkInfo.add(new Pair<String, String>((String)values[11], (String)values[6]));
    }
    return fkInfo;
  }

  /**
   * Builds ALTER TABLE ... CHECK CONSTRAINT, which turns checking of one constraint back on for
   * its table.
   */
  private String getEnableConstraintSQL(final TableSchema tableSchema, final RIConstraintSchema riConstraintSchema) {
    return "ALTER TABLE " + tableSchema.getName() + " CHECK CONSTRAINT " + riConstraintSchema.getName();
  }

  /**
   * @see DBCatalogSupport#getEnableReferentialIntegritySQL()
   */
  @Override
  public String[] getEnableReferentialIntegritySQL() {
    // Rebuilds the schema from the catalog, then emits every primary key statement before any
    // foreign key statement, each pass in the order getTableSchemasOrderedByName returns.
    final DatabaseSchema dbSchema = buildDatabaseSchema();
    final TableSchema[] tableSchemas = dbSchema.getTableSchemasOrderedByName();
    final List<String> sqls = new ArrayList<String>();
    
    // primary key constraints first
    for (TableSchema tableSchema : tableSchemas) {
      final PrimaryKeyConstraintSchema pkConstraintSchema = tableSchema.getPrimaryKeyConstraintSchema();
      if (pkConstraintSchema != null) {
        sqls.add(getEnableConstraintSQL(tableSchema, pkConstraintSchema));
      }
    }
    
    // then fk constraints
    for (TableSchema tableSchema : tableSchemas) {
      final ForeignKeyConstraintSchema[] fkConstraintSchemas = tableSchema.getForeignKeyConstraintSchemas();
      for (ForeignKeyConstraintSchema fkConstraintSchema : fkConstraintSchemas) {
        sqls.add(getEnableConstraintSQL(tableSchema, fkConstraintSchema));
      }
    }
    return sqls.toArray(new String[sqls.size()]);
  }

  @Override
  public void addRecreateFunctionsSteps(UpgraderContext upgraderContext) {
    // The drop is queued before the create so the create step does not meet an existing function
    // of the same name.
    upgraderContext.addStep(new DropStoredProcedureStep(GW_INDEX_PHYSICAL_STATS_FUNCTION_NAME));
    upgraderContext.addStep(new CreateStoredProcedureStep(GW_INDEX_PHYSICAL_STATS_FUNCTION_NAME, GW_INDEX_PHYSICAL_STATS_FUNCTION_SOURCE));
  }

  /**
   * @see com.elnovio.pl.system.database.support.DBCatalogSupport#getCurrentSchemaSQL()
   */
  @Override
  public String getCurrentSchemaSQL() {
    return "SELECT ''"; // no current schema name is reported on SQL Server
  }

  public String getCurrentDatabaseNameSQL() {
    // Returns the name of the database the connection is currently using.
    return "SELECT DB_NAME()";
  }

  //CHECK Constraints
  /**
   * A list of DBValidationCheckSQL to be used for database checks.
   * @see com.elnovio.pl.system.database.support.DBCatalogSupport#getSchemaValidationSQL()
   */
  @Override
  public Set<DBValidationCheck> getSchemaValidationSQL() {
    final Set<DBValidationCheck> sqlSet = new HashSet<DBValidationCheck>();
    // A single check: the query lists disabled indexes and is registered with CheckType NO_MATCH
    // and the InvalidIndexes display text.
    sqlSet.add(new DBValidationCheck("SELECT * FROM sys.indexes WHERE is_disabled = 1", DisplayKey.get("Java.DBCheck.InvalidIndexes"), DBValidationCheck.CheckType.NO_MATCH));
    return sqlSet;
  }

  //-- Statistics
  /**
   * @see com.elnovio.pl.system.database.support.DBCatalogSupport#supportsDatabaseCatalogStatistics()
   */
  @Override
  public boolean supportsDatabaseCatalogStatistics() {
    return true;
  }
  
  /**
   * @see com.elnovio.pl.system.database.support.DBCatalogSupport#getTableCatalogStatistics(TableSchema, AbstractTable, Map, boolean, Date)
   */
  @Override
  protected TableStatistics getTableCatalogStatistics(final TableSchema tableSchema, final AbstractTable table, final Map<String, List<RawColumnBasedIndexRow>> cbiMap, final boolean showPreviousStatistics, final Date previousStatisticsPointInTime) {
    // The table object comes first because its constructor reads the row counts; index and
    // histogram statistics are then attached to it. tableSchema, showPreviousStatistics and
    // previousStatisticsPointInTime play no part here.
    final MicrosoftTableStatistics mcs = new MicrosoftTableStatistics(table);
    getIndexStatistics(mcs, cbiMap);
    getHistogramStatistics(mcs);
    return mcs;
  }
  
  private void getIndexStatistics(final MicrosoftTableStatistics mcs, final Map<String, List<RawColumnBasedIndexRow>> cbiMap) {
    // cbiMap is looked up by table name; a missing entry leaves the table without index
    // statistics.
    final AbstractTable table = (AbstractTable) mcs.getTable();
    final List<RawColumnBasedIndexRow> cbiList = cbiMap.get(mcs.getTable().getName());

    if (cbiList == null) {
      return;
    }
    
    final List<IndexKey> indexKeys = new ArrayList<IndexKey>();
    IndexKey indexKey = null;
    // Rows must arrive grouped by index in key order: a row at position 0 or 1 opens a new
    // IndexKey and every other row is added to the latest one. Rows before the first opener are
    // dropped because indexKey is still null.
    for (RawColumnBasedIndexRow rcbir : cbiList) {
      final int position = rcbir.getPosition();
      if ((position == 1) || (position == 0)) {
        // starting a new index
        indexKey = new IndexKey(rcbir.getIndexName(), rcbir.getUniqueness() == 1, rcbir.getIndId());
        indexKeys.add(indexKey);
      }
      if (indexKey != null) {
        // With assertions on, a row whose index id differs from the open key fails here, which
        // catches rows that arrive out of order.
        assert (rcbir.getIndId() == indexKey.getIndid());
        indexKey.addKeyColumn(rcbir);
      }
    }
    for (IndexKey indexKey1 : indexKeys) {
      indexKey = indexKey1;
      // setIndid runs before anything reads the attribute values, which getAttributeValues caches
      // on first use.
      final MicrosoftIndexStatistics mics = new MicrosoftIndexStatistics(table, indexKey);
      mics.setIndid(indexKey.getIndid());
      fillCatalogStatisticsBase(mics);
      mcs.addIndex(mics);
    }
  }
  
  private void getHistogramStatistics(final MicrosoftTableStatistics mcs) {
    final AbstractTable table = (AbstractTable) mcs.getTable();
    StringBuilder sb = new StringBuilder();
    // Only statistics created by users or automatically are read; statistics created for indexes
    // have neither flag set and are left to getIndexStatistics.
    sb.append("SELECT s.name, s.object_id, s.stats_id, s.auto_created, s.user_created, s.no_recompute, s.has_filter, s.filter_definition ");
    sb.append("FROM sys.tables t, sys.stats s ");
    sb.append("WHERE t.name = ? AND t.object_id = s.object_id AND (user_created = 1 OR auto_created = 1)");
    GWJdbcType[] classes = new GWJdbcType[]{GWJdbcType.VARCHAR, GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.BIT, GWJdbcType.BIT, GWJdbcType.BIT, GWJdbcType.BIT, GWJdbcType.CLOB};
    List<Object[]> statsList = DatabaseDependencies.getDatabaseAccessor().read(classes, new PreparedSelectByADTValuePairListHandler(sb.toString(), Collections.singletonList(new ADTValuePair(PLDataTypes.varchar(128), table.getName())), 10));
    
    // classes is reused for the one-column name reads inside the loop.
    classes = new GWJdbcType[]{GWJdbcType.VARCHAR};
    
    for (Object[] row : statsList) {
      String statsName = (String) row[0];
      Integer id = (Integer) row[1];
      Integer indid = (Integer) row[2];
      Boolean autoCreated = (Boolean) row[3];
      Boolean userCreated = (Boolean) row[4];
      Boolean noRecompute = (Boolean) row[5];
      Boolean hasFilter = (Boolean) row[6];
      String filterDefinition = (String) row[7];
      
      sb = new StringBuilder();
      sb.append("SELECT c.name ");
      sb.append("FROM sys.columns c, sys.stats_columns k ");
      // The object id and stats id from the row are appended to the SQL; columns are listed in
      // stats_column_id order.
      sb.append("WHERE k.object_id = ").append(id).append(" AND k.stats_id = ").append(indid);
      sb.append(" AND k.column_id = c.column_id AND k.object_id = c.object_id ");
      sb.append("ORDER BY stats_column_id");
      
      List<Object[]> colList = DatabaseDependencies.getDatabaseAccessor().read(classes, sb.toString());
      // An empty column list fails the check, with the table and statistic named in the message.
      Assert.check(colList.size() > 0 ? null : "empty column list for table - " + table.getName() + ", statsName - " + statsName);        
      
      DBColumn[] columns = new DBColumn[colList.size()];
      String warningMessage = null;
      for (int colCtr = 0; colCtr < colList.size(); colCtr++) {
        Object[] colRow = colList.get(colCtr);
        String columnName = (String) colRow[0];
        // Catalog column names are lower-cased to find the model column; the first one missing
        // ends the loop, and the histogram is then logged as a warning instead of added.
        columns[colCtr] = table.getDBColumn(columnName.toLowerCase());
        if (columns[colCtr] == null) {
          warningMessage = "Found histogram that includes a column, " + table.getName() + '.' + columnName + ", that is not in the data model.";
          break;
        }
      }
      
      if (warningMessage != null) {
        PLLoggerCategory.SERVER_DATABASE.warn(warningMessage);
      } else {
        // The filter definition set in the constructor is replaced by the DBCC header value when
        // fillCatalogStatisticsBase finds a header row.
        MicrosoftHistogram mhcs = new MicrosoftHistogram(table, statsName, columns, autoCreated, userCreated, noRecompute, hasFilter, filterDefinition);
        fillCatalogStatisticsBase(mhcs);
        mcs.addHistogram(mhcs);
      }
    }
  }
  
  /**
   * Types of the three DBCC SHOW_STATISTICS result sets, in column order: the header (name through
   * unfiltered rows), the density vector (all density, average length, columns) and the histogram
   * (range hi key through average range rows).
   */
  private static final GWJdbcType NAME_CLASS               = GWJdbcType.VARCHAR;
  private static final GWJdbcType UPDATED_CLASS               = GWJdbcType.VARCHAR;
  private static final GWJdbcType ROWS_CLASS                  = GWJdbcType.BIGINT;
  private static final GWJdbcType ROWS_SAMPLED_CLASS          = GWJdbcType.BIGINT;
  private static final GWJdbcType STEPS_CLASS                 = GWJdbcType.INTEGER;
  private static final GWJdbcType DENSITY_CLASS               = GWJdbcType.FLOAT;
  private static final GWJdbcType AVERAGE_KEY_LENGTH_CLASS    = GWJdbcType.FLOAT;
  private static final GWJdbcType STRING_INDEX_CLASS          = GWJdbcType.VARCHAR;
  private static final GWJdbcType FILTER_EXPRESSION_CLASS     = GWJdbcType.VARCHAR;
  private static final GWJdbcType UNFILTERED_ROWS_CLASS       = GWJdbcType.INTEGER;
  private static final GWJdbcType ALL_DENSITY_CLASS           = GWJdbcType.FLOAT;
  private static final GWJdbcType AVERAGE_LENGTH_CLASS        = GWJdbcType.FLOAT;
  private static final GWJdbcType COLUMNS_CLASS               = GWJdbcType.VARCHAR;
  private static final GWJdbcType RANGE_HI_KEY_CLASS          = GWJdbcType.VARCHAR;
  private static final GWJdbcType RANGE_ROWS_CLASS            = GWJdbcType.FLOAT;
  private static final GWJdbcType EQ_ROWS_CLASS               = GWJdbcType.FLOAT;
  private static final GWJdbcType DISTINCT_RANGE_ROWS_CLASS   = GWJdbcType.BIGINT;
  private static final GWJdbcType AVG_RANGE_ROWS_CLASS        = GWJdbcType.FLOAT;
    
  /**
   * Runs DBCC SHOW_STATISTICS for one statistic and copies its three result sets into mcsb; the
   * object named is the table, or for a spatial index its internal table.
   */
  private void fillCatalogStatisticsBase(final MicrosoftCatalogStatisticsBase mcsb) {
    String tableName;
    if (mcsb instanceof MicrosoftIndexStatistics) {
      final List<RawColumnBasedIndexRow> keyColumns = ((MicrosoftIndexStatistics)mcsb).getKeyColumns();
      final RawColumnBasedIndexRow firstColumn = keyColumns.get(0);
      // Spatial index statistics sit on an internal table named from the first key row, so object
      // id 1000 and index id 3 give sys.extended_index_1000_3.
      if (firstColumn.isSpatial()) {
        final int indid = firstColumn.getIndId();
        final int objectId = firstColumn.getObjectId();
        tableName = "sys.extended_index_" + objectId + '_' + indid;
      } else {
        tableName = mcsb.getTable().getName();
      }
    } else {
      tableName = mcsb.getTable().getName();
    }
    final GWJdbcType[][] classes = new GWJdbcType[3][];
    classes[0] = new GWJdbcType[]{NAME_CLASS, UPDATED_CLASS, ROWS_CLASS, ROWS_SAMPLED_CLASS, STEPS_CLASS, DENSITY_CLASS, AVERAGE_KEY_LENGTH_CLASS, STRING_INDEX_CLASS, FILTER_EXPRESSION_CLASS, UNFILTERED_ROWS_CLASS};
    classes[1] = new GWJdbcType[]{ALL_DENSITY_CLASS, AVERAGE_LENGTH_CLASS, COLUMNS_CLASS};
    classes[2] = new GWJdbcType[]{RANGE_HI_KEY_CLASS, RANGE_ROWS_CLASS, EQ_ROWS_CLASS, DISTINCT_RANGE_ROWS_CLASS, AVG_RANGE_ROWS_CLASS};

    // The table and statistic names are placed in quotes inside the DBCC text.
    final List<Object[]>[] lists = DatabaseDependencies.getDatabaseAccessor().call(classes, "dbcc show_statistics('" + tableName + "', '" + mcsb.getName() + "')");
    // Only the first header row is used; with no header row every header field stays null, which
    // hasBeenAnalyzed reads as not analyzed.
    if (lists[0].size() > 0) {
      final Object[] row = lists[0].get(0);
      mcsb.setUpdated((String)row[1]);
      mcsb.setRows((Long)row[2]);
      mcsb.setRowsSampled((Long)row[3]);
      mcsb.setSteps((Integer)row[4]);
      mcsb.setDensity((Float)row[5]);
      mcsb.setAverageKeyLength((Float)row[6]);
      mcsb.setStringIndex((String)row[7]);
      mcsb.setFilterExpression((String)row[8]);
      mcsb.setUnfilteredRows((Integer)row[9]);
    }
    
    if (lists[1].size() > 0) {
      final List<Object[]> list = lists[1];
      // Every density row is kept as an object, while the scalar density fields are overwritten on
      // each pass, so they end with the last row's values.
      for (Object[] row : list) {
        final MicrosoftAllDensities allDensityObject = new MicrosoftAllDensities((Float)row[0], (Float)row[1], (String)row[2]);
        mcsb.addAllDensityObject(allDensityObject);
        mcsb.setAllDensity((Float)row[0]);
        mcsb.setAverageLength((Float)row[1]);
        mcsb.setColumns((String)row[2]);
      }
    }
    
    if (lists[2].size() > 0) {
      final List<Object[]> list = lists[2];
      for (Object[] row : list) {
        // A null range hi key becomes the text null; any other key is kept as its toString text,
        // whatever its SQL type.
        final MicrosoftStepStatistics stepObject = new MicrosoftStepStatistics(row[0] == null ? "null" : row[0].toString(), (Float)row[1], (Float)row[2], (Long)row[3], (Float)row[4]);
        mcsb.addStepObject(stepObject);
      }
    }
  }
  
  /**
   * Holds one table's row count and modification counter, read in the constructor, plus the index
   * and histogram statistics the outer class adds.
   */
  private class MicrosoftTableStatistics implements TableStatistics {
    
    private final AbstractTable _table;
    List<MicrosoftIndexStatistics> _indexes = new ArrayList<MicrosoftIndexStatistics>();
    List<MicrosoftHistogram> _histograms = new ArrayList<MicrosoftHistogram>();

    private final long _numRows;
    private final int _rowModCtr;
      
    public MicrosoftTableStatistics(final AbstractTable table) {
      _table = table;
      // Reads rowcnt and rowmodctr of the heap or clustered entry (indid 0 or 1) from
      // sys.sysindexes; the first row is used, so at least one row must come back.
      final String sql = "SELECT rowcnt, rowmodctr FROM sys.sysindexes WHERE indid IN (0,1) AND OBJECT_NAME(id) = ?";
      final List<Object[]> rows = DatabaseDependencies.getDatabaseAccessor().read(new GWJdbcType[]{GWJdbcType.BIGINT, GWJdbcType.INTEGER}, new PreparedSelectByADTValuePairListHandler(sql, Collections.singletonList(new ADTValuePair(PLDataTypes.varchar(128), _table.getName())), 10));
      Object[] row = rows.get(0);
      _numRows = (Long)row[0];
      _rowModCtr = (Integer)row[1];
    }
      
    @Override
    public WebDBTable getTable() {
      return _table;
    }

    @Override
    public List<String> getSpecificCellNames() {
      final List<String> specificCellNames = new ArrayList<String>();
      specificCellNames.add("Num Rows");
      specificCellNames.add("ModRowCtr");
      return specificCellNames;
    }

    @Override
    public String[] getSpecificCellContents() {
      // Values line up with getSpecificCellNames: row count first, modification counter second.
      return new String[]{getStringValue(_numRows), getStringValue(_rowModCtr)};
    }
    
    private String getStringValue(final Object object) {
      return object != null ? object.toString() : null;
    }
      
    protected void addIndex(final MicrosoftIndexStatistics mics) {
      _indexes.add(mics);
    }

    protected void addHistogram(final MicrosoftHistogram mhcs) {
      _histograms.add(mhcs);
    }
    
    @Override
    public IndexStatistics[] getOrderedIndexStatistics() {
      // Sorts the list in place with NameableComparator on each call before copying it to an
      // array; getOrderedHistograms does the same.
      Collections.sort(_indexes, new NameableComparator());
      return _indexes.toArray(new MicrosoftIndexStatistics[_indexes.size()]);
    }
    
    @Override
    public Histogram[] getOrderedHistograms() {
      Collections.sort(_histograms, new NameableComparator());
      return _histograms.toArray(new MicrosoftHistogram[_histograms.size()]);
    }
  }
  
  /**
   * Statistics not tied to an index, describing their columns and creation flags on top of the
   * shared DBCC values.
   */
  private class MicrosoftHistogram extends MicrosoftCatalogStatisticsBase implements Histogram {
    private final DBColumn[] _columns;
    private final String[] _attributeNames;
    private final boolean _autoCreated;
    private final boolean _userCreated;
    private final boolean _noRecompute;
    private final boolean _hasFilter;
    
    public MicrosoftHistogram(final AbstractTable table, final String name, final DBColumn[] columns, final boolean autoCreated, final boolean userCreated, final boolean noRecompute, final boolean hasFilter, final String filterDefinition) {
      super(table, name);
      _columns = columns;
      _autoCreated = autoCreated;
      _userCreated = userCreated;
      _noRecompute = noRecompute;
      _hasFilter = hasFilter;
      setFilterExpression(filterDefinition);
      // Five own names followed by the nine shared ones, fourteen in all; getAttributeValues fills
      // the positions in this same order.
      List<String> attributeNames = new ArrayList<String>();
      attributeNames.add("Columns");
      attributeNames.add("Auto Created");
      attributeNames.add("User Created");
      attributeNames.add("No Recompute");
      attributeNames.add("Has Filter");
      attributeNames.addAll(_sharedAttributeNames);
      _attributeNames = attributeNames.toArray(new String[attributeNames.size()]);
    }
    
    @Override
    public WebDBColumn[] getDBColumns() {
      return _columns;
    }
    
    @Override
    public WebDBTable getTable() {
      return super.getTable();
    }

    @Override
    public String getName() {
      return super.getName();
    }
    
    public boolean isAutoCreated() {
      return _autoCreated;
    }
    
    public boolean isUserCreated() {
      return _userCreated;
    }
    
    public boolean isNoRecompute() {
      return _noRecompute;
    }
    
    public boolean isHasFilter() {
      return _hasFilter;
    }

    @Override
    public String[] getAttributeNames() {
      return _attributeNames;
    }

    @Override
    public String[] getAttributeValues() {
      final Object[] attributeValues = new Object[_attributeNames.length];

      // One column shows as its bare name, several as a parenthesized list such as (a, b).
      if (_columns.length == 1) {
        attributeValues[0] = _columns[0].getName();
      } else {
        final StringBuilder sb = new StringBuilder();
        sb.append('(');
        for (int ctr = 0; ctr < _columns.length; ctr++) {
          if (ctr > 0 ) { sb.append(", "); }
          sb.append(_columns[ctr].getName());
        }
        sb.append(')');
        attributeValues[0] = sb.toString();
      }
      
      attributeValues[1] = _autoCreated;
      attributeValues[2] = _userCreated;
      attributeValues[3] = _noRecompute;
      attributeValues[4] = _hasFilter;

      // Shared values start at index 5, right after the four flags.
      for (int ctr = 0; ctr < getSharedAttributeValues().size(); ctr++) {
        attributeValues[5 + ctr] = getSharedAttributeValues().get(ctr);
      }

      String[] stringValues = new String[attributeValues.length];
      // Nulls become the text NULL, dates use the short date-time format, and every other value
      // its toString.
      final DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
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
    protected String[] getColumnNames() {
      // Model column names in the statistics' column order.
      final String[] columnNames = new String[_columns.length];
      for (int ctr = 0; ctr < _columns.length; ctr++) {
        final DBColumn dbColumn = _columns[ctr];
        columnNames[ctr] = dbColumn.getName();
      }
      return columnNames;
    }
  }

  /**
   * Statistics for one index, built from its IndexKey rows, adding the index id after the shared
   * DBCC values.
   */
  private class MicrosoftIndexStatistics extends MicrosoftCatalogStatisticsBase implements IndexStatistics {
    private final boolean _unique;
    private Integer _indid;
    private final List<RawColumnBasedIndexRow> _keyColumns;
    private final List <String> _keyColumnNames;
    private final String[] _attributeNames;
    private String[] _attributeValues;
    
    public MicrosoftIndexStatistics(final AbstractTable table, final IndexKey indexKey) {
      super(table, indexKey.getName());
      _unique = indexKey.isUnique();
      _keyColumns = indexKey.getKeyColumns();
      // Key column names are copied once in key order; the raw rows stay for sort direction and
      // the spatial test in fillCatalogStatisticsBase.
      _keyColumnNames = new ArrayList<String>(_keyColumns.size());
      for (RawColumnBasedIndexRow rcb : _keyColumns) {
        _keyColumnNames.add(rcb.getColumnName());
      }
      
      // Nine shared names followed by INDID, ten in all.
      List<String> allAttributeNames = new ArrayList<String>();
      allAttributeNames.addAll(_sharedAttributeNames);
      allAttributeNames.add("INDID");
      _attributeNames = allAttributeNames.toArray(new String[allAttributeNames.size()]);
    }
    
    @Override
    public boolean isUnique() {
      return _unique;
    }
    
    @Override
    public List<String> getKeyColumnNames() {
      return _keyColumnNames;
    }
    
    @Override
    public List<String> getKeyColumnNamesWithSortDir() {
      List<String> auto_keyColumnNames = new ArrayList<String>(_keyColumns.size());
      for (RawColumnBasedIndexRow rcb : _keyColumns) {
        // Descending keys get a DESC suffix, such as col_b DESC; ascending keys stay bare.
        if (rcb.isAscending() == false) {
          auto_keyColumnNames.add(rcb.getColumnName() + " DESC");
        }
        else {
          auto_keyColumnNames.add(rcb.getColumnName());
        }
      }
      return auto_keyColumnNames;
    }

    @Override
    public String getAttributeValue(final String attrName) {
      // Finds the name ignoring case and returns the value at the same position, or NULL when no
      // name matches.
      String attrValue = "NULL";
      final String[] attributeValues = getAttributeValues();
      final String[] attributeNames = getAttributeNames();
      for (int ctr = 0; ctr < attributeNames.length; ctr++) {
        final String attributeName = attributeNames[ctr];
        if (attributeName.equalsIgnoreCase(attrName)) {
          attrValue = attributeValues[ctr];
          break;
        }
      }
      return attrValue;
    }
    
    @Override
    public String[] getAttributeNames() {
      return _attributeNames;
    }
    
    @Override
    public String[] getAttributeValues() {
      // Built once and cached, so values set after the first call, by fillCatalogStatisticsBase or
      // setIndid, are not seen by later calls.
      if (_attributeValues == null) {
        List<Serializable> allAttributeValues = new ArrayList<Serializable>();
        allAttributeValues.addAll(getSharedAttributeValues());
        allAttributeValues.add(_indid);

        _attributeValues = new String[allAttributeValues.size()];
        final DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        for (int i = 0; i < allAttributeValues.size(); i++) {
          Object attributeValue = allAttributeValues.get(i);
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
    
    public void setIndid(final Integer indid) {
      _indid = indid;
    }

    public List<RawColumnBasedIndexRow> getKeyColumns() {
      return _keyColumns;
    }

    @Override
    protected String[] getColumnNames() {
      return _keyColumnNames.toArray(new String[_keyColumnNames.size()]);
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
     * @see gw.api.database.IndexStatistics#getDescription()
     */
    @Override
    public String getDescription() {
      // No description is given on this platform; getIndexPartitionStatistics likewise returns
      // null.
      return null;
    }

    @Override
    public List<IndexStatistics> getIndexPartitionStatistics() {
      return null;
    }
  }

  /**
   * Fields shared by index and histogram statistics, filled from the DBCC header and density rows;
   * _sharedAttributeNames and getSharedAttributeValues match position by position.
   */
  private abstract class MicrosoftCatalogStatisticsBase implements Nameable {
    private final AbstractTable _table;
    private final String _name;
    private String _updated;
    private Long _rows;
    private Long _rowsSampled;
    private Integer _steps;
    private Float _density;
    private Float _averageKeyLength;
    private String _filterExpression;
    private Integer _unfilteredRows;
    private String _stringIndex;
    private Float _allDensity;
    private Float _averageLength;
    private String _columns;
    /**
     * Histogram and density rows, kept in the order DBCC returned them.
     */
    private final List<MicrosoftStepStatistics> _stepObjects = new ArrayList<MicrosoftStepStatistics>();
    private final List<MicrosoftAllDensities> _allDensityObjects = new ArrayList<MicrosoftAllDensities>();
    
    protected List<String> _sharedAttributeNames;
    
    public MicrosoftCatalogStatisticsBase(final AbstractTable table, final String name) {
      _table = table;
      _name = name;

      // Subclasses copy these names into their own name arrays.
      _sharedAttributeNames = new ArrayList<String>();
      _sharedAttributeNames.add("UPDATED");
      _sharedAttributeNames.add("ROWS");
      _sharedAttributeNames.add("ROWS SAMPLED");
      _sharedAttributeNames.add("STEPS");
      _sharedAttributeNames.add("DENSITY");
      _sharedAttributeNames.add("AVERAGE KEY LENGTH");
      _sharedAttributeNames.add("STRING INDEX");
      _sharedAttributeNames.add("FILTER EXPRESSION");
      _sharedAttributeNames.add("UNFILTERED ROWS");
    }
    
    /**
     * A fresh list on each call, in the same order as _sharedAttributeNames, so index 0 is
     * UPDATED.
     */
    protected List<Serializable> getSharedAttributeValues() {
      List<Serializable> sharedValues = new ArrayList<Serializable>();
      sharedValues.add(_updated);
      sharedValues.add(_rows);
      sharedValues.add(_rowsSampled);
      sharedValues.add(_steps);
      sharedValues.add(_density);
      sharedValues.add(_averageKeyLength);
      sharedValues.add(_stringIndex);
      sharedValues.add(_filterExpression);
      sharedValues.add(_unfilteredRows);
      return sharedValues;
    }
    
    @Override
    public String getName() {
      return _name;
    }

    public WebDBTable getTable() {
      return _table;
    }
    
    public StepStatistics[] getDensityStatistics() {
      // Density rows are exposed as StepStatistics through MicrosoftAllDensities.
      return _allDensityObjects.toArray(new StepStatistics[_allDensityObjects.size()]);
    }
    
    public StepStatistics[] getStepStatistics() {
      return _stepObjects.toArray(new StepStatistics[_stepObjects.size()]);    
    }
    
    /* *********************************************
     * -- properties
     */
    public String getUpdated()                        { return _updated;            }
    public void setUpdated(final String updated)      { _updated = updated;         }
    
    public Long getRows()                             { return _rows;               }
    public void setRows(final Long rows)              { _rows = rows;               }
    
    public Long getRowsSampled()                      { return _rowsSampled;        }
    public void setRowsSampled(final Long rowsSampled){ _rowsSampled = rowsSampled; }
    
    public Integer getSteps()                         { return _steps;              }
    public void setSteps(final Integer steps)         { _steps = steps;             }
    
    public Float getDensity()                         { return _density;            }
    public void setDensity(final Float density)       { _density = density;         }
    
    public Float getAverageKeyLength()                { return _averageKeyLength;   }
    public void setAverageKeyLength(final Float averageKeyLength) { _averageKeyLength = averageKeyLength; }

    public String getStringIndex()                    { return _stringIndex;        }
    public void setStringIndex(final String stringIndex){ _stringIndex = stringIndex; }
 
    public String getFilterExpression()               { return _filterExpression;   }
    public void setFilterExpression(final String filterExpression) { _filterExpression = filterExpression; }

    public Integer getUnfilteredRows()                { return _unfilteredRows;     }
    public void setUnfilteredRows(final Integer unfilteredRows) { _unfilteredRows = unfilteredRows; }

    public Float getAllDensity()                      { return _allDensity;         }
    public void setAllDensity(final Float allDensity) { _allDensity = allDensity;   }
    
    public Float getAverageLength()                   { return _averageLength;      }
    public void setAverageLength(final Float averageLength) { _averageLength = averageLength; }
    
    public String getColumns()                        { return _columns;            }
    public void setColumns(final String columns)      { _columns = columns;         }

    protected void addAllDensityObject(final MicrosoftAllDensities allDensityObject) {
      _allDensityObjects.add(allDensityObject);
    }

    protected void addStepObject(final MicrosoftStepStatistics stepObject) {
      _stepObjects.add(stepObject);
    }
    
    protected abstract String[] getColumnNames();

    /**
     * True once a header row has supplied a non-null updated value.
     */
    public boolean hasBeenAnalyzed() {
      return (getUpdated() !=  null);
    }
  }
  
  /**
   * One density vector row: all density, average length and the column list, each shown as NULL
   * when missing.
   */
  private class MicrosoftAllDensities implements StepStatistics {
    private final String _columns;
    private final Float _allDensity;
    private final Float _averageLength;
    private final String[] _attributeNames = new String[]{"ALL DENSITY", "AVERAGE LENGTH", "COLUMNS"};
    
    public MicrosoftAllDensities(final Float allDensity, final Float averageLength, final String columns) {
      _allDensity = allDensity;
      _averageLength = averageLength;
      _columns = columns;
    }

    @Override
    public String[] getAttributeNames() {
      return _attributeNames;
    }

    @Override
    public String[] getAttributeValues() {
      String[] attrValues = new String[3];
      attrValues[0] = _allDensity == null ? "NULL" : _allDensity.toString();
      attrValues[1] = _averageLength == null ? "NULL" : _averageLength.toString();
      attrValues[2] = _columns == null ? "NULL" : _columns;
      return attrValues;
    }
  }
  
  /**
   * One histogram step: the hi key is kept as text and the counts as read, each shown as NULL when
   * missing.
   */
  private class MicrosoftStepStatistics implements StepStatistics {
    private final String _rangeHiKey;
    private final Float _rangeRows;
    private final Float _eqRows;
    private final Long _distinctRangeRows;
    private final Float _avgRangeRows;
    private final String[] _attributeNames = new String[]{"RANGE HI KEY", "RANGE ROWS", "EQ ROWS", "DISTINCT RANGE ROWS", "AVG RANGE ROWS"};
    
    public MicrosoftStepStatistics(final String rangeHiKey, final Float rangeRows, final Float eqRows, final Long distinctRangeRows, final Float avgRangeRows) {
      _rangeHiKey = rangeHiKey;
      _rangeRows = rangeRows;
      _eqRows = eqRows;
      _distinctRangeRows = distinctRangeRows;
      _avgRangeRows = avgRangeRows;
    }
    
    @Override
    public String[] getAttributeNames() {
      return _attributeNames;
    }

    @Override
    public String[] getAttributeValues() {
      String[] attrValues = new String[5];
      attrValues[0] = _rangeHiKey == null ? "NULL" : _rangeHiKey;
      attrValues[1] = _rangeRows == null ? "NULL" : _rangeRows.toString();
      attrValues[2] = _eqRows == null ? "NULL" : _eqRows.toString();
      attrValues[3] = _distinctRangeRows == null ? "NULL" : _distinctRangeRows.toString();
      attrValues[4] = _avgRangeRows == null ? "NULL" : _avgRangeRows.toString();
      return attrValues;
    }
    /**
     * @return the _rangeHiKey
     */
    public String getRangeHiKey() {
      return _rangeHiKey;
    }
    /**
     * @return the _rangeRows
     */
    public Float getRangeRows() {
      return _rangeRows;
    }
    /**
     * @return the _eqRows
     */
    public Float getEqRows() {
      return _eqRows;
    }
    /**
     * @return the _distinctRangeRows
     */
    public Long getDistinctRangeRows() {
      return _distinctRangeRows;
    }
    /**
     * @return the _avgRangeRows
     */
    public Float getAvgRangeRows() {
      return _avgRangeRows;
    }
  }

  /**
   * @see com.elnovio.pl.system.database.support.DBCatalogSupport#supportsDBMSSpecificReporting()
   */
  @Override
  public boolean supportsDBMSSpecificReporting() {
    return true;
  }
    
  /**
   * @see com.elnovio.pl.system.database.support.DBCatalogSupport#getInstrumentationPagesCore(Date, Date, DBMSCounters)
   */
  @Override
  public byte[] getInstrumentationPagesCore(final Date beginTime, final Date endTime, final DBMSCounters initialDBMSCounters) {
    // Builds the instrumentation snapshot with the DMV collector; the callback gets the time
    // window and whether the database is configured for unicode columns.
    return PerfDownloadHelper.takeSnapshot(new AppPDQueryExecutor(), 
                                           new MicrosoftDMVCollector(), 
                                           new AppMicrosoftDMVClientCallback(false,
                                                                             false,
                                                                             true,
                                                                             beginTime, 
                                                                             endTime,
                                                                             DatabaseDependencies.getDatabase().isDatabaseConfiguredForUnicodeColumns()));
  }

  @Override
  public DBMSCounters getDBMSCounters(final boolean inMemory) {
    // No counters are provided on this platform, so the result is null.
    return null;
  }

  @Override
  protected String getSQLToFindRegisteredSpatialColumns() {
    // No query is supplied for finding registered spatial columns.
    return null;
  }

  @Override
  public String getSpatialIndexParameter(final String tableName, final String columnName, final String indexName) {
    try {
      // holds the result of the runnable, which may run inside its own transaction
      final String[] indexDefinitionParameters1 = new String[1];
      GWRunnable runnable = new GWRunnable() {
        public void run() {
          // Reads the tessellation settings of the spatial index with that name; tableName and
          // columnName play no part.
          List<Object[]> values = DatabaseDependencies.getDatabaseAccessor().read (new GWJdbcType[] {
                    GWJdbcType.VARCHAR,  // [0] // tessellation_scheme
                    GWJdbcType.FLOAT,    // [1] // bounding_box_xmin
                    GWJdbcType.FLOAT,    // [2] // bounding_box_xmax
                    GWJdbcType.FLOAT,    // [3] // bounding_box_ymin
                    GWJdbcType.FLOAT,    // [4] // bounding_box_ymax
                    GWJdbcType.INTEGER,  // [5] // level_1_grid
                    GWJdbcType.VARCHAR,  // [6] // level_1_grid_desc
                    GWJdbcType.INTEGER,  // [7] // level_2_grid
                    GWJdbcType.VARCHAR,  // [8] // level_2_grid_desc
                    GWJdbcType.INTEGER,  // [9] // level_3_grid
                    GWJdbcType.VARCHAR,  // [10] // level_3_grid_desc
                    GWJdbcType.INTEGER,  // [11] // level_4_grid
                    GWJdbcType.VARCHAR,  // [12] // level_4_grid_desc
                    GWJdbcType.INTEGER},          // [13] // cells_per_object
          "SELECT i.tessellation_scheme, " + 
                     "t.bounding_box_xmin, " +
                     "t.bounding_box_xmax, " +
                     "t.bounding_box_ymin, " +
                     "t.bounding_box_ymax, " +
                     "t.level_1_grid, " +
                     "t.level_1_grid_desc, " +
                     "t.level_2_grid, " +
                     "t.level_2_grid_desc, " +
                     "t.level_3_grid, " +
                     "t.level_3_grid_desc, " +
                     "t.level_4_grid, " +
                     "t.level_4_grid_desc, " +
                     "t.cells_per_object " +
              "FROM sys.spatial_indexes i " +
              "JOIN sys.spatial_index_tessellations t " +
                "  ON t.object_id = i.object_id " +
                "AND t.index_id = i.index_id " +
              "WHERE i.name = '" + indexName + "'");
          // With assertions on, anything but exactly one row fails; otherwise the first row is
          // used.
          assert values.size() == 1 : "Expected exactly one value, but got: " + values.size();
          String separator = DisplayKey.get("Java.Database.Spatial.IndexInfo.Separator") + " ";
          Object[] data = values.get(0);
          int i = 0;
          // The fourteen values are taken in order through i, each wrapped in its display key and
          // joined by the localized separator plus a space.
          indexDefinitionParameters1[0] = DisplayKey.get("Java.Database.Spatial.IndexInfo.Microsoft.TessellationScheme", data[i++]) + separator +
            DisplayKey.get("Java.Database.Spatial.IndexInfo.Microsoft.BboxXMin", data[i++]) + separator +
            DisplayKey.get("Java.Database.Spatial.IndexInfo.Microsoft.BboxXMax", data[i++]) + separator +
            DisplayKey.get("Java.Database.Spatial.IndexInfo.Microsoft.BboxYMin", data[i++]) + separator +
            DisplayKey.get("Java.Database.Spatial.IndexInfo.Microsoft.BboxYMax", data[i++]) + separator +
            DisplayKey.get("Java.Database.Spatial.IndexInfo.Microsoft.Level1Grid", data[i++]) + separator +
            DisplayKey.get("Java.Database.Spatial.IndexInfo.Microsoft.Level1GridDensity", data[i++]) + separator +
            DisplayKey.get("Java.Database.Spatial.IndexInfo.Microsoft.Level2Grid", data[i++]) + separator +
            DisplayKey.get("Java.Database.Spatial.IndexInfo.Microsoft.Level2GridDensity", data[i++]) + separator +
            DisplayKey.get("Java.Database.Spatial.IndexInfo.Microsoft.Level3Grid", data[i++]) + separator +
            DisplayKey.get("Java.Database.Spatial.IndexInfo.Microsoft.Level3GridDensity", data[i++]) + separator +
            DisplayKey.get("Java.Database.Spatial.IndexInfo.Microsoft.Level4Grid", data[i++]) + separator +
            DisplayKey.get("Java.Database.Spatial.IndexInfo.Microsoft.Level4GridDensity", data[i++]) + separator +
            DisplayKey.get("Java.Database.Spatial.IndexInfo.Microsoft.CellsPerObject", data[i++]);
        }
      };
      // Runs in the open session when there is one, otherwise inside a new system service
      // transaction.
      if (ServerDependencies.getTransactionManager().isSessionOpen()) {
        runnable.run();
      } else {
        ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(runnable));
      }
      return DisplayKey.get("Java.Database.Spatial.IndexInfo.Definition", indexDefinitionParameters1[0]);
    } catch (Exception e) {
      // Any failure, checked or unchecked, is rethrown wrapped in a RuntimeException.
      throw new RuntimeException(e);
    }
  }
  
  /**
   * Returns the most recent completed query store runtime stats intervals, newest first.
   */
  public List<QueryStoreRuntimeStatsIntervalInfo> getQueryStoreRuntimeStatsIntervalInfos(Integer numIntervals) {
  
    // A null numIntervals leaves out TOP and returns all completed intervals; 5 gives SELECT
    // TOP(5) runtime_stats_interval_id, start_time, end_time ... ORDER BY
    // runtime_stats_interval_id DESC.
    DictionaryQueryBuilder queryBuilder = new DictionaryQueryBuilder()
            .append("SELECT ");
    if (numIntervals != null) {
      queryBuilder.append("TOP(").append(Integer.toString(numIntervals)).append(")");
    }
    queryBuilder.append(" runtime_stats_interval_id, start_time, end_time FROM sys.query_store_runtime_stats_interval")
            .append(" WHERE end_time < SYSDATETIMEOFFSET()").append(" ORDER BY runtime_stats_interval_id DESC");
    // Only intervals whose end_time is before the current time are included, so the interval still
    // open is left out.
    List<DictionaryQueryRow> dictionaryQueryRows = DatabaseDependencies.getDatabaseAccessor().readDictionary(queryBuilder);
    // Each row becomes an info object from its id and both bounds, read by column name.
    return dictionaryQueryRows.stream().map(row -> new QueryStoreRuntimeStatsIntervalInfo(
            row.getColumnValue(Long.class, "runtime_stats_interval_id"),
            row.getColumnValue(Date.class, "start_time"),
            row.getColumnValue(Date.class, "end_time"))).collect(Collectors.toList());
  }

  @Override
  public boolean doDBSpecificAttributesMatch(DBColumnBasedIndex dataModelIndex, ColumnBasedIndexSchema schemaIndex, List<String> errorList) {

    // The base comparison runs first; when it fails and no error list is wanted, the answer is
    // already false, so the filter comparison is skipped.
    boolean ret = super.doDBSpecificAttributesMatch(dataModelIndex, schemaIndex, errorList);
    if (ret == false && errorList == null) {
      // At least one attribute does not match and error details are not needed, so exit early.
      return ret;
    }
    // Check that the filters match.
    String dataModelFilter = dataModelIndex.getFilter();
    String dbIndexFilter = schemaIndex.getFilter();
    // Filter texts are compared through SQLFilterComparator rather than string equality; on a
    // mismatch the message names the index in lower case and gives both filters.
    if (SQLFilterComparator.filtersMatch(dataModelFilter, dbIndexFilter) == false) {
      ret = false;
      if (errorList != null) {
        // Add to the errors list.
        errorList.add(DisplayKey.get("Java.Database.SchemaVerifier.IndexFilterMismatch",
                schemaIndex.getTableName(), schemaIndex.getName().toLowerCase(), schemaIndex.getKeyColumnDisplayString(), dataModelFilter, dbIndexFilter));
      }
    }
    return ret;
  }

  @Override
  public boolean isChangeDataCaptureSupported() {
    return true;
  }

  @Override
  public boolean isReplicationSupported()  { return true; }

  /**
   * Returns the names of tables tracked by change data capture, or an empty set when CDC is off
   * for the current database.
   */
  public Set<String> getChangeDataCaptureTables() {
    // Check if we have CDC enabled
    List<Object[]> objects = DatabaseDependencies.getDatabaseAccessor().read(new GWJdbcType[] { GWJdbcType.BIT },
            "SELECT is_cdc_enabled FROM sys.databases WHERE database_id = DB_ID()");

    // If this is false, CDC is not enabled
    if (!(Boolean) objects.get(0)[0]){
      return Collections.emptySet();
    }

    // Only the second column of the procedure result, the table name, is typed and collected, and
    // the HashSet drops repeats.
    final GWJdbcType[][] resultClasses = new GWJdbcType[1][];
    resultClasses[0] = new GWJdbcType[]{null,
            GWJdbcType.VARCHAR, //table_name
    };

    List<Object[]>[] resultSets = DatabaseDependencies.getDatabaseAccessor().call(resultClasses,
            "exec sys.sp_cdc_help_change_data_capture");
    Set<String> tableNames = new HashSet<>();
    tableNames.addAll(resultSets[0].stream().map(row->(String)row[1]).collect(Collectors.toList()));
    return tableNames;
  }

  /**
   * Returns the names of tables published as articles, or an empty set when the current database
   * is not published.
   */
  public Set<String> getReplicationTables()  {
    // see if replication is set up
    int isPublished = DatabaseDependencies.getDatabaseAccessor().selectInteger("SELECT is_published FROM sys.databases WHERE database_id = DB_ID()");
    // is_published is compared with 1; any other value means no replication.
    if (1 != isPublished) return Collections.emptySet();

    List<Object[]> publications = DatabaseDependencies.getDatabaseAccessor().read(
        new GWJdbcType [] { GWJdbcType.VARCHAR },  // publication name [ 0 ]
        "SELECT name FROM syspublications");

    final GWJdbcType[][] resultClasses = new GWJdbcType[1][];
    resultClasses[0] = new GWJdbcType[]{null,
            GWJdbcType.VARCHAR, //table_name
    };
    Set<String> tableNames = new HashSet<>();
    // Each publication is queried on its own with its name in the procedure call, and the set
    // merges their tables without duplicates.
    for (Object[] publication : publications) {
      String pub_name = (String) publication[0];
      List<Object[]>[] resultSets = DatabaseDependencies.getDatabaseAccessor().call(resultClasses,
              "exec sp_helparticle @publication = N'" + pub_name + '\'');
      tableNames.addAll(resultSets[0].stream().map(resultSet->(String)resultSet[1]).collect(Collectors.toList()));
    }
    return tableNames;
  }

}
