/*
 * Runs batch processes on their own threads, keeps the live ones in an in-memory table, and
 * answers termination, status and scheduling requests for them. A start resolves the type, asks
 * the factory for a process, and then startThreadForProcess checks for conflicts and
 * preconditions, writes a process history row, and launches a thread that runs the process inside
 * the profiler wrapper. When that thread ends, processCompleted records the outcome on a
 * background executor and removes the table entry. Status calls merge the stored history status
 * with the live process counters, and schedule calls go to the Quartz scheduler. When the
 * component starts, history rows left without a completion date are marked failed; when it stops,
 * all processes are asked to terminate and their threads are joined for at most five minutes in
 * total.
 */
package com.elnovio.pl.system.batchprocessing;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.profiler.ProfilerBackground;
import com.elnovio.commons.util.Timer;
import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.AlreadyRunningException;
import com.elnovio.pl.system.exception.ServerNotInMaintenanceModeException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.AbstractSingletonComponent;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;
import com.elnovio.pl.system.typelist.tl.BatchProcessTypeUsage;
import com.elnovio.util.ArgCheck;
import com.elnovio.util.ExceptionUtil;
import com.elnovio.util.GWRunnable;

import gw.api.system.server.Runlevel;
import gw.api.tools.ProcessID;
import gw.api.util.WrapperException;
import gw.api.webservice.maintenanceTools.ProcessStatus;
import gw.lang.debugger.StandardDebugManager;
import gw.lang.reflect.TypeSystem;
import gw.processes.BatchProcess;
import gw.processes.TerminatedException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.apache.log4j.MDC;

/**
 * Shared state is _processTable, which every start, status, termination and completion path reads
 * or changes; the table locks itself, and starts also lock this manager.
 */
public class BatchProcessManagerImpl extends AbstractSingletonComponent implements BatchProcessManager {

    private static final LoggerCategory g_log = PLLoggerCategory.SERVER_BATCHPROCESS;

    /**
     * Writes process history rows at start and completion, and reads stored status by type or pid.
     */
    private ProcessHistoryTableManager _processTableManager;
    /**
     * Holds one entry per launched process: the process, its pid and its thread;
     * startThreadForProcess adds entries, and processCompleted or reapThreads removes them.
     */
    private ProcessTable _processTable;

    public BatchProcessManagerImpl() {
        this(new StandardProcessHistoryTableManager());
    }

    /**
     * Lets a different history manager be supplied in place of the standard one used by the public
     * constructor.
     */
    BatchProcessManagerImpl(ProcessHistoryTableManager processTableManager) {
        _processTableManager = processTableManager;
        _processTable = new ProcessTable();
    }

    @Override
    public ProcessID startBatchProcess(String type, Object[] args) throws AlreadyRunningException {
        // Resolves the code to a typelist key and passes it through ArgCheck.nonNull before
        // delegating; every String overload below follows the same pattern.
        BatchProcessType processType = BatchProcessType.getTypeKey(type);
        ArgCheck.nonNull(processType, "type");
        return startBatchProcess(processType, args);
    }

    @Override
    public ProcessID startBatchProcess(BatchProcessType type, Object[] args) throws AlreadyRunningException {
        // The factory builds the process from the type and arguments; all conflict checks and
        // thread setup happen in startThreadForProcess.
        BatchProcess batchProcess = PLDependencies.getBatchProcessFactory().createBatchProcess(type, args);
        return startThreadForProcess(type, batchProcess);
    }

    /**
      * This method will start a thread that wraps the supplied BatchProcess.
      */
    @Override
    public ProcessID startBatchProcess(final BatchProcess batchProcess) throws AlreadyRunningException {
        return startThreadForProcess(batchProcess.getType(), batchProcess);
    }

    /**
     * Returns the pid of the new history row: either a thread is started, or the row is completed
     * at once when there is no work. It throws AlreadyRunningException,
     * ServerNotInMaintenanceModeException or a RuntimeException when the run can't start.
     */
    protected ProcessID startThreadForProcess(final BatchProcessType type, final BatchProcess batchProcess) throws AlreadyRunningException {
        final Thread thread;
        final ProcessID processId;

        //if there's a non-exclusive mode, we might start with this
        //in addition to the currently-running
        synchronized (this)
        {
            // This lookup and addBatchProcess at the end both run under the lock on this manager,
            // so two concurrent starts can't both find no running process and both launch.
            BatchProcess process = _processTable.getProcessByType( type );
            // A start is refused only if the running process or the new one is exclusive, so two
            // non-exclusive processes of the same type may run together; the check looks only at
            // the first entry of that type.
            if ( process != null && (process.isExclusive() || batchProcess.isExclusive()) ) {
                g_log.warn("Batch process " + type + " is already running.  Ignoring request to start it again.");
                throw new AlreadyRunningException(type);
            }
            
            try {
                // Maintenance-only types are refused while any cluster node is at a runlevel later
                // than NODAEMONS.
                if ( batchProcess.getType().hasCategory( BatchProcessTypeUsage.TC_MAINTENANCEONLY.get() ) ) {
                    Runlevel runlevel = ServerDependencies.getClusteredInitTabComponent().getClusterRunlevels().getHighestRunlevel();
                    if ( runlevel.isLater(Runlevel.NODAEMONS) ) {
                        throw new ServerNotInMaintenanceModeException( PLDisplayKeys.Java_BatchProcess_ServerNotInMaintenance.localize( batchProcess.getType().getDisplayName()));
                    }
                }
                
                // With no work, a history row is written and completed as a success with 0
                // operations, and its pid is returned without any thread being started.
                if ( !batchProcess.checkInitialConditions() ) {
                    ProcessHistory processHistory = _processTableManager.createNewProcessRow(batchProcess);
                    
                    g_log.debug("Batch process "  + type + " no work." );
                    _processTableManager.recordProcessCompletion(processHistory, true, 0, 0, "No work.");
                    return processHistory.getProcessID();
                }
            } catch ( Throwable t ) {
                // A failure in either check still leaves a history row, completed as failed with
                // the exception message. The maintenance exception is rethrown unchanged; any
                // other exception is wrapped in a RuntimeException whose message includes the pid.
                ProcessHistory processHistory = _processTableManager.createNewProcessRow(batchProcess);
                _processTableManager.recordProcessCompletion(processHistory, false, 0, 0, t.getMessage());
                
                if (t instanceof ServerNotInMaintenanceModeException) {
                    ServerNotInMaintenanceModeException snime = (ServerNotInMaintenanceModeException)t;
                    g_log.error( snime.getLocalizedMessage(), t );
                    throw snime;
                }

                String msg = PLDisplayKeys.Java_BatchProcess_CheckInitConditions.localize( processHistory.getProcessID(), batchProcess.getType(), t.getLocalizedMessage() );
                g_log.error( msg, t );
                throw new RuntimeException( msg );
            }
            // The row that tracks the actual run is created only after the checks pass, and it is
            // attached to the process so the process can reach it.
            ProcessHistory processHistory = _processTableManager.createNewProcessRow(batchProcess);
            
            batchProcess.setProcessHistory(processHistory);
                
            //use type and process id as the thread name. if we don't have
            //a locale-specific description, use the type's code.
            String processDescription = type.getName();
            // A null or empty name falls back to the type's code.
            if (null == processDescription || 0 >= processDescription.length()) {
                processDescription = type.getCode();
            }
            processId = processHistory.getProcessID();
            // get the current serviceToken and store it to pass it to the newly spawned thread
            final ServiceToken token = PLDependencies.getCommonDependencies().getServiceToken();
            // For pid 42 this gives "42 [type] description"; the thread group takes that text with
            // a "Group: " prefix, while the thread itself is named code-42.
            processDescription = processId+" ["+type+"] "+processDescription;
            // run the process thread in its own ThreadGroup
            ThreadGroup threadGroup = new ThreadGroup("Group: "+processDescription);
            thread = new Thread(threadGroup, type.getCode()+"-"+processId ) {
                @Override
                public void run() {
                    boolean finishedCleanly = false;
                    String msg = null;
                    
                    try {
                        // Inject profiler around the nested runnable, if enabled.
                        BatchProcessProfiler.INSTANCE.maybeProfileBlock( processId, type, new GWRunnable(){
                            @Override
                            public void run() throws Exception {
                                // New threads have no MDC set. So, we need to set it at the beginning of each thread.
                                final String serverId = InitTab.getInstance().getEnvironment().getServerId();
                                //noinspection unchecked
                                MDC.put( "server", serverId );

                                // associate the service token with this thread 
                                PLDependencies.getCommonDependencies().setServiceToken( token );
                                try
                                {
                                    // Run the batch process with a StandardDebugManager pushed as the outer debug manager.
                                    TypeSystem.pushOuterDebugManager( StandardDebugManager.instance() );
                                    batchProcess.run();
                                }
                                finally
                                {
                                    TypeSystem.popOuterDebugManager();
                                }
                            }
                        });
                        // Reached only if the process returned normally; any throwable leaves
                        // finishedCleanly false.
                        finishedCleanly = true;
                    } catch ( Throwable t ) {
                        Throwable cause = ExceptionUtil.unwrapException(t);
                        // Interruption or termination, even when wrapped, counts as a run that did
                        // not finish cleanly, but it is not logged as an error; its message
                        // becomes the failure reason.
                        if ( cause instanceof InterruptedException || cause instanceof TerminatedException ) {
                            //process is being terminated by way of an exception
                            msg = cause.getMessage();
                        } else {
                            // For a WrapperException, the direct inner exception is logged so its
                            // stack trace shows the real failure.
                            if ( t instanceof WrapperException ) { cause = t.getCause(); } // use the inner exception's stack trace
                            g_log.error( "Exception thrown by batchprocess: "+batchProcess.getType(), cause );
                            msg = "Exception thrown by batch process: "+ExceptionUtil.findExceptionCause(cause).getMessage();
                        }
                    } finally {
                        // Runs on every exit path, so the history row is completed and the table
                        // entry removed even after a failure, using whatever counters the process
                        // reached.
                        processCompleted(batchProcess, processHistory, finishedCleanly, batchProcess.getOperationsCompleted(), batchProcess.getOperationsFailed(), msg);
                    }
                }
            };

            // The entry is added before the thread starts, so processCompleted's removal always
            // finds it; removing an entry that is missing would throw IllegalStateException.
            _processTable.addBatchProcess(batchProcess, processId, thread);
        }

        if ( g_log.isTraceEnabled() ) {
            g_log.trace("Starting up batch process " + type + " with process id: " + processId);
        }
        // The thread is started after the lock is released, so a long-running start doesn't hold
        // up other starts.
        thread.start();
        return processId;
    }

    @Override
    public boolean requestTermination(String type) {
        BatchProcessType processType = BatchProcessType.getTypeKey(type);
        ArgCheck.nonNull(processType, "type");
        return requestTermination(processType);
    }

    @Override
    public boolean requestTermination(BatchProcessType type) {
        // When several processes of the type are running, only the first one in the table is asked
        // to stop; if none is found, the result is false.
        return requestTermination(_processTable.getProcessByType(type));
    }

    @Override
    public boolean requestTermination(ProcessID pid) {
        return requestTermination(_processTable.getProcessByPID( pid ));
    }

    /**
     * Returns true only when a process exists and accepts the request; a null process or a refusal
     * gives false.
     */
    private boolean requestTermination(BatchProcess process) {
        if (process != null) {
            if ( process.requestTermination() ) {
                if ( g_log.isTraceEnabled() ) {
                    g_log.trace("Termination request successful for batch process " + process.getType());
                }
                return true;
            }
            if ( g_log.isTraceEnabled() ) {
                g_log.trace("Batch process " + process.getType() + " could not be terminated");
            }
        }
        return false;
    }

    @Override
    public ProcessStatus batchProcessStatus(String type) {
        BatchProcessType processType = BatchProcessType.getTypeKey(type);
        ArgCheck.nonNull(processType, "type");
        return batchProcessStatus(processType);
    }

    @Override
    public ProcessStatus batchProcessStatus(BatchProcessType type) {
        // Stored history supplies the base status; the live process, if any, supplies current
        // progress.
        ProcessStatus status = _processTableManager.getProcessStatus(type);
        BatchProcess process = _processTable.getProcessByType(type);

        return getLatestProcessStatus(status, process, type);
    }

    /**
     * With no live process and no stored status, a "Never started" status is built only when a
     * type is known, so the pid overload returns null. With a live process, its counters, detailed
     * status and progress overwrite the stored values.
     */
    private ProcessStatus getLatestProcessStatus(ProcessStatus status, BatchProcess process, BatchProcessType type) {
        if (process == null) {
            if (status == null && type != null) {
                status = new ProcessStatus(type.getCode(), null, null, Boolean.FALSE, Integer.valueOf(0), Integer.valueOf(0), "Never started");
            }
        } else {
            status.setOpsCompleted(process.getOperationsCompleted());
            status.setOpsExpected(process.getOperationsExpected());
            status.setFailedOps(process.getOperationsFailed());
            status.setDetailedStatus(process.getDetailedStatus());
            status.setProgress(process.getProgress());
        }

        return status;
    }

    @Override
    public Date batchProcessStarted(String type) {
        BatchProcessType processType = BatchProcessType.getTypeKey(type);
        ArgCheck.nonNull(processType, "type");
        return batchProcessStarted(processType);
    }

    @Override
    public Date batchProcessStarted(BatchProcessType type) {
        // Asks for at most one latest run; with no history at all, the result is null.
        ProcessHistory[] processHistory = ProcessHistory.Finder.findLatestRuns(type, 1);
        if (processHistory.length == 1) {
            return processHistory[0].getStartDate();
        } else {
            return null;
        }
    }

    @Override
    public String startSchedule(String type, String schedule) {
        BatchProcessType processType = BatchProcessType.getTypeKey(type);
        ArgCheck.nonNull(processType, "type");
        return startSchedule(processType, schedule);
    }

    @Override
    public String startSchedule(BatchProcessType type, String schedule) {
        // Scheduling is handled entirely by the Quartz scheduler, and its result string is
        // returned unchanged.
        return PLDependencies.getQuartzScheduler().startSchedule(type, schedule);
    }

    @Override
    public String startSchedule(String type) {
        BatchProcessType processType = BatchProcessType.getTypeKey(type);
        ArgCheck.nonNull(processType, "type");
        return startSchedule(processType);
    }

    @Override
    public String startSchedule(BatchProcessType type) {
        return PLDependencies.getQuartzScheduler().startSchedule(type);
    }

    @Override
    public String stopSchedule(String type) {
        BatchProcessType processType = BatchProcessType.getTypeKey(type);
        ArgCheck.nonNull(processType, "type");
        return stopSchedule(processType);
    }

    @Override
    public String stopSchedule(BatchProcessType type) {
        return PLDependencies.getQuartzScheduler().stopSchedule(type);
    }

    @Override
    public String batchProcessSchedule(String type) {
        BatchProcessType processType = BatchProcessType.getTypeKey(type);
        ArgCheck.nonNull(processType, "type");
        return batchProcessSchedule(processType);
    }

    @Override
    public String batchProcessSchedule(BatchProcessType type) {
        return PLDependencies.getQuartzScheduler().getSchedule(type);
    }

    @Override
    public ProcessStatus batchProcessStatus(ProcessID pid) {
        ProcessStatus status = _processTableManager.getProcessStatus(pid);
        BatchProcess process = _processTable.getProcessByPID( pid);

        // Passing a null type means an unknown pid gets null rather than a "Never started"
        // placeholder.
        return getLatestProcessStatus(status, process, null);
    }

    @Override
    public Date getNextRun(String type) {
        BatchProcessType processType = BatchProcessType.getTypeKey(type);
        ArgCheck.nonNull(processType, "type");
        return getNextRun(processType);
    }

    @Override
    public Date getNextRun(BatchProcessType type) {
        return PLDependencies.getQuartzScheduler().getEarliestNextExecution(type);
    }

    @Override
    public void terminateAllProcesses() {
        // A timeout of 0 means each thread is joined without a time limit.
        terminateAllProcesses(0L);
    }

    @Override
    public void terminateAllProcesses(long millis) {
        // First every live process is asked to terminate, working from a snapshot of the table;
        // then its threads are waited on.
        Iterator it = _processTable.getProcessIterator();

        while (it.hasNext() ) {
            BatchProcess bp = (BatchProcess) it.next();
            requestTermination(bp);
        }

        it = _processTable.getThreadIterator();
        Timer timer;
        if (millis == 0L) {
            timer = null;
        } else {
            // A single timer covers all threads, so millis is the total budget, not a per-thread
            // budget: with 300000, a first thread that takes 200000 ms leaves 100000 ms for the
            // rest.
            timer = new Timer(millis);
            timer.start();
        }
        while (it.hasNext() ) {
            final Thread t = (Thread) it.next();
            while (t.isAlive() ) {
                final long joinTimeout;
                if (timer != null) {
                    long timeRemaining = timer.timeRemaining();
                    // Once the budget is spent, later threads are checked only once and then
                    // warned about.
                    if (timeRemaining == 0L) break; //give up waiting
                    joinTimeout = timeRemaining;
                    g_log.info("Waiting at most " + timeRemaining +"ms for batch process thread " + t + " to terminate." );
                } else {
                    joinTimeout = 0L;
                    g_log.info("Waiting for batch process thread " + t + " to terminate." );
                }
                try {
                    // A join timeout of 0 waits with no time limit; an interrupt is swallowed and
                    // the loop waits again while the thread is alive.
                    t.join(joinTimeout);
                } catch (InterruptedException e) {
                }
            }
            if (t.isAlive()) {
                g_log.warn("Timeout expired while waiting for batch process thread " + t + " to terminate." );
            }
        }
        // Drops entries whose threads have died; entries for threads that are still running after
        // the timeout stay in the table.
        _processTable.reapThreads();
    }

    /**
     * @param pid The pid to check.
     *
     * @return true if the pid belongs to a running process or is known to the process history table.
     */
    @Override
    public boolean processExists(ProcessID pid) {
        // A pid in the live table counts as existing; otherwise the stored status decides.
        boolean retVal = true;

        BatchProcess process = _processTable.getProcessByPID( pid);
        if (process == null) {
            //Try the table manager.
            retVal = _processTableManager.getProcessStatus(pid) != null;
        }
        return retVal;
    }

    /**
     * Records the outcome and then always removes the process from the table, even if recording
     * throws; the work is done on the ProfilerBackground executor, and the calling thread waits
     * for it.
     */
    private void processCompleted( final BatchProcess process, final ProcessHistory processHistory, final boolean success, final int numOps, final int failedOps, final String failureReason ) {
        if (success) {
            if ( g_log.isTraceEnabled() ) g_log.trace("Batch process "+process.getType()+" ran to completion, completing "+numOps+" operation" + ( ( numOps == 1 ) ? "" : "s"));
        } else {
            if ( g_log.isTraceEnabled() ) g_log.trace("Batch process "+process.getType()+" failed to complete: "+failureReason);
        }
        // Submit the recordProcessCompletion work to the background executor.
        final Future<?> recordProcessCompletionTask = ProfilerBackground.getExecutor().submit( new Runnable(){
            @Override
            public void run() {
                try
                {
                    _processTableManager.recordProcessCompletion( processHistory, success, numOps, failedOps , failureReason  );
                }
                finally
                {
                    // Remove the batch process from the table
                    _processTable.removeBatchProcess( process );
                }
            }
        } );

        // Wait for the background task to complete.
        try
        {
            // Ignore any return value
            recordProcessCompletionTask.get();
        }
        catch ( InterruptedException e )
        {
            // Interruption is ignored.
        }
        catch ( ExecutionException e )
        {
            g_log.error( "Exception occurred recording process completion of batch process " + process.getType(), e.getCause() );
        }
    }

    @Override
    protected void doStart() throws Exception {
        g_log.info(PLDisplayKeys.Java_BatchProcessManager_Starting.localize() );

        // Rows left open by an earlier run of the server are closed as failed before any new
        // process can start.
        failProcessesThatDidntComplete();

        g_log.info(PLDisplayKeys.Java_BatchProcessManager_Started.localize() );
    }


    @Override
    protected void doStop() throws Exception {
        g_log.info(PLDisplayKeys.Java_BatchProcessManager_Stopping.localize() );
        // 300000 ms is five minutes, shared across all the batch threads.
        terminateAllProcesses(300000L); //wait up to 5 minutes for all the threads to finish
        g_log.info(PLDisplayKeys.Java_BatchProcessManager_Stopped.localize() );
    }

    /**
     * Any process history item that wasn't marked completed should most likely
     * not have been left running.
     */
    static void failProcessesThatDidntComplete() {
        // Selects every history row whose completion date is null. Each row is loaded into one new
        // bundle, marked as not run to completion with a fixed reason and the current system time,
        // and all rows are committed together.
        Query q = new QueryImpl(ProcessHistory.TYPE.get());
        q.getPrimaryTableObject().getRestriction()
                        .compareEquals(ProcessHistory.COMPLETEDATE_PROP.get(), null, true);

        EntityBundle bundle = new EntityBundleImpl();
        for ( Object o : q.getProcessor() ) {
            ProcessHistory processHistory = (ProcessHistory) o;
            //load it into the bundle so it can be committed
            processHistory = (ProcessHistory) bundle.loadBean(processHistory.getId());

            processHistory.setRanToCompletion(false);
            processHistory.setFailureReason("Process did not complete");
            processHistory.setCompleteDate(PLDependencies.getSystemClock().getDateTime());
        }

        bundle.commit();
    }

    /**
     * Every method locks the table itself, and the iterators return unmodifiable snapshot copies,
     * so callers can iterate without holding the lock while entries come and go.
     */
    private static class ProcessTable {
        LinkedList<ProcessTableEntry> _entryList;

        public ProcessTable() {
            _entryList = new LinkedList<ProcessTableEntry>();
        }
        
        public synchronized BatchProcess getProcessByType(BatchProcessType type) {
            for (ProcessTableEntry entry : _entryList) {
                // Returns the first entry of the type in insertion order, or null when none is
                // running.
                if (entry.process.getType().equals(type)) return entry.process;
            }
            return null;            
        }

        public synchronized BatchProcess getProcessByPID( ProcessID pid ) {
            for (ProcessTableEntry entry : _entryList) {
                if (entry.pid.equals(pid)) return entry.process;
            }
            return null;
        }

        public synchronized ProcessID getPIDForProcess( BatchProcess process ) {
            for (ProcessTableEntry entry : _entryList) {
                // Matches by identity, not equals, as removeBatchProcess does.
                if (entry.process == process) return entry.pid;
            }
            return null;
        }

        /**
         * Returning right after the removal keeps the for-each from advancing past a change to the
         * list, which would throw ConcurrentModificationException. A process that is not in the
         * table throws IllegalStateException.
         */
        public synchronized void removeBatchProcess(BatchProcess process) {
            for (ProcessTableEntry entry : _entryList) {
                if (entry.process == process) {
                    _entryList.remove(entry);
                    return;
                }
            }
            //should never happen
            throw new IllegalStateException("No process to remove");
        }
        
        /**
         * All three values must be non-null; a duplicate process is not rejected and simply adds a
         * second entry.
         */
        public synchronized void addBatchProcess(BatchProcess process, ProcessID pid, Thread thread) {
            ArgCheck.nonNull(process, "process");
            ArgCheck.nonNull(pid, "pid");
            ArgCheck.nonNull(thread, "thread");

            ProcessTableEntry entry = new ProcessTableEntry(process, pid, thread);
            _entryList.add(entry);
        }

        public synchronized Iterator<BatchProcess> getProcessIterator() {
            ArrayList<BatchProcess> list = new ArrayList<BatchProcess>(_entryList.size());
            for (ProcessTableEntry entry : _entryList) {
                list.add(entry.process);
            }
            return Collections.unmodifiableList(list).iterator();
        }
        
        public synchronized Iterator<Thread> getThreadIterator() {
            ArrayList<Thread> list = new ArrayList<Thread>(_entryList.size());
            for (ProcessTableEntry entry : _entryList) {
                list.add(entry.thread);
            }
            return Collections.unmodifiableList(list).iterator();
        }

        /**
         * Uses the iterator's own remove so that dead entries can be dropped while iterating.
         */
        public synchronized void reapThreads() {
            Iterator<ProcessTableEntry> itr = _entryList.iterator();
            while (itr.hasNext() ) {
                ProcessTableEntry entry = itr.next();
                if (!entry.thread.isAlive()) {
                    itr.remove();
                }
            }
        }

        /**
         * An entry never changes after it is created; replacing a process means removing the entry
         * and adding a new one.
         */
        private static class ProcessTableEntry {
            final BatchProcess process;
            final ProcessID pid;
            final Thread thread;

            public ProcessTableEntry(BatchProcess process, ProcessID pid, Thread thread) {
                this.process = process;
                this.pid = pid;
                this.thread = thread;
            }
        }
    }

}
