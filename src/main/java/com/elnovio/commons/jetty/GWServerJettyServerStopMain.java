/*
 * Sends a stop request to a running server started by GWServerJettyServerMain. It connects to the
 * stop port on the loopback address and writes the key followed by a "stop" line. Connection or
 * write failures are printed and not rethrown.
 */
package com.elnovio.commons.jetty;

import com.elnovio.main.SimpleToolMain;

import gw.util.StreamUtil;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

public class GWServerJettyServerStopMain extends SimpleToolMain
{
  private static final Option STOP_PORT;
  private static final Option STOP_KEY;

  static
  {
    OptionBuilder.withDescription( "stop port" );
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    STOP_PORT = OptionBuilder.create( "stopPort" );

    OptionBuilder.withDescription( "stop key" );
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    STOP_KEY = OptionBuilder.create( "stopKey" );
  }

  @Override
  protected void addOptions( Options options )
  {
    super.addOptions( options );

    options.addOption( STOP_PORT );
    options.addOption( STOP_KEY );
  }

  @Override
  protected void doExecute( CommandLine cmdLine ) throws Exception
  {
    // A non-numeric port throws here, before the try block, so that error propagates instead of
    // being printed.
    int port = Integer.valueOf( cmdLine.getOptionValue( STOP_PORT.getOpt() ) );
    String key = cmdLine.getOptionValue( STOP_KEY.getOpt() );

    Socket s = null;
    try
    {
      // The request goes only to the local machine.
      s = new Socket( InetAddress.getByName("127.0.0.1"), port );
      OutputStream out = s.getOutputStream();
      // With key "abc", the bytes written are "abc\r\nstop\r\n".
      out.write( StreamUtil.toBytes( key + "\r\nstop\r\n" ) );
    }
    catch( Exception e )
    {
      e.printStackTrace();
    }
    finally
    {
      if( s != null )
      {
        // Shutting down the output signals end of stream to the listener before the socket is
        // closed.
        s.shutdownOutput();
        s.close();
      }
    }
  }

  @Override
  protected String getName()
  {
    return getClass().getSimpleName();
  }

  public static void main( String[] args ) throws Exception
  {
    new GWServerJettyServerStopMain().execute( args );
  }
}
