/*
 * Runs the insert/select phase of a data model load in two calls that must come in order.
 * persistBeans records one load step and, for each staging table, a load operation and a
 * LoadInsertSelect holding its query, and keeps them in wrappers. execute then walks those
 * wrappers, runs each table's insert/select through the parallel update, and records start and end
 * times, row counts and foreign key enabling time. Each history change is written by taking a
 * fresh LoadCommand bundle, adding the saved bean to it and committing it in a separate
 * transaction, so progress stays recorded while the data statements run between commits.
 */
package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.pl.system.database.datamodel.DBLoadResult;
import com.elnovio.pl.system.database.datamodel.DBOperationResult;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainer;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;

import entity.LoadCommand;
import entity.LoadInsertSelect;
import entity.LoadOperation;
import typekey.LoadStepType;
import gw.pl.util.Assert;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
* For keeping track of state of a data model's insert select phase while persisting
* and executing.
*/
public class DataModelInsertSelectWrapper extends DataModelStepWrapperBase {

  /**
   * One entry per staging table, in the order getDBStagingTables returned them; filled by
   * persistBeans and read by execute, so execute on an instance whose persistBeans never ran does
   * no per-table work.
   */
  private List<DBStagingTableInsertSelectWrapper> _wrappers = new ArrayList<DBStagingTableInsertSelectWrapper> ();

  public DataModelInsertSelectWrapper (final LoaderIntegrityCheckContainerContext context) {
    super (context, LoadStepType.TC_INSERTSELECTS.get());
  }

  public void persistBeans() {
    // Step1: Initialize counts and create a new bundle.
    getLogger().info("Begin persisting beans for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());
    LoadCommand loadCommand = getContext().getLoadCommandInNewBundle();

    // Both counters start at 1 and rise together, so the n-th staging table gets operation number
    // n and insert/select number n.
    int isCtr = 1;
    int opCtr = 1;

    // Step 2: Create step for the DataModel phase.
    _step = getContext().createAndPushStep(loadCommand, LoadStepType.TC_INSERTSELECTS.get());
    List<DBStagingTable> dbStagingTables = getContext().getDBStagingTables();

    for (DBStagingTable dbStagingTable : dbStagingTables) {
        LoaderIntegrityCheckContainer lvc = getContext().getLoaderIntegrityCheckContainer(dbStagingTable.getDBTable());
        // The staging row count is read from the table's integrity check container, so the
        // operation reflects whatever count earlier phases stored there.
        long stagingRowCount = lvc.getNumRowsInStagingTable();

           // Step 3: Create op for the staging table.
        LoadOperation op = getContext().createOperation(_step, stagingRowCount, dbStagingTable.getName(), opCtr++);

        String insertSelect = dbStagingTable.getLoaderSupport().getInsertSelect(getContext());
        LoadInsertSelect lis = getContext().createInsertSelect(_step, op, insertSelect, isCtr++);
        InsertSelectWrapper insertSelectWrapper = new InsertSelectWrapper (lis, insertSelect);

        DBStagingTableInsertSelectWrapper stisWrapper = new DBStagingTableInsertSelectWrapper (dbStagingTable, insertSelectWrapper);
        _wrappers.add(stisWrapper);
    }

    // The step is popped only after every table's operation and insert/select have been created
    // under it.
    getContext().popStep(_step);

    getContext().commitBundleInSeparateTx(loadCommand);
    getLogger().info("End persisting beans for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());
  }

  public DBLoadResult execute() {
    getLogger().info("Begin execution for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());

    // Outside test runs, the table import manager is told the loader is running before any data
    // moves.
    if (!InitTab.isRunningTests()) {
      PLDependencies.getTableImportManager().recordLoaderRunning();
    }

    // Each later history change is made on a newly obtained bundle; a bundle is committed and then
    // replaced, never reused.
    LoadCommand loadHistory = getContext().getLoadCommandInNewBundle();

    // Step1: Generate Loader history tracking bean
    _step = getContext().addStepToBundle(loadHistory, _step);
    getContext().setStartTime(_step);

    for (DBStagingTableInsertSelectWrapper stisWrapper : _wrappers) {
      LoadOperation op = getContext().addLoadOperationToBundle(loadHistory, stisWrapper.getLoadOperation());

      InsertSelectWrapper isWrapper = stisWrapper.getWrapper();
      DBStagingTable stagingTable = stisWrapper.getStagingTable();
      DBTable dbTable = stagingTable.getDBTable();
      LoadInsertSelect lis = getContext().addLoadInsertSelectToBundle (loadHistory, isWrapper.getLoadInsertSelect());
      String insertSelect = stagingTable.getLoaderSupport().getInsertSelect (getContext());

      getContext().setQuery(lis, insertSelect);
      getContext().setStartTime(op);
      getContext().setStartTime(lis);
      // Committing the start times before the statement runs leaves the history showing this table
      // as started even if the insert/select then fails.
      getContext().commitBundleInSeparateTx(loadHistory);
      long fkDuration = 0;

      long stagingRowCount = getContext().getLoaderIntegrityCheckContainer(stagingTable.getDBTable()).getNumRowsInStagingTable();
      // Tables with no staged rows skip statistics, foreign key handling and the statement itself;
      // their LoadInsertSelect later gets its end time set equal to its start time.
      if (stagingRowCount > 0) {
        // update source table variable
        getContext().addModifiedSourceTable (dbTable);

        // Update statistics
        getDBSupport().updateStatisticsWithinTXBeforeInsertSelect (dbTable, getContext());

        // Disable the foreign keys
        if (getLoaderParallelUpdate().getDegreeOfParallelism() != 1) {
          // Keys are disabled only when the degree of parallelism is not 1, and the finally block
          // re-enables them under the same test, so a failing statement still leads to
          // re-enabling.
          getDBDdlSupport().disableForeignKeyConstraints (dbTable, getLoaderParallelUpdate());
        }

        try {
        // Perform the insert/select.
        int numRows = getLoaderParallelUpdate().update(insertSelect);

        // A count mismatch, e.g. 98 rows inserted against 100 staged, is passed to Assert.check
        // with both counts and the SQL.
        if (stagingRowCount != numRows) {
          Assert.check ("numRows (" + numRows + ") not equal to stagingRowCount (" + stagingRowCount + ")." + " Insert SQL:" + insertSelect);
        }

        } finally {
        // Enable the foreign keys
        if (getLoaderParallelUpdate().getDegreeOfParallelism() != 1) {
          DBOperationResult dbOperationResults = getDBDdlSupport().enableForeignKeyConstraints (dbTable, getLoaderParallelUpdate());
          // Difference of the result's end and start times in milliseconds; it stays 0 when keys
          // were not disabled or the table had no rows.
          fkDuration = dbOperationResults.getEndTime().getTime() - dbOperationResults.getStartTime().getTime();
          PLLoggerCategory.SERVER_DATABASE.debug("FK constraint validation for " + dbTable.getName() + " took " + new DecimalFormat ("#.##").format(fkDuration) + " milli-seconds" );
        }
        }

        getDBSupport().updateStatisticsWithinTXAfterInsertSelect (dbTable, getContext());
      }

      // Start new loadCommand.
      loadHistory = getContext().getLoadCommandInNewBundle();

      // Add existing LoadInsertSelect to new loadCommand.
      lis = getContext().addLoadInsertSelectToBundle (loadHistory, lis);
      // Integer division turns milliseconds into whole seconds, e.g. 2500 ms is stored as 2.
      getContext().setFKEnablingDuration(lis, fkDuration / 1000);
      // The count recorded is the staged row count, not the numRows returned by the statement.
      getContext().setAffectedRowCount(lis, stagingRowCount);
      if (stagingRowCount > 0) {
        getContext().setEndTime(lis);
      } else {
        getContext().setEndTimeToStartTime(lis);
      }
      getContext().commitBundleInSeparateTx(loadHistory);

      // Start new loadCommand.
      loadHistory = getContext().getLoadCommandInNewBundle();
      // Add operation to new loadCommand.
      op = getContext().addLoadOperationToBundle(loadHistory, stisWrapper.getLoadOperation());

      // Set end time of operation.
      getContext().setEndTime(op);
      // The operation's end time is committed only after the LoadInsertSelect has been closed in
      // its own transaction.
      getContext().commitBundleInSeparateTx(loadHistory);
    }

    // Create new command for newly created step to add step to bundle.
    loadHistory = getContext().getLoadCommandInNewBundle();
    _step = getContext().addStepToBundle(loadHistory, _step);
    // The step's end time is set after all tables have been processed, so it spans the whole loop.
    getContext().setEndTime(_step);
    getContext().commitBundleInSeparateTx(loadHistory);
    getLogger().info("End execution for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());

    // Always returns null; per-table outcomes exist only in the history beans.
    return null;
  }

  protected String getWrapperNameForLogMessage() {
    return "insert/selects";
  }
}
