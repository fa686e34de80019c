package com.elnovio.pl.system.util;

/**
 * Delay timer for retries based on the Fibonacci sequence. By default, the initial delay is 16 milliseconds,
 * then 1 second, then 1 second, then 2 seconds, etc. up to a limit of 15 seconds.
 * It keeps track of whether or not you still have time remaining.
 * {@link #advance()} returns false if you no longer have time to delay.
 */
public class FibonacciDelayTimer
{
  /**
   * The timeout is measured from construction, not from the first advance.
   */
  private long _timeout; // How long is the timeout that we're shooting for (in milliseconds)
  private long _nextPeriod; // The delay time we're currently on
  private long _maximumPeriod;  // The largest amount of time we should wait between pauses
  private long _start = System.nanoTime(); // When did the timer get started? (System.nanoTime() value)
  /**
   * All three start at 1000 ms. After the initial delay, the steps run 1, 1, 2, 3, 5, 8, 13
   * seconds, then stay at the maximum (15 s by default).
   */
  private long _prev = 1000, _next = 1000, _nextnext = 1000; // Fibonacci pauses in milliseconds
  // Defaults: initial delay of 16 milliseconds and a maximum delay of 15 seconds. Can be overridden.

  /**
   * Creates a timer with the given settings.
   * @param timeout How long is the timeout that we're shooting for
   * @param initialDelay is the initial delay before the first count of the fibonacci timer
   * @param maximumDelay is the largest amount of time we should wait between pauses
   */
  public FibonacciDelayTimer(long timeout, long initialDelay, long maximumDelay)
  {
    _timeout = timeout;
    _nextPeriod = initialDelay;
    _maximumPeriod = maximumDelay;

  }

  /**
   * Constructor - uses the default initial and maximum delays
   *
   * @param timeout Timeout in milliseconds
   */
  public FibonacciDelayTimer(long timeout)
  {
    this (timeout, 16, 15 * 1000);
  }

  /**
   * Advances the timer by one tick - returns false if you're outside the timer at that point (it can always tell now what time it is)
   *
   * @return Returns TRUE if you still have time left to delay (while that's good to know, you're expected to call delay() anyway to re-use the code for counting)
   */
  public boolean advance()
  {
    boolean result = false;
    long current = System.nanoTime();
    // Adding half a million nanoseconds rounds to the nearest millisecond. For example, 1,499,999
    // ns gives 1 ms and 1,500,000 ns gives 2 ms.
    long cumulativeDelay = (current - _start + 500000) / 1000000; // This rounds nanosecond differences to milliseconds
    // If the timeout has not elapsed yet
    if (cumulativeDelay < _timeout)
    {
      //While a delay is still pending, cap it to the remaining time;
      //otherwise take the next Fibonacci step (1, 1, 2, 3, 5, ... seconds), also capped to the remaining time
      if (_nextPeriod > 0){
        // If delay() was not called since the last advance, the pending period is kept and only
        // capped, so the sequence does not move on.
        _nextPeriod = Math.min(_timeout - cumulativeDelay, _nextPeriod);
      }
      else{
        // The step is capped to the remaining time. With a 5000 ms timeout and 4200 ms elapsed, a
        // 2000 ms step becomes 800 ms.
        _nextPeriod = Math.min(_timeout - cumulativeDelay, _next);
        _prev = _next;
        _next = _nextnext;
        //If the next increase is more than the Max, replace it with the max
        _nextnext = Math.min(_prev + _next, _maximumPeriod);
      }
      result = true;
    }

    return result;
  }

  /**
   * makes the thread wait as long as the Fibonacci timer has counted
   * @throws InterruptedException - if interrupted while sleeping
   */
  public void delay() throws InterruptedException
  {
    // Clearing the period makes the next advance take a fresh Fibonacci step. A second delay()
    // without an advance does not sleep.
    if (_nextPeriod > 0)
    {
      Thread.sleep(_nextPeriod);
      _nextPeriod = 0;
    }
  }
}
