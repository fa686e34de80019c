package gw.api.webservice.templateTools.validation;

import com.elnovio.util.webservices.GWRemotable;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.Serializable;

/**
 * A symbol that email and note templates are validated with: its name and the name of its type,
 * e.g. "claim" and "entity.Claim".
 */
@PublishInGosu
public class NameTypePair implements GWRemotable, Serializable {
  private String name;
  private String type;

  public NameTypePair() {
  }

  public NameTypePair(String name, String type) {
    this.name = name;
    this.type = type;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String getName() {
    return name;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setName(String name) {
    this.name = name;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String getType() {
    return type;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setType(String type) {
    this.type = type;
  }
}
