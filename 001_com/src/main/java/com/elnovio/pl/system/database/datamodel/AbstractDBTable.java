/*
 * Models a physical database table: its columns, primary key, foreign keys and column-based
 * indexes, plus the SQL to create, truncate, copy and clear it. Columns enter through
 * addColumnToList, which also records the primary key and the persistent foreign-key columns as it
 * goes. buildWithFullGraph then indexes the columns by name, builds the index objects and picks
 * the unique key columns. buildFKReferences resolves each foreign-key column against a map of all
 * tables keyed by lowercase name. The name map is filled only in buildWithFullGraph, so
 * getPhysicalColumn and buildIndexRepresentation rely on that call coming first.
 */
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.metadata.schema.dm2.IndexColNode;
import com.elnovio.commons.metadata.schema.dm2.IndexNode;
import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.checker.ConsistencyCheckList;
import com.elnovio.pl.system.database.datamodel.consistencychecker.AbstractDBTableConsistencyCheckerSupport;
import com.elnovio.pl.system.database.datamodel.pagesize.DatabaseColumn;
import com.elnovio.pl.system.database.datamodel.upgrade.AbstractDBTableUpgradeSupport;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.util.Assert;

import gw.api.database.DatabaseRow;
import gw.datatype.JdbcType;
import gw.entity.ITypeList;
import gw.util.CaseInsensitiveHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractDBTable extends AbstractTable
{
  /**
   * Starts true and is cleared in the constructor when the database is set not to create
   * foreign-key constraints.
   */
  boolean _riEnforced;
  /**
   * Ordered physical columns; lookups, index building, type-based column lists and generated
   * column lists all iterate this array, so it must be set before buildWithFullGraph runs.
   */
  SourceColumn[] _physicalColumns;

  /* for tables with an enforced composite key, only one of these columns
       is considered the overall primary key for this class
    */
  Map<String, SourceColumn> _physicalColumnsByName = new CaseInsensitiveHashMap();
  /**
   * Set by addColumnToList each time a key column is added, so if several key columns are added
   * the last one wins.
   */
  DBPrimaryKey _primaryKey;

  /**
   * Key columns of the last unique index found by buildIndexRepresentation; used as the unique key
   * only when the table has no primary key.
   */
  private DBKeyColumn[] _candidateKeyColumns;
  private DBKeyColumn[] _uniqueKeyColumns;

  DBForeignKey[] _foreignKeys;
  DBForeignKey[] _constraintBackedForeignKeys;

  /**
   * Persistent foreign-key columns in the order they were added; buildFKReferences turns each into
   * a DBForeignKey at the same array position.
   */
  private List<SourceColumn> _fkColumnList;
  boolean _hasConsistentChildren;
  private boolean _isTemporary;
  /**
   * Numbers generated index names; getGeneratedIndexName post-increments it, so one table's names
   * carry 1, 2, 3 and so on.
   */
  private int _indexNumber = 1;

  boolean _adminTable = false;

  private DBColumnBasedIndex[] _uniqueIndexes;

  AbstractDBTable(String name, String tableSpaceName, boolean isTemporary)
  {
    super(name, tableSpaceName);
    _isTemporary = isTemporary;
    _riEnforced = true;
    // Without database-level foreign-key constraints, referential integrity is not enforced for
    // this table.
    if (!DatabaseDependencies.getDatabase().createForeignKeyConstraints()) {
      _riEnforced = false;
    }
    _fkColumnList = new ArrayList();
  }

  public boolean isAdminTable()
  {
    return _adminTable;
  }

  public DBKeyColumn[] getUniqueKeyColumns()
  {
    return _uniqueKeyColumns;
  }

  @Override
  public DBPrimaryKey getPrimaryKey()
  {
    return _primaryKey;
  }

  public String getCreateTempTableSql()
  {
    return getUpgradeSupport().getCreateTableSql(getTempTableName());
  }

  public String getCreateTableSql()
  {
    return getUpgradeSupport().getCreateTableSql(_name);
  }

  abstract IndexNode[] determineColumnBasedIndexesForTable();

  boolean isTemporaryTable()
  {
    return false;
  }

  public boolean hasConsistentChildren()
  {
    return _hasConsistentChildren;
  }

  public DBForeignKey[] getAllForeignKeys()
  {
    return _foreignKeys;
  }

  public DBForeignKey[] getAllConstraintBackedForeignKeys()
  {
    return _constraintBackedForeignKeys;
  }

  @Override
  public DBColumn[] getReportableForeignKeyColumns(Set columnsToSkip)
  {

    // Names are lowercased before the lookup, so columnsToSkip must hold lowercase names;
    // _foreignKeys is only set once buildFKReferences has run.
    List<SourceColumn> fks = new ArrayList<SourceColumn>();
    for (DBForeignKey _foreignKey : _foreignKeys)
    {
      SourceColumn fkColumn = _foreignKey.getReferencingColumn();
      if (!columnsToSkip.contains(fkColumn.getName().toLowerCase())) {
        fks.add(fkColumn);
      }
    }
    return (DBColumn[]) fks.toArray(new DBColumn[fks.size()]);
  }

  @Override
  public List<String> getTypeKeyColumnNames(ITypeList typeList)
  {
    List<String> tkcNames = new ArrayList<String>();

    // Returns type-key column names in physical column order; an empty list if no column uses the
    // given type list.
    for (SourceColumn sc : _physicalColumns) {
      if ((sc.isTypeKey()) && sc.getAssociatedTypeList().equals(typeList)) {
        tkcNames.add(sc.getName());
      }
    }
    return tkcNames;
  }

  @Override
  public String getTypeKeyDistributionQuery(String columnName, ITypeList typeList, String filter)
  {
    SourceColumn sc = getPhysicalColumn(columnName);
    Assert.check(sc instanceof DBTypeKeyColumn ? null : "sc not a type key column");
    // Joins this table to the type list's table on the column's value equal to the type list row's
    // ID.
    String typeListTableName = ((DBTypeKeyColumn) sc).getTypeListTable().getName();

    StringBuffer sb = new StringBuffer();

    // For a table cc_x whose column points at type list table cctl_s, this builds SELECT typecode,
    // COUNT(*) FROM cc_x, cctl_s WHERE <qualified column> = <qualified ID>, then groups and orders
    // by typecode.
    sb.append("SELECT typecode, COUNT(*)").append(" FROM ").append(_name).append(", ").append(typeListTableName).append(" WHERE ").append(getQualifiedName(_name, columnName)).append(" = ").append(getQualifiedName(typeListTableName, "ID"));
    // An empty filter adds no AND clause; a null filter throws on length().
    if (filter.length() > 0) {
      sb.append(" AND ").append(filter);
    }
    sb.append(" GROUP BY typecode").append(" ORDER BY typecode");

    return sb.toString();
  }



  @Override
  public List<String> getBlobColumnNames()
  {
    List<String> ccNames = new ArrayList<String>();

    // The BLOB, CLOB and BIT lists each compare the JDBC type of the column's persistent data type
    // and keep physical column order.
    for (SourceColumn sc : _physicalColumns) {
      if (sc.getDataType().asPersistentDataType().getJdbcType() == JdbcType.BLOB) {
        ccNames.add(sc.getName());
      }
    }
    return ccNames;
  }

  @Override
  public List<String> getClobColumnNames()
  {
    List<String> ccNames = new ArrayList<String>();

    for (SourceColumn sc : _physicalColumns) {
      if (sc.getDataType().asPersistentDataType().getJdbcType() == JdbcType.CLOB) {
        ccNames.add(sc.getName());
      }
    }
    return ccNames;
  }

  @Override
  public List<String> getBooleanColumnNames()
  {
    List<String> bcNames = new ArrayList<String>();

    for (SourceColumn sc : _physicalColumns) {
      if (sc.getDataType().asPersistentDataType().getJdbcType() == JdbcType.BIT) {
        bcNames.add(sc.getName());
      }
    }
    return bcNames;
  }

  public SourceColumn[] getPhysicalColumns()
  {
    return _physicalColumns;
  }

  /**
   * Case-insensitive lookup; returns null for an unknown name or when buildWithFullGraph has not
   * yet filled the map.
   */
  public SourceColumn getPhysicalColumn(String name)
  {
    return (SourceColumn) _physicalColumnsByName.get(name);
  }

  public DBColumnBasedIndex[] getUniqueIndexes()
  {
    return _uniqueIndexes;
  }

  @Override
  public DBColumn[] getDBColumns()
  {
    return getPhysicalColumns();
  }

  @Override
  public DBColumn getDBColumn(String columnName)
  {
    return getPhysicalColumn(columnName);
  }

  void buildWithFullGraph(Map<String, AbstractDBTable> allTableMap)
  {
    // The map must be filled first because buildIndexRepresentation looks up every index column by
    // name.
    for (SourceColumn _physicalColumn : _physicalColumns)
    {
      _physicalColumnsByName.put(_physicalColumn.getName(), _physicalColumn);
    }

    if (_primaryKey != null)
    {
      _primaryKey.notifyFullGraphBuilt();
    }

    buildIndexRepresentation();

    if (_primaryKey != null)
    {
      // A primary key always takes precedence over any unique index as the table's unique key.
      _uniqueKeyColumns = new DBKeyColumn[]{_primaryKey.getKeyColumn()};
    }
    else
    {

      // With no primary key and no unique index, a temporary table gets an empty key array and any
      // other table fails the assertion.
      if (_candidateKeyColumns == null)
      {
        if ((getDBTable() != null) && (getDBTable().isTemporary())) {
          _candidateKeyColumns = new DBKeyColumn[0];
        } else {
          Assert.check(_name + " does not have a unique index");
        }
      }

      _uniqueKeyColumns = _candidateKeyColumns;
    }

    // Subclass hook runs last, after columns, indexes and unique keys are in place.
    buildWithFullGraphSpecificToSubclass(allTableMap);
  }

  ConsistencyCheckList buildConsistencyChecks(Map<String, AbstractDBTable> allTableMap)
  {
    AbstractDBTableConsistencyCheckerSupport ccSupport = new AbstractDBTableConsistencyCheckerSupport(this);
    return ccSupport.buildConsistencyChecks(allTableMap);
  }

  void buildFKReferences(Map<String, AbstractDBTable> allTableMap)
  {
    List<DBForeignKey> constraintBackedFKs = new ArrayList<DBForeignKey>();

    _foreignKeys = new DBForeignKey[_fkColumnList.size()];
    for (int index = 0; index < _foreignKeys.length; index++)
    {
      SourceColumn referencingColumn = _fkColumnList.get(index);

      String pkTableName = referencingColumn.getForeignTable();

      // The map is keyed by lowercase name, and the referenced table must be present and be a
      // DBTable.
      DBTable referencedTable = (DBTable) allTableMap.get(pkTableName.toLowerCase());
      DBPrimaryKey pk = referencedTable.getPrimaryKey();
      _foreignKeys[index] = new DBForeignKey(this, referencingColumn, pk);

      // The constraint-backed subset keeps the same relative order as _foreignKeys.
      if (referencingColumn.isConstraintBackedForeignKey()) {
        constraintBackedFKs.add(_foreignKeys[index]);
      }

    }

    _constraintBackedForeignKeys = ((DBForeignKey[]) constraintBackedFKs.toArray(new DBForeignKey[constraintBackedFKs.size()]));
  }

  boolean addRevisionDependentFK()
  {
    return false;
  }

  void addColumnsToList(List<DBColumnMetadata> columns, List<SourceColumn> columnList)
  {
    for (DBColumnMetadata field : columns) {
      addColumnToList(field, columnList);
    }
  }

  SourceColumn addColumnToList(DBColumnMetadata columnMetadata, List<SourceColumn> columnList)
  {
    SourceColumn column = buildDBColumn(columnMetadata);

    return addColumnToList(column, columnList);
  }

  /**
   * Besides appending, this records the primary key and foreign-key columns that
   * buildWithFullGraph and buildFKReferences later use.
   */
  SourceColumn addColumnToList(SourceColumn column, List<SourceColumn> columnList)
  {
    columnList.add(column);
    if (column.isKey()) {
      _primaryKey = new DBPrimaryKey(this, column);
    }
    if (column.isPersistentForeignKey()) {
      _fkColumnList.add(column);
    }

    return column;
  }

  public boolean isTemporary()
  {
    return _isTemporary;
  }

  private SourceColumn buildDBColumn(DBColumnMetadata columnMetadata)
  {
    // Checked in order: a type key wins, then a scalar with a sequence name becomes an
    // auto-increment column, else a plain source column.
    if (columnMetadata.isTypekey())
    {

      return new DBTypeKeyColumn(
        columnMetadata.getColumnName(), getDataModel(), columnMetadata.asTypekey(), this);
    }
    
    if (columnMetadata.isScalar() && columnMetadata.asScalar().getSequenceName() != null)
    {
      return new AutoincrementSourceColumn(
        getDataModel().getSequence(columnMetadata.asScalar().getSequenceName()),
        columnMetadata.getColumnName(),
        columnMetadata,
        this);
    }


    return new SourceColumn(columnMetadata.getColumnName(), columnMetadata, this);
  }

  @SuppressWarnings("UnusedDeclaration")
  void buildWithFullGraphSpecificToSubclass(Map allTableMap)
  {
  }

  @Override
  public DatabaseRow[] getDatabaseRows()
  {
    // One DatabaseColumn per physical column, in the same positions.
    DatabaseColumn[] databaseColumns = new DatabaseColumn[_physicalColumns.length];
    for (int ctr = 0; ctr < _physicalColumns.length; ctr++)
    {
      SourceColumn sourceColumn = _physicalColumns[ctr];
      databaseColumns[ctr] = new DatabaseColumn(sourceColumn.getName(),
        sourceColumn.isNullableInDatabase(),
        sourceColumn.getDataType(),
        true);
    }

    final DatabaseRow databaseRow = new DatabaseRow(this._name, "", databaseColumns);
    final DBCatalogSupport dbCatalogSupport = DatabaseDependencies.getDatabase().getDBCatalogSupport();

    // The row size is computed only when the catalog supports it; otherwise the row is returned
    // without it.
    if (dbCatalogSupport.supportsCalculateDatabaseRowSize()) {
      dbCatalogSupport.calculateDatabaseRowSize(databaseRow);
    }
    return new DatabaseRow[]{databaseRow};
  }

  /**
   * Turns the index nodes into DBColumnBasedIndex objects, collecting unique ones separately and
   * recording the last unique index's keys as candidate keys.
   */
  void buildIndexRepresentation()
  {
    IndexNode[] columnBasedIndexes = determineColumnBasedIndexesForTable();

    _columnBasedIndexes = new DBColumnBasedIndex[columnBasedIndexes.length];

    List<DBColumnBasedIndex> uniqueIndexList = new ArrayList<DBColumnBasedIndex>();

    for (int ctr = 0; ctr < columnBasedIndexes.length; ctr++)
    {
      IndexNode index = columnBasedIndexes[ctr];

      boolean verifyInLoader = index.isVerifyInLoader();
      List<IndexColNode>  indexcols = index.getColumns();
      DBKeyColumn[] keyColumns = new DBKeyColumn[indexcols.size()];

      for (IndexColNode indexColumn : indexcols) {
        String columnName = indexColumn.getName();
        int keyPosition = indexColumn.getKeyPosition();

        SourceColumn sourceColumn = _physicalColumnsByName.get(columnName);

        // If any column of the index is overwritten in the staging table, the index is not
        // verified in the loader.
        if (sourceColumn.isOverwrittenInStagingTable())
        {
          verifyInLoader = false;
        }
        // Key positions are 1-based: position 1 fills slot 0. Positions must run 1 to n without
        // gaps or repeats, or a slot stays null or the index is out of range.
        keyColumns[(keyPosition - 1)] =
          new DBKeyColumn(sourceColumn, indexColumn.isSortAscending());

      }

      _columnBasedIndexes[ctr] =
        (new DBColumnBasedIndex(this, index.getName(), index.isUnique(),
          index.isClustered(), !canRenameIndex(index), keyColumns, verifyInLoader, index.isTrackUsage(),
          index.isExpectedToBeCovering(),
          index.getDesc()));

      if (index.isUnique())
      {
        uniqueIndexList.add(_columnBasedIndexes[ctr]);
        // Each unique index overwrites this, so the last unique index in node order supplies the
        // candidate keys.
        _candidateKeyColumns = _columnBasedIndexes[ctr].getKeyColumns();
      }

    }

    _uniqueIndexes = ((DBColumnBasedIndex[]) uniqueIndexList.toArray(new DBColumnBasedIndex[uniqueIndexList.size()]));
  }

  private boolean canRenameIndex(IndexNode index)
  {
    // Renamable unless the index is a customer extension on an owner that is not.
    return (!index.isCustomerExtension()) || (index.getOwner().isCustomerExtension());
  }

  void copyFromSourceTableToShadowTable(String dataset)
  {

    // When the database supports identity columns and any column is one, the copy is skipped
    // entirely.
    if (DatabaseDependencies.getDatabase().getDBSupport().supportsIdentity()) {
      for (SourceColumn _physicalColumn : _physicalColumns) {
        if (_physicalColumn.isIdentity()) {
          return;
        }
      }
    }

    StringBuilder cols = getColumnDelimitedColumnList();

    StringBuilder builder = new StringBuilder();
    // With columns ID, Name and dataset A this gives INSERT INTO <shadow> (ID, Name,
    // shadowDataSet) SELECT ID, Name, 'A' FROM <table>; a null dataset inserts a varchar(50) null
    // instead.
    builder.append("INSERT INTO ").append(this.getTestHarnessShadowName())
      .append(" (").append(cols.toString()).append(", shadowDataSet").append(")")
      .append(" SELECT ").append(cols.toString()).append(", ").append(dataset == null ? new StringBuilder().append("cast(null as ").append(DatabaseDependencies.getDatabase().getDBSupport().getDBVarcharName()).append("(50))").toString() : new StringBuilder().append("'").append(dataset).append("'").toString()).append(" FROM ")
      .append(this._name);

    DatabaseDependencies.getDatabase().update(builder.toString());
  }

  void copyFromShadowTableToSourceTable(String dataSet)
  {

    if (DatabaseDependencies.getDatabase().getDBSupport().supportsIdentity()) {
      for (SourceColumn _physicalColumn : _physicalColumns) {
        if (_physicalColumn.isIdentity()) {
          return;
        }
      }
    }

    StringBuilder cols = getColumnDelimitedColumnList();

    StringBuilder sql = new StringBuilder()
      .append("INSERT INTO ").append(this._name).append(" (")
      .append(cols.toString()).append(")")
      .append(" SELECT ").append(cols.toString()).append(" FROM ")
      .append(getTestHarnessShadowName());
    // A null data set is matched with is null, since = null matches no rows in SQL.
    sql.append(" WHERE shadowDataSet");
    if (dataSet == null) {
      sql.append(" is null");
    } else {
      sql.append("='").append(dataSet).append("'");
    }

    DatabaseDependencies.getDatabase().update(sql.toString());
  }

  private StringBuilder getColumnDelimitedColumnList()
  {
    StringBuilder cols = new StringBuilder();
    DBColumn[] dbColumns = getDBColumns();
    for (DBColumn dbCol : dbColumns)
    {
      cols.append(dbCol.getName()).append(", ");
    }

    // Trims the final ", " separator; with no columns lastIndexOf gives -1 and delete throws.
    cols.delete(cols.lastIndexOf(", "), cols.length());
    return cols;
  }

  void deleteContentsOfSourceTable()
  {
    String sql = "DELETE FROM " + this._name;
    DatabaseDependencies.getDatabase().update(sql);
  }

  void deleteContentsOfShadowTable(String dataset)
  {
    String sql = "DELETE FROM " + getTestHarnessShadowName();
    sql = sql + " WHERE shadowDataSet";
    if (dataset == null) {
      sql = sql + " is null";
    } else {
      sql = sql + "='" + dataset + "'";
    }
    DatabaseDependencies.getDatabase().update(sql);
  }

  public DBStagingTable getStagingTable() {
    return null;
  }

  String getGeneratedIndexName(String prefix)
  {
    // Example: prefix ix, counter 1, table cc_claim gives ix1claim; the table name loses its first
    // three characters, so names shorter than three throw.
    String indexName = prefix + this._indexNumber++ + this._name.substring(3);

    int maxNameWidth = DatabaseDependencies.getDatabase().getDBCatalogSupport().getMaxIndexNameLength();
    // Names longer than the database limit are cut to it, so two truncated names can collide.
    if (indexName.length() > maxNameWidth)
    {
      indexName = indexName.substring(0, maxNameWidth);
    }

    return indexName;
  }

  public abstract AbstractDBTableUpgradeSupport getUpgradeSupport();

  public abstract ConsistencyCheckList getConsistencyChecks(Map<String, AbstractDBTable> paramMap);

  public void createOrTruncateTable()
  {
    Database db = DatabaseDependencies.getDatabase();
    // Creates the table if absent, otherwise empties it with the dialect's truncate statement.
    if (!exists()) {
      db.update(getCreateTableSql());
    } else {
      String tableName = getName();
      db.update(db.getDBSupport().getTruncateTableSQL(tableName));
    }
  }
}
