package com.elnovio.commons.system;

import javax.servlet.ServletContext;

/**
 * What the server runs on: the Java runtime, the operating system and the servlet container, as the
 * startup servlet logs them.
 */
public class DeploymentEnvironment {
  private static DeploymentEnvironment _instance;

  private final String _servletContainer;

  private DeploymentEnvironment(String servletContainer) {
    _servletContainer = servletContainer;
  }

  /**
   * Records the environment of the given servlet context; called once the container has started the
   * web application.
   */
  public static synchronized void init(ServletContext servletContext) {
    _instance = new DeploymentEnvironment(servletContext.getServerInfo());
  }

  public static synchronized DeploymentEnvironment getInstance() {
    if (_instance == null) {
      throw new IllegalStateException("DeploymentEnvironment.init() has not been called");
    }
    return _instance;
  }

  public String getJreVersion() {
    return System.getProperty("java.version");
  }

  public String getJreVendor() {
    return System.getProperty("java.vendor");
  }

  public String getClasspath() {
    return System.getProperty("java.class.path");
  }

  public String getOsName() {
    return System.getProperty("os.name");
  }

  public String getOsArch() {
    return System.getProperty("os.arch");
  }

  public String getOsVersion() {
    return System.getProperty("os.version");
  }

  public String getServletContainer() {
    return _servletContainer;
  }
}
