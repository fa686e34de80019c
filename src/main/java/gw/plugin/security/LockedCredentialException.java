package gw.plugin.security;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import javax.security.auth.login.LoginException;

/**
 * Exception that can be thrown by {@link com.elnovio.pl.plugin.security.AuthenticationServicePlugin} when the
 * user's credentials have been locked.
 */
@PublishInGosu
public class LockedCredentialException extends LoginException {
  /**
   * A checked LoginException subclass; callers catching LoginException also catch this one.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public LockedCredentialException() {
    super();
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public LockedCredentialException(String msg) {
    super(msg);
  }
}
