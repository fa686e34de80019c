/*
 * Drives the load step that estimates statistics for staging tables, in two calls that must run in
 * order. persistBeans creates one LoadOperation per staging table in the context and pairs each
 * with its table in _wrappers. execute walks those pairs: for each table holding staged rows, it
 * asks the database statistics support for SQL and stores each statement as a
 * LoadUpdateStatisticsSelect tied to that operation. If execute runs first, the list is empty and
 * nothing is created.
 */
package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBLoadResult;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainer;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;

import entity.LoadOperation;
import entity.LoadStep;
import entity.LoadUpdateStatisticsSelect;

import java.util.ArrayList;
import java.util.List;

import typekey.LoadStepType;

public class DataModelUpdateStatisticsWrapper extends DataModelStepWrapperBase
{
  /**
   * persistBeans fills this list and execute reads it; persistBeans only appends, so calling it
   * twice duplicates every table.
   */
  private List<DBStagingTableUpdateStatisticsWrapper> _wrappers = new ArrayList<DBStagingTableUpdateStatisticsWrapper>();

  public DataModelUpdateStatisticsWrapper(LoaderIntegrityCheckContainerContext context)
  {
    super(context, LoadStepType.TC_ESTIMATEDBSTATISTICS);
  }

  /**
   * Insert rows in the LoadOperation table, one for each staging table.
   */
  @Override
  public void persistBeans()
  {
    try (PersistBeanOperation exec = new PersistBeanOperation())
    {
      getLogger().info("Begin persisting beans for " + getWrapperNameForLogMessage() + " at " + getSystemTime());

      // Gives each operation its position, counting from 1: three staging tables get 1, 2 and 3.
      int opCtr = 1;
      for (DBStagingTable dbStagingTable : getContext().getDBStagingTables())
      {
        LoadOperation op = exec.createOperation(0, dbStagingTable.getName(), opCtr++);
        DBStagingTableUpdateStatisticsWrapper wrapper = new DBStagingTableUpdateStatisticsWrapper(dbStagingTable, op);
        _wrappers.add(wrapper);
      }

      getLogger().info("End persisting beans for " + getWrapperNameForLogMessage() + " at " + getSystemTime());
    }
  }

  /**
   * Creates the UpdateStatisticsSelect records for each staging table that has rows
   */
  @Override
  public DBLoadResult execute()
  {
    try (ExecuteOperation<LoadStep> stepExec = new ExecuteOperation<LoadStep>(getStep()))
    {
      getLogger().info("Begin execution for " + getWrapperNameForLogMessage() + " at " + getSystemTime());

      for (Object w : _wrappers)
      {
        // The cast holds because persistBeans adds only DBStagingTableUpdateStatisticsWrapper
        // instances.
        DBStagingTableUpdateStatisticsWrapper wrapper = (DBStagingTableUpdateStatisticsWrapper) w;

        try (ExecuteOperation<LoadOperation> loadOperationExec = new ExecuteOperation<LoadOperation>(wrapper.getLoadOperation()))
        {
          DBStagingTable stagingTable = wrapper.getStagingTable();
          LoaderIntegrityCheckContainer licc = getContext().getLoaderIntegrityCheckContainer(stagingTable.getDBTable());
          // A table with no staged rows still passes through its ExecuteOperation but gets no
          // select records and no affected row count.
          if (licc.getNumRowsInStagingTable() > 0)
          {
            List<String> sqlStatements = DatabaseDependencies.getDatabase().getDBStatisticsSupport().updateRowAndBlockCount(licc);

            // The affected count is the number of staged rows, not the number of statements.
            loadOperationExec.getTimedLoaderObject().setAffectedRowCount(licc.getNumRowsInStagingTable());

            // A null list means the database support gave no statements, so nothing is recorded
            // for this table.
            if (sqlStatements != null)
            {
              // Restarts at 1 for each table, so the order is per operation: two statements get 1
              // and 2.
              int ussCtr = 1;
              for (String sqlStatement : sqlStatements)
              {
                createUpdateStatisticsSelect(loadOperationExec.getTimedLoaderObject(), stagingTable.getName(), sqlStatement, ussCtr++);

              }
            }
          }
        }
      }

      getLogger().info("End execution for " + getWrapperNameForLogMessage() + " at " + getSystemTime());

      // No DBLoadResult is built; callers receive null.
      return null;
    }
  }

  /**
   * Create an UpdateStatisticsSelect record and populate the load command
   */
  private void createUpdateStatisticsSelect(LoadOperation op, String tableName, String updateStatisticsSelect, int ussCtr)
  {
    // The bean is created in the same bundle as its operation and is linked to it below.
    LoadUpdateStatisticsSelect bean = new LoadUpdateStatisticsSelect(op.getBundle());
    bean.setExecutionOrder(ussCtr);
    bean.setLoadOperation(op);
    bean.setTableName(tableName);
    // Each record carries the load command of the enclosing step.
    bean.setLoadCommand(getStep().getLoadCommand());
    bean.setQuery(updateStatisticsSelect);
  }

  @Override
  protected String getWrapperNameForLogMessage()
  {
    return "updating of estimated statistics on source tables";
  }

}
