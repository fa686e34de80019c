/*
 * Reads the CSRF token from the HTTP session of the request wrapped by the given WebRequestInfo,
 * and never creates a session while doing so.
 */
package com.elnovio.pl.web.security;

import com.elnovio.pl.web.controller.WebRequestInfo;
import com.elnovio.pl.web.controller.csrf.CSRFTokenUtils;

import javax.servlet.http.HttpSession;

/**
 * The security context implementation
 */
public class SecurityContextImpl implements SecurityContext {
  
  private final WebRequestInfo _webRequestInfo;
  
  public SecurityContextImpl(WebRequestInfo requestInfo) {
    _webRequestInfo = requestInfo;
  }

  @Override
  public String getCurrentCsrfToken() {
    // Passing false returns null when no session exists, instead of opening a new session just to
    // read the token.
    final HttpSession session = _webRequestInfo.getRequestWrapper().getRequest().getSession(false);
    if (session != null) {
      final Object attr = session.getAttribute(CSRFTokenUtils.CSRF_TOKEN_SESSION_ATTRIBUTE);
      if (attr != null) {
        // Any non-null attribute is returned as its toString form.
        return attr.toString();
      }
    }
    return null;
  }

}
