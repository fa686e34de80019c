package com.elnovio.commons.profiler;

/**
 * Reads the high-resolution timer. Its values only make sense as differences from one another.
 */
public class HiResProfilerClock implements ProfilerClock
{
  public static final HiResProfilerClock INSTANCE = new HiResProfilerClock();

  private HiResProfilerClock()
  {
  }

  public long currentTimeInMillis()
  {
    return System.nanoTime() / 1000000L;
  }
}
