package com.elnovio.pl.cluster.internal.ptp;

import com.elnovio.pl.cluster.internal.nbio.ClusterNbioHandler;

import gw.plugin.cluster.ClusterUnicastTransportCallback;
import gw.util.GosuExceptionUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Handles TCP/IP connection requests.
 */
class PointToPointServerSocketHandler extends ClusterNbioHandler<ServerSocketChannel>
{
  /**
   * Listens for incoming connections and gives each accepted socket its own receive handler,
   * sharing one callback and thread pool.
   */
  private final ClusterUnicastTransportCallback _callback;
  private final PointToPointUnicastTransportSession _transportSession;
  private final ThreadPoolExecutor _threadPool;

  public PointToPointServerSocketHandler( ServerSocketChannel serverSocketChannel,
                                          ClusterUnicastTransportCallback callback,
                                          PointToPointUnicastTransportSession transportSession,
                                          ThreadPoolExecutor threadPool )
  {
    super( serverSocketChannel, transportSession.getQueue() );
    _transportSession = transportSession;
    _callback = callback;
    _threadPool = threadPool;
    _transportSession.getLogger().info( this + ": Listening..." );
  }

  /**
   * Accepts a socket connection for a newly-connecting client.  After accepting a connect we immediately queue a read
   * on the socket for it to eventually read the contents of whatever is sent over the socket.
   *
   * @throws Exception If an I/O error occurs
   */
  @Override
  protected void doAccept() throws Exception
  {
    // The session configures the accepted channel before any handler wraps it.
    SocketChannel socketChannel = _transportSession.configureChannel( getChannel().accept() );

    // The new handler registers itself with the session in its constructor.
    PointToPointClientReceiveHandler receiveHandler = new PointToPointClientReceiveHandler(
      socketChannel, _callback, _transportSession, _threadPool );
    // Only read interest is set; the receive handler waits for requests before it writes anything.
    getQueue().register( receiveHandler, SelectionKey.OP_READ );
  }

  @Override
  public String toString()
  {
    int port;
    try
    {
      port = ((InetSocketAddress)getChannel().getLocalAddress()).getPort();
      return "Listener(serverid=" + _transportSession.getServerId() + ",port=" + port + ")";
    }
    catch( IOException ex )
    {
      // An I/O failure reading the local address is rethrown unchecked.
      throw GosuExceptionUtil.forceThrow( ex );
    }
  }
}
