/*
 * The first time a session is obtained during a request, if the session has no issued flag yet,
 * the session token is added to the response as a cookie named after the token request parameter
 * and the flag is set on the session. Both getSession variants go through this step.
 */
package com.elnovio.pl.web.controller.csrf;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * HttpServletRequest with CSRF token embedded as a cookie.
 */
public class CSRFTokenRequest extends HttpServletRequestWrapper {

  private static final String CSRF_TOKEN_ISSUED_FLAG = "csrfIssued";
  private boolean cookieSent = false; //indicates that cookie was added in this request
  private HttpServletResponse response;

  public CSRFTokenRequest(HttpServletRequest request, HttpServletResponse response) {
    super(request);
    this.response = response;
  }

  @Override
  public HttpSession getSession() {
    HttpSession session = super.getSession();
    sendCSRFTokenCookie(session);
    return session;
  }

  @Override
  public HttpSession getSession(boolean create) {
    HttpSession session = super.getSession(create);
    sendCSRFTokenCookie(session);
    return session;
  }

  private void sendCSRFTokenCookie(HttpSession session) {
    // cookieSent stops a second cookie within this request, and the session flag stops another one
    // on later requests of the same session.
    if (session != null && !isTokenIssued(session) && !cookieSent) {
      String sessionToken = CSRFTokenUtils.getToken(session);
      Cookie cookie = new Cookie(CSRFTokenUtils.CSRF_TOKEN_REQUEST_PARAM, sessionToken);
      response.addCookie(cookie);

      cookieSent = true;
      issueToken(session);
    }
  }

  private void issueToken(HttpSession session) {
    session.setAttribute(CSRF_TOKEN_ISSUED_FLAG, Boolean.TRUE);
  }

  private boolean isTokenIssued(HttpSession session) {
    return session.getAttribute(CSRF_TOKEN_ISSUED_FLAG) != null;
  }

}
