/*
 * Serves as a JAAS Callback that carries one AuthenticationSource between the code that sets it
 * and the code that reads it; the source stays null until setSource is called.
 */
package gw.plugin.security;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.Serializable;

import javax.security.auth.callback.Callback;

@PublishInGosu
public class AuthenticationSourceCallback implements Callback, Serializable {
  private AuthenticationSource _source;

  @Scriptable(ScriptabilityModifier.ALL)
  public AuthenticationSource getSource() {
    return _source;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setSource(AuthenticationSource source) {
    _source = source;
  }
}
