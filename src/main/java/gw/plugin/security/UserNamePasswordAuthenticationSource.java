/*
 * Provides an AuthenticationSource built from a username and password, where getHash hands back
 * the password and only the username decides whether the source is complete.
 */
package gw.plugin.security;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Simple authentication source allowing a username/password combination 
 */
@PublishInGosu
public class UserNamePasswordAuthenticationSource implements AuthenticationSource {
  private String _username;
  private String _password;

  /**
   * Leaves both fields null, so a password must be set before getHash is called.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public UserNamePasswordAuthenticationSource() {

  }

  @Scriptable(ScriptabilityModifier.ALL)
  public UserNamePasswordAuthenticationSource(String username, String password) {
    _username = username;
    _password = password;
  }

  @Scriptable(ScriptabilityModifier.ALL)  
  public String getUsername() {
    return _username;
  }

  @Scriptable(ScriptabilityModifier.ALL)  
  public void setUsername(String username) {
    _username = username;
  }

  @Scriptable(ScriptabilityModifier.ALL)  
  public String getPassword() {
    return _password;
  }

  @Scriptable(ScriptabilityModifier.ALL)  
  public void setPassword(String password) {
    _password = password;
  }

  @Scriptable(ScriptabilityModifier.ALL)  
  @Override
  public String toString() {
    // Gives the username alone, so the password does not appear in the string form.
    return _username;
  }
  @Scriptable(ScriptabilityModifier.ALL)  
  @Override
  public char[] getHash() {
    // Each call returns a new char array; if no password was set, _password is null and
    // toCharArray throws NullPointerException.
    return _password.toCharArray();
  }

  @Scriptable(ScriptabilityModifier.ALL)  
  @Override
  public boolean determineSourceComplete() {
    // The source is complete once the username is non-empty, and the password is not checked, so
    // ("bob", null) counts as complete but ("", "x") does not.
    if (_username != null && _username.length() > 0)
      return true;

    return false;
  }
}
