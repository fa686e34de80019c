/*
 * Wall-clock time source for profiler stacks, shared as one instance because the constructor is
 * private.
 */
package com.elnovio.commons.profiler;

/**
 * Reads the wall clock.
 */
public class SystemProfilerClock implements ProfilerClock
{
  public static final SystemProfilerClock INSTANCE = new SystemProfilerClock();

  private SystemProfilerClock()
  {
  }

  public long currentTimeInMillis()
  {
    // Epoch milliseconds, which shift if the system clock is reset.
    return System.currentTimeMillis();
  }
}
