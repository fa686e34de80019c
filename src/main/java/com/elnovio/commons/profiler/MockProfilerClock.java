package com.elnovio.commons.profiler;

/**
 * A clock that stands still at the time last set.
 */
public class MockProfilerClock implements ProfilerClock
{
  private long _time;

  public void setTime( long time )
  {
    _time = time;
  }

  public long currentTimeInMillis()
  {
    return _time;
  }
}
