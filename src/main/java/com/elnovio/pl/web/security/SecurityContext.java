package com.elnovio.pl.web.security;

/**
 * The session-specific security related API.
 */
public interface SecurityContext {
  /**
   * Returns the current CSRF token
   *   
   * @return the current CSRF token, or null if there is no session or no token in it
   */
  String getCurrentCsrfToken();
}
