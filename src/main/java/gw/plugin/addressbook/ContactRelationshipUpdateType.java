/*
 * Defines two fixed update modes, REPLACE and ADD, each a static constant whose code is returned
 * by both string methods.
 */
package gw.plugin.addressbook;

import com.elnovio.util.webservices.GWEnumeration;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.Serializable;

@PublishInGosu
public class ContactRelationshipUpdateType extends GWEnumeration implements Serializable {
  @Scriptable(ScriptabilityModifier.ALL)
  public static final ContactRelationshipUpdateType REPLACE = new ContactRelationshipUpdateType("replace");
  @Scriptable(ScriptabilityModifier.ALL)
  public static final ContactRelationshipUpdateType ADD = new ContactRelationshipUpdateType("add");

  private String _code;

  /**
   * Private, so only this class can create instances; the code goes to the superclass and is also
   * kept here for the string methods.
   */
  private ContactRelationshipUpdateType(String code) {
    super(code);
    _code = code;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public String toXMLString() { return _code; }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public String toString() { return _code; }

}
