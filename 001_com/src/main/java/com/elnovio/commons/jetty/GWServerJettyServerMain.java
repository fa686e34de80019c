/*
 * Starts the application web server from the command line and registers a callback that stops it
 * on request. The five required options are parsed, then the modules file initialises
 * ConfigFileAccess and "jetty.home" is given a default. A GWServerJettyServer is created, and its
 * stop callback is handed to Monitor with the stop port and key before start is called.
 */
package com.elnovio.commons.jetty;

import com.elnovio.main.SimpleToolMain;
import com.elnovio.modules.ConfigFileAccess;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

public class GWServerJettyServerMain extends SimpleToolMain
{
  private static final Option APP_NAME;
  private static final Option SERVER_PORT;
  private static final Option STOP_PORT;
  private static final Option STOP_KEY;
  private static final Option MODULES_FILE;

  /**
   * OptionBuilder keeps its settings in static state that each create call consumes. The
   * description, argument and required calls for one option must therefore stay grouped directly
   * before that option's create call.
   */
  static
  {
    OptionBuilder.withDescription( "application name" );
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    APP_NAME = OptionBuilder.create( "appName" );

    OptionBuilder.withDescription( "server port" );
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    SERVER_PORT = OptionBuilder.create( "port" );

    OptionBuilder.withDescription( "stop port" );
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    STOP_PORT = OptionBuilder.create( "stopPort" );

    OptionBuilder.withDescription( "stop key" );
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    STOP_KEY = OptionBuilder.create( "stopKey" );

    OptionBuilder.withDescription( "modules.xml file" );
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    MODULES_FILE = OptionBuilder.create( "modulesFile" );
  }

  @Override
  protected void addOptions( Options options )
  {
    super.addOptions( options );

    options.addOption( APP_NAME );
    options.addOption( SERVER_PORT );
    options.addOption( STOP_PORT );
    options.addOption( STOP_KEY );
    options.addOption( MODULES_FILE );
  }

  @Override
  protected void doExecute( CommandLine cmdLine ) throws Exception
  {
    String appName = cmdLine.getOptionValue( APP_NAME.getOpt() );
    // Integer.valueOf throws NumberFormatException for a non-numeric value such as "80a", and the
    // tool stops before anything is started.
    int port = Integer.valueOf( cmdLine.getOptionValue( SERVER_PORT.getOpt() ) );
    int stopPort = Integer.valueOf( cmdLine.getOptionValue( STOP_PORT.getOpt() ) );
    String stopKey = cmdLine.getOptionValue( STOP_KEY.getOpt() );
    File modulesFile = new File( cmdLine.getOptionValue( MODULES_FILE.getOpt() ) );
    // This must run before server.start, because startJetty reads the local servlet root from
    // ConfigFileAccess.INSTANCE.
    ConfigFileAccess.init( modulesFile );

    if( System.getProperty( "jetty.home" ) == null )
    {
      // An explicitly set jetty.home is kept; only a missing one falls back to the JVM temp
      // directory.
      System.setProperty( "jetty.home", System.getProperty( "java.io.tmpdir" ) );
    }
    // The result of mkdir is ignored, so an existing "work" directory is not an error.
    new File( System.getProperty( "jetty.home" ), "work" ).mkdir();

    final GWServerJettyServer server = new GWServerJettyServer();

    Monitor.monitor( stopPort, stopKey, new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          // Standard error is swapped for a stream that discards every byte, so anything written
          // to it during shutdown is dropped.
          System.setErr( new PrintStream( new OutputStream() { @Override public void write( int b ) throws IOException { } } ) );
          server.shutdown();
        }
        finally
        {
          // The finally block makes the JVM exit with status 0 even when shutdown throws.
          System.exit( 0 );
        }
      }
    } );

    // The server starts only after the stop callback has been registered.
    server.start( appName, port );
  }

  @Override
  protected String getName()
  {
    return getClass().getSimpleName();
  }

  public static void main( String[] args ) throws Exception
  {
    new GWServerJettyServerMain().execute( args );
  }
}
