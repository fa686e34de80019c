package gw.plugin.security;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import javax.security.auth.login.LoginException;

/**
 * Exception that can be thrown by {@link com.elnovio.pl.plugin.security.AuthenticationServicePlugin} to indicate
 * that the user failed to authenticate correctly.
 */
@PublishInGosu
public class AuthenticationException extends LoginException {
  /**
   * Extends LoginException, so it is a checked exception and any catch of LoginException also
   * catches it.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public AuthenticationException() {
    super();
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public AuthenticationException(String msg) {
    super(msg);
  }
}
