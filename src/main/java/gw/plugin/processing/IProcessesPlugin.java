package gw.plugin.processing;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.lang.PublishInGosu;
import gw.processes.BatchProcess;

import typekey.BatchProcessType;

/**
 * Factory for batch processes. args are passed through to the process of the given typecode.
 */
@PublishInGosu
public interface IProcessesPlugin extends InternalPlugin {

  /**
   * Creates a batch process of the specified type with the given args
   * @param batchProcessType the batch process type typecode
   * @param args the arguments used to instantiate the batch process
   */
  public BatchProcess createBatchProcess(BatchProcessType batchProcessType, Object[] args);

}
