/*
 * Produces SQL Server DDL text for the shared DDL layer: renames through sp_rename, column add,
 * drop and alter statements, index and spatial index creation, function create and drop, and
 * removal of foreign key and default constraints. Most methods only return strings for the caller
 * to run. getDropStatisticsStatementsForDropOrAlterColumn, getDropAllForeignKeysSQL and
 * dropDefaultIfSQLServer read the system catalog first, and createColumnBasedSpatialIndex and
 * dropDefaultIfSQLServer also run their statements themselves. Dataspace, partition scheme and
 * compression choices come from the upgrader configuration reached through DatabaseDependencies,
 * so the output depends on that configuration at call time.
 */
package com.elnovio.pl.system.database.support;

import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.DBDdlSupport;
import com.elnovio.pl.system.database.DBLinguisticSearchSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.DictionaryQueryBuilder;
import com.elnovio.pl.system.database.DictionaryQueryRow;
import com.elnovio.pl.system.database.StandardDatabase;
import com.elnovio.pl.system.database.config.DataspaceConfig;
import com.elnovio.pl.system.database.config.MssqlDdlSettings;
import com.elnovio.pl.system.database.config.MssqlPartitionSchemeSettings;
import com.elnovio.pl.system.database.config.UpgraderConfiguration;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.PreparedSelectByADTValuePairListHandler;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.server.config.database.MssqlCompressionType;

import gw.datatype.IDataType;
import gw.datatype.JdbcType;
import gw.pl.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * SQL Server dialect of DBDdlSupport; each override either returns Transact-SQL text or executes
 * it through the database obtained from DatabaseDependencies.
 */
public class MicrosoftDdlSupport extends DBDdlSupport {
  @Override
  public String getRenameTableSQL(String tableName,
                                  String newTableName) {
    // Renames through a stored procedure call rather than an ALTER statement, with both names
    // placed in N-prefixed Unicode literals, e.g. ("A", "B") gives sp_rename N'A', N'B'.
    return "sp_rename N'" + tableName + "', N'" + newTableName + "'";
  }

  /**
   * Generate ddl for adding columns.
   *
   * @param tableName the table name to alter with new columns
   * @param sqlClauses the clauses describing the columns to add
   * @return the column add ddl statement
   */
  @Override
  public String[] getAddColumnsSQL(String tableName, List<String> sqlClauses) {
    // Always a one-element array holding a single ALTER TABLE ... ADD, e.g. clauses "x int NULL"
    // and "y int NULL" give ALTER TABLE t ADD x int NULL, y int NULL.
    return new String[]{"ALTER TABLE " + tableName + " ADD " + StringUtil.join(", ", sqlClauses)};
  }

  /**
   * Generate the additional create table clauses (dataspace, text/image dataspace and compression).
   *
   * @param table the table to generate the sql for
   * @return the additional clauses to append to the create table statement
   */
  @Override
  protected String getAdditionalCreateTableClauses(AbstractTable table) {
    // Clauses are appended in a fixed order (ON dataspace, TEXTIMAGE_ON, WITH compression), and
    // the result is empty when dataspaces are off and compression is NONE.
    StringBuilder clauses = new StringBuilder("");
    UpgraderConfiguration upgraderConfiguration = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration();
    DataspaceConfig dataspaceConfig = upgraderConfiguration.getDataspaceConfig();
    // The dataspace and TEXTIMAGE_ON clauses appear only when dataspaces are enabled; the
    // compression clause further down does not depend on this.
    if(dataspaceConfig.isUsingDataspaces()) {
      String ts = dataspaceConfig.getTableDataspace(table);
      clauses.append(" ON ").append(ts);
      // TEXTIMAGE_ON only concerns tables with LOB or spatial columns, so other tables skip the
      // partition scheme lookup.
      if (!table.getLobColumnNames().isEmpty() || !table.getSpatialColumnNames().isEmpty()) {
        String partitionScheme = null;
        MssqlDdlSettings mssqlDdlSettings = upgraderConfiguration.getMssqlDdlSettings();
        // A missing settings object is handled the same way as a table with no configured
        // partition scheme.
        if (mssqlDdlSettings != null) {
          MssqlPartitionSchemeSettings.MssqlTablePartitionSchemeConfig tablePartitionSchemeConfig = mssqlDdlSettings.getMssqlPartitionSchemeSettings().getTablePartitionSchemeConfig(table.getName());
          if (tablePartitionSchemeConfig != null) {
            partitionScheme = tablePartitionSchemeConfig.getPartitionScheme();
          }
        }
        // Without a partition scheme, LOB data goes to the configured LOB dataspace or else to the
        // table's own dataspace, e.g. table dataspace ts1 and no LOB dataspace give ON ts1
        // TEXTIMAGE_ON ts1.
        if (partitionScheme == null) {
          String lobsTS = dataspaceConfig.getLobDataspace(table.getName());
          clauses.append(" TEXTIMAGE_ON ").append(lobsTS != null ? lobsTS : ts);
        }
        // else the table has a partition scheme and gets no TEXTIMAGE_ON clause
      }
    }
    // Compression is looked up by table name, and the string form of the compression type is
    // written as the option value.
    MssqlCompressionType compType = upgraderConfiguration.getMssqlDdlSettings().getTableCompression(table.getName());
    if (!compType.isNONE()) {
      clauses.append(" WITH (DATA_COMPRESSION = ").append(compType).append(" ) ");
    }
    return clauses.toString();
  }

  /**
   * Generate ddl for "drop column" statements.
   *
   * @param tableName the table to change
   * @param columns the columns to drop
   * @return the drop column statement
   */
  @Override
  public List<String> getDropColumnsSQL(String tableName, List<String> columns) {
    // A single column goes to the single-column form; two or more are dropped in one statement,
    // e.g. [a, b] gives ALTER TABLE t DROP COLUMN a, b.
    if (columns.size() == 1) {
      return getDropColumnSQL(tableName, columns.get(0));
    }

    StringBuilder sb = new StringBuilder();
    sb.append("ALTER TABLE ").append(tableName).append(" DROP COLUMN ").append(StringUtil.join(", ", columns));

    return Collections.singletonList(sb.toString());
  }

  /**
   * Generate ddl for "alter column" statements to change the nullability of columns.
   *
   * @param alterColList the columns to alter
   * @return the alter columns statements
   */
  @Override
  public List<String> getAlterColumnNullabilitySQL(List<DBColumn> alterColList) {
    // Each column adds the statements from createAlterColumnNullabilitySql in list order, using
    // the column's isNullableInDatabase value as the target. The first column's table is used for
    // every column, and an empty list gives an empty result.
    List<String> sqlStmtList = new ArrayList<String>();
    for (DBColumn column : alterColList) {
      sqlStmtList.addAll(Arrays.asList(createAlterColumnNullabilitySql(alterColList.get(0).getTable(), column, column.isNullableInDatabase())));
    }
    return sqlStmtList;
  }

  @Override
  protected String[] createAlterColumnSql(AbstractTable table, DBColumn col, IDataType colDataType, Boolean targetNullable) {
    // At least one of type or nullability must be supplied; whichever is null is filled in below.
    assert colDataType != null || targetNullable != null;

    List<String> sqlStmtList = new ArrayList<String>();
    // Statistics on the column come first in the result because SQL Server rejects ALTER COLUMN on
    // a column that user-created statistics depend on.
    sqlStmtList.addAll(Arrays.asList(getDropStatisticsStatementsForDropOrAlterColumn(table.getName(), col.getName())));

    // A null type keeps the column's model type, and a null nullability keeps what the catalog
    // currently reports, so a type-only change preserves nullability.
    colDataType = colDataType == null ? col.getDataType() : colDataType;
    targetNullable = targetNullable == null? DatabaseDependencies.getDatabase().getDBCatalogSupport().getColumnSchema(table.getName(), col.getName()).isNullable() : targetNullable;

    String collateClause = "";
    // ALTER COLUMN without COLLATE resets a character column to the database default collation, so
    // the current collation is read from the catalog and restated. The check uses the column's
    // model type, not the target type.
    if (col.getDataType().asPersistentDataType().isCharacterBased()) {
      String currentCollation = DatabaseDependencies.getDatabase().getDBCatalogSupport().getColumnSchema(table.getName(), col.getName()).getCollation();
      collateClause = " COLLATE " + currentCollation;
    }

    // For example, collation X with targetNullable false gives ALTER TABLE t ALTER COLUMN c <sql
    // type> COLLATE X NOT NULL.
    StringBuilder sb = new StringBuilder();
    sb.append("ALTER TABLE ").append(table.getName()).append(" ALTER COLUMN ")
            .append(col.getName()).append(" ")
            .append(DatabaseDependencies.getDatabase().getDBSupport().getSQLType(colDataType))
            .append(collateClause).append(!targetNullable ? " NOT" : "").append(" NULL");
    sqlStmtList.add(sb.toString());

    return sqlStmtList.toArray(new String[sqlStmtList.size()]);
  }

  /**
   * Generate ddl for "alter column" statements to change the data type of columns.
   *
   * @param alterColList the columns to alter
   * @return the alter columns statements
   */
  @Override
  public List<String> getAlterColumnTypeSQL(List<DBColumn> alterColList) {
    // Same shape as the nullability variant: each column's statements come from
    // createAlterColumnTypeSql with that column's model data type, all against the first column's
    // table.
    List<String> sqlStmtList = new ArrayList<String>();
    for (DBColumn column : alterColList) {
      sqlStmtList.addAll(Arrays.asList(createAlterColumnTypeSql(alterColList.get(0).getTable(), column, column.getDataType())));
    }
    return sqlStmtList;

  }

  @Override
  public String[] getDropStatisticsStatementsForDropOrAlterColumn(String table, List<String> columns) {
    // Queries the catalog for user-created statistics on the table that cover any of the named
    // columns. The table name is bound as a parameter, while the column names are written into the
    // text as quoted literals.
    StringBuilder sb = new StringBuilder();
    sb.append("SELECT s.name ")
            .append("FROM sys.tables t, sys.stats s ")
            .append("WHERE t.name = ? AND t.object_id = s.object_id AND s.user_created = 1 AND EXISTS ")
            .append("(SELECT * FROM sys.columns c, sys.stats_columns k ")
            .append(" WHERE (");

    // The column tests are OR-joined, e.g. [a, b] gives c.name = 'a' OR c.name = 'b'.
    for (int ctr = 0; ctr < columns.size(); ctr++) {
      if (ctr > 0) {
        sb.append(" OR ");
      }
      String columnName = columns.get(ctr);
      sb.append("c.name = '").append(columnName).append("'");
    }
    sb
            .append(") AND k.stats_id = s.stats_id AND s.object_id = k.object_id")
            .append(" AND k.column_id = c.column_id AND k.object_id = c.object_id) ");

    // The single VARCHAR result column carries the statistics name, and the table name is bound as
    // varchar(128).
    JdbcType[] classes = new JdbcType[]{JdbcType.VARCHAR};
    List<Object[]> statsList =  DatabaseDependencies.getDatabase().read(classes, new PreparedSelectByADTValuePairListHandler(sb.toString(), Arrays.asList(new ADTValuePair(PLDataTypes.varchar(128), table)), 10));

    // Returns one DROP STATISTICS table.name per row found, or an empty array when the column has
    // no user-created statistics.
    String[] sqls = new String[statsList.size()];
    for (int ctr = 0; ctr < statsList.size(); ctr++) {
      Object[] row = statsList.get(ctr);
      String statsName = (String) row[0];
      sqls[ctr] = "DROP STATISTICS " + table + "." + statsName;
    }
    return sqls;

  }

  @Override
  public List<String> getAlterColumnCollationSql(AbstractTable table, DBColumn col, String newCollation) {
    // Only character-based columns carry a collation.
    assert col.getDataType().asPersistentDataType().isCharacterBased();

    List<String> alterColumnSql = new ArrayList<String>();
    // As in createAlterColumnSql, statistics drops precede the ALTER COLUMN so it is not rejected.
    alterColumnSql.addAll(Arrays.asList(getDropStatisticsStatementsForDropOrAlterColumn(table.getName(), col.getName())));

    StringBuilder sb = new StringBuilder();
    // The model type and the catalog's current nullability are restated, so only the collation
    // changes.
    sb.append("ALTER TABLE ").append(table.getName()).append(" ALTER COLUMN ").append(col.getName()).append(" ")
            .append(DatabaseDependencies.getDatabase().getDBSupport().getSQLType(col.getDataType()))
            .append(" COLLATE ").append(newCollation)
            .append(!DatabaseDependencies.getDatabase().getDBCatalogSupport().getColumnSchema(table.getName(), col.getName()).isNullable() ? " NOT" : "").append(" NULL");
    alterColumnSql.add(sb.toString());
    return alterColumnSql;
  }

  /**
   * Build a ddl statement to create the given column.
   *
   * @param col the column to create
   * @param defaultClause the default clause (if there is one) to go along with the column
   * @param nullClause "NULL" or "NOT NULL" as appropriate
   * @return the create column clause
   */
  @Override
  protected String constructCreateColumnSQL(DBColumn col, StringBuilder defaultClause, String nullClause) {
    String collateClause = "";
    // Only source columns that need a linguistic transform get an explicit collation, the one
    // linguistic search support supplies; all other columns take the default.
    if (col instanceof SourceColumn && ((SourceColumn) col).requiresLinguisticTransform()) {
      collateClause = " COLLATE " + DBLinguisticSearchSupport.getInstance().getLinguisticSearchCollation();
    }
    // The parts follow a fixed order: name, SQL type, collation, null clause, default clause, then
    // the identity keyword for identity columns.
    return col.getName() + ' ' + (DatabaseDependencies.getDatabase().getDBSupport().getSQLType(col.getDataType()) + collateClause
            + nullClause + defaultClause + (col.isIdentity() ? getIdentityString() : ""));
  }

  @Override
  public String getIdentityString() {
    return " IDENTITY ";
  }

  @Override
  protected String getColumnNullString(DBColumn col) {
    // Identity columns are always NOT NULL, whatever the model's nullability.
    if (col.isIdentity()) {
      return " NOT NULL ";
    }
    return super.getColumnNullString(col);
  }

  /**
   * Generate DDL to drop the given index.
   *
   * @param tableName the table containing the index
   * @param indexName the name of the index
   * @return the ddl statement to drop the given index
   */
  @Override
  public String getDropIndexSQL(String tableName, String indexName) {
    // SQL Server's DROP INDEX syntax names the owning table after ON.
    return "DROP INDEX " + indexName + " ON " + tableName;
  }

  @Override
  public void createColumnBasedSpatialIndex(AbstractTable table, String columnName, String indexName, JdbcType jdbcType) {
    // Unlike the other index builders, this method executes the statement instead of returning it.
    String sql = "CREATE SPATIAL INDEX " + indexName + " ON " + table.getName() + " (" + columnName + ")";
    // Points get an explicit geography grid with four HIGH levels, and polygons keep the server
    // defaults. Any other type throws before anything is executed.
    if (jdbcType == JdbcType.SPATIAL_POINT) {
      sql += " USING GEOGRAPHY_GRID WITH (GRIDS = (HIGH, HIGH, HIGH, HIGH))";
    } else if (jdbcType != JdbcType.SPATIAL_POLYGON) {
      throw new IllegalStateException("Unknown spatial JdbcType: " + jdbcType);
    }
    // For the dataspace lookup, the spatial index is treated as a single ascending column.
    boolean[] columnSortAscending = new boolean[] {true};
    String indexTablespace = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getDataspaceConfig().getIndexDataspace(table, new String[] {columnName}, columnSortAscending);
    sql += getIndexTablespaceAndPartitioningClauses(indexTablespace, table.getName(), new String[] {columnName});
    DatabaseDependencies.getDatabase().update(sql);
  }

  @Override
  public String getCreateColumnBasedIndexSQL(AbstractTable table, String tableName, boolean unique, String indexName, String[] columnNames, boolean[] columnSortAscending, boolean[] columnAreNullable, boolean recreateIndex, boolean online) {
    UpgraderConfiguration upgraderConfiguration = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration();
    // A configured index partition scheme makes the index clustered and replaces the dataspace
    // with scheme(first column), e.g. scheme ps on columns [a, b] gives ON ps(a).
    String partitionScheme = upgraderConfiguration.getMssqlDdlSettings().getIndexPartitionScheme(tableName, columnNames, columnSortAscending);
    boolean clustered = false;
    if (partitionScheme != null) {
      clustered = true;
    }
    // Only the first column's nullability is passed on, because it matters only for the unique
    // single-column IS NOT NULL filter.
    StringBuilder sql = getCoreCreateColumnBasesIndexSQLForSQLServer(tableName, unique, clustered, indexName, columnNames, columnSortAscending, columnAreNullable[0]);
    sql.append(getWithOptionsSQL(tableName, columnNames, columnSortAscending, recreateIndex, online));

    DataspaceConfig dataspaceConfig = upgraderConfiguration.getDataspaceConfig();
    String indexDataspace = dataspaceConfig.getIndexDataspace(table, columnNames, columnSortAscending);
    if (partitionScheme != null) {
      indexDataspace = partitionScheme + "(" + columnNames[0] + ")";
    }
    sql.append(getIndexTablespaceAndPartitioningClauses(indexDataspace, tableName, columnNames));
    return sql.toString();
  }

  @Override
  protected String getIndexTablespaceAndPartitioningClauses(String indexDataspace, String tableName, String[] columnNames) {
    // With no dataspace the index falls back to the PRIMARY filegroup; the table and column
    // arguments are not used here.
    return (indexDataspace != null)? " ON " + indexDataspace : " ON [PRIMARY]";
  }

  @Override
  public String getAdditionalCreateIndexDDLOptionsSQL(boolean isUnique, boolean isUniqueWithNulls, String tableName, String indexName, String[] keyColumns, boolean[] columnSortAscending, boolean online) {
    // This path never sets DROP_EXISTING.
    return getWithOptionsSQL(tableName, keyColumns, columnSortAscending, false, online);
  }

  /**
   * Helper method to generate WITH clause for index creation if needed.
   * @param tableName table name
   * @param columnNames column names
   * @param columnSortAscending whether the column is sorted ascending
   * @param recreateIndex whether to add DROP_EXISTING = ON
   * @param createOnline whether to add ONLINE = ON
   * @return generated WITH clause
   */
  protected String getWithOptionsSQL(String tableName, String[] columnNames, boolean[] columnSortAscending, boolean recreateIndex, boolean createOnline) {
    StringBuilder sql = new StringBuilder();

    // The WITH clause is emitted only when at least one option applies, so the result is empty
    // otherwise.
    boolean sortInTempDB = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().isSqlServerCreateIndexSortInTempDB();
    MssqlCompressionType compType = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getMssqlDdlSettings().getIndexCompression(tableName, columnNames, columnSortAscending);
    if (recreateIndex || sortInTempDB || !compType.isNONE() || createOnline) {
      List<String> withOptions = new ArrayList<String>();
      if (recreateIndex) {
        withOptions.add("DROP_EXISTING = ON");
      }
      if (sortInTempDB) {
        withOptions.add("SORT_IN_TEMPDB = ON");
      }
      if (createOnline) {
        withOptions.add("ONLINE = ON");
      }
      if (!compType.isNONE()) {
        withOptions.add("DATA_COMPRESSION = "+compType);
      }
      // Options appear in a fixed order, e.g. recreate plus online give WITH ( DROP_EXISTING = ON,
      // ONLINE = ON ) .
      sql.append(" WITH ( ");
      for (int i = 0; i < withOptions.size(); i++) {
        if (i > 0) {
          sql.append(", ");
        }
        sql.append(withOptions.get(i));
      }
      sql.append(" ) ");
    }
    return sql.toString();
  }

  @Override
  public String getCreateColumnBasedIndexSQLWithTablespaceForSQLServer(String tableName, boolean unique, boolean clustered, String indexName, String[] columnNames, boolean[] columnSortAscending, boolean[] columnAreNullable, String tablespace, boolean recreateIndex) {
    // Unlike getCreateColumnBasedIndexSQL, the caller decides clustering and tablespace, ONLINE is
    // never set, and a location is appended only when dataspaces are in use.
    StringBuilder sql = getCoreCreateColumnBasesIndexSQLForSQLServer(tableName, unique, clustered, indexName, columnNames, columnSortAscending, columnAreNullable[0]);
    sql.append(getWithOptionsSQL(tableName, columnNames, columnSortAscending, recreateIndex, false));

    if (DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getDataspaceConfig().isUsingDataspaces()) {
      sql.append(tablespace != null ? " ON " + tablespace : "ON [PRIMARY]");
    }
    return sql.toString();
  }

  /**
   * Returns a builder so that callers can append the WITH and ON clauses. columnSortAscending must
   * be at least as long as columnNames.
   */
  private StringBuilder getCoreCreateColumnBasesIndexSQLForSQLServer(String tableName, boolean unique, boolean clustered, String indexName, String[] columnNames, boolean[] columnSortAscending, boolean isColumnNullable) {
    StringBuilder sql = new StringBuilder();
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
      // Ascending is the default, so only descending columns get a keyword, e.g. a ascending and b
      // descending give (a, b DESC).
      if (!columnSortAscending[i]) {
        sql.append(" DESC");
      }
    }
    sql.append(')');

    //for unique single-column indexes on nullable columns, append WHERE clause to eliminate nulls from index
    if (unique && columnNames.length == 1 && isColumnNullable) {
      sql.append(" WHERE ").append(columnNames[0]).append(" IS NOT NULL ");
    }
    return sql;
  }

  @Override
  protected String getClusteredIndexKeyword() {
    return " CLUSTERED ";
  }

  /**
   * Build the SQL statement to rename the given column.
   *
   * @param tableName the table containing the column
   * @param oldColumnName the current name of the column
   * @param newColumnName the new name for the column
   * @return the column rename statement(s)
   */
  @Override
  public String[] getRenameColumnSQL(String tableName, String oldColumnName, String newColumnName) {
    // The column form of sp_rename qualifies the old name with the table and passes 'COLUMN' as
    // the object type, e.g. sp_rename 't.a', 'b', 'COLUMN'.
    return new String[]{"sp_rename '" + tableName + "." + oldColumnName + "', '" + newColumnName + "', 'COLUMN'"};
  }

  @Override
  public String getCreateFunctionSQL(String name, String definition) {
    StringBuilder createSql = new StringBuilder();
    createSql.append("CREATE FUNCTION");
    createSql.append(" ").append(name).append(" ");
    // The definition text follows the name unchanged.
    createSql.append(definition);

    return createSql.toString();
  }

  @Override
  public String getDropFunctionSQL(String name) {
    StringBuilder dropSql = new StringBuilder();
    // The drop is wrapped in an existence check on objects of type TF (table-valued functions), so
    // it does nothing when no such function exists.
    dropSql.append("IF EXISTS(SELECT type FROM sys.objects WHERE OBJECT_ID = OBJECT_ID(N'").append(name).append("')");
    dropSql.append("AND type = (N'TF')) ");
    dropSql.append("BEGIN ");
    dropSql.append("DROP function ").append(name).append(" ");
    dropSql.append("END");
    return dropSql.toString();
  }

  @Override
  public String getRenameIndexSQL(String tableName, String oldIndexName, String newIndexName) {
    // Same pattern as the column rename, with 'INDEX' as the object type.
    return "sp_rename '" + tableName + "." + oldIndexName + "', '" + newIndexName + "', 'INDEX'";
  }

  @Override
  public String[] getDropAllForeignKeysSQL(String tableName) {
    // Staging, type list and shadow tables return null rather than an empty array, so callers must
    // handle null.
    if (tableName.startsWith(SchemaConstants.getConstants().getStagingTablePrefixWith_())
            || tableName.startsWith(SchemaConstants.getConstants().getTypeListTablePrefixWith_())
            || tableName.startsWith(SchemaConstants.getConstants().getShadowTablePrefixWith_())) {
      return null;
    }

    // sp_fkeys returns one result set, and only its twelfth column (index 11, FK_NAME) is typed;
    // the rest are left untyped.
    JdbcType[][] resultClasses = new JdbcType[1][];
    resultClasses[0] = new JdbcType[]{null, null, null, null, null, null, null, null, null, null, null, JdbcType.VARCHAR};

    String sql = "sp_fkeys @fktable_name = '" + tableName + "'";

    List<Object[]>[] results = DatabaseDependencies.getDatabase().call(resultClasses, sql);
    List<String> sqlList = new ArrayList<String>();
    for (Object[] values : results[0]) {
      String fkName = (String) values[11];

      // Each foreign key name becomes a drop statement built by getDropForeignKeyByFKNameSQL.
      sqlList.add(getDropForeignKeyByFKNameSQL(tableName, fkName));
    }
    return sqlList.toArray(new String[sqlList.size()]);
  }

  @Override
  public void dropDefaultIfSQLServer(String tableName, String... columnNames) {
    // Each column is handled on its own: its default constraint is looked up by bound table and
    // column name, then dropped at once. Columns without a default are skipped.
    for (String colName : columnNames) {
      DictionaryQueryBuilder query = new DictionaryQueryBuilder();
      query
              .append("SELECT DC.NAME AS DFNAME FROM sys.default_constraints DC")
              .append(" INNER JOIN sys.columns C").append(" ON DC.PARENT_OBJECT_ID = C.OBJECT_ID")
              .append(" AND DC.PARENT_COLUMN_ID = C.COLUMN_ID")
              .append(" WHERE OBJECT_NAME(DC.PARENT_OBJECT_ID) = ").appendAsBindVariable(tableName)
              .append(" AND C.NAME = ").appendAsBindVariable(colName);
      // The cast requires the configured database to be a StandardDatabase, which provides
      // readDictionary.
      StandardDatabase db = (StandardDatabase) DatabaseDependencies.getDatabase();
      List<DictionaryQueryRow> rows = db.readDictionary(query);
      if (!rows.isEmpty()) {
        // Only the first row is used, and the constraint name is read by the query's DFNAME alias.
        String colDefaultName = rows.get(0).getColumnValue(String.class, "dfname");
        String sql = "ALTER TABLE " + tableName + " DROP CONSTRAINT " + colDefaultName;
        db.update(sql);
      }
    }
  }
}
