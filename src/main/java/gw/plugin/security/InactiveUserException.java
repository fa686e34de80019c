package gw.plugin.security;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import javax.security.auth.login.LoginException;

/**
 * Exception that can be thrown by {@link com.elnovio.pl.plugin.security.AuthenticationServicePlugin} to indicate
 * that the user is inactive.
 */
@PublishInGosu
public class InactiveUserException extends LoginException {
  /**
   * Extends LoginException, so it is checked; the no-argument form leaves the message null.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public InactiveUserException() {
    super();
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public InactiveUserException(String msg) {
    super(msg);
  }
}
