/*
 * Builds and holds an in-memory model of the database schema: sequences, stored procedures,
 * typelist tables and entity tables, each linked to the others by name. initialize() must run
 * before any other method, because it fills the arrays and maps that every getter and lookup
 * reads. Tables are then looked up by name, by entity type or by ordering index. Consistency
 * checks are built lazily under a lock and cached in both a list and a multimap until reset.
 * Utility operations (date advancing, maxkey population, index pairing, load-history clearing)
 * walk those same structures and issue SQL through the database accessor.
 */
package com.elnovio.pl.system.database.datamodel;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.SetMultimap;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.bundle.ChangedBeans;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DBLinguisticSearchSupport;
import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DBValidationCheck;
import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.checker.ConsistencyCheckList;
import com.elnovio.pl.system.database.checker.HandCodedNoMatchConsistencyCheck;
import com.elnovio.pl.system.database.datamodel.datadistribution.CustomDataDistributionRequest;
import com.elnovio.pl.system.database.datamodel.datadistribution.DataDistRunParms;
import com.elnovio.pl.system.database.datamodel.datadistribution.DataDistributionSupport;
import com.elnovio.pl.system.database.datamodel.loader.DataModelLoaderSupport;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.query.InsertBuilder;
import com.elnovio.pl.system.database.query.UpdateBuilder;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.Version;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;
import com.elnovio.pl.system.transaction.BootstrapTransaction;

import entity.DataGenInfo;
import entity.DataGenInfoDetail;
import entity.DatabaseDataDist;
import entity.KeyableBean;
import entity.LoadCallback;
import entity.LoadCallbackResult;
import entity.LoadCommand;
import entity.LoadEncryptChunk;
import entity.LoadEncryptTable;
import entity.LoadInsertSelect;
import entity.LoadIntegrityCheck;
import entity.LoadOperation;
import entity.LoadParameter;
import entity.LoadRowCount;
import entity.LoadStep;
import entity.MaxKey;
import entity.UpdateDBStatisticsCommand;
import entity.Zone;
import entity.ZoneLink;

import gw.api.database.ConsistencyCheck;
import gw.api.database.DatabaseRow;
import gw.api.database.Relop;
import gw.api.system.PLConfigParameters;
import gw.api.webservice.systemTools.DBConsistencyCheckResult;
import gw.datatype.GWJdbcType;
import gw.entity.IEdgeLinkPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.lang.parser.CICS;
import gw.pl.persistence.core.Bundle;
import gw.pl.util.Assert;
import gw.pl.util.GWRunnable;
import gw.pl.util.StaticInt;
import gw.util.CiHashMap;
import gw.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.ObjectUtils;

import typekey.ConsistencyCheckType;
import typekey.DataDistributionType;
import typekey.DataGenActionType;
import typekey.DataGenStatusType;

/**
 * Getters hand back the stored arrays, lists and maps themselves, so callers share the same
 * instances that later lookups in this class read.
 */
public class StandardDataModel implements DataModel {
  /**
   * Kept in the order given by getSafelyOrderedPersistentTables; the positions in this array are
   * the ordering indexes stored in _safeEITHM and used to bucket beans.
   */
  private DBTable[] _dbTables;

  /**
   * getDBTableByName passes the caller's string straight to this map with no lowercasing, unlike
   * the typelist lookups.
   */
  private Map<String, DBTable> _dbTablesByName = new CiHashMap<String, DBTable>();

  /**
   * Keyed by each table's own type, while getDBTable looks up with the root type of the caller's
   * type, so a hit needs the table's type to be that root.
   */
  private Map<IEntityType, DBTable> _dbTablesByEIT = new HashMap<IEntityType, DBTable> (); //Can not use CIS for IEntityType key.

  /**
   * Filled by initialize with all typelist tables first and then all entity tables, because the
   * typelist builder runs first on the shared list.
   */
  private AbstractDBTable[] _abstractDBTables;

  /**
   * Holds only the staging tables of entity tables whose getStagingTable returned non-null.
   */
  private List<DBStagingTable> _stagingTablesList = new ArrayList<DBStagingTable>();

  private Map<String, DBStagingTable> _stagingTablesByName = new CiHashMap<String, DBStagingTable>();

  // map of (root) IEntityType to order of index in the dbTables map for that table
  // (if an entity is an Java/IEntity extension, use the root EIT information as the keyN is this map)
  private HashMap<IEntityType, Integer> _safeEITHM = new HashMap<IEntityType, Integer>(); // Can not use CIS for this hashmap.

  /**
   * Keys are always lowercased on insert; this map is passed to the tables when they resolve
   * foreign keys, build their full graph and create consistency checks.
   */
  private Map<String, AbstractDBTable> _abstractDBTablesByName = new CiHashMap<String, AbstractDBTable>();

  private DBTypeListTable[] _typeListTables;

  /**
   * Keys are lowercased typelist names; getDBTypeListTable lowercases before looking up.
   */
  protected Map<String, DBTypeListTable> _typeListTablesByTypeListName;

  /**
   * Keys are lowercased typelist table names; getDBTypeListTableByTableName lowercases before
   * looking up.
   */
  protected Map<String, DBTypeListTable> _typeListTablesByTypeListTableName;

  /**
   * One entry per distinct sequence name found among the persistent tables.
   */
  private DBSequence[] _sequences;

  /**
   * Keyed by procedure name; when two procedures share a name, the one added later replaces the
   * earlier.
   */
  private Map<String, DBStoredProcedure> _dbStoredProcedureSchemas;

  /**
   * Loader and unloader support are created at the end of initialize; data distribution support is
   * created on first request.
   */
  private DataModelLoaderSupport _dmLoaderSupport;
  private DataModelUnloaderSupport _dmUnloaderSupport;
  private DataDistributionSupport _dmDataDistributionSupport;
  /**
   * Null means not yet built. It is volatile so the unlocked first check in
   * getAllConsistencyChecks sees a list only after it has been fully assigned.
   */
  private volatile List<ConsistencyCheck> _consistencyChecks;
  /**
   * Key is (table name through CICS.get, check type). A HashMultimap keeps each distinct key/check
   * pair once, so put returns false for a repeat.
   */
  private final SetMultimap<Pair<CICS,ConsistencyCheckType>,ConsistencyCheck> _consistencyChecksMap = HashMultimap.create();
  /**
   * Held while building the checks and while resetting them, so a reset cannot interleave with a
   * build.
   */
  private final Lock _ccListLock = new ReentrantLock();

  /**
   * The order of steps matters. Typelist tables are registered before entity tables, and
   * foreign-key references are resolved only after every table is in _abstractDBTablesByName, so a
   * reference to a table built later still resolves. The full graph is built after the references
   * exist. buildDBTableMaps needs _dbTables to be filled.
   */
  public void initialize () {
    buildSequenceObjects ();
    buildStoredProcedureObjects ();
    List<AbstractDBTable> abstractDBTableList = new ArrayList<AbstractDBTable>();
    buildTypeListObjects ( abstractDBTableList );
    buildDBTableObjects ( abstractDBTableList );
    // Snapshot of the combined list; the same list is also passed to buildTablesWithFullGraph
    // below.
    _abstractDBTables = abstractDBTableList.toArray ( new AbstractDBTable[abstractDBTableList.size()] );
    for (AbstractDBTable _abstractDBTable : _abstractDBTables) {
      _abstractDBTable.buildFKReferences ( _abstractDBTablesByName );
    }
    buildTablesWithFullGraph ( abstractDBTableList );
    initEncryptedColumnRegistry();
    buildDBTableMaps();
    _dmLoaderSupport = new DataModelLoaderSupport();
    _dmUnloaderSupport = new DataModelUnloaderSupport();
  }

  @Override
  public void initEncryptedColumnRegistry() {
    DatabaseDependencies.getEncryptedColumnRegistry().initObjects();
  }

  @Override
  public String[] getSortedTableNames () {
    String[] tableNames = new String [_abstractDBTables.length];
    for (int ctr = 0; ctr < _abstractDBTables.length; ctr++) {
      tableNames[ctr] = _abstractDBTables[ctr].getName();
    }
    Arrays.sort(tableNames);
    return tableNames;
  }

  /**
   * Registers each entity table in the name, type, staging and abstract-table maps, and keeps the
   * safe order in _dbTables.
   */
  private void buildDBTableObjects ( List<AbstractDBTable> abstractDBTableList ) {
    List<DBTable> dbTableList = new ArrayList<DBTable> ();
    Collection<TableMetadata> tables = DatabaseDependencies.getTableMetadataFactory().getSafelyOrderedPersistentTables();
    for (TableMetadata tm : tables) {
      DBTable dbTable = new DBTable ( tm );
      dbTableList.add ( dbTable );
      _dbTablesByName.put ( dbTable.getName(), dbTable );
      _dbTablesByEIT.put ( dbTable.getType(), dbTable );
      DBStagingTable stagingTable = dbTable.getStagingTable();
      if(stagingTable!=null)
      {
        _stagingTablesList.add(stagingTable);
        _stagingTablesByName.put(stagingTable.getName(), stagingTable);
      }
      abstractDBTableList.add ( dbTable );
      // Lowercased so it matches the keys used for typelist tables and the lookups made by tables
      // during reference resolution.
      _abstractDBTablesByName.put ( dbTable.getName().toLowerCase(), dbTable );
    }
    _dbTables = dbTableList.toArray ( new DBTable[dbTableList.size()] );
  }

  // Builds an array of DBTypeListTable objects, one for each typelist known to the MetadataLoader,
  // and registers them by typelist name and by table name.
  private void buildTypeListObjects ( List<AbstractDBTable> abstractDBTableList ) {
    _typeListTablesByTypeListName = new HashMap<String, DBTypeListTable>();
    _typeListTablesByTypeListTableName = new HashMap<String, DBTypeListTable>();
    Set<String> listNames = MetadataLoader.getInstance().getTypelistNames();
    // Sized to the name set, and index rises once per name, so every slot is filled; the order
    // follows the set's iteration order.
    _typeListTables = new DBTypeListTable [listNames.size()];
    int index = 0;
    for (String typeListName : listNames) {
      // Each typelist name is resolved to its intrinsic type, which supplies the physical table
      // name.
      ITypeList typeList = MetadataDependencies.getTypelistTypeFactory().getTypeListIntrinsicType(typeListName);
      String tableName = SchemaConstants.getConstants().getTypeListTableName(typeList);
      DBTypeListTable dbTLT = new DBTypeListTable ( tableName, typeList );
      _typeListTables[index] = dbTLT;
      _typeListTablesByTypeListName.put ( typeListName.toLowerCase(), dbTLT );
      _typeListTablesByTypeListTableName.put ( tableName.toLowerCase(), dbTLT );
      abstractDBTableList.add ( dbTLT );
      _abstractDBTablesByName.put ( dbTLT.getName().toLowerCase(), dbTLT );
      index++;
    }
  }

  /**
   * Tables that share a sequence name contribute one DBSequence, because the names pass through a
   * HashSet; the order of _sequences follows that set's iteration.
   */
  private void buildSequenceObjects() {

    HashSet<String> sequenceNames = new HashSet<String>();
    for (TableMetadata table : DatabaseDependencies.getTableMetadataFactory().getPersistentTables() ) {
      if ( table.hasSequenceColumn() ) {
        sequenceNames.add(table.getSequenceColumn().getSequenceName());
      }
    }

    _sequences = new DBSequence[sequenceNames.size()];
    int index = 0;
    for (String sequenceName : sequenceNames) {
      _sequences[index++] = new DBSequence ( sequenceName );
    }

  }

  /**
   * Builds the procedure map from the linguistic-search procedures plus the catalog's procedures.
   */
  private void buildStoredProcedureObjects() {
    // get default search stored procedure schema objects for db
    final DBLinguisticSearchSupport dbLinguisticSearchSupport = DatabaseDependencies.getCollationNameMapping().getDBLinguisticSearchSupport();
    final List<DBStoredProcedure> searchDBStoredProcedureObjects = dbLinguisticSearchSupport.getLinguisticSearchDBStoredProcedureObjects();

    // add any additional db specific stored procedure schema objects
    searchDBStoredProcedureObjects.addAll( getDatabase().getDBCatalogSupport().getStoredProcedureSchemaObjects() );

    _dbStoredProcedureSchemas = new CiHashMap<String, DBStoredProcedure>();
    for (final DBStoredProcedure searchDBStoredProcedureObject : searchDBStoredProcedureObjects) {
      _dbStoredProcedureSchemas.put(searchDBStoredProcedureObject.getName(), searchDBStoredProcedureObject);
    }
  }

  @Override
  public DataModelLoaderSupport getDataModelLoaderSupport() {
    return _dmLoaderSupport;
  }

  @Override
  public DataModelUnloaderSupport getDataModelUnloaderSupport() {
    return _dmUnloaderSupport;
  }

  @Override
  public DataDistributionSupport getDataDistributionSupport() {
    if ( _dmDataDistributionSupport == null ) {
      _dmDataDistributionSupport = new DataDistributionSupport(this);
    }
    return _dmDataDistributionSupport;
  }

  @Override
  public List<IndexPair> buildIndexPairs( TableSchema tableSchema, DBColumnBasedIndex[] columnBasedIndexes) {
    // A HashSet, so unmatched database indexes are emitted in hash order at the end.
    Set<ColumnBasedIndexSchema> dbIndexes = new HashSet<ColumnBasedIndexSchema>();

    // if there is no table in the database, just pair up all the indexes in the data model
    // with no database indexes
    if (tableSchema != null) {
      dbIndexes.addAll(Arrays.asList(tableSchema.getColumnBasedIndexes()));
    }

    List<IndexPair> indexPairs = new ArrayList<IndexPair>();

    // loop through all structured indexes in the data model
    for (DBColumnBasedIndex dataModelIndex : columnBasedIndexes) {
      // A fresh iterator over only the database indexes still unmatched, so each one is paired at
      // most once and the first qualifying index wins.
      Iterator<ColumnBasedIndexSchema> dbIterator = dbIndexes.iterator();
      DBKeyColumn[] dataModelColumns = dataModelIndex.getKeyColumns();
      boolean indexMatch = false;

      while ( dbIterator.hasNext() ) {
        ColumnBasedIndexSchema dbIndex = dbIterator.next();

        // Handle special case of spatial indexes in H2 which are created as "normal" indexes
        if ( dataModelIndex.getType() != dbIndex.getType() ) {
          // On H2, a data-model spatial index may appear in the database as a normal index. It
          // still counts as the same type when the database index name contains the spatial name
          // part between underscores; every other type difference skips the candidate.
          if( DBType.getCurrentType().isH2() && dataModelIndex.getType()==IndexType.spatial && dbIndex.getType()==IndexType.normal ) {
            // if db object name has spatial in it, assume it's the spatial index we're looking for
            String spatialCheck = "_" + IndexType.spatial.getNamePart() + "_";
            boolean dbIsSpatial = dbIndex.getName().contains(spatialCheck);
            if( !dbIsSpatial ) { continue; } //This row does not match so skip to next one...
          } else {
            continue; // not the same type of index
          }
        }


        // The clustered flag is compared only when the database supports clustered indexes;
        // otherwise it is ignored.
        if (DatabaseDependencies.getDatabase().getDBCatalogSupport().supportsClusteredIndexes()) {
          if (dataModelIndex.isClustered() != dbIndex.isClustered()) {
            continue;
          }
        }
        KeyColumnSchema[] dbColumns = dbIndex.getKeyColumns();
        // make sure same number of columns in the indexes
        if (dataModelColumns.length != dbColumns.length) {
          continue;
        }
        // make sure all of the columns match and are in the same order
        boolean keysMatch = true;
        // Columns must agree position by position in name and in sort direction, so the same
        // columns in a different order do not match.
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

        // make sure that any db-specific attributes match
        if (getDatabase().getDBCatalogSupport().doDBSpecificAttributesMatch(dataModelIndex, dbIndex, null) == false) {
          continue;
        }

        IndexPair pair = new IndexPair(dbIndex, dataModelIndex);
        indexPairs.add(pair);
        // Removing the matched database index keeps it from pairing with a later data-model index
        // and from being reported as database-only.
        dbIterator.remove();
        indexMatch = true;
        break;
      } // .while there are more dbIndexes

      // if no match was found, add the dataModelIndex to the returned array
      if (indexMatch == false) {
        IndexPair pair = new IndexPair(null, dataModelIndex);
        indexPairs.add(pair);
      } //. if there was no match

    } // .loop through indexes

    // handle all database indexes that didn't have any matches -
    // these exist in the database, but not in the data model
    for (ColumnBasedIndexSchema dbIndex : dbIndexes) {
      indexPairs.add(new IndexPair(dbIndex, null));
    }

    return indexPairs;
  }

  /**
   * Loop through all of the AbstractDBTable objects in the list and initialize them with their full graph of information.
   */
  private void buildTablesWithFullGraph ( final List<AbstractDBTable> tableList ) {
    // Both passes run inside one BootstrapTransaction, and every table finishes buildWithFullGraph
    // before any table generates index filters. A TransactionException is rethrown as DBException.
    try {
      GWRunnable operation = () -> {
        for (AbstractDBTable abstractDBTable : tableList) {
          abstractDBTable.buildWithFullGraph(_abstractDBTablesByName);
        }
        for (AbstractDBTable abstractDBTable : tableList) {
          abstractDBTable.automaticallyGenerateIndexFilters();
        }
      };
      ServerDependencies.getTransactionManager().execute( new BootstrapTransaction( operation ) );
    } catch (TransactionException e) { throw new DBException("Unable to build data model with full graph", e); }
  }

  private void buildDBTableMaps() {
    // Maps each table's root type to its index in _dbTables. If two tables share a root type, the
    // later index overwrites the earlier. Example: a table at index 5 whose type's root is X
    // stores X -> 5.
    for(int ctr = 0; ctr < _dbTables.length; ctr++)
    {
      DBTable dbTable = _dbTables[ctr];
      TableMetadata tableMetadata = dbTable.getTableMetadata();
      _safeEITHM.put(tableMetadata.getType().getRootType(), ctr);
    }
  }

  @Override
  public DBConsistencyCheckResult[] checkDatabaseConsistency ( boolean returnAllResults ) {
    // Nulls mean all tables, all check types and no run description.
    return checkDatabaseConsistency (returnAllResults, null, null, null);
  }

  @Override
  public DBConsistencyCheckResult[] checkDatabaseConsistency ( boolean returnAllResults, AbstractDBTable[] tablesToCheck, Set<ConsistencyCheckType> ccTypesToCheck, String runDescription) {
    // The thread count comes from the configured checker thread count.
    return checkDatabaseConsistency(returnAllResults, tablesToCheck, ccTypesToCheck, runDescription, getNumDBCheckerThreads());
  }

  @Override
  public DBConsistencyCheckResult[] checkDatabaseConsistency ( boolean returnAllResults, AbstractDBTable[] tablesToCheck, Set<ConsistencyCheckType> ccTypesToCheck, String runDescription, int numThreads ) {
    // Each run uses a new context, so no state from one run carries into the next.
    ConsistencyCheckerContext ccc = new ConsistencyCheckerContext ( this );
    return ccc.checkDatabaseConsistency ( returnAllResults, tablesToCheck, ccTypesToCheck, runDescription, numThreads );
  }

  @Override
  public List<ConsistencyCheck> getConsistencyChecks() {
    return getConsistencyChecks((AbstractDBTable[])null, null);
  }

  @Override
  public List<ConsistencyCheck> getConsistencyChecks(AbstractDBTable[] tablesToCheck, Set<ConsistencyCheckType> ccTypesToCheck) {
    // Filter out any consistency checks we wouldn't want
    List<ConsistencyCheck> checks = new ArrayList<ConsistencyCheck>(getAllConsistencyChecks());

    // With a table subset, only checks whose associated table name is in the set survive. The
    // match is exact and case-sensitive, and checks without an associated table are dropped.
    // Schema checks are added only on a full run.
    if (tablesToCheck != null) {
      HashSet<String> tableNamesToCheck = new HashSet<String> ();
      for (AbstractDBTable abstractDBTable : tablesToCheck) {
        tableNamesToCheck.add (abstractDBTable.getName ());
      }
      List<ConsistencyCheck> filteredChecks = new ArrayList<ConsistencyCheck> ();
      for (ConsistencyCheck check : checks) {
        AbstractTable associatedTable = check.getAssociatedTable();
        if (associatedTable != null &&
            tableNamesToCheck.contains(associatedTable.getName())) {
          filteredChecks.add (check);
        }
      }
      // Replace the full list with the filtered list
      checks = filteredChecks;
    } else {
      // if we're not doing a table subset, then this is a full run so include the schema checks
      checks.addAll ( getSchemaConsistencyChecks() );
    }

    // The type filter is applied after the table filter. Example: tablesToCheck null and
    // ccTypesToCheck {T} returns the table checks of type T plus any schema checks of type T.
    if (ccTypesToCheck == null) {
      // No need to filter, just get them all.
      return checks;
    }

    // Filter for the ones we're interested in.
    List<ConsistencyCheck> selectedChecks = new ArrayList<ConsistencyCheck> ();
    for (ConsistencyCheck cc : checks) {
      if (ccTypesToCheck.contains (cc.getConsistencyCheckType ())) {
        selectedChecks.add (cc);
      }
    }
    return selectedChecks;
  }

  /**
   * Get the checking map, building the consistency checks first if needed.
   */
  private SetMultimap<Pair<CICS,ConsistencyCheckType>,ConsistencyCheck> getConsistencyChecksMap () {
    // Called only so the map gets filled; the map is then returned and read without holding the
    // lock.
    getAllConsistencyChecks ();
    return _consistencyChecksMap;
  }

  @Override
  public List<ConsistencyCheck> getConsistencyChecks ( String tableToCheck, ConsistencyCheckType ccTypeToCheck ) {
    // Copied into a new list so the caller may modify it; an unknown table/type pair gives an
    // empty list.
    ArrayList<ConsistencyCheck> consistencyChecks = new ArrayList<ConsistencyCheck> ();
    consistencyChecks.addAll (getConsistencyChecksMap().get (new Pair(CICS.get(tableToCheck), ccTypeToCheck)));
    return consistencyChecks;
  }

  @Override
  public ConsistencyCheck getConsistencyCheck ( String tableToCheck, ConsistencyCheckType ccTypeToCheck, String fingerprint) {
    // The key is built the same way as in getAllConsistencyChecks, so the table name is wrapped by
    // CICS.get.
    Set<ConsistencyCheck> consistencyChecksCandidates = getConsistencyChecksMap().get (new Pair(CICS.get(tableToCheck), ccTypeToCheck));
    // There should only be one here but let's double-check
    List<ConsistencyCheck> consistencyChecks = new ArrayList<ConsistencyCheck> ();
    for (ConsistencyCheck consistencyCheck : consistencyChecksCandidates) {
      // ObjectUtils.equals treats two nulls as equal, so a null fingerprint selects the checks
      // whose fingerprint is null.
      if (ObjectUtils.equals(consistencyCheck.getFingerprint(), fingerprint)) {
        consistencyChecks.add(consistencyCheck);
      }
    }
    // With duplicates, the first one in the set's iteration order is returned after a warning, and
    // null is returned when nothing matches.
    if (consistencyChecks.size() > 1) {
      PLLoggerCategory.SERVER_DATABASE.warn ("There are duplicate consistency checks for table " + tableToCheck + ", description '" +
                                             consistencyChecks.get(0).getDescription() + "',  consistency check type " + ccTypeToCheck.getCode() +
                                             " and fingerprint " + fingerprint + ".  Only one will be run.");
    }
    if (consistencyChecks.size() == 0) return null;
    return consistencyChecks.get(0);
  }

  @Override
  public void resetConsistencyChecks() {
    _ccListLock.lock();
    try {
      // Force the checks to be regenerated on next access.
      _consistencyChecks = null;
      _consistencyChecksMap.clear();
    } finally {
      _ccListLock.unlock();
    }
  }

  private List<ConsistencyCheck> getAllConsistencyChecks () {
    // Double-checked: the unlocked read avoids the lock once the checks are built, and the second
    // check under the lock stops a thread that waited from building them again. The map is filled
    // before the list is assigned, so a non-null list means the map is complete.
    if (_consistencyChecks == null) {
      _ccListLock.lock ();
      try {
        if (_consistencyChecks == null) {
          List<ConsistencyCheck> consistencyChecks = new ArrayList<ConsistencyCheck> ();
          for (DBTable dbTable :_dbTables) {
            // Temporary tables get no consistency checks; every typelist table does.
            if (!dbTable.isTemporary()) {
              ConsistencyCheckList tableChecks = dbTable.getConsistencyChecks(_abstractDBTablesByName);
              consistencyChecks.addAll(tableChecks.getConsistencyChecks());
              for (ConsistencyCheck tableCheck : tableChecks) {
                String tableName;
                AbstractTable associatedTable = tableCheck.getAssociatedTable ();
                if (associatedTable == null) {
                  System.out.println (
                          "Associated table is null.  Type=" + tableCheck.getConsistencyCheckType().getCode() + ", fingerprint=" + tableCheck.getFingerprint());
                }
                // When there is no associated table, the null name is passed to CICS.get as it
                // stands.
                tableName = associatedTable == null ? null : associatedTable.getName();
                boolean put = _consistencyChecksMap
                            .put ( new Pair(CICS.get(tableName), tableCheck.getConsistencyCheckType())
                            , tableCheck);
                // Relies on put returning false for a repeated pair; this only runs when Java
                // assertions are enabled.
                assert put;
              } // .end for each consistency check for the table
            }
          } // .end for each dbTable
          // Typelist checks are added to the same list and indexed in the map by their associated
          // table name and type.
          for (DBTypeListTable dbTypeListTable :_typeListTables) {
              ConsistencyCheckList tableChecks = dbTypeListTable.getConsistencyChecks(_abstractDBTablesByName);
              consistencyChecks.addAll(tableChecks.getConsistencyChecks());
              for (ConsistencyCheck tableCheck : tableChecks) {
                _consistencyChecksMap
                            .put ( new Pair(CICS.get(tableCheck.getAssociatedTable().getName()), tableCheck.getConsistencyCheckType())
                            , tableCheck);
              } } // .end for each consistency check for the table // .end for each typelist table
          // Published last and unmodifiable, so callers cannot change the shared cache.
          _consistencyChecks = Collections.unmodifiableList(consistencyChecks);
        }
      } finally {
        _ccListLock.unlock();
      }
    }
    return _consistencyChecks;
  }

  @Override
  public Set<ConsistencyCheck> getSchemaConsistencyChecks () {
    HashSet<ConsistencyCheck> checks = new HashSet<ConsistencyCheck> ();
    Set<DBValidationCheck> dbValidationChecks = getDatabase().getDBCatalogSupport().getSchemaValidationSQL();
    if ( dbValidationChecks != null ) {
      for (DBValidationCheck dbValidationCheck : dbValidationChecks) {
        if ( dbValidationCheck.getCheckType() == DBValidationCheck.CheckType.NO_MATCH ) {
          checks.add( new HandCodedNoMatchConsistencyCheck( dbValidationCheck.getValidationSQL(), dbValidationCheck.getValidationDescription(), null, null, dbValidationCheck.isCountStarQuery(), null ) );
        }
      }
    }
    return checks;
  }

  @Override
  public int getNumDBCheckerThreads() {
    return PLConfigParameters.ConsistencyCheckerThreads.getValue().intValue();
  }

  @Override
  @SuppressWarnings("unchecked")
  public List[] buildSafelyOrderedSparseSubListsOfBeans ( List beanList ) {
    List[] lists = new List[_dbTables.length];
    Collections.sort(beanList, DatabaseDependencies.getSafeOrderingTypeComparator().getSafeOrderingBeanComparator());
    for (Object obj : beanList ) {
      int tableIndex = getOrderingSafeTypeIndex(((KeyableBean)obj).getIntrinsicType());
      if ( lists[tableIndex] == null ) {
        lists[tableIndex] = new ArrayList();
      }
      lists[tableIndex].add ( obj );
    }
    return lists;
  }

  @Override
  public DBSequence[] getDBSequences() {
    return _sequences;
  }

  @Override
  public Map<String, DBStoredProcedure> getDBStoredProcedures() {
    return _dbStoredProcedureSchemas;
  }

  @Override
  public DBTable[] getDBTables() {
    return _dbTables;
  }

  @Override
  public AbstractDBTable[] getAbstractDBTables () {
    return _abstractDBTables;
  }

  @Override
  public DBTypeListTable[] getDBTypeListTables() {
    return _typeListTables;
  }

  @Override
  public DBTypeListTable getDBTypeListTable ( ITypeList typelist ) {
    // Looks up the typelist's lowercased relative name against the lowercased names stored by
    // buildTypeListObjects.
    return _typeListTablesByTypeListName.get ( typelist.getRelativeName().toLowerCase() );
  }

  @Override
  public DBTypeListTable getDBTypeListTableByTableName ( String typelistTableName ) {
    return _typeListTablesByTypeListTableName.get ( typelistTableName.toLowerCase() );
  }

  @Override
  public DBTable getDBTable(IEntityType type)
  {
    return _dbTablesByEIT.get( type.getRootType() ); // Enforce rule when looking at bundles using stand-in entities
  }

  @Override
  public DBStagingTable getDBStagingTable(IEntityType eit) {
    return getDBTable(eit).getStagingTable();
  }

  @Override
  public DBTable getDBTableByName( String tableName ) {
    return _dbTablesByName.get( tableName );
  }

  @Override
  public void advanceAllDates( final int days, final int maxRowsInTransaction) {
    List<String> updatedTableNames = new ArrayList<String>();
    List<String> skippedTableNames = new ArrayList<String>();
    for (DBTable dbTable : _dbTables) {
      if(((Object) dbTable.getType()).equals(DataGenInfo.TYPE.get())) {
        skippedTableNames.add(dbTable.getName());
        continue;
      }
      final String tableName = dbTable.getName();
      final List<SourceColumn> timestampColumns = collectTimestampColumns(dbTable);
      if (timestampColumns.size() == 0) {
        skippedTableNames.add(tableName);
      } else {
        advanceDatesCore(days, maxRowsInTransaction, updatedTableNames, dbTable, timestampColumns);
      }
    }
    // Called directly here, while advanceSpecifiedDates calls it inside executeInTx.
    logAdvanceAllDatesAction(updatedTableNames);

    PLLoggerCategory.SERVER_DATABASE.info( " tables skipped : " + skippedTableNames.toString() );
    PLLoggerCategory.SERVER_DATABASE.info( " tables updated : " + updatedTableNames.toString() );
  }

  private void advanceDatesCore(final int days, final int maxRowsInTransaction, final List<String> updatedTableNames, final DBTable dbTable, List<SourceColumn> timestampColumns) {
    // One unbatched UPDATE is used when the table has no id column, when maxRowsInTransaction is
    // -1, or when the row count is below the limit. Otherwise the id range is split into batches.
    boolean singleUpdate = dbTable.getIdColumn() == null || maxRowsInTransaction == -1;
    if (!singleUpdate) {
      singleUpdate = dbTable.getRowCount(null) < maxRowsInTransaction;
    }
    if (singleUpdate) {
      final String sql = buildUpdateSQL(dbTable, timestampColumns, days);
      PLLoggerCategory.SERVER_DATABASE.info( " working on table " + dbTable.getName() + "\n sql -->" + sql);
      executeInTx ( new ActiveUserTransaction() {
        @Override
        public void run() {
          DatabaseDependencies.getDatabaseAccessor().update(sql);
        }
      } );
    } else {
      long maxKey = dbTable.getMaxKeyValue();
      // Batches cover id ranges, not row counts, and each runs in its own transaction, so a
      // failure leaves earlier batches applied. Example: ids 1..2500 with a limit of 1000 give
      // ranges 1-1000, 1001-2000 and 2001-3000.
      for (long startKey = dbTable.getMinKeyValue(); startKey <= maxKey; startKey += maxRowsInTransaction) {
        final String sql = buildUpdateSQL(dbTable, timestampColumns, days, startKey, maxRowsInTransaction);
        PLLoggerCategory.SERVER_DATABASE.info( " working on table " + dbTable.getName() + "\n sql -->" + sql);
        executeInTx ( new ActiveUserTransaction() {
          @Override
          public void run() {
            DatabaseDependencies.getDatabaseAccessor().update(sql);
          }
        } );
      }
    }
    // Recorded once per table, after all its batches have run.
    updatedTableNames.add(dbTable.getName());
  }

  @Override
  public void advanceSpecifiedDates(IEntityPropertyInfo[] dates, final int days, final int maxRowsInTransaction) {
    final List<String> updatedTableNames = new ArrayList<String>();
    // Requested columns are grouped by the root type of their owning entity type, which owns the
    // table, so each table gets one update covering all of its requested columns.
    Map<IEntityType, Set<IEntityPropertyInfo>> episByEIT = new HashMap<IEntityType, Set<IEntityPropertyInfo>>();
    for (IEntityPropertyInfo epi : dates) {
      IEntityType eit = epi.getOwnersType_Entity().getRootType();
      Set<IEntityPropertyInfo> epiSet = episByEIT.get(eit);
      if (epiSet == null) {
        epiSet = new HashSet<IEntityPropertyInfo>();
        episByEIT.put(eit, epiSet);
      }
      epiSet.add(epi);
    }
    for (Map.Entry<IEntityType, Set<IEntityPropertyInfo>> entry : episByEIT.entrySet()) {
      IEntityType eit = entry.getKey();
      // The key is a root type, and _dbTablesByEIT is keyed by each table's own type.
      final DBTable dbTable = _dbTablesByEIT.get(eit);
      final List<SourceColumn> timestampColumns = new ArrayList<SourceColumn>();
      Set<IEntityPropertyInfo> epis = entry.getValue();
      for (IEntityPropertyInfo epi : epis) {
        // The property is resolved to its column name through column metadata, then to that
        // table's physical column.
        SourceColumn sourceColumn = dbTable.getPhysicalColumn(DBColumnMetadata.getColumn(epi).getColumnName());
        timestampColumns.add(sourceColumn);
      }
      advanceDatesCore(days, maxRowsInTransaction, updatedTableNames, dbTable, timestampColumns);
    }
    executeInTx ( new ActiveUserTransaction() {
        @Override
        public void run() {
           logAdvanceAllDatesAction(updatedTableNames);
        }
      } );
  }

  private List<SourceColumn> collectTimestampColumns(DBTable dbTable) {
    // Selects columns by JDBC type TIMESTAMP only; columns with any other JDBC type are left
    // untouched.
    List<SourceColumn> timestampColumns = new ArrayList<SourceColumn>();
    SourceColumn[] sourceColumns = dbTable.getPhysicalColumns();
    for (SourceColumn sourceColumn : sourceColumns) {
      if (sourceColumn.getDataType().asPersistentDataType().getJdbcType() == GWJdbcType.TIMESTAMP)  {
        timestampColumns.add(sourceColumn);
      }
    }
    return timestampColumns;
  }

  private void logAdvanceAllDatesAction(List<String> updatedTables) {
    // Builds one DataGenInfo header with one detail per updated table in a fresh bundle; nothing
    // here commits that bundle.
    Bundle bundle = new EntityBundleImpl();
    DataGenInfo dgi = new DataGenInfo(bundle);
    dgi.setAction(DataGenActionType.TC_ADVANCEDATE);
    dgi.setBuildVersion(Version.getAppVersion());
    dgi.setDescription(" tables updated : ");
    dgi.setPerformDate(PLDependencies.getSystemClock().getDateTime());
    dgi.setStatus(DataGenStatusType.TC_SUCCEED);
    for(int ctr = 0; ctr < updatedTables.size(); ctr++)
    {
      String updatedTable = updatedTables.get(ctr);
      DataGenInfoDetail dgid = new DataGenInfoDetail(bundle);
      dgid.setDataGenInfo(dgi);
      dgid.setNumIndents(StaticInt.get(1));
      dgid.setDescription(updatedTable);
      // Display order is 1-based. Example: ["a", "b"] gives details a at 1 and b at 2, both with
      // one indent.
      dgid.setDisplayOrder(StaticInt.get(ctr + 1));
      dgi.addToDetails(dgid);
    }

  }

  private String buildUpdateSQL(DBTable dbTable, List<SourceColumn> timestampColumns, long days) {
    // Callers always pass at least one column; an empty list would leave the SET clause empty.
    StringBuilder sb = new StringBuilder(  "UPDATE " + dbTable.getName() + " SET " );
    final DBSupport dbs = DatabaseDependencies.getDatabase().getDBSupport();
    for(int i = 0; i < timestampColumns.size(); i++) {
      if  (i != 0) {
        sb.append(", ");
      }
      SourceColumn sc = timestampColumns.get(i);
      // Each column is set to the database-specific expression for adding days to that same
      // column. Example: two columns c1 and c2 produce "SET  c1 = <expr(c1)>,  c2 = <expr(c2)>".
      sb.append(" ").append(sc.getName()).append(" = ").append(dbs.getAddDaysToColumnSQL(sc.getName(), days));
    }
    return sb.toString();
  }

  private String buildUpdateSQL(DBTable dbTable, List<SourceColumn> timestampColumns, int days, long startKey, int maxRowsInTransaction)
  {
    // The BETWEEN range is inclusive. Example: startKey 1001 with a limit of 1000 gives "WHERE id
    // BETWEEN 1001 AND 2000".
    return  buildUpdateSQL(dbTable, timestampColumns, days) + " WHERE id BETWEEN " + startKey + " AND " + (startKey + maxRowsInTransaction - 1);
  }

  @Override
  public DatabaseDataDist generateDataDistribution (ITypeList[] typeLists, Map<AbstractTable, Map<DataDistributionType, List<CustomDataDistributionRequest>>> customRequests, DataDistRunParms runParms)
  {
    // Uses the lazily created support, so the first call here creates it.
    DataDistributionSupport dataDistributionSupport = getDataDistributionSupport();
    return dataDistributionSupport.genDataDist(typeLists, customRequests, runParms);
  }

  /**
   * Calculate the number of columns and sizes of rows in the database.
   *
   * @param skipTypes Skip the tables of these types when calculating table/row sizes
   * @return list of tables and their statistics
   */
  @Override
  public DatabaseRow[] calculateDatabaseNumColumnsAndRowSizes( Set<IEntityType> skipTypes) {
    List<DatabaseRow> list = new ArrayList<DatabaseRow>();
    // Skip types are turned into table names through getDBTable, so each skip type must map to a
    // table.
    Set<String> tablesToSkip = new HashSet<String>();
    if( skipTypes != null ) {
      for (IEntityType skipType : skipTypes) {
        tablesToSkip.add(getDBTable(skipType).getName());
      }
    }
    // Typelist tables are included. A table's staging rows follow directly after its own rows, and
    // skipping a table also skips its staging table.
    for (AbstractDBTable abstractDBTable : _abstractDBTables) {
      if( !tablesToSkip.contains(abstractDBTable.getName())) {
        DatabaseRow[] databaseRows = abstractDBTable.getDatabaseRows();
        list.addAll(Arrays.asList(databaseRows));
        DBStagingTable stagingTable = abstractDBTable.getStagingTable();
        if(stagingTable!=null)
        {
          databaseRows = stagingTable.getDatabaseRows();
          list.addAll(Arrays.asList(databaseRows));
        }
      }
    }
    return list.toArray(new DatabaseRow[list.size()]);
  }

  // CAUTION: This should only be used for transient history tables
  @Override
  public void clearLoadHistoryTables()
  {
    // The tables are cleared one after another in the fixed order below, with the LoadCommand
    // table cleared last.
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

    // join table first, then its entity table

    DBTable loadParentStepTable = getDBTable( InternalMethods.asIEdgeLinkPropertyInfoInternal( (IEdgeLinkPropertyInfo) LoadStep.PARENTSTEP_PROP.get() ).getJoinTableType() );
    loadParentStepTable.clearTable();
    DBTable loadStepTable = getDBTable(LoadStep.TYPE.get());
    loadStepTable.clearTable();

    // do entity
    DBTable loadHistoryTable = getDBTable(LoadCommand.TYPE.get());
    loadHistoryTable.clearTable();
  }


  @Override
  public List<DBStagingTable> getDBStagingTables() {
    return _stagingTablesList;
  }

  @Override
  public List<DBStagingTable> getDBZoneStagingTables() {
    // Always returns exactly two entries, Zone first and then ZoneLink; an entry is null when that
    // table has no staging table.
    List<DBStagingTable> stagingZoneTablesList = new ArrayList<DBStagingTable>();
    stagingZoneTablesList.add( getDBTable(Zone.TYPE.get()).getStagingTable());
    stagingZoneTablesList.add( getDBTable(ZoneLink.TYPE.get()).getStagingTable());
    return stagingZoneTablesList;
  }

  @Override
  public Map<String, DBStagingTable> getDBStagingTablesByName() {
    return _stagingTablesByName;
  }

  @Override
  public Map<String, AbstractDBTable> getAbstractDBTablesByName() {
    return _abstractDBTablesByName;
  }

  // Updates the maxkey table with information for all non-temporary data tables that have a primary key,
  // based on their current maximum primary key values.  If the maxkey table already has an entry for a
  // given table, it is set to the larger of the stored value and the table's current max primary key value.
  @Override
  public void populateMaxKeyTable() {
    // One bind parameter, the entity table name, selecting the stored maxkey value for that table.
    String select = "SELECT " + DBColumnMetadata.getColumn(MaxKey.MAXKEY_PROP.get()).getColumnName() + " FROM " + TableMetadata.getTableName(MaxKey.TYPE.get()) + " WHERE " + DBColumnMetadata.getColumn(MaxKey.ENTITYTABLENAME_PROP.get()).getColumnName() + " = ?";
    for(DBTable dbTable : _dbTables) {
      // Skip temp tables and tables with no primary key.
      if (!dbTable.isTemporary() && dbTable.getPrimaryKey() != null) {
        // The table name is bound as varchar(50); a null result means the maxkey table has no row
        // for this table yet.
        Long currentValue = DatabaseDependencies.getDatabaseAccessor().selectLong(new PreparedSelectFirstRowByADTValuePairListHandler(select,
                                                                                    new ADTValuePair[]{
                                                                                        new ADTValuePair(PLDataTypes.varchar(50), dbTable.getName())
                                                                                        }));
        long maxValue = dbTable.getMaxKeyValue();
        if (currentValue == null) {
          InsertBuilder insertBuilder = new InsertBuilder(MaxKey.TYPE.get());
          insertBuilder.mapColumn(MaxKey.ENTITYTABLENAME_PROP.get(), dbTable.getName()).mapColumn(MaxKey.MAXKEY_PROP.get(), maxValue);
          insertBuilder.execute();
        } else {
          // The stored value never decreases. Example: stored 500 and current table maximum 420
          // keep 500; stored 300 and maximum 420 store 420.
          maxValue = Math.max(maxValue, currentValue.longValue());
          UpdateBuilder updateBuilder = new UpdateBuilder(MaxKey.TYPE.get());
          updateBuilder.set(MaxKey.MAXKEY_PROP.get(), maxValue).getQuery().compare(MaxKey.ENTITYTABLENAME_PROP.get(), Relop.Equals, dbTable.getName());
          updateBuilder.execute();
        }
      }
    }
  }

  /**
   * Linear scan that matches only when a stored name equals the lowercased argument exactly. When
   * nothing matches, control reaches Assert.check and then returns null.
   */
  public DBSequence getSequence(String sequenceName) {
    for (DBSequence _sequence : _sequences) {
      if (_sequence.getName().equals(sequenceName.toLowerCase())) {
        return _sequence;
      }
    }
    Assert.check("Did not find match for sequence named " + sequenceName);
    // return null to satisfy javacompiler
    return null;
  }

  /**
   * Finds the subtype typelist for the given type and looks up its table by lowercased relative
   * name.
   */
  DBTypeListTable getTypeListTableForSubType ( IEntityType superType ) {
    ITypeList typeList = SubtypeKey.getSubtypeTypeListForType(superType);
    return _typeListTablesByTypeListName.get ( typeList.getRelativeName().toLowerCase() );
  }

  /**
   * Execute the given runnable with the ServerDependencies TransactionManager
   * using a BootstrapTransaction. Wraps the TransactionException it throws with a RuntimeException.
   *
   * @param runnable the codeblock to execute
   * @return the ChangedBeans after the execution
   */
  private static ChangedBeans executeInTx ( GWRunnable runnable ) {
    try {
      // TransactionException is rewrapped as RuntimeException with the same message and cause.
      return ServerDependencies.getTransactionManager().execute( new BootstrapTransaction( runnable ) );
    } catch (TransactionException e) { throw new RuntimeException(e.getMessage(), e); }
  }

  private Database getDatabase() {
    return DatabaseDependencies.getDatabase();
  }

  /**
   * A type whose root has no entry yields null, and unboxing it to int throws
   * NullPointerException.
   */
  @Override
  public int getOrderingSafeTypeIndex ( IEntityType type ) {
    //entities tables cache types for extensions tables (as using interfaces).  So translate
    //them to root components before doing the lookup.
    return _safeEITHM.get(type.getRootType());
  }
}
