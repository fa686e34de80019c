package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.pl.system.database.datamodel.DBLoadResult;
import com.elnovio.pl.system.database.datamodel.DBOperationResult;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainer;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;

import entity.LoadOperation;
import entity.LoadStep;

import java.util.ArrayList;
import java.util.List;

import typekey.LoadStepType;

/**
 * This loader wrapper class is responsible for generating the row numbers in each of the staging tables.
 * <p>
 * The row numbering itself is delegated to the loader support of each staging table.
 */
public class DataModelRowNumberWrapper
    extends DataModelStepWrapperBase
{

  /**
   * Holds one wrapper per staging table, in the order returned by getDBStagingTables.
   */
  private List<DBStagingTableRowNumberWrapper> _wrappers = new ArrayList<DBStagingTableRowNumberWrapper>();

  public DataModelRowNumberWrapper( LoaderIntegrityCheckContainerContext context )
  {
    super( context, LoadStepType.TC_ROWNUMSGENERATED );
  }

  @Override
  public void persistBeans()
  {
    try ( PersistBeanOperation exec = new PersistBeanOperation() )
    {
      // PersistBeanOperation creates a new load step and pushes it on to the loader context, so that
      // the load operations created within this wrapper are associated with that step.
      // Closing it pops the step off the context's step stack again.

      getLogger().info( "Begin persisting beans for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime() );

      // Sets the execution order of the operations. It starts at 1 and increases per table, so
      // three staging tables get 1, 2 and 3.
      int opCtr = 1;
      List<DBStagingTable> dbStagingTables = getContext().getDBStagingTables();
      for( DBStagingTable dbStagingTable : dbStagingTables )
      {
        LoaderIntegrityCheckContainer licc = getContext().getLoaderIntegrityCheckContainer( dbStagingTable.getDBTable() );

        // This is the count the integrity check container holds before execution. For internally
        // generated staging tables it is replaced after numbering.
        long stagingRowCount = licc.getNumRowsInStagingTable();

        LoadOperation op = exec.createOperation( stagingRowCount, dbStagingTable.getName(), opCtr++ );

        DBStagingTableRowNumberWrapper wrapper = new DBStagingTableRowNumberWrapper( dbStagingTable, op );
        _wrappers.add( wrapper );
      }
      getLogger().info( "End persisting beans for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime() );
    }
  }

  @Override
  public DBLoadResult execute()
  {
    try ( ExecuteOperation<LoadStep> ignored = new ExecuteOperation<LoadStep>( getStep() ) )
    {
      // For each of the table wrappers generate the row numbers as part of the operation

      getLogger().info( "Begin execution for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime() );

      for( DBStagingTableRowNumberWrapper wrapper : _wrappers )
      {
        // Each table's operation gets its own start and end time. The end time is recorded even if
        // numbering throws.
        try ( ExecuteOperation<LoadOperation> loadOperationExec = new ExecuteOperation<LoadOperation>( wrapper.getLoadOperation() ) )
        {
          DBStagingTable stagingTable = wrapper.getStagingTable();
          DBTable dbTable = stagingTable.getDBTable();

          // Generate the row numbers

          List<DBOperationResult> dbOperationResults = stagingTable.getLoaderSupport().generateRowNumbers( getContext() );

          // Sum up the results and update the load operation execution metric

          int numNumbered = 0;
          // Row counts from all results are added together; for example, results of 100 and 50
          // rows record 150 affected rows.
          for( DBOperationResult result : dbOperationResults )
          {
            numNumbered += result.getRowCount();
          }

          loadOperationExec.getTimedLoaderObject().setAffectedRowCount( numNumbered );

          // See if the staging table was generated internally and if so count the rows and store that as the staging table row count

          if( stagingTable.generateInternallyIfAbsent() )
          {
            long stagingRowCount = stagingTable.getRowCount( null );
            getContext().getLoaderIntegrityCheckContainer( dbTable ).setNumRowsInStagingTable( stagingRowCount );
          }
        }
      }

      getLogger().info( "End execution for staging table " + getWrapperNameForLogMessage() + " at " + getSystemTime() );

      // Row numbering produces no load result.
      return null;
    }
  }

  @Override
  protected String getWrapperNameForLogMessage()
  {
    return "row numbering";
  }

}
