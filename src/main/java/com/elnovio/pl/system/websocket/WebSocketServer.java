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
  // User property key under which a web socket session stores the id of the HTTP session it belongs to.
  // The session can later be found again through that HTTP session id.
  public static final String HTTP_ID_KEY = "wshttplink";
  /**
   * Volatile, so the flag set by the configurator's constructor is visible to the context listener
   * that reads it.
   */
  private static volatile boolean _registered = false;

  static void setRegistered() {
    _registered = true;
  }

  static boolean isRegistered() {
    return _registered;
  }

  /**
   * If close() throws, the context is still removed from the manager through closeSocket().
   */
  private void forceCloseSession(Session wsSession) {
    try {
      PLLoggerCategory.UI_REQUEST.warn("Forcing WebSocket closed. id: " + wsSession.getId());
      wsSession.close();
    }
    catch (IOException ex) {
      closeSocket(wsSession);
    }
  }

  @OnOpen
  public void openSocket(Session newWsSession, EndpointConfig config) {
    // Link the new web socket session to the HTTP session of the upgrade request that triggered it
    // and add a new WebSocketContext to the WebSocketSessionManager.
    WebSocketServletRequestListener.UpgradeRequest upgradeRequest = WebSocketServletRequestListener.getAndClearUpgradeRequest();

    if (upgradeRequest != null) {
      HttpSession httpSession = upgradeRequest.getHttpSession();
      if (httpSession == null) {
        forceCloseSession(newWsSession);
        return;
      }
      // This must come before addSession(): the WebSocketContext constructor checks this property
      // against the HTTP session id and throws on a mismatch.
      newWsSession.getUserProperties().put(HTTP_ID_KEY, httpSession.getId());

      if (PLLoggerCategory.UI_REQUEST.isDebugEnabled()) {
        PLLoggerCategory.UI_REQUEST.debug("Adding Web Socket Session. id: " + newWsSession.getId());
      }
      WebSocketSessionManager.addSession(httpSession, upgradeRequest.getServiceToken(), newWsSession);
    }
    else {  // The upgradeRequest was unable to be retrieved, so this socket cannot be added.
      forceCloseSession(newWsSession);
    }
  }

  @OnClose
  public void closeSocket(Session wsSession) {
    if (PLLoggerCategory.UI_REQUEST.isDebugEnabled()) {
      PLLoggerCategory.UI_REQUEST.debug("Closing Web Socket Session. id: " + wsSession.getId());
    }
    // On close, we simply remove the web socket context from the WebSocketSessionManager.
    WebSocketSessionManager.removeSession(wsSession);
  }

  /**
   * Errors are only logged, at debug level. The session is neither closed nor removed here.
   */
  @OnError
  public void onSocketError(Throwable throwable) {
    if (PLLoggerCategory.UI_REQUEST.isDebugEnabled()) {
      PLLoggerCategory.UI_REQUEST.debug("Websocket error", throwable);
    }
  }

  @OnMessage
  public void onDataFromSocket(String dataStr, Session wsSession) {
    WebSocketSessionManager.onData(wsSession, dataStr);
  }
}
