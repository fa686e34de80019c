package com.elnovio.ab.system.batchprocessing;

import com.elnovio.ab.system.database.datamodel.datadistribution.ABDataDistributionBatchProcess;
import com.elnovio.pl.system.batchprocessing.BatchProcessFactoryBase;
import com.elnovio.pl.system.database.datamodel.datadistribution.DataDistributionBatchProcess;

/**
 * The batch process factory of the product with the code "ab": the platform's processes, work
 * queue writers and the processes plug-in, and the product's data distribution. The product has
 * no batch processes of its own.
 */
public class ABBatchProcessFactory extends BatchProcessFactoryBase {

  public ABBatchProcessFactory() {
  }

  @Override
  protected DataDistributionBatchProcess getDataDistributionBatchProcess(Object[] args) {
    return new ABDataDistributionBatchProcess(args);
  }
}
