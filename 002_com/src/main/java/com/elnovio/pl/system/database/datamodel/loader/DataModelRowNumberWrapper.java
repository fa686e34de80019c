/*
 * Generates row numbers for every staging table in the load context and records the work as
 * load-history records. persistBeans must run before execute: it creates a row-numbers-generated
 * step with one operation per staging table, keeps a per-table wrapper for each, and commits them.
 * execute then walks those wrappers in the same order. For each table it stamps start and end
 * times, asks the table's loader support to generate row numbers, and stores the summed row count
 * on the operation. Each history update is committed in its own bundle and separate transaction,
 * so progress is visible one table at a time.
 */
package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.pl.system.database.datamodel.DBLoadResult;
import com.elnovio.pl.system.database.datamodel.DBOperationResult;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainer;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;

import entity.LoadCommand;
import entity.LoadOperation;
import typekey.LoadStepType;

import java.util.ArrayList;
import java.util.List;

public class DataModelRowNumberWrapper extends DataModelStepWrapperBase {
  /**
   * Filled by persistBeans with one entry per staging table, in context order; if execute runs
   * first it finds this empty and only records the step's times.
   */
  private List<DBStagingTableRowNumberWrapper> _wrappers = new ArrayList<DBStagingTableRowNumberWrapper>();

  public DataModelRowNumberWrapper(LoaderIntegrityCheckContainerContext context) {
    super(context, LoadStepType.TC_ROWNUMSGENERATED.get());
  }

  public void persistBeans() {
    getLogger().info("Begin persisting beans for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());

    LoadCommand loadCommand = getContext().getLoadCommandInNewBundle();
    int opCtr = 1;
    // The step is pushed before the operations are created so each operation is attached to it;
    // popping it afterwards closes that nesting before the bundle commit.
    _step = getContext().createAndPushStep(loadCommand, LoadStepType.TC_ROWNUMSGENERATED.get());
    List<DBStagingTable> dbStagingTables = getContext().getDBStagingTables();
    for (DBStagingTable dbStagingTable : dbStagingTables) {
      LoaderIntegrityCheckContainer licc = getContext().getLoaderIntegrityCheckContainer(dbStagingTable.getDBTable());
      // The operation's initial row count is the staging row count held by the table's integrity
      // check container.
      long stagingRowCount = licc.getNumRowsInStagingTable();
      // opCtr numbers operations in staging-table order, so three tables get operations 1, 2 and
      // 3.
      LoadOperation op = getContext().createOperation(_step, stagingRowCount, dbStagingTable.getName(), opCtr++);
      DBStagingTableRowNumberWrapper wrapper = new DBStagingTableRowNumberWrapper(dbStagingTable, op);
      _wrappers.add(wrapper);
    }
    getContext().popStep(_step);
    getContext().commitBundleInSeparateTx(loadCommand);

    getLogger().info("End persisting beans for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());
  }

  public DBLoadResult execute() {
    getLogger().info("Begin execution for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());

    LoadCommand loadHistory = getContext().getLoadCommandInNewBundle();
    // The step persisted earlier is re-added to a fresh bundle so its start time can be set; _step
    // then holds the bundle's copy.
    _step = getContext().addStepToBundle(loadHistory, _step);
    getContext().setStartTime(_step);

    for (DBStagingTableRowNumberWrapper wrapper : _wrappers) {
      LoadOperation op = getContext().addLoadOperationToBundle(loadHistory, wrapper.getLoadOperation());
      DBStagingTable stagingTable = wrapper.getStagingTable();
      DBTable dbTable = stagingTable.getDBTable();
      getContext().setStartTime(op);
      // Start times are committed before the numbering call, so the operation shows as started
      // even if numbering throws.
      getContext().commitBundleInSeparateTx(loadHistory);
      List<DBOperationResult> dbOperationResults = stagingTable.getLoaderSupport().generateRowNumbers(getContext());
      int numNumbered = 0;
      for (DBOperationResult result : dbOperationResults) {
        // Sums the row counts of all statement results, e.g. results of 100 and 50 rows record 150
        // affected rows.
        numNumbered += result.getRowCount();
      }
      // For such tables the container's staging row count is refreshed from the table's actual
      // count, because numbering covers every row.
      if (stagingTable.generateInternallyIfAbsent()) {
        // the number of rownums generated is equal to the number of rows in the staging table
        long stagingRowCount = stagingTable.getRowCount(null);
        getContext().getLoaderIntegrityCheckContainer(dbTable).setNumRowsInStagingTable(stagingRowCount);
      }
      // The earlier bundle is already committed, so a new one is taken and the operation re-added
      // before its count and end time are set.
      loadHistory = getContext().getLoadCommandInNewBundle();
      op = getContext().addLoadOperationToBundle(loadHistory, wrapper.getLoadOperation());
      getContext().setAffectedRowCount(op, numNumbered);
      getContext().setEndTime(op);
      getContext().commitBundleInSeparateTx(loadHistory);
      loadHistory = getContext().getLoadCommandInNewBundle();
    }

    // After all tables, the step's end time is committed in its own bundle.
    loadHistory = getContext().getLoadCommandInNewBundle();
    _step = getContext().addStepToBundle(loadHistory, _step);
    getContext().setEndTime(_step);
    getContext().commitBundleInSeparateTx(loadHistory);

    getLogger().info("End execution for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());

    // No load result is passed back; the caller always receives null.
    return null;
  }

  protected String getWrapperNameForLogMessage() {
    return "row numbering";
  }
}
