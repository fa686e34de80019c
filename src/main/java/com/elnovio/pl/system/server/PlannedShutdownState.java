package com.elnovio.pl.system.server;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import gw.api.system.server.ShutdownOptions;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * Holds at most one planned shutdown at a time; a non-null _shutdownFuture means one is scheduled.
 * The future resolves to true only once readiness has been reported and no
 * executeIfShutdownNotScheduled calls are still running.
 */
public class PlannedShutdownState
{

  private final Object _lock = new Object();
  private SettableFuture<Boolean> _shutdownFuture;
  private ShutdownOptions _options;
  private boolean _readyForShutdown;
  private int _executorInProgressCnt;

  /**
   * Schedules shutdown.  If a shutdown is already scheduled, the future of that shutdown is returned.
   * <p/>
   * Providing a {@code wakeUpBlock} action allows the server to immediately notify component to begin preparing for shutdown.
   *
   * @param options      {@link gw.api.system.server.ShutdownOptions} specifying the schedule and reason for shutdown.
   * @param serverStopped Is the server stopped.
   *
   * @return the future that will be used to notify interested parties when the shutdown preparation is complete.
   * This future will be resolved to <tt>true</tt> when shutdown preparation is complete or to <tt>false</tt> if
   * shutdown did not occur so that the server can become fully functional again.
   */
  public ListenableFuture<Boolean> scheduleShutdown( ShutdownOptions options, boolean serverStopped, Runnable wakeUpBlock )
  {
    // Scheduling and cancelling must run under the run level write lock, so they are serialized
    // with run level changes.
    InitTab.getInstance().checkRunLevelWriteLockIsHeldByCurrentThread();

    // Created before taking _lock and thrown away if a shutdown is already scheduled.
    SettableFuture<Boolean> future = SettableFuture.create();

    synchronized( _lock )
    {
      // A repeat call keeps the first options and does not run the new wakeUpBlock.
      if( _shutdownFuture != null )
      {
        // shutdown already scheduled - return the same shutdown future
        return _shutdownFuture;
      }
      _shutdownFuture = future;
      _options = options;
      // Readiness reported before this schedule does not count toward it.
      _readyForShutdown = false;

      // A stopped server resolves to true at once, without waiting for readiness or running calls,
      // and the wakeUpBlock is skipped.
      if( serverStopped )
      {
        // the server is already stopped - we're done collecting "ready" notifications
        _shutdownFuture.set( true );
        return future;
      }
    }

    // let subsystems know that they now need to prepare for shutdown and notify the server
    if( wakeUpBlock != null )
    {
      // Runs after _lock is released, so threads woken by the block can enter this object's
      // synchronized methods while it is still running.
      wakeUpBlock.run();
    }
    return future;
  }

  /**
   * Cancels previously scheduled shutdown.
   * <p/>
   * Providing a {@code wakeUpBlock} action allows the server to immediately notify component to cancel shutdown preparation.
   *
   * @param wakeUpBlock Action to execute to initiate the proces of canceling planned shutdown. No-op if <code>null</code>.
   */
  public void cancelShutdown( Runnable wakeUpBlock )
  {
    InitTab.getInstance().checkRunLevelWriteLockIsHeldByCurrentThread();

    synchronized( _lock )
    {
      if( _shutdownFuture == null )
      {
        // shutdown was not scheduled, nothing to cancel
        return;
      }

      // signal to anyone waiting for this value to be resolved that the shutdown has been canceled,
      // then forget about the shutdown
      _shutdownFuture.set( false );
      // If the future had already resolved to true, the earlier set has no effect. Clearing the
      // fields lets a later schedule create a new future.
      _shutdownFuture = null;
      _options = null;
      _readyForShutdown = false;
    }

    // let subsystems know that they no longer need to prepare for shutdown, shutdown has been canceled
    if( wakeUpBlock != null )
    {
      wakeUpBlock.run();
    }
  }

  /**
   * Checks whether shutdown has been scheduled and is ready to be performed.
   *
   * @return <tt>true</tt> if a shutdown is scheduled and is ready to be performed or
   * <tt>false</tt> if a shutdown is not scheduled or it has not been reported to be ready for shutdown.
   */
  public boolean isReadyForShutdown()
  {
    synchronized( _lock )
    {
      try
      {
        // isDone is checked first, so get() never blocks while _lock is held.
        return _shutdownFuture != null && _shutdownFuture.isDone() && _shutdownFuture.get()
              ;
      }
      catch( InterruptedException e )
      {
        return false;
      }
      catch( ExecutionException e )
      {
        return false;
      }
    }
  }

  /**
   * @return <tt>true</tt> if a shutdown is scheduled or <tt>false</tt> otherwise.
   */
  public boolean isPlannedShutdownScheduled()
  {
    synchronized( _lock )
    {
      return _shutdownFuture != null;
    }
  }

  /**
   * @return {@link gw.api.system.server.ShutdownOptions} that describe when and why this server will be shut down.
   * Will be set only when {@link #isPlannedShutdownScheduled()} returns <tt>true</tt>.
   */
  public ShutdownOptions getShutdownOptions()
  {
    synchronized( _lock )
    {
      return _options;
    }
  }

  /**
   * Notifies that after the last executor thread completes its execution, the server
   * will be shut down.
   *
   * @return {@code true} if the server has a shutdown scheduled.
   */
  public boolean notifyReadyForShutdown()
  {
    synchronized( _lock )
    {
      // The flag is set even when nothing is scheduled. A later scheduleShutdown resets it to
      // false.
      _readyForShutdown = true;
      maybeResolveShutdownFuture();
      // This reports whether a shutdown is scheduled, not whether the future has resolved.
      return _shutdownFuture != null;
    }
  }

  /**
   * Executes the provided {@link java.util.concurrent.Callable} if
   * shutdown has not been scheduled.  If an exception is thrown, it is propagated to the caller.
   *
   * @param call The code to run.
   * @param <T>  The type of return value for the code being executed.
   *
   * @return The result of {@code call} if executed or provided {@code shutdownScheduledValue} if shutdown is scheduled.
   * @throws Exception
   */
  public <T> T executeIfShutdownNotScheduled( T shutdownScheduledValue, Callable<T> call ) throws Exception
  {
    synchronized( _lock )
    {
      // Once a shutdown is scheduled, no new calls are admitted, so the in-progress count can only
      // drain down to zero.
      if( _shutdownFuture != null )
      {
        return shutdownScheduledValue;
      }
      _executorInProgressCnt++;
    }
    try
    {
      // The call runs outside _lock and may take any amount of time.
      return call.call();
    }
    finally
    {
      // The count is decremented even if the call throws. The last call to finish may be the one
      // that resolves the shutdown future.
      synchronized( _lock )
      {
        _executorInProgressCnt--;
        maybeResolveShutdownFuture();
      }
    }
  }

  private void maybeResolveShutdownFuture()
  {
    // Every caller must already hold _lock.
    assert Thread.holdsLock( this._lock );

    // Calling set on a future that is already done has no effect, so repeated resolution attempts
    // do no harm.
    if( _shutdownFuture != null && _readyForShutdown && _executorInProgressCnt == 0 )
    {
      // shutdown was scheduled and there are no tasks that need to be completed - resolve the shutdown future
      // with "true" to let external observers know that this server is ready to be stopped
      _shutdownFuture.set( true );
    }
  }
}
