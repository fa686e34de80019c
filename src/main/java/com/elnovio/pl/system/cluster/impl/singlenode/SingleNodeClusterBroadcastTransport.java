package com.elnovio.pl.system.cluster.impl.singlenode;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.plugin.cluster.ClusterBroadcastTransport;
import gw.plugin.cluster.ClusterBroadcastTransportCallback;
import gw.plugin.cluster.ClusterBroadcastTransportFactory;
import gw.plugin.cluster.TransportStatistics;

import java.io.Flushable;
import java.io.IOException;
import java.io.Serializable;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * This is a minimum {@code ClusterBroadcastTransport} implementation that can be used as the cluster transport in a single-node environment.
 * Each message sent is processed asynchronously using a thread of a single-threaded {@code ExecutorService}. Using multiple threads
 * could cause messages to be processed out of order. Since a single thread is used, flushing is
 * technically not needed but it is supported.
 */
public class SingleNodeClusterBroadcastTransport implements ClusterBroadcastTransport, Flushable
{
  private final ClusterBroadcastTransportCallback _callback;
  /**
   * One worker thread delivers messages in send order. The thread name is built in a field
   * initializer, which relies on getName returning a constant.
   */
  private final ExecutorService _executor = Executors.newSingleThreadExecutor(new ThreadFactoryBuilder().setNameFormat(getName() + "-Thread").build());
  private final SingleNodeTransportStatistics _statistics = new SingleNodeTransportStatistics();

  protected SingleNodeClusterBroadcastTransport( ClusterBroadcastTransportCallback callback )
  {
    _callback = callback;
  }

  @Override
  public void send( final byte[] message ) throws IOException
  {
    // Counted as sent before delivery. It is counted as received only if the callback returns
    // normally, so a failed delivery shows as sent plus an error.
    _statistics.messageSent( message.length );
    // Once stop() has shut the executor down, execute rejects further messages with
    // RejectedExecutionException.
    _executor.execute( new Runnable() {
      @Override
      public void run()
      {
        try
        {
          _callback.receive( message );
          _statistics.messageReceived( message.length );
        }
        catch( Throwable t )
        {
          PLLoggerCategory.SERVER_CLUSTER.error( "Could not handle message", t );
          _statistics.error( "Could not handle message", t );
        }
      }
    } );
  }

  /**
   * Flushes the send queue. This issues a Runnable directly to the executor. Once it runs, it is guaranteed that all
   * previously queued messages have been dispatched.
   */
  @Override
  public void flush() throws IOException
  {
    if( _executor.isShutdown() || _executor.isTerminated() )
    {
      //we've been shutdown, nothing to do
      return;
    }

    //do nothing runnable
    Future<?> future = _executor.submit( new Runnable()
    {
      @Override
      public void run()
      {
      }
    } );

    try
    {
      // Waits up to one hour. A timeout, an interruption or a failure is rethrown as IOException.
      future.get( 3600, TimeUnit.SECONDS );
    }
    catch( Exception e )
    {
      throw new IOException( e.getMessage(), e );
    }
  }

  @Override
  public String getName()
  {
    return "SingleNodeBroadcast";
  }

  @Override
  public Serializable start() throws IOException
  {
    // Returns null: this transport has no address to publish.
    return null;
  }

  @Override
  public void stop() throws IOException
  {
    // Queued messages still drain after shutdown. stop waits up to 60 seconds and only logs if the
    // queue is not finished.
    _executor.shutdown();
    long stopTimeout = 60;
    try
    {
      if( !_executor.awaitTermination( stopTimeout, TimeUnit.SECONDS ) )
      {
        PLLoggerCategory.SERVER_CLUSTER.warn( "Thread pool did not stop after {} seconds.", stopTimeout );
      }
    }
    catch( InterruptedException e )
    {
      PLLoggerCategory.SERVER_CLUSTER.warn( "Thread was interrupted", e );
    }
  }

  @Override
  public TransportStatistics getStatistics()
  {
    return _statistics;
  }

  public static ClusterBroadcastTransportFactory factory()
  {
    // The uuid, server id and prefix are ignored.
    return new ClusterBroadcastTransportFactory()
    {
      @Override
      public ClusterBroadcastTransport newClusterBroadcastTransport( UUID uuid, String serverId, ClusterBroadcastTransportCallback callback, String transportPrefix ) throws IOException
      {
        return new SingleNodeClusterBroadcastTransport( callback );
      }
    };
  }

}
