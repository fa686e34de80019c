package com.elnovio.commons.jetty;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Listens on the stop port of the loopback interface. A client that sends the stop key on the first
 * line and "stop" on the second (what GWServerJettyServerStopMain sends) makes it run the stop action;
 * any other request is ignored.
 */
public class Monitor extends Thread
{
  private final ServerSocket _socket;
  private final String _key;
  private final Runnable _stopAction;

  /**
   * Opens the stop port at once, so a port in use fails the caller, and listens on a daemon thread.
   */
  public static Monitor monitor( int port, String key, Runnable stopAction ) throws IOException
  {
    Monitor monitor = new Monitor( new ServerSocket( port, 1, InetAddress.getByName( "127.0.0.1" ) ), key, stopAction );
    monitor.start();
    return monitor;
  }

  private Monitor( ServerSocket socket, String key, Runnable stopAction )
  {
    super( "StopMonitor" );
    setDaemon( true );
    _socket = socket;
    _key = key;
    _stopAction = stopAction;
  }

  @Override
  public void run()
  {
    while( true )
    {
      try
      {
        Socket s = _socket.accept();
        try
        {
          BufferedReader in = new BufferedReader( new InputStreamReader( s.getInputStream(), "UTF-8" ) );
          if( _key.equals( in.readLine() ) && "stop".equals( in.readLine() ) )
          {
            _socket.close();
            // Run on a thread that is not a daemon, so the JVM stays up until the stop action has
            // run, whichever threads the stop ends before it is done.
            Thread stopThread = new Thread( _stopAction, "StopAction" );
            stopThread.setDaemon( false );
            stopThread.start();
            return;
          }
        }
        finally
        {
          s.close();
        }
      }
      catch( IOException e )
      {
        // A broken request is dropped; the monitor goes on listening while its port is open.
        if( _socket.isClosed() )
        {
          return;
        }
      }
    }
  }
}
