package com.elnovio.pl.system.util;

/**
 * Work run by TimeoutUtil on its own thread. run calls doRun and keeps whatever it throws, so the
 * caller can rethrow it; isTimedOut tells the work that the caller stopped waiting for it.
 */
public abstract class TimeoutRunnable implements Runnable
{
  private volatile Throwable _throwable;
  private volatile boolean _timedOut;

  protected abstract void doRun() throws Throwable;

  public final void run()
  {
    try
    {
      doRun();
    }
    catch (Throwable t)
    {
      _throwable = t;
    }
  }

  public Throwable getThrowable()
  {
    return _throwable;
  }

  public void setTimedOut()
  {
    _timedOut = true;
  }

  public boolean isTimedOut()
  {
    return _timedOut;
  }
}
