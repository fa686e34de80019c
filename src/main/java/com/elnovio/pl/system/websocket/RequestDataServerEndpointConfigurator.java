/*
 * Configures the /websocket endpoint. When the container instantiates it, it marks the endpoint as
 * registered. Handshakes pass through with request and response left as they are.
 */
package com.elnovio.pl.system.websocket;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import javax.websocket.HandshakeResponse;
import javax.websocket.server.HandshakeRequest;
import javax.websocket.server.ServerEndpointConfig;

public class RequestDataServerEndpointConfigurator extends ServerEndpointConfig.Configurator {

  public RequestDataServerEndpointConfigurator() {
    PLLoggerCategory.SERVER.info("/websocket endpoint configurator instantiated.");
    // This flag lets WebSocketServletContextListener skip adding the endpoint a second time when
    // the container has already set it up.
    WebSocketServer.setRegistered();
  }

  @Override
  public void modifyHandshake(ServerEndpointConfig config, HandshakeRequest request, HandshakeResponse response) {
  }
}
