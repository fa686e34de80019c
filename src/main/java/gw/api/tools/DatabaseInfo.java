/*
 * Builds an in-memory snapshot of the database for the high level database model view, combining
 * the latest catalog schema (tables, materialized views, constraints, indexes) with the
 * application data model and a few catalog queries. The constructor does all the gathering in one
 * pass: it wraps each table schema in a TableInfo, links each foreign key to the table it
 * references, maps data-model indexes by name, and collects partitioned-index, unused-column,
 * foreign-key, materialized-view and type-key data. The inner info classes are non-static, so
 * their lazy getters read outer state such as the index lookup after construction. Most getters
 * hand back stored arrays and collections, while the filtered getters build new arrays on each
 * call and the support checks ask the catalog support every time.
 */
package gw.api.tools;

import com.google.common.collect.Lists;
import com.google.common.collect.TreeMultimap;
import com.elnovio.commons.util.NameableComparator;
import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.ColumnBasedIndexSchema;
import com.elnovio.pl.system.database.datamodel.ColumnSchema;
import com.elnovio.pl.system.database.datamodel.DBArrayTable;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.DBTypeKeyColumn;
import com.elnovio.pl.system.database.datamodel.DBTypeListTable;
import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.database.datamodel.ForeignKeyConstraintSchema;
import com.elnovio.pl.system.database.datamodel.KeyColumnSchema;
import com.elnovio.pl.system.database.datamodel.MaterializedViewSchema;
import com.elnovio.pl.system.database.datamodel.PersistedTableSchema;
import com.elnovio.pl.system.database.datamodel.PrimaryKeyConstraintSchema;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.datamodel.upgrade.MaterializedViewNVPairSchema;
import com.elnovio.pl.system.database.schema.SchemaConstants;

import gw.api.database.DatabaseParameterSet;
import gw.api.database.DatabaseRow;
import gw.datatype.GWJdbcType;
import gw.entity.IEntityType;
import gw.util.CaseInsensitiveSet;
import gw.util.CiHashMap;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;

/**
 * Used to build info for the High Level Database Model view.
 */
public class DatabaseInfo {
  private TableInfo[] _tableInfo;   // all table info except mviews
  private MaterializedViewInfo[] _materializedViewInfos;
  private MaterializedViewNVPairInfo[] _materializedViewNVPairInfos;
  /**
   * Row sizes for every table, computed once in the constructor; getDatabaseRows only filters this
   * array and never recomputes it.
   */
  private DatabaseRow[] _databaseRows;
  /**
   * Holds only tables whose catalog-reported unused column count is above zero, in the order the
   * catalog query returns them.
   */
  private List<TableWithUnusedColumnInfo> _tablesWithUnusedColumnInfo;
  /**
   * Filled before calculatePrimaryKeyConstraints runs, because that step resolves each foreign
   * key's referenced table through this lookup.
   */
  private CiHashMap<String,TableInfo> _tablesByName = new CiHashMap<String,TableInfo>();
  /**
   * Data-model indexes from every table and staging table, keyed by index name; when two share a
   * name, the one visited last replaces the earlier one. TableInfo.getIndexes pairs each catalog
   * index with its entry here.
   */
  private Map<String,DBColumnBasedIndex> _indexesByName;
  /**
   * Only tables that have a primary key constraint; a TreeMap, so names come back in natural
   * String order.
   */
  private TreeMap<String, TableInfo> _primaryKeyConstraintsByTableName = new TreeMap<String, TableInfo>();
  /**
   * Upper-case table names, at most one entry per table, filled only when the catalog supports
   * partitioned indexes.
   */
  private List<String> _tableNamesWithPartitionedIndexInfo = new ArrayList<String>();
  /**
   * TreeMultimap sorts keys by table name and each table's constraints by compareTo, that is by
   * their "table.constraint" text; two constraints with the same text count as equal and only one
   * is kept.
   */
  private TreeMultimap<String, ForeignKeyConstraintInfo> _foreignKeyConstraintByTableName = TreeMultimap.create();
  /**
   * Snapshot of the multimap's key set taken once after the multimap is filled, so it is sorted by
   * table name.
   */
  private String[] _tableNamesWithForeignKeyConstraints;
  private DatabaseSchema _databaseSchema;
  /**
   * Groups each type-key column under the typelist table it points to; each list is created on
   * first sight and keeps the order in which columns were visited.
   */
  private Map<DBTypeListTable, List<DBTypeKeyColumn>> _typeKeyColumnsByTypeListTable = new HashMap<DBTypeListTable, List<DBTypeKeyColumn>>();

  /**
   * Get and process the database data needed for the high level database model view.
   */
  public DatabaseInfo() {
    Database database = DatabaseDependencies.getDatabase();
    _databaseSchema = database.getDBSchemaHolder().getOrCreateLatestDatabaseSchema(Duration.ofHours(1));
    // Tables and views arrive ordered by name, so _tableInfo and _materializedViewInfos keep that
    // order and getTableInfo(null) yields the first table by name.
    TableSchema[] tableSchemas = _databaseSchema.getTableSchemasOrderedByName();
    MaterializedViewSchema[] mviewSchemas = _databaseSchema.getMViewSchemasOrderedByName();
    List<MaterializedViewNVPairSchema> materializedViewNVPairSchemas = _databaseSchema.getMaterializedViewNVPairSchemas();

    // This gets ALL the tables
    DatabaseRow[] rows = database.getDataModel().calculateDatabaseNumColumnsAndRowSizes(null);

    // build _tableInfo - all table info except mviews
    _tableInfo = new TableInfo[tableSchemas.length];
    for (int i = 0; i < _tableInfo.length; i++) {
      // Each TableInfo builds its columns and foreign key wrappers right here, so the data model
      // must already be loaded.
      TableInfo tableInfo = new TableInfo(tableSchemas[i]);
      _tableInfo[i] = tableInfo;

      String tableName = tableInfo.getTableSchema().getName();
      _tablesByName.put(tableName, tableInfo);

      // tables that have a primary key constraint
      if (tableInfo.hasPrimaryKeyConstraints()) {
        _primaryKeyConstraintsByTableName.put(tableName, tableInfo);
      }
    }

    // Runs only after the loop, because each foreign key must find its referenced table in
    // _tablesByName, which is complete only once every TableInfo exists.
    calculatePrimaryKeyConstraints();

    _databaseRows = rows;

    // Populate index info
    DataModel dataModel = DatabaseDependencies.getDatabase().getDataModel();
    Map<String, AbstractDBTable> tablesByName = dataModel.getAbstractDBTablesByName();
    _indexesByName = new CiHashMap<String, DBColumnBasedIndex>();
    // Walks the data model's tables rather than the catalog schemas, so an index defined in the
    // data model is mapped even if no catalog table lists it.
    for (AbstractDBTable abstractDBTable : tablesByName.values()) {
      DBColumnBasedIndex[] dbColumnBasedIndexes = abstractDBTable.getColumnBasedIndexes();
      for (DBColumnBasedIndex index : dbColumnBasedIndexes) {
        _indexesByName.put(index.getName(), index);
      }

      // include staging table indexes, if there is a staging table
      DBTable dbTable = abstractDBTable.getDBTable();
      // Tables with no DBTable, or a DBTable without a staging table, contribute only their own
      // indexes.
      DBStagingTable stagingTable = dbTable != null ? dbTable.getStagingTable() : null;
      if (stagingTable != null) {
        dbColumnBasedIndexes = stagingTable.getColumnBasedIndexes();
        for (DBColumnBasedIndex index : dbColumnBasedIndexes) {
          _indexesByName.put(index.getName(), index);
        }
      }
    }

    // Populate partitioned index info
    if (isPartitionedIndexesSupported()) {
      for (TableSchema tableSchema : tableSchemas) {
        for (ColumnBasedIndexSchema columnBasedIndexSchema : tableSchema.getColumnBasedIndexes()) {
          // The break stops after the first partitioned index, so a table with several partitioned
          // indexes is listed once.
          if (columnBasedIndexSchema.isPartitioned()) {
            _tableNamesWithPartitionedIndexInfo.add(tableSchema.getUpperCaseName());
            break;
          }
        }
      }
    }

    // Populate unused columns info
    _tablesWithUnusedColumnInfo = new ArrayList<TableWithUnusedColumnInfo>();
    if (isTablesWithUnusedColumnsSupported()) {
      String sql = DatabaseDependencies.getDatabase().getDBCatalogSupport().getAllTableNamesUnusedColumnCountsSQL();
      // When the catalog support supplies no query, the list stays empty even though the feature
      // is reported as supported.
      if (sql != null) {
        // Each result row is read as a (table name, count) pair, matching the two JDBC types
        // requested.
        List<Object[]> results = DatabaseDependencies.getDatabaseAccessor().read(new GWJdbcType[]{GWJdbcType.VARCHAR, GWJdbcType.INTEGER}, sql);
        for (Object[] row : results) {
          String tableName = (String) row[0];
          // Rows naming a table absent from the schema snapshot are skipped; kept entries use the
          // schema's spelling of the name, not the row's.
          TableInfo tableInfo = getTableInfo(tableName);
          if (tableInfo != null ) {
            int unusedColumnCount = (Integer) row[1];
            // Zero counts are dropped, so only tables with unused columns to drop appear, each
            // paired with the SQL that drops them.
            if (unusedColumnCount > 0) {
              _tablesWithUnusedColumnInfo.add(
                  new TableWithUnusedColumnInfo(tableInfo.getTableSchema().getName(),
                                                unusedColumnCount,
                                                DatabaseDependencies.getDatabase().getDBDdlSupport().getDropUnusedColumnsSQL(tableInfo.getTableSchema().getName())));
            }
          }
        }
      }
    }

    // build _foreignKeyConstraintByTableName map
    for (TableInfo tableInfo : _tableInfo) {
      // does tableInfo have any ForeignKeyConstraints?
      ForeignKeyConstraintInfo[] foreignKeyConstraints = tableInfo.getForeignKeyConstraints();
      // Tables without foreign keys never become keys, so they are absent from
      // _tableNamesWithForeignKeyConstraints and the multimap.
      if (foreignKeyConstraints.length > 0) {
        _foreignKeyConstraintByTableName.putAll(tableInfo.getTableSchema().getName(), Arrays.asList(foreignKeyConstraints));
      }
    }
    Set<String> tableNameSet = _foreignKeyConstraintByTableName.keySet();
    _tableNamesWithForeignKeyConstraints = tableNameSet.toArray(new String[tableNameSet.size()]);


    // build _materializedViewInfos - all mview info
    _materializedViewInfos = new MaterializedViewInfo[mviewSchemas.length];
    for (int ctr = 0; ctr < mviewSchemas.length; ctr++) {
      _materializedViewInfos[ctr] = new MaterializedViewInfo(mviewSchemas[ctr]);
    }

    // build special case handling for mview nv-pairs
    _materializedViewNVPairInfos = new MaterializedViewNVPairInfo[materializedViewNVPairSchemas.size()];
    // Name-value pair views are kept in the order the schema list returns them.
    for (int ctr = 0; ctr < materializedViewNVPairSchemas.size(); ctr++) {
      _materializedViewNVPairInfos[ctr] = new MaterializedViewNVPairInfo(materializedViewNVPairSchemas.get(ctr));
    }

    // Pick out all the type key columns and organize them by typelist table

    for (DBTable dbTable : DatabaseDependencies.getDatabase().getDataModel().getDBTables()) {
      for (DBColumn dbColumn : dbTable.getDBColumns()) {
        // The type-key check comes before the cast, so only columns reporting isTypeKey are
        // treated as DBTypeKeyColumn.
        if (dbColumn.isTypeKey()) {
          DBTypeKeyColumn dbTypeKeyColumn = (DBTypeKeyColumn) dbColumn;
          DBTypeListTable dbTypeKeyColumnTypeListTable = dbTypeKeyColumn.getTypeListTable();
          // Example: two tables that each have a column pointing at the same typelist table
          // produce one key whose list holds both columns.
          List<DBTypeKeyColumn> dbTypeKeyColumns = _typeKeyColumnsByTypeListTable.get(dbTypeKeyColumnTypeListTable);
          if (dbTypeKeyColumns == null) {
            dbTypeKeyColumns = new ArrayList<DBTypeKeyColumn>();
            _typeKeyColumnsByTypeListTable.put(dbTypeKeyColumnTypeListTable, dbTypeKeyColumns);
          }
          dbTypeKeyColumns.add(dbTypeKeyColumn);
        }
      }
    }

  }


  public TableInfo[] getTableInfos() {
    return _tableInfo;
  }

  /**
   * A null name picks the first table in sorted order, so with primary keys on tables "A" and "B",
   * null returns A's TableInfo; an unknown name returns null.
   */
  public TableInfo getPrimaryKeyConstraintsByTable(String tableName) {
    if (tableName  == null)  {
      tableName = getTableNamesWithPrimaryKeyContraints().get(0);
    }
    return _primaryKeyConstraintsByTableName.get(tableName);
  }

  /**
   * Builds a new list in table-name order, so callers can change it without touching the map.
   */
  public List<TableInfo> getPrimaryKeyContraintsTableInfo() {
    Collection<TableInfo> tableInfoCollection = _primaryKeyConstraintsByTableName.values();
    return Lists.newArrayList(tableInfoCollection);
  }

  public List<String> getTableNamesWithPrimaryKeyContraints() {
    // A new list of names in the TreeMap's sorted order on every call.
    return Lists.newArrayList(_primaryKeyConstraintsByTableName.keySet());
  }

  public String[] getTableNamesWithForeignKeyContraints() {
    return _tableNamesWithForeignKeyConstraints;
  }

  /**
   * A new array on each call, in the name order of the table schemas.
   */
  public String[] getTableNamesWithPartitionedIndexInfo() {
    return _tableNamesWithPartitionedIndexInfo.toArray(new String[_tableNamesWithPartitionedIndexInfo.size()]);
  }

  /**
   * Ordered by table name, then by constraint text within each table.
   */
  public Collection<ForeignKeyConstraintInfo> getAllForeignKeyConstraints() {
    return _foreignKeyConstraintByTableName.values();
  }

  /**
   * A null name picks the first table with foreign keys in sorted order; an unknown name yields an
   * empty list, since TreeMultimap.get returns an empty collection for absent keys.
   */
  public List<ForeignKeyConstraintInfo> getForeignKeyConstaintsByTableName(String tableName) {
    if (tableName == null) {
      tableName = _tableNamesWithForeignKeyConstraints[0];
    }
    return Lists.newArrayList(_foreignKeyConstraintByTableName.get(tableName));
  }

  public TableInfo getTableInfo(String tableName) {
    if (tableName == null) {
      // A null name returns the first TableInfo in name order; otherwise a name missing from the
      // snapshot gives null, which the constructor relies on to skip unknown tables in the
      // unused-column results.
      return _tableInfo[0];
    }
    return _tablesByName.get(tableName);
  }

  public List<String> getTableNames() {
    return Lists.newArrayList(_tablesByName.keySet());
  }

  public boolean isDatabaseRowSizeSupported() {
    // This and the other support checks below ask the catalog support on every call; nothing is
    // cached.
    return DatabaseDependencies.getDatabase().getDBCatalogSupport().supportsCalculateDatabaseRowSize();
  }

  public boolean isTablesWithUnusedColumnsSupported() {
    return DatabaseDependencies.getDatabase().getDBCatalogSupport().supportsTablesWithUnusedColumns();
  }

  public DatabaseRow[] getDatabaseRows(String filterBy) {
    // A null or empty filter returns the stored array itself; any other filter builds a new array
    // by case-insensitive substring match on the table name, so "acc" matches "X_ACCOUNT".
    if (filterBy == null || filterBy.equals("")) {
      return _databaseRows;
    } else {
      List<DatabaseRow> filteredDatabaseRows = new ArrayList<DatabaseRow>();
      for (DatabaseRow databaseRow : _databaseRows) {
        if (databaseRow.getTableName().toLowerCase().contains(filterBy.toLowerCase())) {
          filteredDatabaseRows.add(databaseRow);
        }
      }
      return filteredDatabaseRows.toArray(new DatabaseRow[filteredDatabaseRows.size()]);
    }
  }

  public TableWithUnusedColumnInfo[] getTablesWithUnusedColumns(String filterBy) {
    if (filterBy == null || filterBy.equals("")) {
      // Unlike getDatabaseRows, both branches return a new array, so callers never hold the
      // backing list.
      return _tablesWithUnusedColumnInfo.toArray(new TableWithUnusedColumnInfo[_tablesWithUnusedColumnInfo.size()]);
    } else {
      List<TableWithUnusedColumnInfo> filteredTablesWithUnusedColumns = new ArrayList<TableWithUnusedColumnInfo>();
      for (TableWithUnusedColumnInfo tableWithUnusedColumns : _tablesWithUnusedColumnInfo) {
        if (tableWithUnusedColumns.getTableName().toLowerCase().contains(filterBy.toLowerCase())) {
          filteredTablesWithUnusedColumns.add(tableWithUnusedColumns);
        }
      }
      return filteredTablesWithUnusedColumns.toArray(new TableWithUnusedColumnInfo[filteredTablesWithUnusedColumns.size()]);
    }
  }

  public boolean isClusteredIndexesSupported() {
    return DatabaseDependencies.getDatabase().getDBCatalogSupport().supportsClusteredIndexes();
  }

  public boolean isPartitionedIndexesSupported() {
    return DatabaseDependencies.getDatabase().getDBCatalogSupport().supportsPartitionedIndexes();
  }

  public boolean isPartitionedTablesSupported() {
    return DatabaseDependencies.getDatabase().getDBCatalogSupport().supportsPartitionedTables();
  }

  public boolean isMaterializedViewsSupported() {
    return DatabaseDependencies.getDatabase().getDBCatalogSupport().supportsMaterializedViews();
  }

  public boolean isReverseIndexesSupported(){
    return DatabaseDependencies.getDatabase().getDBCatalogSupport().supportsReverseIndexes();
  }

  public boolean isFilteredIndexesSupported() {
    return DatabaseDependencies.getDatabase().getDBCatalogSupport().supportsFilteredIndexes();
  }
  
  public boolean isExpressionIndexesSupported() {
	return DatabaseDependencies.getDatabase().getDBCatalogSupport().supportsExpressionIndexes();
  }
  
  public boolean isInvisibleIndexesSupported() {
	return DatabaseDependencies.getDatabase().getDBCatalogSupport().supportsInvisibleIndexes();
  }

  /**
   * For every foreign key of every table, records the constraint on the referenced table's
   * TableInfo, building the reverse "who points at me" lists behind getReferencingColumns and the
   * referencing counts. Each list follows _tableInfo's name order, then each table's constraint
   * order.
   */
  private void calculatePrimaryKeyConstraints() {
    for (TableInfo tableInfo : _tableInfo) {  // for each table
      TableSchema tableSchema = tableInfo.getTableSchema();
      // for each fk in this table
      ForeignKeyConstraintSchema[] fkConstraints = tableSchema.getForeignKeyConstraintSchemas();
      for (ForeignKeyConstraintSchema fkConstraint : fkConstraints) {
        TableInfo referencedTableInfo = _tablesByName.get(fkConstraint.getReferencedTableName());
        referencedTableInfo.addReferencingColumn(fkConstraint);
      }
    }
  }

  /**
   * Base for the constraint wrappers; ordering, and equality inside the TreeMultimap, come only
   * from comparing toString text, which the subclasses define as "table.constraint".
   */
  private abstract class RIConstraintInfo implements Comparable
  {
    private TableInfo _tableInfo;

    protected RIConstraintInfo(TableInfo tableInfo)
    {
      _tableInfo = tableInfo;
    }

    public TableInfo getTableInfo()
    {
      return _tableInfo;
    }

    @Override
    public int compareTo(@NotNull Object o)
    {
      // Compares toString text of any object, so a primary key info and a foreign key info with
      // the same table and constraint name compare equal.
      return this.toString().compareTo(o.toString());
    }
  }

  public class PrimaryKeyConstraintInfo extends RIConstraintInfo
  {
    private PrimaryKeyConstraintSchema _pkConstraintSchema;

    public PrimaryKeyConstraintInfo(TableInfo tableInfo, PrimaryKeyConstraintSchema pkConstraintSchema)
    {
      super(tableInfo);
      _pkConstraintSchema = pkConstraintSchema;
    }

    public PrimaryKeyConstraintSchema getPKConstraintSchema()
    {
      return _pkConstraintSchema;
    }

    public String toString()
    {
      // Gives the "table.constraint" text that compareTo orders by.
      return getTableInfo().getTableSchema().getName() + "." + _pkConstraintSchema.getConstraintName();
    }
  }

  public class ForeignKeyConstraintInfo extends RIConstraintInfo
  {
    private ForeignKeyConstraintSchema _fkConstraintSchema;

    public ForeignKeyConstraintInfo(TableInfo tableInfo, ForeignKeyConstraintSchema fkConstraintSchema)
    {
      super(tableInfo);
      _fkConstraintSchema = fkConstraintSchema;
    }

    public ForeignKeyConstraintSchema getFKConstraintSchema()
    {
      return _fkConstraintSchema;
    }

    public String toString()
    {
      // This text is the sort key for foreign key constraints in the outer multimap, e.g.
      // "ORDERS.FK_CUSTOMER" comes before "ORDERS.FK_REGION".
      return getTableInfo().getTableSchema().getName() + "." + _fkConstraintSchema.getConstraintName();
    }
  }

  /**
   * Common base for base tables and materialized views, so IndexInfo can point at either through
   * one field.
   */
  public abstract class PersistedTableInfo {
    private PersistedTableSchema _persistedTableSchema;

    protected PersistedTableInfo(PersistedTableSchema persistedTableSchema) {
      _persistedTableSchema = persistedTableSchema;
    }

    public PersistedTableSchema getPersistedTableSchema() {
      return _persistedTableSchema;
    }
  }

  /**
   * Builds the foreign key wrappers and one ColumnInfo per catalog column eagerly in the
   * constructor; indexes and partitioned index data are built on first request and cached.
   */
  public class TableInfo extends PersistedTableInfo{  // info for a given base table (not mview)

    private TableSchema _tableSchema;
    /**
     * Foreign keys on other tables that reference this table, appended by the outer
     * calculatePrimaryKeyConstraints; empty until that step has run.
     */
    private List<ForeignKeyConstraintSchema> _referencingColumns = new ArrayList<ForeignKeyConstraintSchema>();
    /**
     * Null until getIndexes first runs.
     */
    private List<IndexInfo> _indexInfos;
    /**
     * Null until getPartitionIndexes first runs.
     */
    private List<PartitionedIndexInfo> _partitionedIndexInfos;
    private ForeignKeyConstraintInfo[] _foreignKeyConstraintInfos;
    private PrimaryKeyConstraintInfo _primaryKeyConstraintInfo;
    /**
     * Filled by buildForeignKeyConstraintObjects; if two constraints name the same column, the
     * later one in name order wins.
     */
    private Map<String, ForeignKeyConstraintSchema> _fksByColumnName = new CiHashMap<String, ForeignKeyConstraintSchema>();
    private List<ColumnInfo> _columnInfos = new ArrayList<ColumnInfo>();
    private boolean _typelistTable;

    public TableInfo(TableSchema tableSchema) {
      super(tableSchema);
      _tableSchema = tableSchema;
      String typelistPrefix = SchemaConstants.getConstants().getTypeListTablePrefixWith_();
      // A table counts as a typelist table only by its name starting with the configured typelist
      // prefix.
      _typelistTable = _tableSchema.getName().startsWith(typelistPrefix);

      if (tableSchema.getPrimaryKeyConstraintSchema() != null) {
        _primaryKeyConstraintInfo = new PrimaryKeyConstraintInfo(this, tableSchema.getPrimaryKeyConstraintSchema());
      }
      // Must run before the column loop, which reads _fksByColumnName to set each column's
      // referenced table.
      buildForeignKeyConstraintObjects();

      for (ColumnSchema columnSchema : _tableSchema.getColumnSchemas()) {
        String columnName = columnSchema.getName();
        String dbDataType = columnSchema.getDataType();
        int length = columnSchema.getLength();
        int precision = columnSchema.getPrecision();
        int scale = columnSchema.getScale();
        boolean nullable = columnSchema.isNullable();

        boolean extensionColumn = false;
        boolean denormColumn = false;
        boolean encryptedColumn = false;
        boolean fkColumnWithCreateBackingIndexFalse = false;
        String referencedEffDatedTable = null;

        // Looked up per column; for a table the data model does not know, the extension, denorm
        // and encrypted flags stay false.
        DBTable dbTable = getDBTable();
        if (dbTable != null) {
          SourceColumn sourceColumn = (SourceColumn) dbTable.getDBColumn(columnName);
          if (sourceColumn != null) {
            extensionColumn = sourceColumn.isExtension();
            denormColumn = sourceColumn.isDenorm();
            encryptedColumn = sourceColumn.isEncrypted();
            // An effective-dated foreign key records its target table here; it is used below only
            // when no foreign key constraint covers the column.
            if (sourceColumn.isEffDatedForeignKey()) {
              referencedEffDatedTable = sourceColumn.getReferencedTable().getName();
            }
          }
        }

        String dataModelDataType = null;       // column definition per the data model
        String dataModelADT = null;            // data type name per the data model
        AbstractDBTable abstractDBTable = getAbstractDBTable();
        String typelistTable = null;

        if (abstractDBTable != null) {
          DBColumn dbColumn = abstractDBTable.getDBColumn(columnName);
          if (dbColumn != null) {
            // Reuses the DDL generator to show the data model's column definition next to the
            // catalog's own data type.
            dataModelDataType = DatabaseDependencies.getDatabase().getDBDdlSupport().getCreateColumnSQL(dbColumn, true, true);
            // Strips the leading column name and the one character after it, so for column "Name"
            // a generated "Name varchar(60)" becomes "varchar(60)".
            dataModelDataType = dataModelDataType.substring(columnName.length() + 1);
            dataModelADT = dbColumn.getDataType().getName();

            if (dbColumn instanceof SourceColumn) {
              SourceColumn sourceColumn = (SourceColumn) dbColumn;
              // Type-key columns carry the name of their typelist table; because of the else-if, a
              // type-key column is never flagged as a foreign key without a backing index.
              if (sourceColumn.isTypeKey()) {
                DBTypeListTable dbTypeListTable = DatabaseDependencies.getDatabase().getDataModel().getDBTypeListTable(sourceColumn.getAssociatedTypeList());
                typelistTable = dbTypeListTable.getName();
                dbTable = (DBTable) abstractDBTable;
                if (dbTable.getSubTypeColumn() != null) {
                  for (IEntityType subTypeData : dbTable.getType().getAllSubtypes()) {
                    if (!subTypeData.getSupertype_Entity().equals(subTypeData)) {
                      subTypeData.getSupertype_Entity().getName();
                    }
                  }
                }
              } else if (sourceColumn.isForeignKey() && !sourceColumn.isCreateBackingIndex()) {
                fkColumnWithCreateBackingIndexFalse = true;
              }
            }
          }

          // Typelist tables load their contents from the database through the data model object,
          // using this table's schema.
          if (abstractDBTable instanceof DBTypeListTable) {
            ((DBTypeListTable) abstractDBTable).getContentsFromDatabase(tableSchema);
          }
        }

        String referencedTable = null;
        // A foreign key constraint on the column takes precedence over an effective-dated
        // reference; a column with neither gets null, which makes ColumnInfo.isForeignKey false.
        if (_fksByColumnName.containsKey(columnName)) {
          referencedTable = _fksByColumnName.get(columnName).getReferencedTableName();
        } else if (referencedEffDatedTable != null) {
          referencedTable = referencedEffDatedTable;
        }

        // The eff-dated flag is derived from whether a referenced eff-dated table was found, not
        // stored separately.
        ColumnInfo columnInfo = new ColumnInfo(columnName,
                                               dataModelDataType,
                                               dataModelADT,
                                               dbDataType,
                                               nullable,
                                               length,
                                               precision,
                                               scale,
                                               extensionColumn,
                                               denormColumn,
                                               encryptedColumn,
                                               referencedEffDatedTable != null,
                                               fkColumnWithCreateBackingIndexFalse,
                                               referencedTable,
                                               typelistTable);

        _columnInfos.add(columnInfo);
      }

    }

    /**
     * Counts the table itself plus its subtypes, but only when subtypes exist: 3 subtype entries
     * give 4, none gives 0 rather than 1, and a table unknown to the data model also gives 0.
     */
    public int getNumberOfSubtypes() {
      DBTable dbTable = getDBTable();
      if (dbTable != null && dbTable.getSubTypeDatas().length > 0) {
        return dbTable.getSubTypeDatas().length + 1;
      }
      return 0;
    }

    public int getNumberOfArrays() {
      DBTable dbTable = getDBTable();
      if (dbTable != null) {
        return dbTable.getArrayTables().length;
      }
      return 0;
    }

    /**
     * Keyed by array name in sorted order, each value the element table's name in lower case; a
     * table unknown to the data model gets an empty map.
     */
    public Map<String, String> getArrayNames() {
      DBTable dbTable = getDBTable();
      if (dbTable == null) {
        return Collections.emptyMap();
      }
      Map<String, String> arrayNameToEntity = new TreeMap<String, String>();
      for (DBArrayTable arrayTable : dbTable.getArrayTables()) {
        arrayNameToEntity.put(arrayTable.getArrayData().getName(), arrayTable.getArrayElementTable().getName().toLowerCase());
      }
      return arrayNameToEntity;
    }

    public DBTable getDBTable() {
      // Asks the data model on each call instead of caching, so the count methods below repeat
      // this lookup.
      return DatabaseDependencies.getDatabase().getDataModel().getDBTableByName(_tableSchema.getName());
    }

    private AbstractDBTable getAbstractDBTable() {
      // Reads the data model's abstract table map, the same source the outer constructor walks to
      // collect indexes.
      return DatabaseDependencies.getDatabase().getDataModel().getAbstractDBTablesByName().get(_tableSchema.getName());
    }

    public TableSchema getTableSchema() {
      return _tableSchema;
    }

    public boolean hasPrimaryKeyConstraints() {
      return _primaryKeyConstraintInfo != null;
    }

    public List<ColumnInfo> getColumnInfos() {
      return _columnInfos;
    }

    /**
     * Joins "table.column" pairs with commas, e.g. "T1.A_ID, T2.A_ID"; no referencing keys gives
     * an empty string.
     */
    public String getReferencingColumnsString() {
      StringBuilder buffer = new StringBuilder();
      boolean first = true;
      for (ForeignKeyConstraintSchema fk : _referencingColumns) {
        if (first) {
          first = false;
        } else {
          buffer.append(", ");
        }
        buffer.append(fk.getTableName()).append('.').append(fk.getColumnName());
      }
      return buffer.toString();
    }

    public List<ForeignKeyConstraintSchema> getReferencingColumns() {
      return _referencingColumns;
    }

    public int getNumberOfColumns() {
      return _columnInfos.size();
    }

    public int getNumberOfExtensionColumns() {
      int cnt = 0;
      for (ColumnInfo columnInfo : _columnInfos) {
        if (columnInfo.isExtensionColumn()) {
          cnt++;
        }
      }
      return cnt;
    }

    /**
     * Counts every column with a referenced table, so both foreign key constraints and
     * effective-dated references are included.
     */
    public int getNumberOfForeignKeys() {
      int cnt = 0;
      for (ColumnInfo columnInfo : _columnInfos) {
        if (columnInfo.isForeignKey()) {
          cnt++;
        }
      }
      return cnt;
    }

    public int getNumberOfExtensionForeignKeys() {
      int cnt = 0;
      for (ColumnInfo columnInfo : _columnInfos) {
        if (columnInfo.isForeignKey() && columnInfo.isExtensionColumn()) {
          cnt++;
        }
      }
      return cnt;
    }

    public int getNumberOfReferencingForeignKeys() {
      return _referencingColumns.size();
    }

    // count the referencing foreign key columns that are extension columns
    public int getNumberOfReferencingExtensionForeignKeys() {
      int numReferencingExtensionColumns = 0;
      for (ForeignKeyConstraintSchema fkcs : _referencingColumns) {
        String referencingTable = fkcs.getTableName();
        // Referencing tables or columns the data model does not know are not counted.
        DBTable dbTable = DatabaseDependencies.getDatabase().getDataModel().getDBTableByName(referencingTable);
        if (dbTable != null) {
          DBColumn dbColumn = dbTable.getDBColumn(fkcs.getColumnName());
          if (dbColumn != null && ((SourceColumn) dbColumn).isExtension()) {
            numReferencingExtensionColumns++;
          }
        }
      }
      return numReferencingExtensionColumns;
    }

    public int getNumberOfEffDatedForeignKeys() {
      int cnt = 0;
      if (getDBTable() != null) {
        // Counts from the data model's physical columns, not from _columnInfos, so a table unknown
        // to the data model gives 0.
        for (SourceColumn sourceColumn : getDBTable().getPhysicalColumns()) {
          if (sourceColumn.isEffDatedForeignKey()) {
            cnt++;
          }
        }
      }
      return cnt;
    }

    public int getNumberOfExtensionEffDatedForeignKeys() {
      int cnt = 0;
      if (getDBTable() != null) {
        for (SourceColumn sourceColumn : getDBTable().getPhysicalColumns()) {
          if (sourceColumn.isEffDatedForeignKey() && sourceColumn.isExtension()) {
            cnt++;
          }
        }
      }
      return cnt;
    }

    public int getNumberOfEncryptedColumns() {
      int cnt = 0;
      if (getDBTable() != null) {
        for (SourceColumn sourceColumn : getDBTable().getPhysicalColumns()) {
          if (sourceColumn.isEncrypted()) {
            cnt++;
          }
        }
      }
      return cnt;
    }

    public List<IndexInfo> getIndexes() {
      // Catalog indexes are sorted by name, then the primary key's backing index is appended last
      // with no data-model index, so its description is the fixed fallback and it is never
      // extension or spatial. A catalog index missing from _indexesByName gets a null pairing and
      // the "not found" description.
      if (_indexInfos == null) {
        ColumnBasedIndexSchema[] indexes = _tableSchema.getColumnBasedIndexes();
        // Sorts the array returned by the schema in place.
        Arrays.sort(indexes, new NameableComparator());
        _indexInfos = new ArrayList<IndexInfo>();
        for (ColumnBasedIndexSchema columnBasedIndexSchema : indexes) {
          DBColumnBasedIndex dbColumnBasedIndex = _indexesByName.get(columnBasedIndexSchema.getName());
          _indexInfos.add(new IndexInfo(this, columnBasedIndexSchema, dbColumnBasedIndex, "INDEX NOT FOUND IN DATA MODEL"));
        }

        if (hasPrimaryKeyConstraints()) {
          _indexInfos.add(new IndexInfo(this, _tableSchema.getPrimaryKeyConstraintSchema().getColumnBasedIndexSchema(), null, "Backing index for primary key"));
        }

      }
      return _indexInfos;
    }

    /**
     * Includes the primary key's backing index, if there is one.
     */
    public int getNumberOfIndexes() {
      return getIndexes().size();
    }

    public int getNumberOfExtensionIndexes() {
      int cnt=0;
      for (IndexInfo indexInfo:getIndexes()) {
        if (indexInfo.isExtensionIndex()) {
          cnt++;
        }
      }
      return cnt;
    }

    public PartitionedIndexInfo[] getPartitionIndexes() {
      if (_partitionedIndexInfos == null) {
        _partitionedIndexInfos = new ArrayList<PartitionedIndexInfo>();
        // The parameter set is fetched once; each row's first two values are read as table name
        // and index name, as PartitionedIndexInfo expects.
        DatabaseParameterSet set = DatabaseDependencies.getDatabase().getDBSupport().getDatabaseParametersSupport().getPartitionedIndexInfoSet(_tableSchema.getUpperCaseName());
        Object[][] attributeValues = set.getAttributeValues();
        // An empty result still caches an empty list, so later calls do not query again.
        if (attributeValues.length > 0) {
          PartitionedIndexInfo curSet = new PartitionedIndexInfo(set.getAttributeNames(), attributeValues[0]);
          _partitionedIndexInfos.add(curSet);
          String curName = (String) attributeValues[0][1];
          // Rows are grouped by runs of equal index names (second values), so only consecutive rows
          // share a group. The first row already seeded curSet, so the loop starts at 1. For
          // example, index names A, A, B, A give three groups: [A, A], [B] and [A].
          for (int i = 1; i < attributeValues.length; i++) {
            Object[] attr = attributeValues[i];
            if (!curName.equals(attr[1])) {
              curSet = new PartitionedIndexInfo(set.getAttributeNames(), attr);
              curName = (String) attr[1];
              _partitionedIndexInfos.add(curSet);
            } else {
              curSet.addAttributeValues(attr);
            }
          }
        }
      }
      // The groups are cached, but each call returns a new array over them.
      return _partitionedIndexInfos.toArray(new PartitionedIndexInfo[_partitionedIndexInfos.size()]);
    }

    public boolean isTypelistTable() {
      return _typelistTable;
    }

    private void buildForeignKeyConstraintObjects() {
      ForeignKeyConstraintSchema[] foreignKeyConstraints = _tableSchema.getForeignKeyConstraintSchemas();
      // Sorting by name fixes the order of _foreignKeyConstraintInfos and hence of the outer
      // multimap's input.
      Arrays.sort(foreignKeyConstraints, new NameableComparator());
      _foreignKeyConstraintInfos = new ForeignKeyConstraintInfo[foreignKeyConstraints.length];
      for (int i=0;i<_foreignKeyConstraintInfos.length;i++) {
        _foreignKeyConstraintInfos[i] = new ForeignKeyConstraintInfo(this, foreignKeyConstraints[i]);
        _fksByColumnName.put(foreignKeyConstraints[i].getColumnName(), foreignKeyConstraints[i]);
      }
    }

    private ForeignKeyConstraintInfo[] getForeignKeyConstraints()
    {
      return _foreignKeyConstraintInfos;
    }

    PrimaryKeyConstraintInfo getPrimaryKeyConstraintInfo() {
      return _primaryKeyConstraintInfo;
    }

    private void addReferencingColumn(ForeignKeyConstraintSchema fkConstraint) {
      _referencingColumns.add(fkConstraint);
    }

    /**
     * A denorm column counts as unindexed when no index on the table, the primary key's backing
     * index included, lists it as a key column.
     */
    public int getNumberOfUnindexedDenormColumns() {
      int cnt = 0;
      for (ColumnInfo columnInfo : _columnInfos) {
        if (columnInfo.isDenormColumn()) {
          boolean found = false;
          for (IndexInfo indexInfo : getIndexes()) {
            if (indexInfo.containsKeyColumn(columnInfo.getColumnName())) {
              found = true;
              break;
            }
          }
          if (!found) {
            cnt++;
          }
        }
      }
      return cnt;
    }

    public boolean hasSpatialIndex() {
      // Triggers the lazy index build on first call.
      for (IndexInfo indexInfo : getIndexes()) {
        if (indexInfo.isSpatial()) {
          return true;
        }
      }
      return false;
    }

    /**
     * @return a Collection of all the IndexInfos for spatial indexes on this table
     */
    public List<IndexInfo> getSpatialIndexes()
    {
      // The assert only fires when assertions are enabled; otherwise a table without spatial
      // indexes gets an empty list.
      assert hasSpatialIndex() : "Should only be called if there are spatial indexes";
      List<IndexInfo> spatialIndexes = new ArrayList<IndexInfo>(2);
      for (IndexInfo indexInfo : getIndexes()) {
        if (indexInfo.isSpatial()) {
          spatialIndexes.add(indexInfo);
        }
      }
      return spatialIndexes;
    }
  }

  /**
   * Value object created once per catalog column by the TableInfo constructor; nothing changes its
   * fields afterwards.
   */
  public class ColumnInfo{
    private String _columnName;
    private String _dataModelDataType;
    private String _dataModelADT;
    private String _dbDataType;
    private boolean _nullable;
    private int _length;
    private int _precision;
    private int _scale;
    private boolean _extensionColumn;
    private boolean _denormColumn;
    private boolean _encryptedColumn;
    private boolean _effDatedColumn;
    private boolean _fkColumnWithCreateBackingIndexFalse;
    private String _referencedTable;
    private String _typelistTable;


    public ColumnInfo( String columnName,
                       String dataModelDataType,
                       String dataModelADT,
                       String dbDataType,
                       boolean nullable,
                       int length,
                       int precision,
                       int scale,
                       boolean extensionColumn,
                       boolean denormColumn,
                       boolean encryptedColumn,
                       boolean effDatedColumn,
                       boolean fkColumnWithCreateBackingIndexFalse,
                       String referencedTable,
                       String typelistTable) {
      _columnName = columnName;
      _dataModelDataType = dataModelDataType;
      _dataModelADT = dataModelADT;
      _dbDataType = dbDataType;
      _nullable = nullable;
      _length = length;
      _precision = precision;
      _scale = scale;
      _extensionColumn = extensionColumn;
      _denormColumn = denormColumn;
      _encryptedColumn = encryptedColumn;
      _effDatedColumn = effDatedColumn;
      _fkColumnWithCreateBackingIndexFalse = fkColumnWithCreateBackingIndexFalse;
      _referencedTable = referencedTable;
      _typelistTable = typelistTable;
    }

    public String getColumnName() {
      return _columnName;
    }

    public String getDataModelDataType() {
      return _dataModelDataType;
    }

    public String getDataModelADT() {
      return _dataModelADT;
    }

    public boolean isNullable() {
      return _nullable;
    }

    public boolean isExtensionColumn() {
      return _extensionColumn;
    }

    public boolean isDenormColumn() {
      return _denormColumn;
    }

    public boolean isEncryptedColumn() {
      return _encryptedColumn;
    }

    public boolean isEffDatedColumn() {
      return _effDatedColumn;
    }

    public boolean isFkColumnWithCreateBackingIndexFalse() {
      return _fkColumnWithCreateBackingIndexFalse;
    }

    public int getLength() {
      return _length;
    }

    public int getPrecision() {
      return _precision;
    }

    public String getReferencedTable() {
      return _referencedTable;
    }

    public String getTypelistTable() {
      return _typelistTable;
    }

    public int getScale() {
      return _scale;
    }

    public boolean isForeignKey() {
      return _referencedTable != null;
    }

    /**
     * Length takes precedence over precision: length 60 gives "varchar(60) NOT NULL", while length
     * 0 with precision 18 and scale 2 gives "decimal(18,2) NULL" for a nullable column; with
     * neither, only the bare type and nullability are shown.
     */
    public String getDBDataTypeString(){
      String datatype;

      if (_length > 0) {
        datatype = _dbDataType + "(" + _length + ")";
      } else if (_precision > 0) {
        datatype = _dbDataType + "(" + _precision + "," + _scale + ")";
      } else {
        datatype = _dbDataType;
      }

      return _nullable ? datatype + " NULL" : datatype + " NOT NULL";
    }

  }

  /**
   * Ordered by table name through its toString text.
   */
  public class TableWithUnusedColumnInfo implements Comparable
  {
    private String _tableName;
    private int _unusedColumnCount;
    private String _dropUnusedColumnsSQL;

    public TableWithUnusedColumnInfo(String tableName, int unusedColumnCount, String dropUnusedColumnsSQL) {
      _tableName = tableName;
      _unusedColumnCount = unusedColumnCount;
      _dropUnusedColumnsSQL = dropUnusedColumnsSQL;
    }

    public String getTableName() {
      return _tableName;
    }

    public int getUnusedColumnCount() {
      return _unusedColumnCount;
    }

    public String getDropUnusedColumnsSQL() {
      return _dropUnusedColumnsSQL;
    }

    public String toString()
    {
      return _tableName;
    }

    @Override
    public int compareTo(@NotNull Object o) {
      return this.toString().compareTo(o.toString());
    }
  }

  /**
   * Materialized view indexes are paired with no data-model index and no fallback text, so they
   * are never extension or spatial and their description is null.
   */
  public class MaterializedViewInfo extends PersistedTableInfo{
    private MaterializedViewSchema _mviewSchema;
    private List<IndexInfo> _indexInfos;

    public MaterializedViewInfo(MaterializedViewSchema mviewSchema) {
      super(mviewSchema);
      _mviewSchema = mviewSchema;
    }

    public List<IndexInfo> getIndexes() {
      if (_indexInfos == null) {
        // Sorted by name in place and cached, like TableInfo.getIndexes but without a primary key
        // index.
        ColumnBasedIndexSchema[] indexes = _mviewSchema.getColumnBasedIndexes();
        Arrays.sort(indexes, new NameableComparator());
        _indexInfos = new ArrayList<IndexInfo>();

        for (ColumnBasedIndexSchema columnBasedIndexSchema : indexes) {
          _indexInfos.add(new IndexInfo(this, columnBasedIndexSchema, null, null));
        }
      }

      return _indexInfos;
    }

    public MaterializedViewSchema getMviewSchema() {
      return _mviewSchema;
    }
  }

  public MaterializedViewInfo[] getMaterializedViewInfos() {
    return _materializedViewInfos;
  }

  /**
   * Thin wrapper that exposes a name-value pair view schema and its name for display.
   */
  public class MaterializedViewNVPairInfo {
    private MaterializedViewNVPairSchema _schema;

    public MaterializedViewNVPairInfo(MaterializedViewNVPairSchema schema) {
      _schema = schema;
    }

    public String getName() {
      return _schema.getName();
    }

    public MaterializedViewNVPairSchema getSchema() {
      return _schema;
    }
  }

  public MaterializedViewNVPairInfo[] getMaterializedViewNVPairInfos() {
    return _materializedViewNVPairInfos;
  }

  public DatabaseSchema getDatabaseSchema() {
    return _databaseSchema;
  }

  public Map<DBTypeListTable, List<DBTypeKeyColumn>> getTypeKeyColumnsByTypeListTable() {
    return _typeKeyColumnsByTypeListTable;
  }


  /**
   * Pairs a catalog index schema with its matching data-model index, which may be null; the flags
   * below all read false when it is null.
   */
  public class IndexInfo {
    /**
     * This will either be a TableInfo or MaterializedViewInfo
     */
    private final PersistedTableInfo _persistedTableInfo;
    private final ColumnBasedIndexSchema _indexSchema;
    private String _keyColumnNamesDisplayString;
    private Set<String> _keyColumnNameSet = new CaseInsensitiveSet<String>();
    private final DBColumnBasedIndex _dbColumnBasedIndex;
    private final String _descriptionIfNoDatamodelIndex;

    public IndexInfo(
        PersistedTableInfo persistedTableInfo,
        ColumnBasedIndexSchema indexSchema,
        DBColumnBasedIndex dbColumnBasedIndex,
        String descriptionIfNoDatamodelIndex) {
      _persistedTableInfo = persistedTableInfo;
      _indexSchema = indexSchema;
      _dbColumnBasedIndex = dbColumnBasedIndex;
      _descriptionIfNoDatamodelIndex = descriptionIfNoDatamodelIndex;

      // Key column names are captured once here so containsKeyColumn is a set lookup.
      for (KeyColumnSchema keyColumnSchema : _indexSchema.getKeyColumns()) {
        _keyColumnNameSet.add(keyColumnSchema.getName());
      }
    }

    public PersistedTableInfo getPersistedTableInfo() {
      return _persistedTableInfo;
    }

    public ColumnBasedIndexSchema getIndexSchema() {
      return _indexSchema;
    }

    public boolean isExtensionIndex() {
      return _dbColumnBasedIndex != null && _dbColumnBasedIndex.isExtension();
    }

    public boolean isExpectedToBeConveringIndex() {
      return _dbColumnBasedIndex != null && _dbColumnBasedIndex.isExpectedToBeCovering();
    }

    public String getIndexDescription() {
      // Falls back to the text given by the creating code when no data-model index was paired:
      // "not found", the primary key backing text, or null for materialized views.
      return _dbColumnBasedIndex == null ? _descriptionIfNoDatamodelIndex : _dbColumnBasedIndex.getDescription();
    }

    public boolean isSpatial() {
      return _dbColumnBasedIndex != null && _dbColumnBasedIndex.isSpatial();
    }

    /**
     * Name of the tablespace for the index
     * @return The Dataspace defined in the index
     */
    public String getDataspace() {
      return _indexSchema.getDataspace();
    }

    /**
     * Only to be called for spatial indexes.
     * @return the indexParameters for the spatial index
     */
    public String getSpatialIndexParameters() {
      assert isSpatial() : "Should only be called for spatial indexes";
      // Passes only the first key column name to the catalog support, along with the table and
      // index names.
      return DatabaseDependencies.getDatabase().getDBCatalogSupport().getSpatialIndexParameter(getPersistedTableInfo().getPersistedTableSchema().getName(), getIndexSchema().getKeyColumnNames()[0],
              getIndexSchema().getName());
    }

    public String getKeyColumnNamesDisplayString() {
      // Built once and cached; keys A ascending and B descending on a reverse index with filter F
      // give "(A, B DESC) REVERSE WHERE F".
      if (_keyColumnNamesDisplayString == null) {
        KeyColumnSchema[] keyColumns = _indexSchema.getKeyColumns();
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        for (int keyCtr = 0; keyCtr < keyColumns.length; keyCtr++) {
          if (keyCtr > 0) {
            sb.append(", ");
          }
          sb.append(keyColumns[keyCtr].getName());
          if (!keyColumns[keyCtr].isAscending()) {
            sb.append(" DESC");
          }
        }
        sb.append(")");

        if (_indexSchema.isReverse()) {
          sb.append(" REVERSE");
        }
        if (_indexSchema.isFiltered()) {
          sb.append(" WHERE ").append(_indexSchema.getFilter());
        }

        _keyColumnNamesDisplayString = sb.toString();
      }

      return _keyColumnNamesDisplayString;
    }

    public boolean containsKeyColumn(String columnName) {
      return _keyColumnNameSet.contains(columnName);
    }
  }

  /**
   * Groups the partition rows of one index; the table and index names come from the first row's
   * first two values.
   */
  public class PartitionedIndexInfo {
    private String[] _attributeNames;
    private String _tableName;
    private String _indexName;
    private List<Object[]> _attributeValues = new ArrayList<Object[]>();

    public PartitionedIndexInfo(String[] attributeNames, Object[] attributeValues)
    {
      _attributeNames = attributeNames;
      _attributeValues.add(attributeValues);
      _tableName = (String) attributeValues[0];
      _indexName = (String) attributeValues[1];
    }

    public String[] getAttributeNames()
    {
      return _attributeNames;
    }

    public Object[][] getAttributeValues()
    {
      // Returns a new outer array on each call, holding the same row arrays that were added.
      return _attributeValues.toArray(new Object[_attributeValues.size()][]);
    }

    public void addAttributeValues(Object[] row)
    {
      // Appends the row as-is without checking that its index name matches this group.
      _attributeValues.add(row);
    }

    public String getTableName()
    {
      return _tableName;
    }

    public String getIndexName()
    {
      return _indexName;
    }
  }




}
