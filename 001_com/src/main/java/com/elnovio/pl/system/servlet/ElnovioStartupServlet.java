package com.elnovio.pl.system.servlet;

import com.elnovio.commons.product.GWProduct;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.commons.system.DeploymentEnvironment;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.system.server.Runlevel;

import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;

/**
 * Initializes the Elnovio server when this web app starts, and shuts it
 * down when the app dies.
 */
public class ElnovioStartupServlet extends HttpServlet {

  // Some commonly used params
  public static final String JAVA_HEADLESS_PARAM = "java.awt.headless";

  /**
   * Set by the constructor, so it holds the most recently constructed instance. It is null before
   * any instance exists.
   */
  private static ElnovioStartupServlet _instance = null;

  public static ElnovioStartupServlet getInstance() {
    return _instance;
  }

  private boolean _isStarted = false;
  /**
   * These flags are read by other code through getInstance() and are not guarded by any lock.
   */
  private boolean _isStopping = false;

  public ElnovioStartupServlet() {
    _instance = this;
  }

  /**
   * Init the server
   */
  public void init() {
    // The frame is popped in finally, so a failed startup still balances the push.
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.SERVER_INITIALIZATION);
    try {

      // When the product is disabled, _isStarted stays false, so destroy does nothing.
      if (GWProduct.enableProduct(getServletContext())) {

        // Read the servlet params and copy them into the sysprop table.
        setSystemProps(getServletContext());

        // This follows setSystemProps, so the init parameters are already system properties here.
        ServletUtilities.setupRootDirAndLogging(getServletContext());

        // The product name is read before the run level changes, so both the success and failure
        // messages can use it.
        String productName = InitTab.getInstance().getProduct().getProductName();

        DeploymentEnvironment.init(getServletContext());
        DeploymentEnvironment deploymentEnvironment = DeploymentEnvironment.getInstance();

        // Log some environment information that may be useful
        PLLoggerCategory.SERVER.debug("JRE Version       = " + deploymentEnvironment.getJreVersion());
        PLLoggerCategory.SERVER.debug("JRE Vendor        = " + deploymentEnvironment.getJreVendor());
        PLLoggerCategory.SERVER.debug("Classpath         = " + deploymentEnvironment.getClasspath());
        PLLoggerCategory.SERVER.debug("OS Name           = " + deploymentEnvironment.getOsName());
        PLLoggerCategory.SERVER.debug("OS Arch           = " + deploymentEnvironment.getOsArch());
        PLLoggerCategory.SERVER.debug("OS Version        = " + deploymentEnvironment.getOsVersion());
        PLLoggerCategory.SERVER.debug("Servlet Container = " + deploymentEnvironment.getServletContainer());

        // Config loaded: now initialize
        try {
          // Now that logging is in place, use the product name in the various
          // log messages.
          InitTab.getInstance().setRunLevel(InitTab.getStartingRunlevel());
          PLLoggerCategory.SERVER_RUNLEVEL.info("***** " + productName + " ready *****");
        } catch (Throwable e) {
          PLLoggerCategory.SERVER_RUNLEVEL.error("***** " + productName + " unable to start *****", e);
          // A startup failure is rethrown before _isStarted is set, so destroy skips the shutdown.
          throw new RuntimeException(e);
        }

        // Mark the fact that the servlet was started -- used to communicate
        // its startup status to other loading servlets.
        _isStarted = true;
      }
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  /**
   * Servlet method called for a web app destroy -- initiate shutdown of server.
   */
  public void destroy() {
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.SERVER_SHUTDOWN);
    try {
      if (!isStarted()) {
        return;   // In case of failed startup
      }

      // Let all subsystems know we're stopping
      _isStopping = true;

      String productName = InitTab.getInstance().getProduct().getProductName();
      try {

        PLLoggerCategory.SERVER_RUNLEVEL.info("***** " + productName + " shutting down *****");

        // The SHUTDOWN run level and the database close happen only if the current level is later
        // than SHUTDOWN.
        if (InitTab.getInstance().getRunLevel().isLater(Runlevel.SHUTDOWN)) {
          InitTab.getInstance().setRunLevel(Runlevel.SHUTDOWN);
          // ensure the database is closed
          if (DatabaseDependencies.getDatabase() != null && DatabaseDependencies.getDatabase().getDBSupport() != null) {
            DatabaseDependencies.getDatabase().getDBSupport().ensureDatabaseClosed();
          }
        }

        // The run level always drops to NONE, even when the SHUTDOWN step was skipped.
        InitTab.getInstance().setRunLevel(Runlevel.NONE);

      } catch (Exception e) {
        // Though a problem, there's nothing more we can really do here to fix
        PLLoggerCategory.SERVER_RUNLEVEL.error("***** " + productName + " unable to shut down *****", e);
      }
      // This is logged even after a caught shutdown failure.
      PLLoggerCategory.SERVER_RUNLEVEL.info("***** " + productName + " successfully shut down *****");
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  public String getServletInfo() {
    return "Elnovio Servlet Startup";
  }

  public String getServletName() {
    return "Elnovio Servlet Startup";
  }

  public boolean isStarted() {
    return _isStarted;
  }

  public boolean isStopping() {
    return _isStopping;
  }

  /**
   * Read the servlet params and copy them into the sysprop table.
   *
   * @param servletContext Servlet context object for the webapp.
   */
  private void setSystemProps(ServletContext servletContext) {
    // Read the servlet params and copy them into the sysprop table.
    Properties systemProps = System.getProperties();
    Enumeration e = servletContext.getInitParameterNames();
    while (e.hasMoreElements()) {
      String name = (String) e.nextElement();
      String value = servletContext.getInitParameter(name);

      // Do not overwrite, if it is already set
      String oldValue = System.getProperty(name);
      // A property set to an empty string counts as unset. For example, a system property foo set
      // to "" with init parameter foo=bar ends as foo=bar.
      if (oldValue != null && oldValue.length() > 0) {
        PLLoggerCategory.SERVER_RUNLEVEL.debug("Retaining system property: \"" + name + "=" + oldValue + "\"");
        continue;
      }
      PLLoggerCategory.SERVER_RUNLEVEL.debug("Setting system property: \"" + name + "=" + value + "\"");
      systemProps.setProperty(name, value);
    }
  }
}
