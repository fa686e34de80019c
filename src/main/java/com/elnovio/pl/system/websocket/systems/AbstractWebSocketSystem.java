package com.elnovio.pl.system.websocket.systems;

import com.elnovio.pl.system.websocket.WebSocketContext;
import com.elnovio.pl.system.websocket.WebSocketSessionManager;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.json.JSONObject;

/**
 * Abstract class that must be extended to allow a system to handle web socket message requests.
 */
public abstract class AbstractWebSocketSystem
{

  /**
   * Must return the same value for the life of the instance: it is the key the notifier registers
   * this system under and the system tag on every message sent through the helpers below.
   */
  public abstract String getSystemName ();
  public abstract void processRequestFromSocket(WebSocketContext webSocketContext, JSONObject jsonObject);

  /* Add and Remove user from system have default methods, so if you don't want to do anything with these you don't have to over ride */
  public void removeUser(String username){}
  public void addUser(String username){}

  final public void sendSystemAndInfoToClient(WebSocketContext webSocketContext, Map<String, Object> infoMap) {
    sendSystemAndInfoToClient(webSocketContext.getHttpSession(), infoMap);
  }

  final public void sendSystemAndInfoToClient(HttpSession httpSession, Map<String, Object> infoMap) {
    WebSocketSessionManager.sendSystemAndInfoToSession(httpSession, getSystemName(), infoMap);
  }

  final public void sendSystemAndInfoToAllClients(WebSocketContext webSocketContext, Map<String, Object> infoMap) {
    WebSocketSessionManager.sendSystemAndInfoToAllSessions(webSocketContext, getSystemName(), infoMap);
  }

  /**
   * The originator is found from the context, so the caller's own session gets nothing.
   */
  final public void sendSystemAndInfoToAllClientsExceptThisOne(WebSocketContext webSocketContext, Map<String, Object> infoMap) {
    WebSocketSessionManager.sendSystemAndInfoToAllSessionsExceptOriginator(webSocketContext, getSystemName(), infoMap);
  }


  /**
   * Unlike the methods above, the username-based sends are not final, so subclasses may override
   * them.
   */
  public void sendSystemAndInfoToClientsByUsername (List<String> usernames, Map<String,Object> infoMap) {
    WebSocketSessionManager.sendSystemAndInfoToSessionsByUsername(usernames, getSystemName(), infoMap);
  }

  public void sendSystemAndInfoToUsername (String userName, Map<String,Object> infoMap) {
    WebSocketSessionManager.sendSystemAndInfoToUsername( userName, getSystemName(), infoMap);
  }

}
