package gw.plugin.security;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import javax.security.auth.login.LoginException;

/**
 * Exception that can be thrown by {@link com.elnovio.pl.plugin.security.AuthenticationServicePlugin} when the
 * user must wait to retry his/her login.
 */
@PublishInGosu
public class MustWaitToRetryException extends LoginException {
  /**
   * A checked LoginException subclass, caught along with the others by any catch of
   * LoginException.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public MustWaitToRetryException() {
    super();
  }
  @Scriptable(ScriptabilityModifier.ALL)
  public MustWaitToRetryException(String msg)
  {
    super(msg);
  }
}
