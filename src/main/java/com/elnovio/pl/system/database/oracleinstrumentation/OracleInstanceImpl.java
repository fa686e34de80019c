/*
 * Holds everything gathered about one Oracle database instance during an analysis. That covers
 * queries keyed by SQL ID, modules and actions, tables and materialized views, ASH wait classes,
 * events and samples, AWR snapshots, I/O and hot-object statistics, and summed statistic deltas.
 * Loader code fills it through the add, create, increment and aggregate calls. Later passes such
 * as findQueryPlansSharedByMultipleQueries, calculateQueriesByQTR and
 * buildMapsOfOracleQuerysByWaitEventAndClass walk the stored queries and build grouped indexes
 * that the getters expose. Many getters hand back the live collections, so a caller that changes
 * them changes this instance. The cluster must be set before any directory or link method that
 * uses its prefix is called.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import com.google.common.collect.Multiset;
import com.elnovio.commons.collections.NameValuePair;
import entity.ProcessHistory;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.awr.AWRContext;
import com.elnovio.pl.system.database.awr.AWRContextBase;
import com.elnovio.pl.system.database.awr.AWRQueryTypeResults;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSCounters;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationCategory;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationContext;
import com.elnovio.pl.system.database.dbmsinstrumentation.LinkToCollectionOfSimplePagesCellDisplay;
import com.elnovio.pl.system.database.dbmsinstrumentation.LinkToSimplePageDisplay;
import com.elnovio.pl.system.database.dbmsinstrumentation.LinkToTablePageDisplay;

import gw.datatype.GWJdbcType;
import gw.util.CaseInsensitiveHashMap;

import java.math.BigDecimal;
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
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * asIntervalBasedInstance and asTimeBasedInstance cast this object to one of two subtypes, so a
 * concrete instance must implement whichever one its caller asks for.
 */
abstract class OracleInstanceImpl implements OracleInstance {

  /**
   * Each subdirectory name is appended to the cluster's per-instance prefix by the full-path
   * getters, and is returned bare by the WithinSameInstance getters, which build links relative to
   * a sibling directory.
   */
  private static final String ACTIONS_SUBDIR = "actions";
  private static final String ASHREPORTS_SUBDIR = "ashreports";
  private static final String AWRSTATS_SUBDIR = "awrstats";
  private static final String OPTIMIZER_INFO_SUBDIR = "optimizerinfo";
  private static final String QUERIES_SUBDIR = "queries";
  private static final String SQL_SCRIPTS_SUBDIR = "sqlscripts";
  private static final String SUMMARY_INFO_SUBDIR = "summaryinfo";
  private static final String TABLES_SUBDIR = "tables";
  private static final String VERSION_INFO_SUBDIR = "versioninfo";

  /**
   * Built when the object is created, from the module name reported by the current database
   * support, and registered in _modulesByName by both constructors so addQuery resolves it by
   * name.
   */
  private OracleModule _ourModule = new OracleModuleImpl(DatabaseDependencies.getDatabase().getDBSupport().getModuleName());
  private Map<String, OracleModule> _modulesByName = new HashMap<String, OracleModule>();
  private Map<String, OracleAction> _actionsByName = new HashMap<String, OracleAction>();
  /**
   * The main query index, keyed by SQL ID; addAggregatedGroupQuery also puts synthetic group
   * queries here, so every pass over getQueries sees them too.
   */
  private Map<String, OracleQuery> _sqlidsToQueriesMap = new HashMap<String, OracleQuery>();
  /**
   * Table lookups ignore case, so "cc_claim" and "CC_CLAIM" reach the same OracleTable.
   */
  private Map<String, OracleTable> _tablesByName = new CaseInsensitiveHashMap();
  /**
   * Filled by addQueryToForceMatchingSignatureGroup, with one group per distinct signature value.
   */
  private Map<BigDecimal, ForceMatchingSignatureQueryGroup> _queriesByForceMatchingSignature = new HashMap<BigDecimal, ForceMatchingSignatureQueryGroup>();
  /**
   * Only tables added through addAccessedTable, a subset of _tablesByName, which also holds tables
   * created merely by being looked up.
   */
  private Set<OracleTable> _accessedTables = new HashSet<OracleTable>();
  private Set<OracleMViewImpl> _accessedMViews = new HashSet<OracleMViewImpl>();
  private Set<OracleMViewImpl> _allMViews = new HashSet<OracleMViewImpl>();
  private Map<String, OracleMViewImpl> _mViewsByName = new HashMap<String, OracleMViewImpl>();
  /**
   * Both running totals start at zero so the increment methods can add to them without a null
   * check.
   */
  private BigDecimal _nonSQLIDDBTime = BigDecimal.ZERO; // DB time which is not associated with a SQL ID.
  private BigDecimal _nonActionDBTime = BigDecimal.ZERO; // DB time which is not associated with an action.
  /**
   * Stays null until setTotalDBTime is called.
   */
  private BigDecimal _totalDBTime;
  private DBMSCounters _initialDBMSCounters;
  private DBMSCounters _diffDBMSCounters;
  private List<AggregatedASHEventByWaitClassAndTime> _ashEventsAggregatedByWaitClassAndTime = new ArrayList<AggregatedASHEventByWaitClassAndTime>();
  private List<AggregatedASHEventByEventWaitClassAndTime> _ashEventsAggregatedByEventWaitClassAndTime = new ArrayList<AggregatedASHEventByEventWaitClassAndTime>();
  private List<AggregatedASHEventBySQLIDActionEventAndTime> _ashEventsAggregatedBySQLIDActionEventAndTime = new ArrayList<AggregatedASHEventBySQLIDActionEventAndTime>();
  private List<AggregatedASHEventByEventSQLIDAndTime> _ashEventsAggregatedByEventSQLIDAndTime = new ArrayList<AggregatedASHEventByEventSQLIDAndTime>();
  private List<AggregatedASHEventBySQLIDAndTime> _ashEventsAggregatedBySQLIDAndTime = new ArrayList<AggregatedASHEventBySQLIDAndTime>();
  private OracleSessionUsage _oracleSessionUsage;
  private Map<String, ASHWaitClass> _ashWaitClassesByName = new HashMap<String, ASHWaitClass>();
  private Map<String, ASHWaitEvent> _ashWaitEventsByName = new HashMap<String, ASHWaitEvent>();
  /**
   * Aggregates whose action is null have no OracleAction to hold them, so they are kept here
   * instead; aggregates with an action are stored on that action.
   */
  private List<AggregatedASHEventByActionAndTime> _ashEventsAggregatedByNullActionAndTime = new ArrayList<AggregatedASHEventByActionAndTime>();
  /**
   * Keyed by token multisets, so two queries share a group when they contain the same tokens with
   * the same counts, whatever the order of those tokens.
   */
  private Map<Multiset, TokenizedQueryGroup> _queriesByFullTokenSets = new HashMap<Multiset, TokenizedQueryGroup>();
  private Map<Multiset, TokenizedQueryGroup> _queriesByFilteredINListTokenSets = new HashMap<Multiset, TokenizedQueryGroup>();
  private List<Object[]> _rawV$IOStatistics = new ArrayList<Object[]>();
  private List<IOStatisticsBySegment> _v$ObjectIOStatistics = new ArrayList<IOStatisticsBySegment>();
  private Map<String, List<IOStatisticsBySegment>> _v$TableNameToObjectIOStatistics = new HashMap<String, List<IOStatisticsBySegment>>();
  private List<IOStatisticsByTable> _v$TableIOStatistics = new ArrayList<IOStatisticsByTable>();
  private List<IOStatisticsByTablespaceAndTable> _v$TableAndTableSpaceIOStatistics = new ArrayList<IOStatisticsByTablespaceAndTable>();
  private List<IOStatisticsBySegment> _awrObjectIOStatistics = new ArrayList<IOStatisticsBySegment>();
  private Map<String, List<IOStatisticsBySegment>> _awrTableNameToObjectIOStatistics = new HashMap<String, List<IOStatisticsBySegment>>();
  private List<IOStatisticsByTable> _awrTableIOStatistics = new ArrayList<IOStatisticsByTable>();
  private List<IOStatisticsByTablespaceAndTable> _awrTableAndTableSpaceIOStatistics = new ArrayList<IOStatisticsByTablespaceAndTable>();
  private int _cpuCount;
  private int _instanceId;
  private int _instanceNumber;
  private OracleCluster _oracleCluster;
  private String _instanceName;
  /**
   * Per-instance copies of instrumentation categories keyed by their ordering value; they are used
   * only when the cluster is a RAC cluster.
   */
  private Map<Integer, InstrumentationCategory> _instrumentationCategories = new HashMap<Integer, InstrumentationCategory>();

  /**
   * Both maps are filled by buildMapsOfOracleQuerysByWaitEventAndClass and stay empty until it
   * runs.
   */
  private Map<String, Set<OracleQuery>> _queriesByWaitClass = new HashMap<String, Set<OracleQuery>>();
  private Map<String, Set<OracleQuery>> _queriesByWaitEvent = new HashMap<String, Set<OracleQuery>>();

  private AWRQueryResourceUsage _aggregatedAWRResourceUsage = AWRQueryResourceUsage.getNewInstanceForAggregation();
  private List<AWROptimizerInfo> _optimizerInfos;
  private List<OracleAvailableSQLHint> _availableSQLHints;
  private List<ProcessHistory> _processHistory;
  /**
   * Keyed by plan hash value; the first map is built from AWR plans and the second from the V$
   * resource usages, and a zero hash is never stored in either.
   */
  private Map<BigDecimal, OracleQueryGroup> _queriesByAWRQueryPlan = new HashMap<BigDecimal, OracleQueryGroup>();
  private Map<BigDecimal, OracleQueryGroup> _queriesByVDollarQueryPlan = new HashMap<BigDecimal, OracleQueryGroup>();
  private List<ASHQueryExecutionHistogram> _ashQueryExecutionHistograms = new ArrayList<ASHQueryExecutionHistogram>();
  private List<ASHQueryExecutionSampleSummary> _ashQueryExecutionSampleSummaries = new ArrayList<ASHQueryExecutionSampleSummary>();
  private List<ASHClientIDSnapIDSummary> _ashClientIDSnapIDSummaries = new ArrayList<ASHClientIDSnapIDSummary>();
  private OverallMessagingAnalysis _overallMessagingAnalysis;
  /**
   * Every ASH sample is kept by ID here, while _allASHSampleTimesAndEventIDs indexes those that
   * have a time, in time order.
   */
  private Map<BigDecimal, ASHSampleTimeAndID> _ashSamplesByID = new HashMap<BigDecimal, ASHSampleTimeAndID>();
  private TreeMap<Date, BigDecimal> _allASHSampleTimesAndEventIDs = new TreeMap<Date, BigDecimal>();
  /**
   * A TreeMap, so iteration over the snapshots runs in ascending snapshot ID order.
   */
  private Map<Integer, AWRSnapshot> _snapshotsByID = new TreeMap<Integer, AWRSnapshot>();
  private Map<AWRQueryTypeResults, List<OracleQuery>> _queriesByQtr = new HashMap<AWRQueryTypeResults, List<OracleQuery>>();
  private Map<String, List<OracleQuery>> _insertsByTable = new HashMap<String, List<OracleQuery>>();
  private Map<String, List<OracleQuery>> _updatesByTable = new HashMap<String, List<OracleQuery>>();
  private Map<String, List<OracleQuery>> _deletesByTable = new HashMap<String, List<OracleQuery>>();
  private Map<String, List<OracleQuery>> _beanQueriesByTable = new HashMap<String, List<OracleQuery>>();
  /**
   * Outer key is the lower-cased child table name and inner key is the trimmed array owner column
   * name, with "" used when that name cannot be read.
   */
  private Map<String, Map<String, List<OracleQuery>>> _arrayLoadQueriesByTableAndOwner = new HashMap<String, Map<String, List<OracleQuery>>>();
  private Map<String, Map<String, List<OracleQuery>>> _arrayMPLoadQueriesByTableAndOwner = new HashMap<String, Map<String, List<OracleQuery>>>();
  private Map<String, Map<String, List<OracleQuery>>> _effDatedArrayLoadQueriesByTableAndOwner = new HashMap<String, Map<String, List<OracleQuery>>>();
  private Map<String, Integer> _identifierCounts = new HashMap<String, Integer>();
  private Map<String, Integer> _ashEventsByModule = new HashMap<String, Integer>();
  private Map<NameValuePair<String, String>, Integer> _waitEventCountsByMachineAndProgram = new HashMap<NameValuePair<String, String>, Integer>();
  private Map<NameValuePair<String, String>, Integer> _waitEventCountsByMachineAndModule = new HashMap<NameValuePair<String, String>, Integer>();
  private int _numNullActionEvents;
  private List<OracleSysTimeModelStat> _v$SysTimeModelStats = new ArrayList<OracleSysTimeModelStat>();
  private List<OracleHotObject> _v$HotObjects = new ArrayList<OracleHotObject>();
  /**
   * A TreeMap, so the aggregated hot objects come back sorted by object name.
   */
  private Map<String, OracleHotObject> _v$AggregatedHotObjectsByName = new TreeMap<String, OracleHotObject>();
  private List<OracleHotObject> _awrHotObjects = new ArrayList<OracleHotObject>();
  private Map<String, BigDecimal> _sysstatDeltas = new HashMap<String, BigDecimal>();
  /**
   * Each value holds two elements: index 0 is the summed wait count delta and index 1 is the
   * summed time delta.
   */
  private Map<String, BigDecimal[]> _waitstatDeltas = new HashMap<String, BigDecimal[]>();
  private Map<String, BigDecimal> _sysTimeModelDeltas = new HashMap<String, BigDecimal>();

  /**
   * The instance ID and number stay 0 and the name stays null, so getInstanceDirectoryName returns
   * "instance_null" until a name is given by the other constructor.
   */
  OracleInstanceImpl()
  {
    _modulesByName.put(_ourModule.getName(), _ourModule);
  }

  OracleInstanceImpl(int instanceID, int instanceNumber, String instanceName)
  {
    _instanceName = instanceName;
    _modulesByName.put(_ourModule.getName(), _ourModule);
    _instanceId = instanceID;
    _instanceNumber = instanceNumber;
  }

  public String getInstanceName() {
    return _instanceName;
  }

  /**
   * Must run before samples are matched by name, because getASHWaitClassAndMarkAsFound and
   * getASHWaitEventAndMarkAsFound assert that the name already exists. It makes one class and
   * event for each row of v$event_name, and then adds a CPU class that has no row in that view.
   */
  public void initWaitClassesAndEvents(InstrumentationContext context) {
    String sql = "SELECT wait_class, name FROM v$event_name";
    List<Object[]> waitClassesAndEventNames = context.read(
        new GWJdbcType[] {GWJdbcType.VARCHAR, GWJdbcType.VARCHAR},
        sql,
        "Get names of all wait events",
        Arrays.asList("v$event_name")
    );

    for (Object[] pair : waitClassesAndEventNames) {
      String waitClassName = (String)pair[0];
      String waitEventName = (String)pair[1];
      createWaitClassAndEvent(waitClassName, waitEventName);
    }
    // ASH reports time spent on or waiting for CPU without a wait event name, so this class and
    // event give those samples somewhere to be counted.
    createWaitClassAndEvent("CPU", "CPU + Wait for CPU");
  }

  public List<OracleAvailableSQLHint> getAvailableSQLHints() {
    return _availableSQLHints;
  }

  public void setAvailableSQLHints(List<OracleAvailableSQLHint> availableSQLHints) {
    _availableSQLHints = availableSQLHints;
  }

  public void setConcurrentProcessHistory(List<ProcessHistory> processHistory) {
    _processHistory = processHistory;
  }

  public List<ProcessHistory> getConcurrentProcessHistory() {
    return _processHistory;
  }

  public void setConcurrentMessagingAnalysis(OverallMessagingAnalysis analysis) {
    _overallMessagingAnalysis = analysis;
  }

  public OverallMessagingAnalysis getConcurrentMessagingAnalysis() {
    return _overallMessagingAnalysis;
  }

  public List<Object[]> getRawV$IOStatistics() {
    return _rawV$IOStatistics;
  }

  public void setRawV$IOStatistics(List<Object[]> rawV$IOStatistics) {
    _rawV$IOStatistics = rawV$IOStatistics;
  }

  public List<IOStatisticsBySegment> getV$ObjectIOStatistics() {
    return _v$ObjectIOStatistics;
  }

  public void setV$ObjectIOStatistics(List<IOStatisticsBySegment> v$ObjectIOStatistics) {
    _v$ObjectIOStatistics = v$ObjectIOStatistics;
  }

  public Map<String, List<IOStatisticsBySegment>> getV$TableNameToObjectIOStatistics() {
    return _v$TableNameToObjectIOStatistics;
  }

  public void setV$TableNameToObjectIOStatistics(Map<String, List<IOStatisticsBySegment>> v$TableNameToObjectIOStatistics) {
    _v$TableNameToObjectIOStatistics = v$TableNameToObjectIOStatistics;
  }

  public List<IOStatisticsByTable> getV$TableIOStatistics() {
    return _v$TableIOStatistics;
  }

  public void setV$TableIOStatistics(List<IOStatisticsByTable> v$TableIOStatistics) {
    _v$TableIOStatistics = v$TableIOStatistics;
  }

  public List<IOStatisticsByTablespaceAndTable> getV$TableAndTableSpaceIOStatistics() {
    return _v$TableAndTableSpaceIOStatistics;
  }

  public void setV$TableAndTableSpaceIOStatistics(List<IOStatisticsByTablespaceAndTable> v$TableAndTableSpaceIOStatistics) {
    _v$TableAndTableSpaceIOStatistics = v$TableAndTableSpaceIOStatistics;
  }

  public List<IOStatisticsBySegment> getAwrObjectIOStatistics() {
    return _awrObjectIOStatistics;
  }

  public Map<String, List<IOStatisticsBySegment>> getAwrTableNameToObjectIOStatistics() {
    return _awrTableNameToObjectIOStatistics;
  }

  public List<IOStatisticsByTable> getAwrTableIOStatistics() {
    return _awrTableIOStatistics;
  }

  public List<IOStatisticsByTablespaceAndTable> getAwrTableAndTableSpaceIOStatistics() {
    return _awrTableAndTableSpaceIOStatistics;
  }

  public void setCPUCount(int numCPUs) {
    _cpuCount = numCPUs;
  }

  public int getCPUCount() {
    return _cpuCount;
  }

  /**
   * Returns null for an unknown SQL ID; nothing is created on a miss.
   */
  public OracleQuery getQuery(String sqlid) {
    return _sqlidsToQueriesMap.get(sqlid);
  }

  public OracleModule getOurModule() {
    return _ourModule;
  }

  public Collection<OracleQuery> getQueries() {
    return _sqlidsToQueriesMap.values();
  }

  public Collection<OracleModule> getModules() {
    return _modulesByName.values();
  }

  public Collection<OracleAction> getActions() {
    return _actionsByName.values();
  }

  /**
   * Reduces the given name through OracleActionImpl before the lookup, so the full action name and
   * its useful part both find the same entry.
   */
  public OracleAction getActionForOurModule(String actionName) {
    return _actionsByName.get(OracleActionImpl.getUsefulPartOfActionNameFromActionName(actionName));
  }

  /**
   * Returns the existing action for the reduced name, or creates one bound to this instance and
   * registers it; repeated calls with names that reduce to the same value give back the same
   * object.
   */
  public OracleAction addActionForOurModule(String actionName) {
    String usefulActionName = OracleActionImpl.getUsefulPartOfActionNameFromActionName(
        OracleActionImpl.getUsefulPartOfActionNameFromActionName(actionName)
    );
    OracleAction action = _actionsByName.get(usefulActionName);
    if (action != null) {
      return action;
    }
    else {
      action = new OracleActionImpl(this, usefulActionName);
      _actionsByName.put(usefulActionName, action);
      return action;
    }
  }

  /**
   * Builds two indexes from each query's plans, one for AWR and one for V$, grouping every query
   * under each plan hash it used. A query seen with the same plan hash more than once is passed to
   * addQuery of that group again. The method adds to existing groups rather than clearing them, so
   * it should run once after all queries are loaded.
   */
  public void findQueryPlansSharedByMultipleQueries() {
    for (OracleQuery query : getQueries()) {
      for (AWRQueryPlan plan : query.getAWRQueryPlansFromInterval()) {
        // A zero plan hash is skipped, so statements with no real plan are not grouped together
        // under one shared key.
        if (plan.getPlanHashValue().equals(BigDecimal.ZERO)) {
          continue;
        }
        OracleQueryGroup group = _queriesByAWRQueryPlan.get(plan.getPlanHashValue());
        if (group == null) {
          group = new OracleQueryGroup();
          _queriesByAWRQueryPlan.put(plan.getPlanHashValue(), group);
        }
        group.addQuery(query);
      }
      for (SQLIDVDollarResourceUsage resourceUsage : query.getSQLIDVDollarResourceUsages()) {
        if (resourceUsage.getPlanHashValue().equals(BigDecimal.ZERO)) {
          continue;
        }
        OracleQueryGroup group = _queriesByVDollarQueryPlan.get(resourceUsage.getPlanHashValue());
        if (group == null) {
          group = new OracleQueryGroup();
          _queriesByVDollarQueryPlan.put(resourceUsage.getPlanHashValue(), group);
        }
        group.addQuery(query);
      }
    }
  }

  /**
   * Filters the AWR index to groups of more than one query. For example, hashes 11 with two
   * queries and 22 with one query give a map holding only 11. The result is a new map, but the
   * groups in it are the live ones.
   */
  public Map<BigDecimal, OracleQueryGroup> getAWRQueryPlansSharedByMultipleQueries() {
    Map<BigDecimal, OracleQueryGroup> map = new HashMap<BigDecimal, OracleQueryGroup>();
    for (BigDecimal planHashValue : _queriesByAWRQueryPlan.keySet()) {
      OracleQueryGroup group = _queriesByAWRQueryPlan.get(planHashValue);
      if (group.size() > 1) {
        map.put(planHashValue, group);
      }
    }
    return map;
  }

  /**
   * Same filter as getAWRQueryPlansSharedByMultipleQueries, applied to the V$ plan index.
   */
  public Map<BigDecimal, OracleQueryGroup> getVDollarQueryPlansSharedByMultipleQueries() {
    Map<BigDecimal, OracleQueryGroup> map = new HashMap<BigDecimal, OracleQueryGroup>();
    for (BigDecimal planHashValue : _queriesByVDollarQueryPlan.keySet()) {
      OracleQueryGroup group = _queriesByVDollarQueryPlan.get(planHashValue);
      if (group.size() > 1) {
        map.put(planHashValue, group);
      }
    }
    return map;
  }

  /**
   * The module and action passed in are swapped for the registered objects of the same name when
   * those exist, so all queries attach to a single shared instance. A new SQL ID makes a query
   * bound to this instance. A known SQL ID with a non-null action gains that action as another
   * action and as its parsing action. In both cases the module and action are then told about the
   * query. The text is filled in only while the stored query has none, so later text never
   * overwrites earlier text.
   */
  public OracleQuery addQuery(String sqlid, String queryText, OracleModule passedModule, OracleAction passedAction) {
    OracleModule module = (passedModule != null && _modulesByName.get(passedModule.getName()) != null)
        ? _modulesByName.get(passedModule.getName())
        : passedModule;
    OracleAction action = (passedAction != null && _actionsByName.get(passedAction.getName()) != null)
        ? _actionsByName.get(passedAction.getName())
        : passedAction;

    // The cast requires every query stored under a real SQL ID to be an OracleQueryImpl.
    OracleQueryImpl oq = (OracleQueryImpl) _sqlidsToQueriesMap.get(sqlid);
    if (oq == null) {
      oq = new OracleQueryImpl(this, sqlid, queryText, module, action);
      _sqlidsToQueriesMap.put(sqlid, oq);
    }
    else {
      if (action != null) {
        oq.addAction(action);
        oq.setParsingAction(action);
        action.addParsedQuery(oq);
      }
    }
    if (module != null) {
      module.addQuery(oq);
    }
    if (action != null) {
      action.addQuery(oq);
    }
    // Lets a query first created with null text pick up its text from a later call.
    if (oq.getQueryText() == null) {
      oq.setQueryText(queryText);
    }
    return oq;
  }

  /**
   * Linear scan over all queries, including aggregated group queries, that keeps those for which
   * getRowSourcePlan(rspt) is non-null; the result is a new list in map iteration order.
   */
  public List<OracleQuery> getAllQueriesWithRowSourcePlanType(RowSourcePlanType rspt) {
    List<OracleQuery> rspQueries = new ArrayList<OracleQuery>();
    for (Iterator<OracleQuery> iterator = getQueries().iterator(); iterator.hasNext();) {
      OracleQuery oracleQuery = iterator.next();
      if (oracleQuery.getRowSourcePlan(rspt) != null) {
        rspQueries.add(oracleQuery);
      }
    }
    return rspQueries;
  }

  /**
   * Same scan as getAllQueriesWithRowSourcePlanType, testing getOtherXML(oxmlt) instead.
   */
  public List<OracleQuery> getAllQueriesWithOtherXMLType(OtherXMLType oxmlt) {
    List<OracleQuery> oxmlQueries = new ArrayList<OracleQuery>();
    for (Iterator<OracleQuery> iterator = getQueries().iterator(); iterator.hasNext();) {
      OracleQuery oracleQuery = iterator.next();
      if (oracleQuery.getOtherXML(oxmlt) != null) {
        oxmlQueries.add(oracleQuery);
      }
    }
    return oxmlQueries;
  }

  public Collection<OracleTable> getTables() {
    return _tablesByName.values();
  }

  /**
   * Creates and registers a table on a miss, so a lookup alone adds a table to getTables. Use
   * returnExistingOracleTable to look up without creating one.
   */
  public OracleTable getTable(String tableName) {
    OracleTable table = _tablesByName.get(tableName);

    if (table == null) {
      table = new OracleTableImpl(this, tableName);
      _tablesByName.put(tableName, table);
    }
    return table;
  }

  public OracleTable returnExistingOracleTable(String tableName) {
    return _tablesByName.get(tableName);
  }

  public void addAccessedTable(OracleTable oracleTable) {
    _accessedTables.add(oracleTable);
  }

  public void addAccessedMView(OracleMViewImpl mView) {
    _accessedMViews.add(mView);
  }

  public Set<OracleMViewImpl> getAccessedMViews() {
    return _accessedMViews;
  }

  /**
   * Stores the view in both the set and the name map. A second view with the same name replaces
   * the first in the name map, while the set keeps whatever its equality rules allow.
   */
  public void addMView(OracleMViewImpl mView) {
    _allMViews.add(mView);
    _mViewsByName.put(mView.getName(), mView);
  }

  public OracleMViewImpl returnExistingOracleMViewImpl(String mViewName) {
    return _mViewsByName.get(mViewName);
  }

  public Set<OracleMViewImpl> getAllMViews() {
    return _allMViews;
  }

  public List<ASHQueryExecutionHistogram> getASHQueryExecutionHistograms() {
    return _ashQueryExecutionHistograms;
  }

  public void addASHQueryExecutionHistogram(ASHQueryExecutionHistogram ashQueryExecutionHistogram) {
    _ashQueryExecutionHistograms.add(ashQueryExecutionHistogram);
  }

  public void addAshQueryExecutionSampleSummary(ASHQueryExecutionSampleSummary ashQueryExecutionSampleSummary) {
    _ashQueryExecutionSampleSummaries.add(ashQueryExecutionSampleSummary);
  }

  public List<ASHQueryExecutionSampleSummary> getAshQueryExecutionSampleSummaries() {
    return _ashQueryExecutionSampleSummaries;
  }

  public void addAshClientIDSnapIDSampleSummary(ASHClientIDSnapIDSummary summary) {
    _ashClientIDSnapIDSummaries.add(summary);
  }

  public List<ASHClientIDSnapIDSummary> getAshClientIDSnapIDSummaries() {
    return _ashClientIDSnapIDSummaries;
  }

  public void incrementNonSQLIDDBTime(BigDecimal dbTime) {
    _nonSQLIDDBTime = _nonSQLIDDBTime.add(dbTime);
  }

  public void incrementNonActionDBTime(BigDecimal dbTime) {
    _nonActionDBTime = _nonActionDBTime.add(dbTime);
  }

  /**
   * The value is stored as given; nothing here derives it from the incremented DB time totals.
   */
  public void setTotalDBTime(BigDecimal totalInstanceTime) {
    _totalDBTime = totalInstanceTime;
  }

  public BigDecimal getTotalDBTime() {
    return _totalDBTime;
  }

  public void setInitialDBMSCounters(DBMSCounters initialDBMSCounters) {
    _initialDBMSCounters = initialDBMSCounters;
  }

  public DBMSCounters getInitialDBMSCounters() {
    return _initialDBMSCounters;
  }

  public void setDiffDBMSCounters(DBMSCounters diffDBMSCounters) {
    _diffDBMSCounters = diffDBMSCounters;
  }

  public DBMSCounters getDiffDBMSCounters() {
    return _diffDBMSCounters;
  }

  /**
   * Collects the names of tables recorded through addAccessedTable into a TreeSet, so the names
   * come back sorted case-sensitively and exact duplicates collapse.
   */
  public Set<String> getAllReferencedTableNames() {
    Set<String> allTableNames = new TreeSet<String>();
    for (Iterator<OracleTable> iterator = _accessedTables.iterator(); iterator.hasNext();) {
      OracleTable oracleTable = iterator.next();
      allTableNames.add(oracleTable.getName());
    }
    return allTableNames;
  }

  public void addASHEventAggregatedBySQLIDActionEventAndTime(AggregatedASHEventBySQLIDActionEventAndTime aggregate) {
    _ashEventsAggregatedBySQLIDActionEventAndTime.add(aggregate);
  }

  public List<AggregatedASHEventBySQLIDActionEventAndTime> getAshEventsAggregatedBySQLIDActionEventAndTime() {
    return _ashEventsAggregatedBySQLIDActionEventAndTime;
  }

  public void addASHEventAggregatedByWaitClassAndTime(AggregatedASHEventByWaitClassAndTime aggregate) {
    _ashEventsAggregatedByWaitClassAndTime.add(aggregate);
  }

  public List<AggregatedASHEventByWaitClassAndTime> getAshEventsAggregatedByWaitClassAndTime() {
    return _ashEventsAggregatedByWaitClassAndTime;
  }

  public void addASHEventAggregatedByEventWaitClassAndTime(AggregatedASHEventByEventWaitClassAndTime aggregate) {
    _ashEventsAggregatedByEventWaitClassAndTime.add(aggregate);
  }

  public List<AggregatedASHEventByEventWaitClassAndTime> getAshEventsAggregatedByEventWaitClassAndTime() {
    return _ashEventsAggregatedByEventWaitClassAndTime;
  }

  public void addASHEventAggregatedByEventSQLIDAndTime(AggregatedASHEventByEventSQLIDAndTime newByEventSQLIDAndTime) {
    _ashEventsAggregatedByEventSQLIDAndTime.add(newByEventSQLIDAndTime);
  }

  public List<AggregatedASHEventByEventSQLIDAndTime> getAshEventsAggregatedByEventSQLIDAndTime() {
    return _ashEventsAggregatedByEventSQLIDAndTime;
  }

  public void addASHEventAggregatedBySQLIDAndTime(AggregatedASHEventBySQLIDAndTime newBySQLIDAndTime) {
    _ashEventsAggregatedBySQLIDAndTime.add(newBySQLIDAndTime);
  }

  public List<AggregatedASHEventBySQLIDAndTime> getAshEventsAggregatedBySQLIDAndTime() {
    return _ashEventsAggregatedBySQLIDAndTime;
  }

  /**
   * Routes each aggregate to its action when it has one, and otherwise to the null-action list
   * that getAllAshEventsAggregatedByActionAndTime later reads.
   */
  public void addASHEventAggregatedByActionAndTime(AggregatedASHEventByActionAndTime aggregate) {
    OracleAction action = aggregate.getAction();
    if (action != null) {
      action.addASHEventAggregatedByActionAndTime(aggregate);
    }
    else {
      _ashEventsAggregatedByNullActionAndTime.add(aggregate);
    }
  }

  /**
   * Builds a new list that starts with the null-action aggregates and then appends the aggregates
   * held by each action of our module, in the order that module returns its actions.
   */
  public List<AggregatedASHEventByActionAndTime> getAllAshEventsAggregatedByActionAndTime() {
    List<AggregatedASHEventByActionAndTime> allAggregates = new ArrayList<AggregatedASHEventByActionAndTime>();
    allAggregates.addAll(_ashEventsAggregatedByNullActionAndTime);
    for (OracleAction action : getOurModule().getActions()) {
      List<AggregatedASHEventByActionAndTime> aggregates = action.getAshEventsAggregatedByActionAndTime();
      allAggregates.addAll(aggregates);
    }
    return allAggregates;
  }

  /**
   * Groups queries by getForceMatchingSignature, creating a group on the first query seen with a
   * given signature.
   */
  public void addQueryToForceMatchingSignatureGroup(OracleQuery oracleQuery) {
    BigDecimal forceMatchingSignature = oracleQuery.getForceMatchingSignature();
    ForceMatchingSignatureQueryGroup group = _queriesByForceMatchingSignature.get(forceMatchingSignature);
    if (group == null) {
      group = new ForceMatchingSignatureQueryGroup(forceMatchingSignature);
      _queriesByForceMatchingSignature.put(forceMatchingSignature, group);
    }
    group.addQuery(oracleQuery);
  }

  public Collection<ForceMatchingSignatureQueryGroup> getForceMatchingSignatureQueryGroups() {
    return _queriesByForceMatchingSignature.values();
  }

  /**
   * Groups queries whose full token multisets are equal, creating a group keyed by the first
   * multiset seen; the multiset must not change afterwards or the map can no longer find it.
   */
  public void addQueryToFullTokenizedQueryGroup(OracleQuery oracleQuery) {
    Multiset<String> multiset = oracleQuery.getFullTokenSet();
    TokenizedQueryGroup group = _queriesByFullTokenSets.get(multiset);
    if (group == null) {
      group = new TokenizedQueryGroup(multiset);
      _queriesByFullTokenSets.put(multiset, group);
    }
    group.addQuery(oracleQuery);
  }

  /**
   * Keeps only groups with more than one query and sorts them with the comparator that
   * TokenizedQueryGroup supplies; the list is new, but the groups in it are the stored ones.
   */
  public Collection<TokenizedQueryGroup> getFullTokenizedQueryGroupsWithMultipleMembers() {
    List<TokenizedQueryGroup> groups = new ArrayList<TokenizedQueryGroup>();
    for (TokenizedQueryGroup group : _queriesByFullTokenSets.values()) {
      if (group.size() > 1) {
        groups.add(group);
      }
    }
    Collections.sort(groups, TokenizedQueryGroup.getReverseElapsedTimeComparator());
    return groups;
  }

  /**
   * Same grouping as addQueryToFullTokenizedQueryGroup, using the token set that the query builds
   * with its IN lists filtered.
   */
  public void addQueryToFilteredINListTokenizedQueryGroup(OracleQuery oracleQuery) {
    Multiset<String> multiset = oracleQuery.getFilteredINListTokenSet();
    TokenizedQueryGroup group = _queriesByFilteredINListTokenSets.get(multiset);
    if (group == null) {
      group = new TokenizedQueryGroup(multiset);
      _queriesByFilteredINListTokenSets.put(multiset, group);
    }
    group.addQuery(oracleQuery);
  }

  public Collection<TokenizedQueryGroup> getFilteredINListTokenizedQueryGroupsWithMultipleMembers() {
    List<TokenizedQueryGroup> groups = new ArrayList<TokenizedQueryGroup>();
    for (TokenizedQueryGroup group : _queriesByFilteredINListTokenSets.values()) {
      if (group.size() > 1) {
        groups.add(group);
      }
    }
    Collections.sort(groups, TokenizedQueryGroup.getReverseElapsedTimeComparator());
    return groups;
  }

  public void setOracleSessionUsage(OracleSessionUsage usage) {
    _oracleSessionUsage = usage;
  }

  public OracleSessionUsage getOracleSessionUsage() {
    return _oracleSessionUsage;
  }

  /**
   * A class is created once per name and reused, so many events can share it. An event name seen
   * twice is replaced by a new event, and any found mark or count on the old one is dropped.
   */
  public void createWaitClassAndEvent(String waitClassName, String waitEventName) {
    ASHWaitClass waitClass = _ashWaitClassesByName.get(waitClassName);
    if (waitClass == null) {
      waitClass = new ASHWaitClass(waitClassName);
      _ashWaitClassesByName.put(waitClassName, waitClass);
    }
    ASHWaitEvent event = new ASHWaitEvent(waitEventName, waitClass);
    _ashWaitEventsByName.put(waitEventName, event);
  }

  /**
   * The name must have been created first; with assertions off, an unknown name gives null and
   * markAsFound fails on it.
   */
  public ASHWaitClass getASHWaitClassAndMarkAsFound(String name) {
    ASHWaitClass waitClass = _ashWaitClassesByName.get(name);
    assert waitClass != null;
    waitClass.markAsFound();
    return waitClass;
  }

  public Collection<ASHWaitClass> getASHWaitClasses() {
    return _ashWaitClassesByName.values();
  }

  /**
   * Returns a new HashSet, so the found classes come back in no particular order.
   */
  public Collection<ASHWaitClass> getFoundASHWaitClasses() {
    Set<ASHWaitClass> foundWaitClasses = new HashSet<ASHWaitClass>();
    for (ASHWaitClass waitClass : _ashWaitClassesByName.values()) {
      if (waitClass.isFound()) {
        foundWaitClasses.add(waitClass);
      }
    }
    return foundWaitClasses;
  }

  public ASHWaitEvent getASHWaitEventAndMarkAsFound(String name) {
    ASHWaitEvent waitEvent = _ashWaitEventsByName.get(name);
    assert waitEvent != null;
    waitEvent.markAsFound();
    return waitEvent;
  }

  /**
   * Uses a TreeSet, so the found events come back sorted by ASHWaitEvent's natural ordering.
   */
  public Collection<ASHWaitEvent> getFoundASHWaitEvents() {
    Set<ASHWaitEvent> foundWaitEvents = new TreeSet<ASHWaitEvent>();
    for (ASHWaitEvent waitEvent : _ashWaitEventsByName.values()) {
      if (waitEvent.isFound()) {
        foundWaitEvents.add(waitEvent);
      }
    }
    return foundWaitEvents;
  }

  public int getInstanceId() {
    return _instanceId;
  }

  public void setInstanceId(int instanceId) {
    _instanceId = instanceId;
  }

  public int getInstanceNumber() {
    return _instanceNumber;
  }

  /**
   * The assert only runs when assertions are enabled; otherwise a wrong subtype shows up as a
   * ClassCastException from the cast.
   */
  public IntervalBasedOracleInstance asIntervalBasedInstance() {
    assert (this instanceof IntervalBasedOracleInstance);
    return (IntervalBasedOracleInstance)this;
  }

  public TimeBasedOracleInstance asTimeBasedInstance() {
    assert (this instanceof TimeBasedOracleInstance);
    return (TimeBasedOracleInstance)this;
  }

  /**
   * For example, an instance named "orcl1" gives "instance_orcl1".
   */
  public String getInstanceDirectoryName() {
    return "instance_" + _instanceName;
  }

  public void setOracleCluster(OracleCluster oracleCluster) {
    _oracleCluster = oracleCluster;
  }

  /**
   * Requires setOracleCluster to have been called, since the cluster supplies the prefix for this
   * instance; the other full-path directory getters below share this rule.
   */
  public String getActionDirectory() {
    return _oracleCluster.getDirectoryPrefix(this) + ACTIONS_SUBDIR;
  }

  public String getActionDirectoryWithinSameInstance() {
    return ACTIONS_SUBDIR;
  }

  public String getDetailsDir() {
    return _oracleCluster.getDirectoryPrefix(this) + AWRSTATS_SUBDIR;
  }

  public String getDetailsDirWithinSameInstance() {
    return AWRSTATS_SUBDIR;
  }

  public String getTablesDirectory() {
    return _oracleCluster.getDirectoryPrefix(this) + TABLES_SUBDIR;
  }

  public String getTablesDirectoryWithinSameInstance() {
    return TABLES_SUBDIR;
  }

  public String getQueryDirectory()
  {
    return _oracleCluster.getDirectoryPrefix(this) + QUERIES_SUBDIR;
  }

  public String getQueryDirectoryWithinSameInstance()
  {
    return QUERIES_SUBDIR;
  }

  public String getAshReportDirectory()
  {
    return _oracleCluster.getDirectoryPrefix(this) + ASHREPORTS_SUBDIR;
  }

  public String getAshReportDirectoryWithinSameInstance()
  {
    return ASHREPORTS_SUBDIR;
  }

  /**
   * Folds each query's usage into one instance-wide total, weighted by the DB time passed
   * alongside it.
   */
  public void addInstanceResourceUsage(AWRQueryResourceUsage ru, BigDecimal dbTime) {
    _aggregatedAWRResourceUsage.aggregateWith(ru, dbTime);
  }

  public AWRQueryResourceUsage getInstanceResourceUsage() {
    return _aggregatedAWRResourceUsage;
  }

  /**
   * First creates an empty set for each found wait class and for each found event of those
   * classes. It then adds each query to the set of every wait event in its counts and to the set
   * of that event's class. Sets exist only for names from getFoundASHWaitClasses and the events
   * those classes report as found, so found marks must be in place first. Calling it again
   * replaces the sets with new empty ones before refilling them.
   */
  public void buildMapsOfOracleQuerysByWaitEventAndClass() {
    for (ASHWaitClass waitClass : getFoundASHWaitClasses()) {
      _queriesByWaitClass.put(waitClass.getName(), new HashSet<OracleQuery>());
      for (ASHWaitEvent waitEvent : waitClass.getFoundASHWaitEvents()) {
        _queriesByWaitEvent.put(waitEvent.getName(), new HashSet<OracleQuery>());
      }
    }
    for (OracleQuery oracleQuery : getQueries()) {
      for (ASHWaitEvent waitEvent : oracleQuery.getWaitEventCounts().keySet()) {
        Set<OracleQuery> queriesForWaitEvent = _queriesByWaitEvent.get(waitEvent.getName());
        if (!queriesForWaitEvent.contains(oracleQuery)) {
          queriesForWaitEvent.add(oracleQuery);
        }
        Set<OracleQuery> queriesForWaitClass = _queriesByWaitClass.get(waitEvent.getWaitClass().getName());
        if (!queriesForWaitClass.contains(oracleQuery)) {
          queriesForWaitClass.add(oracleQuery);
        }
      }
    }
  }

  /**
   * Null when buildMapsOfOracleQuerysByWaitEventAndClass has not run or the event was not among
   * the found ones.
   */
  public Collection<OracleQuery> getQueriesForWaitEvent(ASHWaitEvent ashWaitEvent) {
    return _queriesByWaitEvent.get(ashWaitEvent.getName());
  }

  public void setOptimizerInfo(List<AWROptimizerInfo> optimizerInfos) {
    _optimizerInfos = optimizerInfos;
  }

  public List<AWROptimizerInfo> getOptimizerInfos() {
    return _optimizerInfos;
  }

  public Collection<OracleQuery> getQueriesForWaitClass(ASHWaitClass ashWaitClass) {
    return _queriesByWaitClass.get(ashWaitClass.getName());
  }

  public String getOptimizerInfoDirectory() {
    return _oracleCluster.getDirectoryPrefix(this) + OPTIMIZER_INFO_SUBDIR;
  }

  public String getOptimizerInfoDirectoryWithinSameInstance() {
    return OPTIMIZER_INFO_SUBDIR;
  }

  public String getSummaryInfoDirectory() {
    return _oracleCluster.getDirectoryPrefix(this) + SUMMARY_INFO_SUBDIR;
  }

  public String getSummaryInfoDirectoryWithinSameInstance() {
    return SUMMARY_INFO_SUBDIR;
  }

  public String getSQLScriptsDirectory() {
    return _oracleCluster.getDirectoryPrefix(this) + SQL_SCRIPTS_SUBDIR;
  }

  public String getVersionInfoDirectory() {
    return _oracleCluster.getDirectoryPrefix(this) + VERSION_INFO_SUBDIR;
  }

  public String getVersionInfoDirectoryWithinSameInstance() {
    return VERSION_INFO_SUBDIR;
  }

  /**
   * Relative links step up one level from a sibling directory of the same instance, for example
   * "../tables/table" or "../queries/query".
   */
  public LinkToSimplePageDisplay getLinkToIndividualTablePageWithinSameInstance() {
    return new LinkToTablePageDisplay("../" + getTablesDirectoryWithinSameInstance() + "/table");
  }

  public LinkToCollectionOfSimplePagesCellDisplay getLinkToCollectionOfQueryPagesWithinSameInstance() {
    return new LinkToCollectionOfSimplePagesCellDisplay("../" + getQueryDirectoryWithinSameInstance() + "/query");
  }

  /**
   * Unlike the WithinSameInstance links, this one uses the full query directory path, cluster
   * prefix included, after the "../".
   */
  public LinkToSimplePageDisplay getLinkToIndividualQueryPage() {
    return new LinkToSimplePageDisplay("../" + getQueryDirectory() + "/query");
  }

  /**
   * For example, action "Save Claim" becomes the href "../ashreports/actionSave_ClaimASH.html",
   * with the link text "ASH report".
   */
  public String getLinkToASHReportForActionWithinSameInstance(String action) {
    return "<a href=\"../"
        + getAshReportDirectoryWithinSameInstance() + "/action"
        + makeNameSafeForFileName(action)
        + "ASH.html\">ASH report</a>";
  }

  /**
   * In a single-instance cluster the link goes straight to the cluster. In a RAC cluster each
   * instance keeps its own clean copy of each category, keyed by ordering, so links from different
   * instances stay apart.
   */
  public void addLinkToPage(InstrumentationCategory category, NameValuePair pair) {
    if (!_oracleCluster.isRACCluster()) {
      _oracleCluster.addLinkToPage(category, pair);
    }
    else {
      InstrumentationCategory ourCategory = _instrumentationCategories.get(category.getOrdering());
      if (ourCategory == null) {
        ourCategory = category.getCleanInstance();
        _instrumentationCategories.put(ourCategory.getOrdering(), ourCategory);
      }
      ourCategory.addPair(pair);
    }
  }

  /**
   * Returns a new TreeSet, so categories come back sorted by their natural ordering.
   */
  public Set<InstrumentationCategory> getInstrumentationCategories()
  {
    return new TreeSet<InstrumentationCategory>(_instrumentationCategories.values());
  }

  /**
   * Replaces every character that is not a letter or digit with an underscore, so "New
   * Claim/Wizard" becomes "New_Claim_Wizard". Different names can therefore map to the same file
   * name, and a null name is not accepted.
   */
  private String makeNameSafeForFileName(String name) {
    StringBuilder sb = new StringBuilder();
    for (int ctr = 0; ctr < name.length(); ctr++) {
      char ch = name.charAt(ctr);
      if (Character.isLetterOrDigit(ch)) {
        sb.append(ch);
      }
      else {
        sb.append('_');
      }
    }
    return sb.toString();
  }

  /**
   * The sample with this ID, created on first use. A sample with no time is kept but is not listed
   * by sample time.
   */
  public ASHSampleTimeAndID getASHSample(Date sampleTime, BigDecimal sampleID) {
    // When the ID is already known, the sampleTime passed in is ignored. A later new ID with a
    // time already in the time map replaces the earlier ID there, though both samples stay in the
    // ID map.
    ASHSampleTimeAndID ashSample = _ashSamplesByID.get(sampleID);
    if (ashSample == null) {
      ashSample = new ASHSampleTimeAndID(sampleTime, sampleID);
      _ashSamplesByID.put(sampleID, ashSample);
      if (sampleTime != null) {
        _allASHSampleTimesAndEventIDs.put(sampleTime, sampleID);
      }
    }
    return ashSample;
  }

  /**
   * Sample IDs by sample time, in time order.
   */
  public TreeMap<Date, BigDecimal> getAllASHSampleTimesAndEventIDs() {
    return _allASHSampleTimesAndEventIDs;
  }

  /**
   * The samples, by time, with more active sessions than the instance has CPUs.
   */
  public TreeMap<Date, BigDecimal> getASHSamplesExceedingCPUCount() {
    // A sample counts when its number of wait events is greater than, not equal to, the CPU count;
    // with 4 CPUs, a sample with 4 events is left out and one with 5 is kept.
    TreeMap<Date, BigDecimal> samples = new TreeMap<Date, BigDecimal>();
    for (Map.Entry<Date, BigDecimal> entry : _allASHSampleTimesAndEventIDs.entrySet()) {
      if (_ashSamplesByID.get(entry.getValue()).getNumWaitEvents() > _cpuCount) {
        samples.put(entry.getKey(), entry.getValue());
      }
    }
    return samples;
  }

  /**
   * Each run of consecutive samples (in time order) that exceed the CPU count makes one interval.
   */
  public List<ASHBusyInterval> getBusyASHIntervals() {
    // With a CPU count of 2 and samples in time order having 3, 4, 1 and 5 wait events, the result
    // is two intervals: one holding the first two samples and one holding the last. A sample at or
    // below the count ends the current run, and only samples that have a time are visited.
    List<ASHBusyInterval> intervals = new ArrayList<ASHBusyInterval>();
    ASHBusyInterval current = null;
    for (BigDecimal sampleID : _allASHSampleTimesAndEventIDs.values()) {
      ASHSampleTimeAndID ashSample = _ashSamplesByID.get(sampleID);
      if (ashSample.getNumWaitEvents() > _cpuCount) {
        if (current == null) {
          current = new ASHBusyInterval(ashSample);
          intervals.add(current);
        } else {
          current.addSampleTime(ashSample);
        }
      } else {
        current = null;
      }
    }
    return intervals;
  }

  public Map<Integer, AWRSnapshot> getSnapshotsByID() {
    return _snapshotsByID;
  }

  /**
   * Shares the context's snapshots themselves, so counts added here are seen by the context.
   */
  public void copySnapshotsFromContext(AWRContextBase context) {
    // The context's snapshot objects are shared rather than copied, and any ID already present
    // here is overwritten.
    _snapshotsByID.putAll(context.getSnapshotsByID());
  }

  /**
   * Gives this instance its own empty copy of each of the context's snapshots, so the counts of
   * one instance stay apart from those of the others.
   */
  public void cloneSnapshotsFromContext(AWRContext context) {
    for (AWRSnapshot snapshot : context.getSnapshotsByID().values()) {
      // Keyed by the snapshot's own ID, so a copy replaces any snapshot already stored here under
      // that ID.
      _snapshotsByID.put(snapshot.getId(), snapshot.newEmptyCopy());
    }
  }

  /**
   * Groups the queries by each query type they match, and the INSERTs, UPDATEs and DELETEs by the
   * lower-cased name of the table they change (the word after INTO, UPDATE or FROM).
   */
  public void calculateQueriesByQTR() {
    // Lists are appended to and never cleared, so running this a second time adds every query to
    // them again.
    for (OracleQuery oracleQuery : getQueries()) {
      for (AWRQueryTypeResults qtr : oracleQuery.getQueryTypeResults()) {
        addToList(_queriesByQtr, qtr, oracleQuery);
      }
      // Bean queries are keyed by the token after "FROM " with its trailing space, while DELETEs
      // use "FROM" without it.
      if (oracleQuery.getQueryTypeResults().contains(AWRQueryTypeResults.BEAN_QUERIES)) {
        addQueryByTable(_beanQueriesByTable, oracleQuery.getFollowingToken("FROM "), oracleQuery);
      }
      addArrayLoadQuery(_arrayLoadQueriesByTableAndOwner, AWRQueryTypeResults.ARRAY_LOAD_QUERIES, "AROOT.", oracleQuery);
      addArrayLoadQuery(_arrayMPLoadQueriesByTableAndOwner, AWRQueryTypeResults.ARRAY_LOAD_MULTIPLE_PARENTS_QUERIES, "AMROOT.", oracleQuery);
      addArrayLoadQuery(_effDatedArrayLoadQueriesByTableAndOwner, AWRQueryTypeResults.EFFDATED_ARRAY_LOAD_QUERIES, "FAROOT.", oracleQuery);
      if (oracleQuery.getQueryTypeResults().contains(AWRQueryTypeResults.INSERTS)) {
        addQueryByTable(_insertsByTable, oracleQuery.getFollowingToken("INTO"), oracleQuery);
      }
      if (oracleQuery.getQueryTypeResults().contains(AWRQueryTypeResults.UPDATES)) {
        addQueryByTable(_updatesByTable, oracleQuery.getFollowingToken("UPDATE"), oracleQuery);
      }
      if (oracleQuery.getQueryTypeResults().contains(AWRQueryTypeResults.DELETES)) {
        addQueryByTable(_deletesByTable, oracleQuery.getFollowingToken("FROM"), oracleQuery);
      }
    }
  }

  /**
   * An array load reads the child table named after FROM, restricted on the array owner column
   * that follows "WHERE " and the root alias; an unreadable owner is kept under "".
   */
  private static void addArrayLoadQuery(Map<String, Map<String, List<OracleQuery>>> queriesByTableAndOwner,
                                        AWRQueryTypeResults qtr, String rootAlias, OracleQuery oracleQuery) {
    // The name is trimmed and lower-cased, so if the token reads " CC_Address " the key is
    // "cc_address". Queries of the wrong type, or with no readable table name, are skipped before
    // any map entry is made.
    String tableName = oracleQuery.getFollowingToken("FROM ");
    if (!oracleQuery.getQueryTypeResults().contains(qtr) || tableName == null || tableName.trim().length() == 0) {
      return;
    }
    // The owner is looked for after "WHERE " followed by the root alias, for example "WHERE
    // AROOT." for plain array loads.
    String owner = oracleQuery.getFollowingToken("WHERE " + rootAlias);
    Map<String, List<OracleQuery>> queriesByOwner = queriesByTableAndOwner.get(tableName.trim().toLowerCase());
    if (queriesByOwner == null) {
      queriesByOwner = new HashMap<String, List<OracleQuery>>();
      queriesByTableAndOwner.put(tableName.trim().toLowerCase(), queriesByOwner);
    }
    addToList(queriesByOwner, owner == null ? "" : owner.trim(), oracleQuery);
  }

  private static void addQueryByTable(Map<String, List<OracleQuery>> queriesByTable, String tableName, OracleQuery oracleQuery) {
    // A statement whose table name cannot be read is left out.
    if (tableName != null && tableName.trim().length() > 0) {
      addToList(queriesByTable, tableName.trim().toLowerCase(), oracleQuery);
    }
  }

  /**
   * Creates the list on the first use of a key and then appends, so the same query can appear more
   * than once under one key.
   */
  private static <K> void addToList(Map<K, List<OracleQuery>> map, K key, OracleQuery oracleQuery) {
    List<OracleQuery> queries = map.get(key);
    if (queries == null) {
      queries = new ArrayList<OracleQuery>();
      map.put(key, queries);
    }
    queries.add(oracleQuery);
  }

  public Map<AWRQueryTypeResults, List<OracleQuery>> getQueriesByQtr() {
    return _queriesByQtr;
  }

  public Map<String, List<OracleQuery>> getInsertsByTable() {
    return _insertsByTable;
  }

  public Map<String, List<OracleQuery>> getUpdatesByTable() {
    return _updatesByTable;
  }

  public Map<String, List<OracleQuery>> getDeletesByTable() {
    return _deletesByTable;
  }

  /**
   * Adds up the counts of all wait events, found or not, and scales the sum by the context's ASH
   * disk filter ratio. For example, counts of 3 and 7 with a ratio of 10 give 100.
   */
  public BigDecimal getASHTime(AWRContext context) {
    int numSamples = 0;
    for (ASHWaitEvent waitEvent : _ashWaitEventsByName.values()) {
      numSamples += waitEvent.getCount();
    }
    return new BigDecimal(numSamples).multiply(context.getAshDiskFilterRatio());
  }

  /**
   * Null for a name not created by initWaitClassesAndEvents or createWaitClassAndEvent.
   */
  public ASHWaitClass getASHWaitClass(String name) {
    return _ashWaitClassesByName.get(name);
  }

  public ASHWaitEvent getASHWaitEvent(String name) {
    return _ashWaitEventsByName.get(name);
  }

  /**
   * Starts a missing key at 1 and otherwise adds 1, so after three calls with "a" the map holds
   * a=3.
   */
  private static <K> void increment(Map<K, Integer> counts, K key) {
    Integer count = counts.get(key);
    counts.put(key, count == null ? 1 : count + 1);
  }

  public void incrementIdentifierCount(String identifier) {
    increment(_identifierCounts, identifier);
  }

  public Map<String, Integer> getIdentifierCounts() {
    return _identifierCounts;
  }

  /**
   * Each event is counted three ways at once: by module, by the machine and program pair, and by
   * the machine and module pair.
   */
  public void incrementASHEventCounts(String module, String machine, String program) {
    increment(_ashEventsByModule, module);
    increment(_waitEventCountsByMachineAndProgram, new NameValuePair<String, String>(machine, program));
    increment(_waitEventCountsByMachineAndModule, new NameValuePair<String, String>(machine, module));
  }

  public Map<String, Integer> getAshEventsByModule() {
    return _ashEventsByModule;
  }

  public Map<NameValuePair<String, String>, Integer> getWaitEventCountsByMachineAndProgram() {
    return _waitEventCountsByMachineAndProgram;
  }

  public Map<NameValuePair<String, String>, Integer> getWaitEventCountsByMachineAndModule() {
    return _waitEventCountsByMachineAndModule;
  }

  public void incrementNumNullActionEvents() {
    _numNullActionEvents++;
  }

  public int getNumNullActionEvents() {
    return _numNullActionEvents;
  }

  /**
   * The aggregate is kept with the other queries, under its own SQL ID such as "PHV_..." or "QS_...".
   */
  public void addAggregatedGroupQuery(OracleQuery aggregatedQuery) {
    _sqlidsToQueriesMap.put(aggregatedQuery.getSQLID(), aggregatedQuery);
  }

  public List<OracleTable> getTablesSortedByName() {
    List<OracleTable> tables = new ArrayList<OracleTable>(getTables());
    // Sorts a new list case-insensitively by name; the stored map is left untouched.
    tables.sort((t1, t2) -> t1.getName().compareToIgnoreCase(t2.getName()));
    return tables;
  }

  public Map<String, List<OracleQuery>> getBeanQueriesByTable() {
    return _beanQueriesByTable;
  }

  public Map<String, Map<String, List<OracleQuery>>> getArrayLoadQueriesByTableAndOwner() {
    return _arrayLoadQueriesByTableAndOwner;
  }

  public Map<String, Map<String, List<OracleQuery>>> getArrayMPLoadQueriesByTableAndOwner() {
    return _arrayMPLoadQueriesByTableAndOwner;
  }

  public Map<String, Map<String, List<OracleQuery>>> getEffDatedArrayLoadQueriesByTableAndOwner() {
    return _effDatedArrayLoadQueriesByTableAndOwner;
  }

  public void addV$SysTimeModeStats(OracleSysTimeModelStat sysTimeModelStat) {
    _v$SysTimeModelStats.add(sysTimeModelStat);
  }

  public List<OracleSysTimeModelStat> getV$SysTimeModelStats() {
    return _v$SysTimeModelStats;
  }

  public void addV$IOStatistics(OracleHotObject hotObject) {
    _v$HotObjects.add(hotObject);
  }

  public void addAWRIOStatistics(OracleHotObject hotObject) {
    _awrHotObjects.add(hotObject);
  }

  /**
   * Rebuilds the totals from scratch, so calling it again does not count an object twice.
   */
  public void aggregateHotObjects(AWRContext context) {
    // Each object name keeps one aggregate: the first object with that name supplies the starting
    // instance through getInstanceForAggregation, and later objects with the same name are folded
    // into it. The AWR hot objects are not read here.
    _v$AggregatedHotObjectsByName.clear();
    for (OracleHotObject hotObject : _v$HotObjects) {
      OracleHotObject aggregated = _v$AggregatedHotObjectsByName.get(hotObject.getObjectName());
      if (aggregated == null) {
        _v$AggregatedHotObjectsByName.put(hotObject.getObjectName(), hotObject.getInstanceForAggregation());
      } else {
        aggregated.aggregate(hotObject);
      }
    }
  }

  /**
   * A missing name starts at the given delta and each later call adds to it, so deltas of 5 and 7
   * give 12.
   */
  public void aggregateSysstat(String statName, BigDecimal delta) {
    BigDecimal total = _sysstatDeltas.get(statName);
    _sysstatDeltas.put(statName, total == null ? delta : total.add(delta));
  }

  /**
   * Keeps, per class, the summed wait count delta and the summed time delta.
   */
  public void aggregateWaitstat(String className, BigDecimal waitCountDelta, BigDecimal timeDelta) {
    // For example, calls with (2, 10) and then (3, 5) for the same class leave {5, 15}. The first
    // call's values are stored as given and later calls add to them.
    BigDecimal[] totals = _waitstatDeltas.get(className);
    if (totals == null) {
      _waitstatDeltas.put(className, new BigDecimal[]{waitCountDelta, timeDelta});
    } else {
      totals[0] = totals[0].add(waitCountDelta);
      totals[1] = totals[1].add(timeDelta);
    }
  }

  /**
   * Works the same way as aggregateSysstat, but keeps the system time model deltas in a separate
   * map.
   */
  public void aggregateSysTimeModelDelta(String statName, BigDecimal delta) {
    BigDecimal total = _sysTimeModelDeltas.get(statName);
    _sysTimeModelDeltas.put(statName, total == null ? delta : total.add(delta));
  }
}
