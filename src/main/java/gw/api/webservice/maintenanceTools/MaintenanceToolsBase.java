package gw.api.webservice.maintenanceTools;

import entity.WorkItem;

import gw.api.tools.ProcessID;
import gw.api.webservice.exception.PermissionException;
import gw.api.webservice.exception.SOAPServerException;
import gw.lang.PublishInGosu;

import java.util.Date;
import java.util.Iterator;
import java.util.Set;

/**
 * Maintenance operations for batch processes, work queues and plugins, grouped under API_NAME. A
 * batch process can be addressed either by its name or by the ProcessID that startBatchProcess
 * returns, and both the termination and status calls come in one overload for each. Only some
 * methods declare PermissionException or SOAPServerException, and both are checked exceptions. An
 * implementation cannot throw them from any other method, and adding one to a signature here
 * forces every caller to handle it. Timeouts are in milliseconds. Null dates and empty-string
 * results have the meanings given on each method, so callers must check for them rather than treat
 * them as errors. Every implementing class must be updated whenever a method is added here.
 */
@PublishInGosu
public interface MaintenanceToolsBase {

  /**
   * The name of the maintenance tools web service
   */
  public static final String API_NAME = "maintenance";

  /**
   * Returns the set of valid batch process names.
   */
  public Set<String> getValidBatchProcessNames();

  /**
   * Returns true if the processName is a valid batch process name.
   */
  public boolean isBatchProcessNameValid(String processName) throws PermissionException;

  /**
   * Start the batch process and return a ProcessID that is tied to the operation.
   */
  public ProcessID startBatchProcess(String processName);

  /**
   * Request termination of the batch process with the provided name.
   */
  public boolean requestTerminationOfBatchProcess(String processName);

  /**
   * Request termination of the batch process identified by the provided ProcessID.
   */
  public boolean requestTerminationOfBatchProcess(ProcessID processID);

  /**
   * Get the status of the batch process identified by the provided name.
   */
  public ProcessStatus batchProcessStatusByName(String processName);

  /**
   * Get the status of the batch process identified by the provided ProcessID.
   */
  public ProcessStatus batchProcessStatusByID(ProcessID processID);

  /**
   * Get the configuration for the named work queue.
   *
   * @param queueName     the name of the work queue.
   * @return              the configuration for the named work queue.
   */
  public WorkQueueConfig getWorkQueueConfig(String queueName);

  /**
   * Set the configuration for the named work queue.
   * @param queueName   the name of the work queue.
   * @param config      the new configuration to apply to the queue.
   */
  public void setWorkQueueConfig(String queueName, WorkQueueConfig config);

  /**
   * Get the name of all work queues, both active and inactive.
   * @return a String[] containing the names of each work queue.
   */
  public String[] getWorkQueueNames();

  /**
   * Stop the workers for a named queue.
   * @param queueName   the name of the queue.
   */
  public void stopWorkQueueWorkers(String queueName) throws SOAPServerException, PermissionException;

  /**
   * Start the workers for a named queue.
   * @param queueName   the name of the queue.
   */
  public void startWorkQueueWorkers(String queueName) throws SOAPServerException, PermissionException;

  /**
   * Notify the workers for a named queue.
   * @param queueName   the name of the queue.
   */
  public void notifyQueueWorkers(String queueName);

  /**
   * Get the status of a work queue.
   * <p>
   * Return a WQueueStatus bean describing the overall activity of the pipeline.  This includes
   * the number of workers, the number of items that are awaiting processing and the number that
   * are in progress or have completed processing.
   *
   * @param queueName   the name of the work queue.
   * @return a WQueueStatus that describes the overall activity of the queue.
   */
  public WQueueStatus getWQueueStatus(String queueName);

  /**
   * Get the status of a work queue.
   * <p>
   * Return a WorkQueueStatus bean describing the overall activity of the pipeline.  This includes
   * the number of workers, the number of items that are awaiting processing and the number that
   * are in progress or have completed processing.
   *
   * @param queueName   the name of the work queue.
   * @return a WorkQueueStatus that describes the overall activity of the queue.
   */
  public WorkQueueStatus getWorkQueueStatus(String queueName);

  /**
   * Get the number of work items that are active in the queue.  An active work item could be in
   * the list of ready work items, or it could be in process.  This can be used to determine when
   * to proceed to the next step in the process.
   *
   * @param queueName   the name of the work queue.
   * @return the number of active work items in the queue.
   */
  public int getNumActiveWorkItems(String queueName);

  /**
   * Wait for the number of active work items on a queue to drop below the threshold.  This will
   * wait until the number of active work items drops below the threshold or the timeout period
   * has expired
   *
   * @param queueName   the name of the queue.
   * @param lowwater    the threshold.  A lowwater of 1 will attempt to wait for the queue to be empty.
   * @param timeout milliseconds.
   * @return true if the number active work items in the queue dropped below the threshold.
   */
  public boolean waitOnActiveWorkItems(String queueName, int lowwater, long timeout);

  /**
   * Get the last date that a batch process completed.  If it is currently running or has never
   * completed, null is returned.
   *
   * @param processName  the name of the batch process.
   * @return the last date that it completed or null if it is currently running or never completed.
   */
  public Date getLastRunDateForBatchProcess(String processName);

  /**
   * Return the failed work items for a queue, filtered optionally by date.
   *
   * @param queueName   the name of the work queue.
   * @param sinceDate   (optional) the oldest date to consider.  This can be null to consider all work items.
   * @return an Iterator that will walk over all failed work items.
   */
  public Iterator<WorkItem> findFailedWorkItems(String queueName, Date sinceDate);

  /**
   * Purge failed work items from the queue, either all of them or all of the items whose failure
   * date is before a given date.
   *
   * @param queueName   the work queue to purge items from.
   * @param sinceDate   (optional) the oldest date to consider.  This can be null to consider all work items.
   * @return the number of failed work items purged.
   */
  public int purgeFailedWorkItems(String queueName, Date sinceDate);

  /**
   * Returns true if the plugin is within a started state.
   */
  public boolean isPluginStarted(String pluginName) throws PermissionException;


  /**
   * Starts the plugin.
   */
  public void startPlugin(String pluginName) throws PermissionException;

  /**
   * Starts the plugin and times out if it takes longer than the specified time in milliseconds.
   */
  public void startPlugin(String pluginName, long timeoutMS) throws PermissionException;


  /**
   * Stops the plugin.
   */
  public void stopPlugin(String pluginName) throws PermissionException;


  /**
   * Stops the plugin and times out if it takes longer than the specified time in milliseconds.
   */
  public void stopPlugin(String pluginName, long timeoutMS) throws PermissionException;


  /**
   * Change the subtype of a plugin.
   */
  public void changeSubtype(String pluginName, String subtype) throws PermissionException;


  /**
   * Change the cron schedule that is associated with a plugin.  This may only be allowed for scheduled plugins.
   *
   * @param name      the name of the plugin to configure.
   * @param schedule  the new schedule to associate with the plugin.
   * @return          the empty string for success or a message describing why the update was not performed.
   */
  public String changeSchedule(String name, String schedule);


  /**
   * Get the cron schedule that is associated with a plugin.
   *
   * @param name      the name of the plugin to fetch.
   * @return          the schedule associated with the plugin or the empty String if the plugin is not scheduled.
   */
  public String getSchedule(String name);

}
