package com.elnovio.pl.system.database.datamodel.loader;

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
import com.elnovio.pl.system.staging.LoadCommand;
import com.elnovio.pl.system.staging.LoadError;
import com.elnovio.pl.system.staging.LoadStep;
import com.elnovio.pl.system.staging.UpdateDBStatisticsCommand;
import com.elnovio.pl.system.typelist.tl.LoadErrorType;
import com.elnovio.pl.system.typelist.tl.LoadStepType;
import com.elnovio.pl.system.typelist.tl.LoaderCallbackTimeType;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs one source-table load phase in a fixed order. The order is: before-ID-generation callbacks,
 * ID generation, optional statistics update, before-insert/select callbacks, insert/selects, then
 * after-insert/select callbacks. Any callback stage reporting errors stops the later stages.
 */
public class DataModelLoadPhaseWrapper extends DataModelStepWrapperBase {

  private LoadStep _step;

  private List _wrappers = new ArrayList();

  private DataModelLoadCallbackWrapper _beforeIDGenerationLCWrapper;

  private DataModelGenerateIdWrapper _generateIDWrapper;

  private DataModelUpdateStatisticsWrapper _updateStatisticsWrapper;

  private DataModelLoadCallbackWrapper _beforeInsertSelectsGenerationLCWrapper;

  private DataModelInsertSelectWrapper _insertSelectsWrapper;

  private DataModelLoadCallbackWrapper _afterInsertSelectsGenerationLCWrapper;

  /**
   * Field initializers run after super(context), so getContext() is already set here.
   */
  private boolean _estimateOracleStatistics = getContext().getUpdateDBStatisticsWithEstimates();

  private boolean _referenceExistingNonAdminRows = getContext().isOkayToReferenceExistingNonAdminRows();

  public DataModelLoadPhaseWrapper(LoaderIntegrityCheckContainerContext context) {
    super(context);
  }

  public void persistBeans() {

    // Create the step wrappers for this phase
    getLogger().info(
        "Begin persisting beans for " + getWrapperNameForLogMessage() + " at " + getSystemTime() + getSuffixForBeginPersistingLogMessage());
    LoadCommand loadCommand = getContext().getLoadCommandInNewBundle();

    // The phase step is pushed and committed before the child wrappers persist, so their steps are
    // created while it is on the stack. It is popped only after all children finish.
    _step = getContext().createAndPushStep(loadCommand, LoadStepType.TC_SOURCELOADED.get());
    getContext().commitBundleInSeparateTx(loadCommand);

    _beforeIDGenerationLCWrapper = new DataModelLoadCallbackWrapper(getContext(), LoaderCallbackTimeType.TC_BEFOREIDGENERATION.get());
    _wrappers.add(_beforeIDGenerationLCWrapper);
    _generateIDWrapper = new DataModelGenerateIdWrapper(getContext());
    _wrappers.add(_generateIDWrapper);
    // The statistics wrapper exists only when estimates are requested. execute checks for null
    // before running it.
    if (getContext().getUpdateDBStatisticsWithEstimates()) {
      _updateStatisticsWrapper = new DataModelUpdateStatisticsWrapper(getContext());
      _wrappers.add(_updateStatisticsWrapper);
    }
    _beforeInsertSelectsGenerationLCWrapper = new DataModelLoadCallbackWrapper(getContext(), LoaderCallbackTimeType.TC_BEFOREINSERTSELECTS.get());
    _wrappers.add(_beforeInsertSelectsGenerationLCWrapper);
    _insertSelectsWrapper = new DataModelInsertSelectWrapper(getContext());
    _wrappers.add(_insertSelectsWrapper);
    _afterInsertSelectsGenerationLCWrapper = new DataModelLoadCallbackWrapper(getContext(), LoaderCallbackTimeType.TC_AFTERINSERTSELECTS.get());
    _wrappers.add(_afterInsertSelectsGenerationLCWrapper);

    // Children persist in list order, which matches the order execute runs them.
    for (int ctr = 0; ctr < _wrappers.size(); ctr++) {
      DataModelStepWrapperBase wrapper = (DataModelStepWrapperBase) _wrappers.get(ctr);
      wrapper.persistBeans();
    }

    getContext().popStep(_step);

    getLogger().info("End persisting beans for " + getWrapperNameForLogMessage() + " at " + getSystemTime());
  }

  public DBLoadResult execute() {
    DBLoadResult loadResult = null;
    getLogger().info("Begin execution for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());

    // Add the Step to load prior to load callback execution
    LoadCommand loadCommand = getContext().getLoadCommandInNewBundle();
    _step = getContext().addStepToBundle(loadCommand, _step);
    getContext().setStartTime(_step);
    getContext().commitBundleInSeparateTx(loadCommand);

    // lcTime always names the last callback stage run, so recorded errors are attributed to that
    // stage.
    LoaderCallbackTimeType lcTime = _beforeIDGenerationLCWrapper.getExecutionTime();
    _beforeIDGenerationLCWrapper.execute();
    LoaderCallbackResults[] lcrs = _beforeIDGenerationLCWrapper.getResults();

    int numLCErrors = 0;
    try {
      for (int ctr = 0; ctr < lcrs.length; ctr++) {
        numLCErrors += lcrs[ctr].getErrors().size();
      }

      // Only proceed if we have no load errors
      if (numLCErrors == 0) {
        // Execute the generate ID wrapper.
        _generateIDWrapper.execute();

        // Execute the update statistics wrapper if necessary.
        if (_updateStatisticsWrapper != null) {
          _updateStatisticsWrapper.execute();
        }

        // Execute the load callback wrapper to run "before insert/select" load callbacks
        lcTime = _beforeInsertSelectsGenerationLCWrapper.getExecutionTime();
        _beforeInsertSelectsGenerationLCWrapper.execute();
        lcrs = _beforeInsertSelectsGenerationLCWrapper.getResults();

        // The count is reset so it reflects only the stage just run.
        numLCErrors = 0;
        for (int ctr = 0; ctr < lcrs.length; ctr++) {
          numLCErrors += lcrs[ctr].getErrors().size();
        }
      }
      // continue processing the table load if there are no errors from the load callback.
      if (numLCErrors == 0) {
        // Now execute the insert/select wrapper
        _insertSelectsWrapper.execute();

        // Now execute the load callback wrapper to run "after insert/select" load callbacks
        lcTime = _afterInsertSelectsGenerationLCWrapper.getExecutionTime();
        _afterInsertSelectsGenerationLCWrapper.execute();
        lcrs = _afterInsertSelectsGenerationLCWrapper.getResults();

        numLCErrors = 0;
        for (int ctr = 0; ctr < lcrs.length; ctr++) {
          numLCErrors += lcrs[ctr].getErrors().size();
        }

        // Record update statistics commands for the modified source tables
        if (getDatabase().getDBStatisticsSupport().supportsUpdateStatisticsThruJDBC()) {
          DBTable[] dbTables = getContext().getModifiedSourceTables();
          for (int tableCtr = 0; tableCtr < dbTables.length; tableCtr++) {
            DBTable dbTable = dbTables[tableCtr];
            addUpdateDBStatsCommand(loadCommand, dbTable);
          }
        }
      }
      // The result carries the error count of the last callback stage that ran.
      loadResult = new DBLoadResult(numLCErrors);

      // If we had errors, then rollback and log the errors
      if (numLCErrors > 0) {
        // lcrs holds only the failing stage's results, so only its errors are written.
        ServerDependencies.getTransactionManager().getSession().rollback();
        processLoaderCallbackErrors(numLCErrors, lcrs, lcTime, loadCommand);
      }
    } catch (TransactionException e) {
      // On this exception the step end time below is never recorded.
      throw new DBException(e.toString(), e);
    }

    // update the Step to reflect the end time for the status.
    loadCommand = getContext().getLoadCommandInNewBundle();
    _step = getContext().addStepToBundle(loadCommand, _step);
    getContext().setEndTime(_step);
    getContext().commitBundleInSeparateTx(loadCommand);

    getLogger().info("End execution for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());

    return loadResult;
  }

  protected String getWrapperNameForLogMessage() {
    return "source table load phase";
  }

  protected String getSuffixForBeginPersistingLogMessage() {
    return ", update database statistics with estimates = " + _estimateOracleStatistics + ", okay to reference existing non-admin rows = "
        + _referenceExistingNonAdminRows;
  }

  /**
   * Add an UpdateDBStatisticsCommand to the bundle for the specified DB table
   * 
   * @param loadCommand
   *          replaced by the load command of a new bundle, to which the update db statistics commands are added.
   * @param dbTable
   *          the table for which the stats will be generated.
   */
  private void addUpdateDBStatsCommand(LoadCommand loadCommand, AbstractDBTable dbTable) {
    // Each table gets its own bundle, committed in its own transaction.
    loadCommand = getContext().getLoadCommandInNewBundle();

    // Create a statement for the update statistics for the table.
    List stmts = getDatabase().getDBStatisticsSupport().getUpdateStatisticsStatements(getDatabase().getSchemaName(), dbTable).getAllStatements();

    // One command bean per statement. For example, two statements for a table produce two commands
    // with the same table name.
    for (int stmtCtr = 0; stmtCtr < stmts.size(); stmtCtr++) {
      UpdateDBStatisticsCommand cmd = (UpdateDBStatisticsCommand) loadCommand.getBundle().newBeanInstance(UpdateDBStatisticsCommand.TYPE.get());
      cmd.setLoadCommand(loadCommand);
      cmd.setTableName(dbTable.getName());
      cmd.setStatsCommand((String) stmts.get(stmtCtr));
      loadCommand.addToUpdateDBStatisticsCommands(cmd);
    }
    getContext().commitBundleInSeparateTx(loadCommand);
  }

  /**
   * Record errors reported by the load callbacks.
   * 
   * @param numLCErrors
   *          the number of errors that were reported.
   * @param lcrs
   *          the load callback results.
   * @param lcTime
   *          the time that the load callbacks occurred.
   * @param loadCommand
   *          the load command being used to load the data
   */
  private void processLoaderCallbackErrors(int numLCErrors, LoaderCallbackResults[] lcrs, LoaderCallbackTimeType lcTime, LoadCommand loadCommand) {
    // Record the errors
    for (int lcrCtr = 0; lcrCtr < lcrs.length; lcrCtr++) {
      LoaderCallbackResults lcr = lcrs[lcrCtr];
      // One error row per reported error. For example, results with 1 and 3 errors produce 4
      // inserts.
      for (int errorCtr = 0; errorCtr < lcr.getErrors().size(); errorCtr++) {
        StringBuffer errorMessage = new StringBuffer();
        errorMessage.append("Error occurred in load processing occurred (").append(lcTime.getUnlocalizedName()).append(
            "inserting into source tables.  ").append(") Description: ").append(lcr.getErrors().get(errorCtr));
        String sql = LoaderSQLIntegrityCheck.buildInsertIntoErrorTable(getDataModel().getDBTable(LoadError.TYPE.get()), null, errorMessage.toString(),
            null, LoadErrorType.TC_PPEERROR.get());
        // Each error row is inserted immediately rather than through the bundle.
        DatabaseDependencies.getDatabase().update(sql);
      }
    }

    // Set the error count on the load command.
    loadCommand = getContext().getLoadCommandInNewBundle();
    loadCommand.setErrorCount(new Integer(numLCErrors));
    getContext().commitBundleInSeparateTx(loadCommand);
  }

}
