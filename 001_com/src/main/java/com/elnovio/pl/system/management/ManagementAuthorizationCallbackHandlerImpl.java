/*
 * Grants management access by authenticating the given username and password through the login
 * manager, then checking whether the resulting user holds the JMX admin permission.
 */
package com.elnovio.pl.system.management;

import com.elnovio.pl.domain.community.UserBasePermissionKeys;
import gw.plugin.management.ManagementAuthorizationCallbackHandler;
import gw.plugin.security.UserNamePasswordAuthenticationSource;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.service.context.ServiceToken;

import javax.security.auth.login.LoginException;

public class ManagementAuthorizationCallbackHandlerImpl implements ManagementAuthorizationCallbackHandler {

  public boolean hasManagementPermission(String username, String password) {
    UserNamePasswordAuthenticationSource source =
        new UserNamePasswordAuthenticationSource(username, password);
    try {
      ServiceToken token = PLDependencies.getLoginManager().authenticate(source);
      try {
        return token.getUser().hasPermission(UserBasePermissionKeys.JMX_ADMIN);
      }
      finally {
        // The token is removed in finally, so it is released whether the permission check returns
        // or throws.
        PLDependencies.getServiceTokenManager().removeToken(token);
      }
    } catch (LoginException e) {
      // nothing to do, just fall through
    }
    // A LoginException during authentication is treated as no permission.
    return false;
  }
}
