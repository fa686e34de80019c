/*
 * Updates estimated database statistics for each staging table as one tracked load step.
 * persistBeans must run first: it creates the step and one operation per staging table in a single
 * committed bundle and keeps a wrapper per table. execute adds that step to new bundles and, per
 * table, commits a start time, and if the integrity container reports staging rows, asks DB
 * support for row and block count update statements. It then records the staging count as the
 * affected rows, stores each statement under the step and operation, and commits an end time. The
 * step end time follows the last table, and the result is null.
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

public class DataModelUpdateStatisticsWrapper extends DataModelStepWrapperBase {

  private LoadStep _step;

  /**
   * Filled by persistBeans in getDBStagingTables order and read in that order by execute.
   */
  private List _wrappers = new ArrayList();

  public DataModelUpdateStatisticsWrapper(LoaderIntegrityCheckContainerContext context) {
    super(context);
  }

  public void persistBeans() {
    getLogger().info("Begin persisting beans for " + getWrapperNameForLogMessage() + " at " + getSystemTime());
    LoadCommand loadCommand = getContext().getLoadCommandInNewBundle();
    int opCtr = 1;
    _step = getContext().createAndPushStep(loadCommand, LoadStepType.TC_ESTIMATEDBSTATISTICS.get());
    List dbStagingTables = getContext().getDBStagingTables();
    for (int ctr = 0; ctr < dbStagingTables.size(); ++ctr) {
      DBStagingTable dbStagingTable = (DBStagingTable) dbStagingTables.get(ctr);
      // create the submission op
      LoaderIntegrityCheckContainer licc = getContext().getLoaderIntegrityCheckContainer(dbStagingTable.getDBTable());
      licc.getNumRowsInStagingTable();
      // The expected row count is fixed at 0 here; the staging count is recorded later in execute
      // as the affected row count.
      LoadOperation op = getContext().createOperation(_step, 0, dbStagingTable.getName(), opCtr++);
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
    _step = getContext().addStepToBundle(loadCommand, _step);
    getContext().setStartTime(_step);
    for (int strnCtr = 0; strnCtr < _wrappers.size(); ++strnCtr) {
      DBStagingTableUpdateStatisticsWrapper wrapper = (DBStagingTableUpdateStatisticsWrapper) _wrappers.get(strnCtr);
      LoadOperation op = getContext().addLoadOperationToBundle(loadCommand, wrapper.getLoadOperation());
      DBStagingTable stagingTable = wrapper.getStagingTable();
      DBTable dbTable = stagingTable.getDBTable();
      getContext().setStartTime(op);
      // The start time is committed before any statistics statements are built.
      getContext().commitBundleInSeparateTx(loadCommand);

      LoaderIntegrityCheckContainer licc = getContext().getLoaderIntegrityCheckContainer(dbTable);
      // Tables with no staging rows get no statements and no affected count, yet their start and
      // end times are still committed.
      if (licc.getNumRowsInStagingTable() > 0) {
        List<String> sqlStatements = getDBSupport().updateRowAndBlockCount(licc);
        getContext().setAffectedRowCount(op, licc.getNumRowsInStagingTable());
        // A null list records no statements, but the affected row count has already been set.
        if (sqlStatements != null) {
          // Numbering restarts at 1 for each operation, so two statements for one table are
          // numbered 1 and 2.
          int ussCtr = 1;
          for (String sqlStatement : sqlStatements) {
            getContext().createUpdateStatisticsSelect(_step, op, stagingTable.getName(), sqlStatement, ussCtr++);
          }
        }
      }

      // update op & commit bundle
      loadCommand = getContext().getLoadCommandInNewBundle();
      op = getContext().addLoadOperationToBundle(loadCommand, wrapper.getLoadOperation());
      getContext().setEndTime(op);
      getContext().commitBundleInSeparateTx(loadCommand);
    }
    loadCommand = getContext().getLoadCommandInNewBundle();
    _step = getContext().addStepToBundle(loadCommand, _step);
    getContext().setEndTime(_step);
    getContext().commitBundleInSeparateTx(loadCommand);
    getLogger().info("End execution for " + getWrapperNameForLogMessage() + " at " + getSystemTime());

    // Always null.
    return null;
  }

  protected String getWrapperNameForLogMessage() {
    return "updating of estimated statistics on source tables";
  }
}
