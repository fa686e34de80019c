package com.elnovio.pl.system.database;

import com.elnovio.pl.system.batchprocessing.SinglePhaseBatchProcess;
import com.elnovio.pl.system.database.dbstatistics.DBStatisticsStatus;
import com.elnovio.pl.system.database.dbstatistics.UpdateStatsRunParms;
import com.elnovio.pl.system.exception.BatchProcessException;
import com.elnovio.pl.system.exception.ParameterTypeException;

import gw.api.system.PLConfigParameters;

import typekey.BatchProcessType;

/**
 * Create DB Statistics for all tables, indexes, and (optionally) histograms.
 */
public class DBStatisticsBatchProcess extends SinglePhaseBatchProcess {

  private DBStatisticsStatus _dbStatisticsStatus=new DBStatisticsStatus();
  private boolean _incremental=false;
  private Object[] _args=null;

  /**
   * Behaves like another constructor of {@link SinglePhaseBatchProcess}.
   * 
   * @param batchProcessType The BatchProcessType which indicates a batch process with specific attributes.
   * @param args Arguments that may be used by a BatchProcess at runtime, to allow processes to be dynamically altered.  Can be null.
   */
  public DBStatisticsBatchProcess(BatchProcessType batchProcessType,Object[] args) {
    super(batchProcessType);
    // The run is incremental only for the TC_INCREMENTALDBSTATS type; every other type does a full
    // run.
    _incremental=batchProcessType.equals(BatchProcessType.TC_INCREMENTALDBSTATS.get());
    // An empty array is turned into null, so doWork treats it the same as no arguments and uses
    // default UpdateStatsRunParms.
    if(args!=null && args.length<=0){
      args=null;
    }
    _args=args;
  }

  
  /**
   * Update database statistics on this Elnovio application.
   */
  @Override
  protected void doWork(){
    UpdateStatsRunParms runParms;
    if(_args!=null){
      // Only a single UpdateStatsRunParms is accepted. Any other shape, such as two arguments or a
      // different type, throws ParameterTypeException.
      if(_args.length==1 && _args[0] instanceof UpdateStatsRunParms){
        runParms=(UpdateStatsRunParms)_args[0];
      }else{
        throw new ParameterTypeException(
            "second argument to DBStatistics BatchProcess, if provided, must be "+UpdateStatsRunParms.class.getSimpleName(),
            new BatchProcessException(getType())
        );
      }
    }else{
      runParms=new UpdateStatsRunParms();
    }
    
    _dbStatisticsStatus.setIncremental(_incremental);
    _dbStatisticsStatus.setDescription(runParms.getDescription());      

    boolean shouldDiscardPlans = PLConfigParameters.DiscardQueryPlansDuringStatsUpdateBatch.getValue().booleanValue();
    boolean shouldCollectHistogramsOnAllIndexedCols = PLConfigParameters.CollectHistogramsOnAllIndexedColumns.getValue().booleanValue();

    // The third argument is the inverse of the discard-plans setting, so true here means plans are
    // not discarded.
    DatabaseDependencies.getDatabase().getDBStatisticsSupport()
      .updateDatabaseStatistics(
          false,
          _dbStatisticsStatus,
          !shouldDiscardPlans,
          shouldCollectHistogramsOnAllIndexedCols,
          _dbStatisticsStatus.isIncremental()
          );
    // Counts are copied from the status only after the update returns, then persisted last.
    this.setOperationsCompleted(_dbStatisticsStatus.getNumCommandsProcessed());
    this.setOperationsFailed(_dbStatisticsStatus.getNumCommandErrors());
    _dbStatisticsStatus.persistStatisticsInfo();
  }
  
  @Override
  public String getDescription(){
    return _dbStatisticsStatus.toString();
  }

}
