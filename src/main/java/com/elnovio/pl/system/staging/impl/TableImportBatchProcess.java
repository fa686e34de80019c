/*
 * Runs staging-table import commands as an exclusive batch process. The constructor takes one
 * parameter object, and doWork dispatches on its load command type to clear, check, exclude,
 * encrypt, gather statistics on, or load staging data into source tables. Every operation first
 * commits a LoadCommand record in its own bundle, then does its work through the data model loader
 * support, mostly inside a LoaderContext opened for that command, and most operations report the
 * command's public ID as the return value. Database work goes through runInSeparateTransaction, so
 * most entry points first check that no transaction session is open. The integrity-check-and-load
 * path chains the check, optional exclusion population, the load with index drop and rebuild, and
 * a final staging clear.
 */
package com.elnovio.pl.system.staging.impl;

import com.google.common.base.Throwables;
import com.elnovio.commons.collections.NameValuePair;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.bundle.ReadOnlyBundle;
import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBLoadResult;
import com.elnovio.pl.system.database.datamodel.LoaderCallback;
import com.elnovio.pl.system.database.datamodel.LoaderContext;
import com.elnovio.pl.system.database.datamodel.LoaderSQLIntegrityCheck;
import com.elnovio.pl.system.database.datamodel.loader.DataModelLoaderSupport;
import com.elnovio.pl.system.database.dbstatistics.DBStatisticsStatus;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.schema.ColumnEncryptionRunnable;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;

import entity.LoadCommand;
import entity.LoadParameter;
import entity.LoadStep;
import entity.SystemParameter;

import gw.api.system.server.Runlevel;
import gw.api.system.server.ServerModeUtil;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.pl.util.Assert;
import gw.pl.util.GWRunnable;
import gw.processes.BatchProcessBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import typekey.BatchProcessType;
import typekey.LoadCommandType;

/**
 * Keeps only the parameters and the caller's service token between construction and doWork; any
 * other state lives in the LoadCommand entities and loader contexts created for each run.
 */
public class TableImportBatchProcess extends BatchProcessBase {

  /**
   * The concrete parameter class must match the command type: integrity checks cast it to
   * IntegrityCheckedTableImportBatchProcessParams, and source loads cast it to
   * LoadedTableImportBatchProcessParams, so a mismatch fails with a ClassCastException.
   */
  private final TableImportBatchProcessParams _params;
  private final ServiceToken _token;

  public TableImportBatchProcess(Object[] args) {
    super(BatchProcessType.TC_STAGINGTABLEIMPORT);

    // Exactly one argument is accepted: a null or empty array and an array of two or more both
    // raise IllegalArgumentException.
    if (args == null || args.length == 0) {
      throw new IllegalArgumentException("No arguments passed for table import batch process");
    } else if (args.length > 1) {
      throw new IllegalArgumentException("Expected only one argument; got: " + args.length);
    } else {
      _params = (TableImportBatchProcessParams) args[0];
      // The token is read on the constructing thread so that doWork can reinstall it before doing
      // any loader work.
      _token = PLDependencies.getCommonDependencies().getServiceToken();
    }
  }

  @Override
  public boolean isExclusive() {
    return true;
  }

  @Override
  protected void doWork() {
    // Substitute in the ServiceToken captured at construction time
    PLDependencies.getCommonDependencies().setServiceToken(_token);

    // The int results of the operations below are dropped here; progress reaches the batch
    // framework only through setReturnValue, setOperationsCompleted and setOperationsFailed.
    LoadCommandType operation = _params.getLoadCommandType();

    if (LoadCommandType.TC_ERRORCLEARED.equals(operation)) {
      clearErrorTable();
    } else if (LoadCommandType.TC_EXCLUSIONCLEARED.equals(operation)) {
      clearExclusionTable();
    } else if (LoadCommandType.TC_STAGINGCLEARED.equals(operation)) {
      clearStagingTables();
    } else if (LoadCommandType.TC_EXCLUDEDDELETED.equals(operation)) {
      deleteExcludedRowsFromStagingTables(operation);
    } else if (LoadCommandType.TC_EXCLUSIONPOP.equals(operation)) {
      populateExclusionTable();
    } else if (LoadCommandType.TC_INTEGRITYCHECKED.equals(operation)) {
      integrityCheckStagingTableContents();
    } else if (LoadCommandType.TC_SOURCELOADED.equals(operation) || LoadCommandType.TC_ZONESOURCELOADED.equals(operation)) {
      integrityCheckStagingTableContentsAndLoadSourceTables();
    } else if (LoadCommandType.TC_DBSTATSUPDATED.equals(operation)) {
      updateStatisticsOnStagingTables();
    } else if (LoadCommandType.TC_TABLESENCRYPTED.equals(operation)) {
      encryptDataOnStagingTables();
    } else {
      // Any command type not listed above, including null, ends the run here.
      throw new IllegalArgumentException("Unknown operation " + operation);
    }
  }

  @Override
  public String getDescription() {
    return _params.getProcessDescription();
  }

  private void clearErrorTable() {
    PLLoggerCategory.SERVER_DATABASE_STAGING.debug("[staging tables] error table clear requested...");
    // The check runs before the LoadCommand is committed, so a call made from inside a session is
    // caught before any record is written.
    verifyCalledFromWithinPristineTransaction();

    LoadCommand loadCommand = createAndCommitLoadCommand(LoadCommandType.TC_ERRORCLEARED, Collections.<NameValuePair<String, String>>emptyList());
    // Judging by the integrity-check calls, the arguments are: no statistics estimates, references
    // to existing non-admin rows allowed, and a null thread count.
    try (LoaderContext loaderContext = DatabaseDependencies.getDatabase().getDataModel().getDataModelLoaderSupport().createLoaderContext(loadCommand, false, true, null)) {
      clearErrorTableCore(loaderContext);
      setReturnValue(loadCommand.getPublicID());
    }
  }

  /**
   * Takes an already opened context so the integrity check can reuse it and clear errors under its
   * own LoadCommand rather than a new one.
   */
  private void clearErrorTableCore(final LoaderContext loaderContext) {
    GWRunnable operation = () -> {
      DatabaseDependencies.getDatabase().getDataModel().getDataModelLoaderSupport().clearErrorTables(loaderContext);
    };

    runInSeparateTransaction(operation);
  }

  private void clearExclusionTable() {
    PLLoggerCategory.SERVER_DATABASE_STAGING.debug("[staging tables] exclusion table clear requested...");
    verifyCalledFromWithinPristineTransaction();

    LoadCommand loadCommand = createAndCommitLoadCommand(LoadCommandType.TC_EXCLUSIONCLEARED, Collections.<NameValuePair<String, String>>emptyList());
    clearExclusionTableCore(loadCommand);
    setReturnValue(loadCommand.getPublicID());
  }

  private void clearExclusionTableCore(final LoadCommand loadCommand) {
    GWRunnable operation = () -> {
      // Here the context is opened inside the lambda, so it lives within the separate transaction,
      // unlike clearErrorTable, which opens it outside.
      try (LoaderContext loaderContext = DatabaseDependencies.getDatabase().getDataModel().getDataModelLoaderSupport().createLoaderContext(loadCommand, false, true, null)) {
        DatabaseDependencies.getDatabase().getDataModel().getDataModelLoaderSupport().clearExclusionTable(loaderContext);
      }
    };

    runInSeparateTransaction(operation);
  }

  private void clearStagingTables() {
    PLLoggerCategory.SERVER_DATABASE_STAGING.debug("[staging tables] staging table clear requested...");
    verifyCalledFromWithinPristineTransaction();

    LoadCommand loadCommand = createAndCommitLoadCommand(LoadCommandType.TC_STAGINGCLEARED, Collections.<NameValuePair<String, String>>emptyList());
    try (LoaderContext loaderContext = DatabaseDependencies.getDatabase().getDataModel().getDataModelLoaderSupport().createLoaderContext(loadCommand, false, true, null)) {
      clearStagingTablesCore(loaderContext);
      setReturnValue(loadCommand.getPublicID());
    }
  }

  private void clearStagingTablesCore(final LoaderContext loaderContext) {
    GWRunnable operation = () -> {
      DatabaseDependencies.getDatabase().getDataModel().getDataModelLoaderSupport().clearStagingTables(loaderContext);
    };

    runInSeparateTransaction(operation);
  }

  /**
   * Reports as operations completed the number of operations summed over all the command's steps;
   * for example, steps holding 3 and 2 operations give 5.
   */
  private int deleteExcludedRowsFromStagingTables(LoadCommandType type) {
    LoadCommand loadCommand = createAndCommitLoadCommand(type, Collections.<NameValuePair<String, String>>emptyList());
    deleteExcludedRowsFromStagingTables(loadCommand);

    // The steps are read only after the delete has run, since the delete is what records them
    // against this LoadCommand.
    LoadStep[] steps = loadCommand.getSteps();
    int totalOps = 0;

    for (LoadStep step : steps) {
      totalOps += step.getOperations().length;
    }

    setOperationsCompleted(totalOps);
    setReturnValue(loadCommand.getPublicID());

    return totalOps;
  }

  /**
   * Overload keyed on the LoadCommand; it does the logging and the session check that the
   * type-keyed overload skips.
   */
  private void deleteExcludedRowsFromStagingTables(LoadCommand loadCommand) {
    PLLoggerCategory.SERVER_DATABASE_STAGING.debug("[staging tables] deletion of excluded rows from staging tables requested...");
    verifyCalledFromWithinPristineTransaction();

    deleteExcludedRowsFromStagingTablesCore(loadCommand);
  }

  private void deleteExcludedRowsFromStagingTablesCore(final LoadCommand loadCommand) {
    GWRunnable operation = () -> {
      try (LoaderContext loaderContext = DatabaseDependencies.getDatabase().getDataModel().getDataModelLoaderSupport().createLoaderContext(loadCommand, false, true, null)) {
        DatabaseDependencies.getDatabase().getDataModel().getDataModelLoaderSupport().deleteExcludedRowsFromStagingTables(loaderContext);
      }
    };

    runInSeparateTransaction(operation);
  }

  private void populateExclusionTable() {
    PLLoggerCategory.SERVER_DATABASE_STAGING.debug("[staging tables] population of exclusion table requested...");
    verifyCalledFromWithinPristineTransaction();

    LoadCommand loadCommand = createAndCommitLoadCommand(LoadCommandType.TC_EXCLUSIONPOP, Collections.<NameValuePair<String, String>>emptyList());
    populateExclusionTableCore(loadCommand);
  }

  private void populateExclusionTableCore(final LoadCommand loadCommand) {
    GWRunnable operation = () -> {
      try (LoaderContext loaderContext = DatabaseDependencies.getDatabase().getDataModel().getDataModelLoaderSupport().createLoaderContext(loadCommand, false, true, null)) {
        DatabaseDependencies.getDatabase().getDataModel().getDataModelLoaderSupport().populateExclusionTable(loaderContext);
      }
    };

    runInSeparateTransaction(operation);
  }

  /**
   * Encrypts data on the staging tables.
   *
   * @return the number of tables updated.
   */
  private int encryptDataOnStagingTables() {
    PLLoggerCategory.SERVER_DATABASE_STAGING.debug("[staging tables] staging table encryption requested...");
    verifyCalledFromWithinPristineTransaction();
    DataModelLoaderSupport loaderSupport = DatabaseDependencies.getDatabase().getDataModel().getDataModelLoaderSupport();
    LoadCommand loadCommand = createAndCommitLoadCommand(LoadCommandType.TC_TABLESENCRYPTED, Collections.<NameValuePair<String, String>>emptyList());
    // Unlike the other operations, this context is opened with false as its third argument.
    try (LoaderContext loaderContext = loaderSupport.createLoaderContext(loadCommand, false, false, null))
    {
      // The runnables are created here and executed together in a separate transaction.
      List<ColumnEncryptionRunnable> encryptionRunnables = loaderSupport.createStagingTableEncryptionRunnables(loaderContext);
      // All runnables run inside one transaction, so a failure in any of them passes through
      // runInSeparateTransaction's exception handling for the whole set.
      runInSeparateTransaction(() -> {
        for (ColumnEncryptionRunnable encryptionRunnable : encryptionRunnables) {
          encryptionRunnable.run();
        }
      });
      // The count is the number of runnables created, one per table, not the number of rows
      // encrypted.
      int numTablesUpdated = encryptionRunnables.size();
      setOperationsCompleted(numTablesUpdated);
      setReturnValue(loadCommand.getPublicID());
      return numTablesUpdated;
    }
  }

  /**
   * Updates statistics on the staging tables.
   *
   * @return the number of tables updated.
   */
  private int updateStatisticsOnStagingTables() {
    PLLoggerCategory.SERVER_DATABASE_STAGING.debug("[staging tables] staging table update statistics requested...");
    verifyCalledFromWithinPristineTransaction();
    LoadCommand loadCommand = createAndCommitLoadCommand(LoadCommandType.TC_DBSTATSUPDATED, Collections.<NameValuePair<String, String>>emptyList());
    // Statistics are gathered directly, with no LoaderContext and no separate transaction; the
    // LoadCommand only brackets the work with start and end times.
    int numTablesUpdated = DatabaseDependencies.getDatabase().getDBStatisticsSupport().updateDatabaseStatistics(
          true, new DBStatisticsStatus(), true, false, false);
    // The LoadCommand's bundle was already committed once at creation, and the end time is
    // committed through it again.
    loadCommand.setEndTime(PLDependencies.getSystemClock().getDateTime());

    // Commit the end time of the LoadCommand
    loadCommand.getBundle().commit();
    setReturnValue(loadCommand.getPublicID());
    return numTablesUpdated;
  }

  private int integrityCheckStagingTableContents() {
    IntegrityCheckedTableImportBatchProcessParams params = (IntegrityCheckedTableImportBatchProcessParams) _params;
    List<NameValuePair<String, String>> nvps = new ArrayList<>();
    nvps.add(asNameValuePair("clearErrorTable", params.getClearErrorTable()));
    nvps.add(asNameValuePair("populateExclusionTable", params.getPopulateExclusionTable()));
    nvps.add(asNameValuePair("allowRefsToExistingNonAdminRows", params.getAllowRefsToExistingNonAdminRows()));
    // Records the loader XML node as raw text, or null when the configuration has no loader node.
    nvps.add(asNameValuePair("parallelism", DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode().getLoaderXMLNode() != null ?
          DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode().getLoaderXMLNode().asUTFString() : null));
    // When no thread count was given, the record shows the configured default; the value actually
    // passed to the loader stays null.
    nvps.add(asNameValuePair("numThreadsIntegrityChecking", params.getNumThreads(), DatabaseDependencies.getDatabaseConfiguration().getLoaderConfiguration().getNumberOfThreadsForIntegrityChecking()));
    LoadCommand loadCommand = createAndCommitLoadCommand(LoadCommandType.TC_INTEGRITYCHECKED, nvps);
    int operationsFailed = integrityCheckStagingTableContents(params.getClearErrorTable(), params.getPopulateExclusionTable(), params.getAllowRefsToExistingNonAdminRows(), params.getNumThreads(), loadCommand);
    setOperationsFailed(operationsFailed);
    setReturnValue(loadCommand.getPublicID());
    return operationsFailed;
  }

  private int integrityCheckStagingTableContents(Boolean clearErrorTable, Boolean populateExclusionTable, Boolean allowRefsToExistingNonAdminRows, Integer numThreadsIntegrityChecking, LoadCommand loadCommand) {
    PLLoggerCategory.SERVER_DATABASE_STAGING.debug("[staging tables] validation requested (clearErrorTable={}, populateExclusionTable={})", clearErrorTable, populateExclusionTable);

    // The maintenance-mode check runs before the session check, so a server in multiuser mode
    // fails first with TableImportServiceException.
    verifyServerIsInMaintenanceMode("validatestaging");
    verifyCalledFromWithinPristineTransaction();

    // A null flag means references to existing non-admin rows are allowed.
    if (allowRefsToExistingNonAdminRows == null) {
      allowRefsToExistingNonAdminRows = Boolean.TRUE;
    }
    // A null count skips the check; 1 and 100 pass, while 0 or 101 throw with the value in the
    // message.
    if ((numThreadsIntegrityChecking != null) && (numThreadsIntegrityChecking < 1 || numThreadsIntegrityChecking > 100)) {
      throw new TableImportServiceException("Argument numThreadsIntegrityChecking must not be less than 1 or greater than 100.  Value was " +
              numThreadsIntegrityChecking.toString() + ".");
    }

    try (LoaderContext loaderContext = DatabaseDependencies.getDatabase().getDataModel().getDataModelLoaderSupport()
        .createLoaderContext(loadCommand, false, allowRefsToExistingNonAdminRows, numThreadsIntegrityChecking)) {
      DBLoadResult loadResult = integrityCheckStagingTableContentsCore(clearErrorTable, populateExclusionTable, loaderContext);
      return loadResult.getNumErrors();
    }
  }


  private DBLoadResult integrityCheckStagingTableContentsCore(Boolean clearErrorTable, Boolean populateExclusionTable, final LoaderContext loaderContext) {
    // A one-element array lets the lambda hand its result back out, since captured locals must be
    // effectively final.
    final DBLoadResult[] loadResults = new DBLoadResult[1];

    // Null flags default to true, so callers that leave them unset both clear errors and populate
    // exclusions.
    if (clearErrorTable == null) {
      clearErrorTable = Boolean.TRUE;
    }

    if (populateExclusionTable == null) {
      populateExclusionTable = Boolean.TRUE;
    }

    // Clearing runs in its own transaction, committed before the check starts, so old errors are
    // gone even if the check then fails.
    if (clearErrorTable) {
      clearErrorTableCore(loaderContext);
    }

    GWRunnable operation = () -> {
      loadResults[0] = DatabaseDependencies.getDatabase().getDataModel().getDataModelLoaderSupport().integrityCheckPhase(loaderContext);
    };

    runInSeparateTransaction(operation);

    // Exclusions are populated only when the check found errors, under a separate committed
    // TC_EXCLUSIONPOP command with its own context, not the caller's.
    if (populateExclusionTable && loadResults[0].getNumErrors() > 0) {
      LoadCommand popExclusionLC = createAndCommitLoadCommand(LoadCommandType.TC_EXCLUSIONPOP, Collections.<NameValuePair<String, String>>emptyList());
      populateExclusionTableCore(popExclusionLC);
    }

    return loadResults[0];
  }

  private int integrityCheckStagingTableContentsAndLoadSourceTables() {

    LoadedTableImportBatchProcessParams params = (LoadedTableImportBatchProcessParams) _params;
    List<NameValuePair<String, String>> nvps = new ArrayList<>();
    nvps.add(asNameValuePair("clearErrorTable", params.getClearErrorTable()));
    nvps.add(asNameValuePair("populateExclusionTable", params.getPopulateExclusionTable()));
    nvps.add(asNameValuePair("updateDBStatisticsWithEstimates", params.getUpdateDBStatsWithEstimates()));
    nvps.add(asNameValuePair("allowRefsToExistingNonAdminRows", params.getAllowRefsToExistingNonAdminRows()));
    nvps.add(asNameValuePair("parallelism", DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode().getLoaderXMLNode() != null ?
          DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode().getLoaderXMLNode().asUTFString() : null));
    nvps.add(asNameValuePair("numThreadsIntegrityChecking", params.getNumThreads(), DatabaseDependencies.getDatabaseConfiguration().getLoaderConfiguration().getNumberOfThreadsForIntegrityChecking()));
    // The command type comes from the parameters, so the record says TC_SOURCELOADED or
    // TC_ZONESOURCELOADED, and loadSourceTablesCore later reads it back.
    LoadCommand loadCommand = createAndCommitLoadCommand(params.getLoadCommandType(), nvps);
    loadCommand.getBundle().commit();
    // Forced failure is switched on only for the duration of this run and switched off again after
    // it returns.
    if (params.isForceFail()) {
      LoaderSQLIntegrityCheck.setForceFail(true);
    }

    int operationsFailed = integrityCheckStagingTableContentsAndLoadSourceTables(params.getClearErrorTable(), params.getPopulateExclusionTable(), params.getUpdateDBStatsWithEstimates(), params.getAllowRefsToExistingNonAdminRows(), params.getNumThreads(), loadCommand);
    setOperationsFailed(operationsFailed);
    if (params.isForceFail()) {
      LoaderSQLIntegrityCheck.setForceFail(false);
    }
    setReturnValue(loadCommand.getPublicID());
    return operationsFailed;
  }

  private int integrityCheckStagingTableContentsAndLoadSourceTables(Boolean clearErrorTable, Boolean populateExclusionTable, Boolean updateDBStatisticsWithEstimates, Boolean allowRefsToExistingNonAdminRows, Integer numThreadsIntegrityChecking, LoadCommand loadCommand) {
    PLLoggerCategory.SERVER_DATABASE_STAGING.debug("[staging tables] staging table integrity check and load requested...");

    verifyServerIsInMaintenanceMode("integritycheckandload");
    // Refuses to start when the table import manager reports an earlier load that ran and failed.
    PLDependencies.getTableImportManager().checkLoaderDidNotRunAndFail();
    DBLoadResult result;

    try (LoaderContext loaderContext = DatabaseDependencies.getDatabase().getDataModel().getDataModelLoaderSupport().createLoaderContext(loadCommand, updateDBStatisticsWithEstimates,
        allowRefsToExistingNonAdminRows == null || allowRefsToExistingNonAdminRows, numThreadsIntegrityChecking)) {
      result = integrityCheckStagingTableContentsCore(clearErrorTable, populateExclusionTable, loaderContext);

      // Any integrity error stops the run before the load, and the error count becomes the
      // failed-operation count.
      if (result.getNumErrors() > 0) {
        return result.getNumErrors();
      } else {
        verifyCalledFromWithinPristineTransaction();

        DBLoadResult loadResult = loadSourceTablesCore(loaderContext);

        // Staging tables are cleared only after a load with zero errors; after a failed load they
        // stay for inspection and retry.
        if (loadResult.getNumErrors() == 0) {
          clearStagingTablesCore(loaderContext);
        }

        return loadResult.getNumErrors();
      }
    }
  }

  private void verifyServerIsInMaintenanceMode(String operation) {
    // Passes at once while tests run or in dev mode; otherwise the run level must be earlier than
    // MULTIUSER.
    if (!InitTab.isRunningTests()) {
      // Normally, we want to insist the server is in maintenance mode.
      // Unit tests, however, will circumvent this requirement.
      if (!ServerModeUtil.isDev()) {
        if (InitTab.getInstance().getRunLevel().isEarlier(Runlevel.MULTIUSER)) {
          // all ok - we are in maintenance mode
          return;
        }
        // otherwise, the server is not in maintenance mode
        throw new TableImportServiceException("Server must be in maintenance mode when executing loader operation '" + operation + "'");
      }
    }
  }

  /**
   * Each call uses a new bundle and commits it before returning, so the record exists even if the
   * operation that follows fails; an empty list stores no parameters.
   */
  private LoadCommand createAndCommitLoadCommand(LoadCommandType type, List<NameValuePair<String, String>> parameterPairs) {
    Bundle bundle = new EntityBundleImpl();
    LoadCommand loadCommand = new LoadCommand(bundle);
    Date startTime = PLDependencies.getSystemClock().getDateTime();
    Key userID = PLDependencies.getCommonDependencies().getCurrentUserID();

    loadCommand.setStartTime(startTime);
    loadCommand.setCommandType(type);
    // The calling user is taken from the current common dependencies, which doWork has set to the
    // token captured at construction.
    InternalMethods.asLoadCommandInternal(loadCommand).setCallingUserID(userID);

    for (NameValuePair<String, String> parameterPair : parameterPairs) {
      LoadParameter lhp = new LoadParameter(bundle);
      lhp.setLoadCommand(loadCommand);
      lhp.setParameterName(parameterPair.getName());
      lhp.setParameterValue(parameterPair.getValue());
      loadCommand.addToParameterNameValuePairs(lhp);
    }

    bundle.commit();

    return loadCommand;
  }

  private DBLoadResult loadSourceTablesCore(final LoaderContext loaderContext) {

    final DBLoadResult[] loadResults = new DBLoadResult[1];

    // Repeats the caller's failed-load check just before indexes are dropped.
    PLDependencies.getTableImportManager().checkLoaderDidNotRunAndFail();

    // Drop deferrable indices prior to load
    try {
      int indexes_dropped = PLDependencies.getTableImportManager().dropDeferrableIndexes();
      PLLoggerCategory.SERVER_DATABASE_STAGING.info("Indexes dropped before load = " + indexes_dropped);
    } catch (Throwable e) {
      // Unchecked exceptions and errors pass through unchanged; checked ones are wrapped in
      // RuntimeException.
      Throwables.throwIfUnchecked(e);
      throw new RuntimeException(e);
    }

    GWRunnable operation = () -> {

      // The load only runs if the system parameter table exists in the database.
      DBCatalogSupport dbCatalogSupport = DatabaseDependencies.getDatabase().getDBCatalogSupport();

      if (dbCatalogSupport != null) {
          // loadResults[0] is assigned only when catalog support exists and the system parameter
          // table is present.
          if (dbCatalogSupport.tableExists(TableMetadata.getTableName(SystemParameter.TYPE.get()))) {
              loaderContext.setBeginLoadTimestamp(PLDependencies.getCommonDependencies().getTimestamp());

              LoadCommand lc = (LoadCommand) ReadOnlyBundle.getSharedInstance().loadBean(
                      loaderContext.getLoadCommandID());

              // Command-specific callbacks are added for every load except a zone source load; if
              // the command cannot be read, they are added.
              boolean addSpecificCallbacks = lc == null ||
                      !lc.getCommandType().equals(LoadCommandType.TC_ZONESOURCELOADED);

              LoaderCallback[] lcs = ServerDependencies.getLoaderCallbackLoader().getLoaderCallbacks(addSpecificCallbacks);

              loaderContext.setLoaderCallbacks(lcs);

              loadResults[0] = DatabaseDependencies.getDatabase().getDataModel().getDataModelLoaderSupport().loadPhase(loaderContext);

          }
      }
    };

    runInSeparateTransaction(operation);

    // Recreate the perf-only indexes after load
    PLDependencies.getTableImportManager().recreatePerfOnlyIndexes(loaderContext);

    // The in-progress record is kept under tests and deleted otherwise.
    if (!InitTab.isRunningTests())
      PLDependencies.getTableImportManager().deleteLoaderInProgressRecord();

    return loadResults[0];
  }

  private void verifyCalledFromWithinPristineTransaction() {
    // When a transaction session is already open, the message is handed to Assert.check.
    if (ServerDependencies.getTransactionManager().isSessionOpen()) {
      Assert.check("Expected to be called outside of a transaction.");
    }
  }

  /**
   * Runs the operation as an ActiveUserTransaction through the transaction manager and unwraps a
   * TransactionException: a RuntimeException cause is rethrown unchanged, and any other cause is
   * wrapped in a new RuntimeException after the failure is logged.
   */
  private void runInSeparateTransaction(final GWRunnable operation) {
    try {
      // Execute in a separate transaction.
      ServerDependencies.getTransactionManager().execute(new ActiveUserTransaction() {
        @Override
        public void run() throws Exception {
          operation.run();
        }
      });
    } catch (TransactionException te) {
      PLLoggerCategory.SERVER_DATABASE_STAGING.error("Unexpected exception", te);

      if (te.getCause() instanceof RuntimeException) {
        throw (RuntimeException) te.getCause();
      } else {
        throw new RuntimeException(te.getCause());
      }
    }
  }

  private class TableImportServiceException extends RuntimeException {
    public TableImportServiceException(String message) {
      super(message);
    }
  }

  /**
   * A null value is stored as a null string.
   */
  private static NameValuePair<String, String> asNameValuePair(String name, Object value) {
    return new NameValuePair<>(name, value != null ? value.toString() : null);
  }

  /**
   * Falls back to the default's text when the value is null, so the default must be non-null in
   * that case; for example, a null thread count with a configured 8 records "8".
   */
  private static NameValuePair<String, String> asNameValuePair(String name, Object value, Object defaultvalue) {
    return new NameValuePair<>(name, value != null ? value.toString() : defaultvalue.toString());
  }
}
