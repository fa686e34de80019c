/*
 * Creates one timed load operation per staging table, then has each table's loader support
 * generate IDs for its staging rows. It records the row count and the new ID range on that
 * operation. persistBeans fills the wrapper list that execute walks, so persistBeans must run
 * first; otherwise execute does no per-table work. Row counts and ID bounds come from the
 * integrity check container that the context keeps for each target table.
 */
package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.pl.system.database.datamodel.DBLoadResult;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainer;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;

import entity.LoadOperation;
import entity.LoadStep;

import java.util.ArrayList;
import java.util.List;

import typekey.LoadStepType;

// wrap generate IDs
public class DataModelGenerateIdWrapper extends DataModelStepWrapperBase {
  /**
   * Filled by persistBeans in staging-table order, one entry per table; each call appends, so a
   * second call would queue every table again.
   */
  private List<DBStagingTableGenerateIdWrapper> _wrappers = new ArrayList<>();

  public DataModelGenerateIdWrapper(LoaderIntegrityCheckContainerContext context) {
    super(context, LoadStepType.TC_IDSGENERATED);
  }

  @Override
  public void persistBeans() {
    try (PersistBeanOperation exec = new PersistBeanOperation()) {
      getLogger().info("Begin persisting beans for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());
      // wrap info for instances of DBStagingTable
      int opCtr = 1;
      List<DBStagingTable> dbStagingTables = getContext().getDBStagingTables();
      for (DBStagingTable dbStagingTable : dbStagingTables) {
        // The operation starts with a row count of 0, and the real count is written to it during
        // execute. Operation numbers run 1, 2, 3 in list order.
        LoadOperation op = exec.createOperation(0L, dbStagingTable.getName(), opCtr++);
        DBStagingTableGenerateIdWrapper wrapper = new DBStagingTableGenerateIdWrapper(dbStagingTable, op);

        _wrappers.add(wrapper);
      } // end of dbStagingTables
      getLogger().info("End persisting beans for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());
    }
  }

  @Override
  public DBLoadResult execute() {
    try (ExecuteOperation<LoadStep> stepExec = new ExecuteOperation(getStep())) {
      getLogger().info("Begin execution for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());

      for (DBStagingTableGenerateIdWrapper wrapper : _wrappers) {
        try (ExecuteOperation<LoadOperation> opExec = new ExecuteOperation(wrapper.getLoadOperation())) {
          DBStagingTable stagingTable = wrapper.getStagingTable();
          DBTable dbTable = stagingTable.getDBTable();
          LoaderIntegrityCheckContainer licc = getContext().getLoaderIntegrityCheckContainer(dbTable);

          // generate IDs for rows in staging table
          stagingTable.getLoaderSupport().generateIDs(getContext());

          // The count and bounds are read from the container after ID generation. The ID range is
          // recorded only when there are rows, and Math.toIntExact throws ArithmeticException if
          // either bound falls outside int range.
          opExec.getTimedLoaderObject().setAffectedRowCount(licc.getNumRowsInStagingTable());
          if (licc.getNumRowsInStagingTable() > 0) {
            opExec.getTimedLoaderObject().setLowestID(Math.toIntExact(licc.getFirstNewID()));
            opExec.getTimedLoaderObject().setHighestID(Math.toIntExact(licc.getLastNewID()));
          }
        }
      }

      getLogger().info("End execution for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime());
      // Always returns null; the outcome of this step lives only in the timed operation beans.
      return null;
    }
  }

  @Override
  protected String getWrapperNameForLogMessage() {
    return "id generation";
  }
}
