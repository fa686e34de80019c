package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.pl.system.database.datamodel.DBLoadResult;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainer;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;
import com.elnovio.pl.system.database.datamodel.LoaderSQLIntegrityCheck;

import gw.api.webservice.systemTools.DBConsistencyCheckResult;
import entity.LoadCommand;
import entity.LoadIntegrityCheck;
import entity.LoadOperation;
import typekey.LoadStepType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Contains the execution information required to generate and execute staging table integrity checks.
 */
public class DataModelIntegrityCheckWrapper extends DataModelStepWrapperBase
{
  //
  // INSTANCE PROPERTIES
  //
  private List<DBStagingTableIntegrityCheckWrapper> _wrappers;
  /**
   * Running sum of inconsistencies over all staging tables checked in execute(). It is returned in
   * the DBLoadResult and shown in the end-of-execution log line.
   */
  private int _totalErrorCount;

  //
  // CONSTRUCTORS
  //

  public DataModelIntegrityCheckWrapper(LoaderIntegrityCheckContainerContext context)
  {
    super(context, LoadStepType.TC_INTEGRITYEXECUTED.get());
    _wrappers = new ArrayList<DBStagingTableIntegrityCheckWrapper>();
    _totalErrorCount = 0;
  }


  //
  // TRANSACTION STATE METHODS (non-Javadoc)
  //

  /**
   * @see DataModelStepWrapperBase#persistBeans()
   */
  @Override
  public void persistBeans()
  {
    getLogger().info("Begin persisting beans for staging table " + getWrapperNameForLogMessage()
                     + " at " + getSystemTime());

    LoadCommand loadCommand = getContext().getLoadCommandInNewBundle();

    // Check sequence numbers run across all staging tables and are not reset per table. For
    // example, tables with 3 and 2 checks get operations 1 and 2 and checks 1 to 5.
    int icCtr = 1;
    int opCtr = 1;

    // Create the parent integrity check step
    _step = getContext().createAndPushStep(loadCommand, LoadStepType.TC_INTEGRITYEXECUTED.get());

    // Build the integrity checks for each staging table.
    Map<DBStagingTable, List<LoaderSQLIntegrityCheck>> allIntegrityChecks =
        getDataModelLoaderSupport().getLoaderIntegrityChecks(getContext(), getContext().isOkayToReferenceExistingNonAdminRows());

    // Iterate through the staging tables
    for (DBStagingTable stagingTable : allIntegrityChecks.keySet())
    {
      // Get the actual checks for this staging table.
      List<LoaderSQLIntegrityCheck> integrityChecks = allIntegrityChecks.get(stagingTable);

      // Find the current number of staging table rows
      LoaderIntegrityCheckContainer lvc = getContext().getLoaderIntegrityCheckContainer(stagingTable.getDBTable());
      // The staging row count is stored on the operation bean for this table.
      long stagingRowCount = lvc.getNumRowsInStagingTable();

      // Create a load operation for this staging table
      LoadOperation op = getContext().createOperation(
          _step,
          stagingRowCount,
          stagingTable.getName(),
          opCtr++);

      // List for all this staging table's integrity checks
      List<IntegrityCheckWrapper> icWrappers = new ArrayList<IntegrityCheckWrapper>();

      // Iterate through the set of integrity checks for this staging table.
      for (LoaderSQLIntegrityCheck integrityCheck : integrityChecks)
      {
        // Create the bean for this check.
        LoadIntegrityCheck lic = getContext().createLoadIntegrityCheck(_step, op, integrityCheck, icCtr++);

        // Pairs the persisted bean with the check it describes, so execute() can time-stamp the
        // bean and run the check.
        IntegrityCheckWrapper icWrapper = new IntegrityCheckWrapper(lic, integrityCheck);
        icWrappers.add( icWrapper );
      }

      // save everything off to the DBStagingTableIntegrityCheckWrapper for this table
      DBStagingTableIntegrityCheckWrapper sticWrapper = new DBStagingTableIntegrityCheckWrapper(stagingTable, op, icWrappers);
      // execute() runs tables in this order, which is the key iteration order of the map.
      _wrappers.add(sticWrapper);

    }

    // Commit the bundle
    getContext().popStep(_step);
    // The step, operations and check beans are all committed together in one separate transaction,
    // after the step is popped.
    getContext().commitBundleInSeparateTx(loadCommand);

    getLogger().info("End persisting beans for staging table " + getWrapperNameForLogMessage()
                     + " at " + getSystemTime());
  }

  /**
   * @see DataModelStepWrapperBase#execute()
   */
  @Override
  public DBLoadResult execute()
  {
    getLogger().info("Begin execution for staging table " + getWrapperNameForLogMessage()
                     + " at " + getSystemTime());

    LoadCommand loadCommand = getContext().getLoadCommandInNewBundle();
    _step = getContext().addStepToBundle(loadCommand, _step);
    getContext().setStartTime(_step);

    // Iterate through the staging tables that were registered during the persisting phase.
    for (DBStagingTableIntegrityCheckWrapper sticWrapper : _wrappers)
    {
      // Get a LoadOperation for this table. Set its start time.
      LoadOperation op = getContext().addLoadOperationToBundle(loadCommand, sticWrapper.getLoadOperation());
      getContext().setStartTime(op);

      int tableErrorCount = 0;

      // Get the list of all checks for this staging table
      List<IntegrityCheckWrapper> icWrappers = sticWrapper.getICWrappers();

      // Iterate over all integrity checks for this table.
      for (IntegrityCheckWrapper icWrapper : icWrappers)
      {
        // The start time is committed before the check runs, so it is recorded even when the check
        // takes long or throws. The first check's commit also carries the step and operation start
        // times added above.
        LoadIntegrityCheck lic = getContext().addLoadIntegrityCheckToBundle(loadCommand, icWrapper.getLoadIntegrityCheck());
        getContext().setStartTime(lic);
        getContext().commitBundleInSeparateTx(loadCommand);

        LoaderSQLIntegrityCheck integrityCheck = icWrapper.getIntegrityCheck();

        // Run the integrity check. Log the results.
        DBConsistencyCheckResult dbConsistencyCheckResult = integrityCheck.run();
        // Only nonzero results are logged per check; the table total is logged at error level
        // below.
        if (dbConsistencyCheckResult.getNumInconsistencies() > 0)
          getLogger().info(dbConsistencyCheckResult.getNumInconsistencies() + " inconsistencies in " + dbConsistencyCheckResult.getSqlString());

        tableErrorCount += dbConsistencyCheckResult.getNumInconsistencies();

        // Set the end time of the check bean.
        loadCommand = getContext().getLoadCommandInNewBundle();
        // The earlier bundle was already committed, so the bean is re-added to a fresh bundle
        // before its end time is set.
        lic = getContext().addLoadIntegrityCheckToBundle(loadCommand, icWrapper.getLoadIntegrityCheck());
        getContext().setEndTime(lic);
        getContext().commitBundleInSeparateTx(loadCommand);
      }

      // Log the total # of errors for this table at the error log level.
      if (tableErrorCount > 0) getLogger().error(tableErrorCount + " inconsistencies in " + sticWrapper.getStagingTable().getDBTable());

      _totalErrorCount += tableErrorCount;

      // Use a new bundle to add the LoadOperation, how many errors it has, and end time.
      loadCommand = getContext().getLoadCommandInNewBundle();
      // The operation gets this table's error count and end time in its own fresh bundle.
      op = getContext().addLoadOperationToBundle(loadCommand, sticWrapper.getLoadOperation());
      getContext().setErrorCount(op, tableErrorCount);
      getContext().setEndTime(op);
      getContext().commitBundleInSeparateTx(loadCommand);
    }

    // Set the end time for the parent integrity check step
    loadCommand = getContext().getLoadCommandInNewBundle();
    // The step end time is set only after every table has been processed.
    _step = getContext().addStepToBundle(loadCommand, _step);
    getContext().setEndTime(_step);
    getContext().commitBundleInSeparateTx(loadCommand);


    getLogger().info("End execution for staging table " + getWrapperNameForLogMessage()
        + " at " + getSystemTime()
        + getSuffixForEndExecutionLogMessage());

    // The result carries the total inconsistency count of all tables.
    return new DBLoadResult(_totalErrorCount);
  }


  //
  // PRIVATE INSTANCE METHODS
  //

  // LOG-MESSAGING

  @Override
  protected String getWrapperNameForLogMessage()
  {
    return "integrity checking";
  }

  @Override
  protected String getSuffixForEndExecutionLogMessage()
  {
    return ", number of integrity check errors found = " + _totalErrorCount;
  }
}
