/*
 * Keeps one cached handle per table name for a before-upgrade step and runs that table's DDL and
 * data changes against the live database. The static _tablesByName map is the shared state: get
 * hands every caller the same instance for a name, so existence flags set by one caller are seen
 * by all, and renames and temp-table creation re-register handles under new names. Most operations
 * check exists() first, run their SQL through UpgradeOperationUtil.executeInTransaction, and then
 * update the cached table, column and primary-key flags. When an operation fails, some methods
 * re-read or reset the cached state (to null, meaning unknown) before rethrowing. Query, insert,
 * update and delete builders are created bound to the handle and work on its current name.
 */
package com.elnovio.pl.system.database.upgrade;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.DBDdlSupport;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.ColumnBasedIndexSchema;
import com.elnovio.pl.system.database.datamodel.ColumnSchema;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBPrimaryKey;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.datamodel.upgrade.AbstractDBTableUpgradeSupport;
import com.elnovio.pl.system.database.dbstatistics.DBStatisticsSupport;
import com.elnovio.pl.system.database.dbstatistics.DBStatisticsTableWrapper;
import com.elnovio.pl.system.database.dbstatistics.OracleDBStatisticsSupport;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.database.support.OracleDdlSupport;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.database.upgrade.SchemaTransformationException;
import gw.api.database.upgrade.before.IBeforeUpgradeColumn;
import gw.api.database.upgrade.before.IBeforeUpgradeDeleteBuilder;
import gw.api.database.upgrade.before.IBeforeUpgradeInsertBuilder;
import gw.api.database.upgrade.before.IBeforeUpgradeInsertSelectBuilder;
import gw.api.database.upgrade.before.IBeforeUpgradeSelectBuilder;
import gw.api.database.upgrade.before.IBeforeUpgradeTable;
import gw.api.database.upgrade.before.IBeforeUpgradeUpdateBuilder;
import gw.datatype.IDataType;
import gw.pl.util.ArgCheck;
import gw.util.CiHashMap;
import gw.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Handle for one table during the before-upgrade phase; extends BaseTableImpl for the name,
 * existence flag and datamodel lookup, and adds column handles, a tri-state primary-key flag and
 * table-level DDL.
 */
@SuppressWarnings("ConstantConditions")
public final class BeforeUpgradeTableInternalImplDoNotUse extends BaseTableImpl implements IBeforeUpgradeTable {
  /**
   * Prefix for generated index names; together with indexCtr it yields tmpindex0, tmpindex1 and so
   * on.
   */
  private static final String TEMP_INDEX_NAME_PREFIX = "tmpindex";
  /**
   * Static and shared by every handle, and neither init nor clear resets it, so generated index
   * names keep counting up for as long as the class stays loaded.
   */
  private static int indexCtr = 0;
  /**
   * Registry of handles keyed by table name with prefix; it stays null until init or the first
   * get, and getIfAlreadyCreated treats null as having no handles.
   */
  private static Map<String, BeforeUpgradeTableInternalImplDoNotUse> _tablesByName = null;

  /**
   * Starts a fresh registry: the map is created if absent, otherwise emptied, so every handle
   * cached before is forgotten and the next get builds a new one whose state is unknown.
   */
  public static void init() {
    if (_tablesByName == null) {
      _tablesByName = new CiHashMap<>();
    } else {
      _tablesByName.clear();
    }
  }

  /**
   * Drops the map reference instead of clearing the handles; afterwards get builds a new map and
   * getIfAlreadyCreated returns null.
   */
  public static void clear() {
    _tablesByName = null; // don't need to clear the tables themselves
  }

  /**
   * Returns the cached handle for the name, or creates and registers one with only its name set,
   * so repeated calls with the same name give the same instance and share its flags.
   */
  public static BeforeUpgradeTableInternalImplDoNotUse get( String tableNameWithPrefix ) {
    ArgCheck.nonNull( tableNameWithPrefix, "tableNameWithPrefix" );
    if (_tablesByName == null) {
      _tablesByName = new CiHashMap<>();
    }
    BeforeUpgradeTableInternalImplDoNotUse table = _tablesByName.get( tableNameWithPrefix );
    if ( table == null ) {
      table = new BeforeUpgradeTableInternalImplDoNotUse( tableNameWithPrefix );
      _tablesByName.put( tableNameWithPrefix, table );
    }
    return table;
  }

  /**
   * Lookup without side effects: unlike get it never creates a map or a handle, and returns null
   * when either is missing.
   */
  public static BeforeUpgradeTableInternalImplDoNotUse getIfAlreadyCreated( String tableNameWithPrefix ) {
    ArgCheck.nonNull( tableNameWithPrefix, "tableNameWithPrefix" );
    if (_tablesByName == null) {
      return null;
    }
    return _tablesByName.get( tableNameWithPrefix );
  }

  /**
   * Column handles created on demand by getColumn; an entry only means a handle was asked for, not
   * that the column exists in the database.
   */
  Map<String, BeforeUpgradeColumnImpl> _columns = new CiHashMap<>();
  /**
   * Tri-state: TRUE means a primary key is known to exist, FALSE known absent, null unknown;
   * dropPrimaryKey and createPrimaryKey skip their DDL only on the matching definite value.
   */
  private Boolean _primaryKey;

  /**
   * Builds a handle from a catalog schema and marks the table and each listed column as existing;
   * _exists must be set before the loop because getColumn throws for a table that does not exist,
   * and the this(...) call does not register the handle in _tablesByName.
   */
  private BeforeUpgradeTableInternalImplDoNotUse(TableSchema tableSchema) {
    this( tableSchema.getName() );
    _exists = true;
    for (ColumnSchema columnSchema : tableSchema.getColumnSchemas()) {
      BeforeUpgradeColumnImpl column = getColumn( columnSchema.getName() );
      column._exists = true;
    }
  }

  /**
   * Sets only the name; the handle is not put in _tablesByName here, so callers such as get and
   * the temp-table methods register it themselves.
   */
  BeforeUpgradeTableInternalImplDoNotUse( String tableNameWithPrefix ) {
    super(tableNameWithPrefix);
    ArgCheck.nonNull( tableNameWithPrefix, "tableNameWithPrefix" );
  }

  /**
   * Moves this handle's registry entry to the new name. The old key is removed first, and if
   * another handle already held the new name it loses its entry and its existence becomes unknown,
   * because this handle now stands for that name.
   */
  @Override
  protected void setTableName( String tableNameWithPrefix ) {
    _tablesByName.remove( getName() );
    super.setTableName( tableNameWithPrefix );
    BeforeUpgradeTableInternalImplDoNotUse oldTable = _tablesByName.put( getName(), this );
    if ( oldTable != null ) {
      oldTable.setExists( null );
    }

    // A renamed table's primary key state is reset to unknown.
    setPrimaryKeyExists( null );
  }

  /**
   * Drops the table only if it exists, then forgets all column handles, after marking them
   * unknown, and records that there is no primary key; if the transaction throws, none of this
   * bookkeeping happens.
   */
  @Override
  public IBeforeUpgradeTable drop() {
    UpgradeOperationUtil.executeInTransaction(() -> {
        if ( exists() ) {
          dropImpl();
        } else {
          PLLoggerCategory.SERVER_DATABASE_UPGRADE.info( "Attempting to drop a table that does not exist; nothing to do." );
        }
    }, UpgradeProfilerConstants.TABLE_OPERATION, "drop");
    // Column handles may still be held by callers, so they are marked unknown before the map is
    // emptied.
    for ( BeforeUpgradeColumnImpl column : _columns.values() ) {
      column.setExists( null );
    }
    _columns.clear();
    setPrimaryKeyExists( false );
    return this;
  }

  /**
   * Creates the table from its datamodel metadata and notifies the upgrader context; an existing
   * table is logged and left alone.
   */
  @Override
  public IBeforeUpgradeTable create() {
    try {
      UpgradeOperationUtil.executeInTransaction( () -> {
        Profiler.peek().setPropertyValue("TableName", getName());
        if ( exists() ) {
          PLLoggerCategory.SERVER_DATABASE_UPGRADE.info( "Attempting to create a table that already exists; nothing to do." );
        } else {
          // The datamodel table supplies the DDL through its upgrade support, so this only works
          // for tables defined in the datamodel.
          AbstractTable dbTable = getDatamodelTable();
          // if dbTable is null (i.e. table does not exist in the datamodel), throw exception
          if (dbTable == null) {
            throw new SchemaTransformationException("Table \"" + getName() + "\" does not have metadata.");
          }
          // Overwrites the profiler property with the datamodel table's own name.
          Profiler.peek().setPropertyValue("TableName", dbTable.getName());
          dbTable.getUpgradeSupport().create();
          UpgraderContext.getActiveContext().tableCreated(dbTable);
        }
      }, UpgradeProfilerConstants.TABLE_OPERATION, "create");
      // Reached only when the transaction returned normally, including the already-exists case.
      _exists = true;
      return this;
    } catch( RuntimeException e ) {
      // A failed create may have left the table created or not, so the cached flag is re-read from
      // the database before the exception propagates.
      _exists = checkExistenceByLookingInDB( getName() );
      throw e;
    }
  }

  /**
   * Creates an empty temp table in the post-upgrade datamodel shape, then registers a new handle
   * for it under the datamodel's temp name; any earlier handle under that name is replaced without
   * being updated.
   */
  @Override
  public IBeforeUpgradeTable createNewTempTableBasedOnThis() {
    // get datamodel table with prefix.
    AbstractTable dbTable = getDatamodelTable();
    // if dbTable is null (i.e. table does not exist in the datamodel), throw exception
    if (dbTable == null) {
      // if there is no DB table in the DM with the given name, throw an exception.
      throw new SchemaTransformationException("Table \"" + getName() + "\" does not have metadata.");
    }
    // create a new temp table in the post-upgrade format with prefix.
    // At the end, the schema will have one extra empty temp table named "tmp_*".
    UpgradeOperationUtil.executeInTransaction(() -> ((DBTable) dbTable).getUpgradeSupport().create(dbTable.getTempTableName()), UpgradeProfilerConstants.TABLE_OPERATION, "createNewTempTableBasedOnThis");
    // Records in the upgrader context that a temp table now exists.
    UpgraderContext.getActiveContext().setSomeTempTableCreated(true);
    // make new BeforeUpgradeTable with the new temp table name
    BeforeUpgradeTableInternalImplDoNotUse tempTable = new BeforeUpgradeTableInternalImplDoNotUse(dbTable.getTempTableName());
    // Set directly rather than through the registry so the temp handle reuses the source table's
    // datamodel metadata even though its name differs.
    tempTable._exists = true;
    tempTable._datamodelTable = dbTable;
    // register the temp table by name
    _tablesByName.put(dbTable.getTempTableName(), tempTable);
    // drop the extra columns from the temporary table and update the table column's 'exists' field for
    // newly created columns
    if (exists()) {
      // Makes the temp table's columns match the columns this table has now. For example, if the
      // datamodel defines A, B and C but the existing table only has A and C, the temp table is
      // created with all three, A and C are marked existing and B is dropped.
      for(DBColumn dbColumn : dbTable.getDBColumns()) {
        String columName = dbColumn.getName();
        BeforeUpgradeColumnImpl tempColumn = tempTable.getColumn(columName);
        if (getColumn(columName).exists()) {
          tempColumn._exists = true;
        } else {
          // The column was created by the datamodel DDL above but has no counterpart in the
          // current table, so it is removed from the temp table.
          tempColumn.drop();
        }
      }
    }

    return tempTable;
  }

  /**
   * Like createNewTempTableBasedOnThis, but the temp table copies the column definitions the
   * database reports for the current table, so no columns need dropping afterwards; it also
   * requires the table to exist.
   */
  @Override
  public IBeforeUpgradeTable createNewTempTableBasedOnCurrentSchema() {
    // get datamodel table with prefix.
    AbstractTable dbTable = getDatamodelTable();
    // If dbTable is null (i.e. table does not exist in the datamodel), throw exception
    if (dbTable == null) {
      // if there is no DB table in the DM with the given name, throw an exception.
      throw new SchemaTransformationException("Table \"" + getName() + "\" does not have metadata.");
    }
    // if the database lacks this table, throw an exception.
    if (! exists()) {
      // The current schema is read from the catalog, so there must be a table to read.
      throw new SchemaTransformationException("Table \"" + getName() + "\" does not exist, so cannot create a new temp table based on its schema.");
    }
    // create a new temp table in the current database format with prefix.
    // At the end, the schema will have one extra empty temp table named "tmp_*".
    UpgradeOperationUtil.executeInTransaction(() -> createNewTempTableBasedOnCurrentSchemaInDB(dbTable), UpgradeProfilerConstants.TABLE_OPERATION, "createNewTempTableBasedOnThis");
    // Same registration steps as createNewTempTableBasedOnThis: mark the context, build a handle
    // under the temp name, attach the source metadata, register it.
    UpgraderContext.getActiveContext().setSomeTempTableCreated(true);
    // make new BeforeUpgradeTable with the new temp table name
    BeforeUpgradeTableInternalImplDoNotUse tempTable = new BeforeUpgradeTableInternalImplDoNotUse(dbTable.getTempTableName());
        tempTable._exists = true;
    tempTable._datamodelTable = dbTable;
    // register the temp table by name
    _tablesByName.put(dbTable.getTempTableName(), tempTable);

    return tempTable;
  }

  /**
   * Reads the current columns from the catalog and joins their create-table clauses with ", ",
   * e.g. two columns give "<clause1>, <clause2>"; the DDL support may return several statements,
   * which are run in order.
   */
  private void createNewTempTableBasedOnCurrentSchemaInDB(AbstractTable dbTable) {
    // Create temp table based on format of current table in the database
    Database database = DatabaseDependencies.getDatabase();
    DBCatalogSupport catalogSupport = database.getDBCatalogSupport();
    StringBuilder colList = new StringBuilder();
    for(ColumnSchema columnSchema : catalogSupport.getColumnSchemas(dbTable.getName())) {
      // The separator goes before every clause except the first.
      if( colList.length() > 0) {
        colList.append(", ");
      }
      colList.append(columnSchema.getCreateTableClause());
    }
    DBDdlSupport ddlSupport = database.getDBDdlSupport();
    String sqls[] = ddlSupport.getCreateTableSQL(dbTable, dbTable.getTempTableName(), colList.toString());
    for (String sql : sqls) {
      DatabaseDependencies.getDatabaseAccessor().update(sql);
    }
  }

  /**
   * Creates a scratch table that is not in the datamodel, with columns given as name/datatype
   * pairs; it refuses a table that exists or has datamodel metadata.
   */
  @SafeVarargs
  @Override
  public final IBeforeUpgradeTable createAsNewTempTable( Pair<String, IDataType>... columns ) {
    Profiler.peek().setPropertyValue("TableName", getName());
    if ( exists() ) {
      throw new SchemaTransformationException( "Table \"" + getName() + "\" already exists; no temp table can be created." );
    }
    if ( getDatamodelTable() != null ){
      throw new SchemaTransformationException( "Cannot create temp table with the same name as a table associated with an existing datamodel object: " + getName());
    }
    // A name without the temp prefix is turned into a temp name and the handle is re-registered
    // under it before any DDL runs; the rename stays in effect even if the create below fails.
    if ( !getName().startsWith( SchemaConstants.getConstants().getTempTablePrefix() )) {
      String tempName = SchemaConstants.getConstants().transformTableToTempTable( getName() );
      setTableName( tempName );
    }
    StringBuilder columnDefinitions = new StringBuilder();
    // Puts ", " only between definitions, e.g. ("id", t1), ("name", t2) give "id <sql type of t1>,
    // name <sql type of t2>"; with no pairs the list is empty.
    boolean first = true;
    for ( Pair<String, IDataType> column : columns ) {
      if ( first ) {
        first = false;
      } else {
        columnDefinitions.append( ", " );
      }
      // Each datatype is mapped to the current database's SQL type name.
      columnDefinitions.append( column.getFirst() ).append( " " ).append( DatabaseDependencies.getDatabase().getDBSupport().getSQLType( column.getSecond() ) );
    }
    try {
      UpgradeOperationUtil.executeInTransaction(() -> {
        Profiler.peek().setPropertyValue("TableName", getName());
        UpgradeOperationUtil.executeSQL( Arrays.asList("CREATE TABLE " + getName() + " (" + columnDefinitions.toString() + ")" ) );
      }, UpgradeProfilerConstants.TABLE_OPERATION, "createAsNewTempTable");
      UpgraderContext.getActiveContext().setSomeTempTableCreated(true);
      _exists = true;
      return this;
    } catch( RuntimeException e ) {
      // Same recovery as create: the real state after a failure is read back from the database.
      _exists = checkExistenceByLookingInDB( getName() );
      throw e;
    }
  }

  /**
   * Renames the table and moves this handle to the new name. Outcomes: same name is logged; source
   * present and target absent runs the rename; both present throws; both absent throws; source
   * absent and target present is assumed already done.
   */
  @Override
  public IBeforeUpgradeTable rename(final String newTableName) {
    // Callers pass the name without prefix; the comparisons and the registry use the prefixed
    // form.
    final String tableName = UpgradeTableNameUtil.getTableNameWithPrefix( newTableName );
    UpgradeOperationUtil.executeInTransaction(() -> {
        Profiler.peek().setPropertyValue("TableName", getName());
        if ( getName().equals( tableName ) ) {
          PLLoggerCategory.SERVER_DATABASE_UPGRADE.info( "Attempting to rename table \"" + getName() + "\" to itself; nothing to do." );
        } else if ( exists() && !get( tableName ).exists() ) {
          // Foreign keys into and out of this table are dropped before the rename SQL runs.
          dropAllFKsToMe();
          dropAllFKs();
          String sql = DatabaseDependencies.getDatabase().getDBDdlSupport().getRenameTableSQL( getName(), tableName );
          UpgradeOperationUtil.executeSQL( sql );
        } else if ( exists() && get( tableName ).exists() ) {
          throw new SchemaTransformationException( "Attempting to rename a table (\"" + getName() + "\") to another that already exists (\"" + tableName + "\")." );
        } else if ( !get( tableName ).exists() ) {
          throw new SchemaTransformationException( "Attempting to rename a non-existent table: " + getName() );
        } else {
          PLLoggerCategory.SERVER_DATABASE_UPGRADE.info( "Attempting to rename a non-existent table (\"" + getName() + "\") to another (\"" + tableName + "\") that already exists; assuming nothing to do." );
          // The handle is about to take the target's name, and that table exists, so the flag is
          // set to match it.
          _exists = true;
        }
      String oldName = getName();
      // Runs for every case that did not throw, including the same-name one; any other handle for
      // the target name is set to unknown existence.
      setTableName( tableName );

      // The cached schema for the old name is dropped and the new name's schema is rebuilt from
      // the catalog, so later schema lookups see the renamed table.
      UpgraderContext.getActiveContext().getDatabaseSchema().invalidateTableSchemaDuringUpgrade(oldName);
      TableSchema tableSchema = DatabaseDependencies.getDatabase().getDBCatalogSupport().buildTableSchema( tableName );
      UpgraderContext.getActiveContext().getDatabaseSchema().addTable(tableSchema);
    }, UpgradeProfilerConstants.TABLE_OPERATION, "rename");
      return this;
  }

  /**
   * Empties an existing table; foreign keys pointing at it are dropped first so they cannot block
   * the truncate statement.
   */
  @Override
  public IBeforeUpgradeTable truncate() {
    UpgradeOperationUtil.executeInTransaction(() -> {
        Profiler.peek().setPropertyValue("TableName", getName());
        if ( !exists() ) {
          throw new SchemaTransformationException( "Cannot truncate a table that does not exist: " + getName() );
        }
        dropAllFKsToMe();
        String sql = DatabaseDependencies.getDatabase().getDBCatalogSupport().getTruncateTableSQL( getName() );
        UpgradeOperationUtil.executeSQL( sql );
    }, UpgradeProfilerConstants.TABLE_OPERATION, "truncate");
      return this;
  }

  /**
   * Drops every column-based index the catalog reports for the table and tells the upgrader
   * context about each one.
   */
  @Override
  public IBeforeUpgradeTable dropAllIndexes() {
    UpgradeOperationUtil.executeInTransaction(() -> {
        Profiler.peek().setPropertyValue("TableName", getName());
        if ( !exists() ) {
          throw new SchemaTransformationException("Cannot drop indexes for a table that does not exist: " + getName());
        }
        // On databases where a constraint needs a backing index, this table's foreign keys are
        // dropped first so their indexes can be removed.
        if( DatabaseDependencies.getDatabase().getDBCatalogSupport().isBackingIndexRequiredForConstraint()){
          String sqls[] = DatabaseDependencies.getDatabase().getDBDdlSupport().getDropAllForeignKeysSQL(getName());
          UpgradeOperationUtil.executeSQL(sqls);
        }

        // The index list comes from the live catalog, not the datamodel, so indexes not defined in
        // the datamodel are dropped too.
        ColumnBasedIndexSchema[] indexes = DatabaseDependencies.getDatabase().getDBCatalogSupport().buildTableSchema(getName()).getColumnBasedIndexes();
        for(ColumnBasedIndexSchema index:indexes){
          DatabaseDependencies.getDatabase().getDBDdlSupport().dropIndex(getName(),index);
          UpgraderContext.getActiveContext().indexDropped(getName(),index.getName());
        }
    }, UpgradeProfilerConstants.TABLE_OPERATION, "dropAllIndexes");
    return this;
  }

  /**
   * Rebuilds the datamodel's indexes through the table's upgrade support; the table must exist,
   * must not carry the temp prefix and must have metadata.
   */
  @Override
  public IBeforeUpgradeTable createAllIndexes() {
    UpgradeOperationUtil.executeInTransaction(() -> {
        if ( !exists() ) {
          throw new SchemaTransformationException("Cannot create indexes for a table that does not exist: " + getName());
        }
        if(isTableTemporary()) {
          throw new SchemaTransformationException("Cannot create indexes for a temporary table: " + getName());
        }  // The above is the case for tmp_ tables belonging to main data model tables.
        AbstractTable abstractTable = getDatamodelTable();
        // if dbTable is null (i.e. table does not exist in the datamodel), throw exception
        if (abstractTable == null) {
          throw new SchemaTransformationException("Table \"" + getName() + "\" does not have metadata.");
        }
        Profiler.peek().setPropertyValue("TableName", getName());
        abstractTable.getUpgradeSupport().executeUpgradeIndexStatements(UpgraderContext.getActiveContext());
    }, UpgradeProfilerConstants.TABLE_OPERATION, "createAllIndexes");
    return this;
  }

  /**
   * Compares both sides in lower case, so the temp prefix matches whatever case the table name
   * uses.
   */
  private boolean isTableTemporary() {
    return getName().toLowerCase().startsWith(SchemaConstants.getConstants().getTempTablePrefixWith_().toLowerCase());
  }

  /**
   * Returns the current counter value as a name and then increments it, so the first call gives
   * tmpindex0 and the next tmpindex1.
   */
  private String generateNewIndexName() {
    String indexName = TEMP_INDEX_NAME_PREFIX + indexCtr;
    indexCtr++;

    return indexName;
  }

  /**
   * Creates an index on the named columns with a generated name; the name is not returned, so the
   * index can only be found later through the catalog.
   */
  @Override
  public IBeforeUpgradeTable createIndex(final boolean unique, final String... columnNames) {
    UpgradeOperationUtil.executeInTransaction(() -> {
        Profiler.peek().setPropertyValue("TableName", getName());
        if ( !exists() ) {
          throw new SchemaTransformationException( "Cannot create index on non-existent table: " + getName() );
        }

        // We don't want oracle to take into account the true null / not null constraint
        boolean[] columnSortAscending = new boolean[columnNames.length];
        // Every column is declared ascending and nullable whatever the real column says, so the
        // generated SQL does not depend on actual NOT NULL constraints.
        boolean[] columnNullableInDatabases = new boolean[columnNames.length];
        for (int i = 0; i < columnNames.length; i++) {
          columnSortAscending[i] = true;
          columnNullableInDatabases[i] = true;
        }

        // Generated inside the transaction, so a failed attempt still uses up a counter value.
        String indexName = generateNewIndexName();
        String  sql = DatabaseDependencies.getDatabase().getDBDdlSupport().getCreateColumnBasedIndexSQL( getDatamodelTable(), getName(),unique, indexName, columnNames, columnSortAscending, columnNullableInDatabases, false, false);
        UpgradeOperationUtil.executeSQL( sql );
        // If oracle created the index with the PARALLEL option, reset the index's degree of parallelism to 1
          if ( DBType.getCurrentType().isOracle() && sql.contains(" PARALLEL")) {
              // Oracle only: when the generated SQL contains " PARALLEL", the new index's degree
              // of parallelism is set back to 1.
              UpgradeOperationUtil.executeSQL( ( (OracleDdlSupport) DatabaseDependencies.getDatabase().getDBDdlSupport() )
                  .getAlterIndexParallelSQL( indexName, 1 ) );
          }
    }, UpgradeProfilerConstants.TABLE_OPERATION, "createIndex");
    return this;
  }

  /**
   * Gathers optimizer statistics for a main datamodel table; the checks run before any
   * transaction, and when the database cannot update statistics through JDBC the method returns
   * without doing anything.
   */
  @Override
  public IBeforeUpgradeTable updateStatistics() {
    AbstractTable abstractTable = getDatamodelTable();
    if ( !exists() ) {
      throw new SchemaTransformationException( "Cannot update statistics on non-existent table: " + getName() );
    }
    if (abstractTable == null) {
      throw new SchemaTransformationException( "Can only update statistics on a table in the datamodel, but not on: " + getName() );
    }
    if (!(abstractTable instanceof DBTable)) {
      throw new SchemaTransformationException( "Can only update statistics on a main table, but not on: " + getName() );
    }
    DBStatisticsSupport dbStatisticsSupport = DatabaseDependencies.getDatabase().getDBStatisticsSupport();
    if(dbStatisticsSupport.supportsUpdateStatisticsThruJDBC()) {
      UpgradeOperationUtil.executeInTransaction(() -> {
          DBStatisticsTableWrapper statisticsWrapper = dbStatisticsSupport.getUpdateStatisticsStatementsForJDBC(DatabaseDependencies.getDatabase().getSchemaName(), abstractTable);
          Profiler.peek().setPropertyValue("TableName", getName());
          List<String> sqls = statisticsWrapper.getAllStatements();
          // Oracle temp tables may get an empty statement list, so a single forced-statistics
          // statement is used instead.
          if ((sqls == null || sqls.isEmpty()) && abstractTable.isTemporary() && DBType.getCurrentType().isOracle()) {
            // special handling for Oracle tmp_ tables
            OracleDBStatisticsSupport oracleDBStatisticsSupport = (OracleDBStatisticsSupport) dbStatisticsSupport;
            sqls = Collections.singletonList(oracleDBStatisticsSupport.getForcedTableStatisticsSQLDuringUpgrade(abstractTable));
          }
          // Still empty after that means there is nothing to run, which is logged instead of
          // executed.
          if ( sqls == null || sqls.isEmpty()) {
            PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("There were no statistics statement to execute for the table {}", abstractTable.getName());
          } else {
            UpgradeOperationUtil.executeSQL(sqls);
          }
      }, UpgradeProfilerConstants.TABLE_OPERATION, "updateStatistics");
    }
    return this;
  }

  /**
   * Skips the DDL only when the key is known to be absent; if it is unknown or present the drop
   * runs.
   */
  @Override
  public IBeforeUpgradeTable dropPrimaryKey() {
    if ( !exists() ) {
      throw new SchemaTransformationException( "Cannot drop primary key for a table that does not exist: " + getName() );
    }
    if ( _primaryKey == Boolean.FALSE ) {
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.info( "Attempting to drop primary key on table \"" + getName() + "\" without one; nothing to do." );
    } else {
      try {
        UpgradeOperationUtil.executeInTransaction(this::dropPrimaryKeyImpl, UpgradeProfilerConstants.TABLE_OPERATION, "dropPrimaryKey");
        // On success the key is known absent; on failure its state is unknown, because the
        // database may be in either state.
        _primaryKey = false;
      } catch( RuntimeException e ) {
        _primaryKey = null;
        throw e;
      }
    }
    return this;
  }

  /**
   * Skips only when a key is known to exist; unknown or absent state runs the create logic, which
   * needs an existing table with metadata.
   */
  @Override
  public IBeforeUpgradeTable createPrimaryKey() {
    if ( _primaryKey == Boolean.TRUE ) {
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.info( "Attempting to create primary key on table \"" + getName() + "\" already with one; nothing to do." );
    } else {
      try {
        UpgradeOperationUtil.executeInTransaction(() -> {
          Profiler.peek().setPropertyValue("TableName", getName());
          if ( !exists() ) {
            throw new SchemaTransformationException( "Cannot create primary key for a table that does not exist: " + getName() );
          }
          AbstractTable dbTable = getDatamodelTable();
          if (dbTable == null) {
            throw new SchemaTransformationException( "Table \"" + getName() + "\" does not have metadata." );
          }
          DBPrimaryKey primaryKey = dbTable.getPrimaryKey();
          if ( primaryKey == null ) {
            PLLoggerCategory.SERVER_DATABASE_UPGRADE.info( "Attempting to create primary key for table \"" + getName() + "\" that does not have one defined; nothing to do." );
          } else {
            // On Oracle with a DDL degree of parallelism other than 1 the key is built by the
            // parallel-DDL helper; otherwise a single create-primary-key statement from the
            // catalog support is run.
            int dop = UpgraderContext.getActiveContext().getDegreeOfParallelismForDDL();
            if ( DBType.getCurrentType().isOracle() && dop != 1 ) {
              AbstractDBTableUpgradeSupport.createPKWithParallelDDLOnOracle( dbTable, primaryKey );
            } else {
              String sql = DatabaseDependencies.getDatabase().getDBCatalogSupport().getCreatePrimaryKeySQL( getName(), dbTable, primaryKey );
              UpgradeOperationUtil.executeSQL( sql );
            }
          }
        }, UpgradeProfilerConstants.TABLE_OPERATION, "createPrimaryKey");
        // As in dropPrimaryKey, success fixes the flag and any runtime failure resets it to
        // unknown.
        _primaryKey = true;
      } catch( RuntimeException e ) {
        _primaryKey = null;
        throw e;
      }
    }
    return this;
  }

  /**
   * Used by setTableName and drop to record primary-key state without running DDL.
   */
  void setPrimaryKeyExists( Boolean primaryKey ) {
    _primaryKey = primaryKey;
  }

  /**
   * Existence check plus dropAllFKsToMeImpl inside one transaction; rename and truncate call this
   * before their own SQL.
   */
  @Override
  public IBeforeUpgradeTable dropAllFKsToMe() {
    UpgradeOperationUtil.executeInTransaction(() -> {
      if ( !exists() ) {
        throw new SchemaTransformationException( "Cannot drop foreign keys to a table that does not exist: " + getName() );
      }
      dropAllFKsToMeImpl();
    }, UpgradeProfilerConstants.TABLE_OPERATION, "dropAllFKsToMe");
      return this;
  }

  /**
   * Existence check plus dropAllFKsImpl inside one transaction.
   */
  @Override
  public IBeforeUpgradeTable dropAllFKs() {
    UpgradeOperationUtil.executeInTransaction(() -> {
      if ( !exists() ) {
        throw new SchemaTransformationException( "Cannot drop foreign keys in a table that does not exist: " + getName() );
      }
      dropAllFKsImpl();
    }, UpgradeProfilerConstants.TABLE_OPERATION, "dropAllFKsToMe");
    return this;
  }


  /**
   * Every argument must be a BaseColumnImpl, since each one is cast before being passed to
   * dropColumnsImpl.
   */
  @Override
  public IBeforeUpgradeTable dropColumns(final IBeforeUpgradeColumn...columns) {
    UpgradeOperationUtil.executeInTransaction(() -> {
      if ( !exists() ) {
        throw new SchemaTransformationException( "Cannot drop columns for a table that does not exist: " + getName() );
      }
      BaseColumnImpl baseColumns[] = new BaseColumnImpl[columns.length];
      for (int i=0; i<columns.length; i++) baseColumns[i] = (BaseColumnImpl)columns[i];
      dropColumnsImpl(baseColumns);
    }, UpgradeProfilerConstants.TABLE_OPERATION, "dropColumns");
    return this;
  }

  /**
   * Non-forced form: only columns whose database type differs from the datamodel are altered.
   */
  @Override
  public IBeforeUpgradeTable alterMultipleColumnsToMatchDatamodel( final IBeforeUpgradeColumn...columns) {
    return alterMultipleColumnsToMatchDatamodel(false, columns);
  }

  // For internal framework use only; allows alter to not actually check whether datatypes differ
  public IBeforeUpgradeTable alterMultipleColumnsToMatchDatamodel( boolean force,
                                                                   final IBeforeUpgradeColumn...columns) {
    // For each column: require it to exist, drop every index that includes it, then queue it for
    // alteration if forced or its type differs. All queued columns are altered together and
    // reported to the upgrader context.
    UpgradeOperationUtil.executeInTransaction(() -> {
        Profiler.peek().setPropertyValue("TableName", getName());
        if ( !exists() ) {
          throw new SchemaTransformationException( "Cannot alter column nullabilities for a table that does not exist: " + getName() );
        }
        AbstractTable abstractTable = getDatamodelTable();
        if (abstractTable == null) {
          throw new SchemaTransformationException( "Table \"" + getName() + "\" does not have metadata." );
        }
        List<DBColumn> columnsToModify = new ArrayList<>(columns.length);
        for ( IBeforeUpgradeColumn column : columns) {
          if ( !column.exists() ) {
            throw new SchemaTransformationException( "Column \"" + column.getName() + "\" does not exist on table " + getName() );
          }
          // Index names come from the live catalog; they are dropped even when the column turns
          // out not to need altering.
          String[] indexNames =  DatabaseDependencies.getDatabase().getDBCatalogSupport().getNamesOfColumnBasedIndexesWhichIncludeColumn(getName(), column.getName());
          // Drop all indexes that contain the column that will get changed
          for(String indexName : indexNames){
            List<String> sqls = DatabaseDependencies.getDatabase().getDBDdlSupport().getDropIndexSQL(getName(), indexName);
            UpgradeOperationUtil.executeSQL(sqls);
          }
          // force skips the datatype comparison, so every listed column is queued.
          if ( force || !column.doesExistingColumnMatchDatamodelDatatype() ) {

            DBColumn dbColumn = abstractTable.getDBColumn(column.getName());
            if ( dbColumn == null ) {
              throw new SchemaTransformationException( "Column \"" + column.getName() + "\" not found on table " + getName());
            }
            columnsToModify.add(dbColumn);
          }
        }

        // With no queued columns no alter SQL runs, but the indexes dropped above stay dropped.
        if ( !columnsToModify.isEmpty() ) {
          List<String> sqls = DatabaseDependencies.getDatabase().getDBDdlSupport().getAlterColumnTypeSQL(columnsToModify);
          for(String sql: sqls){
            UpgradeOperationUtil.executeSQL(sql);
          }
          for(DBColumn dbColumn : columnsToModify){
            UpgraderContext.getActiveContext().columnAltered(dbColumn, false);
          }

        }
    }, UpgradeProfilerConstants.TABLE_OPERATION, "alterMultipleColumnsToMatchDatamodel");
    return this;
  }

  /**
   * Creates a nullable column that is not part of the datamodel; on a datamodel table the name
   * must not match a datamodel column. The column handle is fetched before the transaction, so a
   * missing table already fails in getColumn.
   */
  @Override
  public IBeforeUpgradeColumn createTempColumn( final String columnName, final IDataType columnDataType ) {
    final BeforeUpgradeColumnImpl upgradeColumn = getColumn( columnName );
    UpgradeOperationUtil.executeInTransaction(() -> {
        if ( !exists() ) {
          throw new SchemaTransformationException( "Table does not exist" );
        }
        if ( getDatamodelTable() == null ) {
          upgradeColumn.create( columnDataType, true, null );
        } else {
          DBColumn column = upgradeColumn.getDBColumn();
          if(column != null){
            throw new SchemaTransformationException( "Cannot create a temp column with the same name as a datamodel column" );
          } 
          upgradeColumn.create( columnDataType, true, null );
        }
    }, UpgradeProfilerConstants.TABLE_OPERATION, "createTempColumn");
    return upgradeColumn;
  }

  /**
   * Same as createTempColumn except that the column is created as not nullable.
   */
  IBeforeUpgradeColumn createNonNullableTempColumn( final String columnName, final IDataType columnDataType ) {
    final BeforeUpgradeColumnImpl upgradeColumn = getColumn( columnName );
    UpgradeOperationUtil.executeInTransaction(() -> {
        if ( !exists() ) {
          throw new SchemaTransformationException( "Table does not exist" );
        }
        if ( getDatamodelTable() == null ) {
          upgradeColumn.create( columnDataType, false, null );
        } else {
          DBColumn column = upgradeColumn.getDBColumn();
          if(column != null){
            throw new SchemaTransformationException( "Cannot create a temp column with the same name as a datamodel column" );
          }
          upgradeColumn.create( columnDataType, false, null );
        }
    }, UpgradeProfilerConstants.TABLE_OPERATION, "createTempColumn");
    return upgradeColumn;
  }

  /**
   * Returns the cached handle for the column name, creating and caching one if needed; getting a
   * handle does not create the column, and the table must exist.
   */
  @Override
  public BeforeUpgradeColumnImpl getColumn( String columnName ) {
    if ( !exists() ) {
      throw new SchemaTransformationException( "Cannot get column \"" + columnName + "\" for a table that does not exist: " + getName() );
    }
    BeforeUpgradeColumnImpl column = _columns.get( columnName );
    if ( column == null ) {
      column = new BeforeUpgradeColumnImpl( this, columnName );
      _columns.put( columnName, column );
    }
    return column;
  }

  /**
   * Each call returns a new builder bound to this handle.
   */
  @Override
  public IBeforeUpgradeSelectBuilder query() {
    return new BeforeUpgradeSelectBuilder( this );
  }

  @Override
  public IBeforeUpgradeInsertBuilder insert() {
    return new BeforeUpgradeInsertBuilder( this );
  }

  /**
   * The source must be this implementation class, because it is cast before the builder is built.
   */
  @Override
  public IBeforeUpgradeInsertSelectBuilder insertSelect(IBeforeUpgradeTable sourceTable) {
    return new BeforeUpgradeInsertSelectBuilder( this, (BeforeUpgradeTableInternalImplDoNotUse) sourceTable );
  }

  /**
   * Delegates to the query so that this table becomes the insert target of the given select.
   */
  @Override
  public IBeforeUpgradeInsertSelectBuilder insertSelect(IBeforeUpgradeSelectBuilder sourceQuery) {
    return sourceQuery.insertInto( this );
  }

  /**
   * Each call returns a new delete builder for this table.
   */
  @Override
  public IBeforeUpgradeDeleteBuilder delete() {
    return new BeforeUpgradeDeleteBuilder( this );
  }

  /**
   * Each call returns a new update builder for this table.
   */
  @Override
  public IBeforeUpgradeUpdateBuilder update() {
    return new BeforeUpgradeUpdateBuilder( this );
  }
}
