package com.elnovio.commons.profiler;

/**
 * The time source a profiler stack reads its push and pop times from.
 */
public interface ProfilerClock
{
  long currentTimeInMillis();
}
