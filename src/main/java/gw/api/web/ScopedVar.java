/*
 * Holds a value as an attribute of the current scoping request or of its session, under a unique
 * id generated for each instance, with the Scope fixed at construction choosing which one. Both
 * get and set need a current request and throw IllegalStateException when there is none.
 */
package gw.api.web;

import com.elnovio.integration.IntegrationUtil;

import gw.api.system.PLConfigParameters;
import gw.lang.PublishInGosu;
import gw.pl.util.GUIDGenerator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
	This holder class provides a means of ensuring a value is scoped. The value is held in either the request or session, depending on the specified scope type.
 */
@PublishInGosu
abstract class ScopedVar<T> {

  public enum Scope {REQUEST, SESSION}

  /**
   * A fresh GUID for each instance keeps separate ScopedVar instances from overwriting each
   * other's attribute.
   */
  private final String _id = GUIDGenerator.generateGUID();
  private final Scope _scope;

  ScopedVar(Scope scope) {
    _scope = scope;
  }

  /**
   * Stores the value immediately, so this constructor needs a current request.
   */
  ScopedVar(T value, Scope scope) {
    this(scope);
    store( value );
  }

  public T get() {
    return fetch();
  }

  public void set(T value) {
    store(value);
  }

  public boolean isRequestAvailable() {
    // When the config flag is set, any known scoping source counts; otherwise only UI requests
    // count.
    if (PLConfigParameters.ScopedVariableSupportedForAllCapturedRequests.getValue()) {
      return WebUtil.getScopingSource() != WebUtil.ScopingSource.Unknown;
    } else {
      return WebUtil.getScopingSource() == WebUtil.ScopingSource.UI;
    }
  }

  private T fetch() {
    switch (_scope) {
      case REQUEST: {
        HttpServletRequest request = getWebRequest();
        return request==null ? null : (T) request.getAttribute(_id);
      }
      case SESSION: {
        HttpServletRequest request = getWebRequest();
        // getSession(false) avoids creating a session just to read from it, so a request without a
        // session yields null.
        HttpSession session = request.getSession(false);
        if( session != null ) {
          synchronized (session) {
            return (T) session.getAttribute( _id );
          }
        }
        return null;
      }
      default:
        throw new IllegalStateException( "Unexpected scope: " + _scope );
    }
  }

  private void store(T value) {
    switch( _scope ) {
      case REQUEST: {
        HttpServletRequest request = getWebRequest();
        request.setAttribute(_id, value);
        break;
      }
      case SESSION: {
        HttpServletRequest request = getWebRequest();

        // Writing creates the session if needed, and synchronizing on it serializes this class's
        // reads and writes within that session.
        HttpSession session = request.getSession(true);
        synchronized (session) {
          session.setAttribute(_id, value);
        }
        break;
      }
      default:
        throw new IllegalStateException( "Unexpected scope: " + _scope );
    }
  }

  private HttpServletRequest getWebRequest() {
    HttpServletRequest request = IntegrationUtil.getScopingRequest();
    if(request == null )  {
      throw new IllegalStateException( "There is no current request or session." );
    }
    return request;
  }
}
