package com.elnovio.pl.system.batchprocessing;

import typekey.BatchProcessType;

import gw.processes.BatchProcess;

/**
 * Interface for code which can create BatchProcesses from a BatchProcessType.
 */
public interface BatchProcessFactory {

  /**
   * Creates a BatchProcess from a BatchProcessType
   *
   * @param type The type.
   * @param args Arguments to pass to the process
   * @return The BatchProcess.
   */
  public BatchProcess createBatchProcess( BatchProcessType type, Object[] args ) ;
}
