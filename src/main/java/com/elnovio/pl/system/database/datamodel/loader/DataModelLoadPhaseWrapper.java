/*
 * Runs the source-table load phase of the loader as one instrumented step made of six sub-steps: a
 * before-ID-generation callback, ID generation, optional statistics updates, a
 * before-insert-selects callback, the insert selects, and an after-insert-selects callback.
 * persistBeans builds and registers the sub-step wrappers and must run before execute, which uses
 * the fields it sets. execute runs the sub-steps in order and stops once a callback stage reports
 * errors. In that case it rolls back the session transaction and records each error against the
 * load command.
 */
package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.DBLoadResult;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.LoaderCallbackResults;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;
import com.elnovio.pl.system.database.datamodel.LoaderSQLIntegrityCheck;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.LoadCommand;
import entity.LoadError;
import entity.LoadStep;
import entity.UpdateDBStatisticsCommand;

import gw.pl.persistence.core.Bundle;

import java.util.ArrayList;
import java.util.List;

import typekey.LoadErrorType;
import typekey.LoadStepType;
import typekey.LoaderCallbackTimeType;

public class DataModelLoadPhaseWrapper
    extends DataModelStepWrapperBase
{

  /**
   * Holds the sub-step wrappers in the order they are added in persistBeans; their own
   * persistBeans calls run in that same order.
   */
  private List<DataModelStepWrapperBase> _wrappers = new ArrayList<DataModelStepWrapperBase>();

  /**
   * Read once from the context at construction and used only in the begin-persisting log suffix.
   */
  private final boolean _referenceExistingNonAdminRows;

  private DataModelLoadCallbackWrapper _beforeIDGenerationLCWrapper;
  private DataModelGenerateIdWrapper _generateIDWrapper;
  /**
   * Stays null unless statistics updating with estimates is enabled; execute checks for null
   * before running it.
   */
  private DataModelUpdateStatisticsWrapper _updateStatisticsWrapper;
  private DataModelLoadCallbackWrapper _beforeInsertSelectsGenerationLCWrapper;
  private DataModelInsertSelectWrapper _insertSelectsWrapper;
  private DataModelLoadCallbackWrapper _afterInsertSelectsGenerationLCWrapper;

  public DataModelLoadPhaseWrapper( LoaderIntegrityCheckContainerContext context )
  {
    // This phase's own load step type; each sub-wrapper creates its own step with its own type.
    super( context, LoadStepType.TC_SOURCELOADED );

    _referenceExistingNonAdminRows = getContext().isOkayToReferenceExistingNonAdminRows();
  }

  @Override
  public void persistBeans()
  {
    // The sub-wrappers' persistBeans calls run inside this block, so their steps are created while
    // this phase's step is still on the context's stack.
    try ( PersistBeanOperation ignored = new PersistBeanOperation() )
    {
      // PersistBeanOperation creates a new load step and pushes it on to the loader context, so that
      // the load objects created within this wrapper are associated with that step.
      // Closing it pops the step off the context's step stack again.


      getLogger().info( "Begin persisting beans for " + getWrapperNameForLogMessage() + " at " + getSystemTime()
                        + getSuffixForBeginPersistingLogMessage() );

      // Before ID gen load callback wrapper
      _beforeIDGenerationLCWrapper = new DataModelLoadCallbackWrapper( getContext(), LoaderCallbackTimeType.TC_BEFOREIDGENERATION );
      _wrappers.add( _beforeIDGenerationLCWrapper );

      // Generate ID wrapper
      _generateIDWrapper = new DataModelGenerateIdWrapper( getContext() );
      _wrappers.add( _generateIDWrapper );

      // Update statistics wrapper
      if( getContext().getUpdateDBStatisticsWithEstimates() )
      {
        _updateStatisticsWrapper = new DataModelUpdateStatisticsWrapper( getContext() );
        _wrappers.add( _updateStatisticsWrapper );
      }

      // Before insert selects load callback wrapper
      _beforeInsertSelectsGenerationLCWrapper = new DataModelLoadCallbackWrapper( getContext(), LoaderCallbackTimeType.TC_BEFOREINSERTSELECTS );
      _wrappers.add( _beforeInsertSelectsGenerationLCWrapper );

      // Insert select statements wrapper
      _insertSelectsWrapper = new DataModelInsertSelectWrapper( getContext() );
      _wrappers.add( _insertSelectsWrapper );

      // After insert selects load callback wrapper
      _afterInsertSelectsGenerationLCWrapper = new DataModelLoadCallbackWrapper( getContext(), LoaderCallbackTimeType.TC_AFTERINSERTSELECTS );
      _wrappers.add( _afterInsertSelectsGenerationLCWrapper );

      // Each sub-wrapper persists its step and operations before this phase's step is popped on
      // close.
      for( DataModelStepWrapperBase wrapper : _wrappers )
      {
        wrapper.persistBeans();
      }

      getLogger().info( "End persisting beans for " + getWrapperNameForLogMessage() + " at " + getSystemTime() );
    }
  }

  @Override
  public DBLoadResult execute()
  {
    // Stamps the start time on the step created in persistBeans; getStep() is null if persistBeans
    // was not called first.
    try ( ExecuteOperation<LoadStep> ignored = new ExecuteOperation<LoadStep>( getStep() ) )
    {
      // Executing this wrapper is mainly a matter of kicking off the execution of all the wrappers that were created during persistBeans.

      getLogger().info( "Begin execution for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime() );

      // Tracks the callback stage that ran last, so error messages name the stage whose results
      // end up in lcrs.
      LoaderCallbackTimeType lcTime = _beforeIDGenerationLCWrapper.getExecutionTime();

      _beforeIDGenerationLCWrapper.execute();

      LoaderCallbackResults[] lcrs = _beforeIDGenerationLCWrapper.getResults();

      // Total of error counts over all callback results; for example, results with 1 and 2 errors
      // give 3, which skips every later stage.
      int numLCErrors = 0;

      DBLoadResult loadResult;
      try
      {
        for( LoaderCallbackResults lcr : lcrs )
        {
          numLCErrors += lcr.getErrors().size();
        }

        if( numLCErrors == 0 )
        {
          _generateIDWrapper.execute();

          if( _updateStatisticsWrapper != null )
          {
            _updateStatisticsWrapper.execute();
          }

          lcTime = _beforeInsertSelectsGenerationLCWrapper.getExecutionTime();

          _beforeInsertSelectsGenerationLCWrapper.execute();
          lcrs = _beforeInsertSelectsGenerationLCWrapper.getResults();

          // Reset so that only this stage's errors are counted, not the earlier stage's zero
          // carried over.
          numLCErrors = 0;
          for( LoaderCallbackResults lcr : lcrs )
          {
            numLCErrors += lcr.getErrors().size();
          }
        }

        // If the before-ID callbacks failed, numLCErrors is still non-zero here, so this block is
        // skipped and lcrs and lcTime still refer to that failing stage.
        if( numLCErrors == 0 )
        {
          _insertSelectsWrapper.execute();

          lcTime = _afterInsertSelectsGenerationLCWrapper.getExecutionTime();

          _afterInsertSelectsGenerationLCWrapper.execute();
          lcrs = _afterInsertSelectsGenerationLCWrapper.getResults();

          numLCErrors = 0;
          for( LoaderCallbackResults lcr : lcrs )
          {
            numLCErrors += lcr.getErrors().size();
          }

          // Statistics commands are persisted only when the database supports statistics updates
          // through JDBC. They are written regardless of the after-insert-selects error count,
          // because the rollback comes later.
          if( DatabaseDependencies.getDatabase().getDBStatisticsSupport().supportsUpdateStatisticsThruJDBC() )
          {
            // Persist update statistics commands for all source tables that were modified.

            DBTable[] dbTables = getContext().getModifiedSourceTables();

            for( DBTable dbTable : dbTables )
            {
              addUpdateDBStatsCommand( dbTable );
            }
          }
        }

        // The result carries the error count of the last callback stage that ran; zero means all
        // three callback stages reported no errors.
        loadResult = new DBLoadResult( numLCErrors );

        if( numLCErrors > 0 )
        {
          // Roll back the transaction so that the work done so far is not committed

          ServerDependencies.getTransactionManager().getSession().rollback();

          // Runs after the rollback and writes one error row per callback error, then sets the
          // load command's error count.
          processLoaderCallbackErrors( numLCErrors, lcrs, lcTime );
        }
      }
      catch( TransactionException e )
      {
        // Rethrows a TransactionException from the rollback as a DBException, keeping the original
        // as the cause.
        throw new DBException( e.toString(), e );
      }

      getLogger().info( "End execution for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime() );

      return loadResult;
    }
  }

  @Override
  protected String getWrapperNameForLogMessage()
  {
    return "source table load phase";
  }

  @Override
  protected String getSuffixForBeginPersistingLogMessage()
  {
    // Appends the two configuration flags to the begin-persisting log line so each run's settings
    // show in the log.
    return ", update database statistics with estimates = " + getContext().getUpdateDBStatisticsWithEstimates()
           + ", okay to reference existing non-admin rows = " + _referenceExistingNonAdminRows;
  }

  /**
   * Adds one UpdateDBStatisticsCommand per statement the database's statistics support returns for
   * the table, all in a single bundle that is committed once at the end.
   */
  private void addUpdateDBStatsCommand( AbstractDBTable dbTable )
  {
    Bundle bundle = new EntityBundleImpl();
    List<String> stmts = DatabaseDependencies.getDatabase().getDBStatisticsSupport().getUpdateStatisticsStatements( DatabaseDependencies.getDatabase().getSchemaName(), dbTable ).getAllStatements();
    for( String stmt : stmts )
    {
      UpdateDBStatisticsCommand cmd = new UpdateDBStatisticsCommand( bundle );
      // Links each command to the current load command through the internal accessor, since no
      // public setter is used here.
      InternalMethods.asUpdateDBStatisticsCommandInternal( cmd ).setLoadCommandID( getContext().getLoadCommandID() );
      cmd.setTableName( dbTable.getName() );
      cmd.setStatsCommand( stmt );
    }
    getContext().commitInstrumentation( bundle );
  }

  /**
   * For example, two result sets holding 1 and 2 errors give three error rows, and the load
   * command's error count is set to the passed total of 3.
   */
  private void processLoaderCallbackErrors( int numLCErrors, LoaderCallbackResults[] lcrs, LoaderCallbackTimeType lcTime )
  {
    for( LoaderCallbackResults lcr : lcrs )
    {
      for( int errorCtr = 0; errorCtr < lcr.getErrors().size(); errorCtr++ )
      {
        // Uses the unlocalized name of the callback stage that failed, so the message names a
        // stage code rather than translated text.
        String errorMessage = "Error occurred in load processing occurred (" + lcTime.getUnlocalizedName() + "inserting into source tables."
                              + "  ) Description: " + lcr.getErrors().get( errorCtr );
        String sql = LoaderSQLIntegrityCheck.buildInsertIntoErrorTable(
          DatabaseDependencies.getDatabase().getDataModel().getDBTable( LoadError.TYPE.get() ), null, errorMessage, null, LoadErrorType.TC_PPEERROR );

        // Each error insert goes through this wrapper's parallel updater, which was created with
        // this phase's step type.
        getLoaderParallelUpdate().update( sql );
      }
    }

    Bundle bundle = new EntityBundleImpl();
    // Reloads the load command by its ID into a new bundle so that its error count can be set and
    // committed.
    LoadCommand loadCommand = (LoadCommand)bundle.loadBean( getContext().getLoadCommandID() );
    loadCommand.setErrorCount( numLCErrors );

    getContext().commitInstrumentation( bundle );
  }
}
