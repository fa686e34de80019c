/*
 * Builds the in-memory database description of one entity's table from its TableMetadata: the
 * physical columns, the key bookkeeping columns, one contained sub-table per entity subtype, an
 * optional staging table, and the array tables owned by the entity. The constructor gathers
 * columns and subtype data; buildWithFullGraphSpecificToSubclass runs later with a map of every
 * table to resolve array links; determineColumnBasedIndexesForTable then merges declared indexes
 * with generated ones and caches the result. The single-column index map, the compound index set
 * and the compound index list are shared state that generateIndex reads and rewrites, so the order
 * of generation steps decides which indexes survive. The class also emits database rows per
 * subtype and runs simple MIN/MAX and DELETE statements against the table.
 */
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.metadata.schema.dm2.ForceIndexNode;
import com.elnovio.commons.metadata.schema.dm2.IArrayNode;
import com.elnovio.commons.metadata.schema.dm2.ILinkNode;
import com.elnovio.commons.metadata.schema.dm2.IndexColNode;
import com.elnovio.commons.metadata.schema.dm2.IndexColNodeBuilder;
import com.elnovio.commons.metadata.schema.dm2.IndexNode;
import com.elnovio.commons.metadata.schema.dm2.IndexNodeBuilder;
import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.checker.ConsistencyCheckList;
import com.elnovio.pl.system.database.datamodel.bootstrap.DBTableBootstrapSupport;
import com.elnovio.pl.system.database.datamodel.consistencychecker.DBTableConsistencyCheckerSupport;
import com.elnovio.pl.system.database.datamodel.pagesize.DatabaseColumn;
import com.elnovio.pl.system.database.datamodel.upgrade.DBTableUpgradeSupport;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.IndexColumnKey;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.metadata.predicate.RegularColumnPredicate;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.Subtype;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.server.InitTab;

import entity.EffDated;
import entity.Extractable;
import entity.KeyableBean;

import gw.api.database.DatabaseRow;
import gw.api.util.TypeUtil;
import gw.entity.IEntityType;
import org.apache.commons.collections.CollectionUtils;
import gw.lang.reflect.IType;
import gw.pl.util.Assert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class DBTable extends AbstractDBTable {
    private DBTypeListTable _subTypeListTable; // For entities that have subtypes
    private SourceColumn _subTypeColumn;
    private SourceColumn _createUserColumn;
    private SourceColumn _updateUserColumn;
    private SourceColumn _createTimeColumn;
    private SourceColumn _updateTimeColumn;
    private SourceColumn _retiredColumn;
    private SourceColumn _publicIDColumn;
    private SourceColumn _idColumn;
    private SourceColumn _loadCommandColumn;
    private SourceColumn _revIndepIdColumn;
    private SourceColumn[] _containerRIIdColumns;
    private IEntityType[] _subTypeDatas; // All subtypes of the table's entity
    private DBContainedSubTable[] _containedSubTables;
    /**
     * Declared single-column indexes keyed by (column, position 1, ascending); replaced in the
     * constructor by the bootstrap map and later edited by generateIndex and by the pruning pass.
     */
    private Map<IndexColumnKey, IndexNode> _simpleIndexMap = new HashMap<IndexColumnKey, IndexNode>();
    /**
     * Keys of the leading column of each compound index, used to spot single-column indexes that a
     * compound index already covers.
     */
    private Set<IndexColumnKey> _compoundIndexSet = new HashSet<IndexColumnKey>();
    private List<IndexNode> _compoundIndexList = new ArrayList<IndexNode>();
    /**
     * Array nodes gathered by addColumnsToList, kept in order so each becomes the DBArrayTable at
     * the same position in _arrayTables.
     */
    private ArrayList<IArrayNode> _allArrayColumnsList = new ArrayList<IArrayNode>();
    private DBArrayTable[] _arrayTables;
    private Set<DBTable> _arrayOwners = new HashSet<DBTable>();
    private DBTableUpgradeSupport _upgradeSupport;
    /**
     * Cache for determineColumnBasedIndexesForTable; once set, later calls return it unchanged.
     */
    private IndexNode[] _finalIndexes;
    private TableMetadata _tableMetadata;
    /**
     * TreeSet keeps the names sorted and free of duplicates.
     */
    private Set<String> _interfaceNames = new TreeSet<String>();
    private DBStagingTable _dbStagingTable;

    public DBTable(TableMetadata tableMetadata) {
        super(tableMetadata.getTableName());

        _tableMetadata = tableMetadata;
        // _adminTable is inherited state; it is set here straight from the metadata.
        _adminTable = _tableMetadata.isAdminTable();
        if (_tableMetadata.hasConsistentChildren()) {
            super.setHasConsistentChildren(true);
        }

        List<SourceColumn> allColumnsList = new ArrayList<SourceColumn>();

        IEntityType entityType = tableMetadata.getType();

        for (IType interfaceType : entityType.getAllTypesInHierarchy()) {
            _interfaceNames.add(interfaceType.getRelativeName());
        }
        // Marker names are added next to the real hierarchy names, so callers see "Loadable" and
        // "Lockable" as if they were types.
        if (isLoadable()) {
            _interfaceNames.add("Loadable");
        }
        if (_tableMetadata.isLockable()) {
            _interfaceNames.add("Lockable");
        }

        List<IEntityType> subtypes = entityType.getAllSubtypes();
        // Columns are collected before the subtype branch because each contained sub-table is
        // given this same list of supertype columns.
        addColumnsToList(allColumnsList);

        if (subtypes.isEmpty()) {
            // No subtypes
            _subTypeDatas = new IEntityType[0];
            _containedSubTables = new DBContainedSubTable[0];
        } else {
            // There are subtypes.
            _subTypeListTable = getDataModel().getTypeListTableForSubType(entityType);
            // Snapshot of the supertype columns shared by every DBContainedSubTable built below
            // and searched for the subtype column.
            SourceColumn[] superTypeColumns = allColumnsList.toArray(new SourceColumn[allColumnsList.size()]);
            // Throws IllegalStateException if a table with subtypes has no subtype column.
            _subTypeColumn = findSubtypeColumn(superTypeColumns);
            subtypes = entityType.getAllSubtypes();
            _subTypeDatas = subtypes.toArray(new IEntityType[subtypes.size()]);

            _containedSubTables = new DBContainedSubTable[_subTypeDatas.length];

            for (int i = 0; i < _subTypeDatas.length; i++) {
                IEntityType subTypeData = _subTypeDatas[i];

                DBContainedSubTable subTable = new DBContainedSubTable(this, subTypeData, superTypeColumns);
                _containedSubTables[i] = subTable;
            }
        }

        // The array list is complete at this point and is only read afterwards, so its spare
        // capacity is released.
        _allArrayColumnsList.trimToSize();

        // _physicalColumns must be set before the bootstrap support is built, since it is handed
        // this array to pick out the special columns.
        _physicalColumns = allColumnsList.toArray(new SourceColumn[allColumnsList.size()]);

        //snarf interesting columns
        DBTableBootstrapSupport bootstrapSupport = new DBTableBootstrapSupport(_tableMetadata, _physicalColumns, _primaryKey, _name);
        _revIndepIdColumn = bootstrapSupport.getRevIndepIdColumn();
        _containerRIIdColumns = bootstrapSupport.getContainerRIIdColumns();
        _createUserColumn = bootstrapSupport.getCreateUserColumn();
        _updateUserColumn = bootstrapSupport.getUpdateUserColumn();
        _createTimeColumn = bootstrapSupport.getCreateTimeColumn();
        _updateTimeColumn = bootstrapSupport.getUpdateTimeColumn();
        _retiredColumn = bootstrapSupport.getRetiredColumn();
        _publicIDColumn = bootstrapSupport.getPublicIDColumn();
        _idColumn = bootstrapSupport.getIdColumn();
        _loadCommandColumn = bootstrapSupport.getLoadCommandColumn();

        // These three replace the empty collections created at field declaration, so any index
        // bookkeeping happens only after this point.
        _simpleIndexMap = bootstrapSupport.getSimpleIndexMap();
        _compoundIndexSet = bootstrapSupport.getCompoundIndexSet();
        _compoundIndexList = bootstrapSupport.getCompoundIndexList();

        // Only loadable entity types get a staging table; the getters and cleanup methods check
        // _dbStagingTable for null to cover the other tables.
        if (_tableMetadata.getType().isLoadable()) {
            // When rows may be generated internally, the table must have a primary key referenced
            // by exactly one foreign key, and both that referencing table and its column must be
            // loadable; each check reports the table or column by name.
            boolean generateInternallyIfAbsent = _tableMetadata.isGenerateInternallyIfAbsent();
            if (generateInternallyIfAbsent) {
                if (_primaryKey == null) {
                    Assert.check("_primaryKey expected to be non-null for "+ _name);
                }
                if (_primaryKey.getReferencingFKs().length != 1) {
                    Assert.check("Primary key for table " + _name + " expected to have exactly 1 referencing foreign keys, not " + _primaryKey.getReferencingFKs().length);
                }
                AbstractDBTable fkTable = _primaryKey.getReferencingFKs()[0].getTable();
                if (! fkTable.getDBTable().isLoadable()) {
                    Assert.check("Referencing table + " + fkTable.getName() + " expected to be loadable");
                }
                SourceColumn fkColumn = _primaryKey.getReferencingFKs()[0].getReferencingColumn();
                if (! fkColumn.isLoadable()) {
                    Assert.check("Referencing column + " + fkColumn.getName() + " expected to be loadable");
                }

            }
            _dbStagingTable = new DBStagingTable(this, generateInternallyIfAbsent);
        }
    }

    public Set<String> getInterfaceNames() {
        return _interfaceNames;
    }

    public boolean isInstrumentationTable() {
        return _tableMetadata.isInstrumentationTable();
    }

    public IEntityType[] getSubTypeDatas() {
        return _subTypeDatas;
    }

    public DBTypeListTable getSubTypeListTable() {
        return _subTypeListTable;
    }

    public IEntityType getType() {
        return _tableMetadata.getType();
    }

    public TableMetadata getTableMetadata() {
        return _tableMetadata;
    }

    /**
     * Asks the internal entity type view, which can differ from the TableMetadata flags used
     * elsewhere in the constructor.
     */
    public boolean isLoadable() {
        return InternalMethods.asIEntityTypeInternal(getType()).isLoadable();
    }

    @Override
    void buildIndexRepresentation() {
        // The staging table builds its own index representation right after this table does.
        super.buildIndexRepresentation();
        if (_dbStagingTable != null) {
            _dbStagingTable.buildIndexRepresentation();
        }
    }

    @Override
    public IndexNode[] determineColumnBasedIndexesForTable() {

        // Later passes return the cached array, so indexes added to the maps after the first call
        // are never reflected here.
        if (_finalIndexes != null) {
            // Already initialized during an earlier pass
            return _finalIndexes;
        }
        // Finalize the index descriptions, for table generation and checking

        // Prime the index map with generated indexes for foreign keys that need it
        for (DBForeignKey fk : _foreignKeys) {
            // A backing index is generated only for columns that are both constraint-backed
            // foreign keys and flagged to get a backing index.
            SourceColumn fkColumn = fk.getReferencingColumn();
            boolean createBackingIndex = fkColumn.isConstraintBackedForeignKey() && fkColumn.isCreateBackingIndex();
            if (createBackingIndex) {
                // Make a column array
                List<SourceColumn> columns = new ArrayList<SourceColumn>();
                columns.add(fkColumn);
                // Include the retired column in foreign key indexes when the table has one
                if (_retiredColumn != null) {
                    // Example: a foreign key column on a table with a retired column gets the
                    // index (fk, retired); without a retired column the index has one column and
                    // goes through the single-column path of generateIndex.
                    columns.add(_retiredColumn);
                }

                boolean unique = fkColumn.shouldBackingIndexOnFkBeUnique();
                    // Appending the ID makes every index entry distinct, so the index can be
                    // marked unique even when the foreign key value repeats.
                    if (!unique && _primaryKey != null && fkColumn.isIncludeIdInIndex()) {

                        // Add the ID to the index to enforce the fk relationship to 1:1
                        columns.add((SourceColumn) _primaryKey.getKeyColumn().getDbColumn());
                        unique = true;
                    }

                // Generate the index.
                generateIndex("fki", columns.toArray(new SourceColumn[columns.size()]), unique, "Generated backing index for foreign key " + fkColumn.getName());
            }
        }


        // For effective-dated tables with a BranchID column, a covering index is tried for each
        // foreign key.
        if (InternalMethods.asIEntityTypeInternal(getType()).isEffDated()) {
            SourceColumn branchColumn = _physicalColumnsByName.get("BranchID");
            if (branchColumn != null) {
                SourceColumn idColumn = _physicalColumnsByName.get("ID"); // Has to be an id column
                for (DBForeignKey foreignKey : _foreignKeys) {
                    List<SourceColumn> _effDatedIndexColumns = new ArrayList<SourceColumn>();
                    _effDatedIndexColumns.add(branchColumn);
                    SourceColumn possibleColumn = foreignKey.getReferencingColumn();
                    if (InternalMethods.asIEntityTypeInternal(possibleColumn.getForeignEntity()).isEffDated()) {
                        _effDatedIndexColumns.add(possibleColumn);
                    }
                    // The ID column is assumed to exist here; nothing checks it for null before it
                    // is added.
                    _effDatedIndexColumns.add(idColumn);
                    // The list reaches three columns only when the foreign key points at an
                    // effective-dated entity, giving (BranchID, fk, ID); keys to other entities
                    // yield two columns and no index.
                    if (_effDatedIndexColumns.size() == 3) {
                        generateIndex("bfki", _effDatedIndexColumns.toArray(new SourceColumn[_effDatedIndexColumns.size()]), true, "Generated covering index for each revisioned foreign key lookup.");
                    }
                }

            }
        }

      // Runs after the foreign-key indexes so that generateIndex can compare the archive index
      // against them.
      addIndexOnArchivePartitionIfNecessary();

      for (SourceColumn column : _physicalColumns) {
          // See if we need an index for this column based on its data type
          if (column.getDataType().asPersistentDataType().createSpatialIndex()) {
              generateSpatialIndex(column);
          }
      }

      // Now, look for any simple keys that are pointless with the inclusion
      // of the compound keys
      Iterator<IndexNode> simpleIterator = _simpleIndexMap.values().iterator();
      // The pruning runs after every generator above, so generated compound indexes also count
      // when deciding which single-column indexes are redundant.
      while (simpleIterator.hasNext()) {
          IndexNode simpleIndex = simpleIterator.next();   //single column index
          //Can not do anything if the index is unique
          if (simpleIndex.isUnique()) {
              continue;
          }
          //Can not do anything if forced
          ForceIndexNode forceIndex = simpleIndex.getForceIndex();
          // A forced index is kept only when the current database's catalog support says to honour
          // the force setting.
          if ((forceIndex != null) &&
                  (DatabaseDependencies.getDatabase().getDBCatalogSupport().forceIndex(forceIndex))) {
              continue;
          }
          //Can not do anything if more than one column
          List<IndexColNode> indexcols = simpleIndex.getColumns();
          if (indexcols.size() > 1) {
              continue;
          }
          //if there is a matching compound index, remove the simple one
          IndexColNode indexColumn = indexcols.get(0);
          // Example: a non-unique, unforced index on (ownerid) is removed when some compound index
          // starts with ownerid, since that compound index can serve the same lookups.
          if (_compoundIndexSet.contains(new IndexColumnKey(indexColumn))) {
              simpleIterator.remove();
          }
      }
        // Single-column indexes come first, then compound ones in the order they were added.
        List<IndexNode> finalList = new ArrayList<IndexNode>();
        finalList.addAll(_simpleIndexMap.values());
        finalList.addAll(_compoundIndexList);

      for (IndexNode index : finalList) {
        List<IndexColNode> indexcols = index.getColumns();
        SourceColumn[] dbColumns = new SourceColumn[indexcols.size()];
        // Column names are resolved back to physical columns; a name with no matching physical
        // column leaves a null entry for the indexability check.
        for (int colCtr = 0; colCtr < indexcols.size(); colCtr++) {
          IndexColNode col = indexcols.get(colCtr);
          dbColumns[colCtr] = _physicalColumnsByName.get(col.getName());
        }
        // The current database support checks that each index's columns can be indexed; this runs
        // before the result is cached.
        DatabaseDependencies.getDatabase().getDBSupport().verifyAllColumnsAreIndexable(_name, index, dbColumns);
      }

      _finalIndexes = finalList.toArray(new IndexNode[finalList.size()]);

      return _finalIndexes;
    }

  // Add an index on the ARCHIVEPARTITION column for the archiving work when archiving is enabled.
  // On SQL Server the index also covers the subtype column and either the ID column or the
  // BranchID and FixedID columns.
  private void addIndexOnArchivePartitionIfNecessary()
  {
    // Nothing is generated unless archiving is enabled.
    if (PLDependencies.getArchiveOverlord().isArchivingEnabled()) {
      boolean isSqlServer = DBType.getCurrentType().isSQLServer();
      final String indexDescription = "Index for archiving work to tag the row for archive";
      IEntityTypeInternal entityType = InternalMethods.asIEntityTypeInternal(getType());

      // See whether or not the root type for the table extends Extractable or if any of the subtypes do.
      boolean isRootTypeExtractable = isRootTypeExtractable(entityType);
      IEntityType anyExtractableSubtype;
      if (!isRootTypeExtractable) { // check subtypes only
        // When the root type is not Extractable, the first Extractable subtype found is used; with
        // none, no index is made.
        anyExtractableSubtype = getAnyExtractableSubtype(entityType);
      } else {
        anyExtractableSubtype = entityType;
      }

      // Create an index only if the root type or one of the subtypes extends Extractable
      if (isRootTypeExtractable || anyExtractableSubtype != null) {
        boolean keyable = entityType.isKeyable();
        boolean isEffdated = entityType.isEffDated();
        List<SourceColumn> columnsToBeIndexed = new ArrayList<SourceColumn>();
        // The archive partition column name is taken from the Extractable property of the chosen
        // type, which is the root type itself when that type is Extractable.
        SourceColumn archivePartitionColumn = getPhysicalColumn(InternalMethods.asIEntityPropInfoInternal(Extractable.ARCHIVEPARTITION_DYNPROP.get(anyExtractableSubtype)).getColumnName());
        columnsToBeIndexed.add(archivePartitionColumn);

        boolean isUniqueIndex = false;
        // Only SQL Server adds columns beyond the partition column; on other databases the index
        // is the single non-unique column.
        if (isSqlServer) {
          SourceColumn idColumn = null;
          SourceColumn subtypeColumn = null;
          SourceColumn branchIDColumn = null;
          SourceColumn fixedIDColumn = null;

          // Add ID column if the table is keyable
          if (keyable) {
            idColumn = getPhysicalColumn(InternalMethods.asIEntityPropInfoInternal(KeyableBean.ID_DYNPROP.get(entityType)).getColumnName());
            if (idColumn == null) {
              throw new IllegalStateException("Could not find ID column for " + entityType.getRelativeName());
            }
          }

          // When only some subtypes are Extractable, the subtype column is added so rows of
          // different subtypes can be told apart within the index.
          if (!isRootTypeExtractable) {
            // Only a subtype extends Extractable, so fetch the subtype column to tell
            // the types of rows in the table apart within the index.
            subtypeColumn = getPhysicalColumn(InternalMethods.asIEntityPropInfoInternal(Subtype.SUBTYPE_DYNPROP.get(entityType)).getColumnName());
            if (subtypeColumn == null) {
              throw new IllegalStateException("Could not find SUBTYPE column for " + entityType.getRelativeName());
            }
          }

          if (isEffdated) {
            // Fetch branch and fixed ID columns if the table is of an effdated entity
            branchIDColumn = getPhysicalColumn(InternalMethods.asIEntityPropInfoInternal(EffDated.BRANCHID_DYNPROP.get(entityType)).getColumnName());

            fixedIDColumn = getPhysicalColumn(InternalMethods.asIEntityPropInfoInternal(EffDated.FIXEDID_DYNPROP.get(entityType)).getColumnName());

            if (branchIDColumn == null || fixedIDColumn == null) {
              throw new IllegalStateException("Could not find BranchID or FixedID column for " + entityType.getRelativeName());
            }
          }

          // Build the columnsToBeIndexed
          if(subtypeColumn != null)
            columnsToBeIndexed.add(subtypeColumn);

          // Examples on SQL Server: a keyable, non-effdated table whose root type is Extractable
          // gets (archivepartition, ID), unique; an effdated table where only a subtype is
          // Extractable gets (archivepartition, subtype, BranchID, FixedID), non-unique.
          if(isEffdated) {
            columnsToBeIndexed.add(branchIDColumn);
            columnsToBeIndexed.add(fixedIDColumn);
          } else {
            columnsToBeIndexed.add(idColumn);
            isUniqueIndex = true;
          }
        }
        // The index is tagged as an archive index after generateIndex returns it.
        IndexNode archiveIndex = generateIndex("archivepartition", columnsToBeIndexed.toArray(new SourceColumn[columnsToBeIndexed.size()]), isUniqueIndex, indexDescription);
        archiveIndex.setArchive(true);
      }
    }
  }

  private boolean isRootTypeExtractable(IEntityType tableType) {
    // Checks the table's root type, which covers every subtype as well.
    return TypeUtil.isNominallyOrStructurallyAssignable(Extractable.TYPE.get(), tableType);
  }

  private IEntityType getAnyExtractableSubtype(IEntityType tableType) {
    // Returns the first match in getAllSubtypes order, or null when no subtype is Extractable.
    for (IEntityType subtype : tableType.getAllSubtypes()) {
      if (TypeUtil.isNominallyOrStructurallyAssignable(Extractable.TYPE.get(), subtype)) {
        return subtype;
      }
    }
    return null;
  }

  @Override
  public DBStagingTable getStagingTable() {
    return _dbStagingTable;
  }

  @Override
  public DBArrayTable[] getArrayTables() {
        return _arrayTables;
    }

    @Override
    public DBTableUpgradeSupport getUpgradeSupport() {
        // Created on first use and reused by later calls, including the shadow-table create and
        // drop.
        if (_upgradeSupport == null) {
            _upgradeSupport = new DBTableUpgradeSupport(this);
        }

        return _upgradeSupport;
    }

    @Override
    public DBTable getDBTable() {
        return this;
    }

    @Override
    public boolean isTemporary() {
        return _tableMetadata.isTempTable();
    }

    @Override
    public ConsistencyCheckList getConsistencyChecks(Map<String, AbstractDBTable> allTableMap) {
        DBTableConsistencyCheckerSupport ccSupport = getConsistencyCheckerSupport();
        return ccSupport.buildConsistencyChecks(allTableMap);
    }

    public DBTableConsistencyCheckerSupport getConsistencyCheckerSupport() {
        // A fresh checker support object is built on every call; nothing is cached.
        return new DBTableConsistencyCheckerSupport(this);
    }

    @Override
    void deleteContentsOfSourceTable() {
        // The staging table, when present, is emptied with a plain DELETE after the source table
        // is cleared.
        super.deleteContentsOfSourceTable();
        if (_dbStagingTable != null) {
            String sql = "DELETE FROM " + _dbStagingTable.getName();
            DatabaseDependencies.getDatabaseAccessor().update(sql);
        }
    }

    public long getMaxKeyValue() {
        // The check gets null when a key exists and a message otherwise, so the query below only
        // runs for keyed tables.
        Assert.check((_primaryKey != null ? null : "Cannot get max key value for table with no key"));

        String sql = "SELECT MAX(ID) FROM " + _name;
        Long max = DatabaseDependencies.getDatabaseAccessor().selectLong(sql);
        // An empty table makes MAX return null; the method then answers with the large test start
        // value while tests run, else 0.
        return (max != null) ? max.longValue() : (InitTab.isRunningTests() ? DBCatalogSupport.VERY_LARGE_ID_START_FOR_TESTS : 0);
    }

    public long getMinKeyValue() {
        Assert.check((_primaryKey != null ? null : "Cannot get min key value for table with no key"));

        String sql = "SELECT MIN(ID) FROM " + _name;
        Long min = DatabaseDependencies.getDatabaseAccessor().selectLong(sql);
        // Same fallback as getMaxKeyValue for an empty table.
        return (min != null) ? min.longValue() : (InitTab.isRunningTests() ? DBCatalogSupport.VERY_LARGE_ID_START_FOR_TESTS : 0);
    }

    private void generateSpatialIndex(SourceColumn column) {
    IndexNode indexNode = generateIndex("spt_" + column.getName(),
            new SourceColumn[] {column},
            false,
            "Spatial index for " + column.getName());
    // generateIndex returns null when an equal or stronger index already exists, so there may be
    // nothing to mark as spatial.
    if (indexNode != null) {
      indexNode.setSpatial(true);
    }
  }


  /**
   * Creates an index on the columns unless a matching one is already defined
   */
  private IndexNode generateIndex(String prefix,
                                  SourceColumn[] columns,
                                  boolean unique,
                                  String description) {
    // Single-column case: an existing unique index, or any existing index when the new one is not
    // unique, wins and nothing is created; a unique request replaces a non-unique existing index.
    if (columns.length == 1) {
      IndexNode existingIndex = _simpleIndexMap.get(new IndexColumnKey(columns[0].getName(), 1, true));
      if (existingIndex != null) {
        // Unique can overwrite non-unique
        if ((existingIndex.isUnique()) || (!unique)) {
          return null;
        }
        _simpleIndexMap.remove(new IndexColumnKey(columns[0].getName(), 1, true));
      }
    }

    // Don't overwrite existing compound indexes
    Iterator<IndexNode> existingIterator = _compoundIndexList.iterator();
    while (existingIterator.hasNext()) {
      IndexNode existingIndex = existingIterator.next();
      List<IndexColNode> existingCols = existingIndex.getColumns();
      // Existing compound indexes shorter than the requested column list cannot cover it and are
      // skipped.
      if (existingCols.size() < columns.length) {
        continue;
      }
      // Since shorter indexes were skipped, this is always columns.length, so the loop compares
      // the requested columns against the leading columns of the existing index.
      int numCols = Math.min(columns.length, existingCols.size());
      // Look for a match on the columns
      boolean match = true;
      for (int colCtr = 0; colCtr < numCols; colCtr++) {
        IndexColNode column = existingCols.get(colCtr);

        // Columns don't match
        if (!(columns[colCtr].getName().equalsIgnoreCase(column.getName()))) {
          match = false;
          break;
        }
      }

      // Unique can overwrite non-unique
      if (match && (existingIndex.isUnique() == unique || !unique)) {
        return null;
      }

      // The new index overwrites the existing index
      if (match) {

        // Remove the existing index so the different unique-ness won't cause
        // duplicates to remain

        // Index needs to match on all columns to remove it
        if (existingCols.size() == columns.length) {
          // The existing index is removed only when it has exactly the same columns; a longer
          // index with a matching prefix stays alongside the new unique one.
          existingIterator.remove();
        }

      }
    }

    // The name is generated from the prefix by the superclass.
    String indexName = getGeneratedIndexName(prefix);
    IndexNodeBuilder indexBuilder = new IndexNodeBuilder().withName(indexName).withUnique(unique).withDesc(description);

    // Add the index columns
    for (int ctr = 0; ctr < columns.length; ctr++) {
      SourceColumn column = columns[ctr];
      // Column names are lower-cased and keyed by 1-based position, all ascending.
      String columnName = column.getName().toLowerCase();
      indexBuilder.withIndexCol(new IndexColNodeBuilder().withName(columnName).withKeyPosition(ctr + 1).withSortAscending(true));
    }
    IndexNode backingIndex = indexBuilder.create();

    // Add the index metadata
    if (columns.length == 1) {
      // Single-column indexes are keyed the same way as in the lookup above, so a second call for
      // the same column finds this one.
      _simpleIndexMap.put(new IndexColumnKey(columns[0].getName(), 1, true), backingIndex);
    } else {
      // Only the leading column of a compound index is recorded in the set, which is what the
      // pruning pass compares against.
      _compoundIndexSet.add(new IndexColumnKey(columns[0].getName(), 1, true));
      _compoundIndexList.add(backingIndex);
    }

    return backingIndex;
  }

  private void addColumnsToList(List<SourceColumn> columnList) {
    // The metadata columns are copied first because CollectionUtils.filter removes non-matching
    // elements from the collection it is given.
    List<DBColumnMetadata> columns = new ArrayList<DBColumnMetadata>(_tableMetadata.getColumns());
    CollectionUtils.filter(columns, new RegularColumnPredicate());
    // Only columns accepted by RegularColumnPredicate become physical columns of this table.
    addColumnsToList(columns, columnList);

    for (IArrayNode arrNode : _tableMetadata.getFlattenedArrays()) {
      // Effective dated arrays are skipped
      if (arrNode.isEffDated()) { continue; }

      // It's an array
      _allArrayColumnsList.add(arrNode);
    }
  }


    public SourceColumn getRevIndepIdColumn() {
        return _revIndepIdColumn;
    }

    public SourceColumn[] getContainerRIIdColumns() {
        return _containerRIIdColumns;
    }

    public SourceColumn getSubTypeColumn() {
        return _subTypeColumn;
    }

    public SourceColumn getCreateUserColumn() {
        return _createUserColumn;
    }

    public SourceColumn getUpdateUserColumn() {
        return _updateUserColumn;
    }

    public SourceColumn getCreateTimeColumn() {
        return _createTimeColumn;
    }

    public SourceColumn getUpdateTimeColumn() {
        return _updateTimeColumn;
    }

    public SourceColumn getRetiredColumn() {
        return _retiredColumn;
    }

    public SourceColumn getPublicIDColumn() {
        return _publicIDColumn;
    }


    public SourceColumn getIdColumn() {
        return _idColumn;
    }

    public SourceColumn getLoadCommandColumn() {
        return _loadCommandColumn;
    }

    public DBContainedSubTable[] getContainedSubTables() {
        return _containedSubTables;
    }

    /**
     * Kept as a set, so adding the same owner twice has no effect.
     */
    void addArrayOwner(DBTable arrayOwner) {
        _arrayOwners.add(arrayOwner);
    }


    public Set<DBTable> getArrayOwners() {
        return _arrayOwners;
    }

  public String getStagingTableName() {
    // Derived from the table name whether or not this table actually has a staging table.
    return SchemaConstants.getConstants().transformTableToStagingTable(_tableMetadata.getTableName());
  }

  /**
   * Must run after every table exists, because each array's target table is looked up in
   * allTableMap by its lower-cased table name and cast to DBTable.
   */
  @Override
  void buildWithFullGraphSpecificToSubclass(Map allTableMap) {
        // Now build the arrays
        _arrayTables = new DBArrayTable[_allArrayColumnsList.size()];

        for (int index = 0; index < _allArrayColumnsList.size(); index++) {
            // Get the next array node from the list
            IArrayNode ad = _allArrayColumnsList.get(index);

            // Find the table which contains the array data
            DBTable arrayTable = (DBTable) allTableMap.get(SchemaConstants.getConstants()
                            .getTableNameFromNameInDMFiles(ad.getTargetEntity().getRootEntity())
                            .toLowerCase());

            // Find the owner column in the array table
            SourceColumn owner = null;
            ILinkNode fkd = ad.getLink();
            DBForeignKey[] fks = arrayTable.getAllForeignKeys();
            for (DBForeignKey fk : fks) {
                // The owner column is the foreign key in the array table whose name matches the
                // array link's column, compared without regard to case; the first match is used.
                if (fk.getReferencingColumn().getName().equalsIgnoreCase(fkd.getColumnName())) {
                    owner = fk.getReferencingColumn();
                    break;
                }
            }

            if (owner == null) {
                // An array whose link column has no matching foreign key stops the build.
                throw new RuntimeException("SourceColumn not found for " + arrayTable.getName() + "." +
                        fkd.getColumnName());
            }

            // Add the entry to the master list
            _arrayTables[index] = new DBVirtualArrayTable(this, owner, arrayTable, ad);
        }
    }


    @Override
    public DatabaseRow[] getDatabaseRows() {
        DatabaseRow[] databaseRows = super.getDatabaseRows();

        // A table without subtypes returns the superclass rows as they are.
        if (_containedSubTables.length == 0) {
            return databaseRows;
        }

        // The first set of column descriptions marks every column as populated; it is built but
        // the rows added below use their own arrays.
        DatabaseColumn[] databaseColumns = new DatabaseColumn[_physicalColumns.length];

        List<DatabaseRow> drList = new ArrayList<DatabaseRow>();

        // Fill in the super type's rows
        drList.addAll(Arrays.asList(databaseRows));

        // Describe all physical columns as populated
        for (int ctr = 0; ctr < _physicalColumns.length; ctr++) {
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

        // Now fill in the subtypes
        for (DBContainedSubTable subTable : _containedSubTables) {
            // A new array is built for each subtype because each DatabaseRow keeps the array it is
            // given.
            databaseColumns = new DatabaseColumn[_physicalColumns.length];

            Set applicableColumnNameSet = subTable.getApplicableSourceColumnNameSet();

            for (int colCtr = 0; colCtr < databaseColumns.length; colCtr++) {
                SourceColumn sourceColumn = _physicalColumns[colCtr];
                // A column counts as possibly populated for a subtype only if its name is in that
                // subtype's applicable column set; supertype columns not used by the subtype are
                // marked unpopulated.
                boolean couldBePopulated = applicableColumnNameSet.contains(sourceColumn.getName());
                databaseColumns[colCtr] = new DatabaseColumn(sourceColumn.getName(),
                        sourceColumn.isNullableInDatabase(),
                        sourceColumn.getDataType(),
                        couldBePopulated,
                        sourceColumn.isExtension(),
                        sourceColumn.getDenormColumnType(),
                        sourceColumn.isForeignKey(),
                        sourceColumn.isTypeKey(),
                        sourceColumn.isEffDatedForeignKey());
            }

            // Example: a table with three subtypes returns the superclass rows followed by three
            // extra rows, one per subtype name.
            DatabaseRow databaseRow = new DatabaseRow(_name, subTable.getSubTypeName(), false, databaseColumns);

            DBCatalogSupport dbCatalogSupport = DatabaseDependencies.getDatabase().getDBCatalogSupport();
            // The row size is computed only on databases whose catalog support offers that
            // calculation.
            if (dbCatalogSupport.supportsCalculateDatabaseRowSize()) {
              dbCatalogSupport.calculateDatabaseRowSize(databaseRow);
            }

            drList.add(databaseRow);
        }

        databaseRows = drList.toArray(new DatabaseRow[drList.size()]);

        return databaseRows;
    }

  public void clearManagedTables() {
    // The staging table is cleared before this table.
    if (_dbStagingTable != null) {
      _dbStagingTable.clearTable();
    }
    super.clearTable();
  }

  private SourceColumn findSubtypeColumn(SourceColumn[] columns) {
        for (SourceColumn column : columns) {
            if (Subtype.SUBTYPE_DYNPROP.getColumnName().equalsIgnoreCase(column.getName())) {
                return column;
            }
        }
        // Reported by entity name rather than table name.
        throw new IllegalStateException("Couldn't find the subtype column on table " + _tableMetadata.getEntityName());
    }

  /**
   * Returns all encrypted columns on this table
   *
   * @return all physical columns on this table that are encrypted
   */
  public List<SourceColumn> getAllEncryptedColumns() {
    List<SourceColumn> allEncryptedColumns = new ArrayList<SourceColumn>();
    // Result keeps the order of the physical columns; an empty list means no encrypted columns.
    for (SourceColumn physicalColumn : _physicalColumns) {
      if (physicalColumn.isEncrypted()) {
        allEncryptedColumns.add(physicalColumn);
      }
    }
    return allEncryptedColumns;
  }


  @Override
  protected void createShadowTable() {
    // Shadow tables for the test harness are created and dropped through the same lazily built
    // upgrade support.
    getUpgradeSupport().create(getTestHarnessShadowName());
  }

  @Override
  protected void dropShadowTable() {
    getUpgradeSupport().drop(getTestHarnessShadowName());
  }

}
