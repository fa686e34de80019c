/*
 * Builds SQL Server DDL for schema changes: table and column creation, renames, drops, type,
 * nullability and collation changes, ordinary and spatial indexes, functions and foreign keys.
 * Most methods only concatenate T-SQL strings and return them. Some first query the live catalog
 * through the database accessor (sys.stats, sp_fkeys, sys.default_constraints, column schema) so
 * that generated statements preserve current collation and nullability or drop dependent objects.
 * Two methods run their SQL immediately. Placement and options come from the upgrader
 * configuration: dataspaces, per-table partition schemes, filters and compression. Index creation
 * chains the core CREATE INDEX text, an optional WITH block and a closing ON clause, in that
 * order.
 */
package com.elnovio.pl.system.database.support;

import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.DBDdlSupport;
import com.elnovio.pl.system.database.DBLinguisticSearchSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.config.DataspaceConfig;
import com.elnovio.pl.system.database.config.MssqlDdlSettings;
import com.elnovio.pl.system.database.config.MssqlPartitionSchemeSettings;
import com.elnovio.pl.system.database.config.UpgraderConfiguration;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.PreparedSelectByADTValuePairListHandler;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.directaccess.DictionaryQueryBuilder;
import com.elnovio.pl.system.database.directaccess.DictionaryQueryRow;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.config.database.MssqlCompressionType;

import gw.datatype.GWJdbcType;
import gw.datatype.IDataType;
import gw.pl.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * SQL Server implementation of the DDL hooks in DBDdlSupport; it holds no fields, so every call
 * reads configuration and catalog state afresh.
 */
public class MicrosoftDdlSupport extends DBDdlSupport {
  @Override
  public String getRenameTableSQL(String oldTableName, String newTableName) {
    // sp_rename with N'' literals passes both names as Unicode strings, e.g. ("A","B") gives
    // sp_rename N'A', N'B'.
    return "sp_rename N'" + oldTableName + "', N'" + newTableName + "'";
  }

  @Override
  public String[] getAddColumnsSQL(String tableName, List<String> columnDefinitions) {
    // All definitions go into one ALTER TABLE ... ADD joined by commas, e.g. ["X int","Y int"] on
    // T gives ALTER TABLE T ADD X int, Y int.
    return new String[] {
      "ALTER TABLE " + tableName + " ADD " + StringUtil.join(", ",  columnDefinitions)
    };
  }

  @Override
  protected String getAdditionalCreateTableClauses(AbstractTable abstractTable) {
    // Returns the text appended after the CREATE TABLE column list: an optional ON dataspace, an
    // optional TEXTIMAGE_ON, then an optional compression clause; with nothing configured it is
    // the empty string.
    StringBuilder sql = new StringBuilder("");

    UpgraderConfiguration upgraderConfiguration = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration();
    DataspaceConfig dataspaceConfig = upgraderConfiguration.getDataspaceConfig();
    if(dataspaceConfig.isUsingDataspaces()) {
      String ts = dataspaceConfig.getTableDataspace(abstractTable);
      sql.append(" ON ").append(ts);

      // SQL Server Only: Handle text fields specifically, indicate partition or separate location if configured
      if(!abstractTable.getLobColumnNames().isEmpty() || !abstractTable.getSpatialColumnNames().isEmpty()) {
        String partitionScheme = null;
        MssqlDdlSettings mssqlDdlSettings = upgraderConfiguration.getMssqlDdlSettings();
        if(mssqlDdlSettings != null) {
          MssqlPartitionSchemeSettings.MssqlTablePartitionSchemeConfig tablePartitionSchemeConfig = mssqlDdlSettings.getMssqlPartitionSchemeSettings().getTablePartitionSchemeConfig(abstractTable.getName());
          if(tablePartitionSchemeConfig != null) {
            partitionScheme = tablePartitionSchemeConfig.getPartitionScheme();
          }
        }

        // A table with a configured partition scheme gets no TEXTIMAGE_ON; otherwise LOB data goes
        // to the table's LOB dataspace, falling back to the table dataspace, e.g. table dataspace
        // D1, one LOB column and no LOB dataspace gives " ON D1 TEXTIMAGE_ON D1".
        if(partitionScheme == null) {
          String lobsTS = dataspaceConfig.getLobDataspace(abstractTable.getName());
          sql.append(" TEXTIMAGE_ON ").append(lobsTS != null ? lobsTS : ts);
        }
      }
    }


    // Compression is applied whether or not dataspaces are in use.
    MssqlCompressionType compType = upgraderConfiguration.getMssqlDdlSettings().getTableCompression(abstractTable.getName());
    if(!compType.isNONE()) {
      sql.append(" WITH (DATA_COMPRESSION = ").append(compType).append(" ) ");
    }

    return sql.toString();
  }

  @Override
  public List<String> getDropColumnsSQL(String tableName, List<String> columnNames) {
    // A single column is delegated to the inherited single-column form; several columns share one
    // statement, e.g. [A, B] gives ALTER TABLE T DROP COLUMN A, B.
    if (columnNames.size() == 1) {
      return getDropColumnSQL(tableName,columnNames.get(0));
    } else {
      String sql = "ALTER TABLE " + tableName + " DROP COLUMN " + StringUtil.join(", ", columnNames);
      return Collections.singletonList(sql);
    }
  }

  @Override
  public List<String> getAlterColumnNullabilitySQL(List<DBColumn> dbColumns) {
    List<String> sqlStmtList = new ArrayList<>();
    for (DBColumn dbColumn : dbColumns) {
      // Every statement names the first column's table, so all columns in the list are treated as
      // belonging to it; an empty list yields an empty result without calling get(0).
      sqlStmtList.addAll(Arrays.asList(createAlterColumnNullabilitySql(dbColumns.get(0).getTable().getName(), dbColumn, dbColumn.isNullableInDatabase())));
    }
    return sqlStmtList;
  }

  /*
   * Single-column version: drops the column's user-created statistics, then alters its type and nullability.
   */
  @Override
  public String[] createAlterColumnSql(String tableName, DBColumn dbColumn, String columnName, IDataType columnType, Boolean nullOk) {
    // At least one of the new type or the new nullability must be supplied.
    assert columnType != null || nullOk != null;
    List<String> sqlStmtList = new ArrayList<>();
    sqlStmtList.addAll(Arrays.asList(getDropStatisticsStatementsForDropOrAlterColumn(tableName, columnName)));

    // If this is a null record, we simply want to alter the nullability of this column
    // Otherwise, it's a straight change from the specified column type
    columnType = columnType == null ? dbColumn.getDataType() : columnType;

    // Ensure we have a non-null boolean specifying the nullability.  This will equate to true if the value is nullable in the database
    nullOk = (nullOk == null) ? DatabaseDependencies.getDatabase().getDBCatalogSupport().getColumnSchema(tableName, columnName).isNullable() : nullOk;

    String generatedSql;
    String collateClause = "";
    // For character columns, or when no column model is given, the current collation is read from
    // the catalog and restated so ALTER COLUMN keeps it instead of taking the database default
    // collation.
    if (dbColumn == null || dbColumn.getDataType().asPersistentDataType().isCharacterBased()) {
      assert dbColumn != null || InitTab.isRunningTests() || DatabaseDependencies.getDatabase().isUpgrading();
      // Ensure any defined collate clause is preserved
      String currentCollation = DatabaseDependencies.getDatabase().getDBCatalogSupport().getColumnSchema(tableName, columnName).getCollation();
      collateClause = " COLLATE " + currentCollation;
    }
    // The nullability is always written out, e.g. nullOk false with collation K ends the statement
    // with " COLLATE K NOT NULL", and nullOk true ends it with " NULL".
    generatedSql =
        "ALTER TABLE " + tableName + " ALTER COLUMN " + columnName + " " +
            DatabaseDependencies.getDatabase().getDBSupport().getSQLType(columnType) +
            collateClause + (!nullOk ? " NOT" : "") + " NULL";
    sqlStmtList.add(generatedSql);

    return sqlStmtList.toArray(new String[sqlStmtList.size()]);
  }

  @Override
  public List<String> getAlterColumnTypeSQL(List<DBColumn> dbColumns) {
    List<String> sqlStmtList = new ArrayList<>();
    for (DBColumn dbColumn : dbColumns) {
      // Passes the first column's table for every column, as the nullability variant does.
      sqlStmtList.addAll(Arrays.asList(createAlterColumnTypeSql(dbColumns.get(0).getTable(), dbColumn, dbColumn.getDataType())));
    }
    return sqlStmtList;
  }

  @Override
  public String[] getDropStatisticsStatementsForDropOrAlterColumn(String tableName, List<String> columnNames) {
    StringBuilder sb = new StringBuilder();

    // Selects the names of user-created statistics on the table (bound as a parameter) that cover
    // any of the given columns.
    sb.append("SELECT s.name ").append("FROM sys.tables t, sys.stats s ").append(
        "WHERE t.name = ? AND ").append("t.object_id = s.object_id AND ").append(
        "s.user_created = 1 AND ").append("EXISTS ").append("(SELECT * FROM sys.columns c, sys.stats_columns k ").append(
        " WHERE (");

    // Column names are inlined as literals joined by OR, e.g. [A, B] gives (c.name = 'A' OR c.name
    // = 'B').
    for( int ctr = 0; ctr < columnNames.size(); ctr++ )  {
      if( ctr > 0 ) {
        sb.append(" OR ");
      }

      final String columnName = columnNames.get(ctr);
      sb.append("c.name = '").append(columnName).append("'");
    }

    sb.append(") ").append("AND k.stats_id = s.stats_id ").append("AND s.object_id = k.object_id ").append(
        "AND k.column_id = c.column_id ").append(
        "AND k.object_id = c.object_id) ");
    GWJdbcType[] classes = new GWJdbcType[] {GWJdbcType.VARCHAR};
    // Each row carries one VARCHAR value, the statistics name; the table name is bound as
    // varchar(128).
    List<Object[]> statsList = DatabaseDependencies.getDatabaseAccessor().read(
        classes,
        new PreparedSelectByADTValuePairListHandler(sb.toString(), Arrays.asList(new ADTValuePair[] {
            new ADTValuePair (PLDataTypes.varchar(128), tableName)}),
            10
        )
    );
    // One DROP STATISTICS per found statistic, e.g. statistic S on table T gives DROP STATISTICS
    // T.S; no matches give an empty array.
    String[] sqls = new String[statsList.size()];
    for( int ctr = 0; ctr < statsList.size(); ctr++ ) {
      Object[] row = statsList.get(ctr);
      String statsName = (String) row[0];
      sqls[ctr] = "DROP STATISTICS " + tableName + "." + statsName;
    }
    return sqls;
  }

  @Override
  public List<String> getAlterColumnCollationSql(com.elnovio.pl.system.database.datamodel.AbstractTable table, DBColumn dbColumn, String newCollation) {
    // Only character-based columns can take a collation.
    assert (dbColumn.getDataType().asPersistentDataType().isCharacterBased());
    List<String> sqlStmtList = new ArrayList<>();
    sqlStmtList.addAll(Arrays.asList(getDropStatisticsStatementsForDropOrAlterColumn(table.getName(), dbColumn.getName())));
    // Type comes from the column model and nullability from the live catalog, so only the
    // collation changes; statistics on the column are dropped first.
    String sql =
        "ALTER TABLE " + table.getName() +
            " ALTER COLUMN " + dbColumn.getName() + " " +
            DatabaseDependencies.getDatabase().getDBSupport().getSQLType(dbColumn.getDataType()) + " COLLATE " +
            newCollation + (!DatabaseDependencies.getDatabase().getDBCatalogSupport().getColumnSchema(table.getName(), dbColumn.getName()).isNullable() ? " NOT" : "") + " NULL";
    sqlStmtList.add(sql);
    return sqlStmtList;
  }

  @Override
  protected String constructCreateColumnSQL(DBColumn dbColumn, StringBuilder defaultClause, String columnNullString) {
    String collateClause = "";
    // Source columns that need a linguistic transform are created with the linguistic search
    // collation.
    if (dbColumn instanceof SourceColumn && ((SourceColumn) dbColumn).requiresLinguisticTransform()){
      final DBLinguisticSearchSupport dbLinguisticSearchSupport = DatabaseDependencies.getCollationNameMapping().getDBLinguisticSearchSupport();
      collateClause =  " COLLATE " + dbLinguisticSearchSupport.getLinguisticSearchCollation().getLinguisticSearchCollationName();
    }

    // Pieces join in this order: name, SQL type, collation, null string, default, IDENTITY; the
    // null string and default supply their own spacing.
    return
        dbColumn.getName() + ' ' +
            DatabaseDependencies.getDatabase().getDBSupport().getSQLType(dbColumn.getDataType()) +
            collateClause +
            columnNullString + defaultClause + (dbColumn.isIdentity() ? getIdentityString(): "") ;
  }

  private String getIdentityString() {
    return " IDENTITY ";
  }

  @Override
  protected String getColumnNullString(DBColumn dbColumn) {
    // Identity columns are forced NOT NULL whatever the superclass would return.
    if (dbColumn.isIdentity()) {
      return " NOT NULL ";
    } else {
      return super.getColumnNullString(dbColumn);
    }
  }

  @Override
  public List<String> getDropIndexSQL(String tableName, String indexName) {
    return Collections.singletonList("DROP INDEX " + indexName + " ON " + tableName);
  }

  @Override
  public void createColumnBasedSpatialIndex(AbstractTable abstractTable, String columnName, String indexName, GWJdbcType jdbcType) {
    // Runs the statement at once instead of returning it.
    String sql =  "CREATE SPATIAL INDEX " + indexName + " ON " + abstractTable.getName() + " ("+columnName+")";
    // Points get a GEOGRAPHY_GRID with HIGH density at all four levels; polygons keep the server
    // defaults; any other type throws.
    if (jdbcType == GWJdbcType.SPATIAL_POINT) {
      sql += " USING GEOGRAPHY_GRID WITH (GRIDS = (HIGH, HIGH, HIGH, HIGH))";
    } else if (jdbcType != GWJdbcType.SPATIAL_POLYGON) {
      throw new IllegalStateException("Unknown spatial GWJdbcType: " + jdbcType);
    }
    // The dataspace lookup is keyed on the single column sorted ascending.
    boolean[] columnSortAscending = new boolean[]{true};
    String indexTablespace = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getDataspaceConfig().getIndexDataspace(abstractTable, new String[]{columnName}, columnSortAscending);
    sql += getIndexTablespaceAndPartitioningClauses(indexTablespace, abstractTable.getName(), new String[]{columnName});
    DatabaseDependencies.getDatabaseAccessor().update(sql);
  }

  @Override
  public String getCreateColumnBasedIndexSQL(AbstractTable abstractTable, String tableName, boolean unique, String indexName, String[] columnNames, boolean[] columnSortAscending, boolean[] columnNullableInDatabases, boolean recreateIndex, boolean createOnline){
    UpgraderConfiguration upgraderConfiguration = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration();

    // Partition scheme and filter are looked up per table, column list and sort order.
    String partitionScheme = upgraderConfiguration.getMssqlDdlSettings().getIndexPartitionScheme(tableName, columnNames, columnSortAscending);
    String filterWhere = upgraderConfiguration.getMssqlDdlSettings().getIndexFilter(tableName, columnNames, columnSortAscending);
    filterWhere = possiblyOverrideFilterWhere(filterWhere, unique, columnNames, columnNullableInDatabases);

    boolean clustered = false;

    // If a partition scheme was provided, it is assumed that this index should be clustered
    if(partitionScheme != null) {
      // Any partition scheme makes the index clustered.
      clustered = true;
    }

    StringBuilder sql = getCoreCreateColumnBasesIndexSQLForSQLServer(tableName, unique,
        clustered, indexName, columnNames, columnSortAscending, filterWhere);


    sql.append(getWithOptionsSQL(tableName, columnNames, columnSortAscending, recreateIndex, createOnline));

    DataspaceConfig dataspaceConfig = upgraderConfiguration.getDataspaceConfig();
    String indexDataspace = dataspaceConfig.getIndexDataspace(abstractTable, columnNames, columnSortAscending);
    if(partitionScheme != null) {
      // A partition scheme replaces the dataspace and partitions on the first key column, e.g.
      // scheme P on (A, B) gives " ON P(A)".
      indexDataspace = partitionScheme + "(" + columnNames[0] + ")";
    }
    sql.append(getIndexTablespaceAndPartitioningClauses(indexDataspace, tableName, columnNames));
    return sql.toString();
  }

  /**
   * Returns an index WHERE clause that will ensure the associated column is non-null.
   *
   * @param colName The name of the column to filter on
   * @return A where clause suitable for an index creation statement
   */
  public static String uniqueSingleNullableColumnIndexFilter(String colName) {
    // E.g. column C gives ([C] IS NOT NULL).
    return "([" + colName + "] IS NOT NULL)";
  }

  private String possiblyOverrideFilterWhere(String filterWhere, boolean unique, String[] columnNames,
                                               boolean[] columnsNullableInDatabase) {
    // If no filter clause was specifically provided, but we are dealing with a unique index involving a single column
    // that is nullable, a partial index must be created with a where clause to avoid violating the unique constraint
    // by allowing a single null value
    if (unique && columnNames.length == 1 && columnsNullableInDatabase[0] && filterWhere == null){
      // SQL Server counts NULL as a value in a unique index, so filtering NULLs out lets many rows
      // stay NULL; a configured filter always takes precedence.
      filterWhere = uniqueSingleNullableColumnIndexFilter(columnNames[0]);
    }
    return filterWhere;
  }

  @Override
  protected String getIndexTablespaceAndPartitioningClauses(String indexTablespace, String tableName, String[] columnNames) {
    // With no configured dataspace the index goes to the PRIMARY filegroup.
    return (indexTablespace != null) ? (" ON " + indexTablespace) :  " ON [PRIMARY]";
  }

  @Override
  public String getAdditionalCreateIndexDDLOptionsSQL(boolean unique,
                                                      boolean uniqueWithNulls,
                                                      String tableName,
                                                      String indexName,
                                                      String[] keyColumns,
                                                      boolean[] columnSortAscending, boolean createOnline) {
    // Never requests DROP_EXISTING here, because recreateIndex is passed as false.
    return getWithOptionsSQL(tableName, keyColumns, columnSortAscending, false, createOnline);
  }

  protected String getWithOptionsSQL(String tableName, String[] columnNames, boolean[] columnSortAscending, boolean recreateIndex, boolean createOnline) {
    StringBuilder sql = new StringBuilder();
    boolean sortInTempDB = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().isSqlServerCreateIndexSortInTempDB();

    MssqlCompressionType compType = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getMssqlDdlSettings().getIndexCompression(tableName, columnNames, columnSortAscending);

    // Returns the empty string unless at least one option applies.
    if(recreateIndex || sortInTempDB || !compType.isNONE() || createOnline){

      // Options keep a fixed order: DROP_EXISTING, SORT_IN_TEMPDB, ONLINE, DATA_COMPRESSION, e.g.
      // recreate plus compression X gives " WITH ( DROP_EXISTING = ON, DATA_COMPRESSION = X ) ".
      List<String> withOptions = new ArrayList<>();
      if(recreateIndex) {
        withOptions.add("DROP_EXISTING = ON");
      }
      if(sortInTempDB) {
        withOptions.add("SORT_IN_TEMPDB = ON");
      }
      if (createOnline) {
        withOptions.add("ONLINE = ON");      }
      if(!compType.isNONE()) {
        withOptions.add("DATA_COMPRESSION = " + compType);
      }

      sql.append(" WITH ( ");
      for(int i = 0; i < withOptions.size() ; i++){
        if(i > 0) sql.append(", ");
        sql.append(withOptions.get(i));
      }

      sql.append(" ) ");
    }

    return sql.toString();
  }

  private StringBuilder getCoreCreateColumnBasesIndexSQLForSQLServer(String tableName, boolean unique,
                                                                     boolean clustered,
                                                                     String indexName, String[] columnNames,
                                                                     boolean[] columnSortAscending,
                                                                     String filterWhere) {
    // E.g. unique, clustered, columns [A, B] with sort [true, false] gives CREATE UNIQUE
    // CLUSTERED  INDEX I ON T (A, B DESC); the sort array needs at least as many entries as there
    // are columns.
    StringBuilder sql = new StringBuilder();
    sql.append("CREATE ");
    if (unique) {
      sql.append("UNIQUE ");
    }
    if(clustered) {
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
      if (!columnSortAscending[i]) {
        sql.append(" DESC");
      }
    }
    sql.append(')');
    // A blank or whitespace-only filter adds no WHERE.
    if (filterWhere != null && !filterWhere.trim().isEmpty()) {
      sql.append(" WHERE ").append(filterWhere).append(" ");
    }
    return sql;
  }

  @Override
  protected String getClusteredIndexKeyword() {
    return " CLUSTERED ";
  }

  @Override
  public String[] getRenameColumnSQL(String tableName, String oldColumnName, String newColumnName) {
    // The 'COLUMN' object type lets sp_rename resolve the table.column name, e.g. T.A renamed to
    // B.
    return new String[] {"sp_rename '" + tableName + "." + oldColumnName + "', '" + newColumnName + "', 'COLUMN'"};
  }

  @Override
  public String getCreateFunctionSQL(String functionName, String functionSource){
    return "CREATE FUNCTION " +functionName + " " + functionSource;
  }

  @Override
  public String getDropFunctionSQL(String functionName){
    // IF EXISTS makes the drop succeed when the function is absent.
    return "DROP FUNCTION IF EXISTS " + functionName;
  }

  @Override
  public String getRenameIndexSQL(String tableName, String oldIndexName, String newIndexName) {
    // The 'INDEX' object type makes sp_rename resolve table.index as an index.
    return "sp_rename '" + tableName + "."+ oldIndexName +"', '" + newIndexName +"', 'INDEX'" ;
  }

  /**
   * Calls sp_fkeys with the @fktable_name of the given table and builds a statement dropping each foreign key it
   * reports. Staging, typelist and shadow tables are skipped.
   *
   * @param tableName The name of the table for which the foreign keys must be dropped
   * @return an array of SQL queries that will drop all foreign keys for the provided table, or null for skipped tables
   */
  @Override
  public String[] getDropAllForeignKeysSQL(String tableName) {
    // Skipped tables return null rather than an empty array, so callers must handle null.
    if (tableName.startsWith(SchemaConstants.getConstants().getStagingTablePrefixWith_())
        || tableName.startsWith(SchemaConstants.getConstants().getTypeListTablePrefixWith_())
        || tableName.startsWith(SchemaConstants.getConstants().getShadowTablePrefixWith_())) {
      return null;
    } else {
      // "Fields" of the sp_fkeys procedure call, which end up being Strings
      GWJdbcType[][] resultClasses = new GWJdbcType[1][];
      resultClasses[0] = new GWJdbcType[] {
          // Only the FK_NAME column, at index 11, is read; the preceding columns are left untyped
          null, null, null, null, null, null, null, null, null, null, null, GWJdbcType.VARCHAR
      };

      String sql = "sp_fkeys @fktable_name = '" + tableName + "'";
      // Only the first result set of the procedure call is read.
      List<Object[]>[] results = DatabaseDependencies.getDatabaseAccessor().call(resultClasses, sql);

      List<String> sqlList = new ArrayList<>();
      for (Object[] values : results[0]) {
        String fkName = (String) values[11];
        sqlList.add(getDropForeignKeyByFKNameSQL(tableName, fkName));
      }
      return sqlList.toArray(new String[sqlList.size()]);
    }
  }

  @Override
  public void dropDefaultIfSQLServer(final String tableName, final String... columnNames) {
    // Each column is handled on its own, with table and column names bound as parameters.
    for (String columnName : columnNames) {
      DictionaryQueryBuilder queryBuilder = new DictionaryQueryBuilder();
      queryBuilder.append("SELECT DC.NAME AS DFNAME FROM sys.default_constraints DC")
          .append(" INNER JOIN sys.columns C")
          .append(" ON DC.PARENT_OBJECT_ID = C.OBJECT_ID")
          .append(" AND DC.PARENT_COLUMN_ID = C.COLUMN_ID")
          .append(" WHERE OBJECT_NAME(DC.PARENT_OBJECT_ID) = ").appendAsBindVariable(tableName)
          .append(" AND C.NAME = ").appendAsBindVariable(columnName);
      List<DictionaryQueryRow> dictionaryQueryRows = DatabaseDependencies.getDatabaseAccessor().readDictionary(queryBuilder);
      // Columns with no default constraint are skipped; SQL Server allows at most one per column,
      // so only the first row is used and the drop runs at once.
      if (!dictionaryQueryRows.isEmpty()) {
        final String dfname = dictionaryQueryRows.get(0).getColumnValue(String.class,"dfname");
        String sql = "ALTER TABLE " + tableName + " DROP CONSTRAINT " + dfname;
        DatabaseDependencies.getDatabaseAccessor().update(sql);
      }
    }
  }
}
