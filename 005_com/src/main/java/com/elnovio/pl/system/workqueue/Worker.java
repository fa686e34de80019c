package com.elnovio.pl.system.workqueue;

import com.google.common.util.concurrent.AbstractService;
import com.google.common.util.concurrent.Service;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;

import org.slf4j.Logger;

/**
 * Encapsulates the worker thread that processes work items from a work queue
 */
public class Worker extends AbstractService implements Runnable {

  protected static Logger _log = PLLoggerCategory.WORK_QUEUE_WORKER;

  // The executor that spawned this worker instance
  private final WorkQueueExecutor _executor;
  /**
   * Volatile because doStop and getStackTrace read it from threads other than the worker's.
   */
  private volatile Thread _runsInThread;
  private final boolean _interruptThread;
  private boolean _reservedConnection = false;

  protected Worker(WorkQueueExecutor executor, boolean interruptThread) {
    _executor = executor;
    _interruptThread = interruptThread;
  }

  @Override
  public void run() {
    try {
      try {
        // Set _runsInThread on first call to doStart, and prevent worker from running
        // if stopAsync has already been called.
        startAsync();
      } catch (IllegalStateException e) {
        // cancel already terminated this worker and reported it finished.
        return;
      }

      try {
        awaitRunning();

        // False when stopAsync was called before start, so the worker exits without reserving a
        // connection.
        if (isRunning()) {
          // Perform lazy loading of the connection before committing to the work queue
          ensureConnectionLoaded();

          actuallyRun();
        }
      } finally {
        ensureConnectionFree();
        _executor.workerFinished(this, true);
        // AbstractService rejects notifyStopped once already terminated; otherwise this moves a
        // running or stopping worker to terminated.
        if (state() != Service.State.TERMINATED) {
          notifyStopped();
        }
      }

    } catch (Throwable t) {
      // Throwable is caught so the failure is logged on this thread rather than escaping run().
      _log.error("Exception in " + _executor.getWorkQueue().getQueueName() + " worker", t);
    }
  }

  protected void doStart() {
    _runsInThread = Thread.currentThread();
    notifyStarted();
  }

  @Override
  protected void doStop() {
    if (_interruptThread) {
      // The interrupt wakes the worker from the sleep in maybeThrottle; without it, stopping waits
      // for the current round and sleep.
      _runsInThread.interrupt();
    }
  }

  public void cancel() {
    stopAsync();

    // If the worker has not yet started, then there's nothing on the other side
    // to allow the worker to call workerFinished if/when it does start.
    if (state() == Service.State.TERMINATED) {
      _executor.workerFinished(this, false);
    }
  }

  /**
   * Returns the stack trace of the worker thread. Returns an empty
   * array if the worker hasn't started running yet.
   */
  public StackTraceElement[] getStackTrace() {
    Thread t = _runsInThread;
    if (t == null) {
      return new StackTraceElement[0];
    }

    return t.getStackTrace();
  }

  /**
   * Repeatedly runs tasks while the worker is running, throttling between rounds.
   * Returns when a task finds no work to do or the worker is stopped.
   */
  protected void actuallyRun() {
    while (isRunning()) {
      // A new controller and profiler are created for every round.
      DistributedWorkerController controller = _executor.createController();
      WorkQueueProfiler profiler = _executor.createProfiler(controller);

      profiler.workerTaskStarted();
      try {
        if (!runTask(controller, profiler)) {
          break;
        }
      } finally {
        profiler.workerTaskCompleted();
      }

      maybeThrottle();
    }
  }

  private boolean runTask(DistributedWorkerController controller, WorkQueueProfiler profiler) {
    controller.start();
    try {
      if (_executor.getConfig().isBlockWorkersWhenWriterActive() &&
          PLDependencies.getBatchProcessManager().isProcessRunningInCluster(_executor.getWorkQueue().getQueueType())) {
        // Returning false ends the worker while a writer for this queue runs anywhere in the
        // cluster.
        return false;
      }
      if (!controller.checkOutWorkItems()) {
        return false;
      }
      // If more work remains beyond the checked-out items, add another worker to process it.
      if (controller.isThereWorkRemaining()) {
        // The extra worker is added before this one processes its items, so the remaining work
        // proceeds in parallel.
        _executor.addWorker();
      }
      // Process each entry found
      while (controller.hasMoreWorkItems()) {
        if (!isRunning() || !controller.processNextWorkItem(profiler)) {
          // Returns true even when stopping; the outer loop's isRunning check then ends the
          // worker.
          return true;
        }
      }
      return true;
    } finally {
      controller.shutdown();
    }
  }

  /**
   * Sleeps for the configured throttle interval between rounds of polling the work queue.
   */
  private void maybeThrottle() {
    try {
      long throttleInterval = _executor.getConfig().getThrottleInterval();
      // An interrupt ends the sleep early and is swallowed; after a stop, isRunning is false and
      // the loop exits.
      Thread.sleep(throttleInterval);
    } catch (InterruptedException e) {
      //Indicates worker is being cancelled, so continue on in cleaning up

    }
  }

  private void ensureConnectionLoaded() {
    if (!_reservedConnection) {
      ConnectionHandlerFactory.reserve();
      _reservedConnection = true;
    }
  }

  private void ensureConnectionFree() {
    if (_reservedConnection) {
      try {
        // Release errors are swallowed so the executor is still told the worker finished.
        ConnectionHandlerFactory.release();
      } catch (Throwable t1) {
        // Eat any exceptions
      }
      _reservedConnection = false;
    }
  }
}
