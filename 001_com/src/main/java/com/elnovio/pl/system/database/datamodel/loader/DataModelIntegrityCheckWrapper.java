/*
 * Runs the SQL integrity checks for each staging table and totals the inconsistencies they find.
 * persistBeans gets a map from staging table to its list of checks, then creates one operation per
 * table and one check record per check under a new step. execute replays these in the order they
 * were built. For each check it commits a start time, runs the check, and commits the end time. It
 * then records each table's error count and returns the grand total as a DBLoadResult.
 */
package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.pl.system.database.datamodel.DBLoadResult;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainer;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;
import com.elnovio.pl.system.database.datamodel.LoaderSQLIntegrityCheck;
import com.elnovio.pl.system.staging.LoadCommand;
import com.elnovio.pl.system.staging.LoadIntegrityCheck;
import com.elnovio.pl.system.staging.LoadOperation;
import com.elnovio.pl.system.staging.LoadStep;
import com.elnovio.pl.system.typelist.tl.LoadStepType;

import gw.api.webservice.systemTools.DBConsistencyCheckResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Wrapper class for a phase of running integrity checks.
 */
public class DataModelIntegrityCheckWrapper extends DataModelStepWrapperBase {
  private LoadStep _step;
  private List _wrappers = new ArrayList(); // One wrapper per staging table that has integrity checks
  /**
   * Summed over all tables during execute and reported both in the returned result and in the
   * end-of-execution log suffix.
   */
  private int _totalErrorCount = 0;

  public DataModelIntegrityCheckWrapper(LoaderIntegrityCheckContainerContext container) {
    super(container);
  }

  public void persistBeans() {
    getLogger().info("Begin persisting beans for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());
    LoadCommand loadCommand = getContext().getLoadCommandInNewBundle();

    // The check counter keeps running across tables. For example, tables with 2 and 3 checks get
    // check numbers 1 to 5 and operation numbers 1 to 2.
    int icCtr = 1;
    int opCtr = 1;

    _step = getContext().createAndPushStep(loadCommand, LoadStepType.TC_INTEGRITYEXECUTED.get());

    // The map's key iteration order decides the operation numbering here and the order in which
    // tables are checked in execute.
    Map allIntegrityChecks = getDataModelLoaderSupport().getLoaderIntegrityChecks(getContext(), getContext().isOkayToReferenceExistingNonAdminRows());

    for (Iterator iterator = allIntegrityChecks.keySet().iterator(); iterator.hasNext();) {
      DBStagingTable stagingTable = (DBStagingTable) iterator.next();

      List integrityChecks = (List) allIntegrityChecks.get(stagingTable);

      LoaderIntegrityCheckContainer lvc = getContext().getLoaderIntegrityCheckContainer(stagingTable.getDBTable());
      int stagingRowCount = lvc.getNumRowsInStagingTable();

      // The staging row count read just above is stored with the operation.
      LoadOperation op = getContext().createOperation(_step, stagingRowCount, stagingTable.getName(), opCtr++);

      List icWrappers = new ArrayList();

      for (int ctr = 0; ctr < integrityChecks.size(); ctr++) {
        LoaderSQLIntegrityCheck integrityCheck = (LoaderSQLIntegrityCheck) integrityChecks.get(ctr);
        LoadIntegrityCheck lic = getContext().createLoadIntegrityCheck(_step, op, integrityCheck, icCtr++);
        IntegrityCheckWrapper icWrapper = new IntegrityCheckWrapper(lic, integrityCheck);
        icWrappers.add(icWrapper);
      }

      DBStagingTableIntegrityCheckWrapper sticWrapper = new DBStagingTableIntegrityCheckWrapper(stagingTable, op, icWrappers);
      _wrappers.add(sticWrapper);
    }

    // Nothing is committed until after the loop, when the step is popped and the whole bundle is
    // committed once.
    getContext().popStep(_step);
    getContext().commitBundleInSeparateTx(loadCommand);

    getLogger().info("End persisting beans for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());
  }

  public DBLoadResult execute() {
    getLogger().info("Begin execution for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());

    // The start times of the step and first operation are committed along with the first check's
    // start time. A table with no checks has its start time committed together with its end time
    // further down.
    LoadCommand loadCommand = getContext().getLoadCommandInNewBundle();
    _step = getContext().addStepToBundle(loadCommand, _step);
    getContext().setStartTime(_step);

    for (int sticCtr = 0; sticCtr < _wrappers.size(); sticCtr++) {
      DBStagingTableIntegrityCheckWrapper sticWrapper = (DBStagingTableIntegrityCheckWrapper) _wrappers.get(sticCtr);

      LoadOperation op = getContext().addLoadOperationToBundle(loadCommand, sticWrapper.getLoadOperation());

      getContext().setStartTime(op);

      int tableErrorCount = 0;

      List icWrappers = sticWrapper.getICWrappers();
      for (int ticCtr = 0; ticCtr < icWrappers.size(); ticCtr++) {
        IntegrityCheckWrapper icWrapper = (IntegrityCheckWrapper) icWrappers.get(ticCtr);

        LoadIntegrityCheck lic = getContext().addLoadIntegrityCheckToBundle(loadCommand, icWrapper.getLoadIntegrityCheck());

        getContext().setStartTime(lic);
        // The start time is committed before the check runs, so a check that fails mid-run still
        // leaves a started record.
        getContext().commitBundleInSeparateTx(loadCommand);

        LoaderSQLIntegrityCheck integrityCheck = icWrapper.getIntegrityCheck();
        DBConsistencyCheckResult dbConsistencyCheckResult = integrityCheck.run();

        if (dbConsistencyCheckResult.getNumInconsistencies() > 0) {
          getLogger().info(dbConsistencyCheckResult.getNumInconsistencies() + " inconsistencies in " + dbConsistencyCheckResult.getSqlString());
        }

        // For example, checks finding 2 and 0 inconsistencies give the table an error count of 2.
        tableErrorCount += dbConsistencyCheckResult.getNumInconsistencies();
        // A new bundle is needed because the previous one was committed before the check ran.
        loadCommand = getContext().getLoadCommandInNewBundle();

        lic = getContext().addLoadIntegrityCheckToBundle(loadCommand, icWrapper.getLoadIntegrityCheck());
        getContext().setEndTime(lic);

        // commit load history to database for the integrity check
        getContext().commitBundleInSeparateTx(loadCommand);
      }

      if (tableErrorCount > 0) {
        // A table with errors is logged once at error level, while each failing check above is
        // logged at info level.
        getLogger().error(tableErrorCount + " inconsistencies in " + sticWrapper.getStagingTable().getDBTable());
      }
      _totalErrorCount += tableErrorCount;

      loadCommand = getContext().getLoadCommandInNewBundle();
      op = getContext().addLoadOperationToBundle(loadCommand, sticWrapper.getLoadOperation());
      // Every table's operation gets an error count, including zero.
      getContext().setErrorCount(op, tableErrorCount);
      getContext().setEndTime(op);

      // Record the operation's error count and end time
      getContext().commitBundleInSeparateTx(loadCommand);
    }

    loadCommand = getContext().getLoadCommandInNewBundle();
    _step = getContext().addStepToBundle(loadCommand, _step);
    getContext().setEndTime(_step);
    getContext().commitBundleInSeparateTx(loadCommand);
    getLogger().info("End execution for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime() + getSuffixForEndExecutionLogMessage());

    // The result is returned even when the total is zero.
    return new DBLoadResult(_totalErrorCount);
  }

  protected String getWrapperNameForLogMessage() {
    return "integrity checking";
  }

  /**
   * Appended to the end-of-execution log line so the total error count shows up in the log.
   */
  protected String getSuffixForEndExecutionLogMessage() {
    return ", number of integrity check errors found = " + _totalErrorCount;
  }
}
