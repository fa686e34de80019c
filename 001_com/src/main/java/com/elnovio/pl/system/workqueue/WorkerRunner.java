package com.elnovio.pl.system.workqueue;

import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.util.SystemClock;

/**
 * Runs a {@link DistributedWorkerController} on its own daemon thread.
 * 
 * @gw.wm
 */
public class WorkerRunner {
  
  private static final LoggerCategory log = PLLoggerCategory.WORK_QUEUE_RUNNER;
    
  // Data members set during construction
  private long _minPollInterval;
  private long _maxPollInterval;

  // Data members indicating the current state of the object, which all need
  // to be protected for multi-threaded access
  private boolean _stopped = false;
  private boolean _running = false;
  /**
   * _running is guarded by _runningLock, _workFinished by _workFinishedLock, and the other flags
   * by this object's monitor.
   */
  private final Object _runningLock = new Object();
  private boolean _suspended = false;
  private boolean _notified = false;

  // Data member indicating when work has been finished
  private boolean _workFinished = false;
  private final Object _workFinishedLock = new Object();

  // Thread
  private RunnerJob _runnerThread;

  //
  // Data members that make up the state of this object
  //
  DistributedWorkerController _workerController;
  private final WorkQueueProfiler _wqProfiler;

  /**
   * @gw.wm
   */
  public WorkerRunner(DistributedWorkerController worker, long minPollInterval, long maxPollInterval) {
    _workerController = worker;
    _wqProfiler = new WorkQueueProfiler(_workerController);	
    _minPollInterval = minPollInterval;
    _maxPollInterval = maxPollInterval;
  }

  /**
   * Start the WorkerRunner. Internal use only.
   * @gw.wm
   */
  public void start() {
    log.info("WorkerRunner: start " + _workerController.getQueueName() + "-" +
        _workerController.getInstanceNumber() + " notified=" + _notified +
        " stopped=" + _stopped + " running=" + _running + " suspended=" +
        _suspended + " workFinished=" + _workFinished);

    // Wait for prior thread to die if necessary (need to stop it if it's running)
    if (_runnerThread != null) {
      // The old thread must see the stop flag, or join would never return. An interrupt during
      // join is ignored and the new thread starts anyway.
      synchronized (this) {
        setStopped(true);  // just in case it's still running
        notifyAll();
      }
      try {
        _runnerThread.join();
      }
      catch (InterruptedException ignore) {
        // do nothing
      }
    }

    // Start new thread
    setStopped(false);
    _runnerThread = new RunnerJob();
    // Daemon, so this thread does not keep the JVM alive.
    _runnerThread.setDaemon(true);
    // For example, queue "q" with instance 3 gives the thread name "q-3".
    _runnerThread.setName(_workerController.getQueueName() + "-" + _workerController.getInstanceNumber());
    _runnerThread.start();
  }

  /**
   * Minimum time the WorkerRunner stays suspended before checking for more work.
   */
  public long getMinPollInterval() {
    return _minPollInterval;
  }

  /**
   * Longest single wait while the WorkerRunner is suspended.
   */
  public long getMaxPollInterval() {
    return _maxPollInterval;
  }

  /**
   * Indicates whether the WorkerRunner has been paused.
   */
  public synchronized boolean isSuspended() {
    return _suspended;
  }

  public boolean isRunning() {
    synchronized (_runningLock) {
      return _running;
    }
  }

  private void setRunning(boolean running) {
    synchronized (_runningLock) {
      _running = running;
      _runningLock.notifyAll();  // wake up processes waiting for this object to run (or not to run)
    }
  }

  /**
   * Notifies the worker runner that there *may* be new WorkPlans.  This
   * should immediately wake up the worker runner from a suspended state, so
   * that it can look for more WorkPlans.
   *
   * Notifying the WorkerRunner is not in and of itself a guarantee that there *are* new WorkPlans.
   *
   * @gw.wm
   */
  public synchronized void notifyWorker() {
    // Set flag for event and notify
    _notified = true;
    // The flag stays set, so a notification that arrives before suspendMe takes the lock still
    // prevents suspension.
    notifyAll();
  }

  public synchronized boolean isNotified() {
    return _notified;
  }

  /**
   * Tells the WorkerRunner to stop and wakes it up if it is suspended.
   */
  public synchronized void stop() {
    log.info("WorkerRunner: stop " + _workerController.getQueueName() + "-" +
        _workerController.getInstanceNumber() + " stopped=" + _stopped +
        " running=" + _running + " suspended=" + _suspended + " workFinished=" +
        _workFinished);
    setStopped(true);
    // Wakes a suspended runner so it sees the stop flag at once.
    notifyAll();
  }

  public synchronized boolean isStopped() {
    return _stopped;
  }

  private synchronized void setStopped(boolean stopped) {
    _stopped = stopped;
  }

  /**
   * Resets the {@link #isWorkFinished} until the next work cycle is finished.
   */
  public void resetWorkFinished() {
    setWorkFinished(false);
  }

  public boolean isWorkFinished() {
    synchronized (_workFinishedLock) {
      return _workFinished;
    }
  }

  private void setWorkFinished(boolean workFinished) {
    synchronized (_workFinishedLock) {
      _workFinished = workFinished;
      _workFinishedLock.notifyAll();
    }
  }

  private synchronized void resetNotification() {
    _notified = false;
  }

  public void waitUntilWorkFinished(long timeOutInMillis) {
    long expiration = System.currentTimeMillis() + timeOutInMillis;
    synchronized (_workFinishedLock) {
      // Ends once the work is finished or the deadline passes. Early or spurious wakeups re-check
      // the condition.
      while(!(isWorkFinished() || waitUntil(_workFinishedLock, expiration))) {
        // do nothing
      }
    }
  }

  public void waitUntilRunning(long timeoutInMillis) {
    long expiration = System.currentTimeMillis() + timeoutInMillis;
    synchronized (_runningLock) {
      while (!(isRunning() || waitUntil(_runningLock, expiration))) {
        // do nothing
      }
    }
  }

  /**
   * Waits on <code>lock</code> until <code>expiration</code> time. Returns
   * false if wait is set to continue.
   *
   * @param lock
   * @param expiration The time past which wait will be cut short.
   * @return false if wait is set to continue
   */
  private boolean waitUntil(Object lock, long expiration) {
    // True means the deadline has passed. An interrupted wait just re-checks the caller's
    // condition.
    long remaining = expiration - System.currentTimeMillis();
    if (remaining <= 0) {
      return true;
    }
    try {
      lock.wait(remaining);
    }
    catch (InterruptedException e) {
      // fall through
    }
    return false;
  }

  void waitUntilStopped(long timeOut) {
    try {
      // Waits at most timeOut milliseconds. As with Thread.join, 0 means wait without limit.
      _runnerThread.join(timeOut);
    }
    catch (InterruptedException ignore) {
      // do nothing
    }
  }

  //
  // Local methods and classes
  //

  DistributedWorkerController getWorkerController() {
    return _workerController;
  }

  private class RunnerJob extends Thread {

    @Override
    public void run() {
      try {
        log.debug("WorkerRunner: Starting thread.");
  
        // The controller is started before the running flag is set, so waitUntilRunning returns
        // only after start.
        _workerController.start();
        setRunning(true);
        
        while (!isStopped()) {
          try {
            // loop through pulling first work items until no more work is available
            while (!isStopped() && _workerController.hasMoreWorkItems()) {
              _workerController.processNextWorkItem(_wqProfiler);
            }
            if (!isStopped()) {
              // Reset notification flag (and sources) just before looking at database for more work
              resetNotification();
              // See if we toggle wait-state
              boolean workRemaining = _workerController.checkOutWorkItems();
              if (workRemaining == false) {
                // Suspend worker runner's execution of work items because
                // no more work is available (no work items were checked out)
                suspendMe();
              }
            }
          }
          catch (Throwable t) {
            // Any failure suspends the runner, so a repeating error cannot spin the loop.
            log.error("WorkerRunner: Hit exception; suspending...", t);
            // Make all exceptions suspend me so that we don't continually spin
            try {
              suspendMe();
            }
            catch (Throwable throwable) {
              log.error("Ignoring 2nd level WorkerRunner suspend problem ", throwable);
            }
          }
        }
      }
      finally {
        try {
          // Shutdown always runs, and running is set to false only after shutdown.
          _workerController.shutdown();
        }
        catch (Throwable throwable) {
          log.error("Ignoring WorkerRunner shutdown problem", throwable);
        }
  
        log.info("WorkerRunner: Exiting thread.");
        setRunning(false);
      }
    }
    
    private void suspendMe() {
      SystemClock clock = PLDependencies.getSystemClock();
      if (log.isTraceEnabled()) {
        log.trace("WorkerRunner: suspendMe.  notified=" + _notified + " stopped=" + _stopped + " running=" + _running + " suspended=" + _suspended);
      }
      synchronized (WorkerRunner.this) {
        // Set before any waiting, which releases threads in waitUntilWorkFinished even if the
        // runner then suspends.
        setWorkFinished(true);
        if (!isStopped() && !_notified) {      // If the thread has been stopped or is otherwise awakened, don't suspend
          try {
            _suspended = true;

            final long now = clock.getDateTime().getTime();
            // Notifications within the minimum interval are discarded and the wait starts again.
            // With min 5000 and max 60000, a notify at 2s leads to another wait of up to 60s,
            // unless a later notify arrives. If max is 0, each wait lasts until a notify.
            final long minPollWakeUp = now + _minPollInterval;
            if (log.isTraceEnabled()) {
              log.trace("WorkerRunner: Suspending.  min=" +
                  _minPollInterval + " max=" + _maxPollInterval);
            }

            do {
              // Wait for a while before checking again
              WorkerRunner.this.wait(_maxPollInterval);  // release object lock on this while waiting
              resetNotification();
            }
            // Keep looping until stopped or min interval achieved
            while (!isStopped() && (clock.getDateTime().getTime() < minPollWakeUp));
            if (log.isTraceEnabled()) {
              log.trace("WorkerRunner: Out of loop.  delta=" + (clock.getDateTime().getTime() - now));
            }
            _suspended = false;
          }
          catch (InterruptedException e) {
            // do nothing; exit this suspend without reviving
          }
        }
        // Registers for notifications again only when the runner goes back to work.
        if (!isStopped()) {
          // We are running again
          _workerController.registerNotification();
        }
      }
    }
  }

}
