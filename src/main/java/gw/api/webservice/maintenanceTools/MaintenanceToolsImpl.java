/*
 * Exposes maintenance operations for batch processes, work queues, startable plugins, contact
 * subtypes and permission checks, mostly by resolving and checking a name and then delegating to a
 * platform service from PLDependencies. Batch process names resolve through a name-to-type map
 * built once in the constructor, plus direct typekey codes. Work queue calls first validate the
 * queue name with the distributed worker manager, then read its configuration, status counts and
 * instrumented task records, or query and delete failed work items. Plugin calls confirm the name
 * is a startable plugin before asking the startable service to act.
 */
package gw.api.webservice.maintenanceTools;

import com.elnovio.pl.domain.workqueue.impl.InstrumentedWorkExecutorInternalMethods;
import com.elnovio.pl.domain.workqueue.impl.InstrumentedWorkerTaskInternalMethods;
import com.elnovio.pl.system.database.query.DeleteBuilder;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.AlreadyRunningException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.workqueue.DistributedWorkerManager;
import com.elnovio.pl.system.workqueue.WorkQueue;

import entity.Contact;
import entity.InstrumentedWorkExecutor;
import entity.InstrumentedWorkerTask;
import entity.ProcessHistory;
import entity.StandardWorkItem;
import entity.User;
import entity.WorkItem;

import gw.api.contact.ContactSubtypeConvertUtil;
import gw.api.database.DBFunction;
import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.QuerySelectColumns;
import gw.api.database.Relop;
import gw.api.exception.GWIllegalArgumentException;
import gw.api.locale.DisplayKey;
import gw.api.server.AvailabilityLevel;
import gw.api.startable.StartablePluginState;
import gw.api.system.server.Runlevel;
import gw.api.tools.ProcessID;
import gw.api.util.TypeUtil;
import gw.api.webservice.exception.PermissionException;
import gw.api.webservice.exception.SOAPServerException;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.PublishInGosu;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Key;
import gw.pl.util.ArgCheck;
import gw.util.CiHashMap;
import gw.xml.ws.WebServiceException;
import gw.xml.ws.WsiAuthenticationException;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import typekey.BatchProcessType;
import typekey.BatchProcessTypeUsage;
import typekey.SystemPermissionType;
import typekey.WorkItemStatusType;

@PublishInGosu
public class MaintenanceToolsImpl implements MaintenanceToolsBase {

  /** the public name for this interface */
  public static final String API_NAME = "maintenance";

  /**
   * Name-to-type lookup used by name validation and lookup; filled only in the constructor and
   * only read afterwards.
   */
  private Map<String, BatchProcessType> _batchProcessMap = null;
  /**
   * Staging map that exists only while the constructor runs; addBatchProcess writes into it, and
   * it is set to null at the end so later registrations have no effect.
   */
  private Map<String, BatchProcessType> _initBatchProcessMap = null;

  /** maximum number of workItems to return in a {@link WorkQueueStatus} */
  private static final int MAX_WORKITEMS = 25;

  /**
   * The granularity in millis to wait when waiting on work queue work items
   */
  private static final int SLEEP_MILLIS = 200;

  public MaintenanceToolsImpl() {
    // Must be created before the hooks run, otherwise addBatchProcess would see null and drop
    // every entry the hooks register.
    _initBatchProcessMap = new CiHashMap<>();
    initializeBatchProcessMap();
    initializeBaseBatchProcessMap();
    // Hook-registered names are copied first, so a typekey code added by the loop below replaces a
    // hook entry stored under the same key.
    _batchProcessMap = new CiHashMap<>(_initBatchProcessMap);
    for (BatchProcessType btype : BatchProcessType.TYPE.get().getTypeKeys(false)) {
      // Only types carrying the UI-runnable or API-runnable category are exposed, each under its
      // own code.
      if (btype.hasCategory(BatchProcessTypeUsage.TC_UIRUNNABLE) || btype.hasCategory(BatchProcessTypeUsage.TC_APIRUNNABLE)) {
        _batchProcessMap.put(btype.getCode(), btype);
      }
    }
    // After this, addBatchProcess is a no-op, so the map cannot be extended once construction is
    // done.
    _initBatchProcessMap = null;
  }

  /**
   * Hook for adding batch processes; empty by default.  Clients, however,
   * should override {@link #initializeBaseBatchProcessMap()}.
   */
  protected void initializeBatchProcessMap() {
  }

  /**
   * This is initialized in the constructor, and all subclasses
   * should override this method and make certain that
   * batchprocesses are added to the root.
   */
  protected void initializeBaseBatchProcessMap() {
    // Registers a readable alias for the activity escalation type; subclasses that override this
    // without calling it lose the alias.
    addBatchProcess("ActivityEscalation", BatchProcessType.TC_ACTIVITYESC);
  }

  /**
   * Registers a batch process type under the given name; only has an effect
   * while the map is being initialized in the constructor.
   */
  protected void addBatchProcess(String name, BatchProcessType type) {
    // A null staging map means construction has finished, and the call is silently ignored.
    if (_initBatchProcessMap != null) {
      _initBatchProcessMap.put(name, type);
    }
  }

  //
  //  Batch Processes
  //

  public Set<String> getValidBatchProcessNames() {
    // The TreeSet copy gives callers a sorted snapshot, and changing it does not touch the
    // internal map.
    return new TreeSet<String>(_batchProcessMap.keySet());
  }

  public boolean isBatchProcessNameValid(String processName) throws PermissionException {
    // Consults only the constructor-built map, while getBatchProcessByName also accepts any raw
    // typekey code, so a code that was never registered is reported invalid here but still
    // resolves there.
    return _batchProcessMap.containsKey(processName);
  }

  public ProcessID startBatchProcess(String processName) {
    // A null argument array means the process starts with no arguments.
    return startBatchProcess(processName, null);
  }

  public ProcessID startBatchProcess(String processName, Serializable[] args) {
    BatchProcessType btype = getBatchProcessByName(processName);
    if (btype == null)
      throw createIllegalBatchProcessNameException(processName);
    try {
      // AlreadyRunningException is checked, so it is rethrown wrapped in an unchecked
      // RuntimeException with the original as its cause.
      return PLDependencies.getBatchProcessManager().startBatchProcess(btype, args);
    } catch (AlreadyRunningException ar) {
      throw new RuntimeException(ar);
    }
  }

  public boolean requestTerminationOfBatchProcess(String processName) {
    BatchProcessType btype = getBatchProcessByName(processName);
    if (btype == null) {
      throw createIllegalBatchProcessNameException(processName);
    }
    return PLDependencies.getBatchProcessManager().requestTermination(btype);
  }

  public boolean requestTerminationOfBatchProcess(ProcessID pid) {
    // Rejects a null, negative or unknown id before the manager is asked to terminate it.
    checkExistsOrThrow(pid);
    return PLDependencies.getBatchProcessManager().requestTermination(pid);
  }

  public ProcessStatus batchProcessStatusByName(String processName) {
    BatchProcessType btype = getBatchProcessByName(processName);
    if (btype == null) {
      throw createIllegalBatchProcessNameException(processName);
    }
    return PLDependencies.getBatchProcessManager().batchProcessStatus(btype);
  }

  public ProcessStatus batchProcessStatusByID(ProcessID pid) {
    // Same existence check as termination, so a status request for an unknown id fails with an
    // illegal-argument error, not a null status.
    checkExistsOrThrow(pid);
    return PLDependencies.getBatchProcessManager().batchProcessStatus(pid);
  }

  //
  //  Work Queues
  //

  public WorkQueueConfig getWorkQueueConfig(String queueName) {
    final DistributedWorkerManager dwm = PLDependencies.getDistributedWorkerManager();
    // The return value is ignored; the call is made only for the exception it throws on an unknown
    // queue.
    dwm.getOrThrowIfInvalidQueueName(queueName); // Throws if name is invalid
    com.elnovio.pl.system.workqueue.config.WorkQueueConfig currentConfig = dwm.getCurrentConfig(queueName);
    // Copies the four settings into the web-service DTO so callers get detached values, not the
    // worker manager's live configuration object.
    WorkQueueConfig config = new WorkQueueConfig();
    config.setMaxPollInterval(currentConfig.getMaxPollInterval());
    config.setBatchSize(currentConfig.getBatchSize());
    config.setInstances(currentConfig.getInstances());
    config.setThrottleInterval(currentConfig.getThrottleInterval());
    return config;
  }

  public void setWorkQueueConfig(String queueName, WorkQueueConfig config) throws IllegalArgumentException {
    // The queue name is validated before the config null check, so an unknown queue is reported
    // even when config is also null.
    PLDependencies.getDistributedWorkerManager().getOrThrowIfInvalidQueueName(queueName);
    if (config == null) {
      throw new GWIllegalArgumentException()
              .withPropertyName("config")
              .withDisplayKey("Java.IllegalArgument.Null");
    }

    // Applies the new settings and starts the queue with them in a single call.
    PLDependencies.getDistributedWorkerManager().setAndStartCurrentConfig(queueName, config);
  }

  public String[] getWorkQueueNames() {
    Set<String> queueNames = PLDependencies.getDistributedWorkerManager().getQueueNames();
    return queueNames.toArray(new String[queueNames.size()]);
  }

  public void stopWorkQueueWorkers(String queueName) throws SOAPServerException, PermissionException {
    WorkQueue workQueue = PLDependencies.getDistributedWorkerManager().getOrThrowIfInvalidQueueName(queueName);
    try {
      // An InterruptedException from stopping the workers is turned into an unchecked
      // IllegalStateException naming the queue.
      PLDependencies.getDistributedWorkerManager().stopQueue(workQueue);
    }
    catch (InterruptedException ignore) {
      throw new IllegalStateException("Queue name '" + queueName + "' is interrupted");
    }
  }

  public void startWorkQueueWorkers(String queueName) throws SOAPServerException, PermissionException {
    WorkQueue workQueue = PLDependencies.getDistributedWorkerManager().getOrThrowIfInvalidQueueName(queueName);
    PLDependencies.getDistributedWorkerManager().startQueue(workQueue);
  }

  public void notifyQueueWorkers(String queueName) {
    // Unlike the other queue methods, no queue-name validation is done before notifying the
    // executors.
    PLDependencies.getDistributedWorkerManager().notifyExecutorUntrusted(queueName);
  }

  public WorkQueueStatus getWorkQueueStatus(String queueName) {
    WorkQueue workQueue = PLDependencies.getDistributedWorkerManager().getOrThrowIfInvalidQueueName(queueName);
    // Fetches at most MAX_WORKITEMS (25) of the most recent tasks for this queue type, so the
    // details array has between 0 and 25 entries.
    InstrumentedWorkerTask[] taskArray = InstrumentedWorkerTaskInternalMethods.Finder.findLatestTasks(workQueue.getQueueType(), MAX_WORKITEMS);
    WQTaskDetails[] detailsArray = new WQTaskDetails[taskArray.length];
    for (int i = 0; i < taskArray.length; i++) {
      detailsArray[i] = createWQTaskDetails(taskArray[i]);
    }

    WorkQueueStatus status = new WorkQueueStatus();
    status.setQueueName(workQueue.getQueueName());
    // The number of active workers is the count of tasks currently running for the queue, not the
    // length of the details array.
    status.setNumActiveWorkers(InstrumentedWorkerTaskInternalMethods.Finder.findRunningTasksForQueue(workQueue).length);
    status.setDetailsArray(detailsArray);

    Map<WorkItemStatusType, Integer> itemStatusMap = PLDependencies.getDistributedWorkerManager().getWorkItemStatusCounts(queueName);
    // Active means available plus checked out, so 3 available and 2 checked-out items report 5
    // active; failed items are counted separately and not included.
    status.setNumActiveWorkItems(itemStatusMap.get(WorkItemStatusType.TC_AVAILABLE) + itemStatusMap.get(WorkItemStatusType.TC_CHECKEDOUT));
    status.setNumAvailableWorkItems(itemStatusMap.get(WorkItemStatusType.TC_AVAILABLE));
    status.setNumCheckedoutWorkItems(itemStatusMap.get(WorkItemStatusType.TC_CHECKEDOUT));
    status.setNumFailedWorkItems(itemStatusMap.get(WorkItemStatusType.TC_FAILED));
    return status;
  }

  /**
   * Create a DTO for an {@link InstrumentedWorkerTask} object
   */
  private WQTaskDetails createWQTaskDetails(InstrumentedWorkerTask task) {
    WQTaskDetails details = new WQTaskDetails();
    // A task with no end time yet is treated as still active.
    details.setActive(task.getEndTime() == null);
    details.setStartTime(task.getStartTime());
    details.setEndTime(task.getEndTime());
    details.setInstanceId(task.getInstanceNumber());
    details.setItemsCheckedOut(task.getWorkitemsCheckedOut());
    details.setItemsProcessed(task.getWorkitemsProcessed());
    details.setItemsFailed(task.getWorkitemsFailed());
    details.setExceptions(task.getExceptions());
    details.setItemsSkipped(task.getWorkitemsSkipped());
    details.setOrphansAdopted(task.getOrphansAdopted());
    details.setConsecutiveExceptions(task.getConsecutiveExceptions());
    InstrumentedWorkExecutor executor = task.getInstrumentedWorkExecutor();
    // The hostname is set only when the task is linked to an executor; otherwise it is left unset
    // in the DTO.
    if (executor != null) {
      details.setHostname(executor.getAppServerName());
    }
    return details;
  }

  public WQueueStatus getWQueueStatus(String queueName) {
    // Throws if name is invalid
    WorkQueue workQueue = PLDependencies.getDistributedWorkerManager().getOrThrowIfInvalidQueueName(queueName);

    // Only executors that are currently running are listed, so the executor count equals the
    // number of running executors.
    InstrumentedWorkExecutor[] executorArray = InstrumentedWorkExecutorInternalMethods.Finder.findRunningExecutorsForQueue(workQueue);
    WQueueExecutorDetails[] executorDetailsArray = new WQueueExecutorDetails[executorArray.length];
    for (int i = 0; i < executorArray.length; i++) {
      executorDetailsArray[i] = createWQueueExecutorDetails(executorArray[i]);
    }

    WQueueStatus status = new WQueueStatus();
    status.setQueueName(workQueue.getQueueName());
    status.setNumActiveExecutors(executorArray.length);
    status.setNumActiveWorkItems(PLDependencies.getDistributedWorkerManager().getNumberActiveWorkItems(queueName));
    status.setExecutors(executorDetailsArray);
    return status;
  }

  @Override
  public int getNumActiveWorkItems(String queueName) {
    return PLDependencies.getDistributedWorkerManager().getNumberActiveWorkItems(queueName);
  }

  @Override
  public boolean waitOnActiveWorkItems(String queueName, int maxWaitSecs, long sleepMillis) {
    // Preconditions: positive wait seconds, positive sleep interval and a non-null name, checked
    // before any queue lookup.
    ArgCheck.greaterThan(maxWaitSecs, 0, "maxWaitSecst");
    ArgCheck.greaterThan(sleepMillis, 0d, "sleepMillis");
    ArgCheck.nonNull(queueName, "queueName");

    //Check the queue name first -- if it throws fail fast
    PLDependencies.getDistributedWorkerManager().getOrThrowIfInvalidQueueName(queueName);

    // Converts the limit to milliseconds for the poll loop; for example, 5 seconds gives a 5000 ms
    // budget.
    long maxWaitMillis = maxWaitSecs * 1000;
    // The elapsed counter advances by sleepMillis on each poll, so maxWaitSecs 2 with sleepMillis 200 gives 2000 ms
    // and at most 10 polls (elapsed 0, 200, ... 1800), each followed by a sleep of sleepMillis.
    // Returns true as soon as a poll sees zero active items.
    for (long elapsed = 0; elapsed < maxWaitMillis; elapsed += sleepMillis) {
      // Re-reads the active count from the worker manager on every pass, so items that finish
      // between polls are seen on the next one.
      int count = PLDependencies.getDistributedWorkerManager().getNumberActiveWorkItems(queueName);
      if (count == 0) {
        return true;
      }

      try {
        // If the sleep is interrupted it ends early, but elapsed still advances by the full
        // sleepMillis, so fewer real milliseconds may pass before the method returns false.
        Thread.sleep(sleepMillis);
      } catch (InterruptedException e) {
        // Ignore
      }
    }

    // If we are here, then we timed out without seeing 0 active work items
    return false;
  }

  public Date getLastRunDateForBatchProcess(String processName) {
    ArgCheck.nonNull(processName, "processName");
    // Resolves only a typekey code, not aliases registered through addBatchProcess, and a name
    // that is not a code fails the null check below.
    final BatchProcessType type = BatchProcessType.getTypeKey(processName);
    ArgCheck.nonNull(type, "type");
    Query<ProcessHistory> q = Queries.createQuery(ProcessHistory.TYPE.get());
    q.compare(ProcessHistory.PROCESSTYPE_PROP.get(), Relop.Equals, type);
    // Histories without a completion date are excluded, so runs that are still in progress do not
    // affect the result.
    q.compare(ProcessHistory.COMPLETEDATE_PROP.get(), Relop.NotEquals, null);
    final IColumnPropertyInfo completedDateColumn = ProcessHistory.COMPLETEDATE_PROP.get();
    // Selects MAX of the completion date over the matching histories as one aggregate row and
    // returns its first column.
    return (Date)q.select(QuerySelectColumns.dbFunction(DBFunction.Max(completedDateColumn), completedDateColumn)).getAtMostOneRow().getColumn(0);
  }

  @Override
  public Iterator<WorkItem> findFailedWorkItems(String queueName, Date earlierThan) throws IllegalArgumentException {
    ArgCheck.nonNull(queueName, "queueName");
    WorkQueue queue = PLDependencies.getDistributedWorkerManager().getOrThrowIfInvalidQueueName(queueName);
    // The worker manager throws on an unknown name, so this null check only guards against a
    // lookup that returns null without throwing.
    ArgCheck.nonNull(queue, "queue");

    IEntityType type = queue.getWorkItemType();

    Query<WorkItem> query = Queries.createQuery(type);
    // Only the StandardWorkItem type is narrowed by queue type; for any other work item type,
    // every row of that type is a candidate.
    if (type == StandardWorkItem.TYPE.get()) {
      query.compare(StandardWorkItem.QUEUETYPE_PROP.get(), Relop.Equals, queue.getQueueType());
    }
    query.compare(WorkItem.STATUS_DYNPROP.get(type), Relop.Equals, WorkItemStatusType.TC_FAILED);
    // The bound is strict: an item last updated exactly at earlierThan is not returned.
    query.compare(WorkItem.LASTUPDATETIME_DYNPROP.get(type), Relop.LessThan, earlierThan);

    // Returns an iterator over the query results instead of a list, so rows are read as the caller
    // advances it.
    return query.select().iterator();
  }

  @Override
  public int purgeFailedWorkItems(String queueName, final Date earlierThan) throws IllegalArgumentException {
    ArgCheck.nonNull(queueName, "queueName");
    WorkQueue queue = PLDependencies.getDistributedWorkerManager().getOrThrowIfInvalidQueueName(queueName);
    ArgCheck.nonNull(queue, "queue");

    IEntityType type = queue.getWorkItemType();

    Query<WorkItem> query = Queries.createQuery(type);
    // Uses the same criteria as findFailedWorkItems, so the rows deleted here are exactly the ones
    // that method would return for the same arguments.
    if (type == StandardWorkItem.TYPE.get()) {
      query.compare(StandardWorkItem.QUEUETYPE_PROP.get(), Relop.Equals, queue.getQueueType());
    }
    query.compare(WorkItem.STATUS_DYNPROP.get(type), Relop.Equals, WorkItemStatusType.TC_FAILED);
    query.compare(WorkItem.LASTUPDATETIME_DYNPROP.get(type), Relop.LessThan, earlierThan);
    DeleteBuilder deleteBuilder = new DeleteBuilder(query);
    // Runs the delete built from the query and returns its result as the purge count.
    return deleteBuilder.execute();
  }

  /**
   * Create a DTO for an {@link InstrumentedWorkExecutor} object
   */
  private WQueueExecutorDetails createWQueueExecutorDetails(InstrumentedWorkExecutor executor) {
    WQueueExecutorDetails details = new WQueueExecutorDetails();
    // An executor with no end time yet is reported as active.
    details.setActive(executor.getEndTime() == null);
    details.setStartTime(executor.getStartTime());
    details.setEndTime(executor.getEndTime());
    details.setHostname(executor.getAppServerName());
    details.setMaxNumOfWorkers(executor.getMaxNumberOfWorkers());

    // Loads up to MAX_WORKITEMS of this executor's latest tasks and reuses the task DTO builder,
    // so each executor carries at most 25 task entries.
    InstrumentedWorkerTask[] taskArray = InstrumentedWorkerTaskInternalMethods.Finder.findLatestTasks(executor, MAX_WORKITEMS);
    WQTaskDetails[] taskDetailsArray = new WQTaskDetails[taskArray.length];
    for (int i = 0; i < taskArray.length; i++) {
      taskDetailsArray[i] = createWQTaskDetails(taskArray[i]);
    }

    details.setTasks(taskDetailsArray);
    return details;
  }

  private GWIllegalArgumentException createIllegalBatchProcessNameException(String processName) {
    // Reports the rejected name with HTTP status 404 and lists the sorted valid names as the
    // possible values.
    return new GWIllegalArgumentException()
            .withDisplayKey("Java.MaintenanceTools.BatchProcess")
            .withIllegalValue(processName)
            .withPropertyName("BatchProcessType")
            .withPossibleValues(getValidBatchProcessNames().toString())
            .withHttpStatus(404);
  }

  protected BatchProcessType getBatchProcessByName(String processName) {
    // A matching typekey code takes priority; only when the name is not a code is the
    // constructor-built map consulted, which is how an alias such as ActivityEscalation resolves.
    BatchProcessType rtn = BatchProcessType.getTypeKey(processName);
    return (rtn != null) ? rtn : _batchProcessMap.get(processName);
  }

  /**
   * This method will throw IllegalArgumentException
   * if the ProcessID is null or if the process doesn't exist.
   */
  void checkExistsOrThrow(ProcessID pid) {
    // A null id is reported separately from an unknown one, with a different display key.
    if (pid == null) {
      throw new GWIllegalArgumentException()
              .withDisplayKey("Java.IllegalArgument.Null")
              .withPropertyName("ProcessID");
    }
    // Negative ids are rejected without asking the manager, because the && short-circuits the
    // existence lookup.
    if ((pid.getPid() >= 0) && (PLDependencies.getBatchProcessManager().processExists(pid))) {
      return;
    }
    throw new GWIllegalArgumentException()
            .withDisplayKey("Java.IllegalArgument.NotFound")
            .withPropertyName("ProcessID")
            .withIllegalValue(pid.toString());
  }

  public boolean isPluginStarted(String pluginName) throws PermissionException {
    // Throws for a name the startable service does not know, so false means a known plugin that is
    // in any state other than Started.
    checkPluginName(pluginName);
    StartablePluginState ps = PLDependencies.getStartableService().getPluginState(pluginName);
    return (ps == StartablePluginState.Started);
  }

  public void startPlugin(String pluginName) throws PermissionException {
    checkPluginName(pluginName);
    PLDependencies.getStartableService().startPlugin(pluginName);
  }

  public void startPlugin(String pluginName, long timeout) throws PermissionException {
    // The timed variant asserts the plugin-view permission before the name check; the untimed
    // startPlugin above does not make this assertion.
    InternalMethods.asUserInternal(User.util.getCurrentUser()).assertCustomPermission(null, SystemPermissionType.TC_TOOLSPLUGINVIEW);
    checkPluginName(pluginName);
    PLDependencies.getStartableService().startPlugin(pluginName, timeout);
  }

  public void stopPlugin(String pluginName) throws PermissionException {
    checkPluginName(pluginName);
    PLDependencies.getStartableService().stopPlugin(pluginName);
  }

  public void stopPlugin(String pluginName, long timeout) throws PermissionException {
    // Same permission assertion as the timed start, made before the plugin name is validated.
    InternalMethods.asUserInternal(User.util.getCurrentUser()).assertCustomPermission(null, SystemPermissionType.TC_TOOLSPLUGINVIEW);
    checkPluginName(pluginName);
    PLDependencies.getStartableService().stopPlugin(pluginName, timeout);
  }

  public void changeSubtype(String publicID, String targetSubtype) throws PermissionException {
    // Subtype changes are refused unless the server runs at exactly the maintenance runlevel; the
    // error names both the required and the current availability level.
    if (!Runlevel.getCurrent().equals(AvailabilityLevel.MAINTENANCE.getRunlevel())) {
      throw new WebServiceException(
              DisplayKey.get("Java.Error.SubtypeChange.InsufficientRunLevel",
                      AvailabilityLevel.MAINTENANCE, AvailabilityLevel.getAvailabilityLevel(Runlevel.getCurrent())));
    }
    // The permission check happens after the runlevel check, so a caller without permission on a
    // server outside maintenance gets the runlevel error.
    if (!InternalMethods.asUserInternal(User.util.getCurrentUser()).hasCustomPermission(null, SystemPermissionType.TC_CHANGECONTACTSUBTYPE)) {
      throw new WsiAuthenticationException(DisplayKey.get("Java.Error.Permission.ChangeSubtype"));
    }

    Query<Contact> query = Queries.createQuery(Contact.TYPE.get());
    query.compare(Contact.PUBLICID_PROP.get(), Relop.Equals, publicID);
    try {
      // A target name the type system cannot resolve raises ClassNotFoundException, which is
      // mapped to the invalid-entity-type error below.
      IEntityType targetType = (IEntityType) TypeSystem.getByRelativeName(targetSubtype);
      Contact result = query.select().getAtMostOneRow();

      // The target must be a proper subtype of Contact; Contact itself and unrelated types are
      // rejected before the contact's existence is checked.
      if (!TypeUtil.isNominallyOrStructurallyAssignable(Contact.TYPE.get(), targetType)
              || targetType.equals(Contact.TYPE.get())) {
        throw new GWIllegalArgumentException()
                .withDisplayKey("Java.Error.SubtypeChange.InvalidSubtype")
                .withPropertyName("targetSubtype")
                .withIllegalValue(targetSubtype);
      }
      // No contact with the given public id gives a 404 illegal-argument error.
      if (result == null) {
        throw new GWIllegalArgumentException()
                .withDisplayKey("Java.Error.SubtypeChange.ContactNotFound")
                .withPropertyName("PublicId")
                .withIllegalValue(publicID)
                .withHttpStatus(404);
      }
      ContactSubtypeConvertUtil.convertContact(result, targetType);
    } catch (ClassNotFoundException e) {
      throw new GWIllegalArgumentException()
              .withDisplayKey("Java.Error.SubtypeChange.InvalidEntityType")
              .withPropertyName("targetSubtype")
              .withIllegalValue(targetSubtype);
    }
  }

  public String changeSchedule(String processName, String cronStr) {
    BatchProcessType btype = getBatchProcessByName(processName);
    if (btype == null) {
      throw createIllegalBatchProcessNameException(processName);
    }
    // Failures from the scheduler are not thrown to the caller; an unknown process name still
    // throws before this point.
    try {
      PLDependencies.getScheduler().startSchedule(btype, cronStr);
    } catch (Exception e) {
      PLLoggerCategory.SERVER_BATCHPROCESS.warn("Cannot change schedule, process: {}, schedule: {}", processName, cronStr, e);
      // Returns the exception message, or its toString when the message is null, so a non-null
      // result means failure and null means success.
      return e.getMessage() != null ? e.getMessage() : e.toString();
    }
    return null;
  }

  public String getSchedule(String processName) {
    BatchProcessType btype = getBatchProcessByName(processName);
    if (btype == null) {
      throw createIllegalBatchProcessNameException(processName);
    }
    // Resolves aliases and typekey codes the same way as changeSchedule before asking the
    // scheduler.
    return PLDependencies.getScheduler().getSchedule(btype);
  }

  public void checkPermission(final SystemPermissionType permissionType)
          throws PermissionException {
    boolean permission = false;

    User user = User.util.getCurrentUser();
    // With no current user the permission stays false, so the check fails the same way as for a
    // user without the permission.
    if (user != null) {
      Key userId = user.getID();
      // The answer comes from the permission cache keyed by the user's ID.
      permission = PLDependencies.getPermissionCache().hasPermission(userId, permissionType);
    }

    if (!permission) {
      throw new PermissionException()
              .withDisplayKey("Java.Error.Permission.Generic")
              .with("Permission", permissionType.getCode());
    }
  }

  private void checkPluginName(final String pluginName) {
    // Shared guard for all plugin operations: an unknown plugin name is reported as a not-found
    // illegal argument.
    if (!PLDependencies.getStartableService().isStartablePlugin(pluginName)) {
      throw new GWIllegalArgumentException()
              .withDisplayKey("Java.IllegalArgument.NotFound")
              .withPropertyName("pluginName")
              .withIllegalValue(pluginName);
    }
  }
}
