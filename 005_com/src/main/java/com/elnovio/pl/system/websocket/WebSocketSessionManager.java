/*
 * Keeps a registry of open WebSocket connections and routes messages between them and the rest of
 * the server. Each connection is wrapped in a WebSocketContext that is stored twice: under its
 * http session id and under its user's display name. A later socket for the same http session or
 * user therefore replaces the earlier entry. Contexts that fail isValid are pruned when a socket
 * is added and when sending to all sessions. Outgoing data is wrapped as JSON with system and info
 * keys; incoming text is parsed the same way and handed to the web socket notifier.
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

/**
 * The class manages all WebSocket sessions by keeping a reference of them in concurrent maps keyed by http session id and username.
 */
public class WebSocketSessionManager {

  /**
   * Primary registry keyed by http session id; pruning and the all-sessions sends iterate only
   * this map.
   */
  private static final ConcurrentMap<String, WebSocketContext> _httpIdMap = new ConcurrentHashMap<>();
  /**
   * Secondary index keyed by display name; add and remove keep it pointing at the same context
   * object as the primary map.
   */
  private static final ConcurrentMap<String, WebSocketContext> _usernameIdMap = new ConcurrentHashMap<>();

  /**
   * Get a WebSocket by id. Basically a straight map.get().
   *
   * @param id The websocket's Id matches a httpSession's Id.
   * @return The WebSocket found in the map or null.
   */
  private static Session getWsSession(final String id) {
    final WebSocketContext context = getContextObject(id);
    if (context == null) {
      return null;
    }
    // Can still be null for a mapped context, because the context holds the socket through a weak
    // reference.
    return context.getWsSession();
  }

  /**
   * Get a WebSocket.
   *
   * @param httpSession The httpSession to get the websocket for.
   * @return The WebSocket found in the map or null.
   */
  private static Session getWsSession(final HttpSession httpSession) {
    return getWsSession(httpSession.getId());
  }

  /**
   * Get a list of all Web Sockets sessions.
   *
   * @return A list of all open sessions.
   */
  private static List<Session> getAllValidWsSessions() {
    return getAllValidWsSessionsExceptOriginator(null);
  }

  private static Optional<WebSocketContext> getWebSocketContextByUsername(final String username) {
    final WebSocketContext context = _usernameIdMap.get(username);
    if (context == null) {
      return Optional.empty();
    }
    return Optional.of(context);
  }

  private static Session getWsSessionByUsername(final String username) {
    // Empty when no context is mapped to the name, and null when the context's weak socket
    // reference has been cleared.
    return getWebSocketContextByUsername(username).map(WebSocketContext::getWsSession).orElse(null);
  }

  private static List<Session> getWsSessionsByUsernames(final List<String> usernames) {
    final List<Session> sessions = new ArrayList<>();
    // Adds one entry per name, in input order, including null for names with no usable socket;
    // callers must skip nulls.
    usernames.forEach(username -> sessions.add(getWsSessionByUsername(username)));

    return sessions;
  }

  private static List<Session> getAllValidWsSessionsExceptOriginator(final WebSocketContext originator) {
    final Collection<WebSocketContext> contexts = _httpIdMap.values();
    final List<Session> sessions = new ArrayList<>();

    // Iterating values of a ConcurrentHashMap while remove() deletes entries is allowed; the
    // iterator is weakly consistent and does not throw.
    for (final WebSocketContext context : contexts) {
      if (context.isValid()) {
        final Session session = context.getWsSession();
        // Skips the socket whose stored http id matches the originator's id. With a null
        // originator, every valid socket is returned.
        if ((originator != null) && originator.getId().equals(getContextObject(session).getId())) {
          continue;
        }

        sessions.add(session);
      } else {
        // Invalid contexts are dropped as a side effect, so a broadcast also cleans the registry.
        remove(context);
      }
    }

    return sessions;
  }

  private static void pruneInvalidSessions() {
    for (final WebSocketContext context : _httpIdMap.values()) {
      if (!context.isValid()) {
        remove(context);
      }
    }
  }

  /**
   * Returns the HttpSession id that was stored in the WebSocket session's userProperties map when the socket was opened.
   *
   * @param wsSession The WebSocket Session.
   * @return The Id for the HttpSession, or an empty string if none was stored.
   */
  private static String getWsSessionId(final Session wsSession) {
    final Object id = wsSession.getUserProperties().get(WebSocketServer.HTTP_ID_KEY);
    if (id == null) {
      return "";
    }
    return id.toString();
  }

  /**
   * Add a WebSocket to the maps. Is only called by addSession().
   *
   * @param httpSession  - The website Session
   * @param wsSession    - The WebSocket Session.
   * @param serviceToken - The valid serviceToken at the time of the upgrade request.
   */
  private static void add(final HttpSession httpSession, final ServiceToken serviceToken, final Session wsSession) {
    // Pruning first clears dead contexts before any new entry is mapped.
    pruneInvalidSessions();//Make sure we are clean before adding to the map to prevent ordering issues and make sure there are no duplicate sessions for the http session;

    // The constructor throws a RuntimeException if the context is not valid, so nothing is mapped
    // for a rejected socket.
    final WebSocketContext context = new WebSocketContext(httpSession, serviceToken, wsSession);
    final Optional<String> optUsername = context.getUsername();
    optUsername.ifPresent(username -> {
      // put replaces any earlier context under this name, so one user keeps only the most recent
      // socket in this index.
      _usernameIdMap.put(username, context);
      _httpIdMap.put(context.getId(), context);
      if (PLLoggerCategory.UI_REQUEST.isDebugEnabled()) {
        PLLoggerCategory.UI_REQUEST.debug("Added user " + username + " to the session map.");
      }
      // The notifier is told about the user only after both maps hold the context.
      PLDependencies.getWebSocketNotifier().addUser(username);
    });

    // A context without a user is logged and never stored, so its socket is not reachable through
    // this manager.
    if (!optUsername.isPresent()) {
      PLLoggerCategory.UI_REQUEST.error("Attempted to add a session for a user with a null username.");
    }
  }

  /**
   * Remove the websocket session from the map.
   */
  private static void remove(final Session wsSession) {
    final WebSocketContext context = getContextObject(wsSession);
    // The identity check keeps a closing older socket from evicting a newer socket later
    // registered under the same http session id.
    if (context != null && context.getWsSession() == wsSession) {
      remove(context);
    }
  }

  /**
   * Remove the websocket session from the map.
   */
  private static void remove(final WebSocketContext context) {
    remove(context.getId());
  }

  /**
   * Remove the websocket session from the map.
   */
  private static void remove(final String id) {
    final WebSocketContext contextToRemove = _httpIdMap.get(id);

    if (contextToRemove == null) {
      return;
    }

    // Deletion from the name index comes after this and uses the saved context, not the id.
    _httpIdMap.remove(id);
    contextToRemove.getUsername().ifPresent(username -> {
      // The two-argument remove deletes only if the name still maps to this exact context, so a
      // newer socket for the same user stays. removeUser fires only when that removal happened.
      if (_usernameIdMap.remove(username, contextToRemove)) {
        PLDependencies.getWebSocketNotifier().removeUser(username);
      }
    });
  }

  private static void sendToSession(final Session wsSession, final String text) {
    try {
      // A blocking send; an IOException means the client is unreachable, so its registration is
      // removed.
      wsSession.getBasicRemote().sendText(text);
    } catch (final IOException ex) {
      PLLoggerCategory.UI_RENDER.error("Error sending data to client socket:", ex);
      remove(wsSession);
    }
  }

  private static void decodeDataIntoSystemAndInfoFromClient(final Session wsSession, final String dataStr) {
    // Malformed JSON, or a missing or non-string system field, throws here and propagates out of
    // onData.
    final JSONObject dataObj = new JSONObject(dataStr);
    final String system = dataObj.getString("system");
    JSONObject infoObj = null;

    try {
      infoObj = dataObj.getJSONObject("info");
      if (PLLoggerCategory.UI_REQUEST.isDebugEnabled()) {
        PLLoggerCategory.UI_REQUEST.debug("Web Socket Message Success. System: " + system + " -- Info: " + infoObj.toString());
      }
    } catch (final Exception e) {
      PLLoggerCategory.UI_REQUEST.warn("Websocket received an `info` object from the client that was not a valid JSONObject.");
      // Replies to the sender with an error under the WS_ECHO system, then still dispatches the
      // request below with a null info.
      sendToSession(wsSession, encodeSystemAndInfoForClient(null, ImmutableMap.of("ERROR", "data.info was not a valid JSONObject. Ensure the client is passing the correct value.")));
    }

    doRequestFromClient(getContextObject(wsSession), system, infoObj);
  }

  private static void doRequestFromClient(final WebSocketContext context, final String system, final JSONObject info) {
    PLDependencies.getWebSocketNotifier().notifySystem(system, context, info);
  }

  private static String encodeSystemAndInfoForClient(final String system, final Map<String, Object> info) {
    final HashMap<String, Object> map = new HashMap<>();
    // A null system is sent as WS_ECHO, for example the acknowledgement sent by addSession.
    map.put("system", system == null ? "WS_ECHO" : system);

    final JSONObject jsonObject = new JSONObject();
    for (final Map.Entry<String, Object> entry : info.entrySet()) {
      // Object arrays become JSON arrays; every other value is stored as its toString text.
      if (entry.getValue() instanceof Object[]) {
        jsonObject.put(entry.getKey(), new JSONArray(entry.getValue()));
      } else {
        jsonObject.put(entry.getKey(), entry.getValue().toString());
      }
    }

    // info is embedded as a JSON string, not a nested object. For example, system null and info
    // {message: "hi"} produce {"system":"WS_ECHO","info":"{\"message\":\"hi\"}"}, so the client
    // must parse info a second time.
    map.put("info", jsonObject.toString());

    return new JSONObject(map).toString();
  }

  public static Object[] getAllUsernames() {
    // Returns a snapshot array of the names currently mapped; later changes to the map are not
    // reflected in it.
    return _usernameIdMap.keySet().toArray();
  }

  public static boolean usernameExists(final String username) {
    // True while the name is mapped and its socket reference is live; isValid is not checked.
    return getWsSessionByUsername(username) != null;
  }

  public static WebSocketContext getContextObject(final String id) {
    return _httpIdMap.get(id);
  }

  public static WebSocketContext getContextObject(final Session wsSession) {
    // Resolves through the http id stored in the socket's user properties by WebSocketServer when
    // the socket opened.
    return getContextObject(getWsSessionId(wsSession));
  }

  public static void addSession(final HttpSession httpSession, final ServiceToken serviceToken, final Session wsSession) {
    add(httpSession, serviceToken, wsSession);
    // The acknowledgement is sent even when add stored nothing because the user had no name.
    sendSystemAndInfoToSession(wsSession, null, ImmutableMap.of("message", "Websocket session added."));
  }

  public static void removeSession(final Session wsSession) {
    remove(wsSession);
  }

  public static void removeSession(final HttpSession httpSession) {
    // Removes whatever context is mapped under this http session id, without comparing sockets.
    remove(httpSession.getId());
  }

  public static boolean sendSystemAndInfoToSession(final HttpSession httpSession, final String system, final Map<String, Object> info) {
    return sendSystemAndInfoToSession(getWsSession(httpSession), system, info);
  }

  public static boolean sendSystemAndInfoToSession(final WebSocketContext context, final String system, final Map<String, Object> info) {
    return sendSystemAndInfoToSession(context.getWsSession(), system, info);
  }

  public static boolean sendSystemAndInfoToSession(final Session wsSession, final String system, final Map<String, Object> info) {
    if (wsSession != null) {
      final String jsonStr = encodeSystemAndInfoForClient(system, info);
      sendToSession(wsSession, jsonStr);
    }
    // Reports whether a socket was available, not whether the send succeeded; send failures are
    // only logged and the socket unregistered.
    return wsSession != null;
  }

  public static void sendSystemAndInfoToAllSessionsExceptOriginator(final WebSocketContext context, final String system, final Map<String, Object> info) {
    // Encodes once and sends the same text to every recipient.
    final String text = encodeSystemAndInfoForClient(system, info);
    getAllValidWsSessionsExceptOriginator(context)
        .forEach(wsSession -> sendToSession(wsSession, text));
  }


  public static void sendSystemAndInfoToAllSessions(final WebSocketContext context, final String system, final Map<String, Object> info) {
    final String text = encodeSystemAndInfoForClient(system, info);
    // Sends to every valid socket, including the caller's own; the context argument is not used
    // for filtering.
    getAllValidWsSessions()
        .forEach(wsSession -> sendToSession(wsSession, text));
  }

  public static void sendSystemAndInfoToSessionsByUsername(final List<String> usernames, final String system, final Map<String, Object> info) {
    final String text = encodeSystemAndInfoForClient(system, info);

    getWsSessionsByUsernames(usernames)
        .forEach(wsSession -> {
          // Names without a live socket are skipped silently.
          if (wsSession != null) {
            sendToSession(wsSession, text);
          }
        });
  }

  public static void sendSystemAndInfoToUsername(final String username, final String system, final Map<String, Object> info) {
    final String text = encodeSystemAndInfoForClient(system, info);
    final Session wsSession = getWsSessionByUsername(username);
    if (wsSession != null) {
      sendToSession(wsSession, text);
    }
  }

  public static void onData(final Session wsSession, final String dataStr) {
    final WebSocketContext context = getContextObject(wsSession);
    // Messages from sockets with no registered context, such as ones rejected at open, are
    // dropped.
    if (context == null) {
      PLLoggerCategory.UI_REQUEST.warn("No WebSocketContext found for session; message dropped.");
      return;
    }
    if (PLLoggerCategory.UI_REQUEST.isDebugEnabled()) {
      PLLoggerCategory.UI_REQUEST.debug("WebSocketSessionManager Received data from client socket. id: " + context.getId());
    }

    if (!context.isValid()) {
      PLLoggerCategory.UI_REQUEST.warn("WebSocketContext for session was invalid. id: " + context.getId());
      // The sender's registration is removed instead of processing its message.
      remove(wsSession);
    } else {
      decodeDataIntoSystemAndInfoFromClient(wsSession, dataStr);
    }
  }
}
