/*
 * Builds and holds the in-memory description of the database schema: entity tables, their staging
 * tables, typelist tables, sequences and stored procedures, all looked up by name, by entity type
 * or by safe-ordering index. initialize() must run first. It fills the arrays and maps that nearly
 * every other method reads. It then resolves cross-table references through the name map, builds
 * the full graph inside a bootstrap transaction, and assigns unique ids. Later calls use that
 * model to pair model indexes with on-disk indexes, collect consistency checks, shift timestamp
 * columns by a number of days in batched transactions, clear load-history tables and bring the
 * max-key table up to date.
 */
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.commons.util.StaticInt;
import com.elnovio.pl.domain.datagen.tl.DataGenActionType;
import com.elnovio.pl.domain.datagen.tl.DataGenStatusType;
import com.elnovio.pl.domain.geodata.zone.Zone;
import com.elnovio.pl.domain.geodata.zone.ZoneLink;
import com.elnovio.pl.system.batchprocessing.ProcessHistory;
import com.elnovio.pl.system.bundle.ChangedBeans;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.DBValidationCheck;
import com.elnovio.pl.system.database.DataGenInfo;
import com.elnovio.pl.system.database.DataGenInfoDetail;
import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDataDist;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.MaxKey;
import com.elnovio.pl.system.database.Tablespace;
import com.elnovio.pl.system.database.checker.HandCodedNoMatchConsistencyCheck;
import com.elnovio.pl.system.database.datamodel.datadistribution.DataDistRunParms;
import com.elnovio.pl.system.database.datamodel.datadistribution.DataDistributionSupport;
import com.elnovio.pl.system.database.datamodel.loader.DataModelLoaderSupport;
import com.elnovio.pl.system.database.i18n.DBLinguisticSearchUpgrader;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.registry.TableRegistry;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.Version;
import com.elnovio.pl.system.staging.LoadCallback;
import com.elnovio.pl.system.staging.LoadCallbackResult;
import com.elnovio.pl.system.staging.LoadCommand;
import com.elnovio.pl.system.staging.LoadEncryptChunk;
import com.elnovio.pl.system.staging.LoadEncryptTable;
import com.elnovio.pl.system.staging.LoadInsertSelect;
import com.elnovio.pl.system.staging.LoadIntegrityCheck;
import com.elnovio.pl.system.staging.LoadOperation;
import com.elnovio.pl.system.staging.LoadParameter;
import com.elnovio.pl.system.staging.LoadRowCount;
import com.elnovio.pl.system.staging.LoadStep;
import com.elnovio.pl.system.staging.UpdateDBStatisticsCommand;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;
import com.elnovio.pl.system.transaction.BootstrapTransaction;
import com.elnovio.pl.system.typelist.tl.ConsistencyCheckType;
import com.elnovio.util.Assert;
import com.elnovio.util.GWRunnable;

import gw.api.database.BooleanExpression;
import gw.api.database.ConsistencyCheck;
import gw.api.database.DatabaseRow;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.database.Restriction;
import gw.api.webservice.systemTools.DBConsistencyCheckResult;
import gw.datatype.JdbcType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.util.CaseInsensitiveHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class StandardDataModel implements DataModel {

  /**
   * Entity tables in the order of getSafelyOrderedPersistentTables(). A table's position here is
   * the index stored in _safeEITHM and used by buildSafelyOrderedSparseSubListsOfBeans.
   */
  private DBTable[] _dbTables;
  /**
   * Keyed by the exact table name, so lookups through getDBTableByName are case-sensitive, unlike
   * _abstractDBTablesByName.
   */
  private Map<String, DBTable> _dbTablesByName = new HashMap<String, DBTable>();
  private Map<IEntityType, DBTable> _dbTablesByEIT = new HashMap<IEntityType, DBTable>();
  private AbstractDBTable[] _abstractDBTables;
  private List<DBStagingTable> _stagingTablesList = new ArrayList<DBStagingTable>();
  private Map<String, DBStagingTable> _stagingTablesByName = new HashMap<String, DBStagingTable>();
  /**
   * Maps each table's root entity type to its position in _dbTables. It is filled by
   * buildDBTableMaps and read by getOrderingSafeTypeIndex.
   */
  private HashMap<IEntityType, Integer> _safeEITHM = new HashMap<IEntityType, Integer>();
  /**
   * Holds both entity and typelist tables. Keys are lowercased on insert and the map is
   * case-insensitive, so a lookup in any case finds the table. Table objects resolve foreign keys
   * and their full graph against this map.
   */
  private Map<String, AbstractDBTable> _abstractDBTablesByName = new CaseInsensitiveHashMap();
  private DBTypeListTable[] _typeListTables;
  /**
   * Keyed by the typelist name in lower case. Lookups must lowercase the relative name the same
   * way.
   */
  protected Map<String, DBTypeListTable> _typeListTablesByTypeListName;
  private DBSequence[] _sequences;
  private Map<String, DBStoredProcedure> _dbStoredProcedureSchemas;
  private DataModelUpgradeSupport _dmUpgradeSupport;
  private DataModelLoaderSupport _dmLoaderSupport;
  private DataModelUnloaderSupport _dmUnloaderSupport;
  private DataDistributionSupport _dmDataDistributionSupport;
  /**
   * Set once every table's index names have been copied from the database. It makes the bulk sync
   * run only once, until clearIndexNamesSynched resets it.
   */
  private boolean _indexNamesSynched;

  public void initialize() {
    // Typelist tables are added to the shared list before entity tables, so they come first in
    // _abstractDBTables and in getAbstractDBTables().
    buildSequenceObjects();
    buildStoredProcedureObjects();
    List<AbstractDBTable> abstractDBTableList = new ArrayList<AbstractDBTable>();
    buildTypeListObjects(abstractDBTableList);
    buildDBTableObjects(abstractDBTableList);
    _abstractDBTables = abstractDBTableList.toArray(new AbstractDBTable[abstractDBTableList.size()]);
    // Foreign keys are resolved only after both builders have registered every table in
    // _abstractDBTablesByName, so a reference to a table listed later can still be found.
    for (AbstractDBTable _abstractDBTable : _abstractDBTables) {
      _abstractDBTable.buildFKReferences(_abstractDBTablesByName);
    }
    buildTablesWithFullGraph(abstractDBTableList);
    // Unique ids are assigned here, after the full graph is built and before the safe-ordering map
    // is filled.
    initTableAndEncryptedColumnRegistries();
    // Must follow buildDBTableObjects: the index stored for each root type is the table's position
    // in _dbTables.
    buildDBTableMaps();
    _dmUpgradeSupport = new DataModelUpgradeSupport();
    _dmLoaderSupport = new DataModelLoaderSupport();
    _dmUnloaderSupport = new DataModelUnloaderSupport();
  }

  public void initTableAndEncryptedColumnRegistries() {
    TableRegistry tableRegistry = DatabaseDependencies.getTableRegistry();
    tableRegistry.initObjects();
    DatabaseDependencies.getEncryptedColumnRegistry().initObjects();
    assignUniqueTableIds();
  }

  /**
   * Collects the names of both entity and typelist tables and sorts them with String's natural,
   * case-sensitive order. Uppercase names therefore sort before lowercase ones.
   */
  public String[] getSortedTableNames() {
    String[] tableNames = new String[_abstractDBTables.length];
    for (int ctr = 0; ctr < _abstractDBTables.length; ctr++) {
      tableNames[ctr] = _abstractDBTables[ctr].getName();
    }
    Arrays.sort(tableNames);
    return tableNames;
  }

  /**
   * Ids are generated in a fixed order: each entity table, then its staging table when the table
   * is loadable, then all typelist tables. The loop relies on a loadable table always having a
   * staging table.
   */
  private void assignUniqueTableIds() {
    // generate ids for regular tables and staging tables together
    for (DBTable dbTable : _dbTables) {
      dbTable.initUniqueId();
      if (dbTable.isLoadable()) {
        DBStagingTable stagingTable = dbTable.getStagingTable();
        stagingTable.initUniqueId();
      }
    }
    // generate ids for typelist tables
    for (DBTypeListTable typeListTable : _typeListTables) {
      typeListTable.initUniqueId();
    }
  }

  /**
   * Creates one DBTable per persistent table and registers it under its name, its entity type and
   * its lowercased name. Any staging table it exposes goes into the staging list and map, so
   * _stagingTablesList follows the same safe order as _dbTables.
   */
  private void buildDBTableObjects(List<AbstractDBTable> abstractDBTableList) {
    List<DBTable> dbTableList = new ArrayList<DBTable>();
    Collection<TableMetadata> tables = DatabaseDependencies.getTableMetadataFactory().getSafelyOrderedPersistentTables();

    for (TableMetadata tm : tables) {
      DBTable dbTable = new DBTable(tm);
      dbTableList.add(dbTable);
      _dbTablesByName.put(dbTable.getName(), dbTable);
      _dbTablesByEIT.put(dbTable.getType(), dbTable);

      DBStagingTable stagingTable = dbTable.getStagingTable();
      if (stagingTable != null) {
        _stagingTablesList.add(stagingTable);
        _stagingTablesByName.put(stagingTable.getName(), stagingTable);
      }
      abstractDBTableList.add(dbTable);
      _abstractDBTablesByName.put(dbTable.getName().toLowerCase(), dbTable);
    }
    _dbTables = dbTableList.toArray(new DBTable[dbTableList.size()]);
  }

  private void buildTypeListObjects(List<AbstractDBTable> abstractDBTableList) {
    _typeListTablesByTypeListName = new HashMap<String, DBTypeListTable>();
    Set<String> listNames = MetadataLoader.getInstance().getTypelistNames();
    // The array is sized from the name set and filled in the set's iteration order. The index
    // counter therefore ends at exactly listNames.size().
    _typeListTables = new DBTypeListTable[listNames.size()];
    int index = 0;
    for (String typeListName : listNames) {
      ITypeList typeList = MetadataDependencies.getTypelistTypeFactory().getTypeListIntrinsicType(typeListName);
      String tableName = SchemaConstants.getConstants().getTypeListTableName(typeList);
      DBTypeListTable dbTLT = new DBTypeListTable(tableName, Tablespace.TYPELIST.getName(), typeList);
      _typeListTables[index] = dbTLT;
      _typeListTablesByTypeListName.put(typeListName.toLowerCase(), dbTLT);
      abstractDBTableList.add(dbTLT);
      _abstractDBTablesByName.put(dbTLT.getName().toLowerCase(), dbTLT);
      index++;
    }
  }

  /**
   * Several tables can share a sequence name. The HashSet keeps one DBSequence per distinct name,
   * and the array takes the set's iteration order, not table order.
   */
  private void buildSequenceObjects() {
    HashSet<String> sequenceNames = new HashSet<String>();
    for (TableMetadata table : DatabaseDependencies.getTableMetadataFactory().getPersistentTables()) {
      if (table.hasSequenceColumn()) {
        sequenceNames.add(table.getSequenceColumn().getSequenceName());
      }
    }
    _sequences = new DBSequence[sequenceNames.size()];
    int index = 0;
    for (String sequenceName : sequenceNames) {
      _sequences[index++] = new DBSequence(sequenceName);
    }
  }

  private void buildStoredProcedureObjects() {

    // Construct Linguistics-specific stored procedure objects
    DBLinguisticSearchUpgrader dbLinguisticSearchUpgrader = new DBLinguisticSearchUpgrader();
    // The linguistic search procedures go in first. When a database-specific procedure has the
    // same name in any case, its later put replaces the linguistic one in the case-insensitive
    // map.
    List<DBStoredProcedure> searchDBStoredProcedureObjects = dbLinguisticSearchUpgrader.getLinguisticSearchDBStoredProcedureObjects();

    // Construct Database-specific stored procedure objects
    searchDBStoredProcedureObjects.addAll(getDatabase().getDBCatalogSupport().getStoredProcedureSchemaObjects());

    // Construct map of stored procedures using case insensitive hash map
    _dbStoredProcedureSchemas = new CaseInsensitiveHashMap();
    for (DBStoredProcedure searchDBStoredProcedureObject : searchDBStoredProcedureObjects) {
      _dbStoredProcedureSchemas.put(searchDBStoredProcedureObject.getName(),
          searchDBStoredProcedureObject);
    }
  }

  public DataModelUpgradeSupport getDataModelUpgradeSupport() {
    return _dmUpgradeSupport;
  }

  public DataModelLoaderSupport getDataModelLoaderSupport() {
    return _dmLoaderSupport;
  }

  public DataModelUnloaderSupport getDataModelUnloaderSupport() {
    return _dmUnloaderSupport;
  }

  /**
   * Created lazily on first use and then reused. The instance keeps a reference back to this data
   * model.
   */
  public DataDistributionSupport getDataDistributionSupport() {
    if (_dmDataDistributionSupport == null) {
      _dmDataDistributionSupport = new DataDistributionSupport(this);
    }
    return _dmDataDistributionSupport;
  }

  /**
   * Pairs each data-model index with at most one on-disk index, greedily in data-model order. A
   * database index qualifies only if its uniqueness matches and, where the catalog supports
   * clustered indexes, its clustering matches too. It must also have the same column count and the
   * same column names (compared ignoring case) with the same ascending flags, in the same
   * positions. Example: model unique (A asc, B asc) against database non-unique (a,b) then unique
   * (a,b): the first is skipped on uniqueness and the second matches.
   */
  public List<IndexPair> buildIndexPairs(TableSchema tableSchema,
                                         DBColumnBasedIndex[] columnBasedIndexes) {
    List<ColumnBasedIndexSchema> dbIndexes = new ArrayList<ColumnBasedIndexSchema>();
    // A null schema, such as a table absent from the database, leaves nothing to match. Every
    // model index then comes back paired with null.
    if (tableSchema != null) {
      dbIndexes.addAll(Arrays.asList(tableSchema.getColumnBasedIndexes()));
    }
    List<DBColumnBasedIndex> dataModelIndexes = Arrays.asList(columnBasedIndexes);
    List<IndexPair> indexPairs = new ArrayList<IndexPair>();
    for (DBColumnBasedIndex dataModelIndex : dataModelIndexes) {
      Iterator<ColumnBasedIndexSchema> dbIterator = dbIndexes.iterator();
      DBKeyColumn[] dataModelColumns = dataModelIndex.getKeyColumns();
      boolean indexMatch = false;
      while (dbIterator.hasNext() && !indexMatch) {
        ColumnBasedIndexSchema dbIndex = (ColumnBasedIndexSchema) dbIterator.next();
        if ((dataModelIndex.isUnique() != dbIndex.isUnique()) ||
            (DatabaseDependencies.getDatabase().getDBCatalogSupport().supportsClusteredIndexes() && (dataModelIndex.isClustered() != dbIndex.isClustered()))) {
          continue;
        }
        KeyColumnSchema[] dbColumns = dbIndex.getKeyColumns();
        if (dataModelColumns.length != dbColumns.length) {
          continue;
        }
        boolean keysMatch = true;
        for (int ctr = 0; ctr < dataModelColumns.length; ctr++) {
          if (!dataModelColumns[ctr].getName().equalsIgnoreCase(dbColumns[ctr].getName())) {
            keysMatch = false;
            break;
          }
          if (dataModelColumns[ctr].isAscending() != dbColumns[ctr].isAscending()) {
            keysMatch = false;
            break;
          }
        }
        if (!keysMatch) {
          continue;
        }
        IndexPair pair = new IndexPair(dbIndex, dataModelIndex);
        indexPairs.add(pair);
        // Removing the matched database index stops a second model index with identical columns
        // from pairing with it too.
        dbIterator.remove();
        indexMatch = true;
        break;
      }
      if (!indexMatch) {
        IndexPair pair = new IndexPair(null, dataModelIndex);
        indexPairs.add(pair);
      }
    }

    // Database indexes left after all matching have no model counterpart and are returned as
    // (dbIndex, null) pairs.
    for (ColumnBasedIndexSchema dbIndex : dbIndexes) {
      indexPairs.add(new IndexPair(dbIndex, null));
    }
    return indexPairs;
  }

  /**
   * When no schema is passed, a fresh one is read from the catalog for the application table
   * prefixes. Each entity table is synced, then its staging table, then every typelist table. The
   * flag is set only after all of them finish, so an exception part-way lets a later call start
   * over.
   */
  public void synchIndexNamesInDataModelToOnDiskNames(DatabaseSchema dbSchema, boolean throwExceptionOnMissingIndex) {
    if (_indexNamesSynched) {
      return;//already done
    }

    if (dbSchema == null) {
      dbSchema = getDatabase().getDBCatalogSupport().buildDatabaseSchema(SchemaConstants.getConstants().getApplicationTablePrefixes());
    }
    for (DBTable dbTable : _dbTables) {
      synchIndexNamesInDataModelToOnDiskNames(dbSchema, dbTable, throwExceptionOnMissingIndex);
      DBStagingTable stagingTable = dbTable.getStagingTable();
      if (stagingTable != null) {
        synchIndexNamesInDataModelToOnDiskNames(dbSchema, stagingTable, throwExceptionOnMissingIndex);
      }
    }
    for (DBTypeListTable typeListTable : _typeListTables) {
      synchIndexNamesInDataModelToOnDiskNames(dbSchema, typeListTable, throwExceptionOnMissingIndex);
    }
    _indexNamesSynched = true;

  }

  /**
   * Copies database names and ids onto the model so later DDL refers to the real on-disk objects.
   * tableSchema must be non-null, because its object ID is read first.
   */
  public void synchIndexNamesInDataModelToOnDiskNames(TableSchema tableSchema,
                                                      AbstractTable abstractTable,
                                                      boolean throwExceptionOnMissingIndex) {
    abstractTable.setObjectID(tableSchema.getObjectID());
    List<IndexPair> indexPairs = buildIndexPairs(tableSchema, abstractTable.getColumnBasedIndexes());
    for (IndexPair indexPair : indexPairs) {
      DBColumnBasedIndex dataModelIndex = indexPair.getDataModelIndex();
      ColumnBasedIndexSchema dbIndex = indexPair.getDbIndex();

      // An index found only in the database is logged and left alone. No model object exists to
      // update.
      if (dataModelIndex == null) {
        PLLoggerCategory.SERVER_DATABASE.warn("Did not find match in data model for index "
            + abstractTable.getName() + "." + dbIndex.getName()
            + dbIndex.getKeyColumnDisplayString());
        continue;
      }
      if (dbIndex == null) {
        StringBuilder tableSchemaSB = new StringBuilder();
        // Index counts from both sides are added to the exception message to help explain the
        // mismatch.
        tableSchemaSB.append("TableSchema for ").append(abstractTable.getName()).append(" has ").append(tableSchema.getColumnBasedIndexes().length).append(" indexes, AbstractTable has ").append(abstractTable.getColumnBasedIndexes().length).append(".");
        if (throwExceptionOnMissingIndex) {
          throw new DBException("Did not find match in database for index " + abstractTable.getName() + "."
              + dataModelIndex.getName() + dataModelIndex.getKeyColumnDisplayString() + ".  " + tableSchemaSB.toString());
        } else {
          PLLoggerCategory.SERVER_DATABASE.warn("Did not find match in database for index " + abstractTable.getName() + "."
              + dataModelIndex.getName() + dataModelIndex.getKeyColumnDisplayString());
          // In lenient mode the model index is flagged as missing instead of failing the whole
          // sync.
          dataModelIndex.setMissingOnSynch();
        }
      } else {//match found

        // A renameable model index takes the database name, which can differ from the generated
        // one. A non-renameable index must already match, ignoring case.
        if (dataModelIndex.isRenameable()) {
          dataModelIndex.setName(dbIndex.getName());
        } else {
          if (!dbIndex.getName().equalsIgnoreCase(dataModelIndex.getName())) {
            throw new DBException("Index is not renameable in the data model, but "
                + "the name of the index in the data model, "
                + abstractTable.getName() + "." + dataModelIndex.getName() + dataModelIndex.getKeyColumnDisplayString()
                + ", does not match the name in the database, "
                + abstractTable.getName() + "." + dbIndex.getName() + dbIndex.getKeyColumnDisplayString());
          }
        }
        dataModelIndex.setIndid(dbIndex.getIndid());
      }
    }
    PrimaryKeyConstraintSchema primaryKeyConstraintSchema =
        tableSchema.getPrimaryKeyConstraintSchema();
    // A table with no primary key constraint in the database keeps its model primary key
    // unchanged.
    if (primaryKeyConstraintSchema == null) {
      return;
    }
    DBPrimaryKey primaryKey = abstractTable.getPrimaryKey();
    primaryKey.setIndexName(primaryKeyConstraintSchema.getIndexName());
    primaryKey.setClustered(primaryKeyConstraintSchema.isClustered());
    primaryKey.setIndid(primaryKeyConstraintSchema.getIndid());
  }

  /**
   * Looks up the table's schema by name and delegates. A table the catalog lacks gives a null
   * schema here.
   */
  private void synchIndexNamesInDataModelToOnDiskNames(DatabaseSchema dbSchema, AbstractTable abstractTable,
                                                       boolean throwExceptionOnMissingIndex) {
    TableSchema tableSchema = dbSchema.getTable(abstractTable.getName());
    synchIndexNamesInDataModelToOnDiskNames(tableSchema, abstractTable, throwExceptionOnMissingIndex);
  }

  public boolean indexNamesSynched() {
    return _indexNamesSynched;
  }

  public void clearIndexNamesSynched() {
    _indexNamesSynched = false;
  }

  /**
   * Every table builds its full graph inside one bootstrap transaction. Any transaction failure is
   * rethrown as a DBException, which stops initialize().
   */
  private void buildTablesWithFullGraph(final List<AbstractDBTable> tableList) {

    try {
      GWRunnable operation = new GWRunnable() {
        public void run() throws Exception {
          for (AbstractDBTable abstractDBTable : tableList) {
            abstractDBTable.buildWithFullGraph(_abstractDBTablesByName);
          }
        }
      };
      ServerDependencies.getTransactionManager().execute(new BootstrapTransaction(operation));
    } catch (TransactionException e) {
      throw new DBException("Unable to build data model with full graph", e);
    }
  }

  private void buildDBTableMaps() {
    for (int ctr = 0; ctr < _dbTables.length; ctr++) {
      DBTable dbTable = _dbTables[ctr];
      TableMetadata tableMetadata = dbTable.getTableMetadata();
      // Keyed by root type, so every subtype of an entity shares its root's table index.
      _safeEITHM.put(tableMetadata.getType().getRootType(), StaticInt.get(ctr));
    }
  }

  public DBConsistencyCheckResult[] checkDatabaseConsistency(boolean returnAllResults) {
    return checkDatabaseConsistency(returnAllResults, null, null, null);
  }

  /**
   * The thread count comes from the database config parameter "checker.threads", which defaults to
   * 1.
   */
  public DBConsistencyCheckResult[] checkDatabaseConsistency(boolean returnAllResults, AbstractDBTable[] tablesToCheck, Set<ConsistencyCheckType> ccTypesToCheck, String runDescription) {
    return checkDatabaseConsistency(returnAllResults, tablesToCheck, ccTypesToCheck, runDescription, getNumDBCheckerThreads());
  }

  public DBConsistencyCheckResult[] checkDatabaseConsistency(boolean returnAllResults,
                                                             AbstractDBTable[] tablesToCheck,
                                                             Set<ConsistencyCheckType> ccTypesToCheck, String runDescription, int numThreads) {
    // A new checker context is created on each call, so no run state carries over between calls.
    ConsistencyCheckerContext ccc = new ConsistencyCheckerContext(this);
    return ccc.checkDatabaseConsistency(returnAllResults, tablesToCheck, ccTypesToCheck, runDescription, numThreads);
  }

  public List<ConsistencyCheck> getConsistencyChecks() {
    return getConsistencyChecks(null, null);
  }

  /**
   * Collects checks from every non-temporary entity table and every typelist table. It then
   * optionally narrows them by table name, matched exactly, and by check type. A null argument
   * means no filter on that dimension. An empty set means nothing passes. Example: tablesToCheck =
   * [t1] with types = {X} keeps only t1's checks of type X and leaves out the schema checks.
   */
  public List<ConsistencyCheck> getConsistencyChecks(AbstractDBTable[] tablesToCheck, Set<ConsistencyCheckType> ccTypesToCheck) {
    List<ConsistencyCheck> checks = new ArrayList<ConsistencyCheck>();
    for (DBTable dbTable : _dbTables) {
      if (!dbTable.isTemporaryTable()) {
        dbTable.getConsistencyChecks(_abstractDBTablesByName).getConsistencyChecks(checks);
      }
    }
    for (DBTypeListTable dbTypeListTable : _typeListTables) {
      dbTypeListTable.getConsistencyChecks(_abstractDBTablesByName).getConsistencyChecks(checks);
    }
    if (tablesToCheck != null) {
      TreeSet<String> tableNamesToCheck = new TreeSet<String>();
      for (AbstractDBTable abstractDBTable : tablesToCheck) {
        tableNamesToCheck.add(abstractDBTable.getName());
      }
      List<ConsistencyCheck> filteredChecks = new ArrayList<ConsistencyCheck>();
      for (ConsistencyCheck check : checks) {
        if (tableNamesToCheck.contains(check.getAssociatedTable().getName())) {
          filteredChecks.add(check);
        }
      }
      checks = filteredChecks;
    } else {
      // schema checks are only added when all tables are checked
      checks.addAll(getSchemaConsistencyChecks());
    }

    if (ccTypesToCheck == null) {
      return checks;
    }

    List<ConsistencyCheck> selectedChecks = new ArrayList<ConsistencyCheck>();
    for (ConsistencyCheck cc : checks) {
      if (ccTypesToCheck.contains(cc.getConsistencyCheckType())) {
        selectedChecks.add(cc);
      }
    }
    return selectedChecks;
  }

  /**
   * Turns each catalog validation SQL into a hand-coded check with no associated table. A null set
   * from the catalog yields an empty result.
   */
  private Set<ConsistencyCheck> getSchemaConsistencyChecks() {
    HashSet<ConsistencyCheck> checks = new HashSet<ConsistencyCheck>();
    Set<DBValidationCheck> dbValidationChecks = getDatabase().getDBCatalogSupport().getSchemaValidationSQL();
    if (dbValidationChecks != null) {
      for (DBValidationCheck dbValidatationCheck : dbValidationChecks) {
        checks.add(new HandCodedNoMatchConsistencyCheck(dbValidatationCheck.getValidatationSQL(),
            dbValidatationCheck.getValidationDescription(),
            null,
            null,
            dbValidatationCheck.isCountStarQuery(),
            null));
      }
    }
    return checks;
  }

  public int getNumDBCheckerThreads() {
    return getDatabase().getIntegerParameterValueFromDBConfig("checker.threads", 1);
  }

  /**
   * Sorts the caller's list in place with the safe-ordering comparator. It then buckets the beans
   * by their type's safe index. The array has one slot per entity table; slots for types with no
   * beans stay null, and each bucket keeps the sorted order.
   */
  public List[] buildSafelyOrderedSparseSubListsOfBeans(List beanList) {
    List[] lists = new List[_dbTables.length];
    Collections.sort(beanList, DatabaseDependencies.getSafeOrderingTypeComparator().getSafeOrderingBeanComparator());
    for (Object obj : beanList) {
      int tableIndex = getOrderingSafeTypeIndex(((KeyableBean) obj).getEntityIntrinsicType());
      if (lists[tableIndex] == null) {
        lists[tableIndex] = new ArrayList();
      }
      lists[tableIndex].add(obj);
    }
    return lists;
  }

  public DBSequence[] getDBSequences() {
    return _sequences;
  }

  public Map<String, DBStoredProcedure> getDBStoredProcedures() {
    return _dbStoredProcedureSchemas;
  }

  public DBTable[] getDBTables() {
    return _dbTables;
  }

  public AbstractDBTable[] getAbstractDBTables() {
    return _abstractDBTables;
  }

  public DBTypeListTable[] getDBTypeListTables() {
    return _typeListTables;
  }

  public DBTypeListTable getDBTypeListTable(ITypeList typelist) {
    return _typeListTablesByTypeListName.get(typelist.getRelativeName().toLowerCase());
  }

  /**
   * Subtypes resolve through their root type, because one table holds a whole entity hierarchy.
   */
  public DBTable getDBTable(IEntityType type) {
    return _dbTablesByEIT.get(type.getRootType());
  }

  /**
   * Returns null when the table has no staging table. A type with no table at all makes this throw
   * NullPointerException.
   */
  public DBStagingTable getDBStagingTable(IEntityType eit) {
    return (getDBTable(eit)).getStagingTable();
  }

  public DBTable getDBTableByName(String tableName) {
    return _dbTablesByName.get(tableName);
  }

  /**
   * Shifts every TIMESTAMP column in every entity table by the given number of days, using the
   * same batching rules as advanceDatesCore. Tables are processed in safe order, and each table or
   * batch commits in its own transaction.
   */
  public void advanceAllDates(final int days, final int maxRowsInTransaction) {
    final List<String> updatedTableNames = new ArrayList<String>();
    final List<String> skippedTableNames = new ArrayList<String>();

    for (DBTable dbTable : _dbTables) {

      // we don't need to advance dates in datagen report table
      if (dbTable.getType().equals(DataGenInfo.TYPE.get())) {
        skippedTableNames.add(dbTable.getName());
        continue;
      }

      final String tableName = dbTable.getName();
      // Only columns whose persistent JDBC type is TIMESTAMP are shifted. A table with none is
      // skipped rather than sent an empty SET clause.
      final List<SourceColumn> timestampColumns = collectTimestampColumns(dbTable);

      if (timestampColumns.size() == 0) { // table without timestamp column
        skippedTableNames.add(tableName);
        continue;
      }

      advanceDatesCore(days, maxRowsInTransaction, updatedTableNames, dbTable, timestampColumns);
    }

    logAdvanceAllDatesAction(updatedTableNames);
    PLLoggerCategory.SERVER_DATABASE.info(" tables skipped : " + skippedTableNames.toString());
    PLLoggerCategory.SERVER_DATABASE.info(" tables updated : " + updatedTableNames.toString());
  }

  private void advanceDatesCore(final int days, final int maxRowsInTransaction, final List<String> updatedTableNames, DBTable dbTable, final List<SourceColumn> timestampColumns) {
    // there are three cases
    // 1. When there's no idColumn, always update the whole table in one transaction
    // 2. When idColumn exists, but maxRowsInTransaction == -1, still update the whole table in one transaction
    // 3. When idColumn exists and maxRowsInTransaction != -1, update in batches
    // 3.1 When the table size is smaller than maxRowsInTransaction, just update the whole table in one case
    // 3.2 otherwise, update it batch by batch

    boolean singleUpdate = (dbTable.getIdColumn() == null) || (maxRowsInTransaction == -1);

    // Example: maxRowsInTransaction = 1000 and 2500 rows goes to batches, while 800 rows is one
    // update. A row count exactly equal to the limit also goes to batches.
    if (!singleUpdate) {
      singleUpdate = dbTable.getRowCount() < maxRowsInTransaction;
    }

    if (singleUpdate) {
      final String sql = buildUpdateSQL(dbTable, timestampColumns, days);
      PLLoggerCategory.SERVER_DATABASE.info(" working on table " + dbTable.getName() + "\n sql -->" + sql);

      executeInTx(new ActiveUserTransaction() {
        @Override
        public void run() {
          getDatabase().update(sql);
        }
      });
    } else {
      // Batches walk id ranges from 1 up to the highest key, not actual rows. With max key 2600
      // and size 1000 they cover 1–1000, 1001–2000 and 2001–3000, which is three transactions. A
      // failure part-way leaves the earlier batches committed.
      int maxKey = dbTable.getMaxKeyValue();
      for (int startKey = 1; startKey <= maxKey; startKey += maxRowsInTransaction) {
        final String sql = buildUpdateSQL(dbTable, timestampColumns, days, startKey, maxRowsInTransaction);
        PLLoggerCategory.SERVER_DATABASE.info(" working on table " + dbTable.getName() + "\n sql -->" + sql);
        executeInTx(new ActiveUserTransaction() {
          @Override
          public void run() {
            getDatabase().update(sql);
          }
        });
      }
    }

    // The table is recorded as updated only after all its batches succeed. A record listing every
    // table updated so far is then built in its own transaction.
    updatedTableNames.add(dbTable.getName());
    executeInTx(new ActiveUserTransaction() {
      @Override
      public void run() {
        logAdvanceAllDatesAction(updatedTableNames);
      }
    });
  }

  /**
   * Properties are grouped by owning type, so each table gets one update covering all of its
   * requested columns. Owner types are grouped under their root type, which owns the table.
   */
  public void advanceSpecifiedDates(IEntityPropertyInfo[] dates, final int days, final int maxRowsInTransaction) {
    final List<String> updatedTableNames = new ArrayList<String>();
    Map<IEntityType, Set<IEntityPropertyInfo>> episByEIT = new HashMap<IEntityType, Set<IEntityPropertyInfo>>();
    for (IEntityPropertyInfo epi : dates) {
      IEntityType eit = epi.getOwnersType().getRootType();
      Set<IEntityPropertyInfo> epiSet = episByEIT.get(eit);
      if (epiSet == null) {
        epiSet = new HashSet<IEntityPropertyInfo>();
        episByEIT.put(eit, epiSet);
      }
      epiSet.add(epi);
    }

    for (IEntityType eit : episByEIT.keySet()) {
      DBTable dbTable = _dbTablesByEIT.get(eit);
      List<SourceColumn> timestampColumns = new ArrayList<SourceColumn>();
      Set<IEntityPropertyInfo> epis = episByEIT.get(eit);
      for (IEntityPropertyInfo epi : epis) {
        SourceColumn sourceColumn = dbTable.getPhysicalColumn(DBColumnMetadata.getColumn(epi).getColumnName());
        timestampColumns.add(sourceColumn);
      }
      advanceDatesCore(days, maxRowsInTransaction, updatedTableNames, dbTable, timestampColumns);
    }

    executeInTx(new ActiveUserTransaction() {
      @Override
      public void run() {
        logAdvanceAllDatesAction(updatedTableNames);
      }
    });
  }

  private List<SourceColumn> collectTimestampColumns(DBTable dbTable) {
    List<SourceColumn> timestampColumns = new ArrayList<SourceColumn>();
    SourceColumn[] sourceColumns = dbTable.getPhysicalColumns();
    for (SourceColumn sourceColumn : sourceColumns) {
      if (sourceColumn.getDataType().asPersistentDataType().getJdbcType() == JdbcType.TIMESTAMP) {
        timestampColumns.add(sourceColumn);
      }
    }
    return timestampColumns;
  }

  /**
   * Builds a data-gen record of type advance-date with status succeed and the current system time.
   * It adds one detail per updated table at indent 1, with display order counting from 1 in list
   * order.
   */
  private void logAdvanceAllDatesAction(List<String> updatedTables) {
    EntityBundle bundle = new EntityBundleImpl();
    DataGenInfo dgi = DataGenInfo.TYPE.newInstance(bundle);
    dgi.setAction(DataGenActionType.TC_ADVANCEDATE.get());
    dgi.setBuildVersion(Version.getAppVersion());
    dgi.setDescription(" tables updated : ");
    dgi.setPerformDate(PLDependencies.getSystemClock().getDateTime());
    dgi.setStatus(DataGenStatusType.TC_SUCCEED.get());

    for (int ctr = 0; ctr < updatedTables.size(); ctr++) {
      String updatedTable = updatedTables.get(ctr);
      DataGenInfoDetail dgid = DataGenInfoDetail.TYPE.newInstance(bundle);
      dgid.setDataGenInfo(dgi);
      dgid.setNumIndents(StaticInt.get(1));
      dgid.setDescription(updatedTable);
      dgid.setDisplayOrder(StaticInt.get(ctr + 1));
      dgi.addToDetails(dgid);
    }
  }

  /**
   * Example: columns A and B give "UPDATE t SET  A = e1,  B = e2". Each expression comes from the
   * database-specific add-days SQL for that column.
   */
  private String buildUpdateSQL(DBTable dbTable, List<SourceColumn> timestampColumns, long days) {
    StringBuilder sb = new StringBuilder("UPDATE " + dbTable.getName() + " SET ");
    DBSupport dbs = DatabaseDependencies.getDatabase().getDBSupport();

    for (int i = 0; i < timestampColumns.size(); i++) {
      if (i != 0) sb.append(", ");

      SourceColumn sc = timestampColumns.get(i);
      sb.append(" ").append(sc.getName()).append(" = ").append(dbs.getAddDaysToColumnSQL(sc.getName(), days));
    }
    return sb.toString();
  }

  /**
   * Restricts the update to an inclusive id range whose last id is startKey + maxRowsInTransaction
   * - 1. For start 1001 and size 1000 that is 1001 to 2000.
   */
  private String buildUpdateSQL(DBTable dbTable, List<SourceColumn> timestampColumns, int days, int startKey, int maxRowsInTransaction) {
    return buildUpdateSQL(dbTable, timestampColumns, days) + " WHERE id BETWEEN " + startKey + " AND " + (startKey + maxRowsInTransaction - 1);
  }

  /**
   * Delegates to the lazily created distribution support, so the first call also creates it.
   */
  public DatabaseDataDist generateDataDistribution(ITypeList[] typeLists, Map customRequests, DataDistRunParms runParms) {
    DataDistributionSupport dataDistributionSupport = getDataDistributionSupport();
    return dataDistributionSupport.genDataDist(typeLists, customRequests, runParms);
  }

  /**
   * Gathers the row-size rows of every entity and typelist table, each followed directly by its
   * staging table's rows when there is one.
   */
  public DatabaseRow[] calculateDatabaseNumColumnsAndRowSizes() {
    List<DatabaseRow> list = new ArrayList<DatabaseRow>();
    for (AbstractDBTable _abstractDBTable : _abstractDBTables) {
      DatabaseRow[] databaseRows = _abstractDBTable.getDatabaseRows();
      list.addAll(Arrays.asList(databaseRows));
      DBStagingTable stagingTable = _abstractDBTable.getStagingTable();
      if (stagingTable != null) {
        databaseRows = stagingTable.getDatabaseRows();
        list.addAll(Arrays.asList(databaseRows));
      }
    }
    return list.toArray(new DatabaseRow[list.size()]);
  }

  public void clearLoadHistoryTables() {
    // clear all the tables from load db in an order that protects referential integrity
    DBTable loadEncryptChunk = getDBTable(LoadEncryptChunk.TYPE.get());
    loadEncryptChunk.clearTable();
    DBTable loadEncryptTable = getDBTable(LoadEncryptTable.TYPE.get());
    loadEncryptTable.clearTable();
    DBTable loadCallbackResultTable = getDBTable(LoadCallbackResult.TYPE.get());
    loadCallbackResultTable.clearTable();
    DBTable loadCallbackTable = getDBTable(LoadCallback.TYPE.get());
    loadCallbackTable.clearTable();
    DBTable loadInsertSelectTable = getDBTable(LoadInsertSelect.TYPE.get());
    loadInsertSelectTable.clearTable();
    DBTable loadIntegrityCheckTable = getDBTable(LoadIntegrityCheck.TYPE.get());
    loadIntegrityCheckTable.clearTable();
    DBTable loadRowCountTable = getDBTable(LoadRowCount.TYPE.get());
    loadRowCountTable.clearTable();
    DBTable loadParameterTable = getDBTable(LoadParameter.TYPE.get());
    loadParameterTable.clearTable();
    DBTable updateDBStatsTable = getDBTable(UpdateDBStatisticsCommand.TYPE.get());
    updateDBStatsTable.clearTable();
    DBTable loadOperationTable = getDBTable(LoadOperation.TYPE.get());
    loadOperationTable.clearTable();
    DBTable loadStepTable = getDBTable(LoadStep.TYPE.get());
    loadStepTable.clearTable();
    DBTable loadHistoryTable = getDBTable(LoadCommand.TYPE.get());
    loadHistoryTable.clearTable();
  }

  /**
   * Matches processes that overlap the window. That is either a process started before startTime
   * that completed after it or has not completed yet, or a process whose start date falls between
   * startTime and endTime. Example: with a window of 10:00–11:00, one started at 9:00 and still
   * running matches, as does one started at 10:30.
   */
  public Query<ProcessHistory> getConcurrentBatchProcessesQuery(final Date startTime,
                                                                final Date endTime) {
    Query<ProcessHistory> query = new Query<ProcessHistory>(ProcessHistory.TYPE.get());
    query.or(new BooleanExpression<ProcessHistory>() {
      public void execute(Restriction<ProcessHistory> outerOrRestriction) {
        outerOrRestriction.and(new BooleanExpression<ProcessHistory>() {
          public void execute(Restriction<ProcessHistory> andRestriction) {
            andRestriction.compare(ProcessHistory.STARTDATE_PROP.get(), Relop.LessThan, startTime);
            andRestriction.or(new BooleanExpression<ProcessHistory>() {
              public void execute(Restriction<ProcessHistory> innerOrRestriction) {
                innerOrRestriction.compare(ProcessHistory.COMPLETEDATE_PROP.get(), Relop.GreaterThan, startTime);
                innerOrRestriction.compare(ProcessHistory.COMPLETEDATE_PROP.get(), Relop.Equals, null);
              }
            });
          }
        });
        outerOrRestriction.between(ProcessHistory.STARTDATE_PROP.get(), startTime, endTime);
      }
    });
    return query;
  }

  public List<DBStagingTable> getDBStagingTables() {
    return _stagingTablesList;
  }

  /**
   * Returns the staging tables of Zone and ZoneLink, in that order. An element is null if that
   * entity is not loadable.
   */
  public List<DBStagingTable> getDBZoneStagingTables() {
    List<DBStagingTable> stagingZoneTablesList = new ArrayList<DBStagingTable>();
    stagingZoneTablesList.add(getDBTable(Zone.TYPE.get()).getStagingTable());
    stagingZoneTablesList.add(getDBTable(ZoneLink.TYPE.get()).getStagingTable());
    return stagingZoneTablesList;
  }

  public Map<String, DBStagingTable> getDBStagingTablesByName() {
    return _stagingTablesByName;
  }

  public Map<String, AbstractDBTable> getAbstractDBTablesByName() {
    return _abstractDBTablesByName;
  }

  /**
   * For each non-temporary table with a primary key, reads the stored max key by table name. If
   * there is none, it inserts the table's current max key value. Otherwise it updates the row to
   * the larger of the stored and actual values, so the stored key never goes down. Example: stored
   * 500 and actual 420 keeps 500.
   */
  public void populateMaxKeyTable() {
    String selectSQLStart = "SELECT " + DBColumnMetadata.getColumn(MaxKey.MAXKEY_PROP.get()).getColumnName()
        + " FROM " + TableMetadata.getTableName(MaxKey.TYPE.get())
        + " WHERE " + DBColumnMetadata.getColumn(MaxKey.ENTITYTABLENAME_PROP.get()).getColumnName() + " = '";

    for (DBTable dbTable : _dbTables) {
      if (!dbTable.isTemporary() && dbTable.getPrimaryKey() != null) {
        String selectSQL = selectSQLStart + dbTable.getName() + "'";

        Integer currentValue = getDatabase().selectInteger(selectSQL);

        int maxValue = dbTable.getMaxKeyValue();
        String insertOrUpdateSQL;
        if (currentValue == null) {  // insert
          insertOrUpdateSQL = new StringBuilder()
              .append("INSERT INTO ").append(TableMetadata.getTableName(MaxKey.TYPE.get()))
              .append(" (").append(DBColumnMetadata.getColumn(MaxKey.ENTITYTABLENAME_PROP.get()).getColumnName())
              .append(",").append(DBColumnMetadata.getColumn(MaxKey.MAXKEY_PROP.get()).getColumnName()).append(")")
              .append(" VALUES ('").append(dbTable.getName()).append("',").append(maxValue).append(")")
              .toString();
        } else {  // update
          maxValue = Math.max(maxValue, currentValue.intValue());
          insertOrUpdateSQL = "UPDATE " + TableMetadata.getTableName(MaxKey.TYPE.get())
              + " SET " + DBColumnMetadata.getColumn(MaxKey.MAXKEY_PROP.get()).getColumnName() + " = " + maxValue
              + " WHERE " + DBColumnMetadata.getColumn(MaxKey.ENTITYTABLENAME_PROP.get()).getColumnName()
              + " = " + getDatabase().getDBSupport().getSQLStringValue(dbTable.getName(), JdbcType.VARCHAR);
        }
        getDatabase().update(insertOrUpdateSQL);
      }
    }
  }

  /**
   * The search lowercases only the argument, so a sequence matches only if its stored name is
   * already lowercase. On a miss it reports through Assert.check and then returns null.
   */
  public DBSequence getSequence(String sequenceName) {
    for (DBSequence _sequence : _sequences) {
      if (_sequence.getName().equals(sequenceName.toLowerCase())) {
        return _sequence;
      }
    }
    Assert.check("Did not find match for sequence named " + sequenceName);
    return null;
  }

  /**
   * Finds the typelist table that holds the subtype codes of the given type, by the lowercased
   * name of its subtype typelist.
   */
  DBTypeListTable getTypeListTableForSubType(IEntityType superType) {
    ITypeList typeList = SubtypeKey.getSubtypeTypeListForType(superType);
    return _typeListTablesByTypeListName.get(typeList.getRelativeName().toLowerCase());
  }

  /**
   * Runs the work in a bootstrap transaction and returns the changed beans. A TransactionException
   * is rethrown as an unchecked RuntimeException with the same message and cause.
   */
  private static ChangedBeans executeInTx(GWRunnable runnable) {
    try {
      return ServerDependencies.getTransactionManager().execute(new BootstrapTransaction(runnable));
    } catch (TransactionException e) {
      throw new RuntimeException(e.getMessage(), e);
    }
  }

  private Database getDatabase() {
    return DatabaseDependencies.getDatabase();
  }

  /**
   * Looks up by root type. A type with no entity table yields a null Integer, and unboxing it
   * throws NullPointerException.
   */
  public int getOrderingSafeTypeIndex(IEntityType type) {
    return _safeEITHM.get(type.getRootType());
  }

}
