/*
 * Runs staging-table loader operations on a batch server and records each one as a LoadCommand
 * with a start and an end time. The operations are clearing the error, exclusion and staging
 * tables, populating the exclusion table, deleting excluded rows, encrypting, updating statistics,
 * integrity checking and loading source tables. Each public operation first checks that this is a
 * batch server, then serializes on one static lock and checks that no transaction session is open.
 * It then runs its loader-support work through runInSeparateTransaction and stamps the end time in
 * a fresh bundle. The AsBatchProcess variants wrap the same calls in a
 * TableImportServiceBatchProcess, which reports completed or failed counts. The full load path
 * runs the integrity check, loads only when it finds no errors, and clears the staging tables only
 * after an error-free load.
 */
package com.elnovio.pl.system.staging.impl;

import com.elnovio.commons.collections.NameValuePair;
import com.elnovio.pl.domain.upgrader.impl.SystemParameterImpl;
import com.elnovio.pl.system.batchprocessing.SinglePhaseBatchProcess;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.StandardDatabase;
import com.elnovio.pl.system.database.datamodel.DBLoadResult;
import com.elnovio.pl.system.database.datamodel.LoaderCallback;
import com.elnovio.pl.system.database.datamodel.LoaderContext;
import com.elnovio.pl.system.database.datamodel.loader.DataModelLoaderSupport;
import com.elnovio.pl.system.database.dbstatistics.DBStatisticsStatus;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.schema.ColumnEncryptionRunnable;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.AlreadyRunningException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.system.staging.TableImportManager;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;
import com.elnovio.pl.system.util.DateFormatUtil;

import gw.api.system.server.Runlevel;
import gw.api.system.server.ServerModeUtil;
import gw.api.tools.ProcessID;
import gw.i18n.DateTimeFormat;
import typekey.BatchProcessType;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import entity.LoadCommand;
import entity.LoadParameter;
import entity.LoadStep;
import typekey.LoadCommandType;
import entity.SystemParameter;
import gw.pl.util.Assert;
import gw.pl.util.GWRunnable;
import gw.processes.BatchProcess;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.List;

public class TableImportManagerImpl implements TableImportManager {
  
  /**
   * Registers the single instance with PLDependencies; because the constructor is private, this is
   * the only way the class is instantiated.
   */
  public static void init() {
    PLDependencies.setTableImportManager( new TableImportManagerImpl() );
  }

  private TableImportManagerImpl() {
  }

  /**
   * Static monitor that every public staging operation synchronizes on, so within this class
   * loader only one of them runs at a time, even across threads.
   */
  private static final Object LOCK_TOKEN = new Object();

  /**
   * {@inheritDoc}
   *
   * @see TableImportManager#clearErrorTable
   */
  public void clearErrorTable(final LoadCommand loadCommand) {
    // Checked before the lock is taken, so a non-batch server fails at once with
    // TableImportServiceException instead of waiting behind a running operation.
    this.checkAllowedToPerformAction();

    synchronized (TableImportManagerImpl.LOCK_TOKEN) {
      PLLoggerCategory.SERVER_DATABASE_STAGING.debug("[staging tables] error table clear requested...");
      // Checked inside the lock, because the Core step opens its own transaction and the end-time
      // commit uses a new bundle, neither of which should join a caller's open session.
      this.verifyCalledFromWithinPristineTransaction();
      // The second argument is true, the same value the integrity check uses when
      // allowRefsToExistingNonAdminRows is null.
      final LoaderContext loaderContext = DatabaseDependencies.getDatabase().getDataModel().
        getDataModelLoaderSupport().createLoaderContext( loadCommand, true );
      this.clearErrorTableCore( loaderContext );
      // The LoaderContext overload stamps the end time on the command taken from
      // getLoadCommandInNewBundle, committed apart from the clearing transaction.
      this.setAndCommitEndTime( loaderContext );
    }
  }

  private void clearErrorTableCore(final LoaderContext loaderContext) {

    // Loader support is looked up inside run, so it is fetched within the new transaction rather
    // than when the runnable is built.
    final GWRunnable operation = new GWRunnable() {
      public void run() {

        final DataModelLoaderSupport loaderSupport = DatabaseDependencies.getDatabase().
          getDataModel().getDataModelLoaderSupport();

        loaderSupport.clearErrorTables( loaderContext );
      }
    };

    this.runInSeparateTransaction( operation );
  }

  /**
   * {@inheritDoc}
   *
   * @see TableImportManager#clearExclusionTable
   */
  public void clearExclusionTable(final LoadCommand loadCommand) {

    this.checkAllowedToPerformAction();
    
    synchronized (TableImportManagerImpl.LOCK_TOKEN) {
      PLLoggerCategory.SERVER_DATABASE_STAGING.debug("[staging tables] exclusion table clear requested...");

      this.verifyCalledFromWithinPristineTransaction();
      // Unlike clearErrorTable, the LoaderContext is built inside the runnable, so the end time
      // goes through the LoadCommand overload instead.
      this.clearExclusionTableCore( loadCommand );
      this.setAndCommitEndTime( loadCommand );
    }
  }

  private void clearExclusionTableCore(final LoadCommand loadCommand) {

    final GWRunnable operation = new GWRunnable() {
      public void run() {

        final LoaderContext loaderContext = DatabaseDependencies.getDatabase().getDataModel().
          getDataModelLoaderSupport().createLoaderContext( loadCommand, true );

        final DataModelLoaderSupport loaderSupport = DatabaseDependencies.
          getDatabase().getDataModel().getDataModelLoaderSupport();

        loaderSupport.clearExclusionTable( loaderContext );
      }
    };

    this.runInSeparateTransaction( operation );
  }

  /**
   * {@inheritDoc}
   *
   * @see TableImportManager#clearStagingTables
   */
  public void clearStagingTables(final LoadCommand loadCommand) {

    this.checkAllowedToPerformAction();
    
    synchronized (TableImportManagerImpl.LOCK_TOKEN) {

      PLLoggerCategory.SERVER_DATABASE_STAGING.debug("[staging tables] staging table clear requested...");
      this.verifyCalledFromWithinPristineTransaction();
      final LoaderContext loaderContext = DatabaseDependencies.getDatabase().getDataModel().
        getDataModelLoaderSupport().createLoaderContext( loadCommand, true );
      this.clearStagingTablesCore( loaderContext );
      this.setAndCommitEndTime( loaderContext );
    }
  }

  private void clearStagingTablesCore(final LoaderContext loaderContext) {

    final GWRunnable operation = new GWRunnable() {
      public void run() {

        final DataModelLoaderSupport loaderSupport = DatabaseDependencies.getDatabase().
          getDataModel().getDataModelLoaderSupport();

        loaderSupport.clearStagingTables( loaderContext );
      }
    };

    this.runInSeparateTransaction( operation );
  }

  /**
   * {@inheritDoc}
   *
   * @see TableImportManager#deleteExcludedRowsFromStagingTablesAsBatchProcess
   */
  public ProcessID deleteExcludedRowsFromStagingTablesAsBatchProcess()
    throws AlreadyRunningException {
    
    final BatchProcess process =
      new TableImportServiceBatchProcess(BatchProcessType.TC_STDELETEEXCLUDED.get()) {
        protected void runInTransaction() {

          // The command is committed in its own bundle before any work, so its record and start
          // time persist even if the deletion throws.
          final LoadCommand loadCommand =
            createAndCommitLoadCommand(LoadCommandType.TC_EXCLUDEDDELETED.get(), new NameValuePair[0]);
  
          deleteExcludedRowsFromStagingTables(loadCommand);

          // The completed count is the total of operations over every step read back from the
          // command; for example, steps holding 3 and 4 operations report 7.
          int totalOps = 0;
          final LoadStep[] steps = loadCommand.getSteps();

          for (LoadStep step : steps) {
            totalOps += step.getOperations().length;
          }

          setOperationsCompleted(totalOps);
        }
      };

    // AlreadyRunningException, declared by this method, can only come from this call, because
    // building the process throws no checked exceptions.
    return PLDependencies.getBatchProcessManager().startBatchProcess( process );
  }

  /**
   * {@inheritDoc}
   *
   * @see TableImportManager#deleteExcludedRowsFromStagingTables
   */
  public void deleteExcludedRowsFromStagingTables(
    final LoadCommand loadCommand) {
    
    this.checkAllowedToPerformAction();

    synchronized (TableImportManagerImpl.LOCK_TOKEN) {

      PLLoggerCategory.SERVER_DATABASE_STAGING.debug("[staging tables] deletion of excluded rows " +
        "from staging tables requested...");

      this.verifyCalledFromWithinPristineTransaction();
      this.deleteExcludedRowsFromStagingTablesCore( loadCommand );
      this.setAndCommitEndTime( loadCommand );
    }
  }

  private void deleteExcludedRowsFromStagingTablesCore(
    final LoadCommand loadCommand) {
    
    final GWRunnable operation = new GWRunnable() {
      public void run() {

        final LoaderContext loaderContext = DatabaseDependencies.getDatabase().getDataModel().
          getDataModelLoaderSupport().createLoaderContext( loadCommand, true );

        final DataModelLoaderSupport loaderSupport = DatabaseDependencies.
          getDatabase().getDataModel().getDataModelLoaderSupport();

        loaderSupport.deleteExcludedRowsFromStagingTables( loaderContext );
      }
    };

    this.runInSeparateTransaction( operation );
  }


  /**
   * {@inheritDoc}
   *
   * @see TableImportManager#populateExclusionTableAsBatchProcess
   */
  public ProcessID populateExclusionTableAsBatchProcess()
    throws AlreadyRunningException {

    final BatchProcess process = new TableImportServiceBatchProcess(BatchProcessType.TC_STPOPEXCLUDED.get()) {
        protected void runInTransaction() {

          // The command has no parameters; its end time is stamped by populateExclusionTable once
          // the population transaction returns.
          final LoadCommand loadCommand =
            createAndCommitLoadCommand(LoadCommandType.TC_EXCLUSIONPOP.get(), new NameValuePair[0]);

          populateExclusionTable(loadCommand);
        }
      };
    return PLDependencies.getBatchProcessManager().startBatchProcess(process);
  }

  /**
   * {@inheritDoc}
   *
   * @see TableImportManager#populateExclusionTable
   */
  public void populateExclusionTable(final LoadCommand loadCommand) {

    this.checkAllowedToPerformAction();
    
    synchronized( TableImportManagerImpl.LOCK_TOKEN ) {
      PLLoggerCategory.SERVER_DATABASE_STAGING.
        debug("[staging tables] population of exclusion table requested...");

      this.verifyCalledFromWithinPristineTransaction();
      this.populateExclusionTableCore( loadCommand );
      this.setAndCommitEndTime( loadCommand );
    }
  }

  private void populateExclusionTableCore(final LoadCommand loadCommand) {

    final GWRunnable operation = new GWRunnable() {
      public void run() {

        final LoaderContext loaderContext = DatabaseDependencies.getDatabase().getDataModel().
          getDataModelLoaderSupport().createLoaderContext( loadCommand, true );

        final DataModelLoaderSupport loaderSupport = DatabaseDependencies.
          getDatabase().getDataModel().getDataModelLoaderSupport();

        loaderSupport.populateExclusionTable( loaderContext );
      }
    };

    this.runInSeparateTransaction( operation );
  }

  /**
   * {@inheritDoc}
   *
   * @see TableImportManager#updateStatisticsOnStagingTablesAsBatchProcess
   */
  public ProcessID updateStatisticsOnStagingTablesAsBatchProcess()
    throws AlreadyRunningException {
    
    final BatchProcess process = new TableImportServiceBatchProcess(BatchProcessType.TC_STSTATISTICS.get()) {
        protected void runInTransaction() {

          final LoadCommand loadCommand =
            createAndCommitLoadCommand(LoadCommandType.TC_DBSTATSUPDATED.get(), new NameValuePair[0]);
          
          // The number of tables whose statistics were updated becomes the completed-operations
          // count.
          setOperationsCompleted(updateStatisticsOnStagingTables(loadCommand));
      }
    };
    
    return PLDependencies.getBatchProcessManager().startBatchProcess(process);
  }

  /**
   * Builds one encryption runnable per staging-table target outside any transaction, runs all of
   * them inside one separate transaction, and returns how many there were.
   */
  public int encryptDataOnStagingTables(final LoadCommand loadCommand) {
    this.checkAllowedToPerformAction();

    synchronized (TableImportManagerImpl.LOCK_TOKEN) {

      this.verifyCalledFromWithinPristineTransaction();

      final DataModelLoaderSupport loaderSupport = DatabaseDependencies.
        getDatabase().getDataModel().getDataModelLoaderSupport();

      // Unlike the clear operations, this context is created with false as the second argument and
      // outside the transaction.
      final LoaderContext loaderContext = loaderSupport.createLoaderContext( loadCommand, false );
      final List<ColumnEncryptionRunnable> encryptionRunnables = loaderSupport.
        createStagingTableEncryptionRunnables( loaderContext );

      // All runnables share one transaction; the first one that throws stops the loop and leaves
      // as a RuntimeException, so the end time below is never stamped.
      this.runInSeparateTransaction( new GWRunnable() {
        public void run() throws Exception {
          for ( final ColumnEncryptionRunnable encryptionRunnable : encryptionRunnables ) {
            encryptionRunnable.run();
          }
        }
      } );

      // The list size is returned only after every runnable has run without throwing, so it equals
      // the number of runnables that ran.
      final int numTablesUpdated = encryptionRunnables.size();
      this.setAndCommitEndTime( loadCommand );
      return numTablesUpdated;

    }
  }

  public ProcessID encryptDataOnStagingTablesAsBatchProcess() throws AlreadyRunningException
  {
    final BatchProcess process =
        new TableImportServiceBatchProcess(BatchProcessType.TC_STENCRYPT.get())
        {
          protected void runInTransaction()
          {
            final LoadCommand loadCommand =
              createAndCommitLoadCommand(LoadCommandType.TC_TABLESENCRYPTED.get(), new NameValuePair[0]);

            setOperationsCompleted(encryptDataOnStagingTables(loadCommand));
          }
        };

    return PLDependencies.getBatchProcessManager().startBatchProcess(process);
  }

  /**
   * {@inheritDoc}
   *
   * @see TableImportManager#updateStatisticsOnStagingTables
   */
  public int updateStatisticsOnStagingTables(final LoadCommand loadCommand) {

    this.checkAllowedToPerformAction();

    synchronized( TableImportManagerImpl.LOCK_TOKEN ) {

      this.verifyCalledFromWithinPristineTransaction();

      // Runs directly rather than through runInSeparateTransaction; the flags ask for tables only
      // and standard statistics, without histograms or millisecond statistics.
      final int numTablesUpdated = DatabaseDependencies.getDatabase().
        getDBStatisticsSupport().updateDatabaseStatistics(
        true /* tablesOnly */, new DBStatisticsStatus(),
        true /* standardStats */, false /* histograms */, false /* millisStats */ );

      this.setAndCommitEndTime( loadCommand );
      return numTablesUpdated;
    }
  }

  /**
   * {@inheritDoc}
   *
   * @see TableImportManager#integrityCheckStagingTableContentsAsBatchProcess
   */
  public ProcessID integrityCheckStagingTableContentsAsBatchProcess(
    final Boolean clearErrorTable, final Boolean populateExclusionTable, final Boolean allowRefsToExistingNonAdminRows)
  throws AlreadyRunningException
  {
    final BatchProcess process =
      new TableImportServiceBatchProcess(BatchProcessType.TC_STINTEGRITYCHECK.get()) {
      protected void runInTransaction() {

        // The parameters are stored as strings; a null Boolean is stored as a null value, not as
        // "false".
        final NameValuePair[] nvps = new NameValuePair[4];
        nvps[0] = new NameValuePair<String, String>("clearErrorTable", (clearErrorTable != null ? clearErrorTable.toString() : null));
        nvps[1] = new NameValuePair<String, String>("populateExclusionTable", (populateExclusionTable != null ? populateExclusionTable.toString() : null));
        nvps[2] = new NameValuePair<String, String>("allowRefsToExistingNonAdminRows", (allowRefsToExistingNonAdminRows != null ? allowRefsToExistingNonAdminRows.toString() : null));
        try {
           // The loader XML node is serialized as UTF-8 text to record the parallelism settings;
           // when the node is absent the value is null.
           nvps[3] = new NameValuePair<String, String>("parallelism", (DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode().getLoaderXMLNode() != null ? DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode().getLoaderXMLNode().asString("UTF-8") : null));
        } catch (UnsupportedEncodingException uee) {
           // When UTF-8 serialization throws, the whole fourth slot is set to null, not just its
           // value.
           nvps[3] = null;
        }

        final LoadCommand loadCommand =
          createAndCommitLoadCommand(LoadCommandType.TC_INTEGRITYCHECKED.get(), nvps);

        // The number of integrity errors is reported to the batch framework as failed operations.
        setOperationsFailed(integrityCheckStagingTableContents(clearErrorTable, populateExclusionTable, allowRefsToExistingNonAdminRows, loadCommand));
      }
    };

    return PLDependencies.getBatchProcessManager().startBatchProcess(process);
  }

  /**
   * {@inheritDoc}
   *
   * @see TableImportManager#integrityCheckStagingTableContents
   */
  public int integrityCheckStagingTableContents(
    final Boolean clearErrorTable, final Boolean populateExclusionTable, Boolean allowRefsToExistingNonAdminRows,
    final LoadCommand loadCommand) {

    this.checkAllowedToPerformAction();
    
    synchronized( TableImportManagerImpl.LOCK_TOKEN ) {
      PLLoggerCategory.SERVER_DATABASE_STAGING.
        debug("[staging tables] validation requested (clearErrorTable=" +
          clearErrorTable + ", populateExclusionTable=" + populateExclusionTable + ")");

      // Checked inside the lock; outside maintenance mode, tests or dev mode this throws
      // TableImportServiceException before any table is touched.
      this.verifyServerIsInMaintenanceMode("validatestaging");
      this.verifyCalledFromWithinPristineTransaction();
      // A null flag defaults to TRUE, matching the true that the clear operations pass to
      // createLoaderContext.
      if (allowRefsToExistingNonAdminRows == null) {
        allowRefsToExistingNonAdminRows = Boolean.TRUE;
      }
      final LoaderContext loaderContext = DatabaseDependencies.
        getDatabase().getDataModel().getDataModelLoaderSupport().
        createLoaderContext( loadCommand, allowRefsToExistingNonAdminRows );
      final DBLoadResult loadResult = this.integrityCheckStagingTableContentsCore(
        clearErrorTable, populateExclusionTable, loaderContext );
      this.setAndCommitEndTime( loaderContext );
      return loadResult.getNumErrors();
    }
  }

  /**
   * Passes when the run level is earlier than MULTIUSER, when tests are running, or when the
   * server is in dev mode; otherwise throws, naming the operation in the message.
   */
  private void verifyServerIsInMaintenanceMode(final String operation) {

    if ( InitTab.getInstance().getRunLevel().isEarlier(Runlevel.MULTIUSER) ||
      InitTab.isRunningTests() || ServerModeUtil.isDev() ) {
      return;
    }

    throw new TableImportServiceException(
      "Server must be in maintenance mode when excuting loader operation '" + operation + "'");
  }

  private DBLoadResult integrityCheckStagingTableContentsCore(final Boolean clearErrorTable,
    final Boolean populateExclusionTable, final LoaderContext loaderContext) {

    // A one-element array lets the anonymous runnable hand its result back, since captured locals
    // must be final.
    final DBLoadResult[] loadResults = new DBLoadResult[1];
    Boolean clearErrorTableTmp = clearErrorTable;
    // Null flags default to TRUE, so a caller passing nulls gets both the error-table clear and
    // the exclusion population.
    if(clearErrorTableTmp == null) {
      clearErrorTableTmp = Boolean.TRUE;
    }
    Boolean populateExclusionTableTmp = populateExclusionTable;
    if(populateExclusionTableTmp == null) {
      populateExclusionTableTmp = Boolean.TRUE;
    }
   
    // The clear runs and commits in its own transaction before the check, so the cleared error
    // table stays cleared even if the check then throws.
    if(clearErrorTableTmp.booleanValue() == true) {
      this.clearErrorTableCore( loaderContext );
    }

    final GWRunnable operation = new GWRunnable() {
      public void run() {

        final DataModelLoaderSupport loaderSupport = DatabaseDependencies.getDatabase().
          getDataModel().getDataModelLoaderSupport();

        loadResults[0] = loaderSupport.integrityCheckPhase( loaderContext );
      }
    };

    this.runInSeparateTransaction( operation );

    // Exclusion population runs only when requested and the check found errors. It gets its own
    // EXCLUSIONPOP command with its own start and end times, separate from the caller's command.
    // For example, a null flag with 3 errors populates, while 0 errors skips it.
    if (populateExclusionTableTmp.booleanValue() == true && loadResults[0].getNumErrors() > 0) {

      final LoadCommand popExclusionLC =
        createAndCommitLoadCommand(LoadCommandType.TC_EXCLUSIONPOP.get(), new NameValuePair[0]);

      this.populateExclusionTableCore(popExclusionLC);

      this.setAndCommitEndTime(popExclusionLC);
    }

    return loadResults[0];
  }

  /**
   * @see TableImportManager#integrityCheckStagingTableContentsAndLoadSourceTablesAsBatchProcess
   */
  public ProcessID integrityCheckStagingTableContentsAndLoadSourceTablesAsBatchProcess(final Boolean clearErrorTable,
    final Boolean populateExclusionTable, final Boolean updateDBStatisticsWithEstimates, final Boolean allowRefsToExistingNonAdminRows, LoadCommandType type)
    throws AlreadyRunningException
  {
    // Unlike the other batch variants, the command is built and committed here in the caller's
    // thread, so it records the caller's user ID and the type the caller chose before the process
    // starts.
    final NameValuePair[] nvps = new NameValuePair[5];
    nvps[0] = new NameValuePair<String, String>("clearErrorTable", (clearErrorTable != null ? clearErrorTable.toString() : null));
    nvps[1] = new NameValuePair<String, String>("populateExclusionTable", (populateExclusionTable != null ? populateExclusionTable.toString() : null));
    nvps[2] = new NameValuePair<String, String>("updateDBStatisticsWithEstimates", (updateDBStatisticsWithEstimates != null ? updateDBStatisticsWithEstimates.toString() : null));
    nvps[3] = new NameValuePair<String, String>("allowRefsToExistingNonAdminRows", (allowRefsToExistingNonAdminRows != null ? allowRefsToExistingNonAdminRows.toString() : null));
    try {
      nvps[4] = new NameValuePair<String, String>("parallelism", (DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode().getLoaderXMLNode() != null ? DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode().getLoaderXMLNode().asString("UTF-8") : null));
    } catch (UnsupportedEncodingException uee) {
      nvps[4] = null;
    }

    final LoadCommand loadCommand = createAndCommitLoadCommand(type, nvps);
    loadCommand.getBundle().commit();
    final BatchProcess process = new TableImportServiceBatchProcess(BatchProcessType.TC_STLOAD.get()) {
        protected void runInTransaction() {
          // The number of errors from either the integrity check or the load becomes the
          // failed-operations count.
          setOperationsFailed(integrityCheckStagingTableContentsAndLoadSourceTables(clearErrorTable, populateExclusionTable, updateDBStatisticsWithEstimates,
                  allowRefsToExistingNonAdminRows, loadCommand));
        }
    };
    return PLDependencies.getBatchProcessManager().startBatchProcess( process );
  }

  /**
   * Runs the integrity check and returns early on errors. Otherwise it loads the source tables and
   * clears the staging tables only if the load also had no errors; every path stamps the end time
   * on the same command.
   */
  public int integrityCheckStagingTableContentsAndLoadSourceTables(final Boolean clearErrorTable,
    final Boolean populateExclusionTable, final Boolean updateDBStatisticsWithEstimates, final Boolean allowRefsToExistingNonAdminRows, final LoadCommand loadCommand) {

    this.checkAllowedToPerformAction();
    
    synchronized( TableImportManagerImpl.LOCK_TOKEN ) {

      this.verifyServerIsInMaintenanceMode("integritycheckandload");

      // Null is read as true by short-circuiting before the Boolean would be unboxed.
      LoaderContext loaderContext =
        DatabaseDependencies.getDatabase().getDataModel().getDataModelLoaderSupport().
        createLoaderContext( loadCommand, allowRefsToExistingNonAdminRows == null || allowRefsToExistingNonAdminRows );

      DBLoadResult result = this.integrityCheckStagingTableContentsCore(
        clearErrorTable, populateExclusionTable, loaderContext );

      // On errors, nothing is loaded and the staging tables are left as they are, with the error
      // count returned.
      if ( result.getNumErrors() > 0 ) {
        this.setAndCommitEndTime( loaderContext );
        return result.getNumErrors();
      }

      // The session check comes only once loading is about to begin, after the integrity check has
      // finished its own transactions.
      this.verifyCalledFromWithinPristineTransaction();
      loaderContext.setUpdateDBStatisticsWithEstimates( updateDBStatisticsWithEstimates );
      result = this.loadSourceTablesCore( loaderContext );
      // Staging tables are cleared only after an error-free load, so rows from a failed load
      // remain in them.
      if ( result.getNumErrors() == 0 ) {
        this.clearStagingTablesCore( loaderContext );
      }
      this.setAndCommitEndTime( loaderContext );
      return result.getNumErrors();
    }
  }

  /**
   * Creates the command in a fresh bundle with the start time, the type and the calling user's ID.
   * It adds one LoadParameter per pair and commits, so the command is persisted before the caller
   * works with it; an empty array adds no parameters.
   */
  public LoadCommand createAndCommitLoadCommand(
    final LoadCommandType type,final NameValuePair[] parameterPairs) {

    final Bundle bundle = new EntityBundleImpl();
    LoadCommand loadCommand = LoadCommand.TYPE.newInstance(bundle);

    final Date startTime = PLDependencies.getSystemClock().getDateTime();
    final Key userID = PLDependencies.getCommonDependencies().getCurrentUserID();

    loadCommand.setStartTime(startTime);
    loadCommand.setCommandType(type);
    InternalMethods.asLoadCommandInternal(loadCommand).setCallingUserID(userID);

    for (NameValuePair<String, String> parameterPair : parameterPairs) {
      final LoadParameter lhp = LoadParameter.TYPE.newInstance(bundle);
      lhp.setLoadCommand(loadCommand);
      lhp.setParameterName(parameterPair.getName());
      lhp.setParameterValue(parameterPair.getValue());
      loadCommand.addToParameterNameValuePairs(lhp);
    }

    bundle.commit();
    return loadCommand;
  }

  /**
   * Inserts a LoaderInProgress system parameter describing the time, server ID and host. If the
   * insert does not affect exactly one row, it throws with the value already stored. It joins an
   * open session if there is one, otherwise it commits in a separate transaction.
   */
  public void recordLoaderRunning() throws RuntimeException {

    String hostName;
    try {
      InetAddress localhost = InetAddress.getLocalHost();
      hostName = localhost.getHostName();
    } catch (UnknownHostException e) {
      // A fallback so that a failed host lookup still produces a message instead of aborting the
      // record.
      hostName = "UnknownHost";
    }

    final String currentTime = DateFormatUtil.getOutputDateFormat(DateTimeFormat.SHORT, DateTimeFormat.SHORT).
      format(PLDependencies.getSystemClock().getDateTime());
    final String loaderInformation = "loader started at " + currentTime + " by server ID [" + PLDependencies.getEnvironment().getServerId() + "] on host [" + hostName + "]";
    String sql = SystemParameterImpl.getSQLForInsertIntoSystemParameter("LoaderInProgress", loaderInformation);
    final String sql2 = sql;

    // A one-element array lets the runnable set the flag, since captured locals must be final.
    final boolean[] loaderInProgressFlagSet = {false};

    final GWRunnable operation = new GWRunnable() {
      public void run() {
        try {
          // Any update count other than 1 leaves the flag false and leads to the RuntimeException
          // below, which quotes the stored message or a placeholder when the parameter can't be
          // read.
          if( 1 == DatabaseDependencies.getDatabase().update( sql2 ) ) {
	          loaderInProgressFlagSet[0] = true;
          }

	  if( ! loaderInProgressFlagSet[0] ) {
	    final SystemParameter loaderInProgressSystemParam = ((StandardDatabase)DatabaseDependencies.getDatabase()).getSystemParameter("LoaderInProgress");
            final String oldValue = (loaderInProgressSystemParam == null) ?
	      "Cannot read old message" :
	      loaderInProgressSystemParam.getValue();
            throw new RuntimeException("A database loader is in progress.  Either the last load request failed and the " +
                                       "database must be restored, or two batch servers in the cluster are trying to load. " +
			               "The previous load was '" + oldValue + "'");
	  }
	  PLLoggerCategory.SERVER_DATABASE_STAGING.info("****** Added LoaderInProgress system record. *****");
        }
	catch (final Exception e) {
          PLLoggerCategory.SERVER_DATABASE_STAGING.error("Unexpected exception while adding LoaderInProgress record",e);
          // The RuntimeException thrown above is also caught here: it is logged and, since its
          // cause is null, rethrown unchanged by the second check. Checked exceptions are
          // rewrapped around their cause.
          if( e.getCause() instanceof RuntimeException ) {
            throw (RuntimeException)e.getCause();
          }
          if( e instanceof RuntimeException ) {
            throw (RuntimeException)e;
          }
          throw new RuntimeException(e.getCause());
        }
      }
    };

    try
    {
      // With a session already open, the insert runs inline and commits with that session;
      // otherwise runInSeparateTransaction commits it on its own.
      if( ServerDependencies.getTransactionManager().isSessionOpen() )
      {
        operation.run();
      }
      else
      {
        runInSeparateTransaction( operation );
      }
    } catch (Exception e) {
      // Unwraps in the same order as inside the runnable: a RuntimeException cause first, then the
      // exception itself, else a new wrapper.
      if( e.getCause() instanceof RuntimeException ) {
        throw (RuntimeException)e.getCause();
      }
      if( e instanceof RuntimeException ) {
        throw (RuntimeException)e;
      }
      throw new RuntimeException(e);
    }
  }

  /**
   * Throws IllegalStateException with the display-key message whenever a LoaderInProgress
   * parameter exists, so a load never starts while that record is present.
   */
  private void checkLoaderDidNotRunAndFail() throws RuntimeException {
    final Database db = DatabaseDependencies.getDatabase();
    final SystemParameter loaderInProgressSystemParam = ((StandardDatabase)db).getSystemParameter("LoaderInProgress");
    if(null != loaderInProgressSystemParam) {
          throw new IllegalStateException( PLDisplayKeys.Java_LoadError_Already_Running.toString());
    }
  }

  /**
   * Deletes the LoaderInProgress parameter in a separate transaction and requires exactly one
   * deleted row; a count of 0 or more than 1 is logged and thrown as a RuntimeException.
   */
  public void deleteLoaderInProgressRecord() throws RuntimeException {
    String sql = SystemParameterImpl.getSQLForDeleteFromSystemParameter("LoaderInProgress");
    final String sql2 = sql;

    final GWRunnable operation = new GWRunnable() {
      public void run() {
        final int result = DatabaseDependencies.getDatabase().update( sql2 );
        if(1 != result) {
          PLLoggerCategory.SERVER_DATABASE_STAGING.error("Unexpected exception delete system result: ", result);
          throw new RuntimeException("Expected to delete 1 record; instead got result of " + result);
        }
	PLLoggerCategory.SERVER_DATABASE_STAGING.info("****** Removed LoaderInProgress system record. ******");
      }
    };

    this.runInSeparateTransaction( operation );
  }
  
  /**
   * Refuses to start if a LoaderInProgress record exists and syncs index names with their on-disk
   * names. It runs the load phase in a separate transaction, then removes the LoaderInProgress
   * record, except during tests.
   */
  private DBLoadResult loadSourceTablesCore(final LoaderContext loaderContext) {

    final DBLoadResult[] loadResults = new DBLoadResult[1];

    //if a LoaderInProgress record is found, the load fails.
    this.checkLoaderDidNotRunAndFail();

    // Done before and outside the load transaction.
    DatabaseDependencies.getDatabase().getDataModel().
      synchIndexNamesInDataModelToOnDiskNames( null, false );

    final GWRunnable operation = new GWRunnable() {
      public void run() {

        DBCatalogSupport dbCatalogSupport = DatabaseDependencies.getDatabase().getDBCatalogSupport();

        // The load runs only when catalog support exists and the SystemParameter table is present;
        // otherwise loadResults[0] stays null and null is returned.
        if(null != dbCatalogSupport &&
            dbCatalogSupport.tableExists(TableMetadata.getTableName(SystemParameter.TYPE.get()))) {

            loaderContext.setBeginLoadTimestamp(PLDependencies.getCommonDependencies().getTimestamp());
            final boolean addSpecificCallbacks;
            //specific loader callbacks are skipped for a zone data only load
            if(loaderContext.getLoadCommand()==null || (loaderContext.getLoadCommand()!=null && !loaderContext.getLoadCommand().getCommandType().equals(LoadCommandType.TC_ZONESOURCELOADED.get()))) {
                addSpecificCallbacks = true;
            } else {
                addSpecificCallbacks = false;
            }
            final LoaderCallback[] lcs = ServerDependencies.getLoaderCallbackLoader().getLoaderCallbacks(addSpecificCallbacks);
            loaderContext.setLoaderCallbacks(lcs);

            final DataModelLoaderSupport loaderSupport = DatabaseDependencies.
              getDatabase().getDataModel().getDataModelLoaderSupport();

            loadResults[0] = loaderSupport.loadPhase( loaderContext );
        }
      }
    };

    this.runInSeparateTransaction( operation );

    // Outside tests, deletion expects exactly one LoaderInProgress row by this point and throws
    // otherwise.
    if (!com.elnovio.pl.system.server.InitTab.isRunningTests()) {
      this.deleteLoaderInProgressRecord();
    }

    return loadResults[0];
  }

  /**
   * Reports through Assert.check whenever a transaction session is already open, since the
   * operations here open and commit their own transactions.
   */
  private void verifyCalledFromWithinPristineTransaction() {
    if ( ServerDependencies.getTransactionManager().isSessionOpen() ) {
      Assert.check("Expected to be called outside of a transaction.");
    }
  }

  /**
   * Runs the operation as an ActiveUserTransaction through the transaction manager. A
   * TransactionException is logged and unwrapped, rethrowing a RuntimeException cause as it is or
   * wrapping any other cause.
   */
  private void runInSeparateTransaction(
    final GWRunnable operation )  {

    try {
      ServerDependencies.getTransactionManager().execute(
        new ActiveUserTransaction(){
          public void run() throws Exception {
            operation.run();
          }
        });
    }
    catch (TransactionException e) {
      PLLoggerCategory.SERVER_DATABASE_STAGING.error( "Unexpected exception", e );
      if( e.getCause() instanceof RuntimeException ) {
        throw (RuntimeException)e.getCause();
      }
      throw new RuntimeException(e.getCause());
    }
  }

  /**
   * Takes the command from the context's new bundle, so the end time commits apart from any
   * transaction the operation used.
   */
  private void setAndCommitEndTime(final LoaderContext loaderContext) {
    final LoadCommand loadCommand = loaderContext.getLoadCommandInNewBundle();
    loadCommand.setEndTime( PLDependencies.getSystemClock().getDateTime() );
    loadCommand.getBundle().commit();
  }

  /**
   * Adds the passed command to a fresh bundle, sets the end time on the returned copy and commits
   * that bundle.
   */
  private void setAndCommitEndTime(final LoadCommand loadCommand) {
    final Bundle bundle = new EntityBundleImpl();
    final LoadCommand loadCommandNew = bundle.add( loadCommand );
    loadCommandNew.setEndTime( PLDependencies.getSystemClock().getDateTime() );
    bundle.commit();
  }

  /**
   * Rejects every staging operation on servers that are not batch servers.
   */
  private void checkAllowedToPerformAction() {
    if (!PLDependencies.getEnvironment().isBatchServer()) {
      throw new TableImportServiceException(
        "Cannot perform staging table operation, as this server is not a batch one");
    }
  }

  private class TableImportServiceException extends RuntimeException {
    public TableImportServiceException(String message) {
      super(message);
    }
  }

  /**
   * Base for the batch variants. Subclasses put their work in runInTransaction, which doWork calls
   * after restoring the service token.
   */
  abstract private class TableImportServiceBatchProcess extends SinglePhaseBatchProcess {
    /**
     * The field initializer runs when the process is constructed, capturing the requesting
     * thread's service token for use on the worker thread.
     */
    private ServiceToken _token = PLDependencies.getCommonDependencies().getServiceToken();

    // this implementation doesn't return a description
    public String getDescription() {
      return null;
    }

    protected TableImportServiceBatchProcess(BatchProcessType typecode) {
      super(typecode);
    }

    abstract protected void runInTransaction();

    public void doWork()
    {
      // Restoring the captured token first means the work, including the user ID stored on new
      // LoadCommands, sees the requester's context.
      PLDependencies.getCommonDependencies().setServiceToken(_token);
      runInTransaction();
    }
  }
}
