/*
 * Refreshes estimated database statistics for each staging table that holds rows and records the
 * work in load history. persistBeans creates the estimate-statistics step with one operation per
 * staging table and keeps a wrapper for each; execute later walks them in the same order. For each
 * table it stamps the operation start. When the integrity check container reports rows, it asks
 * DBSupport for row and block count update statements, records the row count as affected and logs
 * each statement under the step. It then stamps the operation end, committing each update in its
 * own bundle and separate transaction.
 */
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

public class DataModelUpdateStatisticsWrapper extends DataModelStepWrapperBase {
  /**
   * Untyped list that holds only DBStagingTableUpdateStatisticsWrapper entries, added by
   * persistBeans; execute casts each one back.
   */
  private List _wrappers = new ArrayList();

  public DataModelUpdateStatisticsWrapper(LoaderIntegrityCheckContainerContext context) {
    super(context, LoadStepType.TC_ESTIMATEDBSTATISTICS.get());
  }

  public void persistBeans() {
    getLogger().info("Begin persisting beans for " + getWrapperNameForLogMessage() + " at " + getSystemTime());

    LoadCommand loadCommand = getContext().getLoadCommandInNewBundle();
    int opCtr = 1;
    _step = getContext().createAndPushStep(loadCommand, LoadStepType.TC_ESTIMATEDBSTATISTICS.get());
    List<DBStagingTable> dbStagingTables = getContext().getDBStagingTables();
    for (DBStagingTable dbStagingTable : dbStagingTables) {
      // Operations start with an expected count of 0 and are numbered 1 to n in staging-table
      // order.
      LoadOperation op = getContext().createOperation(_step, 0L, dbStagingTable.getName(), opCtr++);
      DBStagingTableUpdateStatisticsWrapper wrapper = new DBStagingTableUpdateStatisticsWrapper(dbStagingTable, op);
      _wrappers.add(wrapper);
    }
    getContext().popStep(_step);
    getContext().commitBundleInSeparateTx(loadCommand);

    getLogger().info("End persisting beans for " + getWrapperNameForLogMessage() + " at " + getSystemTime());
  }

  public DBLoadResult execute() {
    getLogger().info("Begin execution for " + getWrapperNameForLogMessage() + " at " + getSystemTime());

    LoadCommand loadCommand = getContext().getLoadCommandInNewBundle();
    // _step is replaced by its copy in this bundle before the start time is set.
    _step = getContext().addStepToBundle(loadCommand, _step);
    getContext().setStartTime(_step);

    for (Object _wrapper : _wrappers) {
      DBStagingTableUpdateStatisticsWrapper wrapper = (DBStagingTableUpdateStatisticsWrapper) _wrapper;

      LoadOperation op = getContext().addLoadOperationToBundle(loadCommand, wrapper.getLoadOperation());
      DBStagingTable stagingTable = wrapper.getStagingTable();
      getContext().setStartTime(op);
      // On the first table this commit also carries the step's start time, which shares the
      // bundle.
      getContext().commitBundleInSeparateTx(loadCommand);
      LoaderIntegrityCheckContainer licc = getContext().getLoaderIntegrityCheckContainer(stagingTable.getDBTable());
      // Tables with no staging rows get no statements and no affected count, only an operation
      // start and end time.
      if (licc.getNumRowsInStagingTable() > 0) {
        // A null result means no statements are recorded under the step.
        List<String> sqlStatements = getDBSupport().updateRowAndBlockCount(licc);
        loadCommand = getContext().getLoadCommandInNewBundle();
        op = getContext().addLoadOperationToBundle(loadCommand, wrapper.getLoadOperation());
        // The step is re-added so the statement records created below can be attached to it.
        _step = getContext().addStepToBundle(loadCommand, _step);
        getContext().setAffectedRowCount(op, licc.getNumRowsInStagingTable());
        // the number of rows with stats updated is equal to the number of rows in the staging table
        if (sqlStatements != null) {
          // Statement numbering restarts at 1 for each staging table.
          int ussCtr = 1;
          for (String sqlStatement : sqlStatements) { // record each statement
            getContext().createUpdateStatisticsSelect(_step, op, stagingTable.getName(), sqlStatement, ussCtr++);
          }
        }
        getContext().commitBundleInSeparateTx(loadCommand);
      }

      // Every table's operation gets an end time, whether or not statistics were updated.
      loadCommand = getContext().getLoadCommandInNewBundle();
      op = getContext().addLoadOperationToBundle(loadCommand, wrapper.getLoadOperation());
      getContext().setEndTime(op);
      getContext().commitBundleInSeparateTx(loadCommand);
    }

    // The step's end time is set only after every table has been processed.
    loadCommand = getContext().getLoadCommandInNewBundle();
    _step = getContext().addStepToBundle(loadCommand, _step);
    getContext().setEndTime(_step);
    getContext().commitBundleInSeparateTx(loadCommand);
    getLogger().info("End execution for " + getWrapperNameForLogMessage() + " at " + getSystemTime());

    // No load result is passed back; the caller always receives null.
    return null;
  }

  protected String getWrapperNameForLogMessage() {
    return "updating of estimated statistics on source tables";
  }
}
