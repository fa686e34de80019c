/*
 * Turns the data model and the database catalog into DDL strings and schema objects, and gives
 * database-specific subclasses default SQL and hooks to override. Logical tablespace names from
 * configuration are kept in a map, and create-table statements resolve against it. Catalog reads
 * go through the Database object. Table, index and foreign key rows come back as untyped Object[]
 * rows, are grouped by table name in case-insensitive maps, and are folded into TableSchema and
 * DatabaseSchema objects. Statistics gathering first syncs index names in the data model, then
 * asks the subclass for per-table statistics from the same grouped index rows. Features a database
 * lacks are reported by supports methods that return false, paired with methods that return empty
 * SQL or null, or that throw.
 */
package com.elnovio.pl.system.database.support;

import com.elnovio.GWLifecycleException;
import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.DBValidationCheck;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.ResultSetHandler;
import com.elnovio.pl.system.database.Tablespace;
import com.elnovio.pl.system.database.datamodel.AbstractDBIndex;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.ColumnBasedIndexSchema;
import com.elnovio.pl.system.database.datamodel.ColumnSchema;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBForeignKey;
import com.elnovio.pl.system.database.datamodel.DBKeyColumn;
import com.elnovio.pl.system.database.datamodel.DBPrimaryKey;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBStoredProcedure;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.DBTypeListTable;
import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.database.datamodel.KeyColumnSchema;
import com.elnovio.pl.system.database.datamodel.SequenceSchema;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.datamodel.StoredProcedureSchema;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.datamodel.statistics.DatabaseStatistics;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSCounters;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.schema.UpgraderConfiguration;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.database.sqlhandler.PreparedSelectStatementHandler;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.config.Tablespacemapping;
import typekey.SQLStatementType;
import com.elnovio.util.Assert;

import gw.api.database.DatabaseRow;
import gw.api.database.PotentialMissingIndexCatalogStatistics;
import gw.api.database.TableStatistics;
import gw.datatype.IDataType;
import gw.datatype.GWJdbcType;
import gw.util.CaseInsensitiveHashMap;
import gw.util.CaseInsensitiveSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Subclasses must supply the catalog queries for column metadata, indexes, foreign keys and the
 * table list, plus potential-missing-index statistics, per-table statistics and alter-column SQL;
 * the remaining methods here give generic defaults that they may override.
 */
public abstract class AbstractDBCatalogSupport implements DBCatalogSupport
{
  protected boolean _autoCreateTablespaces = false;
  /**
   * Returned by getMaxColumnNameLength; the index name limit below is returned by
   * getMaxIndexNameLength. Both are fixed at construction.
   */
  private int _maxColumnNameLength;
  private int _maxIndexNameLength;
  /**
   * Keys are logical tablespace names as written in configuration, matched case-sensitively;
   * values are physical names. Logical-to-physical lookups are direct map reads, while the reverse
   * direction scans every entry.
   */
  protected HashMap<String, String> _physicalTablespacesByLogicalName = new HashMap<String, String>();
  protected UpgraderConfiguration _upgraderConfiguration;

  /**
   * Fills the tablespace map before returning, so getPhysicalTablespaceName works on a freshly
   * built instance. verifyTablespaceMap is not run here; callers that need every logical
   * tablespace mapped must invoke it themselves.
   */
  protected AbstractDBCatalogSupport(int maxTableNameLength, int maxColumnNameLength, int maxIndexNameLength, int maxConstraintNameLength,
            boolean autoCreateTablespaces, List<Tablespacemapping> configMappings, UpgraderConfiguration upgraderConfiguration)
  {
    _maxColumnNameLength = maxColumnNameLength;
    _maxIndexNameLength = maxIndexNameLength;
    _autoCreateTablespaces = autoCreateTablespaces;
    _upgraderConfiguration = upgraderConfiguration;
    buildTablespaceMap( configMappings );
  }

  /**
   * Copies each configured mapping into the map. If two mappings share a logical name, the later
   * one in the list overwrites the earlier.
   */
  protected void buildTablespaceMap( List<Tablespacemapping> configMappings )
  {
    for (Tablespacemapping mapping : configMappings) {
      String logicalName = mapping.getLogicalname();
      String physicalName = mapping.getPhysicalname();

      _physicalTablespacesByLogicalName.put(logicalName,physicalName);
    }
  }

  /**
   * Checks that every logical tablespace in Tablespace.TABLESPACES has a physical name. Each
   * missing one is reported through Assert.check with its logical name, and the loop goes on to
   * the next one if Assert.check returns.
   */
  protected void verifyTablespaceMap()
  {
    Tablespace tablespaces[] = Tablespace.TABLESPACES;

    for ( Tablespace tablespace : tablespaces )
    {
      String logicalName = tablespace.getName();
      String physicalName = _physicalTablespacesByLogicalName.get( logicalName );

      if ( physicalName == null )
      {
        Assert.check( "Expected to find physical tablespace name for logical name - " + logicalName );
      }
    }
  }

  /**
   * Returns null for a logical name with no mapping; the lookup is case-sensitive.
   */
  public String getPhysicalTablespaceName( String logicalTablespaceName )
  {
    return _physicalTablespacesByLogicalName.get( logicalTablespaceName );
  }

  /**
   * Scans the map and returns the logical name of the first entry whose physical name equals the
   * argument ignoring case, so "TS_DATA" matches a stored "ts_data". If several logical names map
   * to the same physical one, HashMap iteration order decides which is returned.
   */
  public String getLogicalTablespaceName( String physicalTablespaceName )
  {
    for (Map.Entry<String, String> entry : _physicalTablespacesByLogicalName.entrySet()) {
      if (entry.getValue().equalsIgnoreCase(physicalTablespaceName)) {
        return entry.getKey();
      }

    }
    // No entry matched, so the caller gets null rather than an exception.
    return null;
  }

  /**
   * Adds or replaces one mapping at run time; create-table SQL built later through
   * getCreateTableSQL sees the new value.
   */
  public void putPhysicalTablespaceName( String logicalTablespaceName, String physicalTablespaceName )
  {
    _physicalTablespacesByLogicalName.put( logicalTablespaceName, physicalTablespaceName );
  }

  public boolean isTableInPendingState( String tablename )
  {
    return false;
  }

  public String getDropTableSQL( String tableName )
  {
    return "drop table " + tableName;
  }

  /**
   * Resolves the logical tablespace through the map before appending the subclass clauses. An
   * unmapped name therefore reaches getAdditionalCreateTableClauses as null, and no LOB tablespace
   * is passed. With the default hook, ("T", "ID int", "op", false) gives "create table T (ID
   * int)".
   */
  public String getCreateTableSQL( String tableName,
                                   String columnDefinitions,
                                   String logicalTablespace,
                                   boolean containsLargeColumn )
  {
    return "create table " + tableName + " (" + columnDefinitions + ")" +
     getAdditionalCreateTableClauses( tableName, getPhysicalTablespaceName( logicalTablespace ), containsLargeColumn, null );
  }

  /**
   * Has the same shape as getCreateTableSQL, but the caller already holds physical names. The map
   * is bypassed and the LOB tablespace is forwarded to the hook.
   */
  public String getCreateTableSQLSpecifyingPhysicalTablespace( String tableName,
                                                               String columnDefinitions,
                                                               String physicalTablespace,
                                                               boolean containsLargeColumn,
                                                               String physicalLobTablespace )
  {
    return "create table " + tableName + " (" + columnDefinitions + ")" +
      getAdditionalCreateTableClauses( tableName, physicalTablespace, containsLargeColumn, physicalLobTablespace );
  }

  /**
   * Paired with getAlterTableDegreeSQL, which returns an empty string while this returns false.
   */
  public boolean supportsAlterTableDegree()
  {
    return false;
  }

  public String getAlterTableDegreeSQL( String tableName, int degree )
  {
    return "";
  }

  /**
   * Hook for clauses appended straight after the closing parenthesis of create table; the default
   * adds nothing. Any text a subclass returns must start with its own leading space.
   */
  protected String getAdditionalCreateTableClauses( String tableName, String physicalTablespaceName, boolean containsLargeColumn, String physicalLobTablespaceName )
  {
    return "";
  }

  public int getTableBlockCount( String tableName )
  {
    return 0;
  }

  /**
   * Builds the default schema for one table in its own new DatabaseSchema, with object ID 0, no
   * compression value and empty index and foreign key row lists. The tablespace, LOB tablespace
   * and unused column count come from the per-table getters. The index lookups below build on this
   * method, so what they report follows from whatever a subclass returns here.
   */
  public TableSchema buildTableSchema( String tableName )
  {
    DatabaseSchema dbSchema = new DatabaseSchema();
    return new TableSchema( dbSchema,
                          tableName,
                          getTablespaceForTable( tableName ),
                          getLobTablespaceForTable( tableName ),
                          0,
                          null,
                          getUnusedColumnCountForTable( tableName ),
                          new ArrayList(),
                          new ArrayList());
  }

  public boolean supportsCalculateDatabaseRowSize()
  {
    return false;
  }

  public boolean supportsGetTableBlockCount()
  {
    return false;
  }

  /**
   * Paired with supportsCalculateDatabaseRowSize returning false. A call here is reported through
   * Assert.check and leaves the row unchanged.
   */
  public void calculateDatabaseRowSize(DatabaseRow databaseRow)
  {
    Assert.check("calculateDatabaseRowSize() is not supported");
  }

  /**
   * Integer.MAX_VALUE here and in getMaximumRowSizePerTable means the default puts no practical
   * limit on columns per table or on row size.
   */
  public int getMaximumNumberOfColumnsPerTable()
  {
    return Integer.MAX_VALUE;
  }

  public int getMaximumRowSizePerTable()
  {
    return Integer.MAX_VALUE;
  }

  public int getMaxColumnNameLength()
  {
    return _maxColumnNameLength;
  }

  /**
   * Returns a one-element array built from getDropColumnClause; ("T", "C") gives "ALTER TABLE T
   * DROP COLUMN C".
   */
  public String[] getDropColumnSQL( String tableName, String columnName )
  {
    return new String[]
    { "ALTER TABLE " + tableName + getDropColumnClause( columnName ) };
  }

  public boolean supportsTablesWithUnusedColumns()
  {
    return false;
  }

  public boolean supportsReverseIndexes(){
    return false;
  }

  /**
   * The empty string matches supportsTablesWithUnusedColumns returning false.
   */
  public String getDropUnusedColumnsSQL( String tableName )
  {
    return "";
  }

  /**
   * The clause starts with a space because getDropColumnSQL joins it straight onto the table name.
   */
  protected String getDropColumnClause( String columnName )
  {
    return " DROP COLUMN " + columnName;
  }

  /**
   * Builds one column definition from the name, the SQL type from the database's DBSupport, an
   * optional DEFAULT clause, optional nullability and the identity suffix. For a NOT NULL column
   * with a default and both flags true, the result is name, type, " DEFAULT <literal> " and " NOT
   * NULL", which leaves two spaces before NOT NULL.
   */
  public String getCreateColumnSQL( DBColumn dbColumn, boolean generateDefaultClause, boolean includeNullability )
  {
    StringBuffer defaultClause = new StringBuffer();

    // The default is emitted only when the flag is set, the column is NOT NULL in the database and
    // it has a default value. The literal comes from the persistent data type, so its quoting and
    // format follow that type.
    if ( generateDefaultClause && !dbColumn.isNullableInDatabase() && dbColumn.getDefaultValue() != null )
    {
      defaultClause.append( " DEFAULT " )
        .append( dbColumn.getDataType().asPersistentDataType().toSqlLiteral( dbColumn.getDefaultValue() ) )
        .append( " " );
    }

    // When includeNullability is false, neither NULL nor NOT NULL appears in the definition.
    String columnNullString = includeNullability ? getColumnNullString( dbColumn ) : "";
    return dbColumn.getName() + ' '
      + getDatabase().getDBSupport().getSQLType( dbColumn.getDataType() )
      + defaultClause.toString()
      + columnNullString
      + getColumnIdentity(dbColumn);
  }

  /**
   * Package-private hook for an identity suffix; the default appends nothing, so no column is
   * declared as identity here.
   */
  String getColumnIdentity(DBColumn column)
  {
    return "";
  }

  /**
   * Runs the subclass's column metadata statement for one table through the subclass's result
   * handler. It then copies the handler's collected ColumnSchema list into an array, keeping the
   * order the handler produced.
   */
  public ColumnSchema[] getColumnSchemas( String tableName )
  {
    ResultSetHandler<ColumnSchema> rsh = getColumnMetaResultSetHandler();
    PreparedSelectStatementHandler pssh = getColumnMetaDataPSSH( tableName );
    DatabaseDependencies.getDatabase().read( rsh, pssh );
    List<ColumnSchema> results = rsh.getResults();
    return results.toArray( new ColumnSchema[results.size()] );
  }
  
  /**
   * Starts with a space because getCreateColumnSQL appends it straight after the type or the
   * default clause.
   */
  String getColumnNullString( DBColumn dbColumn )
  {
    return dbColumn.isNullableInDatabase() ? " NULL" : " NOT NULL";
  }

  protected abstract PreparedSelectStatementHandler getColumnMetaDataPSSH( String tableName );

  protected abstract ResultSetHandler<ColumnSchema> getColumnMetaResultSetHandler();

  /**
   * By default no length is written for LOB column definitions.
   */
  public boolean isLengthApplicableForLOBColumns()
  {
    return false;
  }

  /**
   * Types count as alter-compatible when ColumnSchema.columnTypeMismatch finds no mismatch with
   * the source column's data type.
   */
  public boolean areColumnTypesAlterCompatible( ColumnSchema columnSchema, SourceColumn sourceColumn )
  {
    return ! ( columnSchema.columnTypeMismatch( sourceColumn.getDataType() ) );
  }

  public Boolean areUnicodeColumnsUsed() throws GWLifecycleException
  {
    return false;
  }

  /**
   * Names come from buildTableSchema, so a subclass that reads indexes there changes this result
   * without overriding it. Order follows getColumnBasedIndexes.
   */
  public String[] getNamesOfAllExistingIndexes( String tableName )
  {
    TableSchema tmd = buildTableSchema( tableName );
    ColumnBasedIndexSchema[] indexes = tmd.getColumnBasedIndexes();
    List<String> namesList = new ArrayList();
    for ( ColumnBasedIndexSchema index : indexes )
    {
      namesList.add( index.getName() );
    }
    return namesList.toArray( new String[namesList.size()] );
  }

  /**
   * Looks up the column's ColumnSchema in a fresh table schema. It keeps each index whose contains
   * test accepts that schema, in the order getColumnBasedIndexes gives.
   */
  public ColumnBasedIndexSchema[] getColumnBasedIndexesWhichIncludeColumn( String tableName, String columnName )
  {
    TableSchema tmd = buildTableSchema( tableName );
    ColumnSchema cmd = tmd.getColumnSchema( columnName );
    ColumnBasedIndexSchema[] indexes = tmd.getColumnBasedIndexes();

    List<ColumnBasedIndexSchema> indexList = new ArrayList();
    for ( ColumnBasedIndexSchema index : indexes )
    {
      if ( index.contains( cmd ) )
      {
        indexList.add( index );
      }
    }
    return indexList.toArray( new ColumnBasedIndexSchema[indexList.size()] );
  }

  /**
   * Applies the same filter as getColumnBasedIndexesWhichIncludeColumn and keeps only the names.
   * An empty array means no column-based index uses the column.
   */
  public String[] getNamesOfColumnBasedIndexesWhichIncludeColumn( String tableName, String columnName )
  {
    ColumnBasedIndexSchema[] indexes = getColumnBasedIndexesWhichIncludeColumn( tableName, columnName );
    List<String> namesList = new ArrayList();
    for ( ColumnBasedIndexSchema index : indexes )
    {
      namesList.add( index.getName() );
    }
    return namesList.toArray( new String[namesList.size()] );
  }

  /**
   * Compares the data model's indexes for the table against the names the catalog reports,
   * ignoring case, and returns the ones the catalog lacks in data model order. For example, a
   * model index "IX_Foo" is not missing when the catalog lists "ix_foo".
   */
  public DBColumnBasedIndex[] getAllMissingIndexes( AbstractDBTable table )
  {
    List<DBColumnBasedIndex> indexList = new ArrayList<DBColumnBasedIndex>();
    DBColumnBasedIndex[] columnBasedIndexes = table.getColumnBasedIndexes();
    // Each call makes one catalog read through buildTableSchema, and every name returned by
    // getAllIndexNames counts as existing.
    String[] existingIndexes = buildTableSchema( table.getName() ).getAllIndexNames();
    Set<String> indexNameSet = new HashSet<String>();
    for ( String existingIndexe : existingIndexes )
    {
      indexNameSet.add( existingIndexe.toLowerCase() );
    }

    for ( DBColumnBasedIndex index : columnBasedIndexes )
    {
      if ( !indexNameSet.contains( index.getName().toLowerCase() ) )
      {
        indexList.add( index );
      }
    }
    return indexList.toArray( new DBColumnBasedIndex[indexList.size()] );
  }

  /**
   * Unpacks the index definition into parallel arrays, one slot per key column in key order. It
   * then delegates to the string-based overload with recreateIndex false and the table's
   * tablespace name as the table holds it.
   */
  public String getCreateColumnBasedIndexSQL( AbstractTable table, DBColumnBasedIndex indexDefinition, boolean forInstrumentationTable )
  {
    DBKeyColumn[] keyColumns = indexDefinition.getKeyColumns();
    String[] columnNames = new String[keyColumns.length];
    boolean[] columnSortOrders = new boolean[keyColumns.length];
    boolean[] columnNullableInDatabases = new boolean[keyColumns.length];
    for ( int colCtr = 0; colCtr < columnNames.length; colCtr++ )
    {
      columnNames[colCtr] = keyColumns[colCtr].getName();
      columnSortOrders[colCtr] = keyColumns[colCtr].isAscending();
      columnNullableInDatabases[colCtr] = keyColumns[colCtr].isNullableInDatabase();
    }

    return getCreateColumnBasedIndexSQL( table.getName(),
                                         indexDefinition.isUnique(),
                                         indexDefinition.isClustered(),
                                         indexDefinition.getName(),
                                         columnNames,
                                         columnSortOrders,
                                         columnNullableInDatabases,
                                         table.getTableSpaceName(),
                                         forInstrumentationTable,
                                         false);
  }

  public int getMaxIndexNameLength()
  {
    return _maxIndexNameLength;
  }

  /**
   * The table name is not part of the default statement; ("T", "IX1") gives "DROP INDEX IX1".
   */
  public String getDropIndexSQL( String tableName, String indexName )
  {
    return "DROP INDEX " + indexName;
  }

  public boolean supportsClusteredIndexes()
  {
    return false;
  }

  public boolean supportsPartitionedIndexes()
  {
    return false;
  }

  /**
   * Produces one wrapped statement per missing index, in the order getAllMissingIndexes returns
   * them, or an empty array when none is missing. Each statement carries the table name and a
   * description naming the table.
   */
  public WrappedSQLStatement[] getAddAllIndicesSQL( AbstractDBTable table )
  {
    DBColumnBasedIndex[] indices = getAllMissingIndexes( table );
    WrappedSQLStatement[] indicesSQL = new WrappedSQLStatement[indices.length];
    for ( int i = 0; i < indices.length; i++ )
    {
      DBColumnBasedIndex index = indices[i];
      indicesSQL[i] = new WrappedSQLStatement( getCreateColumnBasedIndexSQL( table, index, false ), "Creating all indices on " + table.getName(), SQLStatementType.TC_DROPINDEX, table.getName() );
    }
    return indicesSQL;
  }

  /**
   * Builds "CREATE [UNIQUE] INDEX name ON table (cols)" followed by getIndexPlacement. For a
   * unique index IX1 on T with A ascending and B descending, the result is "CREATE UNIQUE INDEX
   * IX1 ON T (A, B DESC)" plus any placement text. columnSortOrders must be at least as long as
   * columnNames, because the two are indexed in step.
   */
  public String getCreateColumnBasedIndexSQL(
          String tableName,
          boolean unique,
          boolean clustered,
          String indexName,
          String[] columnNames,
          boolean[] columnSortOrders,
          boolean[] columnNullableInDatabases,
          String tableTablespaceName,
          boolean forInstrumentationTable,
          boolean recreateIndex )
  {
    StringBuffer sql = new StringBuffer();
    sql.append( "CREATE " );
    if ( unique )
    {
      sql.append( "UNIQUE " );
    }

    sql.append( "INDEX " );
    sql.append( indexName );
    sql.append( " ON " ).append( tableName ).append( " (" );

    // Columns are comma-separated with no separator before the first one. Ascending columns carry
    // no keyword, and only a false sort order adds DESC.
    for ( int i = 0; i < columnNames.length; i++ )
    {
      if ( i > 0 )
      {
        sql.append( ", " );
      }
      sql.append( columnNames[i] );

      if ( !columnSortOrders[i] )
      {
        sql.append( " DESC" );
      }
    }

    sql.append( ')' ).append( getIndexPlacement( tableTablespaceName, false ) );
    return sql.toString();
  }

  protected String getClusteredIndexKeyword()
  {
    return "";
  }

  /**
   * Receives the tablespace name as the caller holds it; the default adds no placement clause
   * after the column list.
   */
  protected String getIndexPlacement( String logicalTableTablespace, boolean clustered )
  {
    return "";
  }

  public boolean requiresColumnBasedIndexesToBeDroppedOnKeyColumnRename()
  {
    return true;
  }

  /**
   * Folds raw index rows, one row per key column, into ColumnBasedIndexSchema objects. When the
   * caller passes an empty list, it is first filled from the catalog for this table, primary keys
   * included, so the caller sees those rows afterwards. Grouping depends on row order: each
   * index's key columns must be contiguous and start at position 1.
   */
  public List<ColumnBasedIndexSchema> getColumnBasedIndexSchemas( TableSchema tableSchema,
                                                                List<RawColumnBasedIndexRow> rawColumnBasedIndexRows )
  {
    // A non-empty list is used as given and not re-read; only an empty one triggers the catalog
    // query.
    if ( rawColumnBasedIndexRows != null && rawColumnBasedIndexRows.size() == 0 )
    {
      List<Object[]> results = getAllColumnBasedIndexesForTable( tableSchema, true );

      for ( Object[] row : results )
      {
        // The flag columns come back as Integer 1/0.
        boolean partitioned = ( 1 == (Integer)row[9] );
        boolean reverse = ( 1 == (Integer)row[11] );
        // The column layout follows getAllColumnBasedIndexesClasses, with strings at 0 to 2 and at
        // 8 and integers at 3 to 7 and 9 to 11. A null at column 7 becomes 0 before construction.
        RawColumnBasedIndexRow rcbir = new RawColumnBasedIndexRow( (String)row[0], (String)row[1], (String)row[2],
                                                                  (Integer)row[3], (Integer)row[4], (Integer)row[5], (Integer)row[6],
                                                                  row[7] == null ? 0 : (Integer)row[7], (String)row[8],partitioned, reverse );
        rawColumnBasedIndexRows.add( rcbir );
      }
    }
    // Accumulators for the index currently being collected. They hold the last row's values, so
    // they still describe that index when it is flushed.
    List<ColumnBasedIndexSchema> cbimdList = new ArrayList();
    List<KeyColumnSchema> keyColumnList = new ArrayList();

    String indexName = null;
    boolean uniqueIndex = false;
    boolean clusteredIndex = false;
    int indid = 0;
    String compression = null;
    String compressionName = null;
    boolean partitioned = false;
    boolean reverse = false;
    // Example: with rows (IX_A, pos 1), (IX_A, pos 2), (IX_B, pos 1), the third row sees position
    // 1 with two key columns pending. IX_A is added using the name and flags still held from the
    // second row, and only then are the fields overwritten with IX_B's values.
    for ( RawColumnBasedIndexRow rawColumnBasedIndexRow : rawColumnBasedIndexRows )
    {
      String localName = rawColumnBasedIndexRow.getIndexName();

      String columnName = rawColumnBasedIndexRow.getColumnName();
      int position = rawColumnBasedIndexRow.getPosition();

      int uniqueness = rawColumnBasedIndexRow.getUniqueness();

      compression = rawColumnBasedIndexRow.getCompression();

      // An indid of 1 marks a clustered index; any other value counts as non-clustered.
      boolean isClustered = ( rawColumnBasedIndexRow.getIndid() == 1 );

      // A uniqueness of 1 means unique; any other value means non-unique.
      boolean isUnique = ( uniqueness == 1 );

      // A key column at position 1 starts a new index, so the collected one is complete
      if ( position == 1 && keyColumnList.size() > 0 )
      {
        addColumnBasedIndexToList( cbimdList, keyColumnList, indexName, uniqueIndex, clusteredIndex, indid, compressionName, partitioned, reverse);
        keyColumnList = new ArrayList();
      }
      // These assignments must follow the flush above. Moving them earlier would record the
      // previous index under the new index's name and flags.
      partitioned = rawColumnBasedIndexRow.isPartitioned();
      reverse = rawColumnBasedIndexRow.isReverse();
      uniqueIndex = isUnique;
      clusteredIndex = isClustered;
      indexName = localName;
      indid = rawColumnBasedIndexRow.getIndid();
      compressionName = compression;

      // Looks up the key column's schema in the table schema. Its nullability is written back into
      // the raw row, which the caller's list may still hold, so the raw row and the key column
      // agree.
      ColumnSchema cmd = tableSchema.getColumnSchema( columnName );
      rawColumnBasedIndexRow.setIsNullable( cmd.isNullable() );
      keyColumnList.add( new KeyColumnSchema( cmd, rawColumnBasedIndexRow.isAscending(), rawColumnBasedIndexRow.isNullable() ) );
    }

    // Handle last index in list
    if ( keyColumnList.size() > 0 )
    {
      // Without this flush the final index would be lost, because no following position-1 row
      // closes it. An empty row list yields an empty result.
      addColumnBasedIndexToList( cbimdList, keyColumnList, indexName, uniqueIndex, clusteredIndex, indid, compression, partitioned, reverse );
    }

    return cbimdList;
  }

  /**
   * A null schema selects the whole-catalog query over every table; otherwise the subclass's
   * prepared statement for that one table runs. Both are read with the twelve column types below.
   */
  protected List<Object[]> getAllColumnBasedIndexesForTable( TableSchema tableSchema, boolean includePrimaryKeys )
  {
    if ( tableSchema == null )
    {
      return getDatabase().read( getAllColumnBasedIndexesClasses(), getAllColumnBasedIndexesSQL( includePrimaryKeys ) );
    }
    return getDatabase().read( getAllColumnBasedIndexesClasses(), getAllColumnBasedIndexesPSSH( tableSchema, includePrimaryKeys ) );
  }

  protected abstract String getAllColumnBasedIndexesSQL( boolean includePrimaryKeys );

  protected abstract PreparedSelectStatementHandler getAllColumnBasedIndexesPSSH( TableSchema tableSchema, boolean includePrimaryKeys );

  /**
   * Twelve columns in the order the row parsers expect: three VARCHAR, five INTEGER, one VARCHAR,
   * then three INTEGER. A change here must be matched in getColumnBasedIndexSchemas and
   * getRawColumnBasedIndexRowsKeyedByTableName.
   */
  protected GWJdbcType[] getAllColumnBasedIndexesClasses()
  {
    return new GWJdbcType[]
    {
      GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.INTEGER, GWJdbcType.INTEGER,
      GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.VARCHAR, GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.INTEGER
    };
  }

  /**
   * Copies the key column list into an array, so later changes to the list do not alter the index
   * just added.
   */
  protected void addColumnBasedIndexToList( List<ColumnBasedIndexSchema> cbimdList,
                                          List<KeyColumnSchema> keyColumnList,
                                          String indexName,
                                          boolean uniqueIndex,
                                          boolean isClustered,
                                          int indid, String compression, boolean partitioned, boolean reverse )
  {
    KeyColumnSchema[] keyColumns = keyColumnList.toArray( new KeyColumnSchema[keyColumnList.size()] );
    ColumnBasedIndexSchema cbimd = new ColumnBasedIndexSchema( indexName, keyColumns, uniqueIndex, isClustered, indid, compression,partitioned,reverse );
    cbimdList.add( cbimd );
  }

  public int getIndexBlockCount( AbstractDBIndex index )
  {
    return 0;
  }

  /**
   * Returns an empty array when the table has no primary key; otherwise it returns one drop
   * statement per referencing foreign key. Each info row holds the constraint name at 0 and the
   * referencing table at 1, and each drop is issued against the referencing table.
   */
  public String[] getDropReferencingForeignKeysSQL( String tableName )
  {
    if ( !primaryKeyExists( tableName ) )
    {
      return new String[0];
    }

    List<String> sqls = new ArrayList();
    String[][] fkInfo = getForeignKeyInfoFromPKTable( tableName );

    for ( String[] fkRow : fkInfo )
    {
      String fkName = fkRow[ 0 ];
      String fkTable = fkRow[ 1 ];

      sqls.add( getDropForeignKeyByFKNameSQL( fkTable, fkName ) );
    }

    return sqls.toArray( new String[sqls.size()] );
  }

  /**
   * This per-index variant returns false, while the table-wide
   * requiresColumnBasedIndexesToBeDroppedOnKeyColumnRename returns true.
   */
  public boolean requiresColumnBasedIndexToBeDroppedOnKeyColumnRename( ColumnBasedIndexSchema index )
  {
    return false;
  }

  /**
   * Holds an index name, its uniqueness and the raw key column rows added to it, in the order they
   * were added. getKeyColumns returns the internal list itself, so a caller that modifies the
   * returned list modifies this key.
   */
  protected class IndexKey
  {
    private String _name;
    private boolean _unique;
    private List<RawColumnBasedIndexRow> _keyColumns;

    public IndexKey( String name, boolean unique )
    {
      _name = name;
      _unique = unique;
      _keyColumns = new ArrayList();
    }

    protected void addKeyColumn( RawColumnBasedIndexRow col )
    {
      _keyColumns.add( col );
    }

    public String getName()
    {
      return _name;
    }

    public boolean isUnique()
    {
      return _unique;
    }

    public List<RawColumnBasedIndexRow> getKeyColumns()
    {
      return _keyColumns;
    }
  }

  public boolean isBackingIndexRequiredForConstraint()
  {
    return false;
  }

  protected abstract String getAllForeignKeyConstraintSQL();

  /**
   * Four VARCHAR columns; getRawForeignKeyConstraintRowsKeyedByTableName reads all four, with the
   * table name at 0.
   */
  private GWJdbcType[] getAllForeignKeyConstraintClasses()
  {
    return new GWJdbcType[]
    {
      GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR
    };
  }

  /**
   * A table counts as having a primary key exactly when getPrimaryKeyNameFromDatabase returns a
   * non-null name.
   */
  public boolean primaryKeyExists( String tableName )
  {
    return getPrimaryKeyNameFromDatabase( tableName ) != null;
  }

  public String getDropForeignKeyByFKNameSQL( String tableName, String fkeyName )
  {
    return "alter table " + tableName + " drop constraint " + fkeyName;
  }

  /**
   * The constraint name is read from the database each time this is called.
   */
  public String getDropPrimaryKeySQL( String tableName )
  {
    return "ALTER TABLE " + tableName + " DROP CONSTRAINT " + getPrimaryKeyNameFromDatabase( tableName );
  }

  /**
   * Adds an unnamed foreign key from the referencing column to the referenced table's primary key
   * column, so the database chooses the constraint name. For table A whose column BID references
   * table B with key ID, the result is "ALTER TABLE A ADD FOREIGN KEY (BID) REFERENCES B(ID)".
   */
  public String getCreateForeignKeySQL( String tableName, DBForeignKey foreignKey )
  {
    StringBuffer sb = new StringBuffer();

    SourceColumn fkColumn = foreignKey.getReferencingColumn();

    sb.append( "ALTER TABLE " ).append( tableName ).append( " ADD FOREIGN KEY (" ).append( fkColumn.getName() )
      .append( ") REFERENCES " ).append( fkColumn.getReferencedTable().getName() ).append( '(' )
      .append( fkColumn.getReferencedTable().getPrimaryKey().getKeyColumn().getName() ).append( ")" );

    return sb.toString();
  }

  /**
   * Builds a single-column primary key. With every default hook, table T and key ID give "ALTER
   * TABLE T ADD PRIMARY KEY (ID) ": clustering adds nothing, the DDL options hook adds one space
   * and placement adds nothing.
   */
  public String getCreatePrimaryKeySQL( String tableName, DBPrimaryKey primaryKey, String tableTableSpaceName )
  {
    return
      "ALTER TABLE " + tableName + " ADD PRIMARY KEY " + getPrimaryKeyClustering( tableName, primaryKey.getKeyColumn().getName() ) + '(' + primaryKey.getKeyColumn().getName() + ')'
        + getAdditionalCreatePrimaryKeyDDLOptionsSQL( tableName, new String[]
        {
          primaryKey.getKeyColumn().getName()
        } )
        + getPrimaryKeyPlacement( tableTableSpaceName );
  }

  protected String getPrimaryKeyPlacement( String tableLogicalTablespaceName )
  {
    return "";
  }

  /**
   * Returns a single space rather than an empty string, as the primary key variant below also
   * does.
   */
  protected String getAdditionalCreateIndexDDLOptionsSQL( boolean unique, String tableName, String[] keycolumns )
  {
    return " ";
  }

  protected String getAdditionalCreatePrimaryKeyDDLOptionsSQL( String tableName, String[] keycolumns )
  {
    return " ";
  }

  /**
   * The hook's text goes between "PRIMARY KEY " and the opening parenthesis; the default inserts
   * nothing.
   */
  protected String getPrimaryKeyClustering( String tableName, String columnName )
  {
    return "";
  }

  /**
   * supportsSequences is false here, so a call is reported through Assert.check, and null is
   * returned if that returns.
   */
  public String getCreateSequenceSQL( String sequenceName )
  {
    Assert.check( "Unexpected call to getCreateSequenceSQL() for " + sequenceName );
    return null;
  }

  /**
   * The Java source and function DDL methods here throw UnsupportedOperationException rather than
   * returning SQL.
   */
  public String getCreateJavaSourceSQL( String className, String classSource )
  {
    throw new UnsupportedOperationException( "Create Java source not supported for this database type" );
  }

  public String getDropJavaSourceSQL( String className )
  {
    throw new UnsupportedOperationException( "Drop Java source not supported for this database type" );
  }

  public String getCreateFunctionSQL( String functionName, String functionSource )
  {
    throw new UnsupportedOperationException( "Create function not supported for this database type" );
  }

  public String getDropFunctionSQL( String functionName )
  {
    throw new UnsupportedOperationException( "Drop function not supported for this database type" );
  }

  public String getDropSequenceSQL( String sequenceName )
  {
    Assert.check( "Unexpected call to getDropSequenceSQL() for " + sequenceName );
    return null;
  }

  public boolean supportsSequences()
  {
    return false;
  }

  /**
   * Collections.emptyList is immutable, so callers must not add to this result or to the stored
   * procedure list below.
   */
  public List<String> getAllSequenceNames()
  {
    return Collections.emptyList();
  }

  public List<StoredProcedureSchema> getAllStoredProcedures()
  {
    return Collections.emptyList();
  }

  public String getDropViewSQL( String viewName )
  {
    return "DROP VIEW " + viewName;
  }

  /**
   * Arguments are inserted verbatim, so ("p", "1, 'x'") gives "CALL p(1, 'x')".
   */
  public String getInvokeProcedureSQL( String procName, String arguments )
  {
    return "CALL " + procName + "(" + arguments + ")";
  }

  public String getDropProcedureSQL( String procedureName )
  {
    return "DROP PROCEDURE " + procedureName;
  }

  /**
   * No recreate steps are added to the upgrader context by default.
   */
  public void addRecreateFunctionsSteps( UpgraderContext upgraderContext )
  {
  }

  public List<DBStoredProcedure> getStoredProcedureSchemaObjects()
  {
    return Collections.emptyList();
  }

  public boolean supportsHistoricalDatabaseCatalogStatistics()
  {
    return false;
  }

  /**
   * Null selections include every source table, staging table and typelist table.
   */
  public DatabaseStatistics getDatabaseStatistics( boolean includeActualRowCount, boolean showPreviousStatistics, Date previousStatisticsPointInTime )
  {
    return getDatabaseStatistics( null, null, null, includeActualRowCount, showPreviousStatistics, previousStatisticsPointInTime );
  }

  public void verifyHistoryIsAvailableForThisDate( Date previousStatisticsPointInTime )
  {
    // Assumed history is available unless subclass implements this method.
  }

  /**
   * Builds statistics for all tables or for selected ones. The index name sync runs first, even
   * when statistics are unsupported and an empty DatabaseStatistics is returned. Index rows for
   * the whole catalog are fetched once and shared by every per-table call. A selected name missing
   * from the data model throws RuntimeException, and the statistics gathered so far are not
   * returned.
   */
  public DatabaseStatistics getDatabaseStatistics( CaseInsensitiveSet selectedTables, CaseInsensitiveSet selectedStagingTables,
                                                   CaseInsensitiveSet selectedTypeListTables, boolean includeActualRowCount,
                                                   boolean showPreviousStatistics, Date previousStatisticsPointInTime )
  {
    getDatabase().getDataModel().synchIndexNamesInDataModelToOnDiskNames( null, true );

    DatabaseStatistics dbc = new DatabaseStatistics();

    // Returns an object with no start time, end time or tables.
    if ( !supportsDatabaseCatalogStatistics() )
    {
      return dbc;
    }

    // The history check runs only when previous statistics are requested together with a point in
    // time.
    if ( showPreviousStatistics && previousStatisticsPointInTime != null )
    {
      verifyHistoryIsAvailableForThisDate( previousStatisticsPointInTime );
    }

    // The start time is taken after the sync and the support check, so the interval covers only
    // the catalog reads that follow.
    dbc.setStartTime( PLDependencies.getSystemClock().getDateTime() );

    List<PotentialMissingIndexCatalogStatistics> potentialMissingIndexes = getPotentialMissingIndexCatalogStatistics();
    for ( PotentialMissingIndexCatalogStatistics pmics : potentialMissingIndexes )
    {
      dbc.addPotentialMissingIndex( pmics );
    }

    // Primary keys are included, and the map is case-insensitive on table name for the per-table
    // lookups.
    Map<String, List<RawColumnBasedIndexRow>> cbiMap = getAllRawColumnBasedIndexRowsKeyedByTableName( true );
    Map<String, AbstractDBTable> abstractTablesMap = DatabaseDependencies.getDatabase().getDataModel().getAbstractDBTablesByName();

    // Temporary tables are skipped only on the all-tables path; a selected table is used whatever
    // its kind.
    if ( selectedTables == null )
    {
      DBTable[] dbTables = DatabaseDependencies.getDatabase().getDataModel().getDBTables();
      for ( DBTable dbTable : dbTables )
      {
        if ( !dbTable.isTempTable() )
        {
          dbc.addSourceTable( getTableCatalogStatistics( dbTable, cbiMap, includeActualRowCount, showPreviousStatistics, previousStatisticsPointInTime ) );
        }
      }
    }
    else
    {
      for ( Object selectedTable : selectedTables )
      {
        String tableName = (String)selectedTable;
        // Source table names are lowercased before the lookup in the data model map.
        DBTable dbTable = (DBTable)abstractTablesMap.get( tableName.toLowerCase() );
        if ( dbTable == null )
        {
          throw new RuntimeException( "Table " + tableName + " should exist in DataModel" );
        }
        dbc.addSourceTable( getTableCatalogStatistics( dbTable, cbiMap, includeActualRowCount, showPreviousStatistics, previousStatisticsPointInTime ) );
      }
    }

    Map<String, DBStagingTable> stagingTableMap = DatabaseDependencies.getDatabase().getDataModel().getDBStagingTablesByName();
    if ( selectedStagingTables == null )
    {
      Collection<DBStagingTable> collection = stagingTableMap.values();
      for ( DBStagingTable dbStagingTable : collection )
      {
        dbc.addStagingTable( getTableCatalogStatistics( dbStagingTable, cbiMap, includeActualRowCount, showPreviousStatistics, previousStatisticsPointInTime ) );
      }
    }
    else
    {
      for ( Object selectedStagingTable : selectedStagingTables )
      {
        String stagingTableName = (String)selectedStagingTable;
        // Staging table names are looked up as given, without lowercasing.
        DBStagingTable dbStagingTable = (DBStagingTable)stagingTableMap.get( stagingTableName );
        if ( dbStagingTable == null )
        {
          throw new RuntimeException( "Staging table " + stagingTableName + " should exist in DataModel" );
        }
        dbc.addStagingTable( getTableCatalogStatistics( dbStagingTable, cbiMap, includeActualRowCount, showPreviousStatistics, previousStatisticsPointInTime ) );
      }
    }

    if ( selectedTypeListTables == null )
    {
      DBTypeListTable[] dbTypeListTables = DatabaseDependencies.getDatabase().getDataModel().getDBTypeListTables();
      for ( DBTypeListTable dbTypeListTable : dbTypeListTables )
      {
        dbc.addTypeListTable( getTableCatalogStatistics( dbTypeListTable, cbiMap, includeActualRowCount, showPreviousStatistics, previousStatisticsPointInTime ) );
      }
    }
    else
    {
      for ( Object selectedTypeListTable : selectedTypeListTables )
      {
        String typelistTableName = (String)selectedTypeListTable;
        // Typelist names are looked up in the same abstract table map as source tables, also as
        // given.
        DBTypeListTable dbTypelistTable = (DBTypeListTable)abstractTablesMap.get( typelistTableName );
        if ( dbTypelistTable == null )
        {
          throw new RuntimeException( "Typelist table " + typelistTableName + " should exist in DataModel" );
        }
        dbc.addTypeListTable( getTableCatalogStatistics( dbTypelistTable, cbiMap, includeActualRowCount, showPreviousStatistics, previousStatisticsPointInTime ) );
      }
    }

    // The end time is taken once every per-table statistic has been added.
    dbc.setEndTime( PLDependencies.getSystemClock().getDateTime() );
    return dbc;
  }

  /**
   * Returns null when statistics are unsupported, and unlike getDatabaseStatistics it checks
   * support before the index name sync. Only this table's index rows are read, and neither actual
   * row counts nor previous statistics are requested. The lookup tries the data model's tables,
   * then its staging tables, both by lowercased name; an unknown name throws
   * IllegalArgumentException.
   */
  public TableStatistics getTableStatistics( String tableName )
  {
    TableStatistics tableStatistics = null;

    if ( ! supportsDatabaseCatalogStatistics() )
    {
      return tableStatistics;
    }
    getDatabase().getDataModel().synchIndexNamesInDataModelToOnDiskNames( null, true );

    TableSchema tmd = buildTableSchema( tableName );
    // The table schema limits the index query to this table. Grouping still yields a map keyed by
    // table name, which is the form getTableCatalogStatistics takes.
    List<Object[]> cbiResults = getAllColumnBasedIndexesForTable( tmd, true );
    Map<String, List<RawColumnBasedIndexRow>> cbi = getRawColumnBasedIndexRowsKeyedByTableName( cbiResults );
    Map<String, AbstractDBTable> tablesByName = getDatabase().getDataModel().getAbstractDBTablesByName();
    AbstractTable abstractTable = tablesByName.get( tableName.toLowerCase() );

    if ( abstractTable == null )
    {
      abstractTable = (AbstractTable) getDatabase().getDataModel().getDBStagingTablesByName().get( tableName.toLowerCase() );
      if ( abstractTable == null )
      {
        throw new IllegalArgumentException( "DatabaseStatisticsRequest has an invalid table: " + tableName );
      }
    }
    tableStatistics = getTableCatalogStatistics( abstractTable, cbi, false, false, null );
    return tableStatistics;
  }

  protected abstract List<PotentialMissingIndexCatalogStatistics> getPotentialMissingIndexCatalogStatistics();

  protected abstract TableStatistics getTableCatalogStatistics( AbstractTable abstractTable,
                                                                Map<String,
                                                                List<RawColumnBasedIndexRow>> cbiMap,
                                                                boolean includeActualRowCount,
                                                                boolean showPreviousStatistics,
                                                                Date previousStatisticsPointInTime );

  /**
   * Runs one whole-catalog index query and groups the rows by table; both getDatabaseStatistics
   * and buildDatabaseSchema use it.
   */
  public Map<String, List<RawColumnBasedIndexRow>> getAllRawColumnBasedIndexRowsKeyedByTableName( boolean includePrimaryKeys )
  {
    List<Object[]> cbiResults = getAllColumnBasedIndexesForTable( null, includePrimaryKeys );
    return getRawColumnBasedIndexRowsKeyedByTableName( cbiResults );
  }

  /**
   * Returns a new, empty set on each call.
   */
  public Set<DBValidationCheck> getSchemaValidationSQL()
  {
    return new HashSet<DBValidationCheck>();
  }

  protected abstract String getAllTableNamesTablespaceNamesUnusedColumnCountsCompressionSQL();

  /**
   * Reads three catalog result sets up front: tables, all index rows and all foreign key rows. It
   * builds a TableSchema for each table whose name starts with one of the given prefixes, then
   * adds sequences and stored procedures. Prefix matching is case-sensitive, and an empty prefix
   * array admits no table.
   */
  public DatabaseSchema buildDatabaseSchema( String[] tablePrefixes )
  {
    if ( PLLoggerCategory.SERVER_DATABASE.isDebugEnabled() )
    {
      PLLoggerCategory.SERVER_DATABASE.debug( "buildDatabaseMetadata looking for following table name prefixes" );
      for ( int cntr = 0; cntr < tablePrefixes.length; cntr++ )
      {
        PLLoggerCategory.SERVER_DATABASE.debug( "Prefix[" + cntr + "] is " + tablePrefixes[cntr] );
      }
    }

    DatabaseSchema dbSchema = new DatabaseSchema();
    String sql = getAllTableNamesTablespaceNamesUnusedColumnCountsCompressionSQL();
    PLLoggerCategory.SERVER_DATABASE.debug( "buildDatabaseMetadata using query '" + sql + "'" );

    // Column layout of the table query: name, tablespace, unused column count, compression, object
    // ID, LOB tablespace.
    List<Object[]> tblResults = getDatabase().read(
      new GWJdbcType[] { GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.INTEGER, GWJdbcType.VARCHAR, GWJdbcType.INTEGER, GWJdbcType.VARCHAR },
      sql );
    // Index and foreign key rows are fetched for every table, even though only prefixed tables are
    // kept. Both maps are case-insensitive, so a table name matches its rows whatever case the
    // catalog uses for each.
    Map<String, List<RawColumnBasedIndexRow>> cbiMap = getAllRawColumnBasedIndexRowsKeyedByTableName( true );
    List<Object[]> fkcResults = getDatabase().read( getAllForeignKeyConstraintClasses(), getAllForeignKeyConstraintSQL() );
    Map<String, List<RawForeignKeyConstraintRow>> fkcMap = getRawForeignKeyConstraintRowsKeyedByTableName( fkcResults );

    for ( Object[] row : tblResults )
    {
      String tableName = (String) row[0];
      String tablespaceName = (String) row[1];
      int unusedColumnCount = (Integer) row[2];
      String compression = (String) row[3];
      int objectID = (Integer) row[4];
      String lobTablespaceName = (String) row[5];

      PLLoggerCategory.SERVER_DATABASE.debug( "Examining table named '" + tableName + "'" );
      boolean ofInterest = false;
      for (String tablePrefixe : tablePrefixes) {
        if (tableName.startsWith(tablePrefixe)) {
          ofInterest = true;
          break;
        }
      }

      if ( !ofInterest )
      {
        PLLoggerCategory.SERVER_DATABASE.debug( "Table named '" + tableName + "' is not interesting" );
      }
      else
      {
        // Tables with no index or foreign key rows get fresh empty lists instead of null.
        List<RawColumnBasedIndexRow> cbiList = (List<RawColumnBasedIndexRow>)cbiMap.get( tableName );
        List<RawForeignKeyConstraintRow> fkcList = (List<RawForeignKeyConstraintRow>)fkcMap.get( tableName );
        TableSchema tableMD = new TableSchema( dbSchema,
                                             tableName,
                                             tablespaceName,
                                             lobTablespaceName,
                                             objectID,
                                             compression,
                                             unusedColumnCount,
                                             cbiList != null ? cbiList : new ArrayList(),
                                             fkcList != null ? fkcList : new ArrayList() );
        dbSchema.addTable( tableMD );
        PLLoggerCategory.SERVER_DATABASE.debug( "Added table '" + tableMD.getName() + "' to db metadata" );
      }
    }

    // Sequences and stored procedures come from the database's catalog support object rather than
    // straight from this instance, and they are added without prefix filtering.
    List<String> sequenceNames = getDatabase().getDBCatalogSupport().getAllSequenceNames();
    for( String sequenceName : sequenceNames )
    {
      dbSchema.addSequenceSchema( new SequenceSchema( sequenceName ) );
    }

    List<StoredProcedureSchema> storedProcedureSchemas = getDatabase().getDBCatalogSupport().getAllStoredProcedures();

    for( StoredProcedureSchema storedProcedureSchema : storedProcedureSchemas )
    {
      dbSchema.addStoredprocedureSchema( storedProcedureSchema );
    }

    return dbSchema;
  }

  // The index rows may cover several tables, so they are grouped by table name.
  protected Map<String,List<RawColumnBasedIndexRow>> getRawColumnBasedIndexRowsKeyedByTableName( List<Object[]> cbiResults )
  {
    // The map is case-insensitive, so rows for "CC_FOO" and "cc_foo" land in one list. Within a
    // table, rows keep query order, and getColumnBasedIndexSchemas relies on that order to group
    // key columns by position.
    Map<String,List<RawColumnBasedIndexRow>> map = new CaseInsensitiveHashMap();
    for( Object[] cbiResult : cbiResults )
    {
      String tableName = (String) cbiResult[0];
      List<RawColumnBasedIndexRow> list = (List<RawColumnBasedIndexRow>)map.get( tableName );
      if ( list == null )
      {
        list = new ArrayList<RawColumnBasedIndexRow>();
        map.put(  tableName, list );
      }
      // The flag columns come back as Integer 1/0.
      boolean partitioned = ( 1 == (Integer)cbiResult[9] );
      boolean reverse = ( 1 == (Integer)cbiResult[11] );
      RawColumnBasedIndexRow rcbir = new RawColumnBasedIndexRow( (String) cbiResult[0], (String) cbiResult[1], (String) cbiResult[2],
                                                                  (Integer) cbiResult[3], (Integer) cbiResult[4], (Integer) cbiResult[5], (Integer) cbiResult[6],
                                                                  (Integer) cbiResult[7], (String) cbiResult[8],partitioned, reverse);
      list.add( rcbir );
    }
    return map;
  }

  /**
   * Groups foreign key rows the same way as the index rows: four strings per row, keyed
   * case-insensitively by column 0.
   */
  private Map<String, List<RawForeignKeyConstraintRow>> getRawForeignKeyConstraintRowsKeyedByTableName( List<Object[]> fkcResults )
  {
    Map<String, List<RawForeignKeyConstraintRow>> map = new CaseInsensitiveHashMap();
    for ( Object[] fkcResult : fkcResults )
    {
      String tableName = (String) fkcResult[0];
      List<RawForeignKeyConstraintRow> list = (List<RawForeignKeyConstraintRow>) map.get( tableName );
      if ( list == null )
      {
        list = new ArrayList<RawForeignKeyConstraintRow>();
        map.put( tableName, list );
      }
      RawForeignKeyConstraintRow rfkcr = new RawForeignKeyConstraintRow(
        (String) fkcResult[ 0 ], (String) fkcResult[ 1 ], (String) fkcResult[ 2 ], (String) fkcResult[ 3 ]
        );
      list.add( rfkcr );
    }
    return map;
  }

  public UpgraderConfiguration getUpgraderConfiguration()
  {
    return _upgraderConfiguration;
  }

  /**
   * A configured threshold of 0 turns the dump off and returns null without measuring time.
   */
  public byte[] getInstrumentationPagesForVersionTriggers( Date beginTime, Date endTime, DBMSCounters initialDBMSCounters )
  {
    if ( _upgraderConfiguration.getVersionTriggerDBMSDumpThreshold() == 0 )
    {
      return null;
    }
    return getInstrumentationPages( beginTime, endTime, initialDBMSCounters, _upgraderConfiguration.getVersionTriggerDBMSDumpThreshold() );
  }

  /**
   * Follows the same rule as the version trigger variant, using the upgrade phase threshold.
   */
  public byte[] getInstrumentationPagesForUpgradePhases( Date beginTime, Date endTime, DBMSCounters initialDBMSCounters )
  {
    if ( _upgraderConfiguration.getUpgradePhaseDBMSDumpThreshold() == 0 )
    {
      return null;
    }
    return getInstrumentationPages( beginTime, endTime, initialDBMSCounters, _upgraderConfiguration.getUpgradePhaseDBMSDumpThreshold() );
  }

  /**
   * Returns null when the elapsed time is below the threshold; otherwise it defers to
   * getInstrumentationPagesCore, which returns null unless a subclass overrides it.
   */
  public byte[] getInstrumentationPages( Date beginTime, Date endTime, DBMSCounters initialDBMSCounters, int thresholdInSeconds )
  {
    // Integer division truncates. With begin at 0 ms and end at 59,999 ms the result is 59
    // seconds, below a 60 second threshold, while 60,000 ms reaches it.
    long elapsedSeconds = ( endTime.getTime() - beginTime.getTime() ) / 1000;
    if ( elapsedSeconds < thresholdInSeconds )
    {
      return null;
    }
    return getInstrumentationPagesCore( beginTime, endTime, initialDBMSCounters );
  }

  protected byte[] getInstrumentationPagesCore( Date beginTime, Date endTime, DBMSCounters initialDBMSCounters )
  {
    return null;
  }

  /**
   * No DBMS counters are returned by default, whichever mode is requested.
   */
  public DBMSCounters getDBMSCounters( boolean inMemory )
  {
    return null;
  }

  /**
   * The returned AlterColumn is given this instance along with the table and the column.
   */
  public AlterColumn alterColumnSQL( AbstractTable table, DBColumn column )
  {
    return new AlterColumn( table, column, this );
  }

  protected abstract String[] createAlterColumnSql( AbstractTable table, DBColumn column, IDataType dataType, Boolean isNullable );

  /**
   * True only when the integer the query returns equals 1; a result of 2 gives false.
   */
  protected boolean foundMatch( String sql )
  {
    Integer results = DatabaseDependencies.getDatabase().selectInteger( sql );
    return results == 1;
  }

  protected boolean isSubtypeSpecificColumn( DBColumnMetadata column )
  {
    return column.isOnSubtype();
  }

  /**
   * Resolves the database through DatabaseDependencies on each call rather than caching it.
   */
  protected Database getDatabase()
  {
    return DatabaseDependencies.getDatabase();
  }
}
