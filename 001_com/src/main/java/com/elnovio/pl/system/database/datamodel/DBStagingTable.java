/*
 * Builds the staging-table counterpart of a source DBTable and answers schema questions about it.
 * The constructor derives an ordered array of staging columns from the source table's key,
 * subtype, public ID, retired, audit, load-command and physical columns. It mirrors that array in
 * a case-insensitive name map, which getDBColumn reads. buildIndexRepresentation must run after
 * construction because it reads the column array; it derives per-column indexes plus
 * uniqueness-check indexes from the source table's unique indexes and stores them in the inherited
 * index array. The remaining methods scan the same array to list foreign-key, typekey, blob, clob
 * and boolean columns and to describe the row size.
 */
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Tablespace;
import com.elnovio.pl.system.database.datamodel.loader.DBStagingTableLoaderSupport;
import com.elnovio.pl.system.database.datamodel.loader.DBStagingTableUnloaderSupport;
import com.elnovio.pl.system.database.datamodel.pagesize.DatabaseColumn;
import com.elnovio.pl.system.database.datamodel.upgrade.DBStagingTableUpgradeSupport;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.database.DatabaseRow;
import gw.api.database.WebStagingTable;
import gw.datatype.JdbcType;
import gw.entity.ITypeList;
import gw.util.CaseInsensitiveHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DBStagingTable extends AbstractTable implements WebStagingTable {

  private DBTable _dbTable;
  /**
   * Stored and exposed through generateInternallyIfAbsent(); nothing else in this class reads it.
   */
  private boolean _generateInternallyIfAbsent;
  /**
   * These special columns stay null when the source table lacks the matching feature, so callers
   * of their getters must handle null.
   */
  private IDStagingColumn _idStagingColumn;
  private PublicIDStagingColumn _publicIDStagingColumn;
  private RowNumberStagingColumn _rowNumberStagingColumn;
  private SubTypeStagingColumn _subTypeStagingColumn;
  private RetiredStagingColumn _retiredStagingColumn;
  /**
   * Column order is significant: buildIndexRepresentation names each per-column index after the
   * column's position in this array.
   */
  private AbstractStagingColumn[] _allColumns;
  /**
   * Case-insensitive, so "ID" and "id" find the same column; if two columns shared a name ignoring
   * case, the later one in the array would win.
   */
  private Map<String, AbstractStagingColumn> _allColumnsByName = new CaseInsensitiveHashMap<String, AbstractStagingColumn>();
  private DBStagingTableUpgradeSupport _upgradeSupport;

  /**
   * Columns are appended in a fixed order: row number, logical unit of work ID, ID, subtype,
   * public ID, retired, the four editable audit columns, load command, then the loadable source
   * columns.
   */
  DBStagingTable(final DBTable dbTable, final boolean generateInternallyIfAbsent) {
    super(dbTable.getStagingTableName(), Tablespace.STAGING.getName());
    _dbTable = dbTable;
    // Fetched up front but consumed only at the end, by addLoadableColumns, which also relies on
    // _dbTable already being set.
    final SourceColumn[] allBaseSourceColumns = dbTable.getPhysicalColumns();
    _generateInternallyIfAbsent = generateInternallyIfAbsent;
    final List<AbstractStagingColumn> allColumnsList = new ArrayList<AbstractStagingColumn>();
    _rowNumberStagingColumn = new RowNumberStagingColumn(this);
    allColumnsList.add(_rowNumberStagingColumn);
    allColumnsList.add(new LogicalUnitOfWorkIDStagingColumn(this));
    final DBPrimaryKey pk = dbTable.getPrimaryKey();
    // Without a primary key there is no ID staging column, and the retired column below then
    // receives null for it.
    if (pk != null) {
      _idStagingColumn = new IDStagingColumn(this, (SourceColumn) pk.getKeyColumn().getDbColumn());
      allColumnsList.add(_idStagingColumn);
    }
    final SourceColumn subTypeColumn = dbTable.getSubTypeColumn();
    if (subTypeColumn != null) {
      _subTypeStagingColumn = new SubTypeStagingColumn(this, subTypeColumn);
      allColumnsList.add(_subTypeStagingColumn);
    }
    final SourceColumn publicIDColumn = dbTable.getPublicIDColumn();
    if (publicIDColumn != null) {
      _publicIDStagingColumn = new PublicIDStagingColumn(this, publicIDColumn);
      allColumnsList.add(_publicIDStagingColumn);
    }
    // Built after the ID and public ID columns because its constructor takes both, either of which
    // may be null.
    if (dbTable.getType().isRetireable()) {
      _retiredStagingColumn = new RetiredStagingColumn(this, dbTable.getRetiredColumn(), _idStagingColumn, _publicIDStagingColumn);
      allColumnsList.add(_retiredStagingColumn);
    }
    // The four audit columns exist only for editable types; addLoadableColumns excludes the same
    // source columns so they are never staged twice.
    if (((IEntityTypeInternal)dbTable.getType()).isEditable()) {
      final EditableTimeStagingColumn createTimeStagingColumn = new EditableTimeStagingColumn(this, dbTable.getCreateTimeColumn());
      allColumnsList.add(createTimeStagingColumn);
      final EditableTimeStagingColumn updateTimeStagingColumn = new EditableTimeStagingColumn(this, dbTable.getUpdateTimeColumn());
      allColumnsList.add(updateTimeStagingColumn);
      final EditableUserStagingColumn createUserStagingColumn = new EditableUserStagingColumn(this, dbTable.getCreateUserColumn());
      allColumnsList.add(createUserStagingColumn);
      final EditableUserStagingColumn updateUserStagingColumn = new EditableUserStagingColumn(this, dbTable.getUpdateUserColumn());
      allColumnsList.add(updateUserStagingColumn);
    }
    final LoadCommandStagingColumn loadCommandStagingColumn = new LoadCommandStagingColumn(this, dbTable.getLoadCommandColumn());
    allColumnsList.add(loadCommandStagingColumn);
    addLoadableColumns(allBaseSourceColumns, allColumnsList);
    _allColumns = allColumnsList.toArray(new AbstractStagingColumn[allColumnsList.size()]);
    // The name map is filled only after the array is complete, so it holds exactly the columns in
    // _allColumns.
    for (int ctr = 0; ctr < _allColumns.length; ctr++) {
      _allColumnsByName.put(_allColumns[ctr].getName(), _allColumns[ctr]);
    }
  }

  /**
   * The first pass creates an index for each column that asks for one, named _name + "_" + its
   * position. The second pass adds, for each unique source index, an index over the staging
   * counterparts of its loadable key columns, unless an equivalent index already exists.
   */
  void buildIndexRepresentation() {
    final List<DBColumnBasedIndex> indexList = new ArrayList<DBColumnBasedIndex>();
    for (int ctr = 0; ctr < _allColumns.length; ctr++) {
      final AbstractStagingColumn stagingColumn = _allColumns[ctr];
      if (stagingColumn.buildColumnIndexes()) {
        final DBColumnBasedIndex index = new DBColumnBasedIndex(this, _name + "_" + ctr, stagingColumn.getIndexUniqueness(), false, false, stagingColumn.getColumnIndexKeyColumns(), false, false, false,
                stagingColumn.getIndexDescription());
        indexList.add(index);
      }
    }
    // Uniqueness-check index names use _allColumns.length + ctr. For example, with 12 staging
    // columns, source index 3 yields suffix _15, which cannot collide with the per-column names 0
    // to 11.
    final DBColumnBasedIndex[] sourceIndexes = _dbTable.getColumnBasedIndexes();
    for (int ctr = 0; ctr < sourceIndexes.length; ctr++) {
      final DBColumnBasedIndex sourceIndex = (DBColumnBasedIndex) sourceIndexes[ctr];
      if (sourceIndex.isUnique()) {
        final DBKeyColumn[] keyColumns = sourceIndex.getKeyColumns();
        List<SourceColumn> loadableColumns = new ArrayList<SourceColumn>();
        for (DBKeyColumn keyColumn1 : keyColumns) {
          final SourceColumn keyColumn = (SourceColumn) keyColumn1.getDbColumn();
          // Finding the ID column anywhere in the key discards all loadable columns collected so
          // far, so the whole source index is skipped.
          if (_dbTable.getIdColumn() != null && _dbTable.getIdColumn().equals(keyColumn)) {
            // indexes containing the ID column get no uniqueness check index
            loadableColumns = new ArrayList<SourceColumn>();
            break;
          } else if (keyColumn.isLoadable()) {
            loadableColumns.add(keyColumn);
          }
        }
        if (loadableColumns.size() != 0) {
          boolean match = false;
          // Deduplication: an existing index matches only if it has the same number of key columns
          // and the names agree position by position; the first mismatch stops that candidate.
          for (DBColumnBasedIndex anIndexList : indexList) {
            final DBKeyColumn[] kkeyColumns = anIndexList.getKeyColumns();
            if (kkeyColumns.length != loadableColumns.size()) {
              continue;
            }
            final DBColumn[] kColumns = new DBColumn[kkeyColumns.length];
            for (int kkCtr = 0; kkCtr < kkeyColumns.length; kkCtr++) {
              final DBKeyColumn kkeyColumn = kkeyColumns[kkCtr];
              kColumns[kkCtr] = kkeyColumn.getDbColumn();
            }
            int numMatches = 0;
            for (int kCounter = 0; kCounter < kColumns.length; kCounter++) {
              // Source columns are translated to their staging columns before comparing names;
              // other columns are compared as they are.
              final DBColumn kColumn = kColumns[kCounter] instanceof SourceColumn ?
                      ((SourceColumn) kColumns[kCounter]).getStagingColumn() : kColumns[kCounter];
              final DBColumn lColumn = loadableColumns.get(kCounter);
              if (kColumn.getName().equals(lColumn.getName())) {
                numMatches++;
              } else {
                break;
              }
            }
            if (numMatches == kColumns.length) {
              match = true;
              break;
            }
          }
          if (!match) {
            final DBKeyColumn[] keys = new DBKeyColumn[loadableColumns.size()];
            for (int keyCtr = 0; keyCtr < keys.length; keyCtr++) {
              keys[keyCtr] = new DBKeyColumn(loadableColumns.get(keyCtr).getStagingColumn(), true);
            }
            final DBColumnBasedIndex index = new DBColumnBasedIndex(this, _name + "_" + (_allColumns.length + ctr), false, false, false, keys, false, false, false,
                    "Index for checking uniqueness of loadable columns within associated unique index on source table");
            indexList.add(index);
          }
        }
      }
    }
    // Replaces the inherited index array wholesale, so repeated calls rebuild the indexes rather
    // than add to them.
    _columnBasedIndexes = indexList.toArray(new DBColumnBasedIndex[indexList.size()]);
  }

  /**
   * Created lazily on the first call, and the same instance is returned afterwards. The loader and
   * unloader supports below are instead created anew on each call.
   */
  public DBStagingTableUpgradeSupport getUpgradeSupport() {
    if (_upgradeSupport == null) {
      _upgradeSupport = new DBStagingTableUpgradeSupport(this);
    }
    return _upgradeSupport;
  }

  public DBStagingTableLoaderSupport getLoaderSupport() {
    return new DBStagingTableLoaderSupport(this);
  }

  public DBStagingTableUnloaderSupport getUnloaderSupport() {
    return new DBStagingTableUnloaderSupport(this);
  }

  @Override
  public boolean isTempTable() {
    return _dbTable.isTempTable();
  }

  public SubTypeStagingColumn getSubTypeColumn() {
    return _subTypeStagingColumn;
  }

  @Override
  public DBColumn[] getReportableForeignKeyColumns(Set columnsToSkip) {
    final List<DBColumn> fks = new ArrayList<DBColumn>();
    for (AbstractStagingColumn asc : _allColumns) {
      if (!columnsToSkip.contains(asc.getName().toLowerCase())) {
        if (asc.isForeignKeyColumn()) {
          fks.add(asc);
        }
      }
    }
    return fks.toArray(new DBColumn[fks.size()]);
  }

  @Override
  public List<String> getTypeKeyColumnNames(final ITypeList typeList) {
    final List<String> tkcNames = new ArrayList<String>();
    for (AbstractStagingColumn asc : _allColumns) {
      // The cast relies on isTypeKey() being true only for TypeKeyStagingColumn instances; the
      // physical-column check runs before the cast.
      if (asc.isPhysicalColumn() && asc.isTypeKey() && ((TypeKeyStagingColumn) asc).getTypeList().equals(typeList)) {
        tkcNames.add(asc.getName());
      }
    }
    return tkcNames;
  }

  /**
   * The assertions only run when assertions are enabled. Without them, an unknown name returns
   * null, and a non-typekey column fails with ClassCastException at the cast.
   */
  public TypeKeyStagingColumn getTypeKeyColumn(final String columnName) {
    final AbstractStagingColumn asc = (AbstractStagingColumn) getDBColumn(columnName);
    assert asc != null : "Loader validation contains reference to non-existant column - " + _name + "." + columnName;
    assert asc instanceof TypeKeyStagingColumn : columnName + " expected to be a typekey column, not " + asc.getClass().getName();
    return (TypeKeyStagingColumn) asc;
  }

  @Override
  public String getTypeKeyDistributionQuery(final String columnName, final ITypeList typeList, final String filter) {
    final StringBuffer sb = new StringBuffer();
    sb.append("SELECT ").append(columnName).append(", COUNT(*)").append(" FROM ").append(_name).append(
            " WHERE ").append(columnName).append(" IS NOT NULL");
    if (filter.length() > 0) {
      sb.append(" AND ").append(filter);
    }
    sb.append(" GROUP BY ").append(columnName).append(" ORDER BY ").append(columnName);

    return sb.toString();
  }

  @Override
  public List<String> getBlobColumnNames() {
    final List<String> ccNames = new ArrayList<String>();
    for (AbstractStagingColumn asc : _allColumns) {
      // Columns are classified by the JDBC type of their persistent data type; the clob and
      // boolean lists below use the same test with CLOB and BIT.
      if (asc.getDataType().asPersistentDataType().getJdbcType() == JdbcType.BLOB) {
        ccNames.add(asc.getName());
      }
    }
    return ccNames;
  }

  @Override
  public List<String> getClobColumnNames() {
    final List<String> ccNames = new ArrayList<String>();
    for (AbstractStagingColumn asc : _allColumns) {
      if (asc.getDataType().asPersistentDataType().getJdbcType() == JdbcType.CLOB) {
        ccNames.add(asc.getName());
      }
    }
    return ccNames;
  }

  @Override
  public List<String> getBooleanColumnNames() {
    final List<String> bcNames = new ArrayList<String>();
    for (AbstractStagingColumn asc : _allColumns) {
      if (asc.getDataType().asPersistentDataType().getJdbcType() == JdbcType.BIT) {
        bcNames.add(asc.getName());
      }
    }
    return bcNames;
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
  public DBColumn getDBColumn(final String columnName) {
    return _allColumnsByName.get(columnName);
  }

  public boolean generateInternallyIfAbsent() {
    return _generateInternallyIfAbsent;
  }

  /**
   * The staging table reports no primary key even when an ID staging column exists.
   */
  @Override
  public DBPrimaryKey getPrimaryKey() {
    return null;
  }

  /**
   * Returns a single row that describes every staging column. Its size is calculated only when the
   * current database's catalog support offers row-size calculation; otherwise the row is returned
   * without that step.
   */
  @Override
  public DatabaseRow[] getDatabaseRows() {
    final DatabaseColumn[] databaseColumns = new DatabaseColumn[_allColumns.length];
    for (int ctr = 0; ctr < _allColumns.length; ctr++) {
      final DBColumn sourceColumn = _allColumns[ctr];
      databaseColumns[ctr] = new DatabaseColumn(sourceColumn.getName(), sourceColumn.isNullableInDatabase(), sourceColumn.getDataType(), true);
    }
    final DatabaseRow databaseRow = new DatabaseRow(_name, "", databaseColumns);
    final DBCatalogSupport catalogSupport = DatabaseDependencies.getDatabase().getDBCatalogSupport();
    if (catalogSupport.supportsCalculateDatabaseRowSize()) {
      catalogSupport.calculateDatabaseRowSize(databaseRow);
    }
    return new DatabaseRow[]{databaseRow};
  }

  /**
   * Skips key columns and every source column already covered by a dedicated staging column. It
   * then maps each remaining column to a staging column type, or drops it.
   */
  private void addLoadableColumns(final SourceColumn[] sourceColumns, final List<AbstractStagingColumn> stagingColumnList) {
    for (final SourceColumn sourceColumn : sourceColumns) {
      final boolean loadable = sourceColumn.isLoadable();
      if (!sourceColumn.isKey() &&                                               // ignored
              sourceColumn != _dbTable.getRevIndepIdColumn() &&                  // ignored
              sourceColumn != _dbTable.getCreateTimeColumn() &&                  // covered by EditableTimeStagingColumn
              sourceColumn != _dbTable.getUpdateTimeColumn() &&                  // covered by EditableTimeStagingColumn
              sourceColumn != _dbTable.getCreateUserColumn() &&                  // covered by EditableUserStagingColumn
              sourceColumn != _dbTable.getUpdateUserColumn() &&                  // covered by EditableUserStagingColumn
              sourceColumn != _dbTable.getRetiredColumn() &&                     // covered by RetiredStagingColumn
              sourceColumn != _dbTable.getSubTypeColumn() &&                     // covered by SubTypeStagingColumn
              sourceColumn != _dbTable.getPublicIDColumn()) {                     // covered by PublicIDStagingColumn
        // A null container array is treated as empty; any column found in it is never staged.
        final SourceColumn containerRIIdColumns[] = _dbTable.getContainerRIIdColumns();
        boolean isContainerRIIDColumn = false;
        if (containerRIIdColumns != null) {
          for (SourceColumn containerRIIdColumn : containerRIIdColumns) {
            if (sourceColumn == containerRIIdColumn) {
              isContainerRIIDColumn = true;
              break;
            }
          }
        }
        if (!isContainerRIIDColumn) {
          // Columns that the metadata marks as scalar denorm columns are skipped entirely, before
          // the loadable check.
          final TableMetadata tableMD = DatabaseDependencies.getTableMetadataFactory().getRootTypeForTableName(sourceColumn.getTable().getName());
          final DBColumnMetadata columnByName = tableMD.getColumnByName(sourceColumn.getName());
          if (!(columnByName.isScalar() && columnByName.asScalar().isDenorm())) {
            // For a non-loadable column: with a default or denorm flag it is staged as a
            // non-loadable column. If it is nullable without a default it is dropped silently.
            // Otherwise it is dropped after logging a warning.
            if (!loadable) {
              final Object defaultValue = sourceColumn.getDefaultValue();
              if (defaultValue != null || sourceColumn.isDenormColumn()) {
                stagingColumnList.add(new NonLoadableWithDefaultStagingColumn(this, sourceColumn));
              } else if (!sourceColumn.isNullableInDatabase()) {
                PLLoggerCategory.SERVER_DATABASE.warn("If column is not loadable then it must either have a default or be nullable.  table = " + _dbTable.getName() + ", column = " + sourceColumn.getName());
              }
            } else {                                                           // loadable
              // The checks run in priority order: a column that is both a typekey and a foreign
              // key becomes a TypeKeyStagingColumn, and encryption is considered only for non-key,
              // non-typekey columns.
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
      }
    }
  }
}
