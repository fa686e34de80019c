/*
 * Builds the staging-table model for one source DBTable, and the index definitions that go with
 * it. The constructor assembles the staging columns in a fixed order: row number, logical unit of
 * work ID, ID, subtype, public ID, retired, the four editable time/user columns, load command, and
 * then the source's loadable columns. It stores them both as an array and as a name map.
 * buildIndexRepresentation is called separately after construction to fill _columnBasedIndexes
 * from per-column indexes plus uniqueness indexes derived from the source's unique indexes. The
 * query methods scan the column array by type or flag, and the loader, unloader and upgrade
 * helpers are each given this table.
 */
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.loader.DBStagingTableLoaderSupport;
import com.elnovio.pl.system.database.datamodel.loader.DBStagingTableUnloaderSupport;
import com.elnovio.pl.system.database.datamodel.pagesize.DatabaseColumn;
import com.elnovio.pl.system.database.datamodel.upgrade.DBStagingTableUpgradeSupport;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.database.DatabaseRow;
import gw.api.database.WebStagingTable;
import gw.datatype.GWJdbcType;
import gw.entity.ITypeList;
import gw.util.CiHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DBStagingTable extends AbstractTable implements WebStagingTable {
  private DBTable _dbTable;
  private boolean _generateInternallyIfAbsent;
  private IDStagingColumn _idStagingColumn;
  private PublicIDStagingColumn _publicIDStagingColumn;
  private RowNumberStagingColumn _rowNumberStagingColumn;
  private SubTypeStagingColumn _subTypeStagingColumn;
  private RetiredStagingColumn _retiredStagingColumn;
  private AbstractStagingColumn[] _allColumns;
  /**
   * Filled once by the constructor and read by getDBColumn; if two staging columns share a name,
   * the later one in _allColumns replaces the earlier entry.
   */
  private Map<String, AbstractStagingColumn> _allColumnsByName = new CiHashMap<>();
  private DBStagingTableUpgradeSupport _upgradeSupport;

  /**
   * The order in which columns are added to allColumnsList becomes the order of _allColumns, which
   * drives getDBColumns, getDatabaseRows and the order in which per-column indexes are built.
   */
  DBStagingTable(DBTable dbTable, boolean generateInternallyIfAbsent) {
    super(dbTable.getStagingTableName());
    _dbTable = dbTable;
    SourceColumn[] allBaseSourceColumns = dbTable.getPhysicalColumns();
    _generateInternallyIfAbsent = generateInternallyIfAbsent;
    List<AbstractStagingColumn> allColumnsList = new ArrayList<>();

    _rowNumberStagingColumn = new RowNumberStagingColumn(this);
    allColumnsList.add(_rowNumberStagingColumn);
    allColumnsList.add(new LogicalUnitOfWorkIDStagingColumn(this));

    // Add the ID column
    DBPrimaryKey pk = dbTable.getPrimaryKey();
    // Without a primary key _idStagingColumn stays null, so getIDStagingColumn returns null and
    // the retired column below receives a null ID column.
    if (pk != null) {
      _idStagingColumn = new IDStagingColumn(this, (SourceColumn) pk.getKeyColumn().getDbColumn());
      allColumnsList.add(_idStagingColumn);
    }

    // Add the Subtype column
    SourceColumn subTypeColumn = dbTable.getSubTypeColumn();
    if (subTypeColumn != null) {
      _subTypeStagingColumn = new SubTypeStagingColumn(this, subTypeColumn);
      allColumnsList.add(_subTypeStagingColumn);
    }

    // Add the PublicID column, if any
    SourceColumn publicIDColumn = dbTable.getPublicIDColumn();
    if (publicIDColumn != null) {
      _publicIDStagingColumn = new PublicIDStagingColumn(this, publicIDColumn);
      allColumnsList.add(_publicIDStagingColumn);
    }

    // The retired column is handed the ID and public ID staging columns built above, so those two
    // must be created first; either may still be null here.
    if (dbTable.getType().isRetireable()) {
      _retiredStagingColumn = new RetiredStagingColumn(this, dbTable.getRetiredColumn(), _idStagingColumn,
          _publicIDStagingColumn);
      allColumnsList.add(_retiredStagingColumn);
    }

    // The four editable columns are added in a fixed order: create time, update time, create user,
    // update user.
    if (InternalMethods.asIEntityTypeInternal(dbTable.getType()).isEditable()) {
      EditableTimeStagingColumn createTimeStagingColumn = new EditableTimeStagingColumn(this,
          dbTable.getCreateTimeColumn());
      allColumnsList.add(createTimeStagingColumn);
      EditableTimeStagingColumn updateTimeStagingColumn = new EditableTimeStagingColumn(this,
          dbTable.getUpdateTimeColumn());
      allColumnsList.add(updateTimeStagingColumn);
      EditableUserStagingColumn createUserStagingColumn = new EditableUserStagingColumn(this,
          dbTable.getCreateUserColumn());
      allColumnsList.add(createUserStagingColumn);
      EditableUserStagingColumn updateUserStagingColumn = new EditableUserStagingColumn(this,
          dbTable.getUpdateUserColumn());
      allColumnsList.add(updateUserStagingColumn);
    }

    LoadCommandStagingColumn loadCommandStagingColumn = new LoadCommandStagingColumn(this,
        dbTable.getLoadCommandColumn());
    allColumnsList.add(loadCommandStagingColumn);

    // Loadable source columns come last; addLoadableColumns skips the source columns already
    // represented by the dedicated staging columns above.
    addLoadableColumns(allBaseSourceColumns, allColumnsList);

    _allColumns = allColumnsList.toArray(new AbstractStagingColumn[allColumnsList.size()]);
    for (AbstractStagingColumn _allColumn : _allColumns) {
      _allColumnsByName.put(_allColumn.getName(), _allColumn);
    }

  }

  /**
   * Must run after the constructor because it reads _allColumns; each call rebuilds the list and
   * replaces _columnBasedIndexes.
   */
  void buildIndexRepresentation() {
    List<DBColumnBasedIndex> indexList = new ArrayList<>();
    // build the possible indexes
    for (AbstractStagingColumn stagingColumn : _allColumns) {
      // Each staging column decides for itself whether it contributes an index, and supplies that
      // index's key columns and description.
      if (stagingColumn.buildColumnIndexes()) {
        DBColumnBasedIndex index = new DBColumnBasedIndex(this, null, IndexType.normal, false,
            stagingColumn.getColumnIndexKeyColumns(), false, false, false, false,
            stagingColumn.getIndexDescription());
        indexList.add(index);
      }
    }

    // if the source table has unique indexes on loadable columns that don't exactly match one of
    // the staging column indexes, then construct our own index to enforce uniqueness

    DBColumnBasedIndex[] indexes = _dbTable.getColumnBasedIndexes();
    for (DBColumnBasedIndex index : indexes) {
      if (index.isUnique() && !index.isSpatial()) {
        DBKeyColumn[] keyColumns = index.getKeyColumns();
        // Unique source indexes keyed on the public ID alone, or on public ID then retired, are
        // skipped. For example (PublicID) and (PublicID, Retired) are skipped, but (PublicID,
        // Name) or (Retired, PublicID) go on to the checks below. The test reads keyColumns[0], so
        // it expects every unique index to have at least one key column.
        if ((_dbTable.getPublicIDColumn() != null)
            && keyColumns[0].getName().equals(_dbTable.getPublicIDColumn().getName()) && (keyColumns.length <= 2)
            && ((keyColumns.length == 1)
                || ((_dbTable.getRetiredColumn() != null) && keyColumns[1].getName().equals(
                    _dbTable.getRetiredColumn().getName())))) {
          continue;
        }
        // The list is empty when the index includes the ID column or none of its columns is
        // loadable; either way no staging index is built for it.
        List<SourceColumn> loadableColumns = getLoadableKeyColumnsFromSourceIndex(keyColumns);
        if (loadableColumns.size() == 0) {
          continue;
        }
        // A match means an index already in indexList has exactly these columns in the same order,
        // so a second one would be redundant.
        boolean match = verifyKeyColumnsDoNotMatchAnyOtherIndexes(indexList, loadableColumns);
        if (!match) {  // the loadable columns don't match any existing indexes, so build a new index on the staging table
          DBKeyColumn[] keys = new DBKeyColumn[loadableColumns.size()];
          for (int keyCtr = 0; keyCtr < keys.length; keyCtr++) {
            // The new index is keyed on each source column's staging column, kept in the order
            // they appear in the source index.
            keys[keyCtr] = new DBKeyColumn(loadableColumns.get(keyCtr).getStagingColumn(), true);
          }
          DBColumnBasedIndex dbIndex = new DBColumnBasedIndex(this, null, IndexType.normal, false, keys, false, false,
              false, false,
              "Index for checking uniqueness of loadable columns within associated unique index on source table");
          indexList.add(dbIndex);
        }
      }
    }

    // The database's catalog support may append further indexes before the list is frozen into the
    // array.
    DatabaseDependencies.getDatabase().getDBCatalogSupport().maybeAddExtraIndexes(indexList);
    _columnBasedIndexes = indexList.toArray(new DBColumnBasedIndex[indexList.size()]);
  }

  /**
   * Compares columns position by position, by name only. Existing index keys [A, B] against
   * loadable [A, B] give two matches and return true. [A, C] stops after one match, and [B, A]
   * stops at zero, so both count as no match. Lengths that differ are skipped without comparing.
   */
  private boolean verifyKeyColumnsDoNotMatchAnyOtherIndexes(List<DBColumnBasedIndex> indexList,
      List<SourceColumn> loadableColumns) {
    boolean match = false;


    // iterate through the indexList of existing indexes
    for (DBColumnBasedIndex anIndexList : indexList) {
      DBKeyColumn[] kkeyColumns = anIndexList.getKeyColumns();

      // if source column list is not same length as index key column list, there can't be a match so continue
      if (kkeyColumns.length != loadableColumns.size()) {
        continue;
      }

      // copy columns to array
      DBColumn[] kColumns = new DBColumn[kkeyColumns.length];
      for (int kkCtr = 0; kkCtr < kkeyColumns.length; kkCtr++) {
        DBKeyColumn kkeyColumn = kkeyColumns[kkCtr];
        kColumns[kkCtr] = kkeyColumn.getDbColumn();
      }

      // now check each key column to see if there is a match
      int numMatches = 0;

      for (int kCounter = 0; kCounter < kColumns.length; kCounter++) {
        // Keys of source-derived indexes are source columns, so they are translated to their
        // staging column before the name comparison; staging-column keys are compared as they are.
        DBColumn kColumn =
            kColumns[kCounter] instanceof SourceColumn ? ((SourceColumn) kColumns[kCounter]).getStagingColumn()
                : kColumns[kCounter];
        DBColumn lColumn = loadableColumns.get(kCounter);
        if (!kColumn.getName().equals(lColumn.getName())) {
          break; // we didn't match, so end the comparison
        }
        numMatches++;
      }

      // If there is a match break out of this method
      if (numMatches == kColumns.length) {
        match = true;
        break;
      }
    }
    return match;
  }

  /**
   * Keeps only loadable key columns, in index order. If the ID column is among the keys, the
   * method returns an empty list at once, even if loadable columns were already collected.
   */
  private List<SourceColumn> getLoadableKeyColumnsFromSourceIndex(DBKeyColumn[] keyColumns) {
    List<SourceColumn> loadableColumns = new ArrayList<>();
    for (DBKeyColumn keyColumn1 : keyColumns) {
      SourceColumn keyColumn = (SourceColumn) keyColumn1.getDbColumn();
      if (_dbTable.getIdColumn() != null && _dbTable.getIdColumn().equals(keyColumn)) {
        return new ArrayList<>(); // if the index has the ID column, don't enforce constraint via staging table
      }
      if (keyColumn.isLoadable()) {
        loadableColumns.add(keyColumn);
      }
    }
    return loadableColumns;
  }

  @Override
  public DBStagingTableUpgradeSupport getUpgradeSupport() {
    // Created on the first call and the same instance is returned afterwards.
    if (_upgradeSupport == null) {
      _upgradeSupport = new DBStagingTableUpgradeSupport(this);
    }
    return _upgradeSupport;
  }

  /**
   * Unlike the upgrade support, a new loader support object is built on every call, and likewise
   * for the unloader support below.
   */
  public DBStagingTableLoaderSupport getLoaderSupport() {
    return new DBStagingTableLoaderSupport(this);
  }

  public DBStagingTableUnloaderSupport getUnloaderSupport() {
    return new DBStagingTableUnloaderSupport(this);
  }

  public SubTypeStagingColumn getSubTypeColumn() {
    return _subTypeStagingColumn;
  }

  @Override
  public DBColumn[] getReportableForeignKeyColumns(Set columnsToSkip) {
    List<DBColumn> fks = new ArrayList<>();
    for (AbstractStagingColumn asc : _allColumns) {
      // Names are lowercased before the lookup, so columnsToSkip has to hold lowercase names for a
      // column to be skipped.
      if (!columnsToSkip.contains(asc.getName().toLowerCase()) && asc.isForeignKeyColumn()) {
        fks.add(asc);
      }
    }
    return fks.toArray(new DBColumn[fks.size()]);
  }

  @Override
  public List<String> getTypeKeyColumnNames(ITypeList typeList) {
    List<String> tkcNames = new ArrayList<>();
    for (AbstractStagingColumn asc : _allColumns) {
      // The cast relies on columns that are physical and report isTypeKey being
      // TypeKeyStagingColumn instances; the typelist comparison uses equals.
      if (asc.isPhysicalColumn() && asc.isTypeKey() && ((TypeKeyStagingColumn) asc).getTypeList().equals(typeList)) {
        tkcNames.add(asc.getName());
      }
    }
    return tkcNames;
  }

  public TypeKeyStagingColumn getTypeKeyColumn(String columnName) {
    // The assertions only run when assertions are enabled. Without them, an unknown name returns
    // null from the cast, and a non-typekey column fails with a ClassCastException.
    AbstractStagingColumn asc = (AbstractStagingColumn) getDBColumn(columnName);
    assert asc != null : "Loader validation contains reference to non-existant column - " + _name + "." + columnName;
    assert asc instanceof TypeKeyStagingColumn
        : columnName + " expected to be a typekey column, not " + asc.getClass().getName();
    return (TypeKeyStagingColumn) asc;
  }

  @Override
  public String getTypeKeyDistributionQuery(String columnName, ITypeList typeList, String filter) {
    // With a subtype column, the result reads: SELECT s.id, col, count(*) FROM table,
    // subtypelisttable s WHERE col IS NOT NULL AND s.typecode = col, then AND filter, GROUP BY
    // s.id, col ORDER BY s.id, col. Without one, the s table and the s.id grouping are left out.
    // Here count stands for the database's big-count function. filter must be non-null, and an
    // empty string adds no condition.
    String groupingColumns;
    if (getSubTypeColumn() != null) {
      groupingColumns = "s.id, " + columnName;
    } else {
      groupingColumns = columnName;
    }
    StringBuilder sb = new StringBuilder();
    sb.append("SELECT ").append(groupingColumns).append(", ").append(DatabaseDependencies.getDatabase().getDBSupport()
        .getBigCountFunction()).append("(*)").append(" FROM ").append(_name);
    if (getSubTypeColumn() != null) {
      sb.append(", ").append(_dbTable.getSubTypeListTable().getName()).append(" s");
    }
    sb.append(" WHERE ").append(columnName).append(" IS NOT NULL");
    if (getSubTypeColumn() != null) {
      sb.append(" AND s.typecode = ").append(columnName);
    }
    if (filter.length() > 0) {
      sb.append(" AND ").append(filter);
    }
    sb.append(" GROUP BY ").append(groupingColumns).append(" ORDER BY ").append(groupingColumns);
    return sb.toString();
  }

  @Override
  public List<String> getBlobColumnNames() {
    List<String> ccNames = new ArrayList<>();
    for (AbstractStagingColumn asc : _allColumns) {
      // Each column's data type is reduced to its JDBC type; only exact BLOB matches are collected
      // here, and CLOB in the next method.
      if (asc.getDataType().asPersistentDataType().getJdbcType() == GWJdbcType.BLOB) {
        ccNames.add(asc.getName());
      }
    }
    return ccNames;
  }

  @Override
  public List<String> getClobColumnNames() {
    List<String> ccNames = new ArrayList<>();
    for (AbstractStagingColumn asc : _allColumns) {
      if (asc.getDataType().asPersistentDataType().getJdbcType() == GWJdbcType.CLOB) {
        ccNames.add(asc.getName());
      }
    }
    return ccNames;
  }

  @Override
  public List<String> getLobColumnNames() {
    List<String> lNames = new ArrayList<>();
    for (AbstractStagingColumn asc : _allColumns) {
      GWJdbcType jdbcType = asc.getDataType().asPersistentDataType().getJdbcType();
      if (jdbcType == GWJdbcType.BLOB || jdbcType == GWJdbcType.CLOB) {
        lNames.add(asc.getName());
      }
    }
    return lNames;
  }

  @Override
  public List<String> getSpatialColumnNames() {
    List<String> sNames = new ArrayList<>();
    for (AbstractStagingColumn asc : _allColumns) {
      GWJdbcType jdbcType = asc.getDataType().asPersistentDataType().getJdbcType();
      if (jdbcType == GWJdbcType.SPATIAL_POLYGON || jdbcType == GWJdbcType.SPATIAL_POINT) {
        sNames.add(asc.getName());
      }
    }
    return sNames;
  }

  @Override
  public DBTable getDBTable() {
    return _dbTable;
  }

  public RetiredStagingColumn getRetiredStagingColumn() {
    return _retiredStagingColumn;
  }

  public IDStagingColumn getIDStagingColumn() {
    return _idStagingColumn;
  }

  public PublicIDStagingColumn getPublicIDStagingColumn() {
    return _publicIDStagingColumn;
  }

  public RowNumberStagingColumn getRowNumberStagingColumn() {
    return _rowNumberStagingColumn;
  }

  public AbstractStagingColumn[] getAllColumns() {
    return _allColumns;
  }

  @Override
  public DBColumn[] getDBColumns() {
    return getAllColumns();
  }

  @Override
  public DBColumn getDBColumn(String columnName) {
    return _allColumnsByName.get(columnName);
  }

  public boolean generateInternallyIfAbsent() {
    return _generateInternallyIfAbsent;
  }

  /**
   * The staging table reports no primary key, even when the source table has one.
   */
  @Override
  public DBPrimaryKey getPrimaryKey() {
    return null;
  }

  @Override
  public boolean isTemporary() {
    return _dbTable.isTemporary();
  }

  /**
   * Builds a single row description covering every staging column. The extension, denorm type,
   * foreign key, type key and eff-dated flags come from the source column, and are false or null
   * for columns without one, such as the row number column.
   */
  @Override
  public DatabaseRow[] getDatabaseRows() {
    DatabaseColumn[] databaseColumns = new DatabaseColumn[_allColumns.length];
    for (int ctr = 0; ctr < _allColumns.length; ctr++) {
      DBColumn dbColumn = _allColumns[ctr];
      SourceColumn sourceColumn = _allColumns[ctr].getSourceColumn();
      databaseColumns[ctr] = new DatabaseColumn(dbColumn.getName(), dbColumn.isNullableInDatabase(),
          dbColumn.getDataType(), true, sourceColumn != null && sourceColumn.isExtension(),
          sourceColumn != null ? sourceColumn.getDenormColumnType() : null,
          sourceColumn != null && sourceColumn.isForeignKey(), sourceColumn != null && sourceColumn.isTypeKey(),
          sourceColumn != null && sourceColumn.isEffDatedForeignKey());
    }
    DatabaseRow databaseRow = new DatabaseRow(_name, "", true, databaseColumns);
    DBCatalogSupport catalogSupport = DatabaseDependencies.getDatabase().getDBCatalogSupport();
    // Row size is filled in only when the database's catalog support can calculate it; otherwise
    // the row is returned without that figure.
    if (catalogSupport.supportsCalculateDatabaseRowSize()) {
      catalogSupport.calculateDatabaseRowSize(databaseRow);
    }
    return new DatabaseRow[]{databaseRow};
  }

  /**
   * The filters apply in order: key and rev-independent ID columns, the columns already given
   * dedicated staging columns, container RI ID columns, and denormalized columns. Only then are
   * loadable and non-loadable columns handled.
   */
  private void addLoadableColumns(SourceColumn[] sourceColumns, List<AbstractStagingColumn> stagingColumnList) {
    for (SourceColumn sourceColumn : sourceColumns) {
      boolean loadable = sourceColumn.isLoadable();

      // Exclude ID columns
      if (sourceColumn.isKey() || (sourceColumn == _dbTable.getRevIndepIdColumn())) {
        continue;
      }
      if ((sourceColumn == _dbTable.getCreateTimeColumn()) ||
          (sourceColumn == _dbTable.getUpdateTimeColumn()) ||
          (sourceColumn == _dbTable.getCreateUserColumn()) ||
          (sourceColumn == _dbTable.getUpdateUserColumn()) ||
          (sourceColumn == _dbTable.getRetiredColumn()) ||
          (sourceColumn == _dbTable.getSubTypeColumn()) ||
          (sourceColumn == _dbTable.getPublicIDColumn())) {
        continue;
      }

      // Exclude container RI id columns
      boolean isContainerRIIDColumn = false;
      SourceColumn[] containerRIIdColumns = _dbTable.getContainerRIIdColumns();
      if (containerRIIdColumns != null) {
        for (SourceColumn containerRIIdColumn : containerRIIdColumns) {
          if (sourceColumn == containerRIIdColumn) {
            isContainerRIIDColumn = true;
            break;
          }
        }
      }

      if (isContainerRIIDColumn) {
        continue;
      }

      if (sourceColumn.isDenorm()) { // denormalized columns are omitted from the staging table
        continue;
      }

      // Non-loadable columns loaded by a callback get no staging column. Those with a default get
      // a NonLoadableWithDefaultStagingColumn. Those without a default are omitted, and when they
      // are also non-nullable a warning is logged.
      if (!loadable) {
        if (!sourceColumn.isLoadedByCallback()) {
          Object defaultValue = sourceColumn.getDefaultValue();
          if (defaultValue != null) {
            stagingColumnList.add(new NonLoadableWithDefaultStagingColumn(this, sourceColumn));
          } else {
            if (!sourceColumn.isNullableInDatabase()) {
              // Expecting that all columns which are not loadable should be nullable when they have no default value
              PLLoggerCategory.SERVER_DATABASE.warn(
                "If column is not loadable then it must either have a default or be nullable.  " + "table = "
                    + _dbTable.getName() + ", column = " + sourceColumn.getName());
            }
          }
        }
      } else {
        // The first matching kind wins: type key, then foreign key, then encrypted. So a column
        // that is both a type key and a foreign key becomes a TypeKeyStagingColumn.
        if (sourceColumn.isTypeKey()) {
          stagingColumnList.add(new TypeKeyStagingColumn(this, sourceColumn));
        } else if (sourceColumn.isForeignKey()) {
          stagingColumnList.add(new ForeignKeyStagingColumn(this, sourceColumn));
        } else if (sourceColumn.isEncrypted()) {
          stagingColumnList.add(new EncryptedStagingColumn(this, sourceColumn));
        } else {
          stagingColumnList.add(new GenericStagingColumn(this, sourceColumn));
        }
      }
    }
  }

  /**
   * Staging tables have no shadow table, so both shadow-table operations throw
   * IllegalStateException rather than doing nothing.
   */
  @Override
  protected void createShadowTable() {
    throw new IllegalStateException("Cannot create shadow table for a staging table");
  }

  @Override
  protected void dropShadowTable() {
    throw new IllegalStateException("Cannot drop shadow table for a staging table");
  }
}
