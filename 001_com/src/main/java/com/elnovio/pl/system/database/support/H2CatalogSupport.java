package com.elnovio.pl.system.database.support;

import com.elnovio.commons.metadata.schema.dm2.ForceIndexNode;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.ResultSetHandler;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.ColumnSchema;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.database.datamodel.ForeignKeyConstraintSchema;
import com.elnovio.pl.system.database.datamodel.PreparedSelectByADTValuePairListHandler;
import com.elnovio.pl.system.database.datamodel.PrimaryKeyConstraintSchema;
import com.elnovio.pl.system.database.datamodel.RIConstraintSchema;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.database.schema.UpgraderConfiguration;
import com.elnovio.pl.system.database.sqlhandler.PreparedSelectStatementHandler;
import com.elnovio.pl.system.server.config.Tablespacemapping;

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

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Database support for H2 Catalog queries
 */
public class H2CatalogSupport extends AbstractDBCatalogSupport {
  public boolean _useFilegroups = false;

  /**
   * Every name limit is the same on H2, and each is passed to the superclass constructor.
   */
  public static int MAX_COLUMN_NAME_LENGTH = 255;
  public static int MAX_INDEX_NAME_LENGTH = 255;
  public static int MAX_CONSTRAINT_NAME_LENGTH = 255;
  public static int MAX_TABLE_NAME_LENGTH = 255;

  /**
   * Constructor for H2CatalogSupport.
   * <p/>
   * autoCreateTablespaces - this is used only if the logical tablespaces in the application
   * are mapped to physical (real) tablespaces in the database using the configuration file.
   * Whether or not filegroups are used is determined by verifying that _physicalTablespacesByLogicalName
   * is not empty.  If filegroups are in use and autoCreateTablespaces == true, the Upgrader
   * will enable the functionality to map a logical tablespace to a
   * physical (real) one.
   *
   * @param autoCreateTablespaces true if we should automatically create tablespaces
   * @param configMappings        list of configuration mappings
   * @param upgraderConfiguration the upgrader configuration
   */
  public H2CatalogSupport(boolean autoCreateTablespaces, List<Tablespacemapping> configMappings, UpgraderConfiguration upgraderConfiguration) {
    // The limits are passed to super in the order table, column, index, constraint, which is not
    // the order in which they are declared.
    super(MAX_TABLE_NAME_LENGTH, MAX_COLUMN_NAME_LENGTH, MAX_INDEX_NAME_LENGTH,
            MAX_CONSTRAINT_NAME_LENGTH, autoCreateTablespaces, configMappings, upgraderConfiguration);

    // Filegroups count as in use only when the configuration maps at least one logical tablespace.
    // Only then is the map verified.
    if (!_physicalTablespacesByLogicalName.isEmpty()) {
      _useFilegroups = true;
      verifyTablespaceMap();
    }
  }

  /**
   * Test whether or not a table exists.
   *
   * @param tablename to test
   * @return true if it does
   */
  @Override
  public boolean tableExists(String tablename) {
    // H2 stores unquoted identifiers in upper case, hence toUpperCase. TABLE_TYPE='TABLE' leaves
    // out views.
    String sql = "SELECT count(*) FROM INFORMATION_SCHEMA.tables WHERE table_name = '"
            + tablename.toUpperCase() + "' AND TABLE_TYPE='TABLE'";
    return foundMatch(sql);
  }

  /**
   * Get rename table sql
   *
   * @param oldTableName old name of table
   * @param newTableName new name of table
   * @return the SQL
   */
  @Override
  public String getRenameTableSQL(String oldTableName, String newTableName) {
    return "ALTER TABLE " + oldTableName + " RENAME TO " + newTableName;
  }

  /**
   * Get SQL to read in the table names and unused columns
   * Select table names and unused column counts from INFORMATION_SCHEMA.tables.
   *
   * @return SQL
   */
  @Override
  protected String getAllTableNamesTablespaceNamesUnusedColumnCountsCompressionSQL() {
    // H2 has no tablespace, unused-column or compression data, so the columns after the
    // lower-cased table name are constant nulls and zeros, in the positions the caller reads.
    // INFORMATION_SCHEMA's own tables are left out.
    return "SELECT lower(table_name), cast(NULL AS VARCHAR(30)), 0, cast(NULL AS VARCHAR(30)), 0, " +
            "cast(NULL AS VARCHAR(30)) FROM INFORMATION_SCHEMA.tables where TABLE_SCHEMA != 'INFORMATION_SCHEMA' AND " +
            "TABLE_TYPE='TABLE'";
  }

  /**
   * Returns the max number of columns allowed per table.
   *
   * @return a big number
   */
  @Override
  public int getMaximumNumberOfColumnsPerTable() {
    return Integer.MAX_VALUE;
  }

  /**
   * Returns the max number of bytes allowed per row for a table.
   *
   * @return a big number
   */
  @Override
  public int getMaximumRowSizePerTable() {
    return Integer.MAX_VALUE;
  }

  /**
   * Returns the SQL to drop an array of columns from a table.
   *
   * @param tableName   to drop columns from
   * @param columnNames to drop
   * @return the SQL
   */
  @Override
  public String[] getDropColumnsSQL(String tableName, String[] columnNames) {
    List<String> sqls = new ArrayList<String>();
    for (String columnName : columnNames) {
      // Only the first statement getDropColumnSQL returns for each column is kept, so the result
      // has one statement per column, in input order. An empty array gives an empty result.
      sqls.add(getDropColumnSQL(tableName, columnName)[0]);
    }
    return sqls.toArray(new String[sqls.size()]);
  }

  /**
   * Test whether or not a column belong to a table exists.
   *
   * @param tableName  to search
   * @param columnName to search for
   * @return true if it does
   */
  @Override
  public boolean columnExists(String tableName, String columnName) {
    // Both names are upper-cased to match H2's stored identifiers.
    String sql = new StringBuilder()
            .append("select count(col.column_name) from INFORMATION_SCHEMA.COLUMNS col where col.TABLE_NAME = '")
            .append(tableName.toUpperCase())
            .append("' AND ")
            .append("col.COLUMN_NAME='")
            .append(columnName.toUpperCase()).append("'")
            .toString();
    return foundMatch(sql);
  }

  /**
   * Test whether a column exists with the given nullability
   * Test whether or not a column belong to a table exists.
   *
   * @param tableName  to search
   * @param columnName to search for
   * @param nullable   to match
   * @return true if it does
   */
  @Override
  public boolean columnExists(String tableName, String columnName, boolean nullable) {
    // IS_NULLABLE holds the strings 'YES' and 'NO', not a boolean.
    String sql = new StringBuilder()
                    .append("select count(col.column_name) from INFORMATION_SCHEMA.COLUMNS col where col.TABLE_NAME = '")
                    .append(tableName.toUpperCase())
                    .append("' AND ")
                    .append("col.COLUMN_NAME='")
                    .append(columnName.toUpperCase())
                    .append("' AND ")
                    .append("col.IS_NULLABLE=").append(nullable ? "'YES'" : "'NO'")
                    .toString();
    return foundMatch(sql);
  }

  /**
   * Returns the SQL to add a column to a table
   *
   * @param tableName        to add column to
   * @param columnDefinition to add
   * @return the SQL
   */
  @Override
  public String[] getAddColumnSQL(String tableName, String columnDefinition) {
    return new String[] {getAddColumnSQLCore(tableName, columnDefinition)};
  }

  /**
   * Returns the SQL to add a column to a table
   *
   * @param tableName        to add column to
   * @param columnDefinition to add
   * @return the SQL
   */
  private String getAddColumnSQLCore(String tableName, String columnDefinition) {
    return "ALTER TABLE " + tableName + " ADD " + columnDefinition;
  }

  /**
   * Returns the SQL to add multiple columns to a table.
   *
   * @param tableName         to add column to
   * @param columnDefinitions to add
   * @return the SQL
   */
  @Override
  public String[] getAddColumnsSQL(String tableName, List<String> columnDefinitions) {
    List<String> sqls = new ArrayList<String>();
    for (String columnDefinition : columnDefinitions) {
      // One ALTER TABLE ... ADD statement per definition, in list order. An empty list gives an
      // empty array.
      sqls.add(getAddColumnSQLCore(tableName, columnDefinition));
    }
    return sqls.toArray(new String[sqls.size()]);
  }

  /**
   * Get the columnSQL
   *
   * @param tableName     for which we want to rename the column
   * @param oldColumnName old column name
   * @param newColumnName new column name
   * @return the SQL for altering table
   */
  @Override
  public String[] getRenameColumnSQL(String tableName, String oldColumnName, String newColumnName) {
    return new String[]{"ALTER TABLE " + tableName + " ALTER COLUMN " + oldColumnName + " RENAME TO " + newColumnName };
  }

  /**
   * See if this sequence exists.
   *
   * @param sequenceName to search for
   * @param tableName    to find sequence value of
   * @param columnName   to find identity of
   * @return true if it exists
   */
  @Override
  public boolean sequenceOrIdentityExists(String sequenceName, String tableName, String columnName) {
    String sql = "select count(*) from INFORMATION_SCHEMA.SEQUENCES where sequence_name = '" + sequenceName.toUpperCase() + "'";
    // Only a count of exactly one counts as existing. tableName and columnName are not used; only
    // the sequence is looked up.
    return getDatabase().selectInteger(sql).intValue() == 1;
  }

  /**
   * Create a sequence.
   *
   * @param sequenceName to create
   * @return the sql
   */
  @Override
  public String getCreateSequenceSQL(String sequenceName) {
    return "CREATE SEQUENCE " + sequenceName;
  }

  /**
   * Drop a sequence.
   *
   * @param sequenceName to drop
   * @return the sql
   */
  @Override
  public String getDropSequenceSQL(String sequenceName) {
    return "DROP SEQUENCE " + sequenceName;
  }

  /**
   * Whether the database supports sequences.
   */
  @Override
  public boolean supportsSequences() {
    return true;
  }

  /**
   * Gather all sequence names for this database instance.
   *
   * @return all sequence names
   */
  @Override
  public List<String> getAllSequenceNames() {
   List<String> sequenceNames = new ArrayList<String>();
    String sql = "select sequence_name from INFORMATION_SCHEMA.SEQUENCES";
    // Each row has a single VARCHAR column, the sequence name as stored by H2.
    List<Object[]> rows = getDatabase().read(new JdbcType[]{JdbcType.VARCHAR}, sql);
    for (Object[] row : rows) {
      sequenceNames.add((String)row[0]);
    }
    return sequenceNames;
  }

  /**
   * The literal string used in a CREATE column statement to mark a column as an identity.
   */
  @Override
  public String getIdentityString() {
    // Nothing is added to mark an identity column. getColumnNullString still makes such columns
    // NOT NULL.
    return "";
  }

  /**
   * Whether the database supports altering the nullability of a column.
   */
  @Override
  public boolean supportsAlteringColumnNullability() {
    return true;
  }

  /**
   * Returns the SQL required to change the nullability of the list of dbcolumns in a particular table.
   *
   * @param table    which will have a column altered
   * @param dbColumns the list of columns to alter the nullability of.
   * @return the SQL
   */
  @Override
  public String[] getAlterColumnNullabilitySQL(AbstractTable table, List<DBColumn> dbColumns) {
      List<String> sqls = new ArrayList<String>();
    // Each column gets its own ALTER TABLE statement. The nullability applied is the column's
    // isNullableInDatabase value.
    for ( DBColumn sourceColumn : dbColumns ) {
      StringBuilder sb = new StringBuilder();
      sb.append("ALTER TABLE ")
              .append(table.getName());
      sb.append(getAlterColumnNullabilityClause(sourceColumn, sourceColumn.isNullableInDatabase()));
      sqls.add(sb.toString());
    }
    return sqls.toArray(new String[sqls.size()]);
  }

  @Override
  public boolean supportsAlteringColumnLength() {
    return true;
  }

  /**
   * Creates an alter column if nullOK is NULL we are only altering the column type
   * otherwise we use the given nullability value.
   */
  @Override
  protected String[] createAlterColumnSql(AbstractTable table, DBColumn column, IDataType columnType, Boolean nullOk) {
    // A null columnType keeps the column's current type. A null nullOk adds no NULL or NOT NULL
    // clause, so only the type is restated.
    StringBuilder buffer = new StringBuilder();
    buffer.append("ALTER TABLE ").append(table.getName())
            .append(" ALTER COLUMN ").append(column.getName());
    IDataType targetColumnType = columnType;
    if (targetColumnType == null) {
      targetColumnType = column.getDataType();
    }
    buffer.append(" ").append(getSqlType(targetColumnType));
    if (nullOk != null) {
      if (!nullOk) {
        buffer.append(" NOT ");
      }
      buffer.append(" NULL");
    }
    return new String[] {buffer.toString()};
  }

  /**
   * The clause starts with a space so it can follow the table name directly. It restates the
   * column's SQL type, giving for example " ALTER COLUMN Name <type> NOT NULL".
   */
  private String getAlterColumnNullabilityClause(DBColumn dbColumn, boolean nullok) {
    StringBuffer sb = new StringBuffer();
    sb.append(" ALTER COLUMN ")
            .append(dbColumn.getName())
            .append(" ")
            .append(getSqlType(dbColumn.getDataType()));
    if (!nullok) {
      sb.append(" NOT");
    }
    sb.append(" NULL");
    return sb.toString();
  }

  private String getSqlType(IDataType dataType) {
    return getDatabase().getDBSupport().getSQLType(dataType);
  }

  @Override
  String getColumnNullString(DBColumn dbColumn) {
    // An identity column is always NOT NULL, whatever nullability it declares.
    if (dbColumn.isIdentity()) {
      return " NOT NULL ";
    }
    return super.getColumnNullString(dbColumn);
  }

  /*****************************************
   * Pull table metadata from the database *
   *****************************************/

  /**
   * Get the columns, metadata
   *
   * @param tableName to get column metadata for
   */
  @Override
  protected PreparedSelectStatementHandler getColumnMetaDataPSSH(String tableName) {
    // The select list must match the positions 1 to 8 read by ColumnMetaDataRowHandler.
    // IS_NULLABLE is turned into 1 for nullable and 0 for not nullable. The table name is
    // upper-cased to match how H2 stores unquoted identifiers.
    String sql = new StringBuilder()
            .append("SELECT ordinal_position, column_name, CASE WHEN(is_nullable = 'NO') THEN 0 ELSE 1 END, ")
            .append("data_type, character_maximum_length, numeric_precision, numeric_scale, column_default FROM ")
            .append("INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = '")
            .append(tableName.toUpperCase()).append("' ")
            .append("ORDER BY ordinal_position")
            .toString();
    List pairList = new ArrayList();
    // The SQL has no parameters, so the pair list stays empty.
    return (new PreparedSelectByADTValuePairListHandler(sql, pairList, 50));
  }

  @Override
  protected ResultSetHandler<ColumnSchema> getColumnMetaResultSetHandler() {
    return new ColumnMetaDataRowHandler();
  }

  /**
   * Helper class for moving output of query for column meta data into objects.
   */
  private class ColumnMetaDataRowHandler extends ResultSetHandler<ColumnSchema> {

    public ColumnMetaDataRowHandler() {
    }

    @Override
    public void readRow(ResultSet rs) throws SQLException {
      // Columns are read by position, in the order of the SELECT in getColumnMetaDataPSSH.
      Integer columnNumber = (Integer) getObject(rs, 1, Integer.class);
      String columnName = (String) getObject(rs, 2, String.class);
      Integer intNullable = (Integer) getObject(rs, 3, Integer.class);
      int jdbcType = (Integer) getObject(rs, 4, Integer.class);
      Integer characterMaximumLength = (Integer) getObject(rs, 5, Integer.class);
      // The type is normalised before it is used: BOOLEAN becomes BIT, the codes -1 and -4 become
      // CLOB and BLOB, and VARCHAR of length Integer.MAX_VALUE becomes CLOB. The length and
      // precision checks below test the normalised type.
      jdbcType = getJDBCType(jdbcType, characterMaximumLength);
      String stringDataType = getStringDataType(jdbcType, characterMaximumLength);
      // -2 is kept as the length, precision and scale of any column that is not a VARCHAR or a
      // DECIMAL.
      int length = -2;
      // A VARCHAR that was turned into a CLOB above no longer reaches this branch, so its length
      // stays -2.
      if (jdbcType == Types.VARCHAR) {
        length = (Integer) getObject(rs, 5, Integer.class);
      }
      int precision = -2;
      int scale = -2;
      if (jdbcType == Types.DECIMAL) {
        precision = (Integer) getObject(rs, 6, Integer.class);
        scale = (Integer) getObject(rs, 7, Integer.class);
      }
      String defaultValue = (String) getObject(rs, 8, String.class);
      // 1 means nullable, following the CASE expression in the query.
      boolean nullable = (intNullable.intValue() == 1);
      _results.add(new ColumnSchema(columnNumber.intValue(),
              columnName, nullable,
              String.valueOf(stringDataType),
              jdbcType, length, precision, scale, false, defaultValue));
    }

    /**
     * This receives the normalised code, so BOOLEAN no longer arrives here (it has become BIT).
     * Both still map to "BOOLEAN". The VARCHAR branch only sees bounded lengths, because unbounded
     * ones were already turned into CLOB.
     */
    private String getStringDataType(int jdbcType, Integer characterMaximumLength) {
      String h2Datatype;
      switch (jdbcType) {
        case Types.BOOLEAN:
          h2Datatype = "BOOLEAN";
          break;
        case Types.BLOB:
          h2Datatype = "BLOB";
          break;
        case Types.BIT:
          h2Datatype = "BOOLEAN";
          break;
        case Types.CLOB:
          h2Datatype = "CLOB";
          break;
        case Types.DECIMAL:
          h2Datatype = "DECIMAL";
          break;
        case Types.INTEGER:
          h2Datatype = "INTEGER";
          break;
        case Types.TIMESTAMP:
          h2Datatype = "TIMESTAMP";
          break;
        case Types.VARCHAR:
          h2Datatype = characterMaximumLength == Integer.MAX_VALUE ? "CLOB" : "VARCHAR";
          break;
        default:
          // Any type not listed, such as Types.BIGINT or Types.DATE, stops the metadata read with
          // this exception.
          throw new RuntimeException("H2 datatype " + Integer.toString(jdbcType) + " not handled");
      }
      return h2Datatype;
    }

    /**
     * h2 gives a boolean type, our code needs a bit type
     *
     * @param dbmsDataType object which is the dbms type
     * @return the jdbc type code
     */
    private int getJDBCType(Integer dbmsDataType, Integer characterMaximumLength) {
      if (dbmsDataType == Types.BOOLEAN) {
        return Types.BIT;
      }
      // h2 reports -1 for 'CLOB' and -4 for 'BLOB'. This code should be changed if H2 stops reporting
      // the type of CLOB this way.
      if (dbmsDataType == -1) {
        return Types.CLOB;
      }
      if (dbmsDataType == -4) {
        return Types.BLOB;
      }
      if (dbmsDataType == Types.VARCHAR) {
        // A VARCHAR(2147483647) column is treated as a CLOB.
        if (characterMaximumLength == Integer.MAX_VALUE) {
          return Types.CLOB;
        }
        return Types.VARCHAR;
      }
      // Any other code is passed through unchanged, and getStringDataType then throws for it
      // unless it is listed there.
      return dbmsDataType;
    }
  }

  /**
   * Get the SQL command to determine whether or not a column belonging to
   * a table is already the given type
   *
   * @param column to be checked
   * @return SQL
   */
  @Override
  public String getColumnTypeMatchesSQL(DBColumnMetadata column, boolean compareNullability, boolean compareLength) {
    StringBuffer sql = new StringBuffer();
    sql.append("SELECT COUNT(*) FROM INFORMATION_SCHEMA.COLUMNS WHERE ");
    sql.append("TABLE_NAME='").append(column.getTable().getTableName().toUpperCase());
    sql.append("' AND COLUMN_NAME='").append(column.getColumnName().toUpperCase());
    // DATA_TYPE is compared in H2's own codes, which getColumnXType produces by reversing
    // getJDBCType. BIT becomes BOOLEAN and CLOB becomes VARCHAR.
    sql.append("' AND DATA_TYPE=").append(getColumnXType(column.getDataType().asPersistentDataType().getJdbcType()));
    if (compareNullability) {
      // Check for isNullOK() or subtypespecific here.  Subtypespecific must be nullable as they don't
      // necessarily hold values for that column
      sql.append(" AND IS_NULLABLE=").append(column.isNullOK() || isSubtypeSpecificColumn(column) ? "'YES'" : "'NO'");
    }
    IDataType adt = column.getDataType();
    if (compareLength) {
      // The length is only compared when it is positive and the type is not CLOB. A CLOB instead
      // has to show Integer.MAX_VALUE, the length H2 gives a VARCHAR that is read back as a CLOB.
      if (adt.asPersistentDataType().hasLength() && (adt.asPersistentDataType().getLength() > 0) && (adt.asPersistentDataType().getJdbcType() != JdbcType.CLOB)) {
        sql.append(" AND CHARACTER_MAXIMUM_LENGTH=").append(adt.asPersistentDataType().getLength());
      } else if (adt.asPersistentDataType().getJdbcType() == JdbcType.CLOB) {
        sql.append(" AND CHARACTER_MAXIMUM_LENGTH=").append(Integer.MAX_VALUE);
      }
    }
    // Precision and scale are compared even when compareLength is false, but only for decimal
    // types with a positive precision. DECIMAL(18,2), for example, adds " AND NUMERIC_PRECISION=18
    // AND NUMERIC_SCALE=2".
    if (adt.asPersistentDataType().isDecimalBased() && (adt.asPersistentDataType().getPrecision() > 0)) {
      sql.append(" AND NUMERIC_PRECISION=").append(adt.asPersistentDataType().getPrecision());
      sql.append(" AND NUMERIC_SCALE=").append(adt.asPersistentDataType().getScale());
    }
    return sql.toString();
  }
  /**
   * Returns the SQL command to determine whether or not a column belonging to
   * a table is already the given type
   *
   * @param tableName table of the column
   * @param column to be checked
   * @return SQL
   */
  @Override
  public String getColumnTypeMatchesSQL(String tableName, SourceColumn column, boolean compareNullability, boolean compareLength) {
    // This must stay in step with the DBColumnMetadata overload above. The only difference is that
    // nullability comes from isNullableInDatabase, with no subtype-specific rule.
    StringBuffer sql = new StringBuffer();
    sql.append("SELECT COUNT(*) FROM INFORMATION_SCHEMA.COLUMNS WHERE ");
    sql.append("TABLE_NAME='").append(tableName.toUpperCase());
    sql.append("' AND COLUMN_NAME='").append(column.getName().toUpperCase());
    sql.append("' AND DATA_TYPE=").append(getColumnXType(column.getDataType().asPersistentDataType().getJdbcType()));
    if (compareNullability) {
      sql.append(" AND IS_NULLABLE=").append(column.isNullableInDatabase() ? "'YES'" : "'NO'");
    }
    IDataType adt = column.getDataType();
    if (compareLength) {
      if (adt.asPersistentDataType().hasLength() && (adt.asPersistentDataType().getLength() > 0) && (adt.asPersistentDataType().getJdbcType() != JdbcType.CLOB)) {
        sql.append(" AND CHARACTER_MAXIMUM_LENGTH=").append(adt.asPersistentDataType().getLength());
      } else if (adt.asPersistentDataType().getJdbcType() == JdbcType.CLOB) {
        sql.append(" AND CHARACTER_MAXIMUM_LENGTH=").append(Integer.MAX_VALUE);
      }
    }
    if (adt.asPersistentDataType().isDecimalBased() && (adt.asPersistentDataType().getPrecision() > 0)) {
      sql.append(" AND NUMERIC_PRECISION=").append(adt.asPersistentDataType().getPrecision());
      sql.append(" AND NUMERIC_SCALE=").append(adt.asPersistentDataType().getScale());
    }
    return sql.toString();
  }

  /**
   * Map a JdbcType to the DATA_TYPE value stored for it in
   * INFORMATION_SCHEMA.COLUMNS.
   *
   * @param jdbcType the JDBC type
   * @return int the type code to return
   */
  private int getColumnXType(JdbcType jdbcType) {
    // This has to stay the inverse of getJDBCType in ColumnMetaDataRowHandler, or a column that
    // was read back correctly would fail the type-match query.
    switch (jdbcType) {
      case BIT:
        return Types.BOOLEAN;
      case CLOB:
        return Types.VARCHAR;
      case BLOB:
        return -4;
      default:
        return jdbcType.getTypeValue();
    }
  }

  /**
   * Get the SQL statement to rename an index
   *
   * @param tableName table to get index on
   * @param oldIndexName old index name
   * @param newIndexName new index name
   * @return SQL
   */
  @Override
  public String getRenameIndexSQL(String tableName, String oldIndexName, String newIndexName) {
    // tableName is not part of the statement; the index is renamed by its name alone.
    return "ALTER INDEX " + oldIndexName + " RENAME TO " + newIndexName;
  }

  @Override
  public String getAlterIndexLoggingAndParallelStatement(DBColumnBasedIndex index, boolean enableLogging, boolean addSteps) {
    // No op
    return null;
  }

  /**
   * Get the SQL to query all column based indexes of all tables.
   * @return SQL statement to execute
   */
  @Override
  protected String getAllColumnBasedIndexesSQL(boolean includePrimaryKeys) {
    StringBuffer sb = new StringBuffer();
    // The select list is read by position, so columns and placeholders must stay in this order:
    // lower-cased table name, index name, upper-cased column name, ordinal position, uniqueness
    // (NON_UNIQUE=1 becomes 0), ascending (1) or descending (0), nullability (1 or 0), a null
    // cluster ratio, a null typeId and four zeros. The ORDER BY keeps each index's columns
    // together and in position order, which getIndexStatistics depends on.
    sb.append("SELECT LOWER(isi.TABLE_NAME), isi.INDEX_NAME, UPPER(isi.COLUMN_NAME), isi.ORDINAL_POSITION, CASEWHEN (isi.NON_UNIQUE=1, 0, 1), ")
            .append("CASE WHEN isi.ASC_OR_DESC = 'A' THEN 1 ELSE 0 END, ")
            .append("CASE WHEN isc.IS_NULLABLE = 'YES' THEN 1 ELSE 0 END, ")
            .append("CAST(NULL AS INTEGER), ")  // clusterratio
            .append("CAST(NULL AS VARCHAR), ")  // typeId
            .append("0, ")
            .append("0, ")
            .append("0, ")
            .append("0 ")
            .append("FROM INFORMATION_SCHEMA.INDEXES isi, INFORMATION_SCHEMA.columns isc ")
            .append("WHERE isi.TABLE_NAME = isc.TABLE_NAME AND isi.COLUMN_NAME = isc.COLUMN_NAME ");
    if (!includePrimaryKeys) {
      // Exclude primary keys
      sb.append("AND isi.PRIMARY_KEY=0");
    }
    sb.append(" ORDER BY isi.TABLE_NAME, isi.INDEX_NAME, isi.ORDINAL_POSITION");
    return sb.toString();
  }

  @Override
  protected PreparedSelectStatementHandler getAllColumnBasedIndexesPSSH(TableSchema tableSchema, boolean includePrimaryKeys) {
    StringBuffer sql = new StringBuffer();
    // Unlike getAllColumnBasedIndexesSQL, the table name here is not lower-cased, and rows are
    // limited to the one table, matched by its upper-case name.
    sql.append("SELECT isi.TABLE_NAME, isi.INDEX_NAME, UPPER(isi.COLUMN_NAME), isi.ORDINAL_POSITION, CASEWHEN (isi.NON_UNIQUE=1, 0, 1), ")
            .append("CASE WHEN isi.ASC_OR_DESC = 'A' THEN 1 ELSE 0 END, ")
            .append("CASE WHEN isc.IS_NULLABLE = 'YES' THEN 1 ELSE 0 END, ")
            .append("CAST(NULL AS INTEGER), ")  // clusterratio
            .append("CAST(NULL AS VARCHAR), ")  // typeId
            .append("0, ")
            .append("0, ")
            .append("0, ")
            .append("0 ")
            .append("FROM INFORMATION_SCHEMA.INDEXES isi, INFORMATION_SCHEMA.columns isc ")
            .append("WHERE isi.TABLE_NAME = isc.TABLE_NAME AND isi.COLUMN_NAME = isc.COLUMN_NAME ");
    // Both branches end with "AND ", so the table filter that follows always joins the existing
    // WHERE clause.
    if (!includePrimaryKeys) {
      // Exclude primary keys
      sql.append("AND isi.PRIMARY_KEY=0 AND ");
    } else {
      sql.append("AND ");
    }
    sql.append("isi.TABLE_NAME='")
            .append(tableSchema.getUpperCaseName()).append("' ")
            .append("ORDER BY isi.TABLE_NAME, isi.INDEX_NAME, isi.ORDINAL_POSITION");
    List pairList = new ArrayList();
    return (new PreparedSelectByADTValuePairListHandler(sql.toString(), pairList, 10));
  }

  /**
   * For H2, we currently only need case insensitive indexes when the database is not case insensitive
   */
  public boolean considerBuildingCaseInsensitiveFunctionalIndexes() {
    // Case-insensitive functional indexes are only considered when the database itself is not
    // case-insensitive.
    return !getDatabase().getDBSupport().isDatabaseCaseInsensitive();
  }

  @Override
  public boolean forceIndex(ForceIndexNode forceIndex){
    // The node's SQL Server setting also decides whether an index is forced on H2.
    return forceIndex.isSqlserver();
  }

  /**
   * Are tablespaces applicable to the database?
   *
   * @return true if they are, otherwise false
   */
  @Override
  public boolean tablespacesApplicable() {
    // True only when the constructor found a tablespace mapping.
    return _useFilegroups;
  }

  /**
   * No-op for H2.
   */
  @Override
  public void verifyOrCreateTablespaces() {
  }

  /**
   * Get the physical filegroup for a table.
   *
   * @param tableName for its table
   * @return the physical filegroup name, always the same for H2.
   */
  @Override
  public String getTablespaceForTable(String tableName) {
    // The same name is returned for every table, whether or not filegroups are in use.
    return "h2tablespace";
  }

  /**
   * Get the physical filegroup for LOB columns in a table.
   *
   * @param tableName for its table
   * @return the physical filegroup name, always the same for H2.
   */
  @Override
  public String getLobTablespaceForTable(String tableName){
    return "h2tablespace";
  }

  /**
   * This is only needed for DB2 and its 1024 bytes per row limit which is problematic for apps that have
   * large numbers of columns. Not needed for H2.
   *
   * @param tableName The table that the column is in.
   * @return the number of unused columns.
   */
  @Override
  public int getUnusedColumnCountForTable(String tableName){
    return 0;
  }

  /**
   * Test whether or not a stored proc exists
   *
   * @param procedureName to check
   * @return true if it does
   */
  @Override
  public boolean procedureExists(String procedureName) {
    String sql = "SELECT count(*) FROM sys.procedures WHERE name = '" + procedureName.toUpperCase() + "'";
    return foundMatch(sql);
  }

  /**
   * Get SQL string to invoke a stored procedure
   *
   * @param procName stored procedure name
   * @param arguments the procedure arguments
   * @return the SQL
   */
  @Override
  public String getInvokeProcedureSQL(String procName, String arguments) {
    return "EXECUTE " + procName + " " + arguments;
  }

  /**
   * See if this view exists. Assumes that views will be created only in the
   * target schema (otherwise some kind of a qualified name would be
   * necessary).
   *
   * @param viewName The name of the view.
   * @return True if the view exists.
   */
  @Override
  public boolean viewExists(String viewName) {
    // Views are looked up by their upper-cased name in INFORMATION_SCHEMA.VIEWS.
    String sql = "SELECT count(*) FROM INFORMATION_SCHEMA.VIEWS WHERE table_name = '"
            + viewName.toUpperCase() +"'";
    return foundMatch(sql);
  }

  /**
   * Whether a create constraint operation requires a backing index to exist first.
   * @return True if a backing index is required to implement a constraint.
   */
  @Override
  public boolean isBackingIndexRequiredForConstraint() {
    return true;
  }

  /**
   * Returns the name of the primary key index of the table, or null if there is none.
   */
  @Override
  public String getPrimaryKeyNameFromDatabase(String tableName) {
    // INDEXES has one row per indexed column, and all rows of a composite primary key carry the
    // same index name, so the first row is enough.
    String sql = "select INDEX_NAME from INFORMATION_SCHEMA.INDEXES where TABLE_NAME='" + tableName.toUpperCase() + "' AND PRIMARY_KEY=TRUE";
    List<Object[]> list = getDatabase().read(new JdbcType[]{JdbcType.VARCHAR}, sql);
    // A null or empty result means there is no primary key, and null is returned.
    if (list != null && !list.isEmpty()) {
      Object[] values = list.get(0);
      return (String) values[0];
    }
    return null;
  }

  /**
   * Get the SQL to query all foreign key constraints.
   * @return SQL statement to execute
   */
  @Override
  protected String getAllForeignKeyConstraintSQL(){
    StringBuffer sb = new StringBuffer();
    // Table and key names are lower-cased and column names upper-cased, the same casing the index
    // query uses. Ordering by the aliases keeps the columns of each foreign key together.
    sb.append("SELECT lower(FKTABLE_NAME) fktabname, lower(FK_NAME) fkname, upper(FKCOLUMN_NAME) fkcolname, lower(PKTABLE_NAME) pltabname ")
            .append("from INFORMATION_SCHEMA.CROSS_REFERENCES ")
            .append("ORDER BY fktabname, fkname, fkcolname");
    return sb.toString();

  }
  /**
   * Get the query that will fetch the constraint name
   *
   * @param tableName table
   * @param columnName column
   * @return string
   */
  @Override
  public String getForeignKeyConstraintNameSQL(String tableName, String columnName) {
    StringBuffer sb = new StringBuffer();
    sb.append("SELECT FK_NAME fkname ")
            .append("from INFORMATION_SCHEMA.CROSS_REFERENCES ")
            .append("where FKTABLE_NAME='").append(tableName.toUpperCase()).append("' ")
                    .append("and FKCOLUMN_NAME='").append(columnName.toUpperCase()).append("'");
    return sb.toString();
  }

  /**
   * Returns the constraint name, referencing table name and referencing column name of
   * any foreign key constraints that reference the passed-in table.
   *
   * @param tableName The name of the table to interrogate.
   * @return An array of foreign key information.
   */
  @Override
  public String[][] getForeignKeyInfoFromPKTable(String tableName) {
    JdbcType[] resultClasses = new JdbcType[]
            {JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR};

    String sql = "select FK_NAME, FKTABLE_NAME, FKCOLUMN_NAME from INFORMATION_SCHEMA.CROSS_REFERENCES where PKTABLE_NAME = '"
            + tableName.toUpperCase()+"'";
    List<Object[]> results = getDatabase().read(resultClasses, sql);

    // CROSS_REFERENCES has one row per column pair, so a foreign key over several columns fills
    // several entries with the same name. No matches give a zero-length array.
    String[][] fkInfo = new String[results.size()][3];
    for (int index = 0; index < results.size(); index++) {
      Object[] row = results.get(index);
      fkInfo[index][0] = (String) row[0];
      fkInfo[index][1] = (String) row[1];
      fkInfo[index][2] = (String) row[2];
    }

    return fkInfo;
  }
  /**
   * Get the SQL to drop all foreign key constraints on a table.
   *
   * @param tableName The table to interrogate.
   * @return The drop constraint SQL.
   */
  @Override
  public String[] getDropAllForeignKeysSQL(String tableName) {
    String sql = "select FK_NAME from INFORMATION_SCHEMA.CROSS_REFERENCES where FKTABLE_NAME = '"
            + tableName.toUpperCase() + "'";

    List<Object[]> results = getDatabase().read(new JdbcType[]{JdbcType.VARCHAR}, sql);

    List<String> sqls = new ArrayList<String>();
    for (Object[] row : results) {
      String fkName = (String) row[0];
      sqls.add(getDropForeignKeyByFKNameSQL(tableName, fkName));

    }
    return sqls.toArray(new String[sqls.size()]);
  }

  /**
   * Returns the SQL necessary to drop the foreign key constraints on other tables that reference the
   * passed-in tableName.
   *
   * @param tableName The table to interrogate.
   * @return The drop constraint SQL needed to remove constraints on other tables referencing this table.
   */
  @Override
  public String[] getDropNonSelfReferencingForeignKeysSQL(String tableName) {
    JdbcType[] resultClasses = new JdbcType[]
            { JdbcType.VARCHAR, JdbcType.VARCHAR };

    // Foreign keys a table holds on itself are left out here. Each drop statement names the
    // referencing table, not tableName.
    String sql = new StringBuilder()
            .append("select FK_NAME, FKTABLE_NAME from INFORMATION_SCHEMA.CROSS_REFERENCES ")
            .append("where PKTABLE_NAME = '").append(tableName.toUpperCase()).append("' ")
            .append("and FKTABLE_NAME <> '").append(tableName.toUpperCase()).append("'")
            .toString();

    List<Object[]> results = getDatabase().read(resultClasses, sql);

    List<String> sqls = new ArrayList<String>();
    for (Object[] row : results) {
      String fkName = (String) row[0];
      String fkTable = (String) row[1];
      sqls.add(getDropForeignKeyByFKNameSQL(fkTable, fkName));
    }
    return sqls.toArray(new String[sqls.size()]);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getEnableConstraintSQL(TableSchema tableSchema, RIConstraintSchema riConstraintSchema) {
    return "ALTER TABLE " + tableSchema.getName().toUpperCase() + " CHECK CONSTRAINT " + riConstraintSchema.getName();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String[] getEnableReferentialIntegritySQL() {
        // All primary keys are enabled before any foreign key, so each foreign key is enabled only
        // after the keys it may reference. Tables are visited in name order.
        DatabaseSchema dbSchema = getDatabase().getDBCatalogSupport().buildDatabaseSchema(SchemaConstants.getConstants().getApplicationTablePrefixes());
        TableSchema[] tableSchemas = dbSchema.getTableSchemasOrderedByName();
        List<String> sqls = new ArrayList<String>();
    for (TableSchema tableSchema : tableSchemas) {
      PrimaryKeyConstraintSchema pkConstraintSchema = tableSchema.getPrimaryKeyConstraintSchema();
      if (pkConstraintSchema != null) {
        sqls.add(getEnableConstraintSQL(tableSchema, pkConstraintSchema));
      }
    }
    for (TableSchema tableSchema : tableSchemas) {
      ForeignKeyConstraintSchema[] fkConstraintSchemas = tableSchema.getForeignKeyConstraintSchemas();
      for (ForeignKeyConstraintSchema fkConstraintSchema : fkConstraintSchemas) {
        sqls.add(getEnableConstraintSQL(tableSchema, fkConstraintSchema));
      }
    }
    return sqls.toArray(new String[sqls.size()]);
  }

  @Override
  public String getCurrentSchemaSQL() {
    return "SELECT ''";
  }

  @Override
  public StatisticsComparator getOutOfDateIndexComparator() {
    return new EmptyStaticsComparator();
  }

  @Override
  public StatisticsComparator getOutOfDateHistogramComparator() {
    return new EmptyStaticsComparator();
  }

  @Override
  public boolean supportsDatabaseCatalogStatistics() {
    // Catalog statistics are not available on H2, so the drop-statistics methods below return no
    // statements.
    return false;
  }

  @Override
  public String[] getDropStatisticsStatementsForDropOrAlterColumn(String tableName, String columnName) {
    return new String[0];
  }

  @Override
  public String[] getDropStatisticsStatementsForDropOrAlterColumn(String tableName, List<String> columnNames) {
    return new String[0];
  }

  @Override
  protected TableStatistics getTableCatalogStatistics(AbstractTable table, Map<String, List<RawColumnBasedIndexRow>> cbiMap, boolean includeActualRowCount, boolean showPreviousStatistics, Date previousStatisticsPointInTime) {
    // The row count comes from the table itself. All other figures come from the index rows in
    // cbiMap.
    H2TableStatistics tableCatalogStatistics = new H2TableStatistics(table);
    getIndexStatistics(tableCatalogStatistics, cbiMap);
    return tableCatalogStatistics;
  }

  @Override
  protected List<PotentialMissingIndexCatalogStatistics> getPotentialMissingIndexCatalogStatistics() {
    return new ArrayList<PotentialMissingIndexCatalogStatistics>();
  }

  /**
   * Rows must arrive ordered by index name and then ordinal position, because a row with position
   * 1 is what opens a new IndexKey and every later row is added to the key opened last. The list
   * must also begin with a position-1 row; otherwise indexKey is still null when the first column
   * is added. A table with no entry in cbiMap gets no index statistics at all.
   */
  private void getIndexStatistics(H2TableStatistics mcs, Map<String, List<RawColumnBasedIndexRow>> cbiMap) {
    AbstractTable table = (AbstractTable)mcs.getTable();
    List<RawColumnBasedIndexRow> cbiList = cbiMap.get(mcs.getTable().getName());
    if (cbiList == null) {
      return;
    }
    List<IndexKey> indexKeys = new ArrayList<IndexKey>();
    IndexKey indexKey = null;
    // Rows are ordered by table name, index name, position; a position of 1 starts a new index
    for(int ctr = 0; ctr < cbiList.size(); ctr++) {
      RawColumnBasedIndexRow rcbir = cbiList.get(ctr);
      if (rcbir.getPosition() == 1) {
        indexKey = new IndexKey(rcbir.getIndexName(), rcbir.getUniqueness() == 1);
        indexKeys.add(indexKey);
      }
      indexKey.addKeyColumn(rcbir);
    }
    for(IndexKey indexKey1: indexKeys) {
      indexKey = indexKey1;
      // Only the index name is kept from the key; the row count passed here is not stored.
      H2IndexStatistics mics = new H2IndexStatistics(table, indexKey, mcs.getActualRowCount());
      mcs.addIndex(mics);
    }
  }

  /**
   * The database collation.
   *
   * @return The database collation.
   */
 @Override
 public String getCollation() {
    List<Object[]> rows = DatabaseDependencies.getDatabase().read(new JdbcType[] {JdbcType.VARCHAR}, "SELECT VALUE FROM INFORMATION_SCHEMA.SETTINGS WHERE NAME = 'COLLATION'");
    // A null or empty result gives "Not set" rather than null.
    return rows == null ? "Not set" : rows.size() == 0 ? "Not set" : (String) rows.get(0)[0];
  }


  /**
   * The row count is read once, in the constructor. All change counters and ratios are reported as
   * zero.
   */
  private class H2TableStatistics implements TableStatistics {
    private AbstractTable _table;
    List<H2IndexStatistics> _indexes = new ArrayList<H2IndexStatistics>();
    List _histograms = new ArrayList();
    private int _rowCount;

    public H2TableStatistics(AbstractTable table) {
      super();
      _table = table;
      _rowCount = _table.getRowCount();
    }

    @Override
    public WebDBTable getTable() {
      return _table;
    }

    @Override
    public int getActualRowCount() {
      return _rowCount;
    }

    @Override
    public int getRowCountFromDatabase() {
      return 0;
    }

    @Override
    public int getInsertCount() {
      return 0;
    }

    @Override
    public int getUpdatesCount() {
      return 0;
    }

    @Override
    public int getDeletesCount() {
      return 0;
    }

    @Override
    public int getAvgCachedBlocks() {
      return 0;
    }

    @Override
    public int getAvgHitRatio() {
      return 0;
    }

    @Override
    public String getStatTypeLocked() {
      return "";
    }

    @Override
    public String getStale_Stats() {
      return "";
    }

    @Override
    public int getRowModificationCount() {
      return 0;
    }

    @Override
    public List<String> getSpecificCellNames() {
      return Collections.emptyList();
    }

    @Override
    public String[] getSpecificCellContents() {
      return new String[0];
    }

    @Override
    public IndexStatistics[] getOrderedIndexStatistics() {
      return _indexes.toArray(new IndexStatistics[_indexes.size()]);
    }

    @Override
    public int getNumIndexStatistics() {
      return _indexes.size();
    }

    @Override
    public IndexStatistics[] getOutOfDateIndexStatistics() {
      return new IndexStatistics[0];
    }

    @Override
    public TableStatistics[] getAdditionalTableStatistics() {
      return new H2TableStatistics[0];
    }

    @Override
    public Histogram[] getOrderedHistograms() {
      return new Histogram[]{new H2Histogram(_table, "foo", _table.getDBColumns(), getActualRowCount())};
    }

    @Override
    public int getNumHistograms() {
      return _histograms.size();
    }

    @Override
    public Histogram[] getOutOfDateHistograms() {
      return new Histogram[0];
    }

    @Override
    public String[] getAttributeValues() {
      return new String[0];
    }

    @Override
    public String[] getAttributeNames() {
      return new String[0];
    }

    /**
     * Indexes are reported in the order added, which follows the index-name ordering of the raw
     * rows.
     */
    public void addIndex(H2IndexStatistics mics) {
      _indexes.add(mics);
    }
  }

  /**
   * Holds the table, name and columns; it reports no steps or densities and is never analyzed.
   */
  private static class H2Histogram implements Histogram {

    private DBColumn[] _columns;
    private AbstractTable _table;
    private String _name;

    public H2Histogram(AbstractTable table, String name, DBColumn[] columns, int actualRowCount) {
      _table = table;
      _name = name;
      _columns = columns;
    }

    @Override
    public WebDBColumn[] getDBColumns() {
      return _columns;
    }

    @Override
    public WebDBTable getTable() {
      return _table;
    }

    @Override
    public StepStatistics[] getDensityStatistics() {
      return new StepStatistics[0];
    }

    @Override
    public StepStatistics[] getStepStatistics() {
      return new StepStatistics[0];
    }

    @Override
    public boolean hasBeenAnalyzed() {
      return false;
    }

    @Override
    public String[] getAttributeNames() {
      return new String[]{"foo", "bar"};
    }

    @Override
    public String[] getAttributeValues() {
      return new String[]{"foov", "barv"};
    }

    @Override
    public String getName() {
      return _name;
    }

  }
  /**
   * Only the index name is taken from the IndexKey. Key columns are reported as empty lists.
   */
  private static class H2IndexStatistics implements IndexStatistics {
    private AbstractTable _table;
    private String _name;
    public H2IndexStatistics(AbstractTable table, IndexKey indexKey, int actualRowCount) {
      _table = table;
      _name = indexKey.getName();
    }

    @Override
    public WebDBTable getTable() {
      return _table;
    }

    @Override
    public StepStatistics[] getDensityStatistics() {
      return new StepStatistics[0];
    }

    @Override
    public StepStatistics[] getStepStatistics() {
      return new StepStatistics[0];
    }

    @Override
    public boolean hasBeenAnalyzed() {
      return false;
    }

    @Override
    public String[] getAttributeNames() {
      return new String[]{"foo", "bar"};
    }

    @Override
    public String[] getAttributeValues() {
      return new String[]{"foov", "barv"};
    }

    @Override
    public String getName() {
      return _name;
    }

    @Override
    public List<String> getKeyColumnNames() {
      return new ArrayList<String>();
    }

    @Override
    public List<String> getKeyColumnNamesWithSortDir() {
      return new ArrayList<String>();
    }

    @Override
    public String getAttributeValue(String attrName) {
      return "";
    }

    @Override
    public boolean isUnique() {
      return false;
    }

    @Override
    public String getDescription() {
      return "";
    }
  }
}
