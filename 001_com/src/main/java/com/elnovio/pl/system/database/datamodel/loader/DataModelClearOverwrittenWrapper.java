/*
 * Records and then runs the clear-overwritten phase of a load across all staging tables in the
 * context. persistBeans must run first: it creates the step and one numbered operation per staging
 * table, keeps them in _step and _wrappers, and commits them. execute replays that list, calling
 * each table's loader support to clear overwritten data and committing start time, row counts and
 * end time in separate transactions.
 */
package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.pl.system.database.datamodel.DBLoadResult;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainer;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;
import com.elnovio.pl.system.staging.LoadCommand;
import com.elnovio.pl.system.staging.LoadOperation;
import com.elnovio.pl.system.staging.LoadStep;
import com.elnovio.pl.system.typelist.tl.LoadStepType;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper responsible for clearing all tables and column marked as overwrite.
 */
public class DataModelClearOverwrittenWrapper extends DataModelStepWrapperBase {

  private LoadStep _step;
  private List _wrappers;

  public DataModelClearOverwrittenWrapper(LoaderIntegrityCheckContainerContext context) {
    super(context);
    _wrappers = new ArrayList();
  }

  /**
   * Creates the load step and a load operation for clearing overwritten data on each staging table.
   */
  public void persistBeans() {
    getLogger().info("Begin persisting beans for staging table " +
        getWrapperNameForLogMessage() + " at " + getSystemTime());

    LoadCommand loadCommand = getContext().getLoadCommandInNewBundle();
    int opCtr = 1;
    _step = getContext().createAndPushStep(loadCommand, LoadStepType.TC_OVERWRITTENCLEARED.get());
    List dbStagingTables = getContext().getDBStagingTables();

    for (int ctr = 0; ctr < dbStagingTables.size(); ctr++) {
      DBStagingTable dbStagingTable = (DBStagingTable) dbStagingTables.get(ctr);
      LoaderIntegrityCheckContainer licc = getContext().getLoaderIntegrityCheckContainer(dbStagingTable.getDBTable());
      licc.getNumRowsInStagingTable();

      // Operations are numbered from 1 in the order the context lists its staging tables, e.g.
      // three tables give operations 1, 2 and 3.
      LoadOperation op = getContext().createOperation(_step, 0, dbStagingTable.getName(), opCtr++);
      DBStagingTableClearOverwrittenWrapper wrapper = new DBStagingTableClearOverwrittenWrapper(dbStagingTable, op);
      _wrappers.add(wrapper);
    }

    getContext().popStep(_step);
    getContext().commitBundleInSeparateTx(loadCommand);
    getLogger().info("End persisting beans for staging table " +
        getWrapperNameForLogMessage() + " at " + getSystemTime());
  }


  public DBLoadResult execute() {
    getLogger().info("Begin execution for staging table " +
        getWrapperNameForLogMessage() + " at " + getSystemTime());
    LoadCommand loadCommand = getContext().getLoadCommandInNewBundle();
    // Each new bundle needs the step re-added, and the returned reference replaces _step so later
    // changes go through the current bundle.
    _step = getContext().addStepToBundle(loadCommand, _step);
    getContext().setStartTime(_step);

    for (int wrapperIndex = 0; wrapperIndex < _wrappers.size(); wrapperIndex++) {
      DBStagingTableClearOverwrittenWrapper wrapper =
          (DBStagingTableClearOverwrittenWrapper) _wrappers.get(wrapperIndex);

      LoadOperation op = getContext().addLoadOperationToBundle(loadCommand, wrapper.getLoadOperation());
      DBStagingTable stagingTable = wrapper.getStagingTable();
      LoaderIntegrityCheckContainer licc = getContext().getLoaderIntegrityCheckContainer(stagingTable.getDBTable());

      getContext().setStartTime(op);
      // Committing here writes the operation's start time in its own transaction before the clear
      // runs.
      getContext().commitBundleInSeparateTx(loadCommand);

      int numAffected = stagingTable.getLoaderSupport().clearOverwritten(getContext());
      // Only when rows were cleared is the operation tied to the step and the container's staging
      // row count refreshed from the table; e.g. 0 cleared rows leaves that count as it was.
      if (numAffected > 0) {
        getContext().setAffectedRowCount(op, numAffected);
        getContext().setLoadStep(op, _step);
        licc.setNumRowsInStagingTable(stagingTable.getRowCount());
      }

      getContext().setAffectedRowCount(op, numAffected);
      // The previous bundle was committed, so a fresh one is opened and the operation re-added
      // before its end time is set.
      loadCommand = getContext().getLoadCommandInNewBundle();
      op = getContext().addLoadOperationToBundle(loadCommand, wrapper.getLoadOperation());
      getContext().setEndTime(op);
      getContext().commitBundleInSeparateTx(loadCommand);
    }

    loadCommand = getContext().getLoadCommandInNewBundle();
    _step = getContext().addStepToBundle(loadCommand, _step);
    getContext().setEndTime(_step);
    getContext().commitBundleInSeparateTx(loadCommand);

    getLogger().info("End execution for staging table " +
        getWrapperNameForLogMessage() + " at " + getSystemTime());
    // Always returns null; progress is recorded only on the step and its operations.
    return null;
  }

  /**
   * Gets a human-readable string that describes a specific wrapper. This string will be included
   * in log messages.
   *
   * @return A string that describes a wrapper.
   */
  protected String getWrapperNameForLogMessage() {
    return "clearing tables and columns that are overwritten";
  }
}
