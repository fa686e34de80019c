/*
 * Registers the WebSocket endpoint class with the container when the servlet context starts. The
 * container is looked up through its standard servlet context attribute. When that attribute is
 * missing, or registration fails, a warning is logged and the application starts without the
 * endpoint.
 */
package com.elnovio.pl.system.websocket;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.websocket.DeploymentException;
import javax.websocket.server.ServerContainer;

/**
 * Registers the WebSocket endpoint with the servlet's server container at startup.
 */
public class WebSocketServletContextListener implements ServletContextListener {
  /**
   * Nothing to clean up.
   */
  @Override
  public void contextDestroyed(final ServletContextEvent sce) {

  }

  /**
   * Returns null when the servlet container sets no such attribute, which is the case
   * contextInitialized checks for.
   */
  private ServerContainer getServerContainer(final ServletContextEvent sce) {
    return (ServerContainer) sce.getServletContext().getAttribute(
        "javax.websocket.server.ServerContainer");
  }

  /**
   * Servlet loads and executes this method to start the sockets.
   */
  @Override
  public void contextInitialized(final ServletContextEvent sce) {
    try {
      final ServerContainer container = getServerContainer(sce);
      if (container == null) {
        PLLoggerCategory.SERVER.warn("javax.websocket.server.ServerContainer is not configured to run on this servlet.");
      } else {
        container.addEndpoint(WebSocketServer.class);
      }

    } catch (final DeploymentException e) {
      // A DeploymentException from addEndpoint is logged with the same message as a missing
      // container, and startup continues.
      PLLoggerCategory.SERVER.warn("javax.websocket.server.ServerContainer is not configured to run on this servlet.", e);
    }
  }
}
