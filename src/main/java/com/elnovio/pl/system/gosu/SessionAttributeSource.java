/*
 * Attribute source whose values live in one map stored under a fixed session-attribute key of the
 * current service token. getAttributeMap finds or lazily creates that map on every call, and the
 * has, get and set methods all work on it. When the token is reported invalid, a map in a
 * thread-local is used instead. refreshed() empties the key in all active sessions so that the
 * next access starts with a fresh map.
 */
package com.elnovio.pl.system.gosu;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.service.context.InvalidServiceTokenException;
import com.elnovio.pl.system.service.context.ServiceToken;

import gw.lang.reflect.RefreshRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * SessionAttributeSource keeps its attributes in a Map stored in the current service session.
 * If the current service token is invalid, a thread-local Map is used instead.
 */
class SessionAttributeSource extends AttributeSource {

  /**
   * Every token's map is stored under this one key, and refreshed() clears the same key.
   */
  private static final String GOSU_SESSION_ATTRIBUTE_KEY = "_gs_sess_key";

  /**
   * Each thread gets its own map here, created on first use; refreshed() does not touch these
   * maps.
   */
  private static ThreadLocal<Map<String, Object>> _mapWithNoSession = new ThreadLocal<Map<String, Object>>();

  private static final SessionAttributeSource INSTANCE = new SessionAttributeSource();

  public static SessionAttributeSource instance() {
    return INSTANCE;
  }

  private SessionAttributeSource() { }

  public boolean hasAttribute(String strAttr) {
    return getAttributeMap().containsKey(strAttr);
  }

  public Object getAttribute(String strAttr) {
    return getAttributeMap().get(strAttr);
  }

  public void setAttribute(String strAttr, Object value) {
    getAttributeMap().put(strAttr, value);
  }

  public void refreshedTypes(RefreshRequest request) {
  }

  @SuppressWarnings("unchecked")
  public void refreshed() {
    // While the platform is still initializing, refreshed() returns before reading the token
    // manager.
    if (PLDependencies.isInitializing()) {
      return; // Nothing to clear while still initializing
    }
    if (PLDependencies.getServiceTokenManager() != null) {
      // Null out the attribute map of all active sessions
      ServiceToken[] activeServiceTokens = PLDependencies.getServiceTokenManager().getActiveServiceTokens();
      for (int i=0; i<activeServiceTokens.length; i++) {
        ServiceToken serviceToken = activeServiceTokens[i];
        // Failures are swallowed per token, so one bad session does not stop the others from being
        // cleared.
        try {
          PLDependencies.getServiceTokenManager().setSessionAttribute(serviceToken, GOSU_SESSION_ATTRIBUTE_KEY, null);
        } catch (Exception e) {
          // Ignore
        }
      }
    }
  }

  private Map<String, Object> getAttributeMap() {
    Map<String, Object> map;

    boolean bValidSession = true;
    ServiceToken serviceToken = PLDependencies.getCommonDependencies().getServiceToken();
    if (serviceToken != null) {
      try {
        // The result is ignored; the call only serves as a probe, since an
        // InvalidServiceTokenException marks the token unusable and switches to the thread-local
        // map.
        PLDependencies.getServiceTokenManager().hasSessionAttribute(serviceToken, GOSU_SESSION_ATTRIBUTE_KEY);
      } catch (InvalidServiceTokenException e)
      {
        bValidSession = false;
      }
    }

    // Also taken when the current token is null, since bValidSession starts true and is only
    // cleared by the exception.
    if (bValidSession) {
      map = (Map<String, Object>) PLDependencies.getServiceTokenManager().getSessionAttribute(serviceToken, GOSU_SESSION_ATTRIBUTE_KEY);
      if (map == null) {
        map = new HashMap<String, Object>();
        // The new map is stored right away, so writes through it are seen by later calls within
        // the same session.
        PLDependencies.getServiceTokenManager().setSessionAttribute(serviceToken, GOSU_SESSION_ATTRIBUTE_KEY, map);
      }
    } else {
      map = _mapWithNoSession.get();
      if (map == null) {
        map = new HashMap<String, Object>();
        _mapWithNoSession.set(map);
      }
    }
    return map;
  }
}
