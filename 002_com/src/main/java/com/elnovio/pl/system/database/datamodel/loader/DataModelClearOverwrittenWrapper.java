package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.pl.system.database.datamodel.DBLoadResult;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainer;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;

import entity.LoadCommand;
import entity.LoadOperation;
import typekey.LoadStepType;

import java.util.ArrayList;
import java.util.List;

/**
 * For keeping track of state of a data model's clear overwritten phase while persisting
 * and executing.
 */
public class DataModelClearOverwrittenWrapper extends DataModelStepWrapperBase {

  /**
   * Holds one wrapper per staging table, in the order getDBStagingTables returns them. It is
   * filled only by persistBeans, so persistBeans must run before execute.
   */
  private List<DBStagingTableClearOverwrittenWrapper> _wrappers = new ArrayList<DBStagingTableClearOverwrittenWrapper> ();

  public DataModelClearOverwrittenWrapper (final LoaderIntegrityCheckContainerContext context) {
    super (context, LoadStepType.TC_OVERWRITTENCLEARED.get());
  }

  /**
   * Implementation of abstract method.
   */
  public void persistBeans() {
    getLogger().info("Begin persisting beans for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());
    LoadCommand loadCommand = getContext().getLoadCommandInNewBundle();
    int opCtr = 1;

    // Step 1: Create step wrapping all the clearing activities.
    _step = getContext().createAndPushStep(loadCommand, LoadStepType.TC_OVERWRITTENCLEARED.get());
    List<DBStagingTable> dbStagingTables = getContext().getDBStagingTables();

    // Operations are created with a zero row count and numbered from 1 in table order. The real
    // count is set during execute.
    for (DBStagingTable dbStagingTable : dbStagingTables) {
      // Step 2: Create operations for each staging table.
      LoadOperation op = getContext().createOperation (_step, 0l, dbStagingTable.getName(), opCtr++);

      // Step 3: Create a wrapper for the staging table and its operation.
      DBStagingTableClearOverwrittenWrapper wrapper = new DBStagingTableClearOverwrittenWrapper (dbStagingTable, op);

      _wrappers.add (wrapper);
    }

    getContext().popStep(_step);

    // Step 4: Commit step and operation beans in new transaction.
    getContext().commitBundleInSeparateTx(loadCommand);
    getLogger().info("End persisting beans for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());
  }

  public DBLoadResult execute() {
    getLogger().info("Begin execution for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());

    LoadCommand loadCommand = getContext().getLoadCommandInNewBundle();
    _step = getContext().addStepToBundle(loadCommand, _step);
    getContext().setStartTime(_step);

    for (DBStagingTableClearOverwrittenWrapper wrapper : _wrappers) {
      LoadOperation op = getContext().addLoadOperationToBundle(loadCommand, wrapper.getLoadOperation());

      DBStagingTable stagingTable = wrapper.getStagingTable();
      LoaderIntegrityCheckContainer licc = getContext().getLoaderIntegrityCheckContainer(stagingTable.getDBTable());
      getContext().setStartTime(op);
      // The start time is committed in its own transaction before the clearing runs, so it stays
      // recorded even if clearOverwritten fails.
      getContext().commitBundleInSeparateTx(loadCommand);

      // The affected count is recorded for every table, including zero. Only a positive count also
      // links the operation to the step and refreshes the staging row count.
      long numAffected = stagingTable.getLoaderSupport().clearOverwritten(getContext());
      if (numAffected > 0) {
        getContext().setAffectedRowCount(op, numAffected);
        getContext().setLoadStep(op, _step);
        // Later phases read the staging row count from this container, so it is refreshed once
        // rows have been cleared.
        licc.setNumRowsInStagingTable(stagingTable.getRowCount(null));
      }

      getContext().setAffectedRowCount (op, numAffected);
      // Start new loadCommand.
      loadCommand = getContext().getLoadCommandInNewBundle();

      // Add existing operation to new loadCommand.
      op = getContext().addLoadOperationToBundle (loadCommand, wrapper.getLoadOperation());

      // Set end time of operation.
      getContext().setEndTime(op);
      getContext().commitBundleInSeparateTx(loadCommand);
    }

    // Create new command for newly created step to add step to bundle.
    loadCommand = getContext().getLoadCommandInNewBundle();
    _step = getContext().addStepToBundle(loadCommand, _step);
    getContext().setEndTime(_step);
    getContext().commitBundleInSeparateTx(loadCommand);
    getLogger().info("End execution for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());

    // Always returns null, so the integrity check phase never takes an error result from this
    // step.
    return null;
  }

  protected String getWrapperNameForLogMessage() {
    return "clearing tables and columns that are overwritten";
  }
}
