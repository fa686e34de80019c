/*
 * Loads one database performance snapshot into in-memory structures during construction, and
 * analyzer checks then query those structures through getters. The constructor runs a fixed
 * sequence of reads. Executed-query statistics come first and build DMVQuery and DMVPlan objects
 * keyed by SQL handle. Table and index objects, usage counts, plan-to-object links parsed from
 * plan XML, and per-area aggregates such as wait stats, performance counters, virtual file stats
 * and operational stats follow. Table and index objects live in one name-keyed map, and many
 * readers grow it through the getOrMake helpers, so each step sees objects created by earlier
 * ones. Several populated maps are wrapped unmodifiable after filling, while some getters reread
 * their chunk on every call instead of caching.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv;

import com.google.common.collect.TreeMultimap;
import com.elnovio.pl.perfdownload.platform.analyzer.PDAnalyzerParameters;
import com.elnovio.pl.perfdownload.platform.analyzer.PDSnapshotAnalyzeTime;
import com.elnovio.pl.perfdownload.platform.analyzer.PDTableChunkAnalyzeTime;
import com.elnovio.pl.perfdownload.platform.analyzer.PDZipChunkAnalyzeTime;
import com.elnovio.pl.perfdownload.platform.analyzer.RowData;
import com.elnovio.pl.perfdownload.platform.analyzer.internal.QueryHandle;
import com.elnovio.pl.perfdownload.platform.analyzer.internal.SnapshotData;
import com.elnovio.pl.perfdownload.platform.collector.internal.PDXPathUtil;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.ActionActiveSessionsReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.AppServerActiveSessionsReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.CPUUtilizationReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.CachedPagesByObjectReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.DMVAggregatedProcedureCacheReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.DMVMetaInfo;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.DMVResourceUsageByDatabaseReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.DmvExecRequestsReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.EnterpriseOnlyFeaturesReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.ExecutedQueriesStatisticsReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.IndexColumnsReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.IndexUsageStatsReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.IndexesReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.OSBufferDescriptorsReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.OSLatchStatsReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.OSSpinLockStatsReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.OSSysInfoReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.PerformanceCountersReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.QueryContextSettingsReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.QueryOptimizerInfoReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.QueryStoreOptionsReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.QueryStorePlanReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.QueryStoreQueryReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.QueryStoreQueryStatsReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.QueryStoreQueryTextReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.QueryStoreRuntimeStatsIntervalReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.QueryStoreRuntimeStatsReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.QueryStoreWaitStatsReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.SessionSpaceUsageReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.SummaryStatsByDatabaseReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.TableOrIndexOperationalStatsReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.UserActiveSessionsReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.VirtualFileStatsReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.WaitStatsReader;

import gw.pl.util.ExceptionUtil;
import gw.pl.util.GWDOMDocumentFactory;
import gw.util.StreamUtil;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.xpath.XPathExpression;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class represents the Data required for Table DMV related checks
 * We are going to read the zip file only once and build the data structures expected by the checks
 */
public class MicrosoftDMVData extends SnapshotData<DMVMetaInfo> {

  // Map of all tables by table name
  private Map<String, DMVTableUsage> _tableObjects;

  // PerformanceCounters
  private List<PerformanceCounter> _allPerformanceCounters;
  /**
   * Performance counters grouped by the trimmed part of object_name after its first colon. This
   * map is filled in the same read that fills _allPerformanceCounters, so both always describe the
   * same rows.
   */
  private Map<String, List<PerformanceCounter>> _performanceCountersByShortObjectName;

  // Session space usage
  private List<SessionSpaceUsage> _allSessionSpaceUsages;
  /**
   * Running total over every session space row. It starts from an empty usage and each row is
   * folded in while the rows are being instantiated.
   */
  private SessionSpaceUsage _aggregatedSessionSpaceUsage;

  // Wait stats summary
  private DMVWaitStatSummary _dmvWaitStatSummary;

  /**
   * Instance-wide lock totals, summed over every per-database row on the first call to
   * getInstanceAggregatedLockStats and then reused.
   */
  private DMVAggregatedLockStats _instanceAggregatedLockStats;

  // All queries analyzed and by queriesByPlans
  private Map<QueryHandle, DMVQuery> _queriesByPlan;

  // all queries analyzed
  private List<DMVQuery> _queries;

  // names of all physical operators which access objects (tables / indexes / views)
  private Set<String> _physicalOperatorNamesWithObjectAccess;

  /**
   * Compiled from the first plan's object XPath and reused for every later plan. That is sound
   * because the expression text depends only on the product code and database name from the same
   * meta info.
   */
  private XPathExpression _allObjectsXPathExpression;
  /**
   * Totals over the top queries, computed on the first call to getAggregateQueryStats and cached
   * after that.
   */
  private DMVAggregatedQueryStats _aggregateQueryStats;


  /**
   * Lock stats header per table name, filled by TableOrIndexOperationalStatsInstantiator; a
   * LinkedHashMap keeps tables in first-row order.
   */
  private Map<String, TableOperationalLockStatsHeader> _tableOperationalLockStats;

  /**
   * IO stats header per table name, filled in the same pass and in the same first-row order as
   * _tableOperationalLockStats.
   */
  private Map<String, TableOperationalIOStatsHeader> _tableOperationalIOStats;

  // top queries aggregated by profiler tag
  private final Map<String, Set<DMVQuery>> _topQueriesByProfilerTag = new HashMap<>();

  // top queries aggregated by query hash handle
  private final Map<QueryHandle, Set<DMVQuery>> _topQueriesByQueryHashHandle = new HashMap<>();

  // top queries aggregated by plan hash handle
  private final Map<QueryHandle, Set<DMVQuery>> _topQueriesByQueryPlanHashHandle = new HashMap<>();

  /**
   * Occurrence of the 'optimizations' optimizer counter. It is set by the first
   * getQueryOptimizerInfos call that finds that counter and stays null when no row carries it.
   */
  private Long _queryOptimizations = null;

  // all queries aggregated by query plan hash
  private Map<QueryHandle, List<DMVQueryPlanHashMatch>> _allCachedQueriesSharingPlanByPlanHashHandle = null;

  /**
   * Indexes per table, taken from index usage rows whose index ID is already known on the table.
   */
  private Map<DMVTableUsage, List<DMVIndexUsage>> _unusedIndexesByTables;

  // Map of multi values of VFS stats by dbname
  // This map is a TreeMap because we want to order by dbname
  private Map<String, List<VirtualFileStats>> _virtualFileStatsByDBName;

  // Map of aggregated VFS stats by dbname
  private Map<String, VirtualFileStats> _aggregatedVirtualFileStatsByDBName;

  // Map of aggregated VFS stats by dbname and filegroup
  private Map<String, Map<String, VirtualFileStats>> _aggregatedVFSByDBAndFileGroup;

  // Usage stats (hot objects)
  private Set<DMVObjectUsage> _hotObjects;

  /**
   * Guava TreeMultimap keyed by table name, with sorted keys and sorted values per key; equal
   * (table, usage) pairs are stored once.
   */
  private TreeMultimap<String, DMVObjectUsage> _usageStatsByTable;
  /**
   * Single-row procedure cache analysis, read lazily on the first call to its getter.
   */
  private DMVProcedureCacheAggregatedAnalysis _procedureCacheAggregatedAnalysis;

  // aggregated statistics over all single execution cached plans
  private DMVProcedureCacheSingleExecutionAggregatedAnalysis _procedureCacheSingleExecutionAggregatedAnalysis;
  /**
   * Union of all table names known to this instance, built on the first call to
   * getReferencedTables.
   */
  private Set<String> _referencedTables;


  /**
   * Every eager read happens inside the constructor, so once an instance exists the asserting
   * getters can be called at once.
   */
  public MicrosoftDMVData(PDSnapshotAnalyzeTime snapshotBeingAnalyzed, PDAnalyzerParameters analyzerParameters) {
    super(snapshotBeingAnalyzed, analyzerParameters);
    readSnapshotEagerly();
  }

  /**
   * This method reads snapshot files and parses XML files once
   */
  private void readSnapshotEagerly() {
    readExecutedQueriesStatistics(); // This method reads in all of the grouped XML plans and data from the database, so let's call it first :-).
    // Table and index objects must exist before populateObjectUsages, which finds tables with a
    // plain get and skips unknown names, and before index key columns are attached.
    populateTableObjects();
    populateObjectUsages();
    // Needs _queriesByPlan from the first step and the tables from populateTableObjects; parsing
    // plan XML may still add tables that appear only in plans.
    addReferencedObjectsToPlans();
    getDatabaseCachedPages();
    // Besides building its list, this call adds a DMVTableUsage for every object_name in the
    // cached-pages rows that has not been seen yet.
    getObjectCachedPages();
    getAppServerAggregatedActiveSessions();
    getUserAggregatedActiveSessions();
    getActionAggregatedActiveSessions();
    getCPUUtilizationInfos();
    populateAllPerformanceCounters();
    populateWaitStatSummary();
    populateAggregatedSessionSpaceUsage();
    maybePopulateVFSDataStructures();

    // Called here mainly for its side effect of setting _queryOptimizations; the returned list is
    // not kept.
    getQueryOptimizerInfos();
    getOsLatchStats();
    // Creates table objects for operational-stats rows and reads indexes built earlier to fill
    // each row's key column string.
    populateTableOperationalStats();
    getOsSpinlockStats();
    getDmvOSSysInfo();
    // Relies on the indexes registered by populateTableObjects, because it only collects rows
    // whose index ID is already known on the table.
    populateUnusedIndexesByTables();
    // Groups the plans of _queries, so it must run after readExecutedQueriesStatistics has filled
    // that list.
    maybePopulateCachedQueriesSharingPlan();
    getEnterpriseOnlyFeatures();
    getResourceUsageByDatabases();
    // Runs after every plan has gone through finishInstantiation, and classifies only the queries
    // returned by getTopQueries.
    buildQueryGroups();
  }

  /**
   * For each top query, attaches every applicable query type result and query flagging reason, and
   * attaches plan flagging reasons to each of its plans. It then files the query under the
   * profiler tag found in its SQL comment.
   */
  private void buildQueryGroups() {
    List<DMVQuery> topQueries = getTopQueries();

    for (DMVQuery query : topQueries) {
      //
      // adds this query to all possible groups
      //
      for (DMVQueryTypeResults qtr : DMVQueryTypeResults.ALL_QUERY_TYPE_RESULTS) {
        if (qtr.isApplicable(query)) {
          query.addQueryTypeResult(qtr);
        }
      }

      //
      // adds this query to all possible reasons
      //
      for (DMVReasonForFlagging queryReason : DMVReasonForFlagging.getReasonsForFlaggingQueries()) {
        if (queryReason.isApplicable(query)) {
          query.addReasonForFlagging(queryReason);
        }
      }

      for (DMVPlan dmvPlan : query.getPlans()) {
        //
        // adds this plan to all possible reasons
        //
        for (DMVReasonForFlagging planReason : DMVReasonForFlagging.getReasonsForFlaggingQueryPlans()) {
          if (planReason.isApplicable(dmvPlan)) {
            dmvPlan.addReasonForFlagging(planReason);
          }
        }
      }

      //
      // adds this query to the map of queries by profile tag (if it contains one - extracts profiler tag from comment)
      //
      String comment = query.extractProfilerTagFromComment(getMetaInfo().getProductCode());

      // Queries whose comment yields no tag for this product code are left out of the tag map. The
      // HashSet keeps a query once per tag.
      if (comment != null) {
        _topQueriesByProfilerTag.computeIfAbsent(comment, k -> new HashSet<>()).add(query);
      }
    }
  }

  /**
   * Walks every query, not only the top ones. Plans with XML get their object references parsed,
   * and every plan, with or without XML, gets finishInstantiation with the two top-query hash
   * maps. This class never writes those maps itself; they reach DMVPlan only through this call.
   */
  private void addReferencedObjectsToPlans() {
    for (DMVQuery query : _queriesByPlan.values()) {
      for (DMVPlan plan : query.getPlans()) {

        // TODO this could be moved into the DMVPlan, but it is kept together with the other parsing code
        if (plan.getQueryPlanXML() != null) {
          parsePlanForObjectsAndOps(plan);
        }

        plan.finishInstantiation(_topQueriesByQueryHashHandle, _topQueriesByQueryPlanHashHandle);
      }
    }
  }

  /**
   * constructs the Object nodes contained within this plan. Note that Object is subscripted below.
   *
   * @param dmvPlan
   */
  private void parsePlanForObjectsAndOps(DMVPlan dmvPlan) {
    // The XPath selects Object elements whose Table attribute contains the product code and whose
    // Database attribute equals the bracketed database name. For example, product code pc and
    // database db give .//Object[contains(@Table,'pc') and @Database='[db]'].
    String productCode = getMetaInfo().getProductCode();
    String databaseName = getMetaInfo().getDatabaseName();
    String xpathExForObjects = ".//Object[contains(@Table,'" + productCode + "') and @Database='[" + databaseName + "]']";

    try {
      // The expression is compiled only on the first call; later calls pass the same text again
      // and reuse the compiled form.
      getAllObjectsXPathExpression(xpathExForObjects);
      NodeList nodeList = PDXPathUtil.getNodeList(_allObjectsXPathExpression, dmvPlan.getDocument(), xpathExForObjects, "Finds all Object nodes for table names containing the product code '" + productCode + "' in database '" + databaseName + "'");
      for (int i = 0; i < nodeList.getLength(); i++) {
        Node node = nodeList.item(i);
        // A null item ends the scan of this plan's node list.
        if (node == null) {
          break;
        }
        NamedNodeMap attributes = node.getAttributes();
        Node tableItem = attributes.getNamedItem("Table");
        // Object nodes without a Table attribute are skipped, so only named tables become
        // references.
        if (tableItem == null) {
          // could be a #tempdb sort, for example.
          continue;
        }
        // strips the surrounding brackets
        String tableName = tableItem.getNodeValue();
        // Drops the first and last character, so [abc] becomes abc. A value shorter than two
        // characters makes substring throw, and the catch below rethrows that unchecked.
        tableName = tableName.substring(1, tableName.length() - 1);

        String indexName = null;
        Node indexItem = attributes.getNamedItem("Index");
        if (indexItem != null) {
          indexName = indexItem.getNodeValue();
          indexName = indexName.substring(1, indexName.length() - 1);
        }
        // this will construct the table and (optionally) look up the index.
        DMVObjectUsage objectUsage = getOrMakeDatabaseObject(tableName, indexName);
        if (objectUsage == null) {
          continue;
        }

        Node parentNode = node.getParentNode();

        boolean scanOperation = false; // assume the table is only seeked
        // check to see if the parent is any of the scanning or lookup types
        if (Arrays.binarySearch(DMVPlanObjectReference.SCANELEMENTS, parentNode.getNodeName()) >= 0) {
          scanOperation = true;
        }

        // The same reference object is stored on both sides, in the plan and in the object usage,
        // so either one can reach the other.
        DMVPlanObjectReference planObjectReference = new DMVPlanObjectReference(dmvPlan, objectUsage, scanOperation);
        dmvPlan.addReferencedDatabaseObject(planObjectReference);

        objectUsage.addReferencingPlan(planObjectReference);
      }

      // Runs once all object references of this plan have been added.
      dmvPlan.buildMissingIndexGroupInfo();


    } catch (Exception e) {
      // Checked XPath and DOM exceptions are converted to runtime exceptions, which abort
      // construction.
      throw ExceptionUtil.convertToRuntimeException(e);
    }
  }

  /**
   * Lazily compiles and caches the object XPath on the first call, ignoring the argument on every
   * later call.
   */
  private void getAllObjectsXPathExpression(String xpathExForObjects) {
    if (_allObjectsXPathExpression == null) {
      _allObjectsXPathExpression = PDXPathUtil.getXPathExpression(xpathExForObjects);
    }
  }

  /**
   * Returns the handles whose match list holds more than one entry. Each entry summarizes one
   * group of plans, so a second entry appears only when another group maps to an equal
   * QueryHandle.
   */
  public List<QueryHandle> getAllQueryPlanHashesWithMultipleQueries() {
    assert(_allCachedQueriesSharingPlanByPlanHashHandle != null); // empty if no duplicates

    ArrayList<QueryHandle> list = new ArrayList<>();
    for (QueryHandle queryHashHandle : _allCachedQueriesSharingPlanByPlanHashHandle.keySet()) {
      if (_allCachedQueriesSharingPlanByPlanHashHandle.get(queryHashHandle).size() > 1) {
        list.add(queryHashHandle);
      }
    }

    return list;
  }

  /**
   * Returns null for a handle with no entry, since Map.get on the unmodifiable map does that.
   */
  public List<DMVQueryPlanHashMatch> getAllQueriesByQueryPlanHashHandle(QueryHandle queryPlanHashHandle) {
    assert(_allCachedQueriesSharingPlanByPlanHashHandle != null); // empty if no duplicates

    return _allCachedQueriesSharingPlanByPlanHashHandle.get(queryPlanHashHandle);
  }

  /**
   * The assert makes this a one-time step; the map is built from the query hash of each plan in
   * _queries.
   */
  private void maybePopulateCachedQueriesSharingPlan() {
    assert(_allCachedQueriesSharingPlanByPlanHashHandle == null);

    // A HashMap keyed by byte[] compares arrays by identity, not content, which is why
    // hashKeysByValue hands out one shared array per hash value.
    HashMap<byte[], List<DMVPlan>> hashToPlans = new HashMap<>();

    //
    // creates hashtable by query hash
    //
    for (DMVQuery query : _queries) {
      // one shared key array per distinct hash value within the query, so its plans with equal
      // hashes land in the same group (a group holds one query's plans, as asserted below)
      Map<QueryHandle, byte[]> hashKeysByValue = new HashMap<>();
      for (DMVPlan dmvPlan : query.getPlans()) {
        // The first plan's array becomes the group key, and later plans of the same query with an
        // equal QueryHandle reuse it. For example, plans A, B and C where A and C share hash bytes
        // give one group holding A and C, and one holding B.
        byte[] hashKey = hashKeysByValue.computeIfAbsent(new QueryHandle(dmvPlan.getQueryHash()), k -> dmvPlan.getQueryHash());
        hashToPlans.computeIfAbsent(hashKey, k -> new ArrayList<>()).add(dmvPlan);
      }
    }

    // Only the outer map is wrapped; the match lists inside it stay ArrayLists.
    _allCachedQueriesSharingPlanByPlanHashHandle = Collections.unmodifiableMap(analyzeHashPlans(hashToPlans));
  }

  /**
   * Only groups with more than one plan produce a match, so single-plan groups never appear in the
   * result.
   */
  private Map<QueryHandle, List<DMVQueryPlanHashMatch>> analyzeHashPlans(HashMap<byte[], List<DMVPlan>> hashToPlans) {
    Map<QueryHandle, List<DMVQueryPlanHashMatch>> allCachedQueriesSharingPlanByPlanHashHandle = new HashMap<>();

    for (Map.Entry<byte[], List<DMVPlan>> entry : hashToPlans.entrySet()) {
      if (entry.getValue().size() > 1) {
        QueryHandle queryPlanHashHandle = new QueryHandle(entry.getKey());
        QueryHandle sqlHandle = null;
        String text = null;
        int executionCount = 0;
        long elapsedTime = 0;
        long logicalReads = 0;
        long physicalReads = 0;
        long logicalWrites = 0;
        long rowsProcessed = 0;

        for (DMVPlan dmvPlan : entry.getValue()) {
          // The first plan's handle and text are kept. The asserts, checked only when assertions
          // are enabled, hold because a group is built from one query's plans, so every plan
          // reports the same DMVQuery.
          if (sqlHandle == null) {
            sqlHandle = dmvPlan.getDMVQuery().getSqlHandle();
          }
          else {
            assert(sqlHandle == dmvPlan.getDMVQuery().getSqlHandle());
          }

          if (text == null) {
            text = dmvPlan.getDMVQuery().getSqlText();
          }
          else {
            assert(text.equals(dmvPlan.getDMVQuery().getSqlText()));
          }

          // The sums feed one DMVQueryPlanHashMatch. Elapsed time is integer-divided by 1000
          // before wrapping in BigDecimal, so 2999 becomes 2. The plan count passed last is the
          // group size.
          executionCount += dmvPlan.getExecutionCount();
          elapsedTime += dmvPlan.getTotalElapsedTime();
          logicalReads += dmvPlan.getTotalLogicalReads();
          physicalReads += dmvPlan.getTotalPhysicalReads();
          logicalWrites += dmvPlan.getTotalLogicalWrites();
          rowsProcessed += dmvPlan.getTotalRows();
        }

        // relates the multiple cached plans sharing the same hash
        DMVQueryPlanHashMatch match = new DMVQueryPlanHashMatch(queryPlanHashHandle,
          sqlHandle,
          text,
          executionCount,
          new BigDecimal(elapsedTime / 1000),
          logicalReads,
          physicalReads,
          logicalWrites,
          rowsProcessed,
          entry.getValue().size()); // number of cached plans sharing the plan hash handle

        // builds a list of matching query texts for a given plan handle
        allCachedQueriesSharingPlanByPlanHashHandle.computeIfAbsent(queryPlanHashHandle, k -> new ArrayList<>()).add(match);
      }
    }

    // The caller wraps this mutable map in an unmodifiable view.
    return allCachedQueriesSharingPlanByPlanHashHandle;
  }

  /**
   * Returns the query-hash keys of the top-query map whose set holds more than one query, as an
   * unmodifiable list.
   */
  public List<QueryHandle> getTopQueryHashesWithMultipleQueries() {
    ArrayList<QueryHandle> list = new ArrayList<>();

    for (QueryHandle queryHashHandle : _topQueriesByQueryHashHandle.keySet()) {
      if (_topQueriesByQueryHashHandle.get(queryHashHandle).size() > 1) {
        list.add(queryHashHandle);
      }
    }

    return Collections.unmodifiableList(list);
  }

  /**
   * An unknown handle gives a null set, which Collections.unmodifiableSet rejects with a
   * NullPointerException, so pass handles returned by getTopQueryHashesWithMultipleQueries.
   */
  public Set<DMVQuery> getTopQueriesByQueryHashHandle(QueryHandle queryHashHandle) {
    return Collections.unmodifiableSet(_topQueriesByQueryHashHandle.get(queryHashHandle));
  }

  /**
   * Same selection as getTopQueryHashesWithMultipleQueries, but over the plan-hash map and
   * returned as a modifiable list.
   */
  public List<QueryHandle> getTopQueryPlanHashesWithMultipleQueries() {
    ArrayList<QueryHandle> list = new ArrayList<>();

    for (QueryHandle queryPlanHashHandle : _topQueriesByQueryPlanHashHandle.keySet()) {
      if (_topQueriesByQueryPlanHashHandle.get(queryPlanHashHandle).size() > 1) {
        list.add(queryPlanHashHandle);
      }
    }

    return list;
  }

  /**
   * Returns the live set itself, or null for a handle with no entry.
   */
  public Set<DMVQuery> getTopQueriesByQueryPlanHashHandle(QueryHandle queryPlanHashHandle) {
    return _topQueriesByQueryPlanHashHandle.get(queryPlanHashHandle);
  }

  public Map<DMVTableUsage, List<DMVIndexUsage>> getUnusedIndexesByTables() {
    assert(_unusedIndexesByTables != null);
    return _unusedIndexesByTables;
  }

  /**
   * For each index usage row, the table is resolved by object name and created if absent. Rows
   * whose index ID the table does not know are skipped. A known index is looked up again by its
   * own name through getOrMakeDatabaseObject before it is listed under its table.
   */
  private void populateUnusedIndexesByTables() {
    _unusedIndexesByTables = new HashMap<>();

    List<IndexUsage> indexUsages = readIndexUsages();

    for (IndexUsage indexUsage : indexUsages) {
      String tableName = indexUsage._objectName;
      DMVTableUsage tableObject = getOrMakeTableObject(indexUsage._objectID, tableName);
      DMVIndexUsage dmvIndexUsage = tableObject.getIndexesByIndexID().get(indexUsage._indexID);

      //
      // only indexes already known to the table are collected
      //
      if (dmvIndexUsage != null) {
        String indexName = dmvIndexUsage.getIndexName();
        DMVIndexUsage indexObject = (DMVIndexUsage) getOrMakeDatabaseObject(tableName, indexName);
        _unusedIndexesByTables.computeIfAbsent(tableObject, k -> new ArrayList<>()).add(indexObject);
      }
    }
  }

  /**
   * Rereads the index usage chunk on every call; both populateObjectUsages and
   * populateUnusedIndexesByTables call it.
   */
  private List<IndexUsage> readIndexUsages() {
    return readListOfObjects(IndexUsageStatsReader.class, new IndexUsage.IndexUsageInstantiator());
  }

  /**
   * Holds one index usage row; all fields are final and set once in the constructor.
   */
  private static final class IndexUsage {
    private final String _objectName;
    private final int _objectID;
    private final int _indexID;
    private final long _userSeeks;
    private final long _userScans;
    private final long _userLookups;
    private final long _userUpdates;

    private IndexUsage(String objectName, int objectID, int indexID, long userSeeks, long userScans, long userLookups, long userUpdates) {
      _objectName = objectName;
      _objectID = objectID;
      _indexID = indexID;
      _userSeeks = userSeeks;
      _userScans = userScans;
      _userLookups = userLookups;
      _userUpdates = userUpdates;
    }

    /**
     * Maps named columns to fields. A null object_id, index_id or count value fails on unboxing to
     * the primitive fields with a NullPointerException.
     */
    private static final class IndexUsageInstantiator implements Instantiator<IndexUsage> {
      @Override
      public IndexUsage reiffy(RowData row) {
        return new IndexUsage(
          row.getColumnValue(String.class, "object_name"),
          row.getColumnValue(Integer.class, "object_id"),
          row.getColumnValue(Integer.class, "index_id"),
          row.getColumnValue(Long.class, "user_seeks"),
          row.getColumnValue(Long.class, "user_scans"),
          row.getColumnValue(Long.class, "user_lookups"),
          row.getColumnValue(Long.class, "user_updates"));
      }
    }
  }

  /**
   * Reads the system info chunk again on each call; nothing is cached.
   */
  public DMVOSSysInfo getDmvOSSysInfo() {
    return readSingleObject(OSSysInfoReader.class, new DMVOSSysInfo.DMVOSSysInfoInstantiator());
  }

  /**
   * Rereads the spinlock chunk on every call and returns the rows in read order.
   */
  public List<DMVOSSpinlockStat> getOsSpinlockStats() {
    return readListOfObjects(OSSpinLockStatsReader.class, new DMVOSSpinlockStat.DMVOSSpinlockStatInstantiator());
  }

  /**
   * Rereads the per-database resource usage chunk on every call.
   */
  public List<DMVResourceUsageByDatabase> getResourceUsageByDatabases() {
    return readListOfObjects(DMVResourceUsageByDatabaseReader.class, new DMVResourceUsageByDatabase.DMVResourceUsageByDatabaseInstantiator());
  }

  /**
   * Rereads the buffer descriptor chunk on each call and returns the rows sorted by
   * DMVDatabaseCachedPagesComparator; the three aggregation methods below call this again each
   * time.
   */
  public List<DMVDatabaseCachedPages> getDatabaseCachedPages() {
    return readListOfObjects(
      OSBufferDescriptorsReader.class,
      new DMVDatabaseCachedPages.DMVDatabaseCachedPagesInstantiator(),
      new DMVDatabaseCachedPages.DMVDatabaseCachedPagesComparator());
  }

  /**
   * Each row becomes a column-name to string-value map, and the list of maps is wrapped in
   * DmvExecRequests.
   */
  public DmvExecRequests getDmvExecRequests() {
    return new DmvExecRequests(readListOfObjects(DmvExecRequestsReader.class, new DMVExecRequestsInstantiator()));
  }

  /**
   * Supplies the base class with meta info typed as DMVMetaInfo.
   */
  @Override
  protected DMVMetaInfo getMetaInfoImpl() {
    return getMetaInfo(DMVMetaInfo.class);
  }

  /**
   * Rereads on every call and sorts by buffer count, largest first; building the list may add new
   * table objects.
   */
  public List<DMVObjectCachedPages> getObjectCachedPages() {
    return readListOfObjects(
      CachedPagesByObjectReader.class,
      new DMVObjectCachedPagesInstantiator(),
      new DMVObjectCachedPagesComparator());
  }

  /**
   * A LinkedHashMap sized to the column count keeps the row's column order; every value is read as
   * a String.
   */
  private final class DMVExecRequestsInstantiator implements Instantiator<Map<String, String>> {
    @Override
    public Map<String, String> reiffy(RowData row) {
      Map<String, String> map = new LinkedHashMap<>(row.columnSet().size());
      for (String columnName : row.columnSet()) {
        map.put(columnName, row.getColumnValue(String.class, columnName));
      }
      return map;
    }
  }

  /**
   * Creates the table object if it is absent. The index usage is null when the table does not know
   * the row's index ID.
   */
  private final class DMVObjectCachedPagesInstantiator implements Instantiator<DMVObjectCachedPages> {
    @Override
    public DMVObjectCachedPages reiffy(RowData row) {
      String tableName = row.getColumnValue(String.class, "object_name");
      Integer objectID = row.getColumnValue(Integer.class, "object_id");

      DMVTableUsage tableUsage = getOrMakeTableObject(objectID, tableName);

      Integer indexID = row.getColumnValue(Integer.class, "index_id");
      DMVIndexUsage indexUsage = tableUsage.getIndexesByIndexID().get(indexID);

      Integer cacheUsageInMegabytes = row.getColumnValue(Integer.class, "buffer_size_MB");
      Integer numBuffers = row.getColumnValue(Integer.class, "buffer_count");

      return new DMVObjectCachedPages(
        tableUsage,
        tableName,
        objectID,
        indexUsage,
        indexID,
        cacheUsageInMegabytes,
        numBuffers);
    }
  }

  /**
   * Sorts descending by buffer count: for 10 and 4, o2 - o1 gives -6 when o1 is the 10, so the
   * larger object comes first.
   */
  private final class DMVObjectCachedPagesComparator implements Comparator<DMVObjectCachedPages> {
    @Override
    public int compare(DMVObjectCachedPages o1, DMVObjectCachedPages o2) {
      return o2.getNumBuffers() - o1.getNumBuffers();
    }
  }

  /**
   * Built on the first call from every plan of every query, and stored unmodifiable after that.
   * Only relational operator nodes that reference at least one object contribute their physical
   * operator name.
   */
  public Set<String> getPhysicalOperatorNamesWithObjectAccess() {
    if (_physicalOperatorNamesWithObjectAccess == null) {
      assert(_queriesByPlan != null);
      _physicalOperatorNamesWithObjectAccess = new HashSet<>();
      for (DMVQuery dmvQuery : _queriesByPlan.values()) {
        for (DMVPlan dmvPlan : dmvQuery.getPlans()) {
          for (DMVPlanRelopNode relopNode : dmvPlan.getPlanRelopNodes()) {
            if (relopNode.getReferencedObjectNames().size() > 0) {
              _physicalOperatorNamesWithObjectAccess.add(relopNode.getPhysicalOperator());
            }
          }
        }
      }
      _physicalOperatorNamesWithObjectAccess = Collections.unmodifiableSet(_physicalOperatorNamesWithObjectAccess);
    }
    return _physicalOperatorNamesWithObjectAccess;
  }


  /**
   * Aggregate buffer object by databaseName
   *
   * @return Map by databaseName of aggregated DMVDatabaseCachedPages for databaseName
   */
  public Map<String, DMVDatabaseCachedPages> getCachedPagesAggregatedByDatabase() {
    // Groups by database name. Each group starts from a zero entry carrying only the name and adds
    // the cached pages of every row with that name. The chunk is reread on every call.
    Map<String, DMVDatabaseCachedPages> map = new HashMap<>();
    for (DMVDatabaseCachedPages cachedPages : getDatabaseCachedPages()) {
      String dbName = cachedPages.getDatabaseName();
      DMVDatabaseCachedPages value = map.get(dbName);
      if (value == null) {
        value = new DMVDatabaseCachedPages(dbName, BigDecimal.ZERO, 0, ""); //keep track of the db name
        map.put(dbName, value);
      }
      value.addNumCachedPages(cachedPages.getNumCachedPages());  //increase num of cached pages
    }
    return map;

  }

  /**
   * Aggregate buffer object by pageType
   *
   * @return Map by pageType of aggregated DMVDatabaseCachedPages for pageType
   */
  public Map<String, DMVDatabaseCachedPages> getCachedPagesAggregatedByPageType() {
    // Same scheme as getCachedPagesAggregatedByDatabase, keyed by page type, with the database
    // name left empty.
    Map<String, DMVDatabaseCachedPages> map = new HashMap<>();
    for (DMVDatabaseCachedPages cachedPages : getDatabaseCachedPages()) {
      String pageType = cachedPages.getPageType();
      DMVDatabaseCachedPages value = map.get(pageType);
      if (value == null) {
        value = new DMVDatabaseCachedPages("", BigDecimal.ZERO, 0, pageType); //keep track of the page type
        map.put(pageType, value);
      }
      value.addNumCachedPages(cachedPages.getNumCachedPages());  //increase num of cached pages
    }
    return map;
  }

  /**
   * Aggregate buffer object by isModified
   *
   * @return Map by isModified of aggregated DMVDatabaseCachedPages for isModified
   */
  public Map<Boolean, DMVDatabaseCachedPages> getCachedPagesAggregatedByIsModified() {
    // Keyed by the modified flag, so there are at most two entries. The flag is passed to the
    // constructor as 1 or 0, and a null flag would fail on unboxing.
    Map<Boolean, DMVDatabaseCachedPages> map = new HashMap<>();
    for (DMVDatabaseCachedPages cachedPages : getDatabaseCachedPages()) {
      Boolean modified = cachedPages.isModified();
      DMVDatabaseCachedPages value = map.get(modified);
      if (value == null) {
        value = new DMVDatabaseCachedPages("", BigDecimal.ZERO, modified ? 1 : 0, ""); //keep track of the modified flag
        map.put(modified, value);
      }
      value.addNumCachedPages(cachedPages.getNumCachedPages());  //increase num of cached pages
    }
    return map;
  }

  /**
   * @return CPU utilization infos, sorted by their comparator
   */
  public List<DMVCPUUtilizationInfo> getCPUUtilizationInfos() {
    // Rereads the CPU utilization chunk on every call.
    return
      readListOfObjects(
        CPUUtilizationReader.class,
        new DMVCPUUtilizationInfo.DMVCPUUtilizationInfoInstantiator(),
        new DMVCPUUtilizationInfo.DMVCPUUtilizationInfoComparator());
  }

  /**
   * Rereads on every call. Only the first call that finds the counter stores its occurrence, and
   * later calls leave it unchanged.
   */
  public List<QueryOptimizerInfo> getQueryOptimizerInfos() {
    List<QueryOptimizerInfo> list = readListOfObjects(QueryOptimizerInfoReader.class, new QueryOptimizerInfo.QueryOptimizerInfoInstantiator());

    //
    // remembers the occurrence of the 'optimizations' counter
    //
    if (_queryOptimizations == null) {
      for (QueryOptimizerInfo qoi : list) {
        // The counter name must equal optimizations exactly, including case.
        if (qoi.getCounter().equals("optimizations")) {
          _queryOptimizations = qoi.getOccurrence();
          break;
        }
      }
    }

    return list;
  }

  /**
   * Null when no optimizer row carried the optimizations counter.
   */
  public Long getQueryOptimizations() {
    return _queryOptimizations;
  }

  /**
   * Returns the live mutable map built by buildQueryGroups.
   */
  public Map<String, Set<DMVQuery>> getTopQueriesByProfilerTag() {
    return _topQueriesByProfilerTag;
  }

  public Map<String, TableOperationalLockStatsHeader> getTableOperationalLockStats() {
    assert(_tableOperationalLockStats != null);
    return _tableOperationalLockStats;
  }

  public Map<String, TableOperationalIOStatsHeader> getTableOperationalIOStats() {
    assert(_tableOperationalIOStats != null);
    return _tableOperationalIOStats;
  }

  /**
   * The asserts make this a one-time step. The maps are filled as side effects of the
   * instantiator, and the list of nulls that readListOfObjects returns is discarded.
   */
  private void populateTableOperationalStats() {
    assert(_tableOperationalLockStats == null);
    assert(_tableOperationalIOStats == null);

    _tableOperationalLockStats = new LinkedHashMap<>();
    _tableOperationalIOStats = new LinkedHashMap<>();

    readListOfObjects(TableOrIndexOperationalStatsReader.class, new TableOrIndexOperationalStatsInstantiator());

    _tableOperationalIOStats = Collections.unmodifiableMap(_tableOperationalIOStats);
    _tableOperationalLockStats = Collections.unmodifiableMap(_tableOperationalLockStats);
  }

  /**
   * Returns null for every row; its work is done by side effects on the two header maps and on the
   * table and index usage objects.
   */
  private class TableOrIndexOperationalStatsInstantiator implements Instantiator<Object> {
    @Override
    public Object reiffy(RowData row) {

      String tableName = row.getColumnValue(String.class, "TableName");
      String indexName = row.getColumnValue(String.class, "index_name");
      Integer objectID = row.getColumnValue(Integer.class, "object_id");

      // Creates the table object when this row names a table not seen before.
      DMVTableUsage tableUsage = getOrMakeTableObject(objectID, tableName);

      Integer indexID = row.getColumnValue(Integer.class, "index_id");
      Integer partitionNumber = row.getColumnValue(Integer.class, "partition_number");

      Long rowLockCount = row.getColumnValue(Long.class, "row_lock_count");
      Long rowLockWaitCount = row.getColumnValue(Long.class, "row_lock_wait_count");
      Long rowLockWaitInMS = row.getColumnValue(Long.class, "row_lock_wait_in_ms");
      Long pageLockCount = row.getColumnValue(Long.class, "page_lock_count");
      Long pageLockWaitCount = row.getColumnValue(Long.class, "page_lock_wait_count");
      Long pageLockWaitInMS = row.getColumnValue(Long.class, "page_lock_wait_in_ms");
      Long indexLockPromotionAttemptCount = row.getColumnValue(Long.class, "index_lock_promotion_attempt_count");
      Long indexLockPromotionCount = row.getColumnValue(Long.class, "index_lock_promotion_count");
      Long pageLatchWaitCount = row.getColumnValue(Long.class, "page_latch_wait_count");
      Long pageIOLatchWaitCount = row.getColumnValue(Long.class, "page_io_latch_wait_count");
      Long pageIOLatchWaitInMS = row.getColumnValue(Long.class, "page_io_latch_wait_in_ms");

      // When the row has no index name, or the name is unknown on the table, the page IO latch
      // wait count is stored on the table usage; otherwise it goes to that index only.
      DMVObjectUsage dmvObjectUsage = getOrMakeDatabaseObject(tableName, indexName);
      if (indexName == null || dmvObjectUsage == null) {
        tableUsage.setPageIOLatchWaitCount(pageIOLatchWaitCount);
      } else {
        DMVIndexUsage indexUsage = (DMVIndexUsage)dmvObjectUsage;
        // an index row is assigned to the individual index usage only
        indexUsage.setPageIOLatchWaitCount(pageIOLatchWaitCount);
      }


      Long leafInsertCount = row.getColumnValue(Long.class, "leaf_insert_count");
      Long leafDeleteCount = row.getColumnValue(Long.class, "leaf_delete_count");
      Long leafUpdateCount = row.getColumnValue(Long.class, "leaf_update_count");
      Long leafGhostCount = row.getColumnValue(Long.class, "leaf_ghost_count");
      Long nonLeafInsertCount = row.getColumnValue(Long.class, "nonleaf_insert_count");
      Long nonLeafDeleteCount = row.getColumnValue(Long.class, "nonleaf_delete_count");
      Long nonLeafUpdateCount = row.getColumnValue(Long.class, "nonleaf_update_count");
      Long leafAllocationCount = row.getColumnValue(Long.class, "leaf_allocation_count");
      Long nonLeafAllocationCount = row.getColumnValue(Long.class, "nonleaf_allocation_count");
      Long leafPageMergeCount = row.getColumnValue(Long.class, "leaf_page_merge_count");
      Long nonLeafPageMergeCount = row.getColumnValue(Long.class, "nonleaf_page_merge_count");
      Long rangeScanCount = row.getColumnValue(Long.class, "range_scan_count");
      Long singletonLookupCount = row.getColumnValue(Long.class, "singleton_lookup_count");
      Long forwardedFetchCount = row.getColumnValue(Long.class, "forwarded_fetch_count");
      Long lobFetchInPages = row.getColumnValue(Long.class, "lob_fetch_in_pages");
      Long lobFetchInBytes = row.getColumnValue(Long.class, "lob_fetch_in_bytes");
      Long lobOrphanCreateCount = row.getColumnValue(Long.class, "lob_orphan_create_count");
      Long lobOrphanInsertCount = row.getColumnValue(Long.class, "lob_orphan_insert_count");
      Long rowOverflowFetchInPages = row.getColumnValue(Long.class, "row_overflow_fetch_in_pages");
      Long rowOverflowFetchInBytes = row.getColumnValue(Long.class, "row_overflow_fetch_in_bytes");
      Long columnValuePushOffRowCount = row.getColumnValue(Long.class, "column_value_push_off_row_count");
      Long columnValuePullInRowCount = row.getColumnValue(Long.class, "column_value_pull_in_row_count");

      String keyColumnString = null;

      // The key column display string is filled only when both the table and the named index
      // already exist, and stays null otherwise.
      if (indexName != null) {
        DMVTableUsage dmvTableUsage = getExistingTableUsageByName(tableName);
        if (dmvTableUsage != null) {
          Map<String, DMVIndexUsage> indexesByIndexName = dmvTableUsage.getIndexesByIndexName();
          if (indexesByIndexName != null) {
            DMVIndexUsage dmvIndexUsage = indexesByIndexName.get(indexName);
            if (dmvIndexUsage != null) {
              keyColumnString = dmvIndexUsage.getIndexNameAndKeyColumnDisplayString();
            }
          }
        }
      }

      // grab the io stats
      TableOperationalIOStatsHeader tableStatsIOHeader = _tableOperationalIOStats.get(tableName);
      // One header per table name, created from the first row with that name using that row's
      // object ID and partition number. Later rows for other indexes or partitions only add stats
      // to it.
      if (tableStatsIOHeader == null) {
        tableStatsIOHeader = new TableOperationalIOStatsHeader(tableName, objectID, partitionNumber);
        _tableOperationalIOStats.put(tableName, tableStatsIOHeader);
      }
      TableOrIndexOperationalIOStat tableOrIndexIOStat = new TableOrIndexOperationalIOStat(
        tableName,
        indexName,
        indexID,
        partitionNumber,
        objectID,
        keyColumnString,
        dmvObjectUsage,
        leafInsertCount,
        leafDeleteCount,
        leafUpdateCount,
        leafGhostCount,
        nonLeafInsertCount,
        nonLeafDeleteCount,
        nonLeafUpdateCount,
        leafAllocationCount,
        nonLeafAllocationCount,
        leafPageMergeCount,
        nonLeafPageMergeCount,
        rangeScanCount,
        singletonLookupCount,
        forwardedFetchCount,
        lobFetchInPages,
        lobFetchInBytes,
        lobOrphanCreateCount,
        lobOrphanInsertCount,
        rowOverflowFetchInPages,
        rowOverflowFetchInBytes,
        columnValuePushOffRowCount,
        columnValuePullInRowCount);
      tableStatsIOHeader.addTableOrIndexIOStat(tableOrIndexIOStat);


      // grab the lock stats
      TableOperationalLockStatsHeader tableStatsLockHeader = _tableOperationalLockStats.get(tableName);
      // Same first-row rule as the IO header, applied to the lock header.
      if (tableStatsLockHeader == null) {
        tableStatsLockHeader = new TableOperationalLockStatsHeader(tableName, objectID, partitionNumber);
        _tableOperationalLockStats.put(tableName, tableStatsLockHeader);
      }
      TableOrIndexOperationalLockStat tableOrIndexLockStat = new TableOrIndexOperationalLockStat(
        tableName,
        indexName,
        indexID,
        keyColumnString,
        objectID,
        partitionNumber,
        rowLockCount,
        rowLockWaitCount,
        rowLockWaitInMS,
        pageLockCount,
        pageLockWaitCount,
        pageLockWaitInMS,
        indexLockPromotionAttemptCount,
        indexLockPromotionCount,
        pageLatchWaitCount,
        pageIOLatchWaitCount,
        pageIOLatchWaitInMS);
      tableStatsLockHeader.addTableOrIndexLockStat(tableOrIndexLockStat);

      // The null result is ignored by populateTableOperationalStats.
      return null;
    }
  }

  public Map<String, List<VirtualFileStats>> getVirtualFileStatsByDBName() {
    assert(_virtualFileStatsByDBName != null);
    return _virtualFileStatsByDBName;
  }

  public Map<String, VirtualFileStats> getAggregatedVirtualFileStatsByDBName() {
    assert(_aggregatedVirtualFileStatsByDBName != null);
    return _aggregatedVirtualFileStatsByDBName;
  }

  public Map<String, Map<String, VirtualFileStats>> getAggregatedVFSByDBAndFileGroup() {
    assert(_aggregatedVFSByDBAndFileGroup != null);
    return _aggregatedVFSByDBAndFileGroup;
  }

  /**
   * Read VFS Stats and create lists of VirtualFileStats by database name
   * <p/>
   * Aggregate VFS Stats by Database Name
   * Aggregate VFS Stats by Database Name and Filegroup Name
   */
  private void maybePopulateVFSDataStructures() {
    // TreeMap keeps database names in sorted order; the two aggregate maps are HashMaps with no
    // defined order.
    _virtualFileStatsByDBName = new TreeMap<>();
    _aggregatedVirtualFileStatsByDBName = new HashMap<>();
    _aggregatedVFSByDBAndFileGroup = new HashMap<>();

    // The instantiator builds each file row, folds it into its database total and appends it to
    // that database's list. The comparator only orders the list readListOfObjects returns, which
    // is discarded here, so the per-database lists keep the order in which rows were instantiated.
    readListOfObjects(VirtualFileStatsReader.class, row -> {
        // Create VFSStats
        VirtualFileStats fileStats = new VirtualFileStats(row.getColumnValue(String.class, "dbname"),
          row.getColumnValue(String.class, "filename"),
          row.getColumnValue(String.class, "filegroup_name"),
          row.getColumnValue(Long.class, "num_of_reads"),
          row.getColumnValue(Long.class, "io_stall_read_ms"),
          row.getColumnValue(Long.class, "num_of_writes"),
          row.getColumnValue(Long.class, "io_stall_write_ms"),
          row.getColumnValue(BigDecimal.class, "size_on_disk_bytes"),
          row.getColumnValue(BigDecimal.class, "num_of_bytes_read"),
          row.getColumnValue(BigDecimal.class, "num_of_bytes_written"));
        //
        // Aggregate By Database
        //
        VirtualFileStats aggregatedStats = _aggregatedVirtualFileStatsByDBName.get(fileStats.getDatabaseName());
        if (aggregatedStats == null) {
          // The seed carries only the database name, null file and filegroup names, and zero
          // counts, so the first aggregate call brings in the first file's values.
          aggregatedStats = new VirtualFileStats(fileStats.getDatabaseName(), null, null, 0L, 0L, 0L, 0L, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
          _aggregatedVirtualFileStatsByDBName.put(aggregatedStats.getDatabaseName(), aggregatedStats);
        }
        // aggregate into the database total
        aggregatedStats.aggregate(fileStats);
        //
        // Store in map of collection by database
        //
        _virtualFileStatsByDBName.computeIfAbsent(fileStats.getDatabaseName(), k -> new ArrayList<>()).add(fileStats);
        return fileStats;
      },
      // sort first by name, second by filename
      Comparator.comparing(VirtualFileStats::getDatabaseName).thenComparing(VirtualFileStats::getFileName));

    // Aggregate By Database and Filegroup
    for (String dbName : _virtualFileStatsByDBName.keySet()) {
      // A second pass over each database's files builds per-filegroup totals. A null filegroup is
      // folded into an empty-string key, so files A with filegroup PRIMARY and B and C with none
      // give two buckets, PRIMARY and the empty one.
      List<VirtualFileStats> stats = _virtualFileStatsByDBName.get(dbName);

      Map<String, VirtualFileStats> statsByFileGroup = new HashMap<>();

      // The inner map is registered before it is filled, and only the outer map is wrapped
      // afterwards.
      _aggregatedVFSByDBAndFileGroup.put(dbName, statsByFileGroup);

      for (VirtualFileStats vfs : stats) {
        // allow null fileGroupName (change them to "")
        String fileGroup = vfs.getFileGroupName();
        if (fileGroup == null) {
          fileGroup = "";
        }

        // create entry by FileGroup if needed
        VirtualFileStats aggregatedStats = statsByFileGroup.get(fileGroup);
        if (aggregatedStats == null) {
          aggregatedStats = new VirtualFileStats(dbName, null, fileGroup, 0L, 0L, 0L, 0L, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
          statsByFileGroup.put(fileGroup, aggregatedStats);
        }

        // aggregate on fileGroup
        aggregatedStats.aggregate(vfs);
      }
    }

    // All three maps become read-only views once both passes are complete.
    _virtualFileStatsByDBName = Collections.unmodifiableMap(_virtualFileStatsByDBName);
    _aggregatedVirtualFileStatsByDBName = Collections.unmodifiableMap(_aggregatedVirtualFileStatsByDBName);
    _aggregatedVFSByDBAndFileGroup = Collections.unmodifiableMap(_aggregatedVFSByDBAndFileGroup);
  }

  /**
   * Returns a subList view of the first N sorted queries, N coming from the analyzer parameters.
   * For example, 250 queries with N equal to 50 give the first 50, and 10 queries give all 10.
   */
  public List<DMVQuery> getTopQueries() {
    assert(_queries != null);
    return _queries.subList(0, Math.min(_queries.size(), getAnalyzerParameters().getNumTopQueriesForDMV()));
  }

  /**
   * A major side effect of this method is to populate the _queriesByPlan. So, ensure that this is called first.
   */
  private void readExecutedQueriesStatistics() {
    // The asserts require this to run once and first, before any of the structures it seeds are
    // built.
    assert(_queriesByPlan == null);
    assert(_queries == null);
    assert(_procedureCacheSingleExecutionAggregatedAnalysis == null);
    assert(_allCachedQueriesSharingPlanByPlanHashHandle == null);

    try {
      _queriesByPlan = new HashMap<>();
      // One DocumentBuilder is reused to parse the XML of every plan row; rows without XML get a
      // null document.
      DocumentBuilder documentBuilder = GWDOMDocumentFactory.getDocumentBuilder(); // factory method is static

      // Collect aggregated stats about the procedure cache
      ProcedureCacheAggregate aggregate = new ProcedureCacheAggregate();
      // Only plans with an execution count of exactly one are passed to this aggregate, as checked
      // below.
      SingleExecutionProcedureCacheAggregate aggregateSingleExecution = new SingleExecutionProcedureCacheAggregate();

      // Read data from snapshot
      Instantiator<DMVQuery> instantiator = row -> {
          // Each row describes one cached plan: the plan is built from its statistics, added to
          // the aggregates, and then attached to the query owning its sql_handle.
          String queryPlanXML = row.getColumnValue(String.class, "queryplan");
          DMVPlan dmvPlan = DMVPlan.constructDMVPlan(
            row.getColumnValue(byte[].class, "plan_handle"),
            row.getColumnValue(Long.class, "execution_count"),
            row.getColumnValue(Long.class, "total_worker_time"),
            row.getColumnValue(Long.class, "last_worker_time"),
            row.getColumnValue(Long.class, "min_worker_time"),
            row.getColumnValue(Long.class, "max_worker_time"),
            row.getColumnValue(Long.class, "total_elapsed_time"),
            row.getColumnValue(Long.class, "last_elapsed_time"),
            row.getColumnValue(Long.class, "min_elapsed_time"),
            row.getColumnValue(Long.class, "max_elapsed_time"),
            row.getColumnValue(Long.class, "total_physical_reads"),
            row.getColumnValue(Long.class, "last_physical_reads"),
            row.getColumnValue(Long.class, "min_physical_reads"),
            row.getColumnValue(Long.class, "max_physical_reads"),
            row.getColumnValue(Long.class, "total_logical_reads"),
            row.getColumnValue(Long.class, "last_logical_reads"),
            row.getColumnValue(Long.class, "min_logical_reads"),
            row.getColumnValue(Long.class, "max_logical_reads"),
            row.getColumnValue(Long.class, "total_logical_writes"),
            row.getColumnValue(Long.class, "last_logical_writes"),
            row.getColumnValue(Long.class, "min_logical_writes"),
            row.getColumnValue(Long.class, "max_logical_writes"),
            row.getColumnValue(Long.class, "total_rows"),
            row.getColumnValue(Long.class, "last_rows"),
            row.getColumnValue(Long.class, "min_rows"),
            row.getColumnValue(Long.class, "max_rows"),
            row.getColumnValue(Timestamp.class, "creation_time"),
            row.getColumnValue(Timestamp.class, "last_execution_time"),
            queryPlanXML,
            queryPlanXML == null ? null : documentBuilder.parse(StreamUtil.getStringInputStream(queryPlanXML)),
            row.getColumnValue(byte[].class, "query_hash"),
            row.getColumnValue(byte[].class, "query_plan_hash"),
            row.getColumnValue(Integer.class, "plan_generation_num")
            );

          // Aggregate information about the DMVPlan
          aggregate.aggregate(dmvPlan);
          if (dmvPlan.getExecutionCount() == 1) {
            aggregateSingleExecution.aggregate(dmvPlan);
          }

          // Each row returns the query that owns the plan, so a query with three plans appears
          // three times in the list before distinct.
          return handleQueriesByPlan(
            row.getColumnValue(byte[].class, "sql_handle"),
            row.getColumnValue(String.class, "args"),
            row.getColumnValue(String.class, "querytext"),
            dmvPlan);
      };

      // Rows are sorted with PlanStatsTotElapsedTimeDescComparator, then distinct keeps the first
      // occurrence of each query in that order, so each query sits where its first-sorted row put
      // it.
      _queries = readListOfObjects(ExecutedQueriesStatisticsReader.class, instantiator, new PlanStatsTotElapsedTimeDescComparator());

      // the same query is returned once per plan, so keep only one of each
      _queries = _queries.stream().distinct().collect(Collectors.toList());

      // this is a summary aggregated analysis on single-executed procedures
      _procedureCacheSingleExecutionAggregatedAnalysis = aggregateSingleExecution.createAggregateAnalysis();
    } catch (Exception e) {
      // Any exception raised while reading rows or parsing plan XML is handed to
      // ExceptionUtil.throwUnchecked.
      ExceptionUtil.throwUnchecked(e);
    }
  }

  /**
   * The first row for an sql_handle creates the DMVQuery with that row's args, text and plan;
   * later rows add their plan's stats. Every row adds its plan and links the plan back to the
   * query. For example, three rows with one handle give one query holding three plans.
   */
  private DMVQuery handleQueriesByPlan(
                          byte[] sqlHandle,
                          String args,
                          String sqlText,
                          DMVPlan dmvPlan) {
    QueryHandle queryHandle = new QueryHandle(sqlHandle);
    DMVQuery dmvQuery = _queriesByPlan.get(queryHandle);
    if (dmvQuery == null) {
      dmvQuery = new DMVQuery(queryHandle, args, sqlText, dmvPlan);
      _queriesByPlan.put(dmvQuery.getSqlHandle(), dmvQuery);
    } else {
      dmvQuery.addStats(dmvPlan);
    }
    dmvQuery.addPlan(dmvPlan);
    dmvPlan.setDMVQuery(dmvQuery);
    return dmvQuery;
  }

  /**
   * This class is used to aggregate created_tim, lastExecutionTime
   */
  private final class ProcedureCacheAggregate {
    private Date _minCreationTime = null;  // lowest time represent oldest query in the procedure cache
    private Date _maxCreationTime = null;  // this time represent the newest query created in the procedure cache
    private Date _minLastExecutionTime = null; // lowest time represent the oldest executed query in the procedure cache
    private Date _maxLastExecutionTime = null; // this time represent the most recent query executed in the procedure cache

    // difference of the max time in seconds from creation to last execution time
    private long _maxDiffCreationLastExecutionTimes = 0;
    // difference of the max time in seconds from creation to snapshot time
    private long _maxDiffCreationTime = 0;
    // difference of the max time in seconds from last executed query to snapshot time
    private long _maxDiffLastExecutionTime = 0;


    void aggregate(DMVPlan dmvPlan) {
      // update min, max for creation , last execution time
      if (_minCreationTime != null && _minCreationTime.after(dmvPlan.getCreationTime())) {
        _minCreationTime = dmvPlan.getCreationTime();
      }
      if (_maxCreationTime != null && _maxCreationTime.before(dmvPlan.getCreationTime())) {
        _maxCreationTime = dmvPlan.getCreationTime();
      }
      if (_minLastExecutionTime != null && _minLastExecutionTime.after(dmvPlan.getCreationTime())) {
        _minLastExecutionTime = dmvPlan.getCreationTime();
      }
      if (_maxLastExecutionTime != null && _maxLastExecutionTime.before(dmvPlan.getCreationTime())) {
        _maxLastExecutionTime = dmvPlan.getCreationTime();
      }

      //
      // Updates the maximum time difference between creation and last execution time (seconds) for all queries in the procedure cache
      //
      long diffCreationLastExecutionTimes = (dmvPlan.getLastExecutionTime().getTime() - dmvPlan.getCreationTime().getTime()) / 1000; //   to seconds
      // Seconds from creation to last execution, truncated by integer division. A plan last run
      // 120,500 ms after it was created gives 120.
      if (_maxDiffCreationLastExecutionTimes < diffCreationLastExecutionTimes) {
        _maxDiffCreationLastExecutionTimes = diffCreationLastExecutionTimes;
      }

      //
      // Updates the maximum time difference between creation time and snapshot time (seconds)
      //
      long diffCreationTime = (getMetaInfo().getSnapshotTime() - dmvPlan.getCreationTime().getTime()) / 1000; //   to seconds
      // The snapshot time from meta info is in milliseconds. A snapshot at 1,000,000 ms and a
      // creation at 400,000 ms give 600 seconds.
      if (_maxDiffCreationTime < diffCreationTime) {
        _maxDiffCreationTime = diffCreationTime;
      }

      //
      // Updates the maximum time difference between last execution time and snapshot time (seconds)
      //
      long diffLastExecutionTime = (getMetaInfo().getSnapshotTime() - dmvPlan.getLastExecutionTime().getTime()) / 1000; //   to seconds
      // Seconds from the last execution to the snapshot, keeping the largest value seen.
      if (_maxDiffLastExecutionTime < diffLastExecutionTime) {
        _maxDiffLastExecutionTime = diffLastExecutionTime;
      }
    }
  }

  //
  // count all cached plans that have only been run once by the SQL Server.
  //
  private final class SingleExecutionProcedureCacheAggregate {
      // how many plans of this kind in the cache
    private int _count;

    // Minimum _creation_time represents a time of the oldest single execution cached plan
    private Date _minCreationTime = null;

    // Maximum _creation_time represents a time of the newest single execution cached plan
    private Date _maxCreationTime = null;

    // The maximum number of milliseconds between created and snapshot time of a single execution cached plan
    private long _maxDiffCreationTime = 0;

    // The maximum number of milliseconds between last executed and snapshot time of a single execution cached plan
    private long _maxDiffLastExecutionTime = 0;

    // The sum of total elapsed time of single execution cached plans
    private long _sumTotalElapsed = 0;

    // The maximum total elapsed time of a single execution cached plan
    private long _maxTotalElapsed = 0;

    // The sum of total query worker (CPU) time of single execution cached plans
    private long _sumWorkerTime = 0;

    // The maximum total query worker (CPU) time of a single execution cached plan
    private long _maxWorkerTime = 0;

    // The sum of total logical reads of single execution cached plans
    private long _sumLogicalReads = 0;

    // The maximum total logical reads of a single execution cached plan
    private long _maxLogicalReads = 0;

    // The sum of total physical reads of single execution cached plans
    private long _sumPhysicalReads = 0;

    // The maximum total physical reads of a single execution cached plan
    private long _maxPhysicalReads = 0;

    /**
     * Counts the plan; because of the null checks, the first plan seen sets both the minimum and
     * maximum creation time.
     */
    void aggregate(DMVPlan dmvPlan) {
      _count++;


      // Collect minimum and maximum of creation time
      if (_minCreationTime == null || _minCreationTime.after(dmvPlan.getCreationTime())) {
        _minCreationTime = dmvPlan.getCreationTime();
      }
      if (_maxCreationTime == null || _maxCreationTime.before(dmvPlan.getCreationTime())) {
        _maxCreationTime = dmvPlan.getCreationTime();
      }

      // Collect the maximum time difference (milliseconds) between creation time and snapshot time
      long diffCreationTime = (getMetaInfo().getSnapshotTime() - dmvPlan.getCreationTime().getTime());
      if (_maxDiffCreationTime < diffCreationTime) {
        _maxDiffCreationTime = diffCreationTime;
      }

      // Collects the maximum time difference (milliseconds) between last execution time and snapshot time
      long diffLastExecutionTime = (getMetaInfo().getSnapshotTime() - dmvPlan.getLastExecutionTime().getTime());
      // Also in milliseconds; the maximum starts at zero, so negative differences never replace
      // it.
      if (_maxDiffLastExecutionTime < diffLastExecutionTime) {
        _maxDiffLastExecutionTime = diffLastExecutionTime;
      }

      // How much time did this query take to execute (sum and maximum statistics)
      long totalElapsedTime = dmvPlan.getTotalElapsedTime() / 1000;
      // Elapsed and worker times are integer-divided by 1000 before summing, so 2500 adds 2, while
      // logical and physical reads are summed unscaled.
      _sumTotalElapsed += totalElapsedTime;
      if (_maxTotalElapsed < totalElapsedTime) {
        _maxTotalElapsed = totalElapsedTime;
      }

      // Collect worker time (sum and maximum statistics)
      long totalWorkerTime = dmvPlan.getTotalWorkerTime() / 1000;
      _sumWorkerTime += totalWorkerTime;
      if (_maxWorkerTime < totalWorkerTime) {
        _maxWorkerTime = totalWorkerTime;
      }

      // Collect logical reads (sum and maximum statistics)
      _sumLogicalReads += dmvPlan.getTotalLogicalReads();
      if (_maxLogicalReads < dmvPlan.getTotalLogicalReads()) {
        _maxLogicalReads = dmvPlan.getTotalLogicalReads();
      }

      // Collect physical reads (sum and maximum statistics)
      _sumPhysicalReads += dmvPlan.getTotalPhysicalReads();
      if (_maxPhysicalReads < dmvPlan.getTotalPhysicalReads()) {
        _maxPhysicalReads = dmvPlan.getTotalPhysicalReads();
      }
    }

    /**
     * @return summary statistics about all single execution cached plans
     */
    DMVProcedureCacheSingleExecutionAggregatedAnalysis createAggregateAnalysis() {
      // With no single-execution plans, the count is zero, the times are null and every sum and
      // maximum is zero.
      return new DMVProcedureCacheSingleExecutionAggregatedAnalysis(_count,
        _minCreationTime,
        _maxCreationTime,
        _maxDiffCreationTime,
        new BigDecimal(_sumTotalElapsed),
        new BigDecimal(_maxTotalElapsed),
        new BigDecimal(_sumWorkerTime),
        new BigDecimal(_maxWorkerTime),
        _sumLogicalReads,
        _maxLogicalReads,
        _sumPhysicalReads,
        _maxPhysicalReads);
    }

  }

  /**
   * Computed on the first call over the top queries and cached after that. Wait time per query is
   * elapsed minus worker time, so 900 and 700 add 200.
   */
  public DMVAggregatedQueryStats getAggregateQueryStats() {
    if (_aggregateQueryStats == null) {
      long count = 0;
      long totalExecutionCount = 0;
      long totalElapsedTime = 0;
      long totalWorkerTime = 0;
      long totalWaitTime = 0;
      long totalPhysicalReads = 0;
      long totalLogicalReads = 0;
      long totalLogicalWrites = 0;
      long totalRows = 0;
      for (DMVQuery dmvQuery : getTopQueries()) {
        count++;
        totalExecutionCount += dmvQuery.getExecutionCount();
        totalElapsedTime += dmvQuery.getTotalElapsedTime();
        totalWorkerTime += dmvQuery.getTotalWorkerTime();
        totalWaitTime += (dmvQuery.getTotalElapsedTime() - dmvQuery.getTotalWorkerTime());
        totalPhysicalReads += dmvQuery.getTotalPhysicalReads();
        totalLogicalReads += dmvQuery.getTotalLogicalReads();
        totalLogicalWrites += dmvQuery.getTotalLogicalWrites();
        totalRows += dmvQuery.getTotalRows();
    }
    _aggregateQueryStats = new DMVAggregatedQueryStats(
      count,
      totalExecutionCount,
      totalElapsedTime,
      totalWorkerTime,
      totalWaitTime,
      totalPhysicalReads,
      totalLogicalReads,
      totalLogicalWrites,
      totalRows);
    }
    return _aggregateQueryStats;
  }


  /**
   * Rereads the per-database summary chunk on every call.
   */
  public List<DMVAggregatedLockStats> getDatabaseAggregatedLockStats() {
    return
      readListOfObjects(
        SummaryStatsByDatabaseReader.class,
        new DMVAggregatedLockStats.DMVAggregatedLockStatsInstantiator());
  }

  /**
   * On the first call, every per-database row is folded into one total labeled All databases,
   * which is then reused.
   */
  public DMVAggregatedLockStats getInstanceAggregatedLockStats() {
    if (_instanceAggregatedLockStats == null) {
      _instanceAggregatedLockStats = DMVAggregatedLockStats.getEmptyLockStats("All databases");
      for (DMVAggregatedLockStats lockStats : getDatabaseAggregatedLockStats()) {
        _instanceAggregatedLockStats.aggregate(lockStats);
      }
    }
    return _instanceAggregatedLockStats;
  }

  public DMVWaitStatSummary getWaitStatSummary() {
    assert(_dmvWaitStatSummary != null);
    return _dmvWaitStatSummary;
  }

  /**
   * Takes two passes, because percentages need the totals first. Waits of 60 and 30 that are kept
   * and 10 that is filtered out give a total of 100 and a filtered total of 90. Every entry gets
   * updatePercent against 100, but only the kept entries get updateFilteredPercent against 90.
   */
  private void populateWaitStatSummary() {
    List<WaitStat> waitStats = readListOfObjects(WaitStatsReader.class, new WaitStat.WaitStatsInstantiator(), new WaitStat.WaitStatsComparator());

    // total wait time
    long totalWaitTime = 0;
    // add up just the entries that are not filtered out
    long filteredWaitTime = 0;

    //
    // sum of signal wait times, figured on all wait stats, irrespective of whether they are filtered out or not
    //
    long totalSignalWaitTime = 0;

    for (WaitStat waitStat : waitStats) {
      //
      // Sum up the wait time and the signal wait time here, regardless of if the waitType has an impact to the database or not
      //
      totalWaitTime += waitStat.getWaitTime();
      if (!waitStat.isFilteredOut()) { // ignore the benign wait times
        filteredWaitTime += waitStat.getWaitTime();
      }

      totalSignalWaitTime += waitStat.getSignalWaitTime();
    }

    for (WaitStat waitStat : waitStats) {
      waitStat.updatePercent(totalWaitTime);
      if (!waitStat.isFilteredOut()) { // ignore the benign wait times
        waitStat.updateFilteredPercent(filteredWaitTime);
      }
    }

    _dmvWaitStatSummary = new DMVWaitStatSummary(waitStats, totalWaitTime, totalSignalWaitTime);
  }

  public List<OSLatchStat> getOsLatchStats() {
    return readListOfObjects(
      OSLatchStatsReader.class,
      new OSLatchStat.OSLatchStatInstantiator());
  }

  /**
   * The assert checks the map, which is filled in the same read as the list returned here.
   */
  public List<PerformanceCounter> getAllPerformanceCounters() {
    assert(_performanceCountersByShortObjectName != null);
    return _allPerformanceCounters;
  }

  /**
   * The short name is the trimmed text after the first colon, so INST:Buffer Manager becomes
   * Buffer Manager. A name without a colon gives indexOf -1, so the whole name is kept, trimmed.
   */
  private void populateAllPerformanceCounters() {
    _performanceCountersByShortObjectName = new HashMap<>();

    _allPerformanceCounters = readListOfObjects(PerformanceCountersReader.class, row -> {
      String objectName = row.getColumnValue(String.class, "object_name");
      String shortObjectName = objectName.substring(objectName.indexOf(":") + 1).trim();  // the object name after the instance name (after the ':')

      PerformanceCounter perfCounter = new PerformanceCounter(
        objectName,
        row.getColumnValue(String.class, "counter_name"),
        row.getColumnValue(String.class, "instance_name"),
        row.getColumnValue(Long.class, "cntr_value"),
        row.getColumnValue(Integer.class, "cntr_type"));
      _performanceCountersByShortObjectName.computeIfAbsent(shortObjectName, k -> new ArrayList<>()).add(perfCounter);
      return perfCounter;
    });

    _performanceCountersByShortObjectName = Collections.unmodifiableMap(_performanceCountersByShortObjectName);
  }

  public Map<String, List<PerformanceCounter>> getPerformanceCountersByShortObjectName() {
    assert(_performanceCountersByShortObjectName != null);
    return _performanceCountersByShortObjectName;
  }

  /**
   * Rereads the feature chunk and sorts it on every call.
   */
  public List<DMVEnterpriseOnlyFeature> getEnterpriseOnlyFeatures() {
    return readListOfObjects(EnterpriseOnlyFeaturesReader.class, new DMVEnterpriseOnlyFeature.DMVEnterpriseOnlyFeatureInstantiator(), new DMVEnterpriseOnlyFeature.DMVEnterpriseOnlyFeatureComparator());
  }

  /**
   * Comes straight from the analyzer parameters; it does not depend on _hotObjects.
   */
  public int getNumHotObjects() {
    return getAnalyzerParameters().getNumHotObjectsForDMV();
  }

  public Set<DMVObjectUsage> getHotObjects() {
    assert(_hotObjects != null);
    return _hotObjects;
  }

  /**
   * The assert checks the aggregate, which is set in the same step that fills the list.
   */
  public List<SessionSpaceUsage> getSessionSpaceUsages() {
    assert(_aggregatedSessionSpaceUsage != null);
    return _allSessionSpaceUsages;
  }

  /**
   * The aggregate is seeded empty and each row is folded in while it is instantiated. The returned
   * list is sorted by session ID, highest first.
   */
  private void populateAggregatedSessionSpaceUsage() {
    _aggregatedSessionSpaceUsage = SessionSpaceUsage.getEmptySessionSpaceUsage();

    _allSessionSpaceUsages = readListOfObjects(SessionSpaceUsageReader.class, row -> {
      SessionSpaceUsage sessionSpaceUsage = new SessionSpaceUsage(row.getColumnValue(Long.class, "session_id"), row.getColumnValue(Long.class, "allocated_pages"), row.getColumnValue(Long.class, "deallocated_pages"));
      _aggregatedSessionSpaceUsage.aggregate(sessionSpaceUsage); // update the aggregated session space usage
      return sessionSpaceUsage;
    }, Comparator.comparingLong(SessionSpaceUsage::getSessionId).reversed());
  }

  public SessionSpaceUsage getAggregatedSessionSpaceUsage() {
    assert(_aggregatedSessionSpaceUsage != null);
    return _aggregatedSessionSpaceUsage;
  }

  /**
   * Rereads on each call, sorted with the shared DMVAggregatedActiveSessionsComparator like the
   * user and action variants below.
   */
  public List<DMVAppServerAggregatedActiveSessions> getAppServerAggregatedActiveSessions() {
    return readListOfObjects(
      AppServerActiveSessionsReader.class,
      new DMVAppServerAggregatedActiveSessions.DMVAppServerAggregatedActiveSessionsInstantiator(),
      new DMVAggregatedActiveSessions.DMVAggregatedActiveSessionsComparator());
  }

  public List<DMVUserAggregatedActiveSessions> getUserAggregatedActiveSessions() {
    return readListOfObjects(
      UserActiveSessionsReader.class,
      new DMVUserAggregatedActiveSessions.DMVUserAggregatedActiveSessionsInstantiator(),
      new DMVAggregatedActiveSessions.DMVAggregatedActiveSessionsComparator());
  }

  public List<DMVActionAggregatedActiveSessions> getActionAggregatedActiveSessions() {
    return readListOfObjects(
      ActionActiveSessionsReader.class,
      new DMVActionAggregatedActiveSessions.DMVUserAggregatedActiveSessionsInstantiator(),
      new DMVAggregatedActiveSessions.DMVAggregatedActiveSessionsComparator());
  }

  /**
   * Built on the first call and cached. Table objects created by later getter calls, such as
   * getObjectCachedPages, are not added afterwards.
   */
  public Set<String> getReferencedTables() {
    if (_referencedTables == null) {
      Set<String> referencedTables = new HashSet<>();
      referencedTables.addAll(_tableObjects.keySet());
      referencedTables.addAll(getTableOperationalLockStats().keySet());
      referencedTables.addAll(getTableOperationalIOStats().keySet());
      _referencedTables = Collections.unmodifiableSet(referencedTables);
    }
    return _referencedTables;
  }

  /**
   * Returns null for an unknown name and never creates a table.
   */
  public DMVTableUsage getExistingTableUsageByName(String tableName) {
    return _tableObjects.get(tableName);
  }

  public TreeMultimap<String, DMVObjectUsage> getUsageStatsByTable() {
    assert(_usageStatsByTable != null);
    return _usageStatsByTable;
  }

  /**
   * This call must be called AFTER populateTableObjects data, since it needs the tables to be constructed first
   * after populateTableObjects is called.
   */
  private void populateObjectUsages() {
    // The asserts make this a one-time step. Unlike populateUnusedIndexesByTables, this never
    // creates tables, and rows with an unknown table or index ID are skipped.
    assert(_hotObjects == null);
    assert(_usageStatsByTable == null);

    _hotObjects = new LinkedHashSet<>();
    _usageStatsByTable = TreeMultimap.create();
    List<IndexUsage> indexUsages = readIndexUsages();

    for (IndexUsage indexUsage : indexUsages) {
      DMVTableUsage tableObject = _tableObjects.get(indexUsage._objectName);
      if (tableObject != null) {
        DMVIndexUsage objectUsage = tableObject.getIndexesByIndexID().get(indexUsage._indexID);
        if (objectUsage != null) {
          // The total is the sum of the four counters; for example 10 seeks, 2 scans, 3 lookups
          // and 5 updates give 20.
          objectUsage.setTotalUsageCount(indexUsage._userSeeks + indexUsage._userScans + indexUsage._userLookups + indexUsage._userUpdates);
          objectUsage.setUserSeeks(indexUsage._userSeeks);
          objectUsage.setUserScans(indexUsage._userScans);
          objectUsage.setUserLookups(indexUsage._userLookups);
          objectUsage.setUserUpdates(indexUsage._userUpdates);

          // Hot objects keep index usage row order; the multimap keeps the same usages sorted per
          // table name.
          _hotObjects.add(objectUsage);
          _usageStatsByTable.put(indexUsage._objectName, objectUsage);
        }
      }
    }

    // freeze the set at this point
    _hotObjects = Collections.unmodifiableSet(_hotObjects);

  }

  /**
   * Read once from the aggregated procedure cache chunk on the first call and cached after that.
   */
  public DMVProcedureCacheAggregatedAnalysis getProcedureCacheAggregatedAnalysis() {
    if (_procedureCacheAggregatedAnalysis == null) {
      _procedureCacheAggregatedAnalysis = readSingleObject(
        DMVAggregatedProcedureCacheReader.class,
        new DMVProcedureCacheAggregatedAnalysis.DMVProcedureCacheAggregatedAnalysisInstantiator());
    }
    return _procedureCacheAggregatedAnalysis;
  }

  public DMVProcedureCacheSingleExecutionAggregatedAnalysis getProcedureCacheSingleExecutionAggregatedAnalysis() {
    assert(_procedureCacheSingleExecutionAggregatedAnalysis != null);
    return _procedureCacheSingleExecutionAggregatedAnalysis;
  }

  /**
   * Creates the table by name if needed. With no index name the table itself is returned;
   * otherwise the index is found by name, or null is returned when the table does not know it.
   * Indexes are never created here.
   */
  public DMVObjectUsage getOrMakeDatabaseObject(String tableName, String indexName) {
    DMVTableUsage tableUsage = getOrMakeTableObject(tableName);
    if (tableUsage == null) {
      return null;
    }
    if (indexName == null) {
      return tableUsage;
    }

    // indexName must be unique within a table
    return tableUsage.getIndexesByIndexName().get(indexName);
  }

  /**
   * Returns null only when both names are null. A row without an index name resolves to its table,
   * and any other row resolves to an index under the named table, which is created on demand.
   */
  private DMVObjectUsage getOrMakeDatabaseObject(
    Integer objectId,
    String tableName,
    Integer indexId,
    String indexName,
    Date statsDate,
    boolean hasFilter,
    String filterDefinition) {
    if (indexName == null) {
      if (tableName == null) {
        return null;
      }
      return getOrMakeTableObject(objectId, tableName);
    }
    return getOrMakeIndexObject(tableName, indexId, indexName, statsDate, hasFilter, filterDefinition);
  }

  /**
   * The table is created if needed and the index is looked up by ID. A new DMVIndexUsage is added
   * only for an unseen ID, so a later row with the same ID but another name returns the first one.
   */
  private DMVIndexUsage getOrMakeIndexObject(
    String tableName,
    Integer indexId,
    String indexName,
    Date statsDate,
    boolean hasFilter,
    String filterDefinition) {

    DMVTableUsage tableUsage = getOrMakeTableObject(tableName);
    DMVIndexUsage indexUsage = tableUsage.getIndexesByIndexID().get(indexId);
    if (indexUsage == null) {
      indexUsage = new DMVIndexUsage(
        getDatamodelSnapshot(),
        tableUsage,
        indexId,
        indexName,
        statsDate,
        hasFilter,
        filterDefinition);
      tableUsage.addIndex(indexUsage);
    }
    return indexUsage;
  }

  /**
   * Looks up and creates by table name; new tables are built against the datamodel snapshot.
   */
  private DMVTableUsage getOrMakeTableObject(String tableName) {
    DMVTableUsage tableUsage = _tableObjects.get(tableName);
    if (tableUsage == null) {
      tableUsage = new DMVTableUsage(getDatamodelSnapshot(), tableName);
      _tableObjects.put(tableName, tableUsage);
    }
    return tableUsage;
  }

  // with objectId
  private DMVTableUsage getOrMakeTableObject(int objectId, String tableName) {
    // Lookup and creation go by table name, so rows with one name but different object IDs share
    // one DMVTableUsage.
    DMVTableUsage tableUsage = _tableObjects.get(tableName);
    if (tableUsage == null) {
      tableUsage = new DMVTableUsage(getDatamodelSnapshot(), tableName);
      _tableObjects.put(tableName, tableUsage);
    }
    return tableUsage;
  }

  /**
   * Two reads in a fixed order: IndexesReader rows create tables and indexes, then
   * IndexColumnsReader rows attach key columns to them.
   */
  private void populateTableObjects() {
    assert(_tableObjects == null);
    _tableObjects = new HashMap<>();

    readListOfObjects(IndexesReader.class, row -> {
      String tableName = row.getColumnValue(String.class, "TableName");
      Integer objectID = row.getColumnValue(Integer.class, "object_id");
      String indexName = row.getColumnValue(String.class, "index_name");
      Integer indexID = row.getColumnValue(Integer.class, "index_id");
      Date statsDate = row.getColumnValue(Date.class, "StatsDate");
      // A null has_filter value fails on unboxing to the primitive boolean.
      boolean hasFilter = row.getColumnValue(Boolean.class, "has_filter");
      String filterDefinition = row.getColumnValue(String.class, "filter_definition");
        // The 'getOrMakeDatabaseObject' constructs a DMVIndexUsage and a DMVTableUsage, as needed.
      getOrMakeDatabaseObject(objectID, tableName, indexID, indexName, statsDate, hasFilter, filterDefinition);
      return null;
    });

    readListOfObjects(IndexColumnsReader.class, row -> {
      String tableName = row.getColumnValue(String.class, "TableName");
      Integer indexID = row.getColumnValue(Integer.class, "index_id");
      String keyColumnName = row.getColumnValue(String.class, "ColumnName");

      // the tableUsage should already exist
      DMVTableUsage tableUsage = _tableObjects.get(tableName);
      // An IndexColumns row whose table or index ID was not created by the first read makes this
      // chain throw a NullPointerException.
      DMVIndexUsage indexUsage = tableUsage.getIndexesByIndexID().get(indexID);
      // Key columns are appended in the order their rows are read.
      indexUsage.addKeyColumn(keyColumnName);
      return null;
    });
  }

  public InputStream getDatabaseParametersInfo() {
    // Unlike getTableInfo, this does not check for a missing chunk before opening its stream.
    PDZipChunkAnalyzeTime chunk = (PDZipChunkAnalyzeTime) getSnapshotBeingAnalyzed().getChunk("DatabaseParametersInfo");
    return chunk.getInputStream();
  }

  public InputStream getTableInfo() {
    PDZipChunkAnalyzeTime chunk = (PDZipChunkAnalyzeTime) getSnapshotBeingAnalyzed().getChunk("TableInfo");
    // Returns null when the snapshot has no TableInfo chunk.
    return chunk == null ? null : chunk.getInputStream();
  }

  public InputStream getDatabaseStatistics() {

    // Returns null when the snapshot has no DatabaseStatistics chunk.
    PDZipChunkAnalyzeTime chunk = (PDZipChunkAnalyzeTime) getSnapshotBeingAnalyzed().getChunk("DatabaseStatistics");
    if (chunk == null) {
      return null;
    }
    return chunk.getInputStream();
  }

  /**
   * The query store chunks are returned as raw table chunks for checks to read themselves; nothing
   * is parsed or cached here.
   */
  public PDTableChunkAnalyzeTime getQueryStoreRuntimeStatsIntervals() {
    return getTableChunk(QueryStoreRuntimeStatsIntervalReader.class);
  }

  public PDTableChunkAnalyzeTime getQueryStoreRuntimeStats() {
    return getTableChunk(QueryStoreRuntimeStatsReader.class);
  }

  public PDTableChunkAnalyzeTime getQueryStoreQueryStats() {
    return getTableChunk(QueryStoreQueryStatsReader.class);
  }

  public PDTableChunkAnalyzeTime getQueryStorePlans() {
    return getTableChunk(QueryStorePlanReader.class);
  }

  public PDTableChunkAnalyzeTime getQueryStoreWaitStats() {
    return getTableChunk(QueryStoreWaitStatsReader.class);
  }

  public PDTableChunkAnalyzeTime getQueryStoreQueries() {
    return getTableChunk(QueryStoreQueryReader.class);
  }

  public PDTableChunkAnalyzeTime getQueryStoreQueryTexts() {
    return getTableChunk(QueryStoreQueryTextReader.class);
  }

  public PDTableChunkAnalyzeTime getQueryContextSettings() {
   return getTableChunk(QueryContextSettingsReader.class);
  }


  public PDTableChunkAnalyzeTime getQueryStoreOptions() {
    return getTableChunk(QueryStoreOptionsReader.class);
  }
}
