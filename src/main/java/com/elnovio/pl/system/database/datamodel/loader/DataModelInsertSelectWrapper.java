/*
 * For each staging table, persistBeans records a load operation and an insert/select bean, and
 * execute later runs that insert/select under timing to copy staging rows into the target table.
 * execute walks the list that persistBeans built, so the calls must come in that order. For a
 * non-empty table, execute updates statistics before and after the copy and checks the inserted
 * count against the staging row count from the table's integrity check container. When the
 * parallel updater's degree is not 1, it disables foreign key constraints around the copy,
 * re-enables them afterwards and times the re-enabling.
 */
package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBLoadResult;
import com.elnovio.pl.system.database.datamodel.DBOperationResult;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainer;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;

import entity.LoadInsertSelect;
import entity.LoadOperation;
import entity.LoadStep;

import gw.pl.util.Assert;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import typekey.LoadStepType;
import typekey.SQLStatementType;

/**
 * Wrapper classes are used to:<br/>
 * <ul>
 *   <li/>persist beans that record the loader work for data model aspects
 *   <li/>execute the loader actions associated with the wrapped aspects
 * </ul>
 * <p/>
 * This wrapper "manages" LoadInsertSelect and InsertSelectWrapper for each staging table in the loader infrastructure.
 */
public class DataModelInsertSelectWrapper extends DataModelStepWrapperBase {
  /**
   * One entry per staging table, appended by persistBeans in the order the context lists the
   * tables.
   */
  private List<DBStagingTableInsertSelectWrapper> _wrappers = new ArrayList<>();

  public DataModelInsertSelectWrapper(LoaderIntegrityCheckContainerContext context) {
    super(context, LoadStepType.TC_INSERTSELECTS);
  }

  @Override
  public void persistBeans() {
    try (PersistBeanOperation exec = new PersistBeanOperation()) {
      getLogger().info("Begin persisting beans for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());
      // wrap info for instances of DBStagingTable
      int isCtr = 1;
      int opCtr = 1;
      List<DBStagingTable> dbStagingTables = getContext().getDBStagingTables();
      for (DBStagingTable dbStagingTable : dbStagingTables) {
        LoaderIntegrityCheckContainer licc = getContext().getLoaderIntegrityCheckContainer(dbStagingTable.getDBTable());
        long stagingRowCount = licc.getNumRowsInStagingTable();
        // The expected row count is known here from the container and is stored on the operation
        // when it is created.
        LoadOperation op = exec.createOperation(stagingRowCount, dbStagingTable.getName(), opCtr++);
        String insertSelect = dbStagingTable.getLoaderSupport().getInsertSelect(getContext());
        LoadInsertSelect lis = createInsertSelect(op, insertSelect, isCtr++);  // this sets execution order
        InsertSelectWrapper insertSelectWrapper = new InsertSelectWrapper(lis, insertSelect);
        DBStagingTableInsertSelectWrapper stisWrapper =
            new DBStagingTableInsertSelectWrapper(dbStagingTable, insertSelectWrapper);

        _wrappers.add(stisWrapper);
      } // end of dbStagingTables
      getLogger().info("End persisting beans for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());
    }
  }

  /**
   * Builds the bean in the same bundle as the step, tied to the step's load command and carrying
   * the query text.
   */
  private LoadInsertSelect createInsertSelect(LoadOperation op, String insertSelect, int isCtr) {
    LoadInsertSelect bean = new LoadInsertSelect(getStep().getBundle());
    bean.setExecutionOrder(isCtr);
    bean.setLoadOperation(op);
    bean.setLoadCommand(getStep().getLoadCommand());
    bean.setQuery(insertSelect);
    return bean;
  }

  @Override
  public DBLoadResult execute() {
    getLogger().info("Begin execution for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());
    // The table import manager is notified before the step timing starts, and the notice is
    // skipped while tests run.
    if (!InitTab.isRunningTests()) {
      // let the table import manager know that loaders are running
      PLDependencies.getTableImportManager().recordLoaderRunning();
    }
    try (ExecuteOperation<LoadStep> stepExec = new ExecuteOperation(getStep())) {
      // execute insert/selects for rows in staging table
      for (DBStagingTableInsertSelectWrapper stisWrapper : _wrappers) {
        try (ExecuteOperation<LoadOperation> loadOperationExec = new ExecuteOperation(stisWrapper.getLoadOperation())) {
          InsertSelectWrapper isWrapper = stisWrapper.getWrapper();
          DBStagingTable stagingTable = stisWrapper.getStagingTable();
          DBTable dbTable = stagingTable.getDBTable();

          // populate target DBTable from staging table
          try (ExecuteOperation<LoadInsertSelect> licExec = new ExecuteOperation(isWrapper.getLoadInsertSelect())) {
            // The query is generated again at execute time and replaces the text stored on the
            // bean by persistBeans.
            String insertSelect = stagingTable.getLoaderSupport().getInsertSelect(getContext());
            licExec.getTimedLoaderObject().setQuery(insertSelect);

            // Stays 0 unless constraints were re-enabled. It is stored below as whole seconds by
            // integer division, so 2,500 ms is recorded as 2.
            long fkDuration = 0;
            // The count is read again from the container; a count of zero or less skips
            // statistics, foreign key handling and the copy itself.
            long stagingRowCount = getContext().getLoaderIntegrityCheckContainer(stagingTable.getDBTable()).getNumRowsInStagingTable();
            if (stagingRowCount > 0) {
              // record the table as modified
              getContext().addModifiedSourceTable(dbTable);
              DatabaseDependencies.getDatabase().getDBStatisticsSupport().updateStatisticsWithinTXBeforeInsertSelect(dbTable, getContext());
              // Any degree other than 1 counts as parallel, so both the disable here and the
              // re-enable in the finally block test the same condition.
              if (getLoaderParallelUpdate().getDegreeOfParallelism() != 1) {

                // disable foreign key constraints when running in parallel
                disableForeignKeyConstraints(dbTable, getLoaderParallelUpdate());
              }
              // The finally block re-enables constraints even when the update or the count check
              // throws, so a failed copy does not leave them disabled.
              try {
              // get back the number of rows the insert/select inserted
              int numRows = getLoaderParallelUpdate().update(insertSelect);
              // For example, 500 staging rows but 498 inserted passes a message naming both counts
              // and the SQL to Assert.check.
              if (stagingRowCount != numRows)
                Assert.check("numRows (" + numRows + ") not equal to stagingRowCount (" + stagingRowCount + "). Insert SQL:" + insertSelect);

              } finally {
              if (getLoaderParallelUpdate().getDegreeOfParallelism() != 1) {

                // re-enable foreign key constraints disabled above
                DBOperationResult dbOperationResults = enableForeignKeyConstraints(dbTable, getLoaderParallelUpdate());
                if (dbOperationResults != null) {
                  // Milliseconds between the two clock readings taken around the enabling
                  // statements.
                  fkDuration = dbOperationResults.getEndTime().getTime() - dbOperationResults.getStartTime().getTime();
                  PLLoggerCategory.SERVER_DATABASE.debug("FK constraint validation for " + dbTable.getName() + " took " + new DecimalFormat("#.##").format(fkDuration) + " milli-seconds");
                }
              }
              }

              // update statistics after the insert/select
              DatabaseDependencies.getDatabase().getDBStatisticsSupport().updateStatisticsWithinTXAfterInsertSelect(dbTable, getContext());
            }
            // record the FK enabling duration (in seconds) and row count on the current operation
            licExec.getTimedLoaderObject().setFKEnablingDuration(fkDuration/1000);
            licExec.getTimedLoaderObject().setAffectedRowCount(stagingRowCount);
            // For an empty staging table the end time is copied from the start time, so the
            // recorded elapsed time is zero.
            if (stagingRowCount <= 0) {
              licExec.getTimedLoaderObject().setEndTime(licExec.getTimedLoaderObject().getStartTime());
            }
          }
        }
      }
      getLogger().info("End execution for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());
      // Always returns null; row counts and timings are kept on the timed beans.
      return null;
    }
  }

  @Override
  protected String getWrapperNameForLogMessage() {
    return "insert/selects";
  }

  /**
   * A null list from the DDL support means there is nothing to run; each statement goes through
   * the parallel updater.
   */
  private void disableForeignKeyConstraints(DBTable table, LoaderParallelUpdate parallel) {
    List<String> sqls = DatabaseDependencies.getDatabase().getDBDdlSupport().disableFKConstraintsSQL(table);
    if (sqls != null) {
      for (String sql : sqls) {
        parallel.update(sql);
      }
    }
  }

  /**
   * Only the enabling statements are timed. The result records the table name, zero rows and the
   * create-FK statement type.
   */
  private DBOperationResult enableForeignKeyConstraints(DBTable table, LoaderParallelUpdate parallel) {
    Date startTime = PLDependencies.getSystemClock().getDateTime();
    List<String> sqls = DatabaseDependencies.getDatabase().getDBDdlSupport().enableFKConstraintsSQL(table);
    if (sqls != null) {
      for (String sql : sqls) {
        parallel.update(sql);
      }
    }
    Date endTime = PLDependencies.getSystemClock().getDateTime();
    return new DBOperationResult(startTime, endTime,
        0, SQLStatementType.TC_CREATEFK, table.getName(), null);
  }
}
