package com.elnovio.pl.system.workqueue;

import com.google.common.base.Stopwatch;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.AbstractService;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.Service;
import com.google.common.util.concurrent.SettableFuture;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.workqueue.config.WorkQueueConfig;

import entity.InstrumentedWorkExecutor;
import entity.ProfilerConfig;

import gw.pl.persistence.core.Bundle;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;

/**
 * The WorkQueueExecutor class is responsible for the creation and execution of all workers on the server
 * for one particular queue.
 * <p>
 * The WorkQueueExecutor is constructed with a thread pool which must use an abort rejection policy.
 * The total number of workers across executors is limited by a counter that is passed in
 * when each WorkQueueExecutor is created.
 */
public class WorkQueueExecutor extends AbstractService {

  protected final static Logger logger = PLLoggerCategory.WORK_QUEUE_EXECUTOR;
  protected final static Logger instrumentedLog = PLLoggerCategory.WORK_QUEUE_INSTRUMENTED;

  private final DistributedWorkerManager _manger;
  private final ThreadPoolExecutor _executorService;
  private final WorkQueue _workQueue;
  private final WorkQueueConfig _config;
  /**
   * Yields 0, 1, 2 and so on, one value per controller created by this executor.
   */
  private final AtomicInteger _taskSeqNumber = new AtomicInteger(0);
  private final ProfilerConfig _profilerConfig;
  private volatile InstrumentedWorkExecutor _instrumentation;
  /**
   * This set is also the monitor for the compound checks and for wait/notify in this class.
   */
  private final Set<Worker> _workers = Collections.synchronizedSet(new HashSet<Worker>());
  private final AtomicLong _workersCompleted = new AtomicLong(0);


  /**
   * A timestamp that denotes the *minimum* time at which a request to stop this executor will be accepted.
   */
  private final long _minAcceptedStopRequestTime;

  /**
   * The counter for current number of workers thread over all queues.
   */
  private final AtomicInteger _totalWorkerCounter;

  /**
   * Read and written only while holding the _workers lock.
   */
  private boolean _stopping = false;

  private final SettableFuture<State> _stopFuture = SettableFuture.create();

  /**
   * Constructs and starts a new executor.
   *
   * @param executorService    The pool of shared threads on the box used for running the workers.
   * @param workQueue          The queue for which this Executor is running.
   * @param config             The configuration that applies to workQueue.
   * @param totalWorkerCounter Counter for total number of worker threads.
   * @param manager            The manager to notify when this executor stops. {@code null} allowed.
   * @param profilerConfig     The configuration for how to profile
   */
  public WorkQueueExecutor(ThreadPoolExecutor executorService,
                           WorkQueue workQueue,
                           WorkQueueConfig config,
                           AtomicInteger totalWorkerCounter,
                           DistributedWorkerManager manager,
                           ProfilerConfig profilerConfig,
                           long minAcceptedStopRequestTime) {
    // Rejection must throw. addWorker relies on the RejectedExecutionException to undo the counter
    // increment. A discarding policy would leave the worker registered and counted, and
    // caller-runs would block the caller.
    if (!ThreadPoolExecutor.AbortPolicy.class.isInstance(executorService.getRejectedExecutionHandler())) {
      throw new IllegalArgumentException("Thread pool must have a ThreadPoolExecutor.AbortPolicy set as a rejection policy");
    }
    _workQueue = workQueue;
    _config = config;
    _executorService = executorService;

    _totalWorkerCounter = totalWorkerCounter;
    _manger = manager;
    _profilerConfig = profilerConfig;
    _minAcceptedStopRequestTime = minAcceptedStopRequestTime;

    // Registered before startAsync with a direct executor, so _stopFuture completes on the
    // terminating transition itself.
    addListener(new Listener() {
      @Override
      public void terminated(State from) {
        _stopFuture.set(State.TERMINATED);
      }

      @Override
      public void failed(State from, Throwable failure) {
        _stopFuture.setException(failure);
      }
    }, MoreExecutors.directExecutor());

    // Blocks until doStart has run. Instrumentation errors in doStart are only logged, so the
    // executor still starts.
    startAsync().awaitRunning();
  }

  public ListenableFuture<State> stopAsyncAndReturnFuture() {
    stopAsync();
    return _stopFuture;
  }

  @Override
  protected void doStart() {
    logger.debug("WQE " + _workQueue.getQueueName() + " start");

    registerStart();

    notifyStarted();
  }


  @Override
  protected void doStop() {
    Worker[] runningWorkers;
    // Setting _stopping under the same lock that addWorker checks guarantees no worker is added
    // after this snapshot.
    synchronized (_workers) {
      _stopping = true;
      runningWorkers = _workers.toArray(new Worker[0]);
    }
    logger.info("WQE " + _workQueue.getQueueName() + " stop, " + runningWorkers.length + " workers are active in this executor");
    registerStopInitiated();
    // With no workers, stopping finishes here. Otherwise the last worker's workerFinished call
    // finishes it.
    if (runningWorkers.length == 0) {
      readyToStop();
    } else {
      for (Worker worker : runningWorkers) {
        worker.cancel();
      }
    }
  }

  /**
   * Adds a new worker to the thread pool if the worker limit allows it.
   *
   * @return True if a new worker is created. False if a new worker cannot be created.
   */
  public boolean addWorker() {
    int workersCount;
    Worker runnable;
    synchronized (_workers) {
      if (_stopping) {
        return false;
      }
      workersCount = _totalWorkerCounter.get();
      // This queue's instance limit is compared against the counter shared by every executor given
      // the same counter.
      if (workersCount >= _config.getInstances()) {
        return false;
      }
      _totalWorkerCounter.incrementAndGet();
      runnable = createWorker();
      _workers.add(runnable);
      // Wakes threads blocked in the waitTill methods.
      _workers.notifyAll();
    }
    if (!isRunning()) {
      // The worker was counted and registered above, so it must be undone here. Passing false
      // keeps it out of the completed count.
      workerFinished(runnable, false);
      return false;
    }
    try {
      logger.debug("WQE " + _workQueue.getQueueName() + " adding new worker to the pool, " + workersCount + " workers are active");
      _executorService.execute(runnable);
      return true;
    } catch (Throwable e) {
      if (e instanceof RejectedExecutionException) {
        logger.debug("WQE " + _workQueue.getQueueName() + " thread pool rejected the worker, " + workersCount + " workers are active");
      } else {
        logger.error("WQE " + _workQueue.getQueueName() + " error during initialization of Worker", e);
      }
      // Any failure to submit undoes the registration, so the shared counter returns to its prior
      // value.
      workerFinished(runnable, false);
      return false;
    }
  }

  protected DistributedWorkerController createController() {
    return _manger.createWorkerController(_workQueue, _config, _instrumentation, _taskSeqNumber.getAndIncrement());
  }

  protected WorkQueueProfiler createProfiler(DistributedWorkerController controller) {
    return new WorkQueueProfiler(controller, _profilerConfig);
  }

  protected Worker createWorker() {
    return new Worker(WorkQueueExecutor.this, false);
  }

  void workerFinished(Worker worker, boolean ran) {
    int totalWorkersCount;
    boolean stopped = false;
    synchronized (_workers) {
      // The removal acts as a guard: the counter is decremented at most once per worker even if
      // this is called twice.
      if (!_workers.remove(worker)) {
        // We have already removed this worker
        return;
      }
      if (ran) {
        // For reporting purpose only
        _workersCompleted.incrementAndGet();
      }
      // decrement worker counter
      totalWorkersCount = _totalWorkerCounter.decrementAndGet();

      // if the number of current workers becomes 0 and we are stopping we are done
      if (_workers.size() == 0 && _stopping) {
        stopped = true;
      }
      _workers.notifyAll();
    }
    logger.debug("WQE " + _workQueue.getQueueName() + " worker finished, " + totalWorkersCount + " workers are active");
    if (stopped) {
      // readyToStop is called outside the lock, once, by whichever call removes the last worker
      // while stopping.
      readyToStop();
    }
  }

  /**
   * Call when the executor is about to stop.
   */
  protected void readyToStop() {
    // Order: record the end time, then notifyStopped completes _stopFuture, then the manager is
    // told.
    registerStopped();
    notifyStopped();
    if (_manger != null) {
      _manger.executorStopped(this);
    }
    logger.info("WQE " + _workQueue.getQueueName() + " stopped");
  }

  /**
   * @return The configuration for this executor.
   */
  public WorkQueueConfig getConfig() {
    return _config;
  }

  public WorkQueue getWorkQueue() {
    return _workQueue;
  }

  /**
   * Waits until no workers of this executor are running.
   *
   * @param milis Time in miliseconds
   * @return {@code True} if succeeded. {@code False} if timeout.
   */
  public boolean waitTillNoWorkersRunning(long milis) throws InterruptedException {
    Stopwatch stopwatch = Stopwatch.createStarted();
    synchronized (_workers) {
      while (true) {
        if (_workers.size() == 0) {
          return true;
        }
        // The remaining time is recomputed after every wake-up, so spurious or early notifications
        // only cause another check. A zero or negative limit returns false at once if workers
        // exist.
        long remaining = milis - stopwatch.elapsed(TimeUnit.MILLISECONDS);
        if (remaining <= 0) {
          return false;
        }
        _workers.wait(remaining);
      }
    }
  }

  public boolean waitTillAtLeastOneWorkerRan(long milis) throws InterruptedException {
    // Milliseconds are converted to nanoseconds; for example, 250 ms becomes 250,000,000 ns.
    long expiration = System.nanoTime() + milis * 1000000;
    synchronized (_workers) {
      while (true) {
        if (_workersCompleted.get() != 0) {
          return true;
        }
        // Division truncates toward zero, so under 1 ms left gives 0 and returns false before
        // wait(0) could block indefinitely.
        long remaining = (expiration - System.nanoTime()) / 1000000;
        if (remaining <= 0) {
          return false;
        }
        _workers.wait(remaining);
      }
    }
  }

  /**
   * <b>Beware</b> calling methods of a Worker instance in this list
   */
  public List<StackTraceElement[]> getWorkersStackTraces() {
    // The synchronized set copies itself atomically, but the traces are read after the lock is
    // released.
    Worker[] currentWorkersArray = _workers.toArray(new Worker[_workers.size()]);
    List<StackTraceElement[]> stacks = Lists.newArrayList();
    for (Worker aCurrentWorkersArray : currentWorkersArray) {
      stacks.add(aCurrentWorkersArray.getStackTrace());
    }
    return stacks;
  }

  public void logWorkersStackTraces(String message) {
    String newLine = String.format("%n");
    StringBuilder logMessage = new StringBuilder();
    int i = 0;
    for (StackTraceElement[] stacks : getWorkersStackTraces()) {
      logMessage.append("**** Start of the stack trace for worker ").append(i).
          append(":").append(newLine);
      for (StackTraceElement stackElement : stacks) {
        logMessage.append("\t").append(stackElement).append(newLine);
      }
      logMessage.append("**** End of the stack trace for worker ").append(i).
          append(".").append(newLine);
      i++;
    }
    logger.info("WQE " + _workQueue.getQueueName() + ", " + message + ", workers' stack traces:" + newLine + logMessage);
  }

  /**
   * Number of workers of this executor that have completed a run.
   */
  public long getNumberOfExecutedWorkers() {
    return _workersCompleted.get();
  }

  public int getNumberOfCurrentWorkers() {
    synchronized (_workers) {
      return _workers.size();
    }
  }

  public boolean isStopping() {
    return state() == State.STOPPING;
  }

  public boolean isStopped() {
    // Also true when the shared thread pool has terminated, even if this service is not yet in a
    // terminal state.
    return _executorService.isTerminated() || state() == State.TERMINATED || state() == State.FAILED;
  }

  public long getMinAcceptedStopRequestTime() {
    return _minAcceptedStopRequestTime;
  }

  /**
   * Insert a new instrumentation record for the executor.
   */
  protected void registerStart() {
    try {
      // Create and commit the data
      Bundle bundle = new EntityBundleImpl();

      // The record is replaced on every state change, so the field always holds the latest
      // instance. Errors here are only logged and never stop the service.
      _instrumentation = new InstrumentedWorkExecutor(bundle);
      _instrumentation.setAppServerName(PLDependencies.getEnvironment().getServerId());
      _instrumentation.setWorkQueueID(_workQueue.getQueueType());
      _instrumentation.setMaxNumberOfWorkers(_config.getInstances());

      Date dbNow = InternalMethods.asSystemClockInternal(PLDependencies.getSystemClock()).systemDateTime();
      _instrumentation.setStartTime(dbNow);

      bundle.commit();

      // Optional Trace logging
      if (instrumentedLog.isTraceEnabled()) {
        instrumentedLog.trace("WQE - start.  Committed.  Instrumented work executor=" + _instrumentation.getID());
      }

    } catch (Throwable e) {
      logger.error("WQE " + _workQueue.getQueueName() + " - error during updating instrumentation entities.", e);
    }
  }

  protected void registerStopInitiated() {
    try {
      // Create and commit the data
      Bundle bundle = new EntityBundleImpl();

      // Re-adds the record to a fresh bundle and keeps the returned instance so the change can be
      // committed.
      _instrumentation = bundle.add(_instrumentation);
      _instrumentation.setStopInitiated(InternalMethods.asSystemClockInternal(PLDependencies.getSystemClock()).systemDateTime());

      bundle.commit();

      // Optional Trace logging
      if (instrumentedLog.isTraceEnabled()) {
        instrumentedLog.trace("WQE - stop initiated.  Committed.  Instrumented work executor=" + _instrumentation.getID());
      }

    } catch (Throwable e) {
      logger.error("WQE " + _workQueue.getQueueName() + " - error during updating instrumentation entities.", e);
    }
  }

  protected void registerStopped() {
    try {
      // Create and commit the data
      Bundle bundle = new EntityBundleImpl();
      _instrumentation = bundle.add(_instrumentation);
      _instrumentation.setEndTime(InternalMethods.asSystemClockInternal(PLDependencies.getSystemClock()).systemDateTime());
      bundle.commit();

      // Optional Trace logging
      if (instrumentedLog.isTraceEnabled()) {
        instrumentedLog.trace("WQE - shutdown.  Committed.  Instrumented work executor=" + _instrumentation.getID());
      }

    } catch (Throwable e) {
      logger.error("WQE " + _workQueue.getQueueName() + " - error during updating instrumentation entities.", e);
    }
  }

  protected AtomicInteger getTotalWorkerCounter() {
    return _totalWorkerCounter;
  }
}
