package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.pl.system.database.datamodel.DBLoadResult;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainer;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;

import entity.LoadCommand;
import entity.LoadOperation;
import typekey.LoadStepType;

import java.util.ArrayList;
import java.util.List;

/**
 * For keeping track of state of a data model's generate id phase while persisting
 * and executing.
 */
public class DataModelGenerateIdWrapper extends DataModelStepWrapperBase {

  /**
   * Holds one wrapper per staging table, filled by persistBeans in table order. execute walks this
   * list, so persistBeans must run first.
   */
  private List<DBStagingTableGenerateIdWrapper> _wrappers = new ArrayList<DBStagingTableGenerateIdWrapper> ();

  public DataModelGenerateIdWrapper (final LoaderIntegrityCheckContainerContext context) {
    super (context, LoadStepType.TC_IDSGENERATED.get());
  }

  /**
   * Implementation of abstract method.
   */
  public void persistBeans() {
    getLogger().info("Begin persisting beans for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());
    LoadCommand loadCommand = getContext().getLoadCommandInNewBundle();
    // Operations are numbered from 1 in staging-table order and start with a zero row count.
    int opCtr = 1;

    // Step 1: Create step wrapping all the id generation activities.
    _step = getContext().createAndPushStep(loadCommand, LoadStepType.TC_IDSGENERATED.get());
    List<DBStagingTable> dbStagingTables = getContext().getDBStagingTables();

    for (DBStagingTable dbStagingTable : dbStagingTables) {
      // Step 2: Create operations for each staging table.
      LoadOperation op = getContext().createOperation (_step, 0l, dbStagingTable.getName(), opCtr++);

      // Step 3: Create a wrapper for the staging table and its operation.
      DBStagingTableGenerateIdWrapper wrapper = new DBStagingTableGenerateIdWrapper (dbStagingTable, op);

      _wrappers.add (wrapper);
    }

    getContext().popStep(_step);

    // Step 4: Commit step and operation beans in new transaction.
    getContext().commitBundleInSeparateTx(loadCommand);
    getLogger().info("End persisting beans for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());
  }

  /**
   * Each table's operation is written in two transactions: first its start time, then, after the
   * IDs are generated, its end time, row count and IDs. After each commit the same operation bean
   * is added to a fresh command bundle.
   */
  public DBLoadResult execute() {
    getLogger().info("Begin execution for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());
    LoadCommand loadCommand = getContext().getLoadCommandInNewBundle();
    _step = getContext().addStepToBundle(loadCommand, _step);
    getContext().setStartTime(_step);

    for (DBStagingTableGenerateIdWrapper wrapper : _wrappers) {
      // Step 1: Add operation into newly made loadCommand.
      LoadOperation op = getContext().addLoadOperationToBundle(loadCommand, wrapper.getLoadOperation());

      DBStagingTable stagingTable = wrapper.getStagingTable();
      DBTable dbTable = stagingTable.getDBTable();

      // Step 2: Set start time and save the operation into DB in a new transaction.
      getContext().setStartTime(op);
      // The start time is committed before generateIDs runs, so it is kept even if ID generation
      // fails.
      getContext().commitBundleInSeparateTx(loadCommand);

      // Step 3: Get LoaderIntegrityCheckContainer for the table.
      LoaderIntegrityCheckContainer licc = getContext().getLoaderIntegrityCheckContainer(dbTable);

      // Step 4: Generate IDs.
      stagingTable.getLoaderSupport().generateIDs (getContext());

       // Step 5: Start new loadCommand.
      loadCommand = getContext().getLoadCommandInNewBundle();

      // Step 6: Add existing operation to new loadCommand.
      op = getContext().addLoadOperationToBundle(loadCommand, wrapper.getLoadOperation());


      // Step 7: Set end time of operation.
      getContext().setEndTime(op);

      // Step 8: Set affected row count of the operation.
      getContext().setAffectedRowCount(op, licc.getNumRowsInStagingTable());

      // Step 9: Set the IDs of the operation.
      if (licc.getNumRowsInStagingTable() > 0) {
        // IDs are recorded only when the staging table has rows. The row count above is set from
        // the container even when it is zero.
        getContext().setIDs(licc, op);
      }

      // Step 10: Save operation, commit to database.
      getContext().commitBundleInSeparateTx(loadCommand);
    }

    // Step 11: Create new command for newly created step to add step to bundle.
    loadCommand = getContext().getLoadCommandInNewBundle();
    _step = getContext().addStepToBundle(loadCommand, _step);
    getContext().setEndTime(_step);

    // Step 12: Save step, commit to database.
    getContext().commitBundleInSeparateTx(loadCommand);
    getLogger().info("End execution for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());
    // Always returns null, so this phase never passes an error result to its caller.
    return null;
  }

  protected String getWrapperNameForLogMessage() {
    return "id generation";
  }
}
