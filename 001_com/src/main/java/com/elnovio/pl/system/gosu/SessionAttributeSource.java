/*
 * Stores Gosu session attributes in one HashMap kept as a session attribute of the current service
 * token under a fixed key. Every get, set and has goes through getAttributeMap, which creates and
 * stores the map on first use. When the token manager rejects the token, a per-thread map is used
 * instead, unless the server is a clustered batch server, which throws. refreshed() drops the
 * stored map from every active token's session, so the next access starts with an empty one.
 */
package com.elnovio.pl.system.gosu;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.service.context.InvalidServiceTokenException;
import com.elnovio.pl.system.service.context.ServiceToken;

import gw.lang.GosuShop;
import gw.lang.reflect.IType;

import java.util.HashMap;
import java.util.Map;

class SessionAttributeSource extends AttributeSource {
  /**
   * The session attribute key that holds the whole attribute map.
   */
  private static final String GOSU_SESSION_ATTRIBUTE_KEY = "_gs_sess_key";

  /**
   * Fallback map for threads without a valid session. It lives on that thread across calls until
   * the thread ends.
   */
  private static ThreadLocal<Map<String, Object>> _mapWithNoSession = new ThreadLocal<Map<String,Object>>();
  private static final SessionAttributeSource INSTANCE = new SessionAttributeSource();

  public static SessionAttributeSource instance() {
    return INSTANCE;
  }

  private SessionAttributeSource() {
  }

  public boolean hasAttribute(String strAttr) {
    return getAttributeMap().containsKey(strAttr);
  }

  public Object getAttribute(String strAttr) {
    return getAttributeMap().get(strAttr);
  }

  public void setAttribute(String strAttr, Object value) {
    getAttributeMap().put(strAttr, value);
  }

  @Override
  public Runnable createdType(String fullyQualifiedTypeName) {
    return null;
  }

  @Override
  public void deletedType(String fullyQualifiedTypeName) {
    // todo: it may be better to selectively clear the map here
  }

  @Override
  public void refreshedType(IType type, boolean changed) {
    // todo: same as above
  }

  @Override
  public void refreshed() {
    // Does nothing while dependencies are still initializing.
    if (PLDependencies.isInitializing()) {
      return;
    }
    if (PLDependencies.getServiceTokenManager() != null)
    {
      ServiceToken[] activeServiceTokens = PLDependencies.getServiceTokenManager().getActiveServiceTokens();
      // The token list is a snapshot, so a token may have logged out before it is reached; the
      // catch below absorbs that case.
      for (int i = 0; i < activeServiceTokens.length; i++) {
        ServiceToken serviceToken = activeServiceTokens[i];
        // todo: it may be better to selectively clear the map here
        try {
          // Setting the key to null discards that session's map. getAttributeMap will then create
          // a fresh, empty one.
          PLDependencies.getServiceTokenManager().setSessionAttribute(serviceToken, GOSU_SESSION_ATTRIBUTE_KEY, null);
        } catch (Exception e) {
          // Ignore. They might have logged out since having obtained the active service tokens list. 
        }
      }
    }
  }

  private Map<String, Object> getAttributeMap() {
    // Only a token the manager rejects selects the per-thread fallback. A missing token leaves the
    // session path selected.
    boolean bValidSession = true;

    // Check session validity only if a token is available.
    ServiceToken serviceToken = PLDependencies.getCommonDependencies().getServiceToken();
    if (serviceToken != null) {
      try {
        // The return value is ignored. This call only tests the token, which fails with
        // InvalidServiceTokenException when the token is invalid.
        PLDependencies.getServiceTokenManager().hasSessionAttribute(serviceToken, GOSU_SESSION_ATTRIBUTE_KEY);
      } catch (InvalidServiceTokenException e) {
        bValidSession = false;
      }
    }

    Map<String, Object> map;
    if (bValidSession) {
      map = (Map<String, Object>) PLDependencies.getServiceTokenManager().getSessionAttribute(serviceToken, GOSU_SESSION_ATTRIBUTE_KEY);
      // On first use in a session, creates an empty map and stores it so that later calls share
      // it.
      if (map == null) {
        map = new HashMap<String, Object>();
        PLDependencies.getServiceTokenManager().setSessionAttribute(serviceToken, GOSU_SESSION_ATTRIBUTE_KEY, map);
      }
    } else {
      // On a clustered batch server an invalid session is an error, not a reason to use the thread
      // map.
      if (isExclusiveBatchServer()) {
        throw GosuShop.createEvaluationException("No HTTP session available in this context.");
      }
      // Creates the thread's map on first use; after that, attributes persist for the thread.
      map = _mapWithNoSession.get();
      if (map == null) {
        map = new HashMap<String, Object>();
        _mapWithNoSession.set(map);
      }
    }
    return map;
  }

  private boolean isExclusiveBatchServer() {
    return (GWEnvironmentLibrary.instance().isBatchServer() && 
          ServerDependencies.getClusteringComponent().isClusteringEnabled());
  }  
}
