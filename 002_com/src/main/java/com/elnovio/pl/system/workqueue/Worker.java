package com.elnovio.pl.system.workqueue;

import com.google.common.util.concurrent.AbstractService;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;

import org.slf4j.Logger;

/**
 * Class that does the actual work for a given work queue run.
 */
public class Worker extends AbstractService implements Runnable {

  protected static Logger _log = PLLoggerCategory.WORK_QUEUE_WORKER;
  private final WorkQueueExecutor _executor;
  /**
   * Thread object for this worker. It can be initialized only in doStart(), and then should never be changed.
   * If interruptThread is set to false, this variable is only used in getStackTrace()
   */
  private volatile Thread _runsInThread;
  /**
   * If set to true, doStop() will interrupt "_runsInThread" from a different thread.
   * If set to false, doStop() won't do anything.
   */
  private final boolean _interruptThread;
  private boolean _reservedConnection = false;

  /**
   * @param executor executor that owns this worker
   * @param interruptThread true, if worker should interrupt executing thread on stop. false, otherwise
   */
  protected Worker(WorkQueueExecutor executor, boolean interruptThread) {
    _executor = executor;
    _interruptThread = interruptThread;
  }


  @Override
  public void run() {
    // The outer catch logs anything thrown, including from the cleanup below, so nothing escapes
    // to the pool thread.
    try {
      try {
        start();
        // A worker cancelled before its thread picked it up is not running here, so it does no
        // work and reserves no connection.
        if(isRunning()) {
          ensureConnectionLoaded();
          actuallyRun();
        }
      } finally {
        ensureConnectionFree();
        // Passes ran=true even when no items were processed. If cancel() already reported this
        // worker, the call is ignored.
        _executor.workerFinished(this, true); // notify executor that we are done
        // Skips notifyStopped when the service has already terminated, avoiding a second
        // transition.
        if(state() != State.TERMINATED) {
          notifyStopped();
        }
      }
    } catch(Throwable t) {
      _log.error("Exception in " + _executor.getWorkQueue().getQueueName() + " worker", t);
    }
  }

  @Override
  protected void doStart() {
    _runsInThread = Thread.currentThread();
    notifyStarted();
  }

  @Override
  protected void doStop() {
    if(_interruptThread) {
      _runsInThread.interrupt();
    }
  }

  public void cancel() {
    stop();
    if(state() == State.TERMINATED) { // if worker did not start running, we have to explicitly notify executor
      _executor.workerFinished(this, false);
    }
  }

  public StackTraceElement[] getStackTrace() {
    Thread t = _runsInThread;
    if(t == null) {
      return new StackTraceElement[0];
    }

    return t.getStackTrace();
  }

  /**
   * Fetches next unit of work to process, from the queue and passes it to work processor
   */
  protected void actuallyRun() {
    // Repeats until the worker is stopped or runTask finds nothing to check out.
    while (isRunning()) {
      DistributedWorkerController controller = _executor.createController();

      WorkQueueProfiler profiler = _executor.createProfiler(controller);
      profiler.workerTaskStarted();
      try {
        if(runTask(controller, profiler) == false) {
          return; // should be no more work for this Thread
        }
      } finally {
        profiler.workerTaskCompleted();
      }
      maybeThrottle();
    }
  }

  /**
   * @return false if no work items could be checked out, true otherwise
   */
  private boolean runTask(DistributedWorkerController controller, WorkQueueProfiler profiler) {
    controller.start();
    try {
      if (!controller.checkOutWorkItems()) {
        return false;
      }

      // Asks for one more worker while work remains. addWorker refuses once the configured
      // instance count is reached.
      if ( controller.isThereWorkRemaining() ) {
        _executor.addWorker();
      }
      while (controller.hasMoreWorkItems()) {
        if(isRunning() && controller.processNextWorkItem(profiler)) {
          // continue
        } else {
          return true; // worker is stopping or worker is fully processing. In any case should not continue
        }
      }
      return true;
    }
     finally {
      // The controller is always shut down, including on the early return and on exceptions.
      controller.shutdown();
    }
  }

  private void maybeThrottle() {
    try {
      long throttleInterval = _executor.getConfig().getThrottleInterval();
      // An interrupt during the throttle sleep is swallowed. The isRunning() check in actuallyRun
      // then decides whether to continue.
      Thread.sleep(throttleInterval);
    } catch (InterruptedException ignore) {
    }
  }


  private void ensureConnectionLoaded() {
    // The flag pairs exactly one reserve with one release per worker run.
    if (!_reservedConnection) {
      ConnectionHandlerFactory.reserve();
      _reservedConnection = true;
    }
  }

  private void ensureConnectionFree() {
    if (_reservedConnection) {
      try {
        ConnectionHandlerFactory.release();
      } catch (Throwable e) {
        // release failures are ignored
      }
      _reservedConnection = false;
    }
  }
}
