/*
 * Models one physical database table and generates the SQL run against it. Subclasses fill
 * _physicalColumns through addColumnToList, which also records the primary key and queues
 * foreign-key columns. buildWithFullGraph then maps columns by name, builds the index objects and
 * checks for a unique key, and buildFKReferences resolves the queued columns against the map of
 * all tables. The SQL covers typekey usage counts, copying and deleting rows between the table and
 * its test-harness shadow table by dataset label, and creating or truncating the table. The column
 * lists split by JDBC type are built lazily on first request.
 */
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.metadata.schema.dm2.IndexColNode;
import com.elnovio.commons.metadata.schema.dm2.IndexNode;
import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.checker.ConsistencyCheckList;
import com.elnovio.pl.system.database.datamodel.pagesize.DatabaseColumn;
import com.elnovio.pl.system.database.datamodel.upgrade.AbstractDBTableUpgradeSupport;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;

import gw.api.database.DatabaseRow;
import gw.datatype.JdbcType;
import gw.entity.ITypeList;
import gw.pl.util.Assert;
import gw.util.CiHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractDBTable extends AbstractTable
{
  /**
   * Set at construction from the database's createForeignKeyConstraints setting.
   */
  boolean _riEnforced;
  SourceColumn[] _physicalColumns;
  /**
   * Filled only in buildWithFullGraph, so getPhysicalColumn returns null for every name before
   * that call.
   */
  Map<String, SourceColumn> _physicalColumnsByName = new CiHashMap();
  DBPrimaryKey _primaryKey;
  /**
   * Holds the key columns of the last unique index kept by buildIndexRepresentation, or an empty
   * array for a temporary table with no primary key or unique index.
   */
  private DBKeyColumn[] _candidateKeyColumns;
  DBForeignKey[] _foreignKeys;
  DBForeignKey[] _constraintBackedForeignKeys;
  /**
   * Filled as persistent foreign-key columns are added; buildFKReferences turns them into
   * DBForeignKey objects in the same order.
   */
  private List<SourceColumn> _fkColumnList;
  private boolean _hasConsistentChildren = false;
  /**
   * Starts at 1 and goes up on every getGeneratedIndexName call, so each generated name within one
   * table gets a new number.
   */
  private int _indexNumber = 1;
  boolean _adminTable = false;

  /**
   * The unique indexes of this table. The elements of the array are never null.
   */
  private DBColumnBasedIndex[] _uniqueIndexes;

  /**
   * Once set, createColumnLists does nothing, so columns added later never appear in the
   * type-based lists.
   */
  private boolean _columnListsCreated = false;
  private List<String> _blobColumnNames;
  private List<String> _clobColumnNames;
  private List<String> _lobColumnNames;
  private List<String> _spatialColumnNames;
  private List<String> _booleanColumnNames;

  AbstractDBTable(String name)
  {
    super(name);
    _riEnforced = DatabaseDependencies.getDatabase().createForeignKeyConstraints();
    _fkColumnList = new ArrayList<SourceColumn>();
  }

  public boolean isAdminTable()
  {
    return _adminTable;
  }

  public DBPrimaryKey getPrimaryKey()
  {
    return _primaryKey;
  }

  abstract IndexNode[] determineColumnBasedIndexesForTable();

  protected void setHasConsistentChildren(boolean hasConsistentChildren)
  {
    _hasConsistentChildren = hasConsistentChildren;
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

  /**
   * columnsToSkip is checked against the lowercased column name, so it must hold lowercase names.
   * Requires buildFKReferences to have set _foreignKeys.
   */
  public DBColumn[] getReportableForeignKeyColumns(Set columnsToSkip)
  {
    List<SourceColumn> fks = new ArrayList<SourceColumn>();
    for (DBForeignKey fk : _foreignKeys)
    {
      SourceColumn fkColumn = fk.getReferencingColumn();
      if (! columnsToSkip.contains(fkColumn.getName().toLowerCase()))
      {
        fks.add(fkColumn); 
      }
    }
    return fks.toArray(new DBColumn[fks.size()]);
  }

  /**
   * Returns an empty list when no typekey column references the given typelist.
   */
  public List<String> getTypeKeyColumnNames(ITypeList typeList)
  {
    List<String> tkcNames = new ArrayList<String>();
    for (SourceColumn sc : _physicalColumns)
    {
      if (sc.isTypeKey() && sc.getAssociatedTypeList().equals(typeList))
      {
        tkcNames.add(sc.getName());
      }
    }
    return tkcNames;
  }

  /**
   * Builds a query for finding a distribution of typekeys used. The GROUP BY section is the typecode of the
   * typelist table.  If the table has a subtype column, then the subtype column is included as well.
   * @param columnName The column to build the distribution for
   * @param typeList The typelist it references
   * @param filter An extra filter clause
   * @return The query for doing the distribution
   */
  public String getTypeKeyDistributionQuery(String columnName, ITypeList typeList, String filter)
  {
    // Assert.check gets null when the column is a DBTypeKeyColumn and a message otherwise, so any
    // other column type fails here before the cast below.
    SourceColumn sc = getPhysicalColumn(columnName);
    Assert.check(sc instanceof DBTypeKeyColumn ? null : "sc not a type key column");
    String typeListTableName = ((DBTypeKeyColumn) sc).getTypeListTable().getName();

    StringBuilder sb = new StringBuilder();
    String groupingColumns;
    // For table T with a subtype column and typelist table TL, this gives "SELECT T.subtype,
    // TL.typecode, <count>(*) FROM T, TL WHERE T.col = TL.ID GROUP BY T.subtype, TL.typecode ORDER
    // BY T.subtype, TL.typecode".
    if (getDBTable().getSubTypeColumn() != null)  {
      groupingColumns = _name + ".subtype, " +  typeListTableName + ".typecode";
    } else  {
      groupingColumns = typeListTableName + ".typecode";
    }
    sb.append("SELECT ")
            .append(groupingColumns).append(", ")
            .append(DatabaseDependencies.getDatabase().getDBSupport().getBigCountFunction()).append("(*)")
            .append(" FROM ")
            .append(_name).append(", ").append(typeListTableName)
            .append(" WHERE ")
            .append(getQualifiedName(_name, columnName))
            .append(" = ")
            .append(getQualifiedName(typeListTableName, "ID"));
    // filter must not be null; an empty string adds no clause, and any other value is added as
    // written.
    if (filter.length() > 0)
    {
      sb.append(" AND ").append(filter);
    }

    sb.append(" GROUP BY ").append(groupingColumns)
            .append(" ORDER BY ").append(groupingColumns);

    return sb.toString();
  }

  private void createColumnLists()
  {
    if (_columnListsCreated)
    {
      return;
    }
    _clobColumnNames = new ArrayList<String>();
    _blobColumnNames = new ArrayList<String>();
    _lobColumnNames = new ArrayList<String>();
    _spatialColumnNames = new ArrayList<String>();
    _booleanColumnNames = new ArrayList<String>();
    for (SourceColumn sc : _physicalColumns)
    {
      // BLOB and CLOB columns each go into their own list and also into the combined LOB list.
      // Both spatial types share one list, and columns of any other JDBC type are left out.
      JdbcType jdbcType = sc.getDataType().asPersistentDataType().getJdbcType();
      switch (jdbcType)
      {
      case BLOB:
        _blobColumnNames.add(sc.getName());
        _lobColumnNames.add(sc.getName());
        break;
      case CLOB:
        _clobColumnNames.add(sc.getName());
        _lobColumnNames.add(sc.getName());
        break;
      case SPATIAL_POINT:
      case SPATIAL_POLYGON:
        _spatialColumnNames.add(sc.getName());
        break;
      case BIT:
        _booleanColumnNames.add(sc.getName());
        break;
      }
    }
    _columnListsCreated = true;
  }

  /**
   * Returns the cached list itself rather than a new list for each call.
   */
  public List<String> getBlobColumnNames()
  {
    createColumnLists();
    return _blobColumnNames;
  }

  public List<String> getClobColumnNames()
  {
    createColumnLists();
    return _clobColumnNames;
  }

  public List<String> getLobColumnNames()
  {
    createColumnLists();
    return _lobColumnNames;
  }

  public List<String> getSpatialColumnNames()
  {
    createColumnLists();
    return _spatialColumnNames;
  }

  public SourceColumn[] getPhysicalColumns()
  {
    return _physicalColumns;
  }

  public SourceColumn getPhysicalColumn(String name)
  {
    return _physicalColumnsByName.get(name);
  }

  public DBColumnBasedIndex[] getUniqueIndexes()
  {
    return _uniqueIndexes;
  }

  public DBColumn[] getDBColumns()
  {
    return getPhysicalColumns();
  }

  public DBColumn getDBColumn(String columnName)
  {
    return getPhysicalColumn(columnName);
  }

  /**
   * The name map has to be filled first because buildIndexRepresentation looks up each index
   * column by name. After the indexes are built, a table with neither a primary key nor a unique
   * index is accepted only if it is temporary, which gets an empty candidate-key array. Any other
   * such table fails the assertion.
   */
  void buildWithFullGraph(Map<String, AbstractDBTable> allTableMap)
  {
    for (SourceColumn _physicalColumn : _physicalColumns)
    {
      _physicalColumnsByName.put(_physicalColumn.getName(), _physicalColumn);
    }

    if (_primaryKey != null)
    {
      _primaryKey.notifyFullGraphBuilt();
    }

    buildIndexRepresentation();

    if (_primaryKey == null && _candidateKeyColumns == null)
    {
      if (getDBTable() != null && getDBTable().isTemporary())
      {
        _candidateKeyColumns = new DBKeyColumn[0];
      }
      else
      {
        Assert.check(_name + " does not have a unique index");
      }
    }

    buildWithFullGraphSpecificToSubclass(allTableMap);
  }

  /**
   * allTableMap must be keyed by lowercase table name and hold a DBTable for every referenced
   * table. The referenced table's primary key becomes the target of each foreign key. The
   * constraint-backed subset keeps the same order as _foreignKeys.
   */
  void buildFKReferences(Map<String, AbstractDBTable> allTableMap)
  {
    List<DBForeignKey> constraintBackedFKs = new ArrayList<DBForeignKey>();

    _foreignKeys = new DBForeignKey[_fkColumnList.size()];
    for (int index = 0; index < _foreignKeys.length; index++)
    {
      SourceColumn referencingColumn = _fkColumnList.get(index);
      String pkTableName = referencingColumn.getForeignTable();
      DBTable referencedTable = (DBTable) allTableMap.get(pkTableName.toLowerCase());
      DBPrimaryKey pk = referencedTable.getPrimaryKey();
      _foreignKeys[index] = new DBForeignKey(this, referencingColumn, pk);
      if (referencingColumn.isConstraintBackedForeignKey())
      {
        constraintBackedFKs.add(_foreignKeys[index]);
      }
    }

    _constraintBackedForeignKeys = constraintBackedFKs.toArray(new DBForeignKey[constraintBackedFKs.size()]);
  }

  void addColumnsToList(List<DBColumnMetadata> columns, List<SourceColumn> columnList)
  {
    for (DBColumnMetadata field : columns)
    {
      addColumnToList(field, columnList);
    }
  }

  /**
   * Builds the column type that matches the metadata, then registers it like any other added
   * column.
   */
  SourceColumn addColumnToList(DBColumnMetadata columnMetadata, List<SourceColumn> columnList)
  {
    SourceColumn column = buildDBColumn(columnMetadata);
    return addColumnToList(column, columnList);
  }

  SourceColumn addColumnToList(SourceColumn column, List<SourceColumn> columnList)
  {
    columnList.add(column);

    // A key column replaces any primary key recorded earlier, so the last key column added becomes
    // the primary key.
    if (column.isKey())
    {
      _primaryKey = new DBPrimaryKey(this, column);
    }

    if (column.isPersistentForeignKey())
    {
      _fkColumnList.add(column);
    }

    return column;
  }

  /**
   * Typekey metadata takes priority. A scalar with a sequence name gets an autoincrement column
   * backed by that sequence from the data model, and anything else becomes a plain SourceColumn.
   */
  private SourceColumn buildDBColumn(DBColumnMetadata columnMetadata)
  {
    if (columnMetadata.isTypekey())
    {
      return new DBTypeKeyColumn(columnMetadata.getColumnName(), getDataModel(), columnMetadata.asTypekey(), this);
    }
    else if (columnMetadata.isScalar() && columnMetadata.asScalar().getSequenceName() != null)
    {
      return new AutoincrementSourceColumn(getDataModel().getSequence(columnMetadata.asScalar().getSequenceName()), columnMetadata.getColumnName(), columnMetadata, this);
    }
    else
    {
      return new SourceColumn(columnMetadata.getColumnName(), columnMetadata, this);
    }
  }

  /**
   * Hook for subclasses, called as the last step of buildWithFullGraph; it does nothing here.
   */
  void buildWithFullGraphSpecificToSubclass(Map allTableMap)
  {
  }

  /**
   * Describes all physical columns as a single row. The row size is filled in only when the
   * catalog support can calculate it.
   */
  public DatabaseRow[] getDatabaseRows()
  {
    DatabaseColumn[] databaseColumns = new DatabaseColumn[_physicalColumns.length];
    for (int ctr = 0; ctr < _physicalColumns.length; ctr++)
    {
      SourceColumn sourceColumn = _physicalColumns[ctr];
      databaseColumns[ctr] = new DatabaseColumn(sourceColumn.getName(),
                sourceColumn.isNullableInDatabase(),
                sourceColumn.getDataType(),
                true,
                sourceColumn.isExtension(),
                sourceColumn.getDenormColumnType(),
                sourceColumn.isForeignKey(),
                sourceColumn.isTypeKey(),
                sourceColumn.isEffDatedForeignKey());
    }

    DatabaseRow databaseRow = new DatabaseRow(_name, "", false, databaseColumns);

    DBCatalogSupport dbCatalogSupport = DatabaseDependencies.getDatabase().getDBCatalogSupport();
    if (dbCatalogSupport.supportsCalculateDatabaseRowSize())  {
      dbCatalogSupport.calculateDatabaseRowSize(databaseRow);
    }

    return new DatabaseRow[] {databaseRow};
  }

  void buildIndexRepresentation()
  {
    IndexNode[] columnBasedIndexes = determineColumnBasedIndexesForTable();
    ArrayList<DBColumnBasedIndex> tmpColumnBasedIndexes = new ArrayList<DBColumnBasedIndex>();
    List<DBColumnBasedIndex> uniqueIndexList = new ArrayList<DBColumnBasedIndex>();
    // The database's redundancy checker decides below which indexes are dropped.
    DBSupport.DBRedundancyChecker redundancyChecker = getDatabase().getDBSupport().getRedundancyChecker();
    for (IndexNode index : columnBasedIndexes)
    {
      // Loader verification starts from the index definition, but any index column that is
      // overwritten in the staging table switches it off for the whole index.
      boolean verifyInLoader = index.isVerifyInLoader();
      List<IndexColNode> indexcols = index.getColumns();
      DBKeyColumn[] keyColumns = new DBKeyColumn[indexcols.size()];
      for (IndexColNode indexColumn : indexcols)
      {
        String columnName = indexColumn.getName();
        int keyPosition = indexColumn.getKeyPosition();
        SourceColumn sourceColumn = _physicalColumnsByName.get(columnName);
        if (sourceColumn.isOverwrittenInStagingTable())
        {
          verifyInLoader = false;
        }
        // Key positions are 1-based. A column at position 1 lands in slot 0, so columns listed as
        // positions 2 then 1 still end up in key order.
        keyColumns[keyPosition - 1] = new DBKeyColumn(sourceColumn, indexColumn.isSortAscending());
      }
      boolean unique = index.isUnique();
      // An index the checker finds redundant is left out entirely. Even a unique one then neither
      // counts as a unique index nor sets candidate keys.
      if (!redundancyChecker.isIndexRedundantInDatabase(getName(), index, keyColumns))
      {
        DBColumnBasedIndex columnBasedIndex = new DBColumnBasedIndex(this,
                        index.getName(),
                        unique,
                        !canRenameIndex(index),
                        index.isSpatial(),
                        keyColumns,
                        verifyInLoader,
                        index.isTrackUsage(),
                        index.isExpectedToBeCovering(),
                        index.getDesc());
        if (index.isUnique())
        {
          uniqueIndexList.add(columnBasedIndex);
          // Each unique index overwrites the previous value, so the last unique index processed
          // supplies the candidate keys.
          _candidateKeyColumns = columnBasedIndex.getKeyColumns();
        }
        tmpColumnBasedIndexes.add(columnBasedIndex);
      }
    }

    _columnBasedIndexes = tmpColumnBasedIndexes.toArray(new DBColumnBasedIndex[tmpColumnBasedIndexes.size()]);
    _uniqueIndexes = uniqueIndexList.toArray(new DBColumnBasedIndex[uniqueIndexList.size()]);
  }

  /**
   * An index can be renamed unless it is a customer extension on an owner that is not one;
   * otherwise the index built above is created with renaming disallowed.
   */
  private boolean canRenameIndex(IndexNode index)
  {
    return !index.isCustomerExtension() || index.getOwner().isCustomerExtension();
  }

  /**
   * Nothing is copied when the database supports identity columns and any column is one. Otherwise
   * every column plus the dataset label goes into the shadow table. Single quotes in the label are
   * doubled, so o'k becomes 'o''k', and a null label is stored as a null cast to a 50-character
   * varchar.
   */
  void copyFromSourceTableToShadowTable(String dataset)
  {
    if (DatabaseDependencies.getDatabase().getDBSupport().supportsIdentity())
    {
      for (SourceColumn _physicalColumn : _physicalColumns)
      {
        if (_physicalColumn.isIdentity())
        {
          return;
        }
      }
    }

    StringBuilder cols = getColumnDelimitedColumnList();

    StringBuilder builder = new StringBuilder();
    builder
            .append("INSERT INTO ").append(getTestHarnessShadowName()).append(" (").append(cols.toString()).append(", shadowDataSet").append(")")
            .append(" SELECT ").append(cols.toString()).append(", ").append(dataset == null ? "cast(null as "+DatabaseDependencies.getDatabase().getDBSupport().getDBVarcharName()+"(50))" : "'"+dataset.replace("'", "''")+"'")
            .append(" FROM ").append(_name);
    DatabaseDependencies.getDatabase().update(builder.toString());
  }

  /**
   * Copies back only the rows for one dataset, under the same identity-column skip as the forward
   * copy. A null label needs IS NULL because an equality test against NULL never matches in SQL.
   */
  void copyFromShadowTableToSourceTable(String dataSet)
  {
    if (DatabaseDependencies.getDatabase().getDBSupport().supportsIdentity())
    {
      for (SourceColumn _physicalColumn : _physicalColumns)
      {
        if (_physicalColumn.isIdentity())
        {
          return;
        }
      }
    }

    StringBuilder cols = getColumnDelimitedColumnList();

    StringBuilder sql = new StringBuilder();
    sql.append("INSERT INTO ").append(_name).append(" (").append(cols.toString()).append(")")
            .append(" SELECT ").append(cols.toString())
            .append(" FROM ").append(getTestHarnessShadowName());
    sql.append(" WHERE shadowDataSet");
    if (dataSet == null)
    {
      sql.append(" IS NULL");
    }
    else
    {
      sql.append("='").append(dataSet.replace("'", "''")).append("'");
    }

    DatabaseDependencies.getDatabase().update(sql.toString());
  }

  /**
   * Gives names joined by ", " with no trailing separator, for example "A, B, C", or an empty
   * builder when there are no columns.
   */
  private  StringBuilder getColumnDelimitedColumnList()
  {
    StringBuilder cols = new StringBuilder();

    boolean first = true;
    DBColumn[] dbColumns = getDBColumns();
    for (DBColumn dbCol : dbColumns)
    {
      if (first)
      {
        first = false;
      }
      else
      {
        cols.append(", ");
      }
      cols.append(dbCol.getName());
    }
    return cols;
  }

  void deleteContentsOfSourceTable()
  {
    String sql = "DELETE FROM " + _name;
    DatabaseDependencies.getDatabase().update(sql);
  }

  /**
   * Removes only the shadow rows of the given dataset, with null matched by IS NULL and quotes
   * doubled as in the copy methods.
   */
  void deleteContentsOfShadowTable(String dataset)
  {
    String sql = "DELETE FROM " + getTestHarnessShadowName();
    sql += " WHERE shadowDataSet";
    if (dataset == null)
    {
      sql += " IS NULL";
    }
    else
    {
      sql += "='" + dataset.replace("'", "''") + "'";
    }
    DatabaseDependencies.getDatabase().update(sql);
  }

  public DBStagingTable getStagingTable()
  {
    return null;
  }

  String getGeneratedIndexName(String prefix)
  {
    // The name is the prefix, the counter and the table name without its first three characters,
    // so prefix IX, counter 1 and table abc_foo give IX1_foo. The table name must be at least
    // three characters long.
    String indexName = prefix + _indexNumber++ + _name.substring(3);
    int maxNameWidth = DatabaseDependencies.getDatabase().getDBCatalogSupport().getMaxIndexNameLength();
    if (indexName.length() > maxNameWidth)
    {
      // Names longer than the database's limit are cut down to exactly that many characters.
      indexName = indexName.substring(0, maxNameWidth);
    }
    return indexName;
  }

  /**
   * Missing tables are created through the upgrade support, and existing tables are emptied with
   * the catalog's truncate statement.
   */
  public void createOrTruncateTable()
  {
    Database db = DatabaseDependencies.getDatabase();
    if (! exists())
    {
      getUpgradeSupport().create();
    }
    else
    {
      String tableName = getName();
      db.update(db.getDBCatalogSupport().getTruncateTableSQL(tableName));
    }
  }

  public abstract AbstractDBTableUpgradeSupport getUpgradeSupport();

  public abstract ConsistencyCheckList getConsistencyChecks(Map<String, AbstractDBTable> tableMap);
}
