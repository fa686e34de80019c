/*
 * Runs profiler work on one dedicated non-daemon background thread. start builds a one-thread
 * executor with an unbounded queue, stop shuts it down and waits up to 300 seconds, and
 * flushExecutor blocks until everything queued before the call has run. The executor field is
 * volatile, and it is null before start and after stop.
 */
package com.elnovio.commons.profiler;

import gw.pl.logging.LoggerCategory;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ProfilerBackground {

  private static volatile ThreadPoolExecutor executor;

  /**
   * Starts the profiler operations.
   */
  static void start() {
    // One core and one maximum thread with an unbounded queue, so tasks run one at a time in
    // submission order and wait instead of being rejected while the executor is running.
    executor = new ThreadPoolExecutor(1, 1,
      0L, TimeUnit.MILLISECONDS,
      new LinkedBlockingQueue<>(), ProfilerThread::new);
  }

  /**
   * Shuts down the profiler.
   */
  static void stop() {
    // Timeout is in seconds; when it runs out only a warning is logged, and the field is cleared
    // either way.
    final int timeout = 300;
    if (executor != null) {
      try {
        executor.shutdown();
        try {
          if (!executor.awaitTermination(timeout, TimeUnit.SECONDS)) {
            LoggerCategory.API.warn("Profiler background thread did not finish execution within " + timeout + " " +
              "seconds.");
          }
        } catch (InterruptedException ignored) {
        }
      } finally {
        executor = null;
      }
    }
  }

  /**
   * Returns the background executor for profiling.
   */
  public static ThreadPoolExecutor getExecutor() {
    return executor;
  }

  /**
   * Waits until all the pending profiler actions have been executed in the background thread.
   */
  public static void flushExecutor() {
    // Works because the single thread runs tasks in queue order, so the marker task runs only
    // after all earlier tasks; an interrupt ends the wait early without reporting it.
    final boolean[] done = new boolean[]{false};
    executor.execute(() -> {
      synchronized (done) {
        done[0] = true;
        done.notifyAll();
      }
    });
    synchronized (done) {
      try {
        while (!done[0]) {
          done.wait();
        }
      } catch (InterruptedException ignored) {
      }
    }
  }

  public static boolean isInProfilerThread() {
    return Thread.currentThread() instanceof ProfilerThread;
  }

  private static class ProfilerThread extends Thread {
    private static final String PROFILER_THREAD_NAME = "ProfilerBackground";

    ProfilerThread(Runnable r) {
      super(r, PROFILER_THREAD_NAME);
      // Non-daemon, so the JVM keeps running until stop shuts the pool down.
      setDaemon(false);
    }

    @Override
    public void run() {
      // Errors that escape the pool's worker loop are logged on the PROFILER category, with their
      // message and stack.
      try {
        super.run();
      } catch (Throwable t) {
        LoggerCategory.PROFILER.error("Unexpected error while performing profiler operation: " + t.getMessage(), t);
      }
    }
  }
}
