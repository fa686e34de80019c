/*
 * Starts the staging-table import batch process in several modes and manages the database rows
 * that mark a load as running and deferrable indexes as dropped. Each public start method builds
 * one parameters object and hands it to the batch process manager under the single type
 * TC_STAGINGTABLEIMPORT, so the class of that object selects the work done. The marker rows are
 * SystemParameter records written and removed by raw SQL inside a transaction, and the
 * affected-row count tells whether the write took effect. dropDeferrableIndexes writes the
 * dropped-indexes marker only when it dropped at least one index, and recreatePerfOnlyIndexes acts
 * only while that marker exists.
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
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import typekey.BatchProcessType;
import typekey.LoadCommandType;

/**
 * Simplified manager for invoking the standard staging table import batch process.
 * These allow for asynchronous execution of the batch processes.
 */
public class TableImportManagerImpl implements TableImportManager
{
  /**
   * Registers the singleton instance with the dependencies.
   */
  public static void init()
  {
    // A fresh instance is registered on each call; because the constructor is private, this is the
    // only way code in this class produces one.
    PLDependencies.setTableImportManager( new TableImportManagerImpl() );
  }

  /**
   * Private so that instances come only from init.
   */
  private TableImportManagerImpl() {
  }

  /**
   * Like the other start methods, this passes a one-element argument array whose only entry is the
   * parameters object; AlreadyRunningException comes from startBatchProcess and is passed straight
   * up.
   */
  public ProcessID clearErrorTable() throws AlreadyRunningException {
    Serializable[] args = {new ErrorClearedTableImportBatchProcessParams()};
    return PLDependencies.getBatchProcessManager().startBatchProcess( BatchProcessType.TC_STAGINGTABLEIMPORT, args );
  }

  public ProcessID clearExclusionTable() throws AlreadyRunningException {
    Serializable[] args = {new ExclusionClearedTableImportBatchProcessParams()};
    return PLDependencies.getBatchProcessManager().startBatchProcess( BatchProcessType.TC_STAGINGTABLEIMPORT, args );
  }

  public ProcessID clearStagingTables() throws AlreadyRunningException {
    Serializable[] args = {new StagingClearedTableImportBatchProcessParams()};
    return PLDependencies.getBatchProcessManager().startBatchProcess( BatchProcessType.TC_STAGINGTABLEIMPORT, args );
  }

  public ProcessID deleteExcludedRowsFromStagingTables() throws AlreadyRunningException {
    Serializable[] args = {new ExcludedDeletedTableImportBatchProcessParams()};
    return PLDependencies.getBatchProcessManager().startBatchProcess( BatchProcessType.TC_STAGINGTABLEIMPORT, args );
  }

  public ProcessID populateExclusionTableAsBatchProcess()
    throws AlreadyRunningException
  {
    Serializable[] args = {new ExclusionPopTableImportBatchProcessParams()};
    return PLDependencies.getBatchProcessManager().startBatchProcess( BatchProcessType.TC_STAGINGTABLEIMPORT, args );
  }

  public ProcessID updateStatisticsOnStagingTables()
    throws AlreadyRunningException
  {
    Serializable[] args = {new DBStatsUpdatedTableImportBatchProcessParams()};
    return PLDependencies.getBatchProcessManager().startBatchProcess( BatchProcessType.TC_STAGINGTABLEIMPORT, args );
  }

  public ProcessID encryptDataOnStagingTables()
    throws AlreadyRunningException
  {
    Serializable[] args = {new TablesEncryptedTableImportBatchProcessParams()};
    return PLDependencies.getBatchProcessManager().startBatchProcess( BatchProcessType.TC_STAGINGTABLEIMPORT, args );
  }

  public ProcessID integrityCheckStagingTableContents(final Boolean clearErrorTable, final Boolean populateExclusionTable,
                                                      final Boolean allowRefsToExistingNonAdminRows)
    throws AlreadyRunningException {
    // The boxed Boolean arguments are passed to the parameters object unchanged, so null values
    // reach it as null; the fourth constructor argument is always null here.
    Serializable[] args = {new IntegrityCheckedTableImportBatchProcessParams(clearErrorTable, populateExclusionTable, allowRefsToExistingNonAdminRows, null)};
    return
      PLDependencies.getBatchProcessManager().startBatchProcess(BatchProcessType.TC_STAGINGTABLEIMPORT, args);
  }

  public ProcessID integrityCheckStagingTableContentsAndLoadSourceTables(final Boolean clearErrorTable,
                                                                         final Boolean populateExclusionTable,
                                                                         final Boolean updateDBStatisticsWithEstimates,
                                                                         final Boolean allowRefsToExistingNonAdminRows,
                                                                         LoadCommandType type)
    throws AlreadyRunningException {
    // Each builder setter takes its value directly from the caller, including the LoadCommandType,
    // with no checks applied here.
    Serializable[] args = {new LoadedTableImportBatchProcessParams.Builder().withType(type)
            .withClearErrorTable(clearErrorTable).withPopulateExclusionTable(populateExclusionTable)
            .withUpdateDBStatsWithEstimates(updateDBStatisticsWithEstimates)
            .withAllowRefsToExistingNonAdminRows(allowRefsToExistingNonAdminRows).build()};
    return PLDependencies.getBatchProcessManager().startBatchProcess( BatchProcessType.TC_STAGINGTABLEIMPORT, args );
  }

  public void recordLoaderRunning() {
    // True means the insert affected exactly one row, so this server now holds the marker; any
    // other count ends up in the exception below.
    if (recordSystemParameter("LoaderInProgress", "loader started"))
    {
      PLLoggerCategory.SERVER_DATABASE_STAGING.info("****** Added LoaderInProgress system record. *****");
    }
    else {
      // Reads back the existing marker so its stored text, which names the earlier server, host
      // and time, appears in the error; a missing row falls back to a fixed placeholder.
      SystemParameter systemParam = ((StandardDatabase) DatabaseDependencies.getDatabase()).getSystemParameter("LoaderInProgress");
      String oldValue = (systemParam == null) ? "Cannot read old message" : systemParam.getValue();
      throw new RuntimeException("A database loader is already in progress.  Either the last load request failed and " +
              "the database must be restored, or two batch servers in the cluster are trying to load. The previous load was '" +
              oldValue + "'");
    }
  }

  public void recordLoaderDroppedDeferrableIndexes() {
    if (recordSystemParameter("LoaderDroppedDeferrableIndexes", "loader dropped deferrable indexes"))
    {
      PLLoggerCategory.SERVER_DATABASE_STAGING.info("****** Recorded that Loader dropped deferrable indexes. *****");
    }
    else {
      // Same read-back as in recordLoaderRunning, but for the dropped-indexes marker.
      SystemParameter systemParam = ((StandardDatabase) DatabaseDependencies.getDatabase()).getSystemParameter("LoaderDroppedDeferrableIndexes");
      String oldValue = (systemParam == null) ? "Cannot read old message" : systemParam.getValue();
      throw new RuntimeException("A loader dropping deferrable indexes is already in progress.  It appears that two batch servers in the cluster are trying to load. The previous drop was '"
              + oldValue + "'");
    }
  }

  /**
   * Returns true only when the insert statement reports exactly one affected row; database errors
   * propagate as unchecked exceptions instead of returning false.
   */
  private boolean recordSystemParameter(String whichParameter, final String logMessage)
  {
    String hostName;
    try
    {
      hostName = InetAddress.getLocalHost().getHostName();
    }
    catch (UnknownHostException e)
    {
      // A failed host lookup does not stop the marker from being written; the text simply records
      // this placeholder.
      hostName = "UnknownHost";
    }
    String currentTime = DateFormatUtil.getOutputDateFormat(DateTimeFormat.SHORT, DateTimeFormat.SHORT).format(PLDependencies.getSystemClock().getDateTime());
    // Produces text such as "loader started at <short date> <short time> by server ID [id] on host
    // [name]", which the error paths later show back to the user.
    String info = logMessage + " at " + currentTime + " by server ID [" + PLDependencies.getEnvironment().getServerId() + "] on host [" + hostName + "]";

    final String sql = SystemParameterImpl.getSQLForInsertIntoSystemParameter(whichParameter, info);
    // The anonymous transaction can only capture effectively final locals, so the result is
    // written into this one-element array.
    final boolean [] flagSet = {false};
    try {
      ServerDependencies.getTransactionManager().executeInJoinedThread(new ActiveUserTransaction()
      {
        public void run()
                throws Exception
        {
          try {
            // Exactly one inserted row means no other loader had recorded this parameter yet
            if (1 == DatabaseDependencies.getDatabaseAccessor().update(sql))
              flagSet[0] = true;
          } catch (Exception e) {
            // Unchecked exceptions are rethrown unchanged; checked ones are wrapped so that run's
            // callers need not declare them.
            Throwables.throwIfUnchecked(e);
            throw new RuntimeException(e);
          }
        }
      }
      , null);
    } catch (Exception e) {
      // The same rethrow rule is applied to failures from the transaction manager itself.
      Throwables.throwIfUnchecked(e);
      throw new RuntimeException(e);
    }

    return flagSet[0];
  }



  /**
   * Any existing LoaderInProgress row causes a failure, whatever its value, so a load that never
   * removed its marker blocks later checks.
   */
  public void checkLoaderDidNotRunAndFail() {
    SystemParameter systemParam = ((StandardDatabase) DatabaseDependencies.getDatabase()).getSystemParameter("LoaderInProgress");
    if (systemParam != null) {
      throw new IllegalStateException( new DisplayKey("Java.LoadError.Already.Running" ).toString());
    }
  }

  private boolean checkLoaderDroppedDeferrableIndexesExists() {
    SystemParameter systemParam = ((StandardDatabase) DatabaseDependencies.getDatabase()).getSystemParameter("LoaderDroppedDeferrableIndexes");
    return systemParam != null;
  }

  /**
   * No log line is written when nothing was deleted, for example when no marker existed.
   */
  public void deleteLoaderInProgressRecord() {
    if (deleteSystemRecord("LoaderInProgress"))
      PLLoggerCategory.SERVER_DATABASE_STAGING.info("****** Removed LoaderInProgress system record. ******") ;
  }

  /**
   * Returns true only when exactly one row was deleted; unlike recordSystemParameter, every
   * exception here, checked or not, is wrapped with its message preserved.
   */
  private boolean deleteSystemRecord(String whichParameter)
  {
    final String sql = SystemParameterImpl.getSQLForDeleteFromSystemParameter(whichParameter);
    final int [] result = {0};
    try
    {
      ServerDependencies.getTransactionManager().executeInJoinedThread( new ActiveUserTransaction()
      {
        public void run() throws Exception
        {
          result[0] = DatabaseDependencies.getDatabaseAccessor().update(sql);
        }
      }
      , null);
    }
    catch (Exception e)
    {
      throw new RuntimeException(e.getMessage(), e);
    }
    return (result[0] == 1);
  }

  /**
   * Returns the number of indexes dropped, or 0 without touching the database when the configured
   * setting is disable.
   */
  public int dropDeferrableIndexes() throws Exception {
    LoaderDropIndexType dropDeferrableIndexesRawValue = DatabaseDependencies.getDatabaseConfiguration()
            .getLoaderConfiguration().getDropDeferrableIndexesRawValue();
    if (dropDeferrableIndexesRawValue.equals(LoaderDropIndexType.disable)) {
      //Don't drop indexes.
      return 0;
    }
    // A leftover marker means an earlier index recreation may still be running, so this polls
    // every five seconds until the marker disappears.
    if(checkLoaderDroppedDeferrableIndexesExists())
    {
      PLLoggerCategory.SERVER_DATABASE_STAGING.info("Waiting five minutes for Loader Recreate Indexes to finish");
      Stopwatch stopwatch = Stopwatch.createStarted();
      while (true) {
        Thread.sleep(5000);
        if (!checkLoaderDroppedDeferrableIndexesExists()) {
          PLLoggerCategory.SERVER_DATABASE_STAGING.info("LoaderRecreateIndexesBatchProcess finished in under five minutes.  Continuing.");
          break;
        }
        else if (stopwatch.elapsed(TimeUnit.MINUTES) >= 5)
        {
          throw new RuntimeException("LoaderRecreateIndexesBatchProcess still running after five minutes.  Ending staging table load process");
        }
      }
    }

    final int [] numIndexesDropped =  {0};
    try
    {
      ServerDependencies.getTransactionManager().executeInJoinedThread( new ActiveUserTransaction()
      {
        public void run() throws Exception
        {
          PLLoggerCategory.SERVER_DATABASE_STAGING.info("Starting to drop perf only indexes.");
          // The latest physical schema supplies the live table matched by name, which
          // DBTableDeferrableIndexes uses together with the data-model table.
          DatabaseSchema databaseSchema = DatabaseDependencies.getDatabase().getDBSchemaHolder().getOrCreateLatestDatabaseSchema();
          for (Iterator<DBTable> iter = Arrays.asList(DatabaseDependencies.getDatabase().getDataModel().getDBTables()).iterator(); iter.hasNext();) {
            final DBTable dbTable = iter.next();
            // Only loadable tables lose their deferrable indexes; the count adds up the return
            // values of each table's drop.
            if (dbTable.isLoadable()) {
              DBTableDeferrableIndexes dbtdi = new DBTableDeferrableIndexes(dbTable, databaseSchema.getTable(dbTable.getName()));
              numIndexesDropped[0] += dbtdi.dropDeferrableIndexes();
            }
            else {
              PLLoggerCategory.SERVER_DATABASE_STAGING.info("Skipping drop perf only indexes for non-loadable table {}", dbTable.getName());
            }
          }
          // The marker is written only when something was dropped, so a run that dropped nothing
          // leaves recreatePerfOnlyIndexes with nothing to do; if the marker already exists, the
          // exception thrown here propagates through the transaction.
          if (numIndexesDropped[0] > 0)
        {
          recordLoaderDroppedDeferrableIndexes();
        }
          PLLoggerCategory.SERVER_DATABASE_STAGING.info("Dropped {} perf only indexes.", numIndexesDropped[0]);
        }
      }
      , null);
    }
    catch (Exception e)
    {
      Throwables.throwIfUnchecked(e);
      throw new RuntimeException(e);
    }

    return  numIndexesDropped[0];
  }

  /**
   * Does nothing unless the dropped-indexes marker exists; every failure after that point is
   * logged rather than thrown, so the caller's load still completes.
   */
  public void recreatePerfOnlyIndexes(LoaderContext loaderContext) {
    if (checkLoaderDroppedDeferrableIndexesExists())
    {
      PLLoggerCategory.SERVER_DATABASE.info("Starting to recreate deferrable only indexes");
      try {
        // Starts index recreation as a background batch process; its ID is recorded below only
        // when a loader context is available.
        ProcessID pid = new LoaderStartBatchRecreateIndexes().startRecreateIndexes();
        if (loaderContext == null) {
          // With no context the method returns here, though the finally block still writes its log
          // line.
          return;
        }
        Bundle bundle = new EntityBundleImpl();
        // A new bundle loads the LoadCommand named by the context so the recreate process ID can
        // be stored on it and committed through the context.
        LoadCommand loadCommand = (LoadCommand) bundle.loadBean(loaderContext.getLoadCommandID());
        ProcessHistory processHistory = new StandardProcessHistoryTableManager().getProcessHistory(pid);
        // This assert only runs when assertions are enabled; otherwise a null history causes a
        // NullPointerException, which the catch below logs.
        assert processHistory != null;
        loadCommand.setRecreateIndexes(processHistory.getID().getValue());
        loaderContext.commitInstrumentation(bundle);
      }
      catch (Exception e) {
        PLLoggerCategory.SERVER_DATABASE.error("Unexpected exception while recreating perf only indexes at the end of the loader process", e);
      }
      finally {
        // The message depends only on whether tests are running; it is logged after success, early
        // return and error alike.
        if (InitTab.isRunningTests()) {
          PLLoggerCategory.SERVER_DATABASE.info("For testing purposes, waited until recreate deferrable only indexes finished");
        }
        else {
          PLLoggerCategory.SERVER_DATABASE.info("Background process to recreate deferrable indexes has been started.");
        }
      }
    }
  }
}
