package com.elnovio.pl.system.websocket;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import java.io.IOException;

import javax.servlet.http.HttpSession;
import javax.websocket.EndpointConfig;
import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;

@ServerEndpoint(
    value = "/websocket",
    configurator = RequestDataServerEndpointConfigurator.class
)
public class WebSocketServer {
  public static String HTTP_ID_KEY = "wshttplink";

  /**
   * Close the session in a "bad" way.
   */
  private void forceCloseSession(final Session wsSession) {
    try {
      PLLoggerCategory.UI_REQUEST.warn("Forcing WebSocket closed. id: " + wsSession.getId());
      wsSession.close();
    } catch (final IOException e) {
      closeSocket(wsSession);
    }
  }

  /**
   * If the upgrade request carries an http session, register the new session; otherwise force it closed.
   */
  @OnOpen
  public void openSocket(final Session newWsSession, final EndpointConfig config) {
    // Getting the information ready for the client and put in the session
    // This comes BEFORE the Web Socket was able to open.
    // Thus the websocket upgrade request must have an http session and should not need to create one.
    final WebSocketServletRequestListener.UpgradeRequest upgradeRequest = WebSocketServletRequestListener.getAndClearUpgradeRequest();

    if (upgradeRequest != null) {
      final HttpSession httpSession = upgradeRequest.getHttpSession();
      if (httpSession == null) {
        forceCloseSession(newWsSession);
        return;
      }
      //We are going to put the session identifier of the HttpSession in so we can match it up with the info from the serviceToken.
      newWsSession.getUserProperties().put(HTTP_ID_KEY, httpSession.getId());
      if (PLLoggerCategory.UI_REQUEST.isDebugEnabled()) {
        PLLoggerCategory.UI_REQUEST.debug("Adding Web Socket Session. id: " + newWsSession.getId());
      }
      WebSocketSessionManager.addSession(httpSession, upgradeRequest.getServiceToken(), newWsSession);
    } else {
      forceCloseSession(newWsSession);
    }
  }

  /**
   * When the Socket is closed or terminated, get it off the list.
   */
  @OnClose
  public void closeSocket(final Session wsSession) {
    if (PLLoggerCategory.UI_REQUEST.isDebugEnabled()) {
      PLLoggerCategory.UI_REQUEST.debug("Closing Web Socket Session. id: " + wsSession.getId());
    }
    WebSocketSessionManager.removeSession(wsSession);
  }

  /**
   * Log socket errors at debug level.
   */
  @OnError
  public void onSocketError(final Throwable error) {
    if (PLLoggerCategory.UI_REQUEST.isDebugEnabled()) {
      PLLoggerCategory.UI_REQUEST.debug("Websocket error", error);
    }
  }

  @OnMessage
  public void onDataFromSocket(final String dataStr, final Session wsSession) {
    WebSocketSessionManager.onData(wsSession, dataStr);
  }
}
