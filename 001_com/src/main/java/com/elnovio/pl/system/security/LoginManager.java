/*
 * A startable service for signing users in and out. Login reads credentials from an HTTP request,
 * and authenticate turns an authentication source into a service token. Both report failure
 * through LoginException.
 */
package com.elnovio.pl.system.security;

import gw.plugin.security.AuthenticationSource;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.service.context.ServiceToken;

import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;

public interface LoginManager extends Startable {
  void login(HttpServletRequest request) throws LoginException;

  ServiceToken authenticate(AuthenticationSource source) throws LoginException;

  void logout();
}
