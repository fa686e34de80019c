package com.elnovio.pl.system.security.impl;

import gw.plugin.security.AuthenticationServicePlugin;
import gw.plugin.security.AuthenticationServicePluginCallbackHandler;
import gw.plugin.security.AuthenticationSource;
import gw.plugin.security.CredentialVerificationResult;
import gw.plugin.security.LockedCredentialException;
import gw.plugin.security.MustWaitToRetryException;
import gw.plugin.security.UserNamePasswordAuthenticationSource;

import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

/**
 * The authentication service used when no AuthenticationServicePlugin is enabled. It accepts a
 * user name and password and checks them against the credentials stored by the application,
 * through the callback.
 */
class DefaultAuthenticationServicePlugin implements AuthenticationServicePlugin {

  private AuthenticationServicePluginCallbackHandler _callback;

  public String authenticate(AuthenticationSource source) throws LoginException {
    if (!(source instanceof UserNamePasswordAuthenticationSource)) {
      throw new LoginException("Unsupported authentication source: " + (source == null ? null : source.getClass().getName()));
    }
    UserNamePasswordAuthenticationSource userNamePassword = (UserNamePasswordAuthenticationSource) source;
    // The login name is turned into the user's public id first; an unknown name fails like a
    // wrong password.
    String publicId = _callback.findUser(userNamePassword.getUsername());
    if (publicId == null) {
      throw new FailedLoginException("Bad user name or password");
    }
    CredentialVerificationResult result = _callback.verifyInternalCredential(publicId, userNamePassword.getPassword());
    if (result == CredentialVerificationResult.SUCCESS) {
      return publicId;
    } else if (result == CredentialVerificationResult.CREDENTIAL_LOCKED) {
      throw new LockedCredentialException(result.getMessage());
    } else if (result == CredentialVerificationResult.WAIT_TO_RETRY) {
      throw new MustWaitToRetryException(result.getMessage());
    }
    throw new FailedLoginException("Bad user name or password");
  }

  public void setCallback(AuthenticationServicePluginCallbackHandler callback) {
    _callback = callback;
  }
}
