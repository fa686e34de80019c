package com.elnovio.pl.system.servlet;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.commons.system.DeploymentEnvironment;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.connection.ConnectionPool;
import com.elnovio.pl.system.database.connection.DriverSupport;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.Version;
import com.elnovio.testharness.mock.GosuUtil;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.system.server.Runlevel;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The initial servlet of a Elnovio application. It initializes the servlet
 * environment and system properties, generates log messages containing
 * information about the deployment environment, and boots the Elnovio
 * server.
 */
public class ElnovioStartupServlet extends HttpServlet
{
  public static final String JAVA_HEADLESS_PARAM = "java.awt.headless";
  
  /**
   * Reference to the one and only instance of this servlet.
   */
  private static ElnovioStartupServlet _instance = null;

  public static ElnovioStartupServlet getInstance()
  {
    return _instance;
  }

  public ElnovioStartupServlet() {
    _instance = this;
  }

  //============================================================================
  // javax.servlet.GenericServlet overrides
  //============================================================================

  public void init()
  {
    ProfilerFrame pushedFrame = Profiler.push( ProfilerTag.SERVER_INITIALIZATION  );
    try
    {
      // Discover the servlet container flavor and configuration
      ServletContext servletContext = getServletContext();
      // The container environment is discovered before any property is set. Init parameters become
      // system properties before the run level is raised, so startup code sees them.
      ServletUtilities.initServletEnvironment( servletContext );

      // Set system properties
      setSystemProps( servletContext );

      DeploymentEnvironment deploymentEnvironment = DeploymentEnvironment.getInstance();

      // Log information about the deployment environment
      PLLoggerCategory.SERVER.debug( "JRE Version       = " + deploymentEnvironment.getJreVersion() );
      PLLoggerCategory.SERVER.debug( "JRE Vendor        = " + deploymentEnvironment.getJreVendor() );
      PLLoggerCategory.SERVER.debug( "Classpath         = " + deploymentEnvironment.getClasspath() );
      PLLoggerCategory.SERVER.debug( "OS Name           = " + deploymentEnvironment.getOsName() );
      PLLoggerCategory.SERVER.debug( "OS Arch           = " + deploymentEnvironment.getOsArch() );
      PLLoggerCategory.SERVER.debug( "OS Version        = " + deploymentEnvironment.getOsVersion() );
      PLLoggerCategory.SERVER.debug( "Servlet Container = " + deploymentEnvironment.getServletContainer() );

      // Take the server to its configured startup runlevel
      try
      {
        // A failure here is logged and not rethrown. The container still treats init as
        // successful, and doGet reports whatever run level was reached.
        InitTab.getInstance().setRunLevel( InitTab.getStartingRunlevel() );
        // log that Elnovio is ready
        String msg = "***** " + Version.getAppName() + " ready *****";
        PLLoggerCategory.SERVER_RUNLEVEL.info( msg );
      }
      catch( Throwable t )
      {
        // log that an error occurred
        PLLoggerCategory.SERVER_RUNLEVEL.error( "***** " + Version.getAppName() + " unable to start *****", t );
      }
    }
    finally
    {
      Profiler.pop( pushedFrame );
    }
  }

  protected void doGet(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException
  {
    resp.setContentType( "text/plain; charset=UTF8" );
    try ( PrintWriter out = resp.getWriter(); )
    {
      // Write the server run level name as the response body
      InitTab initTab = InitTab.getInstance();
      // Returns only the run level name, such as the value of runlevel.name(), as plain text.
      Runlevel runlevel = initTab.getRunLevelNoLock();
      out.print( runlevel.name() );
    }
  }

  /**
   * Handles the shutdown of a Elnovio server instance by winding down the
   * run level, closing the database and connection pool, and unregistering
   * loaded JDBC drivers.
   */
  public void destroy()
  {
    ProfilerFrame pushedFrame = Profiler.push( ProfilerTag.SERVER_SHUTDOWN );
    try
    {
      // Shut down Elnovio
      try
      {
        // log that Elnovio is shutting down
        PLLoggerCategory.SERVER_RUNLEVEL.info( "***** " + Version.getAppName() + " shutting down *****" );

        // Wind the server back down to NONE
        if( InitTab.getInstance().getRunLevel().isLater( Runlevel.SHUTDOWN ) )
        {
          // Do a clean shutdown to SHUTDOWN runlevel
          InitTab.getInstance().setRunLevel( Runlevel.SHUTDOWN );

          if( DatabaseDependencies.getDatabase() != null && DatabaseDependencies.getDatabase().getDBSupport() != null )
          {
            // Forcibly shut down all internal database client connections
            DatabaseDependencies.getDatabase().getDBSupport().ensureDatabaseClosed();
            // Close the connection pool
            ConnectionPool connectionPool = DatabaseDependencies.getDatabase().getConnectionPool();
            // An externally managed pool is left for its owner to close.
            if (!connectionPool.isExternallyManaged()) {
              connectionPool.close();
            }
          }

          // With the server shut down, we can safely unregister any loaded JDBC drivers
          DriverSupport.unregisterJdbcDriversLoadedByClassLoader( getClass().getClassLoader() );
        }
        // Reached whether or not the clean shutdown ran, so the final run level is NONE unless an
        // exception interrupts.
        InitTab.getInstance().setRunLevel( Runlevel.NONE );
      }
      catch( Exception e )
      {
        // log that an error occurred
        PLLoggerCategory.SERVER_RUNLEVEL.error( "***** " + Version.getAppName() + " unable to shut down *****", e );
      }

      // Avoid leaving open jar files so the app server can
      // redeploy the war without error.
      if( !Boolean.getBoolean("gw.disable.aggressive.jar.cleanup") )
      {
        GosuUtil.maybeCloseOpenJarFiles();
      }
      PLLoggerCategory.SERVER_RUNLEVEL.info( "***** " + Version.getAppName() + " successfully shut down *****" );
    }
    finally
    {
      Profiler.pop( pushedFrame );
    }
  }

  //============================================================================
  // javax.servlet.Servlet overrides
  //============================================================================

  /**
   * Get info about this servlet usable for display in error stacktraces.
   */
  public String getServletInfo()
  {
    return getServletName();
  }

  //============================================================================
  // Overrides
  //============================================================================

  /**
   * Get the symbolic name of this servlet usable for display in error
   * stacktraces.
   */
  public String getServletName()
  {
    return "Elnovio Servlet Startup";
  }

  // Copies servlet context init parameters into system properties, keeping any already set
  private void setSystemProps( ServletContext servletContext )
  {
    String name;
    Properties systemProps = System.getProperties();

    // Set all servlet context init parameters as system properties
    for( Enumeration e = servletContext.getInitParameterNames(); e.hasMoreElements(); )
    {
      name = (String) e.nextElement();
      String value = servletContext.getInitParameter( name );
      String oldValue = System.getProperty( name );
      // Only a non-empty existing value is kept. A property set to "" is overwritten by the init
      // parameter.
      if( (oldValue != null) && (oldValue.length()>0) )
      {
        PLLoggerCategory.SERVER_RUNLEVEL.debug( "Retaining system property: \"" + name + "=" + oldValue + "\"" );
      }
      else
      {
        PLLoggerCategory.SERVER_RUNLEVEL.debug( "Setting system property: \"" + name + "=" + value + "\"" );
        systemProps.setProperty( name, value );
      }
    }
  }

}
