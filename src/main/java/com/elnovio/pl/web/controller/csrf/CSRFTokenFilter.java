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
 * Rejects POST requests of an existing session whose CSRF token parameter doesn't match the token
 * stored in the session, answering with 400 (Bad request).
 */
public class CSRFTokenFilter implements Filter {

  public void init(FilterConfig filterConfig) throws ServletException {
  }

  public void doFilter(ServletRequest req, ServletResponse resp, FilterChain filterChain) throws IOException, ServletException {

    // Non-HTTP requests are passed on unchecked.
    if((req instanceof HttpServletRequest) && (resp instanceof HttpServletResponse)){
      HttpServletResponse httpResp = (HttpServletResponse)resp;

      HttpServletRequest httpReq = (HttpServletRequest)req;

      if(validationRequired(httpReq) && !validateRequest(httpReq)){
        // sendError throws on a committed response, so it is skipped then.
        if(!httpResp.isCommitted()){
          httpResp.sendError(HttpServletResponse.SC_BAD_REQUEST);
        }
        // Stops here without calling the rest of the chain.
        return;
      }
    }
    filterChain.doFilter(req, resp);
  }

  private boolean validateRequest(HttpServletRequest req) {
    // false prevents this check from creating a session.
    HttpSession session = req.getSession(false);
    if (session == null) {
      return true; //session was not created or timed out.
    }

    //session is present. Check that the request contains expected token parameter.
    String sessionToken = CSRFTokenUtils.getToken(session);
    String reqToken = getRequestToken(req);
    String sessionId = session.getId();

    if(StringUtils.isEmpty(sessionToken)){
      // A missing session token is an error of session setup, not a bad request, so it throws
      // instead of returning 400.
      throw new IllegalStateException("CSRF token must have been generated during session initialization");
    }

    if(StringUtils.isEmpty(reqToken)){
      PLLoggerCategory.SECURITY.error( "CSRF token not found in the request. 400 (Bad request) response was sent." +
          " Token parameter name: {}, Session id: {}", CSRFTokenUtils.CSRF_TOKEN_REQUEST_PARAM, sessionId);
      return false;
    }

    if (!reqToken.equals(sessionToken)) {
      PLLoggerCategory.SECURITY.debug("CSRF token mismatched. Request session id: {}", sessionId);
      return false;
    }

    return true;
  }

  //return true if this request must have a token for it to be valid.
  private boolean validationRequired(HttpServletRequest req) {
    // Only POST is checked. GET and other methods pass without a token.
    return "POST".equals(req.getMethod());
  }

  private String getRequestToken(HttpServletRequest req) {
    // read the parameters as UTF-8; failing to switch the encoding is only logged
    try {
      // Must happen before any parameter is read, or the container keeps its default encoding.
      req.setCharacterEncoding("UTF-8");
    } catch (Throwable t) {
      PLLoggerCategory.UI.warn("Failed to change HTTP request/response encoding", t);
    }

    WebRequestWrapper requestWrapper = WebRequestWrapperFactory.build(req);
    return requestWrapper.getParameterValue(CSRFTokenUtils.CSRF_TOKEN_REQUEST_PARAM);
  }

  public void destroy() {
  }
}
