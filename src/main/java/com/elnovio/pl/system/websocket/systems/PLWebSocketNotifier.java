package com.elnovio.pl.system.websocket.systems;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.websocket.WebSocketContext;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * This provides a mechanism to create a system that we need to be able to send messages over a websocket
 */
public class PLWebSocketNotifier {

  /**
   * Registers a new notifier, with its systems, as the shared web socket notifier.
   */
  public static void init() {
    PLDependencies.setWebSocketNotifier(new PLWebSocketNotifier());
  }

  private HashMap<String,AbstractWebSocketSystem> _systemMap = new HashMap<>();

   /**
    * The echo system must always be registered here, because getSystem falls back to it for
    * unknown names.
    */
   protected PLWebSocketNotifier() {
      /*
       *   Add all systems that this Web Socket will pass info to
       */
      addSystem(new EchoWebSocket());


    }
    /**
     * Systems are keyed by their name, so a later system with the same name replaces the earlier
     * one.
     */
    protected void addSystem(AbstractWebSocketSystem system) {
       _systemMap.put(system.getSystemName(), system);
    }

    /**
     * An unregistered name, null included, logs an error and returns the echo system instead of
     * null.
     */
    public AbstractWebSocketSystem getSystem(String systemName) {
      if(!_systemMap.containsKey(systemName)){
        PLLoggerCategory.UI_REQUEST.error("System Name for AbstractWebSocketSystem is not registered with the PLWebSocketNotifier: " + systemName + ". Defaulting to WS_ECHO");
        return _systemMap.get("WS_ECHO");
      } else {
        return _systemMap.get(systemName);
      }
    }

    public void notifySystem(String systemName, WebSocketContext webSocketContext, JSONObject jsonObject) {
      getSystem(systemName).processRequestFromSocket(webSocketContext, jsonObject);
    }

  /**
   * Add username to all registered Web Socket systems
   *
   * @param username the username to add
   */
  public void addUser(String username) {
    for(AbstractWebSocketSystem system : _systemMap.values()) {
      system.addUser(username);
    }
  }

  /**
   * Remove username from all registered Web Socket systems
   *
   * @param username the username to remove
   */
  public void removeUser(String username) {
    for(AbstractWebSocketSystem system : _systemMap.values()) {
      system.removeUser(username);
    }
  }
}
