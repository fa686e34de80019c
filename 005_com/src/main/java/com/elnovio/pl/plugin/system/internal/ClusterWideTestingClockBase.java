/*
 * Keeps a testing clock whose state is stored in the database and kept in step across cluster
 * members. A time change validates and saves the new state, then broadcasts a reload message. Each
 * receiving member schedules a reload of the state from the database on its single-thread
 * executor, then sends an acknowledgement that the initiator tallies against a pending request.
 * Subclasses define how a state maps to a time and how it is stored. start must run before
 * getCurrentTime, and stop clears the state so start can run again.
 */
package com.elnovio.pl.plugin.system.internal;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Throwables;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.elnovio.pl.system.cluster.ClusterChannel;
import com.elnovio.pl.system.cluster.ClusterMember;
import com.elnovio.pl.system.cluster.ClusterMessageHandler;
import com.elnovio.pl.system.cluster.ClusterMessageListener;
import com.elnovio.pl.system.dependency.CustomizableSystemClock;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.util.SystemClock;

import gw.api.system.PLConfigParameters;
import gw.api.system.PLLoggerCategory;
import gw.plugin.system.ChangeTimeRequest;
import gw.plugin.system.ITestingClock;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;
import java.util.OptionalLong;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

abstract class ClusterWideTestingClockBase<T> implements ITestingClock
{
  /**
   * Requests awaiting acknowledgements, keyed by request id; entries expire after the request
   * timeout read when the instance is built, and AckHandler ignores acks for expired entries.
   */
  private final Cache<UUID, ChangeTimeRequestImpl> _pendingRequests = CacheBuilder.newBuilder()
      .expireAfterWrite( getChangeTimeRequestTimeoutSeconds(), TimeUnit.SECONDS )
      .build();
  /**
   * Null means the clock is not started; volatile so reloads done on the executor thread are seen
   * by callers of getCurrentTime.
   */
  private volatile T _state;

  private volatile ScheduledExecutorService _executor;

  private static final int EXECUTOR_TERMINATION_TIMEOUT_SEC = 300;

  private final ClusterMessageListener _reloadTimeListener = new ReloadTimeListener();
  private final ClusterMessageHandler _ackHandler = new AckHandler();

  @Override
  public final long getCurrentTime()
  {
    // The volatile field is read once so the null check and the conversion use the same value.
    T state = _state;
    if( state == null )
    {
      throw new IllegalStateException( "The plugin is not started" );
    }
    return stateToTime( state );
  }

  @Override
  public final void setCurrentTime( long time )
  {
    // Without clustering the change is applied in place: validate, persist, then update the
    // in-memory state and log it.
    if( !isClusteringEnabled() )
    {
      T newState = timeToState( time );
      validateChangeTimeRequest( newState, time );
      saveStateToDatabase( newState, OptionalLong.of( time ) );
      setState( newState );
    }
    else
    {
      try
      {
        // Blocks on the request; ExecutionException or TimeoutException is rethrown unchecked.
        setCurrentTimeAsync( time ).waitFor();
      }
      catch( ExecutionException | TimeoutException e )
      {
        throw Throwables.propagate( e );
      }
    }
  }

  @Override
  public final ChangeTimeRequest setCurrentTimeAsync( long time )
  {
    T newState = timeToState( time );
    validateChangeTimeRequest( newState, time );
    UUID requestId = UUID.randomUUID();
    PLLoggerCategory.PLUGIN.info( "{}: Changing time from {} to {}, request id: {}",
        getName(), new Date( getCurrentTime() ), new Date( time ), requestId );

    // The new state is committed before any member is told to reload, because receivers read it
    // from the database, not from the message.
    saveStateToDatabase( newState, OptionalLong.of( time ) );

    ClusterChannel clusterChannel = getClusterChannel();
    long delaySec = isClusteringEnabled() ? getClusterClockChangeDelaySeconds() : 0L;
    ChangeTimeRequestImpl request =
        new ChangeTimeRequestImpl( clusterChannel, time, delaySec, getChangeTimeRequestTimeoutSeconds(), TimeUnit.SECONDS );
    _pendingRequests.put( requestId, request );
    // Zero tells receivers to reload at once; otherwise this is an absolute real-clock instant,
    // e.g. a 5 s delay at real time 1,000,000 ms gives 1,005,000, and each member waits only what
    // remains at its own real clock.
    long realTimeWhenReload = delaySec > 0L ? getRealClock().currentTimeMillis() + TimeUnit.SECONDS.toMillis( delaySec ) : 0L;
    clusterChannel.send( new ReloadTimeMessage( requestId, realTimeWhenReload ) );
    return request;
  }

  @Override
  public final boolean isClusterWide()
  {
    return true;
  }

  @Nullable
  protected abstract T loadStateFromDatabase( boolean initialization );

  protected abstract void saveStateToDatabase( T state, OptionalLong currentTime );

  @Nonnull
  protected abstract T getInitialState();

  protected abstract T timeToState( long currentTime );

  protected abstract long stateToTime( T state );

  protected abstract void validateChangeTimeRequest( T newState, long newTime );

  protected final SystemClock getRealClock()
  {
    // A customizable clock is unwrapped so delays and offsets are measured against real wall time,
    // not a possibly adjusted time.
    SystemClock currentClock = PLDependencies.getSystemClock();
    if( currentClock instanceof CustomizableSystemClock )
    {
      return ( (CustomizableSystemClock)currentClock ).getRealClock();
    }
    else
    {
      return currentClock;
    }
  }

  protected void logTimeChanged( T newState )
  {
    PLLoggerCategory.PLUGIN.info( "Testing clock time set to {}", new Date( stateToTime( newState ) ) );
  }

  @VisibleForTesting
  boolean isClusteringEnabled()
  {
    return PLConfigParameters.ClusteringEnabled.getValue();
  }

  @VisibleForTesting
  ClusterChannel getClusterChannel()
  {
    return ServerDependencies.getClusterChannel();
  }

  @VisibleForTesting
  int getClusterClockChangeDelaySeconds()
  {
    return PLConfigParameters.ClusterClockChangeDelaySeconds.getValue();
  }

  @VisibleForTesting
  int getChangeTimeRequestTimeoutSeconds()
  {
    // Three times the change delay, with a floor of 1 s: a delay of 10 gives 30 s, and a delay of
    // 0 gives 3 s.
    return Math.max( getClusterClockChangeDelaySeconds(), 1 ) * 3;
  }

  @VisibleForTesting
  T getState()
  {
    return _state;
  }

  @Override
  public final void start()
  {
    // A non-null state marks a started clock; a second start without stop fails.
    if( _state != null )
    {
      throw new IllegalStateException( "The plugin is already started" );
    }

    // The executor is created before the listener is registered, because the listener schedules
    // reloads on it.
    _executor = createExecutor();

    getClusterChannel().registerMessageHandler( ReloadTimeAck.class, _ackHandler );
    getClusterChannel().registerMessageListener( ReloadTimeMessage.class, _reloadTimeListener );

    // Load the stored state, or store the initial state if none exists yet
    T state = loadStateFromDatabase( true );

    // With nothing stored yet, the initial state is saved so other members will load the same
    // value.
    if( state == null )
    {
      state = getInitialState();
      saveStateToDatabase( state, OptionalLong.empty() );
    }
    _state = state;
  }

  private ScheduledExecutorService createExecutor()
  {
    ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor( 1, new ThreadFactoryBuilder()
        .setNameFormat( getName() )
        .setDaemon( true )
        .build() );
    // Delayed reloads still queued at shutdown are dropped instead of run.
    executor.setExecuteExistingDelayedTasksAfterShutdownPolicy( false );
    executor.setKeepAliveTime( getChangeTimeRequestTimeoutSeconds(), TimeUnit.SECONDS );
    // The timeout is at least 3 s, so the idle worker thread may end after that long and is
    // recreated on demand.
    executor.allowCoreThreadTimeOut( getChangeTimeRequestTimeoutSeconds() > 0 );
    return executor;
  }

  private void setState( final T newState )
  {
    _state = newState;
    logTimeChanged( newState );
  }

  @Override
  public final void stop()
  {
    try
    {
      getClusterChannel().unregisterMessageListener( _reloadTimeListener );
      getClusterChannel().unregisterMessageHandler( _ackHandler );
      if( _executor != null )
      {
        _executor.shutdown();
        try
        {
          // Waits up to 300 s for a running reload to finish; on timeout only a warning is logged.
          if( !_executor.awaitTermination( EXECUTOR_TERMINATION_TIMEOUT_SEC, TimeUnit.SECONDS ) )
          {
            PLLoggerCategory.PLUGIN.warn( "{}: Shutdown timed out after {} seconds", getName(), EXECUTOR_TERMINATION_TIMEOUT_SEC );
          }
        }
        catch( InterruptedException e )
        {
          // Restores the interrupt flag before rethrowing the interruption unchecked.
          Thread.currentThread().interrupt();
          throw Throwables.propagate( e );
        }
      }
      _executor = null;
    }
    finally
    {
      // Done in finally so the clock counts as stopped even if unregistering or shutdown fails.
      _state = null;
    }
  }

  private String getName()
  {
    return getClass().getSimpleName();
  }


  /**
   * Broadcast to members; holds the request id and the real-clock time in ms to reload at, where 0
   * means immediately.
   */
  private static class ReloadTimeMessage implements Serializable
  {
    private final UUID _requestId;
    private final long _realTimeWhenReload;

    private ReloadTimeMessage( UUID requestId, long realTimeWhenReload )
    {
      _requestId = requestId;
      _realTimeWhenReload = realTimeWhenReload;
    }
  }

  /**
   * Reply from a member to the initiator, saying whether its reload succeeded.
   */
  private static class ReloadTimeAck implements Serializable
  {
    private final UUID _requestId;
    private final boolean _success;

    private ReloadTimeAck( UUID requestId, boolean success )
    {
      _requestId = requestId;
      _success = success;
    }
  }

  private class ReloadTimeListener implements ClusterMessageListener
  {
    @Override
    public void receive( Object object, final ClusterMember source )
    {
      final ReloadTimeMessage message = (ReloadTimeMessage)object;

      String whenLogMsg = message._realTimeWhenReload != 0L
          ? "at " + new Date( message._realTimeWhenReload ).toString()
          : "right now";
      PLLoggerCategory.PLUGIN.info( "{}: Received a request {} to change clock time {}, initiator: {}",
          getName(), message._requestId, whenLogMsg, source.getServerId() );
      long delay = getDelay( message );
      // A negative delay is only logged; the scheduled executor runs a task with a negative delay
      // without waiting.
      if( delay < 0L )
      {
        PLLoggerCategory.PLUGIN.warn( "{}: {} is in the past, the request will be processed right now",
            getName(), new Date( message._realTimeWhenReload ) );
      }

      _executor.schedule( () -> handleChangeTimeRequest( message._requestId, source ), delay, TimeUnit.MILLISECONDS );
    }

    private long getDelay( ReloadTimeMessage message )
    {
      return message._realTimeWhenReload == 0L
        ? 0L
        : message._realTimeWhenReload - getRealClock().currentTimeMillis();
    }

    private void handleChangeTimeRequest( UUID requestId, ClusterMember initiator )
    {
      Throwable throwable = null;
      try
      {
        // The state is reloaded with initialization false; requireNonNull turns a missing stored
        // value into a failure that is reported as an unsuccessful ack.
        T newState = Objects.requireNonNull( loadStateFromDatabase( false ) );
        setState( newState );
      }
      catch( Throwable t )
      {
        throwable = t;
        throw t;
      }
      finally
      {
        try
        {
          // The ack is sent in finally so the initiator hears back even on failure; success is
          // true only if the reload did not throw.
          getClusterChannel().call( new ReloadTimeAck( requestId, throwable == null ), initiator );
        }
        catch( Throwable t )
        {
          // If the reload succeeded, an ack failure is thrown; if the reload failed, the ack
          // failure is attached as suppressed to the original error, which keeps propagating.
          if( throwable == null )
          {
            throw Throwables.propagate( t );
          }
          else
          {
            throwable.addSuppressed( t );
          }
        }
      }
    }
  }

  private class AckHandler implements ClusterMessageHandler
  {
    @Override
    public Object handle( Object object, ClusterMember source ) throws Exception
    {
      ReloadTimeAck ack = (ReloadTimeAck)object;
      PLLoggerCategory.PLUGIN.trace( "{}: Received acknowledgement of changing time: {} from: {}",
          getName(), ack._requestId, source.getServerId() );
      ChangeTimeRequestImpl request = _pendingRequests.getIfPresent( ack._requestId );
      if( request != null )
      {
        request.ackRequest( source, ack._success );
        // A completed request is removed at once instead of waiting for expiry, so repeated acks
        // for it are ignored.
        if( request.areAllAcksReceived() )
        {
          PLLoggerCategory.PLUGIN.trace( "{}: All acknowledgement of changing time: {} were received",
              getName(), ack._requestId );
          _pendingRequests.invalidate( ack._requestId );
        }
      }
      else
      {
        PLLoggerCategory.PLUGIN.trace( "{}: Received acknowledgement, but request not found, id: {}. Ignore it.",
            getName(), ack._requestId );
      }
      return null;
    }
  }
}
