package gw.api.tools;

import com.elnovio.commons.util.Timer;
import com.elnovio.pl.system.batchprocessing.BatchProcessManager;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.AlreadyRunningException;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;
import com.elnovio.pl.system.workqueue.WorkerRunner;
import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.api.webservice.maintenanceTools.ProcessStatus;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Provides access to a batch process.
 * <p/>
 * The type of the process to interact with is set in the constructor of this class and cannot
 * be changed.  If it was necessary to interact with a different process, then another
 * BatchProcess instance would have to be created.
 */
public class BatchProcess
{
  /**
   * The type of the batch process handled by an instance of BatchProcess
   */
  private final BatchProcessType _batchProcessType;

  /**
   * The id of the process run started by this instance, so that later calls interact
   * only with that run.  Null if this instance has not started a run.
   */
  private ProcessID _processID;

  //
  // constants
  //

  // Default timeout in milliseconds used when waiting for the process or its workers.
  private final static int MAX_WAIT = 5000;

  /**
   * Initializes a new instance of BatchProcess with the  specified batch process type.
   *
   * @param batchProcessType The batch process type to associate with this instance of BatchProcess. This value may not be null.
   */
  public BatchProcess(BatchProcessType batchProcessType)
  {
    // Rejected here so that every later call can use the type without a null check.
    if (batchProcessType == null)
    {
      throw new UserDisplayableException("Requires batch process type.");
    }

    _batchProcessType = batchProcessType;
  }

  /**
   * Returns the running flag from the status of this type of process.
   * </p>
   * NOTE: active/inactive and running are two different concepts.  The BatchProcess must be
   * active in order to run.
   *
   * @return the running flag of the process status
   */
  public Boolean getActiveStatus()
  {
    var processStatus = batchProcessManager().batchProcessStatus(_batchProcessType);
    return processStatus.getRunning();
  }

  /**
   * Returns the detailed status of the batch process.
   * <p/>
   * If there is no status, an empty string is returned.
   */
  public String getStatus()
  {
    var status = batchProcessManager().batchProcessStatus(_batchProcessType).getDetailedStatus();
    return status == null ? "" : status;
  }

  /**
   * Returns the type of this batch process. This value follows the <code>BatchProcessType</code> Typelist.
   *
   * @return the type of this batch process
   */
  public BatchProcessType getType()
  {
    return _batchProcessType;
  }

  /**
   * Returns the next date/time when the process is scheduled to start running in the future
   * based on the schedule associated with the batch process.
   */
  public Date getNextRun()
  {
    return getNextRun(_batchProcessType);
  }

  public static Date getNextRun(BatchProcessType type)
  {
    return batchProcessManager().getNextRun(type);
  }

  public static Date getLastRun(BatchProcessType type)
  {
    return batchProcessManager().batchProcessStarted(type);
  }

  /**
   * Returns a string representation of the schedule associated this batch process
   *
   * @param type A batch process type for which its schedule is returned
   * @return A string representation of the batch process's schedule.
   */
  public static String getSchedule(BatchProcessType type)
  {
    return batchProcessManager().batchProcessSchedule(type);
  }

  /**
   * Runs the batch process to completion using the default timeout.
   * <p/>
   * If a timeout occurs while waiting for the result of the batch process to be determined,
   * BatchProcessRunResult.TIMEOUT will be returned.  It is possible for a batch process to
   * be still running even though it has timed out.
   */
  public BatchProcessRunResult runToCompletion()
  {
    return runToCompletion(MAX_WAIT);
  }

  /**
   * Runs the batch process to completion for up to the the specified timeout, measured in milliseconds.
   * <p/>
   * If a timeout occurs while waiting for the result of the batch process to be determined,
   * BatchProcessRunResult.TIMEOUT will be returned.  It is possible for a batch process to
   * be still running even though it has timed out.
   *
   * @param timeout a time in millis max wait interval.
   */
  public BatchProcessRunResult runToCompletion(long timeout)
  {
    return runToCompletion(timeout, null);
  }

  /**
   * Runs the batch process to completion for up to the specified timeout, measured in milliseconds.
   * <p/>
   * If a timeout occurs while waiting for the result of the batch process to be determined,
   * BatchProcessRunResult.TIMEOUT will be returned.  It is possible for a batch process to
   * be still running even though it has timed out.
   *
   * @param timeout a time in millis max wait interval.
   * @param args    the arguments that you would like to pass into the processes to alter its behaviour.
   *                (the values in these arguments depend on the given BatchProcessType)
   */
  public BatchProcessRunResult runToCompletion(long timeout, Object[] args)
  {
    boolean finished = true;
    // Runners are fetched and reset before the start. That way a finish seen later belongs to this
    // run, not an earlier one.
    var workerRunners = getWorkerRunners();
    resetRunners(workerRunners);
    // Throws UserDisplayableException if the type is already running, so no waiting happens.
    start(args);

    // One timer covers both the status poll and the worker waits, so they share the timeout. For
    // example, 5000 ms with 3000 spent polling leaves about 2000 for workers.
    var timer = new Timer(timeout);
    timer.start();
    waitForCompletion(timer.timeRemaining());
    finished = isFinished();

    // Failed operations are counted here, before the worker wait. Any nonzero count gives FAILURE
    // if everything finishes.
    var hasFailures = getProcessStatus().getFailedOps() != 0;

    // Workers are still notified when the process itself is unfinished, and any unfinished worker
    // forces TIMEOUT.
    finished &= notifyWorkersAndWait(workerRunners, timer);

    BatchProcessRunResult result;
    // TIMEOUT wins over failures: an unfinished run with failed operations still reports TIMEOUT.
    if (finished)
    {
      if (hasFailures)
      {
        result = BatchProcessRunResult.FAILURE;
      }
      else
      {
        result = BatchProcessRunResult.SUCCESS;
      }
    }
    else
    {
      result = BatchProcessRunResult.TIMEOUT;
    }
    return result;
  }


  /**
   * Runners are waited on one after another with the shared timer, so later runners get only the
   * time earlier ones left. An empty list returns true.
   */
  private boolean notifyWorkersAndWait(List<WorkerRunner> workerRunners, Timer timer) {
    var finished = true;
    // Wake up any worker runners, so that they can pick up new work
    for (var runner : workerRunners)
    {
      runner.notifyWorker();
      runner.waitUntilWorkFinished(timer.timeRemaining());
      if (!runner.isWorkFinished())
      {
        finished = false;
      }
    }
    return finished;
  }

  private void resetRunners(List<WorkerRunner> workerRunners) {
    // Reset any worker runners to indicate that we haven't seen the runner finish work since we called this method
    for (var runner : workerRunners)
    {
      runner.resetWorkFinished();
    }
  }

  /**
   * Empty when the type has no work queue. The queue name looked up is the type code.
   */
  private List<WorkerRunner> getWorkerRunners() {
    List<WorkerRunner> workers = Collections.emptyList();
    var queueName = getWorkQueueName();
    if (null != queueName)
    {
      var dwm = PLDependencies.getDistributedWorkerManager();
      workers = dwm.getWorkers(queueName);
    }
    return workers;
  }

  /**
   * Starts this batch process.
   * <p/>
   * This method throws a UserDisplayableException if an instance of the actual
   * batch process is already running.
   *
   * @throws UserDisplayableException
   */
  public void start()
  {
    start(null);
  }


  /**
   * Requests that the batch process be terminated.
   * <p/>
   * If this instance started a run, that run is targeted; otherwise the request is made
   * for the batch process type.
   */
  public void requestTermination()
  {
    if (null != _processID)
    {
      batchProcessManager().requestTermination(_processID);
    }
    else
    {
      batchProcessManager().requestTermination(_batchProcessType);
    }
  }

  /**
   * Wake up any worker runners associated with this batch process, so that they can pick up any new work items,
   * and wait up to the default timeout for them to finish.
   */
  public void notifyWorkers()
  {
    var timer = new Timer(MAX_WAIT);
    timer.start();
    notifyWorkersAndWait(getWorkerRunners(), timer);
  }

  /**
   * Returns false if the batch process is not running or it has been stopped.
   * <p/>
   * Note that active is not the same as running, so that even if the batch processes
   * is set to active the process might not be running at this time.
   */
  public boolean isProcessRunning()
  {
    var processStatus = batchProcessManager().batchProcessStatus(_batchProcessType);
    // Needs a start date as well as a running flag of TRUE. A null flag counts as not running.
    return processStatus.getStartDate() != null && Boolean.TRUE.equals(processStatus.getRunning());
  }

  /**
   * Starts this batch process with the specific/required runtime parameters.
   * <p/>
   * This method throws a UserDisplayableException if an instance of the actual
   * batch process is already running.
   *
   * @param args the parameter objects typically required for a configurable batch process to run.
   * @throws UserDisplayableException if the same batch process is already running
   */
  public void start(Object args[])
  {
    try
    {
      // Keeping the id pins later status and termination calls to this run rather than to the
      // type.
      _processID = batchProcessManager().startBatchProcess(_batchProcessType, args);
    }
    catch (AlreadyRunningException e)
    {
      // Cleared so that status and termination fall back to the type instead of an earlier run
      // started by this instance.
      _processID = null;
      throw new UserDisplayableException("Attempting to start already " +
          "running writer process for " + _batchProcessType);
    }
  }

  //
  // helper methods
  //
  private static BatchProcessManager batchProcessManager()
  {
    return PLDependencies.getBatchProcessManager();
  }

  private void waitForCompletion(long timeout)
  {
    var elapsedTime = 0L;
    // Elapsed time counts only the sleep intervals, not the time spent querying status, so the
    // real wait can exceed the timeout. With 5000 ms and 200 ms steps, there are at most 25
    // sleeps. A timeout of zero or less skips waiting.
    while (!isFinished() && elapsedTime < timeout)
    {
      // wait milliseconds
      final var interval = 200L;
      try
      {
        Thread.sleep(interval);
      }
      catch (InterruptedException e)
      {
      }
      elapsedTime += interval;
    }
  }

  /**
   * A BatchProcess is considered to be completed if it was started but it is no longer
   * running and the date the process completed is set.
   */
  private boolean isFinished()
  {
    var processStatus = getProcessStatus();

    var running = processStatus.getRunning();
    var startDate = processStatus.getStartDate();
    var dateCompleted = processStatus.getDateCompleted();
    // All three must hold: a start date, a completion date, and running false.
    return startDate != null && dateCompleted != null && !running;
  }

  /**
   * Returns the current status of this batch process.
   */
  public ProcessStatus getProcessStatus()
  {
    ProcessStatus batchProcessStatus;
    // Uses the status of the run this instance started when there is one, otherwise the status for
    // the type.
    if (null != _processID)
    {
      batchProcessStatus = batchProcessManager().batchProcessStatus(_processID);
    }
    else
    {
      batchProcessStatus = batchProcessManager().batchProcessStatus(_batchProcessType);
    }
    return batchProcessStatus;
  }

  /**
   * Returns true if this batch process has a work queue
   */
  public boolean hasWorkQueue()
  {
    return isBatchProcessWorkQueue(_batchProcessType);
  }

  /**
   * Returns the name of the work queue associated with this batch process, or null if there is none.
   */
  private String getWorkQueueName()
  {
    String queueName = null;
    if (_batchProcessType != null && isBatchProcessWorkQueue(_batchProcessType))
    {
      queueName = _batchProcessType.getCode();
    }
    return queueName;
  }

  /**
   * Returns whether the specified type is a work queue or not.
   *
   * @param batchProcessType an instance of BatchProcessType
   * @return true if this batch process has a work queue
   */
  private boolean isBatchProcessWorkQueue(BatchProcessType batchProcessType)
  {
    final var mgr = PLDependencies.getDistributedWorkerManager();
    final Set<String> queueNames = mgr.getQueueNames();
    final var type = batchProcessType.getCode();
    // The type code doubles as the work queue name. A type counts as a queue only if the
    // distributed worker manager lists that exact code.
    return queueNames.contains(type);
  }
}
