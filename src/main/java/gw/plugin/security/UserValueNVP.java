/*
 * Holds one path/value pair of strings; arrays of these are what
 * AuthenticationServicePluginCallbackHandler.modifyUser receives as user data.
 */
package gw.plugin.security;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public class UserValueNVP
{
  private String path;
  private String value;

  @Scriptable(ScriptabilityModifier.ALL)
  public String getPath()
  {
    return path;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setPath(String path)
  {
    this.path = path;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String getValue()
  {
    return value;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setValue(String value)
  {
    this.value = value;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  @Override
  public String toString() 
  {
    // String concatenation writes a null field as "null", so path "email" with no value gives
    // "email = null".
    return path + " = " + value;
  }
}
