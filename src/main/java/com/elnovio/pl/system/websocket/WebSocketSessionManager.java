/*
 * Keeps one WebSocketContext per HTTP session id and a second index by user display name, both
 * held in static concurrent maps shared by every caller. Sockets enter through addSession, which
 * first prunes invalid contexts, and leave through remove, which drops the HTTP id entry and, when
 * it still points to the same context, the username entry, telling the web socket notifier about
 * added and removed users. Outgoing data is JSON with a system string and the info object
 * serialized as a string. Incoming text is parsed into system and info and handed to the notifier.
 * A socket finds its context through the HTTP session id stored in its user properties.
 */
package com.elnovio.pl.system.websocket;

import com.google.common.collect.ImmutableMap;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.service.context.ServiceToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.servlet.http.HttpSession;
import javax.websocket.Session;

import org.json.JSONArray;
import org.json.JSONObject;

// The WebSocketSessionManager serves as a central singular class to retrieving and accessing WebSocket sessions or contexts.
public class WebSocketSessionManager {
  // The `_httpIdMap` maps HTTP session ids to their corresponding contexts.
  //  * A context must have been added with `addSession()` before its WebSocket Session can be found.
  private static final ConcurrentMap<String, WebSocketContext> _httpIdMap = new ConcurrentHashMap<>();
  // The `_usernameIdMap` is used to track and send message to specific users.
  private static final ConcurrentMap<String, WebSocketContext> _usernameIdMap = new ConcurrentHashMap<>();

  /**
   * Returns null both when no context is stored for the id and when the context's weak reference
   * to the socket has been cleared.
   */
  private static Session getWsSession(String id) {
    WebSocketContext context = getContextObject(id);
    if (context == null) {
      return null;
    }
    return context.getWsSession();
  }

  private static Session getWsSession(HttpSession httpSession) {
    return getWsSession(httpSession.getId());
  }

  private static List<Session> getAllValidWsSessions() {
    return getAllValidWsSessionsExceptOriginator(null);
  }

  private static Optional<WebSocketContext> getWebSocketContextByUsername(String username) {
    // add overwrites this entry, so the name maps to the most recently added context for that
    // display name.
    WebSocketContext context = _usernameIdMap.get(username);

    if (context == null) {
      return Optional.empty();
    }

    return Optional.of(context);
  }

  private static Session getWsSessionByUsername(String username) {
    return getWebSocketContextByUsername(username).map(WebSocketContext::getWsSession).orElse(null);
  }

  /**
   * The result has one entry per name, in order, with null for names without a socket, so callers
   * must skip nulls; a repeated name gives the same socket twice.
   */
  private static List<Session> getWsSessionsByUsernames(List<String> usernames) {
    List<Session> sessions = new ArrayList<>();
    usernames.forEach(username -> sessions.add(getWsSessionByUsername(username)));

    return sessions;
  }

  private static List<Session> getAllValidWsSessionsExceptOriginator(WebSocketContext originator) {
    // Iterating a ConcurrentHashMap view is weakly consistent, so removing entries inside the loop
    // does not throw.
    Collection<WebSocketContext> contexts = _httpIdMap.values();

    List<Session> sessions = new ArrayList<>();
    // Return the sessions of the contexts that are valid, and prune the rest.
    for (WebSocketContext context : contexts) {
      if (context.isValid()) {
        Session session = context.getWsSession();
        // The originator is matched by HTTP session id. For example, contexts with ids A and B and
        // originator A give only B's socket.
        if (originator != null && originator.getId().equals(getContextObject(session).getId())) {
          continue;
        }
        sessions.add(session);
        continue;
      }
      // Invalid contexts are pruned as a side effect, which also drops their username entry and
      // notifies the notifier.
      remove(context);
    }

    return sessions;
  }

  private static void pruneInvalidSessions() {
    for (WebSocketContext context : _httpIdMap.values()) {
      if (!context.isValid()) {
        remove(context);
      }
    }
  }

  private static String getWsSessionId(Session wsSession) {
    // This is the HTTP session id that WebSocketServer.openSocket stores before it adds the
    // session.
    Object id = wsSession.getUserProperties().get(WebSocketServer.HTTP_ID_KEY);
    if (id == null) {
      // A non-null fallback is needed because ConcurrentHashMap.get throws on a null key.
      return "";
    }
    return id.toString();
  }

  private static void add(HttpSession httpSession, ServiceToken serviceToken, Session wsSession) {
    // Stale contexts are dropped before the new one is stored, so broadcasts started later do not
    // reach them.
    pruneInvalidSessions();

    // The constructor throws a RuntimeException if the context is already invalid, for example
    // when the token is not an authenticated user or the socket is closed. The exception leaves
    // this method before either map changes.
    WebSocketContext context = new WebSocketContext(httpSession, serviceToken, wsSession);

    Optional<String> optUsername = context.getUsername();
    // Both maps are written only when a display name exists. An existing entry for the same name
    // or HTTP id is overwritten by the new context.
    optUsername.ifPresent(username -> {
      _usernameIdMap.put(username, context);
      _httpIdMap.put(context.getId(), context);
      if (PLLoggerCategory.UI_REQUEST.isDebugEnabled()) {
        PLLoggerCategory.UI_REQUEST.debug("Added user " + username + " to the session map.");
      }
      PLDependencies.getWebSocketNotifier().addUser(username);
    });

    if (!optUsername.isPresent()) {
      PLLoggerCategory.UI_REQUEST.error("Attempted to add a session for a user with a null username.");
    }
  }

  private static void remove(Session wsSession) {
    WebSocketContext context = getContextObject(wsSession);
    // The identity check stops a replaced older socket of the same HTTP session from removing the
    // newer socket's context when it closes.
    if (context != null && context.getWsSession() == wsSession) {
      remove(context);
    }
  }

  private static void remove(WebSocketContext context) {
    remove(context.getId());
  }

  private static void remove(String id) {
    WebSocketContext contextToRemove = _httpIdMap.get(id);
    if (contextToRemove == null) {
      return;
    }

    // Remove this context object from hash maps.
    _httpIdMap.remove(id);
    // The username entry is removed only while it still maps to this context.
    contextToRemove.getUsername().ifPresent(username -> {
      // The notifier is told only when this call actually removed the entry, so a name taken over
      // by a newer context stays registered.
      if (_usernameIdMap.remove(username, contextToRemove)) {
        PLDependencies.getWebSocketNotifier().removeUser(username);
      }
    });
  }

  private static void sendToSession(Session wsSession, String text) {
    try {
      // Sends synchronously. On an IOException the socket's context is removed, so later
      // broadcasts skip it.
      wsSession.getBasicRemote().sendText(text);
    }
    catch (IOException ex) {
      PLLoggerCategory.UI_RENDER.error("Error sending data to client socket:", ex);
      remove(wsSession);
    }
  }

  private static void decodeDataIntoSystemAndInfoFromClient(Session wsSession, String dataStr) {
    // The data in dataStr is expected to be a stringified version of a JSON object with two attributes - `system` and `info`.
    // The `system` string can be any string as long as the backend knows to catch data for that system.
    JSONObject dataObj = new JSONObject(dataStr);
    // Neither the JSONObject constructor nor getString is guarded here, so unparseable text or a
    // missing system throws out of this method.
    String system = dataObj.getString("system");
    JSONObject infoObj = null;
    // If info is not an object, the client gets an error echo and infoObj stays null, and the
    // request below is still dispatched with that null info.
    try {
      infoObj = dataObj.getJSONObject("info");
      if (PLLoggerCategory.UI_REQUEST.isDebugEnabled()) {
        PLLoggerCategory.UI_REQUEST.debug("Web Socket Message Success. System: " + system + " -- Info: " + infoObj.toString());
      }
    }
    catch (Exception ex) {
      PLLoggerCategory.UI_REQUEST.warn("Websocket received an `info` object from the client that was not a valid JSONObject.");
      sendToSession(wsSession, encodeSystemAndInfoForClient(null, ImmutableMap.of("ERROR", "data.info was not a valid JSONObject. Ensure the client is passing the correct value.")));
    }
    doRequestFromClient(getContextObject(wsSession), system, infoObj);
  }

  private static void doRequestFromClient(WebSocketContext context, String system, JSONObject info) {
    PLDependencies.getWebSocketNotifier().notifySystem(system, context, info);
  }

  /**
   * Example: a null system and {"message":"Websocket session added."} give a top-level object with
   * system "WS_ECHO" and info holding the string {"message":"Websocket session added."}, so
   * clients parse info a second time.
   */
  private static String encodeSystemAndInfoForClient(String system, Map<String, Object> info) {
    // A missing system is sent as "WS_ECHO"; arrays become JSON arrays, all other values are sent as strings.
    HashMap<String, Object> map = new HashMap<>();
    map.put("system", system == null ? "WS_ECHO" : system);
    JSONObject jsonObject = new JSONObject();
    for (Map.Entry<String, Object> entry : info.entrySet()) {
      // Only object arrays match here. A primitive array such as int[] falls through to toString.
      if (entry.getValue() instanceof Object[]) {
        jsonObject.put(entry.getKey(), new JSONArray(entry.getValue()));
        continue;
      }
      jsonObject.put(entry.getKey(), entry.getValue().toString());
    }
    map.put("info", jsonObject.toString());
    return new JSONObject(map).toString();
  }

  public static Object[] getAllUsernames() {
    // Returns a snapshot of the current display names, typed as Object[].
    return _usernameIdMap.keySet().toArray();
  }

  public static boolean usernameExists(String username) {
    // True when a context exists for the name and its socket reference has not been cleared; the
    // socket itself may already be closed.
    return getWsSessionByUsername(username) != null;
  }

  public static WebSocketContext getContextObject(String id) {
    return _httpIdMap.get(id);
  }

  public static WebSocketContext getContextObject(Session wsSession) {
    return getContextObject(getWsSessionId(wsSession));
  }

  // These methods are public to use as shortcuts for web socket management.
  public static void addSession(HttpSession httpSession, ServiceToken serviceToken, Session wsSession) {
    add(httpSession, serviceToken, wsSession);
    // The welcome message goes to the socket even when add stored nothing for lack of a username.
    // If the context constructor threw, this line is never reached.
    sendSystemAndInfoToSession(wsSession, null, ImmutableMap.of("message", "Websocket session added."));
  }

  public static void removeSession(Session wsSession) { remove(wsSession); }

  public static void removeSession(HttpSession httpSession) { remove(httpSession.getId()); }

  public static boolean sendSystemAndInfoToSession(HttpSession httpSession, String system, Map<String, Object> info) {
    return sendSystemAndInfoToSession(getWsSession(httpSession), system, info);
  }

  public static boolean sendSystemAndInfoToSession(WebSocketContext context, String system, Map<String, Object> info) {
    return sendSystemAndInfoToSession(context.getWsSession(), system, info);
  }

  /**
   * Returns whether a socket was given, not whether the send succeeded, because sendToSession
   * handles IOException itself.
   */
  public static boolean sendSystemAndInfoToSession(Session wsSession, String system, Map<String, Object> info) {
    if (wsSession != null) {
      String jsonStr = encodeSystemAndInfoForClient(system, info);
      sendToSession(wsSession, jsonStr);
    }
    return wsSession != null;
  }

  public static void sendSystemAndInfoToAllSessionsExceptOriginator(WebSocketContext context, String system, Map<String, Object> info) {
    // The text is encoded once and the same string is sent to every remaining socket.
    String text = encodeSystemAndInfoForClient(system, info);
    getAllValidWsSessionsExceptOriginator(context).forEach(wsSession -> sendToSession(wsSession, text));
  }

  public static void sendSystemAndInfoToAllSessions(WebSocketContext context, String system, Map<String, Object> info) {
    String text = encodeSystemAndInfoForClient(system, info);
    getAllValidWsSessions().forEach(wsSession -> sendToSession(wsSession, text));
  }

  public static void sendSystemAndInfoToSessionsByUsername(List<String> usernames, String system, Map<String, Object> info) {
    String text = encodeSystemAndInfoForClient(system, info);
    getWsSessionsByUsernames(usernames).forEach(wsSession -> {
      // Names without a live context come back as null and are skipped here.
      if (wsSession != null) {
        sendToSession(wsSession, text);
      }
    });
  }

  public static void sendSystemAndInfoToUsername(String username, String system, Map<String, Object> info) {
    String text = encodeSystemAndInfoForClient(system, info);
    // Only the most recent context stored for the name receives the message.
    Session wsSession = getWsSessionByUsername(username);
    if (wsSession != null) {
      sendToSession(wsSession, text);
    }
  }

  public static void onData(Session wsSession, String dataStr) {
    WebSocketContext context = getContextObject(wsSession);
    // A socket whose context was never stored, for example because it had no username, or was
    // already removed, has its messages dropped.
    if (context == null) {
      PLLoggerCategory.UI_REQUEST.warn("No WebSocketContext found for session; message dropped.");
      return;
    }
    if (PLLoggerCategory.UI_REQUEST.isDebugEnabled()) {
      PLLoggerCategory.UI_REQUEST.debug("WebSocketSessionManager Received data from client socket. id: " + context.getId());
    }
    if (!context.isValid()) {
      PLLoggerCategory.UI_REQUEST.warn("WebSocketContext for session was invalid. id: " + context.getId());
      // The message is discarded and the context is removed, which also prunes the username entry.
      remove(wsSession);
    }
    else {
      decodeDataIntoSystemAndInfoFromClient(wsSession, dataStr);
    }
  }
}
