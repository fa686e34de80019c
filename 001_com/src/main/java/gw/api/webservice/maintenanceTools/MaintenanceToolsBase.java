package gw.api.webservice.maintenanceTools;

import com.elnovio.pl.domain.workqueue.WorkItem;

import gw.api.tools.ProcessID;
import gw.api.webservice.exception.PermissionException;
import gw.api.webservice.exception.SOAPSenderException;
import gw.api.webservice.exception.SOAPServerException;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.Date;
import java.util.Iterator;
import java.util.Set;

/**
 * Facility for invoking maintenance tasks and querying about their progress.  In general, users of this API will 
 * be people who work with maintenance tasks: DBAs, DevOps team members, support engineers, etc.  The intent is that
 * there is no other type of user for this API.  This is not something that anyone can afford to give non-admin users
 * access to.
 * <p>
 * <i>NOTE</i>: An authenticated user is needed for all of the methods on this class.
 * </p>
 * <i>Usage</i>: A way to invoke an instance is as follows:
 * 
 * <pre><tt>
var maintTools = MaintenanceTools
var nameToCheck = "name_of_batch_process_to_check_on"
var bpid = maintTools.startBatchProcess(nameToCheck)
while (true) {
  var status = maintTools.batchProcessStatusByID(bpid).ProcessStatus
  print("Current status is: " + com.elnovio.pl.system.typelist.tl.ProcessStatusType.getName(status))
  if (status == 2)  {
    break
  }
}
print("All done")
 * </tt></pre>
 * 
 * In the PCF, the way to obtain an instance of this web service tier class is to use the following exact code in 
 * an <tt>&lt;InitialValue&gt;</tt> expression in a variable declaration:
 * 
 * <pre><tt>gw.api.tools.PLWebServicesUtil.getWebServiceInstance( gw.api.webservice.maintenanceTools.MaintenanceTools )</tt></pre>
 * 
 */
@PublishInGosu
public interface MaintenanceToolsBase {
  
  /**
   * Interface fields are implicitly public static final. MaintenanceToolsImpl declares its own
   * API_NAME with the same value, which hides this one. Each name resolves to the constant of the
   * type used to refer to it, so both literals must change together or the two references will
   * disagree.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public final static String API_NAME = "maintenance";
  
  /**
   * Get the valid names of batch processes that may be started.  Note that the name is case-insensitive.
   * 
   * @return The valid names of the processes that may be started.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public Set<String> getValidBatchProcessNames();

  /**
   * Start a batch process.
   * <p>
   * To determine when the process is no longer running, you can call <tt>batchProcessStatusByID</tt> with the 
   * returned value until you determine the process is finished, perhaps looking at both the process status
   * and the last date it completed.
   *
   * @param processName
   *          a String naming the process to be run. The names of processes that
   *          may be run are available via {@link #getValidBatchProcessNames()}.
   * 
   * @return A ProcessID instance indicating the unique process run requested.
   * 
   * @throws SOAPServerException
   *          server-side errors
   * @throws PermissionException
   *          when the caller has insufficient privileges
   * @throws IllegalArgumentException if the given name is not recognized
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public ProcessID startBatchProcess(String processName) throws SOAPServerException, PermissionException;

  /**
   * Requests that the named batch process be terminated.  Invoking this method is just a "request" to the process
   * in question and it is up to the process to abide by the request (which it should).  A successfully-invoked
   * request to terminate the process may take time to get to the process and the process may not be able to stop
   * immediately.
   * 
   * @param processName The name of the process to terminate.
   * @return
   *   True if the specified process has requested termination, false if the process is not running. 
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean requestTerminationOfBatchProcess(String processName) throws SOAPServerException, PermissionException;

  /**
   * Requests that a particular batch process request be terminated, where the process is identified by a specific 
   * run of the named process.  Invoking this method is just a "request" to the process in question and it is 
   * up to the process to abide by the request (which it should).  A successfully-invoked request to terminate
   * the process may take time to get to the process and the process may not be able to stop immediately.
   * 
   * @param pid
   *   The ID of the process run to terminate.
   *   
   * @return
   *   True if the specified process has requested termination, false if the process is not running. 
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean requestTerminationOfBatchProcess(ProcessID pid) throws SOAPServerException, SOAPSenderException,
      PermissionException;
  
  /**
   * Obtain the status of a batch process.  As long as you have created batch process IDs (by requesting that a named 
   * process be started), then this method can used to check on a given run of the batch process (with the given name) 
   * is finished, when it last ran, etc.  Called after a batch process is started to check on its status.  
   * 
   * @param processName the name of the process to get status about.  
   * As an example, you could call "DBStatistics" to see if that type of batch process is running.
   * @return Status of the process.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public ProcessStatus batchProcessStatusByName(String processName) throws SOAPServerException, PermissionException;

  /**
   * Obtain the status of the the given batch process by ID.
   * 
   * @param pid the ID of the batch process to get status about.  This ID is the value that was returned by the call to
   * {@link #startBatchProcess(String)}.
   * 
   * @return Status of that given process.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public ProcessStatus batchProcessStatusByID(ProcessID pid) throws SOAPServerException, SOAPSenderException,
      PermissionException;
  
  /**
   * Obtain the DatabaseStatement SQL Strings that are needed to update the 
   * appropriate database statistics when tables are created or their content
   * is changed significantly.
   *
   * @throws SOAPServerException
   *          server-side errors
   * @throws PermissionException
   *          when the caller has insufficient privileges
   *
   * @return the update statistics data
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public UpdateTableStatisticsData[] getUpdateTableStatisticsData()
          throws SOAPServerException, PermissionException;

  /**
   * Obtain the data needed to update the database statistics incrementally.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public UpdateTableStatisticsData[] getIncrementalUpdateTableStatisticsData() throws SOAPServerException, PermissionException;

  /**
   * Returns current configuration of the given queue.
   * 
   * @param queueName
   *          The case sensitive name of the queue to query.
   *          
   * @return
   *          The current configuration for the specified work queue.
   *          
   * @throws SOAPServerException
   *          server-side errors
   * @throws PermissionException
   *          when the caller has insufficient privileges
   * @throws IllegalArgumentException
   *          when the queue name is invalid
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public WorkQueueConfig getWorkQueueConfig(String queueName) throws SOAPServerException, PermissionException;

  /**
   * Sets configuration on the given queue.
   * 
   * @param queueName
   *           The case sensitive name of the queue to query.
   * @param config
   *           The configuration of the work queue
   * @throws SOAPServerException
   *          server-side errors
   * @throws PermissionException
   *          when the caller has insufficient privileges
   * @throws IllegalArgumentException
   *           when the queue name is invalid
   * @throws IllegalArgumentException if the specified config is <tt>null</tt>
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void setWorkQueueConfig(String queueName, WorkQueueConfig config) throws SOAPServerException, PermissionException, IllegalArgumentException;
  
  /**
   * Obtain a list of all the recognized work queues.  These queue names can be used in the other methods on this 
   * class that accept a work queue name.
   * 
   * @return a list of the names of all the configured queues 
   * 
   * @throws SOAPServerException
   *          server-side errors
   * @throws PermissionException
   *          when the caller has insufficient privileges
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String[] getWorkQueueNames() throws SOAPServerException, PermissionException;

  /**
   * Notify <tt>QueueWorker</tt>s of a queue.
   * 
   * @param queueName
   *           The name of the queue whose workers will be notified.
   * 
   * @throws SOAPServerException
   *          server-side errors
   * @throws PermissionException
   *          when the caller has insufficient privileges
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void notifyQueueWorkers(String queueName) throws SOAPServerException, PermissionException;
  
  /**
   * Returns information about the number of active workers for the specified queue.
   * 
   * @param queueName
   *           The case sensitive name of the queue to query.
   * @throws SOAPServerException
   *          server-side errors
   * @throws PermissionException
   *          when the caller has insufficient privileges
   * @throws IllegalArgumentException
   *          if the queue name is invalid
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public QueueWorkerStatus getQueueWorkerStatus(String queueName) throws SOAPServerException, PermissionException;

  /**
   * Returns information about work items for the given queue.
   * 
   * @param queueName
   *           The case sensitive name of the queue to query.
   *          
   * @return
   *          A structure with the current status of the specified work queue.
   *          
   * @throws SOAPServerException
   *          server-side errors
   * @throws PermissionException
   *          when the caller has insufficient privileges
   * @throws IllegalArgumentException
   *          if the given queue name is not valid
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public WorkQueueStatus getWorkQueueStatus(String queueName) throws SOAPServerException, PermissionException;
  
  /** 
   * Get a count of the active WorkItems of the given queue.
   * 
   * @param queueName the name of the queue
   * @return count of those items
   * 
   * @throws SOAPServerException
   *          server-side errors
   * @throws PermissionException
   *          when the caller has insufficient privileges
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public int getNumActiveWorkItems(String queueName) throws SOAPServerException, PermissionException;

  /**
   * Wait until the given queue has no active work items, or the maximum wait time has passed.
   * 
   * @param queueName the name of the queue
   * @param maxWaitSecs the maximum time to wait, in seconds
   * @param sleepMillis the time to sleep between checks, in milliseconds
   * @return True if the number of active items goes to zero, else false if the wait time ran out
   * 
   * @throws SOAPServerException
   *          server-side errors
   * @throws PermissionException
   *          when the caller has insufficient privileges
   * @throws IllegalArgumentException if the maxWaitSecs or sleepMillis values aren't greater than 0, or there is no queue by the given name
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean waitOnActiveWorItems(String queueName, int maxWaitSecs, long sleepMillis) throws SOAPServerException, PermissionException  ;
  
  /**
   * Get the last execution date of the given batch process.
   * 
   * @param processName Name of the process
   * @return the last date that the given batch process ran, or null if it hasn't been run
   * 
   * @throws IllegalArgumentException if there is no known batch process by the given name
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public Date getLastRunDateForBatchProcess(String processName);

  /**
   * Find the failed work items for a certain queue and before a certain date.
   * 
   * @param queueName the name of the queue
   * @param earlierThan the date before which the items were last updated
   * @return an iterator pointing to {@link WorkItem} instances
   * 
   * @throws IllegalArgumentException if the queue name does not exist
   */
   @Scriptable(ScriptabilityModifier.ALL)
   public Iterator<WorkItem> findFailedWorkItems(String queueName, Date earlierThan);
  
  /**
   * Purge failed work items for a certain queue and before a certain date.
   * 
   * @param queueName the name of the queue
   * @param earlierThan the date before which the items were last updated
   * @return the number of items purged
   * 
   * @throws IllegalArgumentException if the queue name does not exist
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public int purgeFailedWorkItems(String queueName, Date earlierThan);
}
