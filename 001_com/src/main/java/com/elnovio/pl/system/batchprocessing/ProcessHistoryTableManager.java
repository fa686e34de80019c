package com.elnovio.pl.system.batchprocessing;

import com.elnovio.pl.system.typelist.tl.BatchProcessType;

import gw.api.tools.ProcessID;
import gw.api.webservice.maintenanceTools.ProcessStatus;
import gw.processes.BatchProcess;

/**
 * A row is made by createNewProcessRow when a process starts. recordProcessCompletion should later
 * be given that same row once, when the process ends, to fill in the outcome fields.
 */
public interface ProcessHistoryTableManager {
  /**
   * Creates a new row in the ProcessHistory table for a new instance of the given BatchProcess.
   *
   * @param  batchProcess the batch process
   * @return a new processhistory row
   */
  public ProcessHistory createNewProcessRow(BatchProcess batchProcess);

  /**
   * Used to record the information about the completion of a batch process.
   *
   * @param processHistory the process history row just created for the process at
   * the start.
   * @param ranToCompletion true -> the process completed normally.
   * @param opsPerformed number of operations completed by this process.
   * @param failedOps the number of operations that failed in this batch process (if a
   * record by record process, this can be the number of exceptions)
   * @param failureReason the reason that ranToCompletion was false
   *
   */
  public void recordProcessCompletion(
    ProcessHistory processHistory, boolean ranToCompletion, int opsPerformed,
    int failedOps, String failureReason);

  /**
   * Gets the process status for a given process id, converted from its ProcessHistory row
   * to a gw.api.webservice.maintenanceTools.ProcessStatus object.
   *
   * @param id the ProcessID of the process to obtain the status for.
   * @return the ProcessStatus from the ProcessHistory table. maybe null if no row found
   */
  public ProcessStatus getProcessStatus(ProcessID id);

  /**
   * Gets the latest process status for a given process type, converted from its ProcessHistory row
   * to a gw.api.webservice.maintenanceTools.ProcessStatus object.
   *
   * @param  processType the process type for which to obtain the status.
   * @return the top ProcessStatus from the ProcessHistory table. maybe null if no row found
   */
  public ProcessStatus getProcessStatus(BatchProcessType processType);
}
