/*
 * Runs maintenance work on the staging tables by starting a TC_STAGINGTABLEIMPORT batch process
 * through the batch process manager. Each asynchronous method builds one params object that names
 * the task and returns the new ProcessID. Each deprecated synchronous method calls its
 * asynchronous twin, blocks in waitForCompletion, then reads the final status and turns a failure
 * into a SOAPServerException. The Zone and non-Zone load calls share a private pair of methods
 * keyed by LoadCommandType. The two load-history methods read LoadCommand rows and report bytes
 * directly, with no batch process. The class holds no instance state, only the two timing
 * constants.
 */
package gw.api.webservice.tableImport;

import com.google.common.base.Preconditions;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.staging.impl.DBStatsUpdatedTableImportBatchProcessParams;
import com.elnovio.pl.system.staging.impl.ErrorClearedTableImportBatchProcessParams;
import com.elnovio.pl.system.staging.impl.ExcludedDeletedTableImportBatchProcessParams;
import com.elnovio.pl.system.staging.impl.ExclusionClearedTableImportBatchProcessParams;
import com.elnovio.pl.system.staging.impl.ExclusionPopTableImportBatchProcessParams;
import com.elnovio.pl.system.staging.impl.IntegrityCheckedTableImportBatchProcessParams;
import com.elnovio.pl.system.staging.impl.LoadedTableImportBatchProcessParams;
import com.elnovio.pl.system.staging.impl.StagingClearedTableImportBatchProcessParams;
import com.elnovio.pl.system.staging.impl.TablesEncryptedTableImportBatchProcessParams;
import com.elnovio.pl.system.util.DateFormatUtil;

import entity.LoadCommand;

import gw.api.database.IQueryBeanResult;
import gw.api.locale.DisplayKey;
import gw.api.system.server.Runlevel;
import gw.api.tools.LoadHistoryHelper;
import gw.api.tools.ProcessID;
import gw.api.webservice.exception.PermissionException;
import gw.api.webservice.exception.SOAPServerException;
import gw.api.webservice.exception.ServerStateException;
import gw.api.webservice.maintenanceTools.ProcessStatus;
import gw.i18n.DateTimeFormat;
import org.apache.commons.collections.IteratorUtils;
import gw.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.Format;
import java.util.Date;

import typekey.BatchProcessType;
import typekey.LoadCommandType;

/**
 * Maintenance-type operations on the staging database tables, each run as a
 * staging table import batch process.
 * <p>
 * The non-batch versions of the methods, which are deprecated, start the batch process,
 * wait for it to finish and throw a SOAPServerException with the failure reason if it did
 * not succeed.
 */
public class TableImportImpl implements ITableImportAPI {
  // Timeout when checking for batch process completion
  private static final long MAX_WAIT = 10 * 60 * 1000; // 10 min
  /**
   * Sleep between status polls, in milliseconds. With MAX_WAIT at 600000 ms, a wait makes roughly
   * 600 polls before it gives up, since each loop pass takes at least one interval.
   */
  private static final long CHECK_STATUS_INTERVAL = 1000; // 1 sec

  /**
   * @deprecated Use clearErrorTableAsBatchProcess
   */
  @Override
  @Deprecated
  public void clearErrorTable() throws SOAPServerException {
    // Starting can fail with SOAPServerException before any waiting; the same exception type then
    // covers start failure, timeout and process failure.
    final ProcessID pid = clearErrorTableAsBatchProcess();
    waitForCompletion(pid);
    // Status is read again after the wait because waitForCompletion only guarantees a completion
    // date, not success; getSuccess decides whether the caller sees an exception.
    final ProcessStatus status = PLDependencies.getBatchProcessManager().batchProcessStatus(pid);

    if (!status.getSuccess()) {
      // Only the failure reason text reaches the SOAP caller; the process itself keeps running or
      // stays recorded under its pid.
      throw new SOAPServerException(status.getFailureReason());
    }
  }

  @Override
  public ProcessID clearErrorTableAsBatchProcess() throws SOAPServerException {
    try {
      // Every asynchronous method starts the same batch process type; only this params object
      // differs, and it selects which staging operation that process performs.
      Serializable params[] = {new ErrorClearedTableImportBatchProcessParams()};
      return PLDependencies.getBatchProcessManager().startBatchProcess(BatchProcessType.TC_STAGINGTABLEIMPORT, params);
    } catch (Exception ex) {
      // The catch covers runtime exceptions too, but only the message survives: the cause and
      // stack trace are dropped, and the message may be null.
      throw new SOAPServerException(ex.getMessage());
    }
  }

  /**
   * @deprecated Use clearExclusionTableAsBatchProcess
   */
  @Override
  @Deprecated
  public void clearExclusionTable() throws SOAPServerException, PermissionException {
    final ProcessID pid = clearExclusionTableAsBatchProcess();
    waitForCompletion(pid);
    final ProcessStatus status = PLDependencies.getBatchProcessManager().batchProcessStatus(pid);

    if (!status.getSuccess()) {
      throw new SOAPServerException(status.getFailureReason());
    }
  }

  @Override
  public ProcessID clearExclusionTableAsBatchProcess() throws SOAPServerException, PermissionException {
    try {
      // Same start-and-wrap pattern as clearErrorTableAsBatchProcess, with exclusion-clearing
      // params.
      Serializable params[] = {new ExclusionClearedTableImportBatchProcessParams()};
      return PLDependencies.getBatchProcessManager().startBatchProcess(BatchProcessType.TC_STAGINGTABLEIMPORT, params);
    } catch (Exception ex) {
      throw new SOAPServerException(ex.getMessage());
    }
  }

  /**
   * @deprecated Use clearStagingTablesAsBatchProcess
   */
  @Override
  @Deprecated
  public void clearStagingTables() throws SOAPServerException {
    final ProcessID pid = clearStagingTablesAsBatchProcess();
    waitForCompletion(pid);
    final ProcessStatus status = PLDependencies.getBatchProcessManager().batchProcessStatus(pid);

    if (!status.getSuccess()) {
      throw new SOAPServerException(status.getFailureReason());
    }
  }

  @Override
  public ProcessID clearStagingTablesAsBatchProcess() throws SOAPServerException {
    try {
      // Same pattern, with params that ask the process to clear the staging tables.
      Serializable params[] = {new StagingClearedTableImportBatchProcessParams()};
      return PLDependencies.getBatchProcessManager().startBatchProcess(BatchProcessType.TC_STAGINGTABLEIMPORT, params);
    } catch (Exception ex) {
      throw new SOAPServerException(ex.getMessage());
    }
  }

  /**
   * @deprecated Use deleteExcludedRowsFromStagingTablesAsBatchProcess
   */
  @Override
  @Deprecated
  public void deleteExcludedRowsFromStagingTables() throws SOAPServerException {
    final ProcessID pid = deleteExcludedRowsFromStagingTablesAsBatchProcess();
    waitForCompletion(pid);
    final ProcessStatus status = PLDependencies.getBatchProcessManager().batchProcessStatus(pid);

    if (!status.getSuccess()) {
      throw new SOAPServerException(status.getFailureReason());
    }
  }

  @Override
  public ProcessID deleteExcludedRowsFromStagingTablesAsBatchProcess() throws SOAPServerException {
    try {
      // Same pattern, with params for deleting excluded rows from the staging tables.
      Serializable params[] = {new ExcludedDeletedTableImportBatchProcessParams()};
      return PLDependencies.getBatchProcessManager().startBatchProcess(BatchProcessType.TC_STAGINGTABLEIMPORT, params);
    } catch (Exception ex) {
      throw new SOAPServerException(ex.getMessage());
    }
  }

  /**
   * @deprecated Use populateExclusionTableAsBatchProcess
   */
  @Override
  @Deprecated
  public void populateExclusionTable() throws SOAPServerException {
    final ProcessID pid = populateExclusionTableAsBatchProcess();
    waitForCompletion(pid);
    final ProcessStatus status = PLDependencies.getBatchProcessManager().batchProcessStatus(pid);

    if (!status.getSuccess()) {
      throw new SOAPServerException(status.getFailureReason());
    }
  }

  @Override
  public ProcessID populateExclusionTableAsBatchProcess() throws SOAPServerException {
    try {
      // Same pattern, with params for populating the exclusion tables.
      Serializable params[] = {new ExclusionPopTableImportBatchProcessParams()};
      return PLDependencies.getBatchProcessManager().startBatchProcess(BatchProcessType.TC_STAGINGTABLEIMPORT, params);
    } catch (Exception ex) {
      throw new SOAPServerException(ex.getMessage());
    }
  }

  /**
   * @deprecated Use updateStatisticsOnStagingTablesAsBatchProcess
   */
  @Override
  @Deprecated
  public void updateStatisticsOnStagingTables() throws SOAPServerException {
    final ProcessID pid = updateStatisticsOnStagingTablesAsBatchProcess();
    waitForCompletion(pid);
    final ProcessStatus status = PLDependencies.getBatchProcessManager().batchProcessStatus(pid);

    if (!status.getSuccess()) {
      throw new SOAPServerException(status.getFailureReason());
    }
  }

  @Override
  public ProcessID updateStatisticsOnStagingTablesAsBatchProcess() throws SOAPServerException {
    try {
      // Same pattern, with params for updating database statistics on the staging tables.
      Serializable params[] = {new DBStatsUpdatedTableImportBatchProcessParams()};
      return PLDependencies.getBatchProcessManager().startBatchProcess(BatchProcessType.TC_STAGINGTABLEIMPORT, params);
    } catch (Exception ex) {
      throw new SOAPServerException(ex.getMessage());
    }
  }

  /**
   * @deprecated Use encryptDataOnStagingTablesAsBatchProcess
   */
  @Override
  @Deprecated
  public int encryptDataOnStagingTables() throws SOAPServerException {
    final ProcessID pid = encryptDataOnStagingTablesAsBatchProcess();
    waitForCompletion(pid);
    final ProcessStatus status = PLDependencies.getBatchProcessManager().batchProcessStatus(pid);

    if (!status.getSuccess()) {
      throw new SOAPServerException(status.getFailureReason());
    }

    // The count of rows encrypted comes from the process's completed-operation count and is
    // returned only after a successful run.
    return status.getOpsCompleted();
  }

  @Override
  public ProcessID encryptDataOnStagingTablesAsBatchProcess() throws SOAPServerException {
    try {
      // Same pattern, with params for encrypting the staging rows.
      Serializable params[] = {new TablesEncryptedTableImportBatchProcessParams()};
      return PLDependencies.getBatchProcessManager().startBatchProcess(BatchProcessType.TC_STAGINGTABLEIMPORT, params);
    } catch (Exception ex) {
      throw new SOAPServerException(ex.getMessage());
    }
  }

  /**
   * @deprecated Use integrityCheckStagingTableContentsAsBatchProcess
   */
  @Override
  @Deprecated
  public TableImportResult integrityCheckStagingTableContents(Boolean clearErrorTable,
                                                              Boolean populateExclusionTable,
                                                              Boolean allowRefsToExistingNonAdminRows,
                                                              Integer numThreadsIntegrityChecking)
      throws SOAPServerException {
    final ProcessID pid = integrityCheckStagingTableContentsAsBatchProcess(clearErrorTable,
        populateExclusionTable, allowRefsToExistingNonAdminRows, numThreadsIntegrityChecking);
    waitForCompletion(pid);
    final ProcessStatus status = PLDependencies.getBatchProcessManager().batchProcessStatus(pid);

    if (!status.getSuccess()) {
      throw new SOAPServerException(status.getFailureReason());
    }

    // Only a successful process reaches this line; its failed-operation count and return value are
    // handed back together in a TableImportResult.
    return new TableImportResult(status.getFailedOps(), status.getReturnValue());
  }

  @Override
  public ProcessID integrityCheckStagingTableContentsAsBatchProcess(Boolean clearErrorTable,
                                                                    Boolean populateExclusionTable,
                                                                    Boolean allowRefsToExistingNonAdminRows,
                                                                    Integer numThreadsIntegrityChecking)
      throws SOAPServerException {
    // These checks sit outside the try, so a null flag escapes as a NullPointerException rather
    // than a SOAPServerException. numThreadsIntegrityChecking is not checked and is passed on as
    // given, null included.
    Preconditions.checkNotNull(clearErrorTable);
    Preconditions.checkNotNull(populateExclusionTable);
    Preconditions.checkNotNull(allowRefsToExistingNonAdminRows);

    try {
      Serializable params[] = {new IntegrityCheckedTableImportBatchProcessParams(clearErrorTable, populateExclusionTable, allowRefsToExistingNonAdminRows, numThreadsIntegrityChecking)};
      return PLDependencies.getBatchProcessManager().startBatchProcess(BatchProcessType.TC_STAGINGTABLEIMPORT, params);
    } catch (Exception ex) {
      throw new SOAPServerException(ex.getMessage());
    }
  }

  /**
   * @deprecated Use integrityCheckStagingTableContentsAndLoadSourceTablesAsBatchProcess
   */
  @Override
  @Deprecated
  public TableImportResult integrityCheckStagingTableContentsAndLoadSourceTables(Boolean clearErrorTable,
                                                                                 Boolean populateExclusionTable,
                                                                                 Boolean updateDBStatisticsWithEstimates,
                                                                                 Boolean allowRefsToExistingNonAdminRows,
                                                                                 Integer numThreadsIntegrityChecking)
      throws SOAPServerException {
    // Delegates to the private overload, which the extra LoadCommandType argument selects;
    // TC_SOURCELOADED marks an ordinary source load.
    return integrityCheckStagingTableContentsAndLoadSourceTables(clearErrorTable, populateExclusionTable,
        updateDBStatisticsWithEstimates, allowRefsToExistingNonAdminRows, numThreadsIntegrityChecking, LoadCommandType.TC_SOURCELOADED);
  }

  /**
   * @deprecated Use integrityCheckZoneStagingTableContentsAndLoadZoneSourceTablesAsBatchProcess
   */
  @Override
  @Deprecated
  public TableImportResult integrityCheckZoneStagingTableContentsAndLoadZoneSourceTables(Boolean clearErrorTable,
                                                                                         Boolean populateExclusionTable,
                                                                                         Boolean updateDBStatisticsWithEstimates,
                                                                                         Integer numThreadsIntegrityChecking)
      throws SOAPServerException {
    // The Zone API has no allowRefsToExistingNonAdminRows parameter, so false is supplied here,
    // and TC_ZONESOURCELOADED marks the load as a Zone load.
    return integrityCheckStagingTableContentsAndLoadSourceTables(clearErrorTable, populateExclusionTable,
        updateDBStatisticsWithEstimates, false, numThreadsIntegrityChecking, LoadCommandType.TC_ZONESOURCELOADED);
  }

  @Override
  public ProcessID integrityCheckStagingTableContentsAndLoadSourceTablesAsBatchProcess(Boolean clearErrorTable,
                                                                                       Boolean populateExclusionTable,
                                                                                       Boolean updateDBStatisticsWithEstimates,
                                                                                       Boolean allowRefsToExistingNonAdminRows,
                                                                                       Integer numThreadsIntegrityChecking)
      throws SOAPServerException {
    // Same routing as the synchronous form: ordinary load type, caller's flags unchanged.
    return integrityCheckStagingTableContentsAndLoadSourceTablesAsBatchProcess(clearErrorTable, populateExclusionTable,
        updateDBStatisticsWithEstimates, allowRefsToExistingNonAdminRows, numThreadsIntegrityChecking, LoadCommandType.TC_SOURCELOADED);
  }

  @Override
  public ProcessID integrityCheckZoneStagingTableContentsAndLoadZoneSourceTablesAsBatchProcess(Boolean clearErrorTable,
                                                                                               Boolean populateExclusionTable,
                                                                                               Boolean updateDBStatisticsWithEstimates,
                                                                                               Integer numThreadsIntegrityChecking)
      throws SOAPServerException {
    // Zone form: fixed false for allowRefsToExistingNonAdminRows and the Zone load type.
    return integrityCheckStagingTableContentsAndLoadSourceTablesAsBatchProcess(clearErrorTable, populateExclusionTable,
        updateDBStatisticsWithEstimates, false, numThreadsIntegrityChecking, LoadCommandType.TC_ZONESOURCELOADED);
  }

  /**
   * Shared synchronous body for both load types; it follows the same start, wait, status check and
   * result sequence as integrityCheckStagingTableContents.
   */
  private TableImportResult integrityCheckStagingTableContentsAndLoadSourceTables(Boolean clearErrorTable,
                                                                                  Boolean populateExclusionTable,
                                                                                  Boolean updateDBStatisticsWithEstimates,
                                                                                  Boolean allowRefsToExistingNonAdminRows,
                                                                                  Integer numThreadsIntegrityChecking,
                                                                                  LoadCommandType type)
      throws SOAPServerException {

    final ProcessID pid = integrityCheckStagingTableContentsAndLoadSourceTablesAsBatchProcess(clearErrorTable, populateExclusionTable,
        updateDBStatisticsWithEstimates, allowRefsToExistingNonAdminRows, numThreadsIntegrityChecking, type);
    waitForCompletion(pid);
    final ProcessStatus status = PLDependencies.getBatchProcessManager().batchProcessStatus(pid);

    if (!status.getSuccess()) {
      throw new SOAPServerException(status.getFailureReason());
    }

    return new TableImportResult(status.getFailedOps(), status.getReturnValue());
  }

  private ProcessID integrityCheckStagingTableContentsAndLoadSourceTablesAsBatchProcess(Boolean clearErrorTable,
                                                                                        Boolean populateExclusionTable,
                                                                                        Boolean updateDBStatisticsWithEstimates,
                                                                                        Boolean allowRefsToExistingNonAdminRows,
                                                                                        Integer numThreadsIntegrityChecking,
                                                                                        LoadCommandType type)
      throws SOAPServerException {
    // Loading is refused once the server runs at a level later than NODAEMONS, with a localized
    // message. This check comes before the null checks, so on such a server even null arguments
    // produce a SOAPServerException, not a NullPointerException. The check-only integrity methods
    // have no such run-level gate.
    if (InitTab.getInstance().getRunLevel().isLater(Runlevel.NODAEMONS)) {
      throw new SOAPServerException(DisplayKey.get("Java.LoadError.NotMaintenanceLevel"));
    }

    Preconditions.checkNotNull(clearErrorTable);
    Preconditions.checkNotNull(populateExclusionTable);
    Preconditions.checkNotNull(updateDBStatisticsWithEstimates);
    Preconditions.checkNotNull(allowRefsToExistingNonAdminRows);
    // type is never null from the public callers, which pass constants; the check guards any new
    // internal caller.
    Preconditions.checkNotNull(type);

    try {
      // The builder gathers the load type and all flags into one params object;
      // numThreadsIntegrityChecking is again passed without a null check.
      Serializable params[] = {new LoadedTableImportBatchProcessParams.Builder()
          .withType(type)
          .withClearErrorTable(clearErrorTable)
          .withPopulateExclusionTable(populateExclusionTable)
          .withUpdateDBStatsWithEstimates(updateDBStatisticsWithEstimates)
          .withAllowRefsToExistingNonAdminRows(allowRefsToExistingNonAdminRows)
          .withNumThreads(numThreadsIntegrityChecking)
          .build()};
      return PLDependencies.getBatchProcessManager().startBatchProcess(BatchProcessType.TC_STAGINGTABLEIMPORT, params);
    } catch (Exception ex) {
      throw new SOAPServerException(ex.getMessage());
    }
  }

  @Override
  public String[] getLoadHistoryDownloadsInfo(final int numDownloads)
      throws ServerStateException {

    // Zero is valid and means all; only negative counts are rejected, with the bad value echoed in
    // the message.
    if (numDownloads < 0) {
      throw new ServerStateException("Please specify a valid number for the count of reports, or use 0 for all. Was: " + numDownloads);
    }

    // Get out the Load Command entities, most recent first.
    final Query<LoadCommand> query = new QueryImpl<>(LoadCommand.TYPE.get());
    final IQueryBeanResult<LoadCommand> processor = query.getProcessor();
    // Ordering by descending ID is what puts the newest load commands first in the returned
    // descriptions.
    processor.orderByDescending(LoadCommand.ID_PROP.get());

    // Every LoadCommand row is read into memory, even when only a few are asked for; the cut to
    // numDownloads happens afterwards.
    LoadCommand[] loadCommands = (LoadCommand[]) IteratorUtils.toArray(processor.iterator(), LoadCommand.class);
    // Example: with 5 rows, numDownloads 3 gives 3 entries, 10 gives 5 and 0 gives 5. With no rows
    // the array is empty and the loop below never writes.
    final int num = numDownloads == 0 ? loadCommands.length : Math.min(loadCommands.length, numDownloads);

    final String[] downloadInfo = new String[num];

    // Generate string describing a download.
    int cnt = 0;
    // Short date and short time style, applied to both start and end times.
    final Format dateFormat = DateFormatUtil.getOutputDateFormat(DateTimeFormat.SHORT, DateTimeFormat.SHORT);
    for (LoadCommand loadCommand : loadCommands) {
      final Date endTime = loadCommand.getEndTime();
      // A missing error count is shown as the literal text NULL, the same way a missing end time
      // is shown below.
      final String errorCountString = loadCommand.getErrorCount() == null ? "NULL" : loadCommand.getErrorCount().toString();
      // Each entry reads like "Public ID: x, Load operation type: y, Error count: n, Start: s,
      // End: e"; the public ID in it is what getLoadHistoryReport expects. A null start time would
      // reach the formatter as is, since only the end time is null-checked.
      downloadInfo[cnt++] = "Public ID: " + loadCommand.getPublicID() + ", Load operation type: " +
          loadCommand.getCommandType().getDisplayName() + ", Error count: " + errorCountString +
          ", Start: " + dateFormat.format(loadCommand.getStartTime()) +
          ", End: " + (endTime == null ? "NULL" : dateFormat.format(endTime));

      // Stops once the array is full, so no index goes past num when fewer entries than rows were
      // requested; when all rows fit, the loop ends on its own.
      if (cnt >= downloadInfo.length) {
        break;
      }
    }

    return downloadInfo;
  }

  @Override
  public byte[] getLoadHistoryReport(final String reportPublicId)
      throws ServerStateException {

    // The helper looks up the report by public ID; the ID is passed through unchecked.
    LoadHistoryHelper loadHistoryHelper = new LoadHistoryHelper();

    try {
      // Both streams are closed by try-with-resources, the report stream first, and the byte array
      // is taken before either close runs.
      try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
        try (InputStream is = loadHistoryHelper.getReport(reportPublicId)) {
          StreamUtil.copy(is, baos);
          return baos.toByteArray();
        }
      }
    } catch (IOException e) {
      // An IOException from reading, copying or closing is rethrown with only its message, as a
      // ServerStateException.
      throw new ServerStateException(e.getMessage());
    }
  }

  /**
   * Polls for at most MAX_WAIT, then checks once more. A process still without a completion date
   * causes an exception naming its pid, while the process itself may go on running.
   */
  private static void waitForCompletion(final ProcessID pid)
      throws SOAPServerException {
    waitForCompletion(pid, MAX_WAIT);
    if (!isFinished(pid)) {
      throw new SOAPServerException("Timed out waiting for batch process PID = " + pid + " to complete.");
    }
  }

  private static void waitForCompletion(final ProcessID pid, final long timeout) {
    final long startTimeNano = System.nanoTime();
    // Milliseconds to nanoseconds: 600000 ms becomes 600000000000 ns. Elapsed time is a difference
    // of nanoTime readings, which stays correct even if the counter wraps.
    final long timeoutNano = timeout * 1000000;
    // Status is checked before each sleep, so an already finished process returns at once. The
    // last sleep can run past the timeout by up to one interval.
    while (!isFinished(pid) && ((System.nanoTime() - startTimeNano) < timeoutNano)) {
      try {
        // An interrupt is swallowed and polling goes on. The thread's interrupted flag, cleared
        // when sleep throws, is not restored.
        Thread.sleep(CHECK_STATUS_INTERVAL);
      } catch (InterruptedException e) {
        // Ignored; keep polling until finished or timed out.
      }
    }
  }

  private static boolean isFinished(ProcessID pid) {
    // Finished means the process has a completion date; this says nothing about success, which
    // callers read separately.
    return getProcessStatus(pid).getDateCompleted() != null;
  }

  private static ProcessStatus getProcessStatus(ProcessID pid) {
    final ProcessStatus batchProcessStatus;
    // With a null pid the status is looked up by process type instead of by a single run, so it
    // may describe whichever staging import run the manager reports for that type.
    if (pid != null) {
      batchProcessStatus = PLDependencies.getBatchProcessManager().batchProcessStatus(pid);
    } else {
      batchProcessStatus = PLDependencies.getBatchProcessManager().batchProcessStatus(BatchProcessType.TC_STAGINGTABLEIMPORT);
    }
    return batchProcessStatus;
  }
}
