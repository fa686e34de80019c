/*
 * Gives message rules a key-value store with two scopes: a temp map private to this marker and a
 * session map shared with every marker built over the same map.
 */
package com.elnovio.pl.system.integration.messaging.events;

import entity.KeyableBean;

import gw.lang.PublishInGosu;
import gw.pl.messaging.SessionTool;
import gw.pl.persistence.core.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Session tool handed to the message generation rules.
 */
@PublishInGosu
public class SessionMarker implements SessionTool {
  /**
   * Created on the first add, so reads before then return null.
   */
  private HashMap<Object, Object> _tempMap = null;
  private Bundle _bundle = null;
  private final Map<Object, Object> _sessionMap;

  public SessionMarker(Bundle bundle, Map<Object, Object> sessionMap) {
    _bundle = bundle;
    _sessionMap = sessionMap;
  }

  @Override
  public void addToTempMap(Object key, Object value) {
    if (_tempMap == null) {
      _tempMap = new HashMap<Object, Object>();
    }
    _tempMap.put(key, value);
  }

  @Override
  public Object getFromTempMap(Object key) {
    Object obj;
    obj = _tempMap == null ? null : _tempMap.get(key);
    // A KeyableBean read from the temp map is added to this marker's bundle before it is returned.
    if (obj instanceof KeyableBean) {
      _bundle.add((KeyableBean) obj);
    }
    return obj;
  }

  @Override
  public void addToSessionMap(Object key, Object value) {
    // Writes go straight to the shared map, so every marker holding that map sees them.
    _sessionMap.put(key, value);
  }

  @Override
  public Object getFromSessionMap(Object key) {
    return _sessionMap.get(key);
  }
}
