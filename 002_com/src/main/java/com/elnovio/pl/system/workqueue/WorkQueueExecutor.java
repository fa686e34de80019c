package com.elnovio.pl.system.workqueue;

import com.google.common.base.Stopwatch;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.AbstractService;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.workqueue.config.WorkQueueConfig;

import gw.pl.persistence.core.Bundle;
import entity.ProfilerConfig;
import entity.InstrumentedWorkExecutor;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;

/**
 * A WorkQueueExecutor is responsible for running a {@link com.elnovio.pl.system.workqueue.Worker} on a
 * ThreadPoolExecutor.
 */
public class WorkQueueExecutor extends AbstractService {

  protected final static Logger logger = PLLoggerCategory.WORK_QUEUE_EXECUTOR;
  protected final static Logger instrumentedLog = PLLoggerCategory.WORK_QUEUE_INSTRUMENTED;

  private final DistributedWorkerManager _manger;
  private final ThreadPoolExecutor _executorService;
  private final WorkQueue _workQueue;
  private final WorkQueueConfig _config;
  private final AtomicInteger _taskSeqNumber = new AtomicInteger(0);
  private final ProfilerConfig _profilerConfig;
  private volatile InstrumentedWorkExecutor _instrumentation;
  private final Set<Worker> _workers = Collections.synchronizedSet(new HashSet<Worker>());
  private final AtomicLong _workersCompleted = new AtomicLong(0);

  public WorkQueueExecutor(ThreadPoolExecutor executorService, WorkQueue workQueue, WorkQueueConfig config,
                           DistributedWorkerManager manager, ProfilerConfig profilerConfig) {
    // With AbortPolicy, execute() throws RejectedExecutionException when the pool is full, and
    // addWorker relies on that to take the worker back out of _workers. A policy that silently
    // drops the task would leave a worker counted forever, so the limit would stay reached and
    // stop would never complete.
    if (!ThreadPoolExecutor.AbortPolicy.class.isInstance(executorService.getRejectedExecutionHandler())) {
      throw new IllegalArgumentException("Thread pool must have a ThreadPoolExecutor.AbortPolicy set as a rejection policy");
    }

    _workQueue = workQueue;
    _config = config;
    _executorService = executorService;
    _manger = manager;
    _profilerConfig = profilerConfig;
    // The service starts inside the constructor, so isRunning() is true once construction returns
    // and the instrumentation row is already written.
    start();
  }

  @Override
  protected void doStart() {
    logger.debug("WQE " + _workQueue.getQueueName() + " start");
    registerStart();
    notifyStarted();
  }

  @Override
  protected void doStop() {
    // Takes a snapshot so each worker can be cancelled without holding the set's lock, because
    // cancel may call back into workerFinished.
    Worker[] currentWorkersArray = _workers.toArray(new Worker[0]);

    logger.info("WQE " + _workQueue.getQueueName() + " stop, "+ currentWorkersArray.length +" workers are active");
    registerStop();

    if(currentWorkersArray.length == 0) { // if there are no workers we have to explicitly call notifyStopped
      notifyStopped();
      logger.info("WQE " + _workQueue.getQueueName() + " stopped");

    } else { // if there are currently workers, it means they were dispatched. They have to notice that we are stopping
      // Each worker reaches workerFinished when it ends or when it is cancelled before running.
      // Whichever call empties the set while STOPPING calls notifyStopped.
      for(Worker worker : currentWorkersArray) {
        worker.cancel();
      }
    }
  }

  public boolean addWorker() {
    if(false == isRunning()) {
      return false;
    }else{
      int workersCount;
      Worker runnable;
      // The size check and the add share one lock, so concurrent callers cannot exceed
      // getInstances() workers.
      synchronized (_workers){
        workersCount=_workers.size();
        if (workersCount >= _config.getInstances()) {
          return false;
        }
        runnable = createWorker();
        _workers.add(runnable);
        _workers.notifyAll();
      }//synchronized

      // workerFinished with ran=false frees the slot without counting a completed run. If this was
      // the last worker, it also completes the stop.
      if(false == isRunning()) { // if this executor was stopped after this worker was added to the list, but before adding it to the pool
        workerFinished(runnable, false);
        return false;
      } else {
        try {
          logger.debug("WQE " + _workQueue.getQueueName() + " adding new worker to the pool, "+ workersCount +" workers are active");
          _executorService.execute(runnable);
          return true;
        }  catch (Throwable e) {
          if (e instanceof RejectedExecutionException) { // we should not log an error if thread pool rejected the worker. In case of a severe problem we still can catch error if it occurs in Worker.run()
            logger.debug("WQE " + _workQueue.getQueueName() + " thread pool rejected the worker, "+ workersCount +" workers are active");
          } else {
            logger.error("WQE " + _workQueue.getQueueName() + " error during initialization of Worker", e);
          }
          // Rolls back the slot so a later addWorker can reuse it and a stopping executor can
          // still reach notifyStopped.
          workerFinished(runnable, false);
          return false;
        }
      }
    }
  }

  protected DistributedWorkerController createController() {
    // Each controller gets the next sequence number, so the numbers are unique and increasing per
    // executor.
    return _manger.createWorkerController(_workQueue, _config, _instrumentation, _taskSeqNumber.getAndIncrement());
  }

  protected WorkQueueProfiler createProfiler(DistributedWorkerController controller) {
    return new WorkQueueProfiler(controller, _profilerConfig);
  }

  protected Worker createWorker() {
    return new Worker(this, false);
  }

  void workerFinished(Worker worker, boolean ran) {
    int workersCount;
    synchronized (_workers) {
      // Removal makes this idempotent. Both cancel() and the worker's own run() may report the
      // same worker, and only the first call has any effect.
      if (!_workers.remove(worker)) {
        return;
      }

      if (ran) {
        _workersCompleted.incrementAndGet();
      }

      workersCount = _workers.size();

      _workers.notifyAll();
    }
    logger.debug("WQE " + _workQueue.getQueueName() + " worker finished, "+ workersCount +" workers are active");
    // notifyStopped is called outside the lock, and only once the set is empty during STOPPING.
    if (workersCount == 0 && state() == State.STOPPING) {
      // we are the last worker working for this executor and we are shutting down. Notify executor that we are done
      notifyStopped();
      logger.info("WQE " + _workQueue.getQueueName() + " stopped");
    }
  }


  public WorkQueueConfig getConfig() {
    return _config;
  }

  public WorkQueue getWorkQueue() {
    return _workQueue;
  }

  /**
   * Wait until there is no worker running for this executor, or timeout expires.
   *
   * @param milis timeout in milliseconds
   *
   * @return true if there are no running workers, false otherwise (i.e. timeout expired)
   *
   * @throws InterruptedException
   */
  public boolean waitTillNoWorkersRunning(long milis) throws InterruptedException {
    Stopwatch stopwatch = new Stopwatch();
    stopwatch.start();

    synchronized(_workers) {
      while(_workers.size() != 0) {
        // The remaining time is recomputed after every wakeup, because wait returns early on any
        // notifyAll, including when a worker is added. The <= 0 check also prevents wait(0), which
        // would block with no timeout.
        long remaining = milis - stopwatch.elapsedMillis();

        if(remaining <= 0) {
          return false;
        }

        _workers.wait(remaining);
      }

      return true;
    }
  }

  /**
   * Wait until at least one worker ran for this executor, or timeout expires
   *
   * @param milis timeout in milliseconds
   * @return true - at least one worker ran, false - no workers ran for the duration of timeout specified in milis
   * @throws InterruptedException
   */
  public boolean waitTillAtLeastOneWorkerRan(long milis) throws InterruptedException {
    // The deadline is kept in nanoseconds. For example, 2000 ms becomes 2,000,000,000 ns. Any
    // remainder under 1 ms truncates to 0 and returns false rather than calling wait(0).
    long expiration = System.nanoTime() + milis * 1000000;
    synchronized(_workers) {
      while(_workersCompleted.get() == 0) {
        long remaining = (expiration - System.nanoTime()) / 1000000;

        if(remaining <= 0) {
          return false;
        }

        _workers.wait(remaining);
      }

      return true;
    }
  }

  /**
   * Get stack traces for active workers of this executor
   *
   * @return a list of stack traces for active workers in this executor.
   * A worker that has not started running yet yields an empty stack trace.
   */
  public List<StackTraceElement[]> getWorkersStackTraces() {
    // toArray on the synchronized set copies it under the set's lock, so the loop below does not
    // need to hold it.
    Worker[] currentWorkersArray = _workers.toArray(new Worker[0]);
    List<StackTraceElement[]> stacks = Lists.newArrayList();
    for(int i = 0; i < currentWorkersArray.length; i++) {
      stacks.add(currentWorkersArray[i].getStackTrace());
    }
    return stacks;
  }

  /**
   * Log stack traces for all Workers running in this executor
   * @param message log message that will be prepended before stack traces
   */
  public void logWorkersStackTraces(String message) {
    String newLine = String.format("%n");
    StringBuilder logMessage = new StringBuilder();
    int i = 0;
    for(StackTraceElement[] stacks : getWorkersStackTraces()) {
      logMessage.append("**** Start of the stack trace for worker " + i + ":" + newLine);
      for(StackTraceElement stackElement : stacks) {
        logMessage.append("\t" + stackElement + newLine);
      }
      logMessage.append("**** End of the stack trace for worker " + i + "." + newLine);
      i++;
    }
    logger.info("WQE " + _workQueue.getQueueName() + ", " + message + ", workers' stack traces:" + newLine + logMessage);
  }

  /**
   * @return number of workers that ran and completed for this executor
   */
  public long getNumberOfExecutedWorkers() {
    return _workersCompleted.get();
  }

  /**
   * @return number of currently active workers for this executor
   */
  public int getNumberOfCurrentWorkers() {
    return _workers.size();
  }

  public boolean isStopping() {
    return state() == State.STOPPING;
  }

  public boolean isStopped() {
    // Also true once the thread pool itself has terminated, whatever the service state is.
    return _executorService.isTerminated() || state() == State.TERMINATED || state() == State.FAILED;
  }  

  protected void registerStart() {
    try {
      Bundle bundle = new EntityBundleImpl();
      // The executor is recorded in its own bundle. Any failure here, or in registerStop, is only
      // logged so the start or stop proceeds.
      _instrumentation = InstrumentedWorkExecutor.TYPE.newInstance(bundle);
      _instrumentation.setAppServerName(PLDependencies.getEnvironment().getServerId());
      _instrumentation.setWorkQueueID(_workQueue.getQueueType());
      _instrumentation.setMaxNumberOfWorkers(_config.getInstances());
      Date dbNow = PLDependencies.getSystemClock().getDateTime();
      _instrumentation.setStartTime(dbNow);
      bundle.commit();
      if(instrumentedLog.isTraceEnabled()) {
        instrumentedLog.trace("WQE - start.  Committed.  Instrumented work executor=" + _instrumentation.getID());
      }
    } catch (Throwable e) {
      logger.error("WQE " + _workQueue.getQueueName() + " - error during updating instrumentation entities.", e);
    }
  }

  protected void registerStop() {
    try {
      Bundle bundle = new EntityBundleImpl();
      // The entity committed in registerStart is added to a fresh bundle, and the returned
      // instance is the one updated.
      _instrumentation = bundle.add(_instrumentation);
      _instrumentation.setEndTime(PLDependencies.getSystemClock().getDateTime());

      bundle.commit();
      if(instrumentedLog.isTraceEnabled()) {
        instrumentedLog.trace("WQE - shutdown.  Committed.  Instrumented work executor=" + _instrumentation.getID());
      }
    } catch (Throwable e) {
      logger.error("WQE " + _workQueue.getQueueName() + " - error during updating instrumentation entities.", e);
    }
  }
}
