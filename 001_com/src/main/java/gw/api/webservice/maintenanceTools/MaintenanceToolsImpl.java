package gw.api.webservice.maintenanceTools;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.system.database.MaxSQLFunction;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.domain.workqueue.InstrumentedWorker;
import com.elnovio.pl.domain.workqueue.InstrumentedWorkerTask;
import com.elnovio.pl.domain.workqueue.StandardWorkItem;
import com.elnovio.pl.domain.workqueue.WorkItem;
import com.elnovio.pl.system.batchprocessing.ProcessHistory;
import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.AlreadyRunningException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;
import com.elnovio.pl.system.typelist.tl.BatchProcessTypeUsage;
import com.elnovio.pl.system.webservices.XMLBadIdentifierException;
import com.elnovio.pl.system.workqueue.WorkQueue;
import com.elnovio.pl.system.workqueue.tl.WorkItemStatusType;
import com.elnovio.util.ArgCheck;
import com.elnovio.util.GWRunnable;

import gw.api.database.DBDateRange;
import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;
import gw.api.tools.ProcessID;
import gw.api.util.DateUtil;
import gw.api.webservice.exception.PermissionException;
import gw.api.webservice.exception.SOAPServerException;
import gw.entity.IEntityType;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.util.CaseInsensitiveHashMap;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Default MaintenanceTools implementation
 *
 */
@PublishInGosu
public abstract class MaintenanceToolsImpl implements MaintenanceToolsBase
{
  public final static String API_NAME = "maintenance";
  
  /**
   * Final lookup of process name to type. Keys are case-insensitive, so "DBStatistics" and
   * "dbstatistics" find the same entry.
   */
  private Map<String, BatchProcessType> _batchProcessMap = null;
  /**
   * Non-null only while the constructor runs. addBatchProcess writes here and ignores calls once
   * this is null.
   */
  private Map<String, BatchProcessType> _initBatchProcessMap = null;
  
  /**
   * Cap on how many worker entries getWorkQueueStatus reports in its details array.
   */
  private static final int MAX_WORKITEMS = 25;
  private static final int SLEEP_MILLIS = 200;

  /**
   * Subclass entries go in first and base entries second. A base name that repeats a subclass name
   * replaces the subclass type, because put overwrites. initializeBatchProcessMap runs from this
   * constructor, before any subclass field initializers, so an override must not rely on subclass
   * fields.
   */
  public MaintenanceToolsImpl()
  {
    _initBatchProcessMap = new CaseInsensitiveHashMap();
    
    // First delegate to subclasses for their batch processes
    initializeBatchProcessMap();
    
    // Now add the processes we know we need
    initializeBaseBatchProcessMap();
    
    // Now assign all the maps that we have created
    _batchProcessMap = new CaseInsensitiveHashMap(_initBatchProcessMap);
    
    // From here on addBatchProcess is a no-op.
    _initBatchProcessMap = null; // no longer needed
  }

  /**
   * The subclass should use this method to add the names and BatchProcessType instances that they
   * want in addition to the base ones.
   */
  protected abstract void initializeBatchProcessMap();
  
  /**
   * Initialize the map that holds the known process types by name.
   * This code is done in a distinct method so that subclasses don't need to call the
   * super method to satisfy the assignments in their overriding method.
   */
  protected void initializeBaseBatchProcessMap()
  {
    addBatchProcess("dbstatistics", BatchProcessType.TC_DBSTATS.get());
    addBatchProcess("incrementaldbstatistics", BatchProcessType.TC_INCREMENTALDBSTATS.get());
    addBatchProcess("activityescalation", BatchProcessType.TC_ACTIVITYESC.get());
  }
  
  /**
   * Add a process to the map.  This only has an effect while the map is being initialized;
   * calls at any other time are ignored.
   * @param name Name of the process
   * @param type Type of the process
   */
  protected void addBatchProcess(String name, BatchProcessType type) {
    if (_initBatchProcessMap != null) {
      // Later puts with the same name in any letter case replace earlier ones.
      _initBatchProcessMap.put(name, type);  // let the map handle the case sensitivity of the String
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public Set<String> getValidBatchProcessNames() {
    // TreeSet keeps the result sorted and free of duplicates. Lowercasing collapses names that
    // differ only in case.
    Set<String> validNames = new TreeSet<String>();
    
    // Get the static names
    for (String key : _batchProcessMap.keySet()) {
      validNames.add(key.toLowerCase());
    }
    // Get the "dynamic" names from the typelist
    for (BatchProcessType type : BatchProcessType.TYPE.get().getTypeKeys(false)) {
      // Only typelist codes in the UI-runnable or API-runnable category are listed.
      // getBatchProcessByName still resolves any code the typelist knows.
      if (type.hasCategory(BatchProcessTypeUsage.TC_UIRUNNABLE.get()) ||
          type.hasCategory(BatchProcessTypeUsage.TC_APIRUNNABLE.get())) {
        validNames.add(type.getCode().toLowerCase());
      }
    }
    
    return validNames;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public ProcessID startBatchProcess(String processName) throws SOAPServerException, PermissionException {
    // No arguments are passed to the process.
    return startBatchProcess(processName, null);
  }
  
  /**
   * Starts the named batch process with optional parameters, and
   * returns a value so that the caller can check on the status
   * immediately.
   *
   * @param processName
   *          a String naming the process to be run. The names of processes that
   *          may be run is available via {@link #getValidBatchProcessNames()}.
   * @param args
   *          an array of objects to be passed as arguments to the process.
   * @return ProcessID
   *          the ID of the started process run
   * @throws SOAPServerException
   *          server-side errors
   * @throws PermissionException
   *          when the caller has insufficient privileges
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public ProcessID startBatchProcess(String processName, Object[] args)
      throws SOAPServerException, PermissionException {
    BatchProcessType type = getBatchProcessByName(processName);
    if (type == null) {
      throw createIllegalBatchProcessNameException(processName);      
    }
    try {
      return PLDependencies.getBatchProcessManager().startBatchProcess(type, args);
    }
    catch (AlreadyRunningException e) {
      // A process that is already running surfaces as an unchecked RuntimeException wrapping
      // AlreadyRunningException, not as one of the declared exceptions.
      throw new RuntimeException(e);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean requestTerminationOfBatchProcess(String processName) throws SOAPServerException, PermissionException {
    BatchProcessType type = getBatchProcessByName(processName);
    
    if (type == null) {
      throw createIllegalBatchProcessNameException(processName);      
    }
    return PLDependencies.getBatchProcessManager().requestTermination(type);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean requestTerminationOfBatchProcess(ProcessID pid) throws SOAPServerException, PermissionException {
    // Rejects a null or unknown pid before the manager is asked. Null gives
    // IllegalArgumentException; a negative or unknown ID gives XMLBadIdentifierException.
    checkExistsOrThrow(pid);
    return PLDependencies.getBatchProcessManager().requestTermination(pid);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public ProcessStatus batchProcessStatusByName(String processName) throws SOAPServerException, PermissionException {
    BatchProcessType type = getBatchProcessByName(processName);
    
    if (type == null) {
      throw createIllegalBatchProcessNameException(processName);      
    }
    return PLDependencies.getBatchProcessManager().batchProcessStatus(type);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public ProcessStatus batchProcessStatusByID(ProcessID pid) throws SOAPServerException, PermissionException {
    checkExistsOrThrow(pid);
    return PLDependencies.getBatchProcessManager().batchProcessStatus(pid);
  }
 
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
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public UpdateTableStatisticsData[] getUpdateTableStatisticsData()
          throws SOAPServerException, PermissionException {
    UpdateTableStatisticsData[] retVal = DatabaseDependencies.getDatabase().getDBStatisticsSupport().getUpdateDatabaseStatisticsStatements();
    return retVal;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public UpdateTableStatisticsData[] getIncrementalUpdateTableStatisticsData() throws SOAPServerException, PermissionException {
    UpdateTableStatisticsData[] retVal = DatabaseDependencies.getDatabase().getDBStatisticsSupport().getIncrementalUpdateDatabaseStatisticsStatements();
    return retVal;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public WorkQueueConfig getWorkQueueConfig(String queueName) throws SOAPServerException, PermissionException {
    return PLDependencies.getDistributedWorkerManager().getCurrentConfig(queueName);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public void setWorkQueueConfig(String queueName, WorkQueueConfig config) throws SOAPServerException, PermissionException, IllegalArgumentException {
    // Checked here so that the manager is never given a null config. Validation of the queue name
    // is left to the manager.
    if (config == null) {
      throw new IllegalArgumentException("Parameter 'config' cannot be null");
    }
    PLDependencies.getDistributedWorkerManager().setAndStartCurrentConfig(queueName, config);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public String[] getWorkQueueNames() throws SOAPServerException, PermissionException {
    Set<String> queueNames = PLDependencies.getDistributedWorkerManager().getQueueNames();
    // Array order follows the iteration order of the returned set.
    return queueNames.toArray(new String[queueNames.size()]);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public void notifyQueueWorkers(String queueName) throws SOAPServerException, PermissionException {
    PLDependencies.getDistributedWorkerManager().notifyWorkersUntrusted(queueName);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public QueueWorkerStatus getQueueWorkerStatus(String queueName) throws SOAPServerException, PermissionException {
    int count = PLDependencies.getDistributedWorkerManager().getActiveRunnersCount(queueName);
    return new QueueWorkerStatus(queueName, count);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public WorkQueueStatus getWorkQueueStatus(String queueName) throws SOAPServerException, PermissionException {
    WorkQueue workQueueInfo = PLDependencies.getDistributedWorkerManager().getOrThrowIfInvalidQueueName(queueName);
    // At most MAX_WORKITEMS (25) workers are described, however many the queue has had.
    InstrumentedWorker[] workers = InstrumentedWorker.Finder.findLastestWorkersForQueue(workQueueInfo, MAX_WORKITEMS);
    WorkerDetails[] detailsArray = new WorkerDetails[workers.length];
    for (int i=0; i<workers.length; ++i) {
      detailsArray[i] = createWorkerDetails(workers[i]);
    }
    WorkQueueStatus status = new WorkQueueStatus();
    status.setQueueName(workQueueInfo.getQueueName());
    // Counted from the running workers separately, so this number is not limited by the 25-entry
    // cap on detailsArray.
    status.setNumActiveWorkers(InstrumentedWorker.Finder.findRunningWorkersForQueue(workQueueInfo).length);
    status.setDetailsArray(detailsArray);
    
    Map<WorkItemStatusType, Integer> counts = PLDependencies.getDistributedWorkerManager().getWorkItemStatusCounts(queueName);
    // Active means available plus checked out. For example, 3 available and 2 checked out give 5.
    // Failed items are never counted as active.
    status.setNumActiveWorkItems(counts.get(WorkItemStatusType.TC_AVAILABLE.get()) + counts.get(WorkItemStatusType.TC_CHECKEDOUT.get()));
    status.setNumAvailableWorkItems(counts.get(WorkItemStatusType.TC_AVAILABLE.get()));
    status.setNumCheckedoutWorkItems(counts.get(WorkItemStatusType.TC_CHECKEDOUT.get()));
    status.setNumFailedWorkItems(counts.get(WorkItemStatusType.TC_FAILED.get()));
    
    return status;
  }
  
  /** 
   * {@inheritDoc}
   */
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public int getNumActiveWorkItems(String queueName) throws SOAPServerException, PermissionException {
    return PLDependencies.getDistributedWorkerManager().getNumberActiveWorkItems(queueName);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean waitOnActiveWorItems(String queueName, int maxWaitSecs, long sleepMillis) throws SOAPServerException, PermissionException {
    // Sanity checks
    ArgCheck.greaterThan(maxWaitSecs, 0, "maxWaitSecst");
    // Both limits must be positive, and the queue name non-null and valid, before any polling
    // starts.
    ArgCheck.greaterThan(sleepMillis, 0.0, "sleepMillis");
    ArgCheck.nonNull(queueName, "queueName");
    PLDependencies.getDistributedWorkerManager().getOrThrowIfInvalidQueueName(queueName);
    
    // Elapsed time counts only the sleeps, not the time spent querying. For example, maxWaitSecs 2
    // and sleepMillis 500 allow checks at 0, 500, 1000 and 1500 ms, so at most 4 checks.
    long maxWaitMillis = maxWaitSecs * 1000;
    for (long elapsed = 0; elapsed < maxWaitMillis; elapsed += sleepMillis) {
      int count = PLDependencies.getDistributedWorkerManager().getNumberActiveWorkItems(queueName);
      if (count == 0) {
        return true;
      }
      else {
        try {
          Thread.sleep(sleepMillis);
        } catch (InterruptedException ignore) {
          
        }
      }
    }
    return false;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public Date getLastRunDateForBatchProcess(String processName) {
    // Resolved only through the typelist. Names known only from addBatchProcess are not found here
    // and fail the check below.
    final BatchProcessType type = BatchProcessType.getTypeKey(processName);
    ArgCheck.nonNull(type, "processName");
    
    QueryImpl<ProcessHistory> q = new QueryImpl<ProcessHistory>(ProcessHistory.TYPE.get());
    TableObject table = q.getPrimaryTableObject();
    table.getRestriction().compareEquals(ProcessHistory.PROCESSTYPE_PROP.get(), type, true);
    // Runs without a completion date are excluded. With no completed run, MAX over zero rows is
    // SQL NULL, so null is returned.
    table.getRestriction().compare(ProcessHistory.COMPLETEDATE_PROP.get(), Relop.NE_RELOP, null, false);  // only the non-null values
    
    QueryColumnBeanPath max = new QueryColumnBeanPath(
        new MaxSQLFunction(ProcessHistory.COMPLETEDATE_PROP.get()), 
        ProcessHistory.COMPLETEDATE_PROP.get());
    IQueryResult<? extends Bean, QueryRow> maxProcessor = q.select(max);
    
    // An aggregate select without grouping yields exactly one row, so getOnlyResult has a row to
    // return.
    return (Date) maxProcessor.getOnlyResult().getColumn(0);
  }
  
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public Iterator<WorkItem> findFailedWorkItems(String queueName, final Date earlierThan) throws IllegalArgumentException {
    ArgCheck.nonNull(queueName, "queueName");
    WorkQueue queue = PLDependencies.getDistributedWorkerManager().getOrThrowIfInvalidQueueName(queueName);
    final IEntityType type = queue.getWorkItemType();
    QueryImpl<WorkItem> q = new QueryImpl<WorkItem>(type);
    // Only StandardWorkItem rows are further narrowed by this queue's queue type. Other work item
    // types are selected by entity type alone.
    if (type == StandardWorkItem.TYPE.get()) {
      q.getPrimaryTableObject().getRestriction().compareEquals(StandardWorkItem.QUEUETYPE_PROP.get(), queue.getQueueType(), true);
    }
    Restriction restr = q.getPrimaryTableObject().getRestriction();
    restr.compareEquals(WorkItem.STATUS_DYNPROP.get(type), WorkItemStatusType.TC_FAILED.get(), false);
    // No lower bound, so failed items of any age up to earlierThan match.
    restr.compareRange(WorkItem.LASTUPDATETIME_DYNPROP.get(type), new DBDateRange(null, earlierThan, false), true);
    return q.getProcessor().iterator();
  }
  
  /**
   * Purge failed work items for a certain queue and before a certain date.
   * 
   * @param queueName the name of the queue
   * @param earlierThan the date before which the items were last updated
   * @return the number of items purged
   * 
   * @throws IllegalArgumentException if the queue name does not exist
   */
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public int purgeFailedWorkItems(String queueName, final Date earlierThan) throws IllegalArgumentException {
    
    // The purge compares whole days rather than timestamps. For example, an earlierThan 10 days
    // back gives daysOld 10, and rows whose age in days exceeds 10 are deleted. It can therefore
    // select a different set than findFailedWorkItems does for the same date.
    final int daysOld = DateUtil.daysSince(earlierThan);
    // One-element array so that the anonymous runnable can hand the deleted-row count back.
    // Captured locals must be effectively final.
    final int[] rtn = new int[1];
    
    ArgCheck.nonNull(queueName, "queueName");
    final WorkQueue queue = PLDependencies.getDistributedWorkerManager().getOrThrowIfInvalidQueueName(queueName);
    final IEntityType type = queue.getWorkItemType();
    
    ArgCheck.nonNull(type, "type");
    try {
      // The delete runs inside a system service transaction. A TransactionException is rethrown
      // below as IllegalArgumentException.
      ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(new GWRunnable() {
        @Override
        public void run() throws Exception {
          StringBuilder sb = new StringBuilder();
          Database db = DatabaseDependencies.getDatabase();
          final DBSupport dbSupport = db.getDBSupport();
          sb.append("FROM ");
          // Rows are deleted from the table of the work item's root type.
          sb.append(TableMetadata.getTableName(type.getRootType()));
          sb.append(" WHERE ");
          sb.append(TableMetadata.getColumnName(WorkItem.STATUS_DYNPROP.get(type)));
          // The status column holds the typekey ID, so the failed status is resolved to its ID
          // when the statement is built.
          sb.append("=").append(DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID(WorkItemStatusType.TC_FAILED.get()));
          sb.append(" AND ");
          String ageInDaysSQLStr =
              dbSupport.getDiffInDaysSQL(
                  TableMetadata.getColumnName(WorkItem.LASTUPDATETIME_DYNPROP.get(type)),
                  dbSupport.getTimestampExpressionSQL(DateUtil.currentDate()));
          sb.append(ageInDaysSQLStr);
          sb.append(">");
          sb.append(daysOld);
          if (type == StandardWorkItem.TYPE.get()) {
            sb.append(" AND ");
            sb.append(TableMetadata.getColumnName(StandardWorkItem.QUEUETYPE_PROP.get()));
            sb.append("=").append(DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID(queue.getQueueType()));
          }
          // The update count of the DELETE is the value returned to the caller.
          rtn[0] = db.update("DELETE " + sb.toString());
        }
      }));
      return rtn[0];
    } catch (TransactionException e) {
      throw new IllegalArgumentException("Could not purge work items for " + queueName, e);
    }
  }
  
  private WorkerDetails createWorkerDetails(InstrumentedWorker worker) {
    WorkerDetails details = new WorkerDetails();
    // A worker without an end time is reported as active.
    details.setActive(worker.getEndTime() == null);
    details.setHostname(worker.getAppServerName());
    details.setInstanceId(worker.getInstanceNumber());
    details.setProcessedItems(InstrumentedWorkerTask.Finder.loadWorkerRunSummary(worker));
    details.setStartTime(worker.getStartTime());
    details.setLastAwakeTime(worker.getLastNotificationTime());
    details.setEndTime(worker.getEndTime());
    return details;
  }
  
  /**
   * The message lists every valid name, so the caller sees the alternatives.
   */
  private IllegalArgumentException createIllegalBatchProcessNameException(String processName) {
    return new IllegalArgumentException("No batch process exists with name " + 
                                        processName + ".  The valid batch process names are " + 
                                        getValidBatchProcessNames());
  }
  
  protected BatchProcessType getBatchProcessByName(String processName) {
    BatchProcessType rtn = BatchProcessType.getTypeKey(processName);
    // The typelist wins. The map is consulted only when the typelist has no matching code.
    return (rtn != null) ? rtn : _batchProcessMap.get(processName);
  }

  void checkExistsOrThrow(ProcessID pid) {
    // We want to give a different exception when the ID is merely not found
    
    if (pid == null) {
      throw new IllegalArgumentException("Cannot pass in null for process id argument");
    }
    else if (pid.getPid() < 0 || !PLDependencies.getBatchProcessManager().processExists(pid)) {
      throw new XMLBadIdentifierException("No batch process with id " + pid.getPid() + " exists.");
    }
  }
}
