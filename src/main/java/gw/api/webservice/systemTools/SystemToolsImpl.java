/*
 * Exposes server administration operations over a service interface: database consistency checks,
 * statistics, performance reports, schema checks, runlevel changes, session listing, logging
 * control, configuration checks and cluster control. Most methods first check a precondition such
 * as database type, runlevel or an already running batch, then hand off to platform services and
 * turn their failures into ServerStateException or SOAP exceptions. Table and check-type arguments
 * go through shared validators that resolve names against the data model, expand "tg."-prefixed
 * table group names and reject unknown or duplicate entries. Transactional work goes through
 * executeInTx, and runlevel changes run on a RunLevelThread that the caller joins.
 */
package gw.api.webservice.systemTools;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.internal.loader2.MetadataChecksumBuilder;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.logging.LoggingSystemProvider;
import com.elnovio.pl.metadata.checksum.FileEntry;
import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.DatabaseSchemaVerifier;
import com.elnovio.pl.system.database.TableGroup;
import com.elnovio.pl.system.database.TableGroups;
import com.elnovio.pl.system.database.awr.DBAWRSupport;
import com.elnovio.pl.system.database.awr.OracleAWRSupport;
import com.elnovio.pl.system.database.checker.ConsistCheckRunParms;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.DBTypeListTable;
import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.database.datamodel.statistics.DBStatisticsPageWriter;
import com.elnovio.pl.system.database.datamodel.statistics.DatabaseStatistics;
import com.elnovio.pl.system.database.dbstatistics.UpdateStatsRunParms;
import com.elnovio.pl.system.database.support.MicrosoftCatalogSupport;
import com.elnovio.pl.system.database.support.QueryStoreRuntimeStatsIntervalInfo;
import com.elnovio.pl.system.database.upgrade.rolling.DatabaseDistributedConfigChecker;
import com.elnovio.pl.system.database.upgrade.rolling.DatabaseDistributedConfigCheckerCallback;
import com.elnovio.pl.system.database.upgrade.rolling.UpgradeStateMachine;
import com.elnovio.pl.system.database.workitemset.WorkItemSetUtil;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.AlreadyRunningException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.logging.LoggingConfigurator;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.RunlevelAdapter;
import com.elnovio.pl.system.server.config.manager.ConfigVerificationResults;
import com.elnovio.pl.system.server.config.manager.Configuration;
import com.elnovio.pl.system.server.config.manager.digester.DigestSource;
import com.elnovio.pl.system.server.config.manager.digester.TwoPhaseSubstitutionFileDigester;
import com.elnovio.pl.system.server.config.manager.verifier.config.VerifierListProvider;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;
import com.elnovio.pl.system.util.DateFormatUtil;

import entity.ConsistencyCheckWorkItem;
import entity.DBPerfReport;
import entity.DBStatisticsWorkItem;
import entity.DatabaseUpdateStats;
import entity.User;

import gw.api.database.AWRReportUserSettings;
import gw.api.database.DatabaseSnapshotInfo;
import gw.api.locale.DisplayKey;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.system.cluster.ClusterState;
import gw.api.system.cluster.ClusterStateProvider;
import gw.api.system.cluster.ComponentType;
import gw.api.system.server.Runlevel;
import gw.api.system.server.ShutdownOptions;
import gw.api.tools.DatabaseStatisticsHelper;
import gw.api.tools.FilenameDigestPair;
import gw.api.tools.MicrosoftDMVPageHelper;
import gw.api.tools.OracleAWRHelper;
import gw.api.tools.PerfDownloadDetail;
import gw.api.tools.PerfReportHelper;
import gw.api.tools.ProcessID;
import gw.api.webservice.exception.PermissionException;
import gw.api.webservice.exception.RequiredFieldException;
import gw.api.webservice.exception.SOAPException;
import gw.api.webservice.exception.SOAPServerException;
import gw.api.webservice.exception.ServerStateException;
import gw.i18n.DateTimeFormat;
import gw.logging.LogLevel;
import gw.pl.exception.GWLifecycleException;
import gw.pl.logging.LoggerCategory;
import gw.pl.util.FileUtil;
import gw.pl.util.GWRunnable;
import gw.util.CaseInsensitiveSet;
import gw.util.CiHashMap;
import gw.util.StreamUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.Writer;
import java.nio.file.Path;
import java.text.Format;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.annotation.Nullable;

import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;

import typekey.BatchProcessType;
import typekey.ConsistencyCheckType;
import typekey.WorkItemSetState;

/**
 * Implementation for ISystemTools
 */
public class SystemToolsImpl implements ISystemTools {

    /**
     * Marks a table argument as a table group name rather than a table name; "tg.claims" names the
     * group "claims", and the bare prefix "tg." is rejected.
     */
    public static final String TABLEGROUP_PREFIX = "tg.";
    /**
     * Cache of table groups by name, built on first use by getTableGroupMap and read-only after
     * that; tests may replace it through setTableGroupMapForTesting.
     */
    private Map<String, TableGroup> _tableGroupMap = null;
    /**
     * One checker is kept for the life of this object, so verifyConfig reads the report of the
     * check it has just run from the same instance.
     */
    DatabaseDistributedConfigChecker databaseDistributedConfigChecker= new DatabaseDistributedConfigChecker(false);

  @Override
  public ServerVersion getVersion() {
    return (InitTab.getInstance().getServerVersion());
  }

  public String getServerId() {
    return PLDependencies.getEnvironment().getServerId();
  }

  public String[] getServerRoles() {
    return PLDependencies.getEnvironment().getServerRoles().toArray(new String[0]);
  }

  /**
   * Checks every table with every check type: the two nulls passed below mean no table or type
   * restriction.
   */
  public DBConsistencyCheckResult[] checkDatabaseConsistency(final boolean returnAllResults)
          throws ServerStateException {
    // A one-slot holder lets the lambda, which cannot assign a local, hand its result back out of
    // executeInTx.
    final DBConsistencyCheckResult[][] results = new DBConsistencyCheckResult[1][1];

    executeInTx(() -> results[0] = DatabaseDependencies.getDatabase()
              .getDataModel()
              .checkDatabaseConsistency(
                      returnAllResults,
                      null,
                      null,
                      DisplayKey.get("Java.Web.ConsistencyCheck.RunFromSystemTools")));
    return results[0];
  }

  public DBConsistencyCheckResult[] checkPartialDatabaseConsistency(final boolean returnAllResults,
                                                                    String[] tablesToCheck,
                                                                    String[] consistencyCheckTypesToCheck) throws ServerStateException {
    final DBConsistencyCheckResult[][] results = new DBConsistencyCheckResult[1][1];
    // Check types are validated before any table work, so a bad type code fails the call even when
    // the table list is also bad.
    final Set<ConsistencyCheckType> ccTypes = validateAndConvertCheckTypes(consistencyCheckTypesToCheck);

    //Convert tablegroup argument into table arguments
    tablesToCheck = convertTableGroupsToTableNames(tablesToCheck);
    
    // A null table list stays null here and reaches the checker as "no table restriction".
    final AbstractDBTable[] abstractDBTables = validateAndConvertAbstractTableNames(tablesToCheck);
   
    executeInTx(() -> results[0] = DatabaseDependencies.getDatabase().getDataModel()
            .checkDatabaseConsistency(
                    returnAllResults,
                    abstractDBTables,
                    ccTypes,
                    DisplayKey.get("Java.Web.ConsistencyCheck.RunFromSystemTools")));

    return results[0];
  }

  @Override
  public ProcessID submitDBCCBatchJob(String[] tablesToCheck,
                                      String[] consistencyCheckTypesToCheck) throws ServerStateException {
    // Fail if server runlevel < Runlevel.DAEMONS.
    if (Runlevel.getCurrent().isEarlier(Runlevel.DAEMONS) && !InitTab.isRunningTests()) {
      throw new ServerStateException(
              "The Consistency Checker process is currently paused because the server is at a runlevel lower than \""
                      + Runlevel.DAEMONS.getLocalizedName() + "\"");
    }

    // Fail if job is already running
    if (WorkItemSetUtil.isWorkItemSetRunnning(BatchProcessType.TC_DBCONSISTENCYCHECK)) {
      throw new ServerStateException("The Consistency Checker process is already in progress");
    }

    // The converted set is discarded; the call is kept only so an unknown or duplicate check type
    // throws before a batch is submitted. The raw codes are passed on below.
    validateAndConvertCheckTypes(consistencyCheckTypesToCheck);

    //Convert tablegroup argument into table arguments, but do no further table validation here
    tablesToCheck = convertTableGroupsToTableNames(tablesToCheck);

    // Table names are not checked against the data model here, so an unknown table name is only
    // seen by the batch itself.
    final ConsistCheckRunParms consistCheckRunParms = populatedConsistCheckRunParms(tablesToCheck, consistencyCheckTypesToCheck);

    // Submit actual batch job.
    try {
      return PLDependencies.getBatchProcessManager()
              .startBatchProcess(BatchProcessType.TC_DBCONSISTENCYCHECK,
                      new Serializable[]{consistCheckRunParms});
    } catch (final AlreadyRunningException e) {
      throw new ServerStateException("The Consistency Checker batch job is already running");
    }
  }

  @Override
  public WorkItemSetState getDBCCState() throws ServerStateException {
    return WorkItemSetUtil.getWorkItemSetStatus(BatchProcessType.TC_DBCONSISTENCYCHECK, ConsistencyCheckWorkItem.TYPE.get());
  }

  @Override
  public void submitUpdateStats(final String description, boolean incremental) throws ServerStateException {
    // Fail if server runlevel < Runlevel.DAEMONS.
    if (Runlevel.getCurrent().isEarlier(Runlevel.DAEMONS) && !InitTab.isRunningTests()) {
      throw new ServerStateException(
              "The Database Statistics process is currently paused because the server is at a runlevel lower than \""
                      + Runlevel.DAEMONS.getLocalizedName() + "\"");
    }

    // Fail if job is already running
    if (WorkItemSetUtil.isWorkItemSetRunnning(BatchProcessType.TC_DBSTATS)) {
      throw new ServerStateException("The Database Statistics process is already in progress");
    }

    final UpdateStatsRunParms updateStatsRunParms = new UpdateStatsRunParms();
    // The description is left unset when none is given, so the run parameters keep whatever
    // default they have.
    if (description != null) {
      updateStatsRunParms.setDescription(description);
    }
    updateStatsRunParms.setIncremental(incremental);

    // Submit actual batch job.
    try {
      PLDependencies.getBatchProcessManager()
              .startBatchProcess(BatchProcessType.TC_DBSTATS,
                      new Serializable[]{updateStatsRunParms});
    } catch (final AlreadyRunningException e) {
      throw new ServerStateException("The Database Statistics batch job is already running");
    }
  }

  @Override
  public void cancelUpdateStats() throws ServerStateException {
    // Cancels the current statistics run and, if needed, forces it to stop; the item type, run
    // entity type and end-time property are passed so the helper can tell when the run has ended.
    WorkItemSetUtil.cancelRunAndForceCancelIfNecessary(BatchProcessType.TC_DBSTATS, DBStatisticsWorkItem.TYPE.get(), DatabaseUpdateStats.TYPE.get(), DatabaseUpdateStats.ENDTIME_PROP.get());
  }

  @Override
  public WorkItemSetState getUpdateStatsState() throws ServerStateException {
    return WorkItemSetUtil.getWorkItemSetStatus(BatchProcessType.TC_DBSTATS, DBStatisticsWorkItem.TYPE.get());
  }

  @Override
  public QueryStoreRuntimeStatsIntervalDTO[] getRecentQueryStoreRuntimeStatsIntervalInfo(int numIntervals)
          throws ServerStateException {
      DBType dbType = DBType.getCurrentType();
      if (!dbType.isSQLServer()) {
          throw new ServerStateException("Query Store is only available on SQL Server");
      }
      
      // Only negative counts are rejected; zero is passed on to the catalog support unchanged.
      if (numIntervals < 0) {
          throw new ServerStateException("Please specify a positive number for the count of intervals: " + numIntervals);
      }

      Database database = DatabaseDependencies.getDatabase();
      DBCatalogSupport catalogSupport = database.getDBCatalogSupport();
      // The cast relies on the SQL Server check above, because that is the only case that reaches
      // it.
      MicrosoftCatalogSupport mcatalogSupport = (MicrosoftCatalogSupport) catalogSupport;
      return mcatalogSupport.getQueryStoreRuntimeStatsIntervalInfos(numIntervals).stream()
          .map(QueryStoreRuntimeStatsIntervalInfo::toDTO)
          .toArray(QueryStoreRuntimeStatsIntervalDTO[]::new);
  }

  @Override
  public ProcessID submitSqlServerPerfReportBatchJob(boolean includeDatabaseStatistics) throws ServerStateException {
      DBType dbType = DBType.getCurrentType();
      if (!dbType.isSQLServer()) {
          throw new ServerStateException("The SQL Server Performance Report is not supported on this database.");
      }
      
      try {
          MicrosoftDMVPageHelper pageHelper = new MicrosoftDMVPageHelper();
          pageHelper.setIncludeDatabaseStatistics(includeDatabaseStatistics);
          pageHelper.setFetchQueryStoreRows(false);
          return pageHelper.submitBatch();
      }
      catch (AlreadyRunningException e) {
          throw new ServerStateException("SQL Server perf report batch job already running.");
      }
  }

    @Override
    public ProcessID submitSqlServerPerfReportBatchJob(boolean includeDatabaseStatistics, long beginIntervalID, long endIntervalID) throws ServerStateException {
        DBType dbType = DBType.getCurrentType();
        if (!dbType.isSQLServer()) {
            throw new ServerStateException("The SQL Server Performance Report is not supported on this database.");
        }

        try {
            MicrosoftDMVPageHelper pageHelper = new MicrosoftDMVPageHelper();
            pageHelper.setIncludeDatabaseStatistics(includeDatabaseStatistics);
            pageHelper.setFetchQueryStoreRows(true);
            pageHelper.setBeginIntervalID(beginIntervalID);
            pageHelper.setEndIntervalID(endIntervalID);
            return pageHelper.submitBatch();
        }
        catch (AlreadyRunningException e) {
            throw new ServerStateException("SQL Server perf report batch job already running.");
        }
    }

    @Override
    public DatabaseSnapshotInfo[] getRecentAWRSnapshotInfo(int numSnapshots) throws ServerStateException {
        if (numSnapshots <= 0) {
            throw new ServerStateException(DisplayKey.get("Rest.API.DatabaseTools.CountMustBePositive", numSnapshots));
        }
        DBAWRSupport awrSupport = DatabaseDependencies.getDatabase().getDBSupport().getAWRSupport();
        // Only the Oracle AWR support type can produce snapshots; any other database type is
        // reported as unsupported.
        if (awrSupport instanceof OracleAWRSupport) {
            DatabaseSnapshotInfo[] availableSnapshots = awrSupport.getAvailableSnapshots();
            int numToReturn = Math.min(availableSnapshots.length, numSnapshots);
            return Arrays.copyOf(availableSnapshots, numToReturn);
        }
        else {
            throw new ServerStateException("The AWR report is not supported on this database.");
        }
    }

    @Override
    public ProcessID submitAwrReportBatchJob(AWRReportUserSettings awrReportUserSettings) throws ServerStateException {
        DBAWRSupport awrSupport = DatabaseDependencies.getDatabase().getDBSupport().getAWRSupport();
        if (awrSupport instanceof OracleAWRSupport) {
            try {
                OracleAWRHelper oracleAWRHelper = new OracleAWRHelper(false);
                return oracleAWRHelper.submitBatch(awrReportUserSettings);
            }
            catch (AlreadyRunningException are) {
                throw new ServerStateException("The Oracle AWR Performance Report batch job already running.");
            }
            catch (Exception e) {
                throw new ServerStateException(e.getLocalizedMessage());
            }
        }
        else {
            throw new ServerStateException("The Oracle AWR Performance Report is not supported on this database.");
        }
    }

  @Override
  public String[] getPerfDownloadsInfo(int numDownloads) throws ServerStateException {
      if (numDownloads < 0) {
          throw new ServerStateException("Please specify a positive number for the count of reports: " + numDownloads);
      }
      
      PerfDownloadDetail[] details = PerfReportHelper.getPerfDownloads();
      // Return all of them if 0 was passed in
      numDownloads = (numDownloads == 0) ? details.length : Math.min(details.length, numDownloads);
      String[] returnArray = new String[ numDownloads ];
      // Start and end times use the short date and short time output format.
      Format dateFormatter = DateFormatUtil.getOutputDateFormat(DateTimeFormat.SHORT, DateTimeFormat.SHORT);
      for (int cnt = 0; cnt < numDownloads; cnt++) {
          // Format the data a bit
          Date endTime = details[cnt].getEndTime();
          returnArray[cnt] =
                  "ID: " + details[cnt].getPublicID() +
                          ", Status: " + PerfReportHelper.DBPerfReportStatus.getStatusByValue(details[cnt].getStatus()).getDescription() +
                          ", Start: " + dateFormatter.format(details[cnt].getStartTime()) +
                          ", End: " + (endTime == null ? "NULL" : dateFormatter.format(endTime)) +
                          ", Description: " + details[cnt].getDescription();
      }
      return returnArray;
  }
  
  @Override
  public byte[] getPerfReport(String reportPublicId) throws ServerStateException {
      final DBPerfReport report = (DBPerfReport) PLDependencies.getCoreFinder().baseFindByPublicId(DBPerfReport.TYPE.get(), reportPublicId);
      if (report == null) {
          throw new ServerStateException(DisplayKey.get("Rest.API.DatabaseTools.PerfReport.NotFound", reportPublicId));
      }
      
      // Status is stored as an integer and compared against the values of the report status
      // enumeration.
      if (report.getStatus().intValue() == PerfReportHelper.DBPerfReportStatus.SUCCESS.getValue()) {
          // Success! We now return the zip file as a byte array
          try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
              // Copies the whole stored download into memory before returning it.
              try (InputStream is = report.getPerfDownload().toInputStream()) {
                  StreamUtil.copy(is, baos);
                  return baos.toByteArray();
              }
          } catch (IOException e) {
              throw new ServerStateException(e.getMessage());
          }
      }
      else if (report.getStatus().intValue() == PerfReportHelper.DBPerfReportStatus.FAILED.getValue()) {
          // Failure! Send in a new zipfile containing the error message
          try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
                  ZipOutputStream zos = new ZipOutputStream(baos)) {
              // A failed report gets a zip with a single Errors.txt entry, so the caller always
              // receives a zip in either outcome.
              zos.putNextEntry(new ZipEntry("Errors.txt"));
              // The writer's block closes before the bytes are read, so the written text is
              // flushed into the zip first.
              try (Writer writer = StreamUtil.getOutputStreamWriter(zos)) {
                  writer.write(report.getErrorMessages());
              }
              return baos.toByteArray();
          } catch (IOException e) {
              throw new ServerStateException(e.getMessage());
          }
      }
      else if (report.getStatus().intValue() == PerfReportHelper.DBPerfReportStatus.RUNNING.getValue()) {
          // We are still running
          throw new ServerStateException(DisplayKey.get("Rest.API.DatabaseTools.PerfReport.StillRunning", reportPublicId));
      }
      else {
          throw new ServerStateException("Unknown status: " + report.getStatus());
      }
  }

  /**
   * Builds the batch parameters: a null array sets the matching "for all" flag, and a non-null
   * array is stored as the explicit selection instead.
   */
  private ConsistCheckRunParms populatedConsistCheckRunParms(String[] tablesToCheck, String[] consistencyCheckTypesToCheck) {
    final ConsistCheckRunParms consistCheckRunParms = new ConsistCheckRunParms();
    consistCheckRunParms.setRunDescription(DisplayKey.get("Java.Web.ConsistencyCheck.RunFromSystemToolsAsBatch"));
    consistCheckRunParms.setForAllTables(tablesToCheck == null);
    consistCheckRunParms.setForAllCheckTypes(consistencyCheckTypesToCheck == null);

    if (tablesToCheck != null) {
      consistCheckRunParms.setSelectedTableNames(tablesToCheck);
    }

    if (consistencyCheckTypesToCheck != null) {
      consistCheckRunParms.setSelectedCheckTypeCodes(consistencyCheckTypesToCheck);
    }

    return consistCheckRunParms;
  }

  @Override
  public UpdateTableStatisticsData[] getUpdateTableStatisticsData() {
      return DatabaseDependencies.getDatabase().getDBStatisticsSupport().getUpdateDatabaseStatisticsStatements();
  }

  @Override
  public UpdateTableStatisticsData[] getIncrementalUpdateTableStatisticsData() {
      return DatabaseDependencies.getDatabase().getDBStatisticsSupport().getIncrementalUpdateDatabaseStatisticsStatements();
  }

  @Override
  public byte[] reportDatabaseCatalogStatistics() throws ServerStateException {
      // Passes null for each table list, which the partial form also passes on unchanged when that
      // list is omitted.
      return reportPartialDatabaseCatalogStatistics(null, null, null);
  }

    @Override
    public byte[] reportPartialDatabaseCatalogStatistics(String[] selectedTables,
                                                         String[] selectedStagingTables,
                                                         String[] selectedTypelistTables) throws ServerStateException {
      CaseInsensitiveSet<String> selectedTablesSet = validateAndConvertTableNames(selectedTables);
      CaseInsensitiveSet<String> selectedStagingTablesSet = validateAndConvertStagingTableNames(selectedStagingTables);
      CaseInsensitiveSet<String> selectedTypeListTablesSet = validateAndConvertTypeListTableNames(selectedTypelistTables);

      return getDBCatalogStatisticsZipFileAsByteArray(selectedTablesSet, selectedStagingTablesSet, selectedTypeListTablesSet);
  }

    /**
     * Gathers catalog statistics for the selected tables, writes them to a zip file through the
     * page writer and returns its bytes. When the statistics have no start time it returns an
     * empty array and writes no file.
     */
    private byte[] getDBCatalogStatisticsZipFileAsByteArray(CaseInsensitiveSet<String> selectedTablesSet,
                                                            CaseInsensitiveSet<String> selectedStagingTablesSet,
                                                            CaseInsensitiveSet<String> selectedTypeListTablesSet) throws ServerStateException {
      byte[] bytes = new byte[0];
      DBCatalogSupport catalogSupport = DatabaseDependencies.getDatabase().getDBCatalogSupport();
      DatabaseStatistics databaseStatistics = catalogSupport.getDatabaseStatistics(
              selectedTablesSet,
              selectedStagingTablesSet,
              selectedTypeListTablesSet,
              false,
              null);


      // A null start time is the signal that no statistics were gathered, and that case leads to
      // the empty byte array.
      if (databaseStatistics.getStartTime() != null) {
          DBStatisticsPageWriter dbStatisticsPageWriter = new DBStatisticsPageWriter(databaseStatistics, new DatabaseStatisticsHelper());

          try {
              File zipFile = dbStatisticsPageWriter.downloadDBCatalogStatistics();
              try (InputStream in = new BufferedInputStream(new FileInputStream(zipFile))) {
                  bytes = IOUtils.toByteArray(in);
              }
          } catch (IOException e) {
              throw new ServerStateException(DisplayKey.get("Java.Web.ConsistencyCheck.IOExceptionCreatingZipFileOfDatabasestatistics", e.getLocalizedMessage()));
          } finally {
              // whether or not we throw an Exception, get rid of the intermediate files
              dbStatisticsPageWriter.deleteFiles();
          }
      }

      return bytes;
  }

  /**
   * Resolves each name, lower-cased, to its data model table and returns the canonical names. It
   * rejects unknown names, typelist tables and duplicates; null input returns null.
   */
  private CaseInsensitiveSet<String> validateAndConvertTableNames(String[] selectedTables) throws ServerStateException {
      //Build up a map of table names to Abstract DB Table object. Check each argument against it.
      Map<String, AbstractDBTable> abstractTablesMap = DatabaseDependencies.getDatabase().getDataModel().getAbstractDBTablesByName();
      CaseInsensitiveSet<String> selectedTablesSet = null;
      if (selectedTables != null) {
          selectedTablesSet = new CaseInsensitiveSet<String>();
          for (String tableName : selectedTables) {
              AbstractDBTable abstractDBTable = abstractTablesMap.get(tableName.toLowerCase());
              if(abstractDBTable == null) {
                  throw new ServerStateException(DisplayKey.get("Java.Web.ConsistencyCheck.TableShouldExistInDataModel", tableName));
              }
              if(abstractDBTable instanceof DBTypeListTable) {
                  throw new ServerStateException(DisplayKey.get("Java.Web.ConsistencyCheck.TableExistsButShouldNotBeaTypelistTable", tableName));
              }
              // The set holds canonical names case-insensitively, so "Foo" and "FOO" resolve to
              // the same table, the second add returns false and the call throws.
              boolean success = selectedTablesSet.add(abstractDBTable.getName());
              if(!success) {
                  throw new ServerStateException(DisplayKey.get("Java.Web.ConsistencyCheck.SameTableSpecifiedTwice", tableName));
              }
          }
      }
      return selectedTablesSet;
  }

  /**
   * Same rules as validateAndConvertTableNames but for staging tables. The lookup map is wrapped
   * for case-insensitive access instead of lower-casing the argument.
   */
  private CaseInsensitiveSet<String> validateAndConvertStagingTableNames(String[] selectedStagingTables) throws ServerStateException {
      //Build up a map of staging table names to DB Staging Table object. Check each argument from Staging Table name.
      Map<String, DBStagingTable> stagingTableMap = DatabaseDependencies.getDatabase().getDataModel().getDBStagingTablesByName();
      CiHashMap<String, DBStagingTable> caseInsensitiveStagingTableMap = new CiHashMap<String, DBStagingTable>(stagingTableMap);
      CaseInsensitiveSet<String> selectedStagingTablesSet = null;
      if (selectedStagingTables != null) {
          selectedStagingTablesSet = new CaseInsensitiveSet<String>();
          for (String stagingTableName : selectedStagingTables) {
              DBStagingTable dbStagingTable = caseInsensitiveStagingTableMap.get(stagingTableName);
              if(dbStagingTable == null) {
                  throw new ServerStateException(DisplayKey.get("Java.Web.ConsistencyCheck.StagingTableShouldExistInDataModel", stagingTableName));
              }
              boolean success = selectedStagingTablesSet.add(dbStagingTable.getName());
              if(!success) {
                  throw new ServerStateException(DisplayKey.get("Java.Web.ConsistencyCheck.SameStagingTableSpecifiedTwice", dbStagingTable));
              }
          }
      }
      return selectedStagingTablesSet;
  }

  /**
   * Mirrors validateAndConvertTableNames but rejects a name that resolves to a plain DBTable, so
   * only non-DBTable entries of the data model pass.
   */
  private CaseInsensitiveSet<String> validateAndConvertTypeListTableNames(String[] selectedTypelistTables) throws ServerStateException {
      //Build up a map of table names to Abstract DB Table object. Check each typelist table argument against it.
      Map<String, AbstractDBTable> abstractTablesMap = DatabaseDependencies.getDatabase().getDataModel().getAbstractDBTablesByName();
      CaseInsensitiveSet<String> selectedTypeListTablesSet = null;
      if (selectedTypelistTables != null) {
          selectedTypeListTablesSet = new CaseInsensitiveSet<String>();
          for (String typeListTable : selectedTypelistTables) {
              AbstractDBTable abstractDBTable = abstractTablesMap.get(typeListTable.toLowerCase());
              if(abstractDBTable == null) {
                  throw new ServerStateException(DisplayKey.get("Java.Web.ConsistencyCheck.TypelistTableShouldExistInDataModel", typeListTable));
              }
              if(abstractDBTable instanceof DBTable) {
                  throw new ServerStateException(DisplayKey.get("Java.Web.ConsistencyCheck.TableExistsButShouldBeATypelistTable", typeListTable));
              }
              boolean success = selectedTypeListTablesSet.add(abstractDBTable.getName());
              if(!success) {
                  throw new ServerStateException(DisplayKey.get("Java.Web.ConsistencyCheck.SameTypelistTableSpecifiedTwice", typeListTable));
              }
          }
      }
      return selectedTypeListTablesSet;
  }

  /**
   * Turns names into table objects in argument order for the consistency checker. The lookup uses
   * each name exactly as given, without lower-casing, and null input returns null.
   */
  private AbstractDBTable[] validateAndConvertAbstractTableNames(String[] tablesToCheck) throws ServerStateException {
    AbstractDBTable[] dbTablesToCheck = null;
    final Map<String, AbstractDBTable> dbAbstractTableByNameMap = DatabaseDependencies.getDatabase().getDataModel().getAbstractDBTablesByName();

    if (tablesToCheck != null) {
      dbTablesToCheck = new AbstractDBTable[tablesToCheck.length];
      int index = 0;
      for (String tableName : tablesToCheck) {
        AbstractDBTable abstractDbTable = dbAbstractTableByNameMap.get(tableName);
        if (abstractDbTable == null) {
          throw new ServerStateException(DisplayKey.get("Java.Web.ConsistencyCheck.InvalidTableNamePassed", tableName));
        }
        dbTablesToCheck[index++] = abstractDbTable;
      }
    }

    return dbTablesToCheck;
  }

  /**
   * Expands "tg."-prefixed group names into their member tables and merges everything into one
   * case-insensitive set, so a table named both directly and through a group appears once. Null
   * input returns null.
   */
  String[] convertTableGroupsToTableNames(String[] tablesArg) throws ServerStateException {
    Set<String> tables = new CaseInsensitiveSet<String>();

    if (tablesArg == null) {
      return null;
    }

    for (String tableArg : tablesArg) {
      if (tableArg.startsWith(TABLEGROUP_PREFIX)) {

        // The bare prefix "tg." is rejected before the lookup, so an empty group name never
        // reaches the map.
        if (tableArg.length() == TABLEGROUP_PREFIX.length()) {
          throw new ServerStateException(DisplayKey.get("Java.Web.ConsistencyCheck.InvalidTableGroupNamePassedEmpty"));
        }

        final String tableGroupName = tableArg.substring(TABLEGROUP_PREFIX.length());
        final TableGroup tableGroup = getTableGroupMap().get(tableGroupName);

        if (tableGroup == null) {
          throw new ServerStateException(DisplayKey.get("Java.Web.ConsistencyCheck.InvalidTableGroupNamePassed", tableGroupName));
        }

        tables.addAll(tableGroup.getTableNames());
      } else {
        tables.add(tableArg);
      }
    }

    // The order of the result follows the set's iteration, not the order of the arguments.
    return tables.toArray(new String[tables.size()]);
  }

  /**
   * Builds the group map from the TableGroups registry on the first call and wraps it as
   * unmodifiable; later calls return the same map.
   */
  private Map<String, TableGroup> getTableGroupMap() {
    if (_tableGroupMap == null) {
      _tableGroupMap = new HashMap<String, TableGroup>();

      for (TableGroup tableGroup : TableGroups.getInstance().getTableGroups()) {
        _tableGroupMap.put(tableGroup.getName(), tableGroup);
      }

      _tableGroupMap = Collections.unmodifiableMap(_tableGroupMap);
    }

    return _tableGroupMap;
  }

  void setTableGroupMapForTesting(final Map<String, TableGroup> tableGroupMap) {
    _tableGroupMap = tableGroupMap;
  }

  /**
   * Resolves each code to a ConsistencyCheckType; null input returns null, meaning all types. An
   * unknown code or a code given twice throws ServerStateException.
   */
  private Set<ConsistencyCheckType> validateAndConvertCheckTypes(String[] consistencyCheckTypesToCheck) throws ServerStateException {
    Set<ConsistencyCheckType> ccTypes = null;
    if (consistencyCheckTypesToCheck != null) {
      ccTypes = new HashSet<ConsistencyCheckType>();
      for (String ccTypeString : consistencyCheckTypesToCheck) {
        ConsistencyCheckType type = ConsistencyCheckType.getTypeKey(ccTypeString);
        if (type == null){
          throw new ServerStateException(DisplayKey.get("Java.Web.ConsistencyCheck.InvalidConsistencyCheckTypePassed", ccTypeString));
        }
        if (!ccTypes.add(type)){
          throw new ServerStateException(DisplayKey.get("Java.Web.ConsistencyCheck.DuplicateConsistencyCheckTypePassed", ccTypeString));
        }
      }
    }
    return ccTypes;
  }

  @Override
  public String[] verifyDatabaseSchema() throws SOAPServerException, PermissionException {
    Database database = DatabaseDependencies.getDatabase();
    DatabaseSchema ds = database.getDBSchemaHolder().buildDatabaseSchema();
    DatabaseSchemaVerifier verifier = new DatabaseSchemaVerifier();
    List<String> stringList = verifier.verifyDatabaseSchema(ds);

    return stringList.toArray(new String[stringList.size()]);
  }

  @Override
  public void setRunlevel(final SystemRunlevel runLevel) throws ServerStateException {
   // Runs the change inside a transaction so failures come back through executeInTx as
   // ServerStateException.
   executeInTx(() -> setRunlevelInTx(runLevel));
  }

  @Override
  public SystemRunlevel getRunlevel() {
    // Reads the current runlevel without taking the init-table lock.
    return convertRunLevel(InitTab.getInstance().getRunLevelNoLock());
  }

  @Override
  public SystemRunlevel getHighestRunlevel() throws SOAPException {
    // Reports the highest runlevel across the cluster, read from the second element of the pair
    // held by the cluster runlevel record.
    return convertRunLevel(ServerDependencies.getClusteredInitTabComponent().getClusterRunlevels().getHighestRunlevel().getSecond());
  }

  /**
   * Maps an internal runlevel to the service enum through its external code; any code other than
   * MAINTENANCE, DAEMONS or MULTIUSER becomes STARTING.
   */
  private SystemRunlevel convertRunLevel(final Runlevel toConvert) {
    int rl = RunlevelAdapter.itoe(toConvert);
    SystemRunlevel retVal = SystemRunlevel.STARTING;
    if (rl == SystemRunlevel.MAINTENANCE.getCode()) {
      retVal = SystemRunlevel.MAINTENANCE;
    } else if (rl == SystemRunlevel.DAEMONS.getCode()) {
      retVal = SystemRunlevel.DAEMONS;
    } else if (rl == SystemRunlevel.MULTIUSER.getCode()) {
      retVal = SystemRunlevel.MULTIUSER;
    }
    return retVal;
  }

  @Override
  public SessionData[] getActiveSessionData() throws SOAPServerException, PermissionException {
    final ServiceToken[] activeServiceTokens = PLDependencies.getServiceTokenManager().getActiveServiceTokens();

    final SessionData[] sessionDatas = new SessionData[activeServiceTokens.length];

    for (int i = 0; i < activeServiceTokens.length; i++) {
      final ServiceToken activeServiceToken = activeServiceTokens[i];
      String userName = null;
      String userId = null;

      if (activeServiceToken.getUserID() != null) {
        userId = String.valueOf(activeServiceToken.getUserID().getValue());
        final User user = (User) PLDependencies.getCommonDependencies().getEntitySource().loadBean(activeServiceToken.getUserID());
        if (user != null) {
          userName = user.getCredential().getUserName();
        }
      }

      sessionDatas[i] = new SessionData(userId, userName, activeServiceToken.getSessionID());
    }

    return sessionDatas;
  }

  @Override
  public void updateLoggingLevel(String logger, String strLevel) throws SOAPServerException, PermissionException, RequiredFieldException {
    if (logger == null) {
      throw new RequiredFieldException("The required field 'logger' was NULL");
    }

    final LogLevel level;

    try {
      level = LogLevel.byNameIgnoreCase(strLevel);
    } catch (final IllegalArgumentException e) {

      final String allLevels = Joiner.on(", ").join(Iterables.transform(
              Arrays.asList(LogLevel.values()),
              new Function<LogLevel, String>() {
                @Override
                public @Nullable
                String apply(@Nullable final LogLevel level) {
                  return level.getName();
                }
              }));

      throw new SOAPServerException(strLevel + " is not a valid logging level: " + allLevels);
    }

    LoggingSystemProvider.get().setLevel(LoggerFactory.getLogger(logger),level);
  }

  @Override
  public void reloadLoggingConfig() throws SOAPServerException, PermissionException {
    // Reloads the logging configuration through the configurator's no-environment path.
    LoggingConfigurator.get().configureNoEnv();
  }


  @Override
  public String[] getLoggingCategories() {
    Logger[] loggerCats = LoggerCategory.getCategories();
    String[] retVal = new String[loggerCats.length];
    for(int cntr=0; cntr<loggerCats.length; cntr++) {
      retVal[cntr] = loggerCats[cntr].getName();
    }
    return retVal;
  }

  /**
   * @param appVerifiersConfigFP  application verifier configuration file path
   * @param plVerifiersConfigFP   platform verifier configuration file path
   * @param filenameDigestPairs   configuration file (and their digests) that were previously digested
   *                              by the caller
   * @return human-readable string
   */
  @Override
  public String verifyConfig(String appVerifiersConfigFP, String plVerifiersConfigFP,
                             FilenameDigestPair[] filenameDigestPairs){
    // A LinkedHashMap keeps the caller's file order; if a path repeats, the later digest replaces
    // the earlier one but the first position is kept.
    LinkedHashMap<Path,byte[]> fileDigestByNameMap = new LinkedHashMap<>();
    for(FilenameDigestPair filenameDigestPair:filenameDigestPairs){
      fileDigestByNameMap.put(FileUtil.createPath(filenameDigestPair.getFilename()) ,
              filenameDigestPair.getDigestBytes());
    }

    try{
      databaseDistributedConfigChecker.checkConfiguration(Configuration.newBuilder()
                      .setAppVerifiersConfigFP(appVerifiersConfigFP)
                      .setPlVerifiersConfgFP(plVerifiersConfigFP)
                      .setFileDigests(fileDigestByNameMap)
                      .build(),
              new DatabaseDistributedConfigCheckerCallback(){
                @Override
                public void setVerificationResultAgainstSource(ConfigVerificationResults.VerificationResult result, String sourceConfigurationFingerprint){
                  // do nothing
                }

                @Override
                public void doBigBangUpgrade(boolean allowSourceConfigFPMismatch){

                }

                @Override
                public void doRollingUpgrade(ConfigVerificationResults resultsAgainstSource){

                }
              }
      );
    }catch(GWLifecycleException e){
      PLLoggerCategory.CONFIG.error("Configuration check failed", e);
    }finally {
      // Runs whether or not the check succeeds, clearing the deletable directory after each
      // verification.
      FileUtil.clearDeletableDirectory(0L);
    }

    return databaseDistributedConfigChecker.getReport();
  }

  @Override
  public String verifyConfigUsingRemoteExtCfg(String appVerifiersConfigFP, String plVerifiersConfigFP,
                                              FilenameDigestPair[] partiallyDigestedFiles) {
    TwoPhaseSubstitutionFileDigester fileDigester = new TwoPhaseSubstitutionFileDigester(
            VerifierListProvider.newBuilder().create());

    FilenameDigestPair[] filenameDigestPairs = Arrays.stream(partiallyDigestedFiles)
            .map(pair -> new FilenameDigestPair(pair.getFilename(),
                    fileDigester.calculateSubstitutedFileDigest(
                            DigestSource.createProvidedFileSource(pair.getFilename(), pair.getDigestBytes())))
            ).toArray(FilenameDigestPair[]::new);

    return verifyConfig(appVerifiersConfigFP, plVerifiersConfigFP, filenameDigestPairs);
  }

  @Override
  public void startFullUpgrade(){
    // Starts a full upgrade through the upgrade state machine using the current metadata
    // properties.
    UpgradeStateMachine.startFullUpgrade(false, MetadataDependencies.getMetadataProperties());
  }

  @Override
  public ClusterState getClusterState(){
    return ClusterStateProvider.instance().getClusterState();
  }

  @Override
  public void nodeFailed(String serverId, boolean forceCleanup){
    ClusterStateProvider.instance().nodeFailed(serverId, forceCleanup);
  }

  @Override
  public boolean scheduleShutdown(String serverId, ShutdownOptions options) throws SOAPException {
    try {
      return PLDependencies.getPlannedShutdownManager().scheduleShutdown(serverId, options);
    }
    catch (Exception e) {
      PLLoggerCategory.SERVER.error("Schedule shutdown failed", e);
      throw new SOAPException(e);
    }
  }

  @Override
  public boolean cancelShutdown(String serverId) throws SOAPException {
    try {
      return PLDependencies.getPlannedShutdownManager().cancelShutdown(serverId);
    }
    catch (Exception e) {
      PLLoggerCategory.SERVER.error("Cancel shutdown failed", e);
      throw new SOAPException(e);
    }
  }

  @Override
  public void completeFailedFailover(ComponentType componentType, String componentId){
    ClusterStateProvider.instance().completeFailedFailover(componentType, componentId);
  }

  @Override
  public void requestComponentTransfer(ComponentType componentType, String componentId, String targetOwner){
    ClusterStateProvider.instance().requestComponentTransfer(componentType, componentId, targetOwner);
  }

  /**
   * Blocks the caller until the runlevel thread finishes, then turns a recorded failure into
   * ServerStateException. The session is prepared for an external call both before and after the
   * change.
   */
  private void setRunlevelInTx(final SystemRunlevel runLevel) throws  ServerStateException {
    ServerDependencies.getTransactionManager().getSession().prepareForExternalCall();

    final RunLevelThread t = new RunLevelThread(runLevel.getCode());
    try {
      t.start();
      t.join();
    } catch (final InterruptedException e) {
      t._failed = true;
      t._failureReason = e.getMessage();
    }

    if (t.isFailed()) {
      throw new ServerStateException(t.getFailureReason());
    }

    ServerDependencies.getTransactionManager().getSession().prepareForExternalCall();
  }

  /**
   * Thread class responsible for setting the run level of this machine to the specified level.
   */
  private static class RunLevelThread extends Thread {
    /**
     * Failure flag and reason are written by the worker and read by the caller only after join
     * returns.
     */
    private boolean _failed = false;
    private final int _runLevel;
    private String _failureReason = "";

    RunLevelThread(int runLevel) {
      _runLevel = runLevel;
    }

    @Override
    public void run() {
      ProfilerFrame frame = Profiler.push(ProfilerTag.RUN_LEVEL_THREAD);
      try
      {
        final Runlevel desired;
        try {
          desired = RunlevelAdapter.etoi(_runLevel);
        } catch ( final IllegalArgumentException iae ) {
          _failed = true;
          _failureReason =  "Requested runlevel " + _runLevel + " is not settable";
          return;
        }

        // Asking for the current level counts as a failure, so the caller sees "already at
        // runlevel" as an error.
        if (InitTab.getInstance().getRunLevel().equals(desired)) {
          _failed = true;
          _failureReason = "Server already at runlevel " + _runLevel;
        } else {
          try {
            InitTab.getInstance().setRunLevel(desired);
            // After a successful change the system property "server.runlevel" holds the new
            // level's ordinal.
            System.setProperty("server.runlevel", Integer.toString(desired.ordinal()));
          } catch (GWLifecycleException le) {
            _failed = true;
            _failureReason = le.toString();
          }
        }
      }
      finally
      {
        Profiler.pop(frame);
      }
    }

    public boolean isFailed() {
      return _failed;
    }

    public String getFailureReason() {
      return _failureReason;
    }
  }

  /**
   * Runs the operation in an active user transaction and unwraps TransactionException: a
   * ServerStateException cause is rethrown as is, any other cause becomes a ServerStateException
   * with the cause's message, and a missing cause uses the exception's own message.
   */
  private static void executeInTx(final GWRunnable operation) throws ServerStateException {
    try {
      ServerDependencies.getTransactionManager()
              .execute(new ActiveUserTransaction() {
                @Override
                public void run() throws Exception {
                  operation.run();
                }
              });
    } catch (TransactionException e) {
      if (e.getCause() instanceof ServerStateException) {
        throw ((ServerStateException) e.getCause());
      } else if (e.getCause() != null) {
        throw new ServerStateException(e.getCause().getMessage());
      } else {
        throw new ServerStateException(e.getMessage());
      }
    }
  }

  /**
   * Builds one combined checksum per entity and typelist name from base and extension files. Base
   * checksums are added before extension checksums, so each combined value depends on that order.
   */
  public static Map<String, String> getMetadataHashes() {
    Map<String, String> result = new HashMap<>();
    addChecksums(result, "entity.", MetadataLoader.getInstance().getEntityChecksums());
    addChecksums(result, "entity.", MetadataLoader.getInstance().getEntityExtensionChecksums());
    addChecksums(result, "typelist.", MetadataLoader.getInstance().getTypelistChecksums());
    addChecksums(result, "typelist.", MetadataLoader.getInstance().getTypelistExtensionChecksums());
    return result;
  }

  @Override
  public boolean getIntentionalLoggingConfiguration() {
    // The four intentional-logging methods below read or change the shared configuration from
    // PLDependencies; changes apply to later logging, not only to this call.
    return PLDependencies.getIntentionalLoggingConfiguration().isEnabled();
  }

  @Override
  public void updateIntentionalLoggingConfiguration(boolean enabled) {
    PLDependencies.getIntentionalLoggingConfiguration().setEnabled(enabled);
  }

  @Override
  public Map<Marker, Boolean> getIntentionalLoggingElementsConfiguration() {
    return PLDependencies.getIntentionalLoggingConfiguration().getMarkersConfiguration();
  }

  @Override
  public void updateIntentionalLoggingElementsConfiguration(Map<Marker, Boolean> changes) {
    PLDependencies.getIntentionalLoggingConfiguration().setEnabledForMarkers(changes);
  }

  /**
   * Files that share a prefix and a name before the first dot share one key. Each file's checksum
   * is appended to the running value and hashed again: "Account.a" then "Account.b" give
   * createChecksum(createChecksum(c1) + c2) under "entity.Account".
   */
  private static void addChecksums(Map<String, String> result, String prefix, TreeMap<FileEntry, String> checksums) {
    for(Map.Entry<FileEntry, String> entry: checksums.entrySet()) {
      String key = prefix + metadataObjectName(entry.getKey().getFileName());
      result.put(key, MetadataChecksumBuilder.createChecksum(result.getOrDefault(key, "") + entry.getValue()));
    }
  }

  /**
   * Returns the text before the first dot: "Account.a.b" gives "Account", and a name with no dot
   * is returned unchanged.
   */
  private static @NotNull String metadataObjectName(@NotNull String fileName) {
    int dotIndex = fileName.indexOf('.');
    return dotIndex == -1 ? fileName : fileName.substring(0, dotIndex);
  }
}
