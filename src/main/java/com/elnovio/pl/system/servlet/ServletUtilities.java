/*
 * Static helpers shared by servlets, chiefly the one-time setup of process-wide state for a web
 * container. initServletEnvironment, called from SafeHttpServlet.init, enables the product,
 * initializes the deployment environment, then runs setupRootDirAndLogging. That method resolves
 * and records the root and temp directories, initializes config file access and Gosu when needed,
 * and configures logging. A static flag under the class lock makes later calls no-ops. The root
 * directory is found by trying four sources in a fixed order.
 */
package com.elnovio.pl.system.servlet;

import com.google.common.annotations.VisibleForTesting;
import com.elnovio.commons.product.GWProduct;
import com.elnovio.commons.system.DeploymentEnvironment;
import com.elnovio.logging.LoggingSystemProvider;
import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.pl.logging.TraceabilityIDPluginWrapper;
import com.elnovio.pl.system.logging.LoggingConfigurator;
import com.elnovio.pl.system.service.GWEnvironmentImpl;
import com.elnovio.testharness.mock.GosuUtil;

import gw.api.system.PLLoggerCategory;
import gw.lang.init.GosuInitialization;
import gw.lang.reflect.TypeSystem;
import gw.pl.util.FileUtil;
import gw.pl.util.ServletProperties;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

/**
 * This class contains some static functions to help with, or shared between servlets.
 */
public class ServletUtilities {
  /**
   * Standard servlet context attribute under which the container stores the webapp's temp
   * directory as a File.
   */
  private static final String SERVLET_TEMP_DIR_PROPERTY_NAME = "javax.servlet.context.tempdir";
  /**
   * Fallback context attribute, read as a String path, used when the container's getRealPath
   * returns null.
   */
  public static final String GW_WEBAPP_REALPATH = "com.elnovio.webapp.realpath";

  /**
   * Read and written only inside the static synchronized setupRootDirAndLogging. It is set at the
   * very end, so if any step throws, the next call retries every step.
   */
  private static boolean _rootDirAndLoggingInitialized = false;

  /**
   * Describes a request by its context path, servlet path and path info.
   *
   * @param req the servlet request object
   * @return the context path, servlet path and path info joined together
   */
  public static String getServletRequestDescription(ServletRequest req) {
    // Requires an HttpServletRequest, since any other request type fails this cast. Example:
    // context "/pc", servlet "/svc" and path info "/a" give "/pc/svc/a", and null path info gives
    // "/pc/svc".
    HttpServletRequest hsr = (HttpServletRequest) req;
    String servletPath = hsr.getServletPath();
    String contextPath = hsr.getContextPath();
    String pathInfo = hsr.getPathInfo();
    return contextPath + servletPath + ((pathInfo != null) ? pathInfo : "");
  }

  public static synchronized void setupRootDirAndLogging(ServletContext servletContext) {
    if (!_rootDirAndLoggingInitialized) {

      File rootDir = FileUtil.getBestAvailableFile(new File(getRootDirForContext(servletContext)));
      ServletProperties.setWebappContextRootDir(rootDir);

      File tempDir = FileUtil.getBestAvailableFile((File)servletContext.getAttribute(SERVLET_TEMP_DIR_PROPERTY_NAME));
      ServletProperties.setWebappContextTempDir(tempDir);  //set up dependency

      // An instance set up earlier elsewhere is kept rather than replaced.
      if (ConfigFileAccess.INSTANCE.get() == null)
      {
        ConfigFileAccess.init();
      }

      // The IOException is wrapped because this method declares no checked exceptions.
      if(!GosuInitialization.instance(TypeSystem.getExecutionEnvironment()).isInitialized()) {
        try {
          GosuUtil.initializeGosu();
        } catch (IOException e) {
          throw new RuntimeException(e);
        }
      }

      // Logging is configured only after config access and Gosu are ready, and before the
      // traceability generator and the directory log lines that follow.
      configureLogging();

      LoggingSystemProvider.get().setTraceabilityIDGenerator(TraceabilityIDPluginWrapper.INSTANCE);

      PLLoggerCategory.SERVER_RUNLEVEL.info("Root directory is \"" + rootDir + "\"");
      PLLoggerCategory.SERVER_RUNLEVEL.info("Temp directory is \"" + tempDir + "\"");

      _rootDirAndLoggingInitialized = true;
    }
  }

  @VisibleForTesting
  public static void configureLogging() {
    // Builds a fresh environment object on each call and skips the once-only guard, so tests can
    // reconfigure logging directly.
    GWEnvironmentImpl tmpGWEnv = new GWEnvironmentImpl();
    LoggingConfigurator.get().configureWithEnv(tmpGWEnv);
  }

  public static String getRootDirForContext(ServletContext servletContext) {
    String rootDir;
    // Sources are tried in order: the container's real path, then the realpath attribute, then an
    // apps scan when both server properties are set, then a walk up from the temp dir.
    if (servletContext.getRealPath("") != null) {
      rootDir = new File(servletContext.getRealPath("")).getAbsolutePath();
    } else if (servletContext.getAttribute(GW_WEBAPP_REALPATH) != null) {
      rootDir = new File((String) servletContext.getAttribute(GW_WEBAPP_REALPATH)).getAbsolutePath();
    } else if (System.getProperty("wlp.install.dir", null) != null && System.getProperty("server.config.dir", null) != null) {
      File applicationDir = new File(new File(System.getProperty("server.config.dir")), "apps");
      if (applicationDir.exists()) {
        // File.listFiles gives no fixed order, so with several qualifying webapps the chosen one
        // depends on the file system.
        for (File f : applicationDir.listFiles()) {
          if (f.isDirectory() && (new File(f, "WEB-INF")).exists()) {
            return f.getAbsolutePath();
          }
        }
      }
      throw new IllegalStateException("Unable to find root directory");
    } else {
      // Example: for temp dir /srv/app/tmp/work, the walk checks /srv/app/tmp/work and
      // /srv/app/tmp, then stops at /srv/app because it holds war/WEB-INF, giving /srv/app/war.
      File workingDir = (File) servletContext.getAttribute(SERVLET_TEMP_DIR_PROPERTY_NAME);
      File containingDir = workingDir;
      while(containingDir != null && !isRootParentDir(containingDir))
        containingDir = containingDir.getParentFile();
      // Reached when the temp attribute is absent or no ancestor holds war/WEB-INF.
      if (containingDir == null) {
        throw new IllegalStateException("Could not find root dir from temp dir " + workingDir);
      }
      rootDir = new File(containingDir, "war").getAbsolutePath();
    }
    return rootDir;
  }

  private static boolean isRootParentDir(File dir) {
    return dir != null
           && (new File(dir, "war/WEB-INF")).exists();
  }

  /**
   * Set up information needed in general for servlet container (root dir, temp dir, etc.).
   */
  public static void initServletEnvironment(ServletContext servletContext) {
    // The product the version properties name is the one this web application runs.
    GWProduct.enableProduct(servletContext);
    DeploymentEnvironment.init(servletContext);
    setupRootDirAndLogging(servletContext);    
    // Set only after setup succeeds, so it stays false if setupRootDirAndLogging throws.
    _usingServletContainer = true;
  }

  private static boolean _usingServletContainer = false;

  public static boolean isUsingServletContainer()
  {
    return _usingServletContainer;
  }

}
