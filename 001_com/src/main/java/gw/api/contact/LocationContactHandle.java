/*
 * Implements ContactHandle by storing the Contact passed in; setContact replaces it, so each later
 * getContact returns the newest value, and the value is stored without a null check.
 */
package gw.api.contact;

import com.elnovio.pl.domain.contact.Contact;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * A ContactHandle that simply holds a Contact.
 */
@PublishInGosu
public class LocationContactHandle implements ContactHandle {
  private Contact _contact;

  @Scriptable(ScriptabilityModifier.ALL)
  public LocationContactHandle(Contact contact) {
    _contact = contact;
  }

  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public Contact getContact() {
    return _contact;
  }

  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public void setContact(Contact contact) {
    _contact = contact;
  }
}
