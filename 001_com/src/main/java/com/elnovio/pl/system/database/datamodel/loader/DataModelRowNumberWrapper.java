/*
 * Runs row-number generation over every staging table as one tracked load step. persistBeans must
 * run first: in a single committed bundle it creates the step and one operation per staging table,
 * recording that table's current staging row count, and keeps one wrapper per table. execute then
 * adds the saved step to new bundles and, for each wrapper in turn, commits a start time, has the
 * table's loader support generate row numbers, records the summed affected rows, and commits an
 * end time. When the table's generateInternallyIfAbsent() is true, the integrity container's
 * staging row count is also refreshed.
 */
package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.pl.system.database.datamodel.DBLoadResult;
import com.elnovio.pl.system.database.datamodel.DBOperationResult;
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

public class DataModelRowNumberWrapper extends DataModelStepWrapperBase {

  /**
   * Set by persistBeans; execute adds it to each fresh bundle and replaces it with the step that
   * call returns.
   */
  private LoadStep _step;

  /**
   * One DBStagingTableRowNumberWrapper per staging table, in getDBStagingTables order; execute
   * walks them in that same order.
   */
  private List _wrappers = new ArrayList();

  public DataModelRowNumberWrapper(LoaderIntegrityCheckContainerContext context) {
    super(context);
  }

  public void persistBeans() {
    getLogger().info("Begin persisting beans for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());
    LoadCommand loadCommand = getContext().getLoadCommandInNewBundle();
    // Operation sequence numbers start at 1 and rise by one per staging table, so three tables get
    // 1, 2 and 3.
    int opCtr = 1;
    _step = getContext().createAndPushStep(loadCommand, LoadStepType.TC_ROWNUMSGENERATED.get());
    List dbStagingTables = getContext().getDBStagingTables();
    for (int ctr = 0; ctr < dbStagingTables.size(); ++ctr) {
      DBStagingTable dbStagingTable = (DBStagingTable) dbStagingTables.get(ctr);
      // create the submission op
      LoaderIntegrityCheckContainer licc = getContext().getLoaderIntegrityCheckContainer(dbStagingTable.getDBTable());
      // The expected row count stored on the operation comes from the integrity container, not
      // from a fresh count of the table.
      int stagingRowCount = licc.getNumRowsInStagingTable();
      LoadOperation op = getContext().createOperation(_step, stagingRowCount, dbStagingTable.getName(), opCtr++);
      DBStagingTableRowNumberWrapper wrapper = new DBStagingTableRowNumberWrapper(dbStagingTable, op);
      _wrappers.add(wrapper);
    }
    // The step is popped before the commit, so the step and all its operations are written
    // together in one separate transaction.
    getContext().popStep(_step);
    getContext().commitBundleInSeparateTx(loadCommand);
    getLogger().info("End persisting beans for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());
  }

  public DBLoadResult execute() {
    getLogger().info("Begin execution for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());
    LoadCommand loadHistory = getContext().getLoadCommandInNewBundle();
    // A committed bundle is not reused, so the saved step is added to a fresh bundle and the
    // returned instance replaces _step.
    _step = getContext().addStepToBundle(loadHistory, _step);
    getContext().setStartTime(_step);

    for (int strnCtr = 0; strnCtr < _wrappers.size(); ++strnCtr) {
      DBStagingTableRowNumberWrapper wrapper = (DBStagingTableRowNumberWrapper) _wrappers.get(strnCtr);

      LoadOperation op = getContext().addLoadOperationToBundle(loadHistory, wrapper.getLoadOperation());
      DBStagingTable stagingTable = wrapper.getStagingTable();
      DBTable dbTable = stagingTable.getDBTable();
      getContext().setStartTime(op);
      // The start time is committed before numbering begins, so it is stored even if
      // generateRowNumbers then fails.
      getContext().commitBundleInSeparateTx(loadHistory);
      List dbOperationResults = stagingTable.getLoaderSupport().generateRowNumbers(getContext());
      // sum the row counts of all numbering operations
      int numNumbered = 0;
      for (int ctr = 0; ctr < dbOperationResults.size(); ++ctr) {
        DBOperationResult result = (DBOperationResult) dbOperationResults.get(ctr);
        numNumbered += result.getRowCount();
      }
      getContext().setAffectedRowCount(op, numNumbered);

      // Only for these tables is the container's staging count replaced, so later steps read the
      // count as it stands after numbering.
      if (stagingTable.generateInternallyIfAbsent()) {
        // update row count for staging table.
        int stagingRowCount = stagingTable.getRowCount();
        getContext().getLoaderIntegrityCheckContainer(dbTable).setNumRowsInStagingTable(stagingRowCount);
      }

      // update op & commit bundle
      loadHistory = getContext().getLoadCommandInNewBundle();
      op = getContext().addLoadOperationToBundle(loadHistory, wrapper.getLoadOperation());
      getContext().setEndTime(op);
      getContext().commitBundleInSeparateTx(loadHistory);
    }
    // The step's end time is set only after every table has been handled.
    loadHistory = getContext().getLoadCommandInNewBundle();
    _step = getContext().addStepToBundle(loadHistory, _step);
    getContext().setEndTime(_step);
    getContext().commitBundleInSeparateTx(loadHistory);
    getLogger().info("End execution for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());

    // Always null.
    return null;
  }


  protected String getWrapperNameForLogMessage() {
    return "row numbering";
  }
}
