/*
 * Handles unicast calls inside one JVM by sending each request to the local callback on a pooled
 * thread and waiting for its reply. Only requests addressed to this node's own UUID are served,
 * and start returns that same UUID. Each successful call adds two sent and two received entries to
 * the statistics: the request and reply are each counted once going out and once coming in.
 */
package com.elnovio.pl.system.cluster.impl.singlenode;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.plugin.cluster.ClusterUnicastTransport;
import gw.plugin.cluster.ClusterUnicastTransportCallback;
import gw.plugin.cluster.ClusterUnicastTransportFactory;
import gw.plugin.cluster.TransportStatistics;

import java.io.IOException;
import java.io.Serializable;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * This is a minimum {@code ClusterUnicastTransport} implementation that can be used as the cluster transport in a single-node environment.
 * Each request is handled on a thread of a cached thread pool and the caller waits up to the given timeout for the response.
 */
public class SingleNodeClusterUnicastTransport implements ClusterUnicastTransport {
  private final UUID _uuid;
  private final ClusterUnicastTransportCallback _callback;
  /**
   * A cached pool gives each concurrent call its own thread, so requests may be handled at the
   * same time and in any order.
   */
  private final ExecutorService _executor = Executors.newCachedThreadPool(new ThreadFactoryBuilder().setNameFormat(getName() + "-Thread-%s").build());
  private final SingleNodeTransportStatistics _statistics = new SingleNodeTransportStatistics();

  protected SingleNodeClusterUnicastTransport(UUID uuid, ClusterUnicastTransportCallback callback)
  {
    _uuid = uuid;
    _callback = callback;
  }

  @Override
  public byte[] call( final byte[] request, Serializable to, int timeout) throws IOException {
    // Objects.equals lets a null target match only a null UUID. Any other address gets null
    // without running the callback or changing any count.
    if (!Objects.equals(_uuid, to)) {
      return null;
    }

    _statistics.messageSent( request.length );
    Future<byte[]> future = _executor.submit( new Callable<byte[]>()
    {
      @Override
      public byte[] call() throws Exception
      {
        // Runs on the pool thread. If the callback returns null, the length lookup fails, and the
        // caller sees it as an ExecutionException.
        _statistics.messageReceived( request.length );
        byte[] response = _callback.handle(request);
        _statistics.messageSent( response.length );
        return response;
      }
    });

    try
    {
      // The timeout is in milliseconds. For example, 5000 waits up to five seconds before a
      // TimeoutException is raised.
      byte[] response = future.get( timeout, TimeUnit.MILLISECONDS );
      _statistics.messageReceived( response.length );
      return response;
    }
    catch( ExecutionException | InterruptedException | TimeoutException e )
    {
      // Timeouts, interruptions and callback failures are all recorded as one error and raised
      // again as IOException.
      _statistics.error( "Failed to handle a request", e );
      throw new IOException( e );
    }
  }

  @Override
  public String getName() {
    return "SingleNodeUnicast";
  }

  @Override
  public Serializable start() throws IOException {
    return _uuid;
  }

  @Override
  public void stop() throws IOException {
    // shutdown stops new calls from being accepted and lets calls already submitted finish, for up
    // to 60 seconds. Interruption while waiting is only logged.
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

  public static ClusterUnicastTransportFactory factory() {
    return new ClusterUnicastTransportFactory() {
      @Override
      public ClusterUnicastTransport newClusterUnicastTransport( UUID uuid, String serverId, ClusterUnicastTransportCallback callback, String transportPrefix ) throws IOException
      {
        // The server id and transport prefix are not used. Only the UUID and callback are kept.
        return new SingleNodeClusterUnicastTransport(uuid, callback);
      }
    };
  }
}
