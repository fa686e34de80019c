/*
 * Declares the cluster-wide contract used by Oracle instrumentation. Instances are registered with
 * addOracleInstance and read back by ID, as a collection, or as the first one. Page links are
 * filed under instrumentation categories. Output directory names are exposed, along with settable
 * or additive holders for messaging, history, worker and batch-process analyses, optimizer
 * information, SQL hints and SQL plan directives.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import com.elnovio.commons.collections.NameValuePair;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationCategory;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationContext;

import java.util.Collection;
import java.util.Set;
import com.elnovio.pl.system.database.dbmsinstrumentation.BatchProcessAnalysis;
import com.elnovio.pl.system.database.dbmsinstrumentation.HistoryAnalysis;
import com.elnovio.pl.system.database.dbmsinstrumentation.OverallMessagingAnalysis;
import com.elnovio.pl.system.database.dbmsinstrumentation.WorkerAnalysis;
import java.util.List;
import java.util.Map;

/**
 * Cluster of Oracle instances, looked up by numeric instance ID, that also collects page links
 * grouped by instrumentation category.
 */
public interface OracleCluster {
  public OracleInstance getOracleInstance(int instanceID);

  public void addOracleInstance(OracleInstance oracleInstance);

  public Collection<OracleInstance> getAllOracleInstances();

  /**
   * The first instance, in the order getAllOracleInstances returns them (the only one for a
   * non-RAC cluster).
   */
  public default OracleInstance getFirstOracleInstance() {
    // Calls next() without checking hasNext(), so it throws NoSuchElementException until at least
    // one instance has been added. With several instances, which one comes first depends on the
    // iteration order of the returned collection.
    return getAllOracleInstances().iterator().next();
  }

  public OracleModule getOurModule();

  public void initWaitClassesAndEvents(InstrumentationContext context);

  /**
   * Takes the instance as an argument, so each instance in a cluster can get its own prefix.
   */
  public String getDirectoryPrefix(OracleInstance oracleInstance);

  /**
   * Each link is a name-value pair filed under one instrumentation category.
   */
  public void addLinkToPage(InstrumentationCategory category, NameValuePair pair);

  public Set<InstrumentationCategory> getInstrumentationCategories();

  public boolean isRACCluster();

  String getSummaryInfoDirectory();

  String getVersionInfoDirectory();

  String getOptimizerInfoDirectory();

  String getImmediateTablesDirectory();

  void setConcurrentMessagingAnalysis(OverallMessagingAnalysis messagingAnalysis);

  OverallMessagingAnalysis getConcurrentMessagingAnalysis();

  List<AWROptimizerInfo> getOptimizerInfos();

  void setOptimizerInfos(List<AWROptimizerInfo> optimizerInfos);

  List<OracleAvailableSQLHint> getAvailableSQLHints();

  void setAvailableSQLHints(List<OracleAvailableSQLHint> hints);

  String getDatabaseParametersDir();

  String getDetailsDir();

  String getTablesDir();

  /**
   * Process-history-based and non-process-history-based worker analyses are kept apart, each with
   * its own add method and getter.
   */
  void addConcurrentProcessHistoryBasedWorkerAnalysis(WorkerAnalysis workerAnalysis);

  Collection<WorkerAnalysis> getConcurrentProcessHistoryBasedWorkerAnalyses();

  void addConcurrentNonProcessHistoryBasedWorkerAnalysis(WorkerAnalysis workerAnalysis);

  Collection<WorkerAnalysis> getConcurrentNonProcessHistoryBasedWorkerAnalyses();

  HistoryAnalysis getHistoryAnalysis();

  void setHistoryAnalysis(HistoryAnalysis historyAnalysis);

  void addConcurrentBatchProcessAnalysis(BatchProcessAnalysis batchProcessAnalysis);

  Collection<BatchProcessAnalysis> getConcurrentBatchProcessAnalyses();

  void addSQLPlanDirective(SQLPlanDirective sqlPlanDirective);

  /**
   * Directive groups are looked up by table name, while the reason map below groups directive IDs
   * as strings.
   */
  Collection<SQLPlanDirectiveGroup> getSQLPlanDirectiveGroupsContainingTable(String tableName);

  Map<String, Set<String>> getSqlPlanDirectiveIDsByReason();
}
