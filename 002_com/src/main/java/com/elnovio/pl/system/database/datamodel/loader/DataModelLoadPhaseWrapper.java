/*
 * Runs the source table load phase as a fixed chain of child wrappers under one parent step:
 * before-ID-generation callbacks, ID generation, an optional statistics update,
 * before-insert/select callbacks, insert/selects, then after-insert/select callbacks. persistBeans
 * must run first because it creates the child wrappers that execute dereferences. In execute, each
 * later stage runs only if the previous callback stage reported zero errors. If the last callback
 * stage run reports errors, the session is rolled back, one LoadError row is written per error
 * message, and the count is saved on the load command. Otherwise, when the database supports it,
 * statistics update commands are stored for every modified source table.
 */
package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.DBLoadResult;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.LoaderCallbackResults;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;
import com.elnovio.pl.system.database.datamodel.LoaderSQLIntegrityCheck;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.exception.TransactionException;

import entity.LoadCommand;
import entity.LoadError;
import entity.UpdateDBStatisticsCommand;
import typekey.LoadErrorType;
import typekey.LoadStepType;
import typekey.LoaderCallbackTimeType;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains the beans and methods required to run the source table load phase, and to update DB statistics.
 */
public class DataModelLoadPhaseWrapper extends DataModelStepWrapperBase
{
  //
  // INSTANCE PROPERTIES
  //

  private List<DataModelStepWrapperBase>       _wrappers;
  /**
   * Captured once at construction and used only in the begin-persisting log suffix.
   */
  private boolean                              _referenceExistingNonAdminRows;

  private DataModelLoadCallbackWrapper         _beforeIDGenerationLCWrapper;
  private DataModelGenerateIdWrapper           _generateIDWrapper;
  private DataModelUpdateStatisticsWrapper     _updateStatisticsWrapper;
  private DataModelLoadCallbackWrapper         _beforeInsertSelectsGenerationLCWrapper;
  private DataModelInsertSelectWrapper         _insertSelectsWrapper;
  private DataModelLoadCallbackWrapper         _afterInsertSelectsGenerationLCWrapper;

  //
  // CONSTRUCTORS
  //

  public DataModelLoadPhaseWrapper(LoaderIntegrityCheckContainerContext context)
  {
    super(context, LoadStepType.TC_SOURCELOADED.get());
    _wrappers = new ArrayList<DataModelStepWrapperBase>();
    _referenceExistingNonAdminRows = getContext().isOkayToReferenceExistingNonAdminRows();
  }


  //
  // TRANSACTION STATE METHODS (non-Javadoc)
  //


  /**
   * @see DataModelStepWrapperBase#persistBeans()
   */
  @Override
  public void persistBeans()
  {
    getLogger().info("Begin persisting beans for " + getWrapperNameForLogMessage()
                     + " at " + getSystemTime()
                     + getSuffixForBeginPersistingLogMessage());

    LoadCommand loadCommand = getContext().getLoadCommandInNewBundle();
    _step = getContext().createAndPushStep(loadCommand, LoadStepType.TC_SOURCELOADED.get());
    // The parent step is committed before any child persists, and each child commits its own
    // bundle.
    getContext().commitBundleInSeparateTx(loadCommand);

    _beforeIDGenerationLCWrapper = new DataModelLoadCallbackWrapper(getContext(), LoaderCallbackTimeType.TC_BEFOREIDGENERATION.get());
    _wrappers.add(_beforeIDGenerationLCWrapper);

    _generateIDWrapper = new DataModelGenerateIdWrapper(getContext());
    _wrappers.add(_generateIDWrapper);

    // The statistics wrapper exists only when estimates are enabled; otherwise the field stays
    // null and execute skips that stage.
    if(getContext().getUpdateDBStatisticsWithEstimates() )
    {
      _updateStatisticsWrapper = new DataModelUpdateStatisticsWrapper(getContext());
      _wrappers.add(_updateStatisticsWrapper);
    }

    _beforeInsertSelectsGenerationLCWrapper = new DataModelLoadCallbackWrapper(getContext(), LoaderCallbackTimeType.TC_BEFOREINSERTSELECTS.get());
    _wrappers.add(_beforeInsertSelectsGenerationLCWrapper);

    _insertSelectsWrapper = new DataModelInsertSelectWrapper(getContext());
    _wrappers.add(_insertSelectsWrapper);

    _afterInsertSelectsGenerationLCWrapper = new DataModelLoadCallbackWrapper(getContext(), LoaderCallbackTimeType.TC_AFTERINSERTSELECTS.get());
    _wrappers.add(_afterInsertSelectsGenerationLCWrapper);

    // Children persist in list order, which matches the order in which execute runs them.
    for (DataModelStepWrapperBase wrapper : _wrappers)
    {
      wrapper.persistBeans();
    }

    // The step is popped only after all children have persisted, so their steps are created while
    // this step is still pushed.
    getContext().popStep(_step);

    getLogger().info("End persisting beans for " + getWrapperNameForLogMessage() + " at " + getSystemTime());
  }


  /**
   * @see DataModelStepWrapperBase#execute()
   */
  @Override
  public DBLoadResult execute()
  {
    getLogger().info("Begin execution for staging table " + getWrapperNameForLogMessage()
                     + " at " + getSystemTime());

    // Add and commit load step.
    LoadCommand loadCommand = getContext().getLoadCommandInNewBundle();
    _step = getContext().addStepToBundle(loadCommand, _step);
    getContext().setStartTime(_step);
    getContext().commitBundleInSeparateTx(loadCommand);

    LoaderCallbackResults[] lcrs;
    int numLCErrors = 0;
    DBLoadResult loadResult;
    // lcTime always names the last callback stage that ran. For example, if the
    // before-ID-generation callbacks report 2 errors, every later stage is skipped, lcTime stays
    // before-ID-generation and the result carries 2.
    LoaderCallbackTimeType lcTime = _beforeIDGenerationLCWrapper.getExecutionTime();

    // Execute BeforeIdGeneration callbacks
    _beforeIDGenerationLCWrapper.execute();
    lcrs = _beforeIDGenerationLCWrapper.getResults();

    try
    {
      // Count errors from BeforeIdGeneration callbacks
      for(LoaderCallbackResults lcr : lcrs)
      {
        numLCErrors += lcr.getErrors().size();
      }

      // If no errors, generate Ids and run the BeforeInsertSelects callbacks
      if (numLCErrors == 0)
      {
        _generateIDWrapper.execute();

        // Optional updateDbStatistics call goes here if enabled.
        if (_updateStatisticsWrapper != null)
          _updateStatisticsWrapper.execute();

        lcTime = _beforeInsertSelectsGenerationLCWrapper.getExecutionTime();
        // Execute BeforeInsertSelects callbacks
        _beforeInsertSelectsGenerationLCWrapper.execute();
        lcrs = _beforeInsertSelectsGenerationLCWrapper.getResults();


        // Count errors from BeforeInsertSelects callbacks
        numLCErrors = 0;
        // The count is reset so the result and error handling reflect only the latest callback
        // stage.
        for(LoaderCallbackResults lcr : lcrs)
        {
          numLCErrors += lcr.getErrors().size();
        }
      }

      // If no errors, do insert/select statements
      if (numLCErrors == 0)
      {
        _insertSelectsWrapper.execute();

        lcTime = _afterInsertSelectsGenerationLCWrapper.getExecutionTime();

        // Execute AfterInsertSelects callbacks
        _afterInsertSelectsGenerationLCWrapper.execute();
        lcrs = _afterInsertSelectsGenerationLCWrapper.getResults();

        // Count errors
        numLCErrors = 0;
        for(LoaderCallbackResults lcr : lcrs)
        {
          numLCErrors += lcr.getErrors().size();
        }

        // This covers tables registered by callbacks through addModifiedSourceTable as well as
        // those modified by the load itself.
        if(getDatabase().getDBStatisticsSupport().supportsUpdateStatisticsThruJDBC())
        {
          DBTable[] dbTables = getContext().getModifiedSourceTables();
          for(DBTable dbTable : dbTables)
          {
            addUpdateDBStatsCommand(loadCommand, dbTable);
          }
        }

      }

      // The error count comes from the last callback stage executed, not a sum over all stages.
      loadResult = new DBLoadResult(numLCErrors);

      // If there was an error in one of the 3 LoaderCallbackTimeTypes, rollback current transaction
      if (numLCErrors > 0)
      {
        // The rollback comes first; errors are then recorded through the parallel-update SQL path
        // and a newly obtained load command bundle.
        ServerDependencies.getTransactionManager().getSession().rollback();
        processLoaderCallbackErrors(numLCErrors, lcrs, lcTime, loadCommand);
      }

    }
    catch (TransactionException e)
    {
      // TransactionException from the rollback or error recording is rethrown as DBException, so
      // the step end time below is not written in that case.
      throw new DBException(e.toString(), e);
    }

    // Add end time for the load step
    loadCommand = getContext().getLoadCommandInNewBundle();
    _step = getContext().addStepToBundle(loadCommand, _step);
    getContext().setEndTime(_step);
    getContext().commitBundleInSeparateTx(loadCommand);

    getLogger().info("End execution for staging table "  + getWrapperNameForLogMessage() + " at " + getSystemTime());

    return loadResult;
  }


  //
  // PRIVATE INSTANCE METHODS
  //



  // LOG-MESSAGING

  @Override
  protected String getWrapperNameForLogMessage()
  {
    return "source table load phase";
  }

  @Override
  protected String getSuffixForBeginPersistingLogMessage()
  {
    return ", update database statistics with estimates = " + getContext().getUpdateDBStatisticsWithEstimates()
            + ", okay to reference existing non-admin rows = " + _referenceExistingNonAdminRows;
  }

  /**
   * Works in a freshly obtained load-command bundle and stores one UpdateDBStatisticsCommand bean
   * per statement the database support generates for the table. All of that table's commands are
   * committed together.
   */
  private void addUpdateDBStatsCommand(LoadCommand loadCommand, AbstractDBTable dbTable)
  {
    loadCommand = getContext().getLoadCommandInNewBundle();
    List<String> stmts = getDatabase().getDBStatisticsSupport()
            .getUpdateStatisticsStatements(getDatabase().getSchemaName(), dbTable).getAllStatements();

    for (String stmt : stmts)
    {
      UpdateDBStatisticsCommand cmd = (UpdateDBStatisticsCommand) loadCommand.getBundle()
              .newBeanInstance(UpdateDBStatisticsCommand.TYPE.get());
      cmd.setLoadCommand(loadCommand);
      cmd.setTableName(dbTable.getName());
      cmd.setStatsCommand(stmt);
      loadCommand.addToUpdateDBStatisticsCommands(cmd);
    }

    getContext().commitBundleInSeparateTx(loadCommand);
  }

  /**
   * Writes one LoadError row of type PPE error for each error message in each result of the
   * failing stage. The SQL is built by LoaderSQLIntegrityCheck with no originating table and no
   * extended information.
   */
  private void processLoaderCallbackErrors(int numLCErrors, LoaderCallbackResults[] lcrs, LoaderCallbackTimeType lcTime, LoadCommand loadCommand)
  {
    for(LoaderCallbackResults lcr : lcrs)
    {
      for (int errorCtr = 0; errorCtr < lcr.getErrors().size(); errorCtr++)
      {
        StringBuilder errorMessage = new StringBuilder();
        errorMessage.append("Error occurred in load processing occurred (").append(lcTime.getUnlocalizedName())
                .append("inserting into source tables.  ").append(") Description: ")
                .append(lcr.getErrors().get(errorCtr));

        String sql = LoaderSQLIntegrityCheck.buildInsertIntoErrorTable(
            getDataModel().getDBTable(LoadError.TYPE.get()), /* dbTable */
            null, /* originatingTable */
            errorMessage.toString(), /* errorMessage */
            null /* extendedInformation */,
            LoadErrorType.TC_PPEERROR.get());

        getLoaderParallelUpdate().update(sql);
      }
    }

    // save the count in the loadCommand
    loadCommand = getContext().getLoadCommandInNewBundle();
    // The total error count is set on a newly obtained load command and committed in its own
    // bundle.
    loadCommand.setErrorCount(numLCErrors);
    getContext().commitBundleInSeparateTx(loadCommand);
  }
}
