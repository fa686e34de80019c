/*
 * Servlet filter that checks POST requests for a CSRF token and answers 400 when the token is
 * missing or wrong, instead of passing the request on. Non-HTTP requests and all other methods go
 * straight to the next filter. The expected token is read from the HTTP session through
 * CSRFTokenUtils, so updateToken must have run for a session before any POST in it arrives. The
 * request token is read through a WebRequestWrapper after the request is switched to UTF-8.
 */
package com.elnovio.pl.web.controller.csrf;

import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.controller.request.WebRequestWrapper;
import com.elnovio.pl.web.controller.request.WebRequestWrapperFactory;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;

/**
 * Protects against cross site request forgery by validating the CSRF token on HTTP POST requests
 */
public class CSRFTokenFilter implements Filter
{
  @Override
  public void init(FilterConfig filterConfig) throws ServletException {
  }

  @Override
  public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain)
      throws IOException, ServletException
  {
    // Only HTTP requests have a method and a session, so any other request is passed through
    // unchecked.
    if (!(req instanceof HttpServletRequest) || !(resp instanceof HttpServletResponse)) {
      chain.doFilter(req, resp);
      return;
    }

    HttpServletResponse httpResp = (HttpServletResponse)resp;
    HttpServletRequest httpReq = (HttpServletRequest)req;

    // A non-POST request, or a POST with a matching token, continues down the chain; a failed
    // check ends the request here and the chain is never called.
    if (validationRequired(httpReq) && !validateRequest(httpReq)) {
      // sendError throws IllegalStateException on a committed response, so the 400 is only sent
      // while nothing has been flushed yet.
      if (!httpResp.isCommitted()) {
        httpResp.sendError(HttpServletResponse.SC_BAD_REQUEST);
      }
    } else {
      chain.doFilter(httpReq, httpResp);
    }
  }

  @Override
  public void destroy() {
  }

  private boolean validateRequest(HttpServletRequest req) {
    // Passing false keeps the check from creating a new session for a request that has none.
    HttpSession session = req.getSession(false);
    if (session == null) { // session expired or was invalidated, there is nothing user can compromise
      return true;
    }

    String sessionToken = CSRFTokenUtils.getToken(session);
    String reqToken = getRequestToken(req);
    String sessionId = session.getId();

    // An empty session token points to a session that was never given one, so this is raised as a
    // server-side error rather than answered with 400.
    if (StringUtils.isEmpty(sessionToken)) {
      throw new IllegalStateException("CSRF token must have been generated during session initialization");
    }

    if (StringUtils.isEmpty(reqToken)) {
      PLLoggerCategory.SECURITY.error("CSRF token not found in the request. 400 (Bad request) response was sent. Token parameter name: {}, Session id: {}", CSRFTokenUtils.CSRF_TOKEN_REQUEST_PARAM, sessionId);
      return false;
    }

    // This is an exact, case-sensitive comparison against the stored hex or UUID string.
    if (!reqToken.equals(sessionToken)) {
      PLLoggerCategory.SECURITY.error("CSRF token mismatched. Request session id: {}", sessionId);
      return false;
    }

    return true;
  }

  /**
   * @return True if the request should be validated, False otherwise.
   */
  private boolean validationRequired(HttpServletRequest req)
  {
    return "POST".equals(req.getMethod());
  }

  /**
   * Get CSRF token from http request
   */
  private String getRequestToken(HttpServletRequest req) {

    // The servlet API ignores a new encoding once the parameters have been read, so this call
    // comes before the wrapper parses them. A failure is only logged, and the token is still read.
    try {
      //Set UTF-8 encoding for the http request before getting any parameters
      req.setCharacterEncoding("UTF-8");
    } catch (Throwable e) {
      PLLoggerCategory.UI.warn("Failed to change HTTP request/response encoding", e);
    }

    WebRequestWrapper requestWrapper = WebRequestWrapperFactory.build(req);
    return requestWrapper.getParameterValue(CSRFTokenUtils.CSRF_TOKEN_REQUEST_PARAM);

  }
}
