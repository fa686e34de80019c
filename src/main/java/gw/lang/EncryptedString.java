/*
 * Wraps a string value for Gosu and remote use. Gosu sees the value constructor and getter, while
 * the no-argument constructor and setter are hidden from it. toString returns the value as given.
 */
package gw.lang;

import com.elnovio.util.webservices.GWRemotable;

import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public class EncryptedString implements GWRemotable {

  private String _value;
  private String _encrypted;

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public EncryptedString() {
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public EncryptedString(String value) {
    _value = value;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String getValue() {
     return _value;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  private void setValue(String value) {
    _value = value;
  }

  /**
   * toString returns the same string as getValue, or null for a wrapper that was built empty.
   */
  public String toString() {
    return _value;
  }
}
