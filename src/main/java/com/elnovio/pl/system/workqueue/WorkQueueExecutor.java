/*
 * Runs a bounded set of workers for one work queue as a Guava service. It starts during
 * construction and stops once no registered workers remain. addWorker registers a worker under the
 * lock on _workers, checks a shared counter against the configured instance count, and hands the
 * worker to the thread pool. Each worker reports back through workerFinished, which decrements the
 * counter and calls readyToStop when stopping has begun and the set is empty. The _workers set is
 * also the monitor that the wait methods block on. Start, stop-initiated and stopped times are
 * written to an instrumentation entity, and failures there are logged, not thrown.
 */
package com.elnovio.pl.system.workqueue;

import com.google.common.annotations.VisibleForTesting;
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

import gw.api.intentionallogging.WorkQueueIntentionalLogger;
import gw.api.intentionallogging.WorkQueueIntentionalLoggerFactory;
import gw.pl.persistence.core.Bundle;

import java.util.Arrays;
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

public class WorkQueueExecutor extends AbstractService {

  /**
   * Logger for the work queue executor.
   */
  protected final static Logger logger = PLLoggerCategory.WORK_QUEUE_EXECUTOR;

  /**
   * Logger for instrumented work executor records.
   */
  protected final static Logger instrumentedLog = PLLoggerCategory.WORK_QUEUE_INSTRUMENTED;

  /**
   * Not final, so tests can swap it through setWorkQueueIntentionalLogger.
   */
  private WorkQueueIntentionalLogger _workQueueIntentionalLogger;
  /**
   * This is Worker's queue manager
   */
  private final DistributedWorkerManager _manger;

  /**
   * Must use AbortPolicy, so a rejected worker surfaces as an exception that addWorker can undo
   * through workerFinished.
   */
  private final ThreadPoolExecutor _executorService;

  private final WorkQueue _workQueue;

  private final WorkQueueConfig _config;

  /**
   * Passed to createController, so controllers get the numbers 0, 1, 2 and so on, one per call.
   */
  private final AtomicInteger _taskSeqNumber = new AtomicInteger(0);

  private final ProfilerConfig _profilerConfig;

  /**
   * Volatile because registerStart and the two stop registrations replace this reference while
   * createController may read it from another thread.
   */
  private volatile InstrumentedWorkExecutor _instrumentation;

  /**
   * Workers currently active in this executor
   */
  private final Set<Worker> _workers = Collections.synchronizedSet(new HashSet<>());

  /**
   * Counts only workers that finished with ran set to true; waitTillAtLeastOneWorkerRan waits for
   * it to become non-zero.
   */
  private final AtomicLong _workersCompleted = new AtomicLong(0);

  /**
   * Only stored here and exposed through its getter.
   */
  private final long _minAcceptedStopRequestTime;

  /**
   * This is total worker counter
   */
  private final AtomicInteger _totalWorkerCounter;

  /**
   * Set once stopping has begun; guarded by _workers
   */
  private boolean _stopping = false;

  /**
   * Completed when the service terminates or fails
   */
  private final SettableFuture<State> _stopFuture = SettableFuture.create();

  /**
   * Validates the pool, stores the collaborators, then starts the service synchronously, so a
   * returned instance is already RUNNING and registerStart has run.
   */
  public WorkQueueExecutor(
          final ThreadPoolExecutor executorService,
          WorkQueue workQueue,
          WorkQueueConfig config,
          AtomicInteger totalWorkerCounter,
          final DistributedWorkerManager manager,
          ProfilerConfig profilerConfig,
          long minAcceptedStopRequestTime) {
    // With a policy that drops or runs the task elsewhere, execute would not throw, and the catch
    // in addWorker could not undo a worker's registration.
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
    _workQueueIntentionalLogger = WorkQueueIntentionalLoggerFactory.getLogger(_workQueue);
    // The direct executor runs these callbacks on the thread making the transition, so _stopFuture
    // completes as soon as the state reaches TERMINATED or FAILED.
    addListener(
            new Listener() {
              @Override
              public void terminated(State from) {
                _stopFuture.set(State.TERMINATED);
              }

              @Override
              public void failed(State from, Throwable failure) {
                _stopFuture.setException(failure);
              }
            },
            MoreExecutors.directExecutor());
    startAsync().awaitRunning();
  }

  /**
   * Initiates stopping of this executor and returns a future that completes when the service
   * terminates or fails.
   *
   * @return State future
   */
  public ListenableFuture<State> stopAsyncAndReturnFuture() {
    // Every call returns the same future; calling it again does not create a new one.
    stopAsync();
    return _stopFuture;
  }

  @Override
  protected void doStart() {
    logger.debug("WQE {} start", _workQueue.getQueueName());
    registerStart();
    notifyStarted();
  }

  @Override
  protected void doStop() {
    Worker[] runningWorkers;
    // Setting the flag and taking the snapshot under one lock means no addWorker can register a
    // worker after the snapshot is taken.
    synchronized (_workers) {
      _stopping = true;
      runningWorkers = _workers.toArray(new Worker[0]);
    }
    logger.info("WQE {} stop, {} workers are active in this executor", _workQueue.getQueueName(), runningWorkers.length);
    registerStopInitiated();
    // With no workers, no workerFinished call will ever arrive to complete the stop, so it is
    // completed here.
    if (runningWorkers.length == 0) {
      readyToStop();
    }
    // Cancellation runs outside the lock. The workerFinished call that empties the set then
    // triggers readyToStop.
    for (Worker worker : runningWorkers) {
      worker.cancel();
    }
  }

  /**
   * Returns false when stopping has begun, the counter is at the instance limit, the service is
   * not running, or the pool fails to take the worker.
   */
  public boolean addWorker() {
    int workersCount;
    Worker runnable;
    synchronized (_workers) {
      if (_stopping) {
        return false;
      }
      // For example, with getInstances() at 3, a counter of 3 returns false, while a counter of 2
      // is raised to 3 and the worker is added.
      workersCount = _totalWorkerCounter.get();
      if (workersCount >= _config.getInstances()) {
        return false;
      }

      workersCount = _totalWorkerCounter.incrementAndGet();
      runnable = createWorker();

      _workers.add(runnable);
      _workQueueIntentionalLogger.logNumberOfActiveWorkers(workersCount);
      logger.debug("WQE {} adding new worker to the pool, {} workers are active", _workQueue.getQueueName(), workersCount);
      // Wakes threads blocked in the wait methods so they recheck their conditions.
      _workers.notifyAll();
    }

    // Make sure the executor service is still running before submitting the worker.
    if (!isRunning()) {
      // Stop may have begun after the lock was released. This call undoes the registration without
      // counting a completion, and it calls readyToStop if this worker was the last one.
      workerFinished(runnable, false);
      return false;
    }

    try {
      _executorService.execute(runnable);
      return true;
    } catch (Throwable e) {
      if (e instanceof RejectedExecutionException) {
        logger.debug("WQE {} thread pool rejected the worker, {} workers are active", _workQueue.getQueueName(), workersCount);
      } else {
        logger.error("WQE " + _workQueue.getQueueName() + " error during initialization of Worker", e);
      }
      workerFinished(runnable, false);
      return false;
    }
  }

  /**
   * Each controller receives the current instrumentation entity and the next sequence number.
   */
  protected DistributedWorkerController createController() {
    return _manger.createWorkerController(_workQueue, _workQueueIntentionalLogger, _config, _instrumentation, _taskSeqNumber
            .getAndIncrement());
  }

  protected WorkQueueProfiler createProfiler(DistributedWorkerController controller) {
    return new WorkQueueProfiler(controller, _profilerConfig);
  }

  protected Worker createWorker() {
    return new Worker(this, false);
  }

  /**
   * Does nothing for a worker that is no longer in the set, so the counter is decremented at most
   * once per worker even if this is called twice.
   */
  void workerFinished(Worker worker, boolean ran) {
    boolean stopped = false;
    // Indicates that readyToStop() must be called; it runs outside the synchronized block
    // so that stop notifications are not made while holding the lock on _workers.
    synchronized (_workers) {
      if (_workers.remove(worker)) {
        if (ran) {
          _workersCompleted.incrementAndGet();
        }
        int totalWorkersCount = _totalWorkerCounter.decrementAndGet();
        // Only the call that leaves the set empty after stopping has begun can finish the stop.
        if (_workers.size() == 0 && _stopping) {
          stopped = true;
        }
        _workQueueIntentionalLogger.logNumberOfActiveWorkers(totalWorkersCount);
        logger.debug("WQE {} worker finished, {} workers are active", _workQueue.getQueueName(), totalWorkersCount);
        _workers.notifyAll();
      } else {
        return;
      }
    }
    if (stopped) {
      readyToStop();
    }
  }
  /**
   * Writes the end time, then notifyStopped moves the service to TERMINATED, which fires the
   * listener that completes _stopFuture; only after that is the manager told.
   */
  protected void readyToStop() {
    registerStopped();
    notifyStopped();
    if (_manger != null) {
      _manger.executorStopped(this);
    }
    logger.info("WQE {} stopped", _workQueue.getQueueName());
  }

  public WorkQueueConfig getConfig() {
    return _config;
  }

  public WorkQueue getWorkQueue() {
    return _workQueue;
  }

  /**
   * The MBean history is ordered oldest first, so this averages up to batch-size of the oldest
   * kept times. For example, [10, 20, 30, 40] with a batch size of 2 gives 15, and an empty
   * history gives NaN.
   */
  protected void logBatchProcessingTime() {
    _workQueueIntentionalLogger.logProcessingTime(
            Arrays.stream(_workQueue.getMBean().getLastWorkItemsProcessingTimes())
                    .limit(_config.getBatchSize())
                    .mapToLong(Long::longValue)
                    .average()
                    .orElse(Double.NaN)
    );
  }

  protected void logNumberOfProcessedItems(int processedItems) {
    _workQueueIntentionalLogger.logNumberOfProcessedItems(processedItems, _config.getBatchSize());
  }

  /**
   * Recomputes the remaining time after each wake because wait can return early. For example, 500
   * ms allowed with 200 ms elapsed waits 300 ms more; 0 ms returns false at once if any worker is
   * registered.
   */
  public boolean waitTillNoWorkersRunning(long milis) throws InterruptedException {
    Stopwatch stopwatch = Stopwatch.createStarted();
    synchronized (_workers) {
      while (_workers.size() != 0) {
        final long remaining = milis - stopwatch.elapsed(TimeUnit.MILLISECONDS);
        if (remaining <= 0) {
          return false;
        }
        _workers.wait(remaining);
      }
      return true;
    }
  }

  public boolean waitTillAtLeastOneWorkerRan(long milis) throws InterruptedException {
    // The deadline uses nanoTime, so changes to the wall clock do not affect it.
    long expiration = System.nanoTime() + milis * 1000 * 1000;
    synchronized (_workers) {
      while (_workersCompleted.get() == 0) {
        // Integer division floors the value, so less than 1 ms left counts as expired; this keeps
        // the loop from calling wait(0), which would wait with no limit.
        final long remaining = (expiration - System.nanoTime()) / (1000 * 1000);
        if (remaining <= 0) {
          return false;
        }
        _workers.wait(remaining);
      }
      return true;
    }
  }

  public List<StackTraceElement[]> getWorkersStackTraces() {
    // The array is a snapshot, so workers added or removed afterwards do not affect the traces
    // collected.
    final Worker[] currentWorkersArray = _workers.toArray(new Worker[_workers.size()]);
    final List<StackTraceElement[]> stacks = Lists.newArrayList();
    for (final Worker aCurrentWorkersArray : currentWorkersArray) {
      stacks.add(aCurrentWorkersArray.getStackTrace());
    }
    return stacks;
  }

  /**
   * Numbers the blocks by position in the snapshot, so worker indices are not stable between
   * calls.
   */
  public void logWorkersStackTraces(String message) {
    final String newLine = String.format("%n");
    final StringBuilder logMessage = new StringBuilder();
    int i = 0;

    for (StackTraceElement[] stacks : getWorkersStackTraces()) {
      logMessage.append("**** Start of the stack trace for worker ")
              .append(i)
              .append(":")
              .append(newLine);

      for (StackTraceElement stackElement : stacks) {
        logMessage.append("\t")
                .append(stackElement)
                .append(newLine);
      }

      logMessage.append("**** End of the stack trace for worker ")
              .append(i)
              .append(".")
              .append(newLine);

      i++;
    }

    logger.info("WQE {}, {}, workers' stack traces:{}{}",
            _workQueue.getQueueName(),
            message,
            newLine,
            logMessage);
  }

  public long getNumberOfExecutedWorkers() {
    return _workersCompleted.get();
  }

  public int getNumberOfCurrentWorkers() {
    synchronized (_workers) {
      return _workers.size();
    }
  }

  public boolean isStopping() {
    // True only in Guava's STOPPING state, that is, from stopAsync until readyToStop calls
    // notifyStopped.
    return state() == State.STOPPING;
  }

  public boolean isStopped() {
    // Also true once the thread pool has terminated, even while this service still reports
    // RUNNING.
    return _executorService.isTerminated() || state() == State.TERMINATED || state() == State.FAILED;
  }

  public long getMinAcceptedStopRequestTime() {
    return _minAcceptedStopRequestTime;
  }

  /**
   * Creates and commits a new entity in its own bundle. Any failure is logged so the service still
   * starts.
   */
  protected void registerStart() {
    try {
      Bundle bundle = new EntityBundleImpl();
      _instrumentation = new InstrumentedWorkExecutor(bundle);
      _instrumentation.setAppServerName(PLDependencies.getEnvironment().getServerId());
      _instrumentation.setWorkQueueID(_workQueue.getQueueType());
      _instrumentation.setMaxNumberOfWorkers(_config.getInstances());
      Date dbNow = InternalMethods.asSystemClockInternal(PLDependencies.getSystemClock()).systemDateTime();
      _instrumentation.setStartTime(dbNow);
      bundle.commit();
      if (instrumentedLog.isTraceEnabled()) {
        instrumentedLog.trace("WQE - start.  Committed.  Instrumented work executor=" + _instrumentation.getID());
      }
    } catch (Throwable e) {
      logger.error("WQE " + _workQueue.getQueueName() + " - error during updating instrumentation entities.", e);
    }
  }

  protected void registerStopInitiated() {
    try {
      Bundle bundle = new EntityBundleImpl();
      // The entity from an earlier bundle is added to this new bundle, and the value add returns
      // is what gets changed and committed.
      _instrumentation = bundle.add(_instrumentation);
      _instrumentation.setStopInitiated(InternalMethods.asSystemClockInternal(PLDependencies.getSystemClock()).systemDateTime());
      bundle.commit();
      if (instrumentedLog.isTraceEnabled()) {
        instrumentedLog.trace("WQE - stop initiated.  Committed.  Instrumented work executor=" + _instrumentation.getID());
      }
    } catch (Throwable e) {
      logger.error("WQE " + _workQueue.getQueueName() + " - error during updating instrumentation entities.", e);
    }
  }

  protected void registerStopped() {
    try {
      Bundle bundle = new EntityBundleImpl();
      _instrumentation = bundle.add(_instrumentation);
      _instrumentation.setEndTime(InternalMethods.asSystemClockInternal(PLDependencies.getSystemClock()).systemDateTime());
      bundle.commit();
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

  /**
   * Lets tests replace the logger that is set in the constructor.
   */
  @VisibleForTesting
  void setWorkQueueIntentionalLogger(WorkQueueIntentionalLogger workQueueIntentionalLogger) {
    _workQueueIntentionalLogger = workQueueIntentionalLogger;
  }
}
