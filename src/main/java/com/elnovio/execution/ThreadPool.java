package com.elnovio.execution;

import java.util.concurrent.Future;

/**
 * A named pool of threads that inbound integrations run their work on.
 */
public interface ThreadPool {

  /**
   * Creates the pool's threads.
   */
  void init();

  /**
   * @return the pool's configured name
   */
  String name();

  /**
   * Runs the work on one of the pool's threads.
   */
  Future<?> submit(Runnable work);

  void shutdown();
}
