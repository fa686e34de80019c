/*
 * A servlet filter wraps each HTTP request in CSRFTokenRequest so that a token cookie can be sent.
 * For requests that need checking, it compares the token parameter with the token stored in the
 * session and answers 400 when they do not match. Requests or responses that are not HTTP pass
 * through unwrapped. The session token comes from CSRFTokenSessionListener, which sets it when a
 * session is created.
 */
package com.elnovio.pl.web.controller.csrf;

import com.elnovio.pl.system.logging.PLLoggerCategory;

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

public class CSRFTokenFilter implements Filter {

  public void init(FilterConfig config) throws ServletException {
    // NO-OP
  }

  public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException {

    if (!(req instanceof HttpServletRequest) || !(resp instanceof HttpServletResponse)) {
      chain.doFilter(req, resp);
      return;
    }

    HttpServletResponse httpResp = (HttpServletResponse) resp;
    // The request is wrapped before validation, so the getSession(false) call in validateRequest
    // already goes through the wrapper and may add the token cookie.
    HttpServletRequest httpReq = new CSRFTokenRequest((HttpServletRequest) req, httpResp);
    if (validationRequired(httpReq)) {
      if (!validateRequest(httpReq)) {
        // Calling sendError on a committed response throws IllegalStateException, so it is skipped
        // in that case; either way the chain is not called.
        if (!httpResp.isCommitted()) {
          httpResp.sendError(HttpServletResponse.SC_BAD_REQUEST); // 400 (Bad request) error code is returned when the token check fails
        }
        return;
      }
    }

    chain.doFilter(httpReq, httpResp);
  }

  private boolean validateRequest(HttpServletRequest req) {

    HttpSession session = req.getSession(false);
    // getSession(false) never creates a session, so a request without one passes the check.
    if (session == null) {
      // no session, so there is no token to check against
      return true;
    }

    String sessionToken = CSRFTokenUtils.getToken(session);
    String reqToken = req.getParameter(CSRFTokenUtils.CSRF_TOKEN_REQUEST_PARAM);

    // A session without a token throws instead of returning false, so this filter sends no 400
    // response in that case.
    if(StringUtils.isEmpty(sessionToken)) {
      throw new IllegalStateException("CSRF token must have been generated during session initialization");
    }
    if (StringUtils.isEmpty(reqToken)) {
      PLLoggerCategory.SECURITY.error("CSRF token not found in the request. 400 (Bad request) response sent. Token parameter name: {}", CSRFTokenUtils.CSRF_TOKEN_REQUEST_PARAM);
      return false;
    }

    if(!reqToken.equals(sessionToken)) {
      PLLoggerCategory.SECURITY.error("CSRF token mismatched.");
      return false;
    }

    return true;
  }

  private boolean validationRequired(HttpServletRequest req) {
    // check for a ViewRoot Only GET
    String renderViewRootOnly = req.getParameter("renderViewRootOnly");
    String ajaxRequestInfo = req.getParameter("ajaxRequestInfo");

    // The method name is compared case-sensitively. Boolean.valueOf is true only for "true" in any
    // case, so renderViewRootOnly=TRUE is checked while renderViewRootOnly=yes is not. Any
    // ajaxRequestInfo parameter, even an empty one, makes the request need checking.
    return req.getMethod().equals("POST")
      || Boolean.valueOf(renderViewRootOnly) // allows checking page transfer GET request with renderViewRootOnly
      || ajaxRequestInfo != null ;        // allows checking page transfer GET request with ajaxRequestInfo
  }

  public void destroy() {
    // NO-OP
  }

}
