/*
 * Decides whether a username and password belong to a user who holds the JMX admin permission. The
 * credentials are authenticated through the login manager, and the resulting token is removed in
 * every case once the permission has been checked. A failed login and a missing permission both
 * give false.
 */
package com.elnovio.pl.system.management;

import com.elnovio._generated.security.UserPermKeys;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.service.context.ServiceToken;

import gw.plugin.management.ManagementAuthorizationCallbackHandler;
import gw.plugin.security.UserNamePasswordAuthenticationSource;

import javax.security.auth.login.LoginException;

public class ManagementAuthorizationCallbackHandlerImpl implements ManagementAuthorizationCallbackHandler
{
  public boolean hasManagementPermission(String username, String password)
  {
    UserNamePasswordAuthenticationSource source = new UserNamePasswordAuthenticationSource(username, password);
    try {
      ServiceToken token = PLDependencies.getLoginManager().authenticate(source);
      try {
        final boolean hasPermission = InternalMethods.asUserInternal(token.getUser()).hasPermission(UserPermKeys.JMXADMIN);

        if (hasPermission) {
          return true;
        }
      }
      finally {
        PLDependencies.getServiceTokenManager().removeToken(token);
      }
    }
    catch (LoginException ignore) {
      // Fall through to return false
    }
    return false;
  }
}
