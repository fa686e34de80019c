/*
 * Drives the connecting side of a link. It finishes the connect, sends framed requests each tagged
 * with a fresh message id, and matches each response frame to the SendCallback stored under that
 * id. The callback map is unsynchronized; send and dumpStatistics assert they run on the event
 * dispatch thread. Closing moves RUNNING to CLOSING_SOCKET to SHUT_DOWN: shutdown answers every
 * pending callback with a null response and then writes the closing opcode, and writeComplete
 * throws ChannelCleanlyShutdownException. doClose also answers any callbacks still pending.
 */
package com.elnovio.pl.cluster.internal.ptp;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteArrayDataOutput;
import com.elnovio.pl.cluster.internal.nbio.ClusterNbioSocketHandler;
import com.elnovio.pl.cluster.internal.nbio.WriteHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A message handler for NIO.
 */
public class PointToPointClientSendHandler extends ClusterNbioSocketHandler
{
  private final PointToPointUnicastTransportSession _transportSession;
  /**
   * Wraps from Integer.MAX_VALUE to Integer.MIN_VALUE; negative ids are used like any other.
   */
  private int _nextMessageId;
  /**
   * Maps each id to its waiting callback. An entry leaves when its response arrives or when
   * clearCallbacks runs.
   */
  private final Map<Integer, SendCallback> _callbacksByMessageId = new HashMap<Integer, SendCallback>();
  /**
   * Set by doConnect; until then it is null and toString omits the local port.
   */
  private InetSocketAddress _localAddress;

  /**
   * Changed only through the inc/dec methods and read only by dumpStatistics.
   */
  private final AtomicInteger _waitingOnCallRequestCounter = new AtomicInteger( 0 ); // For statistics/diagnostics

  private HandlerState _state = HandlerState.RUNNING;

  private static enum HandlerState
  {
    RUNNING,
    CLOSING_SOCKET,
    SHUT_DOWN
  }

  public PointToPointClientSendHandler( SocketChannel channel, PointToPointUnicastTransportSession transportSession )
    throws IOException
  {
    super( channel, transportSession.getQueue() );
    _transportSession = transportSession;
    setDataTransferStatisticsCallback( _transportSession.getStatistics() );
    _transportSession.getLogger().info( this + ": Connecting" );
  }

  @Override
  protected void doConnect() throws Exception
  {
    // A false result means the connect is still pending; it is treated as a failure, not retried.
    if( !getChannel().finishConnect() )
    {
      throw new IOException( "Socket failed to connect" );
    }
    _localAddress = (InetSocketAddress)getChannel().getLocalAddress();
    _transportSession.getLogger().info( this + ": Socket Established" );

    // Read and write interest is enabled only after the connect. Selector.wakeup makes a select
    // blocked in another thread return, so the new interest set takes effect.
    getKey().interestOps( SelectionKey.OP_READ | SelectionKey.OP_WRITE );
    getKey().selector().wakeup();
  }

  private void clearCallbacks() throws IOException
  {
    for( SendCallback sendCallback : _callbacksByMessageId.values() )
    {
      // Null with flag 0 has the same shape as the receiver's answer when its pool is shut down.
      sendCallback.callback( null, 0 );
    }

    _callbacksByMessageId.clear();
  }

  private void initiateSocketClose() throws IOException
  {
    // Precondition: every callback has already been answered, which shutdown ensures by clearing
    // them first.
    if( !_callbacksByMessageId.isEmpty() )
    {
      throw new IllegalStateException( "Handler state expected to have empty list of callbacks" );
    }

    _state = HandlerState.CLOSING_SOCKET;
    write( new WriteHandler()
    {
      public void write( ByteArrayDataOutput out )
      {
        out.writeByte( SenderOpcode.OPCODE_CLOSING.byteValue() );
      }
    } );
  }

  @Override
  protected void writeComplete()
  {
    if( _state == HandlerState.CLOSING_SOCKET )
    {
      // SHUT_DOWN is set before throwing, so any later send is rejected.
      _state = HandlerState.SHUT_DOWN;
      throw new ChannelCleanlyShutdownException();
    }
  }

  @Override
  protected void handleMessage( ByteArrayDataInput in ) throws Exception
  {
    byte receiverOpcodeByteValue = in.readByte();
    ReceiverOpcode receiverOpcode = ReceiverOpcode.forByteValue( receiverOpcodeByteValue );
    if( receiverOpcode == null )
    {
      throw new RuntimeException( "Unrecognized opcode: " + receiverOpcodeByteValue );
    }
    switch( receiverOpcode )
    {
      case OPCODE_SERIALIZED_MESSAGE_RESPONSE:
      {
        int messageId = in.readInt();
        // 1 when the receiver reports an error, 0 otherwise.
        int errorFlag = in.readInt();

        int responseLength = in.readInt();
        // A negative length gives a null response; 0 gives an empty array.
        byte[] response = responseLength < 0 ? null : readBytes( in, responseLength );

        // Removing the entry frees the id for reuse by a later send.
        SendCallback sendCallback = _callbacksByMessageId.remove( messageId );
        sendCallback.callback( response, errorFlag );
        break;
      }
      case OPCODE_CLOSING:
        throw new ChannelCleanlyShutdownException();
      default:
        throw new RuntimeException( "Unhandled opcode: " + receiverOpcode );
    }
  }

  private static byte[] readBytes( ByteArrayDataInput in, int length )
  {
    byte[] chunk = new byte[Math.min( length, 8192 )];
    ByteArrayOutputStream out = new ByteArrayOutputStream( chunk.length );
    int remaining = length;
    while( remaining > 0 )
    {
      int n = Math.min( remaining, chunk.length );
      in.readFully( chunk, 0, n );
      out.write( chunk, 0, n );
      remaining -= n;
    }
    return out.toByteArray();
  }

  @Override
  protected int doWrite() throws Exception
  {
    int msgCount = super.doWrite();
    _transportSession.getStatistics().messageSent( msgCount );
    return msgCount;
  }

  public void send( final byte[] request, SendCallback sendCallback )
  {
    assert isEventDispatchThread();

    // Rejects requests in both CLOSING_SOCKET and SHUT_DOWN.
    if( _state != HandlerState.RUNNING )
    {
      throw new RuntimeException( "Send handler cannot accept requests once it is shut down" );
    }

    int messageId;
    while( true )
    {
      // We allocate a message ID (32-bit int) per request, this ID is included in the response and is how we can match up
      // the callback we pass with the request that was sent.  The receiver only sees a message ID, and not an actual
      // callback, thus as long as message IDs are unique we can operate asynchronously without a problem.
      messageId = _nextMessageId++;
      // put returns the callback it displaced, so a non-null result means the id is still pending.
      // The old entry is restored and the next id is tried. Example: after wraparound, if id 7 is
      // still pending, 7 is restored and 8 is tried.
      SendCallback oldCallback = _callbacksByMessageId.put( messageId, sendCallback );
      if( oldCallback == null )
      {
        break;
      }
      _callbacksByMessageId.put( messageId, oldCallback );
    }

    // Write the request over the socket.
    final int finalMessageId = messageId;
    write( new WriteHandler()
    {
      public void write( ByteArrayDataOutput out )
      {
        // Request frame: opcode byte, id, payload length, payload. This is the layout the receiver
        // reads.
        out.writeByte( SenderOpcode.OPCODE_SERIALIZED_MESSAGE_REQUEST.byteValue() );
        out.writeInt( finalMessageId );
        out.writeInt( request.length );
        out.write( request );
      }
    } );
  }

  @Override
  protected void doClose( String reason ) throws Exception
  {
    _transportSession.getLogger().info( this + ": Closing (" + reason + ")" );
    _transportSession.removeSendHandler( this );
    // Setting SHUT_DOWN makes any later send throw.
    _state = HandlerState.SHUT_DOWN;

    // Pending callers get a null response instead of never hearing back.
    clearCallbacks();
  }

  @Override
  public String toString()
  {
    if( _localAddress == null )
    {
      return "Sender(serverid=" + _transportSession.getServerId() + ",remote=" + getRemoteAddress() + ")";
    }
    return "Sender(serverid=" + _transportSession.getServerId() + ",remote=" + getRemoteAddress() + ",local=" + _localAddress.getPort() + ")";
  }

  PointToPointClientSendHandlerStatistics dumpStatistics()
  {
    assert isEventDispatchThread();
    // The request count is the number of callbacks still awaiting a response.
    return new PointToPointClientSendHandlerStatistics( getRemoteAddress(),
                                                        _callbacksByMessageId.size(), _waitingOnCallRequestCounter.get(),
                                                        getQueuedWriteBuffers() );
  }

  /**
   * Receives either the response bytes and error flag from the peer, or null and 0 when pending
   * callbacks are cleared.
   */
  public static interface SendCallback
  {
    public void callback( byte[] response, int errorFlag );
  }


  void incWaitingOnCallRequestCnt()
  {
    _waitingOnCallRequestCounter.incrementAndGet();
  }

  void decWaitingOnCallRequestCnt()
  {
    _waitingOnCallRequestCounter.decrementAndGet();
  }

  /**
   * Shuts down the client send handler: all pending callbacks are invoked with a null response and cleared, then the
   * closing opcode is sent to the receiver.
   *
   * @throws java.io.IOException If an I/O error occurs
   */
  public void shutdown() throws IOException
  {
    if( _state != HandlerState.RUNNING )
    {
      throw new IllegalStateException( "Handler state expected to be " + HandlerState.RUNNING + ", but was " + _state );
    }

    // This order is required, because initiateSocketClose throws if any callback remains.
    clearCallbacks();
    initiateSocketClose();
  }

}
