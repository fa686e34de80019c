package com.elnovio.commons.profiler;

import com.elnovio.logging.LoggerCategory;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs profiler work on one non-daemon thread. The queue is unbounded, so tasks run one at a time
 * in submission order.
 */
public class ProfilerBackground {
  private static ThreadPoolExecutor executor;
  private static final String PROFILER_THREAD_NAME = "ProfilerBackground";

  static void start() {
    executor = new ThreadPoolExecutor(
        1, // core pool size
        1, // maximum pool size
        0, TimeUnit.MILLISECONDS, // keep alive time, only used to reduce size after idle, not allowed to drop below core size, so no idle time
        new LinkedBlockingQueue<Runnable>(), // unbounded queue
        new ThreadFactory() {
          @Override
          public Thread newThread(final Runnable r) {
            // The fixed name is what isInProfilerThread matches on.
            final Thread t = new Thread(r, PROFILER_THREAD_NAME) {
              @Override
              public void run() {
                try {
                  // An exception escaping a task would end the worker silently. It is logged here,
                  // and the executor starts a replacement thread.
                  super.run();
                } catch (Throwable t) {
                  LoggerCategory.PROFILER.error("Unexpected error while performing profiler operation: "+t.getMessage(), t);
                }
              }
            };
            // Non-daemon, so the JVM waits for queued work until stop shuts the executor down.
            t.setDaemon(false);
            return t;
          }
        }
    );
    // The worker exists before the first task is submitted.
    executor.prestartAllCoreThreads();
  }
  
  static void stop() {
    // Seconds, so 300 waits up to five minutes for queued tasks.
    final int timeout = 300;
    if (executor!=null) {
      try {
        // Queued tasks still run; new ones are rejected.
        executor.shutdown();
        try {
          if (!executor.awaitTermination(timeout, TimeUnit.SECONDS)) {
            LoggerCategory.API.warn("Profiler background thread did not finish execution within "+timeout+" seconds.");
          }
        } catch (InterruptedException e) {
          // ignore
        }
      } finally {
        // Cleared even when the wait times out or is interrupted, so getExecutor then returns
        // null.
        executor = null;
      }
    }
  }
  
  public static ThreadPoolExecutor getExecutor() {
    return executor;
  }
  
  /**
   * Flushes all jobs already scheduled to run and waits until there is no more job running.
   * <br>
   * This should only be used in test mode, otherwise it will have a performance impact.
   * <br>
   * Should only be called from the main thread (for example the test case thread), i.e. not from within <tt>ProfilerBackground.getExecutor()</tt> or <tt>ProfilerBackground.executor.execute()</tt>
   */
  public static void flushExecutor() {
    // This method is implemented by adding a new job to the queue and waiting until it's executed.
    // This works fine if the executor is single-threaded and no more jobs will be added in parallel while waiting.
    final boolean[] done = new boolean[] {false};
    // Works only because the pool has one thread and a FIFO queue: this marker runs after
    // everything queued before it. Throws NullPointerException if start was not called.
    executor.execute(new Runnable() {
      @Override
      public void run() {
        synchronized (done) {
          done[0] = true;
          done.notifyAll();
        }
      }
    });
    synchronized (done) {
      try {
        // The loop covers spurious wakeups. An interrupt ends the wait early, and the interrupt
        // flag is not restored.
        while (!done[0]) {
          done.wait();
        }
      } catch (InterruptedException e) {
        // ignore
      }
    }
  }
  
  /**
   * Checks whether or not the current execution is within the profiler thread. It should not be
   * used other than by the profiler, so it's not scriptable.
   * 
   * @return <tt>true</tt> if the current executing thread is the profiler thread, <tt>false</tt> otherwise.
   */
  public static boolean isInProfilerThread() {
    // Any thread carrying this exact name counts.
    return Thread.currentThread().getName().equals(PROFILER_THREAD_NAME);
  }
}
