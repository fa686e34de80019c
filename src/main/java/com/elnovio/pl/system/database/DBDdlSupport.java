package com.elnovio.pl.system.database;

import com.google.common.base.Preconditions;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.ColumnBasedIndexSchema;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBKeyColumn;
import com.elnovio.pl.system.database.datamodel.DBPrimaryKey;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.upgrade.IndexUpgradeSupport;
import com.elnovio.pl.system.database.support.H2DdlSupport;
import com.elnovio.pl.system.database.support.MicrosoftDdlSupport;
import com.elnovio.pl.system.database.support.OracleDdlSupport;
import com.elnovio.pl.system.database.support.PostgreSQLDdlSupport;

import gw.datatype.GWJdbcType;
import gw.datatype.IDataType;
import gw.pl.util.Assert;
import gw.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Supports generation of DDL statements needed to alter a database schema.
 */
public abstract class DBDdlSupport {
  /**
   * Any DBType without a case here ends in IllegalStateException, so a new database type needs its
   * own subclass and a case.
   */
  static DBDdlSupport createInstance(DBType dbType) {
    switch (dbType) {
      case SQL_SERVER:
        return new MicrosoftDdlSupport();
      case ORACLE:
        return new OracleDdlSupport();
      case H2:
        return new H2DdlSupport();
      case POSTGRESQL:
        return new PostgreSQLDdlSupport();
      default:
        throw new IllegalStateException("Unknown DBType: " + dbType);
    }
  }

  public abstract String getRenameTableSQL(String fromTableName, String toTableName);

  public String[] getCreateTableSQL(AbstractTable abstractTable, String overrideTableName, String columnDefinitions) {
    // The statement uses overrideTableName. abstractTable only feeds the dialect-specific trailing
    // clauses, which are empty by default.
    return new String[]{"CREATE TABLE " + overrideTableName + " (" + columnDefinitions + ")" + getAdditionalCreateTableClauses(abstractTable)};
  }

  /**
   * Returns a clause to add the given column to the table definition.
   */
  public String[] getAddColumnSQL(String tableName, String columnDefinition) {
    return new String[]{"ALTER TABLE " + tableName + " ADD " + columnDefinition};
  }

  /**
   * Returns a clause to add the given list of comma separated column definitions to the table.
   */
  public abstract String[] getAddColumnsSQL(String tableName, List<String> columnDefinitions);

  /**
   * Returns extra text clauses that are needed for a create table statement
   */
  protected String getAdditionalCreateTableClauses(AbstractTable abstractTable) {
    return "";
  }

  /**
   * Returns the partial SQL statement to drop this column.  The SQL may not be usable, depending
   * on db peculiarities.
   */
  protected String getDropColumnClause(String column) {
    // The leading space is needed because the clause is appended directly after the table name.
    return " DROP COLUMN " + column;
  }

  /**
   * Returns an SQL statement to drop this column.
   */
  public List<String> getDropColumnSQL(String tableName, String column) {
    return Collections.singletonList("ALTER TABLE " + tableName + getDropColumnClause(column));
  }

  public abstract List<String> getDropColumnsSQL(String tableName, List<String> columnNames);

  /**
   * Returns an alter statement to change the nullability of a column.
   */
  public abstract List<String> getAlterColumnNullabilitySQL(List<DBColumn> columns);

  /**
   * Returns an alter statement to change the nullability of a column.
   */
  public String[] createAlterColumnNullabilitySql(String tableName, DBColumn hubDBColumn, Boolean nullOk) {
    Preconditions.checkNotNull(hubDBColumn);
    return createAlterColumnNullabilitySql(tableName, hubDBColumn, hubDBColumn.getName(), nullOk);
  }

  /**
   * Returns an alter statement to change the nullability of a column.
   */
  public String[] createAlterColumnNullabilitySql(String tableName, DBColumn dbColumn, String columnName, Boolean nullOk) {
    // Passing a null type asks the dialect to change only the nullability.
    return createAlterColumnSql(tableName, dbColumn, columnName, null, nullOk);
  }

  public abstract String[] createAlterColumnSql(String tableName, DBColumn dbColumn, String columnName, IDataType newType, Boolean nullOk);

  /**
   * Returns an alterStmt statment to change the type of a column.  Returns null if the change
   * is not supported on this db.  (The caller will have to rename the source column and create a new column.)
   */
  public String[] createAlterColumnTypeSql(AbstractTable table, DBColumn column, IDataType newType) {
    // Passing a null nullOk asks the dialect to change only the type and leave nullability as it
    // is.
    return createAlterColumnSql(table.getName(), column, column.getName(), newType, null);
  }

  public abstract List<String> getAlterColumnTypeSQL(List<DBColumn> columns);

  /**
   * Returns statements to drop statistics that would prevent dropping or altering the given column.
   */
  public String[] getDropStatisticsStatementsForDropOrAlterColumn(String tableName, String columnName) {
    // The column is wrapped in a list so a subclass only has to override the list version to cover
    // both forms.
    List<String> columnNames = new ArrayList<>();
    columnNames.add(columnName);
    return getDropStatisticsStatementsForDropOrAlterColumn(tableName, columnNames);
  }

  /**
   * Returns statements to drop statistics that would prevent dropping or altering the given columns.
   * None are needed by default.
   */
  public String[] getDropStatisticsStatementsForDropOrAlterColumn(String tableName, List<String> columnNames) {
    return new String[0];
  }

  /**
   * Returns an alterStmt statment to change the collation of a column.  Throws UnsupportedOperationException if the change
   * is not supported on this db.  (The caller will have to rename the source column and create a new column.)
   */
  public List<String> getAlterColumnCollationSql(AbstractTable table, DBColumn column, String newCollation){
    throw new UnsupportedOperationException("Changing a column collation is not support on this DBMS");
  }
  
  public String getDropTableSQL(String tableName) {
    return "drop table " + tableName;
  }

  public String getCreateTableSQL(String tableName, String fields, String indexTablespace) {
    return "CREATE TABLE " + tableName + " (" + fields + ")" + getTablespaceClause();
  }

  protected String getTablespaceClause() {
    return "";
  }

  /**
   * Generates a column creation ddl.
   *
   * @param column                 The column to create
   * @param generateDefaultClause  If true, the returned SQL will contain the default value clause
   * @param includeNullability     If true, the returned SQL will contain a nullability clause
   * @return The clause needed to create the new column
   */
  public String getCreateColumnSQL(DBColumn column, boolean generateDefaultClause, boolean includeNullability) {
    // With generateDefaultClause false, no DEFAULT clause is produced at all.
    Object defaultValue = generateDefaultClause ? column.getDefaultValue() : null;
    return getCreateColumnSQL(column, defaultValue, includeNullability);
  }

  /**
   * Generates a column creation ddl.
   *
   * @param column                 The column to create
   * @param defaultValue           Value to fill the new column or null not to
   * @param includeNullability     If true, the returned SQL will contain a nullability clause
   * @return The clause needed to create the new column
   */
  public String getCreateColumnSQL(DBColumn column, Object defaultValue, boolean includeNullability) {
    return getCreateColumnSQL(column, defaultValue, includeNullability, false);
  }

  /**
   * Generates a column creation ddl.
   *
   * @param column                 The column to create
   * @param jdbcInitialValue       Value to fill the new column in SQL statement column with no other then jdbc conversation
   * @param includeNullability     If true, the returned SQL will contain a nullability clause
   * @return The clause needed to create the new column
   */
  public String getCreateColumnSQLUsingJdbcInitialValue(DBColumn column, Object jdbcInitialValue, boolean includeNullability ) {
    return getCreateColumnSQL(column, jdbcInitialValue, includeNullability, true);
  }

  /** Private method to get common code between getCreateColumnSQL
   * and getCreateColumnSQLUsingJdbcInitialValue */
  private String getCreateColumnSQL(DBColumn column, Object initialValue, boolean includeNullability, boolean isJdbcValue) {
    StringBuilder defaultClause = new StringBuilder();
    // A null value means the column gets no DEFAULT clause, and an empty builder is passed on.
    if (initialValue != null) {
      defaultClause.append(" DEFAULT ");

      // A JDBC value is rendered from the column's JDBC type alone, while a regular value goes
      // through the data type's own literal conversion. The value must match the chosen path.
      if (isJdbcValue) {
        defaultClause.append(
          DatabaseDependencies.getDatabase().getDBSupport().getSQLStringValue(initialValue, // jdbc suitable types only!!!
                                                                              column.getDataType().asPersistentDataType().getJdbcType()));
      }
      else {
        defaultClause.append(column.getDataType().asPersistentDataType().toSqlLiteral(initialValue));
      }
      // The clause is padded on both sides, for example " DEFAULT 0 ", so subclasses can splice it
      // between other parts without adding spaces.
      defaultClause.append(" ");
    }
    // With includeNullability false, no NULL or NOT NULL is emitted and the database default
    // applies.
    String columnNullString = includeNullability ? getColumnNullString(column) : "";
    return constructCreateColumnSQL(column, defaultClause, columnNullString);
  }

  protected abstract String constructCreateColumnSQL(DBColumn column, StringBuilder defaultClause, String columnNullString);

  /**
   * Returns the clause to tag a column nullable or not nullable.
   *
   * @param column The column from which to create this string
   * @return The nullable string based on the current nullability.
   */
  protected String getColumnNullString(DBColumn column) {
    // The leading space is needed because the string is concatenated straight after the preceding
    // column text.
    return column.isNullableInDatabase() ? " NULL" : " NOT NULL";
  }

  /**
   * Generates a drop index DDL.
   *
   * @param tableName The table that the index belongs to
   * @param indexName The name of the index to drop
   * @return The clause needed to drop the index
   */
  public List<String> getDropIndexSQL(String tableName, String indexName) {
    // The base form ignores tableName. Dialects that need the table named in the statement
    // override this.
    return Collections.singletonList("DROP INDEX " + indexName);
  }

  /**
   * Drop an index.
   *
   * @param tableName The table that the index belongs to
   * @param index     The index to drop
   */
  public void dropIndex(String tableName, ColumnBasedIndexSchema index) {
    // This runs the statements immediately through the database accessor instead of returning
    // them.
    List<String> sqls = getDropIndexSQL(tableName, index.getName());
    DatabaseDependencies.getDatabaseAccessor().update(sqls);
  }

  /**
   * Generates a statements to index a column
   *
   * @param table                 The table that we need to create the index on
   * @param indexDefinition The DBIndex to be created
   */
  public void createColumnBasedIndex(AbstractTable table, DBColumnBasedIndex indexDefinition, boolean createOnline) {
    if (indexDefinition.isSpatial()) {
      // A spatial index must cover exactly one column, and the assert only fires with assertions
      // enabled. The spatial path does not use createOnline or the unique flag.
      assert indexDefinition.getKeyColumns().length == 1;
      String indexName = indexDefinition.getName();
      DBKeyColumn keyColumn = indexDefinition.getKeyColumns()[0];
      String columnName = keyColumn.getName();
      GWJdbcType jdbcType = keyColumn.getDbColumn().getDataType().asPersistentDataType().getJdbcType();

      createColumnBasedSpatialIndex(table, columnName, indexName, jdbcType);
    }
    else {
      DatabaseDependencies.getDatabaseAccessor().update(
          getCreateColumnBasedRegularIndexSQL(table, indexDefinition, createOnline)
      );
    }
  }

  private String getCreateColumnBasedRegularIndexSQL(AbstractTable table, DBColumnBasedIndex indexDefinition,
                                                     boolean createOnline) {
    assert !indexDefinition.isSpatial();

    DBKeyColumn[] keyColumns = indexDefinition.getKeyColumns();

    String[] columnNames = new String[keyColumns.length];
    boolean[] columnSortAscending = new boolean[keyColumns.length];
    boolean[] columnNullableInDatabases = new boolean[keyColumns.length];
    // The three arrays are parallel: entry i of each describes key column i, in index key order.
    for (int colCtr = 0; colCtr < columnNames.length; colCtr++) {
      columnNames[colCtr] = keyColumns[colCtr].getName();
      columnSortAscending[colCtr] = keyColumns[colCtr].isAscending();
      columnNullableInDatabases[colCtr] = keyColumns[colCtr].isNullableInDatabase();
    }

    return getCreateColumnBasedIndexSQL(
        table, table.getName(), indexDefinition.isUnique(), indexDefinition.getName(), columnNames, columnSortAscending,
        columnNullableInDatabases, false, createOnline);
  }

  /**
   * Creates a create index statement
   *
   * @param abstractTable the table that we need to create the index on
   * @param unique        If the index is unique or not
   * @param indexName     The name of the index
   * @param columnNames   The columns to include in the index definition. This can
   *                      be a comma separated list of columns
   */
  public String getCreateColumnBasedIndexSQL(
      AbstractTable abstractTable, String tableName, boolean unique, String indexName, String[] columnNames,
      boolean[] columnSortAscending, boolean[] columnNullableInDatabases, boolean recreateIndex, boolean createOnline) {
    // columnNames, columnSortAscending and columnNullableInDatabases are read by position, so they
    // must be in the same order and at least as long as columnNames.
    StringBuilder sql = getCoreCreateColumnBasedIndexSQL(tableName, unique, indexName, columnNames, columnSortAscending);

    // indexes for unique columns with nullable field can NOT be clustered.
    boolean uniqueWithNulls = unique && columnNames.length == 1 && columnNullableInDatabases[0];

    // The core builder leaves the column list open, and this closes it before the tablespace and
    // option clauses. For example: "CREATE UNIQUE INDEX ix ON t (a, b DESC) ".
    sql.append(") ")
        .append(getIndexTablespaceAndPartitioningClauses(
            DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getDataspaceConfig()
                .getIndexDataspace(abstractTable, columnNames, columnSortAscending),
            tableName, columnNames))
        .append(getAdditionalCreateIndexDDLOptionsSQL(
            unique, uniqueWithNulls, tableName, indexName, columnNames, columnSortAscending, createOnline));

    return sql.toString();
  }

  protected String getIndexTablespaceAndPartitioningClauses(
      String indexTablespace, String tableName, String[] columnNames) {
    // no tablespace or partitioning clauses by default
    return "";
  }

  /**
   * Return an alterStmt index statement to set the logging for a DBIndex.
   *
   * @param index         The index to set (can be null)
   * @param logging       If logging is true, we'll generate the ddl to turn on logging. If false, we'll turn it off.
   * @return The DDL for the turning on/off logging, or null if not supported
   */
  public String getAlterIndexLoggingAndParallelStatement(DBColumnBasedIndex index, boolean logging) {
    return null;
  }

  public String getAlterIndexLoggingAndParallelStatement(DBPrimaryKey pk, boolean logging) {
    return null;
  }


  /**
   * Returns the builder with the column list still open (no closing parenthesis) so callers can
   * append more before closing it.
   */
  public StringBuilder getCoreCreateColumnBasedIndexSQL(String tableName,
                                                        boolean unique,
                                                        String indexName,
                                                        String[] columnNames,
                                                        boolean[] columnSortAscending) {
    StringBuilder sql = new StringBuilder();
    sql.append("CREATE ");
    if (unique) {
      sql.append("UNIQUE ");
    }

    sql.append("INDEX ");
    sql.append(indexName);

    sql.append(" ON ").append(tableName).append(" (");

    for (int i = 0; i < columnNames.length; i++) {
      if (i > 0) {
        sql.append(", ");
      }
      sql.append(columnNames[i]);
      // Ascending is the SQL default, so only descending columns get a keyword.
      if (!columnSortAscending[i]) {
        sql.append(" DESC");
      }
    }
    return sql;
  }

  protected String getClusteredIndexKeyword() {
    return "";
  }

  /**
   * Generates a create spatial index statement
   *
   * @param abstractTable  the table that we need to create the index on
   * @param columnName    the single column on which to create an index
   * @param indexName     The name of the index
   * @param jdbcType      The JDBC type for the geometry column (determines how to store the bounding box in the index)
   */
  public abstract void createColumnBasedSpatialIndex(AbstractTable abstractTable, String columnName, String indexName, GWJdbcType jdbcType);

  public String getAdditionalCreateIndexDDLOptionsSQL(boolean unique,
                                                      boolean uniqueWithNulls,
                                                      String tableName,
                                                      String indexName,
                                                      String[] keyColumns,
                                                      boolean[] columnSortAscending,
                                                      boolean createOnline) {
    return "";
  }

  /**
   * Creates all the indexes that are missing on the table
   */
  public void createAllIndices(AbstractDBTable table) {
    // Only the indexes reported missing are created, each as its own offline statement. If a later
    // one fails, the earlier ones stay created.
    List<DBColumnBasedIndex> indices = IndexUpgradeSupport.getAllMissingIndexes(table);

    for (DBColumnBasedIndex index : indices) {
      createColumnBasedIndex(table, index, false);
    }
  }

  /**
   * Returns the an alter statement that will rename the column.
   */
  public String[] getRenameColumnSQL(String tableName, String oldColumnName, String newColumnName) {
    return new String[]{"ALTER TABLE " + tableName + " RENAME COLUMN " + oldColumnName + " TO " + newColumnName};
  }

  public String[] getCreateJavaSourceSQL(String name, String source) {
    throw new UnsupportedOperationException("Create Java source not supported for this database type");
  }

  public String getDropJavaSourceSQL(String name) {
    throw new UnsupportedOperationException("Drop Java source not supported for this database type");
  }

  public String getCreateFunctionSQL(String name, String definition) {
    throw new UnsupportedOperationException("Create function not supported for this database type");
  }

  public String getCreateOperatorSQL(String name, String definition) {
    throw new UnsupportedOperationException("Create function not supported for this database type");
  }

  public String getDropFunctionSQL(String name) {
    throw new UnsupportedOperationException("Drop function not supported for this database type");
  }

  public String getDropOperatorSQL(String name) {
    throw new UnsupportedOperationException("Drop operator not supported for this database type");
  }

  public String getCreateSequenceSQL(final String sequenceName) {
    throw new UnsupportedOperationException("Unexpected call to getCreateSequenceSQL() for " + sequenceName);
  }

  public String getDropSequenceSQL(final String sequenceName) {
    Assert.check("Unexpected call to getDropSequenceSQL() for " + sequenceName);
    return null;
  }

  public abstract String getRenameIndexSQL(String indexName, String oldName, String newName);

  /**
   * Returns a sql statement to drop the foreign key with the given name on the given table name.
   */
  public String getDropForeignKeyByFKNameSQL(String fkTableName, String fkName) {
    // fkName must be the constraint's actual name on fkTableName, as read from the catalog by
    // getDropReferencingForeignKeysSQL.
    return "ALTER TABLE " + fkTableName + " DROP CONSTRAINT " + fkName;
  }

  /**
   * Creates SQL statements to drop all foreign keys of the specified table.
   *
   * @param tableName the table for which to drop FKs
   */
  public abstract String[] getDropAllForeignKeysSQL(String tableName);

  /**
   * Returns drop sql for all fks that reference the given table name (via a FK to this table's pk).
   */
  public String[] getDropReferencingForeignKeysSQL(String refersToTableName) {
    if (!DatabaseDependencies.getDatabase().getDBCatalogSupport().primaryKeyExists(refersToTableName)) {
      // this table doesn't have a primary key, so no one has foreign keys to it.
      return new String[0];
    }
    List<String> sqls = new ArrayList<>();
    // Each pair holds the foreign key name first and the referencing table second.
    List<Pair<String, String>> fkInfo = DatabaseDependencies.getDatabase().getDBCatalogSupport().getForeignKeyInfoFromPKTable(refersToTableName);
    for (Pair<String, String> fkRow : fkInfo) {
      String fkName = fkRow.getFirst();
      String fkTable = fkRow.getSecond();
      sqls.add(getDropForeignKeyByFKNameSQL(fkTable, fkName));
    }

    // The result is an empty array, never null, when no foreign key references the table.
    return sqls.toArray(new String[sqls.size()]);
  }

  /**
   * Returns a statement that needs to be executed at the end of the full upgrade.
   * 
   */
  public String[] getUpgradeConcludingDDL() {
    // Only dialects that have a concluding step override this. On other platforms the call fails,
    // so callers must not make it there.
    throw new IllegalStateException("No concluding DDL for this platform.");
  }
  
  /**
   * Returns a statement to clean up dropped columns, or null if none is needed.
   * 
   */
  public String getCleanDropColumnSQL() {
    // Null, not an empty string, signals that no statement is needed. Compare
    // getDropUnusedColumnsSQL, which returns "" instead.
    return null;
  }

  /**
   * Returns a statement to drop the columns of the given table that are no longer used.
   *
   * @param tableName The name of the table
   */
  public String getDropUnusedColumnsSQL(String tableName) {
    // Returns an empty string rather than null when there is nothing to drop, so callers must test
    // for empty.
    return "";
  }

  /**
   * In SQL Server, when a column is created with a default, a default constraint is added to the table.
   * Notice that this only occurs when the default is added during the create (via 'add' or 'create table')!
   * <p/>
   * ALTER TABLE [cc_activity]
   * ADD CONSTRAINT [DF__cc_activi__share__135C314D]  DEFAULT ((0)) FOR [share]
   * <p/>
   * If this default constraint is not dropped before the column is dropped or renamed, later
   * statements on the table may fail. Hence we must drop the default. Does nothing on other databases.
   *
   * @param tableName   name of the table on which we are dropping columns
   * @param columnNames names of columns that are being dropped from the table
   */
  public void dropDefaultIfSQLServer(final String tableName, final String... columnNames) {
  }

  public String getAlterTableDegreeSQL(String tableName, int parallel) {
    return "";
  }

  /**
   * The query that disables FK constraints
   */
  public List<String> disableFKConstraintsSQL(DBTable table) {
    // Returns null by default, so callers must check before executing the list.
    return null;
  }

  /**
   * The query that enables FK constraints
   */
  public List<String> enableFKConstraintsSQL(DBTable table) {
    // Returns null by default, just as disableFKConstraintsSQL does, so the two must be checked
    // together.
    return null;
  }

  public String getSetDeferValidateAllConstraintsSQL() {
    throw new IllegalStateException("Not supported for this DBType");
  }

  public String getSetValidateImmediateAllConstraintsSQL() {
    throw new IllegalStateException("Not supported for this DBType");
  }
}
