/*
 * Registers under the system name WS_ECHO and answers each socket request by sending the request's
 * JSON text back to the originating session under the key echo_info.
 */
package com.elnovio.pl.system.websocket.systems;

import com.google.common.collect.ImmutableMap;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.websocket.WebSocketContext;

import org.json.JSONObject;

/**
 * Echo back all Web Socket requests as a result.
 */
public class EchoWebSocket extends AbstractWebSocketSystem {

  private static final String SYSTEM_NAME = "WS_ECHO";

  @Override
  public String getSystemName() {
    return SYSTEM_NAME;
  }

  @Override
  public void processRequestFromSocket(WebSocketContext webSocketContext, JSONObject jsonObject) {
    PLLoggerCategory.UI_REQUEST.info("ECHO WEB SOCKET REQUEST PROCESSED");
    // A null request is echoed as an empty string rather than failing.
    String echoInfo = "";
    if (jsonObject != null) {
      echoInfo = jsonObject.toString();
    }

    sendSystemAndInfoToClient(webSocketContext, ImmutableMap.of("echo_info", echoInfo));


  }

}
