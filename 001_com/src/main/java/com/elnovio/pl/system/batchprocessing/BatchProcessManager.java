package com.elnovio.pl.system.batchprocessing;

import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.exception.AlreadyRunningException;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;

import gw.api.tools.ProcessID;
import gw.api.webservice.maintenanceTools.ProcessStatus;
import gw.processes.BatchProcess;

import java.util.Date;

/**
 * Interface for classes which manage BatchProcesses.
 */
public interface BatchProcessManager extends Startable {

  /**
   * Starting a process is declared to throw AlreadyRunningException, which callers must handle.
   */
  public ProcessID startBatchProcess( BatchProcessType type, Object[] args ) throws AlreadyRunningException ;


  /**
   * Identifies the process by name instead of by BatchProcessType.
   */
  public ProcessID startBatchProcess( String name, Object[] args ) throws AlreadyRunningException ;


  /**
   * Starts an already constructed process instead of creating one from a type.
   */
  public ProcessID startBatchProcess( BatchProcess process ) throws AlreadyRunningException ;


  /**
   * Requests termination of a running BatchProcess by type.
   *
   * @param type The type of BatchProcess to find the ID by, along with an argument.
   * @return Whether a running BatchProcess with the specified ID was found. A true return value
   *         doesn't necessarily mean the BatchProcess will terminate promptly, if at all.
   */
  public boolean requestTermination( BatchProcessType type ) ;

  /**
   * Identifies the process by name. The same true/false meaning applies as for the type overload.
   */
  public boolean requestTermination( String batchProcessName ) ;

  /**
   * Requests termination of a running BatchProcess by ID.
   *
   * @param id The ID of BatchProcess to stop.
   * @return Whether a running BatchProcess with the specified ID was found. A true return value
   *         doesn't necessarily mean the BatchProcess will terminate promptly, if at all.
   */
  public boolean requestTermination( ProcessID id ) ;

  /**
   * Status is looked up by type here and by name below.
   */
  public ProcessStatus batchProcessStatus( BatchProcessType type ) ;

  public ProcessStatus batchProcessStatus( String batchProcessName ) ;

  public Date batchProcessStarted( BatchProcessType typeCode ) ;

  public Date batchProcessStarted( String batchProcessName ) ;

  /**
   * Returns the schedule as a String for the given type.
   */
  public String batchProcessSchedule( BatchProcessType typeCode ) ;

  public String batchProcessSchedule( String batchProcessName ) ;

  /**
   * Starts a schedule for running a BatchProcess.
   *
   * @param type     The type of BatchProcess to schedule
   * @param schedule The schedule, which can optionally include arguments in parentheses after the
   *                 schedule
   * @return A string indicating success or failure
   */
  public String startSchedule( BatchProcessType type, String schedule ) ;

  public String startSchedule( String batchProcessName, String schedule ) ;

  /**
   * Takes no schedule string. Compare the overload above, which takes the schedule with optional
   * arguments in parentheses.
   */
  public String startSchedule( BatchProcessType type ) ;

  public String startSchedule( String batchProcessName ) ;

  public String stopSchedule( BatchProcessType type ) ;

  public String stopSchedule( String batchProcessName ) ;

  /**
   * Get status for a BatchProcess
   *
   * @param id The ID of the BatchProcess for which to return status information.
   * @return a ProcessStatus object which describes the process, or null if the id doesn't match
   *         any running BatchProcess.
   */
  public ProcessStatus batchProcessStatus( ProcessID id ) ;

  /**
   * Synchronously terminates all running batch processes.
   */
  public void terminateAllProcesses() ;

  /**
   * Synchronously terminates all running batch processes, waiting for at most <code>timeoutMS</code>
   * milliseconds for each to exit.
   *
   * @param timeoutMS The timeout, in milliseconds, to wait for each process to exit.
   */
  public void terminateAllProcesses( long timeoutMS ) ;
  /**
   * Checks whether a process with the given ID exists.
   */
  public boolean processExists( ProcessID a_processID ) ;

  /**
   * Next scheduled start for the type, or for the named process below.
   */
  public Date getNextRun(BatchProcessType type);
  public Date getNextRun(String batchProcessName);
}
