/*
 * Models one root-level database table built from its TableMetadata. The constructor collects the
 * regular physical columns and the non-eff-dated array nodes, creates one contained subtable per
 * entity subtype, takes the well-known columns and the starting simple and compound index
 * collections from a bootstrap helper, and adds a staging table when the entity type is loadable.
 * Once every table exists, buildWithFullGraphSpecificToSubclass resolves each array node to a
 * virtual array table through the shared table map. determineColumnBasedIndexesForTable then adds
 * generated foreign-key, revisioned and archive indexes through generateIndex, drops simple
 * indexes made redundant by a compound index's leading column, and caches the result. The simple
 * index map, the compound key set and the compound list are state shared by generateIndex and the
 * index passes, so generated indexes must be added before the final array is cached.
 */
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.entity.Keyable;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.metadata.schema.dm2.ArrayNode;
import com.elnovio.commons.metadata.schema.dm2.ForceIndexNode;
import com.elnovio.commons.metadata.schema.dm2.ForeignKeyNode;
import com.elnovio.commons.metadata.schema.dm2.IndexColNode;
import com.elnovio.commons.metadata.schema.dm2.IndexColNodeBuilder;
import com.elnovio.commons.metadata.schema.dm2.IndexNode;
import com.elnovio.commons.metadata.schema.dm2.IndexNodeBuilder;
import com.elnovio.pl.domain.extract.Extractable;
import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Tablespace;
import com.elnovio.pl.system.database.checker.ConsistencyCheckList;
import com.elnovio.pl.system.database.datamodel.bootstrap.DBTableBootstrapSupport;
import com.elnovio.pl.system.database.datamodel.consistencychecker.DBTableConsistencyCheckerSupport;
import com.elnovio.pl.system.database.datamodel.pagesize.DatabaseColumn;
import com.elnovio.pl.system.database.datamodel.upgrade.AbstractDBTableUpgradeSupport;
import com.elnovio.pl.system.database.datamodel.upgrade.DBTableUpgradeSupport;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.IndexColumnKey;
import com.elnovio.pl.system.database.metadata.LinkColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.metadata.predicate.RegularColumnPredicate;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.Subtype;
import com.elnovio.util.Assert;

import gw.api.database.DatabaseRow;
import gw.entity.IEntityType;
import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

/*
 * Represents a DB table
 */
public class DBTable
    extends AbstractDBTable implements Upgradeable
{

    // Columns for the maintained objectmodel fields
    private DBTypeListTable _subTypeListTable;
    /**
     * Set only when the entity type has subtypes and stays null otherwise; it is found by matching
     * the subtype dynamic property's column name.
     */
    private SourceColumn _subTypeColumn;
    private SourceColumn _createUserColumn;
    private SourceColumn _updateUserColumn;
    private SourceColumn _createTimeColumn;
    private SourceColumn _updateTimeColumn;
    private SourceColumn _retiredColumn;
    private SourceColumn _publicIDColumn;
    private SourceColumn _idColumn;
    private SourceColumn _loadCommandColumn;
    private SourceColumn _revIndepIdColumn;    // revision-independentID
    /**
     * Taken from DBTableBootstrapSupport in the constructor, like the other well-known column
     * fields above it.
     */
    private SourceColumn[] _containerRIIdColumns;

    /**
     * Parallel to _containedSubTables, so entry i of each describes the same subtype; both are
     * empty arrays, not null, when the type has no subtypes.
     */
    private IEntityType[] _subTypeDatas;
    private DBContainedSubTable[] _containedSubTables;

    // Finding simple index columns is quick with a map. But ordering must be preserved, so use list for compound cols
    private Map<IndexColumnKey, IndexNode> _simpleIndexMap = new HashMap<IndexColumnKey, IndexNode>();
    /**
     * Holds the leading-column key of each compound index. Pass 2 of
     * determineColumnBasedIndexesForTable uses it to drop redundant simple indexes. The empty
     * initial collections here and above are replaced in the constructor by the bootstrap helper's
     * collections.
     */
    private Set<IndexColumnKey> _compoundIndexSet = new HashSet<IndexColumnKey>();
    private List<IndexNode> _compoundIndexList = new ArrayList<IndexNode>();

    // Dependent tables (managed separately)
    private ArrayList<ArrayNode> _allArrayColumnsList = new ArrayList<ArrayNode>();
    /**
     * Null until buildWithFullGraphSpecificToSubclass runs, so getSynchStateTable must not be
     * called before that.
     */
    private DBArrayTable[] _arrayTables;

    /**
     * Created lazily on the first getUpgradeSupport call and reused afterwards.
     */
    private AbstractDBTableUpgradeSupport _upgradeSupport;

    /**
     * Cache for determineColumnBasedIndexesForTable; once set, later calls return it without
     * rerunning the passes.
     */
    private IndexNode[] _finalIndexes;

    private TableMetadata _tableMetadata;

    /**
     * Non-null only for loadable entity types, which is why every use checks it for null.
     */
    private DBStagingTable _dbStagingTable;

    // ===========================
    // Core methods: Constructor, DM parse building, full graph building, upgrade support
    // ===========================

    /**
     * Root-level constructor (don't call this for subtables)
     */
    public DBTable(TableMetadata tableMetadata)
    {
        // Admin tables are placed in the admin tablespace; all other tables go to the operational
        // one.
        super(tableMetadata.getTableName(), tableMetadata.isAdminTable() ? Tablespace.ADMIN.getName() : Tablespace.OP.getName(), tableMetadata.isTempTable());
        _tableMetadata = tableMetadata;
        _adminTable = _tableMetadata.isAdminTable();

        // Only ever sets the inherited flag to true; a false metadata value leaves the value the
        // superclass set.
        if (_tableMetadata.hasConsistentChildren()) {
            _hasConsistentChildren = true;
        }

        List<SourceColumn> allColumnsList = new ArrayList<SourceColumn>();
        IEntityType entityType = tableMetadata.getType();
        List<IEntityType> subtypes = entityType.getAllSubtypes();
        // Fills allColumnsList with the regular columns and, as a side effect, collects array
        // nodes into _allArrayColumnsList.
        addColumnsToList(allColumnsList);

        if (subtypes.isEmpty()) {
            _subTypeDatas = new IEntityType[0];
            _containedSubTables = new DBContainedSubTable[0];
        } else {
            // With subtypes present, the subtype column must be among the supertype columns, or
            // findSubtypeColumn throws IllegalStateException.
            _subTypeListTable = getDataModel().getTypeListTableForSubType(entityType);
            SourceColumn[] superTypeColumns = allColumnsList.toArray(new SourceColumn[allColumnsList.size()]);
            _subTypeColumn = findSubtypeColumn(superTypeColumns);

            //create one _contained_ table for each subtype.
            subtypes = entityType.getAllSubtypes();
            _subTypeDatas = subtypes.toArray(new IEntityType[subtypes.size()]);
            _containedSubTables = new DBContainedSubTable[_subTypeDatas.length];
            // Every subtable receives the same supertype column array, and index i matches
            // _subTypeDatas[i].
            for (int i = 0; i < _subTypeDatas.length; i++) {
                IEntityType subTypeData = _subTypeDatas[i];
                DBContainedSubTable subTable = new DBContainedSubTable(this, subTypeData, superTypeColumns);
                _containedSubTables[i] = subTable;
            }
        }

        //optimize
        _allArrayColumnsList.trimToSize();

        // _physicalColumns must be set before the bootstrap helper is built, because the helper
        // receives it together with the primary key and the table name.
        _physicalColumns = allColumnsList.toArray(new SourceColumn[allColumnsList.size()]);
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

        // Replaces the field initializers with the collections built by the helper; generateIndex
        // and the index passes later change these same collections.
        _simpleIndexMap = bootstrapSupport.getSimpleIndexMap();
        _compoundIndexSet = bootstrapSupport.getCompoundIndexSet();
        _compoundIndexList = bootstrapSupport.getCompoundIndexList();

        // Only loadable types get a staging table.
        if (_tableMetadata.getType().isLoadable()) {
            boolean generateInternallyIfAbsent = _tableMetadata.isGenerateInternallyIfAbsent();
            // When IDs are generated internally if absent, the primary key must be referenced by
            // exactly one foreign key, and both its table and its column must be loadable; each
            // broken rule is reported through Assert.check with a message.
            if (generateInternallyIfAbsent) {
                if (_primaryKey == null) {
                    Assert.check("_primaryKey expected to be non-null for " + _name);
                }
                if (_primaryKey.getReferencingFKs().length != 1) {
                    Assert.check(
                            "Primary key for table "
                            + _name +
                            " expected to have exactly 1 referencing foreign keys, not " + _primaryKey.getReferencingFKs().length
                                );
                }
                // The single referencing foreign key is the one at index 0.
                AbstractDBTable fkTable = _primaryKey.getReferencingFKs()[0].getTable();
                if (!fkTable.getDBTable().isLoadable()) {
                    Assert.check("Referencing table + " + fkTable.getName() + " expected to be loadable");
                }
                SourceColumn fkColumn = _primaryKey.getReferencingFKs()[0].getReferencingColumn();
                if (!fkColumn.isLoadable()) {
                    Assert.check("Referencing column + " + fkColumn.getName() + " expected to be loadable");
                }
            }

            _dbStagingTable = new DBStagingTable(this, generateInternallyIfAbsent);
        }
    }

    /**
     * Determine if this is a temporary table.
     */
    @Override
    public boolean isTempTable()
    {
        return _tableMetadata.isTempTable();
    }

    public boolean isInstrumentationTable()
    {
        return _tableMetadata.isInstrumentationTable();
    }

    public IEntityType[] getSubTypeDatas()
    {
        return _subTypeDatas;
    }

    public DBTypeListTable getSubTypeListTable()
    {
        return _subTypeListTable;
    }

    public IEntityType getType()
    {
        return _tableMetadata.getType();
    }

    public TableMetadata getTableMetadata()
    {
        return _tableMetadata;
    }

    public boolean isLoadable()
    {
        return ((IEntityTypeInternal) getType()).isLoadable();
    }

    /**
     * Full-graph build-out support
     */
    @Override
    void buildWithFullGraphSpecificToSubclass(Map allTableMap)
    {
        // Runs once every table is in allTableMap. For each collected array node it looks up the
        // table of the target root entity by its lowercased table name, then finds that table's
        // foreign key whose referencing column matches the array's link column, ignoring case.
        // Example: a link column named OwnerID matches a referencing column named ownerid. If no
        // key matches, a RuntimeException is thrown.
        _arrayTables = new DBArrayTable[_allArrayColumnsList.size()];
        for (int index = 0; index < _allArrayColumnsList.size(); index++) {
            ArrayNode ad = _allArrayColumnsList.get(index);
            DBTable arrayTable = (DBTable) allTableMap.get(SchemaConstants.getConstants().getTableNameFromNameInDMFiles(ad.getTargetEntity().getRootEntity()).toLowerCase());
            SourceColumn owner = null;
            ForeignKeyNode fkd = ad.getLink();
            DBForeignKey[] fks = arrayTable.getAllForeignKeys();
            for (DBForeignKey fk : fks) {
                if (fk.getReferencingColumn().getName().equalsIgnoreCase(fkd.getColumnName())) {
                    owner = fk.getReferencingColumn();
                    break;
                }
            }
            if (owner == null) {
                throw new RuntimeException("SourceColumn not found for " + arrayTable.getName() + "." + fkd.getColumnName());
            }
            // Entry index of _arrayTables corresponds to entry index of _allArrayColumnsList.
            _arrayTables[index] = new DBVirtualArrayTable(this, owner, arrayTable, ad);
        }
    }

    @Override
    public String getCreateTableSql()
    {
        // Delegates to the lazily created upgrade support, so the first call also creates it.
        String sql = getUpgradeSupport().getCreateTableSql(_name);
        return sql;
    }

    // ===========================
    // Upgrade methods: indexes
    // ===========================

    @Override
    void buildIndexRepresentation()
    {
        // The staging table's indexes are built together with this table's indexes.
        super.buildIndexRepresentation();
        if (_dbStagingTable != null) {
            _dbStagingTable.buildIndexRepresentation();
        }
    }

    /**
     * Bundle changes in determining columns-based indexes
     * that will be created on the table
     */
    @Override
    public IndexNode[] determineColumnBasedIndexesForTable()
    {
        // If index list has already been cached no work to do.
        if (_finalIndexes != null) {
            return _finalIndexes;
        }

        // Pass 1:  Check for missing associations
        for (DBForeignKey fk : _foreignKeys) {
            SourceColumn fkColumn = fk.getReferencingColumn();
            // First check if fk relies on database to enforce. If it does and flag is set then
            // create an index
            if (fkColumn.isConstraintBackedForeignKey()) {
                // Only foreign keys backed by a database constraint and flagged to create a
                // backing index get an fki index.
                if (fkColumn.isCreateBackingIndex()) {
                    List<SourceColumn> columns = new ArrayList<SourceColumn>();
                    columns.add(fkColumn);

                    // When a retired column exists it becomes the second index column.
                    if (_retiredColumn != null) {
                        //add retired column after the link column (link column stays leftmost)
                        columns.add(_retiredColumn);
                    }

                    // Uniqueness comes from the link column's metadata on the column's owning
                    // entity type, which is looked up by the column's name.
                    IEntityType ownerEntityType = fkColumn.getSingleOwnerEntityType();
                    TableMetadata tableMetadata = TableMetadata.getTableMetadata(ownerEntityType);
                    LinkColumnMetadata dbLinkColumn = (LinkColumnMetadata) tableMetadata.getColumnByName(fkColumn.getName());
                    boolean unique = dbLinkColumn.shouldCreateUniqueIndex();
                    // A non-unique link index is made unique by appending the primary key column.
                    // Example: columns [fk, retired] become [fk, retired, ID] with unique set to
                    // true.
                    if (!unique && _primaryKey != null && dbLinkColumn.isIncludeIdInIndex()) {
                        columns.add((SourceColumn) _primaryKey.getKeyColumn().getDbColumn());
                        unique = true;
                    }

                    // For queries based on the foreign key, create an index led by the foreign key column.
                    generateIndex("fki", columns.toArray(new SourceColumn[columns.size()]), unique, false, "Generated backing index for foreign key " + fkColumn.getName());
                }
            }
        }

        // For an eff-dated type with a BranchID column, each foreign key to an eff-dated entity
        // gets a unique index on (BranchID, link column, ID). Keys to non-eff-dated entities give
        // only two columns and are skipped by the size check.
        if (getType().isEffDated()) {
            SourceColumn branchColumn = _physicalColumnsByName.get("BranchID");
            if (branchColumn != null) {
                SourceColumn idColumn = _physicalColumnsByName.get("ID");
                for (DBForeignKey foreignKey : _foreignKeys) {
                    List<SourceColumn> _effDatedIndexColumns = new ArrayList<SourceColumn>();
                    _effDatedIndexColumns.add(branchColumn);
                    SourceColumn possibleColumn = foreignKey.getReferencingColumn();
                    if (possibleColumn.getForeignEntity().isEffDated()) {
                        _effDatedIndexColumns.add(possibleColumn);
                    }
                    _effDatedIndexColumns.add(idColumn);
                    if (_effDatedIndexColumns.size() == 3) {
                        generateIndex("bfki", _effDatedIndexColumns.toArray(new SourceColumn[_effDatedIndexColumns.size()]), true, false, "Generated covering index for each revisioned foreign key lookup.");
                    }
                }
            }
        }

        // Must run before pass 2, so that the archive index is also subject to the redundancy
        // check and is included in the final list.
        addIndexOnArchivePartitionIfNecessary();

        // Pass 2 for determining non-unique index list.
        // Loop through all the simple indexes defined on the table to see if redundant (ie leading column of a compound index).
        // If redundant, only keep if unique, clustered (where the database supports clustered indexes) or forced.

        boolean supportsClusteredIndexes = DatabaseDependencies.getDatabase().getDBCatalogSupport().supportsClusteredIndexes();

        // Removal goes through the iterator so the map can be changed while its values are walked.
        Iterator<IndexNode> simpleIterator = _simpleIndexMap.values().iterator();
        while (simpleIterator.hasNext()) {
            IndexNode simpleIndex = simpleIterator.next();
            // Unique indexes are always kept, and so are clustered indexes where the database
            // supports clustering.
            if (!simpleIndex.isUnique() && !(supportsClusteredIndexes && simpleIndex.isClustered())) {
                // Can't remove force Indexes.
                ForceIndexNode forceIndex = simpleIndex.getForceIndex();
                // A forced index is kept only when the catalog support's forceIndex returns true
                // for it.
                if (forceIndex != null && getDatabase().getDBCatalogSupport().forceIndex(forceIndex)) {
                    continue;
                }

                List<IndexColNode> indexcols = simpleIndex.getColumns();
                // Only single-column indexes are compared against the compound index keys.
                if (indexcols.size() > 1) {
                    continue;
                }
                final IndexColNode indexColumn = indexcols.get(0);
                // Example: a non-unique simple index on AccountID is dropped when a compound index
                // leads with AccountID, because the key set holds leading columns.
                if (_compoundIndexSet.contains(new IndexColumnKey(indexColumn))) {
                    simpleIterator.remove();
                }
            }
        }

        // Pass 3 for final state
        List<IndexNode> finalList = new ArrayList<IndexNode>();
        // Simple indexes come first, then the compound indexes in insertion order.
        finalList.addAll(_simpleIndexMap.values());
        finalList.addAll(_compoundIndexList);

        for (IndexNode index : finalList) {
            List<IndexColNode> indexcols = index.getColumns();
            SourceColumn[] dbColumns = new SourceColumn[indexcols.size()];
            for (int colCtr = 0; colCtr < indexcols.size(); colCtr++) {
                IndexColNode col = indexcols.get(colCtr);
                // Columns are resolved by index column name before the database support verifies
                // that they can be indexed.
                dbColumns[colCtr] = _physicalColumnsByName.get(col.getName());
            }
            DatabaseDependencies.getDatabase().getDBSupport().verifyAllColumnsAreIndexable(_name, index, dbColumns);
        }

        // Caches the array, so generateIndex calls made after this point no longer affect the
        // result.
        _finalIndexes = finalList.toArray(new IndexNode[finalList.size()]);
        return _finalIndexes;
    }

    /**
     * If archiving is enabled, Extractable entities must
     * have the ArchivePartition column populated in the row. To populate this
     * column efficiently, add an index on this tag column.
     */
    private void addIndexOnArchivePartitionIfNecessary()
    {
        // Applies only when archiving is enabled and the entity type can be assigned to
        // entity.Extractable.
        if (PLDependencies.getArchiveOverlord().isArchivingEnabled()) {
            boolean isSqlServer = DatabaseDependencies.getDatabase().getDBType().isSQLServer();
            String indexDescription = "Index for archiving work to tag the row for archive";
            IEntityTypeInternal entityType = (IEntityTypeInternal) getType();
            boolean extractable = TypeSystem.getByFullName("entity.Extractable").isAssignableFrom(entityType);
            if (extractable) {
                boolean keyable = entityType.isKeyable();
                SourceColumn idColumn = null;
                SourceColumn archivePartitionColumn = null;
                // Scans the physical columns for the ArchivePartition column and, for keyable
                // types only, the ID column, comparing names without regard to case.
                for (SourceColumn sourceColumn : getPhysicalColumns()) {
                    if (sourceColumn.getName().equalsIgnoreCase(Extractable.ARCHIVEPARTITION_DYNPROP.getColumnName())) {
                        archivePartitionColumn = sourceColumn;
                    } else if (keyable && sourceColumn.getName().equalsIgnoreCase(Keyable.ID_DYNPROP.getColumnName())) {
                        idColumn = sourceColumn;
                    }
                }
                // On SQL Server a keyable type must have an ID column, or an IllegalStateException
                // is thrown.
                if (keyable && isSqlServer && idColumn == null) {
                    throw new IllegalStateException("Could not find ID column for " + entityType.getRelativeName());
                }

                // On SQL Server the index is unique over (ArchivePartition, ID); on other
                // databases it is non-unique over ArchivePartition alone.
                if (isSqlServer) {
                    generateIndex("archivepartition", new SourceColumn[]{
                            archivePartitionColumn,
                            idColumn
                    }, true, false, indexDescription);
                } else {
                    generateIndex("archivepartition", new SourceColumn[]{archivePartitionColumn}, false, false, indexDescription);
                }
            }
        }
    }

    @Override
    public DBStagingTable getStagingTable()
    {
        return _dbStagingTable;
    }

    @Override
    public DBArrayTable[] getArrayTables()
    {
        return _arrayTables;
    }

    @Override
    public AbstractDBTableUpgradeSupport getUpgradeSupport()
    {
        if (_upgradeSupport == null) {
            _upgradeSupport = new DBTableUpgradeSupport(this);
        }

        return _upgradeSupport;
    }

    /**
     * Methods for supporting "consistency checker" subpackage
     */
    @Override
    public DBTable getDBTable()
    {
        return this;
    }

    @Override
    public boolean isTemporaryTable()
    {
        return _tableMetadata.isTempTable();
    }

    @Override
    public ConsistencyCheckList getConsistencyChecks(Map<String, AbstractDBTable> allTableMap)
    {

        // Each call builds a new support object from scratch.
        DBTableConsistencyCheckerSupport ccSupport = getConsistencyCheckerSupport();
        ConsistencyCheckList consistencyCheckList = ccSupport.buildConsistencyChecks(allTableMap);
        return consistencyCheckList;
    }

    /**
     * A consistency checker support accessor.
     *
     * @return A new DBTableConsistencyCheckerSupport object; not the same object as the one used by getConsistencyChecks.
     */
    public DBTableConsistencyCheckerSupport getConsistencyCheckerSupport()
    {
        // TODO maybe have it be a member variable?
        DBTableConsistencyCheckerSupport ccSupport = new DBTableConsistencyCheckerSupport(this);
        return ccSupport;
    }

    // ===========================
    // Upgrade methods for supporting maintenance of database table contents.
    // ===========================

    /**
     * Delete all data in the source tables
     */
    @Override
    void deleteContentsOfSourceTable()
    {
        // After the superclass clears the source table, the staging table is also emptied with a
        // DELETE statement.
        super.deleteContentsOfSourceTable();
        if (_dbStagingTable != null) {
            String sql = "DELETE FROM " + _dbStagingTable.getName();
            DatabaseDependencies.getDatabase().update(sql);
        }
    }

    /**
     * Return the max value of the ID column, or 0 if there is none.
     */
    public int getMaxKeyValue()
    {
        Assert.check(_primaryKey != null ? null : "Cannot get max key value for table with no key");
        // Reads MAX(ID) in a single query; an empty table yields null, which is returned as 0.
        String sql = "SELECT MAX(ID) FROM " + _name;
        Integer max = DatabaseDependencies.getDatabase().selectInteger(sql);
        return (max != null) ? max : 0;
    }

    public DBArrayTable getSynchStateTable()
    {
        // Returns the first array table whose name equals the target table of an array node that
        // tracks synch state, comparing case-sensitively, or null when none matches. _arrayTables
        // must already be built.
        for (ArrayNode ad : _allArrayColumnsList) {
            if (ad.isTracksSynchState()) {
                final String arrayTableName = ad.getTargetEntity().getTableName();

                for (DBArrayTable arrayTable : _arrayTables) {
                    if (arrayTable.getArrayTable().getName().equals(arrayTableName)) {
                        return arrayTable;
                    }
                }
            }
        }
        return null;
    }

    // ===========================
    // Internal utility methods
    // ===========================

    @Override
    protected boolean addRevisionDependentFK()
    {
        return true;
    }

    /**
     * Adds a generated index unless an existing index already covers the request, merging
     * uniqueness and clustering when it upgrades one. Returns the new IndexNode, or null when an
     * existing index suffices. Single-column requests check the simple map first; every request
     * then checks compound indexes whose leading columns match.
     */
    private IndexNode generateIndex(String prefix, SourceColumn[] columns, boolean unique, boolean clustered, final String description)
    {
        boolean supportsClusteredIndexes = DatabaseDependencies.getDatabase().getDBCatalogSupport().supportsClusteredIndexes();

        // Check Key map and list to ensure no duplication. Note key columns are assumed unique by definition.
        if (columns.length == 1) {
            // The key is built with position 1 and ascending order, the same form used when
            // entries are put into the map.
            IndexNode existingIndex = _simpleIndexMap.get(new IndexColumnKey(columns[0].getName(), 1, true));
            if (existingIndex != null) {
                // If the existing index already matches the requested uniqueness and clustering, or the DB does not
                // support clustered indexes and the request adds no uniqueness, there is no need to create a new index.
                if ((existingIndex.isUnique() == unique && existingIndex.isClustered() == clustered)
                    || (!supportsClusteredIndexes && (existingIndex.isUnique() || !unique))) {
                    return null;
                } else {
                    //  Need to create a new index with "upgraded" functionality; unique changes from
                    // false to true or cluster first=false to clustered first=true (or both). Remove the simple
                    // index entry and allow creation pass
                    if (existingIndex.isUnique() != unique && !unique) {
                        // Example: existing index unique and non-clustered, request non-unique and
                        // clustered, database supports clustering. Unique is kept true, the old
                        // map entry is removed, and a new unique clustered index replaces it.
                        unique = existingIndex.isUnique();
                    }
                    if (existingIndex.isClustered() != clustered && !clustered) {
                        clustered = existingIndex.isClustered();
                    }
                    _simpleIndexMap.remove(new IndexColumnKey(columns[0].getName(), 1, true));
                }
            }
        }

        // todoconcern this is real expensive for many columns. Could create a different hash map strategy.
        Iterator<IndexNode> compoundIterator = _compoundIndexList.iterator();
        while (compoundIterator.hasNext()) {
            IndexNode existingIndex = compoundIterator.next();
            List<IndexColNode> existingCols = existingIndex.getColumns();
            // Only compound indexes at least as long as the request are compared, over the
            // request's length and without regard to case.
            if (existingCols.size() >= columns.length) {
                int numCols = Math.min(columns.length, existingCols.size());
                boolean match = true;
                for (int colCtr = 0; colCtr < numCols; colCtr++) {
                    IndexColNode column = existingCols.get(colCtr);
                    if (!columns[colCtr].getName().equalsIgnoreCase(column.getName())) {
                        match = false;
                        break;
                    }
                }
                if (match) {
                    // A matching index suffices unless the request adds uniqueness or, where
                    // supported, clustering. Example: a unique request on (BranchID, ID) against a
                    // non-unique (BranchID, ID, X) matches as a prefix but adds uniqueness; the
                    // lengths differ, so the existing index stays and a new one is created.
                    if (!(existingIndex.isUnique() != unique && unique) && !(existingIndex.isClustered() != clustered && clustered && supportsClusteredIndexes)) {
                        return null;
                    }
                    //  Need to create a new index with "upgraded" functionality; unique changes from
                    // false to true or cluster first=false to clustered first=true (or both). Remove the compound
                    // index entry and allow creation pass. If the requested columns are only a prefix of the
                    // existing index then the existing one stays in the list.
                    if (existingCols.size() == columns.length) {
                        if (!unique) {
                            unique = existingIndex.isUnique();
                        }
                        if (!clustered) {
                            clustered = existingIndex.isClustered();
                        }
                        compoundIterator.remove();
                    }
                }
            }
        }

        // Did not find existing so go ahead and create the new index
        String indexName = getGeneratedIndexName(prefix);
        IndexNodeBuilder indexBuilder = new IndexNodeBuilder().withName(indexName).withUnique(unique).withClustered(clustered).withDesc(description);
        for (int ctr = 0; ctr < columns.length; ctr++) {
            SourceColumn column = columns[ctr];
            String columnName = column.getName().toLowerCase();
            indexBuilder.withIndexCol(new IndexColNodeBuilder().withName(columnName).withKeyPosition(ctr + 1).withSortAscending(true));
        }

        IndexNode backingIndex = indexBuilder.create();

        // A single-column result goes into the simple map, where pass 2 may later remove it; a
        // multi-column result is appended to the compound list.
        if (columns.length == 1) {
            _simpleIndexMap.put(new IndexColumnKey(columns[0].getName(), 1, true), backingIndex);
        } else {
            // Track the leading column of the compound index so redundant simple indexes can be dropped.
            _compoundIndexSet.add(new IndexColumnKey(columns[0].getName(), 1, true));
            _compoundIndexList.add(backingIndex);
        }
        return backingIndex;
    }

    private void addColumnsToList(List<SourceColumn> columnList)
    {
        // The metadata columns are copied before filtering, so the filter removes entries only
        // from the copy.
        List<DBColumnMetadata> columns = new ArrayList<DBColumnMetadata>(_tableMetadata.getColumns());
        CollectionUtils.filter(columns, new RegularColumnPredicate());
        addColumnsToList(columns, columnList);

        for (ArrayNode arrNode : _tableMetadata.getFlattenedArrays()) {
            // Non-array nodes and eff-dated arrays are left out of _allArrayColumnsList.
            if (arrNode.isArray() && !arrNode.isEffDated()) {
                _allArrayColumnsList.add(arrNode);
            }
        }
    }

    public SourceColumn getRevIndepIdColumn()
    {
        return _revIndepIdColumn;
    }

    public SourceColumn[] getContainerRIIdColumns()
    {
        return _containerRIIdColumns;
    }

    public SourceColumn getSubTypeColumn()
    {
        return _subTypeColumn;
    }

    public SourceColumn getCreateUserColumn()
    {
        return _createUserColumn;
    }

    public SourceColumn getUpdateUserColumn()
    {
        return _updateUserColumn;
    }

    public SourceColumn getCreateTimeColumn()
    {
        return _createTimeColumn;
    }

    public SourceColumn getUpdateTimeColumn()
    {
        return _updateTimeColumn;
    }

    public SourceColumn getRetiredColumn()
    {
        return _retiredColumn;
    }

    public SourceColumn getPublicIDColumn()
    {
        return _publicIDColumn;
    }

    public SourceColumn getIdColumn()
    {
        return _idColumn;
    }

    public SourceColumn getLoadCommandColumn()
    {
        return _loadCommandColumn;
    }

    public DBContainedSubTable[] getContainedSubTables()
    {
        return _containedSubTables;
    }

    public String getStagingTableName()
    {
        // The staging name is derived from the metadata table name by the schema constants.
        String s = SchemaConstants.getConstants().transformTableToStagingTable(_tableMetadata.getTableName());
        return s;
    }

    //<editor-fold desc="DATABASE RECORD BUILDER SUPPORT METHODS">
    @Override
    public DatabaseRow[] getDatabaseRows()
    {
        // Starts from the superclass rows; a table without subtypes returns them unchanged.
        DatabaseRow[] databaseRows = super.getDatabaseRows();

        if (_containedSubTables.length == 0) {
            return databaseRows;
        }
        DatabaseColumn[] databaseColumns = new DatabaseColumn[_physicalColumns.length];

        List<DatabaseRow> drList = new ArrayList<DatabaseRow>();
        drList.addAll(Arrays.asList(databaseRows));

        for (int ctr = 0; ctr < _physicalColumns.length; ctr++) {
            SourceColumn sourceColumn = _physicalColumns[ctr];
            databaseColumns[ctr] = new DatabaseColumn(sourceColumn.getName(), sourceColumn.isNullableInDatabase(), sourceColumn.getDataType(), true);
        }

        // One row per subtype, marking which columns that subtype could populate
        for (DBContainedSubTable subTable : _containedSubTables) {
            databaseColumns = new DatabaseColumn[_physicalColumns.length];

            Set applicableColumnNameSet = subTable.getApplicableSourceColumnNameSet();

            for (int colCtr = 0; colCtr < databaseColumns.length; colCtr++) {
                SourceColumn sourceColumn = _physicalColumns[colCtr];
                // A column is marked as possibly populated only when its name is in the subtype's
                // applicable set. Example: physical columns ID, Subtype and Extra with an
                // applicable set {ID, Subtype} mark Extra as false for that subtype.
                boolean couldBePopulated = applicableColumnNameSet.contains(sourceColumn.getName());
                databaseColumns[colCtr] = new DatabaseColumn(sourceColumn.getName(), sourceColumn.isNullableInDatabase(), sourceColumn.getDataType(), couldBePopulated);
            }

            DatabaseRow databaseRow = new DatabaseRow(_name, subTable.getSubTypeName(), databaseColumns);
            DBCatalogSupport dbCatalogSupport = DatabaseDependencies.getDatabase().getDBCatalogSupport();
            // The row size is computed only when the catalog support reports that it can do so.
            if (dbCatalogSupport.supportsCalculateDatabaseRowSize()) {
                dbCatalogSupport.calculateDatabaseRowSize(databaseRow);
            }
            drList.add(databaseRow);
        }
        databaseRows = drList.toArray(new DatabaseRow[drList.size()]);
        return databaseRows;
    }
    //</editor-fold>

    public void clearManagedTables()
    {
        // The staging table, when present, is cleared before the table itself.
        if (_dbStagingTable != null) {
            _dbStagingTable.clearTable();
        }
        super.clearTable();
    }

    private SourceColumn findSubtypeColumn(SourceColumn[] columns)
    {
        for (SourceColumn column : columns) {
            // Matches the subtype dynamic property's column name without regard to case; the first
            // match wins.
            if (Subtype.SUBTYPE_DYNPROP.getColumnName().equalsIgnoreCase(column.getName())) {
                return column;
            }
        }
        throw new IllegalStateException("Couldn't find the subtype column on table " + _tableMetadata.getEntityName());
    }

    public List<SourceColumn> getAllEncryptedColumns()
    {
        // Returns a new list of the physical columns flagged as encrypted, in physical column
        // order; the list is empty when none are.
        List<SourceColumn> allEncryptedColumns = new ArrayList<SourceColumn>();
        for (SourceColumn physicalColumn : _physicalColumns) {
            if (physicalColumn.isEncrypted()) {
                allEncryptedColumns.add(physicalColumn);
            }
        }
        return allEncryptedColumns;
    }
}
