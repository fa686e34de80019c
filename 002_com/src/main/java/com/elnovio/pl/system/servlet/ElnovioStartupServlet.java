/*
 * Servlet the container loads to boot the server and unloads to shut it down. init copies the web
 * app init parameters into system properties, logs the runtime environment, then raises the run
 * level to the starting level and marks the servlet started. destroy runs only after a successful
 * start: it lowers the run level through SHUTDOWN, closes the database and any pool the server
 * owns, and unregisters JDBC drivers, then ends at NONE. A GET request returns the current run
 * level name as plain text, so the servlet doubles as a status probe.
 */
package com.elnovio.pl.system.servlet;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.commons.system.DeploymentEnvironment;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.connection.ConnectionPool;
import com.elnovio.pl.system.database.connection.DriverSupport;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.Version;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.system.server.Runlevel;
import gw.util.GosuExceptionUtil;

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
 * This class is the entry-point from the servlet container. The servlet container will start this servlet on load to do
 * initial configuration, and stop this servlet on unload to do clean-up.
 */
public class ElnovioStartupServlet extends HttpServlet {
  public static final String JAVA_HEADLESS_PARAM = "java.awt.headless";

  /**
   * Holds the most recently constructed servlet; it is null until the container creates one.
   */
  private static ElnovioStartupServlet _instance = null;

  public static ElnovioStartupServlet getInstance() {
    return _instance;
  }

  /**
   * Set only at the end of a successful init; destroy checks it before doing any work.
   */
  private boolean _isStarted;
  private boolean _isStopping;

  public ElnovioStartupServlet() {
    _instance = this;
    _isStarted = false;
    _isStopping = false;
  }

  @Override
  public void init() {
    // Both init and destroy wrap their work in a profiler frame that the finally block pops, even
    // when startup throws.
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.SERVER_INITIALIZATION);
    try {
      ServletContext servletContext = getServletContext();

      // Initialize the servlet environment as early as possible
      ServletUtilities.initServletEnvironment(servletContext);

      // Set all system properties found in the web app init parameters
      setSystemProps(servletContext);

      // Dump startup information to the console log
      String productName = Version.getAppName();

      DeploymentEnvironment deploymentEnvironment = DeploymentEnvironment.getInstance();
      PLLoggerCategory.SERVER.debug("JRE Version       = " + deploymentEnvironment.getJreVersion());
      PLLoggerCategory.SERVER.debug("JRE Vendor        = " + deploymentEnvironment.getJreVendor());
      PLLoggerCategory.SERVER.debug("Classpath         = " + deploymentEnvironment.getClasspath());
      PLLoggerCategory.SERVER.debug("OS Name           = " + deploymentEnvironment.getOsName());
      PLLoggerCategory.SERVER.debug("OS Arch           = " + deploymentEnvironment.getOsArch());
      PLLoggerCategory.SERVER.debug("OS Version        = " + deploymentEnvironment.getOsVersion());
      PLLoggerCategory.SERVER.debug("Servlet Container = " + deploymentEnvironment.getServletContainer());

      // Boot the server up to its starting run level.
      try {
        // If boot fails, the error is logged and rethrown unchanged, so _isStarted stays false and
        // a later destroy returns at once.
        InitTab.getInstance().setRunLevel(InitTab.getStartingRunlevel());
        String msg = "***** " + productName + " ready *****";
        PLLoggerCategory.SERVER_RUNLEVEL.info(msg);
      } catch (Throwable t) {
        PLLoggerCategory.SERVER_RUNLEVEL.error("***** " + productName + " unable to start *****", t);
        throw GosuExceptionUtil.forceThrow(t);
      }
      _isStarted = true;
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  @Override
  protected void doGet(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException {
    resp.setContentType("text/plain; charset=UTF8");
    PrintWriter out = resp.getWriter();
    try {
      // Just dump out the run level to the response
      out.print(InitTab.getInstance().getRunLevelNoLock().name());
    } finally {
      // Closing the writer in finally ends the response even if reading the run level throws.
      out.close();
    }
  }

  @Override
  public void destroy() {
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.SERVER_SHUTDOWN);
    try {
      // Skips shutdown entirely when init never completed, so nothing is torn down that was never
      // brought up.
      if (!isStarted()) {
        return;
      }
      _isStopping = true;

      String productName = Version.getAppName();
      try {
        PLLoggerCategory.SERVER_RUNLEVEL.info("***** " + productName + " shutting down *****");

        InitTab initTab = InitTab.getInstance();
        // The SHUTDOWN step and database cleanup run only when the current level is later than
        // SHUTDOWN; otherwise the code goes straight to NONE.
        if (initTab.getRunLevel().isLater(Runlevel.SHUTDOWN)) {
          initTab.setRunLevel(Runlevel.SHUTDOWN);

          // Make sure to close out the database and connection pool is properly shutdown
          if (DatabaseDependencies.getDatabase() != null &&
              DatabaseDependencies.getDatabase().getDBSupport() != null) {
            DatabaseDependencies.getDatabase().getDBSupport().ensureDatabaseClosed();
            ConnectionPool connectionPool = DatabaseDependencies.getDatabase().getConnectionPool();
            // A pool managed outside the server is left open for its owner to close.
            if (!connectionPool.isExternallyManaged()) {
              connectionPool.close();
            }
          }

          // Drivers loaded by this servlet's class loader are unregistered so that they are not
          // left registered after the web app unloads.
          DriverSupport.unregisterJdbcDriversLoadedByClassLoader(getClass().getClassLoader());
        }

        initTab.setRunLevel(Runlevel.NONE);
      } catch (Exception e) {
        PLLoggerCategory.SERVER_RUNLEVEL.error("***** " + productName + " unable to shut down *****", e);
      }
      PLLoggerCategory.SERVER_RUNLEVEL.info("***** " + productName + " successfully shut down *****");
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  @Override
  public String getServletInfo() {
    return "Examplesoft Servlet Startup";
  }

  @Override
  public String getServletName() {
    return "Examplesoft Servlet Startup";
  }

  public boolean isStarted() {
    return _isStarted;
  }

  public boolean isStopping() {
    return _isStopping;
  }

  /**
   * Copies each servlet context init parameter into the system properties unless a non-empty value
   * is already set. For example, with -Dfoo=bar on the command line and init parameter foo=baz,
   * foo stays bar; if foo is unset or empty, it becomes baz.
   */
  private void setSystemProps(ServletContext servletContext) {
    Properties systemProps = System.getProperties();
    Enumeration e = servletContext.getInitParameterNames();
    while (e.hasMoreElements()) {
      String name = (String) e.nextElement();
      String value = servletContext.getInitParameter(name);
      String oldValue = System.getProperty(name);
      if (oldValue != null &&
          oldValue.length() > 0) {
        // Retain existing system property value
        PLLoggerCategory.SERVER_RUNLEVEL.debug("Retaining system property: \"" + name + "=" + oldValue + "\"");
      } else {
        // Add servlet context init param as system property
        PLLoggerCategory.SERVER_RUNLEVEL.debug("Setting system property: \"" + name + "=" + value + "\"");
        systemProps.setProperty(name, value);
      }
    }
  }
}
