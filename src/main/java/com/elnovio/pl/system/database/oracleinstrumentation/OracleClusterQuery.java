/*
 * Gathers the per-instance queries for one SQL ID, each added through addInstanceQuery, and
 * exposes the cluster-level view of them. This view covers where the query was found, aggregated
 * DB time and AWR resource usage, query text forms, whether plans differ between instances, and
 * the AWR query-type results it has been flagged with.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import com.elnovio.pl.system.database.awr.AWRQueryTypeResults;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;

/**
 * One SQL ID seen across the cluster, aggregating the matching query from each instance.
 */
public interface OracleClusterQuery {
  public void addInstanceQuery(OracleQuery oracleQuery);

  public boolean isFoundInAWR();

  public boolean isFoundInASH();

  public boolean isFoundInVDollarTables();

  public AWRQueryResourceUsage getAggregatedAWRResourceUsage();

  public BigDecimal getAggregatedDBTime();

  public List<OracleQuery> getInstanceQueries();

  public String getSQLID();

  public String getQueryText();

  public String getPrettyPrintedQueryText(boolean html);

  /**
   * True when instances found in AWR have different sets of plan hash values.
   */
  public boolean awrQueryPlansDifferBetweenInstances();

  public String getUpperCaseQueryText();

  public RACIntervalBasedOracleCluster getCluster();

  /**
   * Query-type results added here are what belongsToQueryTypeResult and the abbreviation-ordered
   * flagged list report on.
   */
  public void addQueryTypeResult(AWRQueryTypeResults awrQueryTypeResults);

  public Collection<AWRQueryTypeResults> getFlaggedQueryTypeResultsOrderedByAbbrev();

  public boolean belongsToQueryTypeResult(AWRQueryTypeResults awrQueryTypeResults);

  void setQueryText(String queryText);

  String getReasonsForChildCursorsAsDisplayString();

  List<SQLMonitorInMemoryCapturedExecution> getInMemorySQLMonitorCapturedExecutions();

  List<SQLMonitorOnDiskCapturedExecution> getOnDiskSQLMonitorCapturedExecutions();
}
