package com.elnovio.pl.system.database;

import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.ColumnBasedIndexSchema;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBForeignKey;
import com.elnovio.pl.system.database.datamodel.DBKeyColumn;
import com.elnovio.pl.system.database.datamodel.DBOperationResult;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.loader.LoaderParallelUpdate;
import com.elnovio.pl.system.database.datamodel.upgrade.IndexUpgradeSupport;
import com.elnovio.pl.system.database.support.DB2DdlSupport;
import com.elnovio.pl.system.database.support.H2DdlSupport;
import com.elnovio.pl.system.database.support.MicrosoftDdlSupport;
import com.elnovio.pl.system.database.support.OracleDdlSupport;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.locale.PLDisplayKeys;

import gw.datatype.IDataType;
import gw.datatype.JdbcType;
import gw.pl.util.Assert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Database-specific support for doing DDL. Things such as create table are fairly straightforward for all databases.
 * There are certain operations, though, that need very different support between databases.
 */
public abstract class DBDdlSupport {

  /**
   * Each call builds a new instance. Any DBType not handled in the switch returns null, so callers
   * must handle a null result.
   */
  static synchronized DBDdlSupport createInstance(DBType dbType) {
    switch (dbType) {
      case DB2:
        return new DB2DdlSupport();

      case SQL_SERVER:
        return new MicrosoftDdlSupport();

      case ORACLE:
        return new OracleDdlSupport();
      case H2:
        return new H2DdlSupport();
    }
    return null;
  }

  /**
   * Only overrideTableName appears in the SQL. The table argument is used only to ask for trailing
   * clauses. Example: ("T2", "ID int") gives "CREATE TABLE T2 (ID int)" plus whatever
   * getAdditionalCreateTableClauses returns.
   */
  public String[] getCreateTableSQL(AbstractTable table, String overrideTableName, String columnsDDL) {
    return new String[] {
        "CREATE TABLE " +
            overrideTableName +
            " (" + columnsDDL + ")" +
            getAdditionalCreateTableClauses(table)
    };
  }


  public abstract String getRenameTableSQL(String oldName, String newName);

  /**
   * The array form lets a platform return more than one statement. Example: ("T", "C1 int") gives
   * "ALTER TABLE T ADD C1 int".
   */
  public String[] getAddColumnSQL(String tableName, String columnDDL) {
    return new String[] {
        "ALTER TABLE " + tableName + " ADD " + columnDDL,
    };
  }

  public abstract String[] getAddColumnsSQL(String tableName, List<String> columnDDL);

  /**
   * The default of null means there is no reorg step, and callers must treat null as nothing to
   * run.
   */
  public String getTableReorgCommand(String tableName) {
    return null;
  }

  /**
   * The result is appended directly after the closing parenthesis, so an override must begin with
   * its own space.
   */
  protected String getAdditionalCreateTableClauses(AbstractTable table) {
    return "";
  }


  /**
   * The leading space is required because this clause is concatenated straight after the table
   * name.
   */
  protected String getDropColumnClause(String columnName) {
    return " DROP COLUMN " + columnName;
  }

  /**
   * Example: ("T", "C") gives a single-element list holding "ALTER TABLE T DROP COLUMN C".
   */
  public List<String> getDropColumnSQL(String tableName, String columnName) {
    return Collections.singletonList("ALTER TABLE " + tableName + getDropColumnClause(columnName));
  }

  public abstract List<String> getDropColumnsSQL(String tableName, List<String> columnName);

  public abstract List<String> getAlterColumnNullabilitySQL(List<DBColumn> dbColumns);

  /**
   * Return SQL statements that will put the column identified by 'dbColumn' into a nullable / default, or disabled
   * identity state.
   * @param table the table containing the column to be changed
   * @param dbColumn the column to be changed
   * @param nullable true to make the column nullable and remove the default value, false to make the column non-nullable
   *                 with default value
   */
  public String[] createAlterColumnNullabilitySql(AbstractTable table, DBColumn dbColumn, Boolean nullable) {
    // A null datatype leaves the column type unchanged, so only nullability and the default are
    // altered.
    return createAlterColumnSql(table, dbColumn, null, nullable);
  }

  /**
   * Return SQL statements that will put the column identified by 'dbColumn' into the requested nullable and datatype
   * configuration
   * or disabled identity state.
   * @param table the table containing the column to be changed
   * @param dbColumn the column to be changed
   * @param dataType The datatype for to the targeted column
   * @param nullable true to make the column nullable and remove the default value, false to make the column non-nullable
   *                 with default value, null to retain existing nullability.
   */
  abstract protected String [] createAlterColumnSql(AbstractTable table, DBColumn dbColumn, IDataType dataType, Boolean nullable);

  /**
   * Alter the column type to the supplied data type.
   * @param table the table containing the column to be changed
   * @param dbColumn the column to be changed
   * @param dataType the new datatype for the column
   * @return an array containing the SQL statements for making this change.
   */
  public String [] createAlterColumnTypeSql(AbstractTable table, DBColumn dbColumn, IDataType dataType) {
    // A null nullable keeps the existing nullability, so only the type changes.
    return createAlterColumnSql(table, dbColumn, dataType, null);
  }

  public abstract List<String> getAlterColumnTypeSQL(List<DBColumn> dbColumns);

  /**
   * Wraps the single name in a list so that subclasses only need to override the list form.
   */
  public String[] getDropStatisticsStatementsForDropOrAlterColumn(String tableName, String columnName) {
    List<String> l = new ArrayList<String>();
    l.add(columnName);
    return getDropStatisticsStatementsForDropOrAlterColumn(tableName, l);
  }

  /**
   * The default returns an empty array, meaning no statistics statements are issued before a
   * column drop or alter.
   */
  public String[] getDropStatisticsStatementsForDropOrAlterColumn(String tableName, List<String> columnName) {
    return new String[0];
  }

  public List<String> getAlterColumnCollationSql(AbstractTable table, DBColumn dbColumn, String newCollation) {
    throw new UnsupportedOperationException("Chaning a column collation is not support on this DB<S");
  }

  public String getDropTableSQL(String tableName) {
    return "drop table " + tableName;
  }

  /**
   * The tablespace clause follows the closing parenthesis. The default clause is empty, so the
   * tablespace is ignored unless a subclass overrides getTablespaceClause.
   */
  public String getCreateTableSQL(String table, String columns, String tablespace) {
    return "CREATE TABLE " + table + " (" + columns + ")" + getTablespaceClause(table, tablespace);
  }
  protected String getTablespaceClause(final String table, final String tablespace) {
    return "";
  }

  /**
   * When includeDefault is false, the default is replaced by null, which suppresses the DEFAULT
   * clause entirely.
   */
  public String getCreateColumnSQL(DBColumn dbColumn, boolean includeDefault, boolean includeNullability) {
    Object defaultValue = includeDefault ? dbColumn.getDefaultValue() : null;
    return getCreateColumnSQL(dbColumn, defaultValue, includeNullability);
  }


  /**
   * Converts default value into the appropriate SQL string.
   * @param dbColumn The DBColumn.
   * @param defaultValue The default value, or null for no default clause.
   *   @return the part of the create table that defines the given column.
   */
  public String getCreateColumnSQL(DBColumn dbColumn, Object defaultValue, boolean includeNullability) {
    return getCreateColumnSQL(dbColumn, defaultValue, includeNullability, false);
  }

  /**
   * The output matches getCreateColumnSQL except that the default literal comes from the DB
   * support's JDBC-type rendering instead of the datatype's toSqlLiteral.
   */
  public String getCreateColumnSQLUsingJdbcInitialValue(DBColumn dbColumn, Object defaultValue, boolean includeNullability) {
    return getCreateColumnSQL(dbColumn, defaultValue, includeNullability, true);
  }

  /**
   * Converts default value into the appropriate SQL string.
   *   @return the part of the create table that defines the given column.
   */
  private String getCreateColumnSQL(DBColumn dbColumn, Object defaultValue, boolean includeNullability, boolean useJdbcTypeForSQLString) {
    // create the default clause
    StringBuilder sb = new StringBuilder();
    // A null default produces no DEFAULT clause at all, so an explicit "DEFAULT NULL" cannot be
    // produced through this path.
    if (defaultValue != null) {
      sb.append(" DEFAULT ");
      if(useJdbcTypeForSQLString)
        sb.append(DatabaseDependencies.getDatabase().getDBSupport().getSQLStringValue(defaultValue, dbColumn.getDataType().asPersistentDataType().getJdbcType()));
      else
        sb.append(dbColumn.getDataType().asPersistentDataType().toSqlLiteral(defaultValue));
      sb.append(" ");
    }

    // create the null clause
    String nullString = includeNullability ? getColumnNullString(dbColumn) : "";
    return constructCreateColumnSQL(dbColumn, sb, nullString);
  }

  /**
   * The order is name, SQL type, default clause, null clause, then identity suffix. Example: a
   * not-null column ID with default 0 gives "ID <sql type> DEFAULT 0  NOT NULL" followed by
   * getIdentityString().
   */
  protected String constructCreateColumnSQL(final DBColumn dbColumn, final StringBuilder sb, final String nullString) {
    return dbColumn.getName() + ' ' +
        DatabaseDependencies.getDatabase().getDBSupport().getSQLType(dbColumn.getDataType()) +
        sb +
        nullString + (dbColumn.isIdentity() ? getIdentityString() : "");
  }

  /**
   * Appended last, after the null clause, and only for identity columns. The empty default adds
   * nothing.
   */
  public String getIdentityString() {
    return "";
  }

  /**
   * Returns 'NULL' for a column which is nullable; 'NOT NULL' otherwise
   */
  protected String getColumnNullString(DBColumn dbColumn) {
    // The leading space is needed because this is concatenated directly after the type or the
    // default clause.
    return dbColumn.isNullableInDatabase() ?
        " NULL" :
        " NOT NULL";
  }

  /**
   * The generic form names only the index. tableName is passed for platforms whose syntax needs
   * it.
   */
  public String getDropIndexSQL(String tableName, String indexName) {
    return "DROP INDEX " + indexName;
  }

  /**
   * Drops a specific index on a specific table.
   */
  public void dropIndex(String tableName, ColumnBasedIndexSchema dbIndexSchema) {
    // Runs the statement immediately instead of returning SQL for the caller to execute.
    String sql = getDropIndexSQL(tableName, dbIndexSchema.getName());
    DatabaseDependencies.getDatabase().update(sql);
  }

  public void createColumnBasedIndex(final AbstractTable table,
                                             DBColumnBasedIndex index,
                                             boolean createOnline) {
    // Spatial indexes take a platform-specific path and must have exactly one key column; only the
    // first key column is read.
    if (index.isSpatial()) {
      assert index.getKeyColumns().length == 1;

      String indexName = index.getName();
      DBKeyColumn keyColumnDef = index.getKeyColumns()[0]; // There's only one spatial column
      String columnName = keyColumnDef.getName();
      JdbcType jdbcType = keyColumnDef.getDbColumn().getDataType().asPersistentDataType().getJdbcType();
      createColumnBasedSpatialIndex(table, columnName, indexName, jdbcType);
    } else {
      // createOnline affects only regular indexes. The spatial branch never receives it.
      String createIndexSQL = getCreateColumnBasedRegularIndexSQL(table, index, createOnline);
      DatabaseDependencies.getDatabase().update(createIndexSQL);
    }
  }

  private String getCreateColumnBasedRegularIndexSQL(final AbstractTable table,
                                                     final DBColumnBasedIndex index,
                                                     boolean createOnline) {
    assert !index.isSpatial();

    // Copies key-column properties into parallel arrays, where position i in each array describes
    // the same column, as getCreateColumnBasedIndexSQL expects.
    DBKeyColumn[] keyColumns = index.getKeyColumns();
    String[] columnNames = new String[keyColumns.length];
    boolean[] columnSortAscending = new boolean[keyColumns.length];
    boolean[] columnNullableInDatabases = new boolean[keyColumns.length];
    for (int colCtr = 0; colCtr < columnNames.length; colCtr += 1) {
      columnNames[colCtr] = keyColumns[colCtr].getName();
      columnSortAscending[colCtr] = keyColumns[colCtr].isAscending();
      columnNullableInDatabases[colCtr] = keyColumns[colCtr].isNullableInDatabase();
    }
    // recreateIndex is always false on this path.
    return getCreateColumnBasedIndexSQL(table,
        table.getName(),
        index.isUnique(),
        index.getName(),
        columnNames,
        columnSortAscending,
        columnNullableInDatabases,
        false,
        createOnline);
  }

  /**
   * columnSortAscending and columnNullableInDatabases must be parallel to columnNames, with at
   * least as many entries.
   */
  public String getCreateColumnBasedIndexSQL(final AbstractTable abstractTable,
                                             final String tableName,
                                             final boolean unique,
                                             final String name,
                                             final String[] columnNames,
                                             final boolean[] columnSortAscending,
                                             final boolean[] columnNullableInDatabases,
                                             final boolean recreateIndex,
                                             final boolean createOnline) {
    StringBuilder sql = getCoreCreateColumnBasedIndexSQL(tableName, unique, name, columnNames, columnSortAscending);
    // Set only for a unique index on a single nullable column. Multi-column unique indexes never
    // set it, even when their columns are nullable.
    boolean uniqueWithNulls = unique && columnNames.length == 1 && columnNullableInDatabases[0];
    // Closes the column list that getCoreCreateColumnBasedIndexSQL leaves open. Example: a unique
    // index IX on T(A, B descending) starts "CREATE UNIQUE INDEX IX ON T (A, B DESC) ", followed
    // by the tablespace or partition clauses and then the platform options.
    sql.append(") ")
        .append(getIndexTablespaceAndPartitioningClauses(
            DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getDataspaceConfig().getIndexDataspace(abstractTable, columnNames, columnSortAscending),
            tableName,
            columnNames
        ))
        .append(getAdditionalCreateIndexDDLOptionsSQL(unique, uniqueWithNulls, tableName, name, columnNames, columnSortAscending, createOnline));
    return sql.toString();
  }

  protected String getIndexTablespaceAndPartitioningClauses(String indexTablespace, String tableName, String[] columnNames) {
    return "";
  }

  /**
   * The default of null means there is no statement to run.
   */
  public String getAlterIndexLoggingAndParallelStatement(DBColumnBasedIndex dbIndex, boolean updateSettings) {
    return null;
  }

  /**
   * Gets the first part of the SQL required to create an index
   */
  public StringBuilder getCoreCreateColumnBasedIndexSQL(final String tableName,
                                                        final boolean unique,
                                                        final String indexName,
                                                        final String[] columnNames,
                                                        final boolean[] columnSortAscending) {
    // The column list is left unclosed so that callers can append before the closing parenthesis.
    StringBuilder sql = new StringBuilder();

    sql.append("CREATE ");
    if (unique) {
      sql.append("UNIQUE ");
    }
    sql.append("INDEX ");
    sql.append(indexName);
    sql.append(" ON ").append(tableName).append(" (");
    for (int colCtr = 0; colCtr < columnNames.length; colCtr++) {
      if (colCtr > 0) {
        sql.append(", ");
      }
      sql.append(columnNames[colCtr]);
      // Ascending is the SQL default, so only DESC is ever written.
      if (!columnSortAscending[colCtr])
        sql.append(" DESC");
    }
    return sql;
  }

  // This version only supported on SQL Server
  public String getCreateColumnBasedIndexSQLWithTablespaceForSQLServer(final String tableName,
                                                                       final boolean unique,
                                                                       final boolean clustered,
                                                                       final String indexName,
                                                                       final String[] columnNames,
                                                                       final boolean[] columnSortAscending,
                                                                       final boolean[] columnNullableInDatabases,
                                                                       final String tablespace,
                                                                       final boolean recreateIndex) {
    // The base implementation always throws; only an override can return SQL.
    throw new DBException(PLDisplayKeys.Java_Database_DBException_MethodCallOnlyValidForSQLServer);
  }

  protected String getClusteredIndexKeyword() {
    return "";
  }

  public abstract void createColumnBasedSpatialIndex(AbstractTable table, String columnName, String indexName, JdbcType jdbcType);

  /**
   * Gets extra options which need to be added to the end of the DDL statement for creating an index.
   */
  @SuppressWarnings("UnusedDeclaration")
  public String getAdditionalCreateIndexDDLOptionsSQL(final boolean unique,
                                                      final boolean uniqueWithNulls,
                                                      final String tableName,
                                                      final String indexName,
                                                      final String[] columnNames,
                                                      final boolean[] columnSortAscending,
                                                      boolean createOnline) {return "";}

  /**
   * Only indexes reported as missing are created, so existing indexes are not recreated. Creation
   * is always offline here.
   */
  public void createAllIndices(AbstractDBTable dbTable) {
    List<DBColumnBasedIndex> dbIndexes = IndexUpgradeSupport.getAllMissingIndexes(dbTable);
    for (DBColumnBasedIndex index : dbIndexes) {
      createColumnBasedIndex(dbTable, index, false);
    }
  }

  public String[] getRenameColumnSQL(final String tableName, final String oldColumnName, final String newColumnName) {
    return new String[] {
        "ALTER TABLE " + tableName +
            " RENAME COLUMN " + oldColumnName +
            " TO " + newColumnName
    };
  }

  /**
   * Gets the DDL for creating java source, in a db specific fashion.
   * Throws an exception if the database does not support java in the Db
   */
  public String[] getCreateJavaSourceSQL(final String javaClassName, final String sourceCode) {
    throw new UnsupportedOperationException("Create Java source not supported for this database type");
  }

  /**
   * Gets the SQL to drop java source.
   * Throws an exception if the database does not support java in the Db
   */
  public String getDropJavaSourceSQL(final String javaClassName) {
    throw new UnsupportedOperationException("Drop Java source not supported for this database type");
  }

  /**
   * Gets the DDL for creating a function, in a db specific fashion.
   * Throws an exception if the database does not support java in the Db
   */
  public String getCreateFunctionSQL(final String functionName, final String typeAndParams) {
    throw new UnsupportedOperationException("Create function not supported for this database type");
  }

  /**
   * Gets the SQL to drop a function.
   * Throws an exception if the database does not support java in the Db
   */
  public String getDropFunctionSQL(final String functionName) {
    throw new UnsupportedOperationException("Drop function not supported for this database type");
  }

  /**
   * Returns DDL to create a sequence with given name, which should be of bigint type.
   */
  public String getCreateSequenceSQL(String tableName) {
    throw new UnsupportedOperationException("Unexpected call to getCreateSequenceSQL() for " + tableName);
  }

  public String getDropSequenceSQL(String tableName) {
    Assert.check("Unexpected call to getDropSequenceSQL() for " + tableName);
    return null;
  }

  public abstract String getRenameIndexSQL(final String tableName, final String oldIndexName, final String newIndexName);

  public String getDropForeignKeyByFKNameSQL(final String tableName, final String fkName) {
    return "ALTER TABLE " + tableName + " DROP CONSTRAINT " + fkName;
  }

  public abstract String[] getDropAllForeignKeysSQL(final String tableName);

  /**
   * Generate the statements for dropping foreign keys
   * that refer to the table given by its name.
   */
  public String[] getDropReferencingForeignKeysSQL(final String tableName) {
    // A table without a primary key cannot be referenced by foreign keys, so the catalog lookup is
    // skipped and an empty array is returned.
    if (! DatabaseDependencies.getDatabase().getDBCatalogSupport().primaryKeyExists(tableName)) {
      return new String[0];
    }
    // Get the list of foreign keys to drop
    List<String> sqls = new ArrayList<String>();
    // Each row is read as [constraint name, referencing table]. The DROP is issued against the
    // referencing table, not tableName.
    String[][] fkInfo = DatabaseDependencies.getDatabase().getDBCatalogSupport().getForeignKeyInfoFromPKTable(tableName);
    for (String[] fkRow : fkInfo) {
      String fkName = fkRow[0];
      String fkTable = fkRow[1];
      sqls.add(getDropForeignKeyByFKNameSQL(fkTable, fkName));
    }
    return sqls.toArray(new String[sqls.size()]);
  }

  @SuppressWarnings("UnusedDeclaration")
  public String[] getUpgradeConcludingDDL() {
    throw new IllegalStateException("No concluding DDL for this platform.");
  }

  /**
   * Returns SQL for cleaning up after a drop column upgrade.
   */
  public String getCleanDropColumnSQL(final String tableName) {
    // The default of null means no cleanup statement.
    return null;
  }

  /**
   * DB2 only
   *
   * Returns SQL for reorganizing and dropping the unused DB2 columns
   */
  @SuppressWarnings("UnusedDeclaration")
  public String getDropUnusedColumnsSQL(String tableName) { return ""; }

  /**
   * SQL Server only
   *
   * Removes the SQL Server 'default constraint' created for any column which has a default on it.
   * The default constraint has a generic name, so this method (run on SQL Server only) has to do a lookup
   * first, then perform the drop.
   */
  public void dropDefaultIfSQLServer(String tableName, String... nullableColumns) {
    // use for SQL Server only
  }

  public void disableForeignKeyConstraints(DBTable dbTable, LoaderParallelUpdate loaderParallelUpdate) {
  }

  public DBOperationResult enableForeignKeyConstraints(DBTable dbTable, LoaderParallelUpdate loaderParallelUpdate) {
    // The default does nothing and returns null.
    return null;
  }

  /**
   * Chooses an index whose leading column matches the FK's referencing column, ignoring case, and
   * prefers the fewest columns. Returns null if none match. Example: among (FK), (FK, X) and (X,
   * FK), (FK) is chosen.
   */
  protected DBColumnBasedIndex bestIndex4FKEnablingConstraint(AbstractDBTable table, DBForeignKey fk) {
    Integer minColsFound = 9999;
    DBColumnBasedIndex choice = null;

    // look for it
    for (DBColumnBasedIndex index : table.getColumnBasedIndexes()) {
      DBColumn[] columns = index.getDBColumns();
      // Only the leading column counts, so an index with the FK column in a later position is
      // never chosen. Every index must have at least one column.
      DBColumn column = columns[0];
      if (column.getName().equalsIgnoreCase(fk.getReferencingColumn().getName())) {
        // The strict comparison keeps the earlier index when column counts tie.
        if (columns.length < minColsFound) {
          minColsFound = columns.length;
          choice = index;
        }
      }
    }
    return choice;
  }
  
}
