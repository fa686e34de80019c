/*
 * Runs maintenance operations on the loader's staging, error and exclusion tables, and runs the
 * integrity check and source-table load that move staged rows into the live tables. Each
 * synchronous public operation follows the same order. It first obtains the cluster-wide staging
 * lock, then synchronizes on a JVM-wide monitor. It checks that no transaction session is open and
 * runs the database work through runInSeparateTransaction. It then stamps and commits the load
 * command's end time in a fresh bundle, and finally releases the distributed lock. Each
 * AsBatchProcess variant records a LoadCommand and runs the matching synchronous method from a
 * batch process thread.
 */
package com.elnovio.pl.system.staging.impl;

import com.elnovio.commons.collections.NameValuePair;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.batchprocessing.SinglePhaseBatchProcess;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.cluster.DistributedLock;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBLoadResult;
import com.elnovio.pl.system.database.datamodel.LoaderCallback;
import com.elnovio.pl.system.database.datamodel.LoaderContext;
import com.elnovio.pl.system.database.datamodel.loader.DataModelLoaderSupport;
import com.elnovio.pl.system.database.dbstatistics.DBStatisticsStatus;
import com.elnovio.pl.system.database.schema.ColumnEncryptionRunnable;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.AlreadyRunningException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.system.staging.LoadCommand;
import com.elnovio.pl.system.staging.LoadParameter;
import com.elnovio.pl.system.staging.LoadStep;
import com.elnovio.pl.system.staging.TableImportManager;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;
import com.elnovio.pl.system.typelist.tl.LoadCommandType;
import com.elnovio.util.Assert;
import com.elnovio.util.GWRunnable;

import gw.api.system.server.Runlevel;
import gw.api.system.server.ServerModeUtil;
import gw.api.tools.ProcessID;
import gw.processes.BatchProcess;

import java.util.Date;
import java.util.List;

public class TableImportManagerImpl implements TableImportManager
{
  /**
   * Registers the only instance with PLDependencies; the private constructor leaves this as the
   * sole way to create one.
   */
  public static void init()
  {
    PLDependencies.setTableImportManager( new TableImportManagerImpl() );
  }

  private TableImportManagerImpl() {}
  
  /**
   * Static, so every caller in this JVM shares it. It serializes staging operations within one
   * server, while the distributed lock serializes them across servers.
   */
  private static final Object LOCK_TOKEN = new Object();

  // Javadoc in interface
  public void clearErrorTable( LoadCommand loadCommand )
  {
    // The lock is obtained outside the try block. If it cannot be obtained, the exception skips
    // the finally block, so a lock held by another server is not released from here.
    checkAllowedToPerformAction();
    try
    {
      synchronized( LOCK_TOKEN )
      {
        PLLoggerCategory.SERVER_DATABASE_STAGING.debug( "[staging tables] error table clear requested..." );
        // Must run before runInSeparateTransaction, which opens its own transaction for the actual
        // work.
        verifyCalledFromWithinPristineTransaction();
        // The second argument is the same flag that integrityCheckStagingTableContents passes from
        // allowRefsToExistingNonAdminRows; the clear operations always pass true.
        LoaderContext loaderContext = DatabaseDependencies.getDatabase().getDataModel().getDataModelLoaderSupport().createLoaderContext( loadCommand, true );
        clearErrorTableCore( loaderContext );
        // The LoaderContext overload fetches the load command into a new bundle before setting the
        // end time.
        setAndCommitEndTime( loaderContext );
      }
    }
    finally
    {
      releaseDistributedLock();
    }
  }

  /**
   * Takes no locks itself, so callers must already hold both locks;
   * integrityCheckStagingTableContentsCore also reuses it.
   */
  private void clearErrorTableCore( final LoaderContext loaderContext )
  {
    GWRunnable operation = new GWRunnable()
    {
      public void run()
      {
        DatabaseDependencies.getDatabase().getDataModel().getDataModelLoaderSupport().clearErrorTables( loaderContext );
      }
    };
    runInSeparateTransaction( operation );
  }

  // Javadoc in interface
  public void clearExclusionTable( final LoadCommand loadCommand )
  {
    checkAllowedToPerformAction();
    try
    {
      synchronized( LOCK_TOKEN )
      {
        PLLoggerCategory.SERVER_DATABASE_STAGING.debug( "[staging tables] exclusion table clear requested..." );
        verifyCalledFromWithinPristineTransaction();
        // Unlike clearErrorTable, the loader context is built inside the separate transaction by
        // the core method.
        clearExclusionTableCore( loadCommand );
        // Uses the LoadCommand overload, which adds the caller's command to a new bundle.
        setAndCommitEndTime( loadCommand );
      }
    }
    finally
    {
      releaseDistributedLock();
    }
  }


  private void clearExclusionTableCore( final LoadCommand loadCommand )
  {
    GWRunnable operation = new GWRunnable()
    {
      public void run()
      {
        LoaderContext loaderContext = DatabaseDependencies.getDatabase().getDataModel().getDataModelLoaderSupport().createLoaderContext( loadCommand, true );
        DatabaseDependencies.getDatabase().getDataModel().getDataModelLoaderSupport().clearExclusionTable( loaderContext );
      }
    };
    runInSeparateTransaction( operation );
  }

  // Javadoc in interface
  public void clearStagingTables( LoadCommand loadCommand )
  {
    checkAllowedToPerformAction();
    try
    {
      synchronized( LOCK_TOKEN )
      {
        PLLoggerCategory.SERVER_DATABASE_STAGING.debug( "[staging tables] staging table clear requested..." );
        verifyCalledFromWithinPristineTransaction();
        LoaderContext loaderContext = DatabaseDependencies.getDatabase().getDataModel().getDataModelLoaderSupport().createLoaderContext( loadCommand, true );
        clearStagingTablesCore( loaderContext );
        setAndCommitEndTime( loaderContext );
      }
    }
    finally
    {
      releaseDistributedLock();
    }
  }

  private void clearStagingTablesCore( final LoaderContext loaderContext )
  {
    GWRunnable operation = new GWRunnable()
    {
      public void run()
      {
        DatabaseDependencies.getDatabase().getDataModel().getDataModelLoaderSupport().clearStagingTables( loaderContext );
      }
    };
    runInSeparateTransaction( operation );
  }

  // Javadoc in interface
  public ProcessID deleteExcludedRowsFromStagingTablesAsBatchProcess() throws AlreadyRunningException
  {
    // doWork calls runInTransaction on the batch thread, so the lock checks and the work below
    // happen there rather than in the caller's thread.
    BatchProcess process = new TableImportServiceBatchProcess( BatchProcessType.TC_STDELETEEXCLUDED.get() )
    {
      protected void runInTransaction()
      {
        // The command is committed before the work starts, so it is recorded even if the deletion
        // then fails.
        LoadCommand loadCommand = createAndCommitLoadCommand( LoadCommandType.TC_EXCLUDEDDELETED.get(), new NameValuePair[0] );
        deleteExcludedRowsFromStagingTables( loadCommand );
        LoadStep[] steps = loadCommand.getSteps();
        // Reports the total operation count over all steps of the command; for example, steps with
        // 2 and 3 operations report 5.
        int totalOps = 0;
        for ( LoadStep step : steps )
        {
          totalOps += step.getOperations().length;
        }
        setOperationsCompleted( totalOps );
      }
    };
    // Throws AlreadyRunningException if the batch process manager refuses to start another run of
    // this type.
    return PLDependencies.getBatchProcessManager().startBatchProcess( process );
  }

  // Javadoc in interface
  public void deleteExcludedRowsFromStagingTables( final LoadCommand loadCommand )
  {
    checkAllowedToPerformAction();
    try
    {
      synchronized( LOCK_TOKEN )
      {
        PLLoggerCategory.SERVER_DATABASE_STAGING.debug( "[staging tables] deletion of excluded rows from staging tables requested..." );
        verifyCalledFromWithinPristineTransaction();
        deleteExcludedRowsFromStagingTablesCore( loadCommand );
        setAndCommitEndTime( loadCommand );
      }
    }
    finally
    {
      releaseDistributedLock();
    }
  }

  private void deleteExcludedRowsFromStagingTablesCore( final LoadCommand loadCommand )
  {
    GWRunnable operation = new GWRunnable()
    {
      public void run()
      {
        LoaderContext loaderContext = DatabaseDependencies.getDatabase().getDataModel().getDataModelLoaderSupport().createLoaderContext( loadCommand, true );
        DatabaseDependencies.getDatabase().getDataModel().getDataModelLoaderSupport().deleteExcludedRowsFromStagingTables( loaderContext, loadCommand );
      }
    };
    runInSeparateTransaction( operation );
  }

  // Javadoc in interface
  public ProcessID populateExclusionTableAsBatchProcess() throws AlreadyRunningException
  {
    BatchProcess process = new TableImportServiceBatchProcess( BatchProcessType.TC_STPOPEXCLUDED.get() )
    {
      protected void runInTransaction()
      {
        // This variant reports no operation count, unlike the delete and statistics variants.
        LoadCommand loadCommand = createAndCommitLoadCommand( LoadCommandType.TC_EXCLUSIONPOP.get(), new NameValuePair[0] );
        populateExclusionTable( loadCommand );
      }
    };
    return PLDependencies.getBatchProcessManager().startBatchProcess( process );
  }

  // Javadoc in interface
  public void populateExclusionTable( final LoadCommand loadCommand )
  {
    checkAllowedToPerformAction();
    try
    {
      synchronized( LOCK_TOKEN )
      {
        PLLoggerCategory.SERVER_DATABASE_STAGING.debug( "[staging tables] population of exclusion table requested..." );
        verifyCalledFromWithinPristineTransaction();
        populateExclusionTableCore( loadCommand );
        setAndCommitEndTime( loadCommand );
      }
    }
    finally
    {
      releaseDistributedLock();
    }
  }

  private void populateExclusionTableCore( final LoadCommand loadCommand )
  {
    GWRunnable operation = new GWRunnable()
    {
      public void run()
      {
        LoaderContext loaderContext = DatabaseDependencies.getDatabase().getDataModel().getDataModelLoaderSupport().createLoaderContext( loadCommand, true );
        DatabaseDependencies.getDatabase().getDataModel().getDataModelLoaderSupport().populateExclusionTable( loaderContext );
      }
    };
    runInSeparateTransaction( operation );
  }

  // Javadoc in interface
  public ProcessID updateStatisticsOnStagingTablesAsBatchProcess() throws AlreadyRunningException
  {
    BatchProcess process = new TableImportServiceBatchProcess( BatchProcessType.TC_STSTATISTICS.get() )
    {
      protected void runInTransaction()
      {
        LoadCommand loadCommand = createAndCommitLoadCommand( LoadCommandType.TC_DBSTATSUPDATED.get(), new NameValuePair[0] );
        // The returned table count from the statistics update becomes the completed-operations
        // figure.
        int tablesAffected = updateStatisticsOnStagingTables( loadCommand );
        setOperationsCompleted( tablesAffected );
      }
    };
    return PLDependencies.getBatchProcessManager().startBatchProcess( process );
  }

  // Javadoc in interface
  public int encryptDataOnStagingTables( final LoadCommand loadCommand )
  {
    // Returned as 0 only if the try block completes without assigning it; an exception propagates
    // instead.
    int numTablesUpdated = 0;
    checkAllowedToPerformAction();
    try
    {
      synchronized( LOCK_TOKEN )
      {
        verifyCalledFromWithinPristineTransaction();
        DataModelLoaderSupport loaderSupport = DatabaseDependencies.getDatabase().getDataModel().getDataModelLoaderSupport();
        // Passes false as the flag, unlike the clear and populate operations.
        final LoaderContext loaderContext = loaderSupport.createLoaderContext( loadCommand, false );
        // The runnables are created outside any transaction, then all run one after another inside
        // a single separate transaction. An exception from one stops the rest and propagates
        // through runInSeparateTransaction.
        final List<ColumnEncryptionRunnable> encryptionRunnables = loaderSupport.createStagingTableEncryptionRunnables( loaderContext );
        runInSeparateTransaction( new GWRunnable()
        {
          public void run() throws Exception
          {
            for ( ColumnEncryptionRunnable encryptionRunnable : encryptionRunnables )
            {
              encryptionRunnable.run();
            }
          }
        } );
        // The result is the number of runnables created, not a count of rows or columns.
        numTablesUpdated = encryptionRunnables.size();
        setAndCommitEndTime( loadCommand );
      }
    }
    finally
    {
      releaseDistributedLock();
    }
    return numTablesUpdated;
  }

  // Javadoc in interface
  public ProcessID encryptDataOnStagingTablesAsBatchProcess() throws AlreadyRunningException
  {
    BatchProcess process = new TableImportServiceBatchProcess( BatchProcessType.TC_STENCRYPT.get() )
    {
      protected void runInTransaction()
      {
        LoadCommand loadCommand = createAndCommitLoadCommand( LoadCommandType.TC_TABLESENCRYPTED.get(), new NameValuePair[0] );
        int tablesAffected = encryptDataOnStagingTables( loadCommand );
        setOperationsCompleted( tablesAffected );
      }
    };
    return PLDependencies.getBatchProcessManager().startBatchProcess( process );
  }

  // Javadoc in interface
  public int updateStatisticsOnStagingTables( final LoadCommand loadCommand )
  {
    int numTablesUpdated = 0;
    checkAllowedToPerformAction();
    try
    {
      synchronized ( LOCK_TOKEN )
      {
        verifyCalledFromWithinPristineTransaction();
        // Runs directly under the locks without runInSeparateTransaction, and its return value is
        // the count reported to callers.
        numTablesUpdated = DatabaseDependencies.getDatabase().getDBStatisticsSupport().updateDatabaseStatistics( true, new DBStatisticsStatus(), true, false, false );
        setAndCommitEndTime( loadCommand );
      }
    }
    finally
    {
      releaseDistributedLock();
    }
    return numTablesUpdated;
  }

  // Javadoc in interface
  public ProcessID integrityCheckStagingTableContentsAsBatchProcess( final Boolean clearErrorTable,
                                                                     final Boolean populateExclusionTable,
                                                                     final Boolean allowRefsToExistingNonAdminRows )
    throws AlreadyRunningException
  {
    BatchProcess process = new TableImportServiceBatchProcess( BatchProcessType.TC_STINTEGRITYCHECK.get() )
    {
      protected void runInTransaction()
      {
        // Each flag is stored as its string form, or as a null value when the caller passed null.
        // This way the load command records that the default was used.
        NameValuePair[] nvps = new NameValuePair[3];
        nvps[0] = new NameValuePair<String, String>( "clearErrorTable", clearErrorTable != null ? clearErrorTable.toString() : null );
        nvps[1] = new NameValuePair<String, String>( "populateExclusionTable", populateExclusionTable != null ? populateExclusionTable.toString() : null );
        nvps[2] = new NameValuePair<String, String>( "allowRefsToExistingNonAdminRows", allowRefsToExistingNonAdminRows != null ? allowRefsToExistingNonAdminRows.toString() : null );
        LoadCommand loadCommand = createAndCommitLoadCommand( LoadCommandType.TC_INTEGRITYCHECKED.get(), nvps );
        // Reports the integrity error count as failed operations; for example, 4 integrity errors
        // mark 4 operations failed.
        setOperationsFailed( integrityCheckStagingTableContents( clearErrorTable, populateExclusionTable, allowRefsToExistingNonAdminRows, loadCommand ) );
      }
    };
    return PLDependencies.getBatchProcessManager().startBatchProcess( process );
  }

  // Javadoc in interface
  public int integrityCheckStagingTableContents(final Boolean clearErrorTable, final Boolean populateExclusionTable, Boolean allowRefsToExistingNonAdminRows, LoadCommand loadCommand )
  {
    checkAllowedToPerformAction();
    DBLoadResult loadResult;
    try
    {
      synchronized( LOCK_TOKEN )
      {
        PLLoggerCategory.SERVER_DATABASE_STAGING.debug( "[staging tables] validation requested (clearErrorTable=" + clearErrorTable +
                                                        ", populateExclusionTable=" + populateExclusionTable + ")" );
        // Rejected here before any transaction check or table work if the server is not in
        // maintenance mode.
        verifyServerIsInMaintenanceMode( "validatestaging" );
        verifyCalledFromWithinPristineTransaction();
        // A null flag becomes TRUE, the same default the combined load method applies with its
        // null-or-true expression.
        if( null == allowRefsToExistingNonAdminRows )
        {
          // Default parameter value
          allowRefsToExistingNonAdminRows = Boolean.TRUE;
        }
        final LoaderContext loaderContext = DatabaseDependencies.getDatabase().getDataModel().
            getDataModelLoaderSupport().createLoaderContext( loadCommand, allowRefsToExistingNonAdminRows );

        loadResult = integrityCheckStagingTableContentsCore( clearErrorTable, populateExclusionTable, loaderContext );
        setAndCommitEndTime( loaderContext );
      }
    }
    finally
    {
      releaseDistributedLock();
    }
    // Reached only when the synchronized block completed, so loadResult is assigned by then.
    return loadResult.getNumErrors();
  }

  private void verifyServerIsInMaintenanceMode( String operation )
  {
    // Throws unless the run level is earlier than MULTIUSER, tests are running, or the server is
    // in dev mode; any one of these lets the operation proceed.
    if ( !InitTab.getInstance().getRunLevel().isEarlier( Runlevel.MULTIUSER) && !InitTab.isRunningTests() && !ServerModeUtil.isDev() )
    {
      throw new TableImportServiceException( "Server must be in maintenance mode when excuting loader operation '" + operation + "'" );
    }
  }

  /**
   * Runs the optional error-table clear, the integrity check phase and the optional exclusion
   * population, each in its own separate transaction. The caller must already hold both locks.
   */
  private DBLoadResult integrityCheckStagingTableContentsCore( Boolean clearErrorTable, Boolean populateExclusionTable, final LoaderContext loaderContext )
  {
    // A one-element array carries the result out of the anonymous runnable, since captured locals
    // must be final.
    final DBLoadResult loadResults[] = new DBLoadResult[1];

    // Null flags default to TRUE before the unboxing below, which would otherwise fail on null.
    if (clearErrorTable == null)
    {
      clearErrorTable = Boolean.TRUE;
    }

    if (populateExclusionTable == null)
    {
      populateExclusionTable = Boolean.TRUE;
    }

    if( clearErrorTable )
    {
      clearErrorTableCore( loaderContext );
    }

    GWRunnable operation = new GWRunnable()
    {
      public void run()
      {
        loadResults[0] = DatabaseDependencies.getDatabase().getDataModel().getDataModelLoaderSupport().integrityCheckPhase( loaderContext );
      }
    };
    runInSeparateTransaction( operation );

    int numErrors = loadResults[0].getNumErrors();
    // The exclusion table is populated only when errors were found. For example,
    // populateExclusionTable null with 3 errors populates it, while 0 errors skips it.
    if( populateExclusionTable && numErrors > 0 )
    {
      // The population gets its own EXCLUSIONPOP load command with its own end time. The caller's
      // command gets its end time separately.
      LoadCommand popExclusionLC = createAndCommitLoadCommand( LoadCommandType.TC_EXCLUSIONPOP.get(), new NameValuePair[0] );
      populateExclusionTableCore( popExclusionLC );
      setAndCommitEndTime( popExclusionLC );
    }
    return loadResults[0];
  }

  // Javadoc in interface
  public ProcessID integrityCheckStagingTableContentsAndLoadSourceTablesAsBatchProcess(
      final Boolean clearErrorTable,
      final Boolean populateExclusionTable,
      final Boolean updateDBStatisticsWithEstimates,
      final Boolean allowRefsToExistingNonAdminRows,
      LoadCommandType type )
    throws AlreadyRunningException
  {
    // These steps run in the caller's thread before the batch process starts. The load command is
    // therefore created and committed even if startBatchProcess then throws
    // AlreadyRunningException.
    NameValuePair[] nvps = new NameValuePair[4];

    nvps[0] = new NameValuePair<String, String>( "clearErrorTable", clearErrorTable != null ? clearErrorTable.toString() : null);
    nvps[1] = new NameValuePair<String, String>( "populateExclusionTable", populateExclusionTable != null ? populateExclusionTable.toString() : null);
    nvps[2] = new NameValuePair<String, String>( "updateDBStatisticsWithEstimates", updateDBStatisticsWithEstimates != null ? updateDBStatisticsWithEstimates.toString() : null);
    nvps[3] = new NameValuePair<String, String>( "allowRefsToExistingNonAdminRows",
                                                 allowRefsToExistingNonAdminRows != null ?
                                                 allowRefsToExistingNonAdminRows.toString() :
                                                 null );

    final LoadCommand loadCommand = createAndCommitLoadCommand( type, nvps );
    loadCommand.getBundle().commit();
    BatchProcess process = new TableImportServiceBatchProcess( BatchProcessType.TC_STLOAD.get() )
    {
      protected void runInTransaction()
      {
        // Failed operations are either the integrity error count or, if that was zero, the load
        // phase error count.
        setOperationsFailed( integrityCheckStagingTableContentsAndLoadSourceTables(
            clearErrorTable,
            populateExclusionTable,
            updateDBStatisticsWithEstimates,
            allowRefsToExistingNonAdminRows,
            loadCommand
        ) );
      }
    };
    return PLDependencies.getBatchProcessManager().startBatchProcess( process );
  }

  // Javadoc in interface
  public int integrityCheckStagingTableContentsAndLoadSourceTables(final Boolean clearErrorTable,
                                                                   final Boolean populateExclusionTable,
                                                                   final Boolean updateDBStatisticsWithEstimates,
                                                                   final Boolean allowRefsToExistingNonAdminRows,
                                                                   final LoadCommand loadCommand )
  {
    // Integrity check first; if it finds errors, the method stops without loading. Otherwise it
    // loads the source tables and clears the staging tables only when the load reported no errors.
    checkAllowedToPerformAction();
    DBLoadResult loadResult;
    try
    {
      synchronized( LOCK_TOKEN )
      {
        verifyServerIsInMaintenanceMode( "integritycheckandload" );
        // A null allowRefsToExistingNonAdminRows is treated as true.
        final LoaderContext loaderContext = DatabaseDependencies.getDatabase().getDataModel().
            getDataModelLoaderSupport().createLoaderContext( loadCommand, allowRefsToExistingNonAdminRows == null || allowRefsToExistingNonAdminRows );

        DBLoadResult result = integrityCheckStagingTableContentsCore( clearErrorTable, populateExclusionTable, loaderContext );
        int numErrors = result.getNumErrors();
        // Early exit: the end time is stamped and the error count returned without any load. The
        // finally block still runs after this return.
        if( numErrors > 0 )
        {
          setAndCommitEndTime( loaderContext );
          releaseDistributedLock();
          return numErrors;
        }
        // Here the open-transaction check comes after the integrity phase and just before loading.
        verifyCalledFromWithinPristineTransaction();

        // The flag is passed through as given, including null.
        loaderContext.setUpdateDBStatisticsWithEstimates( updateDBStatisticsWithEstimates );
        loadResult = loadSourceTablesCore( loaderContext );
        if ( loadResult.getNumErrors() == 0 )
        {
          // Staging tables are kept when the load reported errors, and emptied only after a load
          // with zero errors.
          clearStagingTablesCore( loaderContext );
        }
        setAndCommitEndTime( loaderContext );
      }
    }
    finally
    {
      releaseDistributedLock();
    }
    return loadResult.getNumErrors();
  }

  /**
   * Public, and used both by the batch variants and by the integrity core for its exclusion
   * command. Each call builds and commits its own bundle, so the returned command is already
   * persisted when the caller starts work. Start time and calling user come from the system clock
   * and the current user.
   */
  public LoadCommand createAndCommitLoadCommand( LoadCommandType type, NameValuePair[] parameterPairs )
  {
    EntityBundle bundle = new EntityBundleImpl();

    LoadCommand loadCommand = LoadCommand.TYPE.newInstance( bundle );
    Date startTime = PLDependencies.getSystemClock().getDateTime();
    Key userID = PLDependencies.getCommonDependencies().getCurrentUserID();

    loadCommand.setStartTime( startTime );
    loadCommand.setCommandType( type );
    loadCommand.setCallingUserID( userID );
    // Each pair becomes a LoadParameter linked back to the command; an empty array yields a
    // command with no parameters, and null values are stored as given.
    for ( NameValuePair<String,String> parameterPair : parameterPairs )
    {
      LoadParameter lhp = LoadParameter.TYPE.newInstance( bundle );
      lhp.setLoadCommand( loadCommand );
      lhp.setParameterName( parameterPair.getName() );
      lhp.setParameterValue( parameterPair.getValue() );
      loadCommand.addToParameterNameValuePairs( lhp );
    }
    
    bundle.commit();
    return loadCommand;
  }

  /**
   * Must run under both locks; the load phase itself runs in a separate transaction, and its
   * result is returned through a one-element array.
   */
  private DBLoadResult loadSourceTablesCore( final LoaderContext loaderContext )
  {
    final DBLoadResult loadResults[] = new DBLoadResult[1];

    // ensure that index names in data model match on-disk names as of database loading time.
    DatabaseDependencies.getDatabase().getDataModel().synchIndexNamesInDataModelToOnDiskNames( null, false );

    GWRunnable operation = new GWRunnable()
    {
      public void run()
      {
        // The begin timestamp is taken inside the load transaction, just before the callbacks are
        // chosen.
        loaderContext.setBeginLoadTimestamp(PLDependencies.getCommonDependencies().getTimestamp());

        // True for a null command or any command type other than ZONESOURCELOADED, so only a
        // zone-source load gets the callbacks with the flag false.
        boolean addSpecificCallbacks = loaderContext.getLoadCommand() == null ||
                                       loaderContext.getLoadCommand() != null &&
                                       !loaderContext.getLoadCommand().getCommandType().equals( LoadCommandType.TC_ZONESOURCELOADED.get() );

        LoaderCallback[] lcs = ServerDependencies.getLoaderCallbackLoader().getLoaderCallbacks(addSpecificCallbacks);
        loaderContext.setLoaderCallbacks(lcs);

        loadResults[0] = DatabaseDependencies.getDatabase().getDataModel().getDataModelLoaderSupport().loadPhase(loaderContext);
      }
    };
    runInSeparateTransaction( operation );
    return loadResults[0];
  }

  /**
   * Calls Assert.check with its message when the transaction manager reports an open session; the
   * staging operations rely on running outside one.
   */
  private void verifyCalledFromWithinPristineTransaction()
  {
    if( ServerDependencies.getTransactionManager().isSessionOpen() )
    {
      Assert.check( "Expected to be called outside of a transaction." );
    }
  }

  /**
   * Runs the operation as an ActiveUserTransaction through the transaction manager. A
   * TransactionException is logged and unwrapped. A RuntimeException cause is rethrown as is, and
   * any other cause is wrapped in a new RuntimeException. Exceptions of other types pass through
   * unlogged.
   */
  private void runInSeparateTransaction( final GWRunnable operation )
  {
    try
    {
      ServerDependencies.getTransactionManager().execute( new ActiveUserTransaction()
      {
        public void run() throws Exception
        {
          operation.run();
        }
      } );
    }
    catch( TransactionException e )
    {
      PLLoggerCategory.SERVER_DATABASE_STAGING.error( "Unexpected exception", e );
      if(e.getCause() instanceof RuntimeException)
      {
        throw (RuntimeException) e.getCause();
      }
      else
      {
        throw new RuntimeException( e.getCause() );
      }
    }
  }

  /**
   * Used where a LoaderContext exists. The context supplies the command already placed in a new
   * bundle, and only that bundle is committed.
   */
  private void setAndCommitEndTime( LoaderContext loaderContext )
  {
    LoadCommand loadCommand = loaderContext.getLoadCommandInNewBundle();
    loadCommand.setEndTime( PLDependencies.getSystemClock().getDateTime() );
    loadCommand.getBundle().commit();
  }

  /**
   * Used where only the command is at hand. The command is added to a fresh bundle, and the end
   * time is set on the instance that add returns, not on the caller's object.
   */
  private void setAndCommitEndTime( LoadCommand loadCommand )
  {
    EntityBundle bundle = new EntityBundleImpl();
    loadCommand = (LoadCommand) bundle.add( loadCommand );

    loadCommand.setEndTime( PLDependencies.getSystemClock().getDateTime() );
    bundle.commit();
  }

  /**
   * Non-batch servers are refused outright. On a batch server the staging lock must be obtained,
   * or the call fails, and every public operation calls this before touching any table.
   */
  private void checkAllowedToPerformAction()
  {
    if ( shouldAttemptAction() )
    {
      if ( !ServerDependencies.getDistributedLockManager().tryToObtainLock( DistributedLock.STAGING_TABLE_LOCK ) )
      {
        throw new TableImportServiceException( "Cannot perform staging table operation when another server is performing one" );
      }
    }
    else
    {
      throw new TableImportServiceException( "Cannot perform staging table operation, as this server has been configured so as to not allow them" );
    }
  }

  private boolean shouldAttemptAction()
  {
    return InitTab.getInstance().getEnvironment().isBatchServer();
  }

  private void releaseDistributedLock()
  {
    ServerDependencies.getDistributedLockManager().releaseLock( DistributedLock.STAGING_TABLE_LOCK );
  }

  /**
   * Unchecked, so it propagates through the public methods without being declared.
   */
  private class TableImportServiceException extends RuntimeException
  {
    public TableImportServiceException(String message)
    {
      super( message );
    }
  }

  /**
   * Base for the batch variants; subclasses supply only runInTransaction. doWork calls
   * runInTransaction directly without opening a transaction, which the synchronous methods need
   * because they check that no session is open.
   */
  private abstract class TableImportServiceBatchProcess extends SinglePhaseBatchProcess
  {
    /**
     * The field initializer runs when the process object is built in the requesting thread, so it
     * captures that thread's token.
     */
    private ServiceToken _token = PLDependencies.getCommonDependencies().getServiceToken();

    protected TableImportServiceBatchProcess( BatchProcessType type )
    {
      super( type );
    }

    /**
     * No description is supplied for these batch processes.
     */
    public String getDescription()
    {
      return null;
    }

    protected abstract void runInTransaction();

    public void doWork()
    {
      // propagate the ServiceToken from the spawning thread
      PLDependencies.getCommonDependencies().setServiceToken( _token );
      runInTransaction();
    }
  }
}
