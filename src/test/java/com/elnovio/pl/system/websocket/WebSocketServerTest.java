/*
 * Starts a full server, checks its log for the endpoint registration, then connects a fresh client
 * container to /websocket without any session cookie. The client endpoint does nothing on open and
 * completes a future with the close reason. The test waits up to 20 seconds on that future, then
 * checks for a normal-closure code and the server's matching log line.
 */
package com.elnovio.pl.system.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnovio.commons.jetty.ServerRun;

import java.net.URI;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.websocket.ClientEndpointConfig;
import javax.websocket.CloseReason;
import javax.websocket.ContainerProvider;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.Session;
import javax.websocket.WebSocketContainer;

import org.eclipse.jetty.util.component.LifeCycle;
import org.junit.Test;

/**
 * The running server registers the /websocket endpoint in its javax.websocket container, and closes a socket
 * whose upgrade request has no web session.
 */
public class WebSocketServerTest {

  @Test
  public void closesASocketWithoutAWebSession() throws Exception {
    try (ServerRun server = ServerRun.start()) {
      assertTrue(server.log().contains("WebSocketServletContextListener registering /websocket endpoint"));

      WebSocketContainer container = ContainerProvider.getWebSocketContainer();
      try {
        CompletableFuture<CloseReason> closed = new CompletableFuture<>();
        // Swaps the leading http for ws, so http gives ws and https gives wss; host, port and path
        // are kept.
        URI uri = URI.create(server.url("/websocket").toString().replaceFirst("^http", "ws"));
        container.connectToServer(new Endpoint() {
          @Override
          public void onOpen(Session session, EndpointConfig config) {
          }

          @Override
          public void onClose(Session session, CloseReason reason) {
            // The future carries the close reason from the container's callback thread to the test
            // thread.
            closed.complete(reason);
          }
        }, ClientEndpointConfig.Builder.create().build(), uri);
        // Waiting with a timeout makes a server that never closes the socket fail the test instead
        // of hanging it.
        assertEquals(CloseReason.CloseCodes.NORMAL_CLOSURE, closed.get(20, TimeUnit.SECONDS).getCloseCode());
        assertTrue(server.log().contains("Forcing WebSocket closed"));
      } finally {
        // This stops the client container even when an assertion above fails.
        LifeCycle.stop(container);
      }
    }
  }
}
