/*
 * Models an Oracle cluster as a registry of its OracleInstance objects, indexed both by numeric
 * instance ID and by instance name, plus the cluster-wide analysis results gathered for it.
 * Instances must be registered through addOracleInstance before initWaitClassesAndEvents runs,
 * since wait rows are routed to instances by ID. Page links are merged into one category object
 * per ordering value, and SQL plan directives are indexed both by directive ID and by reason. The
 * remaining members store analyses handed in by callers or return fixed subdirectory names.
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

import gw.datatype.GWJdbcType;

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

/**
 * Oracle representation of a cluster, containing {@link OracleInstance} instances collected from underlying nodes.
 */
abstract class OracleClusterImpl
implements OracleCluster {

  private static final String ACTIONS_SUBDIR = "actions";
  private static final String ASHREPORTS_SUBDIR = "ashreports";
  private static final String AWRSTATS_SUBDIR = "awrstats";
  private static final String DATABASE_PARAMETERS_SUBDIR = "dbparams";
  private static final String INSTRUMENTATION_INFO_SUBDIR = "instrumentationinfo";
  private static final String OPTIMIZER_INFO_SUBDIR = "optimizerinfo";
  private static final String QUERIES_SUBDIR = "queries";
  private static final String QUERYPLANS_SUBDIR = "queryplans";
  private static final String SUMMARY_INFO_SUBDIR = "summaryinfo";
  private static final String TABLES_SUBDIR = "tables";
  private static final String VERSION_INFO_SUBDIR = "versioninfo";
  private static final String SQL_SCRIPTS_SUBDIR = "sqlscripts";

  /**
   * Holds the same subdirectory names as INSTANCE_SUBDIRS except SQL_SCRIPTS_SUBDIR.
   */
  protected static final String[] INSTANCE_JSSUBDIRS = {
      ACTIONS_SUBDIR, ASHREPORTS_SUBDIR, AWRSTATS_SUBDIR, DATABASE_PARAMETERS_SUBDIR, OPTIMIZER_INFO_SUBDIR,
      QUERIES_SUBDIR, QUERYPLANS_SUBDIR, SUMMARY_INFO_SUBDIR, TABLES_SUBDIR,
      VERSION_INFO_SUBDIR};
  
  protected static final String[] INSTANCE_SUBDIRS = {
      ACTIONS_SUBDIR, ASHREPORTS_SUBDIR, AWRSTATS_SUBDIR, DATABASE_PARAMETERS_SUBDIR, OPTIMIZER_INFO_SUBDIR, 
      QUERIES_SUBDIR, QUERYPLANS_SUBDIR, SQL_SCRIPTS_SUBDIR, SUMMARY_INFO_SUBDIR, TABLES_SUBDIR,
      VERSION_INFO_SUBDIR};
  
  protected static final String[] CLUSTER_JSSUBDIRS = {
      INSTRUMENTATION_INFO_SUBDIR};
  
  protected static final String[] CLUSTER_SUBDIRS = {
      INSTRUMENTATION_INFO_SUBDIR};
  
  /**
   * Both instance maps are filled together in addOracleInstance and so hold the same instances, as
   * long as IDs and names are each unique.
   */
  private final Map<Integer, OracleInstance> _instancesByID = new HashMap<Integer, OracleInstance>();
  /**
   * A TreeMap, so getAllOracleInstances returns instances in ascending name order.
   */
  private final Map<String, OracleInstance> _instancesByName = new TreeMap<String, OracleInstance>();

  /**
   * The module name is read from DatabaseDependencies once, when the cluster object is
   * constructed.
   */
  private final OracleModule _ourModule = new OracleModuleImpl(
      DatabaseDependencies.getDatabase().getDBSupport().getModuleName());
  
  /**
   * Keyed by category ordering, so all links for categories sharing an ordering end up on one
   * stored category object.
   */
  private final Map<Integer, InstrumentationCategory> _instrumentationCategories = new HashMap<Integer, InstrumentationCategory>();

  private OverallMessagingAnalysis _overallMessagingAnalysis;
  private List<AWROptimizerInfo> _optimizerInfos;
  private List<OracleAvailableSQLHint> _availableSQLHints;
  private final List<WorkerAnalysis> _processHistoryBasedWorkerAnalyses = new ArrayList<WorkerAnalysis>();
  private final List<WorkerAnalysis> _nonProcessHistoryBasedWorkerAnalyses = new ArrayList<WorkerAnalysis>();
  private HistoryAnalysis _historyAnalysis;
  private final List<BatchProcessAnalysis> _batchProcessAnalyses = new ArrayList<BatchProcessAnalysis>();
  private final Map<String, SQLPlanDirectiveGroup> _sqlPlanDirectiveGroupsByDirectiveID = new HashMap<String, SQLPlanDirectiveGroup>();
  private final Map<String, Set<String>> _sqlPlanDirectiveIDsByReason = new HashMap<String, Set<String>>();

  @Override
  public Collection<OracleInstance> getAllOracleInstances() {
    // Returns the live values view of the name map, not a copy, so instances added later also
    // appear through it.
    return _instancesByName.values();
  }

  @Override
  public OracleInstance getOracleInstance(int instanceID) {
    return _instancesByID.get(instanceID);
  }

  @Override
  public void addOracleInstance(OracleInstance oracleInstance) {
    // A second instance with an existing ID or name replaces the earlier entry in that map.
    _instancesByID.put(oracleInstance.getInstanceId(), oracleInstance);
    _instancesByName.put(oracleInstance.getInstanceName(), oracleInstance);
    // Gives the instance a back-reference to this cluster.
    oracleInstance.setOracleCluster(this);
  }

  @Override
  public OracleModule getOurModule() {
    return _ourModule;
  }

  @Override
  public void initWaitClassesAndEvents(InstrumentationContext context) {
    // Create the wait class and wait events tree
    String sql = "SELECT inst_id, wait_class, name FROM gv$event_name";
    // The three column types match the three selected columns in order; the last two arguments are
    // a description of the read and the list of views it touches.
    List<Object[]> waitClassesAndEventNames = context.read(new GWJdbcType[] {
        GWJdbcType.INTEGER, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR}, sql,
        "Get names of all wait events", Arrays.asList(new String[] {"gv$event_name"}));
    
    for (Object[] row : waitClassesAndEventNames) {
      Integer instanceID = (Integer)row[0];
      String waitClassName = (String)row[1];
      String waitEventName = (String)row[2];
      
      // Each inst_id returned by the query must already be registered, since the instance is
      // looked up by ID and used without a null check.
      OracleInstance oracleInstance = _instancesByID.get(instanceID);
      oracleInstance.createWaitClassAndEvent(waitClassName, waitEventName);
    }

    // Add a CPU wait class and event which won't come from the DBMS statistics
    for (OracleInstance oracleInstance : _instancesByID.values()) {
      oracleInstance.createWaitClassAndEvent("CPU", "CPU + Wait for CPU");
    }    
  }

  @Override
  public void addLinkToPage(InstrumentationCategory category, NameValuePair pair) {
    // Looks up by the incoming category's ordering; the first time, the instance from
    // getCleanInstance is stored under its own ordering, and later pairs with the same ordering
    // accumulate on it.
    InstrumentationCategory ourCategory = _instrumentationCategories.get(category.getOrdering());
    if (ourCategory == null) {
      ourCategory = category.getCleanInstance();
      _instrumentationCategories.put(ourCategory.getOrdering(), ourCategory);
    }
    ourCategory.addPair(pair);
  }

  @Override
  public Set<InstrumentationCategory> getInstrumentationCategories() {
    // A fresh TreeSet on each call, ordered by the categories' natural ordering; adding to or
    // removing from it leaves the stored map unchanged.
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

  @Override
  public String getImmediateTablesDirectory() {
    // Returns the same name as getTablesDir.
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
    return AWRSTATS_SUBDIR;
  }

  @Override
  public String getTablesDir() {
    return TABLES_SUBDIR;
  }

  @Override
  public void addConcurrentProcessHistoryBasedWorkerAnalysis(WorkerAnalysis workerAnalysis) {
    _processHistoryBasedWorkerAnalyses.add(workerAnalysis);
  }

  @Override
  public Collection<WorkerAnalysis> getConcurrentProcessHistoryBasedWorkerAnalyses() {
    // Returns the backing list itself, so changes made by a caller change the cluster's state.
    return _processHistoryBasedWorkerAnalyses;
  }

  @Override
  public void addConcurrentNonProcessHistoryBasedWorkerAnalysis(WorkerAnalysis workerAnalysis) {
    _nonProcessHistoryBasedWorkerAnalyses.add(workerAnalysis);
  }

  @Override
  public Collection<WorkerAnalysis> getConcurrentNonProcessHistoryBasedWorkerAnalyses() {
    return _nonProcessHistoryBasedWorkerAnalyses;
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
    _batchProcessAnalyses.add(batchProcessAnalysis);
  }
  
  @Override
  public Collection<BatchProcessAnalysis> getConcurrentBatchProcessAnalyses() {
    return _batchProcessAnalyses;
  }

  @Override
  public void addSQLPlanDirective(SQLPlanDirective sqlPlanDirective) {
    // Add directive by ID
    
    String directiveID = sqlPlanDirective.getDirectiveID();
    // Directives sharing an ID collect into one group; for example two directives with ID "7"
    // yield a single group holding both.
    SQLPlanDirectiveGroup sqlPlanDirectiveGroup = _sqlPlanDirectiveGroupsByDirectiveID.get(directiveID);
    
    if (sqlPlanDirectiveGroup == null) {
      sqlPlanDirectiveGroup = new SQLPlanDirectiveGroup(directiveID);
      _sqlPlanDirectiveGroupsByDirectiveID.put(directiveID, sqlPlanDirectiveGroup);
    }
    
    sqlPlanDirectiveGroup.addDirective(sqlPlanDirective);
    
    // Add directive ID by reason
    
    String reason = sqlPlanDirective.getReason();
    // Each reason maps to a set of IDs, so repeated directives with the same ID and reason record
    // that ID once.
    Set<String> directiveIDs = _sqlPlanDirectiveIDsByReason.get(reason);
    
    if (directiveIDs == null) {
      directiveIDs = new HashSet<String>();
      _sqlPlanDirectiveIDsByReason.put(reason, directiveIDs);
    }
    
    directiveIDs.add(directiveID);
    
    
  }

  /**
   * Search for all SQL Plan Directive Groups containing the given table name constraint.
   * @param tableName the table name to search for.
   * @return A collection of SQL Plan Directive groups that have directives for the given table name.
   */
  @Override
  public Collection<SQLPlanDirectiveGroup> getSQLPlanDirectiveGroupsContainingTable(String tableName) {
    List<SQLPlanDirectiveGroup> sqlPlanDirectiveGroups = new ArrayList<SQLPlanDirectiveGroup>();
    
    for (SQLPlanDirectiveGroup group : _sqlPlanDirectiveGroupsByDirectiveID.values()) {
      // Any non-null result from getDirectives, even an empty one, counts as a match.
      if (group.getDirectives(tableName) != null) {
        sqlPlanDirectiveGroups.add(group);
      }
    }    
    
    return sqlPlanDirectiveGroups;
  }

  @Override
  public Map<String, Set<String>> getSqlPlanDirectiveIDsByReason() {
    // Returns the live map, not a copy.
    return _sqlPlanDirectiveIDsByReason;
  }
}
