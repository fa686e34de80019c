package com.elnovio.pl.system.servlet;

import com.elnovio.commons.util.Log4JUtil;
import com.elnovio.logging.LoggerFactory;
import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.service.GWEnvironmentImpl;
import com.elnovio.testharness.mock.GosuUtil;
import com.elnovio.util.FileUtil;
import com.elnovio.util.ServletProperties;

import gw.lang.reflect.TypeSystem;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

/**
 * Utility functions for use with servlets.
 */
public class ServletUtilities {

  private static final String SERVLET_TEMP_DIR_PROPERTY_NAME = "javax.servlet.context.tempdir";
  /**
   * Guarded by the class lock, because it is only read and written inside the synchronized
   * setupRootDirAndLogging.
   */
  private static boolean _rootDirAndLoggingInitialized = false;


  /**
   * Return a human-readable description of a servlet request's URI.
   */
  public static String getServletRequestDescription(ServletRequest request) {
    // Non-HTTP requests throw ClassCastException. For example, context "/app", servlet "/svc" and
    // path info "/x" give "/app/svc/x", and null path info is left out.
    HttpServletRequest httpServletRequest = (HttpServletRequest) request;
    String servletPath = httpServletRequest.getServletPath();
    String contextPath = httpServletRequest.getContextPath();
    String pathInfo = httpServletRequest.getPathInfo();

    // Build the URL
    return contextPath + servletPath + ((pathInfo != null) ? pathInfo : "");
  }

  /**
   * Perform static environment initialization from the servlet context. This is expensive
   * and should be done only once when a servlet on the server is started.
   */
  public static synchronized void setupRootDirAndLogging(ServletContext context) {

    // Runs once per class loader. Later calls from other servlets return immediately.
    if(!_rootDirAndLoggingInitialized) {

      // Get ready for using the type system
      TypeSystem.initDefaultEnvironment();

      // Cache the servlet temp directory for later use.
      File tmpDir = (File) context.getAttribute(SERVLET_TEMP_DIR_PROPERTY_NAME);
      File tempDir = FileUtil.getBestAvailableFile(tmpDir);
      ServletProperties.setWebappContextTempDir(tempDir);

      // Calculate the root content dir from the servlet context.
      File rootDir = FileUtil.getBestAvailableFile(new File(getRootDirForContext(context)));
      // An existing ConfigFileAccess is kept. Only when it is absent is modules/modules.xml under
      // the root dir used and app server mode set.
      boolean isModulesSet = (ConfigFileAccess.INSTANCE.get() != null);
      //If the INSTANCE has not been set up yet, set it up
      if (!isModulesSet) {
        File configFile = new File(rootDir, "modules/modules.xml");
        ConfigFileAccess.init(configFile);
        ServletProperties.setRunningInAppServer();
      }
      try {
        // Gosu is initialized only after config file access is in place.
        GosuUtil.initializeGosu();
      }
      catch (IOException e) {
        throw new RuntimeException(e);
      }

      GWEnvironmentImpl tmpGWEnv = new GWEnvironmentImpl();
      String env = tmpGWEnv.getEnv();
      String serverId = tmpGWEnv.getServerId();
      // The logging properties file is chosen by environment and server ID.
      File propFile = Log4JUtil.getLoggingPropsFileFromConfigWithEnv(env, serverId);
      LoggerFactory.configure(propFile);

      // The flag is set only after every step succeeds, so a failure makes the next call run all
      // the steps again.
      _rootDirAndLoggingInitialized = true;
      PLLoggerCategory.SERVER_RUNLEVEL.info("Root directory is \"" + rootDir + "\"");
      PLLoggerCategory.SERVER_RUNLEVEL.info("Temp directory is \"" + tempDir + "\"");
      PLLoggerCategory.SERVER_RUNLEVEL.info("Logging properties found at \"" + propFile.getAbsolutePath() + "\"");
    }
  }

  /**
   * Return the root dir of the Elnovio content for the given servlet context.
   */
  public static String getRootDirForContext(ServletContext context) {
    String rootDir;
    // getRealPath returns null when the content is not on the file system. The path of the "/"
    // resource URL is used instead.
    if (context.getRealPath("") == null) {
      // No real path available: fall back to the resource URL of the root
      try {
        rootDir = new File(context.getResource("/").getPath()).getAbsolutePath();
      } catch (MalformedURLException e) {
        throw new RuntimeException(e);
      }

    } else {
      // This one is for normal exploded deployments
      rootDir = new File(context.getRealPath("")).getAbsolutePath();
    }
    return rootDir;
  }
}
