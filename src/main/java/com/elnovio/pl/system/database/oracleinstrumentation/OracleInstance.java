/*
 * Declares the contract for one database instance: it holds the queries, actions, tables, MViews,
 * wait classes and events, ASH aggregates, IO statistics and AWR snapshots gathered for it, and
 * answers lookups over them. Most members come as add or set methods paired with getters, so a
 * loader fills the instance before reports read it. Some getters return results of build steps
 * declared here, such as calculateQueriesByQTR, so those steps must run first. The instance can
 * also be viewed as one of two specialised types through the as... methods.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import com.elnovio.commons.collections.NameValuePair;
import entity.ProcessHistory;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSCounters;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationCategory;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationContext;
import com.elnovio.pl.system.database.dbmsinstrumentation.LinkToCollectionOfSimplePagesCellDisplay;
import com.elnovio.pl.system.database.dbmsinstrumentation.LinkToSimplePageDisplay;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import com.elnovio.pl.system.database.awr.AWRContext;
import com.elnovio.pl.system.database.awr.AWRContextBase;
import com.elnovio.pl.system.database.awr.AWRQueryTypeResults;

public interface OracleInstance {

  /**
   * Lookup by SQL ID; the result for an unknown ID is left to the implementation.
   */
  OracleQuery getQuery(String sqlID);

  List<OracleQuery> getAllQueriesWithRowSourcePlanType(RowSourcePlanType planType);

  /**
   * Takes only an action name, scoped to our module; addActionForOurModule is the creating
   * counterpart.
   */
  OracleAction getActionForOurModule(String ourActionName);

  Collection<OracleTable> getTables();

  OracleTable getTable(String tableName);

  void addAccessedTable(OracleTable table);

  OracleTable returnExistingOracleTable(String tableName);

  /**
   * Accessed MViews are kept apart from the set filled by addMView and read by getAllMViews.
   */
  void addAccessedMView(OracleMViewImpl oracleMViewImpl);

  Set<OracleMViewImpl> getAccessedMViews();

  OracleMViewImpl returnExistingOracleMViewImpl(String mViewName);

  /**
   * Both increment methods take a delta per call, unlike setTotalDBTime, which replaces the total.
   */
  void incrementNonSQLIDDBTime(BigDecimal dbTime);

  void incrementNonActionDBTime(BigDecimal dbTime);

  Collection<OracleQuery> getQueries();

  OracleModule getOurModule();

  void setTotalDBTime(BigDecimal totalDBTime);

  BigDecimal getTotalDBTime();

  /**
   * The initial and diff counters are set separately; the diff arrives as its own DBMSCounters
   * rather than being derived here.
   */
  void setInitialDBMSCounters(DBMSCounters initialDBMSCounters);

  DBMSCounters getInitialDBMSCounters();

  void setDiffDBMSCounters(DBMSCounters diffDBMSCounters);

  DBMSCounters getDiffDBMSCounters();

  Set<String> getAllReferencedTableNames();

  void setOracleSessionUsage(OracleSessionUsage oracleSessionUsage);

  OracleSessionUsage getOracleSessionUsage();

  /**
   * Wait classes and events are created by name; the ...AndMarkAsFound lookups return an entry and
   * also flag it, and the getFound... getters are the flagged counterparts of the full
   * collections.
   */
  void createWaitClassAndEvent(String waitClassName,
                               String waitEventName);

  ASHWaitClass getASHWaitClassAndMarkAsFound(String existingWaitClassName);

  Collection<ASHWaitClass> getASHWaitClasses();

  Collection<ASHWaitClass> getFoundASHWaitClasses();

  void addASHEventAggregatedByEventWaitClassAndTime(AggregatedASHEventByEventWaitClassAndTime ashEvent);

  List<AggregatedASHEventByEventWaitClassAndTime> getAshEventsAggregatedByEventWaitClassAndTime();

  void addASHEventAggregatedByWaitClassAndTime(AggregatedASHEventByWaitClassAndTime ashEventAggregatedByWaitClassAndTime);

  List<AggregatedASHEventByWaitClassAndTime> getAshEventsAggregatedByWaitClassAndTime();

  void initWaitClassesAndEvents(InstrumentationContext instrumentationContext);

  ASHWaitEvent getASHWaitEventAndMarkAsFound(String existingWaitEventName);

  Collection<ASHWaitEvent> getFoundASHWaitEvents();

  /**
   * Its adder, addASHEventAggregatedBySQLIDActionEventAndTime, is declared further down.
   */
  List<AggregatedASHEventBySQLIDActionEventAndTime> getAshEventsAggregatedBySQLIDActionEventAndTime();

  void addASHEventAggregatedByEventSQLIDAndTime(AggregatedASHEventByEventSQLIDAndTime ashEvent);

  List<AggregatedASHEventByEventSQLIDAndTime> getAshEventsAggregatedByEventSQLIDAndTime();

  void addASHEventAggregatedBySQLIDAndTime(AggregatedASHEventBySQLIDAndTime ashEventAggregatedBySQLIDAndTime);

  List<AggregatedASHEventBySQLIDAndTime> getAshEventsAggregatedBySQLIDAndTime();

  void addASHEventAggregatedByActionAndTime(AggregatedASHEventByActionAndTime ashEvent);

  List<AggregatedASHEventByActionAndTime> getAllAshEventsAggregatedByActionAndTime();

  /**
   * Force matching groups are returned whole, while both tokenized getters are declared to return
   * only groups with multiple members.
   */
  void addQueryToForceMatchingSignatureGroup(OracleQuery query);

  Collection<ForceMatchingSignatureQueryGroup> getForceMatchingSignatureQueryGroups();

  void addQueryToFullTokenizedQueryGroup(OracleQuery oracleQuery);

  Collection<TokenizedQueryGroup> getFullTokenizedQueryGroupsWithMultipleMembers();

  void addQueryToFilteredINListTokenizedQueryGroup(OracleQuery oracleQuery);

  Collection<TokenizedQueryGroup> getFilteredINListTokenizedQueryGroupsWithMultipleMembers();

  /**
   * Raw rows are untyped Object arrays; the typed V$ lists below are set separately.
   */
  List<Object[]> getRawV$IOStatistics();

  void setRawV$IOStatistics(List<Object[]> rawV$IOStatistics);

  /**
   * Creates a query from its SQL ID and full text, tied to a module and action, and returns it.
   */
  OracleQuery addQuery(String sqlID, String fullSQLText, OracleModule ourModule, OracleAction ourAction);

  List<IOStatisticsBySegment> getV$ObjectIOStatistics();

  /**
   * Keyed by table name, each entry listing that table's per-segment statistics.
   */
  Map<String, List<IOStatisticsBySegment>> getV$TableNameToObjectIOStatistics();

  List<IOStatisticsByTable> getV$TableIOStatistics();

  List<IOStatisticsByTablespaceAndTable> getV$TableAndTableSpaceIOStatistics();

  void setV$ObjectIOStatistics(List<IOStatisticsBySegment> v$ObjectIOStatistics);

  void setV$TableNameToObjectIOStatistics(Map<String, List<IOStatisticsBySegment>> v$TableNameToObjectIOStatistics);

  void setV$TableIOStatistics(List<IOStatisticsByTable> v$TableIOStatistics);

  void setV$TableAndTableSpaceIOStatistics(List<IOStatisticsByTablespaceAndTable> v$TableAndTableSpaceIOStatistics);

  /**
   * The AWR statistics have only getters in this contract, unlike the V$ ones, which have setters.
   */
  List<IOStatisticsBySegment> getAwrObjectIOStatistics();

  Map<String, List<IOStatisticsBySegment>> getAwrTableNameToObjectIOStatistics();

  List<IOStatisticsByTable> getAwrTableIOStatistics();

  List<IOStatisticsByTablespaceAndTable> getAwrTableAndTableSpaceIOStatistics();

  void setCPUCount(int cpuCount);

  int getCPUCount();

  /**
   * The instance ID can be set, but the instance number is read-only here.
   */
  int getInstanceId();

  void setInstanceId(int instanceId);

  int getInstanceNumber();

  OracleAction addActionForOurModule(String ourActionName);

  void addASHEventAggregatedBySQLIDActionEventAndTime(AggregatedASHEventBySQLIDActionEventAndTime ashEvent);

  Collection<OracleAction> getActions();

  /**
   * Descriptive instance attributes are read-only in this contract.
   */
  String getInstanceName();

  String getHostName();

  String getVersion();

  Date getStartupTime();

  String getStatus();

  String getParallel();

  Integer getThreadNumber();

  String getArchiver();

  String getLogSwitchWait();

  String getLogins();

  String getShutdownPending();

  String getDatabaseStatus();

  String getInstanceRole();

  String getActiveState();

  String getBlocked();

  IntervalBasedOracleInstance asIntervalBasedInstance();

  TimeBasedOracleInstance asTimeBasedInstance();

  /**
   * Only a setter for the cluster is declared.
   */
  void setOracleCluster(OracleCluster oracleCluster);

  /**
   * Most directory getters have a WithinSameInstance counterpart further down; SQL scripts and the
   * instance directory name do not.
   */
  String getInstanceDirectoryName();

  String getDetailsDir();

  String getTablesDirectory();

  String getQueryDirectory();

  LinkToSimplePageDisplay getLinkToIndividualTablePageWithinSameInstance();

  LinkToCollectionOfSimplePagesCellDisplay getLinkToCollectionOfQueryPagesWithinSameInstance();

  LinkToSimplePageDisplay getLinkToIndividualQueryPage();

  String getActionDirectory();

  String getAshReportDirectory();

  String getOptimizerInfoDirectory();

  String getSummaryInfoDirectory();

  String getVersionInfoDirectory();

  String getSQLScriptsDirectory();

  String getQueryDirectoryWithinSameInstance();

  String getTablesDirectoryWithinSameInstance();

  String getDetailsDirWithinSameInstance();

  String getLinkToASHReportForActionWithinSameInstance(String actionName);

  /**
   * Categories come back as a Set, so each category appears once however many links are added
   * under it.
   */
  void addLinkToPage(InstrumentationCategory instrumentationCategory, NameValuePair nameValuePair);

  Set<InstrumentationCategory> getInstrumentationCategories();

  String getActionDirectoryWithinSameInstance();

  String getOptimizerInfoDirectoryWithinSameInstance();

  String getSummaryInfoDirectoryWithinSameInstance();

  String getVersionInfoDirectoryWithinSameInstance();

  String getAshReportDirectoryWithinSameInstance();

  /**
   * Takes the usage together with an execution count.
   */
  void addInstanceResourceUsage(AWRQueryResourceUsage ourInstanceUsage, BigDecimal executions);

  AWRQueryResourceUsage getInstanceResourceUsage();

  /**
   * A build step whose results are read through the two per-wait-class and per-wait-event query
   * getters that follow.
   */
  void buildMapsOfOracleQuerysByWaitEventAndClass();

  Collection<OracleQuery> getQueriesForWaitClass(ASHWaitClass ashWaitClass);

  Collection<OracleQuery> getQueriesForWaitEvent(ASHWaitEvent ashWaitEvent);

  void setOptimizerInfo(List<AWROptimizerInfo> awrOptimizerInfos);

  List<AWROptimizerInfo> getOptimizerInfos();

  /**
   * The shared-plan maps that follow come in AWR and V$ forms, both keyed by BigDecimal.
   */
  void findQueryPlansSharedByMultipleQueries();

  Map<BigDecimal, OracleQueryGroup> getAWRQueryPlansSharedByMultipleQueries();

  Map<BigDecimal, OracleQueryGroup> getVDollarQueryPlansSharedByMultipleQueries();

  List<OracleAvailableSQLHint> getAvailableSQLHints();

  void setAvailableSQLHints(List<OracleAvailableSQLHint> listOfAvailableSQLHints);

  void setConcurrentProcessHistory(List<ProcessHistory> allConcurrentProcessHistory);

  List<ProcessHistory> getConcurrentProcessHistory();

  void setConcurrentMessagingAnalysis(OverallMessagingAnalysis overallMessagingAnalysis);

  OverallMessagingAnalysis getConcurrentMessagingAnalysis();

  void addMView(OracleMViewImpl oracleMViewImpl);

  Set<OracleMViewImpl> getAllMViews();

  void addASHQueryExecutionHistogram(ASHQueryExecutionHistogram ashQueryExecutionHistogram);

  List<ASHQueryExecutionHistogram> getASHQueryExecutionHistograms();

  void addAshQueryExecutionSampleSummary(ASHQueryExecutionSampleSummary ashQueryExecutionSampleSummary);

  List<ASHQueryExecutionSampleSummary> getAshQueryExecutionSampleSummaries();

  void addAshClientIDSnapIDSampleSummary(ASHClientIDSnapIDSummary ashClientIDSnapIDSummary);

  List<ASHClientIDSnapIDSummary> getAshClientIDSnapIDSummaries();

  ASHSampleTimeAndID getASHSample(Date sampleTime, BigDecimal sampleID);

  /**
   * TreeMap keyed by Date, so iteration runs in sample time order.
   */
  TreeMap<Date, BigDecimal> getAllASHSampleTimesAndEventIDs();

  TreeMap<Date, BigDecimal> getASHSamplesExceedingCPUCount();

  List<ASHBusyInterval> getBusyASHIntervals();

  /**
   * Snapshots are keyed by Integer ID; they can be copied from an AWRContextBase or cloned from an
   * AWRContext.
   */
  Map<Integer, AWRSnapshot> getSnapshotsByID();

  void copySnapshotsFromContext(AWRContextBase context);

  void cloneSnapshotsFromContext(AWRContext context);

  void calculateQueriesByQTR();

  Map<AWRQueryTypeResults, List<OracleQuery>> getQueriesByQtr();

  Map<String, List<OracleQuery>> getInsertsByTable();

  Map<String, List<OracleQuery>> getUpdatesByTable();

  Map<String, List<OracleQuery>> getDeletesByTable();

  /**
   * ASH samples of this instance times the context's ASH disk filter ratio, in seconds.
   */
  BigDecimal getASHTime(AWRContext context);

  /**
   * Plain lookups by name, unlike the ...AndMarkAsFound variants, which also flag the entry.
   */
  ASHWaitClass getASHWaitClass(String waitClassName);

  ASHWaitEvent getASHWaitEvent(String waitEventName);

  /**
   * Per-session ASH counts by client identifier, by module, by machine and program and by machine
   * and module, filled by the ASH listeners.
   */
  void incrementIdentifierCount(String identifier);

  Map<String, Integer> getIdentifierCounts();

  /**
   * One call takes module, machine and program together.
   */
  void incrementASHEventCounts(String module, String machine, String program);

  Map<String, Integer> getAshEventsByModule();

  /**
   * Keys pair two strings, machine with program or machine with module.
   */
  Map<NameValuePair<String, String>, Integer> getWaitEventCountsByMachineAndProgram();

  Map<NameValuePair<String, String>, Integer> getWaitEventCountsByMachineAndModule();

  void incrementNumNullActionEvents();

  int getNumNullActionEvents();

  /**
   * Adds a query that aggregates a group of this instance's queries, under its own SQL ID.
   */
  void addAggregatedGroupQuery(OracleQuery aggregatedQuery);

  /**
   * Returns a List ordered by table name, unlike the unordered Collection from getTables.
   */
  List<OracleTable> getTablesSortedByName();

  /**
   * Filled by calculateQueriesByQTR: bean queries by table, and array load queries by table and
   * array owner column.
   */
  Map<String, List<OracleQuery>> getBeanQueriesByTable();

  /**
   * Nested maps run table name, then owner column, then queries.
   */
  Map<String, Map<String, List<OracleQuery>>> getArrayLoadQueriesByTableAndOwner();

  Map<String, Map<String, List<OracleQuery>>> getArrayMPLoadQueriesByTableAndOwner();

  Map<String, Map<String, List<OracleQuery>>> getEffDatedArrayLoadQueriesByTableAndOwner();

  void addV$SysTimeModeStats(OracleSysTimeModelStat sysTimeModelStat);

  List<OracleSysTimeModelStat> getV$SysTimeModelStats();

  /**
   * The V$ and AWR hot objects are added through separate methods.
   */
  void addV$IOStatistics(OracleHotObject hotObject);

  void addAWRIOStatistics(OracleHotObject hotObject);

  /**
   * Folds the V$ hot objects of this instance into one total per object name.
   */
  void aggregateHotObjects(AWRContext context);

  /**
   * Sum the interval deltas of dba_hist_sysstat, dba_hist_waitstat and dba_hist_sys_time_model per
   * statistic or class name.
   */
  void aggregateSysstat(String statName, BigDecimal delta);

  /**
   * Waitstat carries two deltas per class, a wait count and a time, where the other two aggregate
   * methods take one.
   */
  void aggregateWaitstat(String className, BigDecimal waitCountDelta, BigDecimal timeDelta);

  void aggregateSysTimeModelDelta(String statName, BigDecimal delta);
}
