/*
 * Takes a point-in-time snapshot of SQL Server dynamic management view data and keeps it in memory
 * for reports to read. Each snapshot starts with clearStorage and a fresh InstrumentationContext.
 * It then runs a fixed sequence of snap and build steps, and each step sends SQL through the
 * context, turns the result rows into stats objects, and files them in this instance's maps and
 * lists, which the public getters hand out directly. Table and index usage objects are shared
 * between steps through getOrMakeTableObject and getOrMakeDatabaseObject, so plans, lock, IO,
 * cache and usage stats all point at the same objects. Plan XML is parsed with one DOM builder and
 * searched with one cached XPath expression to link each plan to the tables and indexes it
 * touches.
 */
package com.elnovio.pl.system.database.dmv;

import com.google.common.collect.TreeMultimap;
import com.elnovio.commons.product.GWProduct;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationContext;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationContextBase;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.database.support.MicrosoftCatalogSupport;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.datatype.GWJdbcType;
import gw.util.CaseInsensitiveHashMap;
import gw.util.StreamUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathExpression;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Support for dumping data from Microsoft SQL Server Dynamic Management Views.
 */
public class MicrosoftDMVSupport implements DBDMVSupport
{
  /**
   * Row count passed to the top-queries SQL. takeDMVSnapshot sets it from its argument or a
   * default, and snapTopQueries overwrites it, so an interval snapshot leaves it at 400.
   */
  private int _numTopQueries;
  /**
   * Validated by takeDMVSnapshot and exposed by getNumHotObjects; none of the snap steps in this
   * class reads it to limit rows.
   */
  private int _numHotObjects;
  /**
   * Row count for the CPU query in a full snapshot; the interval variant works out its own count
   * from the window instead.
   */
  private int _numMinutesForCPUUtilization;

  /**
   * Fixed at construction from the enabled product; it filters the top queries and is matched
   * against table names in plan XML.
   */
  private final String _productCode;
  /**
   * Refreshed at the start of each snapshot, but it is built into the plan XPath only the first
   * time that expression is compiled.
   */
  private String _databaseName;

  /**
   * Both times are reset at the start of each snapshot; the startup time is the tempdb creation
   * date.
   */
  private Date _serverStartupTime = null;
  private Date _timeSnapshotTaken = null;

  /**
   * Case-insensitive map from data-model index name to key-column display string. It stays null
   * until buildIndexesByNameMap first runs, is built once, and survives clearStorage.
   */
  private Map<String, String> _columnBasedIndexesByName;

  /**
   * Top queries keyed by the handle made from each row's sql_handle bytes; several plan rows with
   * the same handle fold into one DMVQuery.
   */
  private final Map<DMVHandle, DMVQuery> _queries = new HashMap<DMVHandle, DMVQuery>();
  private final Map<DMVHandle, Set<DMVQuery>> _topQueriesByQueryHashHandle = new HashMap<DMVHandle, Set<DMVQuery>>();
  private final Map<DMVHandle, Set<DMVQuery>> _topQueriesByQueryPlanHashHandle = new HashMap<DMVHandle, Set<DMVQuery>>();

  /**
   * For each query_plan_hash handle, every cached (sql_handle, text) group that shares that plan
   * hash, filled by snapAllQueriesSharingQueryXXXHashValues.
   */
  private final Map<DMVHandle, List<DMVQueryPlanHashMatch>> _allCachedQueriesSharingPlanByPlanHashHandle = new HashMap<DMVHandle, List<DMVQueryPlanHashMatch>>();
  /**
   * Shared table usage objects keyed by table name as the DMVs report it. Every getOrMake method
   * goes through this map, so later steps attach their stats to the same objects.
   */
  private final Map<String, DMVTableUsage> _tableObjects = new HashMap<String, DMVTableUsage>();
  /**
   * Insertion order follows the descending total usage count from snapUsageStats; adding an object
   * a second time keeps its first position.
   */
  private final LinkedHashSet<DMVObjectUsage> _hotObjects = new LinkedHashSet<DMVObjectUsage>();
  /**
   * TreeMultimap keeps keys and values in natural order and drops a value that compares equal to
   * one already stored under the same key.
   */
  private final TreeMultimap<String, DMVObjectUsage> _usageStatsByTable = TreeMultimap.create();
  private final List<PerformanceCounter> _allPerformanceCounters = new ArrayList<PerformanceCounter>();
  /**
   * Sorted by short object name; each list holds its counters in the order the DMV returned them.
   */
  private final Map<String, List<PerformanceCounter>> _performanceCountersByShortObjectName = new TreeMap<String, List<PerformanceCounter>>();
  private DMVWaitStatSummary _waitStatSummary;
  private final List<OSLatchStat> _osLatchStats = new ArrayList<OSLatchStat>();
  private final List<SessionSpaceUsage> _sessionSpaceUsages = new ArrayList<SessionSpaceUsage>();
  private SessionSpaceUsage _aggregatedSessionSpaceUsage;
  private final List<VirtualFileStats> _virtualFileStats = new ArrayList<VirtualFileStats>();
  private final Map<String, VirtualFileStats> _aggregatedVirtualFileStatsByDBName = new HashMap<String, VirtualFileStats>();
  /**
   * Per-database file lists sorted by database name; snapVirtualFileStats walks this map to build
   * the file-group totals.
   */
  private final Map<String, List<VirtualFileStats>> _virtualFileStatsByDBName = new TreeMap<String, List<VirtualFileStats>>();
  /**
   * Database name to file-group name to summed stats; files with no file group are keyed by the
   * empty string.
   */
  private final Map<String, Map<String, VirtualFileStats>> _aggregatedVFSByDBAndFileGroup = new HashMap<String, Map<String, VirtualFileStats>>();
  private final List<QueryOptimizerInfo> _queryOptimizerInfos = new ArrayList<QueryOptimizerInfo>();
  private final List<DMVCPUUtilizationInfo> _cpuUtilizationInfos = new ArrayList<DMVCPUUtilizationInfo>();
  /**
   * Keyed by table name in arrival order, and the SQL sorts rows by table name and then index
   * name.
   */
  private final LinkedHashMap<String, TableOperationalLockStatsHeader> _tableOperationalLockStats = new LinkedHashMap<String, TableOperationalLockStatsHeader>();
  private final LinkedHashMap<String, TableOperationalIOStatsHeader> _tableOperationalIOStats = new LinkedHashMap<String, TableOperationalIOStatsHeader>();

  /**
   * A single DOM builder parses every plan, so snapshots on one instance must not run at the same
   * time.
   */
  private DocumentBuilder _documentbuilder;
  /**
   * Replaced with a new context at the start of each snapshot. Most DMV queries go through it; the
   * startup time, database name, object-id lookups and instance-wide lock totals go straight to
   * the database.
   */
  private InstrumentationContext _instrumentationContext = null;

  /**
   * Assigned only when snapTopQueries runs without a begin time. clearStorage leaves it alone, so
   * an interval snapshot keeps the value from an earlier full snapshot.
   */
  private DMVAggregatedQueryStats _aggregateQueryStats;
  private List<DMVAggregatedLockStats> _databaseAggregatedLockStats = new ArrayList<DMVAggregatedLockStats>();
  /**
   * Replaced on each run of snapTopQueries' sibling step snapTableOperationalLockStats with a
   * fresh total that sums every database row.
   */
  private DMVAggregatedLockStats _instanceAggregatedLockStats;
  private DMVOSSysInfo _dmvOSSysInfo = null;
  private List<DMVDatabaseCachedPages> _databaseCachedPages = new ArrayList<DMVDatabaseCachedPages>();
  private List<DMVObjectCachedPages> _objectCachedPages = new ArrayList<DMVObjectCachedPages>();
  private List<DMVAppServerAggregatedActiveSessions> _appServerAggregatedActiveSessions = new ArrayList<DMVAppServerAggregatedActiveSessions>();
  private Map<DMVTableUsage, List<DMVIndexUsage>> _unusedIndexesByTables =
    new HashMap<DMVTableUsage, List<DMVIndexUsage>>();
  /**
   * Sorted set that grows across snapshots, because clearStorage does not empty it.
   */
  private Set<String> _physicalOperatorNamesWithObjectAccess =
    new TreeSet<String>();
  private DMVProcedureCacheAggregatedAnalysis _procedureCacheAggregatedAnalysis;
  private DMVProcedureCacheSingleExecutionAggregatedAnalysis _procedureCacheSingleExecutionAggregatedAnalysis;
  private List<DMVEnterpriseOnlyFeature> _enterpriseOnlyFeatures = new ArrayList<DMVEnterpriseOnlyFeature>();
  /**
   * Set by takeDMVSnapshotForInterval. Neither clearStorage nor takeDMVSnapshot resets it, and
   * while it is true, plan parsing skips the missing-index step.
   */
  private boolean _takenForTimedInterval = false;

  /**
   * Compiled on the first plan parse and reused afterwards, so it keeps the product code and
   * database name seen at that moment.
   */
  private XPathExpression _allObjectsXPathExpression = null;

  /**
   * Builds the one DocumentBuilder used for all plan parsing. Any configuration failure is
   * rethrown unchecked, so a constructed instance always has a builder.
   */
  public MicrosoftDMVSupport()
  {
    // Captured once; every snapshot on this instance uses this value.
    _productCode = GWProduct.getEnabledProduct().getProductCode();
    try
    {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      // Query plans never need external entities or DTDs
      f.setFeature("http://xml.org/sax/features/external-general-entities", false);
      f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      // Entity references stay as nodes instead of being replaced by their text.
      f.setExpandEntityReferences(false);
      _documentbuilder = f.newDocumentBuilder();
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  public boolean supportsDMV()
  {
    return true;
  }

  /**
   * Full snapshot that uses the default counts for top queries and hot objects.
   */
  public void takeDMVSnapshot()
  {
    takeDMVSnapshot(null, null);
  }


  /**
   * Runs the whole snapshot sequence on the current database. A null count takes its default, and
   * a zero or negative count throws before any state is cleared. Example: (null, 5) sets top
   * queries to the default and hot objects to 5, while (0, 5) throws at once and the previous
   * snapshot's data stays in place.
   */
  public void takeDMVSnapshot(Integer numTopQueries, Integer numHotObjects)
  {
    _numMinutesForCPUUtilization = 256;
    if (numTopQueries == null)
      _numTopQueries = DMVReportConstants.NUM_TOP_QUERIES_DEFAULT;
    else if (numTopQueries > 0)
      _numTopQueries = numTopQueries;
    else
      throw new RuntimeException("Number of requested top queries must be a postive integer.  Is: " + numTopQueries);

    if (numHotObjects == null)
      _numHotObjects = DMVReportConstants.NUM_HOT_OBJECTS_DEFAULT;
    else if (numHotObjects > 0)
      _numHotObjects = numHotObjects;
    else
      throw new RuntimeException("Number of requested hot objects must be a postive integer.  Is: " + numHotObjects);

    // Order matters from here on. State is wiped and a new context is made before any query, and
    // the database name must be known before plans are parsed.
    clearStorage();
    _instrumentationContext = new InstrumentationContextBase();
    _databaseName = getMSDatabaseName();
    _serverStartupTime = findServerStartupTime();
    _timeSnapshotTaken = PLDependencies.getSystemClock().getDateTime();

    // Top queries run first with index-name sync turned on. That builds the index name map and the
    // table objects that the lock and IO steps read later.
    snapTopQueries(_numTopQueries, null, null, true, true);

    // Registers every user table and index by id before usage stats, plan references and unused
    // indexes run, because those steps find indexes by name and would otherwise get null.
    buildObjectUsagesForUserTables();

    snapUsageStats();

    // Needs the plans from snapTopQueries and the index objects registered by the two steps before
    // it.
    addReferencedObjectsToPlans();

    snapProcedureCacheAnalysis();

    snapDatabaseCachePagesInfo();

    snapAppServerAggregatedActiveSessions();

    snapCPUUtilizationInfo(_numMinutesForCPUUtilization);

    snapPerformanceCounters();

    snapWaitStats();

    snapSessionSpaceUsage();

    snapVirtualFileStats();

    snapQueryOptimzerInfo();

    snapOSLatchStats();

    snapTableOperationalLockStats();

    snapTableOperationalIOStats();

    snapDMVOSSysInfo();

    snapUnusedIndexes();

    // Plan-hash sharing is gathered only in full snapshots, never for intervals.
    snapAllQueriesSharingQueryXXXHashValues();

    snapEnterpriseOnlyFeatures();

    // Runs last, so each query and plan is classified with all snapshot data already collected.
    buildQueryGroups();
  }

  /**
   * Take a DMV snapshot for a specific interval of time.  This does not
   * populate query groups such as unused indexes, etc.
   */
  public void takeDMVSnapshotForInterval(Date beginTime, Date endTime,
    boolean restrictOnProductCode, boolean synchIndexNames)
  {
    // The flag is set before any parsing, so plans in this snapshot skip missing-index info.
    // beginTime and endTime must both be non-null, because the CPU row count below is computed
    // from them.
    _takenForTimedInterval = true;
    clearStorage();
    _instrumentationContext = new InstrumentationContextBase();
    _databaseName = getMSDatabaseName();
    _serverStartupTime = findServerStartupTime();
    _timeSnapshotTaken = PLDependencies.getSystemClock().getDateTime();

    // Asks for 400 top queries inside the window; restrictOnProductCode decides whether the
    // product-code filter is applied.
    snapTopQueries(400, beginTime,
      endTime, restrictOnProductCode, synchIndexNames);

    buildObjectUsagesForUserTables();

    snapUsageStats();

    addReferencedObjectsToPlans();

    snapProcedureCacheAnalysis();

    snapDatabaseCachePagesInfo();

    snapAppServerAggregatedActiveSessions();

    // Example: a 30-minute window is 1,800,000 ms, which gives 30 minutes, so 31 CPU rows are
    // requested.
    long millis = (endTime.getTime() - beginTime.getTime());
    int minutes = (int)millis / 1000/60;
    snapCPUUtilizationInfo(minutes + 1);

    snapPerformanceCounters();

    snapWaitStats();

    snapSessionSpaceUsage();

    snapVirtualFileStats();

    snapQueryOptimzerInfo();

    snapOSLatchStats();

    // Lock and IO stats read the index name map, which snapTopQueries builds only when
    // synchIndexNames is true, so both steps are skipped without it.
    if (synchIndexNames)
    {
      snapTableOperationalLockStats();

      snapTableOperationalIOStats();
    }

    // Unused indexes, shared plan hashes and query groups are not collected for intervals.
    snapDMVOSSysInfo();

    snapEnterpriseOnlyFeatures();
  }

  /**
   * The column types, query text, description and table names all come from DMVOSSysInfo, which
   * also turns the rows into the stored object.
   */
  private void snapDMVOSSysInfo()
  {
    List<Object[]> results = _instrumentationContext.read(
      DMVOSSysInfo.getJDBCTypes(),
      DMVOSSysInfo.getQuery(), DMVOSSysInfo.getQueryDescription(),
      DMVOSSysInfo.getTableNames());
    _dmvOSSysInfo = DMVOSSysInfo.populate(results);
  }

  /**
   * Finds user-table indexes other than index id 0 that have no seek, scan or lookup in the
   * current database's usage stats, including indexes with no usage row at all, and groups them by
   * table object.
   */
  private void snapUnusedIndexes()
  {
    String query =
      "SELECT object_name(i.object_id), i.object_id, i.name " +
      "FROM sys.indexes i, sys.objects o " +
      "WHERE o.type = 'U' " +
      "AND o.object_id = i.object_id " +
      "AND i.index_id <> 0 " +
      "AND i.index_id NOT IN (SELECT s.index_id " +
      "FROM sys.dm_db_index_usage_stats s " +
      "WHERE s.object_id=i.object_id AND i.index_id=s.index_id AND " +
      "database_id = db_id() " +
      "AND (user_seeks > 0 OR user_scans > 0 OR user_lookups > 0))" +
      "ORDER BY object_name(i.object_id)";
    List<Object[]> results = _instrumentationContext.read(DMVReportConstants.UNUSED_INDEXES_CLASSES,
      query, "Finds unused indexes", DMVReportConstants.UNUSED_INDEXES_TABLENAMES);
    for (Object[] row: results)
    {
      String tableName = (String)row[0];
      Integer objectId = (Integer)row[1];
     
      // Uses the known object id, so no lookup query runs; the table object is created if this
      // name has not been seen yet.
      DMVTableUsage tableObject = getOrMakeTableObject(objectId, tableName);

      List<DMVIndexUsage> dmvIndexUsages = _unusedIndexesByTables.get(tableObject);
      if (dmvIndexUsages == null)
      {
        dmvIndexUsages = new ArrayList<DMVIndexUsage>();
        _unusedIndexesByTables.put(tableObject, dmvIndexUsages);
      }

      String indexName = (String) row[2];
      // Lookup by name in the table's index map. It finds the object only if
      // buildObjectUsagesForUserTables registered it earlier in the same snapshot.
      DMVIndexUsage indexObject = (DMVIndexUsage)getOrMakeDatabaseObject(tableName, indexName);
      dmvIndexUsages.add(indexObject);
    }
  }

  /**
   * Fills _columnBasedIndexesByName from every table in the data model, once per instance; because
   * of the early return, later snapshots reuse the first build.
   */
  private void buildIndexesByNameMap()
  {
    if (_columnBasedIndexesByName != null)
      return;

    _columnBasedIndexesByName = new CaseInsensitiveHashMap();
    AbstractDBTable[] abstractDBTables =
      getDatabase().getDataModel().getAbstractDBTables();
    for (AbstractDBTable abstractDBTable: abstractDBTables)
    {
      DBColumnBasedIndex[] indexes =
        abstractDBTable.getColumnBasedIndexes();
      for (DBColumnBasedIndex index: indexes)
      {
        String keyColumnDisplay = index.getKeyColumnDisplayString();
        String description;
        if (keyColumnDisplay != null)
          description = index.getDescription();
        // The display string is stored even when it is null, and a later index whose name matches
        // ignoring case replaces the earlier entry.
        _columnBasedIndexesByName.put(index.getName(), keyColumnDisplay);
      }
    }
  }

  /**
   * Returns null for index names not in the data model. buildIndexesByNameMap must have run first,
   * since the field is null until then.
   */
  String getKeyColumnDisplayString(DMVIndexUsage indexUsage)
  {
    return _columnBasedIndexesByName.get(indexUsage.getIndexName());
  }

  /**
   * Get statistics on IO.
   */
  private void snapTableOperationalIOStats()
  {
    // Reads per-index operational IO counters for the current database, joined to sys.indexes for
    // index names and sorted by table name and then index name.
    String tableIOStatsQuery =
      "SELECT object_name(ios.object_id) table_name, si.name AS index_name, ios.object_id, " +
      "ios.index_id, partition_number, leaf_insert_count, leaf_delete_count, " +
      "leaf_update_count, " +
      "leaf_ghost_count, nonleaf_insert_count, nonleaf_delete_count, " +
      "nonleaf_update_count, " +
      "leaf_allocation_count, nonleaf_allocation_count, leaf_page_merge_count, " +
      "nonleaf_page_merge_count, range_scan_count, singleton_lookup_count, " +
      "forwarded_fetch_count, lob_fetch_in_pages, lob_fetch_in_bytes, " +
      "lob_orphan_create_count, lob_orphan_insert_count, " +
      "row_overflow_fetch_in_pages, row_overflow_fetch_in_bytes, " +
      "column_value_push_off_row_count, column_value_pull_in_row_count " +
      "FROM sys.dm_db_index_operational_stats(DB_ID(), null, null, null) ios, sys.indexes si " +
      "WHERE ios.object_id = si.object_id and ios.index_id = si.index_id " +
      "ORDER BY table_name, si.name";

    List<Object[]> results = _instrumentationContext.read(DMVReportConstants.TABLE_OPERATIONAL_IO_STATS_CLASSES,
      tableIOStatsQuery, "Gets IO statistics",
      DMVReportConstants.TABLE_OPERATIONAL_IO_STATS_TABLENAMES);
    // The prefix is lowercased once, so each row's lowercased table name can be tested for
    // containment.
    String tablePrefix = SchemaConstants.getConstants().getTablePrefix().toLowerCase();
    for (Object[] row : results)
    {
      // The filter below is a substring test: a name that contains the prefix anywhere passes, not
      // only one that starts with it.
      String tableName = (String) row [0];

      /* This is hackery to filter out system tables */
      if (tableName.toLowerCase().indexOf(tablePrefix) == -1)
        continue;

      // These casts depend on the column classes in TABLE_OPERATIONAL_IO_STATS_CLASSES matching
      // the SQL column order; adding a column means shifting every index below.
      String indexName = (String)row[1];
      Integer objectID = (Integer) row[2];
      Integer indexID = (Integer) row[3];
      Integer partitionNumber = (Integer) row[4];
      Long leafInsertCount = (Long) row[5];
      Long leafDeleteCount = (Long) row[6];
      Long leafUpdateCount = (Long) row[7];
      Long leafGhostCount = (Long) row[8];
      Long nonLeafInsertCount = (Long) row[9];
      Long nonLeafDeleteCount = (Long) row[10];
      Long nonLeafUpdateCount = (Long) row[11];
      Long leafAllocationCount = (Long) row[12];
      Long nonLeafAllocationCount = (Long) row[13];
      Long leafPageMergeCount = (Long) row[14];
      Long nonLeafPageMergeCount = (Long) row[15];
      Long rangeScanCount = (Long) row[16];
      Long singletonLookupCount = (Long) row[17];
      Long forwardedFetchCount = (Long) row[18];
      Long lobFetchInPages = (Long) row[19];
      Long lobFetchInBytes = (Long) row[20];
      Long lobOrphanCreateCount = (Long) row[21];
      Long lobOrphanInsertCount = (Long) row[22];
      Long rowOverflowFetchInPages = (Long) row[23];
      Long rowOverflowFetchInBytes = (Long) row[24];
      Long columnValuePushOffRowCount = (Long) row[25];
      Long columnValuePullInRowCount = (Long) row[26];

      /* check to see if there is already an entry for the table */
      TableOperationalIOStatsHeader tableStatsHeader =
        _tableOperationalIOStats.get(tableName);
      // One header per table, made from the first row's object id and partition number; later rows
      // for that table only add their stats.
      if (tableStatsHeader == null)
      {
        tableStatsHeader =
          new TableOperationalIOStatsHeader(
          tableName, objectID, partitionNumber);
        _tableOperationalIOStats.put(tableName, tableStatsHeader);
      }

      // Null when the index name is not in the data-model map.
      String keyColumnString = _columnBasedIndexesByName.get(indexName);
      // Null when the table name has no object id; the stat is still built with that null.
      DMVObjectUsage dmvObjectUsage =
        getOrMakeDatabaseObject(tableName, indexName);

      TableOrIndexOperationalIOStat tableOrIndexStat =
        new TableOrIndexOperationalIOStat(tableName, indexName, indexID, partitionNumber,
          objectID, keyColumnString, dmvObjectUsage, leafInsertCount, leafDeleteCount,
          leafUpdateCount, leafGhostCount, nonLeafInsertCount,
          nonLeafDeleteCount, nonLeafUpdateCount, leafAllocationCount,
          nonLeafAllocationCount, leafPageMergeCount, nonLeafPageMergeCount,
          rangeScanCount, singletonLookupCount, forwardedFetchCount,
          lobFetchInPages, lobFetchInBytes, lobOrphanCreateCount,
          lobOrphanInsertCount, rowOverflowFetchInPages,
          rowOverflowFetchInBytes, columnValuePushOffRowCount,
          columnValuePullInRowCount);

      tableStatsHeader.addTableOrIndexIOStat(tableOrIndexStat);
    }
  }

  /**
   * Get statistics on locks.
   */
  private void snapTableOperationalLockStats()
  {
    // Same source and row filter as the IO stats, reduced to lock and latch counters.
    String tableLockStatsQuery =
      "SELECT object_name(ios.object_id) table_name, si.name AS index_name, ios.object_id, " +
      "ios.index_id, partition_number, row_lock_count, row_lock_wait_count, " +
      "row_lock_wait_in_ms, page_lock_count, page_lock_wait_count, " +
      "page_lock_wait_in_ms, index_lock_promotion_attempt_count, " +
      "index_lock_promotion_count, page_latch_wait_count, " +
      "page_io_latch_wait_count, page_io_latch_wait_in_ms " +
      "FROM sys.dm_db_index_operational_stats(DB_ID(), null, null, null) ios, sys.indexes si " +
      "WHERE ios.object_id = si.object_id and ios.index_id = si.index_id " +
      "ORDER BY table_name, si.name";
    List<Object[]> results = _instrumentationContext.read(DMVReportConstants.TABLE_OPERATIONAL_LOCK_STATS_CLASSES,
      tableLockStatsQuery, "Gets statistics on locks",
      DMVReportConstants.TABLE_OPERATIONAL_LOCK_STATS_TABLENAMES);
    String tablePrefix = SchemaConstants.getConstants().getTablePrefix().toLowerCase();
    for (Object[] row : results)
    {
      String tableName = (String) row [0];
      
      /* This is hackery to filter out system tables */
      if (tableName.toLowerCase().indexOf(tablePrefix) == -1)
        continue;

      String indexName = (String)row[1];
      Integer id = (Integer) row[2];

      // Registers the table under its known id before the index lookup below, so the name lookup
      // inside getOrMakeDatabaseObject finds it without another query.
      DMVTableUsage tableUsage = getOrMakeTableObject(id, tableName);

      Integer indexID = (Integer) row[3];
      Integer partitionNumber = (Integer) row[4];
      Long rowLockCount = (Long) row[5];
      Long rowLockWaitCount = (Long) row[6];
      Long rowLockWaitInMS = (Long) row[7];
      Long pageLockCount = (Long) row[8];
      Long pageLockWaitCount = (Long) row[9];
      Long pageLockWaitInMS = (Long) row[10];
      Long indexLockPromotionAttemptCount = (Long) row[11];
      Long indexLockPromotionCount = (Long) row[12];
      Long pageLatchWaitCount = (Long) row[13];
      Long pageIOLatchWaitCount = (Long) row[14];
      Long pageIOLatchWaitInMS = (Long) row[15];

      // Kind of hacky.  If it's an index, the PageIOLatchWaitCount is stored
      // in the index, else it's stored in the table itself.
      if (indexName != null)
      {
        // Get the index and set the pageIOLatchWaitCount
        DMVIndexUsage indexUsage = 
          (DMVIndexUsage)getOrMakeDatabaseObject(tableName, indexName);
        // Null when no index object was registered under this name; in that case no latch count is
        // stored for it.
        if (indexUsage != null)
        {
          indexUsage.setPageIOLatchWaitCount(pageIOLatchWaitCount);
        }
      }
      else
      {
        tableUsage.setPageIOLatchWaitCount(pageIOLatchWaitCount);
      }
      

      /* check to see if there is already an entry for the table */
      TableOperationalLockStatsHeader tableStatsHeader =
        _tableOperationalLockStats.get(tableName);
      if (tableStatsHeader == null)
      {
        tableStatsHeader =
          new TableOperationalLockStatsHeader(
          tableName, id, partitionNumber);
        _tableOperationalLockStats.put(tableName, tableStatsHeader);
      }

      // Key-column display string for the row's index, looked up the same way as in the IO stats.
      String keyColumnString = _columnBasedIndexesByName.get(indexName);
      TableOrIndexOperationalLockStat tableOrIndexStat =
        new TableOrIndexOperationalLockStat(tableName, indexName, indexID,
          keyColumnString, id, partitionNumber, rowLockCount, rowLockWaitCount,
          rowLockWaitInMS, pageLockCount, pageLockWaitCount, pageLockWaitInMS,
          indexLockPromotionAttemptCount, indexLockPromotionCount,
          pageLatchWaitCount, pageIOLatchWaitCount, pageIOLatchWaitInMS);

      tableStatsHeader.addTableOrIndexLockStat(tableOrIndexStat);
    }

    /* Get aggregated database stats for all databases and the instance as a whole. */
    _instanceAggregatedLockStats = DMVAggregatedLockStats.getEmptyLockStats("All databases");
    // Goes straight to the database rather than through the instrumentation context. Passing null
    // as the database id makes the rows cover every database, grouped by name.
    results = getDatabase().read(DMVReportConstants.ALL_OPERATIONAL_LOCK_STATS_CLASSES,
      "SELECT name, COUNT(*), " +
        "SUM(page_lock_count), SUM(page_lock_wait_in_ms), " +
        "SUM(row_lock_wait_count), SUM(row_lock_wait_in_ms), " +
        "SUM(page_io_latch_wait_count), SUM(page_io_latch_wait_in_ms) " +
        "FROM sys.dm_db_index_operational_stats(null, null, null, null), sys.sysdatabases " + 
        "WHERE DBID = database_id GROUP BY name");
    for (Object [] row : results)
    {
      String dbName = (String)row[0];
      Long numObjects = (Long)row[1];
      Long numPageLockWaits = (Long)row[2];
      Long pageLockWaitInMS = (Long)row[3];
      Long numRowLockWaits = (Long)row[4];
      Long rowLockWaitInMS = (Long)row[5];
      Long numPageIOLatchWaits = (Long)row[6];
      Long pageIOLatchWaitInMS = (Long)row[7];

      DMVAggregatedLockStats aggregatedLockStats =
        new DMVAggregatedLockStats(dbName, numObjects,
          numPageLockWaits, pageLockWaitInMS, numRowLockWaits,
          rowLockWaitInMS, numPageIOLatchWaits, pageIOLatchWaitInMS);

      _databaseAggregatedLockStats.add(aggregatedLockStats);
      // Each database's stats are kept on their own and also folded into the instance total.
      _instanceAggregatedLockStats.aggregate(aggregatedLockStats);
    }
  }

  /**
   * Get the CPU utilization for past x minutes.
   */
  private void snapCPUUtilizationInfo(int numMinutes)
  {
    /*
     * Requires knowledge of CPU ticks.
     */
    StringBuilder sb = new StringBuilder();
    // @ts_now divides cpu_ticks by ticks per millisecond, giving "now" on the same millisecond
    // scale that the DATEADD below subtracts record timestamps from.
    sb.append("DECLARE @ts_now bigint = (SELECT cpu_ticks/(cpu_ticks/ms_ticks)FROM sys.dm_os_sys_info); \n");
    // Each record's event time is GETDATE() minus (@ts_now - timestamp) milliseconds. Example:
    // @ts_now 5,000,000 and timestamp 4,940,000 give 60,000 ms, so the event is placed one minute
    // before now. TOP with ORDER BY record_id DESC keeps the newest numMinutes records.
    sb.append("SELECT TOP(")
      .append(numMinutes)
      .append(") record.value('(./Record/@id)[1]', 'int') AS record_id, \n")
      .append("            record.value('(./Record/SchedulerMonitorEvent/SystemHealth/SystemIdle)[1]', 'bigint') \n            AS [SystemIdle], \n")
      .append("            record.value('(./Record/SchedulerMonitorEvent/SystemHealth/ProcessUtilization)[1]', \n            'bigint') \n            AS [SQLProcessUtilization], \n")
      .append("            record.value('(./Record/SchedulerMonitorEvent/SystemHealth/UserModeTime)[1]', 'bigint') \n            AS UserModeTime, \n")
      .append("            record.value('(./Record/SchedulerMonitorEvent/SystemHealth/KernelModeTime)[1]', 'bigint') \n            AS KernelModeTime, \n")
      .append("            record.value('(./Record/SchedulerMonitorEvent/SystemHealth/PageFaults)[1]', 'bigint') \n            AS PageFaults, \n")
      .append("            record.value('(./Record/SchedulerMonitorEvent/SystemHealth/WorkingSetDelta)[1]', 'bigint') \n            AS WorkingSetDelta, \n")
      .append("            record.value('(./Record/SchedulerMonitorEvent/SystemHealth/MemoryUtilization)[1]', 'decimal') \n            AS MemoryUtilization, \n")
      .append("            DATEADD(ms, -1 * (@ts_now - [timestamp]), GETDATE()) AS [Event Time], record\n      FROM ( \n            SELECT [timestamp], CONVERT(xml, record) AS [record] \n            FROM ")
      .append("sys.dm_os_ring_buffers")
      .append(" \n            WHERE ring_buffer_type = N'RING_BUFFER_SCHEDULER_MONITOR' \n")
      .append("            AND record LIKE '%<SystemHealth>%') AS x \nORDER BY record_id DESC");

    // Rows map in column order; the last column is the raw record XML, kept as a string.
    List<Object[]> results = _instrumentationContext.read(DMVReportConstants.CPU_UTILIZATION_QUERY_CLASSES, sb.toString(),
      "Get CPU utilization for past " + numMinutes + " minutes", DMVReportConstants.CPU_UTILIZATION_QUERY_TABLENAMES);

    for (Object[] row : results)
    {
      DMVCPUUtilizationInfo cpuUtilizationInfo = new DMVCPUUtilizationInfo(
        (Integer)row[0], (Integer)row[1], (Integer)row[2], (Long)row[3],
        (Long)row[4], (Long)row[5], (Long)row[6], (BigDecimal)row[7],
        (Date)row[8], (String)row[9]);
      _cpuUtilizationInfos.add(cpuUtilizationInfo);
    }
  }

  /**
   * Groups sessions joined to their connections by client address, program, host and login,
   * keeping only programs whose name starts with the lowercased table prefix. ORDER BY 10 sorts on
   * the tenth column, the summed total scheduled time, largest first.
   */
  private void snapAppServerAggregatedActiveSessions()
  {

    String query = "SELECT ec.client_net_address, es.[program_name],  es.[host_name], es.login_name,  \n" +
    "       COUNT(ec.session_id) AS [session count], \n" +
    "-- Next 6 aggregate info from sessions that still exist\n" +
    "       SUM(es.reads) AS [reads],\n" +
    "       SUM(es.logical_reads) AS [logical_reads],\n" +
    "       SUM(es.writes) AS [writes],\n" +
    "       SUM(es.cpu_time) AS [cpu_time_in_milliseconds],\n" +
    "       SUM(es.total_scheduled_time) AS [total_scheduled_time_in_milliseconds],\n" +
    "       SUM(es.total_elapsed_time) AS [total_elapsed_time_in_milliseconds],\n" +
    "       SUM(es.row_count) AS [row_count],\n" +
    "       SUM(es.memory_usage) AS [memory_usage_in_8k_pages],\n" +
    "-- Next 2 show packet traffic for connection\n" +
    "       SUM(ec.num_reads) AS [num_packets_read],\n" + 
    "       SUM(ec.num_writes) AS [num_packets_written],\n" +
    "       MIN(es.login_time), MAX(es.login_time),\n" +
    "       MIN(es.last_request_start_time), MAX(es.last_request_start_time),\n" +
    "       MIN(es.last_request_end_time), MAX(es.last_request_end_time),\n" +
    "       MIN(ec.connect_time), MAX(ec.connect_time),\n" +
    "       MIN(ec.last_read), MAX(ec.last_read),\n" +
    "       MIN(ec.last_write), MAX(ec.last_write)\n" +
    "FROM sys.dm_exec_sessions AS es INNER JOIN sys.dm_exec_connections AS ec ON es.session_id = ec.session_id \n" +
    "WHERE program_name LIKE '" + SchemaConstants.getConstants().getTablePrefix().toLowerCase() + "%' -- application name \n" +
    "GROUP BY ec.client_net_address, es.[program_name], es.[host_name], es.login_name   \n" +
    "ORDER BY 10 desc";

    List<Object[]> results = _instrumentationContext.read(DMVReportConstants.ACTIVE_APP_SERVERS_CLASSES, query,
      "Get info on connections/sessions from app servers", 
      DMVReportConstants.ACTIVE_APP_SERVERS_TABLENAMES);
    BigDecimal oneTwentyEight = new BigDecimal(128);
    for (Object [] row : results)
    {
      String clientNetAddress = (String)row[0];
      String programName = (String)row[1];
      String hostName = (String)row[2];
      String loginName = (String)row[3];
      Long sessionCount = (Long)row[4];
      Long physicalReads = (Long)row[5];
      Long logicalReads = (Long)row[6];
      Long writes = (Long)row[7];
      Long cpuTimeInMilliseconds = (Long)row[8];
      Long scheduledTimeInMilliseconds = (Long)row[9];
      Long elapsedTimeInMilliseconds = (Long)row[10];
      Long rowCount = (Long)row[11];
      Long memoryPages = (Long)row[12];
      // memory_usage is counted in 8 KB pages, and 128 of them make a megabyte. Example: 300 pages
      // / 128 = 2.34375, which rounds half-even to two places as 2.34.
      BigDecimal memoryUsageInMegabytes = 
        new BigDecimal(memoryPages).divide(oneTwentyEight, 2, RoundingMode.HALF_EVEN);
      Long numPacketsRead = (Long)row[13];
      Long numPacketsWritten = (Long)row[14];
      Date minSessionLogin = (Date)row[15];
      Date maxSessionLogin = (Date)row[16];
      Date minSessionLastRequestStartTime = (Date)row[17];
      Date maxSessionLastRequestStartTime = (Date)row[18];
      Date minSessionLastRequestEndTime = (Date)row[19];
      Date maxSessionLastRequestEndTime = (Date)row[20];
      Date minConnectionConnectTime = (Date)row[21];
      Date maxConnectionConnectTime = (Date)row[22];
      Date minConnectionLastReadTime = (Date)row[23];
      Date maxConnectionLastReadTime = (Date)row[24];
      Date minConnectionLastWriteTime = (Date)row[25];
      Date maxConnectionLastWriteTime = (Date)row[26];

      DMVAppServerAggregatedActiveSessions agg = 
        new DMVAppServerAggregatedActiveSessions(clientNetAddress,
          programName, hostName, loginName, sessionCount, physicalReads,
          logicalReads, writes, cpuTimeInMilliseconds, scheduledTimeInMilliseconds,
          elapsedTimeInMilliseconds, rowCount, memoryUsageInMegabytes,
          numPacketsRead, numPacketsWritten, minSessionLogin, maxSessionLogin,
          minSessionLastRequestStartTime, maxSessionLastRequestStartTime,
          minSessionLastRequestEndTime, maxSessionLastRequestEndTime,
          minConnectionConnectTime, maxConnectionConnectTime,
          minConnectionLastReadTime, maxConnectionLastReadTime,
          minConnectionLastWriteTime, maxConnectionLastWriteTime);
      _appServerAggregatedActiveSessions.add(agg);
    }
  }

  /**
   * Get statistics on the procedure cache.
   */
  private void snapProcedureCacheAnalysis()
  {
    // Returns one aggregate row over the whole plan cache: the plan count, the creation and
    // last-execution ranges, the longest gaps in seconds between creation, last execution and now,
    // and the total execution count.
    String query =
      "SELECT COUNT(*), MIN(creation_time), MAX(creation_time), " +
      "MIN(last_execution_time), MAX(last_execution_time), \n" +
      "MAX(DATEDIFF(s, creation_time, last_execution_time)), " +
      "MAX(DATEDIFF(s, creation_time, SYSDATETIME())), " +
      "MAX(DATEDIFF(s, last_execution_time, SYSDATETIME())), " +
      "SUM(execution_count) \n" +
      "FROM sys.dm_exec_query_stats";

    List<Object[]> results = _instrumentationContext.read(DMVReportConstants.PROCEDURE_CACHE_AGGREGATED_ANALYSIS_CLASSES,
      query, "Get min/max timestamps from procedure cache",
      DMVReportConstants.PROCEDURE_CACHE_AGGREGATED_ANALYSIS_TABLENAMES);

    for (Object[] row : results)
    {
      // An aggregate with no GROUP BY returns exactly one row, and clearStorage nulls the field
      // first, so the assertion holds in each snapshot.
      assert(_procedureCacheAggregatedAnalysis == null);
      _procedureCacheAggregatedAnalysis =
        new DMVProcedureCacheAggregatedAnalysis((Integer)row[0],
          (Date)row[1], (Date)row[2], (Date)row[3], (Date)row[4],
          (Long)row[5], (Long)row[6], (Long)row[7], (Long)row[8]);
    }

    // Same kind of summary, limited to plans executed only once; dividing the times by 1000 gives
    // the millisecond values that the aliases name.
    query = "SELECT COUNT(*), " +
      "MIN(creation_time) AS min_creation_time, " + 
      "MAX(creation_time) AS max_creation_time, " +
      "MAX(DATEDIFF(s, creation_time, SYSDATETIME())) AS residence_time_of_oldest, " +
      " \n" + 
      "SUM(total_elapsed_time/1000) AS total_elapsed_time_in_milliseconds, " +
      "MAX(total_elapsed_time/1000) AS max_elapsed_time_in_milliseconds, \n" +
      "SUM(total_worker_time/1000) AS total_worker_time_in_milliseconds, " +
      "MAX(total_worker_time/1000) AS max_worker_time_in_milliseconds, \n" +
      "SUM(total_logical_reads) AS total_logical_reads, " +
      "MAX(total_logical_reads) AS max_logical_reads, \n" +
      "SUM(total_physical_reads)AS total_physical_reads, " +
      "MAX(total_physical_reads)AS max_physical_reads \n" + 
      "FROM sys.dm_exec_query_stats \n" +
      "WHERE execution_count = 1";

    results = _instrumentationContext.read(DMVReportConstants.PROCEDURE_CACHE_SINGLE_EXECUTION_AGGREGATED_ANALYSIS_CLASSES,
      query, "Get info on plans that were only executed once",
      DMVReportConstants.PROCEDURE_CACHE_SINGLE_EXECUTION_AGGREGATED_ANALYSIS_TABLENAMES);
    for (Object [] row : results)
    {
      // Same one-row reasoning as the first summary above.
      assert(_procedureCacheSingleExecutionAggregatedAnalysis == null);
      _procedureCacheSingleExecutionAggregatedAnalysis =
        new DMVProcedureCacheSingleExecutionAggregatedAnalysis((Integer)row[0],
          (Date)row[1], (Date)row[2],
          (Long)row[3], (BigDecimal)row[4], (BigDecimal)row[5],
          (BigDecimal)row[6], (BigDecimal)row[7],
          (Long)row[8], (Long)row[9], (Long)row[10], (Long)row[11]);
    }
  }

  /**
   * Get a count of the cached pages by database.
   */
  private void snapDatabaseCachePagesInfo()
  {
    // Counts buffer-pool pages by database, modified flag and page type, largest first. The CASE
    // labels database id 32767 as ResourceDb instead of using db_name's result.
    String query = "SELECT COUNT(*) AS cached_pages,  " +
      "      CASE database_id WHEN 32767 THEN 'ResourceDb' ELSE db_name(database_id) END AS dbname, " +
      "       is_modified, page_type FROM sys.dm_os_buffer_descriptors" +
      " GROUP by db_name(database_id), database_id, is_modified, page_type ORDER BY cached_pages DESC";
    List<Object[]> results = _instrumentationContext.read(DMVReportConstants.CACHED_PAGES_BY_DATABASE_CLASSES,
      query, "Get # of cached pages/database", DMVReportConstants.CACHED_PAGES_BY_DATABASE_TABLENAMES);
    for (Object [] row : results)
    {
      // The columns are reordered here: the name is row[1] and the count is row[0].
      DMVDatabaseCachedPages dmvDCP =
        new DMVDatabaseCachedPages((String)row[1], (BigDecimal)row[0],
          (Integer)row[2], (String)row[3]);
      _databaseCachedPages.add(dmvDCP);
    }

    // Maps the current database's cached pages to objects and indexes through allocation units and
    // partitions. COUNT(*)/128 is integer division, so 300 buffers report 2 MB.
    query = "SELECT OBJECT_NAME(p.[object_id]) AS [ObjectName], p.[object_id], \n" +
      "p.index_id, COUNT(*)/128 AS [buffer size(MB)],  COUNT(*) AS [buffer_count] \n" +
      "FROM sys.allocation_units AS a\n" +
      "INNER JOIN sys.dm_os_buffer_descriptors AS b\n" +
      "ON a.allocation_unit_id = b.allocation_unit_id\n" +
      "INNER JOIN sys.partitions AS p\n" +
      "ON a.container_id = p.hobt_id\n" +
      "WHERE b.database_id = DB_ID()\n" +
      "AND p.[object_id] > 100\n" +
      "GROUP BY p.[object_id], p.index_id\n" +
      "ORDER BY buffer_count DESC";
    results = _instrumentationContext.read(DMVReportConstants.CACHED_PAGES_BY_OBJECT_CLASSES,
      query, "Get # of cached pages/object in the current database",
      DMVReportConstants.CACHED_PAGES_BY_OBJECT_TABLENAMES);
    for (Object [] row : results)
    {
      String tableName = (String)row[0];
      Integer objectID = (Integer)row[1];
      // Known object id, so no lookup query runs; the index lookup by id can return null when that
      // index was never registered.
      DMVTableUsage tableUsage = getOrMakeTableObject(objectID, tableName);

      Integer indexID = (Integer)row[2];
      DMVIndexUsage indexUsage = tableUsage.getIndexesByIndexID().get(indexID);

      Integer cacheUsageInMegabytes = (Integer)row[3];
      Integer numBuffers = (Integer)row[4];

      DMVObjectCachedPages dmvOCP =
        new DMVObjectCachedPages(tableUsage, tableName, objectID, indexUsage, indexID,
          cacheUsageInMegabytes, numBuffers);
      _objectCachedPages.add(dmvOCP);
    }
  }

  /**
   * Get statistics on the query optimizer.
   */
  private void snapQueryOptimzerInfo()
  {
    // Copies the optimizer counters as they are, one object per row.
    String query = "SELECT counter, occurrence, value FROM " +
      "sys.dm_exec_query_optimizer_info";
    List<Object[]> results = _instrumentationContext.read(DMVReportConstants.QUERY_OPTIMIZER_INFO_CLASSES,
      query, "Get query optimizer info", DMVReportConstants.QUERY_OPTIMIZER_INFO_TABLENAMES);
    for (Object[] row : results)
    {
      QueryOptimizerInfo qoi = 
        new QueryOptimizerInfo((String)row[0], (Long)row[1], (BigDecimal)row[2]);
      _queryOptimizerInfos.add(qoi);
    }
  }

  /**
   * Get statistics on physical database I/O for each database file.  Also
   * aggregate info for each database.
   */
  private void snapVirtualFileStats()
  {
    // Unions the current database's files with tempdb's (database id 2,
    // tempdb.sys.database_files), sorted by database and then file name. The left outer join
    // leaves the file-group name null for files with no matching filegroup.
    String query =
      " SELECT   DB_NAME(database_id)  ,\n" +
      "          FILE_NAME(vfs.file_id),\n" +
      "          fg.name               ,\n" +
      "          num_of_reads          ,\n" +
      "          io_stall_read_ms      ,\n" +
      "          num_of_writes         ,\n" +
      "          io_stall_write_ms     ,\n" +
      "          size_on_disk_bytes    ,\n" +
      "          num_of_bytes_read     ,\n" +
      "          num_of_bytes_written   \n" +
      " FROM     sys.dm_io_virtual_file_stats(db_id(),NULL) vfs\n" +
      "          INNER JOIN sys.database_files df\n" +
      "          ON       vfs.file_id = df.file_id\n" +
      "          LEFT OUTER JOIN sys.filegroups fg\n" +
      "          ON       df.data_space_id = fg.data_space_id\n" +
      "UNION ALL\n " +
      "SELECT   DB_NAME(database_id)  ,\n" +
      "          df.name,\n" +
      "          fg.name               ,\n" +
      "          num_of_reads          ,\n" +
      "          io_stall_read_ms      ,\n" +
      "          num_of_writes         ,\n" +
      "          io_stall_write_ms     ,\n" +
      "          size_on_disk_bytes    ,\n" +
      "          num_of_bytes_read     ,\n" +
      "          num_of_bytes_written   \n" +
      " FROM     sys.dm_io_virtual_file_stats(2,NULL) vfs\n" +
      "          INNER JOIN tempdb.sys.database_files df\n" +
      "          ON       vfs.file_id = df.file_id\n" +
      "          LEFT OUTER JOIN sys.filegroups fg\n" +
      "          ON       df.data_space_id = fg.data_space_id\n" +
      " ORDER BY 1,\n" +
      "          2";
    List<Object[]> results = _instrumentationContext.read(DMVReportConstants.VIRTUAL_FILE_STATS_CLASSES,
      query, "Get virtual file stats", DMVReportConstants.VIRTUAL_FILE_STATS_TABLENAMES);
    for (Object[] row : results)
    {
      VirtualFileStats vfs = new VirtualFileStats((String)row[0],
        (String)row[1], (String)row[2], (Long)row[3], (Long)row[4],
        (Long)row[5], (Long)row[6], (BigDecimal)row[7],
        (BigDecimal)row[8], (BigDecimal)row[9]);
      _virtualFileStats.add(vfs);

      // Per-database total. The first row is copied into a separate object instead of storing vfs
      // itself, so folding later rows into it leaves the per-file entry unchanged.
      VirtualFileStats aggregatedStats =
        _aggregatedVirtualFileStatsByDBName.get(vfs.getDatabaseName());
      if (aggregatedStats == null)
      {
        aggregatedStats = new VirtualFileStats(
          (String)row[0], (String)row[1], (String)row[2], (Long)row[3], (Long)row[4],
          (Long)row[5], (Long)row[6], (BigDecimal)row[7],
          (BigDecimal)row[8], (BigDecimal)row[9]);
        _aggregatedVirtualFileStatsByDBName.put(
            aggregatedStats.getDatabaseName(), aggregatedStats);
      }
      else
      {
        aggregatedStats.aggregate(vfs);
      }

      // now group the per-file stats by database name
      List<VirtualFileStats> stats = _virtualFileStatsByDBName.get(vfs.getDatabaseName());
      if (stats == null)
      {
        stats = new ArrayList<VirtualFileStats>();
        _virtualFileStatsByDBName.put(vfs.getDatabaseName(), stats);
      }

      stats.add(vfs);
    }

    // now we have the information, aggregate the stats into a map by database name and file group
    for (String dbName : _virtualFileStatsByDBName.keySet())
    {
      // A fresh file-group map per database. Each group starts from an all-zero stats object with
      // no file name and adds up every file in it. Example: two PRIMARY files with 10 and 5 reads
      // give PRIMARY 15 reads.
      List<VirtualFileStats> stats = _virtualFileStatsByDBName.get(dbName);
      Map<String, VirtualFileStats> statsByFileGroup = new HashMap<String, VirtualFileStats>();
      _aggregatedVFSByDBAndFileGroup.put(dbName, statsByFileGroup);

      for (VirtualFileStats vfs : stats)
      {
        String fileGroup = vfs.getFileGroupName();
        // A null group name, for example from the outer join, is stored under the empty string.
        if (fileGroup == null)
          fileGroup = "";
        
        VirtualFileStats aggregatedStats = statsByFileGroup.get(fileGroup);
        if (aggregatedStats == null)
        {
          aggregatedStats =
            new VirtualFileStats(dbName, null, fileGroup, 0L, 0L, 0L, 0L, 
              BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
          statsByFileGroup.put(fileGroup, aggregatedStats);
        }

        aggregatedStats.aggregate(vfs);
      }
    }
  }

  /**
   * Get statistics on internal and user objects allocated/deallocated in the
   * TempDB database per session.
   */
  private void snapSessionSpaceUsage()
  {
    // For each session, adds the session's own tempdb internal-object page counts to the summed
    // counts of its tasks. The join on session id keeps only sessions that currently have task
    // rows.
    String query =
      "SELECT t1.session_id, " +
      "(t1.internal_objects_alloc_page_count + task_alloc),     " +
      "(t1.internal_objects_dealloc_page_count + task_dealloc) " +
      "FROM sys.dm_db_session_space_usage AS t1,     " +
      "(SELECT session_id,         " +
      "SUM(internal_objects_alloc_page_count) AS task_alloc,         " +
      "SUM (internal_objects_dealloc_page_count) AS task_dealloc     " +
      "FROM sys.dm_db_task_space_usage     " +
      "GROUP BY session_id) AS t2 " +
      "WHERE t1.session_id = t2.session_id " +
      "AND t1.session_id > 50 " +
      "ORDER BY 1 DESC";
    List<Object[]> results = _instrumentationContext.read(DMVReportConstants.SESSION_SPACE_USAGE_CLASSES,
      query, "Get session space usage in temp db", DMVReportConstants.SESSION_SPACE_USAGE_TABLENAMES);
    // The aggregate starts empty each snapshot and takes in every session row.
    _aggregatedSessionSpaceUsage = SessionSpaceUsage.getEmptySessionSpaceUsage();
    for (Object [] row : results)
    {
     SessionSpaceUsage sessionSpaceUsage =
       new SessionSpaceUsage((Long)row[0], (Long)row[1], (Long)row[2]);
      _sessionSpaceUsages.add(sessionSpaceUsage);
      _aggregatedSessionSpaceUsage.aggregate(sessionSpaceUsage);
    }
  }

  /**
   * Get statistics on enterprise-only features used in the current database.
   */
  private void snapEnterpriseOnlyFeatures()
  {
    // One object per enterprise-only feature persisted in the current database, ordered by name.
    String query = "SELECT feature_name, feature_id FROM " +
      "sys.dm_db_persisted_sku_features" + 
      " ORDER BY feature_name";
    List<Object[]> results = _instrumentationContext.read(DMVReportConstants.ENTERPRISE_ONLY_FEATURES_CLASSES,
      query, "Get info on enterprise-only features used in the current database",
      DMVReportConstants.ENTERPRISE_ONLY_FEATURES_TABLENAMES);
    for (Object [] row : results)
    {
      DMVEnterpriseOnlyFeature feature =
        new DMVEnterpriseOnlyFeature((String)row[0], (Integer)row[1]);
      _enterpriseOnlyFeatures.add(feature);
    }
  }

  private void snapWaitStats()
  {
    // Wait types are sorted by wait time, largest first.
    String waitStatsQuery =
      "SELECT wait_type, waiting_tasks_count, wait_time_ms, max_wait_time_ms, " +
      "signal_wait_time_ms FROM " +
      "sys.dm_os_wait_stats ORDER BY wait_time_ms DESC";
    List<Object[]> results = _instrumentationContext.read(DMVReportConstants.WAIT_STATS_CLASSES,
      waitStatsQuery, "Gets statistics on waits", DMVReportConstants.WAIT_STATS_TABLENAMES);

    // Totals must be complete before any percentage is set, which is why there is a second loop.
    // filteredWaitTime adds up only the types not in FILTERED_WAIT_TYPES. Example: rows of 600,
    // 300 (a listed type) and 100 ms give totalWaitTime 1000 and filteredWaitTime 700. The 300 row
    // gets only updatePercent(1000); the other two also get updateFilteredPercent(700).
    long totalWaitTime = 0l;
    long filteredWaitTime = 0l;
    long totalSignalWaitTime = 0l;
    List<WaitStat> waitStats = new ArrayList<WaitStat>();
    for (Object[] row: results)
    {
      String waitType = (String)row[0];
      Long waitTime = (Long)row[2];
      totalWaitTime += waitTime;

      boolean filterOut = DMVReportConstants.FILTERED_WAIT_TYPES.contains(waitType);
      if (!filterOut)
        filteredWaitTime += waitTime;

      Long signalWaitTime = (Long)row[4];
      totalSignalWaitTime += signalWaitTime;
      WaitStat waitStat = new WaitStat(waitType, (Long)row[1], waitTime, (Long)row[3], signalWaitTime,
        filterOut);
      waitStats.add(waitStat);
    }

    for (WaitStat waitStat: waitStats)
    {
      waitStat.updatePercent(totalWaitTime);
      if (!waitStat.isFilteredOut())
        waitStat.updateFilteredPercent(filteredWaitTime);
    }

    // The summary holds the list and the overall and signal totals; the filtered total reaches
    // only the per-stat updates.
    _waitStatSummary =
      new DMVWaitStatSummary(waitStats, totalWaitTime, totalSignalWaitTime);
  }

  /**
   * Get statistics on Microsoft SQL Server Latches.
   */
  private void snapOSLatchStats()
  {
    // SELECT * ties the casts below to the view's own column order.
    List<Object[]> results = _instrumentationContext.read(DMVReportConstants.OS_LATCH_STATS_CLASSES,
      "SELECT * FROM sys.dm_os_latch_stats", "Gets statistics on OS latches",
      DMVReportConstants.OS_LATCH_STATS_TABLENAMES);

    for (Object[] row: results)
    {
      String latchClass = (String)row[0];
      OSLatchStat osLatchStat = new OSLatchStat(latchClass, (BigDecimal)row[1],
        (Integer)row[2], (Integer)row[3]);
      _osLatchStats.add(osLatchStat);
    }
  }

  /**
   * Get statistics on Microsoft SQL Server Performance counters.
   */
  void snapPerformanceCounters()
  {
    String perfCountersQuery =
      "SELECT object_name, counter_name, instance_name, cntr_value, cntr_type FROM " +
      "sys.dm_os_performance_counters";
    List<Object[]> results =
      _instrumentationContext.read(DMVReportConstants.PERFORMANCE_COUNTERS_CLASSES, perfCountersQuery,
      "Gets performance counters", DMVReportConstants.PERFORMANCE_COUNTERS_TABLENAMES);
    for (Object[] row: results)
    {
      String objectName = (String)row[0];
      // Keeps the text after the first colon, trimmed. Example: "SQLServer:Buffer Manager" becomes
      // "Buffer Manager". A name without a colon is kept whole, because indexOf returns -1 and
      // substring then starts at 0.
      String shortObjectName = objectName.substring(objectName.indexOf(":") + 1).trim(); // strip off name of instance
      PerformanceCounter perfCounter =
        new PerformanceCounter(objectName, (String)row[1], (String)row[2], (Long)row[3], (Integer)row[4]);
      _allPerformanceCounters.add(perfCounter);
      // Each counter goes into both the flat list and the list for its short object name.
      List<PerformanceCounter> list =
        _performanceCountersByShortObjectName.get(shortObjectName);
      if (list == null)
      {
        list = new ArrayList<PerformanceCounter>();
        _performanceCountersByShortObjectName.put(shortObjectName, list);
      }
      list.add(perfCounter);
    }
  }

  /**
   * Resets the collected results before a new snapshot.
   * _physicalOperatorNamesWithObjectAccess,
   * _columnBasedIndexesByName and _aggregateQueryStats are not touched here.
   */
  public void clearStorage()
  {
    // Lists and maps are cleared in place, so references handed out earlier by the getters see the
    // new snapshot's contents; fields set to null here are replaced instead.
    // _instanceAggregatedLockStats is also left alone until the lock step replaces it.
    _queries.clear();
    _topQueriesByQueryHashHandle.clear();
    _topQueriesByQueryPlanHashHandle.clear();
    _allCachedQueriesSharingPlanByPlanHashHandle.clear();
    _tableObjects.clear();
    _hotObjects.clear();
    _usageStatsByTable.clear();
    _allPerformanceCounters.clear();
    _performanceCountersByShortObjectName.clear();
    _waitStatSummary = null;
    _osLatchStats.clear();
    _tableOperationalLockStats.clear();
    _tableOperationalIOStats.clear();
    _sessionSpaceUsages.clear();
    _aggregatedSessionSpaceUsage = null;
    _virtualFileStats.clear();
    _aggregatedVirtualFileStatsByDBName.clear();
    _aggregatedVFSByDBAndFileGroup.clear();
    _virtualFileStatsByDBName.clear();
    _queryOptimizerInfos.clear();
    _cpuUtilizationInfos.clear();
    _databaseAggregatedLockStats.clear();
    _databaseCachedPages.clear();
    _objectCachedPages.clear();
    _appServerAggregatedActiveSessions.clear();
    _dmvOSSysInfo = null;
    _procedureCacheAggregatedAnalysis = null;
    _procedureCacheSingleExecutionAggregatedAnalysis = null;
    _unusedIndexesByTables.clear();
    _enterpriseOnlyFeatures.clear();
  }

  /**
   * tempdb is recreated each time SQL Server starts, so its creation date serves as the server
   * start time; an empty result throws from get(0).
   */
  public Date findServerStartupTime()
  {
    List<Object[]> list = DatabaseDependencies.getDatabaseAccessor().read(new GWJdbcType[] { GWJdbcType.TIMESTAMP },
      "select create_date from master.sys.databases where name = 'tempdb'");
    Object[] row = list.get(0);
    return (Date)row[0];
  }

  /**
   * Reads the top queries, optionally limited to a time window and to the product code. It parses
   * each plan's XML and folds plan rows into one DMVQuery per sql handle; without a begin time it
   * also stores cache-wide totals.
   */
  public void snapTopQueries(Integer requestedNumTopQueries,
    Date beginTime, Date endTime, boolean restrictOnProductCode,
    boolean synchIndexNames)
  {
    // Overwrites the field, so the interval variant's 400 becomes this snapshot's top-query count.
    _numTopQueries = (requestedNumTopQueries == null ? DMVReportConstants.NUM_TOP_QUERIES_DEFAULT : requestedNumTopQueries);
    String productCode = restrictOnProductCode ? _productCode : null;
    String topQueriesQuery =
      DMVReportConstants.getTopQueriesQuery(productCode, _numTopQueries, beginTime, endTime);

    List<Object[]> list = _instrumentationContext.read(DMVReportConstants.TOP_QUERIES_CLASSES,
      topQueriesQuery, "Gets statistics on top queries", DMVReportConstants.TOP_QUERIES_TABLENAMES);

    // Builds the index name map and the data-model table objects that the lock and IO steps read
    // later.
    if (synchIndexNames)
      buildMapOfIndexNamesToKeyColumns();

    for (Object[] row : list)
    {
      // The column order is fixed by TOP_QUERIES_CLASSES and the generated query; every index
      // below depends on it.
      byte[] planHandle = (byte[])row[0];
      byte[] sqlHandle = (byte[])row[1];
      Long executionCount = (Long)row[2];
      Long totalWorkerTime = (Long)row[3];
      Long lastWorkerTime = (Long)row[4];
      Long minWorkerTime = (Long)row[5];
      Long maxWorkerTime = (Long)row[6];
      Long totalElapsedTime = (Long)row[7];
      Long lastElapsedTime = (Long)row[8];
      Long minElapsedTime = (Long)row[9];
      Long maxElapsedTime = (Long)row[10];
      Long totalPhysicalReads = (Long)row[11];
      Long lastPhysicalReads = (Long)row[12];
      Long minPhysicalReads = (Long)row[13];
      Long maxPhysicalReads = (Long)row[14];
      Long totalLogicalReads = (Long)row[15];
      Long lastLogicalReads = (Long)row[16];
      Long minLogicalReads = (Long)row[17];
      Long maxLogicalReads = (Long)row[18];
      Long totalLogicalWrites = (Long)row[19];
      Long lastLogicalWrites = (Long)row[20];
      Long minLogicalWrites = (Long)row[21];
      Long maxLogicalWrites = (Long)row[22];
      String args = (String)row[23];
      String sqlText = (String)row[24];
      Timestamp creationTime = (Timestamp)row[25];
      Timestamp lastExecutionTime = (Timestamp)row[26];
      String queryPlanXML = (String)row[27];
      byte[] queryHash = (byte[]) row[28];
      byte[] queryPlanHash = (byte[]) row[29];
      int planGenerationNum = (Integer) row[30];

      Document documentElement = null;

      // Plans without XML keep a null document and are skipped by addReferencedObjectsToPlans. Any
      // parse failure is rethrown unchecked and aborts the whole snapshot.
      if (queryPlanXML != null)
      {
        try
        {
          documentElement =
            _documentbuilder.parse(StreamUtil.getStringInputStream(queryPlanXML));
        }
        catch (Exception e)
        {
          throw new RuntimeException(e);
        }
      }

      DMVPlan dmvPlan = DMVPlan.constructDMVPlan(this, planHandle,
        executionCount, totalWorkerTime, lastWorkerTime, minWorkerTime,
        maxWorkerTime, totalElapsedTime, lastElapsedTime, minElapsedTime,
        maxElapsedTime, totalPhysicalReads, lastPhysicalReads,
        minPhysicalReads, maxPhysicalReads, totalLogicalReads,
        lastLogicalReads, minLogicalReads, maxLogicalReads,
        totalLogicalWrites, lastLogicalWrites, minLogicalWrites,
        maxLogicalWrites, creationTime, lastExecutionTime, queryPlanXML,
        documentElement, queryHash, queryPlanHash, planGenerationNum);
      DMVHandle queryHandle = new DMVHandle(sqlHandle);
      // The first row for a sql handle creates the query with this plan's stats, and later rows
      // add their stats to it; every row's plan is attached either way.
      DMVQuery dmvQuery = _queries.get(queryHandle);
      if (dmvQuery == null)
      {
        dmvQuery = new DMVQuery(queryHandle, args, sqlText, dmvPlan);
        _queries.put(dmvQuery.getSqlHandle(), dmvQuery);
      }
      else
      {
        dmvQuery.addStats(dmvPlan);
      }

      dmvQuery.addPlan(dmvPlan);
      dmvPlan.setDMVQuery(this, dmvQuery);
    }

    // Get total stats on all queries
    if (beginTime == null)
    {
      list = _instrumentationContext.read(DMVReportConstants.ALL_QUERIES_AGGREGATION_CLASSES, 
        "SELECT " +
          "COUNT(*), SUM(execution_count), " +
          "SUM(total_elapsed_time), SUM(total_worker_time), " +
          "SUM(total_elapsed_time - total_worker_time), " +
          "SUM(total_physical_reads), SUM(total_logical_reads), " +
          "SUM(total_logical_writes) FROM sys.dm_exec_query_stats", 
        "Get aggregated stats for all queries", DMVReportConstants.ALL_QUERIES_AGGREGATION_TABLENAMES);
    
      // An aggregate with no GROUP BY yields one row, so the loop body runs once.
      assert(list != null && list.size() == 1);
      for (Object[] row : list)
      {
        Long count = (Long)row[0];
        Long totalExecutionCount = (Long)row[1];
        Long totalElapsedTime = (Long)row[2];
        Long totalWorkerTime = (Long)row[3];
        Long totalWaitTime = (Long)row[4];
        Long totalPhysicalReads = (Long)row[5];
        Long totalLogicalReads = (Long)row[6];
        Long totalLogicalWrites = (Long)row[7];

        _aggregateQueryStats = new DMVAggregatedQueryStats(count, totalExecutionCount, totalElapsedTime,
          totalWorkerTime, totalWaitTime, totalPhysicalReads,
          totalLogicalReads, totalLogicalWrites);
      }
    }
  }

  /**
   * Links each plan that has XML to the tables and indexes it names, then lets every plan, with or
   * without XML, finish its setup against this instance.
   */
  public void addReferencedObjectsToPlans()
  {
    for (DMVQuery query : _queries.values())
    {
      for (DMVPlan plan : query.getPlans())
      {
        if (plan.getQueryPlanXML() != null)
        {
          parsePlanForObjectsAndOps(plan);
        }
        plan.finishInstantiation(this);
      }
    }
  }

  /**
   * This takes ALL queries in the cache and sees if there are any that
   * share a query plan hash value OTHER than the top queries that are returned by
   * the query stats table.
   */
  public void snapAllQueriesSharingQueryXXXHashValues()
  {
    // Groups all cached plans whose query_plan_hash appears on more than one query-stats row by
    // plan hash, sql handle and text, summing their stats. ORDER BY 5 sorts on the summed elapsed
    // milliseconds, largest first.
    List<Object[]> list = _instrumentationContext.read(
      DMVReportConstants.ALL_QUERIES_SHARING_QUERY_PLAN_HASH_VALUES_CLASSES, 
      "SELECT " +
      "query_plan_hash, qs.sql_handle, text, " +
      "SUM(qs.execution_count), SUM(qs.total_elapsed_time/1000), " +
      "SUM(qs.total_logical_reads), SUM(qs.total_physical_reads), " + 
      "SUM(qs.total_logical_writes), COUNT(*) " +
      "FROM sys.dm_exec_query_stats qs " +
      "CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) " +
      "WHERE query_plan_hash IN ( " +
      "SELECT query_plan_hash FROM sys.dm_exec_query_stats " +
      "GROUP BY query_plan_hash HAVING COUNT(*) > 1) " + 
      "GROUP BY query_plan_hash, qs.sql_handle, text ORDER BY 5 DESC",
      "Finds all queries in the cache sharing a query plan hash value",
    DMVReportConstants.ALL_QUERIES_SHARING_QUERY_PLAN_HASH_VALUES_TABLENAMES);

    for (Object[] row : list)
    {
      byte[] queryPlanHashHandleBytes = (byte[])row[0];
      DMVHandle queryPlanHashHandle = new DMVHandle(queryPlanHashHandleBytes);
      
      byte[] sqlHandleBytes = (byte[])row[1];
      DMVHandle sqlHandle = new DMVHandle(sqlHandleBytes);

      String text = (String)row[2];
      Integer executionCount = (Integer)row[3];
      BigDecimal elapsedTimeInMillis = (BigDecimal)row[4];
      Long logicalReads = (Long)row[5];
      Long physicalReads = (Long)row[6];
      Long logicalWrites = (Long)row[7];
      Integer numInstances = (Integer)row[8];

      DMVQueryPlanHashMatch match = new DMVQueryPlanHashMatch(queryPlanHashHandle,
        sqlHandle, text, executionCount, elapsedTimeInMillis,
        logicalReads, physicalReads, logicalWrites, numInstances);
      // Each plan hash collects one match per distinct sql handle and text, in descending elapsed
      // order.
      List<DMVQueryPlanHashMatch> matches = _allCachedQueriesSharingPlanByPlanHashHandle.get(queryPlanHashHandle);
      if (matches == null)
      {
        matches = new ArrayList<DMVQueryPlanHashMatch>();
        _allCachedQueriesSharingPlanByPlanHashHandle.put(queryPlanHashHandle, matches);
      }

      matches.add(match);
    }
  }

  /**
   * Keeps plan hashes with more than one distinct sql handle and text. The SQL's HAVING counts raw
   * cache rows, so one statement cached several times under the same hash passes there but fails
   * this check.
   */
  public List<DMVHandle> getAllQueryPlanHashesWithMultipleQueries()
  {
    ArrayList<DMVHandle> list = new ArrayList<DMVHandle>();
    for (DMVHandle queryHashHandle: _allCachedQueriesSharingPlanByPlanHashHandle.keySet())
    {
      if (_allCachedQueriesSharingPlanByPlanHashHandle.get(queryHashHandle).size() > 1)
        list.add(queryHashHandle);
    }

    return list;
  }

  /**
   * Returns the live list, or null for an unknown handle.
   */
  public List<DMVQueryPlanHashMatch> getAllQueriesByQueryPlanHashHandle(DMVHandle queryPlanHashHandle)
  {
    return _allCachedQueriesSharingPlanByPlanHashHandle.get(queryPlanHashHandle);
  }

  public Map<DMVHandle, Set<DMVQuery>> getTopQueriesByQueryPlanHashHandle()
  {
    return _topQueriesByQueryPlanHashHandle;
  }

  /**
   * Same size-above-one test, applied to the top-query hash map.
   */
  public List<DMVHandle> getTopQueryHashesWithMultipleQueries()
  {
    ArrayList<DMVHandle> list = new ArrayList<DMVHandle>();
    for (DMVHandle queryHashHandle: _topQueriesByQueryHashHandle.keySet())
    {
      if (_topQueriesByQueryHashHandle.get(queryHashHandle).size() > 1)
        list.add(queryHashHandle);
    }

    return list;
  }

  public Set<DMVQuery> getTopQueriesByQueryHashHandle(DMVHandle queryHashHandle)
  {
    return _topQueriesByQueryHashHandle.get(queryHashHandle);
  }

  public Map<DMVHandle, Set<DMVQuery>> getTopQueriesByQueryHashHandle()
  {
    return _topQueriesByQueryHashHandle;
  }

  /**
   * Same size-above-one test, applied to the top-query plan hash map.
   */
  public List<DMVHandle> getTopQueryPlanHashesWithMultipleQueries()
  {
    ArrayList<DMVHandle> list = new ArrayList<DMVHandle>();
    for (DMVHandle queryPlanHashHandle: _topQueriesByQueryPlanHashHandle.keySet())
    {
      if (_topQueriesByQueryPlanHashHandle.get(queryPlanHashHandle).size() > 1)
        list.add(queryPlanHashHandle);
    }

    return list;
  }

  public Set<DMVQuery> getTopQueriesByQueryPlanHashHandle(DMVHandle queryPlanHashHandle)
  {
    return _topQueriesByQueryPlanHashHandle.get(queryPlanHashHandle);
  }

  /**
   * Builds the index name map if it does not exist yet, then registers a table usage for each
   * data-model table found in the catalog schema; tables missing from the schema are skipped.
   */
  private void buildMapOfIndexNamesToKeyColumns()
  {
    // Upgrade renames indexes on disk to the data model's names, so the map built next is keyed by
    // the names the DMVs report; the tables' object ids are read from the catalog's schema.
    DatabaseSchema dbSchema = getDatabase().getDBCatalogSupport().buildDatabaseSchema();

    buildIndexesByNameMap();

    for (DBTable dbTable: getDatabase().getDataModel().getDBTables())
    {
      TableSchema tableSchema = dbSchema.getTable(dbTable.getName());
      if (tableSchema != null)
        getOrMakeTableObject(tableSchema.getObjectID(), dbTable.getName());
    }
  }

  /**
   * Works in two passes. First every user table and index is registered by id, with rows that have
   * no index name becoming the table itself; then each index's key columns are added in key order.
   */
  public void buildObjectUsagesForUserTables()
  {
    List<Object[]> list = _instrumentationContext.read(DMVReportConstants.USER_TABLES_AND_INDEXES_CLASSES, 
        "SELECT OBJECT_NAME(i.object_id) AS 'TableName', i.object_id, " +
        "       i.name AS 'IndexName', i.index_id, STATS_DATE(i.object_id, i.index_id) " +
        "FROM sys.indexes i " +
        "WHERE objectproperty(i.object_id, 'IsUserTable') = 1 " +
        "ORDER BY i.object_id, i.index_id", 
        "Gets all metadata for all user tables and indexes",
        DMVReportConstants.USER_TABLES_AND_INDEXES_TABLENAMES);
    for (Object[] row : list)
    {
      String tableName = (String)row[0];
      Integer objectID = (Integer)row[1];
      String indexName = (String)row[2];
      Integer indexID = (Integer)row[3];
      Date statsDate = (Date)row[4];

      getOrMakeDatabaseObject(objectID, tableName, indexID, indexName, statsDate);
    }

    list = _instrumentationContext.read(DMVReportConstants.USER_INDEXES_KEY_COLUMNS_CLASSES, 
        "SELECT OBJECT_NAME(i.object_id) AS 'TableName', i.index_id, LOWER(c.name) " +
        "FROM sys.index_columns i, sys.columns c " +
        "WHERE i.object_id = c.object_id " +
        "AND i.column_id = c.column_id " +
        "AND " +
        "      objectproperty(i.object_id, 'IsUserTable') = 1 " +
        "AND i.index_id > 0 " + 
        "AND key_ordinal > 0 " +
        "ORDER BY TableName, i.index_id, key_ordinal",
        "Gets all key columns for all user indexes",
        DMVReportConstants.USER_INDEXES_KEY_COLUMNS_TABLENAMES);
    for (Object[] row : list)
    {
      String tableName = (String)row[0];
      Integer indexID = (Integer)row[1];
      String keyColumnName = (String)row[2];

      // Relies on the first pass having created every table and index, since the second query
      // covers only user-table indexes with an id above zero.
      DMVTableUsage tableUsage = _tableObjects.get(tableName);
      DMVIndexUsage indexUsage = tableUsage.getIndexesByIndexID().get(indexID);
      indexUsage.addKeyColumn(keyColumnName);
    }
  }

  /**
   * Reads every user-table index with its usage counters. The left outer join keeps indexes with
   * no usage row, whose counters come back null and are stored as 0. Rows arrive most used first,
   * which sets the order of _hotObjects.
   */
  public void snapUsageStats()
  {
    List<Object[]> list = _instrumentationContext.read(DMVReportConstants.HOT_OBJECTS_CLASSES,
      "SELECT OBJECT_NAME(i.object_id) AS 'TableName', " +
        "       i.object_id, " +
        "       i.name as 'idx_name', " +
        "       i.index_id, " +
        "       STATS_DATE(i.object_id, i.index_id), " +
        "       (user_seeks + user_scans + user_lookups + user_updates) AS 'total_usage_count', " +
        "       user_seeks, " +
        "       user_scans, " +
        "       user_lookups, " +
        "       user_updates " +
        "FROM sys.indexes i " +
        "LEFT OUTER JOIN sys.dm_db_index_usage_stats ios ON " +
        "database_id = db_id() AND " +
        "      i.object_id = ios.object_id AND i.index_id = ios.index_id " +
        "WHERE objectproperty(i.object_id, 'IsUserTable') = 1 " +
        "ORDER BY total_usage_count DESC",
        "Gets statistics on hot objects",
        DMVReportConstants.USAGE_STATS_TABLENAMES);
    for (Object[] row : list)
    {
      Integer objectID = (Integer)row[1];
      String tableName = (String)row[0];
      Integer indexID = (Integer)row[3];
      String indexName = (String)row[2];
      Date statsDate = (Date)row[4];
      DMVObjectUsage objectUsage = getOrMakeDatabaseObject(objectID, tableName, indexID, indexName, statsDate);

      // Null only when a row has neither an index name nor a table name.
      if (objectUsage != null)
      {
        objectUsage.setIndexOpCountsSet();

        Long totalUsageCount = (Long)row[5];
        Long userSeeks = (Long)row[6];
        Long userScans = (Long)row[7];
        Long userLookups = (Long)row[8];
        Long userUpdates = (Long)row[9];

        // A sum over the outer join's nulls is null, so indexes with no usage get 0 in every
        // counter.
        objectUsage.setTotalUsageCount(totalUsageCount != null ? totalUsageCount.longValue() : 0L);
        objectUsage.setUserSeeks(userSeeks != null ? userSeeks.longValue() : 0L);
        objectUsage.setUserScans(userScans != null ? userScans.longValue() : 0L);
        objectUsage.setUserLookups(userLookups != null ? userLookups.longValue() : 0L);
        objectUsage.setUserUpdates(userUpdates != null ? userUpdates.longValue() : 0L);

        _hotObjects.add(objectUsage);
        _usageStatsByTable.put(tableName, objectUsage);
      }
    }
  }

  /**
   * Live map; each list holds the table's unused indexes in the SQL's table-name order.
   */
  public Map<DMVTableUsage, List<DMVIndexUsage>> getUnusedIndexesByTables()
  {
    return _unusedIndexesByTables;
  }

  public DMVOSSysInfo getDmvOSSysInfo()
  {
    return _dmvOSSysInfo;
  }

  public List<DMVDatabaseCachedPages> getDatabaseCachedPages()
  {
    return _databaseCachedPages;
  }

  public List<DMVObjectCachedPages> getObjectCachedPages()
  {
    // Live list in buffer-count order, largest first.
    return _objectCachedPages;
  }

  public Set<String> getPhysicalOperatorNamesWithObjectAccess()
  {
    return _physicalOperatorNamesWithObjectAccess;
  }

  /**
   * Package-private adder; names pile up across snapshots.
   */
  void addPhysicalOperatorNameWithObjectAccess(String physicalOperatorName)
  {
    _physicalOperatorNamesWithObjectAccess.add(physicalOperatorName);
  }

  /**
   * Builds a new map on each call, adding up cached pages per database across modified flags and
   * page types. Example: rows of 10 and 5 pages for one database give 15.
   */
  public Map<String, DMVDatabaseCachedPages> getCachedPagesAggregatedByDatabase()
  {
    Map<String, DMVDatabaseCachedPages> map = new HashMap<String, DMVDatabaseCachedPages>();

    for (DMVDatabaseCachedPages cachedPages : _databaseCachedPages)
    {
      String dbName = cachedPages.getDatabaseName();
      DMVDatabaseCachedPages value = map.get(dbName);
      if (value == null)
      {
        value = new DMVDatabaseCachedPages(dbName, BigDecimal.ZERO, 0, "");
        map.put(dbName, value);
      }

      value.addNumCachedPages(cachedPages.getNumCachedPages());
    }

    return map;
  }

  /**
   * Same summing, keyed by page type, with an empty database name on each total.
   */
  public Map<String, DMVDatabaseCachedPages> getCachedPagesAggregatedByPageType()
  {
    Map<String, DMVDatabaseCachedPages> map = new HashMap<String, DMVDatabaseCachedPages>();
    for (DMVDatabaseCachedPages cachedPages : _databaseCachedPages)
    {
      String pageType = cachedPages.getPageType();
      DMVDatabaseCachedPages value = map.get(pageType);
      if (value == null)
      {
        value = new DMVDatabaseCachedPages("", BigDecimal.ZERO, 0, pageType);
        map.put(pageType, value);
      }

      value.addNumCachedPages(cachedPages.getNumCachedPages());
    }

    return map;
  }

  /**
   * Keyed by the modified flag, with the flag recorded on each total as 1 or 0.
   */
  public Map<Boolean, DMVDatabaseCachedPages> getCachedPagesAggregatedByIsModified()
  {
    Map<Boolean, DMVDatabaseCachedPages> map = new HashMap<Boolean, DMVDatabaseCachedPages>();
    for (DMVDatabaseCachedPages cachedPages : _databaseCachedPages)
    {
      Boolean modified = cachedPages.isModified();
      DMVDatabaseCachedPages value = map.get(modified);
      if (value == null)
      {
        value = new DMVDatabaseCachedPages("", BigDecimal.ZERO, modified.booleanValue() ? 1 : 0, "");
        map.put(modified, value);
      }

      value.addNumCachedPages(cachedPages.getNumCachedPages());
    }

    return map;
  }

  public List<DMVCPUUtilizationInfo> getCPUUtilizationInfos()
  {
    return _cpuUtilizationInfos;
  }

  public List<QueryOptimizerInfo> getQueryOptimizerInfos()
  {
    return _queryOptimizerInfos;
  }

  /**
   * Live maps in table-name order, cleared in place by the next snapshot.
   */
  public LinkedHashMap<String, TableOperationalLockStatsHeader> getTableOperationalLockStats()
  {
    return _tableOperationalLockStats;
  }

  public LinkedHashMap<String, TableOperationalIOStatsHeader> getTableOperationalIOStats()
  {
    return _tableOperationalIOStats;
  }

  public Map<String, List<VirtualFileStats>> getVirtualFileStatsByDBName()
  {
    return _virtualFileStatsByDBName;
  }

  public Map<String, VirtualFileStats> getAggregatedVirtualFileStatsByDBName()
  {
    return _aggregatedVirtualFileStatsByDBName;
  }

  public List<VirtualFileStats> getVirtualFileStats()
  {
    return _virtualFileStats;
  }

  /**
   * Live nested map; the inner maps are made fresh in each snapshot.
   */
  public Map<String, Map<String, VirtualFileStats>> getAggregatedVFSByDBAndFileGroup()
  {
    return _aggregatedVFSByDBAndFileGroup;
  }

  public List<DMVEnterpriseOnlyFeature> getEnterpriseOnlyFeatures()
  {
    return _enterpriseOnlyFeatures;
  }

  /**
   * Get top queries sorted by total elapsed time.
   */
  public List<DMVQuery> getTopQueries()
  {
    // Copies the map's values, which have no order, and sorts the copy; the map itself is left as
    // it is.
    ArrayList<DMVQuery> topList =
      new ArrayList<DMVQuery>(_queries.values());
    Collections.sort(topList, new PlanStatsTotElapsedTimeDescComparator());
    return topList;
  }

  /**
   * Put queries in each group based on query category.
   */
  private void buildQueryGroups()
  {
    // Each query gets every applicable type result and query flag, and each of its plans gets
    // every applicable plan flag. Nothing is cleared first, which works because the queries are
    // new in this snapshot.
    List<DMVQuery> topQueries = getTopQueries();

    for (DMVQuery query: topQueries)
    {
      for (DMVQueryTypeResults qtr: DMVQueryTypeResults.ALL_QUERY_TYPE_RESULTS)
      {
        if (qtr.isApplicable(query))
          query.addQueryTypeResult(qtr);
      }

      for (DMVReasonForFlagging queryReason: DMVReasonForFlagging.getReasonsForFlaggingQueries())
      {
        if (queryReason.isApplicable(query))
        {
          query.addReasonForFlagging(queryReason);
        }
      }

      for (DMVPlan dmvPlan: query.getPlans())
      {
        for (DMVReasonForFlagging planReason: DMVReasonForFlagging.getReasonsForFlaggingQueryPlans())
        {
          if (planReason.isApplicable(dmvPlan))
          {
            dmvPlan.addReasonForFlagging(planReason);
          }
        }
      }
    }
  }

  public DMVAggregatedQueryStats getAggregateQueryStats()
  {
    return _aggregateQueryStats;
  }

  public List<DMVAggregatedLockStats> getDatabaseAggregatedLockStats()
  {
    return _databaseAggregatedLockStats;
  }

  public DMVAggregatedLockStats getInstanceAggregatedLockStats()
  {
    return _instanceAggregatedLockStats;
  }

  public DMVWaitStatSummary getWaitStatSummary()
  {
    return _waitStatSummary;
  }

  public List<OSLatchStat> getOsLatchStats()
  {
    return _osLatchStats;
  }

  public List<PerformanceCounter> getAllPerformanceCounters()
  {
    return _allPerformanceCounters;
  }

  public Map<String, List<PerformanceCounter>> getPerformanceCountersByShortObjectName()
  {
    return _performanceCountersByShortObjectName;
  }

  private void parsePlanForObjectsAndOps(DMVPlan dmvPlan)
  {
    // Matches Object nodes whose Table attribute contains the product code and whose Database
    // attribute equals the current database name in brackets.
    String xpathExForObjects = ".//Object[contains(@Table,'" + _productCode + "') and @Database='[" + _databaseName + "]']";
    try
    {
      // Compiled once per instance; later plans and later snapshots reuse it.
      if (_allObjectsXPathExpression == null)
      {
        _allObjectsXPathExpression = _instrumentationContext.getXPathExpression(xpathExForObjects);
      }
      NodeList nodeList = _instrumentationContext.getNodeList(_allObjectsXPathExpression,
        dmvPlan.getDocument(), xpathExForObjects, "Finds all Object nodes for table names containing the product code '" + _productCode + "' in database '" + _databaseName + "'");

      for (int i = 0; i < nodeList.getLength(); i++)
      {
        Node node = nodeList.item(i);
        // A null item ends the walk early.
        if (node == null)
          break;


        NamedNodeMap attributes = node.getAttributes();
        Node tableItem = attributes.getNamedItem("Table");
        if (tableItem != null)
        {
          String tableName = tableItem.getNodeValue();

          // Drops the first and last characters, the brackets around the name. Example:
          // "[t_order]" becomes "t_order"; the index name is trimmed the same way.
          tableName = tableName.substring(1, tableName.length() - 1);
          String indexName = null;
          Node indexItem = attributes.getNamedItem("Index");
          if (indexItem != null)
          {
            indexName = indexItem.getNodeValue();
            indexName = indexName.substring(1, indexName.length() - 1);
          }

          // Null when the table has no object id or the index was never registered; such
          // references are skipped.
          DMVObjectUsage objectUsage = getOrMakeDatabaseObject(tableName, indexName);
          if (objectUsage != null)
          {
            Node parentNode = node.getParentNode();

            boolean scanOperation = false;
            // binarySearch requires SCANELEMENTS to be sorted; a hit means the parent operator
            // element scans this object.
            if (Arrays.binarySearch(DMVPlanObjectReference.SCANELEMENTS, parentNode.getNodeName()) >= 0)
            {
              scanOperation = true;
            }

            DMVPlanObjectReference planObjectReference =
              new DMVPlanObjectReference(dmvPlan, objectUsage, scanOperation);
            dmvPlan.addReferencedDatabaseObject(planObjectReference);
            objectUsage.addReferencingPlan(planObjectReference);
          }
        }
      }

      // Missing-index info is built only outside interval snapshots, and after the object
      // references have been added.
      if (!_takenForTimedInterval)
      {
        // Build missing index info for the plan.
        dmvPlan.buildMissingIndexGroupInfo(this);
      }
    }
    catch (Exception e)
    {
      // Any XPath or plan failure is rethrown unchecked and ends the snapshot.
      throw new RuntimeException(e);
    }
  }

  public Date getTimeSnapshotTaken()
  {
    return _timeSnapshotTaken;
  }

  public Date getServerStartupTime()
  {
    return _serverStartupTime;
  }

  /**
   * Returns the Database object for Database Layer
   */
  private Database getDatabase()
  {
    return DatabaseDependencies.getDatabase();
  }

  /**
   * Name-based lookup used for plan XML and for lock, IO and unused-index rows. It returns null if
   * the table has no object id, the table itself for a null index name, and otherwise the index
   * registered under that exact name, or null.
   */
  DMVObjectUsage getOrMakeDatabaseObject(String tableName, String indexName)
  {
    DMVTableUsage tableUsage = getOrMakeTableObject(tableName);
    if (tableUsage == null)
      return null;
    
    if (indexName == null)
      return tableUsage;

    return (DMVObjectUsage)tableUsage.getIndexesByIndexName().get(indexName);
  }

  /**
   * Id-based variant: a null index name means the table row, and with no table name either it
   * returns null.
   */
  private DMVObjectUsage getOrMakeDatabaseObject(Integer objectId, String tableName, Integer indexId,
    String indexName, Date statsDate)
  {
    if (indexName == null)
    {
      if (tableName == null)
        return null;

      return getOrMakeTableObject(objectId, tableName);
    }

    return getOrMakeIndexObject(objectId, tableName, indexId, indexName, statsDate);
  }

  /**
   * Finds the table by name, which queries the database only on a cache miss, then the index by
   * id. The name and stats date are used only when the index is first made, so later calls cannot
   * change them.
   */
  private DMVIndexUsage getOrMakeIndexObject(Integer tableObjectId, String tableName,
    Integer indexId, String indexName, Date statsDate)
  {
    DMVTableUsage tableUsage = getOrMakeTableObject(tableName);
    DMVIndexUsage indexUsage = tableUsage.getIndexesByIndexID().get(indexId);
    if (indexUsage == null)
    {
      indexUsage = new DMVIndexUsage(tableUsage, indexId, indexName, statsDate);
      tableUsage.addIndex(indexUsage);
    }

    return indexUsage;
  }

  /**
   * Creates a table object keyed by the table name.  This looks up the
   * objectID in the database; for performance reasons, if the objectID is
   * already known, use {@link #getOrMakeTableObject(int, String)}.
   */
  private DMVTableUsage getOrMakeTableObject(String tableName)
  {
    // Unknown names are not cached, so each later call for the same name runs the lookup again.
    DMVTableUsage tableUsage = _tableObjects.get(tableName);
    if (tableUsage == null)
    {
      // Escape quotes so the name stays a single SQL string literal
      Integer integer = getDatabase().selectInteger("select object_id('" + tableName.replace("'", "''") + "')");
      if (integer != null)
      {
        // Only add if the table name is valid and has an objectID.
        tableUsage = new DMVTableUsage(tableName, integer);
        _tableObjects.put(tableName, tableUsage);
      }
    }

    return tableUsage;
  }

  /**
   * If the objectID is already known, this method should be used instead of
   * {@link #getOrMakeTableObject(String)} because no roundtrip DB call is
   * made to determine the objectID for the table name.
   */
  private DMVTableUsage getOrMakeTableObject(int objectId, String tableName)
  {
    // Keyed by name only: if the name is already present, the passed id is ignored. Example: a
    // name first registered with id 7 stays 7 even when a later call passes 9.
    DMVTableUsage tableUsage = _tableObjects.get(tableName);
    if (tableUsage == null)
    {
      tableUsage = new DMVTableUsage(tableName, objectId);
      _tableObjects.put(tableName, tableUsage);
    }

    return tableUsage;
  }

  public int getNumTopQueries()
  {
    return _numTopQueries;
  }

  public int getNumHotObjects()
  {
    return _numHotObjects;
  }

  public LinkedHashSet<DMVObjectUsage> getHotObjects()
  {
    return _hotObjects;
  }

  public List<SessionSpaceUsage> getSessionSpaceUsages()
  {
    return _sessionSpaceUsages;
  }

  public SessionSpaceUsage getAggregatedSessionSpaceUsage()
  {
    return _aggregatedSessionSpaceUsage;
  }

  public List<DMVAppServerAggregatedActiveSessions> getAppServerAggregatedActiveSessions()
  {
    return _appServerAggregatedActiveSessions;
  }

  /**
   * Builds a new set on each call: the union of table names from the usage objects and from both
   * operational-stats maps.
   */
  public Set<String> getReferencedTables()
  {
    Set<String> referencedTables = new HashSet<String>();
    referencedTables.addAll(_tableObjects.keySet());
    referencedTables.addAll(_tableOperationalLockStats.keySet());
    referencedTables.addAll(_tableOperationalIOStats.keySet());
    return referencedTables;
  }

  /**
   * Lookup only; it never creates an object or runs a query.
   */
  public DMVTableUsage getExistingTableUsageByName(String tableName)
  {
    return _tableObjects.get(tableName);
  }

  /**
   * Returns usage stats by table name.
   */
  public TreeMultimap<String, DMVObjectUsage> getUsageStatsByTable()
  {
    return _usageStatsByTable;
  }

  public DMVProcedureCacheAggregatedAnalysis getProcedureCacheAggregatedAnalysis()
  {
    return _procedureCacheAggregatedAnalysis;
  }

  public DMVProcedureCacheSingleExecutionAggregatedAnalysis getProcedureCacheSingleExecutionAggregatedAnalysis()
  {
    return _procedureCacheSingleExecutionAggregatedAnalysis;
  }

  private String getMSDatabaseName()
  {
    // The cast requires the catalog support to be the Microsoft implementation, and the query must
    // return exactly one row whose first column is the name.
    MicrosoftCatalogSupport msCatalogSupport =
      (MicrosoftCatalogSupport)getDatabase().getDBCatalogSupport();
    List<Object[]> list = DatabaseDependencies.getDatabaseAccessor().read(new GWJdbcType[] { GWJdbcType.VARCHAR },
      msCatalogSupport.getCurrentDatabaseNameSQL());
    assert(list != null && list.size() == 1);
    return (String)list.get(0)[0];
  }

  public InstrumentationContext getInstrumentationContext()
  {
    return _instrumentationContext;
  }
}
