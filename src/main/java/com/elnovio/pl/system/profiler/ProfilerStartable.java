package com.elnovio.pl.system.profiler;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.dependency.Startable;

/**
 * Starts the profiler's background work with the server's SHUTDOWN run level and stops it when the
 * server leaves that level.
 */
public enum ProfilerStartable implements Startable {
  INSTANCE;

  @Override
  public void start() throws Exception {
    Profiler.start();
  }

  @Override
  public void stop() throws Exception {
    Profiler.stop();
  }
}
