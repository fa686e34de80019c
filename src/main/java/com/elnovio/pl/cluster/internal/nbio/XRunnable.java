package com.elnovio.pl.cluster.internal.nbio;

public interface XRunnable {
  /**
   * Runs the task; unlike Runnable it may throw a checked exception.
   */
  void run() throws Exception;
}
