package com.elnovio.util;

import com.elnovio.logging.Logger;

/**
 * Reports the JVM's heap use.
 */
public class MemoryUsage {
  private static final long MB = 1024 * 1024;

  private MemoryUsage() {
  }

  /**
   * Logs, at info level, the heap used, free, allocated and the most it may grow to, in MB.
   */
  public static void printMemoryUsage(org.slf4j.Logger logger) {
    Runtime runtime = Runtime.getRuntime();
    long total = runtime.totalMemory();
    long free = runtime.freeMemory();
    logger.info("Memory usage: " + (total - free) / MB + " MB used, " + free / MB + " MB free, "
        + total / MB + " MB allocated, " + runtime.maxMemory() / MB + " MB max");
  }

  public static void printMemoryUsage(Logger logger) {
    Runtime runtime = Runtime.getRuntime();
    long total = runtime.totalMemory();
    long free = runtime.freeMemory();
    logger.info("Memory usage: " + (total - free) / MB + " MB used, " + free / MB + " MB free, "
        + total / MB + " MB allocated, " + runtime.maxMemory() / MB + " MB max");
  }
}
