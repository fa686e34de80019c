/*
 * Models one physical database table: its columns, primary key, foreign keys and column-based
 * indexes, plus SQL helpers that run against it. Columns are added through addColumnToList, which
 * also records the primary key and the foreign-key columns. buildWithFullGraph then maps columns
 * by name, builds the index arrays and calls the subclass hook. buildFKReferences resolves each
 * foreign-key column to the referenced table's primary key through the shared table map. Some
 * state is built on first use: the unique-index array, computed once and kept, and the LOB and
 * spatial column name lists. The remaining methods copy rows between the table and its
 * test-harness shadow table, delete rows from either, and create or truncate the table.
 */
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.metadata.schema.dm2.IndexColNode;
import com.elnovio.commons.metadata.schema.dm2.IndexNode;
import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.checker.ConsistencyCheckList;
import com.elnovio.pl.system.database.config.MssqlDdlSettings;
import com.elnovio.pl.system.database.config.UpgraderConfiguration;
import com.elnovio.pl.system.database.datamodel.pagesize.DatabaseColumn;
import com.elnovio.pl.system.database.datamodel.upgrade.AbstractDBTableUpgradeSupport;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.support.MicrosoftDdlSupport;

import gw.api.database.DatabaseRow;
import gw.datatype.GWJdbcType;
import gw.entity.ITypeList;
import gw.internal.xml.util.LocklessLazyVar;
import gw.pl.util.Assert;
import gw.util.CiHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

abstract public class AbstractDBTable extends AbstractTable {
  /**
   * Read once from the database settings when the table object is built, so a later change to that
   * setting does not affect existing tables.
   */
  boolean _riEnforced;

  SourceColumn[] _physicalColumns;
  /**
   * Filled only in buildWithFullGraph; lookups made before that return null for every name.
   */
  Map<String,SourceColumn> _physicalColumnsByName = new CiHashMap<String, SourceColumn>();

  DBPrimaryKey _primaryKey;

  DBForeignKey[] _foreignKeys;
  DBForeignKey[] _constraintBackedForeignKeys;
  /**
   * Receives each persistent foreign-key column as it is added; buildFKReferences turns this list
   * into _foreignKeys in the same order.
   */
  private List<SourceColumn> _fkColumnList;
  private boolean _hasConsistentChildren = false;
  /**
   * Per-table counter for getGeneratedIndexName; it starts at 1 and each generated name uses it
   * up.
   */
  private int _indexNumber = 1;

  boolean _adminTable = false;

  /**
   * Computed on the first get() and then kept, so it reflects only the column-based indexes
   * present at that moment; buildWithFullGraph first reads it after buildIndexRepresentation has
   * run.
   */
  private final LocklessLazyVar<DBColumnBasedIndex[]> _uniqueIndexes = new LocklessLazyVar<DBColumnBasedIndex[]>() {
    @Override
    protected DBColumnBasedIndex[] init() {
      return Arrays.stream(getColumnBasedIndexes())
              .filter(DBColumnBasedIndex::isUnique)
              .toArray(DBColumnBasedIndex[]::new);
    }
  };
  /**
   * Null until buildIndexRepresentation runs; holds only the indexes whose metadata is marked as
   * archive indexes.
   */
  private DBColumnBasedIndex[] _archiveIndexes;
  private boolean _columnListsCreated = false;
  private List<String> _blobColumnNames;
  private List<String> _clobColumnNames;
  private List<String> _lobColumnNames;
  private List<String> _spatialColumnNames;

  AbstractDBTable(String name) {
    super(name);

    _riEnforced = DatabaseDependencies.getDatabase().createForeignKeyConstraints();
    _fkColumnList = new ArrayList<SourceColumn>();
  }

  public boolean isAdminTable() {
    return _adminTable;
  }

  @Override
  public DBPrimaryKey getPrimaryKey() {
    return _primaryKey;
  }

  /**
   * Column based indexes are attached to the entity, not the table.  Because of this, each
   * column based index must always be represented on the table.  If there is no index represented in the current
   * XML metadata, indexes for the table should be located in a static or dynamic index metadata.  This is
   * the template method for tables to override if it differs from the norm.
   *
   * @return array of IndexNode's
   */
  abstract IndexNode[] determineColumnBasedIndexesForTable();

  protected void setHasConsistentChildren(boolean hasConsistentChildren) {
    _hasConsistentChildren = hasConsistentChildren;
  }

  public boolean hasConsistentChildren() {
    return _hasConsistentChildren;
  }

  public DBForeignKey[] getAllForeignKeys() {
    return _foreignKeys;
  }

  public DBForeignKey[] getAllConstraintBackedForeignKeys() {
    return _constraintBackedForeignKeys;
  }

  @Override
  public DBColumn[] getReportableForeignKeyColumns(Set columnsToSkip) {
    List<SourceColumn> fks = new ArrayList<SourceColumn>();

    for (DBForeignKey _foreignKey : _foreignKeys) {
      SourceColumn fkColumn = _foreignKey.getReferencingColumn();
      if (!columnsToSkip.contains(fkColumn.getName().toLowerCase())) {
        fks.add(fkColumn);
      }
    }

    return fks.toArray(new DBColumn[fks.size()]);
  }

  @Override
  public List<String> getTypeKeyColumnNames(ITypeList typeList) {
    List<String> tkcNames = new ArrayList<String>();
    for (SourceColumn sc : _physicalColumns) {
      if (sc.isTypeKey() && sc.getAssociatedTypeList().equals(typeList)) {
        tkcNames.add(sc.getName());
      }
    }
    return tkcNames;
  }

  @Override
  public String getTypeKeyDistributionQuery(String columnName, ITypeList typeList, String filter) {
    SourceColumn sc = getPhysicalColumn(columnName);
    Assert.check(sc instanceof DBTypeKeyColumn ? null : "sc not a type key column");
    String typeListTableName = ((DBTypeKeyColumn)sc).getTypeListTable().getName();
    StringBuilder sb = new StringBuilder();
    String groupingColumns;
    if (getDBTable().getSubTypeColumn() != null) {
      groupingColumns = _name + ".subtype, " + typeListTableName + ".typecode";
    } else {
      groupingColumns = typeListTableName + ".typecode";
    }
    sb.append("SELECT ").append(groupingColumns).append(", ").append(DatabaseDependencies.getDatabase().getDBSupport().getBigCountFunction()).append("(*)").
            append(" FROM ").append(_name).append(", ").append(typeListTableName).
            append(" WHERE ").append(getQualifiedName(_name, columnName)).append(" = ").append(getQualifiedName(typeListTableName, "ID"));
    if (filter.length() > 0) {
      sb.append(" AND ").append(filter);
    }
    sb.append(" GROUP BY ").append(groupingColumns).append(" ORDER BY ").append(groupingColumns);

    return sb.toString();
  }

  /**
   * Sorts column names into the four lists in one pass, by each column's persistent JDBC type.
   * BLOB and CLOB columns go into their own list and also into the combined LOB list. Point and
   * polygon columns go into the spatial list, and all other types are left out.
   */
  private void createColumnLists() {
    if (_columnListsCreated) {
      return;
    }

    _clobColumnNames = new ArrayList<String>();
    _blobColumnNames = new ArrayList<String>();
    _lobColumnNames = new ArrayList<String>();
    _spatialColumnNames = new ArrayList<String>();

    for (SourceColumn sc : _physicalColumns) {
      GWJdbcType jdbcType = sc.getDataType().asPersistentDataType().getJdbcType();
      switch (jdbcType) {
        case BLOB: {
          _blobColumnNames.add(sc.getName());
          _lobColumnNames.add(sc.getName());
          break;
        }
        case CLOB: {
          _clobColumnNames.add(sc.getName());
          _lobColumnNames.add(sc.getName());
          break;
        }
        case SPATIAL_POINT:
        case SPATIAL_POLYGON: {
          _spatialColumnNames.add(sc.getName());
          break;
        }
      }
    }

    // The flag is set only after every list is filled, so later calls return the lists already
    // built.
    _columnListsCreated = true;
  }

  @Override
  public List<String> getBlobColumnNames() {
    createColumnLists();
    return _blobColumnNames;
  }

  @Override
  public List<String> getClobColumnNames() {
    createColumnLists();
    return _clobColumnNames;
  }

  @Override
  public List<String> getLobColumnNames() {
    createColumnLists();
    return _lobColumnNames;
  }

  @Override
  public List<String> getSpatialColumnNames() {
    createColumnLists();
    return _spatialColumnNames;
  }

  public SourceColumn[] getPhysicalColumns() {
    return _physicalColumns;
  }

  /**
   * Returns null for a name that is not a physical column.
   */
  public SourceColumn getPhysicalColumn(String name) {
    return _physicalColumnsByName.get(name);
  }

  public DBColumnBasedIndex[] getUniqueIndexes() {
    return _uniqueIndexes.get();
  }

  public DBColumnBasedIndex[] getArchiveIndexes() {
    return _archiveIndexes;
  }

  @Override
  public DBColumn[] getDBColumns() {
    return getPhysicalColumns();
  }

  @Override
  public DBColumn getDBColumn(String columnName) {
    return getPhysicalColumn(columnName);
  }

  /**
   * Order matters: buildIndexRepresentation looks up index columns in _physicalColumnsByName, so
   * the map must be filled first. The unique-index check also needs the indexes already built.
   */
  void buildWithFullGraph(Map<String, AbstractDBTable> allTableMap) {
    for (SourceColumn _physicalColumn : _physicalColumns) {
      _physicalColumnsByName.put(_physicalColumn.getName(), _physicalColumn);
    }

    if (_primaryKey != null) {
      _primaryKey.notifyFullGraphBuilt();
    }

    buildIndexRepresentation();
    // A table with no primary key and no unique index fails this check, unless its DBTable is
    // temporary.
    if (_primaryKey == null && (getUniqueIndexes() == null || getUniqueIndexes().length == 0) && (getDBTable() == null || !getDBTable().isTemporary())) {
      Assert.check(_name + " does not have a unique index");
    }
    buildWithFullGraphSpecificToSubclass(allTableMap);
  }

  /**
   * Acts only on SQL Server and only when MSSQL DDL settings exist, and leaves any filter already
   * registered for an index alone. A unique index with exactly one key column that is nullable in
   * the database gets the single-nullable-column filter. An archive index gets
   * "([ArchivePartition] IS NOT NULL)", spelled as the index names the column, for the first key
   * column matching ArchivePartition in any case. Needs buildIndexRepresentation to have run
   * first.
   */
  void automaticallyGenerateIndexFilters() {
    if (DBType.getCurrentType().isSQLServer()) {
      for (DBColumnBasedIndex columnBasedIndex : getUniqueIndexes()) {
        UpgraderConfiguration upgraderConfiguration = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration();
        MssqlDdlSettings mssqlDdlSettings = upgraderConfiguration.getMssqlDdlSettings();
        if (mssqlDdlSettings != null) {
          String mssqlFilter = mssqlDdlSettings.getIndexFilter(this.getName(), columnBasedIndex.getKeyColumnNames(), columnBasedIndex.getKeyColumnSortDirections());
          if (mssqlFilter == null) {
            if ((columnBasedIndex.getKeyColumnNames().length == 1) && columnBasedIndex.getKeyColumns()[0].isNullableInDatabase()) {
              mssqlFilter = MicrosoftDdlSupport.uniqueSingleNullableColumnIndexFilter(columnBasedIndex.getKeyColumnNames()[0]);
              String tableName = this.getName();
              mssqlDdlSettings.setIndexFilter(tableName, columnBasedIndex.getKeyColumnNames(), columnBasedIndex.getKeyColumnSortDirections(), mssqlFilter
              );
            }
          }
        }
      }
      for (DBColumnBasedIndex archiveIndex : getArchiveIndexes()) {
          UpgraderConfiguration upgraderConfiguration = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration();
          MssqlDdlSettings mssqlDdlSettings = upgraderConfiguration.getMssqlDdlSettings();
          if (mssqlDdlSettings != null) {
              String mssqlFilter = mssqlDdlSettings.getIndexFilter(this.getName(), archiveIndex.getKeyColumnNames(), archiveIndex.getKeyColumnSortDirections());
              if (mssqlFilter == null) {
                  for (String col : archiveIndex.getKeyColumnNames()) {
                      if (col.equalsIgnoreCase("ArchivePartition")) {
                          mssqlFilter = "([" + col + "] IS NOT NULL)";
                          String tableName = this.getName();
                          mssqlDdlSettings.setIndexFilter(tableName, archiveIndex.getKeyColumnNames(), archiveIndex.getKeyColumnSortDirections(), mssqlFilter);
                          break;
                      }
                  }
              }
          }
      }
    }
  }

  /**
   * The table map is looked up by the lowercased foreign table name. The referenced entry is cast
   * to DBTable, and its primary key is read directly. Constraint-backed keys also go into a second
   * array that keeps the order of the full array.
   */
  void buildFKReferences(Map<String, AbstractDBTable> allTableMap) {
    List<DBForeignKey> constraintBackedFKs = new ArrayList<DBForeignKey>();

    _foreignKeys = new DBForeignKey[_fkColumnList.size()];
    for (int index = 0; index < _foreignKeys.length; index++) {
      SourceColumn referencingColumn = _fkColumnList.get(index);
      String pkTableName = referencingColumn.getForeignTable();
      DBTable referencedTable = (DBTable) allTableMap.get(pkTableName.toLowerCase());
      DBPrimaryKey pk = referencedTable.getPrimaryKey();

      _foreignKeys[index] = new DBForeignKey(this, referencingColumn, pk);

      if (referencingColumn.isConstraintBackedForeignKey()) {
        constraintBackedFKs.add(_foreignKeys[index]);
      }
    }

    _constraintBackedForeignKeys = constraintBackedFKs.toArray(new DBForeignKey[constraintBackedFKs.size()]);
  }

  void addColumnsToList(List<DBColumnMetadata> columns, List<SourceColumn> columnList) {
    for (DBColumnMetadata field : columns) {
      addColumnToList(field, columnList);
    }
  }

  SourceColumn addColumnToList(DBColumnMetadata columnMetadata, List<SourceColumn> columnList) {
    SourceColumn column = buildDBColumn(columnMetadata);

    return addColumnToList(column, columnList);
  }

  /**
   * Each key column replaces _primaryKey, so if more than one column is a key the last one added
   * wins.
   */
  SourceColumn addColumnToList(SourceColumn column, List<SourceColumn> columnList) {
    columnList.add(column);

    if (column.isKey()) {
      _primaryKey = new DBPrimaryKey(this, column);
    }

    if (column.isPersistentForeignKey()) {
      _fkColumnList.add(column);
    }

    return column;
  }

  /**
   * The checks run in this order: typekey columns first, then scalar columns with a sequence name,
   * which become autoincrement columns bound to that sequence from the data model. Every other
   * column becomes a plain SourceColumn.
   */
  private SourceColumn buildDBColumn(DBColumnMetadata columnMetadata) {
    if (columnMetadata.isTypekey()) {
      return new DBTypeKeyColumn(columnMetadata.getColumnName(), getDataModel(), columnMetadata.asTypekey(), this);
    } else if (columnMetadata.isScalar() && columnMetadata.asScalar().getSequenceName() != null) {
      return
          new AutoincrementSourceColumn(
              getDataModel().getSequence(
                  columnMetadata.asScalar().getSequenceName()),
              columnMetadata.getColumnName(),
              columnMetadata,
              this
          );
    } else {
      return new SourceColumn(columnMetadata.getColumnName(), columnMetadata, this);
    }
  }

  /**
   * Default hook that does nothing; buildWithFullGraph calls it last, after indexes are built.
   */
  void buildWithFullGraphSpecificToSubclass(Map allTableMap) {
  }

  @Override
  public DatabaseRow[] getDatabaseRows() {
    DatabaseColumn[] databaseColumns = new DatabaseColumn[_physicalColumns.length];
    for (int ctr = 0; ctr < _physicalColumns.length; ctr++) {
      SourceColumn sourceColumn = _physicalColumns[ctr];
      databaseColumns[ctr] = new DatabaseColumn(
          sourceColumn.getName(),
          sourceColumn.isNullableInDatabase(),
          sourceColumn.getDataType(),
          true,
          sourceColumn.isExtension(),
          sourceColumn.getDenormColumnType(),
          sourceColumn.isForeignKey(),
          sourceColumn.isTypeKey(),
          sourceColumn.isEffDatedForeignKey()
      );
    }

    DatabaseRow databaseRow = new DatabaseRow(_name, "", false, databaseColumns);

    DBCatalogSupport dbCatalogSupport = DatabaseDependencies.getDatabase().getDBCatalogSupport();

    // Some databases need to be queried for table characteristics that a simple ResultSet doesn't give,
    // such as the row size.
    if(dbCatalogSupport.supportsCalculateDatabaseRowSize()){
      dbCatalogSupport.calculateDatabaseRowSize(databaseRow);
    }
    return new DatabaseRow[]{databaseRow};
  }

  /**
   * Key positions in the index metadata are 1-based and set each column's slot, so columns listed
   * as (B at 2, A at 1) become the array [A, B]. Positions must run from 1 to the column count
   * with no gaps or repeats; otherwise the array gets an empty slot or the write goes out of
   * bounds. Each index column name must match a physical column, or the staging check below fails
   * on null.
   */
  void buildIndexRepresentation() {
    IndexNode[] columnBasedIndexes = determineColumnBasedIndexesForTable();

    ArrayList<DBColumnBasedIndex> tmpColumnBasedIndexes = new ArrayList<DBColumnBasedIndex>();
    ArrayList<DBColumnBasedIndex> tmpArchiveIndexes = new ArrayList<DBColumnBasedIndex>();
    for (IndexNode index : columnBasedIndexes) {
      // we have to track this separately from index.isVerifyInLoader in case a column referenced
      // by this index is overwritten in the staging table. In this case we should not include
      // this index in the verification process, even though index.isVerifyInLoader() is true.
      boolean verifyInLoader = index.isVerifyInLoader();
      List<IndexColNode> indexcols = index.getColumns();
      DBKeyColumn[] keyColumns = new DBKeyColumn[indexcols.size()];
      for (IndexColNode indexColumn : indexcols) {
        String columnName = indexColumn.getName();
        int  keyPosition  = indexColumn.getKeyPosition();
        SourceColumn sourceColumn = _physicalColumnsByName.get(columnName);
        if (sourceColumn.isOverwrittenInStagingTable()) {
          verifyInLoader = false;
        }
        keyColumns[keyPosition - 1] =
          new DBKeyColumn(sourceColumn, indexColumn.isSortAscending());
      }

      // True only when the index is a customer extension whose owner is neither a customer
      // extension nor a delegate. Only then is its metadata name passed on and forced; otherwise
      // the name is left null.
      boolean extension = !canRenameIndex(index);

      DBColumnBasedIndex columnBasedIndex = new DBColumnBasedIndex(
          this,
          extension ? index.getName() : null,
          IndexType.getIndexType(index.isUnique(), index.isSpatial()),
          extension, // only force this index to use the exact name if it's part of an extension
          keyColumns,
          verifyInLoader,
          index.isTrackUsage(),
          index.isExpectedToBeCovering(),
          index.getDesc());

      tmpColumnBasedIndexes.add(columnBasedIndex);

      // An archive index also stays in the full column-based list, so it appears in both arrays.
      if (index.isArchive()) {
        tmpArchiveIndexes.add(columnBasedIndex);
      }
    }

    //give databases who might have an implied index, the opportunity to add said index(es) to the list
    DatabaseDependencies.getDatabase().getDBCatalogSupport().maybeAddExtraIndexes(tmpColumnBasedIndexes);

    _columnBasedIndexes = tmpColumnBasedIndexes.toArray(new DBColumnBasedIndex[tmpColumnBasedIndexes.size()]);
    _archiveIndexes = tmpArchiveIndexes.toArray(new DBColumnBasedIndex[tmpArchiveIndexes.size()]);
  }

  private boolean canRenameIndex(IndexNode index) {
    return !index.isCustomerExtension()
        || index.getOwner().isCustomerExtension()
        || index.getOwner().isDelegate();
  }

  /**
   * Skipped entirely when the database supports identity columns and any physical column is one. A
   * null dataset is inserted as a NULL cast to a 50-character varchar; otherwise single quotes are
   * doubled, so o'k is written as 'o''k'.
   */
  void copyFromSourceTableToShadowTable(String dataset) {
    // Tables with identity columns are skipped, since rows can't be inserted into an identity column.
    if (DatabaseDependencies.getDatabase().getDBSupport().supportsIdentity()) {
      for (SourceColumn _physicalColumn : _physicalColumns) {
        if (_physicalColumn.isIdentity()) {
          return;
        }
      }
    }

    StringBuilder cols = getColumnDelimitedColumnList();
    StringBuilder builder = new StringBuilder();
    builder.append("INSERT INTO ").append(getTestHarnessShadowName())
        .append(" (").append(cols.toString()).append(", shadowDataSet").append(")").append(" SELECT ")
        .append(cols.toString()).append(", ")
        .append(dataset == null ? "cast(null as " + DatabaseDependencies.getDatabase().getDBSupport().getDBVarcharName() + "(50))" : "'" + dataset.replace("'", "''") + "'")
        .append(" FROM ").append(_name);
    DatabaseDependencies.getDatabaseAccessor().update(builder.toString());
  }

  /**
   * Copies back only rows tagged with the given dataset. A null dataset matches with IS NULL
   * rather than =, since an equality test against NULL matches no row.
   */
  void copyFromShadowTableToSourceTable(String dataSet) {
    // Tables with identity columns are skipped, since rows can't be inserted into an identity column.
    if (DatabaseDependencies.getDatabase().getDBSupport().supportsIdentity()) {
      for (SourceColumn _physicalColumn : _physicalColumns) {
        if (_physicalColumn.isIdentity()) {
          return;
        }
      }
    }

    StringBuilder cols = getColumnDelimitedColumnList();

    StringBuilder sql
        = new StringBuilder()
        .append("INSERT INTO ").append(_name)
        .append(" (").append(cols.toString()).append(")").append(" SELECT ")
        .append(cols.toString()).append(" FROM ").append(getTestHarnessShadowName());
    sql.append(" WHERE shadowDataSet");
    if (dataSet == null) {
      sql.append(" IS NULL");
    } else {
      sql.append("='").append(dataSet.replace("'", "''")).append("'");
    }

    DatabaseDependencies.getDatabaseAccessor().update(sql.toString());
  }

  /**
   * Lists column names in getDBColumns order, comma-separated, for example "ID, Name, Status".
   * Both the INSERT column list and the SELECT list use it, so values line up column for column.
   */
  private StringBuilder getColumnDelimitedColumnList() {
    StringBuilder cols = new StringBuilder();
    boolean first = true;
    for (DBColumn dbCol : getDBColumns()) {
      if (first) {
        first = false;
      } else {
        cols.append(", ");
      }
      cols.append(dbCol.getName());
    }
    return cols;
  }

  void deleteContentsOfSourceTable() {
    String sql = "DELETE FROM " + _name;
    DatabaseDependencies.getDatabaseAccessor().update(sql);
  }

  /**
   * Removes only shadow rows for the given dataset, using IS NULL for a null dataset and single
   * quotes doubled as in the copy methods.
   */
  void deleteContentsOfShadowTable(String dataset) {
    String sql = "DELETE FROM " + getTestHarnessShadowName();
    sql += " WHERE shadowDataSet";
    if (dataset == null) {
      sql += " IS NULL";
    } else {
      sql += "='" + dataset.replace("'", "''") + "'";
    }
    DatabaseDependencies.getDatabaseAccessor().update(sql);
  }

  public DBStagingTable getStagingTable() {
    return null;
  }

  /**
   * Generate an index name. To be used for tables that were not in the XML originally.
   *
   * @param prefix The index type.  "BU", for example, for business key index
   * @return The index name, truncated to the maximum index name length of the database
   */
  String getGeneratedIndexName(String prefix) {
    String indexName = (prefix) + (_indexNumber++) + _name.substring(3);

    // Truncate the index name to the maximum index name length the database supports.
    int maxNameWidth = DatabaseDependencies.getDatabase().getDBCatalogSupport().getMaxIndexNameLength();

    if (indexName.length() > maxNameWidth) {
      indexName = indexName.substring(0, maxNameWidth);
    }

    return indexName;
  }

  /**
   * Create a table if it doesn't exist otherwise truncate it
   *
   */
  public void createOrTruncateTable() {
    // Uses exists() to choose the path: a missing table is created through its upgrade support,
    // and an existing one is emptied with the catalog support's truncate SQL.
    Database db = DatabaseDependencies.getDatabase();

    if (!exists()) {
      getUpgradeSupport().create();
    } else {
      String tableName = getName();
      DatabaseDependencies.getDatabaseAccessor().update(db.getDBCatalogSupport().getTruncateTableSQL(tableName));
    }
  }

  @Override
  public abstract AbstractDBTableUpgradeSupport getUpgradeSupport();

  /**
   * Each subclass builds its own consistency checks and is given the shared table map to resolve
   * other tables.
   */
  public abstract ConsistencyCheckList getConsistencyChecks(Map<String, AbstractDBTable> allTableMap);
}
