package com.elnovio.pl.system.batchprocessing;

import com.elnovio.pl.system.lease.LeaseId;

import entity.ProcessHistory;

import gw.api.tools.ProcessID;
import gw.processes.BatchProcess;

import java.util.List;

import typekey.BatchProcessType;

/**
 * This class is responsible for handling updates to ProcessHistory rows
 */
public interface ProcessHistoryTableManager {

  /**
   * Create a new ProcessHistory row for a batch process.
   *
   * @param batchProcess the BatchProcess instance to pull the type from, and that the ProcessHistory record will be attached to
   * @param serverId an identifier for the server creating the record
   * @param wasScheduled whether the process was scheduled at a specified time, or manually started
   * @return the new process history
   */
  ProcessHistory createNewProcessRow(BatchProcess batchProcess, String serverId, boolean wasScheduled);

  /**
   * Record the start of a process run.
   *
   * @param processHistoryId the ID of the ProcessHistory entity to update
   * @param serverId an identifier for the server executing the process
   * @param leaseId the leaseId associated with the process
   * @return the ProcessHistory associated with the start
   */
  ProcessHistory recordProcessStart(long processHistoryId, String serverId, LeaseId leaseId);

  /**
   * Record the full status of a process that has completed.
   *
   * @param processHistoryId the ID of the ProcessHistory entity to update
   * @param serverId an identifier for the server executing the process
   * @param success whether the process completed successfully
   * @param totalOps the total number of operations performed
   * @param failedOps the total number of operations that were performed, but failed in some way
   * @param returnValue a String representation of the return value of the process's main routine
   * @param internalError whether an internal error occurred that stopped the execution of the process
   * @param exception the exception that was thrown forcing the process to finish early, if any
   * @param failureReasons a list of reasons why the process did not complete successfully, if applicable
   * @return whether a ProcessHistory entity was updated
   */
  boolean recordProcessCompletion(long processHistoryId, String serverId, boolean success, int totalOps, int failedOps, String returnValue, boolean internalError, Throwable exception, List<String> failureReasons);

  /**
   * Record that the given process terminated abnormally.
   *
   * @param processHistoryId the ID of the ProcessHistory entity to update
   * @param serverId an identifier for the server executing the process
   * @param internalError whether an internal error occurred that stopped the execution of the process
   * @param exception the exception that was thrown forcing the process to finish early, if any
   */
  void recordProcessFailure(long processHistoryId, String serverId, boolean internalError, Throwable exception);

  /**
   * Gets ProcessHistory with given Id.
   */
  ProcessHistory getProcessHistory(ProcessID pid);

  /**
   * Find the most recent ProcessHistory row for the given process type.
   * @return null if not found
   */
  ProcessHistory getProcessHistory(BatchProcessType type);
}
