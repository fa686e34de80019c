package com.elnovio.commons.jetty;

import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.ServerModeImpl;

import org.mortbay.http.SocketListener;
import org.mortbay.http.handler.ResourceHandler;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.servlet.WebApplicationContext;

public class GWServerJettyServer
{

  /**
   * Static, so all instances share the most recently started server; shutdown and getPort act on
   * it.
   */
  protected static Server _server$;

  /**
   * Start a local web server serving the application
   *
   * @param appName The name of the application; the context root of the web server app
   * @param port    The port the web server runs on
   */
  public final void start( String appName, int port ) throws Exception
  {
    startJetty( appName, port );
  }

  /**
   * Start Jetty
   */
  private void startJetty( String appName, int port ) throws Exception
  {
    _server$ = new Server();

    SocketListener socketListener = new SocketListener();
    // Idle connections close after 60000 ms (60 s).
    socketListener.setMaxIdleTimeMs( 60000 );
    socketListener.setPort( port );
    _server$.addListener( socketListener );
    // The web application is added after the server is running, so its context must be started
    // explicitly below.
    _server$.start();

    WebApplicationContext wac =
      _server$.addWebApplication(
        "/" + appName + "/*",
        ConfigFileAccess.INSTANCE.get().getLocalServletRoot().getAbsolutePath() );

    wac.setDefaultsDescriptor( null );

    ResourceHandler resourceHandler = new ResourceHandler();
    // Directory listings are off; a directory request redirects to its welcome file.
    resourceHandler.setDirAllowed( false );
    resourceHandler.setRedirectWelcome( true );

    wac.addHandler( resourceHandler );

    // Now we can start it
    wac.start();

    wac.addWelcomeFile( "index.html" );

    ServerModeImpl serverMode = ServerModeImpl.getInstance();
    // Only logs; the server keeps running in production mode.
    if( !serverMode.isDev() && !serverMode.isTest() )
    {
      // Warn that Jetty is not supported in production mode
      PLLoggerCategory.SERVER.error( "" );
      PLLoggerCategory.SERVER.error( "!!! The server is in \"production\" mode.  But Jetty is not a supported production application server" );
      PLLoggerCategory.SERVER.error( "" );
    }
  }

  public final void shutdown()
  {
    try
    {
      _server$.stop( false );
    }
    catch( InterruptedException e )
    {
      throw new RuntimeException( e );
    }

    postShutdown();
  }

  /**
   * Subclass hook, run only after the server has stopped.
   */
  protected void postShutdown()
  {

  }

  public final int getPort()
  {
    // The first listener is the one added in startJetty; start must have run first.
    return _server$.getListeners()[0].getPort();
  }


  public final Server getServer()
  {
    return _server$;
  }
}
