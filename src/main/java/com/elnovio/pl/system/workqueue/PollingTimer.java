package com.elnovio.pl.system.workqueue;

import com.google.common.util.concurrent.AbstractService;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import gw.util.Pair;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Base timer to notify polling service.
 * @param <T> key object
 */
public abstract class PollingTimer<T> extends AbstractService {
  /**
   * NO_NOTIFICATION makes createTimer a no-op that returns false. NO_INITIAL_DELAY fires the first
   * poll immediately.
   */
  public enum PollingStrategy {
    NORMAL_POLLING,
    NO_INITIAL_DELAY,
    NO_NOTIFICATION
  }

  private final PollingStrategy _pollingStrategy;
  /**
   * Maps each key to its scheduled future and interval in milliseconds. Guarded by synchronizing
   * on the map itself.
   */
  private final Map<T, Pair<ScheduledFuture, Long>> _timers = new HashMap<>();
  private final ScheduledThreadPoolExecutor _pool;

  public PollingTimer(PollingStrategy pollingStrategy) {
    _pollingStrategy = pollingStrategy;
    // With a single daemon thread, all notifyByKey calls run one at a time, so a slow notification
    // delays every other key.
    _pool = new ScheduledThreadPoolExecutor(1,
        new ThreadFactoryBuilder().setDaemon(true).setNameFormat("DWM-polling-timer%d").build());
    // After shutdown, pending delayed runs are dropped instead of executed.
    _pool.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
    // Started in the constructor so the timer is usable as soon as it is built.
    startAsync().awaitRunning();
  }

  public void stopAndWait() {
    stopAsync().awaitTerminated();
  }

  @Override
  protected void doStart() {
    notifyStarted();
  }

  @Override
  protected void doStop() {
    _pool.shutdown();
    try {
      // Waits at most 10 seconds and reports stopped even if a task is still running. Interruption
      // puts the service in the failed state.
      _pool.awaitTermination(10, TimeUnit.SECONDS);
      notifyStopped();
    } catch (InterruptedException e) {
      notifyFailed(e);
    }
  }

  /**
   * Create a new timer for key in Polling timer
   * @param key The key
   * @param interval The polling interval
   * @return true if a timer with this interval is scheduled for the key, false otherwise
   */
  public boolean createTimer(T key, long interval) {
    if (_pollingStrategy == PollingStrategy.NO_NOTIFICATION) return false;
    synchronized (_timers) {
      Pair<ScheduledFuture, Long> currentTimer = _timers.get(key);
      // An unchanged interval keeps the existing timer and returns true. A changed interval
      // cancels the old timer without interrupting a running notification.
      if (currentTimer == null || !currentTimer.getSecond().equals(interval)) {
        if (currentTimer != null) {
          currentTimer.getFirst().cancel(false);
        }
        try {
          ScheduledFuture future =
              _pool.scheduleWithFixedDelay(createTask(key), initialDelay(interval), interval, TimeUnit.MILLISECONDS);
          _timers.put(key, Pair.make(future, interval));
        } catch (RejectedExecutionException e) { // pool has been shutdown
          return false;
        }
      }
      return true;
    }
  }

  /**
   * Return interval associated with key.
   * @param key The key
   * @return The current delay interval or null if key is not associated with a timer.
   */
  public Long getInterval(T key) {
    synchronized (_timers) {
      Pair<ScheduledFuture, Long> currentTimer = _timers.get(key);
      if (currentTimer != null) {
        return currentTimer.getSecond();
      } else {
        return null;
      }
    }
  }

  /**
   * Remove timer associated with key
   * @param key The key
   * @return true if a timer has been removed.
   */
  public boolean removeTimer(T key) {
    Pair<ScheduledFuture, Long> currentTimer;
    synchronized (_timers) {
      currentTimer = _timers.remove(key);
    }
    // Cancelled outside the lock, because the entry is already removed.
    if (currentTimer != null) {
      currentTimer.getFirst().cancel(false);
      return true;
    } else {
      return false;
    }
  }

  private Runnable createTask(final T key) {
    return new Runnable() {
      @Override
      public void run() {
        notifyByKey(key);
      }
    };
  }

  // Implemented by subclasses to notify the service for the key
  protected abstract void notifyByKey(T key);

  protected long initialDelay(long pollingInterval) {
    // Use at most polling interval for initial delay
    if (_pollingStrategy == PollingStrategy.NO_INITIAL_DELAY) {
      return 0;
    }
    if (pollingInterval == 0) {
      return 0;
    }
    int maxDelayAsInteger = Integer.MAX_VALUE;
    // Intervals above Integer.MAX_VALUE are capped. For example, 3,000,000,000 ms becomes a bound
    // of 2,147,483,647.
    if (pollingInterval <= Integer.MAX_VALUE) {
      maxDelayAsInteger = (int) pollingInterval;
    }
    return gw.api.util.Math.random(maxDelayAsInteger);
  }
}
