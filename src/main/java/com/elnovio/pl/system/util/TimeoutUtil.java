package com.elnovio.pl.system.util;

public class TimeoutUtil
{
  private static final int _defaultTimeout = 10000;

  /**
   * Execute {@link TimeoutRunnable#run} with a timeout of 10 seconds.
   * Like {@link #callWithTimeout(TimeoutRunnable)}, but rethrows any exception thrown by the runnable.
   */
  public static boolean callWithTimeoutRethrowExceptions(TimeoutRunnable r) throws Throwable
  {
    return callWithTimeoutRethrowExceptions(r, _defaultTimeout);
  }

  /**
   * Execute {@link TimeoutRunnable#run} with a timeout passed in as parameter.
   * Like {@link #callWithTimeout(TimeoutRunnable, int)}, but rethrows any exception thrown by the runnable.
   *
   * @param r the runnable
   * @param timeout - number of milliseconds
   * @return true if the thread finished within the timeout
   */
  public static boolean callWithTimeoutRethrowExceptions(TimeoutRunnable r, int timeout) throws Throwable
  {
    return callWithTimeout(r, timeout, true);
  }

  /**
   * Execute {@link TimeoutRunnable#run} with a timeout of 10 seconds.
   *
   * @return true if the thread finished within the timeout
   */
  public static boolean callWithTimeout(TimeoutRunnable r)
  {
    return callWithTimeout(r, _defaultTimeout);
  }

  /**
   * Execute {@link TimeoutRunnable#run} with a timeout passed in as parameter.
   *
   * @param r the runnable
   * @param timeout - number of milliseconds
   * @return true if the thread finished within the timeout
   */
  public static boolean callWithTimeout(TimeoutRunnable r, int timeout)
  {
    try
    {
      return callWithTimeout(r, timeout, false);
    }
    catch (Throwable e)
    {
      // Any exception from the runnable counts as not finished.
      return false;
    }
  }

  private static boolean callWithTimeout(TimeoutRunnable r, int timeout, boolean rethrowExceptions) throws Throwable
  {
    Thread t = new Thread(r);
    // Daemon, so a runnable still running after the timeout does not keep the JVM alive. The
    // thread is never stopped.
    t.setDaemon(true);
    t.start();

    try
    {
      // An interrupt ends the wait early and is not passed on. The alive check below decides the
      // result.
      t.join(timeout);
    }
    catch (InterruptedException ignored)
    {
    }

    if (t.isAlive())
    {
      // The runnable is told it timed out, but it keeps running in the background.
      r.setTimedOut();
      return false;
    }
    else
    {
      // A failure stored by the runnable is rethrown only on request. Otherwise a finished thread
      // returns true even if it failed.
      if (rethrowExceptions && r.getThrowable() != null)
      {
        throw r.getThrowable();
      }
      else
      {
        return true;
      }
    }
  }
}
