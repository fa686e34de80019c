/*
 * Registers the WebSocketServer endpoint with the servlet's websocket ServerContainer when the web
 * application starts, unless the endpoint configurator has already set the registered flag. A
 * missing container or a failed deployment is only logged, so startup goes on without websockets.
 */
package com.elnovio.pl.system.websocket;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.websocket.DeploymentException;
import javax.websocket.server.ServerContainer;

public class WebSocketServletContextListener implements ServletContextListener {
  private ServerContainer getServerContainer(ServletContextEvent sce) {
    // The websocket API publishes the container under this attribute name; it is null when the
    // servlet container offers no websocket support.
    return (ServerContainer) sce.getServletContext().getAttribute("javax.websocket.server.ServerContainer");
  }

  @Override
  public void contextInitialized(ServletContextEvent sce) {
    try {
      ServerContainer serverContainer = getServerContainer(sce);
      if (serverContainer == null) {
        //noinspection deprecation
        PLLoggerCategory.SERVER.warn("javax.websocket.server.ServerContainer is not configured to run on this servlet.");
      }
      else if (!WebSocketServer.isRegistered()) {
        PLLoggerCategory.SERVER.info("WebSocketServletContextListener registering /websocket endpoint");
        // A DeploymentException from here is caught below and logged with the same warning as a
        // missing container.
        serverContainer.addEndpoint(WebSocketServer.class);
      }
    }
    catch (DeploymentException ex) {
      //noinspection deprecation
      PLLoggerCategory.SERVER.warn("javax.websocket.server.ServerContainer is not configured to run on this servlet.", ex);
    }
  }

  @Override
  public void contextDestroyed(ServletContextEvent sce) {
    // do nothing
  }
}
