package com.elnovio.pl.system.security;

import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.service.context.ServiceToken;

import gw.plugin.security.AuthenticationSource;

import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;

/**
 * Provides support for principal injection during User login.
 */
public interface LoginManager extends Startable {

  /**
   * If the currentUser has not previously been defined on this thread, then this method attempts
   * to authenticate the specified HttpServletRequest using the configured authentication
   * mode, and on success it lookups up the logged in User, creates a Service Token for the User
   * and sets the currentUser field on the global Dependencies module.
   * If the currentUser has been previously defined on this thread, then this method returns immediately
   * without doing anything.
   *
   * @throws javax.security.auth.login.LoginException if the authentication failed, or no User could be found
   */
  public void login(HttpServletRequest request) throws LoginException;

  /**
   * If the currentUser has not previously been defined on this thread, then this method attempts
   * to authenticate the specified User name using the configured authentication mode, creates a Service Token for the User
   * and sets the currentUser field on the global Dependencies module.
   * If the currentUser has been previously defined on this thread, then this method returns immediately
   * without doing anything.
   *
   * @throws javax.security.auth.login.LoginException if the authentication failed, or no User could be found
   */
  public ServiceToken authenticate(AuthenticationSource authenticationSource) throws LoginException;

  /**
   * Like {@link #authenticate(AuthenticationSource)} but in a RESTful, stateless way.    Does not store
   * the user and service token anywhere.
   * @throws javax.security.auth.login.LoginException if the authentication failed, or no User could be found
   */
  public ServiceToken restAuthenticate(AuthenticationSource authenticationSource) throws LoginException;

  /*
   * Clears user state and credentials from the current thread.
   */
  public void logout();

  /**
   * Authenticates the login but without logging in to the system.  Instead of returning a ServiceToken, this method returns a String
   * that is the externally-visible name for the user.
   * @throws javax.security.auth.login.LoginException if the authentication failed, or no User could be found
   */
  public String authenticateButDoNotLogin(AuthenticationSource authenticationSource) throws LoginException;

}
