package gw.plugin.security;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * An exception to indicate that an AuthenticationSource did not have enough information supplied to authenticate
 * a user
 */
@PublishInGosu
public class InvalidAuthenticationSourceData extends RuntimeException {
  /**
   * Unlike the LoginException subclasses, this is unchecked, so it need not be declared and is not
   * caught by a catch of LoginException.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public InvalidAuthenticationSourceData() {
    super();
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public InvalidAuthenticationSourceData(String s) {
    super(s);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public InvalidAuthenticationSourceData(String s, Throwable throwable) {
    super(s, throwable);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public InvalidAuthenticationSourceData(Throwable throwable) {
    super(throwable);
  }
}
