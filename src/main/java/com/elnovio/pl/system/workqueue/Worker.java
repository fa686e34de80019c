package com.elnovio.pl.system.workqueue;

import com.google.common.util.concurrent.AbstractService;
import com.google.common.util.concurrent.Service;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;

import org.slf4j.Logger;

/**
 * The worker that runs multiple work items from a work queue.
 */
public class Worker
    extends AbstractService
    implements Runnable {

  protected static Logger
          _log = PLLoggerCategory.WORK_QUEUE_WORKER;
  private final WorkQueueExecutor _executor;
  /* the thread that is running this worker; null until the worker has started */
  private volatile Thread _runsInThread;
  private final boolean _interruptThread;
  private boolean _reservedConnection = false;

  /**
   * Create a new worker that will execute tasks for the executor.
   *
   * @param executor        the parent executor that created this worker
   * @param interruptThread whether stopping this worker should also interrupt its thread
   */
  protected Worker(WorkQueueExecutor executor,
                   boolean interruptThread) {
    _executor = executor;
    _interruptThread = interruptThread;
  }

  /**
   * run method for the thread based worker
   */
  public void run() {
    try {
      try {
        startAsync();
      }
      catch (IllegalStateException e) {
        // cancel already terminated this worker and reported it finished.
        return;
      }
      try {
        // Blocks until doStart() has recorded this thread.
        awaitRunning();
        // A stop requested during startup skips the work but still goes through the cleanup below.
        if (isRunning()) {
          ensureConnectionLoaded();
          actuallyRun();
        }
      }
      finally {
        // Runs whatever happened: the connection is released and the executor told before the
        // service is marked stopped.
        ensureConnectionFree();
        _executor.workerFinished(this, true);
        // Guava rejects notifyStopped() on an already terminated service.
        if (state() != Service.State.TERMINATED) {
          notifyStopped();
        }
      }
    }
    catch (Throwable t) {
      // Log anything escaping the above try/finally in the worker's own logging context.
      _log.error("Exception in " + _executor.getWorkQueue().getQueueName() + " worker", t);
    }
  }

  @Override
  protected void doStart() {
    // Captured so doStop() can interrupt it and getStackTrace() can read it.
    _runsInThread = Thread.currentThread();
    notifyStarted();
  }

  @Override
  protected void doStop() {
    if (_interruptThread) {
      // Does not call notifyStopped(); actuallyRun() ends on !isRunning() and run() finishes the
      // stop.
      _runsInThread.interrupt();
    }
  }

  /**
   * Stops this worker as soon as possible.
   */
  public void cancel() {
    stopAsync();
    // if this worker never started running, report it to the executor as finished here
    if (state() == State.TERMINATED) {
      _executor.workerFinished(this, false);
    }
  }

  /**
   * @return the stack trace of the thread running this worker, or an empty array
   */
  public StackTraceElement[] getStackTrace() {
    Thread t = _runsInThread;
    if (t == null) {
      return new StackTraceElement[0];
    }
    return t.getStackTrace();
  }

  protected void actuallyRun() {
    while (isRunning()) {
      DistributedWorkerController controller = _executor.createController();
      WorkQueueProfiler profiler = _executor.createProfiler(controller);
      profiler.workerTaskStarted();
      try {
        // A false result ends the worker at once, with no throttle pause.
        if (!runTask(controller, profiler))
          return;
      } finally {
        profiler.workerTaskCompleted();
      }
      // Check the timing for debugging log.
      logProcessedItemsInfo(controller);
      maybeThrottle();
    }
  }

  private void logProcessedItemsInfo(DistributedWorkerController controller) {
    _executor.logBatchProcessingTime();
    _executor.logNumberOfProcessedItems(controller.getSuccessfullyProcessedInBatch());
  }

  private boolean runTask(DistributedWorkerController controller, WorkQueueProfiler profiler) {
    controller.start();
    try {
      // While the writer for this queue runs anywhere in the cluster, the worker exits.
      if (_executor.getConfig().isBlockWorkersWhenWriterActive()
              && PLDependencies.getBatchProcessManager().isProcessRunningInCluster(_executor.getWorkQueue().getQueueType())) {
        // stop worker and ignore throttle, because writer is running
        return false;
      }
      if (!controller.checkOutWorkItems()) {
        return false;
      }
      // Spawns a helper when this worker checked out more than it will process.
      if (controller.isThereWorkRemaining()) {
        // if more work has been checked out than processed by this worker, augment workers
        _executor.addWorker();
      }
      while (controller.hasMoreWorkItems()) {
        // Leaving mid-batch returns true; the outer loop then exits because isRunning() is false.
        if (!isRunning() || !controller.processNextWorkItem(profiler)) {
          return true;
        }
      }
      return true;
    }
    finally {
      // Always shut down, including after the early returns above.
      controller.shutdown();
    }
  }

  private void maybeThrottle() {
    try {
      long throttleInterval = _executor.getConfig().getThrottleInterval();
      // An interrupt cuts the pause short and is dropped; the loop then rechecks isRunning().
      Thread.sleep(throttleInterval);
    }
    catch (InterruptedException e) {
      // NO-OP
    }
  }

  private void ensureConnectionLoaded() {
    if (!_reservedConnection) {
      // Reserved at most once per worker, matched by ensureConnectionFree().
      ConnectionHandlerFactory.reserve();
      _reservedConnection = true;
    }
  }

  private void ensureConnectionFree() {
    if (_reservedConnection) {
      try {
        // Release failures are swallowed so run() still reports the worker finished.
        ConnectionHandlerFactory.release();
      }
      catch (Throwable t) {
        // NO-OP
      }
      _reservedConnection = false;
    }
  }


}
