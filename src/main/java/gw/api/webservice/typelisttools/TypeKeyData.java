/*
 * Carries one typelist key to script and remote callers as code, name, description and retired
 * flag. Every getter can be called from script, but no setter carries the scriptable annotation.
 */
package gw.api.webservice.typelisttools;

import com.elnovio.util.webservices.GWRemotable;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public class TypeKeyData implements GWRemotable {

  private String code;
  private String name;
  private String description;
  private boolean retired;

  /**
   * The public no-argument constructor is hidden from script, so values are filled in through the
   * setters.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public TypeKeyData() {
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isRetired() {
    return retired;
  }

  public void setRetired(boolean retired) {
    this.retired = retired;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
}
