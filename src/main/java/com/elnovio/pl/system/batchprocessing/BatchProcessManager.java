package com.elnovio.pl.system.batchprocessing;

import com.elnovio.pl.system.cluster.DistributedComponent;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.exception.AlreadyRunningException;
import com.elnovio.pl.system.exception.ServerNotInMaintenanceModeException;
import com.elnovio.pl.system.server.PlannedShutdownSupport;

import gw.api.tools.ProcessID;
import gw.api.webservice.maintenanceTools.ProcessStatus;

import java.io.Serializable;

import typekey.BatchProcessType;

/**
 * Interface for classes which manage BatchProcesses.
 */
public interface BatchProcessManager extends Startable, PlannedShutdownSupport, DistributedComponent {

  /**
   * Starting a process is declared to throw AlreadyRunningException, which callers must handle.
   */
  public ProcessID startBatchProcess( BatchProcessType type, Serializable[] args ) throws AlreadyRunningException, ServerNotInMaintenanceModeException ;


  /**
   * Starts the process as its schedule does.
   */
  public ProcessID startScheduledBatchProcess( BatchProcessType type, Serializable[] args ) throws AlreadyRunningException, ServerNotInMaintenanceModeException ;


  /**
   * Requests termination of a running BatchProcess by type.
   *
   * @param type The type of BatchProcess to find the ID by, along with an argument.
   * @return Whether a running BatchProcess with the specified ID was found. A true return value
   *         doesn't necessarily mean the BatchProcess will terminate promptly, if at all.
   */
  public boolean requestTermination( BatchProcessType type ) ;

  /**
   * Requests termination of a running BatchProcess by ID.
   *
   * @param id The ID of BatchProcess to stop.
   * @return Whether a running BatchProcess with the specified ID was found. A true return value
   *         doesn't necessarily mean the BatchProcess will terminate promptly, if at all.
   */
  public boolean requestTermination( ProcessID id ) ;

  public ProcessStatus batchProcessStatus( BatchProcessType type ) ;

  /**
   * Get status for a BatchProcess
   *
   * @param id The ID of the BatchProcess for which to return status information.
   * @return a ProcessStatus object which describes the process, or null if the id doesn't match
   *         any running BatchProcess.
   */
  public ProcessStatus batchProcessStatus( ProcessID id ) ;

  /**
   * Checks whether a process with the given ID exists.
   */
  public boolean processExists( ProcessID a_processID ) ;

  public boolean isProcessRunningInCluster( BatchProcessType type ) ;

  public boolean canRunProcessInCluster( BatchProcessType type ) ;

  public boolean isPlannedShutdownScheduled() ;

  public BatchProcessManagerConfig getConfig() ;
}
