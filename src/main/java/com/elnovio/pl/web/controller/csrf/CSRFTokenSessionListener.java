package com.elnovio.pl.web.controller.csrf;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * Session listener which generates a CSRF token during the session
 * initialization.
 */
public class CSRFTokenSessionListener implements HttpSessionListener {

  public void sessionCreated(HttpSessionEvent se) {
    HttpSession session = se.getSession();
    // Every new session gets a token here, and CSRFTokenFilter throws if a session has none.
    CSRFTokenUtils.updateToken(session);
  }

  public void sessionDestroyed(HttpSessionEvent se) {
    // NO-OP
  }
}
