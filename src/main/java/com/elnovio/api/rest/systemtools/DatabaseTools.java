/*
 * Exposes database maintenance operations to a REST layer: consistency checks, statistics updates,
 * schema verification, catalog and performance reports, load-history reports and configuration
 * verification. Each public method turns JSON-schema request objects or plain parameters into the
 * arrays and settings types the system-tools and table-import services take. It then calls one
 * backend method and maps the returned arrays back into JSON-schema wrapper objects, strings or
 * raw bytes. Input checks on database type, counts, interval pairs, report existence and
 * completeness run before the delegated call and raise REST or server-state exceptions. Shared
 * state is limited to two service instances per object and a static, lazily built query
 * configuration for paging consistency-check runs.
 */
package com.elnovio.api.rest.systemtools;

import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.workitemset.WorkItemSetUtil;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.AlreadyRunningException;
import com.elnovio.pl.web.util.ZipFileDownloadAction;

import entity.ConsistencyCheckWorkItem;
import entity.DBConsistCheckRun;
import entity.DBPerfReport;
import entity.DBStatisticsWorkItem;
import entity.LoadCommand;

import gw.api.database.DatabaseSnapshotInfo;
import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.locale.DisplayKey;
import gw.api.rest.RequestContext;
import gw.api.rest.exceptions.BadInputException;
import gw.api.rest.exceptions.NotFoundException;
import gw.api.rest.framework.v1.PageInfo;
import gw.api.rest.framework.v1.QueryPropertiesConfig;
import gw.api.rest.framework.v1.QueryUtil;
import gw.api.tools.ConsistencyChecksRunsPagePrinter;
import gw.api.tools.PerfDownloadDetail;
import gw.api.tools.PerfReportHelper;
import gw.api.tools.PostgreSQLPerfInfoPageHelper;
import gw.api.tools.ProcessID;
import gw.api.webservice.exception.PermissionException;
import gw.api.webservice.exception.SOAPServerException;
import gw.api.webservice.exception.ServerStateException;
import gw.api.webservice.systemTools.QueryStoreRuntimeStatsIntervalDTO;
import gw.api.webservice.systemTools.SystemToolsImpl;
import gw.api.webservice.systemTools.UpdateTableStatisticsData;
import gw.api.webservice.tableImport.TableImportImpl;
import gw.internal.xml.util.LocklessLazyVar;
import gw.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import jsonschema.gw.pl.system.db_tools.v0_1.AWRReportUserSettings;
import jsonschema.gw.pl.system.db_tools.v0_1.AWRSnapshotInfos;
import jsonschema.gw.pl.system.db_tools.v0_1.DBConsistencyCheckRunsPage;
import jsonschema.gw.pl.system.db_tools.v0_1.FilenameDigestPair;
import jsonschema.gw.pl.system.db_tools.v0_1.PerformanceReportDownload;
import jsonschema.gw.pl.system.db_tools.v0_1.PerformanceReportDownloads;
import jsonschema.gw.pl.system.db_tools.v0_1.QueryStoreRuntimeStatsIntervals;
import jsonschema.gw.pl.system.db_tools.v0_1.ReportCatalogRequestTables;
import jsonschema.gw.pl.system.db_tools.v0_1.SchemaDifferences;
import jsonschema.gw.pl.system.db_tools.v0_1.UpdateTableStatisticsSQLTable;
import jsonschema.gw.pl.system.db_tools.v0_1.UpdateTableStatisticsSQLTables;
import jsonschema.gw.pl.system.db_tools.v0_1.VerifierConfig;

import typekey.BatchProcessType;

/**
 * Each public method builds its own request and response objects; the only fields are the two
 * service instances below and the static CONFIG, and no method reassigns them.
 */
public class DatabaseTools {

  /**
   * Receives most delegated calls; the methods that don't use it are the two work-item-set state
   * queries, run paging, the DBCC report zip, the PostgreSQL submit, the perf report listing and
   * the load-history report.
   */
  private SystemToolsImpl _systemToolsImpl = new SystemToolsImpl();
  /**
   * Used only by getLoadHistoryReport.
   */
  private TableImportImpl _tableImportImpl = new TableImportImpl();

  /**
   * Start a DB consistency check batch job.
   */
  public String submitDBCCBatchJob(jsonschema.gw.pl.system.db_tools.v0_1.DBCCBatch body)
      throws ServerStateException {
    // A null list from the body is passed on as a null array, not an empty one, so the service can
    // tell "not given" apart from an empty selection; note the tables array is the first argument
    // even though the check types are read first.
    List<String> consistencyCheckTypesToCheckList = body.getconsistencyCheckTypesToCheck();
    List<String> tablesToCheckList = body.gettablesToCheck();
    ProcessID processID = _systemToolsImpl.submitDBCCBatchJob(
        tablesToCheckList != null ? tablesToCheckList.toArray(new String[0]) : null,
        consistencyCheckTypesToCheckList != null ?
            consistencyCheckTypesToCheckList.toArray(new String[0]) : null);
    // The process ID is returned in string form so the caller can track the submitted batch.
    return processID.toString();
  }

  /**
   * Returns the status code of the DB Consistency Check work item set.
   */
  public String getDBCCState() {
    // The status is looked up by both the batch process type and the work item entity type, and
    // the returned status is reduced to its code string.
    return WorkItemSetUtil.getWorkItemSetStatus(
        BatchProcessType.TC_DBCONSISTENCYCHECK, ConsistencyCheckWorkItem.TYPE.get()).getCode();
  }

  /**
   * Maps the public sort and filter names "id", "startTime", "endTime" and "description" used by
   * getDBCCJobList onto DBConsistCheckRun properties; the final boolean argument is true only for
   * the two time properties.
   */
  private static final LocklessLazyVar<QueryPropertiesConfig<DBConsistCheckRun>> CONFIG =
      new LocklessLazyVar<QueryPropertiesConfig<DBConsistCheckRun>>() {
        @Override
        protected QueryPropertiesConfig<DBConsistCheckRun> init() {
          // init builds the config when CONFIG.get() needs it, instead of when the class loads.
          QueryPropertiesConfig<DBConsistCheckRun> ret = new QueryPropertiesConfig<>(DBConsistCheckRun.TYPE.get());
          QueryPropertiesConfig.populateConfigMaps(ret, "id", DBConsistCheckRun.TYPE.get(), DBConsistCheckRun.PUBLICID_PROP.get(), false);
          QueryPropertiesConfig.populateConfigMaps(ret, "startTime", DBConsistCheckRun.TYPE.get(), DBConsistCheckRun.STARTTIME_PROP.get(), true);
          QueryPropertiesConfig.populateConfigMaps(ret, "endTime", DBConsistCheckRun.TYPE.get(), DBConsistCheckRun.ENDTIME_PROP.get(), true);
          QueryPropertiesConfig.populateConfigMaps(ret, "description", DBConsistCheckRun.TYPE.get(), DBConsistCheckRun.DESCRIPTION_PROP.get(), false);
          // Only the immutable copy is kept, so later callers share a config that cannot be
          // altered through CONFIG.
          return ret.getImmutableCopy();
        }
      };

  /**
   * Gets a page of DB consistency check runs.
   * Each run includes:
   * - Public id
   * - Start time/end time
   * - Description
   */
  public DBConsistencyCheckRunsPage getDBCCJobList(List<String> filterStrings, List<String> sortStrings, RequestContext requestContext) {
    // The page size and position come from the request context and drive both the query and the
    // page built from its results.
    PageInfo pageInfo = new PageInfo(requestContext);
    Query<DBConsistCheckRun> query = Queries.createQuery(DBConsistCheckRun.TYPE.get());
    // performQuery applies the filters, sort order and paging carried by pageInfo, using CONFIG to
    // turn the public names into entity properties.
    Stream<DBConsistCheckRun> dbccStream = QueryUtil.performQuery(pageInfo, query, filterStrings, sortStrings, CONFIG.get());
    // Each entity is mapped to its JSON form lazily as the page consumes the stream.
    return DBConsistencyCheckRunsPage.wrap(pageInfo.createPage(dbccStream.map(this::transformDBConsistCheckRun)));
  }

  /**
   * Copies the four fields exposed by CONFIG into the JSON run; the public ID becomes "id",
   * matching the filter name configured for it.
   */
  private jsonschema.gw.pl.system.db_tools.v0_1.DBConsistencyCheckRun transformDBConsistCheckRun(DBConsistCheckRun run) {
    jsonschema.gw.pl.system.db_tools.v0_1.DBConsistencyCheckRun ret = new jsonschema.gw.pl.system.db_tools.v0_1.DBConsistencyCheckRun();
    ret.setid(run.getPublicID());
    ret.setdescription(run.getDescription());
    ret.setstartTime(run.getStartTime());
    ret.setendTime(run.getEndTime());
    return ret;
  }

  /**
   * Get report for a DB consistency check run.
   *
   * @param runId Public id of the DB consistency check run
   */
  public byte[] getDBCCReport(String runId) {
    // The printer below receives a one-element array, so the zip holds the report of exactly this
    // run.
    DBConsistCheckRun dbConsistCheckRun = (DBConsistCheckRun) PLDependencies.getCoreFinder().baseFindByPublicId(DBConsistCheckRun.TYPE.get(), runId);
    ZipFileDownloadAction action = new ZipFileDownloadAction("ConsistencyCheckRun");
    // The action hands a directory to the lambda, the printer writes the run's report files into
    // it, and getZipFile returns the resulting zip file.
    File zipFile = action.getZipFile(directory -> new ConsistencyChecksRunsPagePrinter(new DBConsistCheckRun[]{dbConsistCheckRun}, directory).print(false));
    // The zip is read fully into memory and deleted before the bytes are returned, so no file
    // outlives the request.
    return convertToInMemoryStream(zipFile).toByteArray();
  }

  /**
   * Reads the whole file into memory, wrapping any IOException in an unchecked RuntimeException so
   * callers need no throws clause; the finally block deletes the file whether reading succeeded or
   * failed.
   */
  private ByteArrayOutputStream convertToInMemoryStream(File zipFile) {
    try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
      // The input stream is closed before returning, which lets the delete in finally act on a
      // file no longer held open by this method.
      try (FileInputStream fis = new FileInputStream(zipFile)) {
        StreamUtil.copy(fis, baos);
      }
      // Returning the stream after try-with-resources has closed it works because closing a
      // ByteArrayOutputStream has no effect and toByteArray still returns its contents.
      return baos;
    } catch (IOException ioException) {
      throw new RuntimeException(ioException);
    } finally {
      zipFile.delete();
    }
  }

  /**
   * Submits a database statistics update.
   *
   */
  public void submitUpdateStats(String description, Boolean incremental) throws ServerStateException {
    // The description and incremental flag pass through unchanged, including a null flag.
    _systemToolsImpl.submitUpdateStats(description, incremental);
  }

  /**
   * Cancels a running database statistics update.
   *
   */
  public void cancelUpdateStats() throws ServerStateException {
    _systemToolsImpl.cancelUpdateStats();
  }

  /**
   * Returns the status code of the database statistics work item set.
   */
  public String getUpdateStatsState() {
    // Same lookup as getDBCCState, but for the statistics batch and its work item type.
    return WorkItemSetUtil.getWorkItemSetStatus(
        BatchProcessType.TC_DBSTATS, DBStatisticsWorkItem.TYPE.get()).getCode();
  }

  /**
   * Starts a full upgrade.
   *
   */
  public void startFullUpgrade() {
    // Delegates without arguments or return value; any outcome is left to the service.
    _systemToolsImpl.startFullUpgrade();
  }

  /**
   * Verifies the database schema and returns the differences found.
   */
  public SchemaDifferences verifyDatabaseSchema() throws SOAPServerException, PermissionException {
    String[] schemaDiffs = _systemToolsImpl.verifyDatabaseSchema();
    // Arrays.asList gives a fixed-size list backed by the service's array, keeping its order.
    List<String> schemaDiffsList = Arrays.asList(schemaDiffs);
    jsonschema.gw.pl.system.db_tools.v0_1.SchemaDifferences differencesJsonObject =
        new jsonschema.gw.pl.system.db_tools.v0_1.SchemaDifferences();
    differencesJsonObject.setdifferences(schemaDiffsList);
    return differencesJsonObject;
  }

  /**
   * Gets the statistics update statements for the tables.
   */
  public UpdateTableStatisticsSQLTables getUpdateTableStatisticsData(Boolean incremental) {
    UpdateTableStatisticsSQLTables tablesJson =
        new UpdateTableStatisticsSQLTables();
    UpdateTableStatisticsData[] tablesData;
    // A null flag counts as false, so the full table set is used unless incremental is explicitly
    // true.
    if (incremental != null && incremental) {
      tablesData = _systemToolsImpl.getIncrementalUpdateTableStatisticsData();
    } else {
      tablesData = _systemToolsImpl.getUpdateTableStatisticsData();
    }

    // One JSON entry is built per table, in the order the service returned them, and each entry
    // keeps that table's statements in their original order.
    List<UpdateTableStatisticsSQLTable> listTablesJson = new ArrayList<>(tablesData.length);
    for (UpdateTableStatisticsData tableData : tablesData) {
      UpdateTableStatisticsSQLTable tableJson = new UpdateTableStatisticsSQLTable();
      tableJson.settableName(tableData.getTableName());
      String[] statements = tableData.getStatisticsUpdateStatements();
      // The statement list is a fixed-size view over the service's array rather than a separate
      // copy.
      tableJson.setstatisticsUpdateStatements(Arrays.asList(statements));
      listTablesJson.add(tableJson);
    }
    tablesJson.settables(listTablesJson);
    return tablesJson;
  }

  /**
   * Creates a report of the database catalog statistics, for all tables or only the selected ones.
   *
   */
  public byte[] reportDatabaseCatalogStatistics(
      ReportCatalogRequestTables body) throws ServerStateException {
    // A missing body means no table selection, so the report covers all tables rather than an
    // empty set.
    if (body == null) {
      return _systemToolsImpl.reportDatabaseCatalogStatistics();
    }
    List<String> stagingTables = body.getstagingTables();
    List<String> tables = body.gettables();
    List<String> typelistTables = body.gettypelistTables();
    // Each list the body leaves null reaches the service as null rather than an empty array; the
    // argument order is tables, staging tables, typelist tables, unlike the order they are read
    // above.
    return _systemToolsImpl.reportPartialDatabaseCatalogStatistics(
        tables == null ? null : tables.toArray(new String[0]),
        stagingTables == null ? null : stagingTables.toArray(new String[0]),
        typelistTables == null ? null : typelistTables.toArray(new String[0]));
  }

  /**
   * Returns the most recent time intervals for Query Runtime Stats.
   *
   * @param numIntervals The number of most recent Runtime Stats intervals to return; null is treated as 0.
   */
  public QueryStoreRuntimeStatsIntervals getRecentQueryStoreRuntimeStatsIntervalInfo(Integer numIntervals) throws ServerStateException {
    jsonschema.gw.pl.system.db_tools.v0_1.QueryStoreRuntimeStatsIntervals intervalsJson =
        new jsonschema.gw.pl.system.db_tools.v0_1.QueryStoreRuntimeStatsIntervals();
    // Null becomes 0 before the call; how 0 intervals is treated is up to the service.
    numIntervals = numIntervals != null ? numIntervals : 0;

    QueryStoreRuntimeStatsIntervalDTO[] queryStoreRuntimeStatsIntervalDTOs =
        _systemToolsImpl.getRecentQueryStoreRuntimeStatsIntervalInfo(numIntervals);

    // Each DTO yields one JSON interval carrying its ID and start and end times, in the service's
    // order.
    List<jsonschema.gw.pl.system.db_tools.v0_1.QueryStoreRuntimeStatsInterval> intervalsList = new ArrayList<>(
        queryStoreRuntimeStatsIntervalDTOs.length);
    for (QueryStoreRuntimeStatsIntervalDTO queryStoreRuntimeStatsIntervalDTO : queryStoreRuntimeStatsIntervalDTOs) {
      jsonschema.gw.pl.system.db_tools.v0_1.QueryStoreRuntimeStatsInterval intervalJson =
          new jsonschema.gw.pl.system.db_tools.v0_1.QueryStoreRuntimeStatsInterval();
      intervalJson.setendIntervalTime(queryStoreRuntimeStatsIntervalDTO.getEndIntervalTime());
      intervalJson.setid(queryStoreRuntimeStatsIntervalDTO.getID());
      intervalJson.setstartIntervalTime(queryStoreRuntimeStatsIntervalDTO.getStartIntervalTime());
      intervalsList.add(intervalJson);
    }
    intervalsJson.setintervals(intervalsList);
    return intervalsJson;
  }

  /**
   * Kicks off a SQL Server Performance Report batch job.
   *
   * @param includeDbStats Whether to include database statistics in the report.
   * @param beginInterval  The ID of the beginning Runtime Stats interval to report in this performance report.
   * @param endInterval    The ID of the ending Runtime Stats interval to report in this performance report.
   *                       Either both interval IDs or neither must be given.
   */
  public String submitSqlServerPerfReport(Boolean includeDbStats,
      Long beginInterval,
      Long endInterval) throws ServerStateException {
    // The database type check comes first, so on another database the interval arguments are never
    // examined.
    if (!DBType.getCurrentType().isSQLServer()) {
      throw new ServerStateException(
          DisplayKey.get("Rest.API.DatabaseTools.PerfReport.WrongDBType", DBType.SQL_SERVER, DBType.getCurrentType()));
    }
    ProcessID processID;
    // Example: begin and end both null uses the overload without intervals; begin 10 and end 12
    // submits with those IDs; begin 10 with end null falls to the else branch and throws
    // NotFoundException.
    if (beginInterval == null && endInterval == null) {
      processID = _systemToolsImpl.submitSqlServerPerfReportBatchJob(includeDbStats);
    } else if (beginInterval != null && endInterval != null) {
      processID = _systemToolsImpl.submitSqlServerPerfReportBatchJob(includeDbStats,
          beginInterval,
          endInterval);
    } else {
      throw new NotFoundException(DisplayKey.get("Rest.API.DatabaseTools.SubmitSqlServerPerfReport.CannotSubmitMissingInterval"));
    }
    return processID.toString();
  }

  /**
   * Kicks off a PostgreSQL Performance Report batch job.
   *
   * @param includeDbStats Whether to include database statistics in the report.
   */
  public String submitPostgreSQLPerfReportBatchJob(boolean includeDbStats) throws ServerStateException {
    // Same type guard as the SQL Server and Oracle submits, with PostgreSQL as the required type.
    if (!DBType.getCurrentType().isPostgreSQL()) {
      throw new ServerStateException(DisplayKey.get("Rest.API.DatabaseTools.PerfReport.WrongDBType", DBType.POSTGRESQL, DBType.getCurrentType()));
    }
    // Unlike the other submits, this one goes through the page helper rather than
    // _systemToolsImpl, so a job already in progress arrives as AlreadyRunningException and is
    // turned into ServerStateException below.
    PostgreSQLPerfInfoPageHelper pageHelper = new PostgreSQLPerfInfoPageHelper();
    pageHelper.setIncludeDatabaseStatistics(includeDbStats);
    try {
      return pageHelper.submitBatch().toString();
    }
    catch (AlreadyRunningException e) {
      // The message is a fixed English string, not a DisplayKey lookup like the other errors here.
      throw new ServerStateException("PostgreSQL perf report batch job already running.");
    }
  }

  /**
   * Command to submit an AWR report job
   *
   */
  public String submitAwrReportBatchJob(
      AWRReportUserSettings body) throws ServerStateException {
    // The guard runs before the body is converted, so on a non-Oracle database the settings are
    // never built.
    if (!DBType.getCurrentType().isOracle()) {
      throw new ServerStateException(DisplayKey.get("Rest.API.DatabaseTools.PerfReport.WrongDBType", DBType.ORACLE, DBType.getCurrentType()));
    }
    // The JSON body is first converted into the platform settings object; only the keys recognised
    // by transformJsonObjectToAWRReportUserSettings take effect.
    ProcessID processID = _systemToolsImpl.submitAwrReportBatchJob(transformJsonObjectToAWRReportUserSettings(body));
    return processID.toString();
  }

  /**
   * Returns information about at most {@code maxCount} performance reports
   *
   * @param maxCount The maximum number of reports to return.
   * If 0 is specified, all of them are returned. This must be 0 or a
   * positive value
   */
  public PerformanceReportDownloads getPerfReportsInfo(int maxCount) throws ServerStateException {
    // Negative counts are rejected as bad input; 0 is allowed and means no limit.
    if (maxCount < 0) {
      throw new BadInputException(DisplayKey.get("Rest.API.DatabaseTools.CountMustBe0OrGreater", maxCount));
    }
    PerformanceReportDownloads downloadsJson = new PerformanceReportDownloads();
    PerfDownloadDetail[] perfDownloads = PerfReportHelper.getPerfDownloads();
    // Example with 5 downloads: maxCount 0 gives 5, 3 gives 3, and 10 gives 5; the result is the
    // first maxCount entries in the order getPerfDownloads returns them.
    maxCount = maxCount == 0 ? perfDownloads.length : Math.min(perfDownloads.length, maxCount);
    List<PerformanceReportDownload> reportList = new ArrayList<>(maxCount);

    // The loop bound is the capped count, so indexing perfDownloads never runs past its length.
    for (int cnt = 0; cnt < maxCount; cnt++) {
      PerformanceReportDownload downloadInfo = new PerformanceReportDownload();
      Date endTime = perfDownloads[cnt].getEndTime();
      downloadInfo.setdescription(perfDownloads[cnt].getDescription());
      downloadInfo.setend(endTime);
      downloadInfo.setid(perfDownloads[cnt].getPublicID());
      downloadInfo.setstart(perfDownloads[cnt].getStartTime());
      // The stored numeric status is mapped to its enum constant and sent as that constant's
      // description text.
      downloadInfo.setstatus(PerfReportHelper.DBPerfReportStatus.getStatusByValue(perfDownloads[cnt].getStatus()).getDescription());
      reportList.add(downloadInfo);
    }
    downloadsJson.setreports(reportList);
    return downloadsJson;
  }

  /**
   * Returns the report data for a given Performance report.
   *
   * @param reportPublicId The public ID of the performance report download record
   */
  public byte[] getPerfReport(String reportPublicId) throws ServerStateException {
    // A missing record yields NotFoundException before any status check is made.
    DBPerfReport report = (DBPerfReport) PLDependencies.getCoreFinder().baseFindByPublicId(DBPerfReport.TYPE.get(), reportPublicId);
    if (report == null) {
      throw new NotFoundException(DisplayKey.get("Rest.API.DatabaseTools.PerfReport.NotFound", reportPublicId));
    }
    // Only a report in RUNNING status is refused as bad input; any other status is passed on to
    // the service download.
    if (report.getStatus().intValue() == PerfReportHelper.DBPerfReportStatus.RUNNING.getValue()) {
      throw new BadInputException(DisplayKey.get("Rest.API.DatabaseTools.PerfReport.StillRunning", reportPublicId));
    }
    return _systemToolsImpl.getPerfReport(reportPublicId);
  }

  /**
   * Returns a set of information objects for the specified number of snapshots
   * that can be used in AWR reports
   *
   * @param snapshots The number of snapshots to return. Must be positive.
   */
  public AWRSnapshotInfos getRecentAWRSnapshotInfo(int snapshots) throws ServerStateException {
    // Zero and negative counts are both rejected, unlike getPerfReportsInfo where 0 means all.
    if (snapshots <= 0) {
      throw new BadInputException(DisplayKey.get("Rest.API.DatabaseTools.CountMustBePositive", snapshots));
    }
    jsonschema.gw.pl.system.db_tools.v0_1.AWRSnapshotInfos snapshotsJsonObject = new jsonschema.gw.pl.system.db_tools.v0_1.AWRSnapshotInfos();
    DatabaseSnapshotInfo[] databaseSnapshotInfos = _systemToolsImpl.getRecentAWRSnapshotInfo(snapshots);
    List<jsonschema.gw.pl.system.db_tools.v0_1.AWRSnapshotInfo> snapshotsList =
        new ArrayList<>(databaseSnapshotInfos.length);
    for (DatabaseSnapshotInfo databaseSnapshotInfo : databaseSnapshotInfos) {
      jsonschema.gw.pl.system.db_tools.v0_1.AWRSnapshotInfo snapshot =
          new jsonschema.gw.pl.system.db_tools.v0_1.AWRSnapshotInfo();
      snapshot.setbeginIntervalTime(databaseSnapshotInfo.getBeginIntervalTime());
      snapshot.setdescription(databaseSnapshotInfo.getDescription());
      // The snapshot ID is cast to long to fill the JSON field.
      snapshot.setid((long) databaseSnapshotInfo.getId());
      snapshot.setpersisted(databaseSnapshotInfo.isPersisted());
      snapshot.setsnapTime(databaseSnapshotInfo.getSnapTime());
      snapshot.setsnapshotChosen(databaseSnapshotInfo.isSnapshotChosen());
      snapshot.setstartupTime(databaseSnapshotInfo.getStartupTime());
      snapshotsList.add(snapshot);
    }
    snapshotsJsonObject.setsnapshots(snapshotsList);
    return snapshotsJsonObject;
  }

  /**
   * Returns the load history report for a completed load
   *
   * @param reportPublicId The public ID for the import record
   */
  public byte[] getLoadHistoryReport(String reportPublicId) throws ServerStateException {
    // Same lookup-then-check order as getPerfReport: a missing record gives NotFoundException
    // first.
    LoadCommand report = (LoadCommand) PLDependencies.getCoreFinder().baseFindByPublicId(LoadCommand.TYPE.get(), reportPublicId);
    if (report == null) {
      throw new NotFoundException(DisplayKey.get("Rest.API.DatabaseTools.LoadHistoryReport.NotFound", reportPublicId));
    }
    // A load counts as complete only when both start and end time are set; if either is missing
    // the request is rejected as bad input.
    if (report.getStartTime() == null || report.getEndTime() == null) {
      throw new BadInputException(DisplayKey.get("Rest.API.DatabaseTools.LoadHistoryReport.NotComplete", reportPublicId));
    }
    return _tableImportImpl.getLoadHistoryReport(reportPublicId);
  }

  /**
   * Verifies the verifier configuration.
   *
   * @param useRemoteExtCfg Whether to verify using the remote extension configuration
   * @param body The config object to transform to native data structures
   */
  public String verifyConfig(Boolean useRemoteExtCfg, VerifierConfig body) {
    // A body is required, since its fields are read directly.
    String appVerifiersConfigFP = body.getappVerifiersConfigFP();
    String plVerifiersConfigFP = body.getplVerifiersConfigFP();
    List<FilenameDigestPair> compressedFilesJsonObjects = body.getcompressedFiles();
    // A missing compressed-files list becomes an empty array, so the service never receives null
    // here.
    gw.api.tools.FilenameDigestPair[] filenameDigestPairs = transformJsonObjectsToFilenameDigestPairArray(compressedFilesJsonObjects);
    // A null flag counts as false and selects plain verifyConfig.
    if (useRemoteExtCfg != null && useRemoteExtCfg) {
      return _systemToolsImpl.verifyConfigUsingRemoteExtCfg(appVerifiersConfigFP, plVerifiersConfigFP, filenameDigestPairs);
    }
    return _systemToolsImpl.verifyConfig(appVerifiersConfigFP, plVerifiersConfigFP, filenameDigestPairs);
  }

  /**
   * Converts entries index by index, so the array order matches the request list and each pair
   * keeps the filename and digest as given.
   */
  private gw.api.tools.FilenameDigestPair[] transformJsonObjectsToFilenameDigestPairArray(List<FilenameDigestPair> compressedFilesJsonObjects) {
    if (compressedFilesJsonObjects == null) {
      return new gw.api.tools.FilenameDigestPair[0];
    }
    gw.api.tools.FilenameDigestPair[] filenameDigestPairs = new gw.api.tools.FilenameDigestPair[compressedFilesJsonObjects.size()];
    for (int i = 0; i < compressedFilesJsonObjects.size(); i++) {
      FilenameDigestPair compressedFileJsonObject = compressedFilesJsonObjects.get(i);
      filenameDigestPairs[i] = new gw.api.tools.FilenameDigestPair(
          compressedFileJsonObject.getfilename(),
          compressedFileJsonObject.getdigest());
    }
    return filenameDigestPairs;
  }

  /**
   * Walks the raw map behind the JSON object, so only keys actually present in the request are
   * applied; any setting not mentioned keeps the value a new AWRReportUserSettings starts with.
   */
  private gw.api.database.AWRReportUserSettings transformJsonObjectToAWRReportUserSettings(AWRReportUserSettings body) {
    gw.api.database.AWRReportUserSettings settings = new gw.api.database.AWRReportUserSettings();
    Set<Map.Entry<String, Object>> entries = body.unwrap().entrySet();
    for (Map.Entry<String, Object> entry : entries) {
      // The two snapshot IDs are cast to Integer and every other recognised key to Boolean, so
      // each value must already have that type in the map.
      switch (entry.getKey()) {
        case "beginSnapId":
          settings.setBeginSnapId((Integer) entry.getValue());
          break;
        case "capturePeakedBindVariables":
          settings.setCapturePeakedBindVariables((Boolean) entry.getValue());
          break;
        case "capturePeakedBindVariablesFromAWR":
          settings.setCapturePeakedBindVariablesFromAWR((Boolean) entry.getValue());
          break;
        case "concurrentBatchProcessAndWorkerAnalysis":
          settings.setConcurrentBatchProcessAndWorkerAnalysis((Boolean) entry.getValue());
          break;
        case "concurrentHistoryAnalysis":
          settings.setConcurrentHistoryAnalysis((Boolean) entry.getValue());
          break;
        case "concurrentMessagingAnalysis":
          settings.setConcurrentMessagingAnalysis((Boolean) entry.getValue());
          break;
        case "endSnapId":
          settings.setEndSnapId((Integer) entry.getValue());
          break;
        case "generateCallsToASHScripts":
          settings.setGenerateCallsToASHScripts((Boolean) entry.getValue());
          break;
        case "inMemorySQLMonitorIncludeAllExecutions":
          settings.setInMemorySQLMonitorIncludeAllExecutions((Boolean) entry.getValue());
          break;
        case "includeDatabaseStatistics":
          settings.setIncludeDatabaseStatistics((Boolean) entry.getValue());
          break;
        case "includeMetadataForInstrumentationTables":
          settings.setIncludeMetadataForInstrumentationTables((Boolean) entry.getValue());
          break;
        case "includeNativeOracleAWRReport":
          settings.setIncludeNativeOracleAWRReport((Boolean) entry.getValue());
          break;
        case "onDiskSQLMonitorIncludeAllExecutions":
          settings.setOnDiskSQLMonitorIncludeAllExecutions((Boolean) entry.getValue());
          break;
        case "probeInMemorySQLMonitor":
          settings.setProbeInMemorySQLMonitor((Boolean) entry.getValue());
          break;
        case "probeVDollarTables":
          settings.setProbeVDollarTables((Boolean) entry.getValue());
          break;
        case "searchForQueriesOnlyInFirstSnapshot":
          settings.setSearchForQueriesOnlyInFirstSnapshot((Boolean) entry.getValue());
          break;
        case "searchForQueriesOnlyInLastSnapshot":
          settings.setSearchForQueriesOnlyInLastSnapshot((Boolean) entry.getValue());
          break;
        case "searchForQueriesWithMultiplePlans":
          settings.setSearchForQueriesWithMultiplePlans((Boolean) entry.getValue());
          break;
        // Keys not listed above are skipped silently rather than rejected.
        default:
          break;
      }
    }
    // The returned settings reflect only the recognised keys present in the request.
    return settings;
  }
}
