/*
 * Serves the accepting side of a point-to-point link. It decodes framed requests from the socket,
 * runs each one through the transport callback on a thread pool, and writes back a response frame
 * that carries the same message id. Work crosses threads twice: handleMessage hands the request to
 * the pool, and the pool task hands its response write back to the handler's queue through
 * invokeLater. Two atomic counters track requests waiting in the pool and requests running, and
 * dumpStatistics snapshots them. shutdown moves the state to CLOSING_SOCKET and writes a closing
 * opcode, after which writeComplete throws ChannelCleanlyShutdownException.
 */
package com.elnovio.pl.cluster.internal.ptp;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteArrayDataOutput;
import com.elnovio.pl.cluster.internal.nbio.ClusterNbioSocketHandler;
import com.elnovio.pl.cluster.internal.nbio.WriteHandler;
import com.elnovio.pl.cluster.internal.nbio.XRunnable;

import gw.plugin.cluster.ClusterUnicastTransportCallback;
import gw.util.GosuExceptionUtil;
import gw.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A message handler for NIO.
 */
public class PointToPointClientReceiveHandler extends ClusterNbioSocketHandler
{
  private final ClusterUnicastTransportCallback _callback;
  private final PointToPointUnicastTransportSession _transportSession;
  private final ThreadPoolExecutor _threadPool;
  private final AtomicInteger _queuedRequestCounter = new AtomicInteger( 0 ); // For statistics/diagnostics
  private final AtomicInteger _processingRequestCounter = new AtomicInteger( 0 ); // For statistics/diagnostics

  /**
   * Only shutdown changes this, moving it from RUNNING to CLOSING_SOCKET; writeComplete reads it.
   */
  private HandlerState _state = HandlerState.RUNNING;

  private static enum HandlerState
  {
    RUNNING,
    CLOSING_SOCKET,
    SHUT_DOWN
  }

  public PointToPointClientReceiveHandler( SocketChannel channel, ClusterUnicastTransportCallback callback,
                                           PointToPointUnicastTransportSession transportSession, ThreadPoolExecutor threadPool )
    throws IOException
  {
    super( channel, transportSession.getQueue() );
    _transportSession = transportSession;
    _callback = callback;
    setDataTransferStatisticsCallback( _transportSession.getStatistics() );
    // toString runs here, so the channel's local address must already be readable, or the
    // constructor fails with the IOException rethrown unchecked.
    _transportSession.getLogger().info( this + ": Socket Established" );

    // Registers with the session; doClose makes the matching removal.
    _transportSession.registerReceiveHandler( this );
    _threadPool = threadPool;
  }

  @Override
  protected void doClose( String reason ) throws Exception
  {
    _transportSession.getLogger().info( this + ": Closing (" + reason + ")" );
    _transportSession.removeReceiveHandler( this );
  }

  @Override
  protected int doWrite() throws Exception
  {
    int msgCount = super.doWrite();
    _transportSession.getStatistics().messageSent( msgCount );
    return msgCount;
  }

  @Override
  protected void handleMessage( final ByteArrayDataInput in )
  {
    // A frame starts with one opcode byte. A request then carries an int message id, an int length
    // and that many payload bytes. A byte with no matching SenderOpcode is rejected at once.
    byte sendOpcodeByteValue = in.readByte();
    SenderOpcode sendOpcode = SenderOpcode.forByteValue( sendOpcodeByteValue );
    if( sendOpcode == null )
    {
      throw new RuntimeException( "Unrecognized opcode: " + sendOpcodeByteValue );
    }
    switch( sendOpcode )
    {
      case OPCODE_SERIALIZED_MESSAGE_REQUEST:
      {
        final int messageId = in.readInt();
        int messageLength = in.readInt();
        // A negative length is rejected before any bytes are read; a length of zero yields an
        // empty payload.
        if( messageLength < 0 )
        {
          throw new RuntimeException( "Invalid message length: " + messageLength );
        }
        final byte[] message = readBytes( in, messageLength );

        // The count goes up before execute because the task may start, and decrement it, before
        // execute returns; counting afterwards could briefly leave it negative.
        _queuedRequestCounter.incrementAndGet();
        boolean queued = false;
        try
        {
          _threadPool.execute( new Runnable()
          {
            public void run()
            {
              _queuedRequestCounter.decrementAndGet();
              _processingRequestCounter.incrementAndGet();

              try
              {
                // This runs on a pool thread, and the response write is posted to the queue rather
                // than issued from here.
                final byte[] response = _callback.handle( message );
                getQueue().invokeLater( new XRunnable()
                {
                  public void run() throws Exception
                  {
                    writeMessage( ReceiverOpcode.OPCODE_SERIALIZED_MESSAGE_RESPONSE, messageId, false, response );
                  }
                } );
              }
              catch( final Throwable t )
              {
                // Any Throwable from the callback, Errors included, becomes a response with error
                // flag 1 whose body is t.toString(). The statistics error is recorded inside the
                // posted task.
                String error = "Exception occurred while processing request";
                _transportSession.getLogger().error( error, t );
                getQueue().invokeLater( new XRunnable()
                {
                  public void run() throws Exception
                  {
                    byte[] errorMessage = StreamUtil.toBytes( t.toString() );
                    writeMessage( ReceiverOpcode.OPCODE_SERIALIZED_MESSAGE_RESPONSE, messageId, true, errorMessage );
                    _transportSession.getStatistics().error( error, t );
                  }
                } );
              }
              finally
              {
                // Runs on both outcomes, so the processing count returns to its prior value.
                _processingRequestCounter.decrementAndGet();
              }
            }
          } );
          queued = true;
        }
        catch( RejectedExecutionException e )
        {
          // A rejection has two cases. A shut-down pool gets an empty answer: length -1 and flag
          // 0. Any other rejection is treated as saturation and gets flag 1 with a text body.
          if( _threadPool.isShutdown() )
          {
            // Pool is shut down: answer with an empty response without the error flag
            writeMessage( ReceiverOpcode.OPCODE_SERIALIZED_MESSAGE_RESPONSE, messageId, false, null );
          }
          else
          {
            // Pool is saturated: answer with an error response
            String errorMessage = "Thread pool is saturated";
            writeMessage( ReceiverOpcode.OPCODE_SERIALIZED_MESSAGE_RESPONSE, messageId, true, StreamUtil.toBytes( errorMessage ) );
            _transportSession.getStatistics().error( errorMessage, e );
            _transportSession.getLogger().warn( "Thread pool is saturated, rejecting request", e );
          }
        }
        finally
        {
          // Balances the increment made before execute when the pool never accepted the task.
          if( !queued )
          {
            _queuedRequestCounter.decrementAndGet();
          }
        }
        break;
      }
      case OPCODE_CLOSING:
        // The peer announced it is closing.
        throw new ChannelCleanlyShutdownException();
      default:
        // Reached for any SenderOpcode value other than the two handled above.
        throw new RuntimeException( "Unhandled opcode: " + sendOpcode );
    }
  }

  private static byte[] readBytes( ByteArrayDataInput in, int length )
  {
    // Copies in chunks of at most 8192 bytes, so a large declared length does not allocate its
    // full buffer up front. Example: 20000 is read as 8192, 8192, then 3616. A length of 0 skips
    // the loop and returns an empty array.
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

  /**
   * Response frame: opcode byte, message id, error flag as an int (1 or 0), then the length and
   * bytes. The send handler's handleMessage decodes this same layout.
   */
  private void writeMessage( final ReceiverOpcode opcode, final int messageId, final boolean isError, final byte[] response )
  {
    write( new WriteHandler()
    {
      public void write( ByteArrayDataOutput out )
      {
        out.writeByte( opcode.byteValue() );
        out.writeInt( messageId );
        out.writeInt( isError ? 1 : 0 );
        if( response != null )
        {
          out.writeInt( response.length );
          out.write( response );
        }
        else
        {
          // -1 marks a null body, which keeps it distinct from an empty array (length 0).
          out.writeInt( -1 );
        }
      }
    } );
  }

  @Override
  public String toString()
  {
    int localPort;
    try
    {
      // The port is read from the channel on every call, and an IOException is rethrown unchecked.
      localPort = ((InetSocketAddress)getChannel().getLocalAddress()).getPort();
      return "Receiver(serverid=" + _transportSession.getServerId() + ",remote=" + getRemoteAddress() + ",local=" + localPort + ")";
    }
    catch( IOException ex )
    {
      throw GosuExceptionUtil.forceThrow( ex );
    }
  }

  PointToPointClientReceiveHandlerStatistics dumpStatistics()
  {
    // The counters are atomic, but the queued write-buffer count is read only on the dispatch
    // thread.
    assert isEventDispatchThread();
    return new PointToPointClientReceiveHandlerStatistics( getRemoteAddress(),
                                                           _queuedRequestCounter.get(), _processingRequestCounter.get(),
                                                           getQueuedWriteBuffers() );
  }

  public void shutdown() throws IOException
  {
    // shutdown succeeds only once; a second call throws because the state has already left
    // RUNNING.
    if( _state != HandlerState.RUNNING )
    {
      throw new IllegalStateException( "Handler state expected to be " + HandlerState.RUNNING + ", but was " + _state );
    }

    _state = HandlerState.CLOSING_SOCKET;
    write( new WriteHandler()
    {
      public void write( ByteArrayDataOutput out )
      {
        out.writeByte( ReceiverOpcode.OPCODE_CLOSING.byteValue() );
      }
    } );
  }

  @Override
  protected void writeComplete()
  {
    // Thrown on every completed write while the state is CLOSING_SOCKET.
    if( _state == HandlerState.CLOSING_SOCKET )
    {
      throw new ChannelCleanlyShutdownException();
    }
  }
}
