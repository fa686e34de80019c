package gw.api.contact;

import com.elnovio.pl.domain.contact.Contact;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Something that holds a reference to a contact.
 */
@PublishInGosu
public interface ContactHandle {
  /**
   * Both accessors are scriptable from all contexts.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public Contact getContact();

  @Scriptable(ScriptabilityModifier.ALL)
  public void setContact(Contact value);
}
