package gw.api.rest.pl.system.v0;

import com.elnovio.api.rest.systemtools.DatabaseTools;

import gw.api.rest.RequestContext;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

import java.util.List;

import jsonschema.gw.pl.system.db_tools.v0_1.AWRReportUserSettings;
import jsonschema.gw.pl.system.db_tools.v0_1.AWRSnapshotInfos;
import jsonschema.gw.pl.system.db_tools.v0_1.DBCCBatch;
import jsonschema.gw.pl.system.db_tools.v0_1.DBConsistencyCheckRunsPage;
import jsonschema.gw.pl.system.db_tools.v0_1.PerformanceReportDownloads;
import jsonschema.gw.pl.system.db_tools.v0_1.QueryStoreRuntimeStatsIntervals;
import jsonschema.gw.pl.system.db_tools.v0_1.ReportCatalogRequestTables;
import jsonschema.gw.pl.system.db_tools.v0_1.SchemaDifferences;
import jsonschema.gw.pl.system.db_tools.v0_1.UpdateTableStatisticsSQLTables;
import jsonschema.gw.pl.system.db_tools.v0_1.VerifierConfig;

import manifold.internal.runtime.Bootstrap;

/**
 * Provides an API for performance data and to initiate performance reports for a variety of databases.
 */
public class DatabaseToolsAPIHandler implements IGosuClassObject { 
   /**
    * Only getDBCCState and getUpdateStatsState guard against this field being null. Every other
    * method calls through it directly.
    */
   DatabaseTools _databaseTools = new DatabaseTools();



// region Methods

/**
 * Creates and submits a DBCC Batch job.
 * @param body
 * @return Job id
 */
public String submitDBCCBatchJob(DBCCBatch body) {
  return _databaseTools.submitDBCCBatchJob(body);
}

/**
 * Returns the current state of the DBCC test.
 * @return State of DBCC Test
 */
public String getDBCCState() {
  // This returns null rather than throwing when no DatabaseTools is set, so callers must handle a
  // null state.
  return _databaseTools == null ? null : _databaseTools.getDBCCState();
}

/**
 * Gets a list of DBCC jobs.
 * @param filter
 * @param sort
 * @param requestContext
 * @return A list of DBCC Jobs
 */
public DBConsistencyCheckRunsPage getDBCCJobList(List<String> filter,List<String> sort, RequestContext requestContext) {
  return _databaseTools.getDBCCJobList(filter,sort, requestContext);
}

/**
 * Returns the DBCC report.
 * @param id
 * @return The report data
 */
public byte[] getDBCCReport(String id) {
  return _databaseTools.getDBCCReport(id);
}

/**
 * Submits an Update Statistics job.
 * @param description
 * @param incremental
 */
public void submitUpdateStats(String description,Boolean incremental) {
   // incremental is passed on as a Boolean that may be null. It is not defaulted here, unlike the
   // flag in submitPostgreSQLPerfReportBatchJob.
   _databaseTools.submitUpdateStats(description,incremental);
}

/**
 * Cancels the Update Statistics job.
 */
public void cancelUpdateStats() {
   _databaseTools.cancelUpdateStats();
}

/**
 * Returns the current state of the Update Statistics job.
 * @return State of Update Statistics job
 */
public String getUpdateStatsState() {
  // This uses the same null guard as getDBCCState, so a null result means no state could be read.
  return _databaseTools == null ? null : _databaseTools.getUpdateStatsState();
}

/**
 * Starts the full upgrade.
 */
public void startFullUpgrade() {
   _databaseTools.startFullUpgrade();
}

/**
 * Verifies the database schema.
 * @return Verification results
 */
public SchemaDifferences verifyDatabaseSchema() {
  return _databaseTools.verifyDatabaseSchema();
}

/**
 * Gets the server data for the Update Table Statistics tool.
 * @param incremental
 * @return Update table statistics data
 */
public UpdateTableStatisticsSQLTables getUpdateTableStatisticsData(Boolean incremental) {
  // incremental is passed on unchanged and may be null.
  return _databaseTools.getUpdateTableStatisticsData(incremental);
}

/**
 * Creates the database catalog statistics report.
 * @param body
 * @return The report data
 */
public byte[] reportDatabaseCatalogStatistics(ReportCatalogRequestTables body) {
  return _databaseTools.reportDatabaseCatalogStatistics(body);
}

/**
 * Fetches recent runtime information about intervals that may be used for generating a Query Store performance report.
 * @param numIntervals
 * @return Information about recent runtime stats intervals
 */
public QueryStoreRuntimeStatsIntervals getRecentQueryStoreRuntimeStatsIntervalInfo(Integer numIntervals) {
  // numIntervals is passed on unchanged and may be null. The counts in getPerfReportsInfo and
  // getRecentAWRSnapshotInfo are defaulted to 0 instead.
  return _databaseTools.getRecentQueryStoreRuntimeStatsIntervalInfo(numIntervals);
}

/**
 * Submits a job for creating a SQL Server performance report.
 * @param includeDbStats
 * @param beginInterval
 * @param endInterval
 * @return Job id
 */
public String submitSqlServerPerfReport(Boolean includeDbStats,Long beginInterval,Long endInterval) {
  // All three arguments are passed on unchanged, so a null flag or interval bound reaches
  // DatabaseTools as null.
  return _databaseTools.submitSqlServerPerfReport(includeDbStats,beginInterval,endInterval);
}

/**
 * Submits user settings to begin generating an AWR report.
 * @param body
 * @return Job id
 */
public String submitAwrReportBatchJob(AWRReportUserSettings body) {
  return _databaseTools.submitAwrReportBatchJob(body);
}

/**
 * Creates a PostgreSQL performance report
 * @param includeDbStats
 * @return Job id
 */
public String submitPostgreSQLPerfReportBatchJob(Boolean includeDbStats) {
  // A missing includeDbStats is treated as false, so DatabaseTools always receives a definite
  // flag.
  return _databaseTools.submitPostgreSQLPerfReportBatchJob(includeDbStats != null ? includeDbStats : false);
}

/**
 * Returns information about generated performance reports.
 * @param reports
 * @return List of existing performance reports
 */
public PerformanceReportDownloads getPerfReportsInfo(Integer reports) {
  // A null reports count is passed on as 0. What 0 selects is decided by DatabaseTools.
  return _databaseTools.getPerfReportsInfo(reports != null ? reports : 0 );
}

/**
 * Downloads one of the previously generated performance reports given its id.
 * @param id
 * @return A performance report
 */
public byte[] getPerfReport(String id) {
  return _databaseTools.getPerfReport(id);
}

/**
 * Fetches recent AWR snapshot information.
 * @param snapshots
 * @return Information about recent AWR snapshots
 */
public AWRSnapshotInfos getRecentAWRSnapshotInfo(Integer snapshots) {
  // A null snapshots count becomes 0, following the same rule as getPerfReportsInfo.
  return _databaseTools.getRecentAWRSnapshotInfo(snapshots != null ? snapshots : 0 );
}

/**
 * Downloads a load history report.
 * @param id
 * @return Data for the requested load history report
 */
public byte[] getLoadHistoryReport(String id) {
  return _databaseTools.getLoadHistoryReport(id);
}

/**
 * Verifies the application configuration.
 * @param useRemoteExtCfg
 * @param body
 * @return Verification results
 */
public String verifyConfig(Boolean useRemoteExtCfg,VerifierConfig body) {
  // useRemoteExtCfg is passed on unchanged and may be null, like the body.
  return _databaseTools.verifyConfig(useRemoteExtCfg,body);
}

// endregion Methods

 static { Bootstrap.init(); }
  /**
   * This implements IGosuClassObject by asking the Gosu runtime for the type of this object.
   */
  public IType getIntrinsicType() {return GosuRuntimeMethods.getType(this);}
}
