/*
 * Runs a localhost UDP relay that rebroadcasts each received datagram to every other client port
 * it has seen. ensureLocalServerOnPort starts a server only when the port can't be bound by
 * someone else. The server's daemon thread receives each packet, records the sender's port as a
 * client, and resends the text from the server's own socket. Client ports are saved as
 * newline-separated integers in a file in the system temp directory. A restarted server reloads
 * that file and keeps only the ports that are still bound. After start, the client set is read and
 * written only on the read thread.
 */
package com.elnovio.commons.util.datagram;

import gw.pl.logging.LoggerCategory;
import gw.pl.util.FileUtil;
import gw.util.StreamUtil;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;

/**
 * Collects updates from local clients and forwards them to the other registered clients
 */
class DatagramServer
{
  public static final String DATAGRAM_SERVER_READ_THREAD = "DatagramServerReadThread";
  static boolean DEBUG = false;

  private int _port = -1;
  private DatagramSocket _socket;
  private HashSet<Integer> _clients = new HashSet<>();
  private File _clientFile;
  private Thread _readThread;

  public static void ensureLocalServerOnPort( int port )
  {
    if( !isPortInUse( port ) )
    {
      debug( "Starting DatagramServer on localhost:" + port );
      DatagramServer datagramServer = new DatagramServer( port );
      datagramServer.start();
    }
    else
    {
      debug("DatagramServer found running");
    }
  }

  /**
   * Binding and then closing a socket succeeds only when the port is free, so a failed bind, which
   * leaves socket null, is reported as in use.
   */
  private static boolean isPortInUse( int port )
  {
    DatagramSocket socket = null;

    try
    {
      socket = new DatagramSocket( port, InetAddress.getByName( "localhost" ) );
    }
    catch( IOException e )
    {
    }
    finally
    {
      if( socket != null )
      {
        socket.close();
      }
    }

    return socket == null;
  }

  private DatagramServer( int port )
  {
    _port = port;
  }

  public void start()
  {
    // The client file is loaded before the read thread starts, so forwarding already reaches the
    // clients of an earlier run.
    initClientFile();

    try
    {
      try
      {
        _socket = new DatagramSocket( _port, InetAddress.getByName( "localhost" ) );
      }
      catch( UnknownHostException e )
      {
        throw new RuntimeException( e );
      }

      _readThread = new DatagramClientServerThread( DATAGRAM_SERVER_READ_THREAD, new Runnable()
      {
        @Override
        public void run()
        {
          //noinspection InfiniteLoopStatement
          while( true )
          {
            // Each packet is received into a fresh 1024-byte buffer, and the part of a longer
            // datagram that doesn't fit is discarded.
            DatagramPacket p = new DatagramPacket( new byte[1024], 0, 1024 );
            try
            {
              _socket.receive( p );
              Integer port = p.getPort();
              if( !_clients.contains( port ) )
              {
                debug( "New client registered : " + port );
                _clients.add( port );
                saveClientsFile();
              }

              _clients.add( port );
              // getLength limits the conversion to the bytes actually received, not the whole
              // buffer.
              forwardMessage( port, StreamUtil.toString( p.getData(), 0, p.getLength() ) );
            }
            catch( IOException e )
            {
              // Any receive failure ends the read thread, and no packets are relayed after that.
              throw new RuntimeException( e );
            }
          }
        }
      } );

      // As a daemon, the read thread does not keep the JVM alive.
      _readThread.setDaemon( true );
      _readThread.start();
    }
    catch( SocketException e )
    {
      throw new RuntimeException( e );
    }
  }

  private void initClientFile()
  {
    // The temp directory is found by creating a temp file, deleting it and taking its parent
    // directory.
    File tempDir = new File( getTempDir() );
    _clientFile = new File( tempDir, "DatagramServerClients.ser" );
    if( _clientFile.exists() )
    {
      debug("DatagramServer client file exists");
      _clients = parseClientFile();
    }
    else
    {
      try
      {
        debug("DatagramServer client file does not exist, creating");
        _clientFile.createNewFile();
      }
      catch( IOException e )
      {
        throw new RuntimeException( e );
      }
    }
  }

  private String getTempDir()
  {
    try
    {
      File tempFile = File.createTempFile( "DatagramServer", "tmp" );
      tempFile.delete();
      return tempFile.getParent();
    }
    catch( IOException e )
    {
      throw new RuntimeException( e );
    }
  }

  private void saveClientsFile()
  {
    StringBuilder sb = new StringBuilder();
    for( Integer client : _clients )
    {
      sb.append( client ).append("\n");
    }

    try
    {
      // A failed write is ignored, and the in-memory client set stays in use.
      FileUtil.write( _clientFile, sb.toString() );
      debug("Saving client file :\n" + sb.toString());
    }
    catch( UncheckedIOException e )
    {
      // ok
    }
  }

  private HashSet<Integer> parseClientFile()
  {
    HashSet<Integer> hashSet = new HashSet<>();
    try
    {
      String fileContents = FileUtil.getContent( _clientFile );
      debug("Parsing client file :\n" + fileContents);
      String[] strings = fileContents.split( "\n" );
      for( String string : strings )
      {
        int clientPort = Integer.parseInt( string );
        // Only ports that are still bound, which means their clients are probably alive, are kept.
        // An empty file splits to one empty string, and parseInt then throws, so the result is an
        // empty set.
        if( isPortInUse( clientPort ) )
        {
          hashSet.add( clientPort );
        }
      }
    }
    catch( Exception e )
    {
    }
    return hashSet;
  }

  private void forwardMessage( int originatingPort, String message )
  {
    debug( "forwarding message " + message );
    for( int port : _clients )
    {
      // The sender is skipped, so a client never gets its own message back.
      if( port == originatingPort ) {
        continue;
      }

      try
      {
        InetAddress address = InetAddress.getByName( "localhost" );
        sendImpl( message, address, port );
      }
      catch( UnknownHostException e )
      {
      }
    }
  }

  private void sendImpl( String message, InetAddress address, int port )
  {
    try
    {
      debug( "    forwarding message " + message + " to " + port);
      String msg = message;
      byte[] bytes = StreamUtil.toBytes( msg );
      DatagramPacket p = new DatagramPacket( bytes, bytes.length, address, port );
      // Sending through the server's bound socket makes the server's port the source port the
      // clients see.
      _socket.send( p );
    }
    catch( Exception e )
    {
      throw new RuntimeException( e );
    }
  }

  private static void debug(String s)
  {
    if( DEBUG )
    {
      LoggerCategory.CONFIG.info( "[DatagramServer] - " + s);
    }
  }
}
