package gw.api.web;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.servlet.ElnovioStartupServlet;
import com.elnovio.pl.web.controller.WebController;
import com.elnovio.pl.web.controller.request.WebRequestWrapper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Provides access to Map-based scopes that allow storing and retrieval of data.
 * The scope storage is implemented as follows:
 * <ul>
 *   <li>{@link #getApplication} returns a synchronized map that is stored in the {@link javax.servlet.ServletContext}</li>
 *   <li>{@link #getSession} returns a synchronized map that is stored in the HTTP session</li>
 *   <li>{@link #getRequest} returns an unsynchronized map that is stored in the current controller request</li>
 * </ul>
 */
public class Scopes {
  /**
   * The attribute name is shared by all three scopes; it is derived from this class's name so it
   * stays apart from other attributes in the request, the session or the servlet context.
   */
  private static final String KEY = Scopes.class.getName() + "_VALUE";

  /**
   * Retrieves a map that has at least request scope.
   *
   * @return map with request scope
   */
  public static Map getRequest() {
    HttpServletRequest request = getWebRequestWrapper().getRequest();
    Map values = (Map) request.getAttribute(KEY);
    if (values == null) {
      // Left unsynchronized, as the class documentation states, because the map is bound to a
      // single request.
      values = new HashMap();
      request.setAttribute(KEY, values);
    }
    return values;
  }

  /**
   * Retrieves a map that has at least session scope.
   *
   * @return map with session scope
   */
  public static Map getSession() {
    HttpSession session = getWebRequestWrapper().getRequest().getSession();
    // Locking the session makes the check and the set one step, so concurrent requests holding the
    // same session object cannot each create a map and lose values stored in the other.
    synchronized (session) {
      Map values = (Map) session.getAttribute(KEY);
      if (values == null) {
        values = Collections.synchronizedMap(new HashMap());
        session.setAttribute(KEY, values);
      }
      return values;
    }
  }

  /**
   * Retrieves a map that has the lifecycle of the application.
   *
   * @return map with application scope
   */
  public static synchronized Map getApplication() {
    ElnovioStartupServlet servlet = ElnovioStartupServlet.getInstance();
    if (servlet == null) {
      throw new IllegalStateException("No Servlet is available");
    }
    ServletContext app = servlet.getServletContext();
    Map values = (Map) app.getAttribute(KEY);
    if (values == null) {
      values = Collections.synchronizedMap(new HashMap());
      app.setAttribute(KEY, values);
    }
    return values;
  }

  /**
   * Fails with IllegalStateException when there is no web controller or no current request, so
   * request and session scope work only while a request is being handled.
   */
  private static WebRequestWrapper getWebRequestWrapper() {
    WebController webController = PLDependencies.getWebController();
    if (webController == null) {
      throw new IllegalStateException("No WebController is available");
    }
    WebRequestWrapper webRequestWrapper = webController.getRequest();
    if (webRequestWrapper == null) {
      throw new IllegalStateException("There is no current request");
    }
    return webRequestWrapper;
  }
}
