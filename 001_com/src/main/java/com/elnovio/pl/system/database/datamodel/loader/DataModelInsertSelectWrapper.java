/*
 * Loads live tables from their staging tables in two passes, with persistBeans required first
 * because execute reads the step and wrappers it builds. persistBeans records one step and, for
 * each staging table of the context in list order, one operation and one insert/select record,
 * then commits them all in one separate transaction. execute takes a fresh bundle for each commit
 * and re-attaches those recorded beans to it. It runs each table's insert/select SQL and stamps
 * start times, end times and affected row counts. Each stage is committed on its own, so the
 * history shows progress while later tables are still loading.
 */
package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.commons.util.StaticInt;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBLoadResult;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainer;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;
import com.elnovio.pl.system.staging.LoadCommand;
import com.elnovio.pl.system.staging.LoadInsertSelect;
import com.elnovio.pl.system.staging.LoadOperation;
import com.elnovio.pl.system.staging.LoadStep;
import com.elnovio.pl.system.typelist.tl.LoadStepType;
import com.elnovio.util.Assert;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper class for a phase of inserting into the live tables from the staging tables, running one insert/select
 * per staging table.
 */
public class DataModelInsertSelectWrapper extends DataModelStepWrapperBase {
  /**
   * Created in persistBeans and reassigned in execute to the copy returned each time it is
   * re-added to a new bundle.
   */
  private LoadStep _step;
  private List _wrappers = new ArrayList(); // Wrapper instances in the order of the context's staging tables


  public DataModelInsertSelectWrapper(LoaderIntegrityCheckContainerContext container) {
    super(container);
  }


  public void persistBeans() {
    getLogger().info("Begin persisting beans for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());
    LoadCommand loadCommand = getContext().getLoadCommandInNewBundle();

    // Both counters start at 1 and rise once per staging table, so the third table's operation and
    // insert/select both get sequence number 3.
    int isCtr = 1;
    int opCtr = 1;

    // The step stays pushed while every operation and insert/select is created, is popped after
    // the loop, and only then is the whole bundle committed.
    _step = getContext().createAndPushStep(loadCommand, LoadStepType.TC_INSERTSELECTS.get());
    List dbStagingTables = getContext().getDBStagingTables();
    for (int ctr = 0; ctr < dbStagingTables.size(); ctr++) {
      DBStagingTable dbStagingTable = (DBStagingTable) dbStagingTables.get(ctr);
      
      LoaderIntegrityCheckContainer lvc = getContext().getLoaderIntegrityCheckContainer(dbStagingTable.getDBTable());
      // This is the row count the operation is created with, and execute later compares it against
      // the rows the SQL actually inserted.
      int stagingRowCount = lvc.getNumRowsInStagingTable();

      LoadOperation op = getContext().createOperation(_step,
                                                stagingRowCount,
                                                dbStagingTable.getName(),
                                                opCtr++);
      // The stored SQL only seeds the history record; execute regenerates the statement and
      // overwrites the stored query before running it.
      String insertSelect = dbStagingTable.getLoaderSupport().getInsertSelect(getContext());
      LoadInsertSelect lis = getContext().createInsertSelect(_step, op, insertSelect, isCtr++);
      InsertSelectWrapper insertSelectWrapper = new InsertSelectWrapper(lis, insertSelect);

      DBStagingTableInsertSelectWrapper stisWrapper = new DBStagingTableInsertSelectWrapper(dbStagingTable, insertSelectWrapper);
      _wrappers.add(stisWrapper);
    }
    getContext().popStep(_step);

    getContext().commitBundleInSeparateTx(loadCommand);
    getLogger().info("End persisting beans for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());
  }
  
  public DBLoadResult execute() {
    getLogger().info("Begin execution for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());

    // The bundle from persistBeans is already committed, so each later commit needs a new bundle
    // with the bean re-added; the returned bean replaces the local reference.
    LoadCommand loadHistory = getContext().getLoadCommandInNewBundle();
    _step = getContext().addStepToBundle(loadHistory, _step);
    getContext().setStartTime(_step);

    for (int sticCtr = 0; sticCtr < _wrappers.size(); sticCtr++) {
      DBStagingTableInsertSelectWrapper stisWrapper = (DBStagingTableInsertSelectWrapper) _wrappers.get(sticCtr);

      LoadOperation op = getContext().addLoadOperationToBundle(loadHistory, stisWrapper.getLoadOperation());

      InsertSelectWrapper isWrapper = stisWrapper.getWrapper();
      DBStagingTable stagingTable = stisWrapper.getStagingTable();
      DBTable dbTable = stagingTable.getDBTable();

      LoadInsertSelect lis = getContext().addLoadInsertSelectToBundle(loadHistory, isWrapper.getLoadInsertSelect());

      String insertSelect = stagingTable.getLoaderSupport().getInsertSelect(getContext());

      getContext().setQuery(lis, insertSelect);
      getContext().setStartTime(op);
      getContext().setStartTime(lis);

      // Commit the query and start times before the insert/select runs
      getContext().commitBundleInSeparateTx(loadHistory);

      int stagingRowCount = getContext().getLoaderIntegrityCheckContainer(stagingTable.getDBTable()).getNumRowsInStagingTable();
      // A table with no staging rows runs no SQL, gets no statistics updates and is not added to
      // the modified source tables.
      if (stagingRowCount > 0) {
        getContext().addModifiedSourceTable(dbTable);
        getDBSupport().updateStatisticsWithinTXBeforeInsertSelect(dbTable, getContext());

        int numRows = DatabaseDependencies.getDatabase().update(insertSelect);

        // For example, 500 staging rows but 498 rows updated passes a message with both counts and
        // the SQL to Assert.check; equal counts pass through.
        if (stagingRowCount != numRows) {
          Assert.check("numRows (" + numRows + ") not equal to stagingRowCount (" + stagingRowCount + "). Insert SQL:" + insertSelect);
        }

        getDBSupport().updateStatisticsWithinTXAfterInsertSelect(dbTable, getContext());
      }

      // A new bundle is needed because the one from the start of this iteration was committed
      // before the update ran.
      loadHistory = getContext().getLoadCommandInNewBundle();

      lis = getContext().addLoadInsertSelectToBundle(loadHistory, lis);
      // The staging count is recorded rather than numRows; the two only differ when the check
      // above has flagged a mismatch.
      getContext().setAffectedRowCount(lis, StaticInt.get(stagingRowCount));
      // An empty table gets an end time equal to its start time, so its recorded duration is zero.
      if (stagingRowCount > 0) {
        getContext().setEndTime(lis);
      } else {
        getContext().setEndTimeToStartTime(lis);
      }

      // commit load history to database for the insert/select
      getContext().commitBundleInSeparateTx(loadHistory);

      // The operation's end time goes into yet another bundle, so it is committed after the
      // insert/select's end time.
      loadHistory = getContext().getLoadCommandInNewBundle();
      op = getContext().addLoadOperationToBundle(loadHistory, stisWrapper.getLoadOperation());

      getContext().setEndTime(op);

      getContext().commitBundleInSeparateTx(loadHistory);
    }

    // The step end time is committed only after every table has finished.
    loadHistory = getContext().getLoadCommandInNewBundle();
    _step = getContext().addStepToBundle(loadHistory, _step);
    getContext().setEndTime(_step);
    getContext().commitBundleInSeparateTx(loadHistory);
    getLogger().info("End execution for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());
    // Always returns null, so this wrapper reports no error count.
    return null;
  }
  
  /**
   * Inserted into the begin and end log lines of both persistBeans and execute.
   */
  protected String getWrapperNameForLogMessage() {
    return "insert/selects";
  }
}
