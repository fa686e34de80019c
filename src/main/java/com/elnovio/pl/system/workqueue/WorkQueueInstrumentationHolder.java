package com.elnovio.pl.system.workqueue;

import gw.processes.WorkQueueInstrumentation;

/**
 * Holds, per thread, the instrumentation of the work item the thread is processing.
 */
public final class WorkQueueInstrumentationHolder {
  private static final ThreadLocal<WorkQueueInstrumentation> CURRENT = new ThreadLocal<WorkQueueInstrumentation>();

  private WorkQueueInstrumentationHolder() {
  }

  /**
   * The instrumentation of the work item this thread is processing, or null outside a custom work
   * queue.
   */
  public static WorkQueueInstrumentation getCurrent() {
    return CURRENT.get();
  }

  public static void setCurrent(WorkQueueInstrumentation instrumentation) {
    CURRENT.set(instrumentation);
  }

  public static void clearCurrent() {
    CURRENT.remove();
  }
}
