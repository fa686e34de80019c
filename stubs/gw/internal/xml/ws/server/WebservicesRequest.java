// Stand-in for the scripting-language runtime's gw.internal.xml.ws.server.WebservicesRequest (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.ws.server;

import gw.xml.ws.HttpHeaders;

import javax.servlet.http.HttpServletRequest;

/**
 * One web service call as the servlet received it: the servlet request (null for a call made in process), the
 * URL it was sent to and its HTTP headers.
 */
public class WebservicesRequest {

  private final HttpServletRequest _httpServletRequest;
  private final String _requestURL;
  private final HttpHeaders _httpHeaders;

  public WebservicesRequest(HttpServletRequest httpServletRequest, String requestURL, HttpHeaders httpHeaders) {
    _httpServletRequest = httpServletRequest;
    _requestURL = requestURL;
    _httpHeaders = httpHeaders;
  }

  public HttpServletRequest getHttpServletRequest() {
    return _httpServletRequest;
  }

  public String getRequestURL() {
    return _requestURL;
  }

  public HttpHeaders getHttpHeaders() {
    return _httpHeaders;
  }
}
