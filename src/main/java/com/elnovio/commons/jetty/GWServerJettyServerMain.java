/*
 * Launches an embedded Jetty server for the web application. main sets system properties for the
 * start config, webapp root, servlet context, Jetty home and product URL. It then hands control to
 * Jetty's start Main, passing either the caller's arguments or a lib path taken from the classpath
 * plus the webapp's jetty.xml. JettyServer ends the process if startup throws.
 */
package com.elnovio.commons.jetty;

import com.elnovio.logging.LoggingSystemProvider;
import com.elnovio.modules.path.ResourceLocatorFinder;
import com.elnovio.pl.system.ClasspathHelper;
import com.elnovio.pl.system.server.Version;

import gw.logging.LogLevel;

import java.io.IOException;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.start.Main;

public class GWServerJettyServerMain {

  public static final String JETTY_START_CONFIG = "com/elnovio/commons/jetty/start.config";
  public static final String JETTY_XML = "WEB-INF/jetty.xml";

  public static void main(String[] args) throws IOException {
    System.setProperty("START", JETTY_START_CONFIG);

    ClasspathHelper.restoreJavaClassPath();

    LoggingSystemProvider.get().configureConsoleOnly(LogLevel.INFO);
    String webapp = ResourceLocatorFinder.get().getServletContextRoot().toString();
    System.setProperty("gw.webapp", webapp);
    // The context path is the app code with a leading slash. The same app code is reused in the
    // product URL property below.
    System.setProperty("gw.context", "/" + Version.getAppCode());   // Servlet context
    System.setProperty("jetty.home", webapp);
    System.setProperty("com.elnovio.install.from.classpath", "true");

    // setup properties
    String rootDir = System.getProperty("gw.devroot.dir");
    if ( rootDir == null )
      System.setProperty( "gw.devroot.dir", "." );

    int port = Integer.getInteger("gw.port", 8080);
    String productUrlPropKey = "gw." + Version.getAppCode() + ".url";
    System.setProperty(productUrlPropKey, "http://localhost:" + port + "/" + Version.getAppCode());

    // Any command-line arguments replace the default lib and jetty.xml arguments entirely.
    if (args.length > 0) {
      Main.main(args);
    } else {
      // Pass the Java classpath to Jetty as its lib path
      String[] jettyArgs = {"--lib=" + System.getProperty("java.class.path"),
        webapp + "/" + JETTY_XML};
      Main.main(jettyArgs);
    }
  }

  public static class JettyServer extends Server {

    @Override
    protected void doStart() throws Exception {
      try {
        super.doStart();
      } catch (Exception ex) {
        // The failure is printed and the JVM exits with status 1, so a server that fails to start
        // does not leave the process running.
        ex.printStackTrace();
        System.exit(1);
      }
    }
  }
}
