/*
 * Pairs a picker code with a display description in a serializable, mutable value object.
 */
package gw.plugin.custompicker;

import com.elnovio.util.webservices.GWRemotable;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.Serializable;

@PublishInGosu
public class CustomPickerCode implements Serializable, GWRemotable {

  private String _code;
  private String _description;

  /**
   * The no-argument constructor leaves both fields null until the setters fill them in.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public CustomPickerCode() {}

  /**
   * Stores both values as given, with no check for null or empty input.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public CustomPickerCode(String code, String description) {
    _code = code;
    _description = description;
  }

  /**
   * The getters return the current fields, so any setter call changes what later reads see.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String getCode() { return _code; }
  @Scriptable(ScriptabilityModifier.ALL)
  public void setCode(String code) { _code = code; }

  @Scriptable(ScriptabilityModifier.ALL)
  public String getDescription() { return _description; }
  @Scriptable(ScriptabilityModifier.ALL)
  public void setDescription(String description) { _description = description; }

}
