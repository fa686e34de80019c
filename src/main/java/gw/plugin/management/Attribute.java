/*
 * Holds one name and value pair, set only in the constructor; the value is an untyped Object that
 * callers cast to the type they expect.
 */
package gw.plugin.management;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public class Attribute {

  private String _name;
  private Object _value;

  @Scriptable(ScriptabilityModifier.ALL)
  public Attribute(String name, Object value) {
    _name = name;
    _value = value;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String getName() { return _name; }

  @Scriptable(ScriptabilityModifier.ALL)
  public Object getValue() { return _value; }

}
