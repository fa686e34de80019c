// Stand-in for the scripting-language runtime's gw.internal.xml.ws.server.LocalHttpServletRequest (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.ws.server;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * The request of a web service call made in process, where there is no servlet request: a POST to the call's URL
 * (which may be null) from this host, with no headers, parameters or session, whose attributes it keeps.
 */
public class LocalHttpServletRequest extends HttpServletRequestWrapper {

  public LocalHttpServletRequest(URI uri) {
    super(local(uri));
  }

  private static HttpServletRequest local(URI uri) {
    Map<String, Object> attributes = new ConcurrentHashMap<>();
    return (HttpServletRequest) Proxy.newProxyInstance(LocalHttpServletRequest.class.getClassLoader(),
      new Class<?>[]{HttpServletRequest.class}, (proxy, method, args) -> {
        switch (method.getName()) {
          case "getMethod":
            return "POST";
          case "getRequestURL":
            return new StringBuffer(uri == null ? "" : uri.toString());
          case "getRequestURI":
            return uri == null ? null : uri.getRawPath();
          case "getPathInfo":
            return uri == null ? null : uri.getPath();
          case "getQueryString":
            return uri == null ? null : uri.getRawQuery();
          case "getScheme":
            return uri == null || uri.getScheme() == null ? "local" : uri.getScheme();
          case "getServerName":
            return uri == null || uri.getHost() == null ? "localhost" : uri.getHost();
          case "getServerPort":
            return uri == null ? -1 : uri.getPort();
          case "getContextPath":
          case "getServletPath":
            return "";
          case "getRemoteAddr":
          case "getLocalAddr":
            return "127.0.0.1";
          case "getRemoteHost":
          case "getLocalName":
            return "localhost";
          case "getProtocol":
            return "HTTP/1.1";
          case "getCharacterEncoding":
            return "UTF-8";
          case "getAttribute":
            return attributes.get((String) args[0]);
          case "setAttribute":
            if (args[1] == null) {
              attributes.remove((String) args[0]);
            }
            else {
              attributes.put((String) args[0], args[1]);
            }
            return null;
          case "removeAttribute":
            attributes.remove((String) args[0]);
            return null;
          case "getAttributeNames":
            return Collections.enumeration(attributes.keySet());
          case "getHeaderNames":
          case "getHeaders":
          case "getParameterNames":
            return Collections.emptyEnumeration();
          case "getParameterMap":
            return Collections.emptyMap();
          case "getIntHeader":
          case "getContentLength":
            return -1;
          case "getDateHeader":
          case "getContentLengthLong":
            return -1L;
          case "getLocale":
            return java.util.Locale.getDefault();
          case "getLocales":
            return Collections.enumeration(Collections.singletonList(java.util.Locale.getDefault()));
          case "hashCode":
            return System.identityHashCode(proxy);
          case "equals":
            return proxy == args[0];
          case "toString":
            return "local request " + uri;
          default:
            Class<?> type = method.getReturnType();
            return type == boolean.class ? Boolean.FALSE : type == int.class ? 0 : type == long.class ? 0L : null;
        }
      });
  }
}
