/*
 * Wraps one Contact for scripts, hiding the contact itself from them and exposing only its
 * subtype.
 */
package gw.api.contact;

import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.gen.ContactIntSubtype;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public class TemporaryContact
{
  private final Contact _contact;

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public TemporaryContact(Contact contact)
  {
    _contact = contact;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Contact getContact()
  {
    return _contact;
  }

  @Scriptable(ScriptabilityModifier.UI)
  public ContactIntSubtype getSubtype()
  {
    // The cast throws ClassCastException if the contact's subtype is not a ContactIntSubtype.
    return (ContactIntSubtype) _contact.getSubtype();
  }
}
