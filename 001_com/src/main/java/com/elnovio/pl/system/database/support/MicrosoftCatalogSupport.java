/*
 * Implements the SQL Server dialect of the database catalog support: it builds DDL strings for
 * tables, columns, indexes, constraints and one table-valued function, queries the sys catalog
 * views and INFORMATION_SCHEMA to test for and read schema objects, and gathers optimizer
 * statistics through dbcc show_statistics. The one piece of instance state, _useFilegroups, is set
 * in the constructor from the inherited tablespace map. It decides whether ON and TEXTIMAGE_ON
 * placement clauses are emitted, whether filegroups are verified, and whether filegroup lookups
 * hit the catalog. For statistics, getTableCatalogStatistics builds a MicrosoftTableStatistics,
 * which reads row counts. getIndexStatistics then groups raw index rows into per-index objects,
 * and getHistogramStatistics reads sys.stats entries. Each of the resulting objects is filled by
 * fillCatalogStatisticsBase from the three dbcc result sets and compared by the out-of-date
 * comparators.
 */
package com.elnovio.pl.system.database.support;

import com.elnovio.GWLifecycleException;
import com.elnovio.commons.metadata.schema.dm2.ForceIndexNode;
import com.elnovio.commons.util.Nameable;
import com.elnovio.commons.util.NameableComparator;
import com.elnovio.commons.util.StaticInt;
import com.elnovio.pl.system.database.DBValidationCheck;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.ResultSetHandler;
import com.elnovio.pl.system.database.Tablespace;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.ColumnBasedIndexSchema;
import com.elnovio.pl.system.database.datamodel.ColumnSchema;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBStoredProcedure;
import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.database.datamodel.ForeignKeyConstraintSchema;
import com.elnovio.pl.system.database.datamodel.PreparedSelectByADTValuePairListHandler;
import com.elnovio.pl.system.database.datamodel.PrimaryKeyConstraintSchema;
import com.elnovio.pl.system.database.datamodel.RIConstraintSchema;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.datamodel.StoredProcedureSchema;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.datamodel.pagesize.DatabaseColumn;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSCounters;
import com.elnovio.pl.system.database.dmv.DBDMVSupport;
import com.elnovio.pl.system.database.dmv.DMVInfoPagePrinter;
import com.elnovio.pl.system.database.dmv.MicrosoftDMVSupport;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.database.schema.UpgraderConfiguration;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.database.schema.step.CreateStoredProcedureStep;
import com.elnovio.pl.system.database.schema.step.DropStoredProcedureStep;
import com.elnovio.pl.system.database.sqlhandler.PreparedSelectStatementHandler;
import com.elnovio.pl.system.exception.UpgradeException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.config.DatabaseIndexCompressionType;
import com.elnovio.pl.system.server.config.DatabaseTableCompressionType;
import com.elnovio.pl.system.server.config.Tablespacemapping;
import com.elnovio.pl.web.util.DirectoryPopulator;
import com.elnovio.pl.web.util.ZipFileDownloadAction;
import com.elnovio.util.Assert;

import gw.api.database.DatabaseRow;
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

import java.io.IOException;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.cotta.TDirectory;
import net.sf.cotta.memory.InMemoryFileSystem;

/**
 * Microsoft database support
 */
public class MicrosoftCatalogSupport
    extends AbstractDBCatalogSupport {

  /**
   * The four name-length limits are handed to the superclass constructor. They are public and not
   * final, so a change affects only instances constructed afterwards.
   */
  public static int MAX_COLUMN_NAME_LENGTH = 255;
  public static int MAX_INDEX_NAME_LENGTH = 255;
  public static int MAX_CONSTRAINT_NAME_LENGTH = 255;
  public static int MAX_TABLE_NAME_LENGTH = 255;

  /**
   * These upper-case type names are what getColumnXType returns. getColumnTypeMatchesSQL
   * lower-cases them before comparing them with INFORMATION_SCHEMA.COLUMNS.DATA_TYPE, which holds
   * lower-case names such as nvarchar.
   */
  public static final String VARCHAR_TYPE = "VARCHAR";
  public static final String NVARCHAR_TYPE = "NVARCHAR";
  public static final String VARBINARY_TYPE = "VARBINARY";
  public static final String INTEGER_TYPE = "INT";
  public static final String DECIMAL_TYPE = "DECIMAL";
  public static final String BIT_TYPE = "BIT";
  public static final String DATETIME_TYPE = "DATETIME";

  /**
   * The constructor sets this to true only when the inherited physical tablespace map is
   * non-empty. While it is false, every placement method returns an empty string,
   * verifyOrCreateTablespaces does nothing, and the filegroup lookups return null without
   * querying.
   */
  public boolean _useFilegroups = false;

  /**
   * SQL Server has a limit of 1024 columns per table.
   */
  private static final int SQL_MAX_COLS_PER_TABLE = 1024;
  /**
   * SQL Server has a maximum row size of 8060 bytes.
   */
  private static final int SQL_MAX_ROW_SIZE = 8060;

  /**
   * The name used for the Index Physical Stats function.
   */
  private static final String _gwIndexPhysicalStatsFunctionName = "gw_index_physical_stats";

  /**
   * The source code used to create the Index Physical Stats function.
   */
  private static final String _gwIndexPhysicalStatsFunctionSource =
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
      "    INSERT INTO @result SELECT " +
                      "  database_id, object_id, index_id, partition_number, index_type_desc, " +
                      "alloc_unit_type_desc, index_depth, index_level, avg_fragmentation_in_percent, " +
                      "fragment_count, avg_fragment_size_in_pages, page_count, avg_page_space_used_in_percent, " +
                      "record_count, ghost_record_count, version_ghost_record_count, min_record_size_in_bytes, " +
                      "max_record_size_in_bytes, avg_record_size_in_bytes, forwarded_record_count, " +
                      "compressed_page_count " +
                      " FROM\n" +
      "        sys.dm_db_index_physical_stats (@database_id, @object_id, @index_id, @partition_number, @mode)\n" +
      "RETURN\n" +
      "END\n";



  /**
   * Passes the name limits and configuration to the superclass. After that, filegroup use is
   * switched on only if the inherited physical-tablespace map holds entries, and in that case the
   * map is checked with verifyTablespaceMap. With an empty map, tables, indexes and primary keys
   * are created with no placement clause at all.
   */
  public MicrosoftCatalogSupport(boolean autoCreateTablespaces,
                                 List<Tablespacemapping> configMappings,
                                 UpgraderConfiguration upgraderConfiguration) {
    super(MAX_TABLE_NAME_LENGTH,
        MAX_COLUMN_NAME_LENGTH,
        MAX_INDEX_NAME_LENGTH,
        MAX_CONSTRAINT_NAME_LENGTH,
            autoCreateTablespaces,
            configMappings,
            upgraderConfiguration
    );

    // The map is inherited, so this test has to run after the super constructor call.
    if (!_physicalTablespacesByLogicalName.isEmpty()) {
      _useFilegroups = true;
      verifyTablespaceMap();
    }
  }

  /**
   * Returns the text appended after the column list of CREATE TABLE. For example, with filegroups
   * on, physicalTablespaceName FG1, a large column, no LOB filegroup, and a table compression type
   * that prints as ROW, the result is " ON FG1 TEXTIMAGE_ON FG1 WITH (DATA_COMPRESSION = ROW ) ".
   * Compression is looked up per table even when filegroups are off, so the WITH clause can appear
   * on its own.
   */
  protected String getAdditionalCreateTableClauses(String tableName,
                                                   String physicalTablespaceName,
                                                   boolean containsLargeColumn,
                                                   String physicalLobTablespaceName) {
    StringBuilder sql = new StringBuilder("");
    //specify the TABLESPACE
    if (_useFilegroups) {
      // physicalTablespaceName is inserted as given, so callers must pass an already resolved
      // filegroup name whenever filegroups are on.
      sql.append(" ON " + physicalTablespaceName );

      // Large columns go to the LOB filegroup, or to the table's filegroup if no LOB filegroup is set.
      if (containsLargeColumn) {
          sql.append(" TEXTIMAGE_ON ").append(physicalLobTablespaceName != null ? physicalLobTablespaceName : physicalTablespaceName);
      }
    }

    // Add compression if configured to do so.
    DatabaseTableCompressionType compType = DatabaseDependencies.getDatabase()
        .getDatabaseDDLOptionsConfig().getTableCompressionType(tableName);
    // compType is dereferenced without a check, so the DDL options config must return a type for
    // every table name. A NONE type adds nothing.
    if (!compType.isNONE()) {
      sql.append(" WITH (DATA_COMPRESSION = " + compType + " ) ");
    }
    return sql.toString();
  }

  /**
   * Counts matching rows in sys.tables, and foundMatch turns the count into a boolean. The name is
   * compared as given inside an N'' Unicode literal with no lower() applied, unlike columnExists
   * below, so whether case matters depends on the database collation.
   */
  public boolean tableExists(String tablename) {
    String sql = "SELECT count(*) FROM sys.tables " +
            "WHERE name = N'" + tablename + "'";
    return foundMatch(sql);
  }

  /**
   * Return the rename table statement.
   */
  public String getRenameTableSQL(String oldTableName,
                                  String newTableName) {
    // sp_rename is a system procedure. The result is a single statement string for the caller to
    // run, with both names wrapped as N'' Unicode literals.
    return "sp_rename N'" + oldTableName + "', N'" + newTableName + "'";
  }

  /**
   * Return single SQLServer optimized SQL statement that returns table names, their tablespace names,
   * unused column counts, and compression types, if applicable.
   */
  protected String getAllTableNamesTablespaceNamesUnusedColumnCountsCompressionSQL() {
    // Produces one row per table. The columns are: the lower-cased name; the filegroup of its heap
    // or clustered index (index type 0 or 1); a constant 0 in the unused-column-count slot, which
    // matches getUnusedColumnCountForTable; the data compression description of the base
    // partition; the object id; and the LOB filegroup. The join to sys.partitions with index_id 0
    // or 1 picks the partition that holds the table's data rows.
    String sql = "SELECT LOWER(t.name), " +
                 "      (SELECT g.name " +
                 "FROM sys.objects o, sys.indexes i, sys.filegroups g " +
                 "        WHERE o.object_id = i.object_id " +
                 "AND i.type IN (0, 1) " +
                 "AND i.data_space_id = g.data_space_id " +
                 "AND o.name = t.name), " +
                 "        0, " +
                 // data compression type.
                 "p.data_compression_desc, " +
                 "t.object_id, " +
                 "       (SELECT g.name " +
                 "FROM sys.objects o, sys.indexes i, sys.filegroups g " +
                 "        WHERE o.object_id = i.object_id " +
                 "AND i.type IN (0, 1) " +
                 "AND t.lob_data_space_id = g.data_space_id " +
                 "AND o.name = t.name) " +
                 " FROM sys.tables t, sys.partitions p " +
                 " WHERE t.object_id = p.object_id " +
                 "AND p.index_id IN (0,1)";
    return sql;
  }

  /**
   * Returning true tells callers that calculateDatabaseRowSize below fills in minimum and maximum
   * lengths for this dialect.
   */
  public boolean supportsCalculateDatabaseRowSize() {
    return true;
  }

  /**
   * Estimates the on-page row size from the column types. The fixed-width bytes, the per-row
   * overhead, the null bitmap and the variable-offset array form the minimum. The maximum adds the
   * declared lengths of the variable columns that can be populated. Example: one INTEGER, two BIT
   * and one populated length-30 column give fixedWidth 4+1=5, fixedPortion 5+2+2+2+1+2=14 and
   * variablePortion 2+2=4, so min is 18 and max is 48.
   */
  public void calculateDatabaseRowSize(DatabaseRow databaseRow) {
    int fixedWidth = 0;
    int numVariableWidth = 0;
    int variableWidth = 0;
    int numBitColumns = 0;
    DatabaseColumn[] columns = databaseRow.getDatabaseColumns();
    for (DatabaseColumn column : columns) {
      IDataType adt = column.getADT();
      // CLOB and BLOB columns count as a fixed 16-byte in-row pointer and never as variable data,
      // so large values do not raise the maximum length.
      if (adt.asPersistentDataType().getJdbcType() == JdbcType.CLOB ||
          adt.asPersistentDataType().getJdbcType() == JdbcType.BLOB) {
        fixedWidth += 16; // text/ntext/image pointer
      } else {
        // Decimal storage grows in steps by precision: 1–9 takes 5 bytes, 10–19 takes 9, 20–28
        // takes 13 and 29–38 takes 17. For example, precision 12 adds 9. A precision above 38 only
        // reaches Assert.check and adds no bytes.
        if (adt.asPersistentDataType().isDecimalBased()) {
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
            Assert.check("Unexpected precision, " + precision + ", for " + databaseRow.getTableName() + "." + column.getName());
          }
        } else if (adt.asPersistentDataType().getJdbcType() == JdbcType.TIMESTAMP) {
          fixedWidth += 8;
        } else if (adt.asPersistentDataType().getJdbcType() == JdbcType.INTEGER) {
          fixedWidth += 4;
        } else if (adt.asPersistentDataType().getJdbcType() == JdbcType.BIT) {
          // Bit columns are only counted here; they are packed eight to a byte after the loop.
          numBitColumns++;
        } else if (adt.asPersistentDataType().hasLength()) {
          numVariableWidth++;
          if (column.couldBePopulated()) {
            variableWidth += adt.asPersistentDataType().getLength();
          }
        } else {
          // Types that fall through every branch are reported through Assert.check and contribute
          // nothing to either length.
          Assert.check("Unexpected ADT, " + adt.getClass().getName() + ", for " + databaseRow.getTableName() + "." + column.getName());
        }
      }
    }
    // Packs bit columns eight per byte, rounding up: 9 bit columns take 2 bytes and 0 take none.
    fixedWidth += (int) Math.ceil((double) numBitColumns / 8);
    int fixedPortion = fixedWidth;
    fixedPortion += 2; // status bits A and B
    fixedPortion += 2; // length size
    fixedPortion += 2; // number of columns
    // The null bitmap has one bit per column for all columns, nullable or not. For example, 10
    // columns need ceil(10/8) = 2 bytes.
    fixedPortion += (int) Math.ceil((double) columns.length / 8); // null bitmap
    fixedPortion += 2; // number of variable length columns
    int variablePortion = 0;
    // The offset array exists only when there is at least one variable column. Three such columns
    // add 2 + 3*2 = 8 bytes.
    if (numVariableWidth > 0) {
      variablePortion += 2; // variable column offset array size
      variablePortion += 2 * numVariableWidth; // the offsets themselves
    }
    // The minimum length is the fixed and variable portions
    databaseRow.setMinLength(fixedPortion + variablePortion);
    // The maximum length adds the lengths of the variable columns
    databaseRow.setMaxLength(fixedPortion + variablePortion + variableWidth);
  }

  /**
   * Returns the maximum number of columns per table.
   */
  public int getMaximumNumberOfColumnsPerTable() {
    return SQL_MAX_COLS_PER_TABLE;
  }

  /**
   * Returns the maximum row size per table.
   */
  public int getMaximumRowSizePerTable() {
    return SQL_MAX_ROW_SIZE;
  }

  /**
   * The list of statements needed to drop an array of columns from a table
   */
  public String[] getDropColumnsSQL(String tableName, String[] columnNames) {
    // Use single column drop if appropriate.
    if (columnNames.length == 1) {
      // A single name is handed to the inherited single-column form.
      return getDropColumnSQL(tableName, columnNames[0]);
    }

    // Two or more names become one statement, for example ["A","B"] gives "ALTER TABLE t DROP
    // COLUMN A, B". An empty array gives the prefix with no names.
    StringBuffer sb = new StringBuffer();
    sb.append("ALTER TABLE ").append(tableName).append(" DROP COLUMN ");
    for (int ctr = 0; ctr < columnNames.length; ctr++) {
      String columnName = columnNames[ctr];

      if (ctr > 0) {
        sb.append(", ");
      }

      sb.append(columnName);
    }

    return new String[] { sb.toString() };
  }

  /**
   * Does the column exist in the database?
   *
   * @param   tableName Column's table name
   * @param   columnName Column name
   * @return  true if table.column exists in the database
   */
  public boolean columnExists(String tableName, String columnName) {
    // Both sides of each comparison are lower-cased, so matching ignores case whatever the
    // collation. The count query joins columns to tables on object_id, and any count above zero
    // means the column exists.
    String sql = new StringBuilder()
      .append("SELECT count(col.column_id) FROM sys.columns col, sys.tables tab WHERE col.object_id = tab.object_id ")
      .append("AND lower(tab.name) = lower(N'").append(tableName).append("') ")
      .append("AND lower(col.name) = lower(N'").append(columnName).append("') ").toString();
    return foundMatch(sql);
  }

  /**
   * Verify that the column exists in the database with the given nullability
   *
   * @param tableName Column's table name
   * @param columnName Column name
   * @param nullable Should the column's nullability match this value?
   * @return true if the column exists and the nullability matches that expected
   */
  public boolean columnExists(String tableName, String columnName, boolean nullable) {
    // Adds is_nullable = 1 or 0 to the existence query. A false result therefore covers both a
    // missing column and a column whose nullability differs, and callers cannot tell those two
    // cases apart from the result alone.
    String sql = new StringBuilder()
      .append("SELECT count(col.column_id) FROM sys.columns col, sys.tables tab WHERE col.object_id = tab.object_id ")
      .append("AND lower(tab.name) = lower(N'").append(tableName).append("') ")
      .append("AND lower(col.name) = lower(N'").append(columnName).append("') ")
      .append("AND col.is_nullable = ").append(nullable ? "1":"0").toString();
    return foundMatch(sql);
  }

  /**
   * Return the SQL to add a single columns
   * @param tableName the name of the table
   * @param columnDefinition the definition of the column, e.g. 'FIELD smallint not null'
   * @return the SQL to issue to create the column
   */
  public String[] getAddColumnSQL(String tableName, String columnDefinition) {
    // The definition is passed through verbatim and becomes a single statement.
    return new String[] {"ALTER TABLE " + tableName + " ADD " + columnDefinition};
  }

  /**
   * Return the SQL to add a list of columns
   * @param tableName the name of the table
   * @param columnDefinitions a list containing definition strings
   * @return the SQL to issue to create the column
   */
  public String[] getAddColumnsSQL(String tableName, List<String> columnDefinitions) {
    // Builds one ALTER TABLE ... ADD with the definitions separated by commas, for example ["A
    // int", "B bit"] gives "ALTER TABLE t ADD A int, B bit". The prefix is written only together
    // with the first definition, so an empty list returns an array holding one empty string.
    StringBuffer sb = new StringBuffer();

    boolean first = true;
    for (String columnDefinition : columnDefinitions) {
      if (first) {
        sb.append("ALTER TABLE ").append(tableName).append(" ADD ");
        first = false;
      } else {
        sb.append(", ");
      }

      sb.append(columnDefinition);
    }
    return new String[] {sb.toString()};
  }

  public String[] getRenameColumnSQL(String tableName, String oldColumnName, String newColumnName) {
    // sp_rename takes the old name qualified as 'table.column' and the new name unqualified. The
    // 'COLUMN' argument marks the object being renamed as a column.
    return new String[] { "sp_rename '" + tableName + "." + oldColumnName +
      "', '" + newColumnName + "', 'COLUMN'" };
  }

  String getColumnIdentity(DBColumn column) {
    // Non-identity columns get an empty string, so their definition is unchanged.
    return column.isIdentity() ? getIdentityString() : "" ;
  }

  public String getIdentityString() {
    // The keyword is padded with spaces on both sides, so it can be spliced between the type and
    // the null clause of a column definition.
    return " IDENTITY ";
  }

  public boolean supportsAlteringColumnNullability() {
    return true;
  }

  /**
   * Each column produces its own DROP STATISTICS statements followed by its ALTER COLUMN, in the
   * order the columns are given. The data type argument is null, so createAlterColumnSql keeps the
   * column's current type, and nullability is taken from isNullableInDatabase.
   */
  public String[] getAlterColumnNullabilitySQL(AbstractTable table, List<DBColumn> dbColumns) {
    List<String> sqlStmtList = new ArrayList<String>();

    for (DBColumn dbColumn : dbColumns) {
      sqlStmtList.addAll(Arrays.asList(
              createAlterColumnSql(table, dbColumn, null, dbColumn.isNullableInDatabase())));
    }
    return sqlStmtList.toArray(new String[sqlStmtList.size()]);
  }

  public boolean supportsAlteringColumnLength() {
    return true;
  }

  /**
   * Returns the drop-statistics statements first, then one ALTER COLUMN statement. The statistics
   * lookup runs a catalog query straight away, so building this SQL needs a live connection. A
   * null columnType or nullok means the column's current data type or database nullability is
   * kept.
   */
  protected String[] createAlterColumnSql(AbstractTable table,
                                          DBColumn dbColumn,
                                          IDataType columnType,
                                          Boolean nullok) {
    List<String> sqlStmtList = new ArrayList<String>();
    // Drop the user created statistics on the column before altering it.
    sqlStmtList.addAll(Arrays.asList(
        getDropStatisticsStatementsForDropOrAlterColumn(table.getName(), dbColumn.getName())));

    // These parameters are boxed objects so that null can mean "unchanged", as distinct from an
    // explicit false for nullok.
    columnType = columnType == null ? dbColumn.getDataType() : columnType;
    nullok = nullok == null ? dbColumn.isNullableInDatabase() : nullok;

    // Construct the statement to be run.
    StringBuilder sb = new StringBuilder();
    // Example: table T, column C and nullok false give "ALTER TABLE T ALTER COLUMN C <type> NOT
    // NULL". With nullok true the statement ends in " NULL", so nullability is always stated
    // explicitly. The type text comes from the dialect's getSQLType.
    sb.append("ALTER TABLE ")
      .append(table.getName())
      .append(" ALTER COLUMN ")
      .append(dbColumn.getName())
      .append(" ")
      .append(getDatabase().getDBSupport().getSQLType(columnType))
      .append(!nullok ? " NOT" : "")
      .append(" NULL");
    sqlStmtList.add(sb.toString());

    return sqlStmtList.toArray(new String[sqlStmtList.size()]);
  }

  String getColumnNullString(DBColumn dbColumn) {
    // Identity columns are always declared NOT NULL; every other column follows the superclass
    // rule.
    return dbColumn.isIdentity()
        ? (" NOT NULL ")
        : super.getColumnNullString(dbColumn);
  }

  /**
   * Obtain database specific column meta data.
   */
  @SuppressWarnings("unchecked")
  protected PreparedSelectStatementHandler getColumnMetaDataPSSH(String tableName) {

    // Get the column names, offsets etc.
    String sql = new StringBuilder().append("SELECT ordinal_position, column_name, ")
        .append("CASE WHEN(is_nullable = 'No') THEN 0 ELSE 1 END, ")
      .append("data_type, character_maximum_length, numeric_precision, numeric_scale, ")
      .append("column_default, COLUMNPROPERTY(object_id(TABLE_NAME), COLUMN_NAME, 'IsIdentity') ")
      .append("FROM INFORMATION_SCHEMA.COLUMNS ")
      .append("WHERE TABLE_NAME = N'").append(tableName.toLowerCase()).append("' ")
      .append("ORDER BY ordinal_position").toString();

    // The query's nine columns, in order, are ordinal, name, nullable as 1/0, data type, maximum
    // length, precision, scale, default and identity flag. ColumnMetaDataRowHandler.readRow reads
    // them by exactly these positions. The pair list is empty because the lower-cased table name
    // is written into the SQL rather than bound as a parameter.
    List pairList = new ArrayList();
    return new PreparedSelectByADTValuePairListHandler(sql, pairList, 50);
  }

  protected ResultSetHandler<ColumnSchema> getColumnMetaResultSetHandler() {
    // A new handler is created for every call, so rows read into its results come from that read
    // alone.
    return new ColumnMetaDataRowHandler();
  }

  /**
   * Builds a COUNT(*) query that finds the column only if its table, name and mapped data type
   * match, plus nullability, length, precision and scale where they apply. Example: a not-null
   * VARCHAR of length 60 on a Unicode database, with both flags on, adds
   * LOWER(DATA_TYPE)='nvarchar' AND IS_NULLABLE='NO' AND CHARACTER_MAXIMUM_LENGTH=60.
   */
  public String getColumnTypeMatchesSQL(DBColumnMetadata column, boolean compareNullability, boolean compareLength) {
    StringBuffer sql = new StringBuffer();
    sql.append("SELECT COUNT(*) FROM INFORMATION_SCHEMA.COLUMNS WHERE ");
    sql.append("LOWER(TABLE_NAME)='").append(column.getTable().getTableName().toLowerCase());
    sql.append("' AND LOWER(COLUMN_NAME)='").append(column.getColumnName().toLowerCase());
    sql.append("' AND LOWER(DATA_TYPE)='")
       .append(getColumnXType(column.getDataType().asPersistentDataType().getJdbcType()).toLowerCase());
    sql.append("'");
    if (compareNullability) {
      // Is the column nullable or part of an entity heirarchy where it might not exist for a
      // particular entity sub-type.
      sql.append(" AND IS_NULLABLE=").append(!column.isNullOK() && !isSubtypeSpecificColumn(column) ? "'NO'" : "'YES'");
    }
    IDataType adt = column.getDataType();
    if (compareLength) {
      // CLOB is left out of the positive-length check because it is stored as (n)varchar(max),
      // which the catalog reports with the length -1 that the next branch tests for.
      if (adt.asPersistentDataType().hasLength() &&
          adt.asPersistentDataType().getLength() > 0 &&
          adt.asPersistentDataType().getJdbcType() != JdbcType.CLOB) {
         sql.append(" AND CHARACTER_MAXIMUM_LENGTH=").append(adt.asPersistentDataType().getLength());
      } else if (adt.asPersistentDataType().getJdbcType() == JdbcType.CLOB) {
        sql.append(" AND CHARACTER_MAXIMUM_LENGTH=-1"); // Microsoft types CLOBs as varchar(max) which has length -1
      }
    }
    // Precision and scale are compared whenever the type is decimal with a positive precision,
    // whatever compareLength says.
    if (adt.asPersistentDataType().isDecimalBased() &&
        adt.asPersistentDataType().getPrecision() > 0) {
      sql.append(" AND NUMERIC_PRECISION=").append(adt.asPersistentDataType().getPrecision());
      sql.append(" AND NUMERIC_SCALE=").append(adt.asPersistentDataType().getScale());
    }
    return sql.toString();
  }

  /**
   * This is the SourceColumn form of the query above, with the table name passed separately.
   * Nullability is taken straight from isNullableInDatabase, with no subtype rule.
   */
  public String getColumnTypeMatchesSQL(String tableName, SourceColumn column,
                                        boolean compareNullability, boolean compareLength) {
    StringBuffer sql = new StringBuffer();
    sql.append("SELECT COUNT(*) FROM INFORMATION_SCHEMA.COLUMNS WHERE ");
    sql.append("LOWER(TABLE_NAME)='").append(tableName.toLowerCase());
    sql.append("' AND LOWER(COLUMN_NAME)='").append(column.getName().toLowerCase());
    sql.append("' AND LOWER(DATA_TYPE)='")
       .append(getColumnXType(column.getDataType().asPersistentDataType().getJdbcType()).toLowerCase());
    sql.append("'");
    if (compareNullability) {
      sql.append(" AND IS_NULLABLE=")
         .append(column.isNullableInDatabase() ? "'YES'" : "'No'");
    }
    IDataType adt = column.getDataType();
    if (compareLength) {
      if (adt.asPersistentDataType().hasLength() &&
          adt.asPersistentDataType().getLength() > 0 &&
          adt.asPersistentDataType().getJdbcType() != JdbcType.CLOB) {
         sql.append(" AND CHARACTER_MAXIMUM_LENGTH=").append(adt.asPersistentDataType().getLength());
      } else if (adt.asPersistentDataType().getJdbcType() == JdbcType.CLOB) {
        sql.append(" AND CHARACTER_MAXIMUM_LENGTH=-1"); // Microsoft types CLOBs as varchar(max) which has length -1
      }
    }
    if (adt.asPersistentDataType().isDecimalBased() &&
        adt.asPersistentDataType().getPrecision() > 0) {
      sql.append(" AND NUMERIC_PRECISION=").append(adt.asPersistentDataType().getPrecision());
      sql.append(" AND NUMERIC_SCALE=").append(adt.asPersistentDataType().getScale());
    }
    return sql.toString();
  }

  /**
   * Maps a JDBC type to the SQL Server type name that INFORMATION_SCHEMA reports. Both CLOB and
   * VARCHAR map to nvarchar or varchar depending on whether the database uses Unicode columns,
   * because CLOBs are stored as (n)varchar(max). An unmapped type is reported and then an
   * IllegalArgumentException is thrown, so the method never returns a null name.
   */
  private String getColumnXType(JdbcType jdbcType) {
    String columnXType;
    switch (jdbcType) {
      case BIT:
        columnXType = BIT_TYPE;
        break;
      case TIMESTAMP:
        columnXType = DATETIME_TYPE;
        break;
      case DECIMAL:
        columnXType = DECIMAL_TYPE;
        break;
      case INTEGER:
        columnXType = INTEGER_TYPE;
        break;
      case CLOB:
        columnXType = getDatabase().isUsingUnicodeColumns() ? NVARCHAR_TYPE : VARCHAR_TYPE;
        break;
      case BLOB:
        columnXType = VARBINARY_TYPE;
        break;
      case VARCHAR:
        columnXType = getDatabase().isUsingUnicodeColumns() ? NVARCHAR_TYPE : VARCHAR_TYPE;
        break;
      default:
        Assert.check("Unrecognized column type " + jdbcType);
        throw new IllegalArgumentException();
    }
    return columnXType;
  }

  /**
   * Converts each row from the getColumnMetaDataPSSH query into a ColumnSchema. The column
   * positions 1–9 read here are tied to that query's select order.
   */
  private class ColumnMetaDataRowHandler extends ResultSetHandler<ColumnSchema> {
    public ColumnMetaDataRowHandler() {
    }

    public void readRow(ResultSet rs) throws SQLException {
      Integer columnNumber = getObject(rs, 1, Integer.class);
      String columnName = getObject(rs, 2, String.class);
      Integer intNullable = getObject(rs, 3, Integer.class);
      String stringDataType = getObject(rs, 4, String.class);
      Integer characterMaximumLength = getObject(rs, 5, Integer.class);
      // The JDBC type depends on both the type name and the length, so a varchar of length -1
      // becomes CLOB here.
      int jdbcType = getJDBCType(stringDataType, characterMaximumLength);
      // Length, precision and scale stay -2 unless the type is VARCHAR or DECIMAL, the only types
      // that read them.
      int length = -2;
      if (jdbcType == Types.VARCHAR) {
        // Only VARCHAR reads a length. varchar(max) was already mapped to CLOB, so it keeps -2, as
        // does varbinary.
        length = getObject(rs, 5, Integer.class);
      }
      int precision = -2;
      int scale = -2;
      if (jdbcType == Types.DECIMAL) {
        // Precision and scale are read only for DECIMAL, which also covers columns the catalog
        // types as numeric.
        precision = getObject(rs, 6, Integer.class);
        scale = getObject(rs, 7, Integer.class);
      }
      String defaultValue = getObject(rs, 8, String.class);
      // The query's CASE expression always yields 0 or 1, so this value is never null.
      boolean nullable = intNullable == 1;
      // COLUMNPROPERTY(..., 'IsIdentity') gives 1 for an identity column; the comparison with 1
      // below turns it into the boolean.
      Integer isIdentity = getObject(rs, 9, Integer.class);
      _results.add(new ColumnSchema(columnNumber, columnName, nullable, stringDataType,
          jdbcType, length, precision, scale, isIdentity == 1, defaultValue));
    }

    /**
     * Maps lower-case catalog type names to java.sql.Types, comparing with case-sensitive equals.
     * A maximum length of -1 selects the large-object type. For example, ("nvarchar", -1) gives
     * CLOB and ("nvarchar", 60) gives VARCHAR. A name not listed is reported and mapped to -1.
     */
    private int getJDBCType(String dbmsDataType, Integer characterMaximumLength) {
      if (dbmsDataType.equals("varchar") || dbmsDataType.equals("nvarchar")) {
        if (characterMaximumLength == -1) {
          // A length of -1 means MAX.  Map to CLOB.
          return Types.CLOB;
        }
        return Types.VARCHAR;
      } else if (dbmsDataType.equals("varbinary")) {
        if (characterMaximumLength == -1) {
          // A length of -1 means MAX.  Map to BLOB.
          return (Types.BLOB);
        }
        return Types.VARBINARY;
      } else if (dbmsDataType.equals("decimal")) {
        return Types.DECIMAL;
      } else if (dbmsDataType.equals("bit")) {
        return Types.BIT;
      } else if (dbmsDataType.equals("datetime")) {
        return Types.TIMESTAMP;
      } else if (dbmsDataType.equals("int")) {
        return Types.INTEGER;
      } else if (dbmsDataType.equals("smallint")) {
        return Types.SMALLINT;
      } else if (dbmsDataType.equals("text")) {
        return Types.CLOB;
      } else if (dbmsDataType.equals("numeric")) {    // Microsoft types "numeric" ~ "decimal"
        return Types.DECIMAL;
      } else {
        Assert.check("Unexpected value for dbmsDataType - " + dbmsDataType);
        return -1;
      }
    }
  }

  /**
   * For Microsoft we override this and perform special handling for CLOB columns expressed in the data model as varchar.
   * This is because we express CLOBs as nvarchar(max) on Microsoft.
   */
  public boolean areColumnTypesAlterCompatible(ColumnSchema columnSchema, SourceColumn sourceColumn) {
    // Returns true when both the database column and the source column are in the CLOB/VARCHAR
    // family, in any combination. Otherwise it returns true only when columnTypeMismatch finds no
    // mismatch. For example, a database CLOB against a source VARCHAR passes without
    // columnTypeMismatch being called.
    return ((columnSchema.getJdbcType() == Types.CLOB
        || columnSchema.getJdbcType() == Types.VARCHAR)
        && (sourceColumn.getDataType().asPersistentDataType().getJdbcType() == JdbcType.CLOB
        || sourceColumn.getDataType().asPersistentDataType().getJdbcType() == JdbcType.VARCHAR))
        || !columnSchema.columnTypeMismatch(sourceColumn.getDataType());
  }

  /**
   * Checks the columns in the database to see whether unicode columns are used.
   * Throws an error if both varchar and nvarchar columns are found.
   */
  public Boolean areUnicodeColumnsUsed() throws GWLifecycleException {
    // The result has three states: null when no varchar or nvarchar columns exist on
    // product-prefixed tables, true when only nvarchar is found, and false when only varchar is
    // found. Finding both kinds throws instead.
    Boolean unicodeColumnsUsed = null;
    String productCode = InitTab.getInstance().getProduct().getProductCode();
    String sql1 = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.COLUMNS where DATA_TYPE = ";
    String sql2 = " and TABLE_NAME LIKE '" + productCode + "%'";
    // Two separate counts are filtered by TABLE_NAME LIKE '<product code>%'. For example, 120
    // nvarchar and 0 varchar columns give true.
    int nvarcharColumnsUsed = DatabaseDependencies.getDatabase().selectInteger(sql1 + "'nvarchar'" + sql2);
    int varcharColumnsUsed = DatabaseDependencies.getDatabase().selectInteger(sql1 + "'varchar'" + sql2);

    if (nvarcharColumnsUsed > 0 && varcharColumnsUsed > 0) {
      //we have a mix of both types of columns.  Don't allow this
      throw new GWLifecycleException(varcharColumnsUsed + " varchar columns and " + nvarcharColumnsUsed + " nvarchar columns were found.  The columns must be all varchar or all nvarchar.");
    } else if (nvarcharColumnsUsed > 0) {
      //unicode columns are being used
      unicodeColumnsUsed = true;
    } else if (varcharColumnsUsed > 0) {
      //non-unicode columns are being used
      unicodeColumnsUsed = false;
    }

    return unicodeColumnsUsed;

  }

  /**
   * Microsoft does not have the concept of a sequence.
   * Rather, we have tables with identity columns.  The good thing to check in this case though is to
   * see if the identity column exists or not
   */
  public boolean sequenceOrIdentityExists(String sequenceName, String tableName, String columnName) {
    // Checks for an identity column, not a sequence. object_id(tableName) resolves the table, the
    // column name must match exactly, and is_identity must be 1.
    String sql = "select count(*) from sys.columns where object_id = object_id('"+
                   tableName+
                   "')  and name='"+
                   columnName+
                   "' and is_identity = 1";
    boolean seqExists = foundMatch(sql);

    return seqExists;
  }

  protected String getClusteredIndexKeyword() {
    // The keyword is padded with spaces. getCreateColumnBasedIndexSQL appends it after the
    // optional UNIQUE.
    return " CLUSTERED ";
  }

  public boolean supportsClusteredIndexes() {
    return true;
  }

  /**
   * Chooses the index's filegroup. Indexes on staging tables go to the STAGING mapping, clustered
   * indexes go to the table's own filegroup, and all others go to the INDEX mapping. The result is
   * empty when filegroups are off or when the lookup yields null.
   */
  protected String getIndexPlacement(String logicalTableTablespace, boolean clustered) {
    String physicalTablespaceName = null;

    if (_useFilegroups) {
      // The staging test comes first. Because the table's logical tablespace is STAGING here,
      // clustered staging indexes end up in the same place the clustered branch would put them.
      if (logicalTableTablespace.equalsIgnoreCase(Tablespace.STAGING.getName())) {
    	  //indexes on staging tables are allocated to the staging tablespaces
    	  physicalTablespaceName = getPhysicalTablespaceName(Tablespace.STAGING.getName());
      } else if (clustered) {
        //primary keys & clustered indexes are allocated to the same filegroup as the table.
        physicalTablespaceName = getPhysicalTablespaceName(logicalTableTablespace);
      } else {
        //else we place other indexes on TS_INDEX
        physicalTablespaceName = getPhysicalTablespaceName(Tablespace.INDEX.getName());
      }
    }
    return (physicalTablespaceName != null ? " ON " + physicalTablespaceName : "" );
  }

  protected String getPrimaryKeyPlacement(String tableLogicalTablespaceName) {
    // Primary keys always sit on the table's own filegroup when filegroups are on; there is no
    // staging or index-filegroup branch here.
    return (_useFilegroups ? " ON " + getPhysicalTablespaceName(tableLogicalTablespaceName) : "");
  }

  protected String getAdditionalCreateIndexDDLOptionsSQL(boolean unique, String tableName, String[] keyColumns) {
    // recreateIndex is passed as false, so DROP_EXISTING never appears for a plain index or
    // primary-key creation. Only sort-in-tempdb and compression can be added.
    return getWithOptionsSQL(tableName, keyColumns, false);
  }

  protected String getAdditionalCreatePrimaryKeyDDLOptionsSQL(String tableName, String[] keyColumns) {
    return getWithOptionsSQL(tableName, keyColumns, false);
  }

  /**
   * Gives "CREATE FUNCTION <name> " followed by the source, so the source must begin with the
   * parameter list, as _gwIndexPhysicalStatsFunctionSource does.
   */
  public String getCreateFunctionSQL(String functionName, String functionSource) {
      StringBuilder createSql = new StringBuilder();
      createSql.append("CREATE FUNCTION");
      createSql.append(" " + functionName + " ");
      createSql.append(functionSource);
      return createSql.toString();
  }

  /**
   * The DROP runs inside an IF EXISTS that requires an object of that name with catalog type TF,
   * so the script does nothing on a database that lacks the function.
   */
  public String getDropFunctionSQL(String functionName) {
      StringBuilder dropSql = new StringBuilder();

      dropSql.append("IF EXISTS(SELECT type FROM sys.objects WHERE OBJECT_ID = OBJECT_ID(N'"+functionName+"')");
      dropSql.append("AND type = (N'TF'))\n");
      dropSql.append("BEGIN\n");
      dropSql.append("DROP function " + functionName + " \n");
      dropSql.append("END\n");
      return dropSql.toString();
  }

    /**
     * Adds two upgrade steps in order, drop then create, so each run replaces any existing
     * function with the current source.
     */
    public void addRecreateFunctionsSteps(UpgraderContext upgraderContext) {

        //drop the function if it exists
        upgraderContext.addStep(new DropStoredProcedureStep("",
                                                            _gwIndexPhysicalStatsFunctionName,
                                                            getDropFunctionSQL(_gwIndexPhysicalStatsFunctionName)));

        //create the function
        upgraderContext.addStep(
                new CreateStoredProcedureStep(
                        _gwIndexPhysicalStatsFunctionName,
                        getCreateFunctionSQL(_gwIndexPhysicalStatsFunctionName, _gwIndexPhysicalStatsFunctionSource),
                        false));
    }

    /**
     * Describes the function as a schema object with type 1, the code
     * convertSQLServerObjectTypeToInt gives to TF. Its text is the same CREATE statement the
     * create step runs.
     */
    public List<DBStoredProcedure> getStoredProcedureSchemaObjects() {
        List<DBStoredProcedure> schemas = new ArrayList<DBStoredProcedure>();

        //Objects List is the funtion itself too
        schemas.add(new DBStoredProcedure(_gwIndexPhysicalStatsFunctionName,
                              1,  //get the name of primary object involved - aka the function name
                              getCreateFunctionSQL(_gwIndexPhysicalStatsFunctionName, _gwIndexPhysicalStatsFunctionSource)));

        return schemas;
    }

  public String getDropIndexSQL(String tableName, String indexName) {
    // Uses the table.index form of DROP INDEX.
    return "DROP INDEX " + tableName + "." + indexName;
  }

  public String getRenameIndexSQL(String tableName, String oldIndexName,
                                  String newIndexName) {
    // sp_rename with 'INDEX' renames an index given as 'table.index'; the new name is unqualified.
    return "sp_rename '" + tableName + "." + oldIndexName + "', '" +
      newIndexName + "', 'INDEX'";
  }

  public String getAlterIndexLoggingAndParallelStatement(DBColumnBasedIndex index,
        boolean enableLogging,
        boolean addSteps) {
    // Returns null for every input, so this dialect produces no logging or parallel statement for
    // indexes.
    return null;
  }

   /**
   * Construct the "CREATE INDEX" SQL for a column based index.
   *
   * @param tableName Name of the table on which the index should be created
   * @param unique Should the index be unique?
   * @param clustered Should the index be clustered?
   * @param indexName Name of the index
   * @param columnNames The columns names which the key should be composed of
   * @param columnSortOrders For each column, true if ascending, false if descending
   * @param columnNullableInDatabases For each column, whether it is nullable in the database
   * @param tableTablespaceName The logical tablespace of the table
   * @param forInstrumentationTable Is the index being created for an instrumentation table?
   * @param recreateIndex - if true, this command will be used to recreate an index after an ALTER COLUMN or similar operation.
   *                      In SqlServer, use DROP_EXISTING in this case
   * @return The "CREATE INDEX" SQL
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
                                             /* if true, the index is being recreated (ex: after an ALTER TABLE ALTER COLUMN),
                                              * so if necessary we need to drop the index first. */
                                             boolean recreateIndex) {
    // Example: unique, not clustered, index IX on T with columns A ascending and B descending,
    // filegroups off and no options, gives "CREATE UNIQUE  INDEX IX ON T (A, B DESC)".
    // columnSortOrders and columnNullableInDatabases are read by the same index as columnNames, so
    // they must be at least as long. In columnSortOrders, true means ascending.
    StringBuffer sql = new StringBuffer();
    sql.append("CREATE ");

    if (unique) {
      sql.append("UNIQUE ");
    }

    if (clustered) {
      sql.append(getClusteredIndexKeyword());
    }

    sql.append(" INDEX ");
    sql.append(indexName);
    sql.append(" ON ").append(tableName).append(" (");

    for (int i = 0; i < columnNames.length; i++) {
      if (i > 0) {
        sql.append(", ");
      }

      sql.append(columnNames[i]);
      if (!columnSortOrders[i]) {
        sql.append(" DESC");
      }
    }

    sql.append(')');

    // A unique index on a single nullable column only covers the rows where the column is not null.
    if ((unique) && (columnNames.length == 1) && (columnNullableInDatabases[0])) {
      sql.append(" WHERE ").append(columnNames[0]).append (" IS NOT NULL ");
    }

    // The WITH options go before the ON placement, the clause order CREATE INDEX requires.
    sql.append(getWithOptionsSQL(tableName, columnNames, recreateIndex));

    sql.append(getIndexPlacement(tableTablespaceName, clustered)); // appended to the end of CreateIndex Statement
    return sql.toString();
  }


  /**
   * Get the "WITH" options string that will be appended to the CREATE INDEX statement.
   *
   * @param tableName Name of the table on which the index should be created
   * @param columnNames The columns names which the key should be composed of
   * @param recreateIndex - if true, this command will be used to recreate an index after an ALTER COLUMN or similar operation.
   *                      In SqlServer, use DROP_EXISTING in this case
   * @return The "WITH" options SQL
   *
   */
protected String getWithOptionsSQL(String tableName, String[] columnNames, boolean recreateIndex) {
     // Collects up to three options in a fixed order: DROP_EXISTING, SORT_IN_TEMPDB,
     // DATA_COMPRESSION. It returns an empty string when none apply. Example: recreate true, sort
     // off and compression printing as ROW give " WITH ( DROP_EXISTING = ON, DATA_COMPRESSION =
     // ROW ) ". The upgrader and DDL options config are read on every call.
     StringBuffer sql = new StringBuffer();
     boolean sortInTempDB = DatabaseDependencies.getDatabase().getUpgraderConfiguration().isSqlServerCreateIndexSortInTempDB();
     DatabaseIndexCompressionType compType = DatabaseDependencies.getDatabase()
            .getDatabaseDDLOptionsConfig().getIndexCompressionType(tableName, columnNames);
    if (recreateIndex || sortInTempDB || !compType.isNONE()) {
        List<String> withOptions = new ArrayList<String>();
        if (recreateIndex) {
            withOptions.add("DROP_EXISTING = ON");
        }

        if (sortInTempDB){
            withOptions.add("SORT_IN_TEMPDB = ON");
        }

        if (!compType.isNONE()) {
          withOptions.add("DATA_COMPRESSION = " + compType);
        }

        sql.append(" WITH ( ");
        for (int i = 0; i < withOptions.size(); i++) {
            if (i > 0){
                sql.append(", ");
            }
            sql.append(withOptions.get(i));
        }
        sql.append(" ) ");
    }
    return sql.toString();
}


  /**
   * Returns the SQL that selects the key columns of all column based indexes.
   * The sort direction column is 1 for ascending and 0 for descending key columns.
   */
  protected String getAllColumnBasedIndexesSQL(boolean includePrimaryKeys) {
      // Produces one row per key column of every index. Each row holds the lower table name, index
      // name, upper column name, key ordinal, unique flag, ascending flag (1 ascending, 0
      // descending, the inverse of is_descending_key), nullability, index id, compression and
      // three constant zeros. The ordering places each index's columns together by ordinal, the
      // grouping getIndexStatistics relies on when it starts a new index at position 1.
      StringBuffer sb = new StringBuffer();

      sb.append("SELECT lower(t.name), i.name, upper(c.name), k.key_ordinal, i.is_unique, " +
                "CASE WHEN k.is_descending_key = 0 THEN 1 ELSE 0 END, c.is_nullable, i.index_id, " +
                "sp.data_compression_desc, 0, 0, 0  ");

      sb.append("FROM sys.tables t, sys.indexes i, sys.index_columns k, sys.columns c, sys.partitions sp  ");

      sb.append("WHERE t.object_id = i.object_id AND i.object_id = t.object_id  ");
      sb.append("AND k.index_id = i.index_id AND k.object_id = i.object_id  ");
      sb.append("AND sp.index_id = i.index_id AND sp.object_id = i.object_id  ");
      sb.append("AND k.column_id = c.column_id AND c.object_id = t.object_id  ");
      // index_id 0 is the heap, which has no key columns.
      sb.append("AND i.index_id <> 0 ");

      // Ignore primary key constraint.
      if (!includePrimaryKeys) {
          // Primary-key indexes are left out unless the caller asks for them.
          sb.append("AND i.is_primary_key <> 1 ");
      }
      sb.append("ORDER BY LOWER(t.name), i.name,k.key_ordinal");

      return sb.toString();
  }

    /**
     * Returns a handler that selects the key columns of the column based indexes of one table.
     * The sort direction column is 1 for ascending and 0 for descending key columns.
     */
  protected PreparedSelectStatementHandler getAllColumnBasedIndexesPSSH(
      TableSchema tableSchema, boolean includePrimaryKeys) {

      // This is the single-table form of getAllColumnBasedIndexesSQL, with the same column layout.
      // The table name must equal the lower-cased name exactly, and uniqueness comes from
      // INDEXPROPERTY 'IsUnique'. The pair list is empty because the name is written into the SQL.
      String lowerCaseTableName = tableSchema.getLowerCaseName();
      StringBuffer sb = new StringBuffer()
          .append("SELECT t.name, i.name, upper(c.name), k.key_ordinal, ")
          .append("INDEXPROPERTY (t.object_id, i.name, 'IsUnique'), " +
                  "CASE WHEN k.is_descending_key = 0 THEN 1 ELSE 0 END, c.is_nullable, " +
                  "i.index_id, sp.data_compression_desc, 0, 0, 0  ")
          .append(" FROM sys.tables t, sys.indexes i, sys.index_columns k, sys.columns c, sys.partitions sp ")
          .append("WHERE t.object_id = i.object_id AND t.name = '").append(lowerCaseTableName).append("' ")
          .append("AND i.object_id = t.object_id AND k.index_id = i.index_id ")
          .append("AND sp.index_id = i.index_id AND sp.object_id = i.object_id  ")
          .append("AND k.object_id = i.object_id AND k.column_id = c.column_id ")
          .append("AND c.object_id = t.object_id AND i.index_id <> 0 ");

      // Ignore primary key constraint.
      if (!includePrimaryKeys) {
        sb.append("AND i.is_primary_key <> 1 ");
      }

      sb.append("ORDER BY t.name, i.name, k.key_ordinal");

    String sql = sb.toString();

    List pairList = new ArrayList();
    return new PreparedSelectByADTValuePairListHandler(sql, pairList, 10);
  }


  /**
   * Case insensitive functional indexes are only considered if the database is case sensitive.
   */
  public boolean considerBuildingCaseInsensitiveFunctionalIndexes() {
    // Case-insensitive functional indexes are considered only on a case-sensitive database.
    return !getDatabase().getDBSupport().isDatabaseCaseInsensitive();
  }

    /**
     * Returns whether the index is forced on SQL Server.
     */
    public boolean forceIndex(ForceIndexNode forceIndex) {
      // Reads the SQL Server flag of the force-index node.
      return forceIndex.isSqlserver();
    }

    public boolean requiresColumnBasedIndexToBeDroppedOnKeyColumnRename(ColumnBasedIndexSchema index) {
        // True only for a single-column unique index on a nullable column, the shape that
        // getCreateColumnBasedIndexSQL gives a WHERE column IS NOT NULL filter.
        if (index.getKeyColumns().length == 1 && index.isUnique() && index.getKeyColumns()[0].isNullableInDatabase()) {
            return true;
        }

        return false;
    }

    public boolean tablespacesApplicable() {
      return _useFilegroups;
    }

    /**
     * Runs only when filegroups are on, and only checks: it creates nothing. Logical tablespaces
     * are grouped by physical filegroup so each distinct filegroup is queried once; for example,
     * five logical names mapped onto two filegroups cost two queries. The first missing filegroup
     * throws UpgradeException.
     */
    public void verifyOrCreateTablespaces() {
      if (_useFilegroups) {
        HashMap<String, List<String>> physicalNames = new HashMap<String, List<String>>();

        // Several logical tablespaces may map to the same physical filegroup, so collect
        // the distinct filegroups and verify that each of them exists.
        for (int ctr = 0; ctr < Tablespace.TABLESPACES.length; ctr++) {
          String logicalName = Tablespace.TABLESPACES[ctr].getName();
          String physicalName = getPhysicalTablespaceName(logicalName);

          // Logical names that share a filegroup land in the same list, because the map is keyed
          // by the physical name.
          List<String> tablespaceList = physicalNames.get(physicalName);

          if (tablespaceList == null) {
            tablespaceList = new ArrayList<String>();
          }

          tablespaceList.add(logicalName);
          physicalNames.put(physicalName, tablespaceList);
        }

        for (String physicalName : physicalNames.keySet()) {
          if (!tablespaceExists(physicalName)) {
            throw new UpgradeException("Filegroup " + physicalName + " does not exist " +
                " You must create or alter the database to have the configured filegroups.");
          }
        }
      }
    }

    /**
     * Returns the filegroup of the table, or null if filegroups are not used.
     */
    public String getTablespaceForTable(String tableName) {
      if (_useFilegroups) {
        // Finds the filegroup of the table's heap or clustered index (index type 0 or 1) by
        // matching the object name exactly.
        String sql = "select g.name from sys.objects o, sys.indexes i, sys.filegroups g " +
                     "where o.object_id = i.object_id " +
                     "and i.type in (0, 1) " +
                     "and i.data_space_id = g.data_space_id " +
                     "and o.name = '" + tableName + "'";
        List<Object[]> results = getDatabase().read(new JdbcType[] {JdbcType.VARCHAR}, sql);
        // Assert.check expects exactly one row before the first row's name is returned.
        Assert.check(results.size() == 1 ? null : "Expected results for " + sql);
        return (String) results.get(0)[0];
      } else {
        return null;
      }
    }

  /**
   * Returns the filegroup that holds the table's large-object data. The result is null when
   * filegroups are off or when the query does not return exactly one row.
   */
  public String getLobTablespaceForTable(String tableName) {
    String lobTablespace = null;
    if (_useFilegroups) {
      String sql = "SELECT g.name FROM sys.filegroups g , sys.tables t " +
                   "WHERE t.lob_data_space_id = g.data_space_id " +
                   "AND t.name = '" + tableName +"'";

      List<Object[]> results = getDatabase().read(new JdbcType[] {JdbcType.VARCHAR}, sql);
      if (results.size() == 1) {
        lobTablespace = (String) results.get(0)[0];
      }
    }
    return lobTablespace;
  }

  public int getUnusedColumnCountForTable(String tableName) {
    // Always returns 0, the same constant the bulk table query puts in its unused-column-count
    // position.
    return 0;
  }

    /**
     * Does the tablespace exist, i.e. if the configuration specifies this filegroup then
     * does its exist for this database.
     * @param tablespaceName - The filegroup to verify exists.
     * @return boolean - True if the filegroup exists.
     */
    private boolean tablespaceExists(String tablespaceName) {
      // The filegroup name is matched exactly, and the char '\'' closes the quoted literal.
      return foundMatch("select count(*) from sys.filegroups g " +
              "where g.name = '" + tablespaceName + '\'');
    }

  /**
   * @see AbstractDBCatalogSupport#procedureExists
   */
  public boolean procedureExists(String procedureName) {
    // Both the catalog name and the argument are lower-cased, so the lookup ignores case.
    return foundMatch("SELECT count(*) FROM sys.procedures " +
                      "WHERE lower(name) = N'" + procedureName.toLowerCase() + "'");
  }


  /**
   * @see AbstractDBCatalogSupport#getAllStoredProcedures
   */
  public List<StoredProcedureSchema> getAllStoredProcedures() {
    List<StoredProcedureSchema> storedProcedureNames = new ArrayList<StoredProcedureSchema>();

    // Reads the name, type and definition of SQL-defined procedures (type P) and table-valued
    // functions (type TF). Each row becomes a StoredProcedureSchema whose type is converted to an
    // integer code.
    String sql = "SELECT OBJECT_NAME(sm.object_id), so.type, sm.definition " +
                 "FROM sys.sql_modules sm, sys.objects so " +
                 "WHERE sm.object_id = so.object_id  AND so.type in ('P','TF')";

    List<Object[]> rows =
        getDatabase().read(new JdbcType[] {JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR}, sql);
    for (Object[] row : rows) {
      String name = (String) row[0];
      String type = (String) row[1];
      String text = (String) row[2];
      storedProcedureNames.add(
          new StoredProcedureSchema(name, convertSQLServerObjectTypeToInt(type), text));
    }

    return storedProcedureNames;
  }

  private int convertSQLServerObjectTypeToInt(String type) {
    // P maps to 0 and TF to 1. The query selects only these two types, so getAllStoredProcedures
    // never produces -1. The TF code 1 matches getStoredProcedureSchemaObjects.
    if (type.equals("P")) { // SQL Stored procedure
      return 0;
    } else if (type.equals("TF")) { // SQL Table-valued-function
      return 1;
    } else {
      return -1;
    }
  }

  /**
   * @see AbstractDBCatalogSupport#getInvokeProcedureSQL
   */
  public String getInvokeProcedureSQL(String procName, String arguments) {
    // The arguments are appended verbatim, so the caller must format them as EXECUTE expects.
    return "EXECUTE " + procName + " " + arguments;
  }


  protected String getPrimaryKeyClustering(String tableName, String columnName) {
    // Every primary key is clustered, whatever the table or column.
    return " CLUSTERED ";
  }


  /**
   * @see AbstractDBCatalogSupport#viewExists(String)
   */
  public boolean viewExists(String viewName) {
    // Both sides are lower-cased, so the view lookup ignores case.
    return foundMatch("SELECT count(*) FROM sys.views WHERE lower(name) = N'" +
                      viewName.toLowerCase() + "'");
  }


  /**
   * @see AbstractDBCatalogSupport#getPrimaryKeyNameFromDatabase
   */
  public String getPrimaryKeyNameFromDatabase(String tableName) {
    JdbcType[][] resultClasses = new JdbcType[1][];
    // sp_pkeys returns one result set; only its sixth column, PK_NAME, is given a type to read.
    resultClasses[0] = new JdbcType[]{null, null, null, null, null, JdbcType.VARCHAR};
    List<Object[]>[] results = getDatabase().call(resultClasses, "sp_pkeys @table_name = '" + tableName + "'");
    // A table with no primary key returns no rows, which yields null. For a composite key every
    // row carries the same name, and the first is used.
    if (results[0].size() == 0) {
      return null;
    }

    return (String) results[0].get(0)[5];
  }


    /**
     * Obtain all foreign key constraints.
     *
     * @return A string containing the SQL used to select the foreign key table, the foreign key name,
     * its first column and the referenced table.
     */
    protected String getAllForeignKeyConstraintSQL() {
      // Keeping only constraint_column_id 1 gives one row per foreign key, naming only its first
      // column. Table names are lower-cased and key and column names upper-cased, and rows are
      // ordered by table, key and column.
      StringBuffer sb = new StringBuffer();

      sb.append("SELECT lower(o.name) fktabname, upper(fk.name) fkname, upper(c.name) fkcolname, " +
                "lower(ref.name) pktabname ");

      sb.append("FROM sys.foreign_keys fk, sys.foreign_key_columns fkc, sys.tables o, sys.columns c, sys.tables ref ");
      sb.append("WHERE fk.object_id = fkc.constraint_object_id AND fkc.constraint_column_id = 1 ");
      sb.append("AND fkc.referenced_object_id = ref.object_id AND fkc.parent_object_id = c.object_id ");
      sb.append("AND fkc.parent_column_id = c.column_id AND fk.parent_object_id = o.object_id ");
      sb.append("ORDER BY fktabname, fkname, fkcolname");

      return sb.toString();
    }


  /**
   * Obtain the SQL selecting the foreign key constraint on the specified column of the specified table.
   *
   * @param tableName The database table
   * @param columnName The column of interest
   * @return The SQL that selects the name of the foreign key constraint on the column
   */
  public String getForeignKeyConstraintNameSQL(String tableName, String columnName) {
    StringBuffer sb = new StringBuffer();
    // Selects the name of each foreign key on tableName whose first column is columnName. The two
    // literals are produced by getSQLStringValue for VARCHAR instead of being written between
    // quotes here.
    sb.append("SELECT fk.name fkname ")
      .append("FROM sys.foreign_keys fk, sys.foreign_key_columns fkc, sys.tables t, sys.columns c ")
      .append("WHERE fk.object_id = fkc.constraint_object_id AND fkc.constraint_column_id = 1 ")
      .append("AND fkc.parent_object_id = c.object_id AND fkc.parent_column_id = c.column_id ")
      .append("AND fk.parent_object_id = t.object_id AND t.name = ")
      .append(getDatabase().getDBSupport().getSQLStringValue(tableName, JdbcType.VARCHAR))
      .append(" AND c.name = ")
      .append(getDatabase().getDBSupport().getSQLStringValue(columnName, JdbcType.VARCHAR));

    return sb.toString();
  }

  /**
   * Get the foreign key constraint information from tables that have foreign key constraints
   * on @tableName.
   *
   * @param tableName table name
   * @return two dimensional array containing:
   *   [i][0] - fk_name
   *   [i][1] - fktable_name
   *   [i][2] - fkcolumn_name
   */
  public String[][] getForeignKeyInfoFromPKTable(String tableName) {
    JdbcType[][] resultClasses = new JdbcType[1][];
    // In the sp_fkeys result, position 6 is FKTABLE_NAME, 7 is FKCOLUMN_NAME and 11 is FK_NAME;
    // only these are typed. Filtering with @pktable_name returns the keys in other tables that
    // reference tableName.
    resultClasses[0] = new JdbcType[]{null, null, null, null, null, null, JdbcType.VARCHAR, JdbcType.VARCHAR,
                                      null, null, null, JdbcType.VARCHAR};
    String sql = "sp_fkeys @pktable_name = '" + tableName + "'";
    List<Object[]>[] results = getDatabase().call(resultClasses, sql);
    // Each row is reordered into [fk name, fk table, fk column]. sp_fkeys returns one row per key
    // column, so a two-column key fills two entries with the same name.
    String[][] fkInfo = new String[results[0].size()][3];
    for (int index = 0; index < results[0].size(); index++)  {
      Object[] values = results[0].get(index);
      fkInfo[index][0] = (String) values[11];
      fkInfo[index][1] = (String) values[6];
      fkInfo[index][2] = (String) values[7];
    }

    return fkInfo;
  }

    /**
     * Drop all of the foreign keys from a table.
     *
     * @param tableName The table from which the foreign keys should be removed.
     * @return array of sql statements
     */
    public String[] getDropAllForeignKeysSQL(String tableName) {
      JdbcType[][] resultClasses = new JdbcType[1][];
      resultClasses[0] = new JdbcType[]{null, null, null, null, null, null, null, null, null, null, null, JdbcType.VARCHAR};
      // Filtering with @fktable_name returns the foreign keys declared on tableName. Each row
      // yields one drop statement built from FK_NAME at position 11.
      String sql = "sp_fkeys @fktable_name = '" + tableName + "'";
      List<Object[]>[] results = getDatabase().call(resultClasses, sql);
      List<String> sqlList = new ArrayList<String>();

      for (Object[] values : results[0]) {
        String fkName = (String) values[11];
        sqlList.add(getDropForeignKeyByFKNameSQL(tableName, fkName));
      }

      return sqlList.toArray(new String[sqlList.size()]);
    }


    /**
     * Drop all of the foreign keys that are non-self referencing.
     *
     * @param tableName table name
     * @return array of sql statements
     */
    public String[] getDropNonSelfReferencingForeignKeysSQL(String tableName) {
      JdbcType[][] resultClasses = new JdbcType[1][];
      // Position 2 is PKTABLE_NAME. It is read so that keys referring back to tableName can be
      // skipped with a case-insensitive comparison.
      resultClasses[0] = new JdbcType[]{null, null, JdbcType.VARCHAR, null, null, null, null, null, null, null, null, JdbcType.VARCHAR};
      String sql = "sp_fkeys @fktable_name = '" + tableName + "'";
      List<Object[]>[] results = getDatabase().call(resultClasses, sql);
      List<String> sqlList = new ArrayList<String>();

      for (Object[] values : results[0]) {
        // Only delete non-self referencing fk.
          String pkTable = (String) values[2];
          if (!(pkTable.toLowerCase().equals(tableName.toLowerCase()))) {
               String fkName = (String) values[11];
              // Rows without a key name are skipped rather than turned into a drop statement.
              if (fkName != null) {
                  sqlList.add(getDropForeignKeyByFKNameSQL(tableName, fkName));
              }
         }
      }
      return sqlList.toArray(new String[sqlList.size()]);
    }

  public String getEnableConstraintSQL(TableSchema tableSchema, RIConstraintSchema riConstraintSchema) {
    // Issues CHECK CONSTRAINT for the named constraint on the table. Both primary-key and
    // foreign-key schemas are passed through this one method.
    return "ALTER TABLE " + tableSchema.getName() + " CHECK CONSTRAINT " +
        riConstraintSchema.getName();
  }

  /**
   * Re-enable pk and fk referential integrity constraints.
   */
  public String[] getEnableReferentialIntegritySQL() {
    // Reads the current schema for the application table prefixes. Every primary-key statement is
    // produced before any foreign-key statement, and each group follows table-name order.
    DatabaseSchema dbSchema =
        getDatabase().getDBCatalogSupport().buildDatabaseSchema(
            SchemaConstants.getConstants().getApplicationTablePrefixes());
    TableSchema[] tableSchemas = dbSchema.getTableSchemasOrderedByName();

    List<String> sqls = new ArrayList<String>();

    // PK constraints first.
    for (TableSchema tableSchema : tableSchemas) {
      PrimaryKeyConstraintSchema pkConstraintSchema = tableSchema.getPrimaryKeyConstraintSchema();
      if (pkConstraintSchema != null) {
        sqls.add(getEnableConstraintSQL(tableSchema, pkConstraintSchema));
      }
    }

    for (TableSchema tableSchema : tableSchemas) {
      // Get the fk constraints
      ForeignKeyConstraintSchema[] fkConstraintSchemas = tableSchema.getForeignKeyConstraintSchemas();
      for (ForeignKeyConstraintSchema fkConstraintSchema : fkConstraintSchemas) {
        sqls.add(getEnableConstraintSQL(tableSchema, fkConstraintSchema));
      }
    }

    return sqls.toArray(new String[sqls.size()]);
  }

  /**
   * @return the expression to determine the current schema
   * Obviously, for Microsoft this is trivial
   */
  public String getCurrentSchemaSQL(){
    return "SELECT ''";
  }

  /**
   * Returns the current database name
   */
  public String getCurrentDatabaseNameSQL(){
    // db_name() with no argument names the database of the current connection.
    return "select db_name()";
  }

  /**
     * Returns a set of validation checks, each with a description and sql.
     */
    public Set<DBValidationCheck> getSchemaValidationSQL() {
      // The returned set holds exactly one check, which lists indexes whose is_disabled flag is 1.
      Set<DBValidationCheck> sqlSet = new HashSet<DBValidationCheck>();
      DBValidationCheck dbValidationCheck = new DBValidationCheck();

      String sql = "SELECT * FROM sys.indexes WHERE is_disabled = 1";
      dbValidationCheck.setValidatationSQL(sql);
      dbValidationCheck.setValidationDescription("Indexes that are not valid");
      sqlSet.add(dbValidationCheck);

      return sqlSet;
    }

    public StatisticsComparator getOutOfDateIndexComparator() {
        // A new comparator is returned on each call. Both comparators share their ordering logic
        // in MicrosoftCatalogStatisticsOutOfDateComparator.
        return new MicrosoftIndexCatalogStatisticsOutOfDateComparator();
    }

    public StatisticsComparator getOutOfDateHistogramComparator() {
        return new MicrosoftHistogramCatalogStatisticsOutOfDateComparator();
    }

    public boolean supportsDatabaseCatalogStatistics() {
        return true;
    }

    public String[] getDropStatisticsStatementsForDropOrAlterColumn(String tableName, String columnName) {
        List<String> columnNames = new ArrayList<String>();
        // The single column is wrapped in a list so that both overloads go through the same core
        // method.
        columnNames.add(columnName);

        return getDropStatisticsStatementsForDropColumnCore(tableName, columnNames);
    }

    public String[] getDropStatisticsStatementsForDropOrAlterColumn(String tableName, List<String> columnNames) {
        return getDropStatisticsStatementsForDropColumnCore(tableName, columnNames);
    }

    /**
     * Runs a catalog query straight away for user-created statistics on tableName that cover any
     * of the given columns, and returns one "DROP STATISTICS table.stat" per match. For columns
     * [a, b] the filter reads (LOWER(c.name) = 'a' OR LOWER(c.name) = 'b'). Names are compared
     * against lower-cased catalog names, so they must be passed in lower case to match.
     * Auto-created statistics are never selected.
     */
    private String[] getDropStatisticsStatementsForDropColumnCore(String tableName, List<String> columnNames) {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT s.name ")
          .append("FROM sys.tables t, sys.stats s ")
          .append("WHERE t.name = N'").append(tableName)
          .append("' AND t.object_id = s.object_id AND s.user_created = 1 AND EXISTS ")
          .append("(SELECT * FROM sys.columns c, sys.stats_columns k ")
          .append(" WHERE (");

        for (int ctr = 0; ctr < columnNames.size(); ctr++) {
            if (ctr > 0) {
                sb.append(" OR ");
            }

            String columnName = columnNames.get(ctr);

            sb.append("LOWER(c.name) = '").append(columnName).append("'");
        }
        sb.append(") AND k.stats_id = s.stats_id AND s.object_id = k.object_id")
          .append(" AND k.column_id = c.column_id AND k.object_id = c.object_id) ");

        JdbcType[] classes = {JdbcType.VARCHAR};
        List<Object[]> statsList = getDatabase().read(classes, sb.toString());

        String[] sqls = new String[statsList.size()];

        for (int ctr = 0; ctr < statsList.size(); ctr++) {
            Object[] row = statsList.get(ctr);
            String statsName = (String) row[0];
            sqls[ctr] = "DROP STATISTICS " + tableName + "." + statsName;
        }
        return sqls;
    }

    /**
     * Fill in a MicrosoftTableStatistics object for the specified table in the database.
     * <p> The index and histogram statistics are collated from the result sets of the dbcc show_statistics
     * command, which is passed a table and an index or statistics name.
     *
     * @param   table               The table of interest.
     * @return  Table info - table properties and stats for all defined indexes and histograms.
     */
    protected TableStatistics getTableCatalogStatistics(AbstractTable table,
                                                        Map<String, List<RawColumnBasedIndexRow>> cbiMap,
                                                        boolean includeActualRowCount,
                                                        boolean showPreviousStatistics,
                                                        Date previousStatisticsPointInTime) {
      // The constructor reads row counts first. Index statistics and then histograms are added,
      // and each one issues its own dbcc show_statistics call.
      MicrosoftTableStatistics mcs = new MicrosoftTableStatistics(table, includeActualRowCount);
      getIndexStatistics(mcs, cbiMap);
      getHistogramStatistics(mcs);
      return mcs;
    }

  /**
   * Returns the missing index suggestions recorded by the database for the application's tables.
   */
  protected List<PotentialMissingIndexCatalogStatistics> getPotentialMissingIndexCatalogStatistics() {
    // Reads the server's missing-index suggestions for product-prefixed tables, best first.
    // EstimatedImprovement is avg_total_user_cost * avg_user_impact * (user_seeks + user_scans);
    // for example, cost 2.0, impact 50, 10 seeks and 0 scans give 1000. Each row is copied by
    // position into a MicrosoftPotentialMissingIndexCatalogStatistics.
    String appPrefix = InitTab.getInstance().getProduct().getProductCode();
    StringBuffer sb = new StringBuffer();
    sb.append("SELECT avg_total_user_cost * avg_user_impact * (user_seeks + user_scans) AS EstimatedImprovement,")
      .append("       o.name, mid.equality_columns, mid.inequality_columns, mid.included_columns,")
      .append("       migs.last_user_seek, migs.last_user_scan, migs.avg_total_user_cost, migs.avg_user_impact,")
      .append("       migs.system_seeks, migs.system_scans, migs.last_system_seek, migs.last_system_scan,")
      .append("       migs.avg_total_system_cost, migs.avg_system_impact ")
      .append("FROM sys.dm_db_missing_index_group_stats migs,")
      .append("     sys.dm_db_missing_index_groups mig,")
      .append("     sys.dm_db_missing_index_details mid,")
      .append("     sys.sysobjects o ")
      .append("WHERE migs.group_handle = mig.index_group_handle AND mid.index_handle = mig.index_handle AND mid.object_id = o.id AND o.name LIKE '")
      .append(appPrefix)
      .append("%' ")
      .append("ORDER BY 1 DESC");

    // These fifteen types follow the select list position by position, and the constructor call
    // below casts each slot to the matching Java type.
    JdbcType[] classes = {JdbcType.DOUBLE, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR,
                          JdbcType.TIMESTAMP, JdbcType.TIMESTAMP, JdbcType.DOUBLE, JdbcType.DOUBLE, JdbcType.BIGINT,
                          JdbcType.BIGINT, JdbcType.TIMESTAMP, JdbcType.TIMESTAMP, JdbcType.DOUBLE, JdbcType.DOUBLE};

    List<Object[]> rawData = getDatabase().read(classes, sb.toString());
    List<PotentialMissingIndexCatalogStatistics> processData = new ArrayList<PotentialMissingIndexCatalogStatistics>();
    for (Object[] rawRow : rawData) {
        MicrosoftPotentialMissingIndexCatalogStatistics mpmics = new MicrosoftPotentialMissingIndexCatalogStatistics((Double) rawRow[0],
                                                                                                                     (String) rawRow[1], (String) rawRow[2], (String) rawRow[3],
                                                                                                                     (String) rawRow[4], (Date) rawRow[5], (Date) rawRow[6], (Double) rawRow[7],
                                                                                                                     (Double) rawRow[8], (Long) rawRow[9], (Long) rawRow[10], (Date) rawRow[11],
                                                                                                                     (Date) rawRow[12], (Double) rawRow[13], (Double) rawRow[14]);
        processData.add(mpmics);
    }
    return processData;
  }

  /**
   * Fill in MicrosoftIndexStatistics objects for each index on a table in the database
   * and add them to the table statistics.
   *
   * @param   mcs               The table statistics to add the index statistics to.
   * @param cbiMap              The raw index rows, by table name.
    */
    private void getIndexStatistics(MicrosoftTableStatistics mcs, Map<String, List<RawColumnBasedIndexRow>> cbiMap) {
        // Looks up the table's raw index rows by table name and returns without adding anything
        // when there are none. The rows must be ordered so that each index's columns are
        // consecutive and start at position 1. Example: rows (IX1,1), (IX1,2), (IX2,1) give two
        // index keys with two columns and one column.
        AbstractTable table = (AbstractTable) mcs.getTable();
        List<RawColumnBasedIndexRow> cbiList = cbiMap.get(mcs.getTable().getName());

        if (cbiList == null) {
          return;
        }
        // For each index, populate any indexes that exist on the table
        List<IndexKey> indexKeys = new ArrayList<IndexKey>();
        IndexKey indexKey = null;

        // Keeps each index's id so setIndid can apply it once the statistics object exists.
        HashMap<IndexKey, Integer> indexKeyIndid = new HashMap<IndexKey,Integer>();

        for (RawColumnBasedIndexRow rcbir : cbiList) {
          // The first column of a key starts a new index.
          if (rcbir.getPosition() == 1) {
            // A uniqueness value of 1 marks the index as unique.
            indexKey = new IndexKey(rcbir.getIndexName(), (rcbir.getUniqueness() == 1));
            indexKeys.add(indexKey);
            Integer indid = rcbir.getIndid();
            indexKeyIndid.put(indexKey, indid);
          }

          // Add the column to the current index.
          if (indexKey != null) {
            indexKey.addKeyColumn(rcbir);
          }
        }

        for (Iterator<IndexKey> iter = indexKeys.iterator(); iter.hasNext();) {
          indexKey = iter.next();
          // Each index is created with the table's actual row count and then filled from dbcc
          // show_statistics for its name. setIndid runs before the object is added and before its
          // attribute values are first cached.
          MicrosoftIndexStatistics mics = new MicrosoftIndexStatistics(table, indexKey,
              mcs.getActualRowCount(), mcs.isIncludeActualRowCount());
          mics.setIndid(indexKeyIndid.get(indexKey));
          fillCatalogStatisticsBase(mics);
          mcs.addIndex(mics);
        }
    }

  private void getHistogramStatistics(MicrosoftTableStatistics mcs) {
    AbstractTable table = (AbstractTable) mcs.getTable();

    StringBuffer sb = new StringBuffer();
    // Only user-created or auto-created statistics are selected. Statistics that belong to indexes
    // have neither flag, so they are handled by getIndexStatistics instead.
    sb.append("SELECT s.name, s.object_id, s.stats_id, s.auto_created, s.user_created, s.no_recompute, " +
              "s.has_filter, s.filter_definition ")
        .append("FROM sys.tables t, sys.stats s ")
        .append("WHERE t.name = N'").append(table.getName())
        .append("' AND t.object_id = s.object_id AND (user_created = 1 OR auto_created = 1)");

    JdbcType[] classes = {JdbcType.VARCHAR, JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.BIT, JdbcType.BIT,
                          JdbcType.BIT, JdbcType.BIT, JdbcType.CLOB};
    List<Object[]> statsList = getDatabase().read(classes, sb.toString());

    // The types array is reused for the one-column column-name query inside the loop.
    classes = new JdbcType[]{JdbcType.VARCHAR};

    for (Object[] row : statsList) {
      String statsName = (String) row[0];
      Integer id = (Integer) row[1];
      Integer indid = (Integer) row[2];
      Boolean autoCreated = (Boolean) row[3];
      Boolean userCreated = (Boolean) row[4];
      Boolean noRecompute = (Boolean) row[5];
      Boolean hasFilter = (Boolean) row[6];
      String filterDefinition = (String) row[7];

      sb = new StringBuffer();
      sb.append("SELECT c.name ")
          .append("FROM sys.columns c, sys.stats_columns k ")
          .append("WHERE k.object_id = ").append(id).append(" AND k.stats_id = ").append(indid)
          .append(" AND k.column_id = c.column_id AND k.object_id = c.object_id ")
          .append("ORDER BY stats_column_id");

      // Reads the statistic's columns in stats_column_id order, so multi-column histograms keep
      // their key order.
      List<Object[]> colList = getDatabase().read(classes, sb.toString());
      Assert.check(colList.size() > 0 ? null : "empty column list for table - " + table.getName() + ", statsName - " + statsName);

      DBColumn[] columns = new DBColumn[colList.size()];
      String warningMessage = null;
      // Walk through the columns.
      for (int colCtr = 0; colCtr < colList.size(); colCtr++) {
        Object[] colRow = colList.get(colCtr);
        String columnName = (String) colRow[0];
        // Each column is looked up in the data model by its lower-cased name. If one is missing,
        // the loop stops and the statistic is skipped after a warning.
        columns[colCtr] = table.getDBColumn(columnName.toLowerCase());
        if (columns[colCtr] == null) {
          warningMessage = "Found histogram that includes a column, " +
                           table.getName() + "." + columnName + ", that is not in the data model.";
          break;
        }
      }

      if (warningMessage != null) {
        PLLoggerCategory.SERVER_DATABASE.warn(warningMessage);
      } else {
        MicrosoftHistogram mhcs = new MicrosoftHistogram(table, statsName, columns,
            mcs.getActualRowCount(), mcs.isIncludeActualRowCount(),
            autoCreated, userCreated, noRecompute,
            hasFilter, filterDefinition);
        fillCatalogStatisticsBase(mhcs);
        mcs.addHistogram(mhcs);
      }
    }
  }

  /**
   * These are the JDBC types of the dbcc show_statistics result columns. fillCatalogStatisticsBase
   * assembles them into three arrays whose positions must match the casts it performs. The Updated
   * column is read as VARCHAR, so it stays a string.
   */
  private static JdbcType NAME_CLASS = JdbcType.VARCHAR;
  private static JdbcType UPDATED_CLASS = JdbcType.VARCHAR;
  private static JdbcType ROWS_CLASS = JdbcType.INTEGER;
  private static JdbcType ROWS_SAMPLED_CLASS = JdbcType.INTEGER;
  private static JdbcType STEPS_CLASS = JdbcType.INTEGER;
  private static JdbcType DENSITY_CLASS = JdbcType.FLOAT;
  private static JdbcType AVERAGE_KEY_LENGTH_CLASS = JdbcType.FLOAT;
  private static JdbcType STRING_INDEX_CLASS = JdbcType.VARCHAR;
  private static JdbcType FILTER_EXPRESSION_CLASS = JdbcType.VARCHAR;
  private static JdbcType UNFILTERED_ROWS_CLASS = JdbcType.INTEGER;
  private static JdbcType ALL_DENSITY_CLASS = JdbcType.FLOAT;
  private static JdbcType AVERAGE_LENGTH_CLASS = JdbcType.FLOAT;
  private static JdbcType COLUMNS_CLASS = JdbcType.VARCHAR;
  private static JdbcType RANGE_HI_KEY_CLASS = JdbcType.VARCHAR;
  private static JdbcType RANGE_ROWS_CLASS = JdbcType.FLOAT;
  private static JdbcType EQ_ROWS_CLASS = JdbcType.FLOAT;
  private static JdbcType DISTINCT_RANGE_ROWS_CLASS = JdbcType.BIGINT;
  private static JdbcType AVG_RANGE_ROWS_CLASS = JdbcType.FLOAT;

  /**
   * Fills in the statistics from the three result sets of dbcc show_statistics.
   *
   * @param mcsb  The catalog stats base object for the index or histogram to be handled.
   */
  private void fillCatalogStatisticsBase(MicrosoftCatalogStatisticsBase mcsb) {
    // Runs dbcc show_statistics once and reads its three result sets. The header uses only its
    // first row. Every density-vector row is added as an object, but the scalar density fields
    // keep the last row's values. Every histogram step is added. For a two-column index the two
    // density rows are both stored, and getAllDensity ends up with the second one.
    JdbcType[][] classes = new JdbcType[3][];
    classes[0] = new JdbcType[]{NAME_CLASS, UPDATED_CLASS, ROWS_CLASS, ROWS_SAMPLED_CLASS, STEPS_CLASS,
                                DENSITY_CLASS, AVERAGE_KEY_LENGTH_CLASS, STRING_INDEX_CLASS, FILTER_EXPRESSION_CLASS,
                                UNFILTERED_ROWS_CLASS};
    classes[1] = new JdbcType[]{ALL_DENSITY_CLASS, AVERAGE_LENGTH_CLASS, COLUMNS_CLASS};
    classes[2] = new JdbcType[]{RANGE_HI_KEY_CLASS, RANGE_ROWS_CLASS, EQ_ROWS_CLASS, DISTINCT_RANGE_ROWS_CLASS, AVG_RANGE_ROWS_CLASS};
    // The table and statistic names are written unquoted into the dbcc command.
    List<Object[]>[] lists = getDatabase().call(classes,
                                              "dbcc show_statistics(" + mcsb.getTable().getName() +
                                              ", " + mcsb.getName() + ")");
    // Static information pertaining to the table or index being evaluated: Updated, etc
    if (lists[0].size() > 0) {
      Object[] row = lists[0].get(0);
      mcsb.setUpdated((String) row[1]);
      mcsb.setRows((Integer) row[2]);
      mcsb.setRowsSampled((Integer) row[3]);
      mcsb.setSteps((Integer) row[4]);
      mcsb.setDensity((Float) row[5]);
      mcsb.setAverageKeyLength((Float) row[6]);
      mcsb.setStringIndex((String) row[7]);
      mcsb.setFilterExpression((String) row[8]);
      mcsb.setUnfilteredRows((Integer) row[9]);
    }

    // Multi-column statistics for this index or table
    if (lists[1].size() > 0) {
      List<Object[]> list = lists[1];

      for (Object[] row : list) {
        MicrosoftAllDensities allDensityObject =
            new MicrosoftAllDensities((Float) row[0], (Float) row[1], (String) row[2]);
        mcsb.addAllDensityObject(allDensityObject);
        // Each iteration overwrites these scalar fields, so after the loop they reflect the last
        // density row.
        mcsb.setAllDensity((Float) row[0]);
        mcsb.setAverageLength((Float) row[1]);
        mcsb.setColumns((String) row[2]);
      }
    }

    // Histogram for the table or index represented by the mcsb
    if (lists[2].size() > 0) {
      List<Object[]> list = lists[2];

      for (Object[] row : list) {
        MicrosoftStepStatistics stepObject =
            new MicrosoftStepStatistics(row[0] == null ? "null" : row[0].toString(), (Float) row[1], (Float) row[2], (Long) row[3], (Float) row[4]);
        mcsb.addStepObject(stepObject);
      }
    }
  }

    /**
     * The MicrosoftTableStatistics represents table level statistics Note that index and histogram statistics may be
     * collated from separate requests to dbcc show_statistics and put into a bundle.
     * <p> In reality, they are distinct objects but this is an attempt to wrap them up into a logical collection.
     */
  private class MicrosoftTableStatistics implements TableStatistics {
      /**
       * _rowCount holds the actual count only when one was requested, and stays 0 otherwise.
       * _numRows and _rowModCtr come from sys.sysindexes.
       */
      private AbstractTable _table;
      List<MicrosoftIndexStatistics> _indexes = new ArrayList<MicrosoftIndexStatistics>();
      List<MicrosoftHistogram> _histograms = new ArrayList<MicrosoftHistogram>();
      private int _rowCount;
      private int _numRows;
      private int _rowModCtr;
      private boolean _includeActualRowCount;

      /**
       * getRowCount is called only when includeActualRowCount is true. The sysindexes row for the
       * heap or clustered index (indid 0 or 1) is always read, and at least one row is expected,
       * since rows.get(0) is taken unchecked.
       */
      public MicrosoftTableStatistics(AbstractTable table, boolean includeActualRowCount) {
          _table = table;
          _includeActualRowCount = includeActualRowCount;
          if (includeActualRowCount) {
            _rowCount = _table.getRowCount();
          }

          List<Object[]> rows = getDatabase().read(
             new JdbcType[] {JdbcType.INTEGER, JdbcType.INTEGER},
             "SELECT rowcnt, rowmodctr from sys.sysindexes where indid in (0,1) and OBJECT_NAME(id) = N'"+_table.getName().toLowerCase()+"'");
          Object[] row = rows.get(0);
          _numRows = (Integer) row[0];
          _rowModCtr = (Integer) row[1];
      }

      public boolean isIncludeActualRowCount() {
        return _includeActualRowCount;
      }

      public WebDBTable getTable() {
          return _table;
      }

      public int getActualRowCount() {
          return _rowCount;
      }

      public int getRowCountFromDatabase() {
          return _numRows;
      }

      /**
       * These counters and strings are constants here: 0 for counts and an empty string for text.
       */
      public int getInsertCount() {
        return 0;
      }

      public int getUpdatesCount() {
        return 0;
      }

      public int getDeletesCount() {
        return 0;
      }

      public int getAvgCachedBlocks() {
        return 0;
      }

      public int getAvgHitRatio() {
        return 0;
      }

      public String getStatTypeLocked() {
        return "";
      }

      public String getStale_Stats() {
        return "";
      }

      public int getRowModificationCount() {
          return _rowModCtr;
      }

      /**
       * The two names line up with the two values returned by getSpecificCellContents.
       */
      public List<String> getSpecificCellNames() {
        List<String> specificCellNames = new ArrayList<String>();

        specificCellNames.add("Num Rows");
        specificCellNames.add("ModRowCtr");

        return specificCellNames;
      }

      public String[] getSpecificCellContents() {
        // Both values are ints boxed on the way in, so the null branch of getStringValue does not
        // apply to them.
        return new String[] {getStringValue(_numRows), getStringValue(_rowModCtr)};
      }

      private String getStringValue(Object object) {
        return object != null ? object.toString() : null;
      }

      protected void addIndex(MicrosoftIndexStatistics mics) {
          _indexes.add(mics);
      }

    protected void addHistogram(MicrosoftHistogram mhcs) {
      _histograms.add(mhcs);
    }

    /**
     * Sorts the stored list in place by name before copying it, so later readers of _indexes see
     * the sorted order.
     */
    public IndexStatistics[] getOrderedIndexStatistics() {
          Collections.sort(_indexes, new NameableComparator());
          return _indexes.toArray(new MicrosoftIndexStatistics[_indexes.size()]);
      }

      public int getNumIndexStatistics() {
          return _indexes.size();
      }
      
      /**
       * An analyzed index is listed when its estimated rows (a null estimate counts as 0) differ
       * from its actual row count. For example, estimate 1000 and actual 1200 is listed. Without
       * includeActualRowCount the actual count is 0, so every analyzed index with a non-zero
       * estimate is listed.
       */
      public IndexStatistics[] getOutOfDateIndexStatistics() {
          List<MicrosoftIndexStatistics> icss = new ArrayList<MicrosoftIndexStatistics>();
          for (MicrosoftIndexStatistics index : _indexes) {
              if (index.hasBeenAnalyzed()) {
                  int estimatedCount = index.getRows() == null ? 0 : index.getRows().intValue();
                  if (estimatedCount != index.getActualRowCount().intValue()) {
                    icss.add(index);
                  }
              }
          }
          return icss.toArray(new MicrosoftIndexStatistics[icss.size()]);
      }

      public TableStatistics[] getAdditionalTableStatistics() {
          return new MicrosoftTableStatistics[0];
      }

    /**
     * Uses the same in-place name sort as getOrderedIndexStatistics.
     */
    public Histogram[] getOrderedHistograms() {
      Collections.sort(_histograms, new NameableComparator());
      return _histograms.toArray(new MicrosoftHistogram[_histograms.size()]);
    }

    public int getNumHistograms() {
      return _histograms.size();
    }

    /**
     * Uses the same rule as getOutOfDateIndexStatistics: an analyzed histogram whose estimate,
     * with null read as 0, differs from the actual count.
     */
    public Histogram[] getOutOfDateHistograms() {
      List<MicrosoftHistogram> hcss = new ArrayList<MicrosoftHistogram>();
      for (MicrosoftHistogram histogram : _histograms) {
        if (histogram.hasBeenAnalyzed()) {
          int estimatedCount = histogram.getRows() == null ? 0 : histogram.getRows().intValue();
          if (estimatedCount != histogram.getActualRowCount().intValue()) {
            hcss.add(histogram);
          }
        }
      }
      return hcss.toArray(new Histogram[hcss.size()]);
    }

    public String[] getAttributeValues() {
          return new String[0];
      }

      public String[] getAttributeNames() {
          return new String[0];
      }
  }

  /**
   * Holds one sys.stats entry: its columns, its creation and recompute flags, and its filter. Its
   * attribute names are five of its own followed by the shared names, and getAttributeValues
   * builds the values in the same order.
   */
  private class MicrosoftHistogram extends MicrosoftCatalogStatisticsBase implements Histogram {
    private DBColumn[] _columns;
    private String[] _attributeNames;
    private boolean _autoCreated;
    private boolean _userCreated;
    private boolean _noRecompute;
    private boolean _hasFilter;

    public MicrosoftHistogram(AbstractTable table, String name, DBColumn[] columns,
                              int actualRowCount, boolean includeActualRowCount,
                              boolean autoCreated, boolean userCreated, boolean noRecompute,
                              boolean hasFilter, String filterDefinition) {
      super(table, name, actualRowCount, includeActualRowCount);
      _columns = columns;
      _autoCreated = autoCreated;
      _userCreated = userCreated;
      _noRecompute = noRecompute;
      _hasFilter = hasFilter;
      // The sys.stats filter definition is stored here first. fillCatalogStatisticsBase replaces
      // it with the dbcc header's filter expression whenever a header row is returned.
      setFilterExpression(filterDefinition);
      List<String> attributeNames = new ArrayList<String>();
      attributeNames.add("Columns");
      attributeNames.add("Auto Created");
      attributeNames.add("User Created");
      attributeNames.add("No Recompute");
      attributeNames.add("Has Filter");
      // The shared names come after the five histogram names, so shared values start at index 5 in
      // getAttributeValues.
      attributeNames.addAll(_sharedAttributeNames);
      _attributeNames = attributeNames.toArray(new String[attributeNames.size()]);
    }

    public WebDBColumn[] getDBColumns() {
      return _columns;
    }

    public WebDBTable getTable() {
      return super.getTable();
    }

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

    public String[] getAttributeNames() {
      return _attributeNames;
    }

    public String[] getAttributeValues() {
      // The array has one slot per name. Name and value lists stay the same length because both
      // include ACTUAL ROWS under the same flag.
      Object[] attributeValues = new Object[_attributeNames.length];

      // A single column is shown bare; several columns are shown as "(A, B)".
      if (_columns.length == 1) {
        attributeValues[0] = _columns[0].getName();
      } else {
        StringBuilder sb = new StringBuilder();
        sb.append("(");

        for (int ctr = 0; ctr < _columns.length; ctr++) {
          if (ctr > 0) {
            sb.append(", ");
          }

          sb.append(_columns[ctr].getName());
        }
        sb.append(")");

        attributeValues[0] = sb.toString();
      }

      attributeValues[1] = _autoCreated;
      attributeValues[2] = _userCreated;
      attributeValues[3] = _noRecompute;
      attributeValues[4] = _hasFilter;

      for (int ctr = 0; ctr < getSharedAttributeValues().size(); ctr++) {
        attributeValues[5 + ctr] = getSharedAttributeValues().get(ctr);
      }

      // Dates are shown in short form and null values as NULL.
      String[] stringValues = new String[attributeValues.length];
      // Values are turned into strings: null becomes "NULL", a Date is formatted short, and
      // anything else uses toString.
      DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT,
                                                     DateFormat.SHORT);
      for (int i = 0; i < attributeValues.length; i++) {
        Object attributeValue = attributeValues[i];

        if (attributeValue == null) {
          stringValues[i] = "NULL";
        } else if (attributeValue instanceof Date) {
          stringValues[i] = df.format((Date)attributeValue);
        }
        else {
          stringValues[i] = attributeValue.toString();
        }
      }

      return stringValues;
    }

    protected String[] getColumnNames() {
      String[] columnNames = new String[_columns.length];
      for (int ctr = 0; ctr < _columns.length; ctr++) {
        DBColumn dbColumn = _columns[ctr];
        columnNames[ctr] = dbColumn.getName();
      }
      return columnNames;
    }
  }

    /**
     * The MicrosoftIndexStatistics object represents the catalog statistics from an index perspective for MsSql.
     * <p> See {@link com.elnovio.pl.system.database.support.MicrosoftCatalogSupport.MicrosoftHistogram}
     * and {@link com.elnovio.pl.system.database.support.MicrosoftCatalogSupport.MicrosoftAllDensities}
     */
  private class MicrosoftIndexStatistics extends MicrosoftCatalogStatisticsBase
      implements IndexStatistics {
    /**
     * _attributeValues is computed once and then cached. _keyColumnNames is derived from
     * _keyColumns in the constructor.
     */
    private boolean _unique;
    private Integer _indid;
    private List<RawColumnBasedIndexRow> _keyColumns;
    private List<String> _keyColumnNames;
    private String[] _attributeNames;
    private String[] _attributeValues;
    private String _description;

    /**
     * The index name and uniqueness come from the grouped IndexKey. The attribute names are the
     * shared names followed by INDID, the order getAttributeValues also uses.
     */
    public MicrosoftIndexStatistics(AbstractTable table, IndexKey indexKey,
                                    int actualRowCount, boolean includeActualRowCount) {
      super(table, indexKey.getName(), actualRowCount, includeActualRowCount);
      _unique = indexKey.isUnique();
      _keyColumns = indexKey.getKeyColumns();
      _keyColumnNames = new ArrayList<String>(_keyColumns.size());
      for (RawColumnBasedIndexRow rcb : _keyColumns) {
        _keyColumnNames.add(rcb.getColumnName());
      }
      List<String> allAttributeNames = new ArrayList<String>();
      allAttributeNames.addAll(_sharedAttributeNames);
      allAttributeNames.add("INDID");
      _attributeNames = allAttributeNames.toArray(new String[allAttributeNames.size()]);
    }

    public boolean isUnique() {
      return _unique;
    }

    public List<String> getKeyColumnNames() {
      return _keyColumnNames;
    }

    /**
     * Appends " DESC" to descending columns, so [A ascending, B descending] gives ["A", "B DESC"].
     */
    public List<String> getKeyColumnNamesWithSortDir() {
      List<String> auto_keyColumnNames = new ArrayList<String>(_keyColumns.size());
      for (RawColumnBasedIndexRow rcb : _keyColumns) {
        if (rcb.isAscending() == false) {
          auto_keyColumnNames.add(rcb.getColumnName()+" DESC");
          continue;
        }
        auto_keyColumnNames.add(rcb.getColumnName());
      }
      return auto_keyColumnNames;
    }

    /**
     * @param attrName
     * @return the value of the specified attribute
     */
    public String getAttributeValue(String attrName) {
      // Looks the name up ignoring case and returns "NULL" when it is not found. Calling this also
      // causes the attribute values to be computed and cached.
      String attrValue = "NULL";
      String[] attributeValues = getAttributeValues();
      String[] attributeNames = getAttributeNames();
      for (int ctr = 0; ctr < attributeNames.length; ctr++) {
        String attributeName = attributeNames[ctr];
        if (attributeName.equalsIgnoreCase(attrName)) {
          attrValue = attributeValues[ctr];
          break;
        }
      }
      return attrValue;
    }

    public String[] getAttributeNames() {
      return _attributeNames;
    }

    public String[] getAttributeValues() {
      // The values are converted to strings once and then cached.
      if (_attributeValues == null) {
        List<Serializable> allAttributeValues = new ArrayList<Serializable>();
        allAttributeValues.addAll(getSharedAttributeValues());
        allAttributeValues.add(_indid);
        _attributeValues = new String[allAttributeValues.size()];

        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT,
                                                       DateFormat.SHORT);
        for (int i = 0; i < allAttributeValues.size(); i++) {
          Object attributeValue = allAttributeValues.get(i);
          if (attributeValue == null) {
            _attributeValues[i] = "NULL";
          } else if (attributeValue instanceof Date) {
            _attributeValues[i] = df.format((Date)attributeValue);
          }
          else {
            _attributeValues[i] = attributeValue.toString();
          }
        }
      }
      return _attributeValues;
    }

    public void setIndid(Integer indid) {
      _indid = indid;
    }

    protected String[] getColumnNames() {
      return _keyColumnNames.toArray(new String[_keyColumnNames.size()]);
    }

    public WebDBTable getTable() {
      return super.getTable();
    }

    public String getName() {
      return super.getName();
    }

    public String getDescription() {
      return _description;
    }

}

    /**
     * Base for the index and histogram statistics objects. It holds the values of the first
     * dbcc show_statistics result set, and the MicrosoftAllDensities and MicrosoftStepStatistics
     * objects built from the second and third result sets.
     */
  private abstract class MicrosoftCatalogStatisticsBase implements Nameable {
    private AbstractTable _table;
    private String _name;
    private String _updated;
    private Integer _rows;
    private Integer _actualRowCount;
    private boolean _includeActualRowCount;
    private Integer _rowsSampled;
    private Integer _steps;
    private Float _density;
    private Float _averageKeyLength;
    private String _filterExpression;
    private Integer _unfilteredRows;
    private String _stringIndex;
    private Float _allDensity;
    private Float _averageLength;
    private String _columns;
    private List<MicrosoftStepStatistics> _stepObjects = new ArrayList<MicrosoftStepStatistics>();
    private List<MicrosoftAllDensities> _allDensityObjects = new ArrayList<MicrosoftAllDensities>();
    /**
     * The shared names are built in the constructor. ACTUAL ROWS is included only when
     * includeActualRowCount is set. getSharedAttributeValues must add its values in exactly this
     * order and under the same condition.
     */
    protected List<String> _sharedAttributeNames;

    public MicrosoftCatalogStatisticsBase(AbstractTable table, String name,
                                          int actualRowCount,
                                          boolean includeActualRowCount) {
      _table = table;
      _name = name;
      // The count is stored as an Integer obtained through StaticInt.get.
      _actualRowCount = StaticInt.get(actualRowCount);
      _includeActualRowCount = includeActualRowCount;

      _sharedAttributeNames = new ArrayList<String>();
      _sharedAttributeNames.add("UPDATED");
      _sharedAttributeNames.add("ROWS");
      if (includeActualRowCount) {
        _sharedAttributeNames.add("ACTUAL ROWS");
      }
      _sharedAttributeNames.add("ROWS SAMPLED");
      _sharedAttributeNames.add("STEPS");
      _sharedAttributeNames.add("DENSITY");
      _sharedAttributeNames.add("AVERAGE KEY LENGTH");
      _sharedAttributeNames.add("STRING INDEX");
      _sharedAttributeNames.add("FILTER EXPRESSION");
      _sharedAttributeNames.add("UNFILTERED ROWS");
    }

    /**
     * The values are added in the same order, and under the same ACTUAL ROWS condition, as
     * _sharedAttributeNames.
     */
    protected List<Serializable> getSharedAttributeValues() {
      List<Serializable> sharedValues = new ArrayList<Serializable>();
      sharedValues.add(_updated);
      sharedValues.add(_rows);
      if (_includeActualRowCount) {
        sharedValues.add(_actualRowCount);
      }
      sharedValues.add(_rowsSampled);
      sharedValues.add(_steps);
      sharedValues.add(_density);
      sharedValues.add(_averageKeyLength);
      sharedValues.add(_stringIndex);
      sharedValues.add(_filterExpression);
      sharedValues.add(_unfilteredRows);
      return sharedValues;
    }

    public String getName() {
        return _name;
    }

    public WebDBTable getTable() {
        return _table;
    }

    /**
     * Returns the density-vector rows, which MicrosoftAllDensities exposes as StepStatistics.
     */
    public StepStatistics[] getDensityStatistics() {
        return _allDensityObjects.toArray(new StepStatistics[_allDensityObjects.size()]);
    }

    public StepStatistics[] getStepStatistics() {
        return _stepObjects.toArray(new StepStatistics[_stepObjects.size()]);
    }

    public String getUpdated() {
        return _updated;
    }

    public void setUpdated(String updated) {
        _updated = updated;
    }

    public Integer getRows() {
        return _rows;
    }

    public void setRows(Integer rows) {
        _rows = rows;
    }

    public Integer getActualRowCount() {
        return _actualRowCount;
    }

    public void setActualRowCount(int actualRowCount) {
        _actualRowCount = StaticInt.get(actualRowCount);
    }

    public Integer getRowsSampled() {
        return _rowsSampled;
    }

    public void setRowsSampled(Integer rowsSampled) {
        _rowsSampled = rowsSampled;
    }

    public Integer getSteps() {
        return _steps;
    }

    public void setSteps(Integer steps) {
        _steps = steps;
    }

    public Float getDensity() {
        return _density;
    }

    public void setDensity(Float density) {
        _density = density;
    }

    public Float getAverageKeyLength() {
        return _averageKeyLength;
    }

    public void setAverageKeyLength(Float averageKeyLength) {
        _averageKeyLength = averageKeyLength;
    }

    public String getStringIndex() {
        return _stringIndex;
    }

    public void setStringIndex(String stringIndex) {
        _stringIndex = stringIndex;
    }

    public String getFilterExpression() {
        return _filterExpression;
    }

    public void setFilterExpression(String filterExpression) {
        _filterExpression = filterExpression;
    }

    public Integer getUnfilteredRows() {
        return _unfilteredRows;
    }

    public void setUnfilteredRows(Integer unfilteredRows) {
        _unfilteredRows = unfilteredRows;
    }

    public Float getAllDensity() {
        return _allDensity;
    }

    public void setAllDensity(Float allDensity) {
        _allDensity = allDensity;
    }

    public Float getAverageLength() {
        return _averageLength;
    }

    public void setAverageLength(Float averageLength) {
        _averageLength = averageLength;
    }

    public String getColumns() {
        return _columns;
    }

    public void setColumns(String columns) {
        _columns = columns;
    }

    protected void addAllDensityObject(MicrosoftAllDensities allDensityObject) {
        _allDensityObjects.add(allDensityObject);
    }

    protected void addStepObject(MicrosoftStepStatistics stepObject) {
        _stepObjects.add(stepObject);
    }

    /**
     * Provides the key column names of the index or histogram.
     *
     * @return  A String array containing the key column names that are defined for an index or histogram.
     */
    protected abstract String[] getColumnNames();

    public boolean hasBeenAnalyzed() {
      // True when the dbcc header reported an Updated value, or when it did not and the actual row
      // count is 0. For example, never-updated statistics on an empty table count as analyzed, but
      // on a 50-row table they do not.
      return getUpdated() != null || getUpdated() == null && getActualRowCount().intValue() == 0;
    }
  }

  private class MicrosoftIndexCatalogStatisticsOutOfDateComparator extends
      MicrosoftCatalogStatisticsOutOfDateComparator {

    private MicrosoftIndexCatalogStatisticsOutOfDateComparator() {
      super();
    }

    public int compare(Object o1, Object o2) {
      // Both arguments must be index statistics before the shared ordering is applied.
      Assert.check(o1 instanceof MicrosoftIndexStatistics &&
                   o2 instanceof MicrosoftIndexStatistics ? null :
                   "Unexpected object(s) o1: " + o1.getClass().getName() +
                   ", o2: " + o2.getClass().getName());

      return super.compare(o1, o2);
    }

    public String getDescription() {
      // This description is text for readers of the statistics. The grouping and ordering it
      // states are computed in MicrosoftCatalogStatisticsOutOfDateComparator.compare.
      return "The statistics for an index are considered potentially out of date " +
             "if the estimated number of rows does not match the actual number of " +
             "rows. However, it is not uncommon for the estimates to differ from " +
             "the actual numbers without there being a problem.  At this point, " +
             "human analysis is required to determine if the statistics are in " +
             "fact out of date.  The statistics are ordered by group " +
             "(1 - The estimated number of rows != the actual number of rows and " +
             "one of those values is 0., 2 - The estimated number of rows = the " +
             "actual number of rows and one of those values is not 0.) " +
             "The first group of statistics is ordered in descending order by " +
             "max(estimated number of rows, actual number of rows). The second " +
             "group of statistics is ordered in descending order by " +
             "abs((estimate - actual)/estimate).";
    }
  }

  private class MicrosoftHistogramCatalogStatisticsOutOfDateComparator extends
          MicrosoftCatalogStatisticsOutOfDateComparator {

    private MicrosoftHistogramCatalogStatisticsOutOfDateComparator() {
      super();
    }

    public int compare(Object o1, Object o2) {
      // Both arguments must be histograms before the shared ordering is applied.
      Assert.check(o1 instanceof MicrosoftHistogram &&
                   o2 instanceof MicrosoftHistogram ? null :
                   "Unexpected object(s) o1: " + o1.getClass().getName() +
                   ", o2: " + o2.getClass().getName());

      return super.compare(o1, o2);
    }

    public String getDescription() {
      return "The statistics for a histogram are considered potentially out of date " +
             "if the estimated number of rows does not match the actual number of " +
             "rows. However, it is not uncommon for the estimates to differ from " +
             "the actual numbers without there being a problem.  At this point, " +
             "human analysis is required to determine if the statistics are in " +
             "fact out of date.  The statistics are ordered by group " +
             "(1 - The estimated number of rows != the actual number of rows and " +
             "one of those values is 0., 2 - The estimated number of rows = the " +
             "actual number of rows and one of those values is not 0.) " +
             "The first group of statistics is ordered in descending order by " +
             "max(estimated number of rows, actual number of rows). The second " +
             "group of statistics is ordered in descending order by " +
             "abs((estimate - actual)/estimate).";
    }
  }

    private abstract class MicrosoftCatalogStatisticsOutOfDateComparator
            implements StatisticsComparator {

        /**
         * Objects whose estimate or actual count is 0 sort before all others, and within that
         * group a larger absolute difference comes first. The remaining objects are ordered by a
         * larger |actual − estimate| / estimate first. Example: A (estimate 0, actual 500), B (0,
         * 20), C (100, 150) and D (1000, 1100) sort as A, B, C, D. Estimates are unboxed without a
         * null check.
         */
        public int compare(Object o1, Object o2) {
          MicrosoftCatalogStatisticsBase mcsb1 = (MicrosoftCatalogStatisticsBase) o1;
          MicrosoftCatalogStatisticsBase mcsb2 = (MicrosoftCatalogStatisticsBase) o2;

          int numDistinct1 = mcsb1.getRows().intValue();
          int numDistinct2 = mcsb2.getRows().intValue();
          int numActualDistinct1 = mcsb1.getActualRowCount().intValue();
          int numActualDistinct2 = mcsb2.getActualRowCount().intValue();

          int retcode;
          if ((numDistinct1 == 0 || numActualDistinct1 == 0) &&
              (numDistinct2 != 0 && numActualDistinct2 != 0)) {
            retcode = 1;
          } else if ((numDistinct1 != 0 && numActualDistinct1 != 0) &&
                     (numDistinct2 == 0 || numActualDistinct2 == 0)) {
            retcode = -1;
          } else if ((numDistinct1 == 0 || numActualDistinct1 == 0) &&
                     (numDistinct2 == 0 || numActualDistinct2 == 0)) {
            Integer diff1 = StaticInt.get(Math.abs(numActualDistinct1 - numDistinct1));
            Integer diff2 = StaticInt.get(Math.abs(numActualDistinct2 - numDistinct2));
            retcode = diff1.compareTo(diff2);
          } else {
            // This branch is reached only when both estimates are non-zero, so neither division is
            // by zero.
            Double ratio1 = Math.abs((double)(numActualDistinct1 - numDistinct1) /
                                     (double)numDistinct1);
            Double ratio2 = Math.abs((double)(numActualDistinct2 - numDistinct2) /
                                     (double)numDistinct2);
            retcode = ratio1.compareTo(ratio2);
          }

          // The sign is flipped so that larger differences and ratios sort first.
          return -retcode;
        }
    }

    /**
     * Holds one row of the density vector from the second dbcc result set. The three names follow
     * the order of the values below.
     */
    private class MicrosoftAllDensities implements StepStatistics {

        private String _columns;
        private Float _allDensity;
        private Float _averageLength;
        private String[] _attributeNames = {"ALL DENSITY", "AVERAGE LENGTH", "COLUMNS"};

        public MicrosoftAllDensities(Float allDensity, Float averageLength, String columns) {
            _allDensity = allDensity;
            _averageLength = averageLength;
            _columns = columns;
        }

        public String[] getAttributeNames() {
            return _attributeNames;
        }

        public String[] getAttributeValues() {
            String[] attrValues = new String[3];
            // Null fields are shown as the text "NULL".
            attrValues[0] = _allDensity == null ? "NULL" : _allDensity.toString();
            attrValues[1] = _averageLength == null ? "NULL" : _averageLength.toString();
            attrValues[2] = _columns == null ? "NULL" : _columns;
            return attrValues;
        }
    }

    /**
     * Holds one histogram step from the third dbcc result set. The five names match the value
     * order of getAttributeValues.
     */
    private class MicrosoftStepStatistics implements StepStatistics {

        private String _rangeHiKey;
        private Float _rangeRows;
        private Float _eqRows;
        private Long _distinctRangeRows;
        private Float _avgRangeRows;
        private String[] _attributeNames = {"RANGE HI KEY", "RANGE ROWS", "EQ ROWS", "DISTINCT RANGE ROWS", "AVG RANGE ROWS"};

        public MicrosoftStepStatistics(String rangeHiKey, Float rangeRows, Float eqRows, Long distinctRangeRows, Float avgRangeRows) {
            _rangeHiKey = rangeHiKey;
            _rangeRows = rangeRows;
            _eqRows = eqRows;
            _distinctRangeRows = distinctRangeRows;
            _avgRangeRows = avgRangeRows;
        }

        public String[] getAttributeNames() {
            return _attributeNames;
        }

        public String[] getAttributeValues() {
            String[] attrValues = new String[5];
            attrValues[0] = _rangeHiKey == null ? "NULL" : _rangeHiKey;
            attrValues[1] = _rangeRows == null ? "NULL" : _rangeRows.toString();
            attrValues[2] = _eqRows == null ? "NULL" : _eqRows.toString();
            attrValues[3] = _distinctRangeRows == null ? "NULL" : _distinctRangeRows.toString();
            attrValues[4] = _avgRangeRows == null ? "NULL" : _avgRangeRows.toString();
            return attrValues;
        }

    public String getRangeHiKey() {
      return _rangeHiKey;
    }

    public Float getRangeRows() {
      return _rangeRows;
    }

    public Float getEqRows() {
      return _eqRows;
    }

    public Long getDistinctRangeRows() {
      return _distinctRangeRows;
    }

    public Float getAvgRangeRows() {
      return _avgRangeRows;
    }
  }

  /**
   * Small wrapper class to implement the Interface.
   */
  private class MicrosoftPotentialMissingIndexCatalogStatistics implements PotentialMissingIndexCatalogStatistics {

    /**
     * The fields hold one missing-index suggestion, in the same order as ATTRIBUTE_NAMES.
     */
    private Double _estimatedImprovement;
    private String _tableName;
    private String _equalityColumns;
    private String _inequalityColumns;
    private String _includedColumns;
    private Date _lastUserSeek;
    private Date _lastUserScan;
    private Double _avgTotalUserCost;
    private Double _avgUserImpact;
    private Long _systemSeeks;
    private Long _systemScans;
    private Date _lastSystemSeek;
    private Date _lastSystemScan;
    private Double _avgTotalSystemCost;
    private Double _avgSystemImpact;

    private final String[] ATTRIBUTE_NAMES = {"Estimated Improvement","Table Name","Equality Columns","Inequality Columns",
                                              "Included Columns","Last User Seek","Last User Scan",
                                              "Avg Total User Cost","Avg User Impact","System Seeks","System Scans",
                                              "Last System Seek", "Last System Scan","Avg Total System Cost",
                                              "Avg System Impact"};

    /**
     * This one array is refilled and returned on every call to getAttributeValues.
     */
    private String[] _attributeValues = new String[ATTRIBUTE_NAMES.length];

    public MicrosoftPotentialMissingIndexCatalogStatistics(Double estimatedImprovement, String tableName,
                                                           String equalityColumns, String inequalityColumns,
                                                           String includedColumns, Date lastUserSeek, Date lastUserScan,
                                                           Double avgTotalUserCost, Double avgUserImpact,
                                                           Long systemSeeks, Long systemScans, Date lastSystemSeek,
                                                           Date lastSystemScan, Double avgTotalSystemCost,
                                                           Double avgSystemImpact) {

      _estimatedImprovement = estimatedImprovement;
      _tableName = tableName;
      _equalityColumns = equalityColumns;
      _inequalityColumns = inequalityColumns;
      _includedColumns = includedColumns;
      _lastUserSeek = lastUserSeek;
      _lastUserScan = lastUserScan;
      _avgTotalUserCost = avgTotalUserCost;
      _avgUserImpact = avgUserImpact;
      _systemSeeks = systemSeeks;
      _systemScans = systemScans;
      _lastSystemSeek = lastSystemSeek;
      _lastSystemScan = lastSystemScan;
      _avgTotalSystemCost = avgTotalSystemCost;
      _avgSystemImpact = avgSystemImpact;
    }

    @Override
    public String getTableName() {
      return _tableName;
    }

    @Override
    public String getName() {
      return getTableName();
    }

    public String[] getAttributeNames() {
      return ATTRIBUTE_NAMES;
    }

    @Override
    public String[] getAttributeValues() {
      // Null fields stay null here instead of becoming "NULL", and dates use Date.toString rather
      // than a short format.
      _attributeValues[0] = _estimatedImprovement != null ? _estimatedImprovement.toString() : null;
      _attributeValues[1] = _tableName;
      _attributeValues[2] = _equalityColumns;
      _attributeValues[3] = _inequalityColumns;
      _attributeValues[4] = _includedColumns;
      _attributeValues[5] = _lastUserSeek != null ? _lastUserSeek.toString() : null;
      _attributeValues[6] = _lastUserScan != null ? _lastUserScan.toString() : null;
      _attributeValues[7] = _avgTotalUserCost != null ? _avgTotalUserCost.toString() : null;
      _attributeValues[8] = _avgUserImpact != null ? _avgUserImpact.toString() : null;
      _attributeValues[9] = _systemSeeks != null ? _systemSeeks.toString() : null;
      _attributeValues[10] = _systemScans != null ? _systemScans.toString() : null;
      _attributeValues[11] = _lastSystemSeek != null ? _lastSystemSeek.toString() : null;
      _attributeValues[12] = _lastSystemScan != null ? _lastSystemScan.toString() : null;
      _attributeValues[13] = _avgTotalSystemCost != null ? _avgTotalSystemCost.toString() : null;
      _attributeValues[14] =  _avgSystemImpact != null ? _avgSystemImpact.toString() : null;

      return _attributeValues;
    }
  }

  /**
   * Takes a DMV snapshot for the interval, then uses DMVInfoPagePrinter to write the pages into an
   * in-memory file system and returns them zipped. Both casts require the dialect's DMV support to
   * be a MicrosoftDMVSupport.
   */
  protected byte[] getInstrumentationPagesCore(Date beginTime, Date endTime,
                                               final DBMSCounters initialDBMSCounters) {
    // Takes a DMV snapshot for the interval and zips the resulting pages.
    final DBDMVSupport dmvSupport = getDatabase().getDBSupport().getDMVSupport();
    ((MicrosoftDMVSupport) dmvSupport).takeDMVSnapshotForInterval(beginTime, endTime, false, false);
    ZipFileDownloadAction action = new ZipFileDownloadAction("DMVInfo", new InMemoryFileSystem());
    // The printer writes its pages into the directory that getZipBytes hands to the populate
    // callback.
    return action.getZipBytes(new DirectoryPopulator() {
      public void populate(TDirectory directory) throws IOException {
        new DMVInfoPagePrinter(directory, (MicrosoftDMVSupport) dmvSupport).print();
      }
    });
  }

  public DBMSCounters getDBMSCounters(boolean inMemory) {
    // Returns null whatever the value of inMemory.
    return null;
  }

  public String getCollation() {
    // Reads the database collation as varchar(50). The result is "Not set" when the read returns
    // null or no rows; otherwise it is the first row's value, which may itself be null.
    List<Object[]> rows = DatabaseDependencies.getDatabase().read(new JdbcType[]{JdbcType.VARCHAR}, "SELECT CAST(DATABASEPROPERTYEX(db_name(), 'Collation') as varchar(50))");

    return rows == null ? "Not set" : rows.size() == 0 ? "Not set" : (String) rows.get(0)[0];
  }
}
