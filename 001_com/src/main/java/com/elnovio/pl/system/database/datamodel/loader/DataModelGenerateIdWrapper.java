/*
 * Records and then runs the ID generation phase of a load for every staging table in the context.
 * persistBeans must be called first to create the step, one operation per table and the _wrappers
 * list. execute walks that list, asks each table's loader support to generate IDs, and commits the
 * start time before the work and the end time, row count and IDs after it, each in its own
 * transaction.
 */
package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.pl.system.database.datamodel.DBLoadResult;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainer;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;
import com.elnovio.pl.system.staging.LoadCommand;
import com.elnovio.pl.system.staging.LoadOperation;
import com.elnovio.pl.system.staging.LoadStep;
import com.elnovio.pl.system.typelist.tl.LoadStepType;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper responsible for calling ID generation for all staging tables.
 */
public class DataModelGenerateIdWrapper extends DataModelStepWrapperBase {

  private LoadStep _step;
  private List _wrappers;

  public DataModelGenerateIdWrapper(LoaderIntegrityCheckContainerContext context) {
    super(context);
    _wrappers = new ArrayList();
  }

  /**
   * Creates the load step and a load operation for ID generation on each staging table.
   */
  public void persistBeans() {
    getLogger().info("Begin persisting beans for staging table " +
        getWrapperNameForLogMessage() + " at " + getSystemTime());

    LoadCommand loadCommand = getContext().getLoadCommandInNewBundle();
    int opCtr = 1;
    // The step type passed here is what sets this phase apart from the clear-overwritten one,
    // which otherwise follows the same pattern.
    _step = getContext().createAndPushStep(loadCommand, LoadStepType.TC_IDSGENERATED.get());
    List dbStagingTables = getContext().getDBStagingTables();

    for (int ctr = 0; ctr < dbStagingTables.size(); ctr++) {
      DBStagingTable dbStagingTable = (DBStagingTable) dbStagingTables.get(ctr);
      LoaderIntegrityCheckContainer licc = getContext().getLoaderIntegrityCheckContainer(dbStagingTable.getDBTable());
      licc.getNumRowsInStagingTable();

      // Operation numbers run from 1 upward, one per staging table, in the context's list order.
      LoadOperation op = getContext().createOperation(_step, 0, dbStagingTable.getName(), opCtr++);
      DBStagingTableGenerateIdWrapper wrapper = new DBStagingTableGenerateIdWrapper(dbStagingTable, op);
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
    // addStepToBundle returns the step as bound to the new bundle, so _step is replaced and used
    // for later changes.
    _step = getContext().addStepToBundle(loadCommand, _step);
    getContext().setStartTime(_step);

    for (int wrapperIndex = 0; wrapperIndex < _wrappers.size(); wrapperIndex++) {
      DBStagingTableGenerateIdWrapper wrapper = (DBStagingTableGenerateIdWrapper) _wrappers.get(wrapperIndex);
      LoadOperation op = getContext().addLoadOperationToBundle(loadCommand, wrapper.getLoadOperation());

      DBStagingTable stagingTable = wrapper.getStagingTable();
      DBTable dbTable = stagingTable.getDBTable();
      getContext().setStartTime(op);
      // The start time is committed before generateIDs runs, apart from the end time written after
      // it.
      getContext().commitBundleInSeparateTx(loadCommand);
      LoaderIntegrityCheckContainer licc = getContext().getLoaderIntegrityCheckContainer(dbTable);

      // The affected row count recorded below is read from the table's integrity check container,
      // not taken from this call.
      stagingTable.getLoaderSupport().generateIDs(getContext());

      // The prior bundle was committed, so a new one is opened and the operation re-added before
      // it is changed.
      loadCommand = getContext().getLoadCommandInNewBundle();
      op = getContext().addLoadOperationToBundle(loadCommand, wrapper.getLoadOperation());
      getContext().setEndTime(op);
      // E.g. a container count of 250 records 250 affected rows and then stores IDs; a count of 0
      // records 0 and skips setIDs.
      getContext().setAffectedRowCount(op, licc.getNumRowsInStagingTable());

      // Only add IDs if at least one row.
      if (licc.getNumRowsInStagingTable() > 0) {
        getContext().setIDs(licc, op);
      }
      getContext().commitBundleInSeparateTx(loadCommand);
    }

    loadCommand = getContext().getLoadCommandInNewBundle();
    _step = getContext().addStepToBundle(loadCommand, _step);
    getContext().setEndTime(_step);
    getContext().commitBundleInSeparateTx(loadCommand);

    getLogger().info("End execution for staging table " +
        getWrapperNameForLogMessage() + " at " + getSystemTime());
    // Always returns null; results are recorded on the step and its operations.
    return null;
  }

  /**
   * Gets a human-readable string that describes a specific wrapper. This string will be included
   * in log messages.
   *
   * @return A string that describes a wrapper.
   */
  protected String getWrapperNameForLogMessage() {
    return "id generation";
  }
}
