package com.elnovio.commons.util;

/**
 * Counts down a time limit from when it is started.
 */
public class Timer {
  private final long _timeoutMillis;
  private long _startMillis;

  public Timer(long timeoutMillis) {
    _timeoutMillis = timeoutMillis;
  }

  public void start() {
    _startMillis = System.currentTimeMillis();
  }

  /**
   * Milliseconds left before the limit, 0 once it has passed.
   */
  public long timeRemaining() {
    return Math.max(0, _timeoutMillis - (System.currentTimeMillis() - _startMillis));
  }
}
