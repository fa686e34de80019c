/*
 * Keeps the in-memory model of an Oracle cluster during instrumentation: its registered instances,
 * the module descriptor, link categories for report pages, analysis results and SQL plan
 * directives, plus fixed relative subdirectory names for instance-level and cluster-level output.
 * Instances must be registered through addOracleInstance before initWaitClassesAndEvents runs,
 * because wait events are attached to instances looked up by ID. Most other members are setters,
 * getters or add methods, and several getters hand back the stored collections themselves, so
 * callers see later additions and can change the stored state.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import com.elnovio.commons.collections.NameValuePair;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.dbmsinstrumentation.BatchProcessAnalysis;
import com.elnovio.pl.system.database.dbmsinstrumentation.HistoryAnalysis;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationCategory;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationContext;
import com.elnovio.pl.system.database.dbmsinstrumentation.OverallMessagingAnalysis;
import com.elnovio.pl.system.database.dbmsinstrumentation.WorkerAnalysis;

import gw.datatype.JdbcType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public abstract class OracleClusterImpl implements OracleCluster {

  private static String ACTIONS_SUBDIR = "actions";
  private static String ASHREPORTS_SUBDIR = "ashreports";
  private static String AWRSTATS_SUBDIR = "awrstats";
  private static final String DATABASE_PARAMETERS_SUBDIR = "dbparams";
  private static String INSTRUMENTATION_INFO_SUBDIR = "instrumentationinfo";
  private static final String OPTIMIZER_INFO_SUBDIR = "optimizerinfo";
  private static String QUERIES_SUBDIR = "queries";
  private static String QUERYPLANS_SUBDIR = "queryplans";
  private static String SUMMARY_INFO_SUBDIR = "summaryinfo";
  private static String TABLES_SUBDIR = "tables";
  private static String VERSION_INFO_SUBDIR = "versioninfo";

  /** Listed in INSTANCE_SUBDIRS but not in INSTANCE_JSSUBDIRS. */
  private static final String SQL_SCRIPTS_SUBDIR = "sqlscripts";

  protected static final String[] INSTANCE_JSSUBDIRS = new String[]{
    ACTIONS_SUBDIR, ASHREPORTS_SUBDIR, AWRSTATS_SUBDIR, DATABASE_PARAMETERS_SUBDIR,
    OPTIMIZER_INFO_SUBDIR, QUERIES_SUBDIR, QUERYPLANS_SUBDIR, SUMMARY_INFO_SUBDIR, TABLES_SUBDIR, VERSION_INFO_SUBDIR
  };
  protected static final String[] INSTANCE_SUBDIRS = new String[]{
    ACTIONS_SUBDIR, ASHREPORTS_SUBDIR, AWRSTATS_SUBDIR, DATABASE_PARAMETERS_SUBDIR, OPTIMIZER_INFO_SUBDIR,
    QUERIES_SUBDIR, QUERYPLANS_SUBDIR, SQL_SCRIPTS_SUBDIR, SUMMARY_INFO_SUBDIR, TABLES_SUBDIR,
    VERSION_INFO_SUBDIR,
  };
  /**
   * The cluster itself has one output subdirectory, instrumentation info, in both the plain and
   * the JS list.
   */
  protected static final String[] CLUSTER_JSSUBDIRS = new String[]{INSTRUMENTATION_INFO_SUBDIR};
  protected static final String[] CLUSTER_SUBDIRS = new String[]{INSTRUMENTATION_INFO_SUBDIR};


  /**
   * Both maps index the same instances: by ID for lookups while loading events, and by name in a
   * TreeMap so that listing follows name order. Adding an instance with an ID or name already
   * present replaces the earlier entry in that map.
   */
  private Map<Integer, OracleInstance> _instancesByID = new HashMap<Integer, OracleInstance>();
  private Map<String, OracleInstance> _instancesByName = new TreeMap<String, OracleInstance>();
  /**
   * Evaluated when the cluster object is constructed, so the module name is read from the current
   * database support at that moment.
   */
  private OracleModule _ourModule = new OracleModuleImpl(DatabaseDependencies.getDatabase().getDBSupport().getModuleName());

  /**
   * Keyed by category ordering, so at most one stored category exists per ordering value,
   * whichever category object the caller passes.
   */
  private Map<Integer, InstrumentationCategory> _instrumentationCategories = new HashMap<Integer, InstrumentationCategory>();

  private OverallMessagingAnalysis _overallMessagingAnalysis;
  private List<AWROptimizerInfo> _optimizerInfos;
  private List<OracleAvailableSQLHint> _availableSQLHints;

  // concurrent worker analyses, keyed by typecode
  private Map<String, WorkerAnalysis> _workerAnalysesByTypecode = new HashMap<String, WorkerAnalysis>();

  private HistoryAnalysis _historyAnalysis;

  private List<BatchProcessAnalysis> _batchProcessAnalyses = new ArrayList<BatchProcessAnalysis>();

  // SQL Plan Directives
  private Map<String, SQLPlanDirectiveGroup> _sqlPlanDirectiveGroupsByDirectiveID = new HashMap<String, SQLPlanDirectiveGroup>();
  /**
   * Reverse index from each reason to the distinct directive IDs added with it.
   */
  private Map<String, Set<String>> _sqlPlanDirectiveIDsByReason = new HashMap<String, Set<String>>();

  @Override
  public Collection<OracleInstance> getAllOracleInstances() {
    // TreeMap values, so iteration is in ascending instance-name order; the returned view is live.
    return _instancesByName.values();
  }

  @Override
  public OracleInstance getOracleInstance(int instanceID) {
    return _instancesByID.get(instanceID);
  }

  @Override
  public void addOracleInstance(OracleInstance oracleInstance) {
    // Registers the instance in both indexes and points it back at this cluster.
    _instancesByID.put(oracleInstance.getInstanceId(), oracleInstance);
    _instancesByName.put(oracleInstance.getInstanceName(), oracleInstance);
    oracleInstance.setOracleCluster(this);
  }

  @Override
  public OracleModule getOurModule() {
    return _ourModule;
  }

  @Override
  public void initWaitClassesAndEvents(InstrumentationContext context) {
    // Reads the global view across all instances, so each row carries the inst_id of the instance
    // it belongs to.
    String sql = "SELECT inst_id, wait_class, name FROM gv$event_name";
    List<Object[]> waitClassesAndEventNames = context.read(new JdbcType[]{JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.VARCHAR}, sql,
      "Get names of all wait events", Arrays.asList(new String[]{"gv$event_name"}));
    for (Object[] row : waitClassesAndEventNames) {
      Integer instanceID = (Integer) row[0];
      String waitClassName = (String) row[1];
      String waitEventName = (String) row[2];
      // Every inst_id the query returns must already be registered through addOracleInstance; an
      // unknown ID yields null here, and the next call then throws a NullPointerException.
      OracleInstance oracleInstance = _instancesByID.get(instanceID);
      oracleInstance.createWaitClassAndEvent(waitClassName, waitEventName);
    }
    // After the queried events, a CPU pseudo wait class and event is added to every registered
    // instance, whether or not the query returned rows for it.
    for (OracleInstance oracleInstance : _instancesByID.values()) {
      oracleInstance.createWaitClassAndEvent("CPU", "CPU + Wait for CPU");
    }
  }

  @Override
  public void addLinkToPage(InstrumentationCategory category, NameValuePair pair) {
    // The first pair for a given ordering stores the object returned by getCleanInstance; later
    // pairs with that ordering go to the stored object, so pairs passed with separate category
    // objects of equal ordering end up together.
    InstrumentationCategory ourCategory = _instrumentationCategories.get(category.getOrdering());
    if (null == ourCategory) {
      ourCategory = category.getCleanInstance();
      _instrumentationCategories.put(ourCategory.getOrdering(), ourCategory);
    }
    ourCategory.addPair(pair);
  }

  @Override
  public Set<InstrumentationCategory> getInstrumentationCategories() {
    // Builds a new TreeSet on each call, sorted by the categories' natural ordering, so the stored
    // map is not exposed.
    return new TreeSet<InstrumentationCategory>(_instrumentationCategories.values());
  }

  @Override
  public String getSummaryInfoDirectory() {
    return SUMMARY_INFO_SUBDIR;
  }

  @Override
  public String getVersionInfoDirectory() {
    return VERSION_INFO_SUBDIR;
  }

  @Override
  public String getOptimizerInfoDirectory() {
    return OPTIMIZER_INFO_SUBDIR;
  }

  /**
   * Returns the same directory as getTablesDir.
   */
  @Override
  public String getImmediateTablesDirectory() {
    return TABLES_SUBDIR;
  }

  @Override
  public void setConcurrentMessagingAnalysis(OverallMessagingAnalysis messagingAnalysis) {
    _overallMessagingAnalysis = messagingAnalysis;
  }

  @Override
  public OverallMessagingAnalysis getConcurrentMessagingAnalysis() {
    return _overallMessagingAnalysis;
  }

  @Override
  public List<AWROptimizerInfo> getOptimizerInfos() {
    return _optimizerInfos;
  }

  @Override
  public void setOptimizerInfos(List<AWROptimizerInfo> optimizerInfos) {
    _optimizerInfos = optimizerInfos;
  }

  @Override
  public List<OracleAvailableSQLHint> getAvailableSQLHints() {
    return _availableSQLHints;
  }

  @Override
  public void setAvailableSQLHints(List<OracleAvailableSQLHint> hints) {
    _availableSQLHints = hints;
  }

  @Override
  public String getDatabaseParametersDir() {
    return DATABASE_PARAMETERS_SUBDIR;
  }

  @Override
  public String getDetailsDir() {
    // "details" files are placed in the awrstats dir
    return AWRSTATS_SUBDIR;
  }

  @Override
  public String getTablesDir() {
    return TABLES_SUBDIR;
  }

  @Override
  public void addConcurrentWorkerAnalysis(WorkerAnalysis workerAnalysis) {
    // A later analysis with the same typecode replaces the earlier one.
    _workerAnalysesByTypecode.put(workerAnalysis.getTypecode(), workerAnalysis);
  }

  @Override
  public Collection<WorkerAnalysis> getConcurrentWorkAnalyses() {
    return _workerAnalysesByTypecode.values();
  }

  @Override
  public HistoryAnalysis getHistoryAnalysis() {
    return _historyAnalysis;
  }

  @Override
  public void setHistoryAnalysis(HistoryAnalysis historyAnalysis) {
    _historyAnalysis = historyAnalysis;
  }

  @Override
  public void addConcurrentBatchProcessAnalysis(BatchProcessAnalysis batchProcessAnalysis) {
    // Kept in insertion order; duplicates are not filtered.
    _batchProcessAnalyses.add(batchProcessAnalysis);
  }

  @Override
  public Collection<BatchProcessAnalysis> getConcurrentBatchProcessAnalyses() {
    // Returns the stored list itself, so changes made by the caller alter this cluster's state.
    return _batchProcessAnalyses;
  }

  @Override
  public void addSQLPlanDirective(SQLPlanDirective sqlPlanDirective) {
    // Directives are grouped by ID: the first directive with an ID creates its group, and later
    // ones join it. For example, two directives with ID D1 and reasons R1 and R2 give one group
    // holding both, and the reason index R1 -> {D1}, R2 -> {D1}.
    String directiveID = sqlPlanDirective.getDirectiveID();

    SQLPlanDirectiveGroup sqlPlanDirectiveGroup = _sqlPlanDirectiveGroupsByDirectiveID.get(directiveID);
    if (null == sqlPlanDirectiveGroup) {
      sqlPlanDirectiveGroup = new SQLPlanDirectiveGroup(directiveID);
      _sqlPlanDirectiveGroupsByDirectiveID.put(directiveID, sqlPlanDirectiveGroup);
    }
    sqlPlanDirectiveGroup.addDirective(sqlPlanDirective);

    String reason = sqlPlanDirective.getReason();
    Set<String> directiveIDs = _sqlPlanDirectiveIDsByReason.get(reason);
    if (null == directiveIDs) {
      directiveIDs = new HashSet<String>();
      _sqlPlanDirectiveIDsByReason.put(reason, directiveIDs);
    }
    // A set, so a repeated ID under the same reason is recorded once.
    directiveIDs.add(directiveID);
  }

  @Override
  public Collection<SQLPlanDirectiveGroup> getSQLPlanDirectiveGroupsContainingTable(String tableName) {
    List<SQLPlanDirectiveGroup> sqlPlanDirectiveGroups = new ArrayList<SQLPlanDirectiveGroup>();
    for (SQLPlanDirectiveGroup group : _sqlPlanDirectiveGroupsByDirectiveID.values()) {
      // A group counts as containing the table when its lookup for that name returns non-null;
      // result order follows HashMap iteration and is unspecified.
      if (null != group.getDirectives(tableName)) {
        sqlPlanDirectiveGroups.add(group);
      }
    }
    return sqlPlanDirectiveGroups;
  }

  @Override
  public Map<String, Set<String>> getSqlPlanDirectiveIDsByReason() {
    // The map and its sets are returned directly, not copied.
    return _sqlPlanDirectiveIDsByReason;
  }

}
