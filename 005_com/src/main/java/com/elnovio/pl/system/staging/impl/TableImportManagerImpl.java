/*
 * Starts staging-table import batch processes and guards loader runs with database marker rows.
 * Every public starter submits a STAGINGTABLEIMPORT batch process whose single params object
 * selects the operation. Loader runs are guarded by rows in the system-parameter table: the
 * LoaderInProgress and LoaderDroppedDeferrableIndexes markers are inserted or deleted in their own
 * joined-thread transactions, and their presence is what later checks read. Dropping deferrable
 * indexes first waits for any earlier background recreate to clear its marker, then sets that
 * marker again. Recreating indexes starts a background batch process and, given a loader context,
 * stores that process's history ID on the load command.
 */
package com.elnovio.pl.system.staging.impl;

import com.google.common.base.Stopwatch;
import com.google.common.base.Throwables;
import com.elnovio.pl.domain.upgrader.impl.SystemParameterImpl;
import com.elnovio.pl.system.batchprocessing.StandardProcessHistoryTableManager;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.StandardDatabase;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.DBTableDeferrableIndexes;
import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.database.datamodel.LoaderContext;
import com.elnovio.pl.system.database.datamodel.loader.LoaderStartBatchRecreateIndexes;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.AlreadyRunningException;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.config.database.LoaderDropIndexType;
import com.elnovio.pl.system.staging.TableImportManager;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;
import com.elnovio.pl.system.util.DateFormatUtil;

import entity.LoadCommand;
import entity.ProcessHistory;
import entity.SystemParameter;

import gw.api.tools.ProcessID;
import gw.i18n.DateTimeFormat;
import gw.pl.persistence.core.Bundle;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import typekey.BatchProcessType;
import typekey.LoadCommandType;

public class TableImportManagerImpl implements TableImportManager {
  /**
   * Registers the single instance with PLDependencies; the constructor is private, so this is the
   * only way one is created.
   */
  public static void init() {
    PLDependencies.setTableImportManager(new TableImportManagerImpl());
  }

  private TableImportManagerImpl() {
  }

  @Override
  public ProcessID clearErrorTable() throws AlreadyRunningException {
    // The one-element argument array carries a params object whose type picks the operation;
    // AlreadyRunningException from startBatchProcess is passed straight to the caller.
    Serializable[] args = new Serializable[1];
    args[0] = new ErrorClearedTableImportBatchProcessParams();
    return PLDependencies.getBatchProcessManager().startBatchProcess(BatchProcessType.TC_STAGINGTABLEIMPORT, args);
  }

  @Override
  public ProcessID clearExclusionTable() throws AlreadyRunningException {
    Serializable[] args = new Serializable[1];
    args[0] = new ExclusionClearedTableImportBatchProcessParams();
    return PLDependencies.getBatchProcessManager().startBatchProcess(BatchProcessType.TC_STAGINGTABLEIMPORT, args);
  }

  @Override
  public ProcessID clearStagingTables() throws AlreadyRunningException {
    Serializable[] args = new Serializable[1];
    args[0] = new StagingClearedTableImportBatchProcessParams();
    return PLDependencies.getBatchProcessManager().startBatchProcess(BatchProcessType.TC_STAGINGTABLEIMPORT, args);
  }

  @Override
  public ProcessID deleteExcludedRowsFromStagingTables() throws AlreadyRunningException {
    Serializable[] args = new Serializable[1];
    args[0] = new ExcludedDeletedTableImportBatchProcessParams();
    return PLDependencies.getBatchProcessManager().startBatchProcess(BatchProcessType.TC_STAGINGTABLEIMPORT, args);
  }

  @Override
  public ProcessID populateExclusionTableAsBatchProcess() throws AlreadyRunningException {
    Serializable[] args = new Serializable[1];
    args[0] = new ExclusionPopTableImportBatchProcessParams();
    return PLDependencies.getBatchProcessManager().startBatchProcess(BatchProcessType.TC_STAGINGTABLEIMPORT, args);
  }

  @Override
  public ProcessID updateStatisticsOnStagingTables() throws AlreadyRunningException {
    Serializable[] args = new Serializable[1];
    args[0] = new DBStatsUpdatedTableImportBatchProcessParams();
    return PLDependencies.getBatchProcessManager().startBatchProcess(BatchProcessType.TC_STAGINGTABLEIMPORT, args);
  }

  @Override
  public ProcessID encryptDataOnStagingTables() throws AlreadyRunningException {
    Serializable[] args = new Serializable[1];
    args[0] = new TablesEncryptedTableImportBatchProcessParams();
    return PLDependencies.getBatchProcessManager().startBatchProcess(BatchProcessType.TC_STAGINGTABLEIMPORT, args);
  }

  @Override
  public ProcessID integrityCheckStagingTableContents(final Boolean clearErrorTable, final Boolean populateExclusionTable, final Boolean allowRefsToExistingNonAdminRows) throws AlreadyRunningException {
    Serializable[] args = new Serializable[1];
    // The fourth constructor argument is passed as null here.
    args[0] = new IntegrityCheckedTableImportBatchProcessParams(clearErrorTable, populateExclusionTable, allowRefsToExistingNonAdminRows, null);
    return PLDependencies.getBatchProcessManager().startBatchProcess(BatchProcessType.TC_STAGINGTABLEIMPORT, args);
  }

  @Override
  public ProcessID integrityCheckStagingTableContentsAndLoadSourceTables(final Boolean clearErrorTable, final Boolean populateExclusionTable,
      final Boolean updateDBStatisticsWithEstimates, final Boolean allowRefsToExistingNonAdminRows,
      LoadCommandType type) throws AlreadyRunningException {
    Serializable[] args = new Serializable[1];
    // All five caller options, including the load command type, go into one builder-made params
    // object for the combined integrity-check-and-load run.
    args[0] = new LoadedTableImportBatchProcessParams.Builder()
        .withType(type)
        .withClearErrorTable(clearErrorTable)
        .withPopulateExclusionTable(populateExclusionTable)
        .withUpdateDBStatsWithEstimates(updateDBStatisticsWithEstimates)
        .withAllowRefsToExistingNonAdminRows(allowRefsToExistingNonAdminRows)
        .build();
    return PLDependencies.getBatchProcessManager().startBatchProcess(BatchProcessType.TC_STAGINGTABLEIMPORT, args);
  }

  @Override
  public void recordLoaderRunning() {
    // A false result means the insert did not change exactly one row, so the existing row is read
    // only to report who started the earlier load.
    boolean success = recordSystemParameter("LoaderInProgress", "loader started");
    if (success) {
      PLLoggerCategory.SERVER_DATABASE_STAGING.info("****** Added LoaderInProgress system record. *****");
    } else {
      StandardDatabase db = (((StandardDatabase) DatabaseDependencies.getDatabase()));
      SystemParameter param = db.getSystemParameter("LoaderInProgress");
      // When no row can be read, a placeholder replaces the earlier load's description in the
      // error message.
      String oldProcessDescriptor = param == null ? "Cannot read old message" : param.getValue();
      throw new RuntimeException("A database loader is already in progress.  Either the last load request failed and the database " +
          "must be restored, or two batch servers in the cluster are trying to load. The previous load was '" + oldProcessDescriptor + "'");
    }
  }

  @Override
  public void recordLoaderDroppedDeferrableIndexes() {
    boolean success = recordSystemParameter("LoaderDroppedDeferrableIndexes", "loader dropped deferrable indexes");
    if (success) {
      PLLoggerCategory.SERVER_DATABASE_STAGING.info("****** Recorded that Loader dropped deferrable indexes. *****");
    } else {
      StandardDatabase db = ((StandardDatabase) DatabaseDependencies.getDatabase());
      SystemParameter param = db.getSystemParameter("LoaderDroppedDeferrableIndexes");
      String oldProcessDescriptor = param == null ? "Cannot read old message" : param.getValue();
      throw new RuntimeException("A loader dropping deferrable indexes is already in progress.  " +
          "It appears that two batch servers in the cluster are trying to load. The previous drop was '" + oldProcessDescriptor + "'");
    }
  }

  /**
   * Builds marker text such as "loader started at <short date/time> by server ID [id] on host
   * [name]" and inserts it under the given parameter name in a joined-thread transaction. Returns
   * true only when the insert reports exactly one affected row; database errors are rethrown
   * unchecked rather than returned as false.
   */
  private boolean recordSystemParameter(String whichParameter, final String logMessage) {
    String hostName;
    try {
      hostName = InetAddress.getLocalHost().getHostName();
    } catch (UnknownHostException e) {
      // A failed host lookup does not stop the insert; a fixed name goes into the text instead.
      hostName = "UnknownHost";
    }
    String currentTime = DateFormatUtil.getOutputDateFormat(DateTimeFormat.SHORT, DateTimeFormat.SHORT).format(
        (PLDependencies.getSystemClock().getDateTime()));
    String info = logMessage + " at " + currentTime + " by server ID ["
        + PLDependencies.getEnvironment().getServerId() + "] on host [" + hostName + "]";
    final String sql = SystemParameterImpl.getSQLForInsertIntoSystemParameter(whichParameter, info);
    // The one-element array lets the anonymous transaction, which can only capture effectively
    // final locals, hand its outcome back.
    final boolean[] flagSet = new boolean[]{false};
    try {
      ServerDependencies.getTransactionManager().executeInJoinedThread(new ActiveUserTransaction() {
        @Override
        public void run() throws Exception {
          try {
            int result = DatabaseDependencies.getDatabaseAccessor().update(sql);
            if (1 == result) {
              flagSet[0] = true;
            }
          } catch (Exception e) {
            // Throwables.propagate rethrows runtime exceptions and errors unchanged and wraps
            // checked exceptions in a RuntimeException, so the failure leaves the transaction.
            Throwables.propagate(e);
          }
        }
      }, null);
    } catch (Exception e) {
      Throwables.propagate(e);
    }
    return flagSet[0];
  }

  @Override
  public void checkLoaderDidNotRunAndFail() {
    // Any LoaderInProgress row, whatever its value, makes this throw an IllegalStateException with
    // the localized already-running message.
    StandardDatabase db = (((StandardDatabase) DatabaseDependencies.getDatabase()));
    SystemParameter param = db.getSystemParameter("LoaderInProgress");
    if (param != null) {
      throw new IllegalStateException((
          new DisplayKey("Java.LoadError.Already.Running")).toString());
    }
  }

  /**
   * Reports whether the marker for dropped deferrable indexes currently exists; it is polled while
   * waiting for a recreate to finish.
   */
  private boolean checkLoaderDroppedDeferrableIndexesExists() {
    StandardDatabase db = ((StandardDatabase) DatabaseDependencies.getDatabase());
    SystemParameter param = db.getSystemParameter("LoaderDroppedDeferrableIndexes");
    return param != null;
  }

  @Override
  public void deleteLoaderInProgressRecord() {
    // A missing row is not an error; the log line is written only when exactly one row was
    // deleted.
    boolean success = deleteSystemRecord("LoaderInProgress");
    if (success) {
      PLLoggerCategory.SERVER_DATABASE_STAGING.info("****** Removed LoaderInProgress system record. ******");
    }
  }

  private boolean deleteSystemRecord(String whichParameter) {
    final String sql = SystemParameterImpl.getSQLForDeleteFromSystemParameter(whichParameter);
    final int[] result = new int[]{0};
    try {
      ServerDependencies.getTransactionManager().executeInJoinedThread(new ActiveUserTransaction() {
        @Override
        public void run() throws Exception {
          result[0] = DatabaseDependencies.getDatabaseAccessor().update(sql);
        }
      }, null);
    } catch (Exception e) {
      // Any transaction failure is wrapped in a RuntimeException that keeps the original message
      // and cause.
      throw new RuntimeException(e.getMessage(), e);
    }
    return (result[0] == 1);
  }

  @Override
  public int dropDeferrableIndexes() throws Exception {
    int numIndexesDropped = 0;
    if (DatabaseDependencies.getDatabaseConfiguration().getLoaderConfiguration().getDropDeferrableIndexesRawValue()
        .equals(LoaderDropIndexType.disable)) {
      return 0;
    }
    // Wait for a background recreate of the indexes that may still be running
    if (checkLoaderDroppedDeferrableIndexesExists()) {
      PLLoggerCategory.SERVER_DATABASE_STAGING.info("Waiting five minutes for Loader Recreate Indexes to finish");
      // Polls every five seconds and checks the elapsed time only after each sleep. For example, a
      // marker cleared 12 seconds in is seen at the third poll, 15 seconds in, and the loop stops
      // there. A marker still present after about 60 polls raises the exception below.
      Stopwatch stopwatch = Stopwatch.createStarted();
      boolean recreateFinished = false;
      do {
        Thread.sleep(5000L);
        if (!checkLoaderDroppedDeferrableIndexesExists()) {
          PLLoggerCategory.SERVER_DATABASE_STAGING.info("LoaderRecreateIndexesBatchProcess finished in under five minutes.  Continuing.");
          recreateFinished = true;
          break;
        }
      } while (stopwatch.elapsed(TimeUnit.MINUTES) < 5L);

      if (!recreateFinished) {
        throw new RuntimeException("LoaderRecreateIndexesBatchProcess still running after five minutes.  Ending staging table load process");
      }
    }

    // Each data-model table is paired with the schema table of the same name, and the per-table
    // drop counts are summed into this shared slot.
    final int[] numIndexesDropped1 = new int[]{0};
    try {
      ServerDependencies.getTransactionManager().executeInJoinedThread(new ActiveUserTransaction() {
        @Override
        public void run() throws Exception {
          PLLoggerCategory.SERVER_DATABASE_STAGING.info("Starting to drop perf only indexes.");
          final DatabaseSchema databaseSchema = DatabaseDependencies.getDatabase().getDBSchemaHolder().getOrCreateLatestDatabaseSchema();
          for (DBTable dbTable : DatabaseDependencies.getDatabase().getDataModel().getDBTables()) {
            DBTableDeferrableIndexes dbtdi = new DBTableDeferrableIndexes(dbTable, databaseSchema.getTable(dbTable.getName()));
            numIndexesDropped1[0] += dbtdi.dropDeferrableIndexes();
          }
          // The marker is written only when at least one index was dropped, so the later recreate
          // step runs only after a real drop. Writing it fails with an exception if a marker row
          // already exists.
          if (numIndexesDropped1[0] > 0) {
            recordLoaderDroppedDeferrableIndexes();
          }
          PLLoggerCategory.SERVER_DATABASE_STAGING.debug("Dropped {} perf only indexes.", numIndexesDropped1[0]);
        }
      }, null);
    } catch (Exception e) {
      Throwables.propagate(e);
    }
    numIndexesDropped = numIndexesDropped1[0];
    return numIndexesDropped;
  }

  @Override
  public void recreatePerfOnlyIndexes(LoaderContext loaderContext) {
    if (checkLoaderDroppedDeferrableIndexesExists()) {
      {
        PLLoggerCategory.SERVER_DATABASE.info("Starting to recreate deferrable only indexes");
        try {
          ProcessID pid = new LoaderStartBatchRecreateIndexes().startRecreateIndexes();

          if (loaderContext != null) {
            // A fresh bundle loads the load command by the context's ID so the change can be
            // committed through the context's instrumentation.
            Bundle bundle = new EntityBundleImpl();
            // Update load command bean with the recreate indexes process history ID
            LoadCommand loadCommand = (LoadCommand) bundle.loadBean(loaderContext.getLoadCommandID());
            ProcessHistory processHistory = new StandardProcessHistoryTableManager().getProcessHistory(pid);
            // The assert is checked only when assertions are enabled; otherwise a null history
            // fails on the next line, and the catch below logs that failure.
            assert processHistory != null;
            loadCommand.setRecreateIndexes(processHistory.getID().getValue());
            loaderContext.commitInstrumentation(bundle);
          }
        } catch (Exception e) {
          PLLoggerCategory.SERVER_DATABASE.error("Unexpected exception while recreating perf only indexes at the end of the loader process", e);
        } finally {
          // The finally block only picks the log text, chosen by whether InitTab reports that
          // tests are running.
          if (InitTab.isRunningTests()) {
            PLLoggerCategory.SERVER_DATABASE.info("For testing purposes, waited until recreate deferrable only indexes finished");
          } else {
            PLLoggerCategory.SERVER_DATABASE.info("Background process to recreate deferrable indexes has been started.");
          }
        }
      }
    }
  }
}
